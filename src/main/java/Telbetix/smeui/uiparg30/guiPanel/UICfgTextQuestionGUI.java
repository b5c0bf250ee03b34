/*
 * Shows a text field beside a button for a configured question. Pressing the button opens a dialog
 * built from the question's XML form, and the DATI text from the dialog's XML result is copied
 * into the field. Stored responses arrive as XML elements, preferring the Ris attribute and
 * falling back to Cfg. A permanent focus loss writes the field text back to the question object.
 * Output-only questions have both controls disabled when they are built.
 */
package Telbetix.smeui.uiparg30.guiPanel;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uiparg30.UIG30Dialog;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.dom4j.Document;
import org.dom4j.Element;

public class UICfgTextQuestionGUI extends UIAbstractQuestionGUI{
	
	JButton iButton = null;
	JTextField iTextField = null;

	public UICfgTextQuestionGUI (UIQuestionPanel aQuestionPanel,UIQuestionObject aQuestionObj) {
		super (aQuestionPanel,aQuestionObj);
		iPanelInputField = new JPanel(new FlowLayout());
		iTextField = new JTextField();
		iTextField.setColumns(aQuestionObj.getLunghezza());
		iTextField.setName(aQuestionObj.getQuestionCode());
		iTextField.addMouseListener(this);
		iButton = new JButton(LangManager.getMessage("LAB.0101"));
		iButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iButton_actionPerformed(e);
			}
		});
		iPanelInputField.add(iButton);
		iPanelInputField.add(iTextField);
		iPanelInputField.addMouseListener(this);
		// setEditable uses both iTextField and iButton, so it must run after both are created.
		if (getQuestionObj().isOutputField()) {
			setEditable(false);
		}
	}

	public String getQuestionType() {
		return "CONFIGURED";
	}
	
	/**
	 * A value that is neither null nor a String is ignored, and the field keeps its current text.
	 */
	public void setGUIResponse(Object aValue) {
		if (aValue == null) {
			iTextField.setText("");
		}
		else if (aValue instanceof String) {
			iTextField.setText((String) aValue);
		}
	}
	
	public JComponent buildQuestionElement() {
		return iPanelInputField;
	}

	public Object getResponseValue() {
		return iTextField.getText();
	}
	
	public void apriDialog() {
		Document vG30Doc = getCfgQuestionObj().getXmlForm();
		Document vG30Resp = null;
		UIG30Dialog vDialogModule = null;
		// A container that is not a Frame is cast to Dialog to own the dialog. A null container
		// takes the Frame branch, where casting null succeeds.
		if (getWindowContainer () != null && !(getWindowContainer() instanceof Frame))
			vDialogModule = new UIG30Dialog( (Dialog) getWindowContainer(), vG30Doc, vG30Resp, 0, 1, null);
		else
			vDialogModule = new UIG30Dialog( (Frame) getWindowContainer(), vG30Doc, vG30Resp, 0, 1, null);
		
		String vResult = vDialogModule.getResult();
		if(vResult != null) {
			
			// A parse failure is swallowed, which leaves vG30Resp null, so the field keeps its
			// text.
			try{
				vG30Resp = UIXmlUtilities.parseText(vResult);
			}catch(Exception ecc){
			}
			if(vG30Resp != null){
				// The path matches a DATI element under Risposte below any root element name.
				Element vDati = (Element) vG30Resp.selectSingleNode("/*/Risposte/DATI");
				if(vDati != null)
					iTextField.setText(vDati.getText());
			}
		}
	} 
	
	public void iButton_actionPerformed(ActionEvent e) {
		apriDialog();
	}

	public void setGUIResponses(List aRespList) {
		// A null or empty list clears the field, and a list with more than one element changes
		// nothing.
		if ( aRespList == null || aRespList.size() == 0 ) {
			setGUIResponse("");
		}else
			if ( aRespList.size() == 1 ) {
				Element vRespElem = (Element)aRespList.get(0);
				String vRespStr = vRespElem.attributeValue("Ris");
				// For example, Ris="" with Cfg="X" shows X, while empty Ris and empty Cfg leave
				// the field unchanged.
				if  ( vRespStr == null || StringUtility.isEmpty(vRespStr) ) {
					vRespStr = vRespElem.attributeValue("Cfg");
					if  ( vRespStr != null && !StringUtility.isEmpty(vRespStr) ) {
						setGUIResponse(vRespStr);
					}
				}else{
					setGUIResponse(vRespStr);
				}
			}
		
	}

	public void setEditable(boolean aEditable) {
		iTextField.setEnabled(aEditable);
		iButton.setEnabled(aEditable);
		super.setEditable(aEditable);
	}

	public void setFocusOnInputField() {
		try {
			iTextField.requestFocus();
		} catch (Exception ex) {
			LogManager.error(LogManager.LOGGER.G30,ex);
		}
	}

	public void focusLost(FocusEvent e) {
		// A temporary focus loss, such as switching windows, skips the save, so the value is
		// stored only when focus really leaves the field.
		if (e.isTemporary()) {
			return;
		}
		
		getQuestionObj().setResponseAt(null, null, iTextField.getText(), "", -1);
			
		super.focusLost(e);
	}
	
	public void addListenerKey() {
	}

	public void setErrorState(boolean aErrorState) {
		if (aErrorState) {
			// A false state leaves the current background as it is.
			iTextField.setBackground(Color.RED);
		}
	}
	
	UICfgQuestionObject getCfgQuestionObj() {
		// This cast assumes the question object is a UICfgQuestionObject; any other type throws a
		// ClassCastException.
		return ((UICfgQuestionObject)getQuestionObj());
	}
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		return null;
	}

	
}
