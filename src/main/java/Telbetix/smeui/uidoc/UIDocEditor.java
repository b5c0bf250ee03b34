/*
 * Edits a text document described by an XML descriptor, which is either passed in or read through
 * UIXmlProvider for the module's function input. The constructor takes the key objects K1–K3, the
 * editor settings from Setup/Program/EDT and the text from the first CDATA under Contenuto, then
 * buildPanel creates the editing panel. The text type (TXT, HTML, RPG, FIX or RUL) decides how
 * text is converted for display and for saving. Function keys drive the lifecycle: F06/F07
 * validate, check characters and write through UISavingService, F08 writes empty text with the
 * delete condition, F12 resolves unsaved changes and closes, and F15 opens another document in a
 * new editor or as read-only split panels. Button flags read from the descriptor make the editor
 * read-only and decide which keys are enabled, and results go back to a waiting caller through the
 * GUI event's originated result.
 */
package Telbetix.smeui.uidoc;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.FilteredFileChooser;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.OverTypeTextPane;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SwingWorker;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.UIAbstractAction;
import Telbetix.smeui.uicommand.UISaveInfo;
import Telbetix.smeui.uicommand.uimessage.LoocupMessage;
import Telbetix.smeui.uicommand.uimessage.LoocupMessageOption;
import Telbetix.smeui.uicommand.uimessage.UIMessageInfo;
import Telbetix.smeui.uicommand.uimessage.UIMessageShower;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidoc.com.hexidec.ekit.EkitCore;
import Telbetix.smeui.uidoc.com.hexidec.ekit.EkitMenuBar;
import Telbetix.smeui.uidoc.event.TextSelectionListener;
import Telbetix.smeui.uidoc.viewer.UIDocViewerPanel;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.CustomActionKeyFunction;
import Telbetix.smeui.uimainmodule.FunctionKeyObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.internalservices.UIInternalServiceManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UISaveKeys;
import Telbetix.smeui.uiutilities.UISavingService;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

import org.dom4j.CDATA;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Module panel whose centre holds a vertical split pane. The top half is a tab with the editable
 * document and the bottom half is a grid of at most three read-only documents opened with F15.
 * Most state belongs to the instance, but the last key chosen with F15 is static, so it is shared
 * by every editor in the process.
 */
public class UIDocEditor extends AbstractModulePanel {

	/**
	 * Passes no raw text, so the text always comes from the Contenuto block of the descriptor, and
	 * allows the module to be closed.
	 */
	public UIDocEditor(MainGuiFrame aMainFrame, UIFunInputStructure aFunInput,
			Document aXmlDocument) {

		this(aMainFrame, aFunInput, aXmlDocument, null,true);
	}

	/**
	 * Same as the first constructor, except that the caller decides the close flag passed to the
	 * base module.
	 */
	public UIDocEditor(MainGuiFrame aMainFrame, UIFunInputStructure aFunInput,
			Document aXmlDocument, boolean aCanCloseLoocup) {

		this(aMainFrame, aFunInput, aXmlDocument, null, aCanCloseLoocup);

	}

	/**
	 * When aRawText is non-null it replaces the XML content, forces TXT type and turns the
	 * type-change flag off. The three key objects are then left unset, because only the XML branch
	 * builds them.
	 */
	public UIDocEditor(MainGuiFrame aMainFrame, UIFunInputStructure aFunInput,
			Document aXmlDocument, String aRawText, boolean aCanCloseLoocup) {
		// All three button flags start enabled; setButtonStatus, called a few lines below,
		// overwrites them from the descriptor's Buttons block.
		super(aMainFrame, aFunInput, aXmlDocument, aCanCloseLoocup);
		iBtnSalvaStatus = true;
		iBtnSalvaConNomeStatus = true;
		iBtnCancellaStatus = true;

		this.setLayout(new BorderLayout());
		String vXmlString = "";

		// A static descriptor is serialized and parsed again below, so iXMLDocument becomes a
		// separate tree from aXmlDocument and changes to one never reach the other.
		if (hasStaticXML()) {
		 	vXmlString = aXmlDocument.asXML();
		} else {
			vXmlString = getDocXML();
		}

		iXMLDocument = UIXmlUtilities.buildDocumentFromXmlString(vXmlString);

		// In debug mode the parsed descriptor is dumped to test.xml in the session's DOC temp
		// area, which shows exactly what the editor received.
		if (isDebugging()) {
			UIXmlUtilities
					.buildXmlFileFromDocument(iXMLDocument, FileUtility.createTempFile(
							MainGuiFrame.getServerSessionID(),
							"DOC", "test.xml").getAbsolutePath(), true);
		}

		setButtonStatus();
		
		String vTextTypeString = TXT_STRING;


		// An unparsable descriptor sets iErrorCondition, which makes every later buildPanel call
		// return at once. Control then goes to the base class's F12 handling, not to this class's
		// override, and the constructor stops before any panel exists.
		if (iXMLDocument == null) {
			
			iErrorCondition = true;
			
			super.functionF12Performed();
			
			return;
			
		}
		
		if (aRawText == null) {
	
			// estrae i contenuti della struttura, per semplificare il tutto
			Element vRoot = iXMLDocument.getRootElement();
			Element vKeyElement = getKeyElement();
			Element vK1El = null;
			Element vK2El = null;
			Element vK3El = null;

			// Each Kn child is optional. A missing one yields an Oggetto with a two-blank type and
			// empty strings, so the trimmed-type test in buildPanel treats it as absent when
			// composing the tab title.
			if (vKeyElement != null)
				vK1El = vKeyElement.element("K1");
			if (vKeyElement != null)
				vK2El = vKeyElement.element("K2");
			if (vKeyElement != null)
				vK3El = vKeyElement.element("K3");

			if (vK1El != null) {
				iOggetto1 = new Oggetto(vK1El.attributeValue("Tipo", ""), vK1El
						.attributeValue("Parametro", ""), vK1El.attributeValue(
						"Codice", ""), "");

			} else {
				iOggetto1 = new Oggetto("  ", "", "", "");
			}

			if (vK2El != null) {
				iOggetto2 = new Oggetto(vK2El.attributeValue("Tipo", ""), vK2El
						.attributeValue("Parametro", ""), vK2El.attributeValue(
						"Codice", ""), "");
			} else {
				iOggetto2 = new Oggetto("  ", "", "", "");
			}

			if (vK3El != null) {
				iOggetto3 = new Oggetto(vK3El.attributeValue("Tipo", ""), vK3El
						.attributeValue("Parametro", ""), vK3El.attributeValue(
						"Codice", ""), "");
			} else {
				iOggetto3 = new Oggetto("  ", "", "", "");
			}

			// setup editor
			Element vContenuto = vRoot.element("Contenuto");
			Element vSetup = vRoot.element("Setup");
			Element vProgramDecl = null;
			Element vProgram = null;

			// The EDT element is reached only through Setup and then Program; if either level is
			// missing, the defaults in the else branch apply.
			if (vSetup != null) {
				vProgramDecl = vSetup.element("Program");
				if (vProgramDecl != null) {

					vProgram = vProgramDecl.element("EDT");

				}
			}

			// Estrapolo gli attributi del tag <EDT Tipo="TXT" NoMod="1"
			// Control="*NONE"/>

			if (vProgram != null) {
				// NoMod="1" (any case) makes iTypeModify true and any other value makes it false.
				// Title falls back to "Editor" and Size to EDITOR_SIZE_MAX, which getDimension
				// turns into the full screen. For example, Tipo="RPG" Control="RUL" gives RPG
				// display and syntax checks through the RUL path of compileContent.
				vTextTypeString = vProgram.attributeValue("Tipo", "");
				iTypeModify = vProgram.attributeValue("NoMod", "")
						.equalsIgnoreCase("1");
				iControlName = vProgram.attributeValue("Control", "");
				iTitle = vProgram.attributeValue("Title", "Editor");
				iSizeType = vProgram.attributeValue("Size", EDITOR_SIZE_MAX);
			} else {
				// Without an EDT element the type is TXT, the type counts as changeable, no
				// control name is set (so compileContent checks nothing), and the title is the
				// literal "Title".
				vTextTypeString = TXT_STRING;
				iTypeModify = true;
				iControlName = "";
				iTitle = "Title";
				iSizeType = EDITOR_SIZE_MAX;
			}

			// Only the first CDATA child of Contenuto is used and plain text nodes are skipped.
			// With no Contenuto, or no CDATA in it, the text stays a single space.
			String vData = " ";
			if (vContenuto != null) {
				Iterator vIter = vContenuto.nodeIterator();
				Object vObj;
				while (vIter.hasNext()) {
					vObj = vIter.next();
					if (vObj instanceof CDATA) {
						vData = ((CDATA) vObj).getText();
						break;
					}
				}

			}

			iExtractedText = vData;
			
		} else {
			
			if (aRawText != null)
			{	
				// Raw text bypasses the descriptor entirely: it is shown as TXT and the error flag
				// is cleared, so buildPanel runs even if another path had set it.
				vTextTypeString = TXT_STRING;
			 	iTypeModify = false;
				iExtractedText = aRawText;
				iErrorCondition = false;
			}
				
		}

		
		// The backup file is named "<millis>_editor_backup_<Titolo2 made path-safe>.leb" in the
		// session temp area under DOC/<user>. write() saves to it when saveYesNoOnAs() is false,
		// and restoreFromBackup browses the same folder.
		iFileToBackup = FileUtility.createTempFile(MainGuiFrame.getServerSessionID(), "DOC" + File.separator + MainGuiFrame.getUser(), 
				Calendar.getInstance().getTimeInMillis() + "_editor_backup_" + FileUtility.validateStringAsPath(getTitolo2()) + "." + LOOCUP_EDITOR_FILE_EXT);

		if (isDebugging()) {
			
			LogManager.logSYSOUT("vExtractedText=" + iExtractedText);
		
		}

		// HIGHLIGHT_FLAG is static on EkitCore, so the EDT_HL value read here ("1" means on)
		// applies to every editor built afterwards, including the split panels' builds.
		EkitCore.HIGHLIGHT_FLAG = "1".equalsIgnoreCase(UIVariableManager.getVarValue( "EDT_HL"));
		
		// Disegna pulsantiera e pannello-testo
		buildPanel(iExtractedText, vTextTypeString );
		
		System.gc();

	}
	
	/**
	 * Returns the core of the current main panel. buildPanel replaces it on every rebuild, so a
	 * reference kept across a rebuild points to the discarded core.
	 */
	public EkitCore getEditorCore() {

		return iDocPanel;
	}
	
	public UIDocEditorPanel getEditorPanel() {
		
		return this.iEditorPanel;
		
	}

	/**
	 * The list is normally created with the field, and it is created again here only if it was set
	 * to null.
	 */
	public void addTextSelectionListener(TextSelectionListener aListener) {

		if (iTextSelectionListeners == null) {
			
			iTextSelectionListeners = new ArrayList();
		}

		iTextSelectionListeners.add(aListener);
	}

	/**
	 * Listeners are called in registration order on the calling thread; a listener added twice is
	 * notified twice.
	 */
	public void fireTextSelection(String aText) {
		
		if (isDebugging()) {
			
			LogManager.logSYSOUT("Selezionata e comunicata riga: " + aText);

		}	
		
		Iterator vIter = iTextSelectionListeners.iterator();

		while (vIter.hasNext()) {
			
			((TextSelectionListener) vIter.next()).textSelected(aText);
		}

	}

	public boolean isRPG() {

		return getTextType() == RPG_CODE;
	}

	/**
	 * Inverse of setTextTypeString for the five codes it handles. RTF_CODE and any unknown value
	 * report TXT.
	 */
	public String getTextTypeString() {
		String vRetType = "";
		switch (iTextType) {
		case RPG_CODE:
			vRetType = RPG_STRING;
			break;
		case FIX_CODE:
			vRetType = FIX_STRING;
			break;
		case HTM_CODE:
			vRetType = HTM_STRING;
			break;
		case RUL_CODE:
			vRetType = RUL_STRING;
			break;
		case TXT_CODE:
		default:
			vRetType = TXT_STRING;
			break;

		}
		return vRetType;
	}

	public boolean isTypeChangable() {
		return iTypeModify;
	}

	/**
	 * The comparison ignores case. A null, RTF or unknown string gives TXT_CODE. Only the code
	 * changes here; the shown text is converted only when buildPanel runs again.
	 */
	public void setTextTypeString(String aTypeString) {

		if (RPG_STRING.equalsIgnoreCase(aTypeString)) {

			iTextType = RPG_CODE;

		} else if (HTM_STRING.equalsIgnoreCase(aTypeString)) {

			iTextType = HTM_CODE;

		} else if (FIX_STRING.equalsIgnoreCase(aTypeString)) {

			iTextType = FIX_CODE;

		} else if (RUL_STRING.equalsIgnoreCase(aTypeString)) {

			iTextType = RUL_CODE;

		} else {

			iTextType = TXT_CODE;

		}
	}

	public String getControlName() {

		return iControlName;
	}
	
	public String getModuleSubVersion() {
		
		return "2.3";
	
	}	

	public int getTextType() {

		return iTextType;
	}

	/**
	 * Gestisce l'uscita dal messaggio
	 * 
	 * @param aCode
	 *            vale <code>0</code> se ok
	 * @see AbstractModulePanel#reactToMessageExit(int)
	 */

	public void reactToMessageExit(int aCode) {

		// While iWaitingMessage is set, the exit only clears the flag and the base class is not
		// notified. Otherwise code 0 clears all three button flags, which makes isReadOnly() true,
		// and rebuilds the panel from the original extracted text; any other code closes through
		// F12.
		if (iWaitingMessage) {
			
			// non fare nulla

			iWaitingMessage = false;

		}

		else {

			if (aCode == 0) {
				// cancella

				iBtnCancellaStatus = false;
				iBtnSalvaConNomeStatus = false;
				iBtnSalvaStatus = false;
				// Disegna pulsantiera e pannello-testo
				buildPanel(iExtractedText, getTextTypeString());
			} else {
				// esci
				functionF12Performed();
			}

			super.reactToMessageExit(aCode);
		}

	}
	
	/**
	 * The value is the index chosen in the core's save-type selector, and the getTextToSave
	 * overloads without an explicit type pass it on as the format.
	 */
	public int getTextSaveType() {
		
		return iDocPanel.getSelectedSaveTypeIndex();
		
	}

	/**
	 * Disegna il pannello dell'editor
	 */

	public void buildPanel(String aText, String aMode) {

		// Uses the process-wide highlight flag read in the constructor and marks the rebuilt text
		// as unmodified.
		buildPanel(aText, aMode, EkitCore.HIGHLIGHT_FLAG);
	}

	public void buildPanel(String aText, String aMode, boolean aHilight) {

		buildPanel(aText, aMode, aHilight, false);
	}

