package Telbetix.smeui.uiserverside.nodes;

import Telbetix.smec_s.utility.LogManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Hashtable;

/**
 * Lato server della connessione con un nodo. Legge l'identificativo del nodo e risponde se lo ha
 * registrato (un nodo con lo stesso nome gia' collegato viene rifiutato); poi riceve i messaggi
 * del nodo e li instrada: quelli per il server vanno al NodeServer, quelli per un altro nodo al suo
 * handler, i broadcast a tutti. I messaggi per il nodo passano dalla coda di uscita.
 */
public class NodeHandler extends Thread {

	/** Un nodo che non manda ping da piu' di questo tempo (ms) non e' attivo */
	public static final long PING_TIMEOUT = 30000L;

	private NodeServer iNodeServer;
	InputStream iInputStream;
	OutputStream iOutputStream;
	private Hashtable<String, NodeHandler> iNodeHandlersList;

	private NodeIdentifier iNodeIdentifier = new NodeIdentifier();
	private Queue iOutMessageQueue = new Queue();
	private MessageDeliverer iDeliverer;
	private long iLastPingTime = System.currentTimeMillis();

	private Date iRemoteNode_ConnectedAt = new Date();
	private boolean iRemoteNode_AS400Connected = false;

	public NodeHandler(NodeServer aNodeServer, InputStream aInputStream, OutputStream aOutputStream, Hashtable<String, NodeHandler> aNodeHandlersList) {
		super("NodeHandler");
		iNodeServer = aNodeServer;
		iInputStream = aInputStream;
		iOutputStream = aOutputStream;
		iNodeHandlersList = aNodeHandlersList;
	}

	public void run() {
		String vNodeName = null;
		try {
			ObjectInputStream vLoginIn = new ObjectInputStream(iInputStream);
			vLoginIn.setObjectInputFilter(ObjectInputFilter.Config.createFilter("Telbetix.**;java.lang.*;java.util.*;!*"));
			iNodeIdentifier = (NodeIdentifier) vLoginIn.readObject();
			vNodeName = iNodeIdentifier.getNodeName();
			setName("NodeHandler " + vNodeName);
			// A null name, or one already in the list when looked up upper-cased, is refused. The
			// Boolean answer is the first object the node receives.
			boolean vRegistered = vNodeName != null && !iNodeHandlersList.containsKey(vNodeName.toUpperCase());
			ObjectOutputStream vLoginOut = new ObjectOutputStream(iOutputStream);
			vLoginOut.writeObject(Boolean.valueOf(vRegistered));
			vLoginOut.flush();
			if (!vRegistered) {
				LogManager.logSYSOUT("Node " + vNodeName + " already connected: refused");
				return;
			}
			iRemoteNode_ConnectedAt = new Date();
			// This second ObjectOutputStream writes a new stream header after the answer, so the
			// node must open a new ObjectInputStream at the same point. The node is added to the
			// server only once its deliverer is running.
			iDeliverer = new MessageDeliverer(this, iOutMessageQueue, new ObjectOutputStream(iOutputStream));
			iDeliverer.start();
			iNodeServer.addNode(vNodeName, this);

			// A fresh stream header is read here too, so the node must open a new
			// ObjectOutputStream after login.
			ObjectInputStream vIn = new ObjectInputStream(iInputStream);
			while (!isInterrupted()) {
				Object vObj = vIn.readObject();
				if (vObj instanceof NodeMessage) {
					dispatch((NodeMessage) vObj);
				}
			}
		} catch (IOException e) {
			LogManager.logSYSOUT("Connection with node " + vNodeName + " closed");
		} catch (ClassNotFoundException e) {
			LogManager.error(e);
		} finally {
			if (iDeliverer != null) {
				iDeliverer.stopDeliverer();
			} else {
				// a refused or failed login: its socket closes with its stream
				try {
					iOutputStream.close();
				} catch (IOException e) {
					LogManager.logSYSOUT("Connection with node " + vNodeName + " closed");
				}
			}
			// The node is removed only if the list still maps the name to this handler, so a
			// refused duplicate does not drop the node already connected under that name.
			if (vNodeName != null && iNodeHandlersList.get(vNodeName.toUpperCase()) == this) {
				iNodeServer.removeNode(vNodeName);
			}
		}
	}

	/**
	 * Instrada un messaggio ricevuto dal nodo.
	 */
	protected void dispatch(NodeMessage aMessage) throws IOException {
		switch (aMessage.getOperationCode()) {
		// PING only refreshes the ping time, and no reply is sent.
		case NodeServer.PING:
			iLastPingTime = System.currentTimeMillis();
			return;
		// Both variants go out as BROADCAST, and the last argument is true only for plain
		// BROADCAST. The _CMD pair below works the same way with BROADCAST_CMD.
		case NodeServer.BROADCAST:
		case NodeServer.BROADCASTBUTNOTME:
			iNodeServer.notifyNodes(getHandledNodeName(), this, NodeServer.BROADCAST, aMessage.getMsgContent(),
					aMessage.getOperationCode() == NodeServer.BROADCAST);
			return;
		case NodeServer.BROADCAST_CMD:
		case NodeServer.BROADCASTBUTNOTME_CMD:
			iNodeServer.notifyNodes(getHandledNodeName(), this, NodeServer.BROADCAST_CMD, aMessage.getMsgContent(),
					aMessage.getOperationCode() == NodeServer.BROADCAST_CMD);
			return;
		case NodeServer.GETALLNODES:
			// The reply goes only to the requesting node, with SERVER as the source.
			enqueue(new NodeMessage("SERVER", getHandledNodeName(), getName(), NodeServer.GETALLNODES, iNodeServer.getAllNodesNames()));
			return;
		default:
			break;
		}
		String vDest = aMessage.getDest();
		// A missing destination, or SERVER in any case, is handled by the server itself.
		if (vDest == null || "SERVER".equalsIgnoreCase(vDest)) {
			iNodeServer.handleMessage(aMessage);
			return;
		}
		NodeHandler vDestHandler = iNodeServer.getNodeHandler(vDest);
		if (vDestHandler != null) {
			vDestHandler.enqueue(aMessage);
		} else {
			// An unknown destination is answered to the sender with NOSUCHNODE_ERROR, naming the
			// missing node as the destination.
			enqueue(new NodeMessage("SERVER", vDest, getName(), NodeServer.NOSUCHNODE_ERROR, null));
		}
	}

	/**
	 * Mette in coda un messaggio da inviare al nodo.
	 */
	public void enqueue(NodeMessage aMessage) {
		iOutMessageQueue.add(aMessage);
	}

	public String getHandledNodeName() {
		return iNodeIdentifier.getNodeName();
	}

	public NodeIdentifier getNodeIdentifier() {
		return iNodeIdentifier;
	}

	/**
	 * Attivo se ha mandato un ping negli ultimi PING_TIMEOUT millisecondi.
	 */
	public boolean isActiveNode() {
		// The ping time starts at construction, so a new handler counts as active for 30 s before
		// any ping. A last ping 31 s ago makes it inactive.
		return isAlive() && System.currentTimeMillis() - iLastPingTime <= PING_TIMEOUT;
	}

	public Date getRemoteNode_ConnectedAt() {
		return iRemoteNode_ConnectedAt;
	}

	public boolean isRemoteNode_AS400Connected() {
		return iRemoteNode_AS400Connected;
	}

	public void setRemoteNode_AS400Connected(boolean aConnected) {
		iRemoteNode_AS400Connected = aConnected;
	}

	public void setRemoteNode_AS400System(String aSystem) {
	}

	public void setRemoteNode_AS400User(String aUser) {
	}
}
