/*
 * Sends requests from the UI to a remote provider's services (XMLService, ResourceService,
 * CommandService, UploadService, AuthenticateService, DisconnectService and /debug) and returns
 * their text replies or downloaded files. Each public method tests whether the provider URL starts
 * with "http:" and routes to HTTPRequester; anything else goes to HTTPSRequester, whose shared
 * Jetty client also carries the POST variants. Most requests are signed with codcon, a timestamp
 * from UIResourceUtility.getTimestampClient and a hash of codcon, the main value and that
 * timestamp under privateHashKey. Transport failures are mostly logged and rethrown as the
 * unchecked ResourceException; methods that differ are noted where they do. The useGet flag and
 * two lock objects are the only instance state.
 */
package Telbetix.smeui.uicommon.uiexternalservices.http;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.HTTPRequester;
import Telbetix.smec_s.utility.HTTPRequesterException;
import Telbetix.smec_s.utility.HTTPSRequester;
import Telbetix.smec_s.utility.HttpResponseData;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiresource.connector.ResourceException;
import Telbetix.smeui.uiresource.utility.UIResourceUtility;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.eclipse.jetty.client.api.ContentResponse;
import org.eclipse.jetty.client.api.Request;

/**
 * LoocupServiceProviderClient. Client HTTP/HTTPS per i servizi del service provider.
 */
public class LoocupServiceProviderClient
{

    /**
     * Selects the request style on the HTTPS side of readXml, getResourceList, deleteResource and
     * checkResource: false (the starting value) sends a Jetty POST with form params, true sends a
     * GET carrying the query string from getQueryString. The plain HTTP paths, executeFun and
     * getResource use GET whatever this holds.
     */
    private boolean useGet = false;

    private static final String HTTP = "http";
    private static final String HTTPS = "https";

    /**
     * Per-instance monitors that serialize only the temp-file creation in getResourceHTTP and
     * getResourceHTTPS, one lock per transport, so an HTTP download and an HTTPS download on the
     * same instance can still create their files at the same time.
     */
    private final Object LOCK_HTTP = new Object();
    private final Object LOCK_HTTPS = new Object();

    /**
     * Costruttore
     */
    public LoocupServiceProviderClient()
    {
    }

    /**
     * Compone la query string con il parametro indicato, il codice connessione, il timestamp e l'hash.
     */
    private String getQueryString(String providerURL, String paramName, String paramValue, String codConn, String privateHashKey)
    {
        // Passes null extras, so the result carries only the four fixed parameters: the named
        // value, codcon, timestamp and hash.
        return getQueryString(providerURL, paramName, paramValue, codConn, privateHashKey, null);
    }

    /**
     * Builds "name=enc(value)&codcon=enc(codConn)&timestamp=ts&hash=h" and then one
     * "&key=enc(value)" per extra property; keys and the timestamp are not URL-encoded. Extras
     * follow Properties enumeration order, which is hash order rather than insertion order, and
     * are not part of the hashed string.
     */
    private String getQueryString(String providerURL, String paramName, String paramValue, String codConn, String privateHashKey, Properties p)
    {
        // Fetched once so that the same timestamp goes both into the timestamp parameter and into
        // the hashed string; taking it twice could make the two differ.
        String timestamp = UIResourceUtility.getTimestampClient(providerURL);
        StringBuilder b = new StringBuilder(paramName);
        b.append("=").append(UIResourceUtility.encodeURL(paramValue));
        b.append("&").append("codcon").append("=").append(UIResourceUtility.encodeURL(codConn));
        b.append("&").append("timestamp").append("=").append(timestamp);
        // The hash covers the raw, unencoded values in this order: codConn, then paramValue, then
        // timestamp. Example: codConn "C1", paramValue "/a/b", timestamp "T" gives the hashed
        // string "C1/a/bT" under privateHashKey.
        b.append("&").append("hash").append("=").append(UIResourceUtility.getHash(codConn + paramValue + timestamp, privateHashKey));

        // Null means no extras; an empty Properties adds nothing either, since the loop body never
        // runs.
        if (p != null)
        {
            Enumeration<?> e = p.propertyNames();
            while (e.hasMoreElements())
            {
                // Properties.propertyNames also yields keys from the defaults table, and it throws
                // ClassCastException if any key is not a String.
                String key = (String) e.nextElement();
                String value = p.getProperty(key);
                b.append("&").append(key).append("=").append(UIResourceUtility.encodeURL(value));
            }

        }
        return b.toString();
    }

    /**
     * Returns "&k=v" for each client-info entry with the value URL-encoded.
     * getClientInfoProp(null) hands back a fresh empty Properties, so as written the loop does not
     * run and the result is "".
     */
    private String getClientInfo()
    {
        Properties p = getClientInfoProp(null);
        StringBuilder b = new StringBuilder();
        // keys() enumerates only this table's own entries, not defaults, unlike the propertyNames
        // calls elsewhere in the class.
        Enumeration e = p.keys();

        while (e.hasMoreElements())
        {
            String k = (String) e.nextElement();
            b.append("&").append(k).append("=").append(UIResourceUtility.encodeURL(p.getProperty(k)));
        }
        return b.toString();
    }

    /**
     * Returns the caller's Properties unchanged when one is given, or a new empty one for null, so
     * callers can always add to or iterate the result.
     */
    private Properties getClientInfoProp(Properties p)
    {
        if (p == null)
            p = new Properties();
        return p;
    }

    /**
     * Legge l'XML restituito dal servizio XMLService per la fun indicata.
     */
    public String readXml(String providerURL, UIFunInputStructure aFunInput, String secret, String codConn, String privateHashKey)
    {

        // aFunInput must be non-null: its toString runs here before any of the null checks in the
        // catch blocks below.
        StringBuilder b = new StringBuilder("LoocupServiceProviderClient.readXML(");
        b.append("providerUrl=").append(providerURL);
        b.append(", fun=").append(aFunInput.toString());
        b.append(" codcon=").append(codConn);
        b.append(")");

        LogManager.debug(LogManager.LOGGER.ALL, b.toString());

        String result = null;

        // URLs that StringUtility.startsWith matches against "http:" use the plain helper;
        // everything else, including "https:" and URLs with no scheme at all, takes the HTTPS
        // path.
        if (StringUtility.startsWith(providerURL, HTTP + ":", true))
        {
            try
            {
                result = readXmlHTTP(providerURL, aFunInput, codConn, privateHashKey);
            }
            catch (IOException | HTTPRequesterException e)
            {
                LogManager.error("providerUrl=" + providerURL + " aFunInput=" + (aFunInput != null ? aFunInput.toString() : "NULL"), e);
                // ResourceException is thrown from a method with no throws clause, so it is
                // unchecked; the checked transport errors reach callers only wrapped inside it,
                // after being logged with the URL and fun.
                throw new ResourceException(e);
            }
        }
        else
        {
            try
            {
                result = readXmlHTTPS(providerURL, aFunInput, codConn, privateHashKey);
            }
            catch (InterruptedException | ExecutionException | TimeoutException | HTTPRequesterException e)
            {
                LogManager.error("providerUrl=" + providerURL + " aFunInput=" + (aFunInput != null ? aFunInput.toString() : "NULL"), e);
                throw new ResourceException(e);
            }
        }
        // Logs the full response body at debug level, or "NULL" when the HTTPS POST got a non-200
        // status or could not decode.
        LogManager.debug(LogManager.LOGGER.ALL, "LoocupServiceProviderClient.readXML() letti " + (result != null ? result : "NULL"));
        return result;
    }

