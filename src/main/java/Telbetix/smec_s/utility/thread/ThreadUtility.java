package Telbetix.smec_s.utility.thread;

import java.util.Iterator;
import java.util.Map;

/**
 * Controlli sullo stato dei thread.
 */
public class ThreadUtility {

	/**
	 * true se il thread degli eventi grafici (AWT-EventQueue) e' bloccato in attesa di un lock
	 * o di una notifica, cioe' non sta elaborando eventi.
	 */
	public static boolean isThreadAWTLocked() {
		Map<Thread, StackTraceElement[]> vThreads = Thread.getAllStackTraces();
		for (Iterator<Thread> it = vThreads.keySet().iterator(); it.hasNext();) {
			Thread vThread = it.next();
			if (vThread.getName().startsWith("AWT-EventQueue") && vThread != Thread.currentThread()) {
				Thread.State vState = vThread.getState();
				// In attesa del prossimo evento della coda il thread e' libero, non bloccato
				boolean vIdle = false;
				StackTraceElement[] vStack = vThreads.get(vThread);
				for (int i = 0; i < vStack.length && !vIdle; i++) {
					vIdle = "java.awt.EventQueue".equals(vStack[i].getClassName()) && "getNextEvent".equals(vStack[i].getMethodName());
				}
				if (vState == Thread.State.BLOCKED || vState == Thread.State.WAITING && !vIdle) {
					return true;
				}
			}
		}
		return false;
	}
}
