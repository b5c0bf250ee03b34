package Telbetix.smeui.iotspi.connectors.http;

import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.iotspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorConf;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorInput;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorResponse;
import Telbetix.smeui.iotspi.interaction.SPIIoTEvent;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTConnectorInterface;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTEventListener;
import Telbetix.smeui.iotspi.interaction.interfaces.http.HTTPSPIIotConnectorInterface;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Connettore HTTP di una sezione: riceve i messaggi di campo inviati a /A37/&lt;sezione&gt; (POST o GET)
 * e li trasforma in eventi per il framework.
 * <br>
 * I parametri della richiesta (query o form) sono i dati dell'evento; un corpo che non e' un form
 * (per esempio JSON o testo) arriva intero nel dato "Body". Il parametro "Sub" sceglie la Sub della
 * sezione per codice o id completo; senza, l'evento e' della prima Sub, come nel connettore IMAP.
 */
public class HttpConnector implements SPIIoTConnectorInterface, HTTPSPIIotConnectorInterface {

	public static final String SUB_PARAMETER = "Sub";

	public static final String BODY_DATA = "Body";

	private SezInterface iSez = null;
	private boolean iPlugged = false;
	private ArrayList<SPIIoTEventListener> iFieldEventListener = new ArrayList<SPIIoTEventListener>();
	private ArrayList<SubInterface> iSubList = new ArrayList<SubInterface>();
	/**
	 * Ultimo messaggio ricevuto per ciascuna Sub (id completo), restituito da invoke.
	 */
	private HashMap<String, HashMap<String, String>> iLastMessages = new HashMap<String, HashMap<String, String>>();

	@Override
	public boolean init(SezInterface aSez, IoTConnectorConf aConfiguration) {
		iSez = aSez;
		iSubList = aConfiguration.getSubList();
		iPlugged = true;
		log("Connettore HTTP pronto su /A37/" + (aSez != null ? aSez.getId() : ""));
		return true;
	}

	@Override
	public void manageRequest(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
		// The encoding and content type are set before any exit, so the error pages and the writer
		// below both use UTF-8.
		aResponse.setCharacterEncoding("UTF-8");
		aResponse.setContentType("text/plain;charset=UTF-8");
		// Until init, and again after unplug, requests get 503 and no event is fired.
		if (!iPlugged) {
			aResponse.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "Connettore staccato");
			return;
		}
		String vSubCode = aRequest.getParameter(SUB_PARAMETER);
		// An empty or missing "Sub" picks the first Sub; with no Subs at all the request ends in
		// 404.
		SubInterface vSub = StringUtility.isNotEmptyString(vSubCode) ? getSub(vSubCode) : (iSubList.size() > 0 ? iSubList.get(0) : null);
		if (vSub == null) {
			aResponse.sendError(HttpServletResponse.SC_NOT_FOUND, "Sub " + (vSubCode != null ? vSubCode : "") + " non definita per la sezione");
			return;
		}
		// The timestamp is in milliseconds since the epoch, and quality is always 1 here.
		SPIIoTEvent vEvtField = new SPIIoTEvent(vSub.getId(), System.currentTimeMillis(), 1);
		// Only the first value of a multi-valued parameter is kept, and the "Sub" selector is not
		// copied into the data.
		Enumeration<String> vNames = aRequest.getParameterNames();
		while (vNames.hasMoreElements()) {
			String vName = vNames.nextElement();
			if (!SUB_PARAMETER.equals(vName)) {
				vEvtField.setData(vName, aRequest.getParameter(vName));
			}
		}
		String vContentType = aRequest.getContentType();
		// A form body has already been turned into parameters, so only other content types are
		// read as raw text. The prefix match still accepts a "; charset=..." suffix.
		if (vContentType == null || !vContentType.startsWith("application/x-www-form-urlencoded")) {
			// Uses the request charset if one is declared, otherwise UTF-8.
			String vBody = new String(aRequest.getInputStream().readAllBytes(), aRequest.getCharacterEncoding() != null ? aRequest.getCharacterEncoding() : StandardCharsets.UTF_8.name());
			// An empty body adds no "Body" key. A non-empty body overwrites a parameter named
			// "Body".
			if (!vBody.isEmpty()) {
				vEvtField.setData(BODY_DATA, vBody);
			}
		}
		// This stores the event's own map, not a copy, so a listener that changes the event's data
		// also changes what invoke returns.
		iLastMessages.put(vSub.getId(), vEvtField.getDataTable());
		log("fireEventToTelbetix " + vSub.getId() + " " + vEvtField.getDataTable());
		// Listeners run before the status is set. An exception from a listener propagates, and no
		// 200 is sent.
		fireEventToTelbetix(vEvtField);
		aResponse.setStatus(HttpServletResponse.SC_OK);
		aResponse.getWriter().print("Evento ricevuto per " + vSub.getId() + ": " + vEvtField.getDataTable());
	}

	/**
	 * I listener sono chiamati nell'ordine in cui sono stati aggiunti, sul thread della richiesta.
	 */
	public void fireEventToTelbetix(SPIIoTEvent aEvent) {
		for (SPIIoTEventListener vListener : iFieldEventListener) {
			vListener.fieldEventPerformed(aEvent);
		}
	}

	@Override
	public void addEventListener(SPIIoTEventListener aListener) {
		iFieldEventListener.add(aListener);
	}

	/**
	 * Restituisce i dati dell'ultimo messaggio ricevuto per la Sub richiesta (vuota se nessuno).
	 */
	@Override
	public IoTConnectorResponse invoke(IoTConnectorInput aDataTable) {
		IoTConnectorResponse vResp = new IoTConnectorResponse();
		// A null input, or a Sub id that matches nothing, gives an empty response.
		SubInterface vSub = aDataTable != null ? getSub(aDataTable.getSubId()) : null;
		HashMap<String, String> vLast = vSub != null ? iLastMessages.get(vSub.getId()) : null;
		if (vLast != null) {
			for (String vKey : vLast.keySet()) {
				vResp.addData(vKey, vLast.get(vKey));
			}
		}
		return vResp;
	}

	@Override
	public boolean ping() {
		return iPlugged;
	}

	@Override
	public ArrayList<SubInterface> getSubList() {
		// This returns the live list received from the configuration in init.
		return iSubList;
	}

	/**
	 * Sub per id completo o per codice dentro la sezione (id "rete.sezione.codice"), senza
	 * distinzione tra maiuscole e minuscole; null se nessuna corrisponde.
	 */
	public SubInterface getSub(String aSubId) {
		for (SubInterface vSub : getSubList()) {
			// A bare code is matched inside this section, for example section "N1.S1" with code
			// "t01" matches Sub "N1.S1.T01".
			if (vSub.getId().equalsIgnoreCase(aSubId) || (iSez != null && vSub.getId().equalsIgnoreCase(iSez.getId() + "." + aSubId))) {
				return vSub;
			}
		}
		return null;
	}

	public void log(String aMessage) {
		if (iSez != null)
			iSez.log(aMessage);
		else
			System.out.println(aMessage);
	}

	@Override
	public boolean unplug() {
		iPlugged = false;
		return true;
	}
}
