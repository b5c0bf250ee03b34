/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtRedoAction: redo; the stand-in keeps no edit history, so it stays disabled.
 */
package com.dlsc.djt.gantt.action;

import java.awt.event.ActionEvent;

public class DjtRedoAction extends DjtAction {

	private static final long serialVersionUID = 1L;

	public DjtRedoAction() {
		super("Redo");
		setEnabled(false);
	}

	public void actionPerformed(ActionEvent aEvent) {
	}
}
