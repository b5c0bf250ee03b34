/*
 * Connects the client to an Asup server over JSON socket requests, and runs queue, program-call,
 * ping, sign-on, sign-off and password operations for the current session. connectToServer signs
 * on through a small state loop and stores an AsupConnectionObject, holding the session's
 * JsonSocketClient, as the base class's connection object. The other operations read that object
 * through getConnectionObject, build a request bean with the session ID as connection key, and
 * send it on the stored socket through sendRequest. sendRequest stamps the message type, splits
 * unlimited queue reads into short polls, and after an I/O failure on the session's socket signs
 * on again on a new socket and resends the request once. Queue names that are created or preloaded
 * go into the connection object's registry, and deleting or unloading a queue removes its name.
 */
package Telbetix.smec_s.net.asup;

import Telbetix.smec_s.businnesObj.datses.GestoreDatSes;
import Telbetix.smec_s.businnesObj.inzjac.InzjacManager;
import Telbetix.smec_s.net.AbstractConnectionObject;
import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.net.ChangePasswordException;
import Telbetix.smec_s.net.CheckConnectionException;
import Telbetix.smec_s.net.NetBaseObject;
import Telbetix.smec_s.net.NetCommunicationException;
import Telbetix.smec_s.net.NetServerConnectionFailedException;
import Telbetix.smec_s.net.as400.AS400ChangePasswordDialog;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.MainApplication;

import com.ibm.as400.access.CharConverter;
import com.telbetix.asup.comobj.AbstractRequestBean;
import com.telbetix.asup.comobj.ChgpwdRequestBean;
import com.telbetix.asup.comobj.PgmcRequestBean;
import com.telbetix.asup.comobj.PingRequestBean;
import com.telbetix.asup.comobj.QueueRequestBean;
import com.telbetix.asup.comobj.SignoffRequestBean;
import com.telbetix.asup.comobj.SignonRequestBean;
import com.telbetix.asup.comobj.json.JsonHelper;

import java.awt.Frame;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Every session operation uses the single connection object held by the base class:
 * getConnectionObject takes no argument, so aSessionID is only sent to the server as the
 * connection key.
 */
public class JsonAsupNetServer extends AbstractNetServer {
	
	/**
	 * States of the connectToServer loop: FINISHED ends it, VALIDATE sends a sign-on with the
	 * current values, and PROMPT shows the credentials dialog.
	 */
	private static final int FINISHED=0;
	private static final int VALIDATE=1;
	private static final int PROMPT=2;
	
	private static final int JSON_PORT = 8472;
	
	private static final String SignonRequestBean=null;
	
	@SuppressWarnings("unused")
	private String iAsupServerAddress;

	/* (non-Javadoc)
	 * @see net.AbstractNetServer#releaseResources(java.lang.String)
	 */
	@Override
	public void releaseResources(String aSessionID) {
		
		// Only writes a log line; the session's socket and the queue registry are left as they
		// are.
		LogManager.logSYSOUT("JsonAsupNetServer: releaseResource");
	}

