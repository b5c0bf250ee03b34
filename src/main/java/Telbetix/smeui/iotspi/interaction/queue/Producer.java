package Telbetix.smeui.iotspi.interaction.queue;

import Telbetix.smeui.iotspi.interaction.SPIIoTEventJSONable;

import java.util.concurrent.BlockingQueue;

/**
 * 
 * Producer implementation (example of producer consumer pattern)
 * Worker Role: puts field events into the shared queue, waking the consumer.
 * 
 */
public class Producer implements Runnable {

	private static final int EVENTS = 10;

	private final BlockingQueue<SPIIoTEventJSONable> iEventQueue;

	public Producer(BlockingQueue<SPIIoTEventJSONable> aFieldEventQueue) {
		iEventQueue = aFieldEventQueue;
	}

	@Override
	public void run() {
		// Always produces ten events, SUB0 to SUB9, each with "Value" set to its index.
		for (int vI = 0; vI < EVENTS; vI++) {
			try {
				SPIIoTEventJSONable vEvent = new SPIIoTEventJSONable("SUB" + vI);
				vEvent.setData("Value", Integer.toString(vI));
				System.out.println("Produced: " + vEvent.toJSON());
				// put blocks while a bounded queue is full. An interrupt is caught with everything
				// else, and the loop moves on to the next event.
				iEventQueue.put(vEvent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
