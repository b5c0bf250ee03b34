package Telbetix.smeui.uigraph;

import com.touchgraph.linkbrowser.LBNode;

import java.awt.Font;
import java.util.ArrayList;

/**
 * Nodo del grafo: puo' rappresentare un oggetto Telbetix (tipo, parametro, codice, descrizione),
 * per il quale il menu del nodo offre le azioni dell'oggetto. Tiene i propri archi.
 */
public class UIGraphNode extends LBNode {

	String iTipo = "";
	String iParametro = "";
	String iCodice = "";
	String iDescrizione = "";
	String iObjIconType = null;
	UIGraphLinkBrowser iBrowser = null;
	private ArrayList<UIGraphEdge> iEdges = new ArrayList<UIGraphEdge>();

	/**
	 * The Telbetix fields stay empty strings and the icon type stays null.
	 */
	public UIGraphNode(String aId, String aLabel, String aURL, int aType) {
		super(aId, aLabel, aURL, aType);
	}

	public UIGraphNode(String aId, String aLabel, String aURL, int aType, String aTipo, String aParametro, String aCodice, String aDescrizione,
			Font aFont, String aObjIconType) {
		this(aId, aLabel, aURL, aType);
		iTipo = aTipo;
		iParametro = aParametro;
		iCodice = aCodice;
		iDescrizione = aDescrizione;
		iObjIconType = aObjIconType;
		setFont(aFont);
	}

	public void setBrowser(UIGraphLinkBrowser aBrowser) {
		iBrowser = aBrowser;
	}

	/**
	 * Called by UIGraphEdge's constructor for both ends. Duplicates are not checked.
	 */
	void addEdge(UIGraphEdge aEdge) {
		iEdges.add(aEdge);
	}

	public int edgeNum() {
		return iEdges.size();
	}

	/**
	 * Valid indexes run from 0 to edgeNum() - 1. Outside that range, get throws
	 * IndexOutOfBoundsException.
	 */
	public UIGraphEdge edgeAt(int aIndex) {
		return iEdges.get(aIndex);
	}
}
