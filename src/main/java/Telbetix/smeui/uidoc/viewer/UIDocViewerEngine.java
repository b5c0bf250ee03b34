/*
 * Turns documentation markup fetched from a server as XML into an HTML page for a viewer. The
 * markup uses tags that start with "::", underscore style markers closed by "_n_", and escaped XML
 * blocks. The constructor requests the XML through UIXmlService, parses it, reads the Service
 * attributes and the CDATA of Contenuto, then calls loadText. loadText runs incrementalConvertTag,
 * which hands each "::" tag to a decodeXXX method, and then processLoocupLinkAdvanced, which wraps
 * the result in an html page with a style sheet and replaces every "<%<Oggetto ...>%>" placeholder
 * made by decodeDEC or decodeINT with an anchor built by traduciLinkFunzione. Popup bodies built
 * by decodeINT are kept in iPopupTextHash under a millisecond key and read back through
 * getDataFromPopup. The split-based convertTag and convertTagStatically, and the static
 * incremental variant used by getList, apply the same tag dispatch for other callers.
 */
package Telbetix.smeui.uidoc.viewer;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uimainmodule.EncodingManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.TelbetixImageUtility;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Each instance holds the state of one loaded document. Most decoders are static and keep no
 * state; decodeINT, convertTag and incrementalConvertTag are instance methods because a
 * non-exploded INT block stores its popup body in the instance hash.
 */
public class UIDocViewerEngine {
  /**
   * Marks the start of every markup tag. The converters split or search on this pair of colons, so
   * any "::" in ordinary text is also read as a tag start.
   */
  static final String DOC_TAG_INIT = "::";
  /**
   * Line breaks in the content arrive as this html break rather than as newlines, so single-line
   * tags are cut at its first occurrence.
   */
  static final String LINE_FEED = "<br>";
  /**
   * Numeric entity used where runs of spaces must stay visible, as in monospace paragraphs, rows,
   * headers, and link descriptions.
   */
  static final String NON_BREAKABLE_SPACE = "&#160;";

  /**
   * Delimiters of the link and popup placeholders that decodeDEC and decodeINT emit;
   * processLoocupLink and processLoocupLinkAdvanced later replace each delimited piece with an
   * anchor.
   */
  static final String INIT_TAG_STRING = "<%";
  static final String END_TAG_STRING = "%>";

  /**
   * Lengths used to step over the delimiters when scanning; both are 2.
   */
  static final int INIT_TAG_LENGTH = INIT_TAG_STRING.length();
  static final int END_TAG_LENGTH = END_TAG_STRING.length();

  
  /**
   * Each PRE_/POST_ pair is the opening and closing html wrapped around decoded text. A numbered
   * suffix matches the two-digit style code that follows a tag, for example T01, R02 or F(03).
   */
  static final String PRE_ = "<i>";
  static final String POST_ = "</i>";
  static final String PRE_FLD = "<b><font color=\"#009933\">";
  static final String POST_FLD = "</font></b>";
  static final String PRE_TIT = "<font color=\"#118866\"><big><b>";
  static final String POST_TIT = "</b></big></font>";
  static final String PRE_TIT01 = "<font class=\"T01\">";
  static final String POST_TIT01 = "</font>";
  static final String PRE_TIT02 = "<font class=\"T02\">";
  static final String POST_TIT02 = "</font>";
  static final String PRE_TIT03 = "<font class=\"T03\">";
  static final String POST_TIT03 = "</font>";

  /**
   * A row tag with a blank in place of a style code gets no wrapper, so only its spaces are
   * converted.
   */
  static final String PRE_RIG = "";
  static final String POST_RIG = "";

  static final String PRE_RIG00 = "";
  static final String POST_RIG00 = "";
  static final String PRE_RIG01 = "<font class=\"R01\">";
  static final String POST_RIG01 = "</font>";
  static final String PRE_RIG02 = "<font class=\"R02\">";
  static final String POST_RIG02 = "</font>";
  static final String PRE_RIG03 = "<font class=\"R03\">";
  static final String POST_RIG03 = "</font>";

  static final String PRE_COMMENT_ = "<!--";
  static final String POST_COMMENT_ = "-->";


  
  /**
   * HEA content is emitted inside an html comment, so it stays in the page source but is not
   * displayed.
   */
  static final String PRE_HEA = "<!--";
  static final String POST_HEA = "-->";

  static final String PRE_MONOFONT = "<font class=\"R07\">";
  static final String POST_MONOFONT = "</font>";
  /**
   * The PARLIST set is used when a PAR tag has an L(...) list type and the PAR set otherwise; both
   * sets hold the same classes, so list and plain paragraphs look the same for a given F code.
   */
  static final String PRE_PARLIST00 = "";
  static final String POST_PARLIST00 = "";
  static final String PRE_PARLIST01 = "<font class=\"R04\">";
  static final String POST_PARLIST01 = "</font>";
  static final String PRE_PARLIST02 = "<font class=\"R05\">";
  static final String POST_PARLIST02 = "</font>";
  static final String PRE_PARLIST03 = "<font class=\"R06\">";
  static final String POST_PARLIST03 = "</font>";
  static final String PRE_PARLIST04 = "<font class=\"R07\">";
  static final String POST_PARLIST04 = "</font>";

  static final String PRE_PAR00 = "";
  static final String POST_PAR00 = "";
  static final String PRE_PAR01 = "<font class=\"R04\">";
  static final String POST_PAR01 = "</font>";
  static final String PRE_PAR02 = "<font class=\"R05\">";
  static final String POST_PAR02 = "</font>";
  static final String PRE_PAR03 = "<font class=\"R06\">";
  static final String POST_PAR03 = "</font>";
  static final String PRE_PAR04 = "<font class=\"R07\">";
  static final String POST_PAR04 = "</font>";

  /**
   * Heading style of an INT block. POST_INT also closes the popup anchor built in
   * traduciLinkFunzione, which is why it carries a trailing space.
   */
  static final String PRE_INT = "<font color=\"#ff0000\" style=\"italic\" face=\"Courier New, Courier, mono\";>";
  static final String POST_INT = "</font> ";
  static final String PRE_INT_CONTENT = "<font style=\"italic\" face=\"Courier New, Courier, mono\";><i>";
  static final String POST_INT_CONTENT = "</i></font>";

  /**
   * Public copies of the fragments that the underscore methods write inline; each opening starts
   * with a space and each closing ends with one, so styled words stay apart from their neighbours.
   */
  public static final String PRE_h_ = " <b>";
  public static final String POST_h_ = "</b> ";
  public static final String PRE_i_ = " <i>";
  public static final String POST_i_ = "</i> ";
  public static final String PRE_u_ = " <font class=\"U\">";
  public static final String POST_u_ = "</font> ";
  public static final String PRE_u_NOSTYLE = " <font color=\"#000000\"><U>";
  public static final String POST_u_NOSTYLE = "</U></font> ";
  public static final String PRE_r_ = " <font color=\"#ff3333\" class=\"U\">";
  public static final String POST_r_ = "</font> ";
  public static final String PRE_1_ = " <font color=\"#ff0000\"><big>";
  public static final String POST_1_ = "</big></font> ";
  public static final String PRE_2_ = " <font color=\"#0000ff\"><big>";
  public static final String POST_2_ = "</big></font> ";
  public static final String PRE_3_ = " <font color=\"#009900\"><big>";
  public static final String POST_3_ = "</big></font> ";
  public static final String PRE_4_ = " <font color=\"#ff9999\"><big>";
  public static final String POST_4_ = "</big></font> ";
  public static final String PRE_5_ = " <font color=\"#00cc66\"><big>";
  public static final String POST_5_ = "</big></font> ";
  public static final String PRE_7_ = " <font color=\"#ff0000\">";
  public static final String POST_7_ = "</font> ";
  public static final String PRE_8_ = " <font color=\"#0000ff\">";
  public static final String POST_8_ = "</font> ";
  public static final String PRE_9_ = " <font color=\"#009900\">";
  public static final String POST_9_ = "</font> ";
  public static final String PRE_B_ = " <font color=\"#ff9999\">";
  public static final String POST_B_ = "</font> ";
  public static final String PRE_R_ = " <font color=\"#00cc66\">";
  public static final String POST_R_ = "</font> ";

  static final String PRE_PAR_TIT = "<font color=\"#660066\" size=\"12\"><b>";
  static final String POST_PAR_TIT = "</b></font>";

  static final String PRE_PAR_TXT = "<font size=\"8\">";
  static final String POST_PAR_TXT = "</font>";

  /**
   * The XML block markers in the italic form that convertXmlChars and convertXmlCharsReverse split
   * on; the bare "::I.XML" form is handled inside the incremental converters.
   */
  static final String XML_START_TAG = "<i>::I.XML</i>";
  static final String XML_END_TAG = "<i>::I.XML.END</i>";


  /**
   * Colours chosen in traduciLinkFunzione from the Exec string: one for document links, one for
   * application links, the default for others, and a separate one for popup anchors.
   */
  static final String COLOR_LINK_DOC = "#5151ff";
  static final String COLOR_LINK_SCH = "#bc6b9e";
  static final String COLOR_POPUP = "#ff0000";
  static final String COLOR_DEFAULT = "#0000ff";

  /**
   * Placeholder shown when there is no content element; getTextFromXML(Element) writes the same
   * literal.
   */
  public static final String NOTEXT = "<Nessun testo da caricare>";


  static int MAX_LEVEL_DEV = -1;
  static int REP_FORMAT = 0;


  /**
   * Maps the decimal millisecond key written by decodeINT to the full popup html. It is created in
   * the constructor before loadText runs, and decodeINT creates it again if it is null.
   */
  private Hashtable iPopupTextHash = null;
  /**
   * Raw CDATA of the Contenuto element as received, before any conversion.
   */
  String iLastExtractedTextToConvert = "";
  boolean iIsSviluppato = false;
  /**
   * Program part of the Service function after the first dot, or empty when the program has no
   * dot.
   */
  String iProgrammaSub = null;
  /**
   * Raw Funzione attribute of the Service element; getTextFromXML decodes it on each call to pick
   * the special handling for one function code.
   */
  String iFunzione = null;
  String iTitolo1 = "";
  String iTitolo2 = "";
  /**
   * Either the document passed to the constructor or the one parsed from the server reply; null
   * when parsing failed.
   */
  Document iXMLDocument = null;
  /**
   * Final html produced by loadText and returned by getTextToShow.
   */
  String iTextToShow = "";
  
  /**
   * Request structure; getDocXML() sends it to the server, so it must be set before that call.
   */
  UIFunInputStructure iStruct = null;
  
  /**
   * When true, generated anchors carry no href, so links and popups are shown but cannot be
   * followed.
   */
  boolean iForExternalUse = false;
  

  
  /**
   * Fetches the document from the server for aStruct, with INT blocks exploded inline and links
   * enabled.
   */
  public UIDocViewerEngine(UIFunInputStructure aStruct) {
    this(null, aStruct);
  }

  /**
   * Uses aXmlDocument when it is non-null; INT blocks are exploded inline and anchors keep their
   * href.
   */
  public UIDocViewerEngine(Document aXmlDocument, UIFunInputStructure aStruct) {
    this(aXmlDocument, aStruct, true, false);
  }

  /**
   * The order of steps matters here: iStruct is set before getDocXML reads it, and the popup hash
   * exists before loadText can write to it.
   */
  public UIDocViewerEngine(Document aXmlDocument, UIFunInputStructure aStruct, boolean aExplodePopup, boolean aForExternalUse) {
    if (aStruct != null){
      if (MainApplication.DEBUG) LogManager.logSYSOUT("*******************************************\nUIDocViewerEngine su "+aStruct.toString());
    }
    long vStart = System.currentTimeMillis();
    iForExternalUse = aForExternalUse;    iStruct = aStruct;
    iPopupTextHash = new Hashtable();
    // The server request is made before the document choice below, so it runs even when
    // aXmlDocument is supplied; in that case the reply is not used.
    String vXmlString = getDocXML();
    // A supplied document takes precedence over the parsed server reply.
    iXMLDocument = aXmlDocument != null ? aXmlDocument : UIXmlUtilities.buildDocumentFromXmlString(vXmlString);
    String vFunzioneCode = "";
    Document vDoc=getXMLDocument();
    if (vDoc != null) {
      Element vRootEl = vDoc.getRootElement();
      // With no root element the constructor returns here, leaving iTextToShow empty and skipping
      // the timing log.
      if (vRootEl == null) return;
      Element vContenuto = vRootEl.element("Contenuto");
      Element vServiceEl = vRootEl.element("Service");
      if (vServiceEl != null) {
        iFunzione=vServiceEl.attributeValue("Funzione");
        iTitolo1=vServiceEl.attributeValue("Titolo1");
        iTitolo2=vServiceEl.attributeValue("Titolo2");
        // The function string is decoded only to reach its program, for example "LIB.PGM" becomes
        // "PGM" below.
        UIFunInputStructure vFIS = (new UIFunctionDecoder(iFunzione)).getFunInput();
        iProgrammaSub=vFIS.getProgramma();
        int vDotIndex = iProgrammaSub.indexOf(".");
        // No dot gives an empty program name rather than the whole string.
        iProgrammaSub = vDotIndex > -1 ? iProgrammaSub.substring(vDotIndex+1) : "";
      }
      if (vContenuto != null)
      iLastExtractedTextToConvert = UIXmlUtilities.getCDataFromElement(vContenuto);
      // The text is fetched without elaboration, so conversion happens only once, inside loadText;
      // aExplodePopup decides whether INT blocks become inline text or popup links.
      loadText(getTextFromXML(vDoc,false),aExplodePopup);
    } 
    else {

      String vTextToError =  "Errore nell'XML";
      
      // When the XML cannot be parsed, the raw CDATA text, up to the first "]]>" or the end of the
      // reply, is shown instead of the error text.
      if (vXmlString != null && vXmlString.indexOf("<![CDATA[") > -1) {
        // For a reply "<x><![CDATA[abc]]></x>" the start index is just past the nine-character
        // marker and the end is the index of "]]>", so "abc" is shown.
        int vCDataStart = vXmlString.indexOf("<![CDATA[") + "<![CDATA[".length();
        int vCDataEnd = vXmlString.indexOf("]]>", vCDataStart);
        vTextToError =
            vXmlString.substring(vCDataStart,
                vCDataEnd > -1 ? vCDataEnd : vXmlString.length());
      }
      // The error text is converted like any content, with popups not exploded.
      loadText(vTextToError, false); 
    }
    long vFinal = System.currentTimeMillis();
    LogManager.logSYSOUT("UIDocViewerEngine costruttore su \""+iTitolo2+"\": "+(vFinal-vStart)+" ms.");
    if (MainApplication.DEBUG) LogManager.logSYSOUT("+++++++++++++++++++++++++");
  }

  /**
   * @return the iForExternalUse
   */
  public boolean isForExternalUse() {
    return iForExternalUse;
  }

  /**
   * Shortcut for the unexpanded form of the Document overload.
   */
  public String getTextFromXML(Document aXmlDocument, boolean aElaborateText){
    return getTextFromXML(aXmlDocument, false, aElaborateText);
  }

  public String getTextFromXML(Document aXmlDocument, boolean aExpanded, boolean aElaborateText){
    // Text extraction is delegated to UIDocViewer; the String overload then applies the
    // function-specific cut and optional conversion.
    String vContenuto = UIDocViewer.getTextFromXmlDocument(aXmlDocument);
    return getTextFromXML(vContenuto, aExpanded, aElaborateText);
  }

  public String getTextFromXML(Element aElementWithTextInCDATA, boolean aExpanded, boolean aElaborateText){
    Element vContenuto = aElementWithTextInCDATA;
    // A null element yields the same placeholder as NOTEXT.
    String vExtractedText = vContenuto != null ? UIXmlUtilities.getCDataFromElement(vContenuto) : "<Nessun testo da caricare>";
    return getTextFromXML(vExtractedText, aExpanded, aElaborateText);
  }  

  /**
   * Function part of iFunzione, set by every getTextFromXML(String) call; loadText reads it, so it
   * relies on that call having run first, as it does in the constructor.
   */
  String iExecFunzione = "";
  
  /**
   * Returns either the raw text or, when aElaborateText is true, the fully converted html page.
   * The result of getMetodo is not used.
   */
  public String getTextFromXML(String aTextToTransform, boolean aExpanded, boolean aElaborateText){
    UIFunctionDecoder vDecoder = new UIFunctionDecoder(iFunzione);
    iExecFunzione = vDecoder.getFunzione();
    vDecoder.getMetodo();
    String vTextToConvert = aTextToTransform;
    // For one function code whose text contains a fixed body-and-span opening, only the part after
    // that opening is kept. The end offset assumes the text ends with exactly the fixed closing
    // tail, whose length is subtracted. Spaces become &#160; and the result is wrapped in the R05
    // monospace class.
    if (EncodingManager.filterForbiddenChars("B\u00a3SER_06").equalsIgnoreCase(iExecFunzione) && 
        vTextToConvert.indexOf("<body lang=IT style='tab-interval:35.4pt'><span style='font-family:\"Courier New\"'>") > -1) {
      vTextToConvert = PRE_PAR02+vTextToConvert.substring(vTextToConvert.indexOf("<body lang=IT style='tab-interval:35.4pt'><span style='font-family:\"Courier New\"'>")+"<body lang=IT style='tab-interval:35.4pt'><span style='font-family:\"Courier New\"'>".length(), vTextToConvert.length()-"<o:p></o:p></span></body>".length()).replaceAll(" ",NON_BREAKABLE_SPACE)+POST_PAR02;
    }
    if (vTextToConvert == null) vTextToConvert = "";
    // convertTag decodes the "::" tags, and processLoocupLink wraps the page and replaces the
    // placeholders with anchors.
    if (aElaborateText) return processLoocupLink(convertTag(vTextToConvert, aExpanded), isForExternalUse());
    else return vTextToConvert;
  }

  /**
   * Converts aText and stores the result in iTextToShow. aExploded is forwarded to decodeINT so
   * INT blocks stay inline instead of becoming popup links.
   */
  public void loadText(String aText, boolean aExploded) {
    long vStart = System.currentTimeMillis();
    String vConvertedText= UIDocViewerEngine.this.incrementalConvertTag(aText,aExploded);
    // Placeholder search is turned off for the special function code, so its text is wrapped in
    // the page but left otherwise untouched.
    iTextToShow = processLoocupLinkAdvanced(vConvertedText,isForExternalUse(), !EncodingManager.filterForbiddenChars("B\u00a3SER_06").equalsIgnoreCase(iExecFunzione)); 
    // That same function's text uses newline characters for its line breaks, which html would
    // ignore, so they are turned into break tags.
    if (EncodingManager.filterForbiddenChars("B\u00a3SER_06").equalsIgnoreCase(iExecFunzione)) iTextToShow = iTextToShow.replaceAll("\n", LINE_FEED);
    long vFinal = System.currentTimeMillis();
    if (MainApplication.DEBUG) LogManager.logSYSOUT("UIDocViewerEngine loadtext "+(vFinal - vStart)+" ms.");
  }

  /**
   * @return the iStruct
   */
  public UIFunInputStructure getFunInputStructure() {
    return iStruct;
  }
  
