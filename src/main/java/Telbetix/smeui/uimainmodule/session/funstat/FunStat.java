/*
 * Holds one statistics snapshot taken at a record time, either for a single session or globally,
 * with cumulative and partial counts and times of executions plus wait times. The constructor
 * fixes the record time, the type label and, from a SessionStat, the session identity fields;
 * counts, times and the active-session count arrive later through setters. String getters render
 * these values for output, and the average getters divide times by counts, giving an empty string
 * when the count is zero.
 */
package Telbetix.smeui.uimainmodule.session.funstat;

import Telbetix.smeui.uimainmodule.session.stat.SessionStat;

import java.util.Date;

public class FunStat {
	private long iRecordTime;
	private int iActiveSessCount;
	
	private int iNumTotFun;
	private long iTotalTimeFun;
	private int iNumParzFun;
	private long iParzTimeFun;
	
	private String sessionID;
	private String server;
	private String user;
	private String env;
	private String jobNumber;
	private String type;
	
	/**
	 * Wait sums have no counts of their own; their averages below divide by the function counts
	 * iNumTotFun and iNumParzFun.
	 */
	private long iTempoTotaleWaitService;
	private long iTempoParzialeWaitService;
		
	/**
	 * A null SessionStat leaves every identity field empty, which getType later reads as a global
	 * record.
	 */
	public FunStat(long aRecordTime, SessionStat ls, String type) {
		iRecordTime = aRecordTime;
		if (ls != null) {
			sessionID = ls.getClientSessionID();
			server = ls.getAs400();
			user = ls.getUser();
			env = ls.getEnv();
			jobNumber = ls.getJobNumber();
		} else {
			sessionID = "";
			server = "";
			user = "";
			env = "";
			jobNumber="";
		}
		this.type = type;
	}
	
	public String getEnv() {
		return env;
	}
	
	public void setEnv(String env) {
		this.env = env;
	}
	
	public String getSessionID() {
		return sessionID;
	}
	
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
	
	public String getServer() {
		return server;
	}
	
	public void setServer(String server) {
		this.server = server;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
	
	public String getJobNumber() {
		return jobNumber;
	}

	public void setJobNumber(String jobNumber) {
		this.jobNumber = jobNumber;
	}
	
	public int getNumTotFun() {
		return iNumTotFun;
	}
	
	public void setNumTotFun(int aNumTotaleEsecuzioneFun) {
		this.iNumTotFun = aNumTotaleEsecuzioneFun;
	}
	
	public long getRecordTime() {
		return iRecordTime;
	}

	public int getActiveSessCount() {
		return iActiveSessCount;
	}

	public void setActiveSessCount(int aActiveSessCount) {
		this.iActiveSessCount = aActiveSessCount;
	}

	public long getTotalTimeFun() {
		return iTotalTimeFun;
	}

	public void setTotalTimeFun(long aTotalTimeFun) {
		this.iTotalTimeFun = aTotalTimeFun;
	}

	public int getNumParzFun() {
		return iNumParzFun;
	}

	public void setNumParzFun(int aNumParzFun) {
		this.iNumParzFun = aNumParzFun;
	}

	public long getParzTimeFun() {
		return iParzTimeFun;
	}

	public void setParzTimeFun(long aParzTimeFun) {
		this.iParzTimeFun = aParzTimeFun;
	}

	/**
	 * Integer division truncates: iParzTimeFun 1000 over iNumParzFun 3 yields "333"; a zero count
	 * yields "" instead of dividing.
	 */
	public String getMediaParzialeStr() {
		String vRet = "";
		if (iNumParzFun > 0) {
			long parzialeMedia = iParzTimeFun / iNumParzFun;
			vRet = String.valueOf(parzialeMedia);
		} 
		return vRet;
	}	
	
	public String getMediaTotaleStr() {
		String vRet = "";
		if (iNumTotFun > 0) {
			long totMedia = iTotalTimeFun / iNumTotFun;
			vRet = String.valueOf(totMedia);
		} 
		return vRet;
	}
	
	public String getRecordTimeStr() {
		return String.valueOf(iRecordTime);
	}
	
	/**
	 * Treats iRecordTime as milliseconds since the epoch.
	 */
	public Date getDate() {
		return new Date(iRecordTime);
	}
	
	/**
	 * sessionID must be non-null here; an empty one marks a global record, so type "X" gives
	 * "GLOB_X", otherwise "SES_X".
	 */
	public String getType() {
		String vRet;
		if (sessionID.length() == 0) 
			vRet = "GLOB_" + type;
		else
			vRet = "SES_" + type;
		return vRet;
	}
	
	public String getActiveSessCountStr() {
		return String.valueOf(iActiveSessCount);
	}
	
	public String getNumTotFunStr() {
		return String.valueOf(iNumTotFun);
	}
	
	public String getTotalTimeFunStr() {
		return String.valueOf(iTotalTimeFun);
	}
	
	public String getNumParzFunStr() {
		return String.valueOf(iNumParzFun);
	}
	
	public String getParzTimeFunStr() {
		return String.valueOf(iParzTimeFun);
	}

	public void setTotalTimeWait(long aTempoTotaleWaitService) {
		iTempoTotaleWaitService = aTempoTotaleWaitService;
	}
	
	public String getTotalWaitTimeStr() {
		return String.valueOf(iTempoTotaleWaitService);
	}
	
	/**
	 * Shares the denominator of getMediaTotaleStr, e.g. 600 wait over 4 executions gives "150"; a
	 * zero count gives "".
	 */
	public String getMediaTotaleWaitStr() {
		String vRet = "";
		if (iNumTotFun > 0) {
			long totMedia = iTempoTotaleWaitService / iNumTotFun;
			vRet = String.valueOf(totMedia);
		} 
		return vRet;
	}

	public void setParzTimeWait(long aTempoParzialeWaitService) {
		iTempoParzialeWaitService = aTempoParzialeWaitService;
	}
	
	public String getParzialeWaitTimeStr() {
		return String.valueOf(iTempoParzialeWaitService);
	}
	
	/**
	 * Partial wait over the partial execution count, truncated the same way; zero count gives "".
	 */
	public String getMediaParzialeWaitStr() {
		String vRet = "";
		if (iNumParzFun > 0) {
			long parzialeMedia = iTempoParzialeWaitService / iNumParzFun;
			vRet = String.valueOf(parzialeMedia);
		} 
		return vRet;
	}
}
