/*
 * Accumulates per-session statistics for three kinds of work, functions, services and servlets,
 * alongside identity data copied from a LoocupSession when built. Each kind keeps a cumulative
 * count and time plus a partial count and time; every increment adds to both, and the matching log
 * method writes a tab-separated key="value" line to LogStatManager, passes the same figures to
 * FunStatManager, then zeroes only the partial ones. Partial figures therefore cover the span
 * since the previous log call of that kind, while cumulative ones span the whole session. Services
 * also accumulate wait time in the same two ways.
 */
package Telbetix.smeui.uimainmodule.session.stat;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.log.LogStatManager;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.funstat.FunStatManager;

public class SessionStat  {

	/* Creation time */
	private long creationTime;
	
	/* ConnectionTime time */
	private long connectionTime;
	
	/* Closing time */
	private long closeTime;
	
	/* IsRemote */
	private boolean isRemote;
	
	/* User */
	private String user;
	
	/* As400 */
	private String as400;
	
	/* Environment */
	private String env;
	
	/* Environment Job Number - Server SessionID */
	private String jobNumber;
	
	/* Client Session Id */
	private String clientSessionID;

	private String type;
	
	/**
	 * ls must be non-null; closeTime starts at -1 so isClosed reports false until setCloseTime
	 * stores a positive time.
	 */
	public SessionStat(LoocupSession ls) {
		clientSessionID = ls.getClientSessionID();
		as400 = ls.getServer();
		creationTime = ls.getCreationTime();
		connectionTime = ls.getConnectionTime();
		closeTime = -1;
		isRemote = ls.isLoocupRemoteResourceSession();
		user = ls.getUser();
		env = ls.getEnvironmentCode();
		this.jobNumber = ls.getServerSessionID();
	}
	
	public long getCreationTime() {
		return creationTime;
	}

	public long getConnectionTime() {
		return connectionTime;
	}

	public long getCloseTime() {
		return closeTime;
	}
	
	public boolean isRemote() {
		return isRemote;
	}

	public String getUser() {
		return user;
	}

	public String getAs400() {
		return as400;
	}

	public String getEnv() {
		return env;
	}
	
	public void setCloseTime(long closeTime) {
		this.closeTime = closeTime;
	}
	
	/**
	 * Zero also counts as not closed, since only a positive close time passes.
	 */
	public boolean isClosed() {
		return closeTime > 0;
	}
	
	/* Stato delle FunzioniGestite nella sessione */
	private int totalManagedFun = 0;
	/**
	 * numManagedFun and tempoParzialeEsecuzioneFun are the partial pair cleared by logFunStat;
	 * totalManagedFun and tempoTotaleEsecuzioneFun are never reset in this class.
	 */
	private int numManagedFun = 0;
	private long tempoTotaleEsecuzioneFun = 0;
	private long tempoParzialeEsecuzioneFun = 0;
	
	/**
	 * delta is added unchanged, so its unit is whatever the caller measures; one call counts one
	 * execution in both counters.
	 */
	public void incrementNumManagedFun(long delta) {
		tempoTotaleEsecuzioneFun += delta ;
		tempoParzialeEsecuzioneFun += delta;
		numManagedFun++;
		totalManagedFun++;
	}
	
	public int getTotalManagedFun() {
		return totalManagedFun;
	}
	
	public long getTempoTotaleEsecuzioneFun() {
		return tempoTotaleEsecuzioneFun;
	}
	
	public long getTempoParzialeEsecuzioneFun() {
		return tempoParzialeEsecuzioneFun;
	}
	
	public void resetTempoParzialeEsecuzioneFun() {
		tempoParzialeEsecuzioneFun = 0;
	}
	
	/**
	 * Clears the count only; partial time has its own reset, and logFunStat calls both.
	 */
	public void resetNumManagedFun() {
		numManagedFun = 0;
	}
	
	public int getNumManagedFun() {
		return numManagedFun;
	}
	
	/**
	 * Closes each quoted value and adds a tab separator, so a field comes out as NSES="3" followed
	 * by a tab.
	 */
	private static final String QFS = "\"\t";
	
