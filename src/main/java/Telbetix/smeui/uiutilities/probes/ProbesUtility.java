/*
 * Runs diagnostic probes for the provider and formats their results. Each public check reads state
 * from the session manager, the lookup server, configuration or the file system. It returns a JSON
 * object with Status and Text built by responseComposer, a JSON array of Name/Value/Color rows
 * built by getInfoAsTableRow, or an HTML page. The AS400 port checks open a transaction on the
 * default session, read the server name from it and close it before returning. Funs and log
 * queries go through UIFunctionDecoder and UIXmlProvider.readXml, and formatXML turns XML replies
 * into HTML tables.
 */
package Telbetix.smeui.uiutilities.probes;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainApplicationInfo;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.internalappserver.servlet.AppContextListener;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariable;
import Telbetix.smeui.uiresource.utility.UIResourceUtility;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.webapp.config.WebConfigManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ibm.as400.access.AS400JPing;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Every method except removeProtocol is static, so the checks are called without an instance; the
 * synchro and RESPONSE_TEMPLATE fields belong to instances only.
 */
public class ProbesUtility {
	private static final long serialVersionUID = 1L;
	private Object synchro = new Object();
	/**
	 * Loaded once when the class initialises, using the JVM default locale. The port checks read
	 * the AS4_*_MSG keys from it, and ResourceBundle.getString throws MissingResourceException if
	 * a key is absent.
	 */
	public static ResourceBundle LABELS = ResourceBundle.getBundle( "Telbetix.smeui.uimainmodule.internalappserver.servlet.Labels", Locale.getDefault() );

	String RESPONSE_TEMPLATE = "{Stato=\"%s\" Testo=\"%s\"}";
	/**
	 * These three constants are the values written into the Status property of every Status/Text
	 * response.
	 */
	public static final String STATUS_OK	  = "OK";
	public static final String STATUS_ERROR	  = "ERROR";
	public static final String STATUS_WARNING = "WARNING";
	/**
	 * readXml returns this text in place of a fun reply when a lost AS400 connection has been
	 * notified or the previous request began with the ERRORE marker.
	 */
	static final String perditaConnessioneMsg = "Il provider sta gestendo la perdita di connessione con il server. Riprovare piu'tardi";

	public enum requestName {
		  connectivity
		, paths
		, folders
		, appserver
		, config
		, errors
		, queues
		, allcheck
		, version
		, allProbesCheck
	}
	
	/**
	 * Builds a two-property JSON object and returns its serialized form, e.g. ("OK", "x") gives
	 * {"Status":"OK","Text":"x"}. Gson escapes quotes in the text. The object is also printed to
	 * standard output on every call.
	 */
	private static String responseComposer(String aResponseStatus, String aResponseText) {
		JsonObject object = new JsonObject();
		object.addProperty("Status", aResponseStatus);
		object.addProperty("Text", aResponseText);
		System.out.println(object);
		return object.toString();
	}
	
	/**
	 * Serialises every configuration key and its value into one flat JSON object. The value of the
	 * key named after CONFIG_PARAM.password is replaced by a fixed mask, so the secret never
	 * reaches the output. An empty key enumeration yields "{}".
	 */
	public static String readConfigInfoData() {
		String vText ="";		
		Enumeration<String> keys = WebConfigManager.getInstance().getConfigParametersKeys();
		JsonObject object = new JsonObject();
		while (keys.hasMoreElements()) { 
			String key = keys.nextElement();
			String vValue = WebConfigManager.getInstance().getConfigValue(key);
			object.addProperty(key, WebConfigManager.CONFIG_PARAM.password.name().equals(key) ? "**********" : vValue);
		}
		return object.toString();
	}

	/**
	 * Starts from a default ERROR response and overwrites it in each branch. The fun carries the
	 * lookup server's name as its parameter. Success only means the reply could be built into a
	 * UTF-8 XML document; the content of that document is not inspected.
	 */
	public static String readAppServerInfoData() {
		String vStatus = STATUS_ERROR;
		String vText = "General Check Error";
		String vResp = responseComposer(vStatus, vText);
		// A missing lookup server and a lookup server without a name both lead to the "Nome coda
		// nullo" error branch.
		String vNomeCoda = MainApplication.getLoocupServer() != null ? MainApplication.getLoocupServer().getServerName() : null;
		if ( vNomeCoda != null ) {
			if (MainApplication.IS_TELBETIX_ENV){
				final String vFun = "F(EXB;LOSER_51;INF.SPR) 1(V3;LSE;" + vNomeCoda + ")";
				// prevRequest is null, so readXml only short-circuits if the BC server manager has
				// flagged the AS400 connection as lost.
				String vXml = readXml( vFun, null );
				if (UIXmlUtilities.buildDocumentFromXmlString(vXml, "UTF-8") != null) {
					vResp = responseComposer(STATUS_OK, vFun + " ha ottenuto risposta");	
				} else {
					vResp = responseComposer(STATUS_ERROR, vFun + " non ha ottenuto risposta");
				}
			} else {
				vText = "Lettura valida solo in ambiente TelbeTix";
				vResp = responseComposer(STATUS_ERROR, "UnsupporteRequest: " + vText);
			}
		} else {
			vStatus = STATUS_ERROR;
			vText = "Nome coda nullo";
			vResp = responseComposer(vStatus, vText);
		}
		
		return vResp;
	}
	
	private String removeProtocol(String url) {
		if (url == null) return null;
		String vUrl = new String(url);
		if(vUrl.toLowerCase().startsWith("http://")) {
			vUrl = vUrl.substring("http:".length());
		} else {
			vUrl = vUrl.substring("https:".length());
		}
		return vUrl;
	}
	
	/**
	 * Only asks UIResourceUtility whether the path is authorized; the file system is not touched
	 * here. The path itself is echoed as Text, e.g. an unauthorized "/tmp/a" gives
	 * {"Status":"ERROR","Text":"/tmp/a"}.
	 */
	public static String checkFileData(String aFilePath) {
		String filePath = aFilePath;
		String vResponse;
		
		vResponse = (UIResourceUtility.isPathAuthorized(filePath) ? STATUS_OK : STATUS_ERROR);
		return responseComposer(vResponse, filePath);
	}
	
	/**
	 * Reads two version strings: the module version, and the one that AppContextListener loads
	 * from the web context path. OK requires both to be non-empty, giving text such as "Version:
	 * 1.2 - VersionGAV: 3.4". If either is empty, the default "Version not found Error" is kept.
	 */
	public static String checkVersion (String contextPath) throws IOException {
		String vStatus = STATUS_ERROR;
		String vText = "Version not found Error";
				
		LogManager.log(LogManager.LOGGER.INFO, "Getting Java module version...");		
		String version = MainApplicationInfo.getJavaModuleVersion(); 
		LogManager.log(LogManager.LOGGER.INFO, "Java module version: " +version);
		
		LogManager.log(LogManager.LOGGER.INFO, "Getting versionGAV...");
		String versionGAV = AppContextListener.loadVersion(contextPath);
		LogManager.log(LogManager.LOGGER.INFO, "VersionGAV: " + versionGAV);
		if (!version.equals("") && !versionGAV.equals("")){
			vStatus = STATUS_OK;
			vText = "Version: " + version + " - VersionGAV: " + versionGAV;
		}
		
		return responseComposer(vStatus, vText);
	}

