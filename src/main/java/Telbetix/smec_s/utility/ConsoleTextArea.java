/*
 * Shows the process console in a text area while appending it to a log file. The constructor
 * redirects System.out and System.err into a LoopedStreams buffer. A pump thread moves those
 * bytes, prefixed with a timestamp, into a pipe and the dump file. A reader thread reads lines
 * from the pipe and appends them to the area with a second timestamp. iFileOut must be set before
 * LoopedStreams is built, because its constructor opens the dump file from that field.
 */
package Telbetix.smec_s.utility;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.GregorianCalendar;

import javax.swing.JOptionPane;
import javax.swing.text.Document;

/**
 * Utility per il log-view della console
 * 
 */
public class ConsoleTextArea extends JTextAreaFIFO {

	private File iFileOut = null;
	/**
	 * Both threads use this formatter, and DateFormat is not thread-safe, so formatNow locks on
	 * it.
	 */
	DateFormat DF = DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.LONG);
	
	public ConsoleTextArea(String aSessionID, String aUser, File aFileOut) throws IOException {
		super();
		// Redirige l'output della console sul file
		iFileOut = aFileOut;
		// File temporaneo di copia dell'origine
		File vTempFileOut = FileUtility.getFileWithMkDirs(FileUtility.getLoocupAPPDATAPath() + File.separator + "LOG" + File.separator + aSessionID + "_" +  aUser + "_CONSOLE.log");
		// A non-empty existing log is copied to a per-session, per-user file, and later output is
		// appended to that copy, which leaves the original unchanged.
		if (iFileOut != null && iFileOut.exists() && iFileOut.length() > 0) {
	        FileUtility.copy(iFileOut, vTempFileOut);
	        // Faccio riferimento al file temporaneo in luogo dell'originale
	        iFileOut = vTempFileOut;	        
        }

		// With a null file no stream is redirected and no thread is started.
		if (iFileOut != null) {
	        LoopedStreams ls = new LoopedStreams();
	        // Set console to LoopedStreams
	        PrintStream ps = new PrintStream(ls.getOutputStream());
	        System.setOut(ps);
	        System.setErr(ps);
	        // Create reader Thread
	        startConsoleReaderThread(ls.getInputStream());
		}
	}

	// Crea un Thread di lettura dalla console	
	private void startConsoleReaderThread(InputStream inStream) {
		final BufferedReader br = new BufferedReader(new InputStreamReader(inStream));
		new Thread(new Runnable(){
			public void run() {
				try {
					String s;
					Document doc = getDocument();
					while ((s = br.readLine()) != null) {
						boolean caretAtEnd = false;
						// The caret is checked before appending, so the view follows new text only
						// if the caret was already at the end; a caret moved elsewhere keeps its
						// position.
						caretAtEnd = (getCaretPosition() == doc.getLength()) ? true : false;
						StringBuilder b = new StringBuilder(formatNow()).append("-> ").append(s).append("\r\n");
						append(b.toString()); 
				    	// sposto il caret (cursore) alla fine del testo
						if (caretAtEnd)
				        	setCaretPosition(doc.getLength());
					}
				} catch (IOException e) {
					JOptionPane.showMessageDialog(null, "Error reading from BufferedReader: " + e);
				}
			}
		}).start();
	}

	/** 
	 * Genera una eccezione a scopo collaudativo
	 */
	private void excGenerator() throws DummyException {
		throw new DummyException();
	}

	public File getLogFile() {
		return iFileOut;
	}

	private String formatNow() {
		synchronized (DF) {
			return DF.format(GregorianCalendar.getInstance().getTime());
		}
	}
	
	class DummyException extends Exception {}

	class LoopedStreams {
		private FileOutputStream iDump 				= null;
		private PipedOutputStream pipedOS 			= new PipedOutputStream();
		private boolean keepRunning 				= true;
		/**
		 * Closing either stream clears keepRunning, which ends the pump loop; the dump file is
		 * flushed and closed only through this stream.
		 */
		private ByteArrayOutputStream byteArrayOS 	= new ByteArrayOutputStream() {
			public void close() {
				keepRunning = false;
				try {
					super.close();
					pipedOS.close();
					if (iDump != null) {
						iDump.flush();
						iDump.close();
					}
				} catch (IOException e) {
				}
			}
		};
		private PipedInputStream pipedIS = new PipedInputStream() {
			public void close() {
				keepRunning = false;
				try {
					super.close();
				} catch (IOException e) {
				}
			}
		};

		public LoopedStreams() throws IOException {
	    	if (iFileOut != null) 
	    		iDump = new FileOutputStream(iFileOut, true);
			// The pipe has to be connected before the pump thread starts writing to it.
			pipedOS.connect(pipedIS);
			startByteArrayReaderThread();
		}

		public InputStream getInputStream() {
			return pipedIS;
		}

		public OutputStream getOutputStream() {
			return byteArrayOS;
		}

		//periodically pushes the contents of ByteArrayOutputStream to PipedOutputStream
		private void startByteArrayReaderThread() {
			new Thread(new Runnable() {
				public void run() {
					while (keepRunning) {
						if (byteArrayOS.size() > 0) {
							byte[] buffer = null;
							// The copy and reset run under the buffer's own lock, which its
							// synchronized write methods also take, so no bytes written between
							// the two steps are lost.
							synchronized (byteArrayOS) {
								buffer = byteArrayOS.toByteArray();
								byteArrayOS.reset();
							}
							try {
								String vNowString = formatNow() + ": ";
								byte[] vTot = ArrayUtility.concat(vNowString.getBytes(), buffer);
								pipedOS.write(vTot,0, vTot.length);
								if (iDump != null)
									iDump.write(vTot);
							} catch (IOException e) {
							}
						} else {
							// An empty buffer is polled once a second, so output can reach the
							// area up to about a second late.
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {}
						}
					}
				}
			}).start();
		}
	}
}
