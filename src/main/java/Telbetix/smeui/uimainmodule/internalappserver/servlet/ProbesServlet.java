/*
 * Serves health probes for the provider over HTTP and builds a set of diagnostic HTML pages around
 * the same services. doGet, which doPost also uses, matches the servlet path or the end of the
 * request URI against the ProbesUtility.requestName names and hands a match to a handler that
 * writes one JSON string; most of these strings come from ProbesUtility, and allProbesCheck chains
 * them all into one labelled text. The HTML helpers build forms that post back to "debug" with a
 * fun parameter. The handlers run fun strings through UIXmlProvider.readXml inside SessionManager
 * transactions and render the replies as formatXML tables or escaped text. Several handlers act
 * only when PWD_OPE matches MainGuiFrame.getPassword(), and replies fetched through readXml pass
 * through hideProviderHashKey before display. The only mutable state written here is the
 * numrequest counter, incremented under the synchro lock.
 */
package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import Telbetix.smec_s.net.check.ProviderCheckConnection;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.loa39.interaction.transformer.TransformerGridToJSON;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainApplicationInfo;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.internalappserver.InternalAppServerManager;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariable;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiresource.utility.UIResourceUtility;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiutilities.probes.ProbesUtility;
import Telbetix.webapp.config.WebConfigManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.Element;

public class ProbesServlet extends UIAbstractServlet {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Lock held while doGet increments numrequest, so concurrent requests on the same servlet
	 * instance do not lose counts.
	 */
	private Object synchro = new Object();
	
	/**
	 * Loaded once when the class initializes, using the JVM default locale; if the bundle cannot
	 * be found, ResourceBundle.getBundle throws MissingResourceException and class initialization
	 * fails.
	 */
	public static ResourceBundle LABELS = ResourceBundle.getBundle("Telbetix.smeui.uimainmodule.internalappserver.servlet.Labels", Locale.getDefault());
	
	String RESPONSE_TEMPLATE = "{Stato=\"%s\" Testo=\"%s\"}";
	
	/**
	 * These values go into the Status property of the JSON built by responseComposer and
	 * printErrors; allCheck picks STATUS_OK only when its whole chain of connection checks returns
	 * true.
	 */
	public static final String STATUS_OK = "OK";
	public static final String STATUS_ERROR = "ERROR";
	
	/**
	 * readXml returns this text instead of calling the server, and readDebugInfo shows it as a red
	 * banner, when the BC server manager reports that the AS400 connection was lost.
	 */
	static final String perditaConnessioneMsg = "Il provider sta gestendo la perdita di connessione con il server. Riprovare piu'tardi";
    
    /**
     * Builds the reply as a Gson object with two string properties, Status and Text, so the
     * arguments ("OK", "/x") yield {"Status":"OK","Text":"/x"}; the same text is also written to
     * standard output before it is returned.
     */
    private static String responseComposer(String aResponseStatus , String aResponseText) {
    	JsonObject object = new JsonObject();
    	object.addProperty("Status", aResponseStatus);
    	object.addProperty("Text", aResponseText);
    	System.out.println(object);
    	return object.toString();
    	
    }
    

	/**
	 * Resets numrequest before super.init(). A ServletException from the superclass is logged
	 * through LogManager and not rethrown, so init completes normally and the servlet still
	 * receives requests.
	 */
	@Override
	public void init() {
		numrequest=0;
        try {
            super.init();
        } catch (ServletException e) {
            LogManager.error(e);
        }
	}
	
    /**
     * Each branch below matches when the servlet path equals "/" plus the enum name, ignoring
     * case, or when the full URI ends with that name, case-sensitively. Branches are tried in
     * order and the first match wins, so a URI such as /ctx/probes/paths reaches
     * checkProviderPaths even when the servlet path is something else. A null path or URI, or no
     * match at all, produces an ERROR reply from unsupportedRequest.
     */
    @Override
    protected void doGet( HttpServletRequest aRequest , HttpServletResponse aResponse ) throws ServletException , IOException {
    	// The counter is incremented under synchro; execFunOnProvider and execFunOnConnection
    	// later quote it in their log lines.
    	synchronized (synchro) {
    		numrequest++;
    	}
    	// getRequestURI includes the context path while getServletPath holds only the part mapped
    	// to this servlet; testing both lets the probe names work under either kind of mapping.
    	String vRequestURI = aRequest.getRequestURI();
    	String vRequestPath = aRequest.getServletPath();
    	log("Richiesta: " + vRequestPath);
        // Attributes, remote data, headers and parameters are logged before dispatch, so
        // unsupported requests also leave a trace.
        logRequest(aRequest, getLogParam(LOG_PARAM.attributes,LOG_PARAM.remote,LOG_PARAM.headers,LOG_PARAM.parameters));
    	
        if (vRequestPath != null && vRequestURI != null) {
	        // The allProbesCheck branch comes after allcheck, but a URI ending in allProbesCheck
	        // does not end in allcheck because endsWith compares case, so the earlier branch does
	        // not capture it.
	        if(("/" + ProbesUtility.requestName.connectivity.name()).equalsIgnoreCase(vRequestPath) || vRequestURI.endsWith(ProbesUtility.requestName.connectivity.name()))
	        	checkConnectivity(aRequest,aResponse);
	        else
	        	if(("/" + ProbesUtility.requestName.paths.name()).equalsIgnoreCase(vRequestPath) || vRequestURI.endsWith(ProbesUtility.requestName.paths.name()))
	        		checkProviderPaths(aResponse);
	        	else
	        		if(("/" + ProbesUtility.requestName.folders.name()).equalsIgnoreCase(vRequestPath) || vRequestURI.endsWith(ProbesUtility.requestName.folders.name()))
	        			checkMountFolders(aResponse);
	        		else
	        			if(("/" + ProbesUtility.requestName.appserver.name()).equalsIgnoreCase(vRequestPath) || vRequestURI.endsWith(ProbesUtility.requestName.appserver.name()))
	        				readAppServerInfo(aResponse);
	        			else
	        				if(("/" + ProbesUtility.requestName.config.name()).equalsIgnoreCase(vRequestPath) || vRequestURI.endsWith(ProbesUtility.requestName.config.name()))
	        					readConfigInfo(aResponse);
	        				else
	        					if(("/" + ProbesUtility.requestName.errors.name()).equalsIgnoreCase(vRequestPath) || vRequestURI.endsWith(ProbesUtility.requestName.errors.name()))
	        						checkErrors(aResponse);
	        					else
	        						if(("/" + ProbesUtility.requestName.queues.name()).equalsIgnoreCase(vRequestPath) || vRequestURI.endsWith(ProbesUtility.requestName.queues.name())) 
	        							checkQueues(aResponse);
	        						else
	        							if(("/" + ProbesUtility.requestName.allcheck.name()).equalsIgnoreCase(vRequestPath) || vRequestURI.endsWith(ProbesUtility.requestName.allcheck.name())) 
	        								allCheck(aResponse);
	        							else
	        								if(("/" + ProbesUtility.requestName.version.name()).equalsIgnoreCase(vRequestPath) || vRequestURI.endsWith(ProbesUtility.requestName.version.name())) 
	        									checkVersion(aResponse);
	        								else
	        								if(("/" + ProbesUtility.requestName.allProbesCheck.name()).equalsIgnoreCase(vRequestPath) || vRequestURI.endsWith(ProbesUtility.requestName.allProbesCheck.name())) 
	        									allProbesCheck(aRequest,aResponse);
	        								else
	        									unsupportedRequest(aResponse, vRequestPath);
        }
        else
        	unsupportedRequest(aResponse, vRequestPath);
    }

	/**
	 * Replies with ProbesUtility.checkVersion for this web application's context path. println on
	 * the servlet stream adds a line separator after the JSON.
	 */
	private void checkVersion( HttpServletResponse aResponse ) throws IOException {
		String contextPath = getServletContext().getContextPath();
		String vResp = ProbesUtility.checkVersion(contextPath);
		aResponse.setContentType("application/json;charset=utf-8");
 		aResponse.getOutputStream().println(vResp);		
	}

	
	/**
	 * Runs the full connection check from current configuration and wraps the outcome with
	 * responseComposer.
	 */
	private void allCheck( HttpServletResponse aResponse ) throws IOException {
		aResponse.setContentType("application/json;charset=utf-8");
		String vResponseString = "";
		// A new ProviderCheckConnection is built for each request from the server, user, password,
		// serverQName, env and xmlini configuration values.
		ProviderCheckConnection pcc = new ProviderCheckConnection(WebConfigManager.getInstance().getConfigValue(WebConfigManager.CONFIG_PARAM.server.name())
				,WebConfigManager.getInstance().getConfigValue(WebConfigManager.CONFIG_PARAM.user.name())
				,WebConfigManager.getInstance().getConfigValue(WebConfigManager.CONFIG_PARAM.password.name()),
				WebConfigManager.getInstance().getConfigValue(WebConfigManager.CONFIG_PARAM.serverQName.name()),
				WebConfigManager.getInstance().getConfigValue(WebConfigManager.CONFIG_PARAM.env.name()),
				WebConfigManager.getInstance().getConfigValue(WebConfigManager.CONFIG_PARAM.xmlini.name()));
		String mappingPath = WebConfigManager.getInstance().getConfigValue(WebConfigManager.CONFIG_PARAM.mappingPath.name());
		// The checks run in this order with short-circuit &&. For example, if checkUserCredential
		// returns false, then checkEnv_or_XmlIni, checkServerQueues and checkMapping are not
		// called and the status becomes ERROR. The text comes from getResultToString in either
		// case.
		boolean result = pcc.checkInetAddress() && pcc.checkAS400Service() && pcc.checkUserCredential() && pcc.checkEnv_or_XmlIni() && pcc.checkServerQueues() && pcc.checkMapping(mappingPath);		
		String status = result? STATUS_OK : STATUS_ERROR;
		vResponseString = responseComposer(status, pcc.getResultToString());
		aResponse.getOutputStream().println(vResponseString);
				
	}
	
	/**
	 * Builds one text from labelled sections in a fixed order: connectivity, paths, folders,
	 * appserver, config, errors, queues, allcheck, version. Each section is written as "name -
	 * payload", sections are separated by CRLF, and each uses the same producer as its
	 * single-probe endpoint. All producers run one after another on this request thread, so the
	 * reply waits for the slowest of them.
	 */
	private void allProbesCheck( HttpServletRequest aRequest , HttpServletResponse aResponse ) throws IOException {
		aResponse.setContentType("application/json;charset=utf-8");
		String vResponseString = "connectivity - ";
		// Uses the SSL variant of the connectivity probe when the system property
		// Telbetix.smec_s.net.server equals "SSL", ignoring case. The same rule is used in
		// checkConnectivity.
		if("SSL".equalsIgnoreCase(System.getProperty("Telbetix.smec_s.net.server")))
			vResponseString = vResponseString.concat(ProbesUtility.checkConnectivityDataSSL());
		else
			vResponseString = vResponseString.concat(ProbesUtility.checkConnectivityData());	
    	vResponseString = vResponseString.concat("\r\n");
		vResponseString = vResponseString.concat("paths - ");
		vResponseString = vResponseString.concat(ProbesUtility.checkProviderPathsData());
    	vResponseString = vResponseString.concat("\r\n");
		vResponseString = vResponseString.concat("folders - ");
		vResponseString = vResponseString.concat(ProbesUtility.checkMountFoldersData());
    	vResponseString = vResponseString.concat("\r\n");
		vResponseString = vResponseString.concat("appserver - ");
		vResponseString = vResponseString.concat(ProbesUtility.readAppServerInfoData());
    	vResponseString = vResponseString.concat("\r\n");
		vResponseString = vResponseString.concat("config - ");
		vResponseString = vResponseString.concat(ProbesUtility.readConfigInfoData());
    	vResponseString = vResponseString.concat("\r\n");
		vResponseString = vResponseString.concat("errors - ");
		// Startup errors go through printErrors, so this section matches the JSON that the errors
		// probe returns.
		String[][] vErrorsTable = SessionManager.getInstance().getStartupErrorList();
		vResponseString = vResponseString.concat(printErrors(vErrorsTable));
    	vResponseString = vResponseString.concat("\r\n");
		vResponseString = vResponseString.concat("queues - ");
		vResponseString = vResponseString.concat(ProbesUtility.checkServerQueueList());
    	vResponseString = vResponseString.concat("\r\n");
		vResponseString = vResponseString.concat("allcheck - ");
		// Uses the same connection chain and short-circuit order as allCheck; its JSON becomes the
		// allcheck section.
		ProviderCheckConnection pcc = new ProviderCheckConnection(WebConfigManager.getInstance().getConfigValue(WebConfigManager.CONFIG_PARAM.server.name())
    			,WebConfigManager.getInstance().getConfigValue(WebConfigManager.CONFIG_PARAM.user.name())
    			,WebConfigManager.getInstance().getConfigValue(WebConfigManager.CONFIG_PARAM.password.name()),
    			WebConfigManager.getInstance().getConfigValue(WebConfigManager.CONFIG_PARAM.serverQName.name()),
				WebConfigManager.getInstance().getConfigValue(WebConfigManager.CONFIG_PARAM.env.name()),
				WebConfigManager.getInstance().getConfigValue(WebConfigManager.CONFIG_PARAM.xmlini.name()));
		String mappingPath = WebConfigManager.getInstance().getConfigValue(WebConfigManager.CONFIG_PARAM.mappingPath.name());
		boolean result = pcc.checkInetAddress() && pcc.checkAS400Service() && pcc.checkUserCredential() && pcc.checkEnv_or_XmlIni() && pcc.checkServerQueues() && pcc.checkMapping(mappingPath);		
		String status = result? STATUS_OK : STATUS_ERROR;
		vResponseString = vResponseString.concat(responseComposer(status, pcc.getResultToString()));
    	vResponseString = vResponseString.concat("\r\n");
		vResponseString = vResponseString.concat("version - ");
		String contextPath = getServletContext().getContextPath();
		vResponseString = vResponseString.concat(ProbesUtility.checkVersion(contextPath));
		aResponse.getOutputStream().println(vResponseString);
				
	}
	
 	
	/**
	 * Replies with an ERROR status whose text echoes the unmatched servlet path. For example, a
	 * path of /foo gives Text "UnsupporteRequest: /foo", and a null path prints as "null".
	 */
	public void unsupportedRequest(HttpServletResponse aResponse,String aRequestPath) throws IOException {
		aResponse.setContentType("application/json;charset=utf-8");
		String vResponseString = responseComposer(STATUS_ERROR, "UnsupporteRequest: " + aRequestPath);
		aResponse.getOutputStream().println(vResponseString);
	}
	
