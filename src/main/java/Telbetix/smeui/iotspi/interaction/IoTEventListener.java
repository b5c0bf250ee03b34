/*
 * Queue listener that prints each added event as JSON, and each removal, to standard output, then
 * prints the current size of the queue after casting it to a file-backed queue.
 */
package Telbetix.smeui.iotspi.interaction;

import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.ObjectQueue;

import java.io.IOException;

/**
 * IoTEventListener: listener di prova che stampa gli inserimenti e le rimozioni
 *                   nella coda di eventi "SPIIoTEventJSONable".
 */
public class IoTEventListener implements ObjectQueue.Listener<SPIIoTEventJSONable> {

	@SuppressWarnings("unchecked")
	@Override
	public void onAdd(ObjectQueue<SPIIoTEventJSONable> aQueue, SPIIoTEventJSONable aEvent) {
		
		try {
			System.out.println("Aggiunto in coda " + aEvent.toJSON());
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// Only a FileObjectQueue supplies the size here, and the cast is unchecked, which is why
		// the warning is suppressed.
		FileObjectQueue<SPIIoTEventJSONable> vQueue = aQueue instanceof FileObjectQueue ? (FileObjectQueue) aQueue : null;
		System.out.println("Coda con " + vQueue.size() + " elementi");

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRemove(ObjectQueue<SPIIoTEventJSONable> aQueue) {
		
		System.out.println("Rimosso elemento da coda.");
		FileObjectQueue<SPIIoTEventJSONable> vQueue = aQueue instanceof FileObjectQueue ? (FileObjectQueue) aQueue : null;
		System.out.println("Coda con " + vQueue.size() + " elementi");

	}

}
