package Telbetix.smec_s.utility;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Scrive il corpo di una richiesta HTTP "multipart/form-data": campi di testo e file.
 */
public class MultiPartFormOutputStream {

	/**
	 * Every line of the multipart body ends in CRLF.
	 */
	private static final String NEWLINE = "\r\n";
	private static final String PREFIX = "--";

	private DataOutputStream iOut;
	private String iBoundary;

	public MultiPartFormOutputStream(OutputStream aOut, String aBoundary) {
		iOut = new DataOutputStream(aOut);
		iBoundary = aBoundary;
	}

	/** Separatore casuale fra le parti */
	public static String createBoundary() {
		// The boundary is dashes, then the time in hex, then 8 random characters. It must not
		// appear inside any part.
		return "--------------------" + Long.toString(System.currentTimeMillis(), 16) + StringUtility.randomAlphanumeric(8);
	}

	/** Connessione pronta per inviare un corpo e leggere la risposta, senza cache */
	public static URLConnection createConnection(URL aUrl) throws IOException {
		URLConnection vConn = aUrl.openConnection();
		vConn.setDoInput(true);
		// Output must be enabled before the request body can be written.
		vConn.setDoOutput(true);
		vConn.setUseCaches(false);
		// This changes the default for connections opened later too, not only for this one.
		vConn.setDefaultUseCaches(false);
		return vConn;
	}

	/** Valore dell'intestazione Content-Type della richiesta */
	public static String getContentType(String aBoundary) {
		return "multipart/form-data; boundary=" + aBoundary;
	}

	/** Campo di testo (UTF-8); un valore null e' scritto vuoto */
	public void writeField(String aName, String aValue) throws IOException {
		// Every part starts with "--" plus the boundary. The Content-Type header gives the
		// boundary without that prefix.
		iOut.writeBytes(PREFIX + iBoundary + NEWLINE);
		// writeBytes keeps only the low 8 bits of each char, so names should be ASCII.
		iOut.writeBytes("Content-Disposition: form-data; name=\"" + aName + "\"" + NEWLINE);
		// The empty line separates the part headers from the content.
		iOut.writeBytes(NEWLINE);
		if (aValue != null) {
			iOut.write(aValue.getBytes("UTF-8"));
		}
		iOut.writeBytes(NEWLINE);
		iOut.flush();
	}

	/** Campo di testo con il valore codificato come nei parametri di un URL (UTF-8) */
	public void writeEncodedField(String aName, String aValue) throws IOException {
		// The value is URL-encoded in UTF-8 first: "a b&c" becomes "a+b%26c".
		writeField(aName, aValue == null ? null : URLEncoder.encode(aValue, "UTF-8"));
	}

	public void writeFile(String aName, String aMimeType, File aFile) throws IOException {
		writeFile(aName, aMimeType, aFile, true);
	}

	/**
	 * Parte con il contenuto del file. Con aUseOutputStream il file viene copiato a blocchi sul
	 * flusso, altrimenti viene letto per intero e scritto in una volta.
	 */
	public void writeFile(String aName, String aMimeType, File aFile, boolean aUseOutputStream) throws IOException {
		iOut.writeBytes(PREFIX + iBoundary + NEWLINE);
		iOut.writeBytes("Content-Disposition: form-data; name=\"" + aName + "\"; filename=\"" + aFile.getName() + "\"" + NEWLINE);
		if (aMimeType != null) {
			iOut.writeBytes("Content-Type: " + aMimeType + NEWLINE);
		}
		iOut.writeBytes(NEWLINE);
		// Streaming copies the file in 8 KB blocks. The other path holds the whole file in memory.
		if (aUseOutputStream) {
			InputStream vIn = new FileInputStream(aFile);
			try {
				byte[] vBuf = new byte[8192];
				int vLen;
				while ((vLen = vIn.read(vBuf)) > 0) {
					iOut.write(vBuf, 0, vLen);
				}
			} finally {
				vIn.close();
			}
		} else {
			iOut.write(FileUtility.readFileAsByteArray(aFile));
		}
		// This CRLF ends the content before the next boundary line.
		iOut.writeBytes(NEWLINE);
		iOut.flush();
	}

	/** Chiude il corpo con il separatore finale e chiude il flusso */
	public void close() throws IOException {
		// The closing boundary has "--" after it too. This also closes the underlying stream, so
		// nothing can be written afterwards.
		iOut.writeBytes(PREFIX + iBoundary + PREFIX + NEWLINE);
		iOut.flush();
		iOut.close();
	}
}
