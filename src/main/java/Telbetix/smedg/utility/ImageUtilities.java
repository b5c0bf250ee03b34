package Telbetix.smedg.utility;

import java.awt.AWTException;
import java.awt.Image;
import java.io.File;
import java.io.IOException;

import Telbetix.smec_s.utility.LogManager;

/**
 * Scrittura di immagini su file per i generatori di documenti, fatta con
 * Telbetix.smec_s.utility.ImageUtilities: JPEG e PNG registrano l'errore e proseguono, il GIF lo
 * restituisce al chiamante.
 */
public class ImageUtilities {

	public static void writeAsJpegFile(Image aImage, File aFile, int aQuality) {
		try {
			Telbetix.smec_s.utility.ImageUtilities.writeAsJpegFile(aImage, aFile, aQuality);
		} catch (Exception e) {
			LogManager.error(e);
		}
	}

	public static void writeAsPngFile(Image aImage, File aFile) {
		try {
			Telbetix.smec_s.utility.ImageUtilities.writeAsPngFile(aImage, aFile);
		} catch (Exception e) {
			LogManager.error(e);
		}
	}

	public static void writeAsGifFile(Image aImage, File aFile) throws AWTException, IOException {
		if (aImage == null) {
			throw new AWTException("Immagine assente");
		}
		Telbetix.smec_s.utility.ImageUtilities.writeAsGifFile(aImage, aFile);
	}
}
