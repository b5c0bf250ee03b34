/*
 * Turns an XML setup element into the page, margin, output-file, cover, index, mail, header and
 * footer settings of a document generator, then builds the iText page document from them. The
 * abstract generator is a Thread and keeps these settings in instance fields for subclass
 * generators, while some values (project name, default alignment, remembered setup, base output
 * directory) are static and shared by every generator. applyDocumentSetup has two near-parallel
 * paths chosen by isNewSetup(); each resolves which child element supplies each group of settings,
 * falling back to an FRM element. It returns null when only the XML view is requested.
 */
package Telbetix.smeui.uiform;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.UILoocupMenuBar;
import Telbetix.smeui.uidoc.viewer.UIHtmlDocGenerator;
import Telbetix.smeui.uiform.doc.UIPdfDocGenerator;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import org.dom4j.Element;

/**
 * Abstract base that runs as a Thread; its protected fields are filled by applyDocumentSetup and
 * then read when the document is produced, so setup must run before generation uses them.
 */
public abstract class UIDocGenerator extends Thread implements UIGeneratorInterface {

  /**
   * Set from the Overlay attribute of the document setup element; an empty string when that
   * attribute is absent.
   */
  protected String   iDocumentTemplatePath     = null;
  /**
   * Source XML whose root is checked for a Cover child and whose title feeds the cover title; it
   * is also the file written out in XML-only view.
   */
  protected org.dom4j.Document iXmlDoc         = null;
  /**
   * Root whose Layout child is searched for a section with Left='Cover' to obtain a cover section.
   */
  protected Element  iRootEl                   = null;

  /**
   * Orientation code copied from the setup; "H" rotates the page rectangle, any other value keeps
   * it as defined.
   */
  protected String   iOrientamento             = "V";
  
  /**
   * Page format code; A4, A3, A2, A1, A0 and LT are recognised, anything else falls back to A4.
   */
  protected String   iPageFormat               = "A4";

  /**
   * Set from the FRM Temp attribute; only "Yes" (any case) turns it on.
   */
  protected boolean  iDeleteOnExit             = false;
  protected String   iDocumentTitle            = "";
  protected String   iCoverDocText             = "";

  protected Element  iHeadElement              = null;
  protected Element  iFooterElement            = null;

  /**
   * Holds one of the COVER_ constants, decided near the end of applyDocumentSetup from the
   * document, the layout and the cover element.
   */
  protected int      iCoveredType              = COVER_NONE;

  /**
   * Colors are kept as strings in the R…G…B… form used by the setup attributes.
   */
  protected String   iCoverTextColor           = "R000G000B000";
  protected String   iCoverBgColor             = "R255G255B255";
  private String     iCoverImage               = null;
  /**
   * Copied from LastCoverWatermark only when the default cover type is chosen.
   */
  protected String   iLastCoverWatermark       = null;

  protected boolean  iIsIndexed                = false;
  protected boolean  iNewPageOnChapter         = false;
  protected String   iIndexTitleFgColor        = "R00G00B255";
  protected String   iIndexTextFgColor         = "R000G000B000";
  protected String   iChapterTitleFgColor      = "R000G000B000";
  protected String   iSectionTitleFgColor      = "R000G000B000";
  /**
   * Stays -1 until the new setup path parses the FRM Livelli attribute; a non-numeric value there
   * yields 0.
   */
  public int         iMaxLevel                 = -1;

  /**
   * Cleared only when AllInOne is "No"; when false, a per-project output directory is created
   * once.
   */
  protected boolean  iIsAllInOne               = true;

  /**
   * When true, applyDocumentSetup writes the XML to a temporary file, opens it and returns null
   * instead of a document.
   */
  protected boolean  iIsOnlyXmlView            = false;

  protected boolean  iIsNewLayout              = false;
  
  /**
   * Call parameters; FRMPA, FRMFI and _BATCH_MODE are read from it, and only when this is a
   * UIPdfDocGenerator.
   */
  protected Hashtable iFunParams                = null;

