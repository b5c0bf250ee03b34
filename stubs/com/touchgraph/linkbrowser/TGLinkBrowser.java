/*
 * Stand-in for the outside library com.touchgraph (graph layout and link browser), which no registry serves.
 * The layout engine is not rebuilt: nodes stay where they are placed; the panel draws the visible nodes
 * and edges, tracks the node or edge under the mouse, the selection and the locality around a node.
 * TGLinkBrowser: what the hint handler needs of a link browser: its graph panel.
 */
package com.touchgraph.linkbrowser;

import com.touchgraph.graphlayout.TGPanel;

public interface TGLinkBrowser {

	TGPanel getTGPanel();
}
