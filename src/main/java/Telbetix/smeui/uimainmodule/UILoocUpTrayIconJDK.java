/*
 * Puts an application icon in the system tray and keeps its image, balloon text and right-click
 * menu in step with session state. Callers raise and lower one shared counter through
 * setMessageExist and setLaterEventExist: while the counter is above zero the alternate icon is
 * shown, and dropping below one restores the default. The popup is rebuilt from scratch on each
 * right-button press, so it reads session, connection, logging and history state at that moment,
 * and the enabled state of the message and later-event items follows the latest flags. Most
 * actionable items carry an inner listener that either turns a function string into a GUI event or
 * reads XML through UIXmlProvider and loads it into the main frame.
 */
package Telbetix.smeui.uimainmodule;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smec_s.utility.log.LogUtility;
import Telbetix.smeui.uicommon.XmlDebug;
import Telbetix.smeui.uicommon.uixmlservice.UIGlobalHistoryManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.internalappserver.InternalAppServerManager;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiperformance.AS400PerformanceManager;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiutilities.cache.UICacheService;
import Telbetix.smeui.uiutilities.cache.UICacheUtility;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.SwingUtilities;

public class UILoocUpTrayIconJDK {

  /**
   * Created once in the constructor and never replaced, so the image swaps and popup rebuilds
   * below all act on the same tray entry.
   */
  private TrayIcon iTrayIcon = null;
  /**
   * Frame registered under key "0" in the opened-frames table, captured once at construction; the
   * inner listeners use it to read XML, load modules, dispatch GUI events and exit.
   */
  private MainGuiFrame iMainFrame = null;
  /**
   * Resolved relative to this class's package. getResource returns null when the resource is
   * absent, and then no alternate image is built.
   */
  static URL MODIFIED_ICON_URL = UILoocUpTrayIconJDK.class.getResource("icona_small_msg.gif");
  /**
   * Remembers the last value passed to setMessageExist. It is used for two things: detecting a
   * false-to-true change for the balloon, and enabling the messages item the next time the popup
   * is built.
   */
  private boolean iMessageExist = false;
  /**
   * Shared by both flags rather than tracked per flag. A value above zero means the alternate icon
   * is showing.
   */
  private int iStatus = 0;
  /**
   * Read only by buildPopup, where it enables the later-event item.
   */
  private boolean iLaterEventExist = false;
  private PopupMenu iPopupMenu;
  private Image iDefaultImage = null;
  private Image iModifiedImage = null;
  /**
   * Gates every balloon. While it is false, showMessage displays nothing whatever text it gets.
   */
  private boolean iShowBaloonMessages = false;

  /**
   * Builds the tray icon before calling buildPopup, because buildPopup calls
   * iTrayIcon.setPopupMenu and would dereference a null icon otherwise.
   */
  public UILoocUpTrayIconJDK() {
    String vAppName = "Looc.Up Base Module";
    iDefaultImage = MainApplication.DEFAULT_ICON;
    // If the resource URL is null, no image is created and iModifiedImage stays null, so
    // increaseStatus still counts but leaves the image unchanged.
    Image vTmpImage = (MODIFIED_ICON_URL != null ? Toolkit.getDefaultToolkit().createImage(MODIFIED_ICON_URL) : null);
    if (vTmpImage != null)
      iModifiedImage = vTmpImage;
    iTrayIcon = new TrayIcon(iDefaultImage, vAppName);
    // Lets the tray scale the images to its own icon size instead of cropping them.
    iTrayIcon.setImageAutoSize(true);
    buildPopup();
    // The frame must already be registered under "0" when the tray is built; later frames are
    // reached only through the popup's frame list.
    iMainFrame = MainGuiFrame.getOpenedFramesList().get("0");
    try {
      // SystemTray.getSystemTray throws UnsupportedOperationException on platforms without a tray;
      // the catch below handles only AWTException.
      SystemTray.getSystemTray().add(iTrayIcon);
      // The listener is registered only after add succeeds. If add throws, right-clicks will not
      // rebuild the popup, and the icon keeps the menu built just above.
      iTrayIcon.addMouseListener(new UILoocupTrayIconJDKMouseAdapter(this));
    } catch(AWTException e){
    }
  }

  protected void exit() {
  }

  private void setDefaultState() {
    iTrayIcon.setImage(iDefaultImage);
  }

  /**
   * Raises the counter by one and offers aMessage as balloon text. There is no matching lowering
   * call here, so only a later false flag brings the icon back.
   */
  public void setMessageQueuedState(String aMessage) {
    setTrayImageAndBalloon(true, aMessage);
  }

  public void setLaterEventState(String aMessage) {
    setTrayImageAndBalloon(true, aMessage);
  }

