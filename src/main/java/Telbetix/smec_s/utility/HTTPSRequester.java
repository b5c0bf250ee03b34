/*
 * Sends HTTP and HTTPS requests and returns their bodies, status and headers, or writes a
 * downloaded body to a file. It uses three client stacks: a shared, lazily started Jetty
 * HttpClient for string GET and POST and the listener download; a CloseableHttpClient built and
 * closed on each call for multipart and form posts; and plain URLConnection for getFile and the
 * invokeGet methods. Each stack reads the UI variable J8_ACCEPT_SELFSIGNED, and unless it equals
 * "NO" in any case, certificate and host name checks are relaxed. A status other than 200 becomes
 * HTTPRequesterException, or RuntimeException in the URLConnection paths.
 */
package Telbetix.smec_s.utility;

import Telbetix.smec_s.utility.LogManager.LOGGER;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiresource.utility.UIResourceUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.ContentResponse;
import org.eclipse.jetty.client.api.Response;
import org.eclipse.jetty.client.util.InputStreamResponseListener;
import org.eclipse.jetty.client.util.StringContentProvider;
import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * Utility per eseguire metodiche GET e POST di http Supporta le connessioni ssl
 */
public class HTTPSRequester {
	/**
	 * Connect timeout in milliseconds (5 seconds), applied by the two-argument invokeGet and
	 * invokeGetUrlConnectio overloads.
	 */
	private static final int CONNECTION_TO = 5000;
	/**
	 * Jetty client shared by get, postForm, getHttpResponseData and getFile_Asincrono;
	 * getHttpClient creates it on first use and replaces it when it reports failure.
	 */
	private static HttpClient httpClient = null;
	/**
	 * Counter advanced by getId and printed in the getFile log line.
	 */
	private static int id = 0;

