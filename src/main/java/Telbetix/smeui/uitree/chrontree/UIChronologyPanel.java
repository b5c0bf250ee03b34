package Telbetix.smeui.uitree.chrontree;

import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uitree.UITreePanel;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Cronologia delle funzioni eseguite come albero: le voci (Oggetto con l'istante Time in
 * millisecondi) sono raggruppate in Oggi, Ultima settimana e Precedenti, dalla piu' recente.
 */
public class UIChronologyPanel extends UITreePanel {

	private static final long serialVersionUID = 1L;

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms.
	 */
	public static final long DAY_IN_MILLIS = 24L * 60L * 60L * 1000L;
	public static final long WEEK_IN_MILLIS = 7L * DAY_IN_MILLIS;

	private Element iChronologyRoot;
	private final String iLevel;

	public UIChronologyPanel(AbstractModulePanel aModule, Element aChronologyRoot, String aLevel) {
		// The super constructor builds an empty tree; the real content comes from
		// filterTreeContent() below, once iLevel is set.
		super(aModule, null, false, true, null, false, "Cronologia");
		iChronologyRoot = aChronologyRoot;
		iLevel = aLevel;
		filterTreeContent();
	}

	/** Ricostruisce l'albero dalla cronologia della sessione. */
	public void filterTreeContent() {
		// The session document, when present, replaces the root given to the constructor.
		if (MainGuiFrame.CHRONOLOGY_DOCUMENT != null)
			iChronologyRoot = MainGuiFrame.CHRONOLOGY_DOCUMENT.getRootElement();
		filterTreeContent(getCurrentChronologyAsTreeXML().getRootElement());
	}

	private static long getTime(Element aEl) {
		try {
			// A missing or non-numeric Time counts as 0, so the item sorts last and lands in
			// Precedenti.
			return Long.parseLong(aEl.attributeValue("Time", "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** La cronologia raggruppata per periodo, come albero XML. */
	public Document getCurrentChronologyAsTreeXML() {
		Document vDoc = DocumentHelper.createDocument();
		Element vRoot = vDoc.addElement("Base");
		vRoot.addAttribute(UIXmlUtilities.TESTO, "Cronologia");
		vRoot.addElement("Header").addElement("Livello").addAttribute("Caratteristiche", iLevel);
		Element[] vGroups = { group(vRoot, "Oggi"), group(vRoot, "Ultima settimana"), group(vRoot, "Precedenti") };
		List<Element> vItems = new ArrayList<Element>();
		if (iChronologyRoot != null)
			for (Iterator<?> vIt = iChronologyRoot.elementIterator(UIXmlUtilities.OGGETTO); vIt.hasNext();)
				vItems.add((Element) vIt.next());
		Collections.sort(vItems, new Comparator<Element>() {
			public int compare(Element a, Element b) {
				// b is compared before a, which puts the newest item first.
				return Long.compare(getTime(b), getTime(a));
			}
		});
		long vNow = System.currentTimeMillis();
		for (Element vItem : vItems) {
			// An item from 3 days ago has an age of 259,200,000 ms, which is at least one day and
			// under a week, so it goes to group 1. A future Time gives a negative age and falls in
			// Oggi.
			long vAge = vNow - getTime(vItem);
			// A copy is added because an element that still belongs to the chronology cannot be
			// given a second parent.
			vGroups[vAge < DAY_IN_MILLIS ? 0 : vAge < WEEK_IN_MILLIS ? 1 : 2].add(vItem.createCopy());
		}
		// Empty groups are removed so the tree shows no empty headings.
		for (Element vGroup : vGroups)
			if (vGroup.elements().isEmpty())
				vGroup.detach();
		return vDoc;
	}

	private static Element group(Element aRoot, String aText) {
		Element vEl = aRoot.addElement(UIXmlUtilities.OGGETTO);
		// The empty Tipo keeps the tree module's right-click menu off group nodes.
		vEl.addAttribute(UIXmlUtilities.TIPO, "");
		vEl.addAttribute(UIXmlUtilities.PARAMETRO, "");
		vEl.addAttribute(UIXmlUtilities.CODICE, aText);
		vEl.addAttribute(UIXmlUtilities.TESTO, aText);
		return vEl;
	}
}