	/**
	 * Rebuilds the main editor from scratch. It keeps the split divider position, discards the old
	 * panel and its menus, converts the text for the chosen mode, sizes everything, titles and
	 * colours the tab, and resets the modified flag to aIsModified. Split read-only panels are
	 * kept because only the split pane's top component is replaced.
	 */
	public void buildPanel(String aText, String aMode, boolean aHilight,
			boolean aIsModified) {


		// The divider location is read before anything is removed, so that the bottom split panels
		// keep their height after the rebuild. Without split panels, -1 is kept and the location
		// is not restored.
		int vDivLoc = -1;
		
		if (iSplittedEditorPanelList.size() > 0) {

			vDivLoc = iEditorContainerPanel.getDividerLocation();

		} else {

			vDivLoc = -1;
			
		}
		
		if (iErrorCondition) {
			
			return;
			
		}
		
		// The old panel and its menus must go before the new ones are added; otherwise the frame
		// would show two panels and duplicate editor menus.
		if (iEditorPanel != null) {
			
			remove(iEditorPanel);
			removeMenuItems();
			revalidate();
		
		}

		String vTextToPass = "";
		
		if (aText != null) {
	
			// The mode comparison ignores case and also sets iTextType. HTML text is passed
			// through unchanged, while every other mode goes through getTextToShow for the new
			// type; for example "rpg" selects RPG_CODE. A null text shows the placeholder "Nessun
			// Testo" as the content.
			if (aMode.equalsIgnoreCase(HTM_STRING)) {
				
				iTextType = HTM_CODE;
				vTextToPass = aText;
			
			} else if (aMode.equalsIgnoreCase(RPG_STRING)) {
				
				iTextType = RPG_CODE;
				vTextToPass = getTextToShow(aText, getTextType());

			} else if (aMode.equalsIgnoreCase(FIX_STRING)) {
				
				iTextType = FIX_CODE;
				vTextToPass = getTextToShow(aText, getTextType());
			
			} else if (aMode.equalsIgnoreCase(RUL_STRING)) {
				
				iTextType = RUL_CODE;
				vTextToPass = getTextToShow(aText, getTextType());
			
			} else {
				
				iTextType = TXT_CODE;
				vTextToPass = getTextToShow(aText, getTextType());

			}		

		} else {
			
			vTextToPass = "Nessun Testo";
		
		}
		
		// Scrive il testo decorato nel pannello

		String vLanguage = UIVariableManager.getVarValue("*LANGUAGE");
		String vCountry = "";

		// The panel's language comes from the *LANGUAGE variable and the country is always empty.
		// The type and highlight flag passed here decide how the panel renders the text.
		iEditorPanel = new UIDocEditorPanel(this, getFather(), null, null,
				vTextToPass, null, true, false, false, false, vLanguage, vCountry, false, isDebugging(), false, iTextType,aHilight);
		iDocPanel = iEditorPanel.getCore();
		iMainEditorPanelTab = new JTabbedPane();
		// The same screen-derived size is set on the core, the panel, the tab and this module so
		// that they start consistent. Example: Size "50%" on a 1920x1080 screen gives 960x540.
		iOriginalSize = getDimension(iSizeType);

		iDocPanel.setSize(iOriginalSize);
		iEditorPanel.setSize(iOriginalSize);
		iMainEditorPanelTab.setSize(iOriginalSize);
		this.setSize(iOriginalSize);

		String vTabbedString = null;

		// A title is built only when type, parameter and code of K1 are all non-blank; otherwise
		// the tab has a null title. Example: parameter "DOC01", code "A" and K2 code "LIB" give
		// "DOC01 - A in LIB", plus " (read-only)" when all buttons are disabled.
		if (iOggetto1 != null) {

			if (!"".equalsIgnoreCase(iOggetto1.getTipo().trim())) {
				if (!"".equalsIgnoreCase(iOggetto1.getParametro()
								.trim())) {

					if (!"".equalsIgnoreCase(iOggetto1.getCodice()
									.trim())) {

						vTabbedString = (iOggetto1 != null ? iOggetto1
								.getParametro() : " ")
								+ " - "
								+ (iOggetto1 != null ? iOggetto1.getCodice()
										: " ")
								+ " in "
								+ (iOggetto2 != null ? iOggetto2.getCodice()
										: " ") + (isReadOnly() ? " (read-only)":"");
					}

				}
			}
		}


		
		iMainEditorPanelTab.addTab(vTabbedString,null, iEditorPanel, "CTRL+SHIFT+TAB per cambiare pannello");

		// The tab label is red for read-only documents and blue for editable ones; split panels
		// always use red.
		if ( isReadOnly()) {
			iMainEditorPanelTab.setForegroundAt(0,Color.RED);
		} else {
			iMainEditorPanelTab.setForegroundAt(0,Color.BLUE);
		}
		
		iEditorContainerPanel.setTopComponent(iMainEditorPanelTab);
		
		if (iSplittedEditorPanelList.size() > 0) {

			iEditorContainerPanel.setDividerLocation(vDivLoc);
			
		}	

		this.add(iEditorContainerPanel, BorderLayout.CENTER);

		// The mouse handler is attached only to editable documents whose K1 parameter starts with
		// "DOC".
		if (iOggetto1.getParametro().startsWith("DOC") && !isReadOnly()) {
		
			iDocPanel.getTextPane().addMouseListener(
					new EditorMouseAdapter(this));

		}	

		if (iDocPanel != null) {

			iDocPanel.getTextPane().requestFocusInWindow();
			
		}
		
		// The modified flag is set last, after the text has been loaded, so that loading the text
		// does not itself count as an edit.
		iDocPanel.setModified(aIsModified);

	}

	/**
	 * Editor menus are appended only after the module is shown. appendMenuItems skips the append
	 * if the bar already has a "Gestione Files" entry, and the bar is revalidated either way.
	 */
	public void doAfterShowInitialization() {

		super.doAfterShowInitialization();
		
		if (iDocPanel != null && iDocPanel.getMenuBar() != null) {

			this.appendMenuItems(iDocPanel.getMenuBar());
			
		}
		
		this.getFather().getLoocupMenuBar().revalidate();

	}

	/**
	 * Read-only means all three button flags are false. This happens when the descriptor disables
	 * or omits every button, or after reactToMessageExit(0).
	 */
	public boolean isReadOnly() {
		return (!iBtnCancellaStatus && !iBtnSalvaConNomeStatus && !iBtnSalvaStatus);
	}
	public void requestFocus() {
		super.requestFocus();
		if (iDocPanel != null) {

			iDocPanel.getTextPane().requestFocus();

		}
	}

	/**
	 * The screen size is divided by a factor. "N%" gives the factor 100/N, so "25%" means 4, which
	 * is a quarter of each side. A plain number is used as the divisor, so "2" means half. Text
	 * that cannot be parsed as a number gives 1, the full screen. Results are rounded to whole
	 * pixels.
	 */
	public Dimension getDimension(String aDimType) {

		Dimension vRetDim = this.getToolkit().getScreenSize();
		float vDimFloat = 1;

		if ((aDimType != null) && (aDimType.indexOf("%") > -1)) {
			try {
				vDimFloat = 100.0F
						/ Float.parseFloat(StringUtility.replace(aDimType,
								"%", ""));
			} catch (NumberFormatException ex) {
				vDimFloat = 1;
			}
		} else {
			try {

				vDimFloat = Float.parseFloat(aDimType);

			} catch (NumberFormatException ex) {

				vDimFloat = 1;

			}
		}

		vRetDim = new Dimension(Math.round(vRetDim.width / vDimFloat), Math
				.round(vRetDim.height / vDimFloat));

		return vRetDim;
	}

	/**
	 * <br>
	 * Questo metodo appende i menu dell'editor alla barra del <code
	 * >MainGuiFrame </code> Si sfrutta, prelevadoli, uno ad uno, la lista di
	 * menu gestita dalla <code>EKit </code>
	 * 
	 */

	public void appendMenuItems() {
		this.appendMenuItems(iDocPanel.getMenuBar());
	}

	/**
	 * If any top-level item on the frame's bar is labelled "Gestione Files" (in any case), nothing
	 * is added and iEditorMenus keeps its previous value. Otherwise each core menu is coloured
	 * blue and appended in list order.
	 */
	public void appendMenuItems(EkitMenuBar aEditMenuBar) {

		EkitMenuBar vEditMenuBar = aEditMenuBar;
		JMenuBar vExistingBar = getFather().getLoocupMenuBar();

		boolean vGotcha = false;

	 	if (vExistingBar != null) {

			Component[] vComps = vExistingBar.getComponents();

			for (int i = 0; i < vComps.length; i++) {

				if (vComps[i] instanceof JMenuItem) {
					String vText = ((JMenuItem) vComps[i]).getText();
					if (vText.equalsIgnoreCase("Gestione Files")) {
						vGotcha = true;
						break;

					}
				}
			}
		}

		if (vGotcha)
			return;

		ArrayList vList = vEditMenuBar.getMenuList();

		Iterator iter = vList.iterator();
		while (iter.hasNext()) {
			JMenu vMenu = (JMenu) iter.next();
			vMenu.setForeground(Color.blue);
			vExistingBar.add(vMenu);
		}
		// The appended menus are recorded so that removeMenuItems can detach exactly these items
		// later.
		iEditorMenus = (Component[]) vList.toArray(new Component[0]);

	}

	/**
	 * <br>
	 * Questo metodo rimuove dalla barra del <code >MainGuiFrame </code> dei
	 * menu dell'editro. Si sfrutta, prelevadoli, uno ad uno, la lista di menu
	 * gestita dalla <code>EKit </code>
	 * 
	 */

	public void removeMenuItems() {

		// The loop tests for null on every pass, so calling this before any append is a no-op. The
		// items are removed from the frame's JMenuBar.
		for (int i = 0; (iEditorMenus != null) && (i < iEditorMenus.length); i++) {

			JMenuItem vMenu = (JMenuItem) iEditorMenus[i];
			getFather().getJMenuBar().remove(vMenu);
		}

	}

	/**
	 * Menus are detached before the base undo runs.
	 */
	public void undo() {

		removeMenuItems();
		super.undo();
	}

	/**
	 * Estrae il titolo dall' XMLDocument dell'editor
	 * 
	 * @return <code>Titolo1</code> (per l'header)
	 */

	public String getTitolo1() {

		// Returns "" when the document, its root or its Service element is missing. When the
		// Titolo1 attribute is absent, dom4j's attributeValue gives null instead.
		String vRetTit = "";
		Element vRetEl = null;
		Document vDoc = getXMLDocument();

		if (vDoc != null) {

			Element vRoot = vDoc.getRootElement();

			if (vRoot != null) {

				vRetEl = vRoot.element("Service");

				if (vRetEl != null) {

					vRetTit = vRetEl.attributeValue("Titolo1");
				}
			}
		}

		return vRetTit;
	}

	/**
	 * Estrae il titolo dall' XMLDocument dell'editor
	 * 
	 * @return <code>Titolo2</code> (per l'header)
	 */

	public String getTitolo2() {

		// Same lookup for Titolo2. The constructor builds the backup file name from it, and F20
		// shows it in the status bar.
		String vRetTit = "";
		Element vRetEl = null;
		Document vDoc = getXMLDocument();

		if (vDoc != null) {

			Element vRoot = vDoc.getRootElement();

			if (vRoot != null) {

				vRetEl = vRoot.element("Service");

				if (vRetEl != null) {

					vRetTit = vRetEl.attributeValue("Titolo2");
				}
			}
		}

		return vRetTit;
	}

	/**
	 * Estrae dall'XML l'elemento <Key> che contiene i parametri del
	 * programma/sottomodulo/servizio.
	 * 
	 * @return Element
	 */

	public Element getKeyElementFromDocument() {

		// Returns the live Key element of the current document, unlike getKeyElement, which
		// returns a cached detached copy.
		Element vRetEl = null;
		Document vDoc = getXMLDocument();
		if (vDoc != null) {
			Element vRoot = vDoc.getRootElement();
			if (vRoot != null) {
				vRetEl = vRoot.element("Key");
			}
		}

		return vRetEl;
	}

	/**
	 * Ottiene l'Elemento col Tag KEY
	 * 
	 * @return Element
	 */

	public Element getKeyElement() {

		// The first call copies Key from the document and caches the copy. Later calls return the
		// cache even if the document changes, until writeOnAs replaces it after a successful
		// save-as. With no Key element the method returns null and keeps looking on later calls.
		if (iKeyElement != null) {

			return iKeyElement;
		}

		Document vDoc = getXMLDocument();

		if (vDoc != null) {

			Element vRoot = vDoc.getRootElement();

			if (vRoot != null) {

				Element vKeyEl = vRoot.element("Key");

				if (vKeyEl != null) {

					iKeyElement = vKeyEl.createCopy();
				}
			}
		}

		return iKeyElement;
	}

	/**
	 * Ottiene l'Elemento col Tag KEY
	 * 
	 * @param aIndex
	 *            Indice dell'oggetto (1..3)
	 * @return Element
	 */

	public Element getSingleKeyElement(String aIndex) {
		// aIndex is appended to "K", so "2" selects K2 from the cached key copy. A missing key or
		// child gives null.
		Element vRetEl = null;

		Element vKeys = getKeyElement();
		if (vKeys != null) {
			vRetEl = vKeys.element("K" + aIndex);

		}
		return vRetEl;

	}

	/**
	 * Ottiene il valore di un attributo
	 * 
	 * @param aIndex
	 *            Indice dell'oggetto (1..3)
	 * @param aAttr
	 *            Nome attributo
	 */

	public String getKeyValue(String aIndex, String aAttr) {

		// Returns "" when the Kn child is missing; a missing attribute yields dom4j's null.
		Element vSingleKey;

		String vRet = "";

		vSingleKey = getSingleKeyElement(aIndex);

		if (vSingleKey != null) {
			vRet = vSingleKey.attributeValue(aAttr);
		}

		return vRet;
	}

	/**
	 * Ottiene l'XML del documento dal programma
	 */

	protected String getDocXML() {
		
		// Reads the descriptor for this module's function input. The constructor calls it only
		// when no static XML was supplied, and subclasses may override it.
		return UIXmlProvider.readXml(iMainFrame, getFunInputStructure());
		
	}

	/**
	 * Formatta il testo dell'editor per il programma dato
	 * 
	 * @param aOrigText
	 *            <code>String</code> Testo
	 * @param aDocType
	 *            <code>int</code> Tipo di formattazione
	 */

	public String getTextToShow(String aOrigText, int aDocType) {
		return UIDocEditorPanel.getTextToShow(aOrigText, aDocType);
	}
	
	/**
	 * Formatta il testo dell'editor per il programma dato
	 * 
	 * @param aOrigText
	 *            <code>String</code> Testo
	 */

	public String getTextToShow(String aOrigText) {
		return getTextToShow(aOrigText, getTextType());
	}
	
