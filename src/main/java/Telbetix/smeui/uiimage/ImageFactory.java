package Telbetix.smeui.uiimage;

import Telbetix.smec_s.datiBase.OggettoTelbeTix;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smeui.uiimage.producer.ImageProducer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Sceglie chi produce l'immagine calcolata di un oggetto: per gli oggetti colore un quadrato del
 * colore; per gli altri tipi non c'e' immagine calcolata.
 */
public class ImageFactory {

	public static final int SIZE = 16;

	/** Il produttore dell'immagine dell'oggetto; null se il tipo non ne ha. */
	public ImageProducer getImageProducer(final OggettoTelbeTix aOggetto) {
		// A null object or a non-colour type gives no producer, and callers must handle null.
		if (aOggetto == null || !TelbetixUtility.isColorGraphicObject(aOggetto.getTipo(), aOggetto.getParametro()))
			return null;
		return new ImageProducer() {
			public Image getImage() {
				// The code is decoded on every getImage call, so the image follows the object's
				// current code.
				int[] vRgb = TelbetixFormatUtility.colorCodeToInt(aOggetto.getCodice());
				// An unparsable code, or one with fewer than three components, gives no image.
				// Components outside 0-255 make the Color constructor throw.
				if (vRgb == null || vRgb.length < 3)
					return null;
				BufferedImage vImg = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
				Graphics2D vG = vImg.createGraphics();
				vG.setColor(new Color(vRgb[0], vRgb[1], vRgb[2]));
				vG.fillRect(0, 0, SIZE, SIZE);
				// Frees the graphics context. The image stays usable.
				vG.dispose();
				return vImg;
			}
		};
	}
}
