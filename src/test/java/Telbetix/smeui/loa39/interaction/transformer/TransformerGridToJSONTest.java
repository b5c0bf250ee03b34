package Telbetix.smeui.loa39.interaction.transformer;

import static org.junit.Assert.assertEquals;

import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TransformerGridToJSONTest {

	@Test
	public void gridResponseBecomesOneJsonObjectPerRow() {
		UIGridXmlObject vGrid = new UIGridXmlObject(new UIGridColumn[] {
				new UIGridColumn("COD", "Codice", "", "10", "O", "", "", ""),
				new UIGridColumn("DES", "Descrizione", "", "30", "O", "", "", "") });
		vGrid.addRow(new UIGridRow("", "", "", new String[] { "A01", "Alfa" }));
		vGrid.addRow(new UIGridRow("", "", "", new String[] { "B02", "Beta" }));
		// Each row becomes one JSON object keyed by column code; values are trimmed before
		// comparing, since they may carry padding.
		String vJson = new TransformerGridToJSON().post(vGrid.getXml("", "", "", ""), null, null);
		List<Map<String, String>> vRows = new Gson().fromJson(vJson, new TypeToken<List<Map<String, String>>>() {}.getType());
		assertEquals(2, vRows.size());
		assertEquals("A01", vRows.get(0).get("COD").trim());
		assertEquals("Beta", vRows.get(1).get("DES").trim());
	}

	@Test
	public void responseThatIsNotXmlIsReturnedUnchanged() {
		// Text that cannot be read as grid XML comes back as it was, so error answers reach the
		// caller unchanged.
		assertEquals("errore", new TransformerGridToJSON().post("errore", null, null));
	}
}
