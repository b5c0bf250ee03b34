package Telbetix.smec_s.utility.log;

public class LogAllFileInfo {
}
