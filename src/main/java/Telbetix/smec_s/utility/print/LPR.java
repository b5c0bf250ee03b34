package Telbetix.smec_s.utility.print;

public class LPR {
}
