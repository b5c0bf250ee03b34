/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtEventEntry: an entry at a single point in time (start and end are the same).
 */
package com.dlsc.djt.gantt.scheduling;

import java.util.Calendar;

import com.dlsc.djt.gantt.DjtDiagramEntry;

public class DjtEventEntry extends DjtDiagramEntry {

	private final Calendar iTime;

	public DjtEventEntry(String aName, Calendar aTime) {
		super(aName);
		iTime = copy(aTime);
	}

	public Calendar getStartTime() {
		return copy(iTime);
	}

	public Calendar getEndTime() {
		return copy(iTime);
	}
}
