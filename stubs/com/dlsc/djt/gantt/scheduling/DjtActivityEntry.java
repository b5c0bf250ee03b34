/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtActivityEntry: an entry spanning from a start to an end time.
 */
package com.dlsc.djt.gantt.scheduling;

import java.util.Calendar;

import com.dlsc.djt.gantt.DjtDiagramEntry;

public class DjtActivityEntry extends DjtDiagramEntry {

	private final Calendar iStart;
	private final Calendar iEnd;

	public DjtActivityEntry(String aName, Calendar aStart, Calendar aEnd) {
		super(aName);
		iStart = copy(aStart);
		iEnd = copy(aEnd);
	}

	public Calendar getStartTime() {
		return copy(iStart);
	}

	public Calendar getEndTime() {
		return copy(iEnd);
	}
}
