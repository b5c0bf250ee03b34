/*
 * Swing module panel that produces a JasperReports report and then either opens the result or
 * shows it. work, or ReportGenerationThread, runs generate and then endModuleCommunication.
 * generate either takes a report or design path straight from the function input, or runs a
 * UIReportGenerator on the module XML. When no XML was supplied, it first fetches paged rows and
 * merges them into that XML. It then opens a produced PDF or HTML file externally or builds viewer
 * tabs in the centre, and records which in iOpenViewer, which decides whether
 * endModuleCommunication tells the event's listeners about the generated file.
 */
package Telbetix.smeui.uireportmodule;

import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uicommand.UIAbstractAction;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.CustomActionKeyFunction;
import Telbetix.smeui.uimainmodule.FunctionKeyObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.GuiEventFinishedListener;
import Telbetix.smeui.uimainmodule.events.ReportEvent;
import Telbetix.smeui.uimainmodule.events.XMLErrorEvent;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.view.JRDesignViewer;
import net.sf.jasperreports.view.JRViewer;

import org.dom4j.Document;
import org.dom4j.Element;

public class UIReportModule extends AbstractModulePanel {

  private static final long serialVersionUID = 1L;
  /**
   * Template of the last generator run; it stays null until generate fills a report, and the title
   * getters then return empty strings.
   */
  private ReportTemplate iReportTemplate;
  private JTextArea iTextArea;
  private Document iEXBXmlDocument;
  private JTabbedPane iConsoleTabbedPanel;
  /**
   * Created only in the generic branch of generate and left null in the VIE.REP and VIE.XML modes,
   * so methods that read it, such as isSerialExecution and getImage, expect a generate run that
   * created it.
   */
  UIReportGenerator iGenerator = null;
  /**
   * Filled report shown in the JRViewer: set from the function input in VIE.REP mode, and
   * overwritten by the template path when a template exists.
   */
  String iReportFilePath = null;
  /**
   * Design file paths for the design viewer tabs: one path is added in VIE.XML mode, and the list
   * is replaced by the template's list after a generator run.
   */
  Vector iDesignFilesPathList = new Vector();
  private boolean iIsSerialExecution = false;
  /**
   * True only when generate built the viewer tabs; while true, endModuleCommunication skips the
   * listeners.
   */
  private boolean iOpenViewer = false;
  GenericGuiEvent iEvent = null;


  /**
   * Passes true for the serial-execution argument.
   */
  public UIReportModule(MainGuiFrame aMainGuiFrame, UIFunInputStructure aFunInputStructure, Document aXmlDocument) {
    this(aMainGuiFrame, aFunInputStructure, aXmlDocument, true);
  }

  public UIReportModule(MainGuiFrame aMainGuiFrame, UIFunInputStructure aFunInputStructure, Document aXmlDocument, boolean aSerialExecution) {
    // Only the console area is built here; no report work happens until work or generate runs.
    super(aMainGuiFrame, aFunInputStructure, aXmlDocument);
    setLayout(new BorderLayout());
    iConsoleTabbedPanel = new JTabbedPane();
    iConsoleTabbedPanel.setPreferredSize(new Dimension(100, 150));
    JScrollPane vScrollableDebugArea = new JScrollPane();
    vScrollableDebugArea.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    vScrollableDebugArea.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    iTextArea = new JTextArea();
    vScrollableDebugArea.getViewport().add(iTextArea);
    iConsoleTabbedPanel.add("Console", vScrollableDebugArea);
    this.add(iConsoleTabbedPanel, BorderLayout.SOUTH);
    // log writes to iTextArea, so this call must stay after the text area is created.
    log("Start generator module");
  }

  /**
   * Runs generation and listener notification in sequence on the caller's thread.
   */
  public void work() {
    generate();
    endModuleCommunication();
  }

  /**
   * Delegates to the generator, so it only works after generate has created one.
   */
  public boolean isSerialExecution() {
    return iGenerator.isSerialExecution();
  }


  public void setSerialExecution(boolean aYesOrNo) {
    iGenerator.setSerialExecution(aYesOrNo);
  }

