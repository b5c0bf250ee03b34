package Telbetix.smeww.config;

import Telbetix.smec_s.utility.LogManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * File di configurazione dei siti web. E' un file a sezioni:
 * <pre>
 * [GENERALE]
 * INI_TAG=[
 * END_TAG=]
 * [CODICE_SITO]
 * SITENAME=nome del sito (init-param SiteName della web application)
 * CONTROLLO_PATH=/controllo/
 * PAGINE_LISTA_PATH=liste/
 * LANGFOLDER_IT=/ita/
 * LANG_IT=it
 * COLOR_A=000000
 * </pre>
 * Le chiavi mancanti prendono i valori predefiniti.
 */
public class MultipleCfgFile {

	public static final String GENERAL_SECTION = "GENERALE";

	private static String iConfigFilePath = null;
	/** sezione -> (chiave -> valore) */
	private static Hashtable iSections = null;

	private MultipleCfgFile() {
	}

	/**
	 * True after any setConfigFilePath call, even when the file was missing or unreadable.
	 */
	public static synchronized boolean isInitialized() {
		return iSections != null;
	}

	/**
	 * Imposta il file di configurazione e lo legge.
	 */
	public static synchronized void setConfigFilePath(String aConfigFilePath) {
		iConfigFilePath = aConfigFilePath;
		// The tables are built in a local and replace the old ones only at the end. After a failed
		// read the old values are gone and every key takes its default.
		Hashtable vSections = new Hashtable();
		if (aConfigFilePath != null) {
			try (BufferedReader vReader = new BufferedReader(new InputStreamReader(new FileInputStream(aConfigFilePath), "UTF-8"))) {
				String vLine = null;
				Hashtable vCurrent = null;
				while ((vLine = vReader.readLine()) != null) {
					vLine = vLine.trim();
					// Lines starting with ";" or "#" are comments.
					if (vLine.length() == 0 || vLine.startsWith(";") || vLine.startsWith("#"))
						continue;
					// "[]" is not a section; section names are upper-cased, so lookups ignore
					// case.
					if (vLine.startsWith("[") && vLine.endsWith("]") && vLine.length() > 2) {
						vCurrent = new Hashtable();
						vSections.put(vLine.substring(1, vLine.length() - 1).trim().toUpperCase(), vCurrent);
					} else if (vCurrent != null && vLine.indexOf('=') > 0) {
						int vEq = vLine.indexOf('=');
						vCurrent.put(vLine.substring(0, vEq).trim().toUpperCase(), vLine.substring(vEq + 1).trim());
					}
				}
			} catch (IOException exc) {
				LogManager.error(exc);
			}
		}
		iSections = vSections;
	}

	public static String getConfigFilePath() {
		return iConfigFilePath;
	}

	/**
	 * @return il valore della chiave nella sezione, null se non definito
	 */
	public static synchronized String getValue(String aSection, String aKey) {
		if (iSections == null || aSection == null || aKey == null)
			return null;
		Hashtable vSection = (Hashtable) iSections.get(aSection.toUpperCase());
		if (vSection == null)
			return null;
		return (String) vSection.get(aKey.toUpperCase());
	}

	private static String getValue(String aSection, String aKey, String aDefault) {
		String vValue = getValue(aSection, aKey);
		return (vValue == null) ? aDefault : vValue;
	}

	/**
	 * @return il codice della sezione il cui SITENAME è quello dato, null se nessuna
	 */
	public static synchronized String getSectionBySiteName(String aSiteName) {
		if (iSections == null || aSiteName == null)
			return null;
		Enumeration vEnum = iSections.keys();
		while (vEnum.hasMoreElements()) {
			String vSection = (String) vEnum.nextElement();
			// Sections are enumerated in Hashtable order, so if two sections share a SITENAME
			// either one may be returned.
			if (aSiteName.equalsIgnoreCase(getValue(vSection, "SITENAME")))
				return vSection;
		}
		return null;
	}

	public static String getIniTagString() {
		return getValue(GENERAL_SECTION, "INI_TAG", "[");
	}

	public static String getEndTagString() {
		return getValue(GENERAL_SECTION, "END_TAG", "]");
	}

	/**
	 * @return il percorso delle pagine di controllo del sito
	 */
	public static String getControlloPath(String aWebKey) {
		return getValue(aWebKey, "CONTROLLO_PATH", "/controllo/");
	}

	/**
	 * @return il percorso delle pagine di controllo del sito nella cartella della lingua
	 */
	public static String getControlloPath(String aWebKey, String aLangCode) {
		String vFolder = getLangFolder(aWebKey, aLangCode);
		String vPath = getControlloPath(aWebKey);
		// Avoids a double slash: "/ita/" and "/controllo/" give "/ita/controllo/".
		if (vFolder.endsWith("/") && vPath.startsWith("/"))
			vPath = vPath.substring(1);
		return vFolder + vPath;
	}

	public static String getPagineListaPath(String aWebKey) {
		return getValue(aWebKey, "PAGINE_LISTA_PATH", "liste/");
	}

	/**
	 * @return la cartella del sito per la lingua data, "/" se non configurata
	 */
	public static String getLangFolder(String aWebKey, String aLangCode) {
		if (aLangCode == null)
			return "/";
		// The code is used as given; getValue upper-cases the key, so "it" finds LANGFOLDER_IT.
		return getValue(aWebKey, "LANGFOLDER_" + aLangCode, "/");
	}

	/**
	 * @return il codice lingua ISO (minuscolo) corrispondente al codice lingua AS400
	 */
	public static String getLangCode(String aWebKey, String aAs400LangCode) {
		// A configured LANG_xx wins over the built-in table. For example, "UK" gives "en" and an
		// unlisted "PT" gives "pt"; a blank code gives LANG_DEFAULT or "it".
		if (aAs400LangCode == null || aAs400LangCode.trim().length() == 0)
			return getValue(aWebKey, "LANG_DEFAULT", "it");
		String vCode = aAs400LangCode.trim().toUpperCase();
		String vIso = getValue(aWebKey, "LANG_" + vCode);
		if (vIso != null)
			return vIso;
		if (vCode.equals("IT"))
			return "it";
		if (vCode.equals("EN") || vCode.equals("UK") || vCode.equals("US"))
			return "en";
		if (vCode.equals("FR"))
			return "fr";
		if (vCode.equals("DE") || vCode.equals("TE"))
			return "de";
		if (vCode.equals("ES") || vCode.equals("SP"))
			return "es";
		return vCode.toLowerCase();
	}

	/**
	 * @return il colore configurato per il codice colore, null se non configurato
	 */
	public static String getFunColor(String aColor, String aWebKey) {
		if (aColor == null)
			return null;
		// The site section wins over GENERALE.
		String vColor = getValue(aWebKey, "COLOR_" + aColor);
		if (vColor == null)
			vColor = getValue(GENERAL_SECTION, "COLOR_" + aColor);
		return vColor;
	}
}
