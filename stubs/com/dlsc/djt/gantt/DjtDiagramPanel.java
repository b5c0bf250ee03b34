/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtDiagramPanel: paints, row by row as the sheet's table shows them, the entries of each diagram as
 * bars with their names (events as marks) over the visible range of the time line. Entries are not edited with the mouse.
 */
package com.dlsc.djt.gantt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.JViewport;

import com.dlsc.djt.table.DjtTableEntry;

public class DjtDiagramPanel extends JComponent {

	private static final long serialVersionUID = 1L;
	private final DjtSheet iSheet;
	private boolean iShowAnnotations = false;
	private boolean iShowWeekends = false;
	private int iMode = 0;

	public DjtDiagramPanel(DjtSheet aSheet) {
		iSheet = aSheet;
		setOpaque(true);
		setBackground(Color.white);
	}

	public void showAnnotations(boolean aFlag) {
		iShowAnnotations = aFlag;
		repaint();
	}

	public void showWeekends(boolean aFlag) {
		iShowWeekends = aFlag;
		repaint();
	}

	/** Editing mode of the panel (0 selection, 3 multiple, 4 relationship); the stand-in only keeps it. */
	public void setMode(int aMode) {
		iMode = aMode;
	}

	public int getMode() {
		return iMode;
	}

	private int x(long aUnit, long aFirst, long aLast) {
		return (int) ((aUnit - aFirst) * (double) getWidth() / Math.max(1, aLast - aFirst));
	}

	/** Scale of the days over the diagrams, as high as the table's header so that the rows line up. */
	JComponent getScale() {
		return new JComponent() {
			private static final long serialVersionUID = 1L;

			public Dimension getPreferredSize() {
				JViewport vHead = iSheet.getTable().getScrollPane().getColumnHeader();
				return new Dimension(DjtDiagramPanel.this.getWidth(), vHead != null ? vHead.getPreferredSize().height : 20);
			}

			protected void paintComponent(Graphics aG) {
				DjtTimeLine vTL = iSheet.getTimeLine();
				long vFirst = vTL.getFirstTimeUnit();
				long vLast = vTL.getLastTimeUnit();
				Calendar vDay = vTL.getTime(vFirst, 2);
				long vEvery = Math.max(1, ((vLast - vFirst) / 86400000L + 1) * 90 / Math.max(1, getWidth()));
				aG.setColor(Color.black);
				for (int i = 0; vDay.getTimeInMillis() <= vLast; i++, vDay.add(Calendar.DATE, 1)) {
					int vX = x(vDay.getTimeInMillis(), vFirst, vLast);
					aG.drawLine(vX, getHeight() - 4, vX, getHeight());
					if (i % vEvery == 0) {
						aG.drawString(String.format("%1$td/%1$tm/%1$tY", vDay), vX + 2, getHeight() - 4);
					}
				}
			}
		};
	}

	protected void paintComponent(Graphics aG) {
		aG.setColor(getBackground());
		aG.fillRect(0, 0, getWidth(), getHeight());
		DjtTimeLine vTL = iSheet.getTimeLine();
		long vFirst = vTL.getFirstTimeUnit();
		long vLast = vTL.getLastTimeUnit();
		if (iShowWeekends) {
			Calendar vDay = vTL.getTime(vFirst, 2);
			aG.setColor(new Color(240, 240, 240));
			while (vDay.getTimeInMillis() < vLast) {
				int vDow = vDay.get(Calendar.DAY_OF_WEEK);
				long vStart = vDay.getTimeInMillis();
				vDay.add(Calendar.DATE, 1);
				if (vDow == Calendar.SATURDAY || vDow == Calendar.SUNDAY) {
					int vX = x(vStart, vFirst, vLast);
					aG.fillRect(vX, 0, Math.max(1, x(vDay.getTimeInMillis(), vFirst, vLast) - vX), getHeight());
				}
			}
		}
		int vRowH = iSheet.getTable().getRowHeight();
		DjtTableEntry[] vRows = iSheet.getTable().getRows();
		for (int i = 0; i < vRows.length; i++) {
			if (!(vRows[i] instanceof DjtDiagram)) {
				continue;
			}
			int vY = i * vRowH;
			for (DjtDiagramEntry vE : ((DjtDiagram) vRows[i]).getEntries()) {
				Calendar vStart = vE.getStartTime();
				Calendar vEnd = vE.getEndTime();
				if (vStart == null || vEnd == null) {
					continue;
				}
				int vX1 = x(vStart.getTimeInMillis(), vFirst, vLast);
				int vX2 = x(vEnd.getTimeInMillis(), vFirst, vLast);
				aG.setColor(vE.getBackground());
				if (vX2 <= vX1) {
					aG.fillOval(vX1 - vRowH / 4, vY + vRowH / 4, vRowH / 2, vRowH / 2);
				} else {
					aG.fillRect(vX1, vY + 2, vX2 - vX1, vRowH - 4);
					aG.setColor(Color.darkGray);
					aG.drawRect(vX1, vY + 2, vX2 - vX1, vRowH - 4);
					if (vE.getName() != null) {
						aG.create(vX1, vY, vX2 - vX1, vRowH).drawString(vE.getName(), 3, vRowH - 5);
					}
				}
				if (iShowAnnotations && vE.getAnnotationTitle() != null) {
					aG.setColor(Color.black);
					aG.drawString(vE.getAnnotationTitle(), Math.max(vX1, vX2) + 4, vY + vRowH - 4);
				}
			}
		}
	}
}