	/**
	 * Opens a transaction on the default session to learn the AS400 host, resolves it, then runs
	 * the checks in sequence: internet access, a plain ping and six per-service pings. The text
	 * reports every flag. The transaction is closed before returning, whether or not the name
	 * resolves.
	 */
	public static String checkConnectivityData() {
		String vStatus = STATUS_ERROR;
		String vText = "General Check Error";
		String vResp = responseComposer(vStatus, vText);
		// getTransaction() is read right after this call, so the server name always comes from the
		// default session's transaction.
		SessionManager.getInstance().openTransaction(SessionManager.getInstance().getDefaultSessionID());
		String as400Name = SessionManager.getInstance().getTransaction().getServer();

		try {
		  // The resolved address is discarded; the call exists so that an unresolvable host throws
		  // UnknownHostException before any ping is attempted.
		  InetAddress.getByName(as400Name);

		  boolean vPingInternet = false;
		  // One pinger is reused, and each service is selected through the ping(int) overload.
		  AS400JPing vAs400Ping = new AS400JPing(as400Name);
		  boolean vPing           	= false;
		  boolean vPingCentral    	= false;
		  boolean vPingDatabase   	= false;
		  boolean vPingDataque    	= false;
		  boolean vPingFile       	= false;
		  boolean vPingCommand    	= false;
		  // All flags start false because the condition below assigns them with short-circuit &&.
		  // The first false result stops the chain and the flags after it stay false, untested.
		  // For example, if the database ping fails, the text shows Central=true and then
		  // Database, Dataqueue, File, Command and Signon as false.
		  boolean vPingSignon     	= false;
		  // service ids: 6 central, 4 database, 3 dataqueue, 0 file, 2 command, 7 signon
		  if(	  (vPingInternet	= isNetAvailable())
				&&  (vPing			= vAs400Ping.ping( ))
				&&  (vPingCentral	= vAs400Ping.ping( 6 ))
				&&  (vPingDatabase	= vAs400Ping.ping( 4 ))
				&&  (vPingDataque	= vAs400Ping.ping( 3 ))
				&&  (vPingFile		= vAs400Ping.ping( 0 ))
				&&  (vPingCommand	= vAs400Ping.ping( 2 ))
				&&  (vPingSignon	= vAs400Ping.ping( 7 )) ) {

		    // Both branches build the same text and differ only in the status. The port numbers in
		    // the labels are fixed strings and are not read from the pinger.
		    vStatus = STATUS_OK;
		    vText = "Internet (Port 80/443)= " + vPingInternet
		    	+ ", Ping= " + vPing
		    	+ ", Central (Port 8470)= " + vPingCentral
		        + ", Database (Port 8471)= " + vPingDatabase
		        + ", Dataqueue (Port 8472)= " + vPingDataque
		        + ", File (Port 8473)= " + vPingFile
		        + ", Command (Port 8475)= " + vPingCommand
		        + ", Signon (Port 8476)= " + vPingSignon;
		  } else {
		      vStatus = STATUS_ERROR;
		      vText = "Internet (Port 80/443)= "+ vPingInternet
		    	+ ", Ping= " + vPing
		    	+ ", Central (Port 8470)= " + vPingCentral
		        + ", Database (Port 8471)= " + vPingDatabase
		        + ", Dataqueue (Port 8472)= " + vPingDataque
		        + ", File (Port 8473)= " + vPingFile
		        + ", Command (Port 8475)= " + vPingCommand
		        + ", Signon (Port 8476)= " + vPingSignon;
		  }
		 vResp = responseComposer(vStatus, vText);
		} catch (UnknownHostException vExc) {
		  // An unresolvable host produces a single error message, and no ping is attempted.
		  vResp = responseComposer(STATUS_ERROR, "Sistema "+as400Name+" non raggiungibile");
		}

		SessionManager.getInstance().closeTransaction();
		return vResp;
	}
	
	/**
	 * The same sequence as checkConnectivityData, with one difference: each service has its own
	 * AS400JPing built with the SSL flag set, so the labels report the 94xx ports instead of 84xx.
	 * The plain ping still uses the default pinger.
	 */
	public static String checkConnectivityDataSSL() {
		String vStatus = STATUS_ERROR;
		String vText = "General Check Error";
		String vResp = responseComposer(vStatus, vText);
		SessionManager.getInstance().openTransaction(SessionManager.getInstance().getDefaultSessionID());
		String as400Name = SessionManager.getInstance().getTransaction().getServer();

		try {
			InetAddress.getByName(as400Name);

		    boolean vPingInternet = false;
		    AS400JPing vAs400Ping         	= new AS400JPing(as400Name);
		    // The third constructor argument asks AS400JPing to ping the service over SSL.
		    AS400JPing vAs400PingCentral    	= new AS400JPing(as400Name, 6, true);
		    AS400JPing vAs400PingDatabase   	= new AS400JPing(as400Name, 4, true);
		    AS400JPing vAs400PingDataqueue    	= new AS400JPing(as400Name, 3, true);
		    AS400JPing vAs400PingFile       	= new AS400JPing(as400Name, 0, true);
		    AS400JPing vAs400PingCommand    	= new AS400JPing(as400Name, 2, true);
		    AS400JPing vAs400PingSignon     	= new AS400JPing(as400Name, 7, true);
		    boolean vPing           	= false;
		    boolean vPingCentral    	= false;
		    boolean vPingDatabase   	= false;
		    boolean vPingDataque    	= false;
		    boolean vPingFile       	= false;
		    boolean vPingCommand    	= false;
		    boolean vPingSignon     	= false;
		    // Short-circuit evaluation again leaves every flag after the first failure false,
		    // without pinging those services.
		    if(	  (vPingInternet	= isNetAvailable())
		    	&&  (vPing			= vAs400Ping.ping( ))
			    &&  (vPingCentral	= vAs400PingCentral.ping( ))
			    &&  (vPingDatabase	= vAs400PingDatabase.ping( ))
			    &&  (vPingDataque	= vAs400PingDataqueue.ping( ))
			    &&  (vPingFile		= vAs400PingFile.ping( ))
			    &&  (vPingCommand	= vAs400PingCommand.ping( ))
			    &&  (vPingSignon	= vAs400PingSignon.ping( )) ) {

		      vStatus = STATUS_OK;
		      vText = "Internet (Port 80/443)= " + vPingInternet
		      	+ ", Ping= " + vPing
		    	+ ", Central (Port 9470)= " + vPingCentral
		        + ", Database (Port 9471)= " + vPingDatabase
		        + ", Dataqueue (Port 9472)= " + vPingDataque
		        + ", File (Port 9473)= " + vPingFile
		        + ", Command (Port 9475)= " + vPingCommand
		        + ", Signon (Port 9476)= " + vPingSignon;
		    } else {
			      vStatus = STATUS_ERROR;
			      vText = "Internet (Port 80/443)= "+ vPingInternet
			    	+ ", Ping= " + vPing
			    	+ ", Central (Port 9470)= " + vPingCentral
			        + ", Database (Port 9471)= " + vPingDatabase
			        + ", Dataqueue (Port 9472)= " + vPingDataque
			        + ", File (Port 9473)= " + vPingFile
			        + ", Command (Port 9475)= " + vPingCommand
			        + ", Signon (Port 9476)= " + vPingSignon;
		    }
		    vResp = responseComposer(vStatus, vText);
		} catch (UnknownHostException vExc) {
		  vResp = responseComposer(STATUS_ERROR, "Sistema "+as400Name+" non raggiungibile");
		}

		SessionManager.getInstance().closeTransaction();
		return vResp;
	}
	
	/**
	 * Turns the lookup server's map of queue name to Boolean into text such as "Q1: true, Q2:
	 * false", following the Hashtable's iteration order. The status is OK only if every value is
	 * true. An empty map gives empty text with status OK. With no lookup server, or a null map,
	 * the response is the default "Queues Check Error".
	 */
	public static String checkServerQueueList() {		
		Hashtable<String, Boolean> vRet = MainApplication.getLoocupServer() != null ? MainApplication.getLoocupServer().checkServerQueueList() : null; 
		String vStatus = STATUS_ERROR;
		String vText = "Queues Check Error";
		if(vRet != null){
			boolean vTest = true;
			Iterator<Map.Entry<String, Boolean>> vIter = vRet.entrySet().iterator();
			vText = "";
			while(vIter.hasNext()) {
				Map.Entry<String, Boolean> vEntry = vIter.next();
				vText = vText.concat(vEntry.getKey()).concat(": ").concat(vEntry.getValue().toString()).concat(", ");
				// vTest stays true only while every queue seen so far is true, so a single false
				// makes the overall status ERROR.
				vTest = vTest && vEntry.getValue();
			}
			// Each entry ends with ", ". The trim removes the final space and the substring then
			// drops the comma.
			if (vText.trim().endsWith(","))	vText  = vText.trim().substring(0, vText.trim().length()-1);
			vStatus = vTest ? STATUS_OK : STATUS_ERROR;
		}
		return responseComposer(vStatus, vText);
	}

