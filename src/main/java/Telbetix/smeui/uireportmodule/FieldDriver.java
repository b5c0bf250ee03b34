package Telbetix.smeui.uireportmodule;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

import net.sf.jasperreports.engine.design.JRDesignElement;
import net.sf.jasperreports.engine.design.JRDesignStaticText;

/**
 * Campi liberi di un report, descritti dai nodi Campo del documento EXB: ogni campo va nella banda
 * indicata dal suo attributo Band (Title, PageHeader, ColumnHeader, Detail, ColumnFooter,
 * PageFooter, LastPageFooter, Summary; Title se manca) e mostra il suo testo (Txt, Testo o il
 * testo del nodo), preceduto dall'etichetta Lab se c'e'. I campi di una banda stanno uno sotto
 * l'altro, larghi quanto la colonna del report, alti H punti (15 se manca).
 */
public class FieldDriver {

	/**
	 * Raw list: items that are not dom4j Elements are skipped when the fields are built.
	 */
	private List iFieldList;

	public FieldDriver(List aFieldList) {
		// A null list becomes empty, so every band then gets an empty array.
		iFieldList = aFieldList != null ? aFieldList : new ArrayList();
	}

	/**
	 * Builds the fields of band aBand only; aBand must not be null. Returns an empty array when no
	 * field belongs to it.
	 */
	public JRDesignElement[] createJasperFieldsArrFromLoocupData(int aAvailableWidth, Color aBackgroundColor, String aBand) {
		List<JRDesignElement> vRet = new ArrayList<JRDesignElement>();
		int vY = 0;
		for (Iterator i = iFieldList.iterator(); i.hasNext();) {
			Object vObj = i.next();
			if (!(vObj instanceof Element)) {
				continue;
			}
			Element vField = (Element) vObj;
			// The band is compared ignoring case, and a field with no Band attribute counts as
			// Title.
			if (!aBand.equalsIgnoreCase(vField.attributeValue("Band", "Title"))) {
				continue;
			}
			// Txt wins over Testo, which wins over the node's trimmed text.
			String vText = vField.attributeValue("Txt", vField.attributeValue("Testo", vField.getTextTrim()));
			String vLabel = vField.attributeValue("Lab");
			int vHeight = 15;
			try {
				// Only a non-numeric H falls back to 15; any integer, zero or negative included,
				// is used as given.
				vHeight = Integer.parseInt(vField.attributeValue("H", "15"));
			} catch (NumberFormatException e) {
				vHeight = 15;
			}
			JRDesignStaticText vStatic = new JRDesignStaticText();
			vStatic.setX(0);
			vStatic.setY(vY);
			vStatic.setWidth(aAvailableWidth);
			vStatic.setHeight(vHeight);
			// The label and text are joined by one space, e.g. Lab "Totale", Txt "100" gives
			// "Totale 100"; an empty Lab is ignored.
			vStatic.setText(vLabel != null && vLabel.length() > 0 ? vLabel + " " + vText : vText);
			if (aBackgroundColor != null) {
				vStatic.setBackcolor(aBackgroundColor);
				// A back colour only shows on an opaque element.
				vStatic.setMode(JRDesignElement.MODE_OPAQUE);
			}
			vRet.add(vStatic);
			// Fields stack with no gap: heights 15 and 20 put them at y 0 and 15, and a third at
			// 35.
			vY += vHeight;
		}
		return vRet.toArray(new JRDesignElement[vRet.size()]);
	}
}