  /**
   * @return the iXMLDocument
   */
  public Document getXMLDocument() {
    return iXMLDocument;
  }
  /**
   * @return the iTextToShow
   */
  public String getTextToShow() {
    return iTextToShow;
  }
  /**
   * Requests the XML for this instance's request structure.
   */
  protected String getDocXML() {
    return getDocXML(getFunInputStructure());
  }


  /**
   * Makes one synchronous request through UIXmlService, passing the client and server session ids
   * from MainGuiFrame, and logs how long it took.
   */
  public static String getDocXML(UIFunInputStructure aStr) {
    long vStart = System.currentTimeMillis();
    UIXmlService vUIXmlService = new UIXmlService(aStr);
    String vXml=vUIXmlService.requestXML(MainGuiFrame.getClientSessionID(), MainGuiFrame.getServerSessionID(), true);
    long vFinal = System.currentTimeMillis();
    LogManager.logSYSOUT("UIDocViewerEngine getDocXml "+(vFinal-vStart)+" ms.");
    return vXml;
  }

  /**
   * Serializes getXmlCompleteOutput in dom4j's compact format with the given encoding. An
   * IOException is logged and whatever reached the writer is returned.
   */
  public String getXmlCompleteOutputAsString(String aEncoding) {
    long vStart = System.currentTimeMillis();
    Document vXmlDocument = getXmlCompleteOutput();
    OutputFormat vOutFormat = OutputFormat.createCompactFormat();
    vOutFormat.setEncoding(aEncoding);
    StringWriter vStringWriter = new StringWriter();
    XMLWriter vWriter= new XMLWriter(vStringWriter, vOutFormat); 
    try {
      vWriter.write(vXmlDocument);
      vWriter.flush();
    }
    catch (IOException ex){
      LogManager.error(ex);
    }
    long vFinal = System.currentTimeMillis();
    LogManager.logSYSOUT("UIDocViewerEngine getXmlCompleteOutputAsString "+(vFinal-vStart)+" ms.");
    return vStringWriter.toString();
  }  

  /**
   * Builds a new document whose Service attributes and Contenuto CDATA use the same names the
   * constructor reads. The CDATA holds the converted html from getTextInHTMLComplete instead of
   * the original markup.
   */
  public Document getXmlCompleteOutput() {
    long vStart = System.currentTimeMillis();
    String vText = getTextInHTMLComplete();
    Document vRetDoc = null;
    vRetDoc = UIXmlUtilities.buildDocumentFromXmlString("<UiTelbetix/>");
    Element vRootEl = vRetDoc.getRootElement();
    Element vContenuto = null;
    Element vServiceEl = null;
    if (vRootEl != null) {
      vServiceEl = vRootEl.addElement("Service");
      vContenuto = vRootEl.addElement("Contenuto");
      if (vServiceEl != null) {
        vServiceEl.addAttribute("Funzione", iFunzione);
        vServiceEl.addAttribute("Titolo1", iTitolo1);
        vServiceEl.addAttribute("Titolo2", iTitolo2);
      }
      if (vContenuto != null)
        vContenuto.addCDATA(vText);
    }
    long vFinal = System.currentTimeMillis();
    if (MainApplication.DEBUG) LogManager.logSYSOUT("UIDocViewerEngine getXmlCompleteOutput "+(vFinal - vStart)+" ms.");
    return vRetDoc;
  }
  
  /**
   * Rebuilds iTextToShow line by line. The style block is spliced in after the first "<head>"
   * only, whether or not the page already carries one.
   */
  public String getTextInHTMLComplete() {
    long vStart = System.currentTimeMillis();
    StringBuffer vBuffOut = new StringBuffer("");
    try {
      String vText = iTextToShow;
      BufferedReader vReader = new BufferedReader(new StringReader(vText));
      String vRow="";
      boolean vInsertedHead = false;
      // readLine drops the line terminators and rows are appended without them, so the output is a
      // single line apart from the newlines inside the inserted style block.
      while ((vRow = vReader.readLine())!= null) {
        if (vRow.indexOf("<head>") > -1 && !vInsertedHead) {
          vRow = vRow.replaceFirst("<head>", "<head>"+
              "<style type=\"text/css\">"+
              "/* definizione stile titoli */"+"\n"+
              ".T01 {font-family:Arial, Helvetica, sans-serif; font-size:20px; color:#FF0000; font-weight:bold;text-decoration:none}"+"\n"+
              ".T02 {font-family:Arial, sans-serif; font-size:18px; color:#0000FF; font-weight:bold; text-decoration:none}"+"\n"+
              ".T03 {font-family:Arial, sans-serif; font-size:16px; color:#000000; font-weight:bold; text-decoration:none}"+"\n"+
              ".T04 {font-family:\"Courier New\", Courier, mono; font-size:20px; color:#FF0000; font-weight:bold;text-decoration:none}"+"\n"+
              ".T05 {font-family:\"Courier New\", Courier, mono; font-size:18px; color:#0000FF; font-weight:bold; text-decoration:none}"+"\n"+
              ".T06 {font-family:\"Courier New\", Courier, mono; font-size:16px; color:#000000; font-weight:bold; text-decoration:none}"+"\n"+
              "/* definizione stile paragrafi */"+"\n"+
              ".R01 {font-family:Arial, sans-serif; font-size:12px; color:#000000; font-weight:bold; text-decoration:none}"+"\n"+
              ".R02 {font-family:\"Courier New\", Courier, mono; font-size:12px; color:#0000ff; font-weight:normal;text-decoration:none}"+"\n"+
              ".R03 {font-family:Arial, sans-serif; font-size:8px; color:#000000; font-weight:normal; text-decoration:none; font-style: italic}"+"\n"+
              "/* definizione listati */"+"\n"+
              ".R04 {font-family:Arial, sans-serif; font-size:12px; color:#000000; font-weight:bold; text-decoration:none}"+"\n"+
              ".R05 {font-family:\"Courier New\", Courier, mono; font-size:12px; color:#0000ff; font-weight:normal;text-decoration:none}"+"\n"+
              ".R06 {font-family:Arial, sans-serif; font-size:8px; color:#000000; font-weight:normal; text-decoration:none; font-style: italic}"+"\n"+
              ".R07 {font-family:\"Courier New\", Courier, mono; font-size:12px; color:#000000; font-weight:normal;text-decoration:none}"+"\n"+
              ".U {font-family:Arial, sans-serif; font-size:12px; color:#000000; font-weight:normal; text-decoration:underline}"+"\n"+
              "body {font-family:Arial, sans-serif; font-size:12px; color:#000000; font-weight:normal; text-decoration:none}"+"\n"+
              "</style>"
          );
          // Later "<head>" occurrences are copied unchanged.
          vInsertedHead = true;
        }
        vBuffOut.append(vRow);
      }
    }
    catch (Exception ex){
      LogManager.error(ex);
    }
    long vFinal = System.currentTimeMillis();
    if (MainApplication.DEBUG) LogManager.logSYSOUT("UIDocViewerEngine getTextInHTMLComplete "+(vFinal - vStart)+" ms.");
    return vBuffOut.toString();
  }
    
  protected static String decodeRIG(String aToDecode, String aCodeToClose, String aStartingBlanks) {
    // Expects a token such as "R01 text"; codes 04 to 06 reuse the 01 to 03 wrappers, and a space
    // in place of the code gives an unstyled row.
    String vPreviousBlanks = aStartingBlanks;
    // viene rimosso il primo carattere del tag
    aToDecode = aToDecode.substring(1);
    // cerco dove finisce <br>
    int vBRIndex = (aCodeToClose != null && !"".equalsIgnoreCase(aCodeToClose)) ? aToDecode.indexOf(aCodeToClose) : aToDecode.indexOf(LINE_FEED);
    // With a non-empty close code the block ends at that code, which is dropped from the rest;
    // otherwise it ends at the first break tag, which stays in the rest. For "R01 Hello
    // world<br>more" with a null close code, the row is "01 Hello world", the rest is "<br>more",
    // and the output is the R01 font around "Hello&#160;world" followed by "<br>more".
    String vRealText = aToDecode;
    String vRest = "";
    if (vBRIndex > -1) {
      vRealText = aToDecode.substring(0,vBRIndex);
      // An empty close code is not null, so this takes the second form with a zero-length code and
      // the break tag stays in the rest.
      vRest = aCodeToClose == null ? aToDecode.substring(vBRIndex):aToDecode.substring(vBRIndex+aCodeToClose.length());
    }
    String vRet = vRealText;
    // viene rimosso lo stile
    String vTrimmedText = vRealText.length() > 2 ? vRealText.substring(3) : "";
    // The first three characters, code plus separating space, are dropped before spaces are made
    // non-breaking.
    vTrimmedText = vTrimmedText.replaceAll(" ",NON_BREAKABLE_SPACE);
    if (aToDecode.startsWith("01")) {
      vRet = PRE_RIG01 + aStartingBlanks + vTrimmedText + POST_RIG01;
    }
    else if (aToDecode.startsWith("02")){
      vRet = PRE_RIG02 +  aStartingBlanks + vTrimmedText + POST_RIG02;
    }
    else if (aToDecode.startsWith("03")){
      vRet = PRE_RIG03 +  aStartingBlanks + vTrimmedText + POST_RIG03;
    }
    else if (aToDecode.startsWith("04")){
      vRet = PRE_RIG01 +  aStartingBlanks + vTrimmedText + POST_RIG01;
    }
        else if (aToDecode.startsWith("05")){
      vRet = PRE_RIG02 +  aStartingBlanks + vTrimmedText + POST_RIG02;
    }
        else if (aToDecode.startsWith("06")){
      vRet = PRE_RIG03 +  aStartingBlanks + vTrimmedText + POST_RIG03;
    }
        else if (aToDecode.startsWith(" ")){
      // Without a style code only the single leading space is removed.
      vTrimmedText = vRealText.substring(1);
      vTrimmedText = vTrimmedText.replaceAll(" ",NON_BREAKABLE_SPACE);
      vRet = PRE_RIG + aStartingBlanks +  vTrimmedText + POST_RIG;
    }
    // An unrecognised code falls through with vRet still holding the row text, including its code.
    return vRet + vRest;
  }

  protected static String decodeHEA(String aToDecode, String aCodeToClose, String aStartingBlanks) {
    // Cuts the token like decodeRIG but ignores any style code and always emits an html comment.
    // For "HEA note" the leading H is removed, then the three characters "EA " are dropped, so the
    // comment holds "note".
    String vPreviousBlanks = aStartingBlanks;
    // viene rimosso il primo carattere del tag
    aToDecode = aToDecode.substring(1);
    // cerco dove finisce <br>
    int vBRIndex = (aCodeToClose != null && !"".equalsIgnoreCase(aCodeToClose)) ? aToDecode.indexOf(aCodeToClose) : aToDecode.indexOf(LINE_FEED);
    String vRealText = aToDecode;
    String vRest = "";
    if (vBRIndex > -1) {
      vRealText = aToDecode.substring(0,vBRIndex);
      vRest = aCodeToClose == null ? aToDecode.substring(vBRIndex):aToDecode.substring(vBRIndex+aCodeToClose.length());
    }
    String vRet = vRealText;
    // viene rimosso lo stile
    String vTrimmedText = vRealText.length() > 2 ? vRealText.substring(3) : "";
    vTrimmedText = vTrimmedText.replaceAll(" ",NON_BREAKABLE_SPACE);
    // Unlike decodeRIG, every HEA row is wrapped, whatever follows the tag name.
    vRet = PRE_HEA + aStartingBlanks + vTrimmedText + POST_HEA;
    return vRet + vRest;
  }

/**
 * Turns "T01 Title<br>rest" into the T01 font around "Title" followed by "<br>rest"; the break
 * always stays in the rest.
 */
protected static String decodeTIT(String aToDecode, String aPreviousBlanks) {
    String vPreviousBlanks = aPreviousBlanks;
    // viene tolto il primo carattere
    aToDecode = aToDecode.substring(1);
    // cerco dove finisce <br>
    int vBRIndex = aToDecode.indexOf(LINE_FEED);
    // Titles are always cut at the first break tag; no close code applies here.
    String vRealTitle = aToDecode;
    String vRest = "";
    if (vBRIndex > -1) {
      vRealTitle = new String(aToDecode.substring(0,vBRIndex));
      vRest = new String(aToDecode.substring(vBRIndex));
    }
    String vRet = vRealTitle;
    // viene tolto il codice dello stile
    String vTrimmedTitle = (vRealTitle.length() > 2 && vRealTitle.charAt(2) == ' ') ? new String(vRealTitle.substring(3)) : new String(vRealTitle.substring(Math.min(2, vRealTitle.length())));
    // The style is chosen from the two characters after the leading T: "01", "02", "03", or "IT"
    // for a TIT tag with the generic title style.
    if (aToDecode.startsWith("01")) {
      vRet = PRE_TIT01 + aPreviousBlanks + vTrimmedTitle + POST_TIT01;
    }
    else if (aToDecode.startsWith("02")){
      vRet = PRE_TIT02 +  aPreviousBlanks + vTrimmedTitle + POST_TIT02;
    }
    else if (aToDecode.startsWith("03")){
      vRet = PRE_TIT03 +  aPreviousBlanks + vTrimmedTitle + POST_TIT03;
    }
    else if (aToDecode.startsWith("IT")){
      // For "TIT Foo" the remainder is "IT Foo", character 2 is a space, and the title is "Foo".
      vRet = PRE_TIT +  aPreviousBlanks + vTrimmedTitle + POST_TIT;
    }
    else if (aToDecode.startsWith(" ")){
      // A space in place of a code keeps everything after that space as the title.
      vTrimmedTitle = new String(vRealTitle.substring(1));
      vRet = PRE_TIT+aPreviousBlanks+vTrimmedTitle+POST_TIT;
    }

    // An unknown code leaves vRet as the cut title, including its two code characters.
    return vRet+vRest;
  }//end decodeTIT

  /**
   * Drops the three letters of the tag name, so "FLD name" gives " name" in bold green, leading
   * space included.
   */
  protected static String decodeFLD(String aToDecode) {
    aToDecode = aToDecode.substring(3);
    return PRE_FLD+ aToDecode+POST_FLD;
  }//end decodeFLD

  /**
   * Drops the tag name and returns the rest as raw html, so command text reaches the page
   * unescaped.
   */
  protected static String decodeCMD(String aToDecode) {
    aToDecode = aToDecode.substring(3);
    return aToDecode;
  }//end decodeCMD

  /**
   * Drops the two letters of the tag name and keeps everything else, including the separating
   * space.
   */
  protected static String decodeIF(String aToDecode) {
    aToDecode = aToDecode.substring(2);
    return aToDecode;
  }//end decodeIF

  /**
   * Fa l'escape dei caratteri &lt; e &gt; nel testo che precede <i>::I.XML.END</i>,
   * mantenendo gli a capo.
   * @param aToDecode testo che segue il tag <i>::I.XML</i>.
   * @return il testo XML reso visibile seguito dal resto della stringa.
   */
  public static String decodeXML(String aToDecode) { 
    String vRet = "";
    // cerca l'indice di XML_END_TAG
    int vEndTagIndex = aToDecode.indexOf(XML_END_TAG); 
    //se non lo trova allora semplicemente ritorna aToDecode
    if (vEndTagIndex<0){
      vRet=aToDecode;
    }
    //altrimenti fa l'escape del testo prima di XML_END_TAG e accoda tutto ciò che c'è dopo
    else {
      // For "<a/><br>x" followed by the end marker and "tail", the result is "&lt;a/&gt;<br>x"
      // followed by "tail". The end marker itself is removed.
      String vTagCore=aToDecode.substring(0, vEndTagIndex);
      String vRestOfString=aToDecode.substring(vEndTagIndex + XML_END_TAG.length());
      // Break tags are parked as newlines so their angle brackets are not escaped; on the way back
      // every newline becomes a break tag, including newlines that were already in the text.
      String vNewTagCore=vTagCore.replaceAll(LINE_FEED, "\n");
      vNewTagCore = vNewTagCore.replaceAll("<","&lt;");
      vNewTagCore = vNewTagCore.replaceAll(">","&gt;");
      vNewTagCore = vNewTagCore.replaceAll("\n",LINE_FEED);
      vRet=vNewTagCore+vRestOfString;
    }//end else
    return vRet;
  }//end decodeXML

  /**
   * Fa l'escape dei caratteri &lt; e &gt; nel testo che segue <i>::I.XML</i>,
   * mantenendo gli a capo.
   * @param aToDecode testo che precede il tag <i>::I.XML.END</i>.
   * @return il testo precedente il tag seguito dal testo XML reso visibile.
   */
  public static String decodeXMLReverse(String aToDecode) { 
    // Mirror of decodeXML: only the first start marker counts, the text after it is escaped, and
    // the marker is removed.
    String vRet = "";
    // cerca l'indice di XML_START_TAG
    int vStartTagIndex = aToDecode.indexOf(XML_START_TAG); 
    //se non lo trova allora semplicemente ritorna aToDecode
    if (vStartTagIndex<0){
      vRet=aToDecode;
    }
    //altrimenti fa l'escape del testo dopo XML_START_TAG e antepone tutto ciò che c'è prima
    else {
      String vTagCore=aToDecode.substring(vStartTagIndex + XML_START_TAG.length());
      String vRestOfString=aToDecode.substring(0,vStartTagIndex);
      String vNewTagCore=vTagCore.replaceAll(LINE_FEED, "\n");
      vNewTagCore = vNewTagCore.replaceAll("<","&lt;");
      vNewTagCore = vNewTagCore.replaceAll(">","&gt;");
      vNewTagCore = vNewTagCore.replaceAll("\n",LINE_FEED);
      vRet=vRestOfString+vNewTagCore;
    }//end else
    return vRet;
  }//end decodeXMLReverse