  /**
   * Needs both the global switch and a non-empty text. That lets callers pass null or "" to change
   * only the icon.
   */
  private void showMessage(String aMessage) {
    if (iShowBaloonMessages && StringUtility.isNotEmptyString(aMessage))
      iTrayIcon.displayMessage("Message", aMessage, TrayIcon.MessageType.INFO);
  }

  /**
   * Sets the alternate image on every increase, not only on the change from 0 to 1; this is
   * harmless because the image is the same each time.
   */
  private void increaseStatus() {
    iStatus++;
    if (iModifiedImage != null)
      iTrayIcon.setImage(iModifiedImage);
  }

  /**
   * Restores the default once the counter falls below one. For example: messages true gives 1,
   * later events true gives 2, messages false gives 1 and keeps the alternate icon, later events
   * false gives 0 and restores the default.
   */
  private void decreaseStatus() {
    iStatus--;
    if (iStatus < 1)
      setDefaultState();
  }

  /**
   * Each true call raises the counter, even when the flag was already true. So two true calls
   * followed by one false call leave the count at 1 and the alternate icon showing.
   */
  public void setMessageExist(boolean aExist) throws InterruptedException {
    // Captured before the field is overwritten, so the balloon text is offered only when the flag
    // moves from false to true. A repeated true call passes null instead.
    boolean vShowBalloon = !iMessageExist;
    iMessageExist = aExist;
    if (aExist) {
      String vBalloonText = null;
      if (vShowBalloon)
        vBalloonText = "Messaggi presenti";
      setTrayImageAndBalloon(true, vBalloonText);
    } else {
      // An empty text lowers the counter without any balloon, because showMessage filters it out.
      setTrayImageAndBalloon(false, "");
    }
  }

  /**
   * Unlike setMessageExist, this offers the balloon text on every true call, not only on a
   * transition.
   */
  public void setLaterEventExist(boolean aExist) throws InterruptedException {
    iLaterEventExist = aExist;
    if (aExist) {
      String vBalloonText = "Eventi posticipati presenti";
      setTrayImageAndBalloon(true, vBalloonText);
    } else {
      setTrayImageAndBalloon(false, "");
    }
  }

  /**
   * Single entry point for icon state: first move the counter, then try the balloon, so the image
   * is already updated when the balloon appears.
   */
  private void setTrayImageAndBalloon(boolean aIncreaseStatus, String aBalloonMessage) {
    if (aIncreaseStatus)
      increaseStatus();
    else
      decreaseStatus();
    showMessage(aBalloonMessage);
  }

