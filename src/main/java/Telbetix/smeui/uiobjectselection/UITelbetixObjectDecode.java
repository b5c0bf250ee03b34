package Telbetix.smeui.uiobjectselection;

import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Decodifica di oggetti come risposta XML.
 */
public class UITelbetixObjectDecode {

	/**
	 * Un elemento Oggetto per ogni codice (separati da ';') con la sua decodifica come Testo.
	 */
	public static String decodeObjectsAsXML(String aTipo, String aParametro, String aCodici) {
		Document vDoc = DocumentHelper.createDocument();
		Element vRoot = vDoc.addElement(UIXmlUtilities.ROOT_NAME);
		String vTipo = aTipo == null ? "" : aTipo;
		String vParametro = aParametro == null ? "" : aParametro;
		// Null or empty codes give a root with no Oggetto elements. Empty pieces, as in A;;B, are
		// skipped.
		for (String vCodice : (aCodici == null ? "" : aCodici).split(";")) {
			if (vCodice.length() == 0)
				continue;
			// The object type passed on is tipo immediately followed by parametro, with no
			// separator.
			String vDec = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), vTipo + vParametro, vCodice);
			// A null decoding is written as an empty Testo.
			UIXmlUtilities.addOggetto(vRoot, vTipo, vParametro, vCodice, vDec == null ? "" : vDec);
		}
		return vDoc.asXML();
	}
}
