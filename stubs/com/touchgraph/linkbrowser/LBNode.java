/*
 * Stand-in for the outside library com.touchgraph (graph layout and link browser), which no registry serves.
 * The layout engine is not rebuilt: nodes stay where they are placed; the panel draws the visible nodes
 * and edges, tracks the node or edge under the mouse, the selection and the locality around a node.
 * LBNode: a node of the link browser, with a URL and a hint text shown when the mouse is over it.
 */
package com.touchgraph.linkbrowser;

import com.touchgraph.graphlayout.Node;

public class LBNode extends Node {

	private String iURL;
	private String iHint = "";
	private int iHintWidth = 300;
	private boolean iHintIsHTML = false;

	public LBNode(String aId, String aLabel, String aURL, int aType) {
		super(aId, aLabel, aType);
		iURL = aURL;
	}

	public String getURL() {
		return iURL;
	}

	public void setURL(String aURL) {
		iURL = aURL;
	}

	/**
	 * Ignored here, as are setURLIsXML and setHintHeight; TouchGraph's LBNode stores them.
	 */
	public void setURLIsLocal(boolean aFlag) {
	}

	public void setURLIsXML(boolean aFlag) {
	}

	public String getHint() {
		return iHint;
	}

	public void setHint(String aHint) {
		iHint = aHint;
	}

	public int getHintWidth() {
		return iHintWidth;
	}

	public void setHintWidth(int aWidth) {
		iHintWidth = aWidth;
	}

	public void setHintHeight(int aHeight) {
	}

	public boolean getHintIsHTML() {
		return iHintIsHTML;
	}

	public void setHintIsHTML(boolean aFlag) {
		iHintIsHTML = aFlag;
	}
}
