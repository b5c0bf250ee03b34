package Telbetix.smec_s.utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Thread che consuma un flusso di un processo esterno (uscita o errori) perche' il processo non
 * si blocchi: le righe vengono scritte su aRedirect se indicato, altrimenti nel log di debug.
 */
public class RuntimeStreamGobbler extends Thread {

	private InputStream iStream;
	private String iType;
	private OutputStream iRedirect;

	public RuntimeStreamGobbler(InputStream aStream, String aType) {
		this(aStream, aType, null);
	}

	public RuntimeStreamGobbler(InputStream aStream, String aType, OutputStream aRedirect) {
		super("RuntimeStreamGobbler-" + aType);
		// Daemon, so a program that is still running does not keep the JVM alive.
		setDaemon(true);
		iStream = aStream;
		iType = aType;
		iRedirect = aRedirect;
	}

	public void run() {
		PrintWriter vWriter = iRedirect == null ? null : new PrintWriter(iRedirect);
		try {
			BufferedReader vReader = new BufferedReader(new InputStreamReader(iStream));
			String vLine;
			while ((vLine = vReader.readLine()) != null) {
				if (vWriter != null) {
					vWriter.println(vLine);
				} else {
					LogManager.debug(LogManager.LOGGER.BAS, iType + "> " + vLine);
				}
			}
		} catch (IOException ex) {
			LogManager.error(ex);
		} finally {
			if (vWriter != null) {
				// The writer is flushed but not closed, so aRedirect stays open for its owner.
				// Lines are decoded with the default charset.
				vWriter.flush();
			}
		}
	}
}
