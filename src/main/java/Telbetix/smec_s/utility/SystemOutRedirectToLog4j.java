package Telbetix.smec_s.utility;

public class SystemOutRedirectToLog4j {
}