  /**
   * Shared across generators and set once: it is filled only while still null, and names a
   * subdirectory of the base output directory.
   */
  public static String PROJECT_NAME             = null;

  protected Element  iSetupElement             = null;
  protected boolean  iIsLegendaVisible         = false;
  protected Oggetto  iOggetto1                 = null;

  /**
   * Set from the NoTransform/Notransform/notransform attribute, depending on which setup form is
   * read.
   */
  protected boolean  iNoTransformContent;

  protected boolean  iIsBlackAndWhite          = false;

  /**
   * Taken from the SplitTable attribute of the module element.
   */
  protected boolean  iIsSplittedTable; 
  protected String     iSchemaFileName            = "";
  /**
   * Whether the produced file is opened; batch mode, OpenDoc and the FRM-with-DOC case each may
   * override it.
   */
  protected boolean    iOpenProduced              = false;  
  protected String     iPassword                  = null;
  
  boolean            iIsSectionNumberVisible    = false;
  /**
   * Reset to 1 at the start of every setup and replaced by PagXFog on the document-element paths.
   */
  protected int        iPagPerFoglio;
  /**
   * Mail arrays hold a single entry each, filled only when the To attribute is non-empty.
   */
  protected String [] iMailDestination;
  protected String    iMailFrom;
  protected String [] iMailCc;
  protected String [] iMailBcc;
  protected String    iMailObj;
  protected String    iMailTxt;
  protected boolean   iMailPdf;
  protected String    iMailNotif;
  protected String    iMailServer;
  protected String [] iMailAtt;

  /**
   * Cover section found in the layout; it is detached from the layout when the cover type becomes
   * COVER_SCH.
   */
  protected Element iCoverSez = null;

  /**
   * Static table of document definitions; the entry under key "0" is read as the document setup
   * element when setup comes from a file.
   */
  public static Hashtable iDocumentTableDefinition = new Hashtable();
  /**
   * Static, so the DftAlign value read by the last setup applies to every generator.
   */
  public static int DEFAULT_ALIGNMENT = 0;

  /**
   * Static setup remembered when the setup says not to ask again; the first time it is stored an
   * information dialog is shown.
   */
  public static Element G30_SETUP_ELEMENT = null;

  /**
   * Static switch selecting the file-based setup path over the document-element path in both
   * branches.
   */
  protected static boolean EXIST_SETUP_IN_FILE = false;


  /**
   * A non-null value selects the branch that reads the DOC child of iSetupElement.
   */
  public Element iFileSetupElement  = null;

  /**
   * Filled from FRMFI or the NameFile attribute when one of them is non-empty; otherwise stays
   * empty.
   */
  protected String iProposedFileName =  "";

  /**
   * Only ever raised to true during setup, when _BATCH_MODE is present and does not say "1".
   */
  protected boolean  iIsBatchMode   = false;

  /**
   * Set only when OvrwGenF is exactly "Yes"; the comparison is case sensitive, unlike most flags
   * here.
   */
  private boolean iOverwriteGenerated = false;
  private String  iCovImgMode;
  private String  iPosTxtCov;
  protected static String iLogCode               = "CDOC";
  /**
   * Language from the *LANGUAGE variable, except that a missing value or "IT" gives an empty
   * string; setup may later replace it with the Lin attribute.
   */
  protected String                iLanguage   = UIVariableManager.getVarValue("*LANGUAGE")!=null && !"IT".equalsIgnoreCase(UIVariableManager.getVarValue("*LANGUAGE"))?UIVariableManager.getVarValue("*LANGUAGE"):"";
  /**
   * Read once when the class loads, so later changes to FILE_LOCK_CHECKING are not seen; only "1"
   * enables it.
   */
  protected static boolean          FILE_LOCK_CHECKING = "1".equalsIgnoreCase(UIVariableManager.getVarValue("FILE_LOCK_CHECKING"));
  /**
   * Default for each instance; the new setup path can replace it from the AvoidFLck attribute.
   */
  protected boolean              iAvoidFileLock  = FILE_LOCK_CHECKING;