  /**
   * For grid documents, follows the *NEXT popup of each page to fetch later pages and moves their
   * Riga rows under the first page's Base/Righe. Paging stops when a page has no such popup, the
   * popup has no Exec attribute, or the next response is empty. A parse failure raises an
   * XMLErrorEvent on the main frame before the exception is rethrown.
   */
  private Document readXMLDocument(UIFunInputStructure aFunInputStructure) throws Exception {
    Document vXMLDocument = null;
    Document vTempXMLDocument = null;
    Element vNextPopupElem = null;
    String vXPath = null;
    Element vRigheElementInResult = null;
    String vXml = UIXmlProvider.readXml(getMainFrame(), aFunInputStructure);

    try {
      vTempXMLDocument = UIXmlUtilities.buildDocumentFromXmlString(vXml);
    }
    catch (Exception exc) {
      XMLErrorEvent vEvt = new XMLErrorEvent(this, vXml);
      getMainFrame().guiActionRequested(vEvt);
      throw exc;
    }
    // The result is a clone, so the page document reused by the loop stays apart from the merged
    // result; the first *NEXT lookup still runs on this first page.
    vXMLDocument = (Document)vTempXMLDocument.clone();
    if (vXMLDocument.selectSingleNode("//Griglia") != null) {
      vRigheElementInResult = ((Element)vXMLDocument.selectSingleNode("//Base/Righe"));
      // Matches the popup object with Tipo J1, Parametro KEY and Codice *NEXT, relative to the
      // root of the page just read.
      vXPath = "UIPopup/Oggetto[@Tipo="+'"'+"J1"+'"'+" and @Parametro="+'"'+"KEY"+'"'+" and @Codice="+'"'+"*NEXT"+'"'+"]";
      //descare e aggiungi al documento
      String vNextRowFunction = null;
      UIFunInputStructure vNextRowFunInpStr = null;
      while (true) {
        //cerca la ricerca da popup
        vNextPopupElem = (Element)vTempXMLDocument.getRootElement().selectSingleNode(vXPath);
        if (vNextPopupElem == null) {
          break;
        }
        // ottiene l'oggetto associato all'Exec del popup
        vNextRowFunction = vNextPopupElem.attributeValue("Exec");
        //altrimenti lascialo com'è e ritorna
        if (vNextRowFunction == null) {
          break;
        }
        vNextRowFunInpStr = new UIFunctionDecoder(vNextRowFunction).getFunInput();
        vXml = UIXmlProvider.readXml(getMainFrame(), vNextRowFunInpStr);

        //Verifica se il documento è vuoto
        if (StringUtility.isNotEmptyString(vXml)) {
          try {
            vTempXMLDocument = UIXmlUtilities.buildDocumentFromXmlString(vXml);
          }
          catch (Exception exc) {
            XMLErrorEvent vEvt = new XMLErrorEvent(this, vXml);
            getMainFrame().guiActionRequested(vEvt);
            throw exc;
          }
          List vRowElements = vTempXMLDocument.selectNodes("//Base/Righe/Riga");
          Iterator vIter = vRowElements.iterator();
          Element vTempNode = null;
          while (vIter.hasNext()) {
            vTempNode = (Element) vIter.next();
            // dom4j refuses to add a node that still has a parent, so each row is detached from
            // its page before being appended to the result.
            vTempNode.detach();
            vRigheElementInResult.add(vTempNode);
          }
        }
        else {
          break;
        }
      }
      return vXMLDocument;
    }
    return vXMLDocument;
  }


  @Override
  public void doAfterShowInitialization() {
    super.doAfterShowInitialization();
  }

  @Override
  public void returnedAnswerFromProgramCall(String aAnswer) {
    super.returnedAnswerFromProgramCall(aAnswer);
  }

  @Override
  public String getModuleCode() {
    return null;
  }

  @Override
  public boolean isMenuModule() {
    return true;
  }

  @Override
  public String getTitolo1() {
    if (iReportTemplate != null) {
      return iReportTemplate.getTitolo1();
    }
    return "";
  }

  @Override
  public String getTitolo2() {
    if (iReportTemplate != null) {
      return iReportTemplate.getTitolo2();
    }
    return "";
  }

  // ------->>> Messaggistica di stampa.
  /**
   * Wrapper per la log in console. Aggiunge la data al messaggio.
   * @param aMessage messaggio di log
   */
  public void log(String aMessage) {
    // Uses the default locale's date-time format; the same message, without the timestamp, also
    // goes to UIReportGenerator.log.
    String vNow = SimpleDateFormat.getDateTimeInstance().format(GregorianCalendar.getInstance().
        getTime());
    iTextArea.append(vNow + ": " + aMessage + "\n");
    UIReportGenerator.log(aMessage,false);
  }

