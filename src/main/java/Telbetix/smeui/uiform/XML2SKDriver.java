package Telbetix.smeui.uiform;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import Telbetix.smedg.PDFGenerator;

/**
 * Traduce un sorgente XML nelle operazioni di un sorgente SK: ogni elemento che ha come testo una
 * riga SK e' una riga del sorgente, in ordine di documento, e viene decodificata dal generatore
 * come le righe di un file SK.
 */
public class XML2SKDriver {

	private PDFGenerator iGenerator;

	public XML2SKDriver(PDFGenerator aGenerator) {
		iGenerator = aGenerator;
	}

	public Vector translateXML2SK(File aFile) throws FileNotFoundException {
		// A missing file throws. An unreadable XML is only logged and gives an empty result.
		if (!aFile.exists()) {
			throw new FileNotFoundException(aFile.getAbsolutePath());
		}
		Vector vRet = new Vector(0, 1);
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlFile(aFile);
		if (vDoc == null || vDoc.getRootElement() == null) {
			LogManager.error("XML2SKDriver: sorgente XML non leggibile " + aFile.getAbsolutePath());
			return vRet;
		}
		addRows(vDoc.getRootElement(), vRet);
		return vRet;
	}

	private void addRows(Element aElement, Vector aRet) {
		// Only leaf elements hold rows; the text of elements that have children is ignored. Rows
		// are trimmed, and blank rows are skipped.
		if (aElement.elements().isEmpty()) {
			String vRow = aElement.getText();
			if (vRow != null && vRow.trim().length() > 0) {
				// One row can give several operations, appended in order. A null result adds
				// nothing.
				Vector[] vOper = iGenerator.dataParserSwitch(vRow.trim());
				if (vOper != null) {
					for (int k = 0; k < vOper.length; k++) {
						aRet.addElement(vOper[k]);
					}
				}
			}
			return;
		}
		for (Iterator i = aElement.elementIterator(); i.hasNext();) {
			addRows((Element) i.next(), aRet);
		}
	}
}
