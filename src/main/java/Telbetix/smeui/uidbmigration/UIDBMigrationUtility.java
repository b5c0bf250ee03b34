package Telbetix.smeui.uidbmigration;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileFilterSimple;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uifileservice.UIFileEditService;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.Element;

public class UIDBMigrationUtility {

	/*
	 * Indici dei separatori CSV in CSV_SEPARATOR_CHAR
	 */
	public static final int TAB = 0;
	public static final int PUN_VIR = 1;
	public static final int VIR = 2;
	public static final int PIPE = 3;
	public static final int SPACE = 4;

	public static String[] CSV_SEPARATOR_CHAR = { "\t", ";", ",", "|", " " };

	/**
	 * Chiavi dei free params per la gestione dello script
	 */
	public static final String TSCP = "TSCP"; 	// tipo di script
	public static final String PSCP = "PSCP"; 	// parametro dello script
	public static final String KSCP = "KSCP"; 	// chiave oggetto
	
	public static final String TRACCIATO = "TRACCIATO";
	
	public static final String REPLACE_CHAR_MAP = "REPCHMAP";

	/**
	 * Restituisce il nome della tabella JDBC di un foglio di Excel
	 * 
	 * @param aSheetName nome del foglio
	 * @return il nome della tabella
	 */
	public static String getExcelJDBCTableName(String aSheetName) {

		if (aSheetName != null) {
			/* toglie gli apostrofi */
			if(aSheetName.indexOf('\'') >= 0)
				aSheetName = StringUtility.replace(aSheetName, "'", ""); // tolgo apici
			/* aggiunge il '$' se manca */
			if(aSheetName.indexOf('$') >= 0)
				aSheetName = "[" + aSheetName + "]";
			else
				aSheetName = "[" + aSheetName + "$]";
		}

		return aSheetName;
	}

	/**
	 * Plain substring test on the connection URL and case-sensitive. A null URL throws.
	 */
	public static boolean isExcelJDBCSource(String aSrcConnURL) {		
		return aSrcConnURL.indexOf("Microsoft") >= 0 && aSrcConnURL.indexOf("Excel") >= 0;
	}
	
	/** 
     Stampa le proprieta' dei driver JDBC registrati
     @return null
	 */
	
	public static String listDriver() {
		LogManager.logSYSOUT("******************** UIDBMigrationUtility.listDriver() *******************");
		for (Enumeration<Driver> vDriverList = DriverManager.getDrivers(); vDriverList.hasMoreElements();) {
			Driver d = vDriverList.nextElement();
			LogManager.logSYSOUT("d.getClass.getCanonicalName: " + d.getClass().getCanonicalName());
			LogManager.logSYSOUT("d.getMajorVersion:           " + d.getMajorVersion());
			LogManager.logSYSOUT("d.getMinorVersion:           " + d.getMinorVersion());
			LogManager.logSYSOUT("d.jdbcCompliant:             " + d.jdbcCompliant());
		}
		LogManager.logSYSOUT("***************** UIDBMigrationUtility.listDriver() - END ****************");
		return null;
	}

	/**
	 * Any unparsable value, null included, yields aDefault.
	 */
	public static int getInt(String aValue, int aDefault) { 
		
		int vResult = aDefault;
		try {
			vResult = Integer.parseInt(aValue); 
		}catch(Exception e) { }
		return vResult;
	}

	/**
	 * The numbers are the java.sql.Types constants. Unknown codes return an empty string.
	 */
	public static String decodeSqlTypes(int aSqlTypes) {
		switch (aSqlTypes) {
		case -16:
			return "SQL type LONGNVARCHAR";
		case -15:
			return "SQL type NCHAR";
		case -9:
			return "SQL type NVARCHAR";
		case -8:
			return "SQL type ROWID";
		case -7:
			return "SQL type BIT";
		case -6:
			return "SQL type TINYINT";
		case -5:
			return "SQL type BIGINT";
		case -4:
			return "SQL type LONGVARBINARY";
		case -3:
			return "SQL type VARBINARY";
		case -2:
			return "SQL type BINARY";
		case -1:
			return "SQL type LONGVARCHAR";
		case 0:
			return "SQL value NULL";
		case 1:
			return "SQL type CHAR";
		case 2:
			return "SQL type NUMERIC";
		case 3:
			return "SQL type DECIMAL";
		case 4:
			return "SQL type INTEGER";
		case 5:
			return "SQL type SMALLINT";
		case 6:
			return "SQL type FLOAT";
		case 7:
			return "SQL type REAL";
		case 8:
			return "SQL type DOUBLE";
		case 12:
			return "SQL type VARCHAR";
		case 16:
			return "SQL type BOOLEAN";
		case 70:
			return "SQL type DATALINK";
		case 91:
			return "SQL type DATE";
		case 92:
			return "SQL type TIME";
		case 93:
			return "SQL type TIMESTAMP";
		case 1111:
			return "SQL Type OTHER";
		case 2000:
			return " SQL type JAVA_OBJECT";
		case 2001:
			return "SQL type DISTINCT";
		case 2002:
			// Column 0 of the Excel catalogue metadata is not used; the sheet name comes from cell
			// TABL04 of row 0, and a null there means the catalogue has no sheets.
			return "SQL type STRUCT";
		case 2003:
			return "SQL type ARRAY";
		case 2004:
			return "SQL type BLOB";
		case 2005:
			return "SQL type CLOB";
		case 2006:
			return "SQL type REF";
		case 2009:
			return "SQL type XML";
		case 2011:
			return "SQL type NCLOB";
		default:
			return "";
		}
	}
	
	
	
	
	/**
	 * Converte il parametro passato dalla WebApp nella stringa a caratteri che
	 * separa i campi.
	 * 
	 * @param vCSVSEP
	 *            e' il parametro passato dalla WebApp
	 * @return la stringa a caratteri che separa i campi
	 */
	public static String setupCSVResponse2CSVString(String vCSVSEP) {
		// Recognised names are matched case-insensitively. Any other value, null included, is
		// returned as is and used directly as the separator.
		String vSeparator = null;

		if("PunVir".equalsIgnoreCase(vCSVSEP))
			vSeparator = CSV_SEPARATOR_CHAR[PUN_VIR];
		else if("Vir".equalsIgnoreCase(vCSVSEP))
			vSeparator = CSV_SEPARATOR_CHAR[VIR];
		else if("Tab".equalsIgnoreCase(vCSVSEP))
			vSeparator = CSV_SEPARATOR_CHAR[TAB];
		else if("Pipe".equalsIgnoreCase(vCSVSEP))
			vSeparator = CSV_SEPARATOR_CHAR[PIPE];
		else  if("Spc".equalsIgnoreCase(vCSVSEP))
			vSeparator = CSV_SEPARATOR_CHAR[SPACE];
		else             
			vSeparator = vCSVSEP;

		return vSeparator;
	}

