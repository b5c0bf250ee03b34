package Telbetix.smeui.uimainmodule;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

import org.dom4j.Document;

/**
 * Apre con l'applicazione predefinita del sistema il documento indicato dall'oggetto 1 della
 * funzione: un file o una cartella (codice = percorso) oppure un indirizzo (parametro URL o codice
 * che inizia per http:, https:, mailto:). L'apertura avviene alla creazione; requestService
 * restituisce l'esito come xml.
 */
public class UIDocOpener {

	private UIFunInputStructure iFunInput;
	private boolean iOpened = false;
	private String iError = null;

	/**
	 * The document is opened here, before requestService is ever called. Building the object is
	 * what shows the document; requestService only reports the result.
	 */
	public UIDocOpener(MainGuiFrame aFrame, UIFunInputStructure aFunInput) {
		iFunInput = aFunInput;
		open();
	}

	private void open() {
		String vCodice = iFunInput == null ? null : iFunInput.getCodiceOggetto1();
		if (StringUtility.isEmptyString(vCodice)) {
			iError = "Nessun documento da aprire";
			return;
		}
		// The code is trimmed so that blanks around a path or address do not change the file
		// looked up or the URI parsed.
		vCodice = vCodice.trim();
		try {
			// Desktop.getDesktop fails on systems without desktop support. Checking first gives
			// the user a readable message instead of an exception text.
			if (!Desktop.isDesktopSupported()) {
				iError = "Apertura dei documenti non supportata su questo sistema";
				return;
			}
			// The prefixes are matched in lower case, so "HTTP:" or "Mailto:" also go to the
			// browser.
			String vLower = vCodice.toLowerCase();
			// The URL parameter forces the browser even without a known prefix. Text that is not a
			// valid URI makes new URI throw, and the catch below handles it.
			if ("URL".equalsIgnoreCase(iFunInput.getParametroOggetto1()) || vLower.startsWith("http:") || vLower.startsWith("https:")
					|| vLower.startsWith("mailto:")) {
				Desktop.getDesktop().browse(new URI(vCodice));
			} else {
				File vFile = new File(vCodice);
				// A missing path gets its own message instead of the exception Desktop.open would
				// raise.
				if (!vFile.exists()) {
					iError = "Il documento " + vCodice + " non esiste";
					return;
				}
				Desktop.getDesktop().open(vFile);
			}
			// This is reached only when browse or open returned without an exception.
			iOpened = true;
		} catch (Exception exc) {
			// Every failure lands here: a bad URI, an I/O error or a refusal by the system. The
			// exception text goes into the message.
			LogManager.error(exc);
			iError = "Apertura di " + vCodice + " non riuscita: " + exc.getMessage();
		}
	}

	/**
	 * Esito dell'apertura: risposta vuota, con un messaggio d'errore se non e' riuscita.
	 */
	public String requestService() {
		Document vDoc = UIXmlUtilities.buildLoocupDocument(iFunInput);
		// Every path that leaves iOpened false also sets iError, so the message text is never
		// missing here.
		if (!iOpened) {
			UIXmlUtilities.addMessage(60, iError, vDoc);
		}
		return vDoc.asXML();
	}
}
