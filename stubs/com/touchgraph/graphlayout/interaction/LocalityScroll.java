/*
 * Stand-in for the outside library com.touchgraph (graph layout and link browser), which no registry serves.
 * The layout engine is not rebuilt: nodes stay where they are placed; the panel draws the visible nodes
 * and edges, tracks the node or edge under the mouse, the selection and the locality around a node.
 * LocalityScroll: how many edges away from the selected node the shown locality reaches.
 */
package com.touchgraph.graphlayout.interaction;

public class LocalityScroll {

	private int iRadius = 2;

	public int getRadius() {
		return iRadius;
	}
}
