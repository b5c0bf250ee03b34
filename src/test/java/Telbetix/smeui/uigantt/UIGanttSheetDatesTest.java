package Telbetix.smeui.uigantt;

import static org.junit.Assert.assertEquals;

import Telbetix.smeui.uimainmodule.InternalServiceClient;

import com.dlsc.djt.gantt.DjtDiagram;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

/**
 * The Gantt sheet's diagram of an object tree: start, end and available dates are the values
 * 11, 12 and 13 of each object.
 */
public class UIGanttSheetDatesTest {

	@Test
	public void objectsWithoutSomeDatesStillGetTheirRows() throws Exception {
		InternalServiceClient.start();
		Document vDoc = DocumentHelper.createDocument();
		Element vGrid = vDoc.addElement("Base").addAttribute("Testo", "Ordini").addElement("Griglia");
		for (int i = 0; i < 15; i++) {
			vGrid.addElement("Colonna").addAttribute("Cod", "C" + i).addAttribute("Ogg", i > 11 ? "D8*YYMD" : "");
		}
		String vFill = "|||||||||||";
		vDoc.getRootElement().addElement("Oggetto").addAttribute("Codice", "ODP01").addAttribute("Fld", vFill + "|20260105|20260107|20260109");
		vDoc.getRootElement().addElement("Oggetto").addAttribute("Codice", "ODP02").addAttribute("Fld", vFill + "|20260106||");
		vDoc.getRootElement().addElement("Oggetto").addAttribute("Codice", "ODP03").addAttribute("Fld", vFill + "|20260106|20260108|");
		UIGanttSheet vSheet = new UIGanttSheet("test", null, vDoc);
		DjtDiagram vRoot = new DjtDiagram("Ordini");
		vSheet.buildDiagram(vDoc.getRootElement(), vRoot);
		assertEquals(3, vRoot.getChildren().length);
		assertEquals(0, ((DjtDiagram) vRoot.getChildren()[1]).getEntries().length);
		assertEquals(2, ((DjtDiagram) vRoot.getChildren()[2]).getEntries().length);
	}
}
