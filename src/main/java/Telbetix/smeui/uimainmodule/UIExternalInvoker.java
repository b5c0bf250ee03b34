package Telbetix.smeui.uimainmodule;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import org.dom4j.Document;

/**
 * Richieste a un modulo esterno in ascolto su una porta di questa macchina (vedi UISocketClient).
 * Ogni richiesta e' una riga |TIPO|dato|dato...:
 * <ul>
 * <li>|INI|sessione|porta - avvio: la porta del UISocketServer a cui il modulo manda le risposte</li>
 * <li>|FUN|codice stack|finestra|funzione[|xml] - esecuzione di una funzione</li>
 * <li>|HID|codice stack|nuovo frame|1 o 0 - nasconde (1) o lascia visibile (0) la richiesta</li>
 * <li>|DLG|codice stack|frame modale - apertura di un frame modale sopra la richiesta</li>
 * <li>|UND|codice stack|notifica - ritorno alla richiesta</li>
 * <li>|tipo servizio|id|dati - richiesta di servizio, con risposta asincrona |RSP|id|...</li>
 * </ul>
 * Il modulo risponde con una riga che inizia per OK se ha accettato la richiesta.
 */
public class UIExternalInvoker {

	/**
	 * The counter is shared by all instances, so ids such as <session>-1 and <session>-2 never
	 * repeat within this process.
	 */
	private static final AtomicLong REQUEST_COUNTER = new AtomicLong(0);

	private int iPort;
	private Document iXmlDocument;

	public UIExternalInvoker(int aPort) {
		this(aPort, null);
	}

	public UIExternalInvoker(int aPort, Document aXmlDocument) {
		iPort = aPort;
		iXmlDocument = aXmlDocument;
	}

	private String send(String aMessage) {
		return UISocketClient.writeOnSocket(iPort, aMessage);
	}

	private static boolean isOk(String aAnswer) {
		// Any line starting with OK counts as accepted, for example "OK" or "OK 12". A null (no
		// answer) counts as refused.
		return aAnswer != null && aAnswer.startsWith("OK");
	}

	/**
	 * Avvisa il modulo della sessione e della porta a cui mandare le risposte, avviando il server
	 * delle risposte se non e' ancora attivo.
	 */
	public boolean initNotificationManager(MainGuiFrame aFrame) {
		try {
			// startServer does nothing when the server is already running, so calling this again
			// is harmless. The server has to be listening before the module is told its port.
			UISocketServer.getInstance().startServer(MainGuiFrame.JAVA_PORT);
		} catch (IOException exc) {
			LogManager.error(exc);
			return false;
		}
		// The port is read from the server itself, because a requested port of 0 is replaced by
		// the free port actually bound.
		return isOk(send("|INI|" + MainGuiFrame.getServerSessionID() + "|" + UISocketServer.getInstance().getPort()));
	}

	/**
	 * Chiede al modulo di eseguire la funzione. Una richiesta registrata entra nello stack del
	 * frame (come richiesta esterna) e il modulo riceve il suo codice di stack.
	 */
	public boolean functionRequestManager(MainGuiFrame aFrame, UIFunInputStructure aFunInput, boolean aRegistred, GenericGuiEvent aEvent) {
		// An unregistered request is sent with an empty stack code, e.g.
		// "|FUN||<session>-<frame>|<function>".
		String vStackCode = "";
		if (aRegistred) {
			UIExternalObjRequest vRequest = new UIExternalObjRequest(aFrame, aFunInput.toString(), iPort, iXmlDocument);
			vRequest.setGuiEvent(aEvent);
			// The request is registered before sending, so the module receives the stack code it
			// will later use in HID, DLG and UND.
			vStackCode = aFrame.registerNewModule(vRequest);
		}
		StringBuilder vMsg = new StringBuilder("|FUN|").append(vStackCode).append("|")
				.append(MainGuiFrame.getServerSessionID()).append("-").append(aFrame.getFrameCode()).append("|").append(aFunInput.toString());
		if (iXmlDocument != null) {
			// The xml is the last field. UISocketClient turns its line breaks into spaces, because
			// the message must fit on one line.
			vMsg.append("|").append(iXmlDocument.asXML());
		}
		return isOk(send(vMsg.toString()));
	}

	public boolean hideRequestManager(MainGuiFrame aFrame, String aRequesterStackCode, String aNewFrameCode, boolean aHide) {
		return isOk(send("|HID|" + aRequesterStackCode + "|" + aNewFrameCode + "|" + (aHide ? "1" : "0")));
	}

	public boolean dialogNotifyManager(String aRequesterStackCode, String aModalFrame) {
		return isOk(send("|DLG|" + aRequesterStackCode + "|" + aModalFrame));
	}

	public boolean undoRequestManager(MainGuiFrame aFrame, String aFrameCode, String aNotifyText) {
		// A null notification is sent as an empty field.
		return isOk(send("|UND|" + aFrameCode + "|" + (aNotifyText == null ? "" : aNotifyText)));
	}

	/**
	 * Richiesta di servizio con risposta asincrona: restituisce l'id con cui leggere la risposta da
	 * UISocketServer.getExternalResponse, null se il modulo non ha accettato la richiesta.
	 */
	public String serviceRequestManager(MainGuiFrame aFrame, String aServiceType, String aData) {
		String vId = MainGuiFrame.getServerSessionID() + "-" + REQUEST_COUNTER.incrementAndGet();
		// The id is returned only when the module accepted the request. The answer arrives later
		// as |RSP|id|... through UISocketServer.
		return isOk(send("|" + aServiceType + "|" + vId + "|" + aData)) ? vId : null;
	}
}
