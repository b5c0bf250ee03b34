/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtTableEntry: one row of a DjtTable: a name, the cell values by category index, an icon and child rows
 * that are shown when the row is open.
 */
package com.dlsc.djt.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class DjtTableEntry {

	private String iName;
	private Object[] iValues = new Object[0];
	private Icon iIcon;
	private boolean iOpen = false;
	private DjtTableEntry iParent;
	private final List<DjtTableEntry> iChildren = new ArrayList<DjtTableEntry>();
	int iIndex = -1;

	public DjtTableEntry(String aName) {
		iName = aName;
	}

	public String getName() {
		return iName;
	}

	public void setName(String aName) {
		iName = aName;
	}

	public void setValues(Object[] aValues) {
		iValues = aValues != null ? aValues : new Object[0];
	}

	/** Value of the cell in category aIndex, null past the last value. */
	public Object getValueAt(int aIndex) {
		return aIndex >= 0 && aIndex < iValues.length ? iValues[aIndex] : null;
	}

	public void setIcon(Icon aIcon) {
		iIcon = aIcon;
	}

	public Icon getIcon() {
		return iIcon;
	}

	public void addChild(DjtTableEntry aChild) {
		aChild.iParent = this;
		iChildren.add(aChild);
	}

	public DjtTableEntry[] getChildren() {
		return iChildren.toArray(new DjtTableEntry[iChildren.size()]);
	}

	public DjtTableEntry getParentEntry() {
		return iParent;
	}

	public boolean isOpen() {
		return iOpen;
	}

	public void setOpen(boolean aOpen) {
		iOpen = aOpen;
	}

	/** Row of this entry among the rows the table shows, -1 when not shown. */
	public int getIndex() {
		return iIndex;
	}

	public String toString() {
		return iName;
	}
}
