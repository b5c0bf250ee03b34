package Telbetix.smec_s.utility;

import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Creato, manda le righe scritte su System.out e System.err al log4j (livelli INFO ed ERROR).
 */
public class SystemOutRedirectToLog4j {

	public SystemOutRedirectToLog4j() {
		// Autoflush makes println also call flush(); the newline has already emptied the buffer,
		// so no extra entry is logged.
		System.setOut(new PrintStream(new LoggerStream(Logger.getLogger("SYSOUT"), Level.INFO), true));
		System.setErr(new PrintStream(new LoggerStream(Logger.getLogger("SYSERR"), Level.ERROR), true));
	}

	/** Flusso che accumula i caratteri e scrive nel logger una riga alla volta */
	private static class LoggerStream extends OutputStream {
		private final Logger iLogger;
		private final Level iLevel;
		private final StringBuffer iLine = new StringBuffer();

		LoggerStream(Logger aLogger, Level aLevel) {
			iLogger = aLogger;
			iLevel = aLevel;
		}

		public synchronized void write(int b) {
			// '\r' is dropped, so CRLF line ends give one entry per line without a trailing
			// carriage return.
			if (b == '\n') {
				flushLine();
			} else if (b != '\r') {
				iLine.append((char) b);
			}
		}

		public synchronized void flush() {
			// An empty buffer is not logged, so flushing right after a newline adds no blank
			// entry.
			if (iLine.length() > 0) {
				flushLine();
			}
		}

		private void flushLine() {
			iLogger.log(iLevel, iLine.toString());
			iLine.setLength(0);
		}
	}
}
