package Telbetix.smeui.uimainmodule;

import java.io.File;

/**
 * Generatore che produce un'immagine del documento generato.
 */
public interface UIImageGeneratorInterface {

	/** L'immagine generata */
	public File getImage();

	/** L'immagine generata, copiata nel percorso richiesto */
	public File getImage(String aRequiredImagePath);
}
