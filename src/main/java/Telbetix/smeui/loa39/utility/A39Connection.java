/*
 * Keeps one authenticated session with the remote service open across several calls. connect posts
 * credentials to AuthenticateService and stores the connection code, hash key and provider time
 * from the Oggetto element of the reply. executeFun, ping and disconnect then reuse the same
 * HttpClient and base URL and sign their requests with getSha1. connect must run first: until it
 * has created the client, the other methods return an ERROR-prefixed message or false. Only status
 * 200 counts as success, and HTTP or I/O failures come back as ERROR-prefixed strings rather than
 * exceptions.
 */
package Telbetix.smeui.loa39.utility;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.dom4j.Document;
import org.dom4j.Element;

public class A39Connection {

    private static final String PING = "PING";
    /**
     * Public so callers can test results with startsWith(ERROR); messages are appended with no
     * separator, e.g. "ERRORHTTP error invoking remote auth service. Status code: 500".
     */
    public static final String ERROR = "ERROR";
    private static final String AUTH_SERVICE = "AuthenticateService";
    private static final String A39_SERVICE = "A39Service";
    private static final String DIS_SERVICE = "DisconnectService";
    private static final String PING_SERVICE = "XMLService";

    /**
     * Created on the first connect and reused afterwards; the other methods treat its presence as
     * being connected.
     */
    private HttpClient iHttpClient;
    /**
     * Ends in a slash so service names append directly; each connect overwrites it.
     */
    private String iBaseUrl;

    /**
     * Each call replaces and releases this shared request, so overlapping calls on one instance
     * would share it.
     */
    private PostMethod iPostMethod;

    // Variabili necessarie alla chiamata iniziale di connessione
    private String iCodiceConnessione = null;
    /**
     * A null key means no signed session: requests then send *AUTH=null instead of codcon,
     * timestamp and hash, and disconnect sends nothing.
     */
    private String iHashKey = null;
    private String iProviderTime = null;

    public String connect(String aAddress, int aPort, String aSystem, String aUser, String aPwd, String aEnv, String aEnc, boolean aIsHttps) {
        String vResult = "";

        String vSecure = aIsHttps ? "s" : "";
        String vProtocol = "http" + vSecure;
        iBaseUrl = vProtocol + "://" + aAddress + ":" + aPort + "/";
        String vAuthenticationUrl = iBaseUrl + AUTH_SERVICE;

        // Client and charset are set up once; a later connect reuses them and only replaces the
        // base URL.
        if (iHttpClient == null) {
            iHttpClient = new HttpClient();
            iHttpClient.getParams().setParameter("http.protocol.content-charset", MainApplication.ENCODING);
        }

        iPostMethod = new PostMethod(vAuthenticationUrl);
        iPostMethod.getParams().setContentCharset("UTF-8");

        iPostMethod.addParameter("server", aSystem);
        iPostMethod.addParameter("usr", aUser);
        iPostMethod.addParameter("pwd", aPwd);
        iPostMethod.addParameter("env", aEnv);

        if (StringUtility.isNotEmptyString(aEnc)) {
            iPostMethod.addParameter("enc", aEnc);
        }

        int statusCode = 200;
        try {
            statusCode = iHttpClient.executeMethod(iPostMethod); // Apache Commons HttpClient

            // Unlike A39Client, a 501 here counts as an error.
            if (statusCode == HttpStatus.SC_OK) {
                // Risultato della richiesta in variabile
                BufferedReader br =
                        new BufferedReader(new InputStreamReader(iPostMethod.getResponseBodyAsStream(), iPostMethod.getResponseCharSet()));
                String readLine;
                String vRequestResult = "";
                while ((readLine = br.readLine()) != null) {
                    vRequestResult += readLine + "\r\n";
                }

                Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vRequestResult);
                if (vDoc != null) {
                    Element vOggetto = vDoc.getRootElement().element("Oggetto");

                    // The fields change only when Oggetto is present, so a reply without it leaves
                    // values from an earlier connect in place.
                    if (vOggetto != null) {
                        iCodiceConnessione = vOggetto.attributeValue("Codice");
                        iHashKey = vOggetto.attributeValue("J8_HASH_KEY");
                        iProviderTime = vOggetto.attributeValue("ProviderTime");
                    }
                }

                // Without a code the caller still gets a non-error string of six characters from
                // StringUtility.random, so a plain result does not prove a signed session.
                if (iCodiceConnessione != null) {
                    vResult = iCodiceConnessione;
                } else {
                    vResult = StringUtility.random(6);
                }

            } else {
                vResult = ERROR + "HTTP error invoking remote auth service. Status code: " + statusCode;
            }
        } catch (IOException ex) {
            vResult = ERROR + "I/O error invoking remote authentication service. Message: " + ex.getMessage();
        } finally {
            iPostMethod.releaseConnection();
        }

