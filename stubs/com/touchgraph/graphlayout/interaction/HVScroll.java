/*
 * Stand-in for the outside library com.touchgraph (graph layout and link browser), which no registry serves.
 * The layout engine is not rebuilt: nodes stay where they are placed; the panel draws the visible nodes
 * and edges, tracks the node or edge under the mouse, the selection and the locality around a node.
 * HVScroll: moves the drawing of a TGPanel: two scroll bars, a background drag and a click that brings the
 * clicked point to the centre.
 */
package com.touchgraph.graphlayout.interaction;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JScrollBar;

import com.touchgraph.graphlayout.TGPanel;

public class HVScroll {

	private static final int RANGE = 2000;
	private final TGPanel iPanel;
	private final JScrollBar iVertical = new JScrollBar(JScrollBar.VERTICAL, 0, 100, -RANGE, RANGE);
	private final JScrollBar iHorizontal = new JScrollBar(JScrollBar.HORIZONTAL, 0, 100, -RANGE, RANGE);
	private boolean iSyncing = false;

	private final TGAbstractDragUI iDragUI;
	private final TGAbstractClickUI iCenterUI;

	public HVScroll(TGPanel aPanel) {
		iPanel = aPanel;
		iVertical.addAdjustmentListener(e -> fromBars());
		iHorizontal.addAdjustmentListener(e -> fromBars());
		iDragUI = new TGAbstractDragUI(aPanel) {
			private Point iLast;

			protected void preActivate(MouseEvent aEvent) {
				iLast = aEvent.getPoint();
			}

			protected void mouseDragged(MouseEvent aEvent) {
				Point vOff = tgPanel.getOffset();
				vOff.translate(aEvent.getX() - iLast.x, aEvent.getY() - iLast.y);
				iLast = aEvent.getPoint();
				setOffset(vOff);
			}
		};
		iCenterUI = new TGAbstractClickUI() {
			public void mouseClicked(MouseEvent aEvent) {
				Point vOff = iPanel.getOffset();
				vOff.translate(iPanel.getWidth() / 2 - aEvent.getX(), iPanel.getHeight() / 2 - aEvent.getY());
				setOffset(vOff);
			}
		};
	}

	private void fromBars() {
		if (!iSyncing) {
			iPanel.setOffset(new Point(-iHorizontal.getValue(), -iVertical.getValue()));
		}
	}

	private void setOffset(Point aOffset) {
		iPanel.setOffset(aOffset);
		iSyncing = true;
		iHorizontal.setValue(-aOffset.x);
		iVertical.setValue(-aOffset.y);
		iSyncing = false;
	}

	public TGAbstractDragUI getHVDragUI() {
		return iDragUI;
	}

	public TGAbstractClickUI getHVScrollToCenterUI() {
		return iCenterUI;
	}

	public JScrollBar getVerticalSB() {
		return iVertical;
	}

	public JScrollBar getHorizontalSB() {
		return iHorizontal;
	}
}
