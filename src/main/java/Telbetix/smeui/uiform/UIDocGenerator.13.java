/*
 * Abstract generator thread that builds a document from a setup element and then reworks the
 * output file in a fixed chain: table-of-contents join, two pages per sheet, cover and back
 * wrapping, password encryption and mail sending. Subclasses supply the document generation, style
 * loading and the setup dialog. run reads the setup, parameter, layout, cover, password and mail
 * fields, so they must be set before the thread starts. Each step takes the file produced by the
 * step before it and replaces it, and the last one is stored with setOutputFile. The
 * askForReportSetupElement overloads take the XML answer from the subclass dialog and convert it
 * into a setup element in one of three ways.
 */
package Telbetix.smeui.uiform;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smedg.Utility;
import Telbetix.smens.manager.MailManager;
import Telbetix.smeui.uidoc.viewer.UIHtmlDocGenerator;
import Telbetix.smeui.uiform.page.UIDocBack;
import Telbetix.smeui.uiform.page.UIDocCover;
import Telbetix.smeui.uiform.sch.UIPdfSchGenerator;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.PdfFormEvent;
import Telbetix.smeui.uiparg30.UIG30Utility;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.tools.plugins.Concat;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import org.dom4j.Element;

/*
* Il codice di generazione da evento gui e' unico, mente il progettista della sottoclasse deve
* implementare i metodi di generazione del pdf e del setup del modulo.
*/
public abstract class UIDocGenerator extends Thread implements UIGeneratorInterface {

  /**
   * Table of contents, used by run only when non-null; its file iTocOutFile is joined before the
   * main output.
   */
  protected Document iToc; //indice del documento
  protected Document iDocument=null; //parte principale del documento
  protected org.dom4j.Document iXmlDoc=null; //parte di setup in xml del documento
  protected File iOutFile=null;
  protected File iTocOutFile=null;
  /**
   * Only COVER_CONCAT makes run wrap the output between a cover page and a back page.
   */
  protected int iCoveredType=COVER_NONE;
  protected Hashtable iFunParams = null;
  protected Element iSetupElement = null;
  /**
   * A non-null, non-empty value makes run encrypt the final file.
   */
  protected String iPassword=null;
  /**
   * Only the value 2 turns on the two-pages-per-sheet step; any other value leaves the file
   * unchanged.
   */
  protected int iPagPerFoglio;
  protected String [] iMailDestination;
  protected String iMailFrom;
  protected String [] iMailCc;
  protected String [] iMailBcc;
  protected String iMailObj;
  protected String iMailTxt;
  /**
   * When true, run sends a mail after all file steps, passing iMailAtt as attachments and the
   * other iMail fields as addresses, subject and text.
   */
  protected boolean iMailPdf;
  protected String iMailNotif;
  protected String iMailServer;
  protected String [] iMailAtt;

  protected static String DEFAULT_STYLE_CFG_FILE="setupdocstyle.xml";
  /**
   * Static, so it is shared by every generator; it is written only when the instance is a
   * UIPdfSchGenerator.
   */
  protected static String LAST_PRINT_CFG_SETUP=null;

  private boolean iIndexIsAtBeginning = false;

  protected GenericGuiEvent iGuiEvent;

  protected static String iLogCode = "CDOC";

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

