package Telbetix.smeui.uimainmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uidoc.UIDocAbstract;
import Telbetix.smeui.uiparg30.UIAbstractFormPanel;
import Telbetix.smeui.uiparg30.UIG30Module;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uiobjectfield.UIObjectField;
import Telbetix.smeui.uitable.UITabellaTablePanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Forms, reports and documents run from the main window as the program dispatches a function:
 * each reads its input under stubs/host/data/files (JA_00_00 XML.REA) and produces its document or
 * view with the input's content.
 */
public class DocumentModulesTest {

	/**
	 * The PDFs land in java.io.tmpdir, the folder the forms name as [*TMP].
	 */
	private static final File TMP = new File(System.getProperty("java.io.tmpdir"));
	private static MainGuiFrame sFrame;

	/** The client with the standalone settings, as for the display modules: these modules need no host. */
	@BeforeClass
	public static void startClient() {
		// The client is started the same way as in DisplayModulesTest. The frame is taken from the
		// program, not from that class's field.
		DisplayModulesTest.startClient();
		sFrame = MainGuiFrame.getFramePrincipale();
	}

	@AfterClass
	public static void closeClient() {
		DisplayModulesTest.closeClient();
	}

	private static String read(String aComp, String aFile) {
		return "F(" + aComp + ";JA_00_00;XML.REA) 1(J1;PATHFILE;stubs/host/data/files/" + aFile + ")";
	}

	/**
	 * Waits for the first opened module of class aType, and, as a user, for the end of its wait cursor:
	 * till then the program's worker is still laying the module out.
	 */
	private static <T> T opened(Class<T> aType) throws Exception {
		// With an empty list, any module of the type qualifies, including one opened by an earlier
		// test.
		return opened(aType, new ArrayList<Object>());
	}

