/*
 * Stand-in for the outside library com.touchgraph (graph layout and link browser), which no registry serves.
 * The layout engine is not rebuilt: nodes stay where they are placed; the panel draws the visible nodes
 * and edges, tracks the node or edge under the mouse, the selection and the locality around a node.
 * RotateScroll: a drag that turns the whole graph around the centre of the panel by the angle the
 * mouse sweeps.
 */
package com.touchgraph.graphlayout.interaction;

import java.awt.Point;
import java.awt.event.MouseEvent;

import com.touchgraph.graphlayout.Node;
import com.touchgraph.graphlayout.TGPanel;

public class RotateScroll {

	private final TGAbstractDragUI iRotateUI;

	public RotateScroll(TGPanel aPanel) {
		iRotateUI = new TGAbstractDragUI(aPanel) {
			private double iLastAngle;

			private double angle(MouseEvent aEvent) {
				return Math.atan2(aEvent.getY() - tgPanel.getHeight() / 2.0, aEvent.getX() - tgPanel.getWidth() / 2.0);
			}

			protected void preActivate(MouseEvent aEvent) {
				iLastAngle = angle(aEvent);
			}

			protected void mouseDragged(MouseEvent aEvent) {
				double vAngle = angle(aEvent);
				double vDelta = vAngle - iLastAngle;
				iLastAngle = vAngle;
				Point vOff = tgPanel.getOffset();
				double vCx = tgPanel.getWidth() / 2.0 - vOff.x;
				double vCy = tgPanel.getHeight() / 2.0 - vOff.y;
				double vCos = Math.cos(vDelta);
				double vSin = Math.sin(vDelta);
				for (Node vN : tgPanel.getGES().getNodes()) {
					Point vP = vN.getLocation();
					double vX = vP.x - vCx;
					double vY = vP.y - vCy;
					vN.setLocation(new Point((int) Math.round(vCx + vX * vCos - vY * vSin), (int) Math.round(vCy + vX * vSin + vY * vCos)));
				}
				tgPanel.repaint();
			}
		};
	}

	public TGAbstractDragUI getRotateDragUI() {
		return iRotateUI;
	}
}
