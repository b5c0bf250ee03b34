package Telbetix.smens.manager;

import Telbetix.smens.SystemManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Invia un'operazione al Server SmeNS remoto sullo stream della socket: prima riga il tipo, poi i
 * dati (percorso di destinazione e contenuto del file, testo, comando e argomenti, percorso da
 * aprire), una riga ciascuno.
 */
public class SendManager {

	/** Invia il contenuto di aIn, da salvare nel file aDestFilePath del PC remoto. */
	public static void send(BufferedInputStream aIn, BufferedOutputStream aOut, String aOperationType, String aDestFilePath) {
		// Only a successful send closes both streams here; any IOException goes to fail.
		try {
			writeLine(aOut, aOperationType);
			writeLine(aOut, aDestFilePath);
			// No length is sent, so the file content is everything after the two header lines
			// until the stream is closed.
			byte[] vBuff = new byte[SystemManager.BUFF_SIZE];
			int vLen;
			while ((vLen = aIn.read(vBuff)) >= 0)
				aOut.write(vBuff, 0, vLen);
			aOut.flush();
			aIn.close();
			aOut.close();
		} catch (IOException exc) {
			fail(aOperationType, exc);
		}
	}

	/** Invia un testo (TEXT) o un percorso da aprire (OPEN_PC). */
	public static void send(BufferedOutputStream aOut, String aOperationType, String aText) {
		try {
			writeLine(aOut, aOperationType);
			// TEXT is written without a trailing newline and may span several lines. Other types
			// send aText as one line.
			if ("TEXT".equals(aOperationType))
				aOut.write((aText == null ? "" : aText).getBytes("UTF-8"));
			else
				writeLine(aOut, aText);
			aOut.flush();
			aOut.close();
		} catch (IOException exc) {
			fail(aOperationType, exc);
		}
	}

	/** Invia il comando da eseguire sul PC remoto con i suoi argomenti. */
	public static void send(BufferedOutputStream aOut, String aOperationType, String aToExec, Vector aArgs) {
		try {
			writeLine(aOut, aOperationType);
			writeLine(aOut, aToExec);
			// One line per argument, so an argument containing a newline arrives as two lines.
			if (aArgs != null)
				for (int i = 0; i < aArgs.size(); i++)
					writeLine(aOut, String.valueOf(aArgs.elementAt(i)));
			aOut.flush();
			aOut.close();
		} catch (IOException exc) {
			fail(aOperationType, exc);
		}
	}

	/**
	 * Every line is UTF-8 and ends with '\n'. Null becomes an empty line.
	 */
	private static void writeLine(BufferedOutputStream aOut, String aLine) throws IOException {
		aOut.write((aLine == null ? "" : aLine).getBytes("UTF-8"));
		aOut.write('\n');
	}

	/**
	 * Every send failure ends through SystemManager.exit with code 7.
	 */
	private static void fail(String aOperationType, IOException aExc) {
		SystemManager.println("Errore nell'invio " + aOperationType + ": " + aExc.toString());
		SystemManager.exit(7);
	}
}
