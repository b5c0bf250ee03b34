package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.EmailValidator;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.internalappserver.InternalAppServerManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeww.utility.fileupload.MultipartRequest;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.Document;

public class UploadBSCServlet extends UIAbstractServlet {

	/**
	 * Lock guarding increments of the inherited counter numrequest, so concurrent requests are
	 * each counted once.
	 */
	private Object synchro = new Object();

	@Override
	public void init() {
		// The counter is reset before the superclass init; an init failure is only logged and the
		// servlet stays in service.
		numrequest = 0;
		try {
			super.init();
		} catch (ServletException e) {
			LogManager.error(e);
		}
	} //init

	/**
	 * POST and PUT share one upload path.
	 */
	public void doPost(HttpServletRequest aRequest, HttpServletResponse aResponse)
			throws ServletException, IOException {
		//in caso di upload di BSC PUT = POST
		doPut(aRequest, aResponse);
	} //doPost

	/**
	 * Steps run in a fixed order: read settings, parse the multipart body, extract addresses, save
	 * files, write the text file, optionally insert, answer. Parameters are scanned first because
	 * the folder and file names depend on the address they yield.
	 */
	public void doPut(HttpServletRequest aRequest, HttpServletResponse aResponse)
			throws ServletException, IOException {

		//aggiorno status
		synchronized (synchro) {
			numrequest++;
		}
		
		logRequest(aRequest, getLogParam(LOG_PARAM.attributes, 
				LOG_PARAM.remote, LOG_PARAM.headers, LOG_PARAM.parameters) );

		boolean esito = true;

		int maxUploadFileDim = -1;
		if (maxUploadFileDim == -1) {
			// The size cap handed to MultipartRequest is 100 * 1024 * 1024 = 104,857,600 bytes.
			maxUploadFileDim = 100 * 1024 * 1024;
		}
		String destDir = null;
		String saveMode = null;
		String saveLib = null;
		// Folder, save mode and library come from the servlet definition parameters BSCFOLDER,
		// SAVEMODE and LIB, each with variables resolved; without a definition all three stay
		// null.
		if (getServletDefinition() != null) {
			destDir = getServletDefinition().getParamValue("BSCFOLDER");
			destDir = UIVariableManager.resolveVariables(destDir);
			
			saveMode = getServletDefinition().getParamValue("SAVEMODE");
			saveMode = UIVariableManager.resolveVariables(saveMode);

			saveLib = getServletDefinition().getParamValue("LIB");
			saveLib = UIVariableManager.resolveVariables(saveLib);
		}
		log(LogManager.LEVEL.INFO, "Cartella destinazione " + destDir);
		// Uploaded parts are buffered first in the container's standard temp directory.
		String vTempDir = ((File) getServletContext().getAttribute(
				"javax.servlet.context.tempdir")).getPath();
		vTempDir = UIVariableManager.resolveVariables(vTempDir);
		MultipartRequest vMultiReq = new MultipartRequest(aRequest, vTempDir,
				maxUploadFileDim);
		Properties p = new Properties();
		Enumeration<String> names = vMultiReq.getParameterNames();
		String eMail = null;
		int mailAddressCount = 0;
		String webAddress = null;
		int webAddressCount = 0;
		// data holds every address already recorded, so each one gets a single ExtractedMail or
		// ExtractedSite entry with a consecutive index.
		Hashtable<String, String> data = new Hashtable<String, String>();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			String value = vMultiReq.getParameter(name);
			log(LogManager.LEVEL.DEBUG, "multireq." + name + ": " + value);
			int posAt = value.indexOf("@");
			int posWWW = StringUtility.indexOf(value, "www.", true);
			// posAt > 0 needs at least one character before the "@". Only a valid, not yet seen
			// address is stored, but eMail keeps the last value returned by find, and that value
			// later names the folder.
			if (posAt > 0) {
				eMail = EmailValidator.getInstance().find(value);
				if (EmailValidator.getInstance().validate(eMail)
						&& data.get(eMail) == null) {
					p.put("ExtractedMail[" + mailAddressCount++ + "]",
							eMail);
					data.put(eMail, eMail);
				}
			}
			if (posWWW >= 0){ //posizione di www.
				int posInizioWWW = -1, i;
				for (i = posWWW; i >= 0; i--) {
					//proviamo a prendere tutta la sottostringa composta da caratteri NON whitespace
					if ((value.charAt(i) <= ' ') || (value.charAt(i) >= 128)){
						posInizioWWW = i+1;
						break;
					}
				}
				int posFineWWW = -1;
				for (i = posWWW; i < value.length(); i++) {
					//proviamo a prendere tutta la sottostringa composta da caratteri NON whitespace dopo www.
					if ((value.charAt(i) <= ' ') || (value.charAt(i) >= 128)){
						posFineWWW = i;
						break;
					}
				}
				if (posInizioWWW >= 0) {
					webAddress = value.substring(posInizioWWW, posFineWWW >= 0 ? posFineWWW : value.length());
					if (webAddress.length() > 4) {
						if (data.get(webAddress) == null) {
							p.put("ExtractedSite[" + webAddressCount++ + "]",	webAddress);
							data.put(webAddress, webAddress);
						}
					}else {
						webAddress = null;
					}
				}
			}
					
		}

