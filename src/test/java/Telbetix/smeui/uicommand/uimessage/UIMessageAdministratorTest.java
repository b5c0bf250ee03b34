package Telbetix.smeui.uicommand.uimessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

/**
 * Registro dei messaggi ricevuti e loro scelte.
 */
public class UIMessageAdministratorTest {

	@Test
	public void recordedGroupListsItsMessagesAndOptions() {
		LoocupMessageOption vOk = new LoocupMessageOption("*ENTER", "Si", "F(EXB;X;Y)");
		LoocupMessageOption vNo = new LoocupMessageOption("*F12", "No", "*F12");
		Element vMsgs = DocumentHelper.createElement("Messaggi");
		vMsgs.add(new LoocupMessage(this, "Primo", "Primo lungo", 30, "INFO").getMessageAsXml());
		vMsgs.add(new LoocupMessage(this, "Domanda", "Domanda lunga", 60, "QUEST", new LoocupMessageOption[] { vOk, vNo }).getMessageAsXml());
		// The group key is its recording time, so it must equal the last recording time.
		String vKey = UIMessageAdministrator.getInstance().addMessagesGroup(vMsgs);
		assertEquals(vKey, UIMessageAdministrator.getInstance().getLastMessageRecordingTime());

		Document vInfo = UIMessageAdministrator.getInstance().getMessagesInfo("F(INT;JA_00_00;LIS.ALL)", null, vKey, null);
		UIGridXmlObject vGrid = new UIGridXmlObject(vInfo);
		assertEquals(2, vGrid.getRowsCount());
		// Row 1 is the second message: rows follow the order in which messages were added to the
		// group.
		assertEquals("Domanda", vGrid.getValueForCell(1, "Testo"));
		assertEquals("QUEST", vGrid.getValueForCell(1, "Tipo"));

		// The options of message 1 come back as a grid in the order given, so row 0 is "Si" with
		// its EXEC function.
		UIGridXmlObject vOpts = new UIGridXmlObject(UIMessageAdministrator.getInstance().getSingleMessageOptions(null, vKey, 1));
		assertEquals(2, vOpts.getRowsCount());
		assertEquals("F(EXB;X;Y)", vOpts.getValueForCell(0, "EXEC"));
		assertEquals("Domanda", UIMessageAdministrator.getInstance().getMessage(vKey, 1).attributeValue("Testo"));
		assertNotNull(UIMessageAdministrator.getInstance().getMessagesList());
	}
}
