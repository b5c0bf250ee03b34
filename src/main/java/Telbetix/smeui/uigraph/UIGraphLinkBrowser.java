package Telbetix.smeui.uigraph;

import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;

import com.touchgraph.graphlayout.Node;
import com.touchgraph.graphlayout.TGPanel;
import com.touchgraph.graphlayout.interaction.HVScroll;
import com.touchgraph.graphlayout.interaction.LocalityScroll;
import com.touchgraph.graphlayout.interaction.RotateScroll;
import com.touchgraph.linkbrowser.LBNode;
import com.touchgraph.linkbrowser.TGLinkBrowser;

import java.awt.BorderLayout;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JPanel;

import org.dom4j.Document;

/**
 * Browser del grafo: il pannello del grafo con gli strumenti di scorrimento, rotazione e
 * localita', e la navigazione dei nodi. Il clic su un nodo gia' selezionato ne apre l'URL: una
 * funzione viene eseguita, altrimenti l'URL viene aperto come documento.
 */
public class UIGraphLinkBrowser extends JPanel implements TGLinkBrowser {

	private static final long serialVersionUID = 1L;

	TGPanel tgPanel = new TGPanel();
	HVScroll hvScroll = new HVScroll(tgPanel);
	RotateScroll rotateScroll = new RotateScroll(tgPanel);
	LocalityScroll localityScroll = new LocalityScroll();
	JPanel iScrollSelectedPanel = new JPanel();
	private MainGuiFrame iFrame;
	private boolean iBlobMode = true;
	private UIGraphNavigateUI iNavigateUI;

	public UIGraphLinkBrowser(MainGuiFrame aFrame) {
		iFrame = aFrame;
		setLayout(new BorderLayout());
		add(tgPanel, BorderLayout.CENTER);
		add(hvScroll.getVerticalSB(), BorderLayout.EAST);
		add(hvScroll.getHorizontalSB(), BorderLayout.SOUTH);
		iScrollSelectedPanel.setVisible(false);
		add(iScrollSelectedPanel, BorderLayout.NORTH);
		// Navigation is active as soon as the browser is built, and iBlobMode starts true.
		iNavigateUI = new UIGraphNavigateUI(this, aFrame);
		iNavigateUI.activate();
	}

	@Override
	public TGPanel getTGPanel() {
		return tgPanel;
	}

	/**
	 * @return true se la navigazione con il mouse e' attiva
	 */
	public boolean getBlobMode() {
		return iBlobMode;
	}

	public void processNodeUrl(LBNode aNode) {
		String vUrl = aNode.getURL();
		// A null or blank URL makes the click do nothing.
		if (vUrl == null || vUrl.trim().length() == 0) {
			return;
		}
		// A URL in function syntax becomes a GUI event for the main frame. Without a frame, or
		// with any other URL, it is opened as a file.
		if (UIFunctionDecoder.isValidSyntaxFormat(vUrl) && iFrame != null) {
			iFrame.guiActionRequested(new FunctionToGuiEventDecoder(iFrame).getGuiEvent(vUrl));
		} else {
			FileOpener.openFile(vUrl);
		}
	}

	/**
	 * Carica il grafo (formato link browser) e ne mostra tutti i nodi, con il nodo principale selezionato.
	 */
	public void smeaElaborateXML(Document aGraphDocument) {
		if (aGraphDocument == null) {
			return;
		}
		UIGraphXMLIo vReader = new UIGraphXMLIo(this, tgPanel.getGES());
		try {
			// The document is serialized and read back as UTF-8 bytes because the reader takes a
			// stream.
			vReader.read(new ByteArrayInputStream(aGraphDocument.asXML().getBytes(StandardCharsets.UTF_8)), null);
		} catch (Exception ex) {
			// A read failure is logged and returns before selection and repaint.
			LogManager.error(ex);
			return;
		}
		String vMainId = vReader.getMainNode();
		// The main node is selected only when the reader reports an ID that exists in the graph.
		Node vMain = vMainId != null ? tgPanel.getGES().findNode(vMainId) : null;
		if (vMain != null) {
			tgPanel.setSelect(vMain);
		}
		tgPanel.repaint();
	}
}
