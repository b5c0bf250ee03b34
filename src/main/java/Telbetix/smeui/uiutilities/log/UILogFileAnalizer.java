/*
 * Serves log-analysis requests for the UI. requestService maps a dotted method code to a handler
 * and returns that handler's XML or path string, or null after logging any exception. The central
 * path turns rotated log files into one tab-separated file: normalizeDir runs normalize on each
 * ALL*.log in a folder, and normalize merges the file with its rotated siblings in the order given
 * by getSortedLogFileList, then rewrites each RGCMN-started record as a fixed set of columns.
 * readLog and readLogDB query such a file by sending SQL text through the XML service layer, using
 * the file name minus its extension as the table name. Other handlers build grids from startup
 * files or from response lines and their timings, with convertiData and convertiOra supplying the
 * date and time columns.
 */
package Telbetix.smeui.uiutilities.log;

import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smec_s.utility.log.LogUtility;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiutilities.file.UIFileServicesManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;

/**
 * Handlers keep their working data in locals and read everything from the UIFunInputStructure they
 * are given; the only mutable instance state besides the frame reference is lastTime, used by
 * convertiOra_test.
 */
public class UILogFileAnalizer {

	private MainGuiFrame iMainFrame = null;

	/**
	 * Lists the method codes that requestService accepts. Each constant name is the dotted code
	 * with '.' turned into '_', and that name is how the dispatcher finds it; the dotted form is
	 * kept in funmet.
	 */
	private enum FUNMET{

		PER_QUE("PER.QUE"),
		NRM_QUE("NRM.QUE"),
		NRM_GLO("NRM.GLO"),
		NRM_GLD("NRM.GLD"),
		PER_STR("PER.STR"),
		REA_LOG("REA.LOG"),
		REA_USR("REA.USR"),
		REA_THR("REA.THR"),
		REA_LDB("REA.LDB"),
		LOA_LDB("LOA.LDB");

		String funmet = null;
		FUNMET(String funmet){
			this.funmet = funmet;
		}
		String getFunMet(){
			return this.funmet;
		}
	}

	public UILogFileAnalizer(MainGuiFrame aMainFrame){
		iMainFrame = aMainFrame;
	}

	String requestService(UIFunInputStructure aFunInput) {
		long lTime = System.currentTimeMillis();
		String result = null;

		try{

			// Example: metodo "NRM.GLO" becomes "NRM_GLO" and selects normalize. A code with no
			// matching constant makes valueOf throw IllegalArgumentException, which the catch
			// below logs, leaving result null.
			switch (FUNMET.valueOf(aFunInput.getMetodo().replace('.', '_'))) {
			case PER_QUE:
				result = extractTime(aFunInput);
				break;
			case NRM_GLD:
				result = normalizeDir(aFunInput);
				break;
			case NRM_GLO:
				result = normalize(aFunInput,false);
				break;
			case REA_LOG:
				result = readLog(aFunInput);
				break;
			// REA.LDB and LOA.LDB share one handler and give the same result for the same input.
			case REA_LDB:
				result = readLogDB(aFunInput);
				break;
			case LOA_LDB:
				result = readLogDB(aFunInput);
				break;
			case REA_USR:
				result = readUserList(aFunInput);
				break;
			case REA_THR:
				result = readThreadList(aFunInput);
				break;
			case PER_STR:
				result = readPerformanceStartup(aFunInput);
				break;
			case NRM_QUE:
				throw new RuntimeException("Not implemented yet!");
			default:
				throw new RuntimeException("Not implemented yet!");

			}

		}catch(Exception e){
			// Every failure inside a handler ends here, including the RuntimeExceptions thrown for
			// missing files. It is logged, and the caller receives null rather than an exception.
			LogManager.error(e);
		}
		return result;
	}

	/**
	 * Builds a SQL query against a file treated as a table and sends it, with both session IDs,
	 * through UIXmlService. The file path travels as object 1, while the query travels in the
	 * DBMTABLE parameter.
	 */
	private String readLogDB(UIFunInputStructure aFunInput) {

		String vResult= null;
		//Effettuo la chiamata per passare la query al log DB.
		UIFunInputStructure fun = new UIFunInputStructure();

		//Imposto funzione;
		fun.setCompServFunMetodo("EXB","JA_00_19","MAT.CSV");

		fun.setOggetto(1, "J1", "PATHFILE", aFunInput.getCodiceOggetto1());

		// Defaults apply when a parameter has no value: all columns and a cap of 10000 rows.
		// Example: file "/tmp/app.csv", no COLS, WHERE "TipMsg = 'E'" and no OTHER give "SELECT *
		// FROM app WHERE TipMsg = 'E' LIMIT 10000".
		String cols = aFunInput.getParamInputValue("COLS","*");
		String where = aFunInput.getParamInputValue("WHERE");
		String other = aFunInput.getParamInputValue("OTHER","LIMIT 10000");

		// recupero l'oggetto sul quale eseguire l'interrogazione.
		File f = new File(aFunInput.getCodiceOggetto1());
		String tableName = f.getName();
		int pos = tableName.lastIndexOf('.');
		// Using pos > 0 keeps a name whose only dot is its first character, such as ".x", whole.
		// Only the last extension is cut, so "ALL.log.csv" becomes "ALL.log".
		if(pos > 0)tableName = tableName.substring(0,pos);

		// Predispoto la query
		String query = "SELECT " + cols + " FROM " + tableName;

		if(StringUtility.isNotEmpty(where))
			query += " WHERE " + where;

		if(StringUtility.isNotEmpty(other))
			query += " " +other;

		fun.setParamValue("DBMTABLE", query);
		fun.setParamValue("DBMHEAD", "");

		UIXmlService vService = new UIXmlService(fun);
		vResult = vService.requestXML(MainGuiFrame.getClientSessionID(),MainGuiFrame.getServerSessionID());
		return vResult;
	}

