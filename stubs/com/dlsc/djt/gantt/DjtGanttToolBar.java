/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtGanttToolBar: a tool bar with one button per action of the chart's sheet (separators as gaps).
 */
package com.dlsc.djt.gantt;

import javax.swing.JToolBar;

import com.dlsc.djt.gantt.action.DjtAction;
import com.dlsc.djt.gantt.action.DjtSeparatorAction;

public class DjtGanttToolBar extends JToolBar {

	private static final long serialVersionUID = 1L;

	public DjtGanttToolBar(DjtGanttChart aChart) {
		setFloatable(false);
		for (DjtAction vA : aChart.getSheet().getActions()) {
			if (vA instanceof DjtSeparatorAction) {
				addSeparator();
			} else {
				add(vA);
			}
		}
	}
}
