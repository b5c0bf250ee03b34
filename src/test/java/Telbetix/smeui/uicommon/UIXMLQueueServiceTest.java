package Telbetix.smeui.uicommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Telbetix.smec_s.net.standalone.StandaloneNetServer;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

public class UIXMLQueueServiceTest {

	/** Le code sono in memoria: quanto e' scritto su una coda si rilegge nello stesso ordine */
	private static class MemoryQueueService extends UIXMLQueueService {
		final List<String> iWritten = new ArrayList<String>();
		final LinkedList<String> iToRead = new LinkedList<String>();

		@Override
		public void writeOnQueue(String aKey, String aQueueName, String aValue) {
			iWritten.add(aValue);
		}

		@Override
		public String readFromQueue(String aKey, String aQueueName, int aWait) {
			return iToRead.poll();
		}
	}

	@Test
	public void longRequestIsSplitAndTheLastBlockIsMarkedEnd() {
		MemoryQueueService vService = new MemoryQueueService();
		vService.setTipoMessaggio("JS");
		vService.setProgramma("EXB");
		vService.setFunzione("JASER_01");
		vService.setMetodo("CFG.LIS");
		StringBuilder vInput = new StringBuilder();
		for (int i = 0; i < UIXMLQueueService.BLOCK_LENGTH; i++) {
			vInput.append('a');
		}
		vService.setInput(vInput.toString());

		vService.writeOnQueueWithBlocks("K", "ECTS1", true);

		assertEquals(2, vService.iWritten.size());
		assertTrue(vService.iWritten.get(0).startsWith(UIXMLQueueService.BLOCK_CONTINUE));
		assertTrue(vService.iWritten.get(1).startsWith(UIXMLQueueService.BLOCK_END));
		StringBuilder vJoined = new StringBuilder();
		for (String vBlock : vService.iWritten) {
			assertTrue(vBlock.length() <= UIXMLQueueService.BLOCK_LENGTH);
			vJoined.append(vBlock.substring(UIXMLQueueService.HEADER_LENGTH));
		}
		assertEquals("F(EXB;JASER_01;CFG.LIS) INPUT(" + vInput + ")", vJoined.toString());
	}

	@Test
	public void answerBlocksAreJoinedUntilTheEndBlock() {
		MemoryQueueService vService = new MemoryQueueService();
		String vHead = "JS        1";
		vService.iToRead.add("CONT      " + vHead + "<a>");
		vService.iToRead.add("FINE      " + vHead + "</a>");
		vService.iToRead.add("FINE      " + vHead + "<other/>");

		UIXmlQueueRead vRead = vService.ciclicXmlReadFromQueue("K", "ESTC1", 5);

		assertEquals("<a></a>", vRead.getXml());
		assertEquals(2, vRead.getBlocks());
	}

	@Test
	public void missingBlockGivesNoAnswer() {
		MemoryQueueService vService = new MemoryQueueService();
		vService.iToRead.add("CONT      JS        1<a>");
		assertNull(vService.ciclicXmlReadFromQueue("K", "ESTC1", 5));
	}

	/** Rete della sessione che tiene, per coda, i messaggi scritti con la loro chiave */
	private static class KeyedQueuesNetServer extends StandaloneNetServer {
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
			return vQueue == null ? null : vQueue.poll();
		}
	}

	@Test
	public void requestAndAnswerTravelOnTheKeyedQueuesOfTheSessionNetServer() throws Exception {
		LoocupSession vSession = SessionManager.getInstance().createSession("localhost", "usr", "pwd", "01", false, null);
		KeyedQueuesNetServer vNet = new KeyedQueuesNetServer();
		Field vField = LoocupSession.class.getDeclaredField("iNetServer");
		vField.setAccessible(true);
		vField.set(vSession, vNet);
		String vKey = vSession.getClientSessionID();
		SessionManager.getInstance().openTransaction(vKey);
		try {
			UIXMLQueueService vService = new UIXMLQueueService();
			vService.setTipoMessaggio("JS");
			vService.setProgramma("EXB");
			vService.setFunzione("JASER_01");
			vService.setMetodo("CFG.LIS");
			vService.writeOnQueueWithBlocks(vKey, "ECTS1", true);
			assertEquals(1, vNet.iQueues.get(UIBaseQueueService.QUEUE_LIB + "/ECTS1/" + vKey).size());

			vNet.writeToKeyedQueue(null, vKey, UIBaseQueueService.QUEUE_LIB, "ESTC1", "FINE      JS        1<a/>");
			assertEquals("<a/>", vService.ciclicXmlReadFromQueue(vKey, "ESTC1", 5).getXml());
		} finally {
			SessionManager.getInstance().closeTransaction();
		}
	}
}
