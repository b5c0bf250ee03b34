/*
 * Forwards queued field events one at a time. Each run looks at the head of a file-backed queue
 * without taking it, passes it to the framework's forwardEventToDestination with retries, and
 * removes it only when a non-empty answer comes back. If the head cannot be read, the framework's
 * event error mode decides what happens: either one queue reload and then deletion, or freezing
 * the framework and stopping the thread. The framework must be set with setFrameWork before run,
 * since both paths use its statistics and session.
 */
package Telbetix.smeui.iotspi.interaction.queue;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.iotspi.SPIIoTFramework;
import Telbetix.smeui.iotspi.interaction.SPIIoTEventJSONable;
import Telbetix.smeui.iotspi.utility.queue.FileBackedQueue;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import java.io.IOException;
import java.util.HashMap;

/**
 * 
 * Consumer of the Tape Queue of field events to be transmitted
 * 
 */
public class SPIIoTEventConsumerTape implements Runnable {
	
	private final FileBackedQueue<SPIIoTEventJSONable> iEventQueue;
	private SPIIoTFramework iFrameWork = null;
	/**
	 * Set after a reload caused by an unreadable head and cleared whenever a head is read, so a
	 * second failure in a row deletes that entry.
	 */
	private boolean iEventQueueReloaded = false;
	
	/**
	 * 
	 * @param aFieldEventQueue
	 * 
	 */
	public SPIIoTEventConsumerTape(FileBackedQueue<SPIIoTEventJSONable> aFieldEventQueue) {
		iEventQueue = aFieldEventQueue;
	}

