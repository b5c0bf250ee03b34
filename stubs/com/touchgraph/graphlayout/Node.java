/*
 * Stand-in for the outside library com.touchgraph (graph layout and link browser), which no registry serves.
 * The layout engine is not rebuilt: nodes stay where they are placed; the panel draws the visible nodes
 * and edges, tracks the node or edge under the mouse, the selection and the locality around a node.
 * Node: a node of the graph with an id, a label, a position and how it is drawn.
 */
package com.touchgraph.graphlayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;

public class Node {

	public static final Font TEXT_FONT = new Font("SansSerif", Font.PLAIN, 10);

	private final String iId;
	private String iLabel;
	private int iType;
	private Point iLocation = new Point(0, 0);
	private boolean iVisible = false;
	private Color iBackColor = new Color(208, 96, 0);
	private Color iTextColor = Color.white;
	private Font iFont = TEXT_FONT;

	public Node(String aId, String aLabel, int aType) {
		iId = aId;
		iLabel = aLabel;
		iType = aType;
	}

	public String getID() {
		return iId;
	}

	public String getLabel() {
		return iLabel;
	}

	public void setLabel(String aLabel) {
		iLabel = aLabel;
	}

	public int getType() {
		return iType;
	}

	public void setType(int aType) {
		iType = aType;
	}

	public Point getLocation() {
		return new Point(iLocation);
	}

	public void setLocation(Point aLocation) {
		iLocation = new Point(aLocation);
	}

	public boolean isVisible() {
		return iVisible;
	}

	public void setVisible(boolean aVisible) {
		iVisible = aVisible;
	}

	public Color getBackColor() {
		return iBackColor;
	}

	public void setBackColor(Color aColor) {
		iBackColor = aColor;
	}

	public Color getTextColor() {
		return iTextColor;
	}

	public void setTextColor(Color aColor) {
		iTextColor = aColor;
	}

	public Font getFont() {
		return iFont;
	}

	public void setFont(Font aFont) {
		iFont = aFont;
	}
}
