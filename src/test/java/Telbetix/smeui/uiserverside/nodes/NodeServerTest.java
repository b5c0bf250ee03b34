package Telbetix.smeui.uiserverside.nodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import org.junit.After;
import org.junit.Test;

/**
 * The node server started by its own main relays messages between the nodes that log in to it,
 * refuses a second node with a name already connected, and its nodes learn when it drops them.
 */
public class NodeServerTest {

	/**
	 * Found among running threads after main starts it, so tearDown can stop it.
	 */
	private NodeServer iServer;

	/** A node that keeps what the server hands it */
	public static class TestNode extends Node {
		public final LinkedBlockingQueue<NodeMessage> iReceived = new LinkedBlockingQueue<NodeMessage>();

		public TestNode(String aName, int aPort) throws IOException {
			super(aName, "localhost", aPort);
			// init logs the node in and throws IOException if the server refuses it, as for a
			// duplicate name. The thread starts only after that. It is a daemon so it cannot keep
			// the JVM alive.
			init();
			setDaemon(true);
			start();
		}

		@Override
		protected void handleMessage(NodeMessage aNodeMessage) {
			// This runs on the node's own thread. The blocking queue hands messages over to the
			// test thread.
			iReceived.add(aNodeMessage);
		}

		@Override
		protected NodeIdentifier buildNodeIdentifier() {
			NodeIdentifier vId = new NodeIdentifier();
			vId.setNodeName(iNodeName);
			vId.setAliasName(iNodeName);
			return vId;
		}
	}

	@After
	public void tearDown() {
		// iServer stays null if no matching server thread was found.
		if (iServer != null) {
			iServer.disconnectAllNodes();
			iServer.closeSocketServer();
		}
		// Closed here as well, since the test opens a transaction on its session.
		SessionManager.getInstance().closeTransaction();
	}

	@Test
	public void nodesTalkThroughTheServerStartedByItsMain() throws Exception {
		int vPort;
		// The OS picks a free port, and closing the socket frees it for the server.
		try (ServerSocket vFree = new ServerSocket(0)) {
			vPort = vFree.getLocalPort();
		}
		// a node keeps its name in a session variable
		LoocupSession vSession = SessionManager.getInstance().createSession("localhost", "usr", "pwd", "01", false, null);
		SessionManager.getInstance().openTransaction(vSession.getClientSessionID());
		// main does not return the server. It is found among live threads by type and by its name
		// "NetServer on port <port>".
		NodeServer.main(new String[] { String.valueOf(vPort) });
		for (Thread vThread : Thread.getAllStackTraces().keySet()) {
			if (vThread instanceof NodeServer && vThread.getName().equals("NetServer on port " + vPort)) {
				iServer = (NodeServer) vThread;
			}
		}

		TestNode vA = new TestNode("NODEA", vPort);
		TestNode vB = new TestNode("NODEB", vPort);
		// B's arrival is announced to A
		NodeMessage vNew = vA.iReceived.poll(10, TimeUnit.SECONDS);
		assertEquals(NodeServer.NEWNODE_NOTIFY, vNew.getOperationCode());
		assertEquals("NODEB", vNew.getMsgContent());

		vA.sendMessage("NODEB", "ciao da A");
		NodeMessage vMsg = vB.iReceived.poll(10, TimeUnit.SECONDS);
		assertEquals(NodeServer.MESSAGE, vMsg.getOperationCode());
		assertEquals("NODEA", vMsg.getSource());
		assertEquals("ciao da A", vMsg.getMsgContent());

		// a function sent again after a change arrives changed
		UIFunInputStructure vFun = UIFunInputStructure.getFunInputStructure("F(INT;BC_CLIENT;CMD.EXIT)");
		vA.sendMessage("NODEB", NodeServer.COMMAND, vFun);
		assertEquals("CMD.EXIT", ((UIFunInputStructure) vB.iReceived.poll(10, TimeUnit.SECONDS).getMsgContent()).getMetodo());
		vFun.setMetodo("CMD.KILL");
		vA.sendMessage("NODEB", NodeServer.COMMAND, vFun);
		assertEquals("CMD.KILL", ((UIFunInputStructure) vB.iReceived.poll(10, TimeUnit.SECONDS).getMsgContent()).getMetodo());

		// A message to a node that is not connected comes back to the sender as NOSUCHNODE_ERROR.
		vA.sendMessage("NODEX", "a nessuno");
		assertEquals(NodeServer.NOSUCHNODE_ERROR, vA.iReceived.poll(10, TimeUnit.SECONDS).getOperationCode());

		try {
			// Names compare ignoring case: "nodea" is refused while NODEA is connected. The
			// IOException message starts with NODE_ALREADY_EXIST_ERROR_CODE.
			new TestNode("nodea", vPort);
			fail("a second node named NODEA was accepted");
		} catch (IOException exc) {
			assertTrue(exc.getMessage(), exc.getMessage().startsWith(Node.NODE_ALREADY_EXIST_ERROR_CODE));
		}

		iServer.disconnectAllNodes();
		// Nodes notice the drop on their own threads. Wait up to 10 s, checking every 50 ms.
		long vEnd = System.currentTimeMillis() + 10000;
		while ((vA.isConnected() || vB.isConnected()) && System.currentTimeMillis() < vEnd) {
			Thread.sleep(50);
		}
		assertFalse(vA.isConnected());
		assertFalse(vB.isConnected());
	}
}
