package Telbetix.smec_s.utility;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;

import Telbetix.smec_s.businnesObj.datogg.GestoreDatiOggetto;
import Telbetix.smec_s.businnesObj.oggetti.GestoreOggetti;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;

/**
 * Funzioni di utilita' sugli oggetti (tipo, parametro, codice): riconoscimento dei tipi,
 * conversione dei codici numerici, data e ora, decodifica tramite il server.
 */
public class TelbetixUtility {

	/** Se true le decodifiche e le verifiche di esistenza vengono memorizzate e riutilizzate */
	public static boolean OBJ_CACHE_ACTIVATE = false;

	/** Metodo dei decimali: 1 = formato della lingua corrente, 2 = formato funzione (punto, senza raggruppamento) */
	public static final int DEC_METHOD_LOCALE = 1;
	public static final int DEC_METHOD_FUN = 2;
	/**
	 * Shared by every caller and thread. Any value other than DEC_METHOD_FUN gives the locale
	 * format, and it only affects doubleToCode without fixed length.
	 */
	private static int iDecMethod = DEC_METHOD_LOCALE;

	/**
	 * Entries are never removed, so a cached answer stays while the cache is active. "DEC" keys
	 * hold Strings and "EXI" keys hold Booleans, and their prefixes keep the casts in decodeObject
	 * and existObject apart.
	 */
	private static final Hashtable OBJ_CACHE = new Hashtable();

	/** Estensioni dei file del client */
	private static final String[] TELBETIX_EXTENSIONS = { "S01", "S02", "S03", "S10", "SCP", "XML", "LOO", "LOC" };

	public static void setDecMethod(int aDecMethod) {
		// No check is made: an unknown value behaves as DEC_METHOD_LOCALE.
		iDecMethod = aDecMethod;
	}

	// ------------------------------------------------------------------ tipi di oggetto

	private static boolean is(String aTipo, String aParametro, String aTipoRef, String aParametroRef) {
		// The reference values must be non-null. Both sides are trimmed and compared ignoring
		// case, so " j1 " matches "J1".
		return aTipo != null && aTipoRef.equalsIgnoreCase(aTipo.trim()) && aParametro != null && aParametroRef.equalsIgnoreCase(aParametro.trim());
	}

	private static boolean isJ1(String aTipo, String aParametro, String aParametroRef) {
		return is(aTipo, aParametro, "J1", aParametroRef);
	}

	/** Separa una stringa tipo+parametro ("J1PATHDIR") e chiama is */
	private static boolean isTP(String aTipoParametro, String aTipoRef, String aParametroRef) {
		// A string of two characters or fewer yields an empty parameter, which never matches a
		// non-empty reference.
		String[] vTP = getTipoParametroAsVariable(aTipoParametro);
		return is(vTP[0], vTP[1], aTipoRef, aParametroRef);
	}

	public static boolean isNumericObject(String aTipo) {
		return aTipo != null && aTipo.trim().toUpperCase().startsWith("NR");
	}

	public static boolean isDateObject(String aTipo) {
		return aTipo != null && aTipo.trim().toUpperCase().startsWith("D8");
	}

	/** Oggetti istante (ora, durata) */
	public static boolean isInstantObject(String aTipo) {
		// Any type whose first character is 'I' matches, not only one fixed code.
		return aTipo != null && aTipo.trim().toUpperCase().startsWith("I");
	}

	/** Oggetto generico (tipo "**") */
	public static boolean isGenericObject(String aTipo) {
		return aTipo != null && "**".equals(aTipo.trim());
	}

	public static boolean isGenericObject(Oggetto aOggetto) {
		return aOggetto != null && isGenericObject(aOggetto.getTipo());
	}

	public static boolean isPathDirObject(String aTipo, String aParametro) {
		return isJ1(aTipo, aParametro, "PATHDIR");
	}

	public static boolean isPathFileObject(String aTipo, String aParametro) {
		return isJ1(aTipo, aParametro, "PATHFILE");
	}

	/** File di tipo noto: oggetti J7 (file per estensione) e J9 FIL */
	public static boolean isWellKnowFileObject(String aTipo, String aParametro) {
		return (aTipo != null && "J7".equalsIgnoreCase(aTipo.trim())) || is(aTipo, aParametro, "J9", "FIL");
	}

