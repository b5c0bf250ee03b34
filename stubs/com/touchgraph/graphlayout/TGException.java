/*
 * Stand-in for the outside library com.touchgraph (graph layout and link browser), which no registry serves.
 * The layout engine is not rebuilt: nodes stay where they are placed; the panel draws the visible nodes
 * and edges, tracks the node or edge under the mouse, the selection and the locality around a node.
 * TGException: a failure while building a graph, with a numeric reason.
 */
package com.touchgraph.graphlayout;

public class TGException extends Exception {

	private static final long serialVersionUID = 1L;
	private final int iId;

	public TGException(int aId, String aMessage) {
		super(aMessage);
		iId = aId;
	}

	public int getId() {
		return iId;
	}
}
