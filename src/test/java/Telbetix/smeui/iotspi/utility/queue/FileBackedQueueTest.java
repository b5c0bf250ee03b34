package Telbetix.smeui.iotspi.utility.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import Telbetix.smeui.iotspi.interaction.IoTEventConverter;
import Telbetix.smeui.iotspi.interaction.SPIIoTEvent;
import Telbetix.smeui.iotspi.interaction.SPIIoTEventJSONable;

import java.io.File;

import org.junit.Test;

public class FileBackedQueueTest {

	@Test
	public void queuedEventsSurviveReopeningTheFileInOrder() throws Exception {
		File vFile = File.createTempFile("iotspi", ".queue");
		// The file is deleted so that the queue starts from no file at all and creates it itself.
		vFile.delete();
		vFile.deleteOnExit();
		FileBackedQueue<SPIIoTEventJSONable> vQueue = new FileBackedQueue<SPIIoTEventJSONable>(vFile, new IoTEventConverter());
		SPIIoTEvent vFirst = new SPIIoTEvent("N1.S1.SUB1", 1000L, 1);
		vFirst.setData("Temp", "21,5");
		vQueue.add(new SPIIoTEventJSONable(vFirst));
		vQueue.add(new SPIIoTEventJSONable("N1.S1.SUB2"));

		// A second queue on the same path must read back what the first wrote: count, order, data,
		// timestamp and quality.
		FileBackedQueue<SPIIoTEventJSONable> vReopened = new FileBackedQueue<SPIIoTEventJSONable>(new File(vFile.getPath()), new IoTEventConverter());
		assertEquals(2, vReopened.size());
		SPIIoTEventJSONable vHead = vReopened.peek();
		assertEquals("N1.S1.SUB1", vHead.getSourceSubId());
		assertEquals("21,5", vHead.getDataTable().get("Temp"));
		assertEquals(Long.valueOf(1000L), vHead.getTimestamp());
		assertEquals(Integer.valueOf(1), vHead.getQuality());
		vReopened.remove();
		assertEquals("N1.S1.SUB2", vReopened.peek().getSourceSubId());
		vReopened.remove();
		// Once both events are removed, peek answers null rather than throwing.
		assertNull(vReopened.peek());
	}
}