		//inizializzazioni per ultimi dati
		if (eMail == null)
			eMail = "" + System.currentTimeMillis();
		// With no address found, the current millisecond time becomes the base name. Either way
		// the name goes through validateStringAsPath before it is used in a path.
		eMail = FileUtility.validateStringAsPath(eMail);
		// destDir gains the name as a subfolder, adding a separator only when one is missing.
		if (destDir.endsWith(File.separator))
			destDir = destDir + eMail; 
		else
			destDir = destDir + File.separator + eMail; 

		StringBuilder savedFilesInfo = new StringBuilder();
		int savedFileCount = 0;
		// Maps each taken suffix+extension to its part name. The loop picks the first free suffix,
		// so three .pdf parts become name.pdf, name_1.pdf and name_2.pdf.
		Hashtable<String, String> usedDestNames = new Hashtable<String, String>();
		Enumeration fileNameEnum = vMultiReq.getFileNames();
		while (fileNameEnum.hasMoreElements()) {
			String name = (String) fileNameEnum.nextElement();
			log(LogManager.LEVEL.INFO, "multipart file: " + name);
			File f = vMultiReq.getFile(name);
			File destFile = null;
			String extension = "";
			// vPosDot > 0 treats a name that starts with its only dot, such as ".cfg", as having
			// no extension.
			int vPosDot = f.getName().lastIndexOf('.');
			if (vPosDot > 0){
				extension = f.getName().substring(vPosDot);
			}
			String suffix = "";
			for (int n = 1; usedDestNames.containsKey(suffix + extension); n++)
				suffix = "_" + n;
			usedDestNames.put(suffix + extension, name);
			// Files land in destDir/name/name+suffix+extension, because destDir already ends with
			// the address folder.
			if (destDir.endsWith(File.separator))
				destFile = FileUtility.getFileWithMkDirs(destDir
						+ eMail + suffix + extension);
			else
				destFile = FileUtility.getFileWithMkDirs(destDir
						+ File.separator + eMail + suffix + extension);
			// Only successful copies are counted and listed as SAVED_FILE entries numbered from 1.
			if (FileUtility.copy(f, destFile)) {
				savedFileCount++;
				savedFilesInfo.append("SAVED_FILE[").append(StringUtility.toSizedString(savedFileCount, 3)).append("]= ").
					append(destFile.getAbsolutePath()).append("\r\n");
				log(LogManager.LEVEL.INFO, "multipart salvato file: " + destFile.getAbsolutePath());
			}
			else {
				log(LogManager.LEVEL.ERR, "multipart impossibile salvare file: " + destFile.getAbsolutePath());
			}
			// The buffered temp file is deleted whether or not the copy succeeded.
			f.delete();
		}
		
		