    // When this returns null, every file step is skipped, but iOutFile is still added to a
    // PdfFormEvent below.
    iDocument = generateDocument(iSetupElement);
    if (iDocument != null) {
      //Riunisco indice e contenuto del documento
      File vNewOutFile = getOutputFile();
      // The HTML generator never gets the TOC join, whatever iIndexIsAtBeginning holds.
      if (iIndexIsAtBeginning && !(this instanceof UIHtmlDocGenerator)) {
        if (iToc != null) {
          File vTmpFile=null;
          String vFileName=vNewOutFile.getAbsolutePath();
          // Cuts the last four characters, taken to be the extension: "report.pdf" becomes
          // "report_ALL.pdf".
          vFileName=vFileName.substring(0, vFileName.length()-4)+"_ALL.pdf";
          vTmpFile=FileUtility.getFile(vFileName);
          String [] arguments={ iTocOutFile.getAbsolutePath(),
                                vNewOutFile.getAbsolutePath(),
                                vTmpFile.getAbsolutePath()};
          // Argument order is TOC, body, then the target file, so the index comes first in the
          // joined PDF.
          Concat.main(arguments);
          // Failed deletions are only logged; the joined file replaces the current output either
          // way.
          if (!vNewOutFile.delete()) LogManager.error("Impossibile eliminare: "+vNewOutFile.getAbsolutePath());
          if (!iTocOutFile.delete())  LogManager.error("Impossibile eliminare: "+iTocOutFile.getAbsolutePath());
          vNewOutFile=vTmpFile;
        }
      }

      // Due pagine per foglio
      if (iPagPerFoglio==2){
        File vSrcOutFile=vNewOutFile;
        String vOutFileDir=vSrcOutFile.getParentFile().getAbsolutePath();
        String vOutFileName=vSrcOutFile.getName();
        // The suffix is added to the full name, so "report.pdf" becomes "report.pdf_2p.pdf".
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
        // Covers are skipped for the HTML generator and when the event marks the document as part
        // of a volume; a null event still gets covers.
        if (!(this instanceof UIHtmlDocGenerator) && (this.iGuiEvent == null || !((PdfFormEvent)this.iGuiEvent).isInVolume())) {
          String vCoverPath = this.prepareCover();
          String vBackPath = this.prepareBack();
          if (vCoverPath != null) {
            File vCover = FileUtility.getFile(vCoverPath);
            File vBack = vBackPath == null?null:FileUtility.getFile(vBackPath);
            if (FileUtility.fileExists(vCover)) {
              // The body is copied first because the current output path is the target of the join
              // and cannot also be one of its sources.
              File vCopyGenerated = FileUtility.getFile(vNewOutFile.getParent(), "copy_"+vNewOutFile.getName());
              try {
                FileUtility.copy(vNewOutFile, vCopyGenerated);
              } catch (IOException ex) {
                vCopyGenerated = null;
                LogManager.error(ex);
              }
              if (vCopyGenerated != null) {
                String[] arguments = null;
                if (vBack != null) {
                  arguments = new String[]{vCover.getAbsolutePath(), vCopyGenerated.getAbsolutePath(), vBack.getAbsolutePath()};
                } else {
                  arguments = new String[]{vCover.getAbsolutePath(), vCopyGenerated.getAbsolutePath()};
                }
                // Joins cover, body copy and, when present, back page into the original output
                // path, overwriting it.
                Utility.concatenate(arguments, vNewOutFile.getAbsolutePath());
                vCopyGenerated.delete();
              }
              // The temporary cover and back files are deleted even when the copy failed and no
              // join took place.
              vCover.delete();
              if (vBack != null) {
                vBack.delete();
              }
            }
          }
        }
      }
      // Comparing with "" under equalsIgnoreCase only rejects the empty password.
      if (iPassword!=null&&!"".equalsIgnoreCase(iPassword)) {
        String vOutFileDir=vNewOutFile.getParentFile().getAbsolutePath();
        String vOutFileName=vNewOutFile.getName();
        // As with the two-page step, "report.pdf" becomes "report.pdf_pwd.pdf"; the unencrypted
        // file is deleted only if the stream opened.
        File vNewNewOutFile=FileUtility.getFile(vOutFileDir, vOutFileName.concat("_pwd.pdf"));
        try {
          this.encryptPdf(vNewOutFile, new FileOutputStream(vNewNewOutFile), iPassword, "", new int[]{16, 2052}, true);
          vNewOutFile.delete();
          vNewOutFile=vNewNewOutFile;
        } catch (FileNotFoundException ex) {
          LogManager.error(ex);
        }
      }
      // Gestione invio della mail del risultato in pdf
      if (iMailPdf) {
        MailManager vMailer = new MailManager();
        // With no server configured, a default host is used and kept in the field for later runs.
        if (iMailServer==null) iMailServer = "mail.example";

        vMailer.sendMail(iMailDestination, iMailFrom, iMailServer, iMailAtt, iMailTxt, iMailObj, false, false, (File)null, iMailBcc, (String)null, iMailCc, iMailNotif, -1, false, (String)null, false,
                  (String)null, (String)null, null);
        // A failed send is only logged; run still records the output file.
        if (!vMailer.isGoodEnd()) {
          LogManager.log(iLogCode, "Invio fallito");
        }
      }
      this.setOutputFile(vNewOutFile);

    }
    // Adds iOutFile to the event whether or not a document was generated in this run.
    if (iGuiEvent instanceof PdfFormEvent) {
      ((PdfFormEvent)iGuiEvent).addGeneratedFile(iOutFile);
    }
    System.gc();
  }

  public String prepareCover() {
    // Cover and back are both built from the same "Cover" element, so iXmlDoc must already be
    // loaded.
    return this.prepareCover(this.iXmlDoc.getRootElement().element("Cover"));
  }

  public String prepareCover(Element aCoverAttr) {
    String vRet = null;
    Element vCoverEl = aCoverAttr;
    if (vCoverEl != null) {
      // The cover takes the main document's page size, so this needs iDocument, which run sets
      // before calling it.
      Rectangle vPageSize = new Rectangle(iDocument.getPageSize().width(), iDocument.getPageSize().height());
      UIDocCover vCover = new UIDocCover(vCoverEl, vPageSize);
      vCover.buildFile();
      File vCoverFile = vCover.getOutputFile();
      // Returns null when the builder wrote no file, and run then leaves the output unwrapped.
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
      // The back page takes the main document's page size too, so iDocument must already be set.
      Rectangle vPageSize = new Rectangle(iDocument.getPageSize().width(), iDocument.getPageSize().height());
      UIDocBack vCoverBack = new UIDocBack(vCoverEl, vPageSize);
      vCoverBack.buildFile();
      File vCoverFile = vCoverBack.getOutputFile();
      // Null here makes run join only the cover and the body.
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
  
      /**
       * Reads DEFAULT_STYLE_CFG_FILE and returns its "Setup" child; it returns null when the file
       * is absent, cannot be parsed or has no such child, and the argument is not read.
       */
      public static Element getStyleSetupElement(Element aXmlSetupElement) {

      Element vSetupEl = null;
      File vSelFile = FileUtility.getFile(UIDocGenerator.DEFAULT_STYLE_CFG_FILE);
      if (FileUtility.fileExists(vSelFile)) {
        org.dom4j.Document vDoc = UIXmlUtilities.buildDocumentFromXmlFile(vSelFile);
        Element vRoot = (vDoc != null) ? vDoc.getRootElement() : null;
        vSetupEl = vRoot!=null?vRoot.element("Setup"):null;
      }
      return vSetupEl;
    }

  
    public Element askForReportSetupElement(MainGuiFrame aMainGuiFrame, org.dom4j.Document aSuggDoc,  boolean aIsEditable) {
      // Asks the dialog with report-type selection on; a null answer gives a null element.
      String vResultAsString = askForReportSetupElement(aMainGuiFrame, aSuggDoc, aIsEditable, true);
      Element vRetEl=null;
      if (vResultAsString!=null) {
        vRetEl=UIXmlUtilities.buildElementFromString(vResultAsString);
      }
      return vRetEl;
    }
  
    public abstract String askForReportSetupElement(MainGuiFrame aMainGuiFrame, org.dom4j.Document aSuggDoc, boolean aIsEditable, boolean aAskForReportType);

    protected Element askForReportSetupElement(MainGuiFrame aMainGuiFrame, String aTitolo, Oggetto aOggetto1, int aDefaultLevel, boolean aAskForReportType, org.dom4j.Document aSuggDoc)  {
      // Same as the overload below, with the setup left editable.
      return askForReportSetupElement(aMainGuiFrame, aTitolo, aOggetto1, aDefaultLevel, aAskForReportType, aSuggDoc, true);
    } 

    protected Element askForReportSetupElement(MainGuiFrame aMainGuiFrame, String aTitolo, Oggetto aOggetto1, int aDefaultLevel, boolean aAskForReportType, org.dom4j.Document aSuggDoc, boolean aIsEditable)  {

      org.dom4j.Document vSuggDoc = null;
      
      if (aSuggDoc!=null) {
        vSuggDoc = aSuggDoc;
      }      
      if (MainApplication.DEBUG && vSuggDoc != null) LogManager.log(iLogCode, "Suggerisco "+vSuggDoc.asXML());
      String vResult = askForReportSetupElement(aMainGuiFrame, vSuggDoc, aIsEditable, aAskForReportType);
      // An answer that UIG30Utility counts as an empty configuration cancels the request with
      // null.
      if (UIG30Utility.isEmptyCfg(UIXmlUtilities.buildDocumentFromXmlString(vResult))) return null;
      if (this instanceof UIPdfSchGenerator) {
        // Keeps the raw XML answer of the schedule generator in the shared static field.
        LAST_PRINT_CFG_SETUP = vResult;
      }      
      org.dom4j.Document vRespDoc = UIXmlUtilities.buildDocumentFromXmlString(vResult);
      Element vRespEl=null;
      if (vRespDoc!=null) {
        if (MainApplication.DEBUG){
          // In debug mode the answer is also written to a temporary file named respg30.xml.
          UIXmlUtilities.buildXmlFileFromDocument(vRespDoc, FileUtility.createTempFile(MainGuiFrame.getServerSessionID(), "FRM", "respg30.xml"));
        }
        // An answer with a "Risposte" child is converted as a G30 answer; otherwise "SecList" is
        // used, through the new-setup or the G30 conversion as isNewSetup chooses.
        vRespEl=vRespDoc.getRootElement().element("Risposte");
        String vSysText="Sistema "+MainGuiFrame.getSystem()+", Ambiente "+MainGuiFrame.getDescAmbiente()+", Utente "+MainGuiFrame.getUser();
        // With no object the header text falls back to a fixed message, so a null aOggetto1 is
        // accepted.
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
      // Reached when the answer XML cannot be parsed into a document.
      return null;
    }

    
  
}
