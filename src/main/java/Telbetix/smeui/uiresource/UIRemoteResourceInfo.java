package Telbetix.smeui.uiresource;

import Telbetix.smeui.uiresource.connector.ResourceURI;

import java.io.File;

/**
 * Copia locale di una risorsa remota: il file, la risorsa d'origine e la dimensione al momento
 * della copia, per riconoscere le modifiche locali (la data non e' tenuta).
 */
public class UIRemoteResourceInfo {

	/**
	 * Size when the copy was made, not the current length of the local file.
	 */
	private final File iLocalFile;
	private final ResourceURI iResourceURI;
	private final long iSize;

	public UIRemoteResourceInfo(File aLocalFile, ResourceURI aResourceURI, long aLastModified, long aSize) {
		iLocalFile = aLocalFile;
		iResourceURI = aResourceURI;
		iSize = aSize;
	}

	public File getLocalFile() {
		return iLocalFile;
	}

	public ResourceURI getResourceURI() {
		return iResourceURI;
	}

	public void setLastModified(long aLastModified) {
	}

	public long getSize() {
		return iSize;
	}
}
