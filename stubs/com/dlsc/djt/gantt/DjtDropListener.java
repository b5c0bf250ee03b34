/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtDropListener: told when an entry is dropped.
 */
package com.dlsc.djt.gantt;

public interface DjtDropListener {

	void dropEvent(DjtDropEvent event);
}
