package Telbetix.smeui.uimainmodule.externallistener.socket;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.externallistener.UIAbstractExternalListenerWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Wrapper dei listener socket: apre la porta del listener su questa macchina e per ogni riga
 * ricevuta consegna l'evento, rispondendo OK o KO.
 */
public class UISocketExternalListenerWrapper extends UIAbstractExternalListenerWrapper {

	/**
	 * Non-null while listening; destroy closes it and sets it back to null, which ends the accept
	 * loop.
	 */
	private ServerSocket iServerSocket = null;

	public UISocketExternalListenerWrapper(UISocketExternalListener aListener) {
		super(aListener);
	}

	@Override
	public boolean initialize() {
		final UISocketExternalListener vListener = (UISocketExternalListener) getListener();
		int vPort = vListener.getPort();
		if (vPort <= 0) {
			vListener.setErrorMessage("Listener " + vListener.getCodice() + ": porta non valida " + vListener.getAddress());
			return false;
		}
		try {
			// Backlog of 50, bound to the loopback address, so only clients on this machine can
			// connect.
			iServerSocket = new ServerSocket(vPort, 50, InetAddress.getLoopbackAddress());
		} catch (IOException exc) {
			vListener.setErrorMessage("Listener " + vListener.getCodice() + ": porta " + vPort + " non disponibile (" + exc.getMessage() + ")");
			return false;
		}
		Thread vThread = new Thread("Listener " + vListener.getCodice()) {
			public void run() {
				// Connections are served one at a time on this single thread; the next accept
				// waits until the current client closes its stream.
				while (iServerSocket != null && !iServerSocket.isClosed()) {
					// The client socket is closed when the client ends the stream or an I/O error
					// occurs.
					try (Socket vSocket = iServerSocket.accept()) {
						BufferedReader vIn = new BufferedReader(new InputStreamReader(vSocket.getInputStream(), StandardCharsets.UTF_8));
						Writer vOut = new OutputStreamWriter(vSocket.getOutputStream(), StandardCharsets.UTF_8);
						String vLine;
						while ((vLine = vIn.readLine()) != null) {
							// A disabled listener answers KO to every line without delivering it.
							boolean vOk = vListener.isEnabled() && vListener.deliverEvent(vLine);
							vOut.write(vOk ? "OK\n" : "KO\n");
							// Flushed after each line so the client can read each answer before
							// sending the next line.
							vOut.flush();
						}
					} catch (IOException exc) {
						// Closing the server socket in destroy makes accept throw; that expected
						// exception is not logged.
						if (iServerSocket != null && !iServerSocket.isClosed()) {
							LogManager.error(exc);
						}
					}
				}
			}
		};
		// Daemon, so this thread does not keep the JVM running.
		vThread.setDaemon(true);
		vThread.start();
		return true;
	}

	@Override
	public String sendEvt(MainGuiFrame aFrame, UIFunInputStructure aFunInput) {
		// A failed delivery gives null, not "KO".
		return getListener().deliverEvent(aFunInput.toString()) ? "OK" : null;
	}

	@Override
	public void destroy() {
		if (iServerSocket != null) {
			try {
				iServerSocket.close();
			} catch (IOException exc) {
				LogManager.error(exc);
			}
			iServerSocket = null;
		}
	}
}