	/* (non-Javadoc)
	 * @see net.AbstractNetServer#createQueue(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public boolean createQueue(String aSessionID,String aLib,
			String aQueueName,
			String aQueueDescription) {
		
		// A null connection object means no sign-on has stored one, so no request is sent and the
		// method returns false.
		AsupConnectionObject connectionObject=(AsupConnectionObject)getConnectionObject();
		boolean vResult=false;
		if(connectionObject!=null){
			
			QueueRequestBean vRequest=new QueueRequestBean();
			vRequest.setOperation("CRTQUE");
			vRequest.setConnectionKey(aSessionID);
			
			vRequest.setLibrary(aLib);
			vRequest.setQueueName(aQueueName);
			vRequest.setQueueDescription(aQueueDescription);
			
			try {
				// Runs on the session's socket, so an I/O failure here can trigger sendRequest's
				// sign-on-and-resend before anything reaches the catch blocks below.
				QueueRequestBean vResponse=(QueueRequestBean)sendRequest(connectionObject.getSocketClient(), vRequest,-1);
				if(vResponse.isReturnedReceipt()){
					LogManager.logSYSOUT(vResponse.getValue());
					vResult=true;
				}
				else
					LogManager.error(vResponse.getReturnedMessage());
			} catch (IOException exc) {
				LogManager.error(exc);
			} catch (ClassNotFoundException exc) {
				LogManager.error(exc);
			}
		}
		else{
			LogManager.error("Unknown connection for sessionID:"+aSessionID);
		}
		
		// vResult becomes true only inside the non-null branch, so connectionObject is never null
		// when registerQueue is called.
		if(vResult)connectionObject.registerQueue(aQueueName);
		
		return vResult;
	}

	/* (non-Javadoc)
	 * @see net.AbstractNetServer#clearQueue(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void clearQueue(String aSessionID, String aQueueLib,
			String aQueueName, String aQueueKey) {
		
		AsupConnectionObject connectionObject=(AsupConnectionObject)getConnectionObject();
		boolean vResult=false;		
		if(connectionObject!=null){
			
			QueueRequestBean vRequest=new QueueRequestBean();
			vRequest.setOperation("CLRQUE");
			// The queue key travels with the request next to the library and name; the method
			// returns nothing, so callers cannot tell a refusal from success.
			vRequest.setQueueKey(aQueueKey);
			vRequest.setConnectionKey(aSessionID);
			
			vRequest.setLibrary(aQueueLib);
			vRequest.setQueueName(aQueueName);		
						
			try {
				QueueRequestBean vResponse=(QueueRequestBean)sendRequest(connectionObject.getSocketClient(),vRequest,-1);
				// A receipt needs no further work; only a refusal is logged.
				if(vResponse.isReturnedReceipt()){}
				else
					LogManager.error(vResponse.getReturnedMessage());
			} catch (IOException vExc) {
				LogManager.error(vExc);
			} catch (ClassNotFoundException vExc) {
				LogManager.error(vExc);
			}	
		}
		else{
			LogManager.error("Unknown connection for sessionID:"+aSessionID);
		}
	}

	/* (non-Javadoc)
	 * @see net.AbstractNetServer#executeProgram(java.lang.String, net.NetBaseObject)
	 */
	@Override
	public void executeProgram(String aSessionID,NetBaseObject aNetComObj) {
		
		AsupConnectionObject connectionObject=(AsupConnectionObject)getConnectionObject();
		boolean vResult=false;		
		if(connectionObject!=null){
			
			PgmcRequestBean vPgmcReq=new PgmcRequestBean();
			
			vPgmcReq.setConnectionKey(aSessionID);
			
			// An empty library falls back to *LIBL and an empty program falls back to JAJAC0, both
			// read from the values stored at sign-on.
			if(StringUtility.isNotEmptyString(connectionObject.getLib()))
				vPgmcReq.setLibrary(connectionObject.getLib());
			else
				vPgmcReq.setLibrary("*LIBL");
			
			if(StringUtility.isNotEmptyString(connectionObject.getProgram()))
				vPgmcReq.setProgram(connectionObject.getProgram());
			else
				vPgmcReq.setProgram("JAJAC0");
			
			// The outgoing fields come from the NetBaseObject itself, which also receives the
			// reply below.
			vPgmcReq.setFields(aNetComObj.prepareParameters());
			
			PgmcRequestBean vPgmcResponse=null;
			try {
				vPgmcResponse=(PgmcRequestBean)sendRequest(connectionObject.getSocketClient(),vPgmcReq,-1);
				
				if(vPgmcResponse.isReturnedReceipt()){
					
					// Only reply fields 7 and 8 are passed on, at the same positions, and entries
					// 0 to 6 are set to empty strings so processResponse still gets a nine-entry
					// array.
					String[] vResponse=new String[9];
					vResponse[0]="";
					vResponse[1]="";
					vResponse[2]="";
					vResponse[3]="";
					vResponse[4]="";
					vResponse[5]="";
					vResponse[6]="";
					vResponse[7]=vPgmcResponse.getFields()[7];
					vResponse[8]=vPgmcResponse.getFields()[8];
					
					aNetComObj.processResponse(vResponse);
				}
				else
					LogManager.error(vPgmcResponse.getReturnedMessage());
			} catch (IOException vExc) {

				// The IOException is rethrown after logging (see below), while a
				// ClassNotFoundException is only logged and the method returns normally.
				LogManager.error(vExc);
				// As on AS400NetServer, a failed call reaches the caller (NetBaseObject.execute).
				throw new RuntimeException(vExc);
			} catch (ClassNotFoundException vExc) {
				LogManager.error(vExc);
			}
			
		}
		else{
			LogManager.error("Unknown connection for sessionID:"+aSessionID);
		}
	}
	
	@Override
	public int getNetServerType() {
		
		return 2;
	}
	
	
	
	@Override
	public boolean validateUser(String aSystem, String aUser, String aPassword){
		
		boolean result=false;
		
		// An empty user or password returns false without contacting the server.
		if(!StringUtility.isEmptyString(aUser) &&
				!StringUtility.isEmptyString(aPassword)){
			
			// Unlike connectToServer, this sign-on is sent with connect false and no connection
			// object is kept, so the call only checks the credentials.
			SignonRequestBean vConnRequest=new SignonRequestBean();
			vConnRequest.setUser(aUser);
			vConnRequest.setPassword(aPassword);
			vConnRequest.setConnect(false);
			
			try {
				
				// A separate socket opened for this check; it is not the session's socket.
				JsonSocketClient vSocketClient=new JsonSocketClient(aSystem);
				
				// Because this socket is not the stored session socket, sendRequest rethrows an
				// I/O failure here instead of signing on again.
				SignonRequestBean vResponse=(SignonRequestBean)sendRequest(vSocketClient, vConnRequest,-1);
				
				if(vResponse.isReturnedReceipt()){
					
					result=true;
				}
				else
					LogManager.error(vResponse.getReturnedMessage());
				
				vSocketClient.close();
				
			} catch (IOException vExc) {
				
				// Both failures are printed, not logged, and report the credentials as not valid.
				vExc.printStackTrace();
				result=false;
			} catch (ClassNotFoundException vExc) {
				
				vExc.printStackTrace();
				result=false;
			}
		}
		return result;
	}

