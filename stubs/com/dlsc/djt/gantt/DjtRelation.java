/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtRelation: a link drawn from one diagram entry to another; it registers itself on both entries.
 */
package com.dlsc.djt.gantt;

import java.awt.Color;

public class DjtRelation {

	private final DjtDiagramEntry iFrom;
	private final DjtDiagramEntry iTo;
	private final int iType;
	private final int iFromOffset;
	private final int iToOffset;
	private final Color iColor;

	public DjtRelation(DjtDiagramEntry aFrom, DjtDiagramEntry aTo, int aType, int aFromOffset, int aToOffset, Color aColor) {
		iFrom = aFrom;
		iTo = aTo;
		iType = aType;
		iFromOffset = aFromOffset;
		iToOffset = aToOffset;
		iColor = aColor;
		aFrom.iRelations.add(this);
		aTo.iRelations.add(this);
	}

	public DjtDiagramEntry getFrom() {
		return iFrom;
	}

	public DjtDiagramEntry getTo() {
		return iTo;
	}

	public int getType() {
		return iType;
	}

	public int getFromOffset() {
		return iFromOffset;
	}

	public int getToOffset() {
		return iToOffset;
	}

	public Color getColor() {
		return iColor;
	}
}
