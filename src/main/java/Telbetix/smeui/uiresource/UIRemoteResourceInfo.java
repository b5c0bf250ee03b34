package Telbetix.smeui.uiresource;

import Telbetix.smeui.uiresource.connector.ResourceURI;

import java.io.File;

/**
 * Copia locale di una risorsa remota: il file, la risorsa d'origine e data e dimensione al
 * momento della copia, per riconoscere le modifiche locali.
 */
public class UIRemoteResourceInfo {

	private final File iLocalFile;
	private final ResourceURI iResourceURI;
	private long iLastModified;
	private final long iSize;

	public UIRemoteResourceInfo(File aLocalFile, ResourceURI aResourceURI, long aLastModified, long aSize) {
		iLocalFile = aLocalFile;
		iResourceURI = aResourceURI;
		iLastModified = aLastModified;
		iSize = aSize;
	}

	public File getLocalFile() {
		return iLocalFile;
	}

	public ResourceURI getResourceURI() {
		return iResourceURI;
	}

	public void setLastModified(long aLastModified) {
		iLastModified = aLastModified;
	}

	public long getSize() {
		return iSize;
	}
}
