package Telbetix.smeui.uiutilities.contacts;

import static org.junit.Assert.assertEquals;

import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;

import java.io.File;

import org.junit.Test;

/**
 * Esportazione e importazione dei contatti in formato vCard.
 */
public class UIContactsServicesManagerTest {

	@Test
	public void contactsSurviveAVCardRoundTrip() throws Exception {
		UIGridXmlObject vGrid = new UIGridXmlObject(new UIGridColumn[] { new UIGridColumn("FN", "Nome", "", "50", "", "", "", ""),
				new UIGridColumn("EMAIL", "E-mail", "", "80", "", "", "", ""), new UIGridColumn("TEL", "Telefono", "", "30", "", "", "", "") });
		// Empty cells check that a missing e-mail or phone comes back empty rather than shifted
		// into another column.
		vGrid.addRow("", "", "", new String[] { "Mario Rossi", "mario@example.com", "" });
		vGrid.addRow("", "", "", new String[] { "Anna Bianchi", "", "+39 02 1234" });
		File vFile = File.createTempFile("contatti", ".vcf");
		vFile.deleteOnExit();
		// exportVCard returns the number of contacts written.
		assertEquals(2, UIContactsServicesManager.exportVCard(vGrid, vFile));
		UIGridXmlObject vBack = UIContactsServicesManager.importVCard(vFile);
		assertEquals(2, vBack.getRowsCount());
		// Rows come back in export order, and cells are matched by column code (FN, EMAIL, TEL).
		assertEquals("mario@example.com", vBack.getValueForCell(0, "EMAIL"));
		assertEquals("", vBack.getValueForCell(0, "TEL"));
		assertEquals("+39 02 1234", vBack.getValueForCell(1, "TEL"));
		assertEquals("Anna Bianchi", vBack.getValueForCell(1, "FN"));
	}
}