	/** Cartelle di tipo noto: oggetti J9 diversi da FIL */
	public static boolean isWellKnowFolderObject(String aTipo, String aParametro) {
		// A null or empty parameter counts as a folder, since only "FIL" is excluded.
		return aTipo != null && "J9".equalsIgnoreCase(aTipo.trim()) && !"FIL".equalsIgnoreCase(aParametro == null ? "" : aParametro.trim());
	}

	public static boolean isURLObject(String aTipo, String aParametro) {
		return isJ1(aTipo, aParametro, "URL");
	}

	public static boolean isRuleObject(String aTipo, String aParametro) {
		return isJ1(aTipo, aParametro, "RUL");
	}

	public static boolean isSqlObject(String aTipo, String aParametro) {
		return isJ1(aTipo, aParametro, "SQL");
	}

	public static boolean isTextObject(String aTipo, String aParametro) {
		return isJ1(aTipo, aParametro, "STR");
	}

	public static boolean isLoocupFunctionObject(String aTipo, String aParametro) {
		return isJ1(aTipo, aParametro, "FUN");
	}

	public static boolean isMenuObject(String aTipo, String aParametro) {
		return isJ1(aTipo, aParametro, "MNU");
	}

	public static boolean isCommandObject(String aTipo, String aParametro) {
		return isJ1(aTipo, aParametro, "CMD");
	}

	public static boolean isLoocupVarObject(String aTipo, String aParametro) {
		return isJ1(aTipo, aParametro, "VAR");
	}

	/** Variabile che contiene una cartella */
	public static boolean isLoocupVarDirObject(String aTipo, String aParametro) {
		return isJ1(aTipo, aParametro, "VARDIR");
	}

	/** Qualsiasi oggetto variabile */
	public static boolean isLoocupVarAllObject(String aTipo, String aParametro) {
		// The prefix match covers VAR, VARDIR and any other J1 parameter starting with VAR.
		return aTipo != null && "J1".equalsIgnoreCase(aTipo.trim()) && aParametro != null && aParametro.trim().toUpperCase().startsWith("VAR");
	}

	public static boolean isClassObject(String aTipo, String aParametro) {
		return isJ1(aTipo, aParametro, "CLS") || isJ1(aTipo, aParametro, "CLASS");
	}

	public static boolean isClassTestObject(String aTipo, String aParametro) {
		return isJ1(aTipo, aParametro, "CLS_TST");
	}

	public static boolean isGraphicalModule(String aTipo, String aParametro) {
		return isJ1(aTipo, aParametro, "GRA");
	}

	/** Wizard: oggetti J1 WIZ; senza parametro basta il tipo JW */
	public static boolean isWizardObject(String aTipo, String aParametro) {
		// With a null parameter only the JW type counts. With a parameter, JW still counts
		// whatever the parameter is.
		if (aParametro == null) {
			return aTipo != null && "JW".equalsIgnoreCase(aTipo.trim());
		}
		return isJ1(aTipo, aParametro, "WIZ") || isWizardObject(aTipo, null);
	}

	/** Wizard della gestione precedente (J1 WIZ) */
	public static boolean isWizardObjectOLD(String aTipo, String aParametro) {
		return isJ1(aTipo, aParametro, "WIZ");
	}

	public static boolean isPasswordObject(String aTipo, String aParametro) {
		return isJ1(aTipo, aParametro, "PWD");
	}

	public static boolean isColorGraphicObject(String aTipo, String aParametro) {
		return isJ1(aTipo, aParametro, "COL");
	}

	public static boolean isColorGraphicObject(String aTipoParametro) {
		return isTP(aTipoParametro, "J1", "COL");
	}

	/** Oggetti font: J1 FONT, FONTNAME, FONTSTYLE, FONTSIZE, FONTPDF */
	public static boolean isFontGraphicObject(String aTipo, String aParametro) {
		return aTipo != null && "J1".equalsIgnoreCase(aTipo.trim()) && aParametro != null && aParametro.trim().toUpperCase().startsWith("FONT");
	}

	/** Oggetti grafici (colori e font) da una stringa tipo+parametro */
	public static boolean isGraphicObject(String aTipoParametro) {
		String[] vTP = getTipoParametroAsVariable(aTipoParametro);
		return isColorGraphicObject(vTP[0], vTP[1]) || isFontGraphicObject(vTP[0], vTP[1]);
	}