	@Override
	public AbstractConnectionObject connectToServer(String aSessionID,String aSystem, String aUser,
			String aPassword, String aEnvironment, String aLib, String aPgm,
			boolean aIsGuiEnvironment,int aCcsid,String aAuthMode,String aApplicationUser) throws NetServerConnectionFailedException{
		
		// Working copies, because the PROMPT step replaces them with what the user types before
		// the next VALIDATE.
		String vSystem=aSystem;
		String vUser=aUser;
		String vPassword=aPassword;
		String vEnvironment=aEnvironment;
		AsupConnectionObject connectionObject=null;
		
		
		iAsupServerAddress=vSystem; // Set the address of the server where the Asup instance is running.
		
		int vOperation;
		// With system, user and password all present, sign-on is tried at once. Otherwise a GUI
		// session opens the dialog, and a non-GUI session skips the loop and returns null.
		if(!StringUtility.isEmptyString(aSystem) &&
				!StringUtility.isEmptyString(aUser) &&
				!StringUtility.isEmptyString(aPassword)){
			
			vOperation=VALIDATE;
		}
		else{
			
			if(aIsGuiEnvironment)vOperation=PROMPT;
			else vOperation=FINISHED;
		}
		
		// This state loop runs until FINISHED. In a GUI session every failed sign-on or connection
		// error returns to PROMPT, so the loop ends only on success, on a cancelled prompt or by an exception.
		do{

			switch(vOperation){

			/*If input parameter are valid, then try to effectuate the sign on */	
			case VALIDATE:
			{
				// Carries everything the session needs; sendRequest rebuilds the same fields from
				// the connection object when it has to sign on again.
				SignonRequestBean vConnRequest=new SignonRequestBean();
				vConnRequest.setConnectionKey(aSessionID);
				vConnRequest.setSystem(vSystem);
				vConnRequest.setUser(vUser);
				vConnRequest.setPassword(vPassword);
				vConnRequest.setEnvironment(vEnvironment);
				vConnRequest.setLibrary(aLib);
				vConnRequest.setProgram(aPgm);
				vConnRequest.setCcsid(""+aCcsid);
				vConnRequest.setConnect(true);
				
				try {
					
					// A fresh socket for each attempt; after a receipt it becomes the session's
					// socket through setSocketClient.
					JsonSocketClient vSocketClient=new JsonSocketClient(vSystem);
					
					SignonRequestBean vResponse=(SignonRequestBean)sendRequest(vSocketClient, vConnRequest,-1);
					
					if(vResponse.isReturnedReceipt()){
						
						// The link user is set to the same value as the sign-on user.
						connectionObject=new AsupConnectionObject(aSessionID);
						connectionObject.setSystemName(vSystem);
						connectionObject.setUser(vUser);
						connectionObject.setLinkUser(vUser);
						connectionObject.setPassword(vPassword);
						connectionObject.setEnvironmentCode(vEnvironment);
						connectionObject.setLib(aLib);
						connectionObject.setProgram(aPgm);
						connectionObject.setGuiEnv(aIsGuiEnvironment);
						connectionObject.setCcsid(aCcsid);
						connectionObject.setSocketClient(vSocketClient);
						
						// Stored in the base class before initCCSID runs; every later operation
						// reads the connection from there.
						setConnectionObject(connectionObject);
						
						//TODO mettere entrambi i parametri in un singolo parametro?
						new InzjacManager(aSessionID).initCCSID(aCcsid,MainApplication.SERVER && MainApplication.isMessagesDisabled(),aApplicationUser);
						
						vOperation=FINISHED;
					}
					else{
						
						// A refusal in a GUI session shows the server's message and reopens the
						// dialog with the last values. Without a GUI it throws, flagged as a
						// security error.
						if(aIsGuiEnvironment){
							
							JOptionPane.showMessageDialog(null,"Failed validation: "+vResponse.getReturnedMessage());
							vOperation=PROMPT;
						}
						else{
							NetServerConnectionFailedException vExc=new NetServerConnectionFailedException("Failed validation: "+vResponse.getReturnedMessage());
							vExc.setSecurityError(true);
							throw vExc;
						}
					}
					
				}catch (IOException exc) {
					
					// A failure to reach the server re-prompts in a GUI session; otherwise the I/O
					// message is wrapped in NetServerConnectionFailedException.
					if(aIsGuiEnvironment){
						JOptionPane.showMessageDialog(null,"Unable to connect to Asup server (address "+vSystem+")");
						vOperation=PROMPT;
					}
					else{
						vOperation=FINISHED;
						
						NetServerConnectionFailedException vExc=new NetServerConnectionFailedException("Asup connection failed: "+exc.getMessage());
						throw vExc;
					}
					
				} catch (ClassNotFoundException exc) {
					
					
					// This failure throws in GUI and non-GUI sessions alike, so it never returns
					// to the dialog.
					LogManager.error(exc);
					NetServerConnectionFailedException vExc=new NetServerConnectionFailedException("Asup connection failed: "+exc.getMessage());
					throw vExc;
				}
			}
			break;
			
			/*Prompt to input parameter*/
			case PROMPT:
			{
				boolean vSignonAttempt=false;
				boolean vInvalidInformation=true;
				do{
					// The dialog is prefilled with the current values, so a re-prompt after a
					// refusal shows what was just tried.
					AsupPasswordDialog vPd = new AsupPasswordDialog(new Frame(),vSystem, vUser,vPassword, vEnvironment, false);
					vSignonAttempt=vPd.prompt();
					if(vSignonAttempt){
						vSystem=vPd.getSystemName().trim();
						if(StringUtility.isNotEmptyString(vSystem) && vSystem.endsWith(".") && StringUtility.isValidAsIP(vSystem.substring(0, vSystem.length()-1))){
							vSystem=vSystem.substring(0, vSystem.length()-1);
						}
						// The user is trimmed and upper-cased, and the password is taken exactly
						// as typed.
						vUser=vPd.getUserId().trim().toUpperCase();
						vPassword=vPd.getPassword();
						vEnvironment=vPd.getEnvironment();
						// Checks run in order and only the first failure is shown: for example, an
						// 11-character user fails the 10-character limit and the dialog reopens.
						// The password limit is 128 characters.
						if(vSystem.equals("")) {
							JOptionPane.showMessageDialog(new Frame(), "Missing system input", "Warning message", JOptionPane.WARNING_MESSAGE);
						} else if(vUser.equals("")) {
							JOptionPane.showMessageDialog(new Frame(), "Missing user input", "Warning message", JOptionPane.WARNING_MESSAGE);
						} else if(vPassword.equals("")) {
							JOptionPane.showMessageDialog(new Frame(), "Missing password", "Warning message", JOptionPane.WARNING_MESSAGE);
						} else if (vUser.length()>10) {
							JOptionPane.showMessageDialog(new Frame(), "Invalid user name length (max. 10 chars)", "Warning message", JOptionPane.WARNING_MESSAGE);
						} else if (vPassword.length()>128) {
							JOptionPane.showMessageDialog(new Frame(), "Invalid password length (max. 128, chars)", "Warning message", JOptionPane.WARNING_MESSAGE);
						} else {
							vInvalidInformation=false;
						}
					}
				}while(vSignonAttempt && vInvalidInformation);
				
				// Once the dialog closes, the next step is VALIDATE, using the values now
				// held in vSystem, vUser, vPassword and vEnvironment; a cancelled dialog ends the loop.
				vOperation=vSignonAttempt?VALIDATE:FINISHED;
			}
			break;
			}

		}while(vOperation!=FINISHED);
		
		// Null when the loop ends without a successful sign-on, that is, after a cancelled prompt
		// or in a non-GUI session without credentials.
		return connectionObject;
	}

