/*
 * Builds the Swing input for a question whose answer is a typed object field (UIObjectField) and
 * keeps the runtime's stored answer in step with it. The constructor sets up the field from the
 * question's type and parameter, sizes it from the declared length and the container width, fills
 * it from the first non-empty Risposta in the question XML, and places it in iPanelInputField,
 * which buildQuestionElement returns. Answers go back to the runtime through setResponse at two
 * points: on focus loss, through focusLost and then updateRuntimeResponse, and on a click of the
 * field's icon, which first starts a search. iEnableTestoListener is cleared while the field is
 * read or enabled and set again afterwards.
 */
package Telbetix.smeui.uiparg30.guiPanel;

import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.CursorUtility;
import Telbetix.smec_s.utility.GridBagUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.EncodingManager;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uiobjectfield.UIObjectField;
import Telbetix.smeui.uiparg30.UILoocUpRuntime;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.dom4j.Element;

@SuppressWarnings("serial")
public class UIObjectQuestionGUI extends UIAbstractQuestionGUI {
	public boolean DEBUG=false;
	/**
	 * Campo di input dell'oggetto della domanda
	 */
	protected UIObjectField iObjectField = null;

	// Flag che determina se la domanda e' di tipo numerica:
	protected boolean iIsNumeric = false;

	/**
	 * True only when the constructor takes the generic branch (a generic or empty type);
	 * isGenericObject reads it back.
	 */
	protected boolean iIsGenericObject = false;

	/**
	 * Cleared while getResponseValue reads the field and while setEditable changes its enabled
	 * state, then set back to true.
	 */
	protected boolean iEnableTestoListener = true;

	// ************************ COSTRUTTORE PANNELLO DI INPUT			*********
	// *****************************************
	public UIObjectQuestionGUI(UIQuestionPanel aQuestionPanel, UIQuestionObject aQuestionObj) {
		this(aQuestionPanel, aQuestionObj, false);
	}

