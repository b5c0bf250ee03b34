/*
 * Main Swing window of the client. It lays out a central module pane above a status bar with three
 * labels, and builds a window title from connection data or a configured variable. It also reads
 * help-book URLs from an XML configuration file and copies the results of finished GUI events into
 * UI variables. Static members hold state shared by every frame: one wait dialog with an
 * activation counter, the parsed configuration, client version strings and the help URLs.
 * Environment selection loops until the user gives a valid environment or chooses none.
 */
package Telbetix.smeui.uimainmodule;

import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smec_s.utility.autoclosingwindow.AutoCloseInterface;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smec_s.utility.nativefun.DelphiFunctions;
import Telbetix.smeui.uicommand.UILoocupMenuItem;
import Telbetix.smeui.uidisplay.UI5250MultiSessionManager;
import Telbetix.smeui.uimainmodule.env.IngressoUtente;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.GuiEventFinishedListener;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiprogramcall.UIProgramCallListener;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Main application window of the Looc.Up client.
 */
public class MainGuiFrame extends JFrame implements GuiEventListener, UIProgramCallListener, GuiEventFinishedListener, WindowFocusListener, AutoCloseInterface {

  /**
   * Resolves to USER_DIR/LOOCUP_SET/CFG/application.xml with platform separators;
   * initConfiguration parses this file.
   */
  private static final String CONFIG_FILE_PATH = SystemUtils.USER_DIR + File.separator + "LOOCUP_SET" + File.separator + "CFG" + File.separator + "application.xml";

  /**
   * One wait dialog is shared by all frames. activateWaitDialog replaces it when it is requested
   * for a different parent frame.
   */
  private static JDialog WAIT_DIALOG = null;
  private static LoocupConnectionManager iLoocupConnectionManager;
  /**
   * activateWaitDialog increments this and each deactivateWaitDialog() call decrements it;
   * deactivateWaitDialog(true) drains it back to zero.
   */
  private static int WAIT_DIALOG_ACTIVATION_COUNTER = 0;

  /**
   * Set by initConfiguration; when it is null, none of the help URLs below are assigned.
   */
  public static Document CONFIG_DOCUMENT = null;
  public static String SMEUICLT_VERSION = null;
  public static String SMETRAY_VERSION = null;
  /**
   * Each help URL stays null unless a matching Book element with a recognised location is found.
   */
  public static URL DOC_INTRO_URL = null;
  public static URL DOC_USER_BEGIN_URL = null;
  public static URL DOC_USER_ADV_URL = null;
  public static URL DOC_SITO_URL = null;

  AbstractModulePanel iActivePanel = null;
  JPanel contentPane;
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel iInternalPane = new JPanel(true);
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel iStatusBarPanel = new JPanel();
  JLabel iStatusBarLabel = new JLabel();
  JLabel iPopupBarLabel = new JLabel();
  JLabel iTitleBarLabel = new JLabel();

  String iFrameTitle = null;
  String iConfiguredTitle = null;


  private String iRequesterModuleCode = null;
  /**
   * When non-null, windowGainedFocus passes this code to DelphiFunctions.forceWindowFocus so that
   * focus moves to the modal window.
   */
  private String iModalFrameCode;
  /**
   * Menu items attached to this frame; unregisterLoocupMenuItem asks each one to drop its frame
   * reference.
   */
  private Vector<UILoocupMenuItem> iLoocupMenuItemList = new Vector<UILoocupMenuItem>();


