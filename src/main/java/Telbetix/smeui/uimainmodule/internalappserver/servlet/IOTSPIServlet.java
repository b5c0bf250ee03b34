/*
 * Routes HTTP GET and POST requests to an IoT SPI field connector, chosen by the path segment
 * after the servlet mapping. It answers with an error page when the connector framework is not
 * ready, no section is named, or the connector lacks the HTTP interface. Both handlers read the
 * framework from the SPIIoTFrameworkManager singleton and pass the raw request and response to the
 * connector's manageRequest. Public and package helpers turn request attributes and parameters
 * into sorted maps, store multipart uploads on disk, split query strings and read POST bodies. The
 * inherited numrequest counter is reset in init and advanced only by doPost.
 */
package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.iotspi.SPIIoTFrameworkManager;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTConnectorInterface;
import Telbetix.smeui.iotspi.interaction.interfaces.http.HTTPSPIIotConnectorInterface;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.internalappserver.InternalAppServerManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeww.utility.fileupload.MultipartRequest;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Scanner;
import java.util.TreeMap;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * The annotation declares the servlet able to take multipart requests. The limits this class sets
 * up live in MULTI_PART_CONFIG, which doPost attaches to each multipart request.
 */
@MultipartConfig
public class IOTSPIServlet extends UIAbstractServlet {
  private Object synchro = new Object();

  /**
   * Null until init runs. It is then built once from the container's temp directory and only read
   * by later POST requests.
   */
  private MultipartConfigElement MULTI_PART_CONFIG = null;

  /**
   * Parts above 2 MB (2,097,152 bytes) are written to the temp directory instead of being held in
   * memory.
   */
  private static final int fileSizeThreshold = 1024 * 1024 * 2; // 2MB

  /* Tamano' massimo per un singolo file di 20MB */
  private static final long maxFileSize = 1024 * 1024 * 20;

  /* Tamano' totale max per tutti i file in upload */
  private static final long maxRequestSize = 1024 * 1024 * 50;

  /**
   * Builds the multipart configuration before delegating to the parent init. A ServletException
   * from the parent is only logged, so init returns normally even when the parent setup fails.
   */
  @Override
  public void init() {
    // The servlet specification requires the TEMPDIR context attribute to be a java.io.File, so
    // the cast holds. Its path becomes the location where large parts are written.
    this.MULTI_PART_CONFIG = new MultipartConfigElement(((File) getServletContext().getAttribute(ServletContext.TEMPDIR)).getPath(), maxFileSize, maxRequestSize, fileSizeThreshold);
    numrequest = 0;
    try {
      super.init();
    } catch (ServletException e) {
      LogManager.error(e);
    }
  }

