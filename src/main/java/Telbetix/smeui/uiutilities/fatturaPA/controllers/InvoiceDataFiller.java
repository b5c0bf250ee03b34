package Telbetix.smeui.uiutilities.fatturaPA.controllers;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiutilities.fatturaPA.data.InvoiceData;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Inserisce il PDF nella fattura elettronica come allegato (FatturaElettronicaBody/Allegati con
 * NomeAttachment, FormatoAttachment, DescrizioneAttachment e l'Attachment in base64).
 */
public class InvoiceDataFiller {

	private InvoiceData iData = null;

	public InvoiceData getData() {
		return iData;
	}

	public void setData(InvoiceData aData) {
		iData = aData;
	}

	/** Cartella, accanto alla fattura, della fattura con il PDF incluso */
	public static final String INCLUDED_FOLDER = "PDFIncluded";

	/**
	 * Aggiunge il PDF al primo corpo della fattura e scrive la fattura risultante, con lo stesso
	 * nome, nella cartella PDFIncluded accanto all'originale, che resta com'e'; restituisce il file
	 * scritto. Senza PDF esistente restituisce l'originale. Null se la fattura non si puo' leggere
	 * o scrivere.
	 */
	public File includePdfIntoXml() {
		// setData must have been called. A null iData fails here, outside the try, and is not
		// turned into a null result.
		File vXml = iData.getInvoiceXmlFile();
		File vPdf = iData.getInvoicePdfFile();
		try {
			if (vPdf == null || !vPdf.exists())
				return vXml;
			Document vDoc = UIXmlUtilities.buildDocumentFromXmlFile(vXml, "UTF-8");
			// element() returns only the first body, so other bodies get no attachment.
			Element vBody = vDoc == null ? null : vDoc.getRootElement().element("FatturaElettronicaBody");
			if (vBody == null)
				return null;
			// The new Allegati is appended at the end of the body, after any existing attachments.
			Element vAllegati = vBody.addElement("Allegati");
			vAllegati.addElement("NomeAttachment").setText(vPdf.getName());
			vAllegati.addElement("FormatoAttachment").setText("PDF");
			vAllegati.addElement("DescrizioneAttachment").setText("Fattura in formato PDF");
			// The whole PDF is held in memory, and base64 adds a third: a 3 MB PDF becomes 4 MB of
			// text.
			vAllegati.addElement("Attachment").setText(Base64.getEncoder().encodeToString(Files.readAllBytes(vPdf.toPath())));
			// Same name as the original. A file already in PDFIncluded is overwritten.
			File vOut = new File(new File(vXml.getAbsoluteFile().getParentFile(), INCLUDED_FOLDER), vXml.getName());
			UIXmlUtilities.buildXmlFileFromDocument(vDoc, vOut.getAbsolutePath(), "UTF-8");
			return vOut;
		} catch (Exception e) {
			LogManager.error(e);
			return null;
		}
	}
}