	/**
	 * Formatta il testo dell'editor per il programma dato utilizzando il tipo di testo da salvare
	 * 
	 * @param aTextToSave
	 *            <code>String</code> Testo da salvare
	 * @param aCheckChar <code>boolean</code> indica se controllare i caratteri non ammessi    
	 */
	public String getTextToSave(String aTextToSave, boolean aCheckChar) {
		// The format comes from the core's save-type selector, not from iTextType, so the saved
		// text follows what the user picked there.
		return getTextToSave(aTextToSave, getTextSaveType(), aCheckChar);
	}
	
	/**
	 * Formatta il testo dell'editor per il programma dato utilizzando il tipo di testo da salvare
	 * 
	 * @param aTextToSave
	 *            <code>String</code> Testo da salvare
	 */
	public String getTextToSave(String aTextToSave) {
		return getTextToSave(aTextToSave, getTextSaveType(), false);
	}
	
	/**
	 * Formatta il testo dell'editor per il programma dato
	 * 
	 * @param aTextToSave
	 *            <code>String</code> Testo
	 * @param aTextType
	 *            <code>int</code> Tipo di scrittura
	 * @param aCheckChar <code>boolean</code> indica se controllare i caratteri non ammessi    
	 */

	public String getTextToSave(String aTextToSave, int aTextType, boolean aCheckChar) {
		// All save-side conversion is delegated to the shared static routine in UIDocEditorPanel,
		// so every save path uses the same conversion rules.
		return UIDocEditorPanel.getTextToSave(aTextToSave, aTextType, aCheckChar);
	}


	/**
	 * Scrive il testo dell'editor per il programma dato
	 * 
	 * @param aText
	 *            <code>String</code>
	 */

	public void write(String aText) {

		 // Defaults to a save-as with a pre-save backup. The exit flag is passed on, but the shown
		 // write path never reads it.
		 this.write(aText, SAVE_AS, false, true );
	}

	/**
	 * Formatta il testo dell'editor per il programma dato
	 * 
	 * @param aText
	 *            <code>String</code>
	 * @param aCondition
	 *            <code>int</code> che vale <code>SAVE_AS</code> se si tratta di
	 *            save_as, <code>SAVE</code> per il normale salvataggio.
	 * @param aExitOnSave
	 *            <code>boolean</code> esci dopo il salvataggio.
	 * @param aPreSaveBackup
	 *            <code>boolean</code> esegue salvataggio di backup prima della
	 *            scrittura dell'XML nell'AS
	 */

	public void write(String aText, int aCondition,
			final boolean aExitOnSave, final boolean aPreSaveBackup) {

		 // When saving through the key is on and a key exists, the text is written by writeOnAs,
		 // and any failure is shown as a level-90 message with the exception text. Otherwise the
		 // text goes to the local backup file, with the RUL type and the control name, and is
		 // marked as saved.
		 if (saveYesNoOnAs()) {

			try {
				writeOnAs(aText, aCondition, aExitOnSave, aPreSaveBackup);
			} catch ( Exception exc) {
				UIMessageInfo vInfo = new UIMessageInfo( 90, this, LangManager.getMessage( "MSG.0313"), exc.getLocalizedMessage());
				vInfo.showMessage( this);
				
			}
			
		}
		else {
		
			UISavingService vService = new UISavingService();
			vService.saveToBackup(iMainFrame, aText, iFileToBackup,RUL_STRING, iControlName);
			iDocPanel.setModified(false);
			
		}

		// Text that is empty or just "<br>" is reported to the caller as "*NONE" instead of an
		// empty result. The result is stored on the GUI event whether or not the save succeeded.
		if (StringUtility.equals(aText, "<br>") || StringUtility.isEmpty(aText)) {

			 aText = "*NONE";
			 
		}
		
		iGuiEvent.setOriginatedResult(aText);
		
	}

	/**
	 * Saves through UISavingService using the cached key and objects K1 and K2. After a successful
	 * save-as it adopts the new keys, rebuilds K1 and K2 from the function in the result document
	 * and shows them in the header. The modified flag ends up as the inverse of the save outcome.
	 */
	private void writeOnAs(String aText, int aCondition, final boolean aExitOnSave, final boolean aPreSaveBackup) {
		
		UISavingService vService = new UISavingService();	
		boolean vIsSaved = vService.save(iMainFrame, iControlName,iKeyElement,aText,aCondition,aPreSaveBackup,new Oggetto[]{iOggetto1,iOggetto2},false);
		
		// Only a successful save-as can change the document's identity, so only then are the key
		// copy and both objects replaced. A plain save keeps them.
		if (vIsSaved && aCondition == SAVE_AS) {
			
			UISaveKeys vNewKeys =  vService.getSavingKeys();
			
			if (vNewKeys != null) {

				// A copy is kept so that later changes to the saving service's element cannot
				// alter the editor's key.
				iKeyElement = vNewKeys.toXmlElement().createCopy();
				
			}
			
			Document vSavingResult = vService.getSavingResultDoc();
			
			if (vSavingResult != null) {
				
				String vFun = UIXmlUtilities.getFunzioneFromLoocupXmlDocument(vSavingResult);
				
				if (vFun != null) {
					
					UIFunInputStructure vStruct = UIFunctionDecoder.getFunInputStructure(vFun);
					
					if (vStruct != null) {
						
						String vT1 = vStruct.getTipoOggetto1();
						String vT2 = vStruct.getTipoOggetto2();
						String vP1 = vStruct.getParametroOggetto1();
						String vP2 = vStruct.getParametroOggetto2();
						String vK1 = vStruct.getCodiceOggetto1();
						String vK2 = vStruct.getCodiceOggetto2();
					
						iOggetto1 = new Oggetto (vT1,vP1,vK1,"");
						iOggetto2 = new Oggetto (vT2,vP2,vK2,"");
						
						getHeaderPanel().setObject1(iOggetto1);
						getHeaderPanel().setObject2(iOggetto2);
						getHeaderPanel().repaint();
						
					}					
															
				}
				
			}
			
		}

		iDocPanel.setModified(!vIsSaved);
		
	}

	/**
	 * F5 is listed as disabled in the function map and does nothing here.
	 */
	public void functionF5Performed() {

	}

	public void functionF7Performed() {

		saveAs();
	}


	/**
	 * After F6, a caller that is waiting for a reply is answered by closing, but only if the save
	 * cleared the modified flag; a failed save keeps the editor open.
	 */
	public void functionF6Performed() {

		save();

		if (this.isWaitingCall() && !iDocPanel.isModified()) {

			closeEditor();
			super.functionF12Performed();
		}

	}
	
	/**
	 * Runs the content check and returns its verdict. aShowOkMessage decides whether a success
	 * dialog appears on the EDT_ path.
	 */
	public boolean functionCtrlKPerformed( boolean aShowOkMessage) {

		return compileContent( aShowOkMessage);
	}	
	
	public void functionF8Performed() {

		// se ne chiede conferma!
		if (iDocPanel != null) {

			// Any answer other than Yes (0), including closing the dialog, cancels the deletion
			// before anything is written.
			if (0 != JOptionPane.showConfirmDialog(this, LangManager.getMessage("MSG.0033"), LangManager.getMessage("MSG.0033"),
					JOptionPane.YES_NO_OPTION)) {

				return;

			}
		}

		// allinea il testo prima di salvare
		iDocPanel.allignText();

		try {
			try {
				
				// Before deleting, the current text is written as raw bytes in the platform's
				// default charset to saving_backup_<millis>.lsf in the user's BCK folder. A
				// failure to write it is printed and the delete continues.
				File vWorkDir = FileUtility.getLoocupAPPDATASubFolder( "BCK" + File.separator + MainGuiFrame.getUser());
				File vFileToBackup = FileUtility.getFile(vWorkDir,"saving_backup_" + Calendar.getInstance().getTimeInMillis() + "." + "lsf");
				String vStringToSave = iEditorPanel.getText();
				FileUtility.writeBytes(vFileToBackup, vStringToSave.getBytes(), false);
				
			} catch (IOException ex) {
				
				ex.printStackTrace();
			
			}

			String vStringToSave = "";
			
			String vFinalStringToSave = vStringToSave;

			// The delete is a write of empty text with the DELETE condition, so a waiting caller
			// receives "*NONE" as the result.
			write(vFinalStringToSave, DELETE, true, true);

		} catch (Exception ex) {

			LogManager.error(ex);

		}
	}

	/**
	 * With no file given, a chooser offers HTML or text extensions according to the save type. A
	 * ".rtf" extension, in any case, is saved by the core as RTF; other files get the HTML text as
	 * is, or the converted text for other types. The modified flag is cleared even if the RTF save
	 * logged a BadLocationException.
	 */
	public void writeContentToFile(String aTextToSave, File aFileToSaveTo) throws IOException {
	
		if(aFileToSaveTo==null) {
			
			String[] vExt=HTM_STRING.equalsIgnoreCase(iDocPanel.getSelectedSaveType())?EkitCore.extsHTML:EkitCore.extsTxt;
			String vExtText=HTM_STRING.equalsIgnoreCase(iDocPanel.getSelectedSaveType())?"File di tipo":"File di testo Telbetix";
			
			aFileToSaveTo=EkitCore.getFileFromChooser(EkitCore.getLastSaveDir(),
	          	JFileChooser.SAVE_DIALOG,
	          	vExt,
	          	vExtText);
		}

		if(aFileToSaveTo!=null)	{

			if("rtf".equalsIgnoreCase(FileUtility.getFileExtension(aFileToSaveTo,false))) {

				try {
					iDocPanel.saveContentAsRTF(aFileToSaveTo);
				} catch (BadLocationException ex) {
				 	LogManager.error(ex);
				}

			} else {

				FileWriter fw=null;
				String vTextToSave = HTM_STRING.equalsIgnoreCase(iDocPanel.getSelectedSaveType()) ? 
					aTextToSave : getTextToSave(aTextToSave);

				// FileWriter uses the platform default charset, so non-ASCII characters are
				// written in that encoding.
				fw=new FileWriter(aFileToSaveTo);
				fw.write(vTextToSave);
				fw.flush();
				fw.close();
			}

			iDocPanel.setModified(false);

		}

	}

	/**
	 * Esegue save as
	 */
	public void saveAs() {

		// Runs the syntax check first. Only a clean check, or the Yes answer to the "save anyway"
		// question, reaches the character check and the save-as write; No, Cancel and any other
		// answer leave without saving.
		boolean vIsSyntaxOK = compileContent( false);
		
		// vSave starts at 0, which equals SAVE_AS, so a content that passes the check goes
		// straight on to saving.
		int vSave = 0;

		if (!vIsSyntaxOK) {
			
			final String DOMANDA_1_EXEC = "*ENTER";
			final String DOMANDA_2_EXEC = "*F03";
			final String DOMANDA_3_EXEC = "*F12";

			final String DOMANDA_1 = "Sì";
			final String DOMANDA_2 = "No";
			final String DOMANDA_3 = LangManager.getMessage("MSG.0001");

			LoocupMessageOption vOptionOk = new LoocupMessageOption(
					DOMANDA_1_EXEC, DOMANDA_1, DOMANDA_1_EXEC);
			LoocupMessageOption vOptionExit = new LoocupMessageOption(
					DOMANDA_2_EXEC, DOMANDA_2, DOMANDA_2_EXEC);
			LoocupMessageOption vOptionAnnulla = new LoocupMessageOption(
					DOMANDA_3_EXEC, DOMANDA_3, DOMANDA_3_EXEC);

			LoocupMessage vMessageObj = new LoocupMessage(this, LangManager.getMessage("MSG.0342"), "", 65, "QUEST",
					new LoocupMessageOption[] { vOptionOk, vOptionExit,
							vOptionAnnulla });

			Element vMessaggioEl = vMessageObj.getMessageAsXml();

			UIMessageShower vShower = new UIMessageShower(iMainFrame);

			String vAnswer = vShower.displaySingleMessage(vMessaggioEl);

			if (DOMANDA_2_EXEC.equalsIgnoreCase(vAnswer)) {
				
				vSave = SAVE;
				
			} else if (DOMANDA_3_EXEC.equalsIgnoreCase(vAnswer)) {
				
				vSave = EXIT;
				
			} else if (DOMANDA_1_EXEC.equalsIgnoreCase(vAnswer)) {
				
				vSave = SAVE_AS;
				
			} else {
				
				vSave = EXIT;
				
			}

		}

		// "No" maps to SAVE, which still differs from SAVE_AS here, so it also returns without
		// saving.
		if (vSave != SAVE_AS) {
			
			return;
			
		}

		// allinea il testo prima di salvare
		iDocPanel.allignText();

		try { 

			// recupera il testo dal pannello di editing
			String vStringToSave = iEditorPanel.getText();
			
			boolean vReplaceInvalidChar = true;

			// Invalid characters trigger a three-choice dialog. Only the first choice, followed by
			// Yes in the confirmation, continues with replacement. Every other answer rethrows,
			// and the outer catch logs a CheckCharException only in debug mode.
			try {
				
				UIDocEditorPanel.checkInvalidChar(vStringToSave,getTextType());
			
			} catch(Exception e) {
			
				if (isDebugging()) {
					
					LogManager.error(e);
				
				}
				
				int vResult  = messageForSaveOption(this, e);
			
				if (vResult != 0) {
					
					throw e;
					
				} else {
					
					vResult = ExtendedOptionPane.showConfirmDialog(this, LangManager.getMessage("MSG.0336"),LangManager.getMessage("MSG.0127"), JOptionPane.YES_NO_OPTION);
					
					if (vResult == 1) {
						
						throw e;
					
					}
					
					vReplaceInvalidChar = true;
					
				}
				
			}
			
			// The conversion uses the core's selected save type with replacement on, before the
			// text is written as a save-as with a backup.
			String vFinalStringToSave = getTextToSave( vStringToSave, vReplaceInvalidChar);

			write(vFinalStringToSave, SAVE_AS, true, true);

			if (iDocPanel != null) {
				
				iDocPanel.getTextPane().requestFocusInWindow();
				
			}

		} catch(  CheckCharException ex) {
			
			if (MainApplication.DEBUG) {
				
				LogManager.error(ex);
			
			}
			
		} catch(  Exception ex) {
			
			LogManager.error(ex);
		
		}
		
	}

