package Telbetix.smeui.uiutilities.fatturaPA.controllers;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Estrae gli allegati di una fattura elettronica.
 */
public class InvoiceDataExtractor {

	/**
	 * Scrive nella cartella aAttachPath (o in quella della fattura) ogni allegato di ogni corpo della
	 * fattura col suo NomeAttachment e restituisce i file scritti; un allegato non scritto e' null.
	 */
	public List<File> extractPdfFromXml(String aXmlPath, String aAttachPath) {
		List<File> vRet = new ArrayList<File>();
		File vXml = new File(aXmlPath);
		// A null or empty aAttachPath falls back to the invoice's folder. getAbsoluteFile gives a
		// bare file name a parent.
		File vDir = aAttachPath != null && aAttachPath.length() > 0 ? new File(aAttachPath) : vXml.getAbsoluteFile().getParentFile();
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlFile(vXml, "UTF-8");
		if (vDoc == null)
			return vRet;
		// The folder is created only once the invoice has parsed, so an unreadable file leaves no
		// folder behind.
		vDir.mkdirs();
		for (Object vBody : vDoc.getRootElement().elements("FatturaElettronicaBody")) {
			for (Object vObj : ((Element) vBody).elements("Allegati")) {
				Element vAllegato = (Element) vObj;
				File vFile = new File(vDir, vAllegato.elementTextTrim("NomeAttachment"));
				try {
					// A name that FileUtility.isInSubDirectory does not place under vDir is
					// refused and logged like any other write failure.
					if (!FileUtility.isInSubDirectory(vDir, vFile))
						throw new IOException("Invalid attachment name: " + vAllegato.elementTextTrim("NomeAttachment"));
					// The MIME decoder accepts base64 text broken over several lines.
					Files.write(vFile.toPath(), Base64.getMimeDecoder().decode(vAllegato.elementTextTrim("Attachment")));
					vRet.add(vFile);
				} catch (Exception e) {
					LogManager.error(e);
					// A null entry keeps one entry per Allegati, in document order.
					vRet.add(null);
				}
			}
		}
		return vRet;
	}
}