  /**
   * chooseEnv
   *
   * @return String
   */
  private String chooseEnv() {
    // Repeats until it can return: a failed selection or an invalid code shows an error dialog and
    // then asks again.
    while (true) {//ciclo fino a quando l'utente non sceglie un ambiente valido
      try {
        String vCodIU = SessionManager.getInstance().getTransaction().getEnvironmentManager().selezionaAmbiente();
        // The NONE check runs before the null check, which is fine because equalsIgnoreCase(null)
        // returns false. Null, blank and NONE (in any case) all return NONE.
        if (UIEnvironmentManager.NONE.equalsIgnoreCase(vCodIU) || (vCodIU == null) || (vCodIU.trim().length() == 0)) {
          return UIEnvironmentManager.NONE;
        } else {
          // Only non-blank codes are decoded into an IngressoUtente for validation.
          IngressoUtente iu = SessionManager.getInstance().getTransaction().getEnvironmentManager().decodificaIngressoUtente(vCodIU);
          if (iu.isValidIngressoUtente()) {
            //uscita normale dal ciclo
            return vCodIU;
          } else {
            // The code is substituted for %0 in the message, and the loop then reopens the
            // selection.
            ExtendedOptionPane.showErrorDialog(this, LangManager.getMessage("MSG.0002"), LangManager.getMsgDef("MSG.1161", "Errore: ambiente %0 non valido!", vCodIU));
          }
        }
      } catch (Exception e) {
        LogManager.error(e);
        String vMsg = e.getMessage();
        // Strips the wrapper prefix so the dialog shows only the inner text; for example
        // "java.lang.RuntimeException: host down" becomes " host down". A null message is passed
        // to the dialog as is.
        if ((e.getMessage() != null) && (e.getMessage().startsWith("java.lang.RuntimeException:"))) {
          vMsg = e.getMessage().substring("java.lang.RuntimeException:".length());
        }
        ExtendedOptionPane.showErrorDialog(this, LangManager.getMessage("MSG.0002"), vMsg);
      }
    }
  }



  /**
   * getOpenedFrames
   *
   * @return Hashtable
   */
  private Hashtable<String, MainGuiFrame> getOpenedFrames() {
    // Uses the current session's frame table. If that is null and the session is not the default
    // one, the default session's table is used instead. Returns null when there is no current
    // session or neither table exists.
    LoocupSession currentSession = SessionManager.getInstance().getTransaction();
    if (currentSession != null) {
      if (currentSession.getOpenedFrames() != null) {
        return currentSession.getOpenedFrames();
      }

      //E' una sessione aggiuntiva
      String codConn = currentSession.getClientSessionID();
      if (! SessionManager.getInstance().isDefaultSession(codConn)) {
        LoocupSession defaultSession = SessionManager.getInstance().getDefaultSession();
        if (defaultSession.getOpenedFrames() != null) {
          return defaultSession.getOpenedFrames();
        }
      }
    }
    return null;
  }


  public void attention() {

  }

  /**
   * Only stores the text in iFrameTitle and does not call setTitle. Nothing happens while the
   * server is disconnected.
   */
  public void buildAndSetTitle() {
    if (AbstractNetServer.getInstance().isConnected()) {
      String vTitle = null;
      iConfiguredTitle = UIVariableManager.getVarValue("*TITFIN");
      // With no *TITFIN value the default form is used, for example "Looc.Up Main Window  ---
      // System: SYS1 Environment: <desc> User: USR1 [SSO]", with the system and user upper-cased.
      if ( (iConfiguredTitle == null) || ("".equalsIgnoreCase(iConfiguredTitle)) ) {
        if (isPopupWindow()) {
          vTitle = "Looc.Up Popup Window  ---  ";
        } else {
          vTitle = "Looc.Up Main Window  ---  ";
        }

        vTitle += "System: " + AbstractNetServer.getInstance().getSystem(getClientSessionID()).toUpperCase();
        vTitle += " Environment: ";
        vTitle += getDescAmbiente();
        vTitle += " User: " + AbstractNetServer.getInstance().getUser().toUpperCase();
        if ( AbstractNetServer.getInstance().isSSOConnectionType(getClientSessionID()) ) {
          vTitle += " [SSO]";
        }
      } else {
        // A configured title may contain variables, which are resolved here.
        vTitle = UIVariableManager.resolveVariables(iConfiguredTitle, true);
      }
      // SERVER takes precedence over CLIENT, and the suffix is added to both default and
      // configured titles.
      if (MainApplication.SERVER) {
        vTitle += " [SERVER]";
      } else if (MainApplication.CLIENT) {
        vTitle += " [REGISTERED CLIENT]";
      }
      iFrameTitle = vTitle;
    }
  }


