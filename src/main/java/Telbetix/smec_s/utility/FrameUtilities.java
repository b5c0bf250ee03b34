package Telbetix.smec_s.utility;

/**
 * Nome con cui parte del programma chiama le funzioni sulle finestre di FrameUtilites:
 * eredita tutti i metodi statici di quella classe.
 */
public class FrameUtilities extends FrameUtilites {
}
