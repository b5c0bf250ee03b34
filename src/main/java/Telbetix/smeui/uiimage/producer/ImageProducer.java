package Telbetix.smeui.uiimage.producer;

import java.awt.Image;

/**
 * Produce l'immagine calcolata di un oggetto.
 */
public interface ImageProducer {

	/** L'immagine; null se non si puo' produrre. */
	public Image getImage();
}