  /**
   * Called from the constructor and on each right-button press. Every label is therefore
   * recomputed from live state, such as the session ID, connection code, user, mode, attached
   * clients and history.
   */
  protected void buildPopup() {
    
    // The old menu is emptied and detached before a new one is created, so the tray never points
    // at a half-built menu; it is reattached only at the end.
    if (iPopupMenu != null)
      iPopupMenu.removeAll();
    
    iTrayIcon.setPopupMenu(null);
    iPopupMenu = new PopupMenu();
    
    // The information lines from here to the mode line are disabled items, so they show values but
    // cannot be clicked.
    MenuItem vItem = new MenuItem(LangManager.getMsgDef("MSG.1072", "ID sess. client: %0", SessionManager.getInstance().getDefaultSessionID()));
    vItem.setEnabled(false);
    iPopupMenu.add(vItem);
    
    // Shows an empty code when no AS400 session exists, avoiding a call on null.
    vItem = new MenuItem(LangManager.getMsgDef("LAB.0379", "Cod. Connessione: %0", (MainGuiFrame.getAS400Session() == null ? "" : MainGuiFrame.getAS400Session().getCodConnAS400Master())));
    vItem.setEnabled(false);
    iPopupMenu.add(vItem);
    
    vItem = new MenuItem(LangManager.getMsgDef("LAB.0380", "Sistema: %0", MainGuiFrame.getSystem()));
    vItem.setEnabled(false);
    iPopupMenu.add(vItem);
    
    vItem = new MenuItem(LangManager.getMsgDef("LAB.0381", "Ambiente: %0", MainGuiFrame.getDescAmbiente()));
    vItem.setEnabled(false);
    iPopupMenu.add(vItem);
    
    vItem = new MenuItem(LangManager.getMessage("LAB.0048") +": "+MainGuiFrame.getUser() );
    vItem.setEnabled(false);
    iPopupMenu.add(vItem);
    
    // The first true flag in this chain wins: if SERVER and CLIENT are both true the line shows
    // SERVER; with none set it shows STANDARD.
    String vModFunz = "STANDARD";
    if (MainApplication.SERVER)
      vModFunz = "SERVER";
    else if (MainApplication.SERVICE)
      vModFunz = "SERVICE";
    else if (MainApplication.CLIENT)
      vModFunz = "CLIENT";
    else if (MainApplication.BATCH)
      vModFunz = "BATCH";
    vItem = new MenuItem(LangManager.getMsgDef("MSG.0927", "Mod. Funzionamento: %0", vModFunz));
    vItem.setEnabled(false);
    iPopupMenu.add(vItem);
    
    // Added only when server mode is on and a server object exists, since the name is read from
    // that object.
    if (MainApplication.SERVER && MainApplication.getLoocupServer() != null) {
      vItem = new MenuItem(LangManager.getMsgDef("MSG.1073", "Nome Provider: %0", MainApplication.getLoocupServer().getServerName()));
      vItem.setEnabled(false);
      iPopupMenu.add(vItem);
    }
    
    // The label passes the protocol and the port as two separate placeholders, %0 and %1.
    if (InternalAppServerManager.getInstance().isActive()) {
      vItem = new MenuItem(LangManager.getMsgDef("MSG.1138", "Protocollo: %0%1", InternalAppServerManager.getInstance().getProtocol(), "" + InternalAppServerManager.getInstance().getHttpPort()));
      vItem.setEnabled(false);
      iPopupMenu.add(vItem);
    }
    
    // At most one connection line: the primary client takes precedence, and the backup line
    // appears only when there is no primary client.
    if (MainApplication.getLoocupClient() != null) {
      vItem = new MenuItem(LangManager.getMsgDef("MSG.0928", "Connesso al server: %0", MainApplication.getLoocupClient().getNodeServerAddress()));
      vItem.setEnabled(false);
      iPopupMenu.add(vItem);
    }
    else if (MainApplication.getLoocupBackupClient() != null) {
      vItem = new MenuItem(LangManager.getMsgDef("MSG.0929", "Connesso al server di backup: %0", MainApplication.getLoocupBackupClient().getNodeServerAddress()));
      vItem.setEnabled(false);
      iPopupMenu.add(vItem);
    }
    
    vItem = new MenuItem(LangManager.getMsgDef("MSG.1164","Dettaglio tempi avvio"));
    vItem.addActionListener(new DetailStartupTimeActionListener());
    iPopupMenu.add(vItem);
    
    iPopupMenu.addSeparator();
    
    // Assumes frames are keyed by consecutive decimal strings starting at "0", because each one is
    // looked up by its loop index.
    Hashtable<String, MainGuiFrame> vFrames = MainGuiFrame.getOpenedFramesList();
    String vDesc = null;
    for(int i=0; i<vFrames.size(); i++) {
      MainGuiFrame vTmpFrame = vFrames.get(""+i);
      // With a console, three frames give "Vai alla console", "Finestra 1" and "Finestra 2" under
      // the default texts; without one, frame 0 is labelled "Finestra 0".
      if (i == 0 && MainGuiFrame.WITH_CONSOLE)
        vDesc = LangManager.getMsgDef("LAB.0377", "Vai alla console");
      else
        vDesc = LangManager.getMsgDef("LAB.0378", "Finestra %0", ""+i);
      vItem = new MenuItem(vDesc);
      vItem.addActionListener(new FrameSelectionListener(vTmpFrame));
      iPopupMenu.add(vItem);
    }
    
    iPopupMenu.addSeparator();
    
    // When the communication log is on, the item opens its file; otherwise the same position
    // offers to turn it on at DEBUG level.
    if (LogManager.isLogComEnabled()) {
      vItem = new MenuItem(LangManager.getMsgDef("LAB.0382", "Apri log comunicazione"));
      vItem.addActionListener(new OpenFileActionListener(LogManager.getLogger(LogManager.LOGGER.QUE).getFilePath()));
      iPopupMenu.add(vItem);
    } else {
      vItem = new MenuItem(LangManager.getMsgDef("LAB.0383", "Attiva log comunicazione"));
      vItem.addActionListener(new EnableLogQueActionListener());
      iPopupMenu.add(vItem);
    }
    vItem = new MenuItem(LangManager.getMsgDef("MSG.0616", "Cambia livello log"));
    vItem.addActionListener(new ChangeLogLevelActionListener());
    iPopupMenu.add(vItem);
    
    vItem = new MenuItem(LangManager.getMsgDef("LAB.0384", "Scheda log Loocup"));
    // Backslashes are doubled twice: once for the Java literal and once within the function
    // string, so each path separator reaches the decoder as a double backslash.
    vItem.addActionListener(new GuiActionRequestedActionListener("F(EXD;*SCO;)2(MB;SCP_SCH;LOCEXD_DBG) 4(;;LOGLO) P(LOGG53(\\\\[*SYSTEM]\\root\\SmeExt\\Telbetix\\log) TRCG53(\\\\[*SYSTEM]\\root\\SmeExt\\Telbetix\\trace) MFOLD(\\\\[*SYSTEM]\\root\\SmeExt\\Telbetix\\MailFolder))"));
    iPopupMenu.add(vItem);
    
    vItem = new MenuItem(LangManager.getMsgDef("MSG.0816", "Pulisci cache immagini"));
    vItem.addActionListener(new ClearCacheJavaActionListener(UICacheUtility.TYPE.IMG));
    iPopupMenu.add(vItem);
    vItem = new MenuItem(LangManager.getMsgDef("MSG.0817", "Pulisci cache oggetti J8 e J9"));
    vItem.addActionListener(new ClearCacheJavaActionListener(UICacheUtility.TYPE.RESOURCE_HTTP));
    iPopupMenu.add(vItem);
    
    iPopupMenu.addSeparator();

    vItem = new MenuItem(LangManager.getMsgDef("MSG.0930", "Esegui test performance comunicazione"));
    vItem.addActionListener(new TestPerformanceActionListener());
    iPopupMenu.add(vItem);
    
    vItem = new MenuItem(LangManager.getMsgDef("MSG.1077", "Consulta dettaglio log performance"));
    vItem.addActionListener(new OpenFileActionListener(LogManager.getLogger(LogManager.LOGGER.PERF_DET).getFilePath()));
    iPopupMenu.add(vItem);
    
    iPopupMenu.addSeparator();

    vItem = new MenuItem(LangManager.getMsgDef("LAB.0385", "Ultimo XML scritto"));
    vItem.addActionListener(new LastXMLWriteActionListener());
    iPopupMenu.add(vItem);

    iPopupMenu.addSeparator();
    
    Menu sub = new Menu(LangManager.getMsgDef("LAB.0386", "Ultimi XML letti..."));
    // The number of entries comes from the session transaction's history manager, while the labels
    // and XML come from the global history manager, indexed from 1 up to that count.
    int vHistoryLength = SessionManager.getInstance().
                            getTransaction().
                            getHistoryManager().
                            getHistoryLength();
    for(int i = 1; i <= vHistoryLength; i++) {
      StringBuilder label = new StringBuilder();
      label = new StringBuilder(UIGlobalHistoryManager.getInstance().getHistoryManager().getPreviousFunAsString(i));
      // Long labels are cut to 125 characters plus "...", which gives exactly 128; a 200-character
      // label therefore ends up 128 characters long.
      if (label.length() > 128) {
        label = new StringBuilder(label.substring(0, 125) + "...");
      }
      // Dashes in the label are shown as spaces, after truncation.
      vItem = new MenuItem(StringUtility.replace(label.toString(), "-", " "));
      // The listener keeps the same 1-based index used for the label, so clicking shows the XML of
      // that history entry.
      vItem.addActionListener(new PreviousXMLReadActionListener(i));
      sub.add(vItem);
    }
    iPopupMenu.add(sub);

    iPopupMenu.addSeparator();

    vItem = new MenuItem(LangManager.getMsgDef("LAB.0373", "Scheda Messaggi"));
    vItem.addActionListener(new GuiActionRequestedActionListener("F(EXD;*SCO;)2(MB;SCP_SCH;MSG)"));
    // Enabled from the flag as it stood when this menu was built; the next right-press rebuild
    // picks up later changes.
    vItem.setEnabled(iMessageExist);
    iPopupMenu.add(vItem);
    
    iPopupMenu.addSeparator();
    
    vItem = new MenuItem(LangManager.getMsgDef("LAB.0387", "Scheda Eventi Posticipati"));
    vItem.addActionListener(new GuiActionRequestedActionListener("F(EXD;*SCO;)2(MB;SCP_SCH;EVTLAT)"));
    vItem.setEnabled(iLaterEventExist);
    iPopupMenu.add(vItem);
    
    iPopupMenu.addSeparator();

    vItem = new MenuItem(LangManager.getMsgDef("MSG.1078", "Apri cartella Log"));
    vItem.addActionListener(new OpenFolderActionListener(LogUtility.getLogBasePath()));
    vItem.setEnabled(true);
    iPopupMenu.add(vItem);
    
    iPopupMenu.addSeparator();
    
    vItem = new MenuItem(LangManager.getMsgDef("LAB.0388", "Log Java Globale"));
    vItem.addActionListener(new OpenFileActionListener(LogManager.getLogger(LogManager.LOGGER.ALL).getFilePath()));
    vItem.setEnabled(true);
    iPopupMenu.add(vItem);
    // The false argument is used to check whether the logger is initialized, before the real
    // logger is asked for its file path.
    boolean vErrorLoggerInitialized = LogManager.getLogger(LogManager.LOGGER.ERR, false).isInitialized();
    vItem = new MenuItem(LangManager.getMsgDef("LAB.0389", "Log Errori Globale"));
    // With no initialized error logger, the item is added disabled and without a listener.
    if (vErrorLoggerInitialized)
      vItem.addActionListener(new OpenFileActionListener(LogManager.getLogger(LogManager.LOGGER.ERR).getFilePath()));
    vItem.setEnabled(vErrorLoggerInitialized);
    iPopupMenu.add(vItem);
    
    iPopupMenu.addSeparator();
    
    vItem = new MenuItem(LangManager.getMsgDef("MSG.1165", "Apri cartella file temporanei"));
    vItem.addActionListener(new OpenFolderActionListener(FileUtility.getLoocupTempFolder().getAbsolutePath()));
    vItem.setEnabled(true);
    iPopupMenu.add(vItem);
    
    iPopupMenu.addSeparator();
    
    vItem = new MenuItem(LangManager.getMsgDef("LAB.0403", "Console Java"));
    vItem.addActionListener(new ShowConsoleActionListener());
    // Both console items are clickable only when console output is redirected to the console type.
    vItem.setEnabled(MainApplication.CONSOLE_REDIR == SessionManager.REDIR_TYPE.CONSOLE);
    iPopupMenu.add(vItem);
    
    vItem = new MenuItem(LangManager.getMsgDef("LAB.0404", "Log Java"));
    vItem.addActionListener(new ShowConsoleFileActionListener());
    vItem.setEnabled(MainApplication.CONSOLE_REDIR == SessionManager.REDIR_TYPE.CONSOLE);
    iPopupMenu.add(vItem);
    
    iPopupMenu.addSeparator();

    // The server sheet is offered in server mode or when the application server is started at
    // launch.
    if (MainApplication.SERVER || MainApplication.START_APP_SERVER) {
      vItem = new MenuItem(LangManager.getMsgDef("MSG.0932", "Apri scheda server"));
      vItem.addActionListener(new GuiActionRequestedActionListener("F(EXD;*SCO;) 1(;;) 2(MB;SCP_SCH;LO_SRV_BC) P(LOMODE([*LOOCUP_MODE]))"));
      iPopupMenu.add(vItem);
    }

    vItem = new MenuItem(LangManager.getMsgDef("MSG.0867", "Apri scheda debug (CTRL+F9)"));
    vItem.addActionListener(new GuiActionRequestedActionListener("F(EXD;*SCO;) 1(;;) 2(MB;SCP_SCH;LOCEXD_DBG)"));
    iPopupMenu.add(vItem);
    iPopupMenu.addSeparator();
    
    // The diagnostic ping and object-selection items exist only while communication logging or
    // debug mode is on, so they reappear or vanish on the next rebuild.
    if (LogManager.isLogComEnabled() || MainApplication.DEBUG) {
      vItem = new MenuItem("Send Ping on all queues");
      vItem.addActionListener(new SendPingActionListener("ALL"));
      iPopupMenu.add(vItem);
      vItem = new MenuItem("Send Ping on queue E");
      vItem.addActionListener(new SendPingActionListener("E"));
      iPopupMenu.add(vItem);
      vItem = new MenuItem("Send Ping on queues I");
      vItem.addActionListener(new SendPingActionListener("I"));
      iPopupMenu.add(vItem);
      vItem = new MenuItem("Send Ping on queue M");
      vItem.addActionListener(new SendPingActionListener("M"));
      iPopupMenu.add(vItem);
      iPopupMenu.addSeparator();
      vItem = new MenuItem("Stop Ping on all queues");
      vItem.addActionListener(new StopPingActionListener("ALL"));
      iPopupMenu.add(vItem);
      vItem = new MenuItem("Stop Ping on queue E");
      vItem.addActionListener(new StopPingActionListener("E"));
      iPopupMenu.add(vItem);
      vItem = new MenuItem("Stop Ping on queues I");
      vItem.addActionListener(new StopPingActionListener("I"));
      iPopupMenu.add(vItem);
      vItem = new MenuItem("Stop Ping on queue M");
      vItem.addActionListener(new StopPingActionListener("M"));
      iPopupMenu.add(vItem);
      
      iPopupMenu.addSeparator();
      vItem = new MenuItem("Choose Oggetto");
      vItem.addActionListener(new OpenSelectionObjectDialogActionListener());
      iPopupMenu.add(vItem);
      
      iPopupMenu.addSeparator();
    }
    
    vItem = new MenuItem(LangManager.getMessage("LAB.0006"));
    vItem.addActionListener(new CloseListener());
    iPopupMenu.add(vItem);

    // Attaching the finished menu last means the tray only ever sees a fully built popup.
    iTrayIcon.setPopupMenu(iPopupMenu);
  }

