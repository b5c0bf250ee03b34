package Telbetix.smec_s.utility.print;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Client del protocollo LPD (RFC 1179): invia un file a una coda di stampa di un server.
 */
public class LPR {

	private String iHost;
	private int iPort;
	private String iUser;
	private int iTimeout = 0;
	/**
	 * Seeded from the clock so separate runs rarely start from the same number; always kept in
	 * 0..999.
	 */
	private static int JOB_NUMBER = (int) (System.currentTimeMillis() % 1000);

	public LPR(String aHost, int aPort, String aUser) {
		iHost = aHost;
		iPort = aPort;
		// A null or empty user becomes "user", since the control file always gets a P line.
		iUser = aUser == null || aUser.length() == 0 ? "user" : aUser;
	}

	/** Tempo massimo di attesa delle risposte del server, in millisecondi (0 = nessun limite) */
	public void setTimeout(int aTimeout) {
		iTimeout = aTimeout;
	}

	private static void checkAck(InputStream aIn, String aStep) throws IOException {
		int vAck = aIn.read();
		// Any byte but 0, including -1 at end of stream, is taken as a refusal.
		if (vAck != 0) {
			throw new IOException("LPR: il server ha rifiutato " + aStep + " (risposta " + vAck + ")");
		}
	}

	/**
	 * Invia il file alla coda aQueue con il nome di lavoro aJobName. Con aWaitForEnd attende che
	 * il server chiuda la connessione dopo la ricezione.
	 */
	public synchronized void print(String aQueue, File aFile, String aJobName, boolean aWaitForEnd) throws IOException {
		String vHostName;
		try {
			vHostName = InetAddress.getLocalHost().getHostName();
		} catch (IOException ex) {
			vHostName = "localhost";
		}
		int vJob = JOB_NUMBER = (JOB_NUMBER + 1) % 1000;
		// Zero padded to three digits: 7 gives "007", 42 gives "042".
		String vJobId = (vJob < 10 ? "00" : vJob < 100 ? "0" : "") + vJob;
		String vDataName = "dfA" + vJobId + vHostName;
		String vControlName = "cfA" + vJobId + vHostName;
		String vControl = "H" + vHostName + "\n" + "P" + iUser + "\n" + "J" + aJobName + "\n" + "l" + vDataName + "\n" + "U" + vDataName + "\n"
				+ "N" + aFile.getName() + "\n";
		Socket vSocket = new Socket(iHost, iPort);
		try {
			// 0 blocks without limit on each read.
			vSocket.setSoTimeout(iTimeout);
			OutputStream vOut = vSocket.getOutputStream();
			InputStream vIn = vSocket.getInputStream();
			// Command 2 opens a job on the queue; each step waits for a single zero byte before
			// going on.
			vOut.write(("\002" + aQueue + "\n").getBytes("ISO-8859-1"));
			vOut.flush();
			checkAck(vIn, "la coda " + aQueue);
			byte[] vControlBytes = vControl.getBytes("ISO-8859-1");
			// The announced length must be that of the encoded bytes, not of the string, or the
			// server reads a wrong count.
			vOut.write(("\002" + vControlBytes.length + " " + vControlName + "\n").getBytes("ISO-8859-1"));
			vOut.flush();
			checkAck(vIn, "il file di controllo");
			vOut.write(vControlBytes);
			// A zero byte ends each file transfer.
			vOut.write(0);
			vOut.flush();
			checkAck(vIn, "il contenuto del file di controllo");
			// The length is taken before sending, so the file must not change while it is sent.
			vOut.write(("\003" + aFile.length() + " " + vDataName + "\n").getBytes("ISO-8859-1"));
			vOut.flush();
			checkAck(vIn, "il file dati");
			InputStream vData = new FileInputStream(aFile);
			try {
				byte[] vBuf = new byte[8192];
				int vLen;
				while ((vLen = vData.read(vBuf)) > 0) {
					vOut.write(vBuf, 0, vLen);
				}
			} finally {
				vData.close();
			}
			vOut.write(0);
			vOut.flush();
			checkAck(vIn, "il contenuto del file dati");
			if (aWaitForEnd) {
				// Half-closing tells the server no more subcommands follow; the loop then waits
				// for its close, bounded by iTimeout when set.
				vSocket.shutdownOutput();
				while (vIn.read() >= 0) {
					// attende la chiusura da parte del server
				}
			}
		} finally {
			vSocket.close();
		}
	}
}
