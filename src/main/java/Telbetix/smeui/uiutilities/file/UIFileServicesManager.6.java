package Telbetix.smeui.uiutilities.file;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uidbmigration.UIDBMigrationManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import org.dom4j.Document;

public class UIFileServicesManager 
{
	
	public static enum STATE{ERROR, OK};
	protected UIFunInputStructure iFunInput = null;
	
	protected String iMoveToFile = null;
	protected static DateFormat[] DF;
	protected String[] OCR_FILE_NAME = {"ScansioneDocumenti", "Data di creazione batch", "Ora di creazione batch", "Conteggio documenti", "BARCODE",
			"PartitaIva", "DATA", "NUMERO", "IMPONIBILE", "IVA", "TOTALE", "SpeseNonImponibili", "TEXT"}; 
	
	protected static SimpleDateFormat DATE_FORMAT_OUT;
	protected static SimpleDateFormat DATE_FORMAT;
	protected static SimpleDateFormat DATE_FORMAT_ENG;



	/**
	 * Normalizza il file CSV prodotto dall'OCR: scrive l'intestazione, normalizza le date
	 * e accoda a ogni riga il testo del file TXT associato.
	 **/
	public String manageOcrFileNorm________(UIFunInputStructure aFunInput)
	{
		String vResult            = null;
		String vLine              = "";
		iMoveToFile               = null;

		if ("OCR.MRN".equals(aFunInput.getMetodo()))
		{
			try 
			{
				vResult = manageMov(aFunInput);
			} 
			catch (Exception e) 
			{
				// If the move fails, its exception message is returned as is, and no CSV is
				// written.
				return e.getMessage();
			}
		}
		
		String vOcrFileName = null;
		// When the OCR.MRN method has moved the input, iMoveToFile holds the new location, and
		// both the source read here and the CSV_ destination below follow it.
		if (iMoveToFile == null)
		{
			vOcrFileName = aFunInput.getCodiceOggetto1();
		}
		else
		{
			vOcrFileName = iMoveToFile;
		}
		
		String vSeparatorChar = aFunInput.getParamValue("SEPCH");
		if (StringUtility.isEmpty(vSeparatorChar))
			vSeparatorChar = ";";
		
		String   vFirstLine = null;
	    BufferedReader myInput;
	    
	    try
	    {
		    myInput = new BufferedReader(
					  	  new InputStreamReader(
					  		  new FileInputStream(vOcrFileName)));
	    }
	    catch(Exception e)
	    {
	    	return getXmlMessage(80, LangManager.getMessage("MSG.0286"), STATE.ERROR);
	    }
	    
		try 
		{
			vLine = myInput.readLine();
		}
		catch (IOException e) 
		{
			vLine = null;
		}
		// An empty or unreadable first line ends processing with the MSG.0286 error. Blank lines
		// later in the file are skipped and not copied.
		if (vLine == null || vLine.trim().equalsIgnoreCase(""))
			return getXmlMessage(80, LangManager.getMessage("MSG.0286"), STATE.ERROR);
		
		vFirstLine = new String(vLine);
		
		// Determina Numnero Campi
		int    vNumeroCampi = StringUtility.countMatches(vLine, "\",\"") +1;  
		String vFields[]   = new String[vNumeroCampi]; 
		Vector<String> vFileRows = new Vector<String>(0,1); 
		vFileRows.addElement(vLine);
		
		while (vLine != null)
		{
			try 
			{
				vLine = myInput.readLine();
			}
			catch (IOException e)
			{
				vLine = null;
			}
			if (vLine != null && vLine.length() > 0)
			{
				vFileRows.add(vLine);
			}
		}

		try 
		{
			myInput.close();
		} catch (IOException e) 
		{
			LogManager.error(e);
		}

		
		try
		{
			String vOcrFileDest = null;
			if (StringUtility.isNotEmpty(aFunInput.getCodiceOggetto3()))
			{
				// A third object that is itself a file path is used as the destination directly.
				// Otherwise it is taken as a bare name placed in the folder of object 1.
				if (TelbetixUtility.isPathFileObject(aFunInput.getTipoOggetto3(), aFunInput.getParametroOggetto3()))
				{
					vOcrFileDest = aFunInput.getCodiceOggetto3();					
				}
				else
				{
					File f            = FileUtility.getFile(aFunInput.getCodiceOggetto1());
					vOcrFileDest =  f.getParent() + File.separator + aFunInput.getCodiceOggetto3();
				}
			}
			else if (iMoveToFile == null)
			{
				vOcrFileDest = aFunInput.getCodiceOggetto2();
			}
			else
			{
				File vMoveTo     =  FileUtility.getFile(iMoveToFile);
				vOcrFileDest     =  vMoveTo.getParent() + File.separatorChar + "CSV_" +  vMoveTo.getName(); 
			}
			    
			boolean          vRemoveQuote =  "1".equals(aFunInput.getParamValue("REMQT")); 
			BufferedWriter   vXmlFile     = null;
			
			try
			{
				vXmlFile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(vOcrFileDest)));
			}
			catch(Exception e) {}
				
