/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtDropEvent: an entry dropped on a diagram.
 */
package com.dlsc.djt.gantt;

public class DjtDropEvent {

	private final DjtDiagramEntry iEntry;

	public DjtDropEvent(DjtDiagramEntry aEntry, DjtDiagram aDiagram) {
		iEntry = aEntry;
	}

	public DjtDiagramEntry getEntry() {
		return iEntry;
	}
}
