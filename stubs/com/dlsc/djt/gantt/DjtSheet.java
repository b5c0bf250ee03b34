/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtSheet: the chart: the table of diagrams on the left, the diagram panel (under its scale of days) on
 * the right, a time line,
 * and the actions offered in its tool bar.
 */
package com.dlsc.djt.gantt;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import com.dlsc.djt.gantt.action.DjtAction;
import com.dlsc.djt.table.DjtTable;
import com.dlsc.djt.table.DjtTableEntry;

public class DjtSheet extends JSplitPane {

	private static final long serialVersionUID = 1L;
	private final String iTitle;
	private final DjtTable iTable = new DjtTable();
	private final DjtTimeLine iTimeLine = new DjtTimeLine(this);
	private final DjtDiagramPanel iDiagramPanel = new DjtDiagramPanel(this);
	private final List<DjtDiagram> iDiagrams = new ArrayList<DjtDiagram>();
	private final List<DjtAction> iActions = new ArrayList<DjtAction>();

	public DjtSheet(String aTitle) {
		super(JSplitPane.HORIZONTAL_SPLIT);
		iTitle = aTitle;
		setLeftComponent(iTable);
		JScrollPane vPane = new JScrollPane(iDiagramPanel);
		vPane.setColumnHeaderView(iDiagramPanel.getScale());
		setRightComponent(vPane);
		setDividerLocation(300);
	}

	/** aStep (the length of one step of the time grid) is not kept. */
	public DjtSheet(String aTitle, Calendar aStart, Calendar aEnd, long aStep) {
		this(aTitle);
		iTimeLine.setEarliestTime(aStart);
		iTimeLine.setLatestTime(aEnd);
		if (aStart != null && aEnd != null) {
			iTimeLine.makeVisible(iTimeLine.getTimeUnit(aStart), iTimeLine.getTimeUnit(aEnd));
		}
	}

	public String getTitle() {
		return iTitle;
	}

	public DjtTable getTable() {
		return iTable;
	}

	public DjtTimeLine getTimeLine() {
		return iTimeLine;
	}

	public DjtDiagramPanel getDiagramPanel() {
		return iDiagramPanel;
	}

	public JScrollBar getVerticalScrollBar() {
		return iTable.getScrollPane().getVerticalScrollBar();
	}

	/** The row colors are not kept. */
	public void setAlternatingRowColors(Color aEven, Color aOdd) {
	}

	public void addDiagram(DjtDiagram aDiagram) {
		aDiagram.iSheet = this;
		iDiagrams.add(aDiagram);
		iTable.addEntry(aDiagram);
	}

	public DjtDiagram getDiagramAt(int aIndex) {
		return iDiagrams.get(aIndex);
	}

	public DjtDiagram[] getDiagrams() {
		return iDiagrams.toArray(new DjtDiagram[iDiagrams.size()]);
	}

	/** Selected diagrams at any depth, null when none is selected. */
	public DjtDiagram[] getSelectedDiagrams() {
		List<DjtDiagram> vSel = new ArrayList<DjtDiagram>();
		for (DjtDiagram vD : iDiagrams) {
			collectSelected(vD, vSel);
		}
		return vSel.isEmpty() ? null : vSel.toArray(new DjtDiagram[vSel.size()]);
	}

	private static void collectSelected(DjtTableEntry aEntry, List<DjtDiagram> aSel) {
		if (aEntry instanceof DjtDiagram && ((DjtDiagram) aEntry).isSelected()) {
			aSel.add((DjtDiagram) aEntry);
		}
		for (DjtTableEntry vC : aEntry.getChildren()) {
			collectSelected(vC, aSel);
		}
	}

	/** Selects every diagram at any depth. */
	public void selectAll() {
		List<DjtTableEntry> vTodo = new ArrayList<DjtTableEntry>(iDiagrams);
		while (!vTodo.isEmpty()) {
			DjtTableEntry vE = vTodo.remove(vTodo.size() - 1);
			if (vE instanceof DjtDiagram) {
				((DjtDiagram) vE).select();
			}
			for (DjtTableEntry vC : vE.getChildren()) {
				vTodo.add(vC);
			}
		}
	}

	public void addAction(DjtAction aAction) {
		aAction.setSheet(this);
		iActions.add(aAction);
	}

	public DjtAction[] getActions() {
		return iActions.toArray(new DjtAction[iActions.size()]);
	}
}
