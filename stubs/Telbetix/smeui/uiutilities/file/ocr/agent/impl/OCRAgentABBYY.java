package Telbetix.smeui.uiutilities.file.ocr.agent.impl;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uiutilities.file.ocr.agent.OCRAgentInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

/**
 * Stand-in del motore OCR ABBYY (ABBYY_ENGINE), un prodotto esterno che non fa parte di questo
 * programma: non riconosce nulla, cosi' ogni file risulta con estrazione fallita.
 */
public class OCRAgentABBYY extends OCRAgentInterface {

	private ArrayList<String> iManagedFileTypeList = new ArrayList<String>(Arrays.asList("pdf"));

	public ArrayList<String> getManagerFileType() {
		return iManagedFileTypeList;
	}

	public String ocrIt(File aFile, Properties aOcrProperties) {
		LogManager.error("Motore OCR ABBYY non disponibile: " + aFile);
		return null;
	}

	public Properties getDefaultOcrProperties() {
		if (iDefaultOcrProperties == null)
			iDefaultOcrProperties = new Properties();
		return iDefaultOcrProperties;
	}
}
