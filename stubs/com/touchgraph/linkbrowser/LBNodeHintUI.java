/*
 * Stand-in for the outside library com.touchgraph (graph layout and link browser), which no registry serves.
 * The layout engine is not rebuilt: nodes stay where they are placed; the panel draws the visible nodes
 * and edges, tracks the node or edge under the mouse, the selection and the locality around a node.
 * LBNodeHintUI: while active, shows the hint of the LBNode under the mouse as the panel's tool tip
 * (HTML hints as they are, plain hints as text).
 */
package com.touchgraph.linkbrowser;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import com.touchgraph.graphlayout.Node;
import com.touchgraph.graphlayout.TGPanel;

public class LBNodeHintUI {

	private final TGLinkBrowser iBrowser;
	private boolean iActive = false;
	private final MouseMotionAdapter iListener = new MouseMotionAdapter() {
		public void mouseMoved(MouseEvent aEvent) {
			TGPanel vPanel = iBrowser.getTGPanel();
			Node vN = vPanel.getMouseOverN();
			String vHint = null;
			if (vN instanceof LBNode && ((LBNode) vN).getHint() != null && ((LBNode) vN).getHint().length() > 0) {
				LBNode vLB = (LBNode) vN;
				vHint = vLB.getHintIsHTML() || vLB.getHint().startsWith("<html>") ? vLB.getHint()
						: "<html><body style='width:" + vLB.getHintWidth() + "px'>" + escape(vLB.getHint()) + "</body></html>";
			}
			vPanel.setToolTipText(vHint);
		}
	};

	public LBNodeHintUI(TGLinkBrowser aBrowser) {
		iBrowser = aBrowser;
	}

	private static String escape(String aText) {
		return aText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
	}

	public void activate() {
		if (!iActive) {
			iBrowser.getTGPanel().addMouseMotionListener(iListener);
			iActive = true;
		}
	}

	public void deactivate() {
		if (iActive) {
			iBrowser.getTGPanel().removeMouseMotionListener(iListener);
			iBrowser.getTGPanel().setToolTipText(null);
			iActive = false;
		}
	}
}
