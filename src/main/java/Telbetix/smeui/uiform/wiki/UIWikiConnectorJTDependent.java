package Telbetix.smeui.uiform.wiki;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileChecker;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.URLUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smens.manager.FTPManager;
import Telbetix.smeui.uicommand.uimessage.LoocupMessage;
import Telbetix.smeui.uicommand.uimessage.LoocupMessageOption;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uicommand.uimessage.UIMessageShower;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uiform.UIDocGenerator;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiparg30.UIG30Utility;
import Telbetix.smeui.uisetup.SetupUtility;
import Telbetix.smeui.uisetup.UIDialogSetupEngine;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import com.ibm.as400.access.FTP;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.dom4j.Document;
import org.dom4j.Element;

public class UIWikiConnectorJTDependent
{
  Document iXmlDocument = null;
  MainGuiFrame iMainFrame = null;
  File iOutFile = null;
  Element iSetupElement = null;
  static String WORK_FOLDER = "";
  
  //--- Se true, mostro il setup nella prima finestra di setup, altrimenti vado direttamente alla seconda finestra
  boolean iShowSetup = true;
  
  //--- Se true, nella prima finestra di setup è editabile, altrimenti è in sola lettura
  boolean iEditSetup = true;

  //--- Indica se si vuol autotaggare la pagina con i tag specifici di Telbetix Wiki
  public boolean iAutoTag = true;

  //--- Parametro x la lingua
	protected String iLanguage = UIVariableManager.getVarValue("*LANGUAGE") != null &&
			                         !"IT".equalsIgnoreCase(UIVariableManager.getVarValue("*LANGUAGE")) ? 
			                        		 UIVariableManager.getVarValue("*LANGUAGE") : "";										 
  
  
  
  
  /**
   * Tag di default per la pagina Wiki
   */
  public final static String HIDDEN_TAGS = "<input type=\"hidden\" name=\"keywords\" value=\"{smeuppedia:oggettoapplicativo}\" />";
  /**
   * The marker text defaults to "WikiUp" when the WIKI.TAG variable is empty. It always ends with
   * CRLF.
   */
  public final static String TELBETIX_HIDDEN_STRING =
      StringUtility.isEmptyString(UIVariableManager.getVarValue("WIKI.TAG")) ? "WikiUp\r\n" :
      UIVariableManager.getVarValue("WIKI.TAG").concat("\r\n");
  
  /**
   * Wraps the marker in a hidden preformatted block. When iAutoTag is set, this block is prepended
   * to every page.
   */
  public final static String TELBETIX_HIDDEN_TAGS = "%%(display:none)\r\n" +
  		                                           "{{{\r\n" + 
  		                                            TELBETIX_HIDDEN_STRING + 
  		                                           "}}}\r\n" +
  		                                           "/%\r\n";
  
  /**
   * Both switches are off, so run() never versions pages.
   */
  private static final boolean DELETE_ORIGIN_OPTION = false;
  private static final boolean VERSIONING = false;

