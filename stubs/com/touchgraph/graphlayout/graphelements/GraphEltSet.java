/*
 * Stand-in for the outside library com.touchgraph (graph layout and link browser), which no registry serves.
 * The layout engine is not rebuilt: nodes stay where they are placed; the panel draws the visible nodes
 * and edges, tracks the node or edge under the mouse, the selection and the locality around a node.
 * GraphEltSet: the nodes (unique by id) and edges of a graph.
 */
package com.touchgraph.graphlayout.graphelements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.touchgraph.graphlayout.Edge;
import com.touchgraph.graphlayout.Node;
import com.touchgraph.graphlayout.TGException;

public class GraphEltSet {

	private final Map<String, Node> iNodes = new LinkedHashMap<String, Node>();
	private final List<Edge> iEdges = new ArrayList<Edge>();

	/** Adds a node; a node without id or with an id already present is refused. */
	public void addNode(Node aNode) throws TGException {
		if (aNode.getID() == null) {
			throw new TGException(3, "node has no ID");
		}
		if (iNodes.containsKey(aNode.getID())) {
			throw new TGException(1, "node ID '" + aNode.getID() + "' already exists.");
		}
		iNodes.put(aNode.getID(), aNode);
	}

	public Node findNode(String aId) {
		return aId == null ? null : iNodes.get(aId);
	}

	public void addEdge(Edge aEdge) {
		if (!iEdges.contains(aEdge)) {
			iEdges.add(aEdge);
		}
	}

	public List<Node> getNodes() {
		return new ArrayList<Node>(iNodes.values());
	}

	public List<Edge> getEdges() {
		return new ArrayList<Edge>(iEdges);
	}

	/** Edges that touch aNode. */
	public List<Edge> getEdges(Node aNode) {
		List<Edge> vRet = new ArrayList<Edge>();
		for (Edge vE : iEdges) {
			if (vE.getFrom() == aNode || vE.getTo() == aNode) {
				vRet.add(vE);
			}
		}
		return vRet;
	}

	public void clearAll() {
		iNodes.clear();
		iEdges.clear();
	}
}