	/**
	 * Oggetti il cui codice distingue maiuscole e minuscole: generici, J1 (percorsi, testi,
	 * funzioni...) e file di tipo noto.
	 */
	public static boolean isCaseSensitive(String aTipo, String aParametro) {
		if (aTipo == null) {
			return false;
		}
		String vTipo = aTipo.trim().toUpperCase();
		// isGenericObject gets the already trimmed type. The file and folder checks get the raw
		// type and trim it themselves.
		return isGenericObject(vTipo) || "J1".equals(vTipo) || isWellKnowFileObject(aTipo, aParametro) || isWellKnowFolderObject(aTipo, aParametro);
	}

	/** true se il valore e' una variabile (fra parentesi quadre) */
	public static boolean isVariable(String aValue) {
		if (aValue == null) {
			return false;
		}
		String vValue = aValue.trim();
		// The length must exceed 2, so "[]" is not a variable but "[A]" is.
		return vValue.length() > 2 && vValue.startsWith("[") && vValue.endsWith("]");
	}

	/**
	 * Separa una stringa tipo+parametro (anche fra parentesi quadre): i primi due caratteri sono
	 * il tipo, il resto il parametro.
	 */
	public static String[] getTipoParametroAsVariable(String aTipoParametro) {
		// This never returns null and both elements are non-null. For example, "[J1 PATHDIR]"
		// gives {"J1","PATHDIR"}, "J1" gives {"J1",""} and null gives {"",""}.
		String vTP = aTipoParametro == null ? "" : aTipoParametro.trim();
		if (isVariable(vTP)) {
			vTP = vTP.substring(1, vTP.length() - 1).trim();
		}
		if (vTP.length() <= 2) {
			return new String[] { vTP, "" };
		}
		return new String[] { vTP.substring(0, 2), vTP.substring(2).trim() };
	}

	/** true se il valore contiene il carattere di apertura (es. "#") */
	public static boolean hasOpenCharacter(String aTipo, String aParametro, String aValue, String aOpenCharacter) {
		return aValue != null && aOpenCharacter != null && aValue.indexOf(aOpenCharacter) >= 0;
	}

	/**
	 * true se il codice chiede una ricerca: inizia con '?', oppure (per oggetti che non sono
	 * percorsi, testi o funzioni) contiene '*'.
	 */
	public static boolean hasSearchCharacter(String aTipo, String aParametro, String aCode) {
		if (aCode == null) {
			return false;
		}
		String vCode = aCode.trim();
		// A leading '?' asks for a search for every type, J1 included.
		if (vCode.startsWith("?")) {
			return true;
		}
		if (aTipo != null && "J1".equalsIgnoreCase(aTipo.trim())) {
			return false;
		}
		// A '*' is ignored inside a variable, so "[A*]" is not a search.
		return vCode.indexOf('*') >= 0 && !isVariable(vCode);
	}

	/** Toglie dal valore i caratteri di controllo non ammessi in un campo di database */
	public static String replaceInvalidChar(String aValue) {
		if (aValue == null) {
			return null;
		}
		StringBuffer vBuf = new StringBuffer();
		for (int i = 0; i < aValue.length(); i++) {
			char c = aValue.charAt(i);
			// Control characters other than tab, CR and LF become a space, so the length never
			// changes.
			vBuf.append(c < 32 && c != '\t' && c != '\r' && c != '\n' ? ' ' : c);
		}
		return vBuf.toString();
	}

	// ------------------------------------------------------------------ file del client

	public static boolean isTelbetixFile(String aFileName) {
		return getTelbetixExtension(aFileName) != null;
	}

	/** Estensione (maiuscola, senza punto) se e' un file del client, altrimenti null */
	public static String getTelbetixExtension(String aFileName) {
		// The extension is upper-cased before comparison, so "file.xml" and "FILE.XML" both match.
		String vExt = FileUtility.getFileExtension(aFileName, false).toUpperCase();
		for (int i = 0; i < TELBETIX_EXTENSIONS.length; i++) {
			if (TELBETIX_EXTENSIONS[i].equals(vExt)) {
				return vExt;
			}
		}
		return null;
	}

	/** Codice di un colore casuale ("RrrrGgggBbbb") */
	public static String generateRandomColor() {
		Random vRandom = new Random();
		// nextInt(256) gives 0..255 for each channel.
		return TelbetixFormatUtility.colorObjToColorCode(new Color(vRandom.nextInt(256), vRandom.nextInt(256), vRandom.nextInt(256)));
	}

	// ------------------------------------------------------------------ numeri

