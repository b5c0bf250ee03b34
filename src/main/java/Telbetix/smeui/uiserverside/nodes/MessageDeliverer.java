package Telbetix.smeui.uiserverside.nodes;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uimainmodule.MainApplication;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * This instance extends a Thread. 
 * <br>It takes a messages queue and an output stream
 * to send messages on the net.
 * <br>Every send request is inserted into the queue and asynchronously the deliverer
 * removes them and sends them down the ObjectOutputStream. 
 *
 */
public class MessageDeliverer extends Thread {

	protected Thread iParentThread;
	protected Queue iMessageQueue;
	protected ObjectOutputStream iOutputObjStream;
	
	private boolean iAlive = true;	
	
	public MessageDeliverer(Thread aParentThread, Queue aMessageQueue, ObjectOutputStream aObjOutputStream) {
		iParentThread = aParentThread;
		iMessageQueue = aMessageQueue;
		iOutputObjStream = aObjOutputStream;
	}

	/**
	 * Sends queued messages until stopDeliverer() is called or a write fails.
	 */
	public void run() {
		try {
			while(iAlive) {
				NodeMessage vMessage = (NodeMessage)iMessageQueue.remove();
				Print("Spedisco: "+vMessage);
				iOutputObjStream.writeObject(vMessage);
				// reset() clears the stream's record of objects already written, so a resent
				// object is written out again rather than as a back-reference.
				iOutputObjStream.reset();
			}
		} catch (IOException e) {
			//Error
		}
	}
	
	protected void Print(String s) {
		if(MainApplication.DEBUG) {
			LogManager.logSYSOUT("("+iParentThread.getName()+"): "+s);
		}
	}

	public void stopDeliverer() {
		iAlive = false;
		try {
			iOutputObjStream.close();
		} catch (IOException vExc) {
			LogManager.error(vExc);
		}
	}
	
}