	/**
	 * 
	 * f06
	 */
	public void save() {

		// Same flow as saveAs, but the write uses the SAVE condition and the character check has a
		// second way forward that saves without replacement. A waiting caller then receives
		// "<program>_RESPONSE= <text>" instead of the plain result set by write.
		boolean vIsSyntaxOK = compileContent(false);
		
		int vSave = 0;

		if (!vIsSyntaxOK) {

			final String DOMANDA_1_EXEC = "*ENTER";
			final String DOMANDA_2_EXEC = "*F03";
			final String DOMANDA_3_EXEC = "*F12";

			final String DOMANDA_1 = "Sì";
			final String DOMANDA_2 = "No";
			final String DOMANDA_3 = LangManager.getMessage("MSG.0001");

			LoocupMessageOption vOptionOk = new LoocupMessageOption(
					DOMANDA_1_EXEC, DOMANDA_1, DOMANDA_1_EXEC);
			LoocupMessageOption vOptionExit = new LoocupMessageOption(
					DOMANDA_2_EXEC, DOMANDA_2, DOMANDA_2_EXEC);
			LoocupMessageOption vOptionAnnulla = new LoocupMessageOption(
					DOMANDA_3_EXEC, DOMANDA_3, DOMANDA_3_EXEC);

			LoocupMessage vMessageObj = new LoocupMessage(this, LangManager.getMessage("MSG.0342"), "", 65, "QUEST",
					new LoocupMessageOption[] { vOptionOk, vOptionExit,
							vOptionAnnulla });

			Element vMessaggioEl = vMessageObj.getMessageAsXml();

			UIMessageShower vShower = new UIMessageShower(iMainFrame);

			String vAnswer = vShower.displaySingleMessage(vMessaggioEl);

			if (DOMANDA_2_EXEC.equalsIgnoreCase(vAnswer)) {
				
				vSave = SAVE;
			
			} else if (DOMANDA_3_EXEC.equalsIgnoreCase(vAnswer)) {
			
				vSave = EXIT;
			
			} else if (DOMANDA_1_EXEC.equalsIgnoreCase(vAnswer)) {
			
				vSave = SAVE_AS;
			
			} else {
			
				vSave = EXIT;
			
			}

		}

		if (vSave != SAVE_AS) {
			
			return;
		
		}

		// allinea il testo prima di salvare
		iDocPanel.allignText();

		try { 

			// recupera il testo dal pannello di editing
			String vStringToSave = iEditorPanel.getText();

			boolean vReplaceInvalidChar = true;

			try {
				
				UIDocEditorPanel.checkInvalidChar(vStringToSave, getTextType());
			
			} catch(Exception e) {
			
					if (isDebugging()) {
					
						LogManager.error(e);
			
					} 
					
					// Choice 0 plus Yes saves with invalid characters replaced, and choice 1 plus
					// Yes saves them unchanged. Any other choice, or No in either confirmation,
					// aborts through the rethrow.
					int vResult = messageForSaveOption(this, e);
					
					if (vResult == 0) {
					
						vResult = ExtendedOptionPane.showConfirmDialog(this, LangManager.getMessage("MSG.0336"),
							LangManager.getMessage("MSG.0127"), JOptionPane.YES_NO_OPTION);
					
					if (vResult == 1) {
					
						throw e;
					
					}
					
					vReplaceInvalidChar = true;
					
					} else if (vResult == 1) {
					
						vResult = ExtendedOptionPane.showConfirmDialog(this, LangManager.getMessage("MSG.0337"),
								LangManager.getMessage("MSG.0127"), JOptionPane.YES_NO_OPTION);
					
					if (vResult == 1) {
					
						throw e;
					
					}
					
					vReplaceInvalidChar = false;
					
					} else {
						
						throw e;
					
					}
				
					}
			
			String vFinalStringToSave = getTextToSave(vStringToSave, vReplaceInvalidChar);

			if (isDebugging()) {
			
				LogManager.logSYSOUT("Scrivo sull'AS: " + vFinalStringToSave);
			
			}
			
			write(vFinalStringToSave, SAVE, false, true);

			// This overrides the result that write just set. Example: program "X" with empty text
			// gives "X_RESPONSE= *NONE".
			if (isWaitingCall()) {

				LogManager.logSYSOUT("Chiusura con W da F6");
				
				String vOriginatedResult = vFinalStringToSave;
				
				if (StringUtility.equals( vOriginatedResult, "<br>") || StringUtility.isEmpty( vOriginatedResult)) {

					 vOriginatedResult = "*NONE";
					 
				}
				
				getGuiEvent().setOriginatedResult(iGuiEvent.getFunInputStructure().getProgramma() + "_RESPONSE= " + vOriginatedResult);
							
			}			

			if (iDocPanel != null) {
				
				iDocPanel.getTextPane().requestFocusInWindow();
				
			}

		} catch( CheckCharException ex) {
			
			if (MainApplication.DEBUG) {
				
				LogManager.error(ex);
			
			}
			
		} catch( Exception ex) {
			
			LogManager.error(ex);
		
		}

	}

	/**
	 * A call waits when there is a GUI event and the wait parameter is non-empty. A parameter made
	 * only of blanks counts as waiting here, unlike the trimmed test in F12.
	 */
	public boolean isWaitingCall() {
	
		return iGuiEvent != null
				&& iFunInputStructure.getWaitParameter() != null
				&& !"".equalsIgnoreCase(iFunInputStructure.getWaitParameter());
	}

	/**
	 * Only RUL and EDT_* controls are checked, and any other control name returns true. Both paths
	 * run the panel's script check and refocus the text.
	 */
	public boolean compileContent(boolean aShowOkMessage) {
		
		boolean vIsOK = true;
		
		if (RUL_STRING.equalsIgnoreCase( iControlName)) {
		
			try {
				
				String[] vResult = iEditorPanel.controlScript();

				String vTextToShow = "";

				if (vResult != null) {
					
					// A first entry starting with "OK" (any case) means success, and the text
					// after the first "|" replaces the editor content, converted for the current
					// type. "OK|abc" leaves "abc"; "OK" with no pipe leaves an empty editor.
					if (vResult[0] != null && vResult[0].toUpperCase().startsWith("OK")) {
						
						int vPipeIndex = vResult[0].indexOf("|");
						
						String vNewText = (( vPipeIndex > -1) ?  vResult[0].substring( vPipeIndex + 1) : "");
								
						// sostituisce il contenuto nell'editor
						
						iEditorPanel.getCore().getTextPane().setText(getTextToShow( vNewText, getTextType())); 
								
					} else {
						
						vIsOK = false;
						
					}
							
					// The message shows the first entry padded or cut to 80 characters. On this
					// path a success dialog appears even when aShowOkMessage is false.
					vTextToShow += StringUtility.toSizedString(vResult[0],
							80, true)
							+ "\n";
				
				} else {
					
					vIsOK = false;
							
				}

				if (vIsOK) {
				
					Element vMessaggioEl = null;

					LoocupMessage vMessageObj = new LoocupMessage(new Object(), LangManager.getMessage("TIT.0057"), StringUtility
							.stringToHTMLString(vTextToShow, false), 65, "INFO", null);

					vMessaggioEl = vMessageObj.getMessageAsXml();

					UIMessageShower vShower = new UIMessageShower(iMainFrame);

					vShower.displaySingleMessage(vMessaggioEl);
				} else {
					
					Element vMessaggioEl = null;

					String vErrorMessage = StringUtility.stringToHTMLString( vResult[0], false, false);
					
					LoocupMessage vMessageObj = new LoocupMessage(new Object(), LangManager.getMessage("TIT.0058"), vErrorMessage, 65,
							"INFO", null);

					vMessaggioEl = vMessageObj.getMessageAsXml();

					UIMessageShower vShower = new UIMessageShower(iMainFrame);

					vShower.displaySingleMessage(vMessaggioEl);
				
				}
				if (iDocPanel != null) {
					
					iDocPanel.getTextPane().requestFocusInWindow();
				
				}
				
			} catch (Exception e) {

			}
		} else if (iControlName.startsWith("EDT_")) {

			// Controllo per i control di tipo EDT_*: raccoglie errori (ERR::) e avvisi (WRN::)
			
			LogManager.error("control name=" + iControlName);
			// Every entry starting with ERR:: or WRN:: makes the result false, and its text is
			// collected with "<br>" separators. Only errors raise the level to 40 and open a
			// dialog. Example: ["WRN::w1","ERR::e1"] gives "w1<br>e1<br>" at level 40. Warnings
			// alone return false with no dialog.
			try {
			
				String[] vResult = iEditorPanel.controlScript();
				
				if (vResult != null) {
					String vCompleteText = "";
					boolean vErr = false;
					int vLevel = 30;
					for (int i = 0; i < vResult.length; i++) {
						if (vResult[i] != null && StringUtility.startsWith(vResult[i],"ERR::")) {
							vIsOK = false;
							vCompleteText = vCompleteText.concat(vResult[i].substring("ERR::".length())).concat("<br>");
							vErr = true;
							vLevel = 40;
						} else if (vResult[i] != null && StringUtility.startsWith(vResult[i],"WRN::")) {
							vIsOK = false;
							vCompleteText = vCompleteText.concat(vResult[i].substring("WRN::".length())).concat("<br>");
						}
					}
					
					if (vErr) {
						
						String DOMANDA_1_EXEC = "*ENTER";
						String vText = LangManager.getMessage("MSG.0406");				
						Element vMessaggioEl = null;
						String DOMANDA_1 = "OK";
						LoocupMessageOption vOptionOk = new LoocupMessageOption(DOMANDA_1_EXEC, DOMANDA_1, DOMANDA_1_EXEC);
						LoocupMessage vMessageObj = new LoocupMessage(new Object(), vText, vCompleteText, vLevel, "INFO", new LoocupMessageOption[] { vOptionOk });
						vMessaggioEl = vMessageObj.getMessageAsXml();
						UIMessageShower vShower = new UIMessageShower(iMainFrame);
						vShower.displaySingleMessage(vMessaggioEl);
					}
				} else {
					vIsOK = false;
				}
				
				// The success message is shown only when nothing was flagged and the caller asked
				// for it, as the Ctrl+K action does.
				if (vIsOK && aShowOkMessage) {
			
					Element vMessaggioEl = null;
					LoocupMessage vMessageObj = new LoocupMessage(new Object(), LangManager.getMessage("TIT.0057"), LangManager
							.getMessage("MSG.0193"), 65, "INFO", null);

					vMessaggioEl = vMessageObj.getMessageAsXml();

					UIMessageShower vShower = new UIMessageShower(iMainFrame);

					vShower.displaySingleMessage(vMessaggioEl);
				}
				if (iDocPanel != null) {
					
					iDocPanel.getTextPane().requestFocusInWindow();
				
				}
				
			} catch (Exception ex) {
			
				LogManager.error(ex);
		
			}
			
		}
	
		return vIsOK;
		
	}	
	
	
	/**
	 * Wraps the pane's current text in a fixed print-form descriptor, with A4 page, margins,
	 * cover, and a footer showing the current time and K1's type, parameter and code. The result
	 * is turned into a GUI event, and the main frame performs it.
	 */
	public void printContentToPDF() {
		
		String vXml_To_Print_Open = "<UiForm " + "Testo=\"Editor - " + iOggetto1.getCodice() + "\"" + ">" + "<Service Titolo1=\""
				+ getTitolo2() + "\" Titolo2=\"Editor - " + iOggetto1.getCodice()
				+ "\""
				+ " Funzione=\"F(FRM;JATRE_34C;DOC) "
				+ "1(;;) 2(;;) 3(;;) 4(;;) 5(;;) 6(;;) P()\""
				+ " Servizio=\"JATRE_34C\"/>" + "<Header>"
				+ "<Livello Caratteristiche=\"   \"/>" + "</Header>"
				+ "<Messaggi/>"
				+ "<Esito Stato=\"OK\"/>"
				+ "\""
				+ "<Setup>"
				+ "<Program>"
				+ "<FRM>"
				+ "<Doc "
				+ "AllInOne=\"Si\" "
				+ "OnlyXml=\"No\" "
				+ "NoTransform=\"Si\" "
				+ "AskAgain=\"Si\" "
				+ "Format=\"A4\" "
				+ "Orient=\"V\" "
				+ "MTop=\"070\" "
				+ "MBottom=\"040\" "
				+ "MLeft=\"040\" "
				+ "MRight=\"035\" Legenda=\"No\"/>"
				+ "<Index TitFgColor=\"R000G000B255\"" + " TxtFgColor=\"R000G000B000\"/>"
				+ "<Cover Text=\"Editor - Esempi di documentazione\" " +
				"DocData=\"Sistema as400a.example, Ambiente SVIU," +
				" Utente USR" +
				"nbsp;" +
				"Documento M" +
				"B - DOC - LOCEDT_ESE" +
				"nbsp;" +
				"05 - agosto - 2005 11:11:01"+
				"\" BgColor=\"R255G255B255\" FgColor=\"R0"+
				"00G000B153\"" + "/>" + "<Head Pag=\"N\" " 
				+ "Title=\"Editor " 
				+"\"/>" 
				+ "<Foot Pag=\"Y\" " + "Text=\""
				 				+ GregorianCalendar.getInstance().getTime().toString()
				 				+ " Documento " +  iOggetto1.getTipo() + " - " + iOggetto1.getParametro()
								+" - " + iOggetto1.getCodice() + "\"" + "/>" + "</FRM>"
				+ "</Program>" + "</Setup>" + "<Sez>" + "<Sub>" + "<DOC>"
				+ "<Dati>" + "<UIDoc>" + "<Contenuto><![CDATA[";

		// The text sits inside a CDATA section between the opening and closing fragments; the
		// joined string is parsed before the event is built.
		String vXml_To_Print_Close = "]]></Contenuto>" + "</UIDoc>"
				+ "</Dati>" + "</DOC>" + "</Sub>" + "</Sez>" + "</UiForm>";

		Document vDoc = UIXmlUtilities
				.buildDocumentFromXmlString(vXml_To_Print_Open
						+ iDocPanel.getTextPane().getText() + 
						vXml_To_Print_Close);
		GenericGuiEvent vEvent = new FunctionToGuiEventDecoder(this).getGuiEvent( vDoc);

		iMainFrame.guiActionRequested(vEvent);

	}
	
	/**
	 * In a popup window F23 does nothing. Otherwise Cancel in the unsaved-changes question stops
	 * it, while Yes and No both go on to the base handling without saving here.
	 */
	public void functionF23Performed() {
	
		if (iMainFrame != null && !iMainFrame.isPopupWindow()) {

			if (controlBeforeExit() == 2) {
				
				return;
				
			}
			
			super.functionF23Performed();
		
		}

	}		
	
	public void functionF13Performed() {

		this.printContentToPDF();

	}

