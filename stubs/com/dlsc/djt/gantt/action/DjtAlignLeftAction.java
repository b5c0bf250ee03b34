/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtAlignLeftAction: scrolls the time line to the earliest time of the plan.
 */
package com.dlsc.djt.gantt.action;

import java.awt.event.ActionEvent;

public class DjtAlignLeftAction extends DjtAction {

	private static final long serialVersionUID = 1L;

	public DjtAlignLeftAction() {
		super("Align left");
	}

	public void actionPerformed(ActionEvent aEvent) {
		if (getSheet() != null && getSheet().getTimeLine().getEarliestTime() != null) {
			getSheet().getTimeLine().setCurrentTime(getSheet().getTimeLine().getEarliestTime());
		}
	}
}
