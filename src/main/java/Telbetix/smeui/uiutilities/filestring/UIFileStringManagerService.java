/*
 * Scans source files for string literals and either reports them as an XML grid or rewrites them
 * into LangManager message calls. requestService picks a handler from the method code in the input
 * structure, and most handlers first require object 1 to be an existing, writable path. The
 * extraction path loads the skip lists from the StopWord bundle, collects every quoted literal
 * line by line, counts how often each text occurs, and classifies it against the STOPWORD and
 * NON_TRASLATE_METHOD regex tables and a set of substring tests. The rewrite paths replace the
 * XXX.0000 placeholder, a //$TRANSLATE marker or a literal on a chosen line. They share one lazily
 * built phrase-to-code table, so a phrase seen twice gets one code.
 */
package Telbetix.smeui.uiutilities.filestring;

import Telbetix.djava.utility.CfResManager;
import Telbetix.smec_s.utility.FileFilterSimple;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.LogManager.LOGGER;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smec_s.utility.lang.LangVariable;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject.TYPE;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;

/**
 * Il servizio verifica la presenza di stringhe hard-coded nel codice
 */
public class UIFileStringManagerService {

	/**
	 * Loaded by the EXT branch of requestService on each call. The three lists below are rebuilt
	 * from it each time and stay null until the first EXT call.
	 */
	private ResourceBundle extDefined = null;
	private static final String EXT_DEF_STOPWORD = "STOPWORD";
	/**
	 * Extra whole-word regular expressions from the bundle's STOPWORD key. The stop-word
	 * classifier tries them only after every built-in STOPWORD constant has failed, and labels a
	 * match with the ZZ type.
	 */
	private LinkedList<String> extDefinedStopWord = null;
	private static final String CLASSES_TO_SKIP = "CLASSES_TO_SKIP";
	/**
	 * fileIsNotValid skips a file whose absolute path ends with any non-empty entry. This is a
	 * plain suffix test, so an entry Foo.java also skips MyFoo.java.
	 */
	private LinkedList<String> extDefinedClassesToSkip = null;
	private static final String PACKAGES_TO_SKIP = "PACKAGES_TO_SKIP";
	/**
	 * Entries are stored with dots turned into the file separator, so they can be searched for as
	 * substrings of absolute paths. A file is skipped if its path contains any entry anywhere.
	 */
	private LinkedList<String> extDefinedPackagesToSkip = null;
	/**
	 * Flag returned by the classifier helpers for true, with EMPTY meaning false. It is also the
	 * value that turns the SkipComm and SkipSW options on.
	 */
	private static final String VALUE_ONE = "1";
	private static final String V2SI_NO = "V2SI/NO";
	private static final String J1PATHDIR = "J1PATHDIR";
	private static final String J7JAVA = "J7JAVA";
	public static final String METH_EXT = "EXT" ;
	private static final String FUN = "Fun: " ;
	private static final String FILE = "File: ";
	private static final String FILE_NAME_S01 = "LoocupString.S01" ;
	private static final String EMPTY = "";
	private static final String NR_PREFIX = "NR_";
	private static final String NON_NLS = "//$NON-NLS-1$";
	private static final String SKIPPED_STRING_PREFIX = "SALTATA STRINGA: ";
	private static final String NO = "NO" ;
	private static final String YES = "YES";
	/**
	 * Placeholder message code. extractLangManagerDefAndReplace leaves it in place for phrases
	 * held for review.
	 */
	private static final String XXX_0000 = "XXX.0000";
	/**
	 * Exact text searched for, 33 characters long. Only calls written with no blank between the
	 * placeholder's closing quote and the comma are found.
	 */
	private static final String LANG_MANGER_MSG_DEF = "LangManager.getMsgDef(\"XXX.0000\",";

	/**
	 * Method codes accepted by requestService, compared with getMetodo() through the
	 * equals(String) overload below.
	 */
	public static enum FUN_MET {
		EXTRACT_CONSTANT			(METH_EXT),
		REPLACE_WITH_CONSTANT		("REP.CST"),
		ADD_COMMENT					("ADD"),
		REPLACE_WITH_MSG_DEF		("REP.XXX"),
		EXTRACT_LANG_MANAGER_MSG_DEF("EXT.XXX"),
		EXTRACT_METHOD				("EXT.MET"),
		CONV_TRANSLATE				("CNV.TRA"),
		REPLACE_TRANSLATE_COMMENT	("REP.TRA"),
		REPLACE_TRANSLATE_COMMENT_ALL	("REP.TRL"),
		TO_U8						("TO.U8"),
		TO_CP1252					("TO.CP1252");
		
		private FUN_MET(String value) {
			this.value = value;
		}
		
		private String value = null;
		
		public String getValue() {
			return value;
		}
		
		/**
		 * Overloads Enum.equals rather than overriding it, so it is chosen only when the
		 * argument's static type is String. The test is case-sensitive, and a null code yields
		 * false.
		 */
		public boolean equals(String value) {
			return this.value.equals(value);
		}
	}
	
	/**
	 * Parameter codes read from the input structure, each paired with the default handed to
	 * getParamValue. Constants built with one argument have a null default.
	 */
	public static enum PARAM {
		FILE_EXTENSION		("Ext", ".java"),
		SKIP_COMMENT		("SkipCom", "Yes"),
		VIEW_PARENT			("Parent", NO), 
		VIEW_PATH			("Path", "YES"),
		VIEW_NON_TRAD		("NonTrad", "YES"),
		VIEW_MSG			("MSG", "YES"),
		VIEW_XML			("XML", "YES"),
		VIEW_OUT			("OUT", "YES"),
		VIEW_LOG			("LOG", "YES"),
		VIEW_COST			("COST", "YES"),
		VIEW_NON_NLS		("NON_NLS", "YES"),
		TIPO_COMM			("TPCMM"),
		NUM_RIGA			("NRRIG"),
		PAROLA_O_FRASE		("WORD"),
		MSG_START_COUNTER	("MSGCNT"),
		REPLACE_SOURCE		("REPSRC", NO),
		FORCE_REPLACE_SHORT_AND_UPPERCASE_WORD ("FORESHUPWD", NO);
		
		private PARAM(String value) {
			code = value;
		}
		
		private PARAM(String code, String defaultValue) {
			this.code = code;
			this.defaultValue = defaultValue;
		}
		
		private String code = null;
		private String defaultValue = null;
		
		String getCode() {
			return code;
		}
		
		/**
		 * Case-insensitive, unlike FUN_MET.equals. A null argument yields false.
		 */
		boolean equals(String code) {
			return this.code.equalsIgnoreCase(code);
		}
		
		String getDefaultValue() {
			return defaultValue;
		}
	}
	
	/**
	 * Whole-word regular expressions tried in declaration order with String.matches, and the first
	 * match wins. Its type and ordinal fill two grid columns. Example: abc.def fails S1 to SE and
	 * matches SF, giving CODE2 with ordinal 14.
	 */
	protected static enum STOPWORD {
		S1("\\\\n", "BkSln"),
		S2("Codice", "TPK"),
		S3("Ris|Dom|Flg|Err|Cfg|SecList|Propriet[.]", "XPATH"),
		S4("U[I|i]Telbetix", "XPATH"),
		S5("Base", "XPATH"),
		S6("Funzione", "XPATH"),
		S7("Griglia", "XPATH"),
		S8("Oggetto", "TPK"),
		S9("No", "No"),
		SA("Tipo", "TPK"),
		SB("Parametro", "TPK"),
		SC("Yes", "TPK"),
		SD(".*[{=+_$}].*", "CODE1"),
		SE(".*[@\\[\\]].*", "XPATH"),
		SF("[A-Za-z0-9]+([.][A-Za-z0-9]+)+", "CODE2"),
		SG("c:\\\\.*|c:/.*|.*[\\\\].*|.*[/].*", "PATH"),
		SH("[A-Za-z]+[0-9]+", "CODE3"),
		SI("Dialog|Arial|Courier", "WORD"),
		SJ("Fun", "WORD"),
		SK("[&.#\\-%].+", "PWORD"),
		SL("class|null|unchecked|yyyy|MM", "CODE4"), 
		SM("Colonne|Righe|Riga|Cod|Txt|Tip|Lun|IO|Ogg|Dpy|Fill|Aut|Fld", "GRID"),
		SN("[a-zA-Z0-9]*[a-z]+[A-Z]+[a-zA-Z0-9]*|[a-zA-Z0-9]*[A-Z][A-Z]+[a-zA-Z0-9]*", "CAMEL"),
		SO(".*[;][ ]*//.*\\\".+\\\"", "COMMENT"),
		ZZ("EXT_DEF", "EXT_DEF");
		
		private String code;
		private String type;
		STOPWORD(String code, String type) {
			this.code = code;
			this.type = type;			
		}
	}
	
	/**
	 * Keys read from the bundle by loadExtDefinedProps. Each key's value is a comma-separated
	 * list.
	 */
	protected static enum EXT_PROP_DEF {
		STOPWORD		 (EXT_DEF_STOPWORD),
		CLASSES_TO_SKIP  (UIFileStringManagerService.CLASSES_TO_SKIP),
		PACKAGES_TO_SKIP (UIFileStringManagerService.PACKAGES_TO_SKIP);
		
		private EXT_PROP_DEF(String key) {
			this.key = key;
		}
		private String key;
	}
	
	/**
	 * Regex prefixes that getMethod joins with the literal to see whether the literal is passed to
	 * a known call. Matching is in declaration order and the first match wins. Every constant uses
	 * the two-argument constructor, so isGenericMethod is false for each.
	 */
	private static enum NON_TRASLATE_METHOD {
		S1(".*[.]addAttribute[(].*", "addAttribute"),
		S2(".*[.]setAttribute[(].*", "setAttribute"),
		S3(".*[.]attributeValue[(].*", "atributeValue"),
		S4(".*[.]element[s]*[(].*", "element"),
		S4A(".*[.]addElement[(].*", "element"),
		S4B(".*[.]createElement[(].*", "element"),
		S6(".*[.]selectNodes[(].*", "selectNodes"),
		S6B(".*[.]selectSingleNode[(].*", "selectNode"),
		S5(".*System.getProperty[(].*", "Sys.getProp."),
		S8(".*[.]printStaticOut[(].*", "Sys.out."),
		S9(".*[.]printlnLog[(].*", "Sys.out."),
		SA(".*[.]elementIterator[(].*", "elementIterator"),
		SB(".*[.]createElement[(].*", "Sys.out."),
		SC(".*[.]substring[(].*", "substring"),
		SD(".*[.]indexOf[(].*", "indexOf"),
		SE(".*LogManager\\.(.*).*", "Log"),
		SF(".*LogLoocup\\.(.*).*", "Log"),
		SG(".*LangManager\\.(.*).*", "LangManager");
		
		private String code;
		private String type;
		private boolean isGenericMethod;
		NON_TRASLATE_METHOD(String code, String type) {
			this(code, type, false);
		}
		