	/**
	 * <br>
	 * Viene chiamata quando l' utente preme F12. Se sono aperti pannelli
	 * affiancati chiude l'ultimo. Altrimenti viene gestito il Save AS, SAVE e
	 * Exit dell' editor. Viene interrogato l'editor per sapere se è stato
	 * modificato dall'ultima apertura. Al termine delle operazioni si chiama
	 * la funzione della super classe.
	 */
	public void functionF12Performed() {
		
		// The split panels are closed one per F12, newest first, and the container is hidden
		// together with the last one. Only when no split panel is left does F12 close the editor
		// itself.
		if (iSplittedEditorPanelList.size() > 0) {

			JTabbedPane vDropIt = iSplittedEditorPanelList.get(iSplittedEditorPanelList.size()-1);
			vDropIt.setVisible(false);
			
			if (iSplittedEditorPanelList.size() == 1) {
		
				iSplittedEditorPanelContainer.setVisible(false);
				
			} 
			
			iSplittedEditorPanelList.remove(vDropIt);

			
		} else {
		
			// Yes (0) validates and saves, then closes only if the save cleared the modified flag.
			// No (1) closes and sends "*NONE" to a waiting caller. Cancel (2) does nothing.
			int vResponse = controlBeforeExit();
			
			// Sì (0) allora SCRIVE e poi esce. No (1) allora ESCE. Annulla vale
			// 2: esce da questo metodo
			if (vResponse == 2) {
				
				return;
			
			}
			
			if (vResponse == 0) {
			
				// controlBeforeExit returns 0 when no core exists, so this check closes such an
				// editor directly.
				if (iDocPanel == null) {
				
					vResponse = 0;
					closeEditor();
					super.functionF12Performed();
					return;
				
				}
	
				// This question has only Yes and No. "No" maps to SAVE, which is not SAVE_AS, so
				// it returns without saving and the editor stays open.
				boolean vIsSyntaxOK = functionCtrlKPerformed(false);
				
				int vSave = 0;
	
				if (!vIsSyntaxOK) {
				
					final String DOMANDA_1_EXEC = "*ENTER";
					final String DOMANDA_2_EXEC = "*F03";
					final String DOMANDA_3_EXEC = "*F12";
		
					final String DOMANDA_1 = "Sì";
					final String DOMANDA_2 = "No";
		
					LoocupMessageOption vOptionOk = new LoocupMessageOption(
							DOMANDA_1_EXEC, DOMANDA_1, DOMANDA_1_EXEC);
					LoocupMessageOption vOptionExit = new LoocupMessageOption(
							DOMANDA_2_EXEC, DOMANDA_2, DOMANDA_2_EXEC);
		
					LoocupMessage vMessageObj = new LoocupMessage(
							this,
							LangManager.getMessage("MSG.0342"),
							"",
							65,
							"CONF",
							new LoocupMessageOption[] { vOptionOk,
									vOptionExit });
		
					Element vMessaggioEl = vMessageObj.getMessageAsXml();
		
					UIMessageShower vShower = new UIMessageShower(iMainFrame);
		
					String vAnswer = vShower.displaySingleMessage(vMessaggioEl);
		
					if (DOMANDA_2_EXEC.equalsIgnoreCase(vAnswer)) {
						
						vSave = SAVE;
					
					} else if (DOMANDA_3_EXEC.equalsIgnoreCase(vAnswer)) {
					
						vSave = EXIT;
					
					} else if (DOMANDA_1_EXEC.equalsIgnoreCase(vAnswer)) {
					
						vSave = SAVE_AS;
					
					} else {
					
						vSave = EXIT;
					
					}
		
				}
	
				if (vSave != SAVE_AS) {
					
					return;
				
				}

				// allinea il testo prima di salvare
				iDocPanel.allignText();
	
				try { 
	
					// recupera il testo dal pannello di editing
					String vStringToSave = iEditorPanel.getText();
					
					boolean vReplaceInvalidChar = true;

					// The character check follows saveAs: only the first choice followed by Yes
					// continues, with replacement. Every other answer rethrows into the outer
					// catch.
					try {
						
						UIDocEditorPanel.checkInvalidChar(vStringToSave, getTextType());
					
					} catch(Exception e) {
						
						if (isDebugging()) {
							
							LogManager.error(e);
						
						}						
						
						int vResult = messageForSaveOption(this, e);
						
						if (vResult != 0) {
						
							throw e;
						
						}
						
						vResult = ExtendedOptionPane.showConfirmDialog(this, LangManager.getMessage("MSG.0336"),
								LangManager.getMessage("MSG.0127"), JOptionPane.YES_NO_OPTION);
					
						if (vResult == 1) {
						
							throw e;
						
						}
						
						vReplaceInvalidChar = true;
					}
					
					String vFinalStringToSave = getTextToSave(vStringToSave, vReplaceInvalidChar);
					
					if (vFinalStringToSave != null && isDebugging()) {
					
						LogManager.logSYSOUT("Scrivo sull'AS: " + vFinalStringToSave);
					
					}
					
					// Scrive sull'AS
					write(vFinalStringToSave, EXIT, false,  true);
	
					// A failed write leaves the document marked as modified, so the editor stays
					// open for another try.
					if (!iDocPanel.isModified()) {
						
						closeEditor();
						super.functionF12Performed();
					
					}
					
					if (iDocPanel != null) {
						
						iDocPanel.getTextPane().requestFocusInWindow();
					
					}
	
				} catch( CheckCharException ex) {
					
					if (MainApplication.DEBUG) {
						
						LogManager.error(ex);
					
					}
					
				} catch( Exception ex) {
					
					LogManager.error(ex);
				
				}
				
			} else if (vResponse == 1) {
			
				// Closing without saving still notifies the caller through closeEditor. The
				// "*NONE" result is set only when the trimmed wait parameter is non-empty.
				vResponse = 1;
	
				closeEditor();
				
				if (iFunInputStructure != null) {
					
					String vW = iFunInputStructure.getWaitParameter();
					if (vW != null && !"".equalsIgnoreCase(vW.trim())) {
						getGuiEvent().setOriginatedResult("*NONE");
					}
					
				}
				
				super.functionF12Performed();
			}
		
		}

	}

	/**
	 * Asks the question only when the core exists and its text is modified. It returns 0 for Yes,
	 * 1 for No or an unmodified document, and 2 for Cancel or an unrecognized answer. With no core
	 * it returns 0.
	 */
	public int controlBeforeExit() {
	
			final String DOMANDA_1 = "Sì";
			final String DOMANDA_2 = "No";
			final String DOMANDA_3 = LangManager.getMessage("MSG.0001");

			final String DOMANDA_1_EXEC = "*ENTER";
			final String DOMANDA_2_EXEC = "*F03";
			final String DOMANDA_3_EXEC = "*F12";

			// An XML message built by hand, used when the message shower is not in its new mode.
			// The same three options are built as objects in the other branch.
			String vOldMessageControlText = "<?xml version=\"1.0\" encoding=\""+MainApplication.ENCODING+"\"?>"
					+ "<root><Service Funzione=\"UIMessageDemo\"/>"
					+ "<Messaggi>"
					+ "<Messaggio Testo=\""
					+ LangManager.getMessage("MSG.0031")
					+ "\" " + "TestoCompleto=\"\" "
					+ "Livello=\"65\" " + "Tipo=\""
					+ "QUEST" + "\">"
					+ "<Opzioni>"
					+ "<Opzione Nome=\""
					+ DOMANDA_1
					+ "\" Funzione=\""
					+ DOMANDA_1_EXEC
					+ "\"/>"
					+ "<Opzione Nome=\""
					+ DOMANDA_2
					+ "\" Funzione=\""
					+ DOMANDA_2_EXEC
					+ "\"/>"
					+ "<Opzione Nome=\""
					+ DOMANDA_3
					+ "\" Funzione=\""
					+ DOMANDA_3_EXEC
					+ "\"/>" + "</Opzioni>"
					+ "</Messaggio>" + "</Messaggi>"
					+ "<Esito Stato=\"OK\"/>"
					+ "</root>";

			if (isDebugging()) {
				LogManager.logSYSOUT("Font " + iEditorPanel.getCore().getTextPane().getFont().getName());
			}

			int vResponse = 0;

			if ((iDocPanel != null) && (iDocPanel.isModified())) {

				Element vMessaggioEl = null;

				// Both branches produce the same message element, and a single shower displays it
				// below.
				if (!UIMessageShower.isNewMessageMode()) {

					Document vXmlTest = UIXmlUtilities
							.buildDocumentFromXmlString(vOldMessageControlText);

					Element vMessaggiEl = vXmlTest.getRootElement().element(
							"Messaggi");
					vMessaggioEl = vMessaggiEl.element("Messaggio");

				} else {

					LoocupMessageOption vOptionOk = new LoocupMessageOption(
							DOMANDA_1_EXEC, DOMANDA_1, DOMANDA_1_EXEC);
					LoocupMessageOption vOptionExit = new LoocupMessageOption(
							DOMANDA_2_EXEC, DOMANDA_2, DOMANDA_2_EXEC);
					LoocupMessageOption vOptionAnnulla = new LoocupMessageOption(
							DOMANDA_3_EXEC, DOMANDA_3, DOMANDA_3_EXEC);

					LoocupMessage vMessageObj = new LoocupMessage(this, LangManager.getMessage("MSG.0031"), "", 65, "QUEST",
							new LoocupMessageOption[] { vOptionOk, vOptionExit,
									vOptionAnnulla });

					vMessaggioEl = vMessageObj.getMessageAsXml();

				}

				UIMessageShower vShower = new UIMessageShower(iMainFrame);

				String vAnswer = vShower.displaySingleMessage(vMessaggioEl);

				if (DOMANDA_2_EXEC.equalsIgnoreCase(vAnswer)) {

					vResponse = 1;

				} else if (DOMANDA_3_EXEC.equalsIgnoreCase(vAnswer)) {

					vResponse = 2;

				} else if (DOMANDA_1_EXEC.equalsIgnoreCase(vAnswer)) {

					vResponse = 0;

				} else {

					vResponse = 2;

				}

			} else if ((iDocPanel != null) && (!iDocPanel.isModified())) {

				vResponse = 1;
			}

			return vResponse;
	}

	/**
	 * Segnala alla funzione di chiamata che l'editor può essere chiuso
	 */

	public void closeEditor() {

		// Runs only for editors that are not read-only. It copies K1 and K2 into the function
		// input, sets method "CLO" with empty input, and, unless the function is an internal
		// service, sends it through readXml; the reply is ignored.
		if (iFunInputStructure != null && (iBtnSalvaStatus || iBtnSalvaConNomeStatus || iBtnCancellaStatus )) {

			iFunInputStructure.setTipoOggetto1(iOggetto1.getTipo());
		 	iFunInputStructure.setTipoOggetto2(iOggetto2.getTipo());

			iFunInputStructure.setParametroOggetto1(iOggetto1.getParametro());
		 	iFunInputStructure.setParametroOggetto2(iOggetto2.getParametro());

			iFunInputStructure.setCodiceOggetto1(iOggetto1.getCodice());
			iFunInputStructure.setCodiceOggetto2(iOggetto2.getCodice());

			iFunInputStructure.setMetodo("CLO");

			iFunInputStructure.setInput("");

			if (!UIInternalServiceManager.isLoocupInternalService(iFunInputStructure)) {
				 
						UIXmlProvider.readXml(
							iMainFrame, iFunInputStructure);
				}
				
		}
	}	


	/**
	 * Orientation 0 shows the ruler for RPG, FIX and RUL; any other orientation also shows it for
	 * TXT. HTML never gets a ruler.
	 */
	public boolean isVisibleRuler(int aOrientation) {

		if (aOrientation == 0) 
		 	return ( 	RPG_STRING.equalsIgnoreCase(getTextTypeString())
		 			|| FIX_STRING.equalsIgnoreCase(getTextTypeString())
		 			|| RUL_STRING.equalsIgnoreCase(getTextTypeString()));
		else
		 	return ( 	RPG_STRING.equalsIgnoreCase(getTextTypeString())
		 			|| TXT_STRING.equalsIgnoreCase(getTextTypeString())
		 			|| RUL_STRING.equalsIgnoreCase(getTextTypeString())
		 			|| FIX_STRING.equalsIgnoreCase(getTextTypeString()));
		
	}
	

