package Telbetix.smeui.uiresource;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uicommon.uiexternalservices.http.LoocupServiceProviderClient;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.internalappserver.ProviderConnInfo;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiresource.connector.ResourceURI;
import Telbetix.smeui.uiresource.utility.UIResourceUtility;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;
import java.util.Hashtable;

import org.dom4j.Document;
import org.dom4j.Node;

/**
 * Servizio delle risorse remote (JA_00_55). L'oggetto 1 e' il file locale (J1 PATHFILE), l'oggetto
 * 2 la risorsa remota (J9 FIL "telbetix;server;percorso"). Le richieste al provider passano dal
 * client del provider con la connessione ottenuta dall'autenticazione (AUT), tenuta per server
 * nella sessione; CLO chiude la sessione remota sul server J8_SERVER.
 */
public class UIResourceServiceManager {

	/** Metodi del servizio */
	public enum FUN_MET {
		AUT, GET, PUT, CHK, DEL, LST, REN, FND, CLO
	}

	public static final String SERVICE = "JA_00_55";

	/**
	 * Created on first use by getInstance.
	 */
	private static UIResourceServiceManager sInstance = null;

	/**
	 * Only used when there is no current session; otherwise connections live in the session.
	 */
	private final Hashtable<String, ProviderConnInfo> iConnections = new Hashtable<String, ProviderConnInfo>();
	private final LoocupServiceProviderClient iClient = new LoocupServiceProviderClient();

	private UIResourceServiceManager() {
	}

	public static synchronized UIResourceServiceManager getInstance() {
		if (sInstance == null)
			sInstance = new UIResourceServiceManager();
		return sInstance;
	}

	/**
	 * La connessione al provider (server della risorsa); null se non autenticata. Le connessioni
	 * stanno nella sessione corrente, che alla chiusura le chiude (CLO) una per una.
	 */
	public ProviderConnInfo getProviderConnInfo(String aServerUrl) {
		if (aServerUrl == null)
			return null;
		LoocupSession vSession = SessionManager.getInstance().getTransaction();
		// With a session the lookup goes only to the session, without one only to this manager's
		// table; setProviderConnInfo and manageClo follow the same rule.
		return vSession != null ? vSession.getProviderConnInfo(aServerUrl) : iConnections.get(aServerUrl);
	}

	private void setProviderConnInfo(String aServerUrl, ProviderConnInfo aConnInfo) {
		LoocupSession vSession = SessionManager.getInstance().getTransaction();
		if (vSession != null)
			vSession.setProviderConnInfo(aServerUrl, aConnInfo);
		else
			iConnections.put(aServerUrl, aConnInfo);
	}

	/** Chiude la sessione remota sul provider J8_SERVER ("tipo;server;") e ne toglie la connessione. */
	private String manageClo(UIFunInputStructure aFun) {
		String vServer = aFun.getParamValue("J8_SERVER", "");
		// The limit -1 keeps the trailing empty part, so "HTTP;srv;" gives three parts and the
		// server "srv". A value with fewer than three parts is used whole.
		String[] vParts = vServer.split(";", -1);
		String vUrl = vParts.length > 2 ? vParts[1] : vServer;
		ProviderConnInfo vConn = getProviderConnInfo(vUrl);
		if (vConn == null)
			return errorXml(aFun, "Nessuna sessione remota su " + vUrl);
		LoocupSession vSession = SessionManager.getInstance().getTransaction();
		// The connection is removed before the remote close. Even if the close fails, the next
		// request authenticates again.
		if (vSession != null)
			vSession.removeProviderConnInfo(vUrl);
		else
			iConnections.remove(vUrl);
		return iClient.closeRemoteSession(vUrl, vConn.getCodConn(), vConn.getPrivateHashKey());
	}

	/** La funzione di autenticazione sul server della risorsa. */
	public UIFunInputStructure getProviderAuthFun(ResourceURI aUri) {
		UIFunInputStructure vFun = new UIFunInputStructure();
		vFun.setCompServFunMetodo("INT", SERVICE, FUN_MET.AUT.toString());
		vFun.setOggetto(2, "J9", "FIL", aUri.toString());
		return vFun;
	}