	/**
	 * Builds a client only when none exists or the current one isFailed; otherwise returns the
	 * same instance, so the self-signed setting is read once per client, not per request.
	 */
	public static HttpClient getHttpClient() {
		if (httpClient == null || httpClient.isFailed()) {
			boolean vSelfSigned=true;
			try{
				// Any exception while reading the variable, a null value or any value but "NO"
				// leaves self-signed acceptance on.
				String varValue=UIVariableManager.getVarValue("J8_ACCEPT_SELFSIGNED");
				if(varValue!=null && "NO".equalsIgnoreCase(varValue)) 
					vSelfSigned=false;
			}catch (Exception e) {}
			// The boolean is Jetty's trust-all switch: true accepts any server certificate; false
			// keeps the default trust store, and the HTTPS endpoint identification below also
			// matches the host name against the certificate.
			SslContextFactory sslContextFactory = new SslContextFactory(vSelfSigned);
			if (!vSelfSigned)
				sslContextFactory.setEndpointIdentificationAlgorithm("HTTPS");
			httpClient = new HttpClient(sslContextFactory);
			httpClient.setResponseBufferSize(1024000); // grandezza del buffer di
														// risposta
			try {
				// Requests need a started client; if start throws, only the stack trace is printed
				// and this instance is still stored and returned, and a later call rebuilds it
				// only if it reports isFailed.
				httpClient.start(); // far partire il client http
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return httpClient;
	}

	/**
	 * Multipart POST of one file plus the properties as text parts, returning the response body as
	 * UTF-8 text. When MainApplication.SERVER is true, each step logs a numbered INFO line, so the
	 * last number in the log shows where a failed call stopped.
	 */
	public static String postEncodedParameters(String aSite, Properties aParameters, File aFileToUpload)
			throws IOException, MalformedURLException, HTTPRequesterException, GeneralSecurityException, KeyStoreException {

		if (MainApplication.SERVER)
			LogManager.log(LOGGER.ALL, LogManager.LEVEL.INFO.level, "httpsRequester.postEncodedParameters_1: "+aSite);

		// disabilitare controllo ssl per il certificato self-signed

		String vRet = null;

		CloseableHttpClient httpclient = null;
		try {
			SSLContextBuilder builder = new SSLContextBuilder();
			SSLConnectionSocketFactory sslsf = null;
			boolean vSelfSigned = true;
			if (MainApplication.SERVER)
				LogManager.log(LOGGER.ALL, LogManager.LEVEL.INFO.level, "httpsRequester.postEncodedParameters_2");

			try {
				String varValue = UIVariableManager.getVarValue("J8_ACCEPT_SELFSIGNED");
				if (varValue != null && "NO".equalsIgnoreCase(varValue))
					vSelfSigned = false;
			} catch (Exception e) {
			}

			if (vSelfSigned) {
				// With a null key store the default trust material is kept, and the strategy also
				// accepts chains of length one, that is self-signed certificates.
				builder.loadTrustMaterial(null, new TrustSelfSignedStrategy());
				if (MainApplication.SERVER)
					LogManager.log(LOGGER.ALL, LogManager.LEVEL.INFO.level, "httpsRequester.postEncodedParameters_3 - self signed ");
			}

			// The builder must get its trust material before this call, because
			// createSocketFactory builds the SSLContext from it.
			sslsf = createSocketFactory(builder, vSelfSigned);
			if (MainApplication.SERVER)
				LogManager.log(LOGGER.ALL, LogManager.LEVEL.INFO.level, "httpsRequester.postEncodedParameters_4");

			httpclient = HttpClients.custom().setSSLSocketFactory(sslsf).build();
			if (MainApplication.SERVER)
				LogManager.log(LOGGER.ALL, LogManager.LEVEL.INFO.level, "httpsRequester.postEncodedParameters_5");

			HttpPost post = new HttpPost(aSite);
			if (MainApplication.SERVER)
				LogManager.log(LOGGER.ALL, LogManager.LEVEL.INFO.level, "httpsRequester.postEncodedParameters_6 - post ");

			MultipartEntityBuilder multipartBuilder = MultipartEntityBuilder.create();
			if (MainApplication.SERVER)
				LogManager.log(LOGGER.ALL, LogManager.LEVEL.INFO.level, "httpsRequester.postEncodedParameters_7");

			// UTF-8 applies to part headers such as the file name.
			multipartBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			multipartBuilder.setCharset(StandardCharsets.UTF_8);
			// Creo il body con il file
			FileBody fileBody = new FileBody(aFileToUpload, ContentType.DEFAULT_BINARY, aFileToUpload.getName());

			// The file goes under the part name WTX_FILE as application/octet-stream with its own
			// name; a null aFileToUpload throws NullPointerException here, before any request is
			// sent.
			multipartBuilder.addPart("WTX_FILE", fileBody);
			if (MainApplication.SERVER)
				LogManager.log(LOGGER.ALL, LogManager.LEVEL.INFO.level, "httpsRequester.postEncodedParameters_8 file:"+aFileToUpload.getAbsolutePath());

			Enumeration<Object> keys = aParameters.keys();
			while (keys.hasMoreElements()) {
				// keys() skips defaults of the Properties; a key that is not a String throws
				// ClassCastException, and a non-String value makes getProperty return the ""
				// default.
				String key = (String) keys.nextElement();
				String vValue = aParameters.getProperty(key, "");
				// Each value is passed through encodeURL before it is sent as a text/html part, so
				// the server receives the encoded form.
				multipartBuilder.addPart(key, new StringBody(UIResourceUtility.encodeURL(vValue), ContentType.TEXT_HTML));
				if (MainApplication.SERVER)
					LogManager.log(LOGGER.ALL, LogManager.LEVEL.INFO.level, "httpsRequester.postEncodedParameters_9 param="+key+" value="+vValue);

			}
			HttpEntity entity = multipartBuilder.build();
			post.setEntity(entity);
			if (MainApplication.SERVER)
				LogManager.log(LOGGER.ALL, LogManager.LEVEL.INFO.level, "httpsRequester.postEncodedParameters_10");

			CloseableHttpResponse response = httpclient.execute(post);
			if (MainApplication.SERVER)
				LogManager.log(LOGGER.ALL, LogManager.LEVEL.INFO.level, "httpsRequester.postEncodedParameters_11");

			// The body is read before the status check so that an error can carry it in its
			// message.
			vRet = EntityUtils.toString(response.getEntity(), "UTF-8");

			// Only 200 is success; 201, 204 or a redirect status also throw, with the status code
			// and "ERRORE" followed by the body.
			if (response.getStatusLine().getStatusCode() != HttpsURLConnection.HTTP_OK) {
				if (MainApplication.SERVER)
					LogManager.log(LOGGER.ALL, LogManager.LEVEL.ERR.level, "httpsRequester.postEncodedParameters_END: ERROR "+vRet);

				HTTPRequesterException ex = new HTTPRequesterException("ERRORE"+vRet, response.getStatusLine().getStatusCode());
				throw ex;
			} else
				if (MainApplication.SERVER)
					LogManager.log(LOGGER.ALL, LogManager.LEVEL.INFO.level, "httpsRequester.postEncodedParameters_END:"+vRet);

		} finally {
			// Runs on success and on every exception, releasing the client built for this call.
			if (httpclient != null)
				httpclient.close();
		}
		return vRet;
	}

	/**
	 * Sends the same multipart request as the logging variant, with the same part names, value
	 * encoding, status rule and close in finally, but writes no log lines.
	 */
	public static String postEncodedParameters_OK(String aSite, Properties aParameters, File aFileToUpload) throws IOException, MalformedURLException,
			HTTPRequesterException, GeneralSecurityException, KeyStoreException {
		// disabilitare controllo ssl per il certificato self-signed
		String vRet = null;

		CloseableHttpClient httpclient = null;
		try {
			SSLContextBuilder builder = new SSLContextBuilder();
			SSLConnectionSocketFactory sslsf = null;
			boolean vSelfSigned = true;
			try {
				String varValue = UIVariableManager.getVarValue("J8_ACCEPT_SELFSIGNED");
				if (varValue != null && "NO".equalsIgnoreCase(varValue))
					vSelfSigned = false;
			} catch (Exception e) {
			}

			if (vSelfSigned) {
				builder.loadTrustMaterial(null, new TrustSelfSignedStrategy());
			}
			sslsf = createSocketFactory(builder, vSelfSigned);

			httpclient = HttpClients.custom().setSSLSocketFactory(sslsf).build();

			HttpPost post = new HttpPost(aSite);

			MultipartEntityBuilder multipartBuilder = MultipartEntityBuilder.create();
			multipartBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			multipartBuilder.setCharset(StandardCharsets.UTF_8);
			// Creo il body con il file
			FileBody fileBody = new FileBody(aFileToUpload, ContentType.DEFAULT_BINARY, aFileToUpload.getName());

			multipartBuilder.addPart("WTX_FILE", fileBody);
			Enumeration<Object> keys = aParameters.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				String vValue = aParameters.getProperty(key, "");
				multipartBuilder.addPart(key, new StringBody(UIResourceUtility.encodeURL(vValue), ContentType.TEXT_HTML));
			}
			HttpEntity entity = multipartBuilder.build();
			post.setEntity(entity);
			CloseableHttpResponse response = httpclient.execute(post);
			vRet = EntityUtils.toString(response.getEntity(), "UTF-8");

			if (response.getStatusLine().getStatusCode() != HttpsURLConnection.HTTP_OK) {
				HTTPRequesterException ex = new HTTPRequesterException("ERRORE" + vRet, response.getStatusLine().getStatusCode());
				throw ex;
			}
		} finally {
			if (httpclient != null)
				httpclient.close();
		}
		return vRet;
	}

	/**
	 * URL-encoded form POST: every property name, defaults included because propertyNames is used,
	 * becomes one pair; the entity encodes the values itself, so encodeURL is not applied. The
	 * one-argument UrlEncodedFormEntity encodes with ISO-8859-1.
	 */
	public static String postEncodedParameters(String aSite, Properties aParameters) throws IOException, MalformedURLException,
			HTTPRequesterException, GeneralSecurityException, KeyStoreException {

		String vRet = null;

		// The flag follows the same rule as the other posts: only "NO" turns relaxed checking off.
		boolean vSelfSigned = true;
		try {
			String varValue = UIVariableManager.getVarValue("J8_ACCEPT_SELFSIGNED");
			if (varValue != null && "NO".equalsIgnoreCase(varValue))
				vSelfSigned = false;
		} catch (Exception e) {
		}

		// disabilitare controllo ssl per il certificato self-signed
		CloseableHttpClient httpclient = null;
		try {
			SSLContextBuilder builder = new SSLContextBuilder();
			SSLConnectionSocketFactory sslsf = null;

			if (vSelfSigned) {
				builder.loadTrustMaterial(null, new TrustSelfSignedStrategy());
			}
			sslsf = createSocketFactory(builder, vSelfSigned);

			httpclient = HttpClients.custom().setSSLSocketFactory(sslsf).build();

			HttpPost post = new HttpPost(aSite);
			List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
			Enumeration keys = aParameters.propertyNames();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				// A value that is not a String comes back as null and is added as a name-only
				// pair.
				String value = aParameters.getProperty(key);
				urlParameters.add(new BasicNameValuePair(key, value));
			}

			post.setEntity(new UrlEncodedFormEntity(urlParameters));

			CloseableHttpResponse response = httpclient.execute(post);
			vRet = EntityUtils.toString(response.getEntity(), "UTF-8");

			if (response.getStatusLine().getStatusCode() != HttpsURLConnection.HTTP_OK) {
				HTTPRequesterException ex = new HTTPRequesterException("ERRORE" + vRet, response.getStatusLine().getStatusCode());
				throw ex;
			}
		} finally {
			if (httpclient != null)
				httpclient.close();
		}

		return vRet;
	}

