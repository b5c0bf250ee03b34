package Telbetix.smeui.uiform.sch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

import Telbetix.smeui.uiform.UIDocGenerator;

public class UIPdfSchPCellTest {

	/** Without the chart module (smetrayPort 0) the request is not taken, so there is no answer to wait for. */
	@Test(timeout = 20000)
	public void chartWithoutTheChartModuleGivesNoImageAtOnce() {
		Element vLayout = DocumentHelper.createElement("Sez").addAttribute("Name", "S1");
		UIPdfSchPCell vCell = new UIPdfSchPCell(vLayout, DocumentHelper.createElement("Sch"), null);
		assertNull(vCell.retrieveChartImageFromSch(DocumentHelper.createElement("CHA")));
	}

	/** A table of more than 3000 data rows keeps them all, after its header row, in either cell builder. */
	@Test(timeout = 60000)
	public void tableKeepsRowsPastThreeThousand() {
		Element vSch = DocumentHelper.createElement("Sch");
		UIPdfSchGenerator vGen = new UIPdfSchGenerator(null, DocumentHelper.createDocument(vSch), false, 1, UIDocGenerator.PDF);
		UIPdfSchCell vCell = new UIPdfSchCell(DocumentHelper.createElement("Sez").addAttribute("Name", "S1"), vSch, vGen);
		ArrayList vRows = new ArrayList(Collections.nCopies(3001, DocumentHelper.createElement("Riga").addAttribute("Fld", "x")));
		ArrayList vCols = new ArrayList(Collections.nCopies(1, DocumentHelper.createElement("Colonna")));
		com.lowagie.text.Font vFont = UIDocGenerator.getBaseFontFromFactory("Helvetica", vGen.getFileEncoding(), 8);
		assertEquals(3002, vCell.buildCompleteTableFromXml(vCols, vRows, 1, 3001, new String[] { "C" }, new String[] { "" }, new float[1],
				new String[] { "" }, 0, vFont).size());
		UIPdfSchPCell vPCell = new UIPdfSchPCell(DocumentHelper.createElement("Sez").addAttribute("Name", "S1"), vSch, vGen);
		assertEquals(3002, vPCell.buildCompleteTableFromXml(vCols, vRows, 1, 3001, new String[] { "C" }, new String[] { "" }, new float[1],
				new String[] { "" }, 0, vFont).size());
	}
}
