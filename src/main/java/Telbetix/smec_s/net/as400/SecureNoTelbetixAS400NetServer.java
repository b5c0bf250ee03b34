/*
 * Implements the AbstractNetServer operations over a SecureAS400 connection. It signs a session on
 * to an IBM i system through Kerberos or password validation, runs host programs with string
 * parameters, and creates, writes, reads, peeks, clears and deletes data queues. connectToServer
 * builds the SecureAS400ConnectionObject that every other method fetches through
 * getConnectionObject, so most queue and program calls need it to succeed first. Without it they
 * return a default value or throw NetCommunicationException. Queues are cached in that object's
 * registry by name alone, and each queue operation picks keyed or plain handling from the class of
 * the cached object. createQueue, createKeyedQueue and preloadQueue fill the registry; unloadQueue
 * and deleteQueue remove entries.
 */
package Telbetix.smec_s.net.as400;

import Telbetix.smec_s.net.AbstractConnectionObject;
import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.net.ChangePasswordException;
import Telbetix.smec_s.net.CheckConnectionException;
import Telbetix.smec_s.net.NetBaseObject;
import Telbetix.smec_s.net.NetCommunicationException;
import Telbetix.smec_s.net.NetServerConnectionFailedException;
import Telbetix.smec_s.net.ValidateUserException;
import Telbetix.smec_s.net.as400.gss.TelbetixGSSManager;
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

import org.ietf.jgss.GSSException;

/**
 * Gestisce la comunicazione tra client e server
 */
public class SecureNoTelbetixAS400NetServer extends AbstractNetServer {

  /**
   * No-argument constructor that sets nothing; per-session state lives in the connection object
   * that connectToServer installs later.
   */
  public SecureNoTelbetixAS400NetServer() {
  }

  /**
   * Makes sure a plain data queue exists on the host and is cached under aQueueName. Returns true
   * when the name was already cached, the queue already existed remotely, or it was created now.
   * Creation tries the CRTDTAQ command first and falls back to the JT400 create call whenever the
   * command path did not succeed, including when exists() itself threw. With no connection object
   * it returns false without any host call.
   */
  @Override
  public boolean createQueue(String aSessionID, String aLib, String aQueueName, String aQueueDescription) {
    boolean vResult = false;
    SecureAS400ConnectionObject vConnectionObj = (SecureAS400ConnectionObject)getConnectionObject();
    if((vConnectionObj != null) && (!vConnectionObj.isQueueRegistered(aQueueName))){
      // The path combines library, name and object type DTAQ, but only the name is used as the
      // registry key. Once a name is cached, a call for the same name in another library returns
      // true without checking that library.
      QSYSObjectPathName vQueuePath = new QSYSObjectPathName(aLib, aQueueName, "DTAQ");
      DataQueue vDataQueue = new DataQueue(vConnectionObj.getAS400(), vQueuePath.getPath());
      try{
        if(vDataQueue.exists()){
          vResult = true; // Coda già esistente. 
        } else {
          // Example with library LIBA, name Q1 and description l'ordine: the command becomes
          // CRTDTAQ DTAQ(LIBA/Q1) MAXLEN(32256) SIZE(*MAX2GB 16) AUT(*ALL) TEXT('l''ordine'). A
          // null description is concatenated as the word null inside TEXT.
          CommandCall vCommandCall = new CommandCall(vConnectionObj.getAS400());

          // gli apici nella descrizione vengono raddoppiati per il comando CL
          String vCommand = "CRTDTAQ DTAQ("+aLib+"/"+aQueueName+") MAXLEN(32256) SIZE(*MAX2GB 16) AUT(*ALL) TEXT('"+(aQueueDescription == null ? null : aQueueDescription.replace("'", "''"))+"')";
          // CommandCall.run reports a command that ends in error by returning false rather than
          // throwing. Exceptions such as connection failures go to the catch below and leave
          // vResult false, which triggers the fallback.
          vResult = vCommandCall.run(vCommand);
          if (vResult) {
            LogManager.log(LogManager.LOGGER.QUE, "NoTelbetixAS400NetServer - Queue " + aQueueName + " created with command call method: " + vCommand);
          }
          else {
            LogManager.warn(LogManager.LOGGER.QUE, "WARNING: NoTelbetixAS400NetServer - cannot create queue " + aQueueName + " with command call method: " + vCommand);
          }
        }
      } catch(Exception vExc){
        LogManager.error("NoTelbetixAS400NetServer - Session id="+ aSessionID, vExc);
      }

      // Fallback path through DataQueueAttributes. Each setter has its own try, so a vetoed
      // attribute is logged while the remaining setters and the create call still run. The entry
      // length 64512 used here differs from the MAXLEN 32256 in the command.
      if(!vResult)
      {
        DataQueueAttributes vQueueAttributes = new DataQueueAttributes();
        try {
          vQueueAttributes.setEntryLength(64512);
        } catch (PropertyVetoException vExc) {
          LogManager.error("Session id="+ aSessionID, vExc);
        }
        try {
          vQueueAttributes.setDescription(aQueueDescription);
        } catch (PropertyVetoException vExc) {
          LogManager.error("Session id="+ aSessionID, vExc);
        }
        try {
          vQueueAttributes.setAuthority("*ALL");
        } catch (PropertyVetoException vExc) {
          LogManager.error("Session id="+ aSessionID, vExc);
        }
        try {
          // Any failure of create, ObjectAlreadyExistsException included, is only logged and
          // leaves vResult false, so the queue is not cached.
          vDataQueue.create(vQueueAttributes);
          vResult = true;
          LogManager.log(LogManager.LOGGER.QUE, "Queue " + aQueueName + " desc=" + aQueueDescription + " lib= " + aLib + " created with JT400 method");
        } catch (AS400SecurityException vExc) {
          LogManager.error("Session id="+ aSessionID, vExc);
        } catch (ErrorCompletingRequestException vExc) {
          LogManager.error("Session id="+ aSessionID, vExc);
        } catch (IOException vExc) {
          LogManager.error("Session id="+ aSessionID, vExc);
        } catch (IllegalObjectTypeException vExc) {
          LogManager.error("Session id="+ aSessionID, vExc);
        } catch (InterruptedException vExc) {
          LogManager.error("Session id="+ aSessionID, vExc);
        } catch (ObjectAlreadyExistsException vExc) {
          LogManager.error("Session id="+ aSessionID, vExc);
        } catch (ObjectDoesNotExistException vExc) {
          LogManager.error("Session id="+ aSessionID, vExc);
        }
      }
      // Only a queue known to exist is cached. The DataQueue stored is the object built above, and
      // it is what writeToQueue, readFromQueue and the other plain-queue methods later retrieve by
      // name.
      if(vResult)
        vConnectionObj.addQueueToList(aQueueName, vDataQueue);
    } else if((vConnectionObj != null) && (vConnectionObj.isQueueRegistered(aQueueName))){
      vResult = true;
    }
    return vResult;
  }

  /**
   * Keyed counterpart of createQueue, with the same existence check, command-then-JT400 fallback
   * and caching. The command adds SEQ(*KEYED) and KEYLEN from aKeyLenght, and the cached object is
   * a KeyedDataQueue, which is what isKeyedQueue and the keyed read, write and peek methods
   * require.
   */
  @Override
  public boolean createKeyedQueue(String aSessionID, String aLib, String aQueueName, int aKeyLenght, String aQueueDescription) {
    boolean vResult = false;
    SecureAS400ConnectionObject vConnectionObj = (SecureAS400ConnectionObject)getConnectionObject();
    if((vConnectionObj != null) && (!vConnectionObj.isQueueRegistered(aQueueName))){
      QSYSObjectPathName vQueuePath = new QSYSObjectPathName(aLib, aQueueName, "DTAQ");
      KeyedDataQueue vKeyedDataQueue = new KeyedDataQueue(vConnectionObj.getAS400(), vQueuePath.getPath());
      try{
        if(vKeyedDataQueue.exists()){
          vResult = true; // Coda già esistente. 
        } else {
          // Example with key length 10: the command contains SEQ(*KEYED) AUT(*ALL)  KEYLEN(10) and
          // then the description, with single quotes doubled.
          CommandCall vCommandCall = new CommandCall(vConnectionObj.getAS400());

          // gli apici nella descrizione vengono raddoppiati per il comando CL
          String vCommand = "CRTDTAQ DTAQ(" + aLib + "/" + aQueueName + ") MAXLEN(32256) SIZE(*MAX2GB 16) SEQ(*KEYED) AUT(*ALL)  KEYLEN(" + aKeyLenght + ") TEXT('" + (aQueueDescription == null ? null : aQueueDescription.replace("'", "''")) + "')";
          vResult = vCommandCall.run(vCommand);
          LogManager.log(LogManager.LOGGER.QUE, "Keyed Queue " + aQueueName + " created with command call method: " + vCommand);
        }
      } catch(Exception vExc){
        LogManager.error("NoTelbetixAS400NetServer - Session id="+ aSessionID, vExc);
      }

      if(!vResult)
      {
        try {
          // JT400 fallback, using the same key length, maximum entry length 32256 and *ALL
          // authority as the command. Any exception is logged and leaves the queue uncached and
          // the result false.
          vKeyedDataQueue.create(aKeyLenght, 32256, "*ALL", false, false, aQueueDescription);
          vResult = true;
          LogManager.log(LogManager.LOGGER.QUE, "NoTelbetixAS400NetServer - Keyed Queue  " + aQueueName + " desc=" + aQueueDescription + " lib=" + aLib + " created with JT400 method");
        } catch (Exception vExc) {
          LogManager.error("NoTelbetixAS400NetServer - Session id="+ aSessionID, vExc);
        }
      }
      if(vResult)
        vConnectionObj.addQueueToList(aQueueName, vKeyedDataQueue);
    } else if((vConnectionObj != null) && (vConnectionObj.isQueueRegistered(aQueueName))){
      vResult = true;
    }
    return vResult;
  }