    /**
     * Returns the XMLService reply over HTTPS, or null when the POST answers with a status other
     * than 200 or its body cannot be decoded; that case raises no exception.
     */
    private String readXmlHTTPS(String providerURL, UIFunInputStructure aFunInput, String codConn, String privateHashKey) throws InterruptedException, ExecutionException, TimeoutException,
            HTTPRequesterException
    {
        // Clears the server field on the caller's object before it is serialized, so the fun that
        // is sent and hashed carries an empty server; the caller sees this change after the call.
        aFunInput.setServer("");
        String vResult = null;
        if (providerURL.toUpperCase().startsWith("HTTP:"))
            providerURL = HTTPS + providerURL.substring(4);

        // GET variant: the fun, codcon, timestamp and hash travel in the query string built by
        // getQueryString.
        if (this.useGet)
        {
            String queryString = getQueryString(providerURL, "fun", aFunInput.toString(), codConn, privateHashKey);
            vResult = HTTPSRequester.get(providerURL + "/XMLService", queryString);
         }
        else
        {

            String vUrl = providerURL + "/XMLService";

            // POST variant builds its own timestamp and hash with the same formula as
            // getQueryString (codConn + fun + timestamp), so the server gets the same signed
            // values whichever style is used.
            String timestamp = UIResourceUtility.getTimestampClient(providerURL);

            // Jetty's send() blocks until the response arrives and reports failure through
            // InterruptedException, ExecutionException or TimeoutException, which readXml catches
            // and wraps.
            ContentResponse response = HTTPSRequester.getHttpClient().POST(vUrl).param("codcon", codConn).param("fun", aFunInput.toString())
                    .param("timestamp", timestamp)
                    .param("hash", UIResourceUtility.getHash(codConn + aFunInput.toString() + timestamp, privateHashKey)).send();

            // Any status other than 200 leaves vResult null and returns quietly.
            if (response.getStatus() == 200)
            {
                byte[] b = response.getContent();

                String enc;
                enc = response.getEncoding();

                try
                {
                    // Uses the charset from the response's Content-Type and falls back to
                    // ISO-8859-1 when none is given. Example: "text/xml; charset=UTF-8" decodes as
                    // UTF-8, plain "text/xml" as ISO-8859-1.
                    if (StringUtility.isEmpty(enc))
                        enc = "ISO-8859-1";
                    vResult = b != null ? new String(b, enc) : null;
                }
                catch (UnsupportedEncodingException e)
                {
                    // A charset name the JVM does not know is logged and leaves vResult null.
                    LogManager.error(LogManager.LOGGER.ERR, "Errore conversione risposta HTTPS in " + enc, e);
                }

            }
        }
        return vResult;

    }

    /**
     * Restituisce la lista delle risorse del percorso indicato.
     */
    public String getResourceList(String providerURL, String path, String codConn, String privateHashKey, Properties aParams)
    {
        // Returns the ResourceService listing for path, signed with path as the hashed value;
        // aParams supplies extra request parameters.
        String result = null;

        // A null aParams is replaced so that the action can always be set and the helpers can
        // enumerate it without a null check.
        if (aParams == null)
        {
            aParams = new Properties();
        }
        // Overwrites any action the caller put in aParams and changes the caller's Properties
        // object; the helpers then send action=list with the other extras.
        aParams.setProperty("action", "list");

        LogManager.debug(LogManager.LOGGER.ALL, "LoocupServiceProviderClient.readResourceList(providerUrl=" + providerURL + " path=" + path + " codConn=" + codConn + ")");

        if (StringUtility.startsWith(providerURL, HTTP + ":", true))
        {
            try
            {
                result = getResourceListHTTP(providerURL, path, codConn, privateHashKey, aParams);
            }
            catch (IOException | HTTPRequesterException e)
            {
                LogManager.error("getResourceList(providerUrl=" + providerURL + " path=" + path + " codConn=" + codConn, e);
                throw new ResourceException(e);
            }
        }
        else
        {
            try
            {
                result = getResourceListHTTPS(providerURL, path, codConn, privateHashKey, aParams);
            }
            catch (InterruptedException | ExecutionException | TimeoutException | HTTPRequesterException e)
            {
                LogManager.error("getResourceList(providerUrl=" + providerURL + " path=" + path + " codConn=" + codConn, e);
                throw new ResourceException(e);
            }
        }
        LogManager.debug(LogManager.LOGGER.ALL, "LoocupServiceProviderClient.readXML - lettura completata. letti: " + (result == null ? "NULL" : result));
        return result;

    }

