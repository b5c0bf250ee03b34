package Telbetix.smeui.uicart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import Telbetix.smeui.uimainmodule.InternalServiceClient;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.Test;

public class UICartTest {

	private static Document read(String aFun) {
		String vXml = InternalServiceClient.run(aFun);
		assertNotNull(aFun, vXml);
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml);
		assertNotNull("risposta non XML: " + vXml, vDoc);
		return vDoc;
	}

	/** JA_00_02: an object added to its group comes back in the cart list, and every answer is XML. */
	@Test
	public void addedObjectIsListedByLisobj() {
		Document vAdd = read("F(EXB;JA_00_02;ADDOBJG) 1(CN;CLI;C0042)");
		assertEquals("F(EXB;JA_00_02;ADDOBJG) 1(CN;CLI;C0042)", vAdd.getRootElement().element("Service").attributeValue("Funzione").trim());

		Element vRoot = read("F(EXB;JA_00_02;LISOBJ)").getRootElement();
		assertEquals("Carrello oggetti", vRoot.attributeValue("Testo"));
		assertNotNull(vRoot.asXML(), vRoot.selectSingleNode("//Oggetto[@Codice='C0042']"));
		assertNotNull(read("F(EXB;JA_00_02;LISFUN)").getRootElement().element("Service"));
	}
}
