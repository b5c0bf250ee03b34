package Telbetix.smeui.uidatastructure.uitreexml;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smeui.uidatastructure.UIXmlMessagesObject;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Albero della risposta XML: sotto la radice un elemento Oggetto per nodo, annidati come i nodi
 * (il nodo radice non e' scritto, solo i suoi figli); i nodi senza figli hanno Leaf="Yes".
 */
public class UITreeXmlObject {

	private UITreeNode iRoot = null;
	private String iTitolo1 = "";
	private String iTitolo2 = "";
	private String iFun = "";
	private String iServizio = "";
	private UIXmlMessagesObject iMessages = null;

	public UITreeNode getRoot() {
		return iRoot;
	}

	public void setRoot(UITreeNode aRoot) {
		iRoot = aRoot;
	}

	public void setTitolo1(String aTitolo1) {
		iTitolo1 = aTitolo1 == null ? "" : aTitolo1;
	}

	public void setTitolo2(String aTitolo2) {
		iTitolo2 = aTitolo2 == null ? "" : aTitolo2;
	}

	public void setFun(String aFun) {
		iFun = aFun == null ? "" : aFun;
	}

	public void setServizio(String aServizio) {
		iServizio = aServizio == null ? "" : aServizio;
	}

	public void setUIXmlMessagesObject(UIXmlMessagesObject aMessages) {
		iMessages = aMessages;
	}

	public String getXml() {
		Document vDoc = DocumentHelper.createDocument();
		Element vRoot = vDoc.addElement(UIGridXmlObject.ROOT);
		// The first title is written twice, as the root text and as the service's first title.
		vRoot.addAttribute(UIXmlUtilities.TESTO, iTitolo1);
		Element vService = vRoot.addElement(UIXmlUtilities.SERVICE);
		vService.addAttribute(UIXmlUtilities.TITOLO_1, iTitolo1);
		vService.addAttribute(UIXmlUtilities.TITOLO_2, iTitolo2);
		vService.addAttribute(UIXmlUtilities.FUNZIONE, iFun);
		vService.addAttribute("Servizio", iServizio);
		// The root node's own Oggetto is never written; with no root only the service and messages
		// remain.
		if (iRoot != null)
			for (UITreeNode vChild : iRoot.getChildren())
				addNode(vRoot, vChild);
		// Messages come after all the nodes and only when there is at least one.
		if (iMessages != null && !iMessages.getMessages().isEmpty())
			vRoot.add(iMessages.getXml());
		return vDoc.asXML();
	}

	private void addNode(Element aParent, UITreeNode aNode) {
		Oggetto vOgg = aNode.getOggetto();
		Element vEl = aParent.addElement(UIXmlUtilities.OGGETTO);
		// Null fields are written as empty attributes.
		vEl.addAttribute(UIXmlUtilities.TIPO, nvl(vOgg.getTipo()));
		vEl.addAttribute(UIXmlUtilities.PARAMETRO, nvl(vOgg.getParametro()));
		vEl.addAttribute(UIXmlUtilities.CODICE, nvl(vOgg.getCodice()));
		vEl.addAttribute(UIXmlUtilities.TESTO, nvl(vOgg.getDescrizione()));
		// Leaf is set only on nodes with no children; recursion goes as deep as the tree.
		if (aNode.getChildren().isEmpty())
			vEl.addAttribute(UIXmlUtilities.LEAF, "Yes");
		for (UITreeNode vChild : aNode.getChildren())
			addNode(vEl, vChild);
	}

	private static String nvl(String aValue) {
		return aValue == null ? "" : aValue;
	}
}
