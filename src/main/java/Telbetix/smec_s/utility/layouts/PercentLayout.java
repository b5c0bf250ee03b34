package Telbetix.smec_s.utility.layouts;

public class PercentLayout {
}
