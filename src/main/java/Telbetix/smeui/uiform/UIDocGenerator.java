package Telbetix.smeui.uiform;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManagerInstance;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import com.lowagie.text.Chunk;
import com.lowagie.text.DocWriter;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Section;
import com.lowagie.text.html.HtmlWriter;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.rtf.RtfWriter;
import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import org.dom4j.Element;

/**
 * Base for the document generators. It runs as a Thread and builds one document from the loocup
 * XML given to the constructor. The style, font and setup tables below are static, so every
 * generator in the JVM shares them and each new generator reinitialises them.
 */
public abstract class UIDocGenerator
       extends Thread implements UIGeneratorInterface
{
   /**
    * Ordered list of index entries. The key and its chunk are kept in two parallel lists, so
    * position i in one always matches position i in the other. Duplicate keys are kept as separate
    * entries, not merged.
    */
   public class Glossary
   {
       ArrayList iIndexList = new ArrayList();
       ArrayList iIndexTextList = new ArrayList();
       /**
        * Appends to both lists together. Adding to only one would shift every later key against
        * its text.
        */
       public void put(String aIndex, Chunk aDescriptionChunk)
       {
           iIndexList.add(aIndex);
           iIndexTextList.add(aDescriptionChunk);
       }
       /**
        * Valid positions run from 0 to getSize() - 1. Any other value makes ArrayList throw.
        */
       public String getIndex(int aIndex)
       {
           return (String) iIndexList.get(aIndex);
       }
       /**
        * Returns only the text of the stored chunk, without its font.
        */
       public String getIndexText(int aIndex)
       {
           return getIndexChunk(aIndex).content();
       }
        public Chunk getIndexChunk(int aIndex)
       {
           return (Chunk) iIndexTextList.get(aIndex);
       }
       public int getSize()
       {
            return iIndexList.size();
       }
   };

   /**
    * Spazio indivisbile
    */
    public static final String NON_BREAKABLE_SPACE = "\u00A0";
   /*
    * Variabili per la gestione degli stili
    */
   protected Document iToc;
   /**
    * Fonts are built once at class load with Cp1252 encoding and embedding on. They are shared
    * static objects, so changing one alters it for every generator.
    */
   public static Font FONT_TITLE_PAGE = FontFactory.getFont("Helvetica",
                                                            "Cp1252", true,
                                                            (float) 20, Font.BOLD,
                                                            new Color(
      17, 136, 102));

   public static Font
       FONT_LINK_SOLVED_CHAP = FontFactory.getFont(FontFactory.HELVETICA,
                                                   "Cp1252", true,
                                                   (float) 18,
                                                   Font.UNDERLINE | Font.BOLD,
                                                   Color.lightGray);

   public static Font
       FONT_LINK_SOLVED_SECT = FontFactory.getFont(FontFactory.HELVETICA,
                                                   "Cp1252", true,
                                                   (float) 16,
                                                   Font.UNDERLINE | Font.BOLD,
                                                   Color.lightGray);

   public static Font FONT_T01 = FontFactory.getFont("Arial", "Cp1252", true,
       (float) 18, Font.BOLD, Color.red);
   public static Font FONT_T02 = FontFactory.getFont("Arial", "Cp1252", true,
       (float) 16, Font.BOLD, new Color(0, 102, 255));
   public static Font FONT_T03 = FontFactory.getFont("Arial", "Cp1252", true,
       (float) 14, Font.BOLD, Color.black);
   public static Font FONT_R01 = FontFactory.getFont("Helvetica", "Cp1252", true,
       (float) 10, Font.BOLD, Color.black);
   public static Font FONT_R02 = FontFactory.getFont("Courier", "Cp1252", true,
       (float) 10, Font.NORMAL, Color.blue);
   public static Font FONT_R03 = FontFactory.getFont("Arial", "Cp1252", true,
       (float) 9, Font.ITALIC, Color.black);

    public static Font FONT_R04 = FontFactory.getFont(FontFactory.HELVETICA,
       "Cp1252", true, (float) 10, Font.BOLD, Color.black);

    public static Font FONT_R05 = FontFactory.getFont(FontFactory.COURIER,
       "Cp1252", true, (float) 10, Font.NORMAL, Color.blue);

   public static Font FONT_R06 = FontFactory.getFont("Arial",
       "Cp1252", true, (float) 9, Font.ITALIC, Color.black);
   public static Font FONT_R07 = FontFactory.getFont(FontFactory.COURIER,
       "Cp1252", true, (float) 10, Font.NORMAL, Color.black);
   public static Font FONT_DEFAULT = FontFactory.getFont("Arial", "Cp1252", true,
       (float) 10, Font.NORMAL, new Color(0, 0, 0));
   public static Font FONT_INT_TITLE = FontFactory.getFont("Courier", "Cp1252", true,
       (float) 12, Font.UNDERLINE,
       new Color(255, 0, 0));
   public static Font FONT_INT_BODY = FontFactory.getFont("Courier", "Cp1252", true,
       (float) 10, Font.ITALIC, Color.black);
   public static Font FONT_LINK = FontFactory.getFont("Arial", "Cp1252", true,
       (float) 12, Font.UNDERLINE,
       new Color(
      81,
      81,
      255));
   public static Font FONT_LINK_SCH = FontFactory.getFont("Arial", "Cp1252", true,
       (float) 12, Font.NORMAL, new Color(188, 139, 158));
   public static Font FONT_LINK_EXT = FontFactory.getFont("Arial", "Cp1252", true,
       (float) 12, Font.ITALIC, new Color(0, 0, 255));

   public static Font FONT_SECTION_TITLE = FontFactory.getFont("Arial", "Cp1252", true,
       (float) 12, Font.ITALIC,
       Color.pink);
   public static Font FONT_CHAPTER_TITLE = FontFactory.getFont("Arial", "Cp1252", true,
       (float) 14, Font.BOLD, Color.green);
   public static Font FONT_INDEX_TITLE = FontFactory.getFont("Arial", "Cp1252", true,
       (float) 30, Font.BOLD, new Color(0, 0, 0));
   public static Font FONT_INDEX_CHAPTER_TEXT = FontFactory.getFont("Arial", "Cp1252", true,
       (float) 12, Font.ITALIC, new Color(0, 0, 0));
    public static Font FONT_INDEX_TEXT = FontFactory.getFont("Arial", "Cp1252", true,
        (float) 10, Font.ITALIC, new Color(0, 0, 0));

   public static Font FONT_HEADER = FontFactory.getFont("Helvetica", "Cp1252", true,
       (float) 12, Font.NORMAL, Color.white);
   public static Font FONT_FOOTER = FontFactory.getFont("Arial", "Cp1252", true,
       (float) 8, Font.NORMAL, Color.white);

   public static Font PRE_ = FontFactory.getFont("Arial", "Cp1252", true, (float) 10,
       Font.NORMAL);
   public static Font PRE_h_ = FontFactory.getFont("Arial", "Cp1252", true, (float) 10,
       Font.BOLD);
   public static Font PRE_i_ = FontFactory.getFont("Arial", "Cp1252", true, (float) 10,
       Font.ITALIC);
   public static Font PRE_u_ = FontFactory.getFont("Arial", "Cp1252", true, (float) 10,
        Font.UNDERLINE);
   public static Font PRE_r_ = FontFactory.getFont("Arial", "Cp1252", true,
       (float) 10, Font.UNDERLINE,
       Color.decode("#ff0000"));
   public static Font PRE_1_ = FontFactory.getFont("Arial", "Cp1252", true, (float) 12,
       Font.NORMAL, Color.decode("#ff0000"));
   public static Font PRE_2_ = FontFactory.getFont("Arial", "Cp1252", true, (float) 12,
       Font.NORMAL, Color.decode("#0000ff"));
   public static Font PRE_3_ = FontFactory.getFont("Arial", "Cp1252", true, (float) 12,
       Font.NORMAL, Color.decode("#009900"));
   public static Font PRE_4_ = FontFactory.getFont("Arial", "Cp1252", true, (float) 12,
       Font.NORMAL, Color.decode("#ff9999"));
   public static Font PRE_5_ = FontFactory.getFont("Arial", "Cp1252", true, (float) 12,
       Font.NORMAL, Color.decode("#00cc66"));
   public static Font PRE_7_ = FontFactory.getFont("Arial", "Cp1252", true, (float) 10,
       Font.NORMAL, Color.decode("#ff0000"));
   public static Font PRE_8_ = FontFactory.getFont("Arial", "Cp1252", true, (float) 10,
       Font.NORMAL, Color.decode("#0000ff"));
   public static Font PRE_9_ = FontFactory.getFont("Arial", "Cp1252", true, (float) 10,
       Font.NORMAL, Color.decode("#009900"));
   public static Font PRE_B_ = FontFactory.getFont("Arial", "Cp1252", true, (float) 10,
       Font.NORMAL, Color.decode("#ff9999"));
   public static Font PRE_R_ = FontFactory.getFont("Arial", "Cp1252", true, (float) 10,
       Font.NORMAL, Color.decode("#00cc66"));

   public static final int MAX_TABLE_ROWS = 4000;
    public static Color BG_TELBETIX_OGG_COLOR = new Color(255,255,80);

   /**
    * Codes for iDocumentType. UNKNOWN marks a type that is none of PDF, RTF or HTM.
    */
   public static final int UNKNOWN = -1;
   /** i tipi sono un intero identificativo del tipo corrispondente:
    * 0 pdf 1 rtf 2 html
    */
   public static final int PDF = 0;
   public static final int RTF = 1;
   public static final int HTM = 2;

   protected String iDocumentTemplatePath = null;
   public static final String PDF_VERS = "Loocup Pdf Generator v. " +
                                         UIDocGenerator.getModuleSubVersion() +
                                         " del 23/01/2009";
   /*******************
    * Copertine
    *******************/
   public static final int COVER_NONE = 0;
   /* COVER_DEFAULT per generica funzione, COVER_SCH per
    * funzione documentale, COVER_CONCAT per copertina
    * in linea
    **/
   public static final int COVER_DEFAULT = 1;
   public static final int COVER_SCH = 2;
   public static final int COVER_CONCAT = 3;

   /**
    * Carattere di a capo
    */
   public static final String LINE_FEED = "\n";

   /**
    * Inizializzatore del tag.
    */
   public static final String DOC_TAG_INIT = "::";

   /**
    * Oggetto Document di iText.
    */
   protected Document iDocument = null;
   /**
    * Documento xml input.
    */
   protected org.dom4j.Document iXmlDoc = null;
   /**
    * Elemento radice del documento xml.
    */
   protected org.dom4j.Element iRootEl = null;

   /**
    * Writer del documento.
    */
   protected DocWriter iDocWriter = null;
   /**
    * RtfWriter, specializzazione di DocWriter per i documenti RTF.
    */
   protected RtfWriter iRtfWriter = null;
   /**
    * HtmlWriter, specializzazione di DocWriter per i documenti HTML.
    */
   protected HtmlWriter iHtmlWriter = null;
   protected String iOrientamento = "V";
   protected String iPageFormat = "A4";
   protected File iOutFile = null;
   protected File iTocOutFile = null;
   protected File iOutDir = null;
   protected boolean iDeleteOnExit = false;

   protected static int MAX_TEST_VALUE = 8;
   protected static boolean FLAT_DOC = true;
   protected String iDocumentTitle = "";
   protected String iCoverDocText = "";
   protected PdfTemplate iDocTemplate = null;
   protected Element iHeadElement = null;
   protected Element iFooterElement = null;
   /**
    * Numero di documenti che partecipano a formare
    * il documento globale.
    */
   public int iChapterDocumentCounter = 0;
   /**
    * Identificativo della tipologia di copertina
    */
   protected int iCoveredType = COVER_NONE;
   /**
    * Colore della sequenza di testi in copertina
    */
   protected String iCoverTextColor = "R000G000B000";
   /**
    * Colore dello sfondo copertina
    */
   protected String iCoverBgColor = "R255G255B255";
   /**
    * Immagine di sfondo copertina
    */
   private String iCoverImage = null;
   /**
    * Immagine di sfondo ultima copertina
    */
   protected String iLastCoverWatermark = null;
   protected boolean iExistLastCover = false;
   /**
    * Variabile di controllo per la valorizzazione dell'indice
    */
   protected boolean iIsIndexed = false;
   /**
    * Variabile di controllo per l'inserimento di una nuova pagina a fronte
    * di un'interruzione di capitolo (documento)
    */
   protected boolean iNewPageOnChapter = false;
   protected String iIndexTitleFgColor = "R00G00B255";
   protected String iIndexTextFgColor = "R000G000B000";
   protected String iChapterTitleFgColor = "R000G000B000";
   protected String iSectionTitleFgColor = "R000G000B000";
   protected PdfReader iReader = null;
   protected PdfContentByte iBgLayer = null;
   /**
    * Livello massimo riportato.
    */
   public int iMaxLevel = -1;
   /**
    * Indica la modalita di generazione (true = all in one, false = frammentato)
    */
   protected boolean iIsAllInOne = true;

   /**
    * Indica se l'utente è abilitato alla visualizzazione delle informazioni interne (true)
    * oppure alle singole foto dell'oggetto (false).
    */
   protected boolean iIsOnlyXmlView = false;
   /**
    * Indica se è attivo il nuovo layout.
    */
   protected boolean iIsNewLayout = false;
   /**
    * Variabile d'appoggio per recuperare agevolmente i parametri di generazione
    * chiamata (relativi principalmente ai filtri)
    */
   protected Hashtable iFunParams = null;
  /**
   * Nome del progetto che genera il report.
   */
  public static String PROJECT_NAME = null;
  /**
   * Stays PDF unless a subclass or a setup sets another type.
   */
  protected int iDocumentType = PDF;

   protected MainGuiFrame iMainFrame = null;
   /**
    * Dominio diretto
    */
   protected PdfContentByte iDirectCb = null;
   /**
    * Elemento di setup xml (qui si può trovare ogni impostazione
    * di modalità di stampa).
    */
   protected Element iSetupElement = null;
   /**
    * Stack per gestire la decodifica del nodo funzione
    */
   protected ArrayList<String> iDecOpened = new ArrayList<>();
   /**
    * Funzione richiesta
    */
   protected String iStartingFunction = null;
   /**
    * Colore di foreground della matricola riprodotta in ogni
    * pagina (se ammessa).
    */
   protected String iFgMatColor = "R000G000B000";
   /**
    * Colore di background della matricola riprodotta in ogni
    * pagina (se ammessa).
    */
   protected String iBgMatColor = "R255G255B255";
   /**
    * Dimensione di font della matricola riprodotta in ogni
    * pagina (se ammessa).
    */
   protected String iFontMatSize = "8";
   /**
    * Posizione di scrittura sul documento
    */
   protected float iActualWriterPosition = 0.0f;
   /**
    * Ultima sezione di capitoli trattata (utile per poter riconoscere
    * aggiunte e chiusure di sezioni di capitoli).
    */
   protected static Section iLastManagedSection = null;
   /**
    * Indica se accettata la visualizzazione della legenda.
    * L'accettazione è determinata dalle impostazioni di setup
    * del documento da generare. Di default è false.
    */
   protected boolean iIsLegendaVisible = false;

   /**
    * Primo elemento di telbetix (secondo numero in Legenda)
   */
   protected Oggetto iOggetto1 = null;
   /**
    * Secondo elemento di telbetix (terzo numero in Legenda)
   */
   protected Oggetto iOggetto2 = null;
   /**
    * Terzo elemento di telbetix (quarto numero in Legenda)
   */
   protected Oggetto iOggetto3 = null;
   public Glossary iGlossary;

   /**
    * Istruzione per permettere o meno la traduzione del contenuto
    * in smetext.
    */
   protected boolean iNoTransformContent;
   /**
    * Indica la necessita di applicare il filtro per la generazione in BN.
    */
   protected boolean iIsBlackAndWhite = false;
   /**
    * Filtro gestione colori in BN
    */
   protected UIPdfColor iFilteredColor;
   /**
    * Indica se si deve splittare a forza la tabella per inserirla in pagine
    * differenti.
    */
   protected boolean iIsSplittedTable;
   /**
    * Nome del file dello schema di supporto da produrre.
    */
   protected String iSchemaFileName = "";
   /**
      Indica se era richiesta la prima pagina aperta con il riquadro
    */
   protected boolean iOpenProduced = false;
   /**
    * Password richiesta (null se non richiesta)
    */
   protected String iPassword = null;
   /**
    * encoding del sistema
    */
   protected String iFileEncoding = System.getProperties().getProperty("file.encoding");
   /*
     Indica se mostrare la numerazione delle sezioni
    */
   boolean iIsSectionNumberVisible = false;
   /**
    * Numero pagine per foglio
    */
   protected int iPagPerFoglio;
   protected String[] iMailDestination;
   protected String iMailFrom;
   protected String[] iMailCc;
   protected String[] iMailBcc;
   protected String iMailObj;
   protected String iMailTxt;
   protected boolean iMailPdf;
   protected String iMailNotif;
   protected String iMailServer;
   protected String[] iMailAtt;
   protected Element iCoverSez = null;

   /**
    * Tabella di definizione font
    */
   public static Hashtable iFontTableDefinition = new Hashtable();
   /**
    * Tabella di definizione fraseggi
    */
   public static Hashtable iPhraseTableDefinition = new Hashtable();
   /**
    * Tabella di definizione paragrafi
    */
   public static Hashtable iParagraphTableDefinition = new Hashtable();
   /**
    * Tabella di definizione del documento
    */
   public static Hashtable iDocumentTableDefinition = new Hashtable();
   /**
    * Tabella di definizione del titolo introduttivo
    */
   public static Hashtable iDocTitleTableDefinition = new Hashtable();
   public static Hashtable iFooterTableDefinition = new Hashtable();
   public static Hashtable iHeaderTableDefinition = new Hashtable();
   public static Font DEFAULT_FONT = UIDocGenerator.FONT_DEFAULT;
   public static float DEFAULT_INDENT_RIGHT = 0;
   public static float DEFAULT_INDENT_LEFT = 0;
   /**
    * Allineamento corrente
    */
   public static int DEFAULT_ALIGNMENT = 0;
   /**
    * Spaziatura indice documento
    */
   public static float DEFAULT_LEADING = 10;
   public static float LIST_ITEM_INDENT = 10;

   public static int HEADER_BORDER_TYPE = 1;
   public static int FOOTER_BORDER_TYPE = 1;
   /**
    * Header and footer images, numbering and text are static, so they carry over from one
    * generator to the next. initGenerator clears only the two images.
    */
   protected static Image iHeadImg = null;
   protected static Image iFootImg = null;
   protected static boolean iIsNumberedHead = false;
   protected static boolean iIsNumberedFoot = false;
   protected static String iFootText = "";
   protected static String iHeadText = "";
   /**
    * Elemento di setup operativo (i.e., setup G30)
    */
   public static Element G30_SETUP_ELEMENT = null;
   /**
    * indica che è stato trovato un setup "fisico"
    */
   protected static boolean EXIST_SETUP_IN_FILE = false;
   protected static boolean iIsTotPagNumbered = false;

   public Element iFileSetupElement = null;
   protected String iProposedFileName = "";

   protected boolean iShowSetup = true;
   protected boolean iIsBatchMode = false;
   protected int iLastListSize = 0;

   private static UIVariableManagerInstance iVariableManager = null;
   /**
    * Elemento di setup anche personalizzato
   */
   protected Element iMainSetupEl = null;
   /**
    * File di Setup Comune per le configurazioni di stile
    */
   protected static String DEFAULT_STYLE_CFG_FILE = "setupdocstyle.xml";
   /**
    * File di Setup Comune per le configurazioni della modalita di stampa
    */
   protected static String DEFAULT_PRINT_CFG_FILE = "setupdocprint.xml";

   protected static String LAST_PRINT_CFG_SETUP = null;
   /**
    * Indica se è ammessa (se necessaria) la ricerca del setup Custom
    * lungo la gerarchia
    */
   protected boolean iInheritPrintSetup = false;
   private boolean iOverwriteGenerated = false;
   private String iCovImgMode;

   private String iPosTxtCov;
   private boolean iIndexIsAtBeginning = false;
   protected GenericGuiEvent iGuiEvent;

   //
   // Cache (separata dal file attualmente in uso) di setup delle istruzioni della stampa.
   //
   protected static Hashtable LOADED_PRINT_SETUP_TABLE = new Hashtable();
   //
   // Tabelle di cache degli stili
   //
   protected static Hashtable LOADED_STYLES_SETUP_TABLE = new Hashtable();

   /**
    * Costante di costruzione del logcode
    */
   protected static String iLogCode = "CDOC";

   //
   // Padding delle celle di tabella
   //
   protected static float TABLECELL_PADDING_TOP = 5;
   protected static float TABLECELL_PADDING_BOTTOM = 5;
   protected static float TABLECELL_PADDING_LEFT = 5;
   protected static float TABLECELL_PADDING_RIGHT = 5;

   /**
    * Indica se il setup rilevato è quello di tipo nuovo
    */
    protected boolean iIsNewSetupTested = false;
    protected boolean iIsNewSetup = false;

    /**
     * Empty when *LANGUAGE is unset or equals IT in any letter case. Otherwise it holds the
     * variable's value, so "EN" gives "EN" and "it" gives "".
     */
    protected String iLanguage = UIVariableManager.getVarValue("*LANGUAGE")!=null&&!"IT".equalsIgnoreCase(UIVariableManager.getVarValue("*LANGUAGE"))?UIVariableManager.getVarValue("*LANGUAGE"):"";

   /**
    * Mappa dei riferimenti agli stili configurati della funzione
    */
   protected static HashMap CONFIGURED_STYLE_MAP = null;

   /**
    * Indica se è attivo il controllo dei lock sui file (variabile FILE_LOCK_CHECKING = "1")
    */
   protected static boolean FILE_LOCK_CHECKING = "1".equalsIgnoreCase(UIVariableManager.getVarValue("FILE_LOCK_CHECKING"));
   /**
    * Copies the static flag, which is read once when the class loads. A later change to the
    * FILE_LOCK_CHECKING variable does not reach new generators.
    */
   protected boolean iAvoidFileLock = UIDocGenerator.FILE_LOCK_CHECKING;

   /**
    * Builds the map on the first call only. Values are the UITextStyle objects stored by
    * configureStyleMap, keyed by the style's Name attribute.
    */
   public static HashMap<String, UITextStyle> getConfiguredStyleMap()
   {
      // After the first call the map is never null again. A setup that failed to load therefore
      // leaves it empty for the life of the JVM and is not reread.
      if(CONFIGURED_STYLE_MAP == null)
      {
         configureStyleMap();
      }
      return CONFIGURED_STYLE_MAP;
   }

    /**
    * Restituisce il codice di log.
     *
     * @return java.lang.String
    */
   public static String getLogCode()
   {
      return iLogCode;
   }
    /**
    * Restituisce la lingua del generatore.
     *
     * @return java.lang.String
    */
    public String getLanguage()
   {
      return iLanguage;
   }
    /**
    * Configura la mappa degli stili mediante la lettura del setup xml
    * <p>
    */
    private static void configureStyleMap()
   {
        // The map is created before the setup is read. A missing document, root, Sez or Styles
        // element therefore leaves it empty rather than null.
        if (CONFIGURED_STYLE_MAP == null)
        {
       CONFIGURED_STYLE_MAP = new HashMap();
           String vXmlStyleString = UIXmlProvider.readXml(UIFunctionDecoder.getFunInputStructure("F(EXD;*SCO;)2(MB;SCP_SCH;J3_SET_STD)"));
           org.dom4j.Document vSetDoc = UIXmlUtilities.buildDocumentFromXmlString(vXmlStyleString);

       if (vSetDoc != null)
       {
            org.dom4j.Element vRoot = vSetDoc.getRootElement();
            if (vRoot != null)
            {
                org.dom4j.Element vSezEl = vRoot.element("Sez");

                if (vSezEl != null)
                {
                    org.dom4j.Element vStylesEl = vSezEl.element("Styles");

                    if (vStylesEl != null)
                    {
                        ArrayList vStyleList = new ArrayList(vStylesEl.elements());
                        Iterator vStyleIter = vStyleList.iterator();

                    //
                    // Carico la mappa degli stili
                    LogManager.logSYSOUT("Carico stile UIDocGenerator");
                    // Header row for the tab-separated dump below. Its columns follow the same
                    // order as the line logged for each style.
                    LogManager.logSYSOUT("NAME\t\tFG\t\tBG\t\tIT\t\tBD\t\tUL");

                        while (vStyleIter.hasNext())
                        {
                            Element vStyleEl = (Element)vStyleIter.next();

                            if (vStyleEl != null)
                            {
                                String vName = vStyleEl.attributeValue("Name");
                                // A missing attribute defaults to a black foreground, no
                                // background, and italic, bold and underline all off.
                                String vForeColor = vStyleEl.attributeValue("FontColor", "R000G000B000");
                                String vBackColor = vStyleEl.attributeValue("BackColor", null);
                                String vUnderline = vStyleEl.attributeValue("FontULine", "No");
                                String vBold = vStyleEl.attributeValue("FontBold", "No");
                                String vItalic = vStyleEl.attributeValue("FontItalic", "No");

                                LogManager.logSYSOUT(vName+"\t\t"+vForeColor+"\t\t"+vBackColor+"\t\t"+vItalic+"\t\t"+vBold+"\t\t"+vUnderline);

                                // A style without a Name is logged but not stored. A repeated Name
                                // replaces the style stored earlier under it.
                                if (vName != null)
                                {
                                Color vBgColor = TelbetixFormatUtility.colorCodeToColorObj(vBackColor);
                                Color vFgColor = TelbetixFormatUtility.colorCodeToColorObj(vForeColor);
                                UITextStyle vStyle = new UITextStyle(vName, vFgColor, vBgColor, UIXmlUtilities.isPositiveAttribute(vItalic), UIXmlUtilities.isPositiveAttribute(vBold),
                                                                        UIXmlUtilities.isPositiveAttribute(vUnderline), false);
                                    CONFIGURED_STYLE_MAP.put(vName, vStyle);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
   }

    /**
    * Metodo di inizializzazione della classe generatore.
    * <p>
    *
    */
   private void initGenerator()
   {
      iFileSetupElement = null;
      EXIST_SETUP_IN_FILE = false;
      iShowSetup = true;
      iHeadImg = null;
      iFootImg = null;
      iFontTableDefinition = new Hashtable();
      iPhraseTableDefinition = new Hashtable();
      iParagraphTableDefinition = new Hashtable();
      iDocumentTableDefinition = new Hashtable();
      iDocTitleTableDefinition = new Hashtable();
      iFooterTableDefinition = new Hashtable();
      iHeaderTableDefinition = new Hashtable();
      // DEFAULT_FONT is shared, so pointing it back at FONT_DEFAULT undoes any change made while
      // building an earlier document.
      DEFAULT_FONT = UIDocGenerator.FONT_DEFAULT;
      iFilteredColor = new UIPdfColor(this);
      // Inizializza la configurazione della form
      UIFormModule.initConfiguration();
      //
      // Lettura del setup del programma dal documento xml
      //
      iMainSetupEl = UIDocGenerator.retrieveFRMSetup(UIXmlUtilities.getSetupElementFromLoocupXml(iXmlDoc), DEFAULT_PRINT_CFG_FILE);
      if (iMainSetupEl != null)
      {
         if (MainApplication.DEBUG)
         {
            LogManager.log(iLogCode, "iMainSetupEl= " + iMainSetupEl.asXML());
         }
      }
   }

   /**
    * Costruttore
    */
    public UIDocGenerator(org.dom4j.Document aXmlDocument, boolean aInheritPrintSetup)
   {
      super();

      //
      // Si controlla la necessità di logging su file
      //
      boolean vLogOnFile = "1".equals(UIVariableManager.getVarValue("*FRM.DBG"));

      // iLogCode is static. Once it is switched to CFRM it stays so for every later generator,
      // since this class never sets it back.
      if (vLogOnFile)
      {
         iLogCode = "CFRM";
      }

      // Must be assigned before initGenerator, which reads the setup from this document.
      iXmlDoc = aXmlDocument;

        if (iXmlDoc != null)
        {
            // getGenCod runs before the subclass constructor body, so its implementation must not
            // depend on subclass fields. The copy is named from *NOWMILLIS plus ".xml" under
            // FRM/<gen code>, so 1700000000000 gives 1700000000000.xml. Two generators built in
            // the same millisecond with the same code use the same name.
            File vFile = FileUtility.getLoocupTempFile(MainGuiFrame.getServerSessionID(), "FRM" + File.separator + getGenCod(),
                                                         UIVariableManager.getVarValue("*NOWMILLIS").concat(".xml"));
            // The copy of the input XML is removed only when the JVM exits.
            vFile.deleteOnExit();
            UIXmlUtilities.buildXmlFileFromDocument(iXmlDoc, vFile);

            // analisi della funzione documentale richiesta
            Element vRoot = iXmlDoc.getRootElement();

            if (vRoot != null)
            {
                Element vServiceEl = vRoot.element("Service");
                if (vServiceEl != null)
                {
                    String vService = vServiceEl.attributeValue("Funzione");
                    UIFunctionDecoder vDecoder = new UIFunctionDecoder(vService);
                    vDecoder.getK2();
                }
            }
        }

      iInheritPrintSetup = aInheritPrintSetup;
      //
      // N.B.: va sempre inizializzato il generatore prima di impostare
      // le variabili non di default
      //
      initGenerator();
      // Variables and print setup are applied after initGenerator. Its reset of the static tables
      // would otherwise discard what these steps set.
      if (iXmlDoc != null && iXmlDoc.getRootElement().element("Variables") != null)
         loadDocumentVariables(iXmlDoc.getRootElement().element("Variables"));
      // Only an old-style setup is passed to loadPrintSetup. A new-style setup is only logged
      // here.
      if (iMainSetupEl != null && !isNewSetup())
      {
         loadPrintSetup(UIDocGenerator.retrieveFRMSetup(iMainSetupEl, DEFAULT_PRINT_CFG_FILE), this);
      }
      else if (isNewSetup())
      {
         LogManager.logSYSOUT("New setup");
      }
   }

   /**
    * Loads the setup file at aPath and returns its Program/FRM/aPieceName element. Returns null
    * when any of these levels is missing.
    */
   public static Element retrieveRightSetupPieceFromConfiguration(String aPath, String aPieceName)
   {
       org.dom4j.Document vSetupDoc = UIXmlUtilities.buildDocumentFromXmlFile(aPath);
       Element vSetupEl = UIXmlUtilities.getSetupElementFromLoocupXml(vSetupDoc);
      return retrieveRightSetupPieceFromConfiguration( vSetupEl, aPieceName);
   }

   /**
    * Walks Program, then FRM, then aPieceName, taking the first child with each name. Returns null
    * if aSetupEl or any of these elements is absent.
    */
   public static Element retrieveRightSetupPieceFromConfiguration(Element aSetupEl, String aPieceName)
   {
      Element vSetupProgramFRM = null;
      Element vSetupEl = aSetupEl;
      if (vSetupEl != null)
      {
         vSetupProgramFRM = null;
         Element vSetupProgramElement = vSetupEl.element("Program");
         if (vSetupProgramElement != null)
         {
            vSetupProgramFRM = vSetupProgramElement.element("FRM");

                if (vSetupProgramFRM != null)
                {
                    vSetupProgramFRM = vSetupProgramFRM.element(aPieceName);
                    return vSetupProgramFRM;
                }
         }
      }
      return null;
   }

}