  /**
   * Scans the Module elements named UIHelp and their Book children, matching Name
   * case-insensitively. If several books share a name, the last one read wins.
   */
  private void initConfiguration() {
    CONFIG_DOCUMENT = UIXmlUtilities.buildDocumentFromXmlFile(CONFIG_FILE_PATH);
    if (CONFIG_DOCUMENT != null) {
      Element vRoot = CONFIG_DOCUMENT.getRootElement();
      Iterator vModuleElementIterator = vRoot.elementIterator("Module");
      while (vModuleElementIterator.hasNext()) {
        Element vEl = (Element)vModuleElementIterator.next();
        if ("UIHelp".equalsIgnoreCase(vEl.attributeValue("Name", ""))) {
          Iterator vHelpIter = vEl.elementIterator("Book");
          while (vHelpIter.hasNext()) {
            Element vBookEl = (Element)vHelpIter.next();
            if ("Intro".equalsIgnoreCase(vBookEl.attributeValue("Name", ""))) {
              DOC_INTRO_URL = getBookURL(vBookEl);
            } else if ("Utente1".equalsIgnoreCase(vBookEl.attributeValue("Name", ""))) {
              DOC_USER_BEGIN_URL = getBookURL(vBookEl);
            } else if ("Utente2".equalsIgnoreCase(vBookEl.attributeValue("Name", ""))) {
              DOC_USER_ADV_URL = getBookURL(vBookEl);
            } else if ("Sito".equalsIgnoreCase(vBookEl.attributeValue("Name",""))) {
              DOC_SITO_URL = getBookURL(vBookEl);
            }
          }
        }
      }
    }
  }

  /**
   * The location attribute picks the protocol: "local" and "server" both give a file URL, "net"
   * gives http. Any other or missing location returns null. The path attribute is passed as the
   * URL host with an empty file part, and construction errors are logged and yield null.
   */
  private URL getBookURL(Element aElement) {
    URL vRetURL = null;

    if ("local".equalsIgnoreCase(aElement.attributeValue("location", ""))) {
      try {
        vRetURL = new URL("file", aElement.attributeValue("path", ""), "");
      } catch (Exception ex) {
        LogManager.error(ex);
      }
    } else if ("server".equalsIgnoreCase(aElement.attributeValue("location", ""))) {
      try {
        vRetURL = new URL("file", aElement.attributeValue("path",""), "");
      } catch (Exception ex) {
        LogManager.error(ex);
      }
    } else if ("net".equalsIgnoreCase(aElement.attributeValue("location",""))) {
      try {
        vRetURL = new URL("http", aElement.attributeValue("path",""), "");
      } catch (Exception ex) {
        LogManager.error(ex);
      }
    }

    return vRetURL;
  }

