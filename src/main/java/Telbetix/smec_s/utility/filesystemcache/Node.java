package Telbetix.smec_s.utility.filesystemcache;

public class Node<T> {
}
