package Telbetix.smeui.iotspi.utility;

import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Statistiche del framework IOTSPI: eventi arrivati, consumati, inoltrati e in errore, dimensione
 * massima della coda e tempo massimo di risposta del server, per periodo e in totale.
 */
public class SPIIoTFrameworkStatisticalUtility {

	/**
	 * A single instance per JVM.
	 */
	private static SPIIoTFrameworkStatisticalUtility iInstance = null;

	private long iPeriod;
	private Date iPeriodStart = new Date();

	// valori del periodo corrente
	private long iIncoming;
	private long iConsumed;
	private long iOutgoing;
	private long iError;
	private long iMaxQueueSize;
	private long iMaxProcessTime;

	// totali
	private long iTotalIncoming;
	private long iTotalConsumed;
	private long iTotalOutgoing;
	private long iTotalError;
	private long iGlobalMaxQueueSize;
	private long iGlobalMaxProcessTime;

	// storico dei periodi chiusi
	private LinkedHashMap<Date, Long[]> iHistory = new LinkedHashMap<Date, Long[]>();

	private SPIIoTFrameworkStatisticalUtility(long aPeriod) {
		iPeriod = aPeriod;
	}

	/**
	 * @param aPeriod durata in millisecondi di un periodo statistico
	 */
	public static synchronized SPIIoTFrameworkStatisticalUtility getInstance(long aPeriod) {
		// aPeriod counts only on the first call; later calls get the existing instance with its
		// original period.
		if (iInstance == null) {
			iInstance = new SPIIoTFrameworkStatisticalUtility(aPeriod);
		}
		return iInstance;
	}

	public synchronized void addIncomingEvent() {
		iIncoming++;
		iTotalIncoming++;
	}

	public synchronized void addConsumedEvent() {
		iConsumed++;
		iTotalConsumed++;
	}

	public synchronized void addErrorEvent() {
		iError++;
		iTotalError++;
	}

	/**
	 * Only the maximum seen is kept, both for the period and overall.
	 */
	public synchronized void setQueueSize(int aSize) {
		iMaxQueueSize = Math.max(iMaxQueueSize, aSize);
		iGlobalMaxQueueSize = Math.max(iGlobalMaxQueueSize, aSize);
	}

	/**
	 * Registra un inoltro al server e il tempo (ms) impiegato.
	 */
	public synchronized void setEventProcessTime(long aMillis) {
		// Each call counts one outgoing event as well as the time.
		iOutgoing++;
		iTotalOutgoing++;
		iMaxProcessTime = Math.max(iMaxProcessTime, aMillis);
		iGlobalMaxProcessTime = Math.max(iGlobalMaxProcessTime, aMillis);
	}

	private Long[] currentValues() {
		// The order here fixes the indexes used by getResume: 0 arrived, 1 consumed, 2 outgoing, 3
		// errors, 4 queue, 5 time.
		return new Long[] { iIncoming, iConsumed, iOutgoing, iError, iMaxQueueSize, iMaxProcessTime };
	}

	/**
	 * @return inizio del periodo corrente con i valori {arrivati, consumati, inoltrati, errori,
	 *         coda massima, tempo massimo}
	 */
	public synchronized LinkedHashMap<Date, Long[]> getTotalSituation() {
		// Holds the current period only. Totals come from the getTotal methods.
		LinkedHashMap<Date, Long[]> vRet = new LinkedHashMap<Date, Long[]>();
		vRet.put(iPeriodStart, currentValues());
		return vRet;
	}

	/**
	 * Chiude il periodo corrente, se trascorso, portandolo nello storico.
	 */
	public synchronized void manageHistory() {
		Date vNow = new Date();
		// A period closes only when this method is called. With a period of 60000 ms and a call
		// 150000 ms after the start, a single 150 s period is stored.
		if (vNow.getTime() - iPeriodStart.getTime() >= iPeriod) {
			// The history is keyed by the start of the period and keeps every closed period.
			iHistory.put(iPeriodStart, currentValues());
			iIncoming = 0;
			iConsumed = 0;
			iOutgoing = 0;
			iError = 0;
			iMaxQueueSize = 0;
			iMaxProcessTime = 0;
			// The new period starts now, not at the old start plus aPeriod.
			iPeriodStart = vNow;
		}
	}

	private synchronized LinkedHashMap<Date, Long> getResume(int aIndex) {
		LinkedHashMap<Date, Long> vRet = new LinkedHashMap<Date, Long>();
		for (Date vDate : iHistory.keySet()) {
			vRet.put(vDate, iHistory.get(vDate)[aIndex]);
		}
		// Closed periods come first in closing order, with the current open period always last.
		vRet.put(iPeriodStart, currentValues()[aIndex]);
		return vRet;
	}

	public LinkedHashMap<Date, Long> getIncomingEventResume() {
		return getResume(0);
	}

	public LinkedHashMap<Date, Long> getConsumedEventResume() {
		return getResume(1);
	}

	public LinkedHashMap<Date, Long> getOutgoingEventResume() {
		return getResume(2);
	}

	public LinkedHashMap<Date, Long> getErrorEventResume() {
		return getResume(3);
	}

	public LinkedHashMap<Date, Long> getMaxQueueSizeResume() {
		return getResume(4);
	}

	public LinkedHashMap<Date, Long> getMaxEventProcessTimeResume() {
		return getResume(5);
	}

	/**
	 * The totals and the global maxima are never reset by manageHistory.
	 */
	public synchronized Long getTotalIncomingEvents() {
		return iTotalIncoming;
	}

	public synchronized Long getTotalConsumedEvents() {
		return iTotalConsumed;
	}

	public synchronized Long getTotalOutgoingEvents() {
		return iTotalOutgoing;
	}

	public synchronized Long getTotalErrorEvents() {
		return iTotalError;
	}

	public synchronized Long getGlobalMaxQueueSize() {
		return iGlobalMaxQueueSize;
	}

	public synchronized Long getMaxEventProcessTime() {
		return iGlobalMaxProcessTime;
	}
}
