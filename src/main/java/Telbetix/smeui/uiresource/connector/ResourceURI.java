package Telbetix.smeui.uiresource.connector;

/**
 * Indirizzo di una risorsa remota nella forma "telbetix;server;percorso": il server (provider) e
 * il percorso della risorsa su di esso.
 */
public class ResourceURI {

	public static final String SCHEME = "telbetix";

	private final String iServerUrl;
	private final String iPath;

	public ResourceURI(String aServerUrl, String aPath) {
		// null becomes empty, so toString never prints "null", e.g. ("srv", "dir/a.txt") gives
		// "telbetix;srv;dir/a.txt".
		iServerUrl = aServerUrl == null ? "" : aServerUrl;
		iPath = aPath == null ? "" : aPath;
	}

	public String getServerUrl() {
		return iServerUrl;
	}

	public String getPath() {
		return iPath;
	}

	public String toString() {
		// The parts are not escaped, so a ';' inside the server or path ends up in the joined
		// string unchanged.
		return SCHEME + ";" + iServerUrl + ";" + iPath;
	}
}