  /**
   * Component initialization.
   *
   * @throws Exception
   */
  private void jbInit() throws Exception {

    //Imposta le dimensioni minime della finestra pari ad 1/3 delle dimensioni dello schermo
    Dimension vScrDim = Toolkit.getDefaultToolkit().getScreenSize();
    // Minimum size is a third of each screen dimension; for example, 1920x1080 gives 640x360.
    this.setMinimumSize(new Dimension((int)vScrDim.getWidth()/3, (int)vScrDim.getHeight()/3));

    this.setIconImage(MainApplication.DEFAULT_ICON);

    // The default JFrame content pane is a JPanel, so this cast holds unless the content pane was
    // replaced earlier.
    contentPane = (JPanel) getContentPane();
    contentPane.setLayout(borderLayout1);

    setTitle("Looc.Up client");

    iInternalPane.setLayout(borderLayout2);
    // Font style 0 is plain and 1 (used for the title label) is bold, both at 10 points.
    iStatusBarLabel.setFont(new java.awt.Font("Dialog", 0, 10));
    iStatusBarLabel.setToolTipText("");
    iStatusBarLabel.setText("       ");
    iPopupBarLabel.setFont(new java.awt.Font("Dialog", 0, 10));
    iPopupBarLabel.setToolTipText("");
    iPopupBarLabel.setText("       ");
    iPopupBarLabel.setBorder(null);
    iPopupBarLabel.setForeground(java.awt.Color.blue);
    iStatusBarPanel.setLayout(new BorderLayout());
    iTitleBarLabel.setFont(new java.awt.Font("Dialog", 1, 10));
    iTitleBarLabel.setToolTipText("");
    iTitleBarLabel.setText("       ");
    iTitleBarLabel.setBorder(null);
    iTitleBarLabel.setForeground(java.awt.Color.red);
    // Position indexes used by setTextStatusBarLabel map onto these labels: 0 is west, 1 is
    // centre, and any other value is east.
    contentPane.add(iInternalPane, BorderLayout.CENTER);
    contentPane.add(iStatusBarPanel, BorderLayout.SOUTH);
    iStatusBarPanel.add(iStatusBarLabel, BorderLayout.WEST);
    iStatusBarPanel.add(iPopupBarLabel, BorderLayout.CENTER);
    iStatusBarPanel.add(iTitleBarLabel, BorderLayout.EAST);
  }

  @Override public void toFront() {
    // Restores a minimised frame before raising it, since raising an iconified frame would leave
    // it minimised.
    setState(Frame.NORMAL);
    FrameUtilites.onTop(this);
    super.toFront();
  }

  /**
   * Position 0 writes the left status label, 1 the centre popup label, and any other value the
   * right title label.
   */
  public void setTextStatusBarLabel(String aText, int aPosition) {
    if (aPosition == 0) {
      iStatusBarLabel.setText(aText);
    } else if (aPosition == 1) {
      iPopupBarLabel.setText(aText);
    } else {
      iTitleBarLabel.setText(aText);
    }
  }

  public String getTextStatusBarLabel() {
    return iStatusBarLabel.getText();
  }

  public void setModalFrameCode(String aModalFrameCode) {
    iModalFrameCode = aModalFrameCode;
  }


  /**
   * Only two labels can be recoloured: 0 the left one and any other value the centre one. The
   * right label keeps the red set in jbInit.
   */
  public void setForeColorStatusBarLabel(Color aColor, int aPosition) {
    if (aPosition == 0) {
      iStatusBarLabel.setForeground(aColor);
    } else {
      iPopupBarLabel.setForeground(aColor);
    }
  }

  public void setTextStatusBarLabel(String aText) {
    setTextStatusBarLabel(aText, 0);
  }

  public void setForeColorStatusBarLabel(Color aColor) {
    setForeColorStatusBarLabel(aColor, 0);
  }

  @Override public void requestFocus() {

    // If the frame can take focus, the active panel is focused and the frame raised; otherwise the
    // first window owned by this frame is raised. Both steps are deferred to the event thread with
    // invokeLater so they run after the current event is handled.
    super.requestFocus();

    if (this.getFocusableWindowState()) {

      SwingUtilities.invokeLater(
          new Runnable() {
            public void run() {
              if (iActivePanel != null) {
                iActivePanel.requestFocus();
              }
              MainGuiFrame.this.toFront();
            }
          }
      );
    } else {
      SwingUtilities.invokeLater(
          new Runnable() {
              public void run() {
                Window[] vOwnedWindows = MainGuiFrame.this.getOwnedWindows();
                vOwnedWindows[0].toFront();
            }
          }
      );
    }
  }

  /**
   * returnedAnswerFromProgramCall
   *
   * @param aAnswer String
   */
  public void returnedAnswerFromProgramCall(String aAnswer) {
    // Only logs the answer, printing NULL for a null value.
    LogManager.logSYSOUT("MainGuiFrame.ReturnedAnswerFromProgramCall: " + (aAnswer != null? aAnswer: "NULL"));
    return;
  }