	/**
	 * Lets the user pick another document key. The start is the last key chosen in any editor, or
	 * else this editor's own key, with K1–K3 filled in and marked optional and not modifiable. The
	 * result opens in a new editor, or as a read-only split panel when the dialog asks for a split
	 * view; at most three split panels are allowed.
	 */
	@Override
	public void functionF15Performed() {
		
		// Recupero la struttura delle chiavi
		DocumentFactory vFactory =  DocumentFactory.getInstance();
		
		// iLastF15KeyElement is static, so a second editor offers the key last picked in the first
		// one rather than its own.
		Element vKeyElement = (( iLastF15KeyElement == null) ? getKeyElement() : iLastF15KeyElement);				
		
		Element vNewKeyEl = null;
	
		
		// With no key at all, a Key with empty K1–K3 is built. Otherwise a copy gets any missing
		// Kn added, so that the dialog always receives three entries and the original element is
		// never touched.
		if (vKeyElement == null) {

		 	vKeyElement = vFactory.createElement( "Key");
	
		 	org.dom4j.Element vK1El = vKeyElement.addElement( "K1");
	
			vK1El.addAttribute( "Tipo", "");
		 	vK1El.addAttribute( "Parametro", "");
			vK1El.addAttribute( "Codice", "");
			vK1El.addAttribute( "Testo", "");

		 	org.dom4j.Element vK2El = vKeyElement.addElement( "K2");
	
			vK2El.addAttribute( "Tipo", "");
		 	vK2El.addAttribute( "Parametro", "");
			vK2El.addAttribute( "Codice", "");
			vK2El.addAttribute( "Testo", "");

		 	org.dom4j.Element vK3El = vKeyElement.addElement( "K3");
	
			vK3El.addAttribute( "Tipo", "");
		 	vK3El.addAttribute( "Parametro", "");
			vK3El.addAttribute( "Codice", "");
			vK3El.addAttribute( "Testo", "");
		 	
			vNewKeyEl = vKeyElement.createCopy();
			
		} else {
			
			vNewKeyEl = vKeyElement.createCopy();
			
			if (vNewKeyEl.element( "K1") == null) {

				org.dom4j.Element vK1El = vNewKeyEl.addElement( "K1");
		
				vK1El.addAttribute( "Tipo", "");
			 	vK1El.addAttribute( "Parametro", "");
				vK1El.addAttribute( "Codice", "");
				vK1El.addAttribute( "Testo", "");
		
				
			}

			if (vNewKeyEl.element( "K2") == null) {

				org.dom4j.Element vK1El = vNewKeyEl.addElement( "K2");
		
				vK1El.addAttribute( "Tipo", "");
			 	vK1El.addAttribute( "Parametro", "");
				vK1El.addAttribute( "Codice", "");
				vK1El.addAttribute( "Testo", "");
		
			}

			if (vNewKeyEl.element( "K3") == null) {

				org.dom4j.Element vK1El = vNewKeyEl.addElement( "K3");
		
				vK1El.addAttribute( "Tipo", "");
			 	vK1El.addAttribute( "Parametro", "");
				vK1El.addAttribute( "Codice", "");
				vK1El.addAttribute( "Testo", "");
		
			}

		}
	 			
		
		// Every Kn gets an empty Obb and Mod="0" before being passed to the dialog's save info.
		vNewKeyEl.element( "K1").addAttribute( "Obb","");
		vNewKeyEl.element( "K2").addAttribute( "Obb","");
		vNewKeyEl.element( "K3").addAttribute( "Obb","");

		vNewKeyEl.element( "K1").addAttribute( "Mod","0");
		vNewKeyEl.element( "K2").addAttribute( "Mod","0");
		vNewKeyEl.element( "K3").addAttribute( "Mod","0");
					
		UISaveInfo vSaveInfo = new UISaveInfo( vNewKeyEl);
		
		if (isDebugging()) {
		
			LogManager.logSYSOUT( " Chiavi passate a UISaveInfo= " + vNewKeyEl.asXML());
		
		}
		
		UIDocF15Dialog vDlg = new UIDocF15Dialog( (( getFather() == null) ? null : getFather() ) , vSaveInfo);
				
		UISaveInfo vResponseInfo  = null;
		// estraggo le chiavi e apro una nuova istanza dell' editor
		
		boolean vIsSplittedView = false;
		
		vResponseInfo = vDlg.getResponse(); 
		vIsSplittedView = vDlg.isSplittedViewWanted();

		
		if ( vResponseInfo != null) {
					
			vNewKeyEl = vResponseInfo.getKeyElement();
			
		} else {
			
			vNewKeyEl = null;
			
		}		

		// A null response, or a response without a key element, cancels F15 with no change.
		if ( vNewKeyEl == null)  {
			
			return;
		
		}

		Element vKey1Element = vNewKeyEl.element("K1");			
		Element vKey2Element = vNewKeyEl.element("K2");			
		Element vKey3Element = vNewKeyEl.element("K3");			
		
		iLastF15KeyElement = vNewKeyEl;
		
		// A fixed function template; the object fields of the decoded input are then filled from
		// the chosen K1–K3.
		String vF15String = "F(EDT;*EDTLET;LET) 1(;;) 2(;;) 3(;;) 4(;;) 5(;;) 6(;;) P() G(NFI) SP() SG()) NOTIFY()) SERVER()";
		
		UIFunctionDecoder vDecoder = new UIFunctionDecoder( vF15String);

		UIFunInputStructure vFun = vDecoder.getFunInput();
		
		if ( vKey1Element != null) {
	
			vFun.setTipoOggetto1(vKey1Element.attributeValue( "Tipo", ""));
			vFun.setParametroOggetto1( vKey1Element.attributeValue( "Parametro", ""));
			vFun.setCodiceOggetto1( vKey1Element.attributeValue( "Codice", ""));
	
		}
		
		if ( vKey2Element != null) {
	
			vFun.setTipoOggetto2(vKey2Element.attributeValue( "Tipo", ""));
			vFun.setParametroOggetto2( vKey2Element.attributeValue( "Parametro", ""));
			vFun.setCodiceOggetto2( vKey2Element.attributeValue( "Codice", ""));
	
		}		
		
		if ( vKey3Element != null) {
	
			vFun.setTipoOggetto3(vKey3Element.attributeValue( "Tipo", ""));
			vFun.setParametroOggetto3( vKey3Element.attributeValue( "Parametro", ""));
			vFun.setCodiceOggetto3( vKey3Element.attributeValue( "Codice", ""));
	
		}			
		
		if (vIsSplittedView)   {

			// A fourth split panel is refused silently.
			if (iSplittedEditorPanelList.size() >= 3) {

				return;
				
			}
			
			String vXml = UIXmlProvider.readXml( iMainFrame, vFun);

	   		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString( vXml);
			
	   		Element vRoot = vDoc.getRootElement();
	   		
	   		Element vContenuto = vRoot.element( "Contenuto");
	   		
	   		String vText = UIXmlUtilities.getCDataFromElement( vContenuto);
	   		
		 	String vFunzione = UIXmlUtilities.getFunzioneFromLoocupXmlDocument( vDoc);
			
		 	FunctionToGuiEventDecoder vReturnedDecoder = new FunctionToGuiEventDecoder( this);
			
		 	GenericGuiEvent vEvt = vReturnedDecoder.getGuiEvent( vFunzione);
		 	
			UIFunInputStructure vRetFun = vEvt.getFunInputStructure();	   		

		 	String vTextToPass = "";
	   		// The mode is this editor's own type, so the assignments to iTextType keep the same
	   		// value while choosing how the fetched text is converted.
	   		String vMode = getTextTypeString();
			
	   		if (vText != null) {
	   		
				if (vMode.equalsIgnoreCase(HTM_STRING)) {
				
					iTextType = HTM_CODE;
					vTextToPass = vText;
				
				} else if (vMode.equalsIgnoreCase(RPG_STRING)) {
				
					iTextType = RPG_CODE;
					vTextToPass = getTextToShow(vText, getTextType());
	
				} else if (vMode.equalsIgnoreCase(FIX_STRING)) {
				
					iTextType = FIX_CODE;
					vTextToPass = getTextToShow(vText, getTextType());
				
				} else if (vMode.equalsIgnoreCase(RUL_STRING)) {
					
					iTextType = RUL_CODE;
					vTextToPass = getTextToShow(vText, getTextType());
				
				} else {
					
					iTextType = TXT_CODE;
					vTextToPass = getTextToShow(vText, getTextType());
	
				}			
	
			} else {
				
				vTextToPass = "Nessun Testo";
			
			}
		
			// A new JPanel is visible by default, so on the first F15 this test is skipped and the
			// bottom-component check below attaches the container. After F12 has hidden it, this
			// branch attaches it again and shows it.
			if (!iSplittedEditorPanelContainer.isVisible()) {
				
				iEditorContainerPanel.setBottomComponent(iSplittedEditorPanelContainer);
				iEditorContainerPanel.setDividerLocation(0.5);
				iSplittedEditorPanelContainer.setVisible(true);
				
			}	
			
			UIDocEditorPanel vSplittedEditorPanel = null;
			
			// Scrive il testo decorato nel pannello
			String vLanguage = UIVariableManager.getVarValue("*LANGUAGE");
			String vCountry = "";
	
			// Split panels are built without highlighting and set non-editable, and their titles
			// are shown in red with "(read-only)".
			vSplittedEditorPanel = new UIDocEditorPanel(this, getFather(), null, null,
					vTextToPass, null, false, false, false, false, vLanguage, vCountry, false, isDebugging(), false, iTextType,false);	   		
			
			vSplittedEditorPanel.getCore().setEditable( false);
			
			JTabbedPane vSplittedEditorPanelTab = new JTabbedPane();
		
			vSplittedEditorPanelTab.addTab( vRetFun.getParametroOggetto1() + " - " + vRetFun.getCodiceOggetto1() + " in "
									+ vRetFun.getCodiceOggetto2() + " (read-only)", null, vSplittedEditorPanel, "CTRL+SHIFT+TAB per cambiare pannello");
			
			vSplittedEditorPanelTab.setForegroundAt(0,Color.RED);
			
			iSplittedEditorPanelList.add( vSplittedEditorPanelTab);
			
			// Each panel goes into the next grid column, so the third one sits at gridx 2, and all
			// panels share the width equally.
			iSplittedEditorPanelContainer.add(iSplittedEditorPanelList.get(iSplittedEditorPanelList.size()-1), 
												new GridBagConstraints( iSplittedEditorPanelList.size()-1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0), 0, 0));
			
			if (iEditorContainerPanel.getBottomComponent() == null) {
				
				iEditorContainerPanel.setBottomComponent(iSplittedEditorPanelContainer);
				iEditorContainerPanel.setDividerLocation( 0.5);
			
			}
			
			// Binds Ctrl+Alt+Tab to rotateFocusInPanels on the main panel and the new split panel,
			// and only adds the binding where none exists yet.
			if ( iEditorPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke( KeyEvent.VK_TAB, InputEvent.CTRL_DOWN_MASK|InputEvent.ALT_DOWN_MASK, false)) == null) {
				
				Action action = new AbstractAction( "CTRL+SHIFT+TAB") {
					
					private static final long serialVersionUID = 1L;
						public void actionPerformed( ActionEvent evt) {
				 			
							rotateFocusInPanels();
							
						}
				 	};
				 	
				 	iEditorPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,InputEvent.CTRL_DOWN_MASK|InputEvent.ALT_DOWN_MASK, false), action.getValue(Action.NAME));
				 	iEditorPanel.getActionMap().put(action.getValue(Action.NAME), action);
				
			}
			
			if ( vSplittedEditorPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke( KeyEvent.VK_TAB, InputEvent.CTRL_DOWN_MASK|InputEvent.ALT_DOWN_MASK, false)) == null) {
				
				Action action = new AbstractAction( "CTRL+SHIFT+TAB") {
					
					private static final long serialVersionUID = 1L;
						public void actionPerformed( ActionEvent evt) {
				 			
							rotateFocusInPanels();
							
						}
				 	};
				 	
				 	vSplittedEditorPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,InputEvent.CTRL_DOWN_MASK|InputEvent.ALT_DOWN_MASK, false), action.getValue(Action.NAME));
				 	vSplittedEditorPanel.getActionMap().put(action.getValue(Action.NAME), action);
				
			}
			
		} else {
			
			// Without a split view, the new key is opened as a separate editor through the main
			// frame.
			vDecoder = new UIFunctionDecoder( vFun.toString());
			
			GenericGuiEvent vEvt = new FunctionToGuiEventDecoder( this).getGuiEvent( vFun.toString());
			
			getMainFrame().guiActionRequested( vEvt);
			
		}	
		
	}
	
	
	/**
	 * Moves focus round the panels in order: the main panel, then each split panel, then back to
	 * the main panel. With two split panels the cycle is main → first → second → main. Nothing
	 * moves when there are no split panels.
	 */
	private void rotateFocusInPanels() {

				
		if (iEditorPanel.getCore().getTextPane().isFocusOwner() && iSplittedEditorPanelList.size() > 0) {
		
			((UIDocEditorPanel)iSplittedEditorPanelList.get(0).getComponentAt(0)).getCore().getTextPane().grabFocus();
		
		} else if (iSplittedEditorPanelList.size() > 0) {
		
			for (int i = 0; i < iSplittedEditorPanelList.size(); i++) {
				
				if (((UIDocEditorPanel)iSplittedEditorPanelList.get(i).getComponentAt(0)).getCore().getTextPane().isFocusOwner()) {
					
					if (iSplittedEditorPanelList.size() > (i+1)) {
					
						((UIDocEditorPanel)iSplittedEditorPanelList.get(i+1).getComponentAt(0)).getCore().getTextPane().grabFocus();
					
						break;
						
					} else {
						
						iDocPanel.getTextPane().grabFocus();						
						
					}
					
				}
				
			}
			
		}
		
	}

	/**
	 * The text argument is ignored; the backup always takes the main panel's current text and goes
	 * to iFileToBackup.
	 */
	private void writePreSaveOnASBackupFile(String aText) {

		saveToBackup();

	}

	public void setSaveOnAs(boolean aFlag) {
	
		iSaveOnAS = aFlag;
			
	}

	/**
	 * Saving goes through UISavingService only when it is enabled and a key copy exists. Otherwise
	 * write() falls back to the local backup file.
	 */
	private boolean saveYesNoOnAs() {
	
		return iSaveOnAS && iKeyElement != null;
	}

	/** 
	* Controlla se l'istanza del modulo ha menu propri.
	*/

	public boolean isMenuModule() {
	
		return true;
		
	}
	
	/**
	 *  Serve per la redazione dello storage dei parametri.
	 *
	 */
	public String getModuleCode()
	  {
	    return "UIDOC_MODULE";
	  }
	
	/**
	 * Definisce la mappa delle funzioni
	 * connesse alla pulsantiera del modulo
	 */

	public Hashtable<FunctionKeyObject, Boolean> getAddedFixFunctionActivationHash() {

		
		// The base map is extended with this module's keys: F20 and F15 are enabled, while F13,
		// F03, F05 and Enter are listed disabled. Which save keys appear depends on the K2 code
		// and the parameter.
		getUIPopupElement();
		
		Hashtable<FunctionKeyObject, Boolean> vFixedFunctionMap = super.getAddedFixFunctionActivationHash();

		vFixedFunctionMap.put(new FunctionKeyObject(F20_KEY,
				LangManager.getMessage("LAB.0160")), new Boolean(true));
		vFixedFunctionMap.put(new FunctionKeyObject(F13_KEY,
				LangManager.getMessage("LAB.0009")), new Boolean(false));
		vFixedFunctionMap.put(new FunctionKeyObject(F03_KEY,
				LangManager.getMessage("LAB.0010")), new Boolean(false));
		vFixedFunctionMap.put(new FunctionKeyObject(F05_KEY,
				LangManager.getMessage("LAB.0011")), new Boolean(false));
		vFixedFunctionMap.put(new FunctionKeyObject(ENTER_KEY,
				LangManager.getMessage("LAB.0018")), new Boolean(false));
		vFixedFunctionMap.put(new FunctionKeyObject(F15_KEY,
				LangManager.getMessage("LAB.0159")), new Boolean(true));

		UIFunInputStructure vFunInput = getFunInputStructure();
		
		// For a "*NEW" K2, a parameter containing "K1." offers only F06 with label LAB.0013.
		// Otherwise F07 is offered with LAB.0012, and only when save-as is enabled. A null flag
		// counts as enabled.
		if (StringUtility.equalsIgnoreCase( vFunInput.getCodiceOggetto2(), "*NEW")) {
		
			String vParametro = vFunInput.getParametro();
			
			if (StringUtility.contains( vParametro, "K1.")) {
			
				if (iBtnSalvaStatus != null) {
					
					vFixedFunctionMap.put(new FunctionKeyObject(F06_KEY,LangManager.getMessage("LAB.0013")),iBtnSalvaStatus);
				
				} else {
	
					vFixedFunctionMap.put(new FunctionKeyObject(F06_KEY,LangManager.getMessage("LAB.0013")),true);
				
				}			
			
			} else {
				
				if (iBtnSalvaConNomeStatus)				
					vFixedFunctionMap.put(new FunctionKeyObject(F07_KEY,LangManager.getMessage("LAB.0012")),iBtnSalvaConNomeStatus);
				
			}
			
		} else if (StringUtility.contains( vFunInput.getParametro(), "K1.*NEW")) {
				
			if (iBtnSalvaStatus != null) {
				
				vFixedFunctionMap.put(new FunctionKeyObject(F06_KEY,LangManager.getMessage("LAB.0013")),iBtnSalvaStatus.booleanValue());
			
			} else {

				vFixedFunctionMap.put(new FunctionKeyObject(F06_KEY,LangManager.getMessage("LAB.0013")),true);
			
			}
			
		} else {
			
			// For existing documents F06, F07 and F08 follow the Salva, Salva con nome and
			// Cancella flags. Here F06 carries LAB.0012 and F07 carries LAB.0013, the reverse of
			// the labels used in the *NEW branches.
			if (iBtnSalvaStatus != null) {
				
				vFixedFunctionMap.put(new FunctionKeyObject(F06_KEY,LangManager.getMessage("LAB.0012")),iBtnSalvaStatus);
			
			} else {

				vFixedFunctionMap.put(new FunctionKeyObject(F06_KEY,LangManager.getMessage("LAB.0012")),true);
			
			}	
			
			if (iBtnSalvaConNomeStatus != null) {
				
				vFixedFunctionMap.put(new FunctionKeyObject(F07_KEY,LangManager.getMessage("LAB.0013")),iBtnSalvaConNomeStatus);
			
			} else {

				vFixedFunctionMap.put(new FunctionKeyObject(F07_KEY,LangManager.getMessage("LAB.0013")),true);
			
			}

			if (iBtnCancellaStatus != null) {

				vFixedFunctionMap.put(new FunctionKeyObject(F08_KEY,LangManager.getMessage("LAB.0005")),iBtnCancellaStatus);
				
			} else {

				vFixedFunctionMap.put(new FunctionKeyObject(F08_KEY,LangManager.getMessage("LAB.0005")),true);
			
			}
				
		}
		
		return vFixedFunctionMap;

	}			
	
	/**
	 * Ritorna l'array con le associazioni funzione-pulsante
	 */

	public ArrayList<CustomActionKeyFunction> getAddedCustomActionList() {

		ArrayList<CustomActionKeyFunction> vRetTable = new ArrayList<CustomActionKeyFunction>();
	
		getUIPopupElement();
	
		if (StringUtility.isNotEmpty( iControlName)) {
			
			KeyStroke vCTRLWStroke = KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK, true);
			FunctionKeyObject vCTRLWButtonKey = new FunctionKeyObject(vCTRLWStroke, LangManager.getMessage("LAB.0153"));
			
			UIAbstractAction vCTRLWAction = new UIAbstractAction(this) {
				
				private static final long serialVersionUID = 1L;

				public void performLoocupAction() {

					// The wizard runs inside a SwingWorker, and its errors are logged.
					SwingWorker s = new SwingWorker() {

					public Object construct() {

								try {
		
									iEditorPanel.startTextWizardSCH();
								
									if (iDocPanel != null) {
										
										iDocPanel.getTextPane().requestFocusInWindow();
									
									}
				
								} catch (Exception ex) {
		
									LogManager.error(ex);
		
								}
								return null;
							}

						};

						s.start();

					}

			};
			
			vRetTable.add(getCustomActionHashRow(vCTRLWStroke,vCTRLWButtonKey,vCTRLWAction));

		 }
			
			KeyStroke vCTRLHStroke = KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK, false);
			FunctionKeyObject vCTRLHButtonKey = new FunctionKeyObject(vCTRLHStroke, LangManager.getMessage("LAB.0154"));
		
			UIAbstractAction vCTRLHAction = new UIAbstractAction(this) {
				
				private static final long serialVersionUID = 1L;

				        public void performLoocupAction() {

					try {
						if (iDocPanel != null) {

							// Re-applies syntax highlighting to the current text. Any exception is
							// ignored.
							iDocPanel.applyHilight();
							iDocPanel.requestFocusInWindow();

						}

					} catch (Exception ex) {

					}

				}

			};
			
			vRetTable.add(getCustomActionHashRow(vCTRLHStroke,vCTRLHButtonKey,vCTRLHAction));

		
			KeyStroke vCTRLDStroke = KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK, true);
			FunctionKeyObject vCTRLDButtonKey = new FunctionKeyObject(vCTRLDStroke, LangManager.getMessage("LAB.0156"));
			
			UIAbstractAction vCTRLDAction = new UIAbstractAction(this) {
				
				private static final long serialVersionUID = 1L;

				public void performLoocupAction() {
 				 try {

						toggleHelpPanelVisible();

					} catch (Exception ex) {

						LogManager.error(ex);

					}

			}

			};
		

		vRetTable.add(getCustomActionHashRow(vCTRLDStroke,vCTRLDButtonKey,vCTRLDAction));
		
		KeyStroke vCTRLLStroke = KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK, true);
		FunctionKeyObject vCTRLLButtonKey = new FunctionKeyObject(vCTRLLStroke, LangManager.getMessage("LAB.0157"));		
		
		UIAbstractAction vCTRLLAction = new UIAbstractAction(this) {
			
			private static final long serialVersionUID = 1L;
	
			public void performLoocupAction() {
	
				try {

					if (iDocPanel == null) {
							
						return;
							
					}
					
					JTextComponent vTC = iDocPanel.getTextPane();
				
					if (vTC == null) {
					
						return;
						
					}
					
					// Utilities gives the bounds of the visual row around the caret, so with
					// wrapped lines only the displayed row is selected, not the whole logical
					// line.
					int vRowStart = Utilities.getRowStart( vTC, vTC.getCaretPosition());
					int vRowEnd = Utilities.getRowEnd( vTC, vTC.getCaretPosition());
					 
					iDocPanel.getTextPane().setSelectionStart( vRowStart);
					iDocPanel.getTextPane().setSelectionEnd( vRowEnd);
					
				} catch (Exception ex) {
	
				}
				
			}		
			
		};
		

		vRetTable.add(getCustomActionHashRow(vCTRLLStroke,vCTRLLButtonKey,vCTRLLAction));
		
		if (RUL_STRING.equalsIgnoreCase( iControlName) || iControlName != null && iControlName.startsWith("EDT_")) {
			
			KeyStroke vCTRLKStroke = KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_DOWN_MASK, true);
			
			// The button label is LAB.0158 for RUL controls and LAB.0067 for EDT_ controls. Both
			// labels run the check with the success message enabled.
			String vBtnText = RUL_STRING.equalsIgnoreCase( iControlName) ? LangManager.getMessage("LAB.0158") : LangManager.getMessage("LAB.0067");
			
			FunctionKeyObject vCTRLKButtonKey = new FunctionKeyObject(vCTRLKStroke,vBtnText);
			
			UIAbstractAction vCTRLKAction = new UIAbstractAction(this) {
				
				private static final long serialVersionUID = 1L;
	
						public void performLoocupAction() {
	
					try {
	
								functionCtrlKPerformed(true);
								
								if (iDocPanel != null) {
									
									iDocPanel.getTextPane().requestFocusInWindow();
									
								}
							} catch (Exception ex) {
	
								LogManager.error(ex);
	
					}
					
				}
				
			};
			
			vRetTable.add(getCustomActionHashRow(vCTRLKStroke,vCTRLKButtonKey,vCTRLKAction));

		} 

		KeyStroke vALTIStroke = KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.ALT_GRAPH_DOWN_MASK, true);
		FunctionKeyObject vALTIButtonKey = new FunctionKeyObject(vALTIStroke,LangManager.getMsgDef( "SGO.0069", "Immagine"));
		UIAbstractAction vALTIAction = new UIAbstractAction(this) {
			
			private static final long serialVersionUID = 1L;

			            public void performLoocupAction() {

				 // A captured image is opened through an EXD function whose PATHFILE is the file's
				 // canonical path. A null file means nothing is opened.
				 File vImgFile = getImage();
				 
				 if (vImgFile != null) {
				 	 
				 	UIFunInputStructure vStruct = UIFunctionDecoder.getFunInputStructure( "F(EXD;*SCO;) 1(J1;PATHFILE;" + vImgFile + ")");
				 	
				 	try {
				 	
					 	vStruct = UIFunctionDecoder.getFunInputStructure( "F(EXD;*SCO;) 1(J1;PATHFILE;" + vImgFile.getCanonicalPath() + ")");
				 	
					 	GenericGuiEvent vEvt = new FunctionToGuiEventDecoder( this).getGuiEvent( vStruct);
				 	
					 	iMainFrame.guiActionRequested(vEvt);
				 	
				 	} catch( IOException ex) {
				 	
				 		LogManager.error( ex);
				 	
				 	}
				 
				 }
			
				}		
			
		};	
	
		vRetTable.add(getCustomActionHashRow(vALTIStroke,vALTIButtonKey,vALTIAction));
		
		KeyStroke vALTPStroke = KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.ALT_GRAPH_DOWN_MASK, true);
		FunctionKeyObject vALTPButtonKey = new FunctionKeyObject(vALTPStroke,LangManager.getMsgDef( "LAB.0414", "Printscreen"));
		UIAbstractAction vALTPAction = new UIAbstractAction(this) {
			
			private static final long serialVersionUID = 1L;

			            public void performLoocupAction() {

				 // Same as the image shortcut, but the file comes from a screen capture.
				 File vImgFile = getPrintScreen();
			 	UIFunInputStructure vStruct = UIFunctionDecoder.getFunInputStructure( "F(EXD;*SCO;) 1(J1;PATHFILE;" + vImgFile + ")");
			 	
			 	try {
			 			
				 	vStruct = UIFunctionDecoder.getFunInputStructure( "F(EXD;*SCO;) 1(J1;PATHFILE;" + vImgFile.getCanonicalPath() + ")");
			 	
				 	GenericGuiEvent vEvt = new FunctionToGuiEventDecoder( this).getGuiEvent( vStruct);
			 	
				 	iMainFrame.guiActionRequested(vEvt);
			 	
			 	} catch( IOException ex) {
			 	
			 		LogManager.error( ex);
			 	
			 	}
			
				}		
			
		};	
	
		vRetTable.add(getCustomActionHashRow(vALTPStroke,vALTPButtonKey,vALTPAction));		
		
		return vRetTable;
		
	}
	
	/**
	 * The help panel holding the table of inline font codes is created once, on first display, and
	 * reused. Each call re-adds it to the east side of the main frame's internal panel, then sets
	 * its visibility.
	 */
	public void setHelpPanelVisible( boolean aVisible) {
		
		iHelpPanelVisible = aVisible;
		
		if (aVisible && iHelpPanel == null) {

			iHelpPanel = new UIDocViewerPanel( this, "::T02 Esempi di tutti gli inline font<br><table border=\"1\" cellspacing=\"0\" cellpadding=\"0\" align=\"center\"><tr><td>Valore</td><td>Versione Loocup</td><td>Versione AS</td></tr><tr><td>n  </td><td>_n_  Normale            _n_</td><td>Normale    </td></tr><tr><td>1  </td><td>_1_  Rosso   Grande    _n_</td><td>Rosso Reverse</td></tr><tr><td>2  </td><td>_2_  Blu     Grande    _n_</td><td>Blu Reverse</td></tr><tr><td>3  </td><td>_3_  Verde Scuro Grande    _n_</td><td>Rosa Reverse</td></tr><tr><td>4  </td><td>_4_  Rosa Grande        _n_</td><td>Giallo Reverse</td></tr><tr><td>5  </td><td>_5_  Verde Chiaro Grande_n_</td><td>Azzurro Reverse</td></tr><tr><td>7  </td><td>_7_  Rosso              _n_</td><td>Rosso</td></tr><tr><td>8  </td><td>_8_  Blu                _n_</td><td>Blu</td></tr><tr><td>9  </td><td>_9_  Verde scuro               _n_</td><td>Rosa</td></tr><tr><td>B  </td><td>_B_  Rosa               _n_</td><td>Blu sottolineato</td></tr><tr><td>R  </td><td>_R_  Verde chiaro       _n_</td><td>Rosso sottolineato</td></tr><tr><td>u  </td><td>_u_  Sottolineato       _n_</td><td>Sottolineato</td></tr><tr><td>h  </td><td>_h_  Alta intensità     _n_</td><td>Alta intensità</td></tr><tr><td>i  </td><td>_i_  Italic             _n_</td><td>_i_Non corrispondente_n_</td></tr><tr><td>r  </td><td>_r_  Rosso sottolineato _n_</td><td>Inversione di fondo</td></tr></table>n  _n_  Normale                      _n_<br>1  _1_  Rosso   Reverse              _n_<br>2  _2_  Blu     Reverse              _n_<br>3  _3_  Rosa    Reverse              _n_<br>4  _4_  Giallo  Reverse              _n_<br>5  _5_  Azzurro Reverse              _n_<br>7  _7_  Rosso                        _n_<br>8  _8_  Blu                          _n_<br>9  _9_  Rosa                         _n_<br>B  _B_  Blu sottolineato             _n_<br>R  _R_  Rosso sottolineato           _n_<br>u  _u_  Sottolineato                 _n_<br>h  _h_  Alta intensità               _n_<br>i  _i_  Italic               _n_<br>r  _r_  Inversione di fondo          _n_", 
								false);
		
		}
		
		iMainFrame.getInternalPanel().add( iHelpPanel, BorderLayout.EAST);
		
		// The Ctrl+D button turns yellow while help is shown and takes a default JButton
		// background when help is hidden.
		if (iBottoniera != null) {
			
			JButton vButton = getCustomButton(new FunctionKeyObject(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK, true),LangManager.getMessage("LAB.0156")).getKey());
			
			if (vButton != null) {

				if (!aVisible) {
					
					vButton.setBackground(new JButton().getBackground());
				
				} else {
				
					vButton.setBackground( java.awt.Color.yellow);
				
				}
				
			}
			
		}
			
		iHelpPanel.setVisible( aVisible);
		
		iMainFrame.getInternalPanel().revalidate();
		
	}
	
	public boolean isHelpPanelVisible() {
		
		return iHelpPanelVisible;
		
	}
	
	public void toggleHelpPanelVisible() {
		
		setHelpPanelVisible( ! iHelpPanelVisible);
		
	}

	void setButtonStatus() {

		if ( getXMLDocument() == null) {

			iBtnCancellaStatus = true;
			iBtnSalvaConNomeStatus = true;
			iBtnSalvaStatus = true;
			
			return;
			
		}
		
	 	String vXPath = "/*/Buttons/Button[@Name='Cancella']";
	 	
	 	Element vBtn = (Element)getXMLDocument().selectSingleNode(vXPath);
	 	if (vBtn == null) {
			iBtnCancellaStatus = false; 
	 	} else 
	 		iBtnCancellaStatus = StringUtility.equals("1",vBtn.attributeValue("Status"));
	 	vXPath = "/*/Buttons/Button[@Name='Salva']";
	 	vBtn = (Element)getXMLDocument().selectSingleNode(vXPath);
	 	if (vBtn == null) {
		iBtnSalvaStatus = false; 
	 	} else 
	 		iBtnSalvaStatus = StringUtility.equals("1",vBtn.attributeValue("Status"));
		vXPath = "/*/Buttons/Button[@Name='Salva con nome']";
		vBtn = (Element)getXMLDocument().selectSingleNode(vXPath);
		if (vBtn == null) {
		  	iBtnSalvaConNomeStatus = false; 
		} else 
			iBtnSalvaConNomeStatus = StringUtility.equals("1",vBtn.attributeValue("Status"));
			
					 	
	}

	public String getCurrentRow() {
		return "";
	}

	/**
	 * F20 toggles the header. While the header is hidden, slot 2 of the status bar shows Titolo2
	 * instead; the slot is cleared when the header returns.
	 */
	@Override
	public void functionF20Performed() {

		iIsHeaderPanelVisible = ! iIsHeaderPanelVisible;
		setHeaderPanelVisible( iIsHeaderPanelVisible);
		getFather().setTextStatusBarLabel( (( iIsHeaderPanelVisible ) ? "" : getTitolo2()), 2);
		invalidate();
		repaint();
	}

	/**
	 * Loads a .leb file from the user's DOC temp folder and puts its Contenuto CDATA straight into
	 * the text pane. No type conversion is applied, because backups store the pane's text as is.
	 */
	public void restoreFromBackup() {
		
		FilteredFileChooser vChooser = new FilteredFileChooser(FileUtility.getLoocupTempFolder(MainGuiFrame.getServerSessionID(), "DOC" + File.separator + MainGuiFrame.getUser()), new String[] { LOOCUP_EDITOR_FILE_EXT});
		vChooser.showOpenDialog(getMainFrame());
		
		File vSelFile = vChooser.getSelectedFile();
		
		if (vSelFile != null) {
			
			Document vDoc = UIXmlUtilities.buildDocumentFromXmlFile(vSelFile);
			
			if (vDoc != null) {
				
				Element vRoot = vDoc.getRootElement();
				
				if (vRoot != null) {
				
					String vContent = UIXmlUtilities.getCDataFromElement(vRoot.element("Contenuto"));
					
					if (iEditorPanel != null) {
					
						iEditorPanel.getCore().getTextPane().setText(vContent);
						
					}
					
				}
				
			}
			
		}
		
	}

	public void setFileToBackup( File aFile) {
		
		iFileToBackup = aFile;
		
	}

	public void saveToBackup() {
	    
		saveToBackup( iFileToBackup);
	}

	/**
	 * With no file, the user picks one from the DOC temp folder. A path that does not end in "leb"
	 * gets ".leb" appended, so "notes" becomes "notes.leb".
	 */
	public void saveToBackup( File aDefaultFile) {
	  
		File vSelFile = aDefaultFile;
	
		if (vSelFile == null) {
			
			FilteredFileChooser vChooser = new FilteredFileChooser(FileUtility.getLoocupTempFolder(MainGuiFrame.getServerSessionID(), "DOC" + File.separator + MainGuiFrame.getUser()), new String[] { LOOCUP_EDITOR_FILE_EXT});
			vChooser.showSaveDialog(getMainFrame());
			
			vSelFile = vChooser.getSelectedFile();
			
			if (vSelFile != null) {
	
				String vSelPath = vSelFile.getAbsolutePath();
					
				if (!vSelPath.endsWith( LOOCUP_EDITOR_FILE_EXT)) {
				
					vSelPath = vSelPath.concat( ("." + LOOCUP_EDITOR_FILE_EXT));
				
				}			
				
				vSelFile = FileUtility.getFile(vSelPath);
				
				LogManager.logSYSOUT( "Creo backup in " + vSelFile.getAbsolutePath());
				
			}
			
		}		
		
		if (vSelFile != null) {
			
			// The backup copies the editor's whole descriptor root and appends another copy of
			// Service, then replaces Contenuto with the pane's current text as CDATA. The file can
			// therefore be read back by restoreFromBackup.
			Element vServEl = getXMLDocument().getRootElement().element( "Service");
			
			Document vSaveDoc = UIXmlUtilities.buildDocumentFromXmlString( "<UiTelbetix/>", "ISO-8859-1");
			vSaveDoc.setRootElement(getXMLDocument().getRootElement().createCopy());
			
			Element vRoot = vSaveDoc.getRootElement();
			
			if (vRoot != null) {
				
				vRoot.add( vServEl.createCopy());
			
			}
			
			String vContent = iEditorPanel.getCore().getTextPane().getText();
			
			vRoot.element( "Contenuto").detach();
			vRoot.addElement( "Contenuto").addCDATA( vContent);
			UIXmlUtilities.buildXmlFileFromDocument( vSaveDoc, vSelFile);
			
		}
		
	}
	
	public UIDocEditorPanel getMainEditorPanel() {
		
		return iEditorPanel;
		
	}
	
	public static void main( String[] args) {
		
		
		
	}


