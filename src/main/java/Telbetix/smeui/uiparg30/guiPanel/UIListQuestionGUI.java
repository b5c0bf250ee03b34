package Telbetix.smeui.uiparg30.guiPanel;

import Telbetix.smec_s.utility.LogManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.dom4j.Element;

/**
 * Domanda a valori presentata come lista; se la domanda è a risposta multipla si possono
 * scegliere più valori, ognuno diventa una risposta.
 */
public class UIListQuestionGUI extends UIAbstractQuestionGUI implements ListSelectionListener {

	protected JList<UIComboQuestionGUI.ComboValue> iList = null;
	private boolean iSettingResponse = false;

	public UIListQuestionGUI(UIQuestionPanel aQuestionPanel, UIQuestionObject aQuestionObj) {
		super(aQuestionPanel, aQuestionObj);
		DefaultListModel<UIComboQuestionGUI.ComboValue> vModel = new DefaultListModel<UIComboQuestionGUI.ComboValue>();
		List vValues = aQuestionObj.getValueList();
		for (int i = 0; vValues != null && i < vValues.size(); i++) {
			Element vVal = (Element) vValues.get(i);
			// Unlike the combo, the text is shown as it is, with no CosaEmettere or &quot;
			// handling.
			vModel.addElement(new UIComboQuestionGUI.ComboValue(vVal.attributeValue("Codice", ""), vVal.attributeValue("Testo", "")));
		}
		iList = new JList<UIComboQuestionGUI.ComboValue>(vModel);
		iList.setName(aQuestionObj.getQuestionCode());
		// Several values can be selected only when the question allows multiple responses.
		iList.setSelectionMode(aQuestionObj.isMultipla() ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
		// Shows between 1 and 6 rows: 3 values give 3 rows, 10 give 6, and none gives 1.
		iList.setVisibleRowCount(Math.min(6, Math.max(1, vModel.size())));
		iList.addListSelectionListener(this);
		iList.addFocusListener(this);
		iPanelInputField = new JPanel(new java.awt.BorderLayout());
		JScrollPane vScroll = new JScrollPane(iList);
		// The height is 20 pixels per visible row plus 4, so 6 rows give 124.
		vScroll.setPreferredSize(new Dimension(250, 20 * iList.getVisibleRowCount() + 4));
		iPanelInputField.add(vScroll);
		if (getQuestionObj().isOutputField())
			setEditable(false);
	}

	public String getQuestionType() {
		return "LIST";
	}

	public JComponent buildQuestionElement() {
		return iPanelInputField;
	}

	public void setGUIResponse(Object aResponse) {
		List<Object> vList = new ArrayList<Object>();
		if (aResponse != null)
			vList.add(aResponse);
		selectCodes(vList);
	}

	public void setGUIResponses(List aResponses) {
		List<Object> vCodes = new ArrayList<Object>();
		for (int i = 0; aResponses != null && i < aResponses.size(); i++)
			vCodes.add(((Element) aResponses.get(i)).attributeValue("Ris"));
		selectCodes(vCodes);
	}

	private void selectCodes(List<Object> aCodes) {
		// The flag stops valueChanged from rewriting the responses while the selection is restored
		// from them.
		iSettingResponse = true;
		try {
			iList.clearSelection();
			for (int i = 0; i < iList.getModel().getSize(); i++) {
				// Codes not among the values are ignored. The match is exact, unlike the combo's
				// case-insensitive one.
				if (aCodes.contains(iList.getModel().getElementAt(i).iCodice))
					iList.addSelectionInterval(i, i);
			}
		} finally {
			iSettingResponse = false;
		}
	}

	public Object getResponseValue() {
		// With several values selected, only the first one's code is returned.
		UIComboQuestionGUI.ComboValue vSel = iList.getSelectedValue();
		return (vSel == null) ? null : vSel.iCodice;
	}

	public void valueChanged(ListSelectionEvent e) {
		// Skips changes made by selectCodes and those still in progress while the selection is
		// being dragged.
		if (iSettingResponse || e.getValueIsAdjusting())
			return;
		List<UIComboQuestionGUI.ComboValue> vSelected = iList.getSelectedValuesList();
		if (vSelected.isEmpty()) {
			getQuestionObj().removeAllResponse();
			return;
		}
		// In multiple mode, all responses are rebuilt from the selection. In single mode, the one
		// selected value is written with setResponseAt.
		if (getQuestionObj().isMultipla())
			getQuestionObj().removeAllResponse();
		for (int i = 0; i < vSelected.size(); i++) {
			UIComboQuestionGUI.ComboValue vSel = vSelected.get(i);
			Element vValore = getQuestionObj().getValue(vSel.iCodice);
			String vTipo = (vValore == null) ? null : vValore.attributeValue("Tipo");
			String vParametro = (vValore == null) ? null : vValore.attributeValue("Parametro");
			if (getQuestionObj().isMultipla())
				getQuestionObj().addResponse(vTipo, vParametro, vSel.iCodice, vSel.iTesto);
			else
				getQuestionObj().setResponseAt(vTipo, vParametro, vSel.iCodice, vSel.iTesto, -1);
		}
	}

	public void setEditable(boolean aEditable) {
		iList.setEnabled(aEditable);
		super.setEditable(aEditable);
	}

	public void setFocusOnInputField() {
		try {
			iList.requestFocus();
		} catch (Exception ex) {
			LogManager.error(LogManager.LOGGER.G30, ex);
		}
	}

	public void setErrorState(boolean aErrorState) {
		if (aErrorState)
			iList.setBackground(Color.RED);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		return null;
	}
}
