package Telbetix.smeui.uidoc.docsbuild;

import Telbetix.smeui.uidoc.viewer.UIDocViewerEngine;

/**
 * Conversione del testo di un documento (con i tag della documentazione) in HTML per l'anteprima:
 * ogni riga termina con &lt;br&gt; (la forma che legge il visualizzatore dei documenti), i tag
 * vengono interpretati come nel visualizzatore e i collegamenti (::DEC) diventano link uilink://
 * (UIDocViewerEngine.processLoocupLink).
 */
public class Xml2Html {

	private Xml2Html() {
	}

	public static String convert(String aText) {
		// Null gives an empty HTML page.
		if (aText == null)
			return "<html><body></body></html>";
		// Newlines become <br> before the tags are converted, and links are processed last, on the
		// converted text.
		String vHtml = UIDocViewerEngine.convertTagStatically(aText.replace("\r\n", "\n").replace("\n", "<br>"));
		return UIDocViewerEngine.processLoocupLink(vHtml, false);
	}
}
