package Telbetix.smec_s.net.asup;

import com.telbetix.asup.comobj.AbstractRequestBean;
import com.telbetix.asup.comobj.json.JsonHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Connessione socket al server Asup: ogni richiesta e ogni risposta e' un oggetto JSON su una riga.
 * Il sistema puo' indicare la porta ("host:porta"), altrimenti si usa la porta JSON di default.
 */
public class JsonSocketClient {
	/**
	 * Used when the system string has no numeric suffix after its last colon.
	 */
	public static final int DEFAULT_PORT = 8472;

	private Socket iSocket;
	private BufferedReader iReader;
	private Writer iWriter;

	public JsonSocketClient(String aSystem) throws IOException {
		if (aSystem == null || aSystem.trim().length() == 0)
			throw new IOException("Asup server address not defined");
		String vHost = aSystem.trim();
		int vPort = DEFAULT_PORT;
		// A colon at index 0 is not a separator. "srv:9000" gives host "srv" and port 9000.
		// "srv:abc" keeps "srv:abc" as host with DEFAULT_PORT, because the host is cut only after
		// the port parses.
		int vSep = vHost.lastIndexOf(':');
		if (vSep > 0) {
			try {
				vPort = Integer.parseInt(vHost.substring(vSep + 1));
				vHost = vHost.substring(0, vSep);
			} catch (NumberFormatException exc) {
				// nessuna porta indicata
			}
		}
		iSocket = new Socket(vHost, vPort);
		// Both directions use UTF-8, so the JSON text does not depend on the platform default
		// charset.
		iReader = new BufferedReader(new InputStreamReader(iSocket.getInputStream(), "UTF-8"));
		iWriter = new OutputStreamWriter(iSocket.getOutputStream(), "UTF-8");
	}

	/**
	 * Invia la richiesta e attende la risposta; aWait in millisecondi, negativo o zero = senza limite.
	 */
	public synchronized AbstractRequestBean sendRequest(AbstractRequestBean aRequest, long aWait) throws IOException, ClassNotFoundException {
		iWriter.write(JsonHelper.toJson(aRequest));
		// The newline ends the request; the reply is read the same way, one line per object.
		iWriter.write('\n');
		iWriter.flush();
		// The timeout stays on the socket, so it is set again on every call. For example 10000
		// gives 10000 ms, values above Integer.MAX_VALUE are clamped, and 0 or negative means wait
		// forever.
		iSocket.setSoTimeout(aWait > 0 ? (int) Math.min(aWait, Integer.MAX_VALUE) : 0);
		String vLine;
		try {
			vLine = iReader.readLine();
		} catch (SocketTimeoutException exc) {
			throw new IOException("Asup server: no response in " + aWait + " ms", exc);
		}
		// Null from readLine means the server closed the stream before replying.
		if (vLine == null)
			throw new IOException("Asup server closed the connection");
		return JsonHelper.fromJson(vLine);
	}

	public void close() throws IOException {
		iSocket.close();
	}
}
