/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtGanttChart: the panel that holds a sheet.
 */
package com.dlsc.djt.gantt;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class DjtGanttChart extends JPanel {

	private static final long serialVersionUID = 1L;
	private final DjtSheet iSheet;

	public DjtGanttChart(DjtSheet aSheet) {
		super(new BorderLayout());
		iSheet = aSheet;
		add(aSheet, BorderLayout.CENTER);
	}

	public DjtSheet getSheet() {
		return iSheet;
	}
}
