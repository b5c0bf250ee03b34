package Telbetix.smeui.uidoc.viewer;

import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smec_s.utility.InitialFocusSetter;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.UIAbstractAction;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uiform.UIFormModule;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.CustomActionKeyFunction;
import Telbetix.smeui.uimainmodule.FunctionKeyObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 *<p>Title: UIDocViewer</p>
 *<p>Description: Viewer di file XML di Help contestuale.<br>
 *Il file viene letto e convertito in HTML, quindi viene mostrato tramite un formato standard di visualizzazione<br>
 *in grado di mostrare pagine HTML</p>
 */
public class UIDocViewer
  extends AbstractModulePanel {

  static final String INIT_TAG_STRING  = "<%";
  static final String END_TAG_STRING  = "%>";

  static final int INIT_TAG_LENGTH  = INIT_TAG_STRING.length();
  static final int END_TAG_LENGTH  = END_TAG_STRING.length();

  static final String PRE_ = "<i>";
  static final String POST_ = "</i>";

  static final String PRE_FLD = "<b><font color=\"#009933\">";
  static final String POST_FLD = "</font></b>";

  static final String PRE_TIT = "<font color=\"#118866\"><big><b>";
  static final String POST_TIT = "</b></big></font>";

  static final String PRE_TIT01 = "<font class=\"t01\">";
  static final String POST_TIT01 = "</font>";
  static final String PRE_TIT02 = "<font class=\"t02\">";
  static final String POST_TIT02 = "</font>";
  static final String PRE_TIT03 = "<font class=\"t03\">";
  static final String POST_TIT03 = "</font>";

// Rigo interno
  static final String PRE_RIG = "";
  static final String POST_RIG = "";

  static final String PRE_RIG01 = "<font class=\"r01\">";
  static final String POST_RIG01 = "</font>";
  static final String PRE_RIG02 = "<font class=\"r02\">";
  static final String POST_RIG02 = "</font>";
  static final String PRE_RIG03 = "<font class=\"r03\">";
  static final String POST_RIG03 = "</font>";

  static final String PRE_PARLIST01 = "<font class=\"r04\">";
  static final String POST_PARLIST01 = "</font>";
  static final String PRE_PARLIST02 = "<font class=\"r05\">";
  static final String POST_PARLIST02 = "</font>";
  static final String PRE_PARLIST03 = "<font class=\"r06\">";
  static final String POST_PARLIST03 = "</font>";
  static final String PRE_PARLIST04 = "<font class=\"r07\">";
  static final String POST_PARLIST04 = "</font>";

  static final String PRE_PAR01 = "<font class=\"r04\">";
  static final String POST_PAR01 = "</font>";
  static final String PRE_PAR02 = "<font class=\"r05\">";
  static final String POST_PAR02 = "</font>";
  static final String PRE_PAR03 = "<font class=\"r06\">";
  static final String POST_PAR03 = "</font>";
  static final String PRE_PAR04 = "<font class=\"r05\">";
  static final String POST_PAR04 = "</font>";

// Rigo interno
  static final String PRE_INT = "<font color=\"#ff0000\" style=\"italic\" face=\"Courier New, Courier, mono\";>";
  static final String POST_INT = "</font> ";
  static final String PRE_INT_CONTENT = "<font style=\"italic\" face=\"Courier New, Courier, mono\";><i>";
  static final String POST_INT_CONTENT = "</i></font>";

  static final String PRE_h_ = " <b>";
  static final String POST_h_ = "</b> ";
  static final String PRE_u_ = " <font class=\"u\">";
  static final String POST_u_ = "</font> ";
  static final String PRE_r_ = " <font color=\"#ff3333\" class=\"u\">";
  static final String POST_r_ = "</font> ";
  static final String PRE_1_ = " <font color=\"#ff0000\"><big>";
  static final String POST_1_ = "</big></font> ";
  static final String PRE_2_ = " <font color=\"#0000ff\"><big>";
  static final String POST_2_ = "</big></font> ";
  static final String PRE_3_ = " <font color=\"#009900\"><big>";
  static final String POST_3_ = "</big></font> ";
  static final String PRE_4_ = " <font color=\"#ff9999\"><big>";
  static final String POST_4_ = "</big></font> ";
  static final String PRE_5_ = " <font color=\"#00cc66\"><big>";
  static final String POST_5_ = "</big></font> ";
  static final String PRE_7_ = " <font color=\"#ff0000\">";
  static final String POST_7_ = "</font> ";
  static final String PRE_8_ = " <font color=\"#0000ff\">";
  static final String POST_8_ = "</font> ";
  static final String PRE_9_ = " <font color=\"#009900\">";
  static final String POST_9_ = "</font> ";
  static final String PRE_B_ = " <font color=\"#ff9999\">";
  static final String POST_B_ = "</font> ";
  static final String PRE_R_ = " <font color=\"#00cc66\">";
  static final String POST_R_ = "</font> ";

// Intestazione dei paragrafi
   static final String PRE_PAR_TIT = "<font color=\"#660066\" size=\"12\"><b>";
   static final String POST_PAR_TIT = "</b></font>";
   static final String PRE_PAR_TXT = "<font size=\"8\">";
   static final String POST_PAR_TXT = "</font>";

// TAG dei commenti di XML
  final static String XML_START_TAG = "<i>::I.XML</i>";
  final static String XML_END_TAG = "<i>::I.XML.END</i>";

  final static String COLOR_LINK_DOC ="#5151ff";
  final static String COLOR_LINK_SCH ="#bc6b9e";
   static final String COLOR_POPUP = "#ff0000";
   static final String COLOR_DEFAULT = "#0000ff";

  public static final String NOTEXT = "<Nessun testo da caricare>";

  // Costanti necessarie al livello di decodifica dei link e alla formattazione del verbale
  static int MAX_LEVEL_DEV = UIDocViewerEngine.MAX_LEVEL_DEV;
  static int REP_FORMAT = UIDocViewerEngine.REP_FORMAT;

  public static final String HELP_DOC_TEXT = "::T02 Esempi di tutti gli inline font<br>" +
  "<table border=\"1\" cellspacing=\"0\" cellpadding=\"0\" align=\"center\"><tr><td>Valore</td>" +
  "<td>Versione Loocup</td>" +
  "<td>Versione AS</td>" +
  "</tr>" +
  "<tr><td>n  </td><td>_n_  Normale            _n_</td><td>Normale    </td></tr>" +
  "<tr><td>1  </td><td>_1_  Rosso   Grande    _n_</td><td>Rosso Reverse</td></tr>" +
  "<tr><td>2  </td><td>_2_  Blu     Grande    _n_</td><td>Blu Reverse</td></tr>" +
  "<tr><td>3  </td><td>_3_  Verde Scuro Grande    _n_</td><td>Rosa Reverse</td></tr>" +
  "<tr><td>4  </td><td>_4_  Rosa Grande        _n_</td><td>Giallo Reverse</td></tr>" +
  "<tr><td>5  </td><td>_5_  Verde Chiaro Grande_n_</td><td>Azzurro Reverse</td></tr>" +
  "<tr><td>7  </td><td>_7_  Rosso              _n_</td><td>Rosso</td></tr>" +
  "<tr><td>8  </td><td>_8_  Blu                _n_</td><td>Blu</td></tr>" +
  "<tr><td>9  </td><td>_9_  Verde scuro               _n_</td><td>Rosa</td></tr>" +
  "<tr><td>B  </td><td>_B_  Rosa               _n_</td><td>Blu sottolineato</td></tr>" +
  "<tr><td>R  </td><td>_R_  Verde chiaro       _n_</td><td>Rosso sottolineato</td></tr>" +
  "<tr><td>u  </td><td>_u_  Sottolineato       _n_</td><td>Sottolineato</td></tr>" +
  "<tr><td>h  </td><td>_h_  Alta intensità     _n_</td><td>Alta intensità</td></tr>" +
  "<tr><td>i  </td><td>_i_  Italic             _n_</td><td>_i_Non corrispondente_n_</td></tr>" +
  "<tr><td>r  </td><td>_r_  Rosso sottolineato _n_</td><td>Inversione di fondo</td></tr></table>" +
  "n  _n_  Normale                      _n_<br>" +
  "1  _1_  Rosso   Reverse              _n_<br>" +
  "2  _2_  Blu     Reverse              _n_<br>" +
  "3  _3_  Rosa    Reverse              _n_<br>" +
  "4  _4_  Giallo  Reverse              _n_<br>" +
  "5  _5_  Azzurro Reverse              _n_<br>" +
  "7  _7_  Rosso                        _n_<br>" +
  "8  _8_  Blu                          _n_<br>" +
  "9  _9_  Rosa                         _n_<br>" +
  "B  _B_  Blu sottolineato             _n_<br>" +
  "R  _R_  Rosso sottolineato           _n_<br>" +
  "u  _u_  Sottolineato                 _n_<br>" +
  "h  _h_  Alta intensità               _n_<br>" +
  "i  _i_  Italic               _n_<br>" +
  "r  _r_  Inversione di fondo          _n_";

  String iTextToShow = ""; //il testo in HTML, da inserire negli editor

  public int iSearchPointer = 0;

  UIDocViewerPanel iViewerPanel = null;

  private Hashtable iPopupTextHash = null;

  String iLastExtractedTextToConvert = "";

  boolean iIsSviluppato = false;

  String iProgrammaSub = null;

  String iFunzione = null;

  boolean iIsNested = false;

  UIHtmlDocGenerator iEngine = null;

  private UIDocViewerEngine iDocEngine = null;

  public static final String DEFAULT_XMLDOC_OPEN = "<UiTelbetix Testo=\"\">\n" +
      "   <Service Titolo1=\"\" Titolo2=\"\" Funzione=\"F(HTM;JATRE_34C;DOC) 1(;;) 2(;;) 3(;;)\" Servizio=\"JATRE_34C\"/>\n" +
      "   <Header>\n" +
      "       <Livello Caratteristiche=\"A01\"/>\n" +
      "   </Header>\n" +
      "   <Contenuto><![CDATA";

  public static final String DEFAULT_XMLDOC_CLOSE = "]]></Contenuto>\n" +
      "   <Messaggi/>\n" +
      "   <Esito Stato=\"OK\"/>\n" +
      "</UiTelbetix>";

  /**
   *
   * @param aMainFrame MainGuiFrame del frame base dell'applicazione
   * @param aFunInput UIFunInputStructure input di esecuzione del modulo
   * @param aXmlDocument Document il documento XML da visualizzare
   * @param aRawText String eventuale testo da visualizzare
   */
  public UIDocViewer(MainGuiFrame aMainFrame,
                     UIFunInputStructure aFunInput,
                     Document aXmlDocument,
                     String aRawText
                     )
  {
    this(aMainFrame, aFunInput, aXmlDocument, aRawText, false);
  }

  /**
   *
   * @param aMainFrame MainGuiFrame del frame base dell'applicazione
   * @param aFunInput UIFunInputStructure input di esecuzione del modulo
   * @param aXmlDocument Document il documento XML da visualizzare
   * @param aRawText String eventuale testo da visualizzare
   * @param aNested boolean flag indicante l'annidamento
   */
  public UIDocViewer(MainGuiFrame aMainFrame,
                     UIFunInputStructure aFunInput,
                     Document aXmlDocument,
                     String aRawText,
                     boolean aNested)
  {
    super(aMainFrame, aFunInput, aXmlDocument);
    // When function input is present, the XML read from the provider replaces the document passed
    // to super. A null read keeps the passed document.
    if (aFunInput != null)
    {
      String vXml = UIXmlProvider.readXml(aMainFrame, aFunInput);
      if (vXml != null)
      {
        iXMLDocument = UIXmlUtilities.buildDocumentFromXmlString(vXml);
      }
    }
  }

  /**
   * Dà inizio alla generazione del documento puntato dal programma documentale corrente.
   */
  public void buildDocument(){
    iEngine = new UIHtmlDocGenerator(iMainFrame, getXMLDocument(), false);
    iEngine.setGuiEvent(iGuiEvent);
    iEngine.run();

    iTextToShow = iEngine.getTextInHTMLComplete();   //la stringa in HTML da fornire all'editor
    iPopupTextHash = iEngine.getPopupTextHash();
    setLayout(new BorderLayout());

    // The document given to the constructor takes precedence, and the generator's document is used
    // only when there is none.
    iXMLDocument = (getXMLDocument() != null) ? getXMLDocument() : iEngine.getXMLDocument();
    Document vDoc = getXMLDocument();
    if (vDoc != null) {
      Element vRootEl = vDoc.getRootElement();
      if (vRootEl == null) return;
      Element vContenuto = vRootEl.element("Contenuto");
      Element vServiceEl = vRootEl.element("Service");
      if (vServiceEl != null) {
        iFunzione = vServiceEl.attributeValue("Funzione");
        UIFunInputStructure vFIS = (new UIFunctionDecoder(iFunzione)).getFunInput();
        iProgrammaSub = vFIS.getProgramma();
        // Only the part after the first '.' of the program is kept as sub-program. "HTM.REP" gives
        // "REP"; a program without a dot gives the empty string.
        int vDotIndex = iProgrammaSub.indexOf(".");
        iProgrammaSub = (vDotIndex > -1) ? iProgrammaSub.substring(vDotIndex + 1) : "";
      }
      if (vContenuto != null) {
        iLastExtractedTextToConvert = UIXmlUtilities.getCDataFromElement(vContenuto);
      }
    }

    // A REP sub-program produces a report and adds no viewer panel, so iViewerPanel stays null and
    // no focus is set.
    if ("REP".equalsIgnoreCase(iProgrammaSub)) {
      generateReport(getMainFrame(), iLastExtractedTextToConvert, iFunzione);
    }
    else {
      iViewerPanel = new UIDocViewerPanel(this, iTextToShow, false);
      add(iViewerPanel, BorderLayout.CENTER); //il panel da usare come interfaccia di visualizzazione della stringa HTML
    }

    if (iViewerPanel != null)
      InitialFocusSetter.setInitialFocus(getFather(), iViewerPanel.getTextPane());

    System.gc();
  }

  /**
   * Restituisce il motore di UIDocViewer
   * @return UIDocViewerEngine il motore di UIDocViewer
   */
  public UIDocViewerEngine getEngine() {
      return iDocEngine;
  }

  /**
   *Restituisce il testo da visualizzare.
   *
   * @return String il testo da visualizzare
   */
  public String getTextToShow() {
    // iDocEngine is never assigned, so the HTML text built by buildDocument is returned.
    return iTextToShow;
  }


  public Hashtable getPopupTextHash(){
    return iPopupTextHash;
  }

  /**
   * Restituisce il flag di annidamento impostato nel modulo
   *
   * @return boolean il flag di annidamento
   */
  public boolean isNested() {
    return iIsNested;
  }

  /**
   * Imposta il livello massimo di decodifica dei link secondo la richiesta dell'utente.
   * @param aLev int il livello di decodifica
   */
  public static void setMaxLevelDev(int aLev) {
    // MAX_LEVEL_DEV and REP_FORMAT are static, so a change affects every viewer instance.
    MAX_LEVEL_DEV = aLev;
  }

  /**
   * Restituisce il livello richiesto di decodifica dei link
   *
   * @return int il livello di decodifica
   */
  public static int getMaxLevelDev() {
    return MAX_LEVEL_DEV;
  }

  /**
   * Imposta il formato di testo secondo la preferenza dell'utente, da usare nella creazione del report
   * @param aIndex int l'indice della preferenza di formato
   */
  public static void setReportFormat(int aIndex) {
    REP_FORMAT = aIndex;
  }

  /**
   * Restituisce il formato di testo definito dall'utente, da usare nella creazione del report
   *
   * @return int il codice del formato di testo
   */
  public int getReportFormat() {
    return REP_FORMAT;
  }




  /**
   * Nel caso di report (REP) esegue la funzione F12, altrimenti l'inizializzazione standard<br>
   *
   */
  public void doAfterShowInitialization(){
    if ("REP".equalsIgnoreCase(iProgrammaSub)) {
      functionF12Performed();
    }
    else {
      super.doAfterShowInitialization();
    }
  }

  /**
   * Fornisce la sottoversione della classe specifica. deve essere impostato negli standard Loocup con numeri con una sola
   * cifra decimale
   * @return String la sottoversione (2.2, 12.5, etc.)
   */
  public String getModuleSubVersion(){
    return "3.0";
  }

  /**
   * Restituisce il titolo 1, ricavandolo opportunamente dal documento XML aperto
   * @return String il titolo1
   */
  public String getTitolo1() {
    String vRetTit="";
    Element vRetEl=null;
    Document vDoc = getXMLDocument();
    if (vDoc!=null){
      Element vRoot = vDoc.getRootElement();
      if(vRoot!=null){
        vRetEl = vRoot.element("Service");
        if(vRetEl!=null)
          vRetTit=vRetEl.attributeValue("Titolo1");
      }
    }
    return vRetTit;
  }

  /**
   * Restituisce il titolo 2, ricavandolo opportunamente dal documento XML aperto
   * @return String il titolo2
   */
  public String getTitolo2() {
    String vRetTit="";
    Element vRetEl=null;
    Document vDoc = getXMLDocument();
    if (vDoc!=null){
      Element vRoot = vDoc.getRootElement();
      if(vRoot!=null){
        vRetEl = vRoot.element("Service");
        if(vRetEl!=null)
          vRetTit=vRetEl.attributeValue("Titolo2");
      }
    }
    return vRetTit;
  }



  /**
  * Fornisce il testo grezzo contenuto nell'elemento "Contenuto" del documento XML passato come argomento.<br>
  * Se l'elemento "Contenuto" del doc XML non esiste restituisce il testo NOTEXT
  * @param aXmlDocument Document il file XML di documentazione
  * @return String il testo interno al tag Contenuto del file XML
  */
 public static String getTextFromXmlDocument(Document aXmlDocument) {
   // aXmlDocument must not be null. A missing Contenuto element yields the NOTEXT message.
   Element vRoot = aXmlDocument.getRootElement();
   Element vContenuto = vRoot.element("Contenuto");
   return (vContenuto != null) ? UIXmlUtilities.getCDataFromElement(vContenuto) : "<Nessun testo da caricare>";
 }

 /**
  * Ha il compito di effettuare il decoding del testo secondo lo standard dei tag di documentazione.
  * @param aXmlDocument Document il documento XML da cui recuperare il testo da visualizzare
  * @param aElaborateText boolean flag opzionale, vale true in caso di testo XML (di default)
  * @return String il testo del documento
  */
 public String getTextFromXML(Document aXmlDocument,  boolean aElaborateText) {
   return getTextFromXML(aXmlDocument, false, aElaborateText) ;
 }

 /**
  * Ha il compito di effettuare il decoding del testo secondo lo standard dei tag di documentazione.<br>
  * Questo versione offre la possibilità di specificare il valore da passare ai tag INT
  * @param aXmlDocument Document il file XML di documentazione da convertire
  * @param aExpanded boolean il valore da passare ai tag INT
  * @param aElaborateText boolean flag opzionale, vale true in caso di testo XML (di default)
  * @return String il testo del documento
  */
 public String getTextFromXML(Document aXmlDocument,  boolean aExpanded, boolean aElaborateText) {
   String vContenuto = getTextFromXmlDocument(aXmlDocument);
   return getTextFromXML(vContenuto, aExpanded, aElaborateText);
 }

 /**
  * Ha il compito di effettuare il decoding del testo secondo lo standard dei tag di documentazione.<br>
  * Questo versione offre la possibilità di specificare il valore da passare ai tag INT.<br>
  * Il parametro di input è l'elemento o il nodo XML da cui viene recuperato il testo. In questo caso è
  * opportuno che il contenuto sia espresso all'interno del tag Contenuto, come indicato nelle specifiche della
  * documentazione.
  * @param aElementWithTextInCDATA Element l'elemento o il nodo al cui interno risiede la stringa da convertire
  * @param aExpanded boolean il valore da passare ai tag INT
  * @param aElaborateText boolean flag opzionale, vale true in caso di testo XML (di default)
  * @return String il testo convertito secondo gli standard di documentazione espressi nei tag del documento XML
  */
 public String getTextFromXML(Element aElementWithTextInCDATA, boolean aExpanded, boolean aElaborateText) {
   Element vContenuto = aElementWithTextInCDATA;
   String vExtractedText = (vContenuto != null) ? UIXmlUtilities.getCDataFromElement(vContenuto) : NOTEXT;
   return getTextFromXML(vExtractedText, aExpanded, aElaborateText);
 }

 /**
  * Ha il compito di effettuare il decoding del testo secondo lo standard dei tag di documentazione.<br>
  * Si occupa di elaborare il testo e convertirlo secondo gli standard fissati nelle specifiche del prodotto (Link,
  * font, tag XML, immagini etc.)
  * @param aTextToTransform String la stringa da convertire
  * @param aExpanded boolean il valore da passare ai tag INT
  * @param aElaborateText boolean flag opzionale, vale true in caso di testo XML (di default)
  * @return String il testo convertito secondo gli standard di documentazione espressi nei tag del documento XML
  */
 public String getTextFromXML(String aTextToTransform, boolean aExpanded, boolean aElaborateText) {
   //invoca prima il ConvertTag()

   String vTextToConvert = aTextToTransform;
   if (vTextToConvert == null)
   {
     vTextToConvert = "";
   }
   if (aElaborateText)
   {
     // iDocEngine is never assigned, so the text is not for external use.
     return UIDocViewerEngine.processLoocupLink(convertTag(vTextToConvert, aExpanded), false);
   }
   else
   {
     return vTextToConvert;
   }
 }

  /**
   * Ha il compito di effettuare il decoding di un TAG di tipo Rigo, relativo allo standard di documentazione
   * @param aToDecode String la stringa da decodificare
   * @param aCodeToClose String il codice di chiusura del tag di tipo RIG (se specificato, RIG.END)
   * @param aStartingBlanks String i blank iniziali, prima del tag (qualora esistano...)
   * @return String la stringa decodificata
   */
  protected static String decodeRIG(String aToDecode, String aCodeToClose, String aStartingBlanks) {

    String vRet = "";
    // Analizza la stringa
    aToDecode = aToDecode.substring(1);

    int vBRIndex = (aCodeToClose == null) ? aToDecode.indexOf("<br>") : aToDecode.indexOf(aCodeToClose);
    String vRealText = aToDecode;
    String vRest = "";
    if (vBRIndex > -1) {
      vRealText = aToDecode.substring(0, vBRIndex);
      vRest = (aCodeToClose == null) ? aToDecode.substring(vBRIndex) : aToDecode.substring(vBRIndex + aCodeToClose.length());
    }
    vRet = vRealText;

    // Skips the level digits and the separator that follows them. For "01 text" this gives "text".
    // Bodies of two characters or fewer become empty.
    String vTrimmedText = (vRealText.length() > 2) ? vRealText.substring(3) : "";
    vTrimmedText = vTrimmedText.replaceAll(" ", "&#160;");

    if (aToDecode.startsWith("01")) {
      vRet = PRE_RIG01 + aStartingBlanks + vTrimmedText  + POST_RIG01;
    } else if (aToDecode.startsWith("02")) {
      vRet = PRE_RIG02 + aStartingBlanks + vTrimmedText + POST_RIG02;
    } else if (aToDecode.startsWith("03")) {
      vRet = PRE_RIG03 + aStartingBlanks + vTrimmedText + POST_RIG03;
    } else if (aToDecode.startsWith("04")) {
      vRet = PRE_RIG01 + aStartingBlanks + vTrimmedText + POST_RIG01;
    } else if (aToDecode.startsWith("05")) {
      vRet = PRE_RIG02 + aStartingBlanks + vTrimmedText + POST_RIG02;
    } else if (aToDecode.startsWith("06")) {
      vRet = PRE_RIG03 + aStartingBlanks + vTrimmedText + POST_RIG03;
    } else if (aToDecode.startsWith(" ")) {
      vTrimmedText = vRealText.substring(1);
      vTrimmedText = vTrimmedText.replaceAll(" ", "&#160;");
      vRet = PRE_RIG  + aStartingBlanks + vTrimmedText  + POST_RIG;
    }

    return vRet + vRest;

  }


  /**
   * Ha il compito di effettuare il decoding di un TAG di tipo Titolo, relativo allo standard di documentazione
   * @param aToDecode String la stringa da decodificare
   * @param aPreviousBlanks String i blank iniziali, prima del tag (qualora esistano...)
   * @return String la stringa decodificata
   */
  protected static String decodeTIT (String aToDecode, String aPreviousBlanks) {
    String vRet = "";
    // Drops the 'T' of the tag code, so the string starts with "01", "02", "03", "IT" or a blank.
    aToDecode = aToDecode.substring(1);


    int vBRIndex = aToDecode.indexOf("<br>");
    String vRealTitle = aToDecode;
    String vRest = "";
    if (vBRIndex > -1) {
      vRealTitle = new String(aToDecode.substring(0, vBRIndex));
      vRest = new String(aToDecode.substring(vBRIndex));
    }
    vRet = vRealTitle;

    // A title shorter than three characters yields an empty trimmed title.
    String vTrimmedTitle = (vRealTitle.length() > 2 && vRealTitle.charAt(2) == ' ') ? new String(vRealTitle.substring(3)) :
                          new String(vRealTitle.substring(Math.min(2, vRealTitle.length())));
    vTrimmedTitle = vTrimmedTitle.replaceAll(" ", "&#160;");

    if (aToDecode.startsWith("01")) {
      vRet = PRE_TIT01 + aPreviousBlanks + vTrimmedTitle + POST_TIT01;
    } else if (aToDecode.startsWith("02")) {
      vRet = PRE_TIT02 + aPreviousBlanks + vTrimmedTitle + POST_TIT02;
    } else if (aToDecode.startsWith("03")) {
      vRet = PRE_TIT03 + aPreviousBlanks + vTrimmedTitle + POST_TIT03;
    } else if (aToDecode.startsWith("IT")) {
      vRet = PRE_TIT  + aPreviousBlanks + vTrimmedTitle  + POST_TIT;
    } else if (aToDecode.startsWith(" ")) {
      vTrimmedTitle = new String(vRealTitle.substring(1));
      vRet = PRE_TIT  + aPreviousBlanks + vTrimmedTitle  + POST_TIT;
    }

    return vRet + vRest;

  }

  /**
   * Ha il compito di effettuare il decoding di un TAG di tipo Field, relativo allo standard di documentazione
   * @param aToDecode String la stringa da decodificare
   * @return String la stringa decodificata
   */
  protected static String decodeFLD(String aToDecode) {
    String vRet="";
    // Strips the three-character "FLD" code. The remainder is wrapped in the field style without
    // escaping.
    aToDecode = aToDecode.substring(3);

    vRet = PRE_FLD + aToDecode + POST_FLD;
    return vRet;
  }


  /**
   * Ha il compito di effettuare il decoding di un TAG di tipo Command, relativo allo standard di documentazione
   * @param aToDecode String la stringa da decodificare
   * @return String la stringa decodificata
   */
  protected static String decodeCMD(String aToDecode) {
    String vRet="";
    aToDecode = aToDecode.substring(3);

    vRet = aToDecode;

    return vRet;
  }

  /**
   * Ha il compito di effettuare il decoding di un TAG di tipo IF, relativo allo standard di documentazione
   * @param aToDecode String la stringa da decodificare
   * @return String la stringa decodificata
   */
  protected static String decodeIF(String aToDecode) {
    String vRet="";
    // Strips only the two-character "IF" code; the remainder is returned unchanged.
    aToDecode = aToDecode.substring(2);

    vRet = aToDecode;

    return vRet;
  }

  /**
   * Ha il compito di effettuare il decoding di un TAG di tipo XML.<br>
   * Il testo che precede XML_END_TAG viene reso visibile sostituendo i caratteri &lt; e &gt; con le
   * rispettive entità HTML; il testo che segue viene accodato senza modifiche.
   * @param aToDecode String la stringa da decodificare
   * @return String la stringa decodificata*/

  public static String decodeXML(String aToDecode) {
    String vRet="";
    int vEndTagIndex = aToDecode.indexOf(XML_END_TAG);
    if (vEndTagIndex < 0) {
      vRet = aToDecode;
    }
    else {

      String vTagCore = aToDecode.substring(0, vEndTagIndex);
      String vRestOfString = aToDecode.substring(vEndTagIndex + XML_END_TAG.length());
      // "<br>" is turned into a newline before escaping, so line breaks survive the '<'/'>'
      // replacement and are restored afterwards.
      String vNewTagCore = vTagCore.replaceAll("<br>", "\n");
      vNewTagCore = vNewTagCore.replaceAll("<", "&lt;");
      vNewTagCore = vNewTagCore.replaceAll(">", "&gt;");
      vNewTagCore = vNewTagCore.replaceAll("\n", "<br>");
      vRet = vNewTagCore + vRestOfString;
    }

    return vRet;

  }

  /**
   * Mirror of decodeXML. Everything after XML_START_TAG is escaped, and the text before it is kept
   * unchanged.
   */
  public static String decodeXMLReverse(String aToDecode) {
    String vRet="";
    int vStartTagIndex = aToDecode.indexOf(XML_START_TAG);
    if (vStartTagIndex < 0) {
      vRet = aToDecode;
    }
    else {

      String vTagCore = aToDecode.substring(vStartTagIndex + XML_START_TAG.length());
      String vRestOfString = aToDecode.substring(0, vStartTagIndex);
      String vNewTagCore = vTagCore.replaceAll("<br>", "\n");
      vNewTagCore = vNewTagCore.replaceAll("<", "&lt;");
      vNewTagCore = vNewTagCore.replaceAll(">", "&gt;");
      vNewTagCore = vNewTagCore.replaceAll("\n", "<br>");
      vRet = vRestOfString + vNewTagCore;
    }

    return vRet;
  }

 /**
  * Ha il compito di effettuare il decoding dei TAG inline di formattazione (_h_, _u_, _r_, _1_, _2_, _3_, _4_,
  * _5_, _7_, _8_, _9_, _B_, _R_), in base all'ultima occorrenza del primo tag trovato nella stringa.
  * @param aToDecode String la stringa da decodificare
  * @return String la stringa decodificata
  */
 public static String decodeUnderscore (String aToDecode) {
   String vRet = aToDecode;
   String vPreTag = aToDecode;
   String vContentTag = "";


    if (aToDecode.lastIndexOf("_h_")  > -1) { // Intensità alta
      vPreTag = aToDecode.substring(0, aToDecode.lastIndexOf("_h_"));
      vContentTag = aToDecode.substring(aToDecode.lastIndexOf("_h_") + "_h_".length());
      vRet = vRet + vPreTag + PRE_h_ + vContentTag + POST_h_;
    } else if (aToDecode.lastIndexOf("_u_")  > -1) { // Sottolineato
      vPreTag = aToDecode.substring(0, aToDecode.lastIndexOf("_u_"));
      vContentTag = aToDecode.substring(aToDecode.lastIndexOf("_u_") + "_u_".length());
      vRet = vRet + vPreTag + PRE_u_ + vContentTag + POST_u_;
    } else if (aToDecode.lastIndexOf("_r_")  > -1) { // Rosso sottolineato
      vPreTag = aToDecode.substring(0, aToDecode.lastIndexOf("_r_"));
      vContentTag = aToDecode.substring(aToDecode.lastIndexOf("_r_") + "_r_".length());
      vRet = vRet + vPreTag + PRE_r_ + vContentTag + POST_r_;
     } else if (aToDecode.lastIndexOf("_1_")  > -1) { // Rosso grande
      vPreTag = aToDecode.substring(0, aToDecode.lastIndexOf("_1_"));
      vContentTag = aToDecode.substring(aToDecode.lastIndexOf("_1_") + "_1_".length());
      vRet = vRet + vPreTag + PRE_1_ + vContentTag + POST_1_;
    } else if (aToDecode.lastIndexOf("_2_")  > -1) { // Blu grande
      vPreTag = aToDecode.substring(0, aToDecode.lastIndexOf("_2_"));
      vContentTag = aToDecode.substring(aToDecode.lastIndexOf("_2_") + "_2_".length());
      vRet = vRet + vPreTag + PRE_2_ + vContentTag + POST_2_;
    } else if (aToDecode.lastIndexOf("_3_")  > -1) { // Verde scuro grande
      vPreTag = aToDecode.substring(0, aToDecode.lastIndexOf("_3_"));
      vContentTag = aToDecode.substring(aToDecode.lastIndexOf("_3_") + "_3_".length());
      vRet = vRet + vPreTag + PRE_3_ + vContentTag + POST_3_;
    } else if (aToDecode.lastIndexOf("_4_")  > -1) { // Rosa grande
      vPreTag = aToDecode.substring(0, aToDecode.lastIndexOf("_4_"));
      vContentTag = aToDecode.substring(aToDecode.lastIndexOf("_4_") + "_4_".length());
      vRet = vRet + vPreTag + PRE_4_ + vContentTag + POST_4_;
    } else if (aToDecode.lastIndexOf("_5_")  > -1) { // Verde chiaro grande
      vPreTag = aToDecode.substring(0, aToDecode.lastIndexOf("_5_"));
      vContentTag = aToDecode.substring(aToDecode.lastIndexOf("_5_") + "_5_".length());
      vRet = vRet + vPreTag + PRE_5_ + vContentTag + POST_5_;
    } else if (aToDecode.lastIndexOf("_7_")  > -1) { // Rosso
      vPreTag = aToDecode.substring(0, aToDecode.lastIndexOf("_7_"));
      vContentTag = aToDecode.substring(aToDecode.lastIndexOf("_7_") + "_7_".length());
      vRet = vRet + vPreTag + PRE_7_ + vContentTag + POST_7_;
    } else if (aToDecode.lastIndexOf("_8_")  > -1) { // Blu
      vPreTag = aToDecode.substring(0, aToDecode.lastIndexOf("_8_"));
      vContentTag = aToDecode.substring(aToDecode.lastIndexOf("_8_") + "_8_".length());
      vRet = vRet + vPreTag + PRE_8_ + vContentTag + POST_8_;
    } else if (aToDecode.lastIndexOf("_9_")  > -1) { // Verde scuro
      vPreTag = aToDecode.substring(0, aToDecode.lastIndexOf("_9_"));
      vContentTag = aToDecode.substring(aToDecode.lastIndexOf("_9_") + "_9_".length());
      vRet = vRet + vPreTag + PRE_9_ + vContentTag + POST_9_;
    } else if (aToDecode.lastIndexOf("_B_")  > -1) { // Rosa
      vPreTag = aToDecode.substring(0, aToDecode.lastIndexOf("_B_"));
      vContentTag = aToDecode.substring(aToDecode.lastIndexOf("_B_") + "_B_".length());
      vRet = vRet + vPreTag + PRE_B_ + vContentTag + POST_B_;
    } else if (aToDecode.lastIndexOf("_R_")  > -1) { // Verde chiaro
      vPreTag = aToDecode.substring(0, aToDecode.lastIndexOf("_R_"));
      vContentTag = aToDecode.substring(aToDecode.lastIndexOf("_R_") + "_R_".length());
      vRet = vRet + vPreTag + PRE_R_ + vContentTag + POST_R_;
    }

    return vRet;
  }




 /**
  * Ha il compito di effettuare il decoding di un TAG di tipo IMG, relativo allo standard di documentazione
  * @param aToDecode String la stringa da decodificare
  * @return String la stringa decodificata
  */
 protected static String decodeIMG(String aToDecode, String aPreviousBlanks ) {
   // Reads the P(path), H(height) and W(width) options. Only the text after W's closing brace is
   // kept as trailing text, so when W is missing nothing after the tag survives.
   int vPIndex = aToDecode.indexOf("P(");
   int vHIndex = aToDecode.indexOf("H(");
   int vWIndex = aToDecode.indexOf("W(");
   int vRestoIndex = -1;
   String vP = "";
   String vH = "";
   String vW = "";
   String vResto = "";

   int vLastIndex = vPIndex;

   if (vPIndex > -1){
     String vStringaSenzaP = aToDecode.substring(vPIndex+2);
     // A P( without a closing ')' throws here, because indexOf returns -1. The H option, by
     // contrast, is guarded against this.
     vP = vStringaSenzaP.substring(0, vStringaSenzaP.indexOf(")"));
     vLastIndex = vPIndex;
   }
   if (vHIndex > -1){
     String vStringaSenzaH = aToDecode.substring(vHIndex + 2);
     int vCloseHIndex = vStringaSenzaH.indexOf(")");
     if( vCloseHIndex > -1)
      vH = vStringaSenzaH.substring(0, vCloseHIndex);
      else vH = "";
     vLastIndex=vHIndex;
   }
   if (vWIndex > -1){
     String vStringaSenzaW = aToDecode.substring(vWIndex+2);
     vRestoIndex = vStringaSenzaW.indexOf(")");
     vW = vStringaSenzaW.substring(0, vStringaSenzaW.indexOf(")"));
     vLastIndex=vWIndex;
   }

   if (vRestoIndex > -1){
     // vLastIndex points at "W(". The cut skips the two characters of "W(", the W value and the
     // ')'. For "W(120)rest" at index 0, the cut is 0+2+3+1 = 6 and "rest" is kept.
     int vCut = vLastIndex + 2 + vRestoIndex + 1;
     if (aToDecode.length() > vCut)
      vResto = aToDecode.substring(vCut);
     else
      vResto = "";
   }

   return aPreviousBlanks + "<img src=\"file:" + vP + "\" " + ((vHIndex > -1) ? "height=\"" + vH + "\"" : "") + ((vWIndex > -1) ? " width=\"" + vW + "\"" : "") + ">" + vResto;
 }

 /**
  * Builds a Link object from the options T(type), P(parameter), K(code), I(heading),
  * D(description), X(function override) and O(layout). Values are read with getClosingBraceIndex,
  * so they may contain balanced parentheses.
  */
 protected static String decodeDEC(String aToDecode, String aPreviousBlanks) {
   int vTIndex = aToDecode.indexOf("T(");
   int vPIndex = aToDecode.indexOf("P(");
   int vKIndex = aToDecode.indexOf("K(");
   int vIIndex = aToDecode.indexOf("I(");
   int vDIndex = aToDecode.indexOf("D(");
   int vXIndex = aToDecode.indexOf("X(");
   int vOIndex = aToDecode.indexOf("O(");
   int vRestoIndex = -1;
   String vT = "";
   String vP = "";
   String vK = "";
   // These placeholder values mark options that are missing. An I( or D( without its closing brace
   // gives an empty value instead.
   String vI = "No Intest ";
   String vD = "No Desc ";
   String vX = "";
   String vO = "";
   String vResto = "";

   int vLastIndex = vTIndex;

   if (vTIndex > -1){
     String vStringaSenzaT = new String(aToDecode.substring(vTIndex + 2));
     vRestoIndex= getClosingBraceIndex(vStringaSenzaT);
     vT = new String(vStringaSenzaT.substring(0, vRestoIndex));
   }

   if (vPIndex > -1){
     String vStringaSenzaP = new String(aToDecode.substring(vPIndex + 2));
     vRestoIndex= getClosingBraceIndex(vStringaSenzaP);
     vP = new String(vStringaSenzaP.substring(0, vRestoIndex));
     vLastIndex=vPIndex + 2 + vRestoIndex;
   }

   if (vKIndex > -1){
     String vStringaSenzaK = new String(aToDecode.substring(vKIndex + 2));
     int vCloseKIndex = getClosingBraceIndex(vStringaSenzaK);
     if (vCloseKIndex > -1)
       vK = new String(vStringaSenzaK.substring(0, vCloseKIndex));
     else vK = "";
     vRestoIndex = vCloseKIndex;
     vLastIndex=vKIndex + 2 + vRestoIndex;
   }

   if (vIIndex > -1){
     String vStringaSenzaI = new String(aToDecode.substring(vIIndex + 2));
     vRestoIndex= getClosingBraceIndex(vStringaSenzaI);
     int vCloseIIndex = getClosingBraceIndex(vStringaSenzaI);
     if (vCloseIIndex > -1)
      vI = new String(vStringaSenzaI.substring(0, vCloseIIndex));
      else vI = "";
      // Heading and description go into XML attributes, so blanks, '<', '>' and quotes are
      // replaced with entities.
      vI = StringUtility.replacePattern(StringUtility.replacePattern(StringUtility.replacePattern(StringUtility.replacePattern(vI, " ", "&#160;"), ">", "&gt;"), "<", "&lt;"), "\"", "&quot;");
     vLastIndex=vIIndex + 2 + vRestoIndex;
   }
   if (vDIndex > -1){
     String vStringaSenzaD = new String(aToDecode.substring(vDIndex + 2));
     vRestoIndex= getClosingBraceIndex(vStringaSenzaD);
     int vCloseDIndex = getClosingBraceIndex(vStringaSenzaD);
     if (vCloseDIndex > -1)
      vD = new String(vStringaSenzaD.substring(0, vCloseDIndex));
     else vD = "";
     vD = StringUtility.replacePattern(StringUtility.replacePattern(StringUtility.replacePattern(StringUtility.replacePattern(vD, " ", "&#160;"), ">", "&gt;"), "<", "&lt;"), "\"", "&quot;");
     vLastIndex=vDIndex + 2 + vRestoIndex;
   }

   // The option that appears later in the text is parsed last, so vLastIndex ends at the rightmost
   // closing brace and the trailing text is taken from there.
   if (vXIndex > vOIndex){
     if (vOIndex > -1){
       String vStringaSenzaO = new String(aToDecode.substring(vOIndex + 2));
       vRestoIndex = getClosingBraceIndex(vStringaSenzaO);
       vO = new String(vStringaSenzaO.substring(0, getClosingBraceIndex(vStringaSenzaO)));
       vLastIndex=vOIndex + 2 + vRestoIndex;
     } else if (vIIndex == -1) vO = "K";
       else vO = "I";
     if (vXIndex > -1){
       String vStringaSenzaX= new String(aToDecode.substring(vXIndex + 2));
       // An X value containing '}' is read up to that brace, dropping its first character;
       // otherwise the value is read up to the matching ')'.
       if (vStringaSenzaX.indexOf("}") > -1){
         vRestoIndex = vStringaSenzaX.indexOf("}") + 1;
         vX = vStringaSenzaX.substring(1,vStringaSenzaX.indexOf("}"));
         vLastIndex=vXIndex + 2 + vRestoIndex;
       } else {
         vRestoIndex = getClosingBraceIndex(vStringaSenzaX);
         vX = new String(vStringaSenzaX.substring(0, getClosingBraceIndex(vStringaSenzaX)));
         vLastIndex=vXIndex + 2 + vRestoIndex;
       }
     }
   } else {
       if (vXIndex > -1){
         String vStringaSenzaX= new String(aToDecode.substring(vXIndex + 2));
         if (vStringaSenzaX.indexOf("}") > -1){
           vRestoIndex = vStringaSenzaX.indexOf("}") + 1;
           vX = new String(vStringaSenzaX.substring(1, vStringaSenzaX.indexOf("}")));
           vLastIndex=vXIndex + 2 + vRestoIndex;
         } else {
           vRestoIndex = getClosingBraceIndex(vStringaSenzaX);
           vX = new String(vStringaSenzaX.substring(0, getClosingBraceIndex(vStringaSenzaX)));
           vLastIndex=vXIndex + 2 + vRestoIndex;
         }
       }
       if (vOIndex > -1){
         String vStringaSenzaO = new String(aToDecode.substring(vOIndex + 2));
         vRestoIndex = getClosingBraceIndex(vStringaSenzaO);
         vO = new String(vStringaSenzaO.substring(0, getClosingBraceIndex(vStringaSenzaO)));
         vLastIndex=vOIndex + 2 + vRestoIndex;
       } else if (vIIndex == -1) vO = "K";
         else vO = "I";
   }
   // With no D option, the description stays empty, since vK is taken only when it is itself
   // empty.
   if ("No Desc ".equalsIgnoreCase(vD)) vD= ("".equalsIgnoreCase(vK)) ? vK : "";


   // vLastIndex is the index of the last closing brace (or of the first option when only T is
   // present). The text after it becomes the trailing text.
   if ( vLastIndex + 1 < aToDecode.length() ) vResto = new String(aToDecode.substring(vLastIndex + 1));
   else vResto = "";

   boolean vFunIsOverrideFromX = !"".equalsIgnoreCase(vX);
   String vFun="";
   // The default function depends on the type. J1 with PATHFILE opens a path, MB opens a DOC
   // document, and any other type uses the generic EXD call. A non-empty X always overrides the
   // default.
   if ("J1".equalsIgnoreCase(vT) && "PATHFILE".equalsIgnoreCase(vP))
     vFun = (vFunIsOverrideFromX) ? vX : "F(OPN;PATH;)1(" + vT + ";" + vP + ";" + vK + ")2(;;)3(;;)4(;;)5(;;)6(;;)P()";
   else if ("MB".equalsIgnoreCase(vT))
     vFun = (vFunIsOverrideFromX) ? vX : "F(HTM;JATRE_34C;DOC)1(" + vT + ";" + vP + ";" + vK + ")2(;;)3(OJ;*FILE;DOC)4(;;)5(;;)6(;;)P()";
   else vFun = (vFunIsOverrideFromX) ? vX : "F(EXD;*SCO;)1(" + vT + ";" + vP + ";" + vK + ")2(;;)3(;;)4(;;)5(;;)6(;;)P()";

   String vRetFun = aPreviousBlanks + INIT_TAG_STRING +
                   "<Oggetto Azione=\"Link\" Tipo=\"" + vT + "\"" +
                   " Parametro=\"" + vP + "\"" +
                   " Codice=\"" + vK + "\"" +
                   " Intestazione=\"" + vI + "\"" +
                   " Descrizione=\"" + vD + "\"" +
                   " Exec=\"" + vFun + "\"" +
                   " Layout=\"" + vO + "\"" +
                   " OverrideF=\"" + vFunIsOverrideFromX + "\"" +
                   "></Oggetto>" +
                   END_TAG_STRING + vResto;

   return vRetFun;
 }

 /**
  * Returns the index of the ')' that closes a group whose '(' has already been consumed, counting
  * nested pairs. For "a(b)c)x" the nested "(b)" is skipped and the result is 5. If no closing
  * brace exists, the result is the last index of the string (length - 1), and for an empty string
  * it is -1.
  */
 public static int getClosingBraceIndex(String aText){
   int vStackLevel = 0;
   int vCounter = 0;
   char[] vArr = aText.toCharArray();
   // The loop stops as soon as the level goes negative, so vCounter is one past the closing brace;
   // the final "- 1" brings it back onto the brace itself.
   while (vCounter < vArr.length  && vStackLevel >= 0){
     switch(vArr[vCounter]){
       case '(': vStackLevel ++; break;
       case ')': vStackLevel --; break;
     }
     vCounter ++;
   }
   return vCounter - 1;
 }


/**
 *
 * Ha il compito di effettuare il decoding di un TAG di tipo PARagrafo, relativo allo standard di documentazione
 * @param aToDecode String la stringa da decodificare
 * @param aCodeToClose String il codice di chiusura del tag PAR.END (se specificato, RIG.END)
 * @param aPreviousBlanks String i blank iniziali, prima del tag PAR (qualora esistano...)
 * @return String la stringa decodificata
 */
 protected static String decodePAR(String aToDecode, String aCodeToClose, String aPreviousBlanks) {
   String vPreviousBlanks = "";
   int vBRIndex = (aCodeToClose == null) ? aToDecode.indexOf("<br>") : aToDecode.indexOf(aCodeToClose);
   int vFIndex = aToDecode.indexOf("F(");
   int vLIndex = aToDecode.indexOf("L(");
   int vTIndex = aToDecode.indexOf("T(");
   int vRestoIndex = -1;
   String vF = "";
   String vL = "";
   String vT = "";
   String vResto = "";

   int vLastIndex = vFIndex;

   if (vFIndex > -1){
     String vStringaSenzaF = aToDecode.substring(vFIndex+2);
     // The F( and L( values are read without a check first, so a missing ')' throws before the
     // guarded read that follows.
     vF = vStringaSenzaF.substring(0, vStringaSenzaF.indexOf(")"));
     int vCloseFIndex = vStringaSenzaF.indexOf(")");
     if (vCloseFIndex > -1) vF = vStringaSenzaF.substring(0, vCloseFIndex);
     else vF = "";
     vLastIndex = (vCloseFIndex > -1) ? vFIndex + 2 + vCloseFIndex : vFIndex;
     vRestoIndex= vLastIndex; vLastIndex=vRestoIndex;
   }

   if (vLIndex > -1){
     String vStringaSenzaL = aToDecode.substring(vLIndex+2);
     vL = vStringaSenzaL.substring(0, vStringaSenzaL.indexOf(")"));
     int vCloseLIndex = vStringaSenzaL.indexOf(")");
     if (vCloseLIndex > -1) vL = vStringaSenzaL.substring(0, vCloseLIndex);
     else vL = "";
     vLastIndex = (vCloseLIndex > -1) ? vLIndex + 2 + vCloseLIndex : vLIndex;
     vRestoIndex= vLastIndex; vLastIndex=vRestoIndex;
   }

   if (vTIndex > -1) {
     String vStringaSenzaT = aToDecode.substring(vTIndex+2);
     int vCloseTIndex = vStringaSenzaT.indexOf(")");
     if (vCloseTIndex > -1) vT = vStringaSenzaT.substring(0, vCloseTIndex);
     else vT = "";
     vLastIndex = (vCloseTIndex > -1) ? vTIndex + 2 + vCloseTIndex : vTIndex;
     vRestoIndex= vLastIndex;
   }

   // vRestoIndex holds the position of the last closing brace found, checking F, then L, then T.
   // The paragraph body starts after it. When an explicit closing code is present, its length is
   // cut off the end.
   if (vRestoIndex > -1) {
     int vCut = vRestoIndex + 1;
     if (aToDecode.length() > vCut) {
       if (aCodeToClose != null)
        vResto = aToDecode.substring(vCut, aToDecode.length() - aCodeToClose.length());
       else vResto = aToDecode.substring(vCut);
     }
     else vResto = "";
   }

   String vOpenFont = "";
   String vCloseFont = "";
   if ("02".equalsIgnoreCase(vF)){
     vResto = vResto.replaceAll(" ", "&#160;");

   }
   // The body is split into list items on "<br>-". The text before the first separator is dropped
   // from the list. An unknown list type returns the body unchanged.
   String vListResto = getList(vResto, vL, "-");
   // List styles apply only when an L( option is present; otherwise the plain paragraph styles are
   // used.
   if (vResto != null && vLIndex > -1){
     if ("01".equalsIgnoreCase(vF)) {
       vOpenFont = PRE_PARLIST01; vCloseFont = POST_PARLIST01;
     } else if ("02".equalsIgnoreCase(vF)) {
         vOpenFont = PRE_PARLIST02; vCloseFont = POST_PARLIST02;
       } else if ("03".equalsIgnoreCase(vF)) {
           vOpenFont = PRE_PARLIST03; vCloseFont = POST_PARLIST03;
         } else if ("04".equalsIgnoreCase(vF)) {
             vOpenFont = PRE_PARLIST04; vCloseFont = POST_PARLIST04;
           }
   }
   else if ("01".equalsIgnoreCase(vF)) {
     vOpenFont = PRE_PAR01; vCloseFont = POST_PAR01;
   } else if ("02".equalsIgnoreCase(vF)) {
       vOpenFont = PRE_PAR02; vCloseFont = POST_PAR02;
     } else if ("03".equalsIgnoreCase(vF)) {
         vOpenFont = PRE_PAR03; vCloseFont = POST_PAR03;
       } else if ("04".equalsIgnoreCase(vF)) {
           vOpenFont = PRE_PAR04; vCloseFont = POST_PAR04;
         }

   vResto = vListResto;
   String vTitle = new String(vT.trim());
   return vOpenFont + vPreviousBlanks + vTitle + vPreviousBlanks + vResto + vCloseFont;


 }


   /**
    * Trasforma una stringa in un lista ordinabile dal browser, inserendo i tag di html necessari a
    * selezionare il formato della lista
    * @param aListContent String il contenuto della lista, separato dal token dash (default -)
    * @param aListType String il codice del formato di lista (NUM, LET o PUN)
    * @param aListSeparator String il token da usare come separatore del contenuto si campi della lista, di default "-";
    * @return String la stringa formattata in lista di HTML
    */
   public static String getList(String aListContent, String aListType, String aListSeparator) {

     // Element 0 is the text before the first "<br>" + separator and is never turned into an item.
     // For "x<br>-a<br>-b", the items are "a" and "b".
     String[] vSplitted = aListContent.split("<br>"+aListSeparator);

     // aListType must not be null; an empty type yields no list markup.
     String vListStarter = (aListType.equalsIgnoreCase("NUM")) ? "<ol start=1 type=1>" :
                            (aListType.equalsIgnoreCase("LET")) ? "<ol start=1 type=A>" :
                            (aListType.equalsIgnoreCase("PUN")) ? "<ul type=disc>" : null;
     String vListEnder = (aListType.equalsIgnoreCase("NUM")) ? "</ol>" :
                          (aListType.equalsIgnoreCase("LET")) ? "</ol>" :
                          (aListType.equalsIgnoreCase("PUN")) ? "</ul>" : null;

     String vListContent = "";

     if (vListStarter != null) {
       vListContent = vListContent.concat(vListStarter);
       for (int i = 1; i < vSplitted.length; i ++) {
         vListContent = vListContent.concat("<li>" + vSplitted[i] + "</li>");
       }
       vListContent = vListContent.concat(vListEnder);

     }
     else vListContent = aListContent;

     return vListContent;

   }


 /** Genera il testo di visualizzazione di un TAG di tipo INTerno
   * @param aToDecode String la stringa da decodificare, nuovo formato
   * @return String la stringa da visualizzare nel browser
   */
 public String decodeINT(String aToDecode) {
   return decodeINT(aToDecode, false);
 }
 /** Genera il testo di visualizzazione di un TAG di tipo INTerno
   * @param aToDecode String la stringa da decodificare, nuovo formato
   * @param aExploded boolean flag esploso a attualmente impostato di default a false
   * @return String la stringa da visualizzare nel browser
   */
 public String decodeINT(String aToDecode, boolean aExploded) {
   // Drops the three-character "INT" code and one optional following blank. The first
   // "<br>"-separated row becomes the visible label, and the other rows become the escaped popup
   // body.
   String vCleaned = aToDecode.substring(3);
   if (vCleaned.startsWith(" "))
    vCleaned = new String(vCleaned.substring(1));
   String[] vRows = vCleaned.split("<br>");
   String vRet = "";
   if (!aExploded) {
     String vFirstRow = vRows[0];
     vRet = PRE_INT + vFirstRow + POST_INT;

     String vIntContentString = "";
     for (int i = 1; i < vRows.length; i ++) {
       String vThisRow = vRows[i];
       String vNewTagCore = vThisRow.replaceAll("<br>", "\n");
       vNewTagCore = vNewTagCore.replaceAll("<", "&lt;");
       vNewTagCore = vNewTagCore.replaceAll(">", "&gt;");
       vNewTagCore = vNewTagCore.replaceAll("\n", "<br>");
       vIntContentString = vIntContentString + "<br>" + vNewTagCore;
     }
     String vPopupText = PRE_INT_CONTENT + vIntContentString + POST_INT_CONTENT;
     vRet = vRet + vPopupText;
     // la pausa garantisce chiavi distinte basate sul tempo corrente
     try {
       Thread.sleep(100);
     }
     catch (InterruptedException ex){}
     long vKey = System.currentTimeMillis();
     if (iPopupTextHash == null) iPopupTextHash = new Hashtable();
     iPopupTextHash.put(Long.toString(vKey), vRet);
     // The visible result is only a Popup object holding the first row; the full HTML is read back
     // from iPopupTextHash using vKey.
     vRet = INIT_TAG_STRING +
            "<Oggetto Azione=\"Popup\" Codice=\"" + vKey + "\">" +
            "<![CDATA[" + vFirstRow + "]]></Oggetto>" +
            END_TAG_STRING;
   }
   else {
     String vFirstRow = PRE_R_ + vRows[0] + POST_R_;
     vRet = vFirstRow;
     // In exploded mode the first row appears twice: once highlighted, then again as the first
     // plain row, because the loop starts at 0.
     for (int i = 0; i < vRows.length; i ++) {
       vRet = vRet + "<br>" + vRows[i];
     }
   }

   return vRet;

 }

 /**
  * Metodo attivato all'inizio del processo interpretativo dei tag XML, anteriormente all'interpretazione del testo.
  * @param aStringToClean String la stringa contenente il testo e i tag xml
  * @return String la stringa in cui i tag di XML sono stati svincolati dalla presenza delle coppie di tag
  * .XML e .XML.END
  */
 public static String convertXmlChars(String aStringToClean) {
   // Text before the first XML_START_TAG is kept as it is. Each later chunk is escaped only when
   // it contains XML_END_TAG. Otherwise the start marker is put back and the chunk is left
   // untouched.
   String[] vParsedTags = aStringToClean.split(XML_START_TAG);
   String vReturnText = vParsedTags[0];
   if (vParsedTags.length > 1)
   {
     for (int i = 1; i < vParsedTags.length; i++)
     {
       String vToken = vParsedTags[i];

       if (vToken.indexOf(XML_END_TAG) > -1)
       {
         vReturnText =  vReturnText + decodeXML(vToken);
       }
       else
       {
         vReturnText = vReturnText + XML_START_TAG + vToken;
       }
     }
   }

   return vReturnText;
 }


 public static String convertXmlCharsReverse(String aStringToClean) {
   // Reverse pairing of convertXmlChars: each chunk before an XML_END_TAG is escaped from its
   // XML_START_TAG onward. When the text contains no XML_END_TAG at all, the result is the empty
   // string, not the input.
   String[] vParsedTags = aStringToClean.split(XML_END_TAG);
   String vReturnText = "";

   if (vParsedTags.length > 1)
   {
     for (int i = 0; i < vParsedTags.length - 1; i++)
     {
       String vToken = vParsedTags[i];

       if (vToken.indexOf(XML_START_TAG) > -1)
       {
         vReturnText =  vReturnText + decodeXMLReverse(vToken);
       }
       else
       {
         vReturnText = vReturnText + vToken + XML_END_TAG;
       }
     }
     vReturnText = vReturnText + vParsedTags[vParsedTags.length - 1];
   }

   return vReturnText;
 }


  /**
   * Punto di interpretazione dei tag e quindi di conversione del testo da XML a HTML.
   * @param aContent String la stringa contenente i tag da interpretare
   * @return String la stringa
   */
  public String convertTag(String aContent) {

    return convertTag(aContent, false);

  }

  /**
   * Versione statica dell'interprete.<br>
   * Utilizzata dal metodo statico staticHTMLProvider
   * @param aContent String  il testo da interpretare
   * @return String il testo interpretato, secondo gli standard delle specifiche di documentazione
   */
  public static String convertTagStatically(String aContent) {
    String vReturnText = convertXmlChars(aContent);
    vReturnText = vReturnText.replaceAll("_&_", "&");

    // The text is split on "_n_" so that each piece ends where a formatting run is closed. Every
    // piece except the last is passed through replaceUnderscoreTagReverse. The last piece follows
    // the final "_n_" (or is the whole text), so it is appended as it stands.
    String[] vUnderscoreParsedTags = vReturnText.split("_n_");
    vReturnText = "";
    for (int i = 0; i < vUnderscoreParsedTags.length - 1; i ++) {

      String vPart = replaceUnderscoreTagReverse(vUnderscoreParsedTags[i])  ;
      if (isDebugging())
       LogManager.logSYSOUT("Concateno " + vPart);
      vReturnText = vReturnText.concat(vPart);

    }
    vReturnText = vReturnText.concat(vUnderscoreParsedTags[vUnderscoreParsedTags.length-1]);
    String vToken= "";
    String vSuperToken= "";

    String[] vParsedTags = vReturnText.split("::");
    vReturnText = vParsedTags[0];
    if (vParsedTags.length > 1) {
      for (int i=1; i < vParsedTags.length; i++) {

        vToken = vParsedTags[i];

        String vStartingBlanks = "";
        String vRestOfTagCode= "";
        String vClosingCode = "";
        String vCodeToClose = null;

        if (vToken.length() > 2) {
          vRestOfTagCode = vToken.substring(0, 3);
          vClosingCode = vRestOfTagCode + ".END";
          // Same .END pairing as in the instance convertTag. Here the remainder of the following
          // token is not trimmed.
          if ((i + 1 < vParsedTags.length) && vParsedTags[i+1].startsWith(vClosingCode) ) {

            vToken = vToken.concat(vClosingCode);
            vCodeToClose = vClosingCode;
            vParsedTags[i+1] = new String(vParsedTags[i+1].substring(vClosingCode.length()));
          }
        }
        int vBRIndex = (vCodeToClose != null) ? vToken.indexOf(vCodeToClose) : vToken.indexOf("\n");

        String vCloserToken = vToken;
        String vRestOfCloserToken= "";

        if (vBRIndex > -1) {
          vCloserToken = (vCodeToClose != null) ? vToken.substring(0,vBRIndex + vCodeToClose.length()) : vToken.substring(0,vBRIndex);
          vRestOfCloserToken =  (vCodeToClose != null) ? vToken.substring(vBRIndex + vCodeToClose.length()) : vToken.substring(vBRIndex);
        }

        vToken = vCloserToken;

        if (vToken.startsWith("DEC")) {

          vReturnText = vReturnText + "<br>";
          String vDecoded = decodeDEC(vToken, vStartingBlanks);

          vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));

        } else if (vToken.startsWith("PAR")) {

          vReturnText = vReturnText + "<br>";
          int vF04Index = vToken.indexOf("F(04)");
          int vBrInternalIndex = vToken.indexOf("<br>");
          // un PAR con F(04) ingloba i tag seguenti fino al PAR.END
          if ((vF04Index > -1) && ((vF04Index < vBrInternalIndex) || (vBrInternalIndex < 0))) {
              vSuperToken = vToken + "<br>";
              boolean vChanged = false;
            for (int j = i + 1; j < vParsedTags.length; j++) {
              vSuperToken += "::" + vParsedTags[j];
              if (j + 1 >= vParsedTags.length) {
                vSuperToken = vToken;
                vChanged = false;
                break;
              } else if (vParsedTags[j + 1].startsWith("PAR.END"))  {
                vParsedTags[j+1] = (new String(vParsedTags[j + 1].substring("PAR.END".length()))).trim();
                vChanged = true;
                i = j;
                break;
              }
              else vChanged = true;
            }
            if (vChanged) vToken = vSuperToken;
         }
          String vDecoded = decodePAR(vToken, vCodeToClose, vStartingBlanks);

          vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));

        } else if (vToken.startsWith("IMG")) {

          vReturnText = vReturnText + "<br>";
          String vDecoded = decodeIMG(vToken, vStartingBlanks);

          vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));

        } else if (vToken.startsWith("INT")) {

          vReturnText = vReturnText + "<br>";
          // The static path always renders INT in the expanded form, because it has no instance
          // popup table.
          String vDecoded = decodeINTStatically(vToken.concat(vRestOfCloserToken));

          vReturnText = vReturnText.concat(vDecoded);

        } else if (vToken.startsWith("FIN")) {

          String vRestText = vToken.substring("FIN".length());
          vReturnText = vReturnText.concat("").concat(vRestText).concat(vRestOfCloserToken);

        } else if (vToken.startsWith("T0") || vToken.startsWith("TI")) {

          vReturnText = vReturnText + "<br>";
          String vDecoded = decodeTIT(vToken, vStartingBlanks);

          vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));

        } else if (vToken.startsWith("FLD")) {
          vReturnText = vReturnText + "<br>";
          String vDecoded = decodeFLD(vToken);
          vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));

        } else if (vToken.startsWith("CMD")) {
          vReturnText = vReturnText + "<br>";
          String vDecoded = decodeCMD(vToken);
          vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));

        } else if (vToken.startsWith("R0")) {

          vReturnText = vReturnText + "<br>";
          String vDecoded = decodeRIG(vToken, vCodeToClose, vStartingBlanks);
          vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));


        } else if (vToken.startsWith("IF")) {

          vReturnText = vReturnText + "<br>";
          vReturnText = vReturnText.concat(decodeIF(vToken).concat(vRestOfCloserToken));

        } else if (vToken.indexOf(".END")>=0 && vToken.indexOf(".END") < 4) {
          vReturnText = vReturnText.concat(vToken.substring(vToken.indexOf(".END") + ".END".length())).concat(vRestOfCloserToken);

        } else {
          // Unlike the instance version, unknown tags lose their "::" prefix and no "<br>" is
          // added.
          vReturnText = vReturnText.concat(vToken).concat(vRestOfCloserToken);

        }
      }
    }
    return vReturnText;
  }

  /**
   * Versione speciale di decodeINT, utilizzata dall'interprete dei tags statico
   * @param aToDecode String il valore da interpretare e tradurre in HTML
   * @return String il valore interpretato
   */
  public static String decodeINTStatically(String aToDecode) {
    String vCleaned = aToDecode.substring(3);
    if (vCleaned.startsWith(" "))
     vCleaned = new String(vCleaned.substring(1));
    String[] vRows = vCleaned.split("<br>");
    String vRet = "";

     String vFirstRow = PRE_R_ + vRows[0] + POST_R_;
     vRet = vFirstRow;
     for (int i = 0; i < vRows.length; i ++) {
       vRet = vRet + "<br>" + vRows[i];
     }

   return vRet;
  }

  /**
   * Versione propria del metodo di estrapolazione dei tags dal documento XML.
   * @param aContent String
   * @param aExploded boolean
   * @return String
   */
  public String convertTag(String aContent,  boolean aExploded) {

    String vReturnText = convertXmlChars(aContent);
    vReturnText = vReturnText.replaceAll("_&_", "&");

    // Same "_n_" split as in convertTagStatically. Every piece except the last has its inline tag
    // converted; the last piece is appended unchanged.
    String[] vUnderscoreParsedTags = vReturnText.split("_n_");
    vReturnText = "";
    for (int i = 0; i < vUnderscoreParsedTags.length - 1; i ++) {

      String vPart = replaceUnderscoreTagReverse(vUnderscoreParsedTags[i])  ;
      if (isDebugging())
       LogManager.logSYSOUT("Concateno " + vPart);
      vReturnText = vReturnText.concat(vPart);

    }
    vReturnText = vReturnText.concat(vUnderscoreParsedTags[vUnderscoreParsedTags.length-1]);

    // After the split on "::", every token after the first begins with a tag code such as DEC,
    // PAR, R01 or T02. Text placed before the first "::" is passed through unchanged.
    String[] vParsedTags = vReturnText.split("::");
    vReturnText = vParsedTags[0];
    String vToken= "";
    if (vParsedTags.length > 1) {
      for (int i=1; i < vParsedTags.length; i++) {

        vToken = vParsedTags[i];

        // Empty tokens, from consecutive "::" separators, are skipped entirely.
        if (vToken.length() >= 1) {
          String vStartingBlanks = "";
          String vRestOfTagCode= "";
          String vClosingCode = "";
          String vCodeToClose = null;

          // When the next token starts with this tag's own three-character code followed by
          // ".END", that closing marker is moved onto the current token. It is then stripped from
          // the next token, so the tag's body runs up to the explicit end instead of stopping at
          // the first newline.
          if (vToken.length() > 2) {
            vRestOfTagCode = vToken.substring(0, 3);
            vClosingCode = vRestOfTagCode + ".END";
            if ((i + 1 < vParsedTags.length) && (vParsedTags[i + 1].startsWith(vClosingCode)) ) {

              vToken = vToken.concat(vClosingCode);
              vCodeToClose = vClosingCode;
              vParsedTags[i+1] = (new String(vParsedTags[i+1].substring(vClosingCode.length()))).trim();
            }
          }
          // Without an explicit .END, a tag ends at the first newline; everything from that
          // newline onward is passed through after the decoded tag.
          int vBRIndex = (vCodeToClose != null) ? vToken.indexOf(vCodeToClose) : vToken.indexOf("\n");
          String vCloserToken = vToken;
          String vRestOfCloserToken= "";
          if (vBRIndex > -1) {
            vCloserToken = (vCodeToClose != null) ? vToken.substring(0,vBRIndex + vCodeToClose.length()) : vToken.substring(0,vBRIndex);

            vRestOfCloserToken =  (vCodeToClose != null) ? vToken.substring(vBRIndex + vCodeToClose.length()) : vToken.substring(vBRIndex);

          }

          vToken = vCloserToken;


          if (vToken.startsWith("DEC")) {

            vReturnText = vReturnText + "<br>";
            String vDecoded = decodeDEC(vToken, vStartingBlanks);

            vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));

          } else if (vToken.startsWith("PAR")) {

            vReturnText = vReturnText + "<br>";
            int vF04Index = vToken.indexOf("F(04)");
            int vBrInternalIndex = vToken.indexOf("<br>");
            // un PAR con F(04) ingloba i tag seguenti fino al PAR.END
            if ((vF04Index > -1) && ((vF04Index < vBrInternalIndex) || (vBrInternalIndex < 0))) {
                String vSuperToken = vToken + "<br>";
                boolean vChanged = false;
              // The later tokens are glued back together with "::" until a PAR.END is found. Then
              // i skips past them so the outer loop does not decode them again. If the tokens run
              // out without a PAR.END, the original token is kept and nothing is swallowed.
              for (int j = i + 1; j < vParsedTags.length; j++) {
                vSuperToken += "::" + vParsedTags[j];
                if (j + 1 >= vParsedTags.length) {
                  vSuperToken = vToken;
                  vChanged = false;
                  break;
                } else if (vParsedTags[j + 1].startsWith("PAR.END"))  {
                  vParsedTags[j+1] = (new String(vParsedTags[j + 1].substring("PAR.END".length()))).trim();
                  vChanged = true;
                  i = j;
                  break;
                }
                else vChanged = true;
              }
              if (vChanged) vToken = vSuperToken;
           }
            String vDecoded = decodePAR(vToken, vCodeToClose, vStartingBlanks);

            vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));

          } else if (vToken.startsWith("IMG")) {

            vReturnText = vReturnText + "<br>";
            String vDecoded = decodeIMG(vToken, vStartingBlanks);

            vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));

          } else if (vToken.startsWith("INT")) {

            vReturnText = vReturnText + "<br>";
            String vDecoded = decodeINT(vToken.concat(vRestOfCloserToken), aExploded);

            vReturnText = vReturnText.concat(vDecoded);

          } else if (vToken.startsWith("FIN")) {

            String vRestText = vToken.substring("FIN".length());
            vReturnText = vReturnText.concat("").concat(vRestText).concat(vRestOfCloserToken);

          } else if (vToken.startsWith("T0") || vToken.startsWith("TI")) {

             vReturnText = vReturnText + "<br>";
            String vDecoded = decodeTIT(vToken, vStartingBlanks);

            vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));

          } else if (vToken.startsWith("FLD")) {

            vReturnText = vReturnText + "<br>";
            String vDecoded = decodeFLD(vToken);

            vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));

          } else if (vToken.startsWith("CMD")) {

            vReturnText = vReturnText + "<br>";
            String vDecoded = decodeCMD(vToken);

            vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));

          } else if (vToken.startsWith("R0")) {

            vReturnText = vReturnText + "<br>";
            String vDecoded = decodeRIG(vToken, vCodeToClose, vStartingBlanks);

            vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));


          } else if (vToken.startsWith("IF")) {

            vReturnText = vReturnText + "<br>";
            vReturnText = vReturnText.concat(decodeIF(vToken).concat(vRestOfCloserToken));

          } else if (vToken.indexOf(".END")>=0 && vToken.indexOf(".END") < 4) {
            vReturnText = vReturnText.concat(vToken.substring(vToken.indexOf(".END") + ".END".length())).concat(vRestOfCloserToken);

          } else {
            // Unknown tags are written back with their "::" prefix, so the text is not lost and
            // stays visible.
            vReturnText = vReturnText.concat("::").concat(vToken).concat("<br>").concat(vRestOfCloserToken);
          }

        }
      }
    }
    return vReturnText;
  }

  /**
   * Wraps the text after the first inline tag found in this fragment with that tag's HTML. The
   * fragment is one piece produced by splitting on "_n_", so the closing HTML goes at its end. The
   * order of the checks decides which tag wins when several are present. With no tag the text is
   * returned unchanged.
   */
  public static String replaceUnderscoreTagReverse(String aText) {
     String vRetText = aText;
     String vStartTag = PRE_;
     String vCloseTag = POST_;
     int vTagIndex = -1;
     if (vRetText.indexOf("_h_")  > -1) { // Intensità alta
       vTagIndex = vRetText.indexOf("_h_");
       vStartTag = PRE_h_;
       vCloseTag = POST_h_;
     } else if (vRetText.indexOf("_u_")  > -1) { // Sottolineato
       vTagIndex = vRetText.indexOf("_u_");
       vStartTag = PRE_u_;
       vCloseTag = POST_u_;
     } else if (vRetText.indexOf("_B_")  > -1) { // Rosa
       vTagIndex = vRetText.indexOf("_B_");
       vStartTag = PRE_B_;
       vCloseTag = POST_B_;
     } else if (vRetText.indexOf("_R_")  > -1) { // Verde chiaro
       vTagIndex = vRetText.indexOf("_R_");
       vStartTag = PRE_R_;
       vCloseTag = POST_R_;
     } else if (vRetText.indexOf("_r_")  > -1) { // Rosso sottolineato
       vTagIndex = vRetText.indexOf("_r_");
       vStartTag = PRE_r_;
       vCloseTag = POST_r_;
     } else if (vRetText.indexOf("_1_")  > -1) { // Rosso grande
       vTagIndex = vRetText.indexOf("_1_");
       vStartTag = PRE_1_;
       vCloseTag = POST_1_;
     } else if (vRetText.indexOf("_2_")  > -1) { // Blu grande
       vTagIndex = vRetText.indexOf("_2_");
       vStartTag = PRE_2_;
       vCloseTag = POST_2_;
     } else if (vRetText.indexOf("_3_")  > -1) { // Verde scuro grande
       vTagIndex = vRetText.indexOf("_3_");
       vStartTag = PRE_3_;
       vCloseTag = POST_3_;
     } else if (vRetText.indexOf("_4_")  > -1) { // Rosa grande
       vTagIndex = vRetText.indexOf("_4_");
       vStartTag = PRE_4_;
       vCloseTag = POST_4_;
     } else if (vRetText.indexOf("_5_")  > -1) { // Verde chiaro grande
         vTagIndex = vRetText.indexOf("_5_");
         vStartTag = PRE_5_;
         vCloseTag = POST_5_;
     } else if (vRetText.indexOf("_7_")  > -1) { // Rosso
       vTagIndex = vRetText.indexOf("_7_");
       vStartTag = PRE_7_;
       vCloseTag = POST_7_;
     } else if (vRetText.indexOf("_8_")  > -1) { // Blu
       vTagIndex = vRetText.indexOf("_8_");
       vStartTag = PRE_8_;
       vCloseTag = POST_8_;
     } else if (vRetText.indexOf("_9_")  > -1) { // Verde scuro
       vTagIndex = vRetText.indexOf("_9_");
       vStartTag = PRE_9_;
       vCloseTag = POST_9_;
     }



     // The cut uses the length of "_n_" for every tag; this is correct only because all inline
     // tags are exactly three characters long.
     if (vTagIndex > -1) {
       String vPreTagText = aText.substring(0, vTagIndex);
       String vTagText = aText.substring(vTagIndex + "_n_".length());
       vRetText = vPreTagText + vStartTag + vTagText + vCloseTag;
     }


     return vRetText;
   }

   public static String replaceUnderscoreTag(String aText, String aTagCar) {
      String vTagCar = aTagCar;
      String vRetPart = aText;
      String vStartTag =PRE_;
      String vCloseTag =POST_;

      if ("_n_".equalsIgnoreCase(vTagCar)) {
        vStartTag = "";

        vCloseTag = "";

      } else if ("_h_".equalsIgnoreCase(vTagCar)) {
        vStartTag = PRE_h_;
        vCloseTag = POST_h_;

      } else if ("_u_".equalsIgnoreCase(vTagCar)) {
        vStartTag = PRE_u_;

        vCloseTag = POST_u_;

      } else if ("_B_".equalsIgnoreCase(vTagCar)) {
        vStartTag = PRE_B_;

        vCloseTag = POST_B_;

      } else if ("_R_".equals(vTagCar)) {
        vStartTag = PRE_R_;

        vCloseTag = POST_R_;

      } else if ("_r_".equals(vTagCar)) {
        vStartTag = PRE_r_;

        vCloseTag = POST_r_;

      } else  if ("_1_".equalsIgnoreCase(vTagCar)) {
        vStartTag = PRE_1_;

        vCloseTag = POST_1_;

      } else if ("_2_".equalsIgnoreCase(vTagCar)) {
        vStartTag = PRE_2_;

        vCloseTag = POST_2_;

      } else if ("_3_".equalsIgnoreCase(vTagCar)) {
        vStartTag = PRE_3_;

        vCloseTag = POST_3_;

      } else if ("_4_".equalsIgnoreCase(vTagCar)) {
        vStartTag = PRE_4_;

        vCloseTag = POST_4_;

      } else if ("_5_".equalsIgnoreCase(vTagCar)) {
           vStartTag = PRE_5_;

           vCloseTag = POST_5_;

      } else if ("_7_".equalsIgnoreCase(vTagCar)) {
        vStartTag = PRE_7_;

        vCloseTag = POST_7_;

      } else if ("_8_".equalsIgnoreCase(vTagCar)) {
        vStartTag = PRE_8_;

        vCloseTag = POST_8_;

      } else if ("_9_".equalsIgnoreCase(vTagCar)) {
        vStartTag = PRE_9_;

        vCloseTag = POST_9_;

      }


      // Wraps only when "_n_" is present and not at position 0: the opening HTML goes in front,
      // and the first "_n_" becomes the closing HTML.
      int vIsCloseIndex = vRetPart.indexOf("_n_");
      if (vIsCloseIndex == -1 || vIsCloseIndex == 0){
      // Testo normale
      } else {
        vRetPart = vStartTag.concat(vRetPart);
        vRetPart = StringUtility.replaceOnce(vRetPart, "_n_", vCloseTag);
      }
      return vRetPart;
    }



  public void parseDocumentElement(javax.swing.text.Element[] aEls) {
   for (int i = 0; i < aEls.length; i ++) {
     AttributeSet vSet = aEls[i].getAttributes();
     Enumeration vEnum = vSet.getAttributeNames();

     while (vEnum.hasMoreElements()) {
       Object vObj = vEnum.nextElement();
       LogManager.logSYSOUT(vObj.toString() + " -- " + vSet.getAttribute(vObj).toString());
     }
   }

  }
  public void findText(String aTextToFind) {
    javax.swing.text.Document vDoc = iViewerPanel.getTextPane().getDocument();
    javax.swing.text.Element[] vEls = vDoc.getRootElements();
    parseDocumentElement(vEls);
    try {
      // The search continues from iSearchPointer, so repeated calls find successive matches. Once
      // there are no further matches, the pointer stays where it is.
      String vTotText = vDoc.getText(0, vDoc.getLength()).substring(iSearchPointer);
      int vStartLocation = vTotText.indexOf(aTextToFind);
      if (vStartLocation != -1 && vTotText!= null){
        vStartLocation += iSearchPointer;
        iSearchPointer = vStartLocation + aTextToFind.length();
        iViewerPanel.getTextPane().select(vStartLocation, iSearchPointer);
      }
    } catch (Exception ex){
        LogManager.error(ex);
    }

  }
  /**
   * Collects the HREF of every anchor in the displayed HTML. Any failure is logged, and the links
   * found so far are returned.
   */
  public String[] getLinks(){
     List result = new ArrayList();
     try
     {
       HTMLDocument.Iterator it = ( (HTMLDocument) iViewerPanel.getTextPane().
                                   getDocument()).getIterator(HTML.Tag.A);
       while (it.isValid())
       {
         SimpleAttributeSet s = (SimpleAttributeSet) it.getAttributes();
         String link = (String) s.getAttribute(HTML.Attribute.HREF);
         if (link != null)
           result.add(link);
         it.next();
       }
     }
     catch (Exception e)
     {LogManager.error(e);}
     return (String[]) result.toArray(new String[result.size()]);
  }


  public static String getDocXML(UIFunInputStructure aStr, MainGuiFrame aFrame){
    return UIXmlProvider.readXml(aFrame, aStr);
  }

  protected String getDocXML() {
    return getDocXML(getFunInputStructure(), getFather());
  }

  public JTextPane getTextPane(){
    return iViewerPanel.getTextPane();
  }

  public String getModuleCode() {
    return "UIDOCVIEWER_MODULE";
  }

  public boolean isMenuModule() {
    return true;
  }

  private void launchEditor(){
    UIFunInputStructure vStruct = getFunInputStructure();
    UIFunInputStructure vNewStruct = vStruct.cloneIt();
    vNewStruct.setProgramma("EDT");
    vNewStruct.setFunzione("*EDTLET");
    vNewStruct.setMetodo("");
    vNewStruct.setModoGrafico("NFI");
    getMainFrame().guiActionRequested(new FunctionToGuiEventDecoder(this).getGuiEvent(vNewStruct.toString()));

  }

  /** Fornisce una lista delle funzioni aggiunte alla lista delle azioni permesse, utile agli sviluppatori
  * per aggiungere azioni o scorciatoie alle azioni fisse del Loocup.
  * <br>Una azione rappresentata da un oggetto di tipo CustomActionKeyFunction.
  * @return ArrayList la lista con le azioni abilitate
  */
  public ArrayList<CustomActionKeyFunction> getAddedCustomActionList(){

    ArrayList<CustomActionKeyFunction> vRetTable = new ArrayList();
    // Nested viewers expose no extra actions.
    if (isNested())
      return vRetTable;

    KeyStroke vEditStroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_E,
       java.awt.event.InputEvent.CTRL_DOWN_MASK, true);
    FunctionKeyObject vEditButtonKey = new FunctionKeyObject(vEditStroke,
       LangManager.getMessage("DLP.0279"));
    UIAbstractAction vEditAction = new UIAbstractAction(this){
      private static final long serialVersionUID = 1L;
      public void performLoocupAction(){
        launchEditor();
      }
    };
    vRetTable.add(getCustomActionHashRow(vEditStroke, vEditButtonKey, vEditAction));

    KeyStroke vHTMLStroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_H,
       java.awt.event.InputEvent.CTRL_DOWN_MASK, true);
    FunctionKeyObject vHTMLButtonKey = new FunctionKeyObject(vHTMLStroke,
       "HTML");
    UIAbstractAction vHTMLAction = new UIAbstractAction(this){
      private static final long serialVersionUID = 1L;
      public void performLoocupAction(){
        try{
          File vFile = FileUtility.createTempFile(
                                MainGuiFrame.getServerSessionID(),
                                "DOC",
                                "test_" + Calendar.getInstance().getTimeInMillis() +
                                ".html");
          PrintWriter vWriter = new PrintWriter(new FileWriter(vFile));
          String vText = iViewerPanel.getTextPane().getText();
          BufferedReader vReader = new BufferedReader(new StringReader(vText));
          String vRow = "";
          boolean vInsertedHead = false;
          // Each "<br>" in the exported HTML gets a line break after it, so the temporary file
          // stays readable.
          while ( (vRow = vReader.readLine()) != null)
          {
            if (vRow.indexOf("<head>") > -1 && !vInsertedHead)
            {
              vInsertedHead = true;
            }
            vRow = vRow.replaceAll("<br>","<br>\n");
            StringTokenizer vTokenizer = new StringTokenizer(vRow, "\n");
            while (vTokenizer.hasMoreTokens())
            {
                vWriter.println(vTokenizer.nextToken());
            }
          }
          vWriter.flush();
          vWriter.close();
          FileOpener.openFile(vFile);
        }
        catch (Exception ex){LogManager.error(ex);}
      }
    };
    vRetTable.add(getCustomActionHashRow(vHTMLStroke, vHTMLButtonKey, vHTMLAction));

    KeyStroke vTrovaStroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_T,
       java.awt.event.InputEvent.CTRL_DOWN_MASK, true);
    FunctionKeyObject vTrovaButtonKey = new FunctionKeyObject(vTrovaStroke,
       LangManager.getMessage("LAB.0059"));
    UIAbstractAction vTrovaAction = new UIAbstractAction(this){
      private static final long serialVersionUID = 1L;
      public void performLoocupAction(){
        UISearch vSearchDlg = new UISearch((UIDocViewer) getModulePanel(), 0);
        vSearchDlg.setVisible(true);
      }
    };
    vRetTable.add(getCustomActionHashRow(vTrovaStroke, vTrovaButtonKey, vTrovaAction));

    KeyStroke vReportStroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_R,
       java.awt.event.InputEvent.CTRL_DOWN_MASK, true);
    FunctionKeyObject vReportButtonKey = new FunctionKeyObject(vReportStroke,
       LangManager.getMessage("LAB.0288"));
    UIAbstractAction vReportAction = new UIAbstractAction(this){
      private static final long serialVersionUID = 1L;
      public void performLoocupAction(){
        UIDocViewer.this.generateReport(UIDocViewer.this.getMainFrame(), iLastExtractedTextToConvert, iFunzione);
      }
    };
    vRetTable.add(getCustomActionHashRow(vReportStroke, vReportButtonKey, vReportAction));

  return vRetTable;
}

  public boolean askForMaxLevel(int aStartValue){
    LevelDialog vDlg = new LevelDialog(getMainFrame(),
                                       true,
                                       aStartValue,
                                       this);
    vDlg.pack();

    FrameUtilites.centraFinestra(vDlg);

    vDlg.setVisible(true);
    // Exit condition 0 means the dialog was confirmed. Only then is the new level stored, in a
    // static field shared by all viewers.
    if (vDlg.getExitCondition()==0) {
      setMaxLevelDev(vDlg.getLevel());
      return true;
    }
    else
      return false;
  }

  /**
   * Genera il report in formato grafico per il documento contenuto nel campo di destinazione del parametro
   * aLastExtractedTextToConvert.
   * <br>Non viene usato un documento specifico bensi' uno standard, utilizzato solitamente dagli Help, cioe <FRM>
   * <br>aLastExtractedTextToConvert contiene eventualmente il buffer con il testo gia' interpretato in HTML dai tag
   * <br>aFunzione contiene la funzione inviata dal modulo
   * @param aMainGuiFrame MainGuiFrame la finestra implementatrice di LoocupFrame
   * @param aLastExtractedTextToConvert String il testo contenente il documento da interpretare dai tags secondo le regole standard
   * @param aFunzione String la funzione originale
   */
  public void generateReport(MainGuiFrame aMainGuiFrame, String aLastExtractedTextToConvert, String aFunzione) {
    String vNewFunzione = null;
    if (aFunzione != null){
      // A help-type function is redirected to its FRM form, which makes the report itself.
      // Otherwise a report document is built locally from the extracted text.
      if ((aFunzione.indexOf("F(HTM;JATRE_34C;DOC)") > -1)){
         vNewFunzione = StringUtility.replaceOnce(iFunzione, "F(HTM;JATRE_34C;DOC)", "F(FRM;JATRE_34C;DOC)");
      }
    }
    if (vNewFunzione != null) {
      GenericGuiEvent vEvt = new FunctionToGuiEventDecoder(this).
                              getGuiEvent(vNewFunzione);
      aMainGuiFrame.guiActionRequested(vEvt);
    }
    else {
      // The setup element is always null here, so the report document has no Setup section.
      Element vSetupEl = null;
      Document vDocToReport =  getDocumentForReport(aLastExtractedTextToConvert, vSetupEl);
      UIXmlUtilities.buildXmlFileFromDocument(vDocToReport,
                                      FileUtility.
                                      getLoocupTempFolderPath(MainGuiFrame.getServerSessionID(), "DOC") +
                                      "toreport.xml", true);

      new UIFormModule(null, MainGuiFrame.getServerSessionID(),
                       vDocToReport,
                       getMaxLevelDev(), getReportFormat(), aFunzione);
    }
  }

  /**
   * Restituisce un oggetto di tipo Document al cui interno viene popolato il testo da inviare alla funzione
   * di creazione del report in formato FRM
   * @param aText String il testo formato HTML da stampare
   * @param aSetupEl Element la configurazione per il report
   * @return Document il documento da stampare
   */
  private Document getDocumentForReport(String aText, Element aSetupEl){
    Document vDocToReport = UIXmlUtilities.
                            buildDocumentFromXmlString(
                                "<?xml version=\"1.0\" encoding=\"" +
                                MainApplication.ENCODING + "\"?>" +
                                "<Base Testo=\"Telbetix\"></Base>");
    Element vRoot = vDocToReport.getRootElement();
    if (aSetupEl != null){
      Element vProgramEl = vRoot.addElement("Setup").
                           addElement("Program");
      vProgramEl.add(aSetupEl);
      Element vHeadElToReport = aSetupEl.element("Head");
      Element vFootElToReport = aSetupEl.element("Foot");
    }
    Element vSezEl = vRoot.addElement("Sez");
    vSezEl.addAttribute("Name", getTitolo1());
    Element vSubEl = vSezEl.addElement("Sub");
    vSubEl.addAttribute("Tit", getTitolo2());
    Element vContenuto = vSubEl.addElement("DOC").addElement("Dati").
                         addElement("UIDoc").
                         addElement("Contenuto");

    vContenuto.addCDATA(aText);
    return vDocToReport;
  }

 private Document getDocumentForReport(String aText){
   Document vDocToReport = UIXmlUtilities.
                           buildDocumentFromXmlString(
                               "<?xml version=\"1.0\" encoding=\"" +
                               MainApplication.ENCODING + "\"?>" +
                               "<Base Testo=\"Telbetix\"></Base>");
   Element vRoot = vDocToReport.getRootElement();
   Element vSetupEl = vRoot.addElement("Setup").
                         addElement("Program").
                         addElement("FRM");
   vSetupEl.addElement("Doc");
   vSetupEl.addElement("Cover");
   vSetupEl.addElement("Index");
   Element vHeadSetupEl = vSetupEl.addElement("Head");
   vHeadSetupEl.addAttribute("Text", "");
   vHeadSetupEl.addAttribute("Pag", "Y");
   vSetupEl.addElement("Foot");

   Element vSezEl = vRoot.addElement("Sez");
   vSezEl.addAttribute("Name", getTitolo1());
   Element vSubEl = vSezEl.addElement("Sub");
   vSubEl.addAttribute("Tit", getTitolo2());
   Element vContenuto = vSubEl.addElement("DOC").addElement("Dati").
                        addElement("UIDoc").
                        addElement("Contenuto");

   vContenuto.addCDATA(aText);
   return vDocToReport;
 }