  public static String decodeUnderscore(String aToDecode) {
    // The input is used as the starting value, so when a marker is found the result is the input
    // followed by the rewritten copy. For "ab_h_cd" this gives "ab_h_cd" followed by "ab <b>cd</b>
    // ". Without a marker the input comes back unchanged.
    String vRet = aToDecode;
        String vPreTag = aToDecode;
        String vContentTag="";
    // Only the first marker in this fixed order is handled, and it is located by its last
    // occurrence.
    if (aToDecode.lastIndexOf("_h_") > -1){
            vPreTag = aToDecode.substring(0, aToDecode.lastIndexOf("_h_"));
            vContentTag= aToDecode.substring(aToDecode.lastIndexOf("_h_")+"_h_".length());
      vRet = vRet+vPreTag + " <b>"+vContentTag+"</b> ";
    }
    else if (aToDecode.lastIndexOf("_u_") > -1){
            vPreTag = aToDecode.substring(0, aToDecode.lastIndexOf("_u_"));
            vContentTag= aToDecode.substring(aToDecode.lastIndexOf("_u_")+"_u_".length());
      vRet = vRet+vPreTag + " <font class=\"U\">"+vContentTag+"</font> ";
    }
    else if (aToDecode.lastIndexOf("_r_") > -1){
            vPreTag = aToDecode.substring(0, aToDecode.lastIndexOf("_r_"));
            vContentTag= aToDecode.substring(aToDecode.lastIndexOf("_r_")+"_r_".length());
      vRet = vRet+vPreTag + " <font color=\"#ff3333\" class=\"U\">"+vContentTag+"</font> ";
    }
    else if (aToDecode.lastIndexOf("_1_") > -1){
            vPreTag = aToDecode.substring(0, aToDecode.lastIndexOf("_1_"));
            vContentTag= aToDecode.substring(aToDecode.lastIndexOf("_1_")+"_1_".length());
      vRet = vRet+vPreTag + " <font color=\"#ff0000\"><big>"+vContentTag+"</big></font> ";
    }
    else if (aToDecode.lastIndexOf("_2_") > -1){
            vPreTag = aToDecode.substring(0, aToDecode.lastIndexOf("_2_"));
            vContentTag= aToDecode.substring(aToDecode.lastIndexOf("_2_")+"_2_".length());
      vRet = vRet+vPreTag + " <font color=\"#0000ff\"><big>"+vContentTag+"</big></font> ";
    }
    else if (aToDecode.lastIndexOf("_3_") > -1){
            vPreTag = aToDecode.substring(0, aToDecode.lastIndexOf("_3_"));
            vContentTag= aToDecode.substring(aToDecode.lastIndexOf("_3_")+"_3_".length());
      vRet = vRet+vPreTag + " <font color=\"#009900\"><big>"+vContentTag+"</big></font> ";
    }
    else if (aToDecode.lastIndexOf("_4_") > -1){
            vPreTag = aToDecode.substring(0, aToDecode.lastIndexOf("_4_"));
            vContentTag= aToDecode.substring(aToDecode.lastIndexOf("_4_")+"_4_".length());
      vRet = vRet+vPreTag + " <font color=\"#ff9999\"><big>"+vContentTag+"</big></font> ";
    }
    else if (aToDecode.lastIndexOf("_5_") > -1){
            vPreTag = aToDecode.substring(0, aToDecode.lastIndexOf("_5_"));
            vContentTag= aToDecode.substring(aToDecode.lastIndexOf("_5_")+"_5_".length());
      vRet = vRet+vPreTag + " <font color=\"#00cc66\"><big>"+vContentTag+"</big></font> ";
    }
    else if (aToDecode.lastIndexOf("_7_") > -1){
            vPreTag = aToDecode.substring(0, aToDecode.lastIndexOf("_7_"));
            vContentTag= aToDecode.substring(aToDecode.lastIndexOf("_7_")+"_7_".length());
      vRet = vRet+vPreTag + " <font color=\"#ff0000\">"+vContentTag+"</font> ";
    }
    else if (aToDecode.lastIndexOf("_8_") > -1){
            vPreTag = aToDecode.substring(0, aToDecode.lastIndexOf("_8_"));
            vContentTag= aToDecode.substring(aToDecode.lastIndexOf("_8_")+"_8_".length());
      vRet = vRet+vPreTag + " <font color=\"#0000ff\">"+vContentTag+"</font> ";
    }
    else if (aToDecode.lastIndexOf("_9_") > -1){
            vPreTag = aToDecode.substring(0, aToDecode.lastIndexOf("_9_"));
            vContentTag= aToDecode.substring(aToDecode.lastIndexOf("_9_")+"_9_".length());
      vRet = vRet+vPreTag + " <font color=\"#009900\">"+vContentTag+"</font> ";
    }
    else if (aToDecode.lastIndexOf("_B_") > -1){
            vPreTag = aToDecode.substring(0, aToDecode.lastIndexOf("_B_"));
            vContentTag= aToDecode.substring(aToDecode.lastIndexOf("_B_")+"_B_".length());
      vRet = vRet+vPreTag + " <font color=\"#ff9999\">"+vContentTag+"</font> ";
    }
    else if (aToDecode.lastIndexOf("_R_") > -1){
            vPreTag = aToDecode.substring(0, aToDecode.lastIndexOf("_R_"));
            vContentTag= aToDecode.substring(aToDecode.lastIndexOf("_R_")+"_R_".length());
      vRet = vRet+vPreTag + " <font color=\"#00cc66\">"+vContentTag+"</font> ";
    }
    return vRet;
  }


  /**
   * Decodes "IMG P(path) H(height) W(width)" into an img element. Only the text before the first
   * break tag is searched for keys; anything after the last key is kept as trailing text.
   */
  protected static String decodeIMG(String aToDecode, String aPreviousBlanks) {
    // cerco dove finisce <br>
    int vDefinitionEnd = aToDecode.indexOf(LINE_FEED);
    // Key positions found in this prefix are also valid in aToDecode, because the prefix starts at
    // the same index.
    String vDefinitionString = vDefinitionEnd > -1  ? aToDecode.substring(0,vDefinitionEnd) : aToDecode; 
    
    int vBRIndex = vDefinitionEnd;
    String vRealText = aToDecode;
    String vRest = "";
    if (vBRIndex > -1) {
      vRealText = aToDecode.substring(0,vBRIndex);
    }

    // Each key's value runs to the first ")" after it, so a value cannot contain a closing
    // parenthesis.
    String vPKey = "P(";
    String vHKey = "H(";
    String vWKey = "W(";
    int vPIndex = vDefinitionString.indexOf(vPKey);
    int vHIndex = vDefinitionString.indexOf(vHKey);
    int vWIndex = vDefinitionString.indexOf(vWKey);

    // The TreeMap orders the found keys by position, so the last key handled is the one that
    // appears last and vRestoIndex ends on its parenthesis. For "IMG P(a.gif) H(10)<br>x" P gives
    // "a.gif" ending at 11, H gives "10" ending at 17, and the rest is "<br>x".
    TreeMap vSet = new TreeMap();
    if (vPIndex > -1){
      vSet.put(new Integer(vPIndex),vPKey);
    }
    if (vHIndex > -1){
      vSet.put(new Integer(vHIndex),vHKey);
    }
    if (vWIndex > -1){
      vSet.put(new Integer(vWIndex),vWKey);
     }
    
    Set vOrderedKey = vSet.keySet();
    int vRestoIndex = -1;
    
    String vP = "";
    String vH = "";
    String vW = "";
    String vResto = "";
    int vLastIndex = vWIndex;
    // Keys that are absent leave their value empty; a missing height or width also omits its
    // attribute.
    for (Iterator vKeyIter = vOrderedKey.iterator();vKeyIter.hasNext();){
      Integer vKey = (Integer)vKeyIter.next();
      String vValue = (String)vSet.get(vKey);
      if (vPKey.equalsIgnoreCase(vValue)){
        String vStringaSenzaP = aToDecode.substring(vPIndex + 2);
        int vClosePIndex = vStringaSenzaP.indexOf(")");
        if (vClosePIndex > -1) {
          vP = vStringaSenzaP.substring(0,vClosePIndex);
        }    
        else{
          vP = "";
        }
        vLastIndex = (vClosePIndex > -1) ? vPIndex+2+vClosePIndex : vPIndex;
        vRestoIndex = vLastIndex;
        vLastIndex = vRestoIndex;
      }
      else if (vHKey.equalsIgnoreCase(vValue)){
        String vStringaSenzaL = aToDecode.substring(vHIndex + 2);
        int vCloseHIndex = vStringaSenzaL.indexOf(")");
        if (vCloseHIndex > -1) {
          vH = vStringaSenzaL.substring(0,vCloseHIndex);
        }    
        else{
          vH = "";
        } 
        vLastIndex = (vCloseHIndex > -1) ? vHIndex+2+vCloseHIndex : vHIndex;
        vRestoIndex = vLastIndex;
        vLastIndex = vRestoIndex;
      }
      else if (vWKey.equalsIgnoreCase(vValue)){
        String vStringaSenzaW = aToDecode.substring(vWIndex + 2);
        int vCloseTIndex = vStringaSenzaW.indexOf(")");
        if (vCloseTIndex > -1) {
          vW = vStringaSenzaW.substring(0,vCloseTIndex);
        }    
        else{
          vW = "";
        } 
        vLastIndex = (vCloseTIndex > -1) ? vWIndex+2+vCloseTIndex : vWIndex;
        vRestoIndex = vLastIndex;
      }
    }
    
    String vPreviousBlanks = aPreviousBlanks;
    // With no key found vRestoIndex stays -1 and the whole token after the tag is left out of the
    // output.
    if (vRestoIndex > -1){
      // vRestoIndex is the end of the last field, so the text after it becomes vResto.
      int vCut = vRestoIndex+1;
      if (aToDecode.length() > vCut){
        vResto = aToDecode.substring(vCut);
      }
      else{
        vResto = "";
      }
    }
    String vPathImg = null;
    // Variables in the path are resolved before the prefix test, so a variable may expand to a
    // full web address.
    if (UIVariableManager.hasVariablesInside(vP)){
      vP = UIVariableManager.resolveVariables(vP);
    }
    // A path starting with the plain web scheme is used as it is; any other path becomes a file
    // reference.
    if (vP.startsWith("http://")){
      vPathImg = vP;
    }
    else{
      // When the DOC_IMG variable is set, relative image paths are placed under that directory.
      String vPrefix =UIVariableManager.getVarValue("DOC_IMG");
      if (vPrefix != null){
        vPathImg = "file:"+vPrefix+"/"+vP;
      }
      else{
        vPathImg = "file:"+vP;      
      }
    }
    // The tag name and the key text are not copied; only the leading blanks, the img element and
    // the trailing text are.
    String vRetFun = aPreviousBlanks
    +"<img src=\""+vPathImg+"\" "+(vHIndex > -1 ? "height=\""+vH+"\"" : "")+(vWIndex > -1 ? " width=\""+vW+"\"" : "")+">"+
    vResto;
    return vRetFun;    
  }



  /**
   * Turns "DEC T(..) P(..) K(..) I(..) D(..) X(..) O(..)" into a "<%<Oggetto Azione="Link" ...>%>"
   * placeholder, which traduciLinkFunzione later renders as an anchor. Keys are searched in the
   * whole token, and each value runs to its matching parenthesis, so nested parentheses are kept.
   */
  protected static String decodeDEC(String aToDecode, String aPreviousBlanks) {
    String vPreviousBlanks = aPreviousBlanks;
    //almeno cerchiamo tutte le posizioni degli operatori in ordine di apparizione
    int vTIndex = aToDecode.indexOf("T(");
    int vPIndex = aToDecode.indexOf("P(");
    int vKIndex = aToDecode.indexOf("K(");
    int vIIndex = aToDecode.indexOf("I("); 
    int vDIndex = aToDecode.indexOf("D("); 
    int vXIndex = aToDecode.indexOf("X("); 
    int vOIndex = aToDecode.indexOf("O("); 
    // The keys are processed in the fixed order T, P, K, I, D and then X and O, and vLastIndex is
    // set by the last branch that runs; the text after vLastIndex+1 becomes the trailing text.
    int vRestoIndex = -1;    
    String vT = "";
    String vP = "";
    String vK = "";
    String vI = "No Intest ";
    String vD = "No Desc ";
    String vX = "";
    String vO = "";
    String vResto = "";    
    int vLastIndex = vTIndex;    
    //se T(...) esiste, cerca la parentesi di chiusura corrispondente in modo da ottenere l'intero T x 
    if (vTIndex > -1) {
      String vStringaSenzaT = new String(aToDecode.substring(vTIndex + 2));
      // Given "DEC T(CN) P(COL) K(ABC)", T reads "CN", P reads "COL" ending at 15, and K reads
      // "ABC" ending at 22. With no I, D, X or O the layout becomes "K", Descrizione becomes
      // empty, and nothing trails.
      vRestoIndex = getClosingBraceIndex(vStringaSenzaT);
      vT = new String(vStringaSenzaT.substring(0,vRestoIndex));
    }    
    //se P(...) esiste, cerca la parentesi di chiusura corrispondente in modo da ottenere l'intero P x 
    if (vPIndex > -1) {
      String vStringaSenzaP = new String(aToDecode.substring(vPIndex + 2));
      vRestoIndex = getClosingBraceIndex(vStringaSenzaP);
      vP = new String(vStringaSenzaP.substring(0,vRestoIndex));
      vLastIndex = vPIndex + 2 + vRestoIndex;
    }
    //se K(...) esiste, cerca la parentesi di chiusura corrispondente in modo da ottenere l'intero K x 
    if (vKIndex > -1) {
      String vStringaSenzaK = new String(aToDecode.substring(vKIndex + 2));
      int vCloseKIndex = getClosingBraceIndex(vStringaSenzaK);
      if (vCloseKIndex > -1) {
        vK = new String(vStringaSenzaK.substring(0,vCloseKIndex));
      }
      else {
        vK = "";
      }
      vRestoIndex = vCloseKIndex;
      vLastIndex = vKIndex + 2 + vRestoIndex;
    }
    //se I(...) esiste, cerca la parentesi di chiusura corrispondente in modo da ottenere l'intero I x 
    if (vIIndex > -1) {
      String vStringaSenzaI = new String(aToDecode.substring(vIIndex + 2));
      vRestoIndex = getClosingBraceIndex(vStringaSenzaI);
      int vCloseIIndex = getClosingBraceIndex(vStringaSenzaI);
      if (vCloseIIndex > -1) {
        vI = new String(vStringaSenzaI.substring(0,vCloseIIndex));
      }    
      else{
        vI = "";
      } 
      // Intestazione goes into a double-quoted attribute, so spaces, angle brackets and quotes are
      // turned into entities; ampersands are left as they are.
      vI = StringUtility.replacePattern(StringUtility.replacePattern(StringUtility.replacePattern(StringUtility.replacePattern(vI," ",NON_BREAKABLE_SPACE),">","&gt;"),"<","&lt;"),"\"","&quot;");            
      vLastIndex = vIIndex + 2 + vRestoIndex;
    }    

    //se D(...) esiste, cerca la parentesi di chiusura corrispondente in modo da ottenere l'intero D x 
    if (vDIndex > -1) {
      String vStringaSenzaD = new String(aToDecode.substring(vDIndex + 2));
      vRestoIndex = getClosingBraceIndex(vStringaSenzaD);
      int vCloseDIndex = getClosingBraceIndex(vStringaSenzaD);
      if (vCloseDIndex > -1) {
        vD = new String(vStringaSenzaD.substring(0,vCloseDIndex));
      }    
      else{
        vD = "";
      }    
      vD = StringUtility.replacePattern(StringUtility.replacePattern(StringUtility.replacePattern(StringUtility.replacePattern(vD,
          " ", NON_BREAKABLE_SPACE), ">", "&gt;"), "<", "&lt;"), "\"", "&quot;");
      vLastIndex = vDIndex + 2 + vRestoIndex;
    }   
    
    
    
    // X and O are handled in order of their position, so vLastIndex ends on whichever of the two
    // comes later in the token.
    if (vXIndex > vOIndex){
      if (vOIndex > -1) {
        String vStringaSenzaO = new String(aToDecode.substring(vOIndex + 2));
        vRestoIndex = getClosingBraceIndex(vStringaSenzaO);
        vO = new String(vStringaSenzaO.substring(0,getClosingBraceIndex(vStringaSenzaO)));
        vLastIndex = vOIndex + 2 + vRestoIndex;
      }
      else if (vIIndex == -1) {
        vO = "K";
      }
      else {
        vO = "I";
      }
      if (vXIndex > -1) {
        String vStringaSenzaX = new String(aToDecode.substring(vXIndex + 2));
        // An X value written in braces is taken between the first character and the first "}",
        // which assumes the value starts with "{"; without a brace it runs to the matching
        // parenthesis.
        if (vStringaSenzaX.indexOf("}") > -1) {
          vRestoIndex = vStringaSenzaX.indexOf("}") + 1;
          vX = vStringaSenzaX.substring(1,vStringaSenzaX.indexOf("}"));
          vLastIndex = vXIndex + 2 + vRestoIndex;
        }
        else{
          vRestoIndex = getClosingBraceIndex(vStringaSenzaX);
          vX = new String(vStringaSenzaX.substring(0,getClosingBraceIndex(vStringaSenzaX)));
          vLastIndex =  vXIndex + 2 + vRestoIndex;
        }
      }
    }
    else{
      if (vXIndex > -1) {
        String vStringaSenzaX = new String(aToDecode.substring(vXIndex + 2));    
        if (vStringaSenzaX.indexOf("}") > -1) {
          vRestoIndex = vStringaSenzaX.indexOf("}") + 1;
          vX = new String(vStringaSenzaX.substring(1,vStringaSenzaX.indexOf("}")));
          vLastIndex = vXIndex + 2 + vRestoIndex;
        }
        else{
          vRestoIndex = getClosingBraceIndex(vStringaSenzaX);
          vX = new String(vStringaSenzaX.substring(0,getClosingBraceIndex(vStringaSenzaX)));
          vLastIndex = vXIndex + 2 + vRestoIndex;
        }
      }
      if (vOIndex > -1) {
        String vStringaSenzaO = new String(aToDecode.substring(vOIndex + 2));
        vRestoIndex = getClosingBraceIndex(vStringaSenzaO);
        vO = new String(vStringaSenzaO.substring(0,getClosingBraceIndex(vStringaSenzaO)));
        vLastIndex = vOIndex + 2 + vRestoIndex;
      }          
      else if (vIIndex == -1) {
        vO = "K";
      }
      else {
        vO = "I";
      }
    }

    // An absent D never keeps its default: both outcomes of this test give an empty description.
    if ("No Desc ".equalsIgnoreCase(vD)) {
      vD = "".equalsIgnoreCase(vK) ? vK : ""; 
    }
    // vLastIndex points at the closing parenthesis, so the trailing text starts one character
    // after it.
    if (vLastIndex+1 < aToDecode.length()){
      vResto = new String(aToDecode.substring(vLastIndex+1));
    }
    else{
      vResto = "";
    }

      
    
    // A non-empty X replaces the generated Exec string completely.
    boolean vFunIsOverrideFromX = !"".equalsIgnoreCase(vX);
    // Variables are resolved only in T, P and K, and only after parsing, so an expanded value may
    // contain parentheses without affecting the cut.
    vT = UIVariableManager.resolveVariables(vT);
    vP = UIVariableManager.resolveVariables(vP);
    vK = UIVariableManager.resolveVariables(vK);
    String vFun = "";
    // T "J1" with P "PATHFILE" selects an open-file function, T "MB" a document function, and any
    // other type a generic one. Each embeds T, P and K in its first input group.
    if ("J1".equalsIgnoreCase(vT) && "PATHFILE".equalsIgnoreCase(vP)) {
      vFun = vFunIsOverrideFromX ? vX : "F(OPN;PATH;)1("+vT+";"+vP+";"+vK+")2(;;)3(;;)4(;;)5(;;)6(;;)P()";    
    }
    else if ("MB".equalsIgnoreCase(vT)){
      vFun = vFunIsOverrideFromX ? vX : "F(HTM;JATRE_34C;DOC)1("+vT+";"+vP+";"+vK+")2(;;)3(OJ;*FILE;DOC)4(;;)5(;;)6(;;)P()";    
    }
    else{
      vFun = vFunIsOverrideFromX ? vX : "F(EXD;*SCO;)1("+vT+";"+vP+";"+vK+")2(;;)3(;;)4(;;)5(;;)6(;;)P()";
    }
    // The trailing text is appended after the placeholder, so it stays outside the link.
    String vRetFun = aPreviousBlanks
    +"<%"+
      "<Oggetto Azione=\"Link\" Tipo=\""+vT+"\" Parametro=\""+vP+"\" Codice=\""+vK+"\" Intestazione=\""+vI+"\" Descrizione=\""+vD+"\" Exec=\""+vFun+"\" Layout=\""+vO+"\" OverrideF=\""+vFunIsOverrideFromX+"\"></Oggetto>"+
    "%>"+
    (vResto);
    return vRetFun;    
  }

