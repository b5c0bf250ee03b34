package Telbetix.smec_s.net.asup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telbetix.asup.comobj.AbstractRequestBean;
import com.telbetix.asup.comobj.QueueRequestBean;
import com.telbetix.asup.comobj.SignonRequestBean;
import com.telbetix.asup.comobj.json.JsonHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import Telbetix.smec_s.net.NetBaseObject;
import Telbetix.smec_s.net.NetDataField;

import host.HostStandIn;
import host.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JsonAsupNetServerTest {

	private ServerSocket iServer;
	private Thread iThread;

	/** Loopback peer answering each sign-on with a receipt only for the password "pwd", and each queue request with its operation and timeout. */
	@Before
	public void startPeer() throws Exception {
		iServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		iServer.setSoTimeout(5000);
		iThread = new Thread(() -> {
			for (int i = 0; i < 2; i++) {
				try (Socket vSocket = iServer.accept();
						BufferedReader vIn = new BufferedReader(new InputStreamReader(vSocket.getInputStream(), "UTF-8"));
						Writer vOut = new OutputStreamWriter(vSocket.getOutputStream(), "UTF-8")) {
					String vLine;
					while ((vLine = vIn.readLine()) != null) {
						AbstractRequestBean vRequest = JsonHelper.fromJson(vLine);
						if (vRequest instanceof QueueRequestBean) {
							// a queue request is answered with its operation and timeout as value
							QueueRequestBean vQueue = (QueueRequestBean) vRequest;
							vQueue.setValue(vQueue.getOperation() + " " + vQueue.getTimeout());
							vQueue.setReturnedReceipt(true);
						} else {
							SignonRequestBean vSignon = (SignonRequestBean) vRequest;
							vSignon.setReturnedReceipt("pwd".equals(vSignon.getPassword()));
							vSignon.setReturnedMessage(vSignon.isReturnedReceipt() ? "" : "invalid password");
						}
						vOut.write(JsonHelper.toJson(vRequest) + "\n");
						vOut.flush();
					}
				} catch (Exception exc) {
					return;
				}
			}
		});
		iThread.start();
	}

	@After
	public void stopPeer() throws Exception {
		iServer.close();
		iThread.join(5000);
	}

	private String address() {
		return "127.0.0.1:" + iServer.getLocalPort();
	}

	@Test
	public void validateUserAsksTheServer() {
		JsonAsupNetServer vServer = new JsonAsupNetServer();
		assertTrue(vServer.validateUser(address(), "USER", "pwd"));
		assertFalse(vServer.validateUser(address(), "USER", "bad"));
	}

	@Test
	public void emptyCredentialsAreRefusedWithoutACall() {
		assertFalse(new JsonAsupNetServer().validateUser(address(), "USER", ""));
	}

	@Test
	public void queueRequestsCarryTheirOperationAndWaitInMilliseconds() throws Exception {
		JsonAsupNetServer vServer = new JsonAsupNetServer();
		AsupConnectionObject vConn = new AsupConnectionObject("S1");
		vConn.setSocketClient(new JsonSocketClient(address()));
		vServer.setConnectionObject(vConn);
		try {
			assertEquals("REAQUE 1000", vServer.readFromQueue("S1", "LIB", "Q", 1));
			assertEquals("REAKQUE 1000", vServer.readFromKeyedQueue("S1", "K", "LIB", "Q", 1));
			// a read with no limit waits a tenth of a second at a time (the session's other requests pass between)
			assertEquals("REAKQUE 100", vServer.readFromKeyedQueue("S1", "K", "LIB", "Q", -1));
			assertEquals("PEKQUE null", vServer.peekFromQueue("S1", "LIB", "Q"));
			assertEquals("PEKKQUE null", vServer.peekFromKeyedQueue("S1", "LIB", "K", "Q"));
		} finally {
			vConn.getSocketClient().close();
		}
	}

	/**
	 * A lost socket (closed under the session, as after a host error) is replaced by a new one that
	 * signs on again with the session's credentials; the queue made on it is then found, keyed.
	 */
	@Test
	public void lostSocketSignsOnAgainAndQueuesAreFound() throws Exception {
		HostStandIn vHost = TestHost.start("USER", "pwd");
		try {
			JsonAsupNetServer vServer = new JsonAsupNetServer();
			AsupConnectionObject vConn = new AsupConnectionObject("S1");
			vConn.setSystemName("127.0.0.1:" + vHost.getPort());
			vConn.setUser("USER");
			vConn.setPassword("pwd");
			vConn.setSocketClient(new JsonSocketClient(vConn.getSystemName()));
			vConn.getSocketClient().close();
			vServer.setConnectionObject(vConn);

			assertTrue(vServer.createKeyedQueue("S1", "LIB", "KQ", 10, "keyed"));
			assertTrue(vServer.createQueue("S1", "LIB", "Q", "plain"));
			assertTrue(vServer.existKeyedQueue("S1", "LIB", "KQ"));
			assertTrue(vServer.existQueue("S1", "LIB", "Q"));
			assertFalse(vServer.existKeyedQueue("S1", "LIB", "Q"));
			assertFalse(vServer.existQueue("S1", "LIB", "NONE"));
			vConn.getSocketClient().close();
		} finally {
			vHost.stop();
		}
	}

	/** A program call whose host is gone (socket lost, sign-on refused by a closed port) fails to its caller. */
	@Test(expected = RuntimeException.class)
	public void programCallWithoutHostFails() throws Exception {
		JsonAsupNetServer vServer = new JsonAsupNetServer();
		AsupConnectionObject vConn = new AsupConnectionObject("S1");
		vConn.setSystemName(address());
		vConn.setSocketClient(new JsonSocketClient(address()));
		vConn.getSocketClient().close();
		iServer.close();
		vServer.setConnectionObject(vConn);
		vServer.executeProgram("S1", new NetBaseObject() {
			public NetDataField[] getAllInputDataFields() { return new NetDataField[0]; }
			public NetDataField[] getAllResponseDataFields() { return new NetDataField[0]; }
		});
	}
}
