/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtDiagramEntry: a bar or mark drawn in a diagram between a start and an end time.
 */
package com.dlsc.djt.gantt;

import java.awt.Color;
import java.util.Calendar;

public abstract class DjtDiagramEntry {

	private String iName;
	private String iToolTipText;
	private Color iBackground = Color.lightGray;
	private String iAnnotation;
	private String iAnnotationTitle;
	DjtDiagram iDiagram;

	protected DjtDiagramEntry(String aName) {
		iName = aName;
	}

	public String getName() {
		return iName;
	}

	/** Start of the entry (a copy), null when it has none. */
	public abstract Calendar getStartTime();

	/** End of the entry (a copy), null when it has none. */
	public abstract Calendar getEndTime();

	public void setToolTipText(String aText) {
		iToolTipText = aText;
	}

	public String getToolTipText() {
		return iToolTipText;
	}

	public void setBackground(Color aColor) {
		iBackground = aColor;
	}

	public Color getBackground() {
		return iBackground;
	}

	public void setAnnotation(String aText) {
		iAnnotation = aText;
	}

	public String getAnnotation() {
		return iAnnotation;
	}

	public void setAnnotationTitle(String aTitle) {
		iAnnotationTitle = aTitle;
	}

	public String getAnnotationTitle() {
		return iAnnotationTitle;
	}

	/** Repaints the sheet that shows this entry, if any. */
	public void repaint() {
		DjtSheet vSheet = iDiagram != null ? iDiagram.getSheet() : null;
		if (vSheet != null) {
			vSheet.repaint();
		}
	}

	protected static Calendar copy(Calendar aCal) {
		return aCal == null ? null : (Calendar) aCal.clone();
	}
}
