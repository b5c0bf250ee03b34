package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import Telbetix.smec_s.utility.HTTPRequester;
import Telbetix.smec_s.utility.HTTPRequesterException;
import Telbetix.smec_s.utility.HTTPSRequester;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uiresource.utility.UIResourceUtility;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.Node;

/**
 * Servlet Wrapper
 * 
 * Ciclo di vita del servlet
 * Stateless:
 * 1. Esegue l'autenticazione con il metodo indicato
 * 2. Si collega al WS invocando XMLService
 * 3. Esegue il disconnect
 * 
 * Metodo GET con 4 parametri obbligatori:
 *	 'usr' -> username,
 *	 'pwd' -> password, 
 * 	 'env' -> environment (alias delle function application),
 *	 'fun' -> funzione richiesta 
 * e il parametro 'server', inoltrato ad AuthenticateService.
 * 
 * Chiama, sullo stesso context della richiesta:
 * 	1. AuthenticateService
 * 	2. XMLService
 * 	3. DisconnectService
 * 
 */
///Stateless-> Ritorna l'XML generato dalla funzione
public class XMLStatelessServlet extends  UIAbstractServlet implements Servlet {
	
	private static final long serialVersionUID = 1L;
	private static final String MANDATORY_PARM_MSG = " is a mandatory parameter.";
	private static final String    NODE_BASE_OGGETTO = "/Base/Oggetto";
	private static final String              CODICE  = "@Codice";
	private static final String J8_HASH_KEY  = "@J8_HASH_KEY";

	private static String message = "";

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	protected UIGridXmlObject getInnerOAVTable() {return null;}

	String getParametersValue(HttpServletRequest aRequest){return null;}

	String[] getParametersList(){return null;}

	protected void doGet(HttpServletRequest request, HttpServletResponse response)        throws ServletException, IOException  {

		if (!requestParmsCheckPassed(request)) responseMessage(response,message); 
		else {
			Document document = null;
			
			//**************************************************
			//******* Chiamata al servizio AuthenticateService
			//**************************************************

			String originalURL = request.getRequestURL().toString();
			String authenticateServiceURL = originalURL.replace("XMLStatelessService", "AuthenticateService");
			String additionalRequestParams = "usr=" + encodeParm(request.getParameter("usr"))
			 + "&pwd=" +  encodeParm(request.getParameter("pwd"))
			 + "&env=" +  encodeParm(request.getParameter("env"))
			 + "&server=" +  encodeParm(request.getParameter("server")); 

			
			String authenticateResult = "";
			try{
				authenticateResult = post(authenticateServiceURL, additionalRequestParams);
				document = UIXmlUtilities.buildDocumentFromXmlString(authenticateResult);
			}catch(HTTPRequesterException e) {
				response.setContentType("text/html;charset=" + Charset.defaultCharset().name());
				response.sendError(HttpServletResponse.SC_FORBIDDEN, LangManager.getMsgDef("MSG.1058", "Errore autenticazione", e.getMessage()));
				return;
			}
			//Recupero hash_key e codice connessione
			String timestamp = ""+System.currentTimeMillis();
			Node node = document.selectSingleNode(NODE_BASE_OGGETTO);
			String fun = request.getParameter("fun");
			String hashedParms = UIResourceUtility.getHashXmlServlet(
					node.valueOf(J8_HASH_KEY),
					node.valueOf(CODICE), 
					fun,  
					timestamp);

			//******* Chiamata al servizio XMLService
			//**************************************************
			String XMLServiceURL = originalURL.replace("XMLStatelessService", "XMLService");
			fun = UIResourceUtility.encodeURL(fun);
			 
			additionalRequestParams = new StringBuilder()
			.append("codcon=").append(node.valueOf(CODICE))
			.append("&").append("timestamp").append("=").append(timestamp)
			.append("&").append("hash").append("=").append(hashedParms)
			.append("&").append("fun").append("=").append(fun).toString();
			
			String XMLResult = "";
			ServletOutputStream vOut = null;
			try{
				XMLResult = get(XMLServiceURL, additionalRequestParams);	
				
				// Stampo il risultato sullo stream di output
				response.setContentType("application/xml;charset=" + Charset.defaultCharset().name());			
				vOut = response.getOutputStream();
				vOut.println(XMLResult);
				log(LogManager.LEVEL.INFO, "Esito OK. Xml: " + XMLResult);
				vOut.flush();			
			} catch(HTTPRequesterException e) {
				response.setContentType("text/html;charset=" + Charset.defaultCharset().name());
				response.sendError(HttpServletResponse.SC_FORBIDDEN, LangManager.getMsgDef("MSG.1059", "Errore esecuzione funzione in sessione %0", fun));
			}
			finally{
			  if (vOut != null) vOut.close();
			  // ******* Chiudo il WebService
			  
			  // Recupero hash_key e codice connessione
				timestamp = ""+System.currentTimeMillis();
				hashedParms = UIResourceUtility.getHashServlet(
						node.valueOf(J8_HASH_KEY),
						node.valueOf(CODICE), 
						timestamp);
				additionalRequestParams = new StringBuilder()
						.append("codcon=").append(node.valueOf(CODICE))
						.append("&").append("timestamp").append("=").append(timestamp)
						.append("&").append("hash").append("=").append(hashedParms).toString();
				// ******* Chiamata al servizio DisconnectService
				String disconnectURL = originalURL.replace("XMLStatelessService", "DisconnectService");
				String disconnectResult = "";
				try{
				  disconnectResult = get(disconnectURL, additionalRequestParams);
				 } catch(HTTPRequesterException e){
						response.setContentType("text/html;charset=" + Charset.defaultCharset().name());
						response.sendError(HttpServletResponse.SC_FORBIDDEN, LangManager.getMsgDef("MSG.0910", "Non e' possibile chiudere la sessione %0", node.valueOf(CODICE)));
					}
			}
		}
	}

