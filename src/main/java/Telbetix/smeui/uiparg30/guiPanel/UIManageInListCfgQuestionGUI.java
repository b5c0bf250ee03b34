package Telbetix.smeui.uiparg30.guiPanel;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uiparg30.UIG30Dialog;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import org.dom4j.Document;

/**
 * Domanda configurata gestita come tabella: ogni riga è una risposta configurata, le colonne sono
 * le sotto-domande. Le righe si aggiungono, modificano (doppio clic), duplicano, eliminano e
 * spostano; aggiunta e modifica si fanno nel dialogo G30 della configurazione.
 */
public class UIManageInListCfgQuestionGUI extends UIAbstractQuestionGUI {

	public static final String CFG_LIST = "CFG_LIST";

	protected JTable iTable = null;
	protected CfgTableModel iTableModel = null;
	protected JPanel iButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));

	/**
	 * The model reads rows and columns straight from the configured question on each call, so
	 * fireTableDataChanged is enough after any change.
	 */
	class CfgTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			return getCfgQuestionObj().getNumResponses();
		}

		public int getColumnCount() {
			return getCfgQuestionObj().getNumDom();
		}

		@Override
		public String getColumnName(int aColumn) {
			return getCfgQuestionObj().getDomName(aColumn);
		}

		public Object getValueAt(int aRow, int aColumn) {
			return getCfgQuestionObj().getResponseDecAt(aRow, aColumn);
		}
	}

	public UIManageInListCfgQuestionGUI(UIQuestionPanel aQuestionPanel, UIQuestionObject aQuestionObj) {
		super(aQuestionPanel, aQuestionObj);
		iTableModel = new CfgTableModel();
		iTable = new JTable(iTableModel);
		iTable.setName(aQuestionObj.getQuestionCode());
		iTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		iTable.addFocusListener(this);
		iTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Editing works only on an enabled table. With no row selected, editRow gets -1
				// and does nothing.
				if (e.getClickCount() == 2 && iTable.isEnabled())
					editRow(iTable.getSelectedRow());
			}
		});
		// Must run before the panel is built. Subclasses override it to change the buttons.
		addButtons();
		JScrollPane vScroll = new JScrollPane(iTable);
		vScroll.setPreferredSize(new Dimension(500, 120));
		iPanelInputField = new JPanel(new BorderLayout());
		iPanelInputField.add(vScroll, BorderLayout.CENTER);
		iPanelInputField.add(iButtonPanel, BorderLayout.SOUTH);
		if (getQuestionObj().isOutputField())
			setEditable(false);
	}

	protected void addButtons() {
		addButton(LangManager.getMsgDef("LAB.0392", "Nuova"), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The index one past the last row opens the dialog for a new response.
				editRow(getCfgQuestionObj().getNumResponses());
			}
		});
		addButton(LangManager.getMsgDef("LAB.0393", "Modifica"), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editRow(iTable.getSelectedRow());
			}
		});
		addButton(LangManager.getMsgDef("LAB.0394", "Duplica"), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int vRow = iTable.getSelectedRow();
				if (vRow >= 0) {
					// Passes the selected row plus one, then selects the last row. For example,
					// with 3 rows and row 1 selected, row 3 of 4 ends up selected.
					getCfgQuestionObj().duplicateResponse(vRow + 1);
					rowsChanged(getCfgQuestionObj().getNumResponses() - 1);
				}
			}
		});
		addButton(LangManager.getMsgDef("LAB.0395", "Elimina"), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int vRow = iTable.getSelectedRow();
				if (vRow >= 0) {
					getCfgQuestionObj().cutResponse(vRow);
					// Keeps the same index selected, or the new last row if the last row was
					// removed. For example, removing row 2 of 3 selects row 1. With no rows left,
					// -1 selects nothing.
					rowsChanged(Math.min(vRow, getCfgQuestionObj().getNumResponses() - 1));
				}
			}
		});
		addButton(LangManager.getMsgDef("LAB.0396", "Su"), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int vRow = iTable.getSelectedRow();
				// The first row cannot move up.
				if (vRow > 0) {
					getCfgQuestionObj().switchResponse(vRow, vRow - 1);
					rowsChanged(vRow - 1);
				}
			}
		});
		addButton(LangManager.getMsgDef("NON.TRAD", "Giù"), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int vRow = iTable.getSelectedRow();
				// The last row cannot move down.
				if (vRow >= 0 && vRow < getCfgQuestionObj().getNumResponses() - 1) {
					getCfgQuestionObj().switchResponse(vRow, vRow + 1);
					rowsChanged(vRow + 1);
				}
			}
		});
	}

	protected void addButton(String aText, ActionListener aListener) {
		JButton vBtn = new JButton(aText);
		vBtn.addActionListener(aListener);
		iButtonPanel.add(vBtn);
	}

	void rowsChanged(int aSelectRow) {
		// The refresh clears the table selection, so the row is selected again only afterwards.
		iTableModel.fireTableDataChanged();
		setSelectedRow(aSelectRow);
		if (getQuestionObj().iRuntime != null)
			getQuestionObj().iRuntime.setCfgModified(true);
	}

	/**
	 * Apre il dialogo della configurazione sulla riga (una riga oltre l'ultima è una nuova risposta).
	 */
	void editRow(int aRow) {
		if (aRow < 0)
			return;
		UICfgQuestionObject vCfg = getCfgQuestionObj();
		// An existing row passes its response to the dialog. A row past the last one opens the
		// dialog empty.
		Document vResp = (aRow < vCfg.getNumResponses()) ? vCfg.getResponseRowAsDocument(aRow, false) : null;
		UIG30Dialog vDialog = null;
		// The dialog owner must match the window type. A container that is not a Frame is cast to
		// Dialog; otherwise Frame is used, including when there is no container.
		if (getWindowContainer() != null && !(getWindowContainer() instanceof Frame))
			vDialog = new UIG30Dialog((Dialog) getWindowContainer(), vCfg.getXmlForm(), vResp, 0, 0, null);
		else
			vDialog = new UIG30Dialog((Frame) getWindowContainer(), vCfg.getXmlForm(), vResp, 0, 0, null);
		// The result is read as soon as the dialog is built. A null result, or XML that cannot be
		// parsed, leaves the rows unchanged.
		String vResult = vDialog.getResult();
		if (vResult == null)
			return;
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vResult);
		if (vDoc == null)
			return;
		vCfg.setCfgResponseValues(vDoc, aRow, true);
		rowsChanged(aRow);
	}

	UICfgQuestionObject getCfgQuestionObj() {
		return (UICfgQuestionObject) getQuestionObj();
	}

	/**
	 * Seleziona la riga della tabella.
	 */
	public void setSelectedRow(int aRow) {
		// Out-of-range rows select nothing in the table, but the panel is still told the row, -1
		// included.
		if (aRow >= 0 && aRow < iTable.getRowCount())
			iTable.setRowSelectionInterval(aRow, aRow);
		getQuestionPanel().setManageInListCfgRowSel(getQuestionObj().getQuestionCode(), aRow);
	}

	public String getQuestionType() {
		return CFG_LIST;
	}

	public JComponent buildQuestionElement() {
		return iPanelInputField;
	}

	public void setGUIResponse(Object aResponse) {
		// The table reads the question directly, so the value passed in is ignored and only a
		// refresh is needed.
		iTableModel.fireTableDataChanged();
	}

	public void setGUIResponses(List aResponses) {
		iTableModel.fireTableDataChanged();
	}

	public Object getResponseValue() {
		return getQuestionObj().getResponsesList();
	}

	public void setEditable(boolean aEditable) {
		iTable.setEnabled(aEditable);
		// Every button follows the table's state, including those added by subclasses.
		for (Component vBtn : iButtonPanel.getComponents())
			vBtn.setEnabled(aEditable);
		super.setEditable(aEditable);
	}

	public void setFocusOnInputField() {
		try {
			iTable.requestFocus();
		} catch (Exception ex) {
			LogManager.error(LogManager.LOGGER.G30, ex);
		}
	}

	public void setErrorState(boolean aErrorState) {
		// Clearing the error sets the background to white.
		iTable.setBackground(aErrorState ? Color.RED : Color.WHITE);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		return null;
	}
}
