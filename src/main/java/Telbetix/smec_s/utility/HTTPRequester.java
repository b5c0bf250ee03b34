/*
 * Sends HTTP GET and POST requests and returns the response body as one string, saves a downloaded
 * body to a file, or packs the status, body or error text and headers into an HttpResponseData.
 * Each request opens its own URLConnection with a connect timeout, 5000 ms unless an overload
 * passes another, writes any body, then reads the status. On 200 the input stream is read;
 * otherwise the error stream is read and turned into an HTTPRequesterException with the status
 * code, except in getHttpResponseData, which stores it instead. Multipart uploads take their
 * connection, boundary and content type from MultiPartFormOutputStream. A static counter numbers
 * getFile log lines, and main drives the same calls from the command line.
 */
package Telbetix.smec_s.utility;

import Telbetix.smeui.uimainmodule.MainApplication;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.FileAlreadyExistsException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Static helpers only; no instance state is kept, so the public constructor creates nothing
 * useful.
 */
public class HTTPRequester
{

	public HTTPRequester()
	{
	}

	/**
	 * Milliseconds passed to setConnectTimeout; it bounds only opening the connection, since no
	 * read timeout is set outside main.
	 */
	public static final int CONNECTION_TIMEOUT = 5000;
	/**
	 * Manda una richiesta POST.
	 */
	public static String post(String aSite, String aParameters) throws IOException, MalformedURLException
	{
		return post(aSite, aParameters, CONNECTION_TIMEOUT);
	}

	public static String post(String aSite, String aParameters, int aConnectionTO) throws IOException, MalformedURLException
	{
		// postForm has already written and closed the body, so asking for the input stream here
		// waits for the server's answer.
		URLConnection vURLConnection = postForm(aSite, aParameters, aConnectionTO);

		InputStream inStream = null;
		BufferedReader vIn = null;
		StringBuffer vResultBuffer = null;
		try
		{
			// The status is not checked first, so an error status surfaces only as whatever
			// getInputStream throws, not as an HTTPRequesterException.
			inStream = vURLConnection.getInputStream();

			// Decodes with the platform default charset, unlike get, which follows the charset in
			// Content-Type.
			vIn = new BufferedReader(new InputStreamReader(inStream));
			vResultBuffer = new StringBuffer();
			String vInput = null;
			int vCounter = 0;
			// readLine drops line terminators, so lines are joined with nothing between them: a
			// body "a\nb" comes back as "ab".
			while (true)
			{
				vInput = vIn.readLine();
				vCounter++;
				if (vInput == null)
					break;
				vResultBuffer.append(vInput);
			}
		}
		finally
		{
			// Closing the underlying stream is enough to release it, because the reader only wraps
			// it.
			if (inStream != null)
				inStream.close();

		}
		// Reached only after a full read; an empty body gives "".
		return vResultBuffer.toString();
	}

	/**
	 * Opens the POST to aSite and writes the form aParameters in its body; the answer is read by
	 * the caller (post, or getHttpResponseData for the status too).
	 */
	public static HttpURLConnection postForm(String aSite, String aParameters, int aConnectionTO) throws IOException, MalformedURLException
	{
		// Throws MalformedURLException before any connection when aSite has bad syntax or an
		// unknown protocol.
		URL vURL = new URL(aSite);

		URLConnection vURLConnection = vURL.openConnection();
                vURLConnection.setConnectTimeout(aConnectionTO);
		vURLConnection.setDoInput(true);
		// setDoOutput(true) is needed before getOutputStream, and for HttpURLConnection it also
		// turns the default GET into POST.
		vURLConnection.setDoOutput(true);
		vURLConnection.setUseCaches(false);
		// Headers must be set before getOutputStream, which commits the request.
		vURLConnection.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		DataOutputStream urlWriter = null;
		try
		{
			urlWriter = new DataOutputStream(vURLConnection.getOutputStream());
			// writeBytes writes only the low byte of each char, so aParameters must be non-null
			// and already URL-encoded ASCII text, such as "a=1&b=x%20y".
			urlWriter.writeBytes(aParameters);
			urlWriter.flush();
		}
		finally
		{
			if (urlWriter != null)
				urlWriter.close();
		}

		// The cast assumes an http or https URL, as in getUrlConnection.
		return (HttpURLConnection) vURLConnection;
	}

