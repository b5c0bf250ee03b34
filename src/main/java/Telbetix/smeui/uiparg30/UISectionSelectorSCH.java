/*
 * Runs a section-answer wizard over a questionnaire XML, entirely inside the constructor: it loads
 * the full form, finds or lets the user pick a section, and opens a UIG30TagDialogSCH to edit that
 * section's answers. Configuration text arrives as a string or inside a Risposte/DATI node; a
 * "::CODE " prefix names the section, and the section's Formato attribute in the UISezG30 tree
 * decides how the row is parsed and rebuilt. The path runs execute, then manageTagDialog or
 * createSectionSelector, then createG30Dialog. Results collect in iVectorResult and are copied to
 * iResult, one configuration row per element. After construction, callers read them through
 * getResult, getResultAsXml, getResults and getG30ExitMode. When the function is RUL, the work is
 * handed to the rule dialogs instead.
 */
package Telbetix.smeui.uiparg30;

import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.Chronograph;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.UILoocupButton;
import Telbetix.smeui.uicommand.UISaveInfo;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uisetup.SetupUtility;
import Telbetix.smeui.uisetup.UIDialogSetupEngine;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Selezione sezioni realizzata con UIG30TagDialogSCH.
 */
public class UISectionSelectorSCH {

	/**
	 * Per-class log switch, OR-ed with MainApplication.DEBUG before verbose logging.
	 */
	private static boolean DEBUG = false;

	private static final long serialVersionUID = -6620965422147278141L;

	/**
	 * Name of the child of the form root that holds the section definition tree; buildSectionTree,
	 * getFormato, getSectionDesc and isSectionDefined all navigate under it.
	 */
	public static final String UISEZG30 = "UISezG30";

	/**
	 * Format codes are compared with the Formato attribute returned by getFormato; the quote and
	 * bracket formats make createG30Dialog decode DATI text into Risposta elements.
	 */
	public static final String TYPE_FMT_QUOTE = "\"";

	public static final String TYPE_FMT_BRACKET = "(";
	
	/**
	 * Both this and TYPE_FMT_FIXED give response type 1 in createG30Dialog, which is passed to the
	 * tag dialog and as XMLRS(1); all other formats give 0.
	 */
	public static final String TYPE_FMT_SEC_FIXED = "D";
	
	public static final String TYPE_FMT_FIXED = "F";
	
	/**
	 * Start and stop delimiters handed to UIG30Utility.string2RisposteRisposta by
	 * decodeXmlResponse, chosen by the section format.
	 */
	public static final String FORMAT_QUOTE_START = "=\"";

	public static final String FORMAT_QUOTE_STOP = "\"";

	public static final String FORMAT_BRACKET_OPEN = "(";

	public static final String FORMAT_BRACKET_CLOSE = ")";

	/**
	 * When iFunzione equals this, execute opens the rule dialogs and never reads the form.
	 */
	public static final String FUN_RULE = "RUL";

	public static final String FUN_FORM = "FRM";

	/**
	 * Method codes tested in execute: VALID returns row slots or a message, CHO only picks a
	 * section, VSE only checks that the section exists, and anything else (COSTR from the
	 * fun-input path) opens the tag dialog.
	 */
	public static final String MET_COS = "COSTR";

	public static final String MET_VAL = "VALID";

	public static final String MET_CHOOSE = "CHO";

	public static final String MET_VERSEC = "VSE";

	/**
	 * Complete form document: it is supplied by a constructor or loaded by execute, reloaded by
	 * identifySection when the section is missing, and cleared by action 4 in createG30Dialog.
	 */
	Document iXmlFormAllTag = null;

	/**
	 * Number of COMMENTI entries isCommentoRow tests; it is lowered to 3 for the EDT_CFG form so
	 * that ".." rows are not treated as comments there.
	 */
	private int COMMENTI_LENGTH = 4;

	private String[] COMMENTI = { "//", "====", "----", ".." };

	/**
	 * Checked and set in manageTagDialog so its fallback branches open the section selector at
	 * most once per instance.
	 */
	boolean isSectionSelectorCreated = false;

	public static final int MSG_TYPE_ERR = 30;

	public static final int MSG_TYPE_WARN = 20;

	public static final int MSG_TYPE_OK = 0;

	String iFunzione = null;

	/**
	 * Set only by decodeFunInputAndExecute; getResultAsXml calls toString on it, and
	 * createG30Dialog copies its graphic setup.
	 */
	UIFunInputStructure iFunInput = null;

	String iMetodo = null;

	String iFormScriptCode = null;

	String iSectionCode = null;

	/**
	 * Navigation copy of the section tree built by buildSectionTree.
	 */
	Document iXmlTree = null;

	/**
	 * Form filtered to the current section by identifySection; user answers are stripped from it
	 * before each dialog, and it is used to turn dialog answers back into a row.
	 */
	Document iXmlFormTag = null;

	/**
	 * Leaf code that ENTER_actionPerformed adopts as the section before opening the dialog.
	 */
	String iSelectedLeaf = null;

	boolean iIsSectionIdentified = false;

	boolean iIsSubSectionIdentified = false;

	boolean iIsLastRow = true;

	/**
	 * Final output, one configuration row per element; null means no result, for example after a
	 * cancel or when a dialog closes with exit mode 0.
	 */
	private String[] iResult = null;

	/**
	 * Row accumulator created lazily and appended to across dialog rounds, then copied into
	 * iResult; the CHO branches replace it instead.
	 */
	private Vector<String> iVectorResult = null;

	BorderLayout borderLayout1 = null;

	JPanel jPanel2 = null;

	UILoocupButton jButtonOK = null;

	UILoocupButton jButtonCancel = null;

	UILoocupButton iReloadXmlForm = null;

	UILoocupButton iScriptAccessButton = null;

	/**
	 * Read by manageAction to find the selected leaf.
	 */
	JTree iSectionTree = null;

	JScrollPane jTreeView = null;

	UILoocupButton jBtnXmlLetto = null;

	UILoocupButton jButtonCompila = null;

	UILoocupButton jButtonWizard = null;

	JLabel iLabelRule = null;

	JTextField iRuleTextField = null;

	JTextArea iComplieMessages = null;

	JPanel iPanelRule = null;

	/**
	 * Exactly one of iFrame and iDialog is set by the private constructors; a non-null iDialog
	 * makes the tag dialog and setup engine use it as owner.
	 */
	JFrame iFrame = null;

	JDialog iDialog = null;
	
	/**
	 * Receives dialog events; in createSectionSelector it also chooses the owner frame for the
	 * tree sheet.
	 */
	GuiEventListener iGuiEventListener = null;

	/**
	 * Original multi-row configuration, kept so createG30Dialog can put the edited row back among
	 * the others; it is set to null once used so later rounds do not splice again.
	 */
	String iPrevCfg = null;
	
	/**
	 * Zero-based row of the configuration being edited; -1 from most constructors, and because the
	 * code tests "> 0", row 0 behaves as if no row were focused.
	 */
	private int iFocusedLine;
	
	boolean iIsService = false;

	/**
	 * Program name from the fun input; getResultAsXml picks the HTM, TRE or grid layout from it.
	 */
	String iXmlRespType = null;

	FlowLayout flowLayout1 = new FlowLayout();

	boolean iShowOnlyOkCancelButton = false;
	
	/**
	 * Setup engine given to the tag dialog; when none was supplied, createG30Dialog builds a fresh
	 * one each round.
	 */
	private UIDialogSetupEngine iSetupEngine;
	
	/**
	 * Tag dialog currently open; it is disposed and nulled after each round, so
	 * setG30DialogVisible and closeG30Dialog act only while it exists.
	 */
	private UIG30TagDialogSCH vG30Dialog;

	/**
	 * 1 after a rule dialog or a direct section pick returned a result; otherwise it is the exit
	 * mode of the last tag dialog, and 0 ends the dialog loop.
	 */
	private int iExitMode;

	/**
	 * Becomes true the first time createG30Dialog finds no engine and then stays true, so every
	 * later round builds its own engine and context.
	 */
	boolean isSetupEngineManagedInternally = false;
	
	UIGridXmlObject iErrorTable = null;

	
	
	private Object iLock =  new Object();

	private volatile boolean LOCKED = false;
	
	/**
	 * Static, so one table is shared by every instance.
	 */
	static Hashtable<String, Boolean> iControlResult = new Hashtable<String, Boolean>();

	/**
	 * Raw XML returned by the section tree sheet in createSectionSelector.
	 */
	private String iSelectedTag = null;

