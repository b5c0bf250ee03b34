/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtAnnotationAction: switches the annotations of the diagram panel on and off.
 */
package com.dlsc.djt.gantt.action;

import java.awt.event.ActionEvent;

public class DjtAnnotationAction extends DjtAction {

	private static final long serialVersionUID = 1L;
	private boolean iOn = false;

	public DjtAnnotationAction() {
		super("Annotations");
	}

	public void actionPerformed(ActionEvent aEvent) {
		if (getSheet() != null) {
			iOn = !iOn;
			getSheet().getDiagramPanel().showAnnotations(iOn);
		}
	}
}
