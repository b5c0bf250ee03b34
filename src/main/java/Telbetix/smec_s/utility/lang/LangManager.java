/*
 * Keeps translated messages as code-to-LangVariable entries in the map of the session's current
 * transaction and serves them to the interface. Entries come from langstrings and language files
 * under user.dir/LOOCUP_SET/LIN, chosen by locale with fallbacks, or from an XML element.
 * getMsgDef reads them, loads the files lazily on a miss, and falls back to a default or a warning
 * text before filling %n placeholders. The same map can be exported as XML text, a local file, a
 * tree document or a grid document.
 */
package Telbetix.smec_s.utility.lang;

import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class LangManager {
	private static String LANG_FILE = "langstrings";
	
	private static String LANG_FILE_PRE_INIT = "language";

	private static Locale LOCALE = Locale.getDefault();

	/**
	 * Fixed once at class load from the default locale, and used only to choose the language of
	 * the warning texts.
	 */
	private static boolean ITA = Locale.ITALIAN.getLanguage().equals(LangManager.LOCALE.getLanguage());

	
	/**
	 * Loads langstrings_<aLingua>.xml, or langstrings.xml when aLingua is empty or that file is
	 * missing. Only codes not already in the map are added, so existing values win. Codes are
	 * stored as written, not upper-cased.
	 */
	public static void updateLangStrings(String aLingua) {
		String basePath = System.getProperty("user.dir") + File.separator + "LOOCUP_SET" + File.separator + "LIN"+ File.separator + LANG_FILE;
		File language = null;
		if (StringUtility.isNotEmpty(aLingua)) {
			language = new File(basePath+"_"+aLingua+".xml");
		}
		if(language==null || !language.exists()){
			language = new File(basePath + ".xml");
		}
		if (language!=null && language.exists()) {
			Document d = UIXmlUtilities.buildDocumentFromXmlFile(language);
			if(d!=null && d.getRootElement()!=null){
				// Fetched once before the loop. When it is null, every entry is added, because
				// addVar creates the map.
				TreeMap<String, LangVariable> t = SessionManager.getInstance().getTransaction().getLangVarList();
				List<Element> l = d.getRootElement().elements("Variable");
				for (Element variable : l) {
					String cod = variable.attributeValue("Cod");
					if(t!=null && t.get(cod)!=null){
						continue;
					} else {
						LangVariable vTmpVar = new LangVariable(cod, variable.attributeValue("Value"));
						addVar(cod, vTmpVar);
					}
				}
			}
		} else {
			LogManager.log(LogManager.LOGGER.ALL, "Non trovato file " + basePath + ".xml");
		}
	}
	
	/** Lista di variabili (di una sessione) in cui e' stato caricato il file: ogni sessione lo carica una volta */
	private static TreeMap<String, LangVariable> fileLoaded = null;

	/**
	 * Carica le variabili del language nella lista della transazione corrente
	 */
	public static void loadMessagesFromLangFile() {
		// Without a transaction there is no map to fill.
		if (SessionManager.getInstance().getTransaction() == null) {
			return;
		}
		if (getLangVarList() == null) {
			setLangVarList(new TreeMap<String, LangVariable>());
		}
		// The identity check runs the load once per map instance, so a new transaction or a map
		// set through setLangVarList triggers a fresh load. fileLoaded is set before reading, so a
		// getMsgDef miss during loading cannot loop back here, and a failed load is not retried
		// for that map.
		if(fileLoaded == getLangVarList()){
			return;
		} 
		fileLoaded=getLangVarList();
		
		// Cerca il file di language
		File f = getLangstrings();
		if(f!=null && f.exists()){
			Document vDoc = UIXmlUtilities.buildDocumentFromXmlFile(f);
			if (vDoc == null) {
				LogManager.error(LogManager.LOGGER.ALL, "Cannot load lang strings from file: " + f.getAbsolutePath());
			} else {
				List vLangVarNodes = vDoc.getRootElement().elements("Variable");
				Element vTmpElem = null;
				LangVariable vTmpVar = null;
				String vCod = null;
				for (Iterator iter = vLangVarNodes.iterator(); iter.hasNext();) {
					vTmpElem = (Element) iter.next();
					// Codes are upper-cased to match the upper-cased lookup in getVarValue.
					vCod = vTmpElem.attributeValue("Cod").toUpperCase();
					vTmpVar = new LangVariable(vCod, vTmpElem.attributeValue("Value"));
					addVar(vCod, vTmpVar);
				}
			}
		}
		// Runs after langstrings, so a code present in both files keeps the language-file value,
		// because addVar replaces entries.
		loadPreInitializationMessages();
	}

	/**
	 * Returns how many entries were added. The XML file is parsed as UTF-8 first and then with
	 * default settings. Oggetto elements anywhere in it supply Codice and Testo, and those codes
	 * are stored without upper-casing.
	 */
	private static int loadPreInitializationMessages() {
		File language = getLangFilePreInit(".xml");
		int count = 0;
		Document vDoc = null;
		// Carica i messaggi di default
		if (language != null && language.exists()) {
			try {
				vDoc = UIXmlUtilities.buildDocumentFromXmlFile(language, "UTF-8");
			} catch (Exception e) {
				LogManager.error(LogManager.LOGGER.ERR, "Error reading language file. Isn't valid UTF-8 file: ", e);
			}
			if (vDoc == null) {
				try {
					vDoc = UIXmlUtilities.buildDocumentFromXmlFile(language);
				} catch (Exception e) {
					LogManager.error(LogManager.LOGGER.ERR, "Error reading language file: " + language.getAbsolutePath(), e);
				}				
			}
			if(vDoc != null){
				List vList = vDoc.selectNodes("//Oggetto");
				for (int i = 0; i < vList.size(); i++) {
					Element vOgg = (Element) vList.get(i);
					LangVariable vTmpVar = new LangVariable(vOgg.attributeValue("Codice"), vOgg.attributeValue("Testo"));
					addVar(vOgg.attributeValue("Codice"), vTmpVar);
					count++;
				}
			}
		}
		// The properties file is read only when no XML file exists or it could not be parsed. A
		// parsed XML file with no Oggetto elements adds nothing, and loading stops there.
		if (language == null || !language.exists() || vDoc == null) {
			language = getLangFilePreInit(".properties");
			if (FileUtility.fileExists(language)) {
				String[] s = FileUtility.readFileRowsInVar(language);
				if(s!=null){
					LangVariable vTmpVar = null;
					String vCod = null;
	
					for (int i = 0; i < s.length; i++) {
						// The first '=' splits code from value, and both sides must be non-empty:
						// "A=b=c" gives A -> "b=c", while "A=" and "=x" are skipped. No trimming
						// is done.
						int p = s[i].indexOf('=');
						if (p > 0 && p +1 < s[i].length()) {
							vCod = s[i].substring(0, p);
							vTmpVar = new LangVariable(vCod, s[i].substring(p + 1));
							addVar(vCod, vTmpVar);
							count++;
						}
					}
				} else {
					LogManager.error(LogManager.LOGGER.ERR, "Error reading language file: " + language.getAbsolutePath());
				}
			}
		}
		return count;
	}


	/**
	 * Tries language_<lang>_<country>_<variant>, then without the variant, then without the
	 * country, then the bare name, and returns the last candidate even if it does not exist. With
	 * it_IT and no variant, the first name tried is language_it_IT_.xml, with a trailing
	 * underscore.
	 */
	private static File getLangFilePreInit(String aExtension) {
		Locale l = MainApplication.getLocalePreEnvChoiceMessage();
		if(l==null){
			l = Locale.getDefault();
		}
		String lang = l.getLanguage();
		String country = l.getCountry();
		String variant = l.getVariant();
		String vBasePath = System.getProperty("user.dir") + File.separator + "LOOCUP_SET" + File.separator + "LIN"
			+ File.separator + LANG_FILE_PRE_INIT;
		File language = FileUtility.getFile(vBasePath + "_" + lang + "_" + country + "_" + variant + aExtension);
		if (!FileUtility.fileExists(language)) {
			language = FileUtility.getFile(vBasePath + "_" + lang + "_" + country + aExtension);
			if (!FileUtility.fileExists(language)) {
				language = FileUtility.getFile(vBasePath + "_" + lang + aExtension);
				if (!FileUtility.fileExists(language)) {
					language = FileUtility.getFile(vBasePath + aExtension);
				}
			}
		}
		return language;
	}
	
	/**
	 * Uses the same fallback chain over the language base name for .xml only, with an empty
	 * variant, so the first candidate for en and US is language_en_US_.xml.
	 */
	public static File getLangStringsFile(String lang, String country) {
		String vBasePath = System.getProperty("user.dir") + File.separator + "LOOCUP_SET" + File.separator + "LIN"
			+ File.separator + LANG_FILE_PRE_INIT;
		String variant="";
		File language = FileUtility.getFile(vBasePath + "_" + lang + "_" + country + "_" + variant + ".xml");
		if (!FileUtility.fileExists(language)) {
			language = FileUtility.getFile(vBasePath + "_" + lang + "_" + country + ".xml");
			if (!FileUtility.fileExists(language)) {
				language = FileUtility.getFile(vBasePath + "_" + lang + ".xml");
				if (!FileUtility.fileExists(language)) {
					language = FileUtility.getFile(vBasePath + ".xml");
				}
			}
		}
		return language;
	}

	/**
	 * There are only two candidates: langstrings_<lang>.xml, then langstrings.xml, which is
	 * returned even when absent.
	 */
	private static File getLangstrings() {
		Locale l = MainApplication.getLocalePreEnvChoiceMessage();
		if(l==null){
			l = Locale.getDefault();
		}
		String lang = l.getLanguage();
		String vBasePath = System.getProperty("user.dir") + File.separator + "LOOCUP_SET" + File.separator + "LIN"
			+ File.separator + LANG_FILE;
		File language = FileUtility.getFile(vBasePath + "_" + lang + ".xml");
		if (!FileUtility.fileExists(language)) {
			language = FileUtility.getFile(vBasePath + ".xml");
		}
		return language;
	}

	/**
	 * Carica le variabili del language dall'elemento
	 * @param aElement Elemento da cui caricare le variabili di language
	 */
	public static void loadMessagesFromXML(Element aElement) {
		// Reads the Variable children of the element's Language child and stores their codes
		// upper-cased. A null element, or one with no Language child, leaves the map unchanged.
		if (aElement != null) {
			Element vLanguageNode = (Element)aElement.selectSingleNode("Language");
			if(vLanguageNode != null){
				List vLangVarNodes = vLanguageNode.elements("Variable");
				Element vTmpElem = null;
				LangVariable vTmpVar = null;
				String vCod = null;

				for (Iterator iter = vLangVarNodes.iterator(); iter.hasNext();) {
					vTmpElem = (Element) iter.next();
					vCod = vTmpElem.attributeValue("Cod").toUpperCase();
					vTmpVar = new LangVariable(vCod, vTmpElem.attributeValue("Value"));
					addVar(vCod, vTmpVar);
				}
			}
		}
	}
	
	/**
	 * put replaces any entry with the same code. The map is created even when the code is empty or
	 * the variable is null and nothing is added.
	 */
	public static void addVar(String aVarCode, LangVariable aVariable) {
		if (getLangVarList() == null) {
			setLangVarList(new TreeMap<String, LangVariable>());
		}
		if (StringUtility.isNotEmptyString(aVarCode) && aVariable != null) {
			getLangVarList().put(aVarCode, aVariable);
		}
	}
	
	public static String getVarValue(String aCode) {
		if (getLangVarList() == null) {
			return null;
		}
		// Lookup uses the upper-cased code, so entries stored in another case are not found here.
		// A null aCode throws NullPointerException.
		LangVariable vTmpVar = getLangVarList().get(aCode.toUpperCase());
		if (vTmpVar != null) {
			return vTmpVar.getValore();
		} else {
			return null;
		}
	}
	
	public static String getString(String aCode) {
		return getMessage(aCode);
	}	
	
	public static String getMessage(String aCode) {
		return getMsgDef(aCode, null);
	}
	
	public static String getMessage(String aCode,String ... params) {
		return getMsgDef(aCode, null, params);
	}
	
	private static boolean notified = false;
	
	public static String getMsgDef(String aCode, String aDefaultValue, String ... params) {
		// "NON.TRAD" returns the default with no lookup. Otherwise a miss triggers one lazy load
		// and a second lookup. A value found that way gets a "*" prefix in DEBUG mode, and literal
		// backslash-n sequences become newlines.
		if ("NON.TRAD".equals(aCode)) {
			return aDefaultValue;
		}
		String vResult = getVarValue(aCode);
		if (vResult == null) {
			loadMessagesFromLangFile();
			vResult = getVarValue(aCode);
		}
		if (vResult != null && MainApplication.DEBUG){
			vResult = "*" + vResult;
		}
		if (vResult != null && StringUtility.indexOf(vResult, "\\n")>=0) {
			vResult = StringUtility.replace(vResult, "\\n", "\n");
		}
		// Only the first missing code per run is logged, through the static notified flag. The
		// exact-case retry finds entries stored in lower or mixed case. Values found by this retry
		// or taken from the default get neither the DEBUG prefix nor the newline conversion.
		if ((vResult == null) && (getLangVarList() != null)) {
			if (!notified) {
				notified = true;
				if (ITA) {
					LogManager.warn(LogManager.LOGGER.ALL,"MANCA MESSAGGIO " + aCode +". AGGIORNARE SCRIPT SCP_CLO.LANGUAGE. VIENE UTILIZZATA DESCRIZIONE CABLATA, NON TRADOTTA.");
				} else {
					LogManager.warn(LogManager.LOGGER.ALL,"MISSING MESSAGE " + aCode +". UPDATE SCRIPT SCP_CLO.LANGUAGE. USING ITALIAN PHRASE.");
				}
			}
			LangVariable v = getLangVarList().get(aCode);
			if(v!=null){
				vResult = v.getValore();
			}
			if(StringUtility.isEmpty(vResult)){
				vResult = aDefaultValue;
			}
		}
		if (vResult == null) {
			if (!notified) {
				notified = true;
				if (ITA) {
					LogManager.warn(LogManager.LOGGER.ALL,"MANCA MESSAGGIO " + aCode
							+ ". AGGIORNARE SCRIPT SCP_CLO.LANGUAGE.");
				} else {
					LogManager.warn(LogManager.LOGGER.ALL,"MISSING MESSAGE " + aCode
							+ ". UPDATE SCRIPT SCP_CLO.LANGUAGE.");
				}
			}
			vResult = aDefaultValue;
		}
		// Only when there is neither a value nor a default is a fixed warning text, Italian or
		// English according to ITA, returned in place of the message.
		if (vResult == null) {
			if(ITA){
				vResult = "Attenzione! Il messaggio "
					+ aCode + " non \u00e8 definito. Aggiornare lo script LANGUAGE del file SCP_CLO.";
			} else {
				vResult = "<br>Warning! Missing message " + aCode + ". Update script SCP_CLO.LANGUAGE";
			}
		}
		// Each %i is replaced once, in index order, so "File %0 of %1" with "a" and "b" gives
		// "File a of b". When the text has no %, params are ignored.
		if (vResult != null && vResult.indexOf('%')>=0) {
			for (int i = 0; params != null && i < params.length; i++) {
				vResult = StringUtility.replaceOnce(vResult, "%" + i, params[i]);
			}
		}
		return vResult;

	}
	
	/**
	 * Entries come out in sorted key order. Values are escaped through encodeString, while codes
	 * are written as stored.
	 */
	public static String getLangVarListAsXML() {
		StringBuffer vXml = new StringBuffer();
		vXml.append("<Language>\n");
		LangVariable vTmpVar = null;
		Object vKey = null;
		if (getLangVarList() != null) {
			for (Iterator vIter = getLangVarList().keySet().iterator(); vIter.hasNext();) {
				vKey = vIter.next();
				vTmpVar = (LangVariable) getLangVarList().get(vKey);
				vXml.append("<Variable Cod=\"" + vTmpVar.getCodice() + "\" Value=\"" + UIXmlUtilities.encodeString(vTmpVar.getValore()) + "\"/>\n");
			}
		}
		vXml.append("</Language>\n");
		return vXml.toString();

	}
	
	/**
	 * @return Returns the langVarList.
	 */
	public static TreeMap<String, LangVariable> getLangVarList() {
		// With no transaction, a new empty map is returned on each call, so anything added to it
		// is lost.
		return SessionManager.getInstance().getTransaction()!=null? SessionManager.getInstance().getTransaction().getLangVarList() : new TreeMap<String, LangVariable>();
	}
	
	public static void setLangVarList(TreeMap<String, LangVariable> aMap) {
		// Requires a current transaction; with none, the call on the null transaction throws
		// NullPointerException.
		SessionManager.getInstance().getTransaction().setLangVarList(aMap);
	}

	
	/**
	 * Writes the XML declaration and getLangVarListAsXML to a file named langstrings in the
	 * working directory, replacing any earlier one, and reports the path or the error in a dialog.
	 */
	public static void saveAsLocalFile() {
		StringBuffer vResult = new StringBuffer();
		vResult.append("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>");
		vResult.append(getLangVarListAsXML());
		try {
			FileWriter w = new FileWriter(LANG_FILE, false);
			w.write(vResult.toString());
			w.flush();
			w.close();
			ExtendedOptionPane.showInfoDialog(null, "Info", "Saved to file: " + FileUtility.getFile(LANG_FILE).getAbsolutePath());
		} catch (Exception e) {
			ExtendedOptionPane.showErrorDialog(null, "Error", "Save to file failed: " + e.getMessage());
		}

	}

	
	
	public static Document getVarListAsTreeXML() {
		StringBuffer vXml = new StringBuffer();
		vXml.append("<UiTelbetix Testo=\"" + getMessage("LAB.0306") + "\">\n");
		LangVariable vTmpVar = null;
		Object vKey = null;
		if (getLangVarList() != null) {
			for (Iterator vIter = getLangVarList().keySet().iterator(); vIter.hasNext();) {
				vKey = vIter.next();
				vTmpVar = (LangVariable) getLangVarList().get(vKey);
				// Each entry becomes an Oggetto whose only filled attribute is Testo, showing
				// "Variabile CODE (value)".
				vXml.append("<Oggetto Nome=\"\" Tipo=\"\" Parametro=\"\" Codice=\"\" Testo=\"Variabile " + vTmpVar.getCodice() + " (" + UIXmlUtilities.encodeString(vTmpVar.getValore())
						+ ")\" Exec=\"\" />\n");
			}
		}
		vXml.append("</UiTelbetix>\n");
		return UIXmlUtilities.buildDocumentFromXmlString(vXml.toString());
	}

	public static Document getVarListAsTableXML() {
		Document vResult = null;
		UIGridColumn[] vColumns = new UIGridColumn[2];
		vColumns[0] = new UIGridColumn("CODVAR", getMessage("LAB.0024"), "", "15", "", "", "", "");
		vColumns[1] = new UIGridColumn("VALORE", getMessage("LAB.0023"), "", "50", "", "**", "", "");
		UIGridRow[] vRows = new UIGridRow[0];
		if (getLangVarList() != null) {
			// The row array is sized to the map and filled in sorted key order. A parse failure
			// below returns null.
			vRows = new UIGridRow[getLangVarList().size()];
			LangVariable vTmpVar = null;
			int vIndex = 0;
			Object vKey = null;
			for (Iterator vIter = getLangVarList().keySet().iterator(); vIter.hasNext();) {
				vKey = vIter.next();
				vTmpVar = (LangVariable) getLangVarList().get(vKey);
				vRows[vIndex] = new UIGridRow("**", "", "", new String[] { vTmpVar.getCodice(), vTmpVar.getValore() });
				vIndex++;
			}
		}
		UIGridXmlObject vTableObj = new UIGridXmlObject(vColumns, vRows);
		try {
			vResult = DocumentHelper.parseText(vTableObj.getXml(getMessage("LAB.0306"), "F(EXB;;)", getMessage("LAB.0306"), ""));
		} catch (DocumentException exc) {
			vResult = null;
		}
		return vResult;
	}
	
}
