package Telbetix.smec_s.utility;

public class ParG30Utility {
}