  /**
   * Costruisce i viewer grafici del report o esporta il report nel formato di output richiesto
   */

  private void buildReportGraphicViewers() {
    JRViewer vReportViewerPanel = null;
    boolean vReportAdded = false;
    JTabbedPane vTabbedPane = new JTabbedPane();
    vTabbedPane.setMinimumSize(new Dimension(100, 100));

    log("Build report result viewer");

    // A JRException while opening the filled report is swallowed: the report tab is then missing
    // and vReportAdded stays false, which lets the design viewers below act as a fallback.
    try {
      if (iReportTemplate!=null) {
        iReportFilePath = iReportTemplate.getReportFilePath();
      }
      if (iReportFilePath != null) {
        // The false argument makes JRViewer load the path as a serialized filled report rather
        // than as XML.
        vReportViewerPanel = new JRViewer(iReportFilePath, false);
        vTabbedPane.addTab("Report view", vReportViewerPanel);
        vReportAdded = true;
      }
    }
    catch (JRException vExc) {}
    if (iReportTemplate!=null) {
      iDesignFilesPathList = iReportTemplate.getDesignFilesPathList();
    }

    // Without a template the format stays empty and one of the viewer branches below is taken.
    String vOutVar="";
    if (iReportTemplate!=null) {
      vOutVar = iReportTemplate.getOutputFile();
    }
    // viene generato un pdf, in questo caso lo visualizza con l'applicazione di sistema
    if (!"".equalsIgnoreCase(vOutVar)) {
      try {
        if (vOutVar!=null) {
          String vOutFile = null;
          String vCompiled = iReportTemplate.getReportFilePath();
          if (vCompiled != null) {
            int vDot =  vCompiled.lastIndexOf(".");
            if ("pdf".equalsIgnoreCase(vOutVar)) {
              // The output name replaces the extension after the last dot, e.g. out/rep.jrprint
              // becomes out/rep.pdf; a path with no dot leaves vOutFile null.
              if (vDot>-1) vOutFile = vCompiled.substring(0,vDot).concat(".pdf");
              // Only the PDF export is recorded on the event, and the cast expects the GUI event
              // to be a ReportEvent.
              JasperExportManager.exportReportToPdfFile(vCompiled, vOutFile);
              ((ReportEvent)getGuiEvent()).addGeneratedFile(FileUtility.getFile(vOutFile));
            } else if ("html".equalsIgnoreCase(vOutVar)) {
              if (vDot>-1) vOutFile = vCompiled.substring(0,vDot).concat(".html");
              JasperExportManager.exportReportToHtmlFile(vCompiled, vOutFile);
            }
          }
          // The exported file is opened with the system application; this branch never adds the
          // tab pane, so no viewer appears in the panel.
          FileOpener.openFile(vOutFile);
        }
        else {
          undo();
        }
      }
      catch (JRException ex) {
        LogManager.error(ex);
        UIReportGenerator.log(ex.toString(), false);
      }
    }
    else if (iDesignFilesPathList != null && iDesignFilesPathList.size() > 0) {
      if (MainApplication.DEBUG || !vReportAdded) {
        JRDesignViewer vDesignViewerPanel = null;
        try {
          vDesignViewerPanel = new JRDesignViewer( (String) iDesignFilesPathList.elementAt(0), true);
        }
        catch (JRException vExc) {
          UIReportGenerator.log(false, "UIReportModule problem: error creating DesignViewer. " + vExc.getMessage());
        }
        vTabbedPane.add("Design view ", vDesignViewerPanel);
      }
      this.add(vTabbedPane, BorderLayout.CENTER);
      this.revalidate();
      this.repaint();
    }
    else {
      // This branch is reached with no design files, so with an empty list the loop adds no tab
      // and the pane holds at most the report view.
      if (MainApplication.DEBUG || !vReportAdded) {
        for (int i = 0; i < iDesignFilesPathList.size(); i++) {
          log("Build report script viewer for " + (String) iDesignFilesPathList.elementAt(i));
          JRDesignViewer vDesignViewerPanel = null;
          try {
            vDesignViewerPanel = new JRDesignViewer( (String) iDesignFilesPathList.elementAt(i), true);
          }
          catch (JRException vExc) {
            UIReportGenerator.log(false, "UIReportModule problem: error creating DesignViewer. " + vExc.getMessage());
          }
          vTabbedPane.add("Design view " + i, vDesignViewerPanel);
        }
      }

      // Adding to CENTER and revalidating makes the new tabs appear in a panel that is already
      // shown.
      this.add(vTabbedPane, BorderLayout.CENTER);
      this.revalidate();
      this.repaint();
    }
  }