	/**
	 * Unlike checkConnectivityData, every service is pinged even after a failure, and each result
	 * becomes its own Name/Value row. A failed row takes its text from LABELS. The method returns
	 * the JSON array, not a Status/Text object.
	 */
	public static String checkAS400PortsExtendedData() {
		String vStatus = STATUS_ERROR;
		String vText = "General Check Error";
		String vResp = responseComposer(vStatus, vText);
		SessionManager.getInstance().openTransaction(SessionManager.getInstance().getDefaultSessionID());
		String as400Name = SessionManager.getInstance().getTransaction().getServer();
		JsonArray array = new JsonArray();
		try {
			InetAddress.getByName(as400Name);

			AS400JPing vAs400Ping = new AS400JPing(as400Name);
			if (vAs400Ping.ping( )) {
				array.add(getInfoAsTableRow("PING", "OK"));
			} else {
				// Each service has its own LABELS key (AS4_AS4_MSG, AS4_CEN_MSG and so on), so the
				// failure text comes from the resource bundle rather than from this code.
				array.add(getInfoAsTableRow("PING", LABELS.getString("AS4_AS4_MSG")));
			}

			if (vAs400Ping.ping( 6 ) ) {
				array.add(getInfoAsTableRow("CENTRAL porta: 8470 (CENTRAL)", "OK"));
			} else {
				array.add( getInfoAsTableRow("CENTRAL porta: 8470", LABELS.getString("AS4_CEN_MSG")));
			}
			if (vAs400Ping.ping( 4 ) ) {
				array.add( getInfoAsTableRow( "DATABASE porta: 8471 (DATABASE)", "OK"));
			} else {
				array.add( getInfoAsTableRow("DATABASE porta: 8471 (DATABASE)", LABELS.getString("AS4_DB2_MSG")) );
			}
			if (vAs400Ping.ping( 3 ) ) {
				array.add( getInfoAsTableRow("DATAQUEUE porta: 8472 (DATAQUEUE)", "OK"));
			} else {
				array.add(getInfoAsTableRow("DATAQUEUE porta: 8472 (DATAQUEUE)",LABELS.getString("AS4_DTQ_MSG")) );
			}
			if (vAs400Ping.ping( 0 ) ) {
				array.add(getInfoAsTableRow("FILE porta: 8473 (FILE)", "OK"));
			} else {
				array.add(getInfoAsTableRow("FILE porta: 8473 (FILE)", LABELS.getString("AS4_IFS_MSG")) );
			}
			if (vAs400Ping.ping( 2 )) {
				array.add(getInfoAsTableRow("COMMAND porta: 8475 (COMMAND)", "OK"));
			} else {
				array.add(getInfoAsTableRow("COMMAND porta: 8475 (COMMAND)", LABELS.getString("AS4_CMD_MSG")));
			}
			if (vAs400Ping.ping( 7 ) ) {
				array.add(getInfoAsTableRow("SIGNON porta: 8476 (SIGNON)", "OK"));
			} else { 
				array.add(getInfoAsTableRow("SIGNON porta: 8476 (SIGNON)", LABELS.getString("AS4_SGN_MSG")));
			}
		} catch (UnknownHostException vExc) {
		  // When the host cannot be resolved, the array holds only this one row and no port rows.
		  array.add( getInfoAsTableRow("Raggiungibilitá", "ERRORE: Sistema " + as400Name + " non raggiungibile"));
		}

		SessionManager.getInstance().closeTransaction();
		// The array replaces the default response composed at the start, so the caller always gets
		// a JSON array.
		vResp = array.toString();
		return vResp;
	}
	
	/**
	 * Renders an HTML page: the query form first, then the result of the query if one was run. A
	 * query runs only when aIsPredefinedQuery is false and the given password matches the provider
	 * password. When the flag is true, vResponse stays null and only the form is shown.
	 */
	public static String readLogDBData(String aPwdOpe, boolean aIsPredefinedQuery, String aQuery) {
		String pwdOpe = aPwdOpe;
		String vResponse = null;
				
		if(!aIsPredefinedQuery) {
			String fun = "F(EXB;JA_00_44;REA.LDB) INPUT(QUERY("+aQuery+"))";
			SessionManager.getInstance().openTransaction( SessionManager.getInstance().getDefaultSessionID() );
			// The password comparison ignores case. A mismatch puts a plain error text in
			// vResponse instead of running the fun.
			if ( MainGuiFrame.getPassword().equalsIgnoreCase(pwdOpe) ) {
				vResponse = UIXmlProvider.readXml(UIFunctionDecoder.getFunInputStructure(fun) );
			} else {
				vResponse = "Errore password non valida!<br />";
			}
		}
		
		StringBuilder html = new StringBuilder("<html>")
		.append("<head>")
		.append("</head>")
		.append("<body>");
		
		html.append(getHtmlFormReadLogDB(aQuery, aPwdOpe));
		
		if ( vResponse != null ) {
			// Any reply containing "Exception" is shown as escaped text under "ERRORE:" instead of
			// being parsed. Other replies go to formatXML. The password error text does not start
			// with the exact "ERRORE" marker, fails to parse, and so comes out of formatXML as
			// escaped text.
			if ( vResponse.indexOf("Exception") >= 0 ) {
				html.append("ERRORE:<br />");
				html.append(StringUtility.stringToHTMLString( vResponse, true, true, true) );
			} else {
				html.append( formatXML( vResponse ));
			}			
		}
		
		html.append("</body>")
		.append("</html>");

		SessionManager.getInstance().closeTransaction();		
		return html.toString();
	}	
	
	/**
	 * Runs a log query restricted to one session code and renders the form plus the result as
	 * HTML. Unlike readLogDBData, no password is checked and no transaction is opened here.
	 */
	public static String readLogDBOnConnection(String aCodCon, String aQuery) {
		String vResponse = null;
		
		String codConn = aCodCon;		
		String vQuery = aQuery;
		// An empty query becomes "SELECT * FROM XLOGPRV WHERE SESID='<code>'".
		if ( StringUtility.isEmpty( vQuery )) {
			vQuery = "SELECT * FROM XLOGPRV WHERE SESID='"+codConn+"'";
		}
		// A query without "WHERE" gets the session filter appended, e.g. "SELECT * FROM XLOGPRV"
		// with code ABC becomes "SELECT * FROM XLOGPRV WHERE SESID='ABC'". A query that already
		// has a WHERE is sent unchanged.
		int posWhere = StringUtility.indexOf( vQuery, "WHERE" );
		if(posWhere < 0 ) {
			vQuery = vQuery + " WHERE SESID='"+codConn+"'";
		}
		
		String fun = "F(EXB;JA_00_44;REA.LDB) INPUT(QUERY("+vQuery+"))";
		vResponse = UIXmlProvider.readXml(UIFunctionDecoder.getFunInputStructure(fun) );		
		
		// A null reply is replaced by an error text, so the null check below always passes and
		// formatXML renders that text.
		if (vResponse == null) {
			vResponse = "Errore: letto XML nullo o non valido!<br />";
		}
		
		StringBuilder html = new StringBuilder("<html>")
		.append("<head>")
		.append("</head>")
		.append("<body>");
		
		// The form shows the final query, including any appended SESID filter, so the next submit
		// starts from it.
		html.append(getHtmlFormReadLogDBOnConnection(vQuery, codConn));
		
		if ( vResponse != null ) {
			if ( vResponse.indexOf("Exception") >= 0 ) {
				html.append("ERRORE:<br />");
				html.append(StringUtility.stringToHTMLString( vResponse, true, true, true) );
			} else {
				html.append( formatXML( vResponse ));
			}			
		}
		
		html.append("</body>")
		.append("</html>");

				
		return html.toString();
	}
	
	/**
	 * Text starting with the ERRORE marker that readXml produces is returned without the marker
	 * and without escaping, so its HTML renders. For example "ERRORE<div>x</div>" gives
	 * "<div>x</div>". Any other text is HTML-escaped.
	 */
	private static String escapeHTML( String var ) {
		if( var != null && var.startsWith( "ERRORE")) {
			return var.substring("ERRORE".length() );
		}
		return StringUtility.escapeHTML( var );
	}
	
	/**
	 * Builds the notification form, which posts to the debug action with fun=sendnotification. The
	 * company, responsible person and mail fields are prefilled from MainApplication.
	 */
	private static String getHtmlFormSendNotification() {
		StringBuilder html = new StringBuilder("<html>")
		.append("<head>")
		.append("</head>")
		.append("<body>")
		.append("<div style=\"border: 2px solid red; padding: 5px\">")
		.append("<form method=\"post\" action=\"debug\">")
		.append("<input type=\"hidden\" name=\"fun\" value=\"sendnotification\" >")
		.append("<b>Invia segnalazione a TelbeTix - necessario accesso a internet<b><br />")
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
		.append("</form></div>")
		.append("</body>")
		.append("</html>");
		return html.toString();		
	}
	
