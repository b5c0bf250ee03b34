package Telbetix.smeui.iotspi.interaction.queue;

import Telbetix.smeui.iotspi.interaction.SPIIoTEventJSONable;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 
 * Example of producer consumer pattern
 * 
 */
public class ProducerConsumerPattern {
	
	public static void main(String args[]) {

		// Creating shared object
		BlockingQueue<SPIIoTEventJSONable> sharedQueue = new LinkedBlockingQueue<>();

		// Creating Producer and Consumer Thread
		Thread prodThread = new Thread(new Producer(sharedQueue));
		// This example consumer gets a null framework, and forwarding needs one.
		Thread consThread = new Thread(new SPIIoTEventConsumer(sharedQueue, null));

		// Starting producer and Consumer thread
		prodThread.start();
		// Both threads share one unbounded queue, and take() blocks the consumer until the
		// producer puts an event.
		consThread.start();

	}

}