	/**
	 * Passed as the last argument of writeFile in postEncodedParameters.
	 */
	private static final boolean USE_OUTPUT_STREAM = true;
	private static final boolean CHECH_CRC32 = true;
	private static final boolean CHECH_CRC32_THROW_EXCEPION = true;

	/**
	 * Alla richiesta POST può essere allegato un file singolo. Potrebbero
	 * servire più file...
	 */
	public static String post(String aSite, String aParameters, File[] aFileArrToUpload) throws IOException, MalformedURLException, HTTPRequesterException
	{
		return post(aSite, aParameters, aFileArrToUpload, CONNECTION_TIMEOUT);
	}

	public static String post(String aSite, String aParameters, File[] aFileArrToUpload, int aConnectioTO) throws IOException, MalformedURLException, HTTPRequesterException
	{
		String vRet = null;

		// The URL is built before the branch, so a malformed aSite fails here even when the
		// request falls back to the plain form post.
		URL vURL = new URL(aSite);
		// Se esistono file da allegare...
		if (aFileArrToUpload != null && aFileArrToUpload.length > 0 && aFileArrToUpload[0] != null)
		{
			// Devo trasferire file ...
			String boundary = MultiPartFormOutputStream.createBoundary();
			URLConnection vURLConnection = MultiPartFormOutputStream.createConnection(vURL);
                        vURLConnection.setConnectTimeout(aConnectioTO);
			vURLConnection.setRequestProperty("Accept", "*/*");
			// The same boundary string goes into the header and into the stream, so the server can
			// split the parts.
			vURLConnection.setRequestProperty("Content-Type",
					MultiPartFormOutputStream.getContentType(boundary));
			// set some other request headers...
			vURLConnection.setRequestProperty("Connection", "Keep-Alive");
			vURLConnection.setRequestProperty("Cache-Control", "no-cache");
			MultiPartFormOutputStream out = null;

			try
			{
				out = new MultiPartFormOutputStream(vURLConnection.getOutputStream(), boundary);

				String vParName = null;
				String vParvalue = null;
				// Counts "=" characters. "a=1" gives 1 and becomes field a with value "1";
				// "a=1&b=2" or "k=a=b" gives 2 and all of it goes into field "pars"; "" gives 0
				// and "pars" is written with "".
				int vNumParams = aParameters == null ? 0 : StringUtility.countMatches(aParameters, "=");
				// Un solo parametro KEY=VALUE viene scritto come campo a sé, altrimenti tutto finisce in "pars"
				if (aParameters != null && vNumParams == 1)
				{
					// Splits at the first "=", trimming both sides, so " a = 1 " gives name "a"
					// and value "1".
					vParName = aParameters.substring(0, aParameters.indexOf("=")).trim();
					vParvalue = aParameters.substring(aParameters.indexOf("=") + 1).trim();
				}
				if(vParName != null)
					out.writeField(vParName, vParvalue);
				else
					out.writeField("pars", aParameters);
				// Only the first file is sent, always under field name WTX_FILE and declared as
				// application/pdf, whatever its real type.
				out.writeFile("WTX_FILE", "application/pdf", aFileArrToUpload[0]);
			}
			finally
			{
				// The stream is closed before the status is read, so the whole body has been
				// handed to the connection first.
				if (out != null)
					out.close();

			}

			// Legge la risposta...

			if (((HttpURLConnection) vURLConnection).getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				// Any status other than exactly 200, including other 2xx codes, takes this path.
				BufferedReader errStream = null;
				try
				{
					StringBuffer vBuff = new StringBuffer();
					// errorStreamOf never returns null, so a missing error body reads as an empty
					// string.
					errStream = new BufferedReader(new InputStreamReader(errorStreamOf((HttpURLConnection) vURLConnection)));
					String line = "";
					while ((line = errStream.readLine()) != null)
					{
						vBuff = vBuff.append(line);
					}

					// The joined error body is turned into a message and thrown with the status
					// code; finally closes the reader before the exception leaves.
					String message = HTTPRequesterException.getMessageFromHTTPResponse(vBuff.toString());
					HTTPRequesterException ex = new HTTPRequesterException(message, ((HttpURLConnection) vURLConnection).getResponseCode());
					throw ex;
				}
				finally
				{
					if(errStream != null)
						errStream.close();
				}

			}

			BufferedReader inStream = null;

			try
			{
				StringBuffer vBuff = new StringBuffer();
				// The success body is read with the default charset and its lines are joined
				// without separators.
				inStream = new BufferedReader(new InputStreamReader(
						vURLConnection.getInputStream()));
				String line = "";
				while ((line = inStream.readLine()) != null)
				{
					vBuff = vBuff.append(line);
				}

				vRet = vBuff.toString();
			}
			finally
			{
				if(inStream != null)
					inStream.close();
			}

		}
		else
			vRet = post(aSite, aParameters);

		// Holds either the multipart answer or the plain post answer.
		return vRet;
	}


