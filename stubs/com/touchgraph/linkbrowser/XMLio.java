/*
 * Stand-in for the outside library com.touchgraph (graph layout and link browser), which no registry serves.
 * The layout engine is not rebuilt: nodes stay where they are placed; the panel draws the visible nodes
 * and edges, tracks the node or edge under the mouse, the selection and the locality around a node.
 * XMLio: base of the readers that fill a GraphEltSet from an XML graph; keeps the graph's parameters.
 */
package com.touchgraph.linkbrowser;

import java.io.InputStream;
import java.util.Hashtable;

import com.touchgraph.graphlayout.graphelements.GraphEltSet;

import net.n3.nanoxml.IXMLElement;

public abstract class XMLio {

	protected GraphEltSet graphEltSet;
	protected Hashtable<String, String> parameterHash = new Hashtable<String, String>();

	public XMLio(GraphEltSet aSet) {
		graphEltSet = aSet;
	}

	/** Attribute aName read as "true"/"false" (any case); aDefault when missing. */
	protected boolean getBooleanAttr(IXMLElement aElement, String aName, boolean aDefault) {
		String vValue = aElement.getAttribute(aName, null);
		return vValue == null ? aDefault : vValue.equalsIgnoreCase("true");
	}

	/** Reads a graph from a stream named aFileName (the name tells how it is packed), then starts aAfterReading. */
	public abstract void read(String aFileName, InputStream aIn, Thread aAfterReading) throws Exception;

	/** Reads a graph from aIn, then starts aAfterReading. */
	public abstract void read(InputStream aIn, Thread aAfterReading) throws Exception;
}
