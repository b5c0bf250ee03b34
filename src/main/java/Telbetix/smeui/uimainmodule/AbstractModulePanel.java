package Telbetix.smeui.uimainmodule;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uicommand.UIAbstractAction;
import Telbetix.smeui.uicommand.UIButtonPanel;
import Telbetix.smeui.uicommand.UIHeaderPanel;
import Telbetix.smeui.uicommand.UIPreferredPanel;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uimainmodule.events.UndoEvent;
import Telbetix.smeui.uiprogramcall.UIProgramCallListener;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Base dei moduli grafici mostrati nel frame principale. Un modulo nasce da una funzione (e dal
 * suo xml), sta nello stack dei moduli del frame, risponde ai tasti funzione F1..F24 e Invio e
 * manda le sue richieste ai listener registrati (il frame). I tasti fissi di base sono F3 (fine) e
 * F12 (ritorno), che tornano al modulo precedente; F5 riesegue la funzione; F20, F22 e F24
 * commutano intestazione, pannello dei preferiti e help.
 */
public abstract class AbstractModulePanel extends JPanel implements UIStackableObject, UIProgramCallListener {

	private static final long serialVersionUID = 1L;

	// Tasti funzione: F13..F24 sono Maiusc+F1..F12
	public static final KeyStroke F01_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, false);
	public static final KeyStroke F02_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, false);
	public static final KeyStroke F03_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, false);
	public static final KeyStroke F04_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, false);
	public static final KeyStroke F05_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0, false);
	public static final KeyStroke F06_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0, false);
	public static final KeyStroke F07_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0, false);
	public static final KeyStroke F08_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, false);
	public static final KeyStroke F09_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0, false);
	public static final KeyStroke F10_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, false);
	public static final KeyStroke F11_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0, false);
	public static final KeyStroke F12_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, false);
	public static final KeyStroke F13_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.SHIFT_DOWN_MASK, false);
	public static final KeyStroke F14_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.SHIFT_DOWN_MASK, false);
	public static final KeyStroke F15_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.SHIFT_DOWN_MASK, false);
	public static final KeyStroke F16_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.SHIFT_DOWN_MASK, false);
	public static final KeyStroke F17_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F5, InputEvent.SHIFT_DOWN_MASK, false);
	public static final KeyStroke F18_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F6, InputEvent.SHIFT_DOWN_MASK, false);
	public static final KeyStroke F19_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F7, InputEvent.SHIFT_DOWN_MASK, false);
	public static final KeyStroke F20_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F8, InputEvent.SHIFT_DOWN_MASK, false);
	public static final KeyStroke F21_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F9, InputEvent.SHIFT_DOWN_MASK, false);
	public static final KeyStroke F22_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F10, InputEvent.SHIFT_DOWN_MASK, false);
	public static final KeyStroke F23_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F11, InputEvent.SHIFT_DOWN_MASK, false);
	public static final KeyStroke F24_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F12, InputEvent.SHIFT_DOWN_MASK, false);
	public static final KeyStroke ENTER_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
	/**
	 * This is Control pressed on its own, with the Ctrl mask Swing sets on that press. addNotify
	 * does not bind it.
	 */
	public static final KeyStroke CTRL_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_CONTROL, InputEvent.CTRL_DOWN_MASK, false);

	/**
	 * Order matters: entry i is the key F(i+1). Both getKeyStroke and performFunctionKey rely on
	 * this, so "*F07" picks index 6, which is F07_KEY.
	 */
	private static final KeyStroke[] FUNCTION_KEYS = { F01_KEY, F02_KEY, F03_KEY, F04_KEY, F05_KEY, F06_KEY, F07_KEY, F08_KEY,
			F09_KEY, F10_KEY, F11_KEY, F12_KEY, F13_KEY, F14_KEY, F15_KEY, F16_KEY, F17_KEY, F18_KEY, F19_KEY, F20_KEY, F21_KEY,
			F22_KEY, F23_KEY, F24_KEY };

	protected MainGuiFrame iMainFrame;
	protected UIFunInputStructure iFunInputStructure;
	protected Document iXMLDocument;
	protected GenericGuiEvent iGuiEvent = null;
	protected Oggetto iOggetto1;
	protected Oggetto iOggetto2;
	protected Oggetto iOggetto3;
	/** Si' se il modulo puo' chiudere l'applicazione */
	protected boolean iCanCloseLoocup = false;

	protected UIButtonPanel iBottoniera = null;
	protected UIHeaderPanel iHeaderPanel = null;
	protected UIPreferredPanel iPreferredPanel = null;

	public boolean iIsHeaderPanelVisible = true;
	public boolean iIsHelpPanelVisible = false;
	public boolean iIsPreferredPanelVisible = true;

	private String iStackCode = null;
	private boolean iHidden = false;
	private boolean iKeysRegistered = false;
	/**
	 * Listeners are kept in the order they were added, with no duplicates, and destroy() empties
	 * the list.
	 */
	private Vector<GuiEventListener> iGuiListeners = new Vector<GuiEventListener>();
	/**
	 * This is fixed at construction and is true only when an XML document was passed in.
	 * setXMLDocument does not change it.
	 */
	private boolean iStaticXML;

	/**
	 * With no frame and no function input, the three Oggetto fields stay null and F5 does nothing.
	 */
	public AbstractModulePanel() {
		this(null, null, null, false);
	}

	public AbstractModulePanel(MainGuiFrame aMainFrame, UIFunInputStructure aFunInputStructure) {
		this(aMainFrame, aFunInputStructure, null, false);
	}

	public AbstractModulePanel(MainGuiFrame aMainFrame, UIFunInputStructure aFunInputStructure, Document aXMLDocument) {
		this(aMainFrame, aFunInputStructure, aXMLDocument, false);
	}

	public AbstractModulePanel(MainGuiFrame aMainFrame, UIFunInputStructure aFunInputStructure, Document aXMLDocument, boolean aCanCloseLoocup) {
		super(true);
		iMainFrame = aMainFrame;
		iFunInputStructure = aFunInputStructure;
		iXMLDocument = aXMLDocument;
		iStaticXML = aXMLDocument != null;
		iCanCloseLoocup = aCanCloseLoocup;
		// Without function input, iOggetto1..3 stay null, so callers of getOggetto1/2 must allow
		// for null.
		if (aFunInputStructure != null) {
			iOggetto1 = new Oggetto(aFunInputStructure.getTipoOggetto1(), aFunInputStructure.getParametroOggetto1(), aFunInputStructure.getCodiceOggetto1(), "");
			iOggetto2 = new Oggetto(aFunInputStructure.getTipoOggetto2(), aFunInputStructure.getParametroOggetto2(), aFunInputStructure.getCodiceOggetto2(), "");
			iOggetto3 = new Oggetto(aFunInputStructure.getTipoOggetto3(), aFunInputStructure.getParametroOggetto3(), aFunInputStructure.getCodiceOggetto3(), "");
		}
	}

	// ------------------------------------------------------------------ tasti

	/**
	 * Tasto da un elemento Oggetto con Codice "*F01".."*F24", "*ENTER" o un tasto nella forma di
	 * KeyStroke.getKeyStroke(String) (per esempio "ctrl D"). Null se il codice non e' un tasto.
	 */
	public static KeyStroke getKeyStroke(Element aElement) {
		if (aElement == null) {
			return null;
		}
		String vCode = aElement.attributeValue("Codice");
		if (vCode == null) {
			return null;
		}
		// The value is upper-cased only for the "*F" and "*ENTER" checks. The fallback below
		// parses the raw trimmed value again, so "ctrl D" keeps its case.
		vCode = vCode.trim().toUpperCase();
		if (vCode.startsWith("*F")) {
			try {
				// Leading zeros are accepted, so "*F7" and "*F07" both give F07_KEY. "*F0", "*F25"
				// and "*FX" give null.
				int vNum = Integer.parseInt(vCode.substring(2));
				if (vNum >= 1 && vNum <= 24) {
					return FUNCTION_KEYS[vNum - 1];
				}
			} catch (NumberFormatException exc) {
				// non e' un tasto funzione
			}
			// Any code starting with "*F" that is not F1..F24 ends here and never reaches the
			// KeyStroke parser.
			return null;
		}
		if ("*ENTER".equals(vCode)) {
			return ENTER_KEY;
		}
		// KeyStroke.getKeyStroke(String) returns null for a string it cannot parse, so unknown
		// codes also give null.
		return KeyStroke.getKeyStroke(aElement.attributeValue("Codice").trim());
	}

	/**
	 * Lega i tasti funzione e le azioni aggiunte al modulo quando questo entra in un frame.
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		// This runs once per panel. The input and action maps survive removal, so a module shown
		// again keeps its bindings and its custom list is not read a second time.
		if (iKeysRegistered) {
			return;
		}
		iKeysRegistered = true;
		// WHEN_IN_FOCUSED_WINDOW makes the keys fire wherever the focus is in the window, not only
		// on this panel.
		InputMap vInputMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		for (int i = 0; i < FUNCTION_KEYS.length; i++) {
			bindKey(vInputMap, FUNCTION_KEYS[i]);
		}
		bindKey(vInputMap, ENTER_KEY);
		// Custom keys are bound after the fixed ones, so a custom key equal to a fixed key takes
		// over that InputMap entry.
		ArrayList<CustomActionKeyFunction> vCustomList = getAddedCustomActionList();
		if (vCustomList != null) {
			for (int i = 0; i < vCustomList.size(); i++) {
				CustomActionKeyFunction vCustom = vCustomList.get(i);
				// Rows without a key or an action are skipped, but the index still counts them, so
				// names follow list positions.
				if (vCustom.getKeyStroke() != null && vCustom.getAction() != null) {
					String vName = "CUSTOM_" + i;
					vInputMap.put(vCustom.getKeyStroke(), vName);
					getActionMap().put(vName, vCustom.getAction());
				}
			}
		}
	}

	private void bindKey(InputMap aInputMap, final KeyStroke aStroke) {
		// The action name comes from KeyStroke.toString(), so every stroke gets its own action and
		// F1 and Shift+F1 do not clash.
		String vName = "FIXED_" + aStroke.toString();
		aInputMap.put(aStroke, vName);
		getActionMap().put(vName, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent aEvent) {
				performFunctionKey(aStroke);
			}
		});
	}

	/**
	 * Esegue il tasto funzione fisso, se e' attivo per il modulo (Invio e' sempre attivo).
	 */
	public void performFunctionKey(KeyStroke aStroke) {
		if (aStroke == null) {
			return;
		}
		// Enter skips the activation table and always runs.
		if (ENTER_KEY.equals(aStroke)) {
			functionENTERPerformed();
			return;
		}
		for (int i = 0; i < FUNCTION_KEYS.length; i++) {
			if (FUNCTION_KEYS[i].equals(aStroke)) {
				// A key missing from the table, or set to FALSE, is dropped without any message.
				if (!isFunctionKeyActive(aStroke)) {
					return;
				}
				// Index i is F(i+1), and default is reached only by index 23, which is F24.
				switch (i + 1) {
				case 1: functionF1Performed(); break;
				case 2: functionF2Performed(); break;
				case 3: functionF3Performed(); break;
				case 4: functionF4Performed(); break;
				case 5: functionF5Performed(); break;
				case 6: functionF6Performed(); break;
				case 7: functionF7Performed(); break;
				case 8: functionF8Performed(); break;
				case 9: functionF9Performed(); break;
				case 10: functionF10Performed(); break;
				case 11: functionF11Performed(); break;
				case 12: functionF12Performed(); break;
				case 13: functionF13Performed(); break;
				case 14: functionF14Performed(); break;
				case 15: functionF15Performed(); break;
				case 16: functionF16Performed(); break;
				case 17: functionF17Performed(); break;
				case 18: functionF18Performed(); break;
				case 19: functionF19Performed(); break;
				case 20: functionF20Performed(); break;
				case 21: functionF21Performed(); break;
				case 22: functionF22Performed(); break;
				case 23: functionF23Performed(); break;
				default: functionF24Performed(); break;
				}
				return;
			}
		}
	}

	/**
	 * Un tasto e' attivo se nella tabella dei tasti fissi ha valore vero. F20, F22 e F24
	 * (intestazione, preferiti, help) sono sempre attivi.
	 */
	protected boolean isFunctionKeyActive(KeyStroke aStroke) {
		// These three are not in the base table, so they are let through here.
		if (F20_KEY.equals(aStroke) || F22_KEY.equals(aStroke) || F24_KEY.equals(aStroke)) {
			return true;
		}
		Hashtable<FunctionKeyObject, Boolean> vTable = getAddedFixFunctionActivationHash();
		// The text plays no part in the lookup, because FunctionKeyObject equality uses only the
		// keystroke. F23 is not in the base table, so it stays inactive unless a module adds it.
		Boolean vActive = vTable == null ? null : vTable.get(new FunctionKeyObject(aStroke, ""));
		return vActive != null && vActive.booleanValue();
	}

	/**
	 * Tasti fissi del modulo e loro abilitazione: di base F3 (fine) e F12 (ritorno). I moduli
	 * aggiungono i propri alla tabella ricevuta da qui.
	 */
	public Hashtable<FunctionKeyObject, Boolean> getAddedFixFunctionActivationHash() {
		// A new table is built on every call, and modules override this, call it and add their
		// keys. Both default entries end in undo(), so F3 and F12 act the same.
		Hashtable<FunctionKeyObject, Boolean> vTable = new Hashtable<FunctionKeyObject, Boolean>();
		vTable.put(new FunctionKeyObject(F03_KEY, LangManager.getMessage("LAB.0010")), Boolean.TRUE);
		vTable.put(new FunctionKeyObject(F12_KEY, LangManager.getMessage("LAB.0015")), Boolean.TRUE);
		return vTable;
	}

	/**
	 * Azioni aggiuntive del modulo (tasto, bottone, azione); nessuna di base.
	 */
	public ArrayList<CustomActionKeyFunction> getAddedCustomActionList() {
		return new ArrayList<CustomActionKeyFunction>();
	}

	/** Tasti fissi del modulo, come getAddedFixFunctionActivationHash() */
	public Hashtable<FunctionKeyObject, Boolean> getFixedFunctionMap() {
		return getAddedFixFunctionActivationHash();
	}

	/** Azioni aggiuntive del modulo, come getAddedCustomActionList() */
	public ArrayList<CustomActionKeyFunction> getCustomActionList() {
		return getAddedCustomActionList();
	}

	public CustomActionKeyFunction getCustomActionHashRow(KeyStroke aStroke, FunctionKeyObject aButtonKey, UIAbstractAction aAction) {
		CustomActionKeyFunction vRow = new CustomActionKeyFunction();
		vRow.setKeyStroke(aStroke);
		vRow.setButtonKey(aButtonKey);
		vRow.setAction(aAction);
		return vRow;
	}

	/**
	 * Bottone della bottoniera legato al tasto di nome aKey (vedi FunctionKeyObject.getKey()).
	 */
	public JButton getCustomButton(String aKey) {
		// Null while the button panel has not been set.
		return iBottoniera == null ? null : iBottoniera.getCustomButton(aKey);
	}

	// ------------------------------------------------------------------ tasti funzione

	public void functionF1Performed() {
	}

	public void functionF2Performed() {
	}

	/** Fine: torna al modulo precedente */
	public void functionF3Performed() {
		undo();
	}

	public void functionF4Performed() {
	}

	/** Aggiorna: riesegue la funzione del modulo nello stesso frame */
	public void functionF5Performed() {
		// Both the function input and the frame are needed, so a bare module cannot refresh.
		if (iFunInputStructure == null || iMainFrame == null) {
			return;
		}
		iMainFrame.refreshActivePanel();
	}

	public void functionF6Performed() {
	}

	public void functionF7Performed() {
	}

	public void functionF8Performed() {
	}

	public void functionF9Performed() {
	}

	public void functionF10Performed() {
	}

	public void functionF11Performed() {
	}

	/** Ritorno al modulo precedente */
	public void functionF12Performed() {
		undo();
	}

	public void functionF13Performed() {
	}

	public void functionF14Performed() {
	}

	public void functionF15Performed() {
	}

	public void functionF16Performed() {
	}

	public void functionF17Performed() {
	}

	public void functionF18Performed() {
	}

	public void functionF19Performed() {
	}

	/** Mostra o nasconde l'intestazione */
	public void functionF20Performed() {
		// The flag is flipped before the frame is called. Without a frame only the flag changes.
		iIsHeaderPanelVisible = !iIsHeaderPanelVisible;
		if (iMainFrame != null) {
			iMainFrame.setHeaderPanelVisible(this);
		}
	}

	public void functionF21Performed() {
	}

	/** Mostra o nasconde il pannello dei preferiti */
	public void functionF22Performed() {
		if (iMainFrame != null) {
			// Unlike F20, no flag is changed here, and nothing happens without a frame.
			iMainFrame.togglePreferredPanelVisible(this);
		}
	}

	/** Chiude il modulo */
	public void functionF23Performed() {
		// This does the same undo as F3 and F12, but it only fires once a module activates F23.
		undo();
	}

	/** Mostra o nasconde l'help */
	public void functionF24Performed() {
		if (iMainFrame != null) {
			iMainFrame.toggleHelpPanelVisible(this);
		}
	}

	public void functionENTERPerformed() {
	}

	/** Invio chiesto da un componente del modulo */
	public void functionENTERPerformed(ActionEvent aEvent) {
		// The event itself is not used.
		functionENTERPerformed();
	}

	public void functionCTRLPerformed() {
	}

	// ------------------------------------------------------------------ undo

	public void undo() {
		undo(false);
	}

	/**
	 * Chiede al frame di tornare al modulo precedente, aggiornandolo se richiesto.
	 */
	public void undo(boolean aRefreshRequested) {
		if (iMainFrame != null) {
			// The request goes straight to the frame, not through the listener list, so without a
			// frame there is no undo.
			iMainFrame.guiActionRequested(new UndoEvent(this, aRefreshRequested));
		}
	}

	// ------------------------------------------------------------------ listener

	public void addGuiListener(GuiEventListener aListener) {
		// Null and duplicate listeners are ignored, so a listener added twice is called once.
		if (aListener != null && !iGuiListeners.contains(aListener)) {
			iGuiListeners.add(aListener);
		}
	}

	/**
	 * Passa l'evento richiesto dal modulo a tutti i listener (il frame che lo mostra).
	 */
	public void notifyToAllGuiListener(GenericGuiEvent aEvent) {
		if (aEvent == null) {
			return;
		}
		// Calls run on the caller's thread in registration order, and a listener that throws stops
		// the ones after it.
		for (int i = 0; i < iGuiListeners.size(); i++) {
			iGuiListeners.get(i).guiActionRequested(aEvent);
		}
	}

	// ------------------------------------------------------------------ ciclo di vita

	/** Chiamato dopo che il modulo e' stato mostrato */
	public void doAfterShowInitialization() {
		requestFocusInWindow();
	}

	/**
	 * Libera le risorse del modulo quando esce dallo stack. L'evento resta: dopo l'undo il frame
	 * ne avvisa i listener di fine (per esempio il flusso che attende il passo).
	 */
	public void destroy() {
		iGuiListeners.clear();
	}

	/**
	 * Risposta di un programma chiamato dal modulo; di base viene solo registrata.
	 */
	public void returnedAnswerFromProgramCall(String aAnswer) {
		LogManager.logSYSOUT(getClass().getSimpleName() + ".returnedAnswerFromProgramCall: " + (aAnswer != null ? aAnswer : "NULL"));
	}

	/**
	 * Reazione del modulo al codice d'uscita di un messaggio mostrato per lui (0 = ok); nulla di
	 * base.
	 */
	public void reactToMessageExit(int aCode) {
	}

	/** Salvataggio delle impostazioni all'uscita; nulla di base */
	public void saveSettingsOnExit() {
	}

	/** Chiusura automatica della finestra per inattivita': come il ritorno */
	public void onAutoClose() {
		// This goes through functionF12Performed, so a module that overrides F12 also changes what
		// auto close does.
		functionF12Performed();
	}

	public void updateStatus(String aText) {
		if (iMainFrame != null) {
			iMainFrame.setTextStatusBarLabel(aText);
		}
	}

	public static boolean isDebugging() {
		return MainApplication.DEBUG;
	}

	/**
	 * Immagine PNG del modulo (disegnato alla sua dimensione, o a quella preferita se non e' ancora
	 * mostrato) in un file temporaneo; null se non si puo' scrivere.
	 */
	public File getImage() {
		Dimension vSize = getSize();
		// A panel that was never shown is 0x0, so it is sized and laid out at its preferred size
		// to give printAll something to draw.
		if (vSize.width <= 0 || vSize.height <= 0) {
			vSize = getPreferredSize();
			setSize(vSize);
			doLayout();
			validate();
		}
		// With no preferred size either, the result is null, because BufferedImage rejects zero
		// dimensions.
		if (vSize.width <= 0 || vSize.height <= 0) {
			return null;
		}
		// TYPE_INT_RGB has no alpha, so areas that are not painted stay black.
		BufferedImage vImage = new BufferedImage(vSize.width, vSize.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D vG = vImage.createGraphics();
		try {
			printAll(vG);
		} finally {
			// The Graphics is released even if painting throws.
			vG.dispose();
		}
		return writeImage(vImage);
	}

	/**
	 * Immagine del modulo cosi' com'e' sullo schermo; se non e' mostrato, come getImage().
	 */
	public File getPrintScreen() {
		// A screen capture needs the panel on screen, so otherwise the panel is drawn off screen.
		if (!isShowing()) {
			return getImage();
		}
		try {
			Rectangle vBounds = new Rectangle(getLocationOnScreen(), getSize());
			// Robot copies the screen pixels inside the panel's bounds, so any window lying over
			// the panel appears in the image too.
			return writeImage(new Robot().createScreenCapture(vBounds));
		} catch (AWTException | SecurityException exc) {
			LogManager.error(exc);
			// If no Robot can be created or it is not permitted, the method falls back to drawing.
			return getImage();
		}
	}

	private File writeImage(BufferedImage aImage) {
		try {
			// A new file is made on every call, and deleteOnExit removes it only when the JVM
			// ends, so files are kept for the whole run.
			File vFile = File.createTempFile(getClass().getSimpleName() + "_", ".png");
			vFile.deleteOnExit();
			ImageIO.write(aImage, "png", vFile);
			return vFile;
		} catch (IOException exc) {
			LogManager.error(exc);
			// A write failure gives null, the same as an empty panel.
			return null;
		}
	}

	// ------------------------------------------------------------------ dati del modulo

	public MainGuiFrame getMainFrame() {
		return iMainFrame;
	}

	public MainGuiFrame getFather() {
		return iMainFrame;
	}

	public UIFunInputStructure getFunInputStructure() {
		return iFunInputStructure;
	}

	public Document getXMLDocument() {
		return iXMLDocument;
	}

	public void setXMLDocument(Document aXMLDocument) {
		iXMLDocument = aXMLDocument;
	}

	public GenericGuiEvent getGuiEvent() {
		return iGuiEvent;
	}

	public void setGuiEvent(GenericGuiEvent aGuiEvent) {
		iGuiEvent = aGuiEvent;
	}

	public boolean hasStaticXML() {
		// True either for an XML passed at construction or for an event that carries a static XML.
		return iStaticXML || (iGuiEvent != null && iGuiEvent.hasStaticXML());
	}

	/** Elemento UIPopup dell'xml del modulo, se c'e' */
	public Element getUIPopupElement() {
		if (iXMLDocument == null || iXMLDocument.getRootElement() == null) {
			return null;
		}
		// Only the first UIPopup child of the root is returned.
		return iXMLDocument.getRootElement().element("UIPopup");
	}

	public Oggetto getOggetto1() {
		return iOggetto1;
	}

	public Oggetto getOggetto2() {
		return iOggetto2;
	}

	/** L'oggetto J1 GRA del modulo grafico */
	public Oggetto getOggettoGrafico() {
		// A new object is built on each call from getModuleCode().
		return new Oggetto("J1", "GRA", getModuleCode(), "");
	}

	/** Codice del modulo: di base il componente della funzione */
	public String getModuleCode() {
		// Falls back to the class simple name when there is no function input or no program.
		return iFunInputStructure != null && iFunInputStructure.getProgramma() != null ? iFunInputStructure.getProgramma() : getClass().getSimpleName();
	}

	public String getModuleSubVersion() {
		return "";
	}

	/** Titoli dall'elemento Service dell'xml del modulo */
	public String getTitolo1() {
		return getServiceAttribute("Titolo1");
	}

	public String getTitolo2() {
		return getServiceAttribute("Titolo2");
	}

	/**
	 * A missing document, Service element or attribute all give "", never null.
	 */
	private String getServiceAttribute(String aName) {
		if (iXMLDocument != null && iXMLDocument.getRootElement() != null) {
			Element vService = iXMLDocument.getRootElement().element("Service");
			if (vService != null && vService.attributeValue(aName) != null) {
				return vService.attributeValue(aName);
			}
		}
		return "";
	}

	/** I moduli di base entrano nello stack del frame */
	public boolean isMenuModule() {
		return true;
	}

	// ------------------------------------------------------------------ stack

	public String getStackCode() {
		return iStackCode;
	}

	public void setStackCode(String aStackCode) {
		iStackCode = aStackCode;
	}

	public String getObjectType() {
		return "ABSTRACT_MODULE_PANEL";
	}

	public boolean isHidden() {
		return iHidden;
	}

	public void setHidden(boolean aHidden) {
		iHidden = aHidden;
	}

	// ------------------------------------------------------------------ pannelli del frame

	public UIButtonPanel getButtonPanel() {
		return iBottoniera;
	}

	public void setButtonPanel(UIButtonPanel aButtonPanel) {
		iBottoniera = aButtonPanel;
	}

	public UIHeaderPanel getHeaderPanel() {
		return iHeaderPanel;
	}

	public void setHeaderPanel(UIHeaderPanel aHeaderPanel) {
		iHeaderPanel = aHeaderPanel;
	}

	public boolean isHeaderPanelVisible() {
		return iIsHeaderPanelVisible;
	}

	public void setHeaderPanelVisible(boolean aVisible) {
		iIsHeaderPanelVisible = aVisible;
		if (iHeaderPanel != null) {
			iHeaderPanel.setVisible(aVisible);
		}
	}

	public void initializePreferredPanel() {
		try {
			iPreferredPanel = new UIPreferredPanel();
		} catch (RuntimeException exc) {
			LogManager.error("Pannello dei preferiti non inizializzato", exc);
			iPreferredPanel = null;
		}
	}

	public UIPreferredPanel getPreferredPanel() {
		return iPreferredPanel;
	}

	public boolean isPreferredVisible() {
		return iIsPreferredPanelVisible;
	}

	public boolean isHelpVisible() {
		return iIsHelpPanelVisible;
	}
}