  public UIWikiConnectorJTDependent(MainGuiFrame aFrame, Document aXmlDocument)
  {
    iXmlDocument = aXmlDocument;
    iMainFrame = aFrame;
    // WORK_FOLDER is static. Each new instance points it at a fresh timestamped folder, and all
    // static helpers use whichever folder was set last.
    WORK_FOLDER = FileUtility.getLoocupTempFolderPath(MainGuiFrame.getServerSessionID(), "FRM" + File.separator + 
                                                                                         "WIKI" + File.separator + 
                                                                                         System.currentTimeMillis());
  }

  
  /**
   * Genera la Documentazione
   */
  public boolean run()
  {
    boolean vRet = false;
    Element vContentEl = (Element) iXmlDocument.selectSingleNode("//Contenuto");
    Element vColumnsEl = iXmlDocument.getRootElement().element("Colonne");

    //--- Ricavo gli elementi di setup gestendo la compatibilità all'indietro
    Element vTempMainSetupEl = UIXmlUtilities.getSetupElementFromLoocupXml(iXmlDocument);
    // Only a setup with a Program element overrides iSetupElement and the Show and Edit flags.
    // Show and Edit count as on unless they are set to something other than "yes".
    if(vTempMainSetupEl != null && vTempMainSetupEl.element("Program") != null)
    {
      Element vProgramSetupElement = vTempMainSetupEl != null ? vTempMainSetupEl.element("Program") : null;
      iSetupElement = vProgramSetupElement != null ? vProgramSetupElement.element("FRM") : null;
      //--- Se ho setup, lo visualizzo o meno a seconda dell'attributo Show nel setup programma,
      //--- che di default è yes
      iShowSetup = vProgramSetupElement.attributeValue("Show", "yes").equalsIgnoreCase("yes");
      
      //--- Se ho setup, lo editabile o meno a seconda dell'attributo Edit nel setup programma,
      //--- che di default è yes
      iEditSetup = vProgramSetupElement.attributeValue("Edit", "yes").equalsIgnoreCase("yes");
    }
    Document vSuggDoc = UIXmlUtilities.buildDocumentFromXmlString("<UiTelbetix/>");
    // The suggested setup carries a copy of iSetupElement only when there is one.
    Element vSuggSecListEl = vSuggDoc.getRootElement().addElement("SecList");
    if(iSetupElement != null) vSuggSecListEl.add(iSetupElement.createCopy());
    //--- Ricavo il setup, se da editare lo edito altrimenti lo uso di default
    String vSetupString = askForReportSetupElement(iMainFrame,
                                                   vSuggDoc,
                                                   iEditSetup, iShowSetup);
    // The setup returned by the dialog, or the suggested FRM element, replaces the one read from
    // the document.
    iSetupElement = UIXmlUtilities.buildDocumentFromXmlString(vSetupString).getRootElement();

        String vSystem = null;
        String vUser = null;
        String vPassword = null;
        String vOriginName = null;
        String vDestPath = null;
        String vDestName = null;
        String vWikiUser = null;
        String vWikiOper = null;
        if(iSetupElement != null)
        {
          vSystem = UIVariableManager.resolveVariables(iSetupElement.attributeValue("System"), true);
          vUser = UIVariableManager.resolveVariables(iSetupElement.attributeValue("User"), true);
          vPassword = UIVariableManager.resolveVariables(iSetupElement.attributeValue("Password"), true);
          vOriginName = UIVariableManager.resolveVariables(iSetupElement.attributeValue("SourceName"), true);
          // DestPath defaults to "/". Every value goes through variable resolution with unresolved
          // variables kept.
          vDestPath = UIVariableManager.resolveVariables(iSetupElement.attributeValue("DestPath", "/"), true);
          vDestName = UIVariableManager.resolveVariables(iSetupElement.attributeValue("DestName"), true);
          vWikiUser = UIVariableManager.resolveVariables(iSetupElement.attributeValue("WikiUser"), true);
          vWikiOper = UIVariableManager.resolveVariables(iSetupElement.attributeValue("Oper"), true);
          iLanguage = UIVariableManager.resolveVariables(iSetupElement.attributeValue("Lin"), true);
          
          //--- Se l'autoTag non è esplicitato nel setup, la pagina viene autotaggata
  	      iAutoTag = UIXmlUtilities.isPositiveAttribute(iSetupElement.attributeValue("AutoTag", "Yes"));
        }
        // A document with Colonne and no Contenuto uploads the files listed in its grid (the Colonne
        // branch below), unless Oper asks for RBK, DEL or RPUT, which take the page branch.
        String vCDataContent = vContentEl == null && vColumnsEl != null && !"RBK".equalsIgnoreCase(vWikiOper)
            && !"DEL".equalsIgnoreCase(vWikiOper) && !"RPUT".equalsIgnoreCase(vWikiOper) ? null : "";
        if(vContentEl != null)
          vCDataContent = UIXmlUtilities.getContenutoFromContenutoElement(vContentEl);
        
        PrintWriter vOut = null;
        // vCDataContent is null only for the document with Colonne and no Contenuto above (the
        // content helper never returns null), which takes the Colonne branch.
        if(vCDataContent != null)
        {
          vCDataContent = parseTextForWiki(vCDataContent);
          
          if(iAutoTag)
          {
        	  LogManager.logSYSOUT("Impostato autotag della pagina (attributo di setup AutoTag([Yes]/No)).");
  	        vCDataContent = TELBETIX_HIDDEN_TAGS.concat(vCDataContent);
          }
          //--- Scrivo su file il contenuto
          try
          {
            File vDir = FileUtility.getFile(WORK_FOLDER);
            if(!FileUtility.fileExists(vDir)) vDir.mkdirs();
            // deleteOnExit on the folder only takes effect if the folder is empty when the JVM
            // exits. That is why the file is marked too.
            vDir.deleteOnExit();
            // The file name is the current time in milliseconds with the extension ".wiki", inside
            // the per-instance work folder.
            File vOutFile = FileUtility.getFile(vDir, System.currentTimeMillis() + ".wiki");
            vOutFile.deleteOnExit();

            vOut = new PrintWriter(new FileOutputStream(vOutFile));
            vOut.write(vCDataContent);
            vOut.flush();
            vOut.close();
            iOutFile = vOutFile;
          }
          catch(FileNotFoundException ex)
          {
          	LogManager.error(ex);
          }
          //--- Eseguo l'upload
          if(vWikiOper != null  && "RBK".equalsIgnoreCase(vWikiOper))
          {//--- Opto per l'esecuzione dell'operazione di rollback
          	vRet = rollbackSingleFromWiki(vSystem, vUser, vPassword, vDestPath, vDestName);
          }
          else if(vWikiOper != null && "DEL".equalsIgnoreCase(vWikiOper))
          {//--- Opto per l'esecuzione dell'operazione di delete
          	vRet = deleteFromWiki(vSystem, vUser, vPassword, vDestPath, vDestName);
          }
          else if(vWikiOper != null && "RPUT".equalsIgnoreCase(vWikiOper))
          {//--- Opto per l'esecuzione dell'operazione di upload di molteplici file in target multipli
          	UIGridXmlObject vGrid = new UIGridXmlObject(iXmlDocument);
          	String vFilesPathToUpload[] = vGrid.getColumnValues("SRCF");
          	String vFilesDest[] = vGrid.getColumnValues("DSTF");
          	// DSTF defaults to the source paths and DSTD defaults to "/" for each file, so the
          	// three arrays line up by row.
          	if(vFilesDest == null || vFilesDest.length < 1) vFilesDest = vFilesPathToUpload;
          	String vDirDest[] = vGrid.getColumnValues("DSTD");
          	if(vDirDest == null || vDirDest.length < 1)
          	{
          		ArrayList<String> vList = new ArrayList<String>();
          		for(int i = 0; i < vFilesPathToUpload.length; i++)
          		  vList.add("/");
          		vDirDest = vList.toArray(new String[vList.size()]);
          	}
          	
          	File[] vFilesToUpload = new File[vFilesPathToUpload.length];
          	for(int i = 0; i < vFilesPathToUpload.length; i++)
          	  vFilesToUpload[i] = FileUtility.getFile(vFilesPathToUpload[i]); 
          	final boolean[] vExits = multiUpload(vSystem, vUser, vPassword, vFilesToUpload, vDirDest, vFilesDest);
          	vRet = true;
          	// The result is true only if every single upload succeeded.
          	for(int i = 0; i < vExits.length; i++) vRet = vRet && vExits[i];
          }
          else if(!FileUtility.isEmptyFile(iOutFile))
          {//--- Controllo che il file da pubblicare non sia vuoto
            if(vSystem != null)
            {
              vRet = uploadToWiki(vSystem,
            		 vUser,
                 vPassword,
                 iOutFile,
                 vDestPath,
                 vDestName,
                 vWikiUser,
                 VERSIONING);
            }
            else vRet = false;
          }
          else
          {
            if(iOutFile != null)
          	  LogManager.logSYSOUT("File Wiki " + iOutFile.getAbsolutePath() + " da pubblicare vuoto, evito di procedere"); 
            vRet = false;
          }
        }
        else if(vColumnsEl != null)
        {
          //--- Estraggo i nomi dei file da trasferire
          UIGridXmlObject vGridObj = new UIGridXmlObject(iXmlDocument);
          if(vGridObj != null)
          {
            String[] vNames = vGridObj.getColumnValues("Name");
            String[] vPath = vGridObj.getColumnValues("Path");
            // The arrays follow the Path column. Rows without a Name keep null entries, and each
            // file is built from its Name, not from its Path.
            final File[] vFileArr = new File[vPath.length];
            final String[] vDest = new String[vFileArr.length];
            for(int i = 0; i < vFileArr.length; i++)
            {
              String vName = null;
              if(vNames.length > i) vName = vNames[i];
              if(vName != null)
              {
                vFileArr[i] = FileUtility.getFile(vName);
                vDest[i] = vDestPath;
              }
            }
            // The Name column doubles as the remote file name for each upload.
            final boolean[] vSingleUploadRet = uploadFiles(vSystem, vUser, vPassword, vFileArr, vDest, vNames);
            boolean vTest = true;
            for(int i = 0; i < vSingleUploadRet.length; i++)
              vTest = vTest && vSingleUploadRet[i];
            vRet = vTest;
          }
        }
    return vRet;
  }

  
  /**
   * Esegue l'upload su Wiki di molteplici file nelle directory specificate
   * @param aSystem
   * @param aUser
   * @param aPassword
   * @param aFileToUpload
   * @return
   */
  public static boolean[] multiUpload(String aSystem,
                                      String aUser,
                                      String aPassword,
                                      File[] aFileToUpload,
                                      String[] aDestPath,
                                      String[] aDestName)
  {
  	//--- Inizializzo Variabili Temp
    String vSystem = UIVariableManager.resolveVariables(aSystem);
    String vUser = UIVariableManager.resolveVariables(aUser);
    String vPassword = UIVariableManager.resolveVariables(aPassword);
    FTP vConnection = FTPManager.getFtpConnection(vSystem, vUser, vPassword);

    //--- Eseguo il tentativo di upload multiplo
    boolean[] vRet = null; 
    // The result array matches the input length. Every entry starts false and becomes true only
    // after a successful cd and put.
    if(aFileToUpload != null) vRet = new boolean[aFileToUpload.length];
    try
    {
      if(vConnection.connect())
      {
      	for(int i = 0; i < aFileToUpload.length; i++)
      	{
      		vRet[i] = false;
      		//-- Mi posiziono nella cartella corretta
      		if(vConnection.cd(aDestPath[i]))
  	      	//--- Effettuo l'upload ri rinominando il file di upload con il nome di destinazione
            vRet[i] = vConnection.put(aFileToUpload[i], aDestName[i]);
      	}
      	vConnection.disconnect();
      }
    }
    catch(UnknownHostException ex)
    {
    	LogManager.error(ex);
    }
    catch(IllegalStateException ex)
    {
    	LogManager.error(ex);
    }
    catch(IOException ex)
    {
    	LogManager.error(ex);
    }

    return vRet;
  }

