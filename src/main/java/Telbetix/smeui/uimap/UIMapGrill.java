package Telbetix.smeui.uimap;

/**
 * Griglia di un pannello della mappa: le aree (shape) disegnate sull'immagine e le scale in
 * millesimi per pixel del pannello e del modulo.
 */
public class UIMapGrill {

	private static final float MILLE = 1000f;

	float iXPercPanel = 0;
	float iYPercPanel = 0;
	float iXPercModule = 0;
	float iYPercModule = 0;

	private UIMapPolyLine[] iShapes = null;

	/**
	 * Ricalcola le scale dalle dimensioni del pannello in pixel.
	 */
	public void setPerc(int aWidth, int aHeight, float aXPercModule, float aYPercModule) {
		// Thousandths per pixel: a 500 pixel width gives 2. A zero size gives Infinity (float
		// division), not an exception.
		iXPercPanel = MILLE / aWidth;
		iYPercPanel = MILLE / aHeight;
		iXPercModule = aXPercModule;
		iYPercModule = aYPercModule;
	}

	/**
	 * Scarta le aree calcolate con la scala precedente: al disegno successivo il lettore dello
	 * script le ricostruisce con la scala attuale.
	 */
	public void refreshShapes() {
		iShapes = null;
	}

	public UIMapPolyLine[] getIShapes() {
		return iShapes;
	}

	public void setIShapes(UIMapPolyLine[] aShapes) {
		iShapes = aShapes;
	}

	/**
	 * @return l'indice della prima area che contiene il punto (in pixel), -1 se nessuna
	 */
	public int contains(int aX, int aY) {
		// Where areas overlap, the first match wins. Null shapes are skipped, and with no shapes
		// the answer is -1.
		if (iShapes != null) {
			for (int i = 0; i < iShapes.length; i++) {
				if (iShapes[i] != null && iShapes[i].iPolyLine != null && iShapes[i].contains(aX, aY)) {
					return i;
				}
			}
		}
		return -1;
	}
}
