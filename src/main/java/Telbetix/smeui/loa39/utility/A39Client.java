/*
 * Calls a remote service over HTTP or HTTPS, either as one unsigned request or as an authenticated
 * three-step exchange. The authenticated httpCall posts credentials to AuthenticateService and
 * reads a connection code, a hash key and a provider time from the Oggetto element of the XML
 * reply. It then signs a function request to A39Service with getSha1 and ends with a signed
 * request to DisconnectService. The other httpCall posts only the function, with *AUTH=null. Each
 * step prints its timing to standard output, plus the response body while DEBUG is set, and
 * getProfileData and main supply credentials by reflection for a sample run.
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
import java.lang.reflect.InvocationTargetException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.httpclient.methods.PostMethod;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Classe per effettuare una chiamata al servizio A39 via HTTP.
 **/
public class A39Client {

    /**
     * When true, each timed step also prints the full response body; being public, static and
     * non-final, it can be switched at runtime for every instance at once.
     */
    public static boolean DEBUG = true;

    /**
     * Questo metodo serve per generare la stringa codificata con algoritmo SHA1 col codice HASH usato dal servizio WEB in xmlService.
     * @param string                La stringa da codificare
     * @param privateHashKey
     * @return
     */
    public static String getSha1(String string, String privateHashKey) {
        try {
            // The digest is obtained before the key check, so a missing algorithm is logged and
            // yields null even when the key is null.
            MessageDigest md = MessageDigest.getInstance("SHA1");

            // A null key throws an unchecked exception that the catches below do not handle, so it
            // reaches the caller; only algorithm or encoding failures become a null result.
            if (privateHashKey == null) {
                throw new RuntimeException(LangManager.getMsgDef("MSG.1214", "HASH KEY non definita!"));
            }
            // The key is wrapped between fixed markers before hashing: for input "X" and key "K"
            // the digested text is "XSMEKUP".
            string = string + "SME" + privateHashKey + "UP";

            byte[] thedigest = md.digest(string.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < thedigest.length; i++) {
                // Masking with 0xFF maps the signed byte into 0..255, so byte -1 gives "ff"
                // instead of the eight-digit hex of a negative int.
                String hex = Integer.toHexString(0xFF & thedigest[i]);
                // Single-digit values are left-padded, so 0x0A gives "a" and then "0a"; the
                // 20-byte SHA-1 digest therefore always yields 40 lowercase hex characters.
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
        // Reached only after a logged algorithm or encoding failure.
        return null;
    }

    /**
     * Shortcut for the authenticated exchange over plain HTTP.
     */
    public String httpCall(String aAddress, int aPort, String aSystem, String aUser, String aPwd, String aEnv, String aEnc, String aFun, String aParameters) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        return httpCall(aAddress, aPort, aSystem, aUser, aPwd, aEnv, aEnc, aFun, aParameters, false);
    }

    /**
     * Effettua realmente la chiamata HTTP.
     * @param aAddress
     * @param aPort
     * @param aFun
     * @param aParameters
     * @param aIsHttps
     * @return
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     * @throws KeyManagementException
     */
    public String httpCall(String aAddress, int aPort, String aSystem, String aUser, String aPwd, String aEnv, String aEnc, String aFun, String aParameters, boolean aIsHttps) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        String vSecure = aIsHttps ? "s" : "";
        // vRet stays "*ERROR" unless the function step runs, so that is what the caller receives
        // when the authentication reply cannot be parsed or has no Oggetto element.
        String vRet = "*ERROR";
        String vProtocol = "http" + vSecure;

        System.out.print("*************** ");
        System.out.print("Procedo con " + vProtocol + " verso " + aAddress + ":" + aPort + " su sistema " + aSystem);
        System.out.println(" ***************");

        long vVeryStart = System.currentTimeMillis();

        String vAuthenticationUrl = vProtocol + "://" + aAddress + ":" + aPort + "/AuthenticateService";
        String vAuthenticationParameters = "server=" + aSystem + "&usr=" + aUser + "&pwd=" + aPwd + "&env=" + aEnv;
        String vFunRequestUrl = vProtocol + "://" + aAddress + ":" + aPort + "/A39Service";
        String vDisconnectUrl = vProtocol + "://" + aAddress + ":" + aPort + "/DisconnectService";
        long vStart = System.currentTimeMillis();
        String vRequestResult = "";
        org.apache.commons.httpclient.HttpClient client = null;

        // Both branches build a default client; only the scheme in the URLs above differs between
        // the two modes.
        if (aIsHttps) {
            client = new org.apache.commons.httpclient.HttpClient();

        } else {
            client = new org.apache.commons.httpclient.HttpClient();
        }

        String vUrl = vAuthenticationUrl;

        // The client-level charset comes from the application encoding, while each request forces
        // its body charset to UTF-8 so parameter values are sent as UTF-8.
        client.getParams().setParameter("http.protocol.content-charset", MainApplication.ENCODING);
        PostMethod postMethod = new PostMethod(vUrl);
        postMethod.getParams().setContentCharset("UTF-8"); // serve per la resa in input dei parametri in UTF-8
        postMethod.addParameter("server", aSystem);
        postMethod.addParameter("usr", aUser);
        postMethod.addParameter("pwd", aPwd);
        postMethod.addParameter("env", aEnv);

        // enc is optional: it is added only when non-empty, so a null or empty value leaves the
        // parameter out.
        if (StringUtility.isNotEmptyString(aEnc)) {
            postMethod.addParameter("enc", aEnc);
        }

        // Uso la POST su vUrl...
        int statusCode = 200; // 200 = OK
        try {
            // statusCode starts at 200, so if executeMethod throws it keeps that value and the
            // error text set in the catch goes on to XML parsing instead of being returned at
            // once.
            statusCode = client.executeMethod(postMethod);

            // 501 is only logged as a warning and passes the checks below like 200; any other code
            // ends the call after its body is read.
            if (statusCode == 501) {
                System.err.println(statusCode + ": Warning nella chiamata HTTP di autenticazione.");
            } else if (statusCode != 200) {
                System.err.println(statusCode + ": Errore nella chiamata HTTP di autenticazione.");
            }

            // Risultato della richiesta in variabile
            BufferedReader br = new BufferedReader(new InputStreamReader(postMethod.getResponseBodyAsStream(), postMethod.getResponseCharSet()));
            String readLine;
            // Lines are rejoined with CRLF, so the collected body ends with "\r\n" even if the
            // server sent no final line break.
            while ((readLine = br.readLine()) != null) {
                vRequestResult += readLine + "\r\n";
            }

        } catch (IOException ex) {
            vRequestResult = "ERROR - WebService invocation error";
        } finally {
            // Releasing in finally frees the connection whether reading succeeded or threw.
            postMethod.releaseConnection();
        }

        String vAuthenticationResponse = vRequestResult;

        // Uscita in caso di errore nella richiesta
        if (statusCode != 501 && statusCode != 200) {
            // On a failed status the raw authentication body is returned, not "*ERROR", so the
            // caller sees the server's text.
            return vRequestResult;
        }

        long vEnd = System.currentTimeMillis();
        System.out.println("Risultato richiesta autenticazione " + (vEnd - vStart) + " ms.:\r\n" + (DEBUG ? vAuthenticationResponse : ""));

        // Analizzo i valori del primo risultato.
        Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vAuthenticationResponse);