		NON_TRASLATE_METHOD(String code, String type, boolean isGenericMethod) {
			this.code = code;
			this.type = type;			
			this.isGenericMethod = isGenericMethod;
		}
	}
	
	
	/**
	 * 
	 * @param aFunInputStructure FunInputStructure possibili Metodi:
	 * <ul>
	 * <li/><b>EXT</b>   (EXTRACT_CONSTANT),				ESEMPIO DI PARAMSTRINGA: CarattereSeparatoreParametri=1#SkipCom=Yes#SkipSW=yes#Ext=.java
	 * <li/><b>REP.CST</b>(REPLACE_WITH_CONSTANT),			(?) Rimpiazza la costante scelta con valore costante (?)
	 * <li/><b>ADD</b>   (ADD_COMMENT),						veiene aggiunto un commento in coda alla riga individuata
	 * <li/><b>REP.XXX</b>(REPLACE_WITH_MSG_DEF),			Rimpiazza la costante scelta con valore inesistente per indicarne la necessita' di traduzione
	 * <li/><b>EXT.XXX</b>(EXTRACT_LANG_MANAGER_MSG_DEF),	Estrae e crea il file .S01 da utilizzare per scp clo LANGUAGE contenente i messaggi presenti nelle classi
	 * <li/><b>EXT.MET</b>(EXTRACT_METHOD),
	 * <ul>
	 * 
	 * @return Stringa contenente un xml
	 */
	public String requestService(UIFunInputStructure aFunInputStructure) {
		String vResponse = EMPTY ;
		// EXT: the skip lists are rebuilt before scanning because fileIsNotValid and the stop-word
		// classifier read them. Object 1 is the file or folder to scan.
		if(FUN_MET.EXTRACT_CONSTANT.equals(aFunInputStructure.getMetodo())) {
			extDefined = ResourceBundle.getBundle("Telbetix.smeui.uiutilities.filestring.StopWord");
			loadExtDefinedProps();
			String vBasePath =  aFunInputStructure.getCodiceOggetto1();
			String vExtension = aFunInputStructure.getParamValue(PARAM.FILE_EXTENSION.getCode(),
																 PARAM.FILE_EXTENSION.getDefaultValue());
			String vSkipComment = aFunInputStructure.getParamValue("SkipComm", "1"); 
			String vSkipStopWord = aFunInputStructure.getParamValue("SkipSW", "1"); 
			vResponse = getConstanctAsMatrix(vBasePath, vExtension, vSkipComment, vSkipStopWord, aFunInputStructure);
		} else if(FUN_MET.EXTRACT_LANG_MANAGER_MSG_DEF.equals(aFunInputStructure.getMetodo())) {
			//Verifica dell'esistenza e permesso di scrittura della path di partenza 
			Document d = UIXmlUtilities.buildNullResponseAsDocument(EMPTY, EMPTY, aFunInputStructure);
			boolean vErrorState = false;
			// A null, missing or read-only target only records a message in d and sets the error
			// state.
			File vSource = FileUtility.getFile(aFunInputStructure.getCodiceOggetto1()) ;
			if(vSource == null || vSource.exists() == false || vSource.canWrite() == false) {
				UIXmlUtilities.addMessage(d , 
						"Errore classe da modificare non fornita, non definita o non modificabile: "
						+ aFunInputStructure.getCodiceOggetto1(),
						EMPTY,
						90, 
						TYPE.INFORMATION );
				vErrorState = true;
			}
			//fine verifica dir di partenza
			
			String vBaseMsgId = aFunInputStructure.getParamValue(PARAM.MSG_START_COUNTER.getCode());
			if(StringUtility.isEmpty(vBaseMsgId)) {
				UIXmlUtilities.addMessage(d , 
						"Errore: manca il codice del messaggio da cui partire! Parametro " + PARAM.MSG_START_COUNTER.getCode() + " formato MSG.nnnn",
						EMPTY,
						90, 
						TYPE.INFORMATION );
				vErrorState = true;
			}
			if(vErrorState == true) {
				vResponse = d.asXML();
			}
			if(vErrorState == false) {
				String vBasePath =  aFunInputStructure.getCodiceOggetto1();
				String vExtension = aFunInputStructure.getParamValue(PARAM.FILE_EXTENSION.getCode(),
						 											 PARAM.FILE_EXTENSION.getDefaultValue());
				String vDestFilePath = aFunInputStructure.getCodiceOggetto2();
				if(StringUtility.isEmpty(vDestFilePath)) {
					// With no object 2, the codes file goes to the user's Desktop. Its name
					// carries the current time in milliseconds, so repeated runs get distinct
					// files.
					vDestFilePath = SystemUtils.USER_HOME + File.separator + "Desktop" + File.separator +
							  "Loocup_PATTERN_SCP_CLO_LANGUAGE_" + System.currentTimeMillis() + ".txt" ;
				}
				File vDestFile = FileUtility.getFileWithMkDirs(vDestFilePath);
				// For MSG.0500 the counter starts at 500 and the prefix is MSG. A non-numeric
				// suffix, or a value shorter than four characters, throws here, outside the try
				// below, and leaves requestService.
				int vCount = Integer.parseInt(vBaseMsgId.substring(4));
				vBaseMsgId = vBaseMsgId.substring(0, 4);
				// With REPSRC=YES the scanned files are rewritten in place; any other value writes
				// copies to a Desktop mirror folder. FORESHUPWD=YES turns off the review hold for
				// uppercase and short phrases.
				boolean vReplaceSource = YES.equalsIgnoreCase(aFunInputStructure.getParamValue(PARAM.REPLACE_SOURCE.getCode(), PARAM.REPLACE_SOURCE.getDefaultValue()));
				boolean vForceReplaceUppercaseAndShortWord = YES.equalsIgnoreCase(aFunInputStructure.getParamValue(PARAM.FORCE_REPLACE_SHORT_AND_UPPERCASE_WORD.getCode(), PARAM.FORCE_REPLACE_SHORT_AND_UPPERCASE_WORD.getDefaultValue()));
				// Column order matches the three cells of each row built by
				// extractLangManagerDefAndReplace: code, phrase, class path.
				UIGridColumn[] vCols = {new UIGridColumn("FSMLMD01", LangManager.getMsgDef("MSG.1115", "Costante"), "", "15", "", "", "", "", "", ""), //Costante
										new UIGridColumn("FSMLMD02", LangManager.getMsgDef("MSG.1116", "Frase"), "", "255", "", "", "", "", "", ""), //Frase
										new UIGridColumn("FSMLMD03", LangManager.getMsgDef("MSG.1117", "Path classe"), "", "255", "", J7JAVA, "", "", "", "") //Path classe
				};
				try {
					// A RuntimeException turns the whole answer into a single message. One such
					// case is the exception raised for an unparsable phrase when sources are
					// replaced in place.
					ArrayList<UIGridRow> vRows = extractLangManagerDefAndReplace(vSource, vExtension, vBaseMsgId, vCount, vDestFile, vReplaceSource, vForceReplaceUppercaseAndShortWord);
					UIGridRow[] vRowArray = new UIGridRow[vRows.size()];
					for(int i=0; i<vRows.size(); i++) {
						vRowArray[i] = vRows.get(i);
					}
					UIGridXmlObject vTable = new UIGridXmlObject(vCols, vRowArray);
					vTable.setTitolo1(aFunInputStructure.toString());
					vResponse = vTable.getXml(EMPTY, aFunInputStructure.toString(), EMPTY, EMPTY);
				} catch(RuntimeException e) {
					Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInputStructure) ;
					UIXmlUtilities.addMessage(vDoc, e.getMessage(), null, 90, TYPE.INFORMATION) ;
					return vDoc.asXML();
				}
			}
		} else if(FUN_MET.ADD_COMMENT.equals(aFunInputStructure.getMetodo())) {
			//Verifica dell'esistenza e permesso di scrittura della file di input
			Document d = UIXmlUtilities.buildNullResponseAsDocument(EMPTY, EMPTY, aFunInputStructure);
			boolean vErrorState = false;
			File vSource = FileUtility.getFile(aFunInputStructure.getCodiceOggetto1()) ;
			if(vSource == null || vSource.exists() == false || vSource.canWrite() == false) {
				UIXmlUtilities.addMessage(d , 
						"Errore classe da modificare non fornita, non definita o non modificabile: "
						+ aFunInputStructure.getCodiceOggetto1(),
						EMPTY,
						90, 
						TYPE.INFORMATION );
				vErrorState = true;
			}
			//fine verifica dir di partenza
			if(vErrorState == false) {
				// ADD: the line number, comment type and phrase come from NRRIG, TPCMM and WORD.
				// The file is read and written in ENCOD, cp1252 by default.
				String vTipoCommento = aFunInputStructure.getParamValue(PARAM.TIPO_COMM.getCode());
				String vParolaFrase = aFunInputStructure.getParamValue(PARAM.PAROLA_O_FRASE.getCode()); 
				String vNumRiga = aFunInputStructure.getParamValue(PARAM.NUM_RIGA.getCode()); 
				String vEncoding = aFunInputStructure.getParamValue("ENCOD", "cp1252");
				vResponse = addComment(vSource, vTipoCommento, vNumRiga, vParolaFrase, vEncoding);
			}
		} else if(FUN_MET.REPLACE_TRANSLATE_COMMENT.equals(aFunInputStructure.getMetodo())) {
			//Verifica dell'esistenza e permesso di scrittura della file di input
			Document d = UIXmlUtilities.buildNullResponseAsDocument(EMPTY, EMPTY, aFunInputStructure);
			boolean vErrorState = false;
			File vSource = FileUtility.getFile(aFunInputStructure.getCodiceOggetto1()) ;
			if(vSource == null || vSource.exists() == false || vSource.canWrite() == false) {
				UIXmlUtilities.addMessage(d , 
						"Errore classe da modificare non fornita, non definita o non modificabile: "
						+ aFunInputStructure.getCodiceOggetto1(),
						EMPTY,
						90, 
						TYPE.INFORMATION );
				vErrorState = true;
			}
			//fine verifica dir di partenza
			if(vErrorState == false) {
				String vTipoCommento = aFunInputStructure.getParamValue(PARAM.TIPO_COMM.getCode());
				String vParolaFrase = aFunInputStructure.getParamValue(PARAM.PAROLA_O_FRASE.getCode()); 
				String vNumRiga = aFunInputStructure.getParamValue(PARAM.NUM_RIGA.getCode()); 
				String vEncoding = aFunInputStructure.getParamValue("ENCOD", "cp1252");
				// replaceTRANSLATE works from the line number and the encoding alone; the type and
				// phrase are passed but not read.
				vResponse = replaceTRANSLATE(vSource, vTipoCommento, vNumRiga, vParolaFrase, vEncoding);				
			}
		} else if(FUN_MET.REPLACE_WITH_MSG_DEF.equals(aFunInputStructure.getMetodo()) || FUN_MET.REPLACE_WITH_CONSTANT.equals(aFunInputStructure.getMetodo())) {
			//Verifica dell'esistenza e permesso di scrittura della path di partenza 
			Document d = UIXmlUtilities.buildNullResponseAsDocument(EMPTY, EMPTY, aFunInputStructure);
			boolean vErrorState = false;
			File vSource = FileUtility.getFile(aFunInputStructure.getCodiceOggetto1()) ;
			if(vSource == null || vSource.exists() == false || vSource.canWrite() == false) {
				UIXmlUtilities.addMessage(d , 
						"Errore classe da modificare non fornita, non definita o non modificabile: "
						+ aFunInputStructure.getCodiceOggetto1(),
						EMPTY,
						90, 
						TYPE.INFORMATION );
				vErrorState = true;
			}
			//fine verifica dir di partenza
			if(vErrorState == false) {
				String vParolaFrase = aFunInputStructure.getParamValue(PARAM.PAROLA_O_FRASE.getCode()); 
				String vNumRiga = aFunInputStructure.getParamValue(PARAM.NUM_RIGA.getCode()); 
				String vEncoding = aFunInputStructure.getParamValue("ENCOD", "cp1252");
				// One handler serves REP.XXX and REP.CST. The last argument is true only for
				// REP.CST, which picks the getMessage form over the getMsgDef placeholder.
				vResponse = replaceConstant(vSource, vNumRiga, vParolaFrase, vEncoding, FUN_MET.REPLACE_WITH_CONSTANT.equals(aFunInputStructure.getMetodo()));
			}
			
		} else if(FUN_MET.EXTRACT_METHOD.equals(aFunInputStructure.getMetodo())) {
			//Verifica dell'esistenza e permesso di scrittura della path di partenza 
			Document d = UIXmlUtilities.buildNullResponseAsDocument(EMPTY, EMPTY, aFunInputStructure);
			boolean vErrorState = false;
			File vSource = FileUtility.getFile(aFunInputStructure.getCodiceOggetto1()) ;
			if(vSource == null || vSource.exists() == false || vSource.canWrite() == false) {
				UIXmlUtilities.addMessage(d , 
						"Errore classe da modificare non fornita, non definita o non modificabile: "
						+ aFunInputStructure.getCodiceOggetto1(),
						EMPTY,
						90, 
						TYPE.INFORMATION );
				vErrorState = true;
			}
			//fine verifica dir di partenza
			
			if(vErrorState == false) {
				String vBasePath =  aFunInputStructure.getCodiceOggetto1();
				String vExtension = aFunInputStructure.getParamValue(PARAM.FILE_EXTENSION.getCode(),
						 											 PARAM.FILE_EXTENSION.getDefaultValue());
				String vDestFilePath = aFunInputStructure.getCodiceOggetto2();
				if(StringUtility.isEmpty(vDestFilePath)) {
					vDestFilePath = SystemUtils.USER_HOME + File.separator + "Desktop" + File.separator +
							  "Loocup_PATTERN_SCP_CLO_LANGUAGE.txt" ;
				}
				
				UIGridColumn[] vCols = {new UIGridColumn("FSMLMD01", LangManager.getMsgDef("NON.TRAD", "Metodo completo"), "", "255", "", "", "", "", "", ""), 
										new UIGridColumn("FSMLMD02", LangManager.getMsgDef("NON.TRAD", "Tok1"), "", "128", "", "", "", "", "", ""), 
										new UIGridColumn("FSMLMD03", LangManager.getMsgDef("NON.TRAD", "Tok2"), "", "128", "", "", "", "", "", ""), 
										new UIGridColumn("FSMLMD04", LangManager.getMsgDef("NON.TRAD", "Tok3"), "", "128", "", "", "", "", "", ""), 
										new UIGridColumn("FSMLMD05", LangManager.getMsgDef("NON.TRAD", "Tok4"), "", "128", "", "", "", "", "", ""), 
										new UIGridColumn("FSMLMD06", LangManager.getMsgDef("NON.TRAD", "Tok5"), "", "128", "", "", "", "", "", ""),
										new UIGridColumn("FSMLMD07", LangManager.getMsgDef("NON.TRAD", "Tok6"), "", "128", "", "", "", "", "", "") 
				};
				// Each PATTERN_METHOD match becomes one grid row whose cells are the regex groups,
				// with group 0 first.
				ArrayList<UIGridRow> vRows = extractMethodToEvaluate(vSource, vExtension, null);
				UIGridRow[] vRowArray = new UIGridRow[vRows.size()];
				for(int i=0; i<vRows.size(); i++) {
					vRowArray[i] = vRows.get(i);
				}
				UIGridXmlObject vTable = new UIGridXmlObject(vCols, vRowArray);
				vTable.setTitolo1(aFunInputStructure.toString());
				vResponse = vTable.getXml(EMPTY, aFunInputStructure.toString(), EMPTY, EMPTY);
			}
		} else if(FUN_MET.TO_U8.equals(aFunInputStructure.getMetodo())) {
			// TO.U8: files with the EXT suffix (default java) under object 1 are copied to object
			// 2 as UTF-8, and the answer is an empty document. The RuntimeException thrown when
			// the JVM already runs in UTF-8 is not caught here.
			convertToU8(aFunInputStructure.getCodiceOggetto1(),
						aFunInputStructure.getCodiceOggetto2(),
						aFunInputStructure.getParamValue("EXT","java")
						);
			Document vXmlDoc = UIXmlUtilities.buildLoocupDocument(aFunInputStructure);
			try {
				return UIXmlUtilities.writeToStringFromDocument(vXmlDoc);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		} else {
			// Any other method code gets the MSG.0123 message instead of a result.
			Document d = UIXmlUtilities.buildNullResponseAsDocument(EMPTY, EMPTY, aFunInputStructure);
			UIXmlUtilities.addMessage(d, LangManager.getMessage("MSG.0123"), "", 90, TYPE.INFORMATION);
			try {
				return UIXmlUtilities.writeToStringFromDocument(d);
			} catch (IOException e) {
				LogManager.error(e);
				return null;
			}
		}
		
		// In debug mode the answer is also written to a temp file of the session, and that file's
		// path is logged.
		if(LogManager.isDebugMode()) {
			LogManager.log(LOGGER.ALL, LogManager.T_INFO, FUN + aFunInputStructure.toString());
			File f = FileUtility.getLoocupTempFile(MainGuiFrame.getServerSessionID(), EMPTY, FILE_NAME_S01) ;
			FileUtility.writeInWindowsEncoding(vResponse, f);
			LogManager.log(LOGGER.ALL, LogManager.T_INFO, FILE + f.getAbsolutePath());			
		}
		
		return vResponse;
	}

