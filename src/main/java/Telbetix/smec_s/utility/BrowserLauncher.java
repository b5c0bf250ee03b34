package Telbetix.smec_s.utility;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;

/**
 * Apre un indirizzo o un file nel browser predefinito del sistema.
 */
public class BrowserLauncher {

	/** Apre l'URL (o il percorso di un file locale) nel browser predefinito */
	public static void openURL(String aUrl) throws IOException {
		URI vUri;
		File vFile = new File(aUrl);
		// Without "://" an existing local path opens as a file URI; anything else must be a valid
		// URI.
		if (aUrl.indexOf("://") < 0 && vFile.exists()) {
			vUri = vFile.toURI();
		} else {
			// Only spaces are escaped; other illegal characters make URI.create throw
			// IllegalArgumentException.
			vUri = URI.create(aUrl.replace(" ", "%20"));
		}
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			Desktop.getDesktop().browse(vUri);
		} else if (SystemUtils.IS_OS_WINDOWS) {
			new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", vUri.toString()).start();
		} else {
			new ProcessBuilder("xdg-open", vUri.toString()).start();
		}
	}
}
