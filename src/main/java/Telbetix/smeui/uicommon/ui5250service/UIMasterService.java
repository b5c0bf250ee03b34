package Telbetix.smeui.uicommon.ui5250service;

import Telbetix.smeui.uicommon.UIXMLQueueService;
import Telbetix.smeui.uicommon.UIXmlQueueRead;

/**
 * Richiesta al lavoro master di una sessione 5250 di avviare una funzione nella sessione. La
 * richiesta va sulla coda MCTS+sessione; se richiesto si attende la conferma sulla coda
 * MSTC+sessione.
 */
public class UIMasterService extends UIXMLQueueService {

	public static final String SND_QUEUE_PREFIX = "MCTS";
	public static final String RCV_QUEUE_PREFIX = "MSTC";

	/** Attesa della conferma, in secondi */
	private static final int READ_TIMEOUT = 30;

	public UIMasterService() {
		super();
	}

	/**
	 * @param aKey            codice della connessione
	 * @param a5250SessionID  sessione 5250 in cui avviare la funzione
	 * @param aWaitAnswer     attende la conferma del master
	 * @return il comando inviato, o la conferma del master se attesa (null se non arriva)
	 */
	public String requestCommand(String aKey, String a5250SessionID, boolean aWaitAnswer) {
		// The command goes to MCTS followed by the session id, for example MCTS plus S01 gives
		// MCTSS01.
		writeOnQueueWithBlocks(aKey, SND_QUEUE_PREFIX + a5250SessionID, aWaitAnswer);
		if (!aWaitAnswer) {
			// Without waiting, the caller gets back the header of the command just written.
			return getHeader();
		}
		// Waits up to READ_TIMEOUT (30 seconds) on MSTC plus the session id. No reply yields null.
		UIXmlQueueRead vRead = ciclicXmlReadFromQueue(aKey, RCV_QUEUE_PREFIX + a5250SessionID, READ_TIMEOUT);
		return vRead == null ? null : vRead.getXml();
	}
}
