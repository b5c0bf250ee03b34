package Telbetix.smeui.uimainmodule;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Console del programma: raccoglie quanto scritto su System.out e System.err (che continuano a
 * scrivere dove scrivevano) e lo mostra in una finestra; all'uscita il contenuto viene salvato in un
 * file della cartella LOG.
 */
public class UIConsoleDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JTextArea iArea = new JTextArea();

	public UIConsoleDialog() {
		setTitle("Console");
		// Non-modal, so the program keeps running and writing output while the console is open.
		setModal(false);
		iArea.setEditable(false);
		iArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		getContentPane().add(new JScrollPane(iArea), BorderLayout.CENTER);
		setSize(800, 500);
		// The current streams are wrapped before being replaced, so output still reaches them;
		// autoflush pushes each println at once.
		System.setOut(new PrintStream(new ConsoleStream(System.out), true));
		System.setErr(new PrintStream(new ConsoleStream(System.err), true));
	}

	private void append(final String aText) {
		// Output can come from any thread, but the text area is changed only on the Swing event
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				iArea.append(aText);
			}
		});
	}

	/**
	 * Appends still queued on the event thread are not yet included.
	 */
	public String getConsoleText() {
		return iArea.getText();
	}

	/**
	 * Salva il contenuto della console in LOG/console_<data>.txt nella cartella dati del programma e
	 * restituisce il file (null se non e' stato possibile scriverlo).
	 */
	public File dumpConsole() {
		File vDir = FileUtility.getFileWithMkDirs(FileUtility.getLoocupAPPDATAPath() + File.separator + "LOG");
		// Names have one-second resolution, so two dumps in the same second write to the same
		// file.
		File vFile = new File(vDir, "console_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".txt");
		try (Writer vOut = new OutputStreamWriter(new FileOutputStream(vFile), StandardCharsets.UTF_8)) {
			vOut.write(getConsoleText());
		} catch (IOException exc) {
			LogManager.error(exc);
			// The error is logged and the caller gets null instead of an exception.
			return null;
		}
		return vFile;
	}

	/**
	 * Scrive sullo stream originale e nella console.
	 */
	private class ConsoleStream extends OutputStream {

		private final PrintStream iOriginal;

		ConsoleStream(PrintStream aOriginal) {
			iOriginal = aOriginal;
		}

		@Override
		public void write(int b) {
			iOriginal.write(b);
			// A lone byte becomes the char with that value, 0 to 255.
			append(String.valueOf((char) b));
		}

		@Override
		public void write(byte[] b, int off, int len) {
			iOriginal.write(b, off, len);
			// Decoded with the platform default charset.
			append(new String(b, off, len));
		}

		@Override
		public void flush() {
			iOriginal.flush();
		}
	}
}
