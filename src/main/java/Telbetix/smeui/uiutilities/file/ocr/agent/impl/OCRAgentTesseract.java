package Telbetix.smeui.uiutilities.file.ocr.agent.impl;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uiutilities.file.ocr.agent.OCRAgentInterface;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Motore OCR TESSERACT_ENGINE: riconosce il testo con il programma tesseract (proprieta' "Path",
 * di default "tesseract" nel PATH, e "Lang", la lingua). Le pagine di un PDF vengono prima
 * rese come immagini.
 */
public class OCRAgentTesseract extends OCRAgentInterface {

	private ArrayList<String> iManagedFileTypeList = new ArrayList<String>(Arrays.asList("pdf", "png", "jpg", "jpeg", "tif", "tiff", "bmp", "gif"));

	public ArrayList<String> getManagerFileType() {
		return iManagedFileTypeList;
	}

	/** Il testo riconosciuto (le pagine di un PDF una dopo l'altra); null se tesseract non ne ricava. */
	public String ocrIt(File aFile, Properties aOcrProperties) {
		if (aFile == null || !aFile.isFile())
			return null;
		// The defaults are an empty Properties, so the "tesseract" in the PATH and its own default
		// language are used.
		Properties vProps = aOcrProperties != null ? aOcrProperties : getDefaultOcrProperties();
		try {
			StringBuilder vText = new StringBuilder();
			if (aFile.getName().toLowerCase().endsWith(".pdf")) {
				try (PDDocument vDoc = PDDocument.load(aFile)) {
					PDFRenderer vRenderer = new PDFRenderer(vDoc);
					for (int vPage = 0; vPage < vDoc.getNumberOfPages(); vPage++) {
						// At 300 DPI an A4 page is about 2480 x 3508 pixels, rendered one page at
						// a time.
						BufferedImage vImage = vRenderer.renderImageWithDPI(vPage, 300);
						// Each page goes through a temporary PNG because tesseract reads a file.
						// It is deleted in finally, even when tesseract fails.
						File vPng = File.createTempFile("ocr", ".png");
						try {
							ImageIO.write(vImage, "png", vPng);
							vText.append(tesseract(vPng, vProps));
						} finally {
							vPng.delete();
						}
					}
				}
			} else {
				vText.append(tesseract(aFile, vProps));
			}
			// The text is returned untrimmed. Only the emptiness check trims it.
			return vText.toString().trim().length() == 0 ? null : vText.toString();
		} catch (Exception e) {
			LogManager.error(e);
			return null;
		}
	}

	private String tesseract(File aImage, Properties aProps) throws Exception {
		// The output name "stdout" makes tesseract print the text instead of writing a file.
		ArrayList<String> vCmd = new ArrayList<String>(Arrays.asList(aProps.getProperty("Path", "tesseract"), aImage.getAbsolutePath(), "stdout"));
		if (aProps.getProperty("Lang") != null) {
			vCmd.add("-l");
			vCmd.add(aProps.getProperty("Lang"));
		}
		// Error output is discarded so an unread pipe cannot fill and stall the process.
		Process vProcess = new ProcessBuilder(vCmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		ByteArrayOutputStream vOut = new ByteArrayOutputStream();
		try (InputStream vIn = vProcess.getInputStream()) {
			// Output is read to the end before waitFor, otherwise a full pipe could keep tesseract
			// from exiting.
			vIn.transferTo(vOut);
		}
		// A non-zero exit on any page fails the whole file, and ocrIt returns null even if earlier
		// pages were read.
		if (vProcess.waitFor() != 0)
			throw new Exception("tesseract terminato con codice " + vProcess.exitValue() + ": " + aImage);
		return vOut.toString("UTF-8");
	}

	public Properties getDefaultOcrProperties() {
		if (iDefaultOcrProperties == null)
			iDefaultOcrProperties = new Properties();
		return iDefaultOcrProperties;
	}
}
