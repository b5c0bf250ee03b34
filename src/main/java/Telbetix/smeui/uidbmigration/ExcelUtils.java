/*
 * Reads Excel workbooks with Apache POI and turns the selected sheets into an in-memory list of
 * rows, where each row is a list of cell values. extractExcelCells copies the request parameters
 * into fields and then calls convertExcelToCSV, which validates its arguments and runs
 * openWorkbook and convertToArrayList for each workbook file. openWorkbook prepares the workbook,
 * evaluator and formatters, and convertToArrayList reads them through rowToArrayList or
 * rowToArrayListExt. Because all of this state lives in instance fields, one instance should run
 * one conversion at a time. Empty or unmatched sheets add LoocupMessage entries to errorList
 * instead of throwing.
 */
package Telbetix.smeui.uidbmigration;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.LoocupMessage;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ooxml.POIXMLException;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.apache.poi.ss.format.CellGeneralFormatter;
import org.apache.poi.ss.format.CellNumberFormatter;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelUtils {
	/**
	 * Current workbook. openWorkbook and getSheetNameList replace it, and convertToArrayList reads
	 * it.
	 */
	private Workbook workbook = null;

	/**
	 * Result rows. Each convertExcelToCSV call replaces this list, and every file in that call
	 * appends to it. In non-flat mode a missing sheet row is stored as a null entry.
	 */
	private ArrayList<ArrayList<Object>> csvData = null;
	
	/**
	 * Created lazily on the first warning and only ever appended to, so messages from earlier
	 * conversions on the same instance stay in it.
	 */
	private ArrayList<LoocupMessage> errorList = null;
	
	/**
	 * Largest cell count of any row built so far. saveCSVFile pads every line to this width.
	 */
	private int maxRowWidth = 0;
	
	/**
	 * Either EXCEL_STYLE_ESCAPING or UNIX_STYLE_ESCAPING. escapeEmbeddedCharacters uses it to
	 * choose the quoting scheme.
	 */
	private int formattingConvention = 0;
	
	/**
	 * Created in openWorkbook. The constructor argument true makes POI emulate CSV output.
	 */
	private DataFormatter	formatter 	= null;
	private CellGeneralFormatter	cellGeneralFormatter 	= null;
	/**
	 * Used only for numbers whose cell format is "General". It uses a comma as the decimal
	 * separator, keeps 4 to 6 fraction digits and has no minimum integer digits, so 3 becomes
	 * "3,0000" and 0.5 becomes ",5000".
	 */
	private DecimalFormat		cellNumberFormatter 	= null;
	
	/**
	 * Used only by rowToArrayListExt. There it recalculates formula cells, while the plain row
	 * path reads cached results instead.
	 */
	private FormulaEvaluator evaluator = null;
	
	private String separator = null;
	
	private static final String CSV_FILE_EXTENSION = ".csv";
	private static final String DEFAULT_SEPARATOR = ",";
	private static final int EXCEL_STYLE_ESCAPING = 0;
	private static final int UNIX_STYLE_ESCAPING = 1;
	
	/**
	 * Either "TRUE", meaning skip the first row, or a number that is used as the 0-based starting
	 * row index.
	 */
	private String skipHead = null;
	
	/**
	 * The SHEETNAME value split on ';'. It is assigned only when the parameter is present, so a
	 * later call on the same instance without SHEETNAME keeps the previous list.
	 */
	private String[] sheetNameList = null;
	
	private String headObj = null;
	private String dataMode;

	/**
	 * Number of rows serialized by the most recent extractExcelCellsToFile call.
	 */
	private int iRowCount;

	private String startRow;
	private String numRows;
	private String maxCols;
	private String sheetNameParam;
	private String addSheetNameCol;
	private String addSheetMetadataCol;
	private String sheetTransformMode;

	/**
	 * Highest row index scanned when convertToArrayList infers the last non-empty column.
	 */
	public static final int MAX_CHECH_ROWS = 1000;
	
	/** fogli separati da ';', indicati per nome, numero o intervallo (es. 1;2;3 indica i fogli 1,2,3, 203-413 indica i fogli dal 203 al 413) */ 
    public static final String PARAM_SHEETNAME = "SHEETNAME";

    /** TRUE oppure numero della riga di partenza */ 
    public static final String PARAM_SKIPHEAD = "SKIPHEAD";
    
    public static final String PARAM_HEADOBJ = "HEADOBJ";

    public static final String PARAM_UPDSCP = "UPDSCP";

    public static final String PARAM_FILLZR = "FILLZR";

    public static final String PARAM_SCPSEC = "SCPSEC";

    public static final String PARAM_DATAMODE = "DATAMODE";

    public static final String PARAM_MAXSIZEMSG = "MAXSZMSG";

    public static final String DATAMODE_RAW = "RAW";
    public static final String DATAMODE_OBJECT = "OBJECT";
    
    
    /** riga da cui iniziare ad analizzare il foglio, prevale su SKIPHEAD (es:2) */ 
    public static final String PARAM_STARTROW = "STARTROW";
    
    /** ultima riga da leggere (es:20) */ 
    public static final String PARAM_NUMROWS = "NUMROWS";
    
	public static final String PARAM_SETUP_NAME = "SETUPNAME";
    
    public static final String PARAM_NR_AUTO = "NRAUTO";
    
    /** numero massimo di colonne da leggere in un foglio Excel */ 
    public static final String PARAM_NUMCOLS = "NUMCOLS";
    
    public static final String PARAM_LMAXCOL = "LMAXCOL";

    /** se YES aggiunge il nome del foglio in coda a ogni riga del risultato */
	public static final String PARAM_ADDCOLSHEETNAME = "ADDSHNAME";	
	
	public static final String PARAM_ADDCOLSHEETMETADATA = "ADDMETADATA";	
	
	/** trasforma il foglio di lavoro in struttura flat
	 *  F1 R1 C1 -> A1   <nome_foglio> | cella | dato
	 *  F1 R1 C2 -> B1
	 *     ...
	 *  F1 R2 C1 -> A2
	 *  F1 R2 C2 -> B2
	 *  */
	public static final String PARAM_SHEETRANSFORM = "TRANSFORM";	
	/** trasforma il foglio di lavoro in struttura flat */
	public static final String FLAT_ROW="FLAT_ROW";
	/** trasforma il foglio di lavoro in struttura flat con esclusione celle vuote */
	public static final String FLAT_ROW_NOEMPTY="FLAT_ROW_NOEMPTY";	

	/**
	 * Uses a comma separator and Excel-style escaping.
	 */
	private void convertExcelToCSV(String strSource, String strDestination) throws FileNotFoundException, IOException, IllegalArgumentException, UIDBMigrationException {
		convertExcelToCSV(strSource, strDestination, DEFAULT_SEPARATOR, EXCEL_STYLE_ESCAPING);
	}
	
	
	/**
	 * Runs extractExcelCells and writes each row as its own object on one ObjectOutputStream in a
	 * session temp file. A reader must call readObject once per row, and getRowCount gives that
	 * count. Null rows are written as null objects and still counted.
	 */
	public File extractExcelCellsToFile(String strSource, Map<String,String> params ) throws FileNotFoundException, IOException, IllegalArgumentException, UIDBMigrationException {
		ArrayList<ArrayList<Object>> cells = extractExcelCells(strSource, params);
		File file = FileUtility.getLoocupTempFile(MainGuiFrame.getServerSessionID(), "XLS2MAT", null);
		FileOutputStream fos = new FileOutputStream(file);
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		// Reset before the loop so that the count reflects only this file.
		iRowCount = 0;
		
		
		for (ArrayList<Object> arrayList : cells) {
			oos.writeObject(arrayList);
			iRowCount++;
		}
		// Closing the object stream also closes the underlying FileOutputStream.
		oos.close();
		return file;
	}
	
	
	/**
	 * Returns null if no conversion on this instance has produced a warning.
	 */
	public ArrayList<LoocupMessage> getErrorList() {
		return this.errorList;
	}
	public void setErrorList(ArrayList<LoocupMessage> pErrorList) {
		this.errorList = pErrorList;
	}
	

	/**
	 * Meaningful only after extractExcelCellsToFile. extractExcelCells alone does not update it.
	 */
	public int getRowCount() {
		return iRowCount;
	}
	
	/** restituisce le righe lette dal file Excel, ognuna come lista dei valori delle celle */
	public  ArrayList<ArrayList<Object>> extractExcelCells(String strSource, Map<String,String> params) throws FileNotFoundException, IOException, IllegalArgumentException, UIDBMigrationException{
		// Every parameter is stored in a field before the conversion starts, because
		// convertToArrayList and the row readers read these fields and not the map.
		if(params.get(PARAM_SHEETNAME)!=null)
		{	sheetNameList=params.get(PARAM_SHEETNAME).split("[;]");
		}	
		
		// The raw text is kept so the "sheet not found" message can show exactly what was
		// requested.
		sheetNameParam=params.get(PARAM_SHEETNAME);
		skipHead=params.get(PARAM_SKIPHEAD);
		dataMode=params.get(PARAM_DATAMODE);

		startRow=params.get(PARAM_STARTROW);
		numRows=params.get(PARAM_NUMROWS);
		maxCols=params.get(PARAM_NUMCOLS);
		
		// Without DATAMODE, cells come back as formatted strings and never as Date or Double
		// objects.
		if(StringUtility.isEmpty(dataMode))
			dataMode=DATAMODE_RAW;

		addSheetNameCol=params.get(PARAM_ADDCOLSHEETNAME);
		addSheetMetadataCol=params.get(PARAM_ADDCOLSHEETMETADATA);
		sheetTransformMode=params.get(PARAM_SHEETRANSFORM);
		// The temp directory is only checked for existence; no CSV file is written here, and the
		// rows are returned from csvData.
		this.convertExcelToCSV(strSource, FileUtility.getAbsolutePath( System.getProperty("java.io.tmpdir")));// mandare la directory temporanea
		return csvData;
	}

	
	private void convertExcelToCSV(String strSource, String strDestination, String separator) throws FileNotFoundException, IOException, IllegalArgumentException, UIDBMigrationException {
		this.convertExcelToCSV(strSource, strDestination, separator, EXCEL_STYLE_ESCAPING);
	}
	
	
	/**
	 * Checks are ordered: the source must exist, the destination must exist and be a directory,
	 * and the convention must be 0 or 1. Each failure throws IllegalArgumentException before any
	 * field changes. A directory source is expanded to its .xls and .xlsx files, and each file's
	 * rows are appended to one shared csvData.
	 */
	private void convertExcelToCSV(String strSource, String strDestination, String separator, int formattingConvention) throws FileNotFoundException, IOException, IllegalArgumentException, UIDBMigrationException {
		File source = FileUtility.getFile(strSource);
		File destination = FileUtility.getFile(strDestination);
		File[] filesList = null;
		String destinationFilename = null;
		
		// Perform some sanity checks on the input parameters
		if (source != null && !source.exists()) {
			throw new IllegalArgumentException("The source for the Excel file(s) cannot be found.");
		} else if (!destination.exists()) {
			throw new IllegalArgumentException("The folder/directory for the converted CSV file(s) does not exist.");
		} else if (!destination.isDirectory()) {
			throw new IllegalArgumentException("The destination for the CSV file(s) is not a directory/folder.");
		} else if (formattingConvention != EXCEL_STYLE_ESCAPING && formattingConvention != UNIX_STYLE_ESCAPING) {
			throw new IllegalArgumentException("The value passed to the formattingConvention parameter is out of range.");
		}
		
		// Set the separator
		this.separator = separator;
		
		// Set up the formatting convention
		this.formattingConvention = formattingConvention;
		
		// Check to see if the source is a directory or file
		if (source.isDirectory()) {
			// Filtering is by case-sensitive file-name suffix, so "DATA.XLS" is not picked up from
			// a folder.
			filesList = source.listFiles(new ExcelFilenameFilter());
		} else {
			filesList = new File[] { source };
		}
		
		// Convert the contents of the file(s)
		csvData = new ArrayList<ArrayList<Object>>();
		// The workbook and formatter fields are replaced for each file, so convertToArrayList
		// always reads the file opened just before it.
		for (File excelFile : filesList) {
			this.openWorkbook(excelFile);
			this.convertToArrayList();
		}
		
	}
	
	
	/**
	 * Picks HSSF when the name ends in ".xls", ignoring case, and XSSF for any other name. POI's
	 * format-mismatch exceptions and OutOfMemoryError are rethrown as UIDBMigrationException with
	 * localized text. The input stream is closed in every case.
	 */
	private void openWorkbook(File file) throws FileNotFoundException, IOException, UIDBMigrationException {
		FileInputStream fis = null;
		try {
			LogManager.logSYSOUT("Opening workbook [" + file.getName() +"]");
			fis = new FileInputStream(file);
			
			// Open the workbook and then create the FormulaEvaluator and
			// DataFormatter instances that will be needed to, respectively,
			// force evaluation of forumlae found in cells and create a
			// formatted String encapsulating the cells contents.
			if(file.getName().toLowerCase().endsWith(".xls") ){
				// HSSF throws OfficeXmlFileException when given an OOXML file, which maps to the
				// "not XLS" message.
				workbook = new HSSFWorkbook(fis);
			}
			else			
				workbook = new XSSFWorkbook(fis);

			evaluator = workbook.getCreationHelper().createFormulaEvaluator();
			formatter = new DataFormatter(true);
			cellGeneralFormatter =new CellGeneralFormatter() ;
			// Starts from the default locale's symbols and then forces a comma decimal separator
			// and a dot grouping separator, so the output does not depend on the machine locale.
			DecimalFormatSymbols dcs = DecimalFormatSymbols.getInstance();
			dcs.setDecimalSeparator(',');
			dcs.setGroupingSeparator('.');
			cellNumberFormatter= new DecimalFormat("###.0000##",dcs );
			
			
		}
		catch (POIXMLException e) {
			throw new UIDBMigrationException(e, LangManager.getMsgDef("MSG.1147", "Il file non è in formato XLSX"));
		}
		catch ( OfficeXmlFileException e) {
			throw new UIDBMigrationException(e, LangManager.getMsgDef("MSG.1148", "Il file non è in formato XLS"));
		}
		catch (OutOfMemoryError e) {
			throw new UIDBMigrationException(e, LangManager.getMsgDef("MSG.1126", "Il file Excel è troppo grande. Spezzarlo in due o più file o indicare il foglio da caricare."));
		}
		finally {
			if (fis != null) fis.close();
		}
		
	}
	
	
	/**
	 * For each sheet it applies the SHEETNAME filter, then works out the start row, the last row
	 * and the column limit, then appends rows, or one triple per cell in flat mode, to csvData. It
	 * reports empty sheets, and the case where no sheet matched, through errorList.
	 */
	private void convertToArrayList() {
	   	int lastRowNum = 0;
	   	// csvData is created once per conversion by convertExcelToCSV, before its loop, so after a
	   	// folder conversion it holds the rows of every file converted.
		
	   	LogManager.logSYSOUT("Converting files contents to ArrayList of ArrayList.");
	   	
	   	// Iterate over the sheet(s) within the workbook.
	   	int numSheets = workbook.getNumberOfSheets();
	   	// Counts the sheets that pass the filter, including empty ones. The final "not found"
	   	// check depends on this count.
	   	int numSheetsChecked=0;
	   	for (int sheetIndex = 0; sheetIndex < numSheets; sheetIndex++) {
	   		Sheet sheet =  workbook.getSheetAt(sheetIndex);
	   		LogManager.info(LogManager.LOGGER.DBM, "Foglio di indice: "+ sheetIndex+" nome:"+sheet.getSheetName());
	   		
	   		// A token selects a sheet by name, ignoring case, by a 1-based inclusive range such as
	   		// "2-4" (indices 1 to 3), or by a single 1-based number. A parse failure is swallowed,
	   		// so a token that is neither a matching name nor a number simply selects nothing.
	   		if(sheetNameList!=null)
	   		{
	   			boolean skipSheet=true;
	   			for (int j=0;j<sheetNameList.length;j++)
	   			{
	   				if(sheetNameList[j].equalsIgnoreCase(sheet.getSheetName()))
	   				{
	   					skipSheet=false;
	   					break;
	   				}
	   				else
	   				{
		   				try{
		   					int posDash=StringUtility.indexOf(sheetNameList[j], "-");
		   					
		   					if(posDash>=0)
		   					{
		   						// intervallo aperto: "-N" parte dal foglio 1, "N-" arriva al foglio 9999
		   						String range=sheetNameList[j];
		   						// Open ranges are completed before splitting: "-3" becomes "1-3",
		   						// and "5-" becomes "5-9999".
		   						if(posDash==0)
		   						{
		   							range="1"+range;
		   						}
		   						else if(posDash+1==range.length() )
		   						{
		   							range=range+"9999";
		   						}
		   						
		   						String[] rangeStr=range.split("[-]");
		   						
		   						int min=Integer.parseInt(rangeStr[0]);
		   						int max=Integer.parseInt(rangeStr[1]);
		   						
		   						// sheetIndex is 0-based while the tokens are 1-based, hence the
		   						// +1.
		   						if(sheetIndex+1>=min && sheetIndex+1<=max)
		   						{
		   							
				   					skipSheet=false;
				   					break;		   								
		   						}
		   				}
		   				else
		   					{	int sheetNum=Integer.parseInt(sheetNameList[j]);
			   					if(sheetIndex+1==sheetNum)
			   					{
			   					
			   					skipSheet=false;
			   					break;
			   					}
		   					}
		   					
		   				}
		   				catch (Exception e) {}
	   				}
	   			}
	   			
	   			if(skipSheet)
				{
	   				continue;
				}
	   		}
	   		
	   		// Counted before the emptiness check, so a matched but empty sheet still prevents the
	   		// "not found" error.
	   		numSheetsChecked++;
	   		if (sheet.getPhysicalNumberOfRows() > 0) {
	   			// 0-based index of the last row. The read loops below include it.
	   			lastRowNum = sheet.getLastRowNum();
	   			int startingRow = 0;
	   			// This local shadows the field; -1 means STARTROW is unset. An unparsable value is
	   			// logged and leaves -1, so SKIPHEAD is used instead.
	   			int startRow=-1;
	   			if(this.startRow!=null)
	   			{
	   				try{
	   					startRow = getInteger(this.startRow);
	   				}
	   				catch (Exception e) {
	   					LogManager.error(e);
	   				}
	   			}
	   			// STARTROW takes priority. Both parameters are used directly as 0-based indices,
	   			// so STARTROW=2 starts at the third row of the sheet.
	   			if(startRow<0 )
	   			{
	   				if(skipHead!=null && "TRUE".equalsIgnoreCase(skipHead)){
		   				startingRow = 1;
		   			}
		   			else if(skipHead!=null )
		   			{// riga di partenza attesa come numero
		   				try{
		   					startingRow = getInteger(skipHead);
		   				}
		   				catch (Exception e) {
		   					startingRow = 0;
		   					LogManager.error(e);
		   				}
		   			}
	   			}
	   			else
	   			{
	   				startingRow=startRow;
	   			}
	   			
	   			// A positive NUMROWS caps the last row index, and the loop includes it. NUMROWS=20
	   			// reads up to index 20, which is the 21st row. Zero, negative or unparsable values
	   			// are ignored without logging.
	   			int numRows = -1;
	   			if(this.numRows!=null)
	   			{
	   				try{
	   					numRows = getInteger(this.numRows);
	   				}
	   				catch (Exception e) {
	   				}
	   				if(numRows>0)
	   					lastRowNum=Math.min(lastRowNum,numRows);
	   			}
	   			
	   			// The column limit is NUMCOLS if it parses; otherwise it is the 1-based position
	   			// of the right-most non-empty cell in any row from startingRow up to index
	   			// MAX_CHECH_ROWS. For example, a row ["a","","x",""] gives 3. If nothing is found,
	   			// or startingRow is beyond that index, it stays -1, which means no limit.
	   			int vNumColsNotEmpty = -1;
	   			try {
					if(maxCols!=null)
						vNumColsNotEmpty=getInteger(maxCols);
					
				} catch (Exception exc) {
					LogManager.debug(LogManager.LOGGER.ALL, "Parametro MAXCOL non numerico: non utilizzato");
				}
	   			if(vNumColsNotEmpty<0)
	   			{
	   				// calcola l'ultima colonna valorizzata sulle prime righe del foglio
	   				for (int j = startingRow; j <= Math.min(lastRowNum,MAX_CHECH_ROWS); j++) 
		   			{
		   				Row row = sheet.getRow(j);
		   				// Passing -1 applies only NUMCOLS. The call also updates maxRowWidth.
		   				ArrayList<Object> celList =rowToArrayList(row,-1);
		   				if(celList!=null)
		   				{
		   					for (int k = celList.size() - 1; k >= 0; k--) {
		   						if(celList.get(k)!=null && StringUtility.isNotEmpty(celList.get(k).toString()) )
		   						{
		   							vNumColsNotEmpty=Math.max(vNumColsNotEmpty,k+1);
		   							break;
		   						}
		   					}
		   				}
		   			}
	   			}
	   			boolean vNoEmptyCell = FLAT_ROW_NOEMPTY.equals(sheetTransformMode);
	   			for (int j = startingRow; j <= lastRowNum; j++) 
				{
					
					Row row = sheet.getRow(j);
					
					// Each kept cell becomes a row [sheet name, A1-style position, value]. In
					// FLAT_ROW_NOEMPTY mode, missing cells are dropped in rowToArrayListExt and
					// blank-string values are dropped here.
					if(FLAT_ROW.equals(sheetTransformMode) || FLAT_ROW_NOEMPTY.equals(sheetTransformMode) ){
						ArrayList<TelbetixExcelCell> celList =rowToArrayListExt(row,vNumColsNotEmpty,vNoEmptyCell);
						if(celList!=null)
		   				{
			   				for (int k=0;k<celList.size() ;k++) 
							{
								TelbetixExcelCell telbetixExcelCel=celList.get(k);
								if(vNoEmptyCell && "".equalsIgnoreCase(telbetixExcelCel.getCellValue().toString()) )
									continue;
								
								ArrayList<Object> flatCellList= new ArrayList<Object>();
								flatCellList.add(sheet.getSheetName());
								flatCellList.add(telbetixExcelCel.getCellPos());
								flatCellList.add(telbetixExcelCel.getCellValue());
								csvData.add(flatCellList);
							}
		   				}
					}
	   				else
	   				{
		   				// A missing sheet row yields null, which is added to csvData unchanged, so
		   				// consumers must expect null rows.
		   				ArrayList<Object> celList =rowToArrayList(row,vNumColsNotEmpty);
		   				// With ADDSHNAME=YES the sheet name becomes an extra last column on each
		   				// existing row.
		   				if(celList!=null  && "YES".equalsIgnoreCase(addSheetNameCol))
		   				{
		   					celList.add(sheet.getSheetName());
		   				}
		   				if(celList!=null  && "YES".equalsIgnoreCase(addSheetMetadataCol))
		   				{
		   					
		   				}
		   				csvData.add(celList);
	   				}

	   			}
	   		}
	   		else {
	   			// Severity 60 marks a warning. Conversion continues with the next sheet.
	   			if (errorList == null ) errorList =  new ArrayList<LoocupMessage>();
	   			LoocupMessage lm = new LoocupMessage();
	   			lm.setTesto(LangManager.getMsgDef("MSG.0802", "Attenzione: il foglio %0 è vuoto.", sheet.getSheetName()));
	   			lm.setSource(this);
	   			lm.setLivello(60);
	   			errorList.add(lm);
	   		}
		}
		// Reached only when a SHEETNAME filter rejected every sheet, because with no filter every
		// sheet is counted. It is reported at severity 90.
		if (numSheets > 0 && numSheetsChecked==0) 
		{
			if (errorList == null ) errorList =  new ArrayList<LoocupMessage>();
   			LoocupMessage lm = new LoocupMessage();
   			lm.setTesto(LangManager.getMsgDef("MSG.0803", "Errore: non è stato possibile individuare il foglio o i fogli %0", sheetNameParam));
   			lm.setSource(this);
   			lm.setLivello(90);
   			errorList.add(lm);
   			
				
		}
	}
	
	
	
	
	/**
	 * Parses with the default-locale DecimalFormat, which reads the longest numeric prefix and
	 * truncates to int. In a dot-decimal locale "12abc" gives 12 and "3.7" gives 3. It throws
	 * ParseException when the text does not start with a number.
	 */
	private int getInteger(String number) throws ParseException{
		DecimalFormat df = new DecimalFormat();
		Number n = df.parse(number);
		return n.intValue();
	}
	
	/**
	 * Writes csvData to the file, one line per row. Each line is padded with separators to
	 * maxRowWidth, so a one-cell row in a three-column result becomes "a,,". Only String elements
	 * are written, so Date and Double values become empty fields, and no newline follows the last
	 * line.
	 */
	private void saveCSVFile(File file) throws FileNotFoundException, IOException {
		FileWriter fw = null;
		BufferedWriter bw = null;
		ArrayList<Object> line  = null;
		StringBuffer buffer = null;
		Object csvLineElement = null;
		
		
		try {
			LogManager.logSYSOUT("Saving the CSV file [" + file.getName() + "]");
			fw = new FileWriter(file);
			bw = new BufferedWriter(fw);
			
			for (int i = 0; i < csvData.size(); i++) {
				buffer = new StringBuffer();
				line = csvData.get(i);
				
				for (int j = 0; j < this.maxRowWidth; j++) {
					if(line.size() > j){
						csvLineElement = line.get(j);
	
						if (csvLineElement != null && csvLineElement instanceof String) {
							buffer.append(this.escapeEmbeddedCharacters(csvLineElement.toString()));
						}
					}
					
					if (j < (this.maxRowWidth-1)) {
						buffer.append(this.separator);
					}
				}
				
				// trim removes only whitespace, so trailing separators from padding stay.
				bw.write(buffer.toString().trim());
				
				if (i < (csvData.size() - 1)) {
					bw.newLine();
				}
			}
			
		} finally {
			if (bw != null) {
				bw.flush();
				bw.close();
			}
		}
	}
	
	
	/**
	 * Returns null for a missing row. Otherwise it reads cells 0 up to a bound that is the row's
	 * last cell number, lowered by NUMCOLS when that parses as an int and by numColsNotEmpty when
	 * it is positive. Missing cells become "". Values are strings in RAW mode and Date or Double
	 * objects in OBJECT mode. For example, 1234.5 in a "General" cell gives "1234,5000" in RAW
	 * mode.
	 */
	private ArrayList<Object> rowToArrayList(Row row, int numColsNotEmpty) {
		Cell cell = null;
		int lastCellNum = 0;
		if(row != null){
			ArrayList<Object> csvLine = new ArrayList<Object>();
			// getLastCellNum is one past the last cell index and is -1 for a row with no cells, so
			// the loop then runs zero times.
			lastCellNum = row.getLastCellNum();
			int numCols=lastCellNum;
			if(maxCols!=null)
			{
				try{
					numCols=Integer.parseInt(maxCols);
				}
				catch (Exception exc) {
					LogManager.debug(LogManager.LOGGER.ALL, "DBM: impossibile utilizzare il parametro MAXCOLS ", exc);
				}
			}
				lastCellNum=Math.min(lastCellNum,numCols);
			
			
			if(numColsNotEmpty>0)
			{
				lastCellNum=Math.min(lastCellNum,numColsNotEmpty);
			}
			
			for(int i = 0; i < lastCellNum; i++){
				cell = row.getCell(i);
				
				if(cell == null){
					
						csvLine.add("");
					
				}else{
					
					boolean vError = false;
					// Formula cells are not evaluated here. getValueInErrorFormatter reads the
					// cached result saved in the file.
					if (cell.getCellType() == CellType.FORMULA) {
	   					try {
		   				csvLine.add(getValueInErrorFormatter( cell));
	   					} catch (Exception e){
	   						logError(e, cell);
	   						csvLine.add(getValueInErrorFormatter( cell));
	   						
	   					}
	   				} else if(cell.getCellType()==CellType.NUMERIC){
	   					if(DateUtil.isCellDateFormatted(cell)) {
	   						if(getDataAsObject()){
	   							try {
	   								double d =cell.getNumericCellValue();
			   					     Date jd =DateUtil.getJavaDate(d);
			   					     
			   					  csvLine.add(jd);
	   							} catch (Exception e) {
			   						logError(e, cell);
			   						csvLine.add(getValueInErrorFormatter( cell));
			   					} 
			   				} else {
			   					try {
			   						csvLine.add(formatter.formatCellValue(cell));
								} catch (Exception e) {
			   						logError(e, cell);
			   						csvLine.add(getValueInErrorFormatter( cell));
			   					} 
			   				}
	   					} else {
	   						if(getDataAsObject()){
		   						try {									
		   							csvLine.add(new Double(cell.getNumericCellValue()));
								} catch (Exception e) {
			   						logError(e, cell);
			   						csvLine.add(getValueInErrorFormatter( cell));
			   					} 
			   				} else {
			   						// Non-General formats are tried first with POI's
			   						// CellNumberFormatter, then with DataFormatter, and finally
			   						// with the plain Double text. Each stage runs only if the one
			   						// before it threw.
			   						String dataFmt = cell.getCellStyle().getDataFormatString();
			   						
			   						if ("General".equalsIgnoreCase(dataFmt)) {
			   							try {
			   								csvLine.add(this.cellNumberFormatter.format(cell.getNumericCellValue() ));			   								
										} catch (Exception e) {
					   						logError(e, cell);
					   						csvLine.add(getValueInErrorFormatter( cell));
					   					}
			   							
			   						}
			   						else
			   						{
			   							boolean errorState = false;
			   							try {
											csvLine.add(new CellNumberFormatter(dataFmt) .format(cell.getNumericCellValue()));
										} catch (Exception exc) {
											errorState=true;
											
										}
			   							if(errorState)
			   							try {				   								
			   								csvLine.add(formatter.formatCellValue(cell));
										} catch (Exception exc) {
											csvLine.add("" + cell.getNumericCellValue());
										}
			   						}
			   					}
			   				}
	   				}
	   				else {
		   					try {
		   						csvLine.add(formatter.formatCellValue(cell));
							} catch (Exception e) {
		   						logError(e, cell);
		   						csvLine.add(getValueInErrorFormatter( cell));
		   					} 
		   				}
	   				
	   			}
	   			
			} 
			
			// Widths are recorded only for non-null rows, measured after the column bounds are
			// applied.
			if(lastCellNum > this.maxRowWidth) {
				this.maxRowWidth = lastCellNum;
			}
			
			return csvLine;
		}
		
		return null;
	}
	
	/**
	 * Follows the same bounds and type rules as rowToArrayList, but wraps each value with its
	 * A1-style position for the flat transforms. Formula cells are recalculated with the
	 * evaluator. When aNoEmptyCell is true, missing cells produce no entry, while existing blank
	 * cells still do.
	 */
	private ArrayList<TelbetixExcelCell> rowToArrayListExt(Row row, int numColsNotEmpty, boolean aNoEmptyCell) {
		Cell cell = null;
		int lastCellNum = 0;
		if(row != null){
			ArrayList<TelbetixExcelCell> csvLine = new ArrayList<TelbetixExcelCell>();
			lastCellNum = row.getLastCellNum();
			int numCols=lastCellNum;
			if(maxCols!=null)
			{
				try{
					numCols=Integer.parseInt(maxCols);
				}
				catch (Exception exc) {
					LogManager.debug(LogManager.LOGGER.ALL, "DBM: impossibile utilizzare il parametro MAXCOLS ", exc);
				}
			}
				lastCellNum=Math.min(lastCellNum,numCols);
			
			
			if(numColsNotEmpty>0)
			{
				lastCellNum=Math.min(lastCellNum,numColsNotEmpty);
			}
			
			for(int i = 0; i < lastCellNum; i++){
				cell = row.getCell(i);
				
				if(cell == null){
					
						if(!aNoEmptyCell)
							addTelbetixNullCell(csvLine, row.getRowNum(), i);
					
				}else{
					
					boolean vError = false;
					if (cell.getCellType() == CellType.FORMULA) {
	   					try {
	   						// formatCellValue with the evaluator computes the formula and formats
	   						// the result, so the output can differ from the cached value the plain
	   						// path would show.
	   						addTelbetixCell(csvLine, cell, formatter.formatCellValue(cell, evaluator));
	   					} catch (Exception e){
	   						logError(e, cell);
	   						addTelbetixCell(csvLine, cell, getValueInErrorFormatter( cell));
	   						
	   					}
	   				} else if(cell.getCellType()==CellType.NUMERIC){
	   					if(DateUtil.isCellDateFormatted(cell)) {
	   						if(getDataAsObject()){
	   							try {
	   								double d =cell.getNumericCellValue();
			   					     Date jd =DateUtil.getJavaDate(d);
			   					     
			   					  addTelbetixCell(csvLine, cell, jd);
	   							} catch (Exception e) {
			   						logError(e, cell);
			   						addTelbetixCell(csvLine, cell, getValueInErrorFormatter( cell));
			   					} 
			   				} else {
			   					try {
			   						addTelbetixCell(csvLine, cell, formatter.formatCellValue(cell));
								} catch (Exception e) {
			   						logError(e, cell);
			   						addTelbetixCell(csvLine, cell, getValueInErrorFormatter( cell));
			   					} 
			   				}
	   					} else {
	   						if(getDataAsObject()){
		   						try {									
		   							addTelbetixCell(csvLine, cell, new Double(cell.getNumericCellValue()));
								} catch (Exception e) {
			   						logError(e, cell);
			   						addTelbetixCell(csvLine, cell, getValueInErrorFormatter( cell));
			   					} 
			   				} else {
			   						String dataFmt = cell.getCellStyle().getDataFormatString();
			   						
			   						if ("General".equalsIgnoreCase(dataFmt)) {
			   							try {
			   								addTelbetixCell(csvLine, cell, this.cellNumberFormatter.format(cell.getNumericCellValue() ));
										} catch (Exception e) {
					   						logError(e, cell);
					   						addTelbetixCell(csvLine, cell, getValueInErrorFormatter( cell));
					   					}
			   							
			   						}
			   						else
			   						{
			   							boolean errorState = false;
			   							try {
			   								addTelbetixCell(csvLine, cell, new CellNumberFormatter(dataFmt) .format(cell.getNumericCellValue()));
										} catch (Exception exc) {
											errorState=true;
											
										}
			   							if(errorState)
			   							try {				   								
			   								addTelbetixCell(csvLine, cell, formatter.formatCellValue(cell));
										} catch (Exception exc) {
											addTelbetixCell(csvLine, cell, "" + cell.getNumericCellValue());
										}
			   						}
			   					}
			   				}
	   				}
	   				else {
		   					try {
		   						addTelbetixCell(csvLine, cell, formatter.formatCellValue(cell));
							} catch (Exception e) {
		   						logError(e, cell);
		   						addTelbetixCell(csvLine, cell, getValueInErrorFormatter( cell));
		   					} 
		   				}
	   				
	   			}
	   			
			} 
			
			if(lastCellNum > this.maxRowWidth) {
				this.maxRowWidth = lastCellNum;
			}
			
			return csvLine;
		}
		
		return null;
	}
	
	/**
	 * Builds the position from 0-based indices, so rowIndex 2 and cellNum 1 give "B3".
	 */
	private void addTelbetixNullCell(ArrayList<TelbetixExcelCell> csvLine, int rowIndex, int cellNum) {
		String cellPos = getColID(cellNum)+(rowIndex+1);
		csvLine.add(new TelbetixExcelCell(cellPos, ""));
	}

	private void addTelbetixCell(ArrayList<TelbetixExcelCell> csvLine, Cell cell, Object cellValue) {
		// A null cell adds nothing, leaving no gap in the list.
		if(cell==null)
			return;
		String cellPos = getColID(cell.getColumnIndex())+(cell.getRowIndex()+1);
		csvLine.add(new TelbetixExcelCell(cellPos, cellValue));
	}
	
	/** lettere della colonna come in Excel (0 -> A, 25 -> Z, 26 -> AA, ...) */
	private String getColID(int id){
		String vColId = "";
		int n = id+1;
		while (n > 0) {
			// Bijective base 26. For id 27, n=28 gives rem 1 ('B') and then n=1 gives rem 0 ('A'),
			// so the result is "AB". For id 701 the result is "ZZ".
			int rem = (n-1)%26;
			vColId = String.valueOf((char)(rem+65)) + vColId;
			n = (n-1)/26;
		}
		return vColId;
	}

	/**
	 * Writes a short line to the error log and the full exception to the DBM logger. The stack
	 * trace goes to the error log as well only when MainApplication.DEBUG is set.
	 */
	private void logError(Exception e, Cell cell) {
		LogManager.error("ECCEZIONE CONTROLLATA - EXCEPTION MANAGED : " + e.getMessage() + " cella - cell: "+cell.toString());
		LogManager.log(LogManager.LOGGER.DBM, "Riscontrato errore nella lettura della cella :"+cell.toString(), e);
		
		if(MainApplication.DEBUG){
			LogManager.error(e);
		}
	}
	
	
	/**
	 * Fallback reader that works from the stored cell data. A formula cell is handled by the type
	 * of its cached result, so nothing is recalculated. It returns null when reading throws, after
	 * logging, and for any type not listed.
	 */
	private Object getValueInErrorFormatter( Cell cell){
		Object value = null;		
		try {
			CellType cellTypeCase = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType(): cell.getCellType();
			 
			switch (cellTypeCase){
	   					case STRING:
	   						if(MainApplication.DEBUG)
	   							LogManager.log(LogManager.LOGGER.DBM, cell.getRichStringCellValue().getString() );
	   						value = cell.getRichStringCellValue().getString();
	   						break;
	   					case NUMERIC:						
	   						if(DateUtil.isCellDateFormatted(cell)) {
	   							if(getDataAsObject()){
	   								try {
		   								double d =cell.getNumericCellValue();
				   					     Date jd =DateUtil.getJavaDate(d);
				   					     
				   					     value =jd;
		   							} catch (Exception e) {
				   						LogManager.error(e);
				   						value = formatter.formatCellValue(cell);
				   					} 
				   				} else {
				   					value =formatter.formatCellValue(cell);
				   				}
	   						
	   						} else { 
		   						String dataFmt = cell.getCellStyle().getDataFormatString();
		   						
		   						if ("General".equalsIgnoreCase(dataFmt)) {
		   							// Unlike the row readers, this branch has no try/catch. A
		   							// failure here falls through to the outer catch and returns
		   							// null.
		   							value= cellNumberFormatter.format(cell.getNumericCellValue() ); 
		   						}
		   						else{
		   							try {
		   								value=new CellNumberFormatter(dataFmt) .format(cell.getNumericCellValue());
									} catch (Exception exc) {
										value=""+cell.getNumericCellValue();
									}

		   						}
			   				}
	   					break;
	   				case BOOLEAN:
	   					value = "" + cell.getBooleanCellValue();
	   					break;
	   				case FORMULA:
	   					value =  "" + cell.getCellFormula();
	   					break;
	   				case ERROR:
	   					value = "" + cell.getErrorCellValue();
	   					break;
	   				default:
	   					 cell.toString();
	   					 break;			    
	   			}
		} catch (Exception e){
			logError(e, cell);
		}
	   		return value;		
	}
	
	/**
	 * Case-insensitive, so "object" also turns on the Date/Double output.
	 */
	private boolean getDataAsObject() {		
		return (DATAMODE_OBJECT.equalsIgnoreCase(dataMode));
	}
	
	
	/**
	 * Excel style: a field containing a double quote has each quote doubled and is wrapped in
	 * quotes, so say "a" becomes "say ""a""". Otherwise the field is wrapped only if it contains
	 * the separator or a newline. The result is then trimmed. Unix style puts a backslash before
	 * each separator and each newline, so a,b becomes a\,b.
	 */
	public String escapeEmbeddedCharacters(String field) {
		StringBuffer buffer = null;
		
		if (this.formattingConvention == EXCEL_STYLE_ESCAPING) {
			// Replace each occurence of " with ""
			if (field.contains("\"")) {
				buffer = new StringBuffer(field.replaceAll("\"", "\\\"\\\""));
				buffer.insert(0, "\"");
				buffer.append("\"");
				
			} else {
				buffer = new StringBuffer(field);
				
				/*
				 * Now perform a simple check to see if escaping
				 * is required for the current field. If it is
				 * then wrap in double-quotes. If it isn't then
				 * leave as is
				 */
				if (buffer.indexOf(this.separator) > -1 || buffer.indexOf("\n") > -1) {
					buffer.insert(0, "\"");
					buffer.append("\"");
				}
			}
			
			// Trimming runs after wrapping, so spaces inside the quotes are kept and only spaces
			// outside them are removed.
			return buffer.toString().trim();
			
		}
		
		if (field.contains(this.separator)) {
			field = field.replaceAll(this.separator, "\\\\" + this.separator);
		}

		if (field.contains("\n")) {
			field = field.replaceAll("\n", "\\\\\n");
		}
		
		return field;
		
	}
	
	/**
	 * Replaces every '|' with the literal text _$_PIPE_$_. The escaped '$' keeps replaceAll from
	 * reading it as a group reference, so a|b becomes a_$_PIPE_$_b.
	 */
	public String escapePipe(String field) {
		if (field.indexOf('|') != -1) {
			return field.replaceAll("\\|", "_\\$_PIPE_\\$_");
		} else {
			return field;
		}
	}
	
	
	/**
	 * Prints the column letters for every index from 0 to 17575, which covers A through ZZZ.
	 */
	private static void testSheetID(){
		ExcelUtils e = new ExcelUtils();
		for(int i = 0; i < 26*26*26; i++){
			System.out.println("i=" + i + " ID=" + e.getColID(i));
		}
	}
	
	public static void main(String[] args) {
		testSheetID();
	}

	/**
	 * Walks a folder tree and, for each .xls or .xlsx file of at most 100000 bytes, appends quoted
	 * "path";"sheet";"rows" lines to a CSV file. The extension check is case-sensitive, and
	 * failures for one file are printed before the loop moves to the next.
	 */
	private static void testListSheet() {
		File[] lf = FileUtility.recursiveFileList(new File("C:\\Users\\utente.demo\\Desktop\\Lo_XLS\\"), false);
		for (int i = 0; i < lf.length; i++) {
			if ((lf[i].getName().endsWith("xls") || lf[i].getName().endsWith("xlsx")) && lf[i].length() <= 100000L) {
				try {
					ExcelUtils e = new ExcelUtils();
					ArrayList<ArrayList<Object>> sl = e.getSheetNameList(lf[i]);
					for (int j = 0; j < sl.size(); j++) {
						FileUtility.write("\"" + lf[i].getAbsolutePath() + "\";\"" + sl.get(j).get(0) + "\";\""
								+ sl.get(j).get(1) + "\"\r\n",
								new File("C:\\Users\\utente.demo\\Desktop\\lista_fogli.csv"), true);
					}
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					System.err.println(lf[i].getAbsolutePath());
				} catch (IOException e1) {
					e1.printStackTrace();
					System.err.println(lf[i].getAbsolutePath());
				} catch (UIDBMigrationException e1) {
					e1.printStackTrace();
					System.err.println(lf[i].getAbsolutePath());
				}
			}
		}
	}
	
	/**
	 * Chooses the overload by argument count (2, 3 or 4) and prints usage otherwise. The
	 * conversion only fills csvData, and exceptions are logged, not rethrown.
	 */
	private static void testExcelUtils(String[] args) {
		ExcelUtils converter = null;
		
		try {
			converter = new ExcelUtils();
			
			if (args.length == 2) {
				converter.convertExcelToCSV(args[0], args[1]);
			} else if (args.length == 3) {
				converter.convertExcelToCSV(args[0], args[1], args[2]);
			} else if (args.length == 4) {
				converter.convertExcelToCSV(args[0], args[1], args[2], Integer.parseInt(args[3]));
			} else {
				LogManager.logSYSOUT("Usage: java ExcelUtils [Source File/Folder] [Destination Folder] [Separator] [Formatting Convention]" +
						"\n\tSource File/Folder\tThis argument should contain the name of and\n\t\t\t\tpath to either a single Excel workbook or a" +
						"\n\t\t\t\tfolder containing one or more Excel workbooks." +
						"\n\tDestination Folder\tThe name of and path to the folder that the" +
						"\n\t\t\t\tCSV files should be written out into. The" +
						"\n\t\t\t\tfolder must exist before running the ExcelUtils" +
						"\n\t\t\t\tcode as it will not check for or create it." +
						"\n\tSeparator\t\tOptional. The character or characters that" +
						"\n\t\t\t\tshould be used to separate fields in the CSV" +
						"\n\t\t\t\trecord. If no value is passed then the comma" +
						"\n\t\t\t\twill be assumed." +
						"\n\tFormatting Convention\tOptional. This argument can take one of two" +
				
						"\n\t\t\t\tvalues. Passing 0 (zero) will result in a CSV\n\t\t\t\tfile that obeys Excel's formatting conventions\n\t\t\t\twhilst passing 1 (one) will result in a file" +
						"\n\t\t\t\tthat obeys UNIX formatting conventions. If no" +
						"\n\t\t\t\tvalue is passed, then the CSV file produced\n\t\t\t\twill obey Excel's formatting conventions.");
			}
		} catch (Exception ex) {
			LogManager.logSYSOUT("Caught an: " + ex.getClass().getName());
			LogManager.logSYSOUT("Message: " + ex.getMessage());
			LogManager.logSYSOUT("Stacktrace follows:.....");
			LogManager.error(ex);
		}
	}
	
	
	/**
	 * Accepts names by case-sensitive suffix only.
	 */
	class ExcelFilenameFilter implements FilenameFilter {
		public boolean accept(File file,String name) {
			return name.endsWith(".xls") || name.endsWith(".xlsx");
		}
	}
	
	
	/**
	 * Returns one [sheet name, physical row count] pair per sheet in workbook order. It replaces
	 * the workbook field but not the evaluator or formatters. Only OutOfMemoryError is mapped to
	 * UIDBMigrationException, so POI format errors reach the caller unchanged.
	 */
	public  ArrayList<ArrayList<Object>> getSheetNameList(File excelFile) throws FileNotFoundException, IOException, UIDBMigrationException {
		ArrayList<ArrayList<Object>>  vResult = new ArrayList<ArrayList<Object>>();
		
		FileInputStream fis = null;
		try {
			LogManager.logSYSOUT("Opening workbook [" + excelFile.getName() +"]");
			fis = new FileInputStream(excelFile);
			
			if(excelFile.getName().toLowerCase().endsWith(".xls")){
				workbook = new HSSFWorkbook(fis);
			}
			else			
				workbook = new XSSFWorkbook(fis);

		Sheet sheet = null;
		Row row = null;
	   	int lastRowNum = 0;
	   	
	   	int numSheets = workbook.getNumberOfSheets();
	   	int numSheetsChecked=0;
	   	for (int i = 0; i < numSheets; i++) {
	   		sheet =  workbook.getSheetAt(i);
	   		ArrayList<Object> sheetInfo = new ArrayList<Object>();
	   		sheetInfo.add(sheet.getSheetName());
	   		// getPhysicalNumberOfRows counts only rows that are defined in the file, so gaps
	   		// between rows are not counted.
	   		sheetInfo.add(sheet.getPhysicalNumberOfRows());
	   		vResult.add(sheetInfo);
		}
		} catch (OutOfMemoryError exc) {
			throw new UIDBMigrationException(exc, LangManager.getMsgDef("MSG.1126", "Il file Excel è troppo grande. Spezzarlo in due o più file o indicare il foglio da caricare."));
		}
		finally {
			if (fis != null) fis.close();
		}
		return vResult;
	}
}