  public synchronized String getRequesterModuleCode() {
    return iRequesterModuleCode;
  }


  /**
   * onFinishedGuiEvent
   *
   * @param aFinishedEvent GenericGuiEvent
   * @param vResponse String
   */
  public void onFinishedGuiEvent(GenericGuiEvent aFinishedEvent, String vResponse) {
    // The event's wait parameter is parsed into a key/value table, and its VAR entry names the
    // variable that receives the response. Nothing is set when VAR is missing or empty, or when
    // the response is *NONE (case-insensitive).
    if (aFinishedEvent != null) {
      String vWaitPar = aFinishedEvent.getFunInputStructure().getWaitParameter();
      Hashtable<String, String> vTable = UIFunInputStructure.buildParamVarsList(vWaitPar);
      String vVarToSave = vTable.get("VAR");
      if ( (vVarToSave != null) && (! "".equalsIgnoreCase(vVarToSave)) && (! "*NONE".equalsIgnoreCase(vResponse)) ) {
        if (MainApplication.DEBUG) {
          LogManager.debug(LogManager.LOGGER.ALL, "Chiuso evento " + aFinishedEvent.getClass().getName() +
                                       ". Setto la variabile in MainGuiFrame: " + vVarToSave + "= " + vResponse);
        }
        UIVariableManager.setVarValue(vVarToSave, vResponse);
      } else {
        if (MainApplication.DEBUG) {
          LogManager.debug(LogManager.LOGGER.ALL, "Chiuso evento " + aFinishedEvent.getClass().getName() + ". Nessuna variabile impostata.");
        }
      }

    } else {
      if (MainApplication.DEBUG) {
        LogManager.debug(LogManager.LOGGER.ALL, "Chiuso evento NULLO");
      }
    }

  }

  /**
   * notifyFinishedGuiEvent
   *
   * @param aGuiEvent GenericGuiEvent
   */
  public static void notifyFinishedGuiEvent(GenericGuiEvent aGuiEvent) {
    // Calls every finished-listener of the event in list order, passing the event's originated
    // result. The list size is re-read on each pass.
    if (aGuiEvent == null) {
      return;
    }

    GuiEventFinishedListener vEvtFinishListener;

    for (int vI = 0; vI < aGuiEvent.getGuiEventFinishedListenerList().size(); vI++) {
      vEvtFinishListener = aGuiEvent.getGuiEventFinishedListenerList().get(vI);
      vEvtFinishListener.onFinishedGuiEvent(aGuiEvent,
                                            aGuiEvent.getOriginatedResult());
    }
  }

  public void windowGainedFocus(WindowEvent aE) {
    if (iModalFrameCode != null) {
      DelphiFunctions.forceWindowFocus(iModalFrameCode);
    }

  }

  public void windowLostFocus(WindowEvent aE) {
  }

  public void registerLoocupMenuItem(UILoocupMenuItem aLoocupMenuItem) {
    iLoocupMenuItemList.addElement(aLoocupMenuItem);
  }

  private void unregisterLoocupMenuItem() {
    for (int vI = 0; vI < iLoocupMenuItemList.size(); vI++) {
      iLoocupMenuItemList.elementAt(vI).unregisterMainGuiFrame();
    }
  }

  /**
   * onAutoclose
   *
   */
  public void onAutoClose() {
    // Delegates the auto-close to the active panel.
    this.getActivePanel().onAutoClose();
  }

  /**
   * updateStatus
   *
   * @param aText String
   */
  public void updateStatus(String aText) {
    // Status updates are dropped when no panel is active.
    AbstractModulePanel vPanel = this.getActivePanel();
    if (vPanel != null) {
      vPanel.updateStatus(aText);
    }
  }


