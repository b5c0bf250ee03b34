package Telbetix.smeui.uiutilities.file.ocr.agent.impl;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uiutilities.file.ocr.agent.OCRAgentInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Motore di default di OCREngine (PDFBOX_ENGINE): il testo contenuto nelle pagine di un PDF,
 * letto con PDFBox.
 */
public class OCRAgentPDFBox extends OCRAgentInterface {

	/**
	 * getManagerFileType returns this list itself, so changes made by a caller alter the types the
	 * engine handles.
	 */
	private ArrayList<String> iManagedFileTypeList = new ArrayList<String>(Arrays.asList("pdf"));

	public ArrayList<String> getManagerFileType() {
		return iManagedFileTypeList;
	}

	/** Il testo delle pagine, una dopo l'altra; null se il file non si legge o non ha testo. */
	public String ocrIt(File aFile, Properties aOcrProperties) {
		// Missing files and folders give null without logging.
		if (aFile == null || !aFile.isFile())
			return null;
		try (PDDocument vDoc = PDDocument.load(aFile)) {
			String vText = new PDFTextStripper().getText(vDoc);
			// A PDF with only images yields blank text, which is reported as null like an
			// unreadable file.
			return vText.trim().length() == 0 ? null : vText;
		} catch (Exception e) {
			LogManager.error(e);
			return null;
		}
	}

	public Properties getDefaultOcrProperties() {
		if (iDefaultOcrProperties == null)
			iDefaultOcrProperties = new Properties();
		return iDefaultOcrProperties;
	}
}