  /**
   * Elabora le richieste POST
   * 
   * @param aRequest
   * @param aResponse
   * @throws ServletException
   * @throws IOException
   */
  @Override
  protected void doPost(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
    // Only multipart/form-data posts get the Jetty multipart configuration. It is attached first,
    // so it is already on the request before logging or the connector reads the parts.
    if (aRequest.getContentType() != null && aRequest.getContentType().startsWith("multipart/form-data")) {
      aRequest.setAttribute("org.eclipse.jetty.multipartConfig", this.MULTI_PART_CONFIG);
    }
    Hashtable<String, Boolean> vLogParameters = new Hashtable<String, Boolean>();
    vLogParameters.put("remote", Boolean.TRUE);
    // Only POST requests are counted. The number serves as a label in the error log lines below,
    // and doGet logs the current value without advancing it.
    numrequest++;
    logRequest(aRequest, getLogParam(UIAbstractServlet.LOG_PARAM.attributes, UIAbstractServlet.LOG_PARAM.remote, UIAbstractServlet.LOG_PARAM.headers, UIAbstractServlet.LOG_PARAM.parameters));
    String vPathInfo = aRequest.getPathInfo();
    // Path info "/SEZ1" gives section code "SEZ1", and a null or empty path info gives null. A
    // bare "/" gives an empty code, which the check below treats as missing and answers with 404.
    String vSezCode = StringUtility.isNotEmptyString(vPathInfo) ? vPathInfo.substring(1) : null;
    LogManager.info(LogManager.LOGGER.IOTSPI, "Ricevuta richiesta POST via HTTP: " + vSezCode);
    SPIIoTFrameworkManager vFrameWorkManager = SPIIoTFrameworkManager.getInstance();
    // A missing manager, a missing framework or an uninitialized framework all lead to the 400
    // "not initialized" reply at the end. The section code is examined only once the framework is
    // ready.
    if (vFrameWorkManager != null && vFrameWorkManager.getFramework() != null && vFrameWorkManager.getFramework().isInitialized()) {
      if (StringUtility.isNotEmptyString(vSezCode)) {
        String vResponseString = "La sezione " + vSezCode + " ti da il benvenuto. ";
        // The lookup can yield null for an unknown section. The class label then becomes the
        // placeholder text and the instanceof test below fails, so an unknown section ends in 400,
        // not 404.
        SPIIoTConnectorInterface vPlugin = vFrameWorkManager.getFramework().getFieldConnector(vSezCode);
        String vPluginClass = vPlugin != null ? vPlugin.getClass().getName(): "Plugin non definito";
        vResponseString = vResponseString.concat("Gestirà la richiesta con: ").concat(vPluginClass);
        log(vResponseString);
        if (vPlugin instanceof HTTPSPIIotConnectorInterface) {
          ((HTTPSPIIotConnectorInterface) vPlugin).manageRequest(aRequest, aResponse);
        }
        else {
          aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
          aResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, vResponseString + ":\r\n" + vPluginClass + " non abilitato all'interfaccia HTTPSPIIot, richiesta POST non elaborata");
          log(LogManager.LEVEL.ERR, "Errore. request num.:" + numrequest + " - " + vResponseString + ":\r\n" + vPluginClass + " non abilitato all'interfaccia HTTPSPIIot, richiesta POST non elaborata");
        }
      }
      else {
        // Reached only for a null or empty section code, so the message shows "null" or an empty
        // name.
        logWarn("Sezione " + vSezCode + " inesistente o non inizializzata");
        aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
        aResponse.sendError(HttpServletResponse.SC_NOT_FOUND, "Sezione " + vSezCode + " inesistente o non inizializzata");
        log(LogManager.LEVEL.ERR, "Errore. request num.:" + numrequest + " - Sezione " + vSezCode + " inesistente o non inizializzata");
      }
    }
    else {
      logWarn("Framework IOTSPI non inizializzato");
      aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
      aResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, "Framework IOTSPI non inizializzato");
      log(LogManager.LEVEL.ERR, "Errore. request num.:" + numrequest + " - Framework IOTSPI non inizializzato");
    }
  }
  
  /**
   * Returns the XML with the PROVIDER_HASH_KEY entry masked, in one of two layouts. An Oggetto
   * element whose Codice is that key gets its Testo replaced by a fixed run of x characters.
   * Failing that, the first Riga whose Fld mentions the key has every pipe-separated token except
   * the key name overwritten. Only the first matching element is touched, and an unchanged
   * document returns the input string itself rather than a re-serialised copy. Text that does not
   * parse is written to the info log and returned unchanged.
   */
  private String hideHashKey(String vXml) throws IOException {
    Document vDoc = null;
    try {
      vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml);
    }
    catch (Exception e) {
      log("XML non convertibile in documento", e);
    }
    if (vDoc != null) {
      Element vElem = (Element) vDoc.selectSingleNode("//Oggetto[@Codice=\"PROVIDER_HASH_KEY\"]");
    	boolean docModified = false;
      if (vElem != null) {
        vElem.addAttribute("Testo", "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
	      docModified = true;
      }
      else {
        vElem = (Element) vDoc.selectSingleNode("//Riga[contains(@Fld, \"PROVIDER_HASH_KEY\")]");
        if (vElem != null) {
	        String vFld = vElem.attributeValue("Fld");
	        // The regex [|] matches a literal pipe. Java's split drops trailing empty tokens, so
	        // "A|B|" yields two tokens and is rebuilt as "x|x" without the final pipe.
	        String[] vTok = vFld.split("[|]");
	        StringBuilder b = new StringBuilder();
          // Example: Fld "AB|PROVIDER_HASH_KEY|1234" becomes "xx|PROVIDER_HASH_KEY|xxxx", with
          // each replacement sized by toSizedString to the token's length. The key name is matched
          // ignoring case.
          for (int i=0; i<vTok.length; i++) {
            if ("PROVIDER_HASH_KEY".equalsIgnoreCase(vTok[i]))
              b.append(vTok[i]);
            else
              b.append(StringUtility.toSizedString("x", vTok[i].length(), true, 'x'));    
	          // A pipe goes between tokens only, never after the last one.
	          if (i+1 < vTok.length)
	            b.append('|');
	        }
	        vElem.addAttribute("Fld", b.toString());
	        docModified = true;
	      }
      }
      if (docModified) {
        vXml = UIXmlUtilities.writeToStringFromDocument(vDoc);
      }
    }
    else {
      logInfo(vXml);
    }
    return vXml;
  }
  /**
   * Elabora le richieste GET
   * 
   * @param aRequest
   * @param aResponse
   * @throws ServletException
   * @throws IOException
   */
  @Override
  protected void doGet(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
    // Mirrors doPost without the multipart attribute, request logging or counter increment, so its
    // error lines repeat whatever number the last POST left. Its section check tests only for
    // null, so a request to "/" passes the empty code on to getFieldConnector instead of getting
    // 404.
    String vPathInfo = aRequest.getPathInfo();
    String vSezCode = StringUtility.isNotEmptyString(vPathInfo) ? vPathInfo.substring(1) : null;
    LogManager.info(LogManager.LOGGER.IOTSPI, "Ricevuta richiesta GET via HTTP: " + vSezCode);
    String vResponseString = "La sezione " + vSezCode + " ti da il benvenuto. ";
    SPIIoTFrameworkManager vFrameWorkManager = SPIIoTFrameworkManager.getInstance();
    if (vFrameWorkManager != null && vFrameWorkManager.getFramework() != null && vFrameWorkManager.getFramework().isInitialized()) {
      if (vSezCode != null) {
        SPIIoTConnectorInterface vPlugin = vFrameWorkManager.getFramework().getFieldConnector(vSezCode);
        String vPluginClass = vPlugin != null ? vPlugin.getClass().getName(): "Plugin non definito";
        vResponseString = vResponseString.concat("Gestirà la richiesta con: ").concat(vPluginClass);
        log(vResponseString);
        if (vPlugin instanceof HTTPSPIIotConnectorInterface) {
          ((HTTPSPIIotConnectorInterface) vPlugin).manageRequest(aRequest, aResponse);
        }
        else {
          aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
          aResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, vResponseString + ":\r\n" + vPluginClass + " non abilitato all'interfaccia HTTPSPIIot, richiesta GET non elaborata");
          log(LogManager.LEVEL.ERR, "Errore. request num.:" + numrequest + " - " + vResponseString + ":\r\n" + vPluginClass + " non abilitato all'interfaccia HTTPSPIIot, richiesta GET non elaborata");
        }
      }
      else {
        // Reached only when the path info is null or empty.
        logWarn("Sezione " + vSezCode + " inesistente o non inizializzata");
        aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
        aResponse.sendError(HttpServletResponse.SC_NOT_FOUND, "Sezione " + vSezCode + " inesistente o non inizializzata");
        log(LogManager.LEVEL.ERR, "Errore. request num.:" + numrequest + " - Sezione " + vSezCode + " inesistente o non inizializzata");
      }
    }
    else {
      logWarn("Framework IOTSPI non inizializzato");
      aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
      aResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, "Framework IOTSPI non inizializzato");
      log(LogManager.LEVEL.ERR, "Errore. request num.:" + numrequest + " - Framework IOTSPI non inizializzato");
    }
  }

  @Override
  protected UIGridXmlObject getInnerOAVTable() {
    String vServletCode = getServletDefinition().getName();
    String vServletName = getServletDefinition().getServicePath();
    String vIp = UIVariableManager.getVarValue("*IP");
    // String.valueOf never returns an empty string, so the colon and port are always added to the
    // URL below.
    String vPort = String.valueOf(InternalAppServerManager.getInstance().getHttpPort());
    UIGridXmlObject vRetGrid = UIXmlUtilities.createOAVTable();
    vRetGrid.addRow((UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("LAB.0046", "Nome"), "", vServletCode, vServletName, "", "J/01", "", "")));
    vRetGrid.addRow((UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1027", "URL"), "J1URL", InternalAppServerManager.getInstance().getProtocol()+ vIp + (StringUtility.isNotEmptyString(vPort) ? ":" + vPort : "") + vServletName, vServletCode, "", "J/02", "", "")));
    return vRetGrid;
  }

  @Override
  String getParametersValue(HttpServletRequest aRequest) {
    // Concatenates the codcon, fun and timestamp values with no separator, in the order
    // getParametersList names them. For example, "C1", "F2" and "T3" give "C1F2T3".
    StringBuilder b = new StringBuilder();
    b.append(getCodCon(aRequest)).append(getFun(aRequest)).append(getTimestamp(aRequest));
    return b.toString();
  }

  @Override
  String[] getParametersList() {
    return new String[] {"codcon", "fun", "timestamp"};
  }

  /**
   * Builds a sorted map of String request attributes, with both names and values URL-decoded as
   * UTF-8 (a value with a malformed escape is kept as it is), then request parameters as the
   * container decoded them. A parameter overwrites an attribute with the same name.
   */
  public TreeMap<String, String> getVarListFromRequest(HttpServletRequest aRequest) {
    TreeMap<String, String> vVarMap = new TreeMap<String, String>();
    Enumeration<String> vAttrEnumeration = aRequest.getAttributeNames();
    while (vAttrEnumeration.hasMoreElements()) {
      String vSingleParamName = vAttrEnumeration.nextElement();
      Object vSingleParamValue = aRequest.getAttribute(vSingleParamName);
      // Only String attributes are kept, so objects such as the multipart configuration that
      // doPost stores on the request are skipped.
      if (vSingleParamValue instanceof String) {
        String vDecodedSingleParamName = vSingleParamName;
        try {
          // Decoding also turns '+' into a space, so an attribute named "a+b" is stored as "a b".
          // Only UnsupportedEncodingException is caught here, so a malformed escape in a name,
          // such as "%zz", propagates as IllegalArgumentException.
          vDecodedSingleParamName = URLDecoder.decode(vSingleParamName, "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
          ex.printStackTrace();
        }
        String vDecodedSingleParamValue = (String) vSingleParamValue;
        try {
          // A malformed escape in the value is caught and the raw value stored instead, so "50%"
          // stays "50%".
          vDecodedSingleParamValue = URLDecoder.decode((String) vSingleParamValue, "UTF-8");
        }
        catch (UnsupportedEncodingException | IllegalArgumentException ex) {
          ex.printStackTrace();
        }
        vVarMap.put(vDecodedSingleParamName, vDecodedSingleParamValue);
      }
    }
    Enumeration<String> vParEnum = aRequest.getParameterNames();
    while (vParEnum.hasMoreElements()) {
      String vSingleParamName = vParEnum.nextElement();
      // The container has already decoded parameter names and values.
      vVarMap.put(vSingleParamName, aRequest.getParameter(vSingleParamName));
    }
    return vVarMap;
  }

  /**
   * Stores the files of a multipart upload and returns them keyed by form field name. The map is
   * empty when the request carries no files or is not multipart. Uploads go to aDirToStore when it
   * exists or can be created as a directory, otherwise to the container's temp directory.
   * MultipartRequest is given a 100 MB (104,857,600 byte) limit, separate from the servlet's own
   * multipart limits.
   */
  public HashMap<String, File> getFilesFromRequest(HttpServletRequest aRequest, String aDirToStore) {
    HashMap<String, File> vRetSourceFiles = new HashMap<String, File>();
    int vMaxUploadFileDim = 100 * 1024 * 1024;
    // La directory temporanea nel quale il servlet container può
    // memorizzare file durante l'upload
    String vTempDir = ((File) aRequest.getServletContext().getAttribute(ServletContext.TEMPDIR)).getPath();
    // Directory in cui memorizzare i file
    if (StringUtility.isNotEmptyString(aDirToStore)) {
      File vDirToStoreFile = new File(aDirToStore);
      // mkdirs returns false when the directory already exists, hence the second test. A path
      // naming an existing plain file fails both tests and keeps the temp directory.
      if (vDirToStoreFile.mkdirs() || (vDirToStoreFile.exists() && vDirToStoreFile.isDirectory())) {
        vTempDir = vDirToStoreFile.getAbsolutePath();
      }
    }
    MultipartRequest vMultiReq = null;
    try {
      // Any IOException from the constructor, including the non-multipart case, is logged at info
      // level and leaves the map empty.
      vMultiReq = new MultipartRequest(aRequest, vTempDir, vMaxUploadFileDim);
    }
    catch (IOException ex) {
      // Se la request non e' di tipo multipart (upload) non avvisa.
      // La chiamata multipart viene usata nel caso ci siano file da trasferire. Ma le avvisi sono solo della
      // configurazione stessa. Se la configurazione non richiede file, quì non deve apparire niente.
      LogManager.info(LogManager.LOGGER.IOTSPI, "La richiesta non è Multipart, nessun file presente. " + ex.toString());
    }
    if (vMultiReq != null) {
      Enumeration<String> vFileNamesEnum = vMultiReq.getFileNames();
      while (vFileNamesEnum.hasMoreElements()) {
        String vFileFieldName = vFileNamesEnum.nextElement();
        File vTmpSourceFile = vMultiReq.getFile(vFileFieldName);
        // Fields whose file is null are left out of the map.
        if (vTmpSourceFile != null) {
          vRetSourceFiles.put(vFileFieldName, vTmpSourceFile);
          LogManager.info(LogManager.LOGGER.IOTSPI, "Trovato file \"" + vFileFieldName + "\" nella chiamata, serializzo in : " + vTmpSourceFile.getAbsolutePath());
        }
      }
      StringBuilder vMessaggio = new StringBuilder();
      // An empty result is only logged, and the method returns an empty map, never null.
      if (vRetSourceFiles == null || vRetSourceFiles.size() <= 0) {
        LogManager.info(LogManager.LOGGER.IOTSPI, "Non trovato file per upload. Passo oltre.");
      }
    }
    return vRetSourceFiles;
  }

  /**
   * Splits the arbitrary-length query string of the query request parameters.
   * 
   * @param aParamsString the string which contains the query request parameters
   * @return a map containing the pairs.
   * @throws UnsupportedEncodingException
   */
  public static TreeMap<String, String> splitParameters(String aParamsString) throws UnsupportedEncodingException {
    // A null string returns null rather than an empty map. Otherwise the keys come back sorted, so
    // "b=2&a=1&&c" gives {a=1, b=2, c=""}.
    TreeMap<String, String> query_pairs = (aParamsString != null ? new TreeMap<String, String>() : null);
    if (aParamsString != null) {
      String query = aParamsString;
      String[] pairs = query.split("&");
      for (String pair: pairs) {
        // A pair without '=' is kept as a key with an empty value. Empty pairs are skipped.
        // Duplicate keys keep the last value.
        int idx = pair.indexOf("=");
        if (pair.isEmpty()) {
          continue;
        }
        // Key and value are URL-decoded separately after splitting on the first '='. So "k=a=b"
        // gives key "k" and value "a=b", and an encoded "%26" inside a value never splits a pair.
        // A malformed escape throws IllegalArgumentException to the caller.
        query_pairs.put(URLDecoder.decode(idx < 0 ? pair : pair.substring(0, idx), "UTF-8"), idx < 0 ? "" : URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
      }
    }
    return query_pairs;
  }

  /**
   * Returns the body of a POST request as a string.
   * 
   * @param request the HttpServletRequest object which contains the request the client has made of the servlet
   * @return the body of the POST request, or an empty string for other methods
   */
  static String extractPostRequestBody(HttpServletRequest request) {
    // The method test ignores case. The body is read as UTF-8 from the request input stream, which
    // this call consumes.
    if ("POST".equalsIgnoreCase(request.getMethod())) {
      Scanner s = null;
      try {
        // The \A delimiter matches only the start of input, so the scanner's single token is the
        // whole body. An empty body yields "".
        s = new Scanner(request.getInputStream(), "UTF-8").useDelimiter("\\A");
      }
      catch (IOException e) {
        e.printStackTrace();
      }
      return s.hasNext() ? s.next() : "";
    }
    return "";
  }

}