	/**
	 * Verifica se la stringa passata e' un comando sql valido
	 * La stringa da verificare deve contenere la stringa "SELECT" e "FROM"
	 * Il metodo non e' totalmente robusto (per esempio anche le parole
	 * SELECT e FROM potrebbero essere dei nomi di tabella)
	 *           
	 * @param aStrTableOrQry tabella o query
	 * @return true se è una query false altrimenti
	 */	
	public static boolean isQuery(String aStrTableOrQry) {
		   			
			// A null argument throws NullPointerException here.
			String vQuery = new String(aStrTableOrQry);

			int vPosSelect = vQuery.toUpperCase().indexOf("SELECT "); // con lo spazio per non confondersi con i nomi
			int vPosFrom = vQuery.toUpperCase().indexOf(" FROM ");

			// The indexOf pass accepts only when "SELECT " occurs after " FROM " or " FROM " is
			// absent. Otherwise the decision is left to the regular expression below, which needs
			// whitespace on both sides of FROM.
			if (vPosSelect >= 0 && (vPosSelect > vPosFrom))
				return true;

			// matches() must cover the whole upper-cased string. Since '.' does not match line
			// terminators, a query written on several lines fails this test.
			String vRegexp = "SELECT\\s.+\\sFROM\\s.+"; 
			if(vQuery.toUpperCase().matches(vRegexp)){   
				return true;
			}
		return false;
	}	