	/**
	 * Sends the notification as an INT fun whose parameters are the given values inserted verbatim
	 * inside parentheses. The transaction on the default session is opened just before the call
	 * and closed right after it. The reply is converted with stringToHTMLString and wrapped in a
	 * minimal HTML page.
	 */
	private static String sendNotification(String aSndTitle, String aSndCompany, String aSndUser,
			String aSndMail, String aSndNote ) {
		SessionManager.getInstance().openTransaction( SessionManager.getInstance().getDefaultSessionID() );
				
		String sndtitle   = aSndTitle;
		String sndcompany = aSndCompany;
		String sndusr     = aSndUser;
		String sndmail    = aSndMail;
		
		String fun = "F(INT;JA_00_00;SND.REP) INPUT(SNDUSR("+sndusr+") COMPANY("+sndcompany+") TITLE("+sndtitle+") MAIL("+sndmail+") MSGERR("+aSndNote+") )";		
		
		String vResponse = UIXmlProvider.readXml(UIFunctionDecoder.getFunInputStructure(fun) );
		SessionManager.getInstance().closeTransaction();
		
		StringBuilder html = new StringBuilder("<html>")
		.append("<head>")
		.append("</head>")
		.append("<body>");
		html.append( StringUtility.stringToHTMLString( vResponse.toString(), true ) );		
		html.append("</body></html>");
		
		return html.toString();
	}
	
	/**
	 * Finds the authorized provider paths that look like share mount points and checks each one on
	 * disk. Missing folders make the status ERROR; mounted but empty folders add a WARNING entry
	 * yet keep the status OK. For example, "/mnt/Share1" mounted with files and "/mnt/share_2"
	 * missing give "OK [1/2] ...; ERROR [2/2] ...; " with status ERROR.
	 */
	public static String checkMountFoldersData(){
		// String.matches requires the whole path to match. So "/mnt/share0" and "/mnt/Share_2"
		// qualify, but "/mnt/share3" and "/mnt/share1/sub" do not.
		final String REGEX_SHARE_FOLDER = "/mnt/(S|s)hare(_)?[0-2]";
		List<String> sharedFolderFoundInProviderPath = new ArrayList<>();
		
		String response = "";
		String text = "";
		String status = "";
		
		try {
			UIVariable v = SessionManager.getInstance().getDefaultSession().getVariable("PROVIDER_PATHS");
			UIVariable mapping = SessionManager.getInstance().getDefaultSession().getVariable("PROVIDER_MAPPING");
			
			// When neither variable is defined, no paths are collected. The empty-list branch
			// below then replaces this text with the WARNING message, still with status OK.
			if(v == null && mapping == null){
				status = STATUS_OK;
				text = "VARIABILI DI GESTIONE DEI PERCORSI NON DEFINITE: PROVIDER_PATHS e PROVIDER_MAPPING";
			}
			else { 
				final String[] providerPaths = UIResourceUtility.getAuthorizedPaths();
				LogManager.log( LogManager.LOGGER.SERVICEPROVIDER, "Elenco dei provider paths: " + providerPaths);
				if (providerPaths != null && providerPaths.length != 0) {
					for (int vI = 0; vI < providerPaths.length; vI++) {
						String vString = providerPaths[vI];
						if(vString != null && vString.matches(REGEX_SHARE_FOLDER)){
							sharedFolderFoundInProviderPath.add(vString);
							
							LogManager.log( LogManager.LOGGER.SERVICEPROVIDER, "Trovato shared path: " + vString);
						}
					}
				}
			}
		} catch (Exception e) {
			status = STATUS_ERROR;
			text = text.concat("Errore nel recupero della variabile di gestione dei PATH, ");
			LogManager.error("Errore nel recupero della variabile di gestione dei PATH", e );
		}
		
		// status is still "" or OK here unless an exception occurred, so the folder checks are
		// skipped only after an exception.
		if (status != STATUS_ERROR){
			if (sharedFolderFoundInProviderPath.isEmpty()){
				status = STATUS_OK;
				text = String.format("WARNING - Non sono stati trovati shared path nei provider paths.");
			}
			else {
				Boolean vTotalCheck = true;
				int i=1;
				for (String path : sharedFolderFoundInProviderPath) {
					if(isAccessibleFolder(path)){
						if (isEmptyFolder(path)) {
							// The [%s/%s] pair is the 1-based position and the total number of
							// matched paths, e.g. [2/3].
							text = text.concat(String.format("WARNING [%s/%s] Path montato ma VUOTO: [%s]; ", i, sharedFolderFoundInProviderPath.size(), path));
							vTotalCheck &= vTotalCheck;
						} else {
							text = text.concat(String.format("OK [%s/%s] Path montato correttamente: [%s]; ", i, sharedFolderFoundInProviderPath.size(), path));
							vTotalCheck &=vTotalCheck;
						}
					}
					else {
						text = text.concat(String.format("ERROR [%s/%s] Path NON montato correttamente: [%s]; ", i, sharedFolderFoundInProviderPath.size(), path));
						vTotalCheck &= false;
					}
					i++;
				}
				status = (vTotalCheck == true ? STATUS_OK : STATUS_ERROR);
			}
		}
		
		// Sistemo testo per eliminare la virgola finale dell' ultimo elemento
		if (text != null && text.trim().endsWith(",")) {
			text = text.trim();
			text = text.substring(0, text.length() - 1);
		}
		
		response = responseComposer(status, text);
		
		return response;
	}
	
	/**
	 * True only for an existing directory. A regular file at the path counts as not accessible.
	 */
	private static boolean isAccessibleFolder(String path){
		File file = new File(path);
		if (file.isDirectory() && file.exists()) 
			return true;
		else 
			return false;
	}
	