  /**
   * Returns the index of the first ")" that is not matched by an earlier "(". For "a(b)c)d" the
   * level goes 1, 0, -1, and the result is 5. Without such a parenthesis it returns length minus
   * one, so callers that cut at it lose the final character; an empty string gives -1.
   */
  public static int getClosingBraceIndex(String aText){
    int vStackLevel = 0;
    int vCounter = 0;
    char[] vArr= aText.toCharArray();
    // The loop stops just after the level drops below zero, so the counter is one past the closing
    // parenthesis.
    while (vCounter < vArr.length && vStackLevel>=0){
      switch (vArr[vCounter]){
        case '(' :{
          vStackLevel++;
        };break;
        case ')' :{
          vStackLevel--;
        };break;
      }
      vCounter++;
    }
    return vCounter-1;
  }
  
  /**
   * Decodes "PAR F(font) L(list) T(title)<br>content" into a styled paragraph, list or table. Keys
   * are read from the first line in position order, as in decodeIMG; aPreviousBlanks is not used.
   */
  protected static String decodePAR(String aToDecode, String aCodeToClose, String aPreviousBlanks) {
    // A bare "PAR" directly followed by a break tag is given the explicit default font code so
    // that the key scan finds something to end on.
    if (aToDecode.startsWith("PAR"+LINE_FEED)){
      aToDecode = "PAR F(00)"+aToDecode.substring("PAR".length());
    }
    String vPreviousBlanks = "";
    // cerco dove finisce <br>
    int vDefinitionEnd = aToDecode.indexOf(LINE_FEED);
    // Only the first line is searched for keys, so F, L or T placed after a break tag are treated
    // as content.
    String vDefinitionString = vDefinitionEnd > -1  ? aToDecode.substring(0,vDefinitionEnd) : aToDecode; 

    // vRealText and vRest are computed but not used below.
    int vBRIndex = (aCodeToClose == null) ? aToDecode.indexOf(LINE_FEED) : aToDecode.indexOf(aCodeToClose); 
    String vRealText = aToDecode;
    String vRest = "";
    if (vBRIndex > -1) {
      vRealText = aToDecode.substring(0,vBRIndex);
      vRest = (aCodeToClose == null) ? aToDecode.substring(vBRIndex ):aToDecode.substring(vBRIndex+aCodeToClose.length());
    }

    String vFKey = "F(";
    String vLKey = "L(";
    String vTKey = "T(";
    int vFIndex = vDefinitionString.indexOf(vFKey);
    int vLIndex = vDefinitionString.indexOf(vLKey);
    int vTIndex = vDefinitionString.indexOf(vTKey);

    TreeMap vSet = new TreeMap();
    if (vFIndex > -1){
      vSet.put(new Integer(vFIndex),vFKey);
    }
    if (vLIndex > -1){
      vSet.put(new Integer(vLIndex),vLKey);
    }
    if (vTIndex > -1){
      vSet.put(new Integer(vTIndex),vTKey);
     }
    
    Set vOrderedKey = vSet.keySet();
    int vRestoIndex = -1;
    
    // F defaults to "00" only when no F key exists; a key without a closing parenthesis gives an
    // empty code and no wrapper.
    String vF = "00";
    String vL = "";
    String vT = "";
    String vResto = "";
    int vLastIndex = vFIndex;
    // For "PAR F(01) L(PUN)<br>- a<br>- b::PAR.END" with close code "::PAR.END", F reads "01"
    // ending at 8, L reads "PUN" ending at 15, and the content is "<br>- a<br>- b". The result is
    // the R04 font around "<ul type=disc><li>a</li><li>b</li></ul>".
    for (Iterator vKeyIter = vOrderedKey.iterator();vKeyIter.hasNext();){
      Integer vKey = (Integer)vKeyIter.next();
      String vValue = (String)vSet.get(vKey);
      if (vFKey.equalsIgnoreCase(vValue)){
        String vStringaSenzaF = aToDecode.substring(vFIndex + 2);
          int vCloseFIndex = vStringaSenzaF.indexOf(")");
        if (vCloseFIndex > -1) {
          vF = vStringaSenzaF.substring(0,vCloseFIndex);
        }    
        else{
          vF = "";
        }
        vLastIndex = (vCloseFIndex > -1) ? vFIndex+2+vCloseFIndex : vFIndex;
        vRestoIndex = vLastIndex;
        vLastIndex = vRestoIndex;
      }
      else if (vLKey.equalsIgnoreCase(vValue)){
        String vStringaSenzaL = aToDecode.substring(vLIndex + 2);
        int vCloseLIndex = vStringaSenzaL.indexOf(")");
        if (vCloseLIndex > -1) {
          vL = vStringaSenzaL.substring(0,vCloseLIndex);
        }    
        else{
          vL = "";
        } 
        vLastIndex = (vCloseLIndex > -1) ? vLIndex+2+vCloseLIndex : vLIndex;
        vRestoIndex = vLastIndex;
        vLastIndex = vRestoIndex;
      }
      else if (vTKey.equalsIgnoreCase(vValue)){
        String vStringaSenzaT = aToDecode.substring(vTIndex + 2);
        int vCloseTIndex = vStringaSenzaT.indexOf(")");
        if (vCloseTIndex > -1) {
          vT = vStringaSenzaT.substring(0,vCloseTIndex);
        }    
        else{
          vT = "";
        } 
        vLastIndex = (vCloseTIndex > -1) ? vTIndex+2+vCloseTIndex : vTIndex;
        vRestoIndex = vLastIndex;
      }
    }
    if (vRestoIndex > -1){
      int vCut = vRestoIndex+1;
      if (aToDecode.length() > vCut){
        // With a close code the content stops that many characters before the end, which assumes
        // the token ends with the code; the incremental converters append it when it is missing.
        vResto = (aCodeToClose != null) ? aToDecode.substring(vCut, aToDecode.length() - aCodeToClose.length()) :aToDecode.substring(vCut);
      }
      else{
        vResto = "";
      }
    }
    
    String vFun = "";
    String vOpenFont = "";
    String vCloseFont = "";

    // Font 02 is the monospace blue class, so spaces are kept visible.
    if ("02".equalsIgnoreCase(vF)){
      vResto = vResto.replaceAll(" ",NON_BREAKABLE_SPACE);
    }
    // L(TAB) builds a table; any other list type goes to getList, which returns the content
    // unchanged for types it does not know.
    String vListResto = "TAB".equalsIgnoreCase(vL) ? getTable(vResto, vL, "-") : getList(vResto, vL, "-");

    // The list wrappers are chosen whenever an L key exists, even for a type that getList does not
    // turn into a list.
    if (vResto != null && vLIndex > -1){
      if ("00".equalsIgnoreCase(vF)){
        vOpenFont = PRE_PARLIST00;
        vCloseFont = POST_PARLIST00;
      }
      else if ("01".equalsIgnoreCase(vF)){
        vOpenFont = PRE_PARLIST01;
        vCloseFont = POST_PARLIST01;
      }
      else if ("02".equalsIgnoreCase(vF)){
        vOpenFont = PRE_PARLIST02;
        vCloseFont = POST_PARLIST02;
      }
      else if ("03".equalsIgnoreCase(vF)){
        vOpenFont = PRE_PARLIST03;
        vCloseFont = POST_PARLIST03;
      }
      else if ("04".equalsIgnoreCase(vF)){
        vOpenFont = PRE_PARLIST04;
        vCloseFont = POST_PARLIST04;
      }
    }
    else{
      if ("00".equalsIgnoreCase(vF)){
        vOpenFont = PRE_PAR00;
        vCloseFont = POST_PAR00;
      }
      else if ("01".equalsIgnoreCase(vF)){
        vOpenFont = PRE_PAR01;
        vCloseFont = POST_PAR01;
      }
      else if ("02".equalsIgnoreCase(vF)){
        vOpenFont = PRE_PAR02;
        vCloseFont = POST_PAR02;
      }
      else if ("03".equalsIgnoreCase(vF)){
        vOpenFont = PRE_PAR03;
        vCloseFont = POST_PAR03;
      }
      else if ("04".equalsIgnoreCase(vF)){
        vOpenFont = PRE_PAR04;
        vCloseFont = POST_PAR04;
      }
    }
    // The font choice above only used vResto as a test; from here on the content is the list or
    // table output.
    vResto = vListResto;


    String vTitle = new String(vT.trim());

    // The title comes before the content, and the empty vPreviousBlanks adds nothing around it.
    String vRetString = vOpenFont
    +vPreviousBlanks+
    vTitle
    +vPreviousBlanks+
    vResto+
    vCloseFont;
    return vRetString;    
  }

  /**
   * Splits the content on "<br>- " (or "<br>-&#160;") into <li> items. Nested lists use a longer
   * separator. Example: "<br>-- " starts a sublist inside the current item, and that sublist is
   * built by a recursive call with separator "--". NUM, LET and PUN choose the list kind. Any
   * other type returns the content unchanged.
   */
  public static String getList(String aListContent, String aListType, String aListSeparator) {
    // If any "<br>-&#160;" appears, that form is used for the whole split; otherwise the plain
    // space form is used, and the same choice is carried into nested levels.
    String vSplitted[] = null;
    String vManagedListBreakerSpace = null;
    if (aListContent.indexOf(LINE_FEED + aListSeparator + NON_BREAKABLE_SPACE) > -1) {
      vManagedListBreakerSpace = NON_BREAKABLE_SPACE;
      vSplitted = aListContent.split(LINE_FEED + aListSeparator + NON_BREAKABLE_SPACE);
    }
    else {
      vManagedListBreakerSpace = " ";
      vSplitted = aListContent.split(LINE_FEED + aListSeparator + " ");
    }
    // A null starter marks an unknown type, and the content is then returned unchanged.
    String vListStarter = aListType.equalsIgnoreCase("NUM") ? "<ol start=1 type=1>" : (aListType.equalsIgnoreCase("LET") ? "<ol start=1 type=A>"
        : (aListType.equalsIgnoreCase("PUN") ? "<ul type=disc>" : null));
    String vListEnder = aListType.equalsIgnoreCase("NUM") ? "</ol>" : (aListType.equalsIgnoreCase("LET") ? "</ol>" : (aListType.equalsIgnoreCase("PUN") ? "</ul>" : null));
    String vListContent = "";
    if (vListStarter != null) {
      vListContent = vListContent.concat(vListStarter);
      // si parte da 1 per tralasciare l'elemento che precede il primo separatore
      for (int i = 1; i < vSplitted.length; i++) {
        // Trailing whitespace is removed from each item before it is checked for nested items.
        String vListRow = StringUtility.rightTrim(vSplitted[i]);
        // An item containing "<br>-- " opens a sublist: the text before that point stays in the
        // item and the rest becomes a nested list with a separator one dash longer. "<br>-- " does
        // not match the "<br>- " split, so nested rows survive the split of the outer level.
        if (vListRow.indexOf(LINE_FEED + aListSeparator + aListSeparator.substring(0, 1) + vManagedListBreakerSpace) > -1) {
          String vPre = vListRow.substring(0, vListRow.indexOf(LINE_FEED + aListSeparator + aListSeparator.substring(0, 1) + vManagedListBreakerSpace));
          String vPost = vListRow.substring(vListRow.indexOf(LINE_FEED + aListSeparator + aListSeparator.substring(0, 1) + vManagedListBreakerSpace));
          vListRow = vPre + getList(vPost, aListType, aListSeparator + aListSeparator.substring(0, 1));
        }
        // Each item is converted on its own, so tags inside list items are decoded as well.
        vListRow = incrementalStaticConvertTag(vListRow);
        if (vListRow.indexOf(LINE_FEED) > -1) {
          // Remaining break tags are removed so each item renders as one line inside its li
          // element.
          vListRow = vListRow.replaceAll(LINE_FEED, "");
         }
        vListContent = (vListContent.concat("<li>" + vListRow + "</li>"));
      } // end for
      vListContent = (vListContent.concat(vListEnder));
    }
    else {
      vListContent = aListContent;
    }
    return vListContent;

  }

  /**
   * Builds a bordered table from rows introduced like list items, with cells separated by "|". The
   * first element of the split, the text before the first row, is not used.
   */
  public static String getTable(String aTableContent, String aTableType, String aListSeparator) {
    String vSplitted[] = null;
    String vManagedListBreakerSpace = null;
    if (aTableContent.indexOf(LINE_FEED + aListSeparator + NON_BREAKABLE_SPACE) > -1) {
      vManagedListBreakerSpace = NON_BREAKABLE_SPACE;
      vSplitted = aTableContent.split(LINE_FEED + aListSeparator + NON_BREAKABLE_SPACE);
    }
    else {
      vManagedListBreakerSpace = " ";
      vSplitted = aTableContent.split(LINE_FEED + aListSeparator + " ");
    }
    String vTableStarter = "<table border= \"1\">";
    String vTableEnder = "</table>";
    String vRowStarter = "<tr>";
    String vRowEnder = "</tr>";
    String vCellStarter = "<td>";
    String vCellEnder = "</td>";
    String vCellStarterWidth = "<td width=\"";
    String vListContent = "";
    if (vTableStarter != null) {
      vListContent = vListContent.concat(vTableStarter);
      // si parte da 1 per tralasciare l'elemento che precede il primo separatore
      int[] vTotPerc = null;
      for (int i = 1; i < vSplitted.length; i++) {
        String vTableRow = StringUtility.rightTrim(vSplitted[i]);
        // The bar is escaped because String.split takes a regular expression.
        String[] vTableCell = vTableRow.split("\\|");
        String vRowString = vTableRow;
        // The first row is tested as a width row. If the numbers parsed before the first
        // non-number add up to exactly 100, the row is skipped and its values become percentage
        // widths. For "30|70", then "a|b", then "c|d", the cells a and b get widths 30% and 70%,
        // and c and d get plain cells.
        if (i == 1) {
          float vTot = 0;
          vTotPerc = new int[vTableCell.length];
          boolean vOk = true;
          for (int j = 0; j < vTableCell.length && vOk; j++) {
            try {
              int vThisCellPerc = Integer.parseInt(vTableCell[j]);
              vTot += vThisCellPerc;
              vTotPerc[j] = vThisCellPerc;
            }
            catch (Exception e) {
              vOk = false;
            }
          }
          // A sum other than 100 drops the widths, and the first row is rendered as ordinary
          // cells.
          if (vTot == 100) {
            continue;
          }
          vTotPerc = null;
        }
        vListContent = (vListContent.concat(vRowStarter));
        for (int k = 0; k < vTableCell.length; k++) {
          String vCellValue = vTableCell[k].trim();
          String vRealCellStarter = vCellStarter;
          // Widths are written only on the second row, which should have no more cells than the
          // width row.
          if (vTotPerc != null && i == 2) {
            vRealCellStarter = vCellStarterWidth + vTotPerc[k] + "%\">";
          }
          // A cell containing an image tag is passed whole to decodeIMG, which keeps only the img
          // element and any text after the keys.
          if (vCellValue.indexOf("::IMG") < 0) {
            vListContent = (vListContent.concat(vRealCellStarter).concat(vCellValue).concat(vCellEnder));
          }
          else {
            vListContent = (vListContent.concat(vRealCellStarter).concat(decodeIMG(vCellValue,"")).concat(vCellEnder));
          }
        }
        vListContent = (vListContent.concat(vRowEnder));
      } // end for
      vListContent = (vListContent.concat(vTableEnder));
    }
    else {
      vListContent = aTableContent;
    }
    return vListContent;

  }

  
  /**
   * Decodes an INT block as a popup link rather than inline text.
   */
  public String decodeINT(String aToDecode){
    return decodeINT(aToDecode,false);
  }
  
