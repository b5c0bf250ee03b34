package Telbetix.smeui.uiutilities.file;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiobjectfield.UIObjectSelector;
import Telbetix.smeui.uitree.FileExplorer2Xml;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import org.dom4j.Document;

public class UIFileServicesManager
{
  public static enum STATE 	{ ERROR, OK }
  
  protected MainGuiFrame iMainFrame = null; 
  protected UIFunInputStructure iFunInput = null;
  
  public static enum OVERWRITE_MODE { ASK, OLDER, YES, NO, Append }
  
	/**
	 * This builds an 11-column grid of the given files, skipping directories. Each row's values
	 * must stay in the same order as vColumns: path, icon, name, parent, size, date, attributes,
	 * description, extension, type, parameter. A null or empty array gives a grid with no rows.
	 */
	protected String elencoImmaginiConDettaglio(File[] aSelFiles, int aParam, boolean aShowAttribute, boolean aShowDimension)
	{
	  UIGridColumn[] vColumns = new UIGridColumn[11];
	  vColumns[0] = new UIGridColumn("C01", LangManager.getMessage("LAB.0165"), "", 256, "H",                                "J1PATHFILE", "", "");  //0  //PERCORSO 
	  vColumns[1] = new UIGridColumn("C11", LangManager.getMsgDef("LAB.0155", "Preview"), "", 20, "O", "J4IMG", "", ""); //1  //IMMAGINE 
	  vColumns[2] = new UIGridColumn("C02", LangManager.getMessage("LAB.0046"), "", 256, "O",    "J1[C04]|[C01]", "", "K01");       //2  //NOME
	  vColumns[3] = new UIGridColumn("C10", LangManager.getMessage("LAB.0167"), "", 256, "O",      "J1PATHDIR", "", ""); //3  //CARTELLA
	  vColumns[4] = new UIGridColumn("C05", LangManager.getMessage("LAB.0168"), "", 32,  "O", "NR", "", ""); //4  //DIMENSIONE
	  vColumns[5] = new UIGridColumn("C06", LangManager.getMessage("LAB.0169"), "", 32,  "O", "", "", ""); //5  //DATA MODIFICA
	  vColumns[6] = new UIGridColumn("C07", LangManager.getMessage("LAB.0172"), "", 32,  "O", "", "", ""); //6  //ATTRIBUTI
	  vColumns[7] = new UIGridColumn("C08", LangManager.getMessage("VAL.0031"), "", 256, "O", "", "", ""); //7  //DESCRIZIONE
	  vColumns[8] = new UIGridColumn("C03", LangManager.getMessage("LAB.0170"), "", 64, "O", "", "", ""); //8  //ESTENSIONE
	  vColumns[9] = new UIGridColumn("C09", LangManager.getMessage("VAL.0001"), "", 32, "O", "", "", ""); //9  //TIPO
	  vColumns[10] = new UIGridColumn("C04", LangManager.getMessage("VAL.0002"), "", 32, "H", "", "", ""); //10 //PARAMETRO
	  
    Vector<UIGridRow> vRows = new Vector<UIGridRow>();
    iFunInput.getParamValue("RIS", "*SI");
    
    if(aSelFiles!=null && aSelFiles.length>0)
    {
      for(int i = 0; i<aSelFiles.length; i++)
      {
        boolean vIsDirectory= aSelFiles[i].isDirectory();
        if(!vIsDirectory)
        {
    		  // Lo aggiungo solo se e' un file
          String vParam = "";
          String vPath;
          try
          {
            // If the canonical path cannot be resolved, a localized placeholder text takes its
            // place, and the icon and extension are derived from that text.
            vPath = aSelFiles[i].getCanonicalPath();
          }
          catch(IOException e)
          {
            vPath = LangManager.getMessage("LAB.0176");
            if(MainApplication.DEBUG)
            {
              LogManager.error("Exception controlled:");
              LogManager.error(e);
            }
            else LogManager.error("Exception controlled:" +
                                         (e.getMessage()!=null?e.getMessage()+"\n":"") +
                                         e.toString() +
                                         "\n More information in debug mode.");
          }
          String vIconName = "J1;PATHFILE;"+vPath;

          String vName = aSelFiles[i].getName();
          String vParent = aSelFiles[i].getParent();
          
          String vDim; 
          if(aShowDimension) vDim = String.valueOf(aSelFiles[i].length());
          else vDim = "";

          Date vDate = new Date(aSelFiles[i].lastModified());
   
          String vDat = getDefaultDateTimeFormat().format( vDate );
     
          String vAttr; // col descrizione per attributo
          if(aShowAttribute)
          {
            String vCanRead=aSelFiles[i].canRead()?"r ":"";
            String vCanWrite=aSelFiles[i].canWrite()?"w ":"";
            String vHidden=aSelFiles[i].isHidden()?"H":"";
            // For example, a readable, hidden, read-only file gives "r H".
            vAttr = vCanRead+vCanWrite+vHidden;
          }
          else vAttr = "";
          
         
          String vDescr;
          try
          {
            vDescr = FileUtility.getFileDescription(aSelFiles[i]);
          }
          catch (Exception exc)
          {
            if(MainApplication.DEBUG)
            {
              LogManager.error("Exception controlled:");
              LogManager.error(exc);
            }
            else LogManager.error("Exception controlled:" +
                                         (exc.getMessage()!=null?exc.getMessage()+"\n":"") +
                                         exc.toString() +
                                         "\n More information in debug mode.");
            vDescr="";
          }
          
          //aggiunge l'estensione
          int vIndex = vPath.lastIndexOf('.');
          String vCat;
          if(vIndex == -1)
          vCat = "";
          else
          vCat = vPath.substring(vIndex);
          
          String vType = LangManager.getMessage("LAB.0165");
              
          vParam = "PATHFILE";
          vRows.add(new UIGridRow("", "", "", new String[]{vPath, vIconName, vName, vParent, vDim, vDat, vAttr, vDescr, vCat, vType, vParam}));
        }
      }
    }
     
    UIGridRow[] vR = new UIGridRow[vRows.size()];
    vR = vRows.toArray(vR);
    UIGridXmlObject  vXmlTable= new UIGridXmlObject(vColumns, vR);
    String vResult = vXmlTable.getXml("FileList", iFunInput.toString(), "Risultato funzione su file", "Lista file selezionati");
    
    return vResult;
	}

