package Telbetix.smeui.uiutilities.file.ocr.agent.impl;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uiutilities.file.ocr.agent.OCRAgentInterface;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

/**
 * Motore di default di OCREngine (PDFBOX_ENGINE): il testo contenuto nelle pagine di un PDF,
 * letto con l'estrattore di testo di iText.
 */
public class OCRAgentPDFBox extends OCRAgentInterface {

	private ArrayList<String> iManagedFileTypeList = new ArrayList<String>(Arrays.asList("pdf"));

	public ArrayList<String> getManagerFileType() {
		return iManagedFileTypeList;
	}

	/** Il testo delle pagine, una dopo l'altra; null se il file non si legge o non ha testo. */
	public String ocrIt(File aFile, Properties aOcrProperties) {
		if (aFile == null || !aFile.isFile())
			return null;
		PdfReader vReader = null;
		try {
			vReader = new PdfReader(aFile.getAbsolutePath());
			PdfTextExtractor vExtractor = new PdfTextExtractor(vReader);
			StringBuilder vText = new StringBuilder();
			for (int vPage = 1; vPage <= vReader.getNumberOfPages(); vPage++)
				vText.append(vExtractor.getTextFromPage(vPage)).append("\r\n");
			return vText.toString().trim().length() == 0 ? null : vText.toString();
		} catch (Exception e) {
			LogManager.error(e);
			return null;
		} finally {
			if (vReader != null)
				vReader.close();
		}
	}

	public Properties getDefaultOcrProperties() {
		if (iDefaultOcrProperties == null)
			iDefaultOcrProperties = new Properties();
		return iDefaultOcrProperties;
	}
}