  /*
   * Reads the document setup (format, margins, output file, cover, index, mail,
   * header and footer) and builds the output document; returns null when only
   * the XML view is requested.
   */
  protected Document applyDocumentSetup(Element aSetupElement) {
    // Working copy of the argument; the legacy path may replace it with the FRM element so later
    // child lookups search FRM instead.
    Element vSetupElement = aSetupElement;
    if( MainApplication.DEBUG) LogManager.log(iLogCode,"UIPdfDocGenerator aSetupElement= " + vSetupElement.asXML());
    String           vOrientamento    = "";

    // HTML output uses 10 on every side; other generators default to 40 left and right, 70 top and
    // 35 bottom, unless the setup supplies values.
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
      vFRMEl  = (Element)vSetupElement.selectSingleNode("//FRM");
    }

    String           vGeneralAlign    = null;
    // Reset before parsing so a previous setup's pages-per-sheet value does not carry over when
    // PagXFog is not read.
    iPagPerFoglio = 1;
    // Placeholders only; the margin strings are parsed into these later, with 10 used for any
    // value that is not a number.
    float            vMarginRightFloat= 10f;
    float            vMarginLeftFloat = 10f;
    float            vMarginTopFloat  = 20f;
    float            vMarginBottomFloat=20f;
    Rectangle        vFoglio          = PageSize.A4;
    boolean          vIsCovered       = false;
    // The two branches read the same groups of settings but differ in fallbacks: the new-setup
    // branch also reads FRM-level flags and falls back to FRM for header, footer, module, spool,
    // mail and cover, and ties the cover to the Copertina attribute.
    if (this.isNewSetup()){
      if (vSetupElement != null){
        // The default for AvoidFLck follows FILE_LOCK_CHECKING ("Yes" when it is on), and
        // variables in the value are resolved before testing it.
        iAvoidFileLock = UIXmlUtilities.isPositiveAttribute(UIVariableManager.resolveVariables(vFRMEl.attributeValue("AvoidFLck",FILE_LOCK_CHECKING?"Yes":"No")));
        // OpenDoc defaults to "Yes"; this may be overridden below by batch mode or by the per-form
        // OpenDoc attribute.
        iOpenProduced = vFRMEl.attributeValue("OpenDoc","Yes").equalsIgnoreCase("Yes");
        iDeleteOnExit = vFRMEl.attributeValue("Temp","No").equalsIgnoreCase("Yes");
        
        String vIsBlackAndWhiteString   = vFRMEl.attributeValue("NoColor","No");
        // Livelli defaults to "0"; a value such as "abc" fails to parse and the caught exception
        // leaves the level at 0.
        String vLevel                   = vFRMEl.attributeValue("Livelli","0");
        int vLevelInt = 0;
        try{
          vLevelInt = Integer.parseInt(vLevel);
        }catch(NumberFormatException e){
        }  
        iMaxLevel = vLevelInt;
        iIsBlackAndWhite = UIXmlUtilities.isPositiveAttribute(vIsBlackAndWhiteString);
          
        if( MainApplication.DEBUG) LogManager.log(iLogCode,"vSetupElement= " + vSetupElement.asXML());
        // Choosing the DOC source: a Doc child wins; without it an FRM of Type Pdf serves for
        // document, cover, module, mail and spool at once; otherwise a DOC child is tried.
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
        // File-based setup: the cover title comes from the XML document and settings come either
        // from the setup file element or from the table entry "0".
        if (EXIST_SETUP_IN_FILE){
          Element vDocumentSetupEl = (Element)iDocumentTableDefinition.get("0");
          vCoverTitle     = UIXmlUtilities.getTitolo2FromLoocupXmlDocument(iXmlDoc);
          if (iFileSetupElement != null){
            Element vSetupFromFileElement = iSetupElement;
            vDocSetupElement = vSetupFromFileElement.element("DOC");

            // Each value falls back to the same default when DOC is missing, e.g. no DOC gives A4,
            // orientation V, margins 40/40/50/35.
            vPageFormat      = vDocSetupElement==null?"A4":vDocSetupElement.attributeValue("Format"     , "A4");
            vOrientamento    = vDocSetupElement==null?"V" :vDocSetupElement.attributeValue("Orient"   , "V");
            //Importiamo la password
            iPassword        = vDocSetupElement==null? "" :vDocSetupElement.attributeValue("Password");
            vLeftMargin      = vDocSetupElement==null?"40":vDocSetupElement.attributeValue("LMargin"   , "40");
            vRightMargin     = vDocSetupElement==null?"40":vDocSetupElement.attributeValue("RMargin"   , "40");

            vTopMargin       = vDocSetupElement==null?"50":vDocSetupElement.attributeValue("TMargin"   , "50");
            vBottomMargin    = vDocSetupElement==null?"35":vDocSetupElement.attributeValue("BMargin"   , "35");
            // Directory precedence: the FRMPA call parameter for PDF generators, then PathDir; a
            // non-empty result, with variables resolved, replaces the global base output directory
            // for every generator.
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
            // File name precedence mirrors the directory: FRMFI first, then NameFile; a non-empty
            // name becomes the proposed file name.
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
            // The output file is fixed only when both directory and name are known; with only one,
            // just the base directory or proposed name changes.
            if(StringUtility.isNotEmpty(vDestDir) && StringUtility.isNotEmpty(vNameFile) ){
              String vDir = UIVariableManager.resolveVariables(vDestDir);
              File vFilePath = FileUtility.getFile(vDir,vNameFile);
              setOutputFile(vFilePath);
            }
            iOverwriteGenerated  = "Yes".equals(vDocSetupElement==null?"":vDocSetupElement.attributeValue("OvrwGenF", "No"));
            // With no DOC, section numbers are shown; otherwise NumerSect decides, defaulting to
            // "No".
            iIsSectionNumberVisible = vDocSetupElement==null?true:UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("NumerSect","No"));
            iLanguage = vDocSetupElement==null?"IT":vDocSetupElement.attributeValue("Lin","IT");
            iNoTransformContent = vDocSetupElement==null?false:UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("Notransform","No"));
            iIsBlackAndWhite = vDocSetupElement==null?false:UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("NoColor","No"));
            // With _BATCH_MODE "1" the file is opened; any other value, e.g. "0", leaves it closed
            // and marks batch mode, which is never switched back off here.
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
            // Without a batch parameter OpenDoc decides: anything but "No" (default "Si") opens
            // the file, and a missing DOC also opens it.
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
            
            // Margins are one pipe-separated string in left|right|top|bottom order; "20|30|60"
            // gives left 20, right 30, top 60 and bottom 35. A value without a pipe keeps all
            // defaults.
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
              // Unlike the newer form, dir and filename have no default, so a missing attribute
              // stays null and no output file is set.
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
            // The flag is inverted here: color="no" means black and white, and the default "yes"
            // keeps colors.
            iIsBlackAndWhite     = vDocumentSetupEl.attributeValue("color", "yes").equalsIgnoreCase("no");

            // In this form the mere presence of a COV child selects the default cover; the cover
            // logic further down may still replace this choice.
            Element vCovEl = vSetupElement.element("COV");
            if (vCovEl != null){
              iCoveredType = COVER_DEFAULT;
            }else {
              iCoveredType = COVER_NONE;
            }
            // The per-project directory is created once, under the base output directory, when
            // output is split into several files.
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
          // isNewSetup() is asked again here, and while it reports true the Orientation attribute
          // is the one read.
          vOrientamento = isNewSetup()?vDocSetupElement.attributeValue("Orientation", "V") : vSetupIsNewMode? vDocSetupElement.attributeValue("Orient", "V") : vDocSetupElement.attributeValue("Orientamento", "V");
          // PagXFog is parsed without a catch, so a non-numeric value throws out of this method,
          // unlike Livelli above.
          iPagPerFoglio = Integer.parseInt(vDocSetupElement.attributeValue("PagXFog", "1"));
          //Importiamo la password
          iPassword = vDocSetupElement.attributeValue("Password");
          
          // The bottom margin is read further down, after the output file and overwrite flag are
          // set.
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
          String vNameFile = null;
          if(this instanceof UIPdfDocGenerator){
            if(iFunParams!=null){
              vNameFile = (String)iFunParams.get("FRMFI");
            }
          }
          if(StringUtility.isEmpty(vNameFile)){
            vNameFile = vDocSetupElement.attributeValue("NameFile", "");
          }
          // As in the file path, a non-empty directory updates the shared base output directory
          // even when no file name is given.
          if(StringUtility.isNotEmpty(vDestDir)){
            UIFormModule.BASE_OUTPUT_DIR = UIVariableManager.resolveVariables(vDestDir);
          }
          if(StringUtility.isNotEmpty(vNameFile)) {
            iProposedFileName  = vNameFile;
          }
          // Here _BATCH_MODE "1" keeps the file closed and other values leave the flag untouched;
          // batch mode itself is not changed on this path.
          String vBatchMode  = null;
          if(this instanceof UIPdfDocGenerator){
            if(iFunParams!=null){
              vBatchMode = (String)iFunParams.get("_BATCH_MODE");
              if (vBatchMode!=null && "1".equalsIgnoreCase(vBatchMode.trim())){
                iOpenProduced = false;
              }
            }
          }
          // With no batch parameter, OpenDoc decides; anything except "No" (default "Si") opens
          // the produced file.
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

          // The Overlay attribute becomes the template path; an empty string when absent.
          iDocumentTemplatePath = vDocSetupElement.attributeValue("Overlay", "");

          iIsIndexed = UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("Indice", "No"));
          iNewPageOnChapter = UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("NPOnBreak", "No"));

          iIsLegendaVisible = UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("Legenda", "No"));

          iIsBlackAndWhite = UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("NoColor", "No"));

          // The alignment name is converted by getAlignment and stored in the static default, so
          // it affects every generator.
          String vDefaultAlign = vDocSetupElement.attributeValue("DftAlign", "LEFT");
          DEFAULT_ALIGNMENT = getAlignment(vDefaultAlign, true);

          // Only an explicit "No" disables all-in-one; any other value, including a missing
          // attribute, keeps it.
          iIsAllInOne = !vDocSetupElement.attributeValue("AllInOne", "Si").equalsIgnoreCase("No");
          iIsSectionNumberVisible = vDocSetupElement==null?true:UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("NumerSect","No"));
          iLanguage = vDocSetupElement==null?"IT":vDocSetupElement.attributeValue("Lin","IT");
          String vOnlyXml = vDocSetupElement==null?"No":vDocSetupElement.attributeValue("OnlyXml", "No");
          iIsOnlyXmlView = UIXmlUtilities.isPositiveAttribute(vOnlyXml);

          iNoTransformContent  = UIXmlUtilities.isPositiveAttribute(vDocSetupElement.attributeValue("NoTransform", "No"));

          // In the newer form AskAgainSetup "No" (the default) means ask again; in the older form
          // anything but "No" means ask again, and the default "Yes" does.
          boolean vIsAskAgain   = vSetupIsNewMode?vDocSetupElement.attributeValue("AskAgainSetup", "No").equalsIgnoreCase("No"):!vDocSetupElement.attributeValue("AskAgain", "Yes").equalsIgnoreCase("No");
          
          // The older form inverts NewLayoutType, so a missing or negative value there selects the
          // new layout.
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
        // XML-only view: the document is written under the temporary directory as
        // recursive-pre.xml with variables resolved, opened, and null is returned so no page
        // document is built.
        if (iIsOnlyXmlView){
          String vTmpXml = UIFormModule.BASE_TMP_DIR + "recursive-pre.xml";
          vTmpXml = UIVariableManager.resolveVariables(vTmpXml);
          UIXmlUtilities.buildXmlFileFromDocument(iXmlDoc, vTmpXml, true);
          if (iIsOnlyXmlView) {
            FileOpener.openFile(FileUtility.getFile(vTmpXml));
            return null;
          }
        }
        // Module settings come from Program/FRM, then Moduli, then FRM; finding Program/FRM marks
        // the newer form.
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


        // Spool settings: LAY, then Spool, then FRM; the element supplies the schema file name.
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
        // Mail settings fall back to FRM; only a non-empty To attribute enables mailing and fills
        // the other mail fields.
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
            // An empty Server attribute leaves the mail server null rather than an empty string.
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
        vIsCovered         = UIXmlUtilities.isPositiveAttribute(vCoverElement.attributeValue("Copertina", "Si"));
        if (!vIsCovered){
          iCoveredType = COVER_NONE;
        }else{
          iCoveredType = COVER_CONCAT;
        }

        // Index element: IDX (newer form) or Index; the newer form reads Indice and Colore… names,
        // the older Vis and TitFgColor/TxtFgColor.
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
        // Header and footer use HEA/FOO, then Head/Foot, then FRM; finding HEA or FOO marks the
        // newer form for later reads.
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


        // Orientation and format are stored only here, inside the non-null setup block; otherwise
        // the field defaults remain.
        iOrientamento = vOrientamento;
        iPageFormat = vPageFormat;
      }
      // A title containing variables has PDF.NAME resolved to the document's title.
      iDocumentTitle = vCoverTitle;
      if (UIVariableManager.hasVariablesInside(iDocumentTitle)){
        iDocumentTitle = UIVariableManager.resolveSpecificVariable(iDocumentTitle, "PDF.NAME", UIXmlUtilities.getTitolo2FromLoocupXmlDocument(iXmlDoc));
      }
      iCoverDocText  = vCoverDocText;
      // A non-numeric margin is logged and replaced by 10; e.g. "4O" for the top margin yields 10
      // rather than 70.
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
      // Format codes are compared ignoring case, so "a3" selects A3; unknown codes such as "B5"
      // give A4.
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
      // "H" rotates the rectangle; e.g. A4 becomes its landscape form with width and height
      // swapped.
      if("H".equalsIgnoreCase(vOrientamento)){
        vFoglio = vFoglio.rotate();
      }
      // A layout section whose Left attribute is 'Cover' is kept as a candidate cover.
      Element vLayoutEl = iRootEl!=null?iRootEl.element("Layout"):null;
      if (vLayoutEl!=null){
        iCoverSez = (Element)vLayoutEl.selectSingleNode("Sez[@Left='Cover']");
      }
      // In the new setup a concatenated cover needs both a positive Copertina and a Cover element
      // at the root of the XML document; otherwise there is no cover.
      if(isNewSetup()){
        if(vIsCovered && iXmlDoc!=null && iXmlDoc.getRootElement().element("Cover") != null){
          iCoveredType = COVER_CONCAT;
        }else{
          iCoveredType = COVER_NONE;
        }
      } else {
        // Cover precedence: a Cover in the document, then the layout cover section (detached so it
        // is removed from the layout), then the cover element with its colors and watermark, else
        // none.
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
      // Legacy path: same structure, but FRM-level flags such as AvoidFLck, OpenDoc, Temp, NoColor
      // and Livelli are not read first.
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
          if (vDocSetupElement != null) {
            iOpenProduced    = false;
            vSetupElement = vFRMEl;
          }
        }
        // File-based setup, read the same way as in the new-setup branch.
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
            
            // Same pipe-separated margin order as above: left|right|top|bottom.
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
          // The NameFile value is trimmed, so a name of blanks counts as empty and the FRM
          // NameFile is tried next.
          if(StringUtility.isEmpty(vNameFile)){
            vNameFile = vDocSetupElement.attributeValue("NameFile", "").trim();
          }
          if(StringUtility.isEmpty(vNameFile)){
            //retrieve from F5 xml
            vNameFile = vFRMEl!=null?vFRMEl.attributeValue("NameFile", "").trim():"";
          }
          // A non-empty directory updates the shared base output directory, resolved for
          // variables.
          if(StringUtility.isNotEmpty(vDestDir)){
            UIFormModule.BASE_OUTPUT_DIR = UIVariableManager.resolveVariables(vDestDir);
          }
          if(StringUtility.isNotEmpty(vNameFile)){
            iProposedFileName  = vNameFile;
          }
          // _BATCH_MODE "1" keeps the produced file closed; without the parameter OpenDoc decides
          // below.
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

          // Here AskAgain defaults to "No", so when it is missing the setup is not asked again and
          // is stored globally.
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
        // XML-only view writes recursive-pre.xml under the temporary directory as given, without
        // resolving variables, opens it and returns null.
        if (iIsOnlyXmlView){
          String vTmpXml =UIFormModule.BASE_TMP_DIR+"recursive-pre.xml";
          UIXmlUtilities.buildXmlFileFromDocument(iXmlDoc, vTmpXml, true);
          if (iIsOnlyXmlView) {
            FileOpener.openFile(FileUtility.getFile(vTmpXml));
            return null;
          }
        }
        // Legacy module lookup: MOD, then Moduli, then FRM.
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

        // Spool settings: LAY, then Spool, then FRM.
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

        // Mail settings fall back to FRM; an empty To disables mailing and leaves the other mail
        // fields as they were.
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
        // Title from the XML document; a non-empty TestoCov, or Testo when TestoCov is missing,
        // replaces it below.
        vCoverTitle        = UIXmlUtilities.getTitolo2FromLoocupXmlDocument(iXmlDoc);
        // With setup from a file, the cover text lists system, environment, user, the object's
        // type, parameter and code when an object is set, and the current date and time.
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
          String vProposedCoverTitle = vCoverElement.attributeValue("TestoCov", vCoverElement.attributeValue("Testo"));
          if (vProposedCoverTitle != null && !"".equalsIgnoreCase(vProposedCoverTitle)) {
            vCoverTitle = vProposedCoverTitle;
          }
        }
        // Cover colors: newer form reads Colore…Cop and watermark attributes, file-based setup
        // uses fixed colors, older form reads FgColor/BgColor.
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

        // Index element: IDX, then Index, with attribute names chosen by the form.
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
        // Legacy header and footer have no FRM fallback, so they stay null when neither name is
        // present.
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
      // Title with variables gets PDF.NAME resolved to the document title.
      iDocumentTitle = vCoverTitle;
      if (UIVariableManager.hasVariablesInside(iDocumentTitle)){
        iDocumentTitle = UIVariableManager.resolveSpecificVariable(iDocumentTitle, "PDF.NAME", UIXmlUtilities.getTitolo2FromLoocupXmlDocument(iXmlDoc));
      }
      iCoverDocText  = vCoverDocText;
      // Each margin that fails to parse is logged and set to 10.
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
      // Unknown format codes fall back to A4.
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
      // "H" rotates the page.
      if("H".equalsIgnoreCase(vOrientamento)){
        vFoglio = vFoglio.rotate();
      }
      Element vLayoutEl = iRootEl!=null?iRootEl.element("Layout"):null;
      if (vLayoutEl!=null){
        iCoverSez = (Element)vLayoutEl.selectSingleNode("Sez[@Left='Cover']");
      }
      // Cover precedence: document Cover, then detached layout section, then cover element with
      // its colors, watermark, image mode and text position, else none.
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
    // Runs after every color field has been assigned, so the black-and-white adjustment acts on
    // the final values.
    if (isBlackAndWhite()){
      setupColor();
    }
    // iText expects the margins in left, right, top, bottom order after the page rectangle.
    return new  com.lowagie.text.Document(vFoglio
                                          , vMarginLeftFloat, vMarginRightFloat
                                          , vMarginTopFloat, vMarginBottomFloat);
  }
}
