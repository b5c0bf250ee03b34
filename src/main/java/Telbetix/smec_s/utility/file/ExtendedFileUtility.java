package Telbetix.smec_s.utility.file;

public class ExtendedFileUtility {
}
