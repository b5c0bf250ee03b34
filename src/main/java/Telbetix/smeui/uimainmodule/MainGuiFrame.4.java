/*
 * Serves as the application's main window, and its central method takes a GUI event and carries
 * out the function request it holds. A request aimed at another client is first routed through the
 * client connection, the server, or the server dispatcher. Otherwise the event is recorded in the
 * chronology and a target frame is chosen: this one, or a new child frame for popups. The function
 * input is completed and then either forwarded to an external server or handled by the branch for
 * the event's subtype, which usually builds a module panel and pushes it onto the target frame's
 * stack. Afterwards the module that issued the request is told where the result went. The tail
 * work then resets the cursor, fires any undo finish listeners and hides the frame, either
 * directly or on the Swing event thread.
 */
package Telbetix.smeui.uimainmodule;
import Telbetix.smec_s.utility.CursorUtility;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.autoclosingwindow.AutoCloseInterface;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smec_s.utility.thread.ThreadUtility;
import Telbetix.smeui.uichart.UIChartModule;
import Telbetix.smeui.uicommand.UILoocupMenuBar;
import Telbetix.smeui.uicommand.uimessage.LoocupMessage;
import Telbetix.smeui.uicommand.uimessage.UIMessageAdministrator;
import Telbetix.smeui.uicommand.uimessage.UIMessageInfo;
import Telbetix.smeui.uicommand.uimessage.UIMessageShower;
import Telbetix.smeui.uicommon.XmlDebug;
import Telbetix.smeui.uicommon.uiexternalservices.UIExternalServiceRequester;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uicube.UICubeModule;
import Telbetix.smeui.uidbmigration.UIDBMigrationModule;
import Telbetix.smeui.uidoc.UIDocAbstract;
import Telbetix.smeui.uidoc.UIDocEditor;
import Telbetix.smeui.uidoc.viewer.UIHtmlDocGenerator;
import Telbetix.smeui.uiflow.UIFlowManager;
import Telbetix.smeui.uiform.UIFormModule;
import Telbetix.smeui.uiform.UIGeneratorInterface;
import Telbetix.smeui.uiform.UIPdfGenerator;
import Telbetix.smeui.uig53.UIG53Module;
import Telbetix.smeui.uigantt.UIGanttNew;
import Telbetix.smeui.uigantt.UITreeTableModule;
import Telbetix.smeui.uigraph.UIGraphModule;
import Telbetix.smeui.uiinternalweb.UIInternalWebModule;
import Telbetix.smeui.uimainmodule.events.ChartEvent;
import Telbetix.smeui.uimainmodule.events.CloseEvent;
import Telbetix.smeui.uimainmodule.events.CommEvent;
import Telbetix.smeui.uimainmodule.events.CubeEvent;
import Telbetix.smeui.uimainmodule.events.DBMigrationEvent;
import Telbetix.smeui.uimainmodule.events.DocEvent;
import Telbetix.smeui.uimainmodule.events.DocOpenEvent;
import Telbetix.smeui.uimainmodule.events.EditEvent;
import Telbetix.smeui.uimainmodule.events.EditViewEvent;
import Telbetix.smeui.uimainmodule.events.ErrorEvent;
import Telbetix.smeui.uimainmodule.events.EvtEvent;
import Telbetix.smeui.uimainmodule.events.ExternalEvent;
import Telbetix.smeui.uimainmodule.events.FeedbackEvent;
import Telbetix.smeui.uimainmodule.events.FlowEvent;
import Telbetix.smeui.uimainmodule.events.G30Event;
import Telbetix.smeui.uimainmodule.events.G53Event;
import Telbetix.smeui.uimainmodule.events.GanttEvent;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.GraphEvent;
import Telbetix.smeui.uimainmodule.events.GridEvent;
import Telbetix.smeui.uimainmodule.events.GuiEventFinishedListener;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uimainmodule.events.InternalEvent;
import Telbetix.smeui.uimainmodule.events.InternalWebEvent;
import Telbetix.smeui.uimainmodule.events.MapEvent;
import Telbetix.smeui.uimainmodule.events.PdfFormEvent;
import Telbetix.smeui.uimainmodule.events.ProgramCallEvent;
import Telbetix.smeui.uimainmodule.events.ReportEvent;
import Telbetix.smeui.uimainmodule.events.SPCEvent;
import Telbetix.smeui.uimainmodule.events.SendEvent;
import Telbetix.smeui.uimainmodule.events.TelbeTixActionEvent;
import Telbetix.smeui.uimainmodule.events.SystemEvent;
import Telbetix.smeui.uimainmodule.events.Telnet5250Event;
import Telbetix.smeui.uimainmodule.events.TreeEvent;
import Telbetix.smeui.uimainmodule.events.UndoEvent;
import Telbetix.smeui.uimainmodule.events.WorkflowEvent;
import Telbetix.smeui.uimainmodule.events.WriteEvent;
import Telbetix.smeui.uimainmodule.events.XMLErrorEvent;
import Telbetix.smeui.uimainmodule.extmodules.UIExternalModule;
import Telbetix.smeui.uimainmodule.extmodules.UIExternalModulesManager;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.uiexternalevents.EvtManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uimap.UIMapModule;
import Telbetix.smeui.uiparg30.UIG30Module;
import Telbetix.smeui.uiprogramcall.UIProgramCall;
import Telbetix.smeui.uiprogramcall.UIProgramCallListener;
import Telbetix.smeui.uireportmodule.UIReportGenerator;
import Telbetix.smeui.uireportmodule.UIReportModule;
import Telbetix.smeui.uireportmodule.UIReportViewerModule;
import Telbetix.smeui.uischeduler.UISchedulerModule;
import Telbetix.smeui.uisend.UISendModule;
import Telbetix.smeui.uiserverside.LoocupServerDispatcherException;
import Telbetix.smeui.uiserverside.nodes.UILoocupClient;
import Telbetix.smeui.uispc.UISPCModule;
import Telbetix.smeui.uisystem.UINavigatorSystemModule;
import Telbetix.smeui.uitable.UITabellaTablePanel;
import Telbetix.smeui.uitelnet5250.UITelnet5250Module;
import Telbetix.smeui.uitree.UITreeModule;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiworkflow.UIWorkflowDesignModule;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.util.ArrayList;
import java.util.EmptyStackException;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * A top-level window that is also the listener for GUI requests, program calls, finished events
 * and window focus. Frames are linked to a father frame through getFather and setFather, and each
 * keeps a stack of opened modules whose top entry is treated as the requester of the next event.
 */
