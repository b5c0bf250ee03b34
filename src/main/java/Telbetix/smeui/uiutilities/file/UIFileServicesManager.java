package Telbetix.smeui.uiutilities.file;

import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;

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
  protected static final Object XMLFORMAT_HTM_LOOCUPLOG;
  //altro
  protected static final Object XMLFORMAT_TXT_LOOCUPLOG;
    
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
}
