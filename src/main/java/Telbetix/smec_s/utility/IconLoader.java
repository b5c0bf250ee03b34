package Telbetix.smec_s.utility;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Caricamento di icone da URL o percorso.
 */
public class IconLoader {

	/** Icona dell'URL (o del percorso di file); null se il testo e' nullo */
	public static ImageIcon getImageIcon(String aUrl) {
		if (aUrl == null) {
			return null;
		}
		// A text that is not a valid URL is taken as a file path instead.
		try {
			return new ImageIcon(new URL(aUrl));
		} catch (MalformedURLException ex) {
			return new ImageIcon(aUrl);
		}
	}
}
