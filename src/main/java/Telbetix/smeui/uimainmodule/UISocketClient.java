package Telbetix.smeui.uimainmodule;

import Telbetix.smec_s.utility.LogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Invio di un messaggio testuale a un modulo esterno in ascolto su una porta di questa macchina:
 * il messaggio e' una riga, la risposta e' la riga che il modulo restituisce.
 */
public class UISocketClient {

	/** Attesa massima di connessione e risposta, in millisecondi */
	public static int TIMEOUT = 10000;

	private UISocketClient() {
	}

	/**
	 * @return la risposta del modulo, null se il modulo non risponde
	 */
	public static String writeOnSocket(int aPort, String aMessage) {
		// Ports of zero or below are rejected without trying to connect.
		if (aPort <= 0) {
			LogManager.logSYSOUT("UISocketClient: porta non valida " + aPort);
			return null;
		}
		try (Socket vSocket = new Socket()) {
			// Only the loopback address is used, so the module has to run on this machine.
			vSocket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), aPort), TIMEOUT);
			vSocket.setSoTimeout(TIMEOUT);
			Writer vOut = new OutputStreamWriter(vSocket.getOutputStream(), StandardCharsets.UTF_8);
			// Line breaks become spaces, because the receiver reads a single line per message.
			vOut.write(aMessage.replace('\n', ' ').replace('\r', ' '));
			vOut.write('\n');
			vOut.flush();
			BufferedReader vIn = new BufferedReader(new InputStreamReader(vSocket.getInputStream(), StandardCharsets.UTF_8));
			// Only the first line of the reply is read. The result is null if the module closes
			// without answering.
			return vIn.readLine();
		} catch (IOException exc) {
			LogManager.logSYSOUT("UISocketClient: modulo sulla porta " + aPort + " non raggiungibile: " + exc.getMessage());
			return null;
		}
	}
}
