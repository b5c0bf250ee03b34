package Telbetix.smeui.uicube.databeacon;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

public class UIDatabeaconDriverTest {

	/**
	 * Funzione names the cube as the third field of 1(;;VENDITE). Each Fld holds one row's cells
	 * separated by "|".
	 */
	private static final String XML = "<Base><Service Funzione=\"F(CUB;LOSER_46;) 1(;;VENDITE)\"/>"
			+ "<Griglia><Colonna Cod='ART' Txt='Articolo'/><Colonna Cod='QTA' Txt='Quantita'/></Griglia>"
			+ "<Righe><Riga Fld='A01|10'/><Riga Fld='B02'/></Righe></Base>";

	@Test
	public void cubeRowsBecomeTabSeparatedDataAfterTheHeader() throws Exception {
		Document vDoc = DocumentHelper.parseText(XML);
		ArrayList vResult = new UIDatabeaconDriver().elaborateXML(vDoc, false);
		// Index 0 of the result holds the cube name and index 1 holds the data lines, with the
		// header line first.
		assertEquals("VENDITE", vResult.get(0));
		ArrayList vData = (ArrayList) vResult.get(1);
		assertEquals("Articolo\tQuantita", vData.get(0));
		assertEquals("A01\t10", vData.get(1));
		// A row with fewer cells than columns still gets a tab for each missing cell, so "B02"
		// gives "B02\t".
		assertEquals("B02\t", vData.get(2));
	}

	@Test
	public void temporaryCubeNameGetsTheRandomSuffix() throws Exception {
		Document vDoc = DocumentHelper.parseText(XML);
		// The suffix is joined with an underscore: VENDITE plus 123 gives VENDITE_123.
		assertEquals("VENDITE_123", UIDatabeaconDriver.getCubeName(vDoc, "123"));
	}
}
