/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtDropDescription: text describing a drop of an entry on a diagram.
 */
package com.dlsc.djt.gantt;

public class DjtDropDescription {

	private final String iText;

	public DjtDropDescription(String aText) {
		iText = aText;
	}

	public String getText() {
		return iText;
	}
}