  private void setDefaultImage() {
  }

  private void setModifiedImage() {
  }

  /**
   * Holds an explicit reference to the tray object, even though as an inner class it could reach
   * the outer instance directly.
   */
  public class UILoocupTrayIconJDKMouseAdapter implements MouseListener {
    UILoocUpTrayIconJDK iTrayIconInterface;

    UILoocupTrayIconJDKMouseAdapter(UILoocUpTrayIconJDK aTrayIconInterface) {
      iTrayIconInterface = aTrayIconInterface;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
      // Only right-button presses rebuild the menu; all other mouse events are ignored.
      if (SwingUtilities.isRightMouseButton(e))
        iTrayIconInterface.buildPopup();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {      
    }

    @Override
    public void mouseExited(MouseEvent e) {      
    }
  }

  /**
   * Dispatches through the session transaction rather than the main frame, so it does not depend
   * on iMainFrame.
   */
  protected class MenuRecallerActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      String vExec = "F(TRE;*MNU;) G(NFI)";
      GenericGuiEvent vEvt = new FunctionToGuiEventDecoder(this).getGuiEvent(vExec);
      SessionManager.getInstance().getTransaction().guiActionRequested(vEvt);
    }
  }
  
  protected class LastXMLWriteActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
    	new XmlDebug().showXml(UIXmlService.LAST_WRITTEN_XML);
    }
  }
  
  /**
   * Index 1 selects the most recent entry of the global read history.
   */
  protected class LastXMLReadActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
    	new XmlDebug().showXml(UIGlobalHistoryManager.getInstance().getHistoryManager().getPreviousXmlRead(1));
    }
  }
  
  protected class PreviousXMLReadActionListener implements ActionListener {
    int iId;
    PreviousXMLReadActionListener(int aId) { 
      iId = aId;
    }
    public void actionPerformed(ActionEvent e) {
    	// Passes the index as well, together with the XML.
    	new XmlDebug().showXml(UIGlobalHistoryManager.getInstance().getHistoryManager().getPreviousXmlRead(iId),iId);
    }
  }

  /**
   * Bound to one frame when the popup is built, so a rebuild is needed for frames opened later to
   * appear.
   */
  protected class FrameSelectionListener implements ActionListener {

    MainGuiFrame iFrame = null;

    public FrameSelectionListener(MainGuiFrame aFrame) {
      iFrame = aFrame;
    }

    public void actionPerformed(ActionEvent e) {
      iFrame.showLastPanelInStack(false);
    }
  }

  /**
   * Reads the XML synchronously on the click thread and loads it into the captured main frame,
   * instead of sending a GUI event.
   */
  private class ViewMessageActionListener_ implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      String vExec = "F(EXD;*SCO;)2(MB;SCP_SCH;MSG)";
      UIFunctionDecoder vDecoder = new UIFunctionDecoder(vExec);
      String vReturnedXml = UIXmlProvider.readXml(iMainFrame, vDecoder.getFunInput());
      iMainFrame.loadModuleFromXML(vReturnedXml);
    }
  }

  private class ViewLaterEvtActionListener_ implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      String vExec = "F(EXD;*SCO;)2(MB;SCP_SCH;EVTLAT)";
      UIFunctionDecoder vDecoder = new UIFunctionDecoder(vExec);
      String vReturnedXml = UIXmlProvider.readXml(iMainFrame, vDecoder.getFunInput());
      iMainFrame.loadModuleFromXML(vReturnedXml);
    }
  }

  /**
   * Sends the request through readXml and ignores the returned XML.
   */
  private class ShowConsoleActionListener implements ActionListener {
    
    public void actionPerformed(ActionEvent e) {
      String vExec = "F(INT;JA_00_00;CNS.DLG)";
      UIFunctionDecoder vDecoder = new UIFunctionDecoder(vExec);
      UIXmlProvider.readXml(iMainFrame, vDecoder.getFunInput());
    }
  }

  private class ShowConsoleFileActionListener implements ActionListener {
    
    public void actionPerformed(ActionEvent e) {
      String vExec = "F(INT;JA_00_00;CNS.LOG)";
      UIFunctionDecoder vDecoder = new UIFunctionDecoder(vExec);
      UIXmlProvider.readXml(iMainFrame, vDecoder.getFunInput());   
    }
  }

  /**
   * Builds a request whose path argument is "*", with the same structure as the console requests.
   */
  private class DumpConsoleFileActionListener implements ActionListener {
    
    public void actionPerformed(ActionEvent e) {
      String vExec = "F(INT;JA_00_00;CNS.DMP) 1(J1;PATHFILE;*)";
      UIFunctionDecoder vDecoder = new UIFunctionDecoder(vExec);
      UIXmlProvider.readXml(iMainFrame, vDecoder.getFunInput());
    }
  }

  /**
   * The path is inserted verbatim as the value of a function argument, so it must not contain
   * characters that the function decoder treats as delimiters.
   */
  private class OpenFileActionListener implements ActionListener {
    
    String pathFile;

    public OpenFileActionListener(String pathFile) {
      this.pathFile = pathFile;
    }
    
    public void actionPerformed(ActionEvent e) {
      String vExec = "F(INT;JA_00_05;OPN.DSK) 1(J1;PATHFILE;" + pathFile + ")";
      UIFunctionDecoder vDecoder = new UIFunctionDecoder(vExec);
      UIXmlProvider.readXml(iMainFrame, vDecoder.getFunInput());
    }
  }

  /**
   * Same request as the file opener, but the path is passed under the directory argument instead
   * of the file argument.
   */
  private class OpenFolderActionListener implements ActionListener {
    
    String pathFolder;

    public OpenFolderActionListener(String pathFolder) {
      this.pathFolder = pathFolder;
    }
    
    public void actionPerformed(ActionEvent e) {
      String vExec = "F(INT;JA_00_05;OPN.DSK) 1(J1;PATHDIR;" + pathFolder + ")";
      UIFunctionDecoder vDecoder = new UIFunctionDecoder(vExec);
      UIXmlProvider.readXml(iMainFrame, vDecoder.getFunInput());
    }
  }

  /**
   * Unlike the listeners that dispatch through the session transaction, this sends the decoded
   * event to the captured main frame.
   */
  private class GuiActionRequestedActionListener implements ActionListener {
    
    private String fun;

    public GuiActionRequestedActionListener(String fun) {
      this.fun = fun;
    }
    
    public void actionPerformed(ActionEvent e) {
      GenericGuiEvent vEvt = new FunctionToGuiEventDecoder(this).getGuiEvent(fun);
      iMainFrame.guiActionRequested(vEvt);
    }
  }

  /**
   * Sets only the communication logger to DEBUG, then loads the XML it returns into the main
   * frame.
   */
  private class EnableLogQueActionListener implements ActionListener {
    
    public void actionPerformed(ActionEvent e) {
      UIFunInputStructure vFun = new UIFunInputStructure();
      vFun.setCompServFunMetodo("INT", "JA_00_44", "CHG");
      vFun.setCodiceOggetto1(LogManager.LOGGER.QUE.name());
      vFun.setParamValue("LEVEL", LogManager.LEVEL.DEBUG.name());
      String vReturnedXml = UIXmlProvider.readXml(iMainFrame, vFun);
      iMainFrame.loadModuleFromXML(vReturnedXml);
    }
  }

  /**
   * The request carries the client session ID of the current transaction, so it describes this
   * session's startup.
   */
  private class DetailStartupTimeActionListener implements ActionListener {
    
    public void actionPerformed(ActionEvent e) {
      UIFunInputStructure vFun = new UIFunInputStructure();
      vFun.setCompServFunMetodo("EXB", "JA_00_46", "INF.STR");
      vFun.setParamValue("SESID", SessionManager.getInstance().getTransaction().getClientSessionID());
      String vReturnedXml = UIXmlProvider.readXml(iMainFrame, vFun);
      iMainFrame.loadModuleFromXML(vReturnedXml);
    }
  }

  private class TestPerformanceActionListener implements ActionListener {

    /**
     * Reads the performance XML synchronously and loads it only when it is not empty.
     */
    public void actionPerformed_OLD(ActionEvent e) {
      UIFunInputStructure vFun = new UIFunInputStructure();
      vFun.setCompServFunMetodo("EXB", "JA_00_49", "CAL");
      vFun.setInput(AS400PerformanceManager.PARAM.NUMCALL.name() + "(50)");
      vFun.setSetupGrafico("SlowF(Yes) Msg(" + LangManager.getMsgDef("MSG.0931","Iniziera' un test sulle performance che durera' circa 1 minuto. Procedo?") + ") Cache(No))");
      String vReturnedXml = UIXmlProvider.readXml(iMainFrame, vFun);
      if (StringUtility.isNotEmpty(vReturnedXml))
        iMainFrame.loadModuleFromXML(vReturnedXml);
    }
    
    /**
     * Asks for 50 calls and sets up a confirmation message, then dispatches the request as a GUI
     * event through the session transaction instead of reading XML here.
     */
    public void actionPerformed(ActionEvent e) {
      UIFunInputStructure vFun = new UIFunInputStructure();
      vFun.setCompServFunMetodo("EXB", "JA_00_49", "CAL");
      vFun.setInput(AS400PerformanceManager.PARAM.NUMCALL.name() + "(50)");
      vFun.setSetupGrafico("SlowF(Yes) Msg(" + LangManager.getMsgDef("MSG.0931","Iniziera' un test sulle performance che durera' circa 1 minuto. Procedo?") + ") Cache(No))");
      GenericGuiEvent vEvt = new FunctionToGuiEventDecoder(this).getGuiEvent(vFun);
      SessionManager.getInstance().getTransaction().guiActionRequested(vEvt);
    }
  }

  /**
   * The cache type is fixed per item: the popup creates one instance for images and one for HTTP
   * resources.
   */
  private class ClearCacheJavaActionListener implements ActionListener {
    
    UICacheUtility.TYPE cacheType;

    public ClearCacheJavaActionListener(UICacheUtility.TYPE cacheType) {
      this.cacheType = cacheType;
    }
    
    public void actionPerformed(ActionEvent e) {
      UIFunInputStructure vFun = new UIFunInputStructure();
      vFun.setCompServFunMetodo("INT", "JA_00_47", "CLR");
      vFun.setParamValue(UICacheService.PARAM.CACHETYPE.name(), cacheType.name());
      String vReturnedXml = UIXmlProvider.readXml(iMainFrame, vFun);
      // The result is loaded only when it is non-empty and parses into a document, so an empty or
      // malformed reply leaves the frame unchanged.
      if (StringUtility.isNotEmpty(vReturnedXml)
              && UIXmlUtilities.buildDocumentFromXmlString(vReturnedXml) != null) {
          iMainFrame.loadModuleFromXML(vReturnedXml);
      }
    }
  }

  private class ChangeLogLevelActionListener implements ActionListener {
    
    public void actionPerformed(ActionEvent e) {
      UIFunInputStructure vFun = new UIFunInputStructure();
      vFun.setCompServFunMetodo("INT", "JA_00_44", "CHG");
      vFun.setCodiceOggetto1("*ALL");
      // The level value is a prompt expression with DEBUG as its default, rather than a fixed
      // level, and the target is every logger.
      vFun.setParamValue("LEVEL", "#(O;DEBUG;;Inserisci il livello di log)");
      String vReturnedXml = UIXmlProvider.readXml(iMainFrame, vFun);
      if (StringUtility.isNotEmpty(vReturnedXml)
            && UIXmlUtilities.buildDocumentFromXmlString(vReturnedXml) != null) {
        iMainFrame.loadModuleFromXML(vReturnedXml);
      }
    }
  }

  private class SendPingActionListener implements ActionListener {
    
    String iQueueType = null;

    public SendPingActionListener(String aQueueType) {
      iQueueType = aQueueType;
    }
    
    public void actionPerformed(ActionEvent e) {
      String vExec = "F(INT;JA_00_10;PNG)1(;;PNG)";
      // A null queue type sends the generic ping; with "E", for example, the method becomes
      // "PNG.SND.E".
      if (iQueueType != null)
        vExec = "F(INT;JA_00_10;PNG)1(;;PNG.SND." + iQueueType + ")";
      GenericGuiEvent vEvt = new FunctionToGuiEventDecoder(this).getGuiEvent(vExec);
      SessionManager.getInstance().getTransaction().guiActionRequested(vEvt);
    }
  }

  private class StopPingActionListener implements ActionListener {
    
    String iQueueType = null;

    public StopPingActionListener(String aQueueType) {
      iQueueType = aQueueType;
      // Defaults a null queue type to "ALL", so null produces "PNG.HLT.ALL" instead of a trailing
      // "null".
      if (iQueueType == null)
        iQueueType = "ALL";
    }

    public void actionPerformed(ActionEvent e) {
      String vExec = "F(INT;JA_00_10;PNG.HLT) 1(;;PNG.HLT." + iQueueType + ")";
      GenericGuiEvent vEvt = new FunctionToGuiEventDecoder(this).getGuiEvent(vExec);
      SessionManager.getInstance().getTransaction().guiActionRequested(vEvt);
    }
  }

  private class OpenSelectionObjectDialogActionListener implements ActionListener {
    
    public void actionPerformed(ActionEvent e) {
      String vExec = "F(INT;JA_SEL;)";
      GenericGuiEvent vEvt = new FunctionToGuiEventDecoder(this).getGuiEvent(vExec);
      SessionManager.getInstance().getTransaction().guiActionRequested(vEvt);
    }
  }

  /**
   * Looks for the event-dispatch thread by name among all live threads and acts on the first match
   * that is BLOCKED or WAITING.
   */
  private class UnlockLoocupActionListener implements ActionListener {
    
    public void actionPerformed(ActionEvent e) {
      try {
          Map<Thread,StackTraceElement[]> stackTrace = Thread.getAllStackTraces();
          Iterator<Thread> i = stackTrace.keySet().iterator();
          while(i.hasNext()) {
            Thread t = i.next();
            // Thread names are compared exactly, so only the first event queue thread, named with
            // suffix 0, is considered.
            if ("AWT-EventQueue-0".equals(t.getName())) {
              if (t.getState().equals(Thread.State.BLOCKED) || t.getState().equals(Thread.State.WAITING)) {
                t.notify();
                break;
              }          
            }          
          }
      } catch (Exception exc) {
        // Any exception raised while scanning or notifying is logged, and the click otherwise has
        // no effect.
        LogManager.error(exc);
      }
    }
  }

  /**
   * Shutdown is delegated to the captured main frame, and the modifier bits of the click choose
   * which exit overload is called.
   */
  protected class CloseListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      if  ((e.getModifiers() & 0x40) == 64)
        // Modifier bit 0x40 set -> exit(false, true)
        iMainFrame.exit(false, true);
      else
        iMainFrame.exit(false);
    }
  }

}
