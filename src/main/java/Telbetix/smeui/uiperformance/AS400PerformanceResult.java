package Telbetix.smeui.uiperformance;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;

/**
 * Risultato di una prova di prestazioni: connessione, prova, funzione, istanti di inizio e fine
 * (millisecondi) e tempi minimo, massimo e medio di una chiamata.
 */
public class AS400PerformanceResult {

	private final String iCodCon;
	private final String iTestID;
	private final String iNumTest;
	private final UIFunInputStructure iFun;
	private final long iStartTime;
	private final long iEndTime;
	private final double iMinTime;
	private final double iMaxTime;
	private final double iAverageTime;

	/**
	 * Values are stored as given, with no checks. Start and end come from the wall clock, and min,
	 * max and average are per-call durations in ms. The monitor passes 0 for min and average when
	 * it made no calls.
	 */
	public AS400PerformanceResult(String aCodCon, String aTestID, String aNumTest, UIFunInputStructure aFun, long aStartTime, long aEndTime,
			double aMinTime, double aMaxTime, double aAverageTime) {
		iCodCon = aCodCon;
		iTestID = aTestID;
		iNumTest = aNumTest;
		iFun = aFun;
		iStartTime = aStartTime;
		iEndTime = aEndTime;
		iMinTime = aMinTime;
		iMaxTime = aMaxTime;
		iAverageTime = aAverageTime;
	}

	public String getCodCon() {
		return iCodCon;
	}

	public String getTestID() {
		return iTestID;
	}

	public String getNumTest() {
		return iNumTest;
	}

	public UIFunInputStructure getFun() {
		return iFun;
	}

	public long getStartTime() {
		return iStartTime;
	}

	public long getEndTime() {
		return iEndTime;
	}

	public double getMinTime() {
		return iMinTime;
	}

	public double getMaxTime() {
		return iMaxTime;
	}

	public double getAverageTime() {
		return iAverageTime;
	}
}
