package Telbetix.smec_s.net.asup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telbetix.asup.comobj.AbstractRequestBean;
import com.telbetix.asup.comobj.SignonRequestBean;
import com.telbetix.asup.comobj.json.JsonHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JsonAsupNetServerTest {

	private ServerSocket iServer;
	private Thread iThread;

	/** Loopback peer answering each sign-on with a receipt only for the password "pwd". */
	@Before
	public void startPeer() throws Exception {
		iServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		iServer.setSoTimeout(5000);
		iThread = new Thread(() -> {
			for (int i = 0; i < 2; i++) {
				try (Socket vSocket = iServer.accept();
						BufferedReader vIn = new BufferedReader(new InputStreamReader(vSocket.getInputStream(), "UTF-8"));
						Writer vOut = new OutputStreamWriter(vSocket.getOutputStream(), "UTF-8")) {
					AbstractRequestBean vRequest = JsonHelper.fromJson(vIn.readLine());
					SignonRequestBean vSignon = (SignonRequestBean) vRequest;
					vSignon.setReturnedReceipt("pwd".equals(vSignon.getPassword()));
					vSignon.setReturnedMessage(vSignon.isReturnedReceipt() ? "" : "invalid password");
					vOut.write(JsonHelper.toJson(vSignon) + "\n");
					vOut.flush();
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
}