//==================================
//Codice per l'editor di testi DOC  
//==================================

// EMPTY_EDITOR per gli editor standard dell'AS
public static final String EMPTY_EDITOR_DOCUMENT_STRING = "<UIDoc Testo=\"Editor\">"
		+ "\n   <Service Titolo1=\"Documento di default\" Titolo2=\"\" Funzione=\"F(INT;JA_00_29;) 1(;;) 2(;;)\" Servizio=\"JATRE_29C\"/>"
		+ "\n   <Buttons>"
		+ "\n       <Button Name=\"Salva con nome\" Status=\"1\"/>"
		+ "\n       <Button Name=\"Salva\" Status=\"1\"/>"
		+ "\n       <Button Name=\"Cancella\" Status=\"1\"/>"
		+ "\n   </Buttons>"
		+ "\n   <Setup>"
		+ "\n       <Program>"
		+ "\n           <EDT Tipo=\"FIX\" Lung=\"100\" NoMod=\"1\" Control=\"EDT_SCH\"/>"
		+ "\n       </Program>"
		+ "\n   </Setup>"
		+ "\n   <Contenuto><![CDATA[]]></Contenuto>"
		+ "\n   <Messaggi/>" + "\n   <Esito Stato=\"OK\"/>" + "\n</UIDoc>";

	/**
	 * Parsed once when the class is initialized, from the template above. It is a FIX editor with
	 * control EDT_SCH, all three buttons enabled and empty content.
	 */
	public static final Document EMPTY_EDITOR_DOCUMENT = UIXmlUtilities.buildDocumentFromXmlString( EMPTY_EDITOR_DOCUMENT_STRING);

	

	private static final long serialVersionUID = -4964067426583066443L;
	
	public static final String LOOCUP_EDITOR_FILE_EXT = "leb";
	
	public static final String START_MONO_FONT_1 = "<font size=\"3\" face=\"Monospaced\">";
 	public static final String START_MONO_FONT_2 = "<font face=\"Monospaced\" size=\"3\">";
 	
	public static final String END_MONO_FONT = "</font>";
	
	/**
	 * Resolved once at class initialization from the session ID available at that moment.
	 */
	public static final String DOC_PATH = FileUtility.getLoocupTempFolder(MainGuiFrame.getServerSessionID(), "DOC").getAbsolutePath();

	// Testo orientato a riga (stile editor AS) !!
	public static final int TXT_CODE = 0;
	// Testo HTML
	public static final int HTM_CODE = 1;
	// Testo RPG (orientato a colonna)
	public static final int RPG_CODE = 2;
	// Testo orientato all'output di formsd
	public static final int FIX_CODE = 3;

	// Testo annesso agli script del Rules Editor	
	public static final int RUL_CODE = 4;	
	
    // Testo origine del salvataggio in formato RTF
	public static final int RTF_CODE = 5;
	
	/**
	 * These labels are matched ignoring case against the EDT Tipo attribute and the mode passed to
	 * buildPanel; "HTML" is the label for HTM_CODE.
	 */
	public static final String TXT_STRING = "TXT";
	public static final String HTM_STRING = "HTML";
	public static final String RPG_STRING = "RPG";
	public static final String FIX_STRING = "FIX";
	public static final String RUL_STRING = "RUL";
	public static final String RTF_STRING = "RTF";


	/**
	 * Static, so the last key chosen with F15 is shared by every editor instance in the process.
	 */
	static Element iLastF15KeyElement = null;
	
	/**
	 * Write conditions passed to write and UISavingService. Because SAVE_AS is 0, the save flows
	 * treat their default vSave of 0 as permission to save.
	 */
	public static final int SAVE_AS = 0;
	public static final int SAVE = 1;
	public static final int EXIT = 2;
	public static final int DELETE = 3;
	
	/**
	 * A divisor of 1 in getDimension, so this size means the full screen.
	 */
	public static final String EDITOR_SIZE_MAX = "1";

	protected static final boolean PRE_SAVE_BACKUP=true;

	// Titoli dell'XML
	protected String iTitolo1 = "";
	protected String iTitolo2 = "";

	// The XML Reader
	SAXReader iReader = new SAXReader();

	// Pannello Editor
	EkitCore iDocPanel = null;

	UIDocEditorPanel iEditorPanel = null;

	/**
	 * Its top component is the main editor's tab; its bottom component is the grid of split
	 * panels, attached on the first split-view F15.
	 */
	JSplitPane iEditorContainerPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

	private JTabbedPane iMainEditorPanelTab;
	
	/**
	 * These flags are Boolean objects, which is why the function-map code tests them for null
	 * before use.
	 */
	private Boolean iBtnCancellaStatus = true;
	private Boolean iBtnSalvaStatus = true;	
	private Boolean iBtnSalvaConNomeStatus = true;
	
	// Menu dell'editor
	Component[] iEditorMenus = null;

	// Tipo del documento
	int iTextType = TXT_CODE;

	// Modificabilita'
	boolean iTypeModify = true;

	/** Controllo spedito al programma */
	String iControlName = "";

	/** control's title */
	String iTitle = "Editor";

	/** control's size */
	String iSizeType = EDITOR_SIZE_MAX;

	/** Testo estratto dal documento XML */
	String iExtractedText = " ";

	/**
	 * When set, the next message exit only clears this flag, and the base handling does not run.
	 */
	boolean iWaitingMessage = false;
	ArrayList iTextSelectionListeners = new ArrayList();

	/**
	 * Set when the descriptor cannot be parsed; while it is set, buildPanel returns without
	 * building anything.
	 */
	boolean iErrorCondition = false;

	/** Key elements */
	Element iKeyElement = null;

	/**
	 * One tab per read-only split panel, in display order. F15 keeps at most three, and F12
	 * removes them from the end.
	 */
	ArrayList<JTabbedPane> iSplittedEditorPanelList = new ArrayList<JTabbedPane>();
	
	JPanel iSplittedEditorPanelContainer = new JPanel( new GridBagLayout());

	
	/**
	 * visible help panel
	 */
	public boolean iHelpPanelVisible = false;
	
	public UIDocViewerPanel iHelpPanel = null;
	
	boolean iPreSaveBackup = false;
	
	/**
	 * Turning this off with setSaveOnAs sends every write() to the local backup file instead of
	 * UISavingService.
	 */
	boolean iSaveOnAS = true;
	
	File iFileToBackup = null;
	
	Dimension iOriginalSize = null;
	
	public static final int RUL_SAVING_LIMIT = 30000;
	
	/**
	 * Convenience overloads default to the FIX type, the title "Editor" and the full-screen size.
	 */
	public static Document getEmptyEditor( final String aControl, String aEditorContent) {
		
		return getEmptyEditor( FIX_STRING, aControl, aEditorContent, "Editor", EDITOR_SIZE_MAX);
		
	}

	public static Document getEmptyEditor( final String aControl, String aEditorContent, String aSizeType) {
		
		return getEmptyEditor( FIX_STRING, aControl, aEditorContent, "Editor", aSizeType);
		
	}
	
	public static Document getEmptyEditor( final String aControl, String aEditorContent, String aTitle, String aSizeType) {
		
		return getEmptyEditor( FIX_STRING, aControl, aEditorContent, aTitle, aSizeType);
		
	}
	
	/**
	 * Builds a fresh descriptor for each call: all buttons enabled, the EDT with the given type,
	 * control, title and size, and the content in CDATA, where null becomes empty. Values are
	 * concatenated without escaping, so a double quote in a title or control ends the attribute.
	 */
	public static Document getEmptyEditor( final String aTipo, final String aControl, String aEditorContent, String aTitle, String aSizeType) {
		
		return UIXmlUtilities.buildDocumentFromXmlString( "<UIDoc Testo=\"Editor\">"
		+ "\n   <Service Titolo1=\"Documento di default\" Titolo2=\"\" Funzione=\"F(INT;JA_00_29;) 1(;;) 2(;;)\" Servizio=\"JATRE_29C\"/>"
		+ "\n   <Buttons>"
		+ "\n       <Button Name=\"Salva con nome\" Status=\"1\"/>"
		+ "\n       <Button Name=\"Salva\" Status=\"1\"/>"
		+ "\n       <Button Name=\"Cancella\" Status=\"1\"/>"
		+ "\n   </Buttons>"
		+ "\n   <Setup>"
		+ "\n       <Program>"
		+ "\n           <EDT Tipo=\"" + aTipo + "\" Lung=\"100\" NoMod=\"1\" Control=\"" + aControl + "\" Title=\"" + aTitle + "\" Size=\"" + aSizeType + "\"/>"
		+ "\n       </Program>"
		+ "\n   </Setup>"
		+ "\n   <Contenuto><![CDATA[" + ((aEditorContent != null)? aEditorContent  : "") +"]]></Contenuto>"
		+ "\n   <Messaggi/>" + "\n   <Esito Stato=\"OK\"/>" + "\n</UIDoc>");

	}
	
	/**
	 * Returns the component holding keyboard focus at call time when it is an OverTypeTextPane,
	 * else null. It keeps no history of earlier focus.
	 */
	public OverTypeTextPane getLastFocusedEditorPanel() {
		
		 Component compFocusOwner =
             KeyboardFocusManager.getCurrentKeyboardFocusManager()
                                 .getFocusOwner();
		 
		 if (compFocusOwner instanceof OverTypeTextPane) {
			 
			 return (OverTypeTextPane)compFocusOwner;
			 
		 }
		 
		 return null;
	}

	public String getTitle() {
	
		return iTitle;
		
	}
	
	/**
	 * Offers three choices under the exception text and returns the chosen index. The save flows
	 * read 0 as "replace", 1 as "keep" (only in save()), and anything else as cancel.
	 */
	public static int messageForSaveOption( UIDocEditor aEditor, Exception aE) {
		
		String[] vOptions = { LangManager.getMessage("MSG.0334"),  LangManager.getMessage("MSG.0335"), LangManager.getMessage("MSG.0001")};
		
		return ExtendedOptionPane.showOptionDialog( aEditor, LangManager.getMessage("MSG.0127"), (aE.getMessage() +"\n" + LangManager.getMessage("MSG.0331")), vOptions);
		
	}
	
	/**
	 * Captures the editing core into the given path and returns the file. An AWT or I/O error is
	 * logged and null is returned.
	 */
	public File getImage( String aRequiredImagePath) {
		
		File vRetFile = null;
		
		try {
			
			vRetFile = SystemUtils.capturePanel( iDocPanel, FileUtility.getFile( aRequiredImagePath));
		
		} catch( AWTException ex) {
		
			LogManager.error( ex);
		
		} catch( IOException ex) {
		
			LogManager.error( ex);
		
		}
		
		return vRetFile;
		
	}		
	
}
