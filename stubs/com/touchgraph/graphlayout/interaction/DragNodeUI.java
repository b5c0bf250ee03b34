/*
 * Stand-in for the outside library com.touchgraph (graph layout and link browser), which no registry serves.
 * The layout engine is not rebuilt: nodes stay where they are placed; the panel draws the visible nodes
 * and edges, tracks the node or edge under the mouse, the selection and the locality around a node.
 * DragNodeUI: moves the node under the mouse while it is dragged.
 */
package com.touchgraph.graphlayout.interaction;

import java.awt.Point;
import java.awt.event.MouseEvent;

import com.touchgraph.graphlayout.Node;
import com.touchgraph.graphlayout.TGPanel;

public class DragNodeUI extends TGAbstractDragUI {

	private Node iNode;
	private Point iLast;

	public DragNodeUI(TGPanel aPanel) {
		super(aPanel);
	}

	protected void preActivate(MouseEvent aEvent) {
		iNode = tgPanel.getMouseOverN();
		iLast = aEvent.getPoint();
		tgPanel.setMaintainMouseOver(true);
	}

	protected void mouseDragged(MouseEvent aEvent) {
		if (iNode != null) {
			Point vP = iNode.getLocation();
			vP.translate(aEvent.getX() - iLast.x, aEvent.getY() - iLast.y);
			iNode.setLocation(vP);
			iLast = aEvent.getPoint();
			tgPanel.repaint();
		}
	}

	protected void mouseReleased(MouseEvent aEvent) {
		tgPanel.setMaintainMouseOver(false);
		iNode = null;
	}
}