	/**
	 * Form and configuration arrive as parsed documents; a non-null form is kept so execute skips
	 * loading it, and the form code stays null.
	 */
	public UISectionSelectorSCH(JFrame aFrame, String aFunzione, String aMetodo, Document aXmlForm, String aSectionCode, Document aXmlCfg) {
		this(aFrame, aFunzione, aMetodo, null, aSectionCode, null, aXmlForm, aXmlCfg, null, null, null, -1, false, null, null);
	}

	/**
	 * Like every public constructor, this runs the whole wizard before returning, so results can
	 * be read right after construction.
	 */
	public UISectionSelectorSCH(JFrame aFrame, String aFunzione, String aMetodo, String aFormCode, String aSectionCode, String aConfiguration, String aKeyAsString,
	        String aFormato) {
		this(aFrame, aFunzione, aMetodo, aFormCode, aSectionCode, aConfiguration, null, null, null, aKeyAsString, null, -1, false, null, aFormato);
	}

	/**
	 * The owner dialog variant; the key element and focused line go to the rule dialogs and to row
	 * selection in manageTagDialog.
	 */
	public UISectionSelectorSCH(JDialog aDialog, String aFunzione, String aMetodo, String aFormCode, String aSectionCode, String aConfiguration, Element aKey,
	        GuiEventListener aGuiEventListener, int aFocusedLine, String aFormato) {
		this(aDialog, aFunzione, aMetodo, aFormCode, aSectionCode, aConfiguration, null, null, aKey, null, aGuiEventListener, aFocusedLine, false, null, aFormato);
	}

	public UISectionSelectorSCH(JDialog aDialog, String aFunzione, String aMetodo, String aFormCode, String aSectionCode, String aConfiguration, Element aKey,
	        GuiEventListener aGuiEventListener, boolean aShowOnlyOkCancelButton, String aFormato) {
		this(aDialog, aFunzione, aMetodo, aFormCode, aSectionCode, aConfiguration, null, null, aKey, null, aGuiEventListener, -1, aShowOnlyOkCancelButton, null, aFormato);
	}

	public UISectionSelectorSCH(JDialog aFrame, String aFunzione, String aMetodo, String aFormCode, String aSectionCode, String aConfiguration, Element aKey,
	        GuiEventListener aGuiEventListener, boolean aShowOnlyOkCancelButton, UIDialogSetupEngine aSetupEngine, String aFormato) {
		this(aFrame, aFunzione, aMetodo, aFormCode, aSectionCode, aConfiguration, null, null, aKey, null, aGuiEventListener, -1, aShowOnlyOkCancelButton, aSetupEngine, aFormato);
	}

	public UISectionSelectorSCH(JFrame aFrame, String aFunzione, String aMetodo, String aFormCode, String aSectionCode, String aConfiguration, Element aKey,
	        GuiEventListener aGuiEventListener, int aFocusedLine, String aFormato) {
		this(aFrame, aFunzione, aMetodo, aFormCode, aSectionCode, aConfiguration, null, null, aKey, null, aGuiEventListener, aFocusedLine, false, null, aFormato);
	}

	public UISectionSelectorSCH(JFrame aFrame, String aFunzione, String aMetodo, String aFormCode, String aSectionCode, String aConfiguration, Element aKey,
	        GuiEventListener aGuiEventListener, boolean aShowOnlyOkCancelButton, String aFormato) {
		this(aFrame, aFunzione, aMetodo, aFormCode, aSectionCode, aConfiguration, null, null, aKey, null, aGuiEventListener, -1, aShowOnlyOkCancelButton, null, aFormato);
	}

	public UISectionSelectorSCH(JFrame aFrame, String aFunzione, String aMetodo, String aFormCode, String aSectionCode, String aConfiguration, Element aKey,
	        GuiEventListener aGuiEventListener, boolean aShowOnlyOkCancelButton, UIDialogSetupEngine aSetupEngine, String aFormato) {
		this(aFrame, aFunzione, aMetodo, aFormCode, aSectionCode, aConfiguration, null, null, aKey, null, aGuiEventListener, -1, aShowOnlyOkCancelButton, aSetupEngine, aFormato);
	}

	/**
	 * In questo caso tutti i dati (anche quelli che vengono passati ai
	 * costruttori indicati sopra) vengono recuperati dalla funInput
	 * 
	 * @param aFrame
	 * @param aFunInput
	 */
	public UISectionSelectorSCH(MainGuiFrame aFrame, UIFunInputStructure aFunInput) {
		// The main frame serves as both parent frame and event listener; every other setting is
		// read from the fun input.
		decodeFunInputAndExecute(aFrame, null, aFunInput, aFrame);

	}

	/************************************************************************
	 * Private constructor
	 ************************************************************************/

	private UISectionSelectorSCH(JDialog aDialog, String aFunzione, String aMetodo, String aFormCode, String aSectionCode, String aConfiguration, Document aXmlForm, Document aXmlCfg,
	        Element aKey, String aKeyAsString, GuiEventListener aGuiEventListener, int aFocusedLine, boolean aShowOnlyOkCancelButton, UIDialogSetupEngine aSetupEngine, String aFormato) {
		// Only a non-null engine is stored; otherwise the field stays null and createG30Dialog
		// builds engines internally.
		if (aSetupEngine != null) {
			iSetupEngine = aSetupEngine;
		}
		execute(null, aDialog, aFunzione, aMetodo, aFormCode, aSectionCode, aConfiguration, aXmlForm, aXmlCfg, aKey, aKeyAsString, aGuiEventListener, aFocusedLine,
		        aShowOnlyOkCancelButton, aFormato);
	}

	private UISectionSelectorSCH(JFrame aFrame, String aFunzione, String aMetodo, String aFormCode, String aSectionCode, String aConfiguration, Document aXmlForm, Document aXmlCfg,
	        Element aKey, String aKeyAsString, GuiEventListener aGuiEventListener, int aFocusedLine, boolean aShowOnlyOkCancelButton, UIDialogSetupEngine aSetupEngine, String aFormato) {
		iSetupEngine = aSetupEngine;
		execute(aFrame, null, aFunzione, aMetodo, aFormCode, aSectionCode, aConfiguration, aXmlForm, aXmlCfg, aKey, aKeyAsString, aGuiEventListener, aFocusedLine,
		        aShowOnlyOkCancelButton, aFormato);
	}

	/**
	 * Maps fun-input parameters SEZ, CFG and FMT plus object code 1 (the form) onto execute, with
	 * an empty function and method COSTR, and marks the instance as a service.
	 */
	private void decodeFunInputAndExecute(JFrame aFrame, JDialog aParent, UIFunInputStructure aFunInput, GuiEventListener aGuiEventListener) {

		iXmlRespType = aFunInput.getProgramma();
		iFunInput = aFunInput;
		String vFunzione = "";
		String vMetodo = MET_COS;
		String vFormCode = aFunInput.getCodiceOggetto1();
		String vSectionCode = aFunInput.getParamValue("SEZ", "");
		String vConfiguration = aFunInput.getParamValue("CFG", "");
		String vFormato = aFunInput.getParamValue("FMT", "");
		iIsService = true;
		execute(aFrame, null, vFunzione, vMetodo, vFormCode, vSectionCode, vConfiguration, null, null, null, null, aGuiEventListener, -1, false, vFormato);
	}