  /**
   * Esegue l'upload su Wiki di un file
   * @param aSystem
   * @param aUser
   * @param aPassword
   * @param aFileToUpload
   * @return
   */
  public static boolean uploadToWiki(String aSystem,
                                     String aUser,
                                     String aPassword,
                                     File aFileToUpload,
                                     String aDestPath,
                                     String aDestName,
                                     String aWikiUser,
                                     boolean aFileVersioning)
  {
    boolean vRet = false;

    //--- Inizializzo Variabili Temp
    File vFileToUpload = aFileToUpload;
    String vSystem = UIVariableManager.resolveVariables(aSystem);
    String vUser = UIVariableManager.resolveVariables(aUser);
    String vPassword = UIVariableManager.resolveVariables(aPassword);
    // Makes the destination absolute, for example "wiki/pages" becomes "/wiki/pages". null is
    // passed on unchanged.
    String vDestPath = aDestPath != null && !aDestPath.startsWith("/") ? 
    		               "/" + aDestPath : 
    		               	 aDestPath;
    String vDestName = aDestName;
    String vWikiUser = aWikiUser;

    //--- Eseguo il tentativo di upload
    if(vFileToUpload != null && vFileToUpload.exists() && vFileToUpload.length() > 0L)
    {//--- Controllo che il file da pubblicare non sia vuoto
      FTP vConnection = FTPManager.getFtpConnection(vSystem, vUser, vPassword);
      try
      {
        if(vConnection.connect())
        {
          LogManager.logSYSOUT("Connesso via ftp al sistema " + vConnection.getServer() + " al percorso " + vConnection.pwd());
          // Versioning is taken only when the caller asks for it. The run method always passes
          // VERSIONING, which is false.
          if(aFileVersioning)
          {//--- Controllo se la pagina che stò scrivendo già esiste, in caso mi sposto nella cartella OLD salvando
          	//--- l'ultima versione pubblicata
          	if(vConnection.cd(vDestPath)) LogManager.logSYSOUT("Passato al percorso " + vDestPath);
          	else LogManager.logSYSOUT("Passaggio al percorso " + vDestPath + " FALLITO");
            String vFiles[] = vConnection.ls(vDestName);
            // vFileName and vVersionFolder are both the destination name without its last
            // extension, for example "Home.txt" becomes "Home".
            String vFileName = getWikiNameFromFileName(vDestName);
            String vVersionFolder = getWikiNameFromFileName(vDestName);
            // A match for vDestName in the destination folder means the page already exists, so
            // its current content is archived before it is overwritten.
            if(vFiles.length > 0)
            {//--- Sono gia in una pagina wiki esistente, mi sposto in OLD, mi assicuro che esista la cartella
          	  //--- delle versioni ed effettuo lo spostamento del precedente file di pagina.
            	if(!vConnection.cd("OLD"))  
            	{
            	  LogManager.logSYSOUT("Impossibile accedere a cartella remota: OLD, la creo");
            	  //--- Creo immediatamente la catella Old
            	  String vCommand = "mkd OLD";
    		        issueCommand(vConnection, vCommand);
    		        if(vConnection.cd("OLD")) LogManager.logSYSOUT("Passato a cartella OLD");
            	}
          	  else LogManager.logSYSOUT("Passato a cartella OLD");
            	boolean vIsInVersionFolder = false;
          	  if(!vConnection.cd(vVersionFolder))
          	  {
          		LogManager.logSYSOUT("Impossibile accedere a cartella remota: " + vConnection.pwd() + "/" + vVersionFolder);
          	  	String vCommand = "mkd " + vVersionFolder;
          	  	issueCommand(vConnection, vCommand);
          	  	if(vConnection.cd(vVersionFolder)) vIsInVersionFolder = true;
          	  }
          	  else 
          	  {
          		vIsInVersionFolder = true;
          	  	LogManager.logSYSOUT("Passato in cartella " + vVersionFolder);
          	  }
          	  if(vIsInVersionFolder)
          	  {
          		  // The number of *.txt files already in the version folder becomes the name of
          		  // the new version. With 0.txt, 1.txt and 2.txt present, the current page is
          		  // saved as 3.txt.
          		  String vVersionFiles[] = vConnection.ls("*.txt");
          		  int vVersionsInt = 0;
          		  if(vVersionFiles.length > 0) vVersionsInt = vVersionFiles.length;
          		  // Saves the page currently published under vDestPath into OLD/<page
          		  // name>/<n>.txt, keeping the original. The version list is updated only if that
          		  // copy succeeded.
          		  if(copyFileViaFTP(vConnection, 
          			                vDestPath, 
                                    vDestName,
                                    "OLD/" + vVersionFolder,
                                    vVersionsInt + ".txt",
                                    false))
          			  updateVersionFile(vConnection, vDestPath + "/" + "OLD/" + vVersionFolder, vWikiUser, true);
          	  }
            }
            else
            {//--- Non sono in una pagina esistente, mi assicuro della creazione della cartella OLD
              //--- e successivamente della corretta inizializzazione della pagina
            	if(!vConnection.cd(vVersionFolder))
            	{
            		if(!vConnection.cd("OLD"))  
              	{
            			String vCommand = "mkd OLD";
      		        issueCommand(vConnection, vCommand);
    		        vConnection.cd("OLD");
              	}
              	String vCommand = "mkd " + vFileName;
      		      issueCommand(vConnection, vCommand);
      		      updateVersionFile(vConnection, vFileName, vWikiUser, true);
            	}
            	else LogManager.logSYSOUT("Non riesco ad accedere alla cartella: " + vVersionFolder);
            }
          }

          //--- Effettuo l'upload ri rinominando il file di upload con il nome di destinazione
          if(vConnection.cd(vDestPath))
          {//--- Mi posiziono nella cartella corretta
            // The file is stored under vDestName, so the local file name does not matter.
            if(vConnection.put(vFileToUpload, vDestName))
            {
              //--- Creo un file .wikiok Vuoto (per generare evento di newfile nella cartella di
              //--- destinazione
              File vOk = FileUtility.getFile(".wikiok");
              vOk.createNewFile();
              boolean vWikiOkRet = vConnection.put(vOk, ".wikiok"); 
              if(!vWikiOkRet) LogManager.logSYSOUT("Impossibile creare file .wikiok in cartella " + vConnection.pwd());
              vOk.deleteOnExit();
              vRet = true;
            }
            else LogManager.logSYSOUT("Fallito upload del file " + vFileToUpload.getAbsolutePath() + " nella cartella " + vDestPath + " con nome " + vDestName);
          }
          else LogManager.logSYSOUT("Impossibile accedere alla cartella di destinazione: " + vDestPath);
          vConnection.disconnect();
        }
      }
      catch(UnknownHostException ex)
      {
      	LogManager.error(ex);
      }
      catch(IllegalStateException ex)
      {
        LogManager.error(ex);
      }
      catch(IOException ex)
      {
      	LogManager.error(ex);
      }
    }
    else
    {//--- File da pubblicare nullo, inesistente o vuoto
    		if(vFileToUpload == null)
    		{
    			LogManager.logSYSOUT("File da caricare su Wiki nullo");
    		}
    		else 
      		LogManager.logSYSOUT("File da caricare su Wiki " + vFileToUpload.getAbsolutePath() + " non esiste o vuoto");  
      }
    return vRet;
  }

  /**
   * Data la connessione ad una cartella di versioni di file su Wiki, aggiorna il file "page.properties"
   * che contiene i riferimenti alle ultime versioni del file. La funzionalità del metodo ricopia i record
   * del file delle versioni e, se aIncrease, aggiunge un record con il nuovo indice e l'autore.
   * @param aConnection
   * @param aVersionDir
   * @param aUser
   * @return
   */
  public static boolean updateVersionFile(FTP aConnection,
	                                        String aVersionDir,
	                                        String aUser,
	                                        boolean aIncrease) throws FileNotFoundException, IOException
  {
    boolean vRet = false;
    // All work happens only if the version folder can be entered. Otherwise nothing is read or
    // written and false is returned.
    if(aConnection.cd(aVersionDir))
    {
      //--- Prendo il file delle propriet
      long vNow = System.currentTimeMillis();
      // The file names carry the current milliseconds, so repeated calls in the same work folder
      // get distinct local copies.
      File vProperties = FileUtility.getFile(WORK_FOLDER, "page.properties." + vNow + "_src");
      File vNewProperties = FileUtility.getFile(WORK_FOLDER, "page.properties." + vNow);
      if(FileUtility.fileExists(vProperties))
      {
        vProperties.delete();
        vProperties = FileUtility.getFile(WORK_FOLDER, "page.properties");
      }
      if(FileUtility.fileExists(vNewProperties))
      {
        vNewProperties.delete();
        vNewProperties = FileUtility.getFile(WORK_FOLDER, "page.properties." + vNow);
      }
      
      // Downloads the remote page.properties when it exists, or starts from an empty local file.
      // Either way the copy loop below always has something to read.
      if (0 < aConnection.ls("page.properties").length)
        aConnection.get("page.properties", vProperties);
      else 
      {
        vProperties.createNewFile();
      }
      //--- Copio con modifica le vecchie righe nel nuovo file di propiet
      BufferedReader vReader = new BufferedReader(new FileReader(vProperties));
      PrintWriter vWriter = new PrintWriter(new FileWriter(vNewProperties));
      int vDotIndex;
      String vIndex, vTitle;
      int vIndexInt;
      String vRow = null;
      String vNext;
      int vCounter = 0;
      vRow = vReader.readLine();
      //--- Nel caso in cui non stiamo incrementando l'ultima riga non viene copiata
      //--- Se invece aIncrease = true indica che sono nella fase di aggiunta di un elemento
      //--- e quindi copio SEMPRE e tutto dal file di source
      while(vRow != null)
      {
        vNext = vReader.readLine();
        // Reads one row ahead so it can tell whether the current row is the last one. With
        // aIncrease false the last row is dropped, which removes the newest version entry. For
        // example, rows "0.author=a" and "1.author=b" with aIncrease false keep only "0.author=a".
        if(vNext != null || aIncrease)
        {//--- Non sono all'ultima riga, scrivo
          vDotIndex = vRow.indexOf(".");
          // Only rows of the form "<index>.<text>" are copied. Rows with no dot are left out of
          // the new file.
          if(vDotIndex > -1)
          {
            vIndex = vRow.substring(0, vDotIndex);
            vTitle = vRow.substring(vDotIndex + 1);
            vIndexInt = -1;
            try
            {
              vIndexInt = Integer.parseInt(vIndex);
            }
            catch(Exception e)
            {/*do nothing*/}
            // vCounter ends up as one more than the highest parsed index. With rows 0 and 1 the
            // next entry is 2. An index that fails to parse counts as -1, which gives 0.
            vCounter = Math.max(vCounter, vIndexInt + 1);
            vWriter.println(vRow.trim());
          }
        }
        vRow = vNext;
      }

      vReader.close();
      //--- Aggiungo l'ultima riga
      if(aIncrease) vWriter.println(vCounter + ".author=" + aUser);
      vWriter.flush();
      vWriter.close();
      //--- Trasferisco il nuovo file delle property
      vRet = aConnection.put(vNewProperties, "page.properties");

      vProperties.deleteOnExit();
      vNewProperties.deleteOnExit();
      vProperties.getParentFile().deleteOnExit();
      // The result of the put above is overwritten here, so any call that reached this point
      // returns true.
      vRet = true;
    }
    return vRet;
  }
  
