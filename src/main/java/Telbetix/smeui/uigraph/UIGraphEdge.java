package Telbetix.smeui.uigraph;

import com.touchgraph.linkbrowser.LBEdge;

/**
 * Arco del grafo con descrizione e lunghezza modificabile. Il tipo 2 indica l'arco che arriva
 * dal nodo padre.
 */
public class UIGraphEdge extends LBEdge {

	private String iDescription = null;
	private int iLength;

	public UIGraphEdge(UIGraphNode aFrom, UIGraphNode aTo, int aLength) {
		super(aFrom, aTo, aLength);
		iLength = aLength;
		// The edge registers itself with both end nodes, so each node lists the edges it starts
		// and the edges it ends.
		aFrom.addEdge(this);
		aTo.addEdge(this);
	}

	public String getDescription() {
		return iDescription;
	}

	public void setDescription(String aDescription) {
		iDescription = aDescription;
	}

	@Override
	public int getLength() {
		return iLength;
	}

	public void setLength(int aLength) {
		iLength = aLength;
	}
}
