package Telbetix.smens;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Riceve i comandi sulla porta dei comandi, uno per connessione: VER risponde con la versione,
 * STOP chiude i server e termina SmeNS.
 */
public class CommandServer extends Thread {
	private SystemManager iAppl;
	private ServerSocket iServerSocket;

	public CommandServer(SystemManager aAppl, ServerSocket aServerSocket) {
		super("CommandServer");
		iAppl = aAppl;
		iServerSocket = aServerSocket;
	}

	@Override
	public void run() {
		while (SystemManager.STAY_ALIVE && iServerSocket != null) {
			try (Socket vSocket = iServerSocket.accept();
					BufferedReader vIn = new BufferedReader(new InputStreamReader(vSocket.getInputStream(), "UTF-8"));
					PrintWriter vOut = new PrintWriter(vSocket.getOutputStream(), true)) {
				String vCommand = vIn.readLine();
				SystemManager.println("Comando ricevuto: " + vCommand);
				if ("VER".equalsIgnoreCase(vCommand)) {
					vOut.println("SMENS: " + SystemManager.VERSION + "|" + SystemManager.SESSION_ID + " " + iAppl.getSystem());
				} else if ("STOP".equalsIgnoreCase(vCommand)) {
					vOut.println("STOP");
					SystemManager.STAY_ALIVE = false;
					SystemManager.closeAll();
					SystemManager.exit(0);
					return;
				} else {
					vOut.println("Comando sconosciuto: " + vCommand);
				}
			} catch (IOException exc) {
				SystemManager.debugln(exc.toString());
			}
		}
	}
}