	/**
	 * Autentica la sessione sul server della risorsa dell'oggetto 2 con sistema, utente e ambiente
	 * della sessione corrente e registra la connessione ottenuta.
	 */
	public String manageAut(UIFunInputStructure aFun) {
		// The connection is stored under the server of the decoded URI, the same key getConnection
		// looks up.
		ResourceURI vUri = UIResourceUtility.decodeFileUri(aFun.getCodiceOggetto2());
		if (vUri == null)
			return errorXml(aFun, "Risorsa remota non valida: " + aFun.getCodiceOggetto2());
		String vXml = iClient.authenticateUser(vUri.getServerUrl(), MainGuiFrame.getSystem(), MainGuiFrame.getUser(), MainGuiFrame.getPassword(),
				MainGuiFrame.getEnvironmentCode(), "0", null, UIResourceUtility.getTimestampClient(vUri.getServerUrl()), "");
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml);
		Node vOgg = vDoc == null ? null : vDoc.selectSingleNode("/Base/Oggetto");
		if (vOgg == null)
			return errorXml(aFun, "Autenticazione non riuscita su " + vUri.getServerUrl());
		// The connection code comes from the Codice attribute and the key from J8_HASH_KEY of the
		// first Oggetto.
		setProviderConnInfo(vUri.getServerUrl(), new ProviderConnInfo("HTTP", vOgg.valueOf("@Codice"), vOgg.valueOf("@J8_HASH_KEY")));
		return vXml;
	}

	/** Carica sul provider il file dell'oggetto 1 come risorsa dell'oggetto 2 (OVERWRITE YES sovrascrive). */
	public String managePut(UIFunInputStructure aFun) {
		ResourceURI vUri = UIResourceUtility.decodeFileUri(aFun.getCodiceOggetto2());
		ProviderConnInfo vConn = getConnection(aFun, vUri);
		if (vConn == null)
			return errorXml(aFun, "Provider non raggiungibile: " + aFun.getCodiceOggetto2());
		// OVERWRITE is true only for YES in any case; any other value or none is false.
		return iClient.putResource(vUri.getServerUrl(), new File(aFun.getCodiceOggetto1()), vUri.getPath(), null,
				Boolean.valueOf("YES".equalsIgnoreCase(aFun.getParamValue("OVERWRITE"))), "FIL", vConn.getCodConn(), vConn.getPrivateHashKey());
	}

	/**
	 * Esegue il metodo della funzione sulla risorsa remota dell'oggetto 2 (o dell'oggetto 1); un
	 * errore di connessione e' la risposta con il suo messaggio.
	 */
	public String manageRequest(UIFunInputStructure aFun) {
		// Errors, ResourceException included since it is unchecked, come back as an error
		// document, not as an exception.
		try {
			return request(aFun);
		} catch (RuntimeException e) {
			LogManager.error(e);
			return errorXml(aFun, e.getMessage());
		}
	}

	private String request(UIFunInputStructure aFun) {
		FUN_MET vMet;
		try {
			// The method is matched ignoring case. A null method throws here and manageRequest
			// turns it into an error answer.
			vMet = FUN_MET.valueOf(aFun.getMetodo().toUpperCase());
		} catch (IllegalArgumentException e) {
			return errorXml(aFun, "Metodo non gestito: " + aFun.getMetodo());
		}
		if (vMet == FUN_MET.AUT)
			return manageAut(aFun);
		if (vMet == FUN_MET.PUT)
			return managePut(aFun);
		if (vMet == FUN_MET.CLO)
			return manageClo(aFun);
		// FND, CHK, DEL and REN of the file service name the remote file as object 1.
		ResourceURI vUri = UIResourceUtility.decodeFileUri(aFun.getCodiceOggetto2());
		if (vUri == null)
			vUri = UIResourceUtility.decodeFileUri(aFun.getCodiceOggetto1());
		ProviderConnInfo vConn = getConnection(aFun, vUri);
		if (vConn == null)
			return errorXml(aFun, "Provider non raggiungibile: " + aFun.getCodiceOggetto2());
		String vUrl = vUri.getServerUrl();
		switch (vMet) {
		case GET:
			File vFile = iClient.getResource(vUrl, vUri.getPath(), null, vConn.getCodConn(), vConn.getPrivateHashKey());
			Document vDoc = UIXmlUtilities.buildLoocupDocument(aFun);
			// If no file came back, the answer has no J1 object.
			if (vFile != null)
				UIXmlUtilities.addOggetto(vDoc.getRootElement(), "J1", "PATHFILE", vFile.getAbsolutePath(), vFile.getName());
			return vDoc.asXML();
		case CHK:
			return iClient.checkResource(vUrl, vUri.getPath(), vConn.getCodConn(), vConn.getPrivateHashKey());
		case DEL:
			return iClient.deleteResource(vUrl, vUri.getPath(), vConn.getCodConn(), vConn.getPrivateHashKey());
		case LST:
			return iClient.getResourceList(vUrl, vUri.getPath(), vConn.getCodConn(), vConn.getPrivateHashKey(), null);
		// FND, REN and any other method go to the provider's generic execution.
		default:
			return iClient.executeFun(vUrl, aFun, null, vConn.getCodConn(), vConn.getPrivateHashKey());
		}
	}

	/** La connessione al server della risorsa, autenticandosi se non c'e' ancora. */
	private ProviderConnInfo getConnection(UIFunInputStructure aFun, ResourceURI aUri) {
		if (aUri == null)
			return null;
		ProviderConnInfo vConn = getProviderConnInfo(aUri.getServerUrl());
		if (vConn == null) {
			// A single authentication attempt. The answer is not read: when it fails nothing is
			// stored, the second lookup is null and the caller answers "not reachable".
			manageAut(getProviderAuthFun(aUri));
			vConn = getProviderConnInfo(aUri.getServerUrl());
		}
		return vConn;
	}

	/**
	 * Errors are returned as an ordinary document of the function carrying a message, so callers
	 * always get XML.
	 */
	private static String errorXml(UIFunInputStructure aFun, String aMessage) {
		Document vDoc = UIXmlUtilities.buildLoocupDocument(aFun);
		UIXmlUtilities.addMessage(vDoc, aMessage, aFun.toString(), 80, UIMessageObject.TYPE.INFORMATION);
		return vDoc.asXML();
	}
}
