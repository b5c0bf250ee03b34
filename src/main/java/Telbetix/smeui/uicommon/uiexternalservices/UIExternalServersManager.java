package Telbetix.smeui.uicommon.uiexternalservices;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;

/**
 * Registro dei server di servizi esterni a Looc.Up: li avvia (subito, se richiesto all'avvio, o
 * alla prima richiesta), ne risponde sullo stato e li ferma tutti alla chiusura della sessione.
 */
public class UIExternalServersManager {

	/**
	 * Keyed by the upper-cased code, so lookups ignore case. A later server with the same code
	 * replaces the earlier one.
	 */
	private static final Hashtable<String, UIAbstractExternalServer> SERVERS = new Hashtable<String, UIAbstractExternalServer>();

	private UIExternalServersManager() {
	}

	/**
	 * Registra il server e lo avvia se va inizializzato all'avvio.
	 */
	public static synchronized void addServer(UIAbstractExternalServer aServer) {
		// A server without a code cannot be keyed and is ignored.
		if (aServer == null || aServer.getCodice() == null) {
			return;
		}
		SERVERS.put(aServer.getCodice().toUpperCase(), aServer);
		// Other enabled servers start on the first getServer call. Disabled servers never start.
		if (aServer.isServerEnabled() && aServer.isInitializeOnStartup()) {
			initServer(aServer);
		}
	}

	/**
	 * Does nothing for a server that is already started. Returns false without changing state when
	 * there is no wrapper or the server is disabled.
	 */
	private static boolean initServer(UIAbstractExternalServer aServer) {
		if (aServer.isInitialized()) {
			return true;
		}
		if (aServer.getWrapper() == null || !aServer.isServerEnabled()) {
			return false;
		}
		boolean vOk = aServer.getWrapper().initialize();
		// A failed start is stored as not initialized, so the next getServer tries again.
		aServer.setInitialized(vOk);
		if (!vOk) {
			LogManager.logSYSOUT("Server esterno " + aServer.getCodice() + " non avviato: " + aServer.getErrorMessage());
		}
		return vOk;
	}

	/**
	 * Server con il codice indicato, avviato se non lo e' ancora; null se non e' registrato.
	 */
	public static synchronized UIAbstractExternalServer getServer(String aCode) {
		if (aCode == null) {
			return null;
		}
		UIAbstractExternalServer vServer = SERVERS.get(aCode.toUpperCase());
		if (vServer != null) {
			initServer(vServer);
		}
		return vServer;
	}

	/**
	 * Ferma tutti i server avviati.
	 */
	public static synchronized void destroyAllServer() {
		// Each destroy failure is caught so the remaining servers are still stopped. The flag is
		// cleared even when destroy throws.
		for (UIAbstractExternalServer vServer : SERVERS.values()) {
			if (vServer.isInitialized() && vServer.getWrapper() != null) {
				try {
					vServer.getWrapper().destroy();
				} catch (RuntimeException exc) {
					LogManager.error(exc);
				}
				vServer.setInitialized(false);
			}
		}
	}

	/**
	 * Esito del ping del server (xml con messaggio).
	 */
	public static String getActiveServer(String aCode) {
		// getServer may start the server before it is pinged.
		UIAbstractExternalServer vServer = getServer(aCode);
		String vPing = vServer != null && vServer.getWrapper() != null ? vServer.getWrapper().ping() : null;
		Document vDoc = newResponse();
		// Level 10 with the ping text when the wrapper answers; level 80 otherwise, including for
		// an unknown code.
		UIXmlUtilities.addMessage(vPing != null ? 10 : 80, vPing != null ? "Server " + aCode + " attivo: " + vPing : "Server " + aCode + " non attivo", vDoc);
		return vDoc.asXML();
	}

	private static Document newResponse() {
		Document vDoc = DocumentHelper.createDocument();
		vDoc.addElement("UITelbetix");
		return vDoc;
	}

	/**
	 * Griglia dei server registrati con il loro stato.
	 */
	public static String getActiveServers(UIFunInputStructure aFunInputStructure) {
		UIGridColumn[] vColumns = new UIGridColumn[] { new UIGridColumn("COD", "Codice", "", "15", "", "", "", ""),
				new UIGridColumn("DES", "Descrizione", "", "50", "", "", "", ""),
				new UIGridColumn("PRO", "Protocollo", "", "10", "", "", "", ""),
				new UIGridColumn("ATT", "Attivo", "", "1", "", "V2SI/NO", "", ""),
				new UIGridColumn("ERR", "Errore", "", "256", "", "", "", "") };
		ArrayList<UIGridRow> vRows = new ArrayList<UIGridRow>();
		// Rows are collected under the class lock held by the synchronized methods, so the table
		// cannot change during the loop.
		synchronized (UIExternalServersManager.class) {
			for (UIAbstractExternalServer vServer : SERVERS.values()) {
				vRows.add(new UIGridRow("", "", "", new String[] { vServer.getCodice(), vServer.getDescrizione(), vServer.getProtocol(),
						vServer.isInitialized() ? "1" : "", vServer.getErrorMessage() == null ? "" : vServer.getErrorMessage() }));
			}
		}
		UIGridXmlObject vGrid = new UIGridXmlObject(vColumns, vRows.toArray(new UIGridRow[vRows.size()]));
		return vGrid.getXml("Server esterni", aFunInputStructure.toString(), "Server esterni", "");
	}

	/**
	 * Istante dell'ultimo evento del server (xml con messaggio).
	 */
	public static String getLastTimeStamp(String aCode) {
		UIAbstractExternalServer vServer = getServer(aCode);
		Document vDoc = newResponse();
		UIXmlUtilities.addMessage(vServer != null ? 10 : 80,
				vServer != null ? String.valueOf(vServer.getLastEventTime()) : "Server " + aCode + " non registrato", vDoc);
		return vDoc.asXML();
	}
}
