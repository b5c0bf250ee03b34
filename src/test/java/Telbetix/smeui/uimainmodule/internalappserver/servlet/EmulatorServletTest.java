package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import static org.junit.Assert.assertEquals;

import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariable;
import Telbetix.smeui.uiresource.utility.UIResourceUtility;

import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

public class EmulatorServletTest {

	/**
	 * From another host, with PROVIDER_CHECKSUM_ENABLED, a request with a wrong hash is refused; one
	 * signed on codcon, stackcode, buffer and timestamp passes (and finds no 5250 session here).
	 */
	@Test
	public void remoteRequestNeedsTheSignedHash() throws Exception {
		LoocupSession vDefault = SessionManager.getInstance().createSession("localhost", "usr", "pwd", "01", true, null);
		vDefault.getVarList().put("PROVIDER_CHECKSUM_ENABLED", new UIVariable("PROVIDER_CHECKSUM_ENABLED", "", "YES"));
		vDefault.getVarList().put("PROVIDER_HASH_KEY", new UIVariable("PROVIDER_HASH_KEY", "", "K"));
		ServletContextHandler vContext = new ServletContextHandler();
		vContext.addServlet(new ServletHolder(new EmulatorServlet()), "/EmulatorService");
		Server vServer = LocalServer.startFromAnotherHost(vContext);
		try {
			String vUrl = "http://localhost:" + LocalServer.port(vServer) + "/EmulatorService?codcon=_DEFAULT&stackcode=S1&buffer=abc";
			String vTimestamp = UIResourceUtility.getTimestampClient(vUrl);
			assertEquals(406, ((HttpURLConnection) new URL(vUrl + "&hash=H&timestamp=" + vTimestamp).openConnection()).getResponseCode());
			String vHash = UIResourceUtility.getHash("_DEFAULT" + "S1" + "abc" + vTimestamp, "K");
			assertEquals(404, ((HttpURLConnection) new URL(vUrl + "&hash=" + vHash + "&timestamp=" + vTimestamp).openConnection()).getResponseCode());
		} finally {
			vServer.stop();
		}
	}
}