    /**
     * Returns the listing over HTTPS. A POST reply with a status other than 200 throws a plain
     * RuntimeException, which is not among the exceptions getResourceList catches, so it reaches
     * the caller unwrapped and unlogged.
     */
    private String getResourceListHTTPS(String providerURL, String path, String codConn, String privateHashKey, Properties aParams) throws InterruptedException, ExecutionException,
            TimeoutException, HTTPRequesterException
    {
        String vResult = null;
        if (providerURL.toUpperCase().startsWith("HTTP:"))
            providerURL = HTTPS + providerURL.substring(4);

        if (this.useGet)
        {
            String queryString = getQueryString(providerURL, "p", path, codConn, privateHashKey, aParams);
            vResult = HTTPSRequester.get(providerURL + "/ResourceService", queryString);
        }
        else
        {
            // POST carries the fixed params codcon, p, timestamp and hash (over codConn + path +
            // timestamp), then every extra property as its own form param.
            String vUrl = providerURL + "/ResourceService";
            String timestamp = UIResourceUtility.getTimestampClient(providerURL);
            Request request = HTTPSRequester.getHttpClient().POST(vUrl).param("codcon", codConn).param("p", path).param("timestamp", timestamp)
                    .param("hash", UIResourceUtility.getHash(codConn + path + timestamp, privateHashKey));

            // propertyNames includes the action=list entry set by getResourceList, so the server
            // receives it in the form body as well.
            Enumeration<?> keys = aParams.propertyNames();
            while (keys.hasMoreElements())
            {
                String key = (String) keys.nextElement();
                String value = aParams.getProperty(key);
                request.param(key, value);
            }

            ContentResponse response = request.send();

            // Always check that the result is the expected one!
            if (response.getStatus() != 200)
            {
                // The response body becomes the exception message, so the server's error text
                // reaches the caller.
                throw new RuntimeException(response.getContentAsString());
            }

            // Provisional result: if the explicit decode below fails on an unknown charset, this
            // getContentAsString value is what gets returned.
            vResult = response.getContentAsString();
            response.getMediaType();
            String enc;
            enc = response.getEncoding();
            byte[] b = response.getContent();

            try
            {
                if (StringUtility.isEmpty(enc))
                    enc = "ISO-8859-1";
                vResult = b != null ? new String(b, enc) : null;
            }
            catch (UnsupportedEncodingException e)
            {
                LogManager.error(LogManager.LOGGER.ERR, "Errore conversione risposta HTTPS in " + enc, e);
            }

        }
        return vResult;
    }

    /**
     * Plain HTTP always uses GET, with path as "p" plus every extra from aParams (including
     * action=list) in the query string.
     */
    private String getResourceListHTTP(String aProviderUrl, String aPath, String codConn, String privateHashKey, Properties aParams) throws MalformedURLException, IOException, HTTPRequesterException
    {
        String queryString = getQueryString(aProviderUrl, "p", aPath, codConn, privateHashKey, aParams);
        String serviceUrl = aProviderUrl + "/ResourceService";
        return HTTPRequester.get(serviceUrl, queryString);
    }

    /**
     * Esegue il comando esterno tramite il servizio CommandService.
     */
    public String executeFun(String providerURL, UIFunInputStructure aFunInput, String secret, String codConn, String privateHashKey)
    {
        // Returns the CommandService reply; aFunInput must be non-null because its toString runs
        // in this log line before anything else.
        LogManager.debug(LogManager.LOGGER.ALL, "LoocupServiceProviderClient.executeFun(providerUrl=" + providerURL + " fun=" + aFunInput.toString() + " codConn=" + codConn + " )");

        String result = null;

        if (StringUtility.startsWith(providerURL, HTTP + ":", true))
        {
            try
            {
                result = executeFunHTTP(providerURL, aFunInput, codConn, privateHashKey);
            }
            catch (IOException | HTTPRequesterException e)
            {
                LogManager.error("providerUrl=" + providerURL + ", aFunInput=" + (aFunInput != null ? aFunInput.toString() : "NULL"), e);
                throw new ResourceException(e);
            }
        }
        else
        {
            try
            {
                result = executeFunHTTPS(providerURL, aFunInput, codConn, privateHashKey);
            }
            catch (InterruptedException | ExecutionException | TimeoutException | HTTPRequesterException e)
            {
                LogManager.error("providerUrl=" + providerURL + ", aFunInput=" + (aFunInput != null ? aFunInput.toString() : "NULL"), e);
                throw new ResourceException(e);
            }
        }
        LogManager.debug(LogManager.LOGGER.ALL, "LoocupServiceProviderClient.executeFun - lettura completata. letti: " + (result == null ? "0" : result.length()) + " caratteri");
        return result;
    }

    /**
     * Executes the fun over HTTPS with a signed GET whatever useGet holds; the server field is
     * cleared first, as in readXmlHTTPS.
     */
    private String executeFunHTTPS(String providerURL, UIFunInputStructure aFunInput, String codConn, String privateHashKey) throws InterruptedException, ExecutionException, TimeoutException,
            HTTPRequesterException
    {
        aFunInput.setServer("");
        if (providerURL.toUpperCase().startsWith("HTTP:"))
            providerURL = HTTPS + providerURL.substring(4);

        // The fun is serialized after setServer(""), so the hashed value matches the one sent.
        return HTTPSRequester.get(providerURL + "/CommandService", getQueryString(providerURL, "fun", aFunInput.toString(), codConn, privateHashKey));

    }

    /**
     * Richiede un file esterno
     */
    public File getResource(String providerURL, String aPath, String secret, String codConn, String privateHashKey)
    {
        // Downloads the resource at aPath into a new local temp file and returns that File;
        // failures are logged and wrapped in ResourceException.
        LogManager.debug(LogManager.LOGGER.ALL, "LoocupServiceProviderClient.getResource(providerUrl=" + providerURL + ", path=" + aPath + ")");

        File result = null;

        if (StringUtility.startsWith(providerURL, HTTP + ":", true))
        {
            try
            {
                result = getResourceHTTP(providerURL, aPath, codConn, privateHashKey);
            }
            catch (IOException | HTTPRequesterException e)
            {
                LogManager.error("providerUrl=" + providerURL + ", path=" + aPath, e);
                throw new ResourceException(e);
            }
        }
        else
        {
            try
            {
                result = getResourceHTTPS(providerURL, aPath, codConn, privateHashKey);
            }
            catch (KeyManagementException | NoSuchAlgorithmException | IOException | HTTPRequesterException | InterruptedException | ExecutionException | TimeoutException e)
            {
                LogManager.error("providerUrl=" + providerURL + ", path=" + aPath, e);
                throw new ResourceException(e);
            }
        }
        LogManager.debug(LogManager.LOGGER.ALL, "LoocupServiceProviderClient.getResource() RESULT= " + (result != null ? result.getAbsolutePath() : " file non recuperato!"));
        return result;
    }

