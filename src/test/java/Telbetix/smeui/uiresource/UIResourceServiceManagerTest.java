package Telbetix.smeui.uiresource;

import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uimainmodule.InternalServiceClient;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import java.net.ServerSocket;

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
		// J8_SERVER is "type;server;" with a trailing separator. No remote session to this server
		// is opened in the test, so CLO must answer that there is none instead of failing.
		vFun.setParamValue("J8_SERVER", "HTTP;http://localhost:1/provider;");
		String vXml = UIResourceServiceManager.getInstance().manageRequest(vFun);
		assertTrue(vXml, vXml.contains("Nessuna sessione remota su http://localhost:1/provider"));
	}

	/** A provider that refuses the connection gives an answer with the error, through readXml. */
	@Test
	public void refusedConnectionIsAnsweredWithItsError() throws Exception {
		int vPort;
		// Port 0 lets the system pick a free port. The socket is closed at once, so nothing
		// listens there and the request is refused.
		try (ServerSocket vSocket = new ServerSocket(0)) {
			vPort = vSocket.getLocalPort();
		}
		String vXml = InternalServiceClient.run("F(EXB;JA_00_55;GET) 2(J9;FIL;telbetix;http://127.0.0.1:" + vPort + "/provider;dir/a.txt)");
		// The refusal comes back as a message in the XML answer, not as an exception.
		assertTrue(vXml, vXml.contains("<Messaggio") && vXml.contains("Connection refused"));
	}
}