	/* (non-Javadoc)
	 * @see net.AbstractNetServer#createKeyedQueue(java.lang.String, java.lang.String, java.lang.String, int, java.lang.String)
	 */
	@Override
	public boolean createKeyedQueue(String aSessionID, String aQueueLib,
			String aQueueName, int aKeyLenght, String aQueueDescription) {
		
		// Follows the same pattern as createQueue, with the key length added to the request.
		boolean vResult=false;
		AsupConnectionObject connectionObject=(AsupConnectionObject)getConnectionObject();
		if(connectionObject!=null){
			QueueRequestBean vRequest=new QueueRequestBean();
			vRequest.setOperation("CRTKQUE");
			vRequest.setConnectionKey(aSessionID);
			
			vRequest.setLibrary(aQueueLib);
			vRequest.setQueueName(aQueueName);
			// The key length is boxed because the bean takes an Integer.
			vRequest.setKeyLength(new Integer(aKeyLenght));
			vRequest.setQueueDescription(aQueueDescription);
			
			try {
				QueueRequestBean vResponse=(QueueRequestBean)sendRequest(connectionObject.getSocketClient(),vRequest,-1);
				if(vResponse.isReturnedReceipt())vResult=true;
				else
					LogManager.error(vResponse.getReturnedMessage());
			} catch (IOException vExc) {
				LogManager.error(vExc);
			} catch (ClassNotFoundException vExc) {
				LogManager.error(vExc);
			}
		}
		else{
			LogManager.error("Unknown connection for sessionID:"+aSessionID);
		}
		// As in createQueue, the name is registered only after a receipt, which also guarantees a
		// non-null connection object.
		if(vResult)connectionObject.registerQueue(aQueueName);
		return vResult;
	}
	
	@Override
	public void preloadQueue(String aSessionID, String aQueueLib,
			String aQueueName) {
		
		// Works only on the local registry; no request reaches the server.
		if(getConnectionObject()!=null){
			
			AsupConnectionObject vConnObj=(AsupConnectionObject)getConnectionObject();
			// Registers names that are not yet registered; nothing happens without a connection
			// object.
			if(!vConnObj.isQueueRegistered(aQueueName)){
				
				vConnObj.registerQueue(aQueueName);
			}
		}
		
	}
	
	@Override
	public void unloadQueue(String aSessionID, String aQueueLib,
			String aQueueName) {
		
		// Also local only: the queue on the server is left as it is.
		if(getConnectionObject()!=null){
			
			AsupConnectionObject vConnObj=(AsupConnectionObject)getConnectionObject();
			if(vConnObj.isQueueRegistered(aQueueName)){
				
				vConnObj.unregisterQueue(aQueueName);
			}
		}

	}
	
