package Telbetix.smens;

import Telbetix.smens.utility.RuntimeStreamGobbler;
import Telbetix.smens.utility.SmeNSUtility;

import java.awt.Desktop;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Vector;

/**
 * Esegue, sul PC che lo ospita, l'operazione ricevuta da un Client sulla porta di servizio: la
 * prima riga e' il tipo (TEXT, TEXT_FILE, BIN_FILE, MEMBER_FILE, EXEC_PC, OPEN_PC), poi i dati
 * come li scrive SendManager.
 */
public class Server extends CommAgent {
	private Socket iSocket;
	private SystemManager iAppl;

	public Server(Socket aSocket, SystemManager aAppl) {
		super("ServerMultithreading");
		iSocket = aSocket;
		iAppl = aAppl;
		addCommunicationEventListener(aAppl);
		aAppl.addServer(this);
	}

	public String getIP() {
		return iSocket.getInetAddress().getHostAddress();
	}

	@Override
	public void run() {
		notifyToAllListener(new CommunicationEvent(this, 0));
		try {
			BufferedInputStream vIn = new BufferedInputStream(iSocket.getInputStream(), SystemManager.BUFF_SIZE);
			String vOperation = readLine(vIn);
			SystemManager.println("Ricevuta operazione " + vOperation + " da " + getIP());
			if ("TEXT".equals(vOperation)) {
				SystemManager.println(new String(readAll(vIn), "UTF-8"));
			} else if ("TEXT_FILE".equals(vOperation) || "BIN_FILE".equals(vOperation) || "MEMBER_FILE".equals(vOperation)) {
				File vDest = SmeNSUtility.getFileWithMkDirs(readLine(vIn));
				try (BufferedOutputStream vOut = new BufferedOutputStream(new FileOutputStream(vDest))) {
					byte[] vBuff = new byte[SystemManager.BUFF_SIZE];
					int vLen;
					while ((vLen = vIn.read(vBuff)) >= 0)
						vOut.write(vBuff, 0, vLen);
				}
				SystemManager.println("Scritto file " + vDest.getAbsolutePath());
			} else if ("EXEC_PC".equals(vOperation)) {
				Vector<String> vCommand = new Vector<String>();
				String vLine;
				while ((vLine = readLine(vIn)) != null)
					vCommand.addElement(vLine);
				execute(vCommand);
			} else if ("OPEN_PC".equals(vOperation)) {
				open(readLine(vIn));
			} else {
				SystemManager.println("Operazione sconosciuta: " + vOperation);
			}
		} catch (IOException exc) {
			SystemManager.println("Errore nella ricezione da " + getIP() + ": " + exc.toString());
			notifyToAllListener(new CommunicationEvent(this, 2));
		} finally {
			close();
			notifyToAllListener(new CommunicationEvent(this, 1));
		}
	}

	/** Esegue il comando (programma e argomenti) e ne attende la fine. */
	private void execute(Vector<String> aCommand) {
		if (aCommand.isEmpty())
			return;
		try {
			Process vProc = new ProcessBuilder(aCommand).start();
			new RuntimeStreamGobbler(vProc.getErrorStream(), "ERROR").start();
			new RuntimeStreamGobbler(vProc.getInputStream(), "OUTPUT").start();
			SystemManager.println("Eseguito " + aCommand + " uscita " + vProc.waitFor());
		} catch (Exception exc) {
			SystemManager.println("Errore nell'esecuzione di " + aCommand + ": " + exc.toString());
		}
	}

	/** Apre il file con il programma associato. */
	private void open(String aPath) {
		try {
			if (aPath != null && Desktop.isDesktopSupported())
				Desktop.getDesktop().open(new File(aPath));
			else
				SystemManager.println("Impossibile aprire " + aPath);
		} catch (Exception exc) {
			SystemManager.println("Errore nell'apertura di " + aPath + ": " + exc.toString());
		}
	}

	/** Riga terminata da \n (UTF-8), null a fine stream. */
	static String readLine(InputStream aIn) throws IOException {
		java.io.ByteArrayOutputStream vLine = new java.io.ByteArrayOutputStream();
		int vByte;
		while ((vByte = aIn.read()) >= 0 && vByte != '\n')
			vLine.write(vByte);
		if (vByte < 0 && vLine.size() == 0)
			return null;
		return vLine.toString("UTF-8");
	}

	private static byte[] readAll(InputStream aIn) throws IOException {
		java.io.ByteArrayOutputStream vData = new java.io.ByteArrayOutputStream();
		byte[] vBuff = new byte[SystemManager.BUFF_SIZE];
		int vLen;
		while ((vLen = aIn.read(vBuff)) >= 0)
			vData.write(vBuff, 0, vLen);
		return vData.toByteArray();
	}

	public void close() {
		try {
			iSocket.close();
		} catch (IOException exc) {
			SystemManager.debugln(exc.toString());
		}
	}

	@Override
	public void addCommunicationEventListener(CommunicationEventListener aListener) {
		iListenerVector.addElement(aListener);
	}

	@Override
	public void notifyToAllListener(CommunicationEvent aEvent) {
		for (int i = 0; i < iListenerVector.size(); i++)
			((CommunicationEventListener) iListenerVector.elementAt(i)).notification(aEvent);
	}
}