	/** As opened(aType), the first module that is not one of aOld. */
	private static <T> T opened(Class<T> aType, List<Object> aOld) throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Object vModule : sFrame.getOpenedModulesList()) {
				// Idle is only checked when a candidate module is found. The whole wait lasts up
				// to 30 s.
				if (aType.isInstance(vModule) && !aOld.contains(vModule) && idle()) {
					return aType.cast(vModule);
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("nessun modulo " + aType.getSimpleName());
	}

	/** Whether the frame's wait cursor is gone, read on the event thread where the program resets it. */
	private static boolean idle() throws Exception {
		final boolean[] vIdle = new boolean[1];
		// Read on the event thread. The array carries the result out of the anonymous class.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				vIdle[0] = sFrame.getCursor().getType() == Cursor.DEFAULT_CURSOR;
			}
		});
		return vIdle[0];
	}

	/** Runs aFun and waits for the file that its setup names; answers the file's text. */
	private static String runToPdf(String aFun, File aPdf) throws Exception {
		// Deleted first so that a file left by an earlier run is not taken as this run's.
		aPdf.delete();
		sFrame.guiActionRequested(new FunctionToGuiEventDecoder(sFrame).getGuiEvent(aFun));
		for (int i = 0; i < 300 && aPdf.length() == 0; i++) {
			Thread.sleep(100);
		}
		// A non-zero length only shows that writing has begun, so the stripper waits another 500
		// ms.
		Thread.sleep(500);
		try (PDDocument vDoc = PDDocument.load(aPdf)) {
			return new PDFTextStripper().getText(vDoc);
		}
	}

	/** A form with Setup/Program/FRM: title, paragraphs and the three rows of its ::TAB table go to the PDF of PathDir/NameFile, with its image. */
	@Test
	public void formWithTableBecomesThePdfItsSetupNames() throws Exception {
		File vPdf = new File(TMP, "relazione_trimestrale.pdf");
		String vText = runToPdf(read("FRM", "form.xml"), vPdf);
		assertTrue(vText, vText.contains("Relazione trimestrale"));
		assertTrue(vText, vText.contains("La tabella riassume il fatturato per area."));
		assertTrue(vText, vText.contains("Area") && vText.contains("Fatturato"));
		assertTrue(vText, vText.contains("Centro") && vText.contains("800") && vText.contains("Sud") && vText.contains("650"));
		try (PDDocument vDoc = PDDocument.load(vPdf)) {
			// The first page must have at least one XObject, the form's image.
			assertTrue("immagine mancante", vDoc.getPage(0).getResources().getXObjectNames().iterator().hasNext());
		}
	}

	/** A form whose FRM setup names only its file, with no default setup file beside it, is still written. */
	@Test
	public void formWithPartialSetupIsWritten() throws Exception {
		File vForm = File.createTempFile("form", ".xml");
		vForm.deleteOnExit();
		java.nio.file.Files.write(vForm.toPath(), ("<UiTelbetix><Setup><Program><FRM OpenDoc=\"No\" PathDir=\"[*TMP]\" NameFile=\"form_setup.pdf\"/></Program></Setup>"
				+ "<Contenuto><![CDATA[::TIT Verbale\n::PAR\nRiunione del consiglio.\n::PAR.END]]></Contenuto></UiTelbetix>").getBytes("UTF-8"));
		String vText = runToPdf("F(FRM;JA_00_00;XML.REA) 1(J1;PATHFILE;" + vForm.getAbsolutePath() + ")", new File(TMP, "form_setup.pdf"));
		assertTrue(vText, vText.contains("Riunione del consiglio."));
	}

	/** A Jasper design filled with a three-row grid is written where the script's setup says. */
	@Test
	public void reportFromDesignAndGridWritesItsPdf() throws Exception {
		String vText = runToPdf(read("REP", "report.xml"), new File(TMP, "fatturato_per_area.pdf"));
		assertTrue(vText, vText.contains("Fatturato per area"));
		assertTrue(vText, vText.contains("Nord") && vText.contains("Centro") && vText.contains("Sud"));
		// Either separator is accepted because the grouping mark depends on the locale.
		assertTrue(vText, vText.contains("1,200") || vText.contains("1.200"));
	}

	/**
	 * The document run with its own function F(DOC;;VIEW) opens in the preview, which shows its ::DEC
	 * link as a uilink:// link, and a click runs the link's function.
	 */
	@Test
	public void documentLinkOpensItsFunction() throws Exception {
		// A snapshot of the open modules, so opened() returns only the module this function opens.
		List<Object> vOld = new ArrayList<Object>(sFrame.getOpenedModulesList());
		sFrame.guiActionRequested(new FunctionToGuiEventDecoder(sFrame).getGuiEvent("F(INT;JA_00_00;XML.RUN) 1(J1;PATHFILE;stubs/host/data/files/document.xml)"));
		final UIDocAbstract vModule = opened(UIDocAbstract.class, vOld);
		JEditorPane vPane = find(vModule, JEditorPane.class);
		assertNotNull(vPane);
		// Non-breaking spaces become plain spaces before matching.
		String vText = vPane.getDocument().getText(0, vPane.getDocument().getLength()).replace('\u00a0', ' ');
		assertTrue(vText, vText.contains("Griglia del fatturato per area"));
		String vHtml = vPane.getText();
		int vStart = vHtml.indexOf("uilink://");
		assertTrue(vHtml, vStart > 0);
		String vHref = vHtml.substring(vStart, vHtml.indexOf('"', vStart));
		// An ACTIVATED event with no URL, only the href as its description, given to every
		// listener as a click would be.
		HyperlinkEvent vClick = new HyperlinkEvent(vPane, HyperlinkEvent.EventType.ACTIVATED, null, vHref);
		for (HyperlinkListener vListener : vPane.getHyperlinkListeners()) {
			vListener.hyperlinkUpdate(vClick);
		}
		UITabellaTablePanel vGrid = opened(UITabellaTablePanel.class);
		assertEquals("F(EXB;JA_00_00;XML.REA) 1(J1;PATHFILE;stubs/host/data/files/report-grid.xml)",
				vGrid.getFunInputStructure().toString().trim());
	}

	/**
	 * A G30 questionnaire opens with its answers in enabled fields; the user types an answer and leaves
	 * the field, and its post rule sets another question's answer: the answer XML and the question's
	 * field on screen both show it; ENTER in the answer field then runs without an exception.
	 */
	@Test
	public void g30RuleChangesAnotherAnswerOnScreen() throws Exception {
		List<Object> vOld = new ArrayList<Object>(sFrame.getOpenedModulesList());
		sFrame.guiActionRequested(new FunctionToGuiEventDecoder(sFrame).getGuiEvent(read("G30", "g30.xml")));
		final UIG30Module vModule = opened(UIG30Module.class, vOld);
		final UIAbstractFormPanel[] vForm = new UIAbstractFormPanel[1];
		final List<String> vFirst = new ArrayList<String>();
		// The components are found and read on the event thread.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				vForm[0] = find(vModule, UIAbstractFormPanel.class);
				texts(vForm[0], vFirst);
			}
		});
		final UIAbstractFormPanel vPanel = vForm[0];
		assertNotNull(vPanel);
		// The starting answers "G" and "X" must be in enabled fields that are showing.
		assertTrue(vFirst.toString(), vFirst.contains("G") && vFirst.contains("X"));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The first UIObjectField in component order is taken as D01.
				JTextField vD01 = find(vPanel, UIObjectField.class).iTextField;
				vD01.setText("R");
				// The focus listeners are called directly, since leaving the field is what runs
				// the post rule.
				FocusEvent vLeave = new FocusEvent(vD01, FocusEvent.FOCUS_LOST, false, vPanel);
				for (FocusListener vListener : vD01.getFocusListeners()) {
					vListener.focusLost(vLeave);
				}
			}
		});
		// The rule must have written answer B for D02 into the answer XML, not only on screen.
		assertNotNull(vPanel.getRuntime().getXmlForm().selectSingleNode("//Oggetto[@Codice='D02']/Risposte/Risposta[@Ris='B']"));
		final List<String> vShown = new ArrayList<String>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				texts(vPanel, vShown);
			}
		});
		assertTrue(vShown.toString(), vShown.contains("R") && vShown.contains("B"));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				UIObjectField vD01 = find(vPanel, UIObjectField.class);
				// No assertion follows: an exception thrown here fails the test through
				// invokeAndWait.
				vD01.getActionMap().get("ENTER").actionPerformed(new ActionEvent(vD01, ActionEvent.ACTION_PERFORMED, "ENTER"));
			}
		});
	}

	/**
	 * In silent mode (EXEC with auto-completion) an error that is followed by an information keeps
	 * the highest level, 99, on which the module stops the run.
	 */
	@Test
	public void g30SilentErrorKeepsItsLevelAfterAnInformation() throws Exception {
		List<Object> vOld = new ArrayList<Object>(sFrame.getOpenedModulesList());
		sFrame.guiActionRequested(new FunctionToGuiEventDecoder(sFrame).getGuiEvent(read("G30", "g30.xml")));
		final UIG30Module vModule = opened(UIG30Module.class, vOld);
		final int[] vLevel = new int[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				UIAbstractFormPanel vPanel = find(vModule, UIAbstractFormPanel.class);
				// Silent mode is set and reset within the same event-thread task, so other tests
				// never see it on.
				vPanel.setSilentMode(true);
				vPanel.showMessage("Colore non valido", "Errore", JOptionPane.ERROR_MESSAGE);
				vPanel.showMessage("Sezione completata", "Informazione", JOptionPane.INFORMATION_MESSAGE);
				vLevel[0] = vPanel.getMaxMessageLevel();
				vPanel.setSilentMode(false);
			}
		});
		// 99 is the error's level. The later information message must not lower the maximum.
		assertEquals(99, vLevel[0]);
	}

	/**
	 * In table management (T-) a tabbed form's ENTER saves: the module asks the form panel for ENTER's
	 * result, and the panel no longer hands ENTER back to the module (a StackOverflowError).
	 */
	@Test
	public void tableManagementEnterInTabbedFormSaves() throws Exception {
		List<Object> vOld = new ArrayList<Object>(sFrame.getOpenedModulesList());
		sFrame.guiActionRequested(new FunctionToGuiEventDecoder(sFrame).getGuiEvent("F(INT;JA_00_00;XML.RUN) 1(J1;PATHFILE;stubs/host/data/files/g30tab.xml)"));
		final UIG30Module vModule = opened(UIG30Module.class, vOld);
		// invokeLater, not invokeAndWait: the save ends in a modal message, which would block the
		// test thread that must close it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				UIObjectField vA01 = find(vModule, UIObjectField.class);
				vA01.getActionMap().get("ENTER").actionPerformed(new ActionEvent(vA01, ActionEvent.ACTION_PERFORMED, "ENTER"));
			}
		});
		// The save's answer (without a host: "Nessun form da eseguire") comes in a modal message.
		for (int i = 0; i < 100; i++) {
			for (Window vWindow : Window.getWindows()) {
				// The first dialog showing is taken as the save's message. Hiding it and returning
				// passes the test.
				if (vWindow instanceof Dialog && vWindow.isShowing()) {
					vWindow.setVisible(false);
					return;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("ENTER non ha salvato");
	}

	/** In the document's editor (the preview's toggle) typed text enables the save button, which stays disabled till then. */
	@Test
	public void typingInTheDocumentEditorEnablesSave() throws Exception {
		List<Object> vOld = new ArrayList<Object>(sFrame.getOpenedModulesList());
		sFrame.guiActionRequested(new FunctionToGuiEventDecoder(sFrame).getGuiEvent("F(INT;JA_00_00;XML.RUN) 1(J1;PATHFILE;stubs/host/data/files/document.xml)"));
		final UIDocAbstract vModule = opened(UIDocAbstract.class, vOld);
		final boolean[] vEnabled = new boolean[2];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Buttons are found by the translated text of their message keys, so the lookup
				// follows the current language.
				button(vModule, LangManager.getMessage("LAB.0261")).doClick();
				vEnabled[0] = button(vModule, LangManager.getMessage("LAB.0012")).isEnabled();
				Document vText = vModule.getDocPanel().getTextPane().getDocument();
				try {
					vText.insertString(vText.getLength(), "Riga nuova.", null);
				} catch (Exception exc) {
					throw new RuntimeException(exc);
				}
				vEnabled[1] = button(vModule, LangManager.getMessage("LAB.0012")).isEnabled();
			}
		});
		// Save must be disabled before typing and enabled after it.
		assertTrue(!vEnabled[0] && vEnabled[1]);
	}

	/** F5 (Aggiorna) of a G30 questionnaire, its question of saving answered No, reopens it with the function that opened it. */
	@Test
	public void g30RefreshReopensTheQuestionnaire() throws Exception {
		List<Object> vOld = new ArrayList<Object>(sFrame.getOpenedModulesList());
		sFrame.guiActionRequested(new FunctionToGuiEventDecoder(sFrame).getGuiEvent(read("G30", "g30.xml")));
		final UIG30Module vModule = opened(UIG30Module.class, vOld);
		vOld.add(vModule);
		// invokeLater because F5 asks a modal question, which the loop below answers No.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				vModule.functionF5Performed();
			}
		});
		for (int i = 0; i < 300; i++) {
			for (Window vWindow : Window.getWindows()) {
				// On every pass, clicks "No" in any dialog that is showing.
				AbstractButton vNo = vWindow instanceof Dialog && vWindow.isShowing() ? button(vWindow, "No") : null;
				if (vNo != null) {
					vNo.doClick();
				}
			}
			for (Object vOpened : sFrame.getOpenedModulesList()) {
				if (vOpened instanceof UIG30Module && !vOld.contains(vOpened)) {
					// The reopened module must carry the very function that opened the first one.
					assertEquals(read("G30", "g30.xml"), ((UIG30Module) vOpened).getFunInputStructure().toString().trim());
					return;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("questionario non riaperto");
	}

	/** The first button of aParent whose tooltip or text is aText. */
	private static AbstractButton button(Container aParent, String aText) {
		for (Component vChild : aParent.getComponents()) {
			// A button matches on its tooltip or its text. The search is depth-first in component
			// order.
			if (vChild instanceof AbstractButton && (aText.equals(((AbstractButton) vChild).getToolTipText()) || aText.equals(((AbstractButton) vChild).getText()))) {
				return (AbstractButton) vChild;
			}
			if (vChild instanceof Container) {
				AbstractButton vFound = button((Container) vChild, aText);
				if (vFound != null) {
					return vFound;
				}
			}
		}
		return null;
	}

	private static void texts(Container aParent, List<String> aTexts) {
		for (Component vChild : aParent.getComponents()) {
			// Only text components that are showing and enabled count. A text component's own
			// children are not searched.
			if (vChild instanceof JTextComponent && vChild.isShowing() && vChild.isEnabled()) {
				aTexts.add(((JTextComponent) vChild).getText());
			} else if (vChild instanceof Container) {
				texts((Container) vChild, aTexts);
			}
		}
	}

	/**
	 * Depth-first in component order, returning the first match or null.
	 */
	private static <T> T find(Container aParent, Class<T> aType) {
		for (Component vChild : aParent.getComponents()) {
			if (aType.isInstance(vChild)) {
				return aType.cast(vChild);
			}
			if (vChild instanceof Container) {
				T vFound = find((Container) vChild, aType);
				if (vFound != null) {
					return vFound;
				}
			}
		}
		return null;
	}
}