	/* (non-Javadoc)
	 * @see net.AbstractNetServer#existQueue(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public boolean existQueue(String aSessionID, String aQueueLib,
			String aQueueName) {
		
		// Delegates to askQueue with the EXIQUE operation; EXIKQUE below does the same for keyed
		// queues.
		return askQueue("EXIQUE", aSessionID, aQueueLib, aQueueName);
	}
	
	/* (non-Javadoc)
	 * @see net.AbstractNetServer#existKeyedQueue(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public boolean existKeyedQueue(String aSessionID, String aQueueLib,
			String aQueueName) {
		
		return askQueue("EXIKQUE", aSessionID, aQueueLib, aQueueName);
	}

	/**
	 * Sends a queue operation without value; true when the server answers with a receipt (for
	 * EXIQUE/EXIKQUE: the queue exists, keyed for EXIKQUE).
	 */
	private boolean askQueue(String aOperation, String aSessionID, String aQueueLib, String aQueueName) {
		// Without a connection object it logs and answers false, the same answer as a queue that
		// does not exist.
		AsupConnectionObject connectionObject=(AsupConnectionObject)getConnectionObject();
		if(connectionObject==null){
			LogManager.error("Unknown connection for sessionID:"+aSessionID);
			return false;
		}
		QueueRequestBean vRequest=new QueueRequestBean();
		vRequest.setOperation(aOperation);
		vRequest.setConnectionKey(aSessionID);
		vRequest.setLibrary(aQueueLib);
		vRequest.setQueueName(aQueueName);
		try {
			// Only the receipt flag is used; the server's message is neither logged nor returned.
			return sendRequest(connectionObject.getSocketClient(),vRequest,-1).isReturnedReceipt();
		} catch (IOException | ClassNotFoundException vExc) {
			LogManager.error(vExc);
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see net.AbstractNetServer#isKeyedQueue(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public boolean isKeyedQueue(String aSessionID, String aQueueLib,
			String aQueueName) {
		
		//TODO da implementare
		return false;
	}

	/* (non-Javadoc)
	 * @see net.AbstractNetServer#isGuiEnvironment(java.lang.String)
	 */
	@Override
	public boolean isGuiEnvironment(String aSessionID) {
		
		//TODO da implementare
		return true;
	}

	/* (non-Javadoc)
	 * @see net.AbstractNetServer#writeToKeyedQueue(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public boolean writeToKeyedQueue(String aSessionID, String aQueueKey,
			String aQueueLib, String aQueueName, String aValue)	throws NetCommunicationException {
		
		// A refusal is logged and returns false, while I/O and class errors are wrapped in
		// NetCommunicationException for the caller.
		boolean vResult=false;
		AsupConnectionObject connectionObject=(AsupConnectionObject)getConnectionObject();
		if(connectionObject!=null){
			
			QueueRequestBean vRequest=new QueueRequestBean();
			vRequest.setOperation("WRIKQUE");
			vRequest.setConnectionKey(aSessionID);
			
			vRequest.setLibrary(aQueueLib);
			vRequest.setQueueName(aQueueName);
			vRequest.setValue(aValue);
			// The key is set last, but the order of setters does not matter because everything is
			// sent in one request.
			vRequest.setQueueKey(aQueueKey);
			
			try {
				QueueRequestBean vResponse=(QueueRequestBean)sendRequest(connectionObject.getSocketClient(),vRequest,-1);
				if(vResponse.isReturnedReceipt())vResult=true;
				else
					LogManager.error(vResponse.getReturnedMessage());
			} catch (IOException exc) {
				LogManager.error(exc);
				NetCommunicationException vExc=new NetCommunicationException(exc);
				throw vExc;
			} catch (ClassNotFoundException exc) {
				LogManager.error(exc);
				NetCommunicationException vExc=new NetCommunicationException(exc);
				throw vExc;
			}
		}
		else{
			LogManager.error("Unknown connection for sessionID:"+aSessionID);
		}
		return vResult;
	}

	/* (non-Javadoc)
	 * @see net.AbstractNetServer#writeToQueue(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public boolean writeToQueue(String aSessionID, String aQueueLib,
			String aQueueName, String aValue)throws NetCommunicationException {
		
		boolean vResult=false;
		AsupConnectionObject connectionObject=(AsupConnectionObject)getConnectionObject();
		if(connectionObject!=null){
			
			QueueRequestBean vRequest=new QueueRequestBean();
			vRequest.setOperation("WRIQUE");
			vRequest.setConnectionKey(aSessionID);
			
			vRequest.setLibrary(aQueueLib);
			vRequest.setQueueName(aQueueName);
			vRequest.setValue(aValue);
			
			try {
				QueueRequestBean vResponse=(QueueRequestBean)sendRequest(connectionObject.getSocketClient(),vRequest,-1);
				if(vResponse.isReturnedReceipt())vResult=true;
				else
					LogManager.error(vResponse.getReturnedMessage());
			} catch (IOException exc) {
				LogManager.error(exc);
				NetCommunicationException vExc=new NetCommunicationException(exc);
				throw vExc;
			} catch (ClassNotFoundException exc) {
				LogManager.error(exc);
				NetCommunicationException vExc=new NetCommunicationException(exc);
				throw vExc;
			}
		}
		else{
			LogManager.error("Unknown connection for sessionID:"+aSessionID);
		}
		
		return vResult;
	}

	/* (non-Javadoc)
	 * @see net.AbstractNetServer#readFromKeyedQueue(java.lang.String, java.lang.String, java.lang.String, java.lang.String, int)
	 */
	@Override
	public String readFromKeyedQueue(String aSessionID, String aQueueKey,
			String aQueueLib, String aQueueName, int aWait)throws NetCommunicationException {
		
		// Returns null on a refusal, on an empty answer or without a connection object;
		// communication errors throw.
		String vResult=null;
		AsupConnectionObject connectionObject=(AsupConnectionObject)getConnectionObject();
		if(connectionObject!=null){
			
			QueueRequestBean vRequest=new QueueRequestBean();
			vRequest.setOperation("REAKQUE");
			vRequest.setConnectionKey(aSessionID);
			
			vRequest.setLibrary(aQueueLib);
			vRequest.setQueueName(aQueueName);
			vRequest.setQueueKey(aQueueKey);
			// As in readFromQueue, the wait in seconds is sent in milliseconds (negative as -1).
			vRequest.setTimeout(new Long(aWait>=0?aWait*1000L:-1));
			
			try {
				QueueRequestBean vResponse=(QueueRequestBean)sendRequest(connectionObject.getSocketClient(),vRequest,-1);
				if(vResponse.isReturnedReceipt())vResult=vResponse.getValue();
				else
					LogManager.error(vResponse.getReturnedMessage());
			} catch (IOException exc) {
				LogManager.error(exc);
				NetCommunicationException vExc=new NetCommunicationException(exc);
				throw vExc;
			} catch (ClassNotFoundException exc) {
				LogManager.error(exc);
				NetCommunicationException vExc=new NetCommunicationException(exc);
				throw vExc;
			}
		}
		else{
			LogManager.error("Unknown connection for sessionID:"+aSessionID);
		}
		return vResult;
	}

	/* (non-Javadoc)
	 * @see net.AbstractNetServer#readFromQueue(java.lang.String, java.lang.String, java.lang.String, int)
	 */
	@Override
	public String readFromQueue(String aSessionID, String aQueueLib,
			String aQueueName, int aWait) throws NetCommunicationException {
		
		String vResult=null;
		AsupConnectionObject connectionObject=(AsupConnectionObject)getConnectionObject();
		if(connectionObject!=null){
			
			QueueRequestBean vRequest=new QueueRequestBean();
			vRequest.setOperation("REAQUE");
			vRequest.setConnectionKey(aSessionID);

			vRequest.setLibrary(aQueueLib);
			vRequest.setQueueName(aQueueName);
			// The milliseconds are computed in int here, whereas the keyed read uses a long: 3
			// seconds become 3000.
			if(aWait>=0)vRequest.setTimeout(new Long(aWait*1000));
			else vRequest.setTimeout(new Long(-1));

			try {
				QueueRequestBean vResponse=(QueueRequestBean)sendRequest(connectionObject.getSocketClient(),vRequest,-1);
				// A refusal is not logged here and gives null, the same as an empty answer.
				if(vResponse.isReturnedReceipt())vResult=vResponse.getValue();
			} catch (IOException exc) {
				LogManager.error(exc);
				NetCommunicationException vExc=new NetCommunicationException(exc);
				throw vExc;
			} catch (ClassNotFoundException exc) {
				LogManager.error(exc);
				NetCommunicationException vExc=new NetCommunicationException(exc);
				throw vExc;
			}
		}
		else{
			LogManager.error("Unknown connection for sessionID:"+aSessionID);
		}
		
		return vResult;
	}

	/* (non-Javadoc)
	 * @see net.AbstractNetServer#peekFromKeyedQueue(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public String peekFromKeyedQueue(String aSessionID, String aQueueLib,
			String aQueueKey, String aQueueName)	throws NetCommunicationException {
		
		// Note the parameter order: library, then key, then name, which differs from
		// readFromKeyedQueue. No timeout is sent with a peek.
		String vResult=null;
		AsupConnectionObject connectionObject=(AsupConnectionObject)getConnectionObject();
		if(connectionObject!=null){
			
			QueueRequestBean vRequest=new QueueRequestBean();
			vRequest.setOperation("PEKKQUE");
			vRequest.setConnectionKey(aSessionID);

			vRequest.setLibrary(aQueueLib);
			vRequest.setQueueName(aQueueName);
			vRequest.setQueueKey(aQueueKey);

			try {
				QueueRequestBean vResponse=(QueueRequestBean)sendRequest(connectionObject.getSocketClient(),vRequest,-1);
				if(vResponse.isReturnedReceipt())vResult=vResponse.getValue();
			} catch (IOException exc) {
				LogManager.error(exc);
				NetCommunicationException vExc=new NetCommunicationException(exc);
				throw vExc;
			} catch (ClassNotFoundException exc) {
				LogManager.error(exc);
				NetCommunicationException vExc=new NetCommunicationException(exc);
				throw vExc;
			}
		}
		else{
			LogManager.error("Unknown connection for sessionID:"+aSessionID);
		}
		
		return vResult;
	}

	/* (non-Javadoc)
	 * @see net.AbstractNetServer#peekFromQueue(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public String peekFromQueue(String aSessionID, String aQueueLib,
			String aQueueName) {
		
		// Unlike the other reads and peeks, errors here are only logged and the method returns
		// null; it declares no checked exception.
		String vResult=null;
		AsupConnectionObject connectionObject=(AsupConnectionObject)getConnectionObject();
		if(connectionObject!=null){
			
			QueueRequestBean vRequest=new QueueRequestBean();
			vRequest.setOperation("PEKQUE");
			vRequest.setConnectionKey(aSessionID);

			vRequest.setLibrary(aQueueLib);
			vRequest.setQueueName(aQueueName);
			
			try {
				QueueRequestBean vResponse=(QueueRequestBean)sendRequest(connectionObject.getSocketClient(),vRequest,-1);
				if(vResponse.isReturnedReceipt())vResult=vResponse.getValue();
			} catch (IOException exc) {
				LogManager.error(exc);
			} catch (ClassNotFoundException vExc) {
				LogManager.error(vExc);
			}
		}
		else{
			LogManager.error("Unknown connection for sessionID:"+aSessionID);
		}
		
		return vResult;
	}

	/* (non-Javadoc)
	 * @see net.AbstractNetServer#deleteQueue(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public boolean deleteQueue(String aSessionID, String aQueueLib,
			String aQueueName) {
		
		// The return value tells whether the server confirmed the deletion.
		boolean vResult=false;
		AsupConnectionObject connectionObject=(AsupConnectionObject)getConnectionObject();
		
		if(connectionObject!=null){
			
			QueueRequestBean vRequest=new QueueRequestBean();
			vRequest.setOperation("DELQUE");
			vRequest.setConnectionKey(aSessionID);

			vRequest.setLibrary(aQueueLib);
			vRequest.setQueueName(aQueueName);
			try {
				QueueRequestBean vResponse=(QueueRequestBean)sendRequest(connectionObject.getSocketClient(),vRequest,-1);
				if(vResponse.isReturnedReceipt())vResult=true;
			} catch (IOException vExc) {
				LogManager.error(vExc);
			} catch (ClassNotFoundException vExc) {
				LogManager.error(vExc);
			}
		}
		else{
			LogManager.error("Unknown connection for sessionID:"+aSessionID);
		}
		
		// The name leaves the local registry only after the server confirms the deletion.
		if(vResult)connectionObject.unregisterQueue(aQueueName);
		return vResult;
	}

	/* (non-Javadoc)
	 * @see net.AbstractNetServer#disconnect(java.lang.String)
	 */
	@Override
	public void disconnect(String aSessionID) {
		
		LogManager.logSYSOUT("Closing requested for connection "+aSessionID);
		AsupConnectionObject connectionObject=(AsupConnectionObject)getConnectionObject();
		
		if(connectionObject!=null){
			
			// The session manager stops the secondary sessions first and the master last, each
			// under the connection's user. The master key is set on the manager first when one is
			// present.
			GestoreDatSes vGesSess=new GestoreDatSes(aSessionID);
			
			String vMasterSessionCode=connectionObject.getMasterSessionID();
			if(StringUtility.isNotEmptyString(vMasterSessionCode))vGesSess.setMasterKey(vMasterSessionCode);

			Vector<String> vSecSessionsID=connectionObject.getSecSessionsIDList();
			// Empty entries in the secondary list are skipped.
			for(int i=0;i<vSecSessionsID.size();i++){
				
				String vSecSessionCode=vSecSessionsID.elementAt(i);
				if(!StringUtility.isEmptyString(vSecSessionCode)){
					vGesSess.stopSessioneSecondaria(vSecSessionCode,connectionObject.getUser());
				}
			}
			
			if(!StringUtility.isEmptyString(vMasterSessionCode)){
				vGesSess.stopSessioneMaster(vMasterSessionCode,connectionObject.getUser());
			}
			
			LogManager.logSYSOUT("Connection "+aSessionID+" closed");

			// The sign-off is sent after the session records are stopped, and its response is not
			// inspected. sendRequest never signs on again for a sign-off, so a lost socket here is
			// only logged.
			SignoffRequestBean vConnRequest=new SignoffRequestBean();
			vConnRequest.setConnectionKey(aSessionID);
			
			try {
				SignoffRequestBean vResponse=(SignoffRequestBean)sendRequest(connectionObject.getSocketClient(),vConnRequest,-1);
			} catch (ClassNotFoundException e) {
				LogManager.error(e);
			} catch (IOException e) {
				LogManager.error(e);
			}
		}
		else{
			LogManager.error("Unknown connection for sessionID:"+aSessionID);
		}
	}
	
	/* (non-Javadoc)
	 * @see net.AbstractNetServer#pingServer(java.lang.String, int)
	 */
	@Override
	public boolean pingServer(String aSessionID, int aTimeout) {

		boolean result=false;
		AsupConnectionObject connectionObject=(AsupConnectionObject)getConnectionObject();
		if(connectionObject!=null){
			
			PingRequestBean vPingRequest=new PingRequestBean(); 
			vPingRequest.setConnectionKey(aSessionID);
			try {
				// aTimeout is passed to the socket as the wait; an I/O failure on the session's
				// socket can first make sendRequest sign on again on a new socket.
				PingRequestBean vResponse=(PingRequestBean)sendRequest(connectionObject.getSocketClient(),vPingRequest,aTimeout);
				
				if(vResponse.isReturnedReceipt()){
					result=true;
				}
				
			} catch (ClassNotFoundException e) {
				
				LogManager.error(e);
			} catch (IOException e) {
				
				LogManager.error(e);
			}
		}
		
		//Nel caso in cui il ping al server non riesca una connessione di controllo viene effettuata
		//per verificare la reale connettività dell'host remoto
		if(!result){
			
			// The system name is looked up from the base class by session ID, so this probe runs
			// even without a connection object.
			String vSystem=getSystem(aSessionID);
			try {
			
				// Opening and closing a new socket counts as success, so true can mean only that
				// the host accepts connections, not that the session answered.
				JsonSocketClient client=new JsonSocketClient(vSystem);
				client.close();
				result=true;
			} catch (IOException e) {
				LogManager.error(e);
				result=false;
			}
		}
		
		return result;
	}
	
	/* (non-Javadoc)
	 * @see net.AbstractNetServer#convertString(java.lang.String)
	 */
	@Override
	public byte[] convertString(String aString) throws UnsupportedEncodingException{
		
		// Requires a connection object, because its CCSID selects the CharConverter used for the
		// bytes.
		int vCcsid=getConnectionObject().getCcsid();
		CharConverter charConverter = new CharConverter(vCcsid);
		//TODO trovare converter in java compatibili con tabelle ccsid dell'AS400
		return charConverter.stringToByteArray(aString);
	}
	
	/**
	 * @see net.AbstractNetServer#close(java.lang.String)
	 */
	@Override
	public void close(String aSessionID){
		
		// Closing is the same as disconnecting: session records are stopped and a sign-off is
		// sent.
		disconnect(aSessionID);
	}
	
	@Override
	public boolean checkConnection() throws CheckConnectionException {
		
		// The connection holds when the server answers a ping on the session's socket.
		if(getConnectionObject()==null)
			throw new CheckConnectionException(LangManager.getMsgDef("MSG.1122","ERRORE: Manca una connessione al server applicativo."));
		// Pings with -1 as wait; false means both the ping and pingServer's socket probe failed.
		return pingServer(getConnectionObject().getConnectionCode(),-1);
	}
	
	/**
	 * Changes the password on a new connection to aServer (closed after the reply); the server
	 * checks the old password. A refusal throws with the server's message as detail.
	 */
	@Override
	public boolean changeUserPassword(String aServer, String aUser, String aOldPassword, String aNewPassword)throws ChangePasswordException {
		
		// The old password goes in the password field, which the server checks before applying the
		// new one.
		ChgpwdRequestBean vRequest=new ChgpwdRequestBean();
		vRequest.setUser(aUser);
		vRequest.setPassword(aOldPassword);
		vRequest.setNewPassword(aNewPassword);
		AbstractRequestBean vResponse;
		try {
			// A dedicated socket, closed in the finally block even when sending fails. Since it is
			// not the session's socket, sendRequest does not sign on again for it.
			JsonSocketClient vSocketClient=new JsonSocketClient(aServer);
			try {
				vResponse=sendRequest(vSocketClient,vRequest,-1);
			} finally {
				vSocketClient.close();
			}
		} catch (IOException | ClassNotFoundException vExc) {
			throw new ChangePasswordException(vExc);
		}
		if(!vResponse.isReturnedReceipt()){
			// The exception has no cause here; its detail carries the server's refusal message,
			// which changePassword shows to the user.
			ChangePasswordException vExc=new ChangePasswordException(null);
			vExc.setDetailMessage(vResponse.getReturnedMessage());
			throw vExc;
		}
		// The stored password is updated only when aUser matches the session's user, ignoring
		// case, so a later automatic sign-on in sendRequest uses the new password.
		if(getConnectionObject()!=null && StringUtility.equalsIgnoreCase(aUser,getConnectionObject().getUser()))
			getConnectionObject().setPassword(aNewPassword);
		return true;
	}
	
	@Override
	public void changePassword(String aSessionID, Frame aFather) {

		// The dialog comes back until the change is done or the user gives up.
		AbstractConnectionObject vConnObj=getConnectionObject();
		// Without a connection object there is no system or user to offer in the dialog.
		if(vConnObj==null){
			LogManager.error("Unknown connection for sessionID:"+aSessionID);
			return;
		}
		while(true){
			// A new dialog is built on each pass, prefilled with the session's system and user.
			AS400ChangePasswordDialog vCpd=new AS400ChangePasswordDialog(aFather,vConnObj.getSystemName(),vConnObj.getUser());
			if(!vCpd.prompt())return;
			String vMessage;
			// Empty fields are rejected first, then a confirmation that differs from the new
			// password; neither reaches the server.
			if(vCpd.getOldPassword().equals("") || vCpd.getNewPassword().equals(""))
				vMessage=LangManager.getMsgDef("MSG.1219","Cambio password non eseguito: nuova o vecchia password non fornite.");
			else if(!vCpd.getNewPassword().equals(vCpd.getConfirmPassword()))
				vMessage=LangManager.getMsgDef("MSG.1242","Errore: la password di conferma è diversa dalla nuova password!");
			else{
				try {
					// Uses the session's own system and user; on success a confirmation is shown
					// and the loop ends.
					changeUserPassword(vConnObj.getSystemName(),vConnObj.getUser(),vCpd.getOldPassword(),vCpd.getNewPassword());
					ExtendedOptionPane.showMessageDialog(aFather,LangManager.getMsgDef("MSG.1244","Cambio password eseguito correttamente!"));
					return;
				} catch (ChangePasswordException vExc) {
					// The server's detail message is preferred, and the generic text covers I/O
					// failures, whose exception carries no detail.
					vMessage=vExc.getDetailMessage()!=null?vExc.getDetailMessage():LangManager.getMsgDef("MSG.1221","Cambio password non eseguito: errore generico.");
				}
			}
			// Every failed attempt shows its warning and then reopens the dialog.
			ExtendedOptionPane.showWarningDialog(aFather,"Warning",vMessage);
		}
	}
	
	/**
	 * Metodo di convenienza per l'invio di una richiesta all'Asup Server
	 * @param aSocketClient Connessione JSON attiva
	 * @param aRequest Richiesta da inviare al socket
	 * @param aWait tempo massimo di attesa in attesa di una risposta
	 * @return la risposta dell'Asup Server
	 * @throws IOException In caso di fallimento dell'operazione
	 */
	protected AbstractRequestBean sendRequest(JsonSocketClient aSocketClient, AbstractRequestBean aRequest, long aWait) throws IOException, ClassNotFoundException {

		// A queue read with no time limit would hold the session's socket, which carries one
		// request at a time, until a message comes: it waits a tenth of a second at a time, so that
		// the session's other requests (a server's answers while it waits for the next request, a
		// web page's program calls) go through in between without waiting long behind it.
		QueueRequestBean vRead = aRequest instanceof QueueRequestBean && String.valueOf(((QueueRequestBean) aRequest).getOperation()).startsWith("REA") ? (QueueRequestBean) aRequest : null;
		// Applies to operations whose name starts with REA, such as REAQUE and REAKQUE, sent with
		// a negative timeout; String.valueOf turns a null operation into "null", so it never
		// matches.
		if (vRead != null && vRead.getTimeout() != null && vRead.getTimeout() < 0) {
			QueueRequestBean vResponse;
			do {
				// The request's own timeout is overwritten with 100, which is not negative, so the
				// recursive call below takes the normal send path.
				vRead.setTimeout(Long.valueOf(100));
				// Each poll goes to the session's stored socket, not aSocketClient, and can itself
				// sign on again after an I/O failure.
				vResponse = (QueueRequestBean) sendRequest(((AsupConnectionObject) getConnectionObject()).getSocketClient(), vRead, aWait);
			} while (vResponse.getValue() == null && vResponse.isReturnedReceipt());
			return vResponse;
		}
		// The message type is derived from the bean's class by JsonHelper before every send.
		aRequest.setMessageType(JsonHelper.getRequestBeanType(aRequest));
		try {
			return aSocketClient.sendRequest(aRequest,aWait);
		} catch (IOException vExc) {
			// A lost socket of the session (closed by the server, or out of step after a timeout)
			// is replaced: a new socket signs on with the session's credentials and the request is
			// sent once more on it.
			AsupConnectionObject vConn=(AsupConnectionObject)getConnectionObject();
			// No retry without a connection object, on any socket other than the session's
			// (validation, password change), or for a sign-off; the original exception is rethrown
			// as is.
			if(vConn==null || vConn.getSocketClient()!=aSocketClient || aRequest instanceof SignoffRequestBean)throw vExc;
			// The lost socket is closed before a new one replaces it.
			aSocketClient.close();
			LogManager.error("Asup connection lost, signing on again: "+vExc.getMessage());
			JsonSocketClient vNewClient=new JsonSocketClient(vConn.getSystemName());
			SignonRequestBean vSignon=new SignonRequestBean();
			// Set explicitly because this sign-on goes straight to the new socket and bypasses the
			// stamping at the top of sendRequest.
			vSignon.setMessageType(JsonHelper.getRequestBeanType(vSignon));
			vSignon.setConnectionKey(vConn.getConnectionCode());
			vSignon.setSystem(vConn.getSystemName());
			vSignon.setUser(vConn.getUser());
			vSignon.setPassword(vConn.getPassword());
			vSignon.setEnvironment(vConn.getEnvironmentCode());
			vSignon.setLibrary(vConn.getLib());
			vSignon.setProgram(vConn.getProgram());
			vSignon.setCcsid(""+vConn.getCcsid());
			vSignon.setConnect(true);
			// A refused sign-on closes the new socket and rethrows the original I/O error, so the
			// session keeps its old socket.
			if(!vNewClient.sendRequest(vSignon,-1).isReturnedReceipt()){
				vNewClient.close();
				throw vExc;
			}
			// Stored before the resend so that later calls also use the new socket.
			vConn.setSocketClient(vNewClient);
			// The request is sent only once more; a second I/O failure reaches the caller.
			return vNewClient.sendRequest(aRequest,aWait);
		}
	}
}
