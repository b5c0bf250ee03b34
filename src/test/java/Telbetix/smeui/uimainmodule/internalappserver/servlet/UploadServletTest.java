package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import Telbetix.smeui.uicommon.uiexternalservices.http.LoocupServiceProviderClient;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariable;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.MultipartConfigElement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

/**
 * Il caricamento, montato su Jetty come fa InternalAppServerManager, salva il file dove chiede il
 * client (WTX_FSDEST, come LoocupServiceProviderClient.putResource) e non sovrascrive senza WTX_OVERWRITE.
 */
public class UploadServletTest {

	private static int post(int aPort, String aDest, String aOverwrite, String aContent) throws Exception {
		String vBoundary = "----LoocupTest";
		StringBuilder vBody = new StringBuilder();
		vBody.append("--").append(vBoundary).append("\r\nContent-Disposition: form-data; name=\"codcon\"\r\n\r\n_DEFAULT\r\n");
		vBody.append("--").append(vBoundary).append("\r\nContent-Disposition: form-data; name=\"hash\"\r\n\r\nH\r\n");
		vBody.append("--").append(vBoundary).append("\r\nContent-Disposition: form-data; name=\"WTX_FSDEST\"\r\n\r\n").append(aDest).append("\r\n");
		vBody.append("--").append(vBoundary).append("\r\nContent-Disposition: form-data; name=\"WTX_OVERWRITE\"\r\n\r\n").append(aOverwrite).append("\r\n");
		vBody.append("--").append(vBoundary).append("\r\nContent-Disposition: form-data; name=\"WTX_FILE\"; filename=\"a.txt\"\r\n")
				.append("Content-Type: text/plain\r\n\r\n").append(aContent).append("\r\n--").append(vBoundary).append("--\r\n");
		HttpURLConnection vConn = (HttpURLConnection) new URL("http://localhost:" + aPort + "/UploadService").openConnection();
		vConn.setDoOutput(true);
		vConn.setRequestMethod("POST");
		vConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + vBoundary);
		try (OutputStream vOut = vConn.getOutputStream()) {
			vOut.write(vBody.toString().getBytes(StandardCharsets.UTF_8));
		}
		return vConn.getResponseCode();
	}

	/** The upload service mounted as InternalAppServerManager does, with aDir for the parts. */
	private static Server startUpload(File aDir) throws Exception {
		return startUpload(aDir, false);
	}

	private static Server startUpload(File aDir, boolean aFromAnotherHost) throws Exception {
		ServletContextHandler vContext = new ServletContextHandler();
		ServletHolder vHolder = new ServletHolder(new UploadServlet());
		vHolder.getRegistration().setMultipartConfig(new MultipartConfigElement(aDir.getAbsolutePath()));
		vContext.addServlet(vHolder, "/UploadService");
		return aFromAnotherHost ? LocalServer.startFromAnotherHost(vContext) : LocalServer.start(vContext);
	}

	@Test
	public void fileGoesToTheRequestedDestination() throws Exception {
		File vDir = Files.createTempDirectory("upload").toFile();
		File vDest = new File(vDir, "sub" + File.separator + "dest.txt");
		Server vServer = startUpload(vDir);
		try {
			assertEquals(200, post(LocalServer.port(vServer), vDest.getAbsolutePath(), "", "uno"));
			assertEquals("uno", new String(Files.readAllBytes(vDest.toPath()), StandardCharsets.UTF_8));
			assertEquals(409, post(LocalServer.port(vServer), vDest.getAbsolutePath(), "", "due"));
			assertEquals(200, post(LocalServer.port(vServer), vDest.getAbsolutePath(), "1", "tre"));
			assertEquals("tre", new String(Files.readAllBytes(vDest.toPath()), StandardCharsets.UTF_8));
		} finally {
			vServer.stop();
		}
	}

	/** The provider client's upload (putResource over http) saves the file at the path it names. */
	@Test
	public void putResourceSavesAtTheNamedPath() throws Exception {
		File vDir = Files.createTempDirectory("upload").toFile();
		File vSource = new File(vDir, "a.txt");
		Files.write(vSource.toPath(), "uno".getBytes(StandardCharsets.UTF_8));
		File vDest = new File(vDir, "sub" + File.separator + "dest.txt");
		Server vServer = startUpload(vDir);
		try {
			String vXml = new LoocupServiceProviderClient().putResource("http://localhost:" + LocalServer.port(vServer), vSource, vDest.getAbsolutePath(), null,
					Boolean.FALSE, "FIL", "_DEFAULT", "K");
			assertEquals(vXml, "uno", new String(Files.readAllBytes(vDest.toPath()), StandardCharsets.UTF_8));
		} finally {
			vServer.stop();
		}
	}

	/**
	 * From another host, with PROVIDER_CHECKSUM_ENABLED, an upload with a wrong hash is refused and the
	 * provider client's signed upload (codcon, destination and timestamp) is saved.
	 */
	@Test
	public void remoteUploadNeedsTheSignedHash() throws Exception {
		LoocupSession vDefault = SessionManager.getInstance().createSession("localhost", "usr", "pwd", "01", true, null);
		vDefault.getVarList().put("PROVIDER_CHECKSUM_ENABLED", new UIVariable("PROVIDER_CHECKSUM_ENABLED", "", "YES"));
		vDefault.getVarList().put("PROVIDER_HASH_KEY", new UIVariable("PROVIDER_HASH_KEY", "", "K"));
		File vDir = Files.createTempDirectory("upload").toFile();
		File vSource = new File(vDir, "a.txt");
		Files.write(vSource.toPath(), "uno".getBytes(StandardCharsets.UTF_8));
		File vDest = new File(vDir, "dest.txt");
		Server vServer = startUpload(vDir, true);
		try {
			assertEquals(406, post(LocalServer.port(vServer), vDest.getAbsolutePath(), "", "due"));
			assertFalse(vDest.exists());
			new LoocupServiceProviderClient().putResource("http://localhost:" + LocalServer.port(vServer), vSource, vDest.getAbsolutePath(), null, Boolean.FALSE, "FIL",
					"_DEFAULT", "K");
			assertEquals("uno", new String(Files.readAllBytes(vDest.toPath()), StandardCharsets.UTF_8));
		} finally {
			vServer.stop();
			vDefault.getVarList().clear();
		}
	}
}
