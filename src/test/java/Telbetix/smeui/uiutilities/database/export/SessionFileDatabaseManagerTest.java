package Telbetix.smeui.uiutilities.database.export;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;

import org.junit.Assume;
import org.junit.Test;

/**
 * Il database locale della sessione accetta connessioni solo da questa macchina.
 */
public class SessionFileDatabaseManagerTest {

	@Test(expected = SQLException.class)
	public void theServerTakesNoConnectionOnTheNetworkAddress() throws Exception {
		InetAddress vAddress = null;
		for (NetworkInterface vInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
			for (InetAddress vCandidate : Collections.list(vInterface.getInetAddresses()))
				if (vCandidate instanceof Inet4Address && !vCandidate.isLoopbackAddress())
					vAddress = vCandidate;
		Assume.assumeNotNull(vAddress);
		SessionFileDatabaseManager vDb = SessionFileDatabaseManager.getInstance();
		vDb.setDatabaseRootPath(Files.createTempDirectory("sesdb").toFile().getAbsolutePath());
		vDb.startServer();
		try {
			DriverManager.getConnection("jdbc:hsqldb:hsql://" + vAddress.getHostAddress() + ":" + vDb.getDefaultDBPort() + "/"
					+ vDb.getDefaultDBName(), "sa", "").close();
		} finally {
			vDb.stopServer();
		}
	}
}