	/**
	 * GET sui servizi dello stesso server: in https con HTTPSRequester, che accetta il certificato
	 * self-signed del provider (J8_ACCEPT_SELFSIGNED), altrimenti con HTTPRequester.
	 */
	private static String get(String aSite, String aParameters) throws IOException, HTTPRequesterException {
		if (!aSite.startsWith("https:")) {
			return HTTPRequester.get(aSite, aParameters);
		}
		try {
			return HTTPSRequester.get(aSite, aParameters);
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			throw new IOException(e);
		}
	}

	/**
	 * POST dei parametri come corpo del form sui servizi dello stesso server (http e https), con
	 * HTTPSRequester.post: la password non va nell'URL.
	 */
	private static String post(String aSite, String aParameters) throws IOException, HTTPRequesterException {
		try {
			return HTTPSRequester.post(aSite, aParameters);
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			throw new IOException(e);
		}
	}

	private static String encodeParm(String value) throws IOException {
		return UIResourceUtility.encodeURL(String.valueOf(value));
	}

	private void responseMessage(HttpServletResponse response, String msg) throws IOException {
		logWarn(msg);
		response.setContentType("text/html;charset=" + Charset.defaultCharset().name());
		response.sendError(HttpServletResponse.SC_BAD_REQUEST, msg);
	}
	
	private boolean requestParmsCheckPassed(HttpServletRequest request) {
		boolean checkPassed = true;
		message = "";
		//User name
		String usr = request.getParameter("usr");
		
		//Password
		String pwd = request.getParameter("pwd");
		//Environment nickName
		String env = request.getParameter("env");
		//Funzione richiesta
		String fun = request.getParameter("fun");

		if (null == usr || "".equals(usr)) {message = "usr " + MANDATORY_PARM_MSG; checkPassed= false;} // Mancante il nome utente
		if (null == pwd || "".equals(pwd)) {message = "pwd " + MANDATORY_PARM_MSG; checkPassed= false;} // Mancante la password
		if (null == env || "".equals(env)) {message = "env " + MANDATORY_PARM_MSG; checkPassed= false;} // Mancante il nome dell'ambiente
		if (null == fun || "".equals(fun)) {message = "fun " + MANDATORY_PARM_MSG; checkPassed= false;} // Mancante nome della funzione
		return checkPassed;
	}

}
