package Telbetix.smeui.uiutilities.file.ocr.agent;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Motore di riconoscimento del testo di un file (OCR, codici a barre): i tipi di file che tratta
 * e il testo che ne ricava.
 */
public abstract class OCRAgentInterface {

	/** Proprieta' di default del motore, create alla prima richiesta */
	protected Properties iDefaultOcrProperties = null;

	/** Le estensioni (minuscole, senza punto) dei file trattati. */
	public abstract ArrayList<String> getManagerFileType();

	/** Il testo riconosciuto nel file; null se non ne trova. */
	public abstract String ocrIt(File aFile, Properties aOcrProperties);

	/** Le proprieta' usate quando la richiesta non ne indica. */
	public abstract Properties getDefaultOcrProperties();
}
