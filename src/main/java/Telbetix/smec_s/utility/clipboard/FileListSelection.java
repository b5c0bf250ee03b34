package Telbetix.smec_s.utility.clipboard;

public class FileListSelection {
}
