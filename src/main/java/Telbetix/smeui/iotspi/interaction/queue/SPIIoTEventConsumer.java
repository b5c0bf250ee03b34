package Telbetix.smeui.iotspi.interaction.queue;

import Telbetix.smeui.iotspi.SPIIoTFramework;
import Telbetix.smeui.iotspi.interaction.SPIIoTEventJSONable;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTEventInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;

/**
 * 
 * Consumer implementation
 * Worker Role: Consumer tries to consume data from shared queues. If there is
 * nothing in the queue it waits for the new field event till it is notified by
 * the producer thread class.
 * 
 * 
 */
public class SPIIoTEventConsumer implements Runnable {
	
	private final BlockingQueue<SPIIoTEventJSONable> iEventQueue;
	private SPIIoTFramework iFrameWork = null;
	
	/**
	 * 
	 * @param aFieldEventQueue
	 * @param aFrameWork
	 * 
	 */
	public SPIIoTEventConsumer(BlockingQueue<SPIIoTEventJSONable> aFieldEventQueue, SPIIoTFramework aFrameWork) {
		iEventQueue = aFieldEventQueue;
		iFrameWork = aFrameWork;
	}

	@Override
	public void run() {
		// Loops for the thread's lifetime; an interrupt is only printed, and the loop goes back to
		// waiting.
		while (true) {
			try {
				// Blocks until an event is available.
				SPIIoTEventInterface vEvent = iEventQueue.take();
				HashMap<String, String> vEventDataTable = vEvent.getDataTable();
				String vSourceSubId = vEvent.getSourceSubId();
				Long vTimestamp = null;
				Integer vQuality = null;
				
				Class vEventClass = null;
				// Timestamp and quality are read by reflection on SPIIoTEvent; if the event is not
				// one, the call fails and both stay null, while a failure after the timestamp
				// leaves only the quality null.
				try {
					vEventClass = Class.forName("Telbetix.smeui.iotspi.interaction.SPIIoTEvent");
					Method vMethod = vEventClass.getMethod("getTimestamp");
					vTimestamp = (Long) vMethod.invoke(vEvent, (Object[])null);
					vMethod = vEventClass.getMethod("getQuality");
					vQuality = (Integer) vMethod.invoke(vEvent, (Object[])null);
				} catch (ClassNotFoundException | SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException ex) {
				}
				
				// Events always go out with source type "SE" and destination "SUB.A37".
				String vResult = iFrameWork.forwardEventToDestination("SE", "SUB.A37", vSourceSubId, vTimestamp, vQuality, vEventDataTable);
				System.out.println(vResult);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}

}
