package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import static org.junit.Assert.assertEquals;

import Telbetix.smeui.uimainmodule.internalappserver.ServletDefinition;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

/**
 * Il caricamento dei biglietti da visita (BSC), montato su Jetty come fa InternalAppServerManager con
 * la sua cartella BSCFOLDER, salva ogni file ricevuto nella cartella dell'indirizzo trovato.
 */
public class UploadBSCServletTest {

	@Test
	public void twoFilesOfOneTypeAreBothSaved() throws Exception {
		File vDir = Files.createTempDirectory("uploadbsc").toFile();
		ServletContextHandler vContext = new ServletContextHandler();
		ServletDefinition vDefinition = new ServletDefinition();
		vDefinition.setParamValue("BSCFOLDER", vDir.getAbsolutePath());
		vContext.setAttribute(UploadBSCServlet.class.getName(), vDefinition);
		vContext.setAttribute("javax.servlet.context.tempdir", vDir);
		vContext.addServlet(new ServletHolder(new UploadBSCServlet()), "/UploadBSCService");
		Server vServer = LocalServer.start(vContext);
		try {
			String vBoundary = "----LoocupTest";
			StringBuilder vBody = new StringBuilder();
			vBody.append("--").append(vBoundary).append("\r\nContent-Disposition: form-data; name=\"mail\"\r\n\r\nmario.rossi@example.com\r\n");
			vBody.append("--").append(vBoundary).append("\r\nContent-Disposition: form-data; name=\"fronte\"; filename=\"fronte.jpg\"\r\n")
					.append("Content-Type: image/jpeg\r\n\r\nuno\r\n");
			vBody.append("--").append(vBoundary).append("\r\nContent-Disposition: form-data; name=\"retro\"; filename=\"retro.jpg\"\r\n")
					.append("Content-Type: image/jpeg\r\n\r\ndue\r\n--").append(vBoundary).append("--\r\n");
			HttpURLConnection vConn = (HttpURLConnection) new URL("http://localhost:" + LocalServer.port(vServer) + "/UploadBSCService").openConnection();
			vConn.setDoOutput(true);
			vConn.setRequestMethod("POST");
			vConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + vBoundary);
			try (OutputStream vOut = vConn.getOutputStream()) {
				vOut.write(vBody.toString().getBytes(StandardCharsets.UTF_8));
			}
			assertEquals(200, vConn.getResponseCode());
			Set<String> vSaved = new TreeSet<String>();
			for (File vFile : vDir.listFiles()) {
				if (vFile.isDirectory()) {
					for (File vSub : vFile.listFiles()) {
						if (vSub.getName().endsWith(".jpg")) {
							vSaved.add(new String(Files.readAllBytes(vSub.toPath()), StandardCharsets.UTF_8));
						}
					}
				}
			}
			assertEquals(new TreeSet<String>(Arrays.asList("uno", "due")), vSaved);
		} finally {
			vServer.stop();
		}
	}
}
