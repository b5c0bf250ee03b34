/*
 * Stand-in for the outside library com.touchgraph (graph layout and link browser), which no registry serves.
 * The layout engine is not rebuilt: nodes stay where they are placed; the panel draws the visible nodes
 * and edges, tracks the node or edge under the mouse, the selection and the locality around a node.
 * LBEdge: an edge of the link browser between two LBNodes.
 */
package com.touchgraph.linkbrowser;

import com.touchgraph.graphlayout.Edge;

public class LBEdge extends Edge {

	public LBEdge(LBNode aFrom, LBNode aTo, int aLength) {
		super(aFrom, aTo, aLength);
	}
}
