/*
 * Stand-in for the outside library com.touchgraph (graph layout and link browser), which no registry serves.
 * The layout engine is not rebuilt: nodes stay where they are placed; the panel draws the visible nodes
 * and edges, tracks the node or edge under the mouse, the selection and the locality around a node.
 * TGAbstractClickUI: an action run on a single mouse click on the panel.
 */
package com.touchgraph.graphlayout.interaction;

import java.awt.event.MouseEvent;

public abstract class TGAbstractClickUI {

	public abstract void mouseClicked(MouseEvent aEvent);
}
