/*
 * Stand-in for the outside library com.touchgraph (graph layout and link browser), which no registry serves.
 * The spring layout is not rebuilt: in its place the panel lays the visible nodes out once in rings around
 * the selected node (again when the locality changes); it draws the visible nodes and edges, tracks the
 * node or edge under the mouse, the selection and the locality around a node.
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
	private boolean iLaidOut = false;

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
		iLaidOut = false;
		repaint();
	}

	/** Makes the neighbours of aNode and their edges visible. */
	public void expandNode(Node aNode) {
		for (Edge vE : iGES.getEdges(aNode)) {
			vE.getOtherEndpt(aNode).setVisible(true);
			vE.setVisible(true);
		}
		iLaidOut = false;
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
		iLaidOut = false;
		repaint();
	}

	/** Brings the drawing back to its origin. */
	public void fireResetEvent() {
		iOffset = new Point(0, 0);
		repaint();
	}

	/** Lays the visible nodes out in rings around the selected node (or the first visible one) by their
	 * distance in edges, each subtree in its own sector; nodes out of its reach start sectors of their own. */
	private void layoutNodes() {
		iLaidOut = true;
		Map<Node, List<Node>> vKids = new HashMap<Node, List<Node>>();
		List<Node> vTop = new ArrayList<Node>();
		List<Node> vOrder = new ArrayList<Node>(iGES.getNodes());
		vOrder.add(0, iSelect);
		int vDepth = 1;
		for (Node vRoot : vOrder) {
			if (vRoot == null || !vRoot.isVisible() || vKids.containsKey(vRoot)) {
				continue;
			}
			vTop.add(vRoot);
			vKids.put(vRoot, new ArrayList<Node>());
			Map<Node, Integer> vDist = new HashMap<Node, Integer>();
			List<Node> vQueue = new ArrayList<Node>();
			vQueue.add(vRoot);
			vDist.put(vRoot, 1);
			for (int i = 0; i < vQueue.size(); i++) {
				Node vN = vQueue.get(i);
				for (Edge vE : iGES.getEdges(vN)) {
					Node vO = vE.getOtherEndpt(vN);
					if (vE.isVisible() && vO.isVisible() && !vKids.containsKey(vO)) {
						vKids.put(vO, new ArrayList<Node>());
						vKids.get(vN).add(vO);
						vQueue.add(vO);
						vDist.put(vO, vDist.get(vN) + 1);
						vDepth = Math.max(vDepth, vDist.get(vO));
					}
				}
			}
		}
		Point vCenter = new Point(getWidth() / 2 - iOffset.x, getHeight() / 2 - iOffset.y);
		int vRing = Math.max(70, Math.min(160, (Math.min(getWidth(), getHeight()) / 2 - 30) / vDepth));
		int vAll = 0;
		for (Node vN : vTop) {
			vAll += leaves(vN, vKids);
		}
		double vAngle = 0;
		for (Node vN : vTop) {
			double vWidth = 2 * Math.PI * leaves(vN, vKids) / vAll;
			place(vN, vKids, vCenter, vTop.size() > 1 ? vRing : 0, vRing, vAngle, vAngle + vWidth);
			vAngle += vWidth;
		}
	}

	private static int leaves(Node aNode, Map<Node, List<Node>> aKids) {
		int vCount = 0;
		for (Node vK : aKids.get(aNode)) {
			vCount += leaves(vK, aKids);
		}
		return Math.max(1, vCount);
	}

	private static void place(Node aNode, Map<Node, List<Node>> aKids, Point aCenter, int aRadius, int aRing, double aFrom, double aTo) {
		double vMid = (aFrom + aTo) / 2;
		aNode.setLocation(new Point(aCenter.x + (int) (aRadius * Math.cos(vMid)), aCenter.y + (int) (aRadius * Math.sin(vMid))));
		double vAngle = aFrom;
		int vAll = leaves(aNode, aKids);
		for (Node vK : aKids.get(aNode)) {
			double vWidth = (aTo - aFrom) * leaves(vK, aKids) / vAll;
			place(vK, aKids, aCenter, aRadius + aRing, aRing, vAngle, vAngle + vWidth);
			vAngle += vWidth;
		}
	}

	protected void paintComponent(Graphics aG) {
		super.paintComponent(aG);
		if (!iLaidOut && getWidth() > 0) {
			layoutNodes();
		}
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
