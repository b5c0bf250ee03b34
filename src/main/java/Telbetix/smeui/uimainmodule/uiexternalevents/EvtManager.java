package Telbetix.smeui.uimainmodule.uiexternalevents;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.EvtEvent;
import Telbetix.smeui.uimainmodule.externallistener.UIAbstractExternalListener;
import Telbetix.smeui.uimainmodule.externallistener.UIEvtManage;
import Telbetix.smeui.uimainmodule.externallistener.UIExternalListenersManager;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Gestione degli eventi pubblicati dai listener esterni. Ogni evento e' trattato secondo la gestione
 * che il suo listener prevede per quel tipo di evento (il metodo della funzione): ignorato,
 * differito o eseguito. Gli eventi differiti in locale restano in attesa (e su richiesta vengono
 * salvati su file, per ritrovarli alla sessione successiva) finche' l'utente non li esegue o li
 * cancella; gli altri sono mandati al servizio che gestisce gli eventi, con il parametro MNG che
 * dice cosa farne (Exec, Later, Ignore).
 */
public class EvtManager {

	/**
	 * Static, so all managers share the pending events. The map is keyed by event id and keeps
	 * insertion order. A repeated id replaces the old event but keeps its place. Access it only
	 * through the synchronized static methods.
	 */
	private static final LinkedHashMap<String, EvtEvent> PENDING_EVENTS = new LinkedHashMap<String, EvtEvent>();

	private MainGuiFrame iFrame;

	public EvtManager(MainGuiFrame aFrame) {
		iFrame = aFrame;
	}

	/**
	 * Tratta l'evento e avvisa chi ne attende la fine.
	 */
	public void processEvent(EvtEvent aEvt) {
		UIFunInputStructure vFun = aEvt.getFunInputStructure();
		// A null listener code or an unknown listener leaves vListener null, and the event is then
		// executed.
		UIAbstractExternalListener vListener = aEvt.getListener() == null ? null : UIExternalListenersManager.getListener(aEvt.getListener());
		String vEvtCode = vFun.getMetodo() == null ? "" : vFun.getMetodo().trim();
		if (vListener != null) {
			// The time is updated for pings too.
			vListener.setLastEventTime(System.currentTimeMillis());
		}
		// Pings only release the waiters. They are not recorded, managed or sent.
		if (EvtEvent.CODE_EVT_PING.equalsIgnoreCase(vEvtCode)) {
			MainGuiFrame.notifyFinishedGuiEvent(aEvt);
			return;
		}
		if (vListener != null) {
			// Recorded before the managing type is read, including events that end up ignored.
			vListener.addGeneratedEvt(vEvtCode, "");
		}
		int vManageType = vListener == null ? UIEvtManage.EXEC : vListener.getEvtManageType(vEvtCode);
		// MNG=Exec in the request overrides whatever the listener prescribes.
		if ("Exec".equalsIgnoreCase(vFun.getParamValue("MNG"))) {
			vManageType = UIEvtManage.EXEC;
		}
		// Messages are suppressed only when a known listener has them disabled. Server-side
		// ignores are always sent without messages.
		boolean vNoMessages = vListener != null && !vListener.isEnableMessage();
		switch (vManageType) {
		// Locally ignored events still reach the final notify, with no result set.
		case UIEvtManage.IGNORE_LOC:
			break;
		case UIEvtManage.LATER_LOC:
			// Deferred locally: nothing is sent now, and the event waits until the user runs or
			// removes it.
			addPendingEvent(aEvt);
			break;
		case UIEvtManage.IGNORE_SRV:
			aEvt.setOriginatedResult(sendToService(vFun, "Ignore", true));
			break;
		case UIEvtManage.LATER_SRV:
			aEvt.setOriginatedResult(sendToService(vFun, "Later", vNoMessages));
			break;
		default:
			aEvt.setOriginatedResult(sendToService(vFun, "Exec", vNoMessages));
			break;
		}
		// Reached after every branch of the switch, so waiters are released whatever the managing
		// type.
		MainGuiFrame.notifyFinishedGuiEvent(aEvt);
	}

	private String sendToService(UIFunInputStructure aFun, String aMode, boolean aNoMessages) {
		// Overwrites any MNG already present in the function.
		aFun.setParamValue("MNG", aMode);
		return UIXmlProvider.readXml(iFrame, aFun, aNoMessages);
	}

	// ------------------------------------------------------------------ eventi in attesa

	private static synchronized void addPendingEvent(EvtEvent aEvt) {
		PENDING_EVENTS.put(aEvt.getEvtId(), aEvt);
	}

	public static synchronized boolean hasPendingEvent() {
		return !PENDING_EVENTS.isEmpty();
	}

	public static synchronized EvtEvent getPendingEvent(String aEvtId) {
		return aEvtId == null ? null : PENDING_EVENTS.get(aEvtId);
	}

	public static synchronized void removePendingEvent(String aEvtId) {
		if (aEvtId != null) {
			PENDING_EVENTS.remove(aEvtId);
		}
	}

	public static synchronized void clearPendingEvent() {
		PENDING_EVENTS.clear();
	}