  /**
   * Writes aValue under aQueueKey to a keyed queue that must already be cached, returning true on
   * success. A null queue name counts as nothing to do and reports success. aQueueLib is not
   * consulted, because the queue comes only from the registry, so createKeyedQueue or preloadQueue
   * must have run for this name first.
   */
  @Override
  public boolean writeToKeyedQueue(String aSessionID, String aQueueKey, String aQueueLib, String aQueueName, String aValue) throws NetCommunicationException {
    if(aQueueName == null)
      return true;

    boolean vResult = false;
    KeyedDataQueue vKeyedQueue = null;

    if (getConnectionObject() != null)
    {
      SecureAS400ConnectionObject vConnObj = (SecureAS400ConnectionObject)getConnectionObject();
      // In JT400, DataQueue and KeyedDataQueue are sibling subclasses of BaseDataQueue, so
      // instanceof separates plain from keyed queues. A name cached as a plain queue is logged as
      // a logic error and returns false; an uncached name returns false without logging.
      if (vConnObj.isQueueRegistered(aQueueName) && vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue)//la coda è stata già elaborata e memorizzata nell'hashmap
        vKeyedQueue = (KeyedDataQueue)vConnObj.getQueueFromList(aQueueName);
      else if(vConnObj.getQueueFromList(aQueueName) instanceof DataQueue)
      {
        String msg = "NoTelbetixAS400NetServer - Logic error in writeToKeyedQueue method of NoTelbetixAS400NetServer class. Session id=" + aSessionID + " Keyed Queue " + aQueueName + " does not exist";
        LogManager.warn(LogManager.LOGGER.ALL, msg);
        return vResult;
      }
      else
        return vResult;

      // The key and value are logged through LogLoocup before the write is sent. Every JT400
      // failure is logged with the queue name and rethrown wrapped in NetCommunicationException,
      // so callers handle a single exception type.
      try {
        // send the data
        LogLoocup.log(LogManager.LOGGER.QUE, "1", "NoSmeupAS400NetServer", "WRITE", aQueueKey, aValue);
        vKeyedQueue.write( aQueueKey, aValue);
        vResult = true;
      } catch (ObjectDoesNotExistException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " ObjectDoesNotExist exception on " + aQueueName + " keyed queue write", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (InterruptedException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " Interrupted exception on " + aQueueName + " keyed queue write", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (IllegalObjectTypeException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " IllegalObjectType exception on " + aQueueName + " keyed queue write", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (IOException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " IOexception on " + aQueueName + " keyed queue write", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (ErrorCompletingRequestException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " ErrorCompletingRequest exception on " + aQueueName + " keyed queue write", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (AS400SecurityException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " AS400Security exception on " + aQueueName + " keyed queue write", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      }
    } else {
      // A missing connection object makes the keyed writer throw, whereas writeToQueue in the same
      // situation only logs a warning and returns false.
      String msg = "NoTelbetixAS400NetServer - Logic error in readFromKeyedQueue method of NoTelbetixAS400NetServer class. Cannot use a queue on a not existing AS400 object. Session id=" 
        + aSessionID + " Connection key: " + aSessionID;
      LogManager.warn(LogManager.LOGGER.ALL, msg);
      RuntimeException exc = new RuntimeException(msg);
      NetCommunicationException vExc = new NetCommunicationException(exc);
      throw vExc;
    }

    return vResult;
  }

  /**
   * Writes aValue as one entry to a cached plain queue. Returns true on success and false when the
   * name is not cached as a DataQueue. A null name counts as success without a host call.
   */
  @Override
  public boolean writeToQueue(String aSessionID, String aQueueLib, String aQueueName, String aValue) throws NetCommunicationException {
    if(aQueueName == null)
      return true;

    boolean vResult = false;
    DataQueue vQueue = null;

    if (getConnectionObject() != null)
    {
      SecureAS400ConnectionObject vConnObj = (SecureAS400ConnectionObject)getConnectionObject();
      // Only a cached DataQueue passes this test. A name cached as a KeyedDataQueue reaches the
      // final else and returns false without any warning.
      if (vConnObj.isQueueRegistered(aQueueName) && vConnObj.getQueueFromList(aQueueName) instanceof DataQueue)//la coda è stata già elaborata e memorizzata nell'hashmap
        vQueue = (DataQueue)vConnObj.getQueueFromList(aQueueName);
      else if(vConnObj.getQueueFromList(aQueueName) instanceof DataQueue)
      {
        String msg = "NoTelbetixAS400NetServer - Logic error in writeToQueue method of NoTelbetixAS400NetServer class. Session id=" + aSessionID + " Queue " + aQueueName + " does not exist";
        LogManager.warn(LogManager.LOGGER.ALL, msg);
        return vResult;
      }
      else
        return vResult;

      // Each failure is wrapped in NetCommunicationException, except ObjectDoesNotExistException
      // on a name starting with I, which falls through and returns false. The last catch also
      // takes unchecked exceptions, so every exception thrown by the write leaves wrapped.
      try {
        // send the data
        vQueue.write(aValue);
        vResult = true;
      }
      catch (ObjectDoesNotExistException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " ObjectDoesNotExist exception on " + aQueueName + " queue write", exc);
        // per le code il cui nome inizia con "I" l'errore viene solo registrato
        if(!aQueueName.startsWith("I")) {
          NetCommunicationException vExc  = new NetCommunicationException(exc);
          throw vExc;
        }
      } catch (InterruptedException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " Interrupted exception on " + aQueueName + " queue write", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (IllegalObjectTypeException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " IllegalObjectType exception on " + aQueueName + " queue write", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (IOException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " IOexception on " + aQueueName + " queue write", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (ErrorCompletingRequestException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " ErrorCompletingRequest exception on " + aQueueName + " queue write", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (AS400SecurityException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " AS400Security exception on " + aQueueName + " queue write", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } 
      catch (Exception exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " ERRORE PER TESTARE DISCONNESSIONE", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      }
    }
    else 
    {
      // Unlike most queue operations here, a missing connection only logs a warning and returns
      // false instead of throwing.
      String msg = "NoTelbetixAS400NetServer - Logic error in writeToQueue method of NoTelbetixAS400NetServer class. Cannot use a queue on a not existing AS400 object. Session id=" + aSessionID;
      LogManager.warn(LogManager.LOGGER.ALL, msg);
    }
    return vResult;
  }

  /**
   * Removes and returns the text of an entry whose key equals aQueueKey, or null when none arrived
   * within the wait. A null queue name returns an empty string, and a name whose cached object is
   * not a KeyedDataQueue normally returns null rather than throwing. Without a connection object
   * it throws NetCommunicationException.
   */
  @Override
  public String readFromKeyedQueue(String aSessionID, String aQueueKey, String aQueueLib, String aQueueName, int aWait) throws NetCommunicationException
  {
    if(aQueueName == null)
      return "";

    String vResult = null;
    KeyedDataQueue vKeyedQueue = null;

    if (getConnectionObject() != null)
    {
      SecureAS400ConnectionObject vConnObj = (SecureAS400ConnectionObject)getConnectionObject();
      if (vConnObj.isQueueRegistered(aQueueName) && vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue)//la coda è stata già elaborata e memorizzata nell'hashmap
        vKeyedQueue = (KeyedDataQueue)vConnObj.getQueueFromList(aQueueName);
      else if(vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue)
      {
        String msg = "NoTelbetixAS400NetServer - Logic error in readFromKeyedQueue method of NoTelbetixAS400NetServer class. Session id=" + aSessionID + " Keyed Queue " + aQueueKey + " does not exist";
        LogManager.warn(LogManager.LOGGER.ALL, msg);
        RuntimeException exc = new RuntimeException(msg);
        NetCommunicationException vExc = new NetCommunicationException(exc);
        throw vExc;
      }
      else
        return vResult;

      DataQueueEntry vRead = null;

      try {
        // A wait of -1 loops until an entry arrives, so the call can block indefinitely. The other
        // branch reads with the given wait and returns null when the read yields nothing.
        if(aWait == -1){
          // read with succes guaranteed
          do{
            // Search type EQ accepts only entries whose key equals aQueueKey, and a successful
            // read removes that entry from the queue.
            vRead = vKeyedQueue.read(aQueueKey, -1, "EQ");
          } while(vRead == null);
          vResult = vRead.getString();
        }
        else
        {
          // Any other wait is passed to JT400 as a number of seconds. With 0 the read does not
          // wait, so an empty queue or a key with no entries yields null at once.
          vRead = vKeyedQueue.read(aQueueKey, aWait, "EQ");
          if(vRead != null)
            vResult = vRead.getString();
        }
      } catch (ObjectDoesNotExistException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " ObjectDoesNotExist exception on " + aQueueName + " keyed queue read", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (InterruptedException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " Interrupted exception on " + aQueueName + " keyed queue read", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (IllegalObjectTypeException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " IllegalObjectType exception on " + aQueueName + " keyed queue read", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (IOException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " IOexception on " + aQueueName + " keyed queue read", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (ErrorCompletingRequestException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " ErrorCompletingRequest exception on " + aQueueName + " keyed queue read", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (AS400SecurityException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " AS400Security exception on " + aQueueName + " keyed queue read", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      }
    }
    else
    {
      // Reading without a connection object is treated as a logic error and always raises
      // NetCommunicationException.
      String msg = "NoTelbetixAS400NetServer - Logic error in readFromKeyedQueue method of NoTelbetixAS400NetServer class. Cannot use a queue on a not existing AS400 object. Session id=" + aSessionID;
      LogManager.warn(LogManager.LOGGER.ALL, msg);
      RuntimeException exc = new RuntimeException(msg);
      NetCommunicationException vExc = new NetCommunicationException(exc);
      throw vExc;
    }

    return vResult;
  }

  /**
   * Removes and returns the text of the next entry of a cached plain queue, waiting up to aWait
   * seconds. Unlike the keyed reader, a name that is not cached at all raises
   * NetCommunicationException. A null name returns an empty string.
   */
  @Override
  public String readFromQueue(String aSessionID,String aQueueLib,String aQueueName,int aWait)  throws NetCommunicationException
  {
    if(aQueueName == null)
      return "";
    
    DataQueue vQueue = null;
    String vResult = null;

    if (getConnectionObject() != null)
    {
      SecureAS400ConnectionObject vConnObj = (SecureAS400ConnectionObject)getConnectionObject();
      if (vConnObj.isQueueRegistered(aQueueName) && vConnObj.getQueueFromList(aQueueName) instanceof DataQueue)//la coda è stata già elaborata e memorizzata nell'hashmap
        vQueue = (DataQueue)vConnObj.getQueueFromList(aQueueName);
      else 
      {
        // Reached when the combined test failed. A DataQueue returned by the registry or an
        // unregistered name both throw. Only a registered object of another class, such as a
        // KeyedDataQueue, falls through to return null.
        if(vConnObj.getQueueFromList(aQueueName) instanceof DataQueue)
        {
          // imposto errore
          String msg = "NoTelbetixAS400NetServer - Logic error in readFromQueue method of NoTelbetixAS400NetServer class: Session id="+ aSessionID + " Queue " + aQueueName + " does not exist";
          LogManager.warn(LogManager.LOGGER.ALL, msg);
          RuntimeException exc = new RuntimeException(msg);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;

        }
        else if(!vConnObj.isQueueRegistered(aQueueName))
        {
          // imposto un errore
          String msg = "NoTelbetixAS400NetServer - Logic error in readFromQueue method of NoTelbetixAS400NetServer class: Session id="+ aSessionID + " Queue " + aQueueName + " does not exist";
          LogManager.warn(LogManager.LOGGER.ALL, msg);
          RuntimeException exc = new RuntimeException(msg);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        else
          return vResult;
      }

      DataQueueEntry vRead = null;
      try {
        // Same wait convention as readFromKeyedQueue: -1 repeats the unlimited read until an entry
        // arrives, and other values are seconds passed straight to JT400.
        if(aWait == -1){
          // read with succes guaranteed
          do{
            vRead = vQueue.read(-1);
          } while(vRead == null);
          vResult = vRead.getString();
        }
        else
        {
          vRead = vQueue.read(aWait);
          if(vRead != null)
            vResult = vRead.getString();
        }
      } catch (ObjectDoesNotExistException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " ObjectDoesNotExist exception on " + aQueueName + " queue read", exc);
        // per le code il cui nome inizia con "I" l'errore viene solo registrato
        if(!aQueueName.startsWith("I")) {
          NetCommunicationException vExc  = new NetCommunicationException(exc);
          throw vExc;
        }
      } catch (InterruptedException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " Interrupted exception on " + aQueueName + " queue read", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (IllegalObjectTypeException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " IllegalObjectType exception on " + aQueueName + " queue read", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (IOException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " IOexception on " + aQueueName + " queue read", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (ErrorCompletingRequestException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " ErrorCompletingRequest exception on " + aQueueName + " queue read", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (AS400SecurityException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " AS400Security exception on " + aQueueName + " queue read", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (java.lang.ArrayIndexOutOfBoundsException exc) {
        // An ArrayIndexOutOfBoundsException raised while reading is wrapped as well, so it reaches
        // callers as NetCommunicationException instead of an unchecked exception.
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " AS400Security exception on " + aQueueName + " queue read", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      }
    }
    else
    {
      String msg = "NoTelbetixAS400NetServer - Logic error in readFromQueue method of NoTelbetixAS400NetServer class. Cannot use a queue on a not existing AS400 object. Session id="+ aSessionID;
      LogManager.warn(LogManager.LOGGER.ALL, msg);
      RuntimeException exc = new RuntimeException(msg);
      NetCommunicationException vExc = new NetCommunicationException(exc);
      throw vExc;
    }
    return vResult;
  }

  /**
   * Returns the text of an entry with key equal to aQueueKey without removing it. It returns null
   * when no entry matches, when the name is uncached, or when it is cached as a plain queue, and
   * only the last case logs a warning. Here the library parameter comes before the key, the
   * opposite of the order in readFromKeyedQueue and writeToKeyedQueue.
   */
  @Override
  public String peekFromKeyedQueue(String aSessionID, String aQueueLib, String aQueueKey, String aQueueName) throws NetCommunicationException
  {
    if(aQueueName == null)
      return "";
    
    String vResult = null;
    KeyedDataQueue vKeyedQueue = null;

    if (getConnectionObject() != null)
    {
      SecureAS400ConnectionObject vConnObj = (SecureAS400ConnectionObject)getConnectionObject();
      if (vConnObj.isQueueRegistered(aQueueName) && vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue)//la coda è stata già elaborata e memorizzata nell'hashmap
        vKeyedQueue = (KeyedDataQueue)vConnObj.getQueueFromList(aQueueName);
      else if(vConnObj.getQueueFromList(aQueueName) instanceof DataQueue)
      {
        String msg = "NoTelbetixAS400NetServer - Logic error in peekFromKeyedQueue method of NoTelbetixAS400NetServer class. Session id="+ aSessionID + " Keyed Queue " + aQueueKey + " does not exist";
        LogManager.warn(LogManager.LOGGER.ALL, msg);
        return vResult;
      }
      else
        return vResult;

      DataQueueEntry vRead = null;

      try {
        // peek leaves the entry in place, so repeated calls return the same entry until a read
        // with the same key removes it.
        vRead = vKeyedQueue.peek(aQueueKey);
        if(vRead != null)
          vResult = vRead.getString();
      } catch (ObjectDoesNotExistException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " ObjectDoesNotExist exception on " + aQueueName + " keyed queue peek", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (InterruptedException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " Interrupted exception on " + aQueueName + " keyed queue peek", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (IllegalObjectTypeException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " IllegalObjectType exception on " + aQueueName + " keyed queue peek", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (IOException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " IOexception on " + aQueueName + " keyed queue peek", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (ErrorCompletingRequestException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " ErrorCompletingRequest exception on " + aQueueName + " keyed queue peek", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (AS400SecurityException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " AS400Security exception on " + aQueueName + " keyed queue peek", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      }
    }
    else
    {
      // Peeking without a connection object always raises NetCommunicationException.
      String msg = "NoTelbetixAS400NetServer - Logic error in peekFromQueue method of NoTelbetixAS400NetServer class. Cannot use a queue on a not existing AS400 object. Session id="+ aSessionID;
      LogManager.warn(LogManager.LOGGER.ALL, msg);
      RuntimeException exc = new RuntimeException(msg);
      NetCommunicationException vExc = new NetCommunicationException(exc);
      throw vExc;
    }
    return vResult;
  }

  /**
   * Empties a cached queue, or for a keyed queue with a usable key only the entries under that
   * key. A null name, an uncached name or a missing connection does nothing. Host errors are
   * logged and swallowed, and the void return gives callers no sign that the clear failed.
   */
  @Override
  public void clearQueue(String aSessionID, String aQueueLib, String aQueueName, String aQueueKey) {
    if(aQueueName == null)
      return;

    BaseDataQueue vQueue = null;

    if (getConnectionObject() != null)
    {
      SecureAS400ConnectionObject vConnObj = (SecureAS400ConnectionObject)getConnectionObject();
      if (vConnObj.isQueueRegistered(aQueueName))//la coda è stata già elaborata e memorizzata nell'hashmap
      {
        if(vConnObj.getQueueFromList(aQueueName) instanceof DataQueue)
        {

          vQueue = (DataQueue)vConnObj.getQueueFromList(aQueueName);

          try {
            vQueue.clear();
          } catch (AS400SecurityException vExc) {
            LogManager.error("NoTelbetixAS400NetServer - Session id="+ aSessionID, vExc);
          } catch (ErrorCompletingRequestException vExc) {
            LogManager.error("NoTelbetixAS400NetServer - Session id="+ aSessionID, vExc);
          } catch (IOException vExc) {
            LogManager.error("NoTelbetixAS400NetServer - Session id="+ aSessionID, vExc);
          } catch (IllegalObjectTypeException vExc) {
            LogManager.error("NoTelbetixAS400NetServer - Session id="+ aSessionID, vExc);
          } catch (InterruptedException vExc) {
            LogManager.error("NoTelbetixAS400NetServer - Session id="+ aSessionID, vExc);
          } catch (ObjectDoesNotExistException vExc) {
            LogManager.error("NoTelbetixAS400NetServer - Session id="+ aSessionID, vExc);
          }

        }
        else if(vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue)
        {
          vQueue = (KeyedDataQueue)vConnObj.getQueueFromList(aQueueName);

          try {
            // When StringUtility.isNotEmptyString accepts aQueueKey, only entries stored under
            // that key are removed. Otherwise the whole keyed queue is emptied.
            if(StringUtility.isNotEmptyString(aQueueKey)) {
              ((KeyedDataQueue)vQueue).clear(aQueueKey);
            } else {
              ((KeyedDataQueue)vQueue).clear();
            }
          } catch (AS400SecurityException vExc) {
            LogManager.error("NoTelbetixAS400NetServer - Session id="+ aSessionID, vExc);
          } catch (ErrorCompletingRequestException vExc) {
            LogManager.error("NoTelbetixAS400NetServer - Session id="+ aSessionID, vExc);
          } catch (IOException vExc) {
            LogManager.error("NoTelbetixAS400NetServer - Session id="+ aSessionID, vExc);
          } catch (IllegalObjectTypeException vExc) {
            LogManager.error("NoTelbetixAS400NetServer - Session id="+ aSessionID, vExc);
          } catch (InterruptedException vExc) {
            LogManager.error("NoTelbetixAS400NetServer - Session id="+ aSessionID, vExc);
          } catch (ObjectDoesNotExistException vExc) {
            LogManager.error("NoTelbetixAS400NetServer - Session id="+ aSessionID, vExc);
          }
        }
      }
    }

  }

  /**
   * Registers a queue that already exists on the host, without creating it, so later reads and
   * writes can find it by name. Nothing happens when the name is already cached, when there is no
   * connection object, or when neither probe finds the queue.
   */
  @Override
  public void preloadQueue(String aSessionID, String aQueueLib, String aQueueName) {

    if (getConnectionObject() != null)
    {
      SecureAS400ConnectionObject vConnObj = (SecureAS400ConnectionObject)getConnectionObject();
      if (!vConnObj.isQueueRegistered(aQueueName))//la coda non è stata ancora elaborata e quindi memorizzata nell'hashmap
      {
        //essa potrebbe comunque già esistere sull'i5
        SecureAS400 vAS400Obj = vConnObj.getAS400();
        QSYSObjectPathName vQueuePath = new QSYSObjectPathName(aQueueLib, aQueueName, "DTAQ");

        boolean found = false;

        // The keyed probe runs first. When it reports the object exists, the queue is cached as a
        // KeyedDataQueue, and this decides which read and write methods accept it later; a plain
        // DataQueue is probed only after the keyed probe fails. Any exception from exists() is
        // treated as not found rather than reported.
        BaseDataQueue vQueue = new KeyedDataQueue(vAS400Obj, vQueuePath.getPath());
        try 
        {
          found = vQueue.exists();
        } 
        catch (Exception vExc) 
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
          catch (Exception vExc) 
          {
            found = false;
          }
        }

        if(found)
        {
          vConnObj.addQueueToList(aQueueName, vQueue);
        }
      }
    }
  }

  /**
   * Drops only the cached queue object for the name and leaves the host queue untouched, unlike
   * deleteQueue. Afterwards reads and writes on the name fail the registry lookup until the queue
   * is created or preloaded again.
   */
  @Override
  public void unloadQueue(String aSessionID, String aQueueLib, String aQueueName) {
    if(aQueueName == null)
      return;

    if (getConnectionObject() != null)
    {
      SecureAS400ConnectionObject vConnObj = (SecureAS400ConnectionObject)getConnectionObject();
      if (vConnObj.isQueueRegistered(aQueueName))//la coda è memorizzata nell'hashmap: la rimuovo
      {
        vConnObj.removeQueueFromList(aQueueName);
      }
    }
  }

  /**
   * Answers from the registry alone, with no host call. It returns true only when the cached
   * object for the name is a KeyedDataQueue, so a keyed queue that exists on the host but was
   * never cached reports false.
   */
  @Override
  public boolean isKeyedQueue(String aSessionID, String aQueueLib, String aQueueName) {

    boolean vResult = false;
    if (getConnectionObject() != null)
    {
      SecureAS400ConnectionObject vConnObj = (SecureAS400ConnectionObject)getConnectionObject();
      if(vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue)
        vResult = true;
    }
    return vResult;
  }

  /**
   * Returns the GUI flag stored by connectToServer; it needs a connection object, because the
   * result of getConnectionObject is used directly.
   */
  @Override
  public boolean isGuiEnvironment(String aSessionID) {
    return getConnectionObject().isGuiEnv();
  }

  /**
   * Runs the CL command RCLRSC *CALLER on the session's SecureAS400 to reclaim resources. A
   * failure is only logged and the method returns normally. A connection object must already be
   * set.
   */
  @Override
  public void releaseResources(String aSessionID) {
    SecureAS400 vAS400 = ((SecureAS400ConnectionObject)getConnectionObject()).getAS400();
    CommandCall vCmdCall = new CommandCall(vAS400);
    try{
      vCmdCall.run("RCLRSC *CALLER");
    }catch(Exception exc) {
      LogManager.log(LogManager.LOGGER.QUE, "Comando RCLSRC non riuscito");
    }
  }


  /**
   * @param aSystem:
   *          nome del System i5
   * @param aUserCode:
   *          codice utente iSeries
   * @param aPassword:
   *          password utente
   * @param aEnvironment:
   *          ambiente corrente
   * @param aLib
   *          libreria del processo
   * @param aPgm
   *          programma del processo
   * @param aIsGuiEnvironment
   * @param aCcsid
   * @param aAuthMode
   *          modalita' di autenticazione utente (default/winsso/...)
   * @param aApplicationUser
   * @return AbstractConnectionObject
   * @throws NetServerConnectionFailedException 
   */
  @Override
  public AbstractConnectionObject connectToServer(String aSessionID, String aSystem, String aUserCode, String aPassword, String aEnvironment, String aLib, String aPgm, boolean aIsGuiEnvironment, int aCcsid, String aAuthMode, String aApplicationUser)
      throws NetServerConnectionFailedException {

    // Returns the existing connection object unchanged when one is set. Otherwise it signs on by
    // one of three paths (WINSSO, Kerberos SSO, or validation through the connector data manager)
    // and builds and installs a new SecureAS400ConnectionObject.
    LogManager.debug(LogManager.LOGGER.SESSION, "NoTelbetixAS400NetServer.connectToServer 1");

    SecureAS400ConnectionObject vConObj = (SecureAS400ConnectionObject)getConnectionObject();
    boolean vIsGuiEnvironment = aIsGuiEnvironment;

    if (vConObj == null)
    {
      LogManager.debug(LogManager.LOGGER.SESSION, "NoTelbetixAS400NetServer.connectToServer new connection");

      // Null arguments become empty strings, so the emptiness checks and equalsIgnoreCase calls
      // below never run on null.
      String vSystem = aSystem == null ? "" : aSystem;
      String vUserCode = aUserCode == null ? "" : aUserCode;
      String vPassword = aPassword == null ? "" : aPassword;
      String vEnvironment = aEnvironment == null ? "" : aEnvironment;

      LogManager.debug(LogManager.LOGGER.SESSION, "NoTelbetixAS400NetServer.connectToServer new connection vSystem=" + vSystem + " aUser=" + aUserCode + " aPassword=" + (aPassword == null ? "NULL": "***") + " aEnvironment=" + aEnvironment);

      GregorianCalendar vLastConnectionDate = null;
      SecureAS400 vAS400 = null;
      boolean vKerbAut = false;

      // Path one, WINSSO, needs a non-empty system and user. login obtains a Kerberos subject with
      // the given credentials, and the user id is then taken from the signed-on object. Any
      // failure ends the method with NetServerConnectionFailedException and there is no fallback
      // to the other paths.
      if("WINSSO".equalsIgnoreCase(aAuthMode) && StringUtility.isNotEmpty(vSystem) && StringUtility.isNotEmpty(vUserCode))
      {
        try
        {
          LogManager.debug(LogManager.LOGGER.SESSION, "NoTelbetixAS400NetServer.connectToServer  AUTH_WINSSO");
          vAS400 = login(aSystem, aUserCode, aPassword, aEnvironment);
          LogManager.logStartup("NTS", "WINSSO", "eseguito login", "SISTEMA:" + aSystem + " WINUSER:" + aUserCode + " ENV:" + aEnvironment );
          vUserCode = vAS400.getUserId();
          vKerbAut = true;
        }
        catch(Exception e)
        {
          NetServerConnectionFailedException exc = new NetServerConnectionFailedException("AS400 connection failed: " + e.getMessage());
          throw exc;
        }
      }
      else if(StringUtility.isNotEmpty(vSystem) && (vUserCode.equalsIgnoreCase("*SSO") || ((StringUtility.isEmpty(vUserCode) && KerberosConnManager.isSSOEnabled(vSystem)))))
      {
        // Path two, Kerberos single sign-on, is taken when the user is *SSO, or when the user is
        // empty and KerberosConnManager reports SSO enabled for the system.
        try
        {
          LogManager.debug(LogManager.LOGGER.SESSION, "NoTelbetixAS400NetServer.connectToServer  ssoConnect");
          vAS400 = ssoConnect( vSystem,  vEnvironment,  vIsGuiEnvironment, aCcsid);
          vUserCode = vAS400.getUserId();
          LogManager.logStartup("NTS", "KRBSSO", "eseguito login", "SISTEMA:" + aSystem + " utente:" + vUserCode + " ENV:" + aEnvironment);
          vKerbAut = true;
        }
        catch(Exception exc)
        {
          // A failed SSO attempt is only logged, and vKerbAut stays false so path three runs next.
          // Blanking *SSO lets path three see an empty user, which is how it evaluates its own SSO
          // flag.
          if (vUserCode.equalsIgnoreCase("*SSO"))
            vUserCode = "";
          LogManager.error(LogManager.LOGGER.ERR, AS400ConnectorDataManager.getMsg("S23"), exc);
        }
      }

      // vErrorState lets the finally block clear the connection object after any failure, after
      // the catch blocks have already disconnected and rethrown.
      boolean vErrorState = false;
      try
      {
        // Path three: the connector data manager validates system, user, password and environment.
        // On OK its values replace the local ones, so the system, user, password and environment
        // actually used can differ from the arguments.
        if (!vKerbAut)
        {
          LogManager.debug(LogManager.LOGGER.SESSION, "NoTelbetixAS400NetServer.connectToServer  AS400ConnectorDataManager");
          SecureAS400ConnectorDataManager vConnManager = new SecureAS400ConnectorDataManager(aCcsid);
          Boolean vIsSSOEnvabled = StringUtility.isEmpty(vUserCode) && KerberosConnManager.isSSOEnabled(vSystem);
          SecureAS400ConnectorDataManager.VALIDATE_RESULT vValidate = vConnManager.validate(vSystem, vUserCode, vPassword, vEnvironment, vIsGuiEnvironment, vIsSSOEnvabled);
          switch (vValidate)
          {
            case OK:
              vAS400 = vConnManager.getAS400();
              vSystem = vConnManager.getSystem();
              vUserCode = vConnManager.getUSer();
              vPassword = vConnManager.getPassword();
              vEnvironment = vConnManager.getEnvironment();
              vLastConnectionDate = vConnManager.getPreviousSignonDate();
              vKerbAut = vConnManager.isSSOEnabled();
              // se l'utente e' vuoto significa che si sta connettendo con SSO
              boolean vUserIsEmpty = StringUtility.isEmpty(vUserCode);
              // An empty user after validation marks an SSO sign-on, and the connector's SSO
              // result is recorded for that system through KerberosConnManager, enabled or
              // disabled.
              if(vUserIsEmpty){
                if(vConnManager.isSSOEnabled())
                  KerberosConnManager.activateSSO(vSystem);
                else
                  KerberosConnManager.deactivateSSO(vSystem);
              }
              break;
            // Each failure status throws NetServerConnectionFailedException with its own flag set
            // (cancelled by the user, security or IO), so callers can tell causes apart. The catch
            // below rethrows it unchanged after cleanup.
            case USER_ANNULL:
              LogManager.error(LogManager.LOGGER.ERR, "AS400 connection failed: user denied authentication");
              NetServerConnectionFailedException exc = new NetServerConnectionFailedException("AS400 connection failed: user denied authentication");
              exc.setConnctionRefusedByUser(true);
              throw exc;
            case SECURITY_ERR:
              LogManager.error(LogManager.LOGGER.ERR, "AS400 connection failed: security error");
              exc = new NetServerConnectionFailedException("AS400 connection failed: security error");
              exc.setSecurityError(true);
              throw exc;
            case IO_ERR:
              LogManager.error(LogManager.LOGGER.ERR, "AS400 connection failed: IO error");
              exc = new NetServerConnectionFailedException("AS400 connection failed: IO error");
              exc.setIOError(true);
              throw exc;
            default:
              LogManager.error(LogManager.LOGGER.ERR, "AS400 connection failed");
              throw new NetServerConnectionFailedException("AS400 connection failed");
          }
        }
        // All three paths arrive here with vAS400 signed on, and its sign-on dialogs are set not
        // to show checkboxes.
        vAS400.setShowCheckboxes(false);

        // For a GUI session the user's display-sign-on-information setting is read: *YES turns it
        // on, and *SYSVAL defers to system value QDSPSGNINF, where "0" turns it off. These are
        // host calls, so a failure here falls into the generic catch and aborts the connection.
        if(vIsGuiEnvironment == true) {
          boolean vViewLastSignon = false;
          User vUser = new User(vAS400, vUserCode);
          String vSignOnStatus = vUser.getDisplaySignOnInformation();
          if("*YES".equalsIgnoreCase(vSignOnStatus) || "*SYSVAL".equalsIgnoreCase(vSignOnStatus)){
            vViewLastSignon = true;
            if(vSignOnStatus.equalsIgnoreCase("*SYSVAL")){
              SystemValue vSysVal = new SystemValue(vAS400, "QDSPSGNINF");
              if("0".equals(vSysVal.getValue()))
                vViewLastSignon = false;
            }
          }
        }
        // register the as400 in log env
        LogManager.log(LogManager.LOGGER.QUE, "NoTelbetixAS400NetServer - Connection to system " + vAS400.getSystemName() + " requested by user " + vAS400.getUserId() +" with CCSID="+vAS400.getCcsid()+" \n" +
            " at time: " + DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(Calendar.getInstance().getTime()));
        LogManager.logStartup("AS4", "AS4CONN", "Connection to system " + vAS400.getSystemName() + " requested by user " + vAS400.getUserId(), "");

        // The connection object is filled from the signed-on SecureAS400 rather than from the
        // arguments. It is installed with setConnectionObject only after every field is set.
        vConObj = new SecureAS400ConnectionObject(aSessionID);

        vConObj.setSystemName(vAS400.getSystemName());
        vConObj.setUser(vAS400.getUserId());
        vConObj.setLinkUser(vAS400.getUserId());
        // con WINSSO la password non viene memorizzata
        if("WINSSO".equalsIgnoreCase(aAuthMode))
          vConObj.setPassword("");
        else
          vConObj.setPassword(vPassword);
        vConObj.setEnvironmentCode(vEnvironment);
        vConObj.setLib(aLib);
        vConObj.setProgram(aPgm);
        vConObj.setAS400(vAS400);
        vConObj.setGuiEnv(vIsGuiEnvironment);
        vConObj.setConnectionTypeSSO(vKerbAut);
        vConObj.setCcsid(aCcsid);
        setConnectionObject(vConObj);

        LogManager.logStartup("AS4", "AS4CNOBJ", "Impostato AS400ConnObject", "");
        LogManager.log(LogManager.LOGGER.QUE, "NoTelbetixAS400NetServer -Connection established");
      }
      catch (NetServerConnectionFailedException exc)
      {
        // Any failure disconnects a connection object that is currently set and then rethrows. A
        // generic exception becomes NetServerConnectionFailedException carrying only its message
        // text.
        vErrorState = true;
        LogManager.error(LogManager.LOGGER.ERR, "Connection failed NSCFEXC", exc);
        if (getConnectionObject() != null)
        {
          disconnect(aSessionID);
        }
        throw exc;
      }
      catch (Exception exc)
      {
        vErrorState = true;
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Connection failed EXC", exc);
        if (getConnectionObject() != null)
        {
          disconnect(aSessionID);
        }
        throw new NetServerConnectionFailedException(exc.getMessage());
      }
      finally
      {
        // Runs after the catch has rethrown and clears the connection object, so a failed attempt
        // leaves the server without a connection and the next call starts a fresh sign-on.
        if (vErrorState)
        {
          LogManager.log(LogManager.LOGGER.QUE, "NoTelbetixAS400NetServer.connectToServer - AS400ConnectionObject set to NULL");
          setConnectionObject(null);
        }
      }
    }
    else
      LogManager.debug(LogManager.LOGGER.SESSION, "NoTelbetixAS400NetServer.connectToServer " + "AS400ConnectionObject not null: codCon=" + vConObj.getConnectionCode() + " AS400SessID=" + vConObj.getMasterSessionID());
    // Returns either the object built above or the one that was already set; a failure leaves
    // through an exception instead.
    return vConObj;
  }


  /**
   * @param aSystem sistema di connessione
   * @param aEnvironment  ambiente di lavoro
   * @param aIsGuiEnvironment se abilitate le grafiche
   * @param aCcsid ccsid
   * @return SecureAS400
   * @throws LoginException
   */
  public SecureAS400 ssoConnect(String aSystem, String aEnvironment, boolean aIsGuiEnvironment, int aCcsid) throws LoginException, IOException, PropertyVetoException  {

    // Turning off the password expiration warning on the SecureAS400 class keeps sign-on on both
    // branches from stopping to warn about an expiring password.
    SecureAS400.setPasswordExpirationWarningDays(-1);

    SecureAS400 vAS400 = null;

    // Branch one, when KerberosUtility finds a krb5 configuration: a JAAS login under entry
    // JaasKrbConf, with TextCallbackHandler answering prompts on the console, produces a Kerberos
    // subject. KerberosConnManager then runs as that subject and returns the SecureAS400. If
    // isKerbAutOK is false, LoginException is thrown.
    if(KerberosUtility.checkKrb5Conf()){
      KerberosConnManager.prepareSSOEnvironment();
      LoginContext lc = new LoginContext("JaasKrbConf", new TextCallbackHandler());
      lc.login();
      Subject subject = lc.getSubject();
      PrivilegedAction<?> action = new KerberosConnManager(lc, aSystem, aEnvironment, aIsGuiEnvironment);
      vAS400 = (SecureAS400) Subject.doAs(subject,action);
      boolean vKerbAut = ((KerberosConnManager) action).isKerbAutOK();
      if (!vKerbAut)
        throw new LoginException( SecureAS400ConnectorDataManager.getMsg("S23"));
    }
    else
    {
      // Branch two, without that configuration, signs on through the library's GSS support. In
      // debug mode JT400 tracing is on for the duration of the sign-on, written to the main log
      // file when that logger exists, and switched off again in the finally block.
      if(LogManager.isDebugMode()){
        Trace.setTraceOn(true);
        Trace.setTraceAllOn(true);
        if(LogManager.getLogger(LogManager.LOGGER.ALL.getCode()) != null)
          Trace.setFileName(LogManager.getLogger(LogManager.LOGGER.ALL.getCode()).getFilePath());
      }
      // Kerberos service principals are named after the host's canonical name, so the name passed
      // in is resolved to it before connecting.
      String vSystem = KerberosUtility.getCanonicalHostName(aSystem);

      vAS400 = new SecureAS400(vSystem);

      SecureAS400.setPasswordExpirationWarningDays(-1);
      try{
        // -1 means no CCSID was requested and the library default stays. A vetoed value is logged
        // and sign-on continues.
        if(aCcsid != -1)
          vAS400.setCcsid(aCcsid);
      }catch(PropertyVetoException e){
        LogManager.error(e);
      }

      // setGSSManager is a static call on SecureAS400, so the GSS manager applies to every
      // SecureAS400 created afterwards in the JVM, not only to this one.
      SecureAS400.setGSSManager(new TelbetixGSSManager());
      vAS400.setGSSOption(0);

      // GUI prompting is switched off around connectService, so a failed sign-on raises an
      // exception instead of opening a dialog. The previous setting is restored in finally.
      boolean vIsGuiAvailable = vAS400.isGuiAvailable();
      try{
        if(vIsGuiAvailable)
          vAS400.setGuiAvailable(false);
        vAS400.connectService(AS400.SIGNON);
      }catch(com.ibm.as400.access.AS400SecurityException e){
        LogManager.error(LogManager.LOGGER.ERR, "ssoConnect System: " + (aSystem==null?"NULL":aSystem) + " Env:" + (aEnvironment==null?"NULL":aEnvironment) + " GuiEnv: " + aIsGuiEnvironment + " +ccsid:" + aCcsid, e);
        throw new LoginException( SecureAS400ConnectorDataManager.getMsg("S23"));
      }finally{
        if(LogManager.isDebugMode()){
          Trace.setTraceOn(false);
          Trace.setTraceAllOn(false);
        }
        if(vIsGuiAvailable)
          vAS400.setGuiAvailable(true);
      }
      // A connectService call that returns while the object does not report itself connected is
      // also treated as a failed SSO login.
      if(!vAS400.isConnected()){
        throw new LoginException( SecureAS400ConnectorDataManager.getMsg("S23"));
      }
    }
    return vAS400;
  }


  /**
   * Does nothing; disconnect still calls it before closing the host services.
   */
  @Override
  public void close( String aSessionID)
  {
  }

  /**
   * Closes every host service of the session's SecureAS400 and logs the closure. This method does
   * not clear the connection object, whereas connectToServer clears it itself after a failed
   * attempt. A null connection object only produces a log line.
   */
  @Override
  public void disconnect(String aSessionID)
  {
    SecureAS400ConnectionObject vConnObj = (SecureAS400ConnectionObject)getConnectionObject();

    if (vConnObj != null)
    {
      LogManager.log(LogManager.LOGGER.QUE, "NoTelbetixAS400NetServer.disconnect - Disconnectin requested for connection: " + vConnObj.getConnectionCode() + " AS400SessID: " + vConnObj.getMasterSessionID());

      close(aSessionID);

      SecureAS400 vAS400 = vConnObj.getAS400();

      vAS400.disconnectAllServices();

      //logging di chiusura
      if(LogManager.isLogComEnabled())
        LogLoocup.log(LogManager.LOGGER.INFO, "1.1", "NoSmeupAS400NetServer", "Exit", "CHIUSURA_CONNESSIONE", "Connection "+aSessionID+" closed");

      LogManager.log(LogManager.LOGGER.QUE, "NoTelbetixAS400NetServer - Connection " + aSessionID + " closed");
    }
    else
      LogManager.log(LogManager.LOGGER.QUE, "NoTelbetixAS400NetServer.disconnect ConnectionObject is NULL");
  }

  /**
   * Returns the text of the next entry of a cached plain queue without removing it. It returns
   * null when the queue is empty, the name is uncached, or the name is cached as a keyed queue,
   * and only the keyed case logs a warning.
   */
  @Override
  public String peekFromQueue(String aSessionID, String aQueueLib, String aQueueName) throws NetCommunicationException {
    if(aQueueName == null)
      return "";

    String vResult = null;
    DataQueue vQueue = null;

    if (getConnectionObject() != null)
    {
      SecureAS400ConnectionObject vConnObj = (SecureAS400ConnectionObject)getConnectionObject();
      if (vConnObj.isQueueRegistered(aQueueName) && vConnObj.getQueueFromList(aQueueName) instanceof DataQueue)//la coda è stata già elaborata e memorizzata nell'hashmap
        vQueue = (DataQueue)vConnObj.getQueueFromList(aQueueName);
      else if(vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue)
      {
        String msg = "Logic error in peekFromQueue method of NoTelbetixAS400NetServer class. Session id="+ aSessionID + " Queue " + aQueueName + " does not exist";
        LogManager.warn(LogManager.LOGGER.ALL, msg);
        return vResult;
      }
      else
        return vResult;

      DataQueueEntry vRead = null;

      try {
        // peek without a wait argument does not block, so an empty queue gives null at once.
        vRead = vQueue.peek();
        if(vRead != null)
          vResult = vRead.getString();
      } catch (ObjectDoesNotExistException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " ObjectDoesNotExist exception on " + aQueueName + " queue peek", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (InterruptedException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " Interrupted exception on " + aQueueName + " queue peek", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (IllegalObjectTypeException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " IllegalObjectType exception on " + aQueueName + " queue peek", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (IOException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " IOexception on " + aQueueName + " queue peek", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (ErrorCompletingRequestException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " ErrorCompletingRequest exception on " + aQueueName + " queue peek", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      } catch (AS400SecurityException exc) {
        LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " AS400Security exception on " + aQueueName + " queue peek", exc);
        NetCommunicationException vExc  = new NetCommunicationException(exc);
        throw vExc;
      }
    }
    else
    {
      String msg = "Logic error in peekFromQueue method of NoTelbetixAS400NetServer class. Cannot use a queue on a not existing AS400 object. Session id="+ aSessionID;
      LogManager.warn(LogManager.LOGGER.ALL, msg);
      RuntimeException exc = new RuntimeException(msg);
      NetCommunicationException vExc  = new NetCommunicationException(exc);
      throw vExc;
    }
    return vResult;
  }

  /**
   * Deletes a cached queue of either kind from the host, since both extend BaseDataQueue. The
   * registry entry is removed only after the delete succeeds, so a failure is logged, returns
   * false and leaves the cache unchanged. Uncached names and a missing connection return false
   * without any host call.
   */
  @Override
  public boolean deleteQueue(String aSessionID, String aQueueLib, String aQueueName) {
    boolean vResult = false;
    BaseDataQueue vQueue = null;
    if (getConnectionObject() != null)
    {
      SecureAS400ConnectionObject vConnObj = (SecureAS400ConnectionObject)getConnectionObject();
      if (vConnObj.isQueueRegistered(aQueueName) && vConnObj.getQueueFromList(aQueueName) != null)//la coda è stata già elaborata e memorizzata nell'hashmap
      {
        vQueue = (BaseDataQueue)vConnObj.getQueueFromList(aQueueName);
        try {
          vQueue.delete();
          vResult = true;
          vConnObj.removeQueueFromList(aQueueName);
        } catch (AS400SecurityException vExc) {
          LogManager.error("NoTelbetixAS400NetServer - Session id="+ aSessionID, vExc);
        } catch (ErrorCompletingRequestException vExc) {
          LogManager.error("NoTelbetixAS400NetServer - Session id="+ aSessionID, vExc);
        } catch (IOException vExc) {
          LogManager.error("NoTelbetixAS400NetServer - Session id="+ aSessionID, vExc);
        } catch (IllegalObjectTypeException vExc) {
          LogManager.error("NoTelbetixAS400NetServer - Session id="+ aSessionID, vExc);
        } catch (InterruptedException vExc) {
          LogManager.error("NoTelbetixAS400NetServer - Session id="+ aSessionID, vExc);
        } catch (ObjectDoesNotExistException vExc) {
          LogManager.error("NoTelbetixAS400NetServer - Session id="+ aSessionID, vExc);
        }
      }
    }
    return vResult;
  }

  /**
   * Restituisce il riferimento ad una istanza di oggetto AS400 connesso ad un sottosistema. 
   * Utilizzabile direttamente dai programmi classe
   * @return SecureAS400
   */
  public SecureAS400 getAS400(String aSessionID) {

    // Casts and dereferences the connection object directly, so calling this before
    // connectToServer throws NullPointerException; aSessionID is not used.
    return ((SecureAS400ConnectionObject)getConnectionObject()).getAS400();
  }

  /**
   * Restituisce il riferimento ad una istanza di oggetto ProgramCall precedentemente
   * inizializzato con parametri per l'esecuzione di una chiamata ad un programma
   * residente sull'i5. 
   * Utilizzabile direttamente dai programmi classe
   * @return ProgramCall
   */
  public ProgramCall getProgramCall(String aSessionID) 
  {
    // The ProgramCall is held by the connection object, and executeProgram treats a null result as
    // program calls being unavailable in this environment.
    return ((SecureAS400ConnectionObject)getConnectionObject()).getProgramCall();
  }

  /**
   * Runs the host program prepared in the connection's ProgramCall with the strings from
   * aNetComObj.prepareParameters, then passes the decoded outputs to processResponse. Every
   * parameter travels as fixed-width text and comes back with the same width.
   */
  @Override
  public void executeProgram(String aSessionID, NetBaseObject aNetComObj) {

    String vComment = aNetComObj.toString();
    long start = System.currentTimeMillis();
    // Connection state is checked on the shared AbstractNetServer instance rather than on this
    // object. Without a connection the call is logged and skipped, and the caller gets no
    // exception.
    if(!AbstractNetServer.getInstance().isConnected()) {
      LogManager.error("Errore di comunicazione");
      LogManager.error("Richiamato il metodo execute() senza prima aver creato la connessione con AS/400");

      return;
    }

    // caso di programmi classe che utilizzano i metodi getProgramCall()
    // e getAS400() per eseguire la singola chiamata al programma RPG
    ProgramCall vPgmCall = getProgramCall(aSessionID);

    // A missing ProgramCall is only warned about, and processResponse is never called.
    if (vPgmCall == null) {
      LogManager.warn(LogManager.LOGGER.ALL, "Impossibile eseguire program call in ambiente NO Telbetix");
      return;
    }

    // The ProgramCall's system, not getAS400, supplies the CCSID used to convert text in both
    // directions.
    SecureAS400 vAS400 = (SecureAS400)vPgmCall.getSystem();

    String vInputParamList[];
    String vOutputParamList[] = null;

    // preparo i parametri del programma
    vInputParamList = aNetComObj.prepareParameters();

    // Example: inputs ["AB ", "12345"] give two parameters of 3 and 5 bytes, each also receiving
    // output of that size. Widths are counted in characters, which match byte counts only for
    // single-byte CCSIDs.
    ProgramParameter[] vProgramParameter = new ProgramParameter[vInputParamList.length];
    for (int i = 0; i < vInputParamList.length; i++) {
      AS400Text vTxt = new AS400Text(vInputParamList[i].length(), vAS400);
      byte[] vPar = vTxt.toBytes(vInputParamList[i]);

      vProgramParameter[i] = new ProgramParameter(vPar, vInputParamList[i].length());
    }

    boolean vRisultatoRun;
    Exception exception;
    try
    {
      // A failure while setting the parameters is rethrown only for the default session. Other
      // sessions log it and return without running the program.
      vPgmCall.setParameterList(vProgramParameter);
      vRisultatoRun = false;
      exception = null; 
    }catch(Exception exc)
    {
      LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " NetCommunicationObject: errore impostazione parametri programma", exc);

      if(SessionManager.getInstance().isDefaultSession(aSessionID)){
        throw new RuntimeException(exc);
      }
      return;
    }
    try {
      // An exception from run is kept rather than thrown so the check below can separate two
      // cases. A program that reported errors (run false, no exception) has its host messages
      // logged and the method returns. A call failure is rethrown as an unchecked exception.
      vRisultatoRun = vPgmCall.run();

    } catch (Exception exc) {
      LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " NetCommunicationObject: errore nella esecuzione del programCall", exc);
      exception = exc;
    }

    if (! vRisultatoRun) 
    {
      if(exception == null)
      {
        AS400Message[] vMsgList = vPgmCall.getMessageList();
        LogManager.error("NoTelbetixAS400NetServer - Session id="+ aSessionID + " NetCommunicationObject: il programma AS/400 chiamato ha risposto con un messaggio di errore");
        for (int i = 0; i < vMsgList.length; i++) {
          LogManager.error(vMsgList[i].getText());
        }
        return;
      }
      else
      {
        if(exception instanceof RuntimeException)
          throw (RuntimeException)exception;
        throw new RuntimeException(exception);
      }
    }

    boolean vLetturaCorretta = false;
    try {

      // Each output is decoded with the width of the matching input, index for index, from the
      // bytes the host wrote back into that parameter.
      vOutputParamList = new String[vInputParamList.length];
      for (int i = 0; i < vInputParamList.length; i++) {

        int vLength = vInputParamList[i].length();
        AS400Text vOutText = new AS400Text(vLength, vAS400);
        byte[] vOutByte = vProgramParameter[i].getOutputData();

        vOutputParamList[i] = (String) vOutText.toObject(vOutByte);

      }
      // Controllo se è stato restituito un messaggio di errore
      if(vOutputParamList.length >= 9 && StringUtility.startsWith(vOutputParamList[7], "ERROR")){
        // With at least 9 outputs and index 7 starting with ERROR, index 8 carries the host's
        // message. Example: outputs ending in "ERROR" and "Missing item" throw
        // RuntimeException("Missing item"), while an empty message is replaced by MSG.0985 naming
        // the program. All outputs are logged before the throw.
        String vErrorMsg = vOutputParamList[8]; 
        String vPgmName = getProgram(aSessionID);
        if(StringUtility.isEmpty(vErrorMsg))
          vErrorMsg = LangManager.getMsgDef("MSG.0985","Errore nell'esecuzione del programma %0", vPgmName);
        LogManager.error(LogManager.LOGGER.ALL, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " NoTelbetixAS400NetServer.executProgramCall errore nel richiamo del programma:" + vPgmName);

        for(int i=0;i<vOutputParamList.length;i++){
          LogManager.error(LogManager.LOGGER.ALL, "NoTelbetixAS400NetServer param risposta [" + i + "]=" + (vOutputParamList[i] == null ? "NULL" : vOutputParamList[i]));
        }

        throw new RuntimeException(vErrorMsg.trim());   
      }
      vLetturaCorretta = true;              
    }catch(RuntimeException e)
    {
      // RuntimeException, including the host error above, propagates to the caller. Any other
      // conversion exception is logged, and the response is dropped without calling
      // processResponse.
      throw e;
    } catch (Exception exc) {
      LogManager.error(LogManager.LOGGER.ERR, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " NetCommunicationObject: errore nella conversione dati", exc);
      return;
    }

    // In questo stadio se il codice è arrivato fin qui significa che la
    // chiamata al programma risponde senza alcun messaggio di errore ed
    // è stata correttamente effettuata anche la lettura dei dati di risposta.
    if(vLetturaCorretta)
      aNetComObj.processResponse(vOutputParamList);
    else LogManager.error("NoTelbetixAS400NetServer - Session id="+ aSessionID + " NetCommunicationObject: Esecuzione del comando execute() fallita");

  }

  /**
   * Logs host status for the session's system. A null session id logs nothing, and a non-null id
   * still needs a connection object because getAS400 dereferences it.
   */
  public void logSystemStatus(String aSessionID) {
    if (aSessionID != null) {
      SecureAS400 as400 = getAS400(aSessionID);
      logSystemStatus(as400);
    }
  }

  /**
   * Writes one startup log line per public method of SystemStatus whose name starts with get,
   * found by reflection, including getClass inherited from Object. It then logs system values
   * QTIME, QDATE, QCCSID and QPWDLVL. Each getter has its own try, so a failing one is logged and
   * the loop continues.
   */
  public static void logSystemStatus(SecureAS400 as400) {
    if (as400 != null) {
      SystemStatus ss = new SystemStatus(as400);
      try {
        Method[] methods = ss.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
          try {
            if(StringUtility.startsWith(methods[i].getName(), "get")){
              String vMethodName = methods[i].getName();
              // A null argument array invokes the getter with no arguments. A getter that needs
              // arguments is rejected by invoke, and one returning null makes toString throw; both
              // are caught and logged like any other failure.
              LogManager.logStartup("ENV", vMethodName, vMethodName, methods[i].invoke(ss, null).toString());
            }
          } catch (Exception exc) {
            LogManager.error(exc);
          }
        }
      } catch (Exception exc) {
        LogManager.error(exc);
      }
      // The four system values share one try, so the first failure skips every value after it.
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
   * Pings four host services of the session's system in a fixed order and stops at the first one
   * that does not answer. It returns true only when all four answered. A timeout of -1 selects the
   * 1000 ms default, and any other value is passed to the pinger unchanged.
   */
  @Override
  public boolean pingServer(String aSessionID, int aTimeout) {

    boolean vResult = true;
    int vDefTimeout = 1000;//1 sec
    String vSystem = getSystem(aSessionID);
    AS400JPing vPingObj = new AS400JPing(vSystem);

    // controllo in sequenza i servizi host: ci si ferma al primo che non risponde
    if(vResult){
      // Example: with aTimeout -1 and the second service down, two pings with a 1000 ms timeout
      // each run, and the method returns false without trying the third and fourth.
      vPingObj = new AS400JPing(vSystem, 6);
      if(aTimeout != -1)
        vPingObj.setTimeout(aTimeout);
      else
        vPingObj.setTimeout(vDefTimeout);    
      vResult = vPingObj.ping();
      if(vResult){
        vPingObj = new AS400JPing(vSystem, 3);
        if(aTimeout != -1)
          vPingObj.setTimeout(aTimeout);
        else
          vPingObj.setTimeout(vDefTimeout);
        vResult = vPingObj.ping();
        if(vResult){
          vPingObj = new AS400JPing(vSystem, 0);
          if(aTimeout != -1)
            vPingObj.setTimeout(aTimeout);
          else
            vPingObj.setTimeout(vDefTimeout);
          vResult = vPingObj.ping();
          if(vResult){
            vPingObj = new AS400JPing(vSystem, 7);
            if(aTimeout != -1)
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
   * Encodes aString with the CCSID stored in the connection object through a JT400 CharConverter.
   * When not connected it returns null instead of throwing.
   */
  @Override
  public byte[] convertString(String aString) throws UnsupportedEncodingException {

    byte[] result = null;

    if (isConnected())
    {
      int vCcsid = getConnectionObject().getCcsid();
      CharConverter charConverter = new CharConverter(vCcsid);
      result = charConverter.stringToByteArray(aString);
    }
    return result;
  }

  @Override
  public int getNetServerType() {
    return 5;
  }

  /**
   * @param server iSeries server name
   * @param user user name
   * @param password user password
   * @return boolean for success of failure
   * @throws ValidateUserException 
   */
  @Override
  public boolean validateUser(String server, String user, String password) throws ValidateUserException
  {

    // Each call opens its own SecureAS400 to the named server, separate from the session
    // connection, and finally closes all its services whatever the outcome.
    SecureAS400 as400 = new SecureAS400(server);
    boolean authenticated = false;
    try
    {
      // validateSignon checks the credentials. A rejection is handled through
      // AS400SecurityException, whose return code picks the localized detail message.
      authenticated = as400.validateSignon(user, password);
    }catch (AS400SecurityException e){

      ValidateUserException vue = new ValidateUserException(e);

      // An incorrect password, with or without the user being disabled by it, shares MSG.0903;
      // USERID_MISMATCH and USERID_NOT_SET share MSG.0901; unlisted codes reuse the not-authorized
      // MSG.0899. Only PASSWORD_EXPIRED sets the expired flag on the exception.
      switch (e.getReturnCode()){
        case AS400SecurityException.USERID_ERROR:                    // Errore nell'id dell'utente.
          LogManager.warn(LogManager.LOGGER.ALL, "USERID_ERROR " + user, e);
          vue.setDetailMessage(LangManager.getMsgDef("MSG.0899","L'utente %0 non e' autorizzato ad accedere al server %1", user, server));
          break;
        case AS400SecurityException.PASSWORD_INCORRECT:
        case AS400SecurityException.PASSWORD_INCORRECT_USERID_DISABLE:                     // Password dell'utente non valida.
          LogManager.warn(LogManager.LOGGER.ALL, "PASSWORD_INCORRECT " + user, e);
          vue.setDetailMessage(LangManager.getMsgDef("MSG.0903","La password dell'utente %0 non e' valida. Server %1", user, server));
          break;
        case AS400SecurityException.PASSWORD_EXPIRED:                     // Password dell'utente scaduta.
          LogManager.warn(LogManager.LOGGER.ALL, "PASSWORD_EXPIRED " + user, e);
          vue.setDetailMessage(LangManager.getMsgDef("MSG.0902", "La password dell'utente %0 e' scaduta. Server %1", user, server));
          vue.setIsPasswordExpired(true);
          break;
        case AS400SecurityException.USERID_DISABLE:                    // Id utente disabilitato.
          LogManager.warn(LogManager.LOGGER.ALL, "USERID_DISABLE " + user, e);
          vue.setDetailMessage(LangManager.getMsgDef("MSG.0900","L'utente %0 e' disabilitato sul server %1", user, server));
          break;
        case AS400SecurityException.USERID_MISMATCH:
          LogManager.warn(LogManager.LOGGER.ALL, "USERID_MISMATCH " + user, e);
          vue.setDetailMessage(LangManager.getMsgDef("MSG.0901","L'utente %0 non e' definito sul server %1", user, server));
          break;
        case AS400SecurityException.USERID_NOT_SET:                    // Id utente non definito.
          LogManager.warn(LogManager.LOGGER.ALL, "USERID_NOT_SET " + user, e);
          vue.setDetailMessage(LangManager.getMsgDef("MSG.0901","L'utente %0 non e' definito sul server %1", user, server));
          break;
        case AS400SecurityException.USERID_UNKNOWN:                    // Id utente sconosciuto.
          LogManager.warn(LogManager.LOGGER.ALL, "USERID_UNKNOWN " + user, e);
          vue.setDetailMessage(LangManager.getMsgDef("MSG.0898", "L'utente %0 e' sconosciuto al server %1", user, server));
          break;
        default:
          LogManager.warn(LogManager.LOGGER.ALL, "", e);
          vue.setDetailMessage(LangManager.getMsgDef("MSG.0899","L'utente %0 non e' autorizzato ad accedere al server %1", user, server));
      }

      throw vue;
    }
    catch (IOException e)
    {
      LogManager.error(LogManager.LOGGER.ALL, "", e);
      ValidateUserException vue = new ValidateUserException(e);
      // An IOException is reported as the server being unreachable, and this is the only detail
      // message set with the second argument true.
      vue.setDetailMessage(LangManager.getMsgDef("MSG.0905", "Il server %0 non e' raggiungibile! Impossibile autenticare l'utente %1", server, user), true);
      throw vue;
    }
    finally{
      //closing the connections
      if(as400 != null) {
        as400.disconnectAllServices();
      }
    }

    return authenticated;
  }

  /**
   * Does nothing in this implementation; changeUserPassword below likewise returns false.
   */
  @Override
  public void changePassword(String aSessionID, Frame aFather) {
  }

  /**
   * Checks the host only for names that are already cached: an uncached name returns false without
   * a host call, and a null name returns true. The probe always builds a plain DataQueue for aLib,
   * whatever the class of the cached object. An exception is logged and yields false.
   */
  @Override
  public boolean existQueue(String aSessionID, String aLib, String aQueueName) {
    if(aQueueName == null)
      return true;

    boolean vResult = false;
    SecureAS400ConnectionObject vConnectionObj = (SecureAS400ConnectionObject)getConnectionObject();
    if((vConnectionObj != null) && (vConnectionObj.isQueueRegistered(aQueueName))){
      QSYSObjectPathName vQueuePath = new QSYSObjectPathName(aLib, aQueueName, "DTAQ");
      DataQueue vDataQueue = new DataQueue(vConnectionObj.getAS400(), vQueuePath.getPath());
      try{
        vResult = vDataQueue.exists(); 
      } catch (Exception e) {
        LogManager.error(LogManager.LOGGER.ALL, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " Errore nel controllo di esistenza della coda lib= " + aLib + " name= " + aQueueName);
      }
    }
    return vResult;
  }

  /**
   * Keyed twin of existQueue, with the same registry gate and null-name rule, but it probes with a
   * KeyedDataQueue built for aQueueLib.
   */
  @Override
  public boolean existKeyedQueue(String aSessionID, String aQueueLib, String aQueueName) {
    if(aQueueName == null)
      return true;

    boolean vResult = false;
    SecureAS400ConnectionObject vConnectionObj = (SecureAS400ConnectionObject)getConnectionObject();
    if((vConnectionObj != null) && (vConnectionObj.isQueueRegistered(aQueueName))){
      QSYSObjectPathName vQueuePath = new QSYSObjectPathName(aQueueLib, aQueueName, "DTAQ");
      KeyedDataQueue vKeyedDataQueue = new KeyedDataQueue(vConnectionObj.getAS400(), vQueuePath.getPath());
      try{
        vResult = vKeyedDataQueue.exists(); 
      } catch (Exception e) {
        LogManager.error(LogManager.LOGGER.ALL, "NoTelbetixAS400NetServer - Session id="+ aSessionID + " Errore nel controllo di esistenza della coda lib= " + aQueueLib + " name= " + aQueueName);
      }
    }
    return vResult;
  }

  /**
   * @param server
   * @param user
   * @param password
   * @param env 
   * @throws LoginException
   * @throws GSSException
   */
  @SuppressWarnings("restriction")
  private SecureAS400 login(String server, String user, String password, String env) throws LoginException, GSSException {
    // Points the JVM-wide property java.security.krb5.conf at krb5.conf in the Kerberos folder
    // under the user directory. A missing file only logs a warning and the property is set anyway,
    // so it affects every later Kerberos use in the process.
    File f = new File(SystemUtils.USER_DIR, KerberosConnManager.KRB_REMOTE_FOLDER + "krb5.conf");
    if(!f.exists()){
      LogManager.warn(LogManager.LOGGER.ALL,  "non trovato path krb5.conf in " + SystemUtils.USER_DIR + File.separator + KerberosConnManager.KRB_REMOTE_FOLDER + "krb5.conf");
    }

    // imposto il file di configurazione krb5.conf
    System.setProperty("java.security.krb5.conf", SystemUtils.USER_DIR + File.separator + KerberosConnManager.KRB_REMOTE_FOLDER + "krb5.conf");
    LogManager.info(LogManager.LOGGER.ALL,  "path krb5.conf=" + SystemUtils.USER_DIR + File.separator + KerberosConnManager.KRB_REMOTE_FOLDER + "krb5.conf");

    // connessione al dominio/KDC 
    // vado a valorizzare la tipologia di autenticazione
    Configuration config = new Configuration()
    {
      // In-memory JAAS configuration: every entry name, including myConfEntry below, resolves to a
      // single required Krb5LoginModule with debug output on, so no external JAAS file is read for
      // this login.
      @Override
      public AppConfigurationEntry[] getAppConfigurationEntry(String name)
      {
        AppConfigurationEntry[] appConfigurationEntries = null;

        Map<String, Object> options = new HashMap<String, Object>();

        options.put("debug", "true");

        appConfigurationEntries = new AppConfigurationEntry[1];

        appConfigurationEntries[0] = new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule", AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);

        return appConfigurationEntries;
      }
    };

    // Final copies let the anonymous callback handler capture the credentials.
    final String callbackUser = user;
    final String callbackPassword = password;
    CallbackHandler callbackHandler = new CallbackHandler()
    {
      @Override
      public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException
      {
        // Name and password callbacks are answered from the captured credentials, with the
        // password copied into a new char array for PasswordCallback. Any other callback type
        // aborts the login with UnsupportedCallbackException.
        for (Callback callback : callbacks)
        {
          if(callback instanceof NameCallback){
            NameCallback cb1 = (NameCallback) callback;
            cb1.setName(callbackUser);
          }else if(callback instanceof PasswordCallback){
            PasswordCallback cb2 = (PasswordCallback) callback;
            String pw = callbackPassword;
            char[] passwd = new char[pw.length()];
            pw.getChars(0, passwd.length, passwd, 0);
            cb2.setPassword(passwd);
          }else{
            throw new UnsupportedCallbackException(callback);
          }
        }
      }
    };

    // With a null subject, LoginContext creates a new Subject that receives the Kerberos
    // credentials when login succeeds.
    LoginContext loginContext  = new LoginContext("myConfEntry", null, callbackHandler, config);

    LogManager.debug(LogManager.LOGGER.ALL, "As400NetServer: creato login context per l'utente " + user);

    // login throws LoginException when the credentials are rejected, and the WINSSO path of
    // connectToServer turns that into NetServerConnectionFailedException.
    loginContext.login();

    LogManager.debug(LogManager.LOGGER.ALL, "As400NetServer: eseguito il login sul DC per l'utente " + user);

    final Subject subject = loginContext.getSubject();

    LogManager.debug(LogManager.LOGGER.ALL, "As400NetServer:  subject "  + (subject==null?"NULLO - ERRORE!":" non nullo - OK!"));

    // KerberosConnManager runs as the authenticated subject with the GUI flag false and returns
    // the signed-on SecureAS400. If isKerbAutOK reports false, LoginException is thrown.
    PrivilegedAction<?> action = new KerberosConnManager(loginContext, server, env, false);

    LogManager.debug(LogManager.LOGGER.ALL, "As400NetServer:  istanzio KerberosConnManager");
    SecureAS400 vAS400 = (SecureAS400) Subject.doAs(subject,action);
    boolean vKerbAut = ((KerberosConnManager) action).isKerbAutOK();
    if (!vKerbAut){
      LogManager.error(LogManager.LOGGER.ALL, "As400NetServer: autenticazione su AS400 NON avvenuta");
      throw new LoginException( SecureAS400ConnectorDataManager.getMsg("S23"));
    }
    LogManager.debug(LogManager.LOGGER.ALL, "As400NetServer: autenticazione su AS400 avvenuta con successo!");
    return vAS400;
  }

  /**
   * Requires a connection object. When the application runs as server with a subsystem name
   * configured, it also requires that subsystem to be active on the host. Every failure,
   * unexpected host exceptions included, leaves as CheckConnectionException.
   */
  @Override
  public boolean checkConnection() throws CheckConnectionException {
    boolean vResult = true;

    try {

      // verifico se esiste una connessione
      if (getConnectionObject() == null) {
        throw new CheckConnectionException(LangManager.getMsgDef("MSG.1122","ERRORE: Manca una connessione al server applicativo.") );
      }

      // Outside server mode only the presence of the connection object is checked.
      if(!MainApplication.SERVER)
        return vResult;

      String vSbs = MainApplication.SUBSYSTEM;

      // A null, blank or NO subsystem name skips the check and only logs a warning.
      if (vSbs != null && vSbs.trim().length() != 0 && !"NO".equalsIgnoreCase(vSbs)) {

        SecureAS400ConnectionObject vConnObject = ((SecureAS400ConnectionObject)getConnectionObject());

        SecureAS400 vAS400 = vConnObject.getAS400();
        // The subsystem is looked up through the library list, and refresh loads its current state
        // from the host before exists and getStatus are read. Only the status *ACTIVE passes.
        Subsystem sbs = new Subsystem(vAS400, "*LIBL", vSbs);
        sbs.refresh();

        if (sbs.exists() && "*ACTIVE".equalsIgnoreCase(sbs.getStatus())) {
          LogManager.log(LogManager.LOGGER.ALL, "As400NetServer: found subsystem " + vSbs + " in library " + sbs.getLibrary());
        } else {
          LogManager.error(LogManager.LOGGER.ALL, "As400NetServer - Error: the subsytem " + vSbs + " is not available. Session id="+ vConnObject.getConnectionCode());
          vResult = false;

          throw new CheckConnectionException(LangManager.getMsgDef("MSG.1123", "ERRORE: il sottosistema %0 non è disponibile!", vSbs));
        }
      } else {
        LogManager.warn(LogManager.LOGGER.ALL, "As400NetServer - Warning subsytem check disabled");
      }
    } catch (CheckConnectionException exc) {

      throw exc;
    } catch (Exception exc) {

      LogManager.error(LogManager.LOGGER.ALL, "As400NetServer - Error checking connection.", exc);

      throw new CheckConnectionException(exc);
    }

    return vResult;
  }

  /**
   * Password changes are not supported here: the method returns false and never throws.
   */
  @Override
  public boolean changeUserPassword(String aServer, String aUser, String aOldPassword, String aNewPassword) throws ChangePasswordException {
    // metodo non supportato 
    return false;
  }
}
