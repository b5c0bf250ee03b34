/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtDropEvent: an entry dropped on a diagram.
 */
package com.dlsc.djt.gantt;

public class DjtDropEvent {

	private final DjtDiagramEntry iEntry;
	private final DjtDiagram iDiagram;

	public DjtDropEvent(DjtDiagramEntry aEntry, DjtDiagram aDiagram) {
		iEntry = aEntry;
		iDiagram = aDiagram;
	}

	public DjtDiagramEntry getEntry() {
		return iEntry;
	}

	public DjtDiagram getDiagram() {
		return iDiagram;
	}
}
