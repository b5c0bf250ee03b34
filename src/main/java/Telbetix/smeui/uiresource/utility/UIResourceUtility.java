package Telbetix.smeui.uiresource.utility;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smeui.uiresource.connector.ResourceURI;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Utilita' delle risorse remote del provider: codifica degli URL, firma (hash) e istante delle
 * richieste, indirizzi "telbetix;server;percorso" e cartelle a cui il provider da' accesso
 * (PROVIDER_PATHS, o PROVIDER_MAPPING che la sostituisce).
 */
public class UIResourceUtility {

	private static final String MAPPING_PREFIX = "MAP(";

	private static String[] sProviderPaths = new String[0];
	private static MappingPath[] sProviderMapping = new MappingPath[0];
	private static String sProviderUpdateFolder = null;

	/**
	 * A null value is encoded as the empty string. UTF-8 is always available in Java, so the
	 * fallback that returns the raw value is not expected to run.
	 */
	public static String encodeURL(String aValue) {
		try {
			return URLEncoder.encode(aValue == null ? "" : aValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return aValue;
		}
	}

	/**
	 * A malformed escape such as a lone '%' makes URLDecoder throw IllegalArgumentException, and
	 * the input is then returned unchanged. A null value decodes to "".
	 */
	public static String decodeURLUTF8(String aValue) {
		try {
			return URLDecoder.decode(aValue == null ? "" : aValue, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return aValue;
		}
	}

	/** Firma di una richiesta: MD5 esadecimale del testo seguito dalla chiave privata. */
	public static String getHash(String aText, String aPrivateKey) {
		try {
			MessageDigest vMd = MessageDigest.getInstance("MD5");
			// A null text or key counts as empty. The key is appended after the text before
			// hashing.
			byte[] vDigest = vMd.digest(((aText == null ? "" : aText) + (aPrivateKey == null ? "" : aPrivateKey)).getBytes(StandardCharsets.UTF_8));
			StringBuilder vHex = new StringBuilder();
			// Masking with 0xff stops negative bytes from printing with a sign extension. Each
			// byte gives two lowercase hex digits, 32 in all.
			for (byte vB : vDigest)
				vHex.append(String.format("%02x", vB & 0xff));
			return vHex.toString();
		} catch (NoSuchAlgorithmException e) {
			LogManager.error(e);
			return "";
		}
	}

	/** Firma di una chiamata XMLService: connessione, funzione e istante. */
	public static String getHashXmlServlet(String aPrivateKey, String aCodConn, String aFun, String aTimestamp) {
		// Changing the order of the fields changes the hash, so it has to match the order used by
		// the side that checks the signature.
		return getHash(aCodConn + aFun + aTimestamp, aPrivateKey);
	}

	/** Firma di una chiamata senza parametri: connessione e istante. */
	public static String getHashServlet(String aPrivateKey, String aCodConn, String aTimestamp) {
		return getHash(aCodConn + aTimestamp, aPrivateKey);
	}

	/** Istante della richiesta in millisecondi, come testo. */
	public static String getTimestampClient(String aProviderUrl) {
		return String.valueOf(System.currentTimeMillis());
	}

	/** L'istante scritto da getTimestampClient; 0 se non e' un numero. */
	public static long decodeTimestamp(String aTimestamp) {
		try {
			return Long.parseLong(aTimestamp.trim());
		} catch (NumberFormatException | NullPointerException e) {
			return 0;
		}
	}

	/** Vero per un indirizzo "telbetix;server;percorso". */
	public static boolean isValidTelbetixUrl(String aUrl) {
		// The URL is lower-cased before the prefix check. The limit -1 keeps trailing empty
		// fields, so a URL ending in "server;" still counts as three parts, with an empty path.
		return aUrl != null && aUrl.toLowerCase().startsWith(ResourceURI.SCHEME + ";") && aUrl.split(";", -1).length >= 3;
	}

	/** L'indirizzo "telbetix;server;percorso" scomposto; null se non e' in questa forma. */
	public static ResourceURI decodeFileUri(String aUrl) {
		if (!isValidTelbetixUrl(aUrl))
			return null;
		// The limit 3 keeps any further ';' inside the path, so a remainder "a;b" becomes the path
		// "a;b".
		String[] vParts = aUrl.split(";", 3);
		return new ResourceURI(vParts[1], vParts[2]);
	}

	/** PROVIDER_PATHS: cartelle separate da ';'. */
	public static void setProviderPaths(String aPaths) {
		// Blank entries are dropped and each path is trimmed. A null value clears the list.
		ArrayList<String> vPaths = new ArrayList<>();
		if (aPaths != null)
			for (String vPath : aPaths.split(";"))
				if (vPath.trim().length() > 0)
					vPaths.add(vPath.trim());
		sProviderPaths = vPaths.toArray(new String[vPaths.size()]);
	}

	/** PROVIDER_MAPPING: "MAP(win;linux|win2;linux2)" o le stesse coppie senza MAP( ). */
	public static void setProviderMapping(String aMapping) {
		ArrayList<MappingPath> vList = new ArrayList<>();
		if (aMapping != null) {
			String vValue = aMapping.trim();
			// The MAP( prefix is matched without regard to case. It is stripped only together with
			// a closing ')'; otherwise the whole value is read as bare pairs.
			if (vValue.toUpperCase().startsWith(MAPPING_PREFIX) && vValue.endsWith(")"))
				vValue = vValue.substring(MAPPING_PREFIX.length(), vValue.length() - 1);
			for (String vEntry : vValue.split("\\|")) {
				MappingPath vMap = new MappingPath(vEntry);
				// Pairs that lack either side are skipped. If the value is null or has no valid
				// pair, the mapping ends up empty and PROVIDER_PATHS applies again.
				if (vMap.isValid())
					vList.add(vMap);
			}
		}
		sProviderMapping = vList.toArray(new MappingPath[vList.size()]);
	}

	public static void setProviderUpdatefolder(String aFolder) {
		sProviderUpdateFolder = aFolder;
	}

	/**
	 * Cartelle accessibili: con una mappatura quelle della mappatura (Linux o Windows secondo il
	 * sistema), altrimenti PROVIDER_PATHS.
	 */
	public static String[] getAuthorizedPaths() {
		// A non-empty mapping replaces PROVIDER_PATHS entirely, even when those paths are set.
		if (sProviderMapping.length > 0) {
			String[] vRet = new String[sProviderMapping.length];
			for (int vI = 0; vI < vRet.length; vI++)
				vRet[vI] = SystemUtils.IS_OS_LINUX ? sProviderMapping[vI].getLinuxPath() : sProviderMapping[vI].getWindowsPath();
			return vRet;
		}
		// A copy is returned, so callers cannot alter the stored array.
		return sProviderPaths.clone();
	}

	/** Vero se il percorso sta in una delle cartelle accessibili. */
	public static boolean isPathAuthorized(String aPath) {
		if (aPath == null || aPath.trim().length() == 0)
			return false;
		String vPath = canonical(aPath);
		for (String vAuth : getAuthorizedPaths()) {
			String vRoot = canonical(vAuth);
			// On Linux the comparison is case-sensitive; on other systems case is ignored.
			boolean vIn = SystemUtils.IS_OS_LINUX ? vPath.startsWith(vRoot) : vPath.toLowerCase().startsWith(vRoot.toLowerCase());
			// A matching prefix alone is not enough, since /data must not authorise /database. The
			// next character must be a separator, unless the root already ends with one or the two
			// paths are equal.
			if (vIn && (vPath.length() == vRoot.length() || vRoot.endsWith(File.separator) || vPath.charAt(vRoot.length()) == File.separatorChar))
				return true;
		}
		return false;
	}

	/**
	 * The canonical form resolves ".." segments before the prefix check. If that fails, the
	 * absolute path is used without resolution.
	 */
	private static String canonical(String aPath) {
		try {
			return new File(aPath.trim()).getCanonicalPath();
		} catch (IOException e) {
			return new File(aPath.trim()).getAbsolutePath();
		}
	}

	/**
	 * La mappatura il cui percorso Windows contiene il percorso dato; null se nessuna. Errore se il
	 * provider ha mappature ma nessuna e' valida per un percorso assoluto.
	 */
	public static MappingPath getMappingPath(String aPath) throws MappingPathException {
		if (aPath == null || sProviderMapping.length == 0)
			return null;
		// Case and the choice of '/' or '\' do not matter here. The first matching mapping, in
		// configuration order, wins.
		String vPath = aPath.replace('/', '\\').toLowerCase();
		for (MappingPath vMap : sProviderMapping) {
			String vWin = vMap.getWindowsPath().replace('/', '\\').toLowerCase();
			if (vPath.startsWith(vWin))
				return vMap;
		}
		// Only a drive path such as "C:..." raises the error. Relative or UNC paths with no match
		// return null.
		if (vPath.length() > 1 && vPath.charAt(1) == ':')
			throw new MappingPathException("Nessuna mappatura per il percorso " + aPath);
		return null;
	}
}
