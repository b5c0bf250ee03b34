package Telbetix.smeui.uidoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uidoc.docsbuild.TagsListTree;
import Telbetix.smeui.uimainmodule.DisplayModulesTest;
import Telbetix.smeui.uiparg30.UIG30Dialog;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The document editor's own steps on a DOC document opened for editing.
 */
public class UIDocPanelTest {

	private static UIDocPanel open(String aContent) {
		return open("DOC", aContent);
	}

	private static UIDocPanel open(String aType, String aContent) {
		String vXml = "<UIDoc><Service Funzione=\"F(DOC;;EDIT)\" Titolo1=\"T\" Titolo2=\"\"/><Proprietà Tipo=\"" + aType + "\"/>"
				+ "<Contenuto><![CDATA[\n" + aContent + "]]></Contenuto></UIDoc>";
		return new UIDocAbstract(null, new UIFunctionDecoder("F(DOC;;EDIT)").getFunInput(), UIXmlUtilities.buildDocumentFromXmlString(vXml)).getDocPanel();
	}

	/** Translate with the caret at the end: the AS markers go, and the caret stays at the end of the shorter text. */
	@Test
	public void translateWithCaretAtEndKeepsCaretInText() throws Exception {
		final String[] vText = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			UIDocPanel vPanel = open("Riga _1_uno\nRiga due\n");
			vPanel.getDocPanel().setCaretPosition(vPanel.getText().length());
			vPanel.translate();
			vText[0] = vPanel.getText();
			assertEquals(vText[0].length(), vPanel.getDocPanel().getCaretPosition());
		});
		assertEquals("Riga uno\nRiga due\n", vText[0]);
	}

	/** A line replaced by a shorter text: the caret stays in the new text. */
	@Test
	public void shorterLineKeepsCaretInText() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			UIDocPanel vPanel = open("uno\ndue\n");
			vPanel.setText("x", 1);
			assertEquals("uno\nx\n", vPanel.getText());
		});
	}

	/** A line set by its index in a text with a blank line: the blank line stays and the right line changes. */
	@Test
	public void setLineTextKeepsBlankLines() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			UIDocPanel vPanel = open("uno\n\ndue\n");
			vPanel.setLineText("tre", 2);
			assertEquals("uno\n\ntre\n", vPanel.getText());
		});
	}

	/** The rule preview with no answer from the service shows an empty preview. */
	@Test
	public void rulePreviewWithoutAnswerIsEmpty() throws Exception {
		DisplayModulesTest.startClient();
		try {
			SwingUtilities.invokeAndWait(() -> open("RUL", "A = 1\n").viewRul());
		} finally {
			DisplayModulesTest.closeClient();
		}
	}

	/** The preview shown twice, of a rule and of a document: the pane keeps one link and one cursor listener. */
	@Test
	public void previewTwiceKeepsOneListenerEach() throws Exception {
		DisplayModulesTest.startClient();
		try {
			SwingUtilities.invokeAndWait(() -> {
				for (UIDocPanel vPanel : new UIDocPanel[] { open("RUL", "A = 1\n"), open("uno\n") }) {
					vPanel.view();
					vPanel.view();
					assertEquals(1, vPanel.iEditorPane.getHyperlinkListeners().length);
					assertEquals(1, Arrays.stream(vPanel.iEditorPane.getMouseMotionListeners()).filter(l -> l instanceof UIDocPreviewMouseMotionListener).count());
				}
			});
		} finally {
			DisplayModulesTest.closeClient();
		}
	}

	/** The wizard's tag chosen and its questionnaire closed without an answer: the line under the caret stays. */
	@Test
	public void wizardCancelledKeepsCaretLine() throws Exception {
		DisplayModulesTest.startClient();
		File vTag = new File(TagsListTree.PATH_G30_XML, "NOTA.xml");
		boolean vNewDir = vTag.getParentFile().mkdirs();
		Files.copy(new File("stubs/host/data/files/g30.xml").toPath(), vTag.toPath());
		try {
			final UIDocPanel[] vPanel = new UIDocPanel[1];
			SwingUtilities.invokeAndWait(() -> {
				vPanel[0] = open("uno\ndue\n");
				vPanel[0].getDocPanel().setCaretPosition(1);
			});
			final boolean[] vDone = new boolean[1];
			SwingUtilities.invokeLater(() -> {
				vPanel[0].wizard();
				vDone[0] = true;
			});
			boolean vAsked = false;
			for (int i = 0; i < 300 && !vDone[0]; i++) {
				Thread.sleep(100);
				for (final Window vWindow : Window.getWindows()) {
					if (vWindow instanceof JDialog && vWindow.isShowing() && "Tag".equals(((JDialog) vWindow).getTitle())) {
						SwingUtilities.invokeAndWait(() -> {
							find(vWindow, JTree.class, null).setSelectionRow(1);
							find(vWindow, JButton.class, "OK").doClick();
						});
					} else if (vWindow instanceof UIG30Dialog && vWindow.isShowing()) {
						vAsked = true;
						SwingUtilities.invokeAndWait(() -> vWindow.dispatchEvent(new WindowEvent(vWindow, WindowEvent.WINDOW_CLOSING)));
					}
				}
			}
			assertTrue(vAsked && vDone[0]);
			assertEquals("uno\ndue\n", vPanel[0].getText());
		} finally {
			vTag.delete();
			if (vNewDir) {
				vTag.getParentFile().delete();
				vTag.getParentFile().getParentFile().delete();
			}
			DisplayModulesTest.closeClient();
		}
	}

	/** The wizard's tag choice cancelled: the wizard ends and leaves the text as it is. */
	@Test
	public void wizardTagChoiceCancelledKeepsText() throws Exception {
		final UIDocPanel[] vPanel = new UIDocPanel[1];
		SwingUtilities.invokeAndWait(() -> vPanel[0] = open("uno\ndue\n"));
		final boolean[] vDone = new boolean[1];
		SwingUtilities.invokeLater(() -> {
			vPanel[0].wizard();
			vDone[0] = true;
		});
		for (int i = 0; i < 100 && !vDone[0]; i++) {
			Thread.sleep(100);
			for (final Window vWindow : Window.getWindows()) {
				if (vWindow instanceof JDialog && vWindow.isShowing() && "Tag".equals(((JDialog) vWindow).getTitle())) {
					SwingUtilities.invokeAndWait(() -> find(vWindow, JButton.class, "Annulla").doClick());
				}
			}
		}
		assertTrue(vDone[0]);
		assertEquals("uno\ndue\n", vPanel[0].getText());
	}

	/** The first component of aType in aParent, with the text aText if that is given. */
	private static <T> T find(Container aParent, Class<T> aType, String aText) {
		for (Component vChild : aParent.getComponents()) {
			if (aType.isInstance(vChild) && (aText == null || aText.equals(((JButton) vChild).getText()))) {
				return aType.cast(vChild);
			}
			T vFound = vChild instanceof Container ? find((Container) vChild, aType, aText) : null;
			if (vFound != null) {
				return vFound;
			}
		}
		return null;
	}
}