    /**
     * Downloads over HTTPS into a temp file named after the last segment of aPath, using a signed
     * GET on ResourceService with path as the hashed value.
     */
    private File getResourceHTTPS(String providerURL, String aPath, String codConn, String privateHashKey) throws KeyManagementException, MalformedURLException, NoSuchAlgorithmException, IOException,
            HTTPRequesterException, InterruptedException, ExecutionException, TimeoutException
    {
        if (providerURL.toUpperCase().startsWith("HTTP:"))
            providerURL = HTTPS + providerURL.substring(4);

        String fileName = null;
        // Picks the separator by path style. Examples: "C:\dir\a.txt" gives "a.txt",
        // "/srv/x/b.pdf" gives "b.pdf", and a relative path is split on the local File.separator;
        // with no separator, lastIndexOf returns -1, so the +1 makes the whole string the name.
        if (FileUtility.isAbsoluteWindowsPath(aPath))
        {
            fileName = aPath.substring(aPath.lastIndexOf("\\") + 1, aPath.length());
        }
        else if (FileUtility.isAbsoluteLinuxPath(aPath))
        {
            fileName = aPath.substring(aPath.lastIndexOf("/") + 1, aPath.length());
        }
        else
        {
            // On Windows a relative "sub/c.doc" is not split here, because File.separator is "\\"
            // there, and the name stays "sub/c.doc".
            fileName = aPath.substring(aPath.lastIndexOf(File.separator) + 1, aPath.length());
        }
        File file = null;
        // Creates the temp file under the client session ID with an "HTTP_" prefix and five random
        // characters, keeping the remote file name; the lock keeps two HTTPS downloads on this
        // instance from creating files at the same moment.
        synchronized (LOCK_HTTPS) {
           file = FileUtility.createTempFile(MainGuiFrame.getClientSessionID(), "HTTP_" + StringUtility.getRandomNumbersAndUppercaseAlfabeticChars(5), fileName);
        }
         File vResult = null;
         // The monitor is the caller's String object itself, so only calls that pass that same
         // instance wait for each other; equal text held in a different String instance does not
         // contend.
         synchronized (aPath) {
             vResult = HTTPSRequester.getFile(providerURL + "/ResourceService", getQueryString(providerURL, "p", aPath, codConn, privateHashKey), file);
         }

        return vResult;
    }

    /**
     * Trasferisce un file locale ad un server esterno
     */
    public String putResource(String providerURL, File aPath, String aDestPath, String secret, Boolean aOverwrite, String destType, String codConn, String privateHashKey)
    {

        // aPath may be null for this log line, but both helpers call aPath.lastModified(), and
        // aOverwrite is unboxed there, so both must be non-null for an upload to proceed.
        LogManager.debug(LogManager.LOGGER.ALL, new StringBuilder("LoocupServiceProviderClient.putResource(").append("providerUrl=").append(providerURL).append(" file=").append((aPath != null) ? aPath.getAbsolutePath() : "NULL")
                .append(" aDestPath=").append(aDestPath).append(" aOverwrite=").append(aOverwrite).append(" destType=").append(destType).append(" codConn=").append(codConn).toString());

        String result = null;

        if (StringUtility.startsWith(providerURL, HTTP + ":", true))
        {
            try
            {
                result = putResourceHTTP(providerURL, aPath, aDestPath, aOverwrite, destType, codConn, privateHashKey);

            }
            catch (IOException | HTTPRequesterException e)
            {
                LogManager.error("providerUrl=" + providerURL + ", file path=" + (aPath != null ? aPath.getAbsolutePath() : "NULL") + " aDestPath=" + aDestPath, e);

                throw new ResourceException(e);
            }
        }
        else
        {
            try
            {
                result = putResourceHTTPS(providerURL, aPath, aDestPath, aOverwrite, destType, codConn, privateHashKey);
            }
            catch (IOException | HTTPRequesterException | GeneralSecurityException e)
            {
                LogManager.error("providerUrl=" + providerURL + ", file path=" + (aPath != null ? aPath.getAbsolutePath() : "NULL") + " aDestPath=" + aDestPath, e);
                throw new ResourceException(e);
            }
        }

        return result;
    }

    /**
     * Uploads one local file to UploadService over HTTPS, sending its metadata as parameters and
     * returning the server reply as text.
     */
    private String putResourceHTTPS(String providerURL, File aPath, String aDestPath, Boolean aOverwrite, String destType, String codConn, String privateHashKey) throws MalformedURLException,
            KeyStoreException, IOException, HTTPRequesterException, GeneralSecurityException
    {

        if (providerURL.toUpperCase().startsWith("HTTP:"))
            providerURL = HTTPS + providerURL.substring(4);

        File[] f =
        {
            aPath
        };
        // Properties is a Hashtable, so setProperty with a null value throws NullPointerException;
        // aDestPath, destType and codConn must therefore be non-null.
        Properties p = new Properties();
        p.setProperty("WTX_FSDEST", aDestPath);
        // Unboxing a null aOverwrite throws NullPointerException; true is sent as "1" and false as
        // an empty string.
        p.setProperty("WTX_OVERWRITE", aOverwrite ? "1" : "");
        // File.lastModified and File.length return 0 for a file that does not exist, so a missing
        // file is described as modified at 0 with size 0.
        p.setProperty("WTX_LASTMODIFIED", "" + aPath.lastModified());
        p.setProperty("WTX_DESTYPE", destType);
        p.setProperty("codcon", codConn);
        String timestamp = UIResourceUtility.getTimestampClient(providerURL);
        p.setProperty("timestamp", timestamp);
        // The signature covers the destination path, not the local file: codConn "C1", aDestPath
        // "/in/r.csv" and timestamp "T" hash "C1/in/r.csvT".
        String md5 = UIResourceUtility.getHash(codConn + aDestPath + timestamp, privateHashKey);
        p.setProperty("hash", md5);
        // WTX_CRC32 is added only when a digest comes back, so the server may receive the upload
        // without it.
        String crc32 = FileUtility.crc32Digest(aPath.getAbsolutePath());
        if (crc32 != null)
        {
            p.setProperty("WTX_CRC32", crc32);
        }
        p.setProperty("WTX_FILE_SIZE", Long.toString(aPath.length()));
        // p is non-null here, so getClientInfoProp hands it back unchanged.
        p = getClientInfoProp(p);
        // The HTTPS upload passes the File itself; the HTTP variant passes it wrapped in a
        // one-element array.
        return HTTPSRequester.postEncodedParameters(providerURL + "/UploadService", p, aPath);

    }

