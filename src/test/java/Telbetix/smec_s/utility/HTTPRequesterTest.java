package Telbetix.smec_s.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class HTTPRequesterTest {

	/** Parameters without files still go to the server as encoded fields, and its answer comes back. */
	@Test
	public void postEncodedParametersWithoutFilesSendsTheParameters() throws Exception {
		StringBuilder vBody = new StringBuilder();
		HttpServer vServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		vServer.createContext("/", aExchange -> {
			vBody.append(new String(aExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] vAnswer = "OK".getBytes(StandardCharsets.UTF_8);
			aExchange.sendResponseHeaders(200, vAnswer.length);
			aExchange.getResponseBody().write(vAnswer);
			aExchange.close();
		});
		vServer.start();
		try {
			Properties vParams = new Properties();
			vParams.setProperty("codcon", "_DEFAULT");
			String vAnswer = HTTPRequester.postEncodedParameters("http://localhost:" + vServer.getAddress().getPort() + "/", vParams, null);
			assertEquals("OK", vAnswer);
			assertTrue(vBody.toString(), vBody.toString().contains("name=\"codcon\"\r\n\r\n_DEFAULT\r\n"));
		} finally {
			vServer.stop(0);
		}
	}
}