	/**
	 * Converte un codice numerico in Double. In formato tabella il codice e' di sole cifre con i
	 * decimali impliciti (ultimi aNumDec caratteri), altrimenti e' un numero con separatore
	 * decimale '.' o ','. Il segno meno puo' stare all'inizio o alla fine. null se non numerico.
	 */
	public static Double codeToDouble(String aCode, int aLength, int aNumDec, boolean aTableFormat) {
		if (aCode == null) {
			return null;
		}
		String vCode = aCode.trim();
		if (vCode.length() == 0) {
			return null;
		}
		boolean vNegative = false;
		// Only one sign is removed, and the trailing one is checked first. In "-5-" the leading
		// '-' stays, so table format returns null.
		if (vCode.endsWith("-")) {
			vNegative = true;
			vCode = vCode.substring(0, vCode.length() - 1).trim();
		} else if (vCode.startsWith("-")) {
			vNegative = true;
			vCode = vCode.substring(1).trim();
		}
		try {
			double vValue;
			if (aTableFormat) {
				// Any character other than a digit gives null. A lone "-" leaves an empty code
				// that fails in parseLong and is caught below.
				for (int i = 0; i < vCode.length(); i++) {
					if (!Character.isDigit(vCode.charAt(i))) {
						return null;
					}
				}
				// The last aNumDec digits are decimals: "12345" with 2 decimals gives 123.45. A
				// negative aNumDec counts as 0.
				vValue = Long.parseLong(vCode) / Math.pow(10, Math.max(0, aNumDec));
			} else {
				Double vParsed;
				try {
					vParsed = NumberUtils.parse(vCode, ".", ",");
				} catch (java.text.ParseException ex) {
					return null;
				}
				if (vParsed == null) {
					return null;
				}
				vValue = vParsed.doubleValue();
			}
			return Double.valueOf(vNegative ? -vValue : vValue);
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	/**
	 * Converte un numero nel codice: a lunghezza fissa sono aLength cifre con aNumDec decimali
	 * impliciti (segno meno in testa se negativo); altrimenti il numero con aNumDec decimali nel
	 * formato del metodo dei decimali impostato.
	 */
	public static String doubleToCode(Double aValue, int aLength, int aNumDec, boolean aFixedLength) {
		if (aValue == null) {
			return null;
		}
		int vDec = Math.max(0, aNumDec);
		double vValue = aValue.doubleValue();
		if (aFixedLength) {
			// The absolute value is rounded and the sign is added afterwards, so -3.55 and 3.55
			// give the same digits.
			long vUnscaled = Math.round(Math.abs(vValue) * Math.pow(10, vDec));
			String vDigits = StringUtility.toSizedString(Long.toString(vUnscaled), aLength, false, '0');
			// When there are too many digits, the leading ones are dropped: 123456 at length 4
			// gives "3456". A '-' makes the result one character longer than aLength.
			if (Long.toString(vUnscaled).length() > aLength) {
				vDigits = Long.toString(vUnscaled).substring(Long.toString(vUnscaled).length() - aLength);
			}
			return vValue < 0 ? "-" + vDigits : vDigits;
		}
		NumberFormat vFormat;
		if (iDecMethod == DEC_METHOD_FUN) {
			// ROOT symbols always give '.' as the decimal separator, whatever the default locale.
			vFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ROOT));
			vFormat.setGroupingUsed(false);
		} else {
			// Separators and grouping here follow the JVM default locale.
			vFormat = NumberFormat.getNumberInstance();
		}
		vFormat.setMinimumFractionDigits(vDec);
		vFormat.setMaximumFractionDigits(vDec);
		return vFormat.format(vValue);
	}

	// ------------------------------------------------------------------ date e ore

	public static Date codeToDate(String aTipo, String aParametro, String aCode) {
		return TelbetixFormatUtility.codeToDate(aTipo, aParametro, aCode);
	}

	public static Date hourCodeToDate(String aTipo, String aParametro, String aCode) {
		return TelbetixFormatUtility.codeToDate(aTipo, aParametro, aCode);
	}

	/** Codice data (tipo D8) nel formato aParametro (*YYMD, *YMD, *DMYY, *DMY) */
	public static String dateToCode(Calendar aCalendar, String aParametro) {
		return TelbetixFormatUtility.dateToCode(aCalendar, "D8", aParametro);
	}