	@Override
	public void run() {
		long t0 = System.currentTimeMillis();
		SPIIoTEventJSONable vEvent = null;
		try {
			// Peek leaves the event in the queue so it survives a failed forward. Any error while
			// reading is logged with the queue size and leaves vEvent null.
			vEvent = iEventQueue.peek();
		} catch (Throwable vEx) {
			int vQueueSize = iEventQueue.size();
			LogManager.error(LogManager.LOGGER.IOTSPI, "Errore in estrazione evento dalla coda presenti " + vQueueSize + ":  " + vEx.getLocalizedMessage());
		}
		if (vEvent != null) {
			iEventQueueReloaded = false;
			String vJSonEvent = null;
			try {
				vJSonEvent = vEvent.toJSON();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			int vQueueSize = iEventQueue.size();
			if (vJSonEvent != null) {
				LogManager.info(LogManager.LOGGER.IOTSPI, "Rilevato evento in coda [ 1/" + vQueueSize + "]. Tril: " + (System.currentTimeMillis() - t0) + "ms evento: " + vJSonEvent);
			} else {
				LogManager.warn(LogManager.LOGGER.IOTSPI, "Rilevato evento in coda [ 1/" + vQueueSize + "]. Tril: " + (System.currentTimeMillis() - t0) + "ms evento: NULLO");
			}
			long t1 = System.currentTimeMillis();
			String vResult = manageEvent(vEvent);
			LogManager.info(LogManager.LOGGER.IOTSPI, "manageEvent Tmng: " + (System.currentTimeMillis() - t1) + "ms ");
			// An empty answer counts as a failure even though manageEvent stopped retrying on it,
			// so the event stays at the head and is tried again on the next run.
			if (StringUtility.isNotEmpty(vResult)) {
				iEventQueue.remove();
				getFrameWork().getStatisticalUtility().addConsumedEvent();
				StringBuilder b = new StringBuilder("Evento processato correttamente, lo rimuovo dalla coda. Ttot: ").append((System.currentTimeMillis() - t0)).append(" ms");
				LogManager.info(LogManager.LOGGER.IOTSPI, b.toString());	
				System.out.println(vResult);
			} else {
				getFrameWork().getStatisticalUtility().addErrorEvent();
				StringBuilder b = new StringBuilder("Evento non processato. Mantengo evento nella coda. Ttot: ").append((System.currentTimeMillis() - t0)).append(" ms.");
				b.append(" Risposta server: ").append(vResult);
				LogManager.warn(LogManager.LOGGER.IOTSPI, b.toString());
			}
		} else if (vEvent == null && iEventQueue.size() > 0) {
			iFrameWork.getStatisticalUtility().addErrorEvent();//Conto 1 errore in modo residuale
			// Any mode other than FREEZE recovers: the first time, the queue is reloaded; on the
			// next run, the entry is dropped if it is still unreadable.
			if (!"FREEZE".equalsIgnoreCase(getFrameWork().getEventErrorMode())) {
				if (iEventQueueReloaded) {
					LogManager.error(LogManager.LOGGER.IOTSPI, "Evento inconsistente. Reload della coda già effettuato. Elimino evento nella coda. Ttot: " + (System.currentTimeMillis() - t0) + "ms.");
					iEventQueue.remove();
				} else if (iFrameWork != null) {
					LogManager.error(LogManager.LOGGER.IOTSPI, "Evento inconsistente. Tentativo di reload della coda. Elimino evento nella coda. Ttot: " + (System.currentTimeMillis() - t0) + "ms.");
					getFrameWork().reloadEventQueue(); //Tento di ricaricare la coda
					iEventQueueReloaded = true;
				}
			} else {
				LogManager.error(LogManager.LOGGER.IOTSPI, "Evento inconsistente. Impostato EVENT_ERROR_MODE= " + getFrameWork().getEventErrorMode() + ". Stoppo il consumatore. Riattivare con Realod del provider. Ttot: " + (System.currentTimeMillis() - t0) + "ms.");
				getFrameWork().freezeFrameWork();
				Thread.currentThread().stop();
			}
		}
	}
	
	public LoocupSession getSession() {
		return iFrameWork.getSession();
	}
	
	public SPIIoTFramework getFrameWork() {
		return iFrameWork;
	}

	/**
	 * 
	 * @param aFrameWork
	 * 
	 */
	public void setFrameWork(SPIIoTFramework aFrameWork) {
		iFrameWork = aFrameWork;
	}

	/**
	 * 
	 * Inoltra l'evento a destinazione, ritentando in caso di risposta nulla
	 * 
	 * @param aEvent
	 * @return risposta del server, null se non inoltrato
	 * 
	 */
	public String manageEvent(SPIIoTEventJSONable aEvent) {
		String vRet = null;
		
		HashMap<String, String> vEventDataTable = aEvent.getDataTable();
		String vSourceSubId = aEvent.getSourceSubId();
		Long vEventTimestamp = aEvent.getTimestamp();
		Integer vQuality = aEvent.getQuality();
		
		if (iFrameWork != null) {
			boolean vLoopExit = false;
			//TODO: Parametrizzare la configurazione dei ritentivi o ricavarlo dal periodo imposto dal sensore???
			long vRepeatPeriodMillis = iFrameWork.getEventRateMillisPeriod() / 10; //riprovo per 10 volte durante l'attesa dell'evento 
												  //se va a vuoto (errore!), provo solo 10 volte a rispedire l'evento e poi mollo!
			int vIter = 1;
			// Each pass opens a transaction for the session's client id around the forward call.
			// The loop ends on a non-null answer or once vIter passes 10. If every answer is null,
			// that makes 11 calls and 10 sleeps; for example, an event period of 5000 ms gives 500
			// ms between tries.
			while (!vLoopExit) {
				try {
					String vSessionId = getSession().getClientSessionID();
					LogManager.debug(LogManager.LOGGER.IOTSPI, "Imposto SessionId= " + vSessionId + " per l'inoltro elemento");
					SessionManager.getInstance().openTransaction(vSessionId);
					vRet = iFrameWork.forwardEventToDestination("SE", "SUB.A37", vSourceSubId, vEventTimestamp, vQuality, vEventDataTable);
					SessionManager.getInstance().closeTransaction();
					vLoopExit = vRet != null || vIter > 10;
					if (!vLoopExit) {
						LogManager.info(LogManager.LOGGER.IOTSPI, "Tentativo " + vIter + " di ripetizione dell'evento");
						vIter++;
						Thread.sleep(vRepeatPeriodMillis);
					}
				} catch (InterruptedException ex) {
					// An interrupted sleep is only logged, and the loop goes on with the count
					// already advanced.
					LogManager.info(LogManager.LOGGER.IOTSPI, ex.getMessage());
				}
			}
		} else {
			LogManager.info(LogManager.LOGGER.IOTSPI, "Framework nullo, impossibile inoltrare evento");
		}
		
		return vRet;
	}

}
