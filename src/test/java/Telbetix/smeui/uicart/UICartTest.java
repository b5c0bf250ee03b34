package Telbetix.smeui.uicart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uimainmodule.InternalServiceClient;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.Test;

public class UICartTest {

	/**
	 * Every call must return a non-null answer that parses as XML; a failure shows the function or
	 * the raw text.
	 */
	private static Document read(String aFun) {
		String vXml = InternalServiceClient.run(aFun);
		assertNotNull(aFun, vXml);
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml);
		assertNotNull("risposta non XML: " + vXml, vDoc);
		return vDoc;
	}

	/** JA_00_02: an object added to its group comes back in the cart list, and every answer is XML. */
	@Test
	public void addedObjectIsListedByLisobj() {
		Document vAdd = read("F(EXB;JA_00_02;ADDOBJG) 1(CN;CLI;C0042)");
		// ADDOBJG echoes the requested function in the Funzione attribute of Service, trimmed
		// because it may be padded.
		assertEquals("F(EXB;JA_00_02;ADDOBJG) 1(CN;CLI;C0042)", vAdd.getRootElement().element("Service").attributeValue("Funzione").trim());

		Element vRoot = read("F(EXB;JA_00_02;LISOBJ)").getRootElement();
		assertEquals("Carrello oggetti", vRoot.attributeValue("Testo"));
		assertNotNull(vRoot.asXML(), vRoot.selectSingleNode("//Oggetto[@Codice='C0042']"));
		assertNotNull(read("F(EXB;JA_00_02;LISFUN)").getRootElement().element("Service"));
	}

	/** JA_00_02 VIEW: the screen shows the Carrelli dialog where it lies, not the main window over it. */
	@Test
	public void viewShowsTheCartsDialogInFront() throws Exception {
		// This test needs a real display: VIEW opens a window, and the screen is captured with
		// Robot.
		InternalServiceClient.run("F(INT;JA_00_02;VIEW)");
		Window vDialog = null;
		// If several Carrelli dialogs are showing, the last one found is checked.
		for (Window vWindow : Window.getWindows())
			if (vWindow instanceof UIAdvancedCartDialog2 && vWindow.isShowing())
				vDialog = vWindow;
		assertNotNull("nessuna finestra Carrelli", vDialog);
		final Window vShown = vDialog;
		final Rectangle vBounds = vDialog.getBounds();
		final BufferedImage vOwn = new BufferedImage(vBounds.width, vBounds.height, BufferedImage.TYPE_INT_RGB);
		// The pause lets the dialog reach the screen before the capture.
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> vShown.paint(vOwn.getGraphics()));
		BufferedImage vScreen = new Robot().createScreenCapture(vBounds);
		int vSame = 0;
		for (int x = 0; x < vBounds.width; x++)
			for (int y = 0; y < vBounds.height; y++)
				if (vScreen.getRGB(x, y) == vOwn.getRGB(x, y))
					vSame++;
		vDialog.dispose();
		// More than 90% of the pixels must match the dialog's own painting, which a window lying
		// over it would break; a 400x300 dialog needs over 108000 matches.
		assertTrue(vSame + " pixel su " + vBounds.width * vBounds.height, vSame > vBounds.width * vBounds.height * 9 / 10);
	}
}