public class MainGuiFrame
    extends JFrame
    implements GuiEventListener, UIProgramCallListener, GuiEventFinishedListener, WindowFocusListener, AutoCloseInterface {

    /**
     * Number of one-second polls a wait thread makes while a helper module is not ready. With 30,
     * the log counts down from about 30 seconds; after the 30th poll the exit prompt asking for a
     * restart is shown.
     */
    private static int MODULE_TEST_LOOP_LIMIT = 30;

    /**Questa variabile contiene il riferimento all'istanza di {@link MainGuiFrame}
     * che contiene uno stack di {@link AbstractModulePanel} derivati da una funzione 5250
     */
    public static MainGuiFrame TELNET_5250_FRAME = null;

    /**
     * Port of the built-in tray module, which defaults to 0 until assigned. An ExternalEvent whose
     * port equals this value waits on the ready flag of MainApplication; any other port is looked
     * up in UIExternalModulesManager instead.
     */
    public static int SMETRAY_PORT = 0;

    /**
     * Copied once from MainApplication.DEBUG when the class loads. When true, most events raised
     * on the frame with code "0" are forced into a popup frame.
     */
    public static boolean WITH_CONSOLE = MainApplication.DEBUG;

    /**
     * Menu bar of this frame, created lazily on the target frame just before an external module is
     * invoked, so frames that never call external modules never build one.
     */
    UILoocupMenuBar iLoocupMenuBar = null;

    /**
     * Module whose event listeners must be told about an undo. When it is non-null at the end of
     * an UndoEvent, every finished listener of its event receives the undo response.
     */
    private UIStackableObject iModuleBeforeUndo;

    /**
     * Holds the most recent program call started by a ProgramCallEvent, replaced each time a new
     * call is executed.
     */
    private UIProgramCall iActiveCall = null;

    /**
     * Handles one GUI request; aNew is passed to every showPanel call and decides how the new
     * panel enters the frame's stack. Many branches return early, some call notifyFinishedGuiEvent
     * themselves, and others rely on this frame being registered as the event's finished listener
     * before dispatch.
     */
    public void guiActionRequestedProc(final GenericGuiEvent evt,boolean aNew) {

        //Questo controllo serve per capire se la richiesta deve essere spedita ad un client
        //se e' CLIENT lo deve mandare al server se è SERVER lo manda al CLIENT
        if (evt.getFunInputStructure() != null && StringUtility.isNotEmptyString(evt.getFunInputStructure().getClient())) {
            // This routing check runs before this frame registers as a finished listener, so
            // events handed to another node are finished here at once and never reach the dispatch
            // below.
            String vClient = evt.getFunInputStructure().getClient();
            // On a client node the whole event goes to the server through the client connection;
            // on a server node only the function input is sent to the node named by the client
            // field.
            if (MainApplication.CLIENT || MainApplication.SERVER) {
                if (StringUtility.isNotEmptyString(vClient)) {
                    if (MainApplication.CLIENT) {
                        // Se siamo su un client e la richiesta ad un altro client devo rediregere a server
                        UILoocupClient vCli = MainApplication.getLoocupClient();
                        vCli.sendCommand(evt);
                    } else if (MainApplication.SERVER) {
                        MainApplication.getLoocupServer().requestCommandToNode(vClient, evt.getFunInputStructure());
                    }
                    notifyFinishedGuiEvent(evt);
                    return;
                }
            } else { // Sono una gui installata
                // A standalone GUI can reach only targets whose name starts with "SERVER." in any
                // letter case. For example, "server.main" becomes "SERVER.MAIN" and is dispatched;
                // "desk2" falls to the error branch.
                if (vClient.toUpperCase().startsWith("SERVER.")) {
                    try {
                        MainApplication.getServerDispatcher().sendCommand(evt.getFunInputStructure(), 60);
                    } catch (LoocupServerDispatcherException vExc) {
                        // A dispatcher failure is only logged, and the event is still marked
                        // finished, so the requester does not wait on it.
                        LogManager.error(vExc);
                    }
                    notifyFinishedGuiEvent(evt);
                    return;
                } else { // se la richiesta contiene un client diverso da se stessi blocco
                    // Any other client name is unreachable from a standalone GUI. The error text
                    // is stored on the event before finishing, so listeners see an error state
                    // rather than a normal result.
                    String vError = "CLIENT REQUEST ERROR: cannot see the " + vClient + " client instance";
                    if (MainApplication.isMessagesDisabled()) {
                        LogManager.error(vError);
                    } else if(isVisible()){
                      ExtendedOptionPane.showErrorDialog(this, "Error", vError);
                    }else{
                      // Errori che possono capitare in costruzione del frame,
                      // quando non è ancora stato rappresentato.
                      ExtendedOptionPane.showErrorDialog(null, "Error", vError);
                    }
                    evt.setErrorState(vError);
                    notifyFinishedGuiEvent(evt);
                    return;
                }
            }
        }
        //fine controllo
        evt.addGuiEventFinishedListener(this);

        // Set by branches whose result should replace the target frame on screen; the tail of the
        // method hides the target frame when it is true.
        boolean vHideCurrentFrame = false;
        /** Se lo storico non e' disabilitato dalle variabili e
         * non sono un server registro nella cronologia
         */

        if(!"1".equalsIgnoreCase(UIVariableManager.getVarValue("CHR.OFF"))
            && !MainApplication.SERVER)
        {
          // Recorded before completion and dispatch, so requests that are later cancelled or fail
          // still appear in the chronology.
          updateChronology(evt);
        }
        /** La finestra creata in precedenza va gestita come finestra figlia per
         * la emulazione 5250
         */

        if(evt instanceof Telnet5250Event && TELNET_5250_FRAME != null) {
            // While a 5250 frame exists, every further 5250 event only re-attaches that frame to
            // this one as father and brings its last panel forward. No new module is created, and
            // the wait cursor has not been set yet.
            TELNET_5250_FRAME.setFather(this);
            TELNET_5250_FRAME.showLastPanelInStack(false);
            return;
        }

        // The target frame defaults to this frame and becomes a new child frame when a popup is
        // needed. vNewFrame tells the requester notification that the result lives outside the
        // requester's stack.
        MainGuiFrame vFrame = this;
        boolean vNewFrame = false;
        // The modal flag is captured before dispatch because it later decides whether the
        // requester receives a dialog notification or the father's modal frame code is set.
        boolean vModalFrame = evt.getModal();
        UIStackableObject vRequesterModule = null;
        try{
          // The top of this frame's module stack is the module that issued the request. An empty
          // stack throws EmptyStackException, which leaves the requester null and skips the
          // requester notification at the end.
          vRequesterModule = getOpenedModulesList().peek();
          evt.setRequesterCode(vRequesterModule.getStackCode());
        }catch(EmptyStackException e){}

        if(!(evt instanceof EvtEvent)){//Se non è un evento pubblicato
          // Published events get no wait cursor. For other events the cursor is reset either in
          // the handling branch or by the tail work at the end.
          CursorUtility.setWaitCursor(this);
        }

        // Because && binds tighter than ||, the frame "0" test is one term. A GridEvent on frame
        // "0" with WITH_CONSOLE true becomes a popup, the same event on frame "1" does not, and
        // Flow and 5250 events always do.
        if(evt instanceof FlowEvent || evt instanceof Telnet5250Event ||
           getFrameCode().equals("0")&& WITH_CONSOLE && !(evt instanceof InternalEvent)){
            evt.setPopupRequested(true);
        }

        // May be null for some events. Branches that read it either guard against null or require
        // a non-null structure.
        UIFunInputStructure vFunInpStr = evt.getFunInputStructure();

        /** Richiesta di anteprima */
        if (evt.isPreviewRequested() && !(evt instanceof ErrorEvent)) {
            // A preview is drawn into this frame using the raw event fields and requires a
            // function input structure. Marking vNewFrame lets the requester know the result did
            // not go into its own stack.
            preview(vFrame, vFrame, evt.getTipo(), evt.getParametro(),
                evt.getCodice(), evt.getTesto(), evt.getIcona(), vFunInpStr.toString());
            vNewFrame = true;
            CursorUtility.setDefaultCursor(this);
        } else {

                // Stays null unless the event carries static XML. Tree and edit branches read
                // their own document when null, while other modules receive the null or static
                // document as is.
                Document vXMLDocument=null;
                //Se l'evento ha un xml statico alllora dovra' utilizzare il document da quello direttamente
                if( evt.hasStaticXML() )
                {
                  vXMLDocument   = evt.getXMLAsDocument();
                }

                // Error, undo, XML error and published events always stay on this frame even when
                // a popup is requested. The child frame is sized from the event's dimension and
                // centred, or maximized when no dimension is given.
                if (evt.isPopupRequested() && !(evt instanceof ErrorEvent) && !(evt instanceof UndoEvent) && !(evt instanceof XMLErrorEvent) && !(evt instanceof EvtEvent)) {
                    /**************************************************************************
                     * Condizioni di segmentazione di interfaccia su un nuovo frame
                     **************************************************************************/
                    vFrame = new MainGuiFrame(this);
                    Dimension vPopupFrameDimension=evt.getPopupFrameDimension();
                    if(vPopupFrameDimension!=null)
                    {
                      vFrame.setSize(vPopupFrameDimension);
                      FrameUtilites.centraFinestra(vFrame);
                    }else{
                      vFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
                    }
                    vNewFrame = true;
                }


                // Completamento del campo funzione se necessario
                if (vFunInpStr != null && (vFunInpStr.hasOpenFields() || vFunInpStr.hasSetupFunzione())) {
                    // Completion asks the user for open fields or setup values. Its dialog gets no
                    // owner frame when the active panel is an ExtRequestMirrorPanel, and otherwise
                    // the target frame owns it.
                    UIFunctionCompletion vFunComp = null;

                    if (getActivePanel() instanceof ExtRequestMirrorPanel) {
                        vFunComp = new UIFunctionCompletion((Frame) null, vFrame);
                    } else {
                        vFunComp = new UIFunctionCompletion(vFrame, vFrame);
                    }

                    vFunInpStr = vFunComp.complete(vFunInpStr);

                    // A null result means the user cancelled. The request is cancelled against the
                    // target frame, which may already be a freshly created popup.
                    if (vFunInpStr == null) {
                        //il completamento è stato annullato
                        annullGuiEventRequest( evt,vFrame);
                        return;
                    } else {
                        // The completed structure replaces the event's input, so later branches
                        // and listeners see the filled-in fields.
                        evt.setFunInput(vFunInpStr);
                    }
                }
            /** Fine gestione completamento */

                    //Controllo se la richiesta doveva essere spedita ad un server!
                    //NB: se il formulario è stato costruito da una struttura xml evito anche questo controllo altrimenti perdo la struttura del form
                    if( evt.getFunInputStructure() != null && StringUtility.isNotEmptyString(evt.getFunInputStructure().getServer()) &&
                        !evt.hasStaticXML() ) {
                      //Se ho come server una stringa non nulla devo spedire messaggio ad un server specifico
                      UIExternalServiceRequester.requestService(vFrame, evt.getFunInputStructure());
                      // After a server request is handed to the external service requester, the
                      // cursor is reset and the event is finished, so no module is shown locally.
                      CursorUtility.setDefaultCursor(this);
                      notifyFinishedGuiEvent(evt);
                      return;
                    }



                // Action events are cancelled on Linux. When the 5250 module is not ready, the
                // current request is cancelled and a wait thread re-issues the same event on the
                // target frame once the module reports ready.
                if (evt instanceof TelbeTixActionEvent) {
                    if(MainApplication.IS_OS_LINUX){
                      annullGuiEventRequest( evt,vFrame);
                      return;
                    }

                    if (!MainApplication.TELNET5250_MODULE_READY) {

                        int vResponse = 1;

                  if (vResponse == 1){
                    final GenericGuiEvent    vFinalEvt = evt;
                    final MainGuiFrame       vFinalFrame = vFrame;
                    final String vFinCodConn;

                    // The client session ID of the current transaction is captured here so the
                    // retry on the wait thread can reopen a transaction for the same session, and
                    // close it again afterwards.
                    LoocupSession ls=SessionManager.getInstance().getTransaction();
                    vFinCodConn=(ls!=null? ls.getClientSessionID():null);

                      Thread vWaitThread=new Thread(){
                        public void run(){
                          // A modeless dialog owned by the target frame tells the user which
                          // module is being awaited while the thread polls.
                          JDialog vDlg=new JDialog(vFinalFrame,"Wait",false);
                          String module = LangManager.getMsgDef("LAB.0408", "EMULATORE");

                          vDlg.getContentPane().add(new JLabel( "<html><body><h4 align=\"center\">"+LangManager.getMessage("MSG.0004", module)+"</h4></body></html>"));

                          vDlg.pack();
                          FrameUtilites.centraFinestra(vDlg);
                          vDlg.show();

                          int vLoop=0;
                          // Polls once per second and logs the remaining seconds; at the fifth
                          // poll the log reads 25 with a limit of 30. An interrupt ends the wait
                          // early, and the retry still runs.
                          while (!MainApplication.TELNET5250_MODULE_READY) {
                              vLoop++;
                              if (vLoop > MODULE_TEST_LOOP_LIMIT) {
                                LogManager.logSYSOUT("Module SMEUICLT did not start, exit");
                                MainGuiFrame.this.exit(false, LangManager.getMsgDef("MSG.0798",
                                    "Il modulo %0 non si e' avviato correttamente. Riavvio adesso?", module), true, false);
                              }
                              LogManager.logSYSOUT("Module SMEUICLT not ready... wait for " +
                                                      (MODULE_TEST_LOOP_LIMIT - vLoop) + " secs.");
                              try {
                                Thread.sleep(1000);
                              } catch (InterruptedException exc) {
                                LogManager.error(exc);
                                break;
                              }
                          }
                          // The wait dialog is hidden before the retry, so the re-issued request
                          // does not open behind it.
                          vDlg.hide();
                          vDlg=null;

                          if(vFinCodConn!=null){
                              SessionManager.getInstance().openTransaction(vFinCodConn);
                          }
                          // The retry goes back through guiActionRequested on the target frame, so
                          // popup, completion and routing are all evaluated again for the event.
                          vFinalFrame.guiActionRequested(vFinalEvt);
                          if(vFinCodConn!=null){
                              SessionManager.getInstance().closeTransaction();
                          }
                        }
                      };
                      vWaitThread.start();
                    }
                    annullGuiEventRequest( evt,vFrame);
                    return;
                }

                    // A null result from the 5250 session manager means the action was refused.
                    // The manager's own title and message are shown when present, otherwise
                    // generic messages; a non-null result hides the target frame at the end.
                    if (get5250SessionManager().requestAction(vFrame, vFunInpStr, evt) == null) {

                        if (StringUtility.isNotEmpty(get5250SessionManager().getErrorMessage())) {
                            ExtendedOptionPane.showWarningDialog(this,
                                get5250SessionManager().getErrorTitle(),
                                get5250SessionManager().getErrorMessage());
                            CursorUtility.setDefaultCursor(this);
                            return;
                        } else {
                            ExtendedOptionPane.showWarningDialog(this,
                                LangManager.getMessage("MSG.0127"),
                                LangManager.getMessage("MSG.0012"));
                            CursorUtility.setDefaultCursor(this);
                            return;
                        }
                    } else {
                        vHideCurrentFrame=true;
                    }
                } else if (evt instanceof TreeEvent) {
                    // With no static XML the tree document is read from the XML provider. An
                    // unreadable document ends the request here, before any panel is built.
                    TreeEvent vTreeEvt = (TreeEvent) evt;
                    if( vXMLDocument==null )
                    {
                      String vXml = UIXmlProvider.readXml(MainGuiFrame.this,vFunInpStr);
                      vXMLDocument = UIXmlUtilities.buildDocumentFromXmlString(vXml);
                    }
                    if (vXMLDocument == null) {
                        return;
                    }
                    UITreeModule vTreePanel = new UITreeModule(vFrame, vFunInpStr, vXMLDocument, false, vTreeEvt.getSubType());
                    vTreePanel.setGuiEvent(vTreeEvt);
                    vFrame.showPanel(vTreePanel, aNew);
                } else if (evt instanceof UndoEvent) {
                    // Undo is delegated. The tail of this method then uses iModuleBeforeUndo to
                    // notify that module's listeners with the undo response.
                    undo((UndoEvent)evt);
                } else if (evt instanceof GridEvent) {
                    GridEvent vEvt = (GridEvent) evt;

                    // The grid panel receives either the static document or null and is pushed
                    // onto the target frame's stack.
                    UITabellaTablePanel vGridPanel = new UITabellaTablePanel(vFrame, vFunInpStr,false, vXMLDocument);
                    vGridPanel.setGuiEvent(vEvt);
                    vFrame.showPanel(vGridPanel, aNew);
                } else if (evt instanceof FeedbackEvent) {
                    // The full response is first stored as the originated result, so listeners
                    // still get the whole XML if it has no Messaggi element.
                    if (vFunInpStr != null) {
                        //Se l'evento ha un xml statico allora lo uso come testo da usare nel messaggio.
                        Document vXmlDoc=null;
                        if( evt.hasStaticXML() )
                        {
                          //Utilizzo l'xml statico dall'evento e ne faccio il parsing
                          vXmlDoc=evt.getXMLAsDocument();
                        }else{
                          //Leggo una possibile expansion nel caso dovesse esistere.
                          String vXml = UIXmlProvider.readXml(this,vFunInpStr, vXMLDocument);
                          vXmlDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml);
                        }
                        Element vEsiti = null;
                        if( vXmlDoc != null ) {
                            evt.setOriginatedResult(vXmlDoc.asXML());
                            vEsiti = vXmlDoc.getRootElement().element("Messaggi");
                        }

                        if (vEsiti != null) {
                            // The counter only advances when a name is assigned. With three
                            // messages where only the second has Name="X", the first becomes "1"
                            // and the third "2".
                            int i = 1;
                            //Ciclo su una copia dei messaggi assegnando un nome progressivo a quelli che non lo hanno
                            ArrayList<Element> vElList = new ArrayList(vEsiti.elements("Messaggio"));
                            for (Element vMessageElement : vElList ) {
                              if (vMessageElement.attributeValue("Name") == null) {
                                    vMessageElement.addAttribute("Name", "" + i++);
                              }
                            }

                            // The result is then replaced by the Messaggi subtree alone, with the
                            // names just assigned; if rebuilding fails, the full response stored
                            // earlier remains.
                            Document vRetDoc = UIXmlUtilities.buildDocumentFromXmlString(vEsiti.asXML());//Prendo solo i messaggi dall'xml
                            if(vRetDoc!=null){ //Se lo recupero...
                              evt.setOriginatedResult(vRetDoc.asXML());
                            }
                        }
                    }

                    // When the input carries a notify code, the last panel in this frame's stack
                    // is shown again with that code.
                    String vNotify = vFunInpStr != null ? vFunInpStr.getNotify() : null;
                    if (StringUtility.isNotEmptyString(vNotify) == true) {
                        showLastPanelInStack(false, vNotify);
                    }

                    // Finalizzo
                    notifyFinishedGuiEvent(evt);
                    // Feedback finishes its own event and returns, so the requester notification
                    // and tail work at the end are skipped.
                    return;
                } else if (evt instanceof InternalEvent) {
                    // The internal function's XML answer is stored as the event result. This
                    // branch needs a non-null input, because its notify code is read without a
                    // check.
                    String vOriginatedXml = UIXmlProvider.readXml(vFrame, vFunInpStr, vXMLDocument);

                    evt.setOriginatedResult(vOriginatedXml);

                    String vNotify = vFunInpStr.getNotify();
                    if (StringUtility.isNotEmptyString(vNotify) == true) {
                        showLastPanelInStack(false, vNotify);
                    }
                    // Unlike feedback, this branch does not return after finishing, so the
                    // requester is still notified and told the result went to a new frame.
                    vNewFrame=true;
                    notifyFinishedGuiEvent(evt);
                } else if (evt instanceof ErrorEvent) {
                    ErrorEvent vEvt = (ErrorEvent) evt;
                    boolean vShowMessage=true;
            if(vShowMessage){
              // The error and its detail are wrapped in a message object and shown on the target
              // frame. The return skips the requester notification, which excludes error events
              // anyway.
              LoocupMessage vMessageObj = new LoocupMessage(vFrame, vEvt.getErrorMessage(), vEvt.getDetailedErrorMessage(),
                        95, "INFO", null);
              Element vMessaggioEl = vMessageObj.getMessageAsXml();
                      UIMessageShower vShower = new UIMessageShower(vFrame);
              vShower.displaySingleMessage(vMessaggioEl);
            }
          return;
                } else if (evt instanceof XMLErrorEvent) {
                    XMLErrorEvent vEvt = (XMLErrorEvent) evt;
                    boolean vShowMessage=true;
                    if(vShowMessage){
                      // After the generic error dialog, the offending XML is shown in a debug
                      // viewer so its content can be inspected.
                      ExtendedOptionPane.showErrorDialog(this,
                                                       "Error",
                                                       LangManager.getMessage("MSG.0013"));
                      XmlDebug vDbg = new XmlDebug();
                      vDbg.showXml(vEvt.getXml());
                    }
            return;
                } else if (evt instanceof DocEvent) {
                    DocEvent vEvt = (DocEvent) evt;
                    // Document modules are built from the function input only, without the XML
                    // document.
                    UIDocAbstract vDocModule = new UIDocAbstract(vFrame, vFunInpStr);
                    vDocModule.setGuiEvent(vEvt);
                    vFrame.showPanel(vDocModule, aNew);
                } else if (evt instanceof EditEvent) {
                    EditEvent vEvt = (EditEvent) evt;
                    if( vXMLDocument==null )
                    {
                      String vXml = UIXmlProvider.readXml(this,vFunInpStr);
                      vXMLDocument = UIXmlUtilities.buildDocumentFromXmlString(vXml);
                    } // chiusura if documento nullo
                    // When the document cannot be read or parsed, a message naming the requested
                    // function is shown and the request is cancelled, so no empty editor is
                    // pushed.
                    if (vXMLDocument == null) {
                              Element vMessaggioEl = null;
                              LoocupMessage vMessageObj = new LoocupMessage(new Object(), "Apertura documento fallita.<br>Controllare il contenuto",
                                                              "L'apertura del documento relativo alla funzione " +
                                                              vFunInpStr.toString() +
                                                              " e' fallita a causa del seguente errore generale: Documento XML non valido." +
                                                              " Consultare i log per maggiori informazioni",
                                                              65, "INFO", null);
                              vMessaggioEl = vMessageObj.getMessageAsXml();
                              UIMessageShower vShower = new UIMessageShower(vFrame);
                              vShower.displaySingleMessage(vMessaggioEl);

                        annullGuiEventRequest( evt,vFrame);
                        return;
                    } // chiusura if errore documento nullo
                    UIDocEditor vDocModule = new UIDocEditor(vFrame, vFunInpStr, vXMLDocument);
                    vDocModule.setGuiEvent(vEvt);
                    vFrame.showPanel(vDocModule, aNew);
                } else if (evt instanceof EditViewEvent) {
                    EditViewEvent vEvt = (EditViewEvent) evt;
                    // In image graphics mode the image is generated first. The complete output is
                    // then re-parsed with the application encoding and sent to the tray module
                    // invoker as a registered request.
                    UIHtmlDocGenerator vEngine = new UIHtmlDocGenerator(vFrame, vXMLDocument, vFunInpStr);
                    if(UIFunInputStructure.GRAPH_MODE_IMG.equalsIgnoreCase(evt.getFunInputStructure().getModoGrafico())){
                      vEngine.getImage();
                    }
                    String vXmlResult = vEngine.getXmlCompleteOutputAsString(MainApplication.ENCODING);
                    vXMLDocument = UIXmlUtilities.buildDocumentFromXmlString(vXmlResult, MainApplication.ENCODING);
                    UIExternalInvoker vExternalInvoker = new UIExternalInvoker(SMETRAY_PORT, vXMLDocument);

                    boolean vResult = false;
                    try {
                        vResult = vExternalInvoker.functionRequestManager(vFrame, vFunInpStr,
                            true, vEvt);
                    } catch (Exception exc) {
                        LogManager.logSYSOUT("Exec error in vExternalInvoker.functionRequestManager()");
                        LogManager.error(exc);
                        vResult = false;
                    }
                } else if (evt instanceof ExternalEvent) {
                  // External modules are not invoked on Linux; the request is cancelled instead.
                  if(MainApplication.IS_OS_LINUX){
                      annullGuiEventRequest( evt,vFrame);
                      return;
                  }

                    ExternalEvent vEvt = (ExternalEvent) evt;
                    int vExternalModulePort = vEvt.getExternalModulePort();

                    UIExternalInvoker vExternalInvoker = null;

                    // The target frame gets its menu bar before the invoker runs, because a new
                    // popup frame has none yet.
                    if (vFrame.iLoocupMenuBar == null) {
                        vFrame.iLoocupMenuBar = new UILoocupMenuBar(vFrame);
                    }

                    // The tray module uses its own ready flag and wait dialog. Any other port is
                    // resolved through UIExternalModulesManager, and an unknown port ends with an
                    // error dialog.
                    if (vExternalModulePort == SMETRAY_PORT) {
                        if (!MainApplication.SMETRAY_MODULE_READY) {
                            int vResponse = 1;

                            if (vResponse == 1) {
                                final GenericGuiEvent    vFinalEvt = evt;
                                final MainGuiFrame       vFinalFrame = vFrame;
                                final String             vFinCodConn;

                                LoocupSession ls=SessionManager.getInstance().getTransaction();
                                vFinCodConn=(ls!=null? ls.getClientSessionID():null);

                                Thread vWaitThread = new Thread() {
                                        public void run() {
                                            JDialog vDlg = new JDialog(vFinalFrame, "Wait", false);
                                            String module = LangManager.getMsgDef("LAB.0409", "GRAFICO");
                                            vDlg.getContentPane().add(new JLabel( "<html><body><h4 align=\"center\">"+LangManager.getMessage("MSG.0004", module)+"</h4></body></html>"));
                                            vDlg.pack();
                                            FrameUtilites.centraFinestra(vDlg);
                                            vDlg.show();

                                            int vLoop = 0;

                                            // Same one-second polling as the emulator wait, with a
                                            // countdown in the log. Here an interrupt is logged
                                            // and polling continues.
                                            while (!MainApplication.SMETRAY_MODULE_READY) {
                                                vLoop++;
                                                if (vLoop > MODULE_TEST_LOOP_LIMIT) {
                                                    LogManager.logSYSOUT("Module SMETRAY did not start, exit");
                                                    MainGuiFrame.this.exit(false, LangManager.getMsgDef("MSG.0798",
                                                        "Il modulo %0 non si e' avviato correttamente. Riavvio adesso?", module), true, false);
                                                }
                                                LogManager.logSYSOUT("Module SMETRAY not ready... wait for " +
                                                        (MODULE_TEST_LOOP_LIMIT - vLoop) + " secs.");
                                                try {
                                                    Thread.sleep(1000);
                                                } catch (InterruptedException exc) {
                                                    LogManager.error(exc);
                                                }
                                            }

                                            vDlg.hide();

                                            if(vFinCodConn!=null){
                                                SessionManager.getInstance().openTransaction(vFinCodConn);
                                            }
                                            vFinalFrame.guiActionRequested(vFinalEvt);
                                            if(vFinCodConn!=null){
                                                SessionManager.getInstance().closeTransaction();
                                            }

                                        }
                                    };
                                vWaitThread.start();
                            }
                            annullGuiEventRequest( evt,vFrame);
                            return;
                        }
                        vExternalInvoker = new UIExternalInvoker(SMETRAY_PORT, vXMLDocument);
                    } else {
                        UIExternalModule vExtModule = UIExternalModulesManager.getExternalModule(vExternalModulePort);

                        if (vExtModule == null) {
                            ExtendedOptionPane.showErrorDialog(this, LangManager.getMessage("MSG.0002"),
                                LangManager.getMessage("MSG.0016"));
                            return;
                        } else if (!vExtModule.isReady()) {

                            final GenericGuiEvent    vFinalEvt = evt;
                            final UIExternalModule   vFinalExtModule = vExtModule;
                            final String             vFinCodConn;

                            LoocupSession ls=SessionManager.getInstance().getTransaction();
                            vFinCodConn=(ls!=null? ls.getClientSessionID():null);

                            // This wait runs without a dialog and retries through this frame
                            // rather than the target frame, so the popup decision is made again
                            // from this frame when the module becomes ready.
                            Thread vWaitThread = new Thread() {
                                    public void run() {

                                        int vLoop = 0;

                                        while (!vFinalExtModule.isReady()) {
                                            vLoop++;
                                            if (vLoop > MODULE_TEST_LOOP_LIMIT) {
                                                LogManager.logSYSOUT("Module" + vFinalExtModule.getCode() + "did not start.");
                                                MainGuiFrame.this.exit(false, LangManager.getMsgDef("MSG.0798",
                                                        "Il modulo %0 non si e' avviato correttamente. Riavvio adesso?",
                                                        vFinalExtModule.getCode()+""), true, false);
                                            }

                                            LogManager.logSYSOUT("External module " + vFinalExtModule.getCode()
                                                + " not ready... wait for " + (MODULE_TEST_LOOP_LIMIT - vLoop) + " secs.");

                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException exc) {
                                                LogManager.error(exc);
                                            }
                                        }

                                            if(vFinCodConn!=null){
                                                SessionManager.getInstance().openTransaction(vFinCodConn);
                                            }
                                            guiActionRequested(vFinalEvt);
                                            if(vFinCodConn!=null){
                                                SessionManager.getInstance().closeTransaction();
                                            }
                                    }
                                };
                            vWaitThread.start();
                            return;
                        }

                        vExternalInvoker = new UIExternalInvoker(vExtModule.getPort(), vXMLDocument);
                    }

                    boolean vResult = false;
                    try {
                        // The registered flag is forwarded to the invoker. An unregistered request
                        // is treated as opening outside the requester's stack, and any exception
                        // counts as a failed invocation.
                        vResult = vExternalInvoker.functionRequestManager(vFrame, vFunInpStr,
                            vEvt.isRegistred(), vEvt);
                        if(!vEvt.isRegistred()){
                          vNewFrame = true;
                        }
                    } catch (Exception exc) {
                        LogManager.logSYSOUT("Exec error in vExternalInvoker.functionRequestManager()");
                        LogManager.error(exc);
                        vResult = false;
                    }

                    // Only a successful, registered, non-popup call hides the target frame. A
                    // failed call returns before the requester is notified.
                    if (vResult && !vEvt.isPopupRequested() && vEvt.isRegistred()) {
                        vHideCurrentFrame=true;
                    }
                    if (vResult == false) {
                        return;
                    }
                } else if (evt instanceof DocOpenEvent) {
                    // The document opener works on its own and is not pushed onto the stack, so
                    // the requester is told the result is elsewhere.
                    UIDocOpener vDocOpener = new UIDocOpener(vFrame, vFunInpStr);
                    vNewFrame=true;
                } else if (evt instanceof DBMigrationEvent) {
                    // The migration module is built against this frame, not the target frame, even
                    // when a popup frame was created.
                    new UIDBMigrationModule(this, vFunInpStr);
                    vNewFrame=true;
                } else if (evt instanceof GanttEvent){
                    GanttEvent vEvt = (GanttEvent)evt;
                    // The program code selects the module. "GNT" opens the scheduler; "GND" with a
                    // function starting "*GNTDIB", "*GNTRIS" or "*GNTTEST" opens UIGanttNew; any
                    // other "GND" opens the tree table. Other programs show nothing.
                    if (vFunInpStr.getProgramma().equals("GNT")) {
                      UISchedulerModule vGantt = new UISchedulerModule(vFrame, vFunInpStr,vXMLDocument);
                      vGantt.setGuiEvent(vEvt);
                      vFrame.showPanel(vGantt, aNew);
                    } else if (vFunInpStr.getProgramma().equals("GND")
                            &&
                            (
                            StringUtility.startsWith(vFunInpStr.getFunzione(),"*GNTDIB",true)||
                            StringUtility.startsWith(vFunInpStr.getFunzione(),"*GNTRIS",true)||
                            StringUtility.startsWith(vFunInpStr.getFunzione(),"*GNTTEST",true))
                            ){
                      UIGanttNew vGantt = new UIGanttNew(vFrame, vFunInpStr,vXMLDocument);
                      vGantt.setGuiEvent(vEvt);
                      vFrame.showPanel(vGantt, aNew);
                    } else if (vFunInpStr.getProgramma().equals("GND")) {
                      UITreeTableModule vGantt = new UITreeTableModule(vFrame, vFunInpStr,vXMLDocument);
                      vGantt.setGuiEvent(vEvt);
                      vFrame.showPanel(vGantt, aNew);
                    }
                } else if (evt instanceof WorkflowEvent){
                    WorkflowEvent vEvt = (WorkflowEvent)evt;
                    UIWorkflowDesignModule vPetri=new UIWorkflowDesignModule(vFrame, vFunInpStr,vXMLDocument);
                    vPetri.setGuiEvent(vEvt);
                    File vImgFile=null;
                    String vOriginatedResult=null;
                    // In image mode the workflow is rendered to a file. Its path is wrapped in a
                    // function request read through the XML provider, and that response becomes
                    // the event result; the module is then undone instead of being shown.
                    if("IMG".equalsIgnoreCase(vFunInpStr.getModoGrafico())){
                        vImgFile=vPetri.getImage();
                        vOriginatedResult=vImgFile!=null?vImgFile.getAbsolutePath():null;
                        UIFunInputStructure vStruct = UIFunctionDecoder.getFunInputStructure(
                                "F(INT;JA_00_05;LIS.RIC) 1(J1;PATHFILE;" + vOriginatedResult + ")");
                        String vResponse = UIXmlProvider.readXml(vStruct);
                        evt.setOriginatedResult(vResponse);
                        vPetri.undo();
                        vNewFrame=true;
                        notifyFinishedGuiEvent(evt);
                    }else{
                        vFrame.showPanel(vPetri, aNew);
                    }
                } else if (evt instanceof SPCEvent){
                    SPCEvent vEvt = (SPCEvent)evt;
                    UISPCModule vSPC=new UISPCModule(vFrame, vFunInpStr,vXMLDocument);
                    vSPC.setGuiEvent(vEvt);
                    File vImgFile=null;
                    String vOriginatedResult=null;
                    // Same image-mode handling as workflows: render, wrap the path, read the
                    // response into the result, undo the module and finish the event.
                    if("IMG".equalsIgnoreCase(vFunInpStr.getModoGrafico())){
                        vImgFile=vSPC.getImage();
                        vOriginatedResult=vImgFile!=null?vImgFile.getAbsolutePath():null;
                        UIFunInputStructure vStruct = UIFunctionDecoder.getFunInputStructure(
                                "F(INT;JA_00_05;LIS.RIC) 1(J1;PATHFILE;" + vOriginatedResult + ")");
                        String vResponse = UIXmlProvider.readXml(vStruct);
                        evt.setOriginatedResult(vResponse);
                        vSPC.undo();
                        vNewFrame=true;
                        notifyFinishedGuiEvent(evt);
                    }else{
                        vFrame.showPanel(vSPC, aNew);
                    }
                } else if (evt instanceof InternalWebEvent){
                  InternalWebEvent vEvt = (InternalWebEvent)evt;
                  UIInternalWebModule vWeb=new UIInternalWebModule(vFrame, vFunInpStr,vXMLDocument);
              vWeb.setGuiEvent(vEvt);
                  // For program "WEL" in any letter case, the module is created but not pushed
                  // onto the stack, and the requester is told the result is outside.
                  if( vFunInpStr.getProgramma().equalsIgnoreCase("WEL")){//Genera Esterno ma dentro il frame
              vNewFrame=true;
            }else{
              vFrame.showPanel(vWeb, aNew);
            }
                }//Gestione del parametro 'dialog' nell'xml di richiesta
                else if (evt instanceof G30Event) {
                    G30Event vEvt = (G30Event) evt;
                    UIG30Module vG30 = new UIG30Module(vFrame, vFunInpStr,vXMLDocument);
                    vG30.setGuiEvent(vEvt);

                    // A dialog-style module is pushed hidden, and the target frame is hidden at
                    // the end, so only the module's dialog remains visible.
                    if (vG30.isDialog()) {
                        vG30.setHidden(true);
                    }
                    vFrame.showPanel(vG30, aNew);
                    if (vG30.isDialog()) {
                        vHideCurrentFrame = true;
                    }
                } else if (evt instanceof CubeEvent) {
                    CubeEvent vEvt = (CubeEvent) evt;
                    UICubeModule vCube = new UICubeModule(vFrame, vFunInpStr,vXMLDocument);
                    vCube.setGuiEvent(vEvt);
                    // Cube modules do their work on construction plus work() and are never pushed
                    // onto the stack.
                    vCube.work();
                    vNewFrame=true;
                } else if (evt instanceof GraphEvent) {
                    GraphEvent vEvt = (GraphEvent) evt;
                    UIGraphModule vGraph = new UIGraphModule(vFrame, vFunInpStr,vXMLDocument);
                    vGraph.setGuiEvent(vEvt);
                    vFrame.showPanel(vGraph, aNew);
                }  else if (evt instanceof ChartEvent) {
                    ChartEvent vEvt = (ChartEvent) evt;
                    UIChartModule vChart = new UIChartModule(vFrame, vFunInpStr,vXMLDocument);
                    vChart.setGuiEvent(vEvt);
                    vFrame.showPanel(vChart, aNew);
                } else if (evt instanceof WriteEvent) {
                    if (vFunInpStr != null) {
                        // The request is written to the XML queue under this frame's client and
                        // server session IDs. The branch returns whether or not an input was
                        // present.
                        UIXmlService vQueueService = new UIXmlService(vFunInpStr);
                        vQueueService.writeOnXMLQueue(getClientSessionID(), getServerSessionID());
                    }
                    return;
                } else if (evt instanceof CloseEvent) {
                    // Close writes to the same queue and returns only when an input exists.
                    // Without an input, control continues to the requester notification.
                    if (vFunInpStr != null) {
                        UIXmlService vQueueService = new UIXmlService(vFunInpStr);
                        vQueueService.writeOnXMLQueue(getClientSessionID(), getServerSessionID());
                        return;
                    }
                } else if (evt instanceof SystemEvent) {
                    UINavigatorSystemModule vSystem = new UINavigatorSystemModule(vFrame, vFunInpStr);
                    vNewFrame=true;
                } else if (evt instanceof ProgramCallEvent) {
                    if(MainApplication.IS_OS_LINUX){
                        annullGuiEventRequest( evt,vFrame);
                        return;
                    }
                    // On Linux the call is cancelled. Otherwise the user is asked whether to wait;
                    // choosing the second option (index 1) starts a wait thread, and in every case
                    // the current request is cancelled.
                    if (!MainApplication.TELNET5250_MODULE_READY) {

                        int vResponse = ExtendedOptionPane.showOptionDialog(this,
                            LangManager.getMessage("MSG.0127"), LangManager.getMessage("MSG.0017", "SMEUICLT"),
                            new String[] {LangManager.getMessage("MSG.0001"), LangManager.getMessage("LAB.0152")});

                        if (vResponse == 1) {
                            final GenericGuiEvent    vFinalEvt = evt;
                            final MainGuiFrame       vFinalFrame = vFrame;
                            final String             vFinCodConn;

                            LoocupSession ls=SessionManager.getInstance().getTransaction();
                            vFinCodConn=(ls!=null? ls.getClientSessionID():null);


                            Thread vWaitThread = new Thread() {
                                    public void run() {
                                        JDialog vDlg = new JDialog(vFinalFrame, LangManager.getMessage("LAB.0152"), false);
                                        String module = LangManager.getMsgDef("LAB.0408", "EMULATORE");
                                        vDlg.getContentPane().add(new JLabel( "<html><body><h4 align=\"center\">"+LangManager.getMessage("MSG.0004", module)+"</h4></body></html>"));

                                        vDlg.pack();
                                        FrameUtilites.centraFinestra(vDlg);
                                        vDlg.show();

                                        int vLoop = 0;
                                        // This loop logs before counting, so the first log line
                                        // reads 30 seconds with a limit of 30. An interrupt ends
                                        // the wait and the retry still runs.
                                        while (!MainApplication.TELNET5250_MODULE_READY) {
                                            LogManager.logSYSOUT("Module SMEUICLT not ready... wait for " +
                                                                    (MODULE_TEST_LOOP_LIMIT - vLoop) + " secs.");

                                            vLoop++;

                                            if (vLoop > MODULE_TEST_LOOP_LIMIT) {
                                                LogManager.logSYSOUT("Module SMEUICLT did not start, exit");
                                                MainGuiFrame.this.exit(false, LangManager.getMsgDef("MSG.0798",
                                                    "Il modulo %0 non si e' avviato correttamente. Riavvio adesso?", module), true, false);
                                            }
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException exc) {
                                                LogManager.error(exc);
                                                break;
                                            }
                                        }

                                        vDlg.hide();
                                        vDlg=null;

                                        if(vFinCodConn!=null){
                                            SessionManager.getInstance().openTransaction(vFinCodConn);
                                        }
                                        vFinalFrame.guiActionRequested(vFinalEvt);
                                        if(vFinCodConn!=null){
                                            SessionManager.getInstance().closeTransaction();
                                        }

                                    }
                                };
                            vWaitThread.start();
                        }
                        annullGuiEventRequest( evt,vFrame);
                        return;
                    }

                    ProgramCallEvent vEvt = (ProgramCallEvent) evt;
                    // Each program call replaces the previous active call and executes against the
                    // target frame.
                    iActiveCall = new UIProgramCall(vFrame,vEvt.getProgramCallRequester(), vEvt);
                    iActiveCall.execute();
                } else if (evt instanceof Telnet5250Event) {
                    // The 5250 event always runs in a popup, so this frame becomes the shared 5250
                    // frame that later 5250 events re-attach to instead of creating a new module.
                    TELNET_5250_FRAME = vFrame;

                    Telnet5250Event vEvt = (Telnet5250Event) evt;

                    UITelnet5250Module vTlnModule = new UITelnet5250Module(vFrame, vFunInpStr);
                    vTlnModule.setGuiEvent(vEvt);
                    vFrame.showPanel(vTlnModule, aNew);
                } else if (evt instanceof MapEvent) {
                    // The map module is created with a null first argument and is pushed onto the
                    // target frame like the other panels.
                    UIMapModule vMapModule = new UIMapModule(null,vFrame, vFunInpStr,vXMLDocument);
                    vMapModule.setGuiEvent((MapEvent)evt);
                    vFrame.showPanel(vMapModule, aNew);
                } else if (evt instanceof SendEvent) {
                    // Sending is left entirely to the send module, which receives the event; the
                    // branch returns without notifying the requester.
                    UISendModule vSend = new UISendModule((SendEvent)evt, vFrame, vFunInpStr,vXMLDocument);
                    return;
                } else if (evt instanceof CommEvent) {
                    // The request is reported as an information message on the target frame and
                    // also added to the message administrator's groups.
                    UIMessageInfo   vMsg = new UIMessageInfo(60,this.getClass(),
                                                             "Funzione richiesta: " + evt.getFunInputStructure().toString(), "CommEvent Occurred" );
                    vMsg.showMessage(vFrame);
                    UIMessageAdministrator.getInstance().addMessagesGroup(vMsg.getMessageAsXml());
                } else if (evt instanceof EvtEvent) {
                  // Published events are handed to the event manager. Clearing the requester skips
                  // the requester notification, which matches their having no popup and no wait
                  // cursor.
                  EvtManager vManager=new EvtManager(vFrame);
                  vManager.processEvent((EvtEvent)evt);
                  vRequesterModule=null;
                } else if (evt instanceof PdfFormEvent) {
                  // Parameter "SK" selects direct PDF generation. Image mode instead renders the
                  // form, and when the generator is an HTML generator its image path becomes the
                  // result; otherwise a PDF preview is opened.
                  if(vFunInpStr!=null
                      && "SK".equalsIgnoreCase(vFunInpStr.getParametro())){
                        // Caso pdf (skrivere)
                        UIPdfGenerator vPdfModule = new UIPdfGenerator(vFunInpStr,getServerSessionID(),vXMLDocument);
                        vNewFrame = true;
                  }else if("IMG".equalsIgnoreCase(vFunInpStr.getModoGrafico())){
                    UIFormModule vModule = new UIFormModule(this, vFunInpStr,getServerSessionID(),vXMLDocument);
                    vModule.setGuiEvent(evt);
                    vModule.work();
                    vModule.getGeneratedFile();

                    UIGeneratorInterface vGenInterface= vModule.getGenerator();
                    File vImgFile=null;
                    String vOriginatedResult=null;
                    if(vGenInterface instanceof UIHtmlDocGenerator){
                      ((UIHtmlDocGenerator)vModule.getGenerator()).getOutputFile();
                      vImgFile=((UIHtmlDocGenerator)vGenInterface).getImage();
                      vOriginatedResult=vImgFile!=null?vImgFile.getAbsolutePath():null;
                      UIFunInputStructure vStruct = UIFunctionDecoder.getFunInputStructure(
                                "F(INT;JA_00_05;LIS.RIC) 1(J1;PATHFILE;" + vOriginatedResult + ")");
                      String vResponse = UIXmlProvider.readXml(vStruct);
                      evt.setOriginatedResult(vResponse);
                    }
                    vNewFrame=true;
                    notifyFinishedGuiEvent(evt);
                  }else{
                    // Caso anteprima pdf
                    UIFormModule vModule = new UIFormModule(this, vFunInpStr,getServerSessionID(),vXMLDocument);
                    vModule.setGuiEvent(evt);
                    vModule.work();

                    vNewFrame = true;
                  }
                } else if (evt instanceof G53Event) {
                    // G53 modules run with serial execution enabled before work() and are not
                    // pushed onto the stack.
                    UIG53Module vModule = new UIG53Module(vFrame, vFunInpStr,getServerSessionID(),vXMLDocument,false, true);
                    vModule.setSerialExecution(true);
                    vModule.setGuiEvent((G53Event)evt);
                    vModule.work();

                    vNewFrame = true;
                } else if (evt instanceof ReportEvent) {
                    Boolean FALSE=false;
                    if(FALSE){
                      if(((ReportEvent)evt).getFunInputStructure().getProgramma().indexOf(".INT")>-1){
                          String vProgramma;
                          int vLastDot;
                          vProgramma=((ReportEvent)evt).getFunInputStructure().getProgramma();
                          vLastDot=vProgramma.lastIndexOf("REP.INT.");
                          if(vLastDot>-1){
                              vProgramma=StringUtility.replace(vProgramma, "REP.INT.", "");
                          }else{
                              vLastDot=vProgramma.lastIndexOf(".INT");
                              if(vLastDot>-1){
                                  vProgramma=StringUtility.replace(vProgramma, ".INT", "");
                              }
                          }
                          ((ReportEvent)evt).getFunInputStructure().setProgramma(vProgramma);
                          vFunInpStr=evt.getFunInputStructure();
                      }else{
                          UIFunInputStructure vStruct = null;
                          if(vFunInpStr!=null){
                              vStruct = vFunInpStr;
                          }else{
                              String vFunzione= UIXmlUtilities.getFunzioneFromLoocupXmlDocument(vXMLDocument);
                              if(vFunzione!=null){
                                  UIFunctionDecoder vFunctionDecoder=new UIFunctionDecoder(vFunzione);
                                  vStruct = vFunctionDecoder.getFunInput();
                              }
                          }
                          String vMode="";
                          boolean vIsBatchMode=false;
                          vIsBatchMode=isBatchMode(vStruct);
                          UIReportGenerator vReportModule = new UIReportGenerator(vFrame, vFunInpStr,vXMLDocument,vIsBatchMode);
                          vReportModule.setGuiEvent(evt);
                          UIReportViewerModule vModule = vReportModule.getModule();
                          if(vModule!=null){
                              vModule.setGuiEvent((ReportEvent)evt);
                              vFrame.showPanel(vModule,aNew);
                          }

                          vNewFrame = aNew;
                      }
                    }else{
                      // The report module fills the report itself. Without a generator, with an
                      // unsuccessful fill, or when no viewer is wanted, the request ends here;
                      // otherwise the viewer is pushed and vNewFrame follows aNew.
                      UIReportModule vModule = new UIReportModule(vFrame, vFunInpStr,vXMLDocument,true);
                      vModule.setGuiEvent((ReportEvent)evt);
                      vModule.work();

                      if(vModule.getGenerator()==null || !vModule.getGenerator().isFillResult() || !vModule.isOpenViewer()){
                        return;
                      }
                      vFrame.showPanel(vModule,aNew);
                      vNewFrame = aNew;
                    }
                }else if (evt instanceof FlowEvent){
                  // The flow manager is attached to the event, pushed as a new entry, and the
                  // target frame is marked for hiding before the flow is started.
                  UIFlowManager vFlowManager =new UIFlowManager(vFrame, vFunInpStr,vXMLDocument);
                  vFlowManager.setGuiEvent((FlowEvent)evt);
                  evt.setFlow(vFlowManager);
                  vFrame.showPanel(vFlowManager,true);
                  vHideCurrentFrame=true;
                  vFlowManager.startFlow();
                }
            }


            // The requester is told where the result ended up. The new frame code is the father's
            // last module after an undo that emptied the target stack, else the target's last
            // module, else the father's last module for a non-main frame, else the frame code; an
            // empty stack yields "UNDEF".
            if (vRequesterModule != null && !(evt instanceof ErrorEvent)  && !(evt instanceof XMLErrorEvent)) {
                String vObjType = vRequesterModule.getObjectType();
                String vNewFrameCode=null;
                if (evt instanceof UndoEvent && vFrame.countOpenedModules()==0) {
                  try{
                    vNewFrameCode = vFrame.getFather().getLastModuleInStack().getStackCode();
                  }catch(java.util.EmptyStackException xExc){
                    vNewFrameCode = "UNDEF";
                  }
                }else if (vFrame.countOpenedModules() > 0) {
                  try{
                    vNewFrameCode = vFrame.getLastModuleInStack().getStackCode();
                  }catch(java.util.EmptyStackException vExc){
                    vNewFrameCode = "UNDEF";
                  }
                } else if(!vFrame.equals(getFramePrincipale())){
                  try{
                    vNewFrameCode = vFrame.getFather().getLastModuleInStack().getStackCode();
                  }catch(java.util.EmptyStackException xExc){
                    vNewFrameCode = "UNDEF";
                  }
                } else {
                  vNewFrameCode = vFrame.getFrameCode();
                }

                // A requester that is an external object request is answered through its own port.
                // A result in a new frame hides the request with false, and a modal request also
                // gets a dialog notification such as "S1-0-2" for session "S1" and frame code
                // "0-2".
                if (vObjType.equalsIgnoreCase(UIExternalObjRequest.OBJECT_TYPE)) {
                  UIExternalObjRequest vExtObjType = (UIExternalObjRequest) vRequesterModule;

                  UIExternalInvoker vExternalInvoker = new UIExternalInvoker(vExtObjType.getExternalModulePort());
                  String vRequesterStackCode = vRequesterModule.getStackCode();
                  if(vNewFrame){
                    vExternalInvoker.hideRequestManager(vFrame, vRequesterStackCode, vNewFrameCode,false);
                    /** Bisogna comportarsi diversamente se il programma era modale */
                    if(vModalFrame){
                      vExternalInvoker.dialogNotifyManager(
                        vRequesterStackCode,getServerSessionID() + "-"+vNewFrameCode);
                    }
                  }else if(evt instanceof UndoEvent && "0-1".equals(vRequesterStackCode)){//è stato fatto undo sul modulo 0-1 quindi deve hidare
                    vExternalInvoker.hideRequestManager(vFrame, vRequesterStackCode, vNewFrameCode,false);
                  }else{
                    vExternalInvoker.hideRequestManager(vFrame, vRequesterStackCode, vNewFrameCode,true);
                  }
                } else {
                  // For ordinary requesters only modal requests matter: the father of the target
                  // frame records the new frame code as its modal frame.
                  if(vModalFrame){
                    MainGuiFrame vFather=vFrame.getFather();
                    if(vFather!=null){
                      vFrame.getFather().setModalFrameCode(vNewFrameCode);
                    }
                  }
                }
            }

        // Per evitare 'AWT-EventQueue' bloccato
            final boolean vFinHideCurrentFrame = vHideCurrentFrame;
            // The final copies let the tail work run inside the anonymous Runnable below.
            final MainGuiFrame vFinFrame=vFrame;
            final GenericGuiEvent vFinEvt=evt;

            boolean vAWTeventQueue0ThreadIsLocked=false;
            // The lock check is made only when there is undo notification or frame hiding to do;
            // otherwise the tail work is always queued.
            if (vFinEvt instanceof UndoEvent && iModuleBeforeUndo!=null || vFinHideCurrentFrame) {
                //E' stato richiesto un UNDO e da iModuleBeforeUndo va fatta una notifyFinishedEvent oppure devo gestire interfaccia chiamante
                vAWTeventQueue0ThreadIsLocked=ThreadUtility.isThreadAWTLocked();
            }
            // When ThreadUtility reports the event queue thread as locked, the tail work runs
            // directly on the calling thread instead of being queued with invokeLater.
            if(vAWTeventQueue0ThreadIsLocked){
                LogManager.warn(
                        LogManager.LOGGER.ALL,
                        "*********   MainGuiFrame - AWT-EventQueue-0 bloccato - Notifico UNDO **********");
                CursorUtility.setDefaultCursor(this);
                if (vFinEvt instanceof UndoEvent && iModuleBeforeUndo!=null) {
                    //E' stato richiesto un UNDO e da iModuleBeforeUndo va fatta una notifyFinishedEvent
                    for(int vI=0;vI<iModuleBeforeUndo.getGuiEvent().getGuiEventFinishedListenerList().size();vI++){
                        GuiEventFinishedListener vEvtFinishListener=iModuleBeforeUndo.getGuiEvent().getGuiEventFinishedListenerList().get(vI);
                        vEvtFinishListener.onFinishedGuiEvent(iModuleBeforeUndo.getGuiEvent(), ((UndoEvent) vFinEvt).getResponse());
                    }
                }
                if(vFinHideCurrentFrame){
                    vFinFrame.setVisible(false);
                }
            }else{
                // Queued on the Swing event thread. iModuleBeforeUndo is read when the Runnable
                // runs, not when it is queued, so a later change to the field is what gets
                // notified.
                SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            CursorUtility.setDefaultCursor(MainGuiFrame.this);

                            if (vFinEvt instanceof UndoEvent && iModuleBeforeUndo!=null) {
                                //E' stato richiesto un UNDO e da iModuleBeforeUndo va fatta una notifyFinishedEvent
                                for(int vI=0;vI<iModuleBeforeUndo.getGuiEvent().getGuiEventFinishedListenerList().size();vI++){
                                    GuiEventFinishedListener vEvtFinishListener=
                                        iModuleBeforeUndo.getGuiEvent().getGuiEventFinishedListenerList().get(vI);
                                        vEvtFinishListener.onFinishedGuiEvent(iModuleBeforeUndo.getGuiEvent(), ((UndoEvent) vFinEvt).getResponse());
                                }
                            }
                            if(vFinHideCurrentFrame){
                                vFinFrame.setVisible(false);
                            }
                        }
                    });
            }
    }
}
