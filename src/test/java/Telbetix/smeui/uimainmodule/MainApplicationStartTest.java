package Telbetix.smeui.uimainmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Telbetix.smec_s.net.standalone.StandaloneNetServer;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import java.awt.Frame;
import java.io.File;

import org.junit.Test;

public class MainApplicationStartTest {

	/** The standalone settings (no host) that the provider starts with. */
	private static final File SETTINGS = new File(System.getProperty("user.dir"), "LOOCUP_SET/CFG/configuration.standalone.properties");

	/** Starts the client as main does, with the standalone settings, and finds its main window. */
	@Test
	public void startOpensMainWindowThroughStandaloneNetServer() throws Exception {
		MainApplication.readArguments(new String[0]);
		MainApplication.readSettings(SETTINGS);
		MainGuiFrame vFrame = MainApplication.start();

		assertNotNull("avvio fallito", vFrame);
		assertTrue(SessionManager.getInstance().getDefaultSession().getNetServer() instanceof StandaloneNetServer);
		assertSame(vFrame, MainGuiFrame.getFramePrincipale());
		boolean vFound = false;
		for (Frame f : Frame.getFrames()) {
			vFound |= f == vFrame && f.isShowing();
		}
		assertTrue("finestra principale non visibile", vFound);
		assertTrue(MainApplication.STARTED);
		vFrame.dispose();
	}

	/** With credentials the initial XML keeps the host's server queue: no standalone net server. */
	@Test
	public void credentialsKeepServerQueueBesideInitialXml() {
		MainApplication.readArguments(new String[] { "host", "usr", "pwd", "01" });
		MainApplication.readSettings(SETTINGS);
		assertTrue(MainApplication.STANDALONE);
		assertFalse(MainApplication.NO_SERVER_QUEUE);
		assertTrue(new File(MainApplication.XMLINI_PATH_FILE).isFile());

		MainApplication.readArguments(new String[0]);
		MainApplication.readSettings(SETTINGS);
		assertTrue(MainApplication.NO_SERVER_QUEUE);
	}

	/** The log name taken from the start arguments never carries the password. */
	@Test
	public void logInfoFromArgsLeavesOutPassword() {
		String vInfo = MainApplication.getInfoFromArgs(true, new String[] { "host", "usr", "secret", "01", "debug", "--server:PRV01" });
		assertEquals("host_usr_01_PRV01", vInfo);
		assertEquals("host_usr", MainApplication.getInfoFromArgs(false, new String[] { "--client", "host", "usr", "secret", "--server:PRV01" }));
	}

	/** The session code made by SessionManager decodes back to its kind and creation time. */
	@Test
	public void decodesDefaultSessionCode() {
		String vDecoded = MainApplication.getIDClient(SessionManager.getInstance().getDefaultSessionID());
		assertTrue(vDecoded, vDecoded.startsWith("sessione di default creata il "));
		try {
			MainApplication.getIDClient("0000000X?bad");
			org.junit.Assert.fail();
		} catch (IllegalArgumentException e) {
			// atteso
		}
	}
}
