package Telbetix.smec_s.utility;

public class RegistryWindowsUtility {
}
