package Telbetix.smeui.uiparg30.guiPanel;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smeui.uimainmodule.MainGuiFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.dom4j.Element;

/**
 * Domanda si/no (V2 SI/NO) presentata come casella di spunta: spuntata vale "1", altrimenti "".
 */
public class UIBooleanQuestionGUI extends UIAbstractQuestionGUI implements ActionListener {

	public static final String BOOLEAN = "BOOLEAN";

	protected JCheckBox iCheckBox = null;
	protected boolean iIsInSingleCfgQst = false;

	public UIBooleanQuestionGUI(UIQuestionPanel aQuestionPanel, UIQuestionObject aQuestionObj) {
		this(aQuestionPanel, aQuestionObj, false);
	}

	public UIBooleanQuestionGUI(UIQuestionPanel aQuestionPanel, UIQuestionObject aQuestionObj, boolean aIsInSingleCfgQst) {
		super(aQuestionPanel, aQuestionObj);
		iIsInSingleCfgQst = aIsInSingleCfgQst;
		iCheckBox = new JCheckBox();
		iCheckBox.setName(aQuestionObj.getQuestionCode());
		iCheckBox.addActionListener(this);
		iCheckBox.addFocusListener(this);
		iCheckBox.addMouseListener(this);
		iPanelInputField = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		iPanelInputField.add(iCheckBox);
		iPanelInputField.addMouseListener(this);
		if (getQuestionObj().isOutputField())
			setEditable(false);
	}

	public String getQuestionType() {
		return BOOLEAN;
	}

	public JComponent buildQuestionElement() {
		return iPanelInputField;
	}

	public void setGUIResponse(Object aResponse) {
		// Only the exact string "1" checks the box. Null, "" or any other value leaves it
		// unchecked.
		iCheckBox.setSelected("1".equals(aResponse));
	}

	/**
	 * Only the first response counts. With no responses the box is unchecked.
	 */
	public void setGUIResponses(List aResponses) {
		if (aResponses == null || aResponses.isEmpty())
			setGUIResponse(null);
		else
			setGUIResponse(((Element) aResponses.get(0)).attributeValue("Ris"));
	}

	public Object getResponseValue() {
		return iCheckBox.isSelected() ? "1" : "";
	}

	public void actionPerformed(ActionEvent e) {
		String vValue = (String) getResponseValue();
		// An unchecked box is stored as "" rather than removed, and its description comes from the
		// V2 SI/NO decoding of that value.
		String vDec = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "V2", "SI/NO", vValue);
		getQuestionObj().setResponseAt("V2", "SI/NO", vValue, vDec, -1);
	}

	public void setEditable(boolean aEditable) {
		iCheckBox.setEnabled(aEditable);
		super.setEditable(aEditable);
	}

	public void setFocusOnInputField() {
		try {
			iCheckBox.requestFocus();
		} catch (Exception ex) {
			LogManager.error(LogManager.LOGGER.G30, ex);
		}
	}

	public void setErrorState(boolean aErrorState) {
		// Clearing the error restores the panel's own background rather than a fixed colour.
		iCheckBox.setBackground(aErrorState ? Color.RED : iPanelInputField.getBackground());
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		return null;
	}
}