    /**
     * Verifica che il server risponda sul servizio di debug
     */
    public String testServer(String providerURL)
    {
        // "http:" URLs go to testServerHTTP, which wraps every failure; anything else falls
        // through to the HTTPS GET below.
        if (StringUtility.startsWith(providerURL, HTTP + ":", true))
            return testServerHTTP(providerURL);
        else if (providerURL.toUpperCase().startsWith("HTTP:"))
            providerURL = HTTPS + providerURL.substring(4);

        // Unsigned GET of /debug with a null query string. HTTPRequesterException is wrapped,
        // while interruption, execution and timeout failures only print a stack trace and the
        // method returns null.
        try
        {
            return HTTPSRequester.get(providerURL + "/debug", null);
        }
        catch (HTTPRequesterException e)
        {
            throw new ResourceException(e);
        }
        catch (InterruptedException e1)
        {
            e1.printStackTrace();
        }
        catch (ExecutionException e1)
        {
            e1.printStackTrace();
        }
        catch (TimeoutException e1)
        {
            e1.printStackTrace();
        }

        return null;
    }

    /**
     * Autentica un utente
     */
    public String authenticateUser(String providerUrl, String system, String usr, String pwd, String environment, String initEnvironment, String ssoHashKey, String timestamp, String authMode)
    {
        // The log masks ssoHashKey as "***" when present and never includes pwd.
        LogManager.debug(LogManager.LOGGER.ALL, new StringBuilder("LoocupServiceProviderClient.authenticateUser(").append("providerUrl=").append(providerUrl).append("system=").append(system).append("usr=").append(usr)
                .append("environment=").append(environment).append("initEnvironment=").append(initEnvironment).append("ssoHashKey=").append(StringUtility.isNotEmpty(ssoHashKey) ? "***" : "").append("timestamp=").append(timestamp).toString());
        String result = null;

        // Optional values (server, usr, pwd, env, timestamp) are added only when non-empty, with
        // "&" only after an earlier value. Example: system "S", pwd "p", the rest empty gives
        // "server=S&pwd=p".
        StringBuilder queryString = new StringBuilder();
        if (StringUtility.isNotEmpty(system))
            queryString.append("server").append("=").append(UIResourceUtility.encodeURL(system));
        if (StringUtility.isNotEmpty(usr))
        {
            if (queryString.length() > 0)
                queryString.append("&");
            queryString.append("usr").append("=").append(UIResourceUtility.encodeURL(usr));
        }
        if (StringUtility.isNotEmpty(pwd))
        {
            if (queryString.length() > 0)
                queryString.append("&");
            queryString.append("pwd").append("=").append(UIResourceUtility.encodeURL(pwd));
        }
        if (StringUtility.isNotEmpty(environment))
        {
            if (queryString.length() > 0)
                queryString.append("&");
            queryString.append("env").append("=").append(UIResourceUtility.encodeURL(environment));
        }
        if (StringUtility.isNotEmpty(timestamp))
        {
            if (queryString.length() > 0)
                queryString.append("&");
            queryString.append("timestamp").append("=").append(UIResourceUtility.encodeURL(timestamp));
        }
        // remotesession, remoteuser and initenv are always appended with a leading "&", so when
        // every optional value is empty the string starts with "&remotesession=".
        queryString.append("&").append("remotesession").append("=").append(UIResourceUtility.encodeURL(MainGuiFrame.getServerSessionID()));
        queryString.append("&").append("remoteuser").append("=").append(UIResourceUtility.encodeURL(MainGuiFrame.getUser()));
        // initEnvironment here and authMode below are appended without URL encoding, unlike the
        // other values.
        queryString.append("&").append("initenv").append("=").append(initEnvironment);

        // The length check is always true at this point because remotesession was already
        // appended; HKAESYH is sent only when ssoHashKey is non-empty.
        if (StringUtility.isNotEmpty(ssoHashKey))
        {
            if (queryString.length() > 0)
                queryString.append("&");
            queryString.append("HKAESYH").append("=").append(UIResourceUtility.encodeURL(ssoHashKey));
        }

        queryString.append("&").append("authmode").append("=").append(authMode);

        // The suffix is added before the scheme test; the result is the same because only the
        // start of the URL is tested.
        providerUrl += "/AuthenticateService";
        if (StringUtility.startsWith(providerUrl, HTTP + ":", true))
        {
            try
            {
                result = HTTPRequester.post(providerUrl, queryString.toString());
            }
            catch (IOException e)
            {
                LogManager.error(new StringBuilder("providerUrl=").append(providerUrl).append("system=").append(system).append("usr=").append(usr).append("environment=").append(environment).toString(), e);

                throw new ResourceException(e);
            }

        }
        else
        {
            try
            {
                result = HTTPSRequester.post(providerUrl, queryString.toString());
            }
            catch (InterruptedException | ExecutionException | TimeoutException | HTTPRequesterException e)
            {
                LogManager.error(new StringBuilder("providerUrl=").append(providerUrl).append("system=").append(system).append("usr=").append(usr).append("environment=").append(environment).toString(), e);
                throw new ResourceException(e);
            }
        }

        LogManager.debug(LogManager.LOGGER.ALL, new StringBuilder("LoocupServiceProviderClient.authenticateUser() ESITO: ").append(result).toString());

        return result;
    }

