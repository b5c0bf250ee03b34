package Telbetix.smeui.uiserverside.nodes;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiserverside.UILoocupServer;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Server per la gestione di nodi multipli.
public class NodeServer extends Thread {
	// Code dei tipi messaggi internamente al server.
	public static final int NEWNODE_NOTIFY = -1;
	public static final int NODEREMOVED_NOTIFY = -2;
	public static final int BROADCAST = -3;
	public static final int BROADCASTBUTNOTME = -4;
	public static final int NOSUCHNODE_ERROR = -5;
	public static final int GETALLNODES = -6;
	public static final int PING = -7;
	public static final int BROADCAST_CMD = -8;
	public static final int BROADCASTBUTNOTME_CMD = -9;

	// Code tipi messaggi di sistema.
	public static final int MESSAGE = 1; //Message
	public static final int COMMAND = 2; //Comando
	public static final int XMLREQUEST = 3; // Apertura di un nuovo servizio XML
	public static final int XMLRESPONSE = 4; // Risposta di una richiesta da un client di un XML

	// Porta default del server.
	public static final int DEFAULT_PORT = 9999;

	// Socket del server.
	protected ServerSocket iServerSocket;

	// Lista dei nodi connessi al server.
	protected Hashtable<String, NodeHandler>iNodeHandlersList = new Hashtable<>();
	
	private UILoocupServer iLoocupServer;
	
	private Hashtable<String, XmlRequestData> iXmlResponseBuffer = new Hashtable<>();

	private Vector<NodeListener> iNodeListenerList = new Vector<>();

	// Costruttore del NodeServer.
	public NodeServer(UILoocupServer aLoocupServer, int aPort) throws IOException {
		super("NetServer on port " + aPort);
		LogManager.logSYSOUT("Starting NodeServer on port " + aPort);
		// Binding to the loopback address means only processes on this same machine can connect as
		// nodes; 50 is the backlog of pending connections.
		iServerSocket = new ServerSocket(aPort, 50, InetAddress.getLoopbackAddress());
		this.iLoocupServer = aLoocupServer;
	}

	// Costruttore del NodeServer.
	public NodeServer(int port) throws IOException {
		super("NetServer on port " + port);
		// Same loopback binding as the other constructor, but iLoocupServer stays null, so this
		// form suits the standalone main only.
		iServerSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}
	
	// Ciclo sul socket server.
	public void run() {
		try {
			// accept() blocks and does not react to interrupt(); closeSocketServer() is what makes
			// accept() throw and ends this loop.
			while (!isInterrupted()) {
				Socket vSocket = iServerSocket.accept();

				// Nuova connessione.
				LogManager.logSYSOUT("New node from " + vSocket.getInetAddress().getHostAddress() + ":"
						+ vSocket.getPort());

				// Crea l'handler ed inseriscilo nella lista nodi connessi.
				NodeHandler vNodeHandler = new NodeHandler(this, vSocket.getInputStream(), vSocket.getOutputStream(),
						iNodeHandlersList);

				vNodeHandler.start();
			}
		} catch (IOException e) {
			LogManager.error(e);
		}
	}

	/**
	 * Metodo per chiudere la connessione col nodo server.
	 */
	public void closeSocketServer() {
		if (iServerSocket != null) {
			try {
				iServerSocket.close();
			} catch (IOException e) {
				LogManager.error(e);
			}
		}
	}

	/**
	 * Verifica se il nodo è connesso ad un nodo server.
	 * 
	 * @param aNodeCode   - codice nodo server.
	 * @param aOnlyActive - se deve cercare solo nodi attivi.
	 * @return true se connesso, altrimenti false.
	 */
	public boolean isNode(String aNodeCode, boolean aOnlyActive) {
		boolean vResult = false;
		synchronized (iNodeHandlersList) {
			// Keys are stored upper-cased, so lookups must upper-case too; a null code throws
			// NullPointerException.
			vResult = iNodeHandlersList.containsKey(aNodeCode.toString().toUpperCase());
			if (vResult && aOnlyActive) {
				// isNodeActive may also match by alias name, while the key check above matches by
				// code only.
				if (!isNodeActive(aNodeCode)) { // Verifica che il nodo sia attivo
					LogManager.logSYSOUT("Remove node " + aNodeCode + " because not active");
					vResult = false;
					// An inactive node is dropped on the spot, so asking with aOnlyActive true can
					// change the table and notify other nodes.
					removeNode(aNodeCode);
				}
			}
		}
		return vResult;
	}

