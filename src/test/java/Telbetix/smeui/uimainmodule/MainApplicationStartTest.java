package Telbetix.smeui.uimainmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.net.asup.JsonAsupNetServer;
import Telbetix.smec_s.net.standalone.StandaloneNetServer;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smeui.uicommand.UILoocUpOKButton;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uiobjectselection.UIObjectSelectionDialog;
import Telbetix.smeui.uiparg30.UIG30Module;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.session.funstat.FunStatManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uitable.UITabellaTablePanel;
import Telbetix.smeui.uitree.UITreeModule;
import Telbetix.smeui.uiworkflow.UIWorkflowDesignModule;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class MainApplicationStartTest {

	/** The standalone settings (no host) that the provider starts with. */
	private static final File SETTINGS = new File(System.getProperty("user.dir"), "LOOCUP_SET/CFG/configuration.standalone.properties");

	/** Starts the client as main does, with the standalone settings, and finds its main window. */
	@Test
	public void startOpensMainWindowThroughStandaloneNetServer() throws Exception {
		// Arguments are read before the settings, in the same order as the start; no arguments
		// with the standalone settings give the standalone net server checked below.
		MainApplication.readArguments(new String[0]);
		MainApplication.readSettings(SETTINGS);
		MainGuiFrame vFrame = MainApplication.start();

		assertNotNull("avvio fallito", vFrame);
		assertTrue(SessionManager.getInstance().getDefaultSession().getNetServer() instanceof StandaloneNetServer);
		assertSame(vFrame, MainGuiFrame.getFramePrincipale());
		boolean vFound = false;
		// The frame must be among the JVM's frames and showing, not just built.
		for (Frame f : Frame.getFrames()) {
			vFound |= f == vFrame && f.isShowing();
		}
		assertTrue("finestra principale non visibile", vFound);
		assertTrue(MainApplication.STARTED);
		vFrame.dispose();
	}

	/**
	 * Starts the stand-in host and the client as the README does (the host's port, chosen here,
	 * through the settings), finds the start menu in the main window and runs the grid query entry
	 * with a double click: its module shows the two customers whose credit is over 5000.
	 */
	@Test
	public void startAgainstStandInHostShowsMenuAndRunsAnEntry() throws Exception {
		int vPort;
		// Port 0 lets the system pick a free port; the socket is closed before the host starts so
		// the host can bind that port.
		try (ServerSocket vFree = new ServerSocket(0)) {
			vPort = vFree.getLocalPort();
		}
		// The child JVM uses this JVM's java and class path so host.HostStandIn is found; stderr
		// is merged into the stream read below.
		Process vHost = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				"host.HostStandIn", "port=" + vPort).redirectErrorStream(true).start();
		File vSettings = File.createTempFile("configuration", ".properties");
		MainGuiFrame vFrame = null;
		try {
			// the stand-in's first line says that it listens: wait for it
			new BufferedReader(new InputStreamReader(vHost.getInputStream())).readLine();
			try (Writer vOut = new FileWriter(vSettings)) {
				vOut.write("server=localhost:" + vPort + "\nuser=DEMO\npassword=demo\nenv=\nxmlini=\n");
			}
			// Static flags and this property may still hold what an earlier test in this JVM left
			// (a standalone start sets STANDALONE), so they are reset before reading; "ASUP" leads
			// to the JsonAsupNetServer asserted below, and the finally clears it.
			System.setProperty("Telbetix.smec_s.net.server", "ASUP");
			MainApplication.STANDALONE = false;
			MainApplication.NO_SERVER_QUEUE = false;
			MainApplication.IS_TELBETIX_ENV = true;
			MainApplication.XMLINI_PATH_FILE = null;
			MainApplication.readArguments(new String[0]);
			MainApplication.readSettings(vSettings);
			// a session left open on this thread by an earlier test would be taken for the new one
			SessionManager.getInstance().closeTransaction();
			vFrame = MainApplication.start();

			assertNotNull("avvio fallito", vFrame);
			assertTrue(SessionManager.getInstance().getDefaultSession().getNetServer() instanceof JsonAsupNetServer);
			assertTrue(vFrame.isShowing());
			assertTrue(vFrame.getActivePanel() instanceof UITreeModule);
			final JTree vTree = find(vFrame.getActivePanel(), JTree.class);
			final TreePath vEntry = path(vTree, "Servizi interni", "JA_00_26 Query su una griglia (fido oltre 5000)");
			assertNotNull("voce di menu non trovata", vEntry);

			// Selection and click run on the event thread; click count 2 makes it a double click,
			// 2 pixels inside the entry's bounds.
			SwingUtilities.invokeAndWait(() -> {
				vTree.setSelectionPath(vEntry);
				Rectangle vBounds = vTree.getPathBounds(vEntry);
				vTree.dispatchEvent(new MouseEvent(vTree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, vBounds.x + 2, vBounds.y + 2, 2, false,
						MouseEvent.BUTTON1));
			});
			// the function runs on a worker thread: wait for its module
			for (int i = 0; i < 200 && !(vFrame.getActivePanel() instanceof UITabellaTablePanel); i++)
				Thread.sleep(100);
			assertTrue(vFrame.getActivePanel() instanceof UITabellaTablePanel);
			JTable vGrid = find(vFrame.getActivePanel(), JTable.class);
			assertEquals(2, vGrid.getRowCount());
			assertEquals("Rossi Spa", vGrid.getValueAt(0, 0));
			assertEquals("Bianchi Srl", vGrid.getValueAt(1, 0));
			// the chronology (JA_00_06) holds the entry under the menu entry's text
			assertNotNull(MainGuiFrame.CHRONOLOGY_DOCUMENT.asXML(), MainGuiFrame.CHRONOLOGY_DOCUMENT.getRootElement().selectSingleNode("Oggetto[@Testo='JA_00_26 Query su una griglia (fido oltre 5000)']"));

			// the workflow asks the host on the queues of the host's session: its module holds the host's answer
			vFrame.guiActionRequested(new FunctionToGuiEventDecoder(vFrame).getGuiEvent("F(WFD;JA_00_00;XML.REA) 1(J1;PATHFILE;stubs/host/data/files/workflow.xml)"));
			for (int i = 0; i < 200 && !(vFrame.getActivePanel() instanceof UIWorkflowDesignModule); i++)
				Thread.sleep(100);
			assertTrue(((UIWorkflowDesignModule) vFrame.getActivePanel()).getXMLDocument().asXML().contains("non e' eseguita da questo host"));
			// the menu's workflow, a transition moved and saved with F7 (no message from the check of its script), comes back so from the host on F5
			UIWorkflowDesignModule vNet = (UIWorkflowDesignModule) vFrame.getActivePanel();
			vFrame.guiActionRequested(new FunctionToGuiEventDecoder(vFrame).getGuiEvent("F(INT;JA_00_00;XML.RUN) 1(J1;PATHFILE;stubs/host/data/files/workflow.xml)"));
			// F(INT…) replaces the active module, so this waits for the panel to differ from vNet.
			for (int i = 0; i < 200 && vFrame.getActivePanel() == vNet; i++)
				Thread.sleep(100);
			vNet = (UIWorkflowDesignModule) vFrame.getActivePanel();
			// Moving the transition from PosY 0260 to 0400 gives a change that the check after F5
			// can find.
			vNet.getWFDManager().replaceScript(null, vNet.getWFDManager().getScript().replace("PosY=\"0260\"", "PosY=\"0400\""));
			// F7 runs on its own thread with a 30 s join, so a message stopping the save fails the
			// assertion instead of hanging the test.
			Thread vSave = new Thread(vNet::functionF7Performed);
			vSave.start();
			vSave.join(30000);
			assertFalse("salvataggio fermo su un messaggio", vSave.isAlive());
			vNet.functionF5Performed();
			for (int i = 0; i < 200 && vFrame.getActivePanel() == vNet; i++)
				Thread.sleep(100);
			// After F5 the new module must also be the top of the module stack.
			assertSame(vFrame.getActivePanel(), vFrame.getLastModuleInStack());
			assertTrue(((UIWorkflowDesignModule) vFrame.getActivePanel()).getWFDManager().getScript().contains("PosY=\"0400\""));

			// the search of JA_00_04 opens its dialog with the stand-in's three customers, and its OK
			// closes it handing on the first, chosen at the start
			final MainGuiFrame vMain = vFrame;
			// The search runs off this thread so this thread can keep polling for the dialog while
			// it is under way.
			new Thread(() -> vMain.guiActionRequested(new FunctionToGuiEventDecoder(vMain).getGuiEvent("F(TRE;JA_00_04;SRC) 1(CN;CLI;)"))).start();
			Window vSearch = null;
			for (int i = 0; i < 200 && vSearch == null; i++) {
				Thread.sleep(100);
				for (Window vWindow : Window.getWindows())
					if (vWindow instanceof UIObjectSelectionDialog && vWindow.isShowing())
						vSearch = vWindow;
			}
			assertEquals(3, ((UIObjectSelectionDialog) vSearch).getTablePanel().getDataTable().getRowCount());
			// The OK click runs on the event thread; the selected object is read after the dialog
			// has closed.
			SwingUtilities.invokeAndWait(find(vSearch, UILoocUpOKButton.class)::doClick);
			assertFalse(vSearch.isShowing());
			Oggetto vChosen = (Oggetto) ((UIObjectSelectionDialog) vSearch).getSelectedObject();
			assertEquals("CN CLI C001 Rossi Spa", vChosen.getTipo() + " " + vChosen.getParametro() + " " + vChosen.getCodice() + " " + vChosen.getDescrizione());

			// the decode of JA_00_04 DEC asks the host's object program for the customer's name
			assertEquals("Bianchi Srl", TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "CN", "CLI", "C002"));
			// the scheda of a file (the workflow's I=Immagine) opens as a form that shows the file's name
			String vScheda = "F(EXD;*SCO;) 1(J1;PATHFILE;" + new File("stubs/host/data/files/logo.png").getAbsolutePath() + ")";
			// vScheda carries an absolute path to the file; it runs on its own thread for the same
			// reason as the search.
			new Thread(() -> vMain.guiActionRequested(new FunctionToGuiEventDecoder(vMain).getGuiEvent(vScheda))).start();
			for (int i = 0; i < 200 && !(vFrame.getActivePanel() instanceof UIG30Module); i++)
				Thread.sleep(100);
			assertTrue(vFrame.getActivePanel() instanceof UIG30Module);
			assertTrue("nome del file non mostrato", shows(vFrame.getActivePanel(), "logo.png"));

			// the functions run in the window are counted with their time in the session's statistics (JA_00_59)
			FunStatManager.getInstance().updateFunStatInfo();
			UIGridXmlObject vStat = new UIGridXmlObject(UIXmlUtilities.buildDocumentFromXmlString(UIXmlProvider.readXml(
					UIFunctionDecoder.getFunInputStructure("F(EXB;JA_00_59;FUN.SES) P(SESID(" + MainGuiFrame.getClientSessionID() + "))"))));
			int vLast = vStat.getRowsCount() - 1;
			// The cell's text is the message, so a failure shows the counted value; at least 3
			// stands for the functions run in this window above.
			assertTrue(vStat.getValueForCell(vLast, "STAT11"), Integer.parseInt(vStat.getValueForCell(vLast, "STAT11")) >= 3);
			assertTrue(vStat.getValueForCell(vLast, "STAT12"), Long.parseLong(vStat.getValueForCell(vLast, "STAT12")) > 0);
		} finally {
			// Cleanup runs even on failure: dispose the window, clear the property, stop the host
			// (waiting up to 10 s), then delete the settings.
			if (vFrame != null)
				vFrame.dispose();
			System.clearProperty("Telbetix.smec_s.net.server");
			vHost.destroy();
			vHost.waitFor(10, TimeUnit.SECONDS);
			vSettings.delete();
		}
	}

	/** The row of the tree under the given texts, opening the nodes on the way; null if missing. */
	private static TreePath path(JTree aTree, String... aTexts) {
		// Each text is looked for only among visible rows; expanding the found node makes its
		// children rows for the next text, and the first missing text gives null.
		TreePath vPath = null;
		for (String vText : aTexts) {
			vPath = null;
			for (int i = 0; i < aTree.getRowCount() && vPath == null; i++)
				if (aTree.getPathForRow(i).getLastPathComponent().toString().equals(vText))
					vPath = aTree.getPathForRow(i);
			if (vPath == null)
				return null;
			aTree.expandPath(vPath);
		}
		return vPath;
	}

	/** Whether a text field under aContainer holds aText. */
	private static boolean shows(Container aContainer, String aText) {
		// A text component must equal aText exactly; only containers that are not text components
		// are searched further.
		for (Component vChild : aContainer.getComponents())
			if (vChild instanceof JTextComponent ? aText.equals(((JTextComponent) vChild).getText()) : vChild instanceof Container && shows((Container) vChild, aText))
				return true;
		return false;
	}

	/**
	 * Depth first in component order; a match is answered before its own children are searched,
	 * and null if none is found.
	 */
	private static <T> T find(Container aContainer, Class<T> aClass) {
		for (Component vChild : aContainer.getComponents()) {
			if (aClass.isInstance(vChild))
				return aClass.cast(vChild);
			if (vChild instanceof Container) {
				T vFound = find((Container) vChild, aClass);
				if (vFound != null)
					return vFound;
			}
		}
		return null;
	}

	/** With credentials the initial XML keeps the host's server queue: no standalone net server. */
	@Test
	public void credentialsKeepServerQueueBesideInitialXml() {
		// With credentials the standalone settings still leave STANDALONE set, but keep the server
		// queue.
		MainApplication.readArguments(new String[] { "host", "usr", "pwd", "01" });
		MainApplication.readSettings(SETTINGS);
		assertTrue(MainApplication.STANDALONE);
		assertFalse(MainApplication.NO_SERVER_QUEUE);
		assertTrue(new File(MainApplication.XMLINI_PATH_FILE).isFile());

		// The same settings without arguments drop the server queue, so NO_SERVER_QUEUE depends on
		// the arguments too.
		MainApplication.readArguments(new String[0]);
		MainApplication.readSettings(SETTINGS);
		assertTrue(MainApplication.NO_SERVER_QUEUE);
	}

	/** The log name taken from the start arguments never carries the password. */
	@Test
	public void logInfoFromArgsLeavesOutPassword() {
		// The password and "debug" are left out; only the part after "--server:" is kept.
		String vInfo = MainApplication.getInfoFromArgs(true, new String[] { "host", "usr", "secret", "01", "debug", "--server:PRV01" });
		assertEquals("host_usr_01_PRV01", vInfo);
		// With false, "--client" and the server name are left out.
		assertEquals("host_usr", MainApplication.getInfoFromArgs(false, new String[] { "--client", "host", "usr", "secret", "--server:PRV01" }));
	}

	/** The session code made by SessionManager decodes back to its kind and creation time. */
	@Test
	public void decodesDefaultSessionCode() {
		String vDecoded = MainApplication.getIDClient(SessionManager.getInstance().getDefaultSessionID());
		assertTrue(vDecoded, vDecoded.startsWith("sessione di default creata il "));
		try {
			// A malformed code must raise IllegalArgumentException.
			MainApplication.getIDClient("0000000X?bad");
			org.junit.Assert.fail();
		} catch (IllegalArgumentException e) {
			// atteso
		}
	}
}
