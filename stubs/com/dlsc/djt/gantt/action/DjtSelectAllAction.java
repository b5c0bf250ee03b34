/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtSelectAllAction: selects every diagram of the sheet.
 */
package com.dlsc.djt.gantt.action;

import java.awt.event.ActionEvent;

public class DjtSelectAllAction extends DjtAction {

	private static final long serialVersionUID = 1L;

	public DjtSelectAllAction() {
		super("Select all");
	}

	public void actionPerformed(ActionEvent aEvent) {
		if (getSheet() != null) {
			getSheet().selectAll();
		}
	}
}
