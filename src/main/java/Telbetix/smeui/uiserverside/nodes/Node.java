package Telbetix.smeui.uiserverside.nodes;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 
 * Base class for a node.
 * 
 *
 */
public abstract class Node extends Thread {

	/** Node name */
	protected String iNodeName;						//store the name of Node
	/** Messages that should be sent */
	protected Queue iOutMessageQueue;				//create the message that should send
	/** Messages that should be received */		
	protected Queue iInMessageQueue;				//create the message that should receive
	/** Socket for the connection */
	protected Socket iSocket;
	/** Connection Input data stream */
	protected InputStream iInputStream;
	/** Connection Output data stream */
	protected OutputStream iOutputStream;
	/** Server address */
	protected String iNodeServerAddress;
	/** Server port */
	protected int iPort;
	/** Indica se il nodo &egrave; attivo */
	protected boolean iActive = false; 				//indicates if is active
	
	private boolean iConnected = false;				//indicates if is connected	
	private boolean iAlive = true;
	
	public static String NODE_ALREADY_EXIST_ERROR_CODE = "0001";
	/**
	 * This thread deliver messages to the server
	 */
	private MessageDeliverer iDeliverer; 
	/**
	 * This thread receive messages from the server
	 */
	private MessageReceiver iReceiver;
	/**
	 * NodeIdentifier 
	 */
	private NodeIdentifier iNodeIdentifier;

	public Node() {
		super();
		iConnected = false;
	}
	
	/**
	 * Also publishes the node name as the *BCCLIENTNAME variable.
	 */
	public Node(String aNodeName, String aNodeServerAddress, int aPort) {
		super(aNodeName);
		iNodeName = aNodeName;
		// Use an Environment Variable to store the client-node name
		UIVariableManager.setVarValue("*BCCLIENTNAME", aNodeName, "Nome client Looc.Up");
		iNodeServerAddress = aNodeServerAddress;
		iPort = aPort;
	}

	/**
	 * Must succeed before start(): run() uses the queues, which are created only after connect and
	 * login succeed. Once connected, a ping is queued every 5000 ms.
	 */
	public void init() throws IOException  {
		try {
			LogManager.logSYSOUT("Connecting to server "+iNodeServerAddress+":"+iPort+" as node "+iNodeName+"...");
			connect();
			login();
			LogManager.logSYSOUT("Connection to server "+iNodeServerAddress+":"+iPort+" succesfully!");
	    iOutMessageQueue = new Queue();				//create the Message that should send 
	    iInMessageQueue = new Queue();
	    // Start the Ping Thread
	    PingThread vPingThread = new PingThread(this, 5000);
	    vPingThread.start();
		} catch(IOException exc) {
			LogManager.logSYSOUT("Connection to server "+iNodeServerAddress+":"+iPort+" failed!");
			// connect() may already have set the flag to true before login failed.
			iConnected = false;
			throw exc;
		}
	}

	/**
	 * Connection method
	 * @throws IOException 
	 */
	protected void connect() throws IOException {
      iSocket = new Socket(iNodeServerAddress, iPort); //connection
      iInputStream = iSocket.getInputStream(); 		//Input stream 
      iOutputStream = iSocket.getOutputStream();	//Output stream
      iConnected = true; 							//indicate that is connected
      // Marks the node as connected through setConnected(true).
      notifyServerConnected();
	}

	protected void login() throws IOException {
		// Compose the node identifier object
		iNodeIdentifier = buildNodeIdentifier();
		
		// Send the object to the server
		try {
			// The identifier is written before the input stream is created, because the
			// ObjectInputStream constructor blocks until it reads the server's stream header.
			ObjectOutputStream vObjOutputStream = new ObjectOutputStream(iOutputStream);
			vObjOutputStream.writeObject(iNodeIdentifier);
			ObjectInputStream vObjInputStream = new ObjectInputStream(iInputStream);
			Boolean vRegistered = (Boolean)vObjInputStream.readObject();
			// A false reply is turned into an IOException prefixed with code 0001. The catch below
			// closes the output stream and rethrows it.
			if(!vRegistered.booleanValue()) {
				// The node can't be registered, close the connection
                throw new IOException(NODE_ALREADY_EXIST_ERROR_CODE + " Node " + iNodeName+" already exist!");
			}
			} catch (ClassNotFoundException ce) {
		    	// A ClassNotFoundException is only logged, so init() carries on as if login had
		    	// succeeded.
		    	LogManager.error(ce);
	    	} catch(IOException ex) {
		      	try {
          	LogManager.error("Connection refused by server");
          	LogManager.error(ex);
	      		iOutputStream.close();
	      	} catch(IOException ex2) {
	      		LogManager.error(ex2);
	      	}
	      	throw ex;
	    }
	}
	