  public static boolean copyFileViaRMC(FTP aConnection,
	                                     String aFromDir,
	                                     String aFromFileName,
                                       String aToDir,
                                       String aToFileName,
                                       boolean aDeleteOrigin)
          throws UnknownHostException, IllegalStateException, IOException
  {
    boolean vRet = false;
    
    //--- Cerco la directory da cui recuperare il file di partenza
  	if(aConnection != null && aConnection.connect())
    {
      if(aConnection.cd(aFromDir))
      {
        String vCommandResult = "";
      	// With aDeleteOrigin the copy command is replaced by a remove, not run before it. vRet
      	// becomes true whenever aFromDir can be entered, whatever the command answers.
      	String vCommand = "cp --parents " + aFromFileName + " " + aToDir + " " + aToFileName;
      	if(aDeleteOrigin) vCommand = "rm -rf " + aFromFileName;
      	vCommandResult = issueCommand(aConnection, vCommand);
      	vRet = true;
      }
    }

    return vRet;
  }

  /**
   * Copia il contenuto di un file su un altro tramite FTP cercando il file da spostare
   * nella cartella indicata e copiandones il contenuto nella cartella destinazione
   * @param aConnection
   * @param aFromDir
   * @param aFromFileName
   * @param aToDir
   * @param aToFileName
   * @return
   * @throws UnknownHostException
   * @throws IOException
   */
  public static boolean copyFileViaFTP(FTP aConnection,
	                                     String aFromDir,
	                                     String aFromFileName,
                                       String aToDir,
                                       String aToFileName,
                                       boolean aDeleteOrigin)
          throws UnknownHostException, IllegalStateException, IOException
  {
    boolean vRet = false;
    //--- Cerco il file nella cartella corrente e lo scarico temporaneamente
    if(aConnection != null && aConnection.connect())
    {
      if(aConnection.cd(aFromDir))
      {//--- Mi sono trasferito nella directory del file, provo a copiarlo dalla directory corrente
      	// The file is downloaded into WORK_FOLDER under its remote name, uploaded under
      	// aToFileName, then the local copy is deleted.
      	File vLocalTempFile = FileUtility.getFile(WORK_FOLDER, aFromFileName); 
        if(aConnection.get(aFromFileName, vLocalTempFile))
        {//--- File scaricato correttamente, procedo alla cancellazione del file di partenza dalla cartella
        	//--- in cui si trova al momento, somigliando l'operazione del comando MOVEOBJ
        	if(aDeleteOrigin)
        	{//--- Cancellazione file originale
        		String vDeleteCommand = "dele " + aFromFileName;
	        	String vExit = "";
	        	try
	          {
	          	vExit = issueCommand(aConnection, vDeleteCommand);
	          }
	          catch(IOException ex)
	          {
	          	LogManager.error(ex);
	          }
        	}
        	try
        	{
        		//--- inizio la fase di upload nella direcotry di destinazione
            if (aConnection.cd(aToDir))
            {//--- Mi posiziono nella cartella corretta
              try
              {
                vRet = aConnection.put(vLocalTempFile, aToFileName);
              }
              catch (IOException ex)
              {
              	LogManager.error(ex);
              }
            }
        	}
        	catch (IOException io)
        	{
        		LogManager.error(io);
        	}
          vLocalTempFile.delete();
        }
      }
      aConnection.disconnect();
    }
    return vRet;
	}
  
  public static boolean copyFileViaFTP(FTP aConnection,
                                       String aFromFileName,
                                       String aToDir,
                                       String aToFileName,
                                       boolean aDeleteOrigin)
          throws UnknownHostException, IllegalStateException, IOException
  {
    // "." keeps the current remote folder as the source.
    return copyFileViaFTP(aConnection, ".", aFromFileName, aToDir, aToFileName, aDeleteOrigin);
  }

  public static boolean copyFileViaFTP(FTP aConnection,
                                       String aFromFileName,
                                       String aToDir,
                                       boolean aDeleteOrigin)
          throws UnknownHostException, IllegalStateException, IOException
  {
    // The destination keeps the source file's name.
    return copyFileViaFTP(aConnection, ".", aFromFileName, aToDir, aFromFileName, aDeleteOrigin);
  }


  
  public boolean isOpenProduced()
  {
    return false;
  }

  public static void main(String[] args)
  {
  }

  
  /**
   * Esegue l'upload su Wiki di molteplici file passati.
   * Attenzione a gestire i path di origine in due array differenti in modo che sia
   * possibile pubblicare gli stessi file in percorsi o nomi differenti
   * @param aSystem
   * @param aUser
   * @param aPassword
   * @param aFileToUpload
   * @return
   */
  public static boolean[] uploadFiles(String aSystem,
                                      String aUser,
                                      String aPassword,
                                      File[] aFileToUpload,
                                      String[] aDestPath,
                                      String[] aDestName)
  {
    // With no files, the result is the single-element array {false}.
    boolean[] vRet = {false};

    //--- Inizializzo Variabili Temp
    File[] vFileToUpload = aFileToUpload;
    String vSystem = UIVariableManager.resolveVariables(aSystem);
    String vUser = UIVariableManager.resolveVariables(aUser);
    String vPassword = UIVariableManager.resolveVariables(aPassword);
    String[] vDestPath = aDestPath;
    String[] vDestName = aDestName;
    
    FTP vConnection = FTPManager.getFtpConnection(vSystem, vUser, vPassword);

    //--- Eseguo il tentativo di upload
    if(vFileToUpload != null && vFileToUpload.length > 0)
    {
      vRet = new boolean[vFileToUpload.length];
      for(int i = 0; i < vFileToUpload.length; i++)
      {
        File vSingleFile = vFileToUpload[i];
        String vSingleDestPath = null;
        String vSingleDestName = null;
        // Shorter path or name arrays give null for the files past their end.
        if(vDestPath.length > i) vSingleDestPath = vDestPath[i];
        if(vDestName.length > i) vSingleDestName = vDestName[i];

        vRet[i] = uploadFile(vConnection,
                             vSingleFile,
                           vSingleDestPath,
                           vSingleDestName);
      }
    }
    return vRet;
  }

  
  /**
   * Esegue l'upload su Wiki di un file
   * @param aSystem
   * @param aUser
   * @param aPassword
   * @param aFileToUpload
   * @param aDestPath
   * @param aDestName
   * @return
   */
  public static boolean uploadFile(String aSystem,
                                   String aUser,
                                   String aPassword,
                                   File aFileToUpload,
                                   String aDestPath,
                                   String aDestName)
  {
    //--- Inizializzo Variabili Temp
    String vSystem = UIVariableManager.resolveVariables(aSystem);
    String vUser = UIVariableManager.resolveVariables(aUser);
    String vPassword = UIVariableManager.resolveVariables(aPassword);
      FTP vConnection = FTPManager.getFtpConnection(vSystem, vUser, vPassword);

    return uploadFile(vConnection, aFileToUpload, aDestPath, aDestName);
  }


