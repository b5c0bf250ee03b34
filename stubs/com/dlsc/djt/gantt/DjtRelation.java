/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtRelation: a link drawn from one diagram entry to another.
 */
package com.dlsc.djt.gantt;

import java.awt.Color;

public class DjtRelation {

	private final DjtDiagramEntry iFrom;
	private final DjtDiagramEntry iTo;
	private final int iType;
	private final Color iColor;

	public DjtRelation(DjtDiagramEntry aFrom, DjtDiagramEntry aTo, int aType, int aFromOffset, int aToOffset, Color aColor) {
		iFrom = aFrom;
		iTo = aTo;
		iType = aType;
		iColor = aColor;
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

	public Color getColor() {
		return iColor;
	}
}
