/*
 * Sends one function request to an IBM i server through data queues, using the IBM Toolbox for
 * Java, and returns the reply text; it is run from the command line. The constructor prepares the
 * queue objects and builds the UIServerRequest from the function input. It also keeps aside any
 * input beyond UIServerRequest.MAX_INPUT_LENGTH and fixes the request key. work() writes the
 * request, then that overflow in blocks, to the ESTC queue, and reads reply entries from the ECTS
 * queue until a closing entry. main takes the connection, queue suffix and function from the
 * arguments and calls work once or repeatedly, or else runs a fixed load test.
 */
package Telbetix.smeui.uiserverside;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.JarLoader;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.BaseDataQueue;
import com.ibm.as400.access.DataQueue;
import com.ibm.as400.access.DataQueueEntry;
import com.ibm.as400.access.ErrorCompletingRequestException;
import com.ibm.as400.access.IllegalObjectTypeException;
import com.ibm.as400.access.KeyedDataQueue;
import com.ibm.as400.access.ObjectDoesNotExistException;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;

/**
 * Test driver per le code dati del server Loocup.
 */
public class UILoocupServerTester {

	String   iServer  = null;	
	String   iUser    = null;	
	String   iPassword= null;	
	String   iQueueSuffix = null; 	
	/**
	 * Chooses both the class of the response queue (keyed or plain) and the way readFromCtsQueue
	 * reads it.
	 */
	boolean  iIsKeyedQueuedResponse = true; 

	UIFunInputStructure iFunInput = null;
	private UIServerRequest iRequest;
	
	/**
	 * Holds the input text beyond MAX_INPUT_LENGTH characters, which work() sends as extra blocks;
	 * it stays null when the input fits.
	 */
	private String iInputRequest;

	/**
	 * Request queue that work() writes to; iCtsQueue is where the replies are read.
	 */
	private DataQueue           iStcQueue = null;	
	private BaseDataQueue       iCtsQueue = null;			 	

	private AS400 iSystem = null;	

	/**
	 * Request key, stored in the request and used as the exact-match key when reading a keyed
	 * response queue; a null or blank key becomes 15 random digits.
	 */
	String    iKey = null;