  /**
   * Builds either an inline heading plus body (exploded) or a popup placeholder whose body is
   * stored in iPopupTextHash.
   */
  public String decodeINT(String aToDecode, boolean aExploded) {
    // viene rimosso INT
    String vCleaned = aToDecode.substring(3).trim();
    // The "::FIN" that closes the block is included by incrementalConvertTag and removed here.
    if (vCleaned.endsWith("::FIN")) vCleaned = vCleaned.substring(0, vCleaned.length()-"::FIN".length());
    if (vCleaned.startsWith(" ")) vCleaned = vCleaned.substring(1);
    // Rows split on break tags, and on newlines when that split gives fewer than two rows; the
    // first row is the heading.
    String vRows[] = vCleaned.split(LINE_FEED);
    if (vRows.length<2) vRows = vCleaned.split("\n");
    String vRet="";
    
    // When not exploded, the body rows have their angle brackets escaped and are joined with break
    // tags.
    if (!aExploded){
      String vFirstRow = vRows[0]; 
      vRet = PRE_INT + vFirstRow+ POST_INT;
      String vIntContentString = "";
      for (int i=1; i<vRows.length;i++){
        String vThisRow = vRows[i];
        String vNewTagCore=vThisRow.replaceAll(LINE_FEED, "\n");
        vNewTagCore = vNewTagCore.replaceAll("<","&lt;");
        vNewTagCore = vNewTagCore.replaceAll(">","&gt;");
        vNewTagCore = vNewTagCore.replaceAll("\n",LINE_FEED);
        vIntContentString = vIntContentString+ LINE_FEED + vNewTagCore;
      }
      String vPopupText = PRE_INT_CONTENT+ vIntContentString+ POST_INT_CONTENT; 
      vRet = vRet +vPopupText;
      // The pause makes the millisecond clock advance between INT blocks, so each block gets its
      // own key in the hash.
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
      }
      long vKey = System.currentTimeMillis();
      if (iPopupTextHash == null) {
        iPopupTextHash = new Hashtable();
      }
      // The full heading-plus-body html is stored; only the heading text goes into the
      // placeholder, inside CDATA.
      iPopupTextHash.put((Long.toString(vKey)), vRet);
      // traduciLinkFunzione turns this placeholder into a red monospace anchor whose href carries
      // the key.
      vRet = "<%"+
        "<Oggetto Azione=\"Popup\" Codice=\""+vKey+"\"><![CDATA["+vFirstRow + "]]></Oggetto>"+
      "%>";
    }
    else {
      // When exploded, the body rows are appended without escaping, so any markup in them is
      // rendered.
      String vFirstRow = PRE_INT + vRows[0]+ POST_INT;
      vRet = vFirstRow;
      vRet += PRE_INT_CONTENT;
      for (int i=1; i<vRows.length;i++){
        vRet += LINE_FEED+vRows[i];
      }
      vRet += POST_INT_CONTENT;
    }
    return vRet;    
  }


  
  
  
  
  /**
   * Escapes the XML blocks marked in italic form: every piece after a start marker that also holds
   * an end marker is passed to decodeXML, and both markers disappear.
   */
  public static String convertXmlChars(String aStringToClean) {
    // split reads the marker as a regular expression, in which "." matches any character, and it
    // drops trailing empty pieces.
    String vParsedTags[] = aStringToClean.split(XML_START_TAG);
    String vReturnText = vParsedTags[0];
    if (vParsedTags.length > 1) {
      for (int i = 1; i < vParsedTags.length; i++) {
        String vToken = vParsedTags[i];
        if (vToken.indexOf(XML_END_TAG) > -1) {
          vReturnText += decodeXML(vToken);
        }
        else {
          // A start marker without a matching end marker is put back and its text is left
          // unescaped.
          vReturnText += XML_START_TAG+ vToken;
        }
      }
    }
    return vReturnText;
  }

  
  /**
   * Reverse form, which splits on end markers. When the text holds no end marker the split gives
   * one piece and the method returns an empty string.
   */
  public static String convertXmlCharsReverse(String aStringToClean) {
    String vParsedTags[] = aStringToClean.split(XML_END_TAG);
    String vReturnText = "";
    if (vParsedTags.length > 1) {
      for (int i = 0; i < vParsedTags.length-1; i++) {
        String vToken = vParsedTags[i];
        if (vToken.indexOf(XML_START_TAG) > -1) {
          vReturnText += decodeXMLReverse(vToken);
        }
        else {
          vReturnText +=  vToken+XML_END_TAG;
        }
      }
      // The last piece, after the final end marker, is appended unchanged.
      vReturnText+= vParsedTags[vParsedTags.length-1];
    }
    return vReturnText;
  }

  /**
   * Static split-based conversion. It escapes XML blocks, turns "_&_" into "&", applies the
   * underscore styles, then splits on "::" and decodes each piece by its leading tag name.
   */
  public static String convertTagStatically(String aContent) {
    String vReturnText = convertXmlChars(aContent);
    vReturnText = vReturnText.replaceAll("_&_", "&");
    // "_n_" closes a styled run, so each piece before it holds one opening marker. For "x
    // _h_bold_n_ y" the pieces are "x _h_bold" and " y", giving "x  <b>bold</b>  y".
    String vUnderscoreParsedTags[] = vReturnText.split("_n_");
    vReturnText = "";
    for (int i = 0; i < vUnderscoreParsedTags.length-1; i++) {
      String vPart = replaceUnderscoreTagReverse(vUnderscoreParsedTags[i]);
      if (isDebugging()) LogManager.logSYSOUT("Concateno "+vPart);
      vReturnText = vReturnText.concat(vPart);
    }
    vReturnText = vReturnText.concat(vUnderscoreParsedTags[vUnderscoreParsedTags.length-1]);
    // Piece 0 is the text before the first tag and is copied unchanged.
    String vParsedTags[] = vReturnText.split(DOC_TAG_INIT);
    vReturnText = vParsedTags[0];
    if (vParsedTags.length > 1) {
      for (int i = 1; i < vParsedTags.length; i++) {
        String vToken = vParsedTags[i];
        String vStartingBlanks="";
        // tag chiusi dal corrispondente codice .END
        String vCodeToClose = null;
        // A piece is a closed block when the next piece starts with its three-letter code plus
        // ".END". The close code is moved onto this token and removed from the next piece.
        if (vToken.length()>2) {
          String vRestOfTagCode = vToken.substring(0,3);
          String vClosingCode = vRestOfTagCode + ".END";
          if ( i+1 < vParsedTags.length && vParsedTags[i+1].startsWith(vClosingCode)) {
            vToken = vToken.concat(vClosingCode);
            vCodeToClose = vClosingCode;
            vParsedTags[i+1] = new String(vParsedTags[i+1].substring(vClosingCode.length()));
          }
        }
        // Open tags end at the first newline character, not at a break tag, and the text after it
        // is appended after the decoded tag.
        int vBRIndex = (vCodeToClose != null) ? vToken.indexOf(vCodeToClose) : vToken.indexOf("\n");
        String vCloserToken = vToken;
        String vRestOfCloserToken = "";
        if (vBRIndex > -1) {
          vCloserToken = (vCodeToClose != null) ? vToken.substring(0, vBRIndex+vCodeToClose.length()) : vToken.substring(0,vBRIndex);
          vRestOfCloserToken = (vCodeToClose != null) ? vToken.substring(vBRIndex+vCodeToClose.length()) : vToken.substring(vBRIndex);
        }
        vToken = vCloserToken;
        // Every recognised tag except FIN and a stray ".END" is preceded by a break tag.
        if (vToken.startsWith("DEC")) {
          vReturnText = vReturnText + LINE_FEED;
          String vDecoded = decodeDEC(vToken, vStartingBlanks);
          vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));
        } 
        else if (vToken.startsWith("PAR")) {
          vReturnText = vReturnText + LINE_FEED;
          // caso particolare in cui la tabella è posizionata prima del <br>
          // e poi il PAR.END era posizionato dopo il ::
          int vF04Index = vToken.indexOf("F(04)"); 
          // A PAR with F(04) before its first break tag may have its table on the first line and
          // its PAR.END after later "::" pieces. Those pieces are joined back with "::" until the
          // next one starts with "PAR.END".
          int vBrInternalIndex = vToken.indexOf(LINE_FEED); 
          if (vF04Index > -1 && (vF04Index<vBrInternalIndex||vBrInternalIndex<0)){
            String vSuperToken = vToken+LINE_FEED;
            boolean vChanged = false;
            for (int j=i+1;j<vParsedTags.length;j++){
              vSuperToken+="::"+vParsedTags[j];
              // Reaching the last piece without finding PAR.END restores the original token.
              if (!(j+1<vParsedTags.length)) {
                vSuperToken = vToken;
                vChanged = false;
                break;
              }
              else if (vParsedTags[j+1].startsWith("PAR.END")) {
                vParsedTags[j+1]=(new String(vParsedTags[j+1].substring("PAR.END".length()))).trim();
                vChanged = true;
                // Setting i to j makes the outer loop skip the pieces that were merged.
                i=j;
                break;
              }
              else vChanged = true;
            }
            if (vChanged) {
              vToken = vSuperToken;
            }
          } 
          // fine blocco particolare
          String vDecoded = decodePAR(vToken, vCodeToClose, vStartingBlanks);
          vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));
        } 
        else if (vToken.startsWith("IMG")){
          vReturnText = vReturnText + LINE_FEED;
          String vDecoded = decodeIMG(vToken, vStartingBlanks);
          vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));
        }        
        else if (vToken.startsWith("INT")){
          // viene accorpato il testo INT fino al go a capo
          vReturnText = vReturnText + LINE_FEED;
          // The text after the newline is merged into the INT token so a multi-line block is
          // decoded as one.
          String vDecoded = decodeINTStatically(vToken.concat(vRestOfCloserToken));
          vReturnText = vReturnText.concat(vDecoded);
        }        
        else if (vToken.startsWith("FIN")){
          // FIN only drops its name, so the text after it continues unchanged.
          String vRestText = vToken.substring("FIN".length());
          vReturnText = vReturnText.concat("").concat(vRestText).concat(vRestOfCloserToken);
        }        
        else if (vToken.startsWith("T0") || vToken.startsWith("TI") ){
            vReturnText = vReturnText + LINE_FEED;
            String vDecoded = decodeTIT(vToken, vStartingBlanks);
            vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));
        }
        else if (vToken.startsWith("FLD")){
          vReturnText = vReturnText + LINE_FEED;
          String vDecoded = decodeFLD(vToken);
          vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));
        }else if (vToken.startsWith("CMD")){
          vReturnText = vReturnText + LINE_FEED;
          String vDecoded = decodeCMD(vToken);
          vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));
        } else if (vToken.startsWith("R0")){
          vReturnText = vReturnText + LINE_FEED;
          String vDecoded = decodeRIG(vToken, vCodeToClose, vStartingBlanks);
          vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));
        }
        else if (vToken.startsWith("HEA")){
          vReturnText = vReturnText + LINE_FEED;
          String vDecoded = decodeHEA(vToken, vCodeToClose, vStartingBlanks);
          vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));
        }
        else if (vToken.startsWith("IF")){
          vReturnText = vReturnText + LINE_FEED;
          vReturnText = vReturnText.concat(decodeIF(vToken).concat(vRestOfCloserToken));
        }
        else if (vToken.indexOf(".END") >= 0 && vToken.indexOf(".END") < 4) {
          // A close code left over from an unmatched block is removed, and the text after it is
          // kept.
          vReturnText = vReturnText.concat(vToken.substring(vToken.indexOf(".END") + ".END".length())).concat(vRestOfCloserToken);
        }
        else{
          // Unknown tags are copied without their "::".
          vReturnText = vReturnText.concat(vToken).concat(vRestOfCloserToken);
        }
      }
    }
    return vReturnText;
  }


  /**
   * Static INT form with no popups: the heading is green and the remaining rows follow inline,
   * separated by break tags.
   */
  public static String decodeINTStatically(String aToDecode) {
    // viene rimosso INT
    String vCleaned = aToDecode.substring(3);
    // Only the single space after the tag name is removed; a trailing "::FIN" is not stripped
    // here.
    if (vCleaned.startsWith(" ")) vCleaned = vCleaned.substring(1);
    String vRows[] = vCleaned.split(LINE_FEED);
    String vRet = "";
    String vFirstRow = " <font color=\"#00cc66\">"+ vRows[0]+ "</font> ";
    vRet = vFirstRow;
    for (int i=1; i<vRows.length;i++){
      vRet += LINE_FEED+vRows[i];
    }
    return vRet;    
  }
  
  /**
   * Instance version of convertTagStatically. INT blocks may become popups, closed blocks absorb
   * the text of the next piece, and unknown tags are kept with their "::".
   */
  public String convertTag(String aContent, boolean aExploded) {
    String vReturnText = convertXmlChars(aContent);
    vReturnText = vReturnText.replaceAll("_&_", "&");
    String vUnderscoreParsedTags[] = vReturnText.split("_n_");
    vReturnText = "";
    for (int i = 0; i < vUnderscoreParsedTags.length-1; i++) {
      String vPart = replaceUnderscoreTagReverse(vUnderscoreParsedTags[i]);
      if (isDebugging()) LogManager.logSYSOUT("Concateno "+vPart);
      vReturnText = vReturnText.concat(vPart);
    }
    vReturnText = vReturnText.concat(vUnderscoreParsedTags[vUnderscoreParsedTags.length-1]);
    String vParsedTags[] = vReturnText.split(DOC_TAG_INIT);
    vReturnText = vParsedTags[0];
    if (vParsedTags.length > 1) {
      for (int i = 1; i < vParsedTags.length; i++) {
        String vToken = vParsedTags[i];
        // An empty piece, from "::::", produces nothing.
        if (vToken.length() >= 1) {
          String vStartingBlanks="";
          // tag chiusi dal corrispondente codice .END
          String vCodeToClose = null;
          if (vToken.length()>2) {
            String vRestOfTagCode = vToken.substring(0,3);
            String vClosingCode = vRestOfTagCode + ".END";
            if ( i+1 < vParsedTags.length && vParsedTags[i+1].startsWith(vClosingCode)) {
              vToken = vToken.concat(vClosingCode);
              vCodeToClose = vClosingCode;
              // The close code and everything after it in the next piece become part of this
              // token; the next piece is then replaced by "XXX.DEL" so it is skipped.
              vToken = vToken.concat(vParsedTags[i+1].substring(vClosingCode.length()));
              vParsedTags[i+1]="XXX.DEL";
            }
          }
          // Closed tokens are split at the end of the close code, so the text after it becomes the
          // rest; open tags split at the first newline.
          int vBRIndex = (vCodeToClose != null) ? vToken.indexOf(vCodeToClose) : vToken.indexOf("\n");
          String vCloserToken = vToken;
          String vRestOfCloserToken = "";
          if (vBRIndex > -1) {
            vCloserToken = (vCodeToClose != null) ? vToken.substring(0, vBRIndex+vCodeToClose.length()) : vToken.substring(0,vBRIndex);
            vRestOfCloserToken = (vCodeToClose != null) ? vToken.substring(vBRIndex+vCodeToClose.length()) : vToken.substring(vBRIndex);
          }
          vToken = vCloserToken;
          if (vToken.startsWith("DEC")) {
            vReturnText = vReturnText + LINE_FEED;
            String vDecoded = decodeDEC(vToken, vStartingBlanks);
            vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));
          } 
          else if (vToken.startsWith("PAR")) {
            // caso particolare in cui la tabella è posizionata prima del <br>
            // e poi il PAR.END era posizionato dopo il ::
            int vF04Index = vToken.indexOf("F(04)"); 
            int vBrInternalIndex = vToken.indexOf(LINE_FEED); 
            // Same F(04) merge as in convertTagStatically; here no break tag is added before a
            // PAR.
            if (vF04Index > -1 && (vF04Index<vBrInternalIndex||vBrInternalIndex<0)){
              String vSuperToken = vToken+LINE_FEED;
              boolean vChanged = false;
              for (int j=i+1;j<vParsedTags.length;j++){
                vSuperToken+="::"+vParsedTags[j];
                if (!(j+1<vParsedTags.length)) {
                  vSuperToken = vToken;
                  vChanged = false;
                  break;
                }
                else if (vParsedTags[j+1].startsWith("PAR.END")) {
                  vParsedTags[j+1]=(new String(vParsedTags[j+1].substring("PAR.END".length()))).trim();
                  vChanged = true;
                  i=j;
                  break;
                }
                else vChanged = true;
              }
              if (vChanged) {
                vToken = vSuperToken;
              }
            } 
            // fine blocco particolare
            String vDecoded = decodePAR(vToken, vCodeToClose, vStartingBlanks);
            // The rest after the close code, or after the newline, is appended after the decoded
            // paragraph.
            vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));
          } 
          else if (vToken.startsWith("IMG")){
            vReturnText = vReturnText + LINE_FEED;
            String vDecoded = decodeIMG(vToken, vStartingBlanks);
            vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));
          }        
          else if (vToken.startsWith("INT")){
            // viene accorpato il testo INT fino al go a capo
            vReturnText = vReturnText + LINE_FEED;
            // aExploded is passed on, so INT blocks become inline text or popup placeholders.
            String vDecoded = decodeINT(vToken.concat(vRestOfCloserToken),aExploded);
            vReturnText = vReturnText.concat(vDecoded);
          }        
          else if (vToken.startsWith("FIN")){
            String vRestText = vToken.substring("FIN".length());
            vReturnText = vReturnText.concat("").concat(vRestText).concat(vRestOfCloserToken);
          }        
          else if (vToken.startsWith("T0") || vToken.startsWith("TI") ){
            vReturnText = vReturnText + LINE_FEED;
            String vDecoded = decodeTIT(vToken, vStartingBlanks);
            vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));
          }
          else if (vToken.startsWith("FLD")){
            vReturnText = vReturnText + LINE_FEED;
            String vDecoded = decodeFLD(vToken);
            vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));
          }else if (vToken.startsWith("CMD")){
            vReturnText = vReturnText + LINE_FEED;
            String vDecoded = decodeCMD(vToken);
            vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));
          } else if (vToken.startsWith("R0")){
            vReturnText = vReturnText + LINE_FEED;
            String vDecoded = decodeRIG(vToken, vCodeToClose, vStartingBlanks);
            vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));
          }
          else if (vToken.startsWith("HEA")){
            vReturnText = vReturnText + LINE_FEED;
            String vDecoded = decodeHEA(vToken, vCodeToClose, vStartingBlanks);
            vReturnText = vReturnText.concat(vDecoded.concat(vRestOfCloserToken));
          }
          else if (vToken.startsWith("IF")){
            vReturnText = vReturnText + LINE_FEED;
            vReturnText = vReturnText.concat(decodeIF(vToken).concat(vRestOfCloserToken));
          }
          else if (vToken.startsWith("XXX.DEL")) {
          }
          else{
            // A stray close code is removed as in the static form.
            if (vToken.indexOf(".END") >= 0 && vToken.indexOf(".END") < 4) {
              vReturnText = vReturnText.concat(vToken.substring(vToken.indexOf(".END") + ".END".length())).concat(vRestOfCloserToken);
            }
            else {
              // Unknown tags are put back with their "::" and followed by a break tag, so they
              // stay visible in the page.
              vReturnText = vReturnText.concat(DOC_TAG_INIT).concat(vToken).concat(LINE_FEED).concat(vRestOfCloserToken);
            }
          }
        }
      }
    }
    return vReturnText;
  }



  /**
   * Wraps the text after the first marker found in this fixed order with the matching html and
   * drops the three-character marker. For "x _h_bold" the result is "x  <b>bold</b> ". Text
   * without any marker comes back unchanged.
   */
  public static String replaceUnderscoreTagReverse(String aText) {
    String vRetText = aText;
    String vStartTag = "<i>";
    String vCloseTag = "</i>";
    int vTagIndex = -1;
    if (vRetText.indexOf("_h_") > -1){
      vTagIndex = vRetText.indexOf("_h_");
      vStartTag = " <b>";
      vCloseTag = "</b> ";
    }
    else if (vRetText.indexOf("_i_") > -1){
      vTagIndex = vRetText.indexOf("_i_");
      vStartTag = " <i>";
      vCloseTag = "</i> ";
    }
    else if (vRetText.indexOf("_u_") > -1){
      vTagIndex = vRetText.indexOf("_u_");
      vStartTag = " <font class=\"U\">";
      vCloseTag = "</font> ";
    }
    else if (vRetText.indexOf("_B_") > -1){
      vTagIndex = vRetText.indexOf("_B_");
      vStartTag = " <font color=\"#ff9999\">";
      vCloseTag = "</font> ";
    }
    else if (vRetText.indexOf("_R_") > -1){
      vTagIndex = vRetText.indexOf("_R_");
      vStartTag = " <font color=\"#00cc66\">";
      vCloseTag = "</font> ";
    }
    else if (vRetText.indexOf("_r_") > -1){
            vTagIndex = vRetText.indexOf("_r_");
            vStartTag = " <font color=\"#ff3333\" class=\"U\">";
      vCloseTag = "</font> ";
    }
    else if (vRetText.indexOf("_1_") > -1){
            vTagIndex = vRetText.indexOf("_1_");
            vStartTag = " <font color=\"#ff0000\"><big>";
      vCloseTag = "</big></font> ";
    }
    else if (vRetText.indexOf("_2_") > -1){
            vTagIndex = vRetText.indexOf("_2_");
            vStartTag = " <font color=\"#0000ff\"><big>";
      vCloseTag = "</big></font> ";
    }
    else if (vRetText.indexOf("_3_") > -1){
            vTagIndex = vRetText.indexOf("_3_");
            vStartTag = " <font color=\"#009900\"><big>";
      vCloseTag = "</big></font> ";
    }
    else if (vRetText.indexOf("_4_") > -1){
            vTagIndex = vRetText.indexOf("_4_");
            vStartTag = " <font color=\"#ff9999\"><big>";
      vCloseTag = "</big></font> ";
    }
    else if (vRetText.indexOf("_5_") > -1){
            vTagIndex = vRetText.indexOf("_5_");
            vStartTag = " <font color=\"#00cc66\"><big>";
      vCloseTag = "</big></font> ";
    }
    else if (vRetText.indexOf("_7_") > -1){
            vTagIndex = vRetText.indexOf("_7_");
            vStartTag = " <font color=\"#ff0000\">";
      vCloseTag = "</font> ";
    }
    else if (vRetText.indexOf("_8_") > -1){
            vTagIndex = vRetText.indexOf("_8_");
            vStartTag = " <font color=\"#0000ff\">";
      vCloseTag = "</font> ";
    }
    else if (vRetText.indexOf("_9_") > -1){
            vTagIndex = vRetText.indexOf("_9_");
            vStartTag = " <font color=\"#009900\">";
      vCloseTag = "</font> ";
    }
    if (vTagIndex > -1){
      String vPreTagText = aText.substring(0,vTagIndex);
      // Every marker is three characters long, so the length of "_n_" serves for all of them.
      String vTagText = aText.substring(vTagIndex+"_n_".length());
      vRetText = vPreTagText+vStartTag+vTagText+vCloseTag;
    }
    return vRetText;
  }

  /**
   * Wraps aText in the style named by aTagCar and replaces the first "_n_" with the closing html.
   * This happens only when "_n_" is present and not at index 0; otherwise the text is returned
   * unchanged.
   */
  public static String replaceUnderscoreTag(String aText, String aTagCar) {
    String vTagCar = aTagCar;
    String vRetPart = aText;
    String vStartTag = "<i>";
    String vCloseTag = "</i>";
    // "_n_" as the style gives empty wrappers, so only the marker is removed.
    if ("_n_".equalsIgnoreCase(vTagCar)){
      vStartTag = "";
      vCloseTag = "";
    }
    else if ("_h_".equalsIgnoreCase(vTagCar)) {
      vStartTag = " <b>";
      vCloseTag = "</b> ";
    }
    else if ("_i_".equalsIgnoreCase(vTagCar)) {
      vStartTag = " <i>";
      vCloseTag = "</i> ";
    }
    else if ("_u_".equalsIgnoreCase(vTagCar)) {
      vStartTag = " <font class=\"U\">";
      vCloseTag = "</font> ";
    }
    else if ("_B_".equalsIgnoreCase(vTagCar)) {
      vStartTag = " <font color=\"#ff9999\">";
      vCloseTag = "</font> ";
    }
    else if ("_R_".equals(vTagCar)) {
      // "_R_" and "_r_" are compared case-sensitively so the two stay distinct; the other markers
      // match in either case, so "_b_" acts as "_B_".
      vStartTag = " <font color=\"#00cc66\">";
      vCloseTag = "</font> ";
    }
    else if ("_r_".equals(vTagCar)) {
      vStartTag = " <font color=\"#ff3333\" class=\"U\">";
      vCloseTag = "</font> ";
    }
    else if ("_1_".equalsIgnoreCase(vTagCar)) {
      vStartTag = " <font color=\"#ff0000\"><big>";
      vCloseTag = "</big></font> ";
    }
    else if ("_2_".equalsIgnoreCase(vTagCar)) {
      vStartTag = " <font color=\"#0000ff\"><big>";
      vCloseTag = "</big></font> ";
    }
    else if ("_3_".equalsIgnoreCase(vTagCar)) {
      vStartTag = " <font color=\"#009900\"><big>";
      vCloseTag = "</big></font> ";
    }
    else if ("_4_".equalsIgnoreCase(vTagCar)) {
      vStartTag = " <font color=\"#ff9999\"><big>";
      vCloseTag = "</big></font> ";
    }
    else if ("_5_".equalsIgnoreCase(vTagCar)) {
      vStartTag = " <font color=\"#00cc66\"><big>";
      vCloseTag = "</big></font> ";
    }
    else if ("_7_".equalsIgnoreCase(vTagCar)) {
      vStartTag = " <font color=\"#ff0000\">";
      vCloseTag = "</font> ";
    }
    else if ("_8_".equalsIgnoreCase(vTagCar)) {
      vStartTag = " <font color=\"#0000ff\">";
      vCloseTag = "</font> ";
    }
    else if ("_9_".equalsIgnoreCase(vTagCar)) {
      vStartTag = " <font color=\"#009900\">";
      vCloseTag = "</font> ";
    }
    // For ("abc_n_def", "_h_") the result is " <b>abc</b> def".
    int vIsCloseIndex = vRetPart.indexOf("_n_");
    if (vIsCloseIndex != -1 && vIsCloseIndex != 0) {
      vRetPart = vStartTag.concat(vRetPart);
      vRetPart = StringUtility.replaceOnce(vRetPart,"_n_", vCloseTag);
      }
    return vRetPart;
  }



  /**
   * Conversion steps log each underscore piece when this is true.
   */
  public static boolean isDebugging() {
    return MainApplication.DEBUG;
  }

  public static void main(String[] args) {
  }

  /**
   * @return the iPopupTextHash
   */
  public Hashtable getPopupTextHash() {
    return iPopupTextHash;
  }

  /**
   * Replaces placeholders with link search turned on.
   */
  public static String processLoocupLink(String aFileContent, boolean aForExternalUse){
    return processLoocupLink(aFileContent, aForExternalUse, true);
  }

  /**
   * Wraps the content into a full html page when needed, then replaces each "<%<Oggetto ...>%>"
   * placeholder with the anchor from traduciLinkFunzione. Placeholders may be nested.
   */
  public static String processLoocupLink(String aFileContent, boolean aForExternalUse, boolean aSearchForLink){
    long vStart = System.currentTimeMillis();
    // Content that does not start with "<html>" is given a head with the style classes used by the
    // decoders and an opening body tag.
    if (!aFileContent.startsWith("<html>")) aFileContent = "<html><head>"+
        "<title></title>"+
        "<style type=\"text/css\">"+
        "/* definizione stile titoli */"+"\n"+
        ".T01 {font-family:Arial, Helvetica, sans-serif; font-size:20px; color:#FF0000; font-weight:bold;text-decoration:none}"+"\n"+
        ".T02 {font-family:Arial, sans-serif; font-size:18px; color:#0000FF; font-weight:bold; text-decoration:none}"+"\n"+
        ".T03 {font-family:Arial, sans-serif; font-size:16px; color:#000000; font-weight:bold; text-decoration:none}"+"\n"+
        ".T04 {font-family:\"Courier New\", Courier, mono; font-size:20px; color:#FF0000; font-weight:bold;text-decoration:none}"+"\n"+
        ".T05 {font-family:\"Courier New\", Courier, mono; font-size:18px; color:#0000FF; font-weight:bold; text-decoration:none}"+"\n"+
        ".T06 {font-family:\"Courier New\", Courier, mono; font-size:16px; color:#000000; font-weight:bold; text-decoration:none}"+"\n"+
        "/* definizione stile paragrafi */"+"\n"+
        ".R01 {font-family:Arial, sans-serif; font-size:12px; color:#000000; font-weight:bold; text-decoration:none}"+"\n"+
        ".R02 {font-family:\"Courier New\", Courier, mono; font-size:12px; color:#0000ff; font-weight:normal;text-decoration:none}"+"\n"+
        ".R03 {font-family:Arial, sans-serif; font-size:8px; color:#000000; font-weight:normal; text-decoration:none; font-style: italic}"+"\n"+
        "/* definizione listati */"+"\n"+
        ".R04 {font-family:Arial, sans-serif; font-size:12px; color:#000000; font-weight:bold; text-decoration:none}"+"\n"+
        ".R05 {font-family:\"Courier New\", Courier, mono; font-size:12px; color:#0000ff; font-weight:normal;text-decoration:none}"+"\n"+
        ".R06 {font-family:Arial, sans-serif; font-size:8px; color:#000000; font-weight:normal; text-decoration:none; font-style: italic}"+"\n"+
        ".R07 {font-family:\"Courier New\", Courier, mono; font-size:12px; color:#000000; font-weight:normal;text-decoration:none}"+"\n"+
        ".U {font-family:Arial, sans-serif; font-size:12px; color:#000000; font-weight:normal; text-decoration:underline}"+"\n"+
        "body {font-family:Arial, sans-serif; font-size:12px; color:#000000; font-weight:normal; text-decoration:none}"+"\n"+
        "</style>"+
        "</head><body>"+aFileContent;
    // The closing tags are added separately, so content that starts with "<html>" but lacks
    // "</html>" still gets them.
    if (!aFileContent.endsWith("</html>")) aFileContent = aFileContent+"</body></html>";
    String vCharArray=aFileContent;
    String vReturnValue = "";
    boolean vTrovataFunzione = false;
    String vResFunzione = null;
    
    if (aSearchForLink) {    
      int loop = 0 ;
      int vLen = vCharArray.length() ;
      int vIniPointer = 0 ;
      int vEndPointer = 0 ;
      Vector vPart = new Vector() ;
      // Each open placeholder has a string on the stack that collects its characters; when an
      // inner one closes, its anchor is appended to the enclosing string.
      Stack vStack = new Stack();
      for (loop = 0 ; loop < vLen ; loop++) {
        char vLettura = vCharArray.charAt (loop);
        // Only "<%" is skipped, so the collected text starts at "<Oggetto", which is what
        // traduciLinkFunzione parses.
        if (isInizioFunzione(vCharArray,loop)) {
          vEndPointer = loop ;
          loop = loop + INIT_TAG_LENGTH - 1 ;
          if (!vTrovataFunzione){
            // Plain text from the end of the previous outer placeholder to this opening is saved
            // once, when the outermost placeholder opens.
            vPart.addElement(vCharArray.substring(vIniPointer, vEndPointer)) ;
            vTrovataFunzione = true ;
          }
          vStack.push(new String());
        }
        else if (vTrovataFunzione && isFineFunzione(vCharArray,loop)) {
          // traduciLinkFunzione returns an empty string for unknown actions, so such placeholders
          // vanish.
          String vTemp = (String)vStack.pop();
          vResFunzione = traduciLinkFunzione(vTemp,aForExternalUse);
          // When the outermost placeholder closes, copying of plain text resumes after "%>".
          if (vStack.isEmpty()){
            vIniPointer = loop + END_TAG_LENGTH ;
            vEndPointer = loop + END_TAG_LENGTH;
            if (vResFunzione != null){
              vPart.addElement(vResFunzione) ;
            }
            vTrovataFunzione = false ;
            vStack = new Stack();
          }
          else{
            String vTempStr = (String) vStack.pop();
            if (vResFunzione != null){
              vTempStr += vResFunzione;
            }
            vStack.push(vTempStr);
            // An inner close skips the rest of "%>"; after an outer close the ">" is passed over
            // by the plain-text branch and is not copied, because vIniPointer starts past it.
            loop = loop+END_TAG_LENGTH-1 ;
          }
        }
        else if (vTrovataFunzione){
          String vTempStr = (String) vStack.pop();
          vTempStr += vLettura;
          vStack.push(vTempStr);
        }
        else {
          vEndPointer ++ ;
        }
      }
      // The text after the last placeholder, or the whole page when there is none, is appended.
      vPart.addElement(vCharArray.substring(vIniPointer, loop)) ;
      for (int j = 0; j < vPart.size(); j++){
        vReturnValue += (String) vPart.elementAt(j);
      }
    }
    else
    {
      vReturnValue = vCharArray;
    }
    long vFinal = System.currentTimeMillis();
    if (MainApplication.DEBUG) LogManager.logSYSOUT("UIDocViewerEngine processLoocupLink "+(vFinal - vStart)+" ms.");
    return vReturnValue;
  }

  /**
   * Non-nesting form used by loadText. It finds each "<%", pairs it with the next "%>", and
   * translates the text between them in one pass using indexOf instead of scanning every
   * character.
   */
  public static String processLoocupLinkAdvanced(String aFileContent, boolean aForExternalUse, boolean aSearchForLink){
    long vStart = System.currentTimeMillis();
    if (!aFileContent.startsWith("<html>")) aFileContent = "<html><head>"+
        "<title></title>"+
        "<style type=\"text/css\">"+
        "/* definizione stile titoli */"+"\n"+
        ".T01 {font-family:Arial, Helvetica, sans-serif; font-size:20px; color:#FF0000; font-weight:bold;text-decoration:none}"+"\n"+
        ".T02 {font-family:Arial, sans-serif; font-size:18px; color:#0000FF; font-weight:bold; text-decoration:none}"+"\n"+
        ".T03 {font-family:Arial, sans-serif; font-size:16px; color:#000000; font-weight:bold; text-decoration:none}"+"\n"+
        ".T04 {font-family:\"Courier New\", Courier, mono; font-size:20px; color:#FF0000; font-weight:bold;text-decoration:none}"+"\n"+
        ".T05 {font-family:\"Courier New\", Courier, mono; font-size:18px; color:#0000FF; font-weight:bold; text-decoration:none}"+"\n"+
        ".T06 {font-family:\"Courier New\", Courier, mono; font-size:16px; color:#000000; font-weight:bold; text-decoration:none}"+"\n"+
        "/* definizione stile paragrafi */"+"\n"+
        ".R01 {font-family:Arial, sans-serif; font-size:12px; color:#000000; font-weight:bold; text-decoration:none}"+"\n"+
        ".R02 {font-family:\"Courier New\", Courier, mono; font-size:12px; color:#0000ff; font-weight:normal;text-decoration:none}"+"\n"+
        ".R03 {font-family:Arial, sans-serif; font-size:8px; color:#000000; font-weight:normal; text-decoration:none; font-style: italic}"+"\n"+
        "/* definizione listati */"+"\n"+
        ".R04 {font-family:Arial, sans-serif; font-size:12px; color:#000000; font-weight:bold; text-decoration:none}"+"\n"+
        ".R05 {font-family:\"Courier New\", Courier, mono; font-size:12px; color:#0000ff; font-weight:normal;text-decoration:none}"+"\n"+
        ".R06 {font-family:Arial, sans-serif; font-size:8px; color:#000000; font-weight:normal; text-decoration:none; font-style: italic}"+"\n"+
        ".R07 {font-family:\"Courier New\", Courier, mono; font-size:12px; color:#000000; font-weight:normal;text-decoration:none}"+"\n"+
        ".U {font-family:Arial, sans-serif; font-size:12px; color:#000000; font-weight:normal; text-decoration:underline}"+"\n"+
        "body {font-family:Arial, sans-serif; font-size:12px; color:#000000; font-weight:normal; text-decoration:none}"+"\n"+
        "</style>"+
        "</head><body>"+aFileContent;
    if (!aFileContent.endsWith("</html>")) aFileContent = aFileContent+"</body></html>";
    String vCharArray=aFileContent;
    String vReturnValue = "";
    boolean vTrovataFunzione = false;
    String vResFunzione = null;
    String vToken = "";

    
    
    if (aSearchForLink) {    
        int vPointer = 0;
        // vStartTag is relative to vPointer and vCloseTag is absolute; after the text before the
        // first placeholder is copied, vPointer sits on it and vStartTag is 0.
        int vStartTag = aFileContent.indexOf(INIT_TAG_STRING);
        if (vStartTag>-1){
          vReturnValue = new String(aFileContent.substring(vPointer, vPointer+vStartTag));
          vPointer+=vStartTag;
          vStartTag = 0;
        }
        int vCloseTag = aFileContent.indexOf(END_TAG_STRING);
        
        
        // For "a<%X%>b", "a" is copied, X is translated, vPointer moves to 6, no further "<%" is
        // found, and "b" is appended at the end.
        while (vStartTag>-1 && vCloseTag > vStartTag){
          String vClearText = aFileContent.substring(vPointer, vPointer+vStartTag);
          // The token runs from just after "<%" to the close, so it starts with "<Oggetto".
          vToken = aFileContent.substring(vPointer+vStartTag+INIT_TAG_STRING.length(), vCloseTag);
          String vElaboratedToken = traduciLinkFunzione(vToken, aForExternalUse);
          vReturnValue += vClearText+vElaboratedToken;

          vPointer = vCloseTag + END_TAG_STRING.length();
          vStartTag = aFileContent.substring(vPointer).indexOf(INIT_TAG_STRING);
          // With no further "%>", indexOf gives -1 and vCloseTag becomes vPointer - 1.
          vCloseTag = vPointer + aFileContent.substring(vPointer).indexOf(END_TAG_STRING);
        }
        // Because of that, substring(vCloseTag+1) appends everything from vPointer; with no
        // placeholder at all and no "%>", it appends the whole page.
        vReturnValue += aFileContent.substring(vCloseTag+1);
    }
    else
    {
      vReturnValue = aFileContent;
    }
    long vFinal = System.currentTimeMillis();
    if (MainApplication.DEBUG) LogManager.logSYSOUT("UIDocViewerEngine processLoocupLinkAdvanced "+(vFinal - vStart)+" ms.");
    return vReturnValue;
  }

  
  /**
   * Traduce un tag <Oggetto> (Azione Link o Popup) nel corrispondente link HTML.
   */
  protected static String traduciLinkFunzione(String aFun, boolean aForExternalUse){
    // Reads the placeholder attributes by plain text search; Azione selects the kind: "Link"
    // builds an anchor with an icon and text, and "Popup" builds an anchor to a stored INT body.
    String vRetLink = "";
    String vAzione = getAttributeValueFromXmlString(aFun,"Azione");
    
    String vTipo = getAttributeValueFromXmlString(aFun,"Tipo");
    String vParametro = getAttributeValueFromXmlString(aFun,"Parametro");
    String vCodice = getAttributeValueFromXmlString(aFun,"Codice");
    String vIntestazione = getAttributeValueFromXmlString(aFun,"Intestazione");
    String vDescrizione = getAttributeValueFromXmlString(aFun,"Descrizione");
    String vFunzione = getAttributeValueFromXmlString(aFun,"Exec");
    String vFunIsOvverrideFormXValue = getAttributeValueFromXmlString(aFun,"OverrideF");
    String vLayout = getAttributeValueFromXmlString(aFun,"Layout");    
    String vKey = getAttributeValueFromXmlString(aFun,"Codice");
    if ("Link".equalsIgnoreCase(vAzione)){
      // The description is escaped again because its value was read back from the attribute text.
      vDescrizione = StringUtility.replacePattern(StringUtility.replacePattern(StringUtility.replacePattern(vDescrizione," ",NON_BREAKABLE_SPACE),">","&gt;"),"<","&lt;");
      boolean vFunIsOvverrideFormX = vFunIsOvverrideFormXValue.equalsIgnoreCase("true");
      // An empty layout shows only the Intestazione text.
      if("".equalsIgnoreCase(vLayout)) vLayout = "I";
      String vImg = "";
      // Without "G" in the layout, an image is shown only when the layout has "J" and at least one
      // of type, parameter and code is set; it comes from the image utility's URL for those three.
      // With "G" and some key set, the icon comes from Oggetto.
      if(("".equalsIgnoreCase(vTipo) && "".equalsIgnoreCase(vParametro) && "".equalsIgnoreCase(vCodice)) || vLayout.indexOf("G")<=-1){
        if ((!"".equalsIgnoreCase(vTipo) || !"".equalsIgnoreCase(vParametro) || !"".equalsIgnoreCase(vCodice)) && vLayout.indexOf("J")>-1){    
          TelbetixImageUtility.initImagePath();
          URL vImgPath = null;        
          try {
            vImgPath = FileUtility.getFile(TelbetixImageUtility.getImageUrl(vTipo, vParametro, vCodice, "")).toURL();
          }
          catch (Exception ex){
            LogManager.error(ex);
          }
          String vUrlToExternalForm = (vImgPath != null ? vImgPath.toExternalForm() : "");
          vImg = "<img src=\""+vUrlToExternalForm+"\" border=\"0\">";
        }
      }
      else{        
        URL vIconPath=(new Oggetto(vTipo,vParametro,vCodice,vDescrizione)).getImmagine();
        String vUrlToExternalForm = (vIconPath != null ? vIconPath.toExternalForm() : "");
        vImg = "<img src=\""+vUrlToExternalForm+"\" border=\"0\">";
      }
    
      // Text parts are added in the fixed order T, P, K, I, D for each layout letter present,
      // joined by " - ". Layout "KD" with code "ABC" and description "Desc" gives "ABC  - Desc",
      // because the code is followed by a space.
      String vLinkText = "";
      if(vLayout.indexOf("T")>-1){
        vLinkText = vLinkText+vTipo;
      }
      if(vLayout.indexOf("P")>-1){
        if(!"".equalsIgnoreCase(vLinkText)) vLinkText = vLinkText+" - ";
        vLinkText = vLinkText+vParametro;
      }
      if(vLayout.indexOf("K")>-1){
        if (!"".equalsIgnoreCase(vLinkText)) vLinkText = vLinkText + " - ";
        vLinkText = vLinkText+vCodice+" ";
      }
      if(vLayout.indexOf("I")>-1){
        if(!"".equalsIgnoreCase(vLinkText)) vLinkText = vLinkText+" - ";
        vLinkText = vLinkText+vIntestazione;
      }
      if(vLayout.indexOf("D")>-1){
        if(!"".equalsIgnoreCase(vLinkText)) vLinkText = vLinkText+" - ";
      vLinkText = vLinkText+vDescrizione;
      }

      String vLinkImg = null;
      try {
        // The link icon is shown only when the X override was used and the icon file exists; any
        // error while building it leaves no icon.
        File vImgFile = FileUtility.getFile("LOOCUP_ICO/linkappl.gif");
        if (FileUtility.fileExists(vImgFile) && vFunIsOvverrideFormX) {
          vLinkImg = "<img src=\""+ vImgFile.toURL()+"\" border=\"0\">";
        }
        else{
          vLinkImg ="";      
        }
      }
      catch (Exception ex){
          LogManager.error(ex);
          vLinkImg ="";
      }
      // The kind of link is recognised from fixed markers in the Exec string, the same ones
      // decodeDEC writes, and chooses the colour and styling.
      boolean vIsDocLink = vFunzione.indexOf("F(HTM;JATRE_34C;DOC)")>-1;
      boolean vIsApplLink = vFunzione.indexOf("F(EXD;*SCO;)")>-1;      
      boolean vIsOpenFileLink = vFunzione.indexOf("F(OPN")>-1;
      // An empty text becomes one space so the anchor still has content.
      vLinkText = "".equalsIgnoreCase(vLinkText) ? " " : vLinkText;
      if (vIsOpenFileLink) vLinkText = "<i>"+vLinkText+"</i>";
      String vFontColor = vIsDocLink ? COLOR_LINK_DOC : 
                          vIsApplLink ? COLOR_LINK_SCH :
                          COLOR_DEFAULT;
      // The href packs type, parameter, code, Intestazione, description and Exec into six
      // "|"-separated fields; external use omits the href.
      String vHRef = aForExternalUse ? "" : "href=\"uilink://"+vTipo+"|"+vParametro+"|"+vCodice+"|"+vIntestazione+"|"+vDescrizione+"|"+vFunzione+"\"";
      vRetLink = "<a "+vHRef+"><font color=\""+vFontColor+"\">"+(vIsDocLink ? "":vLinkImg)+vImg+""+vLinkText+"</font></a>";
    }
    else if ("Popup".equalsIgnoreCase(vAzione)) {
      // The popup label is the CDATA text of the placeholder, which decodeINT set to the heading
      // row.
      String vLinkText = UIXmlUtilities.getCDataFromElementAsString(aFun);
      // The href carries only the hash key, which getDataFromPopup resolves to the stored body.
      String vHRef = aForExternalUse ? "" : "href=\"uipopup://"+vKey+"\"";
      vRetLink = "<font color=\""+COLOR_POPUP+"\" style=\"italic\" face=\"Courier New, Courier, mono\";>"+
      "<a "+vHRef+" >"+vLinkText+"</a>"+POST_INT;    
    }
    else{
      vRetLink = "";
    }
    // Turns "&amp;" back into "&" across the whole generated link, href included.
    if (vRetLink.indexOf("&amp;") > -1) vRetLink = vRetLink.replaceAll("&amp;", "&");
    return vRetLink;
  }

