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
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.BadElementException;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Table;
import java.awt.Point;
import Telbetix.smedg.utility.TableFromFunctionResponse;
import Telbetix.smeui.uiform.sch.UIPdfSchGenerator;
import Telbetix.smeui.uiutilities.UICommonUtilities;
import com.lowagie.text.List;
import java.io.IOException;
import java.net.MalformedURLException;
import Telbetix.smec_s.utility.EnhancedStringTokenizer;
import com.lowagie.text.ListItem;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.pdf.PdfPageEventHelper;
import Telbetix.smec_s.utility.StringUtility;
import com.lowagie.text.pdf.PdfPageEvent;
import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.UILoocupMenuBar;
import Telbetix.smeui.uidoc.viewer.UIHtmlDocGenerator;
import Telbetix.smeui.uiform.doc.UIPdfDocGenerator;
import com.lowagie.text.PageSize;
import java.util.Arrays;
import java.io.FileNotFoundException;
import com.lowagie.text.Graphic;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Jpeg;
import com.lowagie.text.pdf.ColumnText;
import java.net.URL;
import com.lowagie.text.pdf.PdfEncryptor;
import java.io.OutputStream;
import Telbetix.smedg.Utility;
import Telbetix.smens.manager.MailManager;
import Telbetix.smeui.uiform.page.UIDocBack;
import Telbetix.smeui.uiform.page.UIDocCover;
import Telbetix.smeui.uimainmodule.events.PdfFormEvent;
import Telbetix.smeui.uiparg30.UIG30Utility;
import com.lowagie.tools.plugins.Concat;
import java.io.FileOutputStream;
import java.util.Enumeration;
import Telbetix.smeui.uidoc.viewer.UIDocViewer;
import org.dom4j.Attribute;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import com.lowagie.text.Cell;
import Telbetix.smec_s.utility.URLUtility;
import Telbetix.smedg.utility.ImageUtilities;
import java.awt.AWTException;
import Telbetix.smedg.PDFGenerator;
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;
import com.sun.pdfview.decrypt.PDFAuthenticationFailureException;
import java.io.FileInputStream;
import java.nio.ByteBuffer;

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
           return getIndexChunk(aIndex).getContent();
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


	/**************************************************************************
	 * - Recupera il setup FRM, completando le parti mancanti con quelle
	 *   del setup generato o caricato dal file di default.
	 **************************************************************************/
	public static Element retrieveFRMSetup(Element aSetupEl, String aDefaultFilePath) {
		Element vSetupEl = aSetupEl;
		
		if (vSetupEl!=null) {
			if ("FRM".equalsIgnoreCase(vSetupEl.getName()))
				return vSetupEl;			
		
			Element vSetupProgramElement = vSetupEl.element("Program");
			if (vSetupProgramElement!=null) {
				Element vSetupProgramFRMElement = vSetupProgramElement.element("FRM");
				if (vSetupProgramFRMElement!=null) {
					Element vGeneratedSetupEl = null;
					// The && chain binds tighter than the ||s, so the setup is accepted as it
					// stands when it has all nine sections, when it has a SecList, or when Type is
					// Pdf. Anything else gets its missing parts from the default file.
					if (vSetupProgramFRMElement.element("DOC")!= null && vSetupProgramFRMElement.element("FMT")!= null && vSetupProgramFRMElement.element("COV")!= null && vSetupProgramFRMElement.element("IDX")!= null && vSetupProgramFRMElement.element("HEA")!= null && vSetupProgramFRMElement.element("FOO")!= null && vSetupProgramFRMElement.element("MOD")!= null && vSetupProgramFRMElement.element("LAY")!= null && vSetupProgramFRMElement.element("STY")!= null
							|| vSetupProgramFRMElement.element("SecList")!= null
							|| "Pdf".equalsIgnoreCase(vSetupProgramFRMElement.attributeValue("Type"))) {
						if ("Pdf".equalsIgnoreCase(vSetupProgramFRMElement.attributeValue("Type")))
							vGeneratedSetupEl = vSetupProgramFRMElement;
						else {
							if (vSetupProgramFRMElement.element("SecList")!= null) {
								// For a SecList, the system, environment and user text is passed
								// along with an empty document text.
								String vSysText = "Sistema " + MainGuiFrame.getSystem() + 
										",\nAmbiente " + MainGuiFrame.getDescAmbiente() +
										",\nUtente " + MainGuiFrame.getUser() + "\n";
								String vDocumentText = "";
								vGeneratedSetupEl = Telbetix.smeui.uiform.UIDocGenerator.convertG30SecListElementToSetupElement(vSetupProgramFRMElement.element("SecList"),
										"", vDocumentText, vSysText) ;
							}
						}
					} else {
						vGeneratedSetupEl = retrieveFRMSetupFromFile(aDefaultFilePath);
						if (vGeneratedSetupEl == null)
							return vSetupProgramFRMElement;
					}
					// Each missing section is filled with a copy, because a dom4j element that
					// already has a parent cannot be added elsewhere. Copying also keeps the
					// cached file setup from being changed. The caller's element is modified in
					// place. For Type Pdf the source is the element itself, so missing sections
					// stay missing.
					if (vSetupProgramFRMElement.element("DOC")== null) {
						Element vSingleFromFileSetupEl = vGeneratedSetupEl.element("DOC");
						if (vSingleFromFileSetupEl!=null)
							vSetupProgramFRMElement.add(vSingleFromFileSetupEl.createCopy());
					}
					if (vSetupProgramFRMElement.element("FMT")== null) {
						Element vSingleFromFileSetupEl = vGeneratedSetupEl.element("FMT");
						if (vSingleFromFileSetupEl!=null)
							vSetupProgramFRMElement.add(vSingleFromFileSetupEl.createCopy());
					}
					if (vSetupProgramFRMElement.element("COV")== null) {
						Element vSingleFromFileSetupEl = vGeneratedSetupEl.element("COV");
						if (vSingleFromFileSetupEl!=null)
							vSetupProgramFRMElement.add(vSingleFromFileSetupEl.createCopy());
					}
					if (vSetupProgramFRMElement.element("IDX")== null) {
						Element vSingleFromFileSetupEl = vGeneratedSetupEl.element("IDX");
						if (vSingleFromFileSetupEl!=null)
							vSetupProgramFRMElement.add(vSingleFromFileSetupEl.createCopy());
					}
					if (vSetupProgramFRMElement.element("HEA")== null) {
						Element vSingleFromFileSetupEl = vGeneratedSetupEl.element("HEA");
						if (vSingleFromFileSetupEl!=null)
							vSetupProgramFRMElement.add(vSingleFromFileSetupEl.createCopy());
					}
					if (vSetupProgramFRMElement.element("FOO")== null) {
						Element vSingleFromFileSetupEl = vGeneratedSetupEl.element("FOO");
						if (vSingleFromFileSetupEl!=null)
							vSetupProgramFRMElement.add(vSingleFromFileSetupEl.createCopy());
					}
					if (vSetupProgramFRMElement.element("MOD")== null) {
						Element vSingleFromFileSetupEl = vGeneratedSetupEl.element("MOD");
						if (vSingleFromFileSetupEl!=null)
							vSetupProgramFRMElement.add(vSingleFromFileSetupEl.createCopy());
					}
					if (vSetupProgramFRMElement.element("LAY")== null) {
						Element vSingleFromFileSetupEl = vGeneratedSetupEl.element("LAY");
						if (vSingleFromFileSetupEl!=null)
							vSetupProgramFRMElement.add(vSingleFromFileSetupEl.createCopy());
					}
					if (vSetupProgramFRMElement.element("STY")== null) {
						Element vSingleFromFileSetupEl = vGeneratedSetupEl.element("STY");
						if (vSingleFromFileSetupEl!=null)
							vSetupProgramFRMElement.add(vSingleFromFileSetupEl.createCopy());
					}
					return vSetupProgramFRMElement;
				} else {
					return retrieveFRMSetupFromFile(aDefaultFilePath);
				}
			} else {
				return retrieveFRMSetupFromFile(aDefaultFilePath);
			}
		} else {
			return retrieveFRMSetupFromFile(aDefaultFilePath);
		}
	}
		
	/**************************************************************************
	 * - Carica il setup di stampa contenuto nel file aReferenceToSetup.
	 **************************************************************************/
	public static Element retrieveFRMSetupFromFile(String aReferenceToSetup) {
		// Only successful loads are cached, so a reference that fails is loaded again on every
		// call. Every hit returns the same shared element. The reference must not be null, because
		// Hashtable throws on a null key.
		Element vRetLoadedSetup = (Element)LOADED_PRINT_SETUP_TABLE.get(aReferenceToSetup);
		if (vRetLoadedSetup!=null)
			return vRetLoadedSetup;
		
		org.dom4j.Document vSetupFile = null;
	    // References in function syntax are fetched from the server with the current session IDs.
	    // Anything else is read as a file path after its variables are resolved.
	    if (UIFunctionDecoder.isValidSyntaxFormat(aReferenceToSetup)) {
			UIFunInputStructure vStruct = new UIFunctionDecoder(aReferenceToSetup,null).getFunInput();
			UIXmlService vUIXmlService =  new UIXmlService(vStruct);
			vSetupFile = UIXmlUtilities.buildDocumentFromXmlString(vUIXmlService.requestXML(MainGuiFrame.getClientSessionID(),MainGuiFrame.getServerSessionID(),true));
		} else {
			vSetupFile = UIXmlUtilities.buildDocumentFromXmlFile(UIVariableManager.resolveVariables(aReferenceToSetup));
		}
		// The result is null when the source cannot be read or has no setup element.
		Element vSetupEl = (vSetupFile != null) ? UIXmlUtilities.getSetupElementFromLoocupXml(vSetupFile) : null;
		
		if(vSetupEl!=null) {
			Element vSetupProgramElement = vSetupEl.element("Program");
			if (vSetupProgramElement!=null) {
				Element vSetupProgramFRMElement = vSetupProgramElement.element("FRM");
				if (vSetupProgramFRMElement!=null) {
					LOADED_PRINT_SETUP_TABLE.put(aReferenceToSetup, vSetupProgramFRMElement);
					// The result is null when there is no Program or FRM element under the setup.
					return vSetupProgramFRMElement;
				} else {
					return null;
				}
			}
		}
		return null;
	}
		
	/**************************************************************************
	 * - Recupera il setup di stile indicato nel setup (aSetupEl).
	 **************************************************************************/
	public static Element retrieveFRMStyleSetup(Element aSetupEl) {
		// When STY names a Stile file that loads, its styles element is returned, even if it is
		// null. Otherwise the styles element of the FRM setup itself is used.
		Element vFrmElement = retrieveFRMSetup(aSetupEl, DEFAULT_STYLE_CFG_FILE);
		if (vFrmElement!=null) {
			Element vSTYEl = vFrmElement.element("STY");
			if (vSTYEl!=null) {
				String vValue = vSTYEl.attributeValue("Stile");
				if (vValue !=null) {
					Element vSetupEl = retrieveFRMSetupFromFile(vValue);
					if (vSetupEl!= null)
						return vSetupEl.element("styles");
				}
			}
		} else if (vFrmElement==null)
			return null;
		return vFrmElement.element("styles");
	}
			
	/**************************************************************************
	 * - Carica lo stile del documento
	 **************************************************************************/
	public static void loadDocumentStyleSetup(Element aFrmSetupElement) {
		ArrayList vFontList = new ArrayList();
		ArrayList vTestoList = new ArrayList();
		ArrayList vParList = new ArrayList();
		ArrayList vHeadList = new ArrayList();
		ArrayList vFootList = new ArrayList();
		ArrayList vDocumentList = new ArrayList();
		ArrayList vDocTitleList = new ArrayList();
		if (aFrmSetupElement!= null) {
			Element vSetupFRMStylesElement = aFrmSetupElement;
			if (vSetupFRMStylesElement!=null) {
				Element vStylesDefEl = null;
				// The where attribute defaults to "inside". An unrecognised value leaves no style
				// definition, so every table is emptied.
				String vWhere = vSetupFRMStylesElement.attributeValue("where", "inside");
				if ("exec".equalsIgnoreCase(vWhere)) {
					String vExec = vSetupFRMStylesElement.attributeValue("Exec");
					UIFunInputStructure  vFunInputStructure = new UIFunctionDecoder(vExec).getFunInput();
					if(vFunInputStructure !=null) {
						UIXmlService vDataXmlService = new UIXmlService(vFunInputStructure);
						String vDataXml = vDataXmlService.requestXML(MainGuiFrame.getClientSessionID(),MainGuiFrame.getServerSessionID());
						org.dom4j.Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vDataXml);
						if(vDoc!=null) {
							Element vSetupEl = UIXmlUtilities.getSetupElementFromLoocupXml(vDoc);
							vStylesDefEl = retrieveRightSetupPieceFromConfiguration(vSetupEl, "styles");
						}
					}
				} else if ("file".equalsIgnoreCase(vWhere)) {
					String vExec = vSetupFRMStylesElement.attributeValue("Exec");
					org.dom4j.Document vDoc = null;
					if (vExec!=null) {
						vDoc = UIXmlUtilities.buildDocumentFromXmlFile(vExec);
					} else {
						vDoc = UIXmlUtilities.buildDocumentFromXmlFile(DEFAULT_STYLE_CFG_FILE);
					}
					if(vDoc!=null) {
						Element vSetupEl = UIXmlUtilities.getSetupElementFromLoocupXml(vDoc);
						vStylesDefEl = retrieveRightSetupPieceFromConfiguration(vSetupEl, "styles");
					}
				} else if ("inside".equalsIgnoreCase(vWhere)) {
					vStylesDefEl = vSetupFRMStylesElement;
				} 
				if (vStylesDefEl!=null) {
					// This is true only when the styles came from a file.
					EXIST_SETUP_IN_FILE = "file".equalsIgnoreCase(vWhere) && vStylesDefEl!=null;
					// Each load call replaces its table instead of merging into it.
					vFontList = (vStylesDefEl.element("fonts")!= null) ? new ArrayList(vStylesDefEl.element("fonts").elements("font")) : new ArrayList();
					loadFontTable(vFontList);
					vTestoList = (vStylesDefEl.element("texts")!= null) ? new ArrayList(vStylesDefEl.element("texts").elements("testo")) : new ArrayList();
					loadPhraseTable(vTestoList);
					vParList = (vStylesDefEl.element("pars")!= null) ? new ArrayList(vStylesDefEl.element("pars").elements("par")) : new ArrayList();
					loadParagraphTable(vParList);
					Element vDocumentEl = vStylesDefEl.element("document");
					vDocumentList.add(vDocumentEl);
					Element vDoctitleEl = vStylesDefEl.element("doctitle");
					vDocTitleList.add(vDoctitleEl);
					if (vStylesDefEl.element("headimg")!=null)
						vHeadList.add(vStylesDefEl.element("headimg"));
					if (vStylesDefEl.element("headtxt")!=null)
						vHeadList.add(vStylesDefEl.element("headtxt"));
					if (vStylesDefEl.element("headnum")!=null)
						vHeadList.add(vStylesDefEl.element("headnum"));
					if (vStylesDefEl.element("footimg")!=null)
						vFootList.add(vStylesDefEl.element("footimg"));
					if (vStylesDefEl.element("foottxt")!=null)
						vFootList.add(vStylesDefEl.element("foottxt"));
					if (vStylesDefEl.element("footnum")!=null)
						vFootList.add(vStylesDefEl.element("footnum"));
					loadHeadList(vHeadList);
					loadFootList(vFootList);	
				} else 
					manageVoidConfiguration();
			}
		}
		// The defaults are always taken again from PARDFT, or reset to the built-in values when it
		// is absent. When aFrmSetupElement is null, the tables from the previous load stay and
		// PARDFT is read from them.
		Paragraph vPar = (Paragraph) iParagraphTableDefinition.get("PARDFT");
		DEFAULT_ALIGNMENT = (vPar!=null) ? vPar.getAlignment() : Paragraph.ALIGN_LEFT;
		DEFAULT_INDENT_LEFT = (vPar!=null) ? vPar.getIndentationLeft() : 0;
		DEFAULT_INDENT_RIGHT = (vPar!=null) ? vPar.getIndentationRight() : 0;
		DEFAULT_FONT = (vPar!=null) ? vPar.getFont() : FONT_DEFAULT;
		DEFAULT_LEADING = (vPar!=null) ? vPar.getLeading() : 10;
	}
	
	/**************************************************************************
	 * - Carica le variabili del documento
	 **************************************************************************/
	public static void loadDocumentVariables(Element aSetupElement) {
		Element vSetupFRMVariablesElement = aSetupElement;
		Element vVariablesDefEl = null;
		// The where attribute is null only when no element is given. The "file" source always
		// reads DEFAULT_PRINT_CFG_FILE and ignores Exec. An unrecognised value leaves the
		// definition null.
		String vWhere = (vSetupFRMVariablesElement!=null) ? vSetupFRMVariablesElement.attributeValue("where", "inside") : null;
		if ("exec".equalsIgnoreCase(vWhere)) {
			String vExec = vSetupFRMVariablesElement.attributeValue("Exec");
			UIFunInputStructure  vFunInputStructure = new UIFunctionDecoder(vExec).getFunInput();
			if(vFunInputStructure !=null) {
				UIXmlService vDataXmlService = new UIXmlService(vFunInputStructure);
				String vDataXml = vDataXmlService.requestXML(MainGuiFrame.getClientSessionID(),MainGuiFrame.getServerSessionID());
				org.dom4j.Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vDataXml);
				if(vDoc!=null) {
					Element vSetupEl = UIXmlUtilities.getSetupElementFromLoocupXml(vDoc);
					vVariablesDefEl = retrieveRightSetupPieceFromConfiguration(vSetupEl, "Variables");
				}
			}
		} else if ("inside".equalsIgnoreCase(vWhere) || "file".equalsIgnoreCase(vWhere)){
			vVariablesDefEl = ("inside".equalsIgnoreCase(vWhere)) ? vSetupFRMVariablesElement : UIDocGenerator.retrieveRightSetupPieceFromConfiguration(UIDocGenerator.DEFAULT_PRINT_CFG_FILE, "Variables");
		} else if (vWhere==null) {
			vVariablesDefEl = null;
		}
		// This is called even with a null definition, so the previous variable manager is always
		// replaced.
		loadVariables(vVariablesDefEl);
	}
	
	/**************************************************************************
	 * - Carica il setup di default.
	 **************************************************************************/
	public static void manageVoidConfiguration() {
		ArrayList vFontList = new ArrayList();
		ArrayList vTestoList = new ArrayList();
		ArrayList vParList = new ArrayList();
		ArrayList vHeadList = new ArrayList();
		ArrayList vFootList = new ArrayList();
		EXIST_SETUP_IN_FILE = false;
		loadFontTable(vFontList);
		loadPhraseTable(vTestoList);
		loadParagraphTable(vParList);
		loadHeadList(vHeadList);
		loadFootList(vFootList);			
	}

	/**************************************************************************
	 * - Gestisce l'assenza del setup di stampa.
	 **************************************************************************/
	public static void manageVoidPrint(UIDocGenerator aGenerator) {
		loadPrintSetup(null, aGenerator);			
	}

	/**************************************************************************
	 * - Carica il setup (gestione variabili).
	 **************************************************************************/
	private static void loadVariables(Element element) {
		// A new manager is created on each load, so earlier variables are discarded.
		iVariableManager = new UIVariableManagerInstance();
		iVariableManager.setVariableList(element);
	}

	/**************************************************************************
	 * - Carica il setup di stampa nel generatore.
	 **************************************************************************/
	public static void loadPrintSetup(Element aSetupElement, UIDocGenerator aGenerator) {
		// Only the first non-null setup for a generator is applied. After it, iInheritPrintSetup
		// makes every later call a no-op, even when no Risposte was found. A null setup returns at
		// once without setting the flag.
		if (aSetupElement!=null && !(aGenerator.iInheritPrintSetup)) {
			Element vElFromCfg = aSetupElement;
			Element vRisposte = null;
			if (vElFromCfg!=null) {					
				org.dom4j.Document vSetupDoc = convertSetupElementToG30Element(vElFromCfg);
				if (vSetupDoc!=null)
					vRisposte = vSetupDoc.getRootElement().element("Risposte");
			} else if (aSetupElement.element("Risposte")!=null) 
				vRisposte = aSetupElement.element("Risposte"); 
			if (vRisposte!=null) {
				// The generator keeps its own detached copy of Risposte, not a node of the
				// converted document.
				aGenerator.iFileSetupElement = vRisposte.createCopy();
			}
			aGenerator.iInheritPrintSetup = true;
		} else
			return;
	}
	
	/**************************************************************************
	 * - Carica la tabella dei Font di stampa.
	 **************************************************************************/
	public static void loadFontTable(ArrayList aFontElList) {
		iFontTableDefinition = new Hashtable();
		Iterator iter = aFontElList.iterator();
		while (iter.hasNext()) {
			Element vFontElement = (Element) iter.next();
			// Entries without a name are skipped. With duplicate names the last one wins.
			String vName = vFontElement.attributeValue("name");
			if (vName != null) {
				Font vDefinitedFont = getFont(vFontElement);
				if (vDefinitedFont != null)
					iFontTableDefinition.put(vName, vDefinitedFont);
			}
		}
	}

	/**************************************************************************
	 * - Carica la tabella delle Phrase di stampa.
	 **************************************************************************/
	public static void loadPhraseTable(ArrayList aPhraseElList) {
		iPhraseTableDefinition = new Hashtable();
		Iterator iter = aPhraseElList.iterator();
		while (iter.hasNext()) {
			Element vPhraseElement = (Element) iter.next();
			String vName = vPhraseElement.attributeValue("name");
			if (vName != null) {
				Phrase vDefinitedPhrase = getPhrase(vPhraseElement);
				if (vDefinitedPhrase != null) {
					// Names are matched without regard to case. These static link fonts are only
					// overwritten here, never reset, so they keep their last values across later
					// loads and empty configurations. The phrase is still stored under its name.
					if ("LNK_SCH".equalsIgnoreCase(vName))
						FONT_LINK_SCH = vDefinitedPhrase.getFont();
					else if ("LNK_EXT".equalsIgnoreCase(vName))
						FONT_LINK_EXT = vDefinitedPhrase.getFont();
					else if ("LNK_CHA".equalsIgnoreCase(vName))
						FONT_LINK_SOLVED_CHAP = vDefinitedPhrase.getFont();
					else if ("LNK_SEC".equalsIgnoreCase(vName))
						FONT_LINK_SOLVED_SECT = vDefinitedPhrase.getFont();
					else if ("LNK".equalsIgnoreCase(vName))
						FONT_LINK = vDefinitedPhrase.getFont();
					iPhraseTableDefinition.put(vName, vDefinitedPhrase);
				}
			}
		}

	}
	
	/**************************************************************************
	 * - Carica la tabella dei Paragraph di stampa.
	 **************************************************************************/
	public static void loadParagraphTable(ArrayList aParagraphElList) {
		iParagraphTableDefinition = new Hashtable();
		Iterator iter = aParagraphElList.iterator();
		while (iter.hasNext()) {
			Element vParagraphElement = (Element) iter.next();
			
			// The format defaults to an empty string, so an unformatted list paragraph gets the
			// key "PARL".
			String vFormat = vParagraphElement.attributeValue("format", "");
			String vType = vParagraphElement.attributeValue("type", "text");
			// The key is PAR plus a letter for the type and then the format. For example
			// type="list" format="2" gives "PARL2". A missing or unknown type gives "PARX" plus
			// the format. Type dft always gives "PARDFT" and ignores the format. A later entry
			// with the same key replaces the earlier one.
			String vName = "PAR";
			if ("list".equalsIgnoreCase(vType) )
				vName = vName + "L";
			else if ("table".equalsIgnoreCase(vType) )
				vName = vName + "T";
			else if ("dft".equalsIgnoreCase(vType) )
				vName = vName + "DFT";
			else
				vName = vName + "X";
			if (!("dft".equalsIgnoreCase(vType)))
				vName = vName + vFormat;

			if (vName != null) {
				com.lowagie.text.Element vDefinitedParagraph = getParagraph(vParagraphElement);
				if (vDefinitedParagraph != null)
					iParagraphTableDefinition.put(vName, vDefinitedParagraph);
			}
		}

	}

	public static void loadHeadList(ArrayList aHeadElList) {
		iHeaderTableDefinition = new Hashtable();
		// The header table and the numbering flag are reset first, so nothing carries over from an
		// earlier document.
		iIsNumberedHead = false;
		// With no headtxt element, the header stays Helvetica 12 in white.
		FONT_HEADER = FontFactory.getFont("Helvetica", 12f, Font.NORMAL, Color.white);
		Iterator iter = aHeadElList.iterator();
		for (; iter.hasNext();) {
			Element vItem = (Element) iter.next();
			// Null entries and elements other than headtxt are skipped. If there are several
			// headtxt elements, the last one decides FONT_HEADER.
			if ((vItem != null) && (vItem.getName().equalsIgnoreCase("headtxt"))) {
				String vFont = vItem.attributeValue("font");
				// Font names are resolved only through iFontTableDefinition, so it must be filled
				// before this call. A missing or unknown name falls back to DEFAULT_FONT.
				Font vFontToUse = vFont != null ? (Font) iFontTableDefinition.get(vFont) : null;
				if (vFontToUse == null)
					vFontToUse = DEFAULT_FONT;
				FONT_HEADER = vFontToUse;
			}
		}
	}

	public static void loadFootList(ArrayList aFootElList) {
		iFooterTableDefinition = new Hashtable();
		// With no foottxt element, the footer stays Arial 8 in white. As with the header, the last
		// foottxt element wins.
		FONT_FOOTER = FontFactory.getFont("Arial", 8f, Font.NORMAL, Color.white);
		Iterator iter = aFootElList.iterator();
		for (; iter.hasNext();) {
			Element vItem = (Element) iter.next();
			if ((vItem != null) && (vItem.getName().equalsIgnoreCase("foottxt"))) {
				String vFont = vItem.attributeValue("font");
				Font vFontToUse = vFont != null ? (Font) iFontTableDefinition.get(vFont) : null;
				if (vFontToUse == null)
					vFontToUse = DEFAULT_FONT;
				FONT_FOOTER = vFontToUse;
			}
		}
	}

	/**
	 * Gets the alignment.
	 * 
	 * @param aValue the value
	 * @param aHorizontal the horizontal
	 * @return the alignment
	 */
	public static int getAlignment(String aValue, boolean aHorizontal) {
		// Comparisons ignore case, and a null or unknown value falls through to the default: left
		// for horizontal, bottom for vertical.
		int vRet = PdfPCell.ALIGN_LEFT;
		if (aHorizontal) {
			if ("Center".equalsIgnoreCase(aValue))
				vRet = Rectangle.ALIGN_CENTER;
			else if ("Right".equalsIgnoreCase(aValue))
				vRet = Rectangle.ALIGN_RIGHT;
			else if ("Justified".equalsIgnoreCase(aValue))
				vRet = Rectangle.ALIGN_JUSTIFIED;
			else
				vRet = Rectangle.ALIGN_LEFT;
		} else {
			if ("Middle".equalsIgnoreCase(aValue))
				vRet = Rectangle.ALIGN_MIDDLE;
			else if ("Top".equalsIgnoreCase(aValue))
				vRet = Rectangle.ALIGN_TOP;
			else
				vRet = PdfPCell.ALIGN_BOTTOM;
		}
		return vRet;
	}

	public static Font getFont(Element aFontEl) {
		Element vFontElement = aFontEl;
		Font vRetFont = null;
		if (aFontEl != null) {
			String vFontName = vFontElement.attributeValue("fontname");
			// A non-numeric dim makes Float.parseFloat throw NumberFormatException, and this
			// method does not catch it. The default size is 10.
			String vDim = vFontElement.attributeValue("dim", "10");
			String vStyle = vFontElement.attributeValue("style", "normal");
			// The colour is coded as R, G and B followed by three digits each. The default is
			// black.
			String vColor = vFontElement.attributeValue("color", "R000G000B000");
			int vStyleInt = 0;
			// Style flags are case-sensitive substrings that are ORed together. For example, "bold
			// underline" gives BOLD | UNDERLINE, while "Bold" adds nothing.
			if (vStyle.indexOf("bold") > -1)
				vStyleInt = vStyleInt | Font.BOLD;
			if (vStyle.indexOf("italic") > -1)
				vStyleInt = vStyleInt | Font.ITALIC;
			if (vStyle.indexOf("strikethru") > -1)
				vStyleInt = vStyleInt | Font.STRIKETHRU;
			if (vStyle.indexOf("underline") > -1)
				vStyleInt = vStyleInt | Font.UNDERLINE;
			if (vStyleInt == 0)
				vStyleInt = Font.NORMAL;
			vRetFont = getBaseFontFromFactory(vFontName, BaseFont.CP1252, Float.parseFloat(vDim), vStyleInt, TelbetixFormatUtility.colorCodeToColorObj(vColor));
		}
		return vRetFont;
	}

	public static Phrase getInline(Element aPhraseEl) {
		Element vPhraseElement = aPhraseEl;
		Phrase vRetPhrase = null;
		if (aPhraseEl != null) {
			// The leading defaults to 10. A non-numeric value throws, because nothing catches it
			// here.
			String vLeading = vPhraseElement.attributeValue("leading", "10");
			String vFontString = vPhraseElement.attributeValue("font");
			Font vFont = null;

			if (vFontString != null)
				vFont = (Font) iFontTableDefinition.get(vFontString);

			if (vFont == null)
				vFont = DEFAULT_FONT;

			// This is an empty phrase that only carries the leading and font for later text.
			vRetPhrase = new Phrase(Float.parseFloat(vLeading), "", vFont);
		}
		return vRetPhrase;
	}

	public static Phrase getPhrase(Element aPhraseEl) {
		Element vPhraseElement = aPhraseEl;
		Phrase vRetPhrase = null;
		if (aPhraseEl != null) {
			String vLeading = vPhraseElement.attributeValue("leading", "10");
			String vFontString = vPhraseElement.attributeValue("font");
			Font vFont = null;

			if (vFontString != null)
				vFont = (Font) iFontTableDefinition.get(vFontString);

			if (vFont == null)
				vFont = DEFAULT_FONT;

			vRetPhrase = new Phrase(Float.parseFloat(vLeading), "", vFont);
			// Unlike getInline, the leading is also set explicitly after construction.
			vRetPhrase.setLeading(Float.parseFloat(vLeading));
		}
		return vRetPhrase;
	}

	public static Phrase getDec(Element aPhraseEl) {
		Element vPhraseElement = aPhraseEl;
		Phrase vRetTitle = null;
		if (aPhraseEl != null) {
			String vTextName = vPhraseElement.attributeValue("testo", "DFT");
			// The key comes from "testo" and defaults to "DFT". This returns null when the key is
			// not defined, with no fallback to "DFT".
			Phrase vPhrase = (Phrase) iPhraseTableDefinition.get(vTextName);
			vRetTitle = vPhrase;
		}
		return vRetTitle;
	}

	public static Phrase getTitle(Element aPhraseEl) {
		Element vPhraseElement = aPhraseEl;
		Phrase vRetTitle = null;
		if (aPhraseEl != null) {
			String vFont = vPhraseElement.attributeValue("testo", "DFT");
			Phrase vPhrase = (Phrase) iPhraseTableDefinition.get(vFont);
			vRetTitle = vPhrase;
		}
		return vRetTitle;
	}

	public static Phrase getRow(Element aPhraseEl) {
		Element vPhraseElement = aPhraseEl;
		Phrase vRetTitle = null;
		if (aPhraseEl != null) {
			String vFont = vPhraseElement.attributeValue("testo", "DFT");
			Phrase vPhrase = (Phrase) iPhraseTableDefinition.get(vFont);
			vRetTitle = vPhrase;
		}
		return vRetTitle;
	}

	public static com.lowagie.text.Element getParagraph(Element aParagraphEl) {
		Element vParagraphElement = aParagraphEl;
		com.lowagie.text.Element vRetPar = null;
		if (aParagraphEl != null) {
			String vAlign = vParagraphElement.attributeValue("align", "left");
			String vText = vParagraphElement.attributeValue("testo", "DFT");
			String vType = vParagraphElement.attributeValue("type", "text");
			String vIndent = vParagraphElement.attributeValue("indent", "0");
			String vItemIndent = vParagraphElement.attributeValue("indentitem", "10");
			Phrase vPhrase = (Phrase) iPhraseTableDefinition.get(vText);
			float vIndentFloat = 0;
			// A non-numeric indent is logged and stays 0. A bad indentitem is logged and stays 10,
			// so bad markup never stops the paragraph.
			try {
				vIndentFloat = Float.parseFloat(vIndent);
			} catch (NumberFormatException e) {
				LogManager.error(e);
			}
			float vIndentItemFloat = 10;
			try {
				vIndentItemFloat = Float.parseFloat(vItemIndent);
			} catch (NumberFormatException e) {
				LogManager.error(e);
			}

			// An unknown "testo" key falls back to the "DFT" phrase.
			if (vPhrase == null)
				vPhrase = (Phrase) iPhraseTableDefinition.get("DFT");

			// If neither the named phrase nor "DFT" is defined, or the type is not text, dft, list
			// or table, the method returns null.
			if (vPhrase != null) {
				if ("text".equalsIgnoreCase(vType) || "dft".equalsIgnoreCase(vType)) {
					// Only the leading and font of the phrase are copied. The paragraph starts
					// with empty text.
					vRetPar = new Paragraph(vPhrase.getLeading(), "", vPhrase.getFont());
					int vAlignInt = com.lowagie.text.Element.ALIGN_LEFT;
					// This is a substring match, so a value such as "top-center" still counts as
					// center. The order decides clashes: center beats right, and right beats
					// justify.
					if (vAlign.indexOf("center") > -1)
						vAlignInt = com.lowagie.text.Element.ALIGN_CENTER;
					else if (vAlign.indexOf("right") > -1)
						vAlignInt = com.lowagie.text.Element.ALIGN_RIGHT;
					else if (vAlign.indexOf("justify") > -1)
						vAlignInt = com.lowagie.text.Element.ALIGN_JUSTIFIED;

					((Paragraph) vRetPar).setAlignment(vAlignInt);
					// Right alignment indents from the right. Left and center indent from the
					// left. Justified gets no indent in this block.
					if (vAlignInt == com.lowagie.text.Element.ALIGN_RIGHT)
						((Paragraph) vRetPar).setIndentationRight(vIndentFloat);
					else if (vAlignInt != com.lowagie.text.Element.ALIGN_JUSTIFIED)
						((Paragraph) vRetPar).setIndentationLeft(vIndentFloat);
					if (vAlignInt == com.lowagie.text.Element.ALIGN_RIGHT)
						((Paragraph) vRetPar).setIndentationRight(vIndentFloat);
					else if (vAlignInt != com.lowagie.text.Element.ALIGN_CENTER)
						((Paragraph) vRetPar).setIndentationLeft(vIndentFloat);
				} else if ("list".equalsIgnoreCase(vType)) {
					// "pun" gives a bullet list, "let" a lettered list and "num" a numbered list.
					// Each item is indented by indentitem points, default 10. Any other sign gives
					// a bullet list.
					String vSign = vParagraphElement.attributeValue("listsign", "pun");
					if (!"let".equalsIgnoreCase(vSign) && !"num".equalsIgnoreCase(vSign)) {
						vRetPar = new com.lowagie.text.List(false, false, vIndentItemFloat);
						((com.lowagie.text.List) vRetPar).setListSymbol("\u2022");
					} else if ("let".equalsIgnoreCase(vSign))
						vRetPar = new com.lowagie.text.List(false, true, vIndentItemFloat);
					else if ("num".equalsIgnoreCase(vSign))
						vRetPar = new com.lowagie.text.List(true, false, vIndentItemFloat);

					int vAlignInt = com.lowagie.text.Element.ALIGN_LEFT;
					if (vAlign.indexOf("center") > -1)
						vAlignInt = com.lowagie.text.Element.ALIGN_CENTER;
					else if (vAlign.indexOf("right") > -1)
						vAlignInt = com.lowagie.text.Element.ALIGN_RIGHT;
					else if (vAlign.indexOf("justify") > -1)
						vAlignInt = com.lowagie.text.Element.ALIGN_JUSTIFIED;

					if (vAlignInt == com.lowagie.text.Element.ALIGN_RIGHT)
						((com.lowagie.text.List) vRetPar).setIndentationRight(vIndentFloat);
					else if (vAlignInt != com.lowagie.text.Element.ALIGN_JUSTIFIED)
						((com.lowagie.text.List) vRetPar).setIndentationLeft(vIndentFloat);
					((com.lowagie.text.List) vRetPar).add(new com.lowagie.text.ListItem(vPhrase));
				} else if ("table".equalsIgnoreCase(vType)) {
					// A one-column table. The phrase goes on the default cell, so it applies only
					// to cells added later.
					PdfPTable vTable = new PdfPTable(1);
					vTable.getDefaultCell().setPhrase(vPhrase);
					vRetPar = vTable;
				}
			}
		}
		return vRetPar;
	}

	public PdfContentByte getDirectContentByte() {
		return iDirectCb;
	}

	public UIPdfColor getFilteredColor() {
		return iFilteredColor;
	}

	public float getActualWriterPosition() {
		return iActualWriterPosition;
	}

	public String getFileEncoding() {
		return iFileEncoding;
	}

	private void setupColor() {

		// This rebuilds every static font through the colour filter of this instance, replacing
		// the Cp1252 embedded fonts declared above. The PRE_, PRE_h_, PRE_i_ and PRE_u_ fonts get
		// no colour.
		iFilteredColor = new UIPdfColor(this);
		FONT_TITLE_PAGE = FontFactory.getFont("Helvetica", 20f, Font.BOLD, iFilteredColor.getColor(new Color(17, 136, 102)));
		FONT_LINK_SOLVED_CHAP = FontFactory.getFont("Helvetica", 18f, Font.BOLD | Font.UNDERLINE, iFilteredColor.getColor(Color.lightGray));
		FONT_LINK_SOLVED_SECT = FontFactory.getFont("Helvetica", 16f, Font.BOLD | Font.UNDERLINE, iFilteredColor.getColor(Color.lightGray));
		FONT_T01 = FontFactory.getFont("Arial", 18f, Font.BOLD, iFilteredColor.getColor(Color.red));
		FONT_T02 = FontFactory.getFont("Arial", 16f, Font.BOLD, iFilteredColor.getColor(new Color(0, 102, 255)));
		FONT_T03 = FontFactory.getFont("Arial", 14f, Font.BOLD, iFilteredColor.getColor(Color.black));
		FONT_R01 = FontFactory.getFont("Helvetica", 10f, Font.BOLD, iFilteredColor.getColor(Color.black));
		FONT_R02 = FontFactory.getFont("Courier", 10f, Font.NORMAL, iFilteredColor.getColor(Color.blue));
		FONT_R03 = FontFactory.getFont("Arial", 9f, Font.ITALIC, iFilteredColor.getColor(Color.black));
		FONT_R04 = FontFactory.getFont("Helvetica", 10f, Font.BOLD, iFilteredColor.getColor(Color.black));
		FONT_R05 = FontFactory.getFont("Courier", 10f, Font.NORMAL, iFilteredColor.getColor(Color.blue));
		FONT_R06 = FontFactory.getFont("Arial", 9f, Font.ITALIC, iFilteredColor.getColor(Color.black));
		FONT_R07 = FontFactory.getFont("Courier", 10f, Font.NORMAL, iFilteredColor.getColor(Color.black));
		FONT_DEFAULT = FontFactory.getFont("Arial", 10f, Font.NORMAL, iFilteredColor.getColor(new Color(0, 0, 0)));
		FONT_INT_TITLE = FontFactory.getFont("Courier", 12f, Font.UNDERLINE, iFilteredColor.getColor(new Color(255, 0, 0)));
		FONT_INT_BODY = FontFactory.getFont("Courier", 10f, Font.ITALIC, iFilteredColor.getColor(Color.black));
		FONT_LINK = FontFactory.getFont("Arial", 12f, Font.UNDERLINE, iFilteredColor.getColor(new Color(81, 81, 255)));
		FONT_LINK_SCH = FontFactory.getFont("Arial", 12f, Font.NORMAL, iFilteredColor.getColor(new Color(188, 139, 158)));
		FONT_LINK_EXT = FontFactory.getFont("Arial", 12f, Font.ITALIC, iFilteredColor.getColor(new Color(0, 0, 255)));
		FONT_SECTION_TITLE = FontFactory.getFont("Arial", 12f, Font.ITALIC, iFilteredColor.getColor(Color.pink));
		FONT_CHAPTER_TITLE = FontFactory.getFont("Arial", 14f, Font.BOLD, iFilteredColor.getColor(Color.green));
		FONT_INDEX_TITLE = FontFactory.getFont("Arial", 30f, Font.BOLD, iFilteredColor.getColor(new Color(0, 0, 0)));
		FONT_INDEX_TEXT = FontFactory.getFont("Arial", 10f, Font.ITALIC, iFilteredColor.getColor(new Color(0, 0, 0)));
		FONT_HEADER = FontFactory.getFont("Helvetica", 12f, Font.NORMAL, iFilteredColor.getColor(Color.white));
		FONT_FOOTER = FontFactory.getFont("Arial", 8f, Font.NORMAL, iFilteredColor.getColor(Color.white));
		PRE_ = FontFactory.getFont("Arial", 10f, Font.NORMAL);
		PRE_h_ = FontFactory.getFont("Arial", 10f, Font.BOLD);
		PRE_i_ = FontFactory.getFont("Arial", 10f, Font.ITALIC);
		PRE_u_ = FontFactory.getFont("Arial", 10f, Font.UNDERLINE);
		PRE_r_ = FontFactory.getFont("Arial", 10f, Font.UNDERLINE, iFilteredColor.getColor(Color.decode("#ff0000")));
		PRE_1_ = FontFactory.getFont("Arial", 12f, Font.NORMAL, iFilteredColor.getColor(Color.decode("#ff0000")));
		PRE_2_ = FontFactory.getFont("Arial", 12f, Font.NORMAL, iFilteredColor.getColor(Color.decode("#0000ff")));
		PRE_3_ = FontFactory.getFont("Arial", 12f, Font.NORMAL, iFilteredColor.getColor(Color.decode("#009900")));
		PRE_4_ = FontFactory.getFont("Arial", 12f, Font.NORMAL, iFilteredColor.getColor(Color.decode("#ff9999")));
		PRE_5_ = FontFactory.getFont("Arial", 12f, Font.NORMAL, iFilteredColor.getColor(Color.decode("#00cc66")));
		PRE_7_ = FontFactory.getFont("Arial", 10f, Font.NORMAL, iFilteredColor.getColor(Color.decode("#ff0000")));
		PRE_8_ = FontFactory.getFont("Arial", 10f, Font.NORMAL, iFilteredColor.getColor(Color.decode("#0000ff")));
		PRE_9_ = FontFactory.getFont("Arial", 10f, Font.NORMAL, iFilteredColor.getColor(Color.decode("#009900")));
		PRE_B_ = FontFactory.getFont("Arial", 10f, Font.NORMAL, iFilteredColor.getColor(Color.decode("#ff9999")));
		PRE_R_ = FontFactory.getFont("Arial", 10f, Font.NORMAL, iFilteredColor.getColor(Color.decode("#00cc66")));

		// This filters the current value, not the yellow start value, so a second call filters a
		// colour that was already filtered.
		BG_TELBETIX_OGG_COLOR = iFilteredColor.getColor(BG_TELBETIX_OGG_COLOR);

	}
    
    /**
     * Returns the point at left + width/divisorX and bottom + height/divisorY. A zero divisor
     * becomes 2, which gives the center on that axis. For example, left 0, width 100 and divisor 4
     * give x = 25. The int cast truncates.
     */
    public static java.awt.Point getPoint(Rectangle r, float aDivisoreX, float aDivisoreY) {
        if (aDivisoreX == 0) aDivisoreX=2;
        if (aDivisoreY == 0) aDivisoreY=2;
        return new java.awt.Point((int)((r.getLeft() + (r.getWidth() / aDivisoreX))),((int)(r.getBottom() + (r.getHeight() / aDivisoreY))));
    }
    
    protected abstract String getGenCod();
    
    /**
     * This parses text containing "::" commands into iText elements and adds them to
     * aParentSection, or to iDocument when aParentSection is null. The return value is always
     * null.
     */
    public com.lowagie.text.Element[] incrementalConvertTag(String aContent, Section aParentSection, boolean aExploded, int aMaxLevel) {
        
        String vWorkingText = aContent;
        
        // These replacements run before any scanning, so an "<br>" ends a single-line command
        // exactly like a newline does. Neither pattern contains regex metacharacters, so
        // replaceAll matches them literally.
        vWorkingText = vWorkingText.replaceAll("_&_","&");
        vWorkingText = vWorkingText.replaceAll("<br>","\n");
        
        int vPointer = 0;
        
        // puntatore dei due punti
        int vDoubleColonIndex = vWorkingText.indexOf("::");

        // Text before the first "::" becomes a plain paragraph in the default style. If the text
        // starts with "::", an empty paragraph is still added.
        if (vDoubleColonIndex >-1) {
            // esiste il primo paragrafo "nudo"
            String vClearText = vWorkingText.substring(vPointer, vPointer + vDoubleColonIndex);
            UIStyledParagraph vClearPar = new UIStyledParagraph(vClearText, DEFAULT_FONT);
            vClearPar.setAlignment(DEFAULT_ALIGNMENT);
            vClearPar.setIndentationLeft(DEFAULT_INDENT_LEFT);
            vClearPar.setIndentationRight(DEFAULT_INDENT_RIGHT);
            vClearPar.setLeading(DEFAULT_LEADING);
            
            if (aParentSection == null) {
                try {
                    iDocument.add(vClearPar);
                } catch (DocumentException ex) {
                    LogManager.error(ex);
                }
            } else {
                aParentSection.add(vClearPar);
            }
            
            // setup del puntatore
            vPointer = vPointer + vDoubleColonIndex;
            // From here on, offsets are relative to vPointer. An index of 0 means a command starts
            // right at the pointer.
            vDoubleColonIndex = 0;
        }
        
        // Loop rule: vPointer + vDoubleColonIndex is the absolute index of the current "::". Every
        // branch must move vPointer past what it consumed.
        while (vDoubleColonIndex >-1) {
            
            String vToken = "";
            
            // vTag is everything after the current "::" and is only used for prefix tests. The
            // tests are case-sensitive, and most need a trailing space, so "DEC\n" falls through
            // to the default branch.
            String vTag = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length()));
            Object vElement = new UIStyledParagraph("");
            
            if (vTag.startsWith("NPG")) {
                
                // The token ends at whichever comes first, the next newline or the next "::".
                // Otherwise it runs to the end. For example, after "::" the text "NPG x\nfoo::DEC"
                // has a newline at 5 and "::" at 9, so the length is 5. The newline is not
                // consumed and stays with the following free text.
                int vNextLineStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("\n");
                int vNextSpecStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("::");
                
                int vTokenLength = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).length();
                
                if (vNextLineStart >-1) {
                    // c'è un carattere di fine riga a copertura di tutto il comando
                    if ((vNextSpecStart > vNextLineStart) || (vNextSpecStart < 0)) {
                        // il prossimo comando è successivo al primo FINE RIGA
                        vTokenLength = vNextLineStart;
                    } else {
                        // tutto il comando è tutto compreso nella prima riga
                        if (vNextSpecStart > -1) vTokenLength = vNextSpecStart;
                    }
                } else {
                    // non ci sono line feed
                    if (vNextSpecStart > -1) vTokenLength = vNextSpecStart;
                }
                
                // setup del puntatore
                vPointer = vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength;
                
                // A page break is added as an empty Chunk flagged for a new page. The token text
                // is ignored.
                Chunk vChunk = new Chunk("");
                vChunk.setNewPage();
                vElement = vChunk;
                
            } else if (vTag.startsWith("DEC ")) {
                
                int vNextLineStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("\n");
                int vNextSpecStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("::");
                
                int vTokenLength = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).length();
                
                if (vNextLineStart >-1) {
                    // c'è un carattere di fine riga a copertura di tutto il comando
                    if ((vNextSpecStart > vNextLineStart) || (vNextSpecStart < 0)) {
                        // il prossimo comando è successivo al primo FINE RIGA
                        vTokenLength = vNextLineStart;
                    } else {
                        // tutto il comando è tutto compreso nella prima riga
                        if (vNextSpecStart > -1) vTokenLength = vNextSpecStart;
                    }
                } else {
                    // non ci sono line feed
                    if (vNextSpecStart > -1) vTokenLength = vNextSpecStart;
                }
                
                vToken = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length()), vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength);
                
                // aMaxLevel is decreased by one for each nested description, and the parent
                // section is passed to the decoder.
                vElement = this.decodeDEC(vToken, false, "", aParentSection, aMaxLevel - 1);
                
                vPointer = vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength;
                
            } else if (vTag.startsWith("PAR ") || vTag.startsWith("PAR\n") || vTag.startsWith("PAR<br>") ||
                    vTag.startsWith("TAB ") || vTag.startsWith("TAB\n") || vTag.startsWith("TAB<br>")) {
                
                // Multi-line blocks end at "::PAR.END" or "::TAB.END". The first 5 characters,
                // "::PAR" or "::TAB", are used to find the start of the next block.
                String vClosePar = "::PAR.END";
                
                if (vTag.startsWith("TAB ") || vTag.startsWith("TAB\n") || vTag.startsWith("TAB<br>")) {
                    vClosePar = "::TAB.END";
                }
                
                int vTokenLength = 0;
                int vParEndIndex = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf(vClosePar);
                int vParNextStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf(vClosePar.substring(0, 5));
                // This is the offset of the next "::" plus the closer length, which is 9 for both
                // closers. For example, a "::" at offset 20 gives 29.
                int vNextSpecStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("::");
                if (vNextSpecStart > -1) vNextSpecStart = vNextSpecStart + vClosePar.length();
                
                boolean vIsClosedPar = false;
                
                // ricerca del formato F(04) nella prima riga del paragrafo
                int vF04Index = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("F(04)");
                int vBrNextIndex = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("\n");
                
                // If "F(04)" appears before the first newline, the block always runs up to its
                // closer, even if another block start comes first.
                if ((vF04Index > -1) && ((vF04Index < vBrNextIndex) || (vBrNextIndex < 0))) {
                    vTokenLength = vParEndIndex + vClosePar.length();
                    vIsClosedPar = true;
                } else {
                    
                    if (vParEndIndex > -1) {
                        // trovata chiusura di paragrafo
                        
                        if (vParNextStart >= vParEndIndex) {
                            // ok, paragrafo chiuso trovato
                            vTokenLength = vParEndIndex + vClosePar.length();
                            vIsClosedPar = true;
                        } else {
                            vTokenLength = vNextSpecStart;
                        }
                    } else {
                        // paragrafo non chiuso
                        
                        if (vParNextStart > -1) {
                            // manca chiusura paragrafo, ma esiste un altro comando di inizio paragrafo
                            if (vParNextStart > vNextSpecStart) {
                                
                                // prossimo speciale e' il comando prossimo
                                vTokenLength = vNextSpecStart;
                            } else {
                                // prossimo speciale e' l'inizio del prossimo paragrafo
                                vTokenLength = vParNextStart;
                            }
                        } else if (vNextSpecStart > -1) {
                            // prossimo speciale e' il comando prossimo
                            vTokenLength = vNextSpecStart;
                        } else {
                            // non ci sono speciali successivi
                            
                            vTokenLength = vTag.length();
                        }
                    }
                }
                
                vToken = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length()),vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength);
                // An unclosed block gets its closer appended, so decodePAR always receives a token
                // that ends with vClosePar.
                if (!vIsClosedPar) vToken = vToken.concat(vClosePar);
                
                if (vTag.startsWith("TAB ") || vTag.startsWith("TAB\n") || vTag.startsWith("TAB<br>")) {
                    // A TAB block is rewritten as a PAR with fixed options. For example, "TAB
                    // x::TAB.END" becomes "PAR F(01) L(TAB) x::TAB.END", and it is still decoded
                    // with the "::TAB.END" closer.
                    vToken = "PAR F(01) L(TAB)" + vToken.substring(("TAB").length());
                }
                
                vElement = this.decodePAR(vToken, vClosePar, "");
                
                // intercetto il Table e lo aggiungo al documento
                if ((vElement instanceof PdfPTable) || (vElement instanceof Table)) {
                    
                    Object vPdfTable = vElement;
                    
                    if (vElement instanceof Table) {
                        try {
                            vPdfTable = ((Table)vElement).createPdfPTable();
                        } catch (BadElementException ex) {
                            LogManager.error(ex);
                        }
                    }
                    
                    if (aParentSection != null) {
                        // aggiungo un'altro paragrafo vuoto PRIMA della tabella

                        UIStyledParagraph vEmptyLine = new UIStyledParagraph("\n");
                        
                        aParentSection.add(vEmptyLine);
                        
                        aParentSection.add(vPdfTable);
                    } else {
                        
                        try {
                            // aggiungo un'altro paragrafo vuoto PRIMA della tabella

                            UIStyledParagraph vEmptyLine = new UIStyledParagraph("\n");
                            
                            iDocument.add(vEmptyLine);
                            iDocument.add((com.lowagie.text.Element)vPdfTable);
                        } catch (DocumentException ex) {
                            LogManager.error(ex);
                        }
                    }
                    // The table has already been added here, so clearing vElement stops the shared
                    // add below from adding it a second time.
                    vElement = null;
                }
                
                // setup del puntatore
                vPointer = vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength;
                
            } else if (vTag.startsWith("IMG ")) {
                
                int vNextLineStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("\n");
                int vNextSpecStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("::");
                
                int vTokenLength = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).length();
                
                if (vNextLineStart >-1) {
                    // c'è un carattere di fine riga a copertura di tutto il comando
                    if ((vNextSpecStart > vNextLineStart) || (vNextSpecStart < 0)) {
                        // il prossimo comando è successivo al primo FINE RIGA
                        vTokenLength = vNextLineStart;
                    } else {
                        // tutto il comando è tutto compreso nella prima riga
                        if (vNextSpecStart > -1) vTokenLength = vNextSpecStart;
                    }
                } else {
                    // non ci sono line feed
                    if (vNextSpecStart > -1) vTokenLength = vNextSpecStart;
                }
                
                // estrazione token
                vToken = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length()), vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength);
                
                vElement = this.decodeIMG(vToken, null, "");
                
                // setup del puntatore
                vPointer = vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength;
                
            } else if (vTag.startsWith("INT ")) {
                
                // ricerco il comando di chiusura
                int vTokenLength = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("::FIN");
                
                // estrazione token
                vToken = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length()), vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength + ("::FIN".length()));
                
                // The INT token includes its "::FIN" closer, so the closing command is consumed
                // together with it.
                vElement = this.decodeINT(vToken);
                
                // setup del puntatore con comando di chiusura
                vPointer = vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength + ("::FIN".length());
                
            } else if (vTag.startsWith("FIN ")) {
                
                // il comando di chiusura viene decodificato insieme ai compiti di tipo INT - introduzione
                
                vPointer = vPointer + vDoubleColonIndex + ("::".length()) + ("FIN").length();
                
            } else if (vTag.startsWith("T01 ") || vTag.startsWith("T02 ") || vTag.startsWith("T03 ") ||
                    vTag.startsWith("TIT ")) {
                
                int vNextLineStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("\n");
                int vNextSpecStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("::");
                
                int vTokenLength = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).length();
                
                if (vNextLineStart >-1) {
                    // c'è un carattere di fine riga a copertura di tutto il comando
                    if ((vNextSpecStart > vNextLineStart) || (vNextSpecStart < 0)) {
                        // il prossimo comando è successivo al primo FINE RIGA
                        vTokenLength = vNextLineStart;
                    } else {
                        // tutto il comando è tutto compreso nella prima riga
                        if (vNextSpecStart > -1) vTokenLength = vNextSpecStart;
                    }
                } else {
                    // non ci sono line feed
                    if (vNextSpecStart > -1) vTokenLength = vNextSpecStart;
                }
                
                vToken = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length()), vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength);
                
                vElement = this.decodeTIT(vToken, "");
                
                vPointer = vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength;
                
            } else if ((vTag.startsWith("R01 ") || vTag.startsWith("R02 ") || vTag.startsWith("R03 "))) {
                // Comando riga
                
                int vNextLineStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("\n");
                int vNextSpecStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("::");
                
                int vTokenLength = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).length();
                
                String vDelimiter = "";
                
                if (vNextLineStart >-1) {
                    // c'è un carattere di fine riga a copertura di tutto il comando
                    if ((vNextSpecStart > vNextLineStart) || (vNextSpecStart < 0)) {
                        // il prossimo comando è successivo al primo FINE RIGA
                        vTokenLength = vNextLineStart;
                        vDelimiter = "\n";
                    } else {
                        // tutto il comando è tutto compreso nella prima riga
                        if (vNextSpecStart > -1) {
                            vTokenLength = vNextSpecStart;
                            vDelimiter = "::";
                        }
                    }
                } else {
                    // non ci sono line feed
                    if (vNextSpecStart > -1) {
                        vTokenLength = vNextSpecStart;
                        vDelimiter = "::";
                    }
                }
                
                vToken = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length()), vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength);
                
                // Row and header decoders receive the delimiter that ended the token: "\n", "::",
                // or "" when the token ran to the end of the text.
                vElement = this.decodeRIG(vToken, vDelimiter, "");
                
                vPointer = vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength;
                
            } else if ((vTag.startsWith("HEA "))) {
                // Comando intestazione
                
                int vNextLineStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("\n");
                int vNextSpecStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("::");
                
                int vTokenLength = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).length();
                String vDelimiter = "";
                
                if (vNextLineStart >-1) {
                    // c'è un carattere di fine riga a copertura di tutto il comando
                    if ((vNextSpecStart > vNextLineStart) || (vNextSpecStart < 0)) {
                        // il prossimo comando è successivo al primo FINE RIGA
                        vTokenLength = vNextLineStart;
                        vDelimiter = "\n";
                    } else {
                        // tutto il comando è tutto compreso nella prima riga
                        if (vNextSpecStart > -1) {
                            vTokenLength = vNextSpecStart;
                            vDelimiter = "::";
                        }
                    }
                } else {
                    // non ci sono line feed
                    if (vNextSpecStart > -1) {
                        vTokenLength = vNextSpecStart;
                        vDelimiter = "::";
                    }
                }
                
                vToken = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length()), vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength);
                
                vElement = this.decodeHEA(vToken,vDelimiter, "");
                
                vPointer = vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength;
                
            } else if (vTag.startsWith("XXX.DEL ")) {
                
                // ::XXX.DEL viene saltato
                
                vPointer = vPointer + vDoubleColonIndex + ("::".length()) + ("XXX.DEL").length();
            } else if (vTag.startsWith("I.XML ")) {
                // blocco XML
                
                String vClosePar = "::I.XML.END";
                int vTokenLength = 0;
                int vXmlEndIndex = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf(vClosePar);
                if (vXmlEndIndex >-1) {
                    vTokenLength = vXmlEndIndex + vClosePar.length();
                } else {
                    vTokenLength = vTag.length();
                }
                
                vToken = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length()), vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength);
                
                if (vXmlEndIndex < 0) vToken = vToken.concat(vClosePar);
                // This strips the 6-character "I.XML " prefix and the 11-character "::I.XML.END"
                // closer. For example, "I.XML <a/>::I.XML.END" becomes "<a/>".
                vElement = new UIStyledParagraph(vToken.substring(("I.XML ").length(), vToken.length()-("::I.XML.END").length()), DEFAULT_FONT);
                
                vPointer = vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength;
            } else if (vTag.indexOf(".END ") >= 0 && vTag.indexOf(".END ") < 4) {
                // limite di 4 per riconoscere solo le chiusure di comandi che si estendono su piu' linee
                if (!vToken.equalsIgnoreCase("")) {
                    vElement = new UIStyledParagraph("::" + vToken);
                    vPointer = vPointer + vDoubleColonIndex + ("::".length()) + vTag.indexOf(".END ") + (".END ".length());

                } else {
                    vPointer = vPointer + vDoubleColonIndex + ("::".length()) + vTag.indexOf(".END ") + (".END ".length());

                }
            } else {
                
                // An unknown command is kept as literal text, with "::" put back and a newline
                // appended. It runs up to the next "::" or to the end of the text.
                int vTokenLength = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("::");
                
                String vVToken;
                
                if (vTokenLength >-1) {
                    vVToken = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length()), vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength);
                    vVToken = "::" + vVToken;
                } else {
                    vVToken = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length()));
                    vVToken = "::" + vVToken;
                    vTokenLength = vVToken.length();
                }
                vElement = new UIStyledParagraph(vVToken.concat("\n"));
                
                vPointer = vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength;
            }
            
            // A null element, such as a table that was already added, is skipped. Otherwise the
            // element goes to the section if one is given, or else to the document.
            if (vElement != null) {
                if (aParentSection != null){
                    aParentSection.add(vElement);
                }else{
                    try {
                        iDocument.add((com.lowagie.text.Element)vElement);
                    } catch (DocumentException ex) {
                        LogManager.error(ex);
                    }
                }
            }
            
            // After each command, free text up to the next "::" becomes a default-font paragraph.
            // The index is then recomputed from the new pointer, so it is 0 when a command follows
            // directly.
            if (vPointer >-1) {
                try{
                vDoubleColonIndex = vWorkingText.substring(vPointer).indexOf("::");
                } catch (StringIndexOutOfBoundsException e){
                    vDoubleColonIndex = -1;
                }
                if (vDoubleColonIndex > 0) {
                    // testo libero prima del prossimo comando
                    String vRest = vWorkingText.substring(vPointer, vPointer + vDoubleColonIndex);
                    if (aParentSection != null){
                        aParentSection.add(new UIStyledParagraph(vRest, DEFAULT_FONT));
                    }else{
                        
                        try {
                            iDocument.add(new UIStyledParagraph(vRest, DEFAULT_FONT));
                        } catch (DocumentException ex) {
                            LogManager.error(ex);
                        }
                    }
                    // setup del puntatore
                    vPointer = vPointer + vDoubleColonIndex;
                    vDoubleColonIndex = vWorkingText.substring(vPointer).indexOf("::");
                }
            } else {
                vDoubleColonIndex = -1;
            }
        }
        
        // esiste ancora del testo da inserire
        try{
            if (aParentSection != null) {
                UIStyledParagraph vPhrase = new UIStyledParagraph(vWorkingText.substring(vPointer), DEFAULT_FONT);
                aParentSection.add(vPhrase);
            } else {
                try {
                UIStyledParagraph vPhrase = new UIStyledParagraph(vWorkingText.substring(vPointer), DEFAULT_FONT);
                    
                    iDocument.add(vPhrase);
                } catch (DocumentException ex) {
                    LogManager.error(ex);
                }
            }
        } catch (StringIndexOutOfBoundsException e){
            if (MainApplication.DEBUG) LogManager.log(iLogCode, "vPointer= " +vPointer+ "vWorkingText= "+ vWorkingText, e);
        }
        return null;
    }
    
     /**
     * decode-paragrafo
     *
     * Esegue tutte le espansioni dei comandi necessari alla decodifica dei comandi che si riferiscono al testo
     *
     * @return Element
     *
     */
    protected abstract com.lowagie.text.Element decodePAR(String aToken, String aClosePar, String aExtra);
    
    /**
     * decode-tabella
     *
     * Esegue tutte le espansioni dei comandi necessari alla decodifica dei comandi che si riferiscono alle tabelle
     *
     * @return Element
     *
     */
    protected abstract com.lowagie.text.Element decodeTAB(String aToken, String aClosePar, String aExtra);
    
     /**
     * decode-intestazioni
     *
     * Esegue tutte le espansioni del comando che si riferisce alle intestazioni
     *
     * @return Element
     *
     */
    protected abstract com.lowagie.text.Element decodeHEA(String aToken, String aDelimiter, String aExtra);
    
    /**
     * decode-descrizione
     *
     * Esegue tutte le espansioni del comando che si riferisce alle descrizioni
     *
     * @return Paragraph
     *
     */
    protected abstract Paragraph decodeDEC(String aToken,boolean aLastInLine, String aExtra, com.lowagie.text.Section aEventGestor, int aMaxLevel);
    
    /**
     * decode-righe
     *
     * Esegue tutte le espansioni del comando che si riferisce alle righe
     *
     * @return Paragraph
     *
     */
    protected abstract Paragraph decodeRIG(String aToken, String aDelimiter, String aExtra);
    
    /**
     * decode-titoli
     *
     * Esegue tutte le espansioni del comando che si riferisce ai titoli
     *
     * @return Phrase
     *
     */
    protected abstract Phrase decodeTIT(String aToken, String aExtra);
    
    /**
     * decode-immagini
     *
     * Esegue tutte le espansioni del comando che si riferisce alle immagini
     *
     * @throws NumberFormatException
     *
     * @return Image
     *
     */
    public abstract Image decodeIMG(String aToken, String aExtra, String aParagraph) throws NumberFormatException;
    
    /**
     * decode-introduzioni
     *
     * Esegue tutte le espansioni del comando che si riferisce alle introduzioni
     *
     * @return Paragraph
     *
     */
    protected abstract Paragraph decodeINT(String aToken);
    
/**
 * Get the center point of a rectangle
 *
 * @param r rectangle
 *
 * @return center point
 *
 */
    public static java.awt.Point center(Rectangle r) {
        // The coordinates are truncated by the int cast. For example, left 10 and width 5 give x =
        // 12.
        return new java.awt.Point((int)((r.getLeft() + (r.getWidth() / 2))),((int)(r.getBottom() + (r.getHeight() / 2))));
    }
    
    /**
     * Returns the width scale percentage that makes the image aWantedW percent of aMaxW wide. A
     * wanted width below 10 or above 100 is replaced by 70. For example, aMaxW 500, aWantedW 50
     * and an image width of 1000 give 250 / 1000, which is 25%.
     */
    public static float getScaledImagePercentage(Image aImage, float aWantedH, float aWantedW, float aMaxH, float aMaxW) {
        
        Image vImg = aImage;
        
        float vMaxHFloat = (float)aMaxH;
        float vMaxWFloat = (float)aMaxW;

        float vWantedHFloat = (float)aWantedH;
        float vWantedWFloat = (float)aWantedW;
        
        float vImageHeight = (float)vImg.getScaledHeight();
        float vImageWidth = (float)vImg.getScaledWidth();
        
        float vProposedWidthPerc = 100.0f;
        
        if ((vWantedWFloat < 10.0f) || (vWantedWFloat > 100.0f)) vWantedWFloat = 70.0f;
        if ((vWantedHFloat < 10.0f) && (vWantedHFloat > 100.0f)) vWantedHFloat = 70.0f;
        
        // dimensioni teoriche, sulla base del contenitore e della % proposta
        float vWidthAvailable = (float)vMaxWFloat;
        vWantedWFloat = (vWidthAvailable * vWantedWFloat) / 100.0f;
        float vHeightAvailable = (float)vMaxHFloat;
        vWantedHFloat = (vHeightAvailable * vWantedHFloat) / 100.0f;
        
        // adesso passo alla percentuale di correzione
        vProposedWidthPerc = 100.0f * vWantedWFloat / vImageWidth;
        
        return vProposedWidthPerc;
    }

/**
 * Calcola la percentuale di scala necessaria nel disegnare l'immagine tenendo conto di tutti i margini e della dimensione della pagina
 *
 * @param aImage immagine di partenza
 * @return la percentuale di riduzione dell'immagine
 */

    public float getCorrectScalePercentage(Image aImage) {
         // This passes the page height and width, then the left, right, top and bottom margins, in
         // that order.
         return getCorrectScalePercentage(aImage,this.iDocument.getPageSize().getHeight(), this.iDocument.getPageSize().getWidth(), this.iDocument.leftMargin(), this.iDocument.rightMargin(), this.iDocument.topMargin(), this.iDocument.bottomMargin() );
     }

    /**
     * Returns the scale percent that fits the image in the box, and it only shrinks, never
     * enlarges. A limit smaller than the page area minus the document margins is used with the
     * given margins. Otherwise the full page size is used with the document's own margins. For
     * example, 400 of available width for an 800-wide image, with a height ratio of 0.8, gives 50.
     * iDocument must be set first.
     */
    public float getCorrectScalePercentage(Image aImage, float aMaxH, float aMaxW, float aLeftMargin, float aRightMargin, float aTopMargin, float aBottomMargin) {
        Image vImg = aImage;
        float vHFloat = aMaxH;
        float vWFloat = aMaxW;

        float vDocHeight = (vHFloat < iDocument.getPageSize().getHeight() - iDocument.topMargin() - iDocument.bottomMargin() ? vHFloat : iDocument.getPageSize().getHeight());
        float vDocWidth = (vWFloat < iDocument.getPageSize().getWidth() - iDocument.leftMargin() - iDocument.rightMargin() ? vWFloat : iDocument.getPageSize().getWidth());
        float vDocLB = (vWFloat < iDocument.getPageSize().getWidth() - iDocument.leftMargin() - iDocument.rightMargin() ? aLeftMargin : iDocument.leftMargin());
        float vDocRB = (vWFloat < iDocument.getPageSize().getWidth() - iDocument.leftMargin() - iDocument.rightMargin() ? aRightMargin : iDocument.rightMargin());
        float vDocTB = (vHFloat < iDocument.getPageSize().getHeight() - iDocument.topMargin() - iDocument.bottomMargin() ? aTopMargin : iDocument.topMargin());
        float vDocBB = (vHFloat < iDocument.getPageSize().getHeight() - iDocument.topMargin() - iDocument.bottomMargin() ? aBottomMargin : iDocument.bottomMargin());

        float vAvailableWidth = vDocWidth - vDocLB - vDocRB;
        float vAvailableHeight = vDocHeight - vDocTB - vDocBB;

        float vHeightRatio = vAvailableHeight / vImg.getScaledHeight();
        float vWidthRatio = vAvailableWidth / vImg.getScaledWidth();

        float vRetFloat = 100;
        if (vHeightRatio < 1.0 || vWidthRatio < 1.0) {
            if (vHeightRatio > vWidthRatio) {
                vRetFloat = 100 * vWidthRatio;
            } else {
                vRetFloat = 100 * vHeightRatio;
            }
        }
        return vRetFloat;
    }

    public static PdfPTable getParPdfTable(String aListContent, String aListType, String aListSeparator, Font aFont) {
        PdfPTable vTable = null;
        String aListContent0 = aListContent;
        if (aListContent0 != null && aListContent0.trim().endsWith("::TAB.END")) {
            aListContent0 = aListContent0.substring(0, aListContent0.lastIndexOf("::TAB.END"));
        }
        // The separator is used inside a regular expression, so any regex metacharacters in it act
        // as a pattern. It only splits where it directly follows a newline. Piece 0 is the table
        // definition.
        String[] vSplitted = aListContent0.split("\n" + aListSeparator);

        // The definition is read as the attributes of a TAB element. A valid Fun attribute means
        // the table is built from that function's response instead of from the text.
        org.dom4j.Element vDefEl = UIXmlUtilities.buildElementFromString("<TAB " + vSplitted[0] + "/>");
        String vDataFunction = "";
        if (vDefEl != null) {
            vDataFunction = vDefEl.attributeValue("Fun", "");
        }
        if (vDataFunction != null && UIFunctionDecoder.isValidSyntaxFormat(vDataFunction)) {
            Font vBodyFont = null;
            Font vHeadFont = null;

            // If font creation fails, the error is logged and the null fonts are passed on.
            try {
                vBodyFont = new Font(BaseFont.createFont("Helvetica", "Cp1252", true), Float.parseFloat("8"), Font.NORMAL, Color.black);
                vHeadFont = new Font(BaseFont.createFont("Helvetica", "Cp1252", true), Float.parseFloat("8"), Font.BOLD, Color.blue);
            } catch (NumberFormatException ex) {
                LogManager.error(ex);
            } catch (DocumentException ex) {
                LogManager.error(ex);
            } catch (IOException ex) {
                LogManager.error(ex);
            }

            Boolean vPrefWdthPerc = Boolean.TRUE;
            Float vPrefWdth = (Float) (500F);

            TableFromFunctionResponse vResponse = UIPdfSchGenerator.buildPdfPTableFromXmlString(vDataFunction, Color.black, Color.red, Color.lightGray, Color.white, Color.black, Color.black, Color.blue, vHeadFont, vBodyFont, vPrefWdthPerc, vPrefWdth, "");
            PdfPTable vTableArr[] = null;
            if (vResponse != null) {
                vTableArr = vResponse.getTableArr();
            }
            if (vTableArr != null && vTableArr.length > 0) {
                // Only the first table of the response is used, and null is returned when there is
                // none.
                vTable = vTableArr[0];
            }
        } else {
            ArrayList vHeaderList = new ArrayList(); //###TAB.COL(...
            ArrayList vConteList = new ArrayList();

            // Header lines are recognised case-insensitively after trimming. Everything else stays
            // in the content list, including the definition at index 0, which is why data rows
            // start at 1.
            for (int i = 0; i < vSplitted.length; i++) {
                String vRow = vSplitted[i];
                if (vRow != null && vRow.trim().toUpperCase().startsWith("##TAB.COL")) {
                    vHeaderList.add(vRow);
                } else {
                    vConteList.add(vRow);
                }
            }
            vSplitted = (String[]) vConteList.toArray(new String[vConteList.size()]);
            for (int i = 0; i < vSplitted.length; i++) {
                if (vSplitted[i].startsWith("- ")) {
                    vSplitted[i] = vSplitted[i].substring(("- ").length());
                }
            }

            // At least the definition plus one row is needed, otherwise null is returned.
            if (vSplitted.length > 1) {
                // The column count is the larger of the field count of the first data row and the
                // number of header lines.
                int vColsNumber = Math.max(vSplitted[1].split("\\|").length, vHeaderList.size());
                vTable = new PdfPTable(vColsNumber);

                //gestione intestazione
                if (vHeaderList.size() > 0) {
                    String[] vHeaderRows = (String[]) vHeaderList.toArray(new String[vHeaderList.size()]);

                    for (int i = 0; i < vHeaderRows.length; i++) {
                        String vHeaderRow = vHeaderRows[i];
                        if (vHeaderRow.indexOf("##") > -1) {
                            vHeaderRow = vHeaderRow.substring(vHeaderRow.indexOf("##") + 2);
                        }
                        Element vEl = UIXmlUtilities.buildElementFromString("<" + vHeaderRow + "/>");
                        String vTxt = "";
                        if (vEl != null) {
                            vTxt = vEl.attributeValue("Txt", "");
                        }
                        PdfPCell vPhrase = new PdfPCell(new UIStyledPhrase(vTxt, aFont));
                        vTable.addCell(vPhrase);
                    }
                    vTable.setHeaderRows(0);
                }

                for (int j = 1; j < vSplitted.length; j++) {  //si parte dalla seconda riga: la prima contiene la definizione della tabella
                    String vRowString = new String(vSplitted[j]);
                    float vTot = 0;
                    String[] vRowValue = vRowString.split("\\|");
                    if (j == 1) {
                        float[] vTotPerc = new float[vRowValue.length];
                        for (int i = 0; i < vRowValue.length; i++) {
                            try {
                                float vThisCellPerc = Float.parseFloat(vRowValue[i]);
                                vThisCellPerc = vThisCellPerc / 100;
                                vTot += vThisCellPerc;
                                vTotPerc[i] = vThisCellPerc;
                            } catch (Exception e) {
                                break;
                            }
                        }

                        // The first data row counts as column widths only when every value is a
                        // number and the fractions add up to exactly 1. For example, "25|25|50"
                        // gives 0.25, 0.25 and 0.5, and that row is consumed, not printed. A value
                        // that won't parse stops the scan. Sums such as 33.3 three times miss 1 in
                        // float arithmetic. Either way the row prints as data.
                        if (vTot == 1) {
                            try {
                                // setWidths needs one width per column. When the row has a
                                // different count, the exception is logged and the row falls
                                // through to be printed as data.
                                vTable.setWidths(vTotPerc);
                                continue;
                            } catch (DocumentException ex) {
                                LogManager.error(ex);
                            }
                        }
                    }

                    // Every row gets exactly one cell per column: short rows are padded with empty
                    // cells and extra values are dropped.
                    for (int k = 0; k < vTable.getAbsoluteWidths().length; k++) {
                        if (k >= vRowValue.length) {
                            vTable.addCell(new PdfPCell(new UIStyledPhrase("", aFont))); //aggiungo celle vuote se la riga ha meno valori
                        } else {
                            String vCellValue = vRowValue[k];
                            // Only values containing a space are normalised. Each line is trimmed
                            // and the lines are rejoined with a newline, so " a \n b " becomes
                            // "a\nb".
                            if (vCellValue.indexOf(" ") > -1) {
                                String vNewCellValue = vCellValue.trim();
                                String[] vCellTextRow = vCellValue.split("\n");
                                for (int i = 0; i < vCellTextRow.length; i++) {
                                    if (i == 0) {
                                        vNewCellValue = "";
                                    }
                                    String string = vCellTextRow[i];
                                    string = string.trim();
                                    vNewCellValue += (i == 0 ? "" : "\n") + string;
                                }
                                vCellValue = vNewCellValue;
                            }
                            if (vCellValue.indexOf("::IMG") < 0) { //solo testo
                                PdfPCell vCellEl = new PdfPCell(new UIStyledPhrase(vCellValue, aFont));
                                vCellEl.setPaddingTop(TABLECELL_PADDING_TOP);
                                vCellEl.setPaddingLeft(TABLECELL_PADDING_LEFT);
                                vCellEl.setPaddingBottom(TABLECELL_PADDING_BOTTOM);
                                vCellEl.setPaddingRight(TABLECELL_PADDING_RIGHT);
                                vTable.addCell(vCellEl);
                            } else { //cella contenente un'immagine
                                Phrase vCellPhrase = new Phrase(vCellValue, aFont);
                                PdfPCell vCellEl = new PdfPCell(vCellPhrase);
                                vCellEl.setPaddingTop(TABLECELL_PADDING_TOP);
                                vCellEl.setPaddingLeft(TABLECELL_PADDING_LEFT);
                                vCellEl.setPaddingBottom(TABLECELL_PADDING_BOTTOM);
                                vCellEl.setPaddingRight(TABLECELL_PADDING_RIGHT);

                                final String[] IMG_KEYS = {"P(", "H(", "W("};
                                // P, H and W values end at the next ")" and may hold variables,
                                // which are resolved before use.
                                Hashtable vTableValue = UICommonUtilities.getTableValueFromSpec(vCellValue, IMG_KEYS, ")");
                                String vP = null;
                                String vH = null;
                                String vW = null;
                                for (int i = 0; i < IMG_KEYS.length; i++) {
                                    String vKeyToSearch = IMG_KEYS[i];
                                    String vValue = (String) vTableValue.get(vKeyToSearch);
                                    if (MainApplication.DEBUG) {
                                        if (vValue != null) {
                                            LogManager.log(iLogCode, "vKey= " + vKeyToSearch + "\t vValue= " + vValue);
                                        }
                                    }
                                    vValue = UIVariableManager.resolveVariables(vValue);
                                    switch (i) {
                                        case 0:
                                            vP = vValue;
                                            break;
                                        case 1:
                                            vH = vValue;
                                            break;
                                        case 2:
                                            vW = vValue;
                                            break;
                                    }
                                }

                                //la immagine diventa elemento di cella: se troppo grande si scala
                                try {
                                    Image vImg = Image.getInstance(vP);
                                    // Width and height default to 30 when the W( or H( value isn't
                                    // a number. Otherwise they never exceed the image's own size.
                                    float vWidth = 30;
                                    try {
                                        vWidth = Math.min(Float.parseFloat(vW), vImg.getWidth());
                                    } catch (NumberFormatException e) {
                                    }
                                    float vHeight = 30;
                                    try {
                                        vHeight = Math.min(Float.parseFloat(vH), vImg.getHeight());
                                    } catch (NumberFormatException e) {
                                    }

                                    vImg.scaleToFit(vWidth, vHeight);
                                    vImg.setAlignment(5);
                                    float vRateImg = 1f;
                                    float vPos = vHeight * vRateImg;
                                    vImg.scaleToFit(vWidth, vPos);
                                    vCellEl = new PdfPCell(vImg);
                                    vCellEl.setPaddingTop(TABLECELL_PADDING_TOP);
                                    vCellEl.setPaddingLeft(TABLECELL_PADDING_LEFT);
                                    vCellEl.setPaddingBottom(TABLECELL_PADDING_BOTTOM);
                                    vCellEl.setPaddingRight(TABLECELL_PADDING_RIGHT);
                                    vTable.addCell(vCellEl);

                                } catch (BadElementException ex) {
                                    LogManager.error(ex);
                                    vTable.addCell(vCellEl);
                                } catch (MalformedURLException ex) {
                                    LogManager.error(ex);
                                    vTable.addCell(vCellEl);
                                } catch (IOException ex) {
                                    LogManager.error(ex);
                                    vTable.addCell(vCellEl);
                                }

                            }
                        }
                    }
                    // This runs after every row, so the first table row repeats on each page. With
                    // no ##TAB.COL lines, that is the first printed data row.
                    vTable.setHeaderRows(1);
                }
            }
        }
        return vTable;
    }

    public static List getParList(String aListContent, String aListType, String aListSeparator, Font aFont, UIDocGenerator aGenerator) {
        // This matches the full overload, with -1 for the int argument.
        return getParList(aListContent, aListType, aListSeparator, aFont, -1, aGenerator);
    } //$NON-NLS-1$


	/**
	 * aggiunge la lista definita 
	 * @param aListContent la forma della tabella
	 * @param aListType il tipo della lista ( vedi UIListAnnotation)
	 * @param aListSeparator il separatore di elementi
	 * @param aFont il font di base da utilizzare
	 * @param aItemIndent rientro dei list item
	 * @param aGenerator il generatore di documenti
	 * @return la lista generata
	 */
	public static UIStyledList getParList(String aListContent,
			String aListType, String aListSeparator, Font aFont,
			float aItemIndent, UIDocGenerator aGenerator) {
		float vFontSize = aFont.getSize();
		float vItemIndent = 15.0f;
		// Element 0 is the text before the first separator and is never added as an item. With no
		// separator found, the list gets no items.
		String vSplitted[] = aListContent.split("\n" + aListSeparator + " "); //$NON-NLS-1$ //$NON-NLS-2$

		// PATCH per gestire i casi in cui il separatore non ha uno spazio
		// dopo la lineetta, ma ha una glue
		if (vSplitted.length < 2) {
			// Retry with a non-breaking space after the separator, used only when the normal split
			// yields a single piece.
			vSplitted = aListContent.split("\n" + aListSeparator + "\u00a0"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		int vRows = vSplitted.length;

		// calcolo il giusto item indent
		if (aItemIndent > -1)
			vItemIndent = aItemIndent;
		if (vRows > 1) {
			// The indent must fit the widest number marker: font size times the digits of the row
			// count. For example, 12 rows at size 10 give 20. vRows also counts the leading
			// non-item piece.
			float vNeededItemIndent = vFontSize
					* String.valueOf(vRows).length();
			if (vNeededItemIndent > vItemIndent)
				vItemIndent = vNeededItemIndent;
		}

		// lista vuota
		UIStyledList vList = null;

		// aListType is read as "type|continuation|last index". Missing parts default to the whole
		// string, "" and "0".
		EnhancedStringTokenizer vTokenizer = new EnhancedStringTokenizer(
				aListType, "|", 2); //$NON-NLS-1$
		String vListType = aListType;
		if (vTokenizer.hasMoreTokens()) {
			vListType = vTokenizer.nextToken();
		}
		String vListCont = ""; //$NON-NLS-1$
		if (vTokenizer.hasMoreTokens()) {
			vListCont = vTokenizer.nextToken();
		}
		String vLastListIndex = "0"; //$NON-NLS-1$
		if (vTokenizer.hasMoreTokens()) {
			vLastListIndex = vTokenizer.nextToken();
		}
		if (vListType.equalsIgnoreCase("NUM")) { //$NON-NLS-1$
			vList = new UIStyledList(true, false, vItemIndent);
			if ("*CONT".equalsIgnoreCase(vListCont)) { //$NON-NLS-1$
				int vLastListIndexInt = 0;
				try {
					// *CONT continues after the last index. An unparsable index leaves 0, so the
					// list then starts at 0.
					vLastListIndexInt = Integer.parseInt(vLastListIndex) + 1;
				} catch (NumberFormatException e) {
				} // ingoro l'errore
				// Indices of 10000 or more encode letters and are not applied to numeric lists.
				if (vLastListIndexInt < 10000) {
					vList.setFirst(vLastListIndexInt);
					vList.setMarkupAttribute("start", "" + vLastListIndexInt); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else {
				// non voglio continuare lista
				if (vListCont.length() > 0
						&& Character.isDigit(vListCont.charAt(0))) {
					// An explicit start number is used when the continuation begins with a digit.
					// If the rest is not numeric, the start becomes 0.
					int vLastListIndexInt = 0;
					try {
						vLastListIndexInt = Integer.parseInt(vListCont);
					} catch (NumberFormatException e) {
					} // ingoro l'errore
					vList.setMarkupAttribute("start", "" + vLastListIndexInt); //$NON-NLS-1$ //$NON-NLS-2$
					vList.setFirst(vLastListIndexInt);
				}
			}
		} else if (vListType.equalsIgnoreCase("LET")) { //$NON-NLS-1$
			vList = new UIStyledList(true, true, vItemIndent);
			vList.setMarkupAttribute("type", "A"); //$NON-NLS-1$ //$NON-NLS-2$
			if ("*CONT".equalsIgnoreCase(vListCont)) { //$NON-NLS-1$
				vList.setMarkupAttribute("type", "A"); //$NON-NLS-1$ //$NON-NLS-2$
				int vLastListIndexInt = 0;
				try {
					vLastListIndexInt = Integer.parseInt(vLastListIndex) + 1;
				} catch (NumberFormatException e) {
				} // ingoro l'errore
				// indici da 20000 in su: lettere minuscole; da 10000 in su: maiuscole
				if (vLastListIndexInt >= 20000) {
					int vIndex = vLastListIndexInt
							- 20000 - 1;
					char vChar = "abcdefghijklmnopqrstuvwxyz".charAt(vIndex); //$NON-NLS-1$
					vList.setMarkupAttribute("type", "a"); //$NON-NLS-1$ //$NON-NLS-2$
					vList.setMarkupAttribute("start", Integer.toString(vIndex + 1)); //$NON-NLS-1$
					vList.setFirst(vChar);
				} else {
					if (vLastListIndexInt >= 10000) {
						int vIndex = vLastListIndexInt
								- 10000 - 1;
						char vChar = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(vIndex); //$NON-NLS-1$
						vList.setMarkupAttribute("type", "A"); //$NON-NLS-1$ //$NON-NLS-2$
						vList.setMarkupAttribute("start", //$NON-NLS-1$
								Integer.toString(vIndex + 1));
						vList.setFirst(vChar);
					}
				}
			} else {
				// salto in una determinata posizione
				if (vListCont.length() > 0) {
					char vLastListIndexChar = vListCont.charAt(0);
					// Jump to a given letter: 'c' gives 3 in lowercase. An uppercase 'C' gives a
					// negative value against 'a', so it is recomputed against 'A', also giving 3.
					int vCharIndex = vLastListIndexChar - 'a' + 1;
					if (vCharIndex < 0) {
						vCharIndex = vLastListIndexChar - 'A' + 1;
						vList.setMarkupAttribute("type", "A"); //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						vList.setMarkupAttribute("type", "a"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					vList.setMarkupAttribute("start", //$NON-NLS-1$
							java.lang.Integer.toString(vCharIndex));
					vList.setFirst(vLastListIndexChar);
				}
			}

		} else if (vListType.equalsIgnoreCase("PUN")) { //$NON-NLS-1$
			vList = new UIStyledList(false, vItemIndent);
			vList.setListSymbol("\u2022"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (vList != null) {
			// Starts at 1 to skip the text before the first separator.
			for (int j = 1; j < vSplitted.length; j++) {
				// sistemo l'item
				// verifico se c'è una lista annidata
				String vItemString = new String(vSplitted[j]);
				com.lowagie.text.Element vListEl = null;
				ListItem item = null;
				// PATCH per inserire un doppio bullet o lista numerica
				if (vItemString.indexOf("\n" + aListSeparator //$NON-NLS-1$
						+ aListSeparator.substring(0, 1) + " ") > -1) { //$NON-NLS-1$
					// ho un caso annidato
					String vPre = vItemString.substring(0,
							vItemString.indexOf("\n" + aListSeparator //$NON-NLS-1$
									+ aListSeparator.substring(0, 1) + " ")); //$NON-NLS-1$
					String vPost = vItemString.substring(vItemString
							.indexOf("\n" + aListSeparator //$NON-NLS-1$
									+ aListSeparator.substring(0, 1) + " ")); //$NON-NLS-1$

					// creo la lista item con il fake
					item = new ListItem(new UIStyledPhrase(vPre, aFont));

					// qui devo fare il calcolo per la parte annidata
					com.lowagie.text.Element vNestedListEl = getParList(
							vPost, vListType, aListSeparator
							+ aListSeparator.substring(0, 1), aFont,
							vItemIndent, aGenerator);
					item.add(vNestedListEl);
				} else {
					// ancora PATCH
					// vedo se c'e la lista con il glue
					if (vItemString
							.indexOf("\n" + aListSeparator //$NON-NLS-1$
							+ aListSeparator.substring(0, 1) + "\u00a0") > -1) { //$NON-NLS-1$
						// ho un caso annidato
						String vPre = vItemString.substring(
								0,
								vItemString
										.indexOf("\n" + aListSeparator //$NON-NLS-1$
												+ aListSeparator.substring(0, 1) + "\u00a0")); //$NON-NLS-1$
						String vPost = vItemString
								.substring(vItemString
										.indexOf("\n" + aListSeparator //$NON-NLS-1$
												+ aListSeparator.substring(0, 1) + "\u00a0")); //$NON-NLS-1$

						// creo la lista item con il fake
						UIStyledPhrase vListItemPhrase = new UIStyledPhrase(
								vPre, aFont);
						item = new ListItem(vListItemPhrase);
						item.setAlignment(DEFAULT_ALIGNMENT);

						// qui devo fare il calcolo per la parte annidata
						com.lowagie.text.Element vNestedListEl = getParList(
								vPost, vListType, aListSeparator
								+ aListSeparator.substring(0, 1), aFont,
								vItemIndent, aGenerator);
						item.add(vNestedListEl);
					} else {
						// controllo se ho l'immagine
						UIStyledPhrase vListItemPhrase = new UIStyledPhrase(
								vItemString, aFont);
						// The item starts empty so the image branch can append text, image and
						// trailing text in order.
						item = new ListItem("", aFont); //$NON-NLS-1$
						// An image item holds "::IMG" followed by P(path), H(height), W(width),
						// R(ratio) and A(alignment), each closed by ")".
						if (vItemString.indexOf("::IMG") > -1) { //$NON-NLS-1$
							// getto le istruzioni
							String[] IMG_KEYS = new String[] {
									"P(", "H(", //$NON-NLS-1$ //$NON-NLS-2$
									"W(", "R(", //$NON-NLS-1$ //$NON-NLS-2$
									"A(" }; //$NON-NLS-1$
							Hashtable vTableValue = UICommonUtilities
							.getTableValueFromSpec(vItemString,
									IMG_KEYS, ")"); //$NON-NLS-1$
							// immagine
							// stringa di percorso
							String vP = null;
							// stringa di altezza
							String vH = null;
							// stringa di larghezza
							String vW = null;
							// stringa di riferimento
							String vR = null;
							// stringa di allineamento
							String vA = null;
							// Loop position i matches IMG_KEYS order: P, H, W, R, A. Variables
							// inside a value are resolved before use.
							for (int i = 0; i < IMG_KEYS.length; i++) {
								String vKeyToSearch = IMG_KEYS[i];
								String vDirtyValue = (String) vTableValue.get(vKeyToSearch);
								String vValue = vDirtyValue;
								if (UIVariableManager.hasVariablesInside(vDirtyValue)) {
									vValue = UIVariableManager.resolveVariables(vDirtyValue);
								}
								if (MainApplication.DEBUG && vValue != null) {
									LogManager.log(iLogCode, "vKey= " + vKeyToSearch + "\t vValue= " + vValue); //$NON-NLS-1$ //$NON-NLS-2$
								}
								switch (i) {
								case 0:
									vP = vValue;
									break;
								case 1:
									vH = vValue;
									break;
								case 2:
									vW = vValue;
									break;
								case 3:
									vR = vValue;
									break;
								case 4:
									vA = vValue;
									break;
								}
							}
							// ora ho tutte le informazioni necessarie
							// divido
							String vPre = vItemString.substring(0, vItemString
									.indexOf("::IMG")); //$NON-NLS-1$
							// Only the first occurrence of each key is found. The key that appears
							// last decides where the text after the image starts. At least one key
							// must follow "::IMG", otherwise vLastIndex stays -1.
							int vPIndex = vItemString.indexOf("P("); //$NON-NLS-1$
							int vHIndex = vItemString.indexOf("H("); //$NON-NLS-1$
							int vWIndex = vItemString.indexOf("W("); //$NON-NLS-1$
							int vRIndex = vItemString.indexOf("R("); //$NON-NLS-1$
							int vAIndex = vItemString.indexOf("A("); //$NON-NLS-1$
							int vLastIndex = -1;
							if (vPIndex > vHIndex && vPIndex > vWIndex
									&& vPIndex > vRIndex && vPIndex > vAIndex) {
								vLastIndex = vPIndex;
							} else if (vWIndex > vPIndex && vWIndex > vHIndex
									&& vWIndex > vRIndex && vWIndex > vAIndex) {
								vLastIndex = vWIndex;
							} else if (vHIndex > vPIndex && vHIndex > vWIndex
									&& vHIndex > vRIndex && vHIndex > vAIndex) {
								vLastIndex = vHIndex;
							} else if (vRIndex > vPIndex && vRIndex > vWIndex
									&& vRIndex > vHIndex && vRIndex > vAIndex) {
								vLastIndex = vRIndex;
							} else if (vAIndex > vPIndex && vAIndex > vWIndex
									&& vAIndex > vHIndex && vAIndex > vRIndex) {
								vLastIndex = vAIndex;
							}
							// Text resumes after the ")" that closes the last key. For example,
							// "see ::IMG P(a.png) W(50) end" leaves " end".
							String vPost = vItemString.substring(vLastIndex
									+ vItemString.substring(vLastIndex).indexOf(")") //$NON-NLS-1$
									+ 1);

							// scrivo la parte precedente, aggiungo
							// l'immagine, ripeto
							vListItemPhrase = new UIStyledPhrase(vPre, aFont);
							item.add(vListItemPhrase);
							item.setAlignment(DEFAULT_ALIGNMENT);
							// cerco l'immagine
							try {
								// aggiungo l'immagine
								com.lowagie.text.Image vImg = com.lowagie.text.Image
								.getInstance(vP);
								// scalatura come su richiesta
								float vWFloat = 0;
								float vHFloat = 0;
								float vRFloat = 0;
								try {
									if (vR != null) {
										vRFloat = new Float(vR).floatValue();
									}
								} catch (NumberFormatException e) {
								}
								// qui faccio il controllo per
								// nessuna scalatura
								try {
									if (vH != null)
										vHFloat = new Float(vH).floatValue();
								} catch (NumberFormatException e) {
								}
								;
								try {
									if (vW != null)
										vWFloat = new Float(vW).floatValue();
								} catch (NumberFormatException e) {
								}
								;

								// Each scaling call passes the printable area: page height minus
								// top and bottom margins, and page width minus left and right
								// margins. A zero H or W falls back to 70 for that side.
								if (vRFloat != 0) {
									// scalo correttamente alla percentuale
									float vActualHeight = vImg
									.getScaledHeight();
									float vActualWidth = vImg
									.getScaledWidth();
									float vCorrectScale = getScaledImagePercentage(
											vImg,
											vRFloat,
											vRFloat,
											aGenerator
											.getDocument()
											.getPageSize()
											.getHeight()
											- aGenerator
											.getDocument()
											.topMargin()
											- aGenerator
											.getDocument()
											.bottomMargin(),
											aGenerator
											.getDocument()
											.getPageSize()
											.getWidth()
											- aGenerator
											.getDocument()
											.leftMargin()
											- aGenerator
											.getDocument()
											.rightMargin());
									vImg.scalePercent(vCorrectScale);
								} else if (vHFloat != 0 && vWFloat != 0) {
									float vCorrectScale = getScaledImagePercentage(
											vImg,
											vHFloat,
											vWFloat,
											aGenerator
											.getDocument()
											.getPageSize()
											.getHeight()
											- aGenerator
											.getDocument()
											.topMargin()
											- aGenerator
											.getDocument()
											.bottomMargin(),
											aGenerator
											.getDocument()
											.getPageSize()
											.getWidth()
											- aGenerator
											.getDocument()
											.leftMargin()
											- aGenerator
											.getDocument()
											.rightMargin());
									vImg.scalePercent(vCorrectScale);
								} else if (vHFloat != 0) {
									float vCorrectScale = getScaledImagePercentage(
											vImg,
											vHFloat,
											70,
											aGenerator
											.getDocument()
											.getPageSize()
											.getHeight()
											- aGenerator
											.getDocument()
											.topMargin()
											- aGenerator
											.getDocument()
											.bottomMargin(),
											aGenerator
											.getDocument()
											.getPageSize()
											.getWidth()
											- aGenerator
											.getDocument()
											.leftMargin()
											- aGenerator
											.getDocument()
											.rightMargin());
									vImg.scalePercent(vCorrectScale);
								} else if (vWFloat != 0) {
									float vCorrectScale = getScaledImagePercentage(
											vImg,
											70,
											vWFloat,
											aGenerator
											.getDocument()
											.getPageSize()
											.getHeight()
											- aGenerator
											.getDocument()
											.topMargin()
											- aGenerator
											.getDocument()
											.bottomMargin(),
											aGenerator
											.getDocument()
											.getPageSize()
											.getWidth()
											- aGenerator
											.getDocument()
											.leftMargin()
											- aGenerator
											.getDocument()
											.rightMargin());
									vImg.scalePercent(vCorrectScale);
								} else {
									float vCorrectScale = getScaledImagePercentage(
											vImg,
											70,
											70,
											aGenerator
											.getDocument()
											.getPageSize()
											.getHeight()
											- aGenerator
											.getDocument()
											.topMargin()
											- aGenerator
											.getDocument()
											.bottomMargin(),
											aGenerator
											.getDocument()
											.getPageSize()
											.getWidth()
											- aGenerator
											.getDocument()
											.leftMargin()
											- aGenerator
											.getDocument()
											.rightMargin());
									vImg.scalePercent(vCorrectScale);
								}
								// faccio anche il posizionamento:
								// default left
								if ("L".equalsIgnoreCase(vA)) { //$NON-NLS-1$
									vImg.setAlignment(com.lowagie.text.Image.LEFT);
								} else if ("C" //$NON-NLS-1$
										.equalsIgnoreCase(vA)) {
									vImg.setAlignment(com.lowagie.text.Image.MIDDLE);
								} else if ("R" //$NON-NLS-1$
										.equalsIgnoreCase(vA)) {
									vImg.setAlignment(com.lowagie.text.Image.RIGHT);
								}
								// per evitare strani effetti grafici
								// adeguo l'immagine
								float vRateImg = 1.0f;
								float vSHeight = vImg.getScaledHeight();
								// The image chunk sits at offset 0,0. The phrase leading equals
								// the scaled image height, so following lines do not overlap it.
								com.lowagie.text.Chunk vImgCk = new Chunk(
										vImg, 0, 0);
								UIStyledPhrase vImgPhrase = new UIStyledPhrase(
										vImgCk);
								// correggo il
								// tutto con il leading
								float vLeading = vSHeight * vRateImg;
								vImgPhrase.setLeading(vLeading);
								item.add(vImgPhrase);

								// essendo una lista ho la necessita'
								// aggiuntiva
								// di impostare
								// l'altezza del LI
								// che sara' pari
								// all'altezza dell'immagine
								item.setLeading(vLeading);

							} catch (BadElementException ex) {
								LogManager
								.error(ex);
							} catch (MalformedURLException ex) {
								LogManager
								.error(ex);
							} catch (IOException ex) {
								LogManager
								.error(ex);
							}
							// aggiungo la parte dopo dell'immagine
							UIStyledPhrase vPostPhrase = new UIStyledPhrase(
									vPost, aFont);
							item.add(vPostPhrase);
						} else {
							// paragrafo singolo
							item.setAlignment(DEFAULT_ALIGNMENT);
							// in quanto ho gia analizzato il caso immagine e' sicuramente quello normale....
							item.add(vListItemPhrase);
						}
					}
				}
				vList.add(item);
			}
		}
		return vList;
	}

	/** la funzione che attiva il documento
	 * @param aOverlayPath il path al file di sfondo
	 */
	public void setOverlay(String aOverlayPath) {
		// Document type 2 never receives an overlay.
		if(iDocumentType == HTM){
			return;
		}
		try {
			byte vByteArr[] = FileUtility.getBytesFromFile(new File(
					aOverlayPath));
			iReader = new PdfReader(vByteArr);
		} catch (Exception ex) {
			return;
		}
		// Only the first page of the overlay file is used as background.
		if (iReader != null && iReader.getNumberOfPages() > 0) {
			int vOrient = iReader.getPageRotation(1);

			// iDocWriter must be a PdfWriter here, or the cast fails.
			PdfImportedPage vPage = ((PdfWriter) iDocWriter)
			.getImportedPage(iReader, 1);
			// The content-under layer draws the template beneath all page content.
			iBgLayer = ((PdfWriter) iDocWriter).getDirectContentUnder();

			// A page rotated 90° is turned back with a fixed vertical offset of height minus 260.
			if (vOrient == 90) {
				float vHeight = iReader.getPageSize(1).getHeight();
				// FIXME e se mi passa un'altra dimensione?
				iBgLayer.addTemplate(vPage, 0, -1f, 1f, 0, 0, vHeight - 260f);
			} else if (vOrient == 270) {
				// For 270° the page is turned the other way and shifted right by its rotated
				// width.
				iBgLayer.addTemplate(vPage, 0, 1f, -1f, 0, iReader
						.getPageSizeWithRotation(1).getWidth(), 0);
			} else {
				// nessuna rotazione
				iBgLayer.addTemplate(vPage, 0, 0);
			}
		} else {
			// non ho l'overlay
			LogManager.log(iLogCode, "Fallito aggancio del file di overlay: "  //$NON-NLS-1$
					+ aOverlayPath);
		}

	}


	/** imposta la posizione effettiva 
	 * @param aPosition la posizione di inserimento
	 */
	public void setActualWriterPosition(float aPosition){
		iActualWriterPosition = aPosition;
	}

	/** fa la conversione del file da finale a uiDoc , aggiungendo il contenuto
	 * @param aDoc il documento in formato xml prefinale
	 * @return il documento in formato xml completo
	 */
	protected static org.dom4j.Document convertXMLForDocToPdfForm(org.dom4j.Document aDoc) {
		// Moves "Contenuto" from the root to Sez/Sub/DOC/Dati/UIDoc. detach removes it from the
		// root first, so it is not present twice. Without "Contenuto" the document is returned
		// unchanged.
		if (aDoc != null
				&& aDoc.getRootElement().element("Contenuto") != null) { //$NON-NLS-1$
			org.dom4j.Element vContentEl = (org.dom4j.Element) aDoc.getRootElement()
			.element("Contenuto").detach(); //$NON-NLS-1$
			aDoc.getRootElement().addElement("Sez") //$NON-NLS-1$
			.addElement("Sub").addElement("DOC") //$NON-NLS-1$ //$NON-NLS-2$
			.addElement("Dati").addElement("UIDoc") //$NON-NLS-1$ //$NON-NLS-2$
			.add(vContentEl);
		}
		return aDoc;
	}
   
   public class HeadersManager extends PdfPageEventHelper {
      public Image       iFooterImage;
      public Image       iHeaderImage;
      public PdfPTable   iHeadTable;
      public PdfPTable   iFooterTable;
      public PdfTemplate iTotPageTemplate;
      
      PdfPTable buildHeaderTable(PdfWriter aWriter) {
         PdfPTable vRetTable = null;
            // Se il package extended è abilitato il logo prenderà una cella diversa.
         if("EXTNOMARGIN".equalsIgnoreCase(iGenerator.getImgHeaderPosition()) ||
            "EXT".equalsIgnoreCase(iGenerator.getImgHeaderPosition())){
            // If there is no header image, this one-column table is returned with no cells.
            vRetTable = new PdfPTable(1);
                  
                  vRetTable.getDefaultCell().setBorderWidth(0);
                  vRetTable.getDefaultCell().setHorizontalAlignment(com.lowagie.text.Element.ALIGN_LEFT);
                  if(iHeaderImage != null){
                     if("EXTNOMARGIN".equalsIgnoreCase(iGenerator.getImgHeaderPosition()))
                        iHeaderImage.scaleToFit(iDocument.getPageSize().getWidth(), 20);
                     else
                        iHeaderImage.scaleToFit(iDocument.right() - iDocument.left(), 20);
                     vRetTable.addCell(iHeaderImage);
                  }
                  
         } else {
            vRetTable = new PdfPTable(3);
                  vRetTable.getDefaultCell().setBorderWidth(0);
                  vRetTable.getDefaultCell().setHorizontalAlignment(com.lowagie.text.Element.ALIGN_LEFT);
            if(iHeaderImage != null){
               // In the three-column layout the logo fits a 40x30 box. The 0,0 chunk offset places
               // it on the text baseline.
               iHeaderImage.scaleToFit(40f, 30f);
               vRetTable.addCell(new Phrase(new Chunk(iHeaderImage, 0f, 0f)));
                   } else {
               vRetTable.addCell(new Phrase(""));
            }
            Phrase p = new Phrase("", FONT_HEADER);
            Chunk ck = iHeadText != null ? new Chunk(iHeadText, FONT_HEADER) : new Chunk("", FONT_HEADER);
            p.add(ck);
            vRetTable.addCell(p);
                  
            Phrase p2 = new Phrase();
                  
            // con pagina di copertina il numero di pagina parte da una in meno
            boolean vIsCovered = iGenerator.iCoveredType == COVER_DEFAULT ||
                                        iGenerator.iCoveredType == COVER_SCH;
                              
            // The header number depends on iCoveredType, while the footer number subtracts
            // iLessPageCount instead. The two can therefore differ on the same page.
            int vPagNum = iWriter.getPageNumber();
            if(vIsCovered) {
               vPagNum = iWriter.getPageNumber() - 1;
            }
                     
            // When numbering is off, an empty cell is still added so the row keeps three columns.
            String vPagTxt = iIsNumberedHead ? "Pag " + vPagNum : "";
            
            Chunk ck2 = new Chunk(vPagTxt, FONT_HEADER);
            p2.add(ck2);
            // An explicit cell is used because the default cell is left-aligned and the page
            // number must sit on the right.
            PdfPCell vCell = new PdfPCell(p2);
                  vCell.setBorder(0);
                  vCell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            vRetTable.addCell(vCell);
         }
               
         return vRetTable;
      }
      
      /**
       * Crea la tabella con l'immagine di piè di pagina per le posizioni EXT ed EXTNOMARGIN;
       * per le altre posizioni restituisce null.
       */
      PdfPTable buildFooterTable(PdfWriter aWriter) {
         // This stays null for positions other than EXT and EXTNOMARGIN. onStartPage only calls it
         // in those two cases.
         PdfPTable vRetTable = null;
         // se "packExt" è abilitato il footer dovrà entrare in una cella diversa.
         if("EXTNOMARGIN".equalsIgnoreCase(iGenerator.getImgFooterPosition()) ||
            "EXT".equalsIgnoreCase(iGenerator.getImgFooterPosition())){
            vRetTable = new PdfPTable(1);
                  vRetTable.getDefaultCell().setBorderWidth(0);
                  vRetTable.getDefaultCell().setHorizontalAlignment(com.lowagie.text.Element.ALIGN_LEFT);
                  
                  if(iFooterImage != null) {
                     if("EXTNOMARGIN".equalsIgnoreCase(iGenerator.getImgFooterPosition()))
                        iFooterImage.scaleToFit(iDocument.getPageSize().getWidth(), 20);
                     else
                        iFooterImage.scaleToFit(iDocument.right() - iDocument.left(), 20);
                     vRetTable.addCell(iFooterImage);
                  }
         }
               
         return vRetTable;
      }
      
      PdfPTable buildNewHeaderTable(PdfWriter aWriter) {
         PdfPTable vRetTable = null;
            // Se il package extended è abilitato il logo prenderà una cella diversa.
         if("EXTNOMARGIN".equalsIgnoreCase(iGenerator.getImgHeaderPosition()) ||
            "EXT".equalsIgnoreCase(iGenerator.getImgHeaderPosition())){
            vRetTable = new PdfPTable(1);
                  
                  vRetTable.getDefaultCell().setBorderWidth(0);
                  vRetTable.getDefaultCell().setHorizontalAlignment(com.lowagie.text.Element.ALIGN_LEFT);
                  if(iHeaderImage != null){
                     if("EXTNOMARGIN".equalsIgnoreCase(iGenerator.getImgHeaderPosition()))
                        iHeaderImage.scaleToFit(iDocument.getPageSize().getWidth(), 20);
                     else
                        iHeaderImage.scaleToFit(iDocument.right() - iDocument.left(), 20);
                     vRetTable.addCell(iHeaderImage);
                  }
                  
         } else {
            vRetTable = new PdfPTable(3);
                  vRetTable.getDefaultCell().setBorderWidth(0);
                  vRetTable.getDefaultCell().setHorizontalAlignment(com.lowagie.text.Element.ALIGN_LEFT);
            if(iHeaderImage != null){
               iHeaderImage.scaleToFit(40f, 30f);
               vRetTable.addCell(new Phrase(new Chunk(iHeaderImage, 0f, 0f)));
                   } else {
               vRetTable.addCell(new Phrase(""));
            }
            Phrase p = new Phrase("", FONT_HEADER);
            Chunk ck = iHeadText != null ? new Chunk(iHeadText, FONT_HEADER) : new Chunk("", FONT_HEADER);
            p.add(ck);
            vRetTable.addCell(p);
                  
            Phrase p2 = new Phrase();
                  
            // con pagina di copertina il numero di pagina parte da una in meno
            boolean vIsCovered = iGenerator.iCoveredType == COVER_DEFAULT ||
                                        iGenerator.iCoveredType == COVER_SCH;
                              
            int vPagNum = iWriter.getPageNumber();
            if(vIsCovered) {
               vPagNum = iWriter.getPageNumber() - 1;
            }
                     
            String vPagTxt = iIsNumberedHead ? "Pag " + vPagNum : "";
            
            Chunk ck2 = new Chunk(vPagTxt, FONT_HEADER);
            p2.add(ck2);
            PdfPCell vCell = new PdfPCell(p2);
                  vCell.setBorder(0);
                  vCell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            vRetTable.addCell(vCell);
         }
               
         return vRetTable;
      }
      
      PdfPTable buildNewFooterTable(PdfWriter aWriter) {
         PdfPTable vRetTable = null;
         // se "packExt" è abilitato il footer dovrà entrare in una cella diversa.
         if("EXTNOMARGIN".equalsIgnoreCase(iGenerator.getImgFooterPosition()) ||
            "EXT".equalsIgnoreCase(iGenerator.getImgFooterPosition())){
            vRetTable = new PdfPTable(1);
                  vRetTable.getDefaultCell().setBorderWidth(0);
                  vRetTable.getDefaultCell().setHorizontalAlignment(com.lowagie.text.Element.ALIGN_LEFT);
                  
                  if(iFooterImage != null) {
                     if("EXTNOMARGIN".equalsIgnoreCase(iGenerator.getImgFooterPosition()))
                        iFooterImage.scaleToFit(iDocument.getPageSize().getWidth(), 20);
                     else
                        iFooterImage.scaleToFit(iDocument.right() - iDocument.left(), 20);
                     vRetTable.addCell(iFooterImage);
                  }
         }
               
         return vRetTable;
      }
      
      UIDocGenerator iGenerator = null;
      PdfWriter      iWriter    = null;
      /**
       * This is subtracted from both the footer page number and the printed total.
       */
      int            iLessPageCount = 0;
      
      HeadersManager(UIDocGenerator aGenerator) {
         super();
         
         iGenerator = aGenerator;
         // iDocWriter must already be a PdfWriter when this object is built. iWriter must also be
         // set before buildHeaderTable runs, because that method reads the page number from it.
         iWriter    = (PdfWriter)iGenerator.iDocWriter;
         try {
            // This assigns the shared static image by reference, so the scaleToFit calls in the
            // builders also resize iHeadImg itself.
            iHeaderImage = iHeadImg;
            iHeadTable = buildHeaderTable(iWriter);
            
            iFooterImage = iFootImg;
            
            Phrase vFooterPhrase = new Phrase();
            Chunk  vChunkPhrase  = iFootText != null ? new Chunk(iFootText, FONT_HEADER) : new Chunk("", FONT_HEADER);
                                       vFooterPhrase.add(vChunkPhrase);
            if(iFootImg != null) {
               Chunk  vChunkImg = new Chunk(iFootImg, 0, 0);
                                          vFooterPhrase.add(vChunkImg);
            }
          } catch(Exception e) {
          LogManager.error(e);
          // The exception is logged, then wrapped as unchecked so that a failed setup stops
          // construction.
          throw new ExceptionConverter(e);
        }
      }
      
      public void onOpenDocument(PdfWriter writer, Document document) {
         // template in cui verrà scritto il numero totale di pagine alla chiusura del documento
         iTotPageTemplate = iWriter.getDirectContent().createTemplate(100, 100);
         // Text is drawn into this template at its origin (0,0) on close, so the negative bounds
         // keep the parts of the glyphs below or left of the origin from being clipped.
         iTotPageTemplate.setBoundingBox(new Rectangle(-20, -20, 100, 100));
      }
      
      public void onStartPage(PdfWriter writer,Document aDocument) {
         //se si tratta della pagina iniziale non deve scrivere nulla.
         if(writer.getCurrentPageNumber() == 1 && 
                  (iGenerator.iCoveredType == COVER_DEFAULT || iGenerator.iCoveredType == COVER_SCH) ) return;
         
         
         // Drawing on the under layer puts headers and footers beneath the page content.
         PdfContentByte cb = writer.getDirectContentUnder();   
         cb.saveState();
         
         // The table is rebuilt for every page because the page number cell changes on each page.
         iHeadTable = buildHeaderTable(writer);
         
         float[] widths = iHeadTable.getAbsoluteWidths();
         
         // A single column means buildHeaderTable chose the EXT or EXTNOMARGIN layout, where the
         // table holds only the image.
         if(widths.length == 1) { // una sola colonna: immagine estesa
            if("EXTNOMARGIN".equalsIgnoreCase(getImgHeaderPosition())){
               iHeadTable.setTotalWidth(aDocument.getPageSize().getWidth());
               iHeadTable.writeSelectedRows(0, 1, 0, aDocument.getPageSize().getHeight(), cb);   
            } else if("EXT".equalsIgnoreCase(getImgHeaderPosition())){
               iHeadTable.setTotalWidth(aDocument.right() - aDocument.left());
               iHeadTable.writeSelectedRows(0, 1, aDocument.left(), aDocument.getPageSize().getHeight(), cb); 
            }
            
         } else if (widths.length > 1) { // immagine, testo e numero di pagina
            iHeadTable.setTotalWidth(aDocument.right() - aDocument.left());
            iHeadTable.writeSelectedRows(0, 1, aDocument.left(), aDocument.getPageSize().getHeight() - 10, cb);
         
            iHeadTable.setTotalWidth(aDocument.right() - aDocument.left());
            iHeadTable.writeSelectedRows(1, 2, aDocument.left(), aDocument.getPageSize().getHeight() - 100, cb);
         }
         
         //Piè di pagina con numero di pagine
         String vPagTxt =     "Pag " + (writer.getPageNumber() - iLessPageCount) + 
                              (iIsTotPagNumbered ? (" / ") : "");
         BaseFont vFooterBaseFont = FONT_FOOTER.getBaseFont();
         float vFooterTextSize  = vFooterBaseFont.getWidthPoint(vPagTxt, FONT_FOOTER.getSize());
         // The footer baseline sits 20 points below the bottom margin, and the header text 40
         // points above the top margin.
         float vFooterTextBase  = aDocument.bottom() - 20;
         float vHeaderTextBase  = aDocument.top() + 40;
         // Text shown through the content byte uses its own fill colour, not the white colour of
         // FONT_FOOTER.
         cb.setFontAndSize(vFooterBaseFont, FONT_FOOTER.getSize());
         if("EXTNOMARGIN".equalsIgnoreCase(iGenerator.getImgFooterPosition())){
            iFooterTable = buildFooterTable(writer);
            iFooterTable.setTotalWidth(aDocument.getPageSize().getWidth());
            // writeSelectedRows takes the top of the rows, so the footer image row hangs down from
            // 35 points above the page bottom.
            iFooterTable.writeSelectedRows(0, 1, 0, 35, cb);
         } else if("EXT".equalsIgnoreCase(iGenerator.getImgFooterPosition())) {
            iFooterTable = buildFooterTable(writer);
            iFooterTable.setTotalWidth(aDocument.right() - aDocument.left());
            iFooterTable.writeSelectedRows(0, 1, aDocument.left(), 35, cb);
         }
         
         // In the three-column layout the header text is already in the table, so it is drawn here
         // only for the extended layouts.
         if("EXTNOMARGIN".equalsIgnoreCase(iGenerator.getImgHeaderPosition()) ||
            "EXT".equalsIgnoreCase(iGenerator.getImgHeaderPosition())) {
            String vHeaderText   = iHeadText != null ? iHeadText : "";
            cb.beginText();
                     cb.setTextMatrix(aDocument.left(), vHeaderTextBase);
                     cb.showText(vHeaderText);
            cb.endText();
         }
         
         String vFooterText         = iFootText != null ? iFootText : "";
                                          
                                    cb.beginText();
                              cb.setTextMatrix(aDocument.left(), vFooterTextBase);
                              cb.showText(vFooterText);
                                    cb.endText();

         if(iIsNumberedFoot) {
            // The page text is right-aligned to end one "0" width before the right margin, and the
            // total starts at that same point.
            float vFooterTail           = vFooterBaseFont.getWidthPoint("0", FONT_FOOTER.getSize());                    
                              cb.beginText();
                      cb.setTextMatrix(aDocument.right() - vFooterTextSize - vFooterTail, vFooterTextBase);
                      cb.showText(vPagTxt);
                              cb.endText();
         
         
                  // The template is placed where the "Pag n / " text ends, so the total written on
                  // close follows the slash. Every page shares this one template, so all pages
                  // show the same final total.
                  cb.addTemplate(iTotPageTemplate, aDocument.right() - vFooterTail, vFooterTextBase);
         }
         cb.restoreState();
         
      }
      
      public void onEndPage(PdfWriter writer, Document document) {
      }
            
      public void onCloseDocument(PdfWriter writer, Document document) { 
         // scrive nel template il numero totale di pagine
         if(iIsTotPagNumbered) {
            iTotPageTemplate.beginText();
            BaseFont vFooterBaseFont = FONT_FOOTER.getBaseFont();
            iTotPageTemplate.setFontAndSize(vFooterBaseFont, FONT_FOOTER.getSize());
            iTotPageTemplate.setTextMatrix(0, 0);
            
            // The writer's page count at close is one past the last page, hence the minus one; a
            // hidden final cover removes one more. For example, with 12 reported, iLessPageCount 0
            // and iExistLastCover set, the total printed is 10.
            int vTotPagInt = (writer.getPageNumber() - iLessPageCount) - 1;
            if(iExistLastCover) vTotPagInt--;
            iTotPageTemplate.showText(""+ vTotPagInt);
            iTotPageTemplate.endText();
         }
      }
           
   }

	/**
	 * Inner, not static, so it needs an enclosing generator and reads its template path.
	 */
	public class ApplyTemplatePageEvent implements PdfPageEvent {

	  PdfWriter				iWriter					= null;
		Document				iDoc					= null;
		PdfTemplate				iTemplate				= null;
		PdfContentByte			iContent				= null;

		int						vGlossaryCounter		= 0;
		Glossary				iGlossary				= new Glossary();
		int						iLessPageCount			= 0;

		public ApplyTemplatePageEvent(PdfTemplate aTemplate, PdfContentByte aContent) {
			iTemplate = aTemplate;
			iContent = aContent;
		}

		
		@Override
		public void onOpenDocument(PdfWriter aWriter, Document aDocument) {
			Image image = null;
			try {
				image = Image.getInstance("c:\\Smea.jpg");
			} catch (BadElementException ex) {
				LogManager.error(ex);
			} catch (MalformedURLException ex) {
				LogManager.error(ex);
			} catch (IOException ex) {
				LogManager.error(ex);
			}

			PdfPTable table = new PdfPTable(2);
			Phrase p = new Phrase();
			Chunk ck = new Chunk("My Company\n", new Font(Font.TIMES_ROMAN, 16, Font.BOLDITALIC, Color.blue));
			p.add(ck);
			ck = new Chunk("My Address\nMy Address", new Font(Font.HELVETICA, 12, Font.NORMAL, Color.darkGray));
			p.add(ck);

			table.getDefaultCell().setBackgroundColor(Color.yellow);
			table.getDefaultCell().setBorderWidth(0);
			table.addCell(p);

			table.getDefaultCell().setHorizontalAlignment(com.lowagie.text.Element.ALIGN_RIGHT);
			if (image != null) {
				table.addCell(new Phrase(new Chunk(image, 0, 0)));
			}

		}

		@Override
		public void onCloseDocument(PdfWriter aWriter, Document aDocument) {
		}

		@Override
		public void onStartPage(PdfWriter aWriter, Document aDocument) {
			// Applies the overlay at the start of every page, using whatever template path is set
			// at that moment.
			setOverlay(iDocumentTemplatePath);
		}

		@Override
		public void onEndPage(PdfWriter aWriter, Document aDocument) {
		}

		@Override
		public void onParagraph(PdfWriter aWriter, Document aDocument, float aUIPdfParagraphPosition) {
			// Each paragraph, chapter and section start or end records the writer's vertical
			// position.
			setActualWriterPosition(aUIPdfParagraphPosition);
		}

		@Override
		public void onParagraphEnd(PdfWriter aWriter, Document aDocument, float aUIPdfParagraphPosition) {
			setActualWriterPosition(aUIPdfParagraphPosition);
		}

		@Override
		public void onChapter(PdfWriter aWriter, Document aDocument, float aUIPdfParagraphPosition, Paragraph aTitle) {
			setActualWriterPosition(aUIPdfParagraphPosition);
			ArrayList vChunkList = aTitle.getChunks();
			// A numbered title has the number in its first chunk and the text in its second. They
			// are joined with one space, and any further chunks are left out of the index. An
			// empty title adds no entry.
			if (vChunkList.size() > 1) {
				Chunk vIndexChunk = (Chunk) vChunkList.get(0);
				Chunk vTextChunk = (Chunk) vChunkList.get(1);
				String vPartOne = vIndexChunk.getContent();
				String vPartTwo = vTextChunk.getContent();
				String vText = vPartOne + " " + vPartTwo;
				Chunk vIndexTextChunk = new Chunk(vText, FONT_INDEX_TEXT);
				// Index page number is the writer's page number minus iLessPageCount, which starts
				// at 0, so by default the two match.
				int vPageNum = aDocument.getPageNumber() - iLessPageCount;
				// page number padded to three characters for the index
				String vPageNumString = "";
				if (vPageNum > 99) vPageNumString = "" + vPageNum;
				else if (vPageNum > 9) vPageNumString = " " + vPageNum;
				else vPageNumString = "  " + vPageNum;
				// The title chunk is named as a local destination with the same text as its index
				// entry.
				vTextChunk.setLocalDestination(vText);
				iGlossary.put(vPageNumString, vIndexTextChunk);
			}
			else if (vChunkList.size() == 1) {
				Chunk vTextChunk = (Chunk) vChunkList.get(0);
				String vText = vTextChunk.getContent();
				Chunk vIndexTextChunk = new Chunk(vText, FONT_INDEX_TEXT);
				int vPageNum = aDocument.getPageNumber() - iLessPageCount;
				String vPageNumString = "";
				if (vPageNum > 99) vPageNumString = "" + vPageNum;
				else if (vPageNum > 9) vPageNumString = " " + vPageNum;
				else vPageNumString = "  " + vPageNum;
				vTextChunk.setLocalDestination(vText);
				LogManager.logSYSOUT("UIDocGenerator.onChapter: " + vText + " pagnum =" + String.valueOf(vPageNum));
				iGlossary.put(vPageNumString, vIndexTextChunk);
			}

		}

		@Override
		public void onChapterEnd(PdfWriter aWriter, Document aDocument, float aUIPdfParagraphPosition) {
			setActualWriterPosition(aUIPdfParagraphPosition);
		}

		@Override
		public void onSection(PdfWriter aWriter, Document aDocument, float aUIPdfParagraphPosition, int aDepth,
				Paragraph aTitle) {
			setActualWriterPosition(aUIPdfParagraphPosition);

			ArrayList vChunkList = aTitle.getChunks();
			if (vChunkList.size() > 1) {
				Chunk vIndexChunk = (Chunk) vChunkList.get(0);
				Chunk vTextChunk = (Chunk) vChunkList.get(1);
				String vPartOne = vIndexChunk.getContent();
				String vPartTwo = vTextChunk.getContent();
				String vText = vPartOne + " " + vPartTwo;
				Chunk vIndexTextChunk = new Chunk(vText, FONT_INDEX_TEXT);
				int vPageNum = aDocument.getPageNumber() - iLessPageCount;
				String vPageNumString = "";
				if (vPageNum > 99) vPageNumString = "" + vPageNum;
				else if (vPageNum > 9) vPageNumString = " " + vPageNum;
				else vPageNumString = "  " + vPageNum;
				vTextChunk.setLocalDestination(vText);
				iGlossary.put(vPageNumString, vIndexTextChunk);
			}
			else if (vChunkList.size() == 1) {
				Chunk vTextChunk = (Chunk) vChunkList.get(0);
				String vText = vTextChunk.getContent();
				// Unnumbered section titles are prefixed with a string sized to aDepth * 3 by
				// toSizedString, so depth 2 gives width 6. The prefix becomes part of the index
				// text and of the destination name. Numbered sections get no prefix.
				vText = StringUtility.toSizedString("", aDepth * 3, true) + vText;
				Chunk vIndexTextChunk = new Chunk(vText, FONT_INDEX_TEXT);
				int vPageNum = aDocument.getPageNumber() - iLessPageCount;
				String vPageNumString = "";
				if (vPageNum > 99) vPageNumString = "" + vPageNum;
				else if (vPageNum > 9) vPageNumString = " " + vPageNum;
				else vPageNumString = "  " + vPageNum;
				vTextChunk.setLocalDestination(vText);
				iGlossary.put(vPageNumString, vIndexTextChunk);
			}
		}

		@Override
		public void onSectionEnd(PdfWriter aWriter, Document aDocument, float aUIPdfParagraphPosition) {
			setActualWriterPosition(aUIPdfParagraphPosition);
		}

		@Override
		public void onGenericTag(PdfWriter aWriter, Document aDocument, Rectangle aRect, String aText) {
		}

		public Glossary getGlossary() {
			return iGlossary;
		}

	}

	public boolean isSectionNumberVisible() {
		return iIsSectionNumberVisible;
	}

  /*
   * Reads the document setup (format, margins, output file, cover, index, mail,
   * header and footer) and builds the output document; returns null when only
   * the XML view is requested.
   */
  protected Document applyDocumentSetup(Element aSetupElement) {
    Element vSetupElement = aSetupElement;
    if( MainApplication.DEBUG) LogManager.log(iLogCode,"UIPdfDocGenerator aSetupElement= " + vSetupElement.asXML());
    String           vOrientamento    = "";

    // HTML output gets 10-point margins all round; PDF gets 40 left and right, 70 top and 35
    // bottom. Setup values replace these.
    String           vRightMargin     = this instanceof UIHtmlDocGenerator ? "10" : "40";
    String           vLeftMargin      = this instanceof UIHtmlDocGenerator ? "10" : "40";
    String           vTopMargin       = this instanceof UIHtmlDocGenerator ? "10" : "70";
    String           vBottomMargin    = this instanceof UIHtmlDocGenerator ? "10" : "35";
    String           vPageFormat      = "A4";
    String           vCoverTitle      = null;
    String           vCoverDocText    = null;
    String           vCoverTextColor  = "R000G000B255";
    String           vCoverBgColor    = "R255G255B255";
    String           vCoverWatermark  = null;
    String           vCovImgMode      = "CENTER";
    String           vPosTxtCov       = "3";
    String           vLastCoverWatermark = null;
    Element          vCoverElement    = null;
    Element          vModuleElement   = null;
    Element          vMailElement     = null;
    Element          vSpoolElement    = null;
    //Recuper un eventuale FRM in Loocup
    Element          vProgEl = vSetupElement.element("Program");
    Element          vFRMEl = vProgEl!=null?vProgEl.element("FRM"):null;
    //Cerco l'elemento FRM nel XML
    if (vFRMEl==null) {
      // "//FRM" is an absolute XPath, so it searches the whole document holding the setup element,
      // not just its subtree.
      vFRMEl  = (Element)vSetupElement.selectSingleNode("//FRM");
    }

    String           vGeneralAlign    = null;
    iPagPerFoglio = 1;
    float            vMarginRightFloat= 10f;
    float            vMarginLeftFloat = 10f;
    float            vMarginTopFloat  = 20f;
    float            vMarginBottomFloat=20f;
    Rectangle        vFoglio          = PageSize.A4;
    boolean          vIsCovered       = false;
    // The two branches read the same setup in parallel. This one also reads FRM-level flags
    // (AvoidFLck, OpenDoc, Temp, NoColor, Livelli) and falls back to FRM for header and footer.
    // The other one reads cover text and colors. Shared steps must be changed in both.
    if (this.isNewSetup()){
      if (vSetupElement != null){
        // This branch reads FRM attributes directly, so an FRM element must exist, under Program
        // or anywhere in the document. AvoidFLck defaults to the FILE_LOCK_CHECKING setting, and
        // variables are resolved before the value is tested.
        iAvoidFileLock = UIXmlUtilities.isPositiveAttribute(UIVariableManager.resolveVariables(vFRMEl.attributeValue("AvoidFLck",FILE_LOCK_CHECKING?"Yes":"No")));
        // At this point only "Yes" (any case) opens the file, while later OpenDoc checks treat
        // everything except "No" as yes.
        iOpenProduced = vFRMEl.attributeValue("OpenDoc","Yes").equalsIgnoreCase("Yes");
        iDeleteOnExit = vFRMEl.attributeValue("Temp","No").equalsIgnoreCase("Yes");
        
        String vIsBlackAndWhiteString   = vFRMEl.attributeValue("NoColor","No");
        String vLevel                   = vFRMEl.attributeValue("Livelli","0");
        int vLevelInt = 0;
        // A non-numeric Livelli yields 0, replacing the -1 field default.
        try{
          vLevelInt = Integer.parseInt(vLevel);
        }catch(NumberFormatException e){
        }  
        iMaxLevel = vLevelInt;
        iIsBlackAndWhite = UIXmlUtilities.isPositiveAttribute(vIsBlackAndWhiteString);
          
        if( MainApplication.DEBUG) LogManager.log(iLogCode,"vSetupElement= " + vSetupElement.asXML());
        // The document setup is resolved in this order: a <Doc> child; FRM itself when its Type is
        // "Pdf"; a <DOC> child; FRM's own DOC child; FRM itself. Only the first case leaves
        // vSetupIsNewMode false, which selects the older attribute names (Foglio, Orientamento,
        // AskAgain).
        Element vDocSetupElement = vSetupElement.element("Doc");
        boolean vSetupIsNewMode = false;
        if (vDocSetupElement == null){
          if (vFRMEl != null && "Pdf".equalsIgnoreCase(vFRMEl.attributeValue("Type"))) {
            vDocSetupElement = vFRMEl;
            vCoverElement    = vFRMEl;
            vModuleElement   = vFRMEl;
            vMailElement     = vFRMEl;
            vSpoolElement    = vFRMEl;
            vSetupIsNewMode  = true;
          }else {
            vSetupIsNewMode  = true;
            vDocSetupElement = vSetupElement.element("DOC");
          }
        }
        //Vediamo se si tratta della forma DOC
        if (vDocSetupElement == null) {
          vSetupIsNewMode  = true;
          vDocSetupElement = vFRMEl!=null?vFRMEl.element("DOC"):null;
          if (vDocSetupElement == null) {
            //C'è un F5 config
            iOpenProduced    = false;
            vDocSetupElement = vFRMEl;
          }
        }
        // EXIST_SETUP_IN_FILE is static, so one file-based setup steers every generator. With
        // iFileSetupElement set, the DOC child of iSetupElement is read using mixed-case names.
        // Otherwise table entry "0" is read using lowercase names (sheet, orient, margin, dir,
        // filename).
        if (EXIST_SETUP_IN_FILE){
          Element vDocumentSetupEl = (Element)iDocumentTableDefinition.get("0");
          vCoverTitle     = UIXmlUtilities.getTitolo2FromLoocupXmlDocument(iXmlDoc);
          if (iFileSetupElement != null){
            Element vSetupFromFileElement = iSetupElement;
            vDocSetupElement = vSetupFromFileElement.element("DOC");

            vPageFormat      = vDocSetupElement==null?"A4":vDocSetupElement.attributeValue("Format"     , "A4");
            vOrientamento    = vDocSetupElement==null?"V" :vDocSetupElement.attributeValue("Orient"   , "V");
            //Importiamo la password
            iPassword        = vDocSetupElement==null? "" :vDocSetupElement.attributeValue("Password");
            vLeftMargin      = vDocSetupElement==null?"40":vDocSetupElement.attributeValue("LMargin"   , "40");
            vRightMargin     = vDocSetupElement==null?"40":vDocSetupElement.attributeValue("RMargin"   , "40");

            vTopMargin       = vDocSetupElement==null?"50":vDocSetupElement.attributeValue("TMargin"   , "50");
            vBottomMargin    = vDocSetupElement==null?"35":vDocSetupElement.attributeValue("BMargin"   , "35");
            String vDestDir = null;
            // For PDF generators, the FRMPA and FRMFI function parameters take priority over
            // PathDir and NameFile from the setup.
            if(this instanceof UIPdfDocGenerator){
              if(iFunParams!=null){
                vDestDir = (String)iFunParams.get("FRMPA");
              }
            }
            if (StringUtility.isEmpty(vDestDir)){
              vDestDir = vDocSetupElement==null?"":vDocSetupElement.attributeValue("PathDir","");
            }
            if (StringUtility.isNotEmpty(vDestDir)){
              // BASE_OUTPUT_DIR is a static field of UIFormModule. Setting it changes the output
              // directory for every later generation, and the project directory below is created
              // under it.
              UIFormModule.BASE_OUTPUT_DIR = UIVariableManager.resolveVariables(vDestDir);
            }
            String vNameFile = null;
            if(this instanceof UIPdfDocGenerator){
              if(iFunParams!=null){
                vNameFile = (String)iFunParams.get("FRMFI");
              }
            }
            if (StringUtility.isEmpty(vNameFile)){
              vNameFile = vDocSetupElement==null?"":vDocSetupElement.attributeValue("NameFile","");
            }
            if (StringUtility.isNotEmpty(vNameFile)){
              iProposedFileName  = vNameFile;
            }
            // The output file is fixed only when both directory and name are known. With a name
            // alone, only iProposedFileName is kept.
            if(StringUtility.isNotEmpty(vDestDir) && StringUtility.isNotEmpty(vNameFile) ){
              String vDir = UIVariableManager.resolveVariables(vDestDir);
              File vFilePath = FileUtility.getFile(vDir,vNameFile);
              setOutputFile(vFilePath);
            }
            // OvrwGenF must be exactly "Yes" (case-sensitive), whereas the other flags go through
            // isPositiveAttribute.
            iOverwriteGenerated  = "Yes".equals(vDocSetupElement==null?"":vDocSetupElement.attributeValue("OvrwGenF", "No"));
            // Without a DOC element section numbers are shown; with one they default to hidden.
            iIsSectionNumberVisible = vDocSetupElement==null?true:UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("NumerSect","No"));
            // The field initializer leaves the language empty for Italian, but this line stores
            // "IT" by default.
            iLanguage = vDocSetupElement==null?"IT":vDocSetupElement.attributeValue("Lin","IT");
            iNoTransformContent = vDocSetupElement==null?false:UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("Notransform","No"));
            iIsBlackAndWhite = vDocSetupElement==null?false:UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("NoColor","No"));
            String vBatchMode = null;
            // _BATCH_MODE works the opposite way here from the object-setup branch. A trimmed "1"
            // means open the produced file; any other value suppresses opening and turns batch
            // mode on. Once batch mode is on, nothing here turns it off. Example: " 1 " opens the
            // file and leaves iIsBatchMode as it was; "0" sets iOpenProduced false and
            // iIsBatchMode true.
            if(this instanceof UIPdfDocGenerator){
              if(iFunParams!=null){
                vBatchMode = (String)iFunParams.get("_BATCH_MODE");
                if (vBatchMode!=null){
                  iOpenProduced = "1".equalsIgnoreCase(vBatchMode.trim());
                  if (!iIsBatchMode)
                    iIsBatchMode = !iOpenProduced;
                }
              }
            }
            if (vBatchMode==null){
              // Any OpenDoc value other than "No" (any case) opens the file, and a missing DOC
              // also opens it.
              iOpenProduced  = vDocSetupElement!=null? !"No".equalsIgnoreCase(vDocSetupElement.attributeValue("OpenDoc","Si")) : true;
            }
            String vOnlyXml = vDocSetupElement==null?"No":vDocSetupElement.attributeValue("OnlyXml","No");
            iIsOnlyXmlView = UIXmlUtilities.isPositiveAttribute(vOnlyXml);
          }else if (vDocumentSetupEl != null){
            vPageFormat   = vDocumentSetupEl.attributeValue("sheet", "A4");
            vOrientamento = vDocumentSetupEl.attributeValue("orient", "V");
            //Importiamo la password
            iPassword = vDocumentSetupEl.attributeValue("password");
            
            // The margin attribute lists left, right, top and bottom separated by '|'. A value
            // without '|' is ignored and the per-generator defaults stay. Missing trailing parts
            // fall back to 40, 40, 50 and 35, so with three parts the bottom margin is 35.
            String vMargins = vDocumentSetupEl.attributeValue("margin");
            if (vMargins != null && vMargins.indexOf("|")>-1){
              String[] vColsArr = StringUtility.words(vMargins, "|");
              ArrayList vMarginList = new ArrayList(Arrays.asList(vColsArr));
              vLeftMargin   = vMarginList.size()>0 ? (String)vMarginList.get(0) : "40";
              vRightMargin  = vMarginList.size()>1 ? (String)vMarginList.get(1) : "40";
              vTopMargin    = vMarginList.size()>2 ? (String)vMarginList.get(2) : "50";
              vBottomMargin = vMarginList.size()>3 ? (String)vMarginList.get(3) : "35";
            }
            String vDestDir = null;
            if(this instanceof UIPdfDocGenerator){
              if(iFunParams!=null){
                vDestDir = (String)iFunParams.get("FRMPA");
              }
            }
            if(StringUtility.isEmpty(vDestDir)){
              vDestDir = vDocumentSetupEl.attributeValue("dir");
            }
            String vNameFile = null;
            if(this instanceof UIPdfDocGenerator){
              if(iFunParams!=null){
                vNameFile = (String)iFunParams.get("FRMFI");
              }
            }
            if(StringUtility.isEmpty(vNameFile)){
              vNameFile = vDocumentSetupEl.attributeValue("filename");
            }
            if(StringUtility.isNotEmpty(vDestDir)&& StringUtility.isNotEmpty(vNameFile)){
              String vDir = UIVariableManager.resolveVariables(vDestDir);
              setOutputFile(FileUtility.getFile(vDir,vNameFile));
            }

            // These lowercase flags compare only against "yes" and "no". Note that color="no" is
            // what turns black and white on.
            iIsSectionNumberVisible  = vDocumentSetupEl.attributeValue("numsect", "no").equalsIgnoreCase("yes");

            iNoTransformContent  = vDocumentSetupEl.attributeValue("notransform", "no").equalsIgnoreCase("yes");
            iIsBlackAndWhite     = vDocumentSetupEl.attributeValue("color", "yes").equalsIgnoreCase("no");

            Element vCovEl = vSetupElement.element("COV");
            if (vCovEl != null){
              iCoveredType = COVER_DEFAULT;
            }else {
              iCoveredType = COVER_NONE;
            }
            // PROJECT_NAME is static and set only while still null. The project directory is
            // therefore named and created once and reused by later generators that are not
            // all-in-one. This branch does not read AllInOne, so the current field value decides.
            if (!iIsAllInOne && PROJECT_NAME == null){
              PROJECT_NAME = getProjectName();
              File vProjectDir = FileUtility.getFile(UIFormModule.BASE_OUTPUT_DIR+File.separator+PROJECT_NAME);
              if (!FileUtility.fileExists(vProjectDir)){
                vProjectDir.mkdirs();
              }
            }
          }
        }else if (vDocSetupElement != null){
          //Generazione pdf da oggetto
          vPageFormat   = vSetupIsNewMode? vDocSetupElement.attributeValue("Format", "A4") : vDocSetupElement.attributeValue("Foglio", "A4");
          vOrientamento = isNewSetup()?vDocSetupElement.attributeValue("Orientation", "V") : vSetupIsNewMode? vDocSetupElement.attributeValue("Orient", "V") : vDocSetupElement.attributeValue("Orientamento", "V");
          // PagXFog is parsed without a guard, so a non-numeric value throws NumberFormatException
          // out of this method, unlike Livelli.
          iPagPerFoglio = Integer.parseInt(vDocSetupElement.attributeValue("PagXFog", "1"));
          //Importiamo la password
          iPassword = vDocSetupElement.attributeValue("Password");
          
          vLeftMargin   = vDocSetupElement.attributeValue("LMargin", "40");
          vRightMargin  = vDocSetupElement.attributeValue("RMargin", "40");
          // The top margin default here is 70, against 50 in the file-based setup.
          vTopMargin    = vDocSetupElement.attributeValue("TMargin", "70");
          String vDestDir = null;
          if(this instanceof UIPdfDocGenerator){
            if(iFunParams!=null){
              vDestDir = (String)iFunParams.get("FRMPA");
            }
          }
          if(StringUtility.isEmpty(vDestDir)){
            vDestDir = vDocSetupElement.attributeValue("PathDir", "");
          }
          String vNameFile = null;
          if(this instanceof UIPdfDocGenerator){
            if(iFunParams!=null){
              vNameFile = (String)iFunParams.get("FRMFI");
            }
          }
          if(StringUtility.isEmpty(vNameFile)){
            vNameFile = vDocSetupElement.attributeValue("NameFile", "");
          }
          if(StringUtility.isNotEmpty(vDestDir)){
            UIFormModule.BASE_OUTPUT_DIR = UIVariableManager.resolveVariables(vDestDir);
          }
          if(StringUtility.isNotEmpty(vNameFile)) {
            iProposedFileName  = vNameFile;
          }
          String vBatchMode  = null;
          // Here a trimmed "1" suppresses opening, and any other non-null value leaves
          // iOpenProduced as already set. Only a missing _BATCH_MODE lets OpenDoc decide.
          if(this instanceof UIPdfDocGenerator){
            if(iFunParams!=null){
              vBatchMode = (String)iFunParams.get("_BATCH_MODE");
              if (vBatchMode!=null && "1".equalsIgnoreCase(vBatchMode.trim())){
                iOpenProduced = false;
              }
            }
          }
          if (vBatchMode==null){
            iOpenProduced  = vDocSetupElement!=null? !"No".equalsIgnoreCase(vDocSetupElement.attributeValue("OpenDoc","Si")) : false;
          }
          if(StringUtility.isNotEmpty(vDestDir) && StringUtility.isNotEmpty(vNameFile) ){
            String vDir = UIVariableManager.resolveVariables(vDestDir);
            setOutputFile(FileUtility.getFile(vDir,vNameFile));
          }

          iOverwriteGenerated  = "Yes".equals(vDocSetupElement==null?"":vDocSetupElement.attributeValue("OvrwGenF", "No"));

          vBottomMargin = vDocSetupElement.attributeValue("BMargin", "35");

          iChapterTitleFgColor = vDocSetupElement.attributeValue("CTFgColor", "R000G000B000");
          iSectionTitleFgColor = vDocSetupElement.attributeValue("STFgColor", "R000G000B000");

          iDocumentTemplatePath = vDocSetupElement.attributeValue("Overlay", "");

          iIsIndexed = UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("Indice", "No"));
          iNewPageOnChapter = UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("NPOnBreak", "No"));

          iIsLegendaVisible = UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("Legenda", "No"));

          iIsBlackAndWhite = UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("NoColor", "No"));

          String vDefaultAlign = vDocSetupElement.attributeValue("DftAlign", "LEFT");
          // DEFAULT_ALIGNMENT is static, so the alignment read here applies to every generator
          // until the next setup sets it.
          DEFAULT_ALIGNMENT = getAlignment(vDefaultAlign, true);

          // AllInOne is true for any value except "No".
          iIsAllInOne = !vDocSetupElement.attributeValue("AllInOne", "Si").equalsIgnoreCase("No");
          iIsSectionNumberVisible = vDocSetupElement==null?true:UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("NumerSect","No"));
          iLanguage = vDocSetupElement==null?"IT":vDocSetupElement.attributeValue("Lin","IT");
          String vOnlyXml = vDocSetupElement==null?"No":vDocSetupElement.attributeValue("OnlyXml", "No");
          iIsOnlyXmlView = UIXmlUtilities.isPositiveAttribute(vOnlyXml);

          iNoTransformContent  = UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("NoTransform", "No"));

          // In new mode, AskAgainSetup "No" (the default) means ask again, and anything else means
          // keep this setup. In legacy mode any AskAgain value except "No" means ask again, and
          // the default here is Yes.
          boolean vIsAskAgain   = vSetupIsNewMode?vDocSetupElement.attributeValue("AskAgainSetup", "No").equalsIgnoreCase("No"):!vDocSetupElement.attributeValue("AskAgain", "Yes").equalsIgnoreCase("No");
          
          // NewLayoutType has opposite senses by mode. In new mode a positive value selects the
          // new layout; in legacy mode a missing or negative value does.
          iIsNewLayout = vSetupIsNewMode?UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("NewLayoutType", "No")):!UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("NewLayoutType", "No"));
          LogManager.log(iLogCode, "iIsNewLayout= " + iIsNewLayout);
          
          //Se non richiesto verifico la presenza di un set
          if (!vIsAskAgain){
            if (G30_SETUP_ELEMENT == null){
              ExtendedOptionPane.showInfoDialog(null,LangManager.getMessage("MSG.0127"),LangManager.getMessage("MSG.0276"));

            }
            G30_SETUP_ELEMENT = vSetupElement;
            UILoocupMenuBar.verifyAskPDFSetupMenuItem();
          }
          if (!iIsAllInOne && PROJECT_NAME == null){
            PROJECT_NAME = getProjectName();
            File vProjectDir = FileUtility.getFile(UIFormModule.BASE_OUTPUT_DIR+File.separator+PROJECT_NAME);
            if (!FileUtility.fileExists(vProjectDir)){
              vProjectDir.mkdirs();
            }
          }
        }
        // The only-XML view writes the prepared XML to recursive-pre.xml in the temp directory,
        // opens it and returns null. Callers get no document, and the rest of the setup (modules,
        // cover, index, header, footer) is not read.
        if (iIsOnlyXmlView){
          String vTmpXml = UIFormModule.BASE_TMP_DIR + "recursive-pre.xml";
          vTmpXml = UIVariableManager.resolveVariables(vTmpXml);
          UIXmlUtilities.buildXmlFileFromDocument(iXmlDoc, vTmpXml, true);
          if (iIsOnlyXmlView) {
            FileOpener.openFile(FileUtility.getFile(vTmpXml));
            return null;
          }
        }
        // The modules element is looked up as Program/FRM, then Moduli, then FRM itself. Finding
        // Program/FRM switches to new-mode attribute names.
        vModuleElement = vSetupElement.element("Program")!=null?vSetupElement.element("Program").element("FRM"):null;
        if (vModuleElement == null){
          vModuleElement = vSetupElement.element("Moduli");
          if (vModuleElement == null){
            vModuleElement = vFRMEl;
          }
        } else {
          vSetupIsNewMode = true;
        }
        if (vModuleElement != null){
          String vSplitTable = vModuleElement.attributeValue("SplitTable", "No");
          iIsSplittedTable = UIXmlUtilities.isPositiveAttribute(vSplitTable);
        }


        // The schema comes from LAY, then Spool, then FRM.
        vSpoolElement = vSetupElement.element("LAY");
        if (vSpoolElement == null){
          vSpoolElement = vSetupElement.element("Spool");
          if (vSpoolElement == null){
            vSpoolElement = vFRMEl;
          }
        } else {
          vSetupIsNewMode  = true;
        }
        if (vSpoolElement != null){
          iSchemaFileName   = vSpoolElement.attributeValue("Schema", "");
        }
        vMailElement = vSetupElement.element("Mail");
        if (vMailElement == null){
          vMailElement = vFRMEl;
        }
        if(vMailElement != null){
          iMailDestination = new String[1];
          iMailDestination[0] = vMailElement.attributeValue("To", "");
          iMailPdf = !iMailDestination[0].equalsIgnoreCase("");
          if(iMailPdf){
            iMailFrom = vMailElement.attributeValue("From", "");
            iMailCc = new String[1];
            iMailCc[0] = vMailElement.attributeValue("Cc", "");
            iMailBcc = new String[1];
            iMailBcc[0] = vMailElement.attributeValue("Bcc", "");
            iMailObj = vMailElement.attributeValue("Obj", "");
            iMailTxt = vMailElement.attributeValue("Txt", "");
            if(!vMailElement.attributeValue("Server", "").equalsIgnoreCase("")){
              iMailServer = vMailElement.attributeValue("Server", "");
            }else{
              iMailServer = null;
            }
            iMailNotif = vMailElement.attributeValue("Notif", "");
            iMailAtt = new String[1];
            iMailAtt[0] = vMailElement.attributeValue("Att", "");
          }
        }

        //Controllo sulla copertina
        vCoverElement = vSetupElement.element("COV");
        //Se non lo trovo guardo se contiene un <Cover
        if (vCoverElement == null){
          vCoverElement = vSetupElement.element("Cover");
          if (vCoverElement == null){
            vCoverElement = vFRMEl;
          }
        } else {
          vSetupIsNewMode = true;
        }
        // Copertina defaults to "Si". iCoveredType becomes 3 or 0 here and is recomputed below
        // from the XML document.
        vIsCovered         = UIXmlUtilities.isPositiveAttribute(vCoverElement.attributeValue("Copertina", "Si"));
        if (!vIsCovered){
          iCoveredType = COVER_NONE;
        }else{
          iCoveredType = COVER_CONCAT;
        }

        Element vIndexElement = vSetupElement.element("IDX");
        if(vIndexElement==null){
          vIndexElement = vSetupElement.element("Index");
        } else {
          vSetupIsNewMode = true;
        }
        if(vIndexElement != null){
          if(vSetupIsNewMode){
            iIsIndexed = UIXmlUtilities.isPositiveAttribute(vIndexElement.attributeValue("Indice","Yes"));
            iIndexTitleFgColor = vIndexElement.attributeValue("ColoreTitoloInd", "R000G000B255");
            iIndexTextFgColor = vIndexElement.attributeValue("ColoreTestoInd", "R000G000B000");
          } else {
            iIsIndexed = UIXmlUtilities.isPositiveAttribute(vIndexElement.attributeValue("Vis","Yes"));
            iIndexTitleFgColor = vIndexElement.attributeValue("TitFgColor", "R000G000B255");
            iIndexTextFgColor = vIndexElement.attributeValue("TxtFgColor", "R000G000B000");
          }
        }
        // Header and footer fall back from HEA/FOO to Head/Foot and then to FRM itself.
        iHeadElement = vSetupElement.element("HEA");
        if (iHeadElement==null){
          iHeadElement = vSetupElement.element("Head");
          if (iHeadElement == null){
            iHeadElement = vFRMEl;
          }
        } else {
          vSetupIsNewMode = true;
        }
        iFooterElement  = vSetupElement.element("FOO");
        if (iFooterElement==null){
          iFooterElement  = vSetupElement.element("Foot");
          if (iFooterElement == null){
            iFooterElement = vFRMEl;
          }
        } else {
          vSetupIsNewMode = true;
        }


        // Format and orientation reach the fields only when a setup element exists. The page
        // rectangle below is always built from the local values, which default to A4 portrait.
        iOrientamento = vOrientamento;
        iPageFormat = vPageFormat;
      }
      // In this branch only a file-based setup sets the title, so iDocumentTitle can be null. A
      // PDF.NAME variable in it is replaced by the second title from the XML document.
      iDocumentTitle = vCoverTitle;
      if (UIVariableManager.hasVariablesInside(iDocumentTitle)){
        iDocumentTitle = UIVariableManager.resolveSpecificVariable(iDocumentTitle, "PDF.NAME", UIXmlUtilities.getTitolo2FromLoocupXmlDocument(iXmlDoc));
      }
      iCoverDocText  = vCoverDocText;
      // An unparseable margin falls back to 10 points, not to the 40-point default, and the error
      // is logged; for example "4O" becomes 10.
      try{
        vMarginRightFloat = Float.parseFloat(vRightMargin);
      }catch(NumberFormatException ex){
        vMarginRightFloat = 10;
        LogManager.error(ex);
      }
      try{
        vMarginLeftFloat = Float.parseFloat(vLeftMargin);
      }catch(NumberFormatException ex){
        vMarginLeftFloat = 10;
        LogManager.error(ex);
      }
      try{
        vMarginTopFloat = Float.parseFloat(vTopMargin);
      }catch(NumberFormatException ex){
        vMarginTopFloat = 10;
        LogManager.error(ex);
      }
      try{
        vMarginBottomFloat = Float.parseFloat(vBottomMargin);
      }catch(NumberFormatException ex){
        vMarginBottomFloat = 10;
        LogManager.error(ex);
      }
      // Unknown or empty formats fall back to A4, and "LT" selects Letter.
      if ("A4".equalsIgnoreCase(vPageFormat)){
        vFoglio = PageSize.A4;
      }else if ("A3".equalsIgnoreCase(vPageFormat)){
        vFoglio = PageSize.A3;
      }else if ("A2".equalsIgnoreCase(vPageFormat)){
        vFoglio = PageSize.A2;
      }else if ("A1".equalsIgnoreCase(vPageFormat)){
        vFoglio = PageSize.A1;
      }else if ("A0".equalsIgnoreCase(vPageFormat)){
        vFoglio = PageSize.A0;
      }else if ("LT".equalsIgnoreCase(vPageFormat)){
        vFoglio = PageSize.LETTER;
      }else {
        vFoglio = PageSize.A4;
      }
      // Only "H" rotates the page to landscape, so A4 at 595 x 842 points becomes 842 x 595. Any
      // other value, including empty, stays portrait.
      if("H".equalsIgnoreCase(vOrientamento)){
        vFoglio = vFoglio.rotate();
      }
      // iCoverSez is the Layout section whose Left is "Cover". When there is no Layout it keeps
      // any earlier value.
      Element vLayoutEl = iRootEl!=null?iRootEl.element("Layout"):null;
      if (vLayoutEl!=null){
        iCoverSez = (Element)vLayoutEl.selectSingleNode("Sez[@Left='Cover']");
      }
      // In the new setup a cover is produced only when Copertina is positive and the XML
      // document's root has a Cover child. This overrides the earlier assignments.
      if(isNewSetup()){
        if(vIsCovered && iXmlDoc!=null && iXmlDoc.getRootElement().element("Cover") != null){
          iCoveredType = COVER_CONCAT;
        }else{
          iCoveredType = COVER_NONE;
        }
      } else {
        if (iXmlDoc!=null && iXmlDoc.getRootElement().element("Cover") != null){
          iCoveredType = COVER_CONCAT;
        }else if (iCoverSez != null){
          iCoveredType = COVER_SCH;
          iCoverSez = (Element)iCoverSez.detach();
        }else if (vCoverElement != null){
          iCoveredType = COVER_DEFAULT;
          iCoverTextColor = vCoverTextColor;
          iCoverBgColor   = vCoverBgColor;
          iCoverImage     = vCoverWatermark;
          iCovImgMode     = vCovImgMode;
          iPosTxtCov      = vPosTxtCov;
          iLastCoverWatermark = vLastCoverWatermark;
        }else {
          iCoveredType = COVER_NONE;
        }
      }
    }else{
      if (vSetupElement != null) {
        if( MainApplication.DEBUG) LogManager.log(iLogCode,"vSetupElement= " + vSetupElement.asXML());
        Element vDocSetupElement = vSetupElement.element("Doc");
        boolean vSetupIsNewMode = false;
        if (vDocSetupElement == null){
          if (vFRMEl != null && "Pdf".equalsIgnoreCase(vFRMEl.attributeValue("Type"))) {
            vDocSetupElement = vFRMEl;
            vCoverElement    = vFRMEl;
            vModuleElement   = vFRMEl;
            vMailElement     = vFRMEl;
            vSpoolElement    = vFRMEl;
            vSetupIsNewMode  = true;
          }else {
            vSetupIsNewMode  = true;
            vDocSetupElement = vSetupElement.element("DOC");
          }
        }
        //Vediamo se si tratta della forma DOC
        if (vDocSetupElement == null) {
          vSetupIsNewMode  = true;
          vDocSetupElement = vFRMEl!=null?vFRMEl.element("DOC"):null;
          // When FRM has its own DOC child, vSetupElement is switched to FRM. Every later lookup
          // in this branch (MOD, LAY, Mail, COV, IDX, HEA, FOO) then searches under FRM instead of
          // the original setup element.
          if (vDocSetupElement != null) {
            iOpenProduced    = false;
            vSetupElement = vFRMEl;
          }
        }
        if (EXIST_SETUP_IN_FILE){
          Element vDocumentSetupEl = (Element)iDocumentTableDefinition.get("0");
          vCoverTitle     = UIXmlUtilities.getTitolo2FromLoocupXmlDocument(iXmlDoc);
          if (iFileSetupElement != null){
            Element vSetupFromFileElement = iSetupElement;
            vDocSetupElement = vSetupFromFileElement.element("DOC");

            vPageFormat      = vDocSetupElement==null?"A4":vDocSetupElement.attributeValue("Format"     , "A4");
            vOrientamento    = vDocSetupElement==null?"V" :vDocSetupElement.attributeValue("Orient"   , "V");
            //Importiamo la password
            iPassword        = vDocSetupElement==null? "" :vDocSetupElement.attributeValue("Password");
            vLeftMargin      = vDocSetupElement==null?"40":vDocSetupElement.attributeValue("LMargin"   , "40");
            vRightMargin     = vDocSetupElement==null?"40":vDocSetupElement.attributeValue("RMargin"   , "40");

            vTopMargin       = vDocSetupElement==null?"50":vDocSetupElement.attributeValue("TMargin"   , "50");
            vBottomMargin    = vDocSetupElement==null?"35":vDocSetupElement.attributeValue("BMargin"   , "35");
            String vDestDir = null;
            if(this instanceof UIPdfDocGenerator){
              if(iFunParams!=null){
                vDestDir = (String)iFunParams.get("FRMPA");
              }
            }
            if (StringUtility.isEmpty(vDestDir)){
              vDestDir = vDocSetupElement==null?"":vDocSetupElement.attributeValue("PathDir","");
            }
            if (StringUtility.isNotEmpty(vDestDir)){
              UIFormModule.BASE_OUTPUT_DIR = UIVariableManager.resolveVariables(vDestDir);
            }
            String vNameFile = null;
            if(this instanceof UIPdfDocGenerator){
              if(iFunParams!=null){
                vNameFile = (String)iFunParams.get("FRMFI");
              }
            }
            if (StringUtility.isEmpty(vNameFile)){
              vNameFile = vDocSetupElement==null?"":vDocSetupElement.attributeValue("NameFile","");
            }
            if (StringUtility.isNotEmpty(vNameFile)){
              iProposedFileName  = vNameFile;
            }
            if(StringUtility.isNotEmpty(vDestDir) && StringUtility.isNotEmpty(vNameFile) ){
              String vDir = UIVariableManager.resolveVariables(vDestDir);
              File vFilePath = FileUtility.getFile(vDir,vNameFile);
              setOutputFile(vFilePath);
            }
            iOverwriteGenerated  = "Yes".equals(vDocSetupElement==null?"":vDocSetupElement.attributeValue("OvrwGenF", "No"));
            iIsSectionNumberVisible = vDocSetupElement==null?true:UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("NumerSect","No"));
            iLanguage = vDocSetupElement==null?"IT":vDocSetupElement.attributeValue("Lin","IT");
            iNoTransformContent = vDocSetupElement==null?false:UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("Notransform","No"));
            iIsBlackAndWhite = vDocSetupElement==null?false:UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("NoColor","No"));
            String vBatchMode = null;
            if(this instanceof UIPdfDocGenerator){
              if(iFunParams!=null){
                vBatchMode = (String)iFunParams.get("_BATCH_MODE");
                if (vBatchMode!=null){
                  iOpenProduced = "1".equalsIgnoreCase(vBatchMode.trim());
                  if (!iIsBatchMode)
                    iIsBatchMode = !iOpenProduced;
                }
              }
            }
            if (vBatchMode==null){
              iOpenProduced  = vDocSetupElement!=null? !"No".equalsIgnoreCase(vDocSetupElement.attributeValue("OpenDoc","Si")) : true;
            }
            String vOnlyXml = vDocSetupElement==null?"No":vDocSetupElement.attributeValue("OnlyXml","No");
            iIsOnlyXmlView = UIXmlUtilities.isPositiveAttribute(vOnlyXml);
          }else if (vDocumentSetupEl != null){
            vPageFormat   = vDocumentSetupEl.attributeValue("sheet", "A4");
            vOrientamento = vDocumentSetupEl.attributeValue("orient", "V");
            //Importiamo la password
            iPassword = vDocumentSetupEl.attributeValue("password");
            
            String vMargins = vDocumentSetupEl.attributeValue("margin");
            if (vMargins != null && vMargins.indexOf("|")>-1){
              String[] vColsArr = StringUtility.words(vMargins, "|");
              ArrayList vMarginList = new ArrayList(Arrays.asList(vColsArr));
              vLeftMargin   = vMarginList.size()>0 ? (String)vMarginList.get(0) : "40";
              vRightMargin  = vMarginList.size()>1 ? (String)vMarginList.get(1) : "40";
              vTopMargin    = vMarginList.size()>2 ? (String)vMarginList.get(2) : "50";
              vBottomMargin = vMarginList.size()>3 ? (String)vMarginList.get(3) : "35";
            }
            String vDestDir = null;
            if(this instanceof UIPdfDocGenerator){
              if(iFunParams!=null){
                vDestDir = (String)iFunParams.get("FRMPA");
              }
            }
            if(StringUtility.isEmpty(vDestDir)){
              vDestDir = vDocumentSetupEl.attributeValue("dir");
            }
            String vNameFile = null;
            if(this instanceof UIPdfDocGenerator){
              if(iFunParams!=null){
                vNameFile = (String)iFunParams.get("FRMFI");
              }
            }
            if(StringUtility.isEmpty(vNameFile)){
              vNameFile = vDocumentSetupEl.attributeValue("filename");
            }
            if(StringUtility.isNotEmpty(vDestDir)&& StringUtility.isNotEmpty(vNameFile)){
              String vDir = UIVariableManager.resolveVariables(vDestDir);
              setOutputFile(FileUtility.getFile(vDir,vNameFile));
            }

            iIsSectionNumberVisible  = vDocumentSetupEl.attributeValue("numsect", "no").equalsIgnoreCase("yes");

            iNoTransformContent  = vDocumentSetupEl.attributeValue("notransform", "no").equalsIgnoreCase("yes");
            iIsBlackAndWhite     = vDocumentSetupEl.attributeValue("color", "yes").equalsIgnoreCase("no");

            Element vCovEl = vSetupElement.element("COV");
            if (vCovEl != null){
              iCoveredType = COVER_DEFAULT;
            }else {
              iCoveredType = COVER_NONE;
            }
            if (!iIsAllInOne && PROJECT_NAME == null){
              PROJECT_NAME = getProjectName();
              File vProjectDir = FileUtility.getFile(UIFormModule.BASE_OUTPUT_DIR+File.separator+PROJECT_NAME);
              if (!FileUtility.fileExists(vProjectDir)){
                vProjectDir.mkdirs();
              }
            }
          }
        }else if (vDocSetupElement != null) {

          vPageFormat   = vSetupIsNewMode? vDocSetupElement.attributeValue("Format", "A4") : vDocSetupElement.attributeValue("Foglio", "A4");
          vOrientamento = isNewSetup()?vDocSetupElement.attributeValue("Orientation", "V") : vSetupIsNewMode? vDocSetupElement.attributeValue("Orient", "V") : vDocSetupElement.attributeValue("Orientamento", "V");
          iPagPerFoglio = Integer.parseInt(vDocSetupElement.attributeValue("PagXFog", "1"));
          //Importiamo la password
          iPassword = vDocSetupElement.attributeValue("Password");
          vLeftMargin   = vDocSetupElement.attributeValue("LMargin", "40");
          vRightMargin  = vDocSetupElement.attributeValue("RMargin", "40");
          vTopMargin    = vDocSetupElement.attributeValue("TMargin", "70");
          String vDestDir = null;
          if(this instanceof UIPdfDocGenerator){
            if(iFunParams!=null){
              vDestDir = (String)iFunParams.get("FRMPA");
            }
          }
          if(StringUtility.isEmpty(vDestDir)){
            vDestDir = vDocSetupElement.attributeValue("PathDir", "");
          }
          // When neither the parameters nor DOC give a directory, FRM's PathDir is tried when FRM
          // exists.
          if(StringUtility.isEmpty(vDestDir)){
            //retrieve from F5 xml
            vDestDir = vFRMEl!=null?vFRMEl.attributeValue("PathDir", ""):"";
          }
          String vNameFile = null;
          if(this instanceof UIPdfDocGenerator){
            if(iFunParams!=null){
              vNameFile = (String)iFunParams.get("FRMFI");
            }
          }
          if(StringUtility.isEmpty(vNameFile)){
            // The name is trimmed so a blank NameFile counts as empty and falls through to FRM.
            vNameFile = vDocSetupElement.attributeValue("NameFile", "").trim();
          }
          if(StringUtility.isEmpty(vNameFile)){
            //retrieve from F5 xml
            vNameFile = vFRMEl!=null?vFRMEl.attributeValue("NameFile", "").trim():"";
          }
          if(StringUtility.isNotEmpty(vDestDir)){
            UIFormModule.BASE_OUTPUT_DIR = UIVariableManager.resolveVariables(vDestDir);
          }
          if(StringUtility.isNotEmpty(vNameFile)){
            iProposedFileName  = vNameFile;
          }
          String vBatchMode  = null;
          if(this instanceof UIPdfDocGenerator){
            if(iFunParams!=null){
              vBatchMode = (String)iFunParams.get("_BATCH_MODE");
              if (vBatchMode!=null && "1".equalsIgnoreCase(vBatchMode.trim())){
                iOpenProduced = false;
              }
            }
          }
          if (vBatchMode==null){
            iOpenProduced  = vDocSetupElement!=null? !"No".equalsIgnoreCase(vDocSetupElement.attributeValue("OpenDoc","Si")) : false;
          }
          if(StringUtility.isNotEmpty(vDestDir) && StringUtility.isNotEmpty(vNameFile)){
            String vDir = UIVariableManager.resolveVariables(vDestDir);
            setOutputFile(FileUtility.getFile(vDir,vNameFile));
          }

          iOverwriteGenerated  = "Yes".equals(vDocSetupElement==null?"":vDocSetupElement.attributeValue("OvrwGenF", "No"));
          vBottomMargin = vDocSetupElement.attributeValue("BMargin", "35");

          iChapterTitleFgColor = vDocSetupElement.attributeValue("CTFgColor", "R000G000B000");
          iSectionTitleFgColor = vDocSetupElement.attributeValue("STFgColor", "R000G000B000");

          iDocumentTemplatePath = vDocSetupElement.attributeValue("Overlay", "");

          iIsLegendaVisible = UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("Legenda", "No"));

          iIsBlackAndWhite = UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("NoColor", "No"));

          String vDefaultAlign = vDocSetupElement.attributeValue("DftAlign", "LEFT");
          DEFAULT_ALIGNMENT = getAlignment(vDefaultAlign, true);

          iIsAllInOne = !vDocSetupElement.attributeValue("AllInOne", "Si").equalsIgnoreCase("No");
          iIsSectionNumberVisible = vDocSetupElement==null?true:UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("NumerSect","No"));
          iLanguage = vDocSetupElement==null?"IT":vDocSetupElement.attributeValue("Lin","IT");
          String vOnlyXml = vDocSetupElement==null?"No":vDocSetupElement.attributeValue("OnlyXml", "No");
          iIsOnlyXmlView = UIXmlUtilities.isPositiveAttribute(vOnlyXml);

          iNoTransformContent  = UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("NoTransform", "No"));

          // Here the legacy AskAgain default is "No", so without the attribute the setup is kept
          // and stored globally below.
          boolean vIsAskAgain   = vSetupIsNewMode?vDocSetupElement.attributeValue("AskAgainSetup", "No").equalsIgnoreCase("No"):!vDocSetupElement.attributeValue("AskAgain", "No").equalsIgnoreCase("No");
          
          iIsNewLayout = vSetupIsNewMode?UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("NewLayoutType", "No")): !UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("NewLayoutType", "No"));
          LogManager.log(iLogCode, "iIsNewLayout= " + iIsNewLayout);

          //Se non richiesto verifico la presenza di un set
          if (!vIsAskAgain){
            if (G30_SETUP_ELEMENT == null){
              ExtendedOptionPane.showInfoDialog(null,LangManager.getMessage("MSG.0127"),LangManager.getMessage("MSG.0276"));

            }
            G30_SETUP_ELEMENT = vSetupElement;
            UILoocupMenuBar.verifyAskPDFSetupMenuItem();
          }
          if (!iIsAllInOne && PROJECT_NAME == null){
            PROJECT_NAME = getProjectName();
            File vProjectDir = FileUtility.getFile(UIFormModule.BASE_OUTPUT_DIR+File.separator+PROJECT_NAME);
            if (!FileUtility.fileExists(vProjectDir)){
              vProjectDir.mkdirs();
            }
          }
        }
        if (iIsOnlyXmlView){
          String vTmpXml =UIFormModule.BASE_TMP_DIR+"recursive-pre.xml";
          UIXmlUtilities.buildXmlFileFromDocument(iXmlDoc, vTmpXml, true);
          if (iIsOnlyXmlView) {
            FileOpener.openFile(FileUtility.getFile(vTmpXml));
            return null;
          }
        }
        // Legacy setups name the modules element MOD instead of Program/FRM.
        vModuleElement = vSetupElement.element("MOD");
        if (vModuleElement == null){
          vModuleElement = vSetupElement.element("Moduli");
          if (vModuleElement == null){
            vModuleElement = vFRMEl;
          }
        } else {
          vSetupIsNewMode = true;
        }
        if (vModuleElement != null){
          String vSplitTable = vModuleElement.attributeValue("SplitTable", "No");
          iIsSplittedTable = UIXmlUtilities.isPositiveAttribute(vSplitTable);
        }

        vSpoolElement = vSetupElement.element("LAY");
        if (vSpoolElement == null){
          vSpoolElement = vSetupElement.element("Spool");
          if (vSpoolElement == null){
            vSpoolElement = vFRMEl;
          }
        } else {
          vSetupIsNewMode  = true;
        }
        if (vSpoolElement != null){
          iSchemaFileName   = vSpoolElement.attributeValue("Schema", "");
        }

        vMailElement = vSetupElement.element("Mail");
        if (vMailElement == null){
          vMailElement = vFRMEl;
        }
        if(vMailElement != null){
          iMailDestination = new String[1];
          iMailDestination[0] = vMailElement.attributeValue("To", "");
          iMailPdf = !iMailDestination[0].equalsIgnoreCase("");
          if(iMailPdf){
            iMailFrom = vMailElement.attributeValue("From", "");
            iMailCc = new String[1];
            iMailCc[0] = vMailElement.attributeValue("Cc", "");
            iMailBcc = new String[1];
            iMailBcc[0] = vMailElement.attributeValue("Bcc", "");
            iMailObj = vMailElement.attributeValue("Obj", "");
            iMailTxt = vMailElement.attributeValue("Txt", "");
            if(!vMailElement.attributeValue("Server", "").equalsIgnoreCase("")){
              iMailServer = vMailElement.attributeValue("Server", "");
            }else{
              iMailServer = null;
            }
            iMailNotif = vMailElement.attributeValue("Notif", "");
            iMailAtt = new String[1];
            iMailAtt[0] = vMailElement.attributeValue("Att", "");
          }
        }

        //Controllo sulla copertina
        vCoverElement = vSetupElement.element("COV");
        //Se non lo trovo guardo se contiene un <Cover
        if (vCoverElement == null){
          vCoverElement = vSetupElement.element("Cover");
          if (vCoverElement == null){
            vCoverElement = vFRMEl;
          }
        } else {
          vSetupIsNewMode = true;
        }
        // For a file-based setup, the cover text is built from system, environment, user, the
        // document object (when iOggetto1 is set) and the current date and time. Otherwise it
        // comes from DocData.
        vCoverTitle        = UIXmlUtilities.getTitolo2FromLoocupXmlDocument(iXmlDoc);
        if (EXIST_SETUP_IN_FILE) {
          vCoverDocText = "Sistema " + MainGuiFrame.getSystem() + ",\n" +
                          "Ambiente " + MainGuiFrame.getDescAmbiente()    + ",\n" +
                          "Utente " + MainGuiFrame.getUser() + "\n" +
                          (iOggetto1!=null?("Documento " + iOggetto1.getTipo() + " - "+
                                            iOggetto1.getParametro() + " - "+
                                            iOggetto1.getCodice()):"")+"\n"+
                                            DateTimeUtility.getDataOra(true," - ").trim();
        }else if (vCoverElement != null){
          vCoverDocText   = vCoverElement.attributeValue("DocData");
        }
        if (vCoverElement != null){
          // TestoCov wins over Testo, and an empty result keeps the title from the XML document.
          String vProposedCoverTitle = vCoverElement.attributeValue("TestoCov", vCoverElement.attributeValue("Testo"));
          if (vProposedCoverTitle != null && !"".equalsIgnoreCase(vProposedCoverTitle)) {
            vCoverTitle = vProposedCoverTitle;
          }
        }
        // Cover colors are "RrrrGgggBbbb" strings. New mode reads ColoreTestoCop and
        // ColoreSfondoCop, a file-based setup forces red text on white, and legacy reads FgColor
        // and BgColor. The colors reach the fields only when the cover type ends up as 1.
        if (vSetupIsNewMode && vCoverElement != null){
          vCoverTextColor = vCoverElement.attributeValue("ColoreTestoCop", "R000G255B000");
          vCoverBgColor = vCoverElement.attributeValue("ColoreSfondoCop", "R255G255B255");
          vCoverWatermark = vCoverElement.attributeValue("CoverWatermark");
          vCovImgMode     = vCoverElement.attributeValue("CovImgMode", "CENTER");
          vPosTxtCov      = vCoverElement.attributeValue("PosTxtCov", "3");
          vLastCoverWatermark = vCoverElement.attributeValue("LastCoverWatermark");
        } else if (EXIST_SETUP_IN_FILE){
          vCoverTextColor = "R255G000B000";
          vCoverBgColor   = "R255G255B255";
          vCovImgMode     = "CENTER";
          vPosTxtCov      = "3";
        }else if (vCoverElement != null){
          vCoverTextColor = vCoverElement.attributeValue("FgColor", "R255G000B000");
          vCoverBgColor   = vCoverElement.attributeValue("BgColor", "R255G255B255");
          vCoverWatermark = vCoverElement.attributeValue("CoverWatermark");
          vCovImgMode     = vCoverElement.attributeValue("CovImgMode", "CENTER");
          vPosTxtCov      = vCoverElement.attributeValue("PosTxtCov", "3");
          vLastCoverWatermark = vCoverElement.attributeValue("LastCoverWatermark");
        }

        Element vIndexElement = vSetupElement.element("IDX");
        if(vIndexElement==null){
          vIndexElement = vSetupElement.element("Index");
        } else {
          vSetupIsNewMode = true;
        }
        if(vIndexElement != null){
          if(vSetupIsNewMode){
            iIsIndexed = UIXmlUtilities.isPositiveAttribute(vIndexElement.attributeValue("Indice","Yes"));
            iIndexTitleFgColor = vIndexElement.attributeValue("ColoreTitoloInd", "R000G000B255");
            iIndexTextFgColor = vIndexElement.attributeValue("ColoreTestoInd", "R000G000B000");
          } else {
            iIsIndexed = UIXmlUtilities.isPositiveAttribute(vIndexElement.attributeValue("Vis","Yes"));
            iIndexTitleFgColor = vIndexElement.attributeValue("TitFgColor", "R000G000B255");
            iIndexTextFgColor = vIndexElement.attributeValue("TxtFgColor", "R000G000B000");
          }
        }
        // There is no FRM fallback here, so header and footer stay null when neither form exists.
        iHeadElement = vSetupElement.element("HEA");
        if (iHeadElement==null){
          iHeadElement = vSetupElement.element("Head");
        } else {
          vSetupIsNewMode = true;
        }
        iFooterElement  = vSetupElement.element("FOO");
        if (iFooterElement==null){
          iFooterElement  = vSetupElement.element("Foot");
        } else {
          vSetupIsNewMode = true;
        }


        iOrientamento = vOrientamento;
        iPageFormat = vPageFormat;
      }
      iDocumentTitle = vCoverTitle;
      if (UIVariableManager.hasVariablesInside(iDocumentTitle)){
        iDocumentTitle = UIVariableManager.resolveSpecificVariable(iDocumentTitle, "PDF.NAME", UIXmlUtilities.getTitolo2FromLoocupXmlDocument(iXmlDoc));
      }
      iCoverDocText  = vCoverDocText;
      try{
        vMarginRightFloat = Float.parseFloat(vRightMargin);
      }catch(NumberFormatException ex){
        vMarginRightFloat = 10;
        LogManager.error(ex);
      }
      try{
        vMarginLeftFloat = Float.parseFloat(vLeftMargin);
      }catch(NumberFormatException ex){
        vMarginLeftFloat = 10;
        LogManager.error(ex);
      }
      try{
        vMarginTopFloat = Float.parseFloat(vTopMargin);
      }catch(NumberFormatException ex){
        vMarginTopFloat = 10;
        LogManager.error(ex);
      }
      try{
        vMarginBottomFloat = Float.parseFloat(vBottomMargin);
      }catch(NumberFormatException ex){
        vMarginBottomFloat = 10;
        LogManager.error(ex);
      }
      if ("A4".equalsIgnoreCase(vPageFormat)){
        vFoglio = PageSize.A4;
      }else if ("A3".equalsIgnoreCase(vPageFormat)){
        vFoglio = PageSize.A3;
      }else if ("A2".equalsIgnoreCase(vPageFormat)){
        vFoglio = PageSize.A2;
      }else if ("A1".equalsIgnoreCase(vPageFormat)){
        vFoglio = PageSize.A1;
      }else if ("A0".equalsIgnoreCase(vPageFormat)){
        vFoglio = PageSize.A0;
      }else if ("LT".equalsIgnoreCase(vPageFormat)){
        vFoglio = PageSize.LETTER;
      }else {
        vFoglio = PageSize.A4;
      }
      if("H".equalsIgnoreCase(vOrientamento)){
        vFoglio = vFoglio.rotate();
      }
      Element vLayoutEl = iRootEl!=null?iRootEl.element("Layout"):null;
      if (vLayoutEl!=null){
        iCoverSez = (Element)vLayoutEl.selectSingleNode("Sez[@Left='Cover']");
      }
      // Cover sources in order of priority: a Cover in the XML document (3); a Layout section
      // marked Cover (2); a cover setup element (1), the only case that carries colors, watermark
      // and text position; otherwise none (0).
      if (iXmlDoc!=null && iXmlDoc.getRootElement().element("Cover") != null){
        iCoveredType = COVER_CONCAT;
      }else if (iCoverSez != null){
        iCoveredType = COVER_SCH;
        // detach removes the section from Layout, so later walks of the layout no longer meet it,
        // while iCoverSez keeps it for the cover.
        iCoverSez = (Element)iCoverSez.detach();
      }else if (vCoverElement != null){
        iCoveredType = COVER_DEFAULT;
        iCoverTextColor = vCoverTextColor;
        iCoverBgColor   = vCoverBgColor;
        iCoverImage     = vCoverWatermark;
        iCovImgMode     = vCovImgMode;
        iPosTxtCov      = vPosTxtCov;
        iLastCoverWatermark = vLastCoverWatermark;
      }else {
        iCoveredType = COVER_NONE;
      }
    }
    // This runs after every color field above has been assigned.
    if (isBlackAndWhite()){
      setupColor();
    }
    // iText takes the margins in the order left, right, top, bottom, in points.
    return new  com.lowagie.text.Document(vFoglio
                                          , vMarginLeftFloat, vMarginRightFloat
                                          , vMarginTopFloat, vMarginBottomFloat);
  }

    /**
     * When overwriting, the name comes from the root "Testo" attribute, made path-safe with "_".
     * Otherwise, or if that throws, the current time in milliseconds is used, so the result is
     * never null.
     */
    private String getProjectName()
     {
       String vProjectName=null;
       if(iOverwriteGenerated==true)
        {
          try
           {
             vProjectName = FileUtility.validateStringAsPath(iRootEl.attributeValue("Testo",String.valueOf(System.currentTimeMillis())),"_");
           } catch(Exception exc)
            {
              vProjectName=null;
            }
        }
       if(vProjectName==null)
        {
          vProjectName=Long.toString(System.currentTimeMillis());
        }
       return vProjectName;
     }

    /**
     * Resolves the output file only when none is set yet. An existing file is renamed with a
     * timestamp unless overwriting is allowed. iDocumentType 1 gives rtf, 2 gives html, and any
     * other value gives pdf.
     */
    protected File getGeneratedFilePath()
     {
        if(getOutputFile()==null)
         {
           Element vDocEl = (Element)iDocumentTableDefinition.get("0");
           if(vDocEl!=null)
            {
              String vExtension="pdf";
              if(iDocumentType==RTF)
               {
                 vExtension="rtf";
               } else if(iDocumentType==HTM)
               {
                 vExtension="html";
               }

              String vFileName=vDocEl.attributeValue("filename");
              // The "dir" attribute wins. When it is absent, the default is the session temp
              // folder under FRM/genCod/environment/user.
              String vDir=vDocEl.attributeValue("dir",FileUtility.getLoocupTempFolder(MainGuiFrame.getServerSessionID(),"FRM"+File.separator+getGenCod()+File.separator+FileUtility.validateStringAsPath(MainGuiFrame.getDescAmbiente())+File.separator+FileUtility.validateStringAsPath(MainGuiFrame.getUser())+File.separator).getAbsolutePath());
              if("".equalsIgnoreCase(vDir))
               {
                 vDir=FileUtility.getLoocupTempFolder(MainGuiFrame.getServerSessionID(),"FRM"+File.separator+getGenCod()+File.separator+MainGuiFrame.getDescAmbiente()+File.separator+MainGuiFrame.getUser()+File.separator).getAbsolutePath();
               }
              try
               {
                 // A G30 setup element overrides any directory chosen above.
                 if(G30_SETUP_ELEMENT!=null) vDir=UIFormModule.BASE_OUTPUT_DIR;

                 // Name priority: proposed name, then the "filename" attribute, then a fixed name
                 // when overwriting, then a timestamped name. For example, pdf, A4 and V give
                 // "pdf_X_A4V.pdf" or "pdf_X_A4V_<millis>.pdf".
                 String vFinalNameFile=null;
                 if(StringUtility.isNotEmpty(iProposedFileName))
                  {
                    vFinalNameFile = iProposedFileName;
                  } else if(StringUtility.isNotEmpty(vFileName))
                  {
                    vFinalNameFile = FileUtility.validateStringAsPath(vFileName,"_");                      
                  } else if(iOverwriteGenerated==true)
                  {
                   vFinalNameFile = vExtension+"_X_"+iPageFormat+iOrientamento+"."+vExtension;
                  } else
                  {
                   vFinalNameFile = vExtension+"_X_"+iPageFormat+iOrientamento+"_"+System.currentTimeMillis()+"."+vExtension;
                  }
                 // Sanitised again, so a proposed name is also made path-safe.
                 vFinalNameFile=FileUtility.validateStringAsPath(vFinalNameFile,"_");                
                 setOutputFile(FileUtility.getFile(vDir,vFinalNameFile,iAvoidFileLock));
                 
                 // The empty file is created up front, so the path exists before any writer opens
                 // it.
                 if(FileUtility.fileExists(getOutputFile())==false)
                  {
                    getOutputFile().getParentFile().mkdirs();
                    getOutputFile().createNewFile();
                  }
               } catch(Exception ex)
               {
                 LogManager.error(ex);
                 // Fallback: a timestamped name under BASE_OUTPUT_DIR, inside a PROJECT_NAME
                 // subfolder when one is set. This file is not created here.
                 String vPath = UIFormModule.BASE_OUTPUT_DIR;
                 String vNameFile = FileUtility.validateStringAsPath(vExtension+"_X_"+iPageFormat+iOrientamento+"_"+System.currentTimeMillis()+"."+vExtension,"_");
                 vPath=vPath+(PROJECT_NAME!=null?File.separator+PROJECT_NAME:"");
                 setOutputFile(FileUtility.getFile(vPath,vNameFile));
               }
            } else
            {
              String vExtension="pdf";
              if(iDocumentType==RTF)
               {
                 vExtension="rtf";
               } else if(iDocumentType==HTM)
               {
                 vExtension="html";
               }
              String vPath = UIFormModule.BASE_OUTPUT_DIR;
              String vNameFile = iProposedFileName;
              if(StringUtility.isEmpty(vNameFile))
               {
                 // Without a proposed name, the title in "Testo" is used, defaulting to "No
                 // Title".
                 vNameFile = FileUtility.validateStringAsPath(iRootEl.attributeValue("Testo","No Title").trim(),'_');
               }
              if(iOverwriteGenerated==true)
               {
                 // PROJECT_NAME becomes a subfolder of the name, not a prefix. The timestamp is
                 // added only when overwriting is off.
                 vNameFile = (PROJECT_NAME!=null?PROJECT_NAME+File.separator:"")+vNameFile;
               } else
               {
                 vNameFile = (PROJECT_NAME!=null?PROJECT_NAME+File.separator:"")+vNameFile+"_"+System.currentTimeMillis();
               }
              vNameFile=vNameFile+"."+vExtension;             

              try
               {
                 setOutputFile(FileUtility.getFile(vPath,vNameFile));

                 if(FileUtility.fileExists(getOutputFile())==false)
                  {
                    getOutputFile().getParentFile().mkdirs();
                    getOutputFile().createNewFile();
                  }
               } catch(Exception ex)
               {
                 LogManager.error(ex);
                 try
                  {
                    vNameFile = FileUtility.validateStringAsPath(vExtension+"_X_"+iPageFormat+iOrientamento+"_"+System.currentTimeMillis()+"."+vExtension,'_');
                    String vFinalPath = (PROJECT_NAME!=null?PROJECT_NAME+File.separator:"")+vNameFile;
                    // This path has no base directory, so it resolves relative to the working
                    // directory.
                    setOutputFile(FileUtility.getFile(vFinalPath));

                    if(FileUtility.fileExists(getOutputFile())==false)
                     {
                       getOutputFile().getParentFile().mkdirs();
                       getOutputFile().createNewFile();
                     }
                  } catch(Exception exc)
                  {
                    LogManager.error(exc);
                    vNameFile = FileUtility.validateStringAsPath(vExtension+"_X_"+iPageFormat+iOrientamento+"_"+System.currentTimeMillis()+"."+vExtension,'_');
                    vNameFile=(PROJECT_NAME!=null?PROJECT_NAME+File.separator:"")+vNameFile;
                    // Last resort: the same timestamped name under BASE_OUTPUT_DIR, without
                    // creating the file.
                    setOutputFile(FileUtility.getFile(vPath,vNameFile));
                  }
               }
            }
         } else
         {
           if(FileUtility.fileExists(getOutputFile())==true&&iOverwriteGenerated==false)
            {
              String vExtension="pdf";
              if(iDocumentType==RTF)
               {
                 vExtension="rtf";
               } else if(iDocumentType==HTM)
               {
                 vExtension="html";
               }

              String vFileName=getOutputFile().getName();
              String vName=FileUtility.getFileNameNoExtension(vFileName);
              String vDir=getOutputFile().getParentFile().getAbsolutePath();
              // The timestamp keeps an earlier output file from being overwritten. The extension
              // follows the current document type, not the old file's extension.
              File vFinalNameFile = FileUtility.getFile(vDir,vName+"_"+System.currentTimeMillis()+"."+vExtension);
              setOutputFile(vFinalNameFile);
            }
         }
        return getOutputFile();
     }
    
    public Document generateIndex_OLD(Document aDoc) throws DocumentException
     {
       Document vDocument=aDoc;
       if(iIsIndexed==true)
        {          
          if(iGlossary!=null&&iGlossary.getSize()>0)
           {
             vDocument.newPage();
             Font vIndexFont = FONT_INDEX_TITLE;
             // FONT_INDEX_TITLE is a shared static font, so this color change is seen by every
             // later user of it.
             vIndexFont.setColor(iFilteredColor.getColor(TelbetixFormatUtility.colorCodeToColorObj(iIndexTitleFgColor)));
             UIStyledParagraph vIndexUIPdfParagraph = new UIStyledParagraph(LangManager.getMessage("TIT.0072"), vIndexFont);
             setChapterCounter(iChapterDocumentCounter++);
             vDocument.newPage();
             
             Glossary vGeneratedGlossary=iGlossary;
 
             Font vFontIndexText = FONT_INDEX_TEXT;
             vFontIndexText.setColor(TelbetixFormatUtility.colorCodeToColorObj(iIndexTextFgColor));

            float top=vDocument.top();
            float left=vDocument.left();
            float right=vDocument.right();
            float offset=top-48;

            vDocument.add(vIndexUIPdfParagraph);

            for(int i=0;i<vGeneratedGlossary.getSize();i++)
             {
               Chunk vIndexChunk = vGeneratedGlossary.getIndexChunk(i);
               String vIndexChunkText = vIndexChunk.getContent();
               Chunk vNewIndexChunk = new Chunk(vIndexChunkText, vFontIndexText);
               String vIndexString = vGeneratedGlossary.getIndex(i);

                vNewIndexChunk.setLocalGoto(vIndexChunkText);
                UIStyledPhrase vIndexRow=new UIStyledPhrase(vNewIndexChunk);
                Chunk vPagNumChunk = new Chunk(" pagina "+vIndexString,vFontIndexText);
                vPagNumChunk.setLocalGoto(vIndexChunkText);
                UIStyledPhrase vIndexPag=new UIStyledPhrase(vPagNumChunk);

                textLine(iDocument,offset,left,right,".", FONT_INDEX_TEXT,vIndexRow,vIndexPag,null);
                offset-=16;
             }

           }
        }       
       return vDocument;     
     }
    
    /**
     * Writes the glossary as an index page. With iIndexIsAtBeginning it goes into a separate TOC
     * document and aDoc is returned untouched. Otherwise it is appended to aDoc.
     */
    public Document generateIndex(Document aDoc) throws DocumentException, FileNotFoundException
     {
        Document vDocument = null;   
        // When the index goes at the beginning it is written to a separate TOC document
        if(iIndexIsAtBeginning && iIsIndexed && iGlossary!=null&&iGlossary.getSize()>0)
        {
            iToc = new Document();
            File vOutputFile =getOutputFile();
            String vBaseName=vOutputFile.getAbsolutePath();
            // Strips exactly four characters, assuming a ".pdf" ending: "/out/rep.pdf" becomes
            // "/out/rep_TOC.pdf".
            String vTocPath=vBaseName.substring(0,vBaseName.length()-4)+"_TOC.pdf";
            iTocOutFile=FileUtility.getFile(vTocPath);
            iToc.open();
        
            vDocument=iToc;
         }  else
         {
             vDocument = aDoc;
         }
        
        if(iIsIndexed&&iGlossary!=null&&iGlossary.getSize()>0)
         {
             vDocument.newPage();
             Font vIndexFont = FONT_INDEX_TITLE;
             vIndexFont.setColor(iFilteredColor.getColor(TelbetixFormatUtility.colorCodeToColorObj(iIndexTitleFgColor)));
             UIStyledParagraph vIndexUIPdfParagraph = new UIStyledParagraph(LangManager.getMessage("TIT.0072"), vIndexFont);
             
             if(iIndexIsAtBeginning==false)
              {
                // The chapter counter is touched only when the index is part of the main document.
                setChapterCounter(iChapterDocumentCounter++);
              }
             
             Glossary vGeneratedGlossary=iGlossary;
 
             Font vFontIndexText = FONT_INDEX_TEXT;
             // Like the title font, FONT_INDEX_TEXT is shared, and this changes its color
             // globally.
             vFontIndexText.setColor(TelbetixFormatUtility.colorCodeToColorObj(iIndexTextFgColor));

            // Page geometry always comes from aDoc, even when the rows go into the TOC document.
            float top=aDoc.top();
            float left=aDoc.left();
            float right=aDoc.right();
            // The first row sits 48 points below the top margin and each next row 16 points lower.
            // With top 800, the rows fall at 752, 736, 720 and so on.
            float offset=top-48;

            vDocument.add(vIndexUIPdfParagraph);
            
            String vFileName=getOutputFile().getAbsolutePath();  
            // The same four-character cut: "/out/rep.pdf" becomes "/out/rep_ALL.pdf", the file
            // that the TOC links point into.
            vFileName = vFileName.substring(0,vFileName.length()-4)+"_ALL.pdf";

            for(int i=0;i<vGeneratedGlossary.getSize();i++)
             {
               Chunk vIndexChunk = vGeneratedGlossary.getIndexChunk(i);
               String vIndexChunkText = vIndexChunk.getContent();
               Chunk vNewIndexChunk = new Chunk(vIndexChunkText, vFontIndexText);
               String vIndexString = vGeneratedGlossary.getIndex(i);

                if(iIndexIsAtBeginning==true)
                 {
                   // A separate TOC cannot use local links, so it jumps to the destination with
                   // the same trimmed text in the _ALL file. The destination names must match the
                   // chunk text exactly.
                   vNewIndexChunk.setRemoteGoto(vFileName,vIndexChunkText.trim());
                 } else
                 {
                   vNewIndexChunk.setLocalGoto(vIndexChunkText);
                 }
                UIStyledPhrase vIndexRow=new UIStyledPhrase(vNewIndexChunk);
                
                Chunk vPagNumChunk = new Chunk(" "+LangManager.getMessage("MSG.0403")+" "+vIndexString,vFontIndexText);
                
                UIStyledPhrase vIndexPag=new UIStyledPhrase(vPagNumChunk);

                textLine(vDocument,offset,left,right,".", FONT_INDEX_TEXT,vIndexRow,vIndexPag,null);
                offset-=16;
             }
        }
        
        // The TOC is closed here, and the caller keeps working on the main document.
        if(iIndexIsAtBeginning==true)
         {
           if(iToc!=null)
            {
              iToc.close();
            }
           return aDoc;
         }        
        return vDocument;
     }
    
    public Document getDocument()
     {
       return iDocument;
     }

    @Override
    public File getOutputFile()
     {
       return iOutFile;
     }

    public File getTocOutputFile()
     {
       return iTocOutFile;
     }

    /**
     * A null file is accepted and clears the output. Missing parent directories are created and
     * delete-on-exit is registered only when aTestPathExistence is true.
     */
    public void setOutputFile(File aFile,boolean aTestPathExistence)
     {
       File vTestedFile=aFile;
       if(vTestedFile!=null&&aTestPathExistence)
        {
          if(FileUtility.fileExists(vTestedFile.getParentFile())==false)
           {
             vTestedFile.getParentFile().mkdirs();
           }
          if(iDeleteOnExit)
           {
             vTestedFile.deleteOnExit();
           }
        }
       iOutFile=vTestedFile;
     }

    public void setOutputFile(File aFile)
     {
       setOutputFile(aFile,true);
     }
    public void setChapterCounter(int aIndex)
     {
       iChapterDocumentCounter=aIndex;
     }
    public int getChapterCounter()
     {
       return iChapterDocumentCounter;
     }
    /**
     * Opens with the default flag true.
     */
    public Document buildDocumentAndOpen(Document aDocument)
     {
        return buildDocumentAndOpen(aDocument,true);
     }

    public String getImgHeaderPosition()
     {
        String vRet = null;
        if(iHeadElement!=null)
         {
           vRet = iHeadElement.attributeValue("PosImgH");
         }               
        return vRet; 
     }
    
    public String getImgFooterPosition()
     {
        String vRet = null;
        if(iFooterElement!=null)
         {
           vRet = iFooterElement.attributeValue("PosImgF");
         }               
        return vRet; 
     }
    
    public Document buildDocumentAndOpen( Document aDocument, boolean aHeaderAndfooter ){
        UIStyledPhrase vHead = new UIStyledPhrase( "" );
        Color vHeaderTextColor = iFilteredColor.getColor(Color.black);
        Image vFootImg;
        UIStyledPhrase vFoot = new UIStyledPhrase( "" );
        Color vFooterTextColor = iFilteredColor.getColor(Color.black);
        
        if ( iRootEl != null ){
            try{
                // Falls back from ImgH to ImagePath to "". With no header element the path is
                // null, and no header image is loaded.
                String vImgLogoPath = iHeadElement != null ? iHeadElement.attributeValue( "ImgH", iHeadElement.attributeValue( "ImagePath", "" ) )  : null;
                // With a header element but no PosImgH the position is null, and the image ends up
                // centered. LEFT is the default only when the element is absent.
                String vImgPos = iHeadElement != null ? iHeadElement.attributeValue( "PosImgH" ) : "LEFT";
                ///////////////////////////////////////////////////////////////////
                // Risoluzione delle variabili di utente.
                ///////////////////////////////////////////////////////////////////
                vImgLogoPath    = UIVariableManager.resolveVariables( vImgLogoPath );
                // The image is loaded only for a non-blank path that exists after variable
                // resolution. A blank or missing file means no image, and no exception.
                Image           vHeadImg        = vImgLogoPath == null  || "".equalsIgnoreCase( vImgLogoPath.trim() ) || !FileUtility.fileExists( vImgLogoPath ) ? null : Image.getInstance( vImgLogoPath );

                if ( vHeadImg != null ){
                    if ( "LEFT".equals( vImgPos )){
                        vHeadImg.setAlignment( Image.LEFT );
                    }  else if ( "RIGHT".equals( vImgPos )){
                        vHeadImg.setAlignment( Image.RIGHT );
                    }  else vHeadImg.setAlignment( Image.MIDDLE );
                    
                    vHeadImg.setBorderWidth( 3.0f );
                    
                    // Se impostate dimensioni dell'immagine esterna non modifico la scala se ho il normale o il no margin
                    if ( !"EXTNOMARGIN".equals( vImgPos ) && !"EXT".equals( vImgPos ) ){
                        // scaleToFit keeps the aspect ratio inside a 50x25 box. For example,
                        // 200x100 becomes 50x25 and 100x100 becomes 25x25.
                        vHeadImg.scaleToFit( 50f, 25f ); // Solo se non e' impostata per essere allineata all'operatore scalo la casella.
                    }
                    
                    Chunk     vHeadChunk      = new Chunk( vHeadImg, 0, 0 );
                    vHead.add( vHeadChunk );
                    
                    // iHeadImg is static and is only assigned when an image loads, so with no
                    // usable image it keeps whatever an earlier call left.
                    iHeadImg               = vHeadImg;
                }
            } catch ( MalformedURLException ex ) {
                LogManager.error( ex );
            } catch ( IOException e ) {
                LogManager.error( e );
            } catch ( BadElementException exc ) {
                LogManager.error( exc );
            }
            
            // This is the shared static FONT_HEADER object, not a copy, so setColor changes the
            // header color for every later user of FONT_HEADER, in this generator and in any
            // other.
            Font vHeaderFont = FONT_HEADER;
            vHeaderTextColor = iHeadElement != null ? iFilteredColor.getColor( TelbetixFormatUtility.colorCodeToColorObj( iHeadElement.attributeValue( "FgColor", "R000G000B000" ))) : iFilteredColor.getColor(Color.black);
            vHeaderFont.setColor( vHeaderTextColor );
            
            UIStyledPhrase vHeaderText = new UIStyledPhrase( ( iHeadElement != null ? iHeadElement.attributeValue( "Text", "" ) : "" ) + " ", vHeaderFont );
            String vDocTitle = iHeadElement != null ? iHeadElement.attributeValue( "TestoH", iHeadElement.attributeValue( "Title", "" ) )  : "";
            
            // ATTENZIONE: questo ed iHeadText sono i campi su cui viene creato il template e quindi va composto tutto il testo
            // e non solo la parte dell'oggetto.
            iHeadText              = vDocTitle;
            
            UIStyledPhrase         vHeadUIPdfPhrase1       = new UIStyledPhrase( " " + vDocTitle , vHeaderFont );
            vHead.add( vHeadUIPdfPhrase1 );
            vHead.add( vHeaderText );
            
            try {
                String   vImgLogoPath = iFooterElement != null ? iFooterElement.attributeValue("ImgF", iFooterElement.attributeValue("Logo","" ) ) : null;
                
                ///////////////////////////////////////////////////////////////////
                // Risoluzione delle variabili di utente.
                ///////////////////////////////////////////////////////////////////
                vImgLogoPath            = UIVariableManager.resolveVariables( vImgLogoPath );
                vFootImg        = vImgLogoPath == null || "".equalsIgnoreCase( vImgLogoPath.trim() ) || !FileUtility.fileExists( vImgLogoPath.trim() ) ? null : Image.getInstance(vImgLogoPath );
                
                if ( vFootImg != null ){
                    vFootImg.setAlignment( Image.LEFT );
                    
                    vFootImg.setBorderWidth( 3.0f );
                    vFootImg.scaleToFit( 50f, 25f );
                    
                    // Shifts the footer image 5 points below the text baseline.
                    Chunk     vFootChunk      = new Chunk( vFootImg, 0, -5f );
                    vFoot.add( vFootChunk );
                    // La posizione deve essere memorizzata.
                    iFootImg               = vFootImg;
                }
            } catch ( MalformedURLException ex ) {
                LogManager.error( ex );
            } catch ( IOException e ) {
                LogManager.error( e );
            } catch ( BadElementException exc ) {
                LogManager.error( exc );
            }
            
            // TestoF falls back to Text. The trailing space is kept in iFootText as well.
            String vFooterTextString = ( iFooterElement != null ? iFooterElement.attributeValue( "TestoF", iFooterElement.attributeValue( "Text", "" ) ) : "" )+ " ";
            
            // ATTENZIONE: questo ed iFootText sono i campi su cui viene creato il template e quindi va composto tutto il testo
            // e non solo la parte dell'oggetto.
            iFootText              = vFooterTextString;
            
            UIStyledPhrase vFooterText = new UIStyledPhrase( vFooterTextString, FONT_FOOTER );
            
            vFooterTextColor = iFooterElement != null ? iFilteredColor.getColor(TelbetixFormatUtility.colorCodeToColorObj( iFooterElement.attributeValue( "FgColor", "R000G000B000" ))) : iFilteredColor.getColor(Color.black);
            UIStyledPhrase            vFootUIPdfPhrase1       = new UIStyledPhrase( " " + iRootEl.attributeValue( "Text", "" ) , FontFactory.getFont( FontFactory.HELVETICA, 14, Font.NORMAL, vFooterTextColor ));
            
            vFoot.add( vFooterText );
            vFoot.add( vFootUIPdfPhrase1 );
        }
        
        // Controllo se devo aggingere il numero di pagina alle intestazioni.
        String vIsHeaderNumString = iHeadElement != null ? iHeadElement.attributeValue( "PagH", iHeadElement.attributeValue( "Pag", "No" ) ) : "No";
        String vIsFooterNumString = iFooterElement != null ? iFooterElement.attributeValue( "PagF", iFooterElement.attributeValue( "Pag", "No" ) ) : "No";
        String vIsFooterTotNumString = iFooterElement != null ? iFooterElement.attributeValue( "PagFTot", "No" ) : "No";
        
        // Se attivata la nuova configurazione con header e footer impostati
        // distinti, se ancora non esiste l'attributo PagTot in configurazione
        // allora il totale sara' impostato a Yes.
        if ( isNewSetup() ){
            // In the new setup, PagTot defaults to "Yes" when absent, and it also replaces the
            // footer numbering flag, so PagF and Pag are ignored.
            vIsFooterTotNumString = iFooterElement != null ? iFooterElement.attributeValue( "PagTot", "Yes" ) : "Yes";
            vIsFooterNumString  =  vIsFooterTotNumString;
        }
        
        // Numbering needs both the element and a value of "Yes" or "Y", in any case. A header
        // element with PagH="y" is numbered; with no header element, it never is.
        boolean vIsHeaderNumbered = iHeadElement != null && ( vIsHeaderNumString.equalsIgnoreCase( "Yes" ) || vIsHeaderNumString.equalsIgnoreCase( "Y" ) );
        boolean vIsFooterNumbered = iFooterElement != null && ( vIsFooterNumString.equalsIgnoreCase( "Yes" ) || vIsFooterNumString.equalsIgnoreCase( "Y" ) );
        
        // Only "Yes" turns on total page numbering; "Y" does not count here. In the new setup with
        // no footer element, the default "Yes" still sets the total flag, while iIsNumberedFoot
        // stays false.
        iIsTotPagNumbered = "Yes".equalsIgnoreCase( vIsFooterTotNumString );
        
        // Memorizzo le caratteristiche impostate all'esterno
        iIsNumberedHead   = vIsHeaderNumbered;
        iIsNumberedFoot   = vIsFooterNumbered;
        
        // Same rule as for the header font: the color set on FONT_FOOTER stays on the shared
        // static font after this call returns.
        Font vFooterFont = FONT_FOOTER;
        vFooterFont.setColor( vFooterTextColor );
        UIStyledPhrase vFooterText = new UIStyledPhrase( iFooterElement != null ? iFooterElement.attributeValue( "TestoF", "" ) : "", vFooterFont );
        
        if ( vIsFooterNumbered ){
            vFooterText.add( new UIStyledPhrase( "                      - Pagina ", vFooterFont ) );
        }
        
        if ( vIsHeaderNumbered ){
            vHead.add( new UIStyledPhrase( "                      - Pagina " ) );
        }
        
        HeaderFooter vHeader = null;
        HeaderFooter vSetuppedHead = (HeaderFooter)iHeaderTableDefinition.get( "1" );
        
        if ( vSetuppedHead != null ){
            vHeader = vSetuppedHead;
        }
        
        // Alignment is set on the object held in the static table, so it changes that shared entry
        // as well.
        if ( vHeader != null  ){
            vHeader.setAlignment( com.lowagie.text.Element.ALIGN_RIGHT );
        }
        
        HeaderFooter vFooter = null;
        HeaderFooter vSetuppedFoot = (HeaderFooter)iFooterTableDefinition.get( "1" );
        
        if ( vSetuppedFoot != null ){
            vFooter = vSetuppedFoot;
        }
        
        if ( vFooter != null ){
            vFooter.setAlignment( com.lowagie.text.Element.ALIGN_RIGHT );
        }
        
        
        // Document.compress is static, so this turns on compression for every document built
        // afterwards in the JVM.
        Document.compress = true;
        
        if ( !( this instanceof UIHtmlDocGenerator ) ){
            aDocument.addAuthor(PDF_VERS );
        } else aDocument.addAuthor( UIHtmlDocGenerator.HTML_VERS );
        
        // Any exception in the setup below still ends with the document opened, so the caller
        // always gets an opened document back.
        try{
            if ( this instanceof UIHtmlDocGenerator ){
                aDocument.open();
                
                if ( iDocumentType == HTM ){
                }
            }
            else if( iCoveredType == COVER_DEFAULT ){
                
                //////////////////////////////////////////////
                // 1 - intestazioni sulla seconda pagina
                //////////////////////////////////////////////
                
                if ( aHeaderAndfooter ){
                    HeadersManager vHMgr = new HeadersManager(this );
                    ((PdfWriter)iDocWriter).setPageEvent( vHMgr );
                }
                
                aDocument.open();
                setOverlay( iDocumentTemplatePath );
                if ( iDocumentType == PDF ){
                    ((PdfWriter)iDocWriter).setLinearPageMode();
                    iDirectCb        = ((PdfWriter)iDocWriter).getDirectContent();
                    BaseFont        vBaseFont = null;
                    // The cover template is 1000x50, while the other branches use 100x50.
                    iDocTemplate     = iDirectCb.createTemplate( 1000, 50  );
                    ApplyTemplatePageEvent         vPge                        = new ApplyTemplatePageEvent( iDocTemplate, iDirectCb );
                    iGlossary = vPge.getGlossary();
                    ((PdfWriter)iDocWriter).setPageEvent(vPge );
                    
                    // Ci metto il watermark se richiesto dall'esterno, con risoluzione delle variabili di utente
                    String  vCoverImage = UIVariableManager.resolveVariables( iCoverImage );
                    
                    if ( vCoverImage != null ){
                        try{
                            File            vCoverWatermark =  FileUtility.getFile( vCoverImage );
                            
                            if ( FileUtility.fileExists( vCoverWatermark ) ){
                                URL             vUrl            = new URL( "file", "" , vCoverImage );
                                // Only JPEG files are accepted. Any other format throws, is logged
                                // below, and the cover is still drawn without a watermark.
                                Jpeg   vImgJpg         = new Jpeg( vUrl );
                                Rectangle       vPageSize       = aDocument.getPageSize();
                                float           vWidth          = vImgJpg.getPlainWidth();
                                float           vHeight         = vImgJpg.getPlainHeight();
                                float           vXOrigine       = 0f;
                                float           vYOrigine       = 0f;
                                
                                
                                if ( "CENTER".equals( iCovImgMode ) ){ // centrata
                                    if ( vWidth > vPageSize.getWidth() || vHeight > vPageSize.getHeight() ){ // Se supera almeno una dimensione
                                        // imposto la maggiore delle dimensioni come dimensione pagina e ridimensiono quella minore proporzionalmente
                                        float           vDeltaX         = vWidth - vPageSize.getWidth();
                                        float           vDeltaY         = vHeight - vPageSize.getHeight();
                                        float           vRappHV         = vHeight / vWidth;
                                        
                                        // Compares the overflow in points, not the ratios. Example
                                        // on a 595x842 page with a 1190x842 image: DeltaX=595 and
                                        // DeltaY=0, so width becomes 595 and height
                                        // 0.7076*595=421. The origin is then (0, 210.5).
                                        if ( vDeltaX >= vDeltaY ){  // Devo ridimensionare la coordinata Y
                                            vWidth = vPageSize.getWidth();
                                            vHeight = vRappHV * vWidth ;
                                        } else {
                                            vHeight = vPageSize.getHeight();
                                            vWidth = vHeight / vRappHV;
                                        }
                                    }
                                    
                                    vXOrigine = ( vPageSize.getWidth() - vWidth ) / 2;
                                    vYOrigine = ( vPageSize.getHeight() - vHeight ) /2;
                                }
                                else{
                                    // Outside CENTER each dimension is clipped to the page on its
                                    // own, so the aspect ratio is not kept. Example: 800x400 on
                                    // 595x842 gives width 595 at x=0, and the height stays 400 at
                                    // y=(842-400)/2=221.
                                    if ( vWidth > vPageSize.getWidth() ){
                                        vXOrigine = 0;
                                        vWidth = vPageSize.getWidth();
                                    } else {
                                        vXOrigine = ( vPageSize.getWidth() - vWidth ) / 2;
                                    }
                                    
                                    if ( vHeight > vPageSize.getHeight() ){
                                        vYOrigine = 0;
                                        vHeight = vPageSize.getHeight();
                                    } else {
                                        vYOrigine = ( vPageSize.getHeight() - vHeight ) /2;
                                    }
                                }
                                
                                // Matrix form: width and height scale the image with no skew, and
                                // the last two values move its lower-left corner to the origin.
                                iDirectCb.addImage( vImgJpg, vWidth, 0f, 0f, vHeight,vXOrigine,vYOrigine );
                            }
                        } catch( Exception exc ){
                            LogManager.error( exc );
                            
                            if ( MainApplication.DEBUG ){
                                LogManager.log(iLogCode, "Cannot load cover image:" + iCoverImage, exc );
                            }
                        }
                    }
                    
                    Graphic vGraph = new Graphic();
                    // A full-page rectangle uses the same color for fill and stroke, so the cover
                    // background shows no visible border.
                    vGraph.rectangle( 0, 0, aDocument.getPageSize().getWidth(), aDocument.getPageSize().getHeight() );
                    Color       vBgColor = iFilteredColor.getColor(TelbetixFormatUtility.colorCodeToColorObj( iCoverBgColor )); // Mi aspetto con R e 3 zeri per ogni cifra
                    Color       vColorFill =  iFilteredColor.getColor(new Color( vBgColor.getRed(), vBgColor.getGreen(), vBgColor.getBlue() ));
                    // Filled rectangle
                    vGraph.setRGBColorFill( vColorFill.getRed(), vColorFill.getGreen(), vColorFill.getBlue() );
                    Color       vColorStroke =  iFilteredColor.getColor(new Color( vBgColor.getRed(), vBgColor.getGreen(), vBgColor.getBlue() ));
                    vGraph.setRGBColorStroke( vColorStroke.getRed(), vColorStroke.getGreen(), vColorStroke.getBlue() );
                    
                    vGraph.fillStroke();
                    aDocument.add( vGraph );
                    
                    Color           vFgColor        = iFilteredColor.getColor(TelbetixFormatUtility.colorCodeToColorObj( iCoverTextColor ));
                    
                    int             vRed            = vFgColor.getRed();
                    int             vGreen          = vFgColor.getGreen();
                    int             vBlue           = vFgColor.getBlue();
                    Font            vFontToUse = null;
                    
                    // Entry "0" of the title table can override the title (only when its text is
                    // non-empty) and pick a font by name. With no entry or an unknown font, the
                    // title uses Helvetica 28 with leading 30. A named font gets leading size+2.
                    Element                   vDocTitEl          = (Element) iDocTitleTableDefinition.get( "0" );
                    
                    if ( vDocTitEl != null ){
                        String vDocTitle = vDocTitEl.attributeValue( "text", "" );
                        
                        if ( !"".equalsIgnoreCase( vDocTitle ) ){
                            iDocumentTitle = vDocTitle;
                        }
                        
                        String vFont      = vDocTitEl.attributeValue( "font" );
                        vFontToUse = (Font)iFontTableDefinition.get( vFont );
                    }
                    vBaseFont = vFontToUse != null ? vFontToUse.getBaseFont() : BaseFont.createFont("Helvetica", BaseFont.CP1252, false);
                    float           vDivisoreY      = 2f;

                    try{
                        if ( iPosTxtCov != null ){
                            // A value that does not parse falls back to 2, the same as when no
                            // value is set.
                            vDivisoreY         = Float.parseFloat( iPosTxtCov ); 	// Posizione del testo in copertina da 1 alto a X basso
                        }
                    }catch( Exception exc ){
                        vDivisoreY = 2f;
                    }
                    
                    Point           vCenterPoint    = getPoint( aDocument.getPageSize(), 2, vDivisoreY );
                    // The title column runs from iDocument's left to right margin, and from the
                    // computed y down to the bottom margin. This relies on iDocument being
                    // non-null here.
                    int             vRetCondition   = writeLinearText( iDirectCb, iDocumentTitle, iDocument.left(), vCenterPoint.y, iDocument.right(), iDocument.bottom(), vFontToUse != null ? vFontToUse.getSize() + 2 : 30, com.lowagie.text.Element.ALIGN_CENTER, vFontToUse != null ? vFontToUse : new Font( vBaseFont, 28, Font.NORMAL, vFgColor ), vBgColor );
                    
                    // Aggiungo anche un testo sotto normale
                    String          vCoverDocText = iCoverDocText;

                    // The null test runs after equalsIgnoreCase, but "".equalsIgnoreCase(null) is
                    // false, so a null text is still skipped without an exception.
                    if ( !"".equalsIgnoreCase( vCoverDocText ) && vCoverDocText != null ){
                        vCoverDocText = StringUtility.replace( vCoverDocText, "nbsp;", " " );
                        BaseFont        vCoverTextBaseFont = BaseFont.createFont("Helvetica", BaseFont.CP1252, true);
                        // The extra cover text goes in a 200-point-wide box that reaches 100
                        // points above the bottom margin, in 10-point Helvetica with 12-point
                        // leading.
                        vRetCondition = writeLinearText( iDirectCb, vCoverDocText, iDocument.left(), iDocument.bottom() + 100, iDocument.left() + 200, iDocument.bottom(), 12, com.lowagie.text.Element.ALIGN_LEFT, new Font( vCoverTextBaseFont, 10, Font.NORMAL, vFgColor ), vBgColor );
                    }
                }
                
                // Inizio a traslare la posizione di base
                aDocument.setPageCount( 0 );
                aDocument.newPage();
            } else if( iCoveredType == COVER_SCH && ( this instanceof UIPdfSchGenerator ) ){
                ((UIPdfSchGenerator)this).recursiveLayoutParsing( iCoverSez, true, null, iRootEl );
                
                if ( iDocumentType == PDF ){
                    // Se presente un modello sorgente aperto lo apro e lo fondo con il documento corrente.
                    setOverlay( iDocumentTemplatePath );
                    iDirectCb        = ((PdfWriter)iDocWriter).getDirectContent();
                    iDocTemplate     = iDirectCb.createTemplate( 100, 50  );
                    ApplyTemplatePageEvent         vPge                        = new ApplyTemplatePageEvent( iDocTemplate, iDirectCb );
                    iGlossary = vPge.getGlossary();
                    ((PdfWriter)iDocWriter).setPageEvent(vPge );
                }
                
                
                //////////////////////////////////////////////
                // 1 - intestazioni sulla seconda pagina
                //////////////////////////////////////////////
                
                // Imposto la nuova gestione degli header e footer solo se trovo il footer nella configurazione
                // del modello da usare
                
                if ( aHeaderAndfooter ){
                    // HeadersManager is used only when footer entry "1" is configured. Otherwise
                    // the fixed header and footer are set before open, so they already apply to
                    // the first page.
                    if ( (HeaderFooter)iFooterTableDefinition.get( "1" ) != null) {
                        HeadersManager vHMgr = new HeadersManager(this );
                        ((PdfWriter)iDocWriter).setPageEvent( vHMgr );
                    } else{
                        
                        if ( vHeader != null ){
                            aDocument.setHeader( vHeader );
                        }
                        
                        if ( vFooter != null ){
                            aDocument.setFooter( vFooter );
                        }
                        
                    }
                }
                
                aDocument.open();
                
                // Inizio a traslare la posizione di base
                aDocument.setPageCount( 0 );
                aDocument.newPage();
            }
            
            else{
                
                // Se presente un modello sorgente aperto lo apro e lo fondo con il documento corrente.
                setOverlay( iDocumentTemplatePath );

                if ( aHeaderAndfooter ){
                    HeadersManager vHMgr = new HeadersManager(this );
                    ((PdfWriter)iDocWriter).setPageEvent( vHMgr );
                }
                
                
                aDocument.open();
                
                if ( iDocumentType == PDF ){
                    // Se presente un modello sorgente aperto lo apro e lo fondo con il documento corrente.
                    setOverlay( iDocumentTemplatePath );
                    iDirectCb        = ((PdfWriter)iDocWriter).getDirectContent();
                    iDocTemplate     = iDirectCb.createTemplate( 100, 50  );
                    ApplyTemplatePageEvent         vPge                        = new ApplyTemplatePageEvent( iDocTemplate, iDirectCb );
                    iGlossary = vPge.getGlossary();
                    ((PdfWriter)iDocWriter).setPageEvent(vPge );
                }
                
            }
        } catch ( Exception ex){
            aDocument.open();
        }
        
        
        return aDocument;
    }
    
    // Scrive una colonna di testo nel contenuto diretto (rispetto al template) nell'area indicata,
    // ritornando lo stato di ColumnText.go().
    static public int writeLinearText( PdfContentByte aCb, String sTitle, float aStartX, float aStartY, float aEndX, float aEndY, float aLeading, int aAlignment, Font aFont, Color aBackgroundColor ) throws DocumentException{
        // With no content byte nothing is written, and the result reads as if the column were
        // full.
        if (aCb == null)
            return ColumnText.NO_MORE_COLUMN;
        ColumnText vColText = new ColumnText( aCb );
        Phrase  vCellText = new Phrase( "", aFont );
        
        float vLeadingFloat = aLeading;
        Phrase       vPhrase       = new Phrase( vLeadingFloat );
        vPhrase.add( new Chunk( sTitle, aFont ) );
        vCellText = vPhrase;
        
        float vLLX        = aStartX;
        float vLLY        = aStartY;
        float vURY    = aEndY;
        ((Document) aCb.getPdfDocument()).getPageSize().getWidth();
        ((Document) aCb.getPdfDocument()).rightMargin();
        float vURX          = aEndX;
        
        // Il metodo setSimpleColumn setta le caratteristiche principali della colonna
        vColText.setSimpleColumn( vCellText, vLLX + 1, vLLY, vURX - 1, vURY, aLeading, aAlignment );
        
        // NO_MORE_TEXT means everything fit. With NO_MORE_COLUMN, the text that did not fit in the
        // area is not written.
        int vRetCondition = vColText.go();
        switch ( vRetCondition ){
            default:
            return vRetCondition;
        }
    }

	public Document generateLegend(Document aDocument) {
		try {
			// Errors on the title are only logged, so the list below is still attempted on the
			// same document.
			aDocument.newPage();
			aDocument.add(new Paragraph(new UIStyledPhrase("Legenda dei colori e loro significati", FONT_T02)));
		} catch (DocumentException e) {
			LogManager.error(e);
		}

		// A plain bulleted list, neither numbered nor lettered, with a 30-unit symbol indent.
		List vList = new List(false, false, 30);
		vList.add(new ListItem(new Paragraph("Font per Titolo dell'indice", FONT_INDEX_TITLE)));
		vList.add(new ListItem(new Paragraph("Font per Testo dell'indice", FONT_INDEX_TEXT)));
		vList.add(new ListItem(new Paragraph("Font per Link a capitolo risolto", FONT_LINK_SOLVED_CHAP)));
		vList.add(new ListItem(new Paragraph("Font per Link a sezione risolto", FONT_LINK_SOLVED_SECT)));
		vList.add(new ListItem(new Paragraph("Font per T01", FONT_T01)));
		vList.add(new ListItem(new Paragraph("Font per T02", FONT_T02)));
		vList.add(new ListItem(new Paragraph("Font per T03", FONT_T03)));
		vList.add(new ListItem(new Paragraph("Font per R01", FONT_R01)));
		vList.add(new ListItem(new Paragraph("Font per R02", FONT_R02)));
		vList.add(new ListItem(new Paragraph("Font per R03", FONT_R03)));
		vList.add(new ListItem(new Paragraph("Font per PAR di tipo 01", FONT_R04)));
		vList.add(new ListItem(new Paragraph("Font per PAR di tipo 02", FONT_R05)));
		vList.add(new ListItem(new Paragraph("Font per PAR di tipo 03", FONT_R06)));
		vList.add(new ListItem(new Paragraph("Font per PAR di tipo 04", FONT_R07)));
		vList.add(new ListItem(new Paragraph("Font di default", FONT_DEFAULT)));
		vList.add(new ListItem(new Paragraph("Font per titolo INT", FONT_INT_TITLE)));
		vList.add(new ListItem(new Paragraph("Font per corpo INT", FONT_INT_BODY)));
		vList.add(new ListItem(new Paragraph("Font per Capitolo", FONT_CHAPTER_TITLE)));
		vList.add(new ListItem(new Paragraph("Font per Sezione", FONT_SECTION_TITLE)));
		vList.add(new ListItem(new Paragraph("Font per Link standard", FONT_LINK)));
		vList.add(new ListItem(new Paragraph("Font per Link scheda", FONT_LINK_SCH)));
		vList.add(new ListItem(new Paragraph("Font per Link esterno", FONT_LINK_EXT)));
		vList.add(new ListItem(new Paragraph("Font per Sezione", FONT_SECTION_TITLE)));
		vList.add(new ListItem(new Paragraph("Font per Capitolo", FONT_CHAPTER_TITLE)));
		vList.add(new ListItem(new Paragraph("Font per Footer", FONT_FOOTER)));
		vList.add(new ListItem(new Paragraph("Font per Header", FONT_HEADER)));
		vList.add(new ListItem(new Paragraph("Font per _h_", PRE_h_)));
		vList.add(new ListItem(new Paragraph("Font per _i_", PRE_i_)));
		vList.add(new ListItem(new Paragraph("Font per _u_", PRE_u_)));
		vList.add(new ListItem(new Paragraph("Font per _r_", PRE_r_)));
		vList.add(new ListItem(new Paragraph("Font per _1_", PRE_1_)));
		vList.add(new ListItem(new Paragraph("Font per _2_", PRE_2_)));
		vList.add(new ListItem(new Paragraph("Font per _3_", PRE_3_)));
		vList.add(new ListItem(new Paragraph("Font per _4_", PRE_4_)));
		vList.add(new ListItem(new Paragraph("Font per _5_", PRE_5_)));
		vList.add(new ListItem(new Paragraph("Font per _7_", PRE_7_)));
		vList.add(new ListItem(new Paragraph("Font per _8_", PRE_8_)));
		vList.add(new ListItem(new Paragraph("Font per _9_", PRE_9_)));
		vList.add(new ListItem(new Paragraph("Font per _B_", PRE_B_)));
		vList.add(new ListItem(new Paragraph("Font per _R_", PRE_R_)));

		try {
			aDocument.add(vList);
		} catch (DocumentException e1) {
			LogManager.error(e1);
		}
		return aDocument;
	}

	public Document generateLastCover(Document aDocument) {
		try {
			aDocument.newPage();
		} catch (Exception e) {
			LogManager.error(e);
		}
		String vLastCoverImage = UIVariableManager.resolveVariables(iLastCoverWatermark);
		if (vLastCoverImage != null) {
			try {
				File vCoverWatermark = FileUtility.getFile(vLastCoverImage);
				if (FileUtility.fileExists(vCoverWatermark)) {
					PdfPTable vRetTable = new PdfPTable(1);
					vRetTable.getDefaultCell().setBorderWidth(0);
					vRetTable.getDefaultCell().setHorizontalAlignment(com.lowagie.text.Element.ALIGN_LEFT);

					Image vLastCoverImageObj = Image.getInstance(vCoverWatermark.getAbsolutePath());
					if (vLastCoverImageObj != null) {
						// The image is stretched to the full page, ignoring its aspect ratio.
						vLastCoverImageObj.scaleAbsolute(iDocument.getPageSize().getWidth(), iDocument.getPageSize().getHeight());
						vRetTable.addCell(vLastCoverImageObj);
					}

					vRetTable.setTotalWidth(iDocument.getPageSize().getWidth());
					// iDocWriter must be the PdfWriter bound to iDocument, and iDocument must
					// already be set, since its page size drives the scaling.
					PdfContentByte vContentByte = ((PdfWriter)iDocWriter).getDirectContent();
					// The row is drawn through the direct content at the top-left corner, so it
					// overlays the page instead of flowing with the text.
					vRetTable.writeSelectedRows(0, 1, 0, iDocument.getPageSize().getHeight(), vContentByte);
					// Set only when the file exists and the row was written. A null resolved path
					// or a missing file leaves the flag unchanged.
					iExistLastCover = true;
				}
			} catch (Exception exc) {
				LogManager.error(exc);
				if (MainApplication.DEBUG) {
					LogManager.log(iLogCode, "Cannot load cover image:" + iCoverImage, exc);
				}
			}
		}
		return aDocument;
	}

	/**
	* Line of text with filler
	* @param aDocument the document
	* @param y y-line
	* @param left starting position
	* @param right the end position
	* @param connect the string that joins left and right
	* @param fontConnect the font to use
	* @param phraseLeft the phrase on the left
	* @param phraseRight the phrase on the right
	* @param aLocalGotoString the local destination of the filler, if any
	*/
	private void textLine(Document aDocument, float y, float left, float right, String connect, Font fontConnect, Phrase phraseLeft, Phrase phraseRight, String aLocalGotoString) {
		float phraseLeftWidth = ColumnText.getWidth(phraseLeft);
		float phraseRightWidth = ColumnText.getWidth(phraseRight);
		float widthRemaining = right - left - phraseRightWidth - phraseLeftWidth;

		if (connect != null) {
			float cw = ColumnText.getWidth(new Phrase(connect, fontConnect));
			// Two repetitions fewer than would fit leave a margin so the filler does not push the
			// right phrase onto a new line. With right - left = 500, a left phrase of 100, a right
			// phrase of 20 and a connector 4 wide, 380 / 4 = 95, so 93 copies are added.
			int rep = (int)(widthRemaining / cw) - 2;
			// When the phrases leave no room for at least one connector, or connect is null,
			// nothing is added at all, not even the two phrases.
			if (rep > 0) {
				StringBuffer sb = new StringBuffer();
				for (int k = 0; k < rep; ++k) {
					sb.append(connect);
				}

				// Creo il chunk contenente i puntini (con relativo font)
				Chunk vIndexRowChunk = new Chunk(sb.toString(), fontConnect);
				// An empty destination is treated like null: the filler is then plain text with no
				// local link.
				if (aLocalGotoString != null && !"".equalsIgnoreCase(aLocalGotoString)) {
					vIndexRowChunk.setLocalGoto(aLocalGotoString);
				}

				UIStyledPhrase vIndexRowPhrase = new UIStyledPhrase(vIndexRowChunk);

				// The left phrase, filler and right phrase go into one paragraph so they stay on a
				// single line.
				UIStyledParagraph vParagraph = new UIStyledParagraph(phraseLeft);
				vParagraph.add(vIndexRowPhrase);
				vParagraph.add(phraseRight);

				try {
					aDocument.add(vParagraph);
				} catch (Exception ex) {
					LogManager.error(ex);
				}
			}
		}
	}

	public boolean isBlackAndWhite() {
		return iIsBlackAndWhite;
	}

	/**
	* Generates a Chunk displaying text vertically.
	* @param aText the string to print
	* @param aFont the Font whose BaseFont is used
	* @param aFontSize the Font size to use
	* @param aFgColor the font color
	* @param aBgColor the background color
	* @param aTemplate the PdfTemplate to draw the text on
	* @return a Chunk ready to be inserted
	**/
	public static Chunk getVerticalText(String aText, Font aFont, int aFontSize, Color aFgColor, Color aBgColor, PdfTemplate aTemplate) {
		// Only the Font's BaseFont is used. Its size, style and colour are replaced by the other
		// arguments.
		return getVerticalText(aText, aFont.getBaseFont(), aFontSize, aFgColor, aBgColor, aTemplate);
	}

	public static Chunk getVerticalText(String aText, BaseFont aBF, int aFontSize, Color aFgColor, Color aBgColor, PdfTemplate aPdfTemplate) {
		// Dimensiona la parola, usata poi come larghezza del template
		PdfTemplate template = aPdfTemplate;
		BaseFont bf = aBF;
		float width = bf.getWidthPoint(aText, aFontSize);

		// The caller's template is drawn on and resized, so each vertical text needs its own
		// template.
		template.beginText();
		template.setRGBColorFill(aFgColor.getRed(), aFgColor.getGreen(), aFgColor.getBlue());
		template.setFontAndSize(bf, aFontSize);
		// The baseline sits 2 units above the template bottom. The template is sized only to the
		// text width and the font size.
		template.setTextMatrix(0, 2);
		template.showText(aText);
		template.endText();
		template.setWidth(width);
		template.setHeight(aFontSize);

		Image img = null;
		Chunk ck = null;

		try {
			// Il testo viene ruotato come immagine
			img = Image.getInstance(template);
			img.setRotationDegrees(90f);
			ck = new Chunk(img, 0, 0);
		} catch (BadElementException ex) {
			LogManager.error(ex);
		}

		return ck;
	}

	/**
	 * Places two pages of the source document on every sheet
	 * @param aFile the document from which to start
	 * @param aOutStream the outputstream for writing the result
	 */
	public static void twoPagesLayout(File aFile, OutputStream aOutStream) {
		// The whole file is loaded into memory before layout.
		twoPagesLayout(FileUtility.getBytesFromFile(aFile), aOutStream);
	}

	/**
	 * Exceptions are only logged. Anything already written to aOutStream is left as is.
	 */
	public static void twoPagesLayout(byte[] aByteArrayContent, OutputStream aOutStream) {
		LogManager.log(iLogCode, "Import pages as images");
		try {
			PdfReader reader = new PdfReader(aByteArrayContent);
			int n = reader.getNumberOfPages();
			Rectangle psize = reader.getPageSize(1);
			// Width and height are swapped, so each sheet is the first page's size turned
			// sideways. Every page is assumed to share that size.
			float width = psize.getHeight();
			float height = psize.getWidth();
			Document document = new Document(new Rectangle(width, height));
			PdfWriter writer = PdfWriter.getInstance(document, aOutStream);
			document.open();
			PdfContentByte cb = writer.getDirectContent();
			PdfImportedPage page = null;
			int i = 0;
			int p = 0;
			while (i < n) {
				document.newPage();
				p++;
				i++;
				page = writer.getImportedPage(reader, i);
				// Each page is scaled to half, so two fit side by side. For a 595x842 source the
				// sheet is 842x595, each page becomes 297.5x421 and the second one starts at x =
				// 421.
				cb.addTemplate(page, .5f, 0, 0, .5f, 0, 0);
				// With an odd page count the last sheet holds only the left page.
				if (i < n) {
					i++;
					page = writer.getImportedPage(reader, i);
					cb.addTemplate(page, .5f, 0, 0, .5f, width / 2, 0);
				}
			}
			document.close();
		} catch (Exception de) {
			LogManager.error(de);
		}
	}

	/**
	 * Encrypts the document with the owner password and the specified permissions.
	 *
	 * @param		aFile					The file which has to be encrypted
	 * @param		aOutStream			The outputstream for writing the result
	 * @param		aUserPwd				Password for the user
	 * @param		aOwnerPwd			Master password used for changing the permissions
	 * @param		aPermissions			List of PdfWriter.Allow* values with the requested permissions.
	 * @param		aStrength128Bits		Uses 128 bit encryption when true, 40 bit otherwise.
	 */
	public static void encryptPdf(File aFile, OutputStream aOutStream, String aUserPwd, String aOwnerPwd,
									int[] aPermissions, boolean aStrength128Bits) {
		encryptPdf(FileUtility.getBytesFromFile(aFile), aOutStream, aUserPwd, aOwnerPwd, aPermissions, aStrength128Bits);
	}

	public static void encryptPdf(byte[] aByteArrayContent, OutputStream aOutStream, String aUserPwd, String aOwnerPwd,
			int[] aPermissions, boolean aStrength128Bits) {
		// The starting value 16 keeps copying allowed whatever is asked. Values outside the list
		// below are dropped without notice. For example, {2052, 8} gives 16 | 2052 | 8 = 2076.
		int vTotPermission = 16; // PdfWriter.AllowCopy sempre concesso
		// aPermissions is read outside the try, so it must not be null.
		for (int i = 0; i < aPermissions.length; i++) {
			int j = aPermissions[i];
			if (j == 1024 // PdfWriter.AllowAssembly
					|| j == 4 // PdfWriter.AllowDegradedPrinting
					|| j == 256 // PdfWriter.AllowFillIn
					|| j == 256 // PdfWriter.AllowFillIn
					|| j == 32 // PdfWriter.AllowModifyAnnotations
					|| j == 8 // PdfWriter.AllowModifyContents
					|| j == 2052 // PdfWriter.AllowPrinting
					|| j == 512) { // PdfWriter.AllowScreenReaders
				vTotPermission = vTotPermission | j; // aggiungo il valore
			}
		}

		try {
			PdfReader reader = new PdfReader(aByteArrayContent);
			// Passwords are turned into bytes with the platform default charset. A null password
			// fails here, is logged, and no encrypted output is written.
			PdfEncryptor.encrypt(reader, aOutStream, aUserPwd.getBytes(), aOwnerPwd.getBytes(), vTotPermission,
					aStrength128Bits);
		} catch (Exception e) {
			LogManager.error(e);
		}
	}

	public static com.lowagie.text.Font getBaseFontFromFactory(String aTipoFont, String aFileEncoding, float aFontSize) {
		com.lowagie.text.Font vFont = null;
		try {
			if (aTipoFont.indexOf("-") > -1) {
				// Only the part before the first "-" is looked up, so "Arial-Bold" becomes
				// "Arial".
				aTipoFont = aTipoFont.substring(0, aTipoFont.indexOf("-"));
			}

			vFont = FontFactory.getFont(aTipoFont, aFileEncoding, aFontSize);

		} catch (Exception ex1) {
			// Any failure, including a null name, falls back to plain Courier at the requested
			// size.
			vFont = new com.lowagie.text.Font(com.lowagie.text.Font.COURIER, aFontSize, com.lowagie.text.Font.NORMAL);
			LogManager.error(ex1);
		}
		return vFont;
	}

	public static com.lowagie.text.Font getBaseFontFromFactory(String aTipoFont, String aFileEncoding, float aFontSize, int aStyle, Color aFontColor) {
		com.lowagie.text.Font vFont = null;
		try {
			if (aTipoFont.indexOf("-") > -1) {
				aTipoFont = aTipoFont.substring(0, aTipoFont.indexOf("-"));
			}

			// Unlike the three-argument overload, this one requests an embedded font.
			vFont = FontFactory.getFont(aTipoFont, aFileEncoding, true, aFontSize, aStyle, aFontColor);

		} catch (Exception ex1) {
			// The fallback ignores aStyle and aFontColor.
			vFont = new com.lowagie.text.Font(com.lowagie.text.Font.COURIER, aFontSize, com.lowagie.text.Font.NORMAL);
			LogManager.error(ex1);
		}
		return vFont;
	}

	/**
	 * Builds the complete document from the given XML element.
	 */
	public abstract Document generateDocument(Element aElement);

  @Override
  public void run() {
    Element vStylesEl = retrieveFRMStyleSetup(UIDocGenerator.getStyleSetupElement(iSetupElement));

    loadDocumentStyleSetup(vStylesEl);
    if (iFunParams != null) {
      Enumeration vEnum = iFunParams.keys();
      while (vEnum.hasMoreElements()) {
        String vKey = (String) vEnum.nextElement();
        LogManager.logSYSOUT(vKey+"("+iFunParams.get(vKey)+")");
      }
    }

    iDocument = generateDocument(iSetupElement);
    if (iDocument != null) {
      //Riunisco indice e contenuto del documento
      File vNewOutFile = getOutputFile();
      if (iIndexIsAtBeginning && !(this instanceof UIHtmlDocGenerator)) {
        if (iToc != null) {
          File vTmpFile=null;
          String vFileName=vNewOutFile.getAbsolutePath();
          // Cuts the last four characters, assuming a ".pdf" extension, so "/out/doc.pdf" becomes
          // "/out/doc_ALL.pdf".
          vFileName=vFileName.substring(0, vFileName.length()-4)+"_ALL.pdf";
          vTmpFile=FileUtility.getFile(vFileName);
          String [] arguments={ iTocOutFile.getAbsolutePath(),
                                vNewOutFile.getAbsolutePath(),
                                vTmpFile.getAbsolutePath()};
          // Argument order is index, body, then destination, so the index pages come before the
          // content in the merged file.
          Concat.main(arguments);
          if (!vNewOutFile.delete()) LogManager.error("Impossibile eliminare: "+vNewOutFile.getAbsolutePath());
          if (!iTocOutFile.delete())  LogManager.error("Impossibile eliminare: "+iTocOutFile.getAbsolutePath());
          // From here on the merged file replaces the body file, which has just been deleted along
          // with the index file.
          vNewOutFile=vTmpFile;
        }
      }

      // Due pagine per foglio
      if (iPagPerFoglio==2){
        File vSrcOutFile=vNewOutFile;
        String vOutFileDir=vSrcOutFile.getParentFile().getAbsolutePath();
        String vOutFileName=vSrcOutFile.getName();
        // The suffix is appended to the full name, so "doc.pdf" becomes "doc.pdf_2p.pdf".
        vNewOutFile=FileUtility.getFile(vOutFileDir, vOutFileName.concat("_2p.pdf"));
        try {
          // The source is the current output so far, and it is deleted only if the new stream
          // opened; otherwise the error is logged and the original stays.
          twoPagesLayout(vSrcOutFile, new FileOutputStream(vNewOutFile));
          vSrcOutFile.delete();
        } catch (FileNotFoundException ex) {
            LogManager.error(ex);
        }
      }

      // Deve effettuare il cover del documento
      if (iCoveredType == COVER_CONCAT) {
        // When iGuiEvent is set it must be a PdfFormEvent, or the cast throws. The cover is
        // skipped for documents generated inside a volume.
        if (!(this instanceof UIHtmlDocGenerator) && (this.iGuiEvent == null || !((PdfFormEvent)this.iGuiEvent).isInVolume())) {
          String vCoverPath = this.prepareCover();
          String vBackPath = this.prepareBack();
          if (vCoverPath != null) {
            File vCover = FileUtility.getFile(vCoverPath);
            File vBack = vBackPath == null?null:FileUtility.getFile(vBackPath);
            if (FileUtility.fileExists(vCover)) {
              // The body is copied first because the concatenation writes to the output file path
              // itself, which cannot also be an input.
              File vCopyGenerated = FileUtility.getFile(vNewOutFile.getParent(), "copy_"+vNewOutFile.getName());
              try {
                FileUtility.copy(vNewOutFile, vCopyGenerated);
              } catch (IOException ex) {
                // If the copy fails, the concatenation is skipped and the output keeps no cover,
                // but the cover and back temporary files are still deleted below.
                vCopyGenerated = null;
                LogManager.error(ex);
              }
              if (vCopyGenerated != null) {
                String[] arguments = null;
                if (vBack != null) {
                  // The result is cover, body, then back; the back is optional.
                  arguments = new String[]{vCover.getAbsolutePath(), vCopyGenerated.getAbsolutePath(), vBack.getAbsolutePath()};
                } else {
                  arguments = new String[]{vCover.getAbsolutePath(), vCopyGenerated.getAbsolutePath()};
                }
                Utility.concatenate(arguments, vNewOutFile.getAbsolutePath());
                vCopyGenerated.delete();
              }
              vCover.delete();
              if (vBack != null) {
                vBack.delete();
              }
            }
          }
        }
      }
      // A null or empty password leaves the file unencrypted.
      if (iPassword!=null&&!"".equalsIgnoreCase(iPassword)) {
        String vOutFileDir=vNewOutFile.getParentFile().getAbsolutePath();
        String vOutFileName=vNewOutFile.getName();
        // The suffix is appended to the full name, so "doc.pdf" becomes "doc.pdf_pwd.pdf". Only
        // the user password is set; the owner password is empty.
        File vNewNewOutFile=FileUtility.getFile(vOutFileDir, vOutFileName.concat("_pwd.pdf"));
        try {
          this.encryptPdf(vNewOutFile, new FileOutputStream(vNewNewOutFile), iPassword, "", new int[]{16, 2052}, true);
          // Reached only if the stream opened; otherwise the unencrypted file remains the output.
          vNewOutFile.delete();
          vNewOutFile=vNewNewOutFile;
        } catch (FileNotFoundException ex) {
          LogManager.error(ex);
        }
      }
      // Gestione invio della mail del risultato in pdf
      if (iMailPdf) {
        MailManager vMailer = new MailManager();
        // A fallback server is used only when none was configured.
        if (iMailServer==null) iMailServer = "mail.example";

        vMailer.sendMail(iMailDestination, iMailFrom, iMailServer, iMailAtt, iMailTxt, iMailObj, false, false, (File)null, iMailBcc, (String)null, iMailCc, iMailNotif, -1, false, (String)null, false,
                  (String)null, (String)null, null);
        // A failed send is only logged; generation still completes.
        if (!vMailer.isGoodEnd()) {
          LogManager.log(iLogCode, "Invio fallito");
        }
      }
      // The output file is updated only when a document was generated, so a null document leaves
      // the previous output file unchanged.
      this.setOutputFile(vNewOutFile);

    }
    if (iGuiEvent instanceof PdfFormEvent) {
      ((PdfFormEvent)iGuiEvent).addGeneratedFile(iOutFile);
    }
    System.gc();
  }

  public String prepareCover() {
    // Cover and back both read the same "Cover" element; iXmlDoc must already be loaded.
    return this.prepareCover(this.iXmlDoc.getRootElement().element("Cover"));
  }

  public String prepareCover(Element aCoverAttr) {
    String vRet = null;
    Element vCoverEl = aCoverAttr;
    if (vCoverEl != null) {
      // Cover pages take the main document's page size, so iDocument must already be generated.
      Rectangle vPageSize = new Rectangle(iDocument.getPageSize().getWidth(), iDocument.getPageSize().getHeight());
      UIDocCover vCover = new UIDocCover(vCoverEl, vPageSize);
      vCover.buildFile();
      File vCoverFile = vCover.getOutputFile();
      if (vCoverFile != null) {
        vRet = vCoverFile.getAbsolutePath();
      }
    }
    return vRet;
  }

  public String prepareBack() {
    return this.prepareBack(this.iXmlDoc.getRootElement().element("Cover"));
  }

  public String prepareBack(Element aCoverAttr) {
    String vRet = null;
    Element vCoverEl = aCoverAttr;
    if (vCoverEl != null) {
      // Same page-size rule as the cover: iDocument must not be null here.
      Rectangle vPageSize = new Rectangle(iDocument.getPageSize().getWidth(), iDocument.getPageSize().getHeight());
      UIDocBack vCoverBack = new UIDocBack(vCoverEl, vPageSize);
      vCoverBack.buildFile();
      File vCoverFile = vCoverBack.getOutputFile();
      if (vCoverFile != null) {
        vRet = vCoverFile.getAbsolutePath();
      }
    }
    return vRet;
  }

  public static String getModuleSubVersion() {
    return "6.3";
  }

  /**
   * Rimuove le sequenze "<br>" in coda alla stringa in ingresso.
   * @param aTextToCheck
   * @return
   */
  public static String cleanEmptyClosingLine(String aTextToCheck) {
    return StringUtility.stripTrailingString(aTextToCheck, "<br>", true);
    
  }
  
      public static Element getStyleSetupElement(Element aXmlSetupElement) {

      Element vSetupEl = null;
      // The style file is looked up by its relative name. A missing file, an unparsable file or a
      // missing "Setup" element all yield null.
      File vSelFile = FileUtility.getFile(UIDocGenerator.DEFAULT_STYLE_CFG_FILE);
      if (FileUtility.fileExists(vSelFile)) {
        org.dom4j.Document vDoc = UIXmlUtilities.buildDocumentFromXmlFile(vSelFile);
        Element vRoot = (vDoc != null) ? vDoc.getRootElement() : null;
        vSetupEl = vRoot!=null?vRoot.element("Setup"):null;
      }
      return vSetupEl;
    }

  
    public Element askForReportSetupElement(MainGuiFrame aMainGuiFrame, org.dom4j.Document aSuggDoc,  boolean aIsEditable) {
      // A null answer, as when the dialog returns nothing, gives a null Element.
      String vResultAsString = askForReportSetupElement(aMainGuiFrame, aSuggDoc, aIsEditable, true);
      Element vRetEl=null;
      if (vResultAsString!=null) {
        vRetEl=UIXmlUtilities.buildElementFromString(vResultAsString);
      }
      return vRetEl;
    }
  
    public abstract String askForReportSetupElement(MainGuiFrame aMainGuiFrame, org.dom4j.Document aSuggDoc, boolean aIsEditable, boolean aAskForReportType);

    protected Element askForReportSetupElement(MainGuiFrame aMainGuiFrame, String aTitolo, Oggetto aOggetto1, int aDefaultLevel, boolean aAskForReportType, org.dom4j.Document aSuggDoc)  {
      return askForReportSetupElement(aMainGuiFrame, aTitolo, aOggetto1, aDefaultLevel, aAskForReportType, aSuggDoc, true);
    } 

    protected Element askForReportSetupElement(MainGuiFrame aMainGuiFrame, String aTitolo, Oggetto aOggetto1, int aDefaultLevel, boolean aAskForReportType, org.dom4j.Document aSuggDoc, boolean aIsEditable)  {

      org.dom4j.Document vSuggDoc = null;
      
      if (aSuggDoc!=null) {
        vSuggDoc = aSuggDoc;
      }      
      if (MainApplication.DEBUG && vSuggDoc != null) LogManager.log(iLogCode, "Suggerisco "+vSuggDoc.asXML());
      String vResult = askForReportSetupElement(aMainGuiFrame, vSuggDoc, aIsEditable, aAskForReportType);
      // An empty configuration returns null so that callers treat it as no setup.
      if (UIG30Utility.isEmptyCfg(UIXmlUtilities.buildDocumentFromXmlString(vResult))) return null;
      if (this instanceof UIPdfSchGenerator) {
        // This is static and shared by all generators, but only the schedule generator records its
        // last answer.
        LAST_PRINT_CFG_SETUP = vResult;
      }      
      org.dom4j.Document vRespDoc = UIXmlUtilities.buildDocumentFromXmlString(vResult);
      Element vRespEl=null;
      if (vRespDoc!=null) {
        if (MainApplication.DEBUG){
          UIXmlUtilities.buildXmlFileFromDocument(vRespDoc, FileUtility.createTempFile(MainGuiFrame.getServerSessionID(), "FRM", "respg30.xml"));
        }
        // A "Risposte" answer takes precedence. Otherwise "SecList" is converted with the new or
        // the old format according to isNewSetup().
        vRespEl=vRespDoc.getRootElement().element("Risposte");
        String vSysText="Sistema "+MainGuiFrame.getSystem()+", Ambiente "+MainGuiFrame.getDescAmbiente()+", Utente "+MainGuiFrame.getUser();
        // A null object still produces a label, so the conversion always receives document text.
        String vDocumentText= aOggetto1!=null ? "Documento "+aOggetto1.getTipo()+" - "+aOggetto1.getParametro()+" - "+aOggetto1.getCodice() : "Documento non disponibile";
        Element vRetEl=null;
        if (vRespEl != null) {
          vRetEl = convertG30ElementToSetupElement(vRespEl, aTitolo, vDocumentText, vSysText);
        } else {
          if (this.isNewSetup()) {
            vRespEl = vRespDoc.getRootElement().element("SecList");
            vRetEl = convertNewSetupToSetupElement(vRespEl, aTitolo, vDocumentText, vSysText);
          } else {
            vRespEl = vRespDoc.getRootElement().element("SecList");
            vRetEl = convertG30SecListElementToSetupElement(vRespEl, aTitolo, vDocumentText, vSysText);
          }
        }
      if (MainApplication.DEBUG) LogManager.log(iLogCode,"UIDocViewer SetupEl= "+ (vRetEl!=null ? vRetEl.asXML():"null"));
        return vRetEl;
      }
      return null;
    }
    /**
     * Builds the report questionnaire from a setup element whose children are DOC, FMT, IDX, COV,
     * HEA, FOO, MOD and STY. Returns null when aSetupEl is null. Any missing child section, or
     * missing attribute, falls back to the defaults written below, so an empty setup element still
     * yields a full set of answers.
     */
    public static org.dom4j.Document driveSetupElementToG30Element(Element aSetupEl) {
        if (aSetupEl==null) return null;
        Element vDocEl=aSetupEl.element("DOC");
        Element vFmtEl=aSetupEl.element("FMT");
        Element vIndexEl=aSetupEl.element("IDX");
        Element vCoverEl=aSetupEl.element("COV");
        Element vHeadEl=aSetupEl.element("HEA");
        Element vFootEl=aSetupEl.element("FOO");
        Element vModuleEl=aSetupEl.element("MOD");
        Element vStyleEl=aSetupEl.element("STY");
        //Template del documento
        org.dom4j.Document vRetDoc=Telbetix.smeui.uiutilities.UIXmlUtilities.buildDocumentFromXmlString("<?xml version=\"1.0\" encoding=\""+MainApplication.ENCODING+"\"?><Base Testo=\"Questionario per report\"/>");
        org.dom4j.Element vRisposteEl=vRetDoc.getRootElement().addElement("Risposte");
        org.dom4j.Element vRispostaSingolaEl=vRisposteEl.addElement("Risposta");
        vRispostaSingolaEl.addAttribute("Dom","Livelli");
        vRispostaSingolaEl.addAttribute("Ris","0");
        // The current user becomes the "From" answer.
        String vUser=Telbetix.smeui.uimainmodule.MainGuiFrame.getUser();
        int vMaxLevelDev=0;
        // Integer.parseInt throws NumberFormatException when Livelli is present but not an
        // integer. A missing FMT section or a missing attribute gives 0.
        vMaxLevelDev=Integer.parseInt((vFmtEl!=null)?vFmtEl.attributeValue("Livelli","0"):"0");
        // A negative level count becomes 2, so "-1" gives 2. Zero is kept as 0.
        if (vMaxLevelDev<0) vMaxLevelDev=2;
        String vNumerSect=(vFmtEl!=null)?vFmtEl.attributeValue("NumerSect","Si"):"Si";
        String vAllInOne=(vFmtEl!=null)?vFmtEl.attributeValue("AllInOne","Si"):"Si";
        String vNewLayout=(vFmtEl!=null)?vFmtEl.attributeValue("NewLayoutType","No"):"No";
        String vOnlyXml=(vFmtEl!=null)?vFmtEl.attributeValue("OnlyXml","No"):"No";
        String vNoTransform=(vFmtEl!=null)?vFmtEl.attributeValue("NoTransform","No"):"No";
        String vVisCover=(vCoverEl!=null && (vCoverEl==null || "No".equalsIgnoreCase(vCoverEl.attributeValue("Copertina","Si"))) && (vCoverEl==null || "No".equalsIgnoreCase(vCoverEl.attributeValue("Copertina","Yes"))))?"No":"Si";
        String vCoverSfondoCol=(vCoverEl!=null)?vCoverEl.attributeValue("ColoreSfondoCop","R255G255B255"):"R255G255B255";
        String vCoverTestoCol=(vCoverEl!=null)?vCoverEl.attributeValue("ColoreTestoCop","R000G000B000"):"R000G000B000";
        String vCoverWatermark=(vCoverEl!=null)?vCoverEl.attributeValue("CoverWatermark"):"";
        String vLastCoverWatermark=(vCoverEl!=null)?vCoverEl.attributeValue("LastCoverWatermark"):"";
        String vCovImgMode=(vCoverEl!=null)?vCoverEl.attributeValue("CovImgMode","CENTER"):"CENTER";
        String vInfoDocInCover=(vCoverEl!=null)?vCoverEl.attributeValue("DocData","Si"):"Si";
        String vCoverTesto=(vCoverEl!=null)?vCoverEl.attributeValue("TestoCov",""):"";
        String vPosTxtCov=(vCoverEl!=null)?vCoverEl.attributeValue("PosTxtCov","2"):"2";
        //Indice
        String vIndexTitCol=(vIndexEl!=null)?vIndexEl.attributeValue("ColoreTitoloInd","R000G000B255"):"R000G000B255";
        String vIndexTxtCol=(vIndexEl!=null)?vIndexEl.attributeValue("ColoreTestoInd","R000G000B000"):"R000G000B000";
        // The index is shown only when an IDX section exists and its Indice is not "No", in any
        // case. A missing IDX hides the index even though the attribute default is "Si".
        String vVisIndex=(vIndexEl!=null && !"No".equalsIgnoreCase(vIndexEl.attributeValue("Indice","Si")))?"Si":"No";
        //Pag
        String vPagH=(vHeadEl!=null && !"N".equalsIgnoreCase(vHeadEl.attributeValue("Pag","N")))?"Si":"No";
        String vImgH=(vHeadEl!=null)?vHeadEl.attributeValue("ImgH"):"";
        String vPosImgH=(vHeadEl!=null)?vHeadEl.attributeValue("PosImgH","RIGHT"):"RIGHT";
        String vTestoH=(vHeadEl!=null)?vHeadEl.attributeValue("TestoH",""):"";
        String vPagF=(vFootEl!=null && !"N".equalsIgnoreCase(vFootEl.attributeValue("Pag","N")))?"Si":"No";
        //Layout
        String vSplitTable=(vModuleEl!=null)?vModuleEl.attributeValue("SplitTable","No"):"No";
        //Foglio ha la precedenza su Format
        String vFoglio=(vDocEl!=null)?vDocEl.attributeValue("Foglio"):null;
        // Foglio wins over Format. Foglio="A3" with Format="A4" gives A3, and both missing gives
        // A4. The same value is written to both the Foglio and the Format answers.
        String vDocFormat=(vFoglio!=null)?vFoglio:(vDocEl!=null)?vDocEl.attributeValue("Format","A4"):"A4";
        String vDocOrient=(vDocEl!=null)?vDocEl.attributeValue("Orientamento","V"):"V";
        String vPagXFog=(vDocEl!=null)?vDocEl.attributeValue("PagXFog","1"):"1";
        String vPassword=(vDocEl!=null)?vDocEl.attributeValue("Password",""):"";
        // Margins stay as strings with defaults top 70, bottom 40, left 40 and right 35. They are
        // not checked as numbers here.
        String vTMargin=(vDocEl!=null)?vDocEl.attributeValue("TMargin","70"):"70";
        String vBMargin=(vDocEl!=null)?vDocEl.attributeValue("BMargin","40"):"40";
        String vLMargin=(vDocEl!=null)?vDocEl.attributeValue("LMargin","40"):"40";
        String vRMargin=(vDocEl!=null)?vDocEl.attributeValue("RMargin","35"):"35";
        String vLegenda=(vDocEl!=null)?vDocEl.attributeValue("Legenda","No"):"No";
        String vDefaultAlign=(vDocEl!=null)?vDocEl.attributeValue("DftAlign","LEFT"):"LEFT";
        String vNoColor=(vDocEl!=null)?vDocEl.attributeValue("NoColor","No"):"No";
        String vOpenDoc=(vDocEl!=null)?vDocEl.attributeValue("OpenDoc","Si"):"Si";
        //Stile
        String vStile=(vStyleEl!=null)?vStyleEl.attributeValue("Stile"):"";
        // Each answer repeats the value in Dec for yes/no style questions. Free-text answers such
        // as image, text, password and margins leave Dec empty.
        StringBuffer vBuff=new StringBuffer("<Base><Risposte>");
        vBuff.append("<Risposta Dom=\"From\" Ris=\"").append(escapeXml(vUser)).append("\"/>");
        vBuff.append("<Risposta Dom=\"Obj\" Ris=\"Invio PDF\"/>");
        vBuff.append("<Risposta Dom=\"Livelli\" Ris=\"").append(vMaxLevelDev).append("\"/>");
        vBuff.append("<Risposta Dom=\"NumerSect\" Ris=\"").append(vNumerSect).append("\" Dec=\"").append(vNumerSect).append("\"/>");
        vBuff.append("<Risposta Dom=\"AllInOne\" Ris=\"").append(vAllInOne).append("\" Dec=\"").append(vAllInOne).append("\"/>");
        vBuff.append("<Risposta Dom=\"OnlyXml\" Ris=\"").append(vOnlyXml).append("\" Dec=\"").append(vOnlyXml).append("\"/>");
        vBuff.append("<Risposta Dom=\"Notransform\" Ris=\"").append(vNoTransform).append("\" Dec=\"").append(vNoTransform).append("\"/>");
        vBuff.append("<Risposta Dom=\"AskAgainSetup\" Ris=\"").append(escapeXml(G30_SETUP_ELEMENT)).append("\" Dec=\"").append(escapeXml(G30_SETUP_ELEMENT)).append("\"/>");
        vBuff.append("<Risposta Dom=\"NewLayoutType\" Ris=\"").append(vNewLayout).append("\" Dec=\"").append(vNewLayout).append("\"/>");
        // The output format is always PDF, whatever the setup says.
        vBuff.append("<Risposta Dom=\"Formato\" Ris=\"PDF\" Sig=\"Formato PDF\"/>");
        vBuff.append("<Risposta Dom=\"Copertina\" Ris=\"").append(vVisCover).append("\" Dec=\"").append(vVisCover).append("\"/>");
        vBuff.append("<Risposta Ris=\"").append(escapeXml(vCoverTesto)).append("\" Dom=\"TestoCov\"/>");
        vBuff.append("<Risposta Ris=\"").append(vPosTxtCov).append("\" Dom=\"PosTxtCov\"/>");
        vBuff.append("<Risposta Ris=\"").append(vCoverSfondoCol).append("\" Dom=\"ColoreSfondoCop\"/>");
        vBuff.append("<Risposta Ris=\"").append(vCoverTestoCol).append("\" Dom=\"ColoreTestoCop\"/>");
        vBuff.append("<Risposta Ris=\"").append(vCoverWatermark).append("\" Dom=\"CoverWatermark\"/>");
        vBuff.append("<Risposta Ris=\"").append(vLastCoverWatermark).append("\" Dom=\"LastCoverWatermark\"/>");
        vBuff.append("<Risposta Ris=\"").append(vCovImgMode).append("\" Dom=\"CovImgMode\"/>");
        // FooterTextInCover is always "Si". Only InfoInCover follows the setup, through the
        // DocData attribute.
        vBuff.append("<Risposta Dom=\"FooterTextInCover\" Sig=\"Testo piede in coper.\" Cfg=\"\" Ogg=\"**\" Ris=\"Si\" Dec=\"Si\" Flg=\"00\"/>");
        vBuff.append("<Risposta Dom=\"InfoInCover\" Sig=\"Info doc. in copertina\" Cfg=\"\" Ogg=\"**\" Ris=\"").append(vInfoDocInCover).append("\" Dec=\"").append(vInfoDocInCover).append("\" Flg=\"00\"/>");
        vBuff.append("<Risposta Dom=\"Indice\" Ris=\"").append(vVisIndex).append("\" Dec=\"").append(vVisIndex).append("\"/>");
        vBuff.append("<Risposta Ris=\"").append(vIndexTitCol).append("\" Dom=\"ColoreTitoloInd\"/>");
        vBuff.append("<Risposta Ris=\"").append(vIndexTxtCol).append("\" Dom=\"ColoreTestoInd\"/>");
        vBuff.append("<Risposta Dom=\"PagH\" Ris=\"").append(vPagH).append("\" Dec=\"").append(vPagH).append("\"/>");
        vBuff.append("<Risposta Dom=\"ImgH\" Ris=\"").append(vImgH).append("\" Dec=\"\"/>");
        vBuff.append("<Risposta Dom=\"PosImgH\" Ris=\"").append(vPosImgH).append("\" Dec=\"\"/>");
        vBuff.append("<Risposta Dom=\"TestoH\" Ris=\"").append(escapeXml(vTestoH)).append("\" Dec=\"\"/>");
        vBuff.append("<Risposta Dom=\"PagF\" Ris=\"").append(vPagF).append("\" Dec=\"").append(vPagF).append("\"/>");
        vBuff.append("<Risposta Dom=\"Foglio\" Ris=\"").append(vDocFormat).append("\" Dec=\"").append(vDocFormat).append("\"/>");
        vBuff.append("<Risposta Dom=\"Format\" Ris=\"").append(vDocFormat).append("\" Dec=\"").append(vDocFormat).append("\"/>");
        vBuff.append("<Risposta Dom=\"Orientamento\" Ris=\"").append(vDocOrient).append("\" Dec=\"\"/>");
        vBuff.append("<Risposta Dom=\"PagXFog\" Ris=\"").append(vPagXFog).append("\" Dec=\"").append(vPagXFog).append("\"/>");
        vBuff.append("<Risposta Dom=\"Password\" Ris=\"").append(escapeXml(vPassword)).append("\" Dec=\"\"/>");
        vBuff.append("<Risposta Dom=\"TMargin\" Ris=\"").append(vTMargin).append("\" Dec=\"\"/>");
        vBuff.append("<Risposta Dom=\"BMargin\" Ris=\"").append(vBMargin).append("\" Dec=\"\"/>");
        vBuff.append("<Risposta Dom=\"LMargin\" Ris=\"").append(vLMargin).append("\" Dec=\"\"/>");
        vBuff.append("<Risposta Dom=\"RMargin\" Ris=\"").append(vRMargin).append("\" Dec=\"\"/>");
        vBuff.append("<Risposta Dom=\"Legenda\" Ris=\"").append(vLegenda).append("\" Dec=\"").append(vLegenda).append("\"/>");
        vBuff.append("<Risposta Dom=\"DftAlign\" Ris=\"").append(vDefaultAlign).append("\" Dec=\"").append(vLegenda).append("\"/>");
        vBuff.append("<Risposta Dom=\"NoColor\" Ris=\"").append(vNoColor).append("\" Dec=\"").append(vNoColor).append("\"/>");
        vBuff.append("<Risposta Dom=\"OpenDoc\" Ris=\"").append(vOpenDoc).append("\" Dec=\"").append(vOpenDoc).append("\"/>");
        vBuff.append("<Risposta Dom=\"SplitTable\" Ris=\"").append(vSplitTable).append("\" Dec=\"").append(vSplitTable).append("\"/>");
        vBuff.append("<Risposta Ris=\"").append(vStile).append("\" Dom=\"Stile\"/>");
        vBuff.append("</Risposte></Base>");
        //Imposto le risposte dal setup
        org.dom4j.Document vSuggDoc=Telbetix.smeui.uiutilities.UIXmlUtilities.buildDocumentFromXmlString(vBuff.toString());
        vRetDoc=vSuggDoc;
        return vRetDoc;
    }


  // Crea elemento di setup per docgenerator da formbuilder
  public static Element driveG30ElementToSetupElement(Element aG30Answer, String aTitolo, String aDocumentText, String aSysText)
  {
    String vNumerSect = "";
    String vDocumentText = aDocumentText;
    Element vRespEl = aG30Answer;
    Element vRetEl = null;
    Element vDocEl = null;
    Element vIndexEl = null;
    Element vCoverEl = null;
    Element vHeadEl = null;
    Element vFootEl = null;
    Element vModuleEl = null;
    Element vSpoolEl = null;
    Element vMailEl = null;
    Element vStileEl = null;
    if (vRespEl != null)
    {
      // All sections are created before the loop so every branch can add attributes without null
      // checks. COV and IDX are the only ones that may later be removed.
      vRetEl = UIXmlUtilities.buildDocumentFromXmlString("<FRM></FRM>").getRootElement();
      vDocEl = vRetEl.addElement("DOC");
      vIndexEl = vRetEl.addElement("IDX");
      vCoverEl = vRetEl.addElement("COV");
      vHeadEl = vRetEl.addElement("HEA");
      vFootEl = vRetEl.addElement("FOO");
      vModuleEl = vRetEl.addElement("MOD");
      vSpoolEl = vRetEl.addElement("LAY");
      vMailEl = vRetEl.addElement("Mail");
      vStileEl = vRetEl.addElement("STY");
      // Each Risposta matches at most one branch, and unknown Dom values are ignored. A repeated
      // Dom overwrites the earlier value, since addAttribute replaces an existing attribute, so
      // the last occurrence wins.
      for (Iterator i = vRespEl.elementIterator("Risposta"); i.hasNext();)
      {
        Element vItem = (Element) i.next();
        // Stile del documento
        if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Stile"))
        {
          String vValue = vItem.attributeValue("Ris", "");
          vStileEl.addAttribute("Stile", vValue);
        }
        // Numero dei livelli nel documento
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Livelli"))
        {
          String vValue = vItem.attributeValue("Ris", "");
          try
          {
            // This is a static call, so it is a side effect outside the returned element. A
            // missing Ris becomes "", which fails parsing and falls back to 1, as does any
            // non-integer value.
            UIDocViewer.setMaxLevelDev(Integer.parseInt(vValue));
          }
          catch (NumberFormatException ex)
          {
            UIDocViewer.setMaxLevelDev(1);
            LogManager.error(ex);
          }
        }
        // Parametro per la numerazione delle sezioni (es. 1.1.1)
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("NumerSect"))
        {
          vNumerSect = vItem.attributeValue("Ris", "Si");
          vDocEl.addAttribute("NumerSect", vNumerSect);
        }
        // Formato del documento: HTML, RTF, altrimenti quello di default
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Formato"))
        {
          String vValue = vItem.attributeValue("Ris", "");
          try
          {
            // HTML maps to 2, RTF to 1, and anything else, including a missing Ris, to 0.
            int vCode = 0;
            if ("HTML".equalsIgnoreCase(vValue))
            {
              vCode = 2;
            }
            else if ("RTF".equalsIgnoreCase(vValue))
            {
              vCode = 1;
            }
            UIDocViewer.setReportFormat(vCode);
          }
          catch (NumberFormatException ex)
          {
            UIDocViewer.setReportFormat(0);
            LogManager.error(ex);
          }
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Copertina"))
        {
          if (vItem.attributeValue("Ris", "No").equalsIgnoreCase("No"))
          {
            // Detaching is one-way. Cover attributes set by later items, or a later Copertina
            // answered Si, land on an element that is no longer in the result.
            vCoverEl.detach();
          }
          else
          {
            // With Copertina missing, COV stays in the result but has no Text attribute.
            vCoverEl.addAttribute("Text", aTitolo);
          }
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("InfoInCover"))
        {
          if (UIXmlUtilities.isPositiveAttribute(vItem.attributeValue("Ris", "No")))
          {
            // Joins the system text, the document text and the current date-time with the literal
            // separator "nbsp;". For example, "A", "B" and a date D give "AnbspBnbsp;D" with each
            // part followed by "nbsp;".
            String vDocData = aSysText + "nbsp;" + vDocumentText + "nbsp;" + DateTimeUtility.getDataOra(true, " - ");
            vCoverEl.addAttribute("DocData", vDocData);
          }
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("TestoCov"))
        {
          // No default here, so TestoCov is written only when Ris exists. An empty Ris is still
          // written.
          String vValue = vItem.attributeValue("Ris");
          if (vValue != null)
          {
            vCoverEl.addAttribute("Testo", vValue);
          }
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("ColoreSfondoCop"))
        {
          String vValue = vItem.attributeValue("Ris", "0;0;255");
          vCoverEl.addAttribute("ColoreSfondoCop", vValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("CoverWatermark"))
        {
          String vValue = vItem.attributeValue("Ris");
          // Unlike TestoCov, the watermark is skipped when StringUtility.isEmpty reports the value
          // as empty.
          if (!StringUtility.isEmpty(vValue))
          {
            vCoverEl.addAttribute("CoverWatermark", vValue);
          }
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("CovImgMode"))
        {
          String vValue = vItem.attributeValue("Ris", "CENTER");
          vCoverEl.addAttribute("CovImgMode", vValue);
        }
        // Colore del testo della copertina
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("ColoreTestoCop"))
        {
          String vValue = vItem.attributeValue("Ris", "255;255;255");
          vCoverEl.addAttribute("ColoreTestoCop", vValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("LastCoverWatermark"))
        {
          String vValue = vItem.attributeValue("Ris");
          if (!StringUtility.isEmpty(vValue))
          {
            vCoverEl.addAttribute("LastCoverWatermark", vValue);
          }
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Indice"))
        {
          // Any answer other than "No" keeps the index. A missing Ris counts as "No" and removes
          // it.
          if (vItem.attributeValue("Ris", "No").equalsIgnoreCase("No"))
          {
            vIndexEl.detach();
          }
        }
        // Colore del titolo dell'indice
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("ColoreTitoloInd"))
        {
          vIndexEl.addAttribute("ColoreTitoloInd", vItem.attributeValue("Ris", "0;0;255"));
        }
        // Colore del testo dell'indice
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("ColoreTestoInd"))
        {
          vIndexEl.addAttribute("ColoreTestoInd", vItem.attributeValue("Ris", "0;0;0"));
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Foglio") || vItem.attributeValue("Dom", "").equalsIgnoreCase("Format"))
        {
          vDocEl.addAttribute("Format", vItem.attributeValue("Ris", "A4"));
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Orientamento"))
        {
          vDocEl.addAttribute("Orient", vItem.attributeValue("Ris", "V"));
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("PagXFog"))
        {
          vDocEl.addAttribute("PagXFog", vItem.attributeValue("Ris", "1"));
        }
        // Password del documento
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Password"))
        {
          // The password is copied as-is into the DOC element of the returned tree.
          vDocEl.addAttribute("Password", vItem.attributeValue("Ris", ""));
        }
        // Generazione in un unico file
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("AllInOne"))
        {
          vDocEl.addAttribute("AllInOne", vItem.attributeValue("Ris", "Si"));
        }
        // Genera solo il documento Xml
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("OnlyXml"))
        {
          vDocEl.addAttribute("OnlyXml", vItem.attributeValue("Ris", "Si"));
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Notransform"))
        {
          vDocEl.addAttribute("NoTransform", vItem.attributeValue("Ris", "No"));
        }
        // Legenda da impostare sopra le tabelle
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Legenda"))
        {
          vDocEl.addAttribute("Legenda", vItem.attributeValue("Ris", "Si"));
        }
        // "Allineamento di default"
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("DftAlign"))
        {
          vDocEl.addAttribute("DftAlign", vItem.attributeValue("Ris", "LEFT"));
        }
        // "No colore"
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("NoColor"))
        {
          vDocEl.addAttribute("NoColor", vItem.attributeValue("Ris", "No"));
        }
        // "Apre il documento appena stampato"
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("OpenDoc"))
        {
          vDocEl.addAttribute("OpenDoc", vItem.attributeValue("Ris", "Si"));
        }
        // Opzione per Header e Footer rispettivamente
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("PagH"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "Si");
          // Only "No" (any case) gives N. Any other text, or a missing Ris, gives Y.
          String vValue = "No".equalsIgnoreCase(vAttrValue) ? "N" : "Y";
          vHeadEl.addAttribute("Pag", vValue);
          // HEA receives the title only when a PagH item is present.
          vHeadEl.addAttribute("Title", aTitolo);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("PagF"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "Si");
          String vValue = "No".equalsIgnoreCase(vAttrValue) ? "N" : "Y";
          vFootEl.addAttribute("Pag", vValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("TMargin"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "20.0");
          vDocEl.addAttribute("TMargin", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("BMargin"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "30.0");
          vDocEl.addAttribute("BMargin", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("LMargin"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "25.0");
          vDocEl.addAttribute("LMargin", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("RMargin"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "35.0");
          vDocEl.addAttribute("RMargin", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("PathDir"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "");
          vDocEl.addAttribute("PathDir", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("NameFile"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "");
          vDocEl.addAttribute("NameFile", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("OvrwGenF"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "");
          vDocEl.addAttribute("OvrwGenF", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("AskAgainSetup"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "Si");
          // The Dom key AskAgainSetup is stored under the shorter attribute name AskAgain.
          vDocEl.addAttribute("AskAgain", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("NewLayoutType"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "No");
          vDocEl.addAttribute("NewLayoutType", vAttrValue);
        }
        // Parametro 'SplitTable' per il controllo se gestire per il modulo lo spostamento delle
        // colonne alla pagina successiva, durante la generazione del documento
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("SplitTable"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "No");
          // SplitTable is the only setting written to MOD.
          vModuleEl.addAttribute("SplitTable", vAttrValue);
        }
        // Layout del Doc. Factory
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Schema"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "");
          vSpoolEl.addAttribute("Schema", vAttrValue);
        }
        // Attributi Mail
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("To"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "");
          vMailEl.addAttribute("To", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("From"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "");
          vMailEl.addAttribute("From", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Cc"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "");
          vMailEl.addAttribute("Cc", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Bcc"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "");
          vMailEl.addAttribute("Bcc", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Notif"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "");
          vMailEl.addAttribute("Notif", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Server"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "");
          vMailEl.addAttribute("Server", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Obj"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "");
          vMailEl.addAttribute("Obj", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Txt"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "");
          vMailEl.addAttribute("Txt", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Att"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "");
          vMailEl.addAttribute("Att", vAttrValue);
        }
      }
      // This runs after the loop, so FOO/@Text is always set. It is built from the current
      // date-time, a fixed run of spaces and aDocumentText, whatever PagF says.
      vFootEl.addAttribute("Text", DateTimeUtility.getDataOra(true) + "                                                " + vDocumentText);
    }
    return vRetEl;
  }

  /**
   * Returns null for a null setup. Otherwise it returns a new document, Base/Risposte, with one
   * Risposta per setting: Dom names the setting and Ris holds its value. Many entries repeat the
   * value in Dec. A Livelli value that is not an integer throws NumberFormatException out of this
   * method.
   */
  public static org.dom4j.Document convertSetupElementToG30Element(org.dom4j.Element aSetupEl)
  {
    org.dom4j.Element vSetupEl = aSetupEl;
    if ( vSetupEl == null )
    {
      return null;
    }
    org.dom4j.Element vDocEl = vSetupEl.element("DOC");
    org.dom4j.Element vFmtEl = vSetupEl.element("FMT");
    org.dom4j.Element vIndexEl = vSetupEl.element("IDX");
    org.dom4j.Element vCoverEl = vSetupEl.element("COV");
    org.dom4j.Element vHeadEl = vSetupEl.element("HEA");
    org.dom4j.Element vFootEl = vSetupEl.element("FOO");
    org.dom4j.Element vModuleEl = vSetupEl.element("MOD");
    org.dom4j.Element vStyleEl = vSetupEl.element("STY");

    org.dom4j.Document vRetDoc = null;

    vRetDoc = UIXmlUtilities.buildDocumentFromXmlString("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?><Base Testo=\"Questionario per report\"/>");
    org.dom4j.Element vRisposteEl = vRetDoc.getRootElement().addElement("Risposte");
    org.dom4j.Element vRispostaSingolaEl = vRisposteEl.addElement("Risposta");
    vRispostaSingolaEl.addAttribute("Dom", "Livelli");
    vRispostaSingolaEl.addAttribute("Ris", "0");
    String vUser = MainGuiFrame.getUser();
    // A missing FMT or Livelli gives 0. A negative value is replaced by 2, so Livelli="-1" becomes
    // 2.
    int vMaxLevelDev = Integer.parseInt(vFmtEl != null ? vFmtEl.attributeValue("Livelli", "0") : "0");
    if (vMaxLevelDev < 0)
    {
      vMaxLevelDev = 2;
    }
    // These flags are passed on exactly as written in the setup, without the Yes/No normalisation
    // used for PagH, PagF and the cover and index flags.
    String vAllInOne = vFmtEl != null ? vFmtEl.attributeValue("AllInOne", "Yes") : "Yes";
    String vOnlyXml = vFmtEl != null ? vFmtEl.attributeValue("OnlyXml", "No") : "No";
    String vNoTransform = vFmtEl != null ? vFmtEl.attributeValue("NoTransform", "No") : "No";
    String vNewLayout = vFmtEl != null ? vFmtEl.attributeValue("NewLayoutType", "No") : "No";

    String vCoverSfondoCol = vCoverEl != null ? vCoverEl.attributeValue("ColoreSfondoCop", "R255G255B255") : "R255G255B255";
    String vCoverWatermark = vCoverEl != null ? vCoverEl.attributeValue("CoverWatermark", "") : "";
    String vLastCoverWatermark = vCoverEl != null ? vCoverEl.attributeValue("LastCoverWatermark", "") : "";
    String vCovImgMode = vCoverEl != null ? vCoverEl.attributeValue("CovImgMode", "CENTER") : "CENTER";
    String vCoverTestoCol = vCoverEl != null ? vCoverEl.attributeValue("ColoreTestoCop", "R000G000B000") : "R000G000B000";
    String vInfoDocInCover = vCoverEl != null ? vCoverEl.attributeValue("DocData", "Yes") : "Yes";
    String vCoverTesto = vCoverEl != null ? vCoverEl.attributeValue("TestoCov", "") : "";
    String vIndexTitCol = vIndexEl != null ? vIndexEl.attributeValue("ColoreTitoloInd", "R000G000B255") : "R000G000B255";
    String vIndexTxtCol = vIndexEl != null ? vIndexEl.attributeValue("ColoreTestoInd", "R000G000B000") : "R000G000B000";

    String vTestoH = vHeadEl != null ? vHeadEl.attributeValue("TestoH", "") : "";
    String vImgH = vHeadEl != null ? vHeadEl.attributeValue("ImgH", "") : "";
    String vPosImgH = vHeadEl != null ? vHeadEl.attributeValue("PosImgH", "") : "";
    // PagH is normalised. Any value other than "no" (in any case) becomes "Yes", and a missing HEA
    // gives "No". PagF and PagFTot work the other way round: only "yes" stays "Yes", and a missing
    // FOO gives "Yes".
    String vPagH = vHeadEl != null ? "No".equalsIgnoreCase(vHeadEl.attributeValue("PagH", "No")) ? "No" : "Yes" : "No";

    String vTestoF = vFootEl != null ? vFootEl.attributeValue("TestoF", "") : "";
    String vImgF = vFootEl != null ? vFootEl.attributeValue("ImgF", "") : "";
    String vPosImgF = vFootEl != null ? vFootEl.attributeValue("PosImgF", "") : "";
    String vPagF = vFootEl != null ? "Yes".equalsIgnoreCase(vFootEl.attributeValue("PagF", "Yes")) ? "Yes" : "No" : "Yes";
    String vPagFTot = vFootEl != null ? "Yes".equalsIgnoreCase(vFootEl.attributeValue("PagFTot", "Yes")) ? "Yes" : "No" : "Yes";
    String vSplitTable = vModuleEl != null ? vModuleEl.attributeValue("SplitTable", "No") : "No";

    String vFoglio = vDocEl != null ? vDocEl.attributeValue("Foglio") : null;
    // Foglio, when present, wins over Format. The single result is written under both the Foglio
    // and Format answers.
    String vDocFormat = vFoglio != null ? vFoglio : (vDocEl != null ? vDocEl.attributeValue("Format", "A4") : "A4" );
    String vDocOrient = vDocEl != null ? vDocEl.attributeValue("Orient", "V") : "V";
    String vPagXFog = vDocEl != null ? vDocEl.attributeValue("PagXFog", "1") : "1";
    String vPassword = vDocEl != null ? vDocEl.attributeValue("Password", "") : "";
    String vNoColor = vDocEl != null ? vDocEl.attributeValue("NoColor", "No") : "No";
    String vTMargin = vDocEl != null ? vDocEl.attributeValue("TMargin", "70") : "70";
    String vBMargin = vDocEl != null ? vDocEl.attributeValue("BMargin", "40") : "40";
    String vLMargin = vDocEl != null ? vDocEl.attributeValue("LMargin", "40") : "40";
    String vRMargin = vDocEl != null ? vDocEl.attributeValue("RMargin", "35") : "35";
    String vLegenda = vDocEl != null ? vDocEl.attributeValue("Legenda", "No") : "No";
    String vDftAlign = vDocEl != null ? vDocEl.attributeValue("DftAlign", "LEFT") : "LEFT";
    String vCTFgColor = vDocEl != null ? vDocEl.attributeValue("CTFgColor", "R00G00B00") : "R00G00B00";
    String vSTFgColor = vDocEl != null ? vDocEl.attributeValue("STFgColor", "R00G00B00") : "R00G00B00";
    String vNumerSect = vDocEl != null ? vDocEl.attributeValue("NumerSect", "Yes") : "Yes";
    String vShowSet = vDocEl != null ? vDocEl.attributeValue("ShowSet", "Yes") : "Yes";
    String vLanguage = vDocEl != null ? vDocEl.attributeValue("Lin", "IT") : "IT";
    String vPathDir = vDocEl != null ? vDocEl.attributeValue("PathDir", "") : "";
    String vNameFile = vDocEl != null ? vDocEl.attributeValue("NameFile", "") : "";
    String vOverWriteGenFile = vDocEl != null ? vDocEl.attributeValue("OvrwGenF", "No") : "No";
    String vOpenDoc = vDocEl != null ? vDocEl.attributeValue("OpenDoc", "Yes") : "Yes";
    // The cover defaults to "Yes" when COV is absent. The index below defaults to "No" when IDX is
    // absent. Within a present element, both are "No" only when the attribute says "no".
    String vVisCover = vCoverEl != null && "No".equalsIgnoreCase(vCoverEl.attributeValue("Copertina", "Yes")) ? "No" : "Yes";
    String vVisIndex = vIndexEl != null ? "No".equalsIgnoreCase(vIndexEl.attributeValue("Indice", "Yes")) ? "No" : "Yes" : "No";
    // When STY exists but has no Stile attribute, this is null. escapeXml then writes the text
    // "null" into the Stile answer.
    String vStile = vStyleEl != null ? vStyleEl.attributeValue("Stile") : "";

    // A Program/FRM child whose Type is "Pdf" takes over as the source element. The Type check
    // below then applies to it instead of the outer setup.
    if (vSetupEl.element("Program") != null && vSetupEl.element("Program").element("FRM") != null && "Pdf".equalsIgnoreCase(vSetupEl.element("Program").element("FRM").attributeValue("Type")))
    {
      vSetupEl = vSetupEl.element("Program").element("FRM");
    }
    // When the element in use has Type="Pdf", every setting is read again from that element's own
    // attributes. This replaces whatever the DOC/FMT/COV/IDX/HEA/FOO/MOD/STY children gave. An
    // attribute missing here falls back to the literal default, not to the child's value. So a Pdf
    // element without Orient yields "V" even if DOC says Orient="O".
    if ("Pdf".equalsIgnoreCase(vSetupEl.attributeValue("Type")))
    {
      vMaxLevelDev = Integer.parseInt(vSetupEl != null ? vSetupEl.attributeValue("Livelli", "0") : "0");
      if (vMaxLevelDev < 0)
      {
        vMaxLevelDev = 2;
      }
      // The defaults in this branch are not always the same as above. AllInOne and DocData default
      // to "Si" here but to "Yes" when read from FMT and COV.
      vAllInOne = vSetupEl != null ? vSetupEl.attributeValue("AllInOne", "Si") : "Si";
      vOnlyXml = vSetupEl != null ? vSetupEl.attributeValue("OnlyXml", "No") : "No";
      vNoTransform = vSetupEl != null ? vSetupEl.attributeValue("NoTransform", "No") : "No";
      vNewLayout = vSetupEl != null ? vSetupEl.attributeValue("NewLayoutType", "No") : "No";

      vCoverSfondoCol = vSetupEl != null ? vSetupEl.attributeValue("ColoreSfondoCop", "R255G255B255") : "R255G255B255";
      vCoverWatermark = vSetupEl != null ? vSetupEl.attributeValue("CoverWatermark", "") : "";
      vLastCoverWatermark = vSetupEl != null ? vSetupEl.attributeValue("LastCoverWatermark", "") : "";
      vCovImgMode = vSetupEl != null ? vSetupEl.attributeValue("CovImgMode", "CENTER") : "CENTER";
      vCoverTestoCol = vSetupEl != null ? vSetupEl.attributeValue("ColoreTestoCop", "R000G000B000") : "R000G000B000";
      vInfoDocInCover = vSetupEl != null ? vSetupEl.attributeValue("DocData", "Si") : "Si";
      vCoverTesto = vSetupEl != null ? vSetupEl.attributeValue("TestoCov", "") : "";
      vIndexTitCol = vSetupEl != null ? vSetupEl.attributeValue("ColoreTitoloInd", "R000G000B255") : "R000G000B255";
      vIndexTxtCol = vSetupEl != null ? vSetupEl.attributeValue("ColoreTestoInd", "R000G000B000") : "R000G000B000";

      vTestoH = vSetupEl != null ? vSetupEl.attributeValue("TestoH", "") : "";
      vImgH = vSetupEl != null ? vSetupEl.attributeValue("ImgH", "") : "";
      vPosImgH = vSetupEl != null ? vSetupEl.attributeValue("PosImgH", "") : "";
      vPagH = vSetupEl != null ? "No".equalsIgnoreCase(vSetupEl.attributeValue("PagH", "No")) ? "No" : "Yes" : "No";

      vTestoF = vSetupEl != null ? vSetupEl.attributeValue("TestoF", "") : "";
      vImgF = vSetupEl != null ? vSetupEl.attributeValue("ImgF", "") : "";
      vPosImgF = vSetupEl != null ? vSetupEl.attributeValue("PosImgF", "") : "";
      vPagF = vSetupEl != null ? "Yes".equalsIgnoreCase(vSetupEl.attributeValue("PagF", "Yes")) ? "Yes" : "No" : "Yes";
      vPagFTot = vSetupEl != null ? "Yes".equalsIgnoreCase(vSetupEl.attributeValue("PagFTot", "Yes")) ? "Yes" : "No" : "Yes";
      vSplitTable = vSetupEl != null ? vSetupEl.attributeValue("SplitTable", "No") : "No";

      vFoglio = vSetupEl != null ? vSetupEl.attributeValue("Foglio") : null;
      vDocFormat = vFoglio != null ? vFoglio : vSetupEl.attributeValue("Format", "A4");
      vDocOrient = vSetupEl != null ? vSetupEl.attributeValue("Orient", "V") : "V";
      vPagXFog = vSetupEl != null ? vSetupEl.attributeValue("PagXFog", "1") : "1";
      vPassword = vSetupEl != null ? vSetupEl.attributeValue("Password", "") : "";
      vNoColor = vSetupEl != null ? vSetupEl.attributeValue("NoColor", "No") : "No";
      vTMargin = vSetupEl != null ? vSetupEl.attributeValue("TMargin", "70") : "70";
      vBMargin = vSetupEl != null ? vSetupEl.attributeValue("BMargin", "40") : "40";
      vLMargin = vSetupEl != null ? vSetupEl.attributeValue("LMargin", "40") : "40";
      vRMargin = vSetupEl != null ? vSetupEl.attributeValue("RMargin", "35") : "35";
      vLegenda = vSetupEl != null ? vSetupEl.attributeValue("Legenda", "No") : "No";
      vDftAlign = vSetupEl != null ? vSetupEl.attributeValue("DftAlign", "LEFT") : "LEFT";
      vCTFgColor = vSetupEl != null ? vSetupEl.attributeValue("CTFgColor", "R00G00B00") : "R00G00B00";
      vSTFgColor = vSetupEl != null ? vSetupEl.attributeValue("STFgColor", "R00G00B00") : "R00G00B00";
      vNumerSect = vSetupEl != null ? vSetupEl.attributeValue("NumerSect", "Yes") : "Yes";
      vLanguage = vSetupEl != null ? vSetupEl.attributeValue("Lin", "IT") : "IT";
      vShowSet = vSetupEl != null ? vSetupEl.attributeValue("ShowSet", "Yes") : "Yes";
      vPathDir = vSetupEl != null ? vSetupEl.attributeValue("PathDir", "") : "";
      vNameFile = vSetupEl != null ? vSetupEl.attributeValue("NameFile", "") : "";
      vOverWriteGenFile = vSetupEl != null ? vSetupEl.attributeValue("OvrwGenF", "No") : "No";
      vOpenDoc = vSetupEl != null ? vSetupEl.attributeValue("OpenDoc", "Yes") : "Yes";
      vVisCover = (vSetupEl != null && "No".equalsIgnoreCase(vSetupEl.attributeValue("Copertina", "Yes"))) || (vSetupEl != null && "No".equalsIgnoreCase(vSetupEl.attributeValue("Copertina", "Yes"))) ? "No" : "Yes";
      vVisIndex = vSetupEl != null ? "No".equalsIgnoreCase(vSetupEl.attributeValue("Indice", "Yes")) ? "No" : "Yes" : "No";
      vStile = vSetupEl != null ? vSetupEl.attributeValue("Stile") : "";
    }

    // The answers are assembled as text and parsed at the end. Every value that comes from the
    // setup passes through escapeXml so quotes, ampersands and angle brackets cannot break the
    // parse.
    StringBuffer vBuff = new StringBuffer("<Base><Risposte>");
    vBuff
        .append("<Risposta Dom=\"From\" Ris=\"").append(escapeXml(vUser)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"Obj\" Ris=\"Invio PDF\"/>");
    // An int needs no escaping.
    vBuff
        .append("<Risposta Dom=\"Livelli\" Ris=\"").append(vMaxLevelDev).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"NumerSect\" Ris=\"").append(escapeXml(vNumerSect)).append("\" Dec=\"").append(escapeXml(vNumerSect)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"AllInOne\" Ris=\"").append(escapeXml(vAllInOne)).append("\" Dec=\"").append(escapeXml(vAllInOne)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"OnlyXml\" Ris=\"").append(escapeXml(vOnlyXml)).append("\" Dec=\"").append(escapeXml(vOnlyXml)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"Notransform\" Ris=\"").append(escapeXml(vNoTransform)).append("\" Dec=\"").append(escapeXml(vNoTransform)).append("\"/>");
    // The element goes through String.valueOf, so its toString form is written, and a null field
    // becomes the text "null".
    vBuff
        .append("<Risposta Dom=\"AskAgainSetup\" Ris=\"").append(escapeXml(G30_SETUP_ELEMENT)).append("\" Dec=\"").append(escapeXml(G30_SETUP_ELEMENT)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"NewLayoutType\" Ris=\"").append(escapeXml(vNewLayout)).append("\" Dec=\"").append(escapeXml(vNewLayout)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"Copertina\" Ris=\"").append(escapeXml(vVisCover)).append("\" Dec=\"").append(escapeXml(vVisCover)).append("\"/>");
    vBuff
        .append("<Risposta Ris=\"").append(escapeXml(vCoverTesto)).append("\" Dom=\"TestoCov\"/>");
    vBuff
        .append("<Risposta Ris=\"").append(escapeXml(vCoverSfondoCol)).append("\" Dom=\"ColoreSfondoCop\"/>");
    vBuff
        .append("<Risposta Ris=\"").append(escapeXml(vCoverWatermark)).append("\" Dom=\"CoverWatermark\"/>");
    vBuff
        .append("<Risposta Ris=\"").append(escapeXml(vCovImgMode)).append("\" Dom=\"CovImgMode\"/>");
    vBuff.append("<Risposta Ris=\"").append(escapeXml(vCoverTestoCol)).append("\" Dom=\"ColoreTestoCop\"/>");
    // Always "Si", whatever the setup says.
    vBuff.append("<Risposta Dom=\"FooterTextInCover\" Sig=\"Testo piede in coper.\" Cfg=\"\" Ogg=\"**\" Ris=\"Si\" Dec=\"Si\" Flg=\"00\"/>");
    vBuff.append("<Risposta Dom=\"InfoInCover\" Sig=\"Info doc. in copertina\" Cfg=\"\" Ogg=\"**\" Ris=\"").append(escapeXml(vInfoDocInCover)).append("\" Dec=\"").append(escapeXml(vInfoDocInCover)).append("\" Flg=\"00\"/>");
    vBuff.append("<Risposta Ris=\"").append(escapeXml(vLastCoverWatermark)).append("\" Dom=\"LastCoverWatermark\"/>");
    vBuff.append("<Risposta Dom=\"Indice\" Ris=\"").append(escapeXml(vVisIndex)).append("\" Dec=\"").append(escapeXml(vVisIndex)).append("\"/>");
    vBuff
        .append("<Risposta Ris=\"").append(escapeXml(vIndexTitCol)).append("\" Dom=\"ColoreTitoloInd\"/>");
    vBuff
        .append("<Risposta Ris=\"").append(escapeXml(vIndexTxtCol)).append("\" Dom=\"ColoreTestoInd\"/>");
    vBuff
        .append("<Risposta Dom=\"ImgH\" Ris=\"").append(escapeXml(vImgH)).append("\" Dec=\"").append(escapeXml(vImgH)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"PosImgH\" Ris=\"").append(escapeXml(vPosImgH)).append("\" Dec=\"").append(escapeXml(vPosImgH)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"TestoH\" Ris=\"").append(escapeXml(vTestoH)).append("\" Dec=\"").append(escapeXml(vTestoH)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"PagH\" Ris=\"").append(escapeXml(vPagH)).append("\" Dec=\"").append(escapeXml(vPagH)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"PagF\" Ris=\"").append(escapeXml(vPagF)).append("\" Dec=\"").append(escapeXml(vPagF)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"PagFTot\" Ris=\"").append(escapeXml(vPagFTot)).append("\" Dec=\"").append(escapeXml(vPagFTot)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"Foglio\" Ris=\"").append(escapeXml(vDocFormat)).append("\" Dec=\"").append(escapeXml(vDocFormat)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"TestoF\" Ris=\"").append(escapeXml(vTestoF)).append("\" Dec=\"").append(escapeXml(vTestoF)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"ImgF\" Ris=\"").append(escapeXml(vImgF)).append("\" Dec=\"").append(escapeXml(vImgF)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"PosImgF\" Ris=\"").append(escapeXml(vPosImgF)).append("\" Dec=\"\"/>");
    vBuff
        .append("<Risposta Dom=\"Format\" Ris=\"").append(escapeXml(vDocFormat)).append("\" Dec=\"").append(escapeXml(vDocFormat)).append("\"/>");
    // The orientation goes out under two question names, Orientamento and Orientation, with the
    // same value.
    vBuff
        .append("<Risposta Dom=\"Orientamento\" Ris=\"").append(escapeXml(vDocOrient)).append("\" Dec=\"\"/>");
    vBuff
        .append("<Risposta Dom=\"Orientation\" Ris=\"").append(escapeXml(vDocOrient)).append("\" Dec=\"\"/>");
    vBuff
        .append("<Risposta Dom=\"PagXFog\" Ris=\"").append(escapeXml(vPagXFog)).append("\" Dec=\"").append(escapeXml(vPagXFog)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"Password\" Ris=\"").append(escapeXml(vPassword)).append("\" Dec=\"\"/>");
    vBuff
        .append("<Risposta Dom=\"TMargin\" Ris=\"").append(escapeXml(vTMargin)).append("\" Dec=\"\"/>");
    vBuff
        .append("<Risposta Dom=\"BMargin\" Ris=\"").append(escapeXml(vBMargin)).append("\" Dec=\"\"/>");
    vBuff
        .append("<Risposta Dom=\"LMargin\" Ris=\"").append(escapeXml(vLMargin)).append("\" Dec=\"\"/>");
    vBuff
        .append("<Risposta Dom=\"RMargin\" Ris=\"").append(escapeXml(vRMargin)).append("\" Dec=\"\"/>");
    vBuff
        .append("<Risposta Dom=\"Legenda\" Ris=\"").append(escapeXml(vLegenda)).append("\" Dec=\"").append(escapeXml(vLegenda)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"DftAlign\" Ris=\"").append(escapeXml(vDftAlign)).append("\" Dec=\"\"/>");
    vBuff
        .append("<Risposta Dom=\"CTFgColor\" Ris=\"").append(escapeXml(vCTFgColor)).append("\" Dec=\"\"/>");
    vBuff
        .append("<Risposta Dom=\"STFgColor\" Ris=\"").append(escapeXml(vSTFgColor)).append("\" Dec=\"\"/>");
    vBuff
        .append("<Risposta Dom=\"NoColor\" Ris=\"").append(escapeXml(vNoColor)).append("\" Dec=\"").append(escapeXml(vNoColor)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"OpenDoc\" Ris=\"").append(escapeXml(vOpenDoc)).append("\" Dec=\"").append(escapeXml(vOpenDoc)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"PathDir\" Ris=\"").append(escapeXml(vPathDir)).append("\" Dec=\"").append(escapeXml(vPathDir)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"NameFile\" Ris=\"").append(escapeXml(vNameFile)).append("\" Dec=\"").append(escapeXml(vNameFile)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"OvrwGenF\" Ris=\"").append(escapeXml(vOverWriteGenFile)).append("\" Dec=\"\"/>");
    vBuff
        .append("<Risposta Dom=\"ShowSet\" Ris=\"").append(escapeXml(vShowSet)).append("\" Dec=\"").append(escapeXml(vShowSet)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"Lin\" Ris=\"").append(escapeXml(vLanguage)).append("\" Dec=\"").append(escapeXml(vLanguage)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"SplitTable\" Ris=\"").append(escapeXml(vSplitTable)).append("\" Dec=\"").append(escapeXml(vSplitTable)).append("\"/>");
    vBuff.append("<Risposta Ris=\"").append(escapeXml(vStile)).append("\" Dom=\"Stile\"/>");

    vBuff.append("</Risposte></Base>");

    // The parsed answer document is what gets returned. The document built at the start is
    // replaced here.
    org.dom4j.Document vSuggDoc = UIXmlUtilities.buildDocumentFromXmlString(vBuff.toString());

    vRetDoc = vSuggDoc;

    return vRetDoc;
  }

  /**
   * Escapes the five XML special characters so the value can sit inside a double-quoted attribute.
   * For example, a"b<c becomes a&quot;b&lt;c. The value is converted with String.valueOf, so null
   * becomes "null" and other objects use their toString. Every other character, line breaks
   * included, is copied unchanged.
   */
  private static String escapeXml(Object aValue)
  {
    String vValue = String.valueOf(aValue);
    StringBuilder vOut = new StringBuilder(vValue.length());
    for (int i = 0; i < vValue.length(); i++)
    {
      char vCh = vValue.charAt(i);
      switch (vCh)
      {
        case '&': vOut.append("&amp;"); break;
        case '<': vOut.append("&lt;"); break;
        case '>': vOut.append("&gt;"); break;
        case '"': vOut.append("&quot;"); break;
        case '\'': vOut.append("&apos;"); break;
        default: vOut.append(vCh);
      }
    }
    return vOut.toString();
  }
	
	/**
	 * Same as the two-argument form with no default, so a null value is not replaced before
	 * resolution.
	 */
	public static String getRisValue(String aValue){
		return getRisValue(aValue, null);
	}
	
	/*
	 * Returns the value (or the default when it is null) with its variables resolved
	 */
	public static String getRisValue(String aValue, String aDefaultValueIfNull){
		// The default is substituted before resolution, so variables inside a default value are
		// resolved too.
		String	vRetValue = aValue != null ? aValue : aDefaultValueIfNull;
		if(UIVariableManager.hasVariablesInside(vRetValue)){
			vRetValue =  UIVariableManager.resolveVariables(vRetValue);
		}
		return vRetValue;
	}
	
	/*
	 * Maps each Dom code of the G30 section list onto attributes of the setup elements
	 */
	public static Element convertG30SecListElementToSetupElement(Element aG30Answer, String aTitolo, String aDocumentText, String aSysText){
		// Builds the FRM setup tree from the Sec/Dom/Ris answer. Dom codes are compared ignoring
		// case, and unknown codes are ignored.
		String	vDocumentText = aDocumentText;
		Element	vRespEl = aG30Answer, vRetEl = null;

		// A null answer returns null rather than an empty FRM tree.
		if(vRespEl!=null){
			// Every section element is created up front in a fixed order. Sections whose codes
			// never appear stay empty but present; only COV and IDX can be removed.
			org.dom4j.Document	vDoc = UIXmlUtilities.buildDocumentFromXmlString("<FRM></FRM>");
			vRetEl = vDoc.getRootElement();
			Element vDocEl = vRetEl.addElement("DOC"),
					vIndexEl = vRetEl.addElement("IDX"),
					vCoverEl = vRetEl.addElement("COV"),
					vHeadEl = vRetEl.addElement("HEA"),
					vFootEl = vRetEl.addElement("FOO"),
					vModuleEl = vRetEl.addElement("MOD"),
					vSpoolEl = vRetEl.addElement("LAY"),
					vMailEl = vRetEl.addElement("Mail"), vStileEl=vRetEl.addElement("STY");
			Iterator 	j = vRespEl.elementIterator("Sec");
			while(j.hasNext()){
				Element vSecItem = (Element)j.next();
				if(vSecItem!=null){
					for(Iterator i = vSecItem.elementIterator("Dom"); i.hasNext();){
						Element vDomEl = (Element)i.next(),
								vRisEl = vDomEl!=null ? vDomEl.element("Ris") : null;

						// A Dom without a Code yields "" and matches no branch, so it is skipped.
						// A missing Ris gives null, so the branch default applies. A Ris without a
						// Code gives "", which is kept and overrides the default.
						String 	vDomCode = vDomEl!=null ? vDomEl.attributeValue("Code", "") : "",
								vRisCode = vRisEl!=null ? vRisEl.attributeValue("Code", "") : null;

						if (vDomCode.equalsIgnoreCase("Livelli")) {
							String	vValue = getRisValue(vRisCode, "");
							try {
								// This sets a static value on the viewer, not an attribute of the
								// result. A missing or non-numeric value ("" included) fails to
								// parse and falls back to 1.
								UIDocViewer.setMaxLevelDev(Integer.parseInt(vValue));
							} catch (NumberFormatException aException) {
								UIDocViewer.setMaxLevelDev(1);
								LogManager.error(aException);
							}							
						} else if (vDomCode.equalsIgnoreCase("AllInOne")){
							vDocEl.addAttribute("AllInOne", getRisValue(vRisCode, "Si"));						 
						} else if (vDomCode.equalsIgnoreCase("OnlyXml")){
							vDocEl.addAttribute("OnlyXml", getRisValue(vRisCode, "Si"));						 
						} else if(vDomCode.equalsIgnoreCase("Notransform")) {
							vDocEl.addAttribute("NoTransform", getRisValue(vRisCode, "No"));
						} else if(vDomCode.equalsIgnoreCase("Formato")){
							String vValue = getRisValue(vRisCode, "");
							try{
								int vCodeVal = 0;
								// The match ignores case: HTML maps to 2, RTF to 1, and anything
								// else, including a missing value, to 0.
								if("HTML".equalsIgnoreCase(vValue)){
									vCodeVal = 2;
								} else if("RTF".equalsIgnoreCase(vValue)){
									vCodeVal = 1;
								}
								UIDocViewer.setReportFormat(vCodeVal);
							} catch (NumberFormatException aException) {
								UIDocViewer.setReportFormat(0);
								LogManager.error(aException);
							}
						} else if(vDomCode.equalsIgnoreCase("Copertina")){
							if(getRisValue(vRisCode, "No").equalsIgnoreCase("No")){
								// Detaching removes the cover from the returned tree whatever the
								// position of this Dom. Cover attributes set before or after it
								// are lost. A Dom with no Ris also counts as "No", so it removes
								// the cover; the cover stays only when no Copertina Dom is present
								// or its value is not "No".
								vCoverEl.detach();
							} else{
								vCoverEl.addAttribute("Text", aTitolo);
							}
						} else if(vDomCode.equalsIgnoreCase("InfoInCover")){
							// Unlike Copertina, this tests for a positive value rather than for
							// "No", so only a positive value adds DocData.
							if(UIXmlUtilities.isPositiveAttribute(getRisValue(vRisCode, "No"))){
								// The parts are joined with the literal text "nbsp;". For example,
								// system "S" and document "D" give "Snbsp;Dnbsp;" followed by the
								// date-time string.
								String vDocData = aSysText + "nbsp;" + vDocumentText + "nbsp;" + DateTimeUtility.getDataOra(true, " - ");
								vCoverEl.addAttribute("DocData", vDocData);
							}
						} else if(vDomCode.equalsIgnoreCase("TestoCov")){
							String	vValue = getRisValue(vRisCode);
							// Unlike the other codes, TestoCov has no default: the attribute is
							// set only when the Dom has a Ris.
							if(vValue != null) {
								vCoverEl.addAttribute("Testo", vValue);
							}
						} else if(vDomCode.equalsIgnoreCase("ColoreSfondoCop")){
							vCoverEl.addAttribute("ColoreSfondoCop", getRisValue(vRisCode, "0;0;255"));

						} else if(vDomCode.equalsIgnoreCase("CoverWatermark")){
							vCoverEl.addAttribute("CoverWatermark", getRisValue(vRisCode, ""));

						} else if(vDomCode.equalsIgnoreCase("CovImgMode")){
							vCoverEl.addAttribute("CovImgMode", getRisValue(vRisCode, ""));

						} else if(vDomCode.equalsIgnoreCase("PosTxtCov")){
							vCoverEl.addAttribute("PosTxtCov", getRisValue(vRisCode, ""));

						} else if(vDomCode.equalsIgnoreCase("ColoreTestoCop")){
							vCoverEl.addAttribute("ColoreTestoCop", getRisValue(vRisCode, "255;255;255"));

						} else if(vDomCode.equalsIgnoreCase("LastCoverWatermark")){
							vCoverEl.addAttribute("LastCoverWatermark", getRisValue(vRisCode, ""));

						} else if(vDomCode.equalsIgnoreCase("Indice")){

							if(getRisValue(vRisCode, "No").equalsIgnoreCase("No")) {
								// Same rule as the cover: the index is kept unless an Indice Dom
								// resolves to "No", and a missing Ris counts as "No".
								vIndexEl.detach();
							}									

						} else if(vDomCode.equalsIgnoreCase("ColoreTitoloInd")){
							vIndexEl.addAttribute("ColoreTitoloInd", getRisValue(vRisCode, "0;0;255"));									
						} else if(vDomCode.equalsIgnoreCase("ColoreTestoInd")){
							vIndexEl.addAttribute("ColoreTestoInd", getRisValue(vRisCode, "0;0;0"));						

						} else if(vDomCode.equalsIgnoreCase("Foglio") | vDomCode.equalsIgnoreCase("Format")){
							vDocEl.addAttribute("Format", getRisValue(vRisCode, "A4"));
						} else if(vDomCode.equalsIgnoreCase("Orientamento")) {
							vDocEl.addAttribute("Orient", getRisValue(vRisCode, "V"));

						} else if(vDomCode.equalsIgnoreCase("PagXFog")){
							vDocEl.addAttribute("PagXFog", getRisValue(vRisCode, "1"));

						} else if(vDomCode.equalsIgnoreCase("TMargin")){		
							String vAttrValue = getRisValue(vRisCode, "20.0");
							vDocEl.addAttribute("TMargin", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("BMargin")){
							String vAttrValue = getRisValue(vRisCode, "30.0");
							vDocEl.addAttribute("BMargin", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("LMargin")){
							String vAttrValue = getRisValue(vRisCode, "25.0");
							vDocEl.addAttribute("LMargin", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("RMargin")){
							String vAttrValue = getRisValue(vRisCode, "35.0");
							vDocEl.addAttribute("RMargin", vAttrValue);
						} else if(vDomCode.equalsIgnoreCase("NoColor")){
							vDocEl.addAttribute("NoColor", getRisValue(vRisCode, "No"));

						} else if(vDomCode.equalsIgnoreCase("OpenDoc")){
							vDocEl.addAttribute("OpenDoc", getRisValue(vRisCode, "Si"));

						} else if(vDomCode.equalsIgnoreCase("Password")){
							vDocEl.addAttribute("Password", getRisValue(vRisCode, ""));

						} else if(vDomCode.equalsIgnoreCase("Legenda")){
							vDocEl.addAttribute("Legenda", getRisValue(vRisCode, "Si"));

						} else if(vDomCode.equalsIgnoreCase("DftAlign")){
							vDocEl.addAttribute("DftAlign", getRisValue(vRisCode, "LEFT"));

						} else if(vDomCode.equalsIgnoreCase("CTFgColor")){
							vDocEl.addAttribute("CTFgColor", getRisValue(vRisCode, "R00G00B00"));

						} else if(vDomCode.equalsIgnoreCase("STFgColor")){
							vDocEl.addAttribute("STFgColor", getRisValue(vRisCode, "R00G00B00"));

						} else if(vDomCode.equalsIgnoreCase("NumerSect")){
							vDocEl.addAttribute("NumerSect", getRisValue(vRisCode, "Si"));

						} else if(vDomCode.equalsIgnoreCase("PathDir")){
							String vAttrValue = getRisValue(vRisCode, "");
							vDocEl.addAttribute("PathDir", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("NameFile")){
							String vAttrValue = getRisValue(vRisCode, "");
							vDocEl.addAttribute("NameFile", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("OvrwGenF")){
							String vAttrValue = getRisValue(vRisCode, "No");
							vDocEl.addAttribute("OvrwGenF", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("AskAgainSetup")){
							String vAttrValue = getRisValue(vRisCode, "Si");
							// The Dom code AskAgainSetup is stored under the shorter attribute
							// name AskAgain.
							vDocEl.addAttribute("AskAgain", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("NewLayoutType")){
							String vAttrValue = getRisValue(vRisCode, "No");
							vDocEl.addAttribute("NewLayoutType", vAttrValue);
						}  else if(vDomCode.equalsIgnoreCase("PagH")){
							String	vAttrValue = getRisValue(vRisCode);
							if(vAttrValue == null){								
								vAttrValue = getRisValue(vRisCode, "Yes");
							}
							// Only "No", ignoring case, gives "N"; any other value, including the
							// "Yes" default, gives "Y".
							String	vValue = "No".equalsIgnoreCase(vAttrValue) ? "N" : "Y";							 
//							PagH keeps the raw value, Pag its Y/N form
							vHeadEl.addAttribute("PagH", vAttrValue);
							vHeadEl.addAttribute("Pag", vValue);
						} 		 
						else if(vDomCode.equalsIgnoreCase("ImgH")){
							String vAttrValue = getRisValue(vRisCode, "");
							vHeadEl.addAttribute("ImgH", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("PosImgH")){
							String vAttrValue = getRisValue(vRisCode, "");
							vHeadEl.addAttribute("PosImgH", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("TestoH")){
							String vAttrValue = getRisValue(vRisCode, "");
							vHeadEl.addAttribute("TestoH", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("PagF")){
							String	vAttrValue = getRisValue(vRisCode);
							if(vAttrValue == null){								
								vAttrValue = getRisValue(vRisCode,"Yes");
							}
							vFootEl.addAttribute("PagF", vAttrValue);
														
						} else if(vDomCode.equalsIgnoreCase("PagFTot")){
							String	vAttrValue = getRisValue(vRisCode);
							if(vAttrValue == null){
								vAttrValue = getRisValue(vRisCode,"Yes");
							}

							vFootEl.addAttribute("PagFTot", vAttrValue);
							
						} else if(vDomCode.equalsIgnoreCase("ImgF")){
							String vAttrValue = getRisValue(vRisCode, "");
							vFootEl.addAttribute("ImgF", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("PosImgF")){
							String vAttrValue = getRisValue(vRisCode, "");
							vFootEl.addAttribute("PosImgF", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("TestoF")){
							String vAttrValue = getRisValue(vRisCode, "");
							vFootEl.addAttribute("TestoF", vAttrValue); 

						} else if(vDomCode.equalsIgnoreCase("SplitTable")){ 
							String vAttrValue = getRisValue(vRisCode, "No");
							vModuleEl.addAttribute("SplitTable", vAttrValue);						 
						} else if(vDomCode.equalsIgnoreCase("Schema")){ 
							String vAttrValue = getRisValue(vRisCode, "");
							vSpoolEl.addAttribute("Schema", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("Stile")){ 
							String vAttrValue = getRisValue(vRisCode, "");
							vStileEl.addAttribute("Stile", vAttrValue);
							
						} else if(vDomCode.equalsIgnoreCase("To")){ 
							String vAttrValue = getRisValue(vRisCode, "");
							vMailEl.addAttribute("To", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("From")){ 
							String vAttrValue = getRisValue(vRisCode, "");
							vMailEl.addAttribute("From", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("Cc")){ 
							String vAttrValue = getRisValue(vRisCode, "");
							vMailEl.addAttribute("Cc", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("Bcc")){ 
							String vAttrValue = getRisValue(vRisCode, "");
							vMailEl.addAttribute("Bcc", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("Notif")){ 
							String vAttrValue = getRisValue(vRisCode, "");
							vMailEl.addAttribute("Notif", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("Server")){ 
							String vAttrValue = getRisValue(vRisCode, "");
							vMailEl.addAttribute("Server", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("Obj")){ 
							String vAttrValue = getRisValue(vRisCode, "");
							vMailEl.addAttribute("Obj", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("Txt")){ 
							String vAttrValue = getRisValue(vRisCode, "");
							vMailEl.addAttribute("Txt", vAttrValue);
							
						} else if(vDomCode.equalsIgnoreCase("Att")){ 
							String vAttrValue = getRisValue(vRisCode, "");
							vMailEl.addAttribute("Att", vAttrValue);
						}
					}
				}
			}
		}
		return vRetEl;
	}

    /**
     * Converte la risposta del form di settaggio parametri in un xml utilizzabile dal builder di doc
     */
    public static Element convertNewSetupToSetupElement(Element aG30Answer, String aTitolo, String aDocumentText,
                                                        String aSysText) {
        String vTitolo = aTitolo;
        String vDocumentText = aDocumentText;
        String vSysText = aSysText;
        Element vRespEl = aG30Answer;

        // Stays null when the answer is null, so callers get null back rather than an empty FRM
        // element.
        Element vRetEl = null;

        if (vRespEl != null) {
            // All nine section children are created before any Dom entry is read. Their order in
            // the result is therefore fixed (DOC, IDX, COV, HEA, FOO, MOD, LAY, Mail, STY)
            // whatever order the answer lists its settings in. A section with no matching entry
            // stays as an empty element.
            vRetEl = UIXmlUtilities.buildDocumentFromXmlString("<FRM></FRM>").getRootElement();

            Element vDocEl = vRetEl.addElement("DOC");
            Element vIndexEl = vRetEl.addElement("IDX");
            Element vCoverEl = vRetEl.addElement("COV");
            Element vHeadEl = vRetEl.addElement("HEA");
            Element vFootEl = vRetEl.addElement("FOO");
            Element vModuleEl = vRetEl.addElement("MOD");
            Element vSpoolEl = vRetEl.addElement("LAY");
            Element vMailEl = vRetEl.addElement("Mail");
            Element vStileEl = vRetEl.addElement("STY");

            // Only direct Sec children of the answer, and only direct Dom children of each Sec,
            // are read. Settings nested any deeper are not seen.
            Iterator secIter = vRespEl.elementIterator("Sec");
            while (secIter.hasNext()) {
                Element vSecItem = (Element) secIter.next();

                if (vSecItem != null) {

                    Iterator domIter = vSecItem.elementIterator("Dom");
                    while (domIter.hasNext()) {
                        Element vDomEl = (Element) domIter.next();

                        // A null Dom yields an empty code, which matches no branch. A Dom without
                        // a Ris child yields a null code, which is passed to getRisValue
                        // unchanged.
                        Element vRisEl = vDomEl != null ? vDomEl.element("Ris") : null;
                        String vDomCode = vDomEl != null ? vDomEl.attributeValue("Code", "") : "";
                        String vRisCode = vRisEl != null ? vRisEl.attributeValue("Code", "") : null;

                        // Codes are matched ignoring case, and unknown codes are skipped. When a
                        // code repeats, dom4j's addAttribute replaces the earlier value, so the
                        // last entry wins. Foglio and Format both write the same Format attribute,
                        // so whichever of the two comes last wins.
                        if (vDomCode.equalsIgnoreCase("Livelli")) {
                            // The level and the report format go into static UIDocViewer setters,
                            // not into the returned element. They are process-wide state rather
                            // than part of this setup.
                            String vValue = getRisValue(vRisCode, "");

                            // A missing or non-numeric value, including the empty fallback, makes
                            // parseInt throw. The level then falls back to 1 and the error is
                            // logged.
                            try {
                                UIDocViewer.setMaxLevelDev(Integer.parseInt(vValue));
                            } catch (NumberFormatException ex) {
                                UIDocViewer.setMaxLevelDev(1);
                                LogManager.error(ex);
                            }
                        } else if (vDomCode.equalsIgnoreCase("AllInOne"))
                            vDocEl.addAttribute("AllInOne", getRisValue(vRisCode, "Si"));
                        else if (vDomCode.equalsIgnoreCase("OnlyXml"))
                            vDocEl.addAttribute("OnlyXml", getRisValue(vRisCode, "Si"));
                        else if (vDomCode.equalsIgnoreCase("Notransform"))
                            vDocEl.addAttribute("NoTransform", getRisValue(vRisCode, "No"));
                        else if (vDomCode.equalsIgnoreCase("Formato")) {
                            String vValue = getRisValue(vRisCode, "");

                            try {
                                // Format mapping: HTML gives 2, RTF gives 1, and anything else,
                                // including an empty value, gives 0.
                                int vCode = 0;
                                if ("HTML".equalsIgnoreCase(vValue))
                                    vCode = 2;
                                else if ("RTF".equalsIgnoreCase(vValue))
                                    vCode = 1;

                                UIDocViewer.setReportFormat(vCode);
                            } catch (NumberFormatException ex) {
                                UIDocViewer.setReportFormat(0);
                                LogManager.error(ex);
                            }
                        } else if (vDomCode.equalsIgnoreCase("Copertina")) {
                            // Detaching lasts for the rest of this call. Cover attributes set
                            // before or after this entry stay on the detached element and are
                            // absent from the result. A later Copertina entry other than No does
                            // not reattach it. The Text attribute is set only on the keep branch.
                            if (getRisValue(vRisCode, "No").equalsIgnoreCase("No"))
                                vCoverEl.detach();
                            else
                                vCoverEl.addAttribute("Text", vTitolo);
                        } else if (vDomCode.equalsIgnoreCase("InfoInCover")) {
                            if (UIXmlUtilities.isPositiveAttribute(getRisValue(vRisCode, "No"))) {
                                // DocData joins the system text, the document text and the current
                                // date-time, separated by the literal text "nbsp;".
                                String vDocData = vSysText + "nbsp;" + vDocumentText + "nbsp;" +
                                        DateTimeUtility.getDataOra(true, " - ");
                                vCoverEl.addAttribute("DocData", vDocData);
                            }
                        } else if (vDomCode.equalsIgnoreCase("TestoCov")) {
                            // The attribute is set only when a value comes back, so a missing
                            // Testo attribute stays distinct from an empty one.
                            String vValue = getRisValue(vRisCode);
                            if (vValue != null)
                                vCoverEl.addAttribute("Testo", vValue);
                        } else if (vDomCode.equalsIgnoreCase("ColoreSfondoCop")) {
                            // Cover and index colours use the "r;g;b" form, while CTFgColor and
                            // STFgColor below use the "R00G00B00" form.
                            String vValue = getRisValue(vRisCode, "0;0;255");
                            vCoverEl.addAttribute("ColoreSfondoCop", vValue);
                        } else if (vDomCode.equalsIgnoreCase("CoverWatermark")) {
                            String vValue = getRisValue(vRisCode, "");
                            vCoverEl.addAttribute("CoverWatermark", vValue);
                        } else if (vDomCode.equalsIgnoreCase("CovImgMode")) {
                            String vValue = getRisValue(vRisCode, "");
                            vCoverEl.addAttribute("CovImgMode", vValue);
                        } else if (vDomCode.equalsIgnoreCase("PosTxtCov")) {
                            String vValue = getRisValue(vRisCode, "");
                            vCoverEl.addAttribute("PosTxtCov", vValue);
                        } else if (vDomCode.equalsIgnoreCase("ColoreTestoCop")) {
                            String vValue = getRisValue(vRisCode, "255;255;255");
                            vCoverEl.addAttribute("ColoreTestoCop", vValue);
                        } else if (vDomCode.equalsIgnoreCase("LastCoverWatermark")) {
                            String vValue = getRisValue(vRisCode, "");
                            vCoverEl.addAttribute("LastCoverWatermark", vValue);
                        } else if (vDomCode.equalsIgnoreCase("Indice")) {
                            // The same rule applies as for the cover. Once the index is detached,
                            // later ColoreTitoloInd and ColoreTestoInd values are lost from the
                            // result.
                            if (getRisValue(vRisCode, "No").equalsIgnoreCase("No"))
                                vIndexEl.detach();
                        } else if (vDomCode.equalsIgnoreCase("ColoreTitoloInd"))
                            vIndexEl.addAttribute("ColoreTitoloInd", getRisValue(vRisCode, "0;0;255"));
                        else if (vDomCode.equalsIgnoreCase("ColoreTestoInd"))
                            vIndexEl.addAttribute("ColoreTestoInd", getRisValue(vRisCode, "0;0;0"));
                        else if (vDomCode.equalsIgnoreCase("Foglio") || vDomCode.equalsIgnoreCase("Format"))
                            vDocEl.addAttribute("Format", getRisValue(vRisCode, "A4"));
                        else if (vDomCode.equalsIgnoreCase("Orientamento")) {
                            vDocEl.addAttribute("Orient", getRisValue(vRisCode, "V"));
                        } else if (vDomCode.equalsIgnoreCase("PagXFog"))
                            vDocEl.addAttribute("PagXFog", getRisValue(vRisCode, "1"));
                        else if (vDomCode.equalsIgnoreCase("TMargin")) {
                            String vAttrValue = getRisValue(vRisCode, "20.0");
                            vDocEl.addAttribute("TMargin", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("BMargin")) {
                            String vAttrValue = getRisValue(vRisCode, "30.0");
                            vDocEl.addAttribute("BMargin", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("LMargin")) {
                            String vAttrValue = getRisValue(vRisCode, "25.0");
                            vDocEl.addAttribute("LMargin", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("RMargin")) {
                            String vAttrValue = getRisValue(vRisCode, "35.0");
                            vDocEl.addAttribute("RMargin", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("NoColor"))
                            vDocEl.addAttribute("NoColor", getRisValue(vRisCode, "No"));
                        else if (vDomCode.equalsIgnoreCase("OpenDoc"))
                            vDocEl.addAttribute("OpenDoc", getRisValue(vRisCode, "Si"));
                        else if (vDomCode.equalsIgnoreCase("Password"))
                            vDocEl.addAttribute("Password", getRisValue(vRisCode, ""));
                        else if (vDomCode.equalsIgnoreCase("Legenda"))
                            vDocEl.addAttribute("Legenda", getRisValue(vRisCode, "Si"));
                        else if (vDomCode.equalsIgnoreCase("DftAlign")) {
                            vDocEl.addAttribute("DftAlign", getRisValue(vRisCode, "LEFT"));
                        } else if (vDomCode.equalsIgnoreCase("CTFgColor")) {
                            vDocEl.addAttribute("CTFgColor", getRisValue(vRisCode, "R00G00B00"));
                        } else if (vDomCode.equalsIgnoreCase("STFgColor")) {
                            vDocEl.addAttribute("STFgColor", getRisValue(vRisCode, "R00G00B00"));
                        } else if (vDomCode.equalsIgnoreCase("NumerSect"))
                            vDocEl.addAttribute("NumerSect", getRisValue(vRisCode, "Si"));
                        else if (vDomCode.equalsIgnoreCase("PathDir")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vDocEl.addAttribute("PathDir", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("NameFile")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vDocEl.addAttribute("NameFile", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("OvrwGenF")) {
                            String vAttrValue = getRisValue(vRisCode, "No");
                            vDocEl.addAttribute("OvrwGenF", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("AskAgainSetup")) {
                            // The setting code AskAgainSetup is written out under the shorter
                            // attribute name AskAgain.
                            String vAttrValue = getRisValue(vRisCode, "Si");
                            vDocEl.addAttribute("AskAgain", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("NewLayoutType")) {
                            String vAttrValue = getRisValue(vRisCode, "No");
                            vDocEl.addAttribute("NewLayoutType", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("PagH")) {
                            // Both header attributes come from one value. PagH keeps the value as
                            // given, while Pag becomes "N" only for "No" in any case and "Y" for
                            // everything else; for example, "Si" gives "Y". The two-argument
                            // lookup runs only when the one-argument lookup returned null.
                            String vAttrValue = getRisValue(vRisCode);
                            if (vAttrValue == null)
                                vAttrValue = getRisValue(vRisCode, "Yes");
                            String vValue = "No".equalsIgnoreCase(vAttrValue) ? "N" : "Y";
                            vHeadEl.addAttribute("PagH", vAttrValue);
                            vHeadEl.addAttribute("Pag", vValue);
                        } else if (vDomCode.equalsIgnoreCase("ImgH")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vHeadEl.addAttribute("ImgH", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("PosImgH")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vHeadEl.addAttribute("PosImgH", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("TestoH")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vHeadEl.addAttribute("TestoH", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("PagF")) {
                            // Unlike the header, the footer keeps just the raw value, and no Y/N
                            // flag is derived from it.
                            String vAttrValue = getRisValue(vRisCode);
                            if (vAttrValue == null)
                                vAttrValue = getRisValue(vRisCode, "Yes");
                            vFootEl.addAttribute("PagF", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("PagFTot")) {
                            String vAttrValue = getRisValue(vRisCode);
                            if (vAttrValue == null)
                                vAttrValue = getRisValue(vRisCode, "Yes");
                            vFootEl.addAttribute("PagFTot", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("ImgF")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vFootEl.addAttribute("ImgF", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("PosImgF")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vFootEl.addAttribute("PosImgF", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("TestoF")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vFootEl.addAttribute("TestoF", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("SplitTable")) {
                            String vAttrValue = getRisValue(vRisCode, "No");
                            vModuleEl.addAttribute("SplitTable", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("Schema")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vSpoolEl.addAttribute("Schema", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("Stile")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vStileEl.addAttribute("Stile", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("To")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vMailEl.addAttribute("To", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("From")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vMailEl.addAttribute("From", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("Cc")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vMailEl.addAttribute("Cc", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("Bcc")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vMailEl.addAttribute("Bcc", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("Notif")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vMailEl.addAttribute("Notif", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("Server")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vMailEl.addAttribute("Server", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("Obj")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vMailEl.addAttribute("Obj", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("Txt")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vMailEl.addAttribute("Txt", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("Att")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vMailEl.addAttribute("Att", vAttrValue);
                        }
                    }
                }
            }
        }

        return vRetEl;
    }
    /**
     * @param aG30Answer
     *            :Element contenente l' elemento <G30 ...
     * @param aTitolo
     *            :Titolo della copertina
     * @param aDocumentText
     *            :I testi prelevati da ZrefMessage relativi al documento
     * @param aSysText
     *            I testi prelevati da ZrefMessage relativi al programma
     * @return
     * 		Element root dell' albero sul quale lavora l' autore o utilizzato per generare altri output
     */
    public static Element convertG30ElementToSetupElement(Element aG30Answer, String aTitolo, String aDocumentText,
            String aSysText) {
        String vDocumentText = aDocumentText;
        Element vRespEl = aG30Answer;
        Element vRetEl = null;

        // A null answer element gives null. An answer element with no Risposta children still
        // gives FRM with all nine empty sections.
        if (vRespEl != null) {
            vRetEl = UIXmlUtilities.buildDocumentFromXmlString("<FRM></FRM>").getRootElement();

            // Every section is created up front, so each branch can add attributes without
            // checking for it. Only COV and IDX are ever removed.
            Element vDocEl = vRetEl.addElement("DOC");// Oggetto documento
            Element vIndexEl = vRetEl.addElement("IDX");// Indice
            Element vCoverEl = vRetEl.addElement("COV");// Copertina
            Element vHeadEl = vRetEl.addElement("HEA");// testata
            Element vFootEl = vRetEl.addElement("FOO");// piede
            Element vModuleEl = vRetEl.addElement("MOD");// generatore
            Element vSpoolEl = vRetEl.addElement("LAY");// layout
            Element vMailEl = vRetEl.addElement("Mail");// MAil
            Element vStileEl = vRetEl.addElement("STY");// Stile

            Iterator i = vRespEl.elementIterator("Risposta");
            while (i.hasNext()) {
                Element vItem = (Element) i.next();
                // Legge le risposte del setup

                if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Livelli")) {
                    String vValue = vItem.attributeValue("Ris",
                            ""); /* Numerazione massima */
                    try {
                        // The level limit is stored statically on the viewer, not in the returned
                        // tree, so every later viewer use sees it. The suggested "000" parses to
                        // 0. Text that is not a number falls back to 1 and is logged.
                        UIDocViewer.setMaxLevelDev(Integer.parseInt(vValue));
                    } catch (NumberFormatException ex) {
                        UIDocViewer.setMaxLevelDev(1);
                        LogManager.error(ex);
                    }
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("AllInOne")) {
                    vDocEl.addAttribute("AllInOne", vItem.attributeValue("Ris", "Si")); /* Si, No */
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("OnlyXml")) {
                    vDocEl.addAttribute("OnlyXml", vItem.attributeValue("Ris", "Si")); /* Si, No */
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Notransform")) {
                    vDocEl.addAttribute("NoTransform", vItem.attributeValue("Ris", "No")); /* Si, No */
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Formato")) {
                    String vValue = vItem.attributeValue("Ris", "");
                    try {
                        int vCode = 0;

                        // The match ignores letter case: HTML gives 2 and RTF gives 1. Anything
                        // else, including the suggested "PDF" or a missing answer, gives 0. Like
                        // the level limit, the code is kept statically on the viewer.
                        if ("HTML".equalsIgnoreCase(vValue)) {
                            vCode = 2;
                        } else {
                            if ("RTF".equalsIgnoreCase(vValue)) {
                                vCode = 1;
                            }
                        }
                        UIDocViewer.setReportFormat(vCode);
                    } catch (NumberFormatException ex) {
                        UIDocViewer.setReportFormat(0);
                        LogManager.error(ex);
                    }
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Copertina")) {
                    // "No" in any letter case removes the cover from the tree. A missing Ris also
                    // counts as "No". Cover answers read after this still set attributes on the
                    // detached element, so none of them reach the result. The order of answers
                    // does not change this.
                    if (vItem.attributeValue("Ris", "No").equalsIgnoreCase("No")) {
                        vCoverEl.detach(); // Non voglio la copertina
                    } else {
                        // This keeps the cover and takes its text from the caller's title, not
                        // from the answer.
                        vCoverEl.addAttribute("Text", aTitolo);
                    }
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("InfoInCover")) {
                    // The document info is added only for a positive answer. A missing Ris is read
                    // as "No".
                    if (UIXmlUtilities.isPositiveAttribute(vItem.attributeValue("Ris", "No"))) {
                        // Joins program text, document text and the current date-time with the
                        // literal "nbsp;". For example, "A" and "B" give "Anbsp;Bnbsp;" followed
                        // by the date. A null text becomes the word "null" through string
                        // concatenation.
                        String vDocData = aSysText + "nbsp;" + vDocumentText + "nbsp;"
                                + DateTimeUtility.getDataOra(true, " - ");
                        vCoverEl.addAttribute("DocData", vDocData);
                    }
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("TestoCov")) {
                    String vValue = vItem.attributeValue("Ris");
                    // Unlike the other cover attributes, Testo has no default. With no Ris, the
                    // attribute is not added at all.
                    if (vValue != null)
                        vCoverEl.addAttribute("Testo", vValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("ColoreSfondoCop")) {
                    // The default is used only when Ris is absent. A given value is copied as
                    // written, whatever its colour notation.
                    String vValue = vItem.attributeValue("Ris", "0;0;255"); /* R000G000B255 */
                    vCoverEl.addAttribute("ColoreSfondoCop", vValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("CoverWatermark")) {
                    String vValue = vItem.attributeValue("Ris");
                    // The watermark is set only for a non-empty value, so an empty answer leaves
                    // no attribute.
                    if (StringUtility.isNotEmpty(vValue))
                        vCoverEl.addAttribute("CoverWatermark", vValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("ColoreTestoCop")) {
                    String vValue = vItem.attributeValue("Ris", "255;255;255"); /* R255G255B255 */
                    vCoverEl.addAttribute("ColoreTestoCop", vValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("CovImgMode")) {
                    String vValue = vItem.attributeValue("Ris", "CENTER");
                    vCoverEl.addAttribute("CovImgMode", vValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("LastCoverWatermark")) {
                    String vValue = vItem.attributeValue("Ris");
                    if (StringUtility.isNotEmpty(vValue))
                        vCoverEl.addAttribute("LastCoverWatermark", vValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Indice")) {
                    // A missing Ris counts as "No" here too. Once detached, later ColoreTitoloInd
                    // or ColoreTestoInd answers land on an element that is no longer in the
                    // returned tree.
                    if (vItem.attributeValue("Ris", "No").equalsIgnoreCase("No"))
                        vIndexEl.detach(); // Non voglio l'indice
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("ColoreTitoloInd")) {
                    vIndexEl.addAttribute("ColoreTitoloInd", vItem.attributeValue("Ris", "0;0;255")); /* R000G000B255 */
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("ColoreTestoInd")) {
                    vIndexEl.addAttribute("ColoreTestoInd", vItem.attributeValue("Ris", "0;0;0")); /* R000G000B000 */
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Foglio")
                        || vItem.attributeValue("Dom", "").equalsIgnoreCase("Format")) {
                    // Foglio and Format both write the same Format attribute, so the later answer
                    // wins. The suggested answers send both, each with A4.
                    vDocEl.addAttribute("Format", vItem.attributeValue("Ris",
                            "A4"));
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Orientamento")) {
                    vDocEl.addAttribute("Orient", vItem.attributeValue("Ris",
                            "V")); /* V = Verticale, O = orizzontale */
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("PagXFog")) {
                    vDocEl.addAttribute("PagXFog", vItem.attributeValue("Ris", "1")); /* Pagine per foglio */
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("TMargin")) {
                    // Margins are stored as the answer text, not parsed. The default holds only
                    // when Ris is absent, so "070" from the suggestions passes through unchanged.
                    String vAttrValue = vItem.attributeValue("Ris", "20.0");
                    vDocEl.addAttribute("TMargin", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("BMargin")) {
                    String vAttrValue = vItem.attributeValue("Ris", "30.0");
                    vDocEl.addAttribute("BMargin", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("LMargin")) {
                    String vAttrValue = vItem.attributeValue("Ris", "25.0");
                    vDocEl.addAttribute("LMargin", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("RMargin")) {
                    String vAttrValue = vItem.attributeValue("Ris", "35.0");
                    vDocEl.addAttribute("RMargin", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("NoColor")) { // No colore
                    vDocEl.addAttribute("NoColor", vItem.attributeValue("Ris", "No"));
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("OpenDoc")) {
                    vDocEl.addAttribute("OpenDoc", vItem.attributeValue("Ris", "Si"));
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Password")) {
                    vDocEl.addAttribute("Password", vItem.attributeValue("Ris", ""));
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Legenda")) {
                    vDocEl.addAttribute("Legenda", vItem.attributeValue("Ris",
                            "Si")); /* Visualizzare la legenda */
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("DftAlign")) {
                    vDocEl.addAttribute("DftAlign", vItem.attributeValue("Ris", "LEFT"));
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("NumerSect")) {
                    vDocEl.addAttribute("NumerSect", vItem.attributeValue("Ris", "Si"));
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("PathDir")) {
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vDocEl.addAttribute("PathDir", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("NameFile")) {
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vDocEl.addAttribute("NameFile", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("OvrwGenF")) { // sovrascrivere file generato
                    String vAttrValue = vItem.attributeValue("Ris", "No");
                    vDocEl.addAttribute("OvrwGenF", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("AskAgainSetup")) {
                    String vAttrValue = vItem.attributeValue("Ris", "Si");
                    vDocEl.addAttribute("AskAgain", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("NewLayoutType")) {
                    String vAttrValue = vItem.attributeValue("Ris", "No");
                    vDocEl.addAttribute("NewLayoutType", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("PagH")) {
                    String vAttrValue = vItem.attributeValue("Ris");
                    // A missing Ris is treated as "Yes", so the page number is shown by default.
                    // An empty Ris is kept as given.
                    if (vAttrValue == null) {
                        // Manca la risposta: vale Yes
                        vAttrValue = vItem.attributeValue("Ris", "Yes");
                    }

                    // Only "No", in any letter case, turns the page-number flag off. "Si", "Yes"
                    // or any other text gives "Y". The raw answer is kept alongside as PagH.
                    String vValue = "No".equalsIgnoreCase(vAttrValue) ? "N" : "Y";

                    vHeadEl.addAttribute("PagH", vAttrValue);
                    vHeadEl.addAttribute("Pag", vValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("ImgH")) {
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vHeadEl.addAttribute("ImgH", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("PosImgH")) {
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vHeadEl.addAttribute("PosImgH", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("TestoH")) {
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vHeadEl.addAttribute("TestoH", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("PagF")) // numero di pagina nel piede
                {
                    String vAttrValue = vItem.attributeValue("Ris");
                    if (vAttrValue == null) {
                        // Manca la risposta: vale Yes
                        vAttrValue = vItem.attributeValue("Ris", "Yes");
                    }
                    vFootEl.addAttribute("PagF", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("PagFTot")) {
                    String vAttrValue = vItem.attributeValue("Ris");
                    if (vAttrValue == null) {
                        // Manca la risposta: vale Yes
                        vAttrValue = vItem.attributeValue("Ris", "Yes");
                    }
                    vFootEl.addAttribute("PagFTot", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("ImgF")) // immagine piede
                {
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vFootEl.addAttribute("ImgF", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("PosImgF")) {
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vFootEl.addAttribute("PosImgF", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("TestoF")) {
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vFootEl.addAttribute("TestoF", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("SplitTable")) {
                    String vAttrValue = vItem.attributeValue("Ris", "No");
                    vModuleEl.addAttribute("SplitTable", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Schema")) { // Schema
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vSpoolEl.addAttribute("Schema", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Stile")) { // Stile
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vStileEl.addAttribute("Stile", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("To")) { // Destinatario
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vMailEl.addAttribute("To", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("From")) { // Mittente
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vMailEl.addAttribute("From", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Cc")) { // CC
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vMailEl.addAttribute("Cc", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Bcc")) { // Bcc
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vMailEl.addAttribute("Bcc", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Notif")) { // Notifica lettura
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vMailEl.addAttribute("Notif", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Server")) { // Server
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vMailEl.addAttribute("Server", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Obj")) { // Oggetto
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vMailEl.addAttribute("Obj", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Txt")) { // Testo
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vMailEl.addAttribute("Txt", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Att")) { // Attachment
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vMailEl.addAttribute("Att", vAttrValue);
                }
            }
        }
        return vRetEl;
    }

    /**
     * Builds default setup answers in the same Risposta Dom/Ris form that
     * convertG30ElementToSetupElement reads. Each call returns a new document.
     */
    public static org.dom4j.Document getQuestionSuggestForReport(boolean aAskForReportType) {
        StringBuffer vBuff = new StringBuffer("<Base><Risposte>");
        // The current user becomes the suggested mail sender.
        vBuff.append("<Risposta Dom=\"From\" Ris=\"" + escapeXml(MainGuiFrame.getUser()) + "\"/>");
        vBuff.append("<Risposta Dom=\"Obj\" Ris=\"Invio PDF\"/>"); /* invio PDF */
        // "000" parses to level limit 0 once converted.
        vBuff.append("<Risposta Dom=\"Livelli\" Ris=\"000\"/>"); /* Numerazione massima */
        vBuff.append("<Risposta Dom=\"NumerSect\" Ris=\"Si\" Dec=\"Si\"/>"); /* Numerazione ok */
        vBuff.append("<Risposta Dom=\"AllInOne\" Ris=\"Si\" Dec=\"Si\"/>"); /* Unico file documento */
        vBuff.append("<Risposta Dom=\"OnlyXml\" Ris=\"No\" Dec=\"No\"/>"); /* Solo file XML */
        vBuff.append("<Risposta Dom=\"Notransform\" Ris=\"No\" Dec=\"No\"/>"); /* Solo file XML - no trasformazioni */
        vBuff.append("<Risposta Dom=\"AskAgainSetup\" Ris=\"Si\" Dec=\"Si\"/>"); /* Richiede setup */
        vBuff.append("<Risposta Dom=\"NewLayoutType\" Ris=\"No\" Dec=\"No\"/>"); /* Nuovo layout di stampa */
        // PDF matches neither HTML nor RTF, so it gives report format 0.
        vBuff.append("<Risposta Dom=\"Formato\" Ris=\"PDF\" Sig=\"Formato PDF\"/>"); /* formato doc final */
        // Copertina
        vBuff.append("<Risposta Dom=\"Copertina\" Ris=\"Si\" Dec=\"Si\"/>"); /* Copertina */
        vBuff.append("<Risposta Ris=\"R255G255B255\" Dom=\"ColoreSfondoCop\"/>"); /* Sfondo */
        vBuff.append("<Risposta Ris=\"R000G000B153\" Dom=\"ColoreTestoCop\"/>"); /* Testo */
        vBuff.append("<Risposta Dom=\"FooterTextInCover\""
                + " Sig=\"Testo piede in coper.\" Cfg=\"\" Ogg=\"**\" Ris=\"Si\" Dec=\"Si\" Flg=\"00\"/>");
        vBuff.append("<Risposta Dom=\"InfoInCover\""
                + " Sig=\"Info doc. in copertina\" Cfg=\"\" Ogg=\"**\" Ris=\"Si\" Dec=\"Si\" Flg=\"00\"/>");
        // indice
        vBuff.append("<Risposta Dom=\"Indice\" Ris=\"Si\" Dec=\"Si\"/>"); /* Indice */
        vBuff.append("<Risposta Ris=\"R000G000B255\" Dom=\"ColoreTitoloInd\"/>"); /* Titolo */
        vBuff.append("<Risposta Ris=\"R000G000B000\" Dom=\"ColoreTestoInd\"/>"); /* Testo */
        // "No" turns off the header page number. PagF "Si" leaves the footer number on.
        vBuff.append("<Risposta Dom=\"PagH\" Ris=\"No\" Dec=\"No\"/>"); /* Num. pag. intestaz. */
        vBuff.append("<Risposta Dom=\"PagF\" Ris=\"Si\" Dec=\"Si\"/>"); /* Num. pag. piedino */
        vBuff.append("<Risposta Dom=\"Foglio\" Ris=\"A4\" Dec=\"A4\"/>");
        vBuff.append("<Risposta Dom=\"Format\" Ris=\"A4\" Dec=\"A4\"/>");
        vBuff.append("<Risposta Dom=\"Orientamento\" Ris=\"V\" Dec=\"Orizzontale\"/>"); /* orientamento  */
        vBuff.append("<Risposta Dom=\"PagXFog\" Ris=\"1\" Dec=\"PagXFog\"/>");
        vBuff.append("<Risposta Dom=\"Password\" Ris=\"\" Dec=\"Password\"/>"); /* password */
        // margini
        vBuff.append("<Risposta Dom=\"TMargin\" Ris=\"070\" Dec=\"\"/>");
        vBuff.append("<Risposta Dom=\"BMargin\" Ris=\"040\" Dec=\"\"/>");
        vBuff.append("<Risposta Dom=\"LMargin\" Ris=\"040\" Dec=\"\"/>");
        vBuff.append("<Risposta Dom=\"RMargin\" Ris=\"035\" Dec=\"\"/>");
        // legenda
        vBuff.append("<Risposta Dom=\"Legenda\" Ris=\"No\" Dec=\"No\"/>"); /* Legenda si/no */


        vBuff.append("<Risposta Dom=\"NoColor\" Ris=\"No\" Dec=\"No\"/>"); /* No colore */
        vBuff.append(
                "<Risposta Dom=\"OpenDoc\" Ris=\"Si\" Dec=\"No\"/>"); /* Apertura del documento generato */
        vBuff.append("<Risposta Dom=\"SplitTable\" Ris=\"No\" Dec=\"No\"/>"); /* Generazione tabelle spezzate */
        // The style path is relative, so it resolves against the working directory of the process
        // that reads it.
        vBuff.append(
                "<Risposta Ris=\"./setupdocstyle.xml\" Dom=\"Stile\"/>"); /* Stile del documento */

        vBuff.append("</Risposte></Base>");
        return UIXmlUtilities.buildDocumentFromXmlString(vBuff.toString());
    }

    public static org.dom4j.Document getQuestionSuggestForReport( boolean aAskForReportType, Element aRisposteElement ) {
        if (aRisposteElement == null) {
            return getQuestionSuggestForReport(aAskForReportType);
        }
        org.dom4j.Document vRetDoc = UIXmlUtilities.buildDocumentFromXmlString("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?><Base Testo=\"Questionario per report\"/>");
        // Anche risposte !!
        Element vRisposteEl = vRetDoc.getRootElement().addElement("Risposte");
        Element vRispostaSingolaEl = vRisposteEl.addElement("Risposta");
        vRispostaSingolaEl.addAttribute("Dom", "Livelli");

        org.dom4j.Document vSuggDoc = UIXmlUtilities.buildDocumentFromXmlString("<Base></Base>");
        if (vSuggDoc != null) {
            // dom4j refuses to add an element that already has a parent, so aRisposteElement must
            // be detached.
            vSuggDoc.getRootElement().add(aRisposteElement);
        }
        // The caller receives the Base wrapper holding aRisposteElement, or null when the wrapper
        // was not built.
        vRetDoc = vSuggDoc;
        return vRetDoc;
    }

    /**
     * The questionnaire always has the Livelli section. The Formato section, offering HTML, PDF
     * and RTF, is added only when aAskForReportType is true.
     */
    public static org.dom4j.Document getQuestionForReport( boolean aAskForReportType ) {
        org.dom4j.Document vRetDoc = UIXmlUtilities.buildDocumentFromXmlString("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?><Base Testo=\"Questionario per report\"/>");

        Element vMainEl = UIXmlUtilities.oggettoToXmlElement("", "", "", "Sezioni del questionario", "");
        Element vSetupEl = UIXmlUtilities.oggettoToXmlElement("", "", "", "Setup del documento", "");
        vMainEl.add(vSetupEl);
        Element vPropEl = vSetupEl.addElement("Proprieta");
        vPropEl.addAttribute("TACFSF", "");
        vPropEl.addAttribute("TACFSG", "");
        vPropEl.addAttribute("TACFSH", "");
        vPropEl.addAttribute("VI", "1");

        Element vSezLivelliEl = UIXmlUtilities.oggettoToXmlElement("TA", "CFDTE", "Livelli", "", "");
        vSezLivelliEl.addAttribute("Testo", "Livelli di sviluppo (da 1 a 100)");
        vSezLivelliEl.addAttribute("PDE", ";;");
        Element vPropSezLivelliEl = vSezLivelliEl.addElement("Proprieta");
        vPropSezLivelliEl.addAttribute("TACFDD", "01");
        vPropSezLivelliEl.addAttribute("TACFDL", "");
        vPropSezLivelliEl.addAttribute("TACFDA", "");
        vPropSezLivelliEl.addAttribute("TACFDB", "1");
        vPropSezLivelliEl.addAttribute("TACFDM", "");
        vPropSezLivelliEl.addAttribute("TACFDC", "NR");
        vPropSezLivelliEl.addAttribute("TACFDN", "003");
        vPropSezLivelliEl.addAttribute("TACFDO", "0");
        vPropSezLivelliEl.addAttribute("TACFDF", "");
        vPropSezLivelliEl.addAttribute("TACFDG", "");
        vPropSezLivelliEl.addAttribute("TACFDE", "");
        vPropSezLivelliEl.addAttribute("TACFDI", "");
        vPropSezLivelliEl.addAttribute("TACFDH", "");
        vPropSezLivelliEl.addAttribute("VI", "1");
        vSetupEl.add(vSezLivelliEl);

        if (aAskForReportType) {
            Element vSezFormatoEl = UIXmlUtilities.oggettoToXmlElement("", "", "Formato", "", "");
            vSezFormatoEl.addAttribute("Testo", "Selezione formato");
            vSezFormatoEl.addAttribute("PDE", ";;");
            Element vPropSezFormatoEl = vSezFormatoEl.addElement("Proprieta");
            vPropSezFormatoEl.addAttribute("TACFDD", "02");
            vPropSezFormatoEl.addAttribute("TACFDL", " D");
            vPropSezFormatoEl.addAttribute("TACFDA", "");
            vPropSezFormatoEl.addAttribute("TACFDB", "1");
            vPropSezFormatoEl.addAttribute("TACFDM", "");
            vPropSezFormatoEl.addAttribute("TACFDC", "TACFVAA");
            vPropSezFormatoEl.addAttribute("TACFDN", "010");
            vPropSezFormatoEl.addAttribute("TACFDO", "0");
            vPropSezFormatoEl.addAttribute("TACFDF", "TA");
            vPropSezFormatoEl.addAttribute("TACFDG", "CFVAA");
            vPropSezFormatoEl.addAttribute("TACFDE", "");
            vPropSezFormatoEl.addAttribute("TACFDI", "");
            vPropSezFormatoEl.addAttribute("TACFDH", "");
            vPropSezFormatoEl.addAttribute("VI", "1");
            Element vValoriEl = UIXmlUtilities.oggettoToXmlElement("", "", "", "", "");
            vValoriEl.addAttribute("Testo", "Valori ammessi");
            vValoriEl.add(UIXmlUtilities.oggettoToXmlElement("", "", "HTML", "", "").addAttribute("Testo", "Formato HTML").addAttribute("VI", "1"));
            vValoriEl.add(UIXmlUtilities.oggettoToXmlElement("", "", "PDF", "", "").addAttribute("Testo", "Formato PDF").addAttribute("VI", "1"));
            vValoriEl.add(UIXmlUtilities.oggettoToXmlElement("", "", "RTF", "", "").addAttribute("Testo", "Formato RTF").addAttribute("VI", "1"));
            vValoriEl.addAttribute("Parametro", "CFD_VAL");
            // dom4j replaces an existing attribute of the same name, so Testo keeps one value.
            vValoriEl.addAttribute("Testo", "Valori ammessi");
            vSezFormatoEl.add(vValoriEl);
            vSetupEl.add(vSezFormatoEl);
        }
        Element vRootEl = vRetDoc.getRootElement();
        Element vServiceEl = vRootEl.addElement("Service");
        vServiceEl.addAttribute("Titolo1", "Gestione delle configurazioni");
        vServiceEl.addAttribute("Titolo2", "questionario report");
        vServiceEl.addAttribute("Funzione", "F(G30;*CFQSEDB;) 1(RE;Q-;TEST) 2(;;) 3(;;) 4(;;) 5(;;) 6(;;) P()");

        // Root children end up in this order: Service, the section tree, then Proprieta.
        vRootEl.add(vMainEl);
        Element vRootPropEl = vRootEl.addElement("Proprieta");

        vRootPropEl.addAttribute("TACFQA", "2");
        vRootPropEl.addAttribute("TACFQB", "TE");
        vRootPropEl.addAttribute("TACFQF", "02");
        vRootPropEl.addAttribute("TACFQG", "CF1");
        vRootPropEl.addAttribute("TACFQH", "X1");
        vRootPropEl.addAttribute("TACFQI", "CFK");
        vRootPropEl.addAttribute("TACFQL", "");
        return vRetDoc;
    }

    /**
     * Lookup uses equals on the list. addToManagedDec does not check for duplicates, so the same
     * function can appear more than once.
     */
    public boolean isManagedDec(String aFunzione) {
        return iDecOpened.indexOf(aFunzione) > -1;
    }

    public void addToManagedDec(String aFunzione) {
        iDecOpened.add(aFunzione);
    }

    public static void mainOld(String[] args) {
        // Registers the usual system font directories so that "Arial" can be found by name below.
        com.lowagie.text.FontFactory.registerDirectories();
        LogManager.log(iLogCode, "Hello World");

        Font vFont = FontFactory.getFont("Arial", "Cp1252", true, 10, Font.BOLD, Color.BLACK);
        Document documentHTML = new Document();
        Document documentPDF = new Document();
        try {
            // Each file name takes its own currentTimeMillis call, so the HTML and PDF names can
            // differ.
            HtmlWriter.getInstance(documentHTML, new FileOutputStream("c:/HelloWorld_" + System.currentTimeMillis() + ".html"));
            documentHTML.open();
            documentHTML.add(new Paragraph("Hello World"));
            documentHTML.add(new Paragraph("Hello Darling", vFont));

            PdfWriter.getInstance(documentPDF, new FileOutputStream("c:/HelloWorld_" + System.currentTimeMillis() + ".pdf"));
            documentPDF.open();
            documentPDF.add(new Paragraph("Hello World"));
            documentPDF.add(new Paragraph("Hello Darling", vFont));
        } catch (DocumentException de) {
            LogManager.error(de.getMessage());
        } catch (IOException ioe) {
            LogManager.error(ioe.getMessage());
        }
        // Both documents are closed after the catch blocks, so they are closed even when a write
        // step fails.
        documentHTML.close();
        documentPDF.close();
    }

    public static String getTextToShow(String aOrigText, int aUIDocEditorType) {

        // Normalise "<br/>" first so the patterns below only have to match the "<br>" form.
        String vRet = StringUtility.replacePattern(aOrigText, "<br/>", "<br>");

        // A break directly before a ::T0 or ::TIT marker is dropped.
        vRet = StringUtility.replacePattern(vRet, "<br>::T0", "::T0");
        vRet = StringUtility.replacePattern(vRet, "<br>::TIT", "::TIT");
        vRet = StringUtility.replacePattern(vRet, "::TAB.COL", "##TAB.COL");
        // Types 0, 2, 3 and 4 turn breaks into newlines. Type 1 goes the other way and escapes
        // markup. Any other value gets only the normalisations above.
        if (aUIDocEditorType == 2 || aUIDocEditorType == 0 || aUIDocEditorType == 3 || aUIDocEditorType == 4) {
            vRet = StringUtility.replacePattern(vRet, "<br>", "\n");
        }

        if (aUIDocEditorType == 1) {
            vRet = StringUtility.replacePattern(vRet, "\n", "<br>");

            // line breaks are parked on a placeholder so the markup escaping below leaves them intact
            vRet = StringUtility.replacePattern(vRet, "<br>", "[br[");
            // The ampersand must be escaped before any entity is inserted, otherwise the "&" of
            // "&#163;", "&#160;" and the rest would be escaped a second time. For example, with
            // type 1, "a & b<br>c" becomes "a&#160;&amp;&#160;b<br>c".
            vRet = StringUtility.replacePattern(vRet, "&", "&amp;");
            vRet = StringUtility.replacePattern(vRet, "\u00a3", "&#163;");
            // Every space becomes a non-breaking entity, so runs of spaces are not collapsed when
            // the text is shown as HTML.
            vRet = StringUtility.replacePattern(vRet, " ", "&#160;");
            vRet = StringUtility.replacePattern(vRet, "\u00a7", "&#167;");

            vRet = StringUtility.replacePattern(vRet, "\u00e8", "&#232;");
            vRet = StringUtility.replacePattern(vRet, "\u00e0", "&#224;");
            vRet = StringUtility.replacePattern(vRet, "\u00f2", "&#242;");

            vRet = StringUtility.replacePattern(vRet, "<", "&lt;");
            vRet = StringUtility.replacePattern(vRet, ">", "&gt;");

            // Any literal "[br[" already in the input also turns into a break here.
            vRet = StringUtility.replacePattern(vRet, "[br[", "<br>");

        }
        return vRet;
    }

    @Override
    public void setGuiEvent(GenericGuiEvent aEvent) {
        iGuiEvent = aEvent;
    }

    public String getChapterTitleFgColor() {
        return iChapterTitleFgColor;
    }

    public void setChapterTitleFgColor(String aChapterTitleFgColor) {
        iChapterTitleFgColor = aChapterTitleFgColor;
    }

    public String getSectionTitleFgColor() {
        return iSectionTitleFgColor;
    }

    public void setSectionTitleFgColor(String aSectionTitleFgColor) {
        iSectionTitleFgColor = aSectionTitleFgColor;
    }

    @Override
    public boolean isOpenProduced() {
        return iOpenProduced;
    }

    @Override
    public void setOpenProduced(boolean aFlag) {
        iOpenProduced = aFlag;
    }

    public void setBatchMode(boolean aFlag) {
        iIsBatchMode = aFlag;
    }

    public boolean isBatchMode() {
        return iIsBatchMode;
    }

    @Override
    public Element manageSetup(MainGuiFrame aMainGuiFrame, org.dom4j.Document aDocument) {
        org.dom4j.Document vDocument = aDocument;

        boolean vEditSetup = false;
        boolean vShowSetup = false;
        Element vSetupEl = vDocument.getRootElement().element("Setup");
        Element vFrmSetupEl = null;
        if (vSetupEl != null) {
            Element vProgramEl = vSetupEl.element("Program");
            if (vProgramEl != null) {
                // Edit and Show default to "Yes" when the attribute is absent, but both stay false
                // when there is no Program element.
                vEditSetup = vProgramEl.attributeValue("Edit", "Yes").equalsIgnoreCase("Yes");
                vShowSetup = vProgramEl.attributeValue("Show", "Yes").equalsIgnoreCase("Yes");
                vFrmSetupEl = vProgramEl.element("FRM");
            }
        }

        String vRespToString = "";
        Element vRespSetupEl = null;
        if (vShowSetup && vFrmSetupEl != null) {
            org.dom4j.Document vSuggDoc = UIXmlUtilities.buildDocumentFromXmlString("<Base/>");
            // A copy is renamed, so the element inside aDocument keeps its FRM name.
            Element vTempEl = vFrmSetupEl.createCopy();
            vTempEl.setName("Setup");
            vSuggDoc.getRootElement().addElement("SecList").add(vTempEl);
            LogManager.logSYSOUT("Suggerisco " + vSuggDoc.asXML());
            String vSetupResult = askForReportSetupElement(aMainGuiFrame, vSuggDoc, vEditSetup, true);
            org.dom4j.Document vRespDoc = UIXmlUtilities.buildDocumentFromXmlString(vSetupResult);
            if (!UIG30Utility.isEmptyCfg(vRespDoc)) {
                vRespToString = vSetupResult;
                if (vRespDoc != null) {
                    // The string is rebuilt from the Setup attributes below instead of holding the
                    // raw response.
                    vRespToString = "";
                    Element vSecListEl = vRespDoc.getRootElement().element("SecList");
                    if (vSecListEl != null) {
                        vRespSetupEl = vSecListEl.element("Setup");
                    }

                }
            }
        } else {
            // Without the dialog, the element that is still part of aDocument is returned, not a
            // copy.
            vRespSetupEl = vFrmSetupEl;
        }

        if (vRespSetupEl != null) {
            // The attribute list is copied before iterating. Each attribute adds one "name= value"
            // line.
            ArrayList<Attribute> vAttrList = new ArrayList<Attribute>(vRespSetupEl.attributes());
            if (vAttrList.size() > 0) {
                for (Attribute object : vAttrList) {
                    vRespToString += object.getName() + "= " + object.getValue() + "\n";
                }
            }
        }
        LogManager.logSYSOUT("Risposte setup= " + vRespToString);
        return vRespSetupEl; // This may be null!!
    }

    public boolean isNewPageOnChapter() {
        return iNewPageOnChapter;
    }

    /**
     * The input is either a function string, which is run through the XML service, or an XML
     * string passed on unchanged.
     */
    public static Table[] buildTableFromXmlString(String aElementOrFunAsString, Color aCellBorderDefaultColor, Color aColumnHeaderFg, Color aColumnHeaderBg, Color aCellDefaultBg, Color aCellDefaultFg, Color aCellDefaultObjFg, Color aCellDefaultObjNR, Boolean aFunctionMode) {
        String vElString = aElementOrFunAsString;
        UIFunInputStructure vStruct = UIFunctionDecoder.getFunInputStructure(aElementOrFunAsString);

        if (vStruct != null) {
            String vRead = new UIXmlService(vStruct).requestXML(MainGuiFrame.getClientSessionID(), MainGuiFrame.getServerSessionID());
            org.dom4j.Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vRead);
            // If the service response does not parse, the raw text is wrapped as is.
            vElString = "<Base><Dati>" + vRead + "</Dati></Base>";
            if (vDoc != null) {
                // The root is re-serialised on its own because asXML on an element leaves out the
                // XML declaration, which could not stand inside the Dati wrapper.
                vElString = "<Base><Dati>" + vDoc.getRootElement().asXML() + "</Dati></Base>";
            }
        }

        return buildTableFromXmlString(vElString, aCellBorderDefaultColor, aColumnHeaderFg, aColumnHeaderBg, aCellDefaultBg, aCellDefaultFg, aCellDefaultObjFg, aCellDefaultObjNR);
    }

    /**
     * Returns null when the string does not parse as an element or when the table build raises
     * BadElementException, so callers must handle null.
     */
    public static Table[] buildTableFromXmlString(String aElAsString, Color aCellBorderDefaultColor, Color aColumnHeaderFg, Color aColumnHeaderBg, Color aCellDefaultBg, Color aCellDefaultFg, Color aCellDefaultObjFg, Color aCellDefaultObjNR) {
        Element vEl = UIXmlUtilities.buildElementFromString(aElAsString);
        if (vEl != null) {
            try {
                return buildTableFromXml(vEl, aCellBorderDefaultColor, aColumnHeaderFg, aColumnHeaderBg, aCellDefaultBg, aCellDefaultFg, aCellDefaultObjFg, aCellDefaultObjNR);
            } catch (BadElementException ex) {
                LogManager.error(ex);
            }
        }
        return null;
    }

    /**
     * Needs a "Dati" child on aEl, otherwise the first read of it fails on null. The colour
     * arguments are applied as defaults; the array always holds exactly one table.
     */
    protected static Table[] buildTableFromXml(Element aEl, Color aCellBorderDefaultColor, Color aColumnHeaderFg, Color aColumnHeaderBg, Color aCellDefaultBg, Color aCellDefaultFg, Color aCellDefaultObjFg, Color aCellDefaultObjNR) throws BadElementException {    //PREPARE VARIABLES
        Element vSub = aEl; //ForTit
        vSub.attributeValue("Tit", "No tit.");
        //Ora prendo i dati dalla funzione e/o dal codice;
        Element vDataEl = aEl.element("Dati");
        String vFunz = vDataEl.attributeValue("Funzione");

        // Only an empty "Dati" that names a Funzione is fetched through that function; otherwise a
        // nested "UiTelbetix" element is expected inside "Dati".
        if (aEl.element("Dati").elements().size() < 1 && vFunz != null) {
            vDataEl = UIPdfSchGenerator.retrieveXml(vFunz); //Prendo la tabella
        } //endif e soprattutto, posso avere una tabella
        else {
            vDataEl = aEl.element("Dati").element("UiTelbetix");
        } //endif ho già la tabella in mano

        Element vTableEl = vDataEl;
        // The grid is re-parsed from the element's XML text into a new document.
        UIGridXmlObject vGrid = new UIGridXmlObject(UIXmlUtilities.buildDocumentFromXmlString(vTableEl.asXML()));

        ArrayList<UIGridColumn> vColList = new ArrayList<UIGridColumn>(Arrays.asList(vGrid.getVisibleColumns())); //label
        ArrayList<UIGridRow> vRowList = new ArrayList<UIGridRow>(Arrays.asList(vGrid.getRows())); //rows

        String[] vTipCol = new String[vColList.size()];

        Table vTable = new Table(vColList.size());
        // The table is converted to a PdfPTable when it is written out; iText 2.1.7 skips the
        // header rows on the first page of a table not yet added, so it counts as added.
        vTable.setConvert2pdfptable(true);
        vTable.setNotAddedYet(false);
        vTable.setAutoFillEmptyCells(true);
        // 5 is Element.ALIGN_MIDDLE in iText.
        vTable.getDefaultCell().setVerticalAlignment(5);
        vTable.getDefaultCell().setBorderColor(aCellBorderDefaultColor);
        // Width is a percentage of the available page width.
        vTable.setWidth(99f);

        //Node list of maxlenght
        Integer[] vAbsLength = vGrid.getColumnsMaxLength(vGrid.getVisibleColumnsName()); //mi fido che siano nell'ordine giusto!
        float vTot = 0;
        for (int i = 0; i < vAbsLength.length; i++) {
            vTot += vAbsLength[i];
        }//for columns
        // Each column's weight is its share of the summed maximum lengths, e.g. lengths 10, 30 and
        // 60 give 0.1, 0.3 and 0.6.
        float[] vFloatWeight = new float[vAbsLength.length];
        for (int i = 0; i < vFloatWeight.length; i++) {
            vFloatWeight[i] = vAbsLength[i] / vTot;
        }//for widths

        //column widths
        try {
            // A failure here is only logged and building continues.
            vTable.setWidths(vFloatWeight);
        } catch (DocumentException ex1) {
            LogManager.error(ex1);
        }

        Font vHeaderFont = null;
        try {
            // Embedded CP1252 Helvetica; if creation fails the font stays null and the FontFactory
            // fallback is used for the header.
            vHeaderFont = new com.lowagie.text.Font(BaseFont.createFont("Helvetica", BaseFont.CP1252, true), 8, Font.BOLD, aColumnHeaderFg);
        } catch (DocumentException ex) {
            LogManager.error(ex);
        } catch (IOException ex) {
            LogManager.error(ex);
        }
        // A 2pt font in the header background colour, so text written with it is invisible.
        Font vHideFont = FontFactory.getFont("Helvetica", 2, Font.NORMAL, aColumnHeaderBg);

        //table headers
        for (int i = 0; i < vColList.size(); i++) {
            UIGridColumn vCol = vColList.get(i);
            String vName = vCol.getTxt();
            vTipCol[i] = vCol.getOgg();
            UIStyledPhrase vColHead = new UIStyledPhrase(vName, vHeaderFont != null ? vHeaderFont : FontFactory.getFont("Helvetica", 8, Font.BOLD, aColumnHeaderFg));
            // An invisible extra line that adds space under the label.
            vColHead.add("\n".concat(" "), vHideFont);

            Cell vColHeadCell = new Cell(vColHead);
            vColHeadCell.setVerticalAlignment(5);
            // 1 is Element.ALIGN_CENTER.
            vColHeadCell.setHorizontalAlignment(1);
            vColHeadCell.setBackgroundColor(aColumnHeaderBg);

            vTable.addCell(vColHeadCell);
        }//fine headers
        // Cells added so far form the header, which iText repeats on each new page.
        vTable.endHeaders();

        //attribute cell
        Font vBodyFont = null;
        try {
            vBodyFont = new com.lowagie.text.Font(BaseFont.createFont("Helvetica", BaseFont.CP1252, true), 8, Font.NORMAL, aCellDefaultFg);
        } catch (DocumentException ex) {
            LogManager.error(ex);
        } catch (IOException ex) {
            LogManager.error(ex);
        }

        for (int i = 0; i < vRowList.size(); i++) { //per ogni rigo
            UIGridRow vRow = vRowList.get(i);
            for (int j = 0; j < vColList.size(); j++) { //per ogni colonna
                String vFieldType = vTipCol[j];
                // Placeholder used when the image branch cannot build a cell.
                Cell vCell = new Cell(new UIStyledPhrase(" ")); //normal
                //Colori
                Color vBgColor = aCellDefaultBg;
                Color vFgColor = aCellDefaultFg;

                UIGridColumn vCol = vGrid.getColumnByCode(vColList.get(j).getCod()); //calcolo id colonna

                String vValue = vGrid.getValueForCell(i, vCol.getCod());
                //Se c'è si::IMage
                if (vValue != null && vValue.trim().indexOf("::IMG") > -1) {
                    Phrase vCellPhrase = new Phrase(vValue, vBodyFont);
                    try {
                        // The raw value is put in a text cell first, so it is what shows if the
                        // image fails to load.
                        vCell = new Cell(vCellPhrase);                          //testo
                    } catch (BadElementException ex1) {
                        LogManager.error(ex1);
                    }
                    String[] IMG_KEYS = new String[]{"P(", "H(", "W("};
                    String vKeyToSearch;
                    String vTempValue;
                    Hashtable vTableValue = UICommonUtilities.getTableValueFromSpec(vValue, IMG_KEYS, ")");
                    String vP = null;
                    String vH = null;
                    String vW = null;
                    for (int k = 0; k < IMG_KEYS.length; k++) {
                        vKeyToSearch = IMG_KEYS[k];
                        vTempValue = (String) vTableValue.get(vKeyToSearch);
                        if (MainApplication.DEBUG && vValue != null) {
                            LogManager.logSYSOUT("vKey= " + vKeyToSearch + "\t vValue= " + vTempValue);
                        }//ifDebug
                        //Value
                        switch (k) {
                            case 0:
                                vP = vTempValue;
                                break;
                            case 1:
                                vH = vTempValue;
                                break;
                            case 2:
                                vW = vTempValue;
                                break;
                        }//end switch
                    } //endfor for tutti i keys
                    int vPIndex = vValue.indexOf("P(");
                    int vHIndex = vValue.indexOf("H(");
                    int vWIndex = vValue.indexOf("W(");

                    int vLastIndex = -1;
                    int vEndOfSpecIndex = -1;
                    if (vPIndex > vHIndex && vPIndex > vHIndex) {
                        vLastIndex = vPIndex;
                    } else if (vWIndex > vPIndex && vWIndex > vHIndex) {
                        vLastIndex = vWIndex;
                    } else if (vHIndex > vPIndex && vHIndex > vWIndex) {
                        vLastIndex = vHIndex;
                    }

                    try {

                        //Qui devo cercare le variabili!!!!!
                        vP = UIVariableManager.resolveVariables(vP);
                        Image vImg = Image.getInstance(vP);
                        //Prima di load devo leggere altezza e larghezza e fare scaleToFit
                        //Ridimensiono l'img prendendo un alchè

                        //Height desiderato
                        float vWidth = 30;                                                 //default 30
                        float vHeight = 30;                                                //default 30
                        float vRateImg = 1;                                                //default rate immagine da ridim per integrare testi
                        try {
                            vImg.getWidth();
                            // Width is capped at the image's own width, so it is never enlarged,
                            // e.g. W(50) on a 40-wide image gives 40. A missing or non-numeric W
                            // keeps 30.
                            vWidth = Math.min(Float.parseFloat(vW), vImg.getWidth());

                        } catch (NumberFormatException | NullPointerException e) {
                            LogManager.error(e);
                        }//endtry-catch
                        try {
                            vImg.getHeight();
                            // Same rule for height, except the failure is not logged.
                            vHeight = Math.min(Float.parseFloat(vH), vImg.getHeight());
                        } catch (NumberFormatException | NullPointerException e) {
                        }//endtry-catch
                        vImg.scaleToFit(vWidth, vHeight);
                        vImg.setAlignment(5);

                        float vSHeight = vImg.getScaledHeight();
                        float vPos = vHeight * vRateImg;
                        vImg.scaleToFit(vWidth, vPos);
                        float vLeading = vSHeight * vRateImg;

                        vCell = new Cell(vImg);
                        // These table defaults persist for every later cell.
                        vTable.getDefaultCell().setHorizontalAlignment(1);
                        vTable.setAutoFillEmptyCells(true);
                    } catch (BadElementException ex) {
                        LogManager.error(ex);
                    } catch (MalformedURLException ex) {
                        LogManager.error(ex);
                    } catch (IOException ex) {
                        LogManager.error(ex);
                    }

                } else {
                    // The invisible font is recoloured to the cell background, so the leading "-"
                    // and the trailing blank line do not show.
                    vHideFont = FontFactory.getFont("Helvetica", 2, Font.NORMAL, vBgColor);
                    Font vStringFont = (vBodyFont != null ? vBodyFont : FontFactory.getFont("Helvetica", 8, Font.NORMAL, vFgColor));
                    UIStyledPhrase vCellValue = new UIStyledPhrase(new Chunk("-", vHideFont));
                    vCellValue.add(vValue, vStringFont);
                    vCellValue.add("\n".concat(" "), vHideFont);

                    int vAlign = 0; //Allineo a sinistra
                    //Se booleano
                    if (vFieldType.startsWith("V2SI/NO")) {
                        vAlign = 1; //Allineo al centro
                        vCellValue = new UIStyledPhrase(new Chunk(" ", vStringFont)); //normal
                        if ("1".equalsIgnoreCase(vValue) || UIXmlUtilities.isPositiveAttribute(vValue)) {
                            vCellValue = new UIStyledPhrase(new Chunk("V", vStringFont));
                        }
                        //Creo la cella...
                        if (vCellValue != null) {
                            vCell = new Cell(vCellValue);
                        } else {
                            vCell = new Cell();
                        }
                        vTable.getDefaultCell().setBackgroundColor(vBgColor);
                        vTable.getDefaultCell().setHorizontalAlignment(vAlign);
                        // 15 sets all four borders (top 1, bottom 2, left 4, right 8).
                        vTable.getDefaultCell().setBorder(15);
                        vTable.setAutoFillEmptyCells(true);
                        vCellValue.getFont().setColor(vFgColor);
                    } //colori bitonali anche per numeri
                    //da aggiungere una condizione qui sopra!
                    else { //campi di testo WYSIWYG + AV (idRaw + Desc)
                        //Colori
                        if (TelbetixUtility.isNumericObject(vFieldType)) {
                            vFgColor = aCellDefaultObjNR; //numerici
                            vAlign = 2; //Allineo a destra
                        } else if (!"".equalsIgnoreCase(vFieldType)) {
                            vFgColor = aCellDefaultObjFg;
                        } //con avSimboli

                        //Creo la cella...
                        vTable.getDefaultCell().setBackgroundColor(vBgColor);
                        vTable.getDefaultCell().setHorizontalAlignment(vAlign);
                        vTable.getDefaultCell().setBorder(15);
                        vTable.setAutoFillEmptyCells(true);
                        vCell = new Cell(vCellValue);
                        vCellValue.getFont().setColor(vFgColor);
                    }//fine non booleani
                }
                // 4 is Element.ALIGN_TOP, overriding the table's middle default for body cells.
                vCell.setVerticalAlignment(4);
                vTable.addCell(vCell);
            } //end:for delle celle

        } //end:for per ogni riga

        return new Table[]{vTable};
    }

	
	// Funzione centrale di costruzione della Table sulla base di una stringa PAR ridotta
	public static Table getParTable(String aListContent, String aListType, String aListSeparator, Font aFont)
	{
		Table					vTable = null;
		
		
		
		// Esegue lo split della stringa PAR ridotta in base alla stringa "separatore di lista"
		String[] vSplitted = aListContent.split("\n" + aListSeparator); // prima a capo e poi separatore di tabella
		ArrayList<String>		vHeaderList = new ArrayList<String>();
		ArrayList<String>		vRowList = new ArrayList<String>();
		
		if (vSplitted.length > 0)
		{
			// The first chunk is read as the attribute list of a synthetic TAB element, so only
			// its attributes (here Fun) matter. If parsing fails, the data function stays empty
			// and the rows are used instead.
			Element vDefEl = Telbetix.smeui.uiutilities.UIXmlUtilities.buildElementFromString("<" + "TAB " + vSplitted[0] + "/>");
			String	vDataFunction = "";
			if (vDefEl != null)
				vDataFunction = vDefEl.attributeValue("Fun", "");

			
			// Se ci sono elementi prima che inizi la definizione delle colonne li elimino
			int vColIndex = -1;
			// Chunks before the first one starting with "##" are dropped. If no chunk starts with
			// "##", only a blank leading chunk is dropped, so a first chunk holding attributes is
			// kept as a row.
			for( int i=0; i < vSplitted.length; i++ )
			{
				if(vSplitted[i] != null && vSplitted[i].startsWith("##"))
				{
					vColIndex = i;
					break;
				}
			}
			if( vColIndex > -1 )
				vSplitted = Arrays.copyOfRange(vSplitted, vColIndex, vSplitted.length);
			else
				if( vSplitted[0] != null && "".equalsIgnoreCase(vSplitted[0].trim()) )
					vSplitted = Arrays.copyOfRange(vSplitted, 1, vSplitted.length);
				

			// A valid Fun attribute takes precedence: the table comes from that function and the
			// rest of the content is ignored. The result is null if the builder returns nothing.
			if( vDataFunction != null && UIFunctionDecoder.isValidSyntaxFormat(vDataFunction) )
			{
				Table[] vTableArr = buildTableFromXmlString(vDataFunction, Color.black, Color.red, Color.lightGray, 
															Color.white, Color.black, Color.black, Color.blue, true);
				if( vTableArr != null && vTableArr.length > 0 )
				{
					vTable = vTableArr[0];
				}
				
				return vTable;
			}
			else
			{
				for ( int i=0; i < vSplitted.length; i++) // per ciascuna riga
				{
					String vRow = vSplitted[i];
					// The match is trimmed and case-insensitive, so " ##tab.col ..." is also a
					// column definition. Every other chunk, including null, becomes a data row.
					if(vRow != null && vRow.trim().toUpperCase().startsWith("##TAB.COL"))
						vHeaderList.add(vRow);
					else
						vRowList.add(vRow);
				}

				vSplitted = vRowList.toArray(new String[vRowList.size()]);
				
				for ( int i=0; i < vSplitted.length; i++) // per ciascuna riga
				{
					if( vSplitted[i].startsWith("- ") )
						vSplitted[i] = vSplitted[i].substring("- ".length());
				}

				
				// With fewer than two rows, the raw content is split again on newline, separator
				// and a non-breaking space.
				if( vSplitted.length < 2 )
					vSplitted = aListContent.split("\n" + aListSeparator + "\u00a0"); // prima a capo, separatore di tabella, spazio non separabile
				
				
				UIGridXmlObject 		vGridObj = null;
				
				String[]				vRowDefArr = new String[vRowList.size()];
				vRowDefArr = vRowList.toArray(vRowDefArr);

				if( vHeaderList != null && vHeaderList.size() > 0 )
				{
					String[]				vColDefArr = new String[vHeaderList.size()];
					vColDefArr = vHeaderList.toArray(vColDefArr);

					// Costruisco il grid xml object con quelle definizioni
					UIGridColumn[]			vColArr = new UIGridColumn[vColDefArr.length];
					// Columns without Cod get the current time in milliseconds plus their index,
					// so codes within one call are distinct. For example, with a time of 1000 the
					// columns become 1000, 1001 and 1002.
					long					vNow = System.currentTimeMillis();
					for( int i=0; i<vColDefArr.length; i++ )
					{
						Element vColDefEl = Telbetix.smeui.uiutilities.UIXmlUtilities.buildElementFromString("<" + vColDefArr[i].substring("##".length()) + "/>");
						if( vColDefEl != null )
						{
							// Missing attributes default to output-only IO "O" and object "**". A
							// definition that fails to parse leaves a null entry in vColArr.
							vColArr[i] = new UIGridColumn(	vColDefEl.attributeValue("Cod", "" + (vNow+i)),
															vColDefEl.attributeValue("Txt", ""),
															vColDefEl.attributeValue("Tip", ""),
															vColDefEl.attributeValue("Lun", ""), 
															vColDefEl.attributeValue("IO", "O"),
															vColDefEl.attributeValue("Ogg", "**"),
															vColDefEl.attributeValue("Dpy", ""),
															vColDefEl.attributeValue("Fill", "") );
						}
					}
					
					vGridObj = new UIGridXmlObject(vColArr);
				}
				else
				{
					int vCols = 0;
					// Without column definitions, the column count is the widest "|"-separated
					// row. For example, "a|b" and "c|d|e" give 3. String.split drops trailing
					// empty fields, so "a|b|" counts as 2.
					for( int i=0; i<vRowDefArr.length; i++ )
					{
						String vRowValues = vRowDefArr[i];
						if( vRowValues != null )
						{
							String[] vArr = vRowValues.split("\\|");
							vCols = Math.max(vArr.length, vCols);
						}
					}
					
					String[]				vColDefArr = new String[vCols];
					for( int i=0; i<vColDefArr.length; i++ )
						vColDefArr[i] = "##TAB.COL";
					
					// Costruisco il grid xml object con quelle definizioni
					UIGridColumn[]			vColArr = new UIGridColumn[vColDefArr.length];
					long					vNow = System.currentTimeMillis();
					for( int i=0; i<vColDefArr.length; i++ )
					{
						Element vColDefEl = Telbetix.smeui.uiutilities.UIXmlUtilities.buildElementFromString("<" + vColDefArr[i].substring("##".length()) + "/>");
						if( vColDefEl != null )
						{
							vColArr[i] = new UIGridColumn(	vColDefEl.attributeValue("Cod", "" + (vNow+i)),
															vColDefEl.attributeValue("Txt", ""),
															vColDefEl.attributeValue("Tip", ""),
															vColDefEl.attributeValue("Lun", ""), 
															vColDefEl.attributeValue("IO", "O"),
															vColDefEl.attributeValue("Ogg", "**"),
															vColDefEl.attributeValue("Dpy", ""),
															vColDefEl.attributeValue("Fill", "") );
						}
					}
					
					vGridObj = new UIGridXmlObject(vColArr);
				}
				
				
				for( int i=0; i<vRowDefArr.length; i++ )
				{
					String vRowValues = vRowDefArr[i];
					if( vRowValues != null )
					{
						// Cells are the "|"-separated fields of the row. Null rows are skipped,
						// and rows shorter than the column count keep fewer values.
						vGridObj.addRow( new UIGridRow("", "", "", vRowValues.split("\\|")) );
					}
				}
				
				if( vGridObj != null )
				{
					String vElString = "";
					org.dom4j.Document vDoc = Telbetix.smeui.uiutilities.UIXmlUtilities
							.buildDocumentFromXmlString(vGridObj.getXml());
					if (vDoc != null)
						vElString = "<Base><Dati>" + vDoc.getRootElement().asXML() + "</Dati></Base>";

					Table[] vTempTableArr = buildTableFromXmlString(vElString, Color.black, Color.black, Color.lightGray, Color.white, Color.black, Color.black, Color.black);
					if( vTempTableArr != null && vTempTableArr.length > 0 )
					{
						vTable = vTempTableArr[0];
					}
					
					return vTable;
				}
				
				
				if( vSplitted.length > 1 )
				{
					int vColsNumber = Math.max(vSplitted[1].split("\\|").length, vHeaderList.size() );
					try
					{
						vTable = new Table(vColsNumber);
						vTable.setPadding( TABLECELL_PADDING_LEFT );
					}
					catch (BadElementException ex2)
					{
						LogManager.error(ex2);
					}
	
					if( vHeaderList.size() > 0 )
					{
						String[] vHeaderRows = vHeaderList.toArray(new String[vHeaderList.size()]); 
						for ( int i=0; i<vHeaderRows.length && i<vTable.getColumns(); i++)
						{
							String vHeaderRow = vHeaderRows[i];
							if( vHeaderRow.indexOf("##") > -1 )
								vHeaderRow = vHeaderRow.substring(vHeaderRow.indexOf("##") + 2); // cut off ##
							
							Element vEl = Telbetix.smeui.uiutilities.UIXmlUtilities.buildElementFromString("<" + vHeaderRow + "/>");
							String vTxt = "";
							if( vEl != null )
								vTxt = vEl.attributeValue("Txt", "");
							
							try
							{
								if( vTxt.indexOf("|") > -1 ) // Devo gestire un header articolato su piu' righe
								{
									vTxt = StringUtility.replace(vTxt, "|", "\n");
								}
								UIStyledPhrase vPhrase = new UIStyledPhrase(vTxt, aFont);
								Cell vCell = new Cell(vPhrase);
								vCell.setBackgroundColor(Color.lightGray);
								vTable.addCell(vCell);
								
							}
							catch (BadElementException ex)
							{
								LogManager.error(ex);
							}
						}
	
					}
					vTable.endHeaders();
					
					// Riga 0 segue le connotazioni di header
					for ( int j=1; j<vSplitted.length; j++) // per ciascuna riga 
					{
						String vRowString = new String(vSplitted[j]);
						float vTot = 0f;
						String[] vRowValue = vRowString.split("\\" + "|");
						// Set in percentuali delle figure 
						if (j == 1)
						{
							float[] vTotPerc = new float[vRowValue.length];
							for (int i=0; i<vRowValue.length; i++) 
							{
								try
								{
									float vThisCellPerc = Float.parseFloat(vRowValue[i]);
									vTot += vThisCellPerc;
									vTotPerc[i] = vThisCellPerc;
								}
								catch(Exception e)
								{
									break;
								}
							}
							if (vTot == 100) // La riga definisce le larghezze percentuali e non viene aggiunta come dati
							{
								try
								{
									vTable.setWidths(vTotPerc);
									continue;
								}
								catch (DocumentException ex)
								{
									LogManager.error(ex);
								}
							}
							else
							{
								for (int i=0; i < vRowValue.length; i++) 
								{
									try
									{
										float vThisCellPerc = 1f;
										vTotPerc[i] = vThisCellPerc;
									}
									catch(Exception e)
									{
										break;
									}
								}
								try	{vTable.setWidths(vTotPerc);}
								catch (DocumentException ex)
								{
									LogManager.error(ex);
								}
							}
						}
	
						for (int k=0; k < vTable.getProportionalWidths().length; k++) 
						{
	
							if (k >= vRowValue.length) // per limitare il criterio di "riempimento massimizzato della tabella"
							{
								try
								{
									vTable.addCell(new Cell(new UIStyledPhrase("", aFont)));
								}
								catch (BadElementException ex)
								{
									LogManager.error(ex);
								}
							}
							else
							{
								String vCellValue = vRowValue[k]; 
								if (vCellValue.indexOf("::IMG") < 0)
								{
									try
									{
										Cell vCell = new Cell(new UIStyledPhrase(vCellValue, aFont));
										
										vTable.addCell(vCell);
									}
									catch (BadElementException ex)
									{
										LogManager.error(ex);
									}
								}
								else
								{
									Phrase vCellPhrase = new Phrase(vCellValue, aFont);
									Cell vCellEl = null;
									try
									{
										vCellEl = new Cell(vCellPhrase);
									}
									catch (BadElementException ex1)
									{
										LogManager.error(ex1);
									}
									
									String[] IMG_KEYS = {"P(", "H(", "W("};
									Hashtable vTableValue = UICommonUtilities.getTableValueFromSpec(vCellValue, IMG_KEYS, ")");
									String vP = null;
									String vH = null;
									String vW = null;
									
									for(int i = 0; i < IMG_KEYS.length; i++){
										String vKeyToSearch = IMG_KEYS[i];
										String vValue = (String) vTableValue.get(vKeyToSearch);
										if (MainApplication.DEBUG && vValue != null)
										{
											LogManager.logSYSOUT("vKey= " + vKeyToSearch + "\t vValue= " + vValue);
										}
										
										switch (i) {
										case 0: vP = vValue; break;
										case 1: vH = vValue; break;
										case 2: vW = vValue; break;
										default: break;
										}
									}
									int vPIndex =  vCellValue.indexOf("P("); 
									int vHIndex =  vCellValue.indexOf("H("); 
									int vWIndex =  vCellValue.indexOf("W("); 
									int vLastIndex = -1;
									int vEndOfSpecIndex = -1;
									if (vPIndex > vHIndex && vPIndex > vHIndex){
										vLastIndex = vPIndex;
									} else if (vWIndex > vPIndex && vWIndex > vHIndex){
										vLastIndex = vWIndex;
									} else if (vHIndex > vPIndex && vHIndex > vWIndex){
										vLastIndex = vHIndex;
									}
									
									try
									{
										vP = UIVariableManager.resolveVariables(vP); // Risolve le variabili
										Image vImg = Image.getInstance(vP);
										float vWidth = 30;
										try
										{
											vImg.getWidth(); // Prendo le misure dell'immagine, poi ne prendo il minimo con quello specificato dall'utente
											vWidth= Math.min(Float.parseFloat(vW), vImg.getWidth());
										}
										catch(NumberFormatException e)
										{
											LogManager.error(e);
										}
										float vHeight = 30;
										try
										{
											vImg.getHeight();	// Prendo le misure dell'immagine, poi ne prendo il minimo con quello specificato dall'utente
											vHeight= Math.min(Float.parseFloat(vH), vImg.getHeight());
										}
										catch(NumberFormatException e){}; 
										vImg.scaleToFit(vWidth, vHeight);
										vImg.setAlignment(5);
										float vRateImg = 1;
										float vSHeight = vImg.getScaledHeight();
										float vPos = vHeight * vRateImg;
										vImg.scaleToFit(vWidth, vPos);
										float vLeading = vSHeight * vRateImg ;
										vCellEl = new Cell(vImg);
										vTable.addCell(vCellEl);
									}
									catch (BadElementException ex)
									{
										LogManager.error(ex);
										vTable.addCell(vCellEl);
									}
									catch (MalformedURLException ex)
									{
										LogManager.error(ex);
										vTable.addCell(vCellEl);
									}
									catch (IOException ex)
									{
										LogManager.error(ex);
										vTable.addCell(vCellEl);
									}
								}
							}
						}
					}
					
				}
			}
		}
		
		return vTable;
	}

	
	public void setDocumentType(int aType)
	{
		iDocumentType = aType;
	}
	
	public int getDocumentType()
	{
		return iDocumentType;
	}
	
	
	/**
	 * Dato un percorso ad una immagine, prova a vedere se esiste anche una
	 * versione dell'immagine specifica per la lingua in corso.
	 */
	public static String resolveImagePathWithLanguage(String aDir, String aFileSeparator, String aFileName)
	{
		return resolveImagePathWithLanguage(aDir + aFileSeparator + aFileName);
	}
	
	public static String resolveImagePathWithLanguage(String aPath)
	{
		// A missing language and Italian both map to no suffix, so the unsuffixed image is the
		// Italian one.
		String vLang = UIVariableManager.getVarValue("*LANGUAGE");
		if (vLang == null || "IT".equalsIgnoreCase(vLang))
			vLang = "";
		
		return resolveImagePathWithLanguage(aPath, vLang);
	}
	
	/**
	 * aLanguage must be non-null because it is upper-cased directly. A path without a dot is
	 * returned after variable resolution only, with no language lookup.
	 */
	public static String resolveImagePathWithLanguage(String aPath, String aLanguage)
	{
		LogManager.logSYSOUT("ricerca immagine " + aPath + " in lingua " + aLanguage);
		
		String vLang = aLanguage.toUpperCase();
		String vPath = UIVariableManager.resolveVariables(aPath);
		String vFileExtension = "";
		String vPathNoSuffix = vPath;
		int vDotIndex = vPath.lastIndexOf(".");
		if(vDotIndex > -1)
		{
			String vLangAppend = "";
			
			if(!"".equalsIgnoreCase(vLang) && !"IT".equalsIgnoreCase(vLang))
				vLangAppend = "_".concat(vLang);
			
	        LogManager.logSYSOUT("suffisso lingua: " + vLangAppend);

			vFileExtension = vPath.substring(vDotIndex);
			
	        LogManager.logSYSOUT("estensione file dedotta: " + vFileExtension);

	        
	        // Un'estensione piu' lunga di 10 caratteri non e' considerata valida
	        if(vFileExtension != null && vFileExtension.length() > 10)
	        {
		        LogManager.logSYSOUT("Estensione dedotta non valida, la annullo");

		        vFileExtension = "";
		        vPathNoSuffix = vPath;
		        
		        LogManager.logSYSOUT("Percorso " + vPathNoSuffix + ", estensione " + vFileExtension);
	        }
	        else
	        {
				vPathNoSuffix = vPath.substring(0, vDotIndex);
		        LogManager.logSYSOUT("Percorso senza estensione: " + vPathNoSuffix);
	        }
				
			if(vPath.toLowerCase().startsWith("http://"))
			{
		        LogManager.logSYSOUT("Richiesta immagine via http");

				// Per URL il path degli slash e del nome modello puo' essere sporco.
				String vUrl;
				
				// Replacing "\" with "/" keeps the string length, so vDotIndex still points at the
				// same dot.
				vPath = StringUtility.replace(vPath, "\\", "/");
				vFileExtension = vPath.substring(vDotIndex);
				vPathNoSuffix = vPath.substring(0, vDotIndex);
				int vLastSlash = vPathNoSuffix.lastIndexOf("/");
				String vFileName = vPathNoSuffix.substring(vLastSlash + 1);
				String vPathRest = vPathNoSuffix.substring(0, vLastSlash + 1);
				vPathNoSuffix = vPathRest + vFileName.toUpperCase();
				
				try
				{
					vUrl = vPathNoSuffix + vLangAppend + vFileExtension;
					if(URLUtility.exists(vPathNoSuffix + vLangAppend + vFileExtension))
					{
						vUrl = vPathNoSuffix + vLangAppend + vFileExtension;
						vPath = vUrl;
					}
					else if(URLUtility.exists(vPathNoSuffix + vLangAppend + vFileExtension.toUpperCase()))
					{
						LogManager.logSYSOUT("Forzata estensione toUpperCase");
						vUrl = vPathNoSuffix + vLangAppend + vFileExtension.toUpperCase();
						vPath = vUrl;
					}
					else if(URLUtility.exists(vPathNoSuffix + vLangAppend + vFileExtension.toLowerCase()))
					{
						LogManager.logSYSOUT("Forzata estensione toLowerCase");
						vUrl = vPathNoSuffix + vLangAppend + vFileExtension.toLowerCase();
						vPath = vUrl;
					}
					else
					{
						// If no variant exists, the upper-cased name without the language suffix
						// is returned without checking that it exists.
						vPath = vPathNoSuffix + vFileExtension;
						vUrl = vPath;
					}
					LogManager.logSYSOUT("Trovato URL " + vPath);
				}
				catch(Exception ex)
				{
					LogManager.error(ex);
					// Any failure while probing URLs falls back to the name without the language
					// suffix.
					vPath = vPathNoSuffix + vFileExtension;
				}
			}
			else
			{
		        LogManager.logSYSOUT("Test esistenza " + vPathNoSuffix + vLangAppend + vFileExtension);
				// Nome modello, vPathNoSuffix e' un percorso senza suffisso (nemmeno vLang)
				if(FileUtility.fileExists(vPathNoSuffix + vLangAppend + vFileExtension))
				{
			        LogManager.logSYSOUT("Trovato");
					vPath = vPathNoSuffix + vLangAppend + vFileExtension;
				}
				else
				{
					vPath = vPathNoSuffix + vFileExtension;
			        LogManager.logSYSOUT("Fallito, uso " + vPath);
				}
			}
		}
		
		return vPath;
	}


    /**
     * Converte la pagina di un file PDF in un file immagine PNG.
     * 
     * @param aPdfFile file PDF da convertire
     * @param aPageNumber numero della pagina da convertire
     * @param aDims dimensioni della pagina in punti
     * @return file immagine della pagina
     */
    public static File imageFileFromPDFPage(File aPdfFile, Integer aPageNumber, Rectangle aDims)
    {
        // The output sits next to the PDF and is named "page_<pdf name>.png". For example,
        // "doc.pdf" gives "page_doc.pdf.png". The page number is not part of the name, so
        // converting another page of the same PDF writes to the same file.
        File vRetImageFile = new File(aPdfFile.getParentFile(), "page_" + aPdfFile.getName() + ".png");
        
        return imageFileFromPDFPage(aPdfFile, vRetImageFile, aPageNumber, aDims);
    }

    
    /**
     * Converte la pagina di un file PDF in un file immagine.
     * 
     * @param aPdfFile file PDF da convertire
     * @param aImgFile file da generare
     * @param aPageNumber pagina da convertire
     * @param aDims dimensioni della pagina in punti
     * @return il file di output o null in caso di errore
     */
    public static synchronized File imageFileFromPDFPage(File aPdfFile, File aImgFile, Integer aPageNumber, Rectangle aDims)
    {
        File vInputFile = aPdfFile;

            java.awt.Image vImg = imageFromPDFPage(aPdfFile, aPageNumber, aDims);
            // null is returned only when the page could not be rendered.
            if (vImg == null)
                return null;
            
            File vRetImageFile = aImgFile;            
            
            // The extension is compared without case. Any name that is not jpg, jpeg or gif is
            // written as PNG, whatever its extension.
            if ("JPG".equalsIgnoreCase(FileUtility.getFileExtension(aImgFile, false)) || "JPEG".equalsIgnoreCase(FileUtility.getFileExtension(aImgFile, false)))
            {
                // 100 is the JPEG quality passed to the writer.
                ImageUtilities.writeAsJpegFile(vImg, vRetImageFile, 100);
            }
            else if ("GIF".equalsIgnoreCase(FileUtility.getFileExtension(aImgFile, false)))
            {
                try {
					// A GIF write error is only logged, and the file is still returned.
					ImageUtilities.writeAsGifFile(vImg, vRetImageFile);
				} catch (AWTException ex) {
					LogManager.error(ex);
				} catch (IOException ex) {
					LogManager.error(ex);
				}
            }
            else
            {
                ImageUtilities.writeAsPngFile(vImg, vRetImageFile);
            }
        
        return vRetImageFile;
    }
	
	/**
	 * Returns null when the file is missing, cannot be read or fails PDF authentication; other
	 * runtime errors reach the caller.
	 */
	public static java.awt.Image imageFromPDFPage( File aPdfFile, Integer aPageNumber, Rectangle aDims )
	{
		File vInputFile = aPdfFile;
		java.awt.Image vRetImg = null; 
		try
		{
			FileInputStream vFileIn = new FileInputStream( aPdfFile );//read the whole file
			// The whole file is held in one array, so its length must fit in an int.
			byte[] vFileContent = new byte[ (int) aPdfFile.length() ];
			vFileIn.read( vFileContent );
			ByteBuffer vBuffer=null;
			vBuffer= ByteBuffer.wrap(vFileContent);      
			if( vBuffer == null)
			{
				return vRetImg;
			}
			try
			{
				PDFFile vPdfFile = null;
				vPdfFile = new PDFFile( vBuffer ); // parse the PDF document
				// Unboxing means a null page number throws a NullPointerException here.
				int vPageNum = aPageNumber;
				PDFPage vPage = vPdfFile.getPage( vPageNum );  
				//create the image
				java.awt.Rectangle vRect = new java.awt.Rectangle(0,0,(int) vPage.getBBox().getWidth(),(int) vPage.getBBox().getHeight());
				// Given dimensions replace the page box size. Fractional sizes are truncated, so
				// 595.3 by 841.9 becomes 595 by 841. The clip always starts at the origin, and the
				// image size equals the clip size, so the page is drawn at one to one scale.
				if( aDims != null )
				{
					vRect = new java.awt.Rectangle(0,0,(int) aDims.getWidth(),(int) aDims.getHeight());
				}
				java.awt.Image aImg = vPage.getImage(vRect.width, vRect.height, //width & height
						vRect, // clip rect
						null, // null for the ImageObserver
						true, // fill background with white
						true // block until drawing is done
						);
				vFileIn.close();
				vRetImg = aImg;
			} 
			catch( PDFAuthenticationFailureException vEx )
			{
				LogManager.logSYSOUT("Trasformazione "+aPdfFile+" in immagine fallita");
				LogManager.error( vEx );
			}
		} 
		catch ( FileNotFoundException ex ) 
		{
			LogManager.error( ex );
			PDFGenerator.printStaticOut( ex.toString() );
		} 
		catch ( IOException ex ) 
		{
			LogManager.error( ex );
			PDFGenerator.printStaticOut( ex.toString() );
		}
		return vRetImg;
	}
	
	public static void main( String[] args )
	{
		// With no arguments nothing is resolved; the language defaults to "IT".
		String vPath = args.length > 0 ? args[ 0 ] : null;
		String vLang = args.length > 1 ? args[ 1 ] : "IT";
		if( vPath != null )
		{
			String vSolved = UIDocGenerator.resolveImagePathWithLanguage( vPath, vLang );
			LogManager.logSYSOUT(vSolved);
		}
	}
	
	public MainGuiFrame getMainFrame()
	{
		return iMainFrame;
	}

	public void setMainFrame( MainGuiFrame aMainFrame )
	{
		this.iMainFrame = aMainFrame;
	}
	
	public String getOrientamento()
	{
		return iOrientamento;
	}
	
	public void setOrientamento( String aOrientamento )
	{
		this.iOrientamento = aOrientamento;
	}
	
	public String getPageFormat()
	{
		return iPageFormat;
	}
	
	public void setPageFormat( String aPageFormat )
	{
		this.iPageFormat = aPageFormat;
	}

	public int getMaxLevel()
	{
		return iMaxLevel;
	}
	
	public void setMaxLevel( int aMaxLevel )
	{
		this.iMaxLevel = aMaxLevel;
	}
	
	public Element getSetupElement()
	{
		return iSetupElement;
	}
	
	public void setSetupElement( Element aSetupElement )
	{
		iSetupElement = aSetupElement;
	}
	
	public boolean isAllInOne()
	{
		return iIsAllInOne;
	}
	
	public void setAllInOne( boolean aIsAllInOne )
	{
		iIsAllInOne = aIsAllInOne;
	}
	
	public int getLastListSize()
	{
		return iLastListSize;
	}
	
	public void setLastListSize( int aLastListSize )
	{
		iLastListSize = aLastListSize;
	}
}
