/*
 * Load-tests a provider from several threads. main reads testprovider.properties under
 * APPDATA/Loocup/test and starts numconnessioni threads. Each constructor authenticates with a
 * POST to /AuthenticateService and keeps the connection code, hash key and a clock offset taken
 * from the reply's Oggetto element. run then sends one signed GET to /XMLService per second for as
 * long as the control file named by fileTest exists.
 */
package Telbetix.provider.test;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.HTTPRequester;
import Telbetix.smec_s.utility.HTTPRequesterException;
import Telbetix.smec_s.utility.PropsUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uiresource.utility.UIResourceUtility;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.Stack;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Classe di test del provider.
 * In base al file testprovider.properties (cartella Loocup/test)
 * apre n connessioni parallele inviando ad XMLService chiamate
 * finche' esiste il file di test.
 */
public class TestProvider extends Thread {
	public static void main(String[] args) {
		File propsFile = new File(FileUtility.getAPPDATAPath() + File.separator +"Loocup"+File.separator+"test"+File.separator+
				"testprovider.properties");
		Properties p = null;
		try {
			// If loading fails, p stays null and no thread starts.
			p = PropsUtility.load(propsFile);
		} catch (Exception exc) {
			p = null;
		}

		if (p != null) {
			String numConnStr = p.getProperty("numconnessioni");
			int numTester = 1;
			try {
				// A missing or non-numeric value, including null, falls back to one thread.
				numTester = Integer.parseInt(numConnStr);
			} catch (Exception e) {
				numTester = 1;
			}
			String name = p.getProperty("testname");
			if (name == null || name.length() <= 0)
				name = "TestProvider";

			for (int i = 0; i < numTester; i++) {
				// Thread ids run from 1 to numTester and are appended to the name, so the threads
				// are named TestProvider1, TestProvider2 and so on.
				TestProvider t = new TestProvider(name, i + 1, p);
				t.start();
			}
		}
	}

	private int id = 0;
	
	//dati per il codice connessione
	private String codice;
	private String hashKey;
	private String providerTime;
	private String urlProvider; 
	private String fileTest;
	long deltaT = 0;
	
	/** Si autentica al provider e ricava i dati del codice connessione */
	TestProvider(String name, int id, Properties p) {
		super(name + id);
		this.id = id;

		urlProvider = p.getProperty("url");
		fileTest =  p.getProperty("fileTest");
		String system = p.getProperty("system");
		String user = p.getProperty("user");
		String pwd = p.getProperty("pwd");
		String env = p.getProperty("env");
		String xmltimeout = p.getProperty("xmltimeout");
		
		try {
			String vResult = HTTPRequester.post(urlProvider + "/AuthenticateService", "server=" + system + "&usr=" + URLEncoder.encode(user, "UTF-8") + "&pwd=" + URLEncoder.encode(pwd, "UTF-8") + "&env=" + env + "&xmltimeout=" + xmltimeout);
			// t0 is read after the reply arrives, and deltaT is t0 minus the ProviderTime it
			// returned.
			long t0 = System.currentTimeMillis();
			System.out.println("Esito connessione:" + vResult);
			Document d = UIXmlUtilities.buildDocumentFromXmlString(vResult);
			Element e = d.getRootElement().element("Oggetto");
			codice = e.attributeValue("Codice");
			hashKey = e.attributeValue("J8_HASH_KEY");
			providerTime = e.attributeValue("ProviderTime");
			deltaT =  t0 - Long.parseLong(providerTime);
		} catch (IOException | NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The formatter is a per-instance field, so each thread formats with its own SimpleDateFormat.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd;HHmmss.SSS"); 
	
	
	/** RUN  */
	@Override
	public void run() {
		if (codice == null)
			return;
		while (isActive()) {
			try {
				Date date = new Date(System.currentTimeMillis());
				// The call text embeds this thread's id, sized to 2 characters, and the current
				// date and time, so each request can be told apart in the log.
				String fun = "F(EXB;B\u00a3SER_01;XXX.T" + StringUtility.toSizedString(id, 2) + ") 1(;"+sdf.format(date)+")";
				long timestamp = System.currentTimeMillis() + deltaT;
				// The hash covers hashKey, codice, fun and this timestamp, so the request must
				// send exactly the same timestamp and fun.
				String hash = UIResourceUtility.getHashXmlServlet(hashKey, codice, fun, "" + timestamp);
				String parameters = "fun=" + URLEncoder.encode(fun, "UTF-8") +"&codcon=" + codice +
						"&timestamp=" + timestamp + "&hash=" + hash +
						"&delay=40";

				System.out.println("id: " + id  + " request: " + fun);
				String response = HTTPRequester.get(urlProvider + "/XMLService", parameters);
				System.out.println("id: " + id  + " response: " + response);
			} catch (IOException | HTTPRequesterException e1) {
				e1.printStackTrace();
				// Any request failure ends the whole JVM, which stops every tester thread.
				System.exit(-1);
			}
			
			try {
				// An interrupt is only logged and the loop continues.
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Determina se il worker Thread è attivo controllando la presenza di un determinato file
	 */
	private boolean isActive() {
		// The file is checked before every request; deleting it stops each thread after its
		// current request.
		File f = new File(FileUtility.getAPPDATAPath(), "Loocup" + File.separator + "test" + File.separator + fileTest);
		if (f.exists()) {
			System.out.println("Il test prosegue. Per interrompere eliminare il file " + f.getAbsolutePath());
			return true;
		}
		return false;
	}

	/**
	 * Keeps at most 10 values by removing the bottom element once the size passes 10. After
	 * pushing 0..99 the stack holds 90..99, which are printed top-down from index 9 (99) to index
	 * 0 (90).
	 */
	private void testStack() {
		Stack<Integer> st = new Stack<Integer>();
		for (int i = 0; i < 100; i++) {
			st.push(new Integer(i));
			if (st.size() > 10) {
				Integer removed = st.remove(0);
				System.out.println("Rimosso:" + removed);
			}
		}
		for (int i = st.size()-1; i > -1; i--) {
			System.out.println("st(" + i + ")= " + st.elementAt(i));
		}
		
		Iterator iterator = st.iterator();
		while (iterator.hasNext()) {
			Integer integer = (Integer) iterator.next();
		}

	}
}