  /**
   * Esegue l'upload su Wiki di un file
   * @param aConnection
   * @param aFileToUpload
   * @param aDestPath
   * @param aDestName
   * @return
   */
  public static boolean uploadFile(FTP aConnection,
                                   File aFileToUpload,
                                   String aDestPath,
                                   String aDestName)
  {
    boolean vRet = false;

    //--- Inizializzo Variabili Temp
    File vFileToUpload = aFileToUpload;
    String vDestPath = aDestPath;
    String vDestName = aDestName;
      FTP vConnection = aConnection;

    //--- Eseguo il tentativo di upload
      try
      {//--- Effettuo upload ovvero put con rename su vDestName
        if(vConnection.connect())
        {
          // The put runs only once the destination folder has been entered.
          if(vConnection.cd(vDestPath))
            vRet = vConnection.put(vFileToUpload, vDestName);
        }
        // The connection is closed here even when connect() returned false.
        vConnection.disconnect();
      }
      catch(IOException e)
      {
    	  LogManager.error(e);
      }

    return vRet;
  }

  /**
   * Esegue il rollback da Wiki per l'ultima versione del file
   * @param aSystem
   * @param aUser
   * @param aPassword
   * @param aDestPath
   * @param aDestName
   * @return
   */
  public static boolean rollbackFromWiki(String aSystem,
                                         String aUser,
                                         String aPassword,
                                         String aDestPath,
                                         String aDestName)
  {
    boolean vRet = false;
    //--- Inizializzo Variabili Temp
    String vSystem = UIVariableManager.resolveVariables(aSystem);
    String vUser = UIVariableManager.resolveVariables(aUser);
    String vPassword = UIVariableManager.resolveVariables(aPassword);
    String vDestPath = aDestPath != null && !aDestPath.startsWith("/") ? 
                       "/" + aDestPath : 
                       aDestPath;
    String vDestName = UIVariableManager.resolveVariables(aDestName);

    FTP vConnection = FTPManager.getFtpConnection(vSystem, vUser, vPassword);

    //--- Eseguo il tentativo di rollback
    try
    {//--- Eseguo il rollback per ogni file corrispondente a vDestName
      if(vConnection.connect())
      {
      	if(vConnection.cd(vDestPath))
      	{
      		String vList[] = vConnection.ls(vDestName);
      		if(vList.length > 0)
      		{
      			String vSingle = vList[0];
      			// Only the first listed match calls rollbackSingleFromWiki, with vDestName itself.
      			vRet = rollbackSingleFromWiki(vSystem, vUser, vPassword, vDestPath, vDestName);
      			if(vRet)
      				LogManager.logSYSOUT("Rollback per " + vSingle);
      			else LogManager.logSYSOUT("Problemi nel rollback di " + vSingle);
      		}
      	}
        vConnection.disconnect();
      }
    }
    catch(UnknownHostException ex)
    {
    	LogManager.error(ex);
    }
    catch(IllegalStateException ex)
    {
    	LogManager.error(ex);
    }
    catch(IOException ex)
    {
    	LogManager.error(ex);
    }
    return vRet;
  }

  /**
   * Esegue il rollback da Wiki per l'ultima versione del file
   * @param aSystem
   * @param aUser
   * @param aPassword
   * @param aDestPath
   * @param aDestName
   * @return
   */
  public static boolean rollbackSingleFromWiki(String aSystem,
		                                           String aUser,
		                                           String aPassword,
		                                           String aDestPath,
		                                           String aDestName)
  {
    boolean vRet = false;
    //--- Inizializzo Variabili Temp
    String vSystem = UIVariableManager.resolveVariables(aSystem);
    String vUser = UIVariableManager.resolveVariables(aUser);
    String vPassword = UIVariableManager.resolveVariables(aPassword);
    String vDestPath = aDestPath != null && !aDestPath.startsWith("/") ? 
    		               "/" + aDestPath : 
    		               	 aDestPath;
    String vDestName = UIVariableManager.resolveVariables(aDestName);
    String vWikiName = getWikiNameFromFileName(vDestName);

    File vTempToRollback = null;
    try
    {
      // Local holding file for the version being restored. If creation fails it stays null and the
      // error is only logged.
      vTempToRollback = File.createTempFile(System.currentTimeMillis() + "", ".S06");
    }
    catch(IOException ex1)
    {
    	LogManager.error(ex1);
    }
    
      FTP vConnection = FTPManager.getFtpConnection(vSystem, vUser, vPassword);

      //--- Eseguo il tentativo di rollback
      try
      {
        if(vConnection.connect())
        {
          vConnection.cd(vDestPath);
          boolean vRestored = false;
          // Restores only when both OLD and the page's own subfolder can be entered, one after the
          // other.
          if(vConnection.cd("OLD") && vConnection.cd(vWikiName))
          {//--- La cartella OLD esite più la cartella della pagina specifica
            String vVersionFiles[] = vConnection.ls("*.txt");
            int vVersionsInt = 0;
            // Rollback takes the highest-numbered version, which is the count of *.txt files minus
            // one. With 0.txt to 2.txt present it restores 2.txt. With no files the index stays at
            // 0.
            if(vVersionFiles.length > 0) vVersionsInt = vVersionFiles.length - 1;
            vConnection.get(vVersionsInt + ".txt", vTempToRollback);
            // Removes the restored version from the archive, then rewrites page.properties without
            // its last row, so the archive and the list stay the same length.
            issueCommand(vConnection, "dele " + vVersionsInt + ".txt");
            updateVersionFile(vConnection, vDestPath + "/" + "OLD/" + vWikiName, "", 
            		                false);
            vConnection.cd(vDestPath);
            vRestored = vConnection.put(vTempToRollback, vDestName);
          }
          // Where no saved version was restored, every file listed under vDestName in the page
          // folder is deleted. vRet becomes true once that loop finishes without an IOException.
          vConnection.cd(vDestPath);
          String vDeleteCommand = "dele " + vDestName;
      	  String vExit = "";
      	  try
          {
      		String[] vPathArr = vRestored ? new String[0] : vConnection.ls(vDestName);
      		for(int i = 0; i < vPathArr.length; i++)
      			vExit = issueCommand(vConnection, "dele " + vPathArr[i]);
      		vRet = true;
          }
          catch(IOException ex)
          {
          	LogManager.error(ex);
          }
          vConnection.disconnect();
        }
      }
      catch(UnknownHostException ex)
      {
      	LogManager.error(ex);
      }
      catch(IllegalStateException ex)
      {
      	LogManager.error(ex);
      }
      catch(IOException ex)
      {
      	LogManager.error(ex);
      }
    return vRet;
  }
  
  
  /**
   * Esegue il delete di un file
   * @param aSystem
   * @param aUser
   * @param aPassword
   * @param aDestPath
   * @param aDestName
   * @return
   */
  public static boolean deleteFromWiki(String aSystem,
                                         String aUser,
                                         String aPassword,
                                         String aDestPath,
                                         String aDestName)
  {
    boolean vRet = false;
    //--- Inizializzo Variabili Temp
    String vSystem = UIVariableManager.resolveVariables(aSystem);
    String vUser = UIVariableManager.resolveVariables(aUser);
    String vPassword = UIVariableManager.resolveVariables(aPassword);
    String vDestPath = aDestPath != null && !aDestPath.startsWith("/") ? 
                       "/" + aDestPath : 
                       aDestPath;
    String vDestName = UIVariableManager.resolveVariables(aDestName);
    
    FTP vConnection = FTPManager.getFtpConnection(vSystem, vUser, vPassword);
    
    //--- Eseguo la funzione di delete
    try
    {//--- Eseguo il delete per ogni file corrispondente a vDestName
      if(vConnection.connect())
      {
        if(vConnection.cd(vDestPath))
        {
          String vList[] = vConnection.ls(vDestName);
          vRet = vList.length > 0;
          for(int i = 0; i < vList.length; i++)
          {
            String vSingle = vList[i];
            // Each match triggers a separate call that opens its own connection and always
            // receives vDestName, not the single entry vSingle.
            if(deleteSingleFromWiki(vSystem, vUser, vPassword, vDestPath, vDestName))
              LogManager.logSYSOUT("Delete per " + vSingle);
            else
            {
              vRet = false;
              LogManager.logSYSOUT("Problemi nel delete di " + vSingle);
            }
          }
        }
        vConnection.disconnect();
      }
    }
    catch(UnknownHostException ex)
    {
      LogManager.error(ex);
    }
    catch(IllegalStateException ex)
    {
      LogManager.error(ex);
    }
    catch(IOException ex)
    {
      LogManager.error(ex);
    }
    // The result is true only if there was a match and every single delete succeeded.
    return vRet;
  }
  
  
  /**
   * Esegue il delete di una versione scelta del file da Wiki, ovvero di tutte le versioni
   * @param aSystem
   * @param aUser
   * @param aPassword
   * @param aDestPath
   * @param aDestName
   * @return
   */
  public static boolean deleteSingleFromWiki(String aSystem,
                                         String aUser,
                                         String aPassword,
                                         String aDestPath,
                                         String aDestName)
  {
    boolean vRet = false;
    //--- Inizializzo Variabili Temp
    String vSystem = UIVariableManager.resolveVariables(aSystem);
    String vUser = UIVariableManager.resolveVariables(aUser);
    String vPassword = UIVariableManager.resolveVariables(aPassword);
    String vDestPath = aDestPath != null && !aDestPath.startsWith("/") ? 
                       "/" + aDestPath : 
                       aDestPath;
    String vDestName = UIVariableManager.resolveVariables(aDestName);
    String vWikiName = getWikiNameFromFileName(vDestName);

      FTP vConnection = FTPManager.getFtpConnection(vSystem, vUser, vPassword);
      
      //--- Eseguo il tentativo di delete
      try
      {
        if(vConnection.connect())
        {
          vConnection.cd(vDestPath);
          try
          {
            // First deletes every current file matching vDestName, then the archived versions and
            // the page's folder under OLD.
            String[] vFileArr = vConnection.ls(vDestName);
            for(int i = 0; i < vFileArr.length; i++)
            {//--- Rimuovo le versioni più recenti del file di interesse
              String vSingle = vFileArr[i];
              issueCommand(vConnection, "dele " + vSingle);
            }
            if(vConnection.cd("OLD"))
            {//--- Se vado in OLD(cartella versioni) mi piazzo in corrispondenza della sottocartella
              //--- che contiene le versioni precedenti di vDestName
              String[] vVersDirArr = vConnection.ls(vWikiName);
              for(int i = 0; i < vVersDirArr.length; i++)
              {
                // Each listed entry is handled under the same name, vWikiName.
                String vDirName = vWikiName;
                if(vConnection.cd(vDirName))
                {//--- Mi sono posizionato nella sottocartella, procedo all'annullamento di tutte le versioni
                  //--- presenti e della pagina properties
                	String vVersionFiles[] = vConnection.ls("*.txt");
                  for(int j = 0; j < vVersionFiles.length; j++)
                  {
                    String vCommand = "dele " + vVersionFiles[j];
                    issueCommand(vConnection, vCommand);
                  }
                  //--- Elimino infine il file page.properties localizzato nella cartella
                  String vDelPropertiesCommand = "dele page.properties";
                  issueCommand(vConnection, vDelPropertiesCommand);
                }
                // rmd runs from the parent, OLD, after stepping back out of the page folder.
                if(vConnection.cd(".."))
                {//--- Mi sposto nella cartella padre
                  String vDelDirCommand = "rmd " + vDirName;
                  issueCommand(vConnection, vDelDirCommand);
                }
              }
            }
            vRet = true;
          }
          catch(IOException ex)
          {
            LogManager.error(ex);
          }
          vConnection.disconnect();
        }
      }
      catch(UnknownHostException ex)
      {
        LogManager.error(ex);
      }
      catch(IllegalStateException ex)
      {
        LogManager.error(ex);
      }
      catch(IOException ex)
      {
        LogManager.error(ex);
      }
    // vRet is true once the delete commands have run without an IOException.
    return vRet;
  }