	public static String dateToCode(Calendar aCalendar, String aTipo, String aParametro) {
		return TelbetixFormatUtility.dateToCode(aCalendar, aTipo, aParametro);
	}

	public static String dateToHourCode(Calendar aCalendar, String aTipo, String aParametro) {
		// aCalendar must be non-null.
		return TelbetixFormatUtility.dateToHourCode(aCalendar.getTime(), aTipo, aParametro);
	}

	// ------------------------------------------------------------------ decodifica sul server

	private static String cacheKey(String aFun, String aTipo, String aParametro, String aCodice) {
		// The connection key is not part of the key, so the same object decoded through different
		// connections shares one entry. Null parts appear as "null".
		return aFun + "|" + aTipo + "|" + aParametro + "|" + aCodice;
	}

	/** Descrizione dell'oggetto letta dal server; stringa vuota se non esiste, null in caso di errore */
	public static String decodeObject(String aConnectionKey, String aTipo, String aParametro, String aCodice) {
		String vKey = cacheKey("DEC", aTipo, aParametro, aCodice);
		if (OBJ_CACHE_ACTIVATE && OBJ_CACHE.containsKey(vKey)) {
			return (String) OBJ_CACHE.get(vKey);
		}
		String vResult = new GestoreDatiOggetto(aConnectionKey).decodificaOggetto(aTipo, aParametro, aCodice);
		// A null (error) result is not cached, so the next call asks the server again. An empty
		// result (not found) is cached.
		if (OBJ_CACHE_ACTIVATE && vResult != null) {
			OBJ_CACHE.put(vKey, vResult);
		}
		return vResult;
	}

	/** Come decodeObject, con tipo e parametro in un'unica stringa ("D8*YYMD") */
	public static String decodeObject(String aConnectionKey, String aTipoParametro, String aCodice) {
		String[] vTP = getTipoParametroAsVariable(aTipoParametro);
		return decodeObject(aConnectionKey, vTP[0], vTP[1], aCodice);
	}

	public static String decodeObject(String aConnectionKey, Oggetto aOggetto) {
		// aOggetto must be non-null.
		return decodeObject(aConnectionKey, aOggetto.getTipo(), aOggetto.getParametro(), aOggetto.getCodice());
	}

	public static boolean existObject(String aConnectionKey, Oggetto aOggetto) {
		return existObject(aConnectionKey, aOggetto.getTipo(), aOggetto.getParametro(), aOggetto.getCodice());
	}

	/** Esistenza dell'oggetto con la modalita' di controllo indicata (vedi isValidObject) */
	public static boolean existObject(String aConnectionKey, String aTipo, String aParametro, String aCodice, int aTypeControlMode) {
		return existObject(aConnectionKey, aTipo, aParametro, aCodice, -1, -1, aTypeControlMode);
	}

	public static boolean existObject(String aConnectionKey, String aTipo, String aParametro, String aCodice, int aNumDigit, int aNumDecimals,
			int aTypeControlMode) {
		return isValidObject(aConnectionKey, aTipo, aParametro, aCodice, aNumDigit, aNumDecimals, aTypeControlMode).isValidObject();
	}

	/**
	 * Esistenza dell'oggetto: cartelle e file (J1 PATHDIR/PATHFILE) si controllano sul disco, gli
	 * altri oggetti J sono locali ed esistono sempre, gli altri si verificano sul server.
	 */
	public static boolean existObject(String aConnectionKey, String aTipo, String aParametro, String aCodice) {
		if (isPathDirObject(aTipo, aParametro) || isPathFileObject(aTipo, aParametro)) {
			java.io.File vFile = new java.io.File(aCodice == null ? "" : aCodice);
			// A directory must be a directory and a file must not be one. A relative path is
			// resolved against the working directory.
			return vFile.exists() && vFile.isDirectory() == isPathDirObject(aTipo, aParametro);
		}
		// Other J types never reach the server or the cache.
		if (aTipo != null && aTipo.trim().toUpperCase().startsWith("J")) {
			return true;
		}
		String vKey = cacheKey("EXI", aTipo, aParametro, aCodice);
		if (OBJ_CACHE_ACTIVATE && OBJ_CACHE.containsKey(vKey)) {
			return ((Boolean) OBJ_CACHE.get(vKey)).booleanValue();
		}
		boolean vResult = new GestoreDatiOggetto(aConnectionKey).existObject(aTipo, aParametro, aCodice);
		// Both true and false are cached.
		if (OBJ_CACHE_ACTIVATE) {
			OBJ_CACHE.put(vKey, Boolean.valueOf(vResult));
		}
		return vResult;
	}

