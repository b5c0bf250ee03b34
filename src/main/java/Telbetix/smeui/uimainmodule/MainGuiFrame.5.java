/*
 * Runs the main Swing window and keeps a stack of opened modules, which are internal panels or
 * requests to external modules. The top of the stack is the active module. Undo pops it and shows
 * the next one, either inside this frame or by sending the undo to the external module on its
 * port. When the stack empties, control moves to a father frame. Static helpers find the session's
 * principal frame (key "0"), keep the shared chronology XML and refresh cart and chronology views
 * in the bottom tree module. initialize loads history, chronology, first menu and pending events
 * in that order.
 */
package Telbetix.smeui.uimainmodule;
import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.utility.CursorUtility;
import Telbetix.smec_s.utility.GarbageUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smec_s.utility.autoclosingwindow.AutoCloseInterface;
import Telbetix.smec_s.utility.nativefun.DelphiFunctions;
import Telbetix.smeui.uicart.UICart;
import Telbetix.smeui.uicommand.UILoocupMenuBar;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.GuiEventFinishedListener;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uimainmodule.events.UndoEvent;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.uiexternalevents.EvtManager;
import Telbetix.smeui.uiobjectfield.UIObjectField;
import Telbetix.smeui.uiprogramcall.UIProgramCall;
import Telbetix.smeui.uiprogramcall.UIProgramCallListener;
import Telbetix.smeui.uitree.UITreeModule;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.EmptyStackException;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Stack;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Implementazione di generazione frame entry point.
 */