	/**
	 * Example line: TINFO="LS ", tab, NSES="3", tab, NFUNTOT="4", tab, TTOT="900", tab,
	 * TTOTMEDIA="225", and so on, ending with a tab.
	 */
	protected void logFunStat(long aRecordTime, int aActiveSessCount) {
		String vLevel = "LS ";
		StringBuilder msg = new StringBuilder();
		msg.append("TINFO=\"")
		   .append(vLevel)
		   .append(QFS + "NSES=\"" + aActiveSessCount)
		   .append(QFS + "NFUNTOT=\"" + totalManagedFun)
		   .append(QFS + "TTOT=\"" + tempoTotaleEsecuzioneFun)
		   .append(QFS + "TTOTMEDIA=\"" + getTotMedia())
		   .append(QFS + "NFUN=\"" + numManagedFun)
		   .append(QFS + "TPARZ=\"" + tempoParzialeEsecuzioneFun)
		   .append(QFS + "TPARZMEDIA=\"" + getParzMedia())
		   .append(QFS)
			;
		String vMsg = msg.toString();
		LogStatManager.getInstance().info(LogManager.LOGGER.STAT_TMNGFUN, vMsg, this);// Record in log di statistica su tempo impiegato per gestione delle funzioni in sessione
		// Stores the figures before the resets below, so FunStatManager receives the partial
		// values of the interval that just ended; reversing the order would pass zeros.
		FunStatManager.getInstance().storeFunStat(this, aRecordTime, aActiveSessCount, totalManagedFun, tempoTotaleEsecuzioneFun, numManagedFun, tempoParzialeEsecuzioneFun);
		resetNumManagedFun();
		resetTempoParzialeEsecuzioneFun();
	}

	/**
	 * Partial average with integer division, e.g. 500 over 3 gives "166"; no executions since the
	 * last log gives "".
	 */
	private String getParzMedia() {
		if (numManagedFun > 0) {
			long parzialeMedia = tempoParzialeEsecuzioneFun / numManagedFun;
			
			return ""+parzialeMedia;
		} 
		return "";
	}

	/**
	 * Same as getParzMedia over the cumulative pair, e.g. 900 over 4 gives "225".
	 */
	private String getTotMedia() {
		if (totalManagedFun > 0) {
			long totMedia = tempoTotaleEsecuzioneFun / totalManagedFun;
			
			return ""+totMedia;
		} 
		return "";
	}

	public String getJobNumber() {
		return jobNumber;
	}

	/* Stato dei Service gestiti nella sessione */
	private int totalManagedService = 0;
	/**
	 * Service counters mirror the function ones, with two extra wait sums whose partial part is
	 * cleared together with the partial execution time.
	 */
	private int numManagedService = 0;
	private long tempoTotaleEsecuzioneService = 0;
	private long tempoParzialeEsecuzioneService = 0;
	
	private long tempoTotaleWaitService = 0;
	private long tempoParzialeWaitService = 0;
	
	/**
	 * waitTime is accumulated separately from delta; both go into their total and partial sums,
	 * and one call counts one service.
	 */
	public void incrementNumManagedService(long delta, long waitTime) {
		tempoTotaleEsecuzioneService += delta ;
		tempoParzialeEsecuzioneService += delta;
		numManagedService++;
		totalManagedService++;

		tempoTotaleWaitService += waitTime ;
		tempoParzialeWaitService += waitTime;
	}
	
	public int getTotalManagedService() {
		return totalManagedService;
	}
	
	public long getTempoTotaleEsecuzioneService_() {
		return tempoTotaleEsecuzioneService;
	}
	
	public long getTempoParzialeEsecuzioneService_() {
		return tempoParzialeEsecuzioneService;
	}
	
	public long getTempoTotaleWaitService_() {
		return tempoTotaleWaitService;
	}
	
	public long getTempoParzialeWaitService_() {
		return tempoParzialeWaitService;
	}
	
	/**
	 * Also clears the partial wait sum, keeping it aligned with the partial execution time and
	 * count after logServiceStat.
	 */
	public void resetTempoParzialeEsecuzioneService() {
		tempoParzialeEsecuzioneService = 0;
		tempoParzialeWaitService = 0;
	}
	
	public void resetNumManagedService() {
		numManagedService = 0;
	}
	
	public int getNumManagedService_() {
		return numManagedService;
	}
	
	/**
	 * Wait times are not written into the log line; they reach only storeServiceStat.
	 */
	protected void logServiceStat(long aRecordTime, int aActiveSessCount) {
		String vLevel = "LS ";
		StringBuilder msg = new StringBuilder();
		msg.append("TINFO=\"")
		   .append(vLevel)
		   .append(QFS + "NSES=\"" + aActiveSessCount)
		   .append(QFS + "NServiceTOT=\"" + totalManagedService)
		   .append(QFS + "TTOT=\"" + tempoTotaleEsecuzioneService)
		   .append(QFS + "TTOTMEDIA=\"" + getTotMediaService())
		   .append(QFS + "NService=\"" + numManagedService)
		   .append(QFS + "TPARZ=\"" + tempoParzialeEsecuzioneService)
		   .append(QFS + "TPARZMEDIA=\"" + getParzMediaService())
		   .append(QFS)
			;
		String vMsg = msg.toString();
		LogStatManager.getInstance().info(LogManager.LOGGER.STAT_RXMLT, vMsg, this);// Record in log di statistica su tempo impiegato per gestione delle Service in sessione
		// As in logFunStat, storing precedes the resets so the interval's partial service and wait
		// figures are passed before being zeroed.
		FunStatManager.getInstance().storeServiceStat(this, aRecordTime, aActiveSessCount, totalManagedService, tempoTotaleEsecuzioneService, numManagedService, tempoParzialeEsecuzioneService, tempoTotaleWaitService, tempoParzialeWaitService);
		resetNumManagedService();
		resetTempoParzialeEsecuzioneService();
	}