	/** Toglie gli eventi in attesa del listener indicato */
	public static synchronized void clearPendingEvent(String aListenerCode) {
		// A null code removes nothing.
		for (Iterator<EvtEvent> vIter = PENDING_EVENTS.values().iterator(); vIter.hasNext();) {
			EvtEvent vEvt = vIter.next();
			if (aListenerCode != null && aListenerCode.equals(vEvt.getListener())) {
				vIter.remove();
			}
		}
	}

	/**
	 * Griglia degli eventi in attesa (id, listener, istante, funzione); con il codice dell'oggetto 1
	 * solo quelli di quel listener.
	 */
	public static synchronized String getAllPendingEvent(UIFunInputStructure aFunInput) {
		String vListenerCode = aFunInput == null ? null : aFunInput.getCodiceOggetto1();
		UIGridColumn[] vColumns = new UIGridColumn[] { new UIGridColumn("EVTID", "Id evento", "", "60", "", "", "", ""),
				new UIGridColumn("LST", "Listener", "", "15", "", "", "", ""),
				new UIGridColumn("TIM", "Istante", "", "30", "", "", "", ""),
				new UIGridColumn("FUN", "Funzione", "", "256", "", "", "", "") };
		List<UIGridRow> vRows = new ArrayList<UIGridRow>();
		for (EvtEvent vEvt : PENDING_EVENTS.values()) {
			// An empty or missing object 1 code lists all pending events.
			if (StringUtility.isEmptyString(vListenerCode) || vListenerCode.equals(vEvt.getListener())) {
				vRows.add(new UIGridRow("", "", "", new String[] { vEvt.getEvtId(), vEvt.getListener(), String.valueOf(vEvt.getCreationTime()),
						vEvt.getFunInputStructure().toString() }));
			}
		}
		UIGridXmlObject vGrid = new UIGridXmlObject(vColumns, vRows.toArray(new UIGridRow[vRows.size()]));
		return vGrid.getXml("Eventi in attesa", aFunInput == null ? "" : aFunInput.toString(), "Eventi", "Eventi in attesa");
	}

	// ------------------------------------------------------------------ file

	/** LOOCUP_DAT/EVT/<utente>_pending.xml */
	private static File getFile() {
		return FileUtility.getFile("LOOCUP_DAT" + File.separator + "EVT" + File.separator + MainGuiFrame.getUser() + "_pending.xml");
	}

	/**
	 * Salva gli eventi in attesa su file (se non ce ne sono, cancella il file).
	 */
	public static synchronized void saveEvt() {
		// With no pending events the file is removed, so a stale list is not reloaded later.
		if (PENDING_EVENTS.isEmpty()) {
			deleteFile();
			return;
		}
		Document vDoc = DocumentHelper.createDocument();
		Element vRoot = vDoc.addElement("Events");
		for (EvtEvent vEvt : PENDING_EVENTS.values()) {
			// Only listener, creation time and function are saved; the id is rebuilt on load.
			vRoot.addElement("Event").addAttribute("Listener", vEvt.getListener())
					.addAttribute("Time", String.valueOf(vEvt.getCreationTimeInMillis()))
					.addAttribute("Fun", vEvt.getFunInputStructure().toString());
		}
		File vFile = getFile();
		vFile.getParentFile().mkdirs();
		UIXmlUtilities.buildXmlFileFromDocument(vDoc, vFile);
	}

	/**
	 * Carica gli eventi salvati su file (aggiungendoli a quelli in attesa).
	 */
	public static synchronized void loadPendingEvent() {
		File vFile = getFile();
		if (vFile == null || !vFile.exists()) {
			return;
		}
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlFile(vFile);
		if (vDoc == null) {
			LogManager.logSYSOUT("EvtManager: file degli eventi in attesa non leggibile " + vFile);
			return;
		}
		// Loaded events are added to those already pending. An event with the same id replaces the
		// pending one.
		List vEvents = vDoc.getRootElement().elements("Event");
		for (int i = 0; i < vEvents.size(); i++) {
			Element vEl = (Element) vEvents.get(i);
			String vFun = vEl.attributeValue("Fun");
			// Entries whose function does not have a valid syntax are dropped without a log.
			if (!UIFunctionDecoder.isValidSyntaxFormat(vFun)) {
				continue;
			}
			EvtEvent vEvt = new EvtEvent(vEl.attributeValue("Listener"), new Object(), new UIFunctionDecoder(vFun).getFunInput(),
					vEl.attributeValue("Time"));
			// When the saved time yields no id, the event is rebuilt with the other constructor
			// before it is stored under its id.
			if (StringUtility.isEmptyString(vEvt.getEvtId())) {
				vEvt = new EvtEvent(vEl.attributeValue("Listener"), new Object(), new UIFunctionDecoder(vFun).getFunInput(), false, null);
			}
			PENDING_EVENTS.put(vEvt.getEvtId(), vEvt);
		}
	}

	/** Cancella il file degli eventi salvati */
	public static synchronized void deleteFile() {
		File vFile = getFile();
		// A failed delete is only logged. The file stays and is read by the next load.
		if (vFile != null && vFile.exists() && !vFile.delete()) {
			LogManager.logSYSOUT("EvtManager: file " + vFile + " non cancellato");
		}
	}
}
