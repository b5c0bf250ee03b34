/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtAlignRightAction: scrolls the time line so the visible range ends at the latest time of the plan.
 */
package com.dlsc.djt.gantt.action;

import java.awt.event.ActionEvent;

public class DjtAlignRightAction extends DjtAction {

	private static final long serialVersionUID = 1L;

	public DjtAlignRightAction() {
		super("Align right");
	}

	public void actionPerformed(ActionEvent aEvent) {
		if (getSheet() != null && getSheet().getTimeLine().getLatestTime() != null) {
			com.dlsc.djt.gantt.DjtTimeLine vTL = getSheet().getTimeLine();
			long vLength = vTL.getLastTimeUnit() - vTL.getFirstTimeUnit();
			long vEnd = vTL.getTimeUnit(vTL.getLatestTime());
			vTL.makeVisible(vEnd - vLength, vEnd);
		}
	}
}