  /**
   * Esegue una listato della cartella Wiki indicata con nome indicato
   * @param aSystem
   * @param aUser
   * @param aPassword
   * @param aDestPath
   * @param aDestName
   * @return
   */
  public static String listContentFromWiki(String aSystem,
                                       String aUser,
                                       String aPassword,
                                       String aDestPath,
                                       String aDestName)
  {
    boolean vRet = false;
    //--- Inizializzo Variabili Temp
    String vSystem = UIVariableManager.resolveVariables(aSystem);
    String vUser = UIVariableManager.resolveVariables(aUser);
    String vPassword = UIVariableManager.resolveVariables(aPassword);
    String vDestPath = aDestPath != null && !aDestPath.startsWith("/") ? 
                       "/" + aDestPath : 
                       aDestPath;
    String vDestName = UIVariableManager.resolveVariables(aDestName);
    
    // Each remote match becomes a row with the columns FILNAM (name) and FILPTH (path).
    UIGridXmlObject vGridObj = new UIGridXmlObject(new UIGridColumn[]
                                                     {new UIGridColumn("FILNAM", LangManager.getMsgDef("MSG.0601", "Name"), "Name", "256", "O", "", "", ""),
                                                      new UIGridColumn("FILPTH", LangManager.getMsgDef("LAB.0167", "Path"), "Path", "512", "O", "", "", "")});
    
      FTP vConnection = FTPManager.getFtpConnection(vSystem, vUser, vPassword);
      //--- Eseguo il tentativo di listato
      try
      {
        if(vConnection.connect())
        {
          vConnection.cd(vDestPath);
          String[] vFileArr = vConnection.ls(vDestName);
          for(int i = 0; i < vFileArr.length; i++)
          {
            String vFileName = vFileArr[i];
            // Every row carries the normalized folder that was listed, not a per-file path.
            String vPath = vDestPath;
            vGridObj.addRow(new UIGridRow("", "", "", new String[] {vFileName, vPath}));
          }
          vConnection.disconnect();
        }
      }
      catch(UnknownHostException ex)
      {
      	LogManager.error(ex);
      }
      catch(IllegalStateException ex)
      {
      	LogManager.error(ex);
      }
      catch(IOException ex)
      {
      	LogManager.error(ex);
      }
      
    return vGridObj.getXml();
  }
  
  /**
   * Esegue un comando FTP registrando nel log il comando e il suo esito
   * @param aConnection
   * @param aCommand
   * @return
   * @throws IOException
   */
  protected static String issueCommand(FTP aConnection,
                                       String aCommand) throws IOException
  {
  	LogManager.logSYSOUT(GregorianCalendar.getInstance().getTime().toString() +
  		                   ": UIWikiConnector.issueCommand: --- Comando: " + aCommand);
    String vCommandResult = null;
    // connect() is called before every command, so the command always runs on a connection that
    // has been (re)opened.
    if(aConnection != null && aConnection.connect())
    {
      vCommandResult = aConnection.issueCommand(aCommand);
    }
    else
    {
      // A missing or unconnected connection is not an error here. This text is returned and logged
      // as the outcome.
      vCommandResult = "Connessione FTP non attiva";
    }
    LogManager.logSYSOUT(GregorianCalendar.getInstance().getTime().toString() +
    		                 "UIWikiConnector.issueCommand: --- Esito: " + vCommandResult);
    return vCommandResult;
  }