	/**
	 * Normalizza il nome della tabella di destinazione: solo caratteri ammessi,
	 * in maiuscolo, al massimo 8 caratteri e non inizia con una cifra
	 * @param aDestTableName nome della tabella
	 * @return il nome normalizzato
	 */
	public static String normalizeDestTableName(String aDestTableName) {
		
		// '.' and '-' are turned into '_' before filtering so they keep separating words instead
		// of being dropped.
		aDestTableName = StringUtility.replace(aDestTableName, ".", "_");
		aDestTableName = StringUtility.replace(aDestTableName, "-", "_");
		
		// tengo solo lettere, cifre, '£', '_' e '§'
		char[] vChars = aDestTableName.toUpperCase().toCharArray();
		StringBuffer vBuffer = new StringBuffer();
		for(int i = 0; i < vChars.length; i++) {
			if(vChars[i] >= 'A' && vChars[i] <= 'Z' || vChars[i] >= '0' && vChars[i] <= '9' || vChars[i] == '\u00a3' || vChars[i] == '_'
					|| vChars[i] == '\u00a7')
				vBuffer.append(vChars[i]);
		}
		aDestTableName = vBuffer.toString();
		
		// An empty result after filtering, for example a name made only of symbols, becomes "A",
		// so charAt(0) below cannot fail.
		if(StringUtility.isEmpty(aDestTableName))
			aDestTableName = "A";
		
		// Only one leading underscore is dropped. "__X" becomes "_X".
		if(aDestTableName.charAt(0) == '_') {
			if(aDestTableName.length() > 1)
				aDestTableName = aDestTableName.substring(1);
			else
				aDestTableName = "A";
		}
		
		// oltre 8 caratteri: se finisce con un numero lo conservo come suffisso
		if(aDestTableName.length() > 8) {
			Integer number = null;
			try {
				number = new Integer(aDestTableName.substring(aDestTableName.length() - 2, aDestTableName.length()));
			} catch (Exception numbEx) {
				try {
					number = new Integer(aDestTableName.substring(aDestTableName.length() - 1, aDestTableName.length()));
				} catch (Exception e) { }
			}
			if(number != null) {
				// Single-digit numbers are padded to two digits, so the result is always 5
				// characters plus "_NN", 8 in total. A two-character tail such as "05" parses as 5
				// and also gets the "_0" prefix.
				if(number.intValue() < 10)
					aDestTableName = aDestTableName.substring(0, 5) + "_0" + String.valueOf(number);
				else
					aDestTableName = aDestTableName.substring(0, 5) + "_" + String.valueOf(number);
			} else {
				aDestTableName = aDestTableName.substring(0, 8);
			}
		}
		
		// A leading digit is replaced rather than prefixed, so the length cap of 8 still holds
		// after the cut above.
		char c0 = aDestTableName.charAt(0);
		if(c0 >= '0' && c0 <= '9') {
			if(aDestTableName.length() > 1)
				aDestTableName = "A" + aDestTableName.substring(1);
			else
				aDestTableName = "A";
		}
		
		return aDestTableName.toUpperCase();
	}

	
	public static void main(String[] args) { 
		
		indovinaSeparatore("\\\\fileserver.example\\aziende\\Comuni Gruppo\\LOOCUP_FLR\\TAB\u00a3AMO\\X1MARK\\work.csv");
		
		String aFileName = "c:\\stringheLoocup.txt";
		String aSeparator = indovinaSeparatore(aFileName);
		int max = indovinaMaxColSize(aFileName, aSeparator);
		LogManager.logSYSOUT("file=" + aFileName + " max=" + max);
		
		aFileName = "c:\\stringheLoocup_.txt";
		aSeparator = indovinaSeparatore(aFileName);
		max = indovinaMaxColSize(aFileName, aSeparator);
		LogManager.logSYSOUT("file=" + aFileName + " max=" + max);
		
		aFileName = "c:\\camera.log";
		aSeparator = indovinaSeparatore(aFileName);
		max = indovinaMaxColSize(aFileName, aSeparator);
		LogManager.logSYSOUT("file=" + aFileName + " max=" + max);
		
		aFileName = "c:\\HPCamDrv.log";
		aSeparator = indovinaSeparatore(aFileName);
		max = indovinaMaxColSize(aFileName, aSeparator);
		LogManager.logSYSOUT("file=" + aFileName + " max=" + max);
		
		File aDir = new File("c:\\");
		FileFilterSimple ffs = new FileFilterSimple();
		ffs.setPattern(".*txt|.*csv");
		LogManager.logSYSOUT("avvio ricerca CSV e TXT su c:\\  attendere...");
		File[] fl = FileUtility.recursiveFileList(aDir, ffs, false);
		for (int i = 0; i < fl.length; i++) {
			aFileName = fl[i].getAbsolutePath();
			aSeparator = indovinaSeparatore(aFileName);
			max = indovinaMaxColSize(aFileName, aSeparator);
			LogManager.logSYSOUT("file=" + aFileName + " separator=" + aSeparator + " max=" + max);
		}
	}

	
	public static void testIsQuery() {
		LogManager.logSYSOUT("select A, B, C From brenti0f --> " + UIDBMigrationUtility.isQuery("select A, B, C From brenti0f"));
		LogManager.logSYSOUT("select * from brenti0f --> " + UIDBMigrationUtility.isQuery("select * from brenti0f"));
		LogManager.logSYSOUT("select*frombrenti0f --> " + UIDBMigrationUtility.isQuery("select*frombrenti0f"));
		LogManager.logSYSOUT("seect * from brenti0f --> " + UIDBMigrationUtility.isQuery("seect * from brenti0f"));
		LogManager.logSYSOUT("select * from select --> " + UIDBMigrationUtility.isQuery("select * from select"));
		LogManager.logSYSOUT("select --> " + UIDBMigrationUtility.isQuery("select"));
		LogManager.logSYSOUT("select select * from from brenti0f --> " + UIDBMigrationUtility.isQuery("select select * from from brenti0f"));
		LogManager.logSYSOUT("from * select from brenti0f --> " + UIDBMigrationUtility.isQuery("from * select from brenti0f"));
		LogManager.logSYSOUT("select * from from brenti0f --> " + UIDBMigrationUtility.isQuery("select * from from brenti0f"));
		LogManager.logSYSOUT("select* from brenti0f --> " + UIDBMigrationUtility.isQuery("select* from brenti0f"));
		LogManager.logSYSOUT("select *from brenti0f --> " + UIDBMigrationUtility.isQuery("select *from brenti0f"));
		LogManager.logSYSOUT("select * fro brenti0f --> " + UIDBMigrationUtility.isQuery("select * fro brenti0f"));
		LogManager.logSYSOUT("select * frombrenti0f --> " + UIDBMigrationUtility.isQuery("select * frombrenti0f"));
		LogManager.logSYSOUT("select From brenti0f --> " + UIDBMigrationUtility.isQuery("select From brenti0f"));
		LogManager.logSYSOUT("select * from SG_DATA join SETUP_AC_\u00a3OPT on SG_DATA.SETUP_ID= SETUP_AC_OPT.SETUP_ID --> "
				+ UIDBMigrationUtility.isQuery("select * from SG_DATA join SETUP_AC_\u00a3OPT on SG_DATA.SETUP_ID= SETUP_AC_OPT.SETUP_ID"));
	}

