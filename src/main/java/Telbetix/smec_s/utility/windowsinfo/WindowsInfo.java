package Telbetix.smec_s.utility.windowsinfo;

public class WindowsInfo {
}
