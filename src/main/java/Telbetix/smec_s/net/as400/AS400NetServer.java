/*
 * Connects to an AS400 host and serves the rest of the application through that one connection:
 * data queues, calls to one bound host program, password changes, user validation and health
 * checks. connectToServer must succeed first. It builds an AS400ConnectionObject and stores it
 * through the superclass, and nearly every other method fetches that object with
 * getConnectionObject(). The queue methods look queues up by name in the registry held by that
 * object. createQueue, createKeyedQueue and preloadQueue fill the registry, and unloadQueue and
 * deleteQueue empty it. disconnect calls close, which stops the server-side sessions, and then
 * drops every AS400 service.
 */
package Telbetix.smec_s.net.as400;

import Telbetix.smec_s.businnesObj.datses.GestoreDatSes;
import Telbetix.smec_s.businnesObj.inzjac.InzjacManager;
import Telbetix.smec_s.net.AbstractConnectionObject;
import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.net.ChangePasswordException;
import Telbetix.smec_s.net.CheckConnectionException;
import Telbetix.smec_s.net.NetBaseObject;
import Telbetix.smec_s.net.NetCommunicationException;
import Telbetix.smec_s.net.NetServerConnectionFailedException;
import Telbetix.smec_s.net.ValidateUserException;
import Telbetix.smec_s.net.as400.gss.TelbetixGSSManager;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.LogLoocup;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.LogManager.LOGGER;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400JPing;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.BaseDataQueue;
import com.ibm.as400.access.CharConverter;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.DataQueue;
import com.ibm.as400.access.DataQueueAttributes;
import com.ibm.as400.access.DataQueueEntry;
import com.ibm.as400.access.ErrorCompletingRequestException;
import com.ibm.as400.access.IllegalObjectTypeException;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.KeyedDataQueue;
import com.ibm.as400.access.ObjectAlreadyExistsException;
import com.ibm.as400.access.ObjectDoesNotExistException;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.Subsystem;
import com.ibm.as400.access.SystemStatus;
import com.ibm.as400.access.SystemValue;
import com.ibm.as400.access.User;
import com.sun.security.auth.callback.TextCallbackHandler;

import java.awt.Frame;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.PrivilegedAction;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.swing.JOptionPane;

import org.ietf.jgss.GSSException;

/**
 * The methods here take their connection from getConnectionObject(). The aSessionID arguments go
 * into log text, into the inherited getters and into helper objects such as GestoreDatSes,
 * InzjacManager and SessionManager. The queue registry is keyed by queue name alone, so the
 * library arguments matter only where a path is built.
 */
public class AS400NetServer extends AbstractNetServer {

	/**
	 * Ensures that a plain data queue exists on the host and is registered under aQueueName.
	 * Returns true if the name was already registered, the queue already existed, or it was
	 * created now. Creation tries the CRTDTAQ command first. If that returns false or throws, it
	 * falls back to DataQueue.create. Returns false, and registers nothing, when there is no
	 * connection or both creation paths fail.
	 */
	public boolean createQueue(String aSessionID, String aLib, String aQueueName, String aQueueDescription) {
		boolean vResult = false;
		// A null connection skips both branches below and returns the initial false.
		AS400ConnectionObject vConnectionObj = (AS400ConnectionObject)getConnectionObject();
		// A registered name returns true at once without contacting the host. A same-named queue
		// in another library therefore counts as present.
		if (vConnectionObj!=null && !vConnectionObj.isQueueRegistered(aQueueName)){
			QSYSObjectPathName vQueuePath=new QSYSObjectPathName(aLib,aQueueName,"DTAQ");
			DataQueue vDataQueue=new DataQueue(vConnectionObj.getAS400(),vQueuePath.getPath());
			try {
				// An existing queue is reused as is: no command runs and vResult goes straight to
				// true.
				if(vDataQueue.exists())
					vResult = true;
				else {
					CommandCall vCommandCall = new CommandCall(vConnectionObj.getAS400());
					// Single quotes in the description are doubled so the TEXT literal stays one
					// token. For example, a description of It's becomes TEXT('It''s').
					String vCommand = "CRTDTAQ DTAQ(" + aLib + "/" + aQueueName + ")"+
						" MAXLEN(32256) SIZE(*MAX2GB 16) AUT(*ALL)" +
						" TEXT('" + (aQueueDescription == null ? null : aQueueDescription.replace("'", "''")) + "')";
					// CommandCall.run reports an error message by returning false rather than
					// throwing. vResult then stays false, and the library fallback below runs.
					vResult = vCommandCall.run(vCommand);
					LogManager.log(LOGGER.QUE,"Queue " + aQueueName + " created with command call method: " + vCommand);
				}
			} catch (AS400SecurityException vExc) {
				// Every failure in the probe or command path is only logged. vResult stays false,
				// so the fallback below still gets its chance.
				LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
			} catch (ErrorCompletingRequestException vExc) {
				LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
			} catch (IOException vExc) {
				LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
			} catch (InterruptedException vExc) {
				LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
			} catch (PropertyVetoException vExc) {
				LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
			} catch (IllegalObjectTypeException vExc) {
				LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
			}
			// Reached when the queue did not exist and the command failed, or when exists() itself
			// threw. Each attribute setter has its own catch, so a vetoed value does not stop the
			// remaining setters.
			if (!vResult)
				try {
					DataQueueAttributes vQueueAttributes = new DataQueueAttributes();
					try {
						// The fallback entry length is 32256*2 = 64512, twice the MAXLEN the
						// command path uses.
						vQueueAttributes.setEntryLength(32256*2);
					} catch (PropertyVetoException vExc) {
						LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
					};
					try {
						vQueueAttributes.setDescription(aQueueDescription);
					} catch (PropertyVetoException vExc) {
						LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
					};
					try {
						vQueueAttributes.setAuthority("*ALL");
					} catch (PropertyVetoException vExc) {
						LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
					};
					
					// create throws ObjectAlreadyExistsException when the object is already on the
					// host. That exception is logged like the others and leaves vResult false, so
					// nothing is registered.
					vDataQueue.create(vQueueAttributes);
					vResult = true;
					LogManager.log(LOGGER.QUE,"Queue " + aQueueName + " desc=" + aQueueDescription + " lib= " + aLib + " created with JT400 method");
				} catch (AS400SecurityException vExc) {
					LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
				} catch (ErrorCompletingRequestException vExc) {
					LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
				} catch (IOException vExc) {
					LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
				} catch (IllegalObjectTypeException vExc) {
					LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
				} catch (InterruptedException vExc) {
					LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
				} catch (ObjectAlreadyExistsException vExc) {
					LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
				} catch (ObjectDoesNotExistException vExc) {
					LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
				}
			
			// Only a true outcome registers the DataQueue object. Later reads, writes, peeks and
			// clears find the queue by this name.
			if (vResult)
				vConnectionObj.addQueueToList(aQueueName, vDataQueue); 
		}
		else if (vConnectionObj!=null && vConnectionObj.isQueueRegistered(aQueueName))
			return true;
		return vResult;
	}

	/**
	 * Keyed counterpart of createQueue, with the same order of checks. First the registered name,
	 * then existence on the host, then CRTDTAQ with SEQ(*KEYED) and KEYLEN, then the library
	 * create. The KeyedDataQueue object is registered only on success. aKeyLenght goes into both
	 * creation paths, so keys written later must match it.
	 */
	public boolean createKeyedQueue(String aSessionID, String aLib, String aQueueName, int aKeyLenght, String aQueueDescription) {
		boolean vResult = false;
		AS400ConnectionObject vConnectionObj = (AS400ConnectionObject)getConnectionObject();
		// No connection returns false; an already registered name returns true, whatever type it
		// was registered as.
		if (vConnectionObj!=null && !vConnectionObj.isQueueRegistered(aQueueName)) {
			QSYSObjectPathName vQueuePath=new QSYSObjectPathName(aLib,aQueueName,"DTAQ");
			KeyedDataQueue vKeyedDataQueue=new KeyedDataQueue(vConnectionObj.getAS400(),vQueuePath.getPath());
			try {
				if(vKeyedDataQueue.exists())
					vResult = true;
				else {
					CommandCall vCommandCall = new CommandCall(vConnectionObj.getAS400());
					// KEYLEN comes straight from aKeyLenght. Quotes in the description are
					// doubled, as in createQueue; for example, O'Hara becomes TEXT('O''Hara').
					String vCommand = "CRTDTAQ DTAQ(" + aLib + "/" + aQueueName + ")"+
						" MAXLEN(32256) SIZE(*MAX2GB 16) SEQ(*KEYED) AUT(*ALL) " +
						" KEYLEN(" + aKeyLenght + ") TEXT('" + (aQueueDescription == null ? null : aQueueDescription.replace("'", "''")) + "')";
					vResult = vCommandCall.run(vCommand);
					LogManager.log(LOGGER.QUE,"Keyed Queue " + aQueueName + " created with command call method: " + vCommand);
				}
			} catch (AS400SecurityException vExc) {
				LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
			} catch (ErrorCompletingRequestException vExc) {
				LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
			} catch (IOException vExc) {
				LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
			} catch (InterruptedException vExc) {
				LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
			} catch (PropertyVetoException vExc) {
				LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
			} catch (IllegalObjectTypeException vExc) {
				LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
			}
			// The fallback runs when the keyed queue did not exist and the command returned false
			// or threw.
			if (!vResult)
				try {
					// The library create uses the same entry length as the command's MAXLEN
					// (32256) and *ALL authority. saveSenderInformation and FIFO are both false.
					vKeyedDataQueue.create(aKeyLenght, 32256, "*ALL", false, false, aQueueDescription);
					vResult = true;
					LogManager.log(LOGGER.QUE,"Keyed Queue  " + aQueueName + " desc=" + aQueueDescription + " lib=" + aLib + " created with JT400 method");
				} catch (AS400SecurityException vExc) {
					LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
				} catch (ErrorCompletingRequestException vExc) {
					LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
				} catch (IOException vExc) {
					LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
				} catch (InterruptedException vExc) {
					LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
				} catch (ObjectAlreadyExistsException vExc) {
					LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
				} catch (ObjectDoesNotExistException vExc) {
					LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
				}
			
			
			// Only success registers the keyed queue object. Afterwards the keyed read, write,
			// peek and clear methods accept this name.
			if (vResult)
				vConnectionObj.addQueueToList(aQueueName, vKeyedDataQueue); 
		}
		else if (vConnectionObj!=null && vConnectionObj.isQueueRegistered(aQueueName))
			return true;
		return vResult;
	}

