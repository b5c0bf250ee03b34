package Telbetix.smeui.uicommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Telbetix.smec_s.net.standalone.StandaloneNetServer;
import Telbetix.smeui.uicommon.ui5250service.UI5250Service;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import java.lang.reflect.Field;
import java.util.LinkedList;

import org.junit.Test;

public class UIXMLQueueServiceTest {

	/** Rete della sessione che tiene, per coda, i messaggi scritti con la loro chiave */
	private static class KeyedQueuesNetServer extends StandaloneNetServer {
		/**
		 * Queues are keyed by lib/name/key, so a write and a read meet only when all three match;
		 * a plain HashMap, used from one thread here.
		 */
		final java.util.Map<String, LinkedList<String>> iQueues = new java.util.HashMap<String, LinkedList<String>>();

		@Override
		public boolean writeToKeyedQueue(String aSessionID, String aQueueKey, String aQueueLib, String aQueueName, String aValue) {
			LinkedList<String> vQueue = iQueues.get(aQueueLib + "/" + aQueueName + "/" + aQueueKey);
			if (vQueue == null) {
				iQueues.put(aQueueLib + "/" + aQueueName + "/" + aQueueKey, vQueue = new LinkedList<String>());
			}
			return vQueue.add(aValue);
		}

		@Override
		public String readFromKeyedQueue(String aSessionID, String aQueueKey, String aQueueLib, String aQueueName, int aWait) {
			LinkedList<String> vQueue = iQueues.get(aQueueLib + "/" + aQueueName + "/" + aQueueKey);
			// aWait is ignored: a missing or empty queue answers null at once.
			return vQueue == null ? null : vQueue.poll();
		}
	}

	@Test
	public void requestAndAnswerTravelOnTheKeyedQueuesOfTheSessionNetServer() throws Exception {
		KeyedQueuesNetServer vNet = new KeyedQueuesNetServer();
		String vKey = openSessionOn(vNet);
		try {
			UIXMLQueueService vService = new UIXMLQueueService();
			vService.setTipoMessaggio("JS");
			vService.setProgramma("EXB");
			vService.setFunzione("JASER_01");
			vService.setMetodo("CFG.LIS");
			vService.writeOnQueueWithBlocks(vKey, "ECTS1", true);
			// This request fits in one message on the ECTS1 queue.
			assertEquals(1, vNet.iQueues.get(UIBaseQueueService.QUEUE_LIB + "/ECTS1/" + vKey).size());

			// The answer header ("FINE" and "JS", each padded to ten characters, then "1") comes
			// before the XML, and the reader must strip it, returning only <a/>.
			vNet.writeToKeyedQueue(null, vKey, UIBaseQueueService.QUEUE_LIB, "ESTC1", "FINE      JS        1<a/>");
			assertEquals("<a/>", vService.ciclicXmlReadFromQueue(vKey, "ESTC1", 5).getXml());
		} finally {
			// The transaction is closed in finally so that it does not carry over into the next
			// test.
			SessionManager.getInstance().closeTransaction();
		}
	}

	/** A 5250 buffer longer than one message goes in blocks of at most 25000 characters, its text as it was. */
	@Test
	public void a5250BufferIsSentInBlocksWithinTheMessageSize() throws Exception {
		KeyedQueuesNetServer vNet = new KeyedQueuesNetServer();
		String vKey = openSessionOn(vNet);
		try {
			// 30005 characters, more than one message holds, so the buffer must be split; the
			// bracketed tail checks that special characters arrive unchanged.
			String vData = new String(new char[30000]).replace('\0', 'A') + " [*] ";
			// The header is padded to 69 characters and every block repeats it, so it is cut off
			// before the blocks are joined: each block carries at most 24931 data characters, so
			// 30005 need two.
			new UI5250Service().writeOnQueue(vKey, "ECTS1", String.format("%-69s", "FINE") + vData);
			StringBuilder vSent = new StringBuilder();
			for (String vMessage : vNet.iQueues.get(UIBaseQueueService.QUEUE_LIB + "/ECTS1/" + vKey)) {
				assertTrue(vMessage.length() <= 25000);
				vSent.append(vMessage.substring(69));
			}
			assertEquals(vData, vSent.toString());
		} finally {
			SessionManager.getInstance().closeTransaction();
		}
	}

	/** Opens a session whose net server is aNet and a transaction on it; returns the session's key. */
	private static String openSessionOn(KeyedQueuesNetServer aNet) throws Exception {
		// The session's private iNetServer is replaced by reflection, so its queue traffic goes to
		// the in-memory server.
		LoocupSession vSession = SessionManager.getInstance().createSession("localhost", "usr", "pwd", "01", false, null);
		Field vField = LoocupSession.class.getDeclaredField("iNetServer");
		vField.setAccessible(true);
		vField.set(vSession, aNet);
		String vKey = vSession.getClientSessionID();
		SessionManager.getInstance().openTransaction(vKey);
		return vKey;
	}
}
