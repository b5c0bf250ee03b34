package Telbetix.smeui.uimainmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class MainGuiFrameUndoTest {

	/** F12 (Ritorno) on a module opened from another one shows the other module again. */
	@Test
	public void f12ReturnsToPreviousModule() throws Exception {
		final MainGuiFrame vFrame = startMainFrame();
		try {
			// The same function with different values gives two distinct modules; open waits for
			// 1, then 2, stacked modules.
			AbstractModulePanel vFirst = open(vFrame, "F(EXB;JA_00_31;STR.T64) P(VAL(uno))", 1);
			AbstractModulePanel vSecond = open(vFrame, "F(EXB;JA_00_31;STR.T64) P(VAL(due))", 2);
			assertNotSame(vFirst, vSecond);

			// F12 runs on the event thread; then up to 100 waits of 100 ms for the first module to
			// become active.
			SwingUtilities.invokeAndWait(() -> vSecond.performFunctionKey(AbstractModulePanel.F12_KEY));
			for (int i = 0; i < 100 && vFrame.getActivePanel() != vFirst; i++) {
				Thread.sleep(100);
			}
			// Returning takes the second module off the stack, leaving one.
			assertEquals(1, vFrame.getOpenedModulesList().size());
			assertTrue("il modulo precedente non e' tornato", vFrame.getActivePanel() == vFirst);
		} finally {
			// Every frame is disposed so the next test starts with no windows.
			for (Frame f : Frame.getFrames()) {
				f.dispose();
			}
		}
	}

	/** Closing the main window with no module opened (the standalone start) asks to close the program. */
	@Test
	public void closingWithoutModulesAsksToExit() throws Exception {
		final MainGuiFrame vFrame = startMainFrame();
		try {
			assertEquals(0, vFrame.countOpenedModules());
			// invokeLater leaves this thread free to find the question while the close is handled
			// on the event thread.
			SwingUtilities.invokeLater(() -> vFrame.dispatchEvent(new WindowEvent(vFrame, WindowEvent.WINDOW_CLOSING)));
			JOptionPane vQuestion = null;
			for (int i = 0; i < 100 && vQuestion == null; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows()) {
					// The question is recognised as a showing dialog whose content pane's first
					// child is a JOptionPane.
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
						vQuestion = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					}
				}
			}
			assertNotNull("nessuna richiesta di chiusura", vQuestion);
			final JOptionPane vNo = vQuestion;
			// Answering No keeps the program from closing.
			SwingUtilities.invokeAndWait(() -> vNo.setValue(JOptionPane.NO_OPTION));
		} finally {
			for (Frame f : Frame.getFrames()) {
				f.dispose();
			}
		}
	}

	/** Starts the standalone client as the program does without arguments; answers its main window. */
	private static MainGuiFrame startMainFrame() throws Exception {
		MainApplication.readArguments(new String[0]);
		MainApplication.readSettings(new File(System.getProperty("user.dir"), "LOOCUP_SET/CFG/configuration.standalone.properties"));
		MainGuiFrame vFrame = MainApplication.start();
		assertNotNull(vFrame);
		return vFrame;
	}

	/** Runs aFun from the main window and waits until aCount modules are stacked. */
	private static AbstractModulePanel open(MainGuiFrame aFrame, String aFun, int aCount) throws InterruptedException {
		aFrame.guiActionRequested(new FunctionToGuiEventDecoder(aFrame).getGuiEvent(aFun));
		for (int i = 0; i < 100 && aFrame.getOpenedModulesList().size() < aCount; i++) {
			Thread.sleep(100);
		}
		assertEquals(aCount, aFrame.getOpenedModulesList().size());
		// The module answered is the one the list's peek gives.
		return (AbstractModulePanel) aFrame.getOpenedModulesList().peek();
	}
}
