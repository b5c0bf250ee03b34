/*
 * Builds a Swing menu bar from XML menu descriptions and runs menu commands by code. The
 * constructor first prepares the shared authorization masks from the panel's Setup element. It
 * then makes sure the static base menu document exists, built on the event dispatch thread from
 * menubar.xml plus any application menu items. Next it fills one main menu from that document,
 * appends the MNU items of the current panel's UIPopup section, applies authorization to the
 * finished tree and assigns mnemonics. executeMenuItem sends a code such as "DBG.XML" to a handler
 * chosen by its first three characters. setApplicationMenu clears the shared document so the next
 * bar built rebuilds it.
 */
package Telbetix.smeui.uicommand;

import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.net.as400.AS400NetServer;
import Telbetix.smec_s.net.as400.SecureAS400NetServer;
import Telbetix.smec_s.utility.CursorUtility;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smec_s.utility.FrameUtilities;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.MenuMnemoricBuilder;
import Telbetix.smec_s.utility.RunProgram;
import Telbetix.smec_s.utility.TelbetixIconUtility;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smec_s.utility.log.LogUtility;
import Telbetix.smeui.uicommon.XmlDebug;
import Telbetix.smeui.uicommon.uixmlservice.UIGlobalHistoryManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uiimage.UIImageProducerDialog;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.ErrorReadingFirstMenuException;
import Telbetix.smeui.uimainmodule.ExtRequestMirrorPanel;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainApplicationInfo;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.MainGuiFrame_AboutBox;
import Telbetix.smeui.uimainmodule.MainGuiFrame_AboutBox_Compatibility;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.UIStackableObject;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uitelnet5250.UITelnet5250Dialog;
import Telbetix.smeui.uiutilities.UICacheEngine;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Each instance is bound to the frame that receives its actions and, optionally, to a panel whose
 * XML supplies the authorization setup and extra popup items; the parsed base menu is shared by
 * every instance.
 */
public class UILoocupMenuBar extends JMenuBar {
	
	private static final long serialVersionUID = 1L;
	public static int SECURITY_AUTH_LEVEL				= 30;

	/**
	 * Owner for dialogs and wait cursors, and the target of the guiActionRequested and preview
	 * calls made by the command handlers.
	 */
	MainGuiFrame iMainGuiFrame = null;
	/**
	 * Null when the bar is built from a frame alone; then insertSpecificModuleItems falls back to
	 * the last XML read from history, and initializeAuthorization finds no Setup.
	 */
	AbstractModulePanel iPanel = null;

	/**
	 * Shared across all bars, built lazily by the first constructor and reset to null by
	 * setApplicationMenu; getBaseMenuXML reads it without a null check, so a bar must have been
	 * constructed first.
	 */
	private static Document BASE_MENU_DOCUMENT = null;
	/**
	 * Its Oggetto children are copied into the base document only when that document is built, so
	 * a new value affects only bars built after the document is reset.
	 */
	public static Element APPLICATION_MENU_ELEMENT = null;

	/**
	 * Document of the panel, or of the previous XML read from history, that supplied the
	 * module-specific items.
	 */
	Document iPanelDocument = null;

	/**
	 * Setup child of the panel's root, filled by initializeAuthorization; also written out by
	 * DBG.AUT, which does nothing while it is null.
	 */
	private Element iSetupEl	= null;

	/**
	 * Uses the principal frame and no panel, so no Setup is read and module items come from
	 * history.
	 */
	public UILoocupMenuBar() {
		this(MainGuiFrame.getFramePrincipale());
	}

	public UILoocupMenuBar(MainGuiFrame aMainGuiFrame) {
		this(aMainGuiFrame, null);
	}

