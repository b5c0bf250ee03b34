package Telbetix.smeui.uimap;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Lettore dello script della mappa (elemento root costruito dal modulo):
 * - D.SEZ: una sezione; Nam nome, Img immagine di sfondo, Crd "x,y,larghezza,altezza" in
 *   millesimi, Grid "1" se x,y sono colonna e riga;
 * - G.SEZ: le aree della sezione di pari Nam, come elementi G.SUB;
 * - G.TIM: Time, millisecondi dopo i quali la mappa si aggiorna.
 */
public class UIMapScrReader {

	public static final String HEADXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	private UIMapModule iModule;
	private ArrayList<String> iErrors = new ArrayList<String>();
	private ArrayList<String> iSectionNames = new ArrayList<String>();
	private Document iScript = null;

	public UIMapScrReader(UIMapModule aModule) {
		iModule = aModule;
	}

	public List<String> getErrors() {
		return iErrors;
	}

	/**
	 * Costruisce i pannelli delle sezioni.
	 *
	 * @throws Exception se lo script non definisce sezioni valide
	 */
	@SuppressWarnings("unchecked")
	public void analyze(Document aScript) throws Exception {
		iScript = aScript;
		iErrors.clear();
		iSectionNames.clear();
		Element vRoot = aScript.getRootElement();
		ArrayList<UIMapPanelBackground> vPanels = new ArrayList<UIMapPanelBackground>();
		// A section with bad Crd gets no index. Panels are numbered by vPanels.size(), so
		// iSectionNames stays parallel to the panels that setShapes reaches by position.
		for (Element vSez : (List<Element>) vRoot.elements("D.SEZ")) {
			String vName = vSez.attributeValue("Nam", "");
			int[] vCrd = parseInts(vSez.attributeValue("Crd", ""), 4);
			if (vCrd == null) {
				iErrors.add("Coordinate non valide per la sezione " + vName);
				continue;
			}
			// The third entry is the grid flag that UIMapPanelBackground reads as iPos[2].
			int[] vPos = new int[] { vCrd[0], vCrd[1], "1".equals(vSez.attributeValue("Grid")) ? 1 : 0 };
			Dimension vDim = new Dimension(vCrd[2], vCrd[3]);
			vPanels.add(new UIMapPanelBackground(iModule, vPanels.size(), vSez.attributeValue("Img", ""), vPos, vDim));
			iSectionNames.add(vName);
		}
		// The timer is read before the empty-sections check, so it is applied even when analyze
		// then throws.
		Element vTimer = vRoot.element("G.TIM");
		if (vTimer != null) {
			try {
				iModule.setRefresh(Long.parseLong(vTimer.attributeValue("Time", "").trim()));
			} catch (NumberFormatException ex) {
				iErrors.add("Tempo di aggiornamento non valido: " + vTimer.attributeValue("Time"));
			}
		}
		// Errors collected so far stay readable through getErrors after the exception.
		if (vPanels.isEmpty()) {
			iErrors.add("Nessuna sezione definita");
			throw new Exception("Script della mappa senza sezioni");
		}
		iModule.setIPanelBackground(vPanels.toArray(new UIMapPanelBackground[vPanels.size()]));
	}

	/**
	 * Assegna a ogni pannello le aree della sua sezione; le aree non corrette sono riportate fra
	 * gli errori.
	 */
	@SuppressWarnings("unchecked")
	public void setShapes() {
		// Does nothing before a successful analyze. Its errors are added to those of analyze.
		if (iScript == null || iModule.getIPanelBackground() == null) {
			return;
		}
		for (Element vSez : (List<Element>) iScript.getRootElement().elements("G.SEZ")) {
			// With duplicate section names, only the first panel gets the areas.
			int vIndex = iSectionNames.indexOf(vSez.attributeValue("Nam", ""));
			if (vIndex < 0) {
				iErrors.add("Sezione non definita: " + vSez.attributeValue("Nam"));
				continue;
			}
			UIMapLabelImage vLabel = iModule.getIPanelBackgroundElem(vIndex).getILabelBackground();
			for (Element vSub : (List<Element>) vSez.elements("G.SUB")) {
				// Any non-zero result counts as an error; the remaining areas are still read.
				if (vLabel.setShape(vSub) != 0) {
					iErrors.add("Area non corretta: " + vSub.attributeValue("Nam"));
				}
			}
		}
	}

	private static int[] parseInts(String aValue, int aCount) {
		// Values past aCount are ignored. Fewer than aCount values, or any non-integer, gives
		// null. Example: "10,20,300,200" gives {10,20,300,200}, and "10,20" gives null.
		String[] vParts = aValue.split(",");
		if (vParts.length < aCount) {
			return null;
		}
		int[] vRet = new int[aCount];
		try {
			for (int i = 0; i < aCount; i++) {
				vRet[i] = Integer.parseInt(vParts[i].trim());
			}
		} catch (NumberFormatException ex) {
			return null;
		}
		return vRet;
	}
}