	/**
	 * The extra flag applies the field control mode to path, file, rule, SQL and function objects
	 * even outside presentations 12 and 10.
	 */
	public UIObjectQuestionGUI(UIQuestionPanel aQuestionPanel, UIQuestionObject aQuestionObj, boolean aIsInSingleCfgQst) {
		super(aQuestionPanel, aQuestionObj);

		// The type and parameter pair drives every branch below; the array is read at indexes 0
		// and 1, so it needs at least two entries.
		String[] vTPar = iQuestionObj.getTipoParOggRisArr();
		String vTipo = vTPar[0];
		String vParametro = vTPar[1];

		// Cerco se la domanda e' di tipo numerica:
		iIsNumeric = TelbetixUtility.isNumericObject(vTipo);

		// The declared length and decimals set the field's format and also feed the width
		// calculation further down.
		int vLen = iQuestionObj.getLunghezza();
		int vDec = iQuestionObj.getDecimali();

		// 0 = mantiene, 1 = maiuscolo, 2 = minuscolo
		int vCasePolicy = 0;
		// Maps the character format code to the case policy given to the field; any code other
		// than 'U' or 'L' keeps the case as typed.
		switch (iQuestionObj.getFormatoCarattere()) {
			case 'U':
				vCasePolicy = 1;
				break;
			case 'L':
				vCasePolicy = 2;
				break;
			default:
				vCasePolicy = 0;
				break;
		}

		boolean vMissingLabelDesc = iQuestionObj.isMissingDecodeLabel();

		// Estraggo il tipo di presentazione
		int vFormPres = iQuestionObj.iRuntime.getFormPresentation();

		// Il controllo sulla lunghezza della risposta e' abilitato solo per gli oggetti generici
		boolean vCheckLength = false;

		// An empty type is handled like a generic object, so it gets the free-text settings and
		// the only branch that turns on the length check.
		if (TelbetixUtility.isGenericObject(vTipo) || StringUtility.isEmptyString(vTipo)) {
			//GENERICO

			vCheckLength = true;

			// The generic field is built with an empty parameter and no decode label.
			iObjectField = new UIObjectField(iQuestionPanel.getQuestionPanelContainer(), iQuestionPanel.getGuiEventListener(), (Component) iQuestionObj.iRuntime.getContainer(), MainGuiFrame.getServerSessionID(),
					vTipo, "", vLen, vDec, null, iQuestionObj.getQuestionCode());

			iObjectField.setHistoryEnabled(false);
			iObjectField.setAcceptPlusChar(true);

			boolean vTableManagementMode = iQuestionObj.iRuntime.isTableManagement();
			iObjectField.setTableManagementMode(vTableManagementMode);

			iObjectField.setAcceptPerCentChar(true);
			iObjectField.setAcceptSlashChar(true);
			iObjectField.setAcceptAllChar(true);
			iIsGenericObject = true;
			if (iQuestionObj.iRuntime.isTableManagement()) {
				// In table management a generic field is upper-cased unless the question text is
				// Descrizione or its code matches one of the two codes tested here; the case
				// policy from the format code is not applied in that mode.
				if (StringUtility.equals(iQuestionObj.getQuestionText(), "Descrizione") || EncodingManager.filterForbiddenChars("T$DESC").equals(iQuestionObj.getQuestionCode()) || "TXMEAA".equalsIgnoreCase(iQuestionObj.getQuestionCode())) {
					iObjectField.setUpperCase(false);
				} else {
					iObjectField.setUpperCase(true);
				}
			} else {
				iObjectField.setCasePolicy(vCasePolicy);
			}
		} else {

			// OGGETTO STRUTTURATO:
			if (TelbetixUtility.isPathDirObject(vTipo, vParametro) || TelbetixUtility.isPathFileObject(vTipo, vParametro) || TelbetixUtility.isRuleObject(vTipo, vParametro) || TelbetixUtility.isSqlObject(vTipo, vParametro) || TelbetixUtility.isLoocupFunctionObject(vTipo, vParametro)) {

				// These structured kinds are built without a decode label, unlike the other
				// structured objects handled below.
				iObjectField = new UIObjectField(iQuestionPanel.getQuestionPanelContainer(), iQuestionPanel.getGuiEventListener(), (Component) iQuestionObj.iRuntime.getContainer(), MainGuiFrame.getServerSessionID(),
						vTipo, vParametro, vLen, vDec, null, iQuestionObj.getQuestionCode());

				// For these kinds the field control mode is set only in presentations 12 and 10,
				// or when the field is built for a single-configuration question.
				if ((vFormPres == 12) || (vFormPres == 10) || aIsInSingleCfgQst) {
					iObjectField.setTypeControlMode(iQuestionObj.getFieldControlMode());
				}

				// Function objects in table management are forced to upper case; case-sensitive
				// types keep the typed case whatever the format code says.
				if (iQuestionObj.iRuntime.isTableManagement() && TelbetixUtility.isLoocupFunctionObject(vTipo, vParametro)) {
					iObjectField.setUpperCase(true);
				} else if (TelbetixUtility.isCaseSensitive(vTipo, vParametro)) {
					iObjectField.setCasePolicy(0);
				} else {
					iObjectField.setCasePolicy(vCasePolicy);
				}

			} else {

				iObjectField = new UIObjectField(iQuestionPanel.getQuestionPanelContainer(), iQuestionPanel.getGuiEventListener(), (Component) iQuestionObj.iRuntime.getContainer(), MainGuiFrame.getServerSessionID(),
						vTipo, vParametro, vLen, vDec, getQuestionDecodeLabel(), iQuestionObj.getQuestionCode());

				// Outside presentations 12 and 10 the control mode is set only for a
				// non-controlled question whose first response flag starts with '1'; in 12 and 10
				// it is always set.
				if (vFormPres != 12 && vFormPres != 10) {
					// fuori dai formati 12 e 10 il controllo di tipo vale solo per le risposte forzate
					if (iQuestionObj.isNonControllato()) {
						String vFlg = iQuestionObj.getResponseFlgAt(0);
						if (vFlg != null && vFlg.length() >= 1 && vFlg.charAt(0) == '1') {
							iObjectField.setTypeControlMode(iQuestionObj.getFieldControlMode());
						}
					}
				} else {
					iObjectField.setTypeControlMode(iQuestionObj.getFieldControlMode());
				}

				// In table management the field is upper-cased unless the parameter starts with
				// C5N; otherwise the format code's case policy applies.
				if (iQuestionObj.iRuntime.isTableManagement() && !StringUtility.startsWith(vParametro, "C5N")) {
					iObjectField.setUpperCase(true);
				} else {
					iObjectField.setCasePolicy(vCasePolicy);
				}

				// The runtime's fixed-length number setting decides how numeric answers are
				// formatted inside the field.
				iObjectField.setNumericResponseAsTableFormat(iQuestionObj.iRuntime.isNumberAsFixedLength());

			}

		}

		// Only the generic branch turns the check on, and a declared length of exactly 999 turns
		// it off again.
		vCheckLength = vCheckLength && (iQuestionObj.getLunghezza() != 999);
		iObjectField.setCheckResponseLengthEnabled(vCheckLength);

		// A question text of only / hides the field's icon.
		if ((StringUtility.equals(iQuestionObj.getQuestionText(), "/"))) {
			iObjectField.setIconVisible(false);
		}

		iObjectField.setName(iQuestionObj.getQuestionCode());

		// Adding ENTER action
		iObjectField.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ENTER");
		// The binding sits in the WHEN_IN_FOCUSED_WINDOW map, so ENTER reaches the adapter
		// whenever the field's window has focus, not only when the field itself has it.
		iObjectField.getActionMap().put("ENTER", new UIAbstractQuestionGUI_ENTER_actionAdapter(this));
		iObjectField.setDisableSearchIcon(true);

		int vWidth = 0;
		boolean vIsPosFieldDef = iQuestionObj.iRuntime.isPosFieldsDefined();

		final double K1 = 6.26;
		final int K2 = 50;

		// Width in pixels: K2 is a fixed margin and K1 the pixels per character. With vLen 10 and
		// no positioned fields, (10+1)*6.26 = 68.86, truncated to 68, gives 50+68 = 118.
		int vLenK1 = (int) ((vLen + 1) * K1);

		if (vLen < 35) {
			if (vIsPosFieldDef) {
				if (iIsNumeric) {
					// Numeric positioned fields add (vLen % 3) * 3 pixels and use vLen rather than
					// vLen+1; for vLen 10 this gives 50 + 3 + (int) 62.6 = 115.
					vWidth = K2 + (vLen % 3 * 3) + (int) (vLen * K1);

				} else {
					vWidth = K2 + ((int) (vLen * K1));
				}
			} else {
				vWidth = K2 + vLenK1;
			}
		} else {
			// Long fields start from the same formula and are then capped by the container. For
			// vLen 40, 41*6.26 truncates to 256, so the start value is 306.
			vWidth = K2 + vLenK1;

			int vContWidth = (int) iQuestionObj.iRuntime.getContainerWidth();

			if (vIsPosFieldDef) {
				int vNumFieldsPerRow = iQuestionObj.getNumFieldsOnRows();

				// With positioned fields the width may not exceed an equal share of the container;
				// for example, 900 px with 3 fields per row caps it at 300.
				if (vWidth > (vContWidth / vNumFieldsPerRow)) {
					vWidth = vContWidth / vNumFieldsPerRow;
				}
			} else {
				// Without positioned fields, the question text's preferred width plus a margin is
				// reserved, and the field gets what is left of the container.
				int vTestoLength = (int) iQstTxtPrefDim.getWidth();

				// Presentation 11 counts only 85% of the container width as available.
				if (vFormPres == 11) {
					vContWidth = (int) (0.85 * vContWidth);
				}
				if (vMissingLabelDesc) {
					if (vFormPres != 11) {
						vTestoLength = ((int) iQstTxtPrefDim.getWidth()) + 20;
					}
					if (vWidth + vTestoLength > vContWidth) {
						vWidth = vContWidth - vTestoLength;

					}

				} else {

					// With a decode label the reserved margin is 120 px in presentation 11 and 180
					// px elsewhere. Example: container 600, text 150 and margin 180 give 330; 306
					// + 330 = 636 > 600, so the width drops to 270.
					vTestoLength = ((int) iQstTxtPrefDim.getWidth()) + 120;
					if (vFormPres != 11) {
						vTestoLength = ((int) iQstTxtPrefDim.getWidth()) + 180;
					}
					if (vWidth + vTestoLength > vContWidth) {
						vWidth = vContWidth - vTestoLength;
					}
				}

				// Any result under 100 px, including a negative one caused by a wide text, becomes
				// 200 px, so the field can end up wider than the space computed above.
				if (vWidth < 100) // Se la larghezza e' inferiore a 100 px
				// aumento la larghezza
				// del campo a 200 px
				{
					vWidth = 200;
				}
			}
		}

		// filtro per la ricerca
		String vCodFiltro = iQuestionObj.getCodiceFiltro();
		// A filter code limits the search and, in the check below, also makes the field read-only.
		if (vCodFiltro != null) {
			iObjectField.setFiltro(vCodFiltro, iQuestionObj.getParametriFiltro());
		}
		if (getQuestionObj().isOutputField() || (vCodFiltro != null)) {
			setEditable(false);
		}
		iObjectField.addFocusListener(this);
		// The field's own icon mouse listener is replaced by G30ObjMouseListener, so an icon click
		// runs this class's search-and-store logic.
		iObjectField.removeIconLabelMouseListener();
		// listener custom sull'icona
		iObjectField.iIconLabel.addMouseListener(new G30ObjMouseListener());
		iObjectField.disableNotifyTesto();
		Font vFont = iObjectField.iTextField.getFont();
		// The font metrics are used later, to widen positioned fields to the response text and to
		// compute the presentation 11 width in getQuestionWidth.
		FontMetrics vFM = iObjectField.iTextField.getFontMetrics(vFont);
		
		// The XPath selects the first Risposta under Risposte whose Ris attribute is not empty; if
		// there is none, the field starts empty.
		Element vRespElem = (Element) (iQuestionObj.iXML.selectSingleNode("Risposte/Risposta[@Ris!='']"));
		String vResp = null;
		if (vRespElem != null) {
			if (iIsNumeric) {
				boolean vNumRespfmt = iQuestionObj.iRuntime.isNumberAsFixedLength();
				// Fixed-length numbers are converted to their storage code unless the answer is
				// forced, in which case Ris is shown as it is.
				if (vNumRespfmt) {
					String vFlg = vRespElem.attributeValue("Flg");
					boolean vIsForz = getQuestionObj().isNonControllato();
					// In presentation 11 an answer counts as forced only when the question is
					// non-controlled and Flg starts with '1', and the control mode is set to
					// match. In other presentations, being non-controlled is enough.
					if (getQuestionObj().iRuntime.getFormPresentation() == 11) {
						// A response element without a Flg attribute is treated as not forced.
						vIsForz = vIsForz && ((vFlg != null) && (vFlg.length() >= 1) && (vFlg.charAt(0) == '1'));
						if (vIsForz) {
							iObjectField.setTypeControlMode("1");
						} else {
							iObjectField.setTypeControlMode(" ");
						}
					}
					vResp = vRespElem.attributeValue("Ris", "");
					if (!vIsForz) { // i numeri vengono portati al formato di memorizzazione
						Double vDouble = null;
						try {
							// An unparsable Ris falls back to 0, so a value such as abc is shown
							// as the code for zero.
							vDouble = new Double(vResp);
						} catch (Exception err) {
						}

						if (vDouble == null) {
							vDouble = new Double("0");
						}
						if (vDouble != null) {
							vResp = TelbetixUtility.doubleToCode(vDouble, getQuestionObj().getLunghezza(), getQuestionObj().getDecimali(), true); // conversione value iniziale
						}                             		
					}


				} else {

					vResp = vRespElem.attributeValue("Ris", "");

					try {
						// Free-format numbers are rewritten with the question's decimals; if
						// parsing fails, the error is logged and the raw Ris is kept as the value.
						vResp = StringUtility.doubleToString(Double.parseDouble(vResp), iQuestionObj.getDecimali());

					} catch (Exception exc) {
						LogManager.log(UILoocUpRuntime.LOG_CODE, "UIObjectQuestionGUI. Errore nella gestione del numero: " + vResp, exc);
						LogManager.error(LogManager.LOGGER.G30, exc);
					}

				}
				if (StringUtility.isNotEmpty(vResp)) {
					LogManager.info(UILoocUpRuntime.LOG_CODE, "setValue NR: Ris = " + vRespElem.attributeValue("Ris", "") + " - VALUE= " + vResp);
					iObjectField.setValue(vResp);
				} else {
					iObjectField.setValue("");
				}

			} else {
				vResp = vRespElem.attributeValue("Ris", "");
				// Text answers are right-trimmed, and the trimmed value is written back into the
				// XML attribute, so the stored response changes as well.
				vResp = StringUtility.rightTrim(vResp);
				vRespElem.addAttribute("Ris", vResp);

				iObjectField.setValue(vResp);
			}
		} else {
			iObjectField.setValue("");
		}

		// adattamento della larghezza del campo alla risposta
		if (vIsPosFieldDef) {
			// A positioned field widens to the response's pixel width plus 20, but only when that
			// width is under 300 and larger than the computed one.
			if (vResp != null) {
				int vRespWidth = vFM.stringWidth(vResp);
				if (vRespWidth < 300 && vRespWidth > vWidth) {
					vWidth = vRespWidth + 20;
				}
			}
		}
		if (vFormPres == 11) {
			// Presentation 11 discards all the width computed above and uses the cached width for
			// the declared length.
			vWidth = getQuestionWidth(vFM, iQuestionObj.getLunghezza());
		}

		iObjectField.setPreferredSize(new Dimension(vWidth, 26));

		iPanelInputField = new JPanel(new GridBagLayout());

		// Positioned fields in presentation 12 stretch horizontally with no insets. All other
		// fields are pinned to their preferred size by equal minimum and maximum sizes.
		if (vIsPosFieldDef && (vFormPres == 12)) {
			GridBagUtility.addGui(iPanelInputField, iObjectField, 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 0, 0, 0));
		} else {
			Dimension d = iObjectField.getPreferredSize();
			iObjectField.setMinimumSize(d);
			iObjectField.setMaximumSize(d);
			GridBagUtility.addGui(iPanelInputField, iObjectField, 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(0, 2, 0, 2));
			// FILL NONE: il campo non si allarga ne' in x ne' in y
		}
	}

	/**
	 * A static cache shared by every instance, mapping declared length to field width in pixels;
	 * getQuestionWidth fills it on first use.
	 */
	private static Hashtable<Integer, Integer> inputFieldLength = new Hashtable<>();

	/**
	 * Measures a generated string of lunghezza characters, upper-cased, and adds 40 px. The first
	 * FontMetrics seen for a given length fixes the cached width for every later question with
	 * that length.
	 */
	private static int getQuestionWidth(FontMetrics fontMetrics, int lunghezza) {
		Integer key = new Integer(lunghezza);
		Integer fieldLength = inputFieldLength.get(key);
		if (fieldLength == null) {
			fieldLength = new Integer(fontMetrics.stringWidth(StringUtility.random(lunghezza, true, false).toUpperCase()) + 40);
			inputFieldLength.put(key, fieldLength);
		}
		return fieldLength.intValue();
	}

	@Override
	public String getQuestionType() {
		return "OBJECT";

	} // End getQuestionType().

	/**
	 * Imposta le risposte correnti
	 * 
	 * @param aRespList
	 *          List
	 */
	@Override
	public void setGUIResponses(List aRespList) {
		Element vRisp = null;
		// Only the first element of the list is used; a null or empty list passes null on.
		if (aRespList != null && aRespList.size() > 0) {
			vRisp = (Element) aRespList.get(0);
		}
		setGUIResponse(vRisp);
	}

	@Override
	public void setGUIResponse(Object aValue) {
		// The argument is not read: the field is always refilled from the first non-empty Risposta
		// in the question XML.
		Element vRespElem = (Element) (iQuestionObj.iXML.selectSingleNode("Risposte/Risposta[@Ris!='']"));
		if (vRespElem != null) {
			if (iIsNumeric) {
				String vResp = null;
				if (StringUtility.isEmpty(vResp)) {
					vResp = vRespElem.attributeValue("Ris", "");

					Double vDouble = null;
					try {
						// Here numbers always go through doubleToCode, using the runtime's
						// fixed-length setting; an unparsable Ris is logged and shown as 0.
						vDouble = new Double(vResp);
					} catch (Exception err) {
						LogManager.error(LogManager.LOGGER.G30, err);
						vDouble = new Double("0");
					}

					vResp = TelbetixUtility.doubleToCode(vDouble, getQuestionObj().getLunghezza(), getQuestionObj().getDecimali(), getQuestionObj().iRuntime.isNumberAsFixedLength());
				}
				if (StringUtility.isNotEmpty(vResp)) {
					iObjectField.setValue(vResp);

				} else {
					iObjectField.setValue("");
				}

			} else {
				iObjectField.setValue(vRespElem.attributeValue("Ris", ""));
			}
		} else {
			iObjectField.setValue("");
		}

	}

	@Override
	public JComponent buildQuestionElement() {
		return iPanelInputField;
	}

	@Override
	public void removeRedBorder() {
	}

	@Override
	public Object getResponseValue() {
		return getResponseValue(true);
	}
	
	/**
	 * aOnlyValid is passed straight to the field's getResponse; the no-argument overload passes
	 * true.
	 */
	public Object getResponseValue(boolean aOnlyValid) {
		Object vResponse;

		iEnableTestoListener = false;
		vResponse = iObjectField.getResponse(aOnlyValid);
		iEnableTestoListener = true;

		return vResponse;
	}

	// gestione dello stato editabile

	@Override
	public void setEditable(boolean aEditable) {
		// The field's enabled state changes while the flag is cleared, and then the superclass
		// records the editable state.
		iEnableTestoListener = false;
		iObjectField.setEnabled(aEditable);
		iEnableTestoListener = true;
		super.setEditable(aEditable);
	}

	@Override
	public void setFocusOnInputField() {
		try {
			iObjectField.requestFocus();
		} catch (Exception ex) {
			LogManager.error(LogManager.LOGGER.G30, ex);
		}
	}

	// Ritorna l'objectField della domanda
	public UIObjectField getObjectField() {
		return this.iObjectField;
	}

	@Override
	public void focusGained(FocusEvent e) {
		super.focusGained(e);
		Rectangle vBounds = null;
		// A single-configuration question scrolls to the bounds of its input panel's parent; any
		// other question scrolls to the panel's own bounds. Either way the focused input is
		// brought into view in the question panel.
		if (iQuestionObj.isCfgSingle()) {
			vBounds = iPanelInputField.getParent().getBounds();
			if (XmlUtility.isLogRuntimeEnabled()) {
				LogManager.log(UILoocUpRuntime.LOG_CODE, "bounds " + vBounds.toString());
			}
		} else {
			vBounds = iPanelInputField.getBounds();
		}
		getQuestionPanel().iPanelQuestion.scrollRectToVisible(vBounds);
	}

	private void printFocusInfo(int aStep, String aInfo) {
		if (aInfo != null) {
			LogManager.log(UILoocUpRuntime.LOG_CODE, iQuestionObj.getQuestionCode()
					+ " - step "
					+ aStep
					+ " info="
					+ aInfo);
		} else {
			LogManager.log(UILoocUpRuntime.LOG_CODE, iQuestionObj.getQuestionCode() + " - step " + aStep);
		}

	}

	/**
	 * Alla perdita del fuoco aggiorna la risposta della domanda nel runtime, salvo che il fuoco
	 * passi a componenti che non devono provocare l'aggiornamento.
	 * 
	 * @param e
	 *          FocusEvent
	 */
	@Override
	public void focusLost(FocusEvent e) {

		boolean debug = false;

		// When runtime debugging is on, the logging variant handles the event and this method does
		// nothing more.
		if (debug || UILoocUpRuntime.DEBUG_LOOC_UP) {
			focusLost_DEBUG(e);
			return;

		}

		if (e.isTemporary()) {

		}

		super.focusLost(e);

		// No answer is stored while the field has a search pending.
		if (iObjectField.isSearchRequested()) {
			return;
		}

		boolean vUpdatePanel = true;

		// Test sul fuoco destinato all'oggetto forzante (CHECK NON CTRL)
		Component vOpp = e.getOppositeComponent();

		// When focus goes to no component, for example to another application, nothing is stored.
		if (vOpp == null) {
			return;

		} else {
			if (vOpp != null && vOpp.getName() != null) {
				String vCompOppName = vOpp.getName();
				// Focus moving to the component named by getChekNonCtrlName stores nothing.
				if (StringUtility.equals(vCompOppName, iQuestionObj.getChekNonCtrlName())) {
					return;
				}
			}
		}

		if (vOpp != null && vOpp.getName() != null) {
			String vOppositeName = vOpp.getName();

			// Names made of F plus two characters: F12 and F23 store nothing, and F00 to F24 store
			// without a panel update. For example, F05 sets vUpdatePanel to false, F99 keeps it
			// true, and FAB fails to parse and also sets it false. A two-character name such as F1
			// is not matched.
			if (StringUtility.startsWith(vOppositeName, "F") && (vOppositeName.length() == 3)) {
				try {
					int vFuncNum = Integer.parseInt(vOppositeName.substring(1));

					if (vFuncNum == 12 || vFuncNum == 23) {
						return;

					} else if (vFuncNum >= 0 && vFuncNum <= 24) {
						vUpdatePanel = false;
					}

				} catch (Exception ex) {
					// Ignored exception
					vUpdatePanel = false;
				}
			} else if (StringUtility.startsWith(vOppositeName, "Ctrl", false)) {
				vUpdatePanel = false;

			} else if (StringUtility.startsWith(vOppositeName, "BTN_NOACTION_")) {
				// nessun aggiornamento del pannello sui bottoni senza azione
				return;

			} else if (StringUtility.startsWith(vOppositeName, "BTN_")) {
				// Reached only for BTN_ names without the NOACTION_ part. That prefix is tested
				// first because it also starts with BTN_.
				vUpdatePanel = false;
			}

		} else if (vOpp != null && vOpp.getName() == null) {
			// An unnamed inner-class component of UIObjectField whose grandparent carries this
			// field's name belongs to this same field, so nothing is stored. If that lookup
			// throws, the exception is ignored and the answer is stored.
			if (StringUtility.contains(vOpp.getClass().getName(), "UIObjectField$")) {
				try {
					if (iObjectField.getName().equalsIgnoreCase(vOpp.getParent().getParent().getName())) {
						return;
					}

				} catch (Exception ex) {

				}
			}
		} else {

			if (e.isTemporary()) {
				return;
			}

		}

		updateRuntimeResponse(vUpdatePanel);
	}

	/**
	 * Aggiorna la risposta della domanda nel runtime
	 * 
	 * @param vUpdatePanel
	 *          boolean
	 */
	@Override
	public void updateRuntimeResponse(boolean vUpdatePanel) {

		// Presentations 12 and 10 always validate the object; elsewhere validation is skipped when
		// the question's non-controlled check is set.
		boolean vEseguiControllo = true;
		int vFormType = iQuestionObj.iRuntime.getFormPresentation();

		if (12 != vFormType && 10 != vFormType) {
			vEseguiControllo = !this.iQuestionObj.getValueCheckNonControllare();
		}

		Oggetto vOggetto = iObjectField.getOggetto(vEseguiControllo);
		String vValue = null;

		if (vOggetto != null) {
			vValue = vOggetto.getCodice();
		}

		// For generic objects in table management, a leading + drops the character that follows
		// it: +X123 becomes +123 and +X becomes +, while a lone + is left unchanged.
		if ((vValue != null) && iQuestionObj.iRuntime.isTableManagement() && StringUtility.startsWith(vValue, "+") && TelbetixUtility.isGenericObject(vOggetto)) {
			if (vValue.length() > 2) {
				vValue = "+" + vValue.substring(2);
			} else if (vValue.length() == 2) {
				vValue = "+";
			}

		}

		try {
			// The text shown in the decode label is copied onto the object as its description; any
			// exception here is ignored.
			String vDec = getQuestionDecodeLabel().getText();
			vOggetto.setDescrizione(vDec);
		} catch (Exception ex) {

		}

		if (vOggetto != null) {
			LogManager.log(UILoocUpRuntime.LOG_CODE, "SETRESPONSE SU LOST FOCUS : " + iQuestionObj.getQuestionCode());
			iQuestionObj.iRuntime.setResponse(iQuestionObj, vOggetto.getTipo(), vOggetto.getParametro(), vValue, vOggetto.getDescrizione(), vUpdatePanel);

		} else {
			
			// When no object is returned and the presentation is not 12, a non-controlled question
			// still stores the raw typed text. It goes with an empty description through the
			// setResponse overload that takes an extra false argument.
			if (vFormType != 12) {
				String vUserInput = iObjectField.iTextField.getText();
				// estraggo il valore corrente del campo e lo memorizzo nella domanda
				if (StringUtility.isNotEmpty(vUserInput)) {
					if (iQuestionObj.isNonControllato()) {
						vOggetto = iObjectField.getOggetto(false);
						iQuestionObj.iRuntime.setResponse(iQuestionObj, vOggetto.getTipo(), vOggetto.getParametro(), vUserInput, "", vUpdatePanel, false);
					}
				}
			}
		}
	}

	/**
	 * Logging variant of focusLost, used when runtime debugging is on. It returns at once on a
	 * temporary focus loss and returns for any unnamed UIObjectField inner component without
	 * checking the grandparent. In presentations 12 and 10 it skips validation when the question
	 * is non-controlled.
	 */
	private void focusLost_DEBUG(FocusEvent e) {

		boolean debug = false;

		if (e.isTemporary()) {
			return;
		}

		super.focusLost(e);

		if (iObjectField.isSearchRequested()) {
			return;
		}

		double id = 0;

		if (debug || UILoocUpRuntime.DEBUG_LOOC_UP) {
			// A random id tags this event's log lines, so the messages from one focus change can
			// be matched up.
			id = Math.random();

			Component vOpp = e.getOppositeComponent();

			if (vOpp != null && vOpp.getName() != null) {
				String vCompOppName = vOpp.getName();

				LogManager.log(UILoocUpRuntime.LOG_CODE, "UIObjectQuestionGUi - focusLost di "
						+ iQuestionObj.getQuestionCode()
						+ " id ="
						+ id
						+ " opposite NAME="
						+ vCompOppName);

			} else if (vOpp != null) {
				LogManager.log(UILoocUpRuntime.LOG_CODE, "UIObjectQuestionGUi - focusLost di "
						+ iQuestionObj.getQuestionCode()
						+ " id ="
						+ id
						+ " opposite CLASS="
						+ vOpp.getClass().getName());
			}

		}
		if (debug || UILoocUpRuntime.DEBUG_LOOC_UP) {
			printFocusInfo(1, "evento:" + e.toString());
		}

		boolean vUpdatePanel = true;

		// Test sul fuoco destinato all'oggetto forzante (CHECK NON CTRL)

		Component vOpp = e.getOppositeComponent();

		if (vOpp == null) {
			return;

		} else {
			if (vOpp != null && vOpp.getName() != null) {
				String vCompOppName = vOpp.getName();
				if (StringUtility.equals(vCompOppName, iQuestionObj.getChekNonCtrlName())) {
					if (debug || UILoocUpRuntime.DEBUG_LOOC_UP) {
						printFocusInfo(2, "fuoco verso non control ogg altro:" + vCompOppName);
					}
					return;
				}

				if (StringUtility.startsWith(vCompOppName, "NON_CTRL_")) {
					if (debug || UILoocUpRuntime.DEBUG_LOOC_UP) {
						printFocusInfo(3, "fuoco verso non control:" + vCompOppName);
					}
				}
			}
		}

		if (vOpp != null && vOpp.getName() != null) {
			if (debug) {
				LogManager.log(UILoocUpRuntime.LOG_CODE, "UIObiectQuestionGUI fuoco verso=" + vOpp.getName() + " --> non aggiorno pannello");
			}

			if (debug || UILoocUpRuntime.DEBUG_LOOC_UP) {
				printFocusInfo(3, "fuoco verso=" + vOpp.getName() + " --> non aggiorno pannello");
			}

			String vOppositeName = vOpp.getName();

			if (StringUtility.startsWith(vOppositeName, "F") && (vOppositeName.length() == 3)) {
				try {
					int vFuncNum = Integer.parseInt(vOppositeName.substring(1));

					if (vFuncNum == 12 || vFuncNum == 23) {
						return;
					} else if (vFuncNum >= 0 && vFuncNum <= 24) {
						vUpdatePanel = false;
					}

				} catch (Exception ex) {
					// Ignored exception
					vUpdatePanel = false;
				}
			} else if (StringUtility.startsWith(vOppositeName, "Ctrl", false)) {
				vUpdatePanel = false;

			} else if (StringUtility.startsWith(vOppositeName, "BTN_NOACTION_")) {
				// nessun aggiornamento del pannello sui bottoni senza azione
				if (debug) {
					LogManager.log(UILoocUpRuntime.LOG_CODE, "UIObjectQuestionGui - annullato focus lost a causa di " + vOppositeName);
				}

				return;

			} else if (StringUtility.startsWith(vOppositeName, "BTN_")) {
				vUpdatePanel = false;
			}

		} else if (vOpp != null && vOpp.getName() == null) {
			if (debug) {
				LogManager.log(UILoocUpRuntime.LOG_CODE, "UIObjectQuestionGui - Opposite Class=" + vOpp.getClass().getName());
			}

			if (StringUtility.contains(vOpp.getClass().getName(), "UIObjectField$")) {
				return;
			}
		} else {

			if (debug) {
				LogManager.log(UILoocUpRuntime.LOG_CODE, "UIObiectQuestionGUI focus event=" + e.paramString());
			}

			if (e.isTemporary()) {
				if (UILoocUpRuntime.DEBUG_LOOC_UP) {
					printFocusInfo(4, "uscita è temporaneo");
				}

				return;

			}

		}

		boolean vNonCtrl = false;
		int vFormType = iQuestionObj.iRuntime.getFormPresentation();
		if (12 != vFormType && 10 != vFormType) {
			vNonCtrl = this.iQuestionObj.getValueCheckNonControllare();
		} else {
			vNonCtrl = iQuestionObj.isNonControllato();
		}

		Oggetto vOggetto = iObjectField.getOggetto(!vNonCtrl);
		String vValue = null;

		if (vOggetto != null) {
			vValue = vOggetto.getCodice();

			if (debug) {
				LogManager.log(UILoocUpRuntime.LOG_CODE, "UIObjectQuestionGUI.getValue=" + ((vValue == null) ? "NULL" : vValue));
			}
		}

		if ((vValue != null) && iQuestionObj.iRuntime.isTableManagement() && (StringUtility.startsWith(vValue, "+")) && TelbetixUtility.isGenericObject(vOggetto)) {
			if (vValue.length() > 2) {
				vValue = "+" + vValue.substring(2);
			} else if (vValue.length() == 2) {
				vValue = "+";
			}
		}

		try {
			String vDec = getQuestionDecodeLabel().getText();
			vOggetto.setDescrizione(vDec);
		} catch (Exception ex) {

		}

		if (vOggetto != null) {

			if (debug || UILoocUpRuntime.DEBUG_LOOC_UP) {
				printFocusInfo(5, "set response std - id =" + id + " vValue=" + vValue);
			}

			iQuestionObj.iRuntime.setResponse(iQuestionObj, vOggetto.getTipo(), vOggetto.getParametro(), vValue, vOggetto.getDescrizione(), vUpdatePanel);

		} else {
			
			if (vFormType != 12) {
				String vUserInput = iObjectField.iTextField.getText();
				// estraggo il valore corrente del campo e lo memorizzo nella domanda
				if (StringUtility.isNotEmpty(vUserInput)) {

					if (iQuestionObj.isNonControllato()) {
						if (debug || UILoocUpRuntime.DEBUG_LOOC_UP) {
							printFocusInfo(6, "set response forzata");
						}

						vOggetto = iObjectField.getOggetto(false);
						iQuestionObj.iRuntime.setResponse(iQuestionObj, vOggetto.getTipo(), vOggetto.getParametro(), vUserInput, "", vUpdatePanel, false);
					}

				}
			}

		}

	}

	@Override
	public void setErrorState(boolean aErrorState) {
		// Only true has an effect, painting the field red; false leaves the background as it is.
		if (aErrorState) {
			iObjectField.setBackground(Color.RED);

		}

	}

	public void transferFocus() {
		iObjectField.transferFocus();
	}

	@Override
	public String getResponseForControl() {
		// Returns the raw text, without the object lookup and validation that getResponseValue
		// goes through.
		return iObjectField.iTextField.getText();
	}

	public boolean isGenericObject() {
		return iIsGenericObject;
	}

	@Override
	public java.awt.Component getTableCellRendererComponent(javax.swing.JTable table, java.lang.Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		return null;
	}

	/**
	 * Replaces the field's icon listener. It shows a hand cursor over a selectable icon, a popup
	 * on right click, and runs a search and stores the answer on left click.
	 */
	public class G30ObjMouseListener extends java.awt.event.MouseAdapter {

		@Override
		public void mouseEntered(MouseEvent evt) {
			if ((evt.getSource() == iObjectField.iIconLabel) && iObjectField.isSelectable()) {
				CursorUtility.setHandCursor((JLabel) evt.getSource()); // cursor type hand
			}
		}

		@Override
		public void mouseExited(MouseEvent evt) {
			if ((evt.getSource() == iObjectField.iIconLabel) && iObjectField.isSelectable()) {
				CursorUtility.setDefaultCursor((JLabel) evt.getSource()); // default cursor type
			}
		}

		/**
		 * Apre la gerarchia
		 * 
		 * @param evt
		 *          MouseEvent
		 */
		@Override
		public void mouseClicked(MouseEvent evt) {

			// A right click on any source focuses the field and shows its popup.
			if (SwingUtilities.isRightMouseButton(evt)) {
				iObjectField.requestFocus();
				iObjectField.showPopup(evt);

			} else {

				// A left click on the icon searches only when search is not disabled and the field
				// is selectable and enabled; the search starts from the current text without
				// validation.
				if (!iObjectField.isDisableSearch() && (evt.getSource() == iObjectField.iIconLabel) && iObjectField.isSelectable() && iObjectField.isEnabled()) {

					String vResponse = iObjectField.getResponse(false);

					if (!StringUtility.isEmptyString(vResponse)) {
						iObjectField.searchRequested(vResponse);
					} else {
						iObjectField.searchRequested("");
					}

					// Uses the same validation choice and + rewrite as updateRuntimeResponse, but
					// stores the answer without a panel update. There is no raw-text fallback when
					// no object is returned.
					boolean vEseguiControllo = true;
					int vFormType = iQuestionObj.iRuntime.getFormPresentation();

					if (12 != vFormType && 10 != vFormType) {
						vEseguiControllo = !iQuestionObj.getValueCheckNonControllare();
					}

					Oggetto vOggetto = iObjectField.getOggetto(vEseguiControllo);
					String vValue = null;

					if (vOggetto != null) {
						vValue = vOggetto.getCodice();
					}

					if ((vValue != null) && iQuestionObj.iRuntime.isTableManagement() && StringUtility.startsWith(vValue, "+") && TelbetixUtility.isGenericObject(vOggetto)) {
						if (vValue.length() > 2) {
							vValue = "+" + vValue.substring(2);
						} else if (vValue.length() == 2) {
							vValue = "+";
						}
					}
					try {
						String vDec = getQuestionDecodeLabel().getText();
						vOggetto.setDescrizione(vDec);
					} catch (Exception ex) {
					}

					LogManager.log(UILoocUpRuntime.LOG_CODE, "SETRESPONSE SU MOUSE CLICKED : " + iQuestionObj.getQuestionCode());
					if (vOggetto != null) {
						iQuestionObj.iRuntime.setResponse(iQuestionObj, vOggetto.getTipo(), vOggetto.getParametro(), vValue, vOggetto.getDescrizione(), false);
					}
				} else if ((evt.getSource() == iObjectField.iTextField) && iObjectField.isSelectable() && iObjectField.isEnabled()) {
					// A left click on the text field itself only gives the field focus.
					iObjectField.requestFocus();
				}

			}

		}
	}

}
