package Telbetix.smeui.uiutilities.file;

import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiresource.utility.MappingPath;
import Telbetix.smeui.uiresource.utility.MappingPathException;
import Telbetix.smeui.uiresource.utility.UIResourceUtility;
import Telbetix.smeui.uiutilities.TelbetixImageUtility;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiutilities.p7m.P7MUtility;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import org.bouncycastle.cms.CMSException;
import org.dom4j.Document;
import org.dom4j.Element;
import Telbetix.smec_s.utility.Base64Decoder;
import Telbetix.smec_s.utility.Base64Encoder;
import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smec_s.utility.PatternFilenameFilter;
import Telbetix.smec_s.utility.file.ExtendedFileUtility;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiresource.UIResourceServiceManager;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smedg.Utility;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uiutilities.xml.XMLValidation;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;
import org.dom4j.VisitorSupport;
import Telbetix.smec_s.utility.XmlResponseType;
import Telbetix.smeui.uisetup.SetupUtility;
import Telbetix.smeui.uisetup.UIDialogSetupEngine;
import Telbetix.smeui.uiutilities.LoocupFolderUtility;
import java.net.MalformedURLException;
import org.dom4j.Attribute;
import Telbetix.smeui.uidbmigration.UIDBMigrationManager;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smeui.uidbmigration.FieldInfo;
import Telbetix.smeui.uidbmigration.UIDBMigrationUtility;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.regex.Pattern;
import Telbetix.smec_s.utility.Chronograph;
import java.text.ParseException;
import Telbetix.smeui.uicommand.uimessage.LoocupMessage;
import Telbetix.smeui.uicommand.uimessage.LoocupMessageOption;
import java.util.Locale;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smeui.uiobjectfield.UIObjectSelector;
import Telbetix.smeui.uitree.FileExplorer2Xml;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import Telbetix.smec_s.utility.BrowserLauncher;
import Telbetix.smec_s.utility.HTTPRequester;
import Telbetix.smec_s.utility.ImageUtilities;
import java.awt.AWTException;
import java.awt.Desktop;
import java.awt.Image;

public class UIFileServicesManager {

  /**
   * Two-valued outcome with no intermediate state. Anything other than OK is ERROR.
   */
  public enum STATE{
    ERROR,
    OK
  };

  // riferimento alla guiframe principale 
  protected MainGuiFrame iMainFrame = null;
  /**
   * Null after construction. Code that reads it must run only after it has been assigned.
   */
  protected UIFunInputStructure iFunInput = null;
  
  // gestione MOVE
  protected String iMoveToFile = null;
  
  // parametri gestione path
  protected static final int ALL = 0;
  protected static final int FILES = 1;
  protected static final int DIR  = 2;

  // dichiarazione metodi filesystem
  protected static final String MET_COPY = "CPY";
  /**
   * The dotted codes extend a base code, so "CPY" is a prefix of "CPY.CHE" and "CPY.DOC", and
   * "LIS" of every LIS.* code. Dispatch on these values has to compare whole strings, or test the
   * longer codes first, or the variants fall into the base method.
   */
  protected static final String MET_COPY_CACHE = "CPY.CHE";
  protected static final String MET_REFRESH_CACHE = "RFR.CHE";
  protected static final String MET_ADD_DOC = "ADD.DOC";
  protected static final String MET_CPY_DOC = "CPY.DOC";
  protected static final String MET_MOV_DOC = "MOV.DOC";
  protected static final String MET_DELETE_DOC = "DEL.DOC";
  protected static final String MET_LIS = "LIS";
  protected static final String MET_LIS_ALL  = "LIS.ALL";
  protected static final String MET_LIS_FILE = "LIS.FIL";
  protected static final String MET_LIS_DIR  = "LIS.DIR";
  protected static final String MET_LIS_FILE_TRE  = "LIS.TRE";
  protected static final String MET_LIS_FILE_NAM  = "LIS.NAM";
  protected static final String MET_LIS_IMG  = "LIS.IMG";
  protected static final String MET_LIS_DOC  = "LIS.DOC";
  protected static final String MET_LIS_FILE_TIP  = "LIS.TIP";
  protected static final String MET_LIS_RIC  = "LIS.RIC";
  protected static final String MET_LIS_TST  = "LIS.TST";
  protected static final String MET_APPEND   = "APP";
  protected static final String MET_MOVE   = "MOV";
  protected static final String MET_RENAME = "REN";
  protected static final String MET_ZIP = "ZIP";
  protected static final String MET_OPEN = "OPN";
  protected static final String MET_OPEN_DSK = "OPN.DSK";
  protected static final String MET_EXE = "EXE";
  protected static final String MET_PROPERTY = "PRO";
  protected static final String MET_DELETE = "DEL";
  protected static final String MET_EDT = "EDT";
  protected static final String MET_CRE = "CRE";
  protected static final String MET_DELETE_CACHE = "DEL.CHE";
  protected static final String MET_DELETE_ALL = "DEL.ALL";
  /**
   * MET_CHECK carries "FND" and MET_CHECK_WITH_VAR carries "CHK". Go by the value, not the name,
   * when mapping an incoming code.
   */
  protected static final String MET_CHECK = "FND";
  protected static final String MET_CHECK_WITH_VAR = "CHK";
  protected static final String MET_SEARCH = "SRC";
  protected static final String MET_OAV    = "OAV";
  protected static final String MET_OAV_ROT    = "OAV.ROT";
  protected static final String MET_UNZIP = "UZP";
  protected static final String MET_MERGE = "MRG";
  protected static final String MET_SPLIT = "SPL";
  protected static final String MET_CHANGE_FORMAT = "CHG.FMT";
  protected static final String MET_VALIDA_XML = "VAL.XSD";
  protected static final String MET_SRC_FLD = "SRC.FLD"; //ricerca un campo specifico all'interno del contenuto dei files

  protected static final String MET_NEW = "NEW";
  protected static final String MET_WRI = "WRI";
  protected static final String MET_OCR = "OCR";
  protected static final String MET_FIL_PAR = "FIL.PAR";
  protected static final String MET_GET = "GET";
  protected static final String MET_GET_CNT = "GET.CNT";
  
  protected static final String MET_WIK_UPL = "WIK.UPL";
  
  protected static final String MET_GET_B64 = "GET.B64";
  protected static final String MET_PUT_B64 = "PUT.B64";
  protected static final String MET_MD5     = "MD5";
  
  protected static final String MET_P7M_CNT  = "P7M.CNT";
  protected static final String MET_P7M_GET  = "P7M.GET";
  
  /**
   * Method code for converting UTF-16 content to UTF-8.
   */
  protected static final String MET_U16_TO_U8  = "U16.TU8";
  
  // dichiarazione variabili
  protected static final String VAR_COPY_ESITO = "CPYESI";
  protected static final String VAR_COPY_ESITO_DESC = "CPYESID";
  protected static final String VAR_COPY_FILE_SIZE = "CPYFILESIZE";
  protected static final String VAR_COPY_TYPE = "CPYTYPE";
  protected static final String VAR_COPY_SRC_FILE_NAME = "CPYSRCFILENAME";
  protected static final String VAR_COPY_SRC_FILE_DIR = "CPYSRCFILEDIR";
  protected static final String VAR_COPY_SRC_FILE_PATH = "CPYSRCFILEPATH";
  protected static final String VAR_COPY_SRC_FILE_EXT = "CPYSRCFILEEXT";
  protected static final String VAR_COPY_DST_FILE_NAME = "CPYDSTFILENAME";
  protected static final String VAR_COPY_DST_FILE_DIR = "CPYDSTFILEDIR";
  protected static final String VAR_COPY_DST_FILE_PATH = "CPYDSTFILEPATH";
  protected static final String VAR_COPY_DST_FILE_EXT = "CPYDSTFILEEXT";
  
  
  // valori del parametro VAR_COPY_ESITO
  protected static final String COPY_ESITO_OK = "OK";
  protected static final String COPY_ESITO_CANCEL = "CANCEL";
  protected static final String COPY_ESITO_ERROR = "ERROR";
  
  // parametri aggiuntivi
  protected static final String PARAM_FILT = "Filt";
  protected static final String PARAM_DIR_FILT = "DirFilt";
  protected static final String PARAM_ICO = "ICOTYP";
  protected static final String PARAM_EXCLUDE = "EXCL";
  protected static final String PARAM_FILETYPE = "FType";
  /**
   * Values for PARAM_FILETYPE. XMLFORMAT_TEXT also holds "TEXT", but it belongs to
   * PARAM_XMLFORMAT, so the two must not be confused even though they compare equal.
   */
  protected static final String FILETYPE_TEXT = "TEXT";
  protected static final String FILETYPE_BIN = "BINARY";
  protected static final String PARAM_FORCE_DIR = "FODIR";  
  protected static final String PARAM_ADD_PROG = "PROG";
  /**
   * Public so callers can pass the overwrite setting. Its value is expected to name one of the
   * OVERWRITE_MODE constants.
   */
  public static final String PARAM_OVERWRITE_MODE = "OVERW";
  protected static final String PARAM_DELETE_DEST = "DELDEST";
  protected static final String PARAM_COPY_ROOT = "CPYROOT";
  protected static final String PARAM_SETVAR = "SETVAR";
  protected static final String PARAM_SILENT = "SIL";
  protected static final String PARAM_SYNC = "SYNC";
  protected static final String PARAM_CHECK = "CHECK";
  protected static final String PARAM_XMLFORMAT = "FOXML";
  protected static final String XMLFORMAT_EDITOR = "EDITOR_LIKE";
  /**
   * Valore del parametro XMLFORMAT. 
   * Output (esempio di read.txt readible):
   * 
   * <ROW>
   *   <FIELD_01>...</FIELD_01>
   *   <FIELD_02>...</FIELD_02>
   *   <FIELD_03>...</FIELD_03>
   * </ROW>
   * 
   */
  protected static final String XMLFORMAT_XMLROWS = "ROWS";
  /**
   * <br>Il valore ROWS.VARVALUE per il parametro XMLFORMAT permette di formattare
   *  l'output di un metodo read in modo che ogni riga del file sia riportata
   *  nella riga i-esima della variabile VAR_(FUNCTION.NAME)_OUTPUT.
   * <br>Il fine è di avere un comportamento delo READ.CSV simile a un
   *  IMPORT DA TASTIERA, senza doverlo sincronizzare con il modello caricato in input. 
   * 
   */
  protected static final String XMLFORMAT_XMLROWS_VARVALUE = "ROWS.VARVALUE";
  protected static final String XMLFORMAT_TEXT = "TEXT";
  protected static final String XMLFORMAT_EXB = "EXB";
  /**
   * Struttura output obbligatoria:<br>
   * <pre>
   *   {@code
   * <?xml version="1.0" encoding="UTF-8" ?><br>
   * <EXB><EXBFILE><br>
   * <EXBFILE>
   *    <EXBVERSION NAME="VAR_RISULTATO_DEL_READ">
   *       <RECORD1>
   *          <CAMPO_1 LABEL="VAR_COLONNA_1" /> <!-- qui VAR_RISULTATO_DEL_READ.rows[i].Fields[VAR_COLONNA_1.idx] -->
   *          <CAMPO_2 LABEL="VAR_COLONNA_2" /> <!-- qui VAR_RISULTATO_DEL_READ.rows[i].Fields[VAR_COLONNA_1.idx] -->
   *       </RECORD1>
   *       <RECORD2>
   *          <CAMPO_1 LABEL="VAR_COLONNA_1" /> <!-- qui VAR_RISULTATO_DEL_READ.rows[i].Fields[VAR_COLONNA_11.idx] -->
   *          <CAMPO_2 LABEL="VAR_COLONNA_2" /> <!-- qui VAR_RISULTATO_DEL_READ.rows[i].Fields[VAR_COLONNA_1.idx] -->
   *       </RECORD2>
   *    </EXBVERSION>
   * </EXBFILE><br>
   * </EXB>
   *   }
   * </pre>
   * dove:
   * <ul>
   * <li> il tag EXBVERSION è su un solo livello.</li>
   * <li>nella sua collezione di figli sono presenti dei record (qualsiasi cosa ha un tag 
   *     externo e interno, considerati "generici")</li>
   * <li> ogni record.i-esimo contiene una colonna con:</li>
   * <li> tag esterno*: il riferimento alle informazioni (sx -&gt; dx) 
   *      contenute in una variabile "VAR_RISULTATO_DEL_READ"</li>
   * <li> tag interno*: il riferimento al nome della variabile passata in input "VAR_COLONNA_(x)"</li>
   * </ul>
   * *Sono entrambe definite nel tag interno: la presenza dei due non è sicuramente la cosa migliore,
   *  ma basta per i nostri scopi.
   */
  protected static final String XMLFORMAT_EXBG53 = "EXB.G53";
  /**
   * Il valore EXB.INP per il parametro XMLFORMAT permette di formattare
   *  l'output in modo specifico per gli INPUT di piGenerale. 
   * 
   */
  protected static final String XMLFORMAT_EXBINP = "EXB.INP";
  /**
   * Il valore HTM per il parametro XMLFORMAT permette di formattare
   *  l'output in modo specifico per la READHTM 
   * 
   */
  protected static final String XMLFORMAT_HTM = "HTM";

  /** Formato leggibile dal browser modo formattato wrap HTML - per look up LOG */
  protected static final Object XMLFORMAT_HTM_LOOCUPLOG="HTM_LOGVIEW";
  /** Formato leggibile dal browser modo formattato wrap TXT - per look up LOG */
  protected static final Object XMLFORMAT_TXT_LOOCUPLOG="TXT_LOGVIEW";
    
  // parametri utilizzati nelle read da file csv o txt
  protected static final String PARAM_HEADER = "HEADER";
  /**
   * "*FIRSTROW" is a value of PARAM_HEADER, not a parameter name. It says that the header comes
   * from the first row of the file.
   */
  protected static final String IS_HEADER_IN_FIRST_ROW = "*FIRSTROW";;
  protected static final String PARAM_FIELD_SEPARATOR = "FLDSEP";
  /**
   * Public because callers outside this class build the FLDSEP value from these keys. These are
   * the names of the separators, not the separator characters themselves.
   */
  public static final String FIELD_SEPARATOR_TAB = "tab";
  public static final String FIELD_SEPARATOR_VIR = "vir";
  public static final String FIELD_SEPARATOR_PVIR = "punvir";
  public static final String FIELD_SEPARATOR_PIPE = "pipe";
  /**
   * Limit on the number of rows to read. It is passed as a string parameter like the other keys.
   */
  protected static final String PARAM_NUM_ROW = "NROW";
  protected static final String PARAM_ENCODING = "Encod";
  
  // parametro utilizzato in start dir
  protected static final String PARAM_SHOW_SYSTEM_FILES = "SYS";
  
  // parametro utilizzato nella search
  protected static final String PARAM_RIS_TYPE = "RIS";
  
  // tipi oggetti della coda di comunicazione
  public static final int SMETRAY_CMN = 1;
  public static final int SMETRAY_ERR = 2;
  public static final int SMEUICLT_CMN = 3;
  public static final int SMEUICLT_PR = 4;

  // tabelle chiavi primarie

  public static final int BCPROCESSCONTROLLER = 5;
  
  /**
   * These numbers serve as type codes beside the queue object types 1 to 5, so every value across
   * both groups must stay distinct. The numbering is not sequential: 108 has a variant 1088, and
   * 1008, 1009 and 10000 sit next to the 1000 to 1002 codes, so a new code must be checked against
   * the whole list.
   */
  public static final int LOG = 100;
  public static final int QUE_LOG = 101;
  public static final int INFO_LOG = 102; 
  public static final int BAS_LOG = 103;
  public static final int GUI_LOG = 104;
  public static final int PING_LOG = 105;
  public static final int J5250_LOG = 106;
  public static final int CONSOLE_LOG = 107;
  public static final int GLOB_LOG = 108;
  public static final int GLOB_LOG_OLD_NORMALIZED = 1088;
  public static final int STARTUP_LOG = 109;
  public static final int G53 = 1000;
  public static final int INP = 1001;
  public static final int TXT = 1002;
  public static final int GLOB_LOG_DB = 1008;
  public static final int GLOB_LOG_DB_OLD_NORMALIZED_DB = 1009;
  public static final int GLOB_LOG_DB_AS400 = 10000;
  
  // costanti e variabili toString metodi xml
  protected static final String XML_TRE = "TRE";
   
  // parametri liv inferiori di cartelle
  protected static final int ALL_LEVEL = -1;
  
  // si no
  protected static final boolean SI = true;
  protected static final boolean NO = false;
  
  // lista parametri per le path
  protected static final String PARAM_NO_ROOT = "NOROT";
  protected static final String PARM_SUB_FOLDER = "SUBFL";
  protected static final String PARM_NUM_MAX_FILE = "NMAXFILE";
  
  // lista attributi di visualizzazione
  protected static final String PARAM_SHOW_ATTRIBUTE = "ShwAt";
  protected static final String PARAM_SHOW_DIMENSION = "ShwDi";
  
  // utiizzato dai metodi xml quando devono mostrare anche la desc
  protected static final String PARAM_SHOW_DESC = "ShwDesc";

  // utilizzato dal metodo xml quando deve indicare il numero di livelli
  // di sottocartelle che dentro cui cercare i files
  protected static final String PARAM_DEPTH_ATTRIBUTE = "Depth";
  
  /**
   * Public key for the security-check parameter, read by callers outside this class.
   */
  public static final String PARAM_SECURITY_CHECK = "SECCHK";
  
  /**
   * The confirmation modes are the strings "0", "1" and "2", and their order does not follow the
   * declaration order. "1" asks for confirmation, "0" shows no message and "2" shows a message
   * only on error.
   */
  private static final String CONFDEL_CONF_DEL = "1";
  private static final String CONFDEL_NO_MSG = "0";
  private static final String CONFDEL_MSG_ON_ERR = "2";
  /**
   * Public key whose value is one of the three CONFDEL strings below.
   */
  public static final String PARAM_CONFDEL = "CONFDEL";
  
  //metodi read
  private static final String MET_READ = "REA";
  private static final String MET_READ_XML = "REA.XML";
  private static final String MET_READ_TXT = "REA.TXT";
  private static final String MET_READ_CSV = "REA.CSV";
  private static final String MET_READ_LOG = "REA.LOG";  
  private static final String PARAM_FILECONTENT = "FILECONTENT";
  private static final String PARAM_CHARSET = "CHARSET";
  private static final String PARAM_FILEDES = "FILEDES";
  
  //md5
  private static final String PARAM_MD5 = "MD5";
  
  // dichiarazioni modalità overwrite
  public static enum OVERWRITE_MODE {ASK, OLDER, YES, NO, Append};
  /**
   * Uses the main frame taken from MainGuiFrame. Neither constructor sets iFunInput, so it stays
   * null until a caller assigns it.
   */
  public UIFileServicesManager() {
    this(MainGuiFrame.getFramePrincipale());
  }
  /**
   * The frame is stored as given, with no null check.
   */
  public UIFileServicesManager(MainGuiFrame aMainFrame) {
    iMainFrame = aMainFrame;
  }
  //utile solo per il numero memorizzato da ws
  private UIFunInputStructure iOriginalFun = null;
  private UIFunInputStructure iOriginalFunPathUnreplaced;
//la fun prima di rimpiazzare le variabili sia di Telbetix sia i path NON corrispondono a quello della macchian su Linux

    /**
     * Order matters: variables are resolved before decoding, object codes are normalised as paths,
     * then the installation-folder guard runs, then the method is dispatched. Silent mode is
     * applied to the result last.
     */
    public String requestService(UIFunInputStructure aFunInput) {
		long t0 = System.currentTimeMillis();
        iOriginalFun = aFunInput;
        // Variables are resolved on the text of the whole fun, so they are resolved before the
        // method and object codes are read.
        String vFunStr = UIVariableManager.resolveVariables(aFunInput.toString()); // elaboro subito le variabili

        // Utilizzato il parametro MainApplication.SERVER per capire se risolvere le variabili remote
        if (MainApplication.SERVER) {
            // Remote variables are resolved only when running as server, on the string where local
            // variables are already resolved.
            vFunStr = UIVariableManager.resolveRemoteVariables(vFunStr);
        }
        UIFunctionDecoder vFunDec = new UIFunctionDecoder(vFunStr);
        // On Linux the decoded input is kept apart from iFunInput so that needPathReplace can test
        // the object 1 code as it was before path normalisation. It is a second decode call, so
        // the two fields should be different objects, but that depends on UIFunctionDecoder.
        if (SystemUtils.IS_OS_LINUX)
            iOriginalFunPathUnreplaced = vFunDec.getFunInput();//servono gli oggetti prima della sostituzione spora perchè servono alla fine se c'è necessità di riconvertire in path originale
        iFunInput = vFunDec.getFunInput();
        // A valid Telbetix URL in object 1 or 2 bypasses path normalisation, the installation-folder
        // guard and the whole dispatch, and goes to remote resource handling with the raw,
        // unresolved input.
        if ((StringUtility.isNotEmpty(iFunInput.getCodiceOggetto1()) && UIResourceUtility.isValidTelbetixUrl(iFunInput.getCodiceOggetto1()))||
                (StringUtility.isNotEmpty(iFunInput.getCodiceOggetto2()) && UIResourceUtility.isValidTelbetixUrl(iFunInput.getCodiceOggetto2())) )// se c'è un URL nel codicogetto1 oppure 2 invoco comunque la gestione della risorsa remota
            return manageRemoteResource(aFunInput);
        // Path normalisation can throw a RuntimeException. It is turned into a level 90 message in
        // a lookup document instead of being propagated.
        try {
	        if(StringUtility.isNotEmpty(iFunInput.getCodiceOggetto1())) {
                if (TelbetixUtility.isPathDirObject(iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1()) || TelbetixUtility.isPathFileObject(iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1())
                        || TelbetixUtility.isWellKnowFileObject(iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1())
                        || TelbetixUtility.isWellKnowFolderObject(iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1()))
		            iFunInput.setCodiceOggetto1(FileUtility.validateStringAsCompletePath(iFunInput.getCodiceOggetto1(), true));
                else if (TelbetixUtility.isGenericObject(iFunInput.getOggetto(1)))
		            iFunInput.setCodiceOggetto1(FileUtility.validateStringAsPath(iFunInput.getCodiceOggetto1()));
	        }
	        if(StringUtility.isNotEmpty(iFunInput.getCodiceOggetto2())) {
                if (TelbetixUtility.isPathDirObject(iFunInput.getTipoOggetto2(), iFunInput.getParametroOggetto2()) || TelbetixUtility.isPathFileObject(iFunInput.getTipoOggetto2(), iFunInput.getParametroOggetto2())
                        || TelbetixUtility.isWellKnowFileObject(iFunInput.getTipoOggetto2(), iFunInput.getParametroOggetto2())
                        || TelbetixUtility.isWellKnowFolderObject(iFunInput.getTipoOggetto2(), iFunInput.getParametroOggetto2()))
		            iFunInput.setCodiceOggetto2(FileUtility.validateStringAsCompletePath(iFunInput.getCodiceOggetto2(), true));
                else if (TelbetixUtility.isGenericObject(iFunInput.getOggetto(2)) && !iFunInput.getMetodo().equalsIgnoreCase(MET_OAV) &&  !iFunInput.getMetodo().equalsIgnoreCase(MET_OAV_ROT))
		            iFunInput.setCodiceOggetto2(FileUtility.validateStringAsPath(iFunInput.getCodiceOggetto2()));
	        }
	        if(StringUtility.isNotEmpty(iFunInput.getCodiceOggetto3())) {
                if (TelbetixUtility.isPathDirObject(iFunInput.getTipoOggetto3(), iFunInput.getParametroOggetto3()) || TelbetixUtility.isPathFileObject(iFunInput.getTipoOggetto3(), iFunInput.getParametroOggetto3())
                        || TelbetixUtility.isWellKnowFileObject(iFunInput.getTipoOggetto3(), iFunInput.getParametroOggetto3())
                        || TelbetixUtility.isWellKnowFolderObject(iFunInput.getTipoOggetto3(), iFunInput.getParametroOggetto3()))
		            iFunInput.setCodiceOggetto3(FileUtility.validateStringAsCompletePath(iFunInput.getCodiceOggetto3(), true));
                else if (TelbetixUtility.isGenericObject(iFunInput.getOggetto(3)))
		            iFunInput.setCodiceOggetto3(FileUtility.validateStringAsPath(iFunInput.getCodiceOggetto3()));
			}
        }catch (RuntimeException e) {
            Document vDoc = UIXmlUtilities.buildLoocupDocument(iFunInput);
            UIXmlUtilities.addMessage(90, e.getMessage(), vDoc);
            try {
                // If even the error document cannot be serialised, an empty string is returned
                // instead of null.
                return UIXmlUtilities.writeToStringFromDocument(vDoc);
            } catch (IOException ex) {
                LogManager.error("Errore nell'esecuzione della fun: " + aFunInput.toString(), ex);
                return "";
            }
        }
        String vResult=null;
        String vMetodo = iFunInput.getMetodo();
        String vParOgg1 = StringUtility.rightTrim(iFunInput.getParametroOggetto1());
        String vCodOgg1 = StringUtility.rightTrim(iFunInput.getCodiceOggetto1());
        String vCodOgg2 = StringUtility.rightTrim(iFunInput.getCodiceOggetto2());
        // This guard runs after normalisation, so it compares the completed paths. A non-null
        // result is a refusal and stops the dispatch.
        vResult = blockOperationOnInstallationFolder();
        if(vResult != null) {
            return vResult;
        }
        //-- DOC
        if (MET_LIS_DOC.equals(vMetodo)) {
            vResult = manageDocList(iFunInput);
        } else //-- VALIDAZIONE XSD
            if (MET_VALIDA_XML.equals(vMetodo)) {
                vResult = manageValidXsd(iFunInput);
        } else //-- LISTA DELL'OGGETTO
            if (vMetodo.startsWith(MET_LIS)) {
                vResult = manageList(iFunInput);
                // Only list results get the Linux-to-Windows path mapping. Other methods return
                // paths unchanged.
                MappingPath m = needPathReplace();
                if (m != null) {
                    vResult=  replacePath(vResult, m);
                }
        } else //-- RICERCA IN FOLDER
            if (MET_SRC_FLD.equals(vMetodo)) {
                vResult = manageSearchInFolder(iFunInput);
        } else //-- COPIA DI UN FILE
            if (vMetodo.equalsIgnoreCase(MET_COPY)) {
                try {
                    // The URL test and the split on ";" read iOriginalFun, the raw request before
                    // variable resolution, not the normalised iFunInput.
                    if (TelbetixUtility.isURLObject(iOriginalFun.getTipoOggetto1(), iOriginalFun.getParametroOggetto1()))//Se è una copia da Url
                        vResult = manageCopy(iFunInput);
                    else
                        if (iOriginalFun.getCodiceOggetto1().indexOf(";")>0) {//indica che ci sono più files da copiare
                            String[] vCodes = iOriginalFun.getCodiceOggetto1().split("[;]");
                            //Nel caso in cui ci siano più files da copiare arriva un'unica fun: scomponiamo i vari files e per ognuno viene richiamato il manageCopy sulla fun attuale
                            for (int i = 0; i < vCodes.length; i++) {
                                // Each part is resolved and completed on its own, because the
                                // whole list was never normalised as a path.
                                File src = FileUtility.getFile(FileUtility.validateStringAsCompletePath(UIVariableManager.resolveVariables(vCodes[i])));
                                if (src.exists()) {
                                    // Codes that do not exist are skipped silently. vResult keeps
                                    // only the reply of the last file copied; earlier replies are
                                    // dropped. If no part exists, vResult stays null.
                                    iFunInput.setCodiceOggetto1(src.getCanonicalPath());
                                    //eseguo
                                    vResult = manageCopy(iFunInput);
                                }
                            }
                        }
                        else
                            vResult = manageCopy(iFunInput);
                } catch (Exception e) {
					LogManager.error(e);
					vResult = e.getMessage();
                }
        } else //-- COPIA DI UN FILE CON CHECK
            if (vMetodo.equalsIgnoreCase(MET_COPY_CACHE)) {
                try {
                    vResult = manageCopy(iFunInput);
                } catch (Exception e) {
					LogManager.error(e);
					vResult = e.getMessage();
                }
                // The file-system indexes are rebuilt even when the copy threw.
                TelbetixImageUtility.buildFileSystemIndexes();
        } else //-- RIFERISCE IL CONTENUTO DELLA CHE
            if (vMetodo.equalsIgnoreCase(MET_REFRESH_CACHE)) {
                TelbetixImageUtility.buildFileSystemIndexes();
            }
            //-- CANCELLAZIONE DI UN FILE
        else {
            if (vMetodo.equalsIgnoreCase(MET_DELETE_DOC)) {
                try {
                    vResult = manageDeleteDoc(iFunInput);
                } catch (Exception e) {
					LogManager.error(e);
                    vResult = e.getMessage();
                }
            } else
                //-- CANCELLAZIONE DI UN FILE CON CHECK
                if (vMetodo.equalsIgnoreCase(MET_DELETE_CACHE)) {
                    vResult = manageDelete(vCodOgg1, vMetodo);
                    TelbetixImageUtility.buildFileSystemIndexes();
            } else
                //-- CANCELLAZIONE DI UN FILE
                if (StringUtility.startsWith(vMetodo, MET_DELETE)) {
                    vResult = manageDelete(vCodOgg1, vMetodo);
            } else
                //-- CREAZIONE DI UN FILE
                if (vMetodo.startsWith(MET_NEW)) {
                    // NEW, WRI, ZIP and the SIL flag read aFunInput, the undecoded input, so they
                    // see none of the path normalisation.
                    vResult = manageNew(aFunInput);
            } else
                //-- ESPORTAZIONE DI UN FILE NEL FILESYSTEM
                if (vMetodo.startsWith(MET_WRI)) {
                    try {
                        vResult = manageFileWrite(aFunInput);
                    } catch (Exception e) {
						LogManager.error(e);
						vResult = e.getMessage();
                    }
                } else
                    //-- APPENDE TUTTO SUL FILE che è specificato nelle proprietà
                    if (vMetodo.startsWith(MET_APPEND)) {
                        // The "NewFolder" default is also applied after the lookup, so an empty
                        // NAME value is replaced as well as a missing one.
                        String vNewFolder = iFunInput.getParamValue("NAME", "NewFolder");
                        if (StringUtility.isEmpty(vNewFolder)) {
                            vNewFolder = "NewFolder";
                        }
                        vResult = manageFileAppend(vParOgg1, vCodOgg1, vNewFolder);
                } else
                    //-- COPIA/MOVIMENTA UN DOCUMENTO NEL REPOSITORY
                    if (MET_ADD_DOC.equalsIgnoreCase(vMetodo) || MET_CPY_DOC.equalsIgnoreCase(vMetodo)
                            || MET_MOV_DOC.equalsIgnoreCase(vMetodo)) {
                        try {
                            vResult = manageCopyOrMoveDoc(iFunInput);
                        } catch (Exception e) {
                            vResult = e.getMessage();
                        }
                } else
                    //-- MOVIMENTA UN FILE (MOVE)
                    if (vMetodo.startsWith(MET_MOVE)) {
                        try {
                            vResult = manageMov(iFunInput);
                        } catch (Exception e) {
                            vResult = e.getMessage();
                        }
                } else
                    //----- RENAME di un file o una directory ---------
                    if (vMetodo.startsWith(MET_RENAME)) {
                        try {
                            vResult = manageRen(iFunInput);
                        } catch (Exception e) {
                            vResult = e.getMessage();
                        }
                } else //--ZIP
                    if (vMetodo.startsWith(MET_ZIP)) {
                        boolean vSilent = "1".equalsIgnoreCase(aFunInput.getParamValue(PARAM_SILENT));
                        vResult = manageZip(vCodOgg1, aFunInput.getTipoOggetto2(), aFunInput.getParametroOggetto2(),
                                vCodOgg2, vSilent);
                } else//-- OPEN DI UN FILE CON L'APPLICAZIONE ASSOCIATA
                    if (vMetodo.equals(MET_OPEN)) {
                        vResult = manageOpen(vCodOgg1,false);
                } else
                    //-- OPEN DI UN FILE CON IL DESKTOP
                    if (vMetodo.equals(MET_OPEN_DSK)) {
                        vResult = manageOpen(vCodOgg1,true);
                } else//-- PROPRIETA' DI UN FILE
                    if (vMetodo.equalsIgnoreCase(MET_PROPERTY)) {
                        vResult = manageFileProperties();
                } else
                    //-- OAV
                    if (vMetodo.equalsIgnoreCase(MET_OAV)) {
                        vResult = getOAV(false, iFunInput.getCodiceOggetto2());
                } else
                    if (vMetodo.equalsIgnoreCase(MET_OAV_ROT)) {
                        vResult = getOAV(true, iFunInput.getCodiceOggetto2());
                } else
                //---FIND
                if (vMetodo.equalsIgnoreCase(MET_CHECK)) {
                    vResult = manageFileCheck(iFunInput.getTipoOggetto1(), vParOgg1, vCodOgg1,
                            iFunInput.getParamValue("MSGTYPE"));
                } else
                //---CHECK
                if (vMetodo.equalsIgnoreCase(MET_CHECK_WITH_VAR)) {
                    vResult = manageFileCheckWithVar(vParOgg1, vCodOgg1);
                } else
                //---SRC
                if (vMetodo.equalsIgnoreCase(MET_SEARCH)) {
                    vResult = manageFileSearch(vParOgg1, vCodOgg1, vCodOgg2);
                } else
                //-----READ di una risorsa con possibilità del riconoscimento del	Content
                if (vMetodo.startsWith(MET_READ)) {
                    if (MET_READ_CSV.equals(iFunInput.getMetodo())) {
                        // These three REA variants return at once and skip both silent-mode
                        // handling and timing, because their output cannot be parsed as XML.
                        return manageFileReadCsv(iFunInput);// ritorno subito questa stringa, poichè inparsabile in UIFunDocument
                    }
                    if (MET_READ_LOG.equals(iFunInput.getMetodo())) {
                        return manageFileReadLog(iFunInput);// ritorno subito questa stringa, poichè inparsabile in UIFunDocument
                    }
                    if (MET_READ_XML.equals(iFunInput.getMetodo())) {
                        return manageFileReadXml(iFunInput);// ritorno subito questa stringa, poichè inparsabile in UIFunDocument
                    }
                    vResult = manageFileRead(iFunInput);

                } else
                //--- GETPATH per il servizio TELBETIX FIL PAR
                if (vMetodo.equalsIgnoreCase(MET_FIL_PAR)) {
                    vResult = getParent();
                } else
                //--- GET
                if (vMetodo.equalsIgnoreCase(MET_GET)) {
                    vResult = manageGet(iFunInput);
                } else
                //---GET.CNT per i CDT
                if (vMetodo.equalsIgnoreCase(MET_GET_CNT)) {
                    vResult = manageGet(iFunInput,true);
               } else
                   //---GET.B64 per l'ESCAPE in Base64 in forma tabellare dell'oggetto1
                   if (vMetodo.equalsIgnoreCase(MET_GET_B64)) {
                       try {
                           vResult = manageGetToBase64ASGrid(iFunInput);
                       } catch (Exception e) {
						   LogManager.error(e);
                           vResult = e.getMessage();
                       }
               } else
                   //---PUT.B64 per la copia della stringa Base64 in forma grid nell'oggetto2
                   if (vMetodo.equalsIgnoreCase(MET_PUT_B64)) {
                       try {
                           vResult = manageCopy(iFunInput);
                       } catch (Exception e) {
						   LogManager.error(e);
                           vResult = e.getMessage();
                       }
               } else
                   //---WIK.UPL per la WIKI
                   if (vMetodo.equalsIgnoreCase(MET_WIK_UPL)) {
                       vResult = manageWikiFile(iFunInput);
               }      //---EDT
                   else if (vMetodo.equalsIgnoreCase(MET_EDT)) {
                       vResult = manageFileEdit(iFunInput);
                   }      //---UZP (UnZipPer)
                   else if (vMetodo.equalsIgnoreCase(MET_UNZIP)) {
                       vResult = manageUnzip(iFunInput);
                   }      //---MRG (Merge)
                   else if (vMetodo.equalsIgnoreCase(MET_MERGE)) {
                       vResult = manageMerge(iFunInput);
                   }      //---CHG.FMT (ChangeFormat)
                   else if (vMetodo.equalsIgnoreCase(MET_CHANGE_FORMAT)) {
                       vResult = manageChangeFormat(iFunInput);
                   }      //---SPL (Split su file di testo)
                   else if (vMetodo.equalsIgnoreCase(MET_SPLIT)) {
                       vResult = manageSplit(iFunInput);
                   }      //---EXE (Esegue un file .exe, .bat, .sh)
                   else if (MET_EXE.equals(vMetodo)) {
                       vResult = manageExe(iFunInput);

                   }      //---MD5 (ritorna la certificazione MD5 di un file - query).
                   else if (MET_MD5.equals(vMetodo)) {
                       vResult = manageMD5Check(iFunInput);

                   } else if (MET_P7M_CNT.equals(vMetodo)) {
                       //estrae il file interno al formato P7M dopo aver controllato che il file
                       // sia effettivamente in formato P7M
                       vResult = manageP7MExtractContent(iFunInput);
                   } else if (MET_P7M_GET.equals(vMetodo)) {
                       vResult = getP7MContent(iFunInput);
                   } else if (MET_U16_TO_U8.equals(vMetodo)) {
                       //converte il file da UTF-16 a UTF-8
                       vResult = manageUTF16_to_U8_conversion(iFunInput);
                   } else {
                       // An unknown method returns null and logs an error. Silent mode and timing
                       // are skipped.
                       LogManager.error("Attenzione: " + vMetodo + " non trovato. Fun richiesta: "+iFunInput);
                       return vResult;
                   }

        }

        // Silent mode lowers to level 20 every message above level 30 that is of type INFO or has
        // no type. It also turns every ERRORE outcome into OK, so a batch import can continue.
        // Other message types keep their level.
        if ("1".equalsIgnoreCase(iFunInput.getParamValue(PARAM_SILENT))) {// gestione modalità silenziosa: declassando errori e alert è possibile continuare con l'importazione
            try {

                // A null or non-XML result ends up in the catch below, and vResult is returned
                // unchanged.
                Document doc = UIXmlUtilities.buildDocumentFromXmlString(vResult);
                List<Element> msgList =  doc.selectNodes("//Messaggio[@Livello>30]");
                if (!msgList.isEmpty()) {
                    for (Element e : msgList) {
                        String vTipo =  e.attributeValue("Tipo");
                        if (vTipo != null
                                && !"INFO".equalsIgnoreCase(vTipo)) {
                            continue;
                        }
                        e.addAttribute("Livello", "20");
                    }
                }
                List<Element> esitoList = doc.selectNodes("//Esito[@Stato='ERRORE']");
                if (!esitoList.isEmpty()) {
                    for (Element e : esitoList) {
                        e.addAttribute("Stato", "OK");
                    }
                }
                // The document is serialised again only if something was changed, so results with
                // nothing to change keep their original text.
                if (!msgList.isEmpty() || !esitoList.isEmpty()) {
                    vResult = UIXmlUtilities.writeToStringFromDocument(doc);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
		long t1 = System.currentTimeMillis();
		// The fun text is cut to 64000 characters so the log line stays bounded.
		LogManager.log(MainGuiFrame.LOG_CODE, LogManager.T_INFO, "Impiegati " + (t1 - t0) + " ms per eseguire la funzione: "+iFunInput.toString(false, 64000));
        return vResult;
    }

    

    /**
     * Rewrites the Codice attribute of every Oggetto and the Fld attribute of every Righe/Riga by
     * replacing the Linux prefix of m with its Windows prefix and turning every "/" into "\". For
     * example, with mapping /mnt/share to S:, the path /mnt/share/a/b.txt becomes S:\a\b.txt.
     */
    private String replacePath(String aResult, MappingPath m) {
        if (aResult == null) {
            return null;
        }
        //Sostituisco i path Linux con i corrispondenti path Windows
        Document d = UIXmlUtilities.buildDocumentFromXmlString(aResult);
        // A result that cannot be parsed is returned as it is.
        if (d == null) {
            return aResult;
        }
        // The Oggetto selection starts with "//", so it matches at any depth. The Riga selection
        // only matches direct children of the root.
        List listaOggetti = d.getRootElement().selectNodes("//Oggetto[@Codice!='']");
        if( listaOggetti.size()>0) {
            for (int i = 0; i < listaOggetti.size(); i++) {
                Element e=(Element) (listaOggetti.get(i));
                String pathLinux=e.attributeValue("Codice");
                String pathWindows=StringUtility.replace(pathLinux, m.getLinuxPath(),m.getWindowsPath());
                pathWindows=pathWindows.replace('/','\\');
                e.addAttribute("Codice", pathWindows);
            }
        }
        List listaRighe = d.getRootElement().selectNodes("Righe/Riga");
        if( listaRighe.size()>0) {
            for (int i = 0; i < listaRighe.size(); i++) {
                Element riga=(Element) (listaRighe.get(i));
                // A Riga with no Fld attribute gives a null here, and that null is passed to
                // StringUtility.replace.
                String pathLinux=riga.attributeValue("Fld");
                String pathWindows=StringUtility.replace(pathLinux, m.getLinuxPath(),m.getWindowsPath());
                pathWindows=pathWindows.replace('/','\\');
                riga.addAttribute("Fld", pathWindows);
            }
        }
        String vResult=null;
        try {
            // If serialisation fails, null is returned, not the original text.
            vResult = UIXmlUtilities.writeToStringFromDocument(d);
        }catch (IOException e){
			LogManager.error(e);
        }
        return vResult;

    }


    /**
     * Returns a mapping only on Linux, and only when the original object 1 code is not already an
     * absolute Linux path. A missing mapping or a mapping error gives null, which means no
     * rewrite.
     */
    private MappingPath needPathReplace() {
        //controllo se serve una traslazione di path
        if(SystemUtils.IS_OS_LINUX ) {
            //devo riconvertire i path nelle liste perchè il client potrebbe essere su Linux, e il server su Windows e quindi i Drive definiti sul Linux non vengono riconosciuti dal Windows (questa verifica serve per fare in modo che il client linux anche se chiama remoto riceva msg Linux)
            if (iOriginalFunPathUnreplaced.getCodiceOggetto1()!=null && FileUtility.isAbsoluteLinuxPath(iOriginalFunPathUnreplaced.getCodiceOggetto1()))//non serve nessuna conversione
                return null;
            else {
                try {
                    return UIResourceUtility.getMappingPath(iOriginalFunPathUnreplaced.getCodiceOggetto1());
                } catch (MappingPathException e) {
					LogManager.error(e);
                }
                return null;
            }
        }
        else
            return null;
    }


    /**
     * BLOCCO LE OPERAZIONI DI CANCELLA COPIA SPOSTA O SCRIVI SU FILE DENTRO LA CARTELLA DI INSTALLAZIONE
     * @return
     */
    private String blockOperationOnInstallationFolder() {
        // Blocks delete, copy, move and write methods whose object 1 or object 2 path starts with
        // the working directory, comparing both in lower case.
        if(iFunInput == null) return null;
        
        String vMetodo = iFunInput.getMetodo();
        String vUserDir = System.getProperty("user.dir").toLowerCase();
        String vK1 = iFunInput.getCodiceOggetto1().toLowerCase();
        String vK2 = iFunInput.getCodiceOggetto2().toLowerCase();
        
        // Methods are matched exactly against this list. Other DEL, CPY, MOV and WRI variants
        // reach the dispatch without this check.
        if(  ("DEL".equalsIgnoreCase(vMetodo)
           || "DEL.ALL".equalsIgnoreCase(vMetodo)
           || "DEL.CHE".equalsIgnoreCase(vMetodo)
           || "DEL.DOC".equalsIgnoreCase(vMetodo)
           || "CPY".equalsIgnoreCase(vMetodo)
           || "CPY.CHE".equalsIgnoreCase(vMetodo)
           || "CPY.DOC".equalsIgnoreCase(vMetodo)
           || "MOV.DOC".equalsIgnoreCase(vMetodo)
           || "MOV".equalsIgnoreCase(vMetodo)
           || "WRI".equalsIgnoreCase(vMetodo)
           )
        && (vK1.startsWith(vUserDir) || vK2.startsWith(vUserDir))
        ) {
            Document vDoc = UIXmlUtilities.buildLoocupDocument(iFunInput);
            UIXmlUtilities.addMessage(60, LangManager.getMsgDef("MSG.1284", "Attenzione! Funzione non valida: sta operando nella cartella di installazione!"), vDoc);
            try {
                return UIXmlUtilities.writeToStringFromDocument(vDoc);
            } catch (IOException e) {
                e.printStackTrace();
                return "Attenzione! Funzione non valida: sta operando nella cartella di installazione!";
            }
           }
        return null;
    }


    /**
     * Converte il file dell'oggetto 1 da UTF-16 a UTF-8 scrivendolo nel file dell'oggetto 2
     * @return
     */
    private String manageUTF16_to_U8_conversion(UIFunInputStructure aFun) {
        Document d = UIXmlUtilities.buildLoocupDocument(aFun);
        File vSrc = new File (aFun.getCodiceOggetto1());
        File vDest = new File (aFun.getCodiceOggetto2());
        String vErrorMessage = null;
        try {
            if(FileUtility.convertU16_to_U8(vSrc, vDest))
                UIXmlUtilities.addMessage(20, "OK", d);
            UIXmlUtilities.addOggetto(d.getRootElement(), "J1", "PATHFILE", vDest.getAbsolutePath(), "");
        } catch (IOException e) {
			vErrorMessage = e.getMessage();
			LogManager.error(e);
        }
        try {
            if (vErrorMessage != null) {
                UIXmlUtilities.addMessage(90, vErrorMessage, d);
            }
            return UIXmlUtilities.writeToStringFromDocument(d);
        } catch (IOException e) {
		    LogManager.error(e);
		}
        // Returns null only when the reply document cannot be serialised.
        return null;
    }


    /**
     * Extracts the signed content of the P7M file in object 1. If object 2 names a destination,
     * the content is written there and the reply is the lookup document; otherwise the raw content
     * is returned as a string.
     */
    private String manageP7MExtractContent(UIFunInputStructure aFunInput) {
        Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);
        String vPathP7mFile = aFunInput.getCodiceOggetto1();
        if (StringUtility.isEmpty(vPathP7mFile)) {
            return addMessage(90, LangManager.getMsgDef("MSG.1285", "Funzione incompleta. Manca oggetto 1."), d);
        }
        File sourceFile = new File(vPathP7mFile);
        if (!sourceFile.exists()) {
            return addMessage(90, LangManager.getMsgDef("MSG.1286", "Il file %0 non esiste."
                    , vPathP7mFile), d);
        }
        byte[] data = null;
        try {
            data = P7MUtility.extractContentFromP7mFile(sourceFile);
        } catch (FileNotFoundException e) {
			LogManager.error(e);
            return addMessage(90, LangManager.getMsgDef("MSG.1287",
                    "Il file %0 non esiste: %1.", vPathP7mFile, e.getMessage()), d);
        } catch (CMSException e) {
			LogManager.error(e);
            return addMessage(90, LangManager.getMsgDef("MSG.1288",
                    "Il file %0 non è un formato P7M valido: %1.", vPathP7mFile, e.getMessage()), d);
        }
        String vDestFilePath = aFunInput.getCodiceOggetto2();
        if (data != null && data.length > 0 && vDestFilePath != null) {
            File destFile = new File(vDestFilePath);
            // An existing destination file is never overwritten. The reply is the same, with no
            // message, whether the file was written or not.
            if (destFile != null && !destFile.exists()) {
                FileUtility.writeBytes(destFile, data, false);
            }
            try {
                return UIXmlUtilities.writeToStringFromDocument(d);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        // The content becomes text through the platform default charset. This line is also reached
        // when data is empty.
        return new String(data);
    }


	private String getP7MContent(UIFunInputStructure aFunInput) {
		Document d = UIXmlUtilities.buildLoocupDocument("UITelbetix", aFunInput, 20);

		String vInputData64 = aFunInput.getInputValue("PAYLOAD");
		String vFileName = aFunInput.getInputValue("FILENAME");
		byte[] vDataArr = Base64Decoder.decodeToBytes(vInputData64, "UTF-8");

		LogManager.log(MainGuiFrame.LOG_CODE, LogManager.T_INFO, "Estratto contenuto dalla funzione.");

		File vTempP7MFile = FileUtility.createTempFile(SessionManager.getInstance().getServerSessionID(), "P7M",
				vFileName);

		// Salvo i dati decodificati in un file p7m temporaneo
		FileUtility.writeBytes(vTempP7MFile, vDataArr, false);
		LogManager.log(MainGuiFrame.LOG_CODE, LogManager.T_INFO,
				"Serializzato in file " + vTempP7MFile.getAbsolutePath());

		byte[] data = null;
		try {
			data = P7MUtility.extractContentFromP7mFile(vTempP7MFile);
			LogManager.log(MainGuiFrame.LOG_CODE, LogManager.T_INFO,
					"Estratto contenuto da file P7M: " + vTempP7MFile.getAbsolutePath());
		} catch (FileNotFoundException e) {
			LogManager.error(e);
			return addMessage(90,
					LangManager.getMsgDef("MSG.1287",
							"Impossibile creare file temporaneo file %0 non esiste: %1.", vTempP7MFile.getAbsolutePath(),
							e.getMessage()),
					d);
		} catch (CMSException e) {
			LogManager.error(e);
			return addMessage(90, LangManager.getMsgDef("MSG.1288", "Il file %0 non è un formato P7M valido: %1.",
							vTempP7MFile.getAbsolutePath(), e.getMessage()), d);
		}

		// Convert estratto in Base64
		String vDataB64 = Base64Encoder.encode(data, "UTF-8");
		
		// Imposto il contenuto cinciaro nell'XML di ritorno
		d.getRootElement().addElement("Contenuto").addCDATA(vDataB64);

		try {
			return UIXmlUtilities.writeToStringFromDocument(d);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Restituisce la stringa xml del documento passato come parametro dopo aver
	 * aggiunto il messaggio passato come parametro.
	 *
	 * @param aLivello
	 * @param aMessaggio
	 * @param d
	 * @return
	 */
	private String addMessage(int aLivello, String aMessaggio, Document d) {
		UIXmlUtilities.addMessage(aLivello, aMessaggio, d);
		try {
			return UIXmlUtilities.writeToStringFromDocument(d);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}


	private String manageMD5Check(UIFunInputStructure aFunInput) {
		// Controllo se esiste, è raggiungibile e non è una cartella
		File f = FileUtility.getFile(aFunInput.getCodiceOggetto1());
		if (f == null || !f.exists() || f.isDirectory()) {
			Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInput);
			UIXmlUtilities.addMessage(90, LangManager.getMsgDef("MSG.1170",
					"Il file %0 non esiste, non è raggiungibile o è una cartella.", aFunInput.getCodiceOggetto1()),
					vDoc);
			try {
				return UIXmlUtilities.writeToStringFromDocument(vDoc);
			} catch (IOException e) {
				LogManager.error("Errore nell'esecuzione della fun: " + aFunInput.toString(), e);
				return "";
			}
		}

		try {
			String vMd5Diget = FileUtility.md5Digest(aFunInput.getCodiceOggetto1());
			UIGridColumn[] cols = {
					new UIGridColumn("MD5C01", LangManager.getMsgDef("LAB.0165", "File"), "", 256, "", "J1PATHFILE", "",
							""),
					new UIGridColumn("MD5C02", LangManager.getMsgDef("MSG.1171", "MD5"), "", 50, "", "", "", "")
			};
			UIGridRow[] rows = {
					new UIGridRow("", "", "", new String[] { aFunInput.getCodiceOggetto1(), vMd5Diget })
			};
			UIGridXmlObject vGrid = new UIGridXmlObject(cols, rows);
			return vGrid.getXml("", aFunInput.toString(), "", "");
		} catch (IOException e) {
			LogManager.error("Errore nell'esecuzione della fun: " + aFunInput.toString(), e);
			Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInput);
			UIXmlUtilities.addMessage(90, LangManager.getMsgDef("MSG.1172",
					"Errore nella calcolo dell' MD5 del file %0. Errore: %1 ", aFunInput.getCodiceOggetto1(),
					e.getMessage()), vDoc);
			try {
				return UIXmlUtilities.writeToStringFromDocument(vDoc);
			} catch (IOException ex) {
				LogManager.error("Errore nell'esecuzione della fun: " + aFunInput.toString(), ex);
				return "";
			}
		}
	}


	private String manageFileReadXml(UIFunInputStructure aFunInput) {
		// Controllo se esiste, è raggiungibile e non è una cartella
		File f = FileUtility.getFile(aFunInput.getCodiceOggetto1());
		if (f == null || !f.exists() || f.isDirectory()) {
			Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInput);
			UIXmlUtilities.addMessage(90, LangManager.getMsgDef("MSG.1170",
					"Il file %0 non esiste, non è raggiungibile o è una cartella.", aFunInput.getCodiceOggetto1()),
					vDoc);
			try {
				return UIXmlUtilities.writeToStringFromDocument(vDoc);
			} catch (IOException e) {
				LogManager.error("Errore nell'esecuzione della fun: " + aFunInput.toString(), e);
				return "";
			}
		}

		try {
			return FileUtility.readFile(aFunInput.getCodiceOggetto1(), MainApplication.ENCODING);
		} catch (IOException e) {
			LogManager.error("Errore nell'esecuzione della fun: " + aFunInput.toString(), e);
			Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInput);
			UIXmlUtilities.addMessage(90, LangManager.getMsgDef("MSG.1173", "Errore nella lettura del file %0. Errore: %1 ",
					aFunInput.getCodiceOggetto1(), e.getMessage()), vDoc);
			try {
				return UIXmlUtilities.writeToStringFromDocument(vDoc);
			} catch (IOException ex) {
				LogManager.error("Errore nell'esecuzione della fun: " + aFunInput.toString(), ex);
				return "";
			}
		}
	}


	private String manageExe_2(UIFunInputStructure aFunInput)
	{
		String vCommand = aFunInput.getParamInputValue("CMD");
		boolean vWaitForExit = "1".equalsIgnoreCase(aFunInput.getParamInputValue("WAIT_EXIT", "1"));
		long vMillisWaitLimit = 30 * 1000;
		String vWaitLimit = aFunInput.getParamInputValue("WAIT_LIMIT", "" + vMillisWaitLimit);
		if(StringUtility.isNotEmpty(vWaitLimit))
		{
			vMillisWaitLimit = Integer.parseInt(vWaitLimit);
		}
		boolean vHide = "1".equals(aFunInput.getParamInputValue("HIDE", "1"));
		String vCodePage = aFunInput.getParamInputValue("CODE_PAGE", "Cp850");
		int vExitCode = FileOpener.executePCCommand(vCommand, vWaitForExit, vMillisWaitLimit, vHide, vCodePage);
		String vResult = "";
		Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInput);
		if(vExitCode == 0)
		{
			UIXmlUtilities.addMessage(20, "OK", vDoc);
		}
		else
		{
			UIXmlUtilities.addMessage(90, "Errore. Exit code: "+vExitCode, vDoc);
		}
		try
		{
			return UIXmlUtilities.writeToStringFromDocument(vDoc);
		}
		catch (IOException e)
		{
			LogManager.error("Error building Xml String. Fun:"+aFunInput.toString(), e);
			return null;
		}
	}

	
	private String manageExe(UIFunInputStructure aFunInput)
	{
		String vCommand = aFunInput.getParamInputValue("CMD");
		boolean vWaitForExit = "1".equalsIgnoreCase(aFunInput.getParamInputValue("WAIT_EXIT", "1"));
		long vMillisWaitLimit = 30 * 1000;
		String vWaitLimit = aFunInput.getParamInputValue("WAIT_LIMIT", "" + vMillisWaitLimit);
		if(StringUtility.isNotEmpty(vWaitLimit))
		{
			vMillisWaitLimit = Integer.parseInt(vWaitLimit);
		}
		boolean vHide = "1".equals(aFunInput.getParamInputValue("HIDE", "1"));
		String vCodePage = aFunInput.getParamInputValue("CODE_PAGE", "Cp850");
		
		
		int vExitCode;
		try
		{
			Process vProcess = Runtime.getRuntime().exec(vCommand);
			vProcess.waitFor();
			vExitCode = vProcess.exitValue();
		String vResult = "";
		Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInput);
		if(vExitCode == 0)
		{
			UIXmlUtilities.addMessage(20, "OK", vDoc);
		}
		else
		{
			UIXmlUtilities.addMessage(90, "Errore. Exit code: "+vExitCode, vDoc);
		}
		try
		{
			return UIXmlUtilities.writeToStringFromDocument(vDoc);
		}
		catch (IOException e)
		{
			LogManager.error("Error building Xml String. Fun:"+aFunInput.toString(), e);
			return null;
		}
		}
		catch (IOException e1)
		{
			LogManager.error(e1);
		}
		catch (InterruptedException e)
		{
			LogManager.error(e);
		}
		
		return null;
	}

	
	private String manageSearchInFolder(UIFunInputStructure aFunInput) {
		String folder = aFunInput.getCodiceOggetto1();
		String patternFileNameFilter = aFunInput.getParamInputValue("NAMEFLT", "*");
		String searchString = aFunInput.getParamInputValue("SRC");

		String isRegExp = aFunInput.getParamInputValue("ISREGEXP");

		PatternFilenameFilter filter = new PatternFilenameFilter(patternFileNameFilter, true);

		boolean regexp = false;
		if ("1".equalsIgnoreCase(isRegExp) || "SI".equalsIgnoreCase(isRegExp)
				|| "YES".equalsIgnoreCase(isRegExp)) {
			regexp = true;
		}

		LinkedList<LinkedList<String>> result = FileUtility.searchInFolder(new File(folder), filter,
				searchString, regexp);

		UIGridColumn[] vColumns = {
				new UIGridColumn("V01", LangManager.getMessage("LAB.0165"), "", 256, "H", "J1PATHFILE", "", ""),
				new UIGridColumn("V02", LangManager.getMessage("LAB.0046"), "", 256, "", "J1PATHFILE|[V01]", "", ""),
				new UIGridColumn("V04", LangManager.getMsgDef("MSG.0654", "N.Riga"), "", 5, "", "NR", "", ""),
				new UIGridColumn("V05", LangManager.getMsgDef("LAB.0262", "Riga"), "", 999, "", "", "", "") };

		LinkedList<UIGridRow> rows = new LinkedList<UIGridRow>();
		for (int i = 0; i < result.size(); i++) {
			LinkedList<String> valueList = result.get(i);
			File f = new File(valueList.get(0));
			String[] values = { valueList.get(0), f.getName(), valueList.get(1), valueList.get(2) };

			rows.add(new UIGridRow("", "", "", values));
		}

		UIGridXmlObject t = null;
		if (rows.size() > 0) {
			t = new UIGridXmlObject(vColumns, rows.toArray(new UIGridRow[rows.size()]));
		} else {
			t = new UIGridXmlObject(vColumns);
		}
		return t.getXml("", aFunInput.toString(), "", "");
	}


	private String manageSearchInFolderStreamToFile(UIFunInputStructure aFunInput) {
		Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);

		// Controllo che l'oggetto 1 sia una cartella raggiungibile
		String folderPar = aFunInput.getCodiceOggetto1();
		File folder = FileUtility.getFile(folderPar);

		if (folder != null && folder.isDirectory()) {
			String patternFileNameFilterPar = aFunInput.getParamInputValue("NAMEFLT", "*");
			String searchString = aFunInput.getParamInputValue("SRC");

			String isRegExp = aFunInput.getParamInputValue("ISREGEXP");
			String destFilePath = aFunInput.getCodiceOggetto2();

			String addSrcFileNamePar = aFunInput.getParamInputValue("ADDFNAME");
			boolean addSrcFileName = "1".equalsIgnoreCase(addSrcFileNamePar)
					|| "SI".equalsIgnoreCase(addSrcFileNamePar) || "YES".equalsIgnoreCase(addSrcFileNamePar);

			String addLineNumberPar = aFunInput.getParamInputValue("ADDLNUM");
			boolean addLineNumber = "1".equalsIgnoreCase(addLineNumberPar)
					|| "SI".equalsIgnoreCase(addLineNumberPar) || "YES".equalsIgnoreCase(addLineNumberPar);

			String outputRegExp = aFunInput.getParamInputValue("OUTREGEX");

			String encoding = aFunInput.getParamInputValue("ENCOUT", "Cp1252");

			File destFile = FileUtility.getFile(destFilePath);
			if (destFile != null && destFile.isFile()) {
				FileOutputStream fos = null;
				BufferedWriter outputStream = null;
				try {
					fos = new FileOutputStream(destFile);
					outputStream = new BufferedWriter(new OutputStreamWriter(fos, encoding)); // NOSONAR

					PatternFilenameFilter filter = new PatternFilenameFilter(patternFileNameFilterPar, true);

					boolean regexp = false;
					if ("1".equalsIgnoreCase(isRegExp) || "SI".equalsIgnoreCase(isRegExp)
							|| "YES".equalsIgnoreCase(isRegExp)) {
						regexp = true;
					}

					FileUtility.searchInFolderStreamResultToFile(folder, filter, searchString, regexp, addSrcFileName,
							addLineNumber, outputRegExp, outputStream);
					UIXmlUtilities.addOggetto(d.getRootElement(), "J1", "PATHFILE", destFilePath, "");

				} catch (Exception e) {
					LogManager.error(e);
				} finally {
					if (outputStream != null) {
						try {
							outputStream.flush();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							outputStream.close();
						} catch (IOException e) {
							LogManager.error(e);
						}
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							LogManager.error(e);
						}
					}
				}

			} else {
				UIXmlUtilities.addMessage(90, LangManager.getMsgDef("MSG.1174",
						"Non è possibile creare il file di destinazione %0", destFilePath), d);
			}
		} else {
			UIXmlUtilities.addMessage(90, LangManager.getMsgDef("MSG.1175", "L'oggetto 1 non è una cartella valida o non è accessibile"), d);
		}

		try {
			return UIXmlUtilities.writeToStringFromDocument(d);
		} catch (IOException e) {
			LogManager.log(LogManager.LOGGER.ERR, "Errore nella conversione dell'XML. Fun:" + aFunInput.toString(), e);
			return null;
		}
	}


	/**
	 * Metodo per la gestione delle risorse il cui ciclo di vita è legato al
	 * server di J@ come ad esempio i files.
	 *
	 * @param aFunInput
	 *            - stringa funzione
	 *
	 * @return una stringa GenericGrid contenente i dati del file
	 */
	private String manageRemoteResource(UIFunInputStructure aFunInput) {
		String vResult = "UNINPLEMENTED";
		UIFunInputStructure vFun = aFunInput.cloneIt();
		vFun.setFunzione(UIResourceServiceManager.SERVICE);

		// I metodi riconosciuti ma senza gestione remota restituiscono "UNINPLEMENTED"
		if (MET_ADD_DOC.equals(aFunInput.getMetodo())) {
		} else if (MET_APPEND.equals(aFunInput.getMetodo())) {
		} else if (MET_CHANGE_FORMAT.equals(aFunInput.getMetodo())) {
		} else if (MET_CHECK.equals(aFunInput.getMetodo())) {
			vFun.setMetodo(UIResourceServiceManager.FUN_MET.CHK.toString());
			vResult = UIResourceServiceManager.getInstance().manageRequest(vFun);
		} else if (MET_CHECK_WITH_VAR.equals(aFunInput.getMetodo())) {
			vFun.setMetodo(UIResourceServiceManager.FUN_MET.CHK.toString());
			vResult = UIResourceServiceManager.getInstance().manageRequest(vFun);
		} else if (MET_COPY.equals(aFunInput.getMetodo())) {
		} else if (MET_COPY_CACHE.equals(aFunInput.getMetodo())) {
		} else if (MET_CPY_DOC.equals(aFunInput.getMetodo())) {
		} else if (MET_DELETE.equals(aFunInput.getMetodo())) {
			vFun.setMetodo(UIResourceServiceManager.FUN_MET.DEL.toString());
			vResult = UIResourceServiceManager.getInstance().manageRequest(vFun);
		} else if (MET_DELETE_ALL.equals(aFunInput.getMetodo())) {
			vFun.setMetodo(UIResourceServiceManager.FUN_MET.DEL.toString());
			vResult = UIResourceServiceManager.getInstance().manageRequest(vFun);
		} else if (MET_DELETE_CACHE.equals(aFunInput.getMetodo())) {
		} else if (MET_DELETE_DOC.equals(aFunInput.getMetodo())) {
			vFun.setMetodo(UIResourceServiceManager.FUN_MET.DEL.toString());
			vResult = UIResourceServiceManager.getInstance().manageRequest(vFun);
		} else if (MET_EDT.equals(aFunInput.getMetodo())) {
		} else if (MET_LIS.equals(aFunInput.getMetodo())) {
			vFun.setMetodo(UIResourceServiceManager.FUN_MET.LST.toString());
			vResult = UIResourceServiceManager.getInstance().manageRequest(vFun);

			Document vDocSrc = UIXmlUtilities.buildDocumentFromXmlString(vResult);
			UIGridXmlObject vSrcGrid = new UIGridXmlObject(vDocSrc);

			UIGridColumn vColsDest[] = buildColsFileListExtended(false);
			UIGridXmlObject vDestGrid = new UIGridXmlObject(vColsDest);
		} else if (MET_LIS_ALL.equals(aFunInput.getMetodo())) {
		} else if (MET_LIS_DIR.equals(aFunInput.getMetodo())) {
		} else if (MET_LIS_DOC.equals(aFunInput.getMetodo())) {
		} else if (MET_LIS_FILE.equals(aFunInput.getMetodo())) {
		} else if (MET_LIS_FILE_NAM.equals(aFunInput.getMetodo())) {
		} else if (MET_LIS_FILE_TIP.equals(aFunInput.getMetodo())) {
		} else if (MET_LIS_FILE_TRE.equals(aFunInput.getMetodo())) {
		} else if (MET_LIS_IMG.equals(aFunInput.getMetodo())) {
		} else if (MET_LIS_TST.equals(aFunInput.getMetodo())) {
		} else if (MET_MERGE.equals(aFunInput.getMetodo())) {
		} else if (MET_MOVE.equals(aFunInput.getMetodo())) {
		} else if (MET_MOV_DOC.equals(aFunInput.getMetodo())) {
		} else if (MET_OAV.equals(aFunInput.getMetodo())) {
		} else if (MET_OAV_ROT.equals(aFunInput.getMetodo())) {
		} else if (MET_OPEN.equals(aFunInput.getMetodo())) {
		} else if (MET_OPEN_DSK.equals(aFunInput.getMetodo())) {
		} else if (MET_PROPERTY.equals(aFunInput.getMetodo())) {
		} else if (MET_READ.equals(aFunInput.getMetodo())) {
		} else if (MET_READ_CSV.equals(aFunInput.getMetodo())) {
		} else if (MET_READ_LOG.equals(aFunInput.getMetodo())) {
		} else if (MET_READ_TXT.equals(aFunInput.getMetodo())) {
		} else if (MET_REFRESH_CACHE.equals(aFunInput.getMetodo())) {
		} else if (MET_RENAME.equals(aFunInput.getMetodo())) {
			vFun.setMetodo(UIResourceServiceManager.FUN_MET.REN.toString());
			vResult = UIResourceServiceManager.getInstance().manageRequest(vFun);
		} else if (MET_SPLIT.equals(aFunInput.getMetodo())) {
		} else if (MET_UNZIP.equals(aFunInput.getMetodo())) {
		} else if (MET_VALIDA_XML.equals(aFunInput.getMetodo())) {
		} else {
			LogManager.error("Attenzione: " + aFunInput.getMetodo() + " non trovato. Fun richiesta: " + aFunInput);
			Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInput);
			UIXmlUtilities.addMessage(20, LangManager.getMsgDef("MSG.1097", "Metodo non implementato per le risorse remote"), vDoc);
			try {
				vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return vResult;
	}


	private String manageSplit(UIFunInputStructure aFunInput) {
		String vSrcFolder = aFunInput.getCodiceOggetto1();
		String vDestFolderPath = aFunInput.getCodiceOggetto2();
		int vMaxBlocksSizeInKB = aFunInput.getParamValueAsInt("MAXBLK", 50000);
		int vChiediConfermaOgniNFileCreati = aFunInput.getParamValueAsInt("MAXBLK", -1);

		ExtendedFileUtility.splitLogFiles(vSrcFolder, vDestFolderPath, vMaxBlocksSizeInKB,
				vChiediConfermaOgniNFileCreati);
		return null;
	}


	/**
	 * Removes the attribute 'AttributeNoCheck' from the Oggetto elements
	 * when its value is "1".
	 */
	protected class NormalizeLisDocVisitor extends VisitorSupport {
		public void visit(Element aEntity) {
			// Only the value "1" is removed. Any other value of AttributeNoCheck is kept.
			if ("Oggetto".equals(aEntity.getName()) && OggTreeDocumentVisitor.ATTR_VALUE_FLG_CHECK.equals(aEntity.attributeValue(OggTreeDocumentVisitor.ATTR_NAME_FLG_CHECK))) {
				aEntity.attribute(OggTreeDocumentVisitor.ATTR_NAME_FLG_CHECK).detach();
			}
		}
	}


	/**
	 * @param aFunInput The passed fun var should have:
	 * 	 	- the file or folder of the file to be validated in ogg 1
	 * 		- the Xsd (with full path) to validate the file against in ogg 2
	 * 		- var with code PROG_BAR set to YES (or AUTO, for files larger than 100 bytes) if you want to see the progress of the function. This will happen with a message every 50 files
	 *
	 * @return the XML with the validation result of all the file analyzed. If the same service is invoked with a file instead of a folder then the resulting grid will have only one row
	 */
	private String manageValidXsd(UIFunInputStructure aFunInput) {

		File vFileXmlToCheck = aFunInput.getCodiceOggetto1() != null ? FileUtility.getFile(aFunInput.getCodiceOggetto1()) : null;
		File vFileXsd = aFunInput.getCodiceOggetto2() != null ? FileUtility.getFile(aFunInput.getCodiceOggetto2()) : null;
		String vShowProgress = aFunInput.getParamValue("PROG_BAR");

		if (vFileXmlToCheck != null && vFileXsd != null) { // if we have the right parameters
			UIGridColumn[] vColumns = {
					new UIGridColumn("V01", LangManager.getMessage("LAB.0165"), "", 256, "H", "J1PATHFILE", "", ""),
					new UIGridColumn("V02", LangManager.getMessage("LAB.0046"), "", 256, "", "J1PATHFILE|[V01]", "", ""),
					new UIGridColumn("V03", LangManager.getMessage("LAB.0167"), "", 256, "H", "J1PATHDIR", "", ""),
					new UIGridColumn("V04", LangManager.getMsgDef("MSG.1176", "Valido"), "", 1, "", "V2SI/NO", "", ""),
					new UIGridColumn("V05", LangManager.getMsgDef("MSG.0693", "Esito"), "", 9999, "", "", "", "") };

			XMLValidation vXmlValidator = new XMLValidation(aFunInput.getCodiceOggetto2());

			Vector<UIGridRow> vRows = new Vector<UIGridRow>(); // here we put al the lines for the resulting grid

			if (vFileXmlToCheck.isDirectory()) { // if the param is a folder
				boolean vIncludeDir = false;
				// Only files with the .xml suffix are collected, recursively, and directories
				// themselves are excluded from the list.
				File[] vFileList = FileUtility.recursiveFileList(vFileXmlToCheck, FileUtility.getFileFilterSuffix(".xml", true), vIncludeDir);
				for (int i = 0; i < vFileList.length; i++) {
					// Progress is reported on the 1st, 51st, 101st... file. In AUTO mode a message
					// is shown only if that particular file is larger than 100 bytes, so some of
					// those messages can be skipped.
					if ("YES".equalsIgnoreCase(vShowProgress) || ("AUTO".equalsIgnoreCase(vShowProgress) && vFileList[i].length() > 100)) {
						if (i % 50 == 0) { // every 50 files show a message on progress
							Document vDoc = UIXmlUtilities.buildDocumentFromXmlString("<UITelbetix/>");
							// The count shown is i + 1, the file about to be validated. For
							// example, at i = 50 it reads 51 of the total, before validation of
							// that file.
							UIXmlUtilities.addMessage(vDoc, "Eseguita validazione di " + (i + 1) + " file. Tot: " + vFileList.length, "", 80, UIMessageObject.TYPE.INFORMATION);
							UIFunInputStructure vFun = new UIFunInputStructure();
							vFun.setSetupGrafico("Timer(5)");
							UIXmlProvider.readXml(vFun, vDoc);
						}
					}

					String vErrorMessage = vXmlValidator.validate(vFileList[i].getAbsolutePath());
					// The V04 column holds "1" for a valid file and an empty value otherwise. V05
					// holds "OK" or the validator message, so a null message means success.
					vRows.add(new UIGridRow("", "", "", new String[] { vFileList[i].getAbsolutePath(), vFileList[i].getName(), vFileList[i].getParent(), (vErrorMessage == null ? "1" : ""), (vErrorMessage == null ? "OK" : vErrorMessage) }));
					if (vErrorMessage == null) {
						LogManager.info(LogManager.LOGGER.ALL, "File VALIDO PATH: " + vFileList[i].getAbsolutePath());
					} else {
						LogManager.warn(LogManager.LOGGER.ALL, "File NON VALIDO : " + vErrorMessage + " PATH: " + vFileList[i].getAbsolutePath());
					}
				}
			} else { // if the param is a single file
				String vErrorMessage = vXmlValidator.validate(vFileXmlToCheck.getAbsolutePath());
				vRows.add(new UIGridRow("", "", "", new String[] { vFileXmlToCheck.getAbsolutePath(), vFileXmlToCheck.getName(), vFileXmlToCheck.getParent(), (vErrorMessage == null ? "1" : ""), (vErrorMessage == null ? "OK" : vErrorMessage) }));
				if (vErrorMessage == null) {
					LogManager.info(LogManager.LOGGER.ALL, "File VALIDO PATH: " + vFileXmlToCheck.getAbsolutePath());
				} else {
					LogManager.warn(LogManager.LOGGER.ALL, "File NON VALIDO : " + vErrorMessage + " PATH: " + vFileXmlToCheck.getAbsolutePath());
				}
			}
			UIGridXmlObject vGrid = new UIGridXmlObject(vColumns, vRows.toArray(new UIGridRow[vRows.size()]));
			return vGrid.getXml("", aFunInput.toString(), "", "");
		}

		// Null is returned when either object code is missing, so no grid is produced.
		return null;
	}


	/**
	 * Returns a service that reads one file and writes it applying a change of encoding.
	 *
	 * @param aFun an instance of the class UIFunInputStructure with the following parameters set:
	 * <br> + aFun.getCodiceOggetto1() = source file
	 * <br> + aFun.getCodiceOggetto2() = destination file
	 * <br> + aFun.getParamValue("SRCENC") = source file encoding
	 * <br> + aFun.getParamValue("DSTENC") = destination file encoding
	 * @return null
	 */
	private String manageChangeFormat(UIFunInputStructure aFun) {

		// reading parameters
		File source = FileUtility.getFile(aFun.getCodiceOggetto1());
		File dest = FileUtility.getFile(aFun.getCodiceOggetto2());
		String srcEnc = aFun.getParamValue("SRCENC");
		String dstEnc = aFun.getParamValue("DSTENC");

		// perform operation and exit
		String src = FileUtility.readFileInVar(source, srcEnc);
		// The file is read fully into memory in the source encoding and then written out in the
		// destination encoding. The false flag is passed as the last argument of write.
		FileUtility.write(src, dest, dstEnc, false);
		return null;
	}


	/**
	 * @param aFunInput
	 * <br> + ogg 1 = folder with the files to be merged or the file to start with. If the file is passed in ogg1, in ogg2 goes the second file.
	 * <br> + ogg 2 = second file to merge with the first one, only if ogg1 has a file and not a folder.
	 * <br> + ogg 3 must contain the name of the resulting file
	 * <br> + param "FILT" can be used to pass a filter for the files to concatenate, defaults to *.&lt;destination type&gt;
	 * <br> + param "DTYPE" can be used to force the output format. If not passed the extension of the resulting file is used
	 * <br> + param "OVERW" can be used to force overwriting the existing output file. If passed must be Yes
	 *
	 * @return an XML with a message. Only supports concatenation of PDF files.
	 */
	private String manageMerge(UIFunInputStructure aFunInput) {

		Document vDocResult = UIXmlUtilities.buildLoocupDocument("UITelbeTix", aFunInput);
		String vResult = null;

		File src1 = FileUtility.getFile(aFunInput.getCodiceOggetto1()); // folder with the files to concatenate
		File src2 = FileUtility.getFile(aFunInput.getCodiceOggetto2()); // second file to concatenate to
		String vDestType = aFunInput.getParamValue("DTYPE"); // the destination file format
		String vSovrascrivi = aFunInput.getParamValue(PARAM_OVERWRITE_MODE);
		File vDest = FileUtility.getFile(aFunInput.getCodiceOggetto3());
		String vFiltro = aFunInput.getParamValue("FILT");
		// The DELSRC value is read but not used.
		aFunInput.getParamValue("DELSRC");

		// exits if the source is missing or if the destination file is missing, is a folder or exists and must not be overwritten
		if (src1 == null || !src1.exists()) {
			LogManager.error(LogManager.LOGGER.BAS, "Errore: manca il file o la cartella con i file da concatenare");
			UIXmlUtilities.addMessage(90, LangManager.getMessage("MSG.0463"), vDocResult);
			try {
				vResult = UIXmlUtilities.writeToStringFromDocument(vDocResult);
			} catch (IOException ex) {
				LogManager.error(ex);
			}
			return vResult;
		} else if (vDest == null || ((vDest.exists() && !"Yes".equalsIgnoreCase(vSovrascrivi)) || (vDest.isDirectory()))) {
			String vErrorMessage = LangManager.getMessage("MSG.0464");
			if (vDest == null) {
				if (StringUtility.isEmpty(aFunInput.getCodiceOggetto3())) {
					LogManager.error(LogManager.LOGGER.BAS, "Attenzione: il file di destinazione non \u00e8 stato fornito");
				} else {
					LogManager.error(LogManager.LOGGER.BAS, "Attenzione: il file di destinazione non \u00e8  possibile creare il file di destinazione. " + aFunInput.getCodiceOggetto3());
				}
			} else if (vDest.isDirectory()) {
				LogManager.error(LogManager.LOGGER.BAS, "Attenzione: il file di destinazione \u00e8 una cartella");
			} else if (vDest.exists() && !"Yes".equalsIgnoreCase(vSovrascrivi)) {
				LogManager.error(LogManager.LOGGER.BAS, "Attenzione: il file di destinazione esiste gi\u00e0");
			}
			UIXmlUtilities.addMessage(90, vErrorMessage, vDocResult);
			try {
				vResult = UIXmlUtilities.writeToStringFromDocument(vDocResult);
			} catch (IOException ex) {
				LogManager.error(ex);
			}
			return vResult;
		}
		// gets the appropriate files and calls the concatenate method
		if (StringUtility.isEmpty(vDestType)) {
			// Without DTYPE, the type comes from the destination extension. For example, out.pdf
			// gives "pdf", which passes the case-insensitive PDF check below.
			vDestType = FileUtility.getFileExtension(vDest, false);
		}
		File[] vSourceFileList = null;
		if (src1.isDirectory()) {
			if (StringUtility.isEmpty(vFiltro)) {
				// The default filter follows the destination type. For example, for DTYPE PDF the
				// filter is "*.PDF".
				vFiltro = "*." + vDestType;
			}
			PatternFilenameFilter vFileFilter = new PatternFilenameFilter(vFiltro);
			// listFiles returns null if src1 cannot be read as a directory, and the length check
			// would then throw.
			vSourceFileList = src1.listFiles(vFileFilter);
			if (vSourceFileList.length == 0) { // if there are no files to concatenate exits
				LogManager.error(LogManager.LOGGER.BAS, "Errore: impossibile trovare i file da concatenerare. Controllare la cartella di origine e il filtro.");
				UIXmlUtilities.addMessage(90, LangManager.getMessage("MSG.0465"), vDocResult);
				try {
					vResult = UIXmlUtilities.writeToStringFromDocument(vDocResult);
				} catch (IOException ex) {
					LogManager.error(ex);
				}
				return vResult;
			}
		} else {
			// In file mode exactly two sources are used. src2 is not checked, so a missing second
			// file fails later when its path is resolved.
			vSourceFileList = new File[2];
			vSourceFileList[0] = src1;
			vSourceFileList[1] = src2;
		}

		String[] arguments = new String[vSourceFileList.length];
		for (int i = 0; i < vSourceFileList.length; i++) {
			try {
				// If a canonical path fails, that slot stays null and the null is passed on to
				// concatenate.
				arguments[i] = vSourceFileList[i].getCanonicalPath();
			} catch (IOException ex) {
				LogManager.error(ex);
			}
		}
		if ("PDF".equalsIgnoreCase(vDestType)) { // the only supported opration for now is PDF
			try {
				File vDestFolder = vDest.getParentFile();
				// The parent is created before concatenation so a destination in a new folder can
				// be written. A destination with no parent path would have a null parent here.
				if (!vDestFolder.exists()) {
					FileUtility.forceMkdir(vDestFolder);
				}
				Utility.concatenate(arguments, vDest.getCanonicalPath());
				LogManager.log(MainGuiFrame.LOG_CODE, "Concatenazione avvenuta con successo. Fun eseguita: " + aFunInput.toString());
				UIXmlUtilities.addMessage(30, LangManager.getMessage("MSG.0466", vDest.getCanonicalPath()), vDocResult);
				vResult = UIXmlUtilities.writeToStringFromDocument(vDocResult);
			} catch (IOException ex) {
				LogManager.error(ex);
			}
		} else {
			LogManager.warn(MainGuiFrame.LOG_CODE, "La concatenazione di file di tipo " + vDestType + " non \u00e8 implementata.");
			UIXmlUtilities.addMessage(90, "La concatenazione di file di tipo " + vDestType + " non \u00e8 implementata.", vDocResult);
			try {
				vResult = UIXmlUtilities.writeToStringFromDocument(vDocResult);
			} catch (IOException ex) {
				LogManager.error(ex);
			}
		}

		return vResult;
	}


	protected String manageCopyOrMoveDoc(UIFunInputStructure aFunInput) throws Exception {

		String vResult = null;

		// Both object codes are required. Object 1 is the file and object 2 is the owner object,
		// except for ADD.DOC, which builds the folder from object 1.
		if (StringUtility.isEmpty(aFunInput.getCodiceOggetto2()) || StringUtility.isEmpty(aFunInput.getCodiceOggetto1())) {
			LogManager.log(MainGuiFrame.LOG_CODE, LogManager.T_ERR, "Oggetto non definito o file non valido o non esistente");
			throw new Exception(getXmlMessage(aFunInput, LangManager.getMessage("MSG.0440"), "", 80, STATE.ERROR));
		}

		try {
			File vOggFolder = null;
			String vSubFolder = aFunInput.getParamValue(PARM_SUB_FOLDER);
			if (MET_ADD_DOC.equals(aFunInput.getMetodo())) {
				vOggFolder = createTelbeTixOggFolder(aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1(), aFunInput.getCodiceOggetto1(), vSubFolder);
			} else {
				vOggFolder = createTelbeTixOggFolder(aFunInput.getTipoOggetto2(), aFunInput.getParametroOggetto2(), aFunInput.getCodiceOggetto2(), vSubFolder);
			}
			if (vOggFolder == null || !vOggFolder.isDirectory()) {
				LogManager.log(MainGuiFrame.LOG_CODE, LogManager.T_ERR, "Impossibile creare la cartella dell'oggetto.");
				throw new Exception(getXmlMessage(aFunInput, LangManager.getMessage("MSG.0071"), "", 80, STATE.ERROR));
			}
			UIFunInputStructure vFunInput = new UIFunInputStructure();
			vFunInput.setFunzione("FUN");
			vFunInput.setProgramma(aFunInput.getProgramma());
			vFunInput.setFunzione(aFunInput.getFunzione());
			if (MET_ADD_DOC.equals(aFunInput.getMetodo())) {
				vFunInput.setOggetto(1, aFunInput.getOggetto(2));
			}
			vFunInput.setOggetto(2, new Oggetto("J1", "PATHDIR", vOggFolder.getAbsolutePath(), ""));
			vFunInput.setParametro(aFunInput.getParametro());
			// CPYROOT defaults to "1" only when the caller did not pass it, so an explicit value
			// is preserved.
			if (aFunInput.getParamValue(PARAM_COPY_ROOT) == null) {
				vFunInput.setParamValue(PARAM_COPY_ROOT, "1");
			}
			
			// CPY.DOC is matched case-insensitively. Every other method, including ADD.DOC, is
			// handled as a move.
			if (MET_CPY_DOC.equalsIgnoreCase(aFunInput.getMetodo())) {
				vFunInput.setMetodo(MET_COPY);
				vResult = this.manageCopy(vFunInput);
			} else {
				vFunInput.setMetodo(MET_MOVE);
				vResult = this.manageMov(vFunInput);
			}
		} catch (Exception e) {
			LogManager.log(MainGuiFrame.LOG_CODE, "Impossibile copiare o spostare il file sull'oggetto", e);
			throw new Exception(getXmlMessage(aFunInput, LangManager.getMessage("MSG.0071"), "", 80, STATE.ERROR));
		}

		return vResult;
	}


	protected String manageDeleteDoc(UIFunInputStructure aFunInput) throws Exception {

		String vResult = null;

		// Deletion requires object 1 to exist and to be a directory, file or well-known file
		// object.
		if (StringUtility.isEmpty(aFunInput.getCodiceOggetto1()) || StringUtility.isEmpty(aFunInput.getCodiceOggetto2()) || !TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), aFunInput.getOggetto(1))
				|| !(TelbetixUtility.isPathDirObject(aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1()) || TelbetixUtility.isPathFileObject(aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1()) || TelbetixUtility.isWellKnowFileObject(aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1()))) {
			LogManager.log(MainGuiFrame.LOG_CODE, LogManager.T_ERR, "Parametri funzione non validi");
			throw new Exception(getXmlMessage(aFunInput, LangManager.getMessage("MSG.0443"), "", 80, STATE.ERROR));
		}

		try {
			File vOggFolder = FileUtility.getFile(getTelbeTixOggFolderPath(aFunInput.getTipoOggetto2(), aFunInput.getParametroOggetto2(), aFunInput.getCodiceOggetto2(), null));
			if (vOggFolder == null || !vOggFolder.exists() || !vOggFolder.isDirectory()) {
				LogManager.log(MainGuiFrame.LOG_CODE, LogManager.T_ERR, "Cartella dell'oggetto non definita.");
				throw new Exception(getXmlMessage(aFunInput, LangManager.getMessage("MSG.0071"), "", 80, STATE.ERROR));
			}

			File f = FileUtility.getFile(aFunInput.getCodiceOggetto1());
			String vMetodo = MET_DELETE;
			// A directory is deleted with DEL.ALL and a plain file with DEL.
			if (f.isDirectory()) {
				vMetodo = MET_DELETE_ALL;
			}

			vResult = this.manageDelete(f.getAbsolutePath(), vMetodo);
		} catch (Exception e) {
			LogManager.log(MainGuiFrame.LOG_CODE, "Impossibile rimuovere il file dell'oggetto", e);
			throw new Exception(getXmlMessage(aFunInput, LangManager.getMessage("MSG.0071"), "", 80, STATE.ERROR));
		}

		return vResult;
	}


	/**
	 * function LIS.DOC
	 */
	protected String manageDocList(UIFunInputStructure aFunInput) {
		String vProgramma = aFunInput.getProgramma(); 

		boolean vTree = "TRE".equals(vProgramma);

		Document vDoc = null;
		String vT1 = aFunInput.getTipoOggetto1();
		String vP1 = aFunInput.getParametroOggetto1();
		String vK1 = aFunInput.getCodiceOggetto1();
		String vInput = aFunInput.getInput();
		String vFunStr = aFunInput.getInputValue("FUN");
		// A non-numeric NMAXFILE makes parseInt throw NumberFormatException out of this method.
		// When absent, the limit defaults to 1000.
		int vMaxNode = Integer.parseInt(aFunInput.getParamValue(PARM_NUM_MAX_FILE, "1000"));

		boolean vMostraDettagli = "SI".equals(aFunInput.getParamValue("DET")) || "1".equals(aFunInput.getParamValue("DET"));
		// Size is shown by default when details are on. Attributes are shown only when ShwAt is
		// explicitly "1".
		boolean vMostraDimensione = vMostraDettagli && "1".equals(aFunInput.getParamValue(PARAM_SHOW_DIMENSION, "1"));
		boolean vMostraAttributi = vMostraDettagli && "1".equals(aFunInput.getParamValue(PARAM_SHOW_ATTRIBUTE));

		LogManager.log(MainGuiFrame.LOG_CODE, LogManager.T_INFO, "UIFileServicesManager - richiesta fun " + aFunInput);

		// Precedence of the source document: object 1 if its code is set, then the document
		// produced by the FUN input, then the raw input XML.
		if (StringUtility.isNotEmpty(vK1)) {
			vDoc = UIXmlUtilities.buildLoocupDocument("UITelbeTix", aFunInput);
			UIXmlUtilities.addOggetto(vDoc.getRootElement(), vT1, vP1, vK1, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), vT1, vP1, vK1));
		} else {
			try {
				if (StringUtility.isNotEmpty(vFunStr)) {
					UIFunInputStructure vFun = UIFunctionDecoder.getFunInputStructure(vFunStr);
					String input = UIXmlProvider.readXml(vFun);
					vDoc = UIXmlUtilities.buildDocumentFromXmlString(input);
				}
				// This is the fallback when no FUN was given. The raw input is parsed as XML.
				if (vDoc == null) {
					vDoc = UIXmlUtilities.buildDocumentFromXmlString(vInput);
				}
			} catch (Exception exc) {
				LogManager.error(exc);
				LogManager.log(MainGuiFrame.LOG_CODE, "UIFileServiceManager metodo LIS.DOC", exc);
				return getXmlMessage(aFunInput, LangManager.getMessage("MSG.0071"), "", 80, STATE.ERROR);
			}
		}

		String vResult = null;

		if (vDoc != null) {
			OggTreeDocumentVisitor visitor = null;
			// A RuntimeException from the visitor ends the traversal silently. The document is
			// still normalized and serialized with whatever the visitor produced before the
			// exception.
			try {
				visitor = new OggTreeDocumentVisitor(this, vMaxNode);
				vDoc.accept(visitor);
			} catch (RuntimeException re) {
				// do nothing
			}
	
			// Removes the attrib 'AttributeNoCheck' (when "1") from all the Oggetto elements
			vDoc.accept(new NormalizeLisDocVisitor());
	
			try {
				Element vRoot = vDoc.getRootElement();
				// This assumes the document has a Service element under the root. Without one, the
				// call throws NullPointerException, which the IOException catch below does not
				// handle.
				vRoot.element("Service").addAttribute("Funzione", aFunInput.toString());
	
				// Unless a tree is requested, the objects are turned into grid rows
				if (!vTree) {
					// Costruzione griglia
					Element vGriglia = vDoc.getRootElement().element("Griglia");
					// An existing Griglia is reused as it is. Columns are added only when this
					// method creates the element.
					if (vGriglia == null) {
						vGriglia = vDoc.getRootElement().addElement("Griglia");
						UIGridColumn[] vCols = buildColsFileListExtended(isListaConDettaglio());
						for (int i = 0; i < vCols.length; i++) {
							vGriglia.add(UIXmlUtilities.buildElementFromString(vCols[i].getXml()));
						}
					}
	
					// Trasformazione oggetto in riga
					List vOggList = vDoc.selectNodes("//Oggetto");
					Iterator iterator = vOggList.iterator();
					while (iterator.hasNext()) {
						Element object = (Element) iterator.next();
						// KEY objects and objects inside a UIPopup are left in the document and
						// never turned into rows.
						if ("KEY".equalsIgnoreCase(object.attributeValue("Parametro")) || "UIPopup".equals(object.getParent().getName())) {
							continue;
						}
						Element vRighe = vRoot.element("Righe");
						if (vRighe == null) {
							vRighe = vRoot.addElement("Righe");
						}

						// Each remaining Oggetto's Codice is treated as a file path. Every row
						// field is built from this File even when the path no longer exists;
						// lastModified and length then return 0.
						File f = new File(object.attributeValue("Codice"));

						// The Fld string is a pipe-separated row whose field positions must match
						// the columns from buildColsFileListExtended. Adding or removing a
						// separator shifts every later column.
						String vFld = f.getAbsolutePath() + "|" + f.getName() + "|";
						try {
							if (f.getParent() != null)
								vFld += f.getParent();
						} catch (Exception vEx) {
							// do nothing
						}
						vFld +=  "|";
						vFld += vMostraDimensione && f.isFile() ? "" + f.length() : ""; 
						vFld += "|";
						if (vMostraDettagli) {
							Date vDate = new Date(f.lastModified());
							vFld += getDefaultDateTimeFormat().format(vDate);
							vFld += "|";
							GregorianCalendar vCalendar = new GregorianCalendar();
							vCalendar.setTime(vDate);
							vFld += TelbetixFormatUtility.dateToCode(vDate, "D8", "*YYMD");
							vFld += "|";
							vFld += TelbetixFormatUtility.dateToHourCode(vCalendar, "I1", "2");
							vFld += "|";
						} else {
							// Two empty fields keep the date and time columns aligned when details
							// are off, so the field count matches the detail branch.
							vFld += "||";
						}
						if (vMostraAttributi) {
							vFld += f.canRead() ? "r " : "";
							vFld += f.canWrite() ? "w " : "";
							vFld += f.isHidden() ? "H" : "";
						}
						// These three separators close the attribute field and leave two more
						// empty columns before the extension, so the count must stay in step with
						// the column definition.
						vFld += "|";
						vFld += "|";
						vFld += "|";

						// Using p > 0 rather than p >= 0 means a name whose only dot is the first
						// character, such as ".project", gets an empty extension column instead of
						// the whole name.
						int p = f.getName().lastIndexOf(".");
						vFld += (p > 0 ? f.getName().substring(p + 1).toUpperCase() : "");
						vFld += "|" + object.attributeValue("Parametro");

						vFld += "|" + f.getAbsolutePath(); // path assoluto

						vRighe.addElement("Riga").addAttribute("Fld", vFld);
	
						// The object is detached only after its row is written, so converted
						// objects leave the output and only the skipped ones remain as Oggetto
						// elements.
						object.detach();
					}
				}
	
				vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
			} catch (IOException exc) {
				LogManager.error(exc);
				LogManager.log(MainGuiFrame.LOG_CODE, "UIFileServiceManager metodo LIS.DOC", exc);
				return getXmlMessage(aFunInput, LangManager.getMessage("MSG.0071"), "", 80, STATE.ERROR);
			}
		}

		return vResult;
	}


	/**
	 * Expands every "Oggetto" element of a tree with the list returned by manageList. In dom4j,
	 * accept calls visit on an element before walking its content, so children added here are
	 * visited in the same pass. That lets folders expand recursively.
	 */
	protected class OggTreeDocumentVisitor extends VisitorSupport {
		static final String ATTR_NAME_FLG_CHECK = "AttributeNoCheck";
		static final String ATTR_VALUE_FLG_CHECK = "1";
		UIFileServicesManager fileServiceManager;
		protected Element iRootElement = null;
		protected boolean iIsGridElementAdded = false;
		protected boolean iXmlAsTree = true;
		/**
		 * A value of zero or less means no limit on the list size.
		 */
		protected int iNumFileMax = -1;
		/**
		 * Starts at -1, so the first increment brings it to 0.
		 */
		protected int iNumFile = -1;

		public OggTreeDocumentVisitor(UIFileServicesManager fileServiceManager, int aNumFileMax) {
			super();
			this.fileServiceManager = fileServiceManager;
			iNumFileMax = aNumFileMax;
		}

		@SuppressWarnings("rawtypes")
		public void visit(Element aElement) {
			// Captured on the first visit so that messages and "Messaggi" always go to the
			// document root, not to the element being visited.
			if (iRootElement == null) {
				iRootElement = aElement.getDocument().getRootElement();
			}

			// Elements marked with AttributeNoCheck = "1" are not expanded again. The marks are
			// removed afterwards by NormalizeLisDocVisitor.
			if ("Oggetto".equals(aElement.getName()) && !ATTR_VALUE_FLG_CHECK.equals(aElement.attributeValue(ATTR_NAME_FLG_CHECK))) {
				String vT = aElement.attributeValue("Tipo");
				String vP = aElement.attributeValue("Parametro");
				String vK = aElement.attributeValue("Codice");
				LogManager.log(MainGuiFrame.LOG_CODE, LogManager.T_INFO, "Lista documenti di oggetto: " + vT + " " + vP + " " + vK);
				UIFunInputStructure vFun = new UIFunInputStructure();
				vFun.setCompServFunMetodo("TRE", iFunInput.getFunzione(), iFunInput.getMetodo());
				String vT1 = "J1";
				String vP1 = "PATHDIR";
				String vK1 = null;
				// Folder objects are passed to the service as they are. Any other object is passed
				// as the URL of its folder.
				if (TelbetixUtility.isPathDirObject(vT, vP)) {
					vK1 = vK;
				} else {
					vK1 = LoocupFolderUtility.getFolderURL(vT, vP, vK);
				}
				vFun.setOggetto(1, vT1, vP1, vK1);
				vFun.setOggetto(2, vT, vP, vK);
				vFun.setParametro(iFunInput.getParametro());
				// Flat listing: the service is asked to leave out details.
				if (!iXmlAsTree) {
					vFun.setParamValue("DET", "NO");
				}
				vFun.setParamValue(PARAM_NO_ROOT, "1");
				vFun.setParamValue("ASKCRE", "1");
				String vDocList = fileServiceManager.manageList(vFun);
				LogManager.log(MainGuiFrame.LOG_CODE, LogManager.T_INFO, "UIFileServicesManager - lista: " + vDocList);
				if (StringUtility.isNotEmpty(vDocList)) {
					Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vDocList);

					List vOggList = vDoc.getRootElement().elements("Oggetto");
					for (Iterator iterator = vOggList.iterator(); iterator.hasNext();) {
						Element vElem = (Element) iterator.next();
						// gli oggetti che non sono cartelle vengono marcati per escluderli dal controllo
						if (!TelbetixUtility.isPathDirObject(vElem.attributeValue("Tipo"), vElem.attributeValue("Parametro"))) {
							vElem.addAttribute(ATTR_NAME_FLG_CHECK, ATTR_VALUE_FLG_CHECK);
						}
						Element child = aElement.addElement("Oggetto");

						for (Iterator iterator2 = vElem.attributes().iterator(); iterator2.hasNext();) {
							Attribute attribute = (Attribute) iterator2.next();
							child.addAttribute(attribute.getName(), attribute.getValue());
							// The counter goes up once for each copied attribute, not once for
							// each object. A single object with 5 attributes moves it by 5.
							iNumFile++;
							if (iNumFileMax > 0 && iNumFile > iNumFileMax) {
								addMessage("Lista limitata a " + iNumFileMax + " file.");
								// The message goes into the document first. The exception carries
								// no text, so the caller must catch it and read the message from
								// the document.
								throw new RuntimeException();
							}
						}
					}

					List vMsgList = vDoc.getRootElement().selectNodes("Messaggi/Messaggio");
					Element vMsg = iRootElement.element("Messaggi");
					// Messages are copied only from the first listing that returns any. Once
					// "Messaggi" exists under the root, later listings add none.
					if (vMsg == null) {
						vMsg = iRootElement.addElement("Messaggi");
						for (int i = 0; i < vMsgList.size(); i++) {
							// A copy is added because the original element stays in the listing
							// document.
							vMsg.add(((Element) vMsgList.get(i)).createCopy().detach());
						}
					}
				}
			}
		}

		void addMessage(String aMessage) {
			UIXmlUtilities.addMessage(80, aMessage, iRootElement.getDocument());
		}
	}



	/**
	 * Opens the XML configurator on a file whose object parameter is FIL_S10 or S10. The edited
	 * text is written back only when the dialog exits with mode 1.
	 */
	protected String manageFileEdit(UIFunInputStructure aFunInput) {
		String vResult = null;
		if (StringUtility.isEmpty(aFunInput.getCodiceOggetto1())) {
			vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), "", 80, STATE.ERROR);
			return vResult;
		}
		File f = FileUtility.getFile(aFunInput.getCodiceOggetto1());
		if (!"FIL_S10".equalsIgnoreCase(aFunInput.getParametroOggetto1()) && !"S10".equalsIgnoreCase(aFunInput.getParametroOggetto1())) {
			vResult = getXmlMessage(iFunInput, "Tipo file non gestito", "", 60, STATE.ERROR);
		} else {
			// recupero contenuto
			String vXmlAsString = null;
			if (f.exists()) {
				// If the file does not exist, the editor starts with null content, and the file is
				// created only on confirmation.
				vXmlAsString = FileUtility.readFileInVar(f);
			}
			// Uses the file name up to the last dot as the script key.
			String vKTScp = f.getName().substring(0, f.getName().lastIndexOf('.'));
			// Defaults to response type 8, also when XMLRS cannot be decoded (-1).
			int vXmlType = XmlResponseType.decodeXmlRespType(aFunInput.getParamValue("XMLRS", "8"));
			if (vXmlType == -1)
				vXmlType = 8;
			String vG30DialogParameter = SetupUtility.getG30Param(false, vXmlType, true, false);
			UIFunInputStructure vFun = SetupUtility.paramsToFun("GES.EDT", vG30DialogParameter, new Oggetto("RE","L-",vKTScp,""), MainGuiFrame.getDescAmbiente(),
					MainGuiFrame.getUser(), "**", null, vXmlAsString, new Oggetto("RE","L-",vKTScp,"Configuratore di XML"), null);
			if (aFunInput != null)
				vFun.setSetupGrafico(aFunInput.getSetupGrafico());
			UIDialogSetupEngine vDlg = new UIDialogSetupEngine(MainGuiFrame.getFocusedGuiFrame(), MainGuiFrame.getFocusedGuiFrame(), vFun);
			if (vDlg.getExitMode() == 1) {
				if (!f.exists()) {
					try {
						FileUtility.forceMkFile(f);
					} catch (IOException e) {
						LogManager.error(e);
						LogManager.log(MainGuiFrame.LOG_CODE, "UIFileServiceManager metodo EDT.", e);
						vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), "", 80, STATE.ERROR);;
						return vResult;
					}
				}
				try {
					FileUtility.writeNoExceptionCatch(vDlg.getResult(), f);
				} catch (Exception e) {
					LogManager.error(e);
					LogManager.log(MainGuiFrame.LOG_CODE, "UIFileServiceManager metodo EDT.", e);
					vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), "", 80, STATE.ERROR);;
					return vResult;
				}
			}
		}
		return vResult;
	}



	public void addMessaggi (List vMsgList) {

	}


	/**
	 * Routes a copy request. The source is object 1 and the destination is object 2. Object 3,
	 * when given, is a file name added to the destination. The flags are read from input
	 * parameters and are true only for "1".
	 */
	protected String manageCopy(UIFunInputStructure aFunInput) throws Exception {
		String vResult = null;
		String vTipOgg1 = aFunInput.getTipoOggetto1();
		String vParOgg1 = aFunInput.getParametroOggetto1();
		String vCodOgg1 = aFunInput.getCodiceOggetto1();
		String vTipOgg2 = aFunInput.getTipoOggetto2();
		String vParOgg2 = aFunInput.getParametroOggetto2();
		String vCodOgg2 = aFunInput.getCodiceOggetto2();
		aFunInput.getTipoOggetto3();
		aFunInput.getParametroOggetto3();
		String vCodOgg3 = aFunInput.getCodiceOggetto3();
		boolean vDelDest = "1".equals(aFunInput.getParamInputValue(PARAM_DELETE_DEST, ""));
		boolean vCopyRoot = "1".equals(aFunInput.getParamInputValue(PARAM_COPY_ROOT, ""));
		boolean vSetVar = "1".equals(aFunInput.getParamInputValue(PARAM_SETVAR, ""));
		boolean vSilent = "1".equals(aFunInput.getParamInputValue(PARAM_SILENT, ""));
		boolean vSync = "1".equals(aFunInput.getParamInputValue(PARAM_SYNC, ""));
		boolean vCheck = "1".equals(aFunInput.getParamInputValue(PARAM_CHECK, ""));
		String vAddProg = aFunInput.getParamInputValue(PARAM_ADD_PROG);
		String vOverWrite = aFunInput.getParamInputValue(PARAM_OVERWRITE_MODE, "");

		File src = new File(vCodOgg1);
		String vFileContent = aFunInput.getInputValue(PARAM_FILECONTENT);

		// File-type sources: a path file, a URL, inline FILECONTENT, or the
		// FLRFIL/ORI/FLRDES/NMEDES parameters, tried in that order. Folders go to the else branch.
		if (!TelbetixUtility.isPathDirObject(vTipOgg1, vParOgg1) && !src.isDirectory()) {
			if (TelbetixUtility.isPathFileObject(vTipOgg1, vParOgg1) || src.isFile()){
				// A destination that is not a path file, when a name is given in K3, becomes a
				// path file: the folder, then the separator, then K3.
				if (!TelbetixUtility.isPathFileObject(vTipOgg2, vParOgg2) && StringUtility.isNotEmptyString(vCodOgg3)){
					vTipOgg2 = "J1";
					vParOgg2 = "PATHFILE";
					vCodOgg2 += File.separator + vCodOgg3;
				}
				// se alla destinazione manca l'estensione si aggiunge quella del file di origine
				if (vParOgg2.equalsIgnoreCase("PATHFILE") && StringUtility.isNotEmpty(vCodOgg2)) {
					if (StringUtility.isEmptyString(FileUtility.getFileExtension(vCodOgg2, true))) {
						vCodOgg2 = FileUtility.getFile(vCodOgg2.concat(FileUtility.getFileExtension(vCodOgg1, true))).getCanonicalPath();
					}
				}
				if(TelbetixUtility.isPathDirObject(vTipOgg1, vParOgg1)) {
					vParOgg1 = "PATHFILE";
				}

				// The three trailing nulls mean there is no inline content, charset or MD5.
				vResult = manageFileCopy(vParOgg1, vCodOgg1, vParOgg2, vCodOgg2, vOverWrite, vAddProg, vSetVar, vSilent, vCheck, null, null, null);
			}else if (TelbetixUtility.isURLObject(vTipOgg1, vParOgg1)) {
				try {
					vResult = manageURLCopyToLocal(vParOgg1, vCodOgg1, vCodOgg2, vOverWrite, vAddProg, vSetVar, vSilent);
				} catch (MalformedURLException ex) {
					LogManager.error(ex);
					// An invalid URL is logged and returns an empty string, not null.
					vResult = "";
				}
			}else if (StringUtility.isNotEmpty(vFileContent)){
				// Inline content is written with CHARSET when given, otherwise with the
				// application encoding.
				String vCharset = aFunInput.getInputValue(PARAM_CHARSET, MainApplication.ENCODING);
				// nome del file di destinazione da K2 o, in mancanza, da FILEDES
				if (StringUtility.isEmpty(vCodOgg2) || "null".equalsIgnoreCase(vCodOgg2) || "[K2]".equals(vCodOgg2)) {
					vCodOgg2 = aFunInput.getParamInputValue("K2");
					if (StringUtility.isEmpty(vCodOgg2) || "null".equalsIgnoreCase(vCodOgg2)) {
						vCodOgg2 = aFunInput.getParamInputValue(PARAM_FILEDES);
					}
				}
				String vMD5checksum = aFunInput.getParamInputValue(PARAM_MD5);
				// With inline content there is no source parameter or path. The MD5 value is
				// passed along with the content.
				vResult = manageFileCopy(null, null, "PATHFILE", vCodOgg2, vOverWrite, vAddProg, vSetVar, vSilent, vCheck, vFileContent, vCharset, vMD5checksum);
			} else
			{
				String vFlrFil = aFunInput.getParamValue("FLRFIL");
				String vOri = aFunInput.getParamValue("ORI");
				String vFlrDes = aFunInput.getParamValue("FLRDES");
				String vNmeDes = aFunInput.getParamValue("NMEDES");
				// The destination is FLRDES + separator + NMEDES. If either part is null, the text
				// "null" becomes part of the path.
				String vDest = vFlrDes + File.separator + vNmeDes;
				// Any FLRFIL other than J1PATHDIR or J1PATHFILE leaves the result null.
				if ("J1PATHDIR".equalsIgnoreCase(vFlrFil)) {
					vResult = manageDirCopy(vOri, vDest, aFunInput.getParamValue(PARAM_OVERWRITE_MODE), vDelDest, vAddProg, vSetVar, vCopyRoot, vSync, vSilent, vCheck);
				} else if ("J1PATHFILE".equalsIgnoreCase(vFlrFil)) {
					vResult = manageFileCopy("PATHFILE", vOri, "PATHFILE", vDest, aFunInput.getParamValue(PARAM_OVERWRITE_MODE), vAddProg, vSetVar, vSilent, vCheck, null, null, null);
				}
			}
		} else {
			// Folder source with a K3 name: the copy goes to a specific file name inside the
			// destination.
			if (StringUtility.isNotEmptyString(vCodOgg3))	// devo copiare in dir con nome file specifico
			{
				if (StringUtility.isEmpty(vCodOgg2)) {
					File f = new File(vCodOgg1);
					if (f.exists() && f.isDirectory()) {
						// se la dir di origine esiste la assumo come destinazione
						vCodOgg2 = vCodOgg1;
					} else {
						// When the source is not an existing folder, its parent folder is used as
						// the destination.
						vCodOgg2 = f.getParent();
					}
					LogManager.warn(LogManager.LOGGER.ALL, "Attenzione: richiesta copia di file ma non specificata cartella di destinazione viene assunta quella di origine!");
				}
				vCodOgg2 += File.separator + vCodOgg3;
			}
			vResult = manageDirCopy(vCodOgg1, vCodOgg2, vOverWrite, vDelDest, vAddProg, vSetVar, vCopyRoot, vSync, vSilent, vCheck);
		}
		return vResult;
	}


	/**
	 * Reads and resolves the wiki parameters but always returns null.
	 */
	protected String manageWikiFile(UIFunInputStructure aFunInput) {
		String vRet = null;
		String vSystem = null;
		String vUser = null;
		String vPassword = null;
		String vOriginName = null;

		String vDestPath = null;
		String vDestName = null;

		String vWikiUser = null;
		String vWikiOper = null;

		vSystem = UIVariableManager.resolveVariables(aFunInput.getParamValue("System"), true);
		vUser = UIVariableManager.resolveVariables(aFunInput.getParamValue("User"), true);
		vPassword = UIVariableManager.resolveVariables(aFunInput.getParamValue("Password"), true);
		vOriginName = UIVariableManager.resolveVariables(aFunInput.getParamValue("SourceName"), true);

		vDestPath = UIVariableManager.resolveVariables(aFunInput.getParamValue("DestPath"), true);
		vDestName = UIVariableManager.resolveVariables(aFunInput.getParamValue("DestName"), true);

		vWikiUser = UIVariableManager.resolveVariables(aFunInput.getParamValue("WikiUser"), true);
		vWikiOper = UIVariableManager.resolveVariables(aFunInput.getParamValue("Oper"), true);

		if (vDestPath == null) {
			vDestPath = "/";
		}
		if (aFunInput != null) {
			if ("PATHDIR".equalsIgnoreCase(aFunInput.getParametroOggetto1())) {
				File vDir = new File(aFunInput.getCodiceOggetto1());
				vDir.listFiles();
			}
		}

		return vRet;
	}




	protected String manageGet(UIFunInputStructure aFunInput) {
		return manageGet(aFunInput, false);
	}


	/**
	 * When aAlsoContent is true, the file bytes are added as Base64 CDATA inside the "Oggetto"
	 * element.
	 */
	protected String manageGet(UIFunInputStructure aFunInput, boolean aAlsoContent) {
		String vResult = null;
		String vCodiceObj = aFunInput.getCodiceOggetto1();

		File vFileToGet = FileUtility.getFile(vCodiceObj);
		if (vFileToGet == null || !FileUtility.fileExists(vFileToGet)) {
			// A missing file is not reported as an error. The result is a PATHFILE object with an
			// empty Codice.
			vResult = "<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>" + "<UiTelbetix><Oggetto Tipo=\"J1\" Parametro=\"PATHFILE\" Codice=\"\" Testo=\"\" Exec=\"\"/></UiTelbetix>";
		} else {
			String vPath = vFileToGet.getAbsolutePath();

			if (vFileToGet.isDirectory()) {
				// The path goes into the attributes unescaped.
				vResult = "<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>" + "<UiTelbetix><Oggetto Tipo=\"J1\" Parametro=\"PATHDIR\" Codice=\"" + vPath + "\" Testo=\"" + vPath + "\" Exec=\"\"/></UiTelbetix>";
			} else {
				vResult = "<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>" + "<UiTelbetix><Oggetto Tipo=\"J1\" Parametro=\"PATHFILE\" Codice=\"" + vPath + "\" Testo=\"" + vPath + "\" Exec=\"\"/></UiTelbetix>";
				if (aAlsoContent) {
					Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vResult);
					if (vDoc != null) {
						Element vRoot = vDoc.getRootElement();
						Element vOggetto = vRoot.element("Oggetto");
						byte vByteArr[] = FileUtility.getBytesFromFile(vFileToGet);
						// codifica del contenuto in Base64
						byte[] vStringBase64 = StringUtility.encodeByteArrayToBase64(vByteArr);
						vOggetto.addCDATA(new String(vStringBase64));
						vResult = vDoc.asXML();
					}
				}
			}
		}
		return vResult;

	}


	/**
	 * Restituisce una griglia con MD5, origine, destinazione e contenuto in Base64 del file richiesto.<br>
	 * Se il file non esiste lancia un'eccezione con il messaggio di errore in XML.
	 *
	 * @param aFunInput
	 * @return
	 * @throws Exception
	 */
	protected String manageGetToBase64ASGrid(UIFunInputStructure aFunInput) throws Exception {
		// Returns only on success. Every failure path ends in an exception whose message is the
		// XML error.
		String vResult = null;
		String vCodiceObj = aFunInput.getCodiceOggetto1();

		File vFileToGet = FileUtility.getFile(vCodiceObj);
		// In silent mode the error uses gravity 20 with no state instead of 80 with ERROR.
		boolean aSilent = "1".equals(aFunInput.getParamValue(PARAM_SILENT, ""));
		if (vFileToGet != null && FileUtility.fileExists(vFileToGet)) {
			// MD5
			String vMd5 = FileUtility.md5Digest(vFileToGet);

			//Base64
			byte vByteArr[] = FileUtility.getBytesFromFile(vFileToGet);
			byte[] vStringBase64 = StringUtility.encodeByteArrayToBase64(vByteArr);

			// Costruzione griglia
			UIGridColumn[] vCols = new UIGridColumn[] {
				new UIGridColumn("B64C01", "MD5", "", 128, "", "", "", "")
				,new UIGridColumn("B64C02", "SRC", "", 256, "", "", "", "")
				,new UIGridColumn("B64C03", "DEST", "", 256, "", "", "", "")
				,new UIGridColumn("B64C05", "CONTENT", "", 999, "", "", "", "")
			};

			UIGridRow[] vRows = new UIGridRow[] {
					new UIGridRow("", "", "", new String[] {vMd5, vCodiceObj, aFunInput.getParamInputValue(PARAM_FILEDES), new String(vStringBase64)})
			};
			UIGridXmlObject vGrid = new UIGridXmlObject(vCols, vRows);

			return vGrid.getXml("", iFunInput.toString(false, 1024), "", "");

		} else
		if (StringUtility.isNotEmpty(vCodiceObj)){
			vResult = getXmlMessage(iFunInput,
					LangManager.getMessage("MSG.0071"),
					LangManager.getMessage("MSG.0688") + " " + vCodiceObj, aSilent?20:80, aSilent?null:STATE.ERROR);
		} else {
			vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), LangManager.getMessage("MSG.0069"), aSilent?20:80, aSilent?null:STATE.ERROR);
		}

		// The false flag is passed to addOggettoV2SI_NO before the response is thrown.
		vResult = addOggettoV2SI_NO(vResult, false);
		// lancio l'eccezione con il messaggio di errore
		throw new Exception(vResult);
	}


	/**
	 * Returns null when the object is neither a folder nor a file, when it does not exist, when
	 * program is EXB, or when an exception is raised.
	 */
	protected String getParent() {
		String vResult = null;

		if (TelbetixUtility.isPathDirObject(iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1()) || 	TelbetixUtility.isPathFileObject(iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1()))
		{
			File f = FileUtility.getFile(iFunInput.getCodiceOggetto1());
			try {
				if (FileUtility.fileExists(f)) {
					f = f.getParentFile();
					if (!"EXB".equalsIgnoreCase(iFunInput.getProgramma())) {
						String vPath = f.getAbsolutePath();
						vResult = "<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>" + "<UiTelbetix><Oggetto Tipo=\"J1\" Parametro=\"PATHDIR\" Codice=\"" + vPath + "\" Testo=\"" + vPath + "\" Exec=\"\"/></UiTelbetix>";
					}
				}
			} catch (Exception exc) {
				LogManager.error(exc);
			}
		}
		return vResult;
	}



	/**
	 * Creates a subfolder aNewFolder inside the folder aCode. When aNewFolder is empty,
	 * "NewFolder" is used. An existing name gives an error message with gravity 30, and the folder
	 * is left as it is.
	 */
	protected String manageFileAppend(String aParam, String aCode, String aNewFolder) {
		String vResult = null;
		if (StringUtility.isEmpty(aCode)) {
			vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), "", 80, STATE.ERROR);
		} else {
			File f = FileUtility.getFile(aCode.trim());
			if (f.isDirectory()) {
				if (StringUtility.isEmpty(aNewFolder)) {
					aNewFolder = "NewFolder";
				}
				File vNewFile = FileUtility.getFile(aCode.trim() + File.separator + aNewFolder);
				if (FileUtility.fileExists(vNewFile)) {
					vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0314", aNewFolder), "", 30, STATE.ERROR);
				} else {
					try {
						FileUtility.forceMkdir(vNewFile);
						vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0070"), "", 30, STATE.OK);
					} catch (Exception exc) {
						vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), exc.getMessage(), 80, STATE.ERROR);
					}
				}
			} else {
				// A code that does not point to a folder gives the same generic error as an empty
				// code.
				vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), "", 80, STATE.ERROR);
			}
		}
		return vResult;
	}

	protected String[] OCR_FILE_NAME_OLD = {
		"TIPO_Scansione",
		"DATA_Scansione",
		"ORA_Scansione",
		"CONTEGGIO_Documenti",
		"BARCODE",
		"PARTITA_IVA",
		"DATA",
		"NUMERO",
		"IMPONIBILE",
		"IVA",
		"TOTALE",
		"SPESE_non_imponibili",
		"TEXT"
	};




  protected static DateFormat[] DF = { 
    new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN), 
    new SimpleDateFormat("dd MM yyyy", Locale.ITALIAN), 
    new SimpleDateFormat("ddMMyyyy", Locale.ITALIAN), 
    new SimpleDateFormat("dd MMM yyyy", Locale.ITALIAN) };

	protected String[] OCR_FILE_NAME = {"ScansioneDocumenti", "Data di creazione batch", "Ora di creazione batch", "Conteggio documenti", "BARCODE",
			"PartitaIva", "DATA", "NUMERO", "IMPONIBILE", "IVA", "TOTALE", "SpeseNonImponibili", "TEXT"};


  protected static SimpleDateFormat DATE_FORMAT_OUT = new SimpleDateFormat("yyyyMMdd");

  protected static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy HH:mm:ss,SSS");

  protected static SimpleDateFormat DATE_FORMAT_ENG = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", Locale.US);




	/**
	 * Normalizza il file CSV prodotto dall'OCR: scrive l'intestazione, normalizza le date
	 * e accoda a ogni riga il testo del file TXT associato.
	 **/
	public String manageOcrFileNorm(UIFunInputStructure aFunInput)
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

			String vOverwriteMode = aFunInput.getParamValue(PARAM_OVERWRITE_MODE, "");

			boolean vSetVar = "1".equals(aFunInput.getParamValue(PARAM_SETVAR, ""));

			boolean vSync = "1".equals(aFunInput.getParamValue(PARAM_SYNC, ""));
			boolean vSilent = "1".equals(aFunInput.getParamValue(PARAM_SILENT));

			boolean vCheck = "1".equals(aFunInput.getParamValue(PARAM_CHECK, ""));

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
		boolean  vUseHeader   = "1".equalsIgnoreCase(aFunInput.getParamValue(PARAM_HEADER));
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
				vSeparator = aFunInput.getParamValue(PARAM_FIELD_SEPARATOR);
				if (StringUtility.isEmpty(vSeparator)){
					String vSep = aFunInput.getParamValue("SEPA");
					if (StringUtility.isNotEmpty(vSep)) {
						vSeparator = UIDBMigrationUtility.setupCSVResponse2CSVString(vSep);
					}
				}
				// The header is on by default: only the value "1" enables it, and an absent
				// parameter counts as "1".
				boolean vUseHeader = "1".equalsIgnoreCase(aFunInput.getParamValue(PARAM_HEADER,"1"));
					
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
				int numRow = Integer.parseInt(aFunInput.getParamValue(PARAM_NUM_ROW, "10000"));
				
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
						b.append("</Righe></UiTelbetix>");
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
			return SMETRAY_CMN;
		} else if (StringUtility.equals(vName, "BCPROCESSCONTROLLER.LOG")) {
			return BCPROCESSCONTROLLER;
		} else if (StringUtility.endsWith(vName, "SMETRAY.ERR")) {
			return SMETRAY_ERR;
		} else if (StringUtility.endsWith(vName, "SMEUICLT.CMN")) {
			return SMEUICLT_CMN;
		} else if (StringUtility.endsWith(vName, "SMEUICLT.PR")) {
			return SMEUICLT_PR;
		} else if (StringUtility.endsWith(vName, "QUE.log")) {
			return QUE_LOG;
		} else if (StringUtility.endsWith(vName, "INFO.log")) {
			return INFO_LOG;
		} else if (StringUtility.endsWith(vName, "BAS.log")) {
			return BAS_LOG;
		} else if (StringUtility.endsWith(vName, "GUI.log")) {
			return GUI_LOG;
		}  else if (StringUtility.endsWith(vName, "PING.log")) {
			return PING_LOG;
		} else if (StringUtility.endsWith(vName, "5250.log")) {
			return J5250_LOG;
		} else if (StringUtility.contains(vName, "CONSOLE",false)) {
			return CONSOLE_LOG;
		} else if (StringUtility.startsWith(vName, "ALL")) {
			return GLOB_LOG;
		} 
		if (StringUtility.endsWith(vName, ".log")) {
			if (Pattern.matches("[0-9]+\\.log", vName)) {
				return STARTUP_LOG;
			} else {
				return LOG;
			}
		} 
		return TXT;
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

	/**
	 * Legge il contenuto del file (o dei file della cartella) indicato dall'oggetto 1
	 * e lo restituisce in formato XML.
	 */
	protected String manageFileRead(UIFunInputStructure aFunInput)
	{
	File[] vSelFiles=null;
	//Parametro per individuare i file in base ad una pattern
	PatternFilenameFilter vFExtFilter=null;
	boolean vSeparateFiles=false;

		if (!TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1(), aFunInput.getCodiceOggetto1()))
		{
			vSelFiles=null;
		}
		else
		{
		File vCodiceOggetto1=FileUtility.getFile(aFunInput.getCodiceOggetto1());
		String vFiltro=aFunInput.getParamValue(PARAM_FILT,"*");
			vFExtFilter=new PatternFilenameFilter(vFiltro);

			if (vCodiceOggetto1.isDirectory())
			{
				vSelFiles=vCodiceOggetto1.listFiles(vFExtFilter);//Ritorna null in caso di errore IO
				if (vSelFiles==null) {vSelFiles=new File[0];}
				else {vSeparateFiles=true;}
			}
			else
			{
				vSelFiles=new File[]{vCodiceOggetto1};
			}
		}
		String vEncoding=aFunInput.getParamValue(PARAM_ENCODING,MainApplication.ENCODING);
		StringBuffer vFileContent = new StringBuffer("<?xml version='1.0' encoding='"+vEncoding+"'?>");
		vFileContent.append("<UiTelbetix Testo='").append("Lettura contenuto file").append("'>");
		vFileContent.append("<Service Titolo1='").append("Lettura contenuto file");
		vFileContent.append("' Titolo2='' Funzione='").append(aFunInput.toString());
		vFileContent.append("' Servizio='").append(aFunInput.getFunzione()).append("'/>");

		String vMetodo=aFunInput.getMetodo();

		boolean vRecursive="REA.RIC".equals(vMetodo);

		String vTipoFile=aFunInput.getParamValue(PARAM_FILETYPE,FILETYPE_TEXT);
		String vFormatoOutput=aFunInput.getParamValue(PARAM_XMLFORMAT);

		if (MET_READ_TXT.equalsIgnoreCase(aFunInput.getMetodo())) vFormatoOutput=XMLFORMAT_EXB;

		String vHeader=aFunInput.getParamValue(PARAM_HEADER);
		String vFieldSeparator=aFunInput.getParamValue(PARAM_FIELD_SEPARATOR);//Field Separator
		if (FIELD_SEPARATOR_PIPE.equals(vFieldSeparator)) {vFieldSeparator="|";}
		else if (FIELD_SEPARATOR_PVIR.equals(vFieldSeparator)) {vFieldSeparator=";";}
		else if (FIELD_SEPARATOR_TAB.equals(vFieldSeparator)) {vFieldSeparator="\t";}
		else if (FIELD_SEPARATOR_VIR.equals(vFieldSeparator)) {vFieldSeparator=",";}
		else {vFieldSeparator=null;}
		String vNumeroRigheDaLeggere=aFunInput.getParamValue(PARAM_NUM_ROW,"*ALL");//Max numero righe da leggere per file (default "*ALL")

		if (FILETYPE_TEXT.equals(vTipoFile))
		{
			if (vFormatoOutput==null && "EXB".equals(aFunInput.getProgramma())) {vFormatoOutput=XMLFORMAT_EXB;}
			if (XMLFORMAT_TEXT.equals(vFormatoOutput) || XMLFORMAT_TXT_LOOCUPLOG.equals(vFormatoOutput)) {vFileContent.append("<Contenuto><![CDATA[");}
			else if (XMLFORMAT_HTM.equals(vFormatoOutput)) {vFileContent.append("<Contenuto><![CDATA[");}
			else if (XMLFORMAT_HTM_LOOCUPLOG.equals(vFormatoOutput))
			{
				vFileContent.append("<Contenuto><![CDATA[ <html>");
				vFileContent.append("<head>");
				vFileContent.append("</head>");
				vFileContent.append("<style type=\"text/css\">").append("<!--").append("body,td,th {").append(" font-family: Courier, New;").append("}").append("-->").append("</style>");
				vFileContent.append("<body>");
			}
			else if (XMLFORMAT_EXB.equals(vFormatoOutput))
			{
				if (vSelFiles!=null && vSelFiles.length>0)
				{
				File vFile=vSelFiles[0];//La griglia si basa sul primo file
					if (vHeader!=null && StringUtility.isNotEmpty(vHeader)) //Ha l'header
					{
						vFileContent.append(getGrid(vFile,vHeader,vFieldSeparator));
					}
					else if (vFieldSeparator!=null && StringUtility.isNotEmpty(vFieldSeparator)) //Delimitato ma sconosciuto cosa
					{
						vFileContent.append(getGrid(vFile,null,vFieldSeparator));
					}
					else //Quello che invece conosco
					{
						vFileContent.append(getGrid(getLogFileGridType(vFile)));
					}
				}
			}
			else if (XMLFORMAT_EXBG53.equals(vFormatoOutput))
			{
				vFileContent.append(getGrid(G53));
			}
			else if (XMLFORMAT_EXBINP.equals(vFormatoOutput))
			{
				vFileContent.append(getGrid(INP));
			}
		}
		for (int i=0; vSelFiles!=null && i<vSelFiles.length; i++)
		{
		File vCurrFile=vSelFiles[i];
			try
			{
				readFileContent(vCurrFile,aFunInput,vRecursive,vFExtFilter,vTipoFile,vEncoding,vFormatoOutput,vFileContent,vSeparateFiles,vNumeroRigheDaLeggere,vFieldSeparator,IS_HEADER_IN_FIRST_ROW.equals(vHeader));
			}
			catch (Exception exc)
			{
				LogManager.log(MainGuiFrame.LOG_CODE,"Eccezione nella lettura del file: "+vCurrFile.getAbsolutePath());
			}
		}
		if (FILETYPE_TEXT.equals(vTipoFile))
		{
			if (XMLFORMAT_TEXT.equals(vFormatoOutput) || XMLFORMAT_TXT_LOOCUPLOG.equals(vFormatoOutput)) {vFileContent.append("]]></Contenuto>");}
			else if (XMLFORMAT_HTM.equals(vFormatoOutput)) {vFileContent.append("]]></Contenuto>");}
			else if (XMLFORMAT_HTM_LOOCUPLOG.equals(vFormatoOutput))
			{
				vFileContent.append("</body>");
				vFileContent.append("</html>]]></Contenuto>");
			}
		}
		vFileContent.append("</UiTelbetix>");
		return vFileContent.toString();
	}

	
	protected StringBuffer getGrid(File aFile, String aHeader, String aFieldSeparator)
	{
	StringBuffer grid = new StringBuffer("<Griglia>");
		if (aHeader!=null && StringUtility.isNotEmpty(aHeader))
		{
			
		} else
		{
		//Senza header le colonne si deducono dalla prima riga del file
		String[] vRows=FileUtility.readFileRowsInVar(aFile, "cp1252",1,"\r\n");
		String[] vFirstRow=(vRows[0].split(Pattern.quote(aFieldSeparator)));
		UIGridColumn vCol;
		int vColSize=0;
			for (int i = 0; i < vFirstRow.length; i++)
			{
				if (IS_HEADER_IN_FIRST_ROW.equals(aHeader)) {}
				vColSize=Math.max(vFirstRow[i].length(),35);
				vCol=new UIGridColumn("FCOL"+StringUtility.toSizedString(i, 2), "Col "+i,"",""+vColSize,"","","","");
				grid.append(vCol.getXml());
			}
		}
		
		grid.append("</Griglia>");
		return grid;
    }


	public static StringBuffer getGrid(int aType)
	{
	StringBuffer grid = new StringBuffer("<Griglia>");
	UIGridColumn[] vCols=getLogFileGridCol(aType);
		if (vCols!=null)
        {
			for(int i=0; i<vCols.length; i++)
			{
				grid.append(vCols[i].getXml());
			}
        }
        grid.append("</Griglia>");
			
		return grid;
    }


	protected StringBuffer getGrid_OLD(int aType)
	{
		StringBuffer grid = new StringBuffer("<Griglia>");
		switch (aType)
		{
			case SMETRAY_CMN:
			case SMETRAY_ERR:
			case SMEUICLT_CMN:
			case BCPROCESSCONTROLLER:
				grid.append(new UIGridColumn("TCMN00","TR","","15","H","**","","").getXml());
				grid.append(new UIGridColumn("TCMN01",LangManager.getMsgDef("MSG.0081","Livello"),"","5","","NR","","").getXml());

				grid.append(new UIGridColumn("TCMN02",LangManager.getMsgDef("MSG.0694","Data"),"","10","","D8*DMYY","","").getXml());
				grid.append(new UIGridColumn("TCMN03",LangManager.getMsgDef("MSG.1047","Ora"),"","15","","","","").getXml());
				grid.append(new UIGridColumn("TCMN04",LangManager.getMsgDef("MSG.0476","Utente"),"","15","","","","").getXml());
				grid.append(new UIGridColumn("TCMN05",LangManager.getMsgDef("VAL.0065","Ambiente"),"","15","","","","").getXml());

				grid.append(new UIGridColumn("TCMN06",LangManager.getMsgDef("VAL.0031","Descrizione"),"","15","","","","").getXml());
				grid.append(new UIGridColumn("TCMN07",LangManager.getMsgDef("MSG.0695","Dati"),"","1024","","","","").getXml());

				grid.append(new UIGridColumn("TCMN08","PMTXML","","15","","","","").getXml());
				grid.append(new UIGridColumn("TCMN09","Stack","","15","","","","").getXml());
				grid.append(new UIGridColumn("TCMN10",LangManager.getMsgDef("TIT.0056","Versione"),"","15","","","","").getXml());
				break;
			case SMEUICLT_PR:
				grid.append(new UIGridColumn("EPR01",LangManager.getMsgDef("MSG.0694","Data"),"","12","","**","","").getXml());
				grid.append(new UIGridColumn("EPR02",LangManager.getMsgDef("MSG.1047","Ora"),"","12","","**","","").getXml());
				grid.append(new UIGridColumn("EPR03",LangManager.getMsgDef("MSG.0696","Prog."),"","10","","NR","","").getXml());
				grid.append(new UIGridColumn("EPR04",LangManager.getMsgDef("MSG.0697","t.communic"),"","10","","NR","","").getXml());

				grid.append(new UIGridColumn("EPR05",LangManager.getMsgDef("MSG.0698","t.NormaXml"),"","10","","NR","","").getXml());
				grid.append(new UIGridColumn("EPR06",LangManager.getMsgDef("MSG.0699","t.BldContr"),"","10","","NR","","").getXml());
				grid.append(new UIGridColumn("EPR07",LangManager.getMsgDef("MSG.0700","t.BldGrid"),"","10","","NR","","").getXml());
				grid.append(new UIGridColumn("EPR08",LangManager.getMsgDef("MSG.0701","t.BuffUpd"),"","10","","NR","","").getXml());

				grid.append(new UIGridColumn("EPR09",LangManager.getMsgDef("VAL.0005","Programma"),"","10","","**","","").getXml());
				grid.append(new UIGridColumn("EPR10",LangManager.getMsgDef("MSG.0702","Video"),"","10","","**","","").getXml());
				grid.append(new UIGridColumn("EPR11","x","","10","","**","","").getXml());
				grid.append(new UIGridColumn("EPR12",LangManager.getMsgDef("MSG.0703","operazione"),"","10","","**","","").getXml());
				break;
			case LOG:
				grid.append(new UIGridColumn("JLOG01",LangManager.getMsgDef("MSG.0705","Data compl."),"","25","","**","","").getXml());
				grid.append(new UIGridColumn("JLOG02",LangManager.getMsgDef("MSG.0694","Data"),"","8","","D8*YYMD","","").getXml());
				grid.append(new UIGridColumn("JLOG03",LangManager.getMsgDef("MSG.0586","Istante"),"","15","","NR","","").getXml());
				grid.append(new UIGridColumn("JLOG04",LangManager.getMsgDef("VAL.0001","Tipo"),"","15","","**","","").getXml());
				grid.append(new UIGridColumn("JLOG05",LangManager.getMsgDef("MSG.0587","Info"),"","1024","","","","").getXml());
				break;
			case QUE_LOG:
				grid.append(new UIGridColumn("JQUE01",LangManager.getMsgDef("MSG.0704","Data Compl."),"","25","","**","","").getXml());
				grid.append(new UIGridColumn("JQUE02",LangManager.getMsgDef("MSG.0694","Data"),"","8","","D8*YYMD","","").getXml());
				grid.append(new UIGridColumn("JQUE03",LangManager.getMsgDef("MSG.0586","Istante"),"","15","","NR","","").getXml());
				grid.append(new UIGridColumn("JQUE04",LangManager.getMsgDef("VAL.0001","Tipo"),"","15","","**","","").getXml());
				grid.append(new UIGridColumn("JQUE05",LangManager.getMsgDef("MSG.0081","Livello"),"","15","","","","").getXml());
				grid.append(new UIGridColumn("JQUE06",LangManager.getMsgDef("VAL.0065","Ambiente"),"","15","","","","").getXml());
				grid.append(new UIGridColumn("JQUE07","A","","1","H","","","").getXml());
				grid.append(new UIGridColumn("JQUE08",LangManager.getMsgDef("MSG.0633","Classe"),"","35","","","","").getXml());
				grid.append(new UIGridColumn("JQUE09","T.AZI/EVT","","15","","","","").getXml());
				grid.append(new UIGridColumn("JQUE10","AZI/EVT","","15","","","","").getXml());
				grid.append(new UIGridColumn("JQUE11",LangManager.getMsgDef("MSG.1098","XML"),"","255","","","","").getXml());
				break;
			case INFO_LOG:
				grid.append(new UIGridColumn("JLOG01",LangManager.getMsgDef("MSG.0705","Data compl."),"","25","","**","","").getXml());
				grid.append(new UIGridColumn("JLOG02",LangManager.getMsgDef("MSG.0694","Data"),"","8","","D8*YYMD","","").getXml());
				grid.append(new UIGridColumn("JLOG03",LangManager.getMsgDef("MSG.0586","Istante"),"","15","","NR","","").getXml());
				grid.append(new UIGridColumn("JLOG04",LangManager.getMsgDef("VAL.0001","Tipo"),"","15","","**","","").getXml());
				grid.append(new UIGridColumn("JLOG05",LangManager.getMsgDef("MSG.0709","Tipo Info"),"","30","","**","","").getXml());
				grid.append(new UIGridColumn("JLOG06",LangManager.getMsgDef("MSG.0587","Info"),"","128","","**","","").getXml());
				break;
			case BAS_LOG:
				grid.append(new UIGridColumn("JLOG01",LangManager.getMsgDef("MSG.1100","DATA COMPL"),"","25","","**","","").getXml());
				grid.append(new UIGridColumn("JLOG02",LangManager.getMsgDef("MSG.1101","DATA"),"","8","","D8*YYMD","","").getXml());
				grid.append(new UIGridColumn("JLOG03",LangManager.getMsgDef("MSG.1102","ISTANTE"),"","15","","NR","","").getXml());
				grid.append(new UIGridColumn("JLOG04",LangManager.getMsgDef("MSG.1103","TIPO"),"","15","","**","","").getXml());
				grid.append(new UIGridColumn("JLOG05",LangManager.getMsgDef("MSG.1104","LIVELLO"),"","15","","","","").getXml());
				grid.append(new UIGridColumn("JLOG06",LangManager.getMsgDef("MSG.1105","AMBIENTE"),"","15","","","","").getXml());
				grid.append(new UIGridColumn("JLOG07",LangManager.getMsgDef("MSG.0710","T.Rich."),"","15","","","","").getXml());
				grid.append(new UIGridColumn("JLOG08",LangManager.getMsgDef("MSG.1106","T"),"","15","","","","").getXml());
				grid.append(new UIGridColumn("JLOG09",LangManager.getMsgDef("MSG.0711","Progressivo"),"","15","","NR","","").getXml());
				grid.append(new UIGridColumn("JLOG10",LangManager.getMsgDef("MSG.1107","INFO"),"","35","","","","").getXml());
				grid.append(new UIGridColumn("JLOG11","Xml Scritto/letto","","1024","","","","").getXml());
				break;
			case GUI_LOG:
			case J5250_LOG:
				grid.append(new UIGridColumn("JLOG01",LangManager.getMsgDef("MSG.0704","Data Compl."),"","25","","**","","").getXml());
				grid.append(new UIGridColumn("JLOG02",LangManager.getMsgDef("MSG.0694","Data"),"","8","","D8*YYMD","","").getXml());
				grid.append(new UIGridColumn("JLOG03",LangManager.getMsgDef("MSG.0586","Istante"),"","15","","NR","","").getXml());
				grid.append(new UIGridColumn("JLOG04",LangManager.getMsgDef("VAL.0001","Tipo"),"","15","","**","","").getXml());
				grid.append(new UIGridColumn("JLOG05",LangManager.getMsgDef("MSG.0081","Livello"),"","15","","","","").getXml());
				grid.append(new UIGridColumn("JLOG06",LangManager.getMsgDef("VAL.0065","Ambiente"),"","15","","","","").getXml());
				grid.append(new UIGridColumn("JLOG07","A","","1","H","","","").getXml());
				grid.append(new UIGridColumn("JLOG08",LangManager.getMsgDef("MSG.0633","Classe"),"","35","","","","").getXml());

				grid.append(new UIGridColumn("JLOG09",LangManager.getMsgDef("VAL.0006","Metodo"),"","35","","","","").getXml());
				grid.append(new UIGridColumn("JLOG10",LangManager.getMsgDef("VAL.0001","Tipo"),"","35","","","","").getXml());
				grid.append(new UIGridColumn("JLOG11",LangManager.getMsgDef("MSG.0587","Info"),"","1024","","","","").getXml());
				break;
			case PING_LOG:
				grid.append(new UIGridColumn("JLOG01",LangManager.getMsgDef("MSG.0705","Data compl."),"","25","","**","","").getXml());
				grid.append(new UIGridColumn("JLOG02",LangManager.getMsgDef("MSG.0694","Data"),"","8","","D8*YYMD","","").getXml());
				grid.append(new UIGridColumn("JLOG03",LangManager.getMsgDef("MSG.0586","Istante"),"","15","","NR","","").getXml());
				grid.append(new UIGridColumn("JLOG04",LangManager.getMsgDef("VAL.0001","Tipo"),"","15","","**","","").getXml());
				grid.append(new UIGridColumn("JLOG05",LangManager.getMsgDef("MSG.1099","MSG"),"","15","","**","","").getXml());

				grid.append(new UIGridColumn("JLOG06",LangManager.getMsgDef("VAL.0065","Ambiente"),"","15","","","","").getXml());
				grid.append(new UIGridColumn("JLOG07","A","","1","H","","","").getXml());
				grid.append(new UIGridColumn("JLOG08",LangManager.getMsgDef("MSG.0706","Cod.Sess."),"","15","","","","").getXml());
				grid.append(new UIGridColumn("JLOG09",LangManager.getMsgDef("MSG.0707","Lib.coda"),"","15","","","","").getXml());

				grid.append(new UIGridColumn("JLOG10",LangManager.getMsgDef("MSG.0708","Coda"),"","15","","","","").getXml());
				grid.append(new UIGridColumn("JLOG11",LangManager.getMsgDef("MSG.0587","Info"),"","255","","","","").getXml());
				break;
			case CONSOLE_LOG:
				grid.append(new UIGridColumn("JLOG00",LangManager.getMsgDef("MSG.0587","Info"),"","1024","","","","").getXml());
				break;
			case G53:
				grid.append(new UIGridColumn("JLOG01",LangManager.getMsgDef("MSG.0705","Data compl."),"","25","","**","","").getXml());
				grid.append(new UIGridColumn("JLOG02",LangManager.getMsgDef("MSG.0694","Data"),"","8","","D8*YYMD","","").getXml());
				grid.append(new UIGridColumn("JLOG03",LangManager.getMsgDef("MSG.0586","Istante"),"","15","","NR","","").getXml());
				grid.append(new UIGridColumn("JLOG04",LangManager.getMsgDef("VAL.0001","Tipo"),"","15","","**","","").getXml());
				grid.append(new UIGridColumn("JLOG05",LangManager.getMsgDef("MSG.0587","Info"),"","1024","","**","","").getXml());
				//prosegue nel caso successivo
			case INP:
				grid.append(new UIGridColumn("INPK01",LangManager.getMsgDef("LAB.0329","Oggetto"),"","9999","B","J1STR","","").getXml());
				break;
			case TXT:
				grid.append(new UIGridColumn("TXTK01",LangManager.getMsgDef("LAB.0329","Oggetto"),"","9999","B","","","").getXml());
				break;
			default:
				break;
		}

		grid.append("</Griglia>");
        return grid;
    }


	// --------------------------------------------------------------------------
	// Columns for the log file grid, selected by grid type
	// --------------------------------------------------------------------------
	public static UIGridColumn[] getLogFileGridCol(int gridType) {
		// Stays null unless a case below assigns it; there is no default branch.
		UIGridColumn vGrid[] = null;
		switch (gridType) {
		// Types 1, 2, 3 and 5 share one layout. Type 4 sits between them with its own layout, so
		// the labels are not one range.
		case SMETRAY_CMN:
		case SMETRAY_ERR:
		case SMEUICLT_CMN:
		case BCPROCESSCONTROLLER:
			// The first column has "H" in the fifth argument, as JQUE07 and JLOG07 do in later
			// layouts. The same argument is "B" in types 1001 and 1002 and empty everywhere else.
			vGrid = new UIGridColumn[] {
					new UIGridColumn("TCMN00", "TR", "", "15", "H", "**", "", ""),
					new UIGridColumn("TCMN01", LangManager.getMsgDef("MSG.0081", "Livello"), "", "5", "", "NR", "", ""),
					new UIGridColumn("TCMN02", LangManager.getMsgDef("MSG.0694", "Data"), "", "10", "", "D8*DMYY", "", ""),
					new UIGridColumn("TCMN03", LangManager.getMsgDef("MSG.1047", "Ora"), "", "15", "", "", "", ""),
					new UIGridColumn("TCMN04", LangManager.getMsgDef("MSG.0476", "Utente"), "", "15", "", "", "", ""),
					new UIGridColumn("TCMN05", LangManager.getMsgDef("VAL.0065", "Ambiente"), "", "15", "", "", "", ""),
					new UIGridColumn("TCMN06", LangManager.getMsgDef("VAL.0031", "Descrizione"), "", "15", "", "", "",
							""),
					new UIGridColumn("TCMN07", LangManager.getMsgDef("MSG.0695", "Dati"), "", "1024", "", "", "", ""),
					new UIGridColumn("TCMN08", "PMTXML", "", "15", "", "", "", ""),
					new UIGridColumn("TCMN09", "Stack", "", "15", "", "", "", ""),
					new UIGridColumn("TCMN10", LangManager.getMsgDef("TIT.0056", "Versione"), "", "15", "", "", "", "")
			};
			break;
		case SMEUICLT_PR:
			// The date and time columns here use "**" where the other layouts use "D8*DMYY",
			// "D8*YYMD" or "NR". Columns EPR03 to EPR08 all use "NR".
			vGrid = new UIGridColumn[] {
					new UIGridColumn("EPR01", LangManager.getMsgDef("MSG.0694", "Data"), "", "12", "", "**", "", ""),
					new UIGridColumn("EPR02", LangManager.getMsgDef("MSG.1047", "Ora"), "", "12", "", "**", "", ""),
					new UIGridColumn("EPR03", LangManager.getMsgDef("MSG.0696", "Prog."), "", "10", "", "NR", "", ""),
					new UIGridColumn("EPR04", LangManager.getMsgDef("MSG.0697", "t.communic"), "", "10", "", "NR", "",
							""),
					new UIGridColumn("EPR05", LangManager.getMsgDef("MSG.0698", "t.NormaXml"), "", "10", "", "NR", "",
							""),
					new UIGridColumn("EPR06", LangManager.getMsgDef("MSG.0699", "t.BldContr"), "", "10", "", "NR", "",
							""),
					new UIGridColumn("EPR07", LangManager.getMsgDef("MSG.0700", "t.BldGrid"), "", "10", "", "NR", "",
							""),
					new UIGridColumn("EPR08", LangManager.getMsgDef("MSG.0701", "t.BuffUpd"), "", "10", "", "NR", "",
							""),
					new UIGridColumn("EPR09", LangManager.getMsgDef("VAL.0005", "Programma"), "", "10", "", "**", "",
							""),
					new UIGridColumn("EPR10", LangManager.getMsgDef("MSG.0702", "Video"), "", "10", "", "**", "", ""),
					new UIGridColumn("EPR11", "x", "", "10", "", "**", "", ""),
					new UIGridColumn("EPR12", LangManager.getMsgDef("MSG.0703", "operazione"), "", "10", "", "**", "",
							"") };
			break;

		// Types 100, 102, 105 and 1000 share the first four columns (JLOG01 to JLOG04) with the
		// same widths and formats. Types 103 and 104/106 keep the same codes and formats, but
		// their titles differ.
		case LOG:
			vGrid = new UIGridColumn[] {
					new UIGridColumn("JLOG01", LangManager.getMsgDef("MSG.0705", "Data compl."), "", "25", "", "**", "",
							""),
					new UIGridColumn("JLOG02", LangManager.getMsgDef("MSG.0694", "Data"), "", "8", "", "D8*YYMD", "", ""),
					new UIGridColumn("JLOG03", LangManager.getMsgDef("MSG.0586", "Istante"), "", "15", "", "NR", "",
							""),
					new UIGridColumn("JLOG04", LangManager.getMsgDef("VAL.0001", "Tipo"), "", "15", "", "**", "", ""),
					new UIGridColumn("JLOG05", LangManager.getMsgDef("MSG.0587", "Info"), "", "1024", "", "", "", "") };
			break;

		// The queue grid uses the JQUE prefix. Its columns match the 104/106 log layout up to the
		// eighth column and then change. JQUE11 is 9999 wide, while JLOG11 is 1024.
		case QUE_LOG:
			// Only this case guards the LangManager lookups. If a lookup throws here, the fallback
			// builds the same eleven columns with the default titles. In every other case, the
			// exception passes out to the caller.
			try {
				vGrid = new UIGridColumn[] {
						new UIGridColumn("JQUE01", LangManager.getMsgDef("MSG.0704", "Data Compl."), "", "25", "", "**",
								"", ""),
						new UIGridColumn("JQUE02", LangManager.getMsgDef("MSG.0694", "Data"), "", "8", "", "D8*YYMD",
								"", ""),
						new UIGridColumn("JQUE03", LangManager.getMsgDef("MSG.0586", "Istante"), "", "15", "", "NR", "",
								""),
						new UIGridColumn("JQUE04", LangManager.getMsgDef("VAL.0001", "Tipo"), "", "15", "", "**", "",
								""),
						new UIGridColumn("JQUE05", LangManager.getMsgDef("MSG.0081", "Livello"), "", "15", "", "", "",
								""),
						new UIGridColumn("JQUE06", LangManager.getMsgDef("VAL.0065", "Ambiente"), "", "15", "", "", "",
								""),
						new UIGridColumn("JQUE07", "A", "", "1", "H", "", "", ""),
						new UIGridColumn("JQUE08", LangManager.getMsgDef("MSG.0633", "Classe"), "", "35", "", "", "",
								""),
						new UIGridColumn("JQUE09", "T.AZI/EVT", "", "15", "", "", "", ""),
						new UIGridColumn("JQUE10", "AZI/EVT", "", "15", "", "", "", ""),
						new UIGridColumn("JQUE11", LangManager.getMsgDef("MSG.1098", "XML"), "", "9999", "", "", "", "") };
			} catch (Exception e) {
				// Fallback with fixed column titles when the translated messages are not available
				vGrid = new UIGridColumn[] { new UIGridColumn("JQUE01", "Data Compl.", "", "25", "", "**", "", ""),
						new UIGridColumn("JQUE02", "Data", "", "8", "", "D8*YYMD", "", ""),
						new UIGridColumn("JQUE03", "Istante", "", "15", "", "NR", "", ""),
						new UIGridColumn("JQUE04", "Tipo", "", "15", "", "**", "", ""),
						new UIGridColumn("JQUE05", "Livello", "", "15", "", "", "", ""),
						new UIGridColumn("JQUE06", "Ambiente", "", "15", "", "", "", ""),
						new UIGridColumn("JQUE07", "A", "", "1", "H", "", "", ""),
						new UIGridColumn("JQUE08", "Classe", "", "35", "", "", "", ""),
						new UIGridColumn("JQUE09", "T.AZI/EVT", "", "15", "", "", "", ""),
						new UIGridColumn("JQUE10", "AZI/EVT", "", "15", "", "", "", ""),
						new UIGridColumn("JQUE11", "XML", "", "9999", "", "", "", "") };
			}
			break;

		case INFO_LOG:
			vGrid = new UIGridColumn[] {
					new UIGridColumn("JLOG01", LangManager.getMsgDef("MSG.0705", "Data compl."), "", "25", "", "**", "",
							""),
					new UIGridColumn("JLOG02", LangManager.getMsgDef("MSG.0694", "Data"), "", "8", "", "D8*YYMD", "", ""),
					new UIGridColumn("JLOG03", LangManager.getMsgDef("MSG.0586", "Istante"), "", "15", "", "NR", "",
							""),
					new UIGridColumn("JLOG04", LangManager.getMsgDef("VAL.0001", "Tipo"), "", "15", "", "**", "", ""),
					new UIGridColumn("JLOG05", LangManager.getMsgDef("MSG.0709", "Tipo Info"), "", "30", "", "**", "",
							""),
					new UIGridColumn("JLOG06", LangManager.getMsgDef("MSG.0587", "Info"), "", "128", "", "**", "", "") };
			break;

		// Most titles here use their own upper-case message keys (MSG.1100 to MSG.1107) instead of
		// the shared keys used by the other log layouts. JLOG11 is a fixed string with no lookup.
		case BAS_LOG:
			vGrid = new UIGridColumn[] {
					new UIGridColumn("JLOG01", LangManager.getMsgDef("MSG.1100", "DATA COMPL"), "", "25", "", "**", "",
							""),
					new UIGridColumn("JLOG02", LangManager.getMsgDef("MSG.1101", "DATA"), "", "8", "", "D8*YYMD", "", ""),
					new UIGridColumn("JLOG03", LangManager.getMsgDef("MSG.1102", "ISTANTE"), "", "15", "", "NR", "", ""),
					new UIGridColumn("JLOG04", LangManager.getMsgDef("MSG.1103", "TIPO"), "", "15", "", "**", "", ""),
					new UIGridColumn("JLOG05", LangManager.getMsgDef("MSG.1104", "LIVELLO"), "", "15", "", "", "", ""),
					new UIGridColumn("JLOG06", LangManager.getMsgDef("MSG.1105", "AMBIENTE"), "", "15", "", "", "", ""),
					new UIGridColumn("JLOG07", LangManager.getMsgDef("MSG.0710", "T.Rich."), "", "15", "", "", "", ""),
					new UIGridColumn("JLOG08", LangManager.getMsgDef("MSG.1106", "T"), "", "15", "", "", "", ""),
					new UIGridColumn("JLOG09", LangManager.getMsgDef("MSG.0711", "Progressivo"), "", "15", "", "NR", "",
							""),
					new UIGridColumn("JLOG10", LangManager.getMsgDef("MSG.1107", "INFO"), "", "35", "", "", "", ""),
					new UIGridColumn("JLOG11", "Xml Scritto/letto", "", "1024", "", "", "", "") };
			break;

		// Types 104 and 106 share one layout. JLOG04 and JLOG10 both resolve message VAL.0001, so
		// the two columns get the same title.
		case GUI_LOG:
		case J5250_LOG:
			vGrid = new UIGridColumn[] {
					new UIGridColumn("JLOG01", LangManager.getMsgDef("MSG.0704", "Data Compl."), "", "25", "", "**", "",
							""),
					new UIGridColumn("JLOG02", LangManager.getMsgDef("MSG.0694", "Data"), "", "8", "", "D8*YYMD", "", ""),
					new UIGridColumn("JLOG03", LangManager.getMsgDef("MSG.0586", "Istante"), "", "15", "", "NR", "",
							""),
					new UIGridColumn("JLOG04", LangManager.getMsgDef("VAL.0001", "Tipo"), "", "15", "", "**", "", ""),
					new UIGridColumn("JLOG05", LangManager.getMsgDef("MSG.0081", "Livello"), "", "15", "", "", "", ""),
					new UIGridColumn("JLOG06", LangManager.getMsgDef("VAL.0065", "Ambiente"), "", "15", "", "", "", ""),
					new UIGridColumn("JLOG07", "A", "", "1", "H", "", "", ""),
					new UIGridColumn("JLOG08", LangManager.getMsgDef("MSG.0633", "Classe"), "", "35", "", "", "", ""),
					new UIGridColumn("JLOG09", LangManager.getMsgDef("VAL.0006", "Metodo"), "", "35", "", "", "", ""),
					new UIGridColumn("JLOG10", LangManager.getMsgDef("VAL.0001", "Tipo"), "", "35", "", "", "", ""),
					new UIGridColumn("JLOG11", LangManager.getMsgDef("MSG.0587", "Info"), "", "1024", "", "", "", "") };
			break;

		case PING_LOG:
			vGrid = new UIGridColumn[] {
					new UIGridColumn("JLOG01", LangManager.getMsgDef("MSG.0705", "Data compl."), "", "25", "", "**", "",
							""),
					new UIGridColumn("JLOG02", LangManager.getMsgDef("MSG.0694", "Data"), "", "8", "", "D8*YYMD", "", ""),
					new UIGridColumn("JLOG03", LangManager.getMsgDef("MSG.0586", "Istante"), "", "15", "", "NR", "",
							""),
					new UIGridColumn("JLOG04", LangManager.getMsgDef("VAL.0001", "Tipo"), "", "15", "", "**", "", ""),
					new UIGridColumn("JLOG05", LangManager.getMsgDef("MSG.1099", "MSG"), "", "15", "", "**", "", ""),
					new UIGridColumn("JLOG06", LangManager.getMsgDef("VAL.0065", "Ambiente"), "", "15", "", "", "", ""),
					new UIGridColumn("JLOG07", "A", "", "1", "H", "", "", ""),
					new UIGridColumn("JLOG08", LangManager.getMsgDef("MSG.0706", "Cod.Sess."), "", "15", "", "", "", ""),
					new UIGridColumn("JLOG09", LangManager.getMsgDef("MSG.0707", "Lib.coda"), "", "15", "", "", "", ""),
					new UIGridColumn("JLOG10", LangManager.getMsgDef("MSG.0708", "Coda"), "", "15", "", "", "", ""),
					new UIGridColumn("JLOG11", LangManager.getMsgDef("MSG.0587", "Info"), "", "255", "", "", "", "") };
			break;

		// This layout has a single column named JLOG00, unlike the JLOG01-based layouts.
		case CONSOLE_LOG:
			vGrid = new UIGridColumn[] {
					new UIGridColumn("JLOG00", LangManager.getMsgDef("MSG.0587", "Info"), "", "999", "", "", "", "") };
			break;

		// All titles in this layout are fixed strings with no LangManager lookup, so they are
		// never translated. The same holds for 109, 1008, 1009/1088 and 10000.
		case GLOB_LOG:
			vGrid = new UIGridColumn[] { new UIGridColumn("JLOG01", "RGCMN", "", "10", "H", "", "", ""),
					new UIGridColumn("JLOG02", "Data", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG03", "Tipo", "", "10", "", "", "", ""),
					new UIGridColumn("JLOG04", "Tread", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG05", "Logger", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG06", "User", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG07", "Server", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG08", "Ses.Id", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG09", "Message", "", "9999", "", "", "", "") };
			break;

		// This is the only layout whose date column uses "D8*DDMMYYYY". It is also the only one
		// that starts at JLOG00 with more columns after it.
		case STARTUP_LOG:
			vGrid = new UIGridColumn[] { new UIGridColumn("JLOG00", "file", "", "10", "", "", "", ""),
					new UIGridColumn("JLOG01", "Col 0", "", "10", "H", "", "", ""),
					new UIGridColumn("JLOG02", "Thread", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG03", "Data", "", "30", "", "D8*DDMMYYYY", "", ""),
					new UIGridColumn("JLOG04", "Ora", "", "30", "", "NR", "", ""),
					new UIGridColumn("JLOG05", "Tipo", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG06", "codice", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG07", "desc", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG08", "desc agg", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG09", "T.Tot", "", "10", "", "NR", "", ""),
					new UIGridColumn("JLOG10", "T.Parz", "", "10", "", "NR", "", ""),
					new UIGridColumn("JLOG11", "Dati agg.", "", "9999", "", "", "", "") };
			break;

		// --------------------------------------------------------------------------
		// Log file evoluto (tipo = 1000):
		// --------------------------------------------------------------------------
		case G53:
			// This layout matches type 100 except that JLOG05 carries the "**" format.
			vGrid = new UIGridColumn[] {
					new UIGridColumn("JLOG01", LangManager.getMsgDef("MSG.0705", "Data compl."), "", "25", "", "**", "",
							""),
					new UIGridColumn("JLOG02", LangManager.getMsgDef("MSG.0694", "Data"), "", "8", "", "D8*YYMD", "", ""),
					new UIGridColumn("JLOG03", LangManager.getMsgDef("MSG.0586", "Istante"), "", "15", "", "NR", "",
							""),
					new UIGridColumn("JLOG04", LangManager.getMsgDef("VAL.0001", "Tipo"), "", "15", "", "**", "", ""),
					new UIGridColumn("JLOG05", LangManager.getMsgDef("MSG.0587", "Info"), "", "1024", "", "**", "", "") };
			break;

		// Types 1001 and 1002 each return one 9999-wide column with the same title. They differ
		// only in the column name and the "J1STR" format that 1001 adds.
		case INP:
			vGrid = new UIGridColumn[] {
					new UIGridColumn("INPK01", LangManager.getMsgDef("LAB.0329", "Oggetto"), "", "9999", "B", "J1STR", "",
							"")
			};
			break;

		case TXT:
			vGrid = new UIGridColumn[] {
					new UIGridColumn("TXTK01", LangManager.getMsgDef("LAB.0329", "Oggetto"), "", "9999", "B", "", "", "")
			};
			break;

		// Column names in this layout are descriptive codes rather than numbered ones. Type 10000
		// repeats this layout with a PRV column added first, so edits to one usually belong in
		// both.
		case GLOB_LOG_DB:
			vGrid = new UIGridColumn[] {
					new UIGridColumn("TIME", "Millis", "", "20", "", "NR", "", ""),
					new UIGridColumn("DTIME", "Data", "", "30", "", "J1TIMESTAMP", "", ""),
					new UIGridColumn("LOGLEV", "Livello Log", "", "10", "", "", "", ""),
					new UIGridColumn("THREAD", "Thread", "", "40", "", "", "", ""),
					new UIGridColumn("LOGGER", "Logger", "", "30", "", "", "", ""),
					new UIGridColumn("SESID", "SesID", "", "30", "", "", "", ""),
					new UIGridColumn("SERVER", "Server", "", "30", "", "", "", ""),
					new UIGridColumn("USRPRF", "User", "", "30", "", "", "", ""),
					new UIGridColumn("ENV", "Env", "", "10", "", "", "", ""),
					new UIGridColumn("SRVSESID", "SrvSesID", "", "10", "", "", "", ""),
					new UIGridColumn("LEV", "Liv", "", "10", "", "", "", ""),
					new UIGridColumn("KEY1", "Key1", "", "30", "", "", "", ""),
					new UIGridColumn("KEY2", "Key2", "", "30", "", "", "", ""),
					new UIGridColumn("ATTR", "Attributi", "", "60", "", "", "", ""),
					new UIGridColumn("MSG", "Message", "", "4096", "", "", "", "") };
			break;

		// Types 1009 and 1088 share one layout. Its first column is a "J1TIMESTAMP" timestamp, and
		// separate "D8*YYMD" date and "I12" time columns follow it.
		case GLOB_LOG_DB_OLD_NORMALIZED_DB:
		case GLOB_LOG_OLD_NORMALIZED:
			vGrid = new UIGridColumn[] {
					new UIGridColumn("JLOG01", "DataOra", "", "30", "", "J1TIMESTAMP", "", ""),
					new UIGridColumn("JLOG02", "Data", "", "12", "", "D8*YYMD", "", ""),
					new UIGridColumn("JLOG03", "Ora", "", "12", "", "I12", "", ""),
					new UIGridColumn("JLOG04", "TipMsg", "", "10", "", "", "", ""),
					new UIGridColumn("JLOG05", "Thread", "", "40", "", "", "", ""),
					new UIGridColumn("JLOG06", "TipLog", "", "10", "", "", "", ""),
					new UIGridColumn("JLOG07", "User", "", "10", "", "", "", ""),
					new UIGridColumn("JLOG08", "AS400", "", "10", "", "", "", ""),
					new UIGridColumn("JLOG09", "SesId", "", "20", "", "", "", ""),
					new UIGridColumn("JLOG10", "Liv", "", "10", "", "", "", ""),
					new UIGridColumn("JLOG11", "Amb", "", "10", "", "", "", ""),
					new UIGridColumn("JLOG12", "n", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG13", "Rich", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG14", "TipoRich", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG15", "Var", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG16", "Message", "", "9999", "", "", "", "") };
			break;

		// This case has no break, which is harmless only because it is the last label; any case
		// added after it would fall into it and be overwritten by its columns.
		case GLOB_LOG_DB_AS400:
			vGrid = new UIGridColumn[] {
					new UIGridColumn("PRV", "Provider", "", "6", "", "", "", ""),
					new UIGridColumn("TIME", "Millis", "", "20", "", "NR", "", ""),
					new UIGridColumn("DTIME", "Data", "", "30", "", "J1TIMESTAMP", "", ""),
					new UIGridColumn("LOGLEV", "Livello Log", "", "10", "", "", "", ""),
					new UIGridColumn("THREAD", "Thread", "", "40", "", "", "", ""),
					new UIGridColumn("LOGGER", "Logger", "", "30", "", "", "", ""),
					new UIGridColumn("SESID", "SesID", "", "30", "", "", "", ""),
					new UIGridColumn("SERVER", "Server", "", "30", "", "", "", ""),
					new UIGridColumn("USRPRF", "User", "", "30", "", "", "", ""),
					new UIGridColumn("ENV", "Env", "", "10", "", "", "", ""),
					new UIGridColumn("SRVSESID", "SrvSesID", "", "10", "", "", "", ""),
					new UIGridColumn("LEV", "Liv", "", "10", "", "", "", ""),
					new UIGridColumn("KEY1", "Key1", "", "30", "", "", "", ""),
					new UIGridColumn("KEY2", "Key2", "", "30", "", "", "", ""),
					new UIGridColumn("ATTR", "Attributi", "", "60", "", "", "", ""),
					new UIGridColumn("MSG", "Message", "", "4096", "", "", "", "") };

		}

		// Returns null for any gridType without a case, including 0 and negatives, so callers must
		// check for null before using the array.
		return vGrid;
	}


	/**
	 * Appends the content of aCurrFile, or of every filtered file under it when aRecursive is set,
	 * to aFileContent. The format depends on aTipoFile and aFormatoOutput. Directories are skipped
	 * when aRecursive is false, a null file does nothing, and unknown formats append nothing.
	 */
	protected void readFileContent(File aCurrFile, UIFunInputStructure aFunInput, boolean aRecursive, PatternFilenameFilter aFExtFilter, String aTipoFile, String aEncoding, String aFormatoOutput,
			StringBuffer aFileContent, boolean aSeparateFiles, String aNumRows, String aColSeparator, boolean aIsHeaderInFirstRow) throws Exception
	{
		if (aCurrFile == null) {
			return;
        }
        if (aRecursive && aCurrFile.isDirectory())
        {
            File vSelFiles[] = aCurrFile.listFiles(aFExtFilter);
            // listFiles returns null on an I/O error or when the path is not a directory, so it is
            // replaced by an empty array to avoid a NullPointerException.
            if(vSelFiles==null){
                vSelFiles=new File[0];
            }
            
            for (int i=0;i<vSelFiles.length;i++)
            {
                readFileContent(vSelFiles[i], aFunInput, aRecursive, aFExtFilter, aTipoFile, aEncoding, aFormatoOutput, aFileContent, aSeparateFiles, aNumRows, aColSeparator, aIsHeaderInFirstRow);
            }//for
        }
        else if (aCurrFile.isFile())
        {
        	String vCleanChar="";
        	if( aFunInput!=null){
        		vCleanChar = aFunInput.getParamValue("ChkChr", "");
        	}
            
            if (FILETYPE_TEXT.equals(aTipoFile))
            {
                //Lettura file normale
            	if(XMLFORMAT_TEXT.equals(aFormatoOutput) || XMLFORMAT_TXT_LOOCUPLOG.equals(aFormatoOutput) ){
            		
	                String vEnconding = null;
	                if (StringUtility.isNotEmptyString(aEncoding))
	                {
	                    vEnconding = aEncoding;
	                }//if
	                String vFileStr = FileUtility.readFileInVar(aCurrFile, vEnconding);
	                if (aSeparateFiles)
	                {
	                    aFileContent.append("\n**************************  START  **************************\n");
	                    aFileContent.append(aCurrFile.getCanonicalPath());
	                    aFileContent.append("\n*************************************************************\n");
	                }//if
	                if(StringUtility.isNotEmpty(vFileStr)){
	                    // CDATA start and end markers are altered so that file text containing
	                    // them cannot close an enclosing CDATA section in the output XML.
	                    vFileStr = StringUtility.replace(vFileStr, "<![CDATA[", "<_!_[CDATA[");
                        vFileStr = StringUtility.replace(vFileStr, "]]>", "]_]_>");
	                    aFileContent.append(vFileStr);
	                }//if
	                if (aSeparateFiles)
	                {
	                    aFileContent.append("\n**************************   END   **************************\n");
	                }//if
	                
            	} else if(XMLFORMAT_HTM.equals(aFormatoOutput) || XMLFORMAT_HTM_LOOCUPLOG.equals(aFormatoOutput) ){
		  	  		String vFileStr = FileUtility.readFileInWindowsEncodingVar(aCurrFile);
		  	  		// A leading NUL character after a cp1252-style read means the file is probably
		  	  		// UTF-16, so it is read again with that charset.
		  	  		if(vFileStr!=null && vFileStr.length()> 0 &&  vFileStr.charAt(0)==(char)0x0 ) {
		  	  			vFileStr = FileUtility.readFileInVar(aCurrFile, "UTF-16");
		  	  		}
		  	  			
		  	  		if (aSeparateFiles)
	                {
	                    aFileContent.append("<br>**************************  START  **************************<br>");
	                    aFileContent.append(aCurrFile.getCanonicalPath());
	                    aFileContent.append("<br>*************************************************************<br>");
	                }//if
                	
	                    if(StringUtility.isNotEmpty(vFileStr)){
	                    	Chronograph.reset();
							// Each tab becomes eight non-breaking spaces, because HTML would
							// collapse plain whitespace.
							vFileStr = StringUtility.replace(vFileStr, "\t", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
	                    	// The tab replacement runs before "<" and ">" are escaped, and those
	                    	// run before "\n" becomes "<br>", so the inserted tags are never
	                    	// escaped themselves.
	                    	vFileStr = StringUtility.replace(vFileStr, "<", "&lt;");
	                    	vFileStr = StringUtility.replace(vFileStr, ">", "&gt;");
	                    	vFileStr = StringUtility.replace(vFileStr, "\n", "<br>");
	                    	aFileContent.append( vFileStr);
	                    }//if
	  			    if (aSeparateFiles)
	                    {
	                        aFileContent.append("<br>**************************   END   **************************<br>");
	                    }//if
            		
            	} else if (XMLFORMAT_EXB.equals(aFormatoOutput))
            	{
	                //Lettura file in formato grid/flow
	                if (aColSeparator!=null && StringUtility.isNotEmpty(aColSeparator))
	                {
	                    aFileContent.append("<Righe>\n");
	                    
	                    // aNumRows must be a valid integer; null or non-numeric text throws
	                    // NumberFormatException out of this method.
	                    int vNumRows = Integer.parseInt(aNumRows);
	                    String[] vRows = FileUtility.readFileRowsInVar(aCurrFile,"cp1252",vNumRows,"\r\n");
	                    for (int i=0;i<vRows.length;i++)
	                    {
	                        aFileContent.append("<Riga Fld=\"");
	                        // String.split treats the separator as a regular expression, so
	                        // characters such as "|" or "." in aColSeparator are read as regex
	                        // syntax, not as literal text.
	                        String vCols[] = vRows[i].split(aColSeparator);
	                        for (int j=0;j<vCols.length;j++)
	                        {
	                           // Each column is XML-encoded before being joined, so a quote or
	                           // angle bracket in the data cannot end the Fld attribute early.
	                           aFileContent.append(UIXmlUtilities.encodeString(vCols[j]));
	                            if (j+1 < vCols.length)
	                            {
	                                aFileContent.append("|");
	                            }//if
	                        }//for
	                        aFileContent.append("\"/>\n");
	                    }//for
	                    aFileContent.append("</Righe>\n");
	                }
	                else
	                {
	                    String vEnconding = null;
	                    if (StringUtility.isNotEmptyString(aEncoding))
	                    {
	                        vEnconding = aEncoding;
	                    }//if
	                    String vFileStr = FileUtility.readFileInVar(aCurrFile, vEnconding);
	                    String vName = aCurrFile.getName();
	                    // An unreadable file returns at once, so no later sibling in a recursive
	                    // walk is read either.
	                    if (vFileStr == null) {
	                        return;
	                    }
	                    
                    	// The checks run in order and the first match wins, so the specific .log
                    	// names must stay before the generic ".log" test. The second "QUE.log"
                    	// test further down can never be reached.
                    	if (StringUtility.endsWith(vName, "SMETRAY.CMN")) {
                            aFileContent.append(getFileContentAsGrid(vFileStr, SMETRAY_CMN));
                        } else if (StringUtility.endsWith(vName, "SMETRAY.ERR")) {
                            aFileContent.append(getFileContentAsGrid(vFileStr, SMETRAY_ERR));
                        } else if (StringUtility.endsWith(vName, "SMEUICLT.CMN")) {
	                        aFileContent.append(getFileContentAsGrid(vFileStr, SMEUICLT_CMN));
	                    } else if (StringUtility.endsWith(vName, "SMEUICLT.PR")) {
	                        aFileContent.append(getFileContentAsGrid(vFileStr, SMEUICLT_PR));
	                    } else if (StringUtility.endsWith(vName, "BCPROCESSCONTROLLER.LOG")) {
	                        aFileContent.append(getFileContentAsGrid(vFileStr, BCPROCESSCONTROLLER));
	                    } else if (StringUtility.endsWith(vName, "QUE.log")) {
	                        aFileContent.append(getFileContentAsGrid(vFileStr, QUE_LOG));
	                    } else if (StringUtility.endsWith(vName, "INFO.log")) {
	                        aFileContent.append(getFileContentAsGrid(vFileStr, INFO_LOG));
	                    } else if (StringUtility.endsWith(vName, "BAS.log")) {
	                        aFileContent.append(getFileContentAsGrid(vFileStr, BAS_LOG));
	                    } else if (StringUtility.endsWith(vName, "QUE.log")) {
	                        aFileContent.append(getFileContentAsGrid(vFileStr, QUE_LOG));
	                    } else if (StringUtility.endsWith(vName, "GUI.log")) {
	                        aFileContent.append(getFileContentAsGrid(vFileStr, GUI_LOG));
	                    } else if (StringUtility.endsWith(vName, "PING.log")) {
	                        aFileContent.append(getFileContentAsGrid(vFileStr, PING_LOG));
	                    } else if (StringUtility.endsWith(vName, "5250.log")) {
	                        aFileContent.append(getFileContentAsGrid(vFileStr, J5250_LOG));
	                    } else if (StringUtility.contains(vName, "CONSOLE", false)) {
	                        aFileContent.append(getFileContentAsGrid(vFileStr, CONSOLE_LOG));
	                    } else if (StringUtility.endsWith(vName, ".log")) {
	                        aFileContent.append(getFileContentAsGrid(vFileStr, LOG));
	                    } else {
	                        // The ChkChr parameter turns on character cleaning only when it equals
	                        // "1", case-insensitively.
	                        aFileContent.append(getFileContentAsGrid(vFileStr, TXT, "1".equalsIgnoreCase(vCleanChar)));
	                    }
	                }//
            	} else if (XMLFORMAT_EXBG53.equals(aFormatoOutput))
            	{
        	  		String vFileStr = FileUtility.readFileInWindowsEncodingVar(aCurrFile);
        	  		// This is the same UTF-16 fallback as the HTM branch. The null check below
        	  		// only runs after the fallback read.
        	  		if(vFileStr!=null && vFileStr.length()> 0 &&  vFileStr.charAt(0)==(char)0x0 ) {
        	  			vFileStr = FileUtility.readFileInVar(aCurrFile, "UTF-16");
        	  		}
        	  		if (vFileStr == null) {
                        return;
                    }
        	  		
                    aFileContent.append(getFileContentAsGrid(vFileStr, G53));
            	} else if (XMLFORMAT_EXBINP.equals(aFormatoOutput))
            	{
        	  		String vFileStr = FileUtility.readFileInWindowsEncodingVar(aCurrFile);
                    // Here a null read is not checked; getFileContentAsGrid turns null content
                    // into an empty <Righe> element.
                    aFileContent.append(getFileContentAsGrid(vFileStr, INP));
                }
            }//else if
        }//else
    }

//readFileContent

	/**
	 * Represents as a grid the content of a file. It can be called from various file types
	 */
	protected StringBuffer getFileContentAsGrid(String fileContent, int aFileType) {
		return getFileContentAsGrid(fileContent, aFileType, false);
	}

	 
    /**
     * Represents as a grid the content of a file. It can be called from various file types
     */
    protected StringBuffer getFileContentAsGrid(String fileContent, int aFileType, boolean aCleanChars) {
		StringBuffer b = new StringBuffer("<Righe>\n");
		if (fileContent != null) {
			String[] rows;
			String vCont[];
			switch (aFileType) {
				case SMETRAY_CMN:
				case SMETRAY_ERR:
                case SMEUICLT_CMN:
                case BCPROCESSCONTROLLER:
                    String vSplitRow = null;
                    if (aFileType == 2) //.err
                    {
                        vSplitRow = "RGERR";
                    }
                    else if (aFileType == 5){
                        vSplitRow = "RGLOG";
                    }
                    else
                    {
                        vSplitRow = "RGCMN";
                    }

                    // The first line is dropped as a header only if a CRLF appears after position
                    // 0. The records are then split on the marker text, not on line ends.
                    int pos = fileContent.indexOf("\r\n");
                    if (pos > 0 && fileContent.length() > pos) {
                        fileContent = fileContent.substring(pos + 2);
                    }
                    rows = fileContent.split(vSplitRow);
                    for (int i = 0; i < rows.length; i++) {
                        b.append("<Riga Fld=\"");
                        String row = StringUtility.replace(rows[i], "|", ":");
                        row = StringUtility.replace(row, "\t", "|");
                        row = StringUtility.replace(row, "\r", " ");
                        row = StringUtility.replace(row, "\n", " ");

                        b.append(UIXmlUtilities.encodeString(row));
                        b.append("\"/>\n");
                    }
                    break;
				case SMEUICLT_PR:
					pos = fileContent.indexOf("\r\n");
					if (pos > 0 && fileContent.length() > pos) {
						fileContent = fileContent.substring(pos + 2);
					}
					rows = fileContent.split("\r\n");
					for (int i = 0; i < rows.length; i++) {
						b.append("<Riga Fld=\"");
						vCont = rows[i].split("\t");
						for (int j = 0; j < vCont.length; j++) {
							if (j > 0) {
								b.append('|');
							}
							// program inf
							if (j + 1 == vCont.length) {
								String t = StringUtility.replace(vCont[j], "[", ".[");
								// "[" is first prefixed with ".", so splitting on a literal dot
								// also breaks just before each bracket. For example, "a.b[1]"
								// becomes "a", "b" and "[1]".
								String[] vPgmInfo = t.split("[.]");
								for (int k = 0; k < vPgmInfo.length; k++) {
									if (k > 0) {
										b.append('|');
									}
									b.append( UIXmlUtilities.encodeString(vPgmInfo[k]));
								}
							} else {
								b.append( UIXmlUtilities.encodeString(vCont[j]));
							}
						}
						b.append("\"/>\n");
					}
					break;
				case LOG: // other .log files
					rows = fileContent.split("\r\n");
					for (int i = 0; i < rows.length; i++) {
						b.append("<Riga Fld=\"");
						vCont = rows[i].split("[\t]");
						try {
							// The first tab field is expanded by splittaData into three columns:
							// the raw text, the formatted date and epoch milliseconds. A failure
							// inside a row is logged, and the row is still closed with whatever
							// was appended so far.
							b.append( UIXmlUtilities.encodeString(splittaData(vCont[0]))); // data
							if (vCont.length > 1) {
								b.append("|");
								String row = StringUtility.replace(vCont[1], "|", ":");
								row = StringUtility.replace(row, "\r", " ");
								row = StringUtility.replace(row, "\n", " ");
								b.append(UIXmlUtilities.encodeString(row));
								if (vCont.length > 2) {
									b.append("|");
									row = StringUtility.replace(vCont[2], "|", ":");
									b.append(UIXmlUtilities.encodeString(row));
									if (vCont.length > 3) {
										b.append("|");
										// Fields from the fourth one onward are joined into a
										// single column, each followed by a space.
										for (int j = 3; j < vCont.length; j++) {
											row = StringUtility.replace(vCont[j], "|", ":");
											b.append( UIXmlUtilities.encodeString(row));
											b.append(' ');
										}
									}
								}
							}
						} catch (Exception exc) {
							LogManager.error("error on rows : " + rows[i], exc);
						}
						b.append("\"/>\n");
					}
					break;
				case QUE_LOG: // QUE.log
				case BAS_LOG: // BAS.log
				case GUI_LOG: // GUI.log
				case PING_LOG: // PING.log
				case J5250_LOG: // 5250.log
					rows = fileContent.split("\r\n");
					for (int i = 0; i < rows.length; i++) {
						b.append("<Riga Fld=\"");
						String row = StringUtility.replace(rows[i], "|", ":"); // sep
						row = StringUtility.replace(row, "\t", "|");
						row = StringUtility.replace(row, "\r", " ");
						row = StringUtility.replace(row, "\n", " ");
						
						if(StringUtility.isNotEmpty(row)){
							try{
								// The date is the text before the first "|", which was a tab. If a
								// row has no tab, indexOf returns -1, substring throws, and the
								// row is logged and left empty.
								int vPos = row.indexOf("|");
								String vData = row.substring(0,vPos);
								String vDatic = splittaData(vData);
								b.append(vDatic);
								// substring(vPos) keeps the leading "|", which separates the date
								// columns from the rest.
								b.append(UIXmlUtilities.encodeString(row.substring(vPos)));
							}catch(Exception e){
								LogManager.error(e);
							}
							
						}
						b.append("\"/>\n");
					}
					break;
				case INFO_LOG: // INFO.log
					rows = fileContent.split("\r\n");
					for (int i = 0; i < rows.length; i++) {
						b.append("<Riga Fld=\"");
						
						String row = StringUtility.replace(rows[i], "|", ":"); // sep
						row = StringUtility.replace(row, "\t", "|");
						row = StringUtility.replace(row, "\r", " ");
						row = StringUtility.replace(row, "\n", " ");
						if(StringUtility.isNotEmpty(row)){
							try{
								int vPos = row.indexOf("|");
								String vData = row.substring(0,vPos);
								b.append(splittaData(vData));
								int vPos2 = row.lastIndexOf('|');
								b.append(UIXmlUtilities.encodeString(row.substring(vPos, vPos2)));
								
								String vInfo = row.substring(vPos2);
								
								// This assumes the last field, including its leading "|", is at
								// least 29 characters long. The first 29 characters become one
								// column and the remainder another; a shorter field throws and is
								// logged.
								b.append(vInfo.substring(0, 29).trim());
								b.append('|');
								b.append(vInfo.substring(29));
							}catch(Exception e){
								LogManager.error(e);
							}
							
						}
						b.append("\"/>\n");
					}
					break;
                case CONSOLE_LOG: // console
                    rows = fileContent.split("\r\n");
                    for (int i = 0; i < rows.length; i++) {
                        b.append("<Riga Fld=\"");
                        try {
                            String row = StringUtility.replace(rows[i], "\t", "    ");
                            row = StringUtility.replace(row, "|", ":");
                            row = StringUtility.replace(row, "\r", " ");
                            row = StringUtility.replace(row, "\n", " ");
                            b.append(UIXmlUtilities.encodeString(row));
                        } catch (Exception exc) {
                            LogManager.error(exc);
                        }
                        b.append("\"/>\n");
                    }
                    break;
				case G53: // EXB.G53 format
					rows = fileContent.split("\r\n");
					for (int i = 0; i < rows.length; i++) {
						b.append("<Riga Fld=\"");
						try{
							// Expected row shape is date-text---text. The date runs up to the
							// first "-", and the third column starts 4 characters after the "---"
							// marker, skipping the marker and one more character. Malformed rows
							// are dropped silently, leaving an empty or partial Fld.
							int pos1 = rows[i].indexOf("-");
							String data = rows[i].substring(0,pos1);
							b.append( UIXmlUtilities.encodeString(splittaDataEng(data)));
							
							b.append('|');
						
							int pos2 = rows[i].indexOf("---",pos1+1);
							data = rows[i].substring(pos1+1, pos2);
							b.append( UIXmlUtilities.encodeString(data));
							b.append('|');
							
							data = rows[i].substring(pos2+4);
							b.append( UIXmlUtilities.encodeString(data));
							
						}catch(Exception e){
							
						}
						b.append("\"/>\n");
					}
					break;
				case INP: // EXB.INP format
					b.append("<Riga Fld=\"");
					b.append( UIXmlUtilities.encodeString(fileContent));
					b.append("\"/>\n");
					break;
                case TXT: // other files
                    // CRLF is used as the line separator only when it appears after position 0;
                    // otherwise the text is split on plain "\n".
                    if(fileContent.indexOf("\r\n")>0){
                        rows = fileContent.split("\r\n");
                    }else {
                        rows = fileContent.split("\n");                        
                    }
                    for (int i = 0; i < rows.length; i++) {
                        b.append("<Riga Fld=\"");
                        try {
                        	// Encoding runs before the pipe and newline placeholders are inserted,
                        	// so the placeholders are not themselves encoded.
                        	String vRow = UIXmlUtilities.encodeString(rows[i]);
                        	if(aCleanChars){
                        		
                        		vRow = checkInvalidChars(vRow);
                        		
                        	}
                        	vRow=StringUtility.replace(vRow, "|", "_$_PIPE_$_");
                        	vRow=StringUtility.replace(vRow, "\n", "_$_CR_$_");
                        	vRow=StringUtility.replace(vRow, "\r", "_$_LF_$_");
                        	
                            b.append( vRow);
                        } catch (Exception exc) {
                            LogManager.error(exc);
                        }
                        b.append("\"/>\n");
                    }
                    break;
			}
		}
		b.append("</Righe>\n");
        return (b);
	}


	/**
	 * Returns aData followed by "|formatted|epochMillis", or aData followed by "||" if it does not
	 * parse, so the row always gains exactly two columns. SimpleDateFormat is not thread-safe, and
	 * DATE_FORMAT is shared static state.
	 */
	protected String splittaData(String aData) {
		String vResult = aData;

		try {
			// Strict parsing rejects impossible dates such as day 32 instead of rolling them over.
			DATE_FORMAT.setLenient(false);
			Date d = DATE_FORMAT.parse(aData);
			vResult += "|" + DATE_FORMAT_OUT.format(d) + "|" + d.getTime();
		} catch (ParseException e) {
			vResult = aData + "||";
		}

		return vResult;

	}

// splittaData()
	
	/**
	 * Same three-column result as splittaData, but using DATE_FORMAT_ENG. This one does not set
	 * leniency itself.
	 */
	protected static String splittaDataEng(String aData) {
		String vResult = aData;

		try {
			Date d = DATE_FORMAT_ENG.parse(aData);
			vResult += "|" + DATE_FORMAT_OUT.format(d) + "|" + d.getTime();
		} catch (ParseException e) {
			vResult = aData + "||";
		}

		return vResult;

	}

	
	/**
	 * Ad hoc test entry point. The unconditional exit means the statements after it never run.
	 */
	public static void main(String [] arg){
		
		String a="";
		String b="";
		String c="";
		
		long t0 = System.currentTimeMillis();
		for(int i=0; i<100000; i++){
			a+="a";
			b+="a";
			c+="a";
			
			
		}
		
		System.out.println("delta="+(System.currentTimeMillis()-t0));
		a=null;
		b=null;
		c=null;
		
		StringBuilder ba = new StringBuilder();
		StringBuilder bb = new StringBuilder();
		StringBuilder bc = new StringBuilder();
		
		t0 = System.currentTimeMillis();
		for(int i=0; i<100000; i++){
			ba.append("a");
			bb.append("a");
			bc.append("a");
		}
		
		System.out.println("delta="+(System.currentTimeMillis()-t0));
		
		if(1==1){
			System.exit(-1);
		}
		
		String vFun="F(INT;JA_00_05;CPY) 1(J1;URL;http://www.indicepa.gov.it/public-services/opendata-read-service.php?dstype=FS&filename=serv_fatt.txt) 2(J1;PATHFILE;c:\\temp\\aaaaaa.txt)";
		
		UIFunInputStructure vStructure = UIFunInputStructure.getFunInputStructure(vFun);
		
		String vXml = UIXmlProvider.readXml(vStructure);
		
		System.out.println(vXml);
		System.exit(0);
		
		new File("c:\\tmp\\a_a\\_a.txt");
		for(int c1=32; c1<256; c1++){
			try {
				File dst = new File("c:\\tmp\\a_b\\a_cod="+c1+" ch="+(char)c1+"_.txt");
				
				FileUtility.write(" cod= "+c1+"   ch= "+(char)c1, dst);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}//for
		
		
		String c1="èé^@òç°à§ù";
		for(int i=0; i<c1.length(); i++){
			try {
				File dst = new File("c:\\tmp\\a_b\\b_cod="+(int)c1.charAt(i)+" ch="+c1.charAt(i)+"_.txt");
				FileUtility.write("cod="+(int)c1.charAt(i)+"  ch= "+c1.charAt(i), dst);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}//for
		
		
		System.exit(1);
		
		
		UIFileServicesManager fm = new UIFileServicesManager();
		fm.manageOpen("C:\\Users\\jdoe\\AppData\\Roaming\\loocup\\LOG\\GLOBAL\\ALL_AS400C.server.example_-SSO_7203682503717598.log", false);
		
		File f = new File("");
		LogManager.logSYSOUT(f.getAbsolutePath());
		
		try {
			LogManager.logSYSOUT(f.getCanonicalPath());
			SystemUtils.printJavaProperties();
		} catch (IOException e) {
			LogManager.error(e);
		}
		
		
	}

  
  /**
   * Legge il contenuto del file in formato XML al formato indicato.
   * Se e' attivo il recuso scandisce tutte le directory sottostanti.
   * 
   * @param aCurrFile             File da processare.
   * @param aRecursive            Attivazione del recupero ricorsivo delle dir.
   * @param aFExtFilter           Filtro sulle estensioni file da considerare.
   * @param aTipoFile             Tipo di file: <code>TEXT</code> oppure
   *                              <code>BINARY</code>.
   * @param aEncoding             Codifica dei caratteri del file da estrarre.
   * @param aFormatoOutput        Formato del contenuto da passare.
   * @return                      Stringa XML con contenuto.
   */ 
  protected String readFileContent_OLD(File aCurrFile, 
                                   UIFunInputStructure aFunInput, 
                                   boolean aRecursive, 
                                   PatternFilenameFilter aFExtFilter, 
                                   String aTipoFile, 
                                   String aEncoding,
                                   String aFormatoOutput) throws Exception
  {
    StringBuffer vFileContent = new StringBuffer();


    // Directory -> elaborazione + ricorsione dei files (ATTIVA)
    if ((aRecursive) && (aCurrFile.isDirectory()))
    {
      File[] vSelFiles = aCurrFile.listFiles(aFExtFilter);
      // listFiles returns null when the directory cannot be read, which is treated as an empty
      // directory and yields no content.
      if (vSelFiles == null) vSelFiles = new File[0];
      for(int i = 0; i < vSelFiles.length; i++)
      {
        // append ricorsivo su elementi sottostanti
        vFileContent.append(readFileContent_OLD(vSelFiles[i], aFunInput, aRecursive,
            aFExtFilter, aTipoFile, aEncoding, aFormatoOutput));
      }
    }

    // File singolo -> elaborazione per tipo di file
    else if (FILETYPE_TEXT.equals(aTipoFile))
    {
      if (XMLFORMAT_XMLROWS.equals(aFormatoOutput))
      {
        vFileContent.append("<File Path='").append(UIXmlUtilities.encodeString(getCanonicalPath(aCurrFile)))
                    .append("' Type='").append(aTipoFile).append("'");
        String vFileStr = FileUtility.readFileInWindowsEncodingVar(aCurrFile);
        if (StringUtility.isNotEmpty(vFileStr))
        {
          // Lines are split on "\n" alone, so a "\r" from CRLF files stays at the end of each row;
          // trailing empty lines are dropped by split.
          String[] vRows = vFileStr.split("[\n]");
          // The attribute is written only when there is at least one row; a non-empty string
          // always gives at least one element.
          if (vRows.length > 0)
          {
            vFileContent.append(" RowCount='").append(vRows.length).append("'");
          }
          // When the file is empty the tag is never closed with ">" before "</File>", so the
          // element is written as "<File Path='...' Type='TEXT'</File>".
          vFileContent.append(">");
          for (int j = 0; j < vRows.length; j++)
          {
            vFileContent.append("<Row Num='")
                        .append(j+1)
                        .append("'>")
                        .append("<![CDATA[")
                        .append(escapeCData(vRows[j]))
                        .append("]]>")
                        .append("</Row>");
          }
        }
        vFileContent.append("</File>");
      }
      /* Modalita' di trasmissione dei dati per la lettura delle linee in
       * formato associativo
       */
      else if (XMLFORMAT_XMLROWS_VARVALUE.equals(aFormatoOutput))
      {
        // Each single-file format starts a new buffer, discarding anything appended before; only
        // the ROWS format appends to the existing one.
        vFileContent = new StringBuffer("<File Path='");
        vFileContent.append(UIXmlUtilities.encodeString(getCanonicalPath(aCurrFile)))
                    .append("' Type='").append(aTipoFile).append("'");
        // Recupera tutte le linee del file
        String vFileStr = FileUtility.readFileInWindowsEncodingVar(aCurrFile);
        if (StringUtility.isNotEmpty(vFileStr))
        {
          String[] vRows = vFileStr.split("[\n]");
          if (vRows.length > 0)
          {
            vFileContent.append(" RowCount='").append(vRows.length).append("'");
          }
          vFileContent.append(">");
          for (int j = 0; j < vRows.length; j++)
          {
            String vNewRow = "<Row Num='"+(j+1)+"'>"+splitRowVarValue(vRows[j],",")+"</Row>";
            vFileContent.append(vNewRow);
          }
        }
        // Chiusura tag di File
        vFileContent.append("</File>");
      }
      else if (XMLFORMAT_EDITOR.equals(aFormatoOutput))
      {
        vFileContent = new StringBuffer("<File Path='");
        vFileContent.append(UIXmlUtilities.encodeString(getCanonicalPath(aCurrFile)))
                    .append("' Type='").append(aTipoFile).append("'><![CDATA[");
        // Recupera tutte le linee del file
        String vFileStr = FileUtility.readFileInWindowsEncodingVar(aCurrFile);
        if (StringUtility.isNotEmpty(vFileStr))
        {
          // CDATA closers are split before newlines become "<br>", so the inserted tags are never
          // touched by the escape.
          vFileContent.append(StringUtility.replace(escapeCData(vFileStr), "\n", "<br>"));
        }
        vFileContent.append("]]></File>");
      }
      else if (XMLFORMAT_TEXT.equals(aFormatoOutput))
      {
        vFileContent = new StringBuffer("<Contenuto><![CDATA[");
        // Recupera tutte le linee del file
        String vFileStr = FileUtility.readFileInWindowsEncodingVar(aCurrFile);
        if (StringUtility.isNotEmpty(vFileStr))
        {
            // In the TEXT output, angle brackets are turned into entities even inside CDATA, so
            // the receiver sees "&lt;" and "&gt;" literally unless it decodes them.
            vFileStr = StringUtility.replace(vFileStr, "<", "&lt;");
            vFileStr = StringUtility.replace(vFileStr, ">", "&gt;");
            vFileContent.append(escapeCData(vFileStr));
        }
        vFileContent.append("]]></Contenuto>");
      }
      else if (XMLFORMAT_HTM.equals(aFormatoOutput))
      {
        vFileContent = new StringBuffer("<Contenuto><![CDATA[");
        // Recupera tutte le linee del file
        String vFileStr = FileUtility.readFileInWindowsEncodingVar(aCurrFile);
        if (StringUtility.isNotEmpty(vFileStr))
        {
            vFileContent.append(StringUtility.replace(escapeCData(vFileStr), "\n", "<br>"));
        }
        vFileContent.append("]]></Contenuto>");
      }
      else if (XMLFORMAT_HTM_LOOCUPLOG.equals(aFormatoOutput))
      {
        // This test repeats the one on the enclosing branch and is always true here, so only the
        // HTML wrapper is built.
        if (XMLFORMAT_HTM_LOOCUPLOG.equals(aFormatoOutput))
        {
          vFileContent = new StringBuffer("<Contenuto><![CDATA[ <html>");
          vFileContent.append("<head>");
          vFileContent.append("<Title>").append("File:").append(escapeCData(aCurrFile.getAbsolutePath())).append("</Title>");
          vFileContent.append("</head>");
          vFileContent.append("<style type=\"text/css\">")
                      .append("<!--")
                      .append("body,td,th {")
                      .append(" font-family: Courier, New;")
                      .append("}")
                      .append("-->")
                      .append("</style>");
          vFileContent.append("<body>");
        }
        else
          vFileContent = new StringBuffer("<COntenuto><![CDATA[ ");
        // Recupera tutte le linee del file
        String vFileStr = FileUtility.readFileInWindowsEncodingVar(aCurrFile);
        // Virtualizza l'html
        if (StringUtility.isNotEmpty(vFileStr))
        {
          // The timer is reset just before the replacements so that the partial time printed
          // afterwards measures only them.
          Chronograph.reset();
          // Tabs become eight non-breaking spaces before "<" and ">" are escaped; the order does
          // not matter for tabs, but "\n" must become "<br>" only after escaping, or the tag
          // itself would be turned into "&lt;br&gt;".
          if (XMLFORMAT_HTM_LOOCUPLOG.equals(aFormatoOutput))
            vFileStr = StringUtility.replace(vFileStr, "\t", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
          vFileStr = StringUtility.replace(vFileStr, "<", "&lt;");
          vFileStr = StringUtility.replace(vFileStr, ">", "&gt;");
          if (XMLFORMAT_HTM_LOOCUPLOG.equals(aFormatoOutput))
            vFileStr = StringUtility.replace(vFileStr, "\n", "<br>");
          Chronograph.printPartialTime("sostituzione con StringUtility.replace");
          vFileContent.append(vFileStr);
        }
        if (XMLFORMAT_HTM_LOOCUPLOG.equals(aFormatoOutput))
        {
          vFileContent.append("</body>");
          vFileContent.append("</html>]]></Contenuto>");
        }
        else
          vFileContent.append(" ]]></Text></Dati>");
      }
      else if (XMLFORMAT_TXT_LOOCUPLOG.equals(aFormatoOutput))
      {
        vFileContent = new StringBuffer("<Contenuto><![CDATA[");
        String vFileStr = FileUtility.readFileInWindowsEncodingVar(aCurrFile);
        if (StringUtility.isNotEmpty(vFileStr))
        {
          // Here the CDATA delimiters are defused by inserting underscores rather than by
          // splitting, so the content sent differs from the file wherever these sequences occur.
          vFileStr = StringUtility.replace(vFileStr, "<![CDATA[", "<_!_[CDATA[");
          vFileStr = StringUtility.replace(vFileStr, "]]>", "]_]_>");
          vFileContent.append(vFileStr);
        }
        vFileContent.append("]]></Contenuto>");
      }
      else
      {
        vFileContent = new StringBuffer("<File Path='");
        vFileContent.append(UIXmlUtilities.encodeString(getCanonicalPath(aCurrFile)))
                    .append("' Type='").append(aTipoFile).append("'><![CDATA[");

        String vFileStr = FileUtility.readFileInWindowsEncodingVar(aCurrFile);
        if (StringUtility.isNotEmpty(vFileStr))
        {
          vFileContent.append(escapeCData(vFileStr));
        }

        vFileContent.append("]]></File>");
      }
    }
    else if (FILETYPE_BIN.equals(aTipoFile))
    {
      // Binary files are sent as a hexadecimal string, which cannot contain "]]>", so no CDATA
      // escaping is needed.
      vFileContent.append("<File Path='" + UIXmlUtilities.encodeString(getCanonicalPath(aCurrFile))).append("' Type='")
                  .append(aTipoFile + "'><![CDATA[");

      byte[] vBytes = FileUtility.readFileAsByteArray(aCurrFile);
      // An empty file leaves the CDATA section empty.
      if (vBytes.length > 0)
        vFileContent.append(FileUtility.hexString(vBytes, false));
      vFileContent.append("]]></File>");
    }

    // Results are assembled as strings throughout; the error message is used only if the buffer is
    // null.
    String vFile = vFileContent != null ? vFileContent.toString() : null;
    // Se il file e' nullo
    if (vFile == null)
      vFile = getXmlMessage(20,
                            LangManager.getMessage("MSG.0071"),
                            UIFileServicesManager.STATE.ERROR);

    return vFile;
  }

  
  /**
   * Divide le linee in coppie Attributo a valore.
   * 
   * @param aRow            Linea con i dati
   * @param aSeparator      Stringa usata per separare dati e righe
   * @return                Stringa con il formato splittato
   */
  protected String splitRowVarValue(String aRow, String aSeparator)
  {
    return splitRowVarValue(aRow, aSeparator, "VALUE_IN_ATTRIBUTE");
  }

    
  /**
   * Divide le linee in coppie Attributo a valore.
   * 
   * @param aRow            Linea con i dati
   * @param aSeparator      Stringa usata per separare dati e righe
   * @param aFormato        Formato da utilizzare
   * @return                Stringa con il formato splittato
   */
  protected String splitRowVarValue(String aRow, String aSeparator, String aFormato)
  {
    // A null row yields an empty string, giving a Row element with no attributes.
    if (aRow == null) return "";

    String vFormattedRow = "";
    // The separator goes to String.split, so it is a regular expression, and trailing empty tokens
    // are dropped: "A,1," yields 2 tokens, not 3.
    String[] vTokens = aRow.split(aSeparator);
    int vValueCount = vTokens.length / 2;
    // Contiene un valore finale
    boolean vLastColIsValue = (vTokens.length % 2 == 1) ? true : false;
    if (vLastColIsValue) vValueCount++;
    // The loop steps by two, reading vTokens[i] as the name and vTokens[i+1] as its value; the
    // odd-count check above keeps i+1 inside the array.
    for (int i = 0; i < vTokens.length; i++)
    {
      if ("VALUE_IN_ATTRIBUTE".equals(aFormato))
      {
        if (vLastColIsValue && (i+1) == vTokens.length)
          vFormattedRow += " LAST_VAL='" + UIXmlUtilities.encodeString(vTokens[i]) + "'";
        else
          vFormattedRow += " " + vTokens[i] + "='" + UIXmlUtilities.encodeString(vTokens[i+1]) + "'";
      }
      else
      {
        if (vLastColIsValue && (i+1) == vTokens.length)
          vFormattedRow += "<LAST_VAL>" + UIXmlUtilities.encodeString(vTokens[i]) + "</LAST_VAL>";
        else
          vFormattedRow += "<" + vTokens[i] + ">" + UIXmlUtilities.encodeString(vTokens[i+1]) + "</" + vTokens[i] + ">";
      }
      // Salta il valore della coppia appena elaborata
      i++;
    }

    return vFormattedRow;
  }


  /**
   * Restituisce il canonical path del file.
   * <p>Recupera il canonical path. Se non e' recuperabile restituisce
   * l'absolute path.
   * 
   * @param aFile               File su cui recuperare il path
   * @return                    Canonical path, oppure absolute path in caso
   *                            di errore.
   */
  protected String getCanonicalPath(File aFile)
  {
    String vFilePath = null;

    // getCanonicalPath can throw IOException when the file system must be queried; the absolute
    // path, which needs no I/O, is the fallback.
    try { vFilePath = aFile.getCanonicalPath(); }
    catch (Exception exc)
    {
      vFilePath = aFile.getAbsolutePath();
    }
    return vFilePath;
  }


  /**
   * Spezza le sequenze di chiusura CDATA presenti nel testo, in modo che
   * il testo resti interamente contenuto nella sezione CDATA.
   */
  private static String escapeCData(String aText)
  {
    // Null passes through unchanged, so callers must check it before appending.
    if (aText == null) return null;
    // A "]]>" in the text would end the CDATA section early; it is split across two sections so
    // that the parser rejoins it into the same characters.
    return StringUtility.replace(aText, "]]>", "]]]]><![CDATA[>");
  }


    protected String manageList(UIFunInputStructure aFunInput) {
        String vT1 = aFunInput.getTipoOggetto1();
        String vP1 = aFunInput.getParametroOggetto1();
        String vK1 = aFunInput.getCodiceOggetto1();

        if (MET_LIS_TST.equals(aFunInput.getMetodo())) {
            boolean vUseCanoncalPath = "1".equals(iFunInput.getParamValue("CNAME"));
            return elencoFilesTest(vK1, vUseCanoncalPath, "TRE".equals(iFunInput.getProgramma()));
        }

        vK1 = UIVariableManager.resolveRemoteVariables(vK1);

        if (!TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), vT1, vP1, vK1, 4)) {
            boolean vAskCreateIfMissing = "1".equals(aFunInput.getParamValue("ASKCRE", ""));
            String vResult = null;
            if (vAskCreateIfMissing && StringUtility.isNotEmpty(vK1)) {

                Document vDoc = UIXmlUtilities.buildLoocupDocument("UiTelbeTix", aFunInput);

                UIFunInputStructure vFunInput = new UIFunInputStructure();
                vFunInput.setCompServFunMetodo("INT", "JA_00_05", "NEW");
                vFunInput.setOggetto(1, vT1, vP1, vK1);

                String DOMANDA_1 = LangManager.getMsgDef("MSG.1145", "Si");
                String DOMANDA_2 = LangManager.getMsgDef("SGO.0189", "No");
                String DOMANDA_3 = LangManager.getMessage("MSG.0001");

                String DOMANDA_1_EXEC = "*ENTER";
                String DOMANDA_2_EXEC = "*F03";
                String DOMANDA_3_EXEC = "*F12";

                LoocupMessageOption vOptionOk = new LoocupMessageOption(DOMANDA_1_EXEC, DOMANDA_1, vFunInput.toString());
                LoocupMessageOption vOptionExit = new LoocupMessageOption(DOMANDA_2_EXEC, DOMANDA_2, DOMANDA_2_EXEC);
                LoocupMessageOption vOptionAnnulla = new LoocupMessageOption(DOMANDA_3_EXEC, DOMANDA_3, DOMANDA_3_EXEC);

                File f = new File(vK1);
                LoocupMessage vMessageObj = new LoocupMessage(this, LangManager.getMessage("MSG.0316", f.getName()),
                        LangManager.getMessage("MSG.0316", vK1), 80, "QUEST", new LoocupMessageOption[]{vOptionOk, vOptionExit, vOptionAnnulla});

                 vDoc.getRootElement().addElement("Messaggi").add(vMessageObj.getMessageAsXml());
                try {
                    vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
                } catch (IOException e) {
                    LogManager.error(e);
                }

                if (MainApplication.DEBUG) {
                    LogManager.log(MainGuiFrame.LOG_CODE, "UIFileServicemanager: \n\t"
                            + "funzione =" + aFunInput.toString() + " \n\t"
                            + " restituito=" + vResult);
                }

            } else {
                int vDefaultLevel = getDefaultMessageLevel(aFunInput);
                vResult = getXmlMessage(aFunInput, LangManager.getMessage("MSG.0312"), "", vDefaultLevel, STATE.ERROR);
            }

            Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vResult);
            Element vUIPopup = vDoc.getRootElement().element("UIPopup");
            if (vUIPopup == null) {
                vUIPopup = vDoc.getRootElement().addElement("UIPopup");
            }

            Element e = UIXmlUtilities.oggettoToXmlElement("", "J1",
                    "KEY", "*F06", LangManager.getMsgDef("MSG.0833", "La cartella non esiste. Premi qui per crearla..."),
                    "F(INT;JA_00_05;NEW) 1(J1;PATHDIR;" + vK1 + ") NOTIFY(*SUB)",
                    true, "", false, true, new Oggetto("VO", "COD_VER", "000111", ""));
            vUIPopup.add(e);
            try {
                vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
            } catch (IOException e1) {
                LogManager.error(e1);
            }

            return vResult;

        } else {

            if ("YES".equalsIgnoreCase(aFunInput.getParamValue(PARAM_SECURITY_CHECK))
                    && !UIResourceUtility.isPathAuthorized(vK1)) {
                return getXmlMessage(iFunInput, LangManager.getMsgDef("MSG.0808", "Non sei autorizzato ad accedere alla risorsa %0", vK1),
                        "", 30, STATE.ERROR);
            }
        }

        File[] vSelFiles = null;
        PatternFilenameFilter vFExtFilter = null;
        int vDepth = 0;
        try {
           vDepth = Integer.parseInt(aFunInput.getParamValue(PARAM_DEPTH_ATTRIBUTE, "0"));
        } catch (NumberFormatException vEx) {
            LogManager.error(vEx);
        }
        String vFiltro = aFunInput.getParamValue(PARAM_FILT);
        String vExclude = aFunInput.getParamValue(PARAM_EXCLUDE);
        String vFiltroSuCartelle = aFunInput.getParamValue(PARAM_DIR_FILT);
        

        if (MET_LIS_IMG.equals(aFunInput.getMetodo()) && (StringUtility.isEmpty(vFiltro) || vFiltro.equals("*"))) {
            vFiltro = "*.png;*.gif;*.jpg;*.jpeg";
        }
        File vBaseFile = FileUtility.getFile(vK1);
        if (vBaseFile != null && vBaseFile.isDirectory()) {


            if (MET_LIS_RIC.equals(aFunInput.getMetodo()) && StringUtility.isNotEmpty(vFiltroSuCartelle)) {
                vFExtFilter = new PatternFilenameFilter(vFiltroSuCartelle, true);
            } else if (StringUtility.isNotEmpty(vFiltro) || StringUtility.isNotEmpty(vExclude)) {
                if (StringUtility.isEmpty(vFiltro)) {
                    vFiltro = "*";
                }
                vFExtFilter = new PatternFilenameFilter(vFiltro, vExclude, true, vDepth < 1);
            }
            if (vFExtFilter != null) {
                vSelFiles = vBaseFile.listFiles(vFExtFilter);
            } else {
                vSelFiles = vBaseFile.listFiles();
            }
        }
        if (vSelFiles == null) {
            vSelFiles = new File[0];
        }
         boolean vShowHiddenFiles = "SI".equalsIgnoreCase(aFunInput.getParamValue(PARAM_SHOW_SYSTEM_FILES))
                || "1".equalsIgnoreCase(aFunInput.getParamValue(PARAM_SHOW_SYSTEM_FILES));
        Boolean vExcludeRoot = "1".equalsIgnoreCase(aFunInput.getParamValue(PARAM_NO_ROOT));
        boolean vXmlAsMatrix = !"TRE".equals(aFunInput.getProgramma());
        boolean vShowAttribute = "1".equals(aFunInput.getParamValue(PARAM_SHOW_ATTRIBUTE));
        boolean vShowDimension = "1".equals(aFunInput.getParamValue(PARAM_SHOW_DIMENSION, "1"));
        boolean vShowDesc = "1".equals(aFunInput.getParamValue(PARAM_SHOW_DESC, "1")) || "YES".equalsIgnoreCase(aFunInput.getParamValue(PARAM_SHOW_DESC, "YES"));

        // visibility code passed to the list builders: 0 = all, 1 = files, 2 = folders
        if ((isListaConDettaglio() && !aFunInput.getMetodo().equals(MET_LIS_RIC) && !aFunInput.getMetodo().equals(MET_LIS_DOC))
                || (aFunInput.getMetodo().equals(MET_LIS_DOC) && vXmlAsMatrix)
                || ("LIS.ALL.OLD".equals(aFunInput.getMetodo()))) {

            if (aFunInput.getMetodo().equals(MET_LIS) || aFunInput.getMetodo().equals(MET_LIS_ALL)) {
                return elencoFilesConDettaglio(vSelFiles, 0, null, vShowAttribute, vShowDimension, vDepth, vFExtFilter, vShowDesc);
            } else if (aFunInput.getMetodo().equals(MET_LIS_DIR)) {
                return elencoFilesConDettaglio(vSelFiles, 2, null, vShowAttribute, vShowDimension, vDepth, vFExtFilter, vShowDesc);
            } else if (iFunInput.getMetodo().equals(MET_LIS_DOC)) {
                String aT2 = aFunInput.getTipoOggetto2();
                String aP2 = aFunInput.getParametroOggetto2();
                String aK2 = aFunInput.getCodiceOggetto2();
                return elencoFilesInMatrice(vSelFiles, 0, new Oggetto(aT2,aP2,aK2, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), aT2,aP2,aK2)), isListaConDettaglio(), "*NO",vShowAttribute, vShowDimension, vDepth, vFExtFilter, vShowDesc);
            } else if (iFunInput.getMetodo().equals(MET_LIS_FILE)) {
                return elencoFilesConDettaglio(vSelFiles, 1, null, vShowAttribute, vShowDimension, vDepth, vFExtFilter, vShowDesc);
            } else if (aFunInput.getMetodo().equals(MET_LIS_IMG)) {
                return elencoImmaginiConDettaglio(vSelFiles, 1, vShowAttribute, vShowDimension);
            }

        } else {
            String vIconType = aFunInput.getParamValue(PARAM_ICO);

            if (aFunInput.getMetodo().equals(MET_LIS) || aFunInput.getMetodo().equals(MET_LIS_ALL)) {
                return elencoSemplice(vSelFiles, 0, vXmlAsMatrix, !vExcludeRoot, iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1(), vIconType);
            } else if (aFunInput.getMetodo().equals(MET_LIS_DIR)) {
                return elencoSemplice(vSelFiles, 2, vXmlAsMatrix, !vExcludeRoot, iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1(), vIconType);
            } else if (iFunInput.getMetodo().equals(MET_LIS_DOC)) {
                return elencoSemplice(vSelFiles, 0, vXmlAsMatrix, false, iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1(), vIconType);
            } else if (iFunInput.getMetodo().equals(MET_LIS_FILE)) {
                return elencoSemplice(vSelFiles, 1, vXmlAsMatrix, false, iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1(), vIconType);
            } else if (aFunInput.getMetodo().equals(MET_LIS_IMG)) {
                return elencoSempliceImmagini(vSelFiles);
            } else if (aFunInput.getMetodo().equals(MET_LIS_FILE_TRE)) {
                return elencoSemplice(vSelFiles, 1, vXmlAsMatrix, false, iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1(), vIconType);
            } else if (aFunInput.getMetodo().equals(MET_LIS_FILE_NAM)) {
                boolean vWithEmpty = "1".equalsIgnoreCase(iFunInput.getParamValue("WITHEMPTY", "1")) || "YES".equalsIgnoreCase(iFunInput.getParamValue("WITHEMPTY", "YES"));
                return elencoNomi(vSelFiles, 1, vXmlAsMatrix, vWithEmpty);
            } else if (aFunInput.getMetodo().equals(MET_LIS_FILE_TIP)) {
                return elencoTipi(vSelFiles);
            } else if (aFunInput.getMetodo().equals(MET_LIS_RIC)) {
                String vGetFiles = aFunInput.getParamValue("GetFi");
                String vGetDirs = aFunInput.getParamValue("GetDi");
                String vStartLevel = aFunInput.getParamValue("LEVEL", "L0");
                String vDepthStr = aFunInput.getParamValue(PARAM_DEPTH_ATTRIBUTE, "1");
                try {
                    if (vDepthStr != null) {
                        vDepth = Integer.parseInt(vDepthStr);
                    }
                } catch (Exception exc) {
                    vDepth = 1;
                }
                boolean vIncludeDirs = true;
                boolean vIncludeFiles = false;
                if ("0".equals(vGetDirs)) {
                    vIncludeDirs = false;
                }
                if ("1".equals(vGetFiles)) {
                    vIncludeFiles = true;
                }
                return elencoRicorsivo(vSelFiles, vDepth, vIncludeDirs, vIncludeFiles, vStartLevel, vExcludeRoot, vIconType);
            }
        }
        throw new IllegalArgumentException(LangManager.getMessage("MSG.0123") + ": " + aFunInput.toString());
    }


    protected String elencoFilesTest(String vK1, boolean aCanonical, boolean aAlbero) {
        Document vDoc = UIXmlUtilities.buildLoocupDocument("UiTelbetix", iFunInput);
        File f = new File(vK1);
        if (f.isDirectory()) {
            File[] lf = f.listFiles();

            if (aAlbero) {
                Element b = vDoc.getRootElement().addElement("Oggetto");
                for (int i = 0; i < lf.length; i++) {
                    Element c = b.addElement("Oggetto");
                    c.addAttribute("Tipo", "J1");
                    c.addAttribute("Parametro", lf[i].isFile() ? "PATHFILE" : "PATHDIR");
                    if (aCanonical) {
                        try {
                            c.addAttribute("Codice", lf[i].getCanonicalPath());
                        } catch (IOException e) {
                            LogManager.error(e);
                        }
                    } else {
                        c.addAttribute("Codice", lf[i].getAbsolutePath());
                    }
                    c.addAttribute("Testo", lf[i].getName());
                }
            } else {

                UIGridColumn[] vColonne = buildColsFileList("J1");
                Element g = vDoc.getRootElement().addElement("Griglia");
                for (int i = 0; i < vColonne.length; i++) {
                    g.add(UIXmlUtilities.buildElementFromString(vColonne[i].getXml()));
                }
                Element b = vDoc.getRootElement().addElement("Righe");

                for (int i = 0; i < lf.length; i++) {
                    Element c = b.addElement("Riga");
                    StringBuffer fld = new StringBuffer();
                    if (aCanonical) {
                        try {
                            fld.append(lf[i].getCanonicalPath());
                        } catch (IOException e) {
                            LogManager.error(e);
                        }
                    } else {
                        fld.append(lf[i].getAbsolutePath());
                    }
                    String vName = lf[i].getName();
                    fld.append('|');
                    fld.append(vName);
                    fld.append('|');
                    if (lf[i].isDirectory()) {
                        fld.append("|PATHDIR");
                        fld.append("|");
                        fld.append("|");
                    } else {
                        int vIndex = vName.lastIndexOf('.');
                        fld.append(vIndex > 0 ? vName.substring(vIndex) : "");
                        fld.append("|PATHFILE");
                        fld.append("|");
                        fld.append(lf[i].length());
                        fld.append("|");
                    }
                    Date vDate = new Date(lf[i].lastModified());
                    fld.append(getDefaultDateTimeFormat().format(vDate));
                    fld.append('|');
                    fld.append(TelbetixFormatUtility.dateToCode(vDate, "D8", "*YYMD"));
                    fld.append('|');
                    GregorianCalendar vCalendar = new GregorianCalendar();
                    vCalendar.setTime(vDate);
                    fld.append(TelbetixFormatUtility.dateToHourCode(vCalendar, "I1", "2"));
                    fld.append('|');
                    fld.append('|');
                    String vDescr = "";
                    try {
                        vDescr = FileUtility.getFileDescription(lf[i]);
                    } catch (Exception exc) {
                        if (MainApplication.DEBUG) {
                            LogManager.error("Exception controlled:");
                            LogManager.error(exc);
                        } else {
                            LogManager.error("Exception controlled:" + (exc.getMessage() != null ? exc.getMessage() + "\n" : "") + exc.toString() + "\n More information in debug mode.");

                        }
                        vDescr = "";
                    }
                    fld.append(vDescr);

                    c.addAttribute("Fld", fld.toString());
                }
            }
        }
        try {
            return UIXmlUtilities.writeToStringFromDocument(vDoc);
        } catch (IOException e) {
            LogManager.error(e);
        }
        return null;
    }


    protected File createTelbeTixOggFolder(String aT1, String aP1, String aK1, String aSubFolder) throws Exception {
        String vPath = getTelbeTixOggFolderPath(aT1, aP1, aK1, aSubFolder);
        if (vPath == null) {
            throw new RuntimeException("Impossibile creare la cartella dell'oggetto " + aT1 + ", " + aP1 + ", " + aK1);
        }
        File f = FileUtility.getFile(vPath);
        FileUtility.forceMkdir(f);
        return f;
    }


    protected String getTelbeTixOggFolderPath(String aT1, String aP1, String aK1, String aSubFolder) {
        ArrayList<String> a = new ArrayList<String>();
        a.add(aT1 + aP1);
        a.add(aK1);
        if (aSubFolder != null) {
            String[] t = aSubFolder.split(";");
            for (int i = 0; i < t.length; i++) {
                a.add(t[i]);
            }
        }
        String[] s = new String[a.size()];
        s = a.toArray(s);

        return LoocupFolderUtility.getFolderURL(s);
    }


    protected int getDefaultMessageLevel(UIFunInputStructure aFunInput) {
        String vDefaultMessageLevelStr = aFunInput.getParamValue("MSGDL", "20");
        int vDefaultMessageLevel = 30;
        try {
            vDefaultMessageLevel = Integer.parseInt(vDefaultMessageLevelStr);
        } catch (Exception e) {
        }
        return vDefaultMessageLevel;
    }


    protected String manageFileProperties() {
        int vPropNameIndex=0;
        int vPropTypeIndex=1;
        int vPropValueIndex=2;
        File vFile = FileUtility.getFile(iFunInput.getCodiceOggetto1());
        UIGridColumn[] vColumns = new UIGridColumn[3];
        vColumns[vPropNameIndex] = new UIGridColumn("C01", LangManager.getMessage("LAB.0022"), "", 256, "", "", "", "");
        vColumns[vPropTypeIndex] = new UIGridColumn("C02", LangManager.getMessage("VAL.0001"), "", 20, "H", "OG", "", "");
        vColumns[vPropValueIndex] = new UIGridColumn("C03", LangManager.getMessage("LAB.0023"), "", 256, "", "[C02]", "", "");
        Vector<UIGridRow> vRows = new Vector<UIGridRow>();
        String[] vValues = new String[3];
        if (vFile != null) {
            String vName = "";
            vName = vFile.getName();
            vValues = new String[]{LangManager.getMessage("LAB.0046"), "", vName};
            vRows.add(new UIGridRow("", "", "", vValues));
            vValues = new String[]{LangManager.getMessage("LAB.0167"), "J1PATHDIR", vFile.getParent()};
            vRows.add(new UIGridRow("", "", "", vValues));
            vValues = new String[3];
            vValues[vPropNameIndex] = LangManager.getMessage("VAL.0031");
            vValues[vPropTypeIndex] = "";
            try {
                vValues[vPropValueIndex] = FileUtility.getFileDescription(vFile);
            } catch (Exception e) {
                if (MainApplication.DEBUG) {
                    LogManager.error("Exception controlled:");
                    LogManager.error(e);
                } else {
                    LogManager.error("Exception controlled:" + (e.getMessage() != null ? e.getMessage() + "\n" : "") + e.toString() + "\n More information in debug mode.");
                }
                vValues[vPropValueIndex] = "";
            }
            vRows.add(new UIGridRow("", "", "", vValues));
            vValues = new String[]{LangManager.getMessage("LAB.0168"), "NR", String.valueOf(vFile.length())};
            vRows.add(new UIGridRow("", "", "", vValues));
            Date vDate = new Date(vFile.lastModified());
            Calendar vCd = new GregorianCalendar();
            vCd.setTime(vDate);
            String vYear = String.valueOf(vCd.get(Calendar.YEAR));
            String vMonth = String.valueOf(vCd.get(Calendar.MONTH) + 1);
            if (vMonth.length() == 1) {
                vMonth = "0" + vMonth;
            }
            String vDay = String.valueOf(vCd.get(Calendar.DAY_OF_MONTH));
            if (vDay.length() == 1) {
                vDay = "0" + vDay;
            }
            vValues = new String[]{LangManager.getMessage("LAB.0169"), "D8*YYMD", vYear + vMonth + vDay};
            vRows.add(new UIGridRow("", "", "", vValues));

            String vCanRead = vFile.canRead() ? "R " : "";
            String vCanWrite = vFile.canWrite() ? "| W " : "";
            String vHidden = vFile.isHidden() ? "| H" : "";
            vValues = new String[]{LangManager.getMessage("LAB.0172"), "", vCanRead + vCanWrite + vHidden};
            vRows.add(new UIGridRow("", "", "", vValues));

            int vIndex = vName.lastIndexOf('.');
            vValues = (vIndex == -1) ? new String[]{LangManager.getMessage("LAB.0170"), ""} : new String[]{LangManager.getMessage("LAB.0170"), "", vName.substring(vIndex).toLowerCase()};
            vRows.add(new UIGridRow("", "", "", vValues));
            vValues = new String[]{LangManager.getMessage("VAL.0001"), "", LangManager.getMessage("LAB.0165")};
            vRows.add(new UIGridRow("", "", "", vValues));
            try {
                vValues = new String[]{LangManager.getMessage("LAB.0165"), "J1PATHFILE", vFile.getCanonicalPath()};
                vRows.add(new UIGridRow("", "", "", vValues));
            } catch (IOException e) {
                LogManager.error(e);
            }
        }
        UIGridRow[] vR = new UIGridRow[vRows.size()];
        for (int j = 0; j < vRows.size(); j++) {
            vR[j] = vRows.get(j);
        }
        UIGridXmlObject vXmlTable = new UIGridXmlObject(vColumns, vR);
        return vXmlTable.getXml("FileList", iFunInput.toString(), "Risultato funzione su file", "Lista file selezionati");
    }

  
	/**
	 * Builds the OAV table for the file named by the first object code. When that code resolves to
	 * no file, the table stays empty but the XML envelope is still produced. With aRotate the
	 * table is turned before serialising.
	 */
	protected String getOAV(boolean aRotate, String aOAVCode) {
    	File vFile = FileUtility.getFile(iFunInput.getCodiceOggetto1());
    	UIGridXmlObject vOAVTable = UIXmlUtilities.createOAVTable();
    	String vParametro = "PATHFILE";
    	if (vFile != null) {
    		// The parameter chosen here also types the J/02 and J/10 rows, so a directory path is
    		// returned as J1PATHDIR and a file path as J1PATHFILE.
    		vParametro = vFile.isDirectory() ? "PATHDIR" : "PATHFILE";
        	String vPath = vFile.getAbsolutePath();
        	String vName = vFile.getName();
        	String vDescrizione = "";
			try {
				vDescrizione = FileUtility.getFileDescription(vFile);
			} catch (Exception e) {
				if (MainApplication.DEBUG) {
					LogManager.error("Exception controlled:");
					LogManager.error(e);
				} else {
					LogManager.error("Exception controlled:" + (e.getMessage() != null ? e.getMessage() + "\n" : "") + e.toString() + "\n More information in debug mode.");
				}
				vDescrizione = "";
			}
        	// lastModified is 0 when the file is missing or unreadable, which formats as the epoch
        	// rather than failing.
        	Date vDate = new Date(vFile.lastModified());
    		String vLastModifiedString = getDefaultDateTimeFormat().format(vDate);
    		Calendar vCd = GregorianCalendar.getInstance();
    		vCd.setTime(vDate);
    		// The D8 / *YYMD code here must match the object type "D8*YYMD" used for the J/05 row
    		// below.
    		String vDateLastModifiedString = TelbetixFormatUtility.dateToCode(vCd, "D8", "*YYMD");
    		String vDim = "";
        	if (vFile.isDirectory()) {
        		// For a directory the size comes from FileUtility.getFolderSize; for a file it is
        		// File.length, in bytes.
        		vDim = "" + FileUtility.getFolderSize(vFile);
        	} else {
        		vDim = String.valueOf(vFile.length());
        	}
        	// Attributes join as "R | W | H"; any missing flag is simply omitted.
        	String vCanRead = vFile.canRead() ? "R " : "";
        	String vCanWrite = vFile.canWrite() ? "| W " : "";
        	String vHidden = vFile.isHidden() ? "| H" : "";
        	String vAttr = vCanRead + vCanWrite + vHidden;
        	String vExt = FileUtility.getFileExtension(vFile, false);
        	String vSimpleName = FileUtility.getFileNameNoExtension(vFile);
        	String vCanonicalPath = "";
			try {
				vCanonicalPath = vFile.getCanonicalPath();
			} catch (IOException ex) {
				LogManager.error(ex);
			}
        	String vUrl = "";
			try {
				vUrl = vFile.toURI().toURL().toExternalForm();
			} catch (MalformedURLException ex) {
				LogManager.error(ex);
			}
        	// getParentFile returns null for a root path, so this line throws for a root.
        	String vParent = vFile.getParentFile().getAbsolutePath();
        	// An empty code returns every row; otherwise only the row whose code matches, ignoring
        	// case, is added. Each row carries its own code so a single row can be requested by
        	// it.
        	if (StringUtility.isEmptyString(aOAVCode) || "J/01".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.0763", "Nome completo"), "J1STR", vName, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "J1STR", vName), "", "J/01", "", ""));
        	if (StringUtility.isEmptyString(aOAVCode) || "J/02".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("LAB.0363", "Percorso"), "J1" + vParametro, vPath, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "J1" + vParametro, vPath), "", "J/02", "", ""));
        	if (StringUtility.isEmptyString(aOAVCode) || "J/03".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("VAL.0031", "Descrizione"), "J1STR", vDescrizione, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "J1STR", vDescrizione), "", "J/03", "", ""));
        	if (StringUtility.isEmptyString(aOAVCode) || "J/04".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.0799", "Dimensione (B)"), "NR", vDim, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "NR", vDim), vDim, "J/04", "", ""));
        	if (StringUtility.isEmptyString(aOAVCode) || "J/05".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.0858", "Data Ultima modifica"), "D8*YYMD", vDateLastModifiedString, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "D8*YYMD", vDateLastModifiedString), "", "J/05", "", ""));
        	if (StringUtility.isEmptyString(aOAVCode) || "J/06".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("LAB.0172", "Attributi"), "", vAttr, "", "", "J/06", "", ""));
        	if (StringUtility.isEmptyString(aOAVCode) || "J/07".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("LAB.0364", "Estensione"), "J1STR", vExt, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "J1STR", vExt), "", "J/07", "", ""));
        	if (StringUtility.isEmptyString(aOAVCode) || "J/08".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("VAL.0001", "Tipo"), "J1STR", LangManager.getMessage("LAB.0165"), TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "J1STR", LangManager.getMessage("LAB.0165")), "", "J/08", "", ""));
        	if (StringUtility.isEmptyString(aOAVCode) || "J/09".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("LAB.0046", "Nome"), "J1STR", vSimpleName, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "J1STR", vSimpleName), "", "J/09", "", ""));
        	if (StringUtility.isEmptyString(aOAVCode) || "J/10".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("LAB.0329", "Oggetto"), "J1" + vParametro, vCanonicalPath, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "J1" + vParametro, vCanonicalPath), "", "J/10", "", ""));
        	if (StringUtility.isEmptyString(aOAVCode) || "J/11".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1027", "URL"), "J1URL", vUrl, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "J1URL", vUrl), "", "J/11", "", ""));
        	if (StringUtility.isEmptyString(aOAVCode) || "J/12".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("LAB.0166", "Directory"), "J1PATHDIR", vParent, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "J1PATHFILE", vParent), "", "J/12", "", ""));
        	if (StringUtility.isEmptyString(aOAVCode) || "J/13".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("LAB.0169", "Ultima modifica"), "", vLastModifiedString, vLastModifiedString, "", "J/13", "", ""));
        	// Rows J/14, J/15 and J/18 exist only for directories, so asking a plain file for one
        	// of these codes yields an empty table.
        	if (vFile.isDirectory()) {
        		int vNumFile = 0;
        		int vNumFolder = 0;
        		int vNumFileTot = 0;
        		int vNumFolderTot = 0;
            	File[] fl = vFile.listFiles();
        		if (StringUtility.isEmptyString(aOAVCode) || "J/14".equalsIgnoreCase(aOAVCode) || "J/15".equalsIgnoreCase(aOAVCode)) {
            		// Counting runs only when a count row is requested; entries that are neither
            		// directory nor file (for example broken links) fall in neither count. A null
            		// listing leaves both counts at zero.
            		for (int i = 0; fl != null && i < fl.length; i++) {
            			if (fl[i].isDirectory()) vNumFolder++;
            			else if (fl[i].isFile()) vNumFile++;
            		}
        		}
            	if (StringUtility.isEmptyString(aOAVCode) || "J/14".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.0952", "Numero File"), "NR", "" + vNumFile, "" + vNumFile, "", "J/14", "", ""));
            	if (StringUtility.isEmptyString(aOAVCode) || "J/15".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.0953", "Numero Cartelle"), "NR", "" + vNumFolder, "" + vNumFolder, "", "J/15", "", ""));
            	if (StringUtility.isEmptyString(aOAVCode) || "J/18".equalsIgnoreCase(aOAVCode)) {
            		// The value is inverted relative to the label: "0" when the folder has at
            		// least one entry, "1" when it is empty or cannot be listed (listFiles
            		// returned null).
            		String value = fl != null && fl.length > 0 ? "0" : "1";
            		vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("XXX.0000", "Vuota"), "V2SI/NO", value, value, "", "J/18", "", ""));
            	}
        	}
    	}
    	// Runs whether or not the file exists, so the title always names the requested object.
    	String vDecObj = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "OG" + iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1());
    	String vRet = null;
    	if (aRotate) vRet = UIXmlUtilities.rotateOAVTable(vOAVTable).getXml("OAV " + vDecObj, iFunInput.toString(), "Risultato richiesta OAV", "OAV oggetto " + iFunInput.getTipoOggetto1() + iFunInput.getParametroOggetto1());
    	else vRet = vOAVTable.getXml("OAV " + vDecObj, iFunInput.toString(), "Risultato richiesta OAV", "OAV oggetto " + iFunInput.getTipoOggetto1() + iFunInput.getParametroOggetto1());
    	return vRet;
	}


	/**
	 * Lists files as lookup XML, either as a grid with Griglia and Righe elements or as flat
	 * Oggetto elements. Filter 0 lists every entry, optionally preceded by the root row from
	 * addReturn. Filter 1 lists non-directories only. Any other filter adds no rows.
	 */
	protected String elencoSemplice(File aSelFiles[], int aFiltro, boolean aXmlAsMatrix, boolean addRootFolder, String aTipo, String aParametro, String aIconType) {
		Document vDoc = UIXmlUtilities.buildLoocupDocument("Base", iFunInput);
		UIGridColumn[] vColumns = aXmlAsMatrix ? buildColsFileList(aTipo) : null;
		Element g = aXmlAsMatrix ? vDoc.getRootElement().addElement("Griglia") : null;
		// The aXmlAsMatrix test in the loop condition keeps the null column array from being read
		// when no grid is built.
		for (int i = 0; aXmlAsMatrix && i < vColumns.length; i++) {
			g.add(UIXmlUtilities.buildElementFromString(vColumns[i].getXml()));
		}
    	Element r = aXmlAsMatrix ? vDoc.getRootElement().addElement("Righe") : vDoc.getRootElement();
    	int vLen = aSelFiles.length;
    	switch (aFiltro) {
    		case 0:
    			String vRisType = iFunInput.getParamValue(PARAM_RIS_TYPE, "*SI");
    			String vRet[] = addRootFolder ? addReturn(iFunInput.getCodiceOggetto1(), vRisType) : null;
    			if (vRet != null && vRet.length > 0) {
    				if (aXmlAsMatrix) {
    					// The grid Fld string is the four returned values joined by '|', with null
    					// replaced by "". An empty return array is skipped by the check above, but
    					// one shorter than four would fail here.
    					StringBuffer fld = new StringBuffer(vRet[0] != null ? vRet[0] : "").append('|').append(vRet[1] != null ? vRet[1] : "").append('|').append(vRet[2] != null ? vRet[2] : "").append('|').append(vRet[3] != null ? vRet[3] : "");
    					r.addElement("Riga").addAttribute("Fld", fld.toString());
    				} else {
    					r.addElement("Oggetto").addAttribute("Tipo", "J1").addAttribute("Parametro", vRet[3] != null ? vRet[3] : "").addAttribute("Codice", vRet[0] != null ? vRet[0] : "").addAttribute("Testo", vRet[1] != null ? vRet[1] : "").addAttribute("i", aIconType);
    				}
    			}
    			if (aSelFiles.length > 0) {
    				for (int y = 0; y < vLen; y++) {
    					if (aXmlAsMatrix) {
        					// If getCanonicalPath fails, the first field is left empty, yet the
        					// row is still added with the remaining fields.
        					StringBuffer fld = new StringBuffer();
        					try {
    							fld.append(aSelFiles[y].getCanonicalPath());
    						} catch (IOException e) {
    							LogManager.error(e);
    						}
        					fld.append('|');
        					String vName = aSelFiles[y].getName();
        					fld.append(vName);
        					fld.append('|');
        					// The extension keeps its dot and is taken only when the dot is not
        					// the first character. So "a.txt" gives ".txt", while ".profile" gives
        					// no extension.
        					int vIndex = vName.lastIndexOf('.');
        					if (vIndex > 0) fld.append(vName.substring(vIndex));
        					if (aSelFiles[y].isDirectory()) {
            					fld.append("|");
        						fld.append(aParametro);
        					} else {
    	    					fld.append("|PATHFILE");
        					}
    						r.addElement("Riga").addAttribute("Fld", fld.toString());
    					} else {
        					Element o = r.addElement("Oggetto");
        					// This Tipo is overwritten just below in both branches. dom4j
        					// addAttribute replaces an existing value.
        					o.addAttribute("Tipo", "J1");
        					if (aSelFiles[y].isDirectory()) {
        						o.addAttribute("Tipo", aTipo);
        						o.addAttribute("Parametro", aParametro);
        					} else {
        						o.addAttribute("Tipo", "J1");
        						o.addAttribute("Parametro", "PATHFILE");
        					}
        					try {
    							o.addAttribute("Codice", aSelFiles[y].getCanonicalPath());
    						} catch (IOException e) {
    							LogManager.error(e);
    						}
        					o.addAttribute("Testo", aSelFiles[y].getName());
        					o.addAttribute("i", aIconType);
    					}
    				}
    			}
    			break;
    		case 1:
    			if (vLen > 0) {
    				for (int y = 0; y < vLen; y++) {
    					if (!aSelFiles[y].isDirectory()) {
        					if (aXmlAsMatrix) {
            					StringBuffer fld = new StringBuffer();
            					try {
        							fld.append(aSelFiles[y].getCanonicalPath());
        						} catch (IOException e) {
        							LogManager.error(e);
        						}
            					fld.append('|');
            					String vName = aSelFiles[y].getName();
            					fld.append(vName);
            					fld.append('|');
            					int vIndex = vName.lastIndexOf('.');
            					if (vIndex > 0) fld.append(vName.substring(vIndex));
            					fld.append("|PATHFILE");
        						r.addElement("Riga").addAttribute("Fld", fld.toString());
        					} else {
                				Element o = r.addElement("Oggetto");
                				o.addAttribute("Tipo", aTipo);
        						o.addAttribute("Parametro", "PATHFILE");
            					try {
        							o.addAttribute("Codice", aSelFiles[y].getCanonicalPath());
        						} catch (IOException e) {
        							LogManager.error(e);
        						}
                				o.addAttribute("Testo", aSelFiles[y].getName());
                				o.addAttribute("i", aIconType);
        					}
    					}
    				}
    			} else {
					// An empty input still yields one blank row, "|||" being four empty fields.
					// But a non-empty input holding only directories yields no rows at all.
					if (aXmlAsMatrix) r.addElement("Riga").addAttribute("Fld", "|||");
					else r.addElement("Oggetto").addAttribute("Tipo", "").addAttribute("Parametro", "").addAttribute("Codice", "").addAttribute("Testo", "").addAttribute("i", aIconType);
				}
    			break;
    	}
    	String vResult = null;
		try {
			vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
		} catch (IOException e) {
			LogManager.error(e);
		}
    	return vResult;
	}

	/**
	 * Builds a five-column image grid for non-directory entries only. The hidden C01 holds the
	 * path, and C02 is typed from C04 and C01 so it resolves as J1 PATHFILE.
	 */
	protected String elencoSempliceImmagini(File aSelFiles[]) {
		UIGridColumn vColumns[] = new UIGridColumn[5];
		vColumns[0] = new UIGridColumn("C01", LangManager.getMessage("LAB.0165"), "", 256, "H", "J1PATHFILE", "", "");
		vColumns[1] = new UIGridColumn("C05", LangManager.getMsgDef("LAB.0155", "Preview"), "", 20, "O", "J4IMG", "", "");
		vColumns[2] = new UIGridColumn("C02", LangManager.getMessage("LAB.0046"), "", 256, "", "J1[C04]|[C01]", "", "K01");
		vColumns[3] = new UIGridColumn("C03", LangManager.getMessage("LAB.0170"), "", 64, "", "", "", "");
		vColumns[4] = new UIGridColumn("C04", LangManager.getMessage("VAL.0002"), "", 32, "H", "", "", "");
		Vector<UIGridRow> vRows = new Vector<UIGridRow>();
    	int vLen = aSelFiles.length;
		if (vLen > 0) {
			for (int y = 0; y < vLen; y++) {
				if (!aSelFiles[y].isDirectory()) {
					String vValues[] = new String[5];
					try {
						vValues[0] = aSelFiles[y].getCanonicalPath();
					} catch (IOException e) {
						// On failure the path column gets a localized placeholder, so the
						// extension below is taken from that text.
						vValues[0] = LangManager.getMessage("LAB.0176");
						LogManager.error(e);
					}
					vValues[1] = "J1;PATHFILE;" + vValues[0];
					vValues[2] = aSelFiles[y].getName();
					// Unlike the lists above, the extension here is cut from the full canonical
					// path. A dot in a folder name with none in the file name would give a wrong
					// extension.
					int vIndex = vValues[0].lastIndexOf('.');
					vValues[3] = vIndex > 0 ? vValues[0].substring(vIndex) : "";
					vValues[4] = "PATHFILE";
					vRows.add(new UIGridRow("", "", "", vValues));
				}
			}
		}
		String vResult = null;
		UIGridRow vR[] = new UIGridRow[vRows.size()];
		for (int j = 0; j < vRows.size(); j++) {
			vR[j] = vRows.get(j);
		}
		UIGridXmlObject vXmlTable = new UIGridXmlObject(vColumns, vR);		
		vResult = vXmlTable.getXml("FileList", iFunInput.toString(), "Risultato funzione su file", "Lista file selezionati");
    	return vResult;
	}

	/**
	 * Without the matrix flag, rows are rebuilt below as J1 PATHFILE objects from the first value
	 * of each row, which is a bare name, so Codice holds a name, not a full path.
	 */
	protected String elencoNomi(File aSelFiles[], int aFiltro, boolean aXmlDiMatrice, boolean aWithEmpty) {
		Vector<UIGridRow> vRows = new Vector<UIGridRow>();
		UIGridColumn[] vColumns = aXmlDiMatrice ? buildColsNameFileList("J1", "PATHFILE") : null;
    	int vLen = aSelFiles.length;
    	switch (aFiltro) {
    		case 0:
    			String vRisType = iFunInput.getParamValue(PARAM_RIS_TYPE, "*SI");
    			String vRet[] = addReturn(iFunInput.getCodiceOggetto1(), vRisType);
    			// addReturn is called without a null guard here, unlike in elencoSemplice. Its row
    			// comes first whether or not files follow.
    			if (aSelFiles.length <= 0 && vRet.length > 0) vRows.add(new UIGridRow("", "", "", vRet));
    			else {
    				if (vRet.length > 0) vRows.add(new UIGridRow("", "", "", vRet));
        			for (int y = 0; y < vLen; y++) {
        				String[] vValues = new String[1];
        				vValues[0] = aSelFiles[y].getName();
        				vRows.add(new UIGridRow("", "", "", vValues));
        			}
    			}
    			break;
    		case 1:
    			if (vLen > 0) {
    				for (int y = 0; y < vLen; y++) {
    					if (!aSelFiles[y].isDirectory()) {
    	    				String[] vValues = new String[1];
    	    				vValues[0] = aSelFiles[y].getName();
    	    				vRows.add(new UIGridRow("", "", "", vValues));
    					}
    				}
    				// aWithEmpty adds one blank row only when nothing else was added, so callers
    				// always get at least one row.
    				if (vRows.size() == 0 && aWithEmpty) vRows.add(new UIGridRow("", "", "", new String[]{""}));
    			} else {
    				if (aWithEmpty) vRows.add(new UIGridRow("", "", "", new String[]{""}));
    			}
    			break;
    	}
    	String vResult = null;
    	if (vColumns != null) {
			UIGridXmlObject vXmlTable = null;
			// With no rows, the table is built from columns only, so the grid still has its
			// structure.
			if (vRows.size() > 0) {
				UIGridRow vR[] = new UIGridRow[vRows.size()];
				for (int j = 0; j < vRows.size(); j++) {
					vR[j] = vRows.get(j);
				}
        		vXmlTable = new UIGridXmlObject(vColumns, vR);
			} else {
				vXmlTable = new UIGridXmlObject(vColumns);
			}
    		vResult = vXmlTable.getXml("FileList", iFunInput.toString(), "Risultato funzione su file", "Lista file selezionati");
    	} else {
    		Document vDoc = UIXmlUtilities.buildLoocupDocument("UiTelbetix", iFunInput);
    		Element vRoot = vDoc.getRootElement();
    		for (int j = 0; j < vRows.size(); j++) {
    			String[] values = vRows.get(j).getValues();
    			File vFile = new File(values[0]);
    			Element vOgg = UIXmlUtilities.oggettoToXmlElement("J1", "PATHFILE", values[0], vFile.getName(), "");
    			vRoot.add(vOgg);
    		}
			try {
				vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
			} catch (IOException e) {
				LogManager.error(e);
			}
    	}
		return vResult;
	}


  /**
   * Returns a one-column grid with each distinct extension of the non-directory files once; a null
   * or empty array gives a grid with no rows. Hashtable keys decide the row order, not the input
   * order.
   */
  protected String elencoTipi(File[] aSelFiles) {
    UIGridColumn vColumn = new UIGridColumn("NAM", LangManager.getMsgDef("VAL.0001", "Tipo"), "Tipo", "10", "O", "", "", "");
    UIGridXmlObject vGridObj = new UIGridXmlObject(new UIGridColumn[] { vColumn });
    new Vector<>();
    int vLen = aSelFiles != null ? aSelFiles.length : 0;

    Hashtable<String, String> vMap = new Hashtable<>();
    if (aSelFiles != null) {
      for (int i = 0; i < aSelFiles.length; i++) {
        if ((aSelFiles[i] != null) && (!aSelFiles[i].isDirectory())) {
          String vExt = FileUtility.getFileExtension(aSelFiles[i], false);
          vMap.put(vExt, "");
        }
      }
    }

    Set vExtSet = vMap.keySet();
    Iterator vKeyIter = vExtSet.iterator();
    while (vKeyIter.hasNext()) {
      String vKey = (String)vKeyIter.next();
      vGridObj.addRow(new UIGridRow("", "", "", new String[] { vKey }));
    }

    return vGridObj.getXml("", this.iFunInput.toString(), this.iFunInput.getFunzione(), this.iFunInput.getMetodo(), this.iFunInput.getFunzione());
  }


  /**
   * Returns the ".." row for the parent directory only when aRisType is "*SI" and the file exists
   * with an absolute path longer than three characters, which excludes short roots such as "C:\".
   * "*NO", blank, or any other value gives an empty array. aRisType must not be null.
   */
  protected String[] addReturn(String aFile, String aRisType)
  {
    File vFile = FileUtility.getFile(aFile);

    if (("*NO".equalsIgnoreCase(aRisType)) || ("".equalsIgnoreCase(aRisType.trim()))) {
      return new String[0];
    }
    if ((FileUtility.fileExists(vFile)) && (vFile.getAbsolutePath().length() > 3)) {
      String vParentName = vFile.getParent();
      if ("*SI".equalsIgnoreCase(aRisType)) {
        String[] vResult = { vParentName, "..", "", "PATHDIR" };
        return vResult;
      }
    }
    return new String[0];
  }




  protected UIGridColumn[] buildColsNameFileList(String aTipo, String aParametro)
  {
    UIGridColumn[] vColumns = new UIGridColumn[1];
    vColumns[0] = new UIGridColumn("C02", LangManager.getMessage("LAB.0046"), "", 256, "", new StringBuilder().append(aTipo).append(aParametro).toString(), "", "K01");
    return vColumns;
  }


  protected UIGridColumn[] buildColsFileList(String aTipo) {
    UIGridColumn[] vColumns = new UIGridColumn[4];
    vColumns[0] = new UIGridColumn("C01", LangManager.getMessage("LAB.0165"), "", 256, "H", "", "", "");
    vColumns[1] = new UIGridColumn("C02", LangManager.getMessage("LAB.0046"), "", 256, "", new StringBuilder().append(aTipo).append("[C04]|[C01]").toString(), "", "K01");
    vColumns[2] = new UIGridColumn("C03", LangManager.getMessage("LAB.0170"), "", 64, "", "", "", "");
    vColumns[3] = new UIGridColumn("C04", LangManager.getMessage("VAL.0002"), "", 32, "H", "", "", "");
    return vColumns;
  }


  protected UIGridColumn[] buildColsFileListExtended(boolean aDett)
  {
    String vIOField = "H";
    if (aDett) {
      vIOField = "";
    }
    UIGridColumn[] vColumns = { new UIGridColumn("FU01", "Fun", "", 1, "", "J4BTN", "", ""), 
      new UIGridColumn("C01", LangManager.getMessage("LAB.0165"), "", 256, "H", "J1PATHFILE", "", ""), 
      new UIGridColumn("C02", LangManager.getMessage("LAB.0046"), "", 256, "", "J1[C04]|[C01]", "", "K01"), 
      new UIGridColumn("C10", LangManager.getMessage("LAB.0167"), "", 256, vIOField, "J1PATHDIR", "", ""), 
      new UIGridColumn("C05", LangManager.getMessage("LAB.0168"), "", 32, vIOField, "NR", "", ""), 
      new UIGridColumn("C06", LangManager.getMessage("LAB.0169"), "", 64, "H", "", "", ""), 
      new UIGridColumn("C06DT", LangManager.getMessage("LAB.0359").replace('-', '|'), "", 32, vIOField, "D8*YYMD", "", ""), 
      new UIGridColumn("C06HR", LangManager.getMessage("LAB.0360").replace('-', '|'), "", 32, vIOField, "I12", "", ""), 
      new UIGridColumn("C07", LangManager.getMessage("LAB.0172"), "", 32, vIOField, "", "", ""), 
      new UIGridColumn("C08", LangManager.getMessage("VAL.0031"), "", 256, vIOField, "", "", ""), 
      new UIGridColumn("C03", LangManager.getMessage("LAB.0170"), "", 64, "", "", "r", ""), 
      new UIGridColumn("C09", LangManager.getMessage("VAL.0001"), "", 32, vIOField, "", "", ""), 
      new UIGridColumn("C04", LangManager.getMessage("VAL.0002"), "", 32, "H", "", "", ""), 
      new UIGridColumn("C11", LangManager.getMsgDef("MSG.0712", "Oggetto specifico"), "", 256, "", "J7[C03]", "", ""), 
      new UIGridColumn("C12", LangManager.getMsgDef("MSG.0956", "Num.File"), "", 10, "", "NR", "", ""), 
      new UIGridColumn("C13", LangManager.getMsgDef("MSG.0957", "Num.Cartelle"), "", 10, "H", "NR", "", "") };
    return vColumns;
  }


  /**
   * Four object columns (type, parameter, code, description) are placed before the standard file
   * columns, matching the four fields that elencoFilesInMatrice writes before each row.
   */
  protected UIGridColumn[] buildColsFileListExtendedWithOggetto(boolean aDett) {
    UIGridColumn[] vCols = buildColsFileListExtended(aDett);
    UIGridColumn[] vColumns = new UIGridColumn[vCols.length + 4];
    vColumns[0] = new UIGridColumn("C11B", LangManager.getMessage("VAL.0001"), "", 2, "", "OG", "", "");
    vColumns[1] = new UIGridColumn("C12", LangManager.getMessage("VAL.0002"), "", 10, "", "OG[C11B]", "", "");
    vColumns[2] = new UIGridColumn("C13", LangManager.getMessage("VAL.0003"), "", 15, "", "[C12][C13]", "", "");
    vColumns[3] = new UIGridColumn("C14", LangManager.getMessage("VAL.0031"), "", 35, "", "", "", "");
    System.arraycopy(vCols, 0, vColumns, 4, vCols.length);
    return vColumns;
  }


  protected String elencoFilesConDettaglio(File[] aSelFiles, int aTipo, Oggetto aOggetto, boolean aShowAttribute, boolean aShowDimension, int aDepth, PatternFilenameFilter aFilter, boolean aShowDesc)
  {
    return elencoFilesInMatrice(aSelFiles, aTipo, aOggetto, true, null, aShowAttribute, aShowDimension, aDepth, aFilter, aShowDesc);
  }


  /**
   * Builds a lookup document whose rows are pipe-separated fields in the same order as the columns
   * from buildColsFileListExtended, prefixed by four object fields when aOggetto is given. A
   * negative aDepth never reaches zero, so recursion goes on through the whole tree.
   */
  protected String elencoFilesInMatrice(File[] aSelFiles, int aTipo, Oggetto aOggetto, boolean aDett, String aParamRisTypeDefaultValue, boolean aShowAttribute, boolean aShowDimension, int aDepth, PatternFilenameFilter aFilter, boolean aShowDesc) {
    PatternFilenameFilter vFilter = aFilter;
    PatternFilenameFilter vOnlyNameFilter = null;
    if (vFilter != null) {
      vOnlyNameFilter = new PatternFilenameFilter(vFilter.getIncludePatterns(), vFilter.getExcludePatterns(), vFilter.isIgnoreCase(), true);
    }
    File vBaseFile = FileUtility.getFile(this.iFunInput.getCodiceOggetto1());
    long vStart = System.currentTimeMillis();
    Document vDoc = UIXmlUtilities.buildLoocupDocument("UiTelbetix", this.iFunInput);
    UIGridColumn[] vColumns = null;
    if (aOggetto != null) vColumns = buildColsFileListExtendedWithOggetto(aDett); else {
      vColumns = buildColsFileListExtended(aDett);
    }
    Element g = vDoc.getRootElement();
    g = g.addElement("Griglia");
    for (int i = 0; i < vColumns.length; i++) {
      g.add(UIXmlUtilities.buildElementFromString(vColumns[i].getXml()));
    }
    Element r = vDoc.getRootElement();
    r = r.addElement("Righe");
    if (aParamRisTypeDefaultValue == null) {
      aParamRisTypeDefaultValue = "*SI";
    }

    // The RIS parameter overrides the default; when the caller passes null the default is "*SI",
    // which shows the ".." row.
    String vRisType = this.iFunInput.getParamValue(PARAM_RIS_TYPE, aParamRisTypeDefaultValue);

    boolean vAddRetRow = false;

    // Prepend the parent directory so that a ".." row is shown first
    if ((!"*NO".equalsIgnoreCase(vRisType)) && (!"".equalsIgnoreCase(vRisType.trim())) && (
      (aTipo == 0) || (aTipo == 2))) {
      try {
        // The ".." row is added only when the base object is an existing directory; a RIS value
        // equal to the base directory's own name suppresses it unless it is "*SI" or "1".
        if ((vBaseFile != null) && (vBaseFile.isDirectory()) && vBaseFile != null) {
          if (("*SI".equalsIgnoreCase(vRisType)) || 
            ("1".equalsIgnoreCase(vRisType)) || 
            (!vRisType.equalsIgnoreCase(vBaseFile.getName()))) {
            vAddRetRow = true;
            // The parent directory is put at index 0, so the first entry handled in the loop is
            // the one that gets the ".." name.
            if ((aSelFiles == null) || (aSelFiles.length == 0)) {
              aSelFiles = new File[1];
              aSelFiles[0] = vBaseFile.getParentFile();
            } else {
              File[] vTempArray = new File[aSelFiles.length + 1];
              vTempArray[0] = vBaseFile.getParentFile();
              System.arraycopy(aSelFiles, 0, vTempArray, 1, aSelFiles.length);
              aSelFiles = vTempArray;
            }
          }
        }
      } catch (Exception exc) {
        vAddRetRow = false;
      }
    }
    if ((aSelFiles != null) && (aSelFiles.length != 0)) {
      String vParent = null;

      Calendar vCd = new GregorianCalendar();
      for (int i = 0; i < aSelFiles.length; i++) {
        System.currentTimeMillis();
        if (aSelFiles[i] != null) {
          LogManager.info(LogManager.LOGGER.ALL, new StringBuilder().append("Analisi file= ").append(i).append(" path= ").append(aSelFiles[i].getAbsolutePath()).toString());
          StringBuffer fld = new StringBuffer();
          String vName = "";
          // A path that can be listed counts as a directory here; any file, or a directory that
          // cannot be read, gives null and is treated as a plain file.
          boolean vIsDirectory = aSelFiles[i].listFiles() != null;
          // aTipo 0 keeps every entry, 1 keeps only plain files and 2 keeps only directories; any
          // other value skips every entry.
          if ((aTipo != 0) && ((aTipo != 1) || (vIsDirectory)) && (
            (aTipo != 2) || (!vIsDirectory))) continue;
          String vCanonicalPath = "";
          String tipo = "J1";
          String parametro = "PATHFILE";
          try {
            if (aSelFiles[i].listFiles() == null) {
              // 46 is the '.' character. A leading dot, as in ".profile", or a trailing dot leaves
              // the file as a generic J1 PATHFILE.
              int pos = aSelFiles[i].getName().lastIndexOf(46);
              if ((pos > 0) && (pos + 1 < aSelFiles[i].getName().length())) {
                tipo = "J7";
                parametro = aSelFiles[i].getName().substring(pos + 1).toUpperCase();
              }
              else
              {
                tipo = "J1";
                parametro = "PATHFILE";
              }
            }
            else
            {
              tipo = "J1";
              parametro = "PATHDIR";
            }

          }
          catch (Exception e)
          {
            if (MainApplication.DEBUG) {
              LogManager.debug(LogManager.LOGGER.ALL, "Exception controlled.", e);
            }
          }

          try
          {
            vCanonicalPath = aSelFiles[i].getCanonicalPath();
            // The first field is an "Apri" action that reopens the entry with the J1/J7 type and
            // parameter worked out above, for example J7 and "PDF" for "report.pdf".
            fld.append("VO;COD_VER;000019;").append(LangManager.getMsgDef("LAB.0080", "Apri")).append(";F(INT;JA_00_05;OPN) 1(").append(tipo).append(";").append(parametro).append(";").append(vCanonicalPath).append(")");
          }
          catch (IOException e)
          {
            vCanonicalPath = "";
            if (MainApplication.DEBUG) {
              LogManager.error("Exception controlled:");
              LogManager.error(e);
            } else {
              LogManager.error(new StringBuilder().append("Exception controlled:").append(e.getMessage() != null ? new StringBuilder().append(e.getMessage()).append("\n").toString() : "").append(e.toString()).append("\n More information in debug mode.").toString());
            }
          }
          fld.append("|");
          fld.append(vCanonicalPath);
          fld.append('|');
          // The flag is cleared after the first use, so only the first listed entry is shown as
          // "..", even if later entries are skipped or null.
          if (vAddRetRow) {
            vName = "..";
            vAddRetRow = false;
          } else {
            vName = aSelFiles[i].getName();
          }
          fld.append(vName);
          fld.append('|');
          vParent = aSelFiles[i].getParent();



          fld.append(vParent);
          fld.append('|');



          // Directories and calls with dimension display off leave the size field empty but keep
          // its separator, so the field positions never shift.
          if ((aShowDimension) && (!vIsDirectory)) fld.append(aSelFiles[i].length());
          fld.append('|');


          Date vDate = new Date(aSelFiles[i].lastModified());
          // The same date is written three times: in the default locale format, as a D8 *YYMD code
          // and as an I1 hour code, matching columns C06, C06DT and C06HR.
          fld.append(getDefaultDateTimeFormat().format(vDate));
          fld.append('|');
          vCd.setTime(vDate);
          fld.append(TelbetixFormatUtility.dateToCode(vDate, "D8", "*YYMD"));
          fld.append('|');
          fld.append(TelbetixUtility.dateToHourCode(vCd, "I1", "2"));
          fld.append('|');

          if (aShowAttribute) {
            fld.append(aSelFiles[i].canRead() ? "r " : "");
            fld.append(aSelFiles[i].canWrite() ? "w " : "");
            fld.append(aSelFiles[i].isHidden() ? "H" : "");
          }
          fld.append('|');
          try
          {
            if ((aShowDesc) && (!vIsDirectory)) fld.append(FileUtility.getFileDescription(aSelFiles[i]));
          } catch (Exception exc) {
            if (MainApplication.DEBUG) {
              LogManager.error("Exception controlled:");
              LogManager.error(exc);
            } else {
              LogManager.error(new StringBuilder().append("Exception controlled:").append(exc.getMessage() != null ? new StringBuilder().append(exc.getMessage()).append("\n").toString() : "").append(exc.toString()).append("\n More information in debug mode.").toString());
            }
          }
          fld.append('|');

          // Directories add an empty extension field, then the "LAB.0166" label and PATHDIR; files
          // add the upper-cased extension, the "LAB.0165" label, PATHFILE and the canonical path.
          if (vIsDirectory) {
            fld.append('|').append(LangManager.getMessage("LAB.0166")).append('|').append("PATHDIR").append('|');
            fld.append('|');
            // vDetDir is fixed at false, so folder rows only show the count of entries from
            // list(), left empty when the directory is empty or cannot be read.
            boolean vDetDir = false;

            if (vDetDir) {
              int vNumFile = 0; int vNumFolder = 0;
              File[] fl = null;
              if (vOnlyNameFilter != null) {
                fl = aSelFiles[i].listFiles(vOnlyNameFilter);
              }
              else if (aDett) fl = aSelFiles[i].listFiles();
              if (fl != null) {
                for (int j = 0; j < fl.length; j++) if (fl[j].isDirectory()) vNumFolder++; else if (fl[j].isFile()) vNumFile++;
                fld.append(vNumFile).append('|').append(vNumFolder);
              } else {
                fld.append('|');
              }
            } else {
              String[] vListFiles = aSelFiles[i].list();
              if ((vListFiles != null) && (vListFiles.length > 0)) fld.append(vListFiles.length);
              fld.append('|');
            }
          } else {
            int vIndex = vName.lastIndexOf('.');
            fld.append(vIndex == -1 ? "" : vName.substring(vIndex + 1).toUpperCase()).append('|').append(LangManager.getMessage("LAB.0165")).append('|').append("PATHFILE").append('|').append(vCanonicalPath).append('|').append('|');
          }


          if (aOggetto != null) {
            StringBuffer b2 = null;

            String vDec = aOggetto.getDescrizione();
            if (StringUtility.isEmpty(vDec)) {
              vDec = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), aOggetto);
            }
            b2 = new StringBuffer();
            b2.append(aOggetto.getTipo()).append('|').append(aOggetto.getParametro()).append('|').append(aOggetto.getCodice()).append('|').append(vDec).append('|');
            b2.append(fld);
            // The name-only filter drops the row from the output, but the entry is still walked
            // below, so matching children of a filtered-out directory still appear.
            if ((vOnlyNameFilter == null) || (vOnlyNameFilter.accept(aSelFiles[i].getParentFile(), aSelFiles[i].getName()))) {
              r.addElement("Riga").addAttribute("Fld", b2.toString());
            }
          } else if ((vOnlyNameFilter == null) || (vOnlyNameFilter.accept(aSelFiles[i].getParentFile(), aSelFiles[i].getName()))) {
            r.addElement("Riga").addAttribute("Fld", fld.toString());
          }
          if ((vIsDirectory) && (aSelFiles != null)) {
            // Each subdirectory is listed by a recursive call with one less depth; that call's
            // rows are copied in right after the directory's own row.
            if ((aSelFiles[i] != null) && (aDepth != 0))
              try {
                File[] vSelFiles = null;
                if (aFilter != null) vSelFiles = vBaseFile.listFiles(aFilter); else {
                  vSelFiles = vBaseFile.listFiles();
                }
                if (vSelFiles == null) vSelFiles = new File[0];

                // aSelFiles[i].listFiles() can be null here, which the recursive call handles as
                // an empty list.
                String vSubXml = elencoFilesConDettaglio(aSelFiles[i].listFiles(), aTipo, aOggetto, aShowAttribute, aShowDimension, aDepth - 1, vFilter, aShowDesc);

                Document vSubDoc = UIXmlUtilities.buildDocumentFromXmlString(vSubXml);
                if (vSubDoc != null) {
                  Iterator<Element> vSubIter = vSubDoc.getRootElement().element("Righe").elementIterator("Riga");
                  while (vSubIter.hasNext()) {
                    Element vElement = vSubIter.next();
                    if (vElement != null)
                      r.addElement("Riga").addAttribute("Fld", vElement.attributeValue("Fld", ""));
                  }
                }
              }
              catch (Exception exc) {
                LogManager.error("Eccezione controllata", exc);
              }
          }
        }
      }

      long vEnd = System.currentTimeMillis();

      // vParent is the parent of the last entry handled, and the count includes the ".." entry
      // when it was added.
      LogManager.log(MainGuiFrame.LOG_CODE, LogManager.T_INFO, new StringBuilder().append("Tempo per lista file in ").append(vParent).append(" = ").append(vEnd - vStart).append(" ms. per ").append(aSelFiles.length).append(" file").toString());
    }

    String vResult = "";
    try
    {
      // A failure in serialising the document returns an empty string rather than throwing, so
      // callers must accept "" as a result.
      vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
    }
    catch (Exception e)
    {
    }
    return vResult;
  }


  SimpleDateFormat df = null;


  /**
   * The format is created lazily and reused for every row of this instance; SimpleDateFormat is
   * not thread-safe, so one instance must not format from several threads at once.
   */
  private DateFormat getDefaultDateTimeFormat() {
    if (this.df == null) {
      this.df = new SimpleDateFormat();
    }
    return this.df;
  }


  private static final int[] CHARLIST = { 236, 163, 232, 242, 224, 249, 233, 231, 176, 167, 8364 };

  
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
    iFunInput.getParamValue(PARAM_RIS_TYPE, "*SI");
    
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
    return vXmlTable.getXml("FileList", iFunInput.toString(), "Risultato funzione su file", "Lista file selezionati");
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
	        if(aSetVar) vResult=setCopyVars(vResult, vFrom, null, false, COPY_ESITO_CANCEL, LangManager.getMessage("MSG.0373"));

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
							if(aSetVar) vResult=setCopyVars(vResult, vFrom, vTo, false, COPY_ESITO_ERROR, LangManager.getMessage("MSG.0373"));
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
			    if(aSetVar) vResult=setCopyVars(vResult, vFrom, vTo, false, COPY_ESITO_OK, LangManager.getMessage("MSG.0070"));
				}
				else //else delle due directory
				{
					vResult=getXmlMessage(iFunInput, LangManager.getMessage("MSG.0371"), "", aSilent ? 20 : 80, aSilent ? null : STATE.ERROR);
					vResult = addOggettoV2SI_NO(vResult, false);
					if(aSetVar)
					{
					  vResult=setCopyVars(vResult, vFrom, vTo, false, COPY_ESITO_ERROR, LangManager.getMessage("MSG.0371"));
					}
				}
		  }
		  catch (Exception e)
		  {
			  vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), e.getLocalizedMessage(), aSilent ? 20 : 80, aSilent ? null : STATE.ERROR);
		    vResult = addOggettoV2SI_NO(vResult, false);
		    if(aSetVar) vResult = setCopyVars(vResult, vFrom, vTo, false, COPY_ESITO_ERROR, LangManager.getMessage("MSG.0071"));
			  throw new Exception(vResult);
		  }
      // This is reached only if no branch above set a result; it is turned into a thrown error.
      if(vResult==null)
      {
        vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), "", aSilent ? 20 : 80, aSilent ? null : STATE.ERROR);
        vResult = addOggettoV2SI_NO(vResult, false);
        if(aSetVar) vResult = setCopyVars(vResult, vFrom, vTo, false, COPY_ESITO_ERROR, LangManager.getMessage("MSG.0071"));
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
				    
				  if(aSetVar) vResult = setCopyVars(vResult, vFrom, vTo, true, COPY_ESITO_OK, LangManager.getMessage("MSG.0070"));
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
				  if(aSetVar) vResult = setCopyVars(vResult, vFrom, null, true, COPY_ESITO_CANCEL, LangManager.getMessage("MSG.0373"));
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
			  if(aSetVar) vResult = setCopyVars(vResult, vFrom, null, true, COPY_ESITO_ERROR, LangManager.getMessage("MSG.0071")+". "+e.getLocalizedMessage());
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


    protected String manageURLCopyToLocal(String aP1, String aK1, String aK2, String aOverwriteOverwrite, String aProg, boolean aSetVar, boolean aSilent) throws MalformedURLException, Exception {
        String vResult = null;
        URL vFrom = new URL(aK1);
        if (StringUtility.isEmpty(aK2)) {

            if (MainApplication.isMessagesDisabled()) {
                vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), LangManager.getMsgDef("MSG.0960", "ERRORE: Parametri funzione incompleti!"), 80, STATE.ERROR);
                vResult = addOggettoV2SI_NO(vResult, false);
                throw new Exception(vResult);
            }

            UIObjectSelector vObjSelector = new UIObjectSelector(iMainFrame, iMainFrame, MainGuiFrame.getServerSessionID(), "J1", aP1, true, true, null, true, true);
            FrameUtilites.centraFinestra(vObjSelector, 650, 200);
            vObjSelector.setVisible(true);
            Oggetto vFileTo = vObjSelector.getSelectedObject();
            if (vFileTo != null)
                aK2 = vFileTo.getCodice();

            if (StringUtility.isEmpty(aK2))
                return getXmlMessage(20,
                        LangManager.getMessage("MSG.0373"),
                        STATE.OK);
        }
        //	So far we checked TO's path
        File vTo = FileUtility.getFile(aK2 != null ? aK2.trim() : "");
        String vExternalForm = vFrom.toExternalForm();
        int vLastSlash = vExternalForm.lastIndexOf("/");
        int vLastDot = vExternalForm.lastIndexOf(".");
        String vParent = vLastSlash > -1 ? vExternalForm.substring(0, vLastSlash) : vExternalForm;
        String vName = vLastSlash > -1 ? vExternalForm.substring(vLastSlash + 1) : vExternalForm;
        String vExt = vLastDot > -1 ? vExternalForm.substring(vLastDot + 1) : vExternalForm;
        try {
            //	If destination does not exist create path and no ask for overwrite
            //	If it is a dir, takes last part of URL as name
            boolean aAskOverwrite = "".equals(aOverwriteOverwrite);
            if (!vTo.exists()) {
                FileUtility.forceMkdir(vTo.getParentFile());
                aAskOverwrite = false;
            } else if (vTo.isDirectory()) {
                String vFullPath = aK2 + File.separator + vName;
                vTo = FileUtility.getFile(vFullPath);
            }
            boolean vCopy = true;
            if (vTo.exists() && aAskOverwrite) {
                int vRes = ExtendedOptionPane.showConfirmDialog(iMainFrame, LangManager.getMessage("MSG.0372", vTo.getCanonicalPath()), LangManager.getMessage("MSG.0127"), 0);
                if (1 == vRes)
                    vCopy = false;
            }
            if (vCopy) {
                if (vTo.exists() && "1".equals(aOverwriteOverwrite)) {
                    vTo.delete();
                }
                copyUrlToLocal(vFrom, vTo);
                vResult = getXmlMessage(20,
                        LangManager.getMessage("MSG.0070"),
                        STATE.OK);
                if (aSetVar) {
                    vResult = setCopyURLVars(vResult, vFrom, vTo, true, COPY_ESITO_OK, LangManager.getMessage("MSG.0070"));
                }

            } else {
                vResult = getXmlMessage(20,
                        LangManager.getMessage("MSG.0373"),
                        STATE.OK);
                if (aSetVar) {
                    vResult = setCopyURLVars(vResult, vFrom, null, true, COPY_ESITO_CANCEL, LangManager.getMessage("MSG.0373"));
                }
            }
        } catch (Exception e) {
            vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), e.getLocalizedMessage(), aSilent ? 20 : 80, UIMessageObject.TYPE.INFORMATION, aSilent ? null : "ERRORE");
            if (aSetVar) {
                vResult = setCopyURLVars(vResult, vFrom, null, true, COPY_ESITO_ERROR, LangManager.getMessage("MSG.0071") + ". " + e.getLocalizedMessage());
            }
        }
        return vResult;
    }


    /*
     **		aFrom		: full path of source file or of source dir
     **		aTo			: full path of the destination file
     */
    protected String setCopyVars(String aResult, File aFrom, File aTo, boolean aIsFile, String aEsito, String aMessaggio) {
        Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(aResult);
        Element vVars = vDoc.getRootElement().addElement("Variables");
        UIXmlUtilities.addSchVar(vVars, VAR_COPY_ESITO, aEsito);
        UIXmlUtilities.addSchVar(vVars, VAR_COPY_ESITO_DESC, aMessaggio);
        UIXmlUtilities.addSchVar(vVars, VAR_COPY_TYPE, aIsFile ? "PATHFILE" : "PATHDIR");
        if (COPY_ESITO_OK.equals(aEsito)) {
            UIXmlUtilities.addSchVar(vVars, VAR_COPY_FILE_SIZE, (aFrom == null ? "" : "" + aFrom.length()));
            UIXmlUtilities.addSchVar(vVars, VAR_COPY_SRC_FILE_DIR, (aFrom == null ? "" : aFrom.getParent()));
            UIXmlUtilities.addSchVar(vVars, VAR_COPY_SRC_FILE_EXT, (aFrom == null ? "" : FileUtility.getFileExtension(aFrom, false)));
            UIXmlUtilities.addSchVar(vVars, VAR_COPY_SRC_FILE_NAME, (aFrom == null ? "" : aFrom.getName()));
            UIXmlUtilities.addSchVar(vVars, VAR_COPY_SRC_FILE_PATH, (aFrom == null ? "" : aFrom.getAbsolutePath()));

            UIXmlUtilities.addSchVar(vVars, VAR_COPY_DST_FILE_DIR, aTo.getParent());
            UIXmlUtilities.addSchVar(vVars, VAR_COPY_DST_FILE_EXT, FileUtility.getFileExtension(aTo, false));
            UIXmlUtilities.addSchVar(vVars, VAR_COPY_DST_FILE_NAME, aTo.getName());
            UIXmlUtilities.addSchVar(vVars, VAR_COPY_DST_FILE_PATH, aTo.getAbsolutePath());

        } else {
            try {
                UIXmlUtilities.addSchVar(vVars, VAR_COPY_FILE_SIZE, (aFrom == null ? "" : "" + aFrom.length()));
            } catch (Exception exc) {
                UIXmlUtilities.addSchVar(vVars, VAR_COPY_FILE_SIZE, "");
            }

            try {
                UIXmlUtilities.addSchVar(vVars, VAR_COPY_SRC_FILE_DIR, (aFrom == null ? "" : aFrom.getParent()));
            } catch (Exception exc) {
                UIXmlUtilities.addSchVar(vVars, VAR_COPY_SRC_FILE_DIR, "");
            }
            try {
                UIXmlUtilities.addSchVar(vVars, VAR_COPY_SRC_FILE_EXT, (aFrom == null ? "" : FileUtility.getFileExtension(aFrom, false)));
            } catch (Exception exc) {
                UIXmlUtilities.addSchVar(vVars, VAR_COPY_SRC_FILE_EXT, "");
            }

            try {
                UIXmlUtilities.addSchVar(vVars, VAR_COPY_SRC_FILE_NAME, (aFrom == null ? "" : aFrom.getName()));
            } catch (Exception exc) {
                UIXmlUtilities.addSchVar(vVars, VAR_COPY_SRC_FILE_NAME, "");
            }

            try {
                UIXmlUtilities.addSchVar(vVars, VAR_COPY_SRC_FILE_PATH, (aFrom == null ? "" : aFrom.getAbsolutePath()));
            } catch (Exception exc) {
                UIXmlUtilities.addSchVar(vVars, VAR_COPY_SRC_FILE_PATH, "");
            }

            UIXmlUtilities.addSchVar(vVars, VAR_COPY_DST_FILE_DIR, "");
            UIXmlUtilities.addSchVar(vVars, VAR_COPY_DST_FILE_EXT, "");
            UIXmlUtilities.addSchVar(vVars, VAR_COPY_DST_FILE_NAME, "");
            UIXmlUtilities.addSchVar(vVars, VAR_COPY_DST_FILE_PATH, "");

        }
        try {
            return UIXmlUtilities.writeToStringFromDocument(vDoc);
        } catch (Exception exc) {
            LogManager.error(exc);
            return null;
        }
    }


    /*
     **		aFrom		: source URL
     **		aTo			: full path of the destination file
     */
    protected String setCopyURLVars(String aResult, URL aFrom, File aTo, boolean aIsFile, String aEsito, String aMessaggio) {
        Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(aResult);
        Element vVars = vDoc.getRootElement().addElement("Variables");
        UIXmlUtilities.addSchVar(vVars, VAR_COPY_ESITO, aEsito);
        UIXmlUtilities.addSchVar(vVars, VAR_COPY_ESITO_DESC, aMessaggio);
        UIXmlUtilities.addSchVar(vVars, VAR_COPY_TYPE, aIsFile ? "PATHFILE" : "PATHDIR");

        String vExternalForm = aFrom.toExternalForm();
        int vLastSlash = vExternalForm.lastIndexOf("/");
        int vLastDot = vExternalForm.lastIndexOf(".");
        String vParent = vLastSlash > -1 ? vExternalForm.substring(0, vLastSlash) : vExternalForm;
        String vName = vLastSlash > -1 ? vExternalForm.substring(vLastSlash + 1) : vExternalForm;
        String vExt = vLastDot > -1 ? vExternalForm.substring(vLastDot + 1) : vExternalForm;
        String vNameNoExt = (vLastSlash > -1) && (vLastDot > -1) && (vLastSlash < vLastDot) ? vExternalForm.substring(vLastSlash + 1, vLastDot) : vExternalForm;

        if (COPY_ESITO_OK.equals(aEsito)) {
            UIXmlUtilities.addSchVar(vVars, VAR_COPY_FILE_SIZE, "" + aTo.length());
            UIXmlUtilities.addSchVar(vVars, VAR_COPY_SRC_FILE_DIR, vParent);
            UIXmlUtilities.addSchVar(vVars, VAR_COPY_SRC_FILE_EXT, vExt);
            UIXmlUtilities.addSchVar(vVars, VAR_COPY_SRC_FILE_NAME, vName);
            UIXmlUtilities.addSchVar(vVars, VAR_COPY_SRC_FILE_PATH, vExternalForm);

            UIXmlUtilities.addSchVar(vVars, VAR_COPY_DST_FILE_DIR, aTo.getParent());
            UIXmlUtilities.addSchVar(vVars, VAR_COPY_DST_FILE_EXT, FileUtility.getFileExtension(aTo, false));
            UIXmlUtilities.addSchVar(vVars, VAR_COPY_DST_FILE_NAME, aTo.getName());
            UIXmlUtilities.addSchVar(vVars, VAR_COPY_DST_FILE_PATH, aTo.getAbsolutePath());

        } else {
            try {
                UIXmlUtilities.addSchVar(vVars, VAR_COPY_FILE_SIZE, "" + aTo.length());
            } catch (Exception exc) {
                UIXmlUtilities.addSchVar(vVars, VAR_COPY_FILE_SIZE, "");
            }

            try {
                UIXmlUtilities.addSchVar(vVars, VAR_COPY_SRC_FILE_DIR, vParent);
            } catch (Exception exc) {
                UIXmlUtilities.addSchVar(vVars, VAR_COPY_SRC_FILE_DIR, "");
            }
            try {
                UIXmlUtilities.addSchVar(vVars, VAR_COPY_SRC_FILE_EXT, vExt);
            } catch (Exception exc) {
                UIXmlUtilities.addSchVar(vVars, VAR_COPY_SRC_FILE_EXT, "");
            }

            try {
                UIXmlUtilities.addSchVar(vVars, VAR_COPY_SRC_FILE_NAME, vName);
            } catch (Exception exc) {
                UIXmlUtilities.addSchVar(vVars, VAR_COPY_SRC_FILE_NAME, "");
            }

            try {
                UIXmlUtilities.addSchVar(vVars, VAR_COPY_SRC_FILE_PATH, vExternalForm);
            } catch (Exception exc) {
                UIXmlUtilities.addSchVar(vVars, VAR_COPY_SRC_FILE_PATH, "");
            }

            UIXmlUtilities.addSchVar(vVars, VAR_COPY_DST_FILE_DIR, "");
            UIXmlUtilities.addSchVar(vVars, VAR_COPY_DST_FILE_EXT, "");
            UIXmlUtilities.addSchVar(vVars, VAR_COPY_DST_FILE_NAME, "");
            UIXmlUtilities.addSchVar(vVars, VAR_COPY_DST_FILE_PATH, "");


        }
        try {
            return UIXmlUtilities.writeToStringFromDocument(vDoc);
        } catch (Exception exc) {
            LogManager.error(exc);
            return null;
        }
    }


    protected String manageDelete(String aPath, String aFunzMetodo) {
        String vResult = null;
        String vConfDel = iFunInput.getParamValue(PARAM_CONFDEL, CONFDEL_CONF_DEL);
        boolean vConfirmDelete = CONFDEL_CONF_DEL.equals(vConfDel);
        boolean vConfirmSkip = CONFDEL_MSG_ON_ERR.equals(vConfDel);
        int vMsgLevel = CONFDEL_NO_MSG.equals(vConfDel) ? 20 : 65;
        if (aPath == null || aPath.trim().length() == 0) {
            vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), LangManager.getMessage("MSG.0315"), vMsgLevel, STATE.ERROR);
        } else {
            String vResolvedPath = UIVariableManager.resolveRemoteVariables(aPath);
            File vPath = FileUtility.getFile(vResolvedPath);

            if ("YES".equalsIgnoreCase(iFunInput.getParamValue(PARAM_SECURITY_CHECK)) && !UIResourceUtility.isPathAuthorized(vResolvedPath)) {
                String vMsg = null;
                if (SystemUtils.IS_OS_WINDOWS) {
                    vMsg = LangManager.getMsgDef("MSG.0808", "Non sei autorizzato ad accedere alla risorsa %0", vResolvedPath);
                } else {
                    vMsg = LangManager.getMsgDef("XXX.0000", "Non sei autorizzato ad accedere alla risorsa %0, oppure il server non e' configurato correttamente.", vResolvedPath);
                }
                return getXmlMessage(iFunInput, vMsg, "", 30, STATE.ERROR);
            }

            if (StringUtility.isEmpty(vResolvedPath) || !FileUtility.fileExists(vPath)) {
                vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), LangManager.getMessage("MSG.0315") + vResolvedPath, vMsgLevel, STATE.ERROR);
                return vResult;
            } else {
                // Paths under the application's working directory cannot be deleted
                String vUserDir = System.getProperty("user.dir");
                if (StringUtility.startsWith(vPath.getAbsolutePath(), vUserDir, true)) {
                    String vMsg = null;
                    if (SystemUtils.IS_OS_WINDOWS) {
                        vMsg = LangManager.getMsgDef("MSG.0808", "Non sei autorizzato ad accedere alla risorsa %0", vUserDir);
                    } else {
                        vMsg = LangManager.getMsgDef("XXX.0000", "Non sei autorizzato ad accedere alla risorsa %0, oppure il server non e' configurato correttamente.", vUserDir);
                    }
                    return getXmlMessage(iFunInput, vMsg, "", 30, STATE.ERROR);
                } else if (vConfirmDelete) {
                    // Ask for confirmation; the confirmed request comes back with CONFDEL=2
                    UIFunInputStructure vFunInputOk = iFunInput.cloneIt();
                    vFunInputOk.setParamValue(PARAM_CONFDEL, CONFDEL_MSG_ON_ERR);
                    return UIXmlUtilities.getXmlYesNoCancelOption(iFunInput, LangManager.getMessage("MSG.0033"), "", vFunInputOk);
                }
                Document vDocResult = UIXmlUtilities.buildLoocupDocument("UiTelbetix", iFunInput);
                boolean vDeleteOK = false;
                try {
                    vDeleteOK = execDelete(vResolvedPath, aFunzMetodo, vDocResult);
                } catch (RuntimeException exc) {
                    LogManager.log(MainGuiFrame.LOG_CODE, exc.toString(), exc);
                    vDeleteOK = false;
                }
                if (vDeleteOK) {
                    vResult = getXmlMessage(20,
                            LangManager.getMessage("MSG.0070"),
                            STATE.OK);

                } else {
                    Element vMessaggi = (Element) vDocResult.selectSingleNode("/*/Messaggi");
                    if (vMessaggi == null) {
                        vMessaggi = vDocResult.getRootElement().addElement("Messaggi");
                    }

                    Element vEsito = vMessaggi.element("Esito");
                    if (vEsito == null) {
                        vEsito = vMessaggi.addElement("Esito");
                    }
                    vEsito.addAttribute("Stato", "ERRORE");
                    try {
                        vResult = UIXmlUtilities.writeToStringFromDocument(vDocResult);
                    } catch (IOException exc) {
                        vResult = getXmlMessage(vMsgLevel, LangManager.getMessage("MSG.0071"), STATE.ERROR);
                    }
                }
            }
        }
        return vResult;
    }


    /*
     ** Deletes a file or a directory, adding error messages to aResultDoc
     */
    protected boolean execDelete(String aK1, String aFunzMetodo, Document aResultDoc) throws RuntimeException {
        boolean vDelete = true;
        int vMsgLevel = CONFDEL_NO_MSG.equals(iFunInput.getParamValue(PARAM_CONFDEL)) ? 20 : 65;

        File vPath = FileUtility.getFile(aK1);
        String vFiltro = iFunInput.getParamValue(PARAM_FILT);
        String vExclude = iFunInput.getParamValue(PARAM_EXCLUDE);
        PatternFilenameFilter vFExtFilter = null;
        if (vFiltro != null || vExclude != null) {
            vFExtFilter = new PatternFilenameFilter(vFiltro, vExclude);
        }
        if (vPath.isDirectory()) {
            File[] files = null;
            if (vFExtFilter != null) {
                files = vPath.listFiles(vFExtFilter);
            } else {
                files = vPath.listFiles();
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory() && MET_DELETE_ALL.equals(aFunzMetodo)) { // Delete all contents, even if the directory is not empty
                    vDelete = vDelete && execDelete(files[i].getAbsolutePath(), aFunzMetodo, aResultDoc);
                } else {
                    files[i].setWritable(true, false);
                    vDelete = files[i].delete();
                    if (!vDelete) {
                        if (files[i].isDirectory()) {
                            String vMsg = LangManager.getMessage("MSG.0060", files[i].getAbsolutePath());
                            UIXmlUtilities.addMessage(vMsgLevel, vMsg, aResultDoc);
                            throw new RuntimeException(vMsg);
                        } else {
                            String vMsg = LangManager.getMessage("MSG.0317", files[i].getAbsolutePath());
                            UIXmlUtilities.addMessage(vMsgLevel, vMsg, aResultDoc);
                            throw new RuntimeException(vMsg);
                        }
                    }
                }
            }
            if (vFExtFilter == null) {
                vPath.setWritable(true, false);
                vDelete = vPath.delete();
                if (!vDelete) {
                    String vMsg = LangManager.getMessage("MSG.0445", vPath.getAbsolutePath());
                    UIXmlUtilities.addMessage(vMsgLevel, vMsg, aResultDoc);
                    throw new RuntimeException(vMsg);
                }
            }
        } else {
            vPath.setWritable(true, false);
            vDelete = vPath.delete();
            if (!vDelete) {
                if (MainApplication.DEBUG) {
                    LogManager.log(MainGuiFrame.LOG_CODE, "Cannot Delete: " + vPath);
                }
                String vMsg = LangManager.getMessage("MSG.0317", vPath.getAbsolutePath());
                UIXmlUtilities.addMessage(vMsgLevel, vMsg, aResultDoc);
                throw new RuntimeException(vMsg);
            } else {
                if (MainApplication.DEBUG) {
                    LogManager.log(MainGuiFrame.LOG_CODE, "Deleted file: " + vPath);
                }
            }
        }

        return vDelete;
    }

	
	
	private String manageFileWrite(UIFunInputStructure aFunInput) throws Exception{
		String vFileContent = aFunInput.getParamInputValue(PARAM_FILECONTENT);
		if (vFileContent != null){
			String vResult = null;
			String vFileEncoding = aFunInput.getInputValue(PARAM_ENCODING);
			if (vFileEncoding == null) vFileEncoding = aFunInput.getInputValue("ENC","UTF-8");
			String vCharset = aFunInput.getInputValue(PARAM_CHARSET, MainApplication.ENCODING);
			boolean aSilent = true;
			boolean aSetVar = false;
			File vFrom = null;
			String vMD5checksum = aFunInput.getInputValue(PARAM_MD5);
			try {
				vResult = manageFileCopy(null,null, "PATHFILE", aFunInput.getCodiceOggetto1(), aFunInput.getParamValue(PARAM_OVERWRITE_MODE), null, false, true, false, vFileContent, vCharset, vMD5checksum);
			} catch (Exception e) {

				// qui quando presente il parametro FILECONTENT
				
				vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), e.getLocalizedMessage(), aSilent ? 20 : 80, UIMessageObject.TYPE.INFORMATION, aSilent ? null : "ERRORE");
				vResult = addOggettoV2SI_NO(vResult, false);
				if(aSetVar) vResult = setCopyVars(vResult, vFrom, null, true, COPY_ESITO_ERROR, LangManager.getMessage("MSG.0071") + ". " + e.getLocalizedMessage() );
				throw new Exception(vResult, e);
			}
			return vResult;
		}
		
		
		Document vDoc = UIXmlUtilities.buildLoocupDocument("UITelbeTix", aFunInput, 256);
		
		String vTxtTagContent = aFunInput.getInputValue("Txt");
		String vTxtToWrite = aFunInput.getInput();
		if (vTxtTagContent == null) vTxtTagContent = aFunInput.getInputValue("TXT");
		if (vTxtTagContent !=null) vTxtToWrite = vTxtTagContent;

		if (vTxtToWrite == null) vTxtToWrite = "";
		

		String vPathFile = null;

		if (TelbetixUtility.isPathFileObject(aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1()) ||
				TelbetixUtility.isWellKnowFileObject(aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1()) ){
			vPathFile = FileUtility.validateStringAsCompletePath(aFunInput.getCodiceOggetto1());
		}else if (TelbetixUtility.isPathDirObject(aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1()) ||
				TelbetixUtility.isWellKnowFolderObject(aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1())){
			String vName = aFunInput.getCodiceOggetto2();
			if (StringUtility.isEmpty(vName)) vName = "NewFile.txt";
			vPathFile = FileUtility.validateStringAsCompletePath(aFunInput.getCodiceOggetto1() + File.separator + vName);
		}else{
			return getXmlMessage(65, LangManager.getMsgDef("MSG.0859", "Errore: oggetti non definiti o di tipo incompatibile con la funzione richiesta"), STATE.ERROR);
		}

		File f = FileUtility.getFile(vPathFile);
		String vOverwrite = aFunInput.getParamValue(PARAM_OVERWRITE_MODE, "Yes");
		
		boolean vAppend = false;
		if (f.exists()){
			if ("No".equals(vOverwrite)){
				return getXmlMessage(65, LangManager.getMsgDef("MSG.0860", "Errore: il file è già definito."), STATE.ERROR);
			}else if ("Empty".equals(vOverwrite)){
				if (f.length() > 0) return getXmlMessage(65, LangManager.getMsgDef("MSG.0861", "Errore: il file non è vuoto.") , STATE.ERROR);
			}else if ("Ask".equals(vOverwrite)){
			//costruisco la domanda
				
				//preparo il comando corretto 
				UIFunInputStructure vFunInput = new UIFunInputStructure();
				vFunInput.setCompServFunMetodo("INT", "JA_00_05", "WRI");
				vFunInput.setOggetto(1,"J1","PATHFILE",vPathFile);
				vFunInput.setInput(aFunInput.getInput());
				vFunInput.setParametro(aFunInput.getParametro());
				// Imposto sempre il parametro OVERW uguale a 'Yes' per effettuare la sovrascrizione del file
				// in quanto è stato l'utente a scegliere di fare questa operazione
				vFunInput.setParamValue(PARAM_OVERWRITE_MODE, "Yes");
				
				String DOMANDA_1 = LangManager.getMsgDef("MSG.1145","Si");
				String DOMANDA_2 = LangManager.getMsgDef("SGO.0189","No");
				String DOMANDA_3 = LangManager.getMessage("MSG.0001");
				String DOMANDA_1_EXEC = "*ENTER";
				String DOMANDA_2_EXEC = "*F03";
				String DOMANDA_3_EXEC = "*F12";
				
				
				//creo le opzioni
				LoocupMessageOption vOptionOk = new LoocupMessageOption(DOMANDA_1_EXEC, DOMANDA_1,vFunInput.toString()) ;
				LoocupMessageOption vOptionExit = new LoocupMessageOption(DOMANDA_2_EXEC, DOMANDA_2, DOMANDA_2_EXEC) ;
				LoocupMessageOption vOptionAnnulla = new LoocupMessageOption(DOMANDA_3_EXEC, DOMANDA_3, DOMANDA_3_EXEC) ;
				//creo il messaggio
				LoocupMessage vMessageObj = new LoocupMessage(this, LangManager.getMessage("MSG.0316",f.getName()), LangManager.getMessage("MSG.0316",vPathFile), 80, "QUEST", new LoocupMessageOption[] {vOptionOk, vOptionExit,vOptionAnnulla});
				vDoc.getRootElement().addElement("Messaggi").add(vMessageObj.getMessageAsXml());
				String vResult = null;
				try {
					vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
				} catch (IOException e) {
					LogManager.error( e );
				}
				
				if (MainApplication.DEBUG) LogManager.log(MainGuiFrame.LOG_CODE, "UIFileServicemanager: \n\tfunzione ="+aFunInput.toString()+" \n\t restituito="+vResult);
				return vResult;
			}else if ("Append".equals(vOverwrite)){
				vAppend = true;
			}
		}
		
		String vEncoding = aFunInput.getParamValue("ENC",MainApplication.ENCODING);

		return createFile(vPathFile, vTxtToWrite, vEncoding, vAppend);
		
	}


	
	protected String manageNew(UIFunInputStructure aFunInput) {
		String vResult = null;
		String vMetodo = aFunInput.getMetodo();
		String vCodOgg1 = aFunInput.getCodiceOggetto1();
		String vParOgg1 = aFunInput.getParametroOggetto1();
		String vCleanedCodOgg1 = null;
		
		if (vMetodo.equalsIgnoreCase(MET_NEW)){
			vCleanedCodOgg1 = FileUtility.validateStringAsCompletePath(vCodOgg1);
		}else{
			if (vMetodo.equalsIgnoreCase("NEW.FIL")) vParOgg1 = "PATHFILE";
			else vParOgg1 = "PATHDIR";
			if (StringUtility.isNotEmptyString(aFunInput.getCodiceOggetto2())){
				vCleanedCodOgg1 = FileUtility.validateStringAsCompletePath(aFunInput.getCodiceOggetto2() + File.separator + vCodOgg1);
			}else{
				vCleanedCodOgg1 = FileUtility.validateStringAsCompletePath(vCodOgg1);
			}
			
		}
		
		String vSecurityCheck = aFunInput.getParamValue(PARAM_SECURITY_CHECK);
		
		if (TelbetixUtility.isPathFileObject("J1",vParOgg1) ||
				TelbetixUtility.isWellKnowFileObject(aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1()) )
			vResult = manageFileNew(vCleanedCodOgg1, aFunInput);
		else
			vResult = createFolder(vCleanedCodOgg1, "YES".equalsIgnoreCase(vSecurityCheck));
		return vResult;
	}

	
	protected String manageFileNew(String aCleanedCodOgg1, UIFunInputStructure aFunInput) {
		String vResult = null;

		// creo l'elemento contenuto con l'xml -> descrizione dei dati da scrivere all'interno del file
		String vInput = aFunInput.getInput();
		Hashtable <String, String> vParametriInput = UIFunInputStructure.buildParamVarsList(vInput);
		
		/////// ANALISI PARAMETRI
		//// contenuto
		String vData = null;
		String vDataFromInput = vParametriInput.get("Data");
		String vFunFromInput = vParametriInput.get("Fun");
		
		String vOvrFromInput = vParametriInput.get("Ovr");
		String vOutMode = vParametriInput.get("Out");
		if  (vOutMode == null) vOutMode = vParametriInput.get("OUT");
		if  (vOvrFromInput == null) vOvrFromInput = vParametriInput.get("OVR");
		
		String vFileEncoding = vParametriInput.get("Enc");
		if  (vFileEncoding == null) vFileEncoding = vParametriInput.get("ENC");
		
		
		String vResolveVar = vParametriInput.get("VarSol");
		boolean vResolveString = "Yes".equalsIgnoreCase(vResolveVar);
		
		boolean vWriteContent = true;
		
		if (vDataFromInput != null){
			vData = vDataFromInput;
		}else{
			UIFunInputStructure vDataFun =  null;
			if (vFunFromInput != null)  vDataFun = UIFunInputStructure.getFunInputStructure(vFunFromInput);
			Document vDataDoc = null;

			if  (vDataFun != null){
					String vXmlDataString = UIXmlProvider.readXml(vDataFun);//Legge l'xml dalla fonte dati
					vDataDoc = UIXmlUtilities.buildDocumentFromXmlString(vXmlDataString);
					Element vContenuto = null;
					if (vDataDoc != null){
						vContenuto = vDataDoc.getRootElement().element("Contenuto");
						String vDataStr = UIXmlUtilities.getCDataFromElement(vContenuto);
						
						String vCDataString = UIXmlUtilities.getCDataFromElement(vDataDoc.getRootElement());
						if ( vCDataString != null && (! "".equalsIgnoreCase(vCDataString))) vData = vCDataString;
						else vData = "";
					
						
						if ("SIF".equalsIgnoreCase(vOutMode)){
							if (vContenuto != null) vContenuto.detach();
							vDataDoc.getRootElement().addElement("Contenuto").addElement("Link").addText(new File(aCleanedCodOgg1).getAbsolutePath());
							File vFile = new File(aCleanedCodOgg1+"."+ "S02".toLowerCase());
							if (StringUtility.isEmptyString(vFileEncoding))	UIXmlUtilities.buildXmlFileFromDocument(vDataDoc, vFile);
							else UIXmlUtilities.buildXmlFileFromDocument(vDataDoc, vFile, vFileEncoding);
							if (!FileUtility.fileExists(vFile)){
								vResult = getXmlMessage(80, LangManager.getMessage("MSG.0374",vFile.getAbsolutePath()), STATE.ERROR);
							}
						}else if ("SXF".equalsIgnoreCase(vOutMode)){
							if (vFileEncoding == null) vFileEncoding = MainApplication.ENCODING;
							String vFileName = aCleanedCodOgg1;
							File vFile = new File(vFileName.toLowerCase());
							if (StringUtility.isEmptyString(vFileEncoding))	UIXmlUtilities.buildXmlFileFromDocument(vDataDoc, vFile);
							else UIXmlUtilities.buildXmlFileFromDocument(vDataDoc, vFile, vFileEncoding);
							if (!FileUtility.fileExists(vFile)){
								LoocupMessageOption[] vOptions = {new LoocupMessageOption("*ENTER", "Controlla cartella", "F(EXD;*SCO;) 1(J1;PATHDIR;"+vFile.getParentFile().getAbsolutePath()+")"),};
								LoocupMessage vMsg = new LoocupMessage(this, LangManager.getMessage("MSG.0374",vFileName),"Controllare accesso in scrittura alla percorso della cartella", 80, "CONF",vOptions );
								vResult = getXmlMessage(new LoocupMessage[] {vMsg});
							}							
						}else if ("CSV".equalsIgnoreCase(vOutMode)){
							if (vFileEncoding == null) vFileEncoding = MainApplication.ENCODING;					
							String vFileName = aCleanedCodOgg1;
							File vFile = new File(vFileName.toLowerCase());
							if(!vFile.exists()){
								try {
									vFile.createNewFile();
								} catch (IOException e) {
          							Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);
									return UIXmlUtilities.getMessageFromException(e, d, aFunInput);
								}
							}
							
				            FileOutputStream fout = null;
				            FileChannel fc = null;
				            Charset charset = Charset.defaultCharset();
				            try{
								fout = new FileOutputStream(vFile);
								fc = fout.getChannel();
					            // Griglia
					            List<Element> colonne = vDataDoc.getRootElement().element("Griglia").elements("Colonna");
					            StringBuilder header = new StringBuilder("\"");
					            for(int i = 0;i < colonne.size();i++){
					            	Element colonna = colonne.get(i);
					            	String vDesc = colonna.attributeValue("Des");
					            	if(vDesc == null || vDesc.trim().length() <= 0)
					            		vDesc = colonna.attributeValue("Cod");
					            	header.append(StringUtility.replace(vDesc, "\"", "\"\"")).append("\"");
					            	if(i + 1 < colonne.size())
					            		header.append(";\"");
					            }
					            header.append("\r\n");
					            fc.write(ByteBuffer.wrap(header.toString().getBytes(charset)));
					            
								// Righe
					            List<Element> righe = vDataDoc.getRootElement().element("Righe").elements("Riga");
					            for(int i = 0;i < righe.size();i++){
					            	Element riga = righe.get(i);
					            	String fld = riga.attributeValue("Fld");
					            	if(fld.length() > 0){
					            		StringBuilder b = new StringBuilder("\"");
					            		for(int j = 0;j < fld.length();j++){
					            			char c = fld.charAt(j);
					            			if(c == '|'){
					            				b.append("\";\"");
					            			}
					            			else if(c == '"'){
					            				b.append(c).append(c);
					            			}
					            			else{
					            				b.append(c);
					            			}
					            		}
					            		b.append("\"\r\n");
							            fc.write(ByteBuffer.wrap(b.toString().getBytes(charset)));
					            	}
					            }

					            // Ritorno l'oggetto con path del CSV appena creato e J1
          						Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);
          						UIXmlUtilities.addOggetto(d.getRootElement(), "J1", "PATHFILE", vFile.getAbsolutePath(), "");
          						return UIXmlUtilities.writeToStringFromDocument(d);
				            }catch(Exception e){
          						Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);
          						return UIXmlUtilities.getMessageFromException(e, d, aFunInput);
				            }finally{
				            	if(fc != null) try{ fc.close(); }catch(IOException e){ e.printStackTrace(); }
				            	if(fout != null) try{ fout.close(); }catch(IOException e){ e.printStackTrace(); }
				            }
						}						
					}
				}
		}
		if (! "SXF".equalsIgnoreCase(vOutMode) && (! "CNT".equalsIgnoreCase(vOvrFromInput))){
			if (vData != null && (! "".equalsIgnoreCase(vData.trim()))){
				vResult = createFile(aCleanedCodOgg1, vData, vFileEncoding, false);
			} 
			else if ("1".equalsIgnoreCase(aFunInput.getParamValue("Ept", ""))){
				vResult = createFile(aCleanedCodOgg1, null, vFileEncoding, false);
			}
		}	
		return vResult;
	}



	protected String createFile(String aK1, String aContent, String aEncoding, boolean aAppend) {
		String vResult = null;
		File vFile = FileUtility.getFile(aK1);
		try {
			if(!FileUtility.fileExists(vFile.getParentFile())){
				vFile.getParentFile().mkdirs();
			}
			boolean vIsNew = vFile.createNewFile();
			if(aContent != null){
				String vEncoding = aEncoding;
				if(vEncoding == null) vEncoding = MainApplication.ENCODING;
				String vContent = aContent;
				if("UTF-8".equalsIgnoreCase(vEncoding) && (vIsNew || !aAppend)){
					vContent = "\uFEFF"+aContent;
				}
				FileUtility.writeNoExceptionCatch(vContent, vFile, vEncoding, aAppend);
			}
			vResult = getXmlMessage(20, LangManager.getMessage("MSG.0070"), STATE.OK);
		} catch (IOException e) {
			LogManager.error( e );
			vResult = getXmlMessage(80, LangManager.getMessage("MSG.0071") + ": " + e.getLocalizedMessage() , STATE.ERROR);
		}
		return vResult;
	}


	protected String createFolder(String aK1, boolean aSecurityCheck) {
		String vResult = null;
		String vK1 = UIVariableManager.resolveRemoteVariables(aK1);
		if(aSecurityCheck && !UIResourceUtility.isPathAuthorized(vK1)){ //messaggio di errore
			vResult = getXmlMessage(iFunInput, LangManager.getMsgDef("MSG.0808", "Non sei autorizzato ad accedere alla risorsa %0",vK1),"",30, STATE.ERROR);
			return vResult;
		}
		File vFile = FileUtility.getFile(vK1);

		boolean vExistFolder = false, vIsFile = false, vParentCanWrite = true;
		try{
			vExistFolder = FileUtility.fileExists(vFile);
			if(vExistFolder) vIsFile = vFile.isFile();
			if(!vExistFolder && !vIsFile) vParentCanWrite = vFile.getParentFile().canWrite();
		}catch(Exception e){ }

		if(vIsFile){
			vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0323", vK1),"",30, STATE.ERROR);
		}
		else if(vExistFolder){
			vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0314", vK1),"",30, STATE.ERROR);
		}
		else if(vFile.mkdirs()){
			vResult = getXmlMessage(20, LangManager.getMessage("MSG.0070"), STATE.OK);
		}
		else if(!vParentCanWrite){
			vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0324", vK1),"",30, STATE.ERROR);
		}
		else{
			vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0322", vK1),"",30, STATE.ERROR);
		}
		return vResult;
	}

 
	
	/** 
	 * Esegue il movimento di file/cartelle con le seguenti variante:<br>
	 * <ul>
	 * <li>FILE to FILE</li>
	 * <li>FILE to DIR</li>
	 * <li>DIR to DIR</li>
	 * </li>
	 * 
	 * @param String codice oggetto 1 (T1) equivalente alla sorgente
	 * @param String codice oggetto 2 (T2) equivalente alla destinazione
     * @param String OVERW: modalita' di sovrascrittura del file destinazione esistente
     * @param String RENT: se = "TIM" il nome del file destinazione ha timestamp --&gt; file_TIMESTAMPLONG.xxx
     *                     se = "PROseq_length" il nome del file destinazione include numero progressivo con il numero di parti corrispondente 
     *                     a seq_length (default 5)
     *                     se = "DIRTIMnome" il file viene spostato in una sotto-dir nome_TIMESTAMPLONG
     * @param String DIRN: (solo con RENT=DIRTIM e destinazione vuota) se specificato crea la sotto-dir sotto questa cartella
     * 
 	 * @return String result
	 * @throws Exception
     */
    protected String manageMov(UIFunInputStructure aFunInput) throws Exception {
    	
    	String vFromAsString =  UIVariableManager.resolveVariables(aFunInput.getCodiceOggetto1()); 
    	File vFrom = new File(vFromAsString); 
        if (StringUtility.isEmpty(vFromAsString) || !FileUtility.fileExists(vFrom)) {
            throw new Exception(this.getXmlMessage(80, LangManager.getMessage("MSG.0071"), STATE.ERROR));
        }
        
        boolean vCopyEn = "1".equals(aFunInput.getParamValue("CONMV"));
        String vDest = null;
        String vRenameType = aFunInput.getParamValue("RENT");
        String vDirNameIn  = aFunInput.getParamValue("DIRN");
        boolean vAddProgressive = false;
        int vProgLen = -1;
        String vDirName = null;
        boolean vAddTime = false;
        if (vRenameType != null) {
        	// RENT values are checked by prefix in this order: "PRO<n>", then exactly "TIM", then
        	// "DIRTIM<name>". A missing or non-numeric n after PRO falls back to a width of 5, so
        	// "PRO" and "PROx" both give 5.
        	if (vRenameType.indexOf("PRO") == 0) {
        		vAddProgressive = true;
        		try {
        			vProgLen = Integer.parseInt(vRenameType.substring(3));
        		} catch (Exception exc) { vProgLen = 5; }
        	} else {
        		if ("TIM".equals(vRenameType)) {
        			vAddTime = true;;
        		} else {
        			// For "DIRTIM<name>", the text after the prefix becomes the sub-folder base
        			// name. "DIRTIM" on its own leaves the name empty, so no sub-folder is
        			// created. A plain "DIR" prefix leaves it null.
        			if (vRenameType.indexOf("DIRTIM") == 0) {
        				vDirName = vRenameType.substring(6);
        			} else {
	        			if (vRenameType.indexOf("DIR") == 0)
	        				vDirName = null;
        			}
        		}
        	}        
        }
        // A file moved onto a directory-type destination gets its final name built here. An empty
        // destination code falls back to the source's own folder for PRO and TIM. A DIRTIM
        // sub-folder is named name_<millis>, for example "bak_1700000000000".
        if (vFrom.isFile() && TelbetixUtility.isPathDirObject(aFunInput.getTipoOggetto2(), aFunInput.getParametroOggetto2())) {
            File vDestFile = FileUtility.getFile(aFunInput.getCodiceOggetto2());
            if (vDestFile == null || StringUtility.isEmpty(aFunInput.getCodiceOggetto2())) 
                vDestFile = vFrom.getParentFile();
            else 
            	vDestFile = FileUtility.getFile(aFunInput.getCodiceOggetto2());;
            if (vAddProgressive)
	            vDest = getProgressiveFileName(vFrom.getName(), vDestFile, vProgLen);
            else if (vAddTime)
	            vDest = getNowFileName(vFrom.getName(), vDestFile);
	        else if (StringUtility.isNotEmpty(vDirName)) 
	        	if (StringUtility.isNotEmpty(vDirNameIn) && StringUtility.isEmpty(aFunInput.getCodiceOggetto2()))
        			vDest = vFrom.getParent() + File.separator + vDirNameIn + File.separator + vDirName + "_" + String.valueOf(Calendar.getInstance().getTimeInMillis()) + File.separator + vFrom.getName();
        		else 
        		    vDest = aFunInput.getCodiceOggetto2() + File.separator + vDirName + "_" + String.valueOf(Calendar.getInstance().getTimeInMillis()) + File.separator + vFrom.getName();
        	else
            	vDest = aFunInput.getCodiceOggetto2() + File.separator + vFrom.getName();
        } else {
            if (TelbetixUtility.isPathDirObject(aFunInput.getTipoOggetto2(), aFunInput.getParametroOggetto2())) {
            	//solo se REN  toglie il nome della vecchia dir, per tradursi in MOVR (usato x upload/download)
            	if ("REN".equals(vRenameType)) 
            		vDest = aFunInput.getCodiceOggetto2();
            	else {
            		if (vFrom.isFile()) {
            			vDest = aFunInput.getCodiceOggetto2() + File.separator + vFrom.getName();
            		} else
            			vDest = aFunInput.getCodiceOggetto2();
            	}
            } else {
	            vDest = aFunInput.getCodiceOggetto2();					//destinazione
	            // A destination without an extension inherits the source's extension. For example,
	            // "out" with source "in.csv" becomes the canonical path of "out.csv".
	            if (   StringUtility.isNotEmpty(vDest)
	                && StringUtility.isEmptyString(FileUtility.getFileExtension(vDest, true))) {  //se destinazione senza estensione
	            		// aggiunge l'estensione della sorgente
	            	vDest = FileUtility.getFile(vDest.
	                                            concat(FileUtility.getFileExtension(aFunInput.getCodiceOggetto1(),
	                                            		                            true)))
	                                    .getCanonicalPath();
	            }
            }
        }
        
        boolean vSetVar = "1".equals(aFunInput.getParamValue(PARAM_SETVAR, ""));
        boolean vSync = "1".equals(aFunInput.getParamValue(PARAM_SYNC, ""));

        boolean vSilent = "1".equals(aFunInput.getParamValue(PARAM_SILENT));
        boolean vCheck  = "1".equals(aFunInput.getParamValue(PARAM_CHECK, ""));
       	
        return manageFileMov(aFunInput.getCodiceOggetto1(), vDest, aFunInput.getParamValue(PARAM_OVERWRITE_MODE), vSetVar, vSync, vSilent, vCheck);
    }

    
    /**
     * Crea lo stesso nome del nome del file sorgente_now dentro la destinazione  
     * 
     * 
     * @param aFileNameFrom
     * @param aDestFolder
     * @return
     */
    protected String getNowFileName(String aFileNameFrom, File aDestFolder) {
    	String vNowFileName = null;
    	//determino nome file in destinazione
    	int vPosDot = aFileNameFrom.indexOf('.');
	    String vTimeNow = String.valueOf(Calendar.getInstance().getTimeInMillis());

    	if (vPosDot > 0) {
    		vNowFileName = aFileNameFrom.substring(0, vPosDot) + "_" + vTimeNow + aFileNameFrom.substring(vPosDot);
    	} else
        	vNowFileName = aFileNameFrom + "_" + vTimeNow;
    	
        return aDestFolder.getPath() + File.separator + vNowFileName;
    }


    /**
     * Crea lo stesso nome del nome del file sorgente_progressivo dentro la destinazione  
     * 
     * 
     * @param aFileNameFrom
     * @param aDestFolder
     * @return
     */
    protected String getProgressiveFileName(String aFileNameFrom, File aDestFolder, int aProgLen) {
    	String vFileNameNoExt = null;
    	String vExtension = null;
    	File[] vFiles     = null;
    	//determino nome file in destinazione
    	int vPosDot = aFileNameFrom.indexOf('.');
	    String vProgressive = null;

    	if (vPosDot > 0) {
    		vExtension = aFileNameFrom.substring(vPosDot);
    		vFileNameNoExt = aFileNameFrom.substring(0, vPosDot);
    		// With an extension, only names of the form base_*.ext are considered. Without one,
    		// any name that starts with the base is matched, including the source file itself.
    		vFiles     = aDestFolder.listFiles(FileUtility.getPatternFileFilter(vFileNameNoExt + "_*" + vExtension));
    	} else { 
    		vFileNameNoExt = aFileNameFrom;
    		vFiles     = aDestFolder.listFiles(FileUtility.getPatternFileFilter(vFileNameNoExt + "*"));
    	}
    	if (vFiles != null && vFiles.length != 0) {
    		int vMax = -1;
    		for (int i = 0; i < vFiles.length; i++) {
    			try {
    				// Strips the base name and the "_" so the remaining text is the progressive
    				// number: "report_00007.txt" with base "report" gives "00007". Names that fail
    				// to parse are ignored silently.
    				String vTmpName = vFiles[i].getName().substring(vFileNameNoExt.length() + 1);
    				if (vTmpName.indexOf('.') > 0)
    					vTmpName = vTmpName.substring(0, vTmpName.indexOf('.'));
	    			int vProg = Integer.parseInt(vTmpName);
	    			if (vProg > vMax)
	    				vMax = vProg;
    			} catch (Exception exc) {}
    		}
    		// The number after the highest existing one; when nothing parses, or the maximum is
    		// 0, the number is 1, padded to aProgLen by toSizedString.
    		if (vMax > 0)
	    		vProgressive = StringUtility.toSizedString(vMax + 1, aProgLen);
    		else
	    		vProgressive = StringUtility.toSizedString(1, aProgLen);
    	} else
    		vProgressive = StringUtility.toSizedString(1, aProgLen);

        return aDestFolder.getPath() + File.separator + vFileNameNoExt + "_" + vProgressive + (vExtension == null ? "" : vExtension);
    }


    
	/**
	 * Esegue il movimento di file con le seguenti variante:<br>
	 * <ul>
	 * <li>FILE to FILE</li>
	 * <li>FILE to DIR</li>
	 * <li>DIR to DIR</li>
	 * </li>
	 * 
	 * @param String codice oggetto 1 (T1) equivalente al file origine
	 * @param String codice oggetto 2 (T2) equivalente al file destinazione 
	 * @param String overwriteMode
	 *                     modalita' di sovrascrittura del file destinazione esistente
	 * @return String result
	 * @throws Exception
	 */
	protected String manageFileMov(String  aFileFrom,
			                       String  aFileTo,
			                       String  aOverwriteMode,
	                               boolean aSetVar,
	                               boolean vSync,
	                               boolean aSilent,
	                               boolean aCheck             ) throws Exception {

		String vResult = null;
		
		// risolve le variabili contenute nei file origine e destinazione
		aFileFrom = UIVariableManager.resolveRemoteVariables(aFileFrom);
		aFileTo = UIVariableManager.resolveRemoteVariables(aFileTo);
		
		// Verifico che entrambi i path siano autorizzati
		if ("YES".equalsIgnoreCase(iFunInput.getParamValue(PARAM_SECURITY_CHECK))) {
			if (!UIResourceUtility.isPathAuthorized(aFileFrom)) {
				vResult = getXmlMessage(iFunInput, LangManager.getMsgDef("MSG.0808", "Non sei autorizzato ad accedere alla risorsa %0", aFileFrom), "", (aSilent ? 20 : 30), STATE.ERROR);
				throw new Exception(vResult);
			}
		}
		if ("YES".equalsIgnoreCase(iFunInput.getParamValue(PARAM_SECURITY_CHECK))) {
			if (!UIResourceUtility.isPathAuthorized(aFileTo)) {
				vResult = getXmlMessage(iFunInput, LangManager.getMsgDef("MSG.0808", "Non sei autorizzato ad accedere alla risorsa %0", aFileTo), "", (aSilent ? 20 : 30), STATE.ERROR);
				throw new Exception(vResult);
			}
		}
		
		
		//verifica parametro destinazione
		if (StringUtility.isEmpty(aFileTo)) {
			// se modalita' batch o silent
		    if (MainApplication.isMessagesDisabled() || aSilent) {
			    vResult = this.getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), LangManager.getMsgDef("MSG.0960", "ERRORE: Parametri funzione incompleti!"), aSilent ? 20 : 80, STATE.ERROR);
		        vResult = this.addOggettoV2SI_NO(vResult, false);
		        throw new Exception(vResult);
		    }
		    
		    //TODO parametrizzare button obb
		    //se non documentato visualizza messaggio x richieder codice oggetto 2 
			UIObjectSelector vObjSelector = new UIObjectSelector(iMainFrame, 
					                                             iMainFrame, 
					                                             MainGuiFrame.getServerSessionID(), 
					                                             "J1" , 
					                                             iFunInput.getParametroOggetto1(), 
					                                             true, 
					                                             true, 
					                                             null, 
					                                             true, 
					                                             true);
		    FrameUtilites.centraFinestra(vObjSelector, 650, 200);
		    vObjSelector.setVisible(true);
		    Oggetto vFileTo = vObjSelector.getSelectedObject();
		    
		    //Annulla
			if (vFileTo != null) 
		        aFileTo = vFileTo.getCodice();
			if (StringUtility.isEmpty(aFileTo)) {
				//TODO OK con messaggio Annulla
		        vResult = this.getXmlMessage(20, LangManager.getMessage("MSG.0373"), STATE.OK);
			    vResult = this.addOggettoV2SI_NO(vResult, false);
	            if (aSetVar)
                    vResult = this.setCopyVars(vResult, new File(aFileFrom), null, false, COPY_ESITO_CANCEL, LangManager.getMessage("MSG.0373"));
			    return vResult;
			}
			aFileTo = FileUtility.validateStringAsCompletePath(UIVariableManager.resolveVariables(aFileTo));
		}
		
		if (StringUtility.isEmpty(aFileFrom) && StringUtility.isEmpty(aFileTo)) 
			return getXmlMessage(aSilent?20:80, LangManager.getMsgDef("MSG.0961", "Errore: file di origine e destinazione non sono indicati!"), STATE.ERROR);
			
		
		File vFrom = FileUtility.getFile(aFileFrom);
		
		if (vFrom != null && vFrom.exists()) {
			File vTo = FileUtility.getFile(aFileTo);
			// A directory cannot replace an existing file. Any other combination continues.
			if (vFrom.isDirectory() && vTo.exists() && vTo.isFile()) 
				return getXmlMessage(aSilent?20:80, LangManager.getMsgDef("MSG.0962", "Non posso spostare una cartella in un file!"), STATE.ERROR);
			
			boolean success = false;
			// A plain rename is tried only when the target does not exist. Otherwise, or if the
			// rename fails, for example across drives, it falls back to copy then delete. The copy
			// is always run in silent mode here.
			if (!vTo.exists())
				success = vFrom.renameTo(vTo);
			if (!success) { //sposta cartella o file in altra unita' 
				String  vFileFrom       = vFrom.getCanonicalPath();
				String  vFileTo         = vTo.getCanonicalPath();
	            boolean aDelDestBeforeCopy = false;
	            String aProg = null;
				boolean vSilent = true;
				if (vFrom.isDirectory()) 
		   			vResult = this.manageDirCopy(vFileFrom, vFileTo, aOverwriteMode, aDelDestBeforeCopy, aProg, aSetVar, false, vSync, vSilent, aCheck);
				else 
					vResult = this.manageFileCopy("PATHFILE", vFileFrom, (vTo.isDirectory() ? "PATHDIR" : "PATHFILE"), vFileTo, aOverwriteMode, aProg, aSetVar, vSilent, aCheck, null, null, null);
				// The copy result is discarded, and success is reported once deletion completes.
				// The source is not deleted when the destination lies inside it, so a copy into a
				// subfolder is not removed along with its source.
				try {
					if (!FileUtility.isInSubDirectory(vFrom, vTo))
						FileUtility.deleteDirectory(vFrom);
					// iMoveToFile records the final path after a successful move and is reset to
					// null on failure.
					iMoveToFile = vFileTo;
					LogManager.log(MainGuiFrame.LOG_CODE, LangManager.getMessage("MSG.0070"));
					vResult = this.getXmlMessage(iFunInput, LangManager.getMessage("MSG.0070"), "", 20, STATE.OK);
					return vResult;
				} catch (IOException e) {
					LogManager.error(e);
					LogManager.log(MainGuiFrame.LOG_CODE, "Errore impossibile spostare il file: " + vFrom.getAbsolutePath(), e);
					iMoveToFile = null;
					throw new Exception (getXmlMessage(aSilent?20:80, LangManager.getMessage("MSG.0309"), STATE.ERROR));
				}
			} else
				iMoveToFile = vTo.getCanonicalPath();
			
			// tutto ok
			vResult = getXmlMessage(20, LangManager.getMessage("MSG.0070"), STATE.OK);
			
		} else 
			return getXmlMessage(aSilent?20:80, LangManager.getMessage("MSG.0345", aFileFrom), STATE.ERROR);
		 
		return vResult;
		 
	}

	


	/**
	 * Esegue un archivio zip a partire da un file o una cartella
	 * @param aK1 codice dell'oggetto (file o cartella) da inserire nell'archivio zip
	 * @param aT2 tipo dell'oggetto 2 (cartella contenitore)
	 * @param aP2 parametro dell'oggetto 2 (cartella contenitore)
	 * @param aK2 codice dell'oggetto 2 (cartella contenitore); nel caso sia vuoto: <ul>
	 * 					<li>usa il nome sorgente+"zip" se la sorgente e' una cartella, <li>
	 *                  <li>usa il nome della sorgente senza l'ultima eventuale estensione</ul> 
	 * @param aSilent true se niente popup
	 */
	protected String manageZip(String aK1, String aT2, String aP2, String aK2, boolean aSilent) {
		OutputStream vFileOut = null;
		InputStream in = null;
      	try {
      		String vFileToZip = aK1;
        	File zippedFile = null;
	        File src = FileUtility.getFile(aK1);
	    	if ( src == null
	    		|| !src.exists() ) {
	    		if (StringUtility.isEmpty(aK1))
	    			throw new RuntimeException(LangManager.getMsgDef("MSG.0873", "Non e' stato specificato il file o la cartella da comprimere."));
	    		throw new RuntimeException(LangManager.getMsgDef("MSG.0874", "Il file %0 non è valido.", aK1));
	    	}
	    	boolean vIsDirectorySource = src.isDirectory(); 
	    	String vZippedFilePath = null;
	        // K2 can name an existing or creatable folder, giving <K2>/<source name>.zip. It can
	        // be an explicit .zip path. Otherwise ".zip" is appended. The mkdirs call creates any
	        // missing parent folders.
	        if ( StringUtility.isNotEmpty(aK2) ) {
	        	// T1/K1 e T2/K2 sono validi
	        	File dest = FileUtility.getFile(aK2);
	        	if (	(dest.exists() && dest.isDirectory()) 
			   	     || (!dest.exists() && (TelbetixUtility.isWellKnowFolderObject(aT2, aP2) || TelbetixUtility.isPathDirObject(aT2, aP2)))
	        		) { 
			        	// dest è una cartella che esiste o e' una cartella wellknow da creare
			        	//   crea il path a partire dal nome della sorgente  
		    		vZippedFilePath = aK2 + File.separator + src.getName() + ".zip";
		    		zippedFile  = FileUtility.getFileWithMkDirs(new File(aK2, src.getName() + ".zip"));
	        	} else if (aK2.toLowerCase().endsWith(".zip")) {
	        		// K2 e' un vero e proprio file zip espicito--> ok
	        		vZippedFilePath = aK2;
		    		zippedFile = FileUtility.getFileWithMkDirs(aK2);
	        	} else {
	        		// K2 non deve essere una cartella, quindi e' un file, si aggiunge solo l'estensione .zip se necessario
		       		vZippedFilePath = aK2 + ".zip";
		    		zippedFile = FileUtility.getFileWithMkDirs(aK2 + ".zip");
	        	}
	        } else {
	        	// T1/K1 valido, T2/K2 vuoto
        		vZippedFilePath = aK1 + ".zip";
	        	// With no K2, a folder source becomes "<folder>.zip". A file source loses its last
	        	// extension, so "a.b.txt" becomes "a.b.zip". A name without a dot just gets ".zip"
	        	// appended.
	        	if (vIsDirectorySource && StringUtility.isEmpty(aK2)) {
	        		//directory senza destinazione --> usa il nome file 
		    		zippedFile = FileUtility.getFileWithMkDirs(aK1 + ".zip");
	        	} else if (aK1.lastIndexOf('.') > 0) {
	        		// file con punto (potenziale estensione) --> nome destinazione senza l'ultima estensione
	        		vZippedFilePath = aK1.substring(0, aK1.lastIndexOf('.')) + ".zip";
		    		zippedFile = FileUtility.getFileWithMkDirs(aK1.substring(0, aK1.lastIndexOf('.')) + ".zip");
	       		} else 
	        		// file  senza punto --> nome destinazione = aggiungi ".zip" 
		    		zippedFile = FileUtility.getFileWithMkDirs(aK1 + ".zip");
	        }
	    	if (zippedFile != null) {
	    		LogManager.log(MainGuiFrame.LOG_CODE, zippedFile.getAbsolutePath() + " created");
	    		FileUtility.zip(src, zippedFile);
	    	} else {
	    		throw new RuntimeException(LangManager.getMsgDef("MSG.0875", "Non e' stato possibile creare l'archivio %0", vZippedFilePath == null ? "" : vZippedFilePath));
	    	}
        } catch (RuntimeException e) {
			LogManager.error(e);
			return getXmlMessage(iFunInput, e.getMessage(), e.getLocalizedMessage(), aSilent ? 20 : 80, UIMessageObject.TYPE.INFORMATION, aSilent ? null : "ERRORE");
		} catch (Exception e) {
			LogManager.error(e);
			return getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), e.getLocalizedMessage(), aSilent ? 20 : 80, UIMessageObject.TYPE.INFORMATION, aSilent ? null : "ERRORE");
        } finally {
            if (vFileOut != null)
                try {
                	vFileOut.close(); 
				} catch (IOException e) {					
					LogManager.error(e);
				}
            if (in != null)
               try {
            	  in.close(); 
				} catch (IOException e) {
					LogManager.error(e);
				}
        }
        return this.getXmlMessage(20, LangManager.getMessage("MSG.0070"), STATE.OK);
	}

	
	 /**
     * Estrae un file zippato
     * 
     * @param aFunInput
     */
	protected String manageUnzip(UIFunInputStructure aFunInput) {
        try {
		    File vDestFolder = null;
		    File vZipFile    = null;
		    
		    if ( TelbetixUtility.isPathFileObject(aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1()) && StringUtility.isNotEmpty(aFunInput.getCodiceOggetto1())) 
		            vZipFile = FileUtility.getFile(aFunInput.getCodiceOggetto1());
		    
		    if ( TelbetixUtility.isPathDirObject(aFunInput.getTipoOggetto2(), aFunInput.getParametroOggetto2()) && StringUtility.isNotEmpty(aFunInput.getCodiceOggetto2()) ) 
		            vDestFolder = FileUtility.getFile(aFunInput.getCodiceOggetto2());
		    // Nothing is extracted unless K1 is a path-file object with a code. The K2 folder is
		    // dereferenced without a null check, so a missing or non-directory K2 ends in the
		    // generic error. FldCr=1 is passed through as the folder-creation flag.
		    if (vZipFile != null) {
		    	boolean vFolderCreation = aFunInput.getParamValue("FldCr","").equalsIgnoreCase("1"); 
		        FileUtility.unzip(aFunInput.getCodiceOggetto1(), vDestFolder.getAbsolutePath(), vFolderCreation);
		    }
		} catch (Exception e) {
			LogManager.error(e);
			LogManager.log(MainGuiFrame.LOG_CODE, "Errore durante la decompressione.", e);
		    return this.getXmlMessage(80, LangManager.getMessage("MSG.0071"), STATE.ERROR);
		}
		return getXmlMessage(20, LangManager.getMessage("MSG.0070"), STATE.OK);
	}


	/**
     * Estrae un file zippato
     * 
     * @param aFunInput
     */
	protected String manageUnzipOld(UIFunInputStructure aFunInput) {
        int BUFFER = 2048;
        try {
		    File vDestFolder = null;
		    
		    if ( TelbetixUtility.isPathDirObject(aFunInput.getTipoOggetto2(), aFunInput.getParametroOggetto2()) 
		    	  && StringUtility.isNotEmpty(aFunInput.getCodiceOggetto2()) ) 
		            vDestFolder = FileUtility.getFile(aFunInput.getCodiceOggetto2());
		    
		    BufferedOutputStream dest = null;
		    FileInputStream fis = new FileInputStream(aFunInput.getCodiceOggetto1());
		    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
		    ZipEntry entry = zis.getNextEntry();
		    while(entry != null) { 
		    	LogManager.logSYSOUT("Estraggo entry: " + entry.getName());
		    	// Directory entries are skipped, because their folders are created when the files
		    	// inside them are written.
		    	if (entry.isDirectory()) {
		    		LogManager.logSYSOUT("E' una directory, salto");
		    		entry = zis.getNextEntry();
		    		continue;
		    	}
		 LogManager.log(MainGuiFrame.LOG_CODE, "Extracting: " +entry);
		 int count;
		 byte[] data = new byte[BUFFER];
		 FileOutputStream fos = null;
		 if (vDestFolder != null) {
			 //scrive nella cartella destinazione, creando le cartelle necessarie
			 File vEntryFile = FileUtility.getFile(vDestFolder, entry.getName());
			 // Rejects an entry whose name climbs out of the destination folder through "..",
			 // which would otherwise let the archive write anywhere on disk. The whole extraction
			 // stops at the first such entry, and files already written stay in place.
			 if (!isInsideFolder(vDestFolder, vEntryFile))
				 throw new IOException("Entry zip fuori dalla cartella di destinazione: " + entry.getName());
			 File vOutStreamFile = FileUtility.getFileWithMkDirs(vEntryFile);
			 fos = new FileOutputStream(vOutStreamFile);
		 } else {
			 //scrive nella cartella corrente
			 if (!isInsideFolder(new File(".").getAbsoluteFile(), new File(entry.getName())))
				 throw new IOException("Entry zip fuori dalla cartella corrente: " + entry.getName());
			 fos = new FileOutputStream(entry.getName());
		 }
		 // The buffered stream is closed after each entry. If reading or writing throws, it stays
		 // open, as do the zip stream and the file stream, because the catch block closes nothing.
		 dest = new  BufferedOutputStream(fos, BUFFER);
	        while ((count = zis.read(data, 0, BUFFER)) != -1) {
		 dest.write(data, 0, count);
		 }
		 dest.flush();
		 dest.close();
		 // If reading the next entry header throws IllegalArgumentException, for example on an
		 // entry name the stream cannot decode, it tries once more to read the following entry. A
		 // second failure propagates and ends in the error message.
		 try {
		     entry = zis.getNextEntry();
		 } catch (IllegalArgumentException vEx) {
	        entry = zis.getNextEntry();
		 }
		 } //while
		 zis.close();
		 
	     } catch(Exception e) {
	    	 LogManager.error(e);
	    	 LogManager.log(MainGuiFrame.LOG_CODE, "Errore durante la decompressione.", e);
		 return this.getXmlMessage(80, LangManager.getMessage("MSG.0071"), STATE.ERROR);
	     }
		 return getXmlMessage(20, LangManager.getMessage("MSG.0070"), STATE.OK);
	}


	/**
	 * Containment check on canonical paths, so "..", "." and symbolic links are resolved before
	 * comparing. The separator is appended to the base before the prefix test, so a sibling such
	 * as "/data/outX" is not taken as inside "/data/out". The folder itself counts as inside.
	 */
	private static boolean isInsideFolder(File aFolder, File aFile) throws IOException {
		String vBase = aFolder.getCanonicalPath();
		String vPath = aFile.getCanonicalPath();
		String vPrefix = vBase.endsWith(File.separator) ? vBase : vBase + File.separator;
		return vPath.equals(vBase) || vPath.startsWith(vPrefix);
	}


	/**
	 * Visualizza su standard output il nome della entry e la sua percentuale di compressione<br>
	 * 
	 * @param e
	 */
	public static void print(ZipEntry e) {
		
		PrintStream outStr = System.out;
		outStr.print("added " + e.getName());
		// Ratio = (size - compressed) * 100 / size, using integer division. For example, size 1000
		// and compressed 250 give 75%. A size of 0 or -1 (unknown) prints 0% so the division never
		// runs.
		if (e.getMethod() == ZipEntry.DEFLATED) {
		    long size = e.getSize();
		    if (size > 0) {
			long csize = e.getCompressedSize();
			long ratio = ((size - csize) * 100) / size;
			outStr.println(" (deflated " + ratio + "%)");
		    } else {
		    	outStr.println(" (deflated 0%)");
		    }
		} else {
		    outStr.println(" (stored 0%)");
		}
		
	}


    protected void copyFile(final File src, final File dst, final boolean check, final boolean append) throws IOException, AWTException {
        final String vSrcExt = FileUtility.getFileExtension(src, false).toLowerCase();
        final String vDstExt = FileUtility.getFileExtension(dst, false).toLowerCase();
        
        boolean OLD_COPY = false;
        
        // When the extensions differ, the source is decoded as an image and re-encoded in the
        // destination format. If it cannot be read as an image, nothing is written.
        if (src != null && dst != null && !vSrcExt.equalsIgnoreCase(vDstExt)) {
            final Image vImg = ImageUtilities.readImage(src);
            if (vImg != null) {
                ImageUtilities.writeAsImageFile(vImg, dst);
            }
            
        } else {
            if (OLD_COPY) {
                final InputStream in = new FileInputStream(src);
                final OutputStream out = new FileOutputStream(dst);
                try {
                    final byte[] buf = new byte[65536];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                    
                } finally {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                }
                
            } else {
                FileChannel source = null;
                FileChannel destination = null;
                FileInputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    inputStream = new FileInputStream(src);
                    source = inputStream.getChannel();
                    outputStream = new FileOutputStream(dst, append);
                    destination = outputStream.getChannel();
                    
                    // In append mode, writing starts at the current end of the destination, so the
                    // existing content is kept.
                    if (append) {
                        destination.position(dst.length());
                        
                        source.transferTo(0, source.size(), destination);
                        
                    } else {
                        // Without append, the stream was opened in truncate mode and the whole
                        // source is written from offset 0.
                        destination.transferFrom(source, 0, source.size());
                    }
                    
                } finally {
                    if (source != null) {
                        try {
                            source.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (destination != null) {
                        try {
                            destination.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Verification runs in three steps: the destination must exist, the lengths must match,
        // and the CRC32 must match. The CRC comparison is skipped when the source digest comes
        // back null.
        if (check) {
            if (dst == null || dst.exists() == false) {
                throw new RuntimeException(LangManager.getMsgDef("MSG.1109", "Errore nella copia: non è stato creato il file di destinazione!"));
            }
            if (src.length() != dst.length()) {
                throw new RuntimeException(LangManager.getMsgDef("MSG.1110", "Errore nella copia: file sorgente e destinazione hanno dimensioni diverse!"));
            }
            final String vSrcCRC32Digest = FileUtility.crc32Digest(src.getAbsolutePath());
            if (vSrcCRC32Digest != null && !vSrcCRC32Digest.equalsIgnoreCase(FileUtility.crc32Digest(dst.getAbsolutePath()))) {
                throw new RuntimeException(LangManager.getMsgDef("MSG.1111", "Errore nella copia: CRC32 non congruente"));
            }
        }
    }


    protected void copyUrlToLocal(final URL src, final File dst) throws Exception {
        if (src != null) {
            final String vUrlString = src.toExternalForm();
            final String vSite = vUrlString.indexOf("?") > -1 ? vUrlString.substring(0, vUrlString.indexOf("?")) : vUrlString;
            final String vParameters = vUrlString.indexOf("?") > -1 ? vUrlString.substring(vUrlString.indexOf("?") + 1) : "";
            new HTTPRequester();
            HTTPRequester.getFile(vSite, vParameters, dst);
            LogManager.logSYSOUT("Copiato " + src.toExternalForm() + " in " + dst.getAbsolutePath());
        }
    }


    protected String manageOpen(final String aK1, final boolean aUseDesktopIfDefined) {
        String vResult = null;
        boolean vUsedDesktopClassToOpen = false;
        try {
            // An empty key is reported as an error (level 30) and nothing is opened.
            if (StringUtility.isEmpty(aK1)) {
                vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0315"), "", 30, STATE.ERROR);
            } else {
                final File f = FileUtility.getFile(aK1);
                
                // On Windows 2003 the file is handed to the shell through rundll32 instead of
                // Desktop.
                if (aUseDesktopIfDefined && System.getProperty("os.name").toLowerCase().contains("windows 2003")) {
                    final String cmd = "rundll32 url.dll,FileProtocolHandler " + f.getCanonicalPath();
                    Runtime.getRuntime().exec(cmd);
                    
                } else if (aUseDesktopIfDefined && Desktop.isDesktopSupported()) {
                    // This flag is set before the call, so a failure inside Desktop.open can be
                    // retried.
                    vUsedDesktopClassToOpen = true;
                    Desktop.getDesktop().open(f);
                    
                } else {
                    BrowserLauncher.openURL(aK1);
                }
                
                vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0070"), "", 20, STATE.OK);
            }
        } catch (final Exception e) {
            if (vUsedDesktopClassToOpen) {
                // Retrying with aUseDesktopIfDefined false falls through to BrowserLauncher.
                // Because that path never sets the flag, the recursion goes at most one level
                // deep.
                return manageOpen(aK1, false);
                
            } else {
                vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), e.getMessage(), 80, STATE.ERROR);
                LogManager.error(e);
            }
        }
        
        return vResult;
    }


    protected String manageFileCheck(final String aTipo, final String aParametro, final String aK1, final String aMsgType) {
        final Document vDoc = UIXmlUtilities.buildLoocupDocument(iFunInput);
        String vToReturn = null;
        final File vCerca = FileUtility.getFile(aK1);
        if (FileUtility.fileExists(vCerca)) {
            vDoc.getRootElement().addElement("Messaggi").addElement("Esito").addAttribute("Stato", "OK");

            try {
                vToReturn = UIXmlUtilities.writeToStringFromDocument(vDoc);
            } catch (final IOException e) {
                vToReturn = "";
                LogManager.error(e);
            }
        } else {
            String vMsg = null;
            // Folder-type objects get the "create folder" prompt and everything else gets the
            // "create file" prompt. aMsgType chooses whether the prompt shows no name ("SHORT"),
            // only the file name ("NAME") or the full key.
            if (TelbetixUtility.isPathDirObject(aTipo, aParametro) || TelbetixUtility.isWellKnowFolderObject(aTipo, aParametro)) {
                if ("SHORT".equals(aMsgType)) {
                    vMsg = LangManager.getMsgDef("MSG.1112", "La cartella %0 non esiste. Vuoi crearla?", "");
                } else if ("NAME".equals(aMsgType)) {
                    vMsg = LangManager.getMsgDef("MSG.1112", "La cartella %0 non esiste. Vuoi crearla?", vCerca.getName());
                } else {
                    vMsg = LangManager.getMsgDef("MSG.1112", "La cartella %0 non esiste. Vuoi crearla?", aK1);
                }
            } else if ("SHORT".equals(aMsgType)) {
                vMsg = LangManager.getMsgDef("MSG.1113", "Il file %0 non esiste. Vuoi crearlo?", "");
            } else if ("NAME".equals(aMsgType)) {
                vMsg = LangManager.getMsgDef("MSG.1113", "Il file %0 non esiste. Vuoi crearlo?", vCerca.getName());
            } else {
                vMsg = LangManager.getMsgDef("MSG.1113", "Il file %0 non esiste. Vuoi crearlo?", aK1);
            }

            vDoc.getRootElement().addElement("Messaggi").addElement("Esito").addAttribute("Stato", "ERRORE");
            // The Exec attribute lets the client open the creation function for the same object
            // type, parameter and key.
            UIXmlUtilities.addOggetto(vDoc.getRootElement(), aTipo, aParametro, aK1, vMsg, "F(FBK;JA_00_05;NEW) 1(" + aTipo + ";" + aParametro + ";" + aK1 + ")");

            try {
                vToReturn = UIXmlUtilities.writeToStringFromDocument(vDoc);
            } catch (final IOException e) {
                vToReturn = "";
                LogManager.error(e);
            }
        }

        if (MainApplication.DEBUG) {
            LogManager.log(MainGuiFrame.LOG_CODE, "\n\n" + vToReturn + "\n\n");
        }

        return vToReturn;
    }


    protected String manageFileCheckWithVar(final String aPar, final String aK1) {
        String vToReturn = null;
        final File vCerca = FileUtility.getFile(aK1);
        if (FileUtility.fileExists(vCerca)) {
            // The modification time is written as a date code (*YYMD) plus HHmmss, so 14:05:09
            // becomes "140509".
            final Calendar c = new GregorianCalendar();
            c.setTimeInMillis(vCerca.lastModified());
            final SimpleDateFormat f = new SimpleDateFormat("HHmmss");
            // A "PATHDIR" request answers as a folder and leaves ESIDIM empty. Otherwise the type
            // comes from the file system: a directory reports PATHDIR, a file reports PATHFILE,
            // and anything else leaves both empty.
            if (aPar.equalsIgnoreCase("PATHDIR")) {
                vToReturn = "<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>"
                + "<UiTelbetix><Messaggi><Esito Stato=\"OK\"/></Messaggi><Oggetto Tipo=\"J1\" Parametro=\"PATHDIR\" Codice=\"" + UIXmlUtilities.encodeString(aK1) + "\" "
                + "Testo=\"" + UIXmlUtilities.encodeString(LangManager.getMessage("MSG.0385", aK1)) + "\"/>"
                + "<Variables>"
                + "<SetVar Sch.Var=\"ESID(" + UIXmlUtilities.encodeString(LangManager.getMessage("MSG.0385", "")) + ")\"/>"
                + "<SetVar Sch.Var=\"ESIV(1)\"/>"
                + "<SetVar Sch.Var=\"ESIC(R000G204B000)\"/>"
                + "<SetVar Sch.Var=\"ESIDIM()\" />"
                + "<SetVar Sch.Var=\"ESIDTM(" + TelbetixUtility.dateToCode(c, "*YYMD") + ")\" />"
                + "<SetVar Sch.Var=\"ESIORA(" + f.format(c.getTime()) + ")\" />"
                + "</Variables>"
                + "</UiTelbetix>";
            } else {
                String vObjPar = "";
                String vObjTip = "";
                if (vCerca.isDirectory()) {
                    vObjTip = "J1";
                    vObjPar = "PATHDIR";
                } else if (vCerca.isFile()) {
                    vObjTip = "J1";
                    vObjPar = "PATHFILE";
                }

                vToReturn = "<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>"
                + "<UiTelbetix><Messaggi><Esito Stato=\"OK\"/></Messaggi><Oggetto Tipo=\"" + vObjTip + "\" Parametro=\"" + vObjPar + "\" Codice=\"" + UIXmlUtilities.encodeString(aK1) + "\" "
                + "Testo=\"" + UIXmlUtilities.encodeString(LangManager.getMessage("MSG.0386", aK1)) + "\" "
                + " />"
                + "<Variables>"
                + "<SetVar Sch.Var=\"ESID(" + UIXmlUtilities.encodeString(LangManager.getMessage("MSG.0386", "")) + ")\" />"
                + "<SetVar Sch.Var=\"ESIV(1)\" />"
                + "<SetVar Sch.Var=\"ESIC(R000G204B000)\" />"
                + "<SetVar Sch.Var=\"ESIDIM(" + vCerca.length() + ")\" />"
                + "<SetVar Sch.Var=\"ESIDTM(" + TelbetixUtility.dateToCode(c, "*YYMD") + ")\" />"
                + "<SetVar Sch.Var=\"ESIORA(" + f.format(c.getTime()) + ")\" />"
                + "</Variables>"
                + "</UiTelbetix>";

            }
        } else {
            // A missing path gives ESIV(0), a red colour code and an Exec that offers to create
            // it, with the type chosen only by aPar.
            if (aPar.equalsIgnoreCase("PATHDIR")) {
                vToReturn = "<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>"
                + "<UiTelbetix><Messaggi><Esito Stato=\"ERRORE\"/></Messaggi><Oggetto Tipo=\"J1\" Parametro=\"PATHDIR\" Codice=\"" + UIXmlUtilities.encodeString(aK1) + "\" "
                + "Testo=\"" + UIXmlUtilities.encodeString(LangManager.getMessage("MSG.0387", aK1)) + "\" "
                + "Exec=\"F(FBK;JA_00_05;NEW) 1(J1;PATHDIR;" + UIXmlUtilities.encodeString(aK1) + ")\"/>"
                + "<Variables>"
                + "<SetVar Sch.Var=\"ESID(" + UIXmlUtilities.encodeString(LangManager.getMessage("MSG.0388")) + ")\" />"
                + "<SetVar Sch.Var=\"ESIV(0)\" />"
                + "<SetVar Sch.Var=\"ESIC(R255G000B000)\" />"
                + "</Variables>"
                + "</UiTelbetix>";
            } else {
                vToReturn = "<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>"
                + "<UiTelbetix><Messaggi><Esito Stato=\"ERRORE\"/></Messaggi><Oggetto Tipo=\"J1\" Parametro=\"PATHFILE\" Codice=\"" + UIXmlUtilities.encodeString(aK1) + "\" "
                + "Testo=\"" + UIXmlUtilities.encodeString(LangManager.getMessage("MSG.0389", aK1)) + "\" "
                + "Exec=\"F(FBK;JA_00_05;NEW) 1(J1;PATHFILE;" + UIXmlUtilities.encodeString(aK1) + ")\"/>"
                + "<Variables>"
                + "<SetVar Sch.Var=\"ESID(" + UIXmlUtilities.encodeString(LangManager.getMessage("MSG.0390")) + ")\" />"
                + "<SetVar Sch.Var=\"ESIV(0)\" />"
                + "<SetVar Sch.Var=\"ESIC(R255G000B000)\" />"
                + "</Variables>"
                + "</UiTelbetix>";
            }
        }

        if (MainApplication.DEBUG) {
            LogManager.log(MainGuiFrame.LOG_CODE, "\n\n" + vToReturn + "\n\n");
        }

        return vToReturn;
    }


    /**
     * Walks the whole tree under aPath and adds every entry whose name matches the aFileName
     * pattern, directories included. A matching directory is added and is also searched.
     */
    protected static void searchFile(final String aPath, final String aFileName, final Vector<File> aReturn) {
        final File vBaseDirectory = FileUtility.getFile(aPath);
        //cerco tra questi files
        File[] vTmpDir;
        vTmpDir = vBaseDirectory.listFiles();

        // listFiles returns null for a missing path or a non-directory, and this stops the
        // recursion.
        if (vTmpDir != null && vTmpDir.length > 0) {
            for (int i = 0; i < vTmpDir.length; i++) {
                if (StringUtility.isLike(vTmpDir[i].getName(), aFileName)) {
                    aReturn.add(vTmpDir[i]);
                }
                if (vTmpDir[i].isDirectory()) { // processa altre directory
                    searchFile(vTmpDir[i].getAbsolutePath(), aFileName, aReturn);
                }
            }
        }
    }


    /**
     * With a null or empty array, the document is returned without messages.
     */
    protected String getXmlMessage(final LoocupMessage[] aMessageArr) {
        final Document vDoc = UIXmlUtilities.buildLoocupDocument("UiTelbetix", iFunInput);
        if (aMessageArr != null && aMessageArr.length > 0) {
            UIXmlUtilities.addMessage(vDoc, aMessageArr);
        }

        return vDoc.asXML();
    }


    protected String getXmlMessage(final int aLevel, final String aMessageShort, final STATE aErrorState) {
        return getXmlMessage(iFunInput, aMessageShort, "Function: " + iFunInput.toString(), aLevel, aErrorState);
    }


    /**
     * aErrorState does not reach the output here; the reported state depends only on aLevel.
     */
    protected String getXmlMessage(final UIFunInputStructure aFunInput, final String aMessageShort, final String aMessageLong, final int aLevel, final STATE aErrorState) {
        return getXmlMessage(aFunInput, aMessageShort, aMessageLong, aLevel, UIMessageObject.TYPE.INFORMATION, null);
    }


    protected String getXmlMessage(final UIFunInputStructure aFunInput, final String aMessageShort, final String aMessageLong, final int aLevel, final UIMessageObject.TYPE aType, final String aOverrideStato) {
        final Document vDoc = getXmlMessageASDoc(aFunInput, aMessageShort, aMessageLong, aLevel, aType);
        if (vDoc != null) {
            final Element vMessaggi = vDoc.getRootElement().element("Messaggi");
            Element vEsito = vMessaggi.element("Esito");

            // Levels above 60 are reported as "ERRORE" and the rest as "OK", so 80 gives ERRORE
            // and 20 or 30 give OK, unless aOverrideStato is non-null.
            String vStato = aLevel > 60 ? "ERRORE" : "OK";
            if (aOverrideStato != null) {
                vStato = aOverrideStato;
            }
            // A new Esito element is appended under Messaggi, and it carries the state that is
            // returned.
            vEsito = vMessaggi.addElement("Esito");
            vEsito.addAttribute("Stato", vStato);

            try {
                return UIXmlUtilities.writeToStringFromDocument(vDoc);
            } catch (final IOException e) {
                return null;
            }
        } else {
            return null;
        }
    }


    protected Document getXmlMessageASDoc(final UIFunInputStructure aFunInput, final String aMessageShort, final String aMessageLong, final int aLevel, final UIMessageObject.TYPE aType) {
        // The function description embedded in the document is limited to 256 characters.
        final Document vDoc = UIXmlUtilities.buildLoocupDocument("UiTelbetix", aFunInput, 256);
        String vMessageLong = aMessageLong;
        // An empty long message is replaced with the description of this instance's function
        // input, not the one passed in.
        if (StringUtility.isEmpty(vMessageLong)) {
            vMessageLong = "Function: " + iFunInput.toString(false, 256);
        }
        UIXmlUtilities.addMessage(vDoc, aMessageShort, vMessageLong, aLevel, aType);
        return vDoc;
    }


    public static UIGridRow addInXml(final String[] aFields, final int aBarcodeColIndex, final int aDataColIndex, final boolean aCheckPdfImageFile, final int aNumeroCampi, final String aFormatoData, final String aPdfImgFolder) {
    	// Only the odd-indexed entries of aFields are copied, so aNumeroCampi fields give
    	// aNumeroCampi / 2 slots, plus one extra slot when a barcode column is requested. For
    	// example, aNumeroCampi = 7 with no barcode gives 3 slots, and the odd count adds one more
    	// (4 in total).
    	final int vFieldCount = (aNumeroCampi / 2) + (aBarcodeColIndex >= 0 ? 1 : 0);
        // An odd field count reserves one more slot. In both cases the last slot is overwritten
        // afterwards by the last entry of aFields.
        final String[] vValues = aNumeroCampi % 2 == 0 ? new String[vFieldCount] : new String[vFieldCount + 1];
        int k = 0;
        for (int j = 1; j < aNumeroCampi; j += 2) {
            vValues[k] = aFields[j].replaceAll("\"", "");

            // The barcode column is followed by an inserted column holding its first two
            // characters, or "" when the value is shorter. This shifts every later column by one.
            if (aBarcodeColIndex == k) {
                k++;
                try {
                    vValues[k] = vValues[k - 1].substring(0, 2);
                } catch (final Exception exc) {
                    vValues[k] = "";
                }
            } else if (aDataColIndex == k) {
                String vData = vValues[k];
                if (StringUtility.isNotEmpty(vData)) {
                    int vDataFound = -1;
                    // Each format in DF is tried in order, and the first one that parses and
                    // converts successfully wins. A format that accepts the text but fails
                    // conversion lets the loop continue with the next format.
                    for (int i = 0; i < DF.length; i++) {
                        try {
                            final Date d = DF[i].parse(vData);
                            if (d != null) {
                                final Calendar c = Calendar.getInstance();
                                c.setTime(d);
                                String vTipo = "D8";
                                String vParametro = "*YYMD";
                                if (aFormatoData != null) {
                                    try {
                                        // aFormatoData holds a two-character type followed by its
                                        // parameter, as in "D8*YYMD". A value shorter than two
                                        // characters falls back to that default.
                                        vTipo = aFormatoData.substring(0, 2);
                                        vParametro = aFormatoData.substring(2);
                                    } catch (final Exception exc) {
                                        vTipo = "D8";
                                        vParametro = "*YYMD";
                                    }
                                }
                                vData = TelbetixUtility.dateToCode(c, vTipo, vParametro);
                                if (vData != null) {
                                    vValues[k] = vData;
                                    vDataFound = i;
                                    break;
                                }
                            }
                        } catch (final Exception exc) {
                            // After the second format fails, dots in the value are turned into
                            // spaces so the later formats can match dotted dates.
                            if (i == 1 && vData.indexOf('.') > 0) {
                                vData = vData.replace('.', ' ');
                            }
                        }
                    }

                    if (vDataFound < 0) {
                        LogManager.error("non riconosciuta data: " + vData);
                    }
                }
            }
            k++;
        }
        // The last slot always takes the last input field with its quotes removed, even when the
        // loop has already written there.
        vValues[vValues.length - 1] = aFields[aFields.length - 1];
        vValues[vValues.length - 1] = vValues[vValues.length - 1].replaceAll("\"", "");
        
        if (aCheckPdfImageFile && aPdfImgFolder != null) {
        	String vFileName = vValues[vValues.length - 1];
        	// Drops everything up to the last separator and the last three characters, then
        	// appends "pdf". For example "C:\scan\doc01.tif" becomes "doc01." and then "doc01.pdf"
        	// inside aPdfImgFolder. The path is replaced only if that PDF exists, and any failure
        	// leaves the original value.
        	vFileName = vFileName.substring(vFileName.lastIndexOf(File.separatorChar) + 1, vFileName.length() - 3);
        	final File vPdfImg = FileUtility.getFile(aPdfImgFolder + File.separator +  vFileName + "pdf");
        	try {
        		if (FileUtility.fileExists(vPdfImg)) {
                    	vValues[vValues.length - 1] = vPdfImg.getCanonicalPath();
                	}
        	} catch (Exception e) {}
        }
        
        return new UIGridRow("", "", "", vValues);
    }


    protected boolean isListaConDettaglio() {
        // Detail mode is on when the DET parameter is "1" or "SI", in any case.
        return "1".equalsIgnoreCase(iFunInput.getParamValue("DET")) || "SI".equalsIgnoreCase(iFunInput.getParamValue("DET"));
    }


    public static String checkInvalidChars(final String aStringToClean) {
        String vRet = aStringToClean;
        final StringBuffer b = new StringBuffer();
        boolean vModified = false;
        int c;
        boolean valid;
        // Newline and code points 32 to 256 are kept as they are. Others are kept if listed in
        // CHARLIST, otherwise replaced.
        for (int i = 0; i < vRet.length(); i++) {
            c = vRet.codePointAt(i);

            if (!isValidCodePoint(c)) {
                valid = false;
                for (int j = 0; j < CHARLIST.length; j++) {
                    if (CHARLIST[j] == c) {
                        b.append(vRet.charAt(i));
                        valid = true;
                        break;
                    }
                }
                if (!valid) {
                    // Typographic dashes become '-', curly single quotes become '\'', curly double
                    // quotes become '"', and the ellipsis becomes three dots. Any other code point
                    // becomes a space.
                    switch (c) {
                        case 8211:
                        case 8212:
                            b.append('-');
                            break;
                        case 8216:
                        case 8217:
                            b.append('\'');
                            break;
                        case 8220:
                        case 8221:
                            b.append('"');
                            break;
                        case 8230:
                            b.append('.');
                            b.append('.');
                            b.append('.');
                            break;
                        default:
                            b.append(' ');
                    }
                    vModified = true;
                }
            } else {
                b.append(vRet.charAt(i));
            }
        }

        // The input string itself is returned when nothing was replaced.
        if (vModified) {
            vRet = b.toString();
        }

        return vRet;
    }


    private static boolean isValidCodePoint(int c) {
        return (c == 10) || ((c >= 32) && (c <= 256));
    }


    private String renameWithMap() {
        return null;
    }

}
