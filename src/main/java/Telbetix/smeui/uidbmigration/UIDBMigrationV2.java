/*
 * Serves XML requests that read an Excel workbook through a JDBC-ODBC connection: listing its
 * sheets, previewing the rows of one sheet or query as a grid, and editing the text and object
 * code of a previewed column. executeMigration picks the action from the request method and puts
 * any supplied credentials into the properties used to open the connection. The connection and its
 * file name live in static fields, so all instances share one open workbook, and opening another
 * file replaces it. Previews are cached in a static map keyed by trimmed file name plus bracketed
 * table name, and changeColProperties reads that cache, so a preview of the same file and sheet
 * must come before a column edit.
 */
package Telbetix.smeui.uidbmigration;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * DBMigration, elabora le richieste pervenute in formato XML per l'accesso ai file excel
 * 
 *  - getImportPreview restituisce una preview del file excel
 * 
 *  - executeMigration elabora la richiesta (elenco fogli, anteprima, proprieta' di una colonna)
 */

public class UIDBMigrationV2
{
	private HashMap		iParametersMap	= new HashMap();
	/**
	 * Connection properties for the driver, rebuilt by each executeMigration call and holding only
	 * the user and password that the request actually supplies.
	 */
	private Properties	iProperties		= new Properties();
	private String iUser=""; 
	private String iPassword="";
	/**
	 * String form of the current request, set by executeMigration and passed into the grid XML
	 * that getImportPreview produces.
	 */
	private String iFunRequested="";
	
	public static final String SERVICENAME = "";
	
	private UIFunInputStructure iFunInputStructure=null;
	private MainGuiFrame iFrame=null;
	
	/**
	 * Shared by all instances because it is static; getConnToExcel opens or replaces it, and the
	 * no-argument getConnToExcel hands it out as is.
	 */
	private static Connection iXLSCONN=null;
	/**
	 * Trimmed name of the file that iXLSCONN was opened on, compared with each requested file to
	 * decide whether to reopen.
	 */
	private static String iXLSFILE=null;
	
	/** Numero di caratteri per la lunghezza max di un campo di tipo EXBteso */
	private final static int MAX_EXB_FIELD_SIZE=250;
	
	/**
	 * Cache of previews keyed by trimmed file name followed by the bracketed table name, e.g.
	 * "C:\a.xls[Foglio1$]"; entries are only added, never removed.
	 */
	private static HashMap iTablesMap= new HashMap();
	
	public UIDBMigrationV2(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure)
	{		
		this.iFrame=aFrame;
		this.iFunInputStructure=aFunInputStructure;
	}

	/**
	 * addVariables and getTRETABLEList select a "Base" node in this document to append their
	 * elements, so the document is expected to have it.
	 */
	public Document getServiceHeader(UIFunInputStructure aFunInputStructure)
	{
		return UIXmlUtilities.buildLoocupDocument("Base", aFunInputStructure);
	}
	
	/**
	 * For a file "C:\a.xls" this appends Variables/SetVar with Sch.Var="FILENAME(C:\a.xls)"; the
	 * relative "Base" path means Base must be the root element.
	 */
	public Document addVariables(Document aDoc, String aFilename)
	{
		Element vVariablesElem = DocumentHelper.createElement("Variables");
		Element vVarElem = DocumentHelper.createElement("SetVar");
		vVarElem.addAttribute("Sch.Var", "FILENAME(" + aFilename + ")");
		vVariablesElem.add(vVarElem);
		((Element)aDoc.selectSingleNode("Base")).add(vVariablesElem);
		return aDoc;
	}
	
	
	/**
	 * XLS.LST takes the file from object code 2; XLS.GET takes the file from code 1 and the sheet
	 * from code 2; XLS.COL takes table, column and file from codes 2, 3 and 4. An unknown method,
	 * or any exception, yields just the header document, or an empty string if writing it fails.
	 */
	public String executeMigration()
	{
		String vMetodo=this.iFunInputStructure.getMetodo();
		String vFileName="";
		String vResult="";
		iFunRequested=this.iFunInputStructure.toString();
		// Reset on every call, so credentials from an earlier request are not sent again unless
		// supplied anew.
		this.iProperties=new Properties();
		if (this.iFunInputStructure.getParamValue("USR")!=null) {
			iUser=this.iFunInputStructure.getParamValue("USR").trim();
			this.iProperties.put("user", iUser);
		}
		if (this.iFunInputStructure.getParamValue("PWD")!=null){
			iPassword=this.iFunInputStructure.getParamValue("PWD").trim();
			this.iProperties.put("password", iPassword);
		}
		try
		{
			// Elenco dei fogli del file excel
			if (vMetodo.equals("XLS.LST"))	
			{
				vFileName=iFunInputStructure.getCodiceOggetto2();
				if (vFileName==null)throw new Exception("Nome File non corretto");
		    	vResult=getTRETABLEList(vFileName);
				return vResult;
				
			}
			else if (vMetodo.equals("XLS.GET"))	
			{
				vFileName=iFunInputStructure.getCodiceOggetto1();
				String vTable=iFunInputStructure.getCodiceOggetto2();
				// Default preview size, kept when ROWS is missing or not an integer; a ROWS of -1
				// makes getImportPreview load every row.
				int vRowNumber = 50;
				try{
					vRowNumber=Integer.parseInt(iFunInputStructure.getParamValue("ROWS"));
				} catch (Exception e)	{}
				// The sheet is wrapped in brackets, e.g. "Foglio1$" becomes "[Foglio1$]", the same
				// form changeColProperties builds, so both reach the same cache key.
				vTable="["+vTable.trim()+"]";
				vResult=this.getImportPreview(vFileName, vTable,vRowNumber); 
				return vResult;
			}
			else if (vMetodo.equals("XLS.COL"))	
			{
				String vColName=iFunInputStructure.getCodiceOggetto3();
				String vTableName=iFunInputStructure.getCodiceOggetto2();
				vFileName=iFunInputStructure.getCodiceOggetto4();
				String vTip=iFunInputStructure.getParamValue("Tip");
				String vPar=iFunInputStructure.getParamValue("Par");
				String vDes=iFunInputStructure.getParamValue("Des");
				LogManager.logSYSOUT("Colonna selezionata "+vColName);
				this.changeColProperties(vFileName, vTableName, vColName, vTip, vPar, vDes);
				// The column edit changes only the cached grid, so the reply is just the header
				// document.
				vResult=UIXmlUtilities.writeToStringFromDocument(this.getServiceHeader(iFunInputStructure));
				return vResult;
			}
		}
		catch (Exception e)
		{
			LogManager.error(e);
			try {
				vResult=UIXmlUtilities.writeToStringFromDocument(this.getServiceHeader(iFunInputStructure));
			} catch (IOException ioe){
				LogManager.error(ioe);
			}
			return vResult;
		}
		// Reached only when the method matched none of the three actions.
		try {
			vResult=UIXmlUtilities.writeToStringFromDocument(this.getServiceHeader(iFunInputStructure));
		} catch (IOException ioe){
			LogManager.error(ioe);
		}
		return vResult;
	}
	
	/**
	 * Finds the cached table by trimmed file name plus bracketed table name and the column by its
	 * trimmed name, then sets the column text to the description and its object to type and
	 * parameter joined, e.g. Tip "NR" and Par "5" give "NR5". A null type or parameter counts as
	 * empty.
	 */
	public void changeColProperties(String aFileName, String aTableName, String aColName, String aTip, String aPar, String aDesc){
		if (aTip==null)aTip="";
		if (aPar==null)aPar="";
		aTableName="["+aTableName.trim()+"]";
		String vSearchCode=aFileName.trim()+aTableName.trim();
		XSLTable vXslTable=(XSLTable)this.iTablesMap.get(vSearchCode);
		HashMap vColumns=vXslTable.getIColumns();
		UIGridColumn vCol=(UIGridColumn)vColumns.get(aColName.trim());
		UIGridXmlObject vGrid=vXslTable.getIXmlTable();
		// Looks the column up again by code in the grid itself, so the change lands on the column
		// object the grid renders.
		vCol=vGrid.getColumnByCode(vCol.getCod());
		vCol.setTxt(aDesc.trim());
		vCol.setOgg(aTip.trim()+aPar.trim());
	}
	
	
	
	/**
	 * A cached entry is returned without querying the workbook; otherwise the table name, either a
	 * bracketed sheet or a full query, is read into a grid that is cached and returned as XML.
	 * aNumRowMax of -1 loads all rows, a positive n stops after n rows, and zero or another
	 * negative value gives no rows.
	 */
	public String getImportPreview(String aFileName, String aTableName,int aNumRowMax){
		UIGridRow[] vRows=null;
		UIGridColumn[] vColumns=null;
		UIGridXmlObject vXmlTable=null;
		// Requested even on a cache hit, so a different file name still replaces the shared
		// connection.
		Connection vConnection=this.getConnToExcel(aFileName);
		LogManager.logSYSOUT(aTableName);
		ResultSet rs=null;
		ResultSetMetaData rsmd=null;
		Statement stmt= null;
		HashMap vCols=new HashMap();
		String vSearchCode=aFileName.trim()+aTableName.trim();
		if (iTablesMap.containsKey(vSearchCode)){
			XSLTable vXslTable=(XSLTable)iTablesMap.get(vSearchCode);
			vXmlTable=vXslTable.getIXmlTable();
		}
		else{
			try{
		    if (vConnection != null)
		    {
			    try
				{
			    	stmt = vConnection.createStatement();
					String vQuery;
					if (UIDBMigrationUtility.isQuery(aTableName)) vQuery=aTableName; else
						vQuery = "SELECT * FROM " + aTableName;
		            rs = stmt.executeQuery(vQuery);
		            rsmd = rs.getMetaData();
				}
		        catch (SQLException e)
		        {
		            LogManager.error(e);
		            throw new Exception("Errore durante la connessione alla tabella " + aTableName + ". MSG:"+e.getMessage(),e);
		        }  	  
			    
			    ArrayList tempRows=new ArrayList();
			    ArrayList tempValues = new ArrayList();
			    
				int vColCount = rsmd.getColumnCount();
				
				String vValue = null;
				StringBuffer vSrcBuf = null;
				StringBuffer vDestBuf = null;
				
				int idAnteprima = 0;
				
				// The column descriptions come from the result set metadata, and the header and
				// each cell's size limit below are taken from this list by position.
				LinkedList vFieldsInfoList = getFieldInfoList(aTableName, true, rs);
				
				//creo l'oggetto UIGridColumn
				vColumns = new UIGridColumn[vFieldsInfoList.size()];
				for (int i=0;i<vFieldsInfoList.size();i++)
				{
					FieldInfo info = (FieldInfo)vFieldsInfoList.get(i);				
					// The column size is passed as text, and the column is also stored by name in
					// vCols, which becomes the map changeColProperties searches.
					vColumns[i]=new UIGridColumn(info.name,info.label,info.colTip,String.valueOf(info.size),info.colIO,info.telbetixObject,info.colDpy,info.colFill);
					vCols.put(info.name, vColumns[i]);
				}
				
				boolean vLoadAllRows= aNumRowMax==-1; 
				// With aNumRowMax 10 the loop stops once idAnteprima reaches 10; with -1
				// vLoadAllRows keeps it going until the result set ends.
				while ((rs.next()) && (aNumRowMax>0 && idAnteprima<aNumRowMax || vLoadAllRows))
				{
					tempValues = new ArrayList();
					for (int k=1; k<=vColCount;k++)
					{
						vValue = rs.getString(k);
						
						if (StringUtility.isNotEmptyString(vValue))
						{
							//I caratteri di controllo vengono sostituiti con un apice
							vSrcBuf = new StringBuffer(vValue);
							vDestBuf = new StringBuffer();
							for (int i=0; i<vSrcBuf.length(); i++)
							{
								char vTmpChr = vSrcBuf.charAt(i);
								// Control characters such as tab or newline are turned into an
								// apostrophe, so "a\tb" becomes "a'b".
								if (Character.getType(vTmpChr)==Character.CONTROL)
									vDestBuf.append('\'');
								else
									vDestBuf.append(vTmpChr);
							}
							vValue = vDestBuf.toString();
						}
						else
							vValue = new String("");
						//Il valore potrebbe essere piu' lungo di quanto previsto
						//per la colonna: in tal caso si tronca la stringa per rispettare la dimensione prevista per il campo
						int vMaxSize=((FieldInfo)vFieldsInfoList.get(k-1)).size;
						// A field of size 5 turns "abcdefgh" into "abcde"; the size may already be
						// capped at MAX_EXB_FIELD_SIZE by getFieldInfoList.
						if (vValue!=null && vValue.length()>vMaxSize){
							vValue=vValue.substring(0, vMaxSize);
						}
						tempValues.add(vValue);
					}
					Object[] tempArrayValues=tempValues.toArray();
					String[] arrVal=new String[tempArrayValues.length];
					for (int i=0;i<tempArrayValues.length; i++){
						arrVal[i]=tempArrayValues[i].toString();
					}
					// Each row carries only its cell values; the first three constructor arguments
					// are left empty.
					tempRows.add((Object)(new UIGridRow("","","",arrVal)));
					idAnteprima++;
				}
				
				//creo array delle rows
				Object[] tempArrayRows=tempRows.toArray();
				vRows=new UIGridRow[tempArrayRows.length];
				System.arraycopy(tempArrayRows, 0, vRows, 0, tempArrayRows.length);
				
				vXmlTable=new UIGridXmlObject(vColumns, vRows);
	        }//END if (vConnection != null){
			// The entry is stored even when no connection was available, with a null grid, so
			// later calls for the same key find it and return "Grid Null" without retrying. A
			// query failure throws before this point and stores nothing.
			XSLTable vTable=new XSLTable();
			vTable.setIFileName(aFileName.trim());
			vTable.setIColumns(vCols);
			vTable.setITableName(aTableName.trim());
			vTable.setIXmlTable(vXmlTable);
			String vCode=aFileName.trim()+aTableName.trim();
			this.iTablesMap.put(vCode, vTable);
		}
		catch (Exception e) {
			LogManager.error(e);
		}
		}
		// Callers get the plain text "Grid Null" instead of grid XML when nothing could be built.
		if (vXmlTable == null){
			LogManager.error("Grid null");
			return "Grid Null";
		}
		return vXmlTable.getXml("", this.iFunRequested, "", "");
	}
	
	/**
	 * Builds one non-leaf node titled "Fogli Identificati" holding a leaf per sheet, whose code is
	 * the raw sheet name and whose text drops dollar signs and apostrophes, so "'Foglio 1$'" is
	 * shown as "Foglio 1". The node and the FILENAME variable are added whenever the list exists,
	 * even when it is empty.
	 */
	private String getTRETABLEList(String aFileName)throws IOException {
		ArrayList vTablesList=null;
		vTablesList=this.getExcelSheetList(aFileName);
		Document vDoc=this.getServiceHeader(this.iFunInputStructure);
		Element vOggettoElement=DocumentHelper.createElement("Oggetto");
		vOggettoElement.addAttribute("Nome","SUB").addAttribute("Tipo","").addAttribute("Parametro","").addAttribute("Codice","").addAttribute("Testo","Fogli Identificati").addAttribute("Fld","").addAttribute("Leaf","No");
		if (vTablesList!=null){
			for (int i=0;i<vTablesList.size();i++){
				// Names ending in "_" get no node.
				if (!vTablesList.get(i).toString().substring(vTablesList.get(i).toString().length()-1, vTablesList.get(i).toString().length()).equals("_")){
				String vDescSheet=StringUtility.replace(vTablesList.get(i).toString(), "$", "");
				vDescSheet=StringUtility.replace(vDescSheet, "\'", "");
				Element vOggettoInnerElement=DocumentHelper.createElement("Oggetto");
				vOggettoInnerElement.addAttribute("Nome","SUB").addAttribute("Tipo","").addAttribute("Parametro","").addAttribute("Codice",vTablesList.get(i).toString().trim()).addAttribute("Testo",vDescSheet).addAttribute("Fld","").addAttribute("Leaf","Yes");
				vOggettoElement.add(vOggettoInnerElement);
				}
			}
			((Element)vDoc.selectSingleNode("//Base")).add(vOggettoElement);
			vDoc=this.addVariables(vDoc, aFileName);
		}
		return UIXmlUtilities.writeToStringFromDocument(vDoc);		
	}
	
	/** Ritorna l'elenco dei fogli del file excel sorgente */
	private ArrayList getExcelSheetList(String aFileName) {
		// On any error the names gathered so far are returned, so the result is never null but may
		// be empty.
		ArrayList vTablesList=new ArrayList();
		Connection vConnSrc		= null;
		DatabaseMetaData vDBMetadata	= null;
		ResultSetMetaData vRsMetadata	= null;
		String vFileNameWExt	= "";
		ResultSet vResultSet = null;
		try{
			vConnSrc = this.getConnToExcel(aFileName);
			if (vConnSrc!=null){
				vDBMetadata = vConnSrc.getMetaData();
				String[] types = { "SYSTEM TABLE", "TABLE", null };
				// The catalog passed to getTables is the file name without its extension, e.g.
				// "C:\dati\a.xls" gives "C:\dati\a"; with no dot, or a dot at the very start or
				// end, it stays empty.
				int ind = aFileName.lastIndexOf(".");
				if (0 < ind && ind < aFileName.length() - 1)
					vFileNameWExt = aFileName.substring(0, ind);
				vResultSet= vDBMetadata.getTables(vFileNameWExt, null, "%", types);
				vRsMetadata  = vResultSet.getMetaData();
				int vColsNumb = vRsMetadata.getColumnCount();
				while( vResultSet.next() ) {
					for( int col=1; col<=vColsNumb; col++ ) {
					}
					// Only TABLE_NAME is kept from each metadata row.
					String vTableName = vResultSet.getString("TABLE_NAME");		
					vTablesList.add(vTableName);	
				}
			}
		} catch (Exception e)	{
    		LogManager.error(e);
		}
		return vTablesList;
	}
	
	/** Apre (se non gia' aperta) la connessione ODBC al file excel e la restituisce;
	 * in caso di errore restituisce la connessione corrente.
	 */
	private Connection getConnToExcel(String aFileName){
		String vDriverName 	= "sun.jdbc.odbc.JdbcOdbcDriver";
		String vConnUrl		= "";
		try{
			// The open connection is reused only if it is still open and was made for the same
			// trimmed file name; otherwise the driver is loaded and a new one is opened with
			// iProperties.
			if (this.iXLSCONN==null || this.iXLSCONN.isClosed() || !aFileName.trim().equals(iXLSFILE)){
				Connection vConnSrc = null;
				Class.forName(vDriverName);
				vConnUrl= "jdbc:odbc:"
					      + "Driver={Microsoft Excel Driver (*.xls)};" +
					      "DBQ="+aFileName.trim()+";" +
					      "DriverID=22;" +
					      "READONLY=true}";
				vConnSrc = DriverManager.getConnection(vConnUrl, this.iProperties);
				// The old connection is closed only after the new one has opened, so a failed open
				// leaves the previous connection, or null, in place.
				if (this.iXLSCONN!=null) this.iXLSCONN.close();
				this.iXLSCONN=vConnSrc;
				iXLSFILE=aFileName.trim();
			}
			return this.iXLSCONN;
		} catch (Exception e)	{
	   		LogManager.error(e);
		}
		return this.iXLSCONN;
	}
	
	/**
	 * Returns the shared connection without opening one; getFieldInfoList relies on
	 * getImportPreview having opened it for the same file first.
	 */
	private Connection getConnToExcel(){
		return this.iXLSCONN;
	}
	
	/** Costruisce l'elenco delle colonne di una tabella E RESTITUISCE una lista
	 * di field  info. Restituisce una lista vuota se si rilevano problemi.
	 * @param aStrTable
	 * */
	private LinkedList getFieldInfoList(String aStrTable, boolean aIsPreview, ResultSet rs){
		LinkedList vFieldList = new LinkedList ();
		String vMetadataName;
		ArrayList vArrIndexColumn = new ArrayList();
		
		try{
				DatabaseMetaData vDbmd= this.getConnToExcel().getMetaData();
				// Colonne degli indici unique della tabella
				ResultSet vRsIndex = vDbmd.getIndexInfo(null, null, aStrTable, true, false);
				while (vRsIndex.next()){
					vMetadataName	=	vRsIndex.getString("COLUMN_NAME");
					if (vMetadataName==null) vMetadataName="";
					vArrIndexColumn.add(vMetadataName);
				}
				vRsIndex.close();
		} catch (Exception exc){
			vArrIndexColumn=null;
		}
		try
		{
			ResultSetMetaData vRsmd = rs.getMetaData();
			int vColNumber = vRsmd.getColumnCount();
	
			for (int i=1; i<=vColNumber; i++) {
				FieldInfo info = new FieldInfo();
				info.name = vRsmd.getColumnName(i);
				if (StringUtility.isEmptyString(info.name)) { //se il nome della col e' una stringa vuota (o null) ne viene assegnato uno
					info.name="Non_defined_Col_"+i;
				} else {
					info.name = info.name.trim();								//Il nome della colonna puo' essere
					// A quoted name such as "\"Nome\"" is reduced to Nome before the pipe format
					// is parsed.
					if (info.name.charAt(0)=='"' && info.name.charAt(info.name.length()-1)=='"') {	//tra virgolette: vengono tolte.
						info.name=info.name.substring(1, info.name.length()-1).trim();
					}
					if (StringUtility.isEmptyString(info.name)) { //controllo ancora, per caso l'utente ha messo ""
						info.name="Non_defined_Col_"+i;
					}
				}
				//Il nome e' nel formato NOME|OGGETTO|DIMENSIONE|LABEL
				String[] vInfoName=info.name.split("[|]");
				String vSize=null, vLabel=null;
				if (vInfoName.length>=1) info.name=vInfoName[0];
				if (vInfoName.length>=2) info.telbetixObject=vInfoName[1]; else info.telbetixObject="";
				if (vInfoName.length>=3) vSize=vInfoName[2];
				if (vInfoName.length>=4) vLabel=vInfoName[3];				
				//Sostituzione dei caratteri non validi nel nome
				info.name=replacelInvalidString(info.name);
				info.type						= vRsmd.getColumnTypeName(i);
				info.sqlType					= vRsmd.getColumnType(i);
				// A numeric size from the name overrides the driver's display size, e.g. "10"
				// gives 10 whatever the column reports.
				info.size						= getSize(vSize, vRsmd.getColumnDisplaySize(i));								
				// The cap applies only in preview mode and only to columns that carry an object
				// code.
				if (aIsPreview && info.size > MAX_EXB_FIELD_SIZE && info.telbetixObject.length()>0) {
					//Il campo eccede della lunghezza max per un campo EXB: viene troncato a MAX_EXB_FIELD_SIZE.
					info.size = MAX_EXB_FIELD_SIZE;
				}	
				info.precision					= vRsmd.getPrecision(i);
				info.scale						= vRsmd.getScale(i);
				if (StringUtility.isNotEmpty(vLabel)) {
					info.label=vLabel;
				} else {
					info.label						= vRsmd.getColumnLabel(i);
					//La label e' presa fino al pipe '|'.
					int vPos = info.label.indexOf('|');
				// A label like "Descr|X" keeps "Descr", and one starting with a pipe becomes
				// empty.
				if (vPos > 0)
					info.label = info.label.substring(0, vPos);
				else if (vPos == 0)
					info.label = "";
				}
				info.label = info.label.replaceAll("\"", "");
				if (StringUtility.isNotEmpty(info.label) && info.label.charAt(0)=='\"'){
					info.label = info.label.substring(1);
					if (info.label.charAt(info.label.length()-1)=='\"'){
						info.label = info.label.substring(0, info.label.length()-1);
					}
				}				
				//Inizializzazione con false della primary key
				info.primary=false;
				info.unique=false;
				// Nullability comes straight from the metadata as the JDBC nullable constant.
				info.setAllowNull(vRsmd.isNullable(i));
				if (vArrIndexColumn!=null){
					for (int k=0;k<vArrIndexColumn.size();k++){
						String s=vArrIndexColumn.get(k).toString();
						// The cleaned column name is compared with the index column name as the
						// driver reports it.
						if (s.equals(info.name)){
							info.unique=true;
							break;
						}
					}
				}
				vFieldList.add(info);
			}
		}
		catch( Exception ex )
		{
			LogManager.log(LogManager.LOGGER.DBM,"Errore nell'analisi della tabella \"" + aStrTable + "\"");
			LogManager.log(LogManager.LOGGER.DBM,ex.toString());
			// Any failure while reading the metadata empties the list, so the caller gets no
			// fields at all, not a partial list.
			vFieldList.clear();
		}
		return vFieldList;
	}
	/**
	 * A name that parses as an integer gets the prefix "Num_", then spaces, hyphens, slashes,
	 * backslashes and parentheses become underscores, accented vowels lose their accent and
	 * quotes, braces, apostrophes and brackets are removed. For "-5" this gives "Num_-5" and then
	 * "Num__5"; "(x)" gives "_x_" and then "x_".
	 */
	private String replacelInvalidString(String sourceStr) {
		int number=0;
		boolean isANumber=false;
		// se il nome e' un numero viene preceduto da "Num_"
		try{
	        number=Integer.parseInt(sourceStr);
	        isANumber=true;
	    }catch(NumberFormatException e){
	    	isANumber=false;
	    }	
		if (isANumber){
	        sourceStr=("Num_"+number);
	    }
		// Sostituzione caratteri indesiderati
		sourceStr=sourceStr.replace(' ', '_');
		sourceStr=sourceStr.replace('-', '_');
		sourceStr=sourceStr.replace('à', 'a');
		sourceStr=sourceStr.replace('ù', 'u');
		sourceStr=sourceStr.replace('è', 'e');
		sourceStr=sourceStr.replace('é', 'e');
		sourceStr=sourceStr.replace('ì', 'i');
		sourceStr=sourceStr.replace('ò', 'o');
		sourceStr=sourceStr.replace('ù', 'u');
		sourceStr=sourceStr.replace('/', '_');
		sourceStr=sourceStr.replace('\\', '_');
		sourceStr=sourceStr.replace('(', '_');
		sourceStr=sourceStr.replace(')', '_');
		sourceStr = sourceStr.replaceAll("\"", "");
		sourceStr = sourceStr.replaceAll("\\{", "");
		sourceStr = sourceStr.replaceAll("\\}", "");
		sourceStr = sourceStr.replaceAll("\\'", "");
		sourceStr = sourceStr.replaceAll("\\[", "");
		sourceStr = sourceStr.replaceAll("\\]", "");
		//Elimina il primo "_"
		if (sourceStr.charAt(0)=='_'){
			if (sourceStr.length()>1)sourceStr=sourceStr.substring(1);
			else sourceStr="A";
		}
		return sourceStr;
	}
	
	/**
	 * A null, non-numeric or "-1" size falls back to the display size, so getSize(null, 30) is 30
	 * and getSize("10", 30) is 10.
	 */
	private int getSize(String aSize, int aDefaultColumnDisplaySize)	{
		
		int vDisplaySize = -1;
		try
		{
			vDisplaySize = Integer.parseInt(aSize);
		}catch (Exception exc)
		{
			vDisplaySize = aDefaultColumnDisplaySize;
		}
		if (vDisplaySize == -1)
			vDisplaySize = aDefaultColumnDisplaySize;
			
		return vDisplaySize;
	}
	/**
	 * Lists the sheets of a fixed file and prints a preview of up to 10050 rows of each, with the
	 * sheet name wrapped in brackets as executeMigration does.
	 */
	public static void main(String[] args){
		String vFileName="c:\\T_20080210_095013.xls";
		UIFunInputStructure vFunInputStructure = new UIFunInputStructure();
		vFunInputStructure.setMetodo("LST.XLS");
		vFunInputStructure.setParametro("FILENAME("+vFileName+")");
		UIDBMigrationV2 bdMigrat=new UIDBMigrationV2(null,vFunInputStructure);
		ArrayList vTablesList=null;
		vTablesList=bdMigrat.getExcelSheetList(vFileName);
		for (int i=0;i<vTablesList.size();i++){
			String vTable="["+vTablesList.get(i).toString()+"]";
			System.out.println(bdMigrat.getImportPreview(vFileName, vTable,10050));;
			LogManager.logSYSOUT("\n");
		}
		
	}
	/**
	 * Cache entry stored in iTablesMap: the trimmed file name, the bracketed table name, the
	 * column map keyed by column name, and the grid built from the preview.
	 */
	public class XSLTable{
		String iFileName="";
		String iTableName="";
		HashMap iColumns=new HashMap();
		UIGridXmlObject iXmlTable=null;
		
		
		public String getIFileName() {
			return iFileName;
		}
		public void setIFileName(String fileName) {
			iFileName = fileName;
		}
		public String getITableName() {
			return iTableName;
		}
		public void setITableName(String tableName) {
			iTableName = tableName;
		}
		public HashMap getIColumns() {
			return iColumns;
		}
		public void setIColumns(HashMap columns) {
			iColumns = columns;
		}
		public UIGridXmlObject getIXmlTable() {
			return iXmlTable;
		}
		public void setIXmlTable(UIGridXmlObject xmlTable) {
			iXmlTable = xmlTable;
		}
	}
	
}