	private String getParzMediaService() {
		if (numManagedService > 0) {
			long parzialeMedia = tempoParzialeEsecuzioneService / numManagedService;
			
			return String.valueOf(parzialeMedia);
		} 
		return "";
	}

	private String getTotMediaService() {
		if (totalManagedService > 0) {
			long totMedia = tempoTotaleEsecuzioneService / totalManagedService;
			
			return String.valueOf(totMedia);
		} 
		return "";
	}

	/* Stato delle Servlet gestite nella sessione */
	private int totalManagedServlet = 0;
	/**
	 * Servlet counters follow the same total and partial scheme as functions, with no wait time.
	 */
	private int numManagedServlet = 0;
	private long tempoTotaleEsecuzioneServlet = 0;
	private long tempoParzialeEsecuzioneServlet = 0;
	
	public void incrementNumManagedServlet(long delta) {
		tempoTotaleEsecuzioneServlet += delta ;
		tempoParzialeEsecuzioneServlet += delta;
		numManagedServlet++;
		totalManagedServlet++;
	}
	
	public int getTotalManagedServlet() {
		return totalManagedServlet;
	}
	
	public long getTempoTotaleEsecuzioneServlet() {
		return tempoTotaleEsecuzioneServlet;
	}
	
	public long getTempoParzialeEsecuzioneServlet() {
		return tempoParzialeEsecuzioneServlet;
	}
	
	public void resetTempoParzialeEsecuzioneServlet() {
		tempoParzialeEsecuzioneServlet = 0;
	}
	
	public void resetNumManagedServlet() {
		numManagedServlet = 0;
	}
	
	public int getNumManagedServlet() {
		return numManagedServlet;
	}
	
	protected void logServletStat(long aRecordTime, int aActiveSessCount) {
		String vLevel = "LS ";
		StringBuilder msg = new StringBuilder();
		msg.append("TINFO=\"")
		   .append(vLevel)
		   .append(QFS + "NSES=\"" + aActiveSessCount)
		   .append(QFS + "NServletTOT=\"" + totalManagedServlet)
		   .append(QFS + "TTOT=\"" + tempoTotaleEsecuzioneServlet)
		   .append(QFS + "TTOTMEDIA=\"" + getTotMediaServlet())
		   .append(QFS + "NServlet=\"" + numManagedServlet)
		   .append(QFS + "TPARZ=\"" + tempoParzialeEsecuzioneServlet)
		   .append(QFS + "TPARZMEDIA=\"" + getParzMediaServlet())
		   .append(QFS)
			;
		String vMsg = msg.toString();
		LogStatManager.getInstance().info(LogManager.LOGGER.STAT_TXMLSRVLT, vMsg, this);// Record in log di statistica su tempo impiegato per gestione delle Servlet in sessione
		// Figures go to storeServletStat before the partial servlet count and time are reset.
		FunStatManager.getInstance().storeServletStat(this, aRecordTime, aActiveSessCount, totalManagedServlet, tempoTotaleEsecuzioneServlet, numManagedServlet, tempoParzialeEsecuzioneServlet);
		resetNumManagedServlet();
		resetTempoParzialeEsecuzioneServlet();
	}

	private String getParzMediaServlet() {
		if (numManagedServlet > 0) {
			long parzialeMedia = tempoParzialeEsecuzioneServlet / numManagedServlet;
			
			return String.valueOf(parzialeMedia);
		} 
		return "";
	}

	private String getTotMediaServlet() {
		if (totalManagedServlet > 0) {
			long totMedia = tempoTotaleEsecuzioneServlet / totalManagedServlet;
			
			return String.valueOf(totMedia);
		} 
		return "";
	}

	public String getClientSessionID() {
		return clientSessionID;
	}

    /**
     * Produces a space-separated SESID="..." AS400="..." USER="..." ENV="..." JOB="..." string; a
     * null field appears as the text null, as StringBuilder appends it.
     */
    public String getInfo() {
        StringBuilder b = new StringBuilder("SESID=\"");
        b.append(clientSessionID);
        b.append("\" AS400=\"");
        b.append(as400);
        b.append("\" USER=\"");
        b.append(user);
        b.append("\" ENV=\"");
        b.append(env);
        b.append("\" JOB=\"");
        b.append(jobNumber);
        b.append("\"");
        return b.toString();
    }


	}