	/**
	 * Cerca il separatore delle colonne nel file ASCII
	 * @param aFileName il nome del file
	 * @return il separatore
	 */
	public static String indovinaSeparatore(String aFileName) {
		
		File vFile = FileUtility.getFile(aFileName);
			
		String vCharSep = null;
		
		try {
			//Importo le prime 10 righe del File
			String[] rows = FileUtility.readFileRows(vFile, 10);

			if (rows != null) {
				
				// Files whose first or second row starts with "RGCMN" are taken as tab-separated
				// without counting anything.
				if(rows.length > 0 && StringUtility.startsWith(rows[0], "RGCMN"))  // l'intestazione è nella prima riga
					return CSV_SEPARATOR_CHAR[TAB];
				else if(rows.length > 1 && StringUtility.startsWith(rows[1], "RGCMN"))  // dati con intestazione sopra la prima riga/titolo
					return CSV_SEPARATOR_CHAR[TAB];
			}
			
			/* la prima riga e' l'intestazione */
			int startRow = rows.length > 1 ? 1 : 0;
			
			int vNumSeparators = 0; 
			// Only up to 10 rows are sampled, so occ is sized 10 per separator, matching the
			// readFileRows limit.
			int[][] occ = new int[CSV_SEPARATOR_CHAR.length][10];
			int [] maxSeparator = new int[CSV_SEPARATOR_CHAR.length];
						
			for(int i = 0; i < CSV_SEPARATOR_CHAR.length; i++) {
				
				maxSeparator[i] = 0; // init
				for(int j = startRow; j < Math.min(rows.length, 10) && rows[j] != null; j++) {
					occ[i][j] = StringUtility.occurrencesOf(rows[j], CSV_SEPARATOR_CHAR[i]);
					if(occ[i][j] > maxSeparator[i])
						maxSeparator[i] = occ[i][j];
				}
			}
			
			
			String[] vInvalidRows = new String[CSV_SEPARATOR_CHAR.length];
			
			//Per ogni separatore verifico che il numero di occorrenze sia uguale su tutte le righe			
			String csvSepa = null;
			// Second pass over the counts. The first separator whose count is nonzero and the same
			// on every sampled row is returned at once, so the order TAB, PUN_VIR, VIR, PIPE,
			// SPACE decides ties. A tab-separated file that also has the same number of commas on
			// each row is reported as tab.
			for(int i = 0; i < CSV_SEPARATOR_CHAR.length; i++) {
				int numOcc = 0;
				// Rows before startRow keep a count of 0 in occ, and a count of 0 never sets
				// numOcc, so the header row cannot reject a separator.
				for(int j = 0; j < Math.min(rows.length, 10) && rows[j] != null; j++) {
					if(numOcc == 0 && occ[i][j] > 0) {
						numOcc = occ[i][j];
						csvSepa = "" + CSV_SEPARATOR_CHAR[i];
					}
					// A data row without the separator also counts as a mismatch once numOcc is
					// set. For example, counts 3,3,0 discard the separator.
					if(numOcc > 0 && numOcc != occ[i][j]) { // numero diverso: separatore scartato, mi segno la riga errata
						csvSepa = null;
						vInvalidRows[i] = rows[j];
						break;
					}
						
				}
				if(csvSepa != null)
					return csvSepa;
			}
			
			//trovo il valore massimo 
			int vMax = 0;
			for(int i = 0; i < CSV_SEPARATOR_CHAR.length; i++) {
				if(maxSeparator[i] > vMax)
					vMax = maxSeparator[i]; 
			}

			//cerco la riga errata del separatore con il numero massimo di occorrenze
			String vInvalidRow = null;
			for(int i = 0; i < CSV_SEPARATOR_CHAR.length; i++) {
				if(maxSeparator[i] == vMax) {
					vInvalidRow = vInvalidRows[i];
					break;
				}
			}
			
			LogManager.warn(LogManager.LOGGER.DBM, "Attenzione: non  stato possibile individuare il separatore. Controllare l'intestazione verificando che il numero di separatori sia identico. La prima riga con un numero di separatori non conforme è la riga: " + vInvalidRow);

		} catch (IOException ex) {
			LogManager.error(LogManager.LOGGER.DBM, "Errore nella ricerca del separatore", ex);
		} catch (NullPointerException ex) {
			LogManager.error(LogManager.LOGGER.DBM, "Errore nella ricerca del separatore", ex);
		}catch (Exception ex){
			LogManager.error(LogManager.LOGGER.DBM, "Errore nella ricerca del separatore", ex);
		}
		
		// Falls back to the two-row analysis whenever the counting pass returns nothing, including
		// after an exception.
		if(vCharSep == null) // ripiego sul secondo metodo
			vCharSep = indovinaSeparatore2(aFileName);
		
		return vCharSep;
	}
	
	
	
	
	/**
	 * Metodo alternativo di ricerca del separatore: analizza la seconda e la terza riga del file
	 * @param aFileName il nome del file
	 * @return il separatore, null se non individuato
	 */
	private static String indovinaSeparatore2(String aFileName) {
		
		File vFile = FileUtility.getFile(aFileName);

		try {

			String vRiga1 = null;	
			String vRiga2 = null;
			
			String[] rows = FileUtility.readFileRows(vFile, 3);
			// With fewer than 3 rows vRiga1 stays null. The split below then throws, the exception
			// is caught, and null is returned.
			if(rows.length >= 3) {
				vRiga1 = rows[1]; 
				vRiga2 = rows[2];
			}

			/* split sul separatore ignorando quelli tra virgolette */
			String[] c1 = vRiga1.split("[;](?=([^\"]*\"[^\"]*\")*[^\"]*$)"); // punto e virgola
			String[] c2 = vRiga2.split("[;](?=([^\"]*\"[^\"]*\")*[^\"]*$)"); // punto e virgola
			if(c1.length == c2.length && (c1.length > 1))
				return ";";
			
			c1 = vRiga1.split("[,](?=([^\"]*\"[^\"]*\")*[^\"]*$)"); // virgola
			c2 = vRiga2.split("[,](?=([^\"]*\"[^\"]*\")*[^\"]*$)"); // virgola
			if(c1.length == c2.length && (c1.length > 1))
				return ",";
			
			c1 = vRiga1.split("[\t](?=([^\"]*\"[^\"]*\")*[^\"]*$)"); // tab
			c2 = vRiga2.split("[\t](?=([^\"]*\"[^\"]*\")*[^\"]*$)"); // tab
			if(c1.length == c2.length && (c1.length > 1))
				return "\t";
			
			c1 = vRiga1.split("[|](?=([^\"]*\"[^\"]*\")*[^\"]*$)"); // pipe
			c2 = vRiga2.split("[|](?=([^\"]*\"[^\"]*\")*[^\"]*$)"); // pipe
			if(c1.length == c2.length && (c1.length > 1))
				return "|";
			
			c1 = vRiga1.split("[ ](?=([^\"]*\"[^\"]*\")*[^\"]*$)"); // spazio
			c2 = vRiga2.split("[ ](?=([^\"]*\"[^\"]*\")*[^\"]*$)"); // spazio
			if(c1.length == c2.length && (c1.length > 1))
				return " ";

			/* confronto il numero di occorrenze del separatore sulle due righe */
			int vOcc1 = StringUtility.occurrencesOf(vRiga1, ";");
			int vOcc2 = StringUtility.occurrencesOf(vRiga2, ";");
			if(vOcc1 != 0 && vOcc1 == vOcc2)
				return ";";
			
			vOcc1 = StringUtility.occurrencesOf(vRiga1, ",");
			vOcc2 = StringUtility.occurrencesOf(vRiga2, ",");
			if(vOcc1 != 0 && vOcc1 == vOcc2)
				return ",";
			
			vOcc1 = StringUtility.occurrencesOf(vRiga1, "\t");
			vOcc2 = StringUtility.occurrencesOf(vRiga2, "\t");
			if(vOcc1 != 0 && vOcc1 == vOcc2)
				return "\t";
			
			vOcc1 = StringUtility.occurrencesOf(vRiga1, "|");
			vOcc2 = StringUtility.occurrencesOf(vRiga2, "|");
			if(vOcc1 != 0 && vOcc1 == vOcc2)
				return "|";
			
			vOcc1 = StringUtility.occurrencesOf(vRiga1, " ");
			vOcc2 = StringUtility.occurrencesOf(vRiga2, " ");
			// Space is the last candidate, so failing here means no separator was found.
			if(vOcc1 == 0 || vOcc1 != vOcc2)
				return null;
			
			return " ";
		} catch (NullPointerException ex) {
			LogManager.error(LogManager.LOGGER.DBM, "Errore nella ricerca del separatore", ex);
		}catch (Exception ex){
			LogManager.error(LogManager.LOGGER.DBM, "Errore nella ricerca del separatore", ex);
		}
		
		return null;
		
	}
	
	
	/**
	 * Aggiorna alcune informazioni su una colonna (Campo) di tabella
	 * @param aScript		script
	 * @param aRecordFormat	codice tabella
	 * @param aFieldId		codice colonna
	 * @param aFieldName	descrizione colonna
	 * @param aTelbetixObject	oggetto della colonna
	 * @param aSize			num caratteri colonna
	 * @param aScale		num decimali colonna
	 * @param aExtraInfo	parametri extra
	 * @return le informazioni della colonna (Campo)
	 */
	public static UIGridColumn updateFieldInfo(Oggetto aScript, String aRecordFormat, String aFieldId, String aFieldName, String aTelbetixObject, int aSize, int aScale, String aExtraInfo) {
		
		UIFunInputStructure vFun = new UIFunInputStructure();
				
		vFun.setCompServFunMetodo("EXB", "LOSER_33", "COL");
		
		if(aScript != null && StringUtility.isNotEmpty(aScript.getCodice()))  // se passo lo script lo metto
			vFun.setOggetto(5, aScript);
		
		String vInput = "";
		if(aRecordFormat != null) {
			
			// tabella come foglio di excel: [nome$]			
			if (aRecordFormat.length() > 2 && aRecordFormat.charAt(0) == '[' && aRecordFormat.charAt(aRecordFormat.length() - 1) == ']' && aRecordFormat.charAt(aRecordFormat.length() - 2) == '$'){
				vInput += "TABLE(" + aRecordFormat.substring(1, aRecordFormat.length() - 2) + ") ";
			}
			else {
				vInput += "TABLE(" + aRecordFormat + ") ";
			}
			
		}
		
		vInput += "COD(" + aFieldId  + ") TXT(" + aFieldName + ") ";
		
		if (StringUtility.isNotEmpty(aTelbetixObject))
		   vInput += "OGG(" + aTelbetixObject + ") ";

		// The scale is sent only when positive. For example size 7 and scale 2 give "LUN(7;2)",
		// and scale 0 gives "LUN(7)".
		if(aScale > 0) // numerico con decimali
			vInput += "LUN(" + aSize + ";" + aScale + ") ";
		else
			vInput += "LUN(" + aSize + ") ";

		if(StringUtility.isNotEmpty(aExtraInfo))
			vInput += " " + aExtraInfo;
					
		vFun.setInput(vInput);
		LogManager.debug(LogManager.LOGGER.DBM, "UIDBMigrationUtility F di aggiornamento colonna= "
				+ vFun.toString());
		String vResponse = UIXmlProvider.readXml(vFun);
		LogManager.debug(LogManager.LOGGER.DBM, "UIDBMigrationEngine: loser 33 letto XML =" + vResponse);
		Document vDoc = UIXmlUtilities
				.buildDocumentFromXmlString(vResponse);
		if (vDoc != null) {
			// Falls back to the first Colonna only if the plain path found nothing. Null is
			// returned when the response is not parseable XML or has no column.
			Element vColonna = (Element) vDoc.selectSingleNode("/*/Griglia/Colonna");
			if (vColonna == null)
				vColonna = (Element) vDoc.selectSingleNode("/*/Griglia/Colonna[position()=1]");

			if (vColonna != null) {

				LogManager.warn(LogManager.LOGGER.DBM, "UIDBMigrationEngine: modificata tabella destinazione tramite LOSER_33. per disabilitare aggiungere parametro CALLSER(0)");						
				return new UIGridColumn(vColonna, false);

			}
		}
		
		return null;
		
	}
	
