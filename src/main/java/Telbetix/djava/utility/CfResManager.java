package Telbetix.djava.utility;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Testi del motore dei form, letti dal resource bundle Telbetix.djava.utility.CfResources nella
 * lingua impostata.
 */
public class CfResManager {
	private static final String BUNDLE_NAME = "Telbetix.djava.utility.CfResources";
	private static Locale iLocale = Locale.getDefault();
	private static ResourceBundle iBundle = null;

	/** Imposta la lingua dei testi. */
	public static synchronized void setLocale(Locale aLocale) {
		// A null locale falls back to the default locale.
		iLocale = aLocale != null ? aLocale : Locale.getDefault();
		// Dropping the cached bundle makes the next getMessage load it in the new language.
		iBundle = null;
	}

	/** Testo della chiave, null se la chiave (o il bundle) non esiste. */
	public static synchronized String getMessage(String aKey) {
		try {
			if (iBundle == null)
				iBundle = ResourceBundle.getBundle(BUNDLE_NAME, iLocale);
			return iBundle.getString(aKey);
		} catch (MissingResourceException exc) {
			// A missing bundle and a missing key both end here. The bundle then stays null, so the
			// next call tries to load it again.
			return null;
		}
	}
}
