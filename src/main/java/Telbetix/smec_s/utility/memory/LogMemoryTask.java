package Telbetix.smec_s.utility.memory;

public class LogMemoryTask {
}
