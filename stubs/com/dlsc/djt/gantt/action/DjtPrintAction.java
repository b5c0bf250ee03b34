/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtPrintAction: prints the sheet through the Java print dialog.
 */
package com.dlsc.djt.gantt.action;

import java.awt.event.ActionEvent;

public class DjtPrintAction extends DjtAction {

	private static final long serialVersionUID = 1L;

	public DjtPrintAction() {
		super("Print");
	}

	public void actionPerformed(ActionEvent aEvent) {
		if (getSheet() == null) {
			return;
		}
		final javax.swing.JComponent vSheet = getSheet();
		java.awt.print.PrinterJob vJob = java.awt.print.PrinterJob.getPrinterJob();
		vJob.setPrintable((aG, aFormat, aPage) -> {
			if (aPage > 0) {
				return java.awt.print.Printable.NO_SUCH_PAGE;
			}
			java.awt.Graphics2D vG = (java.awt.Graphics2D) aG;
			vG.translate(aFormat.getImageableX(), aFormat.getImageableY());
			double vScale = Math.min(1.0, Math.min(aFormat.getImageableWidth() / Math.max(1, vSheet.getWidth()), aFormat.getImageableHeight() / Math.max(1, vSheet.getHeight())));
			vG.scale(vScale, vScale);
			vSheet.printAll(vG);
			return java.awt.print.Printable.PAGE_EXISTS;
		});
		if (vJob.printDialog()) {
			try {
				vJob.print();
			} catch (java.awt.print.PrinterException e) {
				javax.swing.JOptionPane.showMessageDialog(vSheet, e.getMessage());
			}
		}
	}
}