  public String askForReportSetupElement(MainGuiFrame aMainGuiFrame,
                                         Document aSuggDoc,
                                         boolean aIsEditable,
                                         boolean aIsVisible)
  {
    Document vSuggDoc = null;
    if(aSuggDoc != null)
    {
      vSuggDoc = aSuggDoc;
      //--- Il setup suggerito contiene le credenziali FTP, non lo riporto nel log
      LogManager.logSYSOUT("Suggerisco setup WIKI");
    }

    UIDialogSetupEngine vDlg = null;
    String vResult = "";
    if(aIsVisible)
    {
      final String[] vSezArr = {"S.FRM.WIK"};
      // MODSET(W) opens the setup for editing and MODSET(R) opens it read-only.
      final String vParam = "RIS(1) XMLRS(8) MODSET(" +
                            (aIsEditable ? "W)" : "R)");
      final UIFunInputStructure vFun = SetupUtility.paramsToFun("GES.EDT",
                                                                vParam,
                                                                new Oggetto("RE", "U-", "WIK.SET", "Setup WIKI"),
                                                                null,
                                                                null,
                                                                null,
                                                                null,
                                                                vSuggDoc != null ? vSuggDoc.asXML() : null,
                                                                new Oggetto("RE", "L-", "EDT_SCH", "Configuratore FRM"),
                                                                vSezArr);
      vDlg = new UIDialogSetupEngine(aMainGuiFrame,
                                     MainGuiFrame.getFocusedGuiFrame(),
                                     vFun);
      if(vDlg != null)
      {
        //--- Prendo il risultato
        vResult = vDlg.getResult();
        //--- Lo ripulico
        Document vRespDoc = UIXmlUtilities.buildDocumentFromXmlString(
            vResult);

        // The dialog result is narrowed to SecList/Setup when present. Otherwise the raw dialog
        // result is returned.
        if(!UIG30Utility.isEmptyCfg(vRespDoc))
        {
          Element vSecListEl = vRespDoc.getRootElement().element("SecList");
          //--- Ricavo il setup di FRM reale
          Element vSetupEl = (vSecListEl != null ?
                              vSecListEl.element("Setup") : null);
          if(vSetupEl != null)
          {
            vResult = vSetupEl.asXML();
          }
        }
      }
    }
    else
    {
      // With the dialog hidden, the suggested document's SecList/FRM element is used as is. A
      // missing one gives "".
      Element vSecListEl = vSuggDoc.getRootElement().element("SecList");
      Element vSetupEl = (vSecListEl != null ?
                          vSecListEl.element("FRM") : null);
      if(vSetupEl != null)
      {
        vResult = vSetupEl.asXML();
      }
    }
    return vResult;
  }

  /**
   * Permette recuperare il nome Wiki di una generica pagina associata a file a partire
   * dal nome di tale file
   * @param aFileName
   * @return
   */
  protected static String getWikiNameFromFileName(String aFileName)
  {
  	String vWikiName = "";
    if(aFileName != null)
    {
      // Drops only the last extension, for example "Home.txt" becomes "Home" and "a.b.txt" becomes
      // "a.b". A name with no dot is kept, and null gives "".
      int vDotIndex = aFileName.lastIndexOf(".");
      if(vDotIndex > -1) vWikiName = aFileName.substring(0, vDotIndex);
      else vWikiName = aFileName;
    }
    return vWikiName;
  }
  
  /**
   * Esegue la funzione ricevuta
   * @param aStruct
   * @return
   */
  public static String executeFunction(final UIFunInputStructure aStruct,
		                                   final MainGuiFrame aFrame)
  {
    String vRet = null;
    if(aStruct != null)
    {
      final UIFunInputStructure vStruct = aStruct;
      String vMetodo = vStruct.getMetodo();
      final String DOMANDA_1 = "Sì";
      final String DOMANDA_2 = "No";
      final String DOMANDA_1_EXEC = "*ENTER";
      final String DOMANDA_2_EXEC = "*F03";
      final LoocupMessageOption vOptionOk = new LoocupMessageOption(DOMANDA_1_EXEC, DOMANDA_1, DOMANDA_1_EXEC); 
      final LoocupMessageOption vOptionExit = new LoocupMessageOption(DOMANDA_2_EXEC, DOMANDA_2, DOMANDA_2_EXEC);
      final LoocupMessage vMessageObj = new LoocupMessage(aFrame,
                                                          "Operazione Wiki richiesta, procedo?",
                                                          "Richiesta operazione " + vStruct.toString(),
                                                          60,
                                                          "QUEST",
                                                          new LoocupMessageOption[] {vOptionOk, vOptionExit});
      //--- Faccio vedere la domanda all'utente
      final Element vMessaggioEl = vMessageObj.getMessageAsXml(); 
      final UIMessageShower vShower = new UIMessageShower(aFrame);
      final String vAnswer = vShower.displaySingleMessage(vMessaggioEl);
      // Only the *ENTER answer ("Sì") goes ahead. Any other answer returns null.
      if(DOMANDA_1_EXEC.equalsIgnoreCase(vAnswer))
      {
      	//--- Posso eseguire la funzione
      	//--- Controllo il metodo fornito
      	final String vSystem = vStruct.getParamVarList().get("SYS");
      	// SYS, USR and PWD must all be present and not blank, or nothing is run and null is
      	// returned.
      	if(vSystem != null && !"".equalsIgnoreCase(vSystem.trim()))
      	{//--- Devo avere almeno il sistema
      		final String vUser = vStruct.getParamVarList().get("USR");
      		final String vPwd = vStruct.getParamVarList().get("PWD");
      		if(vUser != null && !"".equalsIgnoreCase(vUser.trim()) &&
      		   vPwd != null && !"".equalsIgnoreCase(vPwd.trim()))
      		{
      			//--- Se non ho richiesto altro dalla P fdi verifica, a parte altri requisiti in base alla funzione
      			if("DEL".equalsIgnoreCase(vMetodo))
      			{//--- Delete di un file dal server Wiki, sono richiesti cartella e nome del file
      				String vDest = vStruct.getParamVarList().get("DST");
      	    	// DST defaults to "/". NAM must be non-empty for any method.
      	    	if(vDest == null) vDest = "/";
              String vName = vStruct.getParamVarList().get("NAM");
              if(vName != null && !"".equalsIgnoreCase(vName))
              {
              	vName = cleanWikiName(vName);
              	if(deleteFromWiki(vSystem, vUser, vPwd, vDest, vName))
              		vRet = Boolean.toString(true);
              }
      			}
      	    else if("RBK".equalsIgnoreCase(vMetodo))
            {//--- Rollback di un file dal server Wiki, sono richiesti cartella e nome del file
            	String vDest = vStruct.getParamVarList().get("DST");
              if(vDest == null) vDest = "/";
              String vName = vStruct.getParamVarList().get("NAM");
              if(vName != null && !"".equalsIgnoreCase(vName))
              {
              	vName = cleanWikiName(vName);
              	if(rollbackFromWiki(vSystem, vUser, vPwd, vDest, vName))
            		  vRet = Boolean.toString(true);
              }
            }
      	    else if("UPL".equalsIgnoreCase(vMetodo))
            {//--- Upload di un file dal server Wiki, sono richiesti cartella nome del file di upload e la sorgente
            	String vDest = vStruct.getParamVarList().get("DST");
      	    	if(vDest == null) vDest = "/";
              String vName = vStruct.getParamVarList().get("NAM");
              if(vName != null && !"".equalsIgnoreCase(vName))
              {
                vName = cleanWikiName(vName);
                String vFile = vStruct.getParamVarList().get("FIL");
                // FIL is turned into a File through FileChecker before the upload.
                File vFileToUpload = new FileChecker(vFile).getFile();
                if(uploadFile(vSystem, vUser, vPwd, vFileToUpload, vDest, vName))
            		  vRet = Boolean.toString(true);
              }
            }
      	    else if("LST".equalsIgnoreCase(vMetodo))
            {//--- Lista di file dal server Wiki, sono richiesti cartella e nome del file da listare
            	String vDest = vStruct.getParamVarList().get("DST");
      	    	if(vDest == null) vDest = "/";
              String vName = vStruct.getParamVarList().get("NAM");
              if(vName != null && !"".equalsIgnoreCase(vName))
              {
                vName = cleanWikiName(vName);
                // For LST the result is the grid XML, not "true".
                vRet = listContentFromWiki(vSystem, vUser, vPwd, vDest, vName);
              }
            }
      	    //--- In base all'esito ritornato si segnala il risultato all'utente
      	    final UIMessageShower vNewShower = new UIMessageShower(aFrame);
      	    // The message shown is the completion message built here.
      	    vNewShower.displaySingleMessage(UIXmlUtilities.buildMessageElement("Operazione completata",
      	    		                               "Operazione " + vStruct.toString() + " completata con risultato " + vRet,
      	    		                               60,
      	    		                               UIMessageObject.TYPE.INFORMATION));
      		}
      	}
      }
    }
  	return vRet;
  }
  