// ISTRUZIONI CUSTOMIZZATE =======================================************************

  /**
  * Metodo richiamato al verificarsi dell'azione F20.<br>
  * Attiva o disattiva la finestra TopPanel del modulo.
  */
 public void functionF20Performed() {
   iIsHeaderPanelVisible = !iIsHeaderPanelVisible;
   setHeaderPanelVisible(iIsHeaderPanelVisible);
   getFather().setTextStatusBarLabel((iIsHeaderPanelVisible) ?
                                     "" : getTitolo2(), 2);
   invalidate();
   repaint();
 }

 public void functionF24Performed() {
   super.functionF24Performed();


 }

 /** Fornisce una table Hash delle funzioni fisse della classe corrente attivabili
 * e disattivabili, utile agli sviluppatori per aggiungere azioni o scorciatoie alle azioni fisse del Loocup.
 * <br>La tabella è formata da Oggetti di tipo FunctionKeyObject per la chiave, mentre i valori booleani
 * abilitano o disabilitano le azioni corrispondenti.
 * <br>Nel caso di modulo annidato viene restituita una tabella vuota.
 * @return Hashtable la tabella Hash con i tasti abilitati/disabilitati
 */
 public Hashtable<FunctionKeyObject, Boolean> getAddedFixFunctionActivationHash(){
   if (!isNested()) {
     Hashtable<FunctionKeyObject, Boolean> vTable = super.getAddedFixFunctionActivationHash();
     vTable.put(new FunctionKeyObject(F20_KEY, LangManager.getMessage("LAB.0289")), new Boolean(true));
     vTable.put(new FunctionKeyObject(F13_KEY, LangManager.getMessage("LAB.0177")), new Boolean(false));
     return vTable;
   }
   else return new Hashtable<FunctionKeyObject, Boolean>();
 }

 /**
  * Generatore della stringa di HTML da tradurre in documentazione HTML da usare per la stampa.
  * @param aStruct UIFunInputStructure la struttura in input
  * @param aFrame MainGuiFrame la finestra key
  * @return String il documento in formato XML, ossia un documento XML in cui viene incapsulato il contenuto del
  * TAG <Contenuto> della documentazione, pronto per essere tradotto in stampa di tipo HTML
  */
 public static String staticHTMLProvider(UIFunInputStructure aStruct, MainGuiFrame aFrame) {

   LogManager.logSYSOUT(aStruct.toString());

   // The input structure is modified in place before the XML is read.
   aStruct.setFunzione("JATRE_34C");
   aStruct.setProgramma("HTM");
   aStruct.setMetodo("DOC");

   String vRetString = "";
   Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(getDocXML(aStruct, aFrame));
   String vFunzione = "";
   String vProgrammaSub = "";
   String vLastExtractedTextToConvert = "";
   String vConvertedText = "";
   Element vServiceEl = null;

   if (vDoc != null) {
     Element vRootEl = vDoc.getRootElement();
     if (vRootEl != null) {
       Element vContenuto = vRootEl.element("Contenuto");
       vServiceEl = vRootEl.element("Service");
       if (vServiceEl != null) {
         vFunzione = vServiceEl.attributeValue("Funzione");
         UIFunInputStructure vFIS = (new UIFunctionDecoder(vFunzione)).getFunInput();
         vProgrammaSub = vFIS.getProgramma();
         int vDotIndex = vProgrammaSub.indexOf(".");
         vProgrammaSub = (vDotIndex > -1) ? vProgrammaSub.substring(vDotIndex + 1) : "";
       }
       if (vContenuto != null) {
         vLastExtractedTextToConvert = UIXmlUtilities.getCDataFromElement(vContenuto);
       }
     }
     else {
       vRetString = "";

     }
     // The conversion runs even when the root is missing, using empty text.
     vConvertedText = convertTagStatically(vLastExtractedTextToConvert);
     Document vRetDoc = UIXmlUtilities.buildDocumentFromXmlString("<UiTelbetix/>", MainApplication.ENCODING);
     Element vRoot = vRetDoc.getRootElement();
       // vServiceEl is null when the response has no Service element or no root, and no Service
       // copy is then added.
       if (vServiceEl != null) {
         Element vNewServiceEl = vServiceEl.createCopy();
         vRoot.add(vNewServiceEl);
       }
       Element vHeaderEl = vRoot.addElement("Header");

       Element vLivEl = vHeaderEl.addElement("Livello").addAttribute("Caratteristiche", "A01");
       Element vContenutoEl = vRoot.addElement("Contenuto");
       vContenutoEl.addCDATA(vConvertedText);
       vRetString = vRetDoc.asXML();
   }
   return vRetString;
 }

 public static void main(String[] aParam){
 }

}
