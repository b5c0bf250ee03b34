/*
 * Drives an IBM i host through JT400's SecureAS400 for one shared connection kept in a
 * SecureAS400ConnectionObject. connectToServer builds that object and stores it with
 * setConnectionObject; the queue, program and password methods fetch it with getConnectionObject,
 * and use aSessionID mostly for logging. Sign-on uses Windows SSO (login), Kerberos SSO
 * (ssoConnect) or user and password validation, then stores a ProgramCall that executeProgram
 * reuses. Queue methods act only on names registered by createQueue, createKeyedQueue or
 * preloadQueue, and the registered wrapper's type decides which keyed or plain methods accept a
 * name. disconnect runs close to end the sessions, then drops all host services.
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
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.access.Subsystem;
import com.ibm.as400.access.SystemStatus;
import com.ibm.as400.access.SystemValue;
import com.ibm.as400.access.Trace;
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
 * Each operation reads the connection object from the base class at call time. A connection that
 * is replaced or cleared between calls therefore takes effect on the next call, because no
 * reference is cached locally.
 */
public class SecureAS400NetServer extends AbstractNetServer
{	
	/**
	 * Returns true when the plain queue named aQueueName is already registered, already exists on
	 * the host, or is created now, and registers it in the last two cases. With no connection it
	 * returns false. Registration is keyed by aQueueName alone, so once a name is registered a
	 * call with another aLib returns true without touching the host. Creation first tries the
	 * CRTDTAQ command, and falls back to DataQueue.create only if the command returns false or any
	 * step throws.
	 */
	public boolean createQueue(String aSessionID, String aLib, String aQueueName, String aQueueDescription)
	{
		boolean vResult = false;

		SecureAS400ConnectionObject vConnectionObj = (SecureAS400ConnectionObject) getConnectionObject();
		
    	if(vConnectionObj != null && !vConnectionObj.isQueueRegistered(aQueueName))
    	{
	         // QSYSObjectPathName turns library, object and type into an IFS path; for library
	         // MYLIB and queue Q1 it gives /QSYS.LIB/MYLIB.LIB/Q1.DTAQ. Building the DataQueue
	         // does not contact the host. The same object serves the existence check, the fallback
	         // create and the registration.
	         QSYSObjectPathName vQueuePath = new QSYSObjectPathName(aLib, aQueueName, "DTAQ");
	         DataQueue vDataQueue = new DataQueue(vConnectionObj.getAS400(), vQueuePath.getPath());
	         try
	         {
	            //verifica se esiste già la coda
	            if(vDataQueue.exists())
	            {
	               vResult = true;
	            }
	            else
	            {
	               CommandCall vCommandCall = new CommandCall(vConnectionObj.getAS400());
	               // gli apici nella descrizione vanno raddoppiati per il comando CL
	               String vText = aQueueDescription == null ? null : aQueueDescription.replace("'", "''");
	               // The CL command creates the queue in library aLib, like the existence check
	               // above and the fallback create below.
	               // MAXLEN is 32256 here, while the fallback sets entry length 64512, so a
	               // queue's size depends on which path created it. A null description turns into
	               // the literal text 'null'.
	               String vCommand = "CRTDTAQ DTAQ(" + aLib + '/' + aQueueName + ") MAXLEN(32256) SIZE(*MAX2GB 16) AUT(*ALL) TEXT('" + vText + "')";
	               // CommandCall.run returns false, instead of throwing, when the command ends
	               // with error messages. That leaves vResult false and sends control into the
	               // attribute-based create below.
	               vResult = vCommandCall.run(vCommand);
            	   LogManager.log(LogManager.LOGGER.QUE, "Queue " + aQueueName + " created with command call method: " + vCommand);
	            }
	         }
	         catch (AS400SecurityException vExc)
	         {
	             // Each failure in the check-or-create step is only logged. vResult is still false
	             // at that point, so the attribute-based create below gets its chance.
	             LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
	         }
	 		 catch (ErrorCompletingRequestException vExc)
		     {
	             LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
		     }
			 catch(IOException vExc)
			 {
	             LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
			 }
			 catch(InterruptedException vExc)
			 {
	             LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
			 }
			 catch(PropertyVetoException vExc)
			 {
	             LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
			 }
			 catch(IllegalObjectTypeException vExc)
			 {
	             LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
			 }
	
			 //se la coda non esiste tentiamo di crearla con il metodo dei dataqueueattributes
			 if(!vResult)
			 {
				 // Each attribute setter has its own try. A vetoed entry length, description or
				 // authority is logged, and the create still runs with the attributes that were
				 // accepted.
				 DataQueueAttributes vQueueAttributes = new DataQueueAttributes();
				 try
				 {
					 vQueueAttributes.setEntryLength(64512);
				 }
				 catch (PropertyVetoException vExc)
				 {
		             LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
				 }
				 try
				 {		        
					 vQueueAttributes.setDescription(aQueueDescription);
				 }
				 catch (PropertyVetoException vExc)
				 {
		             LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
				 }
				 try
				 {		        
					 vQueueAttributes.setAuthority("*ALL");
				 }
				 catch (PropertyVetoException vExc)
				 {
		             LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
				 }
				 
				 try
				 {
					 // If the queue already exists by now, create throws
					 // ObjectAlreadyExistsException, for instance when the CL command created it
					 // but run returned false. The method then returns false and does not register
					 // the queue, even though it is on the host.
					 vDataQueue.create(vQueueAttributes);
					 vResult = true;
					 LogManager.log(LogManager.LOGGER.QUE, "Queue " + aQueueName + " desc=" + aQueueDescription + " lib= " + aLib +  " created with JT400 method");
				 }
				 catch (AS400SecurityException vExc)
				 {
		             LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
				 }
				 catch (ErrorCompletingRequestException vExc)
				 {
		             LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
				 }
				 catch(IOException vExc)
				 {
		             LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
				 } 
				 catch(IllegalObjectTypeException vExc)
				 {
		             LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
				 }
				 catch(InterruptedException vExc)
				 {
		             LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
				 }
				 catch(ObjectAlreadyExistsException vExc)
				 {
		             LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
				 }
				 catch(ObjectDoesNotExistException vExc)
				 {
		             LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
				 }
			 }
			 
	         // Only a queue known to exist enters the connection's list. writeToQueue,
	         // readFromQueue, peekFromQueue, clearQueue and deleteQueue all require that
	         // registration before they act.
	         if(vResult)
	         {
	        	 vConnectionObj.addQueueToList(aQueueName, vDataQueue);
	         }
    	}
    	else 
    	{
    		// This branch is reached when the connection is null or the name is already
    		// registered. A registered name returns true at once; a null connection leaves vResult
    		// false.
    		if(vConnectionObj != null && vConnectionObj.isQueueRegistered(aQueueName))
	    		return true; 
		}
		
    	return vResult;
	}
	
	 /**
	  * Follows the same flow as createQueue for a keyed queue. An already registered name returns
	  * true, an existing host queue is just registered, and otherwise CRTDTAQ with SEQ(*KEYED) and
	  * KEYLEN(aKeyLenght) is tried before the JT400 create, which receives the same key length.
	  * Registration is by name only, so a name already registered as a plain queue also returns
	  * true here, and the keyed operations will then refuse it.
	  */
	 public boolean createKeyedQueue(String aSessionID, String aLib, String aQueueName, int aKeyLenght, String aQueueDescription)
	 {
		 boolean vResult = false;
		 
		 SecureAS400ConnectionObject vConnectionObj = (SecureAS400ConnectionObject) getConnectionObject();
		 if(vConnectionObj != null && !vConnectionObj.isQueueRegistered(aQueueName))
		 {	         
			 QSYSObjectPathName vQueuePath = new QSYSObjectPathName(aLib, aQueueName, "DTAQ");
			 // The path is wrapped as a KeyedDataQueue so that the registered object passes the
			 // instanceof checks in writeToKeyedQueue, readFromKeyedQueue and peekFromKeyedQueue.
			 KeyedDataQueue vKeyedDataQueue = new KeyedDataQueue(vConnectionObj.getAS400(), vQueuePath.getPath());
			 try
			 {
				 //verifica se esiste già la coda
				 if(vKeyedDataQueue.exists())
				 {
					 vResult = true;
				 }
				 else
				 {
					 CommandCall vCommandCall = new CommandCall(vConnectionObj.getAS400());
					 // gli apici nella descrizione vanno raddoppiati per il comando CL
					 String vText = aQueueDescription == null ? null : aQueueDescription.replace("'", "''");
					 // Like createQueue, this command uses aLib, so keyed queues are created
					 // in the library the caller asks for.
					 String vCommand = "CRTDTAQ DTAQ(" + aLib + '/' + aQueueName + ") MAXLEN(32256) SIZE(*MAX2GB 16) SEQ(*KEYED) AUT(*ALL)  KEYLEN(" + aKeyLenght + ") TEXT('" + vText + "')";
					 vResult = vCommandCall.run(vCommand);		   
					 LogManager.log(LogManager.LOGGER.QUE, "Keyed Queue " + aQueueName + " created with command call method: " + vCommand);
				 }
			 }
			 catch (AS400SecurityException vExc)
			 {
				 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
			 }
			 catch (ErrorCompletingRequestException vExc)
			 {
				 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
			 }
			 catch(IOException vExc)
			 {
				 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
			 }
			 catch(InterruptedException vExc)
			 {
				 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
			 }
			 catch(PropertyVetoException vExc)
			 {
				 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
			 }
			 catch(IllegalObjectTypeException vExc)
			 {
				 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
			 }
			 
			 //se la coda non esiste tentiamo di crearla con il metodo JT400
			 if(!vResult)
			 {
				 try
				 {		        
					 // The JT400 arguments are, in order: key length, maximum entry length 32256
					 // (the same MAXLEN as the command above), public authority *ALL, no sender
					 // information saved, no forced write to auxiliary storage, and the raw
					 // description. The description needs no quote doubling here, because no CL
					 // string is built.
					 vKeyedDataQueue.create(aKeyLenght, 32256, "*ALL", false, false, aQueueDescription);			 	 
					 vResult = true;
					 LogManager.log(LogManager.LOGGER.QUE, "Keyed Queue  " + aQueueName + " desc=" + aQueueDescription + " lib=" + aLib +  " created with JT400 method");
				 }
				 catch (AS400SecurityException vExc)
				 {
					 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
				 }
				 catch (ErrorCompletingRequestException vExc)
				 {
					 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
				 }
				 catch(IOException vExc)
				 {
					 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
				 } 
				 catch(InterruptedException vExc)
				 {
					 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
				 }
				 catch(ObjectAlreadyExistsException vExc)
				 {
					 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
				 }
				 catch(ObjectDoesNotExistException vExc)
				 {
					 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
				 }
			 }
			 
			 if(vResult)
			 {
				 vConnectionObj.addQueueToList(aQueueName, vKeyedDataQueue);
			 }
		 }
		 else 
		 {
			 if(vConnectionObj != null && vConnectionObj.isQueueRegistered(aQueueName))
	    		return true; 
		 }
		 
		 return vResult;
	 }
	