        // A null document skips all later steps and falls through to the total timing, returning
        // "*ERROR".
        if (vDoc != null) {
            // Elementi necessari all'hashing (codcon, j8_hash_key e providertime)
            Element vOggetto = vDoc.getRootElement().element("Oggetto");
            if (vOggetto == null) {
                return vRet;
            }
            // These attributes feed every later request: Codice and ProviderTime travel as codcon
            // and timestamp, while J8_HASH_KEY is used only to sign and is never sent.
            String vCodice = vOggetto.attributeValue("Codice");
            String vHashKey = vOggetto.attributeValue("J8_HASH_KEY");
            String vProviderTime = vOggetto.attributeValue("ProviderTime");

            // Generare l'hash sulla Fun di richiesta e i parametri
            String vHashForFunRequest = getSha1(vCodice + aFun + aParameters + vProviderTime, vHashKey);

            vStart = System.currentTimeMillis();
            String vFunResponse = "";
            vUrl = vFunRequestUrl;
            client.getParams().setParameter("http.protocol.content-charset", MainApplication.ENCODING);
            postMethod = new PostMethod(vUrl);
            postMethod.getParams().setContentCharset("UTF-8"); // serve per la resa in input dei parametri in UTF-8
            postMethod.addParameter("FUN", aFun);
            postMethod.addParameter("codcon", vCodice);
            postMethod.addParameter("timestamp", vProviderTime);
            postMethod.addParameter("hash", vHashForFunRequest);
            String[] vParameters = new String[0];
            // aParameters must be non-null. Each &-separated pair is forwarded only if it splits
            // into exactly two parts: "A=1" is sent, while "B", "C=1=2" and "D=" (split drops the
            // trailing empty part) are skipped, though all of them were already part of the hash.
            vParameters = aParameters.split("&");
            for (int vI = 0; vI < vParameters.length; vI++) {
                String vParameterDef = vParameters[vI];
                String[] vComponents = vParameterDef.split("=");
                if (vComponents.length == 2) {
                    postMethod.addParameter(vComponents[0], vComponents[1]);
                }
            }

            try {
                // The same client is reused, with a fresh PostMethod for each step.
                statusCode = client.executeMethod(postMethod);

                if (statusCode == 501) {
                    System.err.println(statusCode + ": Warning nella chiamata HTTP di richiesta funzione.");
                } else if (statusCode != 200) {
                    System.err.println(statusCode + ": Errore nella chiamata HTTP di richiesta funzione.");
                }

                // Risultato della richiesta in variabile
                BufferedReader br = new BufferedReader(new InputStreamReader(postMethod.getResponseBodyAsStream(), postMethod.getResponseCharSet()));
                String readLine;
                while ((readLine = br.readLine()) != null) {
                    vFunResponse += readLine + "\r\n";
                }
            } catch (IOException ex) {
                vFunResponse = "ERROR - WebService invocation error";
            } finally {
                postMethod.releaseConnection();
            }

            vEnd = System.currentTimeMillis();
            System.out.println("Risultato richiesta Fun " + (vEnd - vStart) + " ms.:\r\n" + (DEBUG ? vFunResponse : ""));

            // From here the function response is the result; the disconnect reply replaces it only
            // if the disconnect step fails.
            vRet = vFunResponse;

            // Uscita in caso di errore nella richiesta
            if (statusCode != 501 && statusCode != 200) {
                // A function failure returns here, before the disconnect request is built or sent.
                return vFunResponse;
            }

            // DISCONNECT
            // Generare l'hash per Disconnect
            String vHashForDisconnectRequest = getSha1(vCodice + vProviderTime, vHashKey);

            vStart = System.currentTimeMillis();
            String vDisconnectResponse = "";
            vUrl = vDisconnectUrl;
            client.getParams().setParameter("http.protocol.content-charset", MainApplication.ENCODING);
            postMethod = new PostMethod(vUrl);
            postMethod.getParams().setContentCharset("UTF-8"); // serve per la resa in input dei parametri in UTF-8
            postMethod.addParameter("codcon", vCodice);
            postMethod.addParameter("timestamp", vProviderTime);
            postMethod.addParameter("hash", vHashForDisconnectRequest);

            try {
                statusCode = client.executeMethod(postMethod);

                if (statusCode == 501) {
                    System.err.println(statusCode + ": Warning nella chiamata HTTP di richiesta disconnessione.");
                } else if (statusCode != 200) {
                    System.err.println(statusCode + ": Errore nella chiamata HTTP di richiesta disconnessione.");
                }

                // Risultato della richiesta in variabile
                BufferedReader br = new BufferedReader(new InputStreamReader(postMethod.getResponseBodyAsStream(), postMethod.getResponseCharSet()));
                String readLine;
                while ((readLine = br.readLine()) != null) {
                    vDisconnectResponse += readLine + "\r\n";
                }
            } catch (IOException ex) {
                vDisconnectResponse = "ERROR - WebService invocation error";
            } finally {
                postMethod.releaseConnection();
            }

            // Uscita in caso di errore nella richiesta
            if (statusCode != 501 && statusCode != 200) {
                return vDisconnectResponse;
            }

            vEnd = System.currentTimeMillis();
            System.out.println("Risultato richiesta disconnessione " + (vEnd - vStart) + " ms.:\r\n" + (DEBUG ? vDisconnectResponse : ""));
        }

