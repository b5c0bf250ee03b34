package Telbetix.smeui.uicommon;

import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.net.NetCommunicationException;
import Telbetix.smec_s.utility.LogManager;

/**
 * Base dei servizi che scambiano messaggi con il server tramite code con chiave, nella libreria
 * delle code di Looc.Up. La chiave e' anche il codice della connessione aperta sul server.
 */
public class UIBaseQueueService {

	/** Libreria delle code */
	public static final String QUEUE_LIB = "SMEUPUIDQ";

	public UIBaseQueueService() {
	}

	/**
	 * Scrive un messaggio nella coda con chiave indicata.
	 */
	public void writeOnQueue(String aKey, String aQueueName, String aValue) {
		AbstractNetServer vServer = AbstractNetServer.getInstance();
		try {
			// The same key is given for both key arguments, so the message key matches the
			// connection code.
			vServer.writeToKeyedQueue(aKey, aKey, QUEUE_LIB, aQueueName, aValue);
		} catch (NetCommunicationException exc) {
			// Write failures are only logged. The caller gets no signal that the message was not
			// sent.
			LogManager.error(LogManager.LOGGER.QUE, "Scrittura non riuscita sulla coda " + aQueueName, exc);
		}
	}

	/**
	 * Legge dalla coda il messaggio con la chiave indicata, attendendo al piu' aWait secondi
	 * (-1 = senza limite). Restituisce null se non arriva nulla o in caso d'errore.
	 */
	public String readFromQueue(String aKey, String aQueueName, int aWait) {
		AbstractNetServer vServer = AbstractNetServer.getInstance();
		try {
			return vServer.readFromKeyedQueue(aKey, aKey, QUEUE_LIB, aQueueName, aWait);
		} catch (NetCommunicationException exc) {
			LogManager.error(LogManager.LOGGER.QUE, "Lettura non riuscita dalla coda " + aQueueName, exc);
			// A communication failure also returns null, the same value used when nothing arrives
			// in time.
			return null;
		}
	}

	/**
	 * Svuota la coda dai messaggi con la chiave indicata.
	 */
	public void clearQueue(String aKey, String aQueueName) {
		AbstractNetServer vServer = AbstractNetServer.getInstance();
		// Here the key comes first and last with the library second, an order unlike the read and
		// write calls.
		vServer.clearQueue(aKey, QUEUE_LIB, aQueueName, aKey);
	}
}
