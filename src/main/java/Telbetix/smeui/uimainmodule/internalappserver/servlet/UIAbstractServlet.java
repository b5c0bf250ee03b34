/*
 * Base class for the internal app server's HTTP servlets, giving them request logging,
 * case-tolerant parameter reading and a chain of access checks. A subclass reads its inputs with
 * the get methods, then calls isValidSession and verifyRemoteRequest before serving; each check
 * writes the error response itself and returns false, so the caller only has to stop. All logging
 * funnels through logExt, which tags entries with the simple class name and the numrequest counter
 * and sends them to the logger held in iLogger. init must run first, because it loads the
 * ServletDefinition that getInnerOAVTable and getServletDefinition read.
 */
package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import Telbetix.smec_s.utility.LogLoocup;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.LogManager.LEVEL;
import Telbetix.smec_s.utility.LogManager.LOGGER;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.internalappserver.ServletDefinition;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uimainmodule.internalappserver.InternalAppServerManager;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiresource.utility.UIResourceUtility;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class UIAbstractServlet extends HttpServlet {

	/**
	 * Response header carrying an SPR_ERROR_CODE name so a client can tell the failure type
	 * without parsing the message; in this class isValidSession sets it to INVALID_SESSION.
	 */
	public static final String SPR_ERROR_CODE_HEADER = "SPR_ERROR_CODE";
	public enum SPR_ERROR_CODE {
		/**
		 * Sessione non valida
		 */
		INVALID_SESSION,
		/**
		 * Password scaduta, è necessario cambiarla
		 */
		PASSWORD_EXPIRED,
		/**
		 * Username o Password errati
		 */
		INVALID_CREDENTIAL
	} 

	/**
	 * Set by init from the servlet context; stays null when no definition was registered under the
	 * class name.
	 */
	protected ServletDefinition servletDefinition;
	
	

	/** Name and URL of the servlet; a servlet with more to show gives its own table. */
	protected UIGridXmlObject getInnerOAVTable() {
		// Without a definition the table falls back to the simple class name and an empty service
		// path, so the URL row then ends at the port.
		String vServletCode = getServletDefinition() != null ? getServletDefinition().getName() : getClass().getSimpleName();
		String vServletName = getServletDefinition() != null ? getServletDefinition().getServicePath() : "";
		String vIp = UIVariableManager.getVarValue("*IP");
		String vPort = String.valueOf(InternalAppServerManager.getInstance().getHttpPort());
		UIGridXmlObject vRetGrid = UIXmlUtilities.createOAVTable();
		// Both rows are built by UIXmlUtilities.getOAVGridRow; the code and service path are
		// passed alongside the label, and the second row also gets the field code "J1URL".
		vRetGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("LAB.0046", "Nome"), "", vServletCode, vServletName, "", "J/01", "", ""));
		// The URL is the server protocol, then the *IP variable, then a colon and the HTTP port
		// when the port string is not empty, then the service path.
		vRetGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1027", "URL"), "J1URL",
				InternalAppServerManager.getInstance().getProtocol() + vIp + (StringUtility.isNotEmptyString(vPort) ? ":" + vPort : "") + vServletName,
				vServletCode, "", "J/02", "", ""));
		return vRetGrid;
	}
	/**
	 * Request number written into every log entry by the overloads that take no number of their
	 * own.
	 */
	int numrequest = 0;
	protected void logRequest(HttpServletRequest aRequest, Hashtable<String,Boolean> params)  {
		logRequest(aRequest,params,numrequest);
	}

	/**
	 * Writes two DEBUG entries: a start marker, then one line with method, URI, query and
	 * whichever extra sections params switches on. params must not be null; a key that is absent
	 * or maps to false leaves its section out.
	 */
	protected void logRequest(HttpServletRequest aRequest, Hashtable<String,Boolean> params, int numrequest)  {
		
		logExt(LEVEL.DEBUG, "", "NEW_REQUEST", "Inizio elaborazione richiesta",null,numrequest);
		
		// The first request seen records its URL and context path as the provider URL; later
		// requests leave it unchanged.
		if( ! SessionManager.getInstance().isUrlProviderWAdefined() ) {
			SessionManager.getInstance().setUrlProviderWA(aRequest.getRequestURL().toString(), aRequest.getContextPath());
		}

		StringBuilder b = new StringBuilder();
		if ( aRequest.getMethod() != null )b.append("method: ").append(aRequest.getMethod()).append("; ");
		if ( aRequest.getRequestURI() != null )b.append("requestURI: ").append(aRequest.getRequestURI()).append("; ");
		if ( aRequest.getQueryString() != null )b.append("query: ").append(aRequest.getQueryString()).append("; ");

		// Only non-null attribute values are written, each as "attributes_name: value; ".
		if ( params.get("attributes") != null && params.get("attributes")) {
			Enumeration e = aRequest.getAttributeNames();
			while(e.hasMoreElements()) {
				String	name	=	(String)e.nextElement();
				Object	value	=	aRequest.getAttribute(name);
				if ( value != null ) {

					b.append("attributes_").append(name).append(": ").append(value).append("; ");

				}
			}
		}

		if ( params.get("headers") != null && params.get("headers")) {
			Enumeration e = aRequest.getHeaderNames();
			while(e.hasMoreElements()) {
				String	name	=	(String)e.nextElement();
				String	value	=	aRequest.getHeader(name);
				if ( value != null ) {

					b.append("headers_").append(name).append(": ").append(value).append("; ");
				}
			}
		}

		// getParameter returns only the first value of a repeated parameter, so further values of
		// the same name are not logged.
		if ( params.get("parameters") != null && params.get("parameters")) {
			Enumeration e = aRequest.getParameterNames();
			while(e.hasMoreElements()) {
				String	name	=	(String)e.nextElement();
				String	value	=	aRequest.getParameter(name);
				if ( value != null ) {

					b.append("parameters_").append(name).append(": ").append(value).append("; ");
				}
			}
		}

		if ( params.get("remote") != null && params.get("remote")) {

			if ( aRequest.getRemoteAddr() != null ) b.append("remote_Addr: ").append(aRequest.getRemoteAddr()).append("; ");

			if ( aRequest.getRemoteHost() != null ) b.append("remote_Host: ").append(aRequest.getRemoteHost()).append("; ");

			if ( aRequest.getRemoteUser() != null ) b.append("remote_User: ").append(aRequest.getRemoteUser()).append("; ");
		}
		
		
		logExt(LEVEL.DEBUG, 
				"", 
				"NEW_REQUEST", 
				b.toString(),
				null,
				numrequest 
		);
		
	}

	protected void logDebug(String message) {
		log(LEVEL.DEBUG, message, null);	
	}

	protected void logInfo(String message) {
		log(LEVEL.INFO, message, null);	
	}

	protected void logWarn(String message) {
		log(LEVEL.WARN, message, null);	
	}
	
	protected void logWarn(String message, Throwable t) {
		log(LEVEL.WARN, message,t);	
	}

	@Override
	public void log(String message) {
		log(LEVEL.INFO, message);
	}

	protected void log(LEVEL level, String message) {
		log(level, message, null);
	}

	
	/**
	 * Filled lazily on first log call, so subclasses are tagged with their own simple name instead
	 * of this class's.
	 */
	String iClassName = null;
	/**
	 * Logger used by every entry from this servlet; setLogger redirects all later entries.
	 */
	LOGGER iLogger = LOGGER.SERVICEPROVIDER;
	
	protected void setLogger(LOGGER logger) {
		iLogger = logger;
	}

	/**
	 * Level-only logging: passes empty level and attribute strings and the instance counter
	 * numrequest.
	 */
	protected void log(LEVEL logLevel, String message, Throwable t) {
		if ( iClassName == null ) {
			iClassName = getClass().getSimpleName();
			
		}
		
		logExt(logLevel, 
				"", 
				"", 
				message,t, numrequest
		);

	}
	
	protected void logExt(LEVEL logLevel, String level, String attr, String message) {
		logExt(logLevel,level,attr,message,null, numrequest);
	}

	/**
	 * Sends one entry to LogLoocup.logExt with the class name and the request number as text.
	 */
	protected void logExt(LEVEL logLevel, String level, String attr, String message, Throwable t, int numrequest) {
		if ( iClassName == null ) {
			iClassName = getClass().getSimpleName();
			
		}
		int pos = -1;
		// Il messaggio di cambio password viene troncato prima di essere registrato
		if ( message != null && ( pos = message.indexOf("JA_00_00;CHG.PWD)")) > 0 )
			LogLoocup.logExt(
				iLogger,
				logLevel, 
				level, 
				iClassName, 
				Integer.toString(numrequest), 
				"", 
				message.substring(0,pos+17),
				t
			);
		else
			LogLoocup.logExt(
					iLogger,
					logLevel, 
					level, 
					iClassName, 
					Integer.toString(numrequest), 
					attr, 
					message,
					t
			);

	}
	
	
	
	/**
	 * Constant names must match the keys logRequest looks up, since getLogParam stores name() as
	 * the key.
	 */
	protected enum LOG_PARAM {
		attributes,
		headers,
		parameters,
		remote
	}
	
	/**
	 * Builds the switch table for logRequest; every constant passed maps to true, and calling with
	 * no arguments gives an empty table, which logs only method, URI and query.
	 */
	protected Hashtable<String,Boolean> getLogParam(LOG_PARAM ... param) {
		Hashtable<String,Boolean> p = new Hashtable<String,Boolean>();
		for(int i = 0; i<param.length; i++ ) {
			p.put(param[i].name(), new Boolean(true));
		}
		
		return p;
	}
	
	/**
	 * Tries four spellings in order: "codcon", "CODCON", "codconn", "CODCONN", returning the first
	 * one present; null if none is sent or the request is null.
	 */
	protected String getCodCon(HttpServletRequest aRequest){
		if ( aRequest == null ) {
			return null;
		}
		String	codCon	=	null;
		codCon	=	aRequest.getParameter("codcon".toLowerCase());
		if ( codCon == null ) {
			codCon	=	aRequest.getParameter("codcon".toUpperCase());
		}
		if ( codCon == null ) {
			codCon	=	aRequest.getParameter("codconn");
		}
		if ( codCon == null ) {
			codCon	=	aRequest.getParameter("CODCONN");
		}

		return codCon;
	}


	protected String getHash(HttpServletRequest aRequest){
		return getParameterValue(aRequest, "hash");
	}


	protected String getFun(HttpServletRequest aRequest){
		return getParameterValue(aRequest, "fun");
	}


	protected String getResourcePath(HttpServletRequest aRequest){
		return getParameterValue(aRequest, "p");
	}
	
	protected String getOutputFormat(HttpServletRequest aRequest){
		return getParameterValue(aRequest, "outfor");
	}


	/**
	 * Unlike getParameterValue, this variant always URL-decodes, so "a+b" becomes "a b". A
	 * declared non-UTF-8 encoding is used for decoding and an unsupported one yields null;
	 * otherwise UTF-8 is used and a failure keeps the raw value.
	 */
	protected String getParameterValue_NEW(HttpServletRequest aRequest, String aParam){
		String	retVal	=	null;
		if ( aRequest == null )
		{
			return retVal;
		}
		// Only the all-lower and all-upper spellings are tried: for "fun", a client sending "Fun"
		// is not found.
		retVal	= aRequest.getParameter(aParam.toLowerCase());
		if ( retVal == null ) {
			retVal	= aRequest.getParameter(aParam.toUpperCase());
		}
		if ( retVal == null )
		{
			return null;
		}

		if(aRequest.getCharacterEncoding()!=null && !"UTF-8".equalsIgnoreCase(aRequest.getCharacterEncoding()))
		{
			try{
				retVal	= URLDecoder.decode	(
					retVal,
					aRequest.getCharacterEncoding()
				);
			}catch(UnsupportedEncodingException e){
				retVal	=	null;
				log(LEVEL.ERR,	"Errore nel recupero del valore del parametro " + aParam,	e);
			}
		}
		else
		{
			try {
				retVal	= URLDecoder.decode	(
					retVal,
					"UTF-8"
				);
			} catch (UnsupportedEncodingException e) {
				log(LEVEL.ERR,	"Errore nella decodifica del parametro " + retVal);
			}
		}
		return retVal;
	}




	/**
	 * Looks up aParam in lower case, then upper case, returning null if neither exists.
	 */
	protected String getParameterValue(HttpServletRequest aRequest, String aParam){
		String	retVal	=	null;
		if ( aRequest == null )
		{
			return retVal;
		}
		retVal	= aRequest.getParameter(aParam.toLowerCase());
		if ( retVal == null ) {
			retVal	= aRequest.getParameter(aParam.toUpperCase());
		}
		if ( retVal == null )
		{
			return retVal;
		}

		// GET requests never enter the decode branch, whatever their encoding.
		boolean isGet = "GET".equalsIgnoreCase(aRequest.getMethod());
		
		// Query and form fields come already decoded by the container; only multipart fields come as the client wrote them.
		if(!isGet && StringUtility.startsWith(aRequest.getContentType(), "multipart/", true) && aRequest.getCharacterEncoding()!=null && !"UTF-8".equalsIgnoreCase(aRequest.getCharacterEncoding()))
		{
			try
			{
				retVal	= URLDecoder.decode	(
					retVal,
					aRequest.getCharacterEncoding()
				);
			}
			catch(UnsupportedEncodingException e)
			{
				// A failed decode returns null, so the caller sees the parameter as absent rather
				// than getting undecoded text.
				retVal	=	null;
				log(LEVEL.ERR,	"Errore nel recupero del valore del parametro " + aParam,	e);
			}
		}
		return retVal;
	}

	/**
	 * Throws NullPointerException on a null request, unlike the other getters, which return null.
	 */
	protected String getTimestamp(HttpServletRequest aRequest){
		String timestamp	=	null;
		timestamp	=	aRequest.getParameter("timestamp");
		if ( timestamp == null ) {
			timestamp	=	aRequest.getParameter("TIMESTAMP");
		}
		return timestamp;
	}


	/**
	 * Returns true to allow the request; on false the 403 error has already been sent. Checks run
	 * in order: authorization turned off by PROVIDER_AUTHORIZATION=NOAUTH, connection ID present,
	 * session known, hash present for default sessions.
	 */
	protected boolean isValidSession(HttpServletResponse aResponse, String codConn,String hash) throws IOException {

		if ( "NOAUTH".equalsIgnoreCase(SessionManager.getInstance().getServerVarValue("PROVIDER_AUTHORIZATION"))) {
			return true;
		}

		if(codConn == null){
			logWarn(" Non e' stato fornito l'ID di connessione.");
			aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
			aResponse.sendError(
				HttpServletResponse.SC_FORBIDDEN,
				LangManager.getMsgDef ( "MSG.1048", "Non e' stato fornito l'ID di connessione."));
			return false;
		}

		// "_DEFAULT", IDs ending in "_--DFT" and remote session IDs bypass the validity lookup;
		// they are caught by the hash check further down instead.
		if( !"_DEFAULT".equalsIgnoreCase(codConn)
			&& !StringUtility.endsWith(codConn,"_--DFT")
			&& !SessionManager.getInstance().isRemoteSessionID(codConn)
			&& !SessionManager.getInstance().isValidSession(codConn) ){

			logWarn("UIAbstractServlet INVALID_SESSION:"+codConn+"- La Sessione non e' valida! ");
			aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());

			String vJobNumber = null;
			// The job number, when the session object still exists, is added to the message to
			// help trace the session on the server.
			LoocupSession ls = SessionManager.getInstance().getSession(codConn);
			if ( ls != null ){
				vJobNumber = ls.getServerSessionID();
			}
			aResponse.setHeader(SPR_ERROR_CODE_HEADER, SPR_ERROR_CODE.INVALID_SESSION.name());
			if( StringUtility.isNotEmpty(vJobNumber) ){
				aResponse.sendError(
						HttpServletResponse.SC_FORBIDDEN,
						LangManager.getMsgDef ( "MSG.1153", "La Sessione %0 non è valida! Lavoro numero: %1 "+SPR_ERROR_CODE_HEADER+"="+SPR_ERROR_CODE.INVALID_SESSION.name(), codConn, vJobNumber));
			}else{
				aResponse.sendError(
						HttpServletResponse.SC_FORBIDDEN,
						LangManager.getMsgDef ( "MSG.0974", "La Sessione %0 non è valida! "+SPR_ERROR_CODE_HEADER+"="+SPR_ERROR_CODE.INVALID_SESSION, codConn));
			}

			return false;
		}

		// La sessione di default richiede sempre l'hash
		if( ( SessionManager.getInstance().getDefaultSessionID().equalsIgnoreCase(codConn) || "_DEFAULT".equalsIgnoreCase(codConn) || StringUtility.endsWith(codConn,"_--DFT")  )
				&& StringUtility.isEmpty(hash) )
		{
			logWarn(" Non e' possibile usare la sessione di default senza hash.");
			aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
			aResponse.sendError(
				HttpServletResponse.SC_FORBIDDEN,
				LangManager.getMsgDef ( "MSG.0975", "Non è possibile usare la sessione di default senza hash."));
			return false;
		}
		return true;
	}


	public void init() throws ServletException {

		getServletContext().log("getinit init");

		String sname = getServletName();
		String cname = getClass().getName();

		logDebug("INIT_SERVLET"+sname);

		// Definitions are stored in the context under the fully qualified class name, so a
		// subclass finds only the entry registered for its own class.
		servletDefinition = (ServletDefinition)getServletContext().getAttribute(cname);		

		if (servletDefinition != null) {
			logDebug("INIT_SERVLET servletDefintion:"+servletDefinition.toString());
		} else {
			logWarn("INIT_SERVLET NOT FOUND servletDefintion !!!");
		}

	}
	
	
	/**
	 * Reads PROVIDER_MAX_DELAY in milliseconds: missing or "OFF" gives -1 (check disabled); a
	 * non-number falls back to 60000 and is logged.
	 */
	private int getMaxDelay () {
		String vStrMaxDelay = SessionManager.getInstance().getServerVarValue("PROVIDER_MAX_DELAY");
		LogManager.debug(LOGGER.ALL, "VARIABILE PROVIDER_MAX_DELAY = " + vStrMaxDelay);
		int iMaxDelay = -1;
		if ( vStrMaxDelay == null || "OFF".equalsIgnoreCase(vStrMaxDelay) ) {
			iMaxDelay = -1;
		} else {
			try {
				iMaxDelay = Integer.parseInt(vStrMaxDelay);
			} catch (Exception e) {
				iMaxDelay = 60000;
				log("PROVIDER_MAX_DELAYnon ha valori validi: valori ammessi OFF o un numero che esprime i millisecondi trascorsi tra richiesta sul client e momento in cui viene presa in carico dal server", e);
			}
		}
		
		return iMaxDelay;
	}

	public ServletDefinition getServletDefinition() {
		return servletDefinition;
	}

	/**
	 * Gives the string the checksum is computed over; declared without an access modifier, so
	 * subclasses must sit in this package.
	 */
	abstract String getParametersValue(HttpServletRequest aRequest);

	abstract String[] getParametersList();

	/**
	 * Compares the client hash with one computed from stringToCheck and the PROVIDER_HASH_KEY
	 * server variable, ignoring case. Skipped unless PROVIDER_CHECKSUM_ENABLED is "YES"; missing
	 * hash sends 403, mismatch sends 406.
	 */
	protected boolean verifyChecksum(String original, String stringToCheck, HttpServletResponse aResponse)throws IOException {

		if ( ! "YES".equalsIgnoreCase(SessionManager.getInstance().getServerVarValue("PROVIDER_CHECKSUM_ENABLED"))) {
			return true;
		}



		if(StringUtility.isEmpty(original))
		{
			logWarn("Invalid request: missing hash parameter");
			aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
			aResponse.sendError(
					HttpServletResponse.SC_FORBIDDEN,
					LangManager.getMsgDef ( "MSG.0976", "Richiesta incompleta: manca hash."));
			return false;
		}

		try{
			String privateHashKey = SessionManager.getInstance().getServerVarValue("PROVIDER_HASH_KEY");
			String checkSum = UIResourceUtility.getHash(stringToCheck, privateHashKey);
			logDebug("Verifing N "+stringToCheck);

			if (!original.equalsIgnoreCase(checkSum))
			{
				logDebug("Cheksum  N "+checkSum);
				logDebug("Cheksum  O "+original);

				logWarn( "Invalid hash! - MSG.1049: La richiesta e' stata alterata: hash non valido");
				aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
				aResponse.sendError(
						HttpServletResponse.SC_NOT_ACCEPTABLE,
						LangManager.getMsgDef ( "MSG.1049", "La richiesta e' stata alterata: hash non valido"));
				return false;
			}
			//Verifica valida
			logDebug("Cheksum OK "+checkSum);

		}catch(UnsupportedEncodingException ex){
			// An encoding failure while hashing is logged and the request is accepted.
			LogManager.error(iLogger, null, ex );
			return true;
		}

		return true;

	}

	/**
	 * Verifica se c'è un problema di timeout per la stringa di timestamp passata come parametro.
	 * Restituisce false se c'è il timeout, oppure un messaggio d'errore è non è possibile verificare il timestamp
	 * 
	 * @param timestampRequest
	 * @param aResponse
	 * @return
	 * @throws IOException
	 */
	protected boolean verifyTimeStamp( String timestampRequest, HttpServletResponse aResponse)throws IOException
	{
		// Re-reads the server variable on every call, so a changed PROVIDER_MAX_DELAY applies to
		// the next request.
		int		vMaxDelay = getMaxDelay();
		
		// Se il delay è negativo, non faccio nessun controllo
		if (vMaxDelay < 0 ) {
			return true;
		}
		logDebug("Verifing timestamp "+timestampRequest);
		if(timestampRequest == null)
		{
			logWarn( "Invalid request: cannot check timestamp!");
			aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
			aResponse.sendError(
					HttpServletResponse.SC_BAD_REQUEST,
					LangManager.getMsgDef ( "MSG.1050", "Richiesta non valida: impossibile verificare limiti temporali"));
			return false;
		}



		long	requestMillis	=	UIResourceUtility.decodeTimestamp(timestampRequest);
		long	nowMillis		=	System.currentTimeMillis();
		System.currentTimeMillis();

		// Absolute difference, so timestamps ahead of the server clock are limited too; the bound
		// is strict: with 60000, a 60000 ms gap fails and 59999 passes.
		boolean vIsValid = Math.abs(nowMillis-requestMillis)<vMaxDelay;

		logDebug("Now:"+nowMillis+" Last: "+timestampRequest+" Difference is "+Math.abs(nowMillis-requestMillis)+(vIsValid?" OK":"INVALID"));

		// Unlike the null case, this returns vIsValid after sending 406, which is false here.
		if(!vIsValid)
		{
			logWarn( "Invalid timestamp!");
			aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
			aResponse.sendError(
					HttpServletResponse.SC_NOT_ACCEPTABLE,
					LangManager.getMsgDef ( "MSG.1051", "La richiesta non rispetta i limiti temporali"));
		}

		return vIsValid;
	}

	/**
	 * A request from another machine passes only with a valid timestamp and checksum (each verify
	 * method answers the refusal); one from this machine always passes.
	 */
	protected boolean verifyRemoteRequest(HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException {
		// A request counts as local when the server's local address equals the client's address.
		boolean vIsLocalRequest = aRequest.getLocalAddr() != null && aRequest.getLocalAddr().equals(aRequest.getRemoteAddr());
		// Evaluation short-circuits: a local request skips both checks, and a failed timestamp
		// skips the checksum, so at most one error response is sent.
		return vIsLocalRequest || verifyTimeStamp(getTimestamp(aRequest), aResponse) && verifyChecksum(getHash(aRequest), getParametersValue(aRequest), aResponse);
	}

	/**
	 * Returns false here; a subclass may override it.
	 */
	protected boolean isTest(String aParam)
	{
		return false;
	}
	
	/**
	 * Logs elapsed milliseconds and file length divided by them; e.g. 2,000,000 bytes in 1000 ms
	 * gives 2000. A zero delta leaves out the rate to avoid dividing by zero.
	 */
	protected void logEndDownload(File aFile, long startTime) {
		
		try {
			
			long delta = System.currentTimeMillis() - startTime;
			if (delta == 0L) {
				
				logInfo("terminato download file: "+ aFile.getAbsolutePath()+" size: "+aFile.length() + " ms: "+delta);
			} else {
				long trasferRate = aFile.length()/delta;
				logInfo("terminato download file: "+ aFile.getAbsolutePath()+" size: "+aFile.length() + " ms: "+delta +" transferRate: "+trasferRate+" Kb/s");

			}
		} catch(Exception exc) {
			
			log(LEVEL.ERR, "", exc);
		}
	}

	protected void logStartDownload(File aFile) {
		
		try {
			
			// A null file is logged as "NON definito" instead of a path.
			logInfo("iniziato download file "+ (aFile!=null?aFile.getAbsolutePath():"NON definito"));
		} catch(Exception exc) {
			
			log(LEVEL.ERR, "", exc);
		}
	}

}