	/**
	 * Passes ProbesUtility.readConfigInfoData through unchanged as the JSON reply.
	 */
	private void readConfigInfo(HttpServletResponse aResponse) throws IOException {
		String vResp = ProbesUtility.readConfigInfoData(); 
   		aResponse.setContentType("application/json;charset=utf-8");
 		aResponse.getOutputStream().println(vResp);
	}
	
	/**
	 * Passes ProbesUtility.readAppServerInfoData through unchanged as the JSON reply.
	 */
	private void readAppServerInfo(HttpServletResponse aResponse) throws IOException {
		String vResp = ProbesUtility.readAppServerInfoData(); 
   		aResponse.setContentType("application/json;charset=utf-8");
 		aResponse.getOutputStream().println(vResp);
	}
	
	
	private String removeProtocol(String url) {

		if (url == null)
			return null;
		String vUrl = new String(url);

		if (vUrl.toLowerCase().startsWith("http://"))
			vUrl = vUrl.substring("http:".length());
		else
			vUrl = vUrl.substring("https:".length());

		return vUrl;
	}
	
	/**
	 * Reports OK when UIResourceUtility.isPathAuthorized accepts the path and ERROR otherwise,
	 * with the path itself as Text.
	 */
	public static String checkFileData(String aFilePath) {
		String filePath = aFilePath;
		String vResponse = UIResourceUtility.isPathAuthorized(filePath) ? STATUS_OK : STATUS_ERROR;
		return responseComposer(vResponse, filePath);
	}
    

    
    /**
     * Chooses the SSL or plain connectivity probe with the same system-property test used in
     * allProbesCheck, then returns that JSON unchanged.
     */
    private void checkConnectivity( HttpServletRequest aRequest , HttpServletResponse aResponse ) throws IOException {
    	String vResp = "";
		if("SSL".equalsIgnoreCase(System.getProperty("Telbetix.smec_s.net.server")))
			 vResp = ProbesUtility.checkConnectivityDataSSL();
		else
			vResp = ProbesUtility.checkConnectivityData(); 	
    	aResponse.setContentType("application/json;charset=utf-8");
  		aResponse.getOutputStream().println(vResp);
    }
    
    /**
     * Returns an HTML page holding the log-query form and, for a free-text query, the result of
     * running that query as a fun on the default session. The fun runs only when aPasswordOpe
     * matches MainGuiFrame.getPassword(), ignoring case; otherwise an error line replaces the
     * result. When aIsPredefinedQuery is true no fun is built, so the page holds only the form,
     * refilled with the query and password.
     */
    public String readLogDBData(String aPasswordOpe,boolean aIsPredefinedQuery,String aQuery) {
    	String pwdOpe = aPasswordOpe;
    	String vResponse = null;
    	if (!aIsPredefinedQuery) {
    		String fun = "F(EXB;JA_00_44;REA.LDB) INPUT(QUERY("+aQuery+"))";
    		// The transaction opened here on the default session is closed by closeTransaction at
    		// the end of the method, after the HTML has been assembled.
    		SessionManager.getInstance().openTransaction(SessionManager.getInstance().getDefaultSessionID());
    		if (MainGuiFrame.getPassword().equalsIgnoreCase(pwdOpe)) {
    			vResponse = UIXmlProvider.readXml(UIFunctionDecoder.getFunInputStructure(fun));
    		} else
    			vResponse = "Errore password non valida!<br />";
    	}
    	StringBuilder html = new StringBuilder("<html>").append("<head>").append("</head>").append("<body>");
    	html.append(getHtmlFormReadLogDB(aQuery,aPasswordOpe));
    	if (vResponse != null) {
    		// A reply containing "Exception" is treated as a stack trace and shown as escaped
    		// text; any other reply goes through formatXML and becomes a table.
    		if (vResponse.indexOf("Exception") >= 0) { //stack trace
    			html.append("ERRORE:<br />");
    			html.append(StringUtility.stringToHTMLString(vResponse,true,true,true));
    		}
    		else
    			html.append(formatXML(vResponse));
    	}
    	html.append("</body>").append("</html>");
    	SessionManager.getInstance().closeTransaction();
    	return html.toString();

    }
    
    /**
     * Runs a log query limited to one client session. An empty QUERY defaults to the XLOGPRV rows
     * whose SESID equals codcon, and a query without WHERE gets that filter appended: with codcon
     * S1, "SELECT * FROM XLOGPRV" becomes "SELECT * FROM XLOGPRV WHERE SESID='S1'". A query that
     * already contains WHERE runs as given.
     */
    private void readLogDBOnConnection( HttpServletRequest aRequest , HttpServletResponse aResponse ) throws IOException{
    	String vResponse = null;
    	String codConn = aRequest.getParameter("codcon");
    	String vQuery = aRequest.getParameter("QUERY");
    	if (StringUtility.isEmpty(vQuery))
    		vQuery = "SELECT * FROM XLOGPRV WHERE SESID='"+codConn+"'";
    	int posWhere = StringUtility.indexOf(vQuery,"WHERE");
    	if (posWhere < 0) {
    		vQuery = vQuery + " WHERE SESID='"+codConn+"'";
    	}
    	String fun = "F(EXB;JA_00_44;REA.LDB) INPUT(QUERY("+vQuery+"))";
    	vResponse = UIXmlProvider.readXml(UIFunctionDecoder.getFunInputStructure(fun));
    	// A null reply is replaced by an error line, so the rendering below always has text to
    	// show.
    	if (vResponse == null)
			vResponse = "Errore: letto XML nullo o non valido!<br />";
    	aResponse.setContentType("text/html;charset=utf-8");
    	StringBuilder html = new StringBuilder("<html>").append("<head>").append("</head>").append("<body>");
    	html.append(getHtmlFormReadLogDBOnConnection(vQuery,codConn));
    	if (vResponse != null) {
    		if (vResponse.indexOf("Exception") >= 0) { //stack trace
    			html.append("ERRORE:<br />");
    			html.append(StringUtility.stringToHTMLString(vResponse,true,true,true));
    		}
    		else
    			html.append(formatXML(vResponse));
    	}
    	html.append("</body>").append("</html>");
    	aResponse.getOutputStream().println(html.toString());

    }
    
