package Telbetix.smec_s.utility;

import java.util.Hashtable;

/** 
 * Contiene i metodi statici per la gestione dei cronometri
 * 
 */
public class Chronograph {

	// Costanti globali
	private final static String DEFAULT	     					= "CHRONO";
	// Attributi globali
	private static Hashtable<String,Long> iStartTimes			= new Hashtable<String, Long>();
	/**
	 * Every timer lives in iStartTimes and iPartialTimes under the same upper-cased code; a code
	 * counts as active only when both maps hold it.
	 */
	private static Hashtable<String,Long> iPartialTimes			= new Hashtable<String, Long>();
	private static Hashtable<String,String> iLogCodes			= new Hashtable<String, String>();
	
	/** 
	 * Costruttore della classe. In questa classe i metodi sono tutti statici.
	 * Utility.
	 */
	public Chronograph() {
		super();
	} // fine del metodo

	/** 
	 * Attiva un cronometro di default (senza codice)
	 */
	public static synchronized void start() {
		// Starting a timer that is already running overwrites both times, so it behaves exactly
		// like reset.
		start(DEFAULT);
	} // fine metodo	
	
	/** 
	 * Attiva un cronometro con un codice
	 * @param aChronoCode codice del cronometro
	 */
	public static synchronized void start(String aChronoCode) {
		// Codes are upper-cased, so "pippo" and "PIPPO" name the same timer; a null code throws
		// NullPointerException.
		String vCode = aChronoCode.toUpperCase();
		long vTime = System.currentTimeMillis();
		// Creo i riferimenti 
		// Tempo iniziale del cronometro
		iStartTimes.put(vCode, new Long(vTime));
		// Tempo parziale del cronometro
		iPartialTimes.put(vCode, new Long(vTime));
	} // fine metodo	

	/** 
	 * Legge il tempo assoluto trascorso del cronometro regolare
	 * @return millisecondi trascorsi
	 */
	public static synchronized long getAbsoluteElapsedTime() {
		return getAbsoluteElapsedTime(DEFAULT);
	} // fine metodo	

	/** 
	 * Legge il tempo assoluto trascorso
	 * @param aChronoCode codice del cronometro
	 * @return millisecondi trascorsi
	 */
	public static synchronized long getAbsoluteElapsedTime(String aChronoCode) {
		// Returns -1 when the timer was never started or has been stopped, which the print methods
		// report as not active.
		String vCode = aChronoCode.toUpperCase();
		// Controllo se il cronometro è attivo
		if (!iStartTimes.containsKey(vCode) || !iPartialTimes.containsKey(vCode)) 
			return -1;
		// Only a stored start time of -1 leads to the 0 return below; start and reset never store
		// -1.
		long vStartTime = iStartTimes.get(vCode).longValue();
		if (vStartTime != -1) { 
			// Cronometro attivo
		    // Calcolo tempo che è passato
		    long vEndTime = System.currentTimeMillis();
		    // Imposto tempo assoluto in ms 
		    return vEndTime - vStartTime;
		} // fine di if
		else
			return 0;
	} // fine metodo
	
	/** 
	 * Legge il tempo parziale trascorso
	 * @return millisecondi trascorsi
	 */
	public static synchronized long getPartialElapsedTime() {
		return getPartialElapsedTime(DEFAULT);
	} // fine metodo	

	/** 
	 * Legge il tempo parziale trascorso
	 * @param aChronoCode codice del cronometro
	 * @return millisecondi trascorsi
	 */
	public static synchronized long getPartialElapsedTime(String aChronoCode) {
		// Reading the partial time also moves the partial mark to now, so two calls measure
		// consecutive laps: marks at 1000 and 3500 ms give 2500, and a call at 4000 ms then gives
		// 500.
		long vEndTime, vParzTime, vDelta;
		String vCode = aChronoCode.toUpperCase();
		// Controllo se il cronometro è attivo
		if (!iStartTimes.containsKey(vCode) || !iPartialTimes.containsKey(vCode)) 
			return -1;
		long vStartTime = iStartTimes.get(vCode).longValue();
		vParzTime = iPartialTimes.get(vCode).longValue();
		if (vStartTime != -1) { 
			// Cronometro attivo: calcolo tempo che è passato
			vEndTime = System.currentTimeMillis();
			vDelta = vEndTime - vParzTime;
		    // Imposto nuovo tempo parziale
		    iPartialTimes.put(vCode, new Long(vEndTime));
		    return vDelta;
		} // fine di if
		else
			return 0;
	} // fine metodo
	
	/** 
	 * Scrive nel log il tempo parziale trascorso del cronometro regolare
	 * @param aText testo da scrivere accanto al risultato del cronometraggio
	 */
	public static synchronized void printPartialTime(String aText) {
		printPartialTime(DEFAULT, aText);
	} // fine metodo	

	/** 
	 * Scrive nel log il tempo parziale trascorso
	 * @param aChronoCode codice del cronometro
	 * @param aText testo da scrivere accanto al risultato del cronometraggio
	 */
	public static synchronized void printPartialTime(String aChronoCode, String aText) {
		// The lap is read before the message is built, so printing also restarts the partial mark
		// for this code.
		long vParzTime = getPartialElapsedTime(aChronoCode);
		String vCode = aChronoCode.toUpperCase();
		String vMsg = "";
		if (vParzTime != -1) { 
			vMsg = (vCode.equals(DEFAULT)?"(Chronometer) ":"(Cronometer " + vCode + ") ") + aText + " : " + vParzTime;
		} // fine di if
		else {
			vMsg = (vCode.equals(DEFAULT)?"(Chronometer) ":"(Cronometer " + vCode + ") ") + "Print part. time failed: chronometer not active"; 
		} // fine di else
		// Messages go to the log code set with setLogCode for this timer; otherwise they go to
		// standard output.
		if (iLogCodes.containsKey(vCode))
			LogManager.log(iLogCodes.get(vCode), vMsg);
		else 
			LogManager.logSYSOUT(vMsg);
	} // fine metodo
	