	 /**
	  * Writes aValue under aQueueKey to a registered keyed queue and returns true. Every host
	  * error is logged and rethrown as NetCommunicationException. A name registered as a plain
	  * DataQueue only logs a warning and returns false, and a name that maps to neither type
	  * returns false without a log. aQueueLib is not used to find the queue. With no connection
	  * the method throws NetCommunicationException wrapping a RuntimeException.
	  */
	 public boolean writeToKeyedQueue(String aSessionID, String aQueueKey, String aQueueLib, String aQueueName, String aValue) throws NetCommunicationException
	 {
		 boolean vResult = false;
		 KeyedDataQueue vKeyedQueue = null;
		 
		 if(getConnectionObject() != null)
		 {	   
			 SecureAS400ConnectionObject vConnObj = (SecureAS400ConnectionObject) getConnectionObject();
    		 if(vConnObj.isQueueRegistered(aQueueName) && vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue)
    		 {
    			 vKeyedQueue = (KeyedDataQueue) (KeyedDataQueue) vConnObj.getQueueFromList(aQueueName);
    			 try
    			 {  
    				 // Key and value are logged before the write, so the log records the attempt
    				 // even when the write then throws.
    				 LogLoocup.log(LogManager.LOGGER.QUE, "1", "AS400NetServer", "WRITE",  aQueueKey, aValue);
    				 vKeyedQueue.write(aQueueKey, aValue);
    				 vResult = true;
    			 }
    			 catch(ObjectDoesNotExistException exc)
    			 {
    				 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " ObjectDoesNotExist exception on " + aQueueName + " keyed queue write", exc);
    				 NetCommunicationException vExc = new NetCommunicationException(exc);
    				 throw vExc;
    			 }
    			 catch(InterruptedException exc)
    			 {
    				 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " Interrupted exception on " + aQueueName + " keyed queue write", exc);
    				 NetCommunicationException vExc = new NetCommunicationException(exc);
    				 throw vExc;
    			 }
    			 catch(IllegalObjectTypeException exc)
    			 {
    				 LogManager.error(LogManager.LOGGER.QUE,"Session id=" + aSessionID + " IllegalObjectType exception on " + aQueueName + " keyed queue write", exc);
    				 NetCommunicationException vExc = new NetCommunicationException(exc);
    				 throw vExc;
    			 } 
    			 catch(IOException exc)
    			 {
    				 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " IOexception on " + aQueueName + " keyed queue write", exc);
    				 NetCommunicationException vExc = new NetCommunicationException(exc);
    				 throw vExc;
    			 }
    			 catch (ErrorCompletingRequestException exc)
    			 {
    				 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " ErrorCompletingRequest exception on " + aQueueName + " keyed queue write", exc);
    				 NetCommunicationException vExc = new NetCommunicationException(exc);
    				 throw vExc;
    			 }
    			 catch (AS400SecurityException exc)
    			 {
    				 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " AS400Security exception on " + aQueueName + " keyed queue write", exc);
    				 NetCommunicationException vExc = new NetCommunicationException(exc);
    				 throw vExc;
    			 }  
    		 }
    		 else if (vConnObj.getQueueFromList(aQueueName) instanceof DataQueue)
    		 {
                String msg = "Logic error " + "in writeToKeyedQueue method of AS400NetServer class. Session id=" + aSessionID + " Keyed Queue " + aQueueName + " does not exist";
                LogManager.warn(LogManager.LOGGER.QUE, msg);
    		 }
		 }
		 else
		 {
		    String msg = "Logic error in readFromKeyedQueue method of AS400NetServer class. Cannot use a queue on a not existing AS400 object. Session id=" + aSessionID +
			             " Connection key: " + aSessionID;
	        LogManager.warn(LogManager.LOGGER.QUE, msg);
	        RuntimeException exc = new RuntimeException(msg);
	        NetCommunicationException vExc = new NetCommunicationException(exc);
			throw vExc;
		 }
		 
		 return vResult;
	 }
	 int n = 0;
	 /**
	  * Appends aValue to a registered plain queue and returns true. Unlike writeToKeyedQueue, it
	  * does not throw when there is no connection or when the name is not a registered plain
	  * queue; those cases only log and return false. Host errors are rethrown as
	  * NetCommunicationException, except the missing-queue case handled below. The final catch
	  * also wraps any other exception, unchecked ones included.
	  */
	 public boolean writeToQueue(String aSessionID, String aQueueLib, String aQueueName, String aValue) throws NetCommunicationException
		{
		   boolean vResult = false;
		   
		   DataQueue vQueue = null;
		   
		   if(getConnectionObject() != null)
		   {
			   SecureAS400ConnectionObject vConnObj = (SecureAS400ConnectionObject) getConnectionObject();
			   if(vConnObj.isQueueRegistered(aQueueName) && vConnObj.getQueueFromList(aQueueName) instanceof DataQueue)
			   {
				   vQueue = (DataQueue) (DataQueue) vConnObj.getQueueFromList(aQueueName);
				   try
				   {
					   vQueue.write(aValue);
					   vResult = true;
				   }
				   catch(ObjectDoesNotExistException exc)
				   {
					   LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " ObjectDoesNotExist exception on " + aQueueName + " queue write", exc);
						 // For a queue name starting with an upper-case I, a missing host queue is
						 // only logged and the method returns false. Any other name, including one
						 // starting with a lower-case i, gets the exception rethrown. For example,
						 // IN001 is tolerated while OUT001 throws.
						 if (aQueueName.startsWith("I")) {}
						 else {
    					 NetCommunicationException vExc = new NetCommunicationException(exc);
    					 throw vExc;
						 }
				   }
				   catch(InterruptedException exc)
				   {
					   LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " Interrupted exception on " + aQueueName + " queue write", exc);
					   NetCommunicationException vExc = new NetCommunicationException(exc);
					   throw vExc;
				   }
				   catch(IllegalObjectTypeException exc)
				   {
					   LogManager.error(LogManager.LOGGER.QUE,"Session id=" + aSessionID + " IllegalObjectType exception on " + aQueueName + " queue write", exc);
					   NetCommunicationException vExc = new NetCommunicationException(exc);
					   throw vExc;
				   } 
				   catch(IOException exc)
				   {
					   LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " IOexception on " + aQueueName + " queue write", exc);
					   NetCommunicationException vExc = new NetCommunicationException(exc);
					   throw vExc;
				   }
				   catch (ErrorCompletingRequestException exc)
				   {
					   LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " ErrorCompletingRequest exception on " + aQueueName + " queue write", exc);
    				   NetCommunicationException vExc = new NetCommunicationException(exc);
    				   throw vExc;
				   }
				   catch (AS400SecurityException exc)
				   {
					   LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " AS400Security exception on " + aQueueName + " queue write", exc);
					   NetCommunicationException vExc = new NetCommunicationException(exc);
					   throw vExc;
				   } 
				   catch (Exception exc)
				   {
					   LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " ERRORE PER TESTARE DISCONNESSIONE", exc);
					   NetCommunicationException vExc = new NetCommunicationException(exc);
					   throw vExc;
				   }
			   }
			   else if (vConnObj.getQueueFromList(aQueueName) instanceof DataQueue)
			   {
				   String msg = "Logic error " + "in writeToQueue method of AS400NetServer class. Session id=" + aSessionID + " Queue " + aQueueName + " does not exist";
				   LogManager.warn(LogManager.LOGGER.QUE, msg);
			   }
			   else{
				   // A name registered as a KeyedDataQueue fails the instanceof DataQueue tests,
				   // because both classes extend BaseDataQueue separately. It therefore lands
				   // here, and the method logs an error naming aQueueLib and returns false.
				   String msg = "Error " + "in writeToQueue method of AS400NetServer class. Session id=" + aSessionID + " Queue " + aQueueName + " isn't registered in libray " + aQueueLib;
				   LogManager.error(LogManager.LOGGER.QUE, msg);
			   }
		   }
		   else
		   {
			   String msg = "Logic error in writeToQueue method of AS400NetServer class. Cannot use a queue on a not existing AS400 object. Session id=" + aSessionID;
			   LogManager.warn(LogManager.LOGGER.QUE, msg);
		   }
		   
		   return vResult;
		}
	 
	 /**
	  * Reads, and so removes, the first entry whose key equals aQueueKey (search type EQ), and
	  * returns its data as a String, or null when nothing arrives in time. aWait follows JT400: -1
	  * waits with no limit, 0 returns at once, and a positive value waits that many seconds. For
	  * example, aWait 5 with no matching entry returns null after about five seconds. Host errors
	  * and a missing connection throw NetCommunicationException.
	  */
	 public String readFromKeyedQueue(String aSessionID, String aQueueKey, String aQueueLib, String aQueueName, int aWait) throws NetCommunicationException
	 {			
		 String vResult = null;
		 KeyedDataQueue vKeyedQueue = null;
		 
		 if(getConnectionObject() != null)
		 {	   
			 SecureAS400ConnectionObject vConnObj = (SecureAS400ConnectionObject) getConnectionObject();
			 if(vConnObj.isQueueRegistered(aQueueName) && vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue)
			 {
				 vKeyedQueue = (KeyedDataQueue) (KeyedDataQueue) vConnObj.getQueueFromList(aQueueName);
				 DataQueueEntry vRead = null;  
				 try
				 {
					 if( aWait == -1 ) 
					 {
						 // Even with an unlimited wait, the read is repeated while it yields null.
						 // The method therefore returns only once an entry has been taken, and
						 // getString is never called on null.
						 do
						 {
							 vRead = vKeyedQueue.read(aQueueKey, -1, "EQ"); 
						 }
						 while( vRead == null );
						 vResult = vRead.getString();    
					 }
					 else
					 {
						 vRead = vKeyedQueue.read(aQueueKey, aWait, "EQ");
						 if( vRead != null ) 
						 {
							 vResult = vRead.getString();    
						 }
					 }    
				 }
				 catch(ObjectDoesNotExistException exc)
				 {
					 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " ObjectDoesNotExist exception on " + aQueueName + " keyed queue read", exc);
					 NetCommunicationException vExc = new NetCommunicationException(exc);
					 throw vExc;
				 }
				 catch(InterruptedException exc)
				 {
					 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " Interrupted exception on " + aQueueName + " keyed queue read", exc);
					 NetCommunicationException vExc = new NetCommunicationException(exc);
					 throw vExc;
				 }
				 catch(IllegalObjectTypeException exc)
				 {
					 LogManager.error(LogManager.LOGGER.QUE,"Session id=" + aSessionID + " IllegalObjectType exception on " + aQueueName + " keyed queue read", exc);
					 NetCommunicationException vExc = new NetCommunicationException(exc);
					 throw vExc;
				 } 
				 catch(IOException exc)
				 {
					 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " IOexception on " + aQueueName + " keyed queue read", exc);
					 NetCommunicationException vExc = new NetCommunicationException(exc);
					 throw vExc;
				 }
				 catch (ErrorCompletingRequestException exc)
				 {
					 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " ErrorCompletingRequest exception on " + aQueueName + " keyed queue read", exc);
    				 NetCommunicationException vExc = new NetCommunicationException(exc);
    				 throw vExc;
				 }
				 catch (AS400SecurityException exc)
				 {
					 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " AS400Security exception on " + aQueueName + " keyed queue read", exc);
					 NetCommunicationException vExc = new NetCommunicationException(exc);
					 throw vExc;
				 }  
			 }
			 else if (vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue)
			 {
				 String msg = "Logic error " + "in readFromKeyedQueue method of AS400NetServer class. Session id=" + aSessionID + " Keyed Queue " + aQueueKey + " does not exist";
				 LogManager.warn(LogManager.LOGGER.QUE, msg);
				 RuntimeException exc = new RuntimeException(msg);
				 NetCommunicationException vExc = new NetCommunicationException(exc);
				 throw vExc;
			 }
		 }
		 else
		 {
			 String msg = "Logic error in readFromKeyedQueue method of AS400NetServer class. Cannot use a queue on a not existing AS400 object. Session id=" + aSessionID;
			 LogManager.warn(LogManager.LOGGER.QUE, msg);
			 RuntimeException exc = new RuntimeException(msg);
			 NetCommunicationException vExc = new NetCommunicationException(exc);
			 throw vExc;
		 }
		 
		 return( vResult );
	 }
		
	 public String readFromQueue(String aSessionID, String aQueueLib, String aQueueName, int aWait) throws NetCommunicationException
	 {
		 DataQueue vQueue = null;
		 String vResult = null;
		 
		 if(getConnectionObject() != null)
		 {
			 SecureAS400ConnectionObject vConnObj = (SecureAS400ConnectionObject) getConnectionObject();		
			 if(vConnObj.isQueueRegistered(aQueueName) && vConnObj.getQueueFromList(aQueueName) instanceof DataQueue)
			 {
				 vQueue = (DataQueue) (DataQueue) vConnObj.getQueueFromList(aQueueName);
				 DataQueueEntry vRead = null;
				 try
				 {
					 if( aWait == -1 ) 
					 {
						 do
						 {
							 vRead = vQueue.read(-1); 
						 }
						 while( vRead == null );
							 vResult = vRead.getString();            	 
					 }
					 else
					 {
						 vRead = vQueue.read(aWait);
						 if( vRead != null ) 
						 {
							 vResult = vRead.getString();            	 
						 }
					 }    
				 }
				 catch(ObjectDoesNotExistException exc)
				 {
					 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " ObjectDoesNotExist exception on " + aQueueName + " queue read", exc);
						 if (aQueueName.startsWith("I")) {}
						else {
							 NetCommunicationException vExc = new NetCommunicationException(exc);
							 throw vExc;
						 }
				 }
				 catch(InterruptedException exc)
				 {
					 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " Interrupted exception on " + aQueueName + " queue read", exc);
					 NetCommunicationException vExc = new NetCommunicationException(exc);
					 throw vExc;
				 }
				 catch(IllegalObjectTypeException exc)
				 {
					 LogManager.error(LogManager.LOGGER.QUE,"Session id=" + aSessionID + " IllegalObjectType exception on " + aQueueName + " queue read", exc);
					 NetCommunicationException vExc = new NetCommunicationException(exc);
					 throw vExc;
				 } 
				 catch(IOException exc)
				 {
					 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " IOexception on " + aQueueName + " queue read", exc);
					 NetCommunicationException vExc = new NetCommunicationException(exc);
					 throw vExc;
				 }
				 catch (ErrorCompletingRequestException exc)
				 {
					 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " ErrorCompletingRequest exception on " + aQueueName + " queue read", exc);
    				 NetCommunicationException vExc = new NetCommunicationException(exc);
    				 throw vExc;
				 }
				 catch (AS400SecurityException exc)
				 {
					 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " AS400Security exception on " + aQueueName + " queue read", exc);
					 NetCommunicationException vExc = new NetCommunicationException(exc);
					 throw vExc;
				 } 
				 catch (ArrayIndexOutOfBoundsException exc)
				 {
					 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " AS400Security exception on " + aQueueName + " queue read", exc);
					 NetCommunicationException vExc = new NetCommunicationException(exc);
					 throw vExc;
				 }
			 }
			 else if (vConnObj.getQueueFromList(aQueueName) instanceof DataQueue)
			 {
				 String msg = "Logic error " + "in readFromQueue method of AS400NetServer class: Session id=" + aSessionID + " Queue " + aQueueName + " does not exist";
				 LogManager.warn(LogManager.LOGGER.QUE, msg);
				 RuntimeException exc = new RuntimeException(msg);
				 NetCommunicationException vExc = new NetCommunicationException(exc);
				 throw vExc;
			 }
		 }
		 else
		 {
			 String msg = "Logic error in readFromQueue method of AS400NetServer class. Cannot use a queue on a not existing AS400 object. Session id=" + aSessionID;
			 LogManager.warn(LogManager.LOGGER.QUE, msg);
			 RuntimeException exc = new RuntimeException(msg);
			 NetCommunicationException vExc = new NetCommunicationException(exc);
			 throw vExc;
		 }            
		 return( vResult );
	 }
	
	 /**
	  * Returns the text of the first entry whose key equals aQueueKey without removing it, or null
	  * when none matches. The parameter order here is library then key, the reverse of
	  * readFromKeyedQueue and writeToKeyedQueue, so positional callers must not swap them. A name
	  * registered as a plain queue only logs a warning and yields null, and a missing connection
	  * throws NetCommunicationException.
	  */
	 public String peekFromKeyedQueue(String aSessionID, String aQueueLib, String aQueueKey, String aQueueName) throws NetCommunicationException
	 {			
		 String vResult = null;
		 KeyedDataQueue vKeyedQueue = null;
		 
		 if(getConnectionObject() != null)
		 {	   
			 SecureAS400ConnectionObject vConnObj = (SecureAS400ConnectionObject) getConnectionObject();
			 if(vConnObj.isQueueRegistered(aQueueName) && vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue)
			 {
				 vKeyedQueue = (KeyedDataQueue) (KeyedDataQueue) vConnObj.getQueueFromList(aQueueName);
				 DataQueueEntry vRead = null;  
				 try
				 {
					 vRead = vKeyedQueue.peek(aQueueKey);
					 if( vRead != null ) 
					 {
						 vResult = vRead.getString();            	 
					 }
				 }
				 catch(ObjectDoesNotExistException exc)
				 {
					 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " ObjectDoesNotExist exception on " + aQueueName + " keyed queue peek", exc);
					 NetCommunicationException vExc = new NetCommunicationException(exc);
					 throw vExc;
				 }
				 catch(InterruptedException exc)
				 {
					 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " Interrupted exception on " + aQueueName + " keyed queue peek", exc);
					 NetCommunicationException vExc = new NetCommunicationException(exc);
					 throw vExc;
				 }
				 catch(IllegalObjectTypeException exc)
				 {
					 LogManager.error(LogManager.LOGGER.QUE,"Session id=" + aSessionID + " IllegalObjectType exception on " + aQueueName + " keyed queue peek", exc);
					 NetCommunicationException vExc = new NetCommunicationException(exc);
					 throw vExc;
				 } 
				 catch(IOException exc)
				 {
					 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " IOexception on " + aQueueName + " keyed queue peek", exc);
					 NetCommunicationException vExc = new NetCommunicationException(exc);
					 throw vExc;
				 }
				 catch (ErrorCompletingRequestException exc)
				 {
					 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " ErrorCompletingRequest exception on " + aQueueName + " keyed queue peek", exc);
    				 NetCommunicationException vExc = new NetCommunicationException(exc);
    				 throw vExc;
				 }
				 catch (AS400SecurityException exc)
				 {
					 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " AS400Security exception on " + aQueueName + " keyed queue peek", exc);
					 NetCommunicationException vExc = new NetCommunicationException(exc);
					 throw vExc;
				 }  
			 }
			 else if (vConnObj.getQueueFromList(aQueueName) instanceof DataQueue)
			 {
				 String msg = "Logic error " + "in peekFromKeyedQueue method of AS400NetServer class. Session id=" + aSessionID + " Keyed Queue " + aQueueKey + " does not exist";
				 LogManager.warn(LogManager.LOGGER.QUE, msg);
			 }
		 }
		 else
		 {
			 String msg = "Logic error in peekFromQueue method of AS400NetServer class. Cannot use a queue on a not existing AS400 object. Session id=" + aSessionID;
			 LogManager.warn(LogManager.LOGGER.QUE, msg);
			 RuntimeException exc = new RuntimeException(msg);
			 NetCommunicationException vExc = new NetCommunicationException(exc);
			 throw vExc;
		 }
		 
		 return( vResult );
	 }
	            					
	 /**
	  * Empties a registered queue on the host. A plain queue is cleared entirely; a keyed queue is
	  * cleared only for aQueueKey when that is non-empty, and entirely otherwise. Unregistered
	  * names and a missing connection do nothing. Host errors are logged, not thrown, so the
	  * method returns normally either way, and the registration itself is kept.
	  */
	 public void clearQueue(String aSessionID, String aQueueLib, String aQueueName, String aQueueKey) 
		{
			 BaseDataQueue vQueue = null;
			 
			 if(getConnectionObject() != null)
			 {
				 SecureAS400ConnectionObject vConnObj = (SecureAS400ConnectionObject) getConnectionObject();
				 if(vConnObj.isQueueRegistered(aQueueName))
				 {
					 if(vConnObj.getQueueFromList(aQueueName) instanceof DataQueue)
					 {
						 vQueue = (DataQueue) (DataQueue) vConnObj.getQueueFromList(aQueueName);
						try
						{
							vQueue.clear();
						}
						catch (AS400SecurityException vExc)
						{
							LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
						}
						catch (ErrorCompletingRequestException vExc)
						{
							LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
						}
						catch (IOException vExc)
						{
							LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
						}
						catch (IllegalObjectTypeException vExc)
						{
							LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
						}
						catch (InterruptedException vExc)
						{
							LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
						}
						catch (ObjectDoesNotExistException vExc)
						{
							LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
						}
					 }
					 else if(vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue)
					 {
						 vQueue = (KeyedDataQueue) (KeyedDataQueue) vConnObj.getQueueFromList(aQueueName);						
						 try
						 {
							 if (StringUtility.isNotEmptyString(aQueueKey))
								((KeyedDataQueue)vQueue).clear(aQueueKey);
							 else
								((KeyedDataQueue)vQueue).clear(); //clear all queue
						 }
						 catch (AS400SecurityException vExc)
						 {
							LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
						 }
						 catch (ErrorCompletingRequestException vExc)
						 {
							 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
						 }
						 catch (IOException vExc)
						 {
							 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
						 }
						 catch (IllegalObjectTypeException vExc)
						 {
							 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
						 }
						 catch (InterruptedException vExc)
						 {
							 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
						 }
						 catch (ObjectDoesNotExistException vExc)
						 {
							 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
						 }
					 }
				 }
			 }
		}
		
	 /**
	  * Registers a queue that already exists on the host, without creating it. Nothing happens if
	  * the name is already registered or no connection exists. The keyed probe runs first, and any
	  * exception from it counts as not found; then the same path is probed as a plain DataQueue.
	  * The wrapper of whichever probe succeeds is registered, and its type decides which read,
	  * write and peek methods accept the name. If neither probe succeeds, nothing is registered
	  * and no error is reported.
	  */
	 public void preloadQueue(String aSessionID, String aQueueLib, String aQueueName)
		{
			if(getConnectionObject() != null)
			{
				SecureAS400ConnectionObject vConnObj = (SecureAS400ConnectionObject) getConnectionObject();
				if(!vConnObj.isQueueRegistered(aQueueName))
				{
					SecureAS400 vAS400Obj = vConnObj.getAS400();
					QSYSObjectPathName vQueuePath = new QSYSObjectPathName(aQueueLib, aQueueName, "DTAQ");
					
					boolean found = false;
					BaseDataQueue vQueue=new KeyedDataQueue(vAS400Obj, vQueuePath.getPath());
					try
					{
						found = vQueue.exists();
					}
					catch(Exception vExc)
					{			
						found = false;
					}
					
					if(!found)
					{
						vQueue = new DataQueue(vAS400Obj, vQueuePath.getPath());
						try
						{
							 found = vQueue.exists();
						}
						catch(Exception vExc)
						{			
							found = false;
						}
					}
					
					if(found){
						vConnObj.addQueueToList(aQueueName, vQueue);
					}
					
				}	    	 
			}
		} 
		
	 /**
	  * Drops only the registration, so later queue calls on the name are refused until it is
	  * registered again. The host queue and its entries stay as they are, and aQueueLib is not
	  * consulted.
	  */
	 public void unloadQueue(String aSessionID, String aQueueLib, String aQueueName)
		{
			if(getConnectionObject() != null)
			{
				SecureAS400ConnectionObject vConnObj = (SecureAS400ConnectionObject) getConnectionObject();
				if(vConnObj.isQueueRegistered(aQueueName))
				{
					vConnObj.removeQueueFromList(aQueueName);
				}
			}
		} 
		
	 /**
	  * Answers from the registered wrapper's type, with no host call. An unregistered name, or no
	  * connection, gives false even if a keyed queue of that name exists on the host.
	  */
	 public boolean isKeyedQueue(String aSessionID, String aQueueLib, String aQueueName)
		{
			boolean vResult = false;
			
			if(getConnectionObject() != null)
			{
				SecureAS400ConnectionObject vConnObj = (SecureAS400ConnectionObject) getConnectionObject();
				if(vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue)
				{
					vResult = true;
				}
			}
			
			return vResult;
		}
	 
	 /**
	  * Needs a stored connection: when getConnectionObject() is null, this call throws
	  * NullPointerException.
	  */
	 public boolean isGuiEnvironment(String aSessionID)
		{
		  return getConnectionObject().isGuiEnv();

		}

    /**
     * Runs RCLRSC *CALLER through a new CommandCall on the shared connection. Any exception is
     * logged and swallowed, and a false result from run is ignored. The connection object must
     * exist, because its AS400 is read without a null check.
     */
    public void releaseResources(String aSessionID)
    {
        SecureAS400 vAS400 = ((SecureAS400ConnectionObject) getConnectionObject()).getAS400();
        CommandCall vCmdCall = new CommandCall(vAS400);        
        try
        {
            vCmdCall.run("RCLRSC *CALLER");
        }
        catch (Exception exc)
        {
            LogManager.log(LogManager.LOGGER.QUE, "Comando RCLSRC non riuscito", exc);
        }
        
    }

	 /**
	  * Returns the current connection object unchanged if one exists, ignoring every argument.
	  * Otherwise it signs on, builds a ProgramCall for aLib/aPgm, stores a new
	  * SecureAS400ConnectionObject and initialises the CCSID handling; a failure inside the main
	  * try disconnects and clears the object before NetServerConnectionFailedException is thrown.
	  * Authentication is chosen in this order: WINSSO when system and user are given; Kerberos SSO
	  * for user *SSO, or an empty user on an SSO-enabled system; then user and password
	  * validation, which also runs when Kerberos SSO fails.
	  */
	 public AbstractConnectionObject connectToServer(String aSessionID, String aSystem, String aUserCode, String aPassword, String aEnvironment, String aLib, String aPgm, boolean aIsGuiEnvironment_, int aCcsid, String aAuthMode, String aApplicationUser) throws NetServerConnectionFailedException
	 {
		 LogManager.debug(LogManager.LOGGER.QUE, "AS400NetServer.connectToServer 1");
		 SecureAS400ConnectionObject vConObj = (SecureAS400ConnectionObject) getConnectionObject();
		 boolean vIsGuiEnvironment = aIsGuiEnvironment_;
		 
		 if(vConObj == null)
		 {
			LogManager.debug(LogManager.LOGGER.QUE, "AS400NetServer.connectToServer new connection");
			// Null arguments become empty strings, so the emptiness checks and equalsIgnoreCase
			// calls below do not throw. login, however, receives the original aPassword, and a
			// null there makes its password callback throw, which surfaces as a connection
			// failure.
			String vSystem = aSystem == null ? "" : aSystem;
			String vUserCode = aUserCode == null ? "" : aUserCode;
			String vPassword = aPassword == null ? "" : aPassword;
			String vEnvironment = aEnvironment == null ? "" : aEnvironment;
			GregorianCalendar vLastConnectionDate = null;
			
			LogManager.debug(LogManager.LOGGER.QUE, "AS400NetServer.connectToServer new connection vSystem=" + vSystem + " aUser=" + aUserCode + " aPassword=" + ((aPassword == null) ? "NULL" : "***") + " aEnvironment=" + aEnvironment);
			
			SecureAS400 vAS400 = null; 
			boolean vKerbAut = false;

			if("WINSSO".equalsIgnoreCase(aAuthMode) && StringUtility.isNotEmpty(vSystem) && StringUtility.isNotEmpty(vUserCode))
			{
				// WINSSO failures are not retried with another method. Any exception becomes
				// NetServerConnectionFailedException at once, before anything has been stored, so
				// no cleanup is needed.
				try
				{
					LogManager.debug(LogManager.LOGGER.QUE, "AS400NetServer.connectToServer  AUTH_WINSSO");
					vAS400 = login(aSystem, aUserCode, aPassword, aEnvironment);
					LogManager.logStartup("NTS", "WINSSO", "eseguito login", "SISTEMA:"+aSystem+ " WINUSER:" + aUserCode +" ENV:" + aEnvironment);
					vUserCode = vAS400.getUserId();
					vKerbAut = true;
				}
				catch(Exception e)
				{
					NetServerConnectionFailedException exc = new NetServerConnectionFailedException("AS400 connection failed: " + e.getMessage());
					throw exc;
				}
			}
			else if(StringUtility.isNotEmpty(vSystem) && (vUserCode.equalsIgnoreCase("*SSO") || (StringUtility.isEmpty(vUserCode) && KerberosConnManager.isSSOEnabled(vSystem))))
			{
				try
				{
					LogManager.debug(LogManager.LOGGER.QUE, "AS400NetServer.connectToServer  ssoConnect");
					vAS400 = ssoConnect(vSystem, vEnvironment, vIsGuiEnvironment, aCcsid);
					vUserCode = vAS400.getUserId();
					LogManager.logStartup("NTS", "KRBSSO", "eseguito login", "SISTEMA:"+aSystem+ " utente:" + vUserCode +" ENV:" + aEnvironment);
					vKerbAut = true;
				}
				catch(Exception exc)
				{
					// Unlike WINSSO, a Kerberos SSO failure is logged and shown in a warning
					// dialog. The flow then falls through to user and password validation with
					// vKerbAut still false. A *SSO user code is cleared first, so validation does
					// not run with *SSO as the user.
					if(vUserCode.equalsIgnoreCase("*SSO"))
						vUserCode = "";
					LogManager.error(LogManager.LOGGER.QUE, AS400ConnectorDataManager.getMsg("S23"), exc);
					ExtendedOptionPane.showMessageDialog(null, exc.getLocalizedMessage(), "", JOptionPane.WARNING_MESSAGE, 10000L);
				}
			}
			
			boolean vErrorState = false;
			try
			{
				if(!vKerbAut)
				{
					LogManager.debug(LogManager.LOGGER.QUE, "AS400NetServer.connectToServer  AS400ConnectorDataManager");
					SecureAS400ConnectorDataManager vConnManager = new SecureAS400ConnectorDataManager(aCcsid);
					// SSO is offered to the validator only when the user code is empty and the
					// system is SSO-enabled. After a failed *SSO attempt the user code is empty,
					// so the flag then depends on the system's SSO setting alone.
					Boolean vIsSSOEnvabled = StringUtility.isEmpty(vUserCode) && KerberosConnManager.isSSOEnabled(vSystem);
					SecureAS400ConnectorDataManager.VALIDATE_RESULT vValidate = vConnManager.validate(vSystem, vUserCode, vPassword, vEnvironment, vIsGuiEnvironment, vIsSSOEnvabled); 
					// Each non-OK result throws a NetServerConnectionFailedException; the three
					// named failures also set a flag (refused by the user, security error, IO
					// error). The catch below rethrows it unchanged, and it skips the disconnect,
					// because no connection object is stored yet.
					switch (vValidate)
					{
					case OK:
						vAS400 = vConnManager.getAS400();
						break;
					case USER_ANNULL:
						LogManager.error(LogManager.LOGGER.QUE, "AS400 connection failed: user denied authentication");
						NetServerConnectionFailedException exc = new NetServerConnectionFailedException("AS400 connection failed: user denied authentication");
						exc.setConnctionRefusedByUser(true);
						throw exc;
					case SECURITY_ERR:
						LogManager.error(LogManager.LOGGER.QUE, "AS400 connection failed: security error");
						NetServerConnectionFailedException exc2 = new NetServerConnectionFailedException("AS400 connection failed: security error");
						exc2.setSecurityError(true);
						throw exc2;
					case IO_ERR:
						LogManager.error(LogManager.LOGGER.QUE, "AS400 connection failed: IO error");
						LogManager.error(LogManager.LOGGER.QUE, "Connessione in SSL non riuscita, controllare le porte SSL su AS400 e la validità del certificato");
						NetServerConnectionFailedException exc3 = new NetServerConnectionFailedException("AS400 connection failed: IO error");
						exc3.setIOError(true);
						throw exc3;
					default:
						LogManager.error(LogManager.LOGGER.QUE, "AS400 connection failed");
						throw new NetServerConnectionFailedException("AS400 connection failed");
					}
					
					// The values the validator ends up with for system, user, password and
					// environment replace the local ones, and these are what the connection object
					// records. The previous sign-on date is taken only on this path, so the SSO
					// paths never show the last-connection dialog.
					vSystem = vConnManager.getSystem();
					vUserCode = vConnManager.getUSer();
					vPassword = vConnManager.getPassword();
					vEnvironment = vConnManager.getEnvironment();
					vLastConnectionDate = vConnManager.getPreviousSignonDate();
					
					// set kerberos login
					vKerbAut = vConnManager.isSSOEnabled();
					
					// update kerberos connection profile
					boolean vUserIsEmpty = StringUtility.isEmpty(vUserCode);
					// Only an empty user code updates the stored Kerberos profile. SSO is switched
					// on for the system when the validator used it, and off otherwise; a named
					// user leaves the profile untouched.
					if (vUserIsEmpty)
						if (vConnManager.isSSOEnabled())
							KerberosConnManager.activateSSO(vSystem);
						else
							KerberosConnManager.deactivateSSO(vSystem);
				}
				// Hides the check boxes in the JT400 sign-on dialog for any later prompt on this
				// AS400 object.
				vAS400.setShowCheckboxes(false);
				
				// The last sign-on date is shown only in a GUI session, when the profile's display
				// sign-on setting is *YES, or *SYSVAL with system value QDSPSGNINF not equal to
				// "0". For example, *SYSVAL with QDSPSGNINF "0" shows nothing. The User and
				// SystemValue reads contact the host, and any failure there aborts the whole
				// connection through the generic catch.
				if(vIsGuiEnvironment) 
				{
					boolean vViewLastSignon = false;
					// verify user profile
					User vUser = new User(vAS400, vUserCode);
					String vSignOnStatus = vUser.getDisplaySignOnInformation();
					if("*YES".equalsIgnoreCase(vSignOnStatus) || "*SYSVAL".equalsIgnoreCase(vSignOnStatus))
					{
						vViewLastSignon = true;
						//check system settings
						if(vSignOnStatus.equalsIgnoreCase("*SYSVAL"))
						{
							SystemValue vSysVal = new SystemValue(vAS400, "QDSPSGNINF");
							if("0".equals(vSysVal.getValue()))
							{
								vViewLastSignon = false;
							}
						}
					}

					if (vViewLastSignon && vLastConnectionDate != null)
					{
						String vMessage = "Last connection: " + DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(vLastConnectionDate.getTime());
						ExtendedOptionPane.showInfoDialog(null, "Last connection info", vMessage, 5000L);
					}
				}

	    	LogManager.log(LogManager.LOGGER.QUE, "Connection to system " + vAS400.getSystemName() + " requested by user " + vAS400.getUserId() + " with CCSID=" + vAS400.getCcsid() + " \n at time: " +
		          		DateFormat.getDateTimeInstance (DateFormat.LONG, DateFormat.LONG ) .format(Calendar.getInstance().getTime()));
	        LogManager.logStartup("AS4","AS4CONN","Connection to system " + vAS400.getSystemName() + " requested by user " + vAS400.getUserId(),"");
	        
	        // The ProgramCall is created once here with the program path and kept in the
	        // connection object. executeProgram only replaces its parameter list on each call.
	        QSYSObjectPathName programName = new QSYSObjectPathName(aLib, aPgm, "PGM");
	        ProgramCall vPgmCall = new ProgramCall(vAS400);
	        vPgmCall.setProgram(programName.getPath());
	        LogManager.logStartup("AS4","AS4SPGM","Impostata ProgramCall","");
	        
	        // Non-GUI jobs cannot answer inquiry messages interactively, so the server job is
	        // switched to require replies, as in AS400NetServer, before any program is called.
	        if (!vIsGuiEnvironment) 
          {
            Job vJob = vPgmCall.getServerJob();
            vJob.setInquiryMessageReply(Job.INQUIRY_MESSAGE_REPLY_REQUIRED);
            vJob.commitChanges();

            LogManager.logStartup("AS4","AS4IMRR","Impostata INQUIRY_MESSAGE_REPLY_REQUIRED","");
          }
	        
	        // The connection object is filled only after sign-on and job setup have succeeded.
	        // User and link user both come from the signed-on AS400, so on the SSO paths they are
	        // the user the host reports, not the one passed in. With WINSSO the stored password is
	        // empty; the other paths store the password from the validator or the caller.
	        vConObj = new SecureAS400ConnectionObject(aSessionID);
	        vConObj.setSystemName(vAS400.getSystemName());
	        vConObj.setUser(vAS400.getUserId());
	        vConObj.setLinkUser(vAS400.getUserId());
	        if("WINSSO".equalsIgnoreCase(aAuthMode))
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
	    		// il CCSID è fisso: non utilizzare quello impostato sull'AS400
	    		vConObj.setCcsid(aCcsid);
	    		
	    		// The object is stored before the CCSID check. When aCcsid is -1, the thrown
	    		// exception then reaches the catch with a connection present, which is
	    		// disconnected there and cleared in finally.
	    		setConnectionObject(vConObj);
	    		
	    		LogManager.logStartup("AS4","AS4CNOBJ","Impostato AS400ConnObject","");
	    		
	    		// The InzjacManager call is the only statement under else, and the logging that
	    		// follows runs after it. Its second argument is true only when the application
	    		// runs as server with messages disabled.
	    		if (aCcsid == -1)
	    			throw new NetServerConnectionFailedException("ERROR CCSID not defined! - InzjacManager not initialized.");
	    		else 
  	    		new InzjacManager(aSessionID).initCCSID(aCcsid, MainApplication.SERVER && MainApplication.isMessagesDisabled(), aApplicationUser);
				LogManager.log(LogManager.LOGGER.QUE, "Connection established");
    			// The port lookups report which port this AS400 object uses for each service. They
    			// still sit inside the try, so an exception from them tears the connection down
    			// like any other failure.
    			LogManager.log(LogManager.LOGGER.QUE, "Porta utilizzata per servizio CENTRAL: " +vConObj.getAS400().getServicePort(AS400.CENTRAL));
    			LogManager.log(LogManager.LOGGER.QUE, "Porta utilizzata per servizio DATABASE: " +vConObj.getAS400().getServicePort(AS400.DATABASE));
    			LogManager.log(LogManager.LOGGER.QUE, "Porta utilizzata per servizio DATAQUEUE: " +vConObj.getAS400().getServicePort(AS400.DATAQUEUE));
    			LogManager.log(LogManager.LOGGER.QUE, "Porta utilizzata per servizio FILE: " +vConObj.getAS400().getServicePort(AS400.FILE));
    			LogManager.log(LogManager.LOGGER.QUE, "Porta utilizzata per servizio COMMAND: " +vConObj.getAS400().getServicePort(AS400.COMMAND));
    			LogManager.log(LogManager.LOGGER.QUE, "Porta utilizzata per servizio SIGNON: " +vConObj.getAS400().getServicePort(AS400.SIGNON));
			}
			catch(NetServerConnectionFailedException exc)
			{
	           // A NetServerConnectionFailedException is rethrown as is, so its flags are kept;
	           // any other exception is replaced by a new one carrying only its message. In both
	           // cases the connection is disconnected if it was stored, and finally sets it to
	           // null.
	           vErrorState = true;
	           LogManager.error(LogManager.LOGGER.QUE, "Connection failed NSCFEXC", exc);
	           if(getConnectionObject() != null)
	              disconnect(aSessionID);
	           throw exc;
	      }
	      catch(Exception exc)
	      {
	          vErrorState = true;
	          LogManager.error(LogManager.LOGGER.QUE, "Connection failed EXC", exc);
	          if(getConnectionObject() != null)
	        	  disconnect(aSessionID);
	          throw new NetServerConnectionFailedException(exc.getMessage());
	      }
			finally
			{
				if(vErrorState)
				{
					LogManager.log(LogManager.LOGGER.QUE, "AS400NetServer.connectToServer - AS400ConnectionObject set to NULL");
					setConnectionObject(null);
				}
			}
		}
		else
		{
			// An existing connection is returned as is; nothing checks that it is still connected
			// or that it matches the requested system and user.
			LogManager.debug(LogManager.LOGGER.QUE, "AS400NetServer.connectToServer AS400ConnectionObject not null: codCon=" + vConObj.getConnectionCode() + " AS400SessID=" + vConObj.getMasterSessionID());
		}

		return vConObj;
	}
	 

	/**
	 * Signs on with Kerberos instead of a password and returns the connected SecureAS400, or
	 * throws LoginException with message S23 when authentication fails. When checkKrb5Conf
	 * succeeds, it runs a JAAS login under the JaasKrbConf entry, and builds the AS400 inside
	 * KerberosConnManager as a privileged action for the logged-in Subject. Otherwise it connects
	 * directly, with a custom GSS manager and GSS made mandatory.
	 * setPasswordExpirationWarningDays(-1) is static, so it turns off the expiration warning for
	 * every SecureAS400.
	 */
	public SecureAS400 ssoConnect(String aSystem, String aEnvironment, boolean aIsGuiEnvironment, int aCcsid) throws LoginException, IOException, PropertyVetoException
	{
		SecureAS400 vAS400 = null;
		SecureAS400.setPasswordExpirationWarningDays(-1);
		if(KerberosUtility.checkKrb5Conf())
		{
			KerberosConnManager.prepareSSOEnvironment();
			// wrap in privileged action and exec
			LoginContext lc = new LoginContext("JaasKrbConf", new TextCallbackHandler());
			lc.login();
			Subject subject = lc.getSubject();        
			PrivilegedAction<?> action = new KerberosConnManager(lc, aSystem, aEnvironment, aIsGuiEnvironment);
			// Subject.doAs runs the action with the Subject's Kerberos credentials and returns
			// whatever the action built, which is cast to SecureAS400. isKerbAutOK is then read
			// from the same action instance.
			vAS400 = (SecureAS400)Subject.doAs(subject, action);
			boolean vKerbAut = ((KerberosConnManager)action).isKerbAutOK();
			if(!vKerbAut)
				throw new LoginException(SecureAS400ConnectorDataManager.getMsg("S23"));
		}
		else
		{
			// In debug mode, JT400 tracing is on only for the duration of this sign-on, and goes
			// to the QUE logger's file when that logger exists. The finally below turns it off
			// again.
			if( LogManager.isDebugMode() )
			{
				Trace.setTraceOn(true);
  		    	Trace.setTraceAllOn(true);
				if(LogManager.getLogger(LogManager.LOGGER.QUE.getCode()) != null)
					Trace.setFileName(LogManager.getLogger(LogManager.LOGGER.QUE.getCode()).getFilePath());
			}
			
			String vSystem = KerberosUtility.getCanonicalHostName(aSystem);
			vAS400 = new SecureAS400(vSystem);
			SecureAS400.setPasswordExpirationWarningDays(-1);
			try
			{
				if (aCcsid != -1)
					vAS400.setCcsid(aCcsid);
			}
			catch (PropertyVetoException e)
			{
				LogManager.error(e);
			}
			SecureAS400.setGSSManager(new TelbetixGSSManager());
			// GSS_OPTION_MANDATORY makes JT400 sign on with the GSS token only, with no password
			// fallback. The GUI is also switched off during connectService, so a failure cannot
			// open a sign-on dialog; finally restores the previous setting.
			vAS400.setGSSOption(SecureAS400.GSS_OPTION_MANDATORY);
			boolean vIsGuiAvailable = vAS400.isGuiAvailable();
			try
			{
				if (vIsGuiAvailable) vAS400.setGuiAvailable(false);
				vAS400.connectService(AS400.SIGNON);
			} 
			catch (AS400SecurityException e)
			{
				LogManager.error(LogManager.LOGGER.QUE, "ssoConnect System: " + (aSystem == null ? "NULL" : aSystem) + " Env:" + (aEnvironment == null ? "NULL" : aEnvironment) + " GuiEnv: " + aIsGuiEnvironment + " +ccsid:" + aCcsid,  e);
				throw new LoginException(SecureAS400ConnectorDataManager.getMsg("S23"));
			}
			finally
			{
				if(LogManager.isDebugMode())
				{
					Trace.setTraceOn(false);
					Trace.setTraceAllOn(false);
				}
				if (vIsGuiAvailable) vAS400.setGuiAvailable(true);
			}

			// The isConnected check reports a return from connectService without a live connection
			// as the same LoginException.
			if(!vAS400.isConnected())
				throw new LoginException(SecureAS400ConnectorDataManager.getMsg("S23"));
		}
		return vAS400;
	}
	 
	
	/**
	 * Ends the application sessions bound to the connection without disconnecting from the host.
	 * It unregisters the two queues named after the master session ID, sets the master key on a
	 * GestoreDatSes, stops each non-empty secondary session and then the master. For master ID
	 * 000123 the queues are ECTS000123 and ESTC000123. The connection object stays stored, and a
	 * null connection only logs.
	 */
	public void close(String aSessionID)
	{
		SecureAS400ConnectionObject vConnObj = (SecureAS400ConnectionObject) getConnectionObject();
		
		if(vConnObj != null)
		{
			String vServerSesID = vConnObj.getMasterSessionID();
			LogManager.log(LogManager.LOGGER.QUE, "AS400NetServer.close - Closing requested for connection: " + vConnObj.getConnectionCode() + " AS400SessID: " + vServerSesID);
			vConnObj.unregisterQueue("ECTS" + vServerSesID);
			vConnObj.unregisterQueue("ESTC" + vServerSesID);
			 
			GestoreDatSes vGesSess = new GestoreDatSes(aSessionID);
			
			//Chiusura sessione master
			String vMasterSessionCode = vConnObj.getMasterSessionID();
			if (StringUtility.isNotEmptyString(vMasterSessionCode))
			   vGesSess.setMasterKey(vMasterSessionCode);
			
			//Chiusura sessioni secondarie
			Vector<String> vSecSessionsID = vConnObj.getSecSessionsIDList();
			// Secondary sessions are stopped before the master. An empty ID is skipped, but it
			// still produces the closing log line.
			for(int i=0; i<vSecSessionsID.size(); i++)
			{
			   String vSecSessionCode = vSecSessionsID.elementAt(i);
			   if (!StringUtility.isEmptyString(vSecSessionCode))
			      vGesSess.stopSessioneSecondaria(vSecSessionCode, vConnObj.getUser());
			   LogLoocup.log(LogManager.LOGGER.QUE, "1.1", "AS400NetServer", "close", "CHIUSURA_SESSIONE_SECONDARIA",  "Secondary session " + vSecSessionCode + " closed");
			}
			
			if (!StringUtility.isEmptyString(vMasterSessionCode))
			{
			   vGesSess.stopSessioneMaster(vMasterSessionCode, vConnObj.getUser());
			   LogLoocup.log(LogManager.LOGGER.QUE, "1.1", "AS400NetServer", "close", "CHIUSURA_SESSIONE_MASTER",  "Master session " + vMasterSessionCode + " closed");
			}
		}
		else
		{
			LogManager.log(LogManager.LOGGER.QUE, "AS400NetServer.close - ConnectionObject is NULL");
		}
		
	}

	/**
	 * Calls close first, so the session records are ended while the host services are still
	 * connected, and then disconnects every JT400 service. It does not clear the stored connection
	 * object. connectToServer's failure path does that in its finally, and until the object is
	 * cleared, connectToServer keeps returning it.
	 */
	public void disconnect(String aSessionID)
	{
		SecureAS400ConnectionObject vConnObj = (SecureAS400ConnectionObject) getConnectionObject();

		if(vConnObj != null)
		{
			LogManager.log(LogManager.LOGGER.QUE, "AS400NetServer.disconnect - Disconnection requested for connection: " + vConnObj.getConnectionCode() + " AS400SessID: " + vConnObj.getMasterSessionID());
			close(aSessionID);
			
			SecureAS400 vAS400 = vConnObj.getAS400();
			
			vAS400.disconnectAllServices();

			LogLoocup.log(LogManager.LOGGER.QUE, "1.1", "AS400NetServer", "Exit", "CHIUSURA_CONNESSIONE",  "Connection " + aSessionID + " closed");
			LogManager.log(LogManager.LOGGER.QUE, "Connection " + aSessionID + " closed");
		}
		else
		{
			LogManager.log(LogManager.LOGGER.QUE, "AS400NetServer.disconnect ConnectionObject is NULL");
		}
		
	}

	/**
	 * Returns the next entry's text from a registered plain queue without removing it, or null
	 * when no entry is returned. A name registered as keyed only logs a warning and gives null. No
	 * connection throws NetCommunicationException.
	 */
	public String peekFromQueue(String aSessionID, String aQueueLib, String aQueueName) throws NetCommunicationException
   {
		String vResult = null;
		DataQueue vQueue = null;
		if(getConnectionObject() != null)
		{
			SecureAS400ConnectionObject vConnObj = (SecureAS400ConnectionObject) getConnectionObject();
			if(vConnObj.isQueueRegistered(aQueueName) && vConnObj.getQueueFromList(aQueueName) instanceof DataQueue )
			{
				vQueue = (DataQueue) (DataQueue) vConnObj.getQueueFromList(aQueueName);
				DataQueueEntry vRead = null;
				try
				{
					vRead = vQueue.peek();
					if( vRead != null ) 
					{
						vResult = vRead.getString();            	 
					}
				}
				catch(ObjectDoesNotExistException exc)
				{
					LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " ObjectDoesNotExist exception on " + aQueueName + " queue peek", exc);
					NetCommunicationException vExc = new NetCommunicationException(exc);
					throw vExc;
				}
				catch(InterruptedException exc)
				{
					LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " Interrupted exception on " + aQueueName + " queue peek", exc);
					NetCommunicationException vExc = new NetCommunicationException(exc);
					throw vExc;
				}
				catch(IllegalObjectTypeException exc)
				{
					LogManager.error(LogManager.LOGGER.QUE,"Session id=" + aSessionID + " IllegalObjectType exception on " + aQueueName + " queue peek", exc);
					NetCommunicationException vExc = new NetCommunicationException(exc);
					throw vExc;
				} 
				catch(IOException exc)
				{
					LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " IOexception on " + aQueueName + " queue peek", exc);
					NetCommunicationException vExc = new NetCommunicationException(exc);
					throw vExc;
				}
				catch (ErrorCompletingRequestException exc)
				{
					LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " ErrorCompletingRequest exception on " + aQueueName + " queue peek", exc);
    				NetCommunicationException vExc = new NetCommunicationException(exc);
    				throw vExc;
				}
				catch (AS400SecurityException exc)
				{
					LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " AS400Security exception on " + aQueueName + " queue peek", exc);
					NetCommunicationException vExc = new NetCommunicationException(exc);
					throw vExc;
				}  
			}
			else if (vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue)
			{
				String msg = "Logic error " + "in peekFromQueue method of AS400NetServer class. Session id=" + aSessionID + " Queue " + aQueueName + " does not exist";
				LogManager.warn(LogManager.LOGGER.QUE, msg);
			}
		}
		else
		{
			String msg = "Logic error in peekFromQueue method of AS400NetServer class. Cannot use a queue on a not existing AS400 object. Session id=" + aSessionID;
			LogManager.warn(LogManager.LOGGER.QUE, msg);
			RuntimeException exc = new RuntimeException(msg);
			NetCommunicationException vExc = new NetCommunicationException(exc);
			throw vExc;
		}
		
		return( vResult );
   }
   
	/**
	 * Deletes a registered queue of either kind from the host through its BaseDataQueue wrapper.
	 * Only after that succeeds does it remove the registration and return true. Host errors are
	 * logged and leave the registration in place, so a retry reaches the same wrapper.
	 * Unregistered names and a missing connection return false.
	 */
	public boolean deleteQueue(String aSessionID, String aQueueLib, String aQueueName)
	{
		boolean vResult = false;
		BaseDataQueue vQueue = null;
		if(getConnectionObject() != null)
		{
			SecureAS400ConnectionObject vConnObj = (SecureAS400ConnectionObject) getConnectionObject();
			if(vConnObj.isQueueRegistered(aQueueName) && vConnObj.getQueueFromList(aQueueName) != null)
			{
				vQueue = (BaseDataQueue) vConnObj.getQueueFromList(aQueueName);
				try
				{
					vQueue.delete();
					vResult = true;
					vConnObj.removeQueueFromList(aQueueName);
				}
				catch (AS400SecurityException vExc)
				{
				    LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
				}
				catch (ErrorCompletingRequestException vExc)
				{
				    LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
				}
				catch (IOException vExc)
				{
				    LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
				}
				catch (IllegalObjectTypeException vExc)
				{
				    LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
				}
				catch (InterruptedException vExc)
				{
				    LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
				}
				catch (ObjectDoesNotExistException vExc)
				{
				    LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID, vExc);
				}
			}
		}

		return vResult;
   }
   
   /**
    * This accessor and getProgramCall need a stored connection. With none, the cast of null
    * succeeds and the getter call throws NullPointerException.
    */
   public SecureAS400 getAS400(String aSessionID)
   {
		return ((SecureAS400ConnectionObject) getConnectionObject()).getAS400();
   }
	 
   
   public ProgramCall getProgramCall(String aSessionID)
   {
		return ((SecureAS400ConnectionObject) getConnectionObject()).getProgramCall();
   }

   /**
    * Interactive password change for the connected user. A dialog is shown until all three fields
    * are filled and the new password equals the confirmation; then the host change is tried. If
    * the host refuses, a localized reason is shown and the whole cycle starts again. Cancelling
    * any dialog returns at once, and on success the new password replaces the one stored in the
    * connection object.
    */
   public void changePassword(String aSessionID, Frame aFather)
   {
		SecureAS400ConnectionObject vConnObj = (SecureAS400ConnectionObject) getConnectionObject();
		String vOldPassword = null;
		String vNewPassword = null;
		String vConfirmPassword = null;
		boolean vFinished = false;
		
		do 
		{
			boolean vPwdAttempt = false;
			boolean vChangeInformationInvalid = true;
			
	        SecureAS400 vAS400 = vConnObj.getAS400();
	        int vPasswordLevel = 0;
	        // QPWDLVL and QPWDLMTCHR are read again on every pass. A failed read, or a QPWDLVL
	        // value that is not an Integer, is logged as a warning and replaced by 0 or null.
	        try 
	        {
	        	SystemValue vPLevel = new SystemValue(vAS400, "QPWDLVL");
	        	vPasswordLevel = ((Integer)vPLevel.getValue()).intValue(); 
	        } 
	        catch (Exception e) 
	        {
	            LogManager.warn(LogManager.LOGGER.QUE, "Impossibile leggere il valore di sistema QPWDLVL", e);
	            vPasswordLevel = 0;
	        }

	        String vInvalidCharList = null;
	        try 
	        {
	            SystemValue vInvCharList = new SystemValue(vAS400, "QPWDLMTCHR");
	            LogManager.info(LogManager.LOGGER.QUE, "QPWDLMTCHR= " + vInvCharList.toString());
	            vInvalidCharList = (String) vInvCharList.getValue();
	        } 
	        catch (Exception e) 
	        {
	            LogManager.warn(LogManager.LOGGER.QUE, "Impossibile leggere il valore di sistema QPWDLMTCHR", e);
	            vInvalidCharList = null;
	        }
		        	
	        do
	        {
				AS400ChangePasswordDialog vCpd = new AS400ChangePasswordDialog(aFather,vConnObj.getSystemName(),vConnObj.getUser());
					
				vPwdAttempt = vCpd.prompt();
				
				if (!vPwdAttempt)
					return;

				vOldPassword = vCpd.getOldPassword();
				vNewPassword = vCpd.getNewPassword();
          vConfirmPassword = vCpd.getConfirmPassword();
					
				// Empty old, new or confirm fields show warning S06, and a mismatch between new
				// and confirm shows S07. Either case loops back to a fresh dialog without
				// contacting the host.
				if (vOldPassword.equals("") || vNewPassword.equals("") || vConfirmPassword.equals(""))
					ExtendedOptionPane.showWarningDialog(aFather, SecureAS400ConnectorDataManager.getMsg("WARNING"), SecureAS400ConnectorDataManager.getMsg("S06"));
	            else if (!vNewPassword.equals(vConfirmPassword))
	        		ExtendedOptionPane.showWarningDialog(aFather, SecureAS400ConnectorDataManager.getMsg("WARNING"), SecureAS400ConnectorDataManager.getMsg("S07"));
				else
					vChangeInformationInvalid = false; // password information valid - check them against AS/400 requirements
	        }
	        while (vPwdAttempt && vChangeInformationInvalid);

			try 
			{
		           
	           // The change runs on the shared signed-on AS400. The stored password is updated
	           // only after it returns, so a refused change leaves the old one in the connection
	           // object.
	           vAS400.changePassword(vOldPassword, vNewPassword);
	           vConnObj.setPassword(vNewPassword);
	           String vMessage = LangManager.getMsgDef("MSG.1244","Cambio password eseguito correttamente!");
	           ExtendedOptionPane.showMessageDialog(aFather,vMessage);

	           vFinished = true;
			}
			catch (AS400SecurityException e) 
			{
	        	String vMessage = null;
	        	// Each JT400 return code maps to a localized message with an Italian default text,
	        	// and any code not listed gets MSG.1238. After the warning, vFinished stays false,
	        	// so the outer loop rereads the system values and prompts again.
	        	switch (e.getReturnCode()) 
	           	{
				case AS400SecurityException.PASSWORD_CHANGE_REQUEST_NOT_VALID:
					vMessage = LangManager.getMsgDef("MSG.1219", "Cambio password non eseguito: nuova o vecchia password non fornite." );
					break;
				case AS400SecurityException.PASSWORD_ERROR:
					vMessage = LangManager.getMsgDef("MSG.1221", "Cambio password non eseguito: errore generico." );
					break;
	        	case AS400SecurityException.PASSWORD_EXPIRED:
	        		vMessage = LangManager.getMsgDef("MSG.1222", "Cambio password non eseguito: vecchia password scaduta.");
	        		break;
	        	case AS400SecurityException.PASSWORD_INCORRECT:
	        		vMessage = LangManager.getMsgDef("MSG.1223", "Cambio password non eseguito: vecchia password non corretta.");
	        		break;
	        	case AS400SecurityException.PASSWORD_INCORRECT_USERID_DISABLE:
	        		vMessage = LangManager.getMsgDef("MSG.1224", "Cambio password non eseguito: vecchia password non corretta. Il prossimo tentativo disabilitera' l'utente" );
	        		break;
	        	case AS400SecurityException.PASSWORD_LENGTH_NOT_VALID:
	        		vMessage = LangManager.getMsgDef("MSG.1225", "Cambio password non eseguito: nuova password con lunghezza non valida." );
	        		break;
				case AS400SecurityException.PASSWORD_NEW_ADJACENT_DIGITS:
					vMessage = LangManager.getMsgDef("MSG.1226", "Cambio password non eseguito: nuova password con cifre adiacenti." );
					break;
	             case AS400SecurityException.PASSWORD_NEW_CONSECUTIVE_REPEAT_CHARACTER:
	            	 vMessage = LangManager.getMsgDef("MSG.1228", "Cambio password non eseguito: nuova password con caratteri ripetuti." );
	            	 break;
	             case AS400SecurityException.PASSWORD_NEW_DISALLOWED:
	            	 vMessage = LangManager.getMsgDef("MSG.1229", "Cambio password non eseguito: nuova password non consentita." );
	            	 break;
				case AS400SecurityException.PASSWORD_NEW_NO_ALPHABETIC:
					vMessage = LangManager.getMsgDef("MSG.1230", "Cambio password non eseguito: nuova password deve contenere almeno una lettera." );
					break;
				case AS400SecurityException.PASSWORD_NEW_NO_NUMERIC:
					vMessage = LangManager.getMsgDef("MSG.1231", "Cambio password non eseguito: nuova password deve contenere almeno una cifra." );
					break;
				case AS400SecurityException.PASSWORD_NEW_NOT_VALID:
					vMessage = LangManager.getMsgDef("MSG.1232", "Cambio password non eseguito: nuova password non valida." );
					break;
				case AS400SecurityException.PASSWORD_NEW_PREVIOUSLY_USED:
					vMessage = LangManager.getMsgDef("MSG.1233", "Cambio password non eseguito: nuova password già utilizzata." );
	                 break;
				case AS400SecurityException.PASSWORD_NEW_REPEAT_CHARACTER:
					vMessage = LangManager.getMsgDef("MSG.1234", "Cambio password non eseguito: nuova password contiene caratteri ripetuti." );
					break;
		        case AS400SecurityException.PASSWORD_NEW_TOO_LONG:
		        	vMessage = LangManager.getMsgDef("MSG.1237", "Cambio password non eseguito: nuova password troppo lunga." );
		        	 break;
	             case AS400SecurityException.PASSWORD_NEW_TOO_SHORT:
	            	 vMessage = LangManager.getMsgDef("MSG.1236", "Cambio password non eseguito: nuova password troppo corta." );
	            	 break;
				case AS400SecurityException.PASSWORD_NEW_SAME_POSITION:
					vMessage = LangManager.getMsgDef("MSG.1235", "Cambio password non eseguito: nuova password contiene uno o più caratteri nelle stesse posizioni della password precedente." );
					break;
		        case AS400SecurityException.PASSWORD_NEW_CHARACTER_NOT_VALID:
		        	vMessage = LangManager.getMsgDef("MSG.1227", "Cambio password non eseguito: nuova password con caratteri non validi." );
		        	 break;
	             case AS400SecurityException.PASSWORD_CHANGE_NOT_ALLOWED:
	            	 vMessage = LangManager.getMsgDef("MSG.1220", "Cambio password non consentito." );
	                 break;
	             default:
	            	 vMessage = LangManager.getMsgDef("MSG.1238", "Cambio password non eseguito: nuova password non corretta." );
	            	 break;
	           	}

	        	ExtendedOptionPane.showWarningDialog(aFather, SecureAS400ConnectorDataManager.getMsg("WARNING"),vMessage);
	        	vFinished = false;
			} 
			catch (Exception e) 
			{
				ExtendedOptionPane.showWarningDialog(aFather, SecureAS400ConnectorDataManager.getMsg("WARNING"), e.getMessage());
				vFinished = false;
			}
		}
		while (!vFinished);
	}
	 
	private boolean containsInvalidChar(String aPassword)
	{
		return false;
	}
	 
	/**
	 * Calls the host program stored at connect time with the strings from
	 * aNetComObj.prepareParameters(). On success it hands the returned strings to processResponse
	 * in the same order. No connection, a false run result (its host messages are logged) and a
	 * conversion error return without calling processResponse, and so does an interrupted run. A
	 * parameter-setting failure throws only for the default session. Other run failures, and an
	 * ERROR reply, throw RuntimeException.
	 */
	public void executeProgram(String aSessionID, NetBaseObject aNetComObj)
	{
		String vNetComObjToString = aNetComObj.toString();
		long vIniz = System.currentTimeMillis();
		String[] vOutputParamList = null;

		// The connection test goes through the AbstractNetServer singleton rather than this
		// instance, so it reflects whichever server is registered as that instance.
		if (!((AbstractNetServer)AbstractNetServer.getInstance()).isConnected())
		{
	      LogManager.error("Errore di comunicazione");
	      LogManager.error("Richiamato il metodo execute() senza prima aver creato la connessione con AS/400");
	      return;
		}
		ProgramCall vPgmCall = getProgramCall(aSessionID);
		SecureAS400 vAS400 = (SecureAS400) vPgmCall.getSystem();
		String[] vInputParamList = aNetComObj.prepareParameters();
		 
		ProgramParameter vProgramParameter[] = new ProgramParameter[vInputParamList.length];
		int i;
		for(i = 0; i < vInputParamList.length; i++)
		{
			// Each value becomes a text field exactly as long as the Java string, converted with
			// the AS400 object's CCSID. For example, "AB  " gives a four-position field, and that
			// length is also the output length the program may fill.
			AS400Text vTxt = new AS400Text(vInputParamList[i].length(), vAS400);
			byte[] vPar = vTxt.toBytes(vInputParamList[i]);
			vProgramParameter[i] = new ProgramParameter(vPar,vInputParamList[i].length());
		}
		boolean vRisultatoRun = false;
		Exception exception = null;
		
		try
		{
			vPgmCall.setParameterList(vProgramParameter);
		}
		catch(Exception exc)
		{
			  LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " AS400NetServer: errore impostazione parametri programma", exc);
			  // A failure to set the parameters is fatal only for the default session, where it
			  // becomes a RuntimeException. For any other session the call just returns without
			  // running the program.
			  if( SessionManager.getInstance().isDefaultSession(aSessionID) )
				 throw new RuntimeException( exc );
			  else
				 return;
		}
		  
		 
		try
		{
			vRisultatoRun = vPgmCall.run();
		}
		catch(Exception exc)
		{
			LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " AS400NetServer: errore nella esecuzione del programCall", exc);
			exception = exc; 
		}
		
		// gestione dell'esito del run
		if(!vRisultatoRun)
		{
			// A false result with no exception means the program signalled failure through
			// messages, which are logged before the method returns. A RuntimeException from run is
			// rethrown as is, an InterruptedException ends the call silently, and any other
			// exception is wrapped in a RuntimeException.
			if ( exception == null )	// esito negativo segnalato tramite messaggio
			{
				AS400Message[] vMsgList = vPgmCall.getMessageList();
				LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " AS400NetServer: il programma AS/400 chiamato ha risposto con un messaggio di errore");
				for(i = 0; i < vMsgList.length; i++)
					LogManager.error(vMsgList[i].getText());
			}
			else if ( exception instanceof RuntimeException )
				throw (RuntimeException) exception;
			else if ( exception instanceof InterruptedException )
				return;
			else
				throw new RuntimeException ( exception );
			return;
		}
		// esito positivo
		boolean vLetturaCorretta = false;
		try
		{
			// The output array is sized from the input list, so processResponse receives exactly
			// one string per parameter sent.
			vOutputParamList = new String[vInputParamList.length];

			for(i = 0; i < vInputParamList.length; i++)
			{
				int vLength = vInputParamList[i].length();
				// Output is decoded with the same length and CCSID as the input, so each returned
				// string has exactly the length of the string that was sent.
				AS400Text vOutText = new AS400Text(vLength, vAS400);
				byte[] vOutByte = vProgramParameter[i].getOutputData();
				vOutputParamList[i] = (String)vOutText.toObject(vOutByte);
			}
			
			// parametro 8 deve essere "ERROR" e il parametro di errore è il 9
			if(vOutputParamList.length >= 9 && StringUtility.startsWith(vOutputParamList[7], "ERROR"))
			{
				// The error check needs at least nine parameters, so shorter lists never report
				// errors this way. An empty error text is replaced by MSG.0985 naming the program,
				// and every returned value is logged before the trimmed message is thrown.
				String vErrorMsg = vOutputParamList[8];
				String vPgmName = getProgram(aSessionID);
				if (StringUtility.isEmpty(vErrorMsg))
					vErrorMsg = LangManager.getMsgDef("MSG.0985", "Errore nell'esecuzione del programma %0", vPgmName);

				LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " AS400NetServer.executProgramCall errore nel richiamo del programma:" + vPgmName);
				for(i = 0; i < vOutputParamList.length; i++)
					LogManager.error(LogManager.LOGGER.QUE, "AS400NetServer param risposta [" + i + "]=" + (vOutputParamList[i]==null ? "NULL" : vOutputParamList[i]));
				
				throw new RuntimeException(vErrorMsg.trim());
			}
			vLetturaCorretta = true;
		}
		catch(RuntimeException e)
		{
			// RuntimeException is rethrown first so that the program's ERROR message is not caught
			// by the generic handler below, which would only log it and return.
			throw e;
		}
		catch(Exception exc)
		{
			LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " AS400NetServer: errore nella conversione dati", exc);
			return;
		}
		
		// se tutto ok, elabora i parametri restituiti 
		if(vLetturaCorretta)
		{
			aNetComObj.processResponse(vOutputParamList);
		}
		else
		{
			LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " AS400NetServer: Esecuzione del comando execute() fallita");
		}
	}
	 
	 /**
	  * A null session ID skips logging. Otherwise the stored connection must exist, because
	  * getAS400 reads it without a null check.
	  */
	 public void logSystemStatus(String aSessionID)
	 {		
		if (aSessionID != null)
		{
			SecureAS400 as400 = getAS400(aSessionID);
			logSystemStatus(as400);	 
		}
	}

	 
	 /**
	  * Logs the host's status and a few system values at startup level. Every public getter of
	  * SystemStatus, including inherited ones such as getClass, is invoked by reflection with no
	  * arguments; a getter that needs arguments, or fails, is logged and the loop moves on. The
	  * four system values share one try, so the first failure, say on QDATE, skips QCCSID and
	  * QPWDLVL.
	  */
	 public static void logSystemStatus(SecureAS400 as400)
	 {		
			if( as400 != null){
				LogManager.logStartup("ENV","SYSSTAT","LIST","Lista valori sistema AS400");
				SystemStatus ss = new SystemStatus( as400 );
				try {
					Method[] m = ss.getClass().getMethods();
					for (int i = 0; i < m.length; i++) {
						try {
							if (StringUtility.startsWith(m[i].getName(),"get")) {
								String m2 = m[i].getName();
								LogManager.logStartup("ENV",m2,m2,m[i].invoke(ss,null).toString());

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
				LogManager.logStartup("ENV","QTIME","QTIME",value.getValue().toString());
				value = new SystemValue(as400, "QDATE");
				LogManager.logStartup("ENV","QDATE","QDATE",value.getValue().toString());
				value = new SystemValue(as400, "QCCSID");
					LogManager.logStartup("ENV","QCCSID","QCCSID",value.getValue().toString());
					value = new SystemValue(as400, "QPWDLVL");
					LogManager.logStartup("ENV","QPWDLVL","Password Level",value.getValue().toString());
				} catch (Exception exc) {
					LogManager.error(exc);
				}
		}
	}

	 /**
	  * Pings the CENTRAL, DATAQUEUE, FILE and SIGNON host servers in that order, and returns false
	  * at the first one that does not answer; true means all four answered. aTimeout is passed to
	  * each AS400JPing in milliseconds, and -1 selects the default of 1000. The host name comes
	  * from getSystem(aSessionID), not from an open AS400 object.
	  */
	 public boolean pingServer(String aSessionID, int aTimeout)
	 {
		 boolean vResult = true;
		 int vDefTimeout = 1000;
		 String vSystem = getSystem(aSessionID);
		 
		 AS400JPing vPingObj = new AS400JPing(vSystem);
		 if(vResult)
		 {
			 vPingObj = new AS400JPing(vSystem, AS400.CENTRAL);
			 if (aTimeout != -1)
			 {
				 vPingObj.setTimeout(aTimeout);
			 }
			 else
			 {
				 vPingObj.setTimeout(vDefTimeout);
			 }
			 
			 vResult = vPingObj.ping();
			 if(vResult)
			 {
				 vPingObj = new AS400JPing(vSystem, AS400.DATAQUEUE);
				 if (aTimeout != -1)
				 {
					 vPingObj.setTimeout(aTimeout);
				 }
				 else
				 {
					 vPingObj.setTimeout(vDefTimeout);
				 }
				 
				 vResult = vPingObj.ping();
				 if(vResult)
				 {
					 vPingObj = new AS400JPing(vSystem, AS400.FILE);
					 if (aTimeout != -1)
					 {
						 vPingObj.setTimeout(aTimeout);
					 }
					 else
					 {
						 vPingObj.setTimeout(vDefTimeout);
					 }
					 
					 vResult = vPingObj.ping();
					 if(vResult)
					 {
						 vPingObj = new AS400JPing(vSystem, AS400.SIGNON);
						 if (aTimeout != -1)
						 {
							 vPingObj.setTimeout(aTimeout);
						 }
						 else
						 {
							 vPingObj.setTimeout(vDefTimeout);
						 }
						 
						 vResult = vPingObj.ping();
					 }
				 }
			 }
		 }
		 
		  return vResult;
	 }
	 
	 /**
	  * Encodes aString with the CCSID stored in the connection object, which is the fixed value
	  * passed to connectToServer, not the host's own. Without a connection it returns null. An
	  * unknown CCSID makes CharConverter throw UnsupportedEncodingException, which reaches the
	  * caller.
	  */
	 public byte[] convertString(String aString) throws UnsupportedEncodingException
	 {
		  byte[] result = null;
		  
		  if (this.isConnected()) {
			  int vCcsid = getConnectionObject().getCcsid();
			  CharConverter charConverter = new CharConverter(vCcsid);
			  result = charConverter.stringToByteArray(aString);
		  }
		  
		  return result;
	  }
	 
	public int getNetServerType() 
	{
		return 1;
	}
	
	/**
	 * Checks a user and password against aServer on a fresh SecureAS400 that is independent of the
	 * stored connection, and disconnects it in finally. A false result from validateSignon is
	 * returned as false. A security refusal becomes a ValidateUserException with a localized
	 * detail chosen by return code, and an unreachable server becomes one whose detail is set with
	 * the extra true flag.
	 */
	public boolean validateUser(String server, String user, String password) throws ValidateUserException
	{		
		SecureAS400 as400 = new SecureAS400(server);				
		boolean authenticated = false;
			
		try 
		{			
			authenticated = as400.validateSignon(user, password);
		} 
		catch (AS400SecurityException e) 
		{
			ValidateUserException vue = new ValidateUserException(e);
			
			int returnCode = e.getReturnCode();
			
			// PASSWORD_EXPIRED is the only case that also sets the expired flag. USERID_MISMATCH
			// reuses the USERID_NOT_SET text, the disabling wrong-password code shares the plain
			// wrong-password text, and unlisted codes get the not-authorised text.
			switch (returnCode) 
			{
			case AS400SecurityException.PASSWORD_EXPIRED:
				LogManager.warn(LogManager.LOGGER.QUE, "PASSWORD_EXPIRED " + user , e);
				vue.setDetailMessage(LangManager.getMsgDef("MSG.0902", "La password dell'utente %0 e' scaduta. Server %1", user, server));
				vue.setIsPasswordExpired(true);
				break;
			case AS400SecurityException.PASSWORD_INCORRECT:
			case AS400SecurityException.PASSWORD_INCORRECT_USERID_DISABLE:
				LogManager.warn(LogManager.LOGGER.QUE, "PASSWORD_INCORRECT " + user, e);
				vue.setDetailMessage(LangManager.getMsgDef("MSG.0903", "La password dell'utente %0 non e' valida. Server %1", user, server));
				break;
			case AS400SecurityException.USERID_ERROR:
				LogManager.warn(LogManager.LOGGER.QUE, "USERID_ERROR " + user, e);
				vue.setDetailMessage(LangManager.getMsgDef("MSG.0899", "L'utente %0 non e' autorizzato ad accedere al server %1", user, server));
				break;
			case AS400SecurityException.USERID_NOT_SET:
				LogManager.warn(LogManager.LOGGER.QUE, "USERID_NOT_SET " + user, e);
				vue.setDetailMessage(LangManager.getMsgDef("MSG.0901", "L'utente %0 non e' definito sul server %1", user, server));
				break;
			case AS400SecurityException.USERID_DISABLE:
				LogManager.warn(LogManager.LOGGER.QUE, "USERID_DISABLE " + user, e); 
				vue.setDetailMessage(LangManager.getMsgDef("MSG.0900", "L'utente %0 e' disabilitato sul server %1", user, server));
				break;
			case AS400SecurityException.USERID_UNKNOWN:
				LogManager.warn(LogManager.LOGGER.QUE, "USERID_UNKNOWN " + user, e); 
				vue.setDetailMessage(LangManager.getMsgDef("MSG.0898", "L'utente %0 e' sconosciuto al server %1", user, server));
				break;
			case AS400SecurityException.USERID_MISMATCH:
				LogManager.warn(LogManager.LOGGER.QUE, "USERID_MISMATCH " + user, e);
				vue.setDetailMessage(LangManager.getMsgDef("MSG.0901", "L'utente %0 non e' definito sul server %1", user, server));
				break;
			default:
				LogManager.warn(LogManager.LOGGER.QUE, "", e);
				vue.setDetailMessage(LangManager.getMsgDef("MSG.0899", "L'utente %0 non e' autorizzato ad accedere al server %1", user, server));						
			}
			
			throw vue;
		}
		catch (IOException e) 
		{
			LogManager.error(LogManager.LOGGER.QUE, "", e);
			ValidateUserException vue = new ValidateUserException(e);
			vue.setDetailMessage(LangManager.getMsgDef("MSG.0905", "Il server %0 non e' raggiungibile! Impossibile autenticare l'utente %1", server, user), true);
			throw vue;
		}
		finally
		{							
			// Disconnect from the system
			if (as400 != null)	as400.disconnectAllServices();				
		}  	
		
		return authenticated;
	}	
	
	/**
	 * Asks the host only about names already registered; an unregistered name, or no connection,
	 * gives false with no host call. The check uses a new DataQueue built from aLib, not the
	 * registered wrapper, so it reports whether the queue exists in that library. Any exception is
	 * logged and read as false.
	 */
	public boolean existQueue(String aSessionID, String aLib, String aQueueName)
	{
		boolean vResult = false;
		SecureAS400ConnectionObject vConnectionObj = (SecureAS400ConnectionObject) getConnectionObject();

		if(vConnectionObj != null && vConnectionObj.isQueueRegistered(aQueueName))
		{
		 QSYSObjectPathName vQueuePath = new QSYSObjectPathName(aLib, aQueueName, "DTAQ");
		 DataQueue vDataQueue = new DataQueue(vConnectionObj.getAS400(), vQueuePath.getPath());

			try
			{
				vResult = vDataQueue.exists();
			}
			catch(Exception e)
			{
				LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " Errore nel controllo di esistenza della coda lib= " + aLib + " name= " + aQueueName);
			}
		}

		return vResult;
   }

	 
	 /**
	  * Keyed twin of existQueue: it probes the path through a new KeyedDataQueue. The same
	  * registration precondition applies, and exceptions also count as false.
	  */
	 public boolean existKeyedQueue(String aSessionID, String aQueueLib, String aQueueName)
	 {
		 boolean vResult = false;		  		
		 SecureAS400ConnectionObject vConnectionObj = (SecureAS400ConnectionObject) getConnectionObject();

		 if(vConnectionObj != null && vConnectionObj.isQueueRegistered(aQueueName))
		 {
			 QSYSObjectPathName vQueuePath = new QSYSObjectPathName(aQueueLib, aQueueName, "DTAQ");
			 KeyedDataQueue vKeyedDataQueue = new KeyedDataQueue(vConnectionObj.getAS400(), vQueuePath.getPath());

			 try
			 {
				 vResult = vKeyedDataQueue.exists();
			 }
			 catch(Exception e)
			 {
				 LogManager.error(LogManager.LOGGER.QUE, "Session id=" + aSessionID + " Errore nel controllo di esistenza della coda lib= " + aQueueLib	+ " name= " + aQueueName);
			 }
		 }

		 return vResult;
	 }	 
	 
	/**
	 * Windows SSO sign-on: gets a Kerberos ticket for user and password, using the krb5.conf under
	 * the user directory, then lets KerberosConnManager build the SecureAS400 inside Subject.doAs.
	 * Returns that object, or throws LoginException when the JAAS login fails or
	 * KerberosConnManager reports no Kerberos authentication.
	 */
	private SecureAS400 login(String server, String user, String password, String env) throws LoginException, GSSException
	{        
		File f = new File(SystemUtils.USER_DIR, KerberosConnManager.KRB_REMOTE_FOLDER + "krb5.conf");
		if(!f.exists()) {
			LogManager.warn(LogManager.LOGGER.QUE, "non trovato path krb5.conf in "+ SystemUtils.USER_DIR
					+ File.separator + KerberosConnManager.KRB_REMOTE_FOLDER	+ "krb5.conf");
		}
		// The krb5.conf path is set as a JVM-wide system property even when the file is missing,
		// which only logs a warning. Later Kerberos use in the same process reads that property
		// too.
		System.setProperty("java.security.krb5.conf", SystemUtils.USER_DIR + File.separator + KerberosConnManager.KRB_REMOTE_FOLDER + "krb5.conf");
		LogManager.info(LogManager.LOGGER.QUE, "path krb5.conf="+ SystemUtils.USER_DIR
				+ File.separator + KerberosConnManager.KRB_REMOTE_FOLDER	+ "krb5.conf");
		// The in-memory JAAS configuration answers every entry name, including myConfEntry used
		// below, with a single required Krb5LoginModule that has debug output on. No external JAAS
		// file is consulted for this login.
		Configuration config = new Configuration() {
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(String name)
			{
				AppConfigurationEntry[] appConfigurationEntries = null;
				Map<String, Object> options = new HashMap<String, Object>();
				options.put("debug", "true");
				appConfigurationEntries = new AppConfigurationEntry[1];
				appConfigurationEntries[0] = new AppConfigurationEntry(
						"com.sun.security.auth.module.Krb5LoginModule",
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
						options);
				return appConfigurationEntries;
			}
		};
		final String callbackUser = user, callbackPassword = password;
		// The handler gives the captured user to name callbacks and the password, as a char array,
		// to password callbacks, and rejects every other callback type. A null password throws
		// when its length is read.
		CallbackHandler callbackHandler = new CallbackHandler()
		{			
			@Override
			public void handle(Callback[] callbacks) throws IOException,
					UnsupportedCallbackException
			{
				for(Callback callback : callbacks)
				{
					if(callback instanceof NameCallback)
					{
						NameCallback cb1 = (NameCallback) callback;
						cb1.setName(callbackUser);
					}
					else if (callback instanceof PasswordCallback)
					{
						PasswordCallback cb2 = (PasswordCallback) callback;
						String pw = callbackPassword;
						char[] passwd = new char[pw.length()];
						pw.getChars(0, passwd.length, passwd, 0);
						cb2.setPassword(passwd);
					}
					else
					{
						throw new UnsupportedCallbackException(callback);
					}
				}
			}
		};
		
		LoginContext lc = new LoginContext("myConfEntry", null, callbackHandler, config);
		LogManager.debug(LogManager.LOGGER.QUE, "As400NetServer: creato login context per l'utente "+ user);
		lc.login();
		LogManager.debug(LogManager.LOGGER.QUE, "As400NetServer: eseguito il login sul DC per l'utente "+ user);
		Subject subject = lc.getSubject();
		LogManager.debug(LogManager.LOGGER.QUE, "As400NetServer:  subject " + (subject == null ? "NULLO - ERRORE!" : " non nullo - OK!"));
        // The final argument false is the GUI-environment slot, which ssoConnect fills with
        // aIsGuiEnvironment instead.
        PrivilegedAction<?> action = new KerberosConnManager(lc, server, env, false);
        LogManager.debug(LogManager.LOGGER.QUE, "As400NetServer:  istanzio KerberosConnManager");
        SecureAS400 vAS400 = (SecureAS400)Subject.doAs(subject, action);
        boolean vKerbAut = ((KerberosConnManager)action).isKerbAutOK();
        if(!vKerbAut)
        {
        	LogManager.error(LogManager.LOGGER.QUE, "As400NetServer: autenticazione su AS400 NON avvenuta");
        	throw new LoginException(SecureAS400ConnectorDataManager.getMsg("S23"));
        }
        else
		{
			LogManager.debug(LogManager.LOGGER.QUE,	"As400NetServer: autenticazione su AS400 avvenuta con successo!");
		}
    	return vAS400;
    }

	/**
	 * Throws CheckConnectionException when no connection is stored. Outside server mode it stops
	 * there and returns true. In server mode it also requires the subsystem named by
	 * MainApplication.SUBSYSTEM, searched in *LIBL, to exist with status *ACTIVE; a null, blank or
	 * NO value skips that check with a warning. Other errors, such as a host failure during
	 * refresh, are wrapped in CheckConnectionException, so the method either returns true or
	 * throws.
	 */
	@Override
	public boolean checkConnection() throws CheckConnectionException
	{
		boolean vResult = true;
		
		try
		{
			if(getConnectionObject() == null)
			{
				throw new CheckConnectionException(LangManager.getMsgDef("MSG.1122", "ERRORE: Manca una connessione al server applicativo."));
			}
			
			if(!MainApplication.SERVER)
			{
				return vResult;
			}
			
			String vSbs = MainApplication.SUBSYSTEM;
			if(vSbs != null && vSbs.trim().length() != 0 && !"NO".equalsIgnoreCase(vSbs))
			{
				SecureAS400ConnectionObject vConnObject = (SecureAS400ConnectionObject)getConnectionObject();
				SecureAS400 vAS400 = vConnObject.getAS400();
				Subsystem sbs = new Subsystem(vAS400,"*LIBL", vSbs);
				// refresh loads the subsystem's attributes from the host, so exists, getStatus and
				// getLibrary read current values.
				sbs.refresh();
				if(sbs.exists() && "*ACTIVE".equalsIgnoreCase(sbs.getStatus()))
				{
					LogManager.log(LogManager.LOGGER.QUE, "As400NetServer: found subsystem " + vSbs + " in library " + sbs.getLibrary());
				}
				else
				{
					LogManager.error(LogManager.LOGGER.QUE, "As400NetServer - Error: the subsytem " + vSbs + " is not available. Session id=" + vConnObject.getConnectionCode()); 
					vResult = false;
					throw new CheckConnectionException(LangManager.getMsgDef("MSG.1123", "ERRORE: il sottosistema %0 non è disponibile!", vSbs));
				}
			}
			else
			{
				LogManager.warn(LogManager.LOGGER.QUE, "As400NetServer - Warning subsytem check disabled");
			}
		}
		catch(CheckConnectionException exc)
		{
			throw exc;
		}
		catch(Exception exc)
		{
			LogManager.error(LogManager.LOGGER.QUE, "As400NetServer - Error checking connection.", exc);
			throw new CheckConnectionException(exc);
		}
		
		return vResult;
	}
	
	/**
	 * Non-interactive password change for any user on any server. It builds a throwaway connection
	 * object holding only the server and user, and JT400's changePassword uses the old password to
	 * set the new one. Security refusals become ChangePasswordException with the same localized
	 * texts as changePassword, chosen by return code. An IOException is wrapped without a detail
	 * message, and the stored session connection is not touched.
	 */
	public boolean changeUserPassword(String aServer, String aUser, String aOldPassword, String aNewPassword) throws ChangePasswordException
	{
		
		try 
		{
			SecureAS400ConnectionObject vConnObj = createConnectionObject(aServer, aUser);
			
			vConnObj.getAS400().changePassword(aOldPassword, aNewPassword);
			
			return true;
		}
		catch (AS400SecurityException e) 
		{
			ChangePasswordException vCPE = new ChangePasswordException(e);
	        	
        	switch (e.getReturnCode()) 
           	{
			case AS400SecurityException.PASSWORD_CHANGE_REQUEST_NOT_VALID:
				vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1219", "Cambio password non eseguito: nuova o vecchia password non fornite." ));
				break;
			case AS400SecurityException.PASSWORD_ERROR:
				vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1221", "Cambio password non eseguito: errore generico." ));
				break;
        	case AS400SecurityException.PASSWORD_EXPIRED:
        		vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1222", "Cambio password non eseguito: vecchia password scaduta."));
        		break;
        	case AS400SecurityException.PASSWORD_INCORRECT:
        		vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1223", "Cambio password non eseguito: vecchia password non corretta."));
        		break;
        	case AS400SecurityException.PASSWORD_INCORRECT_USERID_DISABLE:
        		vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1224", "Cambio password non eseguito: vecchia password non corretta. Il prossimo tentativo disabilitera' l'utente" ));
        		break;
        	case AS400SecurityException.PASSWORD_LENGTH_NOT_VALID:
        		vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1225", "Cambio password non eseguito: nuova password con lunghezza non valida." ));
        		break;
			case AS400SecurityException.PASSWORD_NEW_ADJACENT_DIGITS:
				vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1226", "Cambio password non eseguito: nuova password con cifre adiacenti." ));
				break;
             case AS400SecurityException.PASSWORD_NEW_CONSECUTIVE_REPEAT_CHARACTER:
            	 vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1228", "Cambio password non eseguito: nuova password con caratteri ripetuti." ));
            	 break;
             case AS400SecurityException.PASSWORD_NEW_DISALLOWED:
            	 vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1229", "Cambio password non eseguito: nuova password non consentita." ));
            	 break;
			case AS400SecurityException.PASSWORD_NEW_NO_ALPHABETIC:
				vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1230", "Cambio password non eseguito: nuova password deve contenere almeno una lettera." ));
				break;
			case AS400SecurityException.PASSWORD_NEW_NO_NUMERIC:
				vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1231", "Cambio password non eseguito: nuova password deve contenere almeno una cifra." ));
				break;
			case AS400SecurityException.PASSWORD_NEW_NOT_VALID:
				vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1232", "Cambio password non eseguito: nuova password non valida." ));
				break;
			case AS400SecurityException.PASSWORD_NEW_PREVIOUSLY_USED:
				vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1233", "Cambio password non eseguito: nuova password già utilizzata." ));
                 break;
			case AS400SecurityException.PASSWORD_NEW_REPEAT_CHARACTER:
				vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1234", "Cambio password non eseguito: nuova password contiene caratteri ripetuti." ));
				break;
	        case AS400SecurityException.PASSWORD_NEW_TOO_LONG:
	        	vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1237", "Cambio password non eseguito: nuova password troppo lunga." ));
	        	 break;
             case AS400SecurityException.PASSWORD_NEW_TOO_SHORT:
            	 vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1236", "Cambio password non eseguito: nuova password troppo corta." ));
            	 break;
			case AS400SecurityException.PASSWORD_NEW_SAME_POSITION:
				vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1235", "Cambio password non eseguito: nuova password contiene uno o più caratteri nelle stesse posizioni della password precedente." ));
				break;
	        case AS400SecurityException.PASSWORD_NEW_CHARACTER_NOT_VALID:
	        	vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1227", "Cambio password non eseguito: nuova password con caratteri non validi." ));
	        	 break;
             case AS400SecurityException.PASSWORD_CHANGE_NOT_ALLOWED:
            	 vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1220", "Cambio password non consentito." ));
                 break;
             default:
            	 vCPE.setDetailMessage(LangManager.getMsgDef("MSG.1238", "Cambio password non eseguito: nuova password non corretta." ));
            	 break;
           	}
        	
        	throw vCPE;
		}
		catch (IOException e)
		{
			ChangePasswordException vCPE = new ChangePasswordException(e);
			
			throw vCPE;
		}
	}
	
	/**
	 * Builds a connection object with an empty session ID around a new SecureAS400 that has only
	 * the system name and user ID set. A vetoed user ID is printed to standard error, and the
	 * object is returned without it.
	 */
	private SecureAS400ConnectionObject createConnectionObject(String aServer, String aUser)
	{
		SecureAS400ConnectionObject vConnObj = new SecureAS400ConnectionObject("");
		
		SecureAS400 vAS400 = new SecureAS400(aServer);
		try 
		{
			vAS400.setUserId(aUser);
		} 
		catch (PropertyVetoException e) 
		{
			e.printStackTrace();
		}
	    vConnObj.setAS400(vAS400);
		
		return vConnObj;	  
	}
}
