/*
 * Stand-in for the outside library com.touchgraph (graph layout and link browser), which no registry serves.
 * The layout engine is not rebuilt: nodes stay where they are placed; the panel draws the visible nodes
 * and edges, tracks the node or edge under the mouse, the selection and the locality around a node.
 * TGUserInterface: a way of handling the mouse on a TGPanel, switched on and off.
 */
package com.touchgraph.graphlayout.interaction;

public abstract class TGUserInterface {

	public abstract void activate();

	public abstract void deactivate();
}
