package Telbetix.smeui.uischeduler.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uischeduler.UIGanttScheduler;

import java.util.Calendar;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

public class UIGanttDataModelTest {

	/**
	 * Fld values follow the column order, separated by '|'. Rows are listed out of order, so the
	 * view has to sort them: A before B, and inside B C3 (starts 20240101) before C1 (starts
	 * 20240102).
	 */
	private static final String XML = "<Base><Griglia>"
			+ "<Colonna Cod='RIS' Txt='Risorsa' Lun='10' Fill='K01'/>"
			+ "<Colonna Cod='DES' Txt='Descrizione' Lun='30' Fill='TXT'/>"
			+ "<Colonna Cod='DIN' Txt='Inizio' Lun='8' Fill='D01'/>"
			+ "<Colonna Cod='DFI' Txt='Fine' Lun='8' Fill='D02'/>"
			+ "</Griglia><Righe>"
			+ "<Riga Codice='C1' Fld='B|Beta|20240102|20240103'/>"
			+ "<Riga Codice='C2' Fld='A|Alfa|20240101|20240105'/>"
			+ "<Riga Codice='C3' Fld='B||20240101|20240102'/>"
			+ "</Righe></Base>";

	private UIGanttDataModel buildModel() throws Exception {
		Document vDoc = DocumentHelper.parseText(XML);
		UIGanttScheduler vScheduler = new UIGanttScheduler(null, "TEST", vDoc);
		UIGanttDataModel vModel = vScheduler.getGanttDataModel();
		// init must succeed before dates, cells or views are read.
		assertTrue(vModel.init());
		return vModel;
	}

	@Test
	public void viewGroupsCellsByOrderKeyInKeyThenStartOrder() throws Exception {
		UIGanttView vView = buildModel().buildGanttView();
		assertEquals("RIS", vView.getKeyCode());
		assertEquals(2, vView.getGroups().size());
		assertEquals("A", vView.getGroups().get(0).getKeyValue());
		UIGanttGroup vGroupB = vView.getGroupByKeyValue("B");
		assertEquals("C3", vGroupB.getCells().get(0).getCodice());
		assertEquals("C1", vGroupB.getCells().get(1).getCodice());
	}

	@Test
	public void modelSpansFromEarliestStartToLatestEnd() throws Exception {
		UIGanttDataModel vModel = buildModel();
		Calendar vStart = vModel.getStartDate();
		Calendar vEnd = vModel.getEndDate();
		// The span runs from the earliest start of any row (20240101) to the latest end (20240105,
		// from C2), not from the first row's dates.
		assertEquals(1, vStart.get(Calendar.DAY_OF_MONTH));
		assertEquals(5, vEnd.get(Calendar.DAY_OF_MONTH));
		assertEquals(" ", vModel.getGanttCell("", "", "C3").getValues()[1]);
	}
}
