package Telbetix.smeui.uigraph;

import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;
import java.net.URL;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Converte un albero di oggetti (elementi "Oggetto" annidati: Tipo, Parametro, Codice, Testo)
 * nel formato del link browser: un nodo per oggetto, con l'oggetto e l'etichetta (testo bianco su
 * arancio), e per ogni
 * figlio un arco di tipo 2 (dal nodo padre). Un documento gia' in formato link browser
 * (NODESET) resta com'e'.
 */
public class UIGraphXMLDriver {

	private URL iSource;

	public UIGraphXMLDriver(URL aSource) {
		iSource = aSource;
	}

	/**
	 * Scrive il grafo nel file indicato.
	 */
	public void produce(URL aDestination) throws Exception {
		Document vSource = new SAXReader().read(iSource);
		// new File(URI) accepts only file: URIs, so any other destination throws
		// IllegalArgumentException.
		UIXmlUtilities.buildXmlFileFromDocument(convert(vSource), new File(aDestination.toURI()));
	}

	public static Document convert(Document aSource) {
		// A root with a NODESET child is returned as the same object, not a copy.
		if (aSource.getRootElement().element("NODESET") != null) {
			return aSource;
		}
		Document vGraph = DocumentHelper.createDocument();
		Element vRoot = vGraph.addElement("TOUCHGRAPH_LB").addAttribute("version", "1.20");
		Element vNodes = vRoot.addElement("NODESET");
		Element vEdges = vRoot.addElement("EDGESET");
		// The one-element array is a counter shared across the recursion, so IDs are unique over
		// the whole tree: N0, N1, ... in preorder.
		addObjects(aSource.getRootElement(), null, vNodes, vEdges, new int[] { 0 });
		return vGraph;
	}

	@SuppressWarnings("unchecked")
	private static void addObjects(Element aParent, String aParentId, Element aNodes, Element aEdges, int[] aCounter) {
		for (Element vObj : (List<Element>) aParent.elements("Oggetto")) {
			// The post-increment runs before x is computed, so N0 gets x=40 and N1 gets x=80.
			String vId = "N" + (aCounter[0]++);
			Element vNode = aNodes.addElement("NODE").addAttribute("nodeID", vId);
			vNode.addElement("Oggetto").addAttribute("Tipo", vObj.attributeValue("Tipo", "")).addAttribute("Parametro", vObj.attributeValue("Parametro", ""))
					.addAttribute("Codice", vObj.attributeValue("Codice", "")).addAttribute("Testo", vObj.attributeValue("Testo", ""));
			// y is 40 times the depth. A top-level Oggetto under the root has depth 1 (y=40), and
			// its child has depth 2 (y=80).
			vNode.addElement("NODE_LOCATION").addAttribute("x", Integer.toString(40 * aCounter[0])).addAttribute("y", Integer.toString(40 * depth(vObj)))
					.addAttribute("visible", "true");
			// Codice is used only when Testo is absent. An empty Testo gives an empty label.
			String vLabel = vObj.attributeValue("Testo", vObj.attributeValue("Codice", ""));
			vNode.addElement("NODE_LABEL").addAttribute("label", vLabel).addAttribute("backColor", "D06000").addAttribute("textColor", "FFFFFF");
			// Top-level objects get no edge. Every other object gets one type 2 edge from its
			// parent.
			if (aParentId != null) {
				aEdges.addElement("EDGE").addAttribute("fromID", aParentId).addAttribute("toID", vId).addAttribute("type", "2")
						.addAttribute("visible", "true");
			}
			addObjects(vObj, vId, aNodes, aEdges, aCounter);
		}
	}

	/**
	 * Counts ancestor elements, so the document root has depth 0.
	 */
	private static int depth(Element aElement) {
		int vDepth = 0;
		for (Element vE = aElement.getParent(); vE != null; vE = vE.getParent()) {
			vDepth++;
		}
		return vDepth;
	}
}
