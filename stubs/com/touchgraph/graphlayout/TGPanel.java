/*
 * Stand-in for the outside library com.touchgraph (graph layout and link browser), which no registry serves.
 * The layout engine is not rebuilt: nodes stay where they are placed; the panel draws the visible nodes
 * and edges, tracks the node or edge under the mouse, the selection and the locality around a node.
 * TGPanel: the panel that shows a GraphEltSet.
 */
package com.touchgraph.graphlayout;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import com.touchgraph.graphlayout.graphelements.GraphEltSet;

public class TGPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private final GraphEltSet iGES = new GraphEltSet();
	private Node iSelect;
	private Node iMouseOverN;
	private Edge iMouseOverE;
	private boolean iMaintainMouseOver = false;
	private Point iOffset = new Point(0, 0);

	public TGPanel() {
		setBackground(Color.white);
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent aEvent) {
				if (!iMaintainMouseOver) {
					Node vN = nodeAt(aEvent.getPoint());
					Edge vE = vN == null ? edgeAt(aEvent.getPoint()) : null;
					if (vN != iMouseOverN || vE != iMouseOverE) {
						iMouseOverN = vN;
						iMouseOverE = vE;
						repaint();
					}
				}
			}
		});
	}

	public GraphEltSet getGES() {
		return iGES;
	}

	/** Shift of the whole drawing (used when the background is dragged). */
	public Point getOffset() {
		return new Point(iOffset);
	}

	public void setOffset(Point aOffset) {
		iOffset = new Point(aOffset);
		repaint();
	}

	private Rectangle bounds(Node aNode) {
		FontMetrics vFm = getFontMetrics(aNode.getFont());
		String vLabel = aNode.getLabel() != null ? aNode.getLabel() : "";
		int vW = vFm.stringWidth(vLabel) + 12;
		int vH = vFm.getHeight() + 6;
		Point vP = aNode.getLocation();
		return new Rectangle(vP.x + iOffset.x - vW / 2, vP.y + iOffset.y - vH / 2, vW, vH);
	}

	Node nodeAt(Point aP) {
		Node vRet = null;
		for (Node vN : iGES.getNodes()) {
			if (vN.isVisible() && bounds(vN).contains(aP)) {
				vRet = vN;
			}
		}
		return vRet;
	}

	Edge edgeAt(Point aP) {
		for (Edge vE : iGES.getEdges()) {
			if (vE.isVisible() && line(vE).ptSegDist(aP) < 4) {
				return vE;
			}
		}
		return null;
	}

	private Line2D line(Edge aE) {
		Point vA = aE.getFrom().getLocation();
		Point vB = aE.getTo().getLocation();
		return new Line2D.Double(vA.x + iOffset.x, vA.y + iOffset.y, vB.x + iOffset.x, vB.y + iOffset.y);
	}

	public Node getMouseOverN() {
		return iMouseOverN;
	}

	public void setMouseOverN(Node aNode) {
		iMouseOverN = aNode;
	}

	public Edge getMouseOverE() {
		return iMouseOverE;
	}

	public void setMouseOverE(Edge aEdge) {
		iMouseOverE = aEdge;
	}

	/** While true the node/edge under the mouse is not updated (e.g. while a popup is open). */
	public void setMaintainMouseOver(boolean aFlag) {
		iMaintainMouseOver = aFlag;
	}

	public Node getSelect() {
		return iSelect;
	}

	public void setSelect(Node aNode) {
		iSelect = aNode;
		repaint();
	}

	public void clearSelect() {
		iSelect = null;
		repaint();
	}

	/** Shows only the nodes at most aRadius edges away from aNode, and the edges between them. */
	public void setLocale(Node aNode, int aRadius) {
		Map<Node, Integer> vDist = new HashMap<Node, Integer>();
		List<Node> vQueue = new ArrayList<Node>();
		vDist.put(aNode, 0);
		vQueue.add(aNode);
		for (int i = 0; i < vQueue.size(); i++) {
			Node vN = vQueue.get(i);
			int vD = vDist.get(vN);
			if (vD >= aRadius) {
				continue;
			}
			for (Edge vE : iGES.getEdges(vN)) {
				Node vO = vE.getOtherEndpt(vN);
				if (!vDist.containsKey(vO)) {
					vDist.put(vO, vD + 1);
					vQueue.add(vO);
				}
			}
		}
		for (Node vN : iGES.getNodes()) {
			vN.setVisible(vDist.containsKey(vN));
		}
		for (Edge vE : iGES.getEdges()) {
			vE.setVisible(vE.getFrom().isVisible() && vE.getTo().isVisible());
		}
		repaint();
	}

	/** Makes the neighbours of aNode and their edges visible. */
	public void expandNode(Node aNode) {
		for (Edge vE : iGES.getEdges(aNode)) {
			vE.getOtherEndpt(aNode).setVisible(true);
			vE.setVisible(true);
		}
		repaint();
	}

	/** Hides aNode and its edges, unless it is aSelect (the node that must stay shown). */
	public void hideNode(Node aNode, Node aSelect) {
		if (aNode == null || aNode == aSelect) {
			return;
		}
		aNode.setVisible(false);
		for (Edge vE : iGES.getEdges(aNode)) {
			vE.setVisible(false);
		}
		if (iMouseOverN == aNode) {
			iMouseOverN = null;
		}
		repaint();
	}

	public void hideEdge(Edge aEdge) {
		if (aEdge != null) {
			aEdge.setVisible(false);
			repaint();
		}
	}

	/** No layout runs here, so there is nothing to damp: only repaints. */
	public void resetDamper() {
		repaint();
	}

	public void clearAll() {
		iGES.clearAll();
		iMouseOverN = null;
		iMouseOverE = null;
		repaint();
	}

	/** Brings the drawing back to its origin. */
	public void fireResetEvent() {
		iOffset = new Point(0, 0);
		repaint();
	}

	protected void paintComponent(Graphics aG) {
		super.paintComponent(aG);
		Graphics2D vG = (Graphics2D) aG;
		for (Edge vE : iGES.getEdges()) {
			if (vE.isVisible()) {
				vG.setColor(vE.getColor());
				vG.setStroke(new BasicStroke(vE == iMouseOverE ? 3f : 1f));
				vG.draw(line(vE));
			}
		}
		vG.setStroke(new BasicStroke(1f));
		for (Node vN : iGES.getNodes()) {
			if (!vN.isVisible()) {
				continue;
			}
			Rectangle vR = bounds(vN);
			vG.setColor(vN.getBackColor());
			vG.fillRoundRect(vR.x, vR.y, vR.width, vR.height, 8, 8);
			if (vN == iSelect || vN == iMouseOverN) {
				vG.setColor(vN == iSelect ? Color.red : Color.black);
				vG.drawRoundRect(vR.x, vR.y, vR.width, vR.height, 8, 8);
			}
			vG.setColor(vN.getTextColor());
			vG.setFont(vN.getFont());
			FontMetrics vFm = vG.getFontMetrics();
			vG.drawString(vN.getLabel() != null ? vN.getLabel() : "", vR.x + 6, vR.y + 3 + vFm.getAscent());
		}
	}
}
