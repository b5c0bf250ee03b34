package Telbetix.smeui.uidoc;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;

import java.awt.Desktop;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Collegamenti dei documenti: un collegamento a una funzione (testo che inizia con "F(", o link
 * uilink://Tipo|Parametro|Codice|Intestazione|Descrizione|Funzione di UIDocViewerEngine) viene
 * eseguito dalla finestra principale, gli altri vengono aperti nel browser di sistema.
 */
public class UIDocHyperLinkListener implements HyperlinkListener {

	private final MainGuiFrame iMainFrame;

	/**
	 * @param aMainFrame finestra che esegue le funzioni (null = finestra principale)
	 */
	public UIDocHyperLinkListener(MainGuiFrame aMainFrame) {
		iMainFrame = aMainFrame;
	}

	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
			return;
		// The URL is preferred, and the description is used when getURL is null.
		String vLink = (e.getURL() != null) ? e.getURL().toString() : e.getDescription();
		if (vLink == null)
			return;
		try {
			String vFunction = e.getDescription();
			if (vFunction != null && vFunction.startsWith("uilink://")) {
				String[] vFields = vFunction.substring("uilink://".length()).split("\\|", -1);
				vFunction = vFields.length > 5 ? vFields[5] : "";
			}
			if (vFunction != null && vFunction.trim().startsWith("F(")) {
				MainGuiFrame vFrame = (iMainFrame != null) ? iMainFrame : MainGuiFrame.getFramePrincipale();
				GenericGuiEvent vEvent = new FunctionToGuiEventDecoder(vFrame).getGuiEvent(vFunction.trim());
				vFrame.guiActionRequested(vEvent);
			} else if (Desktop.isDesktopSupported()) {
				Desktop.getDesktop().browse(new java.net.URI(vLink));
			}
		} catch (Exception exc) {
			LogManager.error(exc);
		}
	}
}
