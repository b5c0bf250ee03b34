/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtDiagram: a row of the Gantt chart: a table entry (name, values, child diagrams) with the diagram
 * entries drawn on that row.
 */
package com.dlsc.djt.gantt;

import java.util.ArrayList;
import java.util.List;

import com.dlsc.djt.table.DjtTableEntry;

public class DjtDiagram extends DjtTableEntry {

	private final List<DjtDiagramEntry> iEntries = new ArrayList<DjtDiagramEntry>();
	private boolean iSelected = false;
	DjtSheet iSheet;

	public DjtDiagram(String aName) {
		super(aName);
	}

	public void addEntry(DjtDiagramEntry aEntry) {
		aEntry.iDiagram = this;
		iEntries.add(aEntry);
	}

	/** First entry of the row, null when it has none. */
	public DjtDiagramEntry getEntry() {
		return iEntries.isEmpty() ? null : iEntries.get(0);
	}

	public DjtDiagramEntry[] getEntries() {
		return iEntries.toArray(new DjtDiagramEntry[iEntries.size()]);
	}

	public void select() {
		iSelected = true;
		DjtSheet vSheet = getSheet();
		if (vSheet != null) {
			vSheet.repaint();
		}
	}

	public void deselect() {
		iSelected = false;
	}

	public boolean isSelected() {
		return iSelected;
	}

	/** Sheet the diagram (or the top diagram above it) was added to. */
	public DjtSheet getSheet() {
		DjtTableEntry vTop = this;
		while (vTop.getParentEntry() != null) {
			vTop = vTop.getParentEntry();
		}
		return vTop instanceof DjtDiagram ? ((DjtDiagram) vTop).iSheet : null;
	}
}
