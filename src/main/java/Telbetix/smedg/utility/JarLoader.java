package Telbetix.smedg.utility;

/**
 * Caricamento a run time delle librerie jar dei generatori: e' il caricatore comune
 * Telbetix.smec_s.utility.JarLoader.
 */
public class JarLoader extends Telbetix.smec_s.utility.JarLoader {
}
