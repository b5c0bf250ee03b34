package Telbetix.smeui.uiinternalweb;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import java.awt.BorderLayout;
import java.io.File;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.dom4j.Document;
import org.dom4j.Node;

/**
 * Modulo web interno: mostra la pagina all'indirizzo (o il file) del codice dell'oggetto 1 o, se la risposta
 * ha un Contenuto, quel testo HTML. I collegamenti si aprono nello stesso modulo.
 */
public class UIInternalWebModule extends AbstractModulePanel {

	private static final long serialVersionUID = 1L;

	private final JEditorPane iPane = new JEditorPane();

	public UIInternalWebModule(MainGuiFrame aMainFrame, UIFunInputStructure aFunInput, Document aXmlDocument) {
		super(aMainFrame, aFunInput, aXmlDocument);
		setLayout(new BorderLayout());
		iPane.setEditable(false);
		// The content type is set before any setText, so Contenuto is rendered as HTML.
		iPane.setContentType("text/html");
		iPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only activated links navigate. Hover events are ignored.
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null)
					showPage(e.getURL().toString());
			}
		});
		add(new JScrollPane(iPane), BorderLayout.CENTER);
		// A non-blank Contenuto takes precedence over the object 1 code. With neither, the pane
		// stays empty.
		Node vContent = aXmlDocument == null ? null : aXmlDocument.selectSingleNode("//Contenuto");
		if (vContent != null && vContent.getText().trim().length() > 0)
			iPane.setText(vContent.getText());
		else if (aFunInput != null && aFunInput.getCodiceOggetto1() != null && aFunInput.getCodiceOggetto1().length() > 0)
			showPage(aFunInput.getCodiceOggetto1());
	}

	/**
	 * Carica la pagina; un indirizzo che nomina un file esistente ne mostra il file. Un indirizzo
	 * non valido lascia la pagina corrente e il messaggio nel log.
	 */
	public void showPage(String aUrl) {
		try {
			// An existing regular file becomes a file URL. Anything else must be a full URL, or
			// new URL throws.
			File vFile = new File(aUrl);
			iPane.setPage(vFile.isFile() ? vFile.toURI().toURL() : new URL(aUrl));
		} catch (Exception e) {
			// On failure the pane shows an error page containing the address.
			LogManager.error(e);
			iPane.setText("<html><body>Pagina non disponibile: " + aUrl + "</body></html>");
		}
	}
}