	public static String get(String aSite, String aParameters) throws InterruptedException, ExecutionException, TimeoutException, HTTPRequesterException {
		String vUrl = aSite;
		if (aParameters != null) {
			if (aParameters.indexOf(" ") > -1) {
				aParameters = StringUtility.replace(aParameters, " ", "+");
			}
			vUrl = aSite + "?" + aParameters;
		}
		// forza sempre https
		 if (vUrl.startsWith("http:")) {
		 // Drops the five characters of "http:" and keeps "//host/...", so the scheme becomes
		 // https and the rest is unchanged.
		 vUrl = "https:" + vUrl.substring(5);
		 }

		// Waits for the whole buffered response; an interrupt, a transport failure or a timeout
		// surfaces as the declared exceptions.
		ContentResponse response = HTTPSRequester.getHttpClient().GET(vUrl);
		if (response.getStatus() == HttpsURLConnection.HTTP_OK) {
			byte[] b = response.getContent();
			String encoding = response.getEncoding();
			try {

				// A missing charset makes this constructor throw NullPointerException and an
				// unknown one UnsupportedEncodingException; both are logged and the fallback below
				// is used.
				return new String(b, encoding);

			} catch (UnsupportedEncodingException e) {
				LogManager.error(e);
			} catch (NullPointerException e) {
				LogManager.error(e);
			}
			// getContentAsString uses the response charset and falls back to UTF-8 when none is
			// given.
			return response.getContentAsString();
		} else {
			HTTPRequesterException ex = new HTTPRequesterException("ERRORE", response.getStatus());
			throw ex;
		}
	}

