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

	/**
	 * Aggiunge il PDF al primo corpo della fattura e riscrive il file XML, che restituisce; senza
	 * PDF esistente il file resta com'e'. Null se la fattura non si puo' leggere o scrivere.
	 */
	public File includePdfIntoXml() {
		File vXml = iData.getInvoiceXmlFile();
		File vPdf = iData.getInvoicePdfFile();
		try {
			if (vPdf == null || !vPdf.exists())
				return vXml;
			Document vDoc = UIXmlUtilities.buildDocumentFromXmlFile(vXml, "UTF-8");
			Element vBody = vDoc == null ? null : vDoc.getRootElement().element("FatturaElettronicaBody");
			if (vBody == null)
				return null;
			Element vAllegati = vBody.addElement("Allegati");
			vAllegati.addElement("NomeAttachment").setText(vPdf.getName());
			vAllegati.addElement("FormatoAttachment").setText("PDF");
			vAllegati.addElement("DescrizioneAttachment").setText("Fattura in formato PDF");
			vAllegati.addElement("Attachment").setText(Base64.getEncoder().encodeToString(Files.readAllBytes(vPdf.toPath())));
			UIXmlUtilities.buildXmlFileFromDocument(vDoc, vXml.getAbsolutePath(), "UTF-8");
			return vXml;
		} catch (Exception e) {
			LogManager.error(e);
			return null;
		}
	}
}