    /**
     * Sends the same form as authenticateUser but reads status and headers, so it can tell
     * rejected credentials (InvalidCredentialException) apart from other failures
     * (ResourceException) instead of returning whatever body came back.
     */
    public String authenticateUser_InvalidCredentialException(String providerUrl, String system, String usr, String pwd, String environment, String initEnvironment, String ssoHashKey,
            String timestamp, String authMode)
    {
        LogManager.debug(LogManager.LOGGER.ALL, new StringBuilder("LoocupServiceProviderClient.authenticateUser(").append("providerUrl=").append(providerUrl).append("system=").append(system).append("usr=").append(usr)
                .append("environment=").append(environment).append("initEnvironment=").append(initEnvironment).append("ssoHashKey=").append(StringUtility.isNotEmpty(ssoHashKey) ? "***" : "").append("timestamp=").append(timestamp).toString());
        String result = null;

        StringBuilder queryString = new StringBuilder();
        if (StringUtility.isNotEmpty(system))
            queryString.append("server").append("=").append(UIResourceUtility.encodeURL(system));
        if (StringUtility.isNotEmpty(usr))
        {
            if (queryString.length() > 0)
                queryString.append("&");
            queryString.append("usr").append("=").append(UIResourceUtility.encodeURL(usr));
        }
        if (StringUtility.isNotEmpty(pwd))
        {
            if (queryString.length() > 0)
                queryString.append("&");
            queryString.append("pwd").append("=").append(UIResourceUtility.encodeURL(pwd));
        }
        if (StringUtility.isNotEmpty(environment))
        {
            if (queryString.length() > 0)
                queryString.append("&");
            queryString.append("env").append("=").append(UIResourceUtility.encodeURL(environment));
        }
        if (StringUtility.isNotEmpty(timestamp))
        {
            if (queryString.length() > 0)
                queryString.append("&");
            queryString.append("timestamp").append("=").append(UIResourceUtility.encodeURL(timestamp));
        }
        queryString.append("&").append("remotesession").append("=").append(UIResourceUtility.encodeURL(MainGuiFrame.getServerSessionID()));
        queryString.append("&").append("remoteuser").append("=").append(UIResourceUtility.encodeURL(MainGuiFrame.getUser()));
        queryString.append("&").append("initenv").append("=").append(initEnvironment);

        if (StringUtility.isNotEmpty(ssoHashKey))
        {
            if (queryString.length() > 0)
                queryString.append("&");
            queryString.append("HKAESYH").append("=").append(UIResourceUtility.encodeURL(ssoHashKey));
        }

        queryString.append("&").append("authmode").append("=").append(authMode);

        providerUrl += "/AuthenticateService";

        // Both transports fill one HttpResponseData so that the status and header checks below are
        // shared.
        HttpResponseData vResponseData = null;

        if (StringUtility.startsWith(providerUrl, HTTP + ":", true))
        {
            try
            {
                // Posts the form with 5000 as the third argument and converts the result;
                // IOException is logged with the URL, system, usr and environment, then wrapped.
                vResponseData = HTTPRequester.getHttpResponseData(HTTPRequester.postForm(providerUrl, queryString.toString(), 5000));
            }
            catch (IOException e)
            {
                LogManager.error(new StringBuilder("providerUrl=").append(providerUrl).append("system=").append(system).append("usr=").append(usr).append("environment=").append(environment).toString(), e);

                throw new ResourceException(e);
            }

        }
        else
        {
            try
            {
                // The HTTPS form post; only interruption, execution and timeout failures are
                // caught, logged and wrapped here.
                vResponseData = HTTPSRequester.getHttpResponseData(HTTPSRequester.postForm(providerUrl, queryString.toString()));
            }
            catch (InterruptedException | ExecutionException | TimeoutException e)
            {
                LogManager.error(new StringBuilder("providerUrl=").append(providerUrl).append("system=").append(system).append("usr=").append(usr).append("environment=").append(environment).toString(), e);
                throw new ResourceException(e);
            }
        }

        // Only status 200 counts as success and returns the body; every other status goes on to
        // the error checks.
        if (vResponseData.getResponseCode() == 200)
        {
            result = vResponseData.getResponse();
            LogManager.debug(LogManager.LOGGER.ALL, new StringBuilder("LoocupServiceProviderClient.authenticateUser() ESITO: ").append(result).toString());
            return result;
        }

        // Il server segnala le credenziali non valide tramite un header dedicato
        String vErrorFromServer = vResponseData.getHeader("SPR_ERROR_CODE");
        // InvalidCredentialException is thrown from a method with no throws clause, so it is
        // unchecked; its message is a digest of system + usr + pwd rather than the values
        // themselves, and the header value is compared ignoring case.
        if ("INVALID_CREDENTIAL".equalsIgnoreCase(vErrorFromServer))
            throw new InvalidCredentialException(StringUtility.md5DigestNative(system + usr + pwd));

        // Any other failure keeps the server's error message and status code in an
        // HTTPRequesterException, wrapped in ResourceException.
        HTTPRequesterException e = new HTTPRequesterException(vResponseData.getErrorMessage(), vResponseData.getResponseCode());
        throw new ResourceException(e);

    }

    /**
     * Controlla che la sessione remota sia ancora valida
     */
    public String checkRemoteSession(String providerURL, String codConn)
    {
        // Asks AuthenticateService whether the codcon is still valid with an unsigned GET carrying
        // only check=codcon: no timestamp or hash.
        LogManager.log(LogManager.LOGGER.ALL, "LoocupServiceProviderClient.verifyCodCon(providerUrl=" + providerURL + ", codConn=" + codConn);

        String result = null;
        if (StringUtility.startsWith(providerURL, HTTP + ":", true))
        {
            try
            {
                // Returns the raw reply; failures are logged and wrapped in ResourceException on
                // both transports.
                result = HTTPRequester.get(providerURL + "/AuthenticateService", "check" + "=" + UIResourceUtility.encodeURL(codConn));
            }
            catch (IOException | HTTPRequesterException e)
            {
                LogManager.error("providerUrl=" + providerURL + ", codConn=" + codConn, e);
                throw new ResourceException(e);
            }

        }
        else
        {
            try
            {
                result = HTTPSRequester.get(providerURL + "/AuthenticateService", "check" + "=" + UIResourceUtility.encodeURL(codConn));
            }
            catch (InterruptedException | ExecutionException | TimeoutException | HTTPRequesterException e)
            {
                LogManager.error("providerUrl=" + providerURL + ", codConn=" + codConn, e);
                throw new ResourceException(e);
            }
        }
        LogManager.log(LogManager.LOGGER.ALL, "LoocupServiceProviderClient.verifyCodCon() result=" + result);
        return result;
    }

    /**
     * Lettura del file XML
     */
    private String readXmlHTTP(String providerURL, UIFunInputStructure aFunInput, String codConn, String privateHashKey) throws MalformedURLException, IOException, HTTPRequesterException
    {
        // Plain HTTP always uses GET; the server field is cleared first so the fun that is sent
        // and hashed match, as in the HTTPS variant.
        aFunInput.setServer("");
        String queryString = getQueryString(providerURL, "fun", aFunInput.toString(), codConn, privateHashKey);
        return HTTPRequester.get(providerURL + "/XMLService", queryString);
    }

    /**
     * Esecuzione command server fun
     */
    private String executeFunHTTP(String providerURL, UIFunInputStructure aFunInput, String codConn, String privateHashKey) throws MalformedURLException, IOException, HTTPRequesterException
    {

        aFunInput.setServer("");

        // Signed GET on CommandService with the fun as the hashed value, after setServer("") has
        // changed the caller's object.
        return HTTPRequester.get(providerURL + "/CommandService", getQueryString(providerURL, "fun", aFunInput.toString(), codConn, privateHashKey));

    }