	private String readThreadList(UIFunInputStructure aFunInput) {
		return null;
	}

	private String readUserList(UIFunInputStructure aFunInput) {
		return null;
	}

	/**
	 * The target file goes in FILE, and the call goes through UIXmlProvider.readXml. A QUERY
	 * parameter is sent as given; without one, the query is assembled from the filter parameters
	 * below.
	 */
	private String readLog(UIFunInputStructure aFunInput) {
		String result = null;

		File f = new File(aFunInput.getParamInputValue("FILE"));
		// The file must exist before any query is built. The exception reaches requestService,
		// which logs it and returns null.
		if(!f.exists())
			throw new RuntimeException("Errore non trovato il file da analizzare: " + aFunInput.getParamInputValue("FILE"));

		String query = aFunInput.getParamInputValue("QUERY");
		if(StringUtility.isEmpty(query)){
			//			 Carico la query dai parametri.
			//			DATAIN ORAIN DATAFIN ORAFIN TIPOMSG THREAD TIPOLOG SERVER/IP USER AMBIENTE SESSID MSG
			int rowToStart = 0;
			// A non-numeric STARTROW falls back to 0, which means no OFFSET is added.
			if(aFunInput.getParamInputValue("STARTROW") != null){
				try{
					rowToStart = Integer.parseInt(aFunInput.getParamInputValue("STARTROW"));
				}catch(Exception e){
					LogManager.warn(LogManager.LOGGER.ALL, "Attenzione: il parametro STARTROW, deve essere numerico", e);
					rowToStart = 0;
				}
			}
			int numRows = 10000;
			if(aFunInput.getParamValue("NUMROWS") != null){
				try{
					numRows = Integer.parseInt(aFunInput.getParamInputValue("NUMROWS"));
				}catch(Exception e){
					LogManager.warn(LogManager.LOGGER.ALL, "Attenzione: il parametro NUMROWS, deve essere numerico", e);
					numRows = 10000;
				}
				// An out-of-range NUMROWS only produces a warning and the value is still used
				// below. A negative value leaves the query without a LIMIT clause.
				if(numRows < 0 ||  numRows > 10000){
					LogManager.warn(LogManager.LOGGER.ALL, "Attenzione: il parametro NUMROWS, supera le 10.000 righe");
				}
			}
			Date dataIniziale = getDate(aFunInput,"DATAIN","ORAIN");
			Date dataFinale = getDate(aFunInput,"DATAFIN","ORAFIN");
			String tipoMsg  = aFunInput.getParamInputValue("TIPOMSG");
			String thread   = aFunInput.getParamInputValue("THREAD");
			String tipoLog  = aFunInput.getParamInputValue("TIPOLOG");
			String server   = aFunInput.getParamInputValue("SERVER");
			String user     = aFunInput.getParamInputValue("USER");
			String ambiente = aFunInput.getParamInputValue("ENV");
			String sessionID= aFunInput.getParamInputValue("SESSID");
			String msg 	    = aFunInput.getParamInputValue("MSG");

			// Each filter appends a clause ending in " and ", and the tail is trimmed afterwards.
			// Example: with only TIPOMSG "ERR", the text is "SELECT * FROM x WHERE ( TipMsg =
			// 'ERR' and "; the 5-character " and " is cut and ")" is added. With no filters, the
			// 8-character " WHERE (" is cut instead, leaving "SELECT * FROM x".
			query = "SELECT * FROM " + getTableName(f) + " WHERE (";
			if(dataIniziale != null)query+=" dataOra >= " + dataIniziale.getTime() + " and ";
			if(dataFinale!= null)query+=" dataOra <= " + dataFinale.getTime() + " and ";
			// These column names match the header line that normalize writes into its output file.
			query+= getWhereColumnCondition("TipMsg",tipoMsg);
			query+= getWhereColumnCondition("Thread",thread);
			query+= getWhereColumnCondition("TipLog",tipoLog);
			query+= getWhereColumnCondition("As400",server);
			query+= getWhereColumnCondition("User",user);
			query+= getWhereColumnCondition("Amb",ambiente);
			query+= getWhereColumnCondition("SesId",sessionID);
			query+= getWhereColumnCondition("Msg",msg);
			if(query.endsWith(" and ")){
				query = query.substring(0, query.length() - 5);
			}
			if(query.endsWith(" WHERE (")){
				query = query.substring(0, query.length() - 8);
			}else{
				query  +=  ")";
			}
			// OFFSET is only added together with LIMIT, so STARTROW has no effect when NUMROWS is
			// 0 or negative.
			if(numRows > 0){
				query+= " LIMIT " + numRows;
				if(rowToStart > 0){
					query += " OFFSET " + rowToStart;
				}
			}
		}

		UIFunInputStructure fun = new UIFunInputStructure();

		//Imposto funzione;
		fun.setCompServFunMetodo("EXB","JA_00_19","MAT.CSV");
		fun.setParamValue("FILE", aFunInput.getParamInputValue("FILE"));

		//Imposto la query
		fun.setParamValue("DBMHEAD", "1");
		fun.setParamValue("DBMTABLE", query);


		// Chiamo la funzione sul metodo.
		return  UIXmlProvider.readXml(fun);

	}

