package Telbetix.smeui.uiform;

import java.io.File;

import org.dom4j.Document;

import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

/**
 * Modulo PDF da sorgente SK: il contenuto del documento Loocup e' un sorgente a formato fisso
 * che XnfPDFGenerator trasforma in un PDF (orientamento dal parametro ORIENT, V di default); il
 * file prodotto e' notificato alla funzione e aperto.
 */
public class UIPdfGenerator {

	private File iGeneratedFile = null;

	public UIPdfGenerator(UIFunInputStructure aFunInputStructure, String aSessionID, Document aXmlDocument) {
		// senza XML statico il documento e' la risposta della funzione
		Document vXml = aXmlDocument != null || aFunInputStructure == null ? aXmlDocument
				: UIXmlUtilities.buildDocumentFromXmlString(UIXmlProvider.readXml(aFunInputStructure));
		String vSource = vXml != null ? UIXmlUtilities.getContenutoFromDocument(vXml) : null;
		// With no source, no file is produced and getGeneratedFile returns null.
		if (vSource == null || vSource.length() == 0) {
			LogManager.error("UIPdfGenerator: nessun sorgente SK nel documento");
			return;
		}
		String vOrient = aFunInputStructure != null ? aFunInputStructure.getParamValue("ORIENT", "V") : "V";
		try {
			// Temp file under the session's FRM/SK folder with the prefix sk_.
			File vOut = FileUtility.createTempFile(aSessionID, "FRM" + File.separator + "SK", "sk_", ".pdf");
			new XnfPDFGenerator(vOrient).pdfIt(vSource, vOut);
			// An empty output is neither notified nor opened, and getGeneratedFile stays null.
			if (vOut.length() > 0) {
				iGeneratedFile = vOut;
				if (aFunInputStructure != null) {
					aFunInputStructure.setNotify(vOut.getAbsolutePath());
				}
				FileOpener.openFile(vOut.getAbsolutePath());
			}
		} catch (Exception e) {
			LogManager.error(e);
		}
	}

	public File getGeneratedFile() {
		return iGeneratedFile;
	}
}