    /**
     * Builds the main debug page. It opens a transaction on the default session's client ID and
     * closes it just before writing the page. Every call adds the server info table, the specific
     * variables, the request details and all the test forms. With info=detail the page also
     * queries the server through readXml and runs a live server-queue check; without it, those
     * table rows report that no test was run.
     */
    private void readDebugInfo( HttpServletRequest aRequest , HttpServletResponse aResponse ) throws IOException {
    	String systemCharEncoding = System.getProperty("file.encoding");
    	Charset defaultCharset = Charset.defaultCharset();
    	String defaultCharsetName = defaultCharset.displayName();
		aResponse.setContentType("text/html;charset=utf-8");
		// The default session must exist, because ls is dereferenced at once to open the
		// transaction and again for the table rows further down.
		LoocupSession ls = SessionManager.getInstance().getDefaultSession();
		SessionManager.getInstance().openTransaction(ls.getClientSessionID());
    	StringBuilder html = new StringBuilder("<html>").append("<head>").append("</head>").append("<body>").append("<h2>-- Acme Provider Debug --</h2>")
    	.append("--- server INFO --- <br />");
    	
    	// When the BC server manager reports the AS400 connection as lost, a red banner is added;
    	// readXml checks the same condition and then skips its server calls.
    	if ((MainApplication.getBCServerManager()!= null) && MainApplication.getBCServerManager().getAs400LostNotified()) {
    		html.append("<div style=\"background-color:red;font-size:24px;font-weight:bold;text-align:center;\">\""+perditaConnessioneMsg+"</div>");
    	}
    	
    	//questo form puo' essere mostrato/nascosto a piacere
    	html.append("<div style=\"\"><form action=\"debug?info=detail\" target=\"_self\" method=\"post\">")
		.append("<input type=\"submit\" value=\"Lettura info dettaglio (interroga server AS400)\"/></form>")
		.append("</div>");
    	// The detail form above posts info=detail. The value is compared ignoring case, so values
    	// such as DETAIL also turn on the server reads.
    	String vInfoParam = aRequest.getParameter("info");
    	if ("detail".equalsIgnoreCase(vInfoParam)) {
    		// The queue name comes from the running Loocup server; when there is none, the queue
    		// read and its heading are skipped entirely.
    		String vNomeCoda = MainApplication.getLoocupServer()!=null?MainApplication.getLoocupServer().getServerName():null;
    		if (vNomeCoda!=null) {
				String conPro = "";
				// Only when MainApplication's environment flag is set is the queue read through a
				// fun; otherwise a fixed note is shown in its place.
				if (MainApplication.IS_TELBETIX_ENV) {
					conPro = readXml("F(EXB;LOSER_51;INF.SPR) 1(V3;LSE;"+vNomeCoda+")",null);
					html.append("<h3>Informazioni del server ottenute tramite LETTURA CODA SERVER \"").append(vNomeCoda).append("\"</h3><pre>")
					.append(formatXML(conPro)).append("</pre>");
				} else {
					conPro = "Lettura valida solo in ambiente Acme";
					html.append("<h3>Informazioni del server ottenute tramite LETTURA CODA SERVER</h3><pre>")
					.append(conPro).append("</pre>");
				}
    		}
		
	    	html.append("<br/><h3>LETTURE DA HTTP</h3>");
			String lisMva = null;
			// lisMva is passed to readXml as the previous reply, which readXml checks against the
			// ERRORE prefix before deciding whether to call the server.
			String var = readXml("F(EXB;JA_00_20;LIS.VAR) 1(TA;B£AMO;B£SME)",lisMva);
	    	String infSes = readXml("F(INT;JA_00_46;INF.SPR)",lisMva);
	    	String serviziAttivi = readXml("F(INT;JA_00_46;NAM.SVL)",lisMva);		    	
	    	String infDet = readXml("F(INT;JA_00_46;INF.DET) P(SESID("+SessionManager.getInstance().getDefaultSessionID()+"))",lisMva);
	    	html.append("<h3>Informazioni del server</h3><pre>")
			.append(formatXML(infSes)).append("</pre>");
	    	html.append("<h3>Tutte le variabili</h3><pre>")
			.append(formatXML(var)).append("</pre>");
	    	html.append("<h3>SERVIZI ATTIVI</h3></pre>")
			.append(formatXML(serviziAttivi));
	    	
	    	html.append("<h3>Tutte le variabili XML</h3>")
			.append("<pre>");
	    	// A line break is added after every '>' before escaping, so each element of the raw
	    	// variables XML starts a new line inside the pre block.
	    	if (var != null)
	    		html.append(escapeHTML(StringUtility.replace(var,">", ">\r\n")));
	    	// escapeHTML keeps ERRORE-prefixed text from readXml as HTML and escapes real XML, so
	    	// a failed call shows the red message rather than markup source.
	    	html.append("<h3>Informazioni del server - XML non elaborato </h3>")
			.append("<pre>")
			.append(escapeHTML(infSes))
			.append("</pre>")
	    	
	    	.append("<h3>Informazioni dettaglio sessione</h3>")
			.append("<pre>")
			.append(escapeHTML(infDet))
			.append("</pre>")
	    	
	    	.append("<h3>SERVIZI ATTIVI</h3>")
			.append("<pre>")
			.append(escapeHTML(serviziAttivi))
			.append("</pre>");

	    	boolean vAddInputForm = false;
	    	if (vAddInputForm) {
				html.append("<div style=\"border: 2px solid black; padding: 5px\"><form action=\"debug\" target=\"_blank\">")
				.append("<select name=\"type\">")
				.append("<option value=\"XMLService\"><b>Streammare un xml (inserire la fun)</b></option>")
				.append("<option value=\"CommandService\">Eseguire una azione (inserire la fun)</option>")
				.append("</select>")
				.append("&nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"fun\" size=\"100\" maxlenght=\"1000\"/>")
				.append("Codice Connessione&nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"codcon\" size=\"20\" maxlenght=\"20\"/>")
				.append("<br />&nbsp;&nbsp;&nbsp;<input type=\"submit\" value=\"esegui\"/></form></div>")
				.append("<div style=\"border: 2px solid black; padding: 5px\"><form action=\"debug\" target=\"_blank\">")
				.append("<b>Streammare un file (inserire il percorso)</b>")
				.append("&nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"p\" size=\"100\" maxlenght=\"1000\"/><br />")
				.append("hash key&nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"hashKey\" size=\"100\" maxlenght=\"100\"/><br />")
				.append("codice connessione&nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"codCon\" size=\"20\" maxlenght=\"20\"/>")
				.append("<br />&nbsp;&nbsp;&nbsp;<input type=\"submit\" value=\"get file\"/></form></div>");		    		
	    	}	
    	}
    
    	//pagina che consente di testare il calcolo dell'hash
    	html.append("<div style=\"\"><form method=\"post\" action=\"debug\">")
		.append("<input type=\"hidden\" id=\"action\" name=\"action\" value=\"checkhash\" />")
		.append("<input type=\"hidden\" id=\"fun\" name=\"fun\" value=\"checkhash\" />")
		.append("<input type=\"submit\" value=\"Pagina verifica calcolo hash\" /> ")
		.append("</form></div>");

    	// This div stays open until after the optional download form, so both buttons sit in the
    	// same block.
    	html.append("<div style=\"\"><form action=\"debug?fun=checkproviderpaths\" target=\"_self\" method=\"post\">")
		.append("<input type=\"submit\" value=\"test PROVIDER_PATHS\"/></form>");

    	// The button for downloading the unauthorized-paths log appears only when that log file
    	// exists and is not empty. Any exception while resolving the file is printed to standard
    	// error, and the page is still produced without the button.
    	try {
	    	// The file path comes from the PROVIDERPATH logger; downloadNoAuthPath resolves the
	    	// same file when the button is used.
	    	File f = new File(LogManager.getLogger(LogManager.LOGGER.PROVIDERPATH).getFilePath());
	    	if (f.exists() && f.length() > 0L) {
				String p = URLEncoder.encode(f.getCanonicalPath(),"UTF-8");
				String codcon = SessionManager.getInstance().getDefaultSessionID();
				String timestamp = UIResourceUtility.getTimestampClient(null);
				UIVariable vProviderHashKey = SessionManager.getInstance().getDefaultSession().getVariable("PROVIDER_HASH_KEY");
				String privateHashKey = vProviderHashKey.getValore();
				
				UIResourceUtility.getHash(codcon + p + timestamp, privateHashKey);
				html.append("<form method=\"post\" action=\"debug\">")
				.append("<input type=\"hidden\" id=\"action\" name=\"action\" value=\"downloadNoAuthPath\" />")
				.append("<input type=\"hidden\" id=\"fun\" name=\"fun\" value=\"downloadNoAuthPath\" />")
				.append("&nbsp;&nbsp;&nbsp;<input type=\"submit\" value=\"scarica elenco path non autorizzati\" /> ")
				.append("</form>");
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	html.append("</div>");

    	html.append("<div style=\"\"><form action=\"debug?fun=sendnotificationpage\" target=\"_self\" method=\"post\">")
		.append("<input type=\"submit\" value=\"Invia segnalazione a Acme\"/></form></div>");
    	
    	html.append(getHtmlFormExecFunAsButton("F(INT;JA_00_24;CMD.RELOAD)",null,"RICOLLEGA PROVIDER"));
    	html.append("<table>");
    	// getInfoAsTableRow returns a Gson object, so each row is appended to the page as the JSON
    	// text of an object with Name, Value and Color.
    	html.append(getInfoAsTableRow("SYSTEM",ls.getServer()))
    	.append(getInfoAsTableRow("USER",ls.getUser()))
    	.append(getInfoAsTableRow("ENV",ls.getEnvironmentCode()))
    	.append(getInfoAsTableRow("ENV_DESC",ls.getEnvironmentDesc()))
    	.append(getInfoAsTableRow("NOME_CODA",MainApplication.getLoocupServer()!=null?MainApplication.getLoocupServer().getServerName():"informazione non disponibile!"))
    	.append(getInfoAsTableRow("ServerSessionID",ls.getServerSessionID()))
    	.append(getInfoAsTableRow("Version",MainApplicationInfo.getJavaModuleVersion()))
    	.append(getInfoAsTableRow("COMPUTERNAME",UIVariableManager.getVarValue("*COMPUTERNAME","")))
    	.append(getInfoAsTableRow("file encoding",systemCharEncoding))
    	.append(getInfoAsTableRow("defaultCharsetName",defaultCharsetName))
    	.append(getInfoAsTableRow("avviato il",formatTime(ls.getCreationTime())))
    	.append(getInfoAsTableRow("sessione attiva da",formatTime(ls.getConnectionTime())))
    	.append(getInfoAsTableRow("sessione è",ls.isConnected()?"connessa":"NON CONNESSA"))
    	.append(getInfoAsTableRow("sessione è",ls.isValidSession()?"valida":"NON VALIDA"))
    	.append(getInfoAsTableRow("data risposta",formatTime(System.currentTimeMillis())));

    	// Startup arguments are listed only when running as a service with ARGS set; password
    	// options and the third free argument are masked.
    	if (MainApplication.SERVICE && MainApplication.ARGS != null) {
    		html.append(getInfoAsTableRow("PARAMETRI AVVIO","(LETTI DAL WRAPPER)"));
    		html.append(getInfoAsTableRow("Numero argomenti: ",""+MainApplication.ARGS.length));
    		int j=0;
    		// j counts only arguments that do not start with "--". With ARGS {"a", "--x", "b",
    		// "c"}, the arguments a, b and c get j = 1, 2 and 3, so only c is masked, while an
    		// option such as "--pwd:s" is masked by its prefix.
    		for (int i=0;i<MainApplication.ARGS.length;i++) {
    			String paramValue = MainApplication.ARGS[i];
    			if (MainApplication.ARGS[i].startsWith("--")) {
    				if (StringUtility.startsWith(MainApplication.ARGS[i],"--pwd:"))
    					paramValue="**********";
    			} else if (++j==3) //nasconde il 3o valore libero (entro gli argomenti che possono essere presenti all'avvio del provider da parte del wrapper)
    				paramValue="**********";
    			html.append(getInfoAsTableRow("parametro["+i+"]=",paramValue));
    		}
    	}

    	// The live queue check runs only in detail mode. Any exception from checkServerQueue,
    	// including the NullPointerException when no Loocup server is running, becomes a table row
    	// instead of failing the page.
    	if ("detail".equalsIgnoreCase(vInfoParam)) {
	    	String vTestText="NON OK";
	    	try {
				vTestText = checkServerQueue()?"OK":"NON OK";
			} catch (Exception ex) {
				vTestText="Impossibile eseguire il test";
			}
			html.append(getInfoAsTableRow("coda server è",vTestText));
    	} else {
			html.append(getInfoAsTableRow("coda server: non eseguito test",""));
			html.append(getInfoAsTableRow("test raggiungibilitè PROVIDER_PATHS NON ESEGUITO",""));
    	}
    	html.append("</table>");
    	html.append("<br /><b>VARIABILI SPECIFICHE</b><br />");
    	// Each listed variable is printed as an upper-cased NAME= value line by getInfo, with ""
    	// passed to UIVariableManager as the default value.
    	String[] varList = {"*SFunction","PROVIDER_PATHS","PROVIDER_UPDATE_FOLDER","PROVIDER_CHECKSUM_ENABLED","PROVIDER_MAX_DELAY","PROVIDER_AUTHORIZATION","PROVIDER_DENIED_USER_LIST"};
    	for (int i=0;i<varList.length;i++) {
			html.append(getInfo(varList[i], UIVariableManager.getVarValue(varList[i],"")));
		}
    	html.append("<br />")
		.append(getInfo("J8_SERVER", UIVariableManager.getVarValue("J8_SERVER","")))
		.append("<br />")

		.append("--- session INFO --- <br />")
    	.append(getRequestInfo(aRequest))
    	.append("<br />");

    	html.append("<div style=\"border: 2px solid black;title: Test connessione; padding: 5px\"><b>Test connessione AS400</b><br /> <form action=\"AuthenticateService\" target=\"_blank\" method=\"post\">")
		.append("AS400&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"server\" size=\"20\" maxlenght=\"20\"/><br />")
		.append("Utente&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"usr\" size=\"20\" maxlenght=\"20\"/><br />")
		.append("Password&nbsp;&nbsp;&nbsp;&nbsp;<input type=\"password\" name=\"pwd\" size=\"20\" maxlenght=\"20\"/><br />")
		.append("Ambiente&nbsp;&nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"env\" size=\"20\" maxlenght=\"20\"/><br />")
		.append("Modalitá autenticazione(WINSSO)&nbsp;<input type=\"text\" name=\"authmode\" size=\"10\" maxlenght=\"10\"/><br />")
		.append("<br />&nbsp;&nbsp;&nbsp;<input type=\"submit\" value=\"autenticati\"/></form></div>");
    	html.append(getHtmlFormCloseConn());
    	html.append(getHtmlFormTestPorteAS400());
    	html.append(getHtmlFormTestDownloadUpgrade());
    	// The codcon request parameter, when present, pre-fills the download-file form.
    	String codcon = aRequest.getParameter("codcon");
    	html.append(getHtmlFormTestDownloadFile(codcon));
    	html.append(getHtmlFormTestCheckFile());
    	
    	html.append(getHtmlFormChangeLogLevel());
    	// The log forms receive this query as their starting text; they fall back to their own
    	// default queries only when the query is empty.
    	html.append(getHtmlFormReadLogDB("SELECT * FROM XLOGPRV LIMIT 1000",null));
    	html.append(getHtmlFormReadLogDBpredefQuery());
    	html.append(getHtmlFormReadLogDBOnConnection("SELECT * FROM XLOGPRV LIMIT 1000",null));
    	html.append(getHtmlFormExecFun("F(EXD;*SCO;) 1(AR;ART;A01)",null,"XML_HTML"));
    	html.append(getHtmlFormExecFunCodConn("","",""));
    	html.append("<div style=\"border: 2px solid black; padding: 5px\"><b>Test Upload</b><br />" +
    			"<form method=\"post\" action=\"UploadService\"")
    			.append(" enctype=\"multipart/form-data\">")
    			.append("Select file to upload: &nbsp;&nbsp;&nbsp;<input type=\"file\" name=\"WTX_FILE\" id=\"WTX_FILE\" size=\"60\" /><br />")
    			.append("Path Destinazione (blank = temp)&nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"WTX_FSDEST\" id=\"WTX_FSDEST\" value=\"\" size=\"128\" /><br />")
    			.append("<input type=\"hidden\" name=\"codcon\" value=\"_DEFAULT\" id=\"codcon\" size=\"60\" />")
    			.append("Password utente AS400 provider &nbsp;&nbsp;&nbsp;<input type=\"password\" name=\"PWD_OPE\" id=\"PWD_OPE\" size=\"64\" value=\"\" /><br />")
    			.append("<br /> &nbsp;&nbsp;&nbsp;<input type=\"submit\" value=\"Upload\" />")
    			.append("</form></div>");
    	// Each row is a fun string and the label of its button. The fun is URL-encoded into a
    	// hidden field of a form that opens the debug endpoint in a new window with
    	// type=XMLService.
    	String[][] fun_desc = {
    			{"F(REP;LOSER_05;LIS.MVA) 1(;;${*ENV}$) 2(;;) INPUT()","report"},
    			{"F(FRM;B£SER_22;DOC.CON) 1(MB;DOC;LOCREP_INT) P(Mod(BAT) Lin(IT) Opn(No) Sav(Yes) Show(No))","stampa doc BAT"},
    			{"F(FRM;B£SER_22;DOC.CON) 1(MB;DOC;LOCREP_INT) P(Mod() Lin(IT) Opn(No) Sav(Yes) Show(No))","stampa doc"},
    			{"F(G53;B£SER_43;STR.SIM) 1(MB;SCP_G53;ESE_B01) P(Opn(Yes))","G53"},
    			{"F(EXC;B£SER_01;CON.PRO) 1(TA;B£AMO;B£WSME) 2(;;) INPUT()","EXC"} };
    	for (int i=0;i<fun_desc.length;i++) {
			html.append("<div style=\"border: 2px solid black; padding: 5px\"><form action=\"debug\" target=\"_blank\">")
			.append("&nbsp;&nbsp;&nbsp;<input type=\"hidden\" name=\"type\" value=\"XMLService\"/>")
			.append("&nbsp;&nbsp;&nbsp;<input type=\"hidden\" name=\"fun\" size=\"100\" maxlenght=\"1000\" " +
					"value=\""+URLEncoder.encode(fun_desc[i][0], "UTF-8")+"\"/>")
			.append("codice connessione&nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"codcon\" size=\"20\" maxlenght=\"20\"/>")
			.append("<br />&nbsp;&nbsp;&nbsp;<input type=\"submit\" value=\""+fun_desc[i][1]+"\"/></form></div>");
    	}
    	html.append("</body>").append("</html>");
    	// The transaction opened near the top is closed before the page is written, so the output
    	// step runs outside it.
    	SessionManager.getInstance().closeTransaction();
    	aResponse.getOutputStream().println(html.toString());
    }
    
    /**
     * Text from readXml that starts with ERRORE already holds an HTML error block, so the prefix
     * is dropped and the rest returned unescaped. Any other text, including null, is passed to
     * StringUtility.escapeHTML.
     */
    private String escapeHTML(String var) {
    	if (var != null && var.startsWith("ERRORE"))
    		return var.substring("ERRORE".length());
    	
    	return StringUtility.escapeHTML(var);
	}

	/**
	 * Writes a standalone page whose form posts fun=sendnotification back to debug. The company,
	 * responsible person and mail fields are pre-filled from MainApplication.
	 */
	private void getHtmlFormSendNotification( HttpServletRequest aRequest , HttpServletResponse aResponse ) throws IOException{
    	StringBuilder html = new StringBuilder("<html>").append("<head>").append("</head>").append("<body>");
	    html.append("<div style=\"border: 2px solid red; padding: 5px\">")
		.append("<form method=\"post\" action=\"debug\">")
		.append("<input type=\"hidden\" name=\"fun\" value=\"sendnotification\" >")
		.append("<b>Invia segnalazione a Acme - necessario accesso a internet<b><br />")
		.append("<table>")
		.append("<tr>")
		.append("<td>Titolo</td><td><input type=\"text\" name=\"sndtitle\" id=\"sndtitle\" size=\"50\" maxlenght=\"50\" value=\"\" /></td></tr>")
		.append("<td>Azienda</td><td><input type=\"text\" name=\"sndcompany\" id=\"sndcompany\" size=\"50\" value=\"")
		.append(MainApplication.getCompany())
		.append("\" /></td></tr>")
		.append("<td>Responsabile</td><td><input type=\"text\" name=\"sndusr\" id=\"sndusr\" size=\"50\" maxlenght=\"50\" value=\"")
		.append(MainApplication.getResponsabile())
		.append("\" /></td></tr>")
		.append("<td>Mail responsabile</td><td><input type=\"text\" name=\"sndmail\" id=\"sndmail\" size=\"100\" value=\"")
		.append(MainApplication.getMailResponsabile())
		.append("\" /></td></tr>")
    	.append("<td>Note</td><td><textarea id=\"sndnote\" name=\"sndnote\" cols=\"20\" rows=\"3\" maxlength=\"2147483647\" style=\"width:600px; height:200px;\" role=\"textbox\" aria-disabled=\"false\" aria-readonly=\"false\" aria-multiline=\"true\" placeholder=\"*Descrizione del problema\"></textarea>")
    	.append("</table>")
		.append("&nbsp;&nbsp;&nbsp;<input type=\"submit\" value=\"invia segnalazione\" /> ")
		.append("</form></div></body></html>");
    	aResponse.getOutputStream().println(html.toString());
	}
    
    /**
     * Builds a fun string from the posted title, company, user, mail and note, and runs it on the
     * default session inside a transaction. The reply is then shown after conversion by
     * stringToHTMLString.
     */
    private void sendNotification( HttpServletRequest aRequest , HttpServletResponse aResponse ) throws IOException{
    	SessionManager.getInstance().openTransaction(SessionManager.getInstance().getDefaultSessionID());
		String sndtitle=aRequest.getParameter("sndtitle");
		String sndcompany=aRequest.getParameter("sndcompany");
		String sndusr=aRequest.getParameter("sndusr");
		String sndmail=aRequest.getParameter("sndmail");
		String fun = "F(INT;JA_00_00;SND.REP) INPUT(SNDUSR("+sndusr+") COMPANY("+sndcompany+") TITLE("+sndtitle+") MAIL("+sndmail+") MSGERR("+aRequest.getParameter("sndnote")+") )";
		aResponse.setContentType("text/html;charset=utf-8");
		String vResponse = UIXmlProvider.readXml(UIFunctionDecoder.getFunInputStructure(fun));
		SessionManager.getInstance().closeTransaction();
    	StringBuilder html = new StringBuilder("<html>").append("<head>").append("</head>").append("<body>");
    	aResponse.getOutputStream().print(html.toString());
    	aResponse.getOutputStream().print(StringUtility.stringToHTMLString(vResponse.toString(),true));
    	aResponse.getOutputStream().print("</body></html>");
    }
    
    /**
     * Gives the same reply as the paths probe.
     */
    private void readData( HttpServletResponse aResponse ) throws IOException {
    	checkProviderPaths(aResponse);
    }
    
    /**
     * Passes ProbesUtility.checkMountFoldersData through unchanged as the JSON reply.
     */
    private void checkMountFolders( HttpServletResponse aResponse ) throws IOException {
    	String vResp = ProbesUtility.checkMountFoldersData(); 
   		aResponse.setContentType("application/json;charset=utf-8");
 		aResponse.getOutputStream().println(vResp);
    }
    
    /**
     * Passes ProbesUtility.checkProviderPathsData through unchanged as the JSON reply.
     */
    private void checkProviderPaths( HttpServletResponse aResponse ) throws IOException {
    	String vResp = ProbesUtility.checkProviderPathsData(); 
   		aResponse.setContentType("application/json;charset=utf-8");
 		aResponse.getOutputStream().println(vResp);
    }
    
    /**
     * Passes ProbesUtility.checkServerQueueList through unchanged as the JSON reply.
     */
    private void checkQueues( HttpServletResponse aResponse ) throws IOException {
    	String vResp = ProbesUtility.checkServerQueueList(); 
   		aResponse.setContentType("application/json;charset=utf-8");
 		aResponse.getOutputStream().println(vResp);
    }
    
    /**
     * Passes ProbesUtility.checkProviderPathsExtendedData through unchanged as the JSON reply.
     */
    private void checkProviderPathsExtended( HttpServletResponse aResponse ) throws IOException {
    	String vResp = ProbesUtility.checkProviderPathsExtendedData(); 
   		aResponse.setContentType("application/json;charset=utf-8");
 		aResponse.getOutputStream().println(vResp);
   }
    
 
 
    /**
     * Renders the startup error table through printErrors. With a null response the JSON is still
     * built and printErrors still echoes it to standard output, but nothing is written back.
     */
    private void checkErrors( HttpServletResponse aResponse ) throws IOException {
    	String vResp = null;
    	String[][] vErrorsTable = SessionManager.getInstance().getStartupErrorList();
    	vResp=printErrors(vErrorsTable);
    	if (aResponse != null) {
    		aResponse.setContentType("application/json;charset=utf-8");
    		aResponse.getOutputStream().println(vResp);
    	}
    }
    
    /**
     * Each row must have at least three cells, read as Context, Error and Message, and the table
     * itself must not be null. Status is ERROR and Text announces initialization errors whenever
     * the table has a row. An empty table gives {"Status":"OK","Text":"Inizializzazione corretta"}
     * with no Data member, because the array is added only when it is not empty.
     */
    private static String printErrors(String[][] aErrorsArr) {
    	String[][] vErrorsTable = aErrorsArr;
		String vRet="";
		String vStatus = null;
		String vText = null;
    	JsonObject object = new JsonObject();
    	object.addProperty("Status", (vErrorsTable.length > 0) ? STATUS_ERROR : STATUS_OK);
    	object.addProperty("Text", (vErrorsTable.length > 0) ? "Errori in inizializzazione" : "Inizializzazione corretta");
    	JsonArray vArr = new JsonArray();
		for (int vI = 0; vI < vErrorsTable.length; vI++) {
			String[] vErrorRow = vErrorsTable[vI];
	    	JsonObject vErrorObject = new JsonObject();
	    	vErrorObject.addProperty("Context", vErrorRow[0]);
	    	vErrorObject.addProperty("Error", vErrorRow[1]);
	    	vErrorObject.addProperty("Message", vErrorRow[2]);
	    	vArr.add(vErrorObject);
		}
		if (vArr.size() > 0)
			object.add("Data", vArr);
		vRet = object.toString();
		System.out.println(vRet);	
		return vRet;
    }

	/**
	 * Both methods delegate to the running Loocup server and throw NullPointerException when
	 * getLoocupServer() returns null; readDebugInfo catches that case as a failed test.
	 */
	private boolean checkServerQueue() throws Exception {
		return MainApplication.getLoocupServer().checkServerQueue();
	}
	
	private Hashtable<String,Boolean> checkServerQueueList() throws Exception {
		return MainApplication.getLoocupServer().checkServerQueueList();
	}

    /**
     * Because && binds tighter than ||, the server call is skipped in two cases: the BC manager
     * exists and has reported the connection lost, or startsWithExt matches prevRequest against
     * ERRORE. Both cases return perditaConnessioneMsg. Otherwise the fun runs and its XML passes
     * through hideProviderHashKey. A null reply becomes an ERRORE-prefixed red banner naming the
     * fun when the environment flag is set, or a plain note otherwise.
     */
    private static String readXml(String fun,String prevRequest) {
    	String result = null;
  		if ((MainApplication.getBCServerManager()!= null) && MainApplication.getBCServerManager().getAs400LostNotified()
  				|| StringUtility.startsWithExt(prevRequest,"ERRORE")) {
 			result = perditaConnessioneMsg;
  		} else {
	    	result = hideProviderHashKey(UIXmlProvider.readXml(UIFunctionDecoder.getFunInputStructure(fun)));
	    	if (result == null) 
	    		if (MainApplication.IS_TELBETIX_ENV) 
	    			result = "ERRORE<div style=\"background-color:red;font-size:20px;font-weight:bold;text-align:center;\">ERRORE: nessuna risposta dalla fun: " + fun + ". Il provider non riesce a comunicare con il server. Riprova più tardi</div>";
	    		else
	    			result = "FUN valida solo in ambiente Acme. Fun="+fun;
    	}
    	return result;
    }
    
    /**
     * Test page for hashes. The hash is computed with getHashXmlServlet from the posted key,
     * codcon, fun and timestamp only when PWD_OPE matches the provider password; otherwise it
     * stays empty. The form is refilled with the posted values, and the Read Xml button opens
     * XMLService with those values and the hash.
     */
    private void computeHash( HttpServletRequest aRequest , HttpServletResponse aResponse ) throws IOException {
    	//pagina per testare il calcolo dell'hash
    	String pwdOpe = aRequest.getParameter("PWD_OPE");
    	String fun = aRequest.getParameter("fun");
    	String privateHashKey = aRequest.getParameter("privatehashkey");
    	String codConn = aRequest.getParameter("codcon");
    	String timestamp = aRequest.getParameter("timestamp");
    	String hash="";
    	
    	if (MainGuiFrame.getPassword().equalsIgnoreCase(pwdOpe)) {
    		hash = UIResourceUtility.getHashXmlServlet(privateHashKey, codConn, fun,timestamp);
    	}
	    	
        String vUrl = aRequest.getRequestURL().toString();
        int posDebug = vUrl.indexOf("debug");
        vUrl = vUrl.substring(0, posDebug) + "XMLService?fun=" + UIResourceUtility.encodeURL(fun) + "&codcon=" + codConn + "&timestamp=" + timestamp + "&hash=" + hash; 
    	
    	
 	   	aResponse.setContentType("text/html;charset=utf-8");
    	StringBuilder html = new StringBuilder("<html>").append("<head>").append("</head>").append("<body>").append("<h2>-- Acme Provider Debug --</h2>");
    	html.append("<div style=\"border: 2px solid black; padding: 5px\"><form method=\"post\" action=\"debug\">")
    	.append("<b>Test hash</b><br />")
    	.append("codice connessione <input type=\"text\" name=\"codcon\" id=\"codcon\" size=\"30\" value=\"").append(codConn).append("\"/><br />")
    	.append("fun &nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"fun\" id=\"fun\" value=\"").append(fun).append("\" size=\"128\" maxlength=\"512\"/><br />")
    	.append("timestamp&nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"timestamp\" value=\"").append(timestamp).append("\" id=\"timestamp\" size=\"30\" /><br />")
    	.append("Password utente AS400 provider &nbsp;&nbsp;&nbsp;<input type=\"password\" name=\"PWD_OPE\" id=\"PWD_OPE\" size=\"64\" value=\"").append(pwdOpe==null?"":pwdOpe).append("\" /><br />")
    	.append("private hash key&nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"privatehashkey\" value=\"").append(privateHashKey).append("\" id=\"privatehashkey\" size=\"30\" />")
    	.append("<br /><br /> HASH=").append(hash).append("<br />")
    	.append("&nbsp;&nbsp;&nbsp;<input type=\"hidden\" id=\"action\" name=\"action\" value=\"computehash\" />")
    	.append("&nbsp;&nbsp;&nbsp;<input type=\"submit\" value=\"test hash\" /> ")
		.append("&nbsp;&nbsp;&nbsp;<input type=\"button\" value=\"Read Xml\" onclick=\"location.href ='" + vUrl + "';\" /> ")
    	.append("</form></div>");
    	html.append("</body>").append("</html>");
    	aResponse.getOutputStream().println(html.toString());
	}
 
    /**
     * Recomputes the hash from the posted key, codcon, fun and timestamp and compares it with the
     * posted hash; HASH IS OK is printed only on an exact match. Missing parameters count as empty
     * strings. A fun of checkhash, the value the debug page button posts to open this page, is
     * treated as empty, so the first visit shows a blank fun field.
     */
    private void checkHash( HttpServletRequest aRequest , HttpServletResponse aResponse ) throws IOException {
    	//pagina per verificare un hash calcolato
    	String fun = aRequest.getParameter("fun");
    	if ("checkhash".equalsIgnoreCase(fun)) {
    		fun = "";
    	}
    	String privateHashKey = aRequest.getParameter("privatehashkey");
    	if (privateHashKey==null) privateHashKey="";
    	String codConn = aRequest.getParameter("codcon");
    	if (codConn==null) codConn="";
    	String timestamp = aRequest.getParameter("timestamp");
    	if (timestamp==null) timestamp="";
    	String hash = aRequest.getParameter("hash");
    	if (hash==null) hash="";
    	
    	String rightHash = privateHashKey!=null?UIResourceUtility.getHashXmlServlet(privateHashKey, codConn, fun,timestamp):"";
    	
        String vUrl = aRequest.getRequestURL().toString();
        int posDebug = vUrl.indexOf("debug");
        vUrl = vUrl.substring(0, posDebug) + "XMLService?fun=" + UIResourceUtility.encodeURL(fun) + "&codcon=" + codConn + "&timestamp=" + timestamp + "&hash=" + hash; 
    	
 	   	aResponse.setContentType("text/html;charset=utf-8");
    	StringBuilder html = new StringBuilder("<html>").append("<head>").append("</head>").append("<body>").append("<h2>-- Acme Provider Debug --</h2>");
    	html.append("<div style=\"border: 2px solid black; padding: 5px\"><form method=\"post\" action=\"debug\">")
    	.append("<b>Test hash</b><br />")
    	.append("codice connessione <input type=\"text\" name=\"codcon\" id=\"codcon\" size=\"30\" value=\"").append(codConn).append("\"/><br />")
    	.append("fun &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"fun\" id=\"fun\" value=\"").append(fun).append("\" size=\"128\" maxlength=\"512\" /><br />")
    	.append("timestamp&nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"timestamp\" value=\"").append(timestamp).append("\" id=\"timestamp\" size=\"30\" /><br />")
    	.append("private hash key&nbsp;<input type=\"text\" name=\"privatehashkey\" value=\"").append(privateHashKey).append("\" id=\"privatehashkey\" size=\"30\" /><br />")
    	.append("HASH &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"hash\" id=\"hash\" size=\"128\" maxlength=\"512\" value=\"").append(hash).append("\" /><br />")
    	.append("<input type=\"hidden\" id=\"action\" name=\"action\" value=\"checkhash\" />")
    	.append("<input type=\"submit\" value=\"check hash\" /> ").append((rightHash != null && rightHash.equals(hash))?"HASH IS OK":"INVALID HASH!<br/>")
		.append("<input type=\"button\" value=\"Read Xml\" onclick=\"location.href ='" + vUrl + "';\" /> ")
    	.append("</form></div>");
    	html.append("</body>").append("</html>");
    	aResponse.getOutputStream().println(html.toString());
	}
    
    /**
     * Form that posts a version number to UpdaterService.
     */
    private String getHtmlFormTestDownloadUpgrade() {
    	StringBuilder html = new StringBuilder();
		html.append("<div style=\"border: 2px solid black\">")
		.append("<form method=\"post\" action=\"UpdaterService\">")
		.append("<b>Test download upgrade loocup</b><br />")
		.append("Versione &nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"version\" id=\"version\" size=\"20\" value=\"\" /><br />")
		.append("&nbsp;&nbsp;&nbsp;<input type=\"submit\" value=\"scarica\" /> ")
		.append("</form></div>");
		return html.toString();
    }

    /**
     * Form that posts fun=download.file with a path and codcon back to debug; the codcon is
     * pre-filled, and null is shown as empty.
     */
    private String getHtmlFormTestDownloadFile(String codConn) {
    	StringBuilder html = new StringBuilder();
		html.append("<div style=\"border: 2px solid black; padding: 5px\">")
		.append("<form method=\"post\" action=\"debug\">")
		.append("<input type=\"hidden\" name=\"fun\" value=\"download.file\" >")
		.append("<b>test download file</b><br />")
		.append("File &nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"filepath\" id=\"filepath\" size=\"200\" value=\"\" /><br />")
		.append("codice connessione <input type=\"text\" name=\"codcon\" id=\"codcon\" size=\"30\" value=\"")
		.append(codConn==null?"":codConn).append("\"/>&nbsp;&nbsp;&nbsp;<input type=\"submit\" value=\"scarica\" /> ")
		.append("</form></div>");
		return html.toString();
    }
    
    /**
     * For a valid codcon, redirects to ResourceService with p (the URL-encoded path), codcon,
     * timestamp and a hash. The hash is computed over codcon plus the raw path plus the timestamp,
     * keyed by the default session's PROVIDER_HASH_KEY variable. An invalid session gets an HTML
     * explanation instead of a redirect.
     */
    private void downloadFile( HttpServletRequest aRequest , HttpServletResponse aResponse ) throws IOException{
    	String codConn = aRequest.getParameter("codcon");
    	if (SessionManager.getInstance().isValidSession(codConn)) {
    		//URL di download
    		String vUrl = aRequest.getRequestURL().toString();
        	vUrl = vUrl.replaceAll("debug", "ResourceService");
    		
        	//percorso del file
    		String vFilePath = aRequest.getParameter("filepath");
    		
    		//calcolo hash
    		String timestamp = UIResourceUtility.getTimestampClient(null);
    		// The PROVIDER_HASH_KEY variable must exist on the default session, because getValore
    		// is called on it directly.
    		UIVariable vProviderHashKey = SessionManager.getInstance().getDefaultSession().getVariable("PROVIDER_HASH_KEY");
    		String privateHashKey = vProviderHashKey.getValore();
    		
    		vUrl += "?p=" + URLEncoder.encode(vFilePath, "UTF-8") + "&codcon=" + codConn + "&timestamp=" + timestamp + "&" + "hash" + "=" +
    				UIResourceUtility.getHash(codConn + vFilePath + timestamp, privateHashKey);
    		//redirect diretto al servizio di download
    		aResponse.sendRedirect(removeProtocol(vUrl));
    	}
    	else {
    		aResponse.setContentType("text/html;charset=utf-8");
    		//output errore
        	StringBuilder html = new StringBuilder();
        	html.append("<html>").append("<head>").append("</head>").append("<body>");
        	html.append("Errore: la sessione ").append(codConn).append(" non é valida! <br />Potrebbe essere scaduta per inattività<br />Le sessioni create dalla pagina di debug sono prive del keep-alive<br />Eseguire una nuova autenticazione.");
        	html.append("</body></html>");
        	aResponse.getOutputStream().println(html.toString());
    	}
    }
    
    /**
     * Performs the same redirect as downloadFile, but always for the PROVIDERPATH logger's file
     * and the default session ID, and with no session check.
     */
    private void downloadNoAuthPath( HttpServletRequest aRequest , HttpServletResponse aResponse ) throws IOException{
    	String codConn = SessionManager.getInstance().getDefaultSessionID();
		//URL di download
		String vUrl = aRequest.getRequestURL().toString();
    	vUrl = vUrl.replaceAll("debug", "ResourceService");
		
    	//percorso del file
		String vFilePath = LogManager.getLogger(LogManager.LOGGER.PROVIDERPATH).getFilePath();
		
		//calcolo hash
		String timestamp = UIResourceUtility.getTimestampClient(null);
		UIVariable vProviderHashKey = SessionManager.getInstance().getDefaultSession().getVariable("PROVIDER_HASH_KEY");
		String privateHashKey = vProviderHashKey.getValore();
		
		vUrl += "?p=" + URLEncoder.encode(vFilePath, "UTF-8") + "&codcon=" + codConn + "&timestamp=" + timestamp + "&" + "hash" + "=" +
				UIResourceUtility.getHash(codConn + vFilePath + timestamp, privateHashKey);
		//redirect diretto al servizio di download
		aResponse.sendRedirect(removeProtocol(vUrl));
    }
    
    // restituisce il form per verificare se file e cartelle sono raggiungibili dal provider
    private String getHtmlFormTestCheckFile() {
    	StringBuilder html = new StringBuilder();
    	html.append("<div style=\"border: 2px solid black; padding: 5px\">")
    	.append("<form method=\"post\" action=\"debug\">")
    	.append("<input type=\"hidden\" name=\"fun\" value=\"checkfile\" >")
    	.append("<b>Verifica raggiungibilità file e cartelle</b><br />")
    	.append("File / cartella&nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"filepath\" id=\"filepath\" size=\"200\" value=\"\" /><br />")
    	.append("&nbsp;&nbsp;&nbsp;<input type=\"submit\" value=\"verifica\" /> ")
    	.append("</form></div>");
    	return html.toString();
    }
    
    /**
     * Form that posts fun=checkAS400Ports with a server name or IP.
     */
    private String getHtmlFormTestPorteAS400() {
    	StringBuilder html = new StringBuilder();
    	html.append("<div style=\"border: 2px solid black; padding: 5px\">")
    	.append("<form method=\"post\" action=\"debug\">")
    	.append("<input type=\"hidden\" name=\"fun\" value=\"checkAS400Ports\" >")
    	.append("<b>Verifica porte e raggiungibilità AS400</b><br />")
    	.append("Nome o IP server AS400 &nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"as400name\" id=\"as400name\" size=\"64\" value=\"\" /><br />")
    	.append("&nbsp;&nbsp;&nbsp;<input type=\"submit\" value=\"verifica\" /> ")
    	.append("</form></div>");
    	return html.toString();
    }
    
    /**
     * Shows the current level of the ALL logger and a form that posts fun=chg.log.level with one
     * of DEBUG, INFO, WARN, ERR or OFF plus the provider password.
     */
    private String getHtmlFormChangeLogLevel() {
    	StringBuilder html = new StringBuilder();
    	html.append("<div style=\"border: 2px solid black; padding: 5px\">");
    	html.append("Livello log globale: ").append(LogManager.getLogLevel(LogManager.LOGGER.ALL).toString());
    	html.append("<br/><form method=\"post\" action=\"debug\">")
    	.append("<input type=\"hidden\" name=\"fun\" value=\"chg.log.level\" />")
    	.append("<b>Modifica livello log</b><br />");
    	
    	html.append("Livello &nbsp;&nbsp;&nbsp;")
    	.append("<select id=\"loglevel\" name=\"loglevel\">")
    	.append("<option value=\"DEBUG\"><b>Debug - massimo dettaglio</b></option>")
    	.append("<option value=\"INFO\"><b>Info Warning ed errori</b></option>")
    	.append("<option value=\"WARN\"><b>Warning ed errori</b></option>")
    	.append("<option value=\"ERR\"><b>Solo errori</b></option>")
    	.append("<option value=\"OFF\"><b>Distattiva log</b></option>")
    	.append("</select><br />")
    	.append("Password utente AS400 provider &nbsp;&nbsp;&nbsp;<input type=\"password\" name=\"PWD_OPE\" id=\"PWD_OPE\" size=\"32\" value=\"\" /> <br />")
    	.append("&nbsp;&nbsp;&nbsp;<input type=\"submit\" value=\"modifica\" /> ")
    	
    	.append("</form></div>");
    	return html.toString();
    	
    }
    
    /**
     * Builds a fun carrying the chosen level and runs it on the default session only when PWD_OPE
     * matches the provider password. A reply containing Exception is shown escaped. Any other
     * reply must contain Messaggi/Messaggio, whose Testo attribute is shown, because dom4j
     * element() returns null for a missing child. A null reply gives an error line followed by the
     * fun.
     */
    private void changeLogLevel(HttpServletRequest aRequest , HttpServletResponse aResponse) throws IOException {
    	String vResponse = null;
    	SessionManager.getInstance().openTransaction(SessionManager.getInstance().getDefaultSessionID());
    	String pwdOpe = aRequest.getParameter("PWD_OPE");
    	String loglevel = aRequest.getParameter("loglevel");
    	String fun = "F(INT;JA_00_44;CHG) 1(;;*ALL) P(LEVEL("+loglevel+"))";
    	if (MainGuiFrame.getPassword().equalsIgnoreCase(pwdOpe)) {
    			vResponse = UIXmlProvider.readXml(UIFunctionDecoder.getFunInputStructure(fun));
    	} else
    			vResponse = "Errore password non valida!<br />";
    	StringBuilder html = new StringBuilder();
    	aResponse.setContentType("text/html;charset=utf-8");
    	html.append("<html>").append("<head>").append("</head>").append("<body>");
    	if (vResponse != null) {
    		if (vResponse.indexOf("Exception") >= 0) { //stack trace
    			html.append("ERRORE:<br />");
    			html.append(StringUtility.stringToHTMLString(vResponse,true,true,true));
    		} else {
    			Document d = UIXmlUtilities.buildDocumentFromXmlString(vResponse);
    			String vTesto = d.getRootElement().element("Messaggi").element("Messaggio").attributeValue("Testo");
    			html.append(vTesto);
    		}
    	} else {
    		html.append("ERRORE: funzione non riconosciuta. Fun: <br />");
    		html.append(fun);
    	}
    	html.append("</body>").append("</html>");
    	SessionManager.getInstance().closeTransaction();
    	aResponse.getOutputStream().println(html.toString());
		
	}
    
    /**
     * Query form for the log database. An empty query falls back to the first 1000 XLOGPRV rows,
     * and both the query and the password are HTML-escaped into the field values.
     */
    private String getHtmlFormReadLogDB(String aQuery,String pwdOpe) {
    	StringBuilder html = new StringBuilder();
		html.append("<div style=\"border: 2px solid black; padding: 5px\">")
		.append("<form method=\"post\" action=\"debug\">")
		.append("<input type=\"hidden\" name=\"fun\" value=\"rea.ldb\" >")
		.append("<b>Interroga log su database</b><br />");
		String query = aQuery;
		if (StringUtility.isEmpty(query))
			query = "SELECT * FROM XLOGPRV LIMIT 1000";
		html.append("Query &nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"QUERY\" id=\"QUERY\" size=\"128\" maxlength=\"512\" value=\"").append(StringUtility.escapeHTML(query))
		.append("\" /><br />")
		.append("Password utente AS400 provider &nbsp;&nbsp;&nbsp;<input type=\"password\" name=\"PWD_OPE\" id=\"PWD_OPE\" size=\"32\" value=\"").append(pwdOpe==null?"":StringUtility.escapeHTML(pwdOpe)).append("\" /><br />")
		.append("&nbsp;&nbsp;&nbsp;<input type=\"submit\" value=\"Esegui query\" /> ")
		.append("</form></div>");
		return html.toString();
    }
	
    /**
     * Rows of {SQL text, option label}: the SQL becomes the option value and the label becomes its
     * visible text.
     */
    private static final String[][] predefinedQuery = {
    	{"select * from XLOGPRV LIMIT 100","prime 100 righe "},
    	{"select * from XLOGPRV order by TIME DESC LIMIT 1000","ultime 100 righe"},
    	{"select * from XLOGPRV where SESID = 'sessione client'","log per sessione client"},
    	{"select * from XLOGPRV where KEY1 = 'UITimerTask'","Ping (tutti)"},
    	{"select * from XLOGPRV where KEY1 = 'UITimerTask' and LOGLEV='WARN' or LOGLEV='ERR'","Ping falliti"},
    	{"select * from XLOGPRV where SRVSESID = 'numero lavoro'","Log per numero lavoro AS400"},
    	{"select * from XLOGPRV where LOGLEV = 'ERR'","Messaggi di errore"},
    	{"select * from XLOGPRV where LOGLEV = 'WARN' and MSG not like 'MISSING MESSAGE%'","Messaggi di avviso"},
    	{"select * from XLOGPRV where LOGGER = 'SPR'","Richieste http"},
    	{"select distinct SESID from XLOGPRV","ID sessioni"}
    	};
    
    /**
     * Posts fun=rea.ldb with IS_PREDEFINED_QUERY=1 and the chosen query. Option values are written
     * without escaping, so an entry containing a double quote would end the attribute early.
     */
    private String getHtmlFormReadLogDBpredefQuery() {
    	StringBuilder html = new StringBuilder();
		html.append("<div style=\"border: 2px solid black; padding: 5px\">")
		.append("<form method=\"post\" action=\"debug\">")
		.append("<input type=\"hidden\" name=\"fun\" value=\"rea.ldb\" >")
		.append("<input type=\"hidden\" name=\"IS_PREDEFINED_QUERY\" value=\"1\" >")
		.append("<b>Interroga log su database usando query predefinite</b><br />");
		html.append("Query predefinte")
		.append("<select name=\"QUERY\" id=\"QUERY\" >");
		for (int i=0;i<predefinedQuery.length;i++) {
			html.append("<option value=\"").append(predefinedQuery[i][0]).append("\">").append(predefinedQuery[i][1]).append("</option>");
		}
		html.append("</select><br />");
		html.append("Password utente AS400 provider &nbsp;&nbsp;&nbsp;<input type=\"password\" name=\"PWD_OPE\" id=\"PWD_OPE\" size=\"32\" value=\"")
		.append("\" /><br />")
		.append("&nbsp;&nbsp;&nbsp;<input type=\"submit\" value=\"Esegui query\" /> ")
		.append("</form></div>");
		return html.toString();
    }
    
    /**
     * Session log form. An empty query defaults to a filter on the given codcon, so codcon S1
     * gives SELECT * FROM XLOGPRV WHERE SESID='S1'.
     */
    private String getHtmlFormReadLogDBOnConnection(String aQuery,String codConn) {
    	StringBuilder html = new StringBuilder();
		html.append("<div style=\"border: 2px solid black; padding: 5px\">")
		.append("<form method=\"post\" action=\"debug\">")
		.append("<input type=\"hidden\" name=\"fun\" value=\"rea.ldb.con\" >")
		.append("<b>Interroga log su database di una data sessione</b><br />")
		.append("Se si desidera filtrare per tipo logger aggiungere alla Where il LOGGER, es. LOGGER='RXMLT' per le performance delle fun.  <br />");
		String query = aQuery;
		if (StringUtility.isEmpty(query))
			query = "SELECT * FROM XLOGPRV WHERE SESID='"+codConn+"'";
		html.append("Query &nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"QUERY\" id=\"QUERY\" size=\"128\" maxlength=\"512\" value=\"").append(StringUtility.escapeHTML(query))
		.append("\" /><br />")
		.append("Codice connessione &nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"codcon\" id=\"codcon\" size=\"32\" value=\"").append(codConn==null?"":StringUtility.escapeHTML(codConn)).append("\" /><br />")
		.append("&nbsp;&nbsp;&nbsp;<input type=\"submit\" value=\"Esegui query\" /> ")
		.append("</form></div>");
		return html.toString();
    }
    
    /**
     * Runs PROVIDER_FUN on the default session inside a transaction, but only after PWD_OPE
     * matches the provider password. With outfor json the grid is returned as JSON alone. Any
     * other value writes the form and then the reply as text, converted to grid JSON first when
     * outfor is json_html. Replies here declare the JVM default charset.
     */
    private void execFunOnProvider( HttpServletRequest aRequest , HttpServletResponse aResponse ) throws IOException{
    	String pwdOpe = aRequest.getParameter("PWD_OPE");
    	String fun = aRequest.getParameter("PROVIDER_FUN");
    	String outfor = aRequest.getParameter("outfor");
    	if (!(MainGuiFrame.getPassword().equalsIgnoreCase(pwdOpe) )) {
        	aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
        	StringBuilder html = new StringBuilder("<html>").append("<head>").append("</head>").append("<body>");
        	html.append(getHtmlFormExecFun(fun,pwdOpe,outfor));
        	html.append("<br /><b>Errore password non valida!</b><br />");
        	aResponse.getOutputStream().println(html.toString());
            return;
    	}
    	
    	SessionManager.getInstance().openTransaction(SessionManager.getInstance().getDefaultSessionID());
		String vResponse = UIXmlProvider.readXml(UIFunctionDecoder.getFunInputStructure(fun));
    	SessionManager.getInstance().closeTransaction();
    	
		if (vResponse == null) {
	    	aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
        	StringBuilder html = new StringBuilder("<html>").append("<head>").append("</head>").append("<body>");
        	html.append(getHtmlFormExecFun(fun,pwdOpe,outfor));
	    	html.append("<br /><b>Errore: letto XML nullo o non valido!</b><br />");
	    	aResponse.getOutputStream().println(html.toString());
	    	return;
		}
		
		// These comparisons ignore case, so the upper-case JSON and JSON_HTML option values from
		// the form match them.
		if ("json".equalsIgnoreCase(outfor)) {
	    	aResponse.setContentType("application/json;charset=" + Charset.defaultCharset().name());
	    	Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vResponse);
	    	UIGridXmlObject vGrid = new UIGridXmlObject(vDoc);
	    	vResponse = vGrid.toJSON();
	    	aResponse.getOutputStream().println(vResponse);
		} else {
	    	aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
	    	StringBuilder html = new StringBuilder("<html>").append("<head>").append("</head>").append("<body>");
	    	html.append(getHtmlFormExecFun(fun,pwdOpe,outfor));
	    	aResponse.getOutputStream().println(html.toString());
	    	
	    	if ("json_html".equalsIgnoreCase(outfor)) {
	    		log(LogManager.LEVEL.INFO,"Richiesta conversione JSON. request num.:" + numrequest);
	    		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vResponse);
		    	UIGridXmlObject vGrid = new UIGridXmlObject(vDoc);
		    	vResponse = vGrid.toJSON();
	    	}
	    	
			// A line break before every '<' puts each tag on its own line, and stringToHTMLString
			// then escapes the text for display.
			vResponse = StringUtility.replace(vResponse, "<", "\r\n<");
			vResponse = StringUtility.stringToHTMLString(vResponse, true);
			aResponse.getOutputStream().println(vResponse);
		}
    }