	/**
	 * Returns an empty string for a null value, so callers can concatenate the result without
	 * checking. Any '%' turns equality into LIKE. Example: column Msg with "O'Ne%" gives " Msg
	 * like 'O''Ne%' and ".
	 */
	private String getWhereColumnCondition(String columnName,String columnValue){
		if(columnValue == null)return "";
		// the CSV driver reads a double-quoted text as a column name: values go in single quotes
		String quotedValue = columnValue.replace("'", "''");
		if(columnValue.indexOf("%") >= 0){
			return " " + columnName + " like '" + quotedValue + "' and ";
		}else{
			return " " + columnName + " = '" + quotedValue + "' and ";
		}
	}

	/**
	 * Uses the same rule as the inline code in readLogDB: strip the last extension unless its dot
	 * is the first character.
	 */
	private String getTableName(File f) {

		int p = f.getName().lastIndexOf('.');
		if(p > 0)
			return f.getName().substring(0,p);
		else
			return f.getName();

	}

	/**
	 * Combina i parametri data (*YYMD, oggi se vuota) e ora in un'unica data.
	 * 
	 * @param aFunInput
	 * @param parNameData
	 * @param parNameOra
	 * @return null se entrambi i parametri sono vuoti
	 */
	private Date getDate(UIFunInputStructure aFunInput, String parNameData,String parNameOra) {

		// When both parts are empty there is no bound on that side, and readLog then leaves out
		// the matching dataOra clause.
		if(StringUtility.isEmpty(aFunInput.getParamInputValue(parNameData)) && StringUtility.isEmpty(aFunInput.getParamInputValue(parNameOra))){
			return null;
		}
		Date oraDate = TelbetixUtility.hourCodeToDate("I1", "2",aFunInput.getParamInputValue(parNameOra,"000000"));
		Date dataDate = null;
		if(StringUtility.isEmpty(aFunInput.getParamValue(parNameData))){
			dataDate = TelbetixUtility.codeToDate("D8", "*YYMD", DateTimeUtility.getDataOdiernaISO());
		}else{
			dataDate = TelbetixUtility.codeToDate("D8", "*YYMD", aFunInput.getParamInputValue(parNameData));
		}

		// The combined instant is the plain sum of the two epoch values. The date object is
		// changed in place and then returned.
		dataDate.setTime(dataDate.getTime() + oraDate.getTime());
		return dataDate;

	}

