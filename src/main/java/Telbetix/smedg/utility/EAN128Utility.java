package Telbetix.smedg.utility;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Codici a barre EAN-128 con l'estensione barcode4j, caricata a run time (JarLoader) e quindi
 * usata per riflessione.
 */
public class EAN128Utility {

	/**
	 * Immagine del codice EAN-128 di aValue alla risoluzione aResolution (punti per pollice).
	 * @throws IOException se l'estensione non e' caricata o la generazione fallisce
	 */
	public static BufferedImage generateEAN128Image(String aValue, int aResolution) throws IOException {
		try {
			ClassLoader vLoader = Thread.currentThread().getContextClassLoader();
			Class<?> vBeanClass = Class.forName("org.krysalis.barcode4j.impl.code128.EAN128Bean", true, vLoader);
			Class<?> vCanvasClass = Class.forName("org.krysalis.barcode4j.output.bitmap.BitmapCanvasProvider", true, vLoader);
			Class<?> vCanvasIf = Class.forName("org.krysalis.barcode4j.output.CanvasProvider", true, vLoader);
			Object vBean = vBeanClass.getDeclaredConstructor().newInstance();
			Object vCanvas = vCanvasClass.getConstructor(int.class, int.class, boolean.class, int.class)
					.newInstance(aResolution, BufferedImage.TYPE_BYTE_BINARY, false, 0);
			vBeanClass.getMethod("generateBarcode", vCanvasIf, String.class).invoke(vBean, vCanvas, aValue);
			vCanvasClass.getMethod("finish").invoke(vCanvas);
			return (BufferedImage) vCanvasClass.getMethod("getBufferedImage").invoke(vCanvas);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw new IOException("Generazione EAN-128 fallita: " + e.getTargetException(), e.getTargetException());
		} catch (ReflectiveOperationException e) {
			throw new IOException("Estensione barcode4j non disponibile: " + e, e);
		}
	}
}
