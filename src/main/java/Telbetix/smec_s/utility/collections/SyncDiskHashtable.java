package Telbetix.smec_s.utility.collections;

/**
 * Tabella delle porte occupate condivisa fra processi su disco (dichiarata da SocketUtility,
 * che non la usa ancora).
 */
public class SyncDiskHashtable {
}
