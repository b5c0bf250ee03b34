/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtTableAdapter: receives the mouse events of the rows of a DjtTable; override what is needed.
 */
package com.dlsc.djt.table;

import java.awt.event.MouseEvent;

public abstract class DjtTableAdapter {

	public void tableMouseEvent(DjtTableEntry aEntry, MouseEvent aEvent) {
	}
}
