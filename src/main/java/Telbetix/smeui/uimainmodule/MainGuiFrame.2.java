/*
 * Main application window: it keeps a stack of opened modules, the active module panel, the
 * header, button and preferred panels, and an optional parent frame. Static helpers read session
 * codes from the current transaction in SessionManager, and most of them turn any exception into
 * null. exit runs a fixed shutdown sequence: it logs the close once, saves object field history,
 * asks for confirmation about active flows, 5250 sessions and pending events, saves settings, and
 * then calls SessionManager.closeApplication(true).
 */
package Telbetix.smeui.uimainmodule;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixIconUtility;
import Telbetix.smec_s.utility.autoclosingwindow.AutoCloseInterface;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smec_s.utility.nativefun.DelphiFunctions;
import Telbetix.smeui.uicommand.UIButtonPanel;
import Telbetix.smeui.uicommand.UIHeaderPanel;
import Telbetix.smeui.uicommand.UILoocupButton;
import Telbetix.smeui.uicommand.UILoocupMenuBar;
import Telbetix.smeui.uicommand.UIPreferredPanel;
import Telbetix.smeui.uiflow.UIFlowService;
import Telbetix.smeui.uimainmodule.events.GuiEventFinishedListener;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uimainmodule.externallistener.UIExternalListenersManager;
import Telbetix.smeui.uimainmodule.extmodules.UIExternalModule;
import Telbetix.smeui.uimainmodule.extmodules.UIExternalModulesManager;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.uiexternalevents.EvtManager;
import Telbetix.smeui.uiobjectfield.UIObjectField;
import Telbetix.smeui.uiprogramcall.UIProgramCallListener;
import Telbetix.smeui.uitree.FileExplorer2Xml;
import Telbetix.smeui.uiutilities.TelbetixImageUtility;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import java.awt.Color;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Stack;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.dom4j.Document;

