/*
 * Stand-in for the outside library com.touchgraph (graph layout and link browser), which no registry serves.
 * The layout engine is not rebuilt: nodes stay where they are placed; the panel draws the visible nodes
 * and edges, tracks the node or edge under the mouse, the selection and the locality around a node.
 * TGAbstractDragUI: a drag started by a mouse press: it follows the mouse on the panel until release.
 */
package com.touchgraph.graphlayout.interaction;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import com.touchgraph.graphlayout.TGPanel;

public abstract class TGAbstractDragUI {

	protected final TGPanel tgPanel;
	private final MouseAdapter iListener = new MouseAdapter() {
		public void mouseDragged(MouseEvent aEvent) {
			TGAbstractDragUI.this.mouseDragged(aEvent);
		}

		public void mouseReleased(MouseEvent aEvent) {
			TGAbstractDragUI.this.mouseReleased(aEvent);
			tgPanel.removeMouseListener(this);
			tgPanel.removeMouseMotionListener(this);
		}
	};

	protected TGAbstractDragUI(TGPanel aPanel) {
		tgPanel = aPanel;
	}

	/** Starts the drag from the press aEvent. */
	public void activate(MouseEvent aEvent) {
		preActivate(aEvent);
		tgPanel.addMouseListener(iListener);
		tgPanel.addMouseMotionListener(iListener);
	}

	protected abstract void preActivate(MouseEvent aEvent);

	protected abstract void mouseDragged(MouseEvent aEvent);

	protected void mouseReleased(MouseEvent aEvent) {
	}
}