	/**
	 * Stores the call context in fields, then branches on function and method; every outcome ends
	 * with iResult set or left null and, for dialogs, iExitMode set.
	 */
	private void execute(JFrame aFrame, JDialog aDialog, String aFunzione, String aMetodo, String aFormCode, String aSectionCode, String aConfiguration, Document aXmlForm,
	        Document aXmlCfg, Element aKey, String aKeyAsString, GuiEventListener aGuiEventListener, int aFocusedLine, boolean aShowOnlyOkCancelButton, String aFormato) {

		/**
		 * Impostazione variabili di istanza
		 */
		iFocusedLine = aFocusedLine;
		iGuiEventListener = aGuiEventListener;
		iFrame = aFrame;
		iDialog = aDialog;
		iShowOnlyOkCancelButton = aShowOnlyOkCancelButton;
		iFunzione = aFunzione;
		iMetodo = aMetodo;
		iFormScriptCode = aFormCode;
		iSectionCode = aSectionCode;
		// Kept because the focused-row path in createG30Dialog needs the full original text to
		// rebuild the result.
		iPrevCfg = aConfiguration; // lo salvo perché se passo per il criterio
		// 1 devo salvarlo sul risultato
		if("EDT_CFG".equals(iFormScriptCode)) {
			// Drops the last prefix, "..", from the comment check for this form.
			COMMENTI_LENGTH = 3;
		}
		if (DEBUG || MainApplication.DEBUG) {
			LogManager.info(UILoocUpRuntime.LOG_CODE, "");
			LogManager.info(UILoocUpRuntime.LOG_CODE, "iFunzione =" + aFunzione);
			LogManager.info(UILoocUpRuntime.LOG_CODE, "iMetodo =" + aMetodo);
			LogManager.info(UILoocUpRuntime.LOG_CODE, "iFormCode =" + aFormCode);
			LogManager.info(UILoocUpRuntime.LOG_CODE, "iSectionCode =" + aSectionCode);
			LogManager.info(UILoocUpRuntime.LOG_CODE, "iPrevCfg =" + aConfiguration + "<-- fine cfg ");
			LogManager.info(UILoocUpRuntime.LOG_CODE, "iFocusedLine =" + aFocusedLine);
		} // end debug

		// The VALID method compiles the rules without an interactive dialog; any other method
		// opens the rule dialog.
		if (StringUtility.equals(iFunzione, FUN_RULE)) {
			if (StringUtility.equals(iMetodo, MET_VAL)) {
				// invocato per controllo parametri input
				UIG30ValRuleDialog vRuleDialog = new UIG30ValRuleDialog(iFrame, aConfiguration, aXmlCfg, aKey);
				// Rules must be compiled before getResult has anything to return.
				vRuleDialog.compileRules();
				iResult = vRuleDialog.getResult();
				if (iResult != null) {
					iExitMode = 1;
				}
			} // end if mt VAL
			else {
				// tutte le altre modalità esecutive
				UIG30RuleDialog vRuleDialog = new UIG30RuleDialog(iFrame, aConfiguration, aXmlCfg, aKey, true);
				iResult = vRuleDialog.getResult();
				if (iResult != null) {
					iExitMode = 1;
				}
			}
		} else {
			// A form supplied by the caller takes priority over loading one by code.
			if (aXmlForm != null) {
				iXmlFormAllTag = aXmlForm;
			}
			if (MainApplication.DEBUG) {
				Chronograph.reset("Wizard");
			}
			// legge il form perché serve per navigare nell'albero vedi poi
			// buildSectionTree()
			if (iXmlFormAllTag == null) {
				// Loads the full form by its code; a null result leads to the error branch below.
				iXmlFormAllTag = UIG30Utility.getXmlFormAllTag("RE", "L-", iFormScriptCode, null, null);
			}
			if (MainApplication.DEBUG) {
				Chronograph.printPartialTime("Wizard", "lettura XML completo");
			}
			if (iXmlFormAllTag != null) {
				// VALID: text in the DATI node replaces the string configuration; an empty
				// configuration yields a single warning row, otherwise the result gets one slot
				// per newline-separated row, and those slots are not filled here.
				if (StringUtility.equals(iMetodo, MET_VAL)) {
					if (aXmlCfg != null) {
						// Without a DATI node, the configuration passed as a string is kept.
						@SuppressWarnings("unchecked")
						Element vDati = (Element)aXmlCfg.getRootElement().selectSingleNode("Risposte/DATI");
						if (vDati != null) {
							aConfiguration = vDati.getText();
						}
					}
					if (StringUtility.isEmptyString(aConfiguration)) {
						iResult = new String[1];
						iResult[0] = "Attenzione fornita configurazione nulla!";
					} else {
						String[] vRules = aConfiguration.split("\n");
						iResult = new String[vRules.length];
					}
				} else if (StringUtility.equals(iMetodo, MET_CHOOSE)) {
					// CHO only lets the user pick a section; createSectionSelector stores "::CODE"
					// as the result.
					createSectionSelector(false);
					if (MainApplication.DEBUG) {
						Chronograph.printPartialTime("Wizard", "Fine Scelta tag");
					}
				} else if (StringUtility.equals(iMetodo, MET_VERSEC)) {
					// VSE reports "OK" only when identifySection returns a document; an exception
					// or a null document leaves the result null, with no message.
					iResult = null;

					Document vDoc;
					try {
						vDoc = identifySection();
						if (vDoc != null) {
							iResult = new String[1];
							iResult[0] = "OK";
						}
					} catch (Exception e) {
					}

					if (MainApplication.DEBUG) {
						Chronograph.printPartialTime("Wizard", "Fine identificazione sezione");
					}
				} else {
					// Tento di recuperare il codice della sezione corrente dalla
					// configurazione
					if (StringUtility.isEmptyString(iSectionCode)) {
						// With no explicit section code, it is taken from the string
						// configuration, or else from the DATI text of the XML configuration.
						if (StringUtility.isNotEmptyString(aConfiguration)) {
							iSectionCode = aConfiguration;
						} else if (aXmlCfg != null) {
							@SuppressWarnings("unchecked")
							Element vDati = (Element)aXmlCfg.getRootElement().selectSingleNode("Risposte/DATI");
							if (vDati != null) {
								iSectionCode = (String) vDati.getData();
							}
						}
						// The code is cut out of a row such as "::SEZ01 Descrizione": the "::" is
						// removed and the text stops at the first space, giving "SEZ01"; a space
						// at position 0 is not cut.
						if (iSectionCode != null) {
							// verifico se devo togliere i 2 caratteri iniziali
							if (StringUtility.startsWith(iSectionCode, "::")) {
								iSectionCode = iSectionCode.substring(2);
							}

							int vPosEndSectionCode = iSectionCode.indexOf(' ');
							if (vPosEndSectionCode > 0) {
								iSectionCode = iSectionCode.substring(0, vPosEndSectionCode);
							}
						}
					}
					// Passes the original configuration, not the section code derived from it, so
					// the tag dialog receives the full row.
					manageTagDialog(aXmlCfg, aConfiguration, false);
					if (MainApplication.DEBUG) {
						Chronograph.printPartialTime("Wizard", "Fine gestione riga");
					}
				}
			} else {
				// Without a form, interactive methods show an error box, while VALID and VSE
				// return the message as their only result row, since they may run without a user.
				String vErrMsg = null;
				if (iFormScriptCode == null) {
					vErrMsg = LangManager.getMessage("MSG.0383");
				} else {
					vErrMsg = LangManager.getMessage("MSG.0384", iFormScriptCode);
				}
				if (!(StringUtility.equals(MET_VAL, iMetodo)) && !(StringUtility.equals(iMetodo, MET_VERSEC))) {
					UIG30Utility.showMessage(aFrame, vErrMsg, "Errore.", JOptionPane.ERROR_MESSAGE);
				} else {
					iResult = new String[1];
					iResult[0] = vErrMsg;
				}
			}
		} // else if fun Rule
	}

