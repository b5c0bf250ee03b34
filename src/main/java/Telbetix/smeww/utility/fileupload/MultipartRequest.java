package Telbetix.smeww.utility.fileupload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.MultipartConfigElement;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import org.eclipse.jetty.http.MultiPartFormInputStream;

/**
 * Richiesta multipart/form-data (upload di file): i campi diventano parametri, i file vengono
 * salvati nella cartella indicata col nome originale.
 * La richiesta viene letta con il parser multipart di Jetty.
 */
public class MultipartRequest {

	private Map<String, String> iParameters = new LinkedHashMap<String, String>();
	private Map<String, File> iFiles = new LinkedHashMap<String, File>();

	/**
	 * @param aRequest richiesta http
	 * @param aSaveDirectory cartella in cui salvare i file
	 * @param aMaxPostSize dimensione massima della richiesta
	 * @throws IOException se la richiesta non è multipart o non si riesce a leggerla
	 */
	public MultipartRequest(HttpServletRequest aRequest, String aSaveDirectory, int aMaxPostSize) throws IOException {
		String vContentType = aRequest.getContentType();
		// The prefix check ignores case and allows parameters such as boundary after the type.
		if (vContentType == null || !vContentType.toLowerCase().startsWith("multipart/form-data"))
			throw new IOException("Posted content type isn't multipart/form-data");
		File vDir = new File(aSaveDirectory);
		if (!vDir.isDirectory())
			throw new IOException("Not a directory: " + aSaveDirectory);
		// aMaxPostSize limits both each file and the whole request. A threshold of 0 sends every
		// part to a temporary file in the same directory.
		MultipartConfigElement vConfig = new MultipartConfigElement(vDir.getAbsolutePath(), aMaxPostSize, aMaxPostSize, 0);
		MultiPartFormInputStream vParser = new MultiPartFormInputStream(aRequest.getInputStream(), vContentType, vConfig, vDir);
		Collection<Part> vParts = vParser.getParts();
		for (Part vPart : vParts) {
			String vFileName = vPart.getSubmittedFileName();
			// A part without a submitted file name is a plain field, read as UTF-8; a repeated
			// name keeps the last value. A file field with an empty name (no file chosen) is
			// skipped.
			if (vFileName == null) {
				try (InputStream vIn = vPart.getInputStream()) {
					iParameters.put(vPart.getName(), new String(readAll(vIn), StandardCharsets.UTF_8));
				}
			} else if (vFileName.length() > 0) {
				// solo il nome, senza il percorso del client
				String vName = new File(vFileName.replace('\\', '/')).getName();
				// An existing file with that name is replaced, and two uploads with the same file
				// name leave only the last one.
				File vFile = new File(vDir, vName);
				try (InputStream vIn = vPart.getInputStream()) {
					Files.copy(vIn, vFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				iFiles.put(vPart.getName(), vFile);
			}
		}
		// Removes the parser's temporary files; this must stay after the loop that copies their
		// contents.
		vParser.deleteParts();
	}

	private static byte[] readAll(InputStream aIn) throws IOException {
		java.io.ByteArrayOutputStream vOut = new java.io.ByteArrayOutputStream();
		byte[] vBuf = new byte[8192];
		int vLen;
		// read returns -1 at end of stream, which ends the loop.
		while ((vLen = aIn.read(vBuf)) > 0)
			vOut.write(vBuf, 0, vLen);
		return vOut.toByteArray();
	}

	public Enumeration<String> getParameterNames() {
		return Collections.enumeration(iParameters.keySet());
	}

	public String getParameter(String aName) {
		return iParameters.get(aName);
	}

	/**
	 * @return i nomi dei campi file con un file caricato
	 */
	public Enumeration<String> getFileNames() {
		return Collections.enumeration(iFiles.keySet());
	}

	/**
	 * @return il file salvato per il campo, null se nessun file
	 */
	public File getFile(String aName) {
		return iFiles.get(aName);
	}
}
