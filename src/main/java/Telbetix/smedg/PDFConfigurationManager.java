package Telbetix.smedg;

import com.ibm.ini.IniFile;

import Telbetix.smens.ConfigurationManager;

/**
 * Impostazioni del generatore PDF nella configurazione SmeNS (sezione SMEDG): le password del
 * proprietario (PasswordMaster) e del lettore (PasswordReader) dei documenti prodotti, null se non
 * configurate.
 */
public class PDFConfigurationManager {

	private static final String SECTION = "SMEDG";

	private static String getProperty(String aKey) {
		try {
			IniFile vConfig = ConfigurationManager.getConfigFile();
			// A missing configuration or any read error yields null, the same as an absent key.
			return vConfig != null ? vConfig.getProperty(aKey, SECTION) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** Il valore in chiaro di una password scritta codificata (ConfigurationManager E), come le altre getDecoded... */
	private static String decode(String aValue) {
		// A missing key stays null; a present value loses surrounding spaces after decoding.
		return aValue != null ? ConfigurationManager.decode(aValue).trim() : null;
	}

	public static String getDecodedPasswordMaster() {
		return decode(getProperty("PasswordMaster"));
	}

	public static String getDecodedPasswordReader() {
		return decode(getProperty("PasswordReader"));
	}
}
