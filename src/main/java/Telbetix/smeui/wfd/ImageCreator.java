package Telbetix.smeui.wfd;

import java.io.File;
import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * Fornisce le immagini degli elementi (attributi Tipo, Parametro, Codice, Desc) e l'immagine
 * dell'intera rete su file.
 */
public interface ImageCreator {

	public ImageIcon getImage(Hashtable<String, String> aImageAttribute);

	/**
	 * Image of the whole net, produced at the given output path.
	 */
	public File getImage(String aFileOutPath);
}