	/**
	 * Metodo per disconnettere tutti i nodi connessi al server.
	 */
	public void disconnectAllNodes() {
		// The loop takes no lock on the table, so a node added or removed meanwhile may be missed
		// or still closed.
		Enumeration<NodeHandler> vEnum = iNodeHandlersList.elements();
		while ( vEnum.hasMoreElements() ) {
			NodeHandler vNodeHandler = vEnum.nextElement();
			try {
				vNodeHandler.iInputStream.close();
				vNodeHandler.iOutputStream.close();
				// Closing the streams comes first, so a handler blocked reading wakes with an
				// exception; interrupt() alone would not unblock a stream read.
				vNodeHandler.interrupt();
			} catch (IOException e) {
			}
		}
		iNodeHandlersList.clear();
	}

	// Aggiungi un nodo nella lista nodi connessi.
	public void addNode(String aNodeCode, NodeHandler aNodeHandler) {
		// Notifica a tutta la sottorete l'avvenuta connessione di un nuovo nodo.
		synchronized (iNodeHandlersList) {
			// Other nodes are notified before the newcomer is put in the table, so the new node
			// does not receive its own arrival notice.
			notifyNodes("Net", aNodeHandler, NEWNODE_NOTIFY, aNodeHandler.getHandledNodeName(), false);

			// Aggiungi il nodo nella lista nodi connessi.
			iNodeHandlersList.put(aNodeCode.toString().toUpperCase(), aNodeHandler);
		}
		LogManager.logSYSOUT("New node with code: " + aNodeCode);
		// Listeners are called outside the lock so that a slow listener does not hold up the
		// table.
		notifyNewNodeConnected(aNodeCode);
	}

	// Rimuovi un nodo dalla lista nodi connessi.
	public void removeNode(String aNodeCode) {
		// Rimuovi il nodo dalla lista.
		synchronized (iNodeHandlersList) {
			NodeHandler vNodeHandler = iNodeHandlersList.remove(aNodeCode.toString().toUpperCase());
			// Notifica a tutta la sottorete l'avvenuta disconnessione del nodo.
			if (vNodeHandler != null) {
				notifyNodes("Net", vNodeHandler, NODEREMOVED_NOTIFY, vNodeHandler.getHandledNodeName(), false);
			}
		}
		notifyNodeDisconnected(aNodeCode);
		LogManager.logSYSOUT("Remove node with code: " + aNodeCode);
	}

	// Notifica l'evento a tutti i nodi.
	public void notifyNodes(String aSource, NodeHandler aNodeHandler, int aOperationCode, Object aContent,
			boolean aMeToo) {
		Enumeration<NodeHandler> vEnum = iNodeHandlersList.elements();
		while ( vEnum.hasMoreElements() ) {
			NodeHandler vNodeHandler = vEnum.nextElement();
			if (vNodeHandler != aNodeHandler || aMeToo) {
				// Each message is addressed to the receiving node by name, so one broadcast
				// produces one message per node.
				vNodeHandler.enqueue(new NodeMessage(aSource, vNodeHandler.getHandledNodeName(), Thread
						.currentThread().getName(), aOperationCode, aContent));
			}
		}
	}

	// Recupera l'handler di un nodo specifico.
	public NodeHandler getNodeHandler(String aNodeCode) {
		NodeHandler vResult = iNodeHandlersList.get(aNodeCode.toString().toUpperCase());
		// An exact key match wins; otherwise the first node whose alias matches without regard to
		// case is returned, in the table's iteration order.
		if (vResult  == null) {
			//Se non lo trova provo a leggere dalla lista per aliasName
			NodeHandler vHandler = null;
			Enumeration vEnum = iNodeHandlersList.keys();
			while(vEnum.hasMoreElements()) {
				vHandler = iNodeHandlersList.get(vEnum.nextElement());
				// A node whose identifier or alias is still null makes this lookup throw, so
				// identifiers should be set before nodes are registered.
				if (vHandler.getNodeIdentifier().getAliasName().equalsIgnoreCase(aNodeCode)) {
					vResult = vHandler;
					break;
				}
			}			
		}
		return vResult;
	}

