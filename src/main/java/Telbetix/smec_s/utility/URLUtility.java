package Telbetix.smec_s.utility;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Funzioni di utilita' sugli indirizzi URL.
 */
public class URLUtility {

	/**
	 * Codifica in UTF-8 le parti di un percorso o URL (gli spazi come %20), lasciando invariati
	 * i separatori ('/', ':', '?', '&', '=', '#').
	 */
	public static String encodeUrl(String aUrl) throws UnsupportedEncodingException {
		if (aUrl == null) {
			return null;
		}
		StringBuffer vBuf = new StringBuffer();
		StringBuffer vPart = new StringBuffer();
		String vSeparators = "/\\:?&=#";
		// The loop runs one step past the end so that the last part is encoded too. c is 0 there
		// and is not appended.
		for (int i = 0; i <= aUrl.length(); i++) {
			char c = i < aUrl.length() ? aUrl.charAt(i) : 0;
			if (i == aUrl.length() || vSeparators.indexOf(c) >= 0) {
				// URLEncoder writes spaces as '+'. A literal '+' was already encoded as %2B, so
				// the replacement only affects spaces. A backslash also counts as a separator.
				vBuf.append(URLEncoder.encode(vPart.toString(), "UTF-8").replace("+", "%20"));
				vPart.setLength(0);
				if (i < aUrl.length()) {
					vBuf.append(c);
				}
			} else {
				vPart.append(c);
			}
		}
		return vBuf.toString();
	}

	/** true se l'URL (o il file locale) esiste e si puo' leggere */
	public static boolean exists(String aUrl) {
		if (aUrl == null) {
			return false;
		}
		// Without "://" the value is treated as a local file path.
		if (aUrl.indexOf("://") < 0) {
			return new File(aUrl).exists();
		}
		try {
			URLConnection vConn = new URL(aUrl).openConnection();
			if (vConn instanceof HttpURLConnection) {
				HttpURLConnection vHttp = (HttpURLConnection) vConn;
				vHttp.setRequestMethod("HEAD");
				int vCode = vHttp.getResponseCode();
				vHttp.disconnect();
				// 2xx and 3xx responses count as existing.
				return vCode >= 200 && vCode < 400;
			}
			InputStream vIn = vConn.getInputStream();
			vIn.close();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
}