		//scrittura dati su file
		String eMailData = destDir + File.separator + eMail + ".txt";
		// Every line uses "key= value" and CRLF; the later split and the "= " search depend on
		// both.
		StringBuilder vExtractedData = new StringBuilder();
		vExtractedData.append("InfoType").append("= ").append("BSC").append("\r\n");
		vExtractedData.append("RequestDate").append("= ").append(DateTimeUtility.getDataOdiernaISO()).append("\r\n");
		vExtractedData.append("RequestTime").append("= ").append(DateTimeUtility.getOraAttuale(true)).append("\r\n");
		if (savedFileCount > 0) {
			vExtractedData.append("SavedFileCount").append("= ").append(savedFileCount).append("\r\n");
			vExtractedData.append(savedFilesInfo);
		}
		// In a second pass over the parameters, otherInfo values are cleaned. A parameter whose
		// name contains SAVEMODE replaces the configured save mode and is kept out of the file.
		names = vMultiReq.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			String value = vMultiReq.getParameter(name);
			if (StringUtility.indexOf(name, "otherInfo", true) > -1){
				value = cleanInvalidChar(value) ;
			}
			if (StringUtility.indexOf(name, "SAVEMODE", true) > -1){
				saveMode = value;
			}
			else {
				vExtractedData.append(name).append("= ").append(value).append("\r\n");
				log(LogManager.LEVEL.INFO, "source param: " + name + ": " + value);
			}
		}
		File eMailDataFile = FileUtility.getFileWithMkDirs(eMailData);
		FileUtility.write(vExtractedData.toString(), eMailDataFile, false);
		// Each line is split at its first "= ". pos > 0 requires a key and pos+2 < length requires
		// a value, so empty parameters are not put into p.
		if (saveMode != null){
			String[] props = vExtractedData.toString().split("[\r][\n]");
			int pos;
			for (int i = 0; i < props.length; i++) {
				pos = props[i].indexOf("= ");
				if ((pos > 0) && (pos+2 < props[i].length()))
					p.put(props[i].substring(0, pos), props[i].substring(pos+2));
			}
			if (StringUtility.isEmpty(saveLib))
				saveLib = "SMEUPUIDQ";
			// username is always set, to an empty string if absent, so the grid's UTENTE cell is
			// never null.
			String userName = p.getProperty("username");
			if (userName == null)
				userName = "";
			p.put("username", userName);
			writeProperties(saveMode, p, eMailDataFile, saveLib, userName);
		}

		aResponse.setContentType("application/xml;charset=" + Charset.defaultCharset().name());
		ServletOutputStream vOut = aResponse.getOutputStream();

		// The reply is "OK" even when a copy or the insert failed; those failures only reach the
		// log.
		vOut.println("OK");
		log(LogManager.LEVEL.INFO, "request num.:" + numrequest + " Xml: " + "OK");
		vOut.flush();
		vOut.close();
		
	} //doPut
	
	/**
	 * Replaces every character outside 32..127 with a space and keeps the length, so "a\tb"
	 * becomes "a b"; null stays null.
	 */
	private String cleanInvalidChar(String value) {
		if (value == null)
			return null;
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			if ((value.charAt(i) >= 32) && (value.charAt(i) <= 127))
				b.append(value.charAt(i));
			else
				b.append(' ');
		}
		
		return b.toString();
	}

	/**
	 * Writes a one-row grid with columns TIPO, DATACR, ORACR, UTENTE and INFO to a temp .S01 file.
	 * It then calls INT/JA_00_39/DBE.INS on table BSCARD with that file path, the library and the
	 * current session's user and password.
	 */
	private void writeProperties(String saveMode, Properties p, File f,
			String saveLib, String userName) {
		UIFunInputStructure fun = new UIFunInputStructure();
		UIGridColumn[] cols = {
				new UIGridColumn("TIPO", "Tipo informazione", "", 10, "", "", "", ""),
				new UIGridColumn("DATACR", "Data Creazione", "", 10, "", "", "", ""),
				new UIGridColumn("ORACR", "Ora Creazione", "", 20, "", "", "", ""),
				new UIGridColumn("UTENTE", "Utente", "", 10, "", "", "", ""),
				new UIGridColumn("INFO", "INFO", "", 30000, "", "", "", "")				
		};
		
		UIGridRow[] rows = {
				new UIGridRow("","", "", new String[]{
					"BSC", p.getProperty("RequestDate"), 
					p.getProperty("RequestTime"), 
					userName == null? "" : userName, 
					getInfo(p) } ) 
		};

		UIGridXmlObject grid = new UIGridXmlObject(cols, rows);
		File tmpDataFile = FileUtility.createTempFile(MainGuiFrame.getServerSessionID(),"BSC_TMP",
				""+System.currentTimeMillis() + ".S01");
		grid.toFile(tmpDataFile.getAbsolutePath());
		fun = new UIFunInputStructure();
        fun.setCompServFunMetodo("INT", "JA_00_39", "DBE.INS"); 
        fun.setOggetto(1, "J1", "PATHFILE", tmpDataFile.getAbsolutePath());
        fun.setParamValue("TABLE", "BSCARD");
        fun.setParamValue("DBTYPE", "DB2400");
        fun.setParamValue("LMAXCOL", "G");
        fun.setParamValue("NONULL", "ALL");
        fun.setParamValue("SERVER", UIVariableManager.getVarValue("*SYSTEM"));
        fun.setParamValue("CAT", saveLib); 
        fun.setParamValue("USER", MainGuiFrame.getUser()); 
        fun.setParamValue("PASS", MainGuiFrame.getPassword()); 
        String xmlResult = UIXmlProvider.readXml(fun, true); 
	    try{
	    	Document doc = UIXmlUtilities.buildDocumentFromXmlString(xmlResult);
	    	// A message with Livello above 89 or an Esito with Stato ERRORE is logged as a
	    	// failure. A reply that does not parse as XML is ignored.
	    	if ( (doc != null) && !doc.selectNodes("//Messaggio[@Livello>89]|//Esito[@Stato='ERRORE']").isEmpty()){
	    		log(LogManager.LEVEL.ERR, "WriteProperties. Impossibile salvare su AS400: " + xmlResult);
	    	}
	    } catch (Exception e) {
	    	//OK se non è xml non mostro errore
	    }

	}

	/**
	 * Builds "key(value) " pairs for all of p. The pairs follow the Hashtable's key iteration
	 * order, not insertion order.
	 */
	private String getInfo(Properties p) {
		StringBuilder b = new StringBuilder();
		for (Object k:p.keySet()){
			b.append(k).append("(").append(p.get(k)).append(") ");
		}
		return b.toString();
	}

	/**
	 * Two OAV rows: the servlet name, and the URL built from protocol, *IP, ":"+port when the port
	 * text is not empty, and the service path.
	 */
	@Override
	protected UIGridXmlObject getInnerOAVTable() {
		String vServletCode = getServletDefinition().getName();
		String vServletName = getServletDefinition().getServicePath();
		String vIp = UIVariableManager.getVarValue("*IP");
		String vPort = String.valueOf(InternalAppServerManager.getInstance().getHttpPort());

		UIGridXmlObject vRetGrid = UIXmlUtilities.createOAVTable();

		vRetGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager
				.getMsgDef("LAB.0046", "Nome"), "", vServletCode, vServletName,
				"", "J/01", "", ""));

		vRetGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager
				.getMsgDef("MSG.1027", "URL"), "J1URL", 
				InternalAppServerManager.getInstance().getProtocol()
				+ vIp + (StringUtility.isNotEmptyString(vPort)?":"+vPort:"")
				+ vServletName, vServletCode, "", "J/02", "", ""));

		return vRetGrid;
	}
	
	/**
	 * The token after "Basic" is Base64-decoded and split at its first colon, and both halves are
	 * trimmed, so "user:pa:ss" gives login "user" and password "pa:ss". A missing colon returns
	 * null. A missing token or a decode error is logged as a warning and also returns null.
	 */
	public Credentials getCredentialsWithBasicAuthentication(HttpServletRequest req) {
	    String authHeader = req.getHeader("Authorization");
	    if (authHeader != null) {
	        StringTokenizer st = new StringTokenizer(authHeader);
	        if (st.hasMoreTokens()) {
	            String basic = st.nextToken();
	            if (basic.equalsIgnoreCase("Basic")) {
	                try {
	                    String credentials = new String(Base64.decodeBase64(st.nextToken().getBytes()));
	                    log(LogManager.LEVEL.DEBUG,"Credentials received");
	                    int p = credentials.indexOf(":");
	                    if (p == -1) {
	                    	log(LogManager.LEVEL.ERR,"Invalid authentication token");
	                        return null;
	                    }else {
			                    String login = credentials.substring(0, p).trim();
			                    String password = credentials.substring(p + 1).trim();
			                    return new Credentials(login, password);
	                    }
	                } catch (Exception e) {
	                	log(LogManager.LEVEL.WARN,"Couldn't retrieve authentication", e);
	                }
	            }
	        }
	    }
	    return null;
	}


	/**
	 * Reports no parameter values for this servlet.
	 */
	@Override
	String getParametersValue(HttpServletRequest aRequest) {
		return null;
	}


	/**
	 * Declares no parameter list.
	 */
	@Override
	String[] getParametersList() {
		return null;
	}

}