  /**
   * Each setter stores the value both in a static field and in a UI variable. The getters read the
   * UI variables, so they reflect any later change made through UIVariableManager.
   */
  public static void setSmeuiCltVersion(String aValue) {
    SMEUICLT_VERSION = aValue;
    UIVariableManager.setVarValue("LO.CLIEMU", SMEUICLT_VERSION);
  }
  public static void setSmetrayVersion(String aValue) {
    SMETRAY_VERSION = aValue;
    UIVariableManager.setVarValue("LO.CLISCH", SMETRAY_VERSION);
  }
  public static void setJavaModuleVersion(String aValue) {
    // Stores MainApplicationInfo.getJavaModuleVersion() under LO.CLIBAS; aValue is not used.
    UIVariableManager.setVarValue("LO.CLIBAS", MainApplicationInfo.getJavaModuleVersion());
  }
  public static String getSmeuiCltVersion() {
    return UIVariableManager.getVarValue("LO.CLIEMU");
  }
  public static String getSmetrayVersion() {
    return UIVariableManager.getVarValue("LO.CLISCH");
  }
  public static String getJavaModuleVersion() {
    return UIVariableManager.getVarValue("LO.CLIBAS");
  }


  public static void activateWaitDialog(Frame aFrame) {
    // A new dialog is built when none exists or its parent differs from aFrame. It is non-modal,
    // 300x50, centred, always on top, and holds an indeterminate progress bar.
    if ( (WAIT_DIALOG == null) || (WAIT_DIALOG.getParent() != aFrame) ) {
      WAIT_DIALOG = new JDialog(aFrame, "Waiting...", false);
      WAIT_DIALOG.getContentPane().setLayout(new BorderLayout());
      JProgressBar vProgressBar = new JProgressBar();
      vProgressBar.setIndeterminate(true);
      vProgressBar.setStringPainted(false);
      WAIT_DIALOG.getContentPane().add(vProgressBar, BorderLayout.CENTER);
      FrameUtilites.centraFinestra(WAIT_DIALOG, 300, 50);
      FrameUtilites.alwaysOnTop(WAIT_DIALOG,true);
    }
    WAIT_DIALOG.setVisible(true);
    // Counts every call, even when the dialog is already showing. For example, two activations
    // give 2; the first deactivateWaitDialog() hides the dialog and leaves 1.
    WAIT_DIALOG_ACTIVATION_COUNTER++;
  }
  public static boolean isActiveWaitDialog() {
    return ( (WAIT_DIALOG != null) && (WAIT_DIALOG.isVisible()) );
  }
  public static void deactivateWaitDialog() {
    // Hides the dialog on the first call but decrements the counter on every call.
    if (isActiveWaitDialog()) {
      WAIT_DIALOG.setVisible(false);
    }
    WAIT_DIALOG_ACTIVATION_COUNTER--;
  }


  /**
   * deactivateWaitDialog
   *
   * @param aFinalClosure boolean
   */
  public static void deactivateWaitDialog(boolean aFinalClosure) {
    if (aFinalClosure) {
      // Final closure calls deactivateWaitDialog() until the counter is no longer positive, then
      // disposes the dialog. Continuing the example, one pass brings the count from 1 to 0.
      while (WAIT_DIALOG_ACTIVATION_COUNTER > 0) {
        deactivateWaitDialog();
      }
      if (WAIT_DIALOG != null) {
        WAIT_DIALOG.dispose();
      }
    } else {
      deactivateWaitDialog();
    }
  }


  /**
   * getLoocupConnectionManager
   *
   * @return LoocupConnectionManager
   */
  public static LoocupConnectionManager getLoocupConnectionManager() {
    return iLoocupConnectionManager;
  }


  /**
   * getAS400Session
   *
   * @return AS400Session
   */
  public static AS400Session getAS400Session() {
    // Each of these static accessors goes through the current transaction session of
    // SessionManager.
    return SessionManager.getInstance().getTransaction().getAs400Session();
  }


  /**
   * get5250SessionManager
   *
   * @return UI5250MultiSessionManager
   */
  public static UI5250MultiSessionManager get5250SessionManager() {
    return SessionManager.getInstance().getTransaction().getUi5250SessionManager();
  }

}
