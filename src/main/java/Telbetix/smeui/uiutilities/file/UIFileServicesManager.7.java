package Telbetix.smeui.uiutilities.file;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uidbmigration.FieldInfo;
import Telbetix.smeui.uidbmigration.UIDBMigrationUtility;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.regex.Pattern;
import org.dom4j.Document;

public class UIFileServicesManager {
	
	/**
	 * Legge il contenuto di un file csv (il separatore di default lo indovina).
	 * @param aFunInput la <code>UIFunInputStructure</code> che rappresenta la risposta da generare.
	 * @return Un <code>String</code> contenente l'xml della risposta GUI.
	 */
	private String manageFileReadCsv(UIFunInputStructure aFunInput){
		Document vDoc = UIXmlUtilities.buildLoocupDocument("UITelbeTix", aFunInput);
		//Controllo se esiste l'oggetto
		if (TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1(), aFunInput.getCodiceOggetto1(), -1, -1, 4) && !StringUtility.isEmpty(aFunInput.getCodiceOggetto1())) { 
			File vFile = FileUtility.getFile(aFunInput.getCodiceOggetto1());
			String vSeparator;
			LinkedList<UIGridColumn> vColumnList = null;
			ArrayList<UIGridRow> vRowList = null;
			
			// An empty file returns an empty grid without reading parameters or guessing a
			// separator.
			if (vFile.length() > 0){
				vSeparator = aFunInput.getParamValue("FLDSEP");
				if (StringUtility.isEmpty(vSeparator)){
					String vSep = aFunInput.getParamValue("SEPA");
					if (StringUtility.isNotEmpty(vSep)) {
						vSeparator = UIDBMigrationUtility.setupCSVResponse2CSVString(vSep);
					}
				}
				// The header is on by default: only the value "1" enables it, and an absent
				// parameter counts as "1".
				boolean vUseHeader = "1".equalsIgnoreCase(aFunInput.getParamValue("HEADER","1"));
					
				String vTableOrQuery = vFile.getName();
				String vFileExtension = ".csv";
				int vPos = (vTableOrQuery != null) ? vTableOrQuery.lastIndexOf('.') : -1;
				// The file name without its extension is the default record format. A name that
				// starts with a dot (vPos 0) is kept whole.
				if (vPos > 0) {
					vFileExtension = vTableOrQuery.substring(vPos);
					vTableOrQuery = vTableOrQuery.substring(0,vPos);
				}
				String vRecordFormat = vTableOrQuery;

				if (StringUtility.isNotEmpty(aFunInput.getCodiceOggetto6())) {
					vRecordFormat = aFunInput.getCodiceOggetto6();
				}
				
				vColumnList = UIDBMigrationUtility.getGrid(aFunInput.getOggetto(5),vRecordFormat);
								
				//se non trovo il separatore nella risposta lo indovino
				if (StringUtility.isEmptyString(vSeparator)){ 
					vSeparator = UIDBMigrationUtility.indovinaSeparatore(aFunInput.getCodiceOggetto1());
				}else if (vSeparator.length() > 1){
					vSeparator = vSeparator.substring(0, 1);
				}
				
				boolean useDefaultGrid = false;
				
				// A file whose first line starts with RGCMN gets the default grid and no header,
				// and no column-size estimate is made.
				if (vColumnList == null && StringUtility.isNotEmpty(vSeparator)) {
					try {
						String[] vRows = FileUtility.readFileRows(vFile, 1);
						if (vRows != null && vRows.length > 0 && StringUtility.startsWith(vRows[0],"RGCMN")) {
							vColumnList = UIDBMigrationUtility.getDefaultGrid(aFunInput.getCodiceOggetto1(),vSeparator);
							vUseHeader = false;
							useDefaultGrid = true;
						}
					} catch (IOException e) {
						LogManager.error(e);
					}
				} 
				
				int[] vMaxColsSize =  null;
				if (!useDefaultGrid) {
					vMaxColsSize =  UIDBMigrationUtility.indovinaMaxColsSize(aFunInput.getCodiceOggetto1(), vSeparator);
				}
				BufferedReader in = null;
				boolean vIsFirstRow = true;
				boolean vRgcmnRows = false;
				boolean vIsLogFile = false;
				try{
					if (vFile.isFile() && vFile.lastModified() == 0L) {
					}
					UIGridXmlObject vTable = null; 
					// isLogFile looks for RGCMN in the first ten lines, while the check above
					// looks only at the first line, so a file can be read as a log and still have
					// its sizes estimated.
					if (isLogFile(vFile)){
						vTable = readLogFile(vFile, vSeparator, vUseHeader, vColumnList, vMaxColsSize, aFunInput.getOggetto(5), vRecordFormat);
					}else{
						vTable = readCSVFile(vFile, vSeparator, vUseHeader, vColumnList, vMaxColsSize, aFunInput.getOggetto(5), vRecordFormat);
					}
					
					return vTable.getXml("", aFunInput.toString(), "", "");
					
				} catch (FileNotFoundException e) {
					LogManager.log(MainGuiFrame.LOG_CODE, "Errore file non trovato: " + aFunInput.getCodiceOggetto1(), e);
					String vMsg = LangManager.getMessage("MSG.0345", aFunInput.getCodiceOggetto1());
					UIXmlUtilities.addMessage(vDoc, vMsg, aFunInput, e, 0X41, UIMessageObject.TYPE.INFORMATION);
										
					try {
						return UIXmlUtilities.writeToStringFromDocument(vDoc);
					} catch (IOException e1) {
						LogManager.error(e1);
						return null;
					}
				} catch (IOException e) {
					LogManager.log(MainGuiFrame.LOG_CODE, "Errore IO durante la lettura del file: " + aFunInput.getCodiceOggetto1(), e);
					String vMsg = LangManager.getMessage("MSG.0345", aFunInput.getCodiceOggetto1());
					UIXmlUtilities.addMessage(0X41, vMsg, vDoc);					
					try {
						return UIXmlUtilities.writeToStringFromDocument(vDoc);
					} catch (IOException e1) {
						LogManager.error(e1);
						return null;
					}
				} catch (Exception e) { //altro tipo di problema
					LogManager.log(MainGuiFrame.LOG_CODE, "Errore durante la lettura del file: " + aFunInput.getCodiceOggetto1(), e);
					String vMsg = LangManager.getMessage("MSG.0345", aFunInput.getCodiceOggetto1());
					UIXmlUtilities.addMessage(0X41, vMsg, vDoc);					
					try {
						return UIXmlUtilities.writeToStringFromDocument(vDoc);
					} catch (IOException e1) {
						LogManager.error(e1);
						return null;
					}
				} finally{
					if (in != null) {
						try {										
							in.close();
						} catch (IOException e) {
							LogManager.error(e);
						}
					}
				}											
			} else {
				UIGridXmlObject vTable = new UIGridXmlObject(vDoc);
				return vTable.getXml("", aFunInput.toString(), "", "");
			}			
		}else{
			String vMsg = LangManager.getMessage("MSG.0345", aFunInput.getCodiceOggetto1());
			UIXmlUtilities.addMessage(0X41, vMsg, vDoc);
			try {
				return UIXmlUtilities.writeToStringFromDocument(vDoc);
			} catch (IOException e) {
				LogManager.error(e);
				return null;
			}
		}
	}
	
	/**
	 * Returns true if any of the first ten lines starts with RGCMN. The reader is always closed;
	 * an open or read failure is passed on to the caller.
	 */
	private boolean isLogFile(File vFile) throws IOException {
		boolean vIsLogFile = false;
		
		BufferedReader in = null;
		try{
			in = new BufferedReader(new FileReader(vFile));
			
			String vStr = null;
			StringBuilder longMessage = null;
			int numRows = 0;
			while (numRows< 10 && (vStr = in.readLine()) != null) {
				numRows++;
				if (vStr.startsWith("RGCMN")) {
					return true;
				}
			}
		} finally {
			if (in != null) {
				try {										
					in.close();
				} catch (IOException e) {
					LogManager.error(e);
				}
			}
		}
		return false;
	}
	
	/**
	 * Reads a log in which each record starts with an RGCMN line and may be followed by
	 * continuation lines that belong to the same record.
	 */
	private UIGridXmlObject readLogFile(File vFile, String vSeparator, boolean vUseHeader, LinkedList<UIGridColumn> vColumnList, int[] vMaxColsSize, Oggetto aScript, String vRecordFormat) throws IOException{
		ArrayList<UIGridRow> vRowList = new ArrayList<UIGridRow>();
		UIGridRow[] vRows = null; 
		BufferedReader in = null;
		try{
			in = new BufferedReader(new FileReader(vFile));
			
			String vStr = null;
			String vStr1 = null;
			StringBuilder longMessage = null;
			boolean vRgcmnRows = false;
			boolean vIsFirstRow = false;
			
			while (true) {
				// When the inner loop stopped on the next RGCMN line, that line is already
				// consumed from the reader and held in vStr1, so it is reused here instead of
				// reading again; otherwise every other record would be lost.
				if (vStr1 != null && vStr1.startsWith("RGCMN")) {
					vStr = vStr1;
				} else {
					vStr = in.readLine();
				}
				if (vStr == null) {
					break;
				}
				if (vStr.startsWith("RGCMN")) {
					vRgcmnRows = true;
				}
				longMessage = new StringBuilder();
				// vIsFirstRow starts false in this method, so this branch never runs and no line
				// is skipped.
				if (vIsFirstRow && !vRgcmnRows) {
					vIsFirstRow = false; //skip first row
				} else if (vRgcmnRows) {
					//accodo le righe di continuazione fino al prossimo RGCMN
					while ((vStr1 = in.readLine()) != null && !vStr1.startsWith("RGCMN")) {
						longMessage.append("    ").append(vStr1);
					}
				}
				String[] c = null;
				if (vSeparator != null) {
					if (vRgcmnRows) {
						try {
							// The separator is placed inside a character class, so a one-character
							// separator such as "|" or "." is taken literally; a longer value
							// would match any of its characters, which is why the caller keeps
							// only the first character.
							c = vStr.split("["+vSeparator+"]");
							if (c != null && longMessage != null && longMessage.length() > 0) {
								// Continuation lines gathered after an RGCMN line are joined onto
								// the last field, each prefixed by four spaces, so a multi-line
								// message ends up in a single cell.
								c[c.length -1] = longMessage.insert(0, c[c.length -1]).toString();
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
					} else {
						//split sul separatore ignorando quelli tra virgolette
						c = vStr.split("["+vSeparator+"](?=([^\"]*\"[^\"]*\")*[^\"]*$)");
					}
				} else {
					c = new String[1];
					c[0] = vStr;
				}
				// Only the first line read is taken as the header, and only when no column list
				// was supplied; vUseHeader is cleared at once so every later line becomes a data
				// row.
				if (vUseHeader && (vColumnList == null || vColumnList.size() <= 0)) { //i nomi delle colonne sono nella riga di intestazione
					vUseHeader = false;
					if (vColumnList != null && vColumnList.size() > 0 || vColumnList != null && vColumnList.size() > 0){
						continue;
					}
					
					Hashtable<String, String> vColumnsCode = new Hashtable<String, String>();
					vColumnList = new LinkedList<UIGridColumn>();
					for (int i = 0; i < c.length; i++ ){
						FieldInfo info = new FieldInfo(c[i]);
						// Sizes come from vMaxColsSize only when there is no separator; the array
						// must then have at least as many entries as there are fields.
						if (vSeparator == null && vMaxColsSize[i] > 0) { //se non ho il separatore uso la lunghezza massima della colonna
							info.size = vMaxColsSize[i];
						}

						UIGridColumn vCol = UIDBMigrationUtility.updateFieldInfo(aScript, vRecordFormat, info.name,info.label, info.telbetixObject, info.size, info.scale, "");												
						
						// A duplicate column code is first renamed to COL_ plus the 1-based
						// position padded to four digits, then suffixed _A, _B and so on until it
						// is unique. For the third column the sequence is COL_0003, then
						// COL_0003_A.
						char pos = 0x20;
						while (vColumnsCode.containsKey(vCol.getCod())) {
							if (pos == 0x20) {
								vCol.setCod("COL_" + StringUtility.toSizedString(i + 1, 4));
								pos = 'A';
							} else {
								vCol.setCod("COL_" + StringUtility.toSizedString(i + 1, 4) + "_" + pos);
								pos++;
							}
						}
						vColumnList.add(vCol);
						vColumnsCode.put(vCol.getCod(), "");
					}
				} else {
					UIGridColumn vCurrCol = null;
					for (int i = 0; i < c.length; i++ ){
						// Fields beyond the known columns keep the last column found, so its date
						// handling also applies to the extra fields.
						if (i < vColumnList.size()) {
							vCurrCol = vColumnList.get(i);	
						}
						int l = c[i].length();
						//tolgo le virgolette che racchiudono il valore
						if (l > 1 && (c[i].charAt(0) == '"' && c[i].charAt(l - 1) == '"')) {
							c[i] = c[i].substring(1, l-1);
						} 
						//Cerco di individuare eventuali date
						if (vCurrCol != null) {
							String vOgg = vCurrCol.getOgg();
							// Values that look like dates in a date-typed, non-numeric column are
							// rewritten as codes. The first two characters of the object type
							// select the format, and any remaining characters are passed on as its
							// parameter.
							if (!TelbetixUtility.isNumericObject(vOgg) && TelbetixUtility.isDateObject(vOgg)) {
								Date d = DateTimeUtility.indovinaData(c[i]);
								if (d != null) {
									String vParametro = (vOgg.length() > 2) ?  vOgg.substring(2) : "";
									GregorianCalendar cale = new GregorianCalendar();
									cale.setTime(d);
									String code = TelbetixUtility.dateToCode(cale,vOgg.substring(0,2),vParametro);
									c[i] = code;
								}
							}
						}
					}
					vRowList.add(new UIGridRow("", "", "", c));
				}
			}
		} finally {
			if (in != null) {
				try {										
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Without a column list, for example with an empty file and no supplied grid, null is
		// returned; the caller then fails on getXml and ends up in its generic error branch.
		if (vColumnList != null) {
			UIGridColumn[] vColumns = new UIGridColumn[vColumnList.size()];
			for (int j = 0; j < vColumnList.size(); j++) {
				vColumns[j] = vColumnList.get(j); 
			}
			if (vRowList != null && vRowList.size() > 0) {
				vRows = new UIGridRow[vRowList.size()];
				for (int i = 0; i < vRowList.size(); i++) {
					vRows[i] = vRowList.get(i);
				}
			}
			return new UIGridXmlObject(vColumns, vRows); 
		}
		return null;
	}
	
	/**
	 * Reads a plain delimited file one line per row, optionally taking column names from the first
	 * line.
	 */
	private UIGridXmlObject readCSVFile(File vFile, String vSeparator, boolean vUseHeader, LinkedList<UIGridColumn> vColumnList, int[] vMaxColsSize, Oggetto aScript, String vRecordFormat) throws IOException{
		ArrayList<UIGridRow> vRowList = new ArrayList<UIGridRow>();
		UIGridRow[] vRows = null; 
		BufferedReader in = null;
		try{
			in = new BufferedReader(new FileReader(vFile));
			
			
			String vStr = null;
			while ((vStr = in.readLine()) != null) {
				ArrayList<String> c = null;
				if (vSeparator != null) {
					// splitFast uses only the first separator character. When its field count
					// differs from the estimated column count, the line is split again with
					// String.split and limit -1, which keeps trailing empty fields. vMaxColsSize
					// must be non-null here.
					c = FileUtility.splitFast(vStr, vSeparator.charAt(0));
					if (c.size() != vMaxColsSize.length) {
						// Here the separator is used as a regular expression, not a character
						// class, so regex metacharacters are not taken literally.
						String[] c3 = vStr.split(vSeparator, -1);
						c = new ArrayList<String>();
						for (int i = 0; i < c3.length; i++) {
							c.add(c3[i]);
						}
					}
				} else {
					// With no separator, each line yields no fields, so the rows produced are
					// empty.
					c = new ArrayList<String>();
				}
				if (vUseHeader && (vColumnList == null || vColumnList.size() <= 0)) { //i nomi delle colonne sono nella riga di intestazione
					vUseHeader = false;
					
					Hashtable<String, String> vColumnsCode = new Hashtable<String, String>();
					vColumnList = new LinkedList<UIGridColumn>();
					for (int i = 0; i < c.size(); i++ ){
						FieldInfo info = new FieldInfo(c.get(i));
						if (vSeparator == null && vMaxColsSize[i] > 0) { //se non ho il separatore uso la lunghezza massima della colonna
							info.size = vMaxColsSize[i];
						}

						UIGridColumn vCol = UIDBMigrationUtility.updateFieldInfo(aScript, vRecordFormat, info.name,info.label, info.telbetixObject, info.size, info.scale, "");												
						
						char pos = 0x20;
						while (vColumnsCode.containsKey(vCol.getCod())) {
							if (pos == 0x20) {
								vCol.setCod("COL_" + StringUtility.toSizedString(i + 1, 4));
								pos = 'A';
							} else {
								vCol.setCod("COL_" + StringUtility.toSizedString(i + 1, 4) + "_" + pos);
								pos++;
							}
						}
						vColumnList.add(vCol);
						vColumnsCode.put(vCol.getCod(), "");
					}
				} else {
					UIGridColumn vCurrCol = null;
					for (int i = 0; i < c.size(); i++ ){
						if (i < vColumnList.size()) {
							vCurrCol = vColumnList.get(i);	
						}
						String word = c.get(i);
						int l = word.length();
						//tolgo le virgolette che racchiudono il valore
						if (l > 1 && (word.charAt(0) == '"' && word.charAt(l - 1) == '"')) {
							word = word.substring(1, l-1);
						} 
						//Cerco di individuare eventuali date
						if (vCurrCol != null) {
							String vOgg = vCurrCol.getOgg();
							if (!TelbetixUtility.isNumericObject(vOgg) && TelbetixUtility.isDateObject(vOgg)) {
								Date d = DateTimeUtility.indovinaData(word);
								if (d != null) {
									String vParametro = (vOgg.length() > 2) ?  vOgg.substring(2) : "";
									GregorianCalendar cale = new GregorianCalendar();
									cale.setTime(d);
									String code = TelbetixUtility.dateToCode(cale,vOgg.substring(0,2),vParametro);
									word = code;
								}
							}
						}
						c.set(i, word);
					}
					vRowList.add(new UIGridRow("", "", "", c.toArray(new String[c.size()])));
				}
			}
		} finally {
			if (in != null) {
				try {										
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (vColumnList != null) {
			UIGridColumn[] vColumns = new UIGridColumn[vColumnList.size()];
			for (int j = 0; j < vColumnList.size(); j++) {
				vColumns[j] = vColumnList.get(j); 
			}
			if (vRowList != null && vRowList.size() > 0) {
				vRows = new UIGridRow[vRowList.size()];
				for (int i = 0; i < vRowList.size(); i++) {
					vRows[i] = vRowList.get(i);
				}
			}
			return new UIGridXmlObject(vColumns, vRows); 
		}
		return null;
	}
	
	/**
	 * Legge il contenuto di un file di log.
	 * @param aFunInput il <code>UIFunInputStructure</code> che rappresenta la risposta da generare.
	 * @return Un <code>String</code> contenente l'xml della risposta GUI.
	 */
	private String manageFileReadLog(UIFunInputStructure aFunInput){
		
		Document vDoc = UIXmlUtilities.buildLoocupDocument("UITelbeTix", aFunInput);
		if (TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1(), aFunInput.getCodiceOggetto1(), -1, -1, 4) && !StringUtility.isEmpty(aFunInput.getCodiceOggetto1())) { 
			try {
				File vFile = FileUtility.getFile(aFunInput.getCodiceOggetto1());
				String encoding =  FileUtility.getEncoding(aFunInput.getCodiceOggetto1());
				StringBuilder b = new StringBuilder("<?xml version='1.0' encoding='").append(encoding).append("'?>").append("<UiTelbetix Testo='").append("Lettura contenuto file").append("'>")
						.append("<Service Titolo1='").append("Lettura contenuto file").append("' Titolo2='' Funzione='").append(UIXmlUtilities.encodeString(aFunInput.toString())).append("' Servizio='").append(UIXmlUtilities.encodeString(aFunInput.getFunzione())).append("'/>");
				b.append(getGrid(getLogFileGridType(vFile)));
				// An empty file returns null, even though the header and grid have already been
				// built.
				if (vFile.length() <= 0) {
					return null;
				}
	
				String vSeparator = "\t";
				// START and NROW must be integers; a value that cannot be parsed raises an
				// exception that is handled by the generic error branch below.
				int startRow = Integer.parseInt(aFunInput.getParamValue("START", "1"));
				int numRow = Integer.parseInt(aFunInput.getParamValue("NROW", "10000"));
				
				if (StringUtility.isNotEmpty(vSeparator)) {
					
					try {
						b.append("<Righe>");
						String[] vRows = FileUtility.readFileRows(vFile, startRow, numRow);
						boolean rowIsClosed = false;
						// The last row read is never emitted, because the loop stops at length -
						// 1.
						for (int i = 0; i < vRows.length - 1; i++) {
							if (vRows[i].startsWith("RGCMN")) {
								// Each RGCMN line opens a Riga element whose Fld attribute stays
								// open, so the continuation lines that follow are appended to the
								// same attribute. The element is closed when the next RGCMN line
								// arrives, or after the loop.
								if (i > 0 && !rowIsClosed) {
									b.append("\"/>"); //concludo la precedente
									rowIsClosed = true;
								}
								b.append("<Riga Fld=\"");
								// Tabs become "|" inside an RGCMN line, but ", " inside
								// continuation lines.
								b.append(UIXmlUtilities.encodeString(StringUtility.replace(vRows[i], "\t", "|")));
								rowIsClosed = false; //mi aspetto il tag di chiusura dopo le righe di continuazione messaggio
							} else {
								// Continuation text appended before the first RGCMN line would
								// fall outside any Riga element.
								b.append(UIXmlUtilities.encodeString(StringUtility.replace(vRows[i], "\t", ", ")));
								rowIsClosed = false;
							}
						}
						if (!rowIsClosed && vRows.length > 1) {
							b.append("\"/>"); //concludo l'ultima riga
						}
						b.append("</Righe></UiSmeup>");
						LogManager.info(LogManager.LOGGER.ALL, b.toString());
						return b.toString();
					} catch (IOException e) {
						LogManager.error(e);
					} 

				}
			} catch (Exception e) { //altro tipo di problema
				LogManager.log(MainGuiFrame.LOG_CODE, "Errore durante la lettura del file: " + aFunInput.getCodiceOggetto1(), e);
				String vMsg = LangManager.getMessage("MSG.0345", aFunInput.getCodiceOggetto1());
				UIXmlUtilities.addMessage(0X41, vMsg, vDoc);					
				try {
					return UIXmlUtilities.writeToStringFromDocument(vDoc);
				} catch (IOException e1) {
					LogManager.error(e1);
					return null;
				}
			} 											
		} else{
			String vMsg = LangManager.getMessage("MSG.0345", aFunInput.getCodiceOggetto1());
			UIXmlUtilities.addMessage(0X41, vMsg, vDoc);
			try {
				return UIXmlUtilities.writeToStringFromDocument(vDoc);
			} catch (IOException e) {
				LogManager.error(e);
				return null;
			}
		}
		return null;
	}
	
	/**
	 * The order of these checks matters: exact and suffix names come first, then CONSOLE anywhere
	 * in the name (the last argument is passed as false), then the ALL prefix. Names made only of
	 * digits plus .log get 109, other .log files get 100, and everything else gets 1002.
	 */
	private int getLogFileGridType(File vFile) {
		String vName = vFile.getName();
		if (StringUtility.endsWith(vName, "SMETRAY.CMN")) {
			return 1;
		} else if (StringUtility.equals(vName, "BCPROCESSCONTROLLER.LOG")) {
			return 5;
		} else if (StringUtility.endsWith(vName, "SMETRAY.ERR")) {
			return 2;
		} else if (StringUtility.endsWith(vName, "SMEUICLT.CMN")) {
			return 3;
		} else if (StringUtility.endsWith(vName, "SMEUICLT.PR")) {
			return 4;
		} else if (StringUtility.endsWith(vName, "QUE.log")) {
			return 101;
		} else if (StringUtility.endsWith(vName, "INFO.log")) {
			return 102;
		} else if (StringUtility.endsWith(vName, "BAS.log")) {
			return 103;
		} else if (StringUtility.endsWith(vName, "GUI.log")) {
			return 104;
		}  else if (StringUtility.endsWith(vName, "PING.log")) {
			return 105;
		} else if (StringUtility.endsWith(vName, "5250.log")) {
			return 106;
		} else if (StringUtility.contains(vName, "CONSOLE",false)) {
			return 107;
		} else if (StringUtility.startsWith(vName, "ALL")) {
			return 108;
		} 
		if (StringUtility.endsWith(vName, ".log")) {
			if (Pattern.matches("[0-9]+\\.log", vName)) {
				return 109;
			} else {
				return 100;
			}
		} 
		return 1002;
	}
	
	/**
	 * Reads one line and then appends, each prefixed by four spaces, the following lines up to the
	 * next RGCMN line. The first line itself is not included in the result, and the RGCMN line
	 * that stops the loop is consumed. Errors are logged and whatever text was gathered is
	 * returned.
	 */
	private String readLine(BufferedReader in) {
		StringBuilder line = new StringBuilder();
		try {
			String r0 = in.readLine();
			if (r0 != null) {
				String r1 = null;
				while ((r1 = in.readLine()) != null && !r1.startsWith("RGCMN")) {
					line.append("    ").append(r1);
				}
			}
		} catch (Exception e) {
			LogManager.error(e);
		}
		return line.toString();
	}
	
}