	// Recupera l'elenco (Vector) con i nomi di tutti i nodi connessi al server.
	public Vector<String> getAllNodesNames() {
		Vector<String> vAllNodes = new Vector<>();
		Enumeration<NodeHandler> vEnum = iNodeHandlersList.elements();
		while( vEnum.hasMoreElements() ) {
			vAllNodes.addElement( vEnum.nextElement().getHandledNodeName() );
		}
		return vAllNodes;
	}

	// Verifica se nome di un nodo è attivo.
	public boolean isNodeActive(String aNodeCode) {
		boolean vResult = false;
		NodeHandler vNodeHandler = getNodeHandler(aNodeCode);
		if (vNodeHandler != null) {
			vResult = vNodeHandler.isActiveNode();
		}
		return vResult;
	}

	/**
	 * Gestione messaggistica interna tra nodi.
	 * @param aNodeMessage - struttura di MessageNode che definisce il tipo di messaggio ed il suo contenuto.
	 * @throws IOException
	 */
	protected void handleMessage (NodeMessage aNodeMessage) throws IOException {
		switch (aNodeMessage.getOperationCode() ) {
		case COMMAND: { //Comando da eseguire
			Object vFunctionObj = aNodeMessage.getMsgContent();
			if (vFunctionObj instanceof UIFunInputStructure) {
				UIFunInputStructure vFunInpStr = (UIFunInputStructure) vFunctionObj;
				vFunInpStr.setClient("");
				FunctionToGuiEventDecoder vDecoder = new FunctionToGuiEventDecoder(this);
				GenericGuiEvent vEvt = (GenericGuiEvent) vDecoder.getGuiEvent(vFunInpStr);
				// The requesting message goes with the event so that the result can be routed back
				// to the node that sent the command.
				vEvt.setRequesterNode(aNodeMessage);
				MainGuiFrame.getFramePrincipale().guiActionRequested(vEvt);
			}
			break;
		}
		case XMLREQUEST: { //Richiesta di un XML
			// The content is cast with no check, so a message without XmlRequestData throws
			// ClassCastException.
			XmlRequestData vRequestData = (XmlRequestData) aNodeMessage.getMsgContent();
			UIFunInputStructure vFunInpStr = vRequestData.getFunInpStr();
			UIXmlService vXmlService = new UIXmlService(vFunInpStr);
			String vResult = vXmlService.requestXML(MainGuiFrame.getClientSessionID(), MainGuiFrame.getServerSessionID());
			vRequestData.setXmlResponse(vResult);
			// If the requester has disconnected meanwhile, the built XML is discarded without
			// notice.
			NodeHandler vDestNodeHandler = getNodeHandler(aNodeMessage.getSource());
			if (vDestNodeHandler != null) {
				NodeMessage vNodeMsg = new NodeMessage("SERVER", aNodeMessage.getSource(), Thread.currentThread().getName(), XMLRESPONSE, vRequestData);
				vDestNodeHandler.enqueue(vNodeMsg);
			}
			break;
		}
		case XMLRESPONSE: { //Ricevuto un XML
			XmlRequestData vResponse = (XmlRequestData) aNodeMessage.getMsgContent();
			// Responses are kept by request code until requestXmlToNode takes its own.
			iXmlResponseBuffer.put(vResponse.getRequestCode(), vResponse);
			break;
		}
	}
	}