        /**
	 * Alla richiesta POST possono essere allegati uno o più file.
         *
         * I parametri vengono scritti come campi codificati.
	 *
         * @param aSite Indirizzo da chiamare
         * @param aParameters parametri come coppie chiave/valore
         * @param aFileArrToUpload array di file
         * @return risposta del server
	 */
	public static String postEncodedParameters(String aSite, Properties aParameters, File[] aFileArrToUpload) throws IOException, MalformedURLException, HTTPRequesterException
	{
            return postEncodedParameters(aSite, aParameters, aFileArrToUpload, CONNECTION_TIMEOUT);
        }

	public static String postEncodedParameters(String aSite, Properties aParameters, File[] aFileArrToUpload, int aConnectionTO) throws IOException, MalformedURLException, HTTPRequesterException
	{
		// Stays null when there are neither parameters nor files: "&&" binds tighter than "||", so
		// a non-null Properties alone is enough to send, and with neither no request is made.
		String vRet = null;

		URL vURL = new URL(aSite);
		// Se esistono parametri o file da allegare...
		if (aParameters != null || aFileArrToUpload != null && aFileArrToUpload.length > 0)
		{
			// Devo trasferire parametri e file ...
			String boundary = MultiPartFormOutputStream.createBoundary();
			URLConnection vURLConnection = MultiPartFormOutputStream.createConnection(vURL);
                        vURLConnection.setConnectTimeout(aConnectionTO);
			vURLConnection.setRequestProperty("Accept", "*/*");
			vURLConnection.setRequestProperty("Content-Type",
					MultiPartFormOutputStream.getContentType(boundary));
			// set some other request headers...
			vURLConnection.setRequestProperty("Connection", "Keep-Alive");
			vURLConnection.setRequestProperty("Cache-Control", "no-cache");
			MultiPartFormOutputStream multiPartOutputStream = null;

			try
			{
				multiPartOutputStream = new MultiPartFormOutputStream(vURLConnection.getOutputStream(), boundary);

                                // Ora deve scrivere i parametri...
                                if(aParameters != null)
                                {
                                    String vParName = null;
                                    String vParvalue = null;
                                    // keys() lists only the entries stored directly in this
                                    // Properties, not its defaults, in no fixed order; the cast
                                    // needs every key to be a String.
                                    Enumeration keys = aParameters.keys();
                                    while(keys.hasMoreElements())
                                    {
                                        vParName = (String)keys.nextElement();
                                        // getProperty returns the default "" also when the stored
                                        // value is not a String.
                                        vParvalue = aParameters.getProperty(vParName, "");
                                        // Each pair becomes its own encoded field, unlike the
                                        // single-string post, which packs several pairs into
                                        // "pars".
                                        multiPartOutputStream.writeEncodedField(vParName, vParvalue);
                                    }
                                }

				// Two or more files are named WTX_FILE0, WTX_FILE1 and so on; exactly one keeps
				// the plain name WTX_FILE, as in the other multipart post.
				if(aFileArrToUpload != null && aFileArrToUpload.length > 1)
				{
					for(int i = 0;i < aFileArrToUpload.length; i++)
						multiPartOutputStream.writeFile("WTX_FILE" + i, "application/pdf", aFileArrToUpload[i], USE_OUTPUT_STREAM);
				}
				else if(aFileArrToUpload != null && aFileArrToUpload.length == 1)
					multiPartOutputStream.writeFile("WTX_FILE", "application/pdf", aFileArrToUpload[0], USE_OUTPUT_STREAM);
			}
			finally
			{
				if (multiPartOutputStream != null)
					multiPartOutputStream.close();
			}

			// Legge la risposta...

			if (((HttpURLConnection) vURLConnection).getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				// Same error handling as the multipart post: the error body becomes the message of
				// an HTTPRequesterException with the status code.
				BufferedReader errStream = null;
				try
				{
					StringBuffer vBuff = new StringBuffer();
					errStream = new BufferedReader(new InputStreamReader(errorStreamOf((HttpURLConnection) vURLConnection)));
					String line = "";
					while ((line = errStream.readLine()) != null)
					{
						vBuff = vBuff.append(line);
					}

					String message = HTTPRequesterException.getMessageFromHTTPResponse(vBuff.toString());
					HTTPRequesterException ex = new HTTPRequesterException(message, ((HttpURLConnection) vURLConnection).getResponseCode());
					throw ex;
				}
				finally
				{
					if(errStream != null)
						errStream.close();
				}

			}

			BufferedReader inStream = null;

			try
			{
				StringBuffer vBuff = new StringBuffer();
				inStream = new BufferedReader(new InputStreamReader(
						vURLConnection.getInputStream()));
				String line = "";
				while ((line = inStream.readLine()) != null)
				{
					vBuff = vBuff.append(line);
				}

				vRet = vBuff.toString();
			}
			finally
			{
				if(inStream != null)
					inStream.close();
			}

		}

		// null when nothing was sent, otherwise the response lines joined without separators.
		return vRet;
	}