    /**
     * Runs PROVIDER_FUN in a transaction on the session named by codcon and reports timings.
     * Except for json output, the form is written first, followed by DT1 (form and transaction
     * setup, shown only above 50 ms), DT2 (XML read), DT3 (reply handling, shown only above 50 ms)
     * and the total. With json and a non-null reply, the transformed grid is written alone and the
     * method returns before any timing lines.
     */
    private void execFunOnConnection( HttpServletRequest aRequest , HttpServletResponse aResponse ) throws IOException{
    	  long t0 = System.currentTimeMillis();
    	  String codConn = aRequest.getParameter("codcon");
    	  String outfor = aRequest.getParameter("outfor");
    	  String fun = aRequest.getParameter("PROVIDER_FUN");
    	  String vResponse = null;
    	  // getOutputFormat decides the JSON or HTML path here, while outfor is used only to
    	  // refill the form.
    	  String vOutputFormat = getOutputFormat(aRequest);
    	  StringBuilder html = new StringBuilder();
    	  if (!("json".equalsIgnoreCase(vOutputFormat))) {
   		      aResponse.setContentType("text/html;charset=utf-8");
	    	  html.append("<html>").append("<head>").append("</head>").append("<body>");
	    	  html.append(getHtmlFormExecFunCodConn(fun,codConn,outfor));
	    	  aResponse.getOutputStream().println(html.toString());
    	  }
    	  // t2 starts at -1 and is set either after the read or in the invalid-session branch, so
    	  // DT3 is always measured from a real time.
    	  long t2=-1;
    	  if (SessionManager.getInstance().isValidSession(codConn)) {
    		  SessionManager.getInstance().openTransaction(codConn);
    		  long t1 = System.currentTimeMillis();
    		  // With t0 = 1000 and t1 = 1080 the line shows EXEFUNCON_DT1:80ms; with t1 = 1040 it
    		  // would be skipped.
    		  if (!("json".equalsIgnoreCase(vOutputFormat)) && t1-t0>50)
    			  aResponse.getOutputStream().println("<br />EXEFUNCON_DT1:"+(t1-t0)+"ms - Tempo costruzione html e apertura transazione ");
    		  vResponse = UIXmlProvider.readXml(UIFunctionDecoder.getFunInputStructure(fun));
    		  t2 = System.currentTimeMillis();
    		  if (!("json".equalsIgnoreCase(vOutputFormat)))
    			  aResponse.getOutputStream().println("<br />EXEFUNCON_DT2:"+(t2-t1)+"ms - Tempo lettura XML");
    		  SessionManager.getInstance().closeTransaction();
    		  if (vResponse == null) {
	    		  vResponse = "Errore: letto XML nullo o non valido!<br />";
    		  } else {
 		    	  if ("json".equalsIgnoreCase(vOutputFormat)) {
 		    		log(LogManager.LEVEL.INFO,"Richiesta conversione JSON. request num.:" + numrequest);
	    			// TransformerGridToJSON.post also receives the response object. Its string
	    			// result is printed and the method ends; no closing HTML is needed because no
	    			// HTML was opened on this path.
	    			vResponse = new TransformerGridToJSON().post(vResponse, aResponse, null);
	    			aResponse.getOutputStream().println(vResponse);
	    			return;
	    		  } else if ("json_html".equalsIgnoreCase(vOutputFormat)) {
	    	    		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vResponse);
	    		    	UIGridXmlObject vGrid = new UIGridXmlObject(vDoc);
	    		    	vResponse = vGrid.toJSON();
	    	     }
	    		  
    			  vResponse = StringUtility.replace(vResponse, "<", "\r\n<");
	    		  vResponse = StringUtility.stringToHTMLString(vResponse, false, false,false);
    		  }
    	  } else {
    		  vResponse = "Errore: la sessione "+codConn+" non é valida! " +
    			"<br />Potrebbe essere scaduta per inattività<br />Le sessioni create dalla pagina di debug sono prive del keep-alive<br />" +
    			"Eseguire una nuova autenticazione.";
    		  t2 = System.currentTimeMillis();
    	  }
    	  long t3 = System.currentTimeMillis();
    	  if (t3-t2>50)
    		  aResponse.getOutputStream().println("<br />EXEFUNCON_DT3:"+(t3-t2)+"ms - Gestione risposta");
    	  aResponse.getOutputStream().println("<br />EXEFUNCON_TTO:"+(t3-t0)+"ms - TEMPO TOTALE");
    	  aResponse.getOutputStream().println("<br />-----------------------" +
    	  		                              " XML" +
    	  		                              " ----------------------<br />");
    	  aResponse.getOutputStream().println(vResponse);
    	  
