package Telbetix.djava.utility;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

public class GenericXmlToG30XmlTest {

	private static Document rows(String... aRows) {
		Document vDoc = DocumentHelper.createDocument();
		Element vRighe = vDoc.addElement("Form").addElement("Righe");
		for (String vRow : aRows)
			vRighe.addElement("Riga").setText(vRow);
		return vDoc;
	}

	/** The rows of a ::DEF block are skipped, and the next "::" instruction is read again. */
	@Test
	public void defaultBlockIsSkippedUpToTheNextInstruction() {
		// The row "D1 X" after ::DEF is dropped, and the rows between ::I.XML and ::I.XML.END are
		// added as elements directly under Form.
		Document vDoc = rows("S1 Sezione uno", ".D1 Domanda uno", "::DEF", "D1 X",
				"::I.XML", "<Extra A=\"1\"/>", "<Extra A=\"2\"/>", "::I.XML.END");
		Document vG30 = new GenericXmlToG30Xml(vDoc, false).getG30Xml();

		// Sections sit under the Form child object whose Parametro is CFQ_CFS.
		List vSections = vG30.selectNodes("/Form/Oggetto[@Parametro='CFQ_CFS']/Oggetto");
		assertEquals(1, vSections.size());
		Element vSec = (Element) vSections.get(0);
		assertEquals("S1", vSec.attributeValue("Codice"));
		assertEquals("D1", ((Element) vSec.selectSingleNode("Oggetto")).attributeValue("Codice"));
		assertEquals(2, vG30.selectNodes("/Form/Extra").size());
	}

	/** Every value row of a ::LIS list reaches the question, the last one too. */
	@Test
	public void valueListKeepsItsLastValue() {
		// The question text is padded to 40 characters, so the list reference starts at index 40;
		// in the value rows the text starts at index 16.
		Document vDoc = rows("S1 Sezione uno", String.format("%-40s%s", ".D1 Domanda uno", ".VCOLORI"),
				"::LIS", "COLORI", ".R              Rosso", ".V              Verde");
		Document vG30 = new GenericXmlToG30Xml(vDoc, false).getG30Xml();

		// Values hang under a CFD_VAL child of the question, in the order of the list rows.
		List vValues = vG30.selectNodes("//Oggetto[@Codice='D1']/Oggetto[@Parametro='CFD_VAL']/Oggetto");
		assertEquals(2, vValues.size());
		assertEquals("Verde", ((Element) vValues.get(1)).attributeValue("Testo"));
	}
}