public class MainGuiFrame extends JFrame implements
		GuiEventListener, UIProgramCallListener, GuiEventFinishedListener,
		WindowFocusListener, AutoCloseInterface {

	private static String iDefaultServerSessionID = null;

	/**
	 * Static, so every frame shares it. Each call to loadFilesStruct replaces it.
	 */
	public static Document FILES_STRUCT_DOCUMENT = null;

	/**
	 * When true, exit saves the object field history, but only for an interactive client with a
	 * current transaction.
	 */
	public static boolean OBJECT_FIELD_HISTORY_PERSISTENT = true;

	/**
	 * Compared against the module type in notifyExternalModuleInitialization. Both ports start at
	 * 0, so until they are set, type 0 matches SMEUICLT_PORT.
	 */
	public static int SMETRAY_PORT = 0;
	public static int SMEUICLT_PORT = 0;

	/**
	 * When false, toggleShortPanel does nothing.
	 */
	public static boolean AUTH_CMDLINE = true;

	/**
	 * If set, exit dumps its console as the last step before the application closes.
	 */
	public static UIConsoleDialog CONSOLE_DIALOG = null;

	String iFrameCode = null;

	AbstractModulePanel iActivePanel = null;

	/**
	 * Its size decides whether getActivePanel returns iActivePanel or null.
	 */
	Stack<UIStackableObject> iOpenedModules = new Stack<UIStackableObject>();

	
	JPanel iInternalPane = new JPanel(true);

	protected UIHeaderPanel iHeaderPanel;

	protected UIButtonPanel iButtonPanel;

	private boolean iPopWindows = false;

	MainGuiFrame iFather = null;

	/**
	 * Starts false, so the first toggleShortPanel call shows the short path panel.
	 */
	private boolean iShortPathPanelVisible = false;


	UILoocupMenuBar iLoocupMenuBar = null;

	UIPreferredPanel iPreferredPane = null;

	/**
	 * Marks the F22 button yellow while the panel's preferred area is hidden and restores the
	 * default background while it is shown. The preferred pane's visibility then mirrors the
	 * panel's flag, and a missing pane is only logged.
	 */
	public void setPreferredPanelVisible(AbstractModulePanel aPanel) {
		if (iButtonPanel != null) {
			UILoocupButton vButton = iButtonPanel
					.getFixedButton(AbstractModulePanel.F22_KEY);
			if (vButton != null) {
				if (aPanel
						.isPreferredVisible() == false ) {
					vButton.setBackground(Color.yellow);
				} else {
					// A fresh JButton supplies the look-and-feel default background, which clears
					// the yellow highlight.
					vButton.setBackground(new JButton().getBackground());
				}
			}
		}
		if (iPreferredPane != null) {
			iPreferredPane.setVisible(aPanel.isPreferredVisible());
		} else {
			Telbetix.smec_s.utility.LogManager.info("PREFERREDPANE",
					"iPreferredPane: null");
		}
	}

	/**
	 * Works like setPreferredPanelVisible for the F24 button, but changes only the button colour,
	 * not any panel's visibility.
	 */
	public void setHelpPanelVisible(AbstractModulePanel aPanel) {
		if (iButtonPanel != null) {
			UILoocupButton vButton = iButtonPanel
					.getFixedButton(AbstractModulePanel.F24_KEY);
			if (vButton != null) {
				if (aPanel.isHelpVisible() == false ) {
					vButton.setBackground(Color.yellow);
				} else {
					vButton.setBackground(new JButton().getBackground());
				}
			}
		}
	}


	public void setVisible(boolean aState) {
		super.setVisible(aState);

		if (aState) {
				// Runs only when the frame is shown. The window is looked up by its title, so the
				// title must be set before this call.
				DelphiFunctions.forceWindowFocus(getTitle());
		}
	}


	public String toString() {
		return "Finestra " + iFrameCode;
	}



	public UILoocupMenuBar getLoocupMenuBar() {
		// Created lazily on the first call and reused afterwards.
		if (iLoocupMenuBar == null) {
			iLoocupMenuBar = new UILoocupMenuBar(this);
		}
		return iLoocupMenuBar;
	}

	public JCheckBoxMenuItem getDebugMenuItem() {
		// Reads the field directly, so getLoocupMenuBar must have created the menu bar first.
		return iLoocupMenuBar.getDebugMenuItem();
	}

	public void setFrameCode(String aFrameCode) {
		iFrameCode = aFrameCode;
	}




	/**
	 * Maps display labels to directory paths and stores the XML tree built from them in
	 * FILES_STRUCT_DOCUMENT. Relative paths resolve against the working directory. Hashtable
	 * rejects null values, so every path getter used here must return a non-null value.
	 */
	public void loadFilesStruct() {
		Hashtable<String, String> vDirTable = new Hashtable<String, String>();
		vDirTable.put("Files di Cache", "." + File.separator + "LOOCUP_CAH");
		vDirTable.put("Dati dinamici", "." + File.separator + "LOOCUP_DAT");
		vDirTable.put("Icone", TelbetixIconUtility.getIconPath());
		vDirTable.put("Immagini", TelbetixImageUtility.getDefaultImagePath());
		vDirTable.put("Profili di collegamento", "." + File.separator
				+ "LOOCUP_PRF");
		vDirTable.put("Files di output", "." + File.separator + "LOOCUP_OUT");
		vDirTable.put("Files di script", "." + File.separator + "LOOCUP_SCP");

		vDirTable.put("Esempi", "." + File.separator + "LOOCUP_ESE");
		vDirTable.put("Setup", "." + File.separator + "LOOCUP_SET");
		// The temporary folder depends on the current server session ID, so it differs between
		// connections.
		vDirTable.put("Files temporanei", FileUtility.getLoocupTempFolder(
				getServerSessionID()).getAbsolutePath());
		vDirTable.put("Files di lavoro", "." + File.separator + "LOOCUP_WRK");
		vDirTable.put("Files Xml", "." + File.separator + "LOOCUP_XML");

		// The user folder is built under the home directory as Dati applicazioni/Loocup.
		vDirTable.put("Directory utente", System.getProperty("user.home")
				+ File.separator + "Dati applicazioni" + File.separator
				+ "Loocup");

		FILES_STRUCT_DOCUMENT = new FileExplorer2Xml(vDirTable, -1).getXml();
	}

	public void setFather(MainGuiFrame aFather) {
		iFather = aFather;
	}

	public MainGuiFrame getFather() {
		return iFather;
	}


	public JPanel getInternalPanel() {
		return iInternalPane;
	}

	// Returns the lowest numeric code not yet used by an opened frame
	public String buildFrameCode() {
		int i;
		// Example: with frames "0", "1" and "3" open, the loop stops at 2 and returns "2". With no
		// frames open it returns "0".
		for (i = 0; getOpenedFrames().containsKey("" + i); i++) {
		}
		return "" + i;
	}

	public void toggleShortPanel() {
		if (AUTH_CMDLINE) {
			iShortPathPanelVisible = !iShortPathPanelVisible;
			this.getButtonPanel().getShortPathPanel().setVisible(
					iShortPathPanelVisible);
			repaint();
			// When hiding, focus returns to the active panel, if a module is opened, since
			// getActivePanel is null otherwise.
			if (!iShortPathPanelVisible && getActivePanel() != null) {
				getActivePanel().requestFocus();
			}
		}
	}



	public boolean isShortPathPanelVisible() {
		return iShortPathPanelVisible;
	}

	public AbstractModulePanel getActivePanel() {
		// With an empty module stack this returns null even if iActivePanel still holds a panel.
		if (countOpenedModules() > 0) {
			return iActivePanel;
		}
		return null;
	}

	public UIButtonPanel getButtonPanel() {
		return iButtonPanel;
	}

	public String getFrameCode() {
		return iFrameCode;
	}

	public int countOpenedFrames() {
		return getOpenedFrames().size();
	}

	/**
	 * Returns the current transaction's frames if that table exists. Otherwise it returns null
	 * when the current session is the default one or the default session has no table, and the
	 * default session's frames in the remaining case. Any exception, for example a missing
	 * transaction, also gives null.
	 */
	public static Hashtable<String, MainGuiFrame> getOpenedFramesList() {
		try {
			String codConn = SessionManager.getInstance().getTransaction()
					.getClientSessionID();
			if (SessionManager.getInstance().getTransaction()
					.getOpenedFrames() != null) {
				return SessionManager.getInstance().getTransaction()
						.getOpenedFrames();
			}
			else if (SessionManager.getInstance().isDefaultSession(codConn)
					|| SessionManager.getInstance().getDefaultSession()
							.getOpenedFrames() == null) {
				return null;
			} else {
				return SessionManager.getInstance().getDefaultSession()
						.getOpenedFrames();
			}
		} catch (Exception e) {
			return null;
		}

	}

	public int countOpenedModules() {
		return iOpenedModules.size();
	}

	public Stack<UIStackableObject> getOpenedModulesList() {
		return iOpenedModules;
	}

	public boolean isPopupWindow() {
		return iPopWindows;
	}

	public UIHeaderPanel getHeaderPanel() {
		return iHeaderPanel;
	}

	public UIPreferredPanel getPreferredPanel() {
		return iPreferredPane;
	}


	/**
	 * For an AS400 connection it returns the master connection code of the AS400 session, or null
	 * if that session is absent. Otherwise it returns the client session ID, and null when there
	 * is no transaction. Unlike the getters below, it catches no exception.
	 */
	public static String getServerSessionID() {
		if (SessionManager.getInstance().getTransaction() != null) {

			if (SessionManager.getInstance().getTransaction()
					.isAS400TelbetixConnection()) {

				if (SessionManager.getInstance().getTransaction()
						.getAs400Session() != null) {
					return SessionManager.getInstance().getTransaction()
							.getAs400Session().getCodConnAS400Master();
				}
				return null;

			}

			return SessionManager.getInstance().getTransaction()
					.getClientSessionID();
		}
		return null;

	}

	@Deprecated
	public static String getSessionID() {
		return getServerSessionID();
	}

	public static String getDefaultServerSessionID() {
		return iDefaultServerSessionID;
	}

	public static void setDefaultServerSessionID(
			String aDefaultServerSessionID) {
		iDefaultServerSessionID = aDefaultServerSessionID;
	}


	/**
	 * Returns true when messages are disabled globally, whatever the input. Otherwise it returns
	 * true only if the input's graphic mode equals GRAPH_MODE_BCH. A null input therefore depends
	 * on the global flag alone.
	 */
	public static boolean isBatchMode(UIFunInputStructure aFunInpStr) {
		if (MainApplication.isMessagesDisabled()) {
			return true;
		}
		if (aFunInpStr != null) {
			String vMode = aFunInpStr.getModoGrafico();
			if (UIFunInputStructure.GRAPH_MODE_BCH.equals(vMode)) {
				return true;
			}
		}
		return false;
	}

	public static String getClientSessionID() {
		try {
			return SessionManager.getInstance().getTransaction()
					.getClientSessionID();
		} catch (Exception e) {
			return null;
		}
	}

	@Deprecated
	public static String getCodiceConnessione() {
		return getClientSessionID();
	}

	@Deprecated
	public static String getCodiceAmbienteStatic() {
		try {
			return SessionManager.getInstance().getTransaction()
					.getIngressoUtente();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getEnvironmentCode() {
		try {
			return SessionManager.getInstance().getTransaction()
					.getEnvironmentCode();
		} catch (Exception e) {
			return null;
		}
	}

	
	@Deprecated
	public static String getDescAmbiente() {
		try {
			return SessionManager.getInstance().getTransaction()
					.getEnvironmentCode();
		} catch (Exception e) {
			return null;
		}
	}

	public void exit(boolean aControlledExit) {
		exit(aControlledExit, null, false,false);
	}

	public void exit(boolean aControlledExit, boolean aNoMessage) {
		exit(aControlledExit, null, false, aNoMessage);
	}

	/**
	 * The exit flag is set first, and every path that cancels the exit clears it again before
	 * returning. The closeApplication call at the end runs unless one of those returns is taken.
	 */
	private void exit(boolean aControlledExit, String alternativeMessage,
			boolean aRestart, boolean aNoMessage) {
		MainApplication.setExitRequestedFromUser(true);
		LoocupSession ls = SessionManager.getInstance().getTransaction();
		logMainGuiFrameExit("MainGuiFrame.exit()");
		// Server, service and web app modes skip history saving, hints, chronology and panel
		// settings.
		boolean vIsInteractive = MainApplication.SERVER == false
				&& MainApplication.SERVICE == false
				&& MainApplication.isWEBAPP() == false;
		// A failure here is only logged, so shutdown continues.
		try {
			if (ls != null && vIsInteractive && OBJECT_FIELD_HISTORY_PERSISTENT) {
				UIObjectField.saveHistoryInFile(ls.getUser(), ls.getEnvironmentCode());
			}
		} catch (Throwable t) {
			LogManager.log(LogManager.LOGGER.ALL,
					"Closing Loocup. Controlled Exception -  Error saving object Field History",
					t);
		}
		try {
			if (ls != null && ls.isConnected() && vIsInteractive && UIHintDialog.getVisualizableState()) {
				UIHintDialog.loadNextHint();
			}
		} catch (Throwable t) {
			LogManager
			.log(
					LogManager.LOGGER.ALL,
					"Closing Loocup. Controlled Exception -  Error loading next Hint",
					t);
		}
		try {
			
			// Active flows always trigger a confirmation, even when messages are disabled.
			// aNoMessage forces answer 0, which stops all flows and proceeds.
			if (UIFlowService.hasActiveFlows()) {
				int vResponse = aNoMessage ? 0
						: ExtendedOptionPane
								.showQuestionDialog(
										this,
										LangManager
												.getMessage("TIT.0034"),
										LangManager
												.getMessage("MSG.0449"),
										0,
										1);
				// Only answer 1 cancels here, while the branch below cancels on any non-zero
				// answer.
				if (vResponse == 1) {
					MainApplication.setExitRequestedFromUser(false);
					return;
				}
				else{
					UIFlowService.stopAllFlows();
				}
			} else if (MainApplication.isMessagesDisabled() == false) {
				int vResponse = aNoMessage ? 0
						: ExtendedOptionPane
								.showQuestionDialog(
										this,
										LangManager
												.getMessage("TIT.0034"),
										alternativeMessage == null ? LangManager
												.getMsgDef("MSG.0471",
														"Confermi la chiusura di Looc.Up?")
												: alternativeMessage,
										0,
										1);
				if (vResponse != 0) {
					MainApplication.setExitRequestedFromUser(false);
					return;
				}
				
				if (aRestart){
					try{
						// Any failure while requesting the restart action is ignored, and the exit
						// continues.
						SessionManager.getInstance().getTransaction().guiActionRequested("F(INT;JA_00_10;SER.STS) 1(J1;MNU;SER.STS)");
					} catch (Exception e){
						
					}
					
				}
			}

			Telbetix.smec_s.utility.LogManager.log(
					Telbetix.smec_s.utility.LogManager.LOGGER.BAS, 2,
					"Exit requested.");



			// Prompts only for a controlled exit with messages allowed. One session uses MSG.0010;
			// with more, MSG.0011 receives the count, for example "3".
			int vActive5250Sessions = get5250SessionManager()
					.countActiveSessions();
			if (vActive5250Sessions > 0 && aControlledExit && !aNoMessage) {
				int vResponse = 1;
				if (vActive5250Sessions == 1) {
					vResponse = ExtendedOptionPane
							.showQuestionDialog(
									this,
									LangManager
											.getMessage("TIT.0034"),
									LangManager
											.getMessage("MSG.0010"),
									0,
									1);
				} else {
					vResponse = ExtendedOptionPane
							.showQuestionDialog(
									this,
									LangManager
											.getMessage("TIT.0034"),
									LangManager
											.getMessage(
													"MSG.0011",
													"" + vActive5250Sessions),
									0,
									1);
				}
				if (vResponse == 1) {
					MainApplication.setExitRequestedFromUser(false);
					return;
				}
			}

			// Offers cancel, discard, save or manage for deferred events. Without a controlled
			// exit, with aNoMessage, or with no pending event, the else branch deletes the event
			// file.
			if (aControlledExit && !aNoMessage && EvtManager.hasPendingEvent()) {
				Object[] vOptions = { LangManager.getMsgDef("MSG.0001",
						"Annulla"), LangManager.getMsgDef("MSG.0779",
						"Esci senza salvare"), LangManager.getMsgDef(
						"MSG.0780", "Salva ed esci"), LangManager.getMsgDef(
						"MSG.0781", "Vai in gestione") };
				int vResp = ExtendedOptionPane.showOptionDialog(
						getFocusedGuiFrame(), LangManager.getMsgDef(
								"TIT.0034", "Attenzione"), LangManager
								.getMsgDef("MSG.0782",
										"Sono presenti eventi a gestione posticipata."),
						vOptions);

				switch (vResp) {
				case 0: {
					MainApplication.setExitRequestedFromUser(false);
					return;
				}
				// Discards the deferred events and continues closing.
				case 1: {
					EvtManager.deleteFile();
					break;
				}
				// Runs the save function and clears the exit flag, yet the break still lets the
				// closing steps below run.
				case 2: {
					String vFun = "F(INT;JA_00_16;LAT.SAV)";
					UIFunctionDecoder vFunDec = new UIFunctionDecoder(vFun);
					UIExternalListenersManager.exec(this,
							vFunDec.getFunInput());
					MainApplication.setExitRequestedFromUser(false);
					break;
				}
				// Opens event management and cancels the exit.
				case 3: {
					try {
						SessionManager
								.getInstance()
								.getTransaction()
								.guiActionRequested(
										"F(EXD;*SCO;)2(MB;SCP_SCH;EVTLAT)");
					} catch (Exception e) {

					}

					MainApplication.setExitRequestedFromUser(false);

					return;
				}
				}
				// Any answer outside 0 to 3 matches no case, so the exit continues and the event
				// file is kept.
				LogManager.logSYSOUT("Risposta=" + vResp);
			} else {
				EvtManager.deleteFile();
			}
			if (MainApplication.SERVER == false
					&& MainApplication.SERVICE == false
					&& MainApplication.isWEBAPP() == false) {
				saveChronology();

				// Only the active panel saves its settings; other stacked modules are not asked
				// to.
				AbstractModulePanel vPanelToClose = getActivePanel();
				if (vPanelToClose != null) {
					vPanelToClose.saveSettingsOnExit();
				}
			} 
			if (CONSOLE_DIALOG != null) {
				CONSOLE_DIALOG.dumpConsole();
			}
		} catch (Throwable vT) {
			LogManager.log(LogManager.LOGGER.BAS,
					"Error in exit procedure. ", vT);
		}
		

		SessionManager.getInstance().closeApplication(true);

	}

	/**
	 * Time of the previous exit log write in milliseconds; 0 means none has happened.
	 */
	long last = 0;
	File iExitLogFile = null;
	/**
	 * Format used for the timestamp at the start of each exit log line.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy-HH.mm.ss.SSS");

	/**
	 * Writes at most once per frame instance. iExitLogFile is set before the write, so later calls, and
	 * retries after a failed write, return immediately. For server "abc" and client "x1" the file
	 * is ABC_X1CLOSE_OPERATION.log. With no server ID it is _X1CLOSE_OPERATION.log.
	 */
	private void logMainGuiFrameExit(String aMsg) {
		if (iExitLogFile != null)
			return;
		LoocupSession ls = SessionManager.getInstance().getDefaultSession();
		try {
			if (ls != null) {
				StringBuilder fileName = new StringBuilder();
				if (ls.getServerSessionID() != null) {
					fileName.append(ls.getServerSessionID().toUpperCase());
				}
				fileName.append("_").append(
						ls.getClientSessionID().toUpperCase()).append(
						"CLOSE_OPERATION.log");
				iExitLogFile = new File(FileUtility
						.getLoocupAPPDATASubFolder("LOG"),
						fileName.toString());
				// Milliseconds since last, or 0 while last is still 0.
				long delta = (last > 0) ? (System.currentTimeMillis() - last)
						: 0;
				last = System.currentTimeMillis();
				// Appends one line: timestamp, tab, delta, tab, message, CRLF.
				FileUtility
						.write(
								sdf.format(Calendar.getInstance().getTime())
										+ "\t" + delta + "\t" + aMsg + "\r\n",
								iExitLogFile, true);
			} else {
				// No file is written and iExitLogFile stays null, so a later call tries again.
				System.out
						.println("Sessione Nulla. Non riesco a scrivere informazioni sulla chiusura");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized so that concurrent notifications set the ready flags one at a time.
	 * SMEUICLT_PORT is checked before SMETRAY_PORT, so when both ports are equal only the 5250
	 * module is marked ready. A type with no registered external module is ignored.
	 */
	public synchronized void notifyExternalModuleInitialization(
			int aExternalModuleType) {
		if (aExternalModuleType == SMEUICLT_PORT)
		{
			MainApplication.setTELNET5250_MODULE_READY(true);
		} else if (aExternalModuleType == SMETRAY_PORT)
		{
			MainApplication.setSMETRAY_MODULE_READY(true);
		} else {
			UIExternalModule vExtModule = UIExternalModulesManager
					.getExternalModule(aExternalModuleType);
			if (vExtModule != null) {
				vExtModule.setReady(true);
			}
		}
	}

}
