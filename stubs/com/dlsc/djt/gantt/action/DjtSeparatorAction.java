/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtSeparatorAction: marks a gap between groups of tool bar buttons; it does nothing.
 */
package com.dlsc.djt.gantt.action;

import java.awt.event.ActionEvent;

public class DjtSeparatorAction extends DjtAction {

	private static final long serialVersionUID = 1L;

	public DjtSeparatorAction() {
		super("-");
	}

	public void actionPerformed(ActionEvent aEvent) {
	}
}
