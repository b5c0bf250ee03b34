/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtCategory: one column of a DjtTable (name, visibility, preferred width, alignment).
 */
package com.dlsc.djt.table;

public class DjtCategory {

	private String iName;
	private boolean iVisible;
	private boolean iEditable;
	private int iPreferredWidth = 75;
	private int iAlignment = javax.swing.SwingConstants.LEFT;

	public DjtCategory(String aName) {
		this(aName, true, false);
	}

	public DjtCategory(String aName, boolean aVisible, boolean aEditable) {
		iName = aName;
		iVisible = aVisible;
		iEditable = aEditable;
	}

	public String getName() {
		return iName;
	}

	public void setName(String aName) {
		iName = aName;
	}

	public boolean isVisible() {
		return iVisible;
	}

	public void setVisible(boolean aVisible) {
		iVisible = aVisible;
	}

	public boolean isEditable() {
		return iEditable;
	}

	public int getPreferredWidth() {
		return iPreferredWidth;
	}

	public void setPreferredWidth(int aWidth) {
		iPreferredWidth = aWidth;
	}

	/** aAlignment: a javax.swing.SwingConstants value. */
	public void setAlignment(int aAlignment) {
		iAlignment = aAlignment;
	}

	public int getAlignment() {
		return iAlignment;
	}
}