	/**
	 * Writes aValue under aQueueKey to a keyed queue that must already be registered. It returns
	 * true only after the write completes. A missing connection throws NetCommunicationException,
	 * as does every library exception after it is logged. If the name is not a registered
	 * KeyedDataQueue, nothing is written and false returns, with a warning only when the name maps
	 * to a plain DataQueue.
	 */
	public boolean writeToKeyedQueue(
		String aSessionID, 
		String aQueueKey, 
		String aQueueLib, 
		String aQueueName, 
		String aValue) throws NetCommunicationException {
		boolean vResult = false;
		KeyedDataQueue vKeyedQueue=null;
		
		// The connection is checked before the cast below, so a missing connection surfaces as
		// NetCommunicationException rather than NullPointerException.
		if (getConnectionObject()==null){
			String msg="Logic error in readFromKeyedQueue method of AS400NetServer class. Cannot use a queue on a not existing AS400 object. Session id="+aSessionID+" Connection key: "+aSessionID;
			LogManager.warn(LOGGER.QUE,  msg);
			RuntimeException exc = new RuntimeException(msg);
			NetCommunicationException vExc = new NetCommunicationException(exc);
			throw vExc;
		}
		
		AS400ConnectionObject vConnObj = (AS400ConnectionObject)getConnectionObject();		
		
		// Both conditions are required: a name registered as a plain DataQueue must not receive
		// keyed writes.
		if (vConnObj.isQueueRegistered(aQueueName) && vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue) {
			vKeyedQueue=(KeyedDataQueue)(KeyedDataQueue)vConnObj.getQueueFromList(aQueueName);
			try {
				// The key and value are logged before the write, so they appear in the log even
				// when the write then fails.
				LogLoocup.log(LogManager.LOGGER.QUE, "1", "AS400NetServer","WRITE",aQueueKey, aValue);
				vKeyedQueue.write(aQueueKey,aValue);
				vResult = true;
			} catch (ObjectDoesNotExistException exc) {
				LogManager.error(LOGGER.QUE, "Session id=" + aSessionID + " ObjectDoesNotExist exception on " + aQueueName + " keyed queue write", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			} catch (InterruptedException exc){
				LogManager.error(LOGGER.QUE, "Session id=" + aSessionID + " Interrupted exception on " + aQueueName + " keyed queue write", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			} catch (IllegalObjectTypeException exc){
				LogManager.error(LOGGER.QUE, "Session id=" + aSessionID + " IllegalObjectType exception on " + aQueueName + " keyed queue write", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			} catch (IOException exc){
				LogManager.error(LOGGER.QUE, "Session id=" + aSessionID + " IOexception on " + aQueueName + " keyed queue write", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			} catch (ErrorCompletingRequestException exc){
				LogManager.error(LOGGER.QUE, "Session id=" + aSessionID + " ErrorCompletingRequest exception on " + aQueueName + " keyed queue write", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			} catch (AS400SecurityException exc) {
				LogManager.error(LOGGER.QUE, "Session id=" + aSessionID + " AS400Security exception on " + aQueueName + " keyed queue write", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			}
		}
		else if (vConnObj.getQueueFromList(aQueueName) instanceof DataQueue) {
			String msg="Logic error in writeToKeyedQueue method of AS400NetServer class. Session id="+aSessionID+" Keyed Queue " + aQueueName + " does not exist";
			LogManager.warn(LOGGER.QUE,  msg);
		}
		return vResult;
	}
	
	int n = 0;
	/**
	 * Writes aValue to a registered plain queue and returns true on success. Unlike the keyed
	 * write, a missing connection only logs a warning and returns false.
	 * ObjectDoesNotExistException is rethrown only for queue names that do not start with I. For
	 * example, a vanished queue named IABC returns false, while EABC throws. The final catch-all
	 * wraps anything else, including runtime exceptions, in NetCommunicationException.
	 */
	public boolean writeToQueue(
		String aSessionID, 
		String aQueueLib, 
		String aQueueName, 
		String aValue) throws NetCommunicationException {
		boolean vResult = false;
		DataQueue vQueue=null;
		
		if (getConnectionObject()==null){
			String msg="Logic error in writeToQueue method of AS400NetServer class. Cannot use a queue on a not existing AS400 object. Session id="+aSessionID;
			LogManager.warn(LOGGER.QUE,  msg);
		}
		else {
			AS400ConnectionObject vConnObj = (AS400ConnectionObject)getConnectionObject();
			// The registered object must be a DataQueue, so a keyed queue under this name falls to
			// the error branch below.
			if (vConnObj.isQueueRegistered(aQueueName) && vConnObj.getQueueFromList(aQueueName) instanceof DataQueue) {
				vQueue=(DataQueue)(DataQueue)vConnObj.getQueueFromList(aQueueName);
				try {
					vQueue.write(aValue);
					vResult = true;
				} catch (ObjectDoesNotExistException exc) {
					LogManager.error(LOGGER.QUE, "Session id=" + aSessionID + " ObjectDoesNotExist exception on " + aQueueName + " queue write", exc);
					if(!aQueueName.startsWith("I")) {
						NetCommunicationException vExc = new NetCommunicationException(exc);
						throw vExc;
					}
				} catch (InterruptedException exc){
					LogManager.error(LOGGER.QUE, "Session id=" + aSessionID + " Interrupted exception on " + aQueueName + " queue write", exc);
					NetCommunicationException vExc = new NetCommunicationException(exc);
					throw vExc;
				} catch (IllegalObjectTypeException exc){
					LogManager.error(LOGGER.QUE, "Session id=" + aSessionID + " IllegalObjectType exception on " + aQueueName + " queue write", exc);
					NetCommunicationException vExc = new NetCommunicationException(exc);
					throw vExc;
				} catch (IOException exc){
					LogManager.error(LOGGER.QUE, "Session id=" + aSessionID + " IOexception on " + aQueueName + " queue write", exc);
					NetCommunicationException vExc = new NetCommunicationException(exc);
					throw vExc;
				} catch (ErrorCompletingRequestException exc){
					LogManager.error(LOGGER.QUE, "Session id=" + aSessionID + " ErrorCompletingRequest exception on " + aQueueName + " queue write", exc);
					NetCommunicationException vExc = new NetCommunicationException(exc);
					throw vExc;
				} catch (AS400SecurityException exc) {
					LogManager.error(LOGGER.QUE, "Session id=" + aSessionID + " AS400Security exception on " + aQueueName + " queue write", exc);
					NetCommunicationException vExc = new NetCommunicationException(exc);
					throw vExc;
				} catch (Exception exc) {
					LogManager.error(LOGGER.QUE, "Session id=" + aSessionID + " ERRORE PER TESTARE DISCONNESSIONE", exc);
					NetCommunicationException vExc = new NetCommunicationException(exc);
					throw vExc;
				}
			}
			else if (vConnObj.getQueueFromList(aQueueName) instanceof DataQueue) {
				String msg="Logic error in writeToQueue method of AS400NetServer class. Session id="+aSessionID+" Queue " + aQueueName + " does not exist";
				LogManager.warn(LOGGER.QUE,  msg);
			}
			else {
				String msg="Error in writeToQueue method of AS400NetServer class. Session id="+aSessionID+" Queue " + aQueueName + " isn't registered in libray "+ aQueueLib;
				LogManager.error(LOGGER.QUE,  msg);
			}
		}
		return vResult;
	}

	/**
	 * Reads and removes the entry whose key equals aQueueKey. An aWait of -1 waits without limit.
	 * Any other value is handed to the library as the wait time, and a null entry then gives a
	 * null result. A missing connection and every library exception throw
	 * NetCommunicationException. So does a name that is not registered yet still resolves to a
	 * KeyedDataQueue. A name registered as a plain queue returns null.
	 */
	public String readFromKeyedQueue(String aSessionID, String aQueueKey, String aQueueLib, String aQueueName, int aWait) throws NetCommunicationException {
		String vResult = null;
		KeyedDataQueue vKeyedQueue=null;
		if (getConnectionObject()==null){
			String msg="Logic error in readFromKeyedQueue method of AS400NetServer class. Cannot use a queue on a not existing AS400 object. Session id="+aSessionID;
			LogManager.warn(LOGGER.QUE,  msg);
			RuntimeException exc = new RuntimeException(msg);
			NetCommunicationException vExc = new NetCommunicationException(exc);
			throw vExc;
		}
		
		AS400ConnectionObject vConnObj = (AS400ConnectionObject)getConnectionObject();		
		if (vConnObj.isQueueRegistered(aQueueName) && vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue) {
			vKeyedQueue=(KeyedDataQueue)(KeyedDataQueue)vConnObj.getQueueFromList(aQueueName);
			DataQueueEntry vRead=null;
			try {
				// -1 is the only value that loops. With aWait 0 the read returns at once, and the
				// result is null if no matching key is queued.
				if (aWait==-1) {
					do {
						// The loop repeats while read(-1) yields null, so in this mode the caller
						// never receives null.
						vRead = vKeyedQueue.read(aQueueKey, -1, "EQ");
					} while (vRead==null);	
					vResult = vRead.getString();
				} 
				else {
					vRead=vKeyedQueue.read(aQueueKey, aWait, "EQ");
					if (vRead!=null)
						vResult = vRead.getString();
				}
			} catch (ObjectDoesNotExistException exc) {
				LogManager.error(LOGGER.QUE, "Session id=" + aSessionID + " ObjectDoesNotExist exception on " + aQueueName + " keyed queue read", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			} catch (InterruptedException exc){
				LogManager.error(LOGGER.QUE, "Session id=" + aSessionID + " Interrupted exception on " + aQueueName + " keyed queue read", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			} catch (IllegalObjectTypeException exc){
				LogManager.error(LOGGER.QUE, "Session id=" + aSessionID + " IllegalObjectType exception on " + aQueueName + " keyed queue read", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			} catch (IOException exc){
				LogManager.error(LOGGER.QUE, "Session id=" + aSessionID + " IOexception on " + aQueueName + " keyed queue read", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			} catch (ErrorCompletingRequestException exc){
				LogManager.error(LOGGER.QUE, "Session id=" + aSessionID + " ErrorCompletingRequest exception on " + aQueueName + " keyed queue read", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			} catch (AS400SecurityException exc) {
				LogManager.error(LOGGER.QUE, "Session id=" + aSessionID + " AS400Security exception on " + aQueueName + " keyed queue read", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			}
		}
		else if (vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue) {
			String msg="Logic error in readFromKeyedQueue method of AS400NetServer class. Session id="+aSessionID+" Keyed Queue " + aQueueKey + " does not exist";
			LogManager.warn(LOGGER.QUE,  msg);
			RuntimeException exc = new RuntimeException(msg);
			NetCommunicationException vExc = new NetCommunicationException(exc);
			throw vExc;
		}
		return vResult;
	}
	
	/**
	 * Reads and removes the first entry of a registered plain queue. It uses the same aWait rule
	 * as readFromKeyedQueue: -1 loops until an entry arrives, and any other value may return null.
	 * It throws NetCommunicationException in the same cases, plus ArrayIndexOutOfBoundsException
	 * from the read. The one exception to throwing is ObjectDoesNotExistException on names
	 * starting with I, which returns null.
	 */
	public String readFromQueue(String aSessionID, String aQueueLib, String aQueueName, int aWait) throws NetCommunicationException {
		DataQueue vQueue=null;
		String vResult = null;
		
		if (getConnectionObject()==null){
			String msg="Logic error in readFromQueue method of AS400NetServer class. Cannot use a queue on a not existing AS400 object. Session id="+aSessionID;
			LogManager.warn(LOGGER.QUE,  msg);
			RuntimeException exc = new RuntimeException(msg);
			NetCommunicationException vExc = new NetCommunicationException(exc);
			throw vExc;
		}
		
		AS400ConnectionObject vConnObj = (AS400ConnectionObject)getConnectionObject();		
		// Only a registered DataQueue is read. A keyed queue under this name falls through and
		// returns null.
		if (vConnObj.isQueueRegistered(aQueueName) && vConnObj.getQueueFromList(aQueueName) instanceof DataQueue) {
			vQueue=(DataQueue)(DataQueue)vConnObj.getQueueFromList(aQueueName);
			DataQueueEntry vRead=null;
			try {
				if (aWait==-1) {
					do {
						vRead = vQueue.read(-1);
					} while (vRead==null);	
					vResult = vRead.getString();
				} 
				else {
					// A non-negative aWait is passed to the library as the wait time; a timeout
					// yields null.
					vRead = vQueue.read(aWait);
					if (vRead!=null)
						vResult = vRead.getString(); 
				}
               
			} catch (ObjectDoesNotExistException exc) {
				LogManager.error(LOGGER.QUE, "Session id="+aSessionID+" ObjectDoesNotExist exception on " + aQueueName + " queue read", exc);
				// Same I-prefix rule as writeToQueue. For example, reading a deleted IQUEUE logs
				// and returns null, while a deleted OQUEUE throws.
				if(!aQueueName.startsWith("I")) {
					NetCommunicationException vExc = new NetCommunicationException(exc);
					throw vExc;
				}
			} catch (InterruptedException exc){
				LogManager.error(LOGGER.QUE, "Session id="+aSessionID+" Interrupted exception on " + aQueueName + " queue read", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			} catch (IllegalObjectTypeException exc){
				LogManager.error(LOGGER.QUE, "Session id="+aSessionID+" IllegalObjectType exception on " + aQueueName + " queue read", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			} catch (IOException exc){
				LogManager.error(LOGGER.QUE, "Session id="+aSessionID+" IOexception on " + aQueueName + " queue read", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			} catch (ErrorCompletingRequestException exc){
				LogManager.error(LOGGER.QUE, "Session id="+aSessionID+" ErrorCompletingRequest exception on " + aQueueName + " queue read", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			} catch (AS400SecurityException exc) {
				LogManager.error(LOGGER.QUE, "Session id="+aSessionID+" AS400Security exception on " + aQueueName + " queue read", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			} catch (ArrayIndexOutOfBoundsException exc) {
				LogManager.error(LOGGER.QUE, "Session id="+aSessionID+" AS400Security exception on " + aQueueName + " queue read", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			} 
		}
		else if (vConnObj.getQueueFromList(aQueueName) instanceof DataQueue) {
			String msg="Logic error in readFromQueue method of AS400NetServer class: Session id="+aSessionID+" Queue " + aQueueName + " does not exist";
			LogManager.warn(LOGGER.QUE,  msg);
			RuntimeException exc = new RuntimeException(msg);
			NetCommunicationException vExc = new NetCommunicationException(exc);
			throw vExc;
		}
		return vResult;
	}
	
	/**
	 * Returns the entry for aQueueKey without removing it, or null when none is queued. The
	 * parameter order is (session, lib, key, name), unlike readFromKeyedQueue's (session, key,
	 * lib, name), so callers must match each signature. A missing connection and every library
	 * exception throw NetCommunicationException.
	 */
	public String peekFromKeyedQueue(String aSessionID, String aQueueLib, String aQueueKey, String aQueueName) throws NetCommunicationException {
		String vResult = null;
		KeyedDataQueue vKeyedQueue=null;
		
		if (getConnectionObject()==null){
			String msg="Logic error in peekFromQueue method of AS400NetServer class. Cannot use a queue on a not existing AS400 object. Session id="+aSessionID;
			LogManager.warn(LOGGER.QUE,  msg);
			RuntimeException exc = new RuntimeException(msg);
			NetCommunicationException vExc = new NetCommunicationException(exc);
			throw vExc;
		}
		
		AS400ConnectionObject vConnObj = (AS400ConnectionObject)getConnectionObject();		
		if (vConnObj.isQueueRegistered(aQueueName) && vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue) {
			vKeyedQueue=(KeyedDataQueue)(KeyedDataQueue)vConnObj.getQueueFromList(aQueueName);
			DataQueueEntry vRead=null;
			try {
				// peek(key) takes no wait argument. A null entry leaves vResult null, which the
				// caller sees as no entry for that key.
				vRead=vKeyedQueue.peek(aQueueKey);
				if (vRead!=null)
					vResult = vRead.getString(); 
			} 
			catch (ObjectDoesNotExistException exc) {
				LogManager.error(LOGGER.QUE, "Session id="+aSessionID+" ObjectDoesNotExist exception on " + aQueueName + " keyed queue peek", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			} 
			catch (InterruptedException exc){
				LogManager.error(LOGGER.QUE, "Session id="+aSessionID+" Interrupted exception on " + aQueueName + " keyed queue peek", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			} 
			catch (IllegalObjectTypeException exc){
				LogManager.error(LOGGER.QUE, "Session id="+aSessionID+" IllegalObjectType exception on " + aQueueName + " keyed queue peek", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			} 
			catch (IOException exc){
				LogManager.error(LOGGER.QUE, "Session id="+aSessionID+" IOexception on " + aQueueName + " keyed queue peek", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			} 
			catch (ErrorCompletingRequestException exc){
				LogManager.error(LOGGER.QUE, "Session id="+aSessionID+" ErrorCompletingRequest exception on " + aQueueName + " keyed queue peek", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			} 
			catch (AS400SecurityException exc) {
				LogManager.error(LOGGER.QUE, "Session id="+aSessionID+" AS400Security exception on " + aQueueName + " keyed queue peek", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			}
		}
		else if (vConnObj.getQueueFromList(aQueueName) instanceof DataQueue) {
			String msg="Logic error in peekFromKeyedQueue method of AS400NetServer class. Session id="+aSessionID+" Keyed Queue " + aQueueKey + " does not exist";
			LogManager.warn(LOGGER.QUE,  msg);
		}
		return vResult;
	}
	

	/**
	 * Empties a registered queue, choosing the operation by the registered object's type. A plain
	 * queue is cleared entirely. A keyed queue loses only aQueueKey's entries when the key is
	 * non-empty, and everything otherwise. No connection or an unregistered name does nothing.
	 * Library exceptions are logged and swallowed, so the caller cannot tell success from failure.
	 */
	public void clearQueue(String aSessionID, String aQueueLib, String aQueueName, String aQueueKey) {
		BaseDataQueue vQueue=null;
		
		if (getConnectionObject()!=null) {
			AS400ConnectionObject vConnObj = (AS400ConnectionObject)getConnectionObject();		
			if (vConnObj.isQueueRegistered(aQueueName)) {
				if (vConnObj.getQueueFromList(aQueueName) instanceof DataQueue) {
					vQueue=(DataQueue)(DataQueue)vConnObj.getQueueFromList(aQueueName);
					try {
						vQueue.clear();
					} catch (AS400SecurityException vExc) {
						LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
					} catch (ErrorCompletingRequestException vExc) {
						LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
					} catch (IOException vExc) {
						LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
					} catch (IllegalObjectTypeException vExc) {
						LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
					} catch (InterruptedException vExc) {
						LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
					} catch (ObjectDoesNotExistException vExc) {
						LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
					}
				}
				else if (vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue) {
					vQueue=(KeyedDataQueue)(KeyedDataQueue)vConnObj.getQueueFromList(aQueueName);
					try {
						// Passing an empty or null key clears every entry of the keyed queue, not
						// entries with an empty key.
						if (StringUtility.isNotEmptyString(aQueueKey))
							((KeyedDataQueue)vQueue).clear(aQueueKey);
						else
							((KeyedDataQueue)vQueue).clear();
					} catch (AS400SecurityException vExc) {
						LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
					} catch (ErrorCompletingRequestException vExc) {
						LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
					} catch (IOException vExc) {
						LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
					} catch (IllegalObjectTypeException vExc) {
						LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
					} catch (InterruptedException vExc) {
						LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
					} catch (ObjectDoesNotExistException vExc) {
						LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
					}
				}
			}
		}
	}

	
	/**
	 * Registers an existing host queue without creating it. It probes first as a KeyedDataQueue
	 * and, failing that, as a DataQueue; any exception during a probe counts as not found.
	 * Whichever object reports existence is registered. That object's type then decides whether
	 * the keyed or the plain methods accept the name. Already registered names, queues missing on
	 * the host and a missing connection leave the registry unchanged.
	 */
	public void preloadQueue(String aSessionID, String aQueueLib, String aQueueName) {
		if (getConnectionObject()!=null){
			AS400ConnectionObject vConnObj = (AS400ConnectionObject)getConnectionObject();		
			if (!vConnObj.isQueueRegistered(aQueueName)) {
				AS400 vAS400Obj = vConnObj.getAS400();
				QSYSObjectPathName vQueuePath=new QSYSObjectPathName(aQueueLib,aQueueName,"DTAQ");
				boolean found=false;
				// The keyed probe comes first. A keyed queue is therefore registered as a
				// KeyedDataQueue, and the plain probe runs only when the keyed one does not
				// succeed.
				BaseDataQueue vQueue= new KeyedDataQueue(vAS400Obj,vQueuePath.getPath());
				try {
					found=vQueue.exists();
				} catch (Exception vExc) {found = false;}
				if (!found) {
					vQueue= new DataQueue(vAS400Obj,vQueuePath.getPath());
					try {
						found=vQueue.exists();
					} catch (Exception vExc) {found = false;}
				}
				if(found) 
					vConnObj.addQueueToList(aQueueName, vQueue); 
			}
		}
	}


	/**
	 * Removes the name from the registry only. The host queue stays in place, unlike deleteQueue,
	 * which deletes it on the host.
	 */
	public void unloadQueue(String aSessionID, String aQueueLib, String aQueueName) {
		if (getConnectionObject()!=null){
			AS400ConnectionObject vConnObj = (AS400ConnectionObject)getConnectionObject();		
			if (vConnObj.isQueueRegistered(aQueueName))
				vConnObj.removeQueueFromList(aQueueName);
		}
	}

	/**
	 * Answers from the registry alone, without contacting the host. No connection or an
	 * unregistered name gives false.
	 */
	public boolean isKeyedQueue(String aSessionID, String aQueueLib, String aQueueName) {
		boolean vResult = false;
		
		if (getConnectionObject()!=null) {
			AS400ConnectionObject vConnObj = (AS400ConnectionObject)getConnectionObject();		
			if (vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue) 
				vResult = true;
		}
		return vResult;
	}

	/**
	 * Precondition: connectToServer has succeeded, because the connection object is dereferenced
	 * directly. The flag is the one stored at connect time.
	 */
	public boolean isGuiEnvironment(String aSessionID){
		return getConnectionObject().isGuiEnv();
	}

	/**
	 * Runs RCLRSC *CALLER through a fresh CommandCall on the current AS400, which requires an open
	 * connection. Exceptions are only logged, and the command's boolean result is not examined.
	 */
	public void releaseResources(String aSessionID){
		AS400 vAS400 = ((AS400ConnectionObject)getConnectionObject()).getAS400();
		CommandCall vCmdCall = new CommandCall(vAS400);
		try {
			vCmdCall.run("RCLRSC *CALLER");
		} catch (Exception exc) {
			LogManager.log(LogManager.LOGGER.QUE, "Comando RCLSRC non riuscito", exc);
		}
	}

	/**
	 * Returns the existing connection object if one is set, and otherwise authenticates, then
	 * builds and stores a new one. Authentication has three tiers. In WINSSO mode with a system
	 * and user, login() runs a Kerberos login with the given credentials. A *SSO user, or an empty
	 * user on a system with SSO enabled, tries ssoConnect. If neither tier authenticated,
	 * AS400ConnectorDataManager.validate handles sign-on. Any failure after the first tier clears
	 * the connection object and throws NetServerConnectionFailedException.
	 */
	public AbstractConnectionObject connectToServer(
		String aSessionID, 
		String aSystem, 
		String aUserCode, 
		String aPassword, 
		String aEnvironment, 
		String aLib, 
		String aPgm, 
		boolean aIsGuiEnvironment_, 
		int aCcsid, 
		String aAuthMode, 
		String aApplicationUser) throws NetServerConnectionFailedException {
		LogManager.debug(LOGGER.QUE, "AS400NetServer.connectToServer 1");
		boolean vKerbAut = false;
		AS400ConnectionObject vConObj = (AS400ConnectionObject)getConnectionObject();
		boolean vIsGuiEnvironment = aIsGuiEnvironment_;
		if (vConObj==null) {
			LogManager.debug(LOGGER.QUE, "AS400NetServer.connectToServer new connection");
			// Nulls become empty strings, so the equalsIgnoreCase and isEmpty checks below never
			// see null.
			String vSystem = aSystem==null?"":aSystem; 
			String vUserCode = aUserCode==null?"":aUserCode;
			String vPassword = aPassword==null?"":aPassword;
			String vEnvironment = aEnvironment==null?"":aEnvironment;
			
			// The password is written to the log only as *** or NULL.
			LogManager.debug(LOGGER.QUE, "AS400NetServer.connectToServer new connection " +
					"vSystem=" + vSystem + 
					" aUser=" + aUserCode + 
					" aPassword=" + ((aPassword == null)? "NULL" : "***") + 
					" aEnvironment=" + aEnvironment);

			GregorianCalendar vLastConnectionDate = null;
			AS400 vAS400=null;
			boolean vUserIsEmpty = StringUtility.isEmpty(vUserCode);
			
			if ("WINSSO".equalsIgnoreCase(aAuthMode) && 
				StringUtility.isNotEmpty(vSystem) && 
				StringUtility.isNotEmpty(vUserCode)) {
				// A WINSSO failure is fatal: any exception becomes
				// NetServerConnectionFailedException, and no other tier is tried. This happens
				// outside the cleanup try below, but nothing has been stored yet.
				try {
					LogManager.debug(LOGGER.QUE, "AS400NetServer.connectToServer  AUTH_WINSSO");
					vAS400 = login(aSystem, aUserCode, aPassword, aEnvironment);
					LogManager.logStartup("NTS","WINSSO","eseguito login","SISTEMA:"+aSystem+" WINUSER:"+aUserCode+" ENV:"+aEnvironment);
					// The host's user id replaces the Windows user name for the rest of the
					// method.
					vUserCode = vAS400.getUserId();
					vKerbAut = true;
				} catch(Exception e) {
					NetServerConnectionFailedException exc = new NetServerConnectionFailedException("AS400 connection failed: "+e.getMessage());
					throw exc;
				}
			}
			else if (StringUtility.isNotEmpty(vSystem) && 
					 ((vUserCode.equalsIgnoreCase("*SSO") || 
						(StringUtility.isEmpty(vUserCode) && KerberosConnManager.isSSOEnabled(vSystem))))) {
				// A Kerberos SSO failure is not fatal. It logs S23, shows a timed warning dialog
				// and resets a *SSO user to empty, so the validate step below runs with an empty
				// user.
				try {
					LogManager.debug(LOGGER.QUE, "AS400NetServer.connectToServer  ssoConnect");
					vAS400 = ssoConnect(vSystem, vEnvironment, vIsGuiEnvironment, aCcsid);
					vUserCode = vAS400.getUserId();
					LogManager.logStartup("NTS","KRBSSO","eseguito login","SISTEMA:"+aSystem+" utente:"+vUserCode+" ENV:"+aEnvironment);
					vKerbAut = true;
				} catch (Exception exc) {
					if(vUserCode.equalsIgnoreCase("*SSO"))
						vUserCode="";
					LogManager.error(LOGGER.QUE, AS400ConnectorDataManager.getMsg("S23"), exc);
					ExtendedOptionPane.showMessageDialog(null, exc.getLocalizedMessage(), "", JOptionPane.WARNING_MESSAGE, 10000L);
				}
			} 
			
			// vErrorState makes the finally block clear the stored connection object on every
			// failure path. That includes failures after setConnectionObject has already run.
			boolean vErrorState = false;
			try {
				// Runs only when neither SSO tier authenticated. validate is told whether SSO is
				// enabled for an empty user. On OK, its possibly changed system, user, password
				// and environment replace the local values, and its SSO flag becomes vKerbAut.
				if (!vKerbAut) {
					LogManager.debug(LOGGER.QUE, "AS400NetServer.connectToServer  AS400ConnectorDataManager");
					AS400ConnectorDataManager vConnManager = new AS400ConnectorDataManager(aCcsid);
					Boolean vIsSSOEnvabled = (StringUtility.isEmpty(vUserCode) && KerberosConnManager.isSSOEnabled(vSystem))?Boolean.TRUE:Boolean.FALSE;
					AS400ConnectorDataManager.VALIDATE_RESULT vValidate = vConnManager.validate(vSystem,vUserCode,vPassword,vEnvironment,vIsGuiEnvironment,vIsSSOEnvabled);
					switch (vValidate) {
						case OK:{
							vAS400 = ((AS400ConnectorDataManager)vConnManager).getAS400();
							vSystem = vConnManager.getSystem();
							vUserCode = vConnManager.getUSer();
							vPassword = vConnManager.getPassword();
							vEnvironment = vConnManager.getEnvironment();
							vLastConnectionDate = vConnManager.getPreviousSignonDate();
							vKerbAut = vConnManager.isSSOEnabled();
							vUserIsEmpty = StringUtility.isEmpty(vUserCode);
							// With an empty user after validation, the SSO setting for vSystem is
							// switched on or off to match the manager's result.
							if (vUserIsEmpty) {
								if (vConnManager.isSSOEnabled())
									KerberosConnManager.activateSSO(vSystem);
								else
									KerberosConnManager.deactivateSSO(vSystem);
							}
						break;}
						// Each failed validate result throws a NetServerConnectionFailedException
						// with its own flag set: refused by user, security error or I/O error. The
						// catch below rethrows it after the cleanup.
						case USER_ANNULL:{
							LogManager.error(LOGGER.QUE, "AS400 connection failed: "+ "user denied authentication");
							NetServerConnectionFailedException exc = new NetServerConnectionFailedException("AS400 connection failed: "+"user denied authentication");
							exc.setConnctionRefusedByUser(true);
							throw exc;
						}
						case SECURITY_ERR:{
							LogManager.error(LOGGER.QUE, "AS400 connection failed: "+"security error");
							NetServerConnectionFailedException exc = new NetServerConnectionFailedException("AS400 connection failed: "+"security error");
							exc.setSecurityError(true);
							throw exc;
						}
						case IO_ERR:{
							LogManager.error(LOGGER.QUE, "AS400 connection failed: "+"IO error");
							NetServerConnectionFailedException exc = new NetServerConnectionFailedException("AS400 connection failed: "+"IO error");
							exc.setIOError(true);
							throw exc;
						}
						default:{
							LogManager.error(LOGGER.QUE, "AS400 connection failed");
							NetServerConnectionFailedException  exc = new NetServerConnectionFailedException ("AS400 connection failed");
							throw exc;
						}
					}
				} 
	
				// Hides the checkboxes in the library's sign-on dialog for this AS400 object.
				vAS400.setShowCheckboxes(false);
	
				// Only in GUI mode, the previous sign-on date is shown when the user profile asks
				// for sign-on information. That means *YES, or *SYSVAL while the system value
				// QDSPSGNINF is not 0. For example, *SYSVAL with QDSPSGNINF 0 shows nothing. Only
				// the validate path sets vLastConnectionDate, so SSO logins never show the dialog.
				if (vIsGuiEnvironment) {
					boolean vViewLastSignon = false;
					User vUser = new User (vAS400,vUserCode);
					String vSignOnStatus = vUser.getDisplaySignOnInformation();
					if ("*YES".equalsIgnoreCase(vSignOnStatus) || "*SYSVAL".equalsIgnoreCase(vSignOnStatus)) {
						vViewLastSignon=true;
						if (vSignOnStatus.equalsIgnoreCase("*SYSVAL")){
							SystemValue vSysVal = new SystemValue(vAS400,"QDSPSGNINF");
							if ("0".equals(vSysVal.getValue()))
								vViewLastSignon=false;
						}
					}
					if (vViewLastSignon && vLastConnectionDate!=null){
						String vMessage = "Last connection: "+ DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(vLastConnectionDate.getTime());
						ExtendedOptionPane.showInfoDialog(null, "Last connection info", vMessage, 5000L);
					}
				}
				
				// The log line uses the values reported by the AS400 object itself, so it shows
				// the final system, user and CCSID.
				LogManager.log(LogManager.LOGGER.QUE, 
					"Connection to system "+vAS400.getSystemName()+" requested by user "+vAS400.getUserId()+" with CCSID="+vAS400.getCcsid()+
					" \n at time: "+DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(Calendar.getInstance().getTime()));
				
				LogManager.logStartup("AS4","AS4CONN","Connection to system "+vAS400.getSystemName()+" requested by user "+vAS400.getUserId(),"");
				
				// The program named by aLib and aPgm is bound to one ProgramCall here.
				// executeProgram reuses that ProgramCall and replaces only its parameter list.
				QSYSObjectPathName programName = new QSYSObjectPathName(aLib,aPgm,"PGM");
				ProgramCall vPgmCall = new ProgramCall(vAS400);
				vPgmCall.setProgram(programName.getPath());				
				LogManager.logStartup("AS4","AS4SPGM","Impostata ProgramCall","");
				
				// In non-GUI mode, the server job's inquiry message reply is set to *RQD and
				// committed before the connection object is published.
				if (!vIsGuiEnvironment){
					Job vJob = vPgmCall.getServerJob();
					vJob.setInquiryMessageReply("*RQD");
					vJob.commitChanges();
					LogManager.logStartup("AS4","AS4IMRR","Impostata INQUIRY_MESSAGE_REPLY_REQUIRED","");
				}
							
				// The connection object is stored before the CCSID setup. If that setup fails, the
				// catch blocks therefore see a connection object and call disconnect, which runs
				// close and drops every service.
				vConObj = new AS400ConnectionObject(aSessionID);
				vConObj.setSystemName(vAS400.getSystemName());
				vConObj.setUser(vAS400.getUserId());
				vConObj.setLinkUser(vAS400.getUserId());
				// WINSSO connections keep an empty password in the connection object, and other
				// modes keep the validated one. changePassword later overwrites it with the new
				// value.
				if ("WINSSO".equalsIgnoreCase(aAuthMode))
					vConObj.setPassword("");
				else
					vConObj.setPassword(vPassword);					
				vConObj.setEnvironmentCode(vEnvironment);
				vConObj.setLib(aLib);
				vConObj.setProgram(aPgm);				
				vConObj.setAS400(vAS400);
				vConObj.setProgramCall(vPgmCall);
				vConObj.setGuiEnv(vIsGuiEnvironment);
				vConObj.setConnectionTypeSSO(vKerbAut);
				vConObj.setCcsid(aCcsid);
				setConnectionObject(vConObj);
				LogManager.logStartup("AS4","AS4CNOBJ","Impostato AS400ConnObject","");
				// A CCSID of -1 is rejected only after the object is stored, so the catch below
				// disconnects and clears it. Any other CCSID initializes InzjacManager, with
				// messages suppressed only on a server that has messages disabled.
				if (aCcsid == -1) {
					throw new NetServerConnectionFailedException("ERROR CCSID not defined! - InzjacManager not initialized.");
				} else {
					new InzjacManager(aSessionID).initCCSID(aCcsid, (MainApplication.SERVER && MainApplication.isMessagesDisabled()), aApplicationUser);
				}
				LogManager.log(LogManager.LOGGER.QUE, "Connection established");
			} catch (NetServerConnectionFailedException exc) {
				vErrorState = true;
				LogManager.error(LOGGER.QUE, "Connection failed NSCFEXC", exc);
				if (getConnectionObject()!=null)
					disconnect(aSessionID);
				throw exc;
			} catch (Exception exc) {
				vErrorState = true;
				LogManager.error(LOGGER.QUE, "Connection failed EXC", exc);
				if (getConnectionObject()!=null)
					disconnect(aSessionID);
				throw new NetServerConnectionFailedException(exc.getMessage());
			} finally {
				// Clearing happens in finally, so no failed attempt leaves a half-built object
				// behind for the already-connected branch to return.
				if (vErrorState) {
					LogManager.log(LogManager.LOGGER.QUE, "AS400NetServer.connectToServer - AS400ConnectionObject set to NULL");
					setConnectionObject(null);
				}
			}
		}
		else
			LogManager.debug(LOGGER.QUE, "AS400NetServer.connectToServer AS400ConnectionObject not null: codCon="+vConObj.getConnectionCode()+" AS400SessID="+vConObj.getMasterSessionID());
		// On the already-connected path, the existing object is returned unchanged and none of the
		// arguments are applied.
		return vConObj;
	}

	/**
	 * Obtains an AS400 authenticated by Kerberos. When a krb5 configuration is present, a JAAS
	 * login ("JaasKrbConf") is performed and the AS400 is built inside Subject.doAs by
	 * KerberosConnManager. Otherwise the ticket is used through TelbetixGSSManager with a direct
	 * sign-on. Every failure becomes a LoginException with message S23.
	 */
	public AS400 ssoConnect(String aSystem, String aEnvironment, boolean aIsGuiEnvironment, int aCcsid) throws LoginException, IOException, PropertyVetoException {
		// The password expiration warning setting is static in the library, so -1 applies to every
		// AS400 object in the JVM.
		AS400.setPasswordExpirationWarningDays(-1);
		AS400 vAS400=null;
		if (KerberosUtility.checkKrb5Conf()){
			KerberosConnManager.prepareSSOEnvironment();
			// JAAS login under the JaasKrbConf entry, with a text callback handler for any
			// prompts.
			LoginContext lc = new LoginContext("JaasKrbConf", new TextCallbackHandler());
			lc.login();
			Subject subject = lc.getSubject();
	
			PrivilegedAction<?> action = new KerberosConnManager(lc, aSystem, aEnvironment, aIsGuiEnvironment);
	
			vAS400 = (AS400)Subject.doAs(subject, action);
			// The manager's isKerbAutOK flag, not the object returned by doAs, decides whether the
			// login succeeded.
			boolean vKerbAut = ((KerberosConnManager)action).isKerbAutOK();
			if (!vKerbAut){
				throw new LoginException(AS400ConnectorDataManager.getMsg("S23"));				
			}
		}
		else {
				// In debug mode, the library trace is switched on around the sign-on and written
				// to the QUE log file. It is switched off again in the finally block.
				if (LogManager.isDebugMode()){
					com.ibm.as400.access.Trace.setTraceOn(true);
					com.ibm.as400.access.Trace.setTraceAllOn(true);
					if(LogManager.getLogger(LogManager.LOGGER.QUE.getCode()) != null)
					com.ibm.as400.access.Trace.setFileName(LogManager.getLogger(LogManager.LOGGER.QUE.getCode()).getFilePath());
				}
				
				// The canonical host name is used because Kerberos service principals are matched
				// by host name.
				String vSystem = KerberosUtility.getCanonicalHostName(aSystem);
				vAS400 = new AS400(vSystem);
					AS400.setPasswordExpirationWarningDays(-1);
				
				// A CCSID of -1 leaves the library default; a vetoed value is only logged.
				try {
					if (aCcsid!=-1)
						vAS400.setCcsid(aCcsid);
				
				} catch (PropertyVetoException e) {
					LogManager.error(e);
				}
				// setGSSManager is static, so the custom GSS manager applies to every AS400 object
				// created afterwards in this JVM.
				AS400.setGSSManager(new TelbetixGSSManager());
				vAS400.setGSSOption(0);
				// GUI prompting is turned off for the sign-on, so a failed ticket raises
				// AS400SecurityException instead of opening a dialog. The earlier setting is
				// restored in finally.
				boolean vIsGuiAvailable = vAS400.isGuiAvailable();
				try {
					if(vIsGuiAvailable){
						vAS400.setGuiAvailable(false);
					}
					vAS400.connectService(AS400.SIGNON);
				} catch(AS400SecurityException e) {
					LogManager.error(LogManager.LOGGER.QUE, "ssoConnect System: "+(aSystem==null?"NULL":aSystem)+" Env:"+(aEnvironment==null?"NULL":aEnvironment)+ " GuiEnv: "+aIsGuiEnvironment+" +ccsid:"+aCcsid,e);
					throw new LoginException(AS400ConnectorDataManager.getMsg("S23"));
				} finally {
					if (LogManager.isDebugMode()){
						com.ibm.as400.access.Trace.setTraceOn(false);
						com.ibm.as400.access.Trace.setTraceAllOn(false);
					}
					if(vIsGuiAvailable){
						vAS400.setGuiAvailable(true);
					}
				}
				// A connect that returned without an exception but left the object unconnected
				// also counts as a failed login.
				if (!vAS400.isConnected())
					throw new LoginException(AS400ConnectorDataManager.getMsg("S23"));
		}
		return vAS400;
	}

	/**
	 * Ends the host-side sessions while keeping the AS400 services up. It unregisters the two
	 * queues named from the master session id, stops each secondary session and then the master
	 * session through GestoreDatSes. With no connection it only logs.
	 */
	public void close(String aSessionID) {
		AS400ConnectionObject vConnObj = (AS400ConnectionObject)getConnectionObject();
		if (vConnObj != null){
			String vServerSesID = vConnObj.getMasterSessionID();
			LogManager.log(LogManager.LOGGER.QUE, "AS400NetServer.close - Closing requested for connection: "+vConnObj.getConnectionCode()+" AS400SessID: "+vServerSesID);
			// The queue names are the prefix plus the master session id. For example, id 00012
			// gives ECTS00012 and ESTC00012.
			vConnObj.unregisterQueue("ECTS"+vServerSesID);
			vConnObj.unregisterQueue("ESTC"+vServerSesID);
			GestoreDatSes vGesSess = new GestoreDatSes(aSessionID);
			String vMasterSessionCode = vConnObj.getMasterSessionID();
			// The master key is set on GestoreDatSes only when an id exists, before any session is
			// stopped.
			if (StringUtility.isNotEmptyString(vMasterSessionCode))
				vGesSess.setMasterKey(vMasterSessionCode);
			Vector<String> vSecSessionsID = vConnObj.getSecSessionsIDList();
			// Empty secondary ids are not stopped but still get a close log line. The master
			// session is stopped only after all secondaries.
			for(int i=0; i<vSecSessionsID.size(); i++) {
				String vSecSessionCode = vSecSessionsID.elementAt(i);
				if (!StringUtility.isEmptyString(vSecSessionCode)) {
					vGesSess.stopSessioneSecondaria(vSecSessionCode, vConnObj.getUser());
				}
				LogLoocup.log(LogManager.LOGGER.QUE, 
							  "1.1", 
							  "AS400NetServer",
							  "close",
							  "CHIUSURA_SESSIONE_SECONDARIA",
							  "Secondary session "+vSecSessionCode+" closed");
			}
			if (!StringUtility.isEmptyString(vMasterSessionCode)) {
				vGesSess.stopSessioneMaster(vMasterSessionCode, vConnObj.getUser());
				LogLoocup.log(LogManager.LOGGER.QUE, 
							  "1.1", 
							  "AS400NetServer",
							  "close",
							  "CHIUSURA_SESSIONE_MASTER",
							  "Master session "+vMasterSessionCode+" closed");
			}
		}
		else {
			LogManager.log(LogManager.LOGGER.QUE, "AS400NetServer.close - ConnectionObject is NULL");
		}
	}
	
	/**
	 * Runs close first and then disconnects every service of the AS400. The connection object
	 * itself is not cleared here. With no connection it only logs.
	 */
	public void disconnect(String aSessionID) {
		AS400ConnectionObject vConnObj = (AS400ConnectionObject)getConnectionObject();
		if (vConnObj != null){
			LogManager.log(LogManager.LOGGER.QUE, "AS400NetServer.disconnect - Disconnection requested for connection: "+vConnObj.getConnectionCode()+" AS400SessID: "+vConnObj.getMasterSessionID());
			close(aSessionID);
			AS400 vAS400 = vConnObj.getAS400();
			vAS400.disconnectAllServices();
			LogLoocup.log(LogManager.LOGGER.QUE, 
						  "1.1", 
						  "AS400NetServer",
						  "Exit",
						  "CHIUSURA_CONNESSIONE",
						  "Connection "+aSessionID+" closed");
			LogManager.log(LogManager.LOGGER.QUE,"Connection "+aSessionID+" closed");
		}
		else {
			LogManager.log(LogManager.LOGGER.QUE, "AS400NetServer.disconnect ConnectionObject is NULL");
		}
	}

	/**
	 * Returns the first entry of a registered plain queue without removing it, or null when the
	 * queue is empty. A missing connection and every library exception throw
	 * NetCommunicationException. A name that maps to a keyed queue only logs a warning and yields
	 * null.
	 */
	public String peekFromQueue(String aSessionID, String aQueueLib, String aQueueName) throws NetCommunicationException {
		String vResult = null;

		DataQueue vQueue=null;
		if (getConnectionObject()==null){
			String msg="Logic error in peekFromQueue method of AS400NetServer class. Cannot use a queue on a not existing AS400 object. Session id="+aSessionID;
			LogManager.warn(LOGGER.QUE,  msg);
			RuntimeException exc = new RuntimeException(msg);
			NetCommunicationException vExc = new NetCommunicationException(exc);
			throw vExc;
		}
		
		AS400ConnectionObject vConnObj = (AS400ConnectionObject)getConnectionObject();		
		if (vConnObj.isQueueRegistered(aQueueName) && vConnObj.getQueueFromList(aQueueName) instanceof DataQueue) {
			vQueue=(DataQueue)(DataQueue)vConnObj.getQueueFromList(aQueueName);
			DataQueueEntry vRead=null;
			try {
				// peek() has no wait argument and returns null on an empty queue, which is passed
				// on as a null result.
				vRead=vQueue.peek();
				if (vRead!=null)
					vResult = vRead.getString(); 
			} 
			catch (ObjectDoesNotExistException exc) {
				LogManager.error(LOGGER.QUE, "Session id="+aSessionID+" ObjectDoesNotExist exception on " + aQueueName + " queue peek", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			} catch (InterruptedException exc){
				LogManager.error(LOGGER.QUE, "Session id="+aSessionID+" Interrupted exception on " + aQueueName + " queue peek", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			} catch (IllegalObjectTypeException exc){
				LogManager.error(LOGGER.QUE, "Session id="+aSessionID+" IllegalObjectType exception on " + aQueueName + " queue peek", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			} catch (IOException exc){
				LogManager.error(LOGGER.QUE, "Session id="+aSessionID+" IOexception on " + aQueueName + " queue peek", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			} catch (ErrorCompletingRequestException exc){
				LogManager.error(LOGGER.QUE, "Session id="+aSessionID+" ErrorCompletingRequest exception on " + aQueueName + " queue peek", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			} catch (AS400SecurityException exc) {
				LogManager.error(LOGGER.QUE, "Session id="+aSessionID+" AS400Security exception on " + aQueueName + " queue peek", exc);
				NetCommunicationException vExc = new NetCommunicationException(exc);
				throw vExc;
			}
		}
		else if (vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue) {
			String msg="Logic error in peekFromQueue method of AS400NetServer class. Session id="+aSessionID+" Queue " + aQueueName + " does not exist";
			LogManager.warn(LOGGER.QUE,  msg);
		}
		return vResult;
	}

	/**
	 * Deletes the host object of a registered queue, plain or keyed. The name is removed from the
	 * registry only after the delete succeeded. On any library exception the entry stays
	 * registered and false is returned.
	 */
	public boolean deleteQueue(String aSessionID, String aQueueLib, String aQueueName) {
		boolean vResult = false;
		BaseDataQueue vQueue=null;
		
		if (getConnectionObject()!=null) {
			AS400ConnectionObject vConnObj = (AS400ConnectionObject)getConnectionObject();		
			if (vConnObj.isQueueRegistered(aQueueName) && vConnObj.getQueueFromList(aQueueName)!=null) {
				vQueue=vConnObj.getQueueFromList(aQueueName);
				try {
					vQueue.delete();
					vResult=true;
					vConnObj.removeQueueFromList(aQueueName);
				} catch (AS400SecurityException vExc) {
					LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
				} catch (ErrorCompletingRequestException vExc) {
					LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
				} catch (IOException vExc) {
					LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
				} catch (IllegalObjectTypeException vExc) {
					LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
				} catch (InterruptedException vExc) {
					LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
				} catch (ObjectDoesNotExistException vExc) {
					LogManager.error(LOGGER.QUE, "Session id=" + aSessionID, vExc);
				}
			}
		}
		return vResult;
	}
	
	/**
	 * Precondition: an open connection, because the connection object is cast and dereferenced
	 * without a check.
	 */
	public AS400 getAS400(String aSessionID) {
		return ((AS400ConnectionObject)getConnectionObject()).getAS400();
	}

	/**
	 * Returns the ProgramCall bound in connectToServer; it has the same precondition as getAS400.
	 */
	public ProgramCall getProgramCall(String aSessionID) {
		return ((AS400ConnectionObject)getConnectionObject()).getProgramCall();
	}
	
	/**
	 * Interactive change of the connected user's password. The outer loop repeats until the host
	 * accepts a change, and cancelling the dialog returns at once. Each outer pass reads QPWDLVL
	 * and QPWDLMTCHR, falling back to 0 and null when a value cannot be read. The inner loop
	 * re-prompts while any field is empty (S06) or the new and confirm fields differ (S07). On
	 * success the new password is stored in the connection object.
	 */
	public void changePassword(String aSessionID,Frame aFather) {
		AS400ConnectionObject vConnObj = (AS400ConnectionObject)getConnectionObject();
		String vOldPassword = null;
		String vNewPassword = null;
		String vConfirmPassword = null;
		boolean vPwdAttempt;
		boolean vChangeInformationInvalid;	
		boolean vFinished = false;
		do {vPwdAttempt = false;
		 vChangeInformationInvalid = true;
		 AS400 vAS400 = vConnObj.getAS400();
		 int vPasswordLevel =0;
		 try {
	     	 SystemValue vPLevel = new SystemValue(vAS400,"QPWDLVL");
	     	 // A value that is not an Integer throws ClassCastException, which the catch turns
	     	 // into level 0.
	     	 vPasswordLevel = ((Integer)vPLevel.getValue()).intValue();
		 } catch (Exception e) {
			 LogManager.warn(LOGGER.QUE,"Impossibile leggere il valore di sistema QPWDLVL",e);
			 vPasswordLevel = 0;
		 }
		 String vInvalidCharList = null;
		 try{
	  		 SystemValue vInvCharList = new SystemValue(vAS400,"QPWDLMTCHR");
	  		 LogManager.info(LOGGER.QUE,"QPWDLMTCHR= "+vInvCharList.toString());
	  		 vInvalidCharList = (String)vInvCharList.getValue();
	  	} catch (Exception e){
	  		LogManager.warn(LOGGER.QUE,"Impossibile leggere il valore di sistema QPWDLMTCHR",e);
	  		vInvalidCharList = null;
	  	}
		 do {
			    AS400ChangePasswordDialog vCpd = new AS400ChangePasswordDialog(aFather,vConnObj.getSystemName(),vConnObj.getUser());
			    vPwdAttempt = vCpd.prompt();
			    // prompt() returning false means the user cancelled, so the method leaves without
			    // any change.
			    if (vPwdAttempt == false) return;
			    vOldPassword = vCpd.getOldPassword();
			    vNewPassword = vCpd.getNewPassword();
			    vConfirmPassword = vCpd.getConfirmPassword();
			    
			    if (vOldPassword.equals("") || vNewPassword.equals("") || vConfirmPassword.equals("")) {
			    	ExtendedOptionPane.showWarningDialog(aFather,AS400ConnectorDataManager.getMsg("WARNING"),AS400ConnectorDataManager.getMsg("S06"));
			    	}
		    	else if (!vNewPassword.equals(vConfirmPassword)) {
		    		ExtendedOptionPane.showWarningDialog(aFather,AS400ConnectorDataManager.getMsg("WARNING"),AS400ConnectorDataManager.getMsg("S07"));
		    		
		    	}
		    	else vChangeInformationInvalid = false;
		 } while (((vPwdAttempt == true) && (vChangeInformationInvalid == true)));
		 try {
			// AS400.changePassword authenticates with the old password. Only after it succeeds is
			// the connection object's copy updated.
			vAS400.changePassword(vOldPassword,vNewPassword);
			vConnObj.setPassword(vNewPassword);
			String vMessage =LangManager.getMsgDef(("MSG.1244"), ("Cambio password eseguito correttamente!"));
			ExtendedOptionPane.showMessageDialog(aFather,vMessage);
			vFinished = true;
		}	 catch(AS400SecurityException e) {
			String vMessage = null;
			// Each security return code maps to a localized message with an Italian default text,
			// and unknown codes get MSG.1238. After the warning, vFinished stays false and the
			// outer loop prompts again.
			switch(e.getReturnCode()){
				case AS400SecurityException.PASSWORD_EXPIRED:
						
						vMessage = LangManager.getMsgDef(("MSG.1222"), ("Cambio password non eseguito: vecchia password scaduta."));
				break;
				case AS400SecurityException.PASSWORD_NEW_CHARACTER_NOT_VALID:
					
						vMessage = LangManager.getMsgDef(("MSG.1227"), ("Cambio password non eseguito: nuova password con caratteri non validi."));				
				break;
				case AS400SecurityException.PASSWORD_NEW_ADJACENT_DIGITS:
					
						vMessage = LangManager.getMsgDef(("MSG.1226"), ("Cambio password non eseguito: nuova password con cifre adiacenti."));
				break;
				case AS400SecurityException.PASSWORD_INCORRECT:
						vMessage = LangManager.getMsgDef(("MSG.1223"), ("Cambio password non eseguito: vecchia password non corretta."));
				break;
					
				case AS400SecurityException.PASSWORD_ERROR:
							vMessage = LangManager.getMsgDef(("MSG.1221"), ("Cambio password non eseguito: errore generico."));
				break;
				case AS400SecurityException.PASSWORD_LENGTH_NOT_VALID:
							vMessage = LangManager.getMsgDef(("MSG.1225"), ("Cambio password non eseguito: nuova password con lunghezza non valida."));
				break;
				case AS400SecurityException.PASSWORD_NEW_CONSECUTIVE_REPEAT_CHARACTER:
							vMessage = LangManager.getMsgDef(("MSG.1228"), ("Cambio password non eseguito: nuova password con caratteri ripetuti."));
				break;
				case AS400SecurityException.PASSWORD_NEW_NOT_VALID:
							vMessage = LangManager.getMsgDef(("MSG.1232"), ("Cambio password non eseguito: nuova password non valida."));
				break;
				case AS400SecurityException.PASSWORD_NEW_PREVIOUSLY_USED:
							vMessage = LangManager.getMsgDef(("MSG.1233"), ("Cambio password non eseguito: nuova password già utilizzata."));
				break;
				case AS400SecurityException.PASSWORD_NEW_REPEAT_CHARACTER:
							vMessage = LangManager.getMsgDef(("MSG.1234"), ("Cambio password non eseguito: nuova password contiene caratteri ripetuti."));
				break;
			    case AS400SecurityException.PASSWORD_NEW_SAME_POSITION:
				  	vMessage = LangManager.getMsgDef(("MSG.1235"), ("Cambio password non eseguito: nuova password contiene uno o più caratteri nelle stesse posizioni della password precedente."));
				  	break;
				case AS400SecurityException.PASSWORD_NEW_DISALLOWED:
							vMessage = LangManager.getMsgDef(("MSG.1229"), ("Cambio password non eseguito: nuova password non consentita."));
				break;
				case AS400SecurityException.PASSWORD_NEW_NO_NUMERIC:
							vMessage = LangManager.getMsgDef(("MSG.1231"), ("Cambio password non eseguito: nuova password deve contenere almeno una cifra."));
				break;
				case AS400SecurityException.PASSWORD_NEW_NO_ALPHABETIC:
							vMessage = LangManager.getMsgDef(("MSG.1230"), ("Cambio password non eseguito: nuova password deve contenere almeno una lettera."));
				break;
				case AS400SecurityException.PASSWORD_CHANGE_REQUEST_NOT_VALID:
							vMessage = LangManager.getMsgDef(("MSG.1219"), ("Cambio password non eseguito: nuova o vecchia password non fornite."));
				break;
				case AS400SecurityException.PASSWORD_CHANGE_NOT_ALLOWED:
							vMessage = LangManager.getMsgDef(("MSG.1220"), ("Cambio password non consentito."));
				break;
				case AS400SecurityException.PASSWORD_INCORRECT_USERID_DISABLE:
							vMessage = LangManager.getMsgDef(("MSG.1224"), ("Cambio password non eseguito: vecchia password non corretta. Il prossimo tentativo disabilitera' l'utente"));
				break;
				case AS400SecurityException.PASSWORD_NEW_TOO_LONG:
							vMessage = LangManager.getMsgDef(("MSG.1237"), ("Cambio password non eseguito: nuova password troppo lunga."));
				break;
				case AS400SecurityException.PASSWORD_NEW_TOO_SHORT:
							vMessage = LangManager.getMsgDef(("MSG.1236"), ("Cambio password non eseguito: nuova password troppo corta."));
				break;
				default:
					vMessage = LangManager.getMsgDef(("MSG.1238"), ("Cambio password non eseguito: nuova password non corretta."));
		    		break;
			}	
			ExtendedOptionPane.showWarningDialog(aFather,AS400ConnectorDataManager.getMsg("WARNING"),vMessage);
			vFinished = false;
		}		
		catch(Exception e) {
			ExtendedOptionPane.showWarningDialog(aFather,AS400ConnectorDataManager.getMsg("WARNING"),e.getMessage());	
			vFinished = false;
		}
		} while (vFinished == false);
	}

	private boolean containsInvalidChar(String aPassword) {
		return false;
	}
		
	/**
	 * Runs the program bound at connect with one text parameter per string from
	 * prepareParameters(). Each parameter serves as both input and output with the string's
	 * length. The outputs are converted back with the same lengths and passed to processResponse.
	 * When there are at least 9 outputs and element 7 starts with ERROR, element 8 becomes the
	 * message of a thrown RuntimeException.
	 */
	public void executeProgram(String aSessionID, NetBaseObject aNetComObj) {

		aNetComObj.toString();
		System.currentTimeMillis();

		String [] vInputParamList = null;      
		String [] vOutputParamList = null;            
	
		// The connection is checked through the AbstractNetServer singleton. When it is not
		// connected, the method only logs and returns, so aNetComObj gets no response.
		if (!AbstractNetServer.getInstance().isConnected()) {
			LogManager.error("Errore di comunicazione");
			LogManager.error("Richiamato il metodo execute() senza prima aver creato la connessione con AS/400");
			return;
		}
		ProgramCall vPgmCall = getProgramCall(aSessionID);
		AS400 vAS400 = vPgmCall.getSystem();

		vInputParamList = aNetComObj.prepareParameters();
		ProgramParameter [] vProgramParameter = new ProgramParameter[vInputParamList.length];
		for (int i = 0; i<vInputParamList.length; i++) {
			// The AS400Text is sized by the Java string length. For example, a 10-character
			// parameter becomes 10 input bytes with a 10-byte output buffer.
			AS400Text vTxt = new AS400Text(vInputParamList[i].length(), vAS400);
			byte [] vPar = vTxt.toBytes(vInputParamList[i]);
			vProgramParameter[i] = new ProgramParameter(vPar, vInputParamList[i].length());
		}

		boolean vRisultatoRun;
		Exception exception;
		try{
			// A failure while setting the parameters is rethrown only for the default session.
			// Other sessions log it and return.
			vPgmCall.setParameterList(vProgramParameter);
			vRisultatoRun = false;
			exception = null;
		}catch(Exception exc){
			LogManager.error(LOGGER.QUE, "Session id=" + aSessionID + " AS400NetServer: errore impostazione parametri programma", exc);
			if (SessionManager.getInstance().isDefaultSession(aSessionID))
				throw new RuntimeException(exc);
			return;
		}

		// The run exception is kept in exception so the handling below can tell host error
		// messages (false with no exception) from client-side failures.
		try {
			vRisultatoRun = vPgmCall.run();		   
		}catch(Exception exc){
			LogManager.error(LOGGER.QUE, "Session id=" + aSessionID + " AS400NetServer: errore nella esecuzione del programCall", exc);
			exception = exc;
		}

		// false with no exception means the host answered with messages; they are logged, and
		// processResponse is not called. Otherwise, runtime exceptions are rethrown as is,
		// InterruptedException ends the method quietly, and anything else is wrapped in
		// RuntimeException.
		if (!vRisultatoRun){
			if (exception == null){
				AS400Message [] vMsgList = vPgmCall.getMessageList();
				LogManager.error(LOGGER.QUE, "Session id=" + aSessionID + " AS400NetServer: il programma AS/400 chiamato ha risposto con un messaggio di errore");
				for (int i = 0; i < vMsgList.length; i++) {
					LogManager.error(vMsgList[i].getText());
				}
				return;
			}else{
				if (exception instanceof RuntimeException)
					throw (RuntimeException)exception;
				else if (exception instanceof InterruptedException)
					return;
				else throw new RuntimeException(exception);
			}
		}

		boolean vLetturaCorretta = false;
		try {
			// Outputs are decoded with each input's length, so the output array lines up index by
			// index with the input array.
			vOutputParamList = new String[vInputParamList.length];
			for (int i=0 ; i < vInputParamList.length ; i++) {
				int vLength = vInputParamList[i].length();
				AS400Text vOutText = new AS400Text(vLength, vAS400);
				byte[] vOutByte = vProgramParameter[i].getOutputData();
				vOutputParamList[i] = (String)vOutText.toObject(vOutByte);
			}

			String[] vParametriIn = vOutputParamList;
			// For example, with 9 outputs where [7] starts with ERROR and [8] is blank, the
			// message becomes MSG.0985 with the program name. Every output is logged before the
			// trimmed message is thrown.
			if(vParametriIn.length >= 9 && StringUtility.startsWith(vParametriIn[7], "ERROR")){
				String vErrorMsg = vParametriIn[8];
				String vPgmName = getProgram(aSessionID);
				if (StringUtility.isEmpty(vErrorMsg))
					vErrorMsg = LangManager.getMsgDef("MSG.0985","Errore nell'esecuzione del programma %0",vPgmName);
				LogManager.error(LOGGER.QUE, "Session id=" + aSessionID + " AS400NetServer.executProgramCall errore nel richiamo del programma:"+vPgmName);
				for(int i=0; i < vParametriIn.length; i++){
					LogManager.error(LOGGER.QUE, "AS400NetServer param risposta ["+i+"]="+(vParametriIn[i]==null?"NULL":vParametriIn[i]));
				}
					throw new RuntimeException(vErrorMsg.trim());
					
			}
			vLetturaCorretta = true;
		}catch(RuntimeException e){
			throw e;
		} catch (Exception exc) {
			LogManager.error(LOGGER.QUE, "Session id=" + aSessionID + " AS400NetServer: errore nella conversione dati", exc);
			return;
		}

		if (vLetturaCorretta)
			aNetComObj.processResponse(vOutputParamList);
		else
			LogManager.error(LOGGER.QUE, "Session id=" + aSessionID + " AS400NetServer: Esecuzione del comando execute() fallita");
	}
	
	/**
	 * A null session id skips logging. Otherwise it uses the current AS400, which requires an open
	 * connection.
	 */
	public void logSystemStatus(String aSessionID) {
		if (aSessionID != null) {
			AS400 as400 = getAS400(aSessionID);
			logSystemStatus(as400);
		}
	}
	
	/**
	 * Logs every public get method of SystemStatus through reflection, each in its own try. A
	 * getter that fails, needs arguments or returns null is logged as an error without stopping
	 * the rest. Then it logs QTIME, QDATE, QCCSID and QPWDLVL, where one failure skips the system
	 * values after it.
	 */
	public static void logSystemStatus(AS400 as400) {
		if (as400 != null) {
			LogManager.logStartup("ENV", "SYSSTAT", "LIST", "Lista valori sistema AS400");
			SystemStatus ss = new SystemStatus(as400);
			try {
				// getMethods also returns inherited public methods, so getClass is among the
				// getters logged.
				Method methods[] = ss.getClass().getMethods();
				for (int i = 0; i < methods.length; i++) {
					try {
						if (StringUtility.startsWith(methods[i].getName(), "get")) {
							String methodName = methods[i].getName();
							LogManager.logStartup("ENV", methodName, methodName, methods[i].invoke(ss, null).toString());
						}
					} catch (Exception exc) {
						LogManager.error(exc);
					}
				}
			} catch (Exception exc) {
				LogManager.error(exc);
			}
			try {
				SystemValue value = new SystemValue(as400, "QTIME");
				LogManager.logStartup("ENV", "QTIME", "QTIME", value.getValue().toString());
				value = new SystemValue(as400, "QDATE");
				LogManager.logStartup("ENV", "QDATE", "QDATE", value.getValue().toString());
				value = new SystemValue(as400, "QCCSID");
				LogManager.logStartup("ENV", "QCCSID", "QCCSID", value.getValue().toString());
				value = new SystemValue(as400, "QPWDLVL");
				LogManager.logStartup("ENV", "QPWDLVL", "Password Level", value.getValue().toString());
			} catch (Exception exc) {
				LogManager.error(exc);
			}
		}
	}
	
	/**
	 * Pings four host services in the fixed order 6, 3, 0, 7 with AS400JPing and stops at the
	 * first failure. It returns true only if all four answer. An aTimeout of -1 means the 1000 ms
	 * default, and any other value is used as given.
	 */
	public boolean pingServer(String aSessionID, int aTimeout) {
		boolean vResult = true;
		int vDefTimeout = 1000;
		String vSystem = getSystem(aSessionID);
		AS400JPing vPingObj = new AS400JPing(vSystem);
			if(vResult) {
				vPingObj = new AS400JPing(vSystem, 6);
				if(aTimeout!=-1)
					vPingObj.setTimeout(aTimeout);
				else
					vPingObj.setTimeout(vDefTimeout);
				vResult = vPingObj.ping();
			    if(vResult ) {
			    	vPingObj = new AS400JPing(vSystem, 3);
					if(aTimeout!=-1)
						vPingObj.setTimeout(aTimeout);
					else
						vPingObj.setTimeout(vDefTimeout);
			    	vResult = vPingObj.ping();
					if(vResult) {
				    	vPingObj = new AS400JPing(vSystem, 0);
						if(aTimeout!=-1)
							vPingObj.setTimeout(aTimeout);
						else
							vPingObj.setTimeout(vDefTimeout);
				    	vResult = vPingObj.ping();
						if(vResult) {
					    	vPingObj = new AS400JPing(vSystem, 7);
							if(aTimeout!=-1)
								vPingObj.setTimeout(aTimeout);
							else
								vPingObj.setTimeout(vDefTimeout);
					    	vResult = vPingObj.ping();									
						}
					}
			    }
			}
		return vResult;
	}
	
	/**
	 * Encodes aString with a CharConverter for the connection's CCSID. Returns null when not
	 * connected.
	 */
	public byte[] convertString(String aString) throws UnsupportedEncodingException{
		byte[] result = null;
		if (isConnected()) {
			int vCcsid = getConnectionObject().getCcsid();
			CharConverter charConverter = new CharConverter(vCcsid);
			result = charConverter.stringToByteArray(aString);
		}
		return result;
	}

	public int getNetServerType() {
		return 1;
	}
	
	/**
	 * Checks credentials on a throwaway AS400 object for the given server, independent of the
	 * stored connection, and disconnects it in finally. Security errors become
	 * ValidateUserException with a localized detail message chosen by return code. Both
	 * incorrect-password codes share one text, and an expired password also sets the expired flag.
	 * I/O errors get an unreachable-server message.
	 */
	public boolean validateUser(String server, String user, String password) throws ValidateUserException {
		AS400 as400 = new AS400(server);
		boolean authenticated = false;
		try {
			authenticated = as400.validateSignon(user, password);
		} catch (AS400SecurityException e) {
			ValidateUserException vue = new ValidateUserException(e);
			switch (e.getReturnCode()) {
				case AS400SecurityException.USERID_UNKNOWN:
					LogManager.warn(LOGGER.QUE, "USERID_UNKNOWN " + user, e);
					vue.setDetailMessage(LangManager.getMsgDef("MSG.0898", "L'utente %0 e' sconosciuto al server %1",user,server));
					break;
				case AS400SecurityException.USERID_DISABLE:
					LogManager.warn(LOGGER.QUE, "USERID_DISABLE " + user, e);
					vue.setDetailMessage(LangManager.getMsgDef("MSG.0900", "L'utente %0 e' disabilitato sul server %1",user,server));
					break;
				case AS400SecurityException.USERID_NOT_SET:
					LogManager.warn(LOGGER.QUE, "USERID_NOT_SET " + user, e);
					vue.setDetailMessage(LangManager.getMsgDef("MSG.0901", "L'utente %0 non e' definito sul server %1",user,server));
					break;
				case AS400SecurityException.USERID_ERROR:
					LogManager.warn(LOGGER.QUE, "USERID_ERROR " + user, e);
					vue.setDetailMessage(LangManager.getMsgDef("MSG.0899", "L'utente %0 non e' autorizzato ad accedere al server %1",user,server));
					break;
				case AS400SecurityException.USERID_MISMATCH:
					LogManager.warn(LOGGER.QUE, "USERID_MISMATCH " + user, e);
					vue.setDetailMessage(LangManager.getMsgDef("MSG.0901", "L'utente %0 non e' definito sul server %1",user,server));
					break;
				case AS400SecurityException.PASSWORD_INCORRECT:
				case AS400SecurityException.PASSWORD_INCORRECT_USERID_DISABLE:
					LogManager.warn(LOGGER.QUE, "PASSWORD_INCORRECT " + user, e);
					vue.setDetailMessage(LangManager.getMsgDef("MSG.0903", "La password dell'utente %0 non e' valida. Server %1",user,server));
					break;
				case AS400SecurityException.PASSWORD_EXPIRED:
					LogManager.warn(LOGGER.QUE, "PASSWORD_EXPIRED " + user, e);
					vue.setDetailMessage(LangManager.getMsgDef("MSG.0902", "La password dell'utente %0 e' scaduta. Server %1",user,server));
					vue.setIsPasswordExpired(true);
					break;
				default:
					LogManager.warn(LOGGER.QUE, "", e);
					vue.setDetailMessage(LangManager.getMsgDef("MSG.0899", "L'utente %0 non e' autorizzato ad accedere al server %1",user,server));
			}
			throw vue;
		} catch (IOException e) {
			LogManager.error(LOGGER.QUE, "", e);
			ValidateUserException vue = new ValidateUserException(e);
			// The extra true argument goes with the unreachable-server detail only; the security
			// cases call the one-argument form.
			vue.setDetailMessage(LangManager.getMsgDef("MSG.0905", "Il server %0 non e' raggiungibile! Impossibile autenticare l'utente %1", server, user), true);
			throw vue;
		} finally {
			if (as400 != null) {
				as400.disconnectAllServices();
			}
		}
		return authenticated;
	}
		
	/**
	 * Checks the host only for names already registered. An unregistered name returns false
	 * without contacting the host, and any exception is logged and gives false.
	 */
	public boolean existQueue(String aSessionID, String aLib, String aQueueName) {
		boolean vResult = false;
		AS400ConnectionObject vConnectionObj = (AS400ConnectionObject)getConnectionObject();
		if (vConnectionObj!=null && vConnectionObj.isQueueRegistered(aQueueName)) {
			QSYSObjectPathName vQueuePath=new QSYSObjectPathName(aLib,aQueueName,"DTAQ");
			DataQueue vDataQueue=new DataQueue(vConnectionObj.getAS400(),vQueuePath.getPath());
			try {
				vResult = vDataQueue.exists();
			} catch (Exception e) {
				LogManager.error(LOGGER.QUE, "Session id="+aSessionID+" Errore nel controllo di esistenza della coda lib= "+aLib+" name= "+aQueueName);
			}
		}
		return vResult;
	}
	
	/**
	 * Keyed counterpart of existQueue with the same rules: a registered name is required, and
	 * exceptions give false.
	 */
	public boolean existKeyedQueue(String aSessionID, String aQueueLib, String aQueueName) {
		boolean vResult = false;
		AS400ConnectionObject vConnectionObj = (AS400ConnectionObject)getConnectionObject();
		if (vConnectionObj!=null && vConnectionObj.isQueueRegistered(aQueueName)) {
			QSYSObjectPathName vQueuePath=new QSYSObjectPathName(aQueueLib,aQueueName,"DTAQ");
			KeyedDataQueue vKeyedDataQueue=new KeyedDataQueue(vConnectionObj.getAS400(),vQueuePath.getPath());
			try {
				vResult = vKeyedDataQueue.exists();
			} catch (Exception e) {
				LogManager.error(LOGGER.QUE, "Session id="+aSessionID+" Errore nel controllo di esistenza della coda lib= "+aQueueLib+" name= "+aQueueName);
			}
		}
		return vResult;
	}
	
	/**
	 * Kerberos login with an explicit user and password. It points java.security.krb5.conf at
	 * krb5.conf in the user directory's remote folder, with only a warning when the file is
	 * missing. It then builds an in-memory JAAS configuration and answers name and password
	 * callbacks with the given credentials. Finally it runs KerberosConnManager inside
	 * Subject.doAs, and throws LoginException S23 when the manager reports no authentication.
	 */
	private AS400 login(String server, String user, String password, String env) throws LoginException, GSSException {
		File f = new File(SystemUtils.USER_DIR, KerberosConnManager.KRB_REMOTE_FOLDER+"krb5.conf");
		if (!f.exists())
			LogManager.warn(LOGGER.QUE, "non trovato path krb5.conf in "+SystemUtils.USER_DIR + File.separator + KerberosConnManager.KRB_REMOTE_FOLDER+"krb5.conf");		
		// The system property is JVM-wide, so it also applies to later Kerberos logins in this
		// process.
		System.setProperty("java.security.krb5.conf", SystemUtils.USER_DIR + File.separator + KerberosConnManager.KRB_REMOTE_FOLDER+"krb5.conf");
		LogManager.info(LOGGER.QUE, "path krb5.conf="+SystemUtils.USER_DIR + File.separator + KerberosConnManager.KRB_REMOTE_FOLDER+"krb5.conf");				
		
		Configuration config = new Configuration(){
			// Returns the same single Krb5LoginModule entry, REQUIRED and with debug on, for any
			// name. The myConfEntry name below therefore needs no definition elsewhere.
			public AppConfigurationEntry[] getAppConfigurationEntry(String name){
				AppConfigurationEntry[] appConfigurationEntries = null;
				Map<String,Object> options = new HashMap<String,Object>();
				options.put("debug", "true");
				appConfigurationEntries = new AppConfigurationEntry[1];
				appConfigurationEntries[0] = new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule", AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);
				return appConfigurationEntries;}};
		final String callbackUser = user; 
		final String callbackPassword = password;
		
		CallbackHandler callbackHandler = new CallbackHandler(){
            public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException{
                for (Callback callback : callbacks){
                    if (callback instanceof NameCallback){
                        NameCallback cb1 = (NameCallback) callback;                   
                        cb1.setName(callbackUser);
                        continue;
                    }
                    if (callback instanceof PasswordCallback){
                        PasswordCallback cb2 = (PasswordCallback) callback;
                        String pw = callbackPassword;
                        // The password string is copied into a fresh char array handed to the
                        // PasswordCallback.
                        char[] passwd = new char[pw.length()];
                        pw.getChars(0, passwd.length, passwd, 0);
                        cb2.setPassword(passwd);
                        continue;
                    }
                    // Any callback other than name or password is refused, which makes the login
                    // fail.
                    throw new UnsupportedCallbackException(callback);
                }
            }
        };
        
        LoginContext loginContext = new LoginContext("myConfEntry", null, callbackHandler, config);
        
        LogManager.debug(LOGGER.QUE, "As400NetServer: creato login context per l'utente "+user);

        loginContext.login();
        
        LogManager.debug(LOGGER.QUE, "As400NetServer: eseguito il login sul DC per l'utente "+user);
        
        Subject subject = loginContext.getSubject();
        
        LogManager.debug(LOGGER.QUE, "As400NetServer:  subject "+((subject == null)?"NULLO - ERRORE!":" non nullo - OK!"));
        
		// The manager is created with GUI mode false, whatever the caller's GUI setting.
		PrivilegedAction<?> action = new KerberosConnManager(loginContext, server, env, false);
		        
        LogManager.debug(LOGGER.QUE, "As400NetServer:  istanzio KerberosConnManager");
        
        AS400 vAS400 = (AS400)Subject.doAs(subject, action);

		// As in ssoConnect, the manager's flag, not the returned object, decides success.
		boolean vKerbAut = ((KerberosConnManager)action).isKerbAutOK();
		
		if (!vKerbAut){
			LogManager.error(LOGGER.QUE, "As400NetServer: autenticazione su AS400 NON avvenuta");
			throw new LoginException(AS400ConnectorDataManager.getMsg("S23"));
		}

		LogManager.debug(LOGGER.QUE, "As400NetServer: autenticazione su AS400 avvenuta con successo!");
		
		return vAS400;
	}
	
	/**
	 * Throws when there is no connection, and returns true outside server mode. In server mode, a
	 * SUBSYSTEM that is null, blank or NO skips the check with a warning and returns true.
	 * Otherwise the subsystem is looked up in *LIBL and must exist with status *ACTIVE, or
	 * CheckConnectionException MSG.1123 is thrown. Any other exception is wrapped.
	 */
	public boolean checkConnection() throws CheckConnectionException {
		boolean vResult = true;
		try {
			if (getConnectionObject() == null) {
				throw new CheckConnectionException(LangManager.getMsgDef("MSG.1122","ERRORE: Manca una connessione al server applicativo."));
			}
			if (!MainApplication.SERVER) {
				return vResult;
			}
			String vSbs = MainApplication.SUBSYSTEM;
			if (vSbs == null || vSbs.trim().length() == 0 || "NO".equalsIgnoreCase(vSbs)) {
				LogManager.warn(LOGGER.QUE, "As400NetServer - Warning subsytem check disabled");
				return true;
			}
			AS400ConnectionObject vConnObject = (AS400ConnectionObject)getConnectionObject();
			AS400 vAS400 = vConnObject.getAS400();
			Subsystem sbs = new Subsystem(vAS400, "*LIBL", vSbs);
			// refresh loads the current attributes from the host before exists and getStatus are
			// read.
			sbs.refresh();
			if (sbs.exists() && "*ACTIVE".equalsIgnoreCase(sbs.getStatus())) {
				LogManager.log(LOGGER.QUE, "As400NetServer: found subsystem "+vSbs+" in library "+sbs.getLibrary());
			} else {
				LogManager.error(LOGGER.QUE, "As400NetServer - Error: the subsytem "+vSbs+" is not available. " +
											 "Session id=" +vConnObject.getConnectionCode());
				vResult = false;
				throw new CheckConnectionException(LangManager.getMsgDef("MSG.1123","ERRORE: il sottosistema %0 non è disponibile!",vSbs));
			}

		} catch (CheckConnectionException exc) {
			// The check's own exceptions are rethrown unchanged, so only unexpected failures get
			// wrapped below.
			throw exc;
		} catch (Exception exc) {
			LogManager.error(LOGGER.QUE, "As400NetServer - Error checking connection.", exc);
			throw new CheckConnectionException(exc);
		}
		return vResult;
	}
		
	/**
	 * Changes any user's password on any server without touching the stored connection. It uses a
	 * fresh AS400 that has only the user id set, so the host authenticates with aOldPassword.
	 * Return codes map to the same localized texts as changePassword, and I/O failures are wrapped
	 * without a detail message.
	 */
	public boolean changeUserPassword(String aServer, String aUser, String aOldPassword, String aNewPassword) throws ChangePasswordException {
		try {
			AS400ConnectionObject vConnObj = createConnectionObject(aServer, aUser);
			vConnObj.getAS400().changePassword(aOldPassword,aNewPassword);
			return true;
		} catch (AS400SecurityException e) {
			ChangePasswordException vCPE = new ChangePasswordException(e);
			switch (e.getReturnCode()) {
				case AS400SecurityException.PASSWORD_CHANGE_REQUEST_NOT_VALID:
					vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1219", ("Cambio password non eseguito: nuova o vecchia password non fornite.")));
					break;
				case AS400SecurityException.PASSWORD_ERROR:
					vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1221", ("Cambio password non eseguito: errore generico.")));
					break;
				case AS400SecurityException.PASSWORD_EXPIRED:
					vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1222", ("Cambio password non eseguito: vecchia password scaduta.")));
					break;
				case AS400SecurityException.PASSWORD_INCORRECT:
					vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1223", ("Cambio password non eseguito: vecchia password non corretta.")));
					break;
				case AS400SecurityException.PASSWORD_INCORRECT_USERID_DISABLE:
					vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1224", ("Cambio password non eseguito: vecchia password non corretta. Il prossimo tentativo disabilitera' l'utente")));
					break;
				case AS400SecurityException.PASSWORD_LENGTH_NOT_VALID:
					vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1225", ("Cambio password non eseguito: nuova password con lunghezza non valida.")));
					break;
				case AS400SecurityException.PASSWORD_NEW_ADJACENT_DIGITS:
					vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1226", ("Cambio password non eseguito: nuova password con cifre adiacenti.")));
					break;
				case AS400SecurityException.PASSWORD_NEW_CONSECUTIVE_REPEAT_CHARACTER:
					vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1228", ("Cambio password non eseguito: nuova password con caratteri ripetuti.")));
					break;
				case AS400SecurityException.PASSWORD_NEW_DISALLOWED:
					vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1229", ("Cambio password non eseguito: nuova password non consentita.")));
					break;
				case AS400SecurityException.PASSWORD_NEW_NO_ALPHABETIC:
					vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1230", ("Cambio password non eseguito: nuova password deve contenere almeno una lettera.")));
					break;
				case AS400SecurityException.PASSWORD_NEW_NO_NUMERIC:
					vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1231", ("Cambio password non eseguito: nuova password deve contenere almeno una cifra.")));
					break;
				case AS400SecurityException.PASSWORD_NEW_NOT_VALID:
					vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1232", ("Cambio password non eseguito: nuova password non valida.")));
					break;
				case AS400SecurityException.PASSWORD_NEW_PREVIOUSLY_USED:
					vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1233", ("Cambio password non eseguito: nuova password già utilizzata.")));
					break;
				case AS400SecurityException.PASSWORD_NEW_SAME_POSITION:
					vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1235", ("Cambio password non eseguito: nuova password contiene uno o più caratteri nelle stesse posizioni della password precedente.")));
					break;
			    case AS400SecurityException.PASSWORD_NEW_REPEAT_CHARACTER:
			    	vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1234", ("Cambio password non eseguito: nuova password contiene caratteri ripetuti.")));
					break;
			    case AS400SecurityException.PASSWORD_NEW_TOO_LONG:
			    	vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1237", ("Cambio password non eseguito: nuova password troppo lunga.")));
					break;
			    case AS400SecurityException.PASSWORD_NEW_TOO_SHORT:
			    	vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1236", ("Cambio password non eseguito: nuova password troppo corta.")));
					break;
				case AS400SecurityException.PASSWORD_NEW_CHARACTER_NOT_VALID:
					vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1227", ("Cambio password non eseguito: nuova password con caratteri non validi.")));
					break;
				case AS400SecurityException.PASSWORD_CHANGE_NOT_ALLOWED:
					vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1220", ("Cambio password non consentito.")));
					break;
				default:
					vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1238", ("Cambio password non eseguito: nuova password non corretta.")));
			}
			throw vCPE;
		} catch (IOException e) {
			ChangePasswordException vCPE = new ChangePasswordException(e);
			throw vCPE;
		}
	}
	
	/**
	 * Builds a detached AS400ConnectionObject with an empty session id, holding an unconnected
	 * AS400 for aServer and aUser. It is never stored with setConnectionObject. A vetoed user id
	 * is only printed, leaving the user unset.
	 */
	private AS400ConnectionObject createConnectionObject(String aServer, String aUser) {
		AS400ConnectionObject vConnObj = new AS400ConnectionObject("");
		AS400 vAS400 = new AS400(aServer);
		try {
			vAS400.setUserId(aUser);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
		vConnObj.setAS400(vAS400);
		return vConnObj;
	}
}