	/** 
	 * Thread method 
	 */
	public void run() {
		try {
	    	// These object streams write and read fresh headers on the same socket after login, so
	    	// the server side must open its streams in the matching order.
	    	iDeliverer = new MessageDeliverer(this, iOutMessageQueue, new ObjectOutputStream(iOutputStream));		//create the {MessageDeliverer}
			iReceiver = new MessageReceiver(this, iInMessageQueue, new ObjectInputStream(iInputStream) );		//and the {MessageReceiver}
		} catch (IOException ioe) {
			LogManager.error(ioe);
			// Returns without closing the socket if the streams cannot be created.
			return;
		}
		try {
			iDeliverer.start();
			iReceiver.start();
			listen();																	//method of the {Node }
		} catch (Exception e) {
			LogManager.error(e);
			return;
		} finally {
			// Runs on every exit from listen(), normal or by exception: both threads are stopped
			// and the socket is closed.
			iDeliverer.stop();
			iReceiver.stop();
			closeConnection();
		}
	}

	protected void closeConnection() {
		//Close the socket
		LogManager.logSYSOUT("Chiusura della connessione...");
		try {
			iSocket.close();
		} catch (IOException e) {
			LogManager.error(e);
		}
    }
	  
	/**
	 * Method to listen messages from the server
	 */
	protected void listen() throws IOException {
		// Hook for subclasses, called once before the receive loop.
		startNode();
		while(iAlive) {
			NodeMessage vMessage = (NodeMessage)iInMessageQueue.remove();
			printMessage("Ricevuto: "+vMessage);
			handleMessage(vMessage);
		}
	}
	
	/**
	 * This function is called before starting listening for messages from the server
	 */
	protected void startNode(){}

	  
	/**
	 * This method insert into the Queue the message wait to send to the server
	 */
	public void sendMessage(String aDest, int aOperationCode, Object aMsgContent) { 
		// The calling thread's name is sent as the process name.
		sendMessage(iNodeName, aDest, Thread.currentThread().getName(), aOperationCode, aMsgContent);
	}
	  
	/**
	 * This method insert into the Queue the message wait to send to the server
	 */
	public void sendMessage(String aSource, String aDest, String aProcessName, int aOperationCode, Object aMsgContent) { 
		// "*ALL" becomes a broadcast that excludes this node. broadcast() then calls back here
		// with a null destination, which is queued as a direct message, so there is no recursion.
		if (!"*ALL".equalsIgnoreCase(aDest)) {
			NodeMessage vNodeMsg = new NodeMessage(aSource, aDest, aProcessName, aOperationCode, aMsgContent);
			if(MainApplication.DEBUG) {
				printMessage("Sending "+vNodeMsg);
			}
			// Requires the queue created by init(); before that this line fails.
			iOutMessageQueue.add(vNodeMsg);
		} else {
			broadcast(aMsgContent, false);
		}
	}

	public void sendCommand(UIFunInputStructure aFunInputStr) {
		String vDest = aFunInputStr.getClient();
		// A command with no client destination is dropped without notice.
		if(StringUtility.isNotEmptyString(vDest)) {
			if ("*ALL".equalsIgnoreCase(vDest)) {
				broadcastCommand(aFunInputStr, false);
			} else {
				// 2: command
				sendMessage(vDest, NodeServer.COMMAND, aFunInputStr);
			}
		}
	}
	
	public void sendCommand(GenericGuiEvent aEvt) {
		sendCommand(aEvt.getFunInputStructure());
	}
	
	/**
	 * Sends a text message
	 * @param aDest
	 * @param aMessage
	 */
	public void sendMessage(String aDest, String aMessage) {
		// 1: text
		sendMessage(aDest, NodeServer.MESSAGE, aMessage);
	}	

