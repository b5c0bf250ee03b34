package Telbetix.smeui.uiresource;

import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import org.junit.Test;

/**
 * Servizio delle risorse remote (JA_00_55): la chiusura della sessione remota chiesta dalla
 * sessione locale (CLO con J8_SERVER "tipo;server;").
 */
public class UIResourceServiceManagerTest {

	@Test
	public void closeOfAProviderWithoutConnectionIsAnsweredForThatServer() {
		UIFunInputStructure vFun = new UIFunInputStructure();
		vFun.setCompServFunMetodo("INT", UIResourceServiceManager.SERVICE, "CLO");
		vFun.setParamValue("J8_SERVER", "HTTP;http://localhost:1/provider;");
		String vXml = UIResourceServiceManager.getInstance().manageRequest(vFun);
		assertTrue(vXml, vXml.contains("Nessuna sessione remota su http://localhost:1/provider"));
	}
}
