/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtTaskEntry: a summary entry that spans the entries added to it (earliest start to latest end).
 */
package com.dlsc.djt.gantt.scheduling;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.dlsc.djt.gantt.DjtDiagramEntry;

public class DjtTaskEntry extends DjtDiagramEntry {

	private final List<DjtDiagramEntry> iEntries = new ArrayList<DjtDiagramEntry>();

	public DjtTaskEntry(String aName) {
		super(aName);
	}

	public void addEntry(DjtDiagramEntry aEntry) {
		iEntries.add(aEntry);
	}

	public DjtDiagramEntry[] getEntries() {
		return iEntries.toArray(new DjtDiagramEntry[iEntries.size()]);
	}

	public Calendar getStartTime() {
		Calendar vRet = null;
		for (DjtDiagramEntry vE : iEntries) {
			Calendar vC = vE.getStartTime();
			if (vC != null && (vRet == null || vC.before(vRet))) {
				vRet = vC;
			}
		}
		return vRet;
	}

	public Calendar getEndTime() {
		Calendar vRet = null;
		for (DjtDiagramEntry vE : iEntries) {
			Calendar vC = vE.getEndTime();
			if (vC != null && (vRet == null || vC.after(vRet))) {
				vRet = vC;
			}
		}
		return vRet;
	}
}