public class MainGuiFrame extends JFrame implements GuiEventListener, UIProgramCallListener, 
							GuiEventFinishedListener, WindowFocusListener, AutoCloseInterface {

	/**
	 * Built once at class load from the user directory plus LOOCUP_SET/CFG/application.xml.
	 */
	private static final String CONFIG_FILE_PATH = SystemUtils.USER_DIR + File.separator + "LOOCUP_SET" + File.separator
			+ "CFG" + File.separator + "application.xml";
	
	/**
	 * Shared by all frames and must be loaded before either updateChronology overload runs, since
	 * both call getRootElement on it directly.
	 */
	public static Document CHRONOLOGY_DOCUMENT = null;

	/**
	 * When true, initialize loads the ObjectField history from file for the current user and
	 * environment.
	 */
	public static boolean OBJECT_FIELD_HISTORY_PERSISTENT = true;
	
	/**
	 * Compared with an external module's port in showLastPanelInStack to choose the 5250 session
	 * manager path instead of a UIExternalInvoker.
	 */
	public static int SMEUICLT_PORT = 0;
	
	/**
	 * Copied from MainApplication.DEBUG when the frame is built and gates the undo log messages.
	 */
	public boolean DEBUG = MainApplication.DEBUG;
	
	//Stack dei moduli aperti

	String iFrameCode = null;
	
	/**
	 * Index 0 holds the first module pushed, which getFirstModuleInFramePrincipale reads, and the
	 * top holds the active module.
	 */
	@SuppressWarnings("unchecked")
	Stack<UIStackableObject> iOpenedModules = new Stack<UIStackableObject>();//Campo nuovo gestione stack grafico
	
	/**
	 * When false, undo never pops the last remaining module; when true, popping it hides this
	 * frame and hands control to the father.
	 */
	@SuppressWarnings("unused")
	private boolean iPopWindows = false;

	/**
	 * Frame reactivated when this frame's stack empties during undo; it is replaced by the
	 * principal frame if null or if its own stack is empty.
	 */
	MainGuiFrame iFather = null;
	
	private UIProgramCall iActiveCall = null;
	
	UILoocupMenuBar iLoocupMenuBar = null;
	
	/**
	 * Stack code of the module most recently popped by undo.
	 */
	private String iUndoPreviousModuleCode;
	/**
	 * Set to the top module at every undo request, even one that is then refused.
	 */
	private UIStackableObject iModuleBeforeUndo;

	/**
	 * Passed with the start function to callFirstFuncion during initialize when not standalone.
	 */
	Document iFirstXmlAsDoc = null;


	/**
	 * Verifica se il thread stà aspettando l'inizio di un nuovo evento.
	 * Nel caso ritorna true.
	 */
	private static boolean isWaitingForNextEvent(StackTraceElement[] currentStack) { 
		// Logs the stack, then matches a thread idle in the event queue: native Object.wait, then
		// non-native Object.wait, then EventQueue.getNextEvent; any exception, such as a stack
		// shorter than three frames, gives false.
		try { 
			LogManager.logSYSOUT( "***************** stack *****************");
			LogManager.logSYSOUT(stackTraceToString(currentStack));
			
			return stackTraceElementIs(currentStack[0], "java.lang.Object", "wait", true)
				&& stackTraceElementIs(currentStack[1], "java.lang.Object", "wait", false)
				&& stackTraceElementIs(currentStack[2], "java.awt.EventQueue", "getNextEvent", false); 
		} catch (Exception e) { 
			return false; 
		} 
	} 
	 
	private static boolean stackTraceElementIs(StackTraceElement e, String className, 
			String methodName, boolean isNative) { 
			// All three must match, and the native flag must be equal, not just set.
			return e.getClassName().equals(className) 
				&& e.getMethodName().equals(methodName) 
				&& e.isNativeMethod() == isNative; 
	}
	
	
	private static boolean checkForDeadlock() { 
			// findMonitorDeadlockedThreads returns null when no thread is deadlocked on monitors,
			// which yields false after logging.
			ThreadMXBean threadBean = ManagementFactory.getThreadMXBean(); 
			long[] threadIds = threadBean.findMonitorDeadlockedThreads(); 
	 
			if (threadIds == null) { 
				LogManager.logSYSOUT("No deadlock found!"); 
				return false; 
			} 
	 
			// Integer.MAX_VALUE as depth requests full stacks, so each deadlocked thread is logged
			// with its lock, its owner and every frame.
			ThreadInfo[] threadInfos = threadBean.getThreadInfo(threadIds, Integer.MAX_VALUE); 
	 
			for (ThreadInfo info : threadInfos) { 
				LogManager.logSYSOUT( "Thread #" + info.getThreadId() + " " 
					+ info.getThreadName() + " (" + info.getThreadState() 
					+ ") waiting on " + info.getLockName() 
					+ " held by " + info.getLockOwnerName() 
					+ stackTraceToString(info.getStackTrace())); 
			} 
	 
			return true; 
	} 
	
	
	/**
	 * Each element becomes a newline, four spaces and the element text; an empty array yields an
	 * empty string.
	 */
	private static String stackTraceToString(StackTraceElement[] stackTrace) { 
		StringBuilder result = new StringBuilder(); 
		for (StackTraceElement stackTraceElement : stackTrace) { 
			String indentation = "    "; 
			result.append("\n" + indentation + stackTraceElement); 
		} 
		return result.toString(); 
	}
	
	

	
	/**
	 * Cancels an event: a popup frame is dropped from the opened frames map by its code, then the
	 * cursor is reset and the top panel is shown without refresh.
	 */
	private void annullGuiEventRequest(GenericGuiEvent evt, MainGuiFrame vFrame) {

		
		if(evt.isPopupRequested()) {
			getOpenedFrames().remove(vFrame.getFrameCode());
		} 

		CursorUtility.setDefaultCursor(this);
		
		//Nascondere quella con il Notify e disegnare quella di livello precendente.
		showLastPanelInStack(false);
		
		
	}
	
	
	private void undo(UndoEvent aEvt) {

		if(DEBUG) LogManager.logSYSOUT("Ricevuto richiesta di undo da finestra " + aEvt.getRequesterCode());
		
		// Clears the father's modal frame code first, so it is reset even when the undo is refused
		// below.
		if(getFather() != null) getFather().setModalFrameCode(null);
		
		UIStackableObject vCurrentModule = null;
		
		try {
			// Peek, not pop, so a refused undo leaves the stack intact; an empty stack removes
			// this frame from the opened frames map and stops.
			vCurrentModule = iOpenedModules.peek(); //Leggo modulo current ma non lo tiro fuori ancora dallo stack.
		}
		catch (EmptyStackException vExc) {
			getOpenedFrames().remove(iFrameCode);
			return;
		}
		
		iModuleBeforeUndo = vCurrentModule;

		// A single module with iPopWindows false is the frame's root and is never popped; only
		// cursor and focus are restored.
		if (iOpenedModules.size() == 1 && iPopWindows == false) {
			
			if (vCurrentModule instanceof UIExternalObjRequest){
			} 
			CursorUtility.setDefaultCursor(this);
			this.requestFocus();
			return;
		}
		
		if (iOpenedModules.isEmpty()) {
			if(DEBUG) LogManager.logSYSOUT("WARNING: Stack vuoto. Richiesta di undo ignorata");
		}
		else {
			
			// Captured before the pop because this panel is destroyed only after the next module
			// has been shown.
			AbstractModulePanel vCurrentGraphicModule = getActivePanel();

			vCurrentModule = iOpenedModules.pop(); //Tiro fuori dallo stack il modulo current
			
			iUndoPreviousModuleCode = vCurrentModule.getStackCode();

			// Settings are saved before destroy runs below.
			if (vCurrentModule instanceof AbstractModulePanel) ((AbstractModulePanel) vCurrentModule).saveSettingsOnExit();


			// An emptied stack with iPopWindows hides this frame and, if the event asks, makes the
			// father show its own top; otherwise the new top is shown here, with the popped module
			// supplying the notify text.
			if (iOpenedModules.isEmpty()) {
				if (iPopWindows){
					setVisible(false);
					if (iFather == null || iFather.getOpenedModulesList().isEmpty()) {
						iFather = getFramePrincipale();
					}
					if(aEvt.isShowFather()) iFather.reactivate(aEvt.isRefreshRequested(), this, vCurrentModule);
					getOpenedFrames().remove(iFrameCode);
				}
			}
			else showLastPanelInStack(aEvt.isRefreshRequested(), vCurrentModule);

			// Runs after the replacement is on screen, and only when the popped module was a
			// panel.
			if (vCurrentModule instanceof AbstractModulePanel) {
				vCurrentGraphicModule.destroy();
				GarbageUtility.freeComponent(vCurrentGraphicModule);
			}
			vCurrentModule = null;
			vCurrentGraphicModule = null;
		}
	}
	
	
	/**
	 * Riattiva l'ultimo modulo attivo nel frame corrente
	 * e chiude il frame che ha richiesto l'undo.
	 */
	public void reactivate(boolean aRefreshRequested, MainGuiFrame aOldFrame, UIStackableObject aUndoRequesterModule) {

		// The old frame must be registered under its code in the opened frames map, because the
		// removed value is used without a check.
		showLastPanelInStack(aRefreshRequested, aUndoRequesterModule);
		
		final MainGuiFrame vOldFrame = getOpenedFrames().remove(aOldFrame.iFrameCode);
		vOldFrame.unregisterLoocupMenuItem();
		// Deferred to the event thread so disposal happens after the current event handling
		// finishes.
		SwingUtilities.invokeLater(new Runnable() {
		    public void run () {
				vOldFrame.dispose();
		    }
		});

	}
	

	public static String getConfigFilePath(){
		return CONFIG_FILE_PATH;
	}
	
	/**
	 * Restituisce il frame principale della sessione corrente o, in mancanza, di quella di default.
	 * In modalita' web application ritorna null.
	 */
	public static MainGuiFrame getFramePrincipale(){
		
		if(MainApplication.isWEBAPP()) return null;
		
		MainGuiFrame frame = null;
		try {
			// Looks for key "0" in the current transaction's frames, then in the default session's
			// frames when the current session is not the default; any exception is printed and
			// null returned.
			String codConn = SessionManager.getInstance().getTransaction().getClientSessionID();
			if(SessionManager.getInstance().getTransaction().getOpenedFrames() != null){
				frame = SessionManager.getInstance().getTransaction().getOpenedFrames().get("0");
			}
			if(frame == null && !SessionManager.getInstance().isDefaultSession(codConn)
					&& SessionManager.getInstance().getDefaultSession().getOpenedFrames() != null){
				frame = SessionManager.getInstance().getDefaultSession().getOpenedFrames().get("0");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return frame;
	}
	
	/**
	 * The EmptyStackException is what lets showLastPanelInStack do nothing on an empty stack.
	 */
	public UIStackableObject getLastModuleInStack() throws EmptyStackException {
		return iOpenedModules.peek();
	}
	
	public void showLastPanelInStack(boolean aRefreshRequested){
		showLastPanelInStack(aRefreshRequested, (String) null);
	}
	
	public void showLastPanelInStack(boolean aRefreshRequested, UIStackableObject aUndoRequesterModule){
		
		// With a null module nothing is shown at all; otherwise the module's notify text is passed
		// on.
		if(aUndoRequesterModule != null){
			UIFunInputStructure vUndoRequestedFunStr = aUndoRequesterModule.getFunInputStructure();
			String vNotifyText = vUndoRequestedFunStr.getNotify();
			showLastPanelInStack(aRefreshRequested, vNotifyText);
		}
	}
	
	/**
	 * Mostra l'ultimo modulo nello stack: un panel interno oppure un modulo esterno
	 * a cui viene inoltrata la richiesta di undo.
	 */
	public void showLastPanelInStack(boolean aRefreshRequested, String aNotifyText){
		
		// Panels are shown, and refreshed if asked, only when the window can take focus, and OS
		// focus is then forced by title. External requests go to the 5250 manager or an invoker by
		// port, then are registered as the active mirror while this frame hides.
		try {
			UIStackableObject vStackObj = getLastModuleInStack();
			String vNotifyText = aNotifyText;
			
			if(vStackObj.getObjectType() == "ABSTRACT_MODULE_PANEL"){
				if(getFocusableWindowState()){
					showPanel((AbstractModulePanel) vStackObj, false);
					if(aRefreshRequested) refreshActivePanel();
				}
				else requestFocus();
				DelphiFunctions.forceWindowFocus(getTitle());
			}
			else if(vStackObj.getObjectType() == UIExternalObjRequest.OBJECT_TYPE){
				UIExternalObjRequest vExtReqObj = (UIExternalObjRequest) vStackObj;
				String vExtFrameCode = vExtReqObj.getStackCode();
				
				if(vExtReqObj.getExternalModulePort() == SMEUICLT_PORT){
					get5250SessionManager().undoRequest(vExtFrameCode);
					try {
						// A 200 ms pause separates the undo request from forcing focus; an
						// interruption is logged and the flow continues.
						Thread.sleep(200L);
					} catch (InterruptedException vExc) {
						LogManager.error(vExc);
					}
					// The target window title is the server session ID, a dash and the frame code,
					// e.g. "S1" and "3" give "S1-3".
					DelphiFunctions.forceWindowFocus(getServerSessionID() + "-" + vExtFrameCode);
				}
				else{
					UIExternalInvoker vExtInvoker = new UIExternalInvoker(vExtReqObj.getExternalModulePort());
					vExtInvoker.undoRequestManager(this, vExtFrameCode, vNotifyText);
					try {
						Thread.sleep(200L);
					} catch (InterruptedException vExc) {
						LogManager.error(vExc);
					}
					DelphiFunctions.forceWindowFocus(getServerSessionID() + "-" + vExtFrameCode);
				}
				
				registerExtMirrorPanelAsActive(vExtReqObj);
				if(isVisible()) setVisible(false);
			}
			else{
				LogManager.logSYSOUT("Errore logico: nello stack c'e' un oggetto di tipo sconosciuto. Controlla, controlla..");
				CursorUtility.setDefaultCursor(this);
			}
		}
		catch (EmptyStackException e) {
		}
	}
	
	/**
	 * Aggiunge alla cronologia una voce con il campo time.
	 */
	public static void updateChronology(String aText, String aExec){
		
		// Appends an Oggetto entry with Tipo "**", text, exec and current millis. Unless the text
		// is "Nessuna Descrizione" in any case, every entry with the same exec, the new one
		// included, takes the new text. The chronology view is refreshed even after an error.
		Element vRootEl = CHRONOLOGY_DOCUMENT.getRootElement();
		if(vRootEl != null)
		{
			try{
				long vNow = GregorianCalendar.getInstance().getTimeInMillis();
				String vNewExec = aExec;
				vRootEl.addElement("Oggetto").addAttribute("Tipo", "**").addAttribute("Testo", aText).addAttribute("Exec", vNewExec).addAttribute("Time", String.valueOf(vNow)); 
				if(!"Nessuna Descrizione".equalsIgnoreCase(aText)){
					String vF = UIXmlUtilities.encodeString(vNewExec);
					vF = StringUtility.replace(vF, "'", "&apos;");
					// The exec is encoded and its apostrophes are turned into &apos; because the
					// XPath literal is in single quotes.
					List vLista = vRootEl.selectNodes("Oggetto[@Exec='" + vF  + "']");
					for(int i = 0 ; i < vLista.size(); i++){
						Element vEntry = (Element)vLista.get(i);
						vEntry.addAttribute("Testo", aText);
					}
				}
			}catch (Exception e) {
				LogManager.error(e);
			}
			
		}
	
		refreshChronology();
		
	}
	
	/**
	 * Aggiunge alla cronologia una voce con il campo time.
	 */
	private static void updateChronology(String aText, String aExec, boolean aOld){
		
		// Same as the public overload, but the XPath literal is in double quotes with no
		// apostrophe replacement, and older entries are relabelled only when more than one entry
		// matches.
		Element vRootEl = CHRONOLOGY_DOCUMENT.getRootElement();
		
		if(vRootEl != null){
			try{
				long vNow = GregorianCalendar.getInstance().getTimeInMillis();
				String vNewExec = aExec;
				vRootEl.addElement("Oggetto").addAttribute("Tipo", "**").addAttribute("Testo", aText).addAttribute("Exec", vNewExec).addAttribute("Time", String.valueOf(vNow)); 
				if(!"Nessuna Descrizione".equalsIgnoreCase(aText)){
					List vList = vRootEl.selectNodes("Oggetto[@Exec=\"" + UIXmlUtilities.encodeString(vNewExec) + "\"]");
					if(vList.size() > 1){
						for(int i = 0 ; i < vList.size(); i++){
							Element vEntry = (Element)vList.get(i);
							vEntry.addAttribute("Testo", aText);
						}
					}
				}
			}catch (Exception e) {
				LogManager.error(e);
			}
		}
	
		refreshChronology();
		
	}
	
	public static void refreshCartsPanel() {
		
		// Only a UITreeModule at the bottom of the principal frame's stack is refreshed; a missing
		// frame or an empty stack gives null, which fails the instanceof test.
		if (getFirstModuleInFramePrincipale() instanceof AbstractModulePanel) {
			
			AbstractModulePanel vPanel = (AbstractModulePanel) getFirstModuleInFramePrincipale();
			
			if (vPanel != null && vPanel instanceof UITreeModule) ((UITreeModule)vPanel).reloadCartsPanel();
		}
	}
	
	public static void refreshChronology() {
		
		if (getFirstModuleInFramePrincipale() instanceof AbstractModulePanel) {
			
			AbstractModulePanel vPanel = (AbstractModulePanel) getFirstModuleInFramePrincipale();
			
			if (vPanel != null && vPanel instanceof UITreeModule) ((UITreeModule)vPanel).reloadChronology();
		}
	}
	
	
	/**
	 * Clears the preferred functions from the cart, then redraws the carts panel.
	 */
	public static void cleanPreferred(){
		UICart.clearFunctions();
		refreshCartsPanel();
	}
	
	public static void cleanObjectCart(){
		UICart.clearObjects();
		refreshCartsPanel();
	}
	
	
	/**
	 * Returns the first pushed module of the principal frame, or null when there is no such frame
	 * or its stack is empty.
	 */
	public static UIStackableObject getFirstModuleInFramePrincipale(){
		
		MainGuiFrame vMainFrame = getFramePrincipale();
		if(vMainFrame == null){
			return null;
		}
		
		@SuppressWarnings("unchecked")
		Stack<UIStackableObject> vModuleStack = vMainFrame.getOpenedModulesList();
		
		if (vModuleStack == null) return null;		
		
		if(vModuleStack.isEmpty()) return null;
		
		if (vModuleStack.firstElement() != null) return vModuleStack.firstElement();
		else return null;
	}

	public boolean isActiveProgramCall() {
		return iActiveCall != null;
	}

	public void setActiveProgramCall(UIProgramCall aProgramCall) {
		iActiveCall = aProgramCall;
	}

	public static boolean isAS400Connected(){
		return AbstractNetServer.getInstance().isAS400Connected();
	}

	/**
	 * Inizializza
	 */
	void initialize() throws ErrorReadingFirstMenuException {
		
		// Order matters: history and chronology load before the first menu, so the chronology
		// document exists before any later update.
		if (OBJECT_FIELD_HISTORY_PERSISTENT) UIObjectField.loadHistoryFromFile(getUser(), getDescAmbiente());
		LogManager.logStartup("TIM", "HSTLOAD", "Caricata history ObjectField", "");
		
		loadChronology();
		LogManager.logStartup("TIM", "CROLOAD", "Caricata cronologia", "");

		setJavaModuleVersion(MainApplicationInfo.getJavaModuleVersion());
		LogManager.logStartup("TIM", "JAVAVER", "Settata versione modulo Java", "");
		
		// The start function is always loaded, but it is called immediately only outside
		// standalone mode.
		String vFunzioneStart = loadFirstMenuForEnvironment(false);
		if(!MainApplication.STANDALONE){
			callFirstFuncion(vFunzioneStart, iFirstXmlAsDoc);
		}
		LogManager.logStartup("TIM", "MNULOAD", "Caricato menu iniziale per ambiente", "");
		if(iLoocupMenuBar != null) iLoocupMenuBar.setVisible(true);

		
		EvtManager.loadPendingEvent();
		
		// The tray icon is flagged only after pending events are loaded; an InterruptedException
		// there is logged and startup continues.
		if(EvtManager.hasPendingEvent()) 
			try {
				MainApplication.TRAY_ICON.setLaterEventExist(true);
			} catch (InterruptedException e) {
				LogManager.error(e);
			}
		
		LogManager.logStartup("TIM", "PENDEVT", "Caricati eventi pendenti (se definiti)", "");		
		
		
	}

}
