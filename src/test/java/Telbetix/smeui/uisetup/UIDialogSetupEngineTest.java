package Telbetix.smeui.uisetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import org.dom4j.Document;
import org.junit.Test;

/**
 * Setup salvati (G30 JA_00_01): un setup salvato con ACT.SAV senza nome e' quello di default del
 * modulo, letto da ACT.GET e da getXmlSetupModule.
 */
public class UIDialogSetupEngineTest {

	@Test
	public void setupSavedWithoutNameIsTheDefaultOfTheModule() {
		Oggetto vForm = new Oggetto("RE", "L-", "TSTSETUP_DEF", "");
		// An empty setup name makes this the module's default setup.
		UIFunInputStructure vSav = SetupUtility.paramsToFun("ACT.SAV", "", vForm, "CTX", "USR", null, null, "<Setup Col=\"3\"/>", null, null);
		try {
			UIDialogSetupEngine.execAction(vSav);
			Document vDoc = UIDialogSetupEngine.getXmlSetupModule(vForm, "CTX", "USR");
			assertNotNull(vDoc);
			assertEquals("3", vDoc.getRootElement().attributeValue("Col"));
			// ACT.GET with "**" returns the saved setup XML exactly as it was stored.
			UIFunInputStructure vGet = SetupUtility.paramsToFun("ACT.GET", "", vForm, "CTX", "USR", "**", null, null, null, null);
			assertEquals("<Setup Col=\"3\"/>", UIDialogSetupEngine.execAction(vGet));
		} finally {
			// Delete through ACT.DEL and also remove the file, so no default setup is left for
			// other tests or runs.
			UIDialogSetupEngine.execAction(SetupUtility.paramsToFun("ACT.DEL", "", vForm, "CTX", "USR", null, null, null, null, null));
			new java.io.File(UIDialogSetupEngine.PATH_CONFIGURATORI_SETUP, "TSTSETUP_DEF").delete();
		}
	}
}