    /**
     * Richiesta di un file esterno
     */
    private File getResourceHTTP(String providerURL, String aPath, String codConn, String privateHashKey) throws MalformedURLException, IOException, HTTPRequesterException
    {
        // Same file-name extraction as getResourceHTTPS, e.g. "/srv/x/b.pdf" gives "b.pdf".
        String fileName = null;
        if (FileUtility.isAbsoluteWindowsPath(aPath))
        {
            fileName = aPath.substring(aPath.lastIndexOf("\\") + 1, aPath.length());
        }
        else if (FileUtility.isAbsoluteLinuxPath(aPath))
        {
            fileName = aPath.substring(aPath.lastIndexOf("/") + 1, aPath.length());
        }
        else
        {
            fileName = aPath.substring(aPath.lastIndexOf(File.separator) + 1, aPath.length());
        }
        File file = null;
        // Only temp-file creation is under LOCK_HTTP; the HTTP download below runs with no lock
        // held.
        synchronized (LOCK_HTTP) {
            file = FileUtility.createTempFile(MainGuiFrame.getClientSessionID(), "HTTP_" + StringUtility.getRandomNumbersAndUppercaseAlfabeticChars(5), fileName);
        }
        // Signed GET on ResourceService with the path as "p" and hashed value; the reply is
        // written into the temp file, and the File returned by getFile is passed back to the
        // caller.
        File vResult = HTTPRequester.getFile(providerURL + "/ResourceService",
                getQueryString(providerURL, "p", aPath, codConn, privateHashKey), file);

        return vResult;

    }

    /**
     * Trasferimento di un file ad un server esterno
     */
    private String putResourceHTTP(String providerURL, File aPath, String aDestPath, Boolean aOverwrite, String destType, String codConn, String privateHashKey)
            throws MalformedURLException, IOException, HTTPRequesterException
    {

        // The HTTP upload helper takes an array of files; here it always holds exactly the one
        // file being sent.
        File[] f =
        {
            aPath
        };

        Properties p = new Properties();
        p.setProperty("WTX_FSDEST", aDestPath);
        p.setProperty("WTX_OVERWRITE", aOverwrite ? "1" : "");
        p.setProperty("WTX_LASTMODIFIED", "" + aPath.lastModified());
        p.setProperty("WTX_DESTYPE", destType);
        p.setProperty("codcon", codConn);
        String timestamp = UIResourceUtility.getTimestampClient(providerURL);
        p.setProperty("timestamp", timestamp);
        String md5 = UIResourceUtility.getHash(codConn + aDestPath + timestamp, privateHashKey);
        p.setProperty("hash", md5);
        String crc32 = FileUtility.crc32Digest(aPath.getAbsolutePath());
        if (crc32 != null)
        {
            p.setProperty("WTX_CRC32", crc32);
        }
        p.setProperty("WTX_FILE_SIZE", Long.toString(aPath.length()));
        p = getClientInfoProp(p);

        String url = providerURL + "/UploadService";
        // The same parameters as the HTTPS upload, including the hash of codConn + aDestPath +
        // timestamp, posted to UploadService.
        return HTTPRequester.postEncodedParameters(url, p, f);

    }

    /**
     * Verifica che il server risponda sul servizio di debug (HTTP)
     */
    private String testServerHTTP(String providerURL)
    {
        // IOException is logged before wrapping; HTTPRequesterException is wrapped without
        // logging.
        try
        {
            return HTTPRequester.get(providerURL + "/debug", null);
        }
        catch (IOException ex)
        {
            LogManager.error(ex);
            throw new ResourceException(ex);
        }
        catch (HTTPRequesterException e)
        {
            throw new ResourceException(e);
        }
    }

    /**
     * Cancella la risorsa
     */
    public String deleteResource(String providerURL, String aPath, String codConn, String privateHashKey)
    {
        // Asks ResourceService to delete aPath with a signed request carrying action=delete; the
        // path is the hashed value.
        LogManager.debug(LogManager.LOGGER.ALL, "LoocupServiceProviderClient.deleteResource(providerUrl=" + providerURL + " path=" + aPath + " codConn=" + codConn + ")");
        String result = null;
        Properties properties = new Properties();
        // On the HTTP side and the HTTPS GET side the action travels as an unsigned extra through
        // getQueryString; the HTTPS POST adds it directly as a form param.
        properties.setProperty("action", "delete");

        if (StringUtility.startsWith(providerURL, HTTP + ":", true))
        {
            try
            {
                String queryString = getQueryString(providerURL, "p", aPath, codConn, privateHashKey, properties);
                result = HTTPRequester.get(providerURL + "/ResourceService", queryString);
            }

            catch (IOException | HTTPRequesterException ex)
            {
                LogManager.error("providerUrl=" + providerURL + " path=" + aPath + " codConn=" + codConn, ex);
                throw new ResourceException(ex);
            }
        }
        else
        {
            // On the HTTPS side, interruption, execution, timeout and HTTPRequesterException
            // failures only print a stack trace and the method returns null, unlike the HTTP side,
            // which wraps them in ResourceException.
            try
            {
                if (providerURL.toUpperCase().startsWith("HTTP:"))
                    providerURL = HTTPS + providerURL.substring(4);

                // useGet picks the signed query string; otherwise the POST below sends the same
                // values as form params.
                if (this.useGet)
                {
                    String queryString = getQueryString(providerURL, "p", aPath, codConn, privateHashKey, properties);
                    result = HTTPSRequester.get(providerURL + "/ResourceService", queryString);
                }
                else
                {
                    String vUrl = providerURL + "/ResourceService";
                    String timestamp = UIResourceUtility.getTimestampClient(providerURL);

                    ContentResponse response = HTTPSRequester.getHttpClient().POST(vUrl).param("codcon", codConn).param("p", aPath)
                            .param("timestamp", timestamp)
                            .param("hash", UIResourceUtility.getHash(codConn + aPath + timestamp, privateHashKey)).param("action", "delete").send();

                    // A status other than 200 leaves result null with no exception.
                    if (response.getStatus() == 200)
                    {

                        // Kept as the result if decoding with the response charset below fails on
                        // an unknown charset name.
                        result = response.getContentAsString();
                        response.getMediaType();
                        String enc;
                        enc = response.getEncoding();
                        byte[] b = response.getContent();
                        try
                        {
                            if (StringUtility.isEmpty(enc))
                                enc = "ISO-8859-1";
                            result = b != null ? new String(b, enc) : null;
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }

                    }
                }
            }
            catch (InterruptedException | ExecutionException | TimeoutException | HTTPRequesterException e)
            {
                e.printStackTrace();
            }
        }
        LogManager.debug(LogManager.LOGGER.ALL, "LoocupServiceProviderClient.deleteResource - operazione completata");
        return result;
    }

