package Telbetix.smeui.uicommon.uiexternalservices.http;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.internalappserver.servlet.AuthenticateServlet;
import Telbetix.smeui.uimainmodule.internalappserver.servlet.LocalServer;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

public class LoocupServiceProviderClientTest {

	/** The provider's AuthenticateService opens the session with the password, which is not in the request's URL. */
	@Test
	public void authenticationKeepsThePasswordOutOfTheUrl() throws Exception {
		StringBuilder vUrls = new StringBuilder();
		ServletContextHandler vContext = new ServletContextHandler();
		vContext.addServlet(new ServletHolder(new AuthenticateServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void service(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
				vUrls.append(aRequest.getRequestURI()).append('?').append(aRequest.getQueryString());
				super.service(aRequest, aResponse);
			}
		}), "/AuthenticateService");
		Server vServer = LocalServer.start(vContext);
		// without a host: the standalone net server, as at a start without credentials
		boolean vStandalone = MainApplication.STANDALONE, vNoQueue = MainApplication.NO_SERVER_QUEUE;
		MainApplication.STANDALONE = true;
		MainApplication.NO_SERVER_QUEUE = true;
		try {
			String vXml = new LoocupServiceProviderClient().authenticateUser("http://localhost:" + LocalServer.port(vServer), "localhost", "USR", "segreta", "01", "0",
					null, "1", "");
			assertTrue(vXml, vXml.contains("Parametro=\"CODCON\""));
			assertFalse(vUrls.toString(), vUrls.toString().contains("segreta"));
		} finally {
			MainApplication.STANDALONE = vStandalone;
			MainApplication.NO_SERVER_QUEUE = vNoQueue;
			vServer.stop();
		}
	}
}