	/**
	 * POST of the already encoded form aParameters in the request body, to aSite as it is: the
	 * parameters (a password too) stay out of the URL.
	 */
	public static ContentResponse postForm(String aSite, String aParameters) throws InterruptedException, ExecutionException, TimeoutException {
		// send() blocks until the full response is buffered; no status check and no http-to-https
		// rewrite happen here, and aParameters is sent as UTF-8 bytes.
		return getHttpClient().POST(aSite).content(new StringContentProvider("application/x-www-form-urlencoded", aParameters, StandardCharsets.UTF_8)).send();
	}

	/**
	 * The answer of postForm; as in get, a status other than 200 throws HTTPRequesterException.
	 */
	public static String post(String aSite, String aParameters) throws InterruptedException, ExecutionException, TimeoutException, HTTPRequesterException {
		ContentResponse response = postForm(aSite, aParameters);
		if (response.getStatus() != HttpsURLConnection.HTTP_OK)
			throw new HTTPRequesterException("ERRORE", response.getStatus());
		// Decoded with the response charset, or UTF-8 when none is given.
		return response.getContentAsString();
	}

	/**
	 * Builds the URL as get does, spaces to "+" and http forced to https, but a non-200 status
	 * does not throw; it is recorded in the returned data.
	 */
	public static HttpResponseData getHttpResponseData(String aSite, String aParameters) throws InterruptedException, ExecutionException, TimeoutException,
			HTTPRequesterException {
		String vUrl = aSite;
		if (aParameters != null) {
			if (aParameters.indexOf(" ") > -1) {
				aParameters = StringUtility.replace(aParameters, " ", "+");
			}
			vUrl = aSite + "?" + aParameters;
		}
		 if (vUrl.startsWith("http:")) {
		 vUrl = "https:" + vUrl.substring(5);
		 }

		return getHttpResponseData(HTTPSRequester.getHttpClient().GET(vUrl));
	}

