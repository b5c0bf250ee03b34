/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtArrowAction: the selection mode; entries are not edited in the stand-in, so it only marks the mode.
 */
package com.dlsc.djt.gantt.action;

import java.awt.event.ActionEvent;

public class DjtArrowAction extends DjtAction {

	private static final long serialVersionUID = 1L;

	public DjtArrowAction() {
		super("Select");
	}

	public void actionPerformed(ActionEvent aEvent) {
		putValue(SELECTED_KEY, Boolean.TRUE);
	}
}
