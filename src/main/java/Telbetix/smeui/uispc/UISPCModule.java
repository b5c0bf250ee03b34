package Telbetix.smeui.uispc;

import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Modulo di controllo statistico di processo (componente SPC).
 * Stand-in: il motore grafico del modulo non fa parte di questo programma; il pannello mostra il
 * documento XML ricevuto per la funzione, con i titoli del servizio.
 */
public class UISPCModule extends AbstractModulePanel {

	private static final long serialVersionUID = 1L;

	private String iTitolo1 = null;
	private String iTitolo2 = null;

	public UISPCModule(MainGuiFrame aMainFrame, UIFunInputStructure aFunInputStructure, Document aXmlDocument) {
		super(aMainFrame, aFunInputStructure, aXmlDocument);
		if (aXmlDocument != null) {
			iXMLDocument = aXmlDocument;
		} else if (aFunInputStructure != null) {
			iXMLDocument = UIXmlUtilities.buildDocumentFromXmlString(UIXmlProvider.readXml(aMainFrame, aFunInputStructure));
		}
		JTextArea vText = new JTextArea();
		vText.setEditable(false);
		if (iXMLDocument != null && iXMLDocument.getRootElement() != null) {
			Element vService = iXMLDocument.getRootElement().element("Service");
			if (vService != null) {
				iTitolo1 = vService.attributeValue("Titolo1");
				iTitolo2 = vService.attributeValue("Titolo2");
			}
			vText.setText(iXMLDocument.asXML());
		}
		setLayout(new BorderLayout());
		add(new JScrollPane(vText), BorderLayout.CENTER);
	}

	/**
	 * Immagine del modulo in un file PNG temporaneo (modalita' grafica IMG).
	 */
	public File getImage() {
		File vFile = FileUtility.createTempFile(MainGuiFrame.getServerSessionID(), "SPC", "SPC_" + System.currentTimeMillis() + ".png");
		if (vFile != null) {
			if (getWidth() <= 0 || getHeight() <= 0) {
				setSize(getPreferredSize());
				doLayout();
			}
			BufferedImage vImage = new BufferedImage(Math.max(1, getWidth()), Math.max(1, getHeight()), BufferedImage.TYPE_INT_RGB);
			Graphics2D vG = vImage.createGraphics();
			paint(vG);
			vG.dispose();
			try {
				ImageIO.write(vImage, "png", vFile);
			} catch (IOException ex) {
				LogManager.error(ex);
			}
		}
		return vFile;
	}

	public String getTitolo1() {
		return iTitolo1 != null ? iTitolo1 : "";
	}

	public String getTitolo2() {
		return iTitolo2 != null ? iTitolo2 : "";
	}

	public boolean isMenuModule() {
		return true;
	}

	public String getModuleCode() {
		return "SPC_MODULE";
	}

}