  /**
   * Pulizia degli eventuali caratteri inibiti da Wiki
   * @param aWikiName
   * @return
   */
  public static String cleanWikiName(String aWikiName)
  {
    String vWikiName = aWikiName;
    // aWikiName must be non-null. Every "£" becomes "X", so "A£B" becomes "AXB".
    if(vWikiName.contains("£"))
    {
    	vWikiName = StringUtility.replace(vWikiName, "£", "X");
    }
    return vWikiName;
  }


  private String parseImagePath(String aContent)
  {
    String vContent = aContent;
    // The image opening and closing sequences are swapped for plain markers, so variable
    // resolution and the split below do not alter them.
    final String vPre = "[{Image src='";
    final String vNewPre = "TAG_PRE_IMG_PATH";
    final String vPost = "}]";
    final String vNewPost = "TAG_POST_IMG_PATH";

    vContent = StringUtility.replace(vContent, vPre, vNewPre);
    vContent = StringUtility.replace(vContent, vPost, vNewPost);
    vContent = resolveContentVariable(vContent, true);

    // tokens[0] is the text before the first image. Each later token starts with an image path
    // that runs up to the first quote.
    final String vTokens[] = vContent.split(vNewPre);
    String vNewContent = vTokens[0];
    for(int i = 1; i < vTokens.length; i++)
    {
      String vToken = vTokens[i];
      int vPostInitIndex = vToken.indexOf("'");
      int vCloseSpecIndex = vToken.indexOf(vNewPost);
      // Tokens with no closing marker are appended unchanged.
      if(vCloseSpecIndex > -1)
      {
        String vPath = vToken.substring(0, vPostInitIndex);
        String vInSpec = vToken.substring(vPostInitIndex, vCloseSpecIndex);
        String vPostToken = vToken.substring(vCloseSpecIndex);
        String vNewPath = vPath;
        try
        {
          if(vNewPath.toLowerCase().startsWith("http://"))
          {
            //--- Normalizzo i separatori e codifico l'URL dell'immagine
            vNewPath = StringUtility.replacePattern(vNewPath, "\\", "/");
            vNewPath = URLUtility.encodeUrl(vNewPath);
          }
          vNewPath = UIDocGenerator.resolveImagePathWithLanguage(vNewPath);
        }
        catch(UnsupportedEncodingException ex)
        {
        	LogManager.logSYSOUT(
              "Generazione Wiki: Percorso immagine non è URL ben formato, mi comporto come fosse pathfile--> " +
              vNewPath);
        }
        // The token is rebuilt with the marker. The original sequences are restored once all
        // tokens are joined.
        vToken = vNewPre + vNewPath + vInSpec + vPostToken;
      }
      vNewContent = vNewContent.concat(vToken);
    }
    vContent = vNewContent;
    vContent = StringUtility.replace(vContent, vNewPre, vPre);
    vContent = StringUtility.replace(vContent, vNewPost, vPost);
    return vContent;
  }

  /**
   * Effettua il parsing del testo che sta per essere inserito su Wiki.
   * Questo parsing si occupa di prendere ogni tag immagine e modificare il percorso assegnato
   * a tale immagine in modo da prendere la risorsa corretta in pagina.
   *
   * @param aContent : testo in input da processare
   * @return testo in output contenente le modifiche relative alle immagini all'interno
   */
  public String parseTextForWiki(String aContent)
  {
    String vContent = aContent;
    String vRet = vContent;
    vRet = parseImagePath(vContent);
    return vRet;
  }

  /**
   * Scansiona il testo ricevuto memorizzato in <code>aText</code> cercando l'eventuale ricorrere di un pattern
   * riconoscibile che permette di identificare stringhe come <code>_n_LABEL STRINGA_n_</code>.
   * Se non c'è nulla di riconoscibile non fa nulla
   * @param aText: testo da ottimizzare
   * @return il testo con le modifiche attuate
   */
  private String parseUnderscoredText(String aText)
  {
    String vRet = aText;
    String vTagCaracter = "n";
    // split takes a regex, but "_n_" has no special characters, so it matches literally.
    String[] vUnderscoreParsedTags = aText.split("_" + vTagCaracter + "_");
    if(vUnderscoreParsedTags.length > 0)
    {
      vRet = "";
      for(int i = 0; i < vUnderscoreParsedTags.length; i++)
      {
        vRet = vRet.concat(replaceBackwardUnderscoreTag(
            vUnderscoreParsedTags[i]));
      }
    }
    return vRet;
  }

  /**
   * Effettua il replace della stringa passata modificandola in modo tale da renderla compatibile
   * con il formato necessario in ambiente Wiki
   * @param aText
   * @return
   */
  private String replaceBackwardUnderscoreTag(String aText)
  {
    String vRet = aText;
    String vTagFound = null;
    // Only the first tag type found in this list is handled, and only its first occurrence.
    if(aText.indexOf("_h_") > -1) vTagFound = "_h_";
    else if(aText.indexOf("_i_") > -1) vTagFound = "_i_";
    else if(aText.indexOf("_B_") > -1) vTagFound = "_B_";
    else if(aText.indexOf("_u_") > -1) vTagFound = "_u_";
    else if(aText.indexOf("_R_") > -1) vTagFound = "_R_";
    else if(aText.indexOf("_r_") > -1) vTagFound = "_r_";
    else if(aText.indexOf("_1_") > -1) vTagFound = "_1_";
    else if(aText.indexOf("_2_") > -1) vTagFound = "_2_";
    else if(aText.indexOf("_3_") > -1) vTagFound = "_3_";
    else if(aText.indexOf("_4_") > -1) vTagFound = "_4_";
    else if(aText.indexOf("_5_") > -1) vTagFound = "_5_";
    else if(aText.indexOf("_7_") > -1) vTagFound = "_7_";
    else if(aText.indexOf("_8_") > -1) vTagFound = "_8_";
    else if(aText.indexOf("_9_") > -1) vTagFound = "_9_";

    int vIsOpenIndex = vTagFound == null ?
                       -1 :
                       aText.indexOf(vTagFound);
    String vTextInstyle = "";
    String vRestOfText = aText;
    if(vIsOpenIndex != -1)
    {
      if(vIsOpenIndex != 0)
      {
        vRestOfText = aText.substring(0, vIsOpenIndex);
        vTextInstyle = aText.substring(vIsOpenIndex);
        vTextInstyle = StringUtility.replaceOnce(vTextInstyle, vTagFound, "__");
      }
      else
      {
        vRestOfText = "";
        vTextInstyle = aText.substring(vIsOpenIndex);
        // vTagFound is never empty here, so this check always passes.
        if(!"".equalsIgnoreCase(vTagFound))
        {
          vTextInstyle = StringUtility.replaceOnce(vTextInstyle, vTagFound, "__");
        }
      }
    }
    else vRestOfText = aText;

    // "__" is always appended, even when no tag was found.
    vRet = vRestOfText + vTextInstyle + "__";

    return vRet;
  }

  /**
   * Risolve le variabili presenti nel contenuto preservando i delimitatori <code>[{</code> e <code>}]</code>
   * dei tag Wiki.
   *
   * @param aContent  Il contenuto originario
   * @param aPreserveNullVariable  Se true le variabili non valorizzate vengono preservate
   * @return Il contenuto con le variabili risolte
   */
  public static String resolveContentVariable(String aContent, boolean aPreserveNullVariable)
  {
    String vContent = aContent;
    String vRet = vContent;
    //--- Il contenuto può essere null
    if(vContent != null)
    {
      // The wiki brackets "[{" and "}]" are hidden behind placeholders while variables are
      // resolved, then put back. null content is returned unchanged.
      String vTemp = StringUtility.replace(vContent, "[{", "####OPENED_BRACE####");
      vTemp = StringUtility.replace(vTemp, "}]", "####CLOSED_BRACE####");
      vTemp = UIVariableManager.resolveVariables(vTemp, aPreserveNullVariable);
      vTemp = StringUtility.replace(vTemp, "####OPENED_BRACE####", "[{");
      vTemp = StringUtility.replace(vTemp, "####CLOSED_BRACE####", "}]");
      vRet = vTemp;
    }
    return vRet;
  }

}