	/**
	 * listFiles returns null when the path is not a directory or cannot be read, and that case is
	 * reported as empty too.
	 */
	private static boolean isEmptyFolder(String path){
		File file = new File(path);
		File[] files = file.listFiles();
		if (files != null && files.length > 0) 
			return false;
		else 
			return true;
	}
	
	
	/**
	 * Reads the file line by line
	 * 
	 * @param filename
	 * @return the list of line of the file
	 */
	public static List<String> readFile(final String filename) {

		// An unreadable or missing file returns null without reading. An empty readable file gives
		// an empty list, so callers must tell null apart from empty.
		if (!new File(filename).canRead()) {
			LogManager.warn("File not found or not readable: {}", filename);
			return null;
		}
		try {
			return Files.readAllLines(Paths.get(filename), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// An IOException is logged and also ends in null.
			LogManager.error("Error reading file {}. {}", filename, e);
		}
		return null;
	}
	
	/**
	  * Checks that the authorized provider paths exist and are directories
	  *
	  * @return the JSON response with status OK or ERROR
	  */
	public static String checkProviderPathsData() {
		String vProviderPaths = null;
		String vStatus = null;
		String vText = "";
		String vResp = null;
		try {
			UIVariable v = SessionManager.getInstance().getDefaultSession().getVariable( "PROVIDER_PATHS" );
			UIVariable mapping = SessionManager.getInstance().getDefaultSession().getVariable( "PROVIDER_MAPPING" );
			// With neither path variable defined, the check is treated as passing and explains
			// why.
			if( v == null && mapping == null ) {
				vStatus = STATUS_OK;
				vText = "VARIABILI DI GESTIONE DEI PERCORSI NON DEFINITE: PROVIDER_PATHS e PROVIDER_MAPPING";
				
			} else {
				String vMappingPaths = ( mapping != null ? mapping.getValore() : "");
				 vProviderPaths = ( v != null ? v.getValore() : "");
				if ( vMappingPaths != null && vMappingPaths.trim().length() > 0 ) {
					vProviderPaths = "Sovrascritto da MAPPING_PATHS";
				}						
				// getAuthorizedPaths resolves the variables. A null result is reported as a
				// resolution error with status ERROR.
				final String[] vAuthPath = UIResourceUtility.getAuthorizedPaths();
				if (vAuthPath == null) {
					vStatus = STATUS_ERROR;
					vText = "Errore nella risoluzione delle variabili di gestione dei PATH";
				} else {
					boolean vTotalCheck = true;
					// Each entry adds "OK PATH: <p>, " or an error fragment, and any blank entry
					// or unreachable path makes the status ERROR. For example, "/a" present and
					// "/b" missing give "OK PATH: /a, ERRORE PATH NON RAGGIUNGIBILE: /b" after
					// trimming. An empty array gives empty text with status OK.
					for( int i=0; i < vAuthPath.length; i++ ){
						if( ( vAuthPath[i] != null ) && vAuthPath[i].trim().length() > 0 ) {
							final File f = FileUtility.getFile( vAuthPath[i] );
							if( f != null && f.exists() && f.isDirectory() ) {
								vText = vText.concat("OK PATH: "+vAuthPath[i]+", ");
							} else {
								vTotalCheck = false;
								vText = vText.concat("ERRORE PATH NON RAGGIUNGIBILE: "+vAuthPath[i]+", ");
							}
						} else {
							vTotalCheck = false;
							vText = vText.concat("ERRORE PATH NON DEFINITO, ");
						}
					}
					vStatus = (vTotalCheck == true ? STATUS_OK : STATUS_ERROR);
				}
			}
		} catch (Exception e) {
			// An exception keeps any text already built and appends its own fragment; the trailing
			// comma is then removed below.
			vStatus = STATUS_ERROR;
			vText = vText.concat("Errore nel recupero della variabile di gestione dei PATH, ");
			LogManager.error("Errore nel recupero della variabile di gestione dei PATH", e );
		}
		//Sistemo vText per eliminare la virgola finale dell' ultimo elemento
		if (vText != null && vText.trim().endsWith(","))	{
			vText  = vText.trim();
			vText  = vText.substring(0, vText.length()-1);
		}
		
		vResp = responseComposer(vStatus, vText);
		return vResp;	
	
		
	}

	/**
	 * Returns a JSON array of rows: the two variables, the number of authorized paths, and one or
	 * more rows per path. Unlike checkProviderPathsData, each existing folder is also tested for
	 * listing and for writing a temporary file. When neither variable is defined, the array stays
	 * empty ("[]"). An exception is logged and the rows gathered so far are returned.
	 */
	public static String checkProviderPathsExtendedData() {		
		String vStatus = STATUS_ERROR;
		String vText = "General Check Error";
		String vResp = responseComposer(vStatus, vText);
		JsonArray array = new JsonArray();
		String vProviderPaths = null;
		try {
			UIVariable v = SessionManager.getInstance().getDefaultSession().getVariable( "PROVIDER_PATHS" );
			UIVariable mapping = SessionManager.getInstance().getDefaultSession().getVariable( "PROVIDER_MAPPING" );
			if( v == null && mapping == null ) {
				vProviderPaths = "NON DEFINITO";
			} else {
				String vMappingPaths = ( mapping != null ? mapping.getValore() : "");
				array.add( getInfoAsTableRow( "MAPPING_PATHS", vMappingPaths) );
				 vProviderPaths = ( v != null ? v.getValore() : "");
				// A non-blank mapping takes precedence, so the PROVIDER_PATHS row shows the
				// override notice instead of its own value.
				if ( vMappingPaths != null && vMappingPaths.trim().length() > 0 ) {
					vProviderPaths = "Sovrascritto da MAPPING_PATHS";
				}		
				array.add( getInfoAsTableRow( "PROVIDER_PATHS", vProviderPaths) );
				final String[] vAuthPath = UIResourceUtility.getAuthorizedPaths();
				if( vAuthPath == null ) {
					array.add(getInfoAsTableRow("Errore nella risoluzione delle variabili di PROVIDER_PATHS", "", Color.RED));
				} else {
					array.add(getInfoAsTableRow("Numero percorsi autorizzati:", "" + vAuthPath.length));
					for( int i=0; i < vAuthPath.length; i++ ) {
						if ( vAuthPath[i] != null && vAuthPath[i].trim().length() > 0 ) {
							final File f = FileUtility.getFile( vAuthPath[i] );
							if ( f != null && f.exists() && f.isDirectory() ) {
								// A null listing means the directory could not be read, and no
								// write test follows.
								final File[] lf = f.listFiles(); 
								if ( lf == null ) {
									array.add(getInfoAsTableRow("ERRORE CARTELLA NON LISTABILE", vAuthPath[i], Color.RED));
								} else {
									// The test file name is "a" plus a random suffix. If that file
									// already exists, the exists() guard skips the test and this
									// path gets no write row.
									final File testFile = new File( f, "a" + StringUtility.random( 14, true, true) );
									try {
										if ( !testFile.exists() ) {
											// A created file must also be deleted: a failed delete
											// is a WARN row, and only create plus delete gives "OK
											// path WRITE".
											if( testFile.createNewFile() ) {
												if( !testFile.delete() ) {
													array.add( getInfoAsTableRow( "WARN path DELETE ", vAuthPath[i]));
												} else {
													array.add(getInfoAsTableRow("OK path WRITE ", vAuthPath[i]) );
												}
											} else {
												array.add(getInfoAsTableRow("WARN path can't WRITE", vAuthPath[i]));
											}
										}
									} catch (IOException e) {
										array.add(getInfoAsTableRow("ERROR " + e.getMessage(), vAuthPath[i], Color.RED));
									}
								}
							} else {
								array.add(getInfoAsTableRow("ERRORE PATH NON RAGGIUNGIBILE", vAuthPath[i], Color.RED));
							}
						} else {
							array.add(getInfoAsTableRow("ERRORE PATH NON DEFINITO", "elemento numero " + i, Color.RED));
						}
					}
				}
			}
		} catch (Exception e) {
			LogManager.error("Errore nel recupero della variabile PROVIDER_PATHS", e );
		}
		vResp = array.toString();
		return vResp;
	}

	/**
	 * Passes the session manager's startup error table to printErrors, so the response reports
	 * initialisation problems.
	 */
	private static String checkErrorsData(){
		String vResp = null;
		String [ ][ ] vErrorsTable = SessionManager.getInstance().getStartupErrorList();
		vResp =printErrors(vErrorsTable);
		return vResp;
	}

	/**
	 * Status is ERROR when the table has at least one row, with "Errori in inizializzazione" as
	 * text. Each row's first three cells become Context, Error and Message in a Data array, which
	 * is added only when non-empty. An empty table gives {"Status":"OK","Text":"Inizializzazione
	 * corretta"}. The JSON is also printed to standard output.
	 */
	private static String printErrors( String [ ][ ] aErrorsArr ) {
		String[][] vErrorsTable = aErrorsArr;
		String vRet = "";
		String vStatus = null;
		String vText = null;
		
		JsonObject object = new JsonObject();
		object.addProperty("Status", vErrorsTable.length > 0 ? STATUS_ERROR : STATUS_OK);
		object.addProperty("Text", vErrorsTable.length > 0 ? "Errori in inizializzazione" : "Inizializzazione corretta");
		
		JsonArray vArr = new JsonArray();
		for(int vI = 0; vI < vErrorsTable.length; vI++ ) {
			final String[] vErrorRow = vErrorsTable[ vI ];
			JsonObject vErrorObject = new JsonObject(); 
			vErrorObject.addProperty("Context", vErrorRow[0]);
			vErrorObject.addProperty("Error", vErrorRow[1]);
			vErrorObject.addProperty("Message", vErrorRow[2]);
			
			vArr.add(vErrorObject);
		}	
		if (vArr.size() > 0) {
			object.add("Data", vArr);
		}	

		vRet = object.toString();
		System.out.println(vRet);
		return vRet;
	}
	
	/**
	 * Any exception, including the one raised when there is no lookup server, is reported as
	 * "Impossibile testare" instead of propagating.
	 */
	private static String checkServerQueue(){
		try
		{
			if( MainApplication.getLoocupServer().checkServerQueue() )
				return "OK";
			else
				return "NON OK";
		}
		catch(Exception e )
		{
			return "Impossibile testare";
		}
	}
	
	/**
	 * Runs a fun and returns its XML with the PROVIDER_HASH_KEY value masked. A notified AS400
	 * connection loss, or a previous request starting with ERRORE, returns perditaConnessioneMsg
	 * without calling the provider. A null reply becomes an ERRORE-prefixed HTML banner when
	 * IS_TELBETIX_ENV is set, otherwise a message that the fun is not supported here.
	 */
	private static String readXml( final String fun, final String prevRequest) {
		String result=null;
		if((MainApplication.getBCServerManager() != null && MainApplication.getBCServerManager().getAs400LostNotified()) ||
		   StringUtility.startsWithExt(prevRequest, "ERRORE")) {
			result = perditaConnessioneMsg;
		} else {
			result = hideProviderHashKey(UIXmlProvider.readXml( UIFunctionDecoder.getFunInputStructure( fun ) ));
			if (result == null) {
				if (MainApplication.IS_TELBETIX_ENV){
					// The leading "ERRORE" is a marker that escapeHTML and formatXML strip before
					// emitting the banner as HTML.
					result = "ERRORE<div style=\"background-color:red;font-size:20px;font-weight:bold;text-align:center;\">"
					 + "ERRORE: nessuna risposta dalla fun: " + fun + ". Il provider non riesce a comunicare con il server. Riprova più tardi</div>";	
				} else {
					result = "FUN valida solo in ambiente TelbeTix. Fun="+fun;
				}
				
			}
		}
		return result;
	}
	
	/**
	 * Renders the hash test form. The hash is computed only when the given password matches the
	 * provider password, ignoring case; otherwise it stays "". The "Read Xml" button links to an
	 * XMLService URL built from the request URL and the form values.
	 */
	private static String computeHash(String aPwdOpe, String aFun, String aPrivateHashKey, String aCodCon,
			String aTimestamp, String aRequestUrl ) {
		String pwdOpe = aPwdOpe;
		String fun = aFun;
		String privateHashKey = aPrivateHashKey;
		String codConn = aCodCon;
		String timestamp = aTimestamp;
		
		String hash = "";
		if ( MainGuiFrame.getPassword().equalsIgnoreCase(pwdOpe) ) {
			hash = UIResourceUtility.getHashXmlServlet(privateHashKey, codConn, fun, timestamp); 
		}		
				

		String vUrl = aRequestUrl;
		 int posDebug = vUrl.indexOf( "debug" );
		vUrl = vUrl.substring( 0, posDebug ) + "XMLService?fun="+UIResourceUtility.encodeURL( fun )+"&codcon="+codConn+"&timestamp="+timestamp+"&hash="+hash;

		StringBuilder html = new StringBuilder("<html>")
		.append("<head>")
		.append("</head>")
		.append("<body>")
		.append("<h2>-- Smeu.UP Provider Debug --</h2>")
		.append("<div style=\"border: 2px solid black; padding: 5px\">")
		.append("<form method=\"post\" action=\"debug\">")
		.append("<b>Test hash</b><br />")
		.append("codice connessione <input type=\"text\" name=\"codcon\" id=\"codcon\" size=\"30\" value=\"").append(codConn).append("\"/><br />")
		.append("fun &nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"fun\" id=\"fun\" value=\"").append(fun).append("\" size=\"128\" maxlength=\"512\"/><br />")
		.append("timestamp&nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"timestamp\" value=\"").append(timestamp).append("\" id=\"timestamp\" size=\"30\" /><br />")
		.append("Password utente AS400 provider &nbsp;&nbsp;&nbsp;<input type=\"password\" name=\"PWD_OPE\" id=\"PWD_OPE\" size=\"64\" value=\"").append(pwdOpe == null ? "" : pwdOpe).append("\" /><br />")
		.append("private hash key&nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"privatehashkey\" value=\"").append(privateHashKey).append("\" id=\"privatehashkey\" size=\"30\" />")
		.append("<br /><br /> HASH=").append(hash).append("<br />")
		.append("&nbsp;&nbsp;&nbsp;<input type=\"hidden\" id=\"action\" name=\"action\" value=\"computehash\" />")
		.append("&nbsp;&nbsp;&nbsp;<input type=\"submit\" value=\"test hash\" /> ")
		.append("&nbsp;&nbsp;&nbsp;<input type=\"button\" value=\"Read Xml\" onclick=\"location.href ='"+vUrl+"';\" /> ")
		.append("</form></div>");
		
		html.append("</body>")
		.append("</html>");
		
		return html.toString();
	}
	
	/**
	 * This form posts a version to the UpdaterService action instead of debug.
	 */
	private static String getHtmlFormTestDownloadUpgrade() {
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
	 * The form posts fun=download.file with a file path. A null codConn leaves the connection
	 * field empty.
	 */
	private static String getHtmlFormTestDownloadFile(String codConn) {
		StringBuilder html = new StringBuilder();
		html.append("<div style=\"border: 2px solid black; padding: 5px\">")
		.append("<form method=\"post\" action=\"debug\">")
		.append("<input type=\"hidden\" name=\"fun\" value=\"download.file\" >")
		.append("<b>test download file</b><br />")
		.append("File &nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"filepath\" id=\"filepath\" size=\"200\" value=\"\" /><br />")
		.append("codice connessione <input type=\"text\" name=\"codcon\" id=\"codcon\" size=\"30\" value=\"").append(codConn == null ? "":codConn).append("\"/>")
		.append("&nbsp;&nbsp;&nbsp;<input type=\"submit\" value=\"scarica\" /> ")
		.append("</form></div>");
		return html.toString();
	}
	
	/**
	 * The form posts fun=checkfile with the path to verify.
	 */
	private static String getHtmlFormTestCheckFile() {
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
	 * The form posts fun=checkAS400Ports with the server name or IP to test.
	 */
	private static String getHtmlFormTestPorteAS400() {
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
	 * Shows the current global log level, then a form that posts fun=chg.log.level. The form has
	 * one option per level, from DEBUG to OFF, and a password field.
	 */
	private static String getHtmlFormChangeLogLevel() {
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
	 * Posts fun=rea.ldb. An empty query is prefilled with "SELECT * FROM XLOGPRV LIMIT 1000". The
	 * query and the echoed password are HTML-escaped before they go into the value attributes.
	 */
	private static String getHtmlFormReadLogDB(String aQuery, String pwdOpe) {
		StringBuilder html = new StringBuilder();
		html.append("<div style=\"border: 2px solid black; padding: 5px\">")
		.append("<form method=\"post\" action=\"debug\">")
		.append("<input type=\"hidden\" name=\"fun\" value=\"rea.ldb\" >")
		.append("<b>Interroga log su database</b><br />");
		String query = aQuery;
		if( StringUtility.isEmpty( query ) )
			query = "SELECT * FROM XLOGPRV LIMIT 1000";
		html.append("Query &nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"QUERY\" id=\"QUERY\" size=\"128\" maxlength=\"512\" value=\"").append(StringUtility.escapeHTML(query)).append("\" /><br />")
		.append("Password utente AS400 provider &nbsp;&nbsp;&nbsp;<input type=\"password\" name=\"PWD_OPE\" id=\"PWD_OPE\" size=\"32\" value=\""+(pwdOpe == null ? "" : StringUtility.escapeHTML(pwdOpe))+"\" /><br />")
		.append("&nbsp;&nbsp;&nbsp;<input type=\"submit\" value=\"Esegui query\" /> ")
		.append("</form></div>");
		return html.toString();
	}
	
	/**
	 * Each row holds the SQL sent as the option value (column 0) and the label shown in the select
	 * list (column 1).
	 */
	private static final String[][] predefinedQuery = {
		  {"select * from XLOGPRV LIMIT 100", 										  "prime 100 righe " }
		, {"select * from XLOGPRV order by TIME DESC LIMIT 1000" , 			   "ultime 100 righe" }
		, {"select * from XLOGPRV where SESID = 'sessione client'" , 		"log per sessione client" }
		, {"select * from XLOGPRV where KEY1 = 'UITimerTask'" , 				"Ping (tutti)" }
		, {"select * from XLOGPRV where KEY1 = 'UITimerTask' and LOGLEV='WARN' or LOGLEV='ERR'" , 		"Ping falliti" }
		, {"select * from XLOGPRV where SRVSESID = 'numero lavoro'" , 			   "Log per numero lavoro AS400" }
		, {"select * from XLOGPRV where LOGLEV = 'ERR'" , 					     "Messaggi di errore" }
		, {"select * from XLOGPRV where LOGLEV = 'WARN' and MSG not like 'MISSING MESSAGE%'", "Messaggi di avviso" }
		, {"select * from XLOGPRV where LOGGER = 'SPR'" , 			"Richieste http" }
		, {"select distinct SESID from XLOGPRV" ,				 "ID sessioni" }
	};
	
	/**
	 * Builds the same rea.ldb form but adds a hidden IS_PREDEFINED_QUERY=1 and a select list
	 * filled from predefinedQuery in order. The password field always starts empty.
	 */
	private static String getHtmlFormReadLogDBpredefQuery() {
		StringBuilder html = new StringBuilder();
		html.append("<div style=\"border: 2px solid black; padding: 5px\">")
		.append("<form method=\"post\" action=\"debug\">")
		.append("<input type=\"hidden\" name=\"fun\" value=\"rea.ldb\" >")
		.append("<input type=\"hidden\" name=\"IS_PREDEFINED_QUERY\" value=\"1\" >")
		.append("<b>Interroga log su database usando query predefinite</b><br />")
		;
		html.append("Query predefinte")
		.append("<select name=\"QUERY\" id=\"QUERY\" >");
		for( int i=0; i < predefinedQuery.length; i++  ) {		  
		  html.append("<option value=\"").append(predefinedQuery[ i ][ 0 ]).append("\">").append(predefinedQuery[ i ][ 1 ]).append("</option>");
		}
		html.append("</select><br />");
		
		html.append("Password utente AS400 provider &nbsp;&nbsp;&nbsp;<input type=\"password\" name=\"PWD_OPE\" id=\"PWD_OPE\" size=\"32\" value=\"").append("\" /><br />")
		.append("&nbsp;&nbsp;&nbsp;<input type=\"submit\" value=\"Esegui query\" /> ")
		.append("</form></div>");
		return html.toString();		
	}
	
	/**
	 * Posts fun=rea.ldb.con. When the query is empty, it shows the same SESID default that
	 * readLogDBOnConnection applies; the query and the code are HTML-escaped.
	 */
	private static String getHtmlFormReadLogDBOnConnection(String aQuery, String codConn) {
		StringBuilder html = new StringBuilder();
		html.append("<div style=\"border: 2px solid black; padding: 5px\">")
		.append("<form method=\"post\" action=\"debug\">")
		.append("<input type=\"hidden\" name=\"fun\" value=\"rea.ldb.con\" >")
		.append("<b>Interroga log su database di una data sessione</b><br />")
		.append("Se si desidera filtrare per tipo logger aggiungere alla Where il LOGGER, es. LOGGER='RXMLT' per le performance delle fun.  <br />");
		String query = aQuery;
		if( StringUtility.isEmpty( query ) )
			query = "SELECT * FROM XLOGPRV WHERE SESID='"+codConn+"'";
		html.append("Query &nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"QUERY\" id=\"QUERY\" size=\"128\" maxlength=\"512\" value=\"").append(StringUtility.escapeHTML(query)).append("\" /><br />")
		.append("Codice connessione &nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"codcon\" id=\"codcon\" size=\"32\" value=\"").append(codConn == null ? "" : StringUtility.escapeHTML(codConn)).append("\" /><br />")
		.append("&nbsp;&nbsp;&nbsp;<input type=\"submit\" value=\"Esegui query\" /> ")
		.append("</form></div>");
		return html.toString();		
	}
	
	/**
	 * Posts fun=exe.fun with the fun, the password and an output format choice.
	 */
	private static String getHtmlFormExecFun(String aFun, String pwdOpe, String outfor) {
		StringBuilder html = new StringBuilder();
		html.append("<div style=\"border: 2px solid black; padding: 5px\">")
		.append("<form method=\"post\" action=\"debug\">")
		.append("<input type=\"hidden\" name=\"fun\" value=\"exe.fun\" >")
		.append("<b>Esegui fun su provider (usa la connessione del provider)</b><br />");
		String query = aFun;
		html.append("Fun &nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"PROVIDER_FUN\" id=\"PROVIDER_FUN\" size=\"128\" maxlength=\"512\" value=\"").append(query).append("\" /><br />")
		.append("Password utente AS400 provider &nbsp;&nbsp;&nbsp;<input type=\"password\" name=\"PWD_OPE\" id=\"PWD_OPE\" size=\"32\" value=\"") .append(pwdOpe == null ? "" : pwdOpe).append("\" /><br />");

		html.append("Formato risposta&nbsp;")
			.append("<select name=\"outfor\">")
			.append("<option value=\"XML_HTML\" ").append("XML_HTML".equals(outfor) || ( "".equals(outfor) ) ? "selected=\"selected\"" : "").append(">XML con output HTML</option>")
			.append("<option value=\"JSON_HTML\" ").append(    "JSON_HTML".equals(outfor) ? "selected=\"selected\"" : "").append(">JSON con output HTML</option>")
			.append("<option value=\"JSON\" ").append(   "JSON".equals(outfor) ? "selected=\"selected\"" : "").append(">JSON con output JSON</option>")
			.append("</select><br />");
		
		html.append("&nbsp;&nbsp;&nbsp;<input type=\"submit\" value=\"Esegui fun\" /> ")
		.append("</form></div>");
		return html.toString();		
	}
	
	/**
	 * The fun travels in a hidden field, so the user only supplies the password. The button reads
	 * "Esegui fun " followed by btnText.
	 */
	private static String getHtmlFormExecFunAsButton(String aFun, String pwdOpe, String btnText) {
		StringBuilder html = new StringBuilder();
		html.append("<div style=\"border: 2px solid black; padding: 5px\">")
		.append("<form method=\"post\" action=\"debug\">")
		.append("<input type=\"hidden\" name=\"fun\" value=\"exe.fun\" >");
		String query = aFun;
		html.append("<input type=\"hidden\" name=\"PROVIDER_FUN\" id=\"PROVIDER_FUN\" size=\"256\" value=\"").append(query).append("\" /><br />")
		.append("Password utente AS400 provider &nbsp;&nbsp;&nbsp;<input type=\"password\" name=\"PWD_OPE\" id=\"PWD_OPE\" size=\"32\" value=\""+(pwdOpe == null ? "" : pwdOpe)+"\" /><br />");		
		html.append("<input type=\"submit\" value=\"Esegui fun ").append(btnText).append("\" /> ")
		.append("</form></div>");
		return html.toString();		
	}
	/**
	 * Posts fun=exe.fun.con, which runs the fun on a given connection code instead of the
	 * provider's own connection. The output format select list works as in getHtmlFormExecFun.
	 */
	private static String getHtmlFormExecFunCodConn(String aFun, String codConn, String outfor) {
		StringBuilder html = new StringBuilder();
		html.append("<div style=\"border: 2px solid black; padding: 5px\">")
		.append("<form method=\"post\" action=\"debug\">")
		.append("<input type=\"hidden\" name=\"fun\" value=\"exe.fun.con\" >")
		.append("<b>Esegui fun usando una connessione apposita </b><br />");
		String query = aFun;
		html.append("Fun &nbsp;&nbsp;&nbsp;<input type=\"text\" name=\"PROVIDER_FUN\" id=\"PROVIDER_FUN\" size=\"128\" maxlength=\"512\" value=\"").append(query).append("\" /><br />")
		.append("Codice connessione <input type=\"text\" name=\"codcon\" id=\"codcon\" size=\"40\" value=\"")
		.append(codConn == null ? "" : codConn)
		.append("\" />(esegui autenticazione o usa una connessione di WebUp) <br />");

		html.append("Formato risposta&nbsp;")
			.append("<select name=\"outfor\">")
			.append("<option value=\"XML_HTML\" ").append("XML_HTML".equals(outfor) || ( "".equals(outfor) ) ? "selected=\"selected\"" : "").append(">XML con output HTML</option>")
			.append("<option value=\"JSON_HTML\" ").append(    "JSON_HTML".equals(outfor) ? "selected=\"selected\"" : "").append(">JSON con output HTML</option>")
			.append("<option value=\"JSON\" ").append(   "JSON".equals(outfor) ? "selected=\"selected\"" : "").append(">JSON con output JSON</option>")
			.append("</select><br />");
		
		html.append("&nbsp;&nbsp;&nbsp;<input type=\"submit\" value=\"Esegui fun\" /> ")
		.append("</form></div>");
		return html.toString();		
	}
	/**
	 * Posts fun=close.con with a connection code that starts empty.
	 */
	private static String getHtmlFormCloseConn() {
		StringBuilder html = new StringBuilder();
		html.append("<div style=\"border: 2px solid black; padding: 5px\">")
		.append("<form method=\"post\" action=\"debug\">")
		.append("<input type=\"hidden\" name=\"fun\" id=\"fun\" value=\"close.con\" >")
		.append("<b>Chiudi connessione</b><br />")
		.append("Codice connessione <input type=\"text\" name=\"codcon\" id=\"codcon\" size=\"40\" value=\"")
		.append("\" />(esegui autenticazione o usa una connessione di WebUp) <br />");		
		html.append("&nbsp;&nbsp;&nbsp;<input type=\"submit\" value=\"Chiudi connessione\" /> ")
		.append("</form></div>");
		return html.toString();		
	}
	
	
	/**
	 * Produces one HTML line with the property upper-cased, e.g. ("port", "8470") gives "PORT=
	 * 8470<br />".
	 */
	private static String getInfo(String prop, String value) {
		StringBuilder b = new StringBuilder();
		b.append(prop.toUpperCase()).append("= ").append(value).append("<br />");
		return b.toString();
	}

	private static JsonObject getInfoAsTableRow(String prop, String value) {
		return getInfoAsTableRow(prop, value, null);
	}
		
	/**
	 * Every row carries Name, Value and Color. Color is "" when no colour is given, otherwise the
	 * HTML encoding returned by TelbetixFormatUtility, e.g. Color.RED for error rows.
	 */
	private static JsonObject getInfoAsTableRow(String prop, String value, Color bgColor) {
		JsonObject object = new JsonObject();
		object.addProperty("Name", prop);
		object.addProperty("Value", value);
		object.addProperty("Color", bgColor != null ? TelbetixFormatUtility.colorToHTMLEncoding(bgColor) : "");
		return object;
	}
	
	/**
	 * Turns a provider XML reply into an HTML table: one header cell per grid column, then one row
	 * per grid record. A reply starting with the ERRORE marker is returned as raw HTML without the
	 * marker. Text that does not parse as XML, or that fails while being converted, is returned
	 * escaped.
	 */
	private static String formatXML(String var) {
		try {
			if( var != null && var.startsWith( "ERRORE" ) ) {			
				return var.substring( "ERRORE".length() );
			}
			// A null input passes the marker check and throws here. The catch then finds var null
			// and the method returns "".
			LogManager.log( LogManager.LOGGER.SERVICEPROVIDER, "dim. xml da parserizzare: " + var.length() );
			long t0 = System.currentTimeMillis();
			Document d = UIXmlUtilities.buildDocumentFromXmlString( var );
			LogManager.log( LogManager.LOGGER.SERVICEPROVIDER, "parserizzato in:" + (System.currentTimeMillis() - t0) + " ms" );
			// The first parse uses the default encoding; a null result is retried as ISO-8859-1
			// before falling back to escaped text.
			if( d == null) {
				d = UIXmlUtilities.buildDocumentFromXmlString( var, "ISO-8859-1" );
			}
			if( d == null && var != null ) return StringUtility.stringToHTMLString( var, true );
			t0 = System.currentTimeMillis();
			// Header cells use each column's text, and body cells come from getValueForCell by row
			// and column index.
			UIGridXmlObject g = new UIGridXmlObject( d );
			LogManager.log( LogManager.LOGGER.SERVICEPROVIDER, "Costruita griglia in: " +  (System.currentTimeMillis() - t0) + " ms" );
			StringBuilder b = new StringBuilder();
			b.append("<table width=\"100%\"><tr>");
			for( int i=0; i < g.getColumns().length; i++  ) {		
				b.append("<td><b>").append(g.getColumns()[i].getTxt()).append("</b></td>");		  
			}
			b.append("</tr>");
			for( int i=0; i < g.getRowsCount(); i++  ) {
				b.append("<tr>");
				for( int j=0; j < g.getColumns().length; j++  ) {		
					b.append("<td>").append(g.getValueForCell( i, j )).append("</td>");
				}
				b.append("</tr>");
			}		
			b.append("</table>");
			return b.toString();
		} catch( Exception e  ) {
			if( var != null ) return StringUtility.stringToHTMLString( var, true );
		}
		return "";
	}
	
	/**
	 * Formats a millisecond timestamp as time zone, date with slashes and time down to
	 * milliseconds. A new SimpleDateFormat is created on each call.
	 */
	private static String formatTime(long creationTime) {
		Date d = new Date(creationTime);
		SimpleDateFormat sdf = new SimpleDateFormat("z - yyyy/MM/dd - HH:mm:ss:SSS");
		return sdf.format(d);
	}
		
	/**
	 * Masks the provider hash key in a fun reply. The XML is parsed and changed only when the key
	 * text appears past the first character. In an Oggetto element with Codice PROVIDER_HASH_KEY,
	 * the Testo attribute is replaced. Otherwise the first Riga whose Fld contains the key is
	 * masked. If parsing or writing fails, or nothing matches, the original string is returned
	 * unchanged.
	 */
	private static String hideProviderHashKey(String aXmlString) {
		String vResult = aXmlString;
		int vPos = (aXmlString != null ? aXmlString.indexOf("PROVIDER_HASH_KEY") : -1);
		if(vPos > 0) {
			Document vDoc = null;
			try {
				vDoc = UIXmlUtilities.buildDocumentFromXmlString(aXmlString);

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(vDoc != null) {
				// selectSingleNode returns only the first match, so at most one Oggetto or one
				// Riga is masked.
				Element vElem = (Element) vDoc.selectSingleNode("//Oggetto[@Codice=\"PROVIDER_HASH_KEY\"]");
				boolean docModified = false;
				if(vElem != null) {
					//Oggetto
					vElem.addAttribute("Testo", "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
					docModified = true;
				} else {
					//Griglia
					vElem = (Element) vDoc.selectSingleNode("//Riga[contains(@Fld, \"PROVIDER_HASH_KEY\")]");
					if(vElem != null) {
						String vFld = vElem.attributeValue("Fld");
						// Fld is split on '|'. The token equal to the key keeps its text and every
						// other token becomes x characters of the same length. For example
						// "PROVIDER_HASH_KEY|abc123|desc" becomes "PROVIDER_HASH_KEY|xxxxxx|xxxx".
						String []vTok = vFld.split("[|]");
						StringBuilder b = new StringBuilder();
						for( int i=0; i < vTok.length; i++  ) {
							if("PROVIDER_HASH_KEY".equalsIgnoreCase( vTok[ i ] ) ) {
								b.append( vTok[ i ]  );
							} else {
								//aggiungio x al posto di ogni carattere 
								b.append( StringUtility.toSizedString( "x", vTok[  i ].length(), true, 'x' ) );
							}
							if( i + 1 < vTok.length ) {
								b.append( '|' );
							}
						}
						vElem.addAttribute("Fld", b.toString());	
						// Codice is overwritten only when it is non-empty, so a row without a code
						// keeps its empty attribute.
						if( StringUtility.isNotEmpty( vElem.attributeValue( "Codice"  )) ){
							vElem.addAttribute("Codice", "xxxxxxxxxxxxxxxxxxxxxxxxxx");	
						}
						
						docModified = true;
					} 
				}
				// The document is serialized again only after a change, so a reply that mentions
				// the key without a matching node comes back unchanged.
				if(docModified) {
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
	 * Reports internet access as true only if a public web host answers both HTTP and HTTPS. Each
	 * connection attempt waits at most 3000 ms to connect. Any IOException counts as unreachable
	 * for that scheme.
	 */
	private static boolean isNetAvailable() {
		boolean vHttps = false;
		boolean vHttp = false;
		
		try {
			URL url = new URL("http://www.google.com");
		    URLConnection conn = url.openConnection();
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
			URL url = new URL("https://www.google.com");
		    URLConnection conn = url.openConnection();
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
	 * Runs printErrors on ten sample rows such as "contesto 1", "errore 1", "messaggio 1". It
	 * prints JSON with Status ERROR and ten Data entries.
	 */
	public static void main(String[] args) {
		String[] [] vTable = new String[ 10 ][ 3 ];
		for( int vI = 0; vI < vTable.length; vI++ ) {
			vTable[ vI ][ 0 ] = "contesto "+ ( vI +1 );
			vTable[ vI ][ 1 ] = "errore "+ ( vI +1 );
			vTable[ vI ][ 2 ] = "messaggio "+ ( vI +1 );
		}
		printErrors(vTable);
	}
}
