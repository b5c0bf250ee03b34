package Telbetix.smeui.uiserverside.nodes;

import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.GuiEventFinishedListener;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiserverside.businesscontinuity.BCClientManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Client-side node: it runs functions and builds XML on request from the server, and waits for XML
 * it has requested from other nodes.
 */
public class UILoocupClient
extends Node
implements GuiEventFinishedListener {
	private Object iLockObj = new Object();
	private boolean iAS400Connected = true;
	private MainGuiFrame iMainGuiFrame;
	private BCClientManager iBCClientManager;
	private Hashtable<String, XmlRequestData> iXmlResponseBuffer = new Hashtable<>();

	public UILoocupClient() {}

	/**
	 * Costruttore della classe (sia client singolo che multiplo).
	 * 
	 * @param aClientCode - codice client.
	 * @param aMainGuiFrame - riferimento al frame principale.
	 * @param aServerAddress - riferimento all'indirizzo del server.
	 * @param aServerPort - riferimento alla porta del server.
	 * @throws IOException
	 */
	public UILoocupClient(String aClientCode, MainGuiFrame aMainGuiFrame, String aServerAddress, int aServerPort) throws IOException {
		super(aClientCode, aServerAddress, aServerPort);
		this.iMainGuiFrame = aMainGuiFrame;
		this.iBCClientManager = new BCClientManager(this);
		// Build e storage del NodeIdentifier
		init();

	}

	/**
	 * Gestione dei messaggi intermodulo.
	 * INTERNAL USE ONLY.
	 * @param aNodeMessage - messaggio interno.
	 */
	protected void handleMessage(NodeMessage aNodeMessage) {
		switch(aNodeMessage.getOperationCode()) {
		case NodeServer.BROADCAST_CMD : //Comando di esecuzione di una funzione da parte del server
		case NodeServer.COMMAND : { //Comando di esecuzione di una funzione da parte del server
			Object vFunctionObj = aNodeMessage.getMsgContent();
			if (vFunctionObj instanceof UIFunInputStructure) {
				UIFunInputStructure vFunInpStr = (UIFunInputStructure) vFunctionObj;
				vFunInpStr.setClient("");
				FunctionToGuiEventDecoder vDecoder = new FunctionToGuiEventDecoder(iMainGuiFrame);
				// An empty server field means a GUI function to run; otherwise the structure only
				// triggers an XML request, whose result is discarded.
				if (StringUtility.isEmptyString(vFunInpStr.getServer())) {
					GenericGuiEvent vEvt = (GenericGuiEvent) vDecoder.getGuiEvent(vFunInpStr);
					vEvt.setPopupRequested(true);
					vEvt.addGuiEventFinishedListener(this);
					// Modalità batch
					if (MainApplication.MODE == 5) {
						synchronized (this) {
							this.iMainGuiFrame.guiActionRequested(vEvt);
						} 
					} else {
						this.iMainGuiFrame.guiActionRequested(vEvt);
					}
				} else {
					// Qua ho una richiesta di xml 
					UIXmlService vXmlService = new UIXmlService(vFunInpStr);
					vXmlService.requestXML(MainGuiFrame.getClientSessionID(), getServerSessionID());
				}
			}
			break;
		}
		case NodeServer.NOSUCHNODE_ERROR: { // Nodo non esistente.
			if (!MainApplication.isMessagesDisabled()) {
				if (iMainGuiFrame.isVisible() ) {
					ExtendedOptionPane.showInfoDialog(iMainGuiFrame, "Warning message", "Il nodo " + aNodeMessage.getDest() + " non è raggiungibile", 10000L);
				} else {
					ExtendedOptionPane.showInfoDialog(null, "Warning message", "Il nodo " + aNodeMessage.getDest() + " non è raggiungibile", 10000L);
				}
			}
			break;
		}
		case NodeServer.BROADCAST : // BroadCast di un messaggio da parte del server
		case NodeServer.MESSAGE: { // Messaggio.
			// The content is cast to String, so any non-String message content throws
			// ClassCastException here.
			ExtendedOptionPane.showInfoDialog(iMainGuiFrame, "Message from " + aNodeMessage.getSource() , (String)aNodeMessage.getMsgContent(), 10000L);
			break;
		}
		case NodeServer.XMLREQUEST: { //Richiesta del server XML
			XmlRequestData vRequestData = (XmlRequestData) aNodeMessage.getMsgContent();
			UIFunInputStructure vFunInpStr = vRequestData.getFunInpStr();
			UIXmlService vXmlService = new UIXmlService(vFunInpStr);
			String vResult = vXmlService.requestXML(MainGuiFrame.getClientSessionID(), getServerSessionID());
			vRequestData.setXmlResponse(vResult);
			// The answer goes back to the sender with the same request data, so the requester can
			// match it by its request code.
			sendMessage(aNodeMessage.getSource(),NodeServer.XMLRESPONSE, vRequestData);
			break;
		}
		case NodeServer.XMLRESPONSE: { //Ricevuto un XML
			XmlRequestData vResponse = (XmlRequestData) aNodeMessage.getMsgContent();
			// The response is stored before notify, so a waiter that wakes up always finds it in
			// the buffer.
			iXmlResponseBuffer.put(vResponse.getRequestCode(), vResponse);
			synchronized (iLockObj) {
				// notifyAll() wakes every waiter; each one checks the buffer for its own request code.
				iLockObj.notifyAll();
			}
			break;
		}
	}
	}

	/**
	 * Sessione del server (host) per le richieste di xml, come in UILoocupServer.manageRequest.
	 */
	private static String getServerSessionID() {
		return MainApplication.IS_TELBETIX_ENV ? SessionManager.getInstance().getDefaultSession().getServerSessionID()
				: SessionManager.getInstance().getDefaultSessionID();
	}

	/**
	 * Metodo per richiedere un XML al nodo indicato come client nella struttura della funzione.
	 */
	public String requestXML(UIFunInputStructure aFunInputStr) {
		String vResult = null;
		// The target node is taken from the client field, which is then cleared so the receiving
		// node does not forward the request again.
		String vDest = aFunInputStr.getClient();
		aFunInputStr.setClient("");
		XmlRequestData vRequestData = new XmlRequestData();
		vRequestData.setFunInpStr(aFunInputStr);
		if (StringUtility.isNotEmptyString(vDest)) {
			sendMessage(vDest,NodeServer.XMLREQUEST, vRequestData);
			synchronized (iLockObj) {
				try {
					// Waits up to 10 seconds until the response for this request code is in the buffer.
					long vDeadline = System.currentTimeMillis() + 10000L;
					long vRemaining = 10000L;
					while (!iXmlResponseBuffer.containsKey(vRequestData.getRequestCode()) && vRemaining > 0) {
						iLockObj.wait(vRemaining);
						vRemaining = vDeadline - System.currentTimeMillis();
					}
				} catch (InterruptedException e) { //Attesa interrotta
					
				}
			}
			XmlRequestData vResponse = iXmlResponseBuffer.remove(vRequestData.getRequestCode());
			if (vResponse != null) {
				vResult = vResponse.getXmlResponse();
			}
			else {
				// On timeout the result of buildNullResponse is returned as the response.
				vResult = UIXmlUtilities.buildNullResponse("", "", aFunInputStr);
			}
		}
		return vResult;
	}

	/**
	 * @return valore di iBCClientManager
	 */
	public synchronized BCClientManager getBCClientManager() {
		return this.iBCClientManager;
	}

	/**
	 * @return valore di iAS400Connected
	 */
	public synchronized boolean isAS400Connected() {
		return this.iAS400Connected;
	}

	/**
	 * @param aConnected nuovo valore di iAS400Connected
	 */
	public synchronized void setAS400Connected(boolean aConnected) {
		this.iAS400Connected = aConnected;
	}

	/**
	 * In modalità batch chiude l'applicazione alla perdita del server.
	 */
	@Override
	public void notifyServerLost() {
		// In batch mode losing the server ends the application, as there is no user to reconnect.
		if (MainApplication.MODE == 5) {
			this.iMainGuiFrame.exit(false);
		} else {
			super.notifyServerLost();
		}
	}

	@Override
	public void notifyServerConnected() {
		super.notifyServerConnected();
	}

	/**
	 * @return valore di iMainGuiFrame
	 */
	public MainGuiFrame getMainFrame() {
		return this.iMainGuiFrame;
	}
	
	public void onFinishedGuiEvent(GenericGuiEvent aFinishedEvent, String aVResponse) {
		LogManager.logSYSOUT("onFinishedGuiEvent della classe UILoocupClient");
		// In batch mode the end of the first finished function closes the application.
		if (MainApplication.MODE == 5) {
			LogManager.logSYSOUT("Batch function execution terminated.");
			MainGuiFrame.getFramePrincipale().exit(false);
		}
	}
	
	@Override
	protected NodeIdentifier buildNodeIdentifier() {
		NodeIdentifier vNodeIdentifier = new NodeIdentifier();
		vNodeIdentifier.setNodeName(this.iNodeName);
		vNodeIdentifier.setNodeIP(SystemUtils.getIP());
		vNodeIdentifier.setUser(this.iMainGuiFrame.getUser());
		vNodeIdentifier.setAS400Name(this.iMainGuiFrame.getSystem());
		vNodeIdentifier.setEnvironmentCode(this.iMainGuiFrame.getCodiceAmbienteStatic());
		vNodeIdentifier.setEnvironment(this.iMainGuiFrame.getDescAmbiente());
		// Modes 1 and 2 both map to LOCLI, 3 and 4 to LOSER; any unknown mode is reported as
		// LOSTD.
		switch(MainApplication.MODE) {
		case 0: 
			vNodeIdentifier.setLoocupMode("LOSTD");
			break;
		case 1: 
			vNodeIdentifier.setLoocupMode("LOCLI");
			break;
		case 2: 
			vNodeIdentifier.setLoocupMode("LOCLI");
			break;
		case 3: 
			vNodeIdentifier.setLoocupMode("LOSER");
			break;
		case 4: 
			vNodeIdentifier.setLoocupMode("LOSER");
			break;
		case 5: 
			vNodeIdentifier.setLoocupMode("LOBCH");
			break;
		default: 
			vNodeIdentifier.setLoocupMode("LOSTD");
			break;
		}
		// The alias is the user, plus "-" and the environment code when several environments
		// exist, e.g. a user with environment 01 gives "user-01"; NodeServer.getNodeHandler uses
		// it as a fallback lookup key.
		String vAlias = this.iMainGuiFrame.getUser();
		if (this.iMainGuiFrame.hasMultipleEnvironment()) {
			vAlias = vAlias + "-" + this.iMainGuiFrame.getCodiceAmbienteStatic();
		}
		vNodeIdentifier.setAliasName(vAlias);
		return vNodeIdentifier;
	}
}