	/**
	 * The status, the answer (for 200) and the headers of a response already received.
	 */
	public static HttpResponseData getHttpResponseData(ContentResponse response) {
		HttpResponseData vResponseData = new HttpResponseData();
		vResponseData.setResponseCode(response.getStatus());
		if (response.getStatus() == HttpsURLConnection.HTTP_OK) {
			byte[] b = response.getContent();
			String encoding = response.getEncoding();
			try {

				String vResult = new String(b, encoding);
				vResponseData.setResponse(vResult);
			} catch (UnsupportedEncodingException e) {
				LogManager.error(e);
			} catch (NullPointerException e) {
				LogManager.error(e);
			}
			vResponseData.setResponse(response.getContentAsString());
		}

		// Headers are copied for every status; for a name that repeats, get returns the first
		// value, so each name keeps a single value.
		HttpFields vFields = response.getHeaders();

		Enumeration<String> e = vFields.getFieldNames();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String value = vFields.get(key);
			vResponseData.addHeader(key, value);
		}
		return vResponseData;
	}

	/**
	 * With aSelfSigned, the all-hostnames verifier accepts any host name; otherwise the default
	 * verifier of the library applies. Both build the SSLContext from whatever trust material the
	 * caller loaded.
	 */
	private static SSLConnectionSocketFactory createSocketFactory(SSLContextBuilder aBuilder, boolean aSelfSigned) throws GeneralSecurityException {
		if (aSelfSigned)
			return new SSLConnectionSocketFactory(aBuilder.build(), SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
		return new SSLConnectionSocketFactory(aBuilder.build());
	}

	/**
	 * Reads the Reader to its end in one-million-character chunks and closes it; an empty input
	 * gives "".
	 */
	private static String readAll(Reader input) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buffer = new char[1024 * 1024];
		for (int charsRead; (charsRead = input.read(buffer)) >= 0;)
			sb.append(buffer, 0, charsRead);
		input.close();
		return sb.toString();
	}

	/**
	 * Returns the current value and then increments it, so the first call returns 0.
	 */
	private static int getId() {
		return id++;
	}

	/**
	 * With an argument it GETs that URL and prints the body; without one it posts the sample form
	 * properties and prints the answer.
	 */
	public static void main(String[] args) {
		if (args != null && args.length > 0) {
			String vResult;
			try {
				vResult = get(args[0], null);
				System.out.println(vResult);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			} catch (HTTPRequesterException e) {
				e.printStackTrace();
			}
		} else {
			// Sample form fields for the form POST; usr and pwd are empty.
			Properties p = new Properties();
			p.setProperty("usr", "");
			p.setProperty("pwd", "");
			p.setProperty("server", "SERVER01.EXAMPLE");
			p.setProperty("env", "SVI");
			String vResult;
			try {
				vResult = postEncodedParameters("https://provider.example/AuthenticateService", p);
				System.out.println(vResult);
			} catch (IOException | HTTPRequesterException | GeneralSecurityException e) {
				e.printStackTrace();
			}
		}
		// il client http e lo scheduler della sessione hanno fili non demoni: il programma termina qui
		System.exit(0);
	}

	/**
	 * Streaming download through the shared Jetty client into aOutputFile; unlike getFile, it does
	 * not rewrite http to https and it does no length or checksum check.
	 */
	public static File getFile_Asincrono(String aSite, String aParameters, File aOutputFile) throws IOException, MalformedURLException,
			HTTPRequesterException, InterruptedException, ExecutionException, TimeoutException {
		String vUrl = aSite;
		if (aParameters != null) {
			if (aParameters.indexOf(" ") > -1) {
				aParameters = StringUtility.replace(aParameters, " ", "+");
			}
			vUrl = aSite + "?" + aParameters;
		}

		InputStreamResponseListener listener = new InputStreamResponseListener();
		getHttpClient().newRequest(vUrl).send(listener);
		// Waits at most 5 seconds for the response headers, then throws TimeoutException; the body
		// is streamed afterwards with no overall limit.
		Response response = listener.get(5, TimeUnit.SECONDS);
		// On a non-200 status it throws without reading the body or creating the output file.
		if (response.getStatus() == HttpsURLConnection.HTTP_OK) {
			FileOutputStream fout = null;
			try {
				InputStream is = listener.getInputStream();
				fout = new FileOutputStream(aOutputFile);
				byte[] buf = new byte[1024 * 1024];
				int len = 0;
				// Copies in 1 MiB chunks; the stream ends with -1 once the listener has delivered
				// all content.
				while ((len = is.read(buf)) > 0) {
					fout.write(buf, 0, len);
				}
				fout.flush();
			} finally {
				if (fout != null)
					fout.close();
			}

			return aOutputFile;
		} else {

			HTTPRequesterException ex = new HTTPRequesterException("ERRORE", response.getStatus());

			throw ex;
		}
	}

	/**
	 * Download through URLConnection: builds the URL like get, opens it with
	 * invokeGetUrlConnectio, streams the body to aOutputFile, warns on a length mismatch, then
	 * passes the header checksum and the file to checkCrc32Cheksum.
	 */
	public static File getFile(String aSite, String aParameters, File aOutputFile) throws IOException, MalformedURLException, HTTPRequesterException,
			InterruptedException, ExecutionException, TimeoutException, KeyManagementException, NoSuchAlgorithmException {
		long t0 = System.currentTimeMillis();
		String vUrl = aSite;
		if (aParameters != null) {
			if (aParameters.indexOf(" ") > -1) {
				aParameters = StringUtility.replace(aParameters, " ", "+");
			}
			vUrl = aSite + "?" + aParameters;
		}
		 if (vUrl.startsWith("http:")) {
		 vUrl = "https:" + vUrl.substring(5);
		 }

		URL url = new URL(vUrl);

		// Here the variable is read without a try, so an exception from getVarValue propagates; a
		// null value still means true because "NO".equalsIgnoreCase(null) is false.
		Boolean vSelfSigned = !"NO".equalsIgnoreCase(UIVariableManager.getVarValue("J8_ACCEPT_SELFSIGNED"));
		String crc32checksum = null;
		// This call has already checked for a 200 status and throws RuntimeException otherwise, so
		// the headers below belong to a successful response.
		URLConnection httpsUrlConn = invokeGetUrlConnectio(url, vSelfSigned);
		// -1 when the server sends no length or the length exceeds Integer.MAX_VALUE; the check
		// below then skips the comparison.
		int contentLength = httpsUrlConn.getContentLength();
		// Read before the body, because the checksum check runs only after the file is complete.
		crc32checksum = httpsUrlConn.getHeaderField("X-file-CRC32checksum");
		InputStream in = httpsUrlConn.getInputStream();

		FileOutputStream fout = new FileOutputStream(aOutputFile);
		try {
			int byteReaded = 0;
			byte[] buf = new byte[1024 * 1024];
			int len = 0;
			while ((len = in.read(buf)) > 0) {
				fout.write(buf, 0, len);
				byteReaded += len;
			}
			fout.flush();

			// A mismatch, for example 900 bytes read when 1000 are expected, is only logged; the
			// file is kept and the method goes on.
			if ((contentLength > 0) && (byteReaded != contentLength))
				LogManager.warn(LogManager.LOGGER.ALL, "Probabile errore lettura del file" + aOutputFile.getName() + ". letti=" + byteReaded + " byte, attesi=" + contentLength);
		} finally {
			// Also reached when a read or write throws, so the output file is flushed and closed
			// on that path too.
			if (fout != null)
				fout.flush();
			if (fout != null)
				fout.close();
		}
		// Taken before the checksum check, so the logged milliseconds cover connection and
		// download only.
		long t1 = System.currentTimeMillis();
		// Inizio controllo crc32
		HTTPRequesterUtility.checkCrc32Cheksum(crc32checksum, aOutputFile);
		// Fine controllo crc32
		
		LogManager.info((MainApplication.SERVER)?LOGGER.SERVICEPROVIDER:LOGGER.ALL, "HTTPSRequester.getFile ID=" + id + "- completata lettura risorsa ms=" + (t1 - t0));
		return aOutputFile;
	}

	public static InputStream invokeGet(URL aURL, Boolean HTTPSSelfSigned) throws IOException, MalformedURLException, NoSuchAlgorithmException,
			KeyManagementException {
		// Uses the 5000 ms default connect timeout.
		return invokeGet(aURL, HTTPSSelfSigned, CONNECTION_TO);
	}

	/**
	 * Opens aURL and returns the body stream after a 200 check; any other status throws
	 * RuntimeException with the server's message. Only a connect timeout is set, and reads have no
	 * timeout.
	 */
	public static InputStream invokeGet(URL aURL, Boolean HTTPSSelfSigned, int aConnectionTO) throws IOException, MalformedURLException, NoSuchAlgorithmException,
			KeyManagementException {
		URLConnection vURLConnection = null;

		// Short-circuit: HTTPSSelfSigned is unboxed only for https URLs, so a null flag throws
		// NullPointerException only there.
		if ("https".equalsIgnoreCase(aURL.getProtocol()) && HTTPSSelfSigned) {
			HttpsURLConnection conn = (HttpsURLConnection) aURL.openConnection();
			conn.setConnectTimeout(aConnectionTO);

			// Without key managers and with the default random source, the context trusts any
			// server chain through the manager below; the change affects only this connection, not
			// the default factory.
			SSLContext sc = SSLContext.getInstance("SSL");

			TrustManager[] tma = new TrustManager[] { new X509TrustManager() {

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}

				@Override
				public void checkClientTrusted(final X509Certificate[] certs, final String authType) throws CertificateException {
				}

				@Override
				public void checkServerTrusted(final X509Certificate[] certs, final String authType) throws CertificateException {
				}

			} };
			sc.init(null, tma, null);
			conn.setSSLSocketFactory(sc.getSocketFactory());

			// Accepts any host name, so with the manager above no certificate or host check takes
			// place on this connection.
			conn.setHostnameVerifier(new HostnameVerifier() {

				@Override
				public boolean verify(String arg0, SSLSession arg1) {
					return true;
				}
			});

			conn.setUseCaches(false);

			// getResponseCode makes the connection and sends the request, so connection errors
			// surface here as IOException.
			if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
				throw new RuntimeException(conn.getResponseMessage());
			}
			return conn.getInputStream();

		} else {

			// Non-https URLs, or https with the flag false, take this branch; the cast below needs
			// an HTTP connection and throws ClassCastException for other schemes.
			vURLConnection = aURL.openConnection();
			vURLConnection.setConnectTimeout(aConnectionTO);

			vURLConnection.setUseCaches(false);
			if (((HttpURLConnection) vURLConnection).getResponseCode() != HttpsURLConnection.HTTP_OK) {
				throw new RuntimeException(((HttpURLConnection) vURLConnection).getResponseMessage());
			}
			return vURLConnection.getInputStream();
		}

	}

	/**
	 * Same as invokeGet with the 5000 ms timeout, but returns the connection so the caller can
	 * read headers before the body.
	 */
	public static URLConnection invokeGetUrlConnectio(URL aURL, Boolean HTTPSSelfSigned) throws IOException, MalformedURLException, NoSuchAlgorithmException,
			KeyManagementException {
		return invokeGetUrlConnectio(aURL, HTTPSSelfSigned, CONNECTION_TO);
	}

	/**
	 * Same checks as invokeGet; it returns the connection itself after the 200 check, and getFile
	 * relies on this to read the content length and the checksum header.
	 */
	public static URLConnection invokeGetUrlConnectio(URL aURL, Boolean HTTPSSelfSigned, int aConnectionTO) throws IOException, MalformedURLException,
			NoSuchAlgorithmException, KeyManagementException {
		URLConnection vURLConnection = null;

		if ("https".equalsIgnoreCase(aURL.getProtocol()) && HTTPSSelfSigned) {
			HttpsURLConnection conn = (HttpsURLConnection) aURL.openConnection();
			conn.setConnectTimeout(aConnectionTO);

			SSLContext sc = SSLContext.getInstance("SSL");

			TrustManager[] tma = new TrustManager[] { new X509TrustManager() {

				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}

				@Override
				public void checkClientTrusted(final X509Certificate[] certs, final String authType) throws CertificateException {
				}

				@Override
				public void checkServerTrusted(final X509Certificate[] certs, final String authType) throws CertificateException {
				}

			} };
			sc.init(null, tma, null);
			conn.setSSLSocketFactory(sc.getSocketFactory());

			conn.setHostnameVerifier(new HostnameVerifier() {

				@Override
				public boolean verify(String arg0, SSLSession arg1) {
					return true;
				}
			});

			conn.setUseCaches(false);
			// setDefaultUseCaches changes the default that URLConnections opened after this one
			// start from, not just this connection.
			conn.setDefaultUseCaches(false);

			if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
				throw new RuntimeException(conn.getResponseMessage());
			}
			return conn;

		} else {

			vURLConnection = aURL.openConnection();
			vURLConnection.setConnectTimeout(aConnectionTO);

			vURLConnection.setUseCaches(false);
			// As in the https branch, this also changes the default caching of connections opened
			// later.
			vURLConnection.setDefaultUseCaches(false);
			if (((HttpURLConnection) vURLConnection).getResponseCode() != HttpsURLConnection.HTTP_OK) {
				throw new RuntimeException(((HttpURLConnection) vURLConnection).getResponseMessage());
			}
			return vURLConnection;
		}

	}

}
