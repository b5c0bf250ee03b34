/*
 * Stand-in for the outside library com.touchgraph (graph layout and link browser), which no registry serves.
 * The layout engine is not rebuilt: nodes stay where they are placed; the panel draws the visible nodes
 * and edges, tracks the node or edge under the mouse, the selection and the locality around a node.
 * Edge: a link between two nodes, with a length, a color, a type and a visibility.
 */
package com.touchgraph.graphlayout;

import java.awt.Color;

public class Edge {

	public static final Color DEFAULT_COLOR = Color.decode("#0000B0");

	private final Node iFrom;
	private final Node iTo;
	private final int iLength;
	private Color iColor = DEFAULT_COLOR;
	private int iType = 0;
	private boolean iVisible = false;

	public Edge(Node aFrom, Node aTo, int aLength) {
		iFrom = aFrom;
		iTo = aTo;
		iLength = aLength;
	}

	public Node getFrom() {
		return iFrom;
	}

	public Node getTo() {
		return iTo;
	}

	/** The node at the other end from aNode. */
	public Node getOtherEndpt(Node aNode) {
		return aNode == iFrom ? iTo : iFrom;
	}

	public int getLength() {
		return iLength;
	}

	public Color getColor() {
		return iColor;
	}

	public void setColor(Color aColor) {
		iColor = aColor;
	}

	public int getType() {
		return iType;
	}

	public void setType(int aType) {
		iType = aType;
	}

	public boolean isVisible() {
		return iVisible;
	}

	public void setVisible(boolean aVisible) {
		iVisible = aVisible;
	}
}