	/*
	 * gestione del dialog a valle del controllo iniziale dell'input se e' ancora
	 * necessaria la selezione di una sezione
	 */
	private void manageTagDialog(Document aXmlCfg, String aConfiguration, boolean aFromSectionSelector) {
		// A UIG30Exception only means the section was not found; the null document sends control
		// to the fallback branches below.
		try {
			iXmlFormTag = identifySection();
			if (MainApplication.DEBUG) {
				Chronograph.printPartialTime("Wizard", "manageTagDialog - Fine identificazione sezione");
			}
		} catch (UIG30Exception ex) {
			iXmlFormTag = null;
		}
		if (iXmlFormTag != null) {
			// A configuration given only as a string is turned into an XML document with a DATI
			// node; a row starting with "::" first has its section header handled according to the
			// format.
			if (aXmlCfg == null && StringUtility.isNotEmpty(aConfiguration)) { // configurazione
				// passata come stringa: la converto in XML
				if (aConfiguration.startsWith("::")) {
					// ::xsection Testo descrittozzzzzzzzzzzzzzzzzzz
					// 123456789012345678901234567890123456789012345678901234567890
					String vFormato = getFormato(iSectionCode);
					
					// In fixed format a row can be edited only when a row is focused; with focus
					// the configuration is reduced to that single row.
					if (UISectionSelectorSCH.TYPE_FMT_FIXED.equals(vFormato)) {
						// formato fisso ricavo la riga focalizzata
						if(iFocusedLine>0) {
							
							// StringTokenizer skips empty lines, so iFocusedLine counts only
							// non-empty rows: for "a\n\nb" with focus 1 the row chosen is "b"; a
							// focus past the last row leaves an empty configuration.
							StringTokenizer vTok = new StringTokenizer(aConfiguration,"\n");
							int vRowCount = 0;
							boolean vTokenFound = false;
							while ( vTok.hasMoreTokens() ) {
								if(vRowCount==iFocusedLine) {
									aConfiguration = vTok.nextToken();
									vTokenFound = true;
									break;
								}
								vTok.nextToken();
								vRowCount++;
							}
							if(!vTokenFound) {
								aConfiguration="";
							}
						} else {
							// Without a focused row, a call from outside the selector returns the
							// configuration unchanged with a warning, and no dialog opens.
							if(!aFromSectionSelector) {
								iResult = new String[1];
								iResult[0] = aConfiguration;
								UIG30Utility.showMessage((JFrame) null, "Attenzione: riga non modificabile!", "Wizard", JOptionPane.WARNING_MESSAGE);
								return;
								
							} else {
								// From the selector the text is "::CODE ", so everything after the
								// first space is empty and the dialog starts blank.
								int vPos=aConfiguration.indexOf(' ');
								if(vPos>0) {
									aConfiguration = aConfiguration.substring(vPos+1);
									
								} else {
									aConfiguration = "";
								}
							}
						}
					} else {
						// A section with no format cannot be edited; the row is returned as is and
						// the user is warned.
						if (StringUtility.isEmpty(vFormato)) {
							// non definito il formato
							iResult = new String[1];
							iResult[0] = aConfiguration;
							UIG30Utility.showMessage((JFrame) null, "Attenzione: riga con formato non definito!", "Wizard", JOptionPane.WARNING_MESSAGE);
							return;
						} else {
							// Other formats drop the "::CODE " header and keep the answer text,
							// for example "::S1 a=\"1\"" becomes "a=\"1\"".
							int vPos=aConfiguration.indexOf(' ');
							if(vPos>0) {
								aConfiguration = aConfiguration.substring(vPos+1);
								
							} else {
								aConfiguration = "";
							}
						}
					}
					
					
					
				}
				// Comment rows are given back untouched instead of opening a dialog.
				if (isCommentoRow(aConfiguration)) {
					// è una riga commento
					iResult = new String[1];
					iResult[0] = aConfiguration;
					UIG30Utility.showMessage((JFrame) null, "Informazione: questa riga è un commento.", "Wizard", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// The text goes into a CDATA section under Base/Risposte/DATI, the same path
				// createG30Dialog and decodeXmlResponse read; if parsing fails the dialog opens
				// with no configuration.
				StringBuffer vResp = new StringBuffer();
				vResp.append("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>"
						+ "<Base><Risposte><DATI><![CDATA[")
				        .append(aConfiguration)
				        .append("]]></DATI></Risposte></Base>");
				try {
					aXmlCfg = DocumentHelper.parseText(vResp.toString());
				} catch (Exception ex) {
					LogManager.error(LogManager.LOGGER.G30, ex);
					aXmlCfg = null;
				}
			}

			createG30Dialog(aXmlCfg);

		} // end if
		else if (isSectionDefined()) { // sezione definita ma non identificata
			// nel questionario: restituisco la configurazione invariata
			if(iFocusedLine > 0) {
				// The section exists in UISezG30 as a leaf but could not be filtered from the
				// form: the user is warned and the configuration rows are returned unchanged; with
				// a focused row the section selector is offered as well, once.
				UIG30Utility.showMessage((JFrame) null, LangManager.getMessage("MSG.0294"), LangManager.getMessage("TIT.0034"), JOptionPane.WARNING_MESSAGE);
				if (iVectorResult == null)
					iVectorResult = new Vector<String>(0, 1);
				String vCfg=aConfiguration;
				if (aXmlCfg != null && vCfg == null) {
					String vXPath = "/*/Risposte/DATI";
					Element vDatiElem = (Element) aXmlCfg.selectSingleNode(vXPath);
					if (vDatiElem != null) {
						vCfg = (String) vDatiElem.getData();
					}
				}
				if (vCfg != null) {
					// split drops trailing empty strings, so a trailing newline is added back as
					// an empty last row; "a\nb\n" gives "a", "b", "" and getResult joins it back
					// to "a\nb\n".
					String vRows[] = vCfg.split("\n");
					for (int i = 0; i < vRows.length; i++) {
						iVectorResult.addElement(vRows[i]);
					}
					if (vCfg.endsWith("\n")) {
						iVectorResult.addElement("");
					}

				} else {
					// With no configuration at all, the result is just the section header row.
					iVectorResult.addElement(new String("::" + iSectionCode));
				}
				String[] vArray = new String[iVectorResult.size()];
				iResult = iVectorResult.toArray(vArray);
				if(!isSectionSelectorCreated) {
					isSectionSelectorCreated=true;
					createSectionSelector(false);
				}
			} else {
				// Same unchanged return as above, but without opening the selector.
				UIG30Utility.showMessage((JFrame) null, LangManager.getMessage("MSG.0294"), LangManager.getMessage("TIT.0034"), JOptionPane.WARNING_MESSAGE);
				if (iVectorResult == null)
					iVectorResult = new Vector<String>(0, 1);
				String vCfg=aConfiguration;
				if (aXmlCfg != null && vCfg == null) {
					String vXPath = "/*/Risposte/DATI";
					Element vDatiElem = (Element) aXmlCfg.selectSingleNode(vXPath);
					if (vDatiElem != null) {
						vCfg = (String) vDatiElem.getData();
					}
				}
				if (vCfg != null) {
					String vRows[] = vCfg.split("\n");
					for (int i = 0; i < vRows.length; i++) {
						iVectorResult.addElement(vRows[i]);
					}
					if (vCfg.endsWith("\n")) {
						iVectorResult.addElement("");
					}

				} else {
					iVectorResult.addElement(new String("::" + iSectionCode));
				}
				String[] vArray = new String[iVectorResult.size()];
				iResult = iVectorResult.toArray(vArray);
			}
		} else {
			// When the section is neither identified nor defined, the user must pick one from the
			// tree.
			if(!isSectionSelectorCreated) {
				isSectionSelectorCreated=true;
				createSectionSelector(false);
			}
		}
	}

	public void setGuiEvenetListener(GuiEventListener aGuiEventListener) {
		iGuiEventListener = aGuiEventListener;
	}

	/**
	 * Restituisce true se la riga inizia con uno dei prefissi di commento
	 */

	private boolean isCommentoRow(String aRow) {
		// Matches a row against the first COMMENTI_LENGTH prefixes; a null row throws inside the
		// loop, which is caught and gives false. For example "//x" and "====" are comments, and
		// "..x" is one only while all 4 prefixes are checked.
		boolean vIsCommentoRow = false;
        
		for (int i = 0; (i < COMMENTI_LENGTH) && (!vIsCommentoRow); i++) {
			try {
				vIsCommentoRow = aRow.startsWith(COMMENTI[i]);
			} catch (Exception e) {
				break;
			}
		}

		return vIsCommentoRow;
	}

	/***************************************************************************
	 * creazione dialog
	 ***************************************************************************/

	/**
	 * @param aXmlCfg
	 *            configurazione in formato XML
	 */
	@SuppressWarnings("IllegalCatch")
	private void createG30Dialog(Document aXmlCfg) {
		// Opens the tag dialog in a loop; action 3 from a round reopens it with no configuration,
		// actions 2 and 4 go back to the section selector, and each round's row is added to
		// iVectorResult.
		boolean vNumberAsTableFormat = true; // default formato numeri scheda
		int vAction = -1;

		do {

			// con formato a parentesi o a virgolette
			// aXmlCfg viene decodificato nei tag di risposta
			if (StringUtility.equals(getFormato(iSectionCode),FORMAT_BRACKET_OPEN)
					|| StringUtility.equals(getFormato(iSectionCode),TYPE_FMT_QUOTE)) {
				// Quote and bracket formats move the DATI text into Risposta elements, and their
				// numbers are shown in free rather than table format.
				aXmlCfg = decodeXmlResponse(aXmlCfg, iSectionCode);
				vNumberAsTableFormat = false;
				if (MainApplication.DEBUG) {
					Chronograph.printPartialTime("Wizard", "createG30Dialog - fine decodeXmlResponse");
				}
			} // end if
			if (MainApplication.DEBUG) {
				LogManager.info(UILoocUpRuntime.LOG_CODE, "formato numeri vNumberAsTableFormat=" + vNumberAsTableFormat);
			}

			// Worked out again each round from the section format, because action 4 can change the
			// form.
			int vXmlRespType = -1;
			if (StringUtility.equals(TYPE_FMT_FIXED, getFormato(iSectionCode)) || StringUtility.equals(TYPE_FMT_SEC_FIXED, getFormato(iSectionCode))) {
				vXmlRespType = 1;
			} else {
				vXmlRespType = 0;
			}

			// Action 3 from the previous round discards the configuration so the dialog reopens
			// empty.
			if (vAction == 3) {
				aXmlCfg = null;
			}
			// The client variable *SCPDLGDBGINFO set to "1" turns on this method's logging without
			// the global debug flag.
			boolean vDebug = "1".equals(UIVariableManager.getVarValue("*SCPDLGDBGINFO"));
			if (DEBUG || MainApplication.DEBUG || vDebug) {
				LogManager.info(UILoocUpRuntime.LOG_CODE, "UISectionSelector.createG30Dialog ------- ");
				LogManager.info(UILoocUpRuntime.LOG_CODE, "    XML Form= " + ((iXmlFormTag != null) ? iXmlFormTag.asXML() : " NULLO "));
				LogManager.info(UILoocUpRuntime.LOG_CODE, "    XmlCfg  = " + ((aXmlCfg != null) ? aXmlCfg.asXML() : " NULLA"));
				LogManager.info(UILoocUpRuntime.LOG_CODE, "    vFormato=" + getFormato(iSectionCode));
			}

			/**
			 * FUN input parametrica per configurazione
			 */
			String vContesto = null;
			String vCfg = null;
			String vParametro = null;

			// The setup object is built from the section code without dots, for example "A.B.C"
			// becomes "ABC"; the cut to eight characters happens only after the Oggetto exists.
			String vFormCode = StringUtility.replace(iSectionCode, ".", "");
			Oggetto vOggForm = new Oggetto("RE", "U-", vFormCode, "");

			if (vFormCode.length() > 8) {
				vFormCode = vFormCode.substring(0, 8);
			}

			
			// With an internal engine, the context falls back to "**", and the configuration is
			// serialised only when it holds a Risposta node or non-empty DATI text; otherwise the
			// setup gets null.
			if (iSetupEngine == null || isSetupEngineManagedInternally) {
				isSetupEngineManagedInternally = true;
				vContesto = MainGuiFrame.getDescAmbiente();
				if (StringUtility.isEmpty(vContesto)) {
					vContesto = "**";
				}

				if (aXmlCfg != null) {
					try {
						@SuppressWarnings("unchecked")
						Element vRisposta = (Element) aXmlCfg.selectSingleNode("/*/Risposte/Risposta");
						@SuppressWarnings("unchecked")
						Element vDati = (Element) aXmlCfg.selectSingleNode("/*/Risposte/DATI");
						if (vRisposta == null && (vDati == null || StringUtility.isEmpty(vDati.getText()))) {
							vCfg = null;
						} else {
							vCfg = UIXmlUtilities.writeToStringFromDocument(aXmlCfg);
						}						
					} catch (IOException e) {
						if (MainApplication.DEBUG) {
							LogManager.error(LogManager.LOGGER.G30, e);
						}
						vCfg = null;
					}
				}

				vParametro = "XMLRS(" + vXmlRespType + ")";
			}

			// Previous user answers are removed from the filtered form so the dialog takes its
			// values only from aXmlCfg.
			UIG30Utility.removeUserResponse(iXmlFormTag, null);
			List vRisposte = iXmlFormTag.selectNodes("//Risposta");
			if(vRisposte!=null) {
				LogManager.info(UILoocUpRuntime.LOG_CODE, "Pulite risposte utente. XML questionario risultante= " + iXmlFormTag.asXML());
			}

			
			// Builds the GES.NOW setup call for this section; it is used only when a new engine is
			// created below.
			UIFunInputStructure vFun = SetupUtility.paramsToFun("GES.NOW", vParametro, vOggForm, vContesto, MainGuiFrame.getUser(), "**", null, vCfg,
			        new Oggetto("RE", "L-", iFormScriptCode, ""), new String[] { iSectionCode });
			// In service mode the caller's graphic setup is carried over.
			if (iFunInput != null) {
				vFun.setSetupGrafico(iFunInput.getSetupGrafico());
			}
			
			// The owner is the dialog when one was given, otherwise the frame; a fresh internal
			// engine is built for each round.
			if (iDialog != null) {
				if (isSetupEngineManagedInternally) {
					iSetupEngine = new UIDialogSetupEngine(iDialog, iGuiEventListener, vFun);
				}
				vG30Dialog = new UIG30TagDialogSCH(iDialog, iXmlFormTag, aXmlCfg, vXmlRespType, iGuiEventListener, iFormScriptCode,
				        vNumberAsTableFormat, iShowOnlyOkCancelButton, iSetupEngine);
			} else {
				if (isSetupEngineManagedInternally) {
					iSetupEngine = new UIDialogSetupEngine(iFrame, iGuiEventListener, vFun);
				}
				vG30Dialog = new UIG30TagDialogSCH(iFrame, iXmlFormTag, aXmlCfg, vXmlRespType, iGuiEventListener, iFormScriptCode,
				        vNumberAsTableFormat, iShowOnlyOkCancelButton, iSetupEngine);
			}
			String vResult = null;
			// The answer string and exit mode are read right after the dialog is constructed,
			// before it is disposed.
			vResult = vG30Dialog.getResult();
			iExitMode = vG30Dialog.getExitMode();
			if (vDebug) {
				LogManager.info(UILoocUpRuntime.LOG_CODE, "UISectionSelector.createG30Dialog: result=" + vResult);
			}
			if (MainApplication.DEBUG) {
				Chronograph.printPartialTime("Wizard", "createG30Dialog - fine gestione risposte");
			}
			// cancellazione UITagDialogObject
			vG30Dialog.dispose();
			// Nulled so setG30DialogVisible and closeG30Dialog do nothing between rounds.
			vG30Dialog = null;

			// No answer or exit mode 0 ends the loop with no row added for this round.
			if (vResult == null || iExitMode == 0) {
				break;
			}

			
			// The answer may end with "|||ACTION=n": "x|||ACTION=3" gives action 3 and answer "x";
			// a non-empty answer is also saved through an internal engine with overwrite. Without
			// the marker, the exit mode is the action.
			int vPos=vResult.indexOf("|||ACTION=");
			if(vPos>=0) {
				vAction = Integer.parseInt(vResult.substring(vPos+"|||ACTION=".length()));
				vResult = vResult.substring(0,vPos);
				if (vPos > 0) {
					if (iSetupEngine != null && isSetupEngineManagedInternally) {
						UISaveInfo vSaveInfo = UIDialogSetupEngine.getSaveInfo(vContesto, MainGuiFrame.getUser(), "**", null, null, iSetupEngine.isAdvancedMode());
						vSaveInfo.setOverwrite(true);
						iSetupEngine.saveCfg(vResult, vOggForm, vSaveInfo, null);
					}
				}
			} else {
				vAction = iExitMode;
			}
			
			
			// devo importare le risposte usando l'algoritmo consueto che tiene
			// conto di aXmlCfg
			
			if (iVectorResult == null) {
				iVectorResult = new Vector<String>(0, 1);
			}
			
			// Fixed format with a focused row: the other rows of the original configuration are
			// copied and the focused one is replaced by the new answer.
			if(StringUtility.equals(getFormato(iSectionCode),TYPE_FMT_FIXED) && iFocusedLine > 0 && iPrevCfg != null) {
				// devo processare le righe una per una sostituendo a iFocusedLine il nuovo valore
				
				StringTokenizer vTok = new StringTokenizer(iPrevCfg,"\n");
				// For iPrevCfg "a\nb\nc" and focus 1 the rows become "a", new, "c"; as above,
				// blank lines are skipped by the tokenizer.
				int vRowCount = 0;
				boolean vRowAdded=false;
				while ( vTok.hasMoreTokens() ) {
					String vCurrRow = vTok.nextToken();
					if(vRowCount==iFocusedLine) {
						// aggiungo vResult
						vRowAdded = true;
						iVectorResult.addElement(UISectionSelector.risposteRisposta2String(iXmlFormTag, vResult, iSectionCode, getFormato(iSectionCode)));
					} else {
						iVectorResult.addElement(vCurrRow);
					}
					vRowCount++;
				}
				// A focus past the last row appends the new answer at the end.
				if(!vRowAdded) {
					// la riga corrente è ancora non valorizzata
					iVectorResult.addElement(UISectionSelector.risposteRisposta2String(iXmlFormTag, vResult, iSectionCode, getFormato(iSectionCode)));
				}
				iPrevCfg = null;
			} else {
				// Otherwise the new row comes first, and everything after the first line of the
				// original configuration is added as one element that may still contain newlines,
				// for example "::S old\nx\ny" gives new, "x\ny".
				iVectorResult.addElement(UISectionSelector.risposteRisposta2String(iXmlFormTag, vResult, iSectionCode, getFormato(iSectionCode)));
				if (iPrevCfg != null && iPrevCfg.indexOf('\n') > 0) {
					iPrevCfg = iPrevCfg.substring(iPrevCfg.indexOf('\n') + 1);
					if (iPrevCfg.length() > 0) {
						iVectorResult.addElement(iPrevCfg);
					}
					iPrevCfg = null;
				}
			}

			// Action 2 returns to the selector and action 4 reloads the form and clears every
			// cached document first; both leave the loop, while action 3 repeats it.
			if (vAction == 2) {
				iSectionCode = null;
				createSectionSelector(false);
				break;
			} else if (vAction == 4) {
				// ricarico e torno al section selector
				iSectionCode = null;
				iSetupEngine = null;
				iXmlFormAllTag = null;
				iXmlFormTag = null;
				iXmlTree = null;
				// cancello localmente il form, il section selector lo ricarica
				UIG30Utility.clearXmlForm("RE","L-",iFormScriptCode);
				createSectionSelector(true);
				break;
			}

		} while (vAction == 3);

		// An empty accumulator gives a null result, which callers read as nothing chosen.
		if (iVectorResult != null && !iVectorResult.isEmpty()) {
			String[] vTmp = new String[iVectorResult.size()];
			iResult = iVectorResult.toArray(vTmp);
			for (int ii = 0; (DEBUG || MainApplication.DEBUG) && ii < iResult.length; ii++) {
				LogManager.info(UILoocUpRuntime.LOG_CODE, "UiSectionSelector riga=" + ii + " result=" + iResult[ii]);
			}
		} else {
			iResult = null;
		}

	}// End create DialoG30

	/**
	 * Opens a tree sheet from which the user picks a section, then either returns "::CODE"
	 * directly or opens the tag dialog for it; if nothing is picked, iSectionCode ends up null.
	 */
	private void createSectionSelector(boolean aReloadForm) {


		if (aReloadForm) {
			iReloadXmlForm_actionPerformed(null);
		}
		// Needs iXmlFormAllTag to be loaded, either by the caller or by the reload above.
		buildSectionTree();
		// Fun string for the tree sheet built over the form; when the sheet object LOCTRE_SCE is
		// not found on the server, a help sheet fun is used instead.
		String vFunApertura = "F(EXD;*SCO;) 1(RE;L-;" + iFormScriptCode + ") 2(MB;SCP_SCH;LOCTRE_SCE) P(Fun(F(TRE;CFSER_02;STR.LET) 1(RE;L-;" + iFormScriptCode + "))) G(DLG) W(Yes)";

		LogManager.info(UILoocUpRuntime.LOG_CODE, "UISectionSelectorSCH, f apertura scheda: " + vFunApertura);
		
		if (!TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(),"MB","SCP_SCH","LOCTRE_SCE")) {
			vFunApertura = "F(EXD;*SCO;) 1(MB;SCP_CFG;" + iFormScriptCode + ") 2(MB;SCP_SCH;HELP) P(RET(1)) G(DLG) W(Yes)";
		}

		UIFunctionDecoder vDec = new UIFunctionDecoder(vFunApertura);
		// The sheet's owner is the main frame unless the listener is not a JDialog, in which case
		// the listener itself is cast to MainGuiFrame and used.
		if (iGuiEventListener != null) {
			if (iGuiEventListener instanceof JDialog) {
				iSelectedTag = UIXmlProvider.readXml(MainGuiFrame.getFramePrincipale(), vDec.getFunInput());
			} else {
				iSelectedTag = UIXmlProvider.readXml((MainGuiFrame) iGuiEventListener, vDec.getFunInput());
			}
		} else {
			iSelectedTag = UIXmlProvider.readXml(MainGuiFrame.getFramePrincipale(), vDec.getFunInput());
		}
		// The chosen code is read from an Oggetto child when present, otherwise from the root's
		// Codice attribute.
		if (iSelectedTag != null) {
			Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(iSelectedTag);
			if (vDoc != null) {
				Element vRoot = vDoc.getRootElement();
				Element vChildNode = vRoot.element("Oggetto");
				if (vChildNode != null)
					iSectionCode = vChildNode.attributeValue("Codice");
				else
					iSectionCode = vRoot.attributeValue("Codice");
				if (StringUtility.isNotEmpty(iSectionCode)) {

					String vFormato = getFormato(iSectionCode);
					// A section with no format has nothing to edit, so the header row is the whole
					// result and the exit mode is set to 1.
					if (StringUtility.isEmpty(vFormato)) {
						if (iVectorResult == null)
							iVectorResult = new Vector<String>(0, 1);
						iVectorResult.addElement(new String("::" + iSectionCode));
						String vArray[] = new String[iVectorResult.size()];
						iResult = iVectorResult.toArray(vArray);
						iExitMode = 1;
					} else {


						iPrevCfg = null;
						// CHO discards earlier rows so that only the chosen header is returned.
						if (MET_CHOOSE.equals(iMetodo)) {
							iVectorResult = new Vector<String>(0, 1);
							iVectorResult.addElement(new String("::" + iSectionCode));
							String vArray[] = new String[iVectorResult.size()];
							iResult = iVectorResult.toArray(vArray);
							iExitMode = 1;
						} else {

							// The trailing space makes manageTagDialog strip the header and open
							// the dialog with no answers.
							manageTagDialog(null, "::" + iSectionCode + " ", true);
						}
					}
				} else {
					iSectionCode = null;
				}
			} else {
				iSectionCode = null;
			}
		} else {
			iSectionCode = null;
		}

	}

	/**
	 * Joins the rows with "\n" and adds no trailing newline: "a","b" gives "a\nb"; it returns null
	 * when there is no result.
	 */
	public String getResult() {

		if (iResult != null) {

			StringBuffer vTestBuffer = new StringBuffer();
			for (int i = 0; i < iResult.length; i++) {

				vTestBuffer.append(iResult[i]);

				if (i + 1 < iResult.length) {
					vTestBuffer.append("\n");
				}

			} // end for

			return vTestBuffer.toString();
		} // end if
		else {
			return null;
		}
	}// end getResult

	/*
	 * restituisce il risultato in formato xml
	 */
	public String getResultAsXml() {
		// Wraps the rows in one of three layouts chosen by iXmlRespType: HTM puts them in a CDATA
		// block joined by <br>, TRE makes each row an Oggetto, and any other value builds a
		// one-column grid. iFunInput must be set, so this fits the fun-input constructor.
		if (iResult != null) {
			StringBuffer t = new StringBuffer();
			t.append("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>");
			if ("HTM".equalsIgnoreCase(iXmlRespType)) {
				t.append("<Base Testo=\"Risposte Wizard\">");
				t.append("<Header><Livello Caratteristiche=\"A01\"/></Header>");
				
				t.append("<Service Titolo1=\"Risposte Wizard Form ")
				 .append(StringUtility.stringToHTMLString(iFormScriptCode,false)).append("\" ")
				 .append("Titolo2=\"Sezioni: ")
				 .append(iSectionCode).append("\" ")
				 .append("Funzione=\"")
				 .append(StringUtility.stringToHTMLString(iFunInput.toString(),false))
				 .append("\" Servizio=\"JA_00_07\"/>");
				t.append("<Contenuto>");
				t.append("<![CDATA[");
				for (int i = 0; i < iResult.length; i++) {
					t.append(iResult[i]);
					if (i + 1 < iResult.length) {
						t.append("<br>");
					}
				} // end for
				t.append("]]>");
				t.append("</Contenuto>");
				t.append("<Messaggi/>");
				t.append("<Esito Stato=\"OK\"/>");
				t.append("</Base>");
				if (DEBUG || MainApplication.DEBUG)
					LogManager.info(UILoocUpRuntime.LOG_CODE, "UISectionSelector: " + t.toString());
			} else if ("TRE".equalsIgnoreCase(iXmlRespType)) {
				// XML TRE
				t.append("<Base Testo=\"Risposte Wizard\">");
				// Each row is escaped with stringToHTMLString before it becomes a Testo attribute
				// value.
				t.append("<Header><Livello Caratteristiche=\"A01\"/></Header>");
				t.append("<Service Titolo1=\"Risposte Wizard Form ")
				 .append(StringUtility.stringToHTMLString(iFormScriptCode,false)).append("\" ")
				 .append("Titolo2=\"Sezioni: ")
				 .append(iSectionCode).append("\" ")
				 .append("Funzione=\"")
				 .append(StringUtility.stringToHTMLString(iFunInput.toString(),false))
				 .append("\" Servizio=\"JA_00_07\"/>");
				t.append("<Oggetto Tipo=\"**\" Parametro=\"\" Codice=\"\" Testo=\"Elenco risposte:\">");
				for (int i = 0; i < iResult.length; i++) {
					t.append("<Oggetto Tipo=\"**\" Parametro=\"\" Codice=\"\" Testo=\"");
					t.append(StringUtility.stringToHTMLString(iResult[i],false));
					t.append("\"/>");
				} // end for
				t.append("</Oggetto>");
				t.append("<Messaggi/>");
				t.append("<Esito Stato=\"OK\"/>");
				t.append("</Base>");
				if (DEBUG || MainApplication.DEBUG)
					LogManager.info(UILoocUpRuntime.LOG_CODE, "UISectionSelector: " + t.toString());
			} else {
				//
				// START Riepilogo Lock Setup
				//
				t.append("<UiTelbetix>");
				// Grid layout: one output column RIS, and one Riga per result row with the escaped
				// text in Fld.
				t.append("<Service Titolo1=\"");
				t.append("Riepilogo Configurazione - Questionario: ").append(iFormScriptCode).append("\" ").append("Titolo2=\"").append("\" Funzione=\"").append(iFunInput.toString())
						.append("\"/>");
				t.append(XmlUtility.XML_POPUP_MATRICE);
				t.append("<Griglia>");
				t.append("<Colonna Cod=\"RIS\" Txt=\"" + LangManager.getMsgDef("MSG.0681", "Risposta") + "\" Tip=\"\" Lun=\"200\" IO=\"O\" Ogg=\"\" Dpy=\"\" Fill=\"\"/>");
				t.append("</Griglia>");
				t.append("<Righe>");
				for (int i = 0; i < iResult.length; i++) {
					t.append("<Riga Fld=\"");
					t.append(StringUtility.stringToHTMLString(iResult[i],false));
					t.append("\"/>");
				} // end for
				t.append("</Righe>");
				t.append("</UiTelbetix>");
			}

			return t.toString();
		} // end if
		else {
			return null;
		}
	}// end getResultAsXml

	/**
	 * 0 when the last dialog was closed without a result; see iExitMode.
	 */
	public int getG30ExitMode() {
		return iExitMode;
	}

	/**
	 * Returns the internal array itself, not a copy.
	 */
	public String[] getResults() {
		return iResult;
	}

	/*********************************************************************
	 * Individua la sezione corrente nel questionario e restituisce l'XML del
	 * questionario filtrato sulla sezione
	 *********************************************************************/
	Document identifySection() throws UIG30Exception {
		// Looks for the section as a direct child of a second-level Oggetto; if it is not there,
		// the form is reloaded once and checked again, and a UIG30Exception is thrown when it is
		// still missing. The result is the form filtered to that section, with a dialog title in
		// Titolo1, or null when filtering gives nothing.
		Element vSection = null;
		String vXPath = "/*/Oggetto/Oggetto[@Codice='" + iSectionCode + "']";
		
		if (StringUtility.isNotEmpty(iSectionCode)) {
			vSection = (Element)iXmlFormAllTag.selectSingleNode(vXPath);
		}

		// An empty section code skips the first lookup, so it always goes through the reload and
		// the exception.
		if (vSection == null) {
			iXmlFormAllTag = UIG30Utility.getXmlFormAllTag("RE", "L-", iFormScriptCode, null, null);
			vSection = (Element)iXmlFormAllTag.selectSingleNode(vXPath);
			if (vSection == null) {
				if(DEBUG || (MainApplication.DEBUG  && (iXmlFormAllTag!=null))) {
					LogManager.info(UILoocUpRuntime.LOG_CODE, "UISectionSelector XML FORM =\n" + iXmlFormAllTag.asXML() );
				}
				throw new UIG30Exception(LangManager.getMessage("MSG.0271", iSectionCode), LangManager.getMessage("MSG.0002"));
			}
		}
		// se manca la descrizione della sezione la recupero da UISezG30
		if (StringUtility.isEmpty(vSection.attributeValue("Testo")) || vSection.attributeValue("Testo").equals(vSection.attributeValue("Codice"))) {
			// A missing description, or one that just repeats the code, is taken from the UISezG30
			// tree when that has a non-empty one.
			String vDesc = getSectionDesc(iSectionCode);
			if (StringUtility.isNotEmpty(vDesc)) {
				vSection.addAttribute("Testo", vDesc);
			}
		}
		// Produces titles such as "Wizard -    Anagrafica      ( SEZ01 )"; the description part is
		// left out when it equals the code.
		String vG30DialogTitle = "Wizard -    ";
		if (StringUtility.isNotEmpty(vSection.attributeValue("Testo")) && !vSection.attributeValue("Testo").equals(vSection.attributeValue("Codice"))) {
			vG30DialogTitle = vG30DialogTitle + vSection.attributeValue("Testo");
		}
		vG30DialogTitle = vG30DialogTitle + "      ( " + vSection.attributeValue("Codice") + " )";
		String[] vSectionCodeArray = { iSectionCode };
		Element vSetupG30 = null;
		// Any failure while setting the title, such as a missing Service element, is ignored and
		// the document is returned untitled.
		Document vG30Doc = UIG30Utility.getXmlFormFilteredBySectionArray("RE", "L-", iFormScriptCode, vSectionCodeArray, vSetupG30);
		if (vG30Doc != null) {
			try {
				// titolo del dialog
				vG30Doc.getRootElement().element("Service").addAttribute("Titolo1", vG30DialogTitle);

			} catch (Exception e) {
			}
		}

		return vG30Doc;
	}

	/*********************************************************************
	 * una sezione è definita se trovata in UISezG30 e non ha sottosezioni
	 *********************************************************************/

	boolean isSectionDefined() {
		// A section is defined when an Oggetto with this code exists anywhere under
		// UISezG30/Oggetto and has no Oggetto children, that is, it is a leaf.
		boolean vIsSectionDefined = false;
		if (StringUtility.isNotEmpty(iSectionCode)) {
			String vXPath = "/*/UISezG30/Oggetto/descendant::Oggetto[@Codice='" + iSectionCode + "']";
			Element vSection = (Element) iXmlFormAllTag.selectSingleNode(vXPath);
			vIsSectionDefined = (vSection != null) ? (vSection.element("Oggetto") == null) : false;
		}
		return vIsSectionDefined;
	}

	/**
	 * costruisce il documento iXmlTree utilizzato per navigare tra le sezioni
	 */
	private void buildSectionTree() {

		// Copies the UISezG30 subtree into its own document and relabels its root as
		// "Root"/"Elenco Sezioni"; if there is no such subtree or the copy fails, the whole form
		// is cloned instead.
		Element vXmlSecTree = iXmlFormAllTag.getRootElement().element(UISEZG30);

		try {
			if (vXmlSecTree != null) {

				iXmlTree = UIXmlUtilities.buildDocumentFromXmlString(vXmlSecTree.asXML());
				iXmlTree.getRootElement().addAttribute("Codice", "Root").addAttribute("Testo", "Elenco Sezioni");
			} else {
				iXmlTree = null;
			}
		} catch (Exception ex) {
			LogManager.error(LogManager.LOGGER.G30, ex);
			iXmlTree = null;
		}
		// forma originale
		if (iXmlTree == null) {
			iXmlTree = (Document)iXmlFormAllTag.clone();
		}
	}

	/**********************************************************************************************************************
	 * ACTION LISTENER
	 ******************************************************************************************************************/

	void jButtonOK_actionPerformed(ActionEvent e) {
		// Uses the same leaf handling as createSectionSelector.
		manageAction();
	}

	/**
	 * Cancelling clears the result but not the row accumulator.
	 */
	void jButtonCancel_actionPerformed(ActionEvent e) {
		iResult = null;
	}

	/**
	 * ACTION ENTER
	 * 
	 * @param e
	 */

	void ENTER_actionPerformed(ActionEvent e) {

		// Does nothing until a leaf has been recorded.
		if (iSelectedLeaf != null) {
			iSectionCode = iSelectedLeaf;
			createG30Dialog(null);
		}
	}

	/**
	 * Only a selected leaf counts; as in createSectionSelector, a section with no format or the
	 * CHO method returns "::CODE", and otherwise the tag dialog opens. Unlike there, iExitMode is
	 * not set here.
	 */
	private void manageAction() {
		TreePath vTreePath = iSectionTree.getSelectionPath();
		if (vTreePath == null)
			return;
		DefaultMutableTreeNode vLastSelected = (DefaultMutableTreeNode) vTreePath.getLastPathComponent();
		if (vLastSelected.isLeaf()) {
			ElementInfo vElemInfo = (ElementInfo) vLastSelected.getUserObject();
			iSectionCode = vElemInfo.getCodice();
			if (iSectionCode != null) {
				String vFormato = getFormato(iSectionCode);
				if (StringUtility.isEmpty(vFormato)) {
					
					if (iVectorResult == null)
						iVectorResult = new Vector<String>(0, 1);
					iVectorResult.addElement(new String("::" + iSectionCode));
					String vArray[] = new String[iVectorResult.size()];
					iResult = iVectorResult.toArray(vArray);
				} else {
					iPrevCfg = null;
					if (MET_CHOOSE.equals(iMetodo)) {
						iVectorResult = new Vector<String>(0, 1);
						iVectorResult.addElement(new String("::" + iSectionCode));
						String vArray[] = new String[iVectorResult.size()];
						iResult = iVectorResult.toArray(vArray);
					} else {
						manageTagDialog(null, "::" + iSectionCode + " ", true);
					}
				}
			}
		}
	}

	void jBtnXmlLetto_actionPerformed(ActionEvent e) {
	}

	/**
	 * ricarica il questionario
	 * 
	 * @param e
	 */

	void iReloadXmlForm_actionPerformed(ActionEvent e) {

		// A form code is required, because the cache is cleared and read again by code.
		if (iFormScriptCode == null) {
			UIG30Utility.showMessage((JFrame) null, "Codice questionario non definito.\n" + "Non posso ricaricarlo.", "Selezione Sezioni", JOptionPane.ERROR_MESSAGE);
			return;
		}
		/**
		 * cancello l'XML locale e lo rileggo
		 */
		UIG30Utility.clearXmlForm("RE", "L-", iFormScriptCode);
		// The local copy is removed first so the read below fetches the form again.
		iXmlFormAllTag = UIG30Utility.getXmlFormAllTag("RE", "L-", iFormScriptCode, null, null);
		if (iXmlFormAllTag == null) {
			UIG30Utility.showMessage((JFrame) null, "Questionario " + iFormScriptCode + " non definito.\n" + "Non posso ricaricarlo.", "Selezione Sezioni",
			        JOptionPane.ERROR_MESSAGE);
			return;
		}

		buildSectionTree();
		if (iXmlTree == null) {
			UIG30Utility.showMessage((JFrame) null, "Questionario " + iFormScriptCode + " non definito.\n" + "Non posso ricaricarlo.", "Selezione Sezioni",
			        JOptionPane.ERROR_MESSAGE);
			return;
		}

		UIG30Utility.showMessage((JFrame) null, "Questionario ricaricato correttamente", "Selezione Sezioni", JOptionPane.INFORMATION_MESSAGE);

	}

	/**
	 * decode Xml Response
	 * 
	 * @param aXmlResp
	 * @param aSectionCode
	 * @return
	 */
	private Document decodeXmlResponse(Document aXmlResp, String aSectionCode) {

		// Moves the DATI text into Risposta elements under Risposte; DATI is detached first, so it
		// is gone even if decoding fails, and a document without DATI is returned as it is.
		Document vXmlResponses = aXmlResp;

		if (vXmlResponses != null) {
			String vXPath = "/*/Risposte/DATI";
			Element vDatiElem = (Element) vXmlResponses.selectSingleNode(vXPath);
			if (vDatiElem == null) {
				return vXmlResponses;
			}
			vDatiElem.detach();
			@SuppressWarnings("unchecked")
			Element vRisposte = vXmlResponses.getRootElement().element("Risposte");
			try {
				String vCfg = (String) vDatiElem.getData();
				// se iniziano con :: occorre togliere questi caratteri
				// unitamente al codice sezione
				if (vCfg.startsWith("::")) {
					// ::xsection Testo descrittozzzzzzzzzzzzzzzzzzz
					// 123456789012345678901234567890123456789012345678901234567890
					vCfg = vCfg.substring(2);
					vCfg = vCfg.substring(vCfg.indexOf(' ') + 1);
				}
				// Decodes only when the text contains the format's marker, using the bracket pair
				// for "(" and the =" … " pair otherwise; errors are logged and the partly changed
				// document is returned.
				String vFormato = getFormato(aSectionCode);
				if (vCfg.indexOf(vFormato) >= 0) {
					if (StringUtility.equals(vFormato, FORMAT_BRACKET_OPEN)) {
						UIG30Utility.string2RisposteRisposta(aSectionCode, vCfg, vRisposte, FORMAT_BRACKET_OPEN, FORMAT_BRACKET_CLOSE, false, iXmlFormTag);
					} else {
						UIG30Utility.string2RisposteRisposta(aSectionCode, vCfg, vRisposte, FORMAT_QUOTE_START, FORMAT_QUOTE_STOP, false, iXmlFormTag);
					}
				}
			} catch (Exception ex) {
				LogManager.info(UILoocUpRuntime.LOG_CODE, "errore nel tentativo di decodifica.");
			}
		}

		return vXmlResponses;

	}

	/**
	 * User object for a section tree node, wrapping its XML element.
	 */
	private class ElementInfo {

		private Element iElement = null;

		public ElementInfo(Element aElement) {
			iElement = aElement;
		}

		@Override
		public String toString() {
			// Label shown in the tree, for example "SEZ01: Anagrafica".
			return iElement.attributeValue("Codice") + ": " + iElement.attributeValue("Testo");
		}

		public String getAction() {
			return iElement.attributeValue("Exec");
		}

		public String getCodice() {
			return iElement.attributeValue("Codice");
		}

	} // end elementInfo

	/**
	 * Swing action that forwards to ENTER_actionPerformed on the wrapped selector.
	 */
	class UISectionSelectorSCH_ENTER_actionAdapter extends AbstractAction {

		private static final long serialVersionUID = -1369439413176050796L;

		UISectionSelectorSCH adaptee;

		UISectionSelectorSCH_ENTER_actionAdapter(UISectionSelectorSCH adaptee) {
			this.adaptee = adaptee;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			adaptee.ENTER_actionPerformed(e);
		}

	}

	/**
	 * Returns the Formato of the first Oggetto under UISezG30 with this code and a non-empty
	 * Formato, or "" when there is none; callers treat "" as a section that cannot be edited.
	 */
	private String getFormato(String aSectionCode) {
		String vFormato = "";

		Element vSectionTree = iXmlFormAllTag.getRootElement().element(UISEZG30);
		if (vSectionTree != null) {
			String vXPath = "descendant::Oggetto[@Codice='" + aSectionCode + "' and @Formato!='']";
			Element vSectionDef = (Element) vSectionTree.selectSingleNode(vXPath);
			if (vSectionDef != null) {
				vFormato = vSectionDef.attributeValue("Formato");
			}
		}

		return vFormato;
	}

	/**
	 * Returns the Testo attribute of the first matching Oggetto under UISezG30, or "" when there
	 * is no tree or no match.
	 */
	private String getSectionDesc(String aSectionCode) {
		String vSectionDesc = "";

		Element vSectionTree = iXmlFormAllTag.getRootElement().element(UISEZG30);
		if (vSectionTree != null) {
			String vXPath = "descendant::Oggetto[@Codice='" + aSectionCode + "']";
			Element vSectionDef = (Element) vSectionTree.selectSingleNode(vXPath);
			if (vSectionDef != null) {
				vSectionDesc = vSectionDef.attributeValue("Testo");
			}
		}
		return vSectionDesc;
	}

	/**
	 * Showing goes through show(), hiding through setVisible(false); with no open dialog nothing
	 * happens.
	 */
	public void setG30DialogVisible(boolean b) {
		if (vG30Dialog != null) {
			if(b)
				vG30Dialog.show();
			else
				vG30Dialog.setVisible(b);
		}
	}	
	
	/**
	 * Disposes the open dialog but leaves the reference set.
	 */
	public void closeG30Dialog() {
		if (vG30Dialog != null) {
			vG30Dialog.dispose();
		}
	}	
	
	/**
	 * Pairs a script row with a pass or fail flag.
	 */
	class VerifyScriptInfo {
		String row;
		boolean isOk;
		VerifyScriptInfo(String row, boolean isOk) {
			this.row = row;
			this.isOk = isOk;
		}
	}

	
}
