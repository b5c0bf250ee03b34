/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtAction: an action of a sheet's tool bar; the sheet sets itself on it when the action is added.
 */
package com.dlsc.djt.gantt.action;

import javax.swing.AbstractAction;

import com.dlsc.djt.gantt.DjtSheet;

public abstract class DjtAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private DjtSheet iSheet;

	protected DjtAction(String aName) {
		super(aName);
	}

	public void setSheet(DjtSheet aSheet) {
		iSheet = aSheet;
	}

	public DjtSheet getSheet() {
		return iSheet;
	}
}
