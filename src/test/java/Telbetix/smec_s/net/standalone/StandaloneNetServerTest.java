package Telbetix.smec_s.net.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Telbetix.smec_s.net.AbstractConnectionObject;
import Telbetix.smec_s.net.AbstractNetServer;

import org.junit.Test;

public class StandaloneNetServerTest {

	@Test
	public void connectsAndAnswersWithoutARemoteHost() throws Exception {
		StandaloneNetServer vServer = new StandaloneNetServer();
		assertFalse(vServer.isConnected());

		// No remote host is contacted; the arguments are accepted as given.
		AbstractConnectionObject vConn = vServer.connectToServer("SES1", "host", "user", "pwd", "ENV", "*LIBL", "JAJAC0", false, 1144, null, null);
		vServer.setConnectionObject(vConn);
		// getUser reads from the connection object set above, so a user set after
		// setConnectionObject is still seen.
		vConn.setUser("USER");

		assertTrue(vServer.isConnected());
		assertEquals("SES1", vConn.getConnectionCode());
		assertEquals("USER", vServer.getUser());
		assertEquals(AbstractNetServer.STANDALONE_SERVER, vServer.getNetServerType());
		assertTrue(vServer.pingServer("SES1", 1000));
		assertTrue(vServer.validateUser("host", "user", "pwd"));
		assertTrue(vServer.checkConnection());
	}

	@Test
	public void queuesAreAbsent() throws Exception {
		StandaloneNetServer vServer = new StandaloneNetServer();
		// With no host, queue operations report absence: false for exist and write, null for read.
		assertFalse(vServer.existQueue("SES1", "LIB", "Q1"));
		assertFalse(vServer.writeToQueue("SES1", "LIB", "Q1", "msg"));
		assertNull(vServer.readFromQueue("SES1", "LIB", "Q1", 0));
	}
}
