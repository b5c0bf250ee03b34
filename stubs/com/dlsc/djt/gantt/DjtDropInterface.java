/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtDropInterface: decides whether an entry may be dropped on a diagram and describes the drop.
 */
package com.dlsc.djt.gantt;

import java.util.Calendar;

public interface DjtDropInterface {

	DjtDropDescription getDropDescription(DjtDiagramEntry entry, DjtDiagram diagram, long startUnit, long endUnit, Calendar startTime, Calendar endTime);

	boolean isGoodDrop(DjtDiagramEntry entry, DjtDiagram diagram, long startUnit, long endUnit, Calendar startTime, Calendar endTime);
}
