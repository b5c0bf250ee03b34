/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtGridAction: steps the grid level of the time line (0 to 5, then back to 0).
 */
package com.dlsc.djt.gantt.action;

import java.awt.event.ActionEvent;

public class DjtGridAction extends DjtAction {

	private static final long serialVersionUID = 1L;

	public DjtGridAction() {
		super("Grid");
	}

	public void actionPerformed(ActionEvent aEvent) {
		if (getSheet() != null) {
			getSheet().getTimeLine().setGridLevel((getSheet().getTimeLine().getGridLevel() + 1) % 6);
		}
	}
}
