package Telbetix.smec_s.utility.collections;

public class SyncDiskHashtable {
}
