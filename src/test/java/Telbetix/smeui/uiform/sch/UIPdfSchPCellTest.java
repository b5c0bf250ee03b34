package Telbetix.smeui.uiform.sch;

import static org.junit.Assert.assertNull;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

public class UIPdfSchPCellTest {

	/** Without the chart module (smetrayPort 0) the request is not taken, so there is no answer to wait for. */
	@Test(timeout = 20000)
	public void chartWithoutTheChartModuleGivesNoImageAtOnce() {
		Element vLayout = DocumentHelper.createElement("Sez").addAttribute("Name", "S1");
		UIPdfSchPCell vCell = new UIPdfSchPCell(vLayout, DocumentHelper.createElement("Sch"), null);
		assertNull(vCell.retrieveChartImageFromSch(DocumentHelper.createElement("CHA")));
	}
}