  /**
   * Aggiunge i pulsanti non fissi della maschera
   * @return la lista delle azioni personalizzate
   */
  @Override
  public ArrayList<CustomActionKeyFunction> getAddedCustomActionList() {
    ArrayList<CustomActionKeyFunction> vRetTable = new ArrayList<CustomActionKeyFunction>();
    // The action fires when the key is released, because the last argument of getKeyStroke is
    // true.
    KeyStroke vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F5, KeyEvent.CTRL_DOWN_MASK, true);
    FunctionKeyObject vButtonKey = new FunctionKeyObject(vStroke, "Console");
    UIAbstractAction vAction = new UIAbstractAction(this){
      private static final long serialVersionUID = 1L;
      @Override
      public void performLoocupAction() {
        functionCTRL_F5Performed();
      }
    };
    vRetTable.add(getCustomActionHashRow(vStroke, vButtonKey, vAction));
    return vRetTable;
  }

  protected void functionCTRL_F5Performed() {
    // Toggling visibility changes the layout of the south area, so revalidate and repaint follow.
    iConsoleTabbedPanel.setVisible(!iConsoleTabbedPanel.isVisible());
    this.revalidate();
    this.repaint();
  }

  @Override
  public void undo() {
    super.undo();
  }


  /**
   * Chooses the mode from the function's method: VIE.REP shows an existing filled report and
   * VIE.XML a design file, both without a generator. Any other method, or no function input, runs
   * UIReportGenerator.
   */
  private void generate() {
    if (iFunInputStructure != null && "VIE.REP".equalsIgnoreCase(iFunInputStructure.getMetodo())) {
      iReportFilePath = iFunInputStructure.getCodiceOggetto1();
    }
    else if (iFunInputStructure != null && "VIE.XML".equalsIgnoreCase(iFunInputStructure.getMetodo())) {
      iDesignFilesPathList.add(iFunInputStructure.getCodiceOggetto1());
    }
    else {
      UIFunInputStructure vStruct = null;
      if (iFunInputStructure!=null) {
        vStruct = iFunInputStructure;
      } else {
        // Without a function input, the function is recovered from the loocup XML document already
        // held by the module.
        String vFunzione = UIXmlUtilities.getFunzioneFromLoocupXmlDocument(getXMLDocument());
        if (vFunzione!=null) {
          vStruct = new UIFunctionDecoder(vFunzione).getFunInput();
        }
      }
      String vMode = "";
      if (vStruct!=null) {
        vMode = vStruct.getModoGrafico();
      }
      //se il modo grafico è batch non necessita costruire elementi grafici
      boolean vIsBatchMode = UIFunInputStructure.GRAPH_MODE_BCH.equals(vMode) || MainApplication.isMessagesDisabled();
      // senza xml statico lo script del report e' la risposta della funzione
      try {
        // A read or parse failure is only logged, so the generator then receives a null document.
        if (getXMLDocument() == null && iFunInputStructure != null) setXMLDocument(readXMLDocument(iFunInputStructure));
      } catch (Exception exc) {
        LogManager.error(exc);
      }

      iGenerator = new UIReportGenerator(iMainFrame, iFunInputStructure, getXMLDocument(), vIsBatchMode);
      iGenerator.setGuiEvent(getGuiEvent());
      // isSerialExecution delegates to iGenerator, so this line can only follow its creation.
      iGenerator.setSerialExecution(isSerialExecution());
      iGenerator.work();
      // A failed fill returns early and skips both the viewer step and the hiding of the console,
      // so the log stays visible; iOpenViewer keeps its previous value.
      if (!iGenerator.isFillResult()) {
        return;
      }
      iReportTemplate = iGenerator.getReportTemplate();
      //inserisci il generato nell'evento di ritorno
      File vFileToAddToEvent = FileUtility.getFile(iGenerator.getGeneratedFile());
      // The generated file is added only when the event is a ReportEvent and the file exists on
      // disk.
      if (getGuiEvent() instanceof ReportEvent && vFileToAddToEvent!=null && FileUtility.fileExists(vFileToAddToEvent))
        ( (ReportEvent) getGuiEvent()).addGeneratedFile(vFileToAddToEvent);
    }
    iOpenViewer = false;
    // Example: a generated file named out.PDF with isOpenProduced true is opened externally,
    // because the extension check ignores case, and iOpenViewer stays false, so listeners are
    // notified.
    if (iGenerator != null && iGenerator.isOpenProduced() && iGenerator.getGeneratedFile()!=null && (iGenerator.getGeneratedFile().toLowerCase().endsWith(".pdf") || iGenerator.getGeneratedFile().toLowerCase().endsWith(".html"))) {
      FileOpener.openFile(FileUtility.getFile(iGenerator.getGeneratedFile()));
      iOpenViewer = false;
    } else if ((iGenerator == null || iGenerator.isOpenProduced()) && !"IMG".equalsIgnoreCase(iFunInputStructure.getModoGrafico())) {
      try {
        buildReportGraphicViewers();
        // Set only after buildReportGraphicViewers returns normally, so a thrown exception leaves
        // the listeners to be notified.
        iOpenViewer = true;
      }
      catch (Exception exc) {
        LogManager.error(exc);
        UIReportGenerator.log("ERROR: "+exc.toString(), false);
      }
    }
    log("Finish buildReport in module");
    iConsoleTabbedPanel.setVisible(false);
  }

  /**
   * Runs the same generate and endModuleCommunication sequence as work, on its own thread, calling
   * the enclosing module's methods.
   */
  class ReportGenerationThread extends Thread {

    UIReportModule iModule = null;

    public ReportGenerationThread(UIReportModule aModule) {
      iModule = aModule;
    }

    @Override
    public void run() {
      generate();
      endModuleCommunication();
    }

  }


  public UIReportGenerator getGenerator() {
    return iGenerator;
  }

  /**
   * Indica se è richiesto il lancio del viewer grafico report
   * @return boolean
   */
  public boolean isOpenViewer() {
    // Reflects the last generate run, which resets it to false before deciding whether to build
    // viewers.
    return iOpenViewer;
  }


  /**
   * Deflaggato se per esempio viene aperto il report
   * come .pdf da un applicativo esterno
   * @param openViewer
   */
  public void setIsOpenViewer(boolean openViewer) {
    // Clearing it makes the next endModuleCommunication notify the listeners.
    iOpenViewer = openViewer;
  }

  /**
   * Notifica la fine dell'evento ai listener registrati, passando la risposta sul file generato
   */

  public void endModuleCommunication() {
    // Each listener receives the generated file path wrapped in an XML response, or null when no
    // response document is built; the event is kept in iEvent.
    iEvent = getGuiEvent();
    if (iEvent!=null && !isOpenViewer()) {
      ArrayList vList = iEvent.getGuiEventFinishedListenerList();
      Iterator iter = vList.iterator();
      while (iter.hasNext()) {
        GuiEventFinishedListener vListener = (GuiEventFinishedListener)iter.next();
        LogManager.logSYSOUT("ENDCOMMUNICATION UIREPORTMODULE "+vListener.getClass().getName());
        // The response is rebuilt for each listener from the generator's current generated file.
        Document vRespDoc = UIXmlUtilities.getXmlResponseForFilePath(iGenerator.getGeneratedFile());
        String vFormattedResponse = null;
        if (vRespDoc!=null) vFormattedResponse = vRespDoc.asXML();
        vListener.onFinishedGuiEvent(iEvent, vFormattedResponse);
      }
    }
  }

  @Override
  public File getImage() {
    File vRet = null;
    String vGenFilePath = iGenerator.getGeneratedFile();
    File vGenFile = FileUtility.getFile(vGenFilePath);
    // Only a .jrprint file, matched without regard to case, yields an image; any other file, or a
    // load or IO error, returns null.
    if (vGenFile.getName().toLowerCase().endsWith(".jrprint")) {
      try {
        // The JPEG goes to a temp file made by FileUtility.createTempFile from the server session
        // ID, REP and the current time in milliseconds with a .jpeg suffix.
        vRet = ReportUtility.getImageFromReport( (JasperPrint)JRLoader.loadObject(vGenFile), 1,FileUtility.createTempFile(MainGuiFrame.getServerSessionID(), "REP", System.currentTimeMillis() + ".jpeg").getAbsolutePath());
      }
      catch (JRException ex) {
        LogManager.error(ex);
      }
      catch (IOException ex) {
        LogManager.error(ex);
      }
    }
    return vRet;
  }
}