	/**
	 * Metodo per richiedere al client di generare un XML con i dati specificati nella UIFunInputStructure.
	 * @param aClientCode - codice client che deve costruire l'XML
	 * @param aFunInpStr - oggetto di tipo UIFunInputStructure con i dati per la costruzione dell'XML
	 */
	public String requestXmlToNode(String aClientCode, UIFunInputStructure aFunInpStr) {
		String vResult = null;
		NodeHandler vNodeHandler = getNodeHandler(aClientCode);
		
		if (vNodeHandler != null) {
			//Code del messaggio per il client
			XmlRequestData vRequestData = new XmlRequestData();
			// The client field is cleared before sending so the receiving node builds the XML
			// itself and does not forward the request again.
			aFunInpStr.setClient("");
			vRequestData.setFunInpStr(aFunInpStr);
			NodeMessage vNodeMsg = new NodeMessage("SERVER", aClientCode, Thread.currentThread().getName(), XMLREQUEST, vRequestData);
			vNodeHandler.enqueue(vNodeMsg);
			
			//Attesa del messaggio di risposta dal client
			XmlRequestData vResponse = null;
			int vLoopCount = 0;
			while ( true ) {
				try {
					this.sleep(100);
				} catch (InterruptedException e) {}
				vResponse = iXmlResponseBuffer.remove(vRequestData.getRequestCode());
				// With vLoopCount checked before it is incremented, the loop runs up to 101
				// sleeps, about 10.1 seconds.
				if (vResponse != null || vLoopCount == 100)
					break;
				vLoopCount++;
			}

			//Operazioni finali
			if (vResponse != null) { //Messaggio trovato
				vResult = vResponse.getXmlResponse();
			} else { //Alla 100esima iterazione (timeout di 10 sec) provo a costruire una risposta fittizia
				// On timeout the result of buildNullResponse is returned as the response.
				vResult = UIXmlUtilities.buildNullResponse("", "", aFunInpStr);
			}
		}
		return vResult;
	}	
	
	/**
	 * Metodo per inviare un messaggio al nodo (UILoocupClient).
	 * Il destinatario può essere il nome di un nodo o *ALL
	 * @param aClientCode - codice client a cui deve arrivare il messaggio
	 * @param aMessage - Oggetto con il messaggio da inviare
	 */
	public void sendMessageToNode(String aClientCode, String aMessage) {
		// "*ALL" matches in any case; a broadcast shows the text on every node, and an unknown
		// code is dropped without notice.
		if ("*ALL".equalsIgnoreCase(aClientCode)) {
			broadcastMessage (aMessage);
		} else {
			NodeHandler vNodeHandler = getNodeHandler(aClientCode);
			if (vNodeHandler != null) {
				NodeMessage vNodeMsg = new NodeMessage("SERVER", aClientCode, Thread.currentThread().getName(), MESSAGE, aMessage);
				vNodeHandler.enqueue(vNodeMsg);
			}
		}
	}
	
	/**
	 * Metodo per richiedere al client di eseguire lo specifico comando.
	 * @param aClientCode - codice client a cui mandare il comando
	 * @param aFunInpStr - oggetto di tipo UIFunInputStructure con la definizione del comando
	 */
	public void requestCommandToNode(String aClientCode, UIFunInputStructure aFunInpStr) {
		// Clearing the client happens before the branch, so both broadcast and single-node
		// commands reach nodes with it empty.
		aFunInpStr.setClient("");
		if ("*ALL".equalsIgnoreCase(aClientCode)) {
			broadcastCommand(aFunInpStr);
		} else {
			NodeHandler vNodeHandler = getNodeHandler(aClientCode);
			if (vNodeHandler != null) {
				NodeMessage vNodeMsg = new NodeMessage("SERVER", aClientCode, Thread.currentThread().getName(), COMMAND, aFunInpStr);
				vNodeHandler.enqueue(vNodeMsg);
			} else {
				// Only the exact code "BACKUP_NODE", with no node registered under it, triggers
				// the login request below.
				if ("BACKUP_NODE".equals(aClientCode)) {
					//Siamo nel caso di commutazione al backup
					boolean vTryLogin = true;
					if (vTryLogin) {
						LogManager.warn(LogManager.LOGGER.SERVER, "Loocup Server: persa connessione AS400 eseguo LOGIN");
						MainGuiFrame.getFramePrincipale().guiActionRequestedFun("INT", "BC_SERVER", "CMD.LOGIN");
					} else {
						//Devo riavviare tutti i client collegati.
						if(getAllNodesNames().size() > 0) {
							// Costruisco la funzione di Telbetix
							UIFunInputStructure vFunInpStr = new UIFunInputStructure();
							vFunInpStr.setCompServFunMetodo("INT", "JA_00_24", "CMD.EXIT");
							
							Vector<String> vNodeNames = getAllNodesNames();
							for (String vNodeCode : vNodeNames) {
								// Associo il nodo alla funzione
								vNodeHandler = getNodeHandler(vNodeCode);
								vFunInpStr.setCodiceOggetto1(vNodeCode);
								new NodeMessage("SERVER", vNodeCode, Thread.currentThread().getName(), COMMAND, vFunInpStr);
								LogManager.warn(LogManager.LOGGER.ALL, "Loocup Server: persa connessione AS400 e impossibile commutare su server di backup - Chiudo tutti i client: inviata fun: " + vFunInpStr.toString());
							}
						}
						LogManager.error("Loocup Server: persa connessione AS400 e impossibile commutare su server di backup - riavvio il provider");
						//Riparto il Provider
						boolean usaBC = true;
						if (usaBC)
							SessionManager.getInstance().restartProvider();
						else {
							String vStringPid = SystemUtils.getCurrentProcessPID();
							try {
							int vPid = Integer.parseInt(vStringPid);
							SystemUtils.killProcess(vPid);
							} catch (NumberFormatException vEx) {
								LogManager.logSYSOUT("Numero PID " + vStringPid + ": non valido");
							}
				    		//Per riavviare lanciamo le funzioni SER.STS e SER.EXI
				    		MainGuiFrame.getFramePrincipale().guiActionRequested("F(INT;JA_00_10;SER.STS) 1(J1;MNU;SER.STS)");
				    		try {
				    			Thread.currentThread().sleep(5000);
								} catch (InterruptedException e) {
								}
				    		MainGuiFrame.getFramePrincipale().guiActionRequested("F(INT;JA_00_10;SER.EXI) 1(J1;MNU;SER.EXI)");
						}
					}
				}
			}
		}
	}
	