	/**
	 * Turns every line of every file in the folder into a grid row, with the file name prefixed so
	 * the first cell names the source. Example: line "a|b" in file "s1" yields the cells "s1", "a"
	 * and "b".
	 */
	private String readPerformanceStartup(UIFunInputStructure aFunInput) {
		// FOLDER defaults to the STARTUP subfolder of the log base path.
		String folder = aFunInput.getParamValue("FOLDER", LogUtility.getLogBasePath()+File.separator+"STARTUP");
		File f = new File(folder);
		// A missing folder, a plain file or a listing that returns null produces a warning and
		// null, which requestService passes on unchanged.
		if(f== null || !f.exists() || f.isFile() || f.listFiles() == null){
			LogManager.warn(LogManager.LOGGER.ALL, "la cartella " + folder + " non esiste o è vuota.");
			return null;
		}
		UIGridColumn[] cols = UIFileServicesManager.getLogFileGridCol(UIFileServicesManager.STARTUP_LOG);
		LinkedList<UIGridRow> gridRows = new LinkedList<UIGridRow>();
		File[] lf = f.listFiles();
		for(int i = 0; i < lf.length; i++){
			try {
				// A read failure on one file is printed and the loop continues with the next, so
				// the grid can hold rows from only some of the files.
				String[] rows = FileUtility.readFileRows(lf[i], -1);
				for(int j = 0; j < rows.length;j++){
					StringBuilder s = new StringBuilder(lf[i].getName()).append("|").append(rows[j]);

					// Splitting on '|' means the number of cells follows the number of separators
					// in each line.
					gridRows.add(new UIGridRow("","","",s.toString().split("[|]")));
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		UIGridRow[] gr = gridRows.toArray(new UIGridRow[gridRows.size()]);
		UIGridXmlObject g = new UIGridXmlObject(cols,gr);

		return g.getXml("", aFunInput.toString(), "", "");
	}

	/**
	 * Runs normalize on each ALL*.log file in DIR. The paths of the CSV files it produces are
	 * gathered as J1 PATHFILE objects in one lookup document.
	 */
	private String normalizeDir(UIFunInputStructure aFunInput) {

		Document vDocResult = UIXmlUtilities.buildLoocupDocument(aFunInput);
		// A missing DIR throws before any file is touched.
		File dir = new File(aFunInput.getParamValue("DIR"));
		if(dir== null || !dir.exists()){
			throw new RuntimeException("Errore: cartella non definita");
		}

		// Estraggo i file di Log che si chiamano ALL.
		FilenameFilter fileNameFilter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// only files starting with 'ALL' and ending in '.log'
				return(name.startsWith("ALL") && name.endsWith(".log"));
			}
		};

		// Preparo la lista di file
		File[] fl = dir.listFiles(fileNameFilter);

		// Analizzo la lista di file di log ALL*.log
		for(int i = 0; i < fl.length; i++){
			// Predispongo la funzione da richiamare su csv.
			UIFunctionDecoder funDec = new UIFunctionDecoder("F(TRE;JA_00_44;"+FUNMET.NRM_GLO.name()+") P(FILE("+fl[i].getAbsolutePath()+") FILEOUT("+getFileOutName(fl[i])+"))");
			// A failure on one file is logged, and the remaining files are still processed.
			try{
				// Esegue la funzione
				String vResult = normalize(funDec.getFunInput(),true);
				// Aggiungo l'output alla lista se non è null.
				if(vResult != null)
					UIXmlUtilities.addOggetto(vDocResult.getRootElement(), "J1", "PATHFILE", vResult, "");
			}catch(Exception e){
				LogManager.error(e);
			}
		}

		// Restituisco l'albero xml
		try {
			return UIXmlUtilities.writeToStringFromDocument(vDocResult);
		} catch (IOException e) {
			LogManager.error(e);
			return null;
		}
	}

	/**
	 * Maps a log file to a temp file with the same name plus ".csv", in the LOG area of the
	 * current server session; for example "ALL.log" becomes "ALL.log.csv". normalize and
	 * normalizeDir both depend on this returning the same path for the same input name.
	 */
	private String getFileOutName(File file) {
		File out = FileUtility.getLoocupTempFile(MainGuiFrame.getServerSessionID(),"LOG",file.getName()+".csv");
		return out.getAbsolutePath();
	}

	/**
	 * Unisce i file di log ruotati e li converte in un file csv separato da tabulazioni.
	 * 
	 * @param aFunInput
	 * @param aReturnFileOutputName se true restituisce solo il percorso del file creato
	 * @return percorso del file creato, oppure Xml che lo contiene
	 */
	private String normalize(UIFunInputStructure aFunInput, boolean aReturnFileOutputName) {

		// FILE must name an existing file. Every sibling whose name starts with this name is
		// merged in as well.
		File f = new File(aFunInput.getParamValue("FILE"));
		if(f== null || !f.exists()){
			throw new RuntimeException("Errore: il file non è definito");
		}

		File fo = new File(getFileOutName(f));
		BufferedReader in = null;
		BufferedWriter wr = null;

		String encoding = FileUtility.getEncoding(f.getAbsolutePath());

		// Matches a timestamp token such as "20 dec 2012 17:22:58,502", where the month must be
		// lowercase letters. A token that does not match still keeps its column, with Data and Ora
		// left empty.
		Pattern patternDataOra= Pattern.compile("([0-9]{2} [a-z]+ [0-9]{4}) ([0-9]{2}:[0-9]{2}:[0-9]{2},[0-9]{3})");

		try {
			//Prelevo la lista di file candidati all'unione
			File[] sortedFileList = getSortedLogFileList(f);
			//Controllo lo spazio necessario alla creazione del file unito
			long freeSpace = f.getFreeSpace();
			long totalRequiredSpace = 0;
			for(int i = 0; i < sortedFileList.length;i++){
				totalRequiredSpace+=sortedFileList[i].length();
			}
			if(totalRequiredSpace > freeSpace){
				LogManager.warn(LogManager.LOGGER.ALL,"Spazio disco insufficiente! Impossibile normalizzare il file di log");
				Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);
				UIXmlUtilities.addMessage(d,LangManager.getMsgDef("MSG.1093", "Spazio disco insufficiente! Impossibile normalizzare il file di log"), "", 90, UIMessageObject.TYPE.INFORMATION);
				return UIXmlUtilities.writeToStringFromDocument(d);
			}
			//Unisco i file applicando una append

			if(sortedFileList.length > 0){
				//COpio nel file temporaneo.
				File destFile = FileUtility.getLoocupTempFile(MainGuiFrame.getServerSessionID(),"LOG","TMP_"+System.currentTimeMillis()+"_"+f.getName());
				if(destFile.exists()){
					destFile.delete();
				}
				for(int j = 0; j < sortedFileList.length; j++){
					// The append flag is false only for the first segment in the order from
					// getSortedLogFileList; each later segment is added at the end.
					long size = FileUtility.copy_appendNIO(sortedFileList[j],destFile,j !=0);
					System.out.println("size="+size);
				}
				// From here f points to the merged copy, so the reading below covers every
				// segment. The output name was already fixed from the original file name.
				f = destFile;
			}


			String vStr = null;
			in = new BufferedReader(new InputStreamReader(new FileInputStream(f),encoding));

			// Input and output both use the encoding detected on the original file.
			wr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fo),encoding));
			String t = "\t";

			// Sixteen header columns. Token 1 becomes DataOra, Data and Ora, and tokens 2 to 14
			// fill the rest, so every data row has the same width.
			wr.write("DataOra" + t +
					 "Data" + t + 
					 "Ora" + t +
					 "TipMsg" + t +
					 "Thread" + t +
					 "TipLog" + t +
					 "User"+ t +
					 "As400" + t +
					 "SesId" + t +
					 "Liv" + t +
					 "Amb" + t +
					 "n" + t +
					 "Rich" + t +
					 "TipRich" + t + 
					 "Var" + t + 
					 "Msg"
					);
			wr.write("\r\n");


			Matcher m = null;
			String nRich = null;
			int count = 0;
			StringBuilder b = new StringBuilder();
			// A record starts at a line beginning with RGCMN and takes in every following line,
			// joined with no separator, until the next RGCMN line. The "|| b.length() > 0" part
			// keeps the loop running one more pass at end of file, so the last record is written.
			// Text before the first RGCMN line forms a record of its own.
			while ((vStr = in.readLine()) != null || b.length() > 0) {
				if(b.length() >0 && (vStr == null || vStr.startsWith("RGCMN"))){
					String s = b.toString();
					// Token 0 holds the RGCMN marker and is never written. Only tokens 1 to 14 are
					// used, so tokens past index 14 in a long record are dropped.
					String[] tok = s.split("[\t]");
					for(int i = 1; i < 15;i++){
						// Short record (fewer than 15 tokens): its middle tokens go out in order,
						// the gap is padded with tabs, and its last token always lands in the Msg
						// column. Example: with 10 tokens, tokens 1 to 8 are written, then five
						// empty columns for i = 9 to 13, then token 9 at i = 14, giving 16 columns
						// in all.
						if(tok.length < 15){
							if(i<= tok.length -2){
								if(i == 1){
									// The raw timestamp is kept and followed by its yyyyMMdd date
									// and its time in milliseconds from convertiOra. Without a
									// match, two empty columns keep the row aligned.
									m = patternDataOra.matcher(tok[i]);
									if(m.matches()){
										wr.write(tok[i]);
										wr.write("\t");
										wr.write(convertiData(m.group(1)));
										wr.write("\t");
										wr.write(convertiOra(m.group(2)));
									}else{
										wr.write(tok[i]);
										wr.write("\t");
										wr.write("\t");
									}
								}else{
									wr.write(tok[i]);
								}
								wr.write("\t");
							}else{
								if(i < 14){
									wr.write("\t");
								}else{
									wr.write(tok[tok.length-1]);
								}
							}
						}else{
							// writes the line content in the above order
							if(i == 1){
								m = patternDataOra.matcher(tok[i]);
								if(m.matches()){
									wr.write(tok[i]);
									wr.write("\t");
									wr.write(convertiData(m.group(1)));
									wr.write("\t");		
									wr.write(convertiOra(m.group(2)));
								}else{
									wr.write(tok[i]);
									wr.write("\t");
									wr.write("\t");
								}
							}else{
								wr.write(tok[i]); // data || ora || tipMsg || thread || tipLog || User || server || sesId || liv || amb || n || rich || tipRich || var || msg
							}
							// No tab is written after column 14, so each row ends on the Msg value
							// right before the CRLF.
							if(i<14)wr.write("\t");
							if(i >15){
								wr.write(", ");
							}
						}
					}
					// The buffer is reset before the current RGCMN line is appended below, and
					// that line becomes the start of the next record.
					b = new StringBuilder();
					wr.write("\r\n");
					count++;
				}
				if(vStr != null)
					b.append(vStr);
			}

		} catch (Exception e) {
			LogManager.error(e);
		} finally{
			if(in!= null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if(wr != null)
				try {
					wr.flush();
					wr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		// The flag chooses the form of the result: normalizeDir takes the bare path, while NRM.GLO
		// gets a lookup document holding the path as a J7 CSV object.
		if(aReturnFileOutputName){
			return fo.getAbsolutePath();
		}else{
			Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);
			UIXmlUtilities.addOggetto(d.getRootElement(), "J7", "CSV", fo.getAbsolutePath(), "");
			try {
				return UIXmlUtilities.writeToStringFromDocument(d);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Follows the same checks, merge and RGCMN record splitting as normalize, with a twelve-column
	 * header. It also tracks the smallest and largest number of tab-separated tokens per record,
	 * logs under NRM each record that sets a new maximum, and prints both counts at the end.
	 */
	private String normalize_test(UIFunInputStructure aFunInput, boolean aReturnFileOutputName) {

		File f = new File(aFunInput.getParamValue("FILE"));
		if(f== null || !f.exists()){
			throw new RuntimeException("Errore: il file non è definito");
		}

		File fo = new File(getFileOutName(f));
		BufferedReader in = null;
		BufferedWriter wr = null;

		String encoding = FileUtility.getEncoding(f.getAbsolutePath());

		Pattern patternDataOra= Pattern.compile("([0-9]{2} [a-z]+ [0-9]{4}) ([0-9]{2}:[0-9]{2}:[0-9]{2},[0-9]{3})");

		try {
			//Prelevo la lista di file candidati all'unione
			File[] sortedFileList = getSortedLogFileList(f);
			//Controllo lo spazio necessario alla creazione del file unito
			long freeSpace = f.getFreeSpace();
			long totalRequiredSpace = 0;
			for(int i = 0; i < sortedFileList.length;i++){
				totalRequiredSpace+=sortedFileList[i].length();
			}
			if(totalRequiredSpace > freeSpace){
				LogManager.warn(LogManager.LOGGER.ALL,"Spazio disco insufficiente! Impossibile normalizzare il file di log");
				Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);
				UIXmlUtilities.addMessage(d,LangManager.getMsgDef("MSG.1093", "Spazio disco insufficiente! Impossibile normalizzare il file di log"), "", 90, UIMessageObject.TYPE.INFORMATION);
				return UIXmlUtilities.writeToStringFromDocument(d);
			}
			//Unisco i file applicando una append

			if(sortedFileList.length > 0){
				//COpio nel file temporaneo.
				File mergedSourceFile = FileUtility.getLoocupTempFile(MainGuiFrame.getServerSessionID(),"LOG","TMP_"+System.currentTimeMillis()+"_"+f.getName());
				if(mergedSourceFile.exists()){
					mergedSourceFile.delete();
				}
				for(int j = 0; j < sortedFileList.length; j++){
					long size = FileUtility.copy_appendNIO(sortedFileList[j],mergedSourceFile,j !=0);
					System.out.println("size="+size);
				}
				f = mergedSourceFile;
			}


			String vStr = null;
			in = new BufferedReader(new InputStreamReader(new FileInputStream(f),encoding));

			wr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fo),encoding));
			String t = "\t";

			wr.write("DataOra" + t +
					 "Data" + t + 
					 "Ora" + t +
					 "TipMsg" + t +
					 "Thread" + t +
					 "TipLog" + t +
					 "User"+ t +
					 "As400" + t +
					 "SesId" + t +
					 "Progr" + t + 
					 "Env" + t + 
					 "Msg"
					);
			wr.write("\r\n");


			Matcher m = null;
			String nRich = null;
			int count = 0;
			StringBuilder b = new StringBuilder();
			// min starts at 100 and max at 0, so the first record sets both.
			int min = 100;
			int max = 0;
			while ((vStr = in.readLine()) != null) {
				if(b.length() >0 && vStr.startsWith("RGCMN")){
					String s = b.toString();
					String[] tok = s.split("[\t]");
					min = Math.min(min, tok.length);
					if(tok.length > max){
						LogManager.info("NRM","TOK=" + tok.length + " " + s);
					}
					max = Math.max(max, tok.length);
					for(int i = 14444; i < 12;i++){
						if(i == 1){
							m = patternDataOra.matcher(tok[i]);
							if(m.matches()){
								wr.write(tok[i]);
								wr.write("\t");
								wr.write(convertiData(m.group(1)));
								wr.write("\t");		
								wr.write(convertiOra(m.group(2)));
							}else{
								wr.write(tok[i]);
								wr.write("\t");
								wr.write("\t");
							}
						}
						if(i < 11 && tok.length +1  <= i ){
							wr.write("\t");
						}else if(i == 11 && tok.length +1  <= i){
							wr.write(tok[tok.length-1]);
						}else{
							wr.write(tok[i]);
						}
					}
					b = new StringBuilder();
					wr.write("\r\n");
					count++;
				}
				b.append(vStr);
			}

			System.out.println("min=" + min + " max ="+max);
		} catch (Exception e) {
			LogManager.error(e);
		} finally{
			if(in!= null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if(wr != null)
				try {
					wr.flush();
					wr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		if(aReturnFileOutputName){
			return fo.getAbsolutePath();
		}else{
			Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);
			UIXmlUtilities.addOggetto(d.getRootElement(), "J7", "CSV", fo.getAbsolutePath(), "");
			try {
				return UIXmlUtilities.writeToStringFromDocument(d);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Collects the files in the same folder whose names start with f's name, such as ALL.log,
	 * ALL.log.1 and ALL.log.2, and orders them with isAfter. Example: [ALL.log, ALL.log.1,
	 * ALL.log.2] ends as [ALL.log.2, ALL.log.1, ALL.log], with higher numeric suffixes first and
	 * the .log file last.
	 */
	private File[] getSortedLogFileList(final File f) {

		File folder = f.getParentFile();
		final String logFileName = f.getName();
		File[] logFileList = folder.listFiles( new FilenameFilter()
		{
			public boolean accept( File dir, String name )
			{
				if(name.startsWith(logFileName)){
					return true;
				}
				else
				{
					return false;
				}
			}
		} ) ;

		// f itself passes the filter, so a single match is f alone and needs no sorting.
		if(logFileList.length==1){
			return logFileList;
		}
		//Ordino i file
		for(int i = 0; i < logFileList.length-1;i++){
			for(int j=i; j < logFileList.length; j++){
				if(isAfter(logFileList[i].getName(),logFileList[j].getName())){
					File x = logFileList[i];
					logFileList[i] = logFileList[j];
					logFileList[j] = x;
				}
			}
		}
		return logFileList;
	}

	/**
	 * 
	 * @param name1
	 * @param name2
	 * @return true se name1 viene dopo name2
	 */
	private boolean isAfter(String name1, String name2) {

		// A name ending in .log always sorts last. Otherwise both names must end in a number after
		// their last dot; a non-numeric suffix throws NumberFormatException, which normalize
		// catches and logs.
		if(name1.endsWith(".log")){
			return true;
		}
		if(name2.endsWith(".log")){
			return false;
		}

		int id1 = Integer.parseInt(name1.substring(name1.lastIndexOf('.') +1 ));
		int id2 = Integer.parseInt(name2.substring(name2.lastIndexOf('.') +1 ));

		// The larger suffix comes first, and equal suffixes also report true.
		if(id1 > id2){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * Request lines: captures the date, the time, a 10-digit request number and the FUN text as
	 * groups 1 to 4.
	 */
	String request 	 = "RGCMN\t([0-9]{2} [a-z]+ [0-9]{4}) ([0-9]{2}:[0-9]{2}:[0-9]{2},[0-9]{3}).*?requestXML.*?([0-9]{10}).*?FUN=(.*)";
	/**
	 * Response lines: captures the same first three groups, then the TIME and RESP_SIZE values and
	 * the remaining text as groups 4 to 6.
	 */
	String response  = "RGCMN\t([0-9]{2} [a-z]+ [0-9]{4}) ([0-9]{2}:[0-9]{2}:[0-9]{2},[0-9]{3}).*?AS400 XML_RES.*?([0-9]{10}).*?TIME=\"([0-9]*)\" RESP_SIZE=\"([0-9]*)\"(.*)";
	String time   = null;
	String lungRis  = null;

	/**
	 * Builds a seven-column grid with one row per RGCMN line that matches the response pattern.
	 * Each row holds a running number, the raw and converted date and time, TIME, RESP_SIZE, and
	 * the Funzione attribute of the Service element in the trailing XML.
	 */
	private String extractTime(UIFunInputStructure aFunInput) {

		File f = new File(aFunInput.getParamValue("FILE"));
		if(f== null || !f.exists()){
			throw new RuntimeException("Errore: il file non è definito");
		}

		//gridCol
		UIGridColumn[] cl = new UIGridColumn[]{
				new UIGridColumn("C001", "N.Rich.", "", "10", "", "", "", ""),
				new UIGridColumn("C002", "Data-Ora", "", "30", "H", "", "", ""),
				new UIGridColumn("C003", "Data", "", "8", "", "", "", ""),
				new UIGridColumn("C004", "Ora", "", "6", "", "", "", ""),
				new UIGridColumn("C005", "Time", "", "10", "", "NR", "", ""),
				new UIGridColumn("C006", "lungh. Risp", "", "10", "", "", "", ""),
				new UIGridColumn("C007", "Fun", "", "256", "", "", "", ""),
		};

		BufferedReader in = null;

		Pattern patternResponse  = Pattern.compile(response);

		Vector<UIGridRow> rows = new Vector<UIGridRow>();
		// FileReader uses the platform default charset, while normalize detects the encoding.
		try {
			in = new BufferedReader(new FileReader(f));
			String vStr = null;
			Matcher m = m = null;
			String nRich = null;
			int count = 0;
			while ((vStr = in.readLine()) != null) {
				if(vStr.startsWith("RGCMN")){
					Matcher matcherResponse =patternResponse.matcher(vStr);
					if(matcherResponse.matches()){
						String data = matcherResponse.group(1);
						String ora  = matcherResponse.group(2);
						String time =  matcherResponse.group(4);
						String size =  matcherResponse.group(5);
						String resp = matcherResponse.group(6);
						String fun = null;
						try{
							// A response whose trailing text is not parseable XML still yields a
							// row, with a null Fun cell.
							Document doc = UIXmlUtilities.buildDocumentFromXmlString(resp.trim());
							fun = doc.getRootElement().element("Service").attributeValue("Funzione");
						}catch(Exception e){
							e.printStackTrace();
							System.err.println("resp="+resp);
						}


						// count++ numbers only the matching lines starting from 0, so N.Rich. is a
						// sequence and not the request number captured in group 3.
						UIGridRow row = new UIGridRow("","","", new String[]{""+count++,data+ " " +ora,convertiData(data),convertiOra(ora),time,size,fun});
						rows.add(row);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally{
			if(in!= null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		UIGridXmlObject g = new UIGridXmlObject(cl,rows.toArray(new UIGridRow[rows.size()]));

		return g.getXml("", aFunInput.toString(), "", "");
	}

	/**
	 * Pairs request and response lines by their 10-digit request number, using two tables keyed by
	 * that number; a later line with the same number replaces the earlier one. Each pair is
	 * matched again and printed to standard output, requests without a response are reported on
	 * standard error, and the method returns null.
	 */
	private String extractPerformanceFromQueueFile(UIFunInputStructure aFunInput) {

		File f = new File(aFunInput.getParamValue("FILE"));
		if(f== null || !f.exists()){
			throw new RuntimeException("Errore: il file non è definito");
		}

		//gridCol
		UIGridColumn[] cl = new UIGridColumn[]{
				new UIGridColumn("C001", "N.Rich.", "", "10", "", "", "", ""),
				new UIGridColumn("C002", "Data-Ora", "", "30", "H", "", "", ""),
				new UIGridColumn("C003", "Data", "", "8", "", "", "", ""),
				new UIGridColumn("C004", "Ora", "", "6", "", "", "", ""),
				new UIGridColumn("C005", "Fun", "", "256", "", "", "", ""),
				new UIGridColumn("C006", "Time", "", "10", "", "NR", "", ""),
				new UIGridColumn("C007", "lungh. Risp", "", "10", "", "", "", ""),
		};

		StringBuffer xml = new StringBuffer();
		BufferedReader in = null;

		Hashtable<String,String> requestToAnalize = new  Hashtable<String,String>();
		Hashtable<String,String> responseToAnalize = new Hashtable<String,String>();

		Pattern patternRequest   = Pattern.compile(request);
		Pattern patternResponse  = Pattern.compile(response);


		try {

			in = new BufferedReader(new FileReader(f));

			String vStr = null;
			Matcher requestMatcher = null;
			String nRich = null;
			while ((vStr = in.readLine()) != null) {
				// Lines not starting with RGCMN are skipped. A line is tried as a request first,
				// and only when that fails is it tried as a response.
				if(!vStr.startsWith("RGCMN")){
					continue;
				}
				requestMatcher = patternRequest.matcher(vStr);
				if(requestMatcher.matches()){
					nRich = requestMatcher.group(3);
					requestToAnalize.put(nRich, vStr);
				}else{
					Matcher responseMatcher =patternResponse.matcher(vStr);
					if(responseMatcher.matches()){
						nRich = responseMatcher.group(3);
						responseToAnalize.put(nRich,vStr);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally{
			if(in!= null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		// Hashtable key order is unspecified, so the printed order need not follow the order of
		// the file.
		Enumeration<String> keys = requestToAnalize.keys();

		while(keys.hasMoreElements()){
			String key = keys.nextElement();
			String req = requestToAnalize.get(key);
			String res = responseToAnalize.get(key);
			if(res == null){
				System.err.println("Errore manca risposta a richiesta " + req);
				continue;
			}
			Matcher requestMatcher = patternRequest.matcher(req);
			if(requestMatcher.matches()){
				// Group(1) -> data timeStamp
				// Group(2) -> Ora timeStamp
				// Group(3) -> numero richiesta
				// Group(4) -> Funzione
				String fun = requestMatcher.group(4);
				String data = requestMatcher.group(1);
				String ora = requestMatcher.group(2);
				String nRich = requestMatcher.group(3);

				String dataOra = data+ " " +ora;

				Matcher responseMatcher = patternResponse.matcher(res);
				if(responseMatcher.matches()){
					// group(4) = time, group(5)=lunghezza risposta
					String time   = responseMatcher.group(4);
					String lungRis = responseMatcher.group(5);

					System.out.println("nRich=" + nRich + " data=" + data + " ora=" + ora + " time=" + time + " lungRis="+lungRis + " fun="+fun);

				}else{
					System.out.println("NO match resp!");
				}

			}else{
				System.out.println("NO match req!");
			}

		}

		return null;
	}

	/**
	 * Converts "20 dec 2012" to "20121220". Month names are parsed with the default locale, and
	 * any parse failure gives "00000000".
	 */
	private String convertiData(String data) {
		//20 dec 2012
		SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
		try {
			Date d =format.parse(data);
			SimpleDateFormat outFmt = new SimpleDateFormat("yyyyMMdd"); 
			return outFmt.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "00000000";
	}

	/**
	 * Returns the parsed time as epoch milliseconds on 1 January 1970 in the default time zone, so
	 * the value is a pure time-of-day offset only under UTC. Example: "17:22:58,502" gives
	 * 62578502 under UTC. A parse failure gives "000000".
	 */
	private String convertiOra(String ora) {
		//17:22:58,502
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss,SSS");
		try {
			Date d =format.parse(ora);
			return ""+d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "000000";
	}
	/**
	 * Holds the last value seen by convertiOra_test and is shared by all calls on this instance.
	 */
	long lastTime = 0;
	/**
	 * Returns the time in milliseconds, a tab, then the gap from the previous call's time, which
	 * is 0 on the first call. Example: 17:22:58,502 followed by 17:22:59,000 gives a gap of 498.
	 */
	private String convertiOra_test(String ora) {
		//17:22:58,502
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss,SSS");
		try {
			Date d =format.parse(ora);
			String s = ""+d.getTime() + "\t" + (lastTime > 0 ? (d.getTime()-lastTime) : 0);
			lastTime = d.getTime();
			return s;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "000000";
	}

	/**
	 * Runs the NRM.GLD path on one directory with a null frame. The decoder string carries the
	 * function and the DIR parameter into requestService.
	 */
	public static void main(String[] args) {


		UILogFileAnalizer lfa = new UILogFileAnalizer(null);

		UIFunctionDecoder fd = new UIFunctionDecoder("F(EXB;JA_00_44;NRM.GLD) P(DIR(C:\\Users\\user.example\\Desktop\\Lo_LOG\\customer\\log_20150525\\GLOBAL\\))");
		lfa.requestService(fd.getFunInput());

	}

}