	/**
	 * ritorna le colonne della griglia relativa alla tabella passata
	 * @param aScript script che si vuole cercare 
	 * @param aRecordFormat rec fmt della tabella
	 * @return la griglia relativa
	 */
	public static LinkedList<UIGridColumn> getGrid(Oggetto aScript, String aRecordFormat) {

		UIFunInputStructure vFun = new UIFunInputStructure();
				
		vFun.setCompServFunMetodo("EXB", "LOSER_33", "GRI");
		
		if(aScript != null && StringUtility.isNotEmpty(aScript.getCodice())) // solo se ho passato lo script
			vFun.setOggetto(5, aScript);
		
		String vInput = "";
		if (aRecordFormat != null) {

			if (aRecordFormat.length() > 2 && aRecordFormat.charAt(0) == '[' && aRecordFormat.charAt(aRecordFormat.length() - 1) == ']' && aRecordFormat.charAt(aRecordFormat.length() - 2) == '$'){
				vInput += "TABLE(" + aRecordFormat.substring(1, aRecordFormat.length() - 2) + ") ";
			}
			else {
				vInput += "TABLE(" + aRecordFormat + ") ";
			}
		}
					
		vFun.setInput(vInput);
		LogManager.log(LogManager.LOGGER.DBM, "UIDBMigrationUtility F di aggiornamento griglia= "
				+ vFun.toString());
		String vResponse = UIXmlProvider.readXml(vFun);
		if(MainApplication.DEBUG)
			LogManager.log(LogManager.LOGGER.DBM,"UIDBMigrationEngine: loser 33 letto XML =" + vResponse);
		
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vResponse);
		LinkedList<UIGridColumn> vGridList = null;
		
