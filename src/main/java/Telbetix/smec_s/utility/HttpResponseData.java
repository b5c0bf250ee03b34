package Telbetix.smec_s.utility;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Risposta di una richiesta HTTP: codice, testo della risposta o dell'errore, intestazioni.
 */
public class HttpResponseData {

	/**
	 * Stays -1 until a code is set.
	 */
	private int iResponseCode = -1;
	private String iResponse = null;
	private String iErrorMessage = null;
	private Map<String, String> iHeaders = new LinkedHashMap<String, String>();

	public int getResponseCode() {
		return iResponseCode;
	}

	public void setResponseCode(int aResponseCode) {
		iResponseCode = aResponseCode;
	}

	public String getResponse() {
		return iResponse;
	}

	public void setResponse(String aResponse) {
		iResponse = aResponse;
	}

	public String getErrorMessage() {
		return iErrorMessage;
	}

	public void setError(String aErrorMessage) {
		iErrorMessage = aErrorMessage;
	}

	public void addHeader(String aName, String aValue) {
		if (aName != null) {
			// Names are stored lowercase, so "Content-Type" and "content-type" share one entry and
			// the later value wins.
			iHeaders.put(aName.toLowerCase(), aValue);
		}
	}

	/** Intestazioni della connessione: di quelle ripetute si tiene l'ultimo valore */
	public void setHeaders(Map<String, List<String>> aHeaders) {
		// Cleared first so no header from an earlier call survives; a null map leaves none.
		iHeaders.clear();
		if (aHeaders == null) {
			return;
		}
		for (Iterator<Map.Entry<String, List<String>>> it = aHeaders.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, List<String>> vEntry = it.next();
			List<String> vValues = vEntry.getValue();
			// Entries without a name or with no values are skipped.
			if (vEntry.getKey() != null && vValues != null && !vValues.isEmpty()) {
				addHeader(vEntry.getKey(), vValues.get(vValues.size() - 1));
			}
		}
	}

	/** Valore dell'intestazione (nome senza distinzione maiuscole/minuscole); null se assente */
	public String getHeader(String aName) {
		return aName == null ? null : iHeaders.get(aName.toLowerCase());
	}
}