	/**
	 * Lancia una GET passando opzionalmente dei parametri
	 */
	public static String get(String aSite, String aParameters) throws IOException, MalformedURLException, HTTPRequesterException
	{
		return get(aSite, aParameters, CONNECTION_TIMEOUT);
	}


	public static String get(String aSite, String aParameters, int aConnectionTO) throws IOException, MalformedURLException, HTTPRequesterException
	{
		// The request is sent only by the getResponseCode call below; getUrlConnection just opens
		// the connection object.
		HttpURLConnection vURLConnection = getUrlConnection(aSite, aParameters, aConnectionTO);

		if (vURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
		{
			InputStream innStream = null;

			try
			{
				innStream = vURLConnection.getInputStream();
				// Reads the charset from Content-Type: "text/html; charset=UTF-8" has no ";" after
				// it, so "UTF-8" is taken to the end; "text/xml; charset=ISO-8859-1; x=y" stops at
				// the next ";". The match is case-sensitive, and an unknown or quoted name makes
				// Charset.forName throw.
				String ct = vURLConnection.getContentType();
				Charset charset = null;
				if (ct != null)
				{
					int pos = ct.indexOf("charset=");
					if (pos >= 0)
					{
						int p2 = ct.indexOf(";", pos);
						// The search starts at pos, so a ";" before "charset=" is ignored.
						if( p2 >0)
							charset = Charset.forName(ct.substring(pos + 8, p2));
						else
							charset = Charset.forName(ct.substring(pos + 8));
					}
				}

				BufferedReader vIn = null;
				if (charset != null)
					vIn = new BufferedReader(new InputStreamReader(innStream, charset));
				else
					vIn = new BufferedReader(new InputStreamReader(innStream));

				StringBuffer vResultBuffer = new StringBuffer();
				String vInput = null;
				int vCounter = 0;
				// Lines are joined without separators, as in post.
				while (true)
				{
					vInput = vIn.readLine();
					vCounter++;
					if (vInput == null)
						break;
					vResultBuffer.append(vInput);
				}
				// Returning inside try still runs finally, which closes the stream.
				return vResultBuffer.toString();

			}
			finally
			{
				if(innStream != null)
					innStream.close();
			}
		}
		else // Se non riesco recupero l'errore
		{
			// Non-200 answers are never returned as text; the error body only feeds the exception
			// message.
			BufferedReader errStream = null;

			try
			{
				errStream = new BufferedReader(new InputStreamReader(errorStreamOf(vURLConnection)));
				StringBuffer vBuff = new StringBuffer();
				String line = "";
				while ((line = errStream.readLine()) != null)
				{
					vBuff = vBuff.append(line);
				}

				String message = HTTPRequesterException.getMessageFromHTTPResponse(vBuff.toString());
				HTTPRequesterException ex = new HTTPRequesterException(message, vURLConnection.getResponseCode());
				throw ex;
			}
			finally
			{
				if(errStream != null)
					errStream.close();
			}

		}

	}

	public static HttpResponseData getHttpResponseData(String aSite, String aParameters, int aConnectionTO) throws IOException, MalformedURLException, HTTPRequesterException
	{
		// Opens a GET connection with the parameters in the query and reads it like an already
		// opened one.
		return getHttpResponseData(getUrlConnection(aSite, aParameters, aConnectionTO));
	}

	/**
	 * The same for a connection already opened (a POST whose body is written).
	 */
	public static HttpResponseData getHttpResponseData(HttpURLConnection vURLConnection) throws IOException
	{
		// Unlike get, a non-200 status does not throw; the outcome is stored in the returned
		// object.
		HttpResponseData vResponseData = new HttpResponseData();
		// getResponseCode sends the request if it has not gone out yet, so this works for a bare
		// GET connection as well as for a POST from postForm.
		vResponseData.setResponseCode(vURLConnection.getResponseCode());
		if (vURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
		{
			InputStream innStream = null;

			try
			{
				innStream = vURLConnection.getInputStream();
				String ct = vURLConnection.getContentType();
				Charset charset = null;
				if (ct != null)
				{
					int pos = ct.indexOf("charset=");
					if (pos >= 0)
					{
						int p2 = ct.indexOf(";", pos);
						if( p2 >0)
							charset = Charset.forName(ct.substring(pos + 8, p2));
						else
							charset = Charset.forName(ct.substring(pos + 8));
					}
				}

				BufferedReader vIn = null;
				if (charset != null)
					vIn = new BufferedReader(new InputStreamReader(innStream, charset));
				else
					vIn = new BufferedReader(new InputStreamReader(innStream));

				StringBuffer vResultBuffer = new StringBuffer();
				String vInput = null;
				int vCounter = 0;
				while (true)
				{
					vInput = vIn.readLine();
					vCounter++;
					if (vInput == null)
						break;
					vResultBuffer.append(vInput);
				}
				vResponseData.setResponse(vResultBuffer.toString());
			}
			finally
			{
				if(innStream != null)
					innStream.close();
			}
		}
		else // Se non riesco recupero l'errore
		{
			BufferedReader errStream = null;

			try
			{
				errStream = new BufferedReader(new InputStreamReader(errorStreamOf(vURLConnection)));
				StringBuffer vBuff = new StringBuffer();
				String line = "";
				while ((line = errStream.readLine()) != null)
				{
					vBuff = vBuff.append(line);
				}

				String message = HTTPRequesterException.getMessageFromHTTPResponse(vBuff.toString());
				// The raw joined error body is stored, not the parsed message.
				vResponseData.setError(vBuff.toString());
			}
			finally
			{
				if(errStream != null)
					errStream.close();
			}
		}
		// Headers are stored in both branches; getHeaderFields includes the status line under the
		// null key.
		vResponseData.setHeaders(vURLConnection.getHeaderFields());
		return vResponseData;
	}

	/**
	 * Returns an unconnected HttpURLConnection with the connect timeout and caching set; the first
	 * getResponseCode or getInputStream call sends the request.
	 */
	public static HttpURLConnection getUrlConnection(String aSite, String aParameters, int aConnectionTO) throws IOException, MalformedURLException, HTTPRequesterException
	{
		URL vURL = null;

		if (aParameters != null && !aParameters.equals(""))
		{
			// Only spaces are changed, to "+"; other characters must already be encoded: "q=a b"
			// becomes "?q=a+b".
			if(aParameters.indexOf(" ") > -1)
				aParameters = StringUtility.replace(aParameters, " ", "+");

			// A "?" is always added, so aSite is expected to carry no query of its own.
			vURL = new URL(aSite + "?" + aParameters);
		}
		else
			vURL = new URL(aSite);

		URLConnection vURLConnection = vURL.openConnection();
		vURLConnection.setConnectTimeout(aConnectionTO);
		vURLConnection.setUseCaches(false);
		// The cast throws ClassCastException for a URL whose protocol is not http or https.
		return (HttpURLConnection) vURLConnection;
	}




	/**
	 * Counter that tags the log lines of one getFile call so its start and end lines can be
	 * matched.
	 */
	private static int id = 0;

	private static int getId()
	{
		// Post-increment: the first call returns 0, the next 1, and so on.
		return id++;
	}

        /**
         * Scarica la risorsa nel file indicato.
         * In caso di errore il messaggio viene letto dal corpo della risposta.
         */
        public static File getFile(String aSite, String aParameters, File aOutputFile) throws IOException, MalformedURLException, HTTPRequesterException
        {
            return getFile(aSite, aParameters, aOutputFile, CONNECTION_TIMEOUT);
        }
	/**
	 * Scarica la risorsa nel file indicato.
	 * In caso di errore il messaggio viene letto dal corpo della risposta.
	 */
	public static File getFile(String aSite, String aParameters, File aOutputFile, int aConnectionTO) throws IOException, MalformedURLException, HTTPRequesterException
	{
		URL vURL = null;

		// Builds the query the same way as getUrlConnection, with spaces turned into "+".
		if (aParameters != null && !aParameters.equals(""))
		{
			if(aParameters.indexOf(" ") > -1)
				aParameters = StringUtility.replace(aParameters, " ", "+");

			vURL = new URL(aSite + "?" + aParameters);
		}
		else
			vURL = new URL(aSite);

		// This local shadows the static field and keeps the number for both log lines of this
		// call.
		int id = getId();

		// Log target depends on MainApplication.SERVER; getCanonicalPath can throw IOException
		// before any request is made.
		LogManager.debug(MainApplication.SERVER ? LogManager.LOGGER.SERVICEPROVIDER : LogManager.LOGGER.ALL, "HTTPRequester.getFile(ID="+ id +" URL=" + vURL + ", " + aOutputFile.getCanonicalPath());
		// The elapsed time logged later covers connecting and downloading, not the checksum check,
		// since t1 is taken before it.
		long t0 = System.currentTimeMillis();

		URLConnection vURLConnection = vURL.openConnection();
		vURLConnection.setConnectTimeout(aConnectionTO);
		vURLConnection.setUseCaches(false);
		vURLConnection.setDefaultUseCaches(false);


		BufferedInputStream in = null;
		FileOutputStream fout = null;

		// getResponseCode sends the request; only exactly 200 leads to a download.
		if (((HttpURLConnection) vURLConnection).getResponseCode() == HttpURLConnection.HTTP_OK)
		{
			String crc32checksum = null;
			try
			{
				long byteReaded = 0;
				long contentLength = ((HttpURLConnection) vURLConnection).getContentLength();

				// The expected checksum comes from this response header and is null when the
				// server omits it.
				crc32checksum = ((HttpURLConnection) vURLConnection).getHeaderField("X-file-CRC32checksum");

				in = new BufferedInputStream(vURLConnection.getInputStream());
				if(aOutputFile.exists())
				{
				}
				// FileOutputStream creates the file or truncates an existing one.
				fout = new FileOutputStream(aOutputFile);

				// Copies in chunks of up to 1 MiB (1048576 bytes); read may return fewer bytes, so
				// only len bytes are written each time.
				int bufsize = 1024 * 1024;
				final byte data[] = new byte[bufsize];
				int len = 0;
				while ((len = in.read(data, 0, bufsize)) != -1)
				{
					fout.write(data, 0, len);
					byteReaded += len;
				}
				fout.flush();
			}
			catch(FileAlreadyExistsException e)
			{
				LogManager.warn(MainApplication.SERVER ? LogManager.LOGGER.SERVICEPROVIDER : LogManager.LOGGER.ALL, e.getMessage(), e);
			}
			finally
			{
				// Chiudo sempre lo stream!
				if (in != null)
					in.close();
				if (fout != null)
					fout.close();
			}

			long t1 = System.currentTimeMillis();
			// Runs after both streams are closed, so the file on disk is complete when it is
			// checked.
			HTTPRequesterUtility.checkCrc32Cheksum(crc32checksum, aOutputFile);
			LogManager.info(MainApplication.SERVER ? LogManager.LOGGER.SERVICEPROVIDER : LogManager.LOGGER.ALL, "HTTPRequester.getFile ID="+ id +"- completata lettura risorsa ms=" + (t1 - t0));
			// Returns the same File object the caller passed in.
			return aOutputFile;
		}
		else // Se non riesco recupero l'errore
		{
			BufferedReader err = null;
			StringBuffer vBuff = new StringBuffer();
			try
			{
				// A non-200 answer writes no file; its error body becomes the exception message.
				err = new BufferedReader(new InputStreamReader(errorStreamOf((HttpURLConnection) vURLConnection)));
				String line = "";
				while ((line = err.readLine()) != null)
				{
					vBuff = vBuff.append(line);
				}
				String message = HTTPRequesterException.getMessageFromHTTPResponse(vBuff.toString());
				HTTPRequesterException ex = new HTTPRequesterException(message, ((HttpURLConnection) vURLConnection).getResponseCode());
				throw ex;
			}
			finally
			{
				if(err != null)
					err.close();
			}
		}
	}

        /**
         * The argument count picks the request: none gives a GET to a built-in local URL, one a
         * GET of that URL, two a method and URL, three a method, URL and file, four or five a URL
         * built from protocol, port, service, function and optionally a user.
         */
        public static void main(String[] args)
        {
                String vMetodo = null;
                String vUrl = null;
                String vParams = "";
                String vFile = null;

		if(args == null || args.length == 0)
		{
			vMetodo = "GET";
			vUrl = "http://localhost:8000/CommandService?fun=F(EXD;*SCO;) 1(AR;ART;A01) G(NFI)&codcon=_DEFAULT";
		}
		if(args != null && args.length == 1)
		{
			vMetodo = "GET";
			vUrl = args[0];
		}
                if(args != null && args.length == 2)
                {
                        vMetodo = args[0];
                        vUrl = args[1];
			// When the first of two arguments is itself a URL, the second is taken as a user and
			// appended as a webgateuser parameter.
			if(StringUtility.startsWith(vMetodo, "http", true))
			{
				vMetodo = "GET";
				vUrl = args[0] + "&webgateuser=" + args[1];
			}
                }
                if(args != null && args.length == 3)
                {
                        vMetodo = args[0];
                        vUrl = args[1];
                        vFile = args[2];
                }
		if(args != null && args.length == 4)
		{
			vMetodo = "GET";
			// argomenti: protocollo porta servizio funzione
			String protocol = removeQuote(args[0]);
			String port = removeQuote(args[1]);
			String service = removeQuote(args[2]);
			String fun = removeQuote(args[3]);
			vUrl = protocol + "://localhost:" + port + "/" + service + "?fun=" + fun +"&codcon=_DEFAULT";
		}
		if(args != null && args.length == 5)
		{
			vMetodo = "GET";
			// argomenti: protocollo porta servizio funzione utente
			String protocol = removeQuote(args[0]);
			String port = removeQuote(args[1]);
			String service = removeQuote(args[2]);
			String fun = removeQuote(args[3]);
			String webgateuser = removeQuote(args[4]);
			vUrl = protocol + "://localhost:" + port + "/" + service + "?fun=" + fun +"&codcon=_DEFAULT&webgateuser=" + webgateuser;
 		}

                try
                {
			// Ricostruisce l'URL codificando i valori dei parametri
			String url = null;
			// A "?" at index 0 is treated as no query, and the URL is kept as it is.
			int pos = vUrl.indexOf("?");
			if(pos > 0)
			{
				int parmNum = 0;
				url = vUrl.substring(0, pos);
				// The leading "&" makes the first piece empty, which the check below skips, so
				// every real pair is handled the same way.
				String p = "&" + vUrl.substring(pos + 1);
				String[] params = p.split("&");
				for(int i=0;i < params.length;i++)
				{
					String keyValue = params[i];
					if(keyValue.length() == 0)
						continue;
					// Only pairs that split into exactly two pieces keep a value, URL-encoded as
					// UTF-8: "fun=a b" becomes "fun=a+b". A bare key, or a value holding "=", is
					// written as "key=" alone, and keys are never encoded.
					String[] k = keyValue.split("=");
					if(parmNum == 0)
						url = url + "?";
					else
						url = url + "&";
					parmNum++;
					url = url + k[0] + "=";
					if(k.length == 2)
						url = url + URLEncoder.encode(k[1], "UTF-8");
				}
			}
			else
				url = vUrl;

			vUrl = url;

			// GET uses 500 ms connect and read timeouts and requests only the status; the body is
			// not printed.
			if("GET".equals(vMetodo))
			{
				URL vURL = new URL(vUrl);
				URLConnection vURLConnection = vURL.openConnection();
				vURLConnection.setConnectTimeout(500);
				vURLConnection.setUseCaches(false);
				vURLConnection.setReadTimeout(500);
				((HttpURLConnection) vURLConnection).getResponseCode();
			}

                        // A separate if, so after a GET none of the branches below run.
                        if("GETFILE".equals(vMetodo))
                        {
                                File f = new File(vFile);
                                if(f.exists())
                                        throw new RuntimeException("Attenzione il file " + vFile + " esiste!");
                            // vParams is always "", so all parameters travel in the rebuilt URL.
                            System.out.println(getFile(vUrl, vParams, f));
                        }
                        else if("POST".equals(vMetodo))
                        {
                                // Sends an empty form body.
                                System.out.println(post(vUrl, vParams));
                        }
                        else if("POSTFILE".equals(vMetodo))
                        {
                                    File f = new File(vFile);
                                    if(!f.exists())
                                            throw new RuntimeException("Il file " + vFile + " non esiste!");
                                // With vParams "" the multipart post counts no "=" and writes an
                                // empty "pars" field before the file.
                                File[] fl = {f};
                                System.out.println(post(vUrl, vParams, fl));
                        }
                }
				catch (MalformedURLException ex)
                {
                }
                catch (IOException e)
                {
                    // I/O and HTTP failures are printed as stack traces rather than thrown on.
                    e.printStackTrace();
		}
		catch (HTTPRequesterException e)
                {
                    e.printStackTrace();
                }

        }

	/**
	 * Trims, then drops one double quote at either end: "\"http\"" gives http, "\"x" gives x, and
	 * null gives "".
	 */
	private static String removeQuote(String string)
	{
		if(string == null)
			return "";
		String result = string.trim();
		if(StringUtility.startsWith(result, "\"") && StringUtility.endsWith(result,"\""))
			result = result.substring(1,result.length()-1);
		else if(StringUtility.startsWith(result, "\""))
			result = result.substring(1);
		else if(StringUtility.endsWith(result,"\""))
			result = result.substring(0,result.length()-1);
		return result;
	}

	/** The error stream of the connection; an empty stream when the answer has no body. */
	private static InputStream errorStreamOf(HttpURLConnection aConnection)
	{
		InputStream vErr = aConnection.getErrorStream();
		// An empty stream lets the callers' read loops end at once with "", so the message is
		// built from an empty body.
		return vErr != null ? vErr : InputStream.nullInputStream();
	}

	private static void test()
	{
		try
		{
			// get adds "?" plus the parameters, so this call and the next request the same URL in
			// two ways.
			String vRet = get("http://demo.vendor.example/services/OpenService", "wsdl");
			LogManager.logSYSOUT("Risposta: " + vRet);

			vRet = get("http://demo.vendor.example/services/OpenService?wsdl", "");
			LogManager.logSYSOUT("Risposta: " + vRet);

			vRet = post("http://maps.googleapis.com/maps/api/geocode/xml?address=1+Via+Esempio,+Citta,+Italy&sensor=true", "");
			LogManager.logSYSOUT("Risposta: " + vRet);

			// The file is written to a fixed local path; the returned File is not used.
			getFile("http://www.vendor.example/images/logo.png", "", new File("C:\\Users\\utente\\AppData\\Roaming\\logo.png"));
			LogManager.logSYSOUT("Risposta: " + vRet);

		}
		catch (MalformedURLException ex)
		{
			// Each failure is logged and the remaining calls are skipped.
			LogManager.error(ex);
		}
		catch (IOException ex)
		{
			LogManager.error(ex);
		}
		catch (HTTPRequesterException ex)
		{
			LogManager.error(ex);
		}
	}
}