		if (vDoc != null) {
			// The list is created lazily, so null is returned both when parsing fails and when the
			// grid has no columns, never an empty list.
			List vCols = vDoc.selectNodes("/*/Griglia/Colonna");			
			for(int i = 0; i < vCols.size(); i++) {
				if(vGridList == null)
					vGridList = new LinkedList<UIGridColumn>();				
				vGridList.add(new UIGridColumn((Element)vCols.get(i), false));
			}
		}
		
		return vGridList;
		
	}
	
	/**
	 * ritorna il setup relativo alla tabella passata
	 * @param aScript script
	 * @param aRecordFormat rec fmt della tabella; se vuoto torna null
	 * @return il setup relativo
	 */
	public static Element getSetup(Oggetto aScript, String aRecordFormat) {
		
		// The empty check runs before any service call, so the null test further down is always
		// true here.
		if(StringUtility.isEmpty(aRecordFormat)) {
			return null;
		}

		UIFunInputStructure vFun = new UIFunInputStructure();
				
		vFun.setCompServFunMetodo("EXB", "LOSER_33", "SET");
		
		if(aScript != null && StringUtility.isNotEmpty(aScript.getCodice())) // solo se ho passato lo script
			vFun.setOggetto(5, aScript);
		
		String vInput = "";
		if (aRecordFormat != null) {

			if (aRecordFormat.length() > 2 
					&& aRecordFormat.charAt(0) == '[' && aRecordFormat.charAt(aRecordFormat.length() - 1) == ']' 
						&& aRecordFormat.charAt(aRecordFormat.length() - 2) == '$') {
				vInput += "TABLE(" + aRecordFormat.substring(1, aRecordFormat.length() - 2) + ") ";
			}
			else {
				vInput += "TABLE(" + aRecordFormat + ") ";
			}
		}

		vFun.setInput(vInput);
		LogManager.log(LogManager.LOGGER.DBM, "UIDBMigrationUtility F di lettura setup= "
				+ vFun.toString());
		String vResponse = UIXmlProvider.readXml(vFun);
		if(MainApplication.DEBUG)
			LogManager.log(LogManager.LOGGER.DBM,"UIDBMigrationEngine: loser 33 letto XML =" + vResponse);
		
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vResponse);
		if (vDoc != null) {
			Element vSetup = (Element)vDoc.selectSingleNode("//Setup");
			if(vSetup != null)
				return vSetup;
		}
		
		return null;
		
	}


	/** estrae la chiave script dai freeParams
	 * @param aFreeParams 
	 * @return lo script, null se non presente
	 */
	public static Oggetto getScript(Properties aFreeParams) {
		
		if(aFreeParams == null) // no params e script
			return null;
		
		// No script is built without KSCP; PSCP and TSCP alone are ignored.
		String vK = aFreeParams.getProperty(UIDBMigrationUtility.KSCP);
		Oggetto vScript = null;
		if(StringUtility.isNotEmpty(vK)) {
			/* costruisco lo script */
			vScript = new Oggetto("MB", "SCP_SET", vK, "");
		
			String vP = aFreeParams.getProperty(UIDBMigrationUtility.PSCP);
			if(StringUtility.isNotEmpty(vP))
				vScript.setParametro(vP);
				
			String vT = aFreeParams.getProperty(UIDBMigrationUtility.TSCP);			
			if(StringUtility.isNotEmpty(vT))
				vScript.setTipo(vT);
		}
		
		return vScript;
	}


	/**
	 * Restituisce la lunghezza passata, o il default se non valida.
	 * 
	 * @param aSize lunghezza
	 * @param aDefaultColumnDisplaySize lunghezza di default
	 */
	public static int getSize(String aSize, int aDefaultColumnDisplaySize) {
		
		// An explicit "-1" is treated like an invalid value and replaced by the default.
		int vDisplaySize = -1;

		try {
			vDisplaySize = Integer.parseInt(aSize);
		} catch (Exception exc) {
			vDisplaySize = aDefaultColumnDisplaySize;
		}
		
		if(vDisplaySize == -1)
			vDisplaySize = aDefaultColumnDisplaySize;
		
		return vDisplaySize;
	}
	
	/**
	 * Restituisce l'attributo lunghezza della griglia ("precisione" o "precisione;scala"),
	 * o il default se non valido.
	 * 
	 * @param aPrecision precisione
	 * @param aScale scala
	 * @param aDefaultColumnDisplaySize lunghezza di default
	 */
	public static String getGridLunAttribute(String aPrecision, String aScale, int aDefaultColumnDisplaySize) {
		
		String vDisplaySize = null;

		try {
			
			int vSize = Integer.parseInt(aPrecision);
			
			// Example: "7" and "2" give "7;2", "7" and "0" give "7", and "0" or a non-number gives
			// the default. A non-numeric scale also discards a valid precision in favour of the
			// default.
			if(vSize > 0) {
				
				vDisplaySize = aPrecision;
				
				if(aScale != null && aScale.trim().length() > 0) {
					int vNumDec = Integer.parseInt(aScale);
					if(vNumDec > 0)
						vDisplaySize += ";" + aScale;
				}
				
			}
			
		} catch (Exception exc) {
			vDisplaySize = ""+aDefaultColumnDisplaySize;
		}

		if(vDisplaySize == null) {
			vDisplaySize =  "" + aDefaultColumnDisplaySize;
		}
		
		return vDisplaySize;
		
		
	}
	
	/**
	 * Cerca la lunghezza massima delle colonne nel CSV
	 * @param aFilePath	Path del CSV 
	 * @param aSeparator Separatore delle colonne
	 */
	public static int indovinaMaxColSize(String aFilePath, String aSeparator) {
		
		File vFile = FileUtility.getFile(aFilePath);
		
		BufferedReader fr = null;

		int vMaxRow = 100;
		String [] vRows = new String[vMaxRow]; 

		try {
			fr = new BufferedReader(new FileReader(vFile));

			// The first line is skipped as a header, and at most the next 100 lines are measured.
			fr.readLine();    // salto l'intestazione
			//lettura parziale delle righe del File	
			for(int row = 0; row < vMaxRow; row++) { // prime 100 righe massime...
				vRows[row] = fr.readLine();
				if(vRows[row] == null)
					break;
			}
			
			fr.close();

		}catch (Exception exc) {
			// Read failures return -1, as does a file with only a header.
			return -1;
		}

		int vMax = -1;
		for(int i = 0; i < vMaxRow; i++) {
			if(vRows[i] != null) {
				if(aSeparator == null || "".equals(aSeparator)){ // caso eccezionale: no separator => lunghezza righe
					if (vRows[i].length() > vMax)
						vMax = vRows[i].length();
				} else {
					// The separator is placed inside a character class, so each of its characters
					// splits on its own. This works for the single-character separators of
					// CSV_SEPARATOR_CHAR.
					String[] tok = vRows[i].split("[" + aSeparator + "]");
					for(int j = 0; j < tok.length; j++)
						if (tok[j].length() > vMax)
							vMax = tok[j].length();
				} 
			}
		}
		return vMax;
	}


	/**
	 *  Creo la collezione con il default di struttura dati per CSV
	 * @param aFilePath	Path del CSV 
	 * @param aSeparator separatore 
	 * @return la collezione della struttura del csv
	 */
	public static LinkedList<UIGridColumn> getDefaultGrid(String aFilePath, String aSeparator) {
		
		File vFile = FileUtility.getFile(aFilePath);
		if(vFile == null)
			return null;
		
		int[] colSize = UIDBMigrationUtility.indovinaMaxColsSize(aFilePath, aSeparator);
		if(colSize == null)
			return null;
			
		LinkedList<UIGridColumn> g = new LinkedList<UIGridColumn>();

		// l'ultima colonna ha lunghezza 999
		colSize[colSize.length - 1] = 999;
		
		for(int i = 0; i < colSize.length; i++) {
			// Example: 12 columns give codes C01..C12, and 5 columns give C1..C5.
			String vCod = "C"; // codici C1, C01, C001... in base al numero di colonne		
			if(colSize.length < 10)
				vCod = vCod + (i+1);
			else if(colSize.length < 100)
				vCod = vCod + StringUtility.toSizedString(i+1, 2);
			else if(colSize.length < 1000)
				vCod = vCod + StringUtility.toSizedString(i+1, 3);
			else
				vCod = vCod + StringUtility.toSizedString(i+1, 5);

			g.add(new UIGridColumn(vCod, vCod, "", "" + colSize[i], "", "", "", "", "", ""));
		}
		
		return g;
	}


	/**
	 * Cerca la lunghezza massima di ogni colonna nel CSV
	 * @param aFilePath			Path del CSV 
	 * @param aSeparator		Separatore delle colonne
	 * @return le lunghezze massime per colonna (almeno 1), null in caso di errore
	 */
	public static int[] indovinaMaxColsSize(String aFilePath, String aSeparator) {
		
		File vFile = FileUtility.getFile(aFilePath);

		int vMaxRow = 100;
		String [] vRows = null;
		
		try {			
			vRows = FileUtility.readFileRows(vFile, vMaxRow);			
		}catch (Exception exc) {
			LogManager.error(exc);
			return null;
		}

		// Starts from the number of separators in row 0, which is one less than the number of
		// fields. The scan below then raises it to the largest field count found in any row, so
		// the header row can add columns.
		int vColCount = 1;
		if(StringUtility.isNotEmpty(aSeparator))
			vColCount = StringUtility.countMatches(vRows[0], aSeparator);
		
		for(int i = 0; i < vRows.length; i++) {
			if(vRows[i] != null) {
				if(StringUtility.isNotEmpty(aSeparator)) {
					String[] tok = vRows[i].split("[" + aSeparator + "]");
					if(vColCount < tok.length)
						vColCount = tok.length;
				} else {
					/* senza separatore c'e' una sola colonna */
				} 
			}
		}

		if(vColCount < 0)
			return null;

		int[] vMax = new int[vColCount]; // vettore massimi
		for(int i = 0; i < vRows.length; i++) {
			if(vRows[i] != null) {
				if(StringUtility.isNotEmpty(aSeparator)) {
					String[] tok = vRows[i].split("[" + aSeparator + "]");					
					for(int j = 0; j < tok.length; j++) {
						// Tokens beyond vColCount are ignored. Since vColCount is the largest
						// field count, this guard only matters if the rows differ between passes.
						if( j < vColCount && tok[j].length() > vMax[j])
							vMax[j] = tok[j].length();
					}
				} else {					
					if (vRows[i].length() > vMax[0]) // caso no separator
						vMax[0] = vRows[i].length();
				} 
			}
		}
		
		/* lunghezza minima 1 */
		for(int i = 0; i < vMax.length; i++) {
			 // Empty columns are given width 1 so that no column is declared with length 0.
			 if(vMax[i] <= 0)
				 vMax[i] = 1;
		}

		return vMax;

	}

	/**
	 * Restituisce il nome della tabella JDBC del primo foglio del catalogo
	 * @param aDBMEngine		engine
	 * @param aCatalogName		catalogo
	 * @return il nome della tabella, null se non trovato o in caso di errore
	 */
	public static String getFirstActiveSheet(UIDBMigrationEngine aDBMEngine, String aCatalogName) {
		
		if(aDBMEngine == null)
			return null;
		
		try  {
			
			UIGridXmlObject vTableList = aDBMEngine.getMetaData(aCatalogName, "", "", "EXB");

			String vSheetName = vTableList.getValueForCell(0, UIDBMigrationEngine.EXB_TABLE_LIST_NAME);  // row=0, col = TABL04
			if(vSheetName == null) // niente fogli
				return null;
			
			return getExcelJDBCTableName(vSheetName);

			
		} catch (Exception e) {
			LogManager.error(e);
		}
		
		return null;

	}
	
	/**
	 * aggiunge il setup alla tabella xml
	 * @param aXmlTable				tabella xml
	 * @param aScp					script
	 * @param aRecordFormat			rec fmt della tabella
	 */
	public static void addSetup(UIGridXmlObject aXmlTable, Oggetto aScp, String aRecordFormat) {
		
		if(aXmlTable == null)
			return;
		
		Element vSetup = UIDBMigrationUtility.getSetup(aScp, aRecordFormat);
	
		if(vSetup != null)
			aXmlTable.setSetupNode(vSetup);

	}
	
	/**
	 * Costruisce l'URL per la connessione al database
	 * @param databaseType
	 * @param serverName
	 * @param catalog
	 * @param aIASP
	 * @return l'url
	 */
	public static String createUrl(String databaseType, String serverName, String catalog, String aIASP) {	
		return UIFileEditService.createUrl(databaseType, serverName, catalog, aIASP);
	}

	/**
	 * restituisce il driver relativo al tipo di database
	 * @param databaseType
	 * @return
	 */
	public static String getDriver(String databaseType) {
		return UIFileEditService.getDriver(databaseType);
	}
	
	public static String getAlias(String databaseType, String aAliasLib, String aAliasName, String aSrcFile, String aSrcMember){
		return UIFileEditService.getAlias(databaseType, aAliasLib, aAliasName, aSrcFile, aSrcMember);
	}
	
	/**
	 * abilita il controllo sui campi data not null 
	 * @param aNotAllowNullFields 
	 * @return
	 */
	public static boolean notAllowNullDate(String aNotAllowNullFields) {
		if(aNotAllowNullFields == null) 
			return false;
		// "ALL" enables the check for dates, numbers and all fields. "DATE" and "NUMERIC" enable
		// only their own type.
		return ( UIDBMigrationModule.NONULL_ALL.equalsIgnoreCase(aNotAllowNullFields) || UIDBMigrationModule.NONULL_DATE.equalsIgnoreCase(aNotAllowNullFields));
	}
	
	/**
	 * abilita il controllo sui campi numerici not null 
	 * @param aNotAllowNullFields 
	 * @return
	 */
	public static boolean notAllowNullNumeric(String aNotAllowNullFields) {
		if(aNotAllowNullFields == null) 
			return false;
		return ( UIDBMigrationModule.NONULL_ALL.equalsIgnoreCase(aNotAllowNullFields) || UIDBMigrationModule.NONULL_NUMERIC.equalsIgnoreCase(aNotAllowNullFields));
	}
	
	/**
	 * abilita il controllo not null su tutti i campi 
	 * @param aNotAllowNullFields 
	 * @return
	 */
	public static boolean notAllowNullFields(String aNotAllowNullFields) {
		if(aNotAllowNullFields == null) 
			return false;
		return (UIDBMigrationModule.NONULL_ALL.equalsIgnoreCase(aNotAllowNullFields));
	}
	
	/**
	 * verifica se la tabella o query passata e' una stored procedure (inizia con "exec ")
	 * @param aTableOrQuery 
	 * @return
	 */
	public static boolean isStoredProcedure(String aTableOrQuery) {
		
		if(aTableOrQuery == null) {
			return false;
		}
		
		// Matching is case-insensitive after trimming and needs a space after "exec".
		return StringUtility.startsWith(aTableOrQuery.trim(), "exec ", true);
	}
	
	
}
