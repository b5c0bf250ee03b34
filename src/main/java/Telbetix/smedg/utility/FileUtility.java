package Telbetix.smedg.utility;

/**
 * Utilita' sui file dei generatori: sono quelle comuni di Telbetix.smec_s.utility.FileUtility.
 */
public class FileUtility extends Telbetix.smec_s.utility.FileUtility {
}
