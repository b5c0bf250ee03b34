package Telbetix.smeui.uimainmodule.externallistener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UIEvtManageListTest {

	@Test
	public void parsesCodesAndNumbersAndWritesThemBack() {
		UIEvtManageList vList = new UIEvtManageList();
		// Codes match in any case, as does the type name "Exec"; an entry is a type with an
		// optional log type, and "2" stands for LATER_LOC.
		assertTrue(vList.parse("ALL=Exec,11;png=2"));
		assertEquals(UIEvtManage.EXEC, vList.getEvtManage("all").getEvtManageType());
		assertEquals(11, vList.getEvtManage("ALL").iLogType);
		assertEquals(UIEvtManage.LATER_LOC, vList.getEvtManage("PNG").getEvtManageType());

		UIEvtManageList vCopy = new UIEvtManageList();
		assertTrue(vCopy.parse(vList.toConfigString()));
		assertEquals(UIEvtManage.LATER_LOC, vCopy.getEvtManage("PNG").getEvtManageType());
	}

	@Test
	public void rejectsEmptyAndInvalidDefinitions() {
		// Empty text, an unknown type, a log type that is not a number and an empty code all fail.
		assertFalse(new UIEvtManageList().parse(""));
		assertFalse(new UIEvtManageList().parse("ALL=Sometimes"));
		assertFalse(new UIEvtManageList().parse("ALL=4,x"));
		assertFalse(new UIEvtManageList().parse("=4"));
	}
}
