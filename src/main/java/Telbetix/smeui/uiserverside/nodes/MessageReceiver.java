package Telbetix.smeui.uiserverside.nodes;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uimainmodule.MainApplication;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Thread che legge i messaggi in arrivo dallo stream di oggetti e li mette nella coda dei messaggi
 * ricevuti; e' il compagno di MessageDeliverer.
 */
public class MessageReceiver extends Thread {

	protected Thread iParentThread;
	protected Queue iMessageQueue;
	protected ObjectInputStream iInputObjStream;

	private boolean iAlive = true;

	public MessageReceiver(Thread aParentThread, Queue aMessageQueue, ObjectInputStream aObjInputStream) {
		iParentThread = aParentThread;
		iMessageQueue = aMessageQueue;
		iInputObjStream = aObjInputStream;
	}

	public void run() {
		try {
			// readObject blocks, so the loop ends only through an exception. Objects that are not
			// NodeMessage are dropped, and a ClassNotFoundException ends the thread without
			// notifying the node.
			while (iAlive) {
				Object vObj = iInputObjStream.readObject();
				if (vObj instanceof NodeMessage) {
					if (MainApplication.DEBUG) {
						LogManager.logSYSOUT("(" + iParentThread.getName() + "): Ricevo: " + vObj);
					}
					iMessageQueue.add(vObj);
				}
			}
		} catch (IOException e) {
			// Connessione chiusa dal server (non da stopReceiver): il nodo ha perso il server
			if (iAlive && iParentThread instanceof Node) {
				((Node) iParentThread).notifyServerLost();
			}
		} catch (ClassNotFoundException e) {
			LogManager.error(e);
		}
	}

	public void stopReceiver() {
		// Cleared before the stream is closed, so the IOException this close causes in run() is
		// not reported as a lost server.
		iAlive = false;
		try {
			iInputObjStream.close();
		} catch (IOException vExc) {
			LogManager.error(vExc);
		}
	}
}