        return vResult;
    }

    /**
     * Esegue la funzione a39Fun sul sistema di riferimento con i parametri aParameters.
     */
    public String executeFun(String a39Fun, Map<String, String> aParameters) {
        String vResult = "";

        if (iHttpClient != null) {

            // iBaseUrl was set by the same connect that made iHttpClient non-null.
            String vA39RequestUrl = iBaseUrl + A39_SERVICE;

            iPostMethod = new PostMethod(vA39RequestUrl);
            iPostMethod.getParams().setContentCharset("UTF-8"); // serve per la resa in input dei parametri in UTF-8

            iPostMethod.addParameter("FUN", a39Fun);

            // Eseguo chiamata con hash se presente.
            if (iHashKey != null) {
                // Only code, function and time are signed here, not the parameters: e.g. "C1DECT"
                // before getSha1 appends the key.
                String vHashForFunRequest = getSha1(iCodiceConnessione + a39Fun + iProviderTime, iHashKey);

                iPostMethod.addParameter("codcon", iCodiceConnessione);
                iPostMethod.addParameter("timestamp", iProviderTime);
                iPostMethod.addParameter("hash", vHashForFunRequest);
            } else {
                // Altrimenti passo *AUTH=null
                iPostMethod.addParameter("*AUTH", "null");
            }

            // Elaborazione parametri
            Iterator<String> vParmIterator = aParameters.keySet().iterator();
            String vParmName = null;
            String vParmValue = null;
            while (vParmIterator.hasNext()) {
                vParmName = vParmIterator.next();
                vParmValue = aParameters.get(vParmName);
                iPostMethod.addParameter(vParmName, vParmValue);
            }

            try {
                int statusCode = iHttpClient.executeMethod(iPostMethod); // Apache Commons HttpClient

                // On a non-200 status the body is not read and only the ERROR message is returned.
                if (statusCode != HttpStatus.SC_OK) {
                    vResult = ERROR + "HTTP error invoking remote A39 service. Code: " + statusCode;
                } else {
                    // Risultato della richiesta in variabile
                    BufferedReader br = new BufferedReader(new InputStreamReader(iPostMethod.getResponseBodyAsStream(), iPostMethod.getResponseCharSet()));
                    String readLine;
                    while ((readLine = br.readLine()) != null) {
                        vResult += readLine + "\r\n";
                    }
                }
            } catch (IOException ex) {
                vResult = ERROR + "I/O error invoking A39 remote service. Message: " + ex.getMessage();
            } finally {
                iPostMethod.releaseConnection();
            }
        } else {
            vResult = ERROR + "WebService invocation error. A39 service not connected.";
        }

        return vResult;
    }

    public String disconnect() {
        String vResult = "";

        if (iHttpClient != null) {
            // With a client but no hash key no request is made and an empty string is returned,
            // which is not ERROR-prefixed.
            if (iHashKey != null) {
                // Lancio solo se c'è hashkey, ossia connesso
                String vDisconnectRequestUrl = iBaseUrl + DIS_SERVICE;

                iPostMethod = new PostMethod(vDisconnectRequestUrl);
                iPostMethod.getParams().setContentCharset("UTF-8");

                // Generare l'hash per la Disconnect
                String vHashForDisconnectRequest = getSha1(iCodiceConnessione + iProviderTime, iHashKey);

                iPostMethod.addParameter("codcon", iCodiceConnessione);
                iPostMethod.addParameter("timestamp", iProviderTime);
                iPostMethod.addParameter("hash", vHashForDisconnectRequest);

                try {
                    int statusCode = iHttpClient.executeMethod(iPostMethod); // Apache Commons HttpClient

                    if (statusCode == HttpStatus.SC_OK) {
                        // Risultato della richiesta in variabile
                        BufferedReader br = new BufferedReader(new InputStreamReader(iPostMethod.getResponseBodyAsStream(), iPostMethod.getResponseCharSet()));
                        String readLine;
                        while ((readLine = br.readLine()) != null) {
                            vResult += readLine + "\r\n";
                        }
                    } else {
                        vResult = ERROR + "HTTP error invoking remote disconnect service. Code: " + statusCode;
                    }
                } catch (IOException ex) {
                    vResult = ERROR + "I/O error invoking remote disconnect service. Message: " + ex.getMessage();
                } finally {
                    iPostMethod.releaseConnection();
                }
            }
        } else {
            vResult = ERROR + "Disconnect invocation error. A39 service not connected.";
        }

        // The session fields are not cleared, so later calls on this instance still sign with the
        // same values.
        return vResult;
    }

    public boolean ping() {
        boolean vResult = false;

        if (iHttpClient != null) {

            // Ping goes to XMLService rather than A39Service, signed like a function named PING.
            String vA39RequestUrl = iBaseUrl + PING_SERVICE;

            iPostMethod = new PostMethod(vA39RequestUrl);
            iPostMethod.getParams().setContentCharset("UTF-8"); // serve per la resa in input dei parametri in UTF-8

            iPostMethod.addParameter("FUN", PING);

            // Eseguo chiamata con hash se presente.
            if (iHashKey != null) {
                String vHashForFunRequest = getSha1(iCodiceConnessione + PING + iProviderTime, iHashKey);

                iPostMethod.addParameter("codcon", iCodiceConnessione);
                iPostMethod.addParameter("timestamp", iProviderTime);
                iPostMethod.addParameter("hash", vHashForFunRequest);
            } else {
                // Altrimenti passo *AUTH=null
                iPostMethod.addParameter("*AUTH", "null");
            }

            try {
                int statusCode = iHttpClient.executeMethod(iPostMethod); // Apache Commons HttpClient

                // Only the status matters: the body is read and discarded, and true means the
                // server answered 200.
                if (statusCode == HttpStatus.SC_OK) {
                    // Risultato della richiesta in variabile
                    BufferedReader br = new BufferedReader(new InputStreamReader(iPostMethod.getResponseBodyAsStream(), iPostMethod.getResponseCharSet()));
                    String readLine;
                    String readed = null;
                    while ((readLine = br.readLine()) != null) {
                        readed += readLine + "\r\n";
                    }
                    vResult = true;
                } else {
                    vResult = false;
                }
            } catch (IOException ex) {
                vResult = false;
            } finally {
                iPostMethod.releaseConnection();
            }
        }

        // Also false when connect has not yet run.
        return vResult;
    }

    /**
     * Questo metodo serve per generare la stringa codificata con algoritmo SHA1 col codice HASH usato dal servizio WEB in xmlService.
     * @param aString          La stringa da codificare
     * @param aPrivateHashKey
     * @return
     */
    public static String getSha1(String aString, String aPrivateHashKey) {
        // Same scheme as A39Client.getSha1: the text plus "SME", key and "UP" is hashed to 40
        // lowercase hex digits; a null key throws, while algorithm or encoding errors are logged
        // and return null.
        try {
            MessageDigest vMessageDigest = MessageDigest.getInstance("SHA1");

            if (aPrivateHashKey == null) {
                throw new RuntimeException(LangManager.getMsgDef("MSG.1214", "HASH KEY non definita!"));
            }

            aString = aString + "SME" + aPrivateHashKey + "UP";
            byte[] thedigest = vMessageDigest.digest(aString.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < thedigest.length; i++) {
                String hex = Integer.toHexString(0xFF & thedigest[i]);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException nsae) {
            LogManager.error(nsae);
        } catch (UnsupportedEncodingException uee) {
            LogManager.error(uee);
        }

        return null;
    }

}
