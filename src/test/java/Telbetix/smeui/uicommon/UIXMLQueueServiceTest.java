package Telbetix.smeui.uicommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
}