	/**
	 * The order of steps matters: masks are initialized first, then every menu is built, then
	 * applyAuthorization walks the finished tree, and MenuMnemoricBuilder runs last so it sees
	 * every item that was added.
	 */
	public UILoocupMenuBar(MainGuiFrame aMainGuiFrame, AbstractModulePanel aPanel) {
		iMainGuiFrame = aMainGuiFrame;
		iPanel = aPanel;
		initializeAuthorization();
		// The base document is built once, always on the event dispatch thread; from another
		// thread invokeAndWait blocks until the build ends. If the wait is interrupted or the
		// build throws, the error is only logged and the document may still be null.
		if(BASE_MENU_DOCUMENT == null){
			if(SwingUtilities.isEventDispatchThread()){
				buildBaseMenuDocument();
			}else {
				try{
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							buildBaseMenuDocument();
						}
					});
				}catch (InterruptedException exc) {
					LogManager.error(exc);
				}catch (InvocationTargetException exc) {
					LogManager.error(exc);
				}
			}
		}
		// A ConcurrentModificationException while walking the shared document is only logged; the
		// main menu keeps the items added before it and the constructor carries on.
		try{
			createBaseMenu();
		}catch (ConcurrentModificationException exc) {
			LogManager.logSYSOUT("Managed concurrent modification exception in UILoocupMenuBar");
		}
		insertSpecificModuleItems();
		applyAuthorization();
		MenuMnemoricBuilder.setMnemonics(this);
	}

	/**
	 * Drops the cached base document so the next bar constructed rebuilds it with the new element;
	 * bars that already exist are not changed.
	 */
	public static void setApplicationMenu(Element aAppMenuElement){
		BASE_MENU_DOCUMENT = null;
		APPLICATION_MENU_ELEMENT = aAppMenuElement;
	}

	/**
	 * The null check is repeated because this may run through invokeAndWait after another caller
	 * has already built the document. Application items are added with createCopy, since a dom4j
	 * element that already has a parent cannot be added to another one.
	 */
	private void buildBaseMenuDocument() {
		if (BASE_MENU_DOCUMENT == null) {
			String vXmlMenu = null;
			// Example: with *BASEMNU unset or "1" the file is read; with "0" it is skipped and the
			// menu holds only application items.
			if (UIVariableManager.getVarValue("*BASEMNU") == null || UIVariableManager.getVarValue("*BASEMNU").equals("1")) {
				vXmlMenu = FileUtility.readFileInVar("menubar.xml");
			}
			// A missing or empty file falls back to an empty Menu root in the application
			// encoding, so the parse still yields a document and later code can read its root.
			if (StringUtility.isEmptyString(vXmlMenu))
				vXmlMenu = "<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?><Menu/>";
			try {
				BASE_MENU_DOCUMENT = DocumentHelper.parseText(vXmlMenu);
			} catch (DocumentException exc) {
				LogManager.error(exc);
			}
			// If parsing failed the document stays null and no application items are added.
			if(BASE_MENU_DOCUMENT != null && APPLICATION_MENU_ELEMENT != null){
				List<Element> vAppMenuItem = APPLICATION_MENU_ELEMENT.elements("Oggetto");
				for(int i=0;i<vAppMenuItem.size();i++){
					Element vTmpElem = vAppMenuItem.get(i);
					BASE_MENU_DOCUMENT.getRootElement().add(vTmpElem.createCopy());
				}
			}
		}
	}

	/**
	 * Adds exactly one top-level menu, showing the icon when a URL is found and the text "UP"
	 * otherwise. It fills that menu from the base document's top-level Oggetto elements, taking
	 * only those with Tipo J1 and Parametro MNU or MNUAPP; all other elements are skipped.
	 */
	synchronized private void createBaseMenu() {
		JMenu vMainMenu = new JMenu("");
		Icon vMainIcon = null;
		String vUrl = TelbetixIconUtility.getIconUrl("J1", "KEY", "*TELBETIX", "");
		if(vUrl != null) {
			vMainIcon = new ImageIcon(vUrl);
		} 
		if (vMainIcon != null) {
			vMainMenu.setIcon(vMainIcon);
		}else {
			vMainMenu.setText("UP");
		}
		// The menu is added before the loop, so even if the loop fails it stays at index 0 for
		// insertSpecificModuleItems.
		add(vMainMenu);
		List list = BASE_MENU_DOCUMENT.getRootElement().elements("Oggetto");
		for (int i = 0; i < list.size(); i++) {
			Element item = (Element) list.get(i);
			String vTesto = item.attributeValue("Testo");
			// Logs the full XML of the entry whose Testo is Preferiti at debug level, whatever its
			// Tipo.
			if("Preferiti".equalsIgnoreCase(vTesto)){
				LogManager.debug(LogManager.LOGGER.ALL, "Preferiti: "+item.asXML() );
			}
			if (item != null && "J1".equalsIgnoreCase(item.attributeValue("Tipo"))) {
				String vParametro = item.attributeValue("Parametro");
				if (vParametro != null && ("MNU".equalsIgnoreCase(vParametro) || "MNUAPP".equalsIgnoreCase(vParametro))) {
					String vExec = item.attributeValue("Exec"); 
					// Entries without Exec become separators (Codice MNU.SEP or *SEP) or submenus
					// built by getMenu; entries with Exec become single items.
					if (StringUtility.isEmptyString(vExec)) {
						if("MNU.SEP".equalsIgnoreCase(item.attributeValue("Codice")) || "*SEP".equalsIgnoreCase(item.attributeValue("Codice"))) {
							vMainMenu.add(new JSeparator());
						}else {
							vMainMenu.add(getMenu(item));
						}
					}else {
						// items calling JA_00_12 are not added to the main menu
						if (!StringUtility.contains(vExec, "JA_00_12")) {
							vMainMenu.add(getMenuItemForElement(item));
						}
					}//fine se exec vuoto
				}//fine se mnu o MNUAPP
			}//fine se item non nullo e tipo J1
		}//fine ciclo for item
	}

	/**
	 * The source is the panel's own XML, or without a panel the previous XML read (index 1) from
	 * the global history. Only the root's UIPopup child is scanned, and only its Oggetto children
	 * with Tipo J1 and Parametro MNU are used. Each is passed as a copy, because getMenu can graft
	 * fetched sub-items into the element it receives, and the copy keeps that change out of the
	 * panel's document.
	 */
	private void insertSpecificModuleItems() {
		if (iPanel != null) {
			iPanelDocument = iPanel.getXMLDocument();
		} else {
			String vLastXml = UIGlobalHistoryManager.getInstance().getHistoryManager().getPreviousXmlRead(1);
			iPanelDocument = UIXmlUtilities.buildDocumentFromXmlString(vLastXml);
		}
		if (iPanelDocument != null) {
			Element vActionsEl = iPanelDocument.getRootElement().element("UIPopup");
			if (vActionsEl != null) {
				Iterator i = vActionsEl.elementIterator("Oggetto");
				while (i.hasNext()) {
					Element item = (Element) i.next();
					if (item != null && "J1".equalsIgnoreCase(item.attributeValue("Tipo")) && "MNU".equalsIgnoreCase(item.attributeValue("Parametro"))) {
						try {
							// The item is added to this bar's main menu, as createBaseMenu adds the
							// base items; failures are logged only in debug mode.
							getMenu(0).add(StringUtility.isEmptyString(item.attributeValue("Exec")) ? getMenu(item.createCopy()) : getMenuItemForElement(item.createCopy()));
						}catch(Exception exc) {
							if (MainApplication.DEBUG) {
								LogManager.error("UILoocupMenuBar - Errore: metodo"+ "insertSpecificModuleItems - xml item=" + (item != null ? item.asXML() : " nullo"), exc);
							}
						}
					}
				}
			}
		}
	}

	private JMenu getMenu(Element aElement) {
		JMenu vRetItem = null;
		ArrayList vList = new ArrayList(aElement.elements("Oggetto"));
		String vFunzione = aElement.attributeValue("Exec");
		if (vList.size() <= 0 && StringUtility.isNotEmpty(vFunzione) && "NO".equalsIgnoreCase(aElement.attributeValue("Leaf"))) {
			if (UIFunctionDecoder.isValidSyntaxFormat(vFunzione)) {
				Document vDoc = UIXmlUtilities.buildDocumentFromXmlString( UIXmlProvider.readXml(UIFunctionDecoder.getFunInputStructure(vFunzione)));
				if (vDoc != null) {
					List vSubItem = vDoc.selectNodes("/*/Oggetto/Oggetto");
					for (int i = 0; i < vSubItem.size(); i++) {
						aElement.add(((Element) vSubItem.get(i)).createCopy());
					}
				}
			}
		}
		vList = new ArrayList(aElement.elements("Oggetto"));
		if (vList.size() > 0) {
			// The title defaults to "." when Testo is missing.
			vRetItem = new JMenu(aElement.attributeValue("Testo", "."));
			for (int i = 0; i < vList.size(); i++) {
				Element vSingleEl = (Element) vList.get(i);
				// Any child element, not only Oggetto, makes the child a nested submenu; childless
				// children become separators or items.
				if (vSingleEl.elements().size() > 0) {
					vRetItem.add(getMenu(vSingleEl));
				} else {
					if("MNU.SEP".equalsIgnoreCase(vSingleEl.attributeValue("Codice")) || "*SEP".equalsIgnoreCase(vSingleEl.attributeValue("Codice"))){
						vRetItem.add(new JSeparator());
					}else {
						vRetItem.add(getMenuItemForElement(vSingleEl));
					}

				}
			}
		} else {
			// With no children, even after the lazy load, the result is an empty menu titled with
			// Testo or "no Text".
			vRetItem = new JMenu(aElement.attributeValue("Testo", "no Text"));
		}
		return vRetItem;
	}

	/**
	 * An element with Oggetto children becomes a UILoocupMenuItem labelled with Testo (default
	 * ".") that holds one item built recursively for each child; separators are not recognised at
	 * this level. A leaf with a non-empty Exec is built from the element itself along with its
	 * authorization level. A leaf without Exec becomes a plain item labelled with Testo or "no
	 * Text".
	 */
	public UILoocupMenuItem getMenuItemForElement(Element aElement) {
		UILoocupMenuItem vRetItem = null;
		ArrayList vList = new ArrayList(aElement.elements("Oggetto"));
		if (vList.size() > 0) {
			String vAuthLevel = aElement.attributeValue("AuthLevel");
			if(vAuthLevel == null) {
				vAuthLevel = aElement.attributeValue("Aut");
			}
			vRetItem = new UILoocupMenuItem(aElement.attributeValue("Testo", "."), iMainGuiFrame);
			for (int i = 0; i < vList.size(); i++) {
				Element vSingleEl = (Element) vList.get(i);
				vRetItem.add(getMenuItemForElement(vSingleEl));
			}
		} else {
			String vFunzione = aElement.attributeValue("Exec");
			// AuthLevel takes precedence; Aut is read only when AuthLevel is absent.
			String vAuthLevel = aElement.attributeValue("AuthLevel");
			if(vAuthLevel == null) {
				vAuthLevel = aElement.attributeValue("Aut");
			}
			if(StringUtility.isEmptyString(vAuthLevel)){
				vAuthLevel = "";
			}
			if (vFunzione != null && !"".equalsIgnoreCase(vFunzione)) {
				vRetItem = new UILoocupMenuItem(null, aElement, iMainGuiFrame, false, vAuthLevel);
			} else {
				vRetItem = new UILoocupMenuItem(aElement.attributeValue("Testo", "no Text"), iMainGuiFrame);
			}
		}
		return vRetItem;
	}

	/**
	 * Stores the panel's Setup in iSetupEl. Then, only while at least one of the three static
	 * masks in MainGuiFrame is null, it reads the entries under Setup/Program/BAS. Each entry's
	 * Class (dotted or undotted, any case) picks the menu bar, button bar or popup value, and a
	 * later entry of the same class overrides an earlier one. Only null masks are filled, so the
	 * first bar to get here fixes them for the application, using the defaults if it had no Setup.
	 */
	void initializeAuthorization() {
		Document vDoc	= null;
		Element vRoot	= null;
		if (iPanel != null) {
			vDoc = iPanel.getXMLDocument();
			if (vDoc != null)
				vRoot = vDoc.getRootElement();
			if (vRoot != null)
				iSetupEl = vRoot.element("Setup");
		}
		// Default strings, all "1", kept for any class that has no entry or whose entry has no
		// Value.
		String vValuesMnuBar = 	"1111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111";
		String vValuesButBar = 	"1111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111";
		String vValuesPopup  = 	"1111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111";
		if (MainGuiFrame.AUTH_MASK_MNUBAR == null || MainGuiFrame.AUTH_MASK_BUTBAR == null || MainGuiFrame.AUTH_MASK_POPUP == null) {
			if (iSetupEl != null) {
				// The Setup element is handed to the frame before it is read here.
				MainGuiFrame.setMainSetupElement(iSetupEl);
				Element vProgSetupEl = iSetupEl.element("Program");
				if (vProgSetupEl != null) {
					Element vProgSetupBasEl = vProgSetupEl.element("BAS");
					if (vProgSetupBasEl != null) {
						Element vAutsEl = vProgSetupBasEl.element("Autorizations");
						if (vAutsEl == null)
							vAutsEl = vProgSetupBasEl.element("Authorizations");
						if (vAutsEl != null) {
							// Autorization entries are tried first; Authorization is used only
							// when none exist, so when both spellings are present only the first
							// kind is read.
							Iterator vIter = vAutsEl.elementIterator("Autorization");
							if (!vIter.hasNext())
								vIter = vAutsEl.elementIterator("Authorization");
							while (vIter.hasNext()) {
								Element vEl = (Element) vIter.next();
								if ("MNUBAR".equalsIgnoreCase(vEl.attributeValue("Class", "")) || "MNU.BAR".equalsIgnoreCase(vEl.attributeValue("Class", ""))) {
									vValuesMnuBar = vEl.attributeValue("Value", "1111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111");
								} else if ("BUTBAR".equalsIgnoreCase(vEl.attributeValue("Class", "")) || "BUT.BAR".equalsIgnoreCase(vEl.attributeValue("Class", ""))) {
									vValuesButBar = vEl.attributeValue("Value", "1111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111");
								} else if ("POPBAR".equalsIgnoreCase(vEl.attributeValue("Class", "")) || "POP.BAR".equalsIgnoreCase(vEl.attributeValue("Class", ""))) {
									vValuesPopup = vEl.attributeValue("Value", "1111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111");
								} 

							}
						} else {
							LogManager.logSYSOUT("Non trovato AUTS");
						}
					} else {
						LogManager.logSYSOUT("Non trovato BAS");
					}
				} else {
					LogManager.logSYSOUT("Non trovato Program");
				}
			} else { 
				// A missing Setup is reported only when a panel exists; a bar built without a
				// panel logs nothing.
				if (iPanel != null) {
					LogManager.logSYSOUT("UILoocupMenuBar: non trovato Setup");
				}
			}
			if (MainGuiFrame.AUTH_MASK_MNUBAR == null)
				MainGuiFrame.AUTH_MASK_MNUBAR = MainGuiFrame.getAuthMatrixFromString(vValuesMnuBar);
			if (MainGuiFrame.AUTH_MASK_BUTBAR == null)
				MainGuiFrame.AUTH_MASK_BUTBAR = MainGuiFrame.getAuthMatrixFromString(vValuesButBar);
			if (MainGuiFrame.AUTH_MASK_POPUP == null)
				MainGuiFrame.AUTH_MASK_POPUP = MainGuiFrame.getAuthMatrixFromString(vValuesPopup);
		}
	}

	/**
	 * Walks a menu's components recursively. Item types are tested before JMenu, so a component
	 * that is both gets its own applyAuthorization and is not descended into. Other components,
	 * such as separators, are ignored.
	 */
	public void applyAuthorization(JMenu aMenu) {
		Component[] vMainComponent = aMenu.getMenuComponents();
		for (int i = 0; i < vMainComponent.length; i++) {
			Component vComponent = vMainComponent[i];
			if (vComponent instanceof UILoocupMenuItem)
				((UILoocupMenuItem) vComponent).applyAuthorization();
			else if (vComponent instanceof UILoocupCheckMenuItem)
				((UILoocupCheckMenuItem) vComponent).applyAuthorization();
			else if (vComponent instanceof JMenu)
				applyAuthorization((JMenu) vComponent);
		}
	}

	/**
	 * Entry point over the bar's top-level components, with the same type order as the recursive
	 * overload.
	 */
	public void applyAuthorization() {
		Component[] vComponent = getComponents();
		for (int i = 0; i < vComponent.length; i++) {
			if (vComponent[i] instanceof JMenu)
				applyAuthorization((JMenu) vComponent[i]);
			else if (vComponent[i] instanceof UILoocupMenuItem)
				((UILoocupMenuItem) vComponent[i]).applyAuthorization();
			else if (vComponent[i] instanceof UILoocupCheckMenuItem)
				((UILoocupCheckMenuItem) vComponent[i]).applyAuthorization();
		}
	}

	public JCheckBoxMenuItem getDebugMenuItem() {
		return null;
	}

	public JCheckBoxMenuItem getCacheStateMenuItem() {
		return null;
	}

	/**
	 * Same dispatch with no function input.
	 */
	public void executeMenuItem(String aItemCode) {
		executeMenuItem(aItemCode, null);
	}

	/**
	 * The first three characters choose the family, ignoring case. The whole code is then passed
	 * on, and each handler compares the full string. Example: "SER.EXI" goes to
	 * executeSERFunctions and ends in exit(false). Unknown families do nothing, and only the DBG
	 * family receives aFun. A non-empty code shorter than three characters throws
	 * StringIndexOutOfBoundsException from substring.
	 */
	public void executeMenuItem(String aItemCode, UIFunInputStructure aFun) {
		if (StringUtility.isNotEmptyString(aItemCode)) {
			String vFamily = aItemCode.substring(0, 3);
			if ("DBG".equalsIgnoreCase(vFamily))
				executeDBGFunctions(aItemCode, aFun);
			else if ("SER".equalsIgnoreCase(vFamily))
				executeSERFunctions(aItemCode);
			else if ("CAR".equalsIgnoreCase(vFamily))
				executeCARFunctions(aItemCode);
			else if ("CAH".equalsIgnoreCase(vFamily))
				executeCAHFunctions(aItemCode);
			else if ("CFG".equalsIgnoreCase(vFamily))
				executeCFGFunctions(aItemCode);
			else if ("LOG".equalsIgnoreCase(vFamily))
				executeLOGFunctions(aItemCode);
			else if ("AS4".equalsIgnoreCase(vFamily))
				executeAS4Functions(aItemCode);
			else if ("HLP".equalsIgnoreCase(vFamily))
				executeHLPFunctions(aItemCode);
			else if ("PNG".equalsIgnoreCase(vFamily))
				executePNGFunctions(aItemCode);
		}
	}

	/**
	 * The bare code "PNG" pings ALL. Longer codes are split on dots and act only when there are
	 * exactly three parts: "PNG.SND.X" pings X and "PNG.HLT.X" halts X. "PNG.SND." splits into two
	 * parts, because split drops trailing empty strings, so it does nothing.
	 */
	private void executePNGFunctions(String aItemCode) {
		String[] vInfo = null;
		if(aItemCode.length()>3){
			vInfo = aItemCode.split("[.]");
		}
		if ("PNG".equalsIgnoreCase(aItemCode)) { //PNG
			LogManager.log("PING", "**** RICHIESTO PING DA UTENTE ****");
			SessionManager.getInstance().getPingService().ping("ALL");
		}else if (vInfo != null && vInfo.length == 3){
			if ("SND".equalsIgnoreCase(vInfo[1])) { //PNG.SND.client/-ALL
				if(vInfo[2] != null){
					SessionManager.getInstance().getPingService().ping(vInfo[2]);
				}else{
					SessionManager.getInstance().getPingService().ping("ALL");

				}
			}else if("HLT".equalsIgnoreCase(vInfo[1])){ //PNG.HLT.client/-ALL
				if(vInfo[2] != null){
					SessionManager.getInstance().getPingService().halt(vInfo[2]);
				}else{
					SessionManager.getInstance().getPingService().halt("ALL");
				}
			}
		}
	}

	/**
	 * Same as the two-argument form without function input.
	 */
	private void executeDBGFunctions(String aItemCode) {
		executeDBGFunctions(aItemCode, null);
	}

	private void executeDBGFunctions(String aItemCode, UIFunInputStructure aFun) {
		// The wait cursor is set before the XML is shown and reset after showXml returns.
		if ("DBG.XML".equalsIgnoreCase(aItemCode)) {
			CursorUtility.setWaitCursor(iMainGuiFrame);
			XmlDebug vDbg = new XmlDebug();
			vDbg.showXml(iMainGuiFrame.getActivePanel().getXMLDocument());
			CursorUtility.setDefaultCursor(iMainGuiFrame);
		} else if ("DBG.WIN".equalsIgnoreCase(aItemCode)) {
			// Opens the current user's folder under LOOCUP_DAT/STS.
			FileOpener.openFile(FileUtility.getFile("." + File.separator + "LOOCUP_DAT" + File.separator + "STS" + File.separator + MainGuiFrame.getUser()));
		} else if ("DBG.WIN".equalsIgnoreCase(aItemCode)) {
			if (MainGuiFrame.yesOrNo(LangManager.getMessage("MSG.0245")))
				FileUtility.deleteRecursive(FileUtility.getFile("." + File.separator + "LOOCUP_DAT" + File.separator + "STS" + File.separator + MainGuiFrame.getUser()));
		} else if ("DBG.WIA".equalsIgnoreCase(aItemCode)) {
			// Asks for confirmation, then deletes the stored XML of the last stacked module, named
			// from its function key. This happens only when that module is an AbstractModulePanel
			// and has a function structure.
			if (!MainGuiFrame.yesOrNo(LangManager.getMessage("MSG.0245")))
				return;
			UIStackableObject vModule = iMainGuiFrame.getLastModuleInStack();
			if (vModule instanceof AbstractModulePanel) {
				AbstractModulePanel vPanel = (AbstractModulePanel) vModule;
				UIFunInputStructure vStr = vPanel.getFunInputStructure();
				if (vStr != null) {
					FileUtility.deleteRecursive(FileUtility.getFile("." + File.separator + "LOOCUP_DAT" + File.separator + "STS" + File.separator + MainGuiFrame.getUser()
							+ File.separator + vStr.getKeyFromFunInputStructure() + ".xml"));
				}
			}
		} else if ("DBG.CFU".equalsIgnoreCase(aItemCode)) {
			// Previews the active panel's own function. The panel's first title stands in when the
			// event has no text, and an active panel with an event and a function structure is
			// required.
			AbstractModulePanel vActPanel = iMainGuiFrame.getActivePanel();
			GenericGuiEvent vActPanelEvt = vActPanel.getGuiEvent();
			String vTipo = vActPanelEvt.getTipo();
			String vParametro = vActPanelEvt.getParametro();
			String vCodice = vActPanelEvt.getCodice();
			String vTesto = vActPanelEvt.getTesto();
			if (StringUtility.isEmptyString(vTesto))
				vTesto = vActPanel.getTitolo1();
			String vIcona = vActPanelEvt.getIcona();
			UIFunInputStructure vFunInpStr = vActPanelEvt.getFunInputStructure();
			iMainGuiFrame.preview(iMainGuiFrame, vTipo, vParametro, vCodice, vTesto, vIcona, vFunInpStr.toString());
		} else if ("DBG.NFU".equalsIgnoreCase(aItemCode)) {
			iMainGuiFrame.preview(iMainGuiFrame, "", "", "", "", "", "");
		} else if ("DBG.OFU".equalsIgnoreCase(aItemCode)) {
			// Same as DBG.CFU, except that each of the six object codes that is not empty is set
			// to "#" before the preview.
			AbstractModulePanel vActPanel = iMainGuiFrame.getActivePanel();
			GenericGuiEvent vActPanelEvt = vActPanel.getGuiEvent();
			String vTipo = vActPanelEvt.getTipo();
			String vParametro = vActPanelEvt.getParametro();
			String vCodice = vActPanelEvt.getCodice();
			String vTesto = vActPanelEvt.getTesto();
			if (StringUtility.isEmptyString(vTesto))
				vTesto = vActPanel.getTitolo1();
			String vIcona = vActPanelEvt.getIcona();
			UIFunInputStructure vFunInpStr = vActPanelEvt.getFunInputStructure();
			if (!"".equalsIgnoreCase(vFunInpStr.getCodiceOggetto1()))
				vFunInpStr.setCodiceOggetto1("#");
			if (!"".equalsIgnoreCase(vFunInpStr.getCodiceOggetto2()))
				vFunInpStr.setCodiceOggetto2("#");
			if (!"".equalsIgnoreCase(vFunInpStr.getCodiceOggetto3()))
				vFunInpStr.setCodiceOggetto3("#");
			if (!"".equalsIgnoreCase(vFunInpStr.getCodiceOggetto4()))
				vFunInpStr.setCodiceOggetto4("#");
			if (!"".equalsIgnoreCase(vFunInpStr.getCodiceOggetto5()))
				vFunInpStr.setCodiceOggetto5("#");
			if (!"".equalsIgnoreCase(vFunInpStr.getCodiceOggetto6()))
				vFunInpStr.setCodiceOggetto6("#");
			iMainGuiFrame.preview(iMainGuiFrame, vTipo, vParametro, vCodice, vTesto, vIcona, vFunInpStr.toString());
		} else if ("DBG.MNU".equalsIgnoreCase(aItemCode)) {
			// Writes the base menu XML to a temp file whose name contains the current time in
			// milliseconds, so repeated dumps do not collide, then opens it.
			String vXmlMenuBar = getBaseMenuXML();
			if (vXmlMenuBar != null) {
				File vNewFile = FileUtility.createTempFile(MainGuiFrame.getServerSessionID(), "MNU", "menubar_" + System.currentTimeMillis() + ".xml");
				UIXmlUtilities.buildXmlFileFromDocument(UIXmlUtilities.buildDocumentFromXmlString(vXmlMenuBar), vNewFile);
				FileOpener.openFile(vNewFile);
			}
		} else if ("DBG.AUT".equalsIgnoreCase(aItemCode)) {
			// Dumps the Setup read by initializeAuthorization the same way; it does nothing when
			// there was no Setup.
			if (iSetupEl != null) {
				File vNewFile = FileUtility.createTempFile(MainGuiFrame.getServerSessionID(), "MNU", "setupelement_" + System.currentTimeMillis() + ".xml");
				UIXmlUtilities.buildXmlFileFromDocument(UIXmlUtilities.buildDocumentFromXmlString(iSetupEl.asXML()), vNewFile);
				FileOpener.openFile(vNewFile);
			}
		} else if ("DBG.WXM".equalsIgnoreCase(aItemCode)) {
			new XmlDebug().showXml(UIXmlService.LAST_WRITTEN_XML);
		} else if ("DBG.RXM".equalsIgnoreCase(aItemCode)) {
			new XmlDebug().showXml(UIGlobalHistoryManager.getInstance().getHistoryManager().getPreviousXmlRead(1));
		} else if ("DBG.RXN".equalsIgnoreCase(aItemCode)) {
			// IDXML (default 1) counts back from the last read XML. IDXML=2 shows
			// getPreviousXmlRead(3); a missing or non-numeric value keeps 1 and shows index 2,
			// while DBG.RXM itself uses index 1.
			int vId = 1;
			try {
				String vIdStr = aFun != null ? aFun.getParamValue("IDXML", "1") : "1";
				vId = Integer.parseInt(vIdStr);
			} catch (Exception e) {
			}
			new XmlDebug().showXml(UIGlobalHistoryManager.getInstance().getHistoryManager().getPreviousXmlRead(vId + 1));
		} else if ("DBG.FIL".equalsIgnoreCase(aItemCode)) {
			// The file structure must be loaded before FILES_STRUCT_DOCUMENT is decoded into an
			// event.
			iMainGuiFrame.loadFilesStruct();
			FunctionToGuiEventDecoder vDecoder = new FunctionToGuiEventDecoder(iMainGuiFrame);
			GenericGuiEvent vEvt = vDecoder.getGuiEvent(MainGuiFrame.FILES_STRUCT_DOCUMENT);
			iMainGuiFrame.guiActionRequested(vEvt);
		} else {
			LogManager.logSYSOUT("Codice menu " + aItemCode + " non conosciuto");
		}
	}
	
	/**
	 * Serializes only the root element; the base document must already have been built by a
	 * constructor.
	 */
	public String getBaseMenuXML(){
		return BASE_MENU_DOCUMENT.getRootElement().asXML();
	}

	private void executeSERFunctions(String aItemCode) {
		if ("SER.STX".equalsIgnoreCase(aItemCode)) { 
			iMainGuiFrame.loadModuleFromXMLFile();
		} else if ("SER.STS".equalsIgnoreCase(aItemCode)) { 

			// Builds the arguments for another instance on the same connection. In order they are:
			// the system; then *SSO, or the link user (else the current user, else *NONE) and the
			// password (else *NONE); then the environment code; then --nologo. Every other startup
			// argument that begins with "--" follows; for example, ARGS {"X","--dbg","--nologo"}
			// adds only "--dbg".
			Vector<String> vArgsVector = new Vector<String>();
			vArgsVector.addElement(MainGuiFrame.getSystem());
			if (AbstractNetServer.getInstance().isSSOConnectionType(MainGuiFrame.getClientSessionID())) {
				vArgsVector.addElement("*SSO");
			} else {
				String vLinkUser = AbstractNetServer.getInstance().getLinkUser(MainGuiFrame.getClientSessionID());
				if (StringUtility.isNotEmpty(vLinkUser))
					vArgsVector.addElement(vLinkUser);
				else {
					if (StringUtility.isNotEmpty(MainGuiFrame.getUser()))
						vArgsVector.addElement(MainGuiFrame.getUser());
					else
						vArgsVector.addElement("*NONE");
				}
				if (StringUtility.isNotEmpty(MainGuiFrame.getPassword()))
					vArgsVector.addElement(MainGuiFrame.getPassword());
				else
					vArgsVector.addElement("*NONE");
			}
			vArgsVector.addElement(MainGuiFrame.getCodiceAmbienteStatic());
			vArgsVector.addElement("--nologo");

			// gestione parametri aggiuntivi
			for (int i = 0; i < MainApplication.ARGS.length; i++) {
				if (MainApplication.ARGS[i].startsWith("--") && !MainApplication.ARGS[i].equalsIgnoreCase("--nologo")){
					vArgsVector.addElement(MainApplication.ARGS[i]);

				}
			}

			String[] vArgs = new String[vArgsVector.size()];
			for(int j=0; j < vArgs.length; j++){
				vArgs[j] = vArgsVector.elementAt(j);
			}


			String vPath = MainApplication.LOOCUP_EXE_PATH;

			try {
				// A launch failure only shows an error dialog; the current session is left as it
				// is.
				RunProgram.run(vPath, vArgs, false);
			} catch (Exception vExc) {
				ExtendedOptionPane.showErrorDialog(iMainGuiFrame, LangManager.getMessage("MSG.0002"), LangManager.getMessage("MSG.0073"));
			}
		} else if ("SER.STN".equalsIgnoreCase(aItemCode)) {
			// Starts a new instance with --nologo as its only argument.
			String[] vParams = { "--nologo" };
			String vPath = MainApplication.LOOCUP_EXE_PATH;

			try {
				RunProgram.run(vPath, vParams, false);
			} catch (Exception exc) {
				ExtendedOptionPane.showErrorDialog(iMainGuiFrame, LangManager.getMessage("MSG.0002"), LangManager.getMessage("MSG.0073"));
			}
		} else if ("SER.CON".equalsIgnoreCase(aItemCode)) {
			// With the console enabled, the bar is made visible and the principal frame is brought
			// to the front; otherwise a message explains that the console needs debug mode.
			if (MainGuiFrame.WITH_CONSOLE) {
				MainGuiFrame vFrame = MainGuiFrame.getFramePrincipale();
				if (vFrame != null){
					this.setVisible(true);
					FrameUtilities.onTop(vFrame);
					vFrame.toFront();
				}
			}else{
				ExtendedOptionPane.showErrorDialog(iMainGuiFrame, LangManager.getMessage("MSG.0002"), LangManager.getMsgDef("MSG.0569","Console attivabile solo in modalità di debug (aggiungere --dbg nella riga di comando o mediante la scheda di gestione delle connessioni)"));
			}
		} else if ("SER.EXI".equalsIgnoreCase(aItemCode)) {
			iMainGuiFrame.exit(false);
		} else if ("SER.EXN".equalsIgnoreCase(aItemCode)) {
			iMainGuiFrame.exit(false, true);
		} else if ("SER.ENV".equalsIgnoreCase(aItemCode)) {
			try {
				// A failure to read the first menu of the target environment is shown in an error
				// dialog rather than propagated.
				iMainGuiFrame.manageEnvironmentSwitch(null);
			} catch (ErrorReadingFirstMenuException e) {
				ExtendedOptionPane.showErrorDialog(iMainGuiFrame, LangManager.getMessage("MSG.0002"), e.getMessage());
			}
		} else if ("SER.ENR".equalsIgnoreCase(aItemCode)) {
			try {
				iMainGuiFrame.reloadActualEnvironment();
			} catch (ErrorReadingFirstMenuException e) {
				ExtendedOptionPane.showErrorDialog(iMainGuiFrame, LangManager.getMessage("MSG.0002"), e.getMessage());
			}
		} else if ("SER.EDS".equalsIgnoreCase(aItemCode)) {
			String vFunzione = "F(EDT;*EDTLET;) 1(MB;SCP_SCH;#) 2(;;) 3(;;) 4(;;) 5(;;) 6(;;) P() G(NFI) SP() SG()) NOTIFY()) SERVER()";
			// The decoder is built on this bar, not on the frame, before the event goes to the
			// frame.
			GenericGuiEvent vEvt = new FunctionToGuiEventDecoder(this).getGuiEvent(vFunzione);
			iMainGuiFrame.guiActionRequested(vEvt);
		} else if ("SER.EDD".equalsIgnoreCase(aItemCode)) {
			String vFunzione = "F(EDT;*EDTLET;) 1(MB;DOC;#) 2(;;) 3(;;) 4(;;) 5(;;) 6(;;) P() G(NFI) SP() SG()) NOTIFY()) SERVER()";
			GenericGuiEvent vEvt = new FunctionToGuiEventDecoder(this).getGuiEvent(vFunzione);
			iMainGuiFrame.guiActionRequested(vEvt);
		} else if ("SER.IMG".equalsIgnoreCase(aItemCode)) {
			UIImageProducerDialog vDlg = new UIImageProducerDialog(iMainGuiFrame);
			vDlg.show();
		} else if ("SER.MSG".equalsIgnoreCase(aItemCode)) {
			String vExec = "F(EXD;*SCO;)2(MB;SCP_SCH;MSG)";
			UIFunctionDecoder vDecoder = new UIFunctionDecoder(vExec);
			// The XML returned for the fixed function is loaded as a module; SER.IRE below reads
			// its function but ignores the result.
			String vReturnedXml = UIXmlProvider.readXml(iMainGuiFrame, vDecoder.getFunInput());
			iMainGuiFrame.loadModuleFromXML(vReturnedXml);
		} else if ("SER.VAR".equalsIgnoreCase(aItemCode)) {
			String vExec = "F(EXD;*SCO;)2(MB;SCP_SCH;VAR)";
			UIFunctionDecoder vDecoder = new UIFunctionDecoder(vExec);
			String vReturnedXml = UIXmlProvider.readXml(iMainGuiFrame, vDecoder.getFunInput());
			iMainGuiFrame.loadModuleFromXML(vReturnedXml);
		} else if ("SER.IRE".equalsIgnoreCase(aItemCode)) {
			String vExec = "F(INT;JA_00_22;OPN.IRE)";
			UIFunctionDecoder vDecoder = new UIFunctionDecoder(vExec);
			UIXmlProvider.readXml(iMainGuiFrame, vDecoder.getFunInput());
		} else {
			LogManager.logSYSOUT("Codice menu " + aItemCode + " non conosciuto");
		}
	}

	private void executeCARFunctions(String aItemCode) {
		// Three codes forward fixed function strings to the frame; the two clean-up codes act only
		// after the user confirms.
		if ("CAR.FUN".equalsIgnoreCase(aItemCode)) {
			iMainGuiFrame.guiActionRequested("F(INT;JA_CART;GESFUN)");
		} else if ("CAR.VIS".equalsIgnoreCase(aItemCode)) {
			iMainGuiFrame.guiActionRequested("F(INT;JA_CART;VIEW)");
		} else if ("CAR.OBJ".equalsIgnoreCase(aItemCode)) {
			iMainGuiFrame.guiActionRequested("F(INT;JA_CART;GESOBJ)");
		} else if ("CAR.CLF".equalsIgnoreCase(aItemCode)) {
			if (MainGuiFrame.yesOrNo(LangManager.getMessage("MSG.0236")))
				MainGuiFrame.cleanPreferred();
		} else if ("CAR.CLH".equalsIgnoreCase(aItemCode)) {
			if (MainGuiFrame.yesOrNo(LangManager.getMessage("MSG.0237"))) {
				// Replaces the chronology with an empty document whose title comes from VAL.0020,
				// then refreshes the displayed chronology.
				MainGuiFrame.CHRONOLOGY_DOCUMENT = UIXmlUtilities.buildDocumentFromXmlString("<Base Testo=\"Cronologia\"><Service Titolo1=\"" + LangManager.getMessage("VAL.0020")
						+ "\" Titolo2=\"\" Funzione=\"F(TRE;*MNU;) 1(;;) 2(;;) 3(;;) P()\"/><Header><Livello Caratteristiche=\"A01\"/></Header></Base>");
				MainGuiFrame.refreshChronology();
			}
		}
	}

	/**
	 * Position "37" reads aMask[3][7], category 3 and level 7. Negative or blank positions return
	 * 1 without reading the mask. A null or non-numeric position leaves 0 and reads aMask[0][0],
	 * since parseInt(null) throws NumberFormatException. Positions of 100 or more return 0, and a
	 * null mask returns 1 for 0–99. A non-null mask needs at least 10 rows of 10 entries.
	 */
	public static int getAuthorizationFlag(int[][] aMask, String aPos) {
		int vPosInt 	= 0;
		int vRetInt 	= 1; 
		if (aPos != null && (aPos.startsWith("-") || "".equalsIgnoreCase(aPos.trim())))
			return vRetInt;
		try {
			vPosInt = Integer.parseInt(aPos);
		} catch (NumberFormatException e) {
		}
		if (0 <= vPosInt && vPosInt < 100) {
			int vCategInt 	= vPosInt / 10; 
			int vLevelInt 	= vPosInt % 10;
			if (aMask != null)
				vRetInt = aMask[vCategInt][vLevelInt];
		} else {
			vRetInt	= 0;
		}
		return vRetInt;
	}



	private void executeCAHFunctions(String aItemCode) {
		// The cache is configured before the label cache is managed for the frame.
		if ("CAH.CFG".equalsIgnoreCase(aItemCode)) {
			UICacheEngine.configure("cache");
			UICacheEngine.manageLabelCache(iMainGuiFrame);
		} else if ("CAH.CLS".equalsIgnoreCase(aItemCode)) {
			// "INVALID" and "ALL" select what clearCache removes.
			UICacheEngine.clearCache("INVALID");
		} else if ("CAH.CLA".equalsIgnoreCase(aItemCode)) {
			UICacheEngine.clearCache("ALL");
		}
	}

	private void executeCFGFunctions(String aItemCode) {
		// Opens the configuration file, or dispatches a fixed function string for the two other
		// codes.
		if ("CFG.FIL".equalsIgnoreCase(aItemCode)) {
			FileOpener.openFile(MainGuiFrame.getConfigFilePath());
		} else if ("CFG.QUE".equalsIgnoreCase(aItemCode)) {
			String vFun = "F(G30;CFSER_02;STR.LET) 1(J1;GRA;#) 2(;;) 3(;;) 4(;;) 5(;;) 6(;;) P()";
			GenericGuiEvent vEvt = new FunctionToGuiEventDecoder(iMainGuiFrame).getGuiEvent(vFun);
			iMainGuiFrame.guiActionRequested(vEvt);
		} else if ("CFG.CFG".equalsIgnoreCase(aItemCode)) {
			GenericGuiEvent vEvt = new FunctionToGuiEventDecoder(iMainGuiFrame).getGuiEvent("F(EXB;JASER_01;CFG.LIS) 1(J1;GRA;#) 2(;;) 3(;;) 4(;;) 5(;;) 6(;;) P(");
			iMainGuiFrame.guiActionRequested(vEvt);
		}

	}

	/**
	 * All three codes act the same way: the console, when one exists, is dumped first, and then
	 * the log base path is opened.
	 */
	private void executeLOGFunctions(String aItemCode) {
		if ("LOG.QUE".equalsIgnoreCase(aItemCode)) {
			if (MainGuiFrame.CONSOLE_DIALOG != null)
				MainGuiFrame.CONSOLE_DIALOG.dumpConsole();
			FileOpener.openFile(LogUtility.getLogBasePath());
		} else if ("LOG.LOO".equalsIgnoreCase(aItemCode)) {
			if (MainGuiFrame.CONSOLE_DIALOG != null)
				MainGuiFrame.CONSOLE_DIALOG.dumpConsole();
			FileOpener.openFile(LogUtility.getLogBasePath());
		} else if ("LOG.JAD".equalsIgnoreCase(aItemCode)) {
			if (MainGuiFrame.CONSOLE_DIALOG != null)
				MainGuiFrame.CONSOLE_DIALOG.dumpConsole();
			FileOpener.openFile(LogUtility.getLogBasePath());
		}
	}

	private void executeAS4Functions(String aItemCode) {
		// Runs only when the net server is an AS400NetServer or SecureAS400NetServer; with any
		// other server every AS4 code does nothing.
		if ((AbstractNetServer.getInstance() instanceof AS400NetServer) || (AbstractNetServer.getInstance() instanceof SecureAS400NetServer)) {
			if ("AS4.PWD".equalsIgnoreCase(aItemCode)) {
				// Passes a null owner to changePassword when the active panel is an
				// ExtRequestMirrorPanel, and the frame otherwise.
				if (iMainGuiFrame.getActivePanel() instanceof ExtRequestMirrorPanel) {
					AbstractNetServer.getInstance().changePassword(MainGuiFrame.getClientSessionID(), null);
				} else {
					AbstractNetServer.getInstance().changePassword(MainGuiFrame.getClientSessionID(), iMainGuiFrame);				
				}
			} else if ("AS4.PRT".equalsIgnoreCase(aItemCode)) {
				String vFunInp = "F(SYS;PRT; )";
				FunctionToGuiEventDecoder vDec = new FunctionToGuiEventDecoder(iMainGuiFrame);
				GenericGuiEvent vEvt = vDec.getGuiEvent(vFunInp);
				iMainGuiFrame.guiActionRequested(vEvt);
			} else if ("AS4.SPL".equalsIgnoreCase(aItemCode)) {
				String vFunInp = "F(SYS;SPF; )";
				FunctionToGuiEventDecoder vDec = new FunctionToGuiEventDecoder(iMainGuiFrame);
				GenericGuiEvent vEvt = vDec.getGuiEvent(vFunInp);
				iMainGuiFrame.guiActionRequested(vEvt);
			} else if ("AS4.JOB".equalsIgnoreCase(aItemCode)) {
				String vFunInp = "F(SYS;JOB; )";
				FunctionToGuiEventDecoder vDec = new FunctionToGuiEventDecoder(iMainGuiFrame);
				GenericGuiEvent vEvt = vDec.getGuiEvent(vFunInp);
				iMainGuiFrame.guiActionRequested(vEvt);
			}  else if ("AS4.MSG".equalsIgnoreCase(aItemCode)) {
				String vFunInp = "F(SYS;MSG; )";
				FunctionToGuiEventDecoder vDec = new FunctionToGuiEventDecoder(iMainGuiFrame);
				GenericGuiEvent vEvt = vDec.getGuiEvent(vFunInp);
				iMainGuiFrame.guiActionRequested(vEvt);
			} else if ("AS4.TEL".equalsIgnoreCase(aItemCode)) {
				// Only constructs the dialog with the frame; nothing else is done with it here.
				new UITelnet5250Dialog(iMainGuiFrame);
			}
		}
	}

	private void executeHLPFunctions(String aItemCode) {
		// Each documentation code opens its configured URL only when it is set; any exception is
		// logged, never shown.
		if ("HLP.WEB".equalsIgnoreCase(aItemCode)) {
			try {
				if (MainGuiFrame.DOC_SITO_URL != null)
					FileOpener.openFile(MainGuiFrame.DOC_SITO_URL.toExternalForm());
			} catch (Exception ex) {
				LogManager.error(ex);
			}
		} else if ("HLP.WEL".equalsIgnoreCase(aItemCode)) {
			try {
				if (MainGuiFrame.DOC_INTRO_URL != null)
					FileOpener.openFile(MainGuiFrame.DOC_INTRO_URL.toExternalForm());
			} catch (Exception ex) {
				LogManager.error(ex);
			}
		} else if ("HLP.DOC".equalsIgnoreCase(aItemCode)) {
			try {
				if (MainGuiFrame.DOC_USER_BEGIN_URL != null)
					FileOpener.openFile(MainGuiFrame.DOC_USER_BEGIN_URL.toExternalForm());
			} catch (Exception ex) {
				LogManager.error(ex);
			}
		} else if ("HLP.DOA".equalsIgnoreCase(aItemCode)) {
			try {
				if (MainGuiFrame.DOC_USER_ADV_URL != null)
					FileOpener.openFile(MainGuiFrame.DOC_USER_ADV_URL.toExternalForm());
			} catch (Exception ex) {
				LogManager.error(ex);
			}
		} else if ("HLP.VER".equalsIgnoreCase(aItemCode)) {
			AbstractModulePanel vActivePanel = iMainGuiFrame.getActivePanel();
			// When decoding gives nothing, the module is identified as Tipo-Parametro-Codice of
			// the active panel's graphic object, and it is then shown next to the application and
			// module versions.
			String vGraphObj = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), vActivePanel.getOggettoGrafico());
			if (StringUtility.isEmptyString(vGraphObj))
				vGraphObj = vActivePanel.getOggettoGrafico().getTipo()+"-"+vActivePanel.getOggettoGrafico().getParametro()+"-"+vActivePanel.getOggettoGrafico().getCodice();
			ExtendedOptionPane.showInfoDialog(iMainGuiFrame, LangManager.getMessage("TIT.0056"), "<html>Loocup:<b> " + MainApplicationInfo.VERSION + "</b><br>Module (" + vGraphObj + "): <b>" + vActivePanel.getModuleSubVersion() + "</b></html>");
		} else if ("HLP.ABO".equalsIgnoreCase(aItemCode)) {
			Window dlg = null;
			// An empty HELPABOUT_METHOD selects the compatibility about box and any value selects
			// the other; both are modal, centred and kept on top.
			if (StringUtility.isEmptyString(UIVariableManager.getVarValue("HELPABOUT_METHOD"))) {
				dlg = new MainGuiFrame_AboutBox_Compatibility(iMainGuiFrame);
				((MainGuiFrame_AboutBox_Compatibility)dlg).setModal(true);
			} else {
				dlg = new MainGuiFrame_AboutBox(iMainGuiFrame);
				((MainGuiFrame_AboutBox)dlg).setModal(true);
			}
			FrameUtilites.centraFinestra(dlg);
			FrameUtilites.onTop(dlg);
			dlg.setVisible(true);
		}
	}

	public static void verifyAskPDFSetupMenuItem() {
	}
}//end class
