/*
 * Serves files and folder operations to callers of the internal HTTP server. doGet forwards to
 * doPost, which counts the request and checks the timestamp, then a checksum, then the session. It
 * then resolves variables in the requested path and opens a session transaction for the connection
 * code. With an action parameter, list, delete or check is delegated to a JA_00_05 function
 * through UIXmlProvider and its XML reply is written back. Without one, the file is streamed when
 * its path is authorized, and the transaction is closed on each reply path.
 */
package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.LogManager.LEVEL;
import Telbetix.smec_s.utility.LogManager.LOGGER;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.internalappserver.InternalAppServerManager;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiresource.utility.UIResourceUtility;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.Element;

public class ResourceServlet extends UIAbstractServlet {
    
	/**
	 * Lock used only to serialise increments of the inherited numrequest counter, which later log
	 * lines read.
	 */
	private Object synchro= new Object();
	
	/**
	 * Only one digest header is ever sent: MD5 wins when enabled, otherwise CRC32. With these
	 * defaults streamFile adds the X-file-CRC32checksum header.
	 */
	private boolean computeMD5=false;
	private boolean computeCRC32=true;
	
	/**
	 * Resets the request counter before parent initialisation. A ServletException from super.init
	 * is logged instead of rethrown, so the container still puts the servlet into service.
	 */
	@Override
	public void init(){
		numrequest=0;
		try {
			super.init();
		} catch (ServletException e) {
			LogManager.error(e);
		}
	}
	
	
    protected void doPost(HttpServletRequest aRequest, HttpServletResponse aResponse)
			throws ServletException, IOException {
    	long t0=System.currentTimeMillis();
    	// The increment is synchronized because concurrent requests run doPost on the same servlet
    	// instance.
    	synchronized (synchro) {
			numrequest++;
		}
    	
	    boolean isGet="GET".equalsIgnoreCase(aRequest.getMethod());
	    this.logRequest(aRequest, getLogParam(UIAbstractServlet.LOG_PARAM.attributes,
	    				UIAbstractServlet.LOG_PARAM.remote,
	    				UIAbstractServlet.LOG_PARAM.headers,
	    				UIAbstractServlet.LOG_PARAM.parameters));
	    
		String vPath=getResourcePath(aRequest);
		String vAction=this.getParameterValue(aRequest, "action");
		String vTest=this.getParameterValue(aRequest, "test");
		
		// la modalità test è disattivata: l'esito di isTest non viene usato
		this.isTest(vPath, vAction, vTest);
		// With vIsTest fixed at false, the timestamp and checksum checks always run and each later
		// "vIsTest ||" test falls through to its second operand.
		boolean vIsTest=false;
    	boolean vIsAuthorized = vIsTest;
    	if(!vIsTest) {
    		// The checksum is verified only after the timestamp passes. When either returns false,
    		// doPost writes nothing further itself.
    		vIsAuthorized=verifyTimeStamp(getTimestamp(aRequest),aResponse);
			if(vIsAuthorized) {
				// The string checked against the hash parameter comes from getParametersValue: the
				// connection code, path and timestamp joined in that order.
				vIsAuthorized=verifyChecksum(getHash(aRequest),getParametersValue(aRequest),aResponse);
			}    			
    	}    		
	    // OK SESSIONE ATTIVA E VALIDA SPINIAMOCI!
		if(vIsAuthorized) {
			String codConn=getCodCon(aRequest);
			if(vIsTest || isValidSession(aResponse, codConn, getHash(aRequest))) {
				if(!vIsTest && vPath==null){
					log(LEVEL.WARN, "resource path is null");
					aResponse.setContentType("text/html;charset="+Charset.defaultCharset().name());
					aResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, LangManager.getMsgDef("MSG.0807","Nessuna risorsa richiesta"));
					return;
				}
				log(LEVEL.DEBUG, "PATH= "+vPath);
				
				// Remote ${...} variables are resolved before any transaction is opened, while
				// bracketed variables are resolved later, inside the open transaction.
				if (vPath != null && vPath.indexOf("${") >= 0) {
					vPath = UIVariableManager.resolveRemoteVariables(vPath);
					log(LEVEL.DEBUG, "PATH after remote= "+vPath);
				}
				
				// APRO LA SESSIONE
				if (codConn != null) {
					// The remote session (_DEFAULT) and a remote-resource session are swapped for the
					// default session ID before the transaction opens, so the transaction runs on the default session.
					if (SessionManager.getInstance().isRemoteSessionID(codConn)) {
						codConn = SessionManager.getInstance().getDefaultSessionID();
					}
					// A transaction is opened only for a non-null connection code. Every
					// closeTransaction below carries the same null check, so opens and closes stay
					// paired.
					SessionManager.getInstance().openTransaction(codConn);
				}
					
				// RISOLVO LE VARIABILI NEL PATH
				if(vPath != null && vPath.indexOf("[") >=0 && vPath.indexOf("]") > 0) {
					String vOriginalPath = vPath;
					vPath = UIVariableManager.resolveVariables(vPath, true);
					// A resolution that yields the literal text "null", in any case, is treated
					// like a null result.
					if (vPath == null || "null".equalsIgnoreCase(vPath)) {
						log(LEVEL.WARN, "Resource path after var resolution is null. original path: "+vOriginalPath);
						if (codConn != null) {
							SessionManager.getInstance().closeTransaction();
						}
						aResponse.setContentType("text/html;charset="+Charset.defaultCharset().name());
						aResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, LangManager.getMsgDef("MSG.1152","Errore nella risoluzione delle variabili nel path: "+vOriginalPath));
						return;
					}
					log(LEVEL.DEBUG, "PATH after variables= "+vPath);
				}
				
				// REALE ESECUZIONE DEL SERVIZIO
				if(StringUtility.isNotEmpty(vAction)) {
					try {
						if ("list".equals(vAction)) {
							listResource(vPath,aRequest,aResponse,vIsTest);
						} else if ("delete".equals(vAction)) {
							deleteResource(vPath,aResponse);
						} else if ("check".equals(vAction)) {
							checkResource(vPath,aResponse);
						} else {
							log(LEVEL.WARN, "Azione richiesta on supportata");
							aResponse.setContentType("text/html;charset="+Charset.defaultCharset().name());
							aResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, LangManager.getMsgDef("MSG.0807","Azione richiesta non supportata!"));
						}
					} finally {
						if (codConn != null) {
							SessionManager.getInstance().closeTransaction();
						}
					}
					long delta=System.currentTimeMillis()-t0;
					log(LEVEL.INFO, "ResourceServlet "+vAction+" ms:"+delta+" path: "+vPath);
					LogManager.logExt(LOGGER.TSRVLTRES, LEVEL.INFO,vAction,"OK", delta+"","",vPath);
				}  else {
					// CHECK PATH è AMMESSO
					if(vIsTest || UIResourceUtility.isPathAuthorized(vPath)) {
						vPath = FileUtility.validateStringAsCompletePath(vPath);
						File vResource=FileUtility.getFile(vPath);
						// Directories and missing files both get a 404 reply.
						if(vResource!=null && vResource.exists() && !vResource.isDirectory()) {
							try {
								logStartDownload(vResource);
								streamFile(vResource,aResponse);
								long delta=System.currentTimeMillis()-t0;
								LogManager.logExt(LOGGER.TSRVLTRES, LEVEL.INFO,"GET","OK", delta+"",vResource.length()+"",vPath);
								logEndDownload(vResource, t0);
							} finally {
								if (codConn != null) {
									SessionManager.getInstance().closeTransaction();
								}
							}
						} else {
							log(LEVEL.WARN, "the resource "+vPath+" doesn't exist. Taken "+(System.currentTimeMillis()-t0)+" ms");
							if (codConn != null) {
								SessionManager.getInstance().closeTransaction();
							}
							aResponse.setContentType("text/html;charset="+Charset.defaultCharset().name());
							aResponse.sendError(HttpServletResponse.SC_NOT_FOUND, LangManager.getMsgDef("MSG.0809","La risorsa non esiste"));
							long delta=System.currentTimeMillis()-t0;
							LogManager.logExt(LOGGER.TSRVLTRES, LEVEL.INFO,"GET","ERR_NO_FOUND", delta+"","",vPath);
						}
					} else {
						log(LEVEL.WARN, "You cannot access to resource: "+vPath+". The folder is not defined in SCP_CLO variable \""+"PROVIDER_PATHS"+"\". System-i: "+MainGuiFrame.getSystem()+". User: "+MainGuiFrame.getUser()+" Environment: "+MainGuiFrame.getDescAmbiente());
						if (codConn != null) {
							SessionManager.getInstance().closeTransaction();
						}
						aResponse.setContentType("text/html;charset="+Charset.defaultCharset().name());
						// The 403 text differs by OS. On non-Windows systems it adds that the
						// server may not be configured correctly.
						if(SystemUtils.IS_OS_WINDOWS) {
							aResponse.sendError(HttpServletResponse.SC_FORBIDDEN, LangManager.getMsgDef("MSG.0808","Non sei autorizzato ad accedere alla risorsa %0",vPath));
						} else {
							aResponse.sendError(HttpServletResponse.SC_FORBIDDEN, LangManager.getMsgDef("XXX.0000","Non sei autorizzato ad accedere alla risorsa %0, oppure il server non e' configurato correttamente.",vPath));
						}
						long delta=System.currentTimeMillis()-t0;
						LogManager.logExt(LOGGER.TSRVLTRES, LEVEL.INFO,"GET","ERR_NO_AUTH", delta+"","",vPath);
					}
				}
			}
		}
	}
    
	/**
	 * Returns true only when aTest equals "test" ignoring case and the path matches a fixed
	 * location. That is one of four exact paths, compared ignoring case after URL decoding, or a
	 * path containing the TEST folder under ${USER.DIR}$. Paths are built with File.separator, so
	 * a path must use the platform separator to match. Any exception while decoding yields false
	 * and logs a warning.
	 */
	private boolean isTest(String aPath, String aAction, String aTest) {
		boolean vIsTest= false;
		if(!"test".equalsIgnoreCase(aTest)) {
	    	vIsTest= false;
	   } else {
	    	try {
				if(UIResourceUtility.decodeURLUTF8("${*APPDATA}$"+File.separator+"Loocup"+File.separator+"LOG").equalsIgnoreCase(aPath)) {
					vIsTest=true;
				}else if(UIResourceUtility.decodeURLUTF8("${*TMP}$"+File.separator+"Loocup").equalsIgnoreCase(aPath)) {
					vIsTest=true;
				} else if(UIResourceUtility.decodeURLUTF8("${USER.DIR}$").equalsIgnoreCase(aPath)) {
					vIsTest=true;
				} else if(UIResourceUtility.decodeURLUTF8("${USER.DIR}$"+File.separator+"version.info").equalsIgnoreCase(aPath)) {
					vIsTest=true;
				} else if(StringUtility.contains(aPath, UIResourceUtility.decodeURLUTF8("${USER.DIR}$"+File.separator+"LOOCUP_SET"+File.separator+"SPR"+File.separator+"TEST"+File.separator+""),true)) {
					vIsTest=true;
				}
			} catch (Exception e) {
				logWarn("Path non ammesso per l'esecuzione dei test. path="+aPath+", action= "+aAction, e);
				vIsTest=false;
			}
	    }
		return vIsTest;
	}
	/**
	 * Maps test01 to test05 onto fixed folder listings or file downloads. Any other action streams
	 * version.info from the user directory. Listings pass isTest=false, so they still request the
	 * security check.
	 */
	@SuppressWarnings("unused")
	private void testResource(String aAction, HttpServletResponse aResponse) throws IOException {
	    	if("test01".equalsIgnoreCase(aAction)) {
				listResource("${USER.DIR}$",null,aResponse,false);
			} else if("test02".equalsIgnoreCase(aAction)) {
				listResource("${*APPDATA}$"+File.separator+"LOOCUP"+File.separator+"LOG",null,aResponse,false);
			} else if("test03".equalsIgnoreCase(aAction)) {
				listResource("${*TMP}$"+File.separator+"LOOCUP",null,aResponse,false);
			} else if("test04".equalsIgnoreCase(aAction)) {
				File f=new File(SystemUtils.USER_DIR+File.separator+"LOOCUP_SET"+File.separator+"SPR"+File.separator+"TEST"+File.separator+"B\u00ef\u00bf\u00bd#\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdTEST.txt");
				streamFile(f,aResponse);
			} else if("test05".equalsIgnoreCase(aAction)) {
				File f=new File(SystemUtils.USER_DIR+File.separator+"LOOCUP_SET"+File.separator+"SPR"+File.separator+"TEST"+File.separator+"big.pdf");
				streamFile(f,aResponse);
			} else {
				File f=new File(SystemUtils.USER_DIR+File.separator+"version.info");
				streamFile(f,aResponse);
			}
	   }
    
    
	/**
	 * Asks the EXB JA_00_05 LIS.ALL function to list the folder given as the PATHDIR object.
	 * SECCHK=YES is sent unless isTest is set. Each display option defaults as below and is
	 * replaced by the request parameter of the same name when that parameter is present.
	 */
	private void listResource(String resourcePath, HttpServletRequest aRequest, HttpServletResponse aResponse, boolean isTest) throws IOException {
		UIFunInputStructure fun = new UIFunInputStructure();
		fun.setCompServFunMetodo("EXB", "JA_00_05", "LIS.ALL");
		fun.setOggetto(1, "J1", "PATHDIR", resourcePath);
		if (!isTest) fun.setParamValue("SECCHK", "YES");
		String vShowDetail = "SI";
		String vShowDimension = "1";
		String vConsentiRisalita="*NO";
		String vMostraHiddenFiles="NO";
		String vShowDesc="NO";
		if (this.getParameterValue(aRequest, "DET") != null) vShowDetail = this.getParameterValue(aRequest, "DET"); 
		if (this.getParameterValue(aRequest, "ShwDi") != null) vShowDimension = this.getParameterValue(aRequest, "ShwDi"); 
		if (this.getParameterValue(aRequest, "RIS") != null) vConsentiRisalita = this.getParameterValue(aRequest, "RIS"); 
		if (this.getParameterValue(aRequest, "SYS") != null) vMostraHiddenFiles = this.getParameterValue(aRequest, "SYS"); 
		if (this.getParameterValue(aRequest, "ShwDesc") != null) vShowDesc = this.getParameterValue(aRequest, "ShwDesc"); 
		fun.setParamValue("DET", vShowDetail);
		fun.setParamValue("ShwDi", vShowDimension);
		fun.setParamValue("RIS", vConsentiRisalita);
		fun.setParamValue("SYS", vMostraHiddenFiles);
		fun.setParamValue("ShwDesc", vShowDesc);
		
		String xml=UIXmlProvider.readXml(fun);
		// Uses indexOf > 0, so a "<Messaggi" at the very first character is not inspected. A reply
		// that does not mention messages is passed straight through as success.
		if(xml.indexOf("<Messaggi")>0) {
			Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(xml);
			// Selects messages with an ERRORE outcome or a level of 90 or more. Their Testo texts
			// are joined with ", ", e.g. "A" and "B" become "A, B", and sent as the 403 message.
			// If none match, the XML is returned as a normal reply.
			List vMsgList = vDoc.selectNodes("//Messaggio[Esito[@Stato='ERRORE']]|//Messaggio[@Livello>=90]");
			StringBuilder b=new StringBuilder();
			for (int i=0;i<vMsgList.size();i++) {
				// analizzo ogni singolo messaggio
				Element vMsg = (Element)vMsgList.get(i);
				b.append(vMsg.attributeValue("Testo"));
				if (i+1<vMsgList.size()) b.append(", ");
			}
			if (b.length() > 0) {
				log(LEVEL.WARN, "Errore. impossibile fornire il contenuto della cartella: "+resourcePath);
				aResponse.setContentType("text/html;charset="+Charset.defaultCharset().name());
				aResponse.sendError(HttpServletResponse.SC_FORBIDDEN, b.toString());
				return;
			}
		}
		ServletOutputStream vOut=null;
		try {
			aResponse.setContentType("application/xml;charset="+Charset.defaultCharset().name());
			vOut=aResponse.getOutputStream();
			vOut.println(xml);
			log(LEVEL.INFO, "Esito OK. request num.:"+numrequest+" Xml: "+xml);
			vOut.flush();
		} finally {
			// The output stream is closed in finally whether or not println or flush failed.
			if(vOut != null) vOut.close();
		}
	}
	
	/**
	 * Same flow as listResource, but for the INT JA_00_05 DEL.ALL function on a PATHFILE object.
	 * It always sends SECCHK=YES and CONFDEL=0, and it has no test variant.
	 */
	private void deleteResource(String resourcePath, HttpServletResponse aResponse) throws IOException {
		UIFunInputStructure fun = new UIFunInputStructure();
		fun.setCompServFunMetodo("INT", "JA_00_05", "DEL.ALL");
		fun.setOggetto(1, "J1", "PATHFILE", resourcePath);
		fun.setParamValue("SECCHK", "YES");
		fun.setParamValue("CONFDEL", "0");
	
		String xml=UIXmlProvider.readXml(fun);
		if(xml.indexOf("<Messaggi")>0) {
			Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(xml);
			List vMsgList = vDoc.selectNodes("//Messaggio[Esito[@Stato='ERRORE']]|//Messaggio[@Livello>=90]");
			StringBuilder b=new StringBuilder();
			for (int i=0;i<vMsgList.size();i++) {
				// analizzo ogni singolo messaggio
				Element vMsg = (Element)vMsgList.get(i);
				b.append(vMsg.attributeValue("Testo"));
				if (i+1<vMsgList.size()) b.append(", ");
			}
			if (b.length() > 0) {
				log(LEVEL.WARN, "Errore. impossibile eliminare la risorsa: "+resourcePath);
				aResponse.setContentType("text/html;charset="+Charset.defaultCharset().name());
				aResponse.sendError(HttpServletResponse.SC_FORBIDDEN, b.toString());
				return;
			}
		}
		ServletOutputStream vOut=null;
		try {
			aResponse.setContentType("application/xml;charset="+Charset.defaultCharset().name());
			vOut=aResponse.getOutputStream();
			vOut.println(xml);
			log(LEVEL.INFO, "Esito OK. request num.:"+numrequest+" Xml: "+xml);
			vOut.flush();
		} finally {
			if(vOut != null) vOut.close();
		}
	}
	
	/**
	 * Unlike list and delete, the CHK reply is never scanned for error messages. Whatever XML
	 * comes back is written with the application/xml type.
	 */
	private void checkResource(String resourcePath, HttpServletResponse aResponse) throws IOException {
		UIFunInputStructure fun = new UIFunInputStructure();
		fun.setCompServFunMetodo("INT", "JA_00_05", "CHK");
		fun.setOggetto(1, "J1", "PATHFILE", resourcePath);
		
		String xml=UIXmlProvider.readXml(fun);
		ServletOutputStream vOut=null;
		try {
			aResponse.setContentType("application/xml;charset="+Charset.defaultCharset().name());
			vOut=aResponse.getOutputStream();
			vOut.println(xml);
			log(LEVEL.INFO, "Esito OK. request num.:"+numrequest+" Xml: "+xml);
			vOut.flush();
		} finally {
			if(vOut != null) vOut.close();
		}
	}
		
	
	
	
	
	
    
    private void streamFile(File aFile,HttpServletResponse aResponse) throws IOException{
		aFile.getAbsolutePath();
		FileInputStream vIs=null;
		ServletOutputStream vOut=null;
		try {
			vIs=new FileInputStream(aFile);
			int vLn=0;
			
			// Headers are set before getOutputStream and before any body bytes, because once the
			// response is committed the container ignores header changes.
			aResponse.setContentType("application/unknown;charset="+Charset.defaultCharset().name());
			aResponse.setHeader("Content-disposition", "inline; filename=\""+aFile.getName()+"\"");
			// Content-Length is taken from the file size before reading. The digest below is
			// computed over the whole file before any byte is sent.
			aResponse.setHeader("Content-Length", Long.toString(aFile.length()));
			if(computeMD5) {
				aResponse.setHeader("X-file-MD5", FileUtility.md5DigestNative(aFile.getAbsolutePath()));
			} else if(computeCRC32) {
				aResponse.setHeader("X-file-CRC32checksum", FileUtility.crc32Digest(aFile.getAbsolutePath()));
			}
			
			vOut=aResponse.getOutputStream();
			int count;
		    // Buffer of 1048576 bytes, that is 1 MiB per read.
		    int bufsize= 1048576;
		    byte[] data = new byte[bufsize];

		    // read returns -1 only at end of file and may fill less than the buffer, so only count
		    // bytes are written. For example, a 2.5 MiB file takes three writes: 1 MiB, 1 MiB and
		    // 0.5 MiB.
		    while ((count = vIs.read(data, 0, bufsize)) != -1) {
		    	vOut.write(data, 0, count);
		        vLn+=count;
		    }
		    // By this point the response is usually committed, so this call mainly records vLn,
		    // which is the number actually logged.
		    aResponse.setContentLength(vLn);
		    log(LEVEL.INFO, "resource size: "+vLn);
		    vOut.flush();
		} finally {
			// Each close has its own try, so a failure closing the file still lets the output
			// stream be closed. Close failures are logged, not rethrown.
			try {
				if( vIs != null)vIs.close();
			} catch (Exception e) {
				log(LEVEL.WARN, "Controlled Exception closing input stream", e);
			}
			try {
				if( vOut != null) vOut.close();
			} catch (Exception e) {
				log(LEVEL.WARN, "Controlled Exception closing output stream", e);
			}
		}
	}
    
    /**
     * GET requests go through exactly the same checks and dispatch as POST.
     */
    @Override
    protected void doGet(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
    	doPost(aRequest, aResponse);
    }
    
    @SuppressWarnings("unused")
	@Override
    protected UIGridXmlObject getInnerOAVTable() {
    	String vServletCode=this.getServletDefinition().getName();
		String vServletName=this.getServletDefinition().getServicePath();
		
		String vIp=UIVariableManager.getVarValue("*IP");
		String vPort=String.valueOf(InternalAppServerManager.getInstance().getHttpPort());
		
		UIGridXmlObject vRetGrid = UIXmlUtilities.createOAVTable();
		vRetGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("LAB.0046", "Nome"), "", vServletCode, vServletName, "", "J/01", "","") );
		vRetGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1027","URL"), "J1URL", InternalAppServerManager.getInstance().getProtocol()+vIp+(StringUtility.isNotEmptyString(vPort) ?":"+vPort:"")+vServletName, vServletCode, "", "J/02","","") );
		return vRetGrid;
    }

	
	/**
	 * Joins the connection code, resource path and timestamp with no separators, in the same order
	 * getParametersList names them. A null part is appended as the text "null", since
	 * StringBuilder does that for null strings.
	 */
	@Override
	String getParametersValue(HttpServletRequest aRequest){
		StringBuilder b=new StringBuilder();
		b.append(getCodCon(aRequest))
		.append(getResourcePath(aRequest))
		.append(getTimestamp(aRequest));
		return b.toString();
	}
	/**
	 * Parameter names covered by the checksum, in the order getParametersValue concatenates their
	 * values.
	 */
	@Override
	String[] getParametersList(){
		return new String[]{"codcon", "p", "timestamp"};
	}
}
