/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtResizeEvent: an entry whose start or end was changed.
 */
package com.dlsc.djt.gantt;

public class DjtResizeEvent {

	private final DjtDiagramEntry iEntry;

	public DjtResizeEvent(DjtDiagramEntry aEntry) {
		iEntry = aEntry;
	}

	public DjtDiagramEntry getEntry() {
		return iEntry;
	}
}
