package Telbetix.smeui.uiutilities;

/**
 * Percorso di un'immagine conservato nella cache delle immagini.
 */
public class ImagePathInfo {

	private final String iPath;

	public ImagePathInfo(String aPath) {
		iPath = aPath;
	}

	public String getPath() {
		return iPath;
	}

	/**
	 * The path is returned as is, so the object displays as its path.
	 */
	public String toString() {
		return iPath;
	}
}
