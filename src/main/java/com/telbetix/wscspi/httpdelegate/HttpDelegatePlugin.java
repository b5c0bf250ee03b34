package com.telbetix.wscspi.httpdelegate;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.wscspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.wscspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorConf;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorInput;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorResponse;
import Telbetix.smeui.wscspi.interaction.interfaces.SPIWsCConnectorInterface;
import Telbetix.smeui.wscspi.interaction.interfaces.SPIWsCEventListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Connettore standard delle sezioni HTTP (HTPSEZ): chiama l'URL della sezione, seguito dal metodo
 * della Sub, in GET (dati in query string) o POST (dati come form, oppure il dato "Payload" come
 * corpo), con autenticazione BASIC se richiesta. La risposta e' una riga con Status (*OK o
 * *ERROR), ResponseCode (codice HTTP) e ResponseRawText (corpo della risposta).
 */
public class HttpDelegatePlugin implements SPIWsCConnectorInterface {

	private SezInterface iSez;
	private ArrayList<SubInterface> iSubList = new ArrayList<SubInterface>();
	private ArrayList<SPIWsCEventListener> iListeners = new ArrayList<SPIWsCEventListener>();
	/**
	 * The default of 30 seconds applies to both connect and read. The configured "Timeout" is in
	 * seconds.
	 */
	private int iTimeoutMillis = 30000;

	@Override
	public boolean init(SezInterface aSez, SPIWsCConnectorConf aConfiguration) {
		iSez = aSez;
		iSubList.addAll(aConfiguration.getSubList());
		String vTimeout = aConfiguration.getData("Timeout");
		if (vTimeout != null) {
			try {
				// For example, "15" gives 15000 ms. An invalid value is logged and the previous
				// timeout is kept; init does not fail.
				iTimeoutMillis = Integer.parseInt(vTimeout.trim()) * 1000;
			} catch (NumberFormatException ex) {
				LogManager.warn(LogManager.LOGGER.WSCSPI, "Timeout non valido per " + aSez.getId() + ": " + vTimeout);
			}
		}
		// Init fails only when the section has no non-blank URL.
		return aSez.getUrl() != null && aSez.getUrl().trim().length() > 0;
	}

	@Override
	public void addEventListener(SPIWsCEventListener aListener) {
		iListeners.add(aListener);
	}

	@Override
	public ArrayList<SubInterface> getSubList() {
		return iSubList;
	}

	@Override
	public SPIWsCConnectorResponse invoke(String aMethod, SPIWsCConnectorInput aInput) {
		SPIWsCConnectorResponse vResp = new SPIWsCConnectorResponse();
		HashMap<String, String> vRow = new HashMap<String, String>();
		try {
			boolean vPost = "POST".equalsIgnoreCase(iSez.getHttpMode());
			String vPayload = aInput.getData("Payload");
			// encode skips Payload, so it never appears in the query or the form.
			String vParams = encode(aInput.getDataTable());
			String vUrl = iSez.getUrl().trim();
			if (aMethod != null && aMethod.trim().length() > 0) {
				vUrl = vUrl + (vUrl.endsWith("/") ? "" : "/") + aMethod.trim();
			}
			if (!vPost && vParams.length() > 0) {
				// GET data is added to an existing query with '&', otherwise with '?'.
				vUrl = vUrl + (vUrl.indexOf('?') >= 0 ? "&" : "?") + vParams;
			}
			HttpURLConnection vConn = (HttpURLConnection) new URL(vUrl).openConnection();
			vConn.setConnectTimeout(iTimeoutMillis);
			vConn.setReadTimeout(iTimeoutMillis);
			vConn.setRequestMethod(vPost ? "POST" : "GET");
			if ("BASIC".equalsIgnoreCase(iSez.getHttpAuthMode())) {
				// A null password is sent as empty.
				String vCredentials = iSez.getHttpAuthUser() + ":" + (iSez.getHttpAuthPassword() != null ? iSez.getHttpAuthPassword() : "");
				vConn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(vCredentials.getBytes(StandardCharsets.UTF_8)));
			}
			if (vPost) {
				// When both are present, Payload is sent as the body and the form data is not
				// sent.
				byte[] vBody = (vPayload != null ? vPayload : vParams).getBytes(StandardCharsets.UTF_8);
				vConn.setDoOutput(true);
				vConn.setRequestProperty("Content-Type", vPayload != null ? "text/plain; charset=UTF-8" : "application/x-www-form-urlencoded");
				try (OutputStream vOut = vConn.getOutputStream()) {
					vOut.write(vBody);
				}
			}
			int vCode = vConn.getResponseCode();
			// For 4xx and 5xx the body comes from the error stream, which can be null; the text is
			// then "". Only 2xx gives *OK.
			InputStream vIn = vCode >= 400 ? vConn.getErrorStream() : vConn.getInputStream();
			vRow.put("Status", vCode >= 200 && vCode < 300 ? "*OK" : "*ERROR");
			vRow.put("ResponseCode", Integer.toString(vCode));
			vRow.put("ResponseRawText", vIn != null ? read(vIn) : "");
			if (iSez instanceof Telbetix.smeui.wscspi.datastructure.Sez) {
				((Telbetix.smeui.wscspi.datastructure.Sez) iSez).log(vUrl + " -> " + vCode);
			}
		} catch (IOException ex) {
			// A connection or read failure still gives one row: *ERROR, an empty ResponseCode and
			// the exception message. invoke does not throw IOException.
			LogManager.error(LogManager.LOGGER.WSCSPI, "Errore chiamata HTTP sezione " + iSez.getId() + ": " + ex.getMessage());
			vRow.put("Status", "*ERROR");
			vRow.put("ResponseCode", "");
			vRow.put("ResponseRawText", ex.getMessage());
		}
		// The response always holds exactly one row.
		vResp.addRow(vRow);
		return vResp;
	}

	/**
	 * @return true se l'URL della sezione risponde
	 */
	@Override
	public boolean ping() {
		try {
			HttpURLConnection vConn = (HttpURLConnection) new URL(iSez.getUrl().trim()).openConnection();
			vConn.setConnectTimeout(iTimeoutMillis);
			vConn.setReadTimeout(iTimeoutMillis);
			vConn.setRequestMethod("GET");
			// Any HTTP response, even 404 or 500, counts as reachable.
			return vConn.getResponseCode() > 0;
		} catch (IOException ex) {
			return false;
		}
	}

	@Override
	public boolean unplug() {
		iListeners.clear();
		return true;
	}

	private static String encode(Map<String, String> aData) throws IOException {
		StringBuilder vRet = new StringBuilder();
		for (Map.Entry<String, String> vEntry : aData.entrySet()) {
			// The match is case-sensitive, so only the exact key "Payload" is skipped.
			if ("Payload".equals(vEntry.getKey())) {
				continue;
			}
			if (vRet.length() > 0) {
				vRet.append('&');
			}
			// Form encoding in UTF-8 turns spaces into '+'; a null value is sent as empty.
			vRet.append(URLEncoder.encode(vEntry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(vEntry.getValue() != null ? vEntry.getValue() : "", "UTF-8"));
		}
		return vRet.toString();
	}

	private static String read(InputStream aIn) throws IOException {
		try (InputStream vIn = aIn) {
			ByteArrayOutputStream vOut = new ByteArrayOutputStream();
			byte[] vBuf = new byte[8192];
			int vN;
			while ((vN = vIn.read(vBuf)) > 0) {
				vOut.write(vBuf, 0, vN);
			}
			return new String(vOut.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
