package Telbetix.smeui.uidoc.docsbuild;

import Telbetix.smeui.uidoc.viewer.UIDocViewerEngine;

/**
 * Conversione del testo di un documento (con i tag della documentazione) in HTML per l'anteprima:
 * i tag vengono interpretati come nel visualizzatore dei documenti, ogni riga termina con &lt;br&gt;
 * e i collegamenti (::DEC) diventano link uilink:// (UIDocViewerEngine.processLoocupLink).
 */
public class Xml2Html {

	private Xml2Html() {
	}

	public static String convert(String aText) {
		if (aText == null)
			return "<html><body></body></html>";
		String vHtml = UIDocViewerEngine.convertTagStatically(aText);
		vHtml = vHtml.replace("\r\n", "\n").replace("\n", "<br>\n");
		return UIDocViewerEngine.processLoocupLink(vHtml, false);
	}
}
