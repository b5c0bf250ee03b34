/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtTable: a tree table. Category 0 is the key column (the entry names); the categories set by the
 * caller follow it, category i showing value i-1 of each entry. Rows are the top entries and, under an
 * open entry, its children. Shown as a plain JTable of the visible categories.
 */
package com.dlsc.djt.table;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class DjtTable extends JPanel {

	private static final long serialVersionUID = 1L;

	private final DjtCategory iKeyCategory = new DjtCategory("Name");
	private final List<DjtCategory> iCategories = new ArrayList<DjtCategory>();
	private final List<DjtTableEntry> iEntries = new ArrayList<DjtTableEntry>();
	private final List<DjtTableEntry> iRows = new ArrayList<DjtTableEntry>();
	private final List<DjtTableAdapter> iListeners = new ArrayList<DjtTableAdapter>();
	private final List<DjtCategory> iShown = new ArrayList<DjtCategory>();
	private final Model iModel = new Model();
	private final JTable iView = new JTable(iModel);
	private final JScrollPane iScroll = new JScrollPane(iView);

	private class Model extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			return iRows.size();
		}

		public int getColumnCount() {
			return iShown.size();
		}

		public String getColumnName(int aCol) {
			return iShown.get(aCol).getName();
		}

		public Object getValueAt(int aRow, int aCol) {
			DjtTableEntry vEntry = iRows.get(aRow);
			int vCat = getCategoryIndex(iShown.get(aCol));
			if (vCat == 0) {
				StringBuilder vIndent = new StringBuilder();
				for (DjtTableEntry vP = vEntry.getParentEntry(); vP != null; vP = vP.getParentEntry()) {
					vIndent.append("   ");
				}
				String vMark = vEntry.getChildren().length == 0 ? "  " : (vEntry.isOpen() ? "- " : "+ ");
				return vIndent + vMark + vEntry.getName();
			}
			Object vValue = vEntry.getValueAt(vCat - 1);
			if (vValue instanceof javax.swing.JLabel) {
				return ((javax.swing.JLabel) vValue).getText();
			}
			return vValue;
		}
	}

	public DjtTable() {
		super(new BorderLayout());
		iView.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		add(iScroll, BorderLayout.CENTER);
		iView.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent aEvent) {
				int vRow = iView.rowAtPoint(aEvent.getPoint());
				if (vRow < 0 || vRow >= iRows.size()) {
					return;
				}
				DjtTableEntry vEntry = iRows.get(vRow);
				if (aEvent.getClickCount() == 1 && iView.columnAtPoint(aEvent.getPoint()) == 0 && vEntry.getChildren().length > 0) {
					vEntry.setOpen(!vEntry.isOpen());
					repaintTable();
				}
				fireMouseEvent(aEvent);
			}

			// Pressed and released go to the listeners too, as the popup trigger is one of them (the press on Linux).
			public void mousePressed(MouseEvent aEvent) {
				fireMouseEvent(aEvent);
			}

			public void mouseReleased(MouseEvent aEvent) {
				fireMouseEvent(aEvent);
			}
		});
		repaintTable();
	}

	private void fireMouseEvent(MouseEvent aEvent) {
		int vRow = iView.rowAtPoint(aEvent.getPoint());
		if (vRow < 0 || vRow >= iRows.size()) {
			return;
		}
		for (DjtTableAdapter vL : new ArrayList<DjtTableAdapter>(iListeners)) {
			vL.tableMouseEvent(iRows.get(vRow), aEvent);
		}
	}

	int getCategoryIndex(DjtCategory aCat) {
		return aCat == iKeyCategory ? 0 : iCategories.indexOf(aCat) + 1;
	}

	/** The key column first, then the categories set with setCategories. */
	public DjtCategory[] getCategories() {
		DjtCategory[] vRet = new DjtCategory[iCategories.size() + 1];
		vRet[0] = iKeyCategory;
		for (int i = 0; i < iCategories.size(); i++) {
			vRet[i + 1] = iCategories.get(i);
		}
		return vRet;
	}

	public void setCategories(DjtCategory[] aCategories) {
		iCategories.clear();
		if (aCategories != null) {
			for (DjtCategory vC : aCategories) {
				iCategories.add(vC);
			}
		}
		repaintTable();
	}

	/** Category with the given name, null if none. */
	public DjtCategory getCategory(String aName) {
		for (DjtCategory vC : getCategories()) {
			if (vC.getName() != null && vC.getName().equals(aName)) {
				return vC;
			}
		}
		return null;
	}

	public void setKeyName(String aName) {
		iKeyCategory.setName(aName);
		repaintTable();
	}

	/** One header button per category, visible and wide as its column. */
	public JButton[] getCategoryButtons() {
		DjtCategory[] vCats = getCategories();
		JButton[] vRet = new JButton[vCats.length];
		for (int i = 0; i < vCats.length; i++) {
			vRet[i] = new JButton(vCats[i].getName());
			vRet[i].setVisible(vCats[i].isVisible());
			vRet[i].setSize(vCats[i].getPreferredWidth(), iView.getRowHeight());
		}
		return vRet;
	}

	public void addTableListener(DjtTableAdapter aListener) {
		iListeners.add(aListener);
	}

	public void setAutomaticOptimizeWidth(boolean aFlag) {
	}

	public void setSmoothScrollingEnabled(boolean aFlag) {
	}

	public void setOptionsFrame(DjtTableOptions aOptions) {
	}

	public void addEntry(DjtTableEntry aEntry) {
		iEntries.add(aEntry);
		repaintTable();
	}

	/** The top entries. */
	public DjtTableEntry[] getEntries() {
		return iEntries.toArray(new DjtTableEntry[iEntries.size()]);
	}

	public void open(DjtTableEntry aEntry) {
		aEntry.setOpen(true);
		repaintTable();
	}

	public void openRecursively(DjtTableEntry aEntry) {
		setOpenRecursively(aEntry, true);
		repaintTable();
	}

	/** Opens aEntry and all below it (as openRecursively). */
	public void openRecursivelyFF(DjtTableEntry aEntry) {
		openRecursively(aEntry);
	}

	public void closeAll() {
		for (DjtTableEntry vE : iEntries) {
			setOpenRecursively(vE, false);
		}
		repaintTable();
	}

	private static void setOpenRecursively(DjtTableEntry aEntry, boolean aOpen) {
		aEntry.setOpen(aOpen);
		for (DjtTableEntry vC : aEntry.getChildren()) {
			setOpenRecursively(vC, aOpen);
		}
	}

	public void setRowHeight(int aHeight) {
		iView.setRowHeight(aHeight);
	}

	public int getRowHeight() {
		return iView.getRowHeight();
	}

	public JScrollPane getScrollPane() {
		return iScroll;
	}

	/** Rows shown now, top to bottom. */
	public DjtTableEntry[] getRows() {
		return iRows.toArray(new DjtTableEntry[iRows.size()]);
	}

	private void addRows(DjtTableEntry aEntry) {
		aEntry.iIndex = iRows.size();
		iRows.add(aEntry);
		if (aEntry.isOpen()) {
			for (DjtTableEntry vC : aEntry.getChildren()) {
				addRows(vC);
			}
		}
	}

	/** Rebuilds rows and columns from the entries and categories. */
	public void repaintTable() {
		for (DjtTableEntry vR : iRows) {
			vR.iIndex = -1;
		}
		iRows.clear();
		for (DjtTableEntry vE : iEntries) {
			addRows(vE);
		}
		iShown.clear();
		for (DjtCategory vC : getCategories()) {
			if (vC.isVisible()) {
				iShown.add(vC);
			}
		}
		iModel.fireTableStructureChanged();
		for (int i = 0; i < iShown.size(); i++) {
			iView.getColumnModel().getColumn(i).setPreferredWidth(iShown.get(i).getPreferredWidth());
		}
		repaint();
	}
}