	/**
	 * Copia una directory trasformando in UTF8 tutti i file contenuti
	 */
	private String convertToU8(String codiceOggetto1, String aFolderdest,
			String aExtension) {
		// Each file is read as cp1252 and written as UTF-8 bytes at the same relative path under
		// aFolderdest. posroot is the root's path length, so for root /src and file /src/a/B.java
		// the relative part is /a/B.java. Missing folders are created. An IOException on one file
		// is printed and the loop goes on.
		System.out.println("origine:"+ codiceOggetto1+" destinazione:"+aFolderdest+" trasformo: "+aExtension);
		Charset utf8Charset = Charset.forName("UTF-8");
		Charset defaultCharset = Charset.defaultCharset();
		// Throws, converting nothing, when the JVM default charset is already UTF-8.
		if (defaultCharset.equals(utf8Charset))
			throw new RuntimeException ("Ambiente già in UTF-8");
		String rootPath = new File(codiceOggetto1).getAbsolutePath();
		int posroot = rootPath.length();
		File[] srcList = getFileList(rootPath, aExtension);
		for (int i=0;i<srcList.length;i++){
			FileOutputStream destout = null;
			try {
				String absolutePath = srcList[i].getAbsolutePath();
				String s = FileUtility.readFile(absolutePath,"cp1252");
				File destFile = new File(aFolderdest+File.separator+absolutePath.substring(posroot));
				destFile.getParentFile().mkdirs();
				destFile.createNewFile();
				destout = new FileOutputStream(destFile);
				byte[] b = s.getBytes(utf8Charset);
				destout.write(b);
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				// Flush and close are guarded separately, so a failing flush still lets the stream
				// close.
				if (destout != null){
					try {
						destout.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						destout.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Finds each placeholder getMsgDef call in each file, takes the first quoted phrase after it
	 * and writes a code in place of the placeholder. The code is either the phrase's existing one
	 * from getWordCode or a new prefix-plus-counter code, which is also queued as a ::C.VAR line
	 * for aFileToUpdateScpClo. It returns a grid row per new code, held phrase or error; reused
	 * codes add no row. The counter is a parameter copy, so numbering restarts from aCount on each
	 * call.
	 */
	ArrayList<UIGridRow> extractLangManagerDefAndReplace(File aBasePath, String aExtension, String aBaseMsgId, int aCount, File aFileToUpdateScpClo, boolean aReplaceSource, boolean aForceReplaceUppercaseAndShortWord) {
		ArrayList<UIGridRow> vRows = new ArrayList<UIGridRow>();
		StringBuilder vToAddScpClo = new StringBuilder();
		StringBuilder vExtractedConstant = new StringBuilder();
		File[] srcList = getFileList(aBasePath.getAbsolutePath(), aExtension);
		for (int i=0;i<srcList.length;i++){
			String words = null;
			try {
				String s = FileUtility.readFileInVarNoCatchException(srcList[i], true);
				StringBuilder destFileContent = new StringBuilder();
				int vCopyStart = 0;
				// pos moves past the match while the phrase is parsed, so the match start is kept
				// separately for the copy step.
				int pos = s.indexOf(LANG_MANGER_MSG_DEF); 
				int posLangManagerMsgDef = pos;
				Pattern subPattern = null;
				while (pos>-1){
					pos += LANG_MANGER_MSG_DEF.length(); 
					// The phrase runs from the first quote after the prefix to the first ')' after
					// it. When no quote comes before that ')', the call is left as it is. A ')'
					// inside the phrase cuts it short: ("Salva (x)") gives "Salva (x, which has no
					// closing quote and becomes an error row.
					int pos2 = s.indexOf(")",pos);
					pos = s.indexOf("\"",pos);
					if (pos2 > pos) {
						words = s.substring(pos, pos2);
												
						if(subPattern == null) {
							// Group 3 is the text between the first two quotes. The pattern is
							// compiled at most once per file.
							subPattern = Pattern.compile("((\")(.*?)(\"))(.*)");
						}
						// Escaped quotes are masked so that the lazy "..." group stops at the real
						// closing quote. They are restored below, once the phrase is matched.
						words = StringUtility.replace(words, "\\\"", "__quote__");
						Matcher subMatcher = subPattern.matcher(words);
						// When find matches nothing, group(3) throws, and the catch below turns
						// that into errorMsg.
						subMatcher.find();
						String cleanedWord = null;
						String errorMsg = null;
						try {
							cleanedWord = subMatcher.group(3);
						} catch (Exception e) {
							errorMsg = "ERRORE - La frase non è stata riconosciuta: \"" + s.substring(pos, pos2) +  "\"";
						}
						
						// An unparsed call is not copied now. Its text, placeholder included, is
						// carried over unchanged by the next copy. With aReplaceSource, the first
						// such error aborts the run, and files already rewritten stay rewritten.
						if(errorMsg != null) {
							LogManager.error(LOGGER.ALL, errorMsg + " CLASSE: " + srcList[i].getAbsolutePath());
							vRows.add(new UIGridRow(EMPTY, EMPTY, EMPTY, new String[] {"ERRORE", errorMsg, srcList[i].getAbsolutePath()}));
							if(aReplaceSource == true) {
								throw new RuntimeException(errorMsg + " classe: " + srcList[i].getAbsolutePath());
							}
						} else {
							String word = StringUtility.replace(cleanedWord, "__quote__", "\\\"");
							// Phrases already known to LangManager, or coded earlier on this
							// instance, reuse their code.
							String code = getWordCode().get(word);
							if (code == null){
								// Phrases equal to their own uppercase (such as OK, or 123 with no
								// letters) and phrases under four characters are held unless
								// forced. The code stays XXX.0000, so the copy writes the
								// placeholder back unchanged. The phrase is not stored, so each
								// later occurrence is flagged again.
								if  (aForceReplaceUppercaseAndShortWord == false && VALUE_ONE.equals(isLoocupConstant(word))) {
									LogManager.warn(LOGGER.ALL, "verificare costante: " + word + " classe: " + srcList[i].getAbsolutePath());
									code = XXX_0000;
									vRows.add(new UIGridRow(EMPTY, EMPTY, EMPTY, new String[] {code, word, srcList[i].getAbsolutePath()}));
								} else if (aForceReplaceUppercaseAndShortWord == false && word.length() < 4 ){
									LogManager.warn(LOGGER.ALL, "verificare stringa: " + word + " classe: " + srcList[i].getAbsolutePath());
									code = XXX_0000;
									vRows.add(new UIGridRow(EMPTY, EMPTY, EMPTY, new String[] {code, word, srcList[i].getAbsolutePath()}));
								} else {
									// New code: the prefix plus the counter sized to 4 by
									// StringUtility.toSizedString, starting for example from
									// prefix MSG. and counter 500. A ::C.VAR line with the code
									// and phrase is queued, the counter moves to 501, and the
									// phrase is stored for reuse.
									vToAddScpClo.append("::C.VAR Cod=\"");
									code = aBaseMsgId + StringUtility.toSizedString(aCount, 4);
									aCount++;
									vToAddScpClo.append(code);
									vToAddScpClo.append("\" Value=\"");
									vToAddScpClo.append(word);
									vToAddScpClo.append("\"\n");
									vExtractedConstant.append("\"\n");
									getWordCode().put(word, code);
									vRows.add(new UIGridRow(EMPTY, EMPTY, EMPTY, new String[] {code, word, srcList[i].getAbsolutePath()}));
								}								
							}
							// Copies the text up to and including `getMsgDef("` and then writes
							// the code. The next copy resumes just after "XXX.0000", so only those 8
							// characters are replaced.
							destFileContent.append(s.substring(vCopyStart, posLangManagerMsgDef + "LangManager.getMsgDef(\"".length() ));
							destFileContent.append(code) ;
							// For a match starting at P, text is copied up to P+23 and copying
							// resumes at P+31, just past the placeholder.
							vCopyStart = posLangManagerMsgDef + "LangManager.getMsgDef(\"XXX.0000".length();
						}	
					}
					// The next search starts after the ')' that closed this phrase.
					pos = s.indexOf(LANG_MANGER_MSG_DEF,pos2+1);
					posLangManagerMsgDef = pos;
				}
				// vCopyStart stays 0 when no placeholder in the file was replaced, and such a file
				// is not written at all.
				if (vCopyStart>0){
					destFileContent.append(s.substring(vCopyStart));
					File destFile = null;
					// The mirror copy keeps the path relative to aBasePath under a Desktop folder,
					// so the sources stay as they were.
					if (aReplaceSource){
						destFile = srcList[i];
					} else {
						String path = srcList[i].getAbsolutePath();
						path = path.substring(aBasePath.getAbsolutePath().length()) ;
						destFile = FileUtility.getFileWithMkDirs(SystemUtils.USER_HOME + File.separator + "Desktop" + File.separator +
								"Loocup_test_String_conversion" + File.separator + path);
					}
					FileUtility.writeInWindowsEncoding(destFileContent.toString(), destFile);
				} 
			} catch (FileNotFoundException e) {
				LogManager.error("File:" + srcList[i].getAbsolutePath(), e);
			} catch (IOException e) {
				LogManager.error("File:" + srcList[i].getAbsolutePath(), e);
			}catch (IllegalStateException e){
				LogManager.error("File:" + srcList[i].getAbsolutePath() + " WORDS: " + words, e);
			}
		}
		// The codes file is written once after all files, even when nothing was queued.
		FileUtility.writeInWindowsEncoding(vToAddScpClo.toString(), aFileToUpdateScpClo);
		return vRows;
	}
	
	/**
	 * The first pattern splits new UIGridColumn("code", "title"...) into five groups, with group 4
	 * the quoted title. The others capture a show or display call up to its first ");". No match
	 * crosses a line break, because '.' excludes line terminators without DOTALL.
	 */
	private static String PATTERN_METHOD[] = new String[] {"(new )(UIGridColumn)(\\(\".*?\"[ ]*,[ ]*)(\".*?\")(.*?\\))",	//new UIGridColumn(\".*?\",[ ]*".*?",.*?\))		
			"(ExtendedOptionPane.show[A-Za-z0-9_]+\\()(.*?\\);)",
			"(JOptionPane.show[A-Za-z0-9_]+\\()(.*?\\);)",
			"(UIMessageShower.display[A-Za-z0-9_]+\\()(.*?\\);)"
			};
	
	/**
	 * For each file under aBasePath, every PATTERN_METHOD match becomes a row of its groups: six
	 * cells for the grid-column pattern, three for the others. Rows come in pattern order within
	 * each file, not in text order. Group 0 is also printed with the file name. A file that can't
	 * be read is logged and skipped.
	 */
	ArrayList<UIGridRow> extractMethodToEvaluate(File aBasePath, String aExtension, File aDestFile) {
		ArrayList<UIGridRow> vRows = new ArrayList<UIGridRow>();
		
		StringBuilder vToAddScpClo = new StringBuilder();
		StringBuilder vExtractedConstant = new StringBuilder();
		
		File[] srcList = getFileList(aBasePath.getAbsolutePath(), aExtension);
		for (int i=0;i<srcList.length;i++){
			try {
				String s = FileUtility.readFileInVarNoCatchException(srcList[i], true);
				for(int j=0; j<PATTERN_METHOD.length; j++) {
					Pattern p = Pattern.compile(PATTERN_METHOD[j]);
					Matcher m = p.matcher(s);
					while (m.find()){
						String[] values = new String[m.groupCount() + 1]; 
						for(int k=0; k<values.length; k++) {
							values[k] = m.group(k);
							if(k == 0) {
								System.out.println(srcList[i].getName() + ": " + values[k]);
							}
								
						}
						vRows.add(new UIGridRow(EMPTY, EMPTY, EMPTY, values));
					}
				}
			} catch (FileNotFoundException e) {
				LogManager.error(e);
			} catch (IOException e) {
				LogManager.error(e);
			}
		}
		return vRows;
	}

	private void showMessage(String aMessage) {
	}

	private void showMessage(String aMessage, String aDetail) {
	}

	/**
	 * Rewrites //$TRANSLATE marker lines under aBasePath. For a phrase with no code yet, a MSG.
	 * code is made from aCount and queued as a ::C.VAR line, and the line's first literal is
	 * turned into a getMsgDef call. A phrase that already has a code leaves its line unchanged.
	 * Rewritten files go to a Desktop mirror folder, and the queued lines go to aDestFile.
	 */
	private void replaceALL_TRANSLATE(String aBasePath, String aExtension, int aCount, File aDestFile ) {
		Pattern p = getTranslatePattern();
		ArrayList<UIGridRow> vRows = new ArrayList<UIGridRow>();
		StringBuilder vToAddScpClo = new StringBuilder();
		String variabile = "anche questa è da tradurre";
		String vFrase = "Frase di test da tradurre " + variabile + " test2!!";
		if(vFrase.length()> 0) {
			showMessage("Frase di test da tradurre " + variabile + " test3!!");
			showMessage("Frase di test da tradurre " + variabile + " test4!!", LangManager.getMessage("NON.TRAD", "DDDD"));
		}
		File[] srcList = getFileList(aBasePath, aExtension);
		for (int i=0;i<srcList.length;i++){
			try {
				String s = FileUtility.readFileInVarNoCatchException(srcList[i], true);
				StringBuilder dest=new StringBuilder();
				Matcher m = p.matcher(s);
				int x=0;
				while (m.find()){
					String word = m.group(4);
					// Group 4 is the marker's argument with its quotes. //$TRANSLATE("Salva")
					// gives "Salva", trimmed to Salva by dropping the first and last characters.
					word=word.substring(1, word.length()-1);
					String code = getWordCode().get(word);
					if (code == null){
						vToAddScpClo.append("::C.VAR Cod=\"");
						code = "MSG." + StringUtility.toSizedString(aCount,4);
						aCount++;
						vToAddScpClo.append(code);
						vToAddScpClo.append("\" Value=\"");
						vToAddScpClo.append(word);
						vToAddScpClo.append("\"\n");
						getWordCode().put(word, code);
						// The text since the previous match is copied, then groups 1 and 2 with
						// the quoted phrase swapped for the call, then group 5. The //$TRANSLATE(
						// part and its argument are dropped, while the ; //$NON-NLS-$1 tail
						// remains.
						dest.append(s.substring(x, m.start()));
						String vToAdd = m.group(1)+m.group(2);
						dest.append(StringUtility.replace(vToAdd, "\"" + word + "\"","LangManager.getMsgDef(\"" + code + "\", \"" + word + "\")"));
						dest.append(m.group(5));
						x=m.end();
					}
				}
				// x is above 0 only when a line was rewritten. The relative path is cut from the
				// absolute path by the base path's length.
				if (x>0){
					dest.append(s.substring(x));
					String path = srcList[i].getAbsolutePath();
					path = path.substring(aBasePath.length()) ;
					File d = FileUtility.getFileWithMkDirs(SystemUtils.USER_HOME + File.separator + "Desktop" + File.separator +
							"Loocup_PATTERN_String_conversion" + File.separator + path);
					FileUtility.writeInWindowsEncoding(dest.toString(), d);
				}
			} catch (FileNotFoundException e) {
				LogManager.error(e);
			} catch (IOException e) {
				LogManager.error(e);
			}
		}
		FileUtility.writeInWindowsEncoding(vToAddScpClo.toString(), aDestFile);
	}
	
	/**
	 * Replaces each CfResManager.getMessage("key" with a placeholder getMsgDef call carrying the
	 * key's current message text. The call's remaining arguments and ')' follow on unchanged.
	 * Single-digit {n} markers become %n, so Riga {0} becomes Riga %0. Texts are cached per key
	 * for the run.
	 */
	String convertCfResManager_getMessage(String aBasePath, boolean aReplaceSrc) {
		Hashtable<String, String> const_word = new Hashtable<String, String>();
		String sp = "(CfResManager.getMessage\\([ ]*\")(.*?)(\")"; ;
		Pattern p = Pattern.compile(sp);
		File[] srcList = getFileList(aBasePath, ".java");
		for (int i=0; i < srcList.length; i++) {
			try {
				String s = FileUtility.readFileInVarNoCatchException(srcList[i], true);
				int vPos = s.indexOf("CfResManager.getMessage");
				if(vPos > 0) {
					System.out.println("trovato: " + s.substring(vPos, vPos + 50));
				}
				StringBuilder dest=new StringBuilder();
				int p0 = 0;
				Matcher m = p.matcher(s);
				while(m.find()){
					String word = const_word.get(m.group(2));
					if(word == null) {
						word = CfResManager.getMessage(m.group(2));				
						if(word == null) {
							LogManager.warn(LOGGER.ALL, "Non trovata costante: " + m.group(2));
							// continue skips the copy without moving p0, so the unresolved call is
							// copied untouched with the next segment.
							continue;
						}
						const_word.put(m.group(2), word);
					}
					
					dest.append(s.substring(p0, m.start()));
					dest.append("LangManager.getMsgDef(\"XXX.0000\", \"" + word.replaceAll("[{]([0-9])[}]", "%$1") + "\"");
					p0 = m.end();
				}
				if(p0 > 0) {
					dest.append(s.substring(p0));
					File d = null;
					// When aReplaceSrc is true the result goes to a Desktop mirror folder. When it
					// is false, the source file itself is overwritten.
					if(aReplaceSrc == true) {
						String path = srcList[i].getAbsolutePath();
						path = path.substring(aBasePath.length()) ;
						d = FileUtility.getFileWithMkDirs(SystemUtils.USER_HOME + File.separator + "Desktop" + File.separator +
								"Loocup_Djava_conversion" + File.separator + path);						
					} else {
						d = srcList[i];
					}
					FileUtility.writeInWindowsEncoding(dest.toString(), d);
				}
			} catch (Exception exc) {
				LogManager.error(LOGGER.ALL, exc);
			}
		}
		return null;
	}
	
	/**
	 * Appends a marker comment to one line of aFile and saves it in aEncoding. aNumRiga is
	 * 1-based, and a non-numeric value or one past the last line throws out of the method. The
	 * separator is \r\n if it occurs past the first character, else \n. The limit -1 keeps
	 * trailing empty pieces. The TRANSLATE form is the one translatePattern recognises.
	 */
	String addComment(File aFile, String aTipoCommento, String aNumRiga, String aParolaFrase, String aEncoding) {
		String s = FileUtility.readFileInVar(aFile, aEncoding);
		String ls = s.indexOf("\r\n")>0 ? "\r\n" : "\n";
		String [] vRows = s.split(ls, -1) ;
		int vNumRiga = Integer.parseInt(aNumRiga) ;
		String vRow = vRows[vNumRiga-1] ;
		if("TRANSLATE".equals(aTipoCommento)) {
			vRow += " //$TRANSLATE(" + aParolaFrase + "); //$NON-NLS-$1";
		} else if("NON_TRANSL".equals(aTipoCommento)) {
			vRow += " //$NON_TRANSL //$NON-NLS-$1 ";
		} else {
			vRow += " //$UNKNOWN(" + aParolaFrase + "); //$NON-NLS-$1";
		}		
		vRows[vNumRiga-1] = vRow;
		StringBuffer b=new StringBuffer();
		for (int i=0; i<vRows.length;i++){
			if (vRows[i].length()>0){
				b.append(vRows[i]);
			}
			b.append(ls);
		}
		try {
			FileUtility.writeNoExceptionCatch(b.toString(), aFile, aEncoding,false);
		} catch (Exception e) {
			LogManager.error(LOGGER.ERR, "Impossibile salvare la classe: " + aFile.getAbsolutePath(), e);
		}
		return null;
	}
	
	/**
	 * Rebuilds one line marked by ADD. On x = "Salva"; //$TRANSLATE("Salva"); //$NON-NLS-$1 the
	 * line becomes x = LangManager.getMsgDef("XXX.0000", "Salva"); //$NON-NLS-$1, dropping
	 * everything from the first literal to the marker. An argument with only an opening quote
	 * loses just that quote. A line without the marker is left alone and nothing is written. The
	 * encoding is used only for writing.
	 */
	String replaceTRANSLATE(File aFile, String aTipoCommento, String aNumRiga, String aParolaFrase, String aEncoding) {
		String s = null;
		try {
			s = FileUtility.readFileInVarNoCatchException(aFile, true);
		} catch (FileNotFoundException e1) {
			LogManager.error(e1);
		} catch (IOException e1) {
			LogManager.error(e1);
		}
		String ls = s.indexOf("\r\n")>0 ? "\r\n" : "\n";
		String [] vRows = s.split(ls, -1) ;
		int vNumRiga = Integer.parseInt(aNumRiga) ;
		String vRow = vRows[vNumRiga-1] ;
		
		Matcher m = getTranslatePattern().matcher(vRow);
		if(m.find()) {
			String word = m.group(4);
			if(word.endsWith("\"")) {
				word = word.substring(1, word.length() - 1);
			} else {
				word = word.substring(1);
			}
			String vToAdd = vRow.substring(0, m.start(1)) + "LangManager.getMsgDef(\"XXX.0000\", "+ "\"" + word + "\")" + m.group(5);
			vRows[vNumRiga-1] = vToAdd;
			StringBuffer b=new StringBuffer();
			for (int i=0; i<vRows.length;i++){
				if (vRows[i].length()>0){
					b.append(vRows[i]);
				}
				b.append(ls);
			}
			try {
				
				// The output path is the canonical path with a fixed workspace prefix swapped for
				// a temp folder. A file outside that prefix keeps its path, so the source itself
				// is overwritten.
				File vaFile = FileUtility.getFileWithMkDirs(aFile.getCanonicalPath().replace("C:\\Workspaces\\loocup\\TelbetixDevSVN\\TelbetixSources\\", "c:\\tmp\\test\\"));
				FileUtility.writeNoExceptionCatch(b.toString(), vaFile, aEncoding,false);
			} catch (Exception e) {
				LogManager.error(LOGGER.ERR, "Impossibile salvare la classe: " + aFile.getAbsolutePath(), e);
			}
		}
		return null;
	}
	
	/**
	 * Compiled on first use and kept per instance. Group 1 is the first quoted literal, group 2
	 * the text up to the marker, group 3 //$TRANSLATE(, group 4 the argument, and group 5 the ;
	 * //$NON-NLS-$1 tail.
	 */
	Pattern translatePattern = null;
	
	private Pattern getTranslatePattern() {
		if(translatePattern == null) {
			translatePattern  = Pattern.compile("(\".+?\")(.*)(//[$]TRANSLATE\\()(.*?)\\)(; //[$]NON[-]NLS[-][$]1)");
		}
		return translatePattern;
	}

	/**
	 * Replaces the quoted phrase on line aNumRiga (1-based) and saves the file in aEncoding. The
	 * short LangManager name is used only when its import line is present. Example:
	 * setTitle("Salva"); becomes setTitle(LangManager.getMsgDef("XXX.0000", "Salva"));. With
	 * aGetConstant the call is getMessage instead, with the phrase kept in a block comment. If the
	 * quoted phrase is not on the line, an error is logged and the file is left untouched.
	 */
	String replaceConstant(File aFile, String aNumRiga, String aParolaFrase, String aEncoding, boolean aGetConstant) {
		String s = FileUtility.readFileInVar(aFile, aEncoding);
		String vReplaceString = "LangManager";
		if(s.indexOf("import Telbetix.smec_s.utility.lang.LangManager;") < 0) {
			vReplaceString = "Telbetix.smec_s.utility.lang.LangManager" ;
		}
		String vParolaVirgolettata = "\"" + aParolaFrase + "\"";
		if(aGetConstant) {
			vReplaceString += ".getMessage(\"" + getConstant(aParolaFrase) + "\"/*" + aParolaFrase + "*/)";
		} else {
			vReplaceString += ".getMsgDef(\"XXX.0000\", "+ vParolaVirgolettata + ")";
		}
		String ls = s.indexOf("\r\n")>0 ? "\r\n" : "\n";
		String [] vRows = s.split(ls, -1) ;
		int vNumRiga = Integer.parseInt(aNumRiga) ;
		String vRow = vRows[vNumRiga-1] ;
		
		int vPos1 = StringUtility.indexOf(vRow, vParolaVirgolettata);
		if(vPos1 < 0) {
			LogManager.error(LOGGER.ERR, "Non trovato elemento da tradurre: " + aParolaFrase + ", nella frase " + vRow + " classe: " + aFile.getName() + " riga: " + aNumRiga);
			return null;
		} 
		vRow = StringUtility.replace(vRow, vParolaVirgolettata, vReplaceString);
		vRows[vNumRiga-1] = vRow;
		StringBuffer b=new StringBuffer();
		for (int i=0; i<vRows.length;i++){
			if (vRows[i].length()>0){
				b.append(vRows[i]);
			}
			b.append(ls);
		}
		try {
			FileUtility.writeNoExceptionCatch(b.toString(), aFile, aEncoding,false);
			LogManager.debug(LOGGER.ALL, "Sostituita frase: " + aParolaFrase + ", nella frase " + vRow + " classe: " + aFile.getName() + " riga: " + aNumRiga);
		} catch (Exception e) {
			LogManager.error(LOGGER.ERR, "Impossibile salvare la classe: " + aFile.getAbsolutePath(), e);
		}
		return null;
	}
	
	private String getConstant(String aParolaFrase) {
		
		return null;
	}

	/**
	 * With no bundle it only prints a notice, and the lists keep their earlier contents. Each key
	 * must exist, since ResourceBundle.getString throws MissingResourceException otherwise. Values
	 * are split on commas without trimming, so a blank after a comma becomes part of the entry.
	 */
	private void loadExtDefinedProps() {
		if(extDefined == null) {
			LogManager.logSYSOUT("Proprietà esterne non definite");
			return ;
		}
		
		String vStopWord = extDefined.getString(EXT_PROP_DEF.STOPWORD.key) ;
		String[] vStopWordArray = vStopWord.split(",") ;
		extDefinedStopWord = new LinkedList<String>();
		for(int i=0; i<vStopWordArray.length; i++) {
			extDefinedStopWord.add(vStopWordArray[i]);
		}
		
		String vSkipClasses = extDefined.getString(EXT_PROP_DEF.CLASSES_TO_SKIP.key);
		String[] vClassArray = vSkipClasses.split(",") ;
		extDefinedClassesToSkip = new LinkedList<String>();
		for(int i=0; i<vClassArray.length; i++) {
			extDefinedClassesToSkip.add(vClassArray[i]);
		}
		
		
		String vSkipPackages = extDefined.getString(EXT_PROP_DEF.PACKAGES_TO_SKIP.key);
		String[] vPackageArray = vSkipPackages.split(",") ;
		extDefinedPackagesToSkip = new LinkedList<String>();
		for(int i=0; i<vPackageArray.length; i++) {
			extDefinedPackagesToSkip.add(StringUtility.replace(vPackageArray[i], ".", File.separator));
		}
		
	}
	

	/**
	 * Matches a whole string made of one character between quotes, such as "x". extractString uses
	 * it to judge the code in front of a // comment.
	 */
	private static Pattern HARD_CODED_STRING_PATTERN = Pattern.compile("\".\"");
	/**
	 * Set by setRowFilter at the start of each grid build and read by rowIsValid and the row
	 * writer. They hold the options of the latest getConstanctAsMatrix call on this instance.
	 */
	private boolean iExcludeParent;
	private boolean iExcludePath;
	private boolean iExcludeNonTrad;
	private boolean iExcludeMSG;
	private boolean iExcludeOUT;
	private boolean iExcludeLOG;
	private boolean iExcludeConstant;
	private boolean iExcludeNLS;
	private boolean iExcludeXML;

	/**
	 * Collects one StringInfo per quoted literal on each line of each file under aBasePath that
	 * fileIsNotValid keeps. Each holds the file, the original line, the 1-based line number and
	 * the literal text. split(ls) drops trailing empty lines, which hold no literals.
	 */
	private LinkedList<StringInfo> extractString(String aBasePath, String aExtension, Boolean aSkipComment, Boolean aSkipStopWord	
	) throws IOException {
		LinkedList<StringInfo> vStringInfos = new LinkedList<StringInfo>();
		File[] fl = getFileList(aBasePath, aExtension);
		for (int i=0;i<fl.length;i++){
			if(fileIsNotValid(fl[i])) {
				continue;
			}
			String s = FileUtility.readFileInVarNoCatchException(fl[i],true);
			String ls = s.indexOf("\r\n") >0?"\r\n":"\n"; 
			String[] rows = s.split(ls);
			boolean startSkipRows = false;
			for(int j=0;j<rows.length;j++){
				if (aSkipComment){
					if(startSkipRows){
						int vPosComment = rows[j].indexOf("*/");
						if(vPosComment >= 0) {
							startSkipRows = false;
						}
						continue;
					} else {
						int vPosComment = rows[j].indexOf("//");
						if(vPosComment>0) {
							String sbc = rows[j].substring(0, vPosComment).trim();
							if(sbc.length() == 0 || HARD_CODED_STRING_PATTERN.matcher(sbc).matches() == false) {
								continue;							
							}
						} else if (vPosComment==0) {
							continue;
						}
						vPosComment = rows[j].indexOf("/*");
						if(vPosComment >= 0) {
							startSkipRows = rows[j].indexOf("*/", vPosComment + 2) < 0;
							continue;
						}
					}
				}
				String row = rows[j];
				// le virgolette con escape vengono mascherate per non spezzare le stringhe
				row = StringUtility.replace(row,"\\\"", "_'_");
				// Splitting on any quote-character-quote sequence removes one-character literals
				// before quotes are paired. For example, a + "," + b leaves only unquoted pieces
				// and yields no token.
				String[] tr = row.split("\".\"");
				for (int k=0;k<tr.length;k++){
					int p2=-1;
					int p1=0;
					// Quotes are paired in order inside each piece, so f("Salva", "Apri") gives
					// Salva and Apri. An unpaired opening quote ends the scan of that piece. The
					// word keeps the _'_ masks, which the grid writer restores.
					while (p1>=0){
						p1 = tr[k].indexOf('\"',p2+1);
						if (p1<0)
							break;
						p2 = tr[k].indexOf('\"',p1+1);
						if(p2<=0){
							break;
						}
						String tk = tr[k].substring(p1+1,p2);
						StringInfo si = new StringInfo();
						si.setFile(fl[i]);
						si.setRow(rows[j]);
						si.setRowNum(j+1);
						si.setWord(tk);
						vStringInfos.add(si);
					}
				}
			}
		}
		return vStringInfos;
	}

	/**
	 * A directory is listed recursively through FileUtility.recursiveFileList, with a suffix
	 * filter unless aExtension is null. Any other path is returned alone in a one-element array,
	 * even when it is missing or has another suffix.
	 */
	private File[] getFileList(String aBasePath, String aExtension) {
		FileFilterSimple ffs = new FileFilterSimple();
		if(aExtension != null) {
			ffs.setSuffix(aExtension);
		} else {
			ffs = null;
		}
		File[] fl = null;
		File f = new File(aBasePath);
		if (f.isDirectory()) {
			fl = FileUtility.recursiveFileList(f, ffs, false);
		} else {
			fl = new File[1];
			fl[0] = f;
		}
		return fl;
	}

	/**
	 * True when the file must be skipped: its path contains a package entry or ends with a
	 * non-empty class entry. Null lists, as before the first EXT call, skip nothing.
	 */
	private boolean fileIsNotValid(File file) {
		if(extDefinedPackagesToSkip != null) {
			for(String packageToSkip : extDefinedPackagesToSkip) {
				if(file.getAbsolutePath().indexOf(packageToSkip) >= 0) {
					return true;
				}
			}
		}
		
		if(extDefinedClassesToSkip != null) {
			for(String fileToSkip : extDefinedClassesToSkip) {
				if(StringUtility.isNotEmpty(fileToSkip) && StringUtility.endsWith(file.getAbsolutePath(), fileToSkip)) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Runs the extraction and returns grid XML. Literals are collected and counted. Each non-blank
	 * one that rowIsValid keeps becomes a Riga whose 26 pipe-separated fields follow the column
	 * order below. An IOException during extraction returns an error document instead. A null base
	 * path or extension falls back to a default.
	 */
	String getConstanctAsMatrix(String aBasePath, String aExtension, 
			String aSkipComment, String aSkipStopWord, UIFunInputStructure aFun) {
		LinkedList<StringInfo> sil = null;
		Document d = null;
		try {
			aBasePath = aBasePath == null ? "C:\\Workspaces\\loocup\\TelbetixDevSVN\\TelbetixSources\\Telbetix" : aBasePath; 
			aExtension = aExtension == null ? ".java" : aExtension;
			// A null or "1" option means true.
			Boolean vSkipComment = aSkipComment == null || VALUE_ONE.equals(aSkipComment);
			Boolean vSkipStopWord = aSkipComment == null || VALUE_ONE.equals(aSkipComment);
			sil = extractString(aBasePath, aExtension, vSkipComment , vSkipStopWord);
			computeWordFrequency(sil);
		} catch (IOException e) {
			d = UIXmlUtilities.buildNullResponseAsDocument(EMPTY, EMPTY, aFun);
			UIXmlUtilities.addMessage(d,"Errore nell'estrazione delle costanti!",e.toString(),90,TYPE.INFORMATION);
			LogManager.error(e);
		}
		if (sil == null) {
			try {
				return UIXmlUtilities.writeToStringFromDocument(d);
			} catch (IOException e) {
				LogManager.error(e);
				return null;
			}
		} else {		
			// Twenty-six columns; each Riga built below must supply its fields in exactly this
			// order.
			UIGridColumn[] columns = {
					new UIGridColumn("LOKC00", LangManager.getMsgDef("NON.TRAD", "Progressivo"), "", "10", "", NR_PREFIX, "", "", "", ""),
					new UIGridColumn("LOKC01", LangManager.getMsgDef("NON.TRAD", "livello 1"), "", "32", "", "", "", "", "", ""),
					new UIGridColumn("LOKC02", LangManager.getMsgDef("NON.TRAD", "livello 2"), "", "32", "", "", "", "", "", ""),
					new UIGridColumn("LOKC03", LangManager.getMsgDef("NON.TRAD", "livello 3"), "", "32", "", "", "", "", "", ""),
					new UIGridColumn("LOKC04", LangManager.getMsgDef("NON.TRAD", "Parent"), "", "32", "", J1PATHDIR, "", "", "", ""),  
					new UIGridColumn("LOKC05", LangManager.getMsgDef("NON.TRAD", "Path"), "", "256", "", J7JAVA, "", "", "", ""),
					new UIGridColumn("LOKC06", LangManager.getMsgDef("NON.TRAD", "Nome"), "", "64", "", "", "", "", "", ""),
					new UIGridColumn("LOKC07", LangManager.getMsgDef("NON.TRAD", "NRiga"), "", "10", "", NR_PREFIX, "", "", "", ""),
					new UIGridColumn("LOKC08", LangManager.getMsgDef("NON.TRAD", "Riga"), "", "256", "", "", "", "", "", ""),
					new UIGridColumn("LOKC09", LangManager.getMsgDef("NON.TRAD", "Frase"), "", "128", "", "", "", "", "", ""),
					new UIGridColumn("LOKCV1", LangManager.getMsgDef("NON.TRAD", "Trad."), "", "18", "", "VOCOD_VER", "", "", "", ""),
					new UIGridColumn("LOKCV2", LangManager.getMsgDef("NON.TRAD", "Non|Tradurre"), "", "18", "", "VOCOD_VER", "", "", "", ""),
					new UIGridColumn("LOKCV3", LangManager.getMsgDef("NON.TRAD", "Non|So"), "", "18", "", "VOCOD_VER", "", "", "", ""),
					new UIGridColumn("LOKCV4", LangManager.getMsgDef("NON.TRAD", "Estr.|Cost."), "", "18", "", "VOCOD_VER", "", "", "", ""),
					new UIGridColumn("LOKCA9", LangManager.getMsgDef("NON.TRAD", "Lungh."), "", "5", "", NR_PREFIX, "", "", "", ""),
					new UIGridColumn("LOKC10", LangManager.getMsgDef("NON.TRAD", "Num.Occ."), "", "10", "", NR_PREFIX, "", "", "", ""),
					new UIGridColumn("LOKC11", LangManager.getMsgDef("NON.TRAD", "Tipo|Frase"), "", "5", "", "", "", "", "", ""),
					new UIGridColumn("LOKC12", LangManager.getMsgDef("NON.TRAD", "Sotto|Tipo"), "", "5", "", "", "", "", "", ""),
					new UIGridColumn("LOKC13", LangManager.getMsgDef("NON.TRAD", "Metodo"), "", "20", "", "", "", "", "", ""),
					new UIGridColumn("LOKC14", LangManager.getMsgDef("NON.TRAD", "Met.gen"), "", "20", "", "", "", "", "", ""),
					new UIGridColumn("LOKC15", LangManager.getMsgDef("NON.TRAD", "MSG"), "", "1", "", V2SI_NO, "", "", "", ""),
					new UIGridColumn("LOKC16", LangManager.getMsgDef("NON.TRAD", "XML"), "", "1", "", V2SI_NO, "", "", "", ""),
					new UIGridColumn("LOKC17", LangManager.getMsgDef("NON.TRAD", "OUT"), "", "1", "", V2SI_NO, "", "", "", ""),
					new UIGridColumn("LOKC18", LangManager.getMsgDef("NON.TRAD", "LOG"), "", "1", "", V2SI_NO, "", "", "", ""),
					new UIGridColumn("LOKC19", LangManager.getMsgDef("NON.TRAD", "COST"), "", "1", "", V2SI_NO, "", "", "", ""),
					new UIGridColumn("LOKC20", LangManager.getMsgDef("NON.TRAD", "NON_NLS"), "", "1", "", V2SI_NO, "", "", "", "")
			};
			UIGridXmlObject g = new UIGridXmlObject(columns);
			String g1 = g.getXml(EMPTY, aFun.toString(), "", "");
			// The grid is built empty and cut at "</Righe>" so that rows can be appended as raw
			// strings. The closing tags are written back after the rows.
			int vPos = g1.indexOf("</Righe>");
			StringBuffer b=new StringBuffer(g1.substring(0, vPos));
			File f = FileUtility.getLoocupTempFile(MainGuiFrame.getServerSessionID(), EMPTY, "LoocupString.csv");
			LogManager.log(LOGGER.ALL, LogManager.T_INFO, f.getAbsolutePath());
			FileWriter fw = null ;
			// If the CSV writer can't be opened, the grid is still built and writeAsCSV does
			// nothing.
			try {
				fw = new FileWriter(f);
			} catch (IOException e) {
				LogManager.error(e);
			}

			// The filters must be set before the loop, since rowIsValid reads them.
			setRowFilter(aFun);
			for (int i = 0;i<sil.size();i++){
				StringInfo si = sil.get(i);
				// The progressive number is 1+i over the full list, so blank or filtered entries
				// leave gaps in the numbering.
				if (si.getWord().trim().length()>0){
					if(rowIsValid(si) == false) {
						LogManager.log(LOGGER.ALL,SKIPPED_STRING_PREFIX + si.toString());
						continue;						
					}
					
					String vParent = si.getFile().getParent() ;
					// The parent field is the parent folder with the base path's length cut off
					// the front. It is filled only when Parent=YES, but its separator is always
					// written so later fields keep their column.
					vParent = vParent.substring(aBasePath.length()) ;
					b.append("<Riga Fld=\"").append("");
					b.append(1+i).append('|');
					b.append(extractLevel(si.getFile(), aBasePath));
					if(iExcludeParent == false) {
						b.append(UIXmlUtilities.encodeString(vParent));						
					}
					b.append('|') ;
					if(iExcludePath == false) {
						b.append(UIXmlUtilities.encodeString(si.getFile().getAbsolutePath()));
					}
					b.append('|') ;
					b.append(UIXmlUtilities.encodeString(si.getFile().getName())).append('|');
					b.append(UIXmlUtilities.encodeString(new Integer(si.getRowNum()).toString())).append('|');
					// '|' separates fields inside Fld, so pipes in the line and in the literal are
					// written as _PIPE_.
					b.append(UIXmlUtilities.encodeString(si.getRow().trim().replaceAll("[|]", "_PIPE_"))).append('|');
					
					String vWord = si.getWord().replaceAll("[|]", "_PIPE_");
					// Restores the escaped quotes masked by extractString; the length field below
					// counts the restored text.
					if(vWord.indexOf("_'_") >= 0) {
						vWord = StringUtility.replace(vWord, "_'_", "\\\"");
					}
					b.append(UIXmlUtilities.encodeString(vWord)).append('|');
					// Fixed values for the four VOCOD_VER columns, the same on every row.
					b.append("000003").append('|');
					b.append("000004").append('|');
					b.append("000001").append('|');
					b.append("000236").append('|');
					b.append(vWord.length()).append('|');
					b.append(si.getWordFrequency()).append('|');
					// Four fields: stop-word type, its ordinal, matched method type and a method
					// detail. Each is empty when nothing matched.
					b.append(UIXmlUtilities.encodeString(getLoocupStopWordTypeAndMethod(si))).append('|');
					b.append(UIXmlUtilities.encodeString(isLoocupTranslatedMessage(si.getWord()))).append('|');
					b.append(UIXmlUtilities.encodeString(isLoocupXml(si.getWord()))).append('|');						
					b.append(UIXmlUtilities.encodeString(isLoocupSystemOut_ERR(si.getRow()))).append('|');
					b.append(UIXmlUtilities.encodeString(isLoocupLog(si.getRow()))).append('|');
					b.append(UIXmlUtilities.encodeString(isLoocupConstant(si.getWord()))).append('|');
					b.append(UIXmlUtilities.encodeString(isNonNLS(si.getRow())));
					b.append("\"/>\n");
				}
				// The CSV line is written for every entry, including blank and filtered ones.
				writeAsCSV(fw, sil.get(i));
				if (i % 500 == 0){
					LogManager.log(LOGGER.ALL, "Elaborate " + i + " righe");
				}
			}
			// Closes the tags cut off after the empty grid was built.
			b.append("</Righe></UiTelbetix>");
			if (fw != null){
				try {
					fw.flush();
					fw.close();
				} catch (IOException e) {
					LogManager.error(e);
				}
			}
			return b.toString();
		}
	}

	/**
	 * Works in two passes. The first counts each trimmed, non-blank literal; the second stores
	 * that count in every entry with the same text. Three lines holding Salva each get 3, and "
	 * Salva " counts with them. Blank literals get 0.
	 */
	private void computeWordFrequency(LinkedList<StringInfo> sil) {
		Hashtable<String, Integer> wordFrequency = new Hashtable<String, Integer>();
		for (int i = 0;i<sil.size();i++){
			StringInfo si = sil.get(i);
			String word = si.getWord().trim();
			if (word.length()>0){
				if (i % 500 == 0){
					LogManager.log(LOGGER.ALL, "computeWordFrequency - elaborate " + i + " righe");
				}
				Integer wf = wordFrequency.get(word);
				if (wf != null){
					wordFrequency.put(word, new Integer(wf.intValue()+1));
				} else {
					wordFrequency.put(word, new Integer(1));
				}
			}
		}
		for (int i = 0;i<sil.size();i++){
			StringInfo si = sil.get(i);
			String word = si.getWord().trim();
			Integer wf = wordFrequency.get(word);
			if (wf != null){
				si.setWordFrequency(wf.intValue());
			} else {
				si.setWordFrequency(0);
			}
		}
	}

	/**
	 * Returns type|ordinal| for the first matching STOPWORD constant, or the ZZ form for a bundle
	 * regex, or two empty fields; getMethod's two fields follow in each case. The matching
	 * constant is recorded on the StringInfo. A failure, such as an invalid bundle regex, is
	 * logged and the empty form is returned.
	 */
	private String getLoocupStopWordTypeAndMethod(StringInfo si) {
		try {
			Set<STOPWORD> vStopWordSet = EnumSet.allOf(STOPWORD.class);
			for(STOPWORD st : vStopWordSet) {
				if (si.getWord().matches(st.code)){
					si.setStopWordType(st);
					return st.type + "|" + st.ordinal() + "|" + getMethod(si);
				}
			}
			for(String stopWord : extDefinedStopWord) {
				if (si.getWord().matches(stopWord)){
					si.setStopWordType(STOPWORD.ZZ);
					return STOPWORD.ZZ.type + "|" + STOPWORD.ZZ.ordinal() + "|" + getMethod(si);
				}
			}
		} catch(Exception exc) {
			LogManager.error(exc);
		}
		return "||" + getMethod(si);
	}	

	/**
	 * Each prefix is joined with the literal and .*[)].*, and the whole line must match. For the
	 * word name, e.addAttribute("name", v); matches S1 and yields addAttribute|. The literal is
	 * read as regex, so its metacharacters act. A literal that breaks the pattern is logged and
	 * gives "|".
	 */
	private String getMethod(StringInfo si) {
		try {
			Set<NON_TRASLATE_METHOD> vMethodSet = EnumSet.allOf(NON_TRASLATE_METHOD.class);
			for (NON_TRASLATE_METHOD ntm : vMethodSet) {
				String regExp = ntm.code + si.getWord() + ".*[)].*" ;
				if (si.getRow().matches(regExp)) {
					if(ntm.isGenericMethod) {
						int pos3 = si.getRow().indexOf(si.getWord());				
						int pos2 = si.getRow().indexOf(".(");
						int pos1 = si.getRow().indexOf('.');
						if(pos3 > pos2 && pos2 > pos1 && pos1 >= 0) {
							return ntm.type + "|" + si.getRow().substring(pos1, pos2);
						} else {
							return ntm.type + "|" ;						
						}
					} else {
						return ntm.type + "|";
					}
				}
			}
		} catch(Exception exc) {
			LogManager.error(exc);
		}
		return "|";
	}

	/**
	 * Parent is shown only when explicitly YES (default NO); the other views are hidden only when
	 * explicitly NO. NonTrad is never excluded. Path=NO blanks the path field but drops no rows.
	 */
	private void setRowFilter(UIFunInputStructure aFun) {
		iExcludeParent = YES.equalsIgnoreCase(aFun.getParamValue(PARAM.VIEW_PARENT.code, PARAM.VIEW_PARENT.defaultValue)) == false;
		iExcludePath = NO.equalsIgnoreCase(aFun.getParamValue(PARAM.VIEW_PATH.code, PARAM.VIEW_PATH.defaultValue));
		iExcludeNonTrad = false; 
		iExcludeMSG = NO.equalsIgnoreCase(aFun.getParamValue(PARAM.VIEW_MSG.code, PARAM.VIEW_MSG.defaultValue));
		iExcludeOUT = NO.equalsIgnoreCase(aFun.getParamValue(PARAM.VIEW_OUT.code, PARAM.VIEW_OUT.defaultValue));
		iExcludeLOG = NO.equalsIgnoreCase(aFun.getParamValue(PARAM.VIEW_LOG.code, PARAM.VIEW_LOG.defaultValue));
		iExcludeConstant = NO.equalsIgnoreCase(aFun.getParamValue(PARAM.VIEW_COST.code, PARAM.VIEW_COST.defaultValue));
		iExcludeNLS = NO.equalsIgnoreCase(aFun.getParamValue(PARAM.VIEW_NON_NLS.code, PARAM.VIEW_NON_NLS.defaultValue));
		iExcludeXML = NO.equalsIgnoreCase(aFun.getParamValue(PARAM.VIEW_XML.code, PARAM.VIEW_XML.defaultValue));
	}

	/**
	 * Drops a literal when any active exclusion matches. The message, console, log and NON-NLS
	 * checks test the whole line; the constant and XML checks test the literal. So MSG=NO drops
	 * lines that start with a MSG. style prefix, while the grid's MSG column tests the literal.
	 */
	private boolean rowIsValid(StringInfo si) {
		boolean isValid = true;
		if(iExcludeMSG && VALUE_ONE.equals(isLoocupTranslatedMessage(si.getRow()))) {
			return false;
		}
		
		if(iExcludeOUT && VALUE_ONE.equals(isLoocupSystemOut_ERR(si.getRow()))) {
			return false;
		}
		
		if(iExcludeLOG && VALUE_ONE.equals(isLoocupLog(si.getRow()))) {
			return false;
		}

		if(iExcludeConstant && VALUE_ONE.equals(isLoocupConstant(si.getWord()))) {
			return false;
		}
		
		if(iExcludeNLS && VALUE_ONE.equals(isNonNLS(si.getRow()))) {
			return false;
		}

		if(iExcludeXML && VALUE_ONE.equals(isLoocupXml(si.getWord()))) {
			return false;
		}
		return isValid;
	}

	/**
	 * Variant that measures from the parent of the base path, so the base folder's own name
	 * becomes the first level.
	 */
	@SuppressWarnings("unused")
	private StringBuffer extractLevel_V1(File aFile, String aBasePath) {
		StringBuffer b = new StringBuffer() ;
		File bp = new File(aBasePath);
		String vPath = aFile.getParent();
		try {
			if(bp.getParent() != null) {
				vPath = vPath.substring(bp.getParent().length());
			}
		} catch(Exception e) {
			LogManager.error(e);
		}

		if(StringUtility.startsWith(vPath, ""+File.separatorChar)) {
			vPath = vPath.substring(1);
		}
		if(StringUtility.isEmpty(vPath)){
			b.append('|');
		} else {
			String[] level = null;
			if("\\".equals(""+File.separatorChar)){
				level = vPath.split("[\\\\]");
			} else {
				level = vPath.split("[" + File.separatorChar + "]");
			}
			for(int i=0;i<3;i++){
				if (i>=level.length){
					b.append('|');
				} else {
					b.append(UIXmlUtilities.encodeString(level[i])).append('|');
				}
			}
		}
		return b;
	}

	/**
	 * Takes up to three folder names below aBasePath, each followed by '|'. For base /src and file
	 * /src/a/b/c/d/F.java the result is a|b|c|, with deeper levels dropped. A file directly in the
	 * base gives |||.
	 */
	private StringBuffer extractLevel(File aFile, String aBasePath) {
		StringBuffer b = new StringBuffer();
		String vPath = aFile.getParent();
		vPath = vPath.substring(aBasePath.length());

		if (StringUtility.startsWith(vPath, ""+File.separatorChar)){
			vPath = vPath.substring(1);
		}
		if (StringUtility.isEmpty(vPath)){
			b.append("|||");
		} else {
			String[] level = null;
			if ("\\".equals(""+File.separatorChar)){
				level = vPath.split("[\\\\]");
			} else {
				level = vPath.split("[" + File.separatorChar + "]");
			}
			for (int i=0;i<3;i++){
				if (i>=level.length){
					b.append('|');
				} else {
					b.append(UIXmlUtilities.encodeString(level[i])).append('|');
				}
			}
		}
		return b;
	}

	/**
	 * Writes eleven quoted, comma-separated fields: parent, path, name, line number, line, literal
	 * and five classifier flags. A write error is logged, and the line may be left partial.
	 */
	private void writeAsCSV(FileWriter fw, StringInfo stringInfo) {
		if (fw == null)
			return;
		try {
			fw.append('\"');
			fw.write(stringInfo.getFile().getParent());
			fw.write("\",\"");
			fw.write(stringInfo.getFile().getAbsolutePath());
			fw.write("\",\"");
			fw.write(stringInfo.getFile().getName());
			fw.write("\",\"");
			fw.write(String.valueOf(stringInfo.getRowNum()));
			fw.write("\",\"");
			fw.write(stringInfo.getRow());
			fw.write("\",\"");
			fw.write(stringInfo.getWord());
			fw.write("\",\"");
			fw.write(isLoocupTranslatedMessage(stringInfo.getWord()));
			fw.write("\",\"");
			fw.write(isLoocupXml(stringInfo.getWord()));
			fw.write("\",\"");
			fw.write(isLoocupSystemOut_ERR(stringInfo.getRow()));
			fw.write("\",\"");
			fw.write(isLoocupLog(stringInfo.getRow()));
			fw.write("\",\"");
			fw.write(isLoocupConstant(stringInfo.getWord()));
			fw.write("\"\n");
		} catch (IOException e) {
			LogManager.error(e);
		}
	}

	/**
	 * Gives "1" only when the marker appears after the first character of the line.
	 */
	private String isNonNLS(String row) {
		return row != null && StringUtility.indexOf(row, NON_NLS)  > 0  ? VALUE_ONE:EMPTY;
	}

	/**
	 * Gives "1" when the text equals its uppercase form under the default locale. This also holds
	 * for text with no letters, such as 123.
	 */
	private String isLoocupConstant(String word) {
		return word.toUpperCase().equals(word) ? VALUE_ONE:EMPTY;
	}

	/**
	 * Gives "1" when the line contains a LogManager.log, LogLoocup.log or XmlUtility.out call.
	 */
	private String isLoocupLog(String row) {
		return (row!=null && (row.indexOf("LogManager.log")>=0 || row.indexOf("LogLoocup.log")>=0 || row.indexOf("XmlUtility.out")>=0))? VALUE_ONE:EMPTY;
	}

	/**
	 * Gives "1" when the line writes to standard output or standard error.
	 */
	private String isLoocupSystemOut_ERR(String row) {
		return (row!=null && (row.indexOf("System.out.")>=0|| row.indexOf("System.err.")>=0))? VALUE_ONE:EMPTY;
	}

	/**
	 * Gives "1" when the literal contains an angle bracket.
	 */
	private String isLoocupXml(String word) {
		return (word!=null && (word.indexOf('<') >= 0 || word.indexOf('>') >= 0)) ? VALUE_ONE:EMPTY;
	}

	/**
	 * Gives "1" when the text starts with MSG., LAB., VAL. or TIT.
	 */
	private String isLoocupTranslatedMessage(String word) {
		return (word !=null && (word.indexOf("MSG.")==0 || word.indexOf("LAB.")==0 || word.indexOf("VAL.")==0 || word.indexOf("TIT.")==0)) ? VALUE_ONE:EMPTY;
	}

	/**
	 * Gives "1" when the line is neither console output nor logging, and the literal has letters
	 * that change in uppercase or has angle brackets.
	 */
	private String isLoocupNonTradotta(String row, String word) {
		if ("".equalsIgnoreCase(isLoocupSystemOut_ERR(row)) 
				&& "".equalsIgnoreCase(isLoocupLog(row)) 
				&& (!word.toUpperCase().equals(word) || word.indexOf('<') >= 0 || word.indexOf('>') >= 0) )
			return "1";
		else
			return "";
	}
	
	/**
	 * Hand-run check of the quote masking used by extractLangManagerDefAndReplace. It masks
	 * escaped quotes, prints each quoted group, restores the masks and prints Bravo when the round
	 * trip gives back the input, ignoring case.
	 */
	public static void main(String[] arg) {

		String vInput = "a=\\\"b\\\" c=\\\"ddd\\\" \"agggggg\" gggg";
		try {
			vInput = FileUtility.readFile("c:\\temp\\test_stringhe.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		String vReplaced = StringUtility.replace(vInput, "\\\"", "__quote__");
		System.out.println(vReplaced);

		Pattern p = Pattern.compile("((\")(.*?)(\"))");
		Matcher m = p.matcher(vReplaced);
		while (m.find()) {
			System.out.println("m.group()=" + m.group());
			System.out.println("m.group(1)=" + m.group(1));
			System.out.println("m.group(2)=" + m.group(2));
			System.out.println("m.group(3)=" + m.group(3));
			System.out.println("m.group(4)=" + m.group(4));
		}
		vReplaced = StringUtility.replace(vReplaced, "__quote__", "\\\"");
		System.out.println(vInput);
		System.out.println(vReplaced);
		if(vInput.equalsIgnoreCase(vReplaced)) {
			System.out.println("Bravo");
		} ;
	}

	/**
	 * Hand run of replaceTRANSLATE on each line of this class's source that has a //$TRANSLATE(
	 * marker after its first column.
	 */
	private static void test_replaceTRANSLATE() {
		UIFileStringManagerService fs = new UIFileStringManagerService();
		File f = new File("C:\\Workspaces\\loocup\\TelbetixDevSVN\\TelbetixSources\\Telbetix\\smeui\\uiutilities\\filestring\\UIFileStringManagerService.java");
		String s = UIFileStringManagerService.readThis(true);
		String ls = s.indexOf("\r\n")>0 ? "\r\n" : "\n";
		String [] tk = s.split(ls,-1) ;
		for(int i=0; i< tk.length; i++) {
			int p = tk[i].indexOf("//$TRANSLATE(");
			if(p > 0) {
				fs.replaceTRANSLATE(f, "", ""+ (i+1), "", "cp1252");
			}
		}
	}

	/**
	 * Hand run of replaceALL_TRANSLATE over a fixed source tree, which then ends the session
	 * through SessionManager.
	 */
	private static void test_replaceALL_TRANSLATE() {
		String vDestFilePath = SystemUtils.USER_HOME + File.separator + "Desktop" + File.separator +
				  "Loocup_PATTERN_SCP_CLO_LANGUAGE.txt" ;
		File aDestFile = FileUtility.getFileWithMkDirs(vDestFilePath);
		int aCount = 482;
		UIFileStringManagerService fs = new UIFileStringManagerService();
		String aBasePath = "C:\\Workspaces\\loocup\\SmeupDevSVN\\SmeupSources\\Smeup\\";
		String aExtension = ".java";
		fs.replaceALL_TRANSLATE(aBasePath, aExtension, aCount, aDestFile);
		SessionManager.getInstance().manageSystemExit(-1);
	}

	/**
	 * Hand run of extractMethodToEvaluate over a fixed source tree; the rows are discarded.
	 */
	private static void test_extractMethodToEvaluate() {
		UIFileStringManagerService fs = new UIFileStringManagerService();
		String basePath = "C:\\Workspaces\\loocup\\SmeupDevSVN\\SmeupSources\\Smeup\\";
		fs.extractMethodToEvaluate(new File(basePath), ".java", null);
	}

	/**
	 * Hand run of convertCfResManager_getMessage over the djava folder of a fixed tree, with
	 * aReplaceSrc false.
	 */
	private static void convertDjavaMessage() {
		UIFileStringManagerService fs = new UIFileStringManagerService();
		String basePath = "C:\\Workspaces\\loocup\\SmeupDevSVN\\SmeupSources\\Smeup\\" ;
		fs.convertCfResManager_getMessage(basePath + File.separator + "djava", false);
	}
	
	/**
	 * Prints each lazy new UIGridColumn(...) match in this class's source, stopping at the first
	 * ')'.
	 */
	private static void testLazyPattern() {
		String s = readThis(false);
		Pattern p = Pattern.compile("(new )(UIGridColumn\\(.*?\\))");
		Matcher m = p.matcher(s);
		while(m.find()) {
			System.out.println(m.group());
		}
	}
	
	/**
	 * Returns the source of this class from a fixed path, or EMPTY when it can't be read.
	 */
	private static String readThis(boolean aReturnCR) {
		try {
			return FileUtility.readFileInVarNoCatchException(new File("C:\\Workspaces\\loocup\\TelbetixDevSVN\\TelbetixSources\\Telbetix\\smeui\\uiutilities\\filestring\\UIFileStringManagerService.java"), aReturnCR);
		} catch (IOException e) {
			LogManager.error(e);
		}
		return EMPTY;
	}

	/**
	 * Hand-run scratch checks: method extraction into a grid, a nested attribute regex, swapping
	 * the placeholder code in each getMsgDef call of a tree (each result overwrites one fixed
	 * file), and splitting a tag on quote-character-quote.
	 */
	private static void test() {
		UIFileStringManagerService fs = new UIFileStringManagerService();
		
		String basePath = "C:\\Workspaces\\loocup\\SmeupDevSVN\\SmeupSources\\Smeup\\";
		
		ArrayList<UIGridRow> vRows = fs.extractMethodToEvaluate(new File(basePath), ".java", null);
		UIGridColumn[] vCols = {new UIGridColumn("FSMLMD01", LangManager.getMsgDef("NON.TRAD", "Metodo completo"), "", "255", "", "", "", "", "", ""), 
				new UIGridColumn("FSMLMD02", LangManager.getMsgDef("NON.TRAD", "Tok1"), "", "128", "", "", "", "", "", ""), 
				new UIGridColumn("FSMLMD03", LangManager.getMsgDef("NON.TRAD", "Tok2"), "", "128", "", "", "", "", "", ""), 
				new UIGridColumn("FSMLMD04", LangManager.getMsgDef("NON.TRAD", "Tok3"), "", "128", "", "", "", "", "", ""), 
				new UIGridColumn("FSMLMD05", LangManager.getMsgDef("NON.TRAD", "Tok4"), "", "128", "", "", "", "", "", ""), 
				new UIGridColumn("FSMLMD06", LangManager.getMsgDef("NON.TRAD", "Tok5"), "", "128", "", "", "", "", "", ""),
				new UIGridColumn("FSMLMD07", LangManager.getMsgDef("NON.TRAD", "Tok6"), "", "128", "", "", "", "", "", "") 
		};
		UIGridRow[] vRowArray = new UIGridRow[vRows.size()];
		for(int i=0; i<vRows.size(); i++) {
			vRowArray[i] = vRows.get(i);
		}
		UIGridXmlObject vTable = new UIGridXmlObject(vCols, vRowArray);
		
		String text = "test a=\"1\" b=\"2\" c=\"3\" bar d=\"4\" e=\"5\"";
		String text2 = "test a=\"1\" b=\"2\" c=\"3\" c=\"" + vTable + "\" bar d=\"4\" e=\"5\" g=\"\"" + text + "\"";
		System.out.println(text + "\n");
		Matcher m1 = Pattern.compile("([a-z]*)((?:[ \t]+[a-z]=\"[0-9]\")*)").matcher(text);
		
		while (m1.find()) {
			System.out.println(m1.group(1));
			Matcher m2 = Pattern.compile("([a-z])=\"([0-9])\"").matcher(m1.group(2));
			while (m2.find()) {
				System.out.println("  " + m2.group(1) + " -> " + m2.group(2));
			}
		}
		
		File[] srcList = FileUtility.recursiveFileList(
				new File("C:\\Workspaces\\loocup\\SmeupDevSVN\\SmeupSources\\Smeup\\"),
				false);
		for (int i=0;i<srcList.length;i++){
			if (srcList[i].getName().endsWith("java"))
				try {
					String s = FileUtility.readFile(srcList[i].getAbsolutePath());
					Pattern p = Pattern.compile("(LangManager.getMsgDef\\(\")(XXX.0000)(\",[ ]*\")(.+)(\"\\))");
					Matcher m = p.matcher(s);
					StringBuffer destFile2 = new StringBuffer();
					int posCode = 0 ;
					while(m.find()){
						System.out.println("descrizione:" + m.group(4));
						destFile2.append(s.substring(posCode,m.start(2)));
						destFile2.append("0000.xxx");
						posCode = m.end(2);
					}
					if (posCode > 0) {
						destFile2.append(s.substring(posCode));
					}
					FileUtility.write(destFile2.toString(), new File("C:\\aaa.txt"));
				} catch (IOException e) {
					LogManager.error(e);
				}
		}
		String aaaa = "ffff";
		String vSample = "<aaa bbb=\"\" cc=\"" + aaaa + "\" ggg=\"rrr\"/>";
		String [] tr = vSample.split("\".\"", -1);
		for (int k=0;k<tr.length;k++){
			System.out.println(tr[k]);
		}
		System.out.println("************* split V2 ***********");
		tr = vSample.split("\"[.]+\"", -1);
		for (int k=0;k<tr.length;k++){
			System.out.println(tr[k]);
		}

	}

	private Hashtable<String, String> word_code = null;

	/**
	 * Built on first use from LangManager's variable list, mapping each text to its code and
	 * skipping codes that start with DLP. The list is a TreeMap iterated in key order, so when two
	 * codes share a text the later key wins. Codes assigned during extraction join this table and
	 * persist for later calls on the instance.
	 */
	private Hashtable<String, String> getWordCode(){
		if (word_code==null){
			word_code = new Hashtable<String, String>();
			TreeMap<String, LangVariable> code_LangVar = LangManager.getLangVarList();
			if(code_LangVar != null) {
				Collection<LangVariable> langVarColl = code_LangVar.values(); 
				for (LangVariable langVariable : langVarColl) {
					if (!langVariable.getCodice().startsWith("DLP")){
						word_code.put(langVariable.getValore(), langVariable.getCodice());
					}
				}					
			}
		}
		return word_code;
	}
}