	// Invia un messaggio a tutti i nodi.
	public void broadcastMessage(Object aMessage) {
		// The null handler means no node is excluded, so every connected node receives the
		// message.
		notifyNodes("SERVER", null, BROADCAST, aMessage, false);
	}
	
	/**
	 * Metodo per mandare un broadcast con comando da eseguire a tutti i client connessi. 
	 * @param aFunInpStr - oggetto di tipo UIFunInputStructure con la definizione del comando
	 */
	public void broadcastCommand(UIFunInputStructure aFunInpStr) {
		notifyNodes("SERVER", null, BROADCAST_CMD, aFunInpStr, false);
	}
	
	// Main dell'applicazione.
	public static void main(String[] args) throws IOException {
		// No arguments uses DEFAULT_PORT; a non-numeric argument throws NumberFormatException.
		if (args.length > 1) {
			throw new IOException("Sintassi : Net <port>");
		}

		int vPort = DEFAULT_PORT;
		if (args.length == 1) {
			vPort = Integer.parseInt(args[0]);
		}

		LogManager.logSYSOUT("Net sull porta " + vPort);

		// Creo il NodeServer.
		NodeServer vNodeServer = new NodeServer(vPort);
		vNodeServer.start();
	}

	/**
	 * @return valore di iNodeHandlersList -> lista dei nodi connessi al server.
	 */
	public Hashtable getINodeHandlersList() {
		return iNodeHandlersList;
	}

	/**
	 * @param nodeHandlersList - nuovo valore di nodeHandlersList.
	 */
	public void setINodeHandlersList(Hashtable<String, NodeHandler> nodeHandlersList) {
		// Replacing the table while handlers still hold the old one splits the node registry in
		// two.
		iNodeHandlersList = nodeHandlersList;
	}
	
	public void notifyNewNodeConnected (String aNodeName) {
		// Listeners run on the calling thread in insertion order; one that throws stops the rest
		// from being notified.
		for (int vI=0; vI < iNodeListenerList.size(); vI++) {
			iNodeListenerList.elementAt(vI).notifyNodeConnected (aNodeName);
		}
	}

	public void notifyNodeDisconnected(String aNodeCode) {
		for (int vI=0; vI < iNodeListenerList.size(); vI++) {
			iNodeListenerList.elementAt(vI).notifyNodeDisconnected (aNodeCode);
		}
	}
	
	public void addNodeListener(NodeListener aNodeListener) {
		iNodeListenerList.add(aNodeListener);
	}
	
	public void removeNodeListener(NodeListener aNodeListener) {
		iNodeListenerList.remove(aNodeListener);
	}
	
	public void removeAllNodeListener() {
		iNodeListenerList.removeAllElements();
	}
}
