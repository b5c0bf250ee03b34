package Telbetix.smens.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Telbetix.smens.ConfigurationManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class MailManagerTest {

	/** The SMTP port and the SMTP authentication of the configuration file are used for sending. */
	@Test
	public void sendsThroughTheConfiguredPortWithTheConfiguredUser() throws Exception {
		// Port 0 picks a free loopback port; the 10-second timeout stops accept from waiting
		// forever if the client never connects.
		ServerSocket vServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		vServer.setSoTimeout(10000);
		List<String> vCommands = new Vector<String>();
		Thread vPeer = new Thread(() -> smtpPeer(vServer, vCommands));
		vPeer.start();
		File vCfg = File.createTempFile("smens", ".cfg");
		vCfg.deleteOnExit();
		// The file holds an empty password, so the password sent can only come from the setter
		// below.
		Files.write(vCfg.toPath(), ("[GLOBALSETTING]\nMailServerPort=" + vServer.getLocalPort()
				+ "\nSMTPAuth=SI\nSMTPAuthUser=smtpuser\nSMTPAuthPassword=\n").getBytes("ISO-8859-1"));
		Field vPath = ConfigurationManager.class.getDeclaredField("CONFIGURATION_PATH");
		vPath.setAccessible(true);
		vPath.set(null, vCfg.getAbsolutePath());
		Method vReload = ConfigurationManager.class.getDeclaredMethod("reloadFile");
		vReload.setAccessible(true);
		vReload.invoke(null);
		// Set after reloadFile, so the reload cannot replace it with the empty value from the
		// file.
		ConfigurationManager.setSMTPAuthPassword("secret");
		try {
			MailManager vManager = new MailManager();
			vManager.sendMail("to@example.com", "from@example.com", "127.0.0.1", null, "body", "subject", false, false, null, null);
			assertTrue(vManager.isGoodEnd());
			// AUTH PLAIN decodes to authorization id, NUL, user, NUL, password, hence the suffix
			// check. AUTH must be the first command recorded, since EHLO is not recorded.
			assertTrue(vCommands.toString(), vCommands.get(0).startsWith("AUTH ") && vCommands.get(0).endsWith("\0smtpuser\0secret"));
			assertTrue(vCommands.contains("RCPT TO:<to@example.com>"));
		} finally {
			// Closing the server unblocks a peer still waiting in accept; the join is bounded so
			// that a stuck peer cannot hang the test.
			vServer.close();
			vPeer.join(5000);
			vPath.set(null, "");
			vReload.invoke(null);
		}
	}

	/** Minimal SMTP server: accepts one message and records the commands (AUTH PLAIN decoded). */
	private static void smtpPeer(ServerSocket aServer, List<String> aCommands) {
		try (Socket vSocket = aServer.accept();
				BufferedReader vIn = new BufferedReader(new InputStreamReader(vSocket.getInputStream(), "ISO-8859-1"));
				Writer vOut = new OutputStreamWriter(vSocket.getOutputStream(), "ISO-8859-1")) {
			reply(vOut, "220 localhost");
			String vLine;
			while ((vLine = vIn.readLine()) != null) {
				String vCmd = vLine.toUpperCase();
				if (vCmd.startsWith("EHLO")) {
					// "250-" marks every line of a multi-line reply but the last; advertising AUTH
					// PLAIN is what leads the client to authenticate.
					reply(vOut, "250-localhost\r\n250 AUTH PLAIN");
				} else if (vCmd.startsWith("AUTH PLAIN")) {
					// The initial response may follow "AUTH PLAIN " (11 characters) on the same
					// line, or come on its own line after a 334 prompt.
					String vAuth = vLine.length() > 11 ? vLine.substring(11).trim() : null;
					if (vAuth == null) {
						reply(vOut, "334 ");
						vAuth = vIn.readLine().trim();
					}
					aCommands.add("AUTH " + new String(Base64.getDecoder().decode(vAuth), "ISO-8859-1"));
					reply(vOut, "235 ok");
				} else if (vCmd.startsWith("DATA")) {
					reply(vOut, "354 go");
					// The message body is skipped up to the lone "." that ends DATA, and is not
					// recorded.
					while ((vLine = vIn.readLine()) != null && !vLine.equals("."))
						;
					reply(vOut, "250 ok");
				} else if (vCmd.startsWith("QUIT")) {
					reply(vOut, "221 bye");
					return;
				} else {
					aCommands.add(vLine);
					reply(vOut, "250 ok");
				}
			}
		} catch (Exception exc) {
			// fine del test
		}
	}

	private static void reply(Writer aOut, String aText) throws Exception {
		aOut.write(aText + "\r\n");
		aOut.flush();
	}
}
