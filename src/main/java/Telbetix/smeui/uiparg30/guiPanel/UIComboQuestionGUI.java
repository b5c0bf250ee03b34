package Telbetix.smeui.uiparg30.guiPanel;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.dom4j.Element;

/**
 * Domanda a valori presentata come lista a discesa; la prima voce vuota toglie la risposta.
 */
public class UIComboQuestionGUI extends UIAbstractQuestionGUI implements ActionListener {

	/** voce della lista: codice e testo del valore */
	static class ComboValue {
		final String iCodice;
		final String iTesto;

		ComboValue(String aCodice, String aTesto) {
			iCodice = aCodice;
			iTesto = aTesto;
		}

		@Override
		public String toString() {
			return iTesto;
		}
	}

	protected JComboBox<ComboValue> iCombo = null;
	private boolean iSettingResponse = false;

	public UIComboQuestionGUI(UIQuestionPanel aQuestionPanel, UIQuestionObject aQuestionObj) {
		super(aQuestionPanel, aQuestionObj);
		iCombo = new JComboBox<ComboValue>();
		iCombo.setName(aQuestionObj.getQuestionCode());
		// The empty first entry stands for "no answer": selecting it removes all responses.
		iCombo.addItem(new ComboValue("", ""));
		char vCosaEmettere = aQuestionObj.getCosaEmettere();
		List vValues = aQuestionObj.getValueList();
		for (int i = 0; vValues != null && i < vValues.size(); i++) {
			Element vVal = (Element) vValues.get(i);
			String vCodice = vVal.attributeValue("Codice", "");
			// &quot; entities in the text are turned back into quotes before display.
			String vTesto = StringUtility.replace(vVal.attributeValue("Testo", ""), "&quot;", "\"");
			// CosaEmettere picks the label: 'C' shows the code only, ' ' shows "code: text", and
			// any other value shows the text only. For code 01 with text Alfa these give "01",
			// "01: Alfa" or "Alfa".
			if (vCosaEmettere == 'C')
				vTesto = vCodice;
			else if (vCosaEmettere == ' ')
				vTesto = vCodice + ": " + vTesto;
			iCombo.addItem(new ComboValue(vCodice, vTesto));
		}
		iCombo.addActionListener(this);
		iCombo.addFocusListener(this);
		iPanelInputField = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		iPanelInputField.add(iCombo);
		iPanelInputField.addMouseListener(this);
		if (getQuestionObj().isOutputField())
			setEditable(false);
	}

	public String getQuestionType() {
		return COMBO;
	}

	public JComponent buildQuestionElement() {
		return iPanelInputField;
	}

	public void setGUIResponse(Object aResponse) {
		// The flag stops actionPerformed from writing the response back while the combo is being
		// set from it. The finally block resets the flag even on error.
		iSettingResponse = true;
		try {
			// Starts from the empty entry, so null or an unknown code shows no answer.
			iCombo.setSelectedIndex(0);
			for (int i = 0; aResponse != null && i < iCombo.getItemCount(); i++) {
				// Codes match ignoring case, and the first match wins.
				if (iCombo.getItemAt(i).iCodice.equalsIgnoreCase(aResponse.toString())) {
					iCombo.setSelectedIndex(i);
					break;
				}
			}
		} finally {
			iSettingResponse = false;
		}
	}

	public void setGUIResponses(List aResponses) {
		if (aResponses == null || aResponses.isEmpty())
			setGUIResponse(null);
		else
			setGUIResponse(((Element) aResponses.get(0)).attributeValue("Ris"));
	}

	public Object getResponseValue() {
		ComboValue vSel = (ComboValue) iCombo.getSelectedItem();
		// The empty entry reads as null, not "".
		return (vSel == null || vSel.iCodice.length() == 0) ? null : vSel.iCodice;
	}

	public void actionPerformed(ActionEvent e) {
		if (iSettingResponse)
			return;
		ComboValue vSel = (ComboValue) iCombo.getSelectedItem();
		if (vSel == null || vSel.iCodice.length() == 0) {
			getQuestionObj().removeAllResponse();
			return;
		}
		// Type, parameter and text come from the value definition when it exists. Otherwise the
		// shown label becomes the description, and type and parameter stay null.
		Element vValore = getQuestionObj().getValue(vSel.iCodice);
		getQuestionObj().setResponseAt(vValore == null ? null : vValore.attributeValue("Tipo"), vValore == null ? null : vValore.attributeValue("Parametro"),
				vSel.iCodice, vValore == null ? vSel.iTesto : vValore.attributeValue("Testo"), -1);
	}

	public void setEditable(boolean aEditable) {
		iCombo.setEnabled(aEditable);
		super.setEditable(aEditable);
	}

	public void setFocusOnInputField() {
		try {
			iCombo.requestFocus();
		} catch (Exception ex) {
			LogManager.error(LogManager.LOGGER.G30, ex);
		}
	}

	public void setErrorState(boolean aErrorState) {
		if (aErrorState)
			iCombo.setBackground(Color.RED);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		return null;
	}
}