	/** Primo oggetto della lista del tipo e parametro indicati; null se la lista e' vuota */
	public static Oggetto getFirstObject(String aConnectionKey, String aTipo, String aParametro) {
		return new GestoreOggetti(aConnectionKey, aTipo, aParametro).readFirst();
	}

	/** Modalita' di controllo: " " o vuoto = 0, "*" = 1, "N" o "1" = 2, "I" = 3, "S" = 4 */
	public static int getTypeControlMode(String aTypeControlMode) {
		// Any unrecognised value, null included, gives mode 0.
		String vMode = aTypeControlMode == null ? "" : aTypeControlMode.trim().toUpperCase();
		if ("*".equals(vMode)) {
			return 1;
		} else if ("N".equals(vMode) || "1".equals(vMode)) {
			return 2;
		} else if ("I".equals(vMode)) {
			return 3;
		} else if ("S".equals(vMode)) {
			return 4;
		}
		return 0;
	}

	public static TelbeTixObjectCheck isValidObject(String aConnectionKey, String aTipo, String aParametro, String aCodice,
			int aNumDigit, int aNumDecimals, String aTypeControlMode) {
		return isValidObject(aConnectionKey, aTipo, aParametro, aCodice, aNumDigit, aNumDecimals, getTypeControlMode(aTypeControlMode));
	}

	/**
	 * Controlla il codice di un oggetto. Con la modalita' 2 (nessun controllo) e' sempre valido,
	 * con la 1 sono validi anche i codici che iniziano con '*'. I numerici devono stare in
	 * aNumDigit cifre con aNumDecimals decimali, le date devono essere valide; con la modalita' 4
	 * cartelle e file devono esistere. I generici, i vuoti e le variabili sono validi, gli altri
	 * oggetti J sono locali e validi; gli altri oggetti devono esistere sul server.
	 */
	public static TelbeTixObjectCheck isValidObject(String aConnectionKey, String aTipo, String aParametro, String aCodice,
			int aNumDigit, int aNumDecimals, int aTypeControlMode) {
		TelbeTixObjectCheck vCheck = new TelbeTixObjectCheck();
		vCheck.setCode(aCodice);
		// This is checked first, so modes 2 and 1 accept even numbers and dates that would fail
		// below.
		if (aTypeControlMode == 2 || (aTypeControlMode == 1 && aCodice != null && aCodice.startsWith("*"))) {
			vCheck.setValidObject(true);
		} else if (StringUtility.isEmptyString(aTipo) || isGenericObject(aTipo) || StringUtility.isEmptyString(aCodice) || isVariable(aCodice)) {
			vCheck.setValidObject(true);
		} else if (isNumericObject(aTipo)) {
			// Table format is off, so the code is read as a decimal number, not with implied
			// decimals.
			Double vValue = codeToDouble(aCodice, aNumDigit, aNumDecimals, false);
			vCheck.setValidObject(vValue != null && NumberUtils.isValidNumber(vValue, aNumDigit, aNumDecimals));
			if (!vCheck.isValidObject()) {
				vCheck.setErrorMessage("Numero non valido: " + aCodice);
			}
		} else if (isDateObject(aTipo)) {
			vCheck.setValidObject(TelbetixFormatUtility.codeToDate(aTipo, aParametro, aCodice) != null);
			if (!vCheck.isValidObject()) {
				vCheck.setErrorMessage("Data non valida: " + aCodice);
			}
		} else if (aTypeControlMode == 4 && (isPathDirObject(aTipo, aParametro) || isPathFileObject(aTipo, aParametro))) {
			vCheck.setValidObject(existObject(aConnectionKey, aTipo, aParametro, aCodice));
			if (!vCheck.isValidObject()) {
				vCheck.setErrorMessage("Percorso inesistente: " + aCodice);
			}
		} else if (aTipo.trim().toUpperCase().startsWith("J")) {
			vCheck.setValidObject(true);
		} else {
			// No error message is set when the object is missing. The description is read only
			// after the existence check succeeds.
			vCheck.setValidObject(existObject(aConnectionKey, aTipo, aParametro, aCodice));
			if (vCheck.isValidObject()) {
				vCheck.setDec(decodeObject(aConnectionKey, aTipo, aParametro, aCodice));
			}
		}
		return vCheck;
	}
}