/**
 * Returns the text between aAttrName=" and the next double quote, or "" when the name is absent.
 * The first occurrence anywhere in the string wins, including a match at the end of a longer
 * attribute name.
 */
public static String getAttributeValueFromXmlString(String aXmlString, String aAttrName){
  String vRetValue = "";
  aAttrName = aAttrName+"=\"";
  int vAttrNameStart = aXmlString.indexOf(aAttrName);
  int vAttrValueStart = vAttrNameStart+aAttrName.length();
  int vAttrValueLength= aXmlString.substring(vAttrValueStart).indexOf("\"");
  int vAttrValueEnd= vAttrValueStart+vAttrValueLength;
  // The offsets are computed before this test; when the name is absent they are not used.
  if (vAttrNameStart > -1) {
    vRetValue = aXmlString.substring(vAttrValueStart,vAttrValueEnd);
  }
  else{
    vRetValue = "";
  }
  return vRetValue;
}

  /**
   * A placeholder opening is recognised only when "<%" is directly followed by "<Oggetto".
   */
  protected static boolean isInizioFunzione(String aString, int aPos) {
    if (StringUtility.isContainingStringAtPosition(aString, "<%<Oggetto", aPos, false)){
      return true;
    }
    return false;
  }

  protected static boolean isFineFunzione(String aString, int aPos) {
    return StringUtility.isContainingStringAtPosition(aString, END_TAG_STRING, aPos, false);
  }

  /**
   * Returns the popup html stored by decodeINT for the key, or null when the key is unknown.
   */
  protected String getDataFromPopup(String aLinkToPopup){
    return (String) iPopupTextHash.get(aLinkToPopup);
  }

  protected String getDataFromLink(String aLink){
    return getDataFromLink(aLink, false);
  }

  /**
   * Parses a "|"-separated link string and returns document text for document functions, or a bare
   * anchor for anything else.
   */
  protected String getDataFromLink(String aLink, boolean aExpanded){
    
    
    // StringTokenizer skips empty tokens, so empty fields between bars are padded with a space;
    // the leading space plays the same role for an empty first field.
    String [] vPatterns= {"||","||"};
    String [] vReplaces= {"| |","| |"};
    String vSpacedString = " "+aLink;
    try {
      vSpacedString = StringUtility.replacePatterns(" "+aLink, vPatterns, vReplaces);
    }
    catch (Exception ex){
      vSpacedString = " "+aLink;
      LogManager.error(ex);
    }
    StringTokenizer vToken = new StringTokenizer(vSpacedString,"|");
    String vTipo = vToken.hasMoreTokens() ? vToken.nextToken().trim() : "";
    String vParametro = vToken.hasMoreTokens() ? vToken.nextToken().trim() : "";
    String vCodice = vToken.hasMoreTokens() ? vToken.nextToken().trim() : "";
    String vDescrizione = vToken.hasMoreTokens() ? vToken.nextToken().trim() : "";
    String vIntestazione = vToken.hasMoreTokens() ? vToken.nextToken().trim() : "";
    String vFunzione = vToken.hasMoreTokens() ? vToken.nextToken().trim() : "";
    String vData = "";
    
    // For a document function the first input value is type plus parameter and the second is the
    // code; the document is fetched with a new server request.
    if (vFunzione.indexOf("F(HTM;JATRE_34C;")>-1){
      String [] vArrayValori = new String[UIFunctionDecoder.MAX_INPUT_VALUE];
      vArrayValori[0]=vTipo+vParametro;
      vArrayValori[1]=vCodice;
      UIFunInputStructure vStruct=(new UIFunctionDecoder(vFunzione,vArrayValori)).getFunInput();
      Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(getDocXML(vStruct));
      // The text is returned without tag conversion; a reply that cannot be parsed gives an empty
      // string.
      vData=(vDoc==null? "":getTextFromXML(vDoc, aExpanded, false));
    }
    else{
      // Other functions give an empty anchor whose href holds the original link string.
      String vCloseHref = "\">";
      String vEndLinkTag = "</a>";  
      String vStartLinkTag = "<a href=\"uilink://";
      vData = vStartLinkTag+aLink+vCloseHref+vEndLinkTag;
    }
    return vData;
  }
  
  /**
   * Pointer-based conversion used by loadText. It walks from one "::" to the next and hands each
   * tag to its decoder, copying plain text between tags unchanged.
   */
  public String incrementalConvertTag(String aContent, boolean aExploded) {
    long vStart = System.currentTimeMillis();
    // XML blocks, ampersand markers and underscore styles are handled first, in the same way as in
    // convertTag.
    String vWorkingText = convertXmlChars(aContent);
    String vReturnText = "";
    vWorkingText = vWorkingText.replaceAll("_&_", "&");
    String vUnderscoreParsedTags[] = vWorkingText.split("_n_");
    vWorkingText = "";
    for (int i = 0; i < vUnderscoreParsedTags.length-1; i++) {
      String vPart = replaceUnderscoreTagReverse(vUnderscoreParsedTags[i]);
      if (isDebugging()) LogManager.logSYSOUT("Concateno "+vPart);
      vWorkingText = vWorkingText.concat(vPart);
    }
    vWorkingText = vWorkingText.concat(vUnderscoreParsedTags[vUnderscoreParsedTags.length-1]);
    int vPointer = 0;
    // Text before the first tag is copied. The loop then starts with vDoubleColumnIndex at 0,
    // which it keeps at the top of each pass because the pointer is always moved onto the next
    // tag. If there is no tag, the loop is skipped and the whole text is appended at the end.
    int vDoubleColumnIndex = vWorkingText.indexOf(DOC_TAG_INIT);
    if (vDoubleColumnIndex > -1){
      vReturnText = vWorkingText.substring(vPointer, vPointer+vDoubleColumnIndex);
      vPointer +=vDoubleColumnIndex;
      vDoubleColumnIndex = 0;
    }

    String vToken = "";
    String vElaboratedToken = "";
    while (vDoubleColumnIndex>-1){
      String vRest = vWorkingText.substring(vPointer, vPointer+vDoubleColumnIndex);
      vToken = "";

      // Tag names are matched with a trailing space, so a name directly followed by a break tag,
      // such as "DEC<br>", falls to the unknown-tag branch.
      String vTag = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length());
      vElaboratedToken = "";
      
      if (vTag.startsWith("DEC ")){
        vReturnText += LINE_FEED;
        int vNextLineStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(LINE_FEED);
        int vNextSpecStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(DOC_TAG_INIT);
        int vTokenLength = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).length();
        String vDelimiter = "";
        // A single-line tag ends at whichever of the next break tag or the next "::" comes first,
        // or at the end of the text. The break tag itself is left in the stream and copied as
        // plain text afterwards.
        if (vNextLineStart > -1){
          if (vNextSpecStart <= vNextLineStart && vNextSpecStart >= 0){
            if (vNextSpecStart > -1){
              vDelimiter = DOC_TAG_INIT;
              vTokenLength = vNextSpecStart;
            }
          }
          else{
            vDelimiter = LINE_FEED;
            vTokenLength = vNextLineStart;
          }
        }
        //se il primo riagagio non è quello che ci interessa
        else if (vNextSpecStart > -1){
          vDelimiter = DOC_TAG_INIT;
          vTokenLength = vNextSpecStart;
        }


        vToken = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length(), vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength);
        vElaboratedToken = decodeDEC(vToken, "");
        // The pointer moves to the end of the token, so the next search starts at the delimiter.
        vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength;
      }
      else if (vTag.startsWith("PAR ") ||
               vTag.startsWith("PAR\n") ||
               vTag.startsWith("PAR<br>")){
        // A PAR block runs to "::PAR.END" when no other "::PAR" comes before it. The close itself
        // starts with "::PAR", at the same index, which is why the test below uses >=. Otherwise
        // the block ends at the next "::".
        vReturnText += LINE_FEED;
        int vTokenLength = 0;
        String vClosePar = DOC_TAG_INIT+"PAR.END";
        int vParEndIndex = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(vClosePar);
        int vParNextStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(DOC_TAG_INIT+"PAR");
        int vNextSpecStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(DOC_TAG_INIT);
        boolean vIsClosedPar = false;

        // caso particolare in cui la tabella è posizionata prima del <br>
        // e poi il PAR.END era posizionato dopo il ::
        int vF04Index = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf("F(04)");
        int vBrNextIndex = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(LINE_FEED);
        // If F(04) appears before the first break tag, the block is forced to run to PAR.END, so a
        // table on the opening line is kept together with its content.
        if (vF04Index > -1 && (vF04Index<vBrNextIndex || vBrNextIndex<0)){
          vTokenLength = vParEndIndex+vClosePar.length();
          vIsClosedPar = true;
        // fine blocco particolare
        }
        else if (vParEndIndex > -1){
          if (vParNextStart >= vParEndIndex){
            vTokenLength = vParEndIndex+vClosePar.length();
            vIsClosedPar = true;
          }
          else{
            vTokenLength = vNextSpecStart;            
          }
        }
        else if (vParNextStart > -1){
          // With no close, the block ends at the next "::", whether that starts another PAR or
          // some other tag.
          if (vParNextStart > vNextSpecStart){
            vTokenLength = vNextSpecStart;            
          }
          else{
            vTokenLength = vParNextStart;
          }
        }
        else if (vNextSpecStart > -1){
          vTokenLength = vNextSpecStart;            
        }
        else{
          // With no further tag at all, the block runs to the end of the text.
          vTokenLength = vTag.length();
        }


        vToken = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length(), vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength);
        // The close code is appended when absent so decodePAR can always strip exactly its length
        // from the end.
        if (!vIsClosedPar) {
          vToken = vToken.concat(vClosePar);
        }
        vElaboratedToken = decodePAR(vToken, vClosePar, "");
        vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength;
      }
      else if (vTag.startsWith("IMG ")){
        vReturnText += LINE_FEED;
        int vNextLineStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(LINE_FEED);
        int vNextSpecStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(DOC_TAG_INIT);
        int vTokenLength = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).length();
        String vDelimiter = "";
        if (vNextLineStart > -1){
          if (vNextSpecStart <= vNextLineStart && vNextSpecStart >= 0){
            if (vNextSpecStart > -1){
              vDelimiter = DOC_TAG_INIT;
              vTokenLength = vNextSpecStart;
            }
          }
          else{
            vDelimiter = LINE_FEED;
            vTokenLength = vNextLineStart;
          }
        }
        else if (vNextSpecStart > -1){ //se il primo riagagio non è quello che ci interessa
          vDelimiter = DOC_TAG_INIT;
          vTokenLength = vNextSpecStart;
        }


        vToken = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length(), vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength);
        vElaboratedToken = decodeIMG(vToken, "");
        vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength;
      }
      else if (vTag.startsWith("INT ")){
        // viene accorpato il testo INT fino a ::FIN
        vReturnText += LINE_FEED;
        // An INT block runs to and includes the next "::FIN"; decodeINT removes that marker.
        int vTokenLength = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(DOC_TAG_INIT+"FIN");
        vToken = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length(), vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength+DOC_TAG_INIT.length()+"FIN".length());
        vElaboratedToken = decodeINT(vToken,aExploded);
        vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength+DOC_TAG_INIT.length()+"FIN".length();
      }
      else if (vTag.startsWith("FIN ")){
        // A lone FIN tag is skipped together with its "::"; the space after it stays in the text.
        vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+"FIN".length();
      }

      else if (vTag.startsWith("T01 ") || 
               vTag.startsWith("T02 ") ||
               vTag.startsWith("T03 ") ||
               vTag.startsWith("TIT ")){
        // No break tag is added when the title is at the very start of the text, so a page that
        // opens with a title does not begin with an empty line.
        if (vPointer != 0) vReturnText += LINE_FEED;
        int vNextLineStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(LINE_FEED);
        int vNextSpecStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(DOC_TAG_INIT);
        int vTokenLength = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).length();
        String vDelimiter = "";
        if (vNextLineStart > -1){
          if (vNextSpecStart <= vNextLineStart && vNextSpecStart >= 0){
            if (vNextSpecStart > -1){
              vDelimiter = DOC_TAG_INIT;
              vTokenLength = vNextSpecStart;
            }
          }
          else{
            vDelimiter = LINE_FEED;
            vTokenLength = vNextLineStart;
          }
        }
        else if (vNextSpecStart > -1){ //se il primo riagagio non è quello che ci interessa
          vDelimiter = DOC_TAG_INIT;
          vTokenLength = vNextSpecStart;
        }


        vToken = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length(), vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength);
        vElaboratedToken = decodeTIT(vToken, "");
        vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength;
      }
      else if (vTag.startsWith("R01 ") || 
          vTag.startsWith("R02 ") ||
          vTag.startsWith("R03 ")){
        if (vPointer != 0) vReturnText += LINE_FEED;
        int vNextLineStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(LINE_FEED);
        int vNextSpecStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(DOC_TAG_INIT);
        int vTokenLength = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).length();
        String vDelimiter = "";
        if (vNextLineStart > -1){
          if (vNextSpecStart <= vNextLineStart && vNextSpecStart >= 0){
            if (vNextSpecStart > -1){
              vDelimiter = DOC_TAG_INIT;
              vTokenLength = vNextSpecStart;
            }
          }
          else{
            vDelimiter = LINE_FEED;
            vTokenLength = vNextLineStart;
          }
        }
        else if (vNextSpecStart > -1){ //se il primo riagagio non è quello che ci interessa
          vDelimiter = DOC_TAG_INIT;
          vTokenLength = vNextSpecStart;
        }


        vToken = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length(), vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength);
        // The delimiter passed here is never found inside the token, which was cut just before it,
        // so decodeRIG keeps the whole token as the row.
        vElaboratedToken = decodeRIG(vToken, vDelimiter, "");
        vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength;
      }
      else if (vTag.startsWith("HEA ")){
          if (vPointer != 0) vReturnText += LINE_FEED;
          int vNextLineStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(LINE_FEED);
          int vNextSpecStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(DOC_TAG_INIT);
          int vTokenLength = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).length();
          String vDelimiter = "";
          if (vNextLineStart > -1){
            if (vNextSpecStart <= vNextLineStart && vNextSpecStart >= 0){
              if (vNextSpecStart > -1){
                vDelimiter = DOC_TAG_INIT;
                vTokenLength = vNextSpecStart;
              }
            }
            else{
              vDelimiter = LINE_FEED;
              vTokenLength = vNextLineStart;
            }
          }
          else if (vNextSpecStart > -1){ //se il primo riagagio non è quello che ci interessa
            vDelimiter = DOC_TAG_INIT;
            vTokenLength = vNextSpecStart;
          }


          vToken = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length(), vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength);
          vElaboratedToken = decodeHEA(vToken, vDelimiter, "");
          vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength;
      }
      else if (vTag.startsWith("FLD ")){
        vReturnText += LINE_FEED;
        int vNextLineStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(LINE_FEED);
        int vNextSpecStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(DOC_TAG_INIT);
        int vTokenLength = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).length();
        String vDelimiter = "";
        // FLD also ends at the earlier delimiter, but when that delimiter is a break tag it is
        // consumed, so no line break follows the field.
        if (vNextSpecStart > -1 && (vNextLineStart < 0 || vNextSpecStart <= vNextLineStart)){
          vDelimiter = DOC_TAG_INIT;
          vTokenLength = vNextSpecStart;
        }
        else if (vNextLineStart > -1) {
          vDelimiter = LINE_FEED;
          vTokenLength = vNextLineStart;
        }


        vToken = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length(), vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength);
        vElaboratedToken = decodeFLD(vToken);
        // FLD also skips the <br> that ends the field, so the line break that follows it
        // is not copied.
        vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength+(LINE_FEED.equals(vDelimiter) ? LINE_FEED.length() : 0);
      }
      else if (vTag.startsWith("CMD ")){
        vReturnText += LINE_FEED;
        int vNextLineStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(LINE_FEED);
        int vNextSpecStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(DOC_TAG_INIT);
        int vTokenLength = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).length();
        String vDelimiter = "";
        // CMD and IF end at the next "::" whenever there is one, even past line breaks, and only
        // otherwise at the next break tag.
        if (vNextSpecStart > -1){
          vDelimiter = DOC_TAG_INIT;
          vTokenLength = vNextSpecStart;
        }
        else if (vNextLineStart > -1) {
          vDelimiter = LINE_FEED;
          vTokenLength = vNextLineStart;
        }


        vToken = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length(), vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength);
        vElaboratedToken = decodeCMD(vToken);
        vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength;
      }
      else if (vTag.startsWith("IF ")){
        vReturnText += LINE_FEED;
        int vNextLineStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(LINE_FEED);
        int vNextSpecStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(DOC_TAG_INIT);
        int vTokenLength = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).length();
        String vDelimiter = "";
        if (vNextSpecStart > -1){
          vDelimiter = DOC_TAG_INIT;
          vTokenLength = vNextSpecStart;
        }
        else if (vNextLineStart > -1) {
          vDelimiter = LINE_FEED;
          vTokenLength = vNextLineStart;
        }
        vToken = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length(), vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength);
        vElaboratedToken = decodeIF(vToken);
        vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength;
      }
      else if (vTag.startsWith("XXX.DEL ")){
         // Skips a deletion marker left by convertTag together with its "::".
         vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+("XXX.DEL").length();
      }
      else if (vTag.startsWith("I.XML")){
           
        // A bare I.XML block runs to and includes "::I.XML.END", or to the end of the text when
        // there is no end marker; its body is escaped by decodeXmlPiece.
        String vClosePar = DOC_TAG_INIT+"I.XML.END";
        int vTokenLength = 0;
        int vXmlEndIndex = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(vClosePar);
        boolean vIsClosedTag = vXmlEndIndex > -1;
        if (vIsClosedTag){
          vTokenLength = vXmlEndIndex + vClosePar.length();
        }
        else{
          vTokenLength = vTag.length();
        }


        vToken = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length(), vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength);

        // One space after the tag name is removed from the escaped text, and the end marker is
        // removed when present.
        int vStartCleanText = "I.XML".length();
        if (vToken.substring(vStartCleanText).startsWith(" ")) {
          vStartCleanText++;
        }
        String vCleanText = vToken.substring(vStartCleanText,vToken.length() - (vIsClosedTag ? vClosePar.length() : 0));
        vElaboratedToken = decodeXmlPiece(vCleanText);
        
        vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength;
      }
      else if (vTag.indexOf(".END ") >= 0 && vTag.indexOf(".END ") < 4){
        // A stray close code is skipped with its trailing space, and only "::" is written, since
        // vToken is still empty here.
        vElaboratedToken = DOC_TAG_INIT+vToken;
        vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+vTag.indexOf(".END ")+".END ".length();
      }
      else {
        // Unknown tags are copied with their "::" up to the next tag and followed by a break tag.
        int vTokenLength = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(DOC_TAG_INIT);
        if (vTokenLength > -1){
          vToken = DOC_TAG_INIT+vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length(), vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength);
        }
        else{
          vToken = DOC_TAG_INIT+vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length());
          // Without a further tag, the length counts the two added colons, so the pointer ends
          // past the text; the bounds test below then stops the loop.
          vTokenLength = vToken.length();
        }
        
        vElaboratedToken = vToken.concat(LINE_FEED);
        vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength;
      }
      vReturnText = vReturnText.concat(vElaboratedToken);
      // Plain text up to the next tag is copied and the pointer is moved onto that tag; an index
      // of -1 ends the loop.
      if ((vPointer > -1) && (vPointer <= vWorkingText.length())){
        vDoubleColumnIndex = vWorkingText.substring(vPointer).indexOf(DOC_TAG_INIT);
        if (vDoubleColumnIndex > 0){
          vRest = vWorkingText.substring(vPointer, vPointer + vDoubleColumnIndex);
          vReturnText += vRest;
          vPointer += vDoubleColumnIndex;
          vDoubleColumnIndex = vWorkingText.substring(vPointer).indexOf(DOC_TAG_INIT);
        }
      }
      else{
        // A pointer beyond the text ends the loop and is clamped, so the final tail copy is empty.
        vDoubleColumnIndex = -1;
        vPointer = vWorkingText.length();
      }
    }
    // Text after the last tag is appended unchanged.
    vReturnText  += vWorkingText.substring(vPointer);
    long vFinal = System.currentTimeMillis();
    if (MainApplication.DEBUG) LogManager.logSYSOUT("UIDocViewerEngine incrementalConvertTag "+(vFinal - vStart)+" ms.");
    return vReturnText;
  }

  /**
   * Static version of incrementalConvertTag, used by getList for each item. INT blocks are decoded
   * without popups and only "PAR " opens a paragraph.
   */
  public static String incrementalStaticConvertTag(String aContent) {
    String vWorkingText = convertXmlChars(aContent);
    String vReturnText = "";
    vWorkingText = vWorkingText.replaceAll("_&_", "&");
    String vUnderscoreParsedTags[] = vWorkingText.split("_n_");
    vWorkingText = "";
    // Unlike the instance version, every "_n_" piece, including the last, passes through
    // replaceUnderscoreTagReverse.
    for (int i = 0; i < vUnderscoreParsedTags.length; i++) {
      String vPart = replaceUnderscoreTagReverse(vUnderscoreParsedTags[i]);
      if (isDebugging()) LogManager.logSYSOUT("Concateno "+vPart);
      vWorkingText = vWorkingText.concat(vPart);
    }
    int vPointer = 0;
    int vDoubleColumnIndex = vWorkingText.indexOf(DOC_TAG_INIT);
    if (vDoubleColumnIndex > -1){
      vReturnText = vWorkingText.substring(vPointer, vPointer+vDoubleColumnIndex);
      vPointer +=vDoubleColumnIndex;
      vDoubleColumnIndex = 0;
    }

    String vToken = "";
    String vElaboratedToken = "";
    while (vDoubleColumnIndex>-1){
      String vRest = vWorkingText.substring(vPointer, vPointer+vDoubleColumnIndex);
      vToken = "";

      String vTag = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length());
      vElaboratedToken = "";
      
      if (vTag.startsWith("DEC ")){
        vReturnText += LINE_FEED;
        int vNextLineStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(LINE_FEED);
        int vNextSpecStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(DOC_TAG_INIT);
        int vTokenLength = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).length();
        String vDelimiter = "";
        if (vNextLineStart > -1){
          // Chooses the break tag when it comes before the next "::" and "::" otherwise, which
          // gives the same cut as the instance version.
          if (vNextSpecStart > vNextLineStart){
            vDelimiter = LINE_FEED;
            vTokenLength = vNextLineStart;
          }
          else if (vNextSpecStart > -1){
            vDelimiter = DOC_TAG_INIT;
            vTokenLength = vNextSpecStart;
          }
        }
        //se il primo riagagio non è quello che ci interessa
        else if (vNextSpecStart > -1){
          vDelimiter = DOC_TAG_INIT;
          vTokenLength = vNextSpecStart;
        }

        vToken = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length(), vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength);
        vElaboratedToken = decodeDEC(vToken, "");
        vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength;
      }
      else if (vTag.startsWith("PAR ")){
        vReturnText += LINE_FEED;
        int vTokenLength = 0;
        String vClosePar = DOC_TAG_INIT+"PAR.END";
        int vParEndIndex = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(vClosePar);
        int vParNextStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(DOC_TAG_INIT+"PAR");
        int vNextSpecStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(DOC_TAG_INIT);
        boolean vIsClosedPar = false;


        // caso particolare in cui la tabella è posizionata prima del <br>
        // e poi il PAR.END era posizionato dopo il ::
        int vF04Index = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf("F(04)");
        int vBrNextIndex = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(LINE_FEED);
        // Same F(04) rule as in incrementalConvertTag, forcing the paragraph to run to PAR.END.
        if (vF04Index > -1 && (vF04Index<vBrNextIndex || vBrNextIndex<0)){
          vTokenLength = vParEndIndex+vClosePar.length();
          vIsClosedPar = true;
        // fine blocco particolare
        }
        else if (vParEndIndex > -1){
          if (vParNextStart >= vParEndIndex){
            vTokenLength = vParEndIndex+vClosePar.length();
            vIsClosedPar = true;
          }
          else{
            vTokenLength = vNextSpecStart;            
          }
        }
        else if (vParNextStart > -1){
          if (vParNextStart > vNextSpecStart){
            vTokenLength = vNextSpecStart;            
          }
          else{
            vTokenLength = vParNextStart;
          }
        }
        else if (vNextSpecStart > -1){
          vTokenLength = vNextSpecStart;            
        }
        else{
          vTokenLength = vTag.length();
        }


        vToken = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length(), vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength);
        if (!vIsClosedPar) vToken = vToken.concat(vClosePar);
        vElaboratedToken = decodePAR(vToken, vClosePar, "");
        vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength;
      }
      else if (vTag.startsWith("IMG ")){
        vReturnText += LINE_FEED;
        int vNextLineStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(LINE_FEED);
        int vNextSpecStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(DOC_TAG_INIT);
        int vTokenLength = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).length();
        String vDelimiter = "";
        if (vNextLineStart > -1){
          if (vNextSpecStart > vNextLineStart){
            vDelimiter = LINE_FEED;
            vTokenLength = vNextLineStart;
          }
          else if (vNextSpecStart > -1){ //se il primo riagagio non è quello che ci interessa
            vDelimiter = DOC_TAG_INIT;
            vTokenLength = vNextSpecStart;
          }
        }
        else if (vNextSpecStart > -1){ //se il primo riagagio non è quello che ci interessa
          vDelimiter = DOC_TAG_INIT;
          vTokenLength = vNextSpecStart;
        }


        vToken = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length(), vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength);
        vElaboratedToken = decodeIMG(vToken, "");
        vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength;
      }
      else if (vTag.startsWith("INT ")){
        // viene accorpato il testo INT fino a ::FIN
        vReturnText += LINE_FEED;
        int vTokenLength = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(DOC_TAG_INIT+"FIN");
        vToken = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length(), vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength+DOC_TAG_INIT.length()+"FIN".length());
        // The token still contains "::FIN", and decodeINTStatically leaves it in the last row.
        vElaboratedToken = decodeINTStatically(vToken);
        vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength+DOC_TAG_INIT.length()+"FIN".length();
      }
      else if (vTag.startsWith("FIN ")){
        // Skips a lone FIN and its "::".
        vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+("FIN").length();
      }
      
      else if (vTag.startsWith("T01 ") || 
               vTag.startsWith("T02 ") ||
               vTag.startsWith("T03 ") ||
               vTag.startsWith("TIT ")){
        if (vPointer != 0) vReturnText += LINE_FEED;
        int vNextLineStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(LINE_FEED);
        int vNextSpecStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(DOC_TAG_INIT);
        int vTokenLength = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).length();
        String vDelimiter = "";
        if (vNextLineStart > -1){
          if (vNextSpecStart > vNextLineStart){
            vDelimiter = LINE_FEED;
            vTokenLength = vNextLineStart;
          }
          else if (vNextSpecStart > -1){
            vDelimiter = DOC_TAG_INIT;
            vTokenLength = vNextSpecStart;
          }
        }
        else if (vNextSpecStart > -1){ //se il primo riagagio non è quello che ci interessa
          vDelimiter = DOC_TAG_INIT;
          vTokenLength = vNextSpecStart;
        }


        vToken = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length(), vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength);
        vElaboratedToken = decodeTIT(vToken, "");
        vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength;
      }
      else if (vTag.startsWith("R01 ") || 
          vTag.startsWith("R02 ") ||
          vTag.startsWith("R03 ")){
        if (vPointer != 0) vReturnText += LINE_FEED;
        int vNextLineStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(LINE_FEED);
        int vNextSpecStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(DOC_TAG_INIT);
        int vTokenLength = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).length();
        String vDelimiter = "";
        if (vNextLineStart > -1){
          if (vNextSpecStart > vNextLineStart){
            vDelimiter = LINE_FEED;
            vTokenLength = vNextLineStart;
          }
          else if (vNextSpecStart > -1){
            vDelimiter = DOC_TAG_INIT;
            vTokenLength = vNextSpecStart;
          }
        }
        else if (vNextSpecStart > -1){ //se il primo riagagio non è quello che ci interessa
          vDelimiter = DOC_TAG_INIT;
          vTokenLength = vNextSpecStart;
        }


        vToken = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length(), vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength);
        vElaboratedToken = decodeRIG(vToken, vDelimiter, "");
        vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength;
      }
      else if (vTag.startsWith("HEA ")){
          if (vPointer != 0) vReturnText += LINE_FEED;
          int vNextLineStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(LINE_FEED);
          int vNextSpecStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(DOC_TAG_INIT);
          int vTokenLength = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).length();
          String vDelimiter = "";
          if (vNextLineStart > -1){
            if (vNextSpecStart <= vNextLineStart && vNextSpecStart >= 0){
              if (vNextSpecStart > -1){
                vDelimiter = DOC_TAG_INIT;
                vTokenLength = vNextSpecStart;
              }
            }
            else{
              vDelimiter = LINE_FEED;
              vTokenLength = vNextLineStart;
            }
          }
          else if (vNextSpecStart > -1){ //se il primo riagagio non è quello che ci interessa
            vDelimiter = DOC_TAG_INIT;
            vTokenLength = vNextSpecStart;
          }


          vToken = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length(), vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength);
          vElaboratedToken = decodeHEA(vToken, vDelimiter, "");
          vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength;
      }
      else if (vTag.startsWith("FLD ")){
        vReturnText += LINE_FEED;
        int vNextLineStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(LINE_FEED);
        int vNextSpecStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(DOC_TAG_INIT);
        int vTokenLength = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).length();
        String vDelimiter = "";
        if (vNextSpecStart > -1 && (vNextLineStart < 0 || vNextSpecStart <= vNextLineStart)){
          vDelimiter = DOC_TAG_INIT;
          vTokenLength = vNextSpecStart;
        }
        else if (vNextLineStart > -1) {
          vDelimiter = LINE_FEED;
          vTokenLength = vNextLineStart;
        }


        vToken = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length(), vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength);
        vElaboratedToken = decodeFLD(vToken);
        vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength+(LINE_FEED.equals(vDelimiter) ? LINE_FEED.length() : 0);
      }
      else if (vTag.startsWith("CMD ")){
        vReturnText += LINE_FEED;
        int vNextLineStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(LINE_FEED);
        int vNextSpecStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(DOC_TAG_INIT);
        int vTokenLength = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).length();
        String vDelimiter = "";
        if (vNextSpecStart > -1){
          vDelimiter = DOC_TAG_INIT;
          vTokenLength = vNextSpecStart;
        }
        else if (vNextLineStart > -1) {
          vDelimiter = LINE_FEED;
          vTokenLength = vNextLineStart;
        }


        vToken = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length(), vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength);
        vElaboratedToken = decodeCMD(vToken);
        vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength;
      }
      else if (vTag.startsWith("IF ")){
        vReturnText += LINE_FEED;
        int vNextLineStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(LINE_FEED);
        int vNextSpecStart = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(DOC_TAG_INIT);
        int vTokenLength = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).length();
        String vDelimiter = "";
        if (vNextSpecStart > -1){
          vDelimiter = DOC_TAG_INIT;
          vTokenLength = vNextSpecStart;
        }
        else if (vNextLineStart > -1) {
          vDelimiter = LINE_FEED;
          vTokenLength = vNextLineStart;
        }
        vToken = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length(), vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength);
        vElaboratedToken = decodeIF(vToken);
        vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength;
      }
      else if (vTag.startsWith("XXX.DEL ")){
          vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+("XXX.DEL").length();
      }
      else if (vTag.startsWith("I.XML")){

        String vClosePar = DOC_TAG_INIT+"I.XML.END";
        int vTokenLength = 0;
        int vXmlEndIndex = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(vClosePar);
        boolean vIsClosedTag = vXmlEndIndex > -1;
        if (vIsClosedTag){
          vTokenLength = vXmlEndIndex + vClosePar.length();
        }
        else{
          vTokenLength = vTag.length();
        }


        vToken = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length(), vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength);

        int vStartCleanText = "I.XML".length();
        if (vToken.substring(vStartCleanText).startsWith(" ")) {
          vStartCleanText++;
        }
        String vCleanText = vToken.substring(vStartCleanText,vToken.length() - (vIsClosedTag ? vClosePar.length() : 0));
        vElaboratedToken = decodeXmlPiece(vCleanText);
        
        vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength;
      }
      else if (vTag.indexOf(".END ") >= 0 && vTag.indexOf(".END ") < 4){
        vElaboratedToken = DOC_TAG_INIT+vToken;
        vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+vTag.indexOf(".END ")+".END ".length();
      }
      else {
        int vTokenLength = vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()).indexOf(DOC_TAG_INIT);
        if (vTokenLength > -1){
          vToken = DOC_TAG_INIT+vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length(), vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength);
        }
        else{
          vToken = DOC_TAG_INIT+vWorkingText.substring(vPointer+vDoubleColumnIndex+DOC_TAG_INIT.length());
          vTokenLength = vToken.length();
        }
        
        vElaboratedToken = vToken.concat(LINE_FEED);
        vPointer += vDoubleColumnIndex+DOC_TAG_INIT.length()+vTokenLength;
      }
      vReturnText = vReturnText.concat(vElaboratedToken);
      if ((vPointer > -1) && (vPointer <= vWorkingText.length())){
        vDoubleColumnIndex = vWorkingText.substring(vPointer).indexOf(DOC_TAG_INIT);
        if (vDoubleColumnIndex > 0){
          vRest = vWorkingText.substring(vPointer, vPointer + vDoubleColumnIndex);
          vReturnText += vRest;
          vPointer += vDoubleColumnIndex;
          vDoubleColumnIndex = vWorkingText.substring(vPointer).indexOf(DOC_TAG_INIT);
        }
      }
      else{
        vDoubleColumnIndex = -1;
        vPointer = vWorkingText.length();
      }
    }
    // Text after the last tag is appended unchanged.
    vReturnText  += vWorkingText.substring(vPointer);
    return vReturnText;
  }

  /**
   * Escapes angle brackets while keeping break tags. For "<a><br>b" the result is
   * "&lt;a&gt;<br>b".
   */
  public static String decodeXmlPiece(String aXmlPiece) {
    String vRet = aXmlPiece;
    // Break tags are swapped for a placeholder during escaping, so any text that already holds the
    // placeholder also comes out as a break tag.
    vRet = vRet.replaceAll(LINE_FEED, "%%BR%%");
    vRet = vRet.replaceAll("<","&lt;");
    vRet = vRet.replaceAll(">","&gt;");
    vRet = vRet.replaceAll("%%BR%%" ,LINE_FEED);
    return vRet;
  }


}