        long vVeryEnd = System.currentTimeMillis();
        System.out.println("Tempo totale: " + (vVeryEnd - vVeryStart) + " ms.");
        System.out.println("\r\n");

        return vRet;
    }

    /**
     * Shortcut for the unsigned single request over plain HTTP.
     */
    public String httpCall(String aAddress, int aPort, String aFun, String aParameters) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        return httpCall(aAddress, aPort, aFun, aParameters, false);
    }

    /**
     * Effettua realmente la chiamata HTTP. Senza preventiva autenticazione.
     * @param aAddress
     * @param aPort
     * @param aFun
     * @param aParameters
     * @param aIsHttps
     * @return
     */
    public String httpCall(String aAddress, int aPort, String aFun, String aParameters, boolean aIsHttps) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        // This variant has no authentication or disconnect step: it posts the function once and
        // sends *AUTH with the literal text "null" where the other variant sends codcon, timestamp
        // and hash.
        String vSecure = aIsHttps ? "s" : "";
        String vRet = "*ERROR";
        String vProtocol = "http" + vSecure;

        System.out.print("*************** ");
        System.out.print("Procedo con " + vProtocol + " verso " + aAddress + ":" + aPort);
        System.out.println(" ***************");

        long vVeryStart = System.currentTimeMillis();

        String vFunRequestUrl = vProtocol + "://" + aAddress + ":" + aPort + "/A39Service";
        long vStart = System.currentTimeMillis();
        String vRequestResult = "";
        org.apache.commons.httpclient.HttpClient client = null;

        if (aIsHttps) {
            client = new org.apache.commons.httpclient.HttpClient();
        } else {
            client = new org.apache.commons.httpclient.HttpClient();
        }

        client.getParams().setParameter("http.protocol.content-charset", MainApplication.ENCODING);

        // FUN REQUEST
        vStart = System.currentTimeMillis();
        String vFunResponse = "";
        client.getParams().setParameter("http.protocol.content-charset", MainApplication.ENCODING);
        PostMethod postMethod = new PostMethod(vFunRequestUrl);
        postMethod.getParams().setContentCharset("UTF-8"); // serve per la resa in input dei parametri in UTF-8
        postMethod.addParameter("FUN", aFun);
        postMethod.addParameter("*AUTH", "null");
        String[] vParameters = new String[0];
        // Pairs are filtered as in the authenticated call: only "name=value" with exactly two
        // parts is sent, and aParameters must be non-null.
        vParameters = aParameters.split("&");
        for (int vI = 0; vI < vParameters.length; vI++) {
            String vParameterDef = vParameters[vI];
            String[] vComponents = vParameterDef.split("=");
            if (vComponents.length == 2) {
                postMethod.addParameter(vComponents[0], vComponents[1]);
            }
        }

        // statusCode starts at 404 here, so an I/O failure fails the status check below and the
        // error text is returned directly.
        int statusCode = 404;
        try {
            statusCode = client.executeMethod(postMethod);

            if (statusCode == 501) {
                System.err.println(statusCode + ": Warning nella chiamata HTTP di richiesta funzione.");
            } else if (statusCode != 200) {
                System.err.println(statusCode + ": Errore nella chiamata HTTP di richiesta funzione.");
            }

            // Risultato della richiesta in variabile
            BufferedReader br = new BufferedReader(new InputStreamReader(postMethod.getResponseBodyAsStream(), postMethod.getResponseCharSet()));
            String readLine;
            while ((readLine = br.readLine()) != null) {
                vFunResponse += readLine + "\r\n";
            }
        } catch (IOException ex) {
            vFunResponse = "ERROR - WebService invocation error";
        } finally {
            postMethod.releaseConnection();
        }

        long vEnd = System.currentTimeMillis();
        System.out.println("Risultato richiesta Fun " + (vEnd - vStart) + " ms.:\r\n" + (DEBUG ? vFunResponse : ""));

        // Both exits return the same function body; the status check only decides whether the
        // total time is printed.
        vRet = vFunResponse;

        // Uscita in caso di errore nella richiesta
        if (statusCode != 501 && statusCode != 200) {
            return vFunResponse;
        }


        long vVeryEnd = System.currentTimeMillis();
        System.out.println("Tempo totale: " + (vVeryEnd - vVeryStart) + " ms.");
        System.out.println("\r\n");

        return vRet;
    }

    /**
     * Ottiene i dati del profilo.
     * @param aProfileName
     * @return
     */
    public static String[] getProfileData(String aProfileName) {
        // Resolves the helper class by name at runtime, so this class compiles without it; any
        // reflective failure is printed and yields null.
        String[] vRet = null;
        try {
            Class vGeneratorClass = Class.forName("Telbetix.smeui.uiutilities.TrickyPasswordManager");
            try {
                // Looks up a public getProfileData(String) and invokes it as a static method, with
                // null as the target.
                java.lang.reflect.Method vMethod = vGeneratorClass.getMethod("getProfileData", new String().getClass());
                String[] vProfileData = (String[]) vMethod.invoke(null, aProfileName);
                // The helper is called even for a null profile name, but its array is kept only
                // for a non-null name; otherwise null is returned.
                if (aProfileName != null) {
                    vRet = vProfileData;
                }
            } catch (NoSuchMethodException ex) {
                ex.printStackTrace();
            } catch (SecurityException ex) {
                ex.printStackTrace();
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (InvocationTargetException ex) {
                ex.printStackTrace();
            }
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }

        return vRet;
    }

    public static void main(String[] args) {

        try {
            A39Client vClient = new A39Client();
            // Sample run against a local server: profile entries 0 to 4 fill system, user,
            // password, environment and encoding, and DEC is called with three parameters.
            String vRet = vClient.httpCall("localhost", 19090, A39Client.getProfileData("SRVLAB01")[0], A39Client.getProfileData("SRVLAB01")[1], A39Client.getProfileData("SRVLAB01")[2], A39Client.getProfileData("SRVLAB01")[3], A39Client.getProfileData("SRVLAB01")[4], "DEC", "TIPO=CN&PARAMETRO=CLI&CODICE=00001");
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (KeyManagementException ex) {
            ex.printStackTrace();
        } catch (KeyStoreException ex) {
            ex.printStackTrace();
        }
        System.out.println("////////////////////    FINITO    //////////////////////////");
    }
}