	/**
	 * Each selected file's absolute path is used as both key and value; duplicate paths collapse
	 * into one entry. Returns null if the document cannot be serialised.
	 */
	protected String elencoRicorsivo(File[] aSelFiles, int aLevel, boolean aIncludeDir, 
	                                 boolean aIncludeFile, String aStartLevel, 
	                                 boolean aExcludeRoot, String vIconType)
	{
	  Hashtable<String, String> vDirTable = new Hashtable<String, String>();
	  
	  // Metto tutti i path in tabella hash per la gestione da FileExplorer2XML
	  for(int y = 0; y < aSelFiles.length; y++)
	  {
		  // A null aSelFiles throws here; unlike elencoImmaginiConDettaglio, this method does not
		  // test for it.
		  vDirTable.put(aSelFiles[y].getAbsolutePath(), aSelFiles[y].getAbsolutePath());
	  }
	  
	  FileExplorer2Xml vFileExplorer = new FileExplorer2Xml(vDirTable, aLevel, true, aStartLevel);
    Document vDoc = vFileExplorer.getXml(iFunInput.getCodiceOggetto1(), vFileExplorer.getDir(), iFunInput, aIncludeDir, aIncludeFile, !aExcludeRoot, vIconType);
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
	
	/**
	 * Esegue la copia della directory specificata da aK1 alla Directory specificata da aK2, impostando i risultati tramite
	 * setCopyVars (se aSetVar=true), e chiedendo conferma di sovrascrittura se aOverwriteMode e' vuoto o ASK
	 * @param aK1 la Directory di partenza
	 * @param aK2 la Directory di destinazione
	 * @param aOverwriteMode ASK, OLDER, YES, NO
	 * @param aDelDestBeforeCopy cancella la directory di destinazione prima di copiare la directory di partenza
	 * @param aProg non utilizzato
	 * @param aSetVar imposta le variabili di esito tramite setCopyVars
	 * @param aCopyRoot copia anche la cartella di partenza nella destinazione
	 * @param aSync passato a FileUtility.copyDirectory
	 * @param aSilent nessuna richiesta all'utente
	 * @param aCheck non utilizzato
	 * @return XML del messaggio di esito
	 * @throws Exception con l'XML del messaggio di errore
	 */
	protected String manageDirCopy(String aK1, String aK2, String aOverwriteMode, 
			                           boolean aDelDestBeforeCopy, String aProg, boolean aSetVar, 
			                           boolean aCopyRoot, boolean aSync, boolean aSilent,boolean aCheck) throws Exception
	{
	  String vOrig = new String(aK1);
		vOrig = vOrig.replace('/','\\');
    if(!vOrig.endsWith("\\"))
    	vOrig = vOrig+"\\";
    
    String vDestDir = new String(aK2);
    vDestDir = vDestDir.replace('/','\\');
    if(!vDestDir.endsWith("\\"))
    	vDestDir = vDestDir+"\\";
    
    // Both paths were normalised to backslashes with a trailing backslash, so a prefix match means
    // the destination is the source or one of its subfolders; the trailing separator keeps "C:\a\"
    // from matching "C:\ab\". The check runs before the existence test on the source, so it
    // applies even to a missing source.
    if(vDestDir.startsWith(vOrig))
    {
    	// Questo caso non è gestibile. E' una funzione non valida.
    	Document vDoc = UIXmlUtilities.buildLoocupDocument(iFunInput);
      UIXmlUtilities.addMessage(60, LangManager.getMsgDef("MSG.1289", "Attenzione! Funzione non valida: sta copiando una cartella in sè stessa o in una figlia!"), vDoc);
    	try
    	{
        return UIXmlUtilities.writeToStringFromDocument(vDoc);
    	}
    	catch (IOException e)
    	{
        e.printStackTrace();
        return "Attenzione! Funzione non valida: sta copiando una cartella in sè stessa o in una figlia!";
    	}
    }
		
    String vResult = null;
    
	  File vFrom = FileUtility.getFile(aK1!=null?aK1.trim() : "");
		if(vFrom!=null && vFrom.exists())
	  {
			if(StringUtility.isEmpty(aK2))//se non è stata specificata la K2 (cartella destinazione)
		  {
				// When messages are disabled or the call is silent, no dialog may open, so a
				// missing destination is an error. The message level is 20 when silent and 80
				// otherwise.
				if(MainApplication.isMessagesDisabled() || aSilent)
				{
					vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), LangManager.getMsgDef("MSG.1215", "Non è stato specificato il file/cartella di destinazione."), aSilent ? 20 : 80, STATE.ERROR);
					vResult = addOggettoV2SI_NO(vResult, false);
					throw new Exception(vResult);
				}
			  // This step is interactive: a modal selector for a PATHDIR lets the user choose the
			  // destination. If it is closed without a choice, aK2 stays empty and the call ends
			  // with the cancel message.
			  UIObjectSelector vObjSelector = new UIObjectSelector(iMainFrame, iMainFrame, MainGuiFrame.getServerSessionID(), "J1", "PATHDIR", true, true, null, true, true);
			  FrameUtilites.centraFinestra(vObjSelector, 650,200);
			  vObjSelector.setVisible(true);
			  Oggetto vFileTo = vObjSelector.getSelectedObject();
			  if(vFileTo!=null)
			  {
			    aK2 = vFileTo.getCodice();
			  }
			  
			  if(StringUtility.isEmpty(aK2))
			  {
			    vResult=getXmlMessage(20,LangManager.getMessage("MSG.0373"), STATE.OK);
			    vResult = addOggettoV2SI_NO(vResult, false);
	        // When the user cancels, the variables record a CANCEL outcome with no destination,
	        // and a result is returned rather than thrown.
	        if(aSetVar) vResult=setCopyVars(vResult, vFrom, null, false, "CANCEL", LangManager.getMessage("MSG.0373"));

	        return vResult;
			  }
			}

			File vTo=FileUtility.getFile(aK2);
			if(vFrom.isDirectory())
			{
			}
			  
			boolean vAskOverwrite=false;
			if(StringUtility.isEmpty(aOverwriteMode) || UIFileServicesManager.OVERWRITE_MODE.ASK.name().equalsIgnoreCase(aOverwriteMode)) vAskOverwrite=true;
			  
			try
		  {
				// A missing destination never needs confirmation, so this cancels the prompt even
				// in ASK mode.
				if(!vTo.exists()) vAskOverwrite=false;
				  
			  int vRes;
				boolean vCopy=true;
				// With aCopyRoot the prompt concerns only the copied root folder inside the
				// destination. Without it, the prompt reports how many files the source holds.
				// Dialog result 1 skips or cancels the copy.
				if (vAskOverwrite && !aSilent)
				{
					// controlla se esistono gia i files di destinazione
					if(aCopyRoot)
					{
						File vDest = FileUtility.getFile(aK2 + File.separator + vFrom.getName());
						if(vDest.exists())
						{
							vRes = ExtendedOptionPane.showConfirmDialog(
										iMainFrame,
										LangManager.getMessage("MSG.0441", (vDest.getCanonicalPath())),                 
										LangManager.getMessage("MSG.0127"),
										0);
						  
							// Setting vCopy to false here has no effect on what follows: the
							// directory copy below still runs.
							if( 1==vRes)
							vCopy=false;
						}
					}
					else
					{
						int vCount = FileUtility.recursiveFileCount(vFrom);
						String aMessage  = LangManager.getMessage("MSG.0442",  ""+vCount, vTo.getCanonicalPath());

						vRes = ExtendedOptionPane.showConfirmDialog(
	                                                  iMainFrame,
	                                                  aMessage,                 
	                                                  LangManager.getMessage("MSG.0127"),
	                                                  0);
						if(1==vRes)
						{
							vResult=getXmlMessage(20,LangManager.getMessage("MSG.0373"), STATE.OK);
							vResult = addOggettoV2SI_NO(vResult, false);
							if(aSetVar) vResult=setCopyVars(vResult, vFrom, vTo, false, "ERROR", LangManager.getMessage("MSG.0373"));
							return vResult;
						}
					}// fine else
			  }
				  
				// The copy runs only when the source is a directory and the destination is a
				// directory or absent; a file as source or destination gives the MSG.0371 error
				// result instead, which is returned, not thrown.
				if(vFrom.isDirectory() && (vTo.isDirectory() || !vTo.exists()))
				{
					FileUtility.copyDirectory(vFrom, vTo, aDelDestBeforeCopy, aCopyRoot, aSync);
			    vResult=getXmlMessage(20,LangManager.getMessage("MSG.0070"), STATE.OK);
			    vResult = addOggettoV2SI_NO(vResult, true);
			    if(aSetVar) vResult=setCopyVars(vResult, vFrom, vTo, false, "OK", LangManager.getMessage("MSG.0070"));
				}
				else //else delle due directory
				{
					vResult=getXmlMessage(iFunInput, LangManager.getMessage("MSG.0371"), "", aSilent ? 20 : 80, aSilent ? null : STATE.ERROR);
					vResult = addOggettoV2SI_NO(vResult, false);
					if(aSetVar)
					{
					  vResult=setCopyVars(vResult, vFrom, vTo, false, "ERROR", LangManager.getMessage("MSG.0371"));
					}
				}
		  }
		  catch (Exception e)
		  {
			  vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), e.getLocalizedMessage(), aSilent ? 20 : 80, aSilent ? null : STATE.ERROR);
		    vResult = addOggettoV2SI_NO(vResult, false);
		    if(aSetVar) vResult = setCopyVars(vResult, vFrom, vTo, false, "ERROR", LangManager.getMessage("MSG.0071"));
			  throw new Exception(vResult);
		  }
      // This is reached only if no branch above set a result; it is turned into a thrown error.
      if(vResult==null)
      {
        vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), "", aSilent ? 20 : 80, aSilent ? null : STATE.ERROR);
        vResult = addOggettoV2SI_NO(vResult, false);
        if(aSetVar) vResult = setCopyVars(vResult, vFrom, vTo, false, "ERROR", LangManager.getMessage("MSG.0071"));
        throw new Exception(vResult);
      }
      return vResult;
	  }
			
      // This is reached when the source does not exist, or when aK1 resolves to null. Failures are
      // reported by throwing an exception whose message is the error XML, not by returning it.
      if(StringUtility.isNotEmpty(aK1))
      {
        vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), LangManager.getMsgDef("MSG.1108", "La cartella %0 non esiste o non e' raggiungibile", aK1), aSilent ? 20 : 80, aSilent ? null : STATE.ERROR);
      }
      else
      {
        vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), LangManager.getMessage("MSG.0069"), aSilent ? 20 : 80, aSilent ? null : STATE.ERROR);
      }
      vResult = addOggettoV2SI_NO(vResult, false);
	    throw new Exception(vResult);
	}
	
	
	/**
	 * This parses the message XML and adds object V2 of type SI/NO, with "1" for success and empty
	 * for failure. It returns null if the XML cannot be parsed or written back, and later callers
	 * then receive null.
	 */
	protected String addOggettoV2SI_NO(String aResult, boolean aSiNo)
	{
		String vRisultato = null;
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(aResult);
		if(vDoc!=null)
		{
			UIXmlUtilities.addOggetto(vDoc.getRootElement(), "V2", "SI/NO", aSiNo?"1":"", "");
			try
			{
				vRisultato=UIXmlUtilities.writeToStringFromDocument(vDoc);
			}
			catch (IOException e)
      {
	      LogManager.error(e);
      }
		}
		
		return vRisultato;
	}
	
	/**
	 * Copia il file aK1 (o il contenuto aContent codificato in Base64) nella destinazione aK2.
	 */
	protected String manageFileCopy(String aP1, String aK1, String aP2, String aK2, String aOverwriteMode, String aProg, boolean aSetVar, boolean aSilent, boolean aCheck, String aContent, String aCharset, String aMD5checksum) throws Exception
	{
    String vResult=null;
    // With aContent given, no source file is read and vFrom stays null; every later branch tests
    // vFrom to tell a file copy from a Base64 write.
    File vFrom = aContent!=null?null:FileUtility.getFile(FileUtility.validateStringAsCompletePath(aK1));
    if(aContent!=null || vFrom!=null && vFrom.exists())
		{
			if(StringUtility.isEmpty(aK2))
			{
			  if(MainApplication.isMessagesDisabled() || aSilent)
			  {
			    vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), LangManager.getMsgDef("MSG.1215", "Non è stato specificato il file/cartella di destinazione."), aSilent ? 20 : 80, STATE.ERROR);
			  	vResult = addOggettoV2SI_NO(vResult, false);
			    throw new Exception(vResult);
			  }
			  UIObjectSelector vObjSelector = new UIObjectSelector(iMainFrame, iMainFrame, MainGuiFrame.getServerSessionID(), "J1", aP1, true, true, null, true, true);
			  FrameUtilites.centraFinestra(vObjSelector, 650,200);
			  vObjSelector.setVisible(true);
				Oggetto vFileTo = vObjSelector.getSelectedObject();
				if(vFileTo!=null)
					aK2 = vFileTo.getCodice();
				   
				if(StringUtility.isEmpty(aK2))
					return getXmlMessage(20,LangManager.getMessage("MSG.0373"), STATE.OK);
			}
		  	
			File vTo= FileUtility.getFile(FileUtility.validateStringAsCompletePath(aK2!=null?aK2.trim():""));
			OVERWRITE_MODE vOverwriteMode = OVERWRITE_MODE.ASK;
			// OVERW "1" means YES and "" means ASK. Any other non-empty value must match an enum
			// constant name exactly, including the mixed-case "Append"; an unknown value is logged
			// and left as ASK. A null value also stays ASK.
			if("1".equals(aOverwriteMode))
			{
			  vOverwriteMode = OVERWRITE_MODE.YES;
			}
			else if("".equals(aOverwriteMode))
			{
        vOverwriteMode = OVERWRITE_MODE.ASK;			    
			}
			else if(StringUtility.isNotEmpty(aOverwriteMode))
			{
			  try
			  {
	        vOverwriteMode = OVERWRITE_MODE.valueOf(aOverwriteMode);			      
			  }
        catch(Exception exc)
        {
        	LogManager.error("Parameter OVERW has invalid value: "+aOverwriteMode);
        }
			}
			  
			try
		  {
			  // Order matters: when the destination is not a PATHDIR and does not exist it is
			  // created empty first and the mode is forced to YES, so the overwrite prompt below
			  // never fires for a file this call just made.
			  if(!"PATHDIR".equalsIgnoreCase(aP2) && !vTo.exists()) // crea il file di destinazione se non esiste
			  {
			    FileUtility.forceMkFile(vTo);
			    vOverwriteMode = OVERWRITE_MODE.YES;
			  }
			  else if("PATHDIR".equalsIgnoreCase(aP2))
			  {
			    // Here vFrom is dereferenced, so PATHDIR with Base64 content (vFrom null) raises a
			    // NullPointerException that the catch below turns into an error message and
			    // rethrows.
			    String vFullPath = aK2+ File.separator +vFrom.getName();
			    File vDir = FileUtility.getFile(aK2);
			    vTo = FileUtility.getFile(vDir, vFrom.getName());
			    FileUtility.forceMkdir(vDir);
			  }
			  else if(vTo.isDirectory())
			  {
			    String vFullPath = aK2+ File.separator +vFrom.getName();
			    vTo = FileUtility.getFile(vFullPath);
			  }
			    
				int vRes;
				boolean vCopy=true;
				if(vTo.exists() && vOverwriteMode==OVERWRITE_MODE.ASK)
				{
					// conferma sovrascrittura file 
					vRes = ExtendedOptionPane.showConfirmDialog(
							iMainFrame,
							LangManager.getMessage("MSG.0372", (vTo.getCanonicalPath())),                 
							LangManager.getMessage("MSG.0127"),
							0);
						  
						if( 1==vRes)
						vCopy=false;
				}
				  
				if(vCopy)
				{
				  if(vFrom!=null)
				  {
				    // Append applies only when the destination already exists; otherwise the copy
				    // writes a new file whatever the mode.
				    boolean vAppend=(vTo.exists() && OVERWRITE_MODE.Append==vOverwriteMode)?true:false;
				    copyFile (vFrom,vTo,aCheck,vAppend);
					  vResult = getXmlMessage(20,LangManager.getMessage("MSG.0070"), STATE.OK);
				  }
				  else
				  {
				    System.currentTimeMillis();
				    byte[] vDecoded=StringUtility.decodeByteArrayFromBase64(aContent.getBytes(aCharset));
				      
				    boolean vAppend=(vTo.exists() && OVERWRITE_MODE.Append==vOverwriteMode)?true:false;
				    FileUtility.writeBytes(vTo, vDecoded, vAppend);
				      
				    // The checksum is compared case-insensitively against the digest of the file
				    // as written, which includes any appended bytes. A mismatch is thrown after
				    // the bytes are already on disk. An empty aMD5checksum skips the check.
				    if(StringUtility.isNotEmpty(aMD5checksum) && !aMD5checksum.equalsIgnoreCase(FileUtility.md5Digest(vTo))) 
				    {
	            vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), LangManager.getMsgDef("MSG.1215", "Non è stato specificato il file/cartella di destinazione."), aSilent ? 20 : 80, STATE.ERROR);
				  		vResult = addOggettoV2SI_NO(vResult, false);
	            throw new Exception(vResult);
				    }
				    vResult = getXmlMessage(iFunInput,LangManager.getMessage("MSG.0070"),"Function: "+iFunInput.toString(false, 128),20, STATE.OK);
				  }
				  vResult = addOggettoV2SI_NO(vResult, true);
				    
				  if(aSetVar) vResult = setCopyVars(vResult, vFrom, vTo, true, "OK", LangManager.getMessage("MSG.0070"));
				}
				else
				{
				  if(vFrom!=null)
				  {
					  vResult=getXmlMessage(20,LangManager.getMessage("MSG.0373"), STATE.OK);
				  }
				  else
				  {
				    vResult=getXmlMessage(iFunInput,LangManager.getMessage("MSG.0373"),"Function: "+iFunInput.toString(false, 128),20, STATE.OK);
				  }
				  vResult = addOggettoV2SI_NO(vResult, false);
				  if(aSetVar) vResult = setCopyVars(vResult, vFrom, null, true, "CANCEL", LangManager.getMessage("MSG.0373"));
				}
				return vResult;
		  }
		  catch (Exception e)
		  {
			  // A copy failure is reported as an INFORMATION message tagged "ERRORE" (null when
			  // silent) and rethrown with the cause attached. The recorded destination is null
			  // even when one had been resolved.
			  vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), e.getLocalizedMessage(), aSilent ? 20 : 80, UIMessageObject.TYPE.INFORMATION, aSilent ? null : "ERRORE");
		    vResult = addOggettoV2SI_NO(vResult, false);
			  if(aSetVar) vResult = setCopyVars(vResult, vFrom, null, true, "ERROR", LangManager.getMessage("MSG.0071")+". "+e.getLocalizedMessage());
			  throw new Exception(vResult, e);
		  }
    }
		else
		{
      if(StringUtility.isNotEmpty(aK1))
      {
        vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), LangManager.getMessage("MSG.0688")+" "+aK1, aSilent ? 20 : 80, aSilent ? null : STATE.ERROR);
      }
      else
      {
        vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), LangManager.getMessage("MSG.0069"), aSilent ? 20 : 80, aSilent ? null : STATE.ERROR);
      }
      vResult = addOggettoV2SI_NO(vResult, false);
	    throw new Exception(vResult);
		}
	}
}
