package Telbetix.smeui.uiperformance;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;

/**
 * Prova di prestazioni: ogni esecuzione chiama la funzione di test il numero di volte indicato e
 * ne misura i tempi. Quando e' programmato, dopo ogni prova passa alla successiva.
 */
public class AS400PerformanceMonitor implements Runnable {

	private final UIFunInputStructure iTestFun;
	private final String iCodCon;
	private final int iNumCall;
	private final long iIntervalMinutes;
	private final int iNumTest;
	private final String iTestID;
	private int iNumProgTest = 1;
	private boolean iScheduled = false;
	private AS400PerformanceResult iResult = null;

	public AS400PerformanceMonitor(UIFunInputStructure aTestFun, String aCodCon, String aNumCall, String aInterval, String aNumTest, String aTestID) {
		iTestFun = aTestFun;
		iCodCon = aCodCon;
		// Missing or non-numeric values fall back to one call, one test and an interval of 0.
		iNumCall = toInt(aNumCall, 1);
		iIntervalMinutes = toInt(aInterval, 0);
		iNumTest = toInt(aNumTest, 1);
		iTestID = aTestID;
	}

	private static int toInt(String aValue, int aDefault) {
		try {
			return aValue == null ? aDefault : Integer.parseInt(aValue.trim());
		} catch (NumberFormatException e) {
			return aDefault;
		}
	}

	public void run() {
		long vStart = System.currentTimeMillis();
		// vMin starts at MAX_VALUE so the first call replaces it. With no calls, min and average
		// are reported as 0 instead.
		double vMin = Double.MAX_VALUE, vMax = 0, vTot = 0;
		for (int vI = 0; vI < iNumCall; vI++) {
			long vCallStart = System.nanoTime();
			// A failed call is logged and still timed, so errors count in the statistics.
			try {
				UIXmlProvider.readXml(iTestFun, true);
			} catch (RuntimeException e) {
				LogManager.error(e);
			}
			// Nanoseconds to milliseconds, e.g. 2,500,000 ns gives 2.5 ms.
			double vMillis = (System.nanoTime() - vCallStart) / 1000000d;
			vMin = Math.min(vMin, vMillis);
			vMax = Math.max(vMax, vMillis);
			vTot += vMillis;
		}
		iResult = new AS400PerformanceResult(iCodCon, iTestID, String.valueOf(iNumProgTest), iTestFun, vStart, System.currentTimeMillis(),
				iNumCall > 0 ? vMin : 0, vMax, iNumCall > 0 ? vTot / iNumCall : 0);
		// Only a scheduled run advances the test number, so the next run's result carries the next
		// number.
		if (iScheduled) {
			LogManager.info("PERF_MON", iTestID + " prova " + iNumProgTest + ": tempo medio " + iResult.getAverageTime() + " ms");
			iNumProgTest++;
		}
	}

	/**
	 * Null until the first run has finished.
	 */
	public AS400PerformanceResult getResult() {
		return iResult;
	}

	public int getNumCall() {
		return iNumCall;
	}

	public int getNumTest() {
		return iNumTest;
	}

	public String getNumProgTest() {
		return String.valueOf(iNumProgTest);
	}

	public void setNumProgTest(String aNumProgTest) {
		iNumProgTest = toInt(aNumProgTest, 1);
	}

	/** L'intervallo tra le prove (indicato in minuti) in millisecondi. */
	public long getIntervalInMillis() {
		// For example, 5 minutes gives 300000 ms.
		return iIntervalMinutes * 60L * 1000L;
	}

	/** Con true la prova gira programmata: ogni esecuzione registra il risultato e passa alla prova successiva. */
	public void setScheduled(boolean aScheduled) {
		iScheduled = aScheduled;
	}
}
