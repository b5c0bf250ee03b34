/*
 * Collects timings of the authentication steps for one request and writes them as one
 * tab-separated log line. Each step setter stores the milliseconds since t0 and then moves t0 to
 * the current time, so the steps must be called in order. setEnd writes the line only when
 * user/password authentication mode was set.
 */
package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import Telbetix.smec_s.utility.LogManager;

/**
 * Raccoglie i tempi delle fasi di autenticazione e li scrive nel log
 * 
 */
public class AuthServletTime {
	/**
	 * Written as the first column of the log line.
	 */
	public long startTime;
	public int numRequest; // num progressivo della richiesta
	
	public String server;
	public String user;
	public boolean isPasswordPresent;
	public boolean authenticated;

	// ogni deltaTx e' il tempo trascorso dallo step precedente (t0); un valore -1 indica step non eseguito
	public long deltaT1_Aut;

	/**
	 * Public and not set by the constructor, so callers must set it before setSTEP1_AuthTime or
	 * the first delta is measured from zero.
	 */
	public long t0;
	/**
	 * Steps 2 to 4 default to -1; such values are written as empty columns.
	 */
	public long deltaT2_LoadEncodings=-1;
	public long deltaT3_Connect=-1;
	public long deltaT4_InitEnv=-1;
	public String execeptionCode="";
	public String errorMessage="";
	public long deltaTZ_End = -1;
	public boolean esito;
	private boolean authModeUserPwd;
	
	
	/**
	 * @param startTime startTime
	 */
	public AuthServletTime(long startTime) {
		super();
		this.startTime = startTime;
	}

	/**
	 * 
	 * @param numrequest -num progressivo della richiesta 	
	 */
	public void setNumRequest(int numrequest) {
		this.numRequest = numrequest;
	}
	
	/**
	 * @param server
	 * @param user
	 * @param password
	 * @param authenticated
	 */
	public void setSTEP1_AuthTime(String server, String user, String password, boolean authenticated) {
		this.server = server;
		this.user = user;
		// A password made only of whitespace counts as absent.
		this.isPasswordPresent = password!=null && password.trim().length()>0;
		this.authenticated = authenticated;
		// Example: with t0 = 1000 and step 1 at 1250, deltaT1_Aut is 250 and t0 becomes 1250; step
		// 2 at 1300 then gives 50.
		deltaT1_Aut = System.currentTimeMillis() - t0;
		t0= System.currentTimeMillis();
	}

	public void setSTEP2_LoadEncodings() {
		this.deltaT2_LoadEncodings = System.currentTimeMillis() - t0;
		t0= System.currentTimeMillis();
	}

	public void setSTEP3_connect() {
		this.deltaT3_Connect = System.currentTimeMillis() - t0;
		t0= System.currentTimeMillis();
	}

	public void setSTEP4_initEnv() {
		this.deltaT4_InitEnv = System.currentTimeMillis() - t0;
		t0= System.currentTimeMillis();
	}
	
	public void setException(String execeptionCode,String message) {
		// A null code becomes an empty string and a null message becomes "NO_INFO", unlike the
		// empty default used when setException is never called.
		this.execeptionCode=execeptionCode!=null?execeptionCode:"";
		this.errorMessage=message!=null?message:"NO_INFO";
	}
	
	public void setEnd(final boolean aEsito) {
		// With authModeUserPwd false nothing is computed or logged, and deltaTZ_End and esito stay
		// unchanged.
		if(authModeUserPwd){	// loggo solo nel caso di autenticazione utente/pwd 
			this.deltaTZ_End = System.currentTimeMillis() - t0;
			this.esito = aEsito;
			StringBuilder b = new StringBuilder();
			// Column order is start time, request number, server, user, password flag,
			// authenticated flag, the five deltas, exception code and message. Flags are written
			// as "1" or empty.
			b.append(startTime).append('\t').append(numRequest)
			.append('\t').append(server).append('\t').append(user).append('\t').append(isPasswordPresent?"1":"").append('\t').append(authenticated?"1":"").append('\t')
			.append(deltaT1_Aut).append('\t')
			.append(deltaT2_LoadEncodings>=0?deltaT2_LoadEncodings:"").append('\t')
			.append(deltaT3_Connect>=0?deltaT3_Connect:"").append('\t')
			.append(deltaT4_InitEnv>=0?deltaT4_InitEnv:"").append('\t')
			.append(deltaTZ_End>=0?deltaTZ_End:"").append('\t')
			.append(execeptionCode).append('\t')
			.append(errorMessage);
			LogManager.log(LogManager.LOGGER.AUTHSRVLT, LogManager.LEVEL.INFO.ordinal(), b.toString(), true);
		}
	}
	
	/**
	 * Must be called before setEnd for the timing line to be logged.
	 */
	public void setAuthModeUserPwd(boolean isAuthWithUserPwd) {
		this.authModeUserPwd = isAuthWithUserPwd;	}
}