	/**
	 * Costruttore
	 * @param _server 		HOST
	 * @param _user  		USER
	 * @param _password 	PASSWORD
	 * @param _key 			chiave della richiesta (generata se vuota)
	 * @param _queuesuffix 	suffisso della coda
	 * @param _isKeyedQueuedResponse coda di risposta con chiave
	 * @param _fun_input structure of parms
	 *
	 */
	public UILoocupServerTester(String _server, String _user, 
			String _password, String _key, 
			String _queuesuffix, boolean _isKeyedQueuedResponse, 
			UIFunInputStructure _fun_input) {
		
		iKey                = _key;
		iServer             = _server;
		iUser               = _user;
		iPassword           = _password;
		iQueueSuffix        = _queuesuffix; 	
		iIsKeyedQueuedResponse = _isKeyedQueuedResponse; 
		iFunInput      = _fun_input;

		
		// imposto il logger
		try {
			// Attaches a new FileHandler on test.log to the logger set in the field initialiser,
			// which runs before this body; each construction adds one more handler.
			handler = new java.util.logging.FileHandler("test.log");
			logger.addHandler(handler);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		logger.info("Crea connessione alla coda");  
		iSystem = new AS400(iServer, iUser, iPassword);    
		// Both queue names are the fixed library path plus the suffix, so one suffix selects one
		// request queue and its matching response queue.
		iStcQueue = new DataQueue( iSystem, "/QSYS.LIB/SMEUPUIDQ.LIB/ESTC"+ iQueueSuffix +".DTAQ");         

		if(isKeyedQueuedResponse()){   
			iCtsQueue = new KeyedDataQueue ( iSystem, "/QSYS.LIB/SMEUPUIDQ.LIB/ECTS"+ iQueueSuffix+".DTAQ");  
		}
		else { 
			iCtsQueue = new DataQueue ( iSystem, "/QSYS.LIB/SMEUPUIDQ.LIB/ECTS"+ iQueueSuffix+".DTAQ");	        								
		}    

		
		// get of request
		
		String vRequestData = null;
		
		iRequest = new UIServerRequest(_fun_input);
		
		// l'input oltre i primi 25000 caratteri viene inviato a parte, a blocchi
		if (_fun_input.getInput() != null && _fun_input.getInput().length() > UIServerRequest.MAX_INPUT_LENGTH) {
			iInputRequest = _fun_input.getInput().substring(UIServerRequest.MAX_INPUT_LENGTH);
		}
		
		if (iKey == null || iKey.trim().length() == 0) {
			iKey = StringUtility.randomNumericSimple(15);
		}
		iRequest.setCodice6(iKey);
		
	}

	/**
	 * Messaggio keyed o no
	 *
	 * @return true se la coda di risposta ha la chiave
	 */
	private boolean isKeyedQueuedResponse() {
		return iIsKeyedQueuedResponse;
	}

	/**
	 * Returns the next reply entry. It returns null when the response queue does not exist or when
	 * the Toolbox read finds no entry within _wait seconds. A keyed queue is read with iKey and
	 * "EQ", so only entries carrying this request's key are taken.
	 */
	private DataQueueEntry readFromCtsQueue(int _wait) throws AS400SecurityException,
	ErrorCompletingRequestException, IOException,
	IllegalObjectTypeException, InterruptedException,
	ObjectDoesNotExistException {
		
		DataQueueEntry vRead = null;
		
		if (isKeyedQueuedResponse()) {
			if (((KeyedDataQueue)iCtsQueue).exists()) {
				logger.info("lettura da coda con chiave " + iKey);
				vRead = ((KeyedDataQueue)iCtsQueue).read(iKey, _wait,"EQ");	
			}
		}
		else {
			if (((DataQueue)iCtsQueue).exists()){
				vRead = ((DataQueue)iCtsQueue).read(_wait);
			}
		}
		return vRead;
	}

	/**
	 * Metodo principale
	 *
	 * @param _wait attesa in secondi
	 */
	synchronized public String work(int _wait) {

		// Synchronized, so main can hold the same monitor around work and wait(). Any of the
		// caught queue exceptions is printed and the text gathered so far is returned, and the
		// data-queue service is disconnected in either case.
		String vResponse = "";

	    try {

	    	if (iInputRequest != null) {
	    		// the request input is replaced by the blocks below, so it is rebuilt on each call
	    		iRequest = new UIServerRequest(iFunInput);
	    		iRequest.setCodice6(iKey);
	    	}
	    	String vRequestAsString = iRequest.toString();
			logger.info("Richiesta: " + vRequestAsString);	
			long vStart = System.currentTimeMillis();
	    	
			iStcQueue.write( vRequestAsString);
	        
	        if (iInputRequest != null) {
	        	// Rounds the block count up: with a limit of 100 and 250 extra characters, 250/100
	        	// gives 2 and the remainder of 50 adds a third block, at offsets 0, 100 and 200.
	        	int vTokenCount = iInputRequest.length()/UIServerRequest.MAX_INPUT_LENGTH;

	        	if (iInputRequest.length()  % UIServerRequest.MAX_INPUT_LENGTH != 0) vTokenCount++;
	        	
	        	int vOffset = 0; 
	        	for (int i=0; i < vTokenCount; i++) {
			        vOffset = i * UIServerRequest.MAX_INPUT_LENGTH;
			        if (vOffset + UIServerRequest.MAX_INPUT_LENGTH > iInputRequest.length()) {
			        	// The last block takes the rest of the text, which can be shorter than the
			        	// limit.
			        	iRequest.setInput(iInputRequest.substring(vOffset));
			        } else {
			        	iRequest.setInput(iInputRequest.substring(vOffset,vOffset + UIServerRequest.MAX_INPUT_LENGTH));
			        }
				    // Each block goes out as the same request, key included, with only its input
				    // replaced.
				    iStcQueue.write( iRequest.toString());
			    }
	        }

	        DataQueueEntry vRead = null;
	        String         vEntryString = null; 
	        // Collects reply entries until a read returns null or an entry starts with "FINE". The
	        // first 4 characters of every entry are dropped, and the remainder of the closing
	        // entry is still appended.
	        do {
	        	vRead = readFromCtsQueue(_wait);
	        	if (vRead == null) break;
	        	vEntryString = vRead.getString();
	        	vResponse += vEntryString.substring(4);	        	
	        } while (!StringUtility.isEmptyString(vEntryString) && !vEntryString.startsWith("FINE"));
	        
			logger.info("Risposta (" + (System.currentTimeMillis() - vStart) + " msec):" + vResponse);	
			
		} catch (AS400SecurityException vExc) {
			vExc.printStackTrace();
		} catch (ErrorCompletingRequestException vExc) {
			vExc.printStackTrace();
		} catch (IOException vExc) {
			vExc.printStackTrace();
		} catch (IllegalObjectTypeException vExc) {
			vExc.printStackTrace();
		} catch (InterruptedException vExc) {
			vExc.printStackTrace();
		} catch (ObjectDoesNotExistException vExc) {
			vExc.printStackTrace();
		}

	    
	    // Releases the data-queue connection at the end of every call.
	    iSystem.disconnectService(AS400.DATAQUEUE);
		return vResponse;
		 
	} 

	/**
	 * Root logger, so the FileHandlers the constructor adds also receive records from every other
	 * logger in the process.
	 */
	Handler handler = null;  	
	Logger logger = Logger.getLogger("");

	public static void main(String[] args) {                                                                                                                                    

		String vAS400       = null;
		String vUser        = null;         
		String vPwd         = null;

		String vQueue       = null;                    

		String vFunction    = null; 

		int    vRepeatCount       = 1;
		long   vTimeout     = 3000;
		
		// With fewer than 5 arguments, built-in connection values are used and the function stays
		// unset, which sends control to testload below.
		if((args.length<5))                                                                                     
		{
			vAS400       = "testhost.example";  
			vUser        = "TESTUSER";     
			vPwd         = "<PASSWORD>";     

			vQueue       = "TEST01";                         

			vTimeout     = 3000;
		}
		else
		{                                                                                                                             
			vAS400           = args[0];                                
			vUser            = args[1];                                
			vPwd             = args[2];                                

			vQueue           = args[3];                                

			vFunction        = args[4];    

			vRepeatCount           = 1;
		}
		// The optional sixth argument is the repeat count: 1 runs once, -1 runs forever and a
		// larger number runs that many times. An unparsable value means 1, while 0 or another
		// negative value runs nothing.
		if(args.length >= 6)                                                                                     
		{
			try {
				vRepeatCount       = Integer.parseInt(args[5]);
			}
			catch	(NumberFormatException	exc) {
				vRepeatCount       = 1;
			}
		}
		// The optional seventh argument is the pause in milliseconds between repeated runs; it is
		// 3000 when missing or unparsable.
		if(args.length >= 7)                                                                                     
		{                    
			try
			{
				vTimeout     = Long.parseLong(args[6]);
			}
			catch	(NumberFormatException	exc) {
				vTimeout     = 3000;
			}
		}
		
		try 
		{
			JarLoader.addJarDirRecursive(FileUtility.getFile("./libs"));
		} 
		catch (IOException ex) {
			ex.printStackTrace();
		}

		String vKey = StringUtility.randomNumericSimple(15);  
		if (vFunction == null) {
			testload(vAS400, vUser, vPwd, vKey, vQueue, true);
			return;
		}
		// The function text is decoded into the input structure the request is built from; every
		// run waits 600 seconds for replies, whatever the timeout argument says.
		UIFunctionDecoder vDecoder = new UIFunctionDecoder(vFunction);
		UILoocupServerTester vTester = new UILoocupServerTester(vAS400, vUser, vPwd, vKey, vQueue, true, vDecoder.getFunInput());
		if(1 == vRepeatCount)
		{
			vTester.work(600);
		}
		else if(-1 == vRepeatCount)
		{
			while(true)
			{
				// wait() needs the tester's monitor, so each run and its pause happen inside
				// synchronized (vTester); wait releases the monitor and returns after vTimeout
				// milliseconds or an earlier wake-up.
				synchronized (vTester)
				{
					vTester.work(600);
					try {
						vTester.wait(vTimeout);
					}
					catch	(InterruptedException exc)
					{
					}
				}
			}
		}
		else if(vRepeatCount > 1)
		{
			for(int vI = 0; vI < vRepeatCount; )
			{
				synchronized (vTester)
				{
					vTester.work(600);
					try {
						vTester.wait(vTimeout);
					}
					catch	(InterruptedException exc)
					{
					}
					// The counter advances only after the pause, so each of the vRepeatCount runs
					// ends with one wait.
					vI++;
				}
			}
		}
	}

	/**
	 * Sends each regular file of a fixed source folder as Base64 text inside a JA_00_05 CPY
	 * request whose K2 names a path in a fixed destination folder. It also saves the request text
	 * to a fun_<name>.txt file. A file that cannot be read is sent with empty content.
	 */
	private static void testBase64(String _server, String _user, String _password, String _key, String _queueSuffix, boolean _isKeyedQueuedResponse) {
		File[] srcList = new File("C:\\tmp\\base64test\\src").listFiles();
		for (int i = 0; i < srcList.length; i++) {
			byte[] vRetValue = new byte[0];
			try {
				
				if (srcList[i].isDirectory()) continue;
				
				vRetValue = StringUtility.encodeByteArrayToBase64(FileUtility.readFileAsByteArray(srcList[i]));
				
			} catch (IOException ex) {
				LogManager.logSYSOUT(ex);
			}
			
			UIFunInputStructure vFun = new UIFunInputStructure();
			vFun.setCompServFunMetodo("INT","JA_00_05", "CPY");
			vFun.setOggetto(2, "J1", "PATHFILE", "[K2]");

			StringBuilder b = new StringBuilder();
			b.append("K2(C:\\tmp\\base64test\\dest\\" + srcList[i].getName() + ") FILECONTENT(").append(new String(vRetValue)).append(")");

			vFun.setInput(b.toString());

			File funFile = new File("C:\\tmp\\base64test\\fun\\fun_" + srcList[i].getName() + ".txt");

			funFile.getParentFile().mkdirs();
			
			FileUtility.write(vFun.toString(), funFile);
			
			UILoocupServerTester vTester = new UILoocupServerTester(_server, _user, _password, _key, _queueSuffix, true, vFun);
			vTester.work(600);
		}
	}

	/**
	 * Times 100 sequential round trips of the same XML JA_00_46 INF.SPR request, each with a new
	 * tester and the same key, and logs the start and the total milliseconds under TEST_LOAD.
	 */
	private static void testload(String _server, String _user, String _password, String _key, String _queueSuffix, boolean _isKeyedQueuedResponse) {
		
		UIFunInputStructure vFun = new UIFunInputStructure();
		vFun.setCompServFunMetodo("XML", "JA_00_46", "INF.SPR");
		LogManager.init("TEST_LOAD", "c:\\tmp\\test_load", StringUtility.randomAlphabetic(5), "", 1, 1);
		LogManager.log("TEST_LOAD", "start");
		long t0 = System.currentTimeMillis();
		for (int i = 0; i < 100; i++) {
			UILoocupServerTester vTester = new UILoocupServerTester(_server, _user, _password, _key, _queueSuffix, true, vFun);
			vTester.work(600);
		}
		LogManager.log("TEST_LOAD", "stop: " + (System.currentTimeMillis() - t0) + "ms");
	}

}
