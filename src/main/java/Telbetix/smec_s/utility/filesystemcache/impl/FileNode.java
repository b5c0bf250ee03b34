package Telbetix.smec_s.utility.filesystemcache.impl;

public class FileNode {
}
