package Telbetix.smeui.uiserverside;

import static org.junit.Assert.assertEquals;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import org.junit.Test;

public class UIServerRequestTest {

	private static UIFunInputStructure fun(String aInput) {
		UIFunInputStructure vFun = new UIFunInputStructure();
		vFun.setMessaggio("FUN");
		vFun.setCompServFunMetodo("EXB", "JASER_01", "CON.PRO");
		vFun.setTipoOggetto1("TA");
		vFun.setParametroOggetto1("B£AMO");
		vFun.setCodiceOggetto1("WSME");
		vFun.setInput(aInput);
		return vFun;
	}

	@Test
	public void requestTextIsReadBackFieldByField() {
		UIServerRequest vRequest = new UIServerRequest(fun("A(1) B(2)"));
		vRequest.setCodice6("123456789012345");

		UIServerRequest vRead = new UIServerRequest(vRequest.toString());

		assertEquals("FINE", vRead.getMsgCont());
		assertEquals("EXB", vRead.getProgramma());
		assertEquals("JASER_01", vRead.getFunzione());
		assertEquals("CON.PRO", vRead.getMetodo());
		assertEquals("TA", vRead.getTipo1());
		assertEquals("WSME", vRead.getCodice1());
		assertEquals("123456789012345", vRead.getCodice6());
		assertEquals("A(1) B(2)", vRead.getInput());
	}

	@Test
	public void longInputIsSentInBlocks() {
		StringBuilder vInput = new StringBuilder();
		for (int i = 0; i < UIServerRequest.MAX_INPUT_LENGTH + 10; i++) {
			vInput.append('x');
		}
		UIServerRequest vRequest = new UIServerRequest(fun(vInput.toString()));
		assertEquals("CONT", new UIServerRequest(vRequest.toString()).getMsgCont());
		assertEquals(UIServerRequest.MAX_INPUT_LENGTH, vRequest.getInput().length());

		vRequest.setInput(vInput.substring(UIServerRequest.MAX_INPUT_LENGTH));
		assertEquals("FINE", new UIServerRequest(vRequest.toString()).getMsgCont());
	}
}