    /**
     * Controlla l'esistenza della risorsa
     */
    public String checkResource(String providerURL, String aPath, String codConn, String privateHashKey)
    {
        // Returns the ResourceService reply for action=check on aPath; the HTTP side wraps
        // failures in ResourceException and the HTTPS side logs each one before wrapping it.
        Properties properties = new Properties();
        properties.setProperty("action", "check");

        // Built from providerURL before the HTTPS branch rewrites it, so the HTTPS GET and POST
        // below go to this original URL, while the timestamp lookup and getQueryString see the
        // rewritten one.
        String resourceServiceUrl = providerURL + "/ResourceService";

        if (StringUtility.startsWith(providerURL, HTTP + ":", true))
        {
            LogManager.debug(LogManager.LOGGER.ALL, "LoocupServiceProviderClient.checkResource(" + aPath + ")");
            try
            {
                String queryString = getQueryString(providerURL, "p", aPath, codConn, privateHashKey, properties);
                String vResult = HTTPRequester.get(resourceServiceUrl, queryString);
                LogManager.debug(LogManager.LOGGER.ALL, "LoocupServiceProviderClient.checkResource - operazione completata");
                return vResult;
            }
            catch (IOException ex)
            {
                LogManager.error(ex);
                throw new ResourceException(ex);
            }
            catch (HTTPRequesterException e)
            {
                throw new ResourceException(e);
            }
        }
        else
        {
            LogManager.debug(LogManager.LOGGER.ALL, "LoocupServiceProviderClient.checkResource(" + aPath + ")");
            try
            {
                String vResult = null;
                // Rewrites an "HTTP:" prefix to "https"; this affects only values derived from
                // providerURL after this point, not resourceServiceUrl.
                if (providerURL.toUpperCase().startsWith("HTTP:"))
                    providerURL = HTTPS + providerURL.substring(4);

                if (this.useGet)
                {
                    String queryString = getQueryString(providerURL, "p", aPath, codConn, privateHashKey, properties);
                    vResult = HTTPSRequester.get(resourceServiceUrl, queryString);
                }
                else
                {
                    String timestamp = UIResourceUtility.getTimestampClient(providerURL);

                    ContentResponse response = HTTPSRequester.getHttpClient().POST(resourceServiceUrl).param("codcon", codConn).param("p", aPath)
                            .param("timestamp", timestamp)
                            .param("hash", UIResourceUtility.getHash(codConn + aPath + timestamp, privateHashKey)).param("action", "check").send();

                    // A status other than 200 returns null without an exception.
                    if (response.getStatus() == 200)
                    {

                        // Remains the result if the charset decode below fails, since that failure
                        // only prints a stack trace.
                        vResult = response.getContentAsString();
                        String enc;
                        enc = response.getEncoding();
                        byte[] b = response.getContent();
                        try
                        {
                            if (StringUtility.isEmpty(enc))
                                enc = "ISO-8859-1";
                            vResult = b != null ? new String(b, enc) : null;
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }

                    }

                }
                LogManager.debug(LogManager.LOGGER.ALL, "LoocupServiceProviderClient.checkResource - operazione completata " + "recuperata risorsa: ");
                return vResult;
            }
            catch (HTTPRequesterException e)
            {
                LogManager.error("URL:" + resourceServiceUrl + " path:" + aPath, e);
                throw new ResourceException(e);
            }
            catch (InterruptedException e)
            {
                LogManager.error("URL:" + resourceServiceUrl + " path:" + aPath, e);
                throw new ResourceException(e);
            }
            catch (ExecutionException e)
            {
                LogManager.error("URL:" + resourceServiceUrl + " path:" + aPath, e);
                throw new ResourceException(e);
            }
            catch (TimeoutException e)
            {
                LogManager.error("URL:" + resourceServiceUrl + " path:" + aPath, e);
                throw new ResourceException(e);
            }
        }
    }

    /**
     * Chiude una sessione remota
     */
    public String closeRemoteSession(String providerUrl, String codConn, String privateHashKey)
    {

        // Tells DisconnectService to end the remote session. Transport failures never throw here:
        // they are logged as warnings and the string "ERROR" is returned in place of a reply.
        LogManager.debug(LogManager.LOGGER.ALL, new StringBuilder("LoocupServiceProviderClient.closeRemoteSession(").append("providerUrl=").append(providerUrl).append("remoteCodCon=").append(codConn).toString());
        String result = null;
        String timestamp = UIResourceUtility.getTimestampClient(providerUrl);

        StringBuilder queryString = new StringBuilder();
        queryString.append("codcon").append("=").append(UIResourceUtility.encodeURL(codConn));
        queryString.append("&").append("timestamp").append("=").append(timestamp);
        // The hash covers only codConn + timestamp, as no resource or fun value is involved; e.g.
        // "C1" and "T" hash "C1T".
        queryString.append("&").append("hash").append("=").append(UIResourceUtility.getHash(codConn + timestamp, privateHashKey));

        String vUrl = providerUrl + "/DisconnectService";
        // Set only when the request returns without an exception; it chooses whether the outcome
        // is logged as debug or as a warning.
        boolean vDisconnectRemoteSession = false;

        if (StringUtility.startsWith(vUrl, HTTP + ":", true))
        {
            try
            {
                result = HTTPRequester.get(vUrl, queryString.toString());
                vDisconnectRemoteSession = true;
            }
            catch (IOException | HTTPRequesterException e)
            {
                // A caller cannot tell this marker from a server reply whose body is "ERROR".
                result = "ERROR";
                LogManager.warn(LogManager.LOGGER.ALL, new StringBuilder("providerUrl=").append(providerUrl).toString(), e);

            }

        }
        else
        {
            try
            {
                result = HTTPSRequester.get(vUrl, queryString.toString());
                vDisconnectRemoteSession = true;
            }
            catch (InterruptedException | ExecutionException | TimeoutException | HTTPRequesterException e)
            {
                result = "ERROR";
                LogManager.warn(LogManager.LOGGER.ALL, new StringBuilder("providerUrl=").append(providerUrl).toString(), e);
            }
        }
        // The outcome is logged either way; only the level differs between success and failure.
        if (vDisconnectRemoteSession)
            LogManager.debug(LogManager.LOGGER.ALL, new StringBuilder("LoocupServiceProviderClient.closeRemoteSession() ESITO: ").append(result).toString());
        else
            LogManager.warn(LogManager.LOGGER.ALL, new StringBuilder("LoocupServiceProviderClient.closeRemoteSession() ESITO: ").append(result).toString());
        return result;
    }

}