	/** 
	 * Scrive nel log il tempo assoluto trascorso del cronometro regolare
	 * @param aText testo da scrivere accanto al risultato del cronometraggio
	 */
	public static synchronized void printAbsoluteTime(String aText) {
		printAbsoluteTime(DEFAULT, aText);
	} // fine metodo	

	/** 
	 * Scrive nel log il tempo assoluto trascorso
	 * @param aChronoCode codice del cronometro
	 * @param aText testo da scrivere accanto al risultato del cronometraggio
	 */
	public static synchronized void printAbsoluteTime(String aChronoCode, String aText) {
		long vTime = getAbsoluteElapsedTime(aChronoCode);
		String vCode = aChronoCode.toUpperCase();
		String vMsg = "";
		if (vTime != -1) {
			vMsg = (vCode.equals(DEFAULT)?"(Chronometer) ":"(Cronometer " + vCode + ") ") + aText + " : " + vTime;
		} // fine di if
		else {
			// The default-timer prefix here has no trailing space, unlike the other three
			// messages.
			vMsg = (vCode.equals(DEFAULT)?"(Chronometer)":"(Cronometer " + vCode + ") ") + "Print abs time failed: chronometer not active"; 
		} // fine di else
		if (iLogCodes.containsKey(vCode))
			LogManager.log(iLogCodes.get(vCode), vMsg);
		else 
			LogManager.logSYSOUT(vMsg);
	} // fine metodo
	
	/** 
	 * Ferma il cronometro regolare e restituisce il totale dei millisecondi trascorsi
	 * @return millisecondi trascorsi
	 */
	public static synchronized long stop() {
		return stop(DEFAULT);
	} // fine metodo	

	/** 
	 * Ferma il cronometro e restituisce il tempo trascorso tra set e stop del cronometro
	 * @param aChronoCode codice del cronometro
	 * @return millisecondi trascorsi
	 */
	public static synchronized long stop(String aChronoCode) {
		long vStartTime, vPartialTime;
		String vCode = aChronoCode.toUpperCase();
		// Controllo se il cronometro è attivo
		if (!iStartTimes.containsKey(vCode) || !iPartialTimes.containsKey(vCode)) 
			return -1;
		// The total is read through getAbsoluteElapsedTime before the entries are removed; after
		// that, reads on this code return -1 until it is started again.
		vStartTime = iStartTimes.get(vCode).longValue();
		vPartialTime = iStartTimes.get(vCode).longValue();
		long vTime = getAbsoluteElapsedTime(vCode);
		// Azzero il cronometro
		iStartTimes.remove(vCode);
		iPartialTimes.remove(vCode);
		return vTime;
	} // fine metodo	
	
	/** 
	 * Riavvia il cronometro regolare
	 */
	public static synchronized void reset() {
		reset(DEFAULT);
	} // fine metodo	
		
	/** 
	 * Riavvia il cronometro azzerando tempo iniziale e tempo parziale
	 * @param aChronoCode codice del cronometro
	 */
	public static synchronized void reset(String aChronoCode) {
		String vCode = aChronoCode.toUpperCase();
		long vTime = System.currentTimeMillis();
		// Creo i riferimenti 
		// Tempo iniziale del cronometro
		iStartTimes.put(vCode, new Long(vTime));
		// Tempo parziale del cronometro
		iPartialTimes.put(vCode, new Long(vTime));
	} // fine metodo	

	/** 
	 * Stabilisce un codice di log da associare al cronometraggio di default
	 * @param aLogCode  codice di log
	 */
	public static synchronized void setLogCode(String aLogCode) {
		setLogCode(DEFAULT, aLogCode);
	} // fine metodo		

	/** 
	 * Stabilisce un codice di log da associare al cronometraggio, i messaggi del cronometraggio
	 * vengono scritti su quel log
	 * @param aChronoCode codice del cronometro regolare
	 * @param aLogCode  codice di log
	 */
	public static synchronized void setLogCode(String aChronoCode, String aLogCode) {
		// An empty log code is ignored, so the previous association, or standard output, stays in
		// use.
		if (!StringUtility.isEmptyString(aLogCode)) {
			String vCode = aChronoCode.toUpperCase();
			// The log is initialised before the timer is linked to it, so the first message can
			// already be written there.
			LogManager.init(aLogCode, null, null);
			iLogCodes.put(vCode, aLogCode);
		} // fine di if
	} // fine metodo		

	/** 
	 * Metodo che serve solo a scopi collaudativi
	 * @param args parametri di input, al momento nessuno
	 */
	public static void main(String[] args)
	{
		// Stop is followed by a print to show the not-active message for a stopped timer.
		try {
			start();
			Thread.currentThread().sleep(2000);
			printPartialTime("Prova 1");
			start("PIPPO");
			Thread.currentThread().sleep(2000);
			printPartialTime("Prova 2");
			printPartialTime("PIPPO", "Prova 2");
			Thread.currentThread().sleep(2000);
			stop();
			printPartialTime("Prova 3");
			printPartialTime("PIPPO", "Prova 3");
			reset("PIPPO");
			Thread.currentThread().sleep(2000);
			printPartialTime("PIPPO", "Prova 4 dopo reset");
			stop("PIPPO");
			printPartialTime("PIPPO", "Prova 5 dopo stop");
		}
		catch (InterruptedException vExc) {
			LogManager.error(vExc);
		} // fine di catch

	} // fine metodo
    
} // fine classe