			// When the first open fails, the parent directories are created and the open is tried
			// once more; a second failure throws and is handled by the outer catch.
			if (vXmlFile == null)
			{
				File f = FileUtility.getFile(vOcrFileDest);
				f.getParentFile().mkdirs();
				vXmlFile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(vOcrFileDest)));
			}
			
			int     vDataCols[] = {-1 , -1 , -1 , -1, -1, -1, -1, -1, -1, -1, -1, -1};
			int     vDataColsIndex = -1;
		    
			if (vFirstLine != null)
			{
				boolean vUseFixedHeader = true;
				
				// vUseFixedHeader is always true, so the header always comes from OCR_FILE_NAME
				// and vDataColsIndex stays at -1. The date check in the row loop therefore never
				// fires, and the else branch never runs.
				if (vUseFixedHeader)
				{
					vDataCols[0] = 13;
					for (int i = 0; i < OCR_FILE_NAME.length; i++)
					{
						if (vRemoveQuote)
						{
							vXmlFile.append(OCR_FILE_NAME[i]);
							vXmlFile.append(vSeparatorChar);
						}
						else
						{
							vXmlFile.append('"');
							vXmlFile.append(OCR_FILE_NAME[i]);
							vXmlFile.append('"');
							vXmlFile.append(vSeparatorChar);
						}
					}
				}
				else
				{
					vFields = vFirstLine.split("\",\""); 
					for(int i = 0; i < vFields.length -1; i+=2)
					{
						if (StringUtility.contains(vFields[i], "Data", true))
						{
							vDataColsIndex++;
							vDataCols[vDataColsIndex] = i;
						}
					    
						if (vRemoveQuote)
						{
							for(int j = 0; j < vFields[i].length(); j++)
							{
								char c = vFields[i].charAt(j);
								if (c != '"')
								{
									if (c != '{' && c != '}')
									{
										if (c == ' ')
										{
											c = '_';
										}
										vXmlFile.append(c);
									}
								}
							}
						}
						else
						{
							if (i > 0)
							{
								vXmlFile.append('"');
							}
							for(int j = 0; j < vFields[i].length(); j++)
							{
								char c = vFields[i].charAt(j);
								if (c != '{' && c != '}')
								{
									if (c == ' ')
									{
										c = '_';
									}
									vXmlFile.append(c);
								}
							}
							vXmlFile.append('"');
						}
					    vXmlFile.append(vSeparatorChar);
					}
				}
				
				
				// Header
				if (!vRemoveQuote)
				{
					vXmlFile.append('"');
				}
				// Two extra header columns are appended, for the source file path and for the full
				// text of the associated TXT file, matching the two values every data row ends
				// with.
				vXmlFile.append("FilePath|J1PATHFILE|120");
				if (!vRemoveQuote)
				{
					vXmlFile.append('"');
				}
				vXmlFile.append(vSeparatorChar);
				
				if (!vRemoveQuote)
				{
					vXmlFile.append('"');
				}
				vXmlFile.append("FullText|**|30000");
				if (!vRemoveQuote)
				{
					vXmlFile.append('"');
				}
				
				
			}
			vXmlFile.append("\r\n");
				
			for (int r = 0;  r < vFileRows.size(); r++)
			{
				vLine = vFileRows.elementAt(r);
				// Each row is split on the quote-comma-quote sequence, so values sit at odd
				// indexes and even indexes hold the quoted labels; the loop below starts at 1 and
				// steps by 2. A row with no such sequence gives one element and writes only the
				// file-path and text columns.
				vFields = vLine.split("\",\""); 
				
				for(int i = 1; i < vFields.length; i+=2)
				{
					boolean vIsData = false;
					// A value counts as a date when the label just before it sits at an index
					// recorded in vDataCols, so the value index equals that index plus one.
					for(int j = 0; j <= vDataColsIndex && !vIsData; j++)
					{
						vIsData = (vDataCols[j] +1 == i);
					}
					
					boolean vNormalize = false;
					if (vRemoveQuote)
					{
						StringBuffer vField = new StringBuffer();
						for(int j = 0; j < vFields[i].length(); j++)
						{
							char c = vFields[i].charAt(j);
							if (c != '"')
							{
								if (vIsData)
								{
									vField.append(c);
									if (c == '.' || c ==  ' ')
									{
										vNormalize = true;
									}
								}
								else
								{
						    		vXmlFile.append(c);
								}
							}
						}
						// Date values are gathered whole before writing, so that normalizzaData
						// receives the complete value. It is called only when a dot or a space was
						// seen; otherwise the value is copied as it stands.
						if (vIsData && vField.length() > 0)
						{
							if (vNormalize)
							{
						    	vXmlFile.append(normalizzaData(vField.toString()));
							}
							else
							{
						    	vXmlFile.append(vField);
							}
						}
					}
					else
					{
						vXmlFile.append('"');
						if (vIsData && (vFields[i].indexOf('.') >= 0 || vFields[i].indexOf(' ') >= 0))
						{
					    	vXmlFile.append(normalizzaData(vFields[i]));
						}
						else
						{
					    	vXmlFile.append(vFields[i]);
						}
						vXmlFile.append('"');
					}
					vXmlFile.append(vSeparatorChar);
				}
				int i = vFields.length-1;
				StringBuffer vFilename = new StringBuffer();
				for(int j = 0; j < vFields[i].length(); j++)
				{
					char c = vFields[i].charAt(j);
					if (c != '"')
					{
				    	vFilename.append(c);
					}
				}
				if (vRemoveQuote)
				{
					vXmlFile.append(vFilename);
				}
				else
				{
					vXmlFile.append('"');
					vXmlFile.append(vFields[i]);
				}
				vXmlFile.append(vSeparatorChar);
				
				// Recupera file TXT
				String vTxtFileName = vFilename.substring(0, vFilename.length() - 3) + "txt";
				String vTxt         = FileUtility.readFileInWindowsEncodingVar(FileUtility.getFile(vTxtFileName));
				
				if (!vRemoveQuote)
				{
					vXmlFile.append('"');
				}
				if (vTxt != null) 
				{
					int vTextLen = vTxt.length();
					for (int j = 0;j < vTextLen ; j++)
					{
						char c  = vTxt.charAt(j); 
						int  intValue = (int)c;
						char c1 = ' ';
						if (j+1 < vTextLen)
						{
							c1 = vTxt.charAt(j +1);
						}
						 
					    // Caret characters are dropped and pipes become spaces, since the header
					    // cells use "|" as their own field separator.
					    if (c == '^')
					    {
					    	 continue;
					    }
					    else if (c == '|')
					    {
							vXmlFile.append(' ');
					    }
					    else if (c == '"')
					    {
							vXmlFile.append('\'');
					    }
					    else if ((c == '\r' && c1 == '\n') || (c == '\n' && c1 == '\r'))
					    {
					    	j++;
					    	vXmlFile.append("<br>");
					    }
					    else if (intValue > 128 && intValue != 8364)
					    {
					    	vXmlFile.append(' ');
					    }
					    else
					    {
							vXmlFile.append(c);
					    }
					    	
					}
			    }
				if (!vRemoveQuote)
				{
					vXmlFile.append('"');
			    }
			    vXmlFile.append(vSeparatorChar);
				if (r+1 < vFileRows.size())
				{
					vXmlFile.append("\r\n");
				}
			}
			vXmlFile.flush();
			vXmlFile.close();
		}
		
		catch(Exception e)
		{

			if (MainApplication.DEBUG)
			{
				LogManager.error(e);
			}
		    
		    return getXmlMessage(80, LangManager.getMessage("MSG.0286"), STATE.ERROR);
		}
		
		return getXmlMessage(20, LangManager.getMessage("MSG.0070") + ": "+ iFunInput.toString(), STATE.OK);
	}
	
	/**
	 * Tries each format in DF in turn and stops at the first one that yields a code. When the
	 * second format fails to parse, dots in the input are replaced with spaces for the formats
	 * that follow. If nothing parses, the input is returned unchanged.
	 */
	protected String normalizzaData(String aData)
	{
		LogManager.log(MainGuiFrame.LOG_CODE,"UIFileServiceManager: normalizzata data da " + aData);
		
		String vData = null;
		
		for (int k = 0; k < DF.length; k++)
		{
		    try 
		    {
			    Date first = DF[k].parse(aData); 
			    if (first != null)
			    {            
			        Calendar c = Calendar.getInstance() ;
			        c.setTime(first);
			     
			        String vTipo      = "D8";	
			        String vParametro = "*DMYY";
			        
			        int vYear = c.get(Calendar.YEAR);
					// Two-digit years below 60 are moved into the 2000s. Example: a parsed year of
					// 5 becomes 2005.
					if (vYear < 60)
					{
						c.set(Calendar.YEAR, 2000+vYear);
					}
					vData = TelbetixUtility.dateToCode(c, vTipo, vParametro);
					if (vData != null)
					{
						// An eight-character code is split as two, two and four characters.
						// Example: 05032021 becomes 05/03/2021.
						if (vData.length() == 8)
						{
							vData = vData.substring(0,2) + "/" + vData.substring(2,4) + "/" + vData.substring(4);
						}
					    if (MainApplication.DEBUG)
					    {
					    	LogManager.log(MainGuiFrame.LOG_CODE,"UIFileServiceManager normalizzata data a " + vData);
					    }
					    break;
					}
			    }
			} 
		    catch (Exception exc) 
			{
			    if (k == 1)
			    {
			    	if (aData.indexOf('.') > 0)
			    	{
			    		aData = aData.replace('.', ' ');
			    	}
			    } 
		    }
		}
		if (vData == null)
		{
			vData = aData;
		}
		return vData;
	}

	protected String manageRen(UIFunInputStructure aFunInput) throws Exception 
	{
		String vResult = "";

		String vT1 = aFunInput.getTipoOggetto1();
		String vP1 = aFunInput.getParametroOggetto1();
		String vK1 = aFunInput.getCodiceOggetto1();

		String vT2 = aFunInput.getTipoOggetto2();
		String vP2 = aFunInput.getParametroOggetto2();
		String vK2 = aFunInput.getCodiceOggetto2();
		
		

		if (!TelbetixUtility.isPathFileObject(vT1, vP1) && !TelbetixUtility.isPathDirObject(vT1, vP1))
		{
			vResult = getXmlMessage(80, LangManager.getMessage("MSG.0071"),STATE.ERROR);
		} 
		else 
		{
			// When the target object has a different type from the source, vK2 is treated as a
			// bare name and placed in the parent folder of vK1. A matching type means vK2 is used
			// as a full path.
			if (TelbetixUtility.isPathFileObject(vT1, vP1))
			{
				// Il file di partenza è un file
				if (!TelbetixUtility.isPathFileObject(vT2, vP2))
				{
					// Il file vK2  non deve contenere il path
					String vFatherDir = FileUtility.getParentPath(vK1);
					vK2 = vFatherDir + File.separator + vK2;
				}
			}
			else if (TelbetixUtility.isPathDirObject(vT1, vP1))
			{
				// Il file di partenza è una directory
				if (!TelbetixUtility.isPathDirObject(vT2, vP2))
				{
					// Il file vK2  non deve contenere il path
					String vFatherDir = FileUtility.getParentPath(vK1);
					vK2 = vFatherDir + File.separator + vK2;
				}
			}

			String vOverwriteMode = aFunInput.getParamValue("OVERW", "");

			boolean vSetVar = "1".equals(aFunInput.getParamValue("SETVAR", ""));

			boolean vSync = "1".equals(aFunInput.getParamValue("SYNC", ""));
			boolean vSilent = "1".equals(aFunInput.getParamValue("SIL"));

			boolean vCheck = "1".equals(aFunInput.getParamValue("CHECK", ""));

			vResult = manageFileMov(vK1, vK2, vOverwriteMode, vSetVar, vSync, vSilent, vCheck);
		}

		return vResult;
	}

	/**
	 * 
	 * @param aDirectory Directory in cui eseguire la ricerca ricorsiva dei file
	 * @param aFileName  File da cercare (non deve contere il path)
	 * @return
	 * 
	 */
	protected String manageFileSearch(String aParamOgg1, String aDirectory, String aFileName) 
	{
		String vResult                  = null;
		Vector<File>   vVectorResult = new Vector<File>(0, 1);
		
		File vFolder = FileUtility.getFile(aDirectory);
		// When the directory does not exist, an empty grid is still returned, with only the column
		// headers.
		if (vFolder.isDirectory())
        {
			searchFile(aDirectory, aFileName, vVectorResult);
        }   
		//**********************************************************************
		// Costruisce XML
		//**********************************************************************
		UIGridColumn[]  vColumns = 
		      { new UIGridColumn("Fnd01", LangManager.getMsgDef("LAB.0363", "Percorso"), "", 200, "", "J1PATHDIR", "", ""),
				new UIGridColumn("Fnd02", LangManager.getMsgDef("LAB.0046", "Nome"), "", 50, "", "**", "", ""),
				new UIGridColumn("Fnd03", LangManager.getMsgDef("MSG.0739", "Dimensione"), "", 20, "", "NR", "", "")};

		UIGridXmlObject vTable = null;
		String          vTitolo1   = LangManager.getMessage("MSG.0311", aFileName, aDirectory);

		if (vVectorResult.isEmpty())
			vTable = new UIGridXmlObject(vColumns);
		else
		{
			UIGridRow[] vRows = new UIGridRow[vVectorResult.size()];
			for (int i = 0; i < vVectorResult.size(); i++)
			{
				File vFile   = vVectorResult.elementAt(i);
				vRows[i] = new UIGridRow("", "", "", new String[]
				{ 
					vFile.getParent(),
					vFile.getName(),
					String.valueOf(vFile.length())
				});
			}
			vTable = new UIGridXmlObject(vColumns, vRows);
		}

		vResult = vTable.getXml("", iFunInput.toString(), vTitolo1, "");
		return vResult;
	}

	 /**
	  * Legge un file CSV e lo restituisce come griglia XML.
	  **/	
	private String manageFileReadCsv_DBM(UIFunInputStructure aFunInput) 
	{
		// When the object does not exist, a message document is returned instead of a grid. If
		// writing that document fails, processing goes on and tries to read the file anyway.
		if (!TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1(), aFunInput.getCodiceOggetto1()))    
	  	{
		  	Document vDoc  = UIXmlUtilities.buildLoocupDocument("UITelbeTix", aFunInput);
		  	String   vMsg  = LangManager.getMessage("MSG.0345", aFunInput.getCodiceOggetto1());
		  	UIXmlUtilities.addMessage( 65,  vMsg, vDoc);
		  	try
			{
				return UIXmlUtilities.writeToStringFromDocument(vDoc);
			}
			catch (IOException e)
			{
				LogManager.error(e);
			}
	  	}
		
	
		File   vFile = FileUtility.getFile(aFunInput.getCodiceOggetto1());
		
		String   vSeparator   = null;
		boolean  vUseHeader   = "1".equalsIgnoreCase(aFunInput.getParamValue("HEADER"));
		int      vColSize     = 80;
		String   vLibrary     = null; 
		int      vUPD         = -1; 
		String   aDEST      = null; 
		int      vMaxPreviewRow = -1; 
		
		Properties vFreeParams = new Properties(); 
		
		if (StringUtility.isNotEmpty(aFunInput.getCodiceOggetto5())) 
	  	{
			vFreeParams.put("TSCP",        aFunInput.getTipoOggetto5());
			vFreeParams.put("PSCP",        aFunInput.getParametroOggetto5());
			vFreeParams.put("KSCP",        aFunInput.getCodiceOggetto5());
	  	}
		
		if (StringUtility.isNotEmpty(aFunInput.getCodiceOggetto6())) 
	  	{
			vFreeParams.put("TRACCIATO",    aFunInput.getCodiceOggetto6());
	  	}
		
	  	Hashtable<String, String> vParams = aFunInput.getParamVarList();
	  	Set<String> vKeySet = vParams.keySet();
	  	// Variable parameters are copied last, so they overwrite TSCP, PSCP, KSCP or TRACCIATO
	  	// when they share the same key.
	  	for (String key : vKeySet)
		{
			vFreeParams.put(key, vParams.get(key));
		}
	  
	  	String vTableOrQuery = vFile.getName();
	  	
	  	
	  	String vFileExtension = ".csv";
	  	
	  	// The extension is split off only when the dot is after the first character, so a name
	  	// like ".csv" keeps the default ".csv" extension and its whole name is used as the table
	  	// name.
	  	int vPos = (vTableOrQuery != null ? vTableOrQuery.lastIndexOf('.') : -1);
	  	if (vPos > 0)
	  	{
	  		vFileExtension = vTableOrQuery.substring(vPos);
			vTableOrQuery = vTableOrQuery.substring(0,vPos);
	  	} 
	  	
		
	  	String vFolder        =  vFile.getParent();
		  
	    Document vDoc   = null;
	    try
	    {
	  	    UIGridXmlObject  vGrid = UIDBMigrationManager.buildCSVXmlMatrix(
	  	    		vFolder, vTableOrQuery, vSeparator, 
	  	    		vUseHeader, vFileExtension, vColSize, vLibrary, vUPD, 
	  	    		aDEST, vMaxPreviewRow, 
	  	    		vFreeParams, vTableOrQuery);
	  	    
	  	    String vGridAsString = vGrid.getXml("", aFunInput.toString(), "", "");
	  	    
	  	    vDoc   = UIXmlUtilities.buildDocumentFromXmlString(vGridAsString); 
		}
		catch(Exception e)
		{
		    vDoc = UIXmlUtilities.buildLoocupDocument("UITelbeTix", aFunInput);
			UIXmlUtilities.addMessage(65, e.getMessage() +" ," + e.toString(), vDoc);
			LogManager.log(MainGuiFrame.LOG_CODE, "Eccezione nella lettura del file: " + aFunInput.getCodiceOggetto1(), e);
		}
	    
	  	try
		{
			return UIXmlUtilities.writeToStringFromDocument(vDoc);
		}
		catch (IOException e)
		{
			LogManager.error(e);
		}
	  	return null;
	}  
}