	/**
	 * Send a broadcast message
	 * @param aContent: the object of request
	 * @param aMeToo: if send to me
	 */
	public void broadcast(Object aContent, boolean aMeToo) {	
		if (aMeToo) {
			// -3: broadcast
			sendMessage(null, NodeServer.BROADCAST, aContent);
		} else {
			// -4: broadcast to all but me
			sendMessage(null, NodeServer.BROADCASTBUTNOTME, aContent);
		}	
	}
	
	/**
	 * Send a broadcast command
	 * @param aFunInpStr: the object of request
	 * @param aMeToo: if send to me
	 */
	public void broadcastCommand(UIFunInputStructure aFunInpStr, boolean aMeToo) {	
		if (aMeToo) {
			// -8: command broadcast
			sendMessage(null, NodeServer.BROADCAST_CMD, aFunInpStr);
		} else {
			// -9: command broadcast to all but me
			sendMessage(null, NodeServer.BROADCASTBUTNOTME_CMD, aFunInpStr);
		}	
	}

	public void getAllNodesNames() {
		// -6: request the names of all active nodes
		sendMessage(null, NodeServer.GETALLNODES, null);
	}
	
	/**
	 * sincronized print
	 */
	protected synchronized void print(String aString){
		LogManager.logSYSOUT(aString);
	}
	
	/**
	 * Prints the string only in debug mode
	 * 
	 * @param aString
	 */
	protected synchronized void printMessage(String aString) {
		if(MainApplication.DEBUG)
			LogManager.logSYSOUT(aString);
	}
	
	  
	/**
	 * Stampa la coda dei messaggi
	 */
	public synchronized void printQueue(){
		print("Coda messaggi : ");
		print(""+iOutMessageQueue);
	}
	
	/*
	 * Send a ping message to the server
	 */
	public synchronized void sendPing() {
		// The ping thread keeps running after a disconnect, but nothing is queued while this is
		// false.
		if(iConnected)
			// -7: ping
			sendMessage(null, NodeServer.PING, null);
	}

    public String toString(){
        return "Node : "+iNodeName;
    }

	/**
	 * Receives message from the queue
	 * @param aNodeMessage Message received
	 */
	protected void handleMessage(NodeMessage aNodeMessage) {}

	public boolean isConnected() {
		return iConnected;
	}

	/**
	 * Sets the connection state; the node is stopped when disconnected
	 * @param aConnected
	 */
	public void setConnected(boolean aConnected) {
		iConnected = aConnected;
		// Disconnecting always stops the node and closes the socket.
		if(!iConnected)
			stopNode();
	}

	public class PingThread extends Thread {
		
		private Node iNode;
		private int iDelay;
		
		public PingThread(Node aNode, int aDelay) {
			iNode = aNode;
			iDelay = aDelay;
		}
		

		public void run() {
			// This loop never ends; an interrupt only cuts the current sleep short.
			while(true) {
				try {
					sleep(iDelay);
				} catch (InterruptedException e) {}
				iNode.sendPing();
			}
		}
	}

	/**
	 * @return the iNodeServerAddress
	 */
	public synchronized String getNodeServerAddress() {
		return iNodeServerAddress;
	}

	/**
	 * @return the iPort
	 */
	public synchronized int getPort() {
		return iPort;
	}

	/**
	 * @return the iActive
	 */
	public synchronized boolean isActive() {
		return iActive;
	}

	/**
	 * @param aActive the iActive to set
	 */
	public synchronized void setActive(boolean aActive) {
		iActive = aActive;
	}

	/**
	 * Stops this node
	 */
	public void stopNode() {
		// The worker threads are stopped, and listen() is told to end, only if run() created both.
		// The socket is closed in any case.
		if(iReceiver!=null && iDeliverer!=null) {
			iReceiver.stopReceiver();
			iDeliverer.stopDeliverer();
			iAlive = false;
		}
		// May run twice, here and in run()'s finally; closing an already closed Socket has no
		// effect.
		closeConnection();
	}
	
	/**
	 * Function called when server connection will be lost
	 */
	public void notifyServerLost() {
		setConnected(false);
	}
	
	/**
	 * Function called when server connection will be established
	 */
	public void notifyServerConnected() {
		setConnected(true);
	}
	
	/**
	 * Build a node identifier
	 * 
	 */
	protected abstract NodeIdentifier buildNodeIdentifier();
	
}
