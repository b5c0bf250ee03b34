package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

/**
 * Il servizio stateless si autentica con la password della richiesta sullo stesso server, senza
 * metterla nell'URL di AuthenticateService, e risponde l'XML di XMLService.
 */
public class XMLStatelessServletTest {

	@Test
	public void authenticatesWithoutThePasswordInTheUrl() throws Exception {
		StringBuilder vUrls = new StringBuilder();
		ServletContextHandler vContext = new ServletContextHandler();
		vContext.addServlet(new ServletHolder(new XMLStatelessServlet()), "/XMLStatelessService");
		// AuthenticateService, XMLService e DisconnectService: annotano l'URL e rispondono come il provider
		vContext.addServlet(new ServletHolder(new HttpServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void service(HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException {
				vUrls.append(aRequest.getRequestURI()).append('?').append(aRequest.getQueryString()).append('\n');
				boolean vAuth = aRequest.getRequestURI().endsWith("AuthenticateService");
				if (vAuth && !"segreta".equals(aRequest.getParameter("pwd"))) {
					aResponse.sendError(HttpServletResponse.SC_FORBIDDEN);
					return;
				}
				aResponse.getWriter().print(vAuth ? "<Base><Oggetto Codice=\"C1\" J8_HASH_KEY=\"K\"/></Base>" : "<Base/>");
			}
		}), "/*");
		Server vServer = LocalServer.start(vContext);
		try (InputStream vIn = new URL("http://localhost:" + LocalServer.port(vServer) + "/XMLStatelessService?usr=USR&pwd=segreta&env=01&fun=F(EXB;X;Y)")
				.openStream()) {
			assertEquals("<Base/>", new String(vIn.readAllBytes(), StandardCharsets.UTF_8).trim());
			assertFalse(vUrls.toString(), vUrls.toString().contains("segreta"));
		} finally {
			vServer.stop();
		}
	}
}
