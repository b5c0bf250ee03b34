package Telbetix.smec_s.utility.thread;

public class ThreadUtility {
}