    	  html = new StringBuilder("</body>").append("</html>");
    	  aResponse.getOutputStream().println(html.toString());
		
	}

	/**
	 * Writes the exec-fun form pre-filled from the request. It then closes the codcon session if
	 * SessionManager considers it valid, or explains that the session is not valid.
	 */
	private void closeConnection(HttpServletRequest aRequest , HttpServletResponse aResponse ) throws IOException {
    	String codConn = aRequest.getParameter("codcon");
    	String vResponse = null;
	  	aResponse.setContentType("text/html;charset=utf-8");
    	StringBuilder html = new StringBuilder("<html>").append("<head>").append("</head>").append("<body>");
    	html.append(getHtmlFormExecFunCodConn(aRequest.getParameter("PROVIDER_FUN"),aRequest.getParameter("codcon"),""));
	  	aResponse.getOutputStream().println(html.toString());
    	if (SessionManager.getInstance().isValidSession(codConn)) {
    		SessionManager.getInstance().closeSession(codConn);
    		vResponse = "Sessione  "+codConn+" chiusa<br />";
    	} else {
    		vResponse = "Errore: la sessione "+codConn+" non è valida! " +
    			"<br />Potrebbe essere scaduta per inattività<br />Le sessioni create dalla pagina di debug sono prive del keep-alive<br />" +
    			"Eseguire una nuova autenticazione.";
    	}
    	aResponse.getOutputStream().println(vResponse);
 	  	html = new StringBuilder("</body>").append("</html>");
 	  	aResponse.getOutputStream().println(html.toString());

    }
 
    /**
     * After a password match, runs two funs on the default session inside a transaction, as the
     * inline comments mark. The first reply is formatted and then overwritten by the second, so
     * the page shows only the second result. The transaction is closed after the page is written.
     */
    private void reloadMasterSession( HttpServletRequest aRequest , HttpServletResponse aResponse ) throws IOException{
    	String pwdOpe = aRequest.getParameter("PWD_OPE");
    	SessionManager.getInstance().openTransaction(SessionManager.getInstance().getDefaultSessionID());
		String vResponse = null;
	  	aResponse.setContentType("text/html;charset=utf-8");
    	StringBuilder html = new StringBuilder("<html>").append("<head>").append("</head>").append("<body>");
    	html.append(getHtmlFormExecFun(aRequest.getParameter("PROVIDER_FUN"),pwdOpe,null));
	  	aResponse.getOutputStream().println(html.toString());
		if (MainGuiFrame.getPassword().equalsIgnoreCase(pwdOpe)) {
				UIFunInputStructure fun = new UIFunctionDecoder("F(INT;JA_00_24:CMD.LOGOUT)").getFunInput();
				//logout
				vResponse = UIXmlProvider.readXml(fun);
				if (vResponse == null)
					vResponse = "Errore: letto XML nullo o non valido!<br />";
				else {
			    		vResponse = StringUtility.replace(vResponse, "<", "\r\n<");
			    		vResponse = StringUtility.stringToHTMLString(vResponse, true);
				}
				//login
				fun = new UIFunctionDecoder("F(INT;JA_00_24;CMD.LOGIN)").getFunInput();
				vResponse = UIXmlProvider.readXml(fun);
				if (vResponse == null)
					vResponse = "Errore: letto XML nullo o non valido!<br />";
				else {
			    		vResponse = StringUtility.replace(vResponse, "<", "\r\n<");
			    		vResponse = StringUtility.stringToHTMLString(vResponse, true);
				}
		} else
				vResponse = "Errore password non valida!<br />";
		aResponse.getOutputStream().println(vResponse);
	 	html = new StringBuilder("</body>").append("</html>");
	 	aResponse.getOutputStream().println(html.toString());
	 	SessionManager.getInstance().closeTransaction();
    }
    
    /**
     * Form that posts fun=exe.fun with PROVIDER_FUN, the password and the output format. XML_HTML
     * is marked selected when outfor is XML_HTML or the empty string. JSON_HTML and JSON are
     * selected only on an exact case-sensitive match, so an outfor of "json" selects nothing and
     * the browser shows the first option.
     */
    private String getHtmlFormExecFun(String aFun,String pwdOpe,String outfor) {
    	StringBuilder html = new StringBuilder();
		html.append("<div style=\"border: 2px solid black; padding: 5px\">")
		.append("<form method=\"post\" action=\"debug\">")
		.append("<input type=\"hidden\" name=\"fun\" value=\"exe.fun\" >")
		.append("<b>Esegui fun su provider (usa la connessione del provider)</b><br />");
	
    	String query = aFun;
		html.append("Fun &nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"PROVIDER_FUN\" id=\"PROVIDER_FUN\" size=\"128\" maxlength=\"512\" value=\"").append(query)
		.append("\" /><br />")
		.append("Password utente AS400 provider &nbsp;&nbsp;&nbsp;<input type=\"password\" name=\"PWD_OPE\" id=\"PWD_OPE\" size=\"32\" value=\"").append(pwdOpe==null?"":pwdOpe).append("\" /><br />")
		
		.append("Formato risposta&nbsp;<select name=\"outfor\">")
		.append("<option value=\"XML_HTML\" ")
		.append((!"XML_HTML".equals(outfor) && !"".equals(outfor))?"":"selected=\"selected\"")
		.append(">XML con output HTML</option>")
		.append("<option value=\"JSON_HTML\" ")
		.append("JSON_HTML".equals(outfor)?"selected=\"selected\"":"")
		.append(">JSON con output HTML</option>")
		.append("<option value=\"JSON\" ")
		.append("JSON".equals(outfor)?"selected=\"selected\"":"")
		.append(">JSON con output JSON</option>")
		.append("</select>")
		.append("<br />")
		
		.append("&nbsp;&nbsp;&nbsp;<input type=\"submit\" value=\"Esegui fun\" /> ")
		.append("</form></div>");
		return html.toString();

    }
    
    /**
     * Single-button variant: the fun travels in a hidden field and btnText is appended to the
     * button label, so the call on the debug page gives "Esegui fun RICOLLEGA PROVIDER".
     */
    private String getHtmlFormExecFunAsButton(String aFun,String pwdOpe,String btnText) {
    	StringBuilder html = new StringBuilder();
		html.append("<div style=\"border: 2px solid black; padding: 5px\">")
		.append("<form method=\"post\" action=\"debug\">")
		.append("<input type=\"hidden\" name=\"fun\" value=\"exe.fun\" >");
	
    	String query = aFun;
			html.append("<input type=\"hidden\" name=\"PROVIDER_FUN\" id=\"PROVIDER_FUN\" size=\"256\" value=\"").append(query)
		.append("\" /><br />")
		.append("Password utente AS400 provider &nbsp;&nbsp;&nbsp;<input type=\"password\" name=\"PWD_OPE\" id=\"PWD_OPE\" size=\"32\" value=\"").append(pwdOpe==null?"":pwdOpe).append("\" /><br />")
		
		.append("<input type=\"submit\" value=\"Esegui fun ")
		.append(btnText)
		.append("\" /> ")
		.append("</form></div>");
		return html.toString();

    }
    
    /**
     * Works like getHtmlFormExecFun but posts exe.fun.con with a codcon field in place of the
     * password; outfor selection follows the same rules.
     */
    private String getHtmlFormExecFunCodConn(String aFun,String codConn,String outfor) {
    	StringBuilder html = new StringBuilder();
		html.append("<div style=\"border: 2px solid black; padding: 5px\">")
		.append("<form method=\"post\" action=\"debug\">")
		.append("<input type=\"hidden\" name=\"fun\" value=\"exe.fun.con\" >")
		.append("<b>Esegui fun usando una connessione apposita </b><br />");

    	String query = aFun;
		html.append("Fun &nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"PROVIDER_FUN\" id=\"PROVIDER_FUN\" size=\"128\" maxlength=\"512\" value=\"").append(query)
		.append("\" /><br />")
		.append("Codice connessione <input type=\"text\" name=\"codcon\" id=\"codcon\" size=\"40\" value=\"")
		.append(codConn==null?"":codConn).append("\" />(esegui autenticazione o usa una connessione di WebUp) <br />")
		.append("Formato risposta&nbsp;<select name=\"outfor\">")
		.append("<option value=\"XML_HTML\" ")
		.append((!"XML_HTML".equals(outfor) && !"".equals(outfor))?"":"selected=\"selected\"")
		.append(">XML con output HTML</option>")
		.append("<option value=\"JSON_HTML\" ")
		.append("JSON_HTML".equals(outfor)?"selected=\"selected\"":"")
		.append(">JSON con output HTML</option>")
		.append("<option value=\"JSON\" ")
		.append("JSON".equals(outfor)?"selected=\"selected\"":"")
		.append(">JSON con output JSON</option>")
		.append("</select>")
		.append("<br />")
		.append("&nbsp;&nbsp;&nbsp;<input type=\"submit\" value=\"Esegui fun\" /> ")
		.append("</form></div>");
		return html.toString();

    }
    
 /**
  * Form that posts close.con with an empty codcon field.
  */
 private String getHtmlFormCloseConn() {
    	StringBuilder html = new StringBuilder();
		html.append("<div style=\"border: 2px solid black; padding: 5px\">")
		.append("<form method=\"post\" action=\"debug\">")
		.append("<input type=\"hidden\" name=\"fun\" id=\"fun\" value=\"close.con\" >")
		.append("<b>Chiudi connessione</b><br />")
		.append("Codice connessione <input type=\"text\" name=\"codcon\" id=\"codcon\" size=\"40\" value=\"")
		.append("\" />(esegui autenticazione o usa una connessione di WebUp) <br />")
		.append("&nbsp;&nbsp;&nbsp;<input type=\"submit\" value=\"Chiudi connessione\" /> ")
		.append("</form></div>");
		return html.toString();

    }
    
    /**
     * Builds one NAME= value line with the property name upper-cased, so ("j8_server", "x") gives
     * "J8_SERVER= x<br />".
     */
    private String getInfo(String prop,String value) {
    	StringBuilder b = new StringBuilder();
    	b.append(prop.toUpperCase()).append("= ").append(value).append("<br />");
        return b.toString();
    }
    
    /**
     * Builds a row with no colour; Color is then the empty string.
     */
    private static JsonObject getInfoAsTableRow(String prop,String value) {
    	return getInfoAsTableRow(prop, value,null);
    }
    
    /**
     * Rows are Gson objects with Name, Value and Color, where a given colour is converted by
     * colorToHTMLEncoding.
     */
    private static JsonObject getInfoAsTableRow(String prop,String value,Color bgColor) {
		JsonObject object = new JsonObject();
    	object.addProperty("Name", prop);
    	object.addProperty("Value", value);
    	object.addProperty("Color", bgColor != null ? TelbetixFormatUtility.colorToHTMLEncoding(bgColor) : "");
                
        return object;
    }
    
    /**
     * Turns a grid XML reply into an HTML table: a header row of column texts, then one row per
     * grid row. ERRORE-prefixed text loses those six characters and is returned as HTML. If the
     * first parse yields null, parsing is retried as ISO-8859-1, and text that still does not
     * parse is escaped. A null input reaches var.length(), whose NullPointerException is caught,
     * so the result is ""; any other exception returns the escaped input.
     */
    private static String formatXML(String var) {
    	try {
			if (var != null && var.startsWith("ERRORE"))
				return var.substring(6);
			
			// The log lines record the input size, the parse time and the grid-build time in
			// milliseconds.
			LogManager.log(LogManager.LOGGER.SERVICEPROVIDER,"dim. xml da parserizzare: "+var.length());
			long t0 = System.currentTimeMillis();
			Document d = UIXmlUtilities.buildDocumentFromXmlString(var);
			LogManager.log(LogManager.LOGGER.SERVICEPROVIDER,"parserizzato in:"+(System.currentTimeMillis()-t0)+" ms");
			if (d == null)
				d = UIXmlUtilities.buildDocumentFromXmlString(var,"ISO-8859-1");
			// Reached only when both parses failed; the input is then shown as escaped text
			// instead of a table.
			if (d == null && var != null)
				return StringUtility.stringToHTMLString(var, true);
			t0 = System.currentTimeMillis();
			UIGridXmlObject g = new UIGridXmlObject(d);
	    	LogManager.log(LogManager.LOGGER.SERVICEPROVIDER,"Costruita griglia in: "+(System.currentTimeMillis()-t0)+" ms");
			StringBuilder b = new StringBuilder();
			b.append("<table width=\"100%\"><tr>");
			for (int i=0;i<g.getColumns().length;i++) {
				b.append("<td><b>").append(g.getColumns()[i].getTxt()).append("</b></td>");
			}
			b.append("</tr>");
			for (int i=0;i<g.getRowsCount();i++) {
				b.append("<tr>");
				for (int j=0;j<g.getColumns().length;j++) {
					b.append("<td>").append(g.getValueForCell(i, j)).append("</td>");
				}
			
				b.append("</tr>");
			}
			b.append("</table>");
		
			return b.toString();
		} catch (Exception e) {
			if (var != null)
				return StringUtility.stringToHTMLString(var, true);
		}
    	return "";
    }
    
    /**
     * Formats epoch milliseconds in the JVM default time zone as zone name, date and time down to
     * milliseconds. A new SimpleDateFormat is made on each call, so this non-thread-safe class is
     * never shared between requests.
     */
    private String formatTime(long creationTime) {
    	Date d = new Date(creationTime);
    	SimpleDateFormat sdf = new SimpleDateFormat("z - yyyy/MM/dd - HH:mm:ss:SSS");
    	return sdf.format(d);
    }
    
    /**
     * Masks the provider hash key in a reply before it is displayed. A plain string search comes
     * first, so replies without the key name are returned without parsing. The parsed document is
     * then handled in one of two cases below.
     */
    private static String hideProviderHashKey(String aXmlString) {
   	 String vResult = aXmlString;
   	 int vPos = aXmlString!=null?aXmlString.indexOf("PROVIDER_HASH_KEY"):-1;
   	 if (vPos>0) {
   		 Document vDoc = null;
   		 try {
				vDoc = UIXmlUtilities.buildDocumentFromXmlString(aXmlString);
			} catch (Exception e) {
				e.printStackTrace();
			}
   		 if (vDoc!=null) {
   			// First case: an Oggetto element whose Codice is PROVIDER_HASH_KEY has its Testo
   			// replaced by a fixed run of x characters.
   			Element vElem = (Element)vDoc.selectSingleNode("//Oggetto[@Codice=\"PROVIDER_HASH_KEY\"]");
   			boolean docModified = false;
   			if (vElem!=null) {
  				vElem.addAttribute("Testo", "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
   				docModified = true;
   			} else {
   				// Second case: a Riga whose Fld contains the key name. Fld is split on '|', and
   				// every token except the key name is replaced by StringUtility.toSizedString sized
   				// to that token's length. The tokens are then rejoined with '|' only between them.
   				// For Fld "A|PROVIDER_HASH_KEY|BC" the tokens are A, PROVIDER_HASH_KEY and BC, and
   				// only the middle one is kept as is. A Codice that is not empty is masked as well.
   				vElem = (Element)vDoc.selectSingleNode("//Riga[contains(@Fld, \"PROVIDER_HASH_KEY\")]");
   				if (vElem!=null) {
   					String vFld = vElem.attributeValue("Fld");
   					String[] vTok = vFld.split("[|]");
   					StringBuilder b = new StringBuilder();
   					for (int i=0;i<vTok.length;i++) {
   						if ("PROVIDER_HASH_KEY".equalsIgnoreCase(vTok[i]))
   							b.append(vTok[i]);
   						else
   							b.append(StringUtility.toSizedString("x", vTok[i].length(), true, 'x'));
   						if (i+1<vTok.length)
   							b.append('|');
   					}
   					vElem.addAttribute("Fld", b.toString());
  					if (StringUtility.isNotEmpty(vElem.attributeValue("Codice")))
  						vElem.addAttribute("Codice", "xxxxxxxxxxxxxxxxxxxxxxxxxx");
  					docModified = true;
   				}
   			}
   			// The XML is serialized again only when something was masked. Parse or write failures
   			// are printed, and the original string is returned.
   			if (docModified) {
   				try {
					vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
				} catch (IOException e) {
					e.printStackTrace();
				}
   			}
   		 }
   	 }
   	 return vResult;
    }
    
    /**
     * Lists the request attributes and then the headers as name=value lines, followed by the
     * request's toString(). A header with several values shows only the first, which is what
     * getHeader returns.
     */
    private String getRequestInfo(HttpServletRequest aRequest) {
    	StringBuilder b = new StringBuilder();
    	Enumeration e = aRequest.getAttributeNames();
    	while (e.hasMoreElements()) {
    		String attrCode = (String)e.nextElement();
    		Object value = aRequest.getAttribute(attrCode);
    		b.append(attrCode).append("=").append(value);
    		b.append("<br />");
    	}
    	e = aRequest.getHeaderNames();
    	while (e.hasMoreElements()) {
    		String attrCode = (String)e.nextElement();
    		Object value = aRequest.getHeader(attrCode);
    		b.append(attrCode).append("=").append(value);
    		b.append("<br />");
    	}
    	b.append("request.toString()=").append(aRequest.toString());
    	b.append("<br />");
    	
    	return b.toString();
    }
    
    /**
     * Connects to a public web host over plain HTTP and again over HTTPS, each with a 3000 ms
     * connect timeout, and opens and closes the input stream. It returns true only when both
     * succeed. An IOException marks that protocol as unreachable, while a MalformedURLException is
     * rethrown as a RuntimeException.
     */
    private static boolean isNetAvailable(){
        boolean vHttps = false;
        boolean vHttp = false;
        
        try {
            final URL url = new URL("http://www.google.com");
            final URLConnection conn = url.openConnection();
            conn.setConnectTimeout(3000);
            conn.connect();
            conn.getInputStream().close();
            vHttp = true;
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            vHttp = false;
        }        
        
        try {
            final URL url = new URL("https://www.google.com");
            final URLConnection conn = url.openConnection();
            conn.setConnectTimeout(3000);
            conn.connect();
            conn.getInputStream().close();
            vHttps = true;
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            vHttps = false;
        }
        
        return (vHttp && vHttps);
    }

	/**
	 * POST requests are dispatched exactly like GET, so every probe answers both methods.
	 */
	@Override
	protected void doPost(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
		doGet(aRequest,aResponse);
	}

	/**
	 * Describes this servlet as a two-row OAV grid: its name with its service path, and its URL.
	 * The URL joins the app server protocol, the *IP variable, ":" plus the HTTP port when that
	 * text is not empty, and the service path; for example, port 8080 with service path /probes
	 * ends the URL in ":8080/probes".
	 */
	@Override
	protected UIGridXmlObject getInnerOAVTable() {
		String vServletCode = getServletDefinition().getName();
		String vServletName = getServletDefinition().getServicePath();
		String vIp=UIVariableManager.getVarValue("*IP");
		String vPort=String.valueOf(InternalAppServerManager.getInstance().getHttpPort());		
		UIGridXmlObject vRetGrid=UIXmlUtilities.createOAVTable();

		vRetGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("LAB.0046", "Nome"),               "",      vServletCode,vServletName,	"",    "J/01","",""));
		vRetGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1027", "URL"),            "J1URL",     InternalAppServerManager.getInstance().getProtocol()+vIp+(StringUtility.isNotEmptyString(vPort)?":"+vPort:"")+vServletName,vServletCode,	"",    "J/02","",""));

		return vRetGrid;		
	}
	
	/**
	 * Both overrides return null, so no parameter value and no parameter list are supplied.
	 */
	@Override
	String getParametersValue(HttpServletRequest aRequest) {
		return null;
	}

	@Override
	String[] getParametersList() {
		return null;
	}
	

	 //test
	public static void main(String[] args) {
		// Fills a 10 x 3 table with numbered context, error and message texts and passes it to
		// printErrors. The resulting JSON, with Status ERROR and ten Data entries, goes to
		// standard output.
		String[][] vTable = new String[10][3];
		for (int vI=0;vI < vTable.length;vI++) {
			vTable[vI][0] = "contesto " + (vI+1);
			vTable[vI][1] = "errore " + (vI+1);
			vTable[vI][2] = "messaggio " + (vI+1);
		}
		printErrors(vTable);
	}
}
