/*
 * Implements the IBM i network server on top of the JT400 access classes: it signs a session on
 * (Windows SSO, Kerberos SSO, or user and password through AS400ConnectorDataManager), keeps the
 * result in an AS400ConnectionObject, and uses that object for data-queue work, program calls,
 * pings and checks. connectToServer must succeed before any other instance method, because each
 * one reads the shared connection object through getConnectionObject() and most of them
 * dereference it. Queue methods act only on queue handles registered in that object under the
 * queue name, which createQueue, createKeyedQueue and preloadQueue add, and unloadQueue and
 * deleteQueue remove. Read, write and peek failures from JT400 are logged and rethrown as
 * NetCommunicationException, while create, clear and delete only log them and report through their
 * return value.
 */
package Telbetix.smec_s.net.as400;

import static Telbetix.smec_s.utility.LogManager.LOGGER;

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
 * In most methods the aSessionID argument only feeds log text; the connection itself always comes
 * from getConnectionObject(), with no lookup by session.
 */
public class NoTelbetixAS400NetServer extends AbstractNetServer
{

  /**
   * Returns true when the queue is already registered, already exists on the server, or was
   * created by the CRTDTAQ command or by the JT400 fallback; false when there is no connection
   * object or both creation routes fail.
   */
  @Override
  public boolean createQueue(String aSessionID, String aLib, String aQueueName, String aQueueDescription)
  {
    boolean vResult = false;
    AS400ConnectionObject vConnectionObj = (AS400ConnectionObject) this.getConnectionObject();
    // Registration is looked up by queue name alone, so aLib plays no part in deciding whether the
    // queue is already known.
    if (vConnectionObj != null && !vConnectionObj.isQueueRegistered(aQueueName))
    {

      // Open a file handle to the queue
      QSYSObjectPathName vQueuePath = new QSYSObjectPathName(aLib, aQueueName, "DTAQ");
      DataQueue vDataQueue = new DataQueue(vConnectionObj.getAS400(), vQueuePath.getPath());
      try
      {
        // An existing queue counts as success as it is; its attributes are not compared with the
        // ones this method would have used.
        if (vDataQueue.exists())
        {
          vResult = true;
        }
        else
        {

          CommandCall vCommandCall = new CommandCall(vConnectionObj.getAS400());
          // The command uses library aLib, like the existence check above and the JT400 fallback.
          // MAXLEN 32256 differs from the fallback entry length of 64512.
          String vCommand = "CRTDTAQ DTAQ(" + aLib + "/" + aQueueName + ") MAXLEN(32256) SIZE(*MAX2GB 16) AUT(*ALL) TEXT('" + aQueueDescription + "')";
          // run returns false when the command ends with an error message; that leaves vResult
          // false so the JT400 create below is tried next.
          vResult = vCommandCall.run(vCommand);
          if (vResult)
          {
            LogManager.log(LOGGER.QUE, "NoTelbetixAS400NetServer - Queue " + aQueueName + " created with command call method: " + vCommand);
          }
          else
          {
            LogManager.warn(LOGGER.QUE, "WARNING: NoTelbetixAS400NetServer - cannot create queue " + aQueueName + " with command call method: " + vCommand);
          }
        }
      }
      catch (Exception vExc)
      {
        LogManager.error("NoTelbetixAS400NetServer - Session id=" + aSessionID, vExc);
      }

      // Fallback: builds the attributes object and lets JT400 create the queue with a 64512-byte
      // entry length instead of the command's 32256.
      if (! vResult)
      {
        DataQueueAttributes vQueueAttributes = new DataQueueAttributes();
        // Each setter sits in its own try, so a vetoed value only loses that one attribute and
        // creation still goes ahead with the others.
        try
        {
          vQueueAttributes.setEntryLength(64512);
        }
        catch (PropertyVetoException vExc)
        {
          LogManager.error("Session id=" + aSessionID, vExc);
        }
        try
        {
          vQueueAttributes.setDescription(aQueueDescription);
        }
        catch (PropertyVetoException vExc)
        {
          LogManager.error("Session id=" + aSessionID, vExc);
        }
        try
        {
          vQueueAttributes.setAuthority("*ALL");
        }
        catch (PropertyVetoException vExc)
        {
          LogManager.error("Session id=" + aSessionID, vExc);
        }
        try
        {
          // If the queue was created in the meantime, or the earlier check failed on an existing
          // queue, this throws ObjectAlreadyExistsException and the method ends with false.
          vDataQueue.create(vQueueAttributes);
          vResult = true;
          LogManager.log(LOGGER.QUE, "Queue " + aQueueName + " desc=" + aQueueDescription + " lib= " + aLib + " created with JT400 method");
        }
        catch (AS400SecurityException vExc)
        {
          LogManager.error("Session id=" + aSessionID, vExc);
        }
        catch (ErrorCompletingRequestException vExc)
        {
          LogManager.error("Session id=" + aSessionID, vExc);
        }
        catch (IOException vExc)
        {
          LogManager.error("Session id=" + aSessionID, vExc);
        }
        catch (IllegalObjectTypeException vExc)
        {
          LogManager.error("Session id=" + aSessionID, vExc);
        }
        catch (InterruptedException vExc)
        {
          LogManager.error("Session id=" + aSessionID, vExc);
        }
        catch (ObjectAlreadyExistsException vExc)
        {
          LogManager.error("Session id=" + aSessionID, vExc);
        }
        catch (ObjectDoesNotExistException vExc)
        {
          LogManager.error("Session id=" + aSessionID, vExc);
        }
      }
      // Only a successful outcome registers the handle, so a failed creation leaves no entry that
      // later reads or writes could pick up.
      if (vResult)
      {
        vConnectionObj.addQueueToList(aQueueName, vDataQueue);
      }
    }
    else if (vConnectionObj != null && vConnectionObj.isQueueRegistered(aQueueName))
    {
      vResult = true;
    }
    return vResult;
  }

  /**
   * Same flow as createQueue, but builds a keyed queue: the command adds SEQ(*KEYED) and
   * KEYLEN(aKeyLenght), and the JT400 fallback passes the key length, a 32256-byte entry length,
   * *ALL authority and the description.
   */
  @Override
  public boolean createKeyedQueue(String aSessionID,
                                  String aLib,
                                  String aQueueName,
                                  int aKeyLenght,
                                  String aQueueDescription)
  {
    boolean vResult = false;
    AS400ConnectionObject vConnectionObj = (AS400ConnectionObject) this.getConnectionObject();
    if (vConnectionObj != null && !vConnectionObj.isQueueRegistered(aQueueName))
    {

      // Open a file handle to the queue
      QSYSObjectPathName vQueuePath = new QSYSObjectPathName(aLib, aQueueName, "DTAQ");
      KeyedDataQueue vKeyedDataQueue = new KeyedDataQueue(vConnectionObj.getAS400(), vQueuePath.getPath());
      try
      {
        if (vKeyedDataQueue.exists())
        {
          vResult = true;
        }
        else
        {

          CommandCall vCommandCall = new CommandCall(vConnectionObj.getAS400());
          String vCommand = "CRTDTAQ DTAQ(" + aLib + "/" + aQueueName
                            + ") MAXLEN(32256) SIZE(*MAX2GB 16) SEQ(*KEYED) AUT(*ALL)  KEYLEN(" + aKeyLenght + ") TEXT('" + aQueueDescription + "')";
          vResult = vCommandCall.run(vCommand);

          // This line logs after every command run, including one that returned false, so a
          // "created" entry can be followed by a fallback attempt.
          LogManager.log(LOGGER.QUE, "Keyed Queue " + aQueueName + " created with command call method: " + vCommand);
        }
      }
      catch (Exception vExc)
      {
        LogManager.error("NoTelbetixAS400NetServer - Session id=" + aSessionID, vExc);
      }

      if (! vResult)
      {
        try
        {
          // JT400 create arguments in order: key length, maximum entry length, authority, save
          // sender information (off), force to auxiliary storage (off), description.
          vKeyedDataQueue.create(aKeyLenght, 32256, "*ALL", false, false, aQueueDescription);
          vResult = true;
          LogManager.log(LOGGER.QUE,
                         "NoTelbetixAS400NetServer - Keyed Queue  " + aQueueName + " desc=" + aQueueDescription + " lib=" + aLib + " created with JT400 method");
        }
        catch (Exception vExc)
        {
          LogManager.error("NoTelbetixAS400NetServer - Session id=" + aSessionID, vExc);
        }
      }
      // As in createQueue, the keyed handle is registered only when one of the two routes reported
      // success.
      if (vResult)
        vConnectionObj.addQueueToList(aQueueName, vKeyedDataQueue);
    }
    else if (vConnectionObj != null && vConnectionObj.isQueueRegistered(aQueueName))
    {
      vResult = true;
    }
    return vResult;
  }

  /**
   * Writes aValue under aQueueKey to a registered keyed queue; a null queue name returns true
   * without writing, and a missing connection object throws NetCommunicationException.
   */
  @Override
  public boolean writeToKeyedQueue(String aSessionID,
                                   String aQueueKey,
                                   String aQueueLib,
                                   String aQueueName,
                                   String aValue) throws NetCommunicationException
  {
    if (aQueueName == null)
    {
      return true;
    }
    boolean vResult = false;
    KeyedDataQueue vKeyedQueue = null;
    if (this.getConnectionObject() != null)
    {
      AS400ConnectionObject vConnObj = (AS400ConnectionObject) this.getConnectionObject();
      // The name must be registered and its handle must be a KeyedDataQueue; a name registered to
      // a plain DataQueue gets a warning below and the method returns false without writing.
      if (vConnObj.isQueueRegistered(aQueueName) &&
          vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue)
      {
        vKeyedQueue = (KeyedDataQueue) (KeyedDataQueue) vConnObj.getQueueFromList(aQueueName);
        try
        {

          // The key and value are logged before the write, so the log entry appears even when the
          // write then fails.
          LogLoocup.log(LOGGER.QUE, "1", "NoSmeupAS400NetServer", "WRITE", aQueueKey, aValue);
          vKeyedQueue.write(aQueueKey, aValue);
          // vResult turns true only after write returns; each checked JT400 failure below is
          // logged and rethrown wrapped, so callers never see false for a host error.
          vResult = true;

        }
        catch (ObjectDoesNotExistException exc)
        {
          LogManager.error(LOGGER.ERR, "NoTelbetixAS400NetServer - Session id=" + aSessionID + " ObjectDoesNotExist exception on " + aQueueName + " keyed queue write", exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (InterruptedException exc)
        {
          LogManager.error(LOGGER.ERR, "NoTelbetixAS400NetServer - Session id=" + aSessionID + " Interrupted exception on " + aQueueName + " keyed queue write", exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (IllegalObjectTypeException exc)
        {
          LogManager.error(LOGGER.ERR, "NoTelbetixAS400NetServer - Session id=" + aSessionID + " IllegalObjectType exception on " + aQueueName + " keyed queue write", exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (IOException exc)
        {
          LogManager.error(LOGGER.ERR, "NoTelbetixAS400NetServer - Session id=" + aSessionID + " IOexception on " + aQueueName + " keyed queue write", exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (ErrorCompletingRequestException exc)
        {
          LogManager.error(LOGGER.ERR,
                           "NoTelbetixAS400NetServer - Session id=" + aSessionID + " ErrorCompletingRequest exception on " + aQueueName + " keyed queue write", exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (AS400SecurityException exc)
        {
          LogManager.error(LOGGER.ERR,
                           "NoTelbetixAS400NetServer - Session id=" + aSessionID + " AS400Security exception on " + aQueueName + " keyed queue write", exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }

      }
      else if (vConnObj.getQueueFromList(aQueueName) instanceof DataQueue)
      {
        String msg = "NoTelbetixAS400NetServer - Logic error in writeToKeyedQueue method of NoTelbetixAS400NetServer class. Session id=" + aSessionID
                     + " Keyed Queue " + aQueueName + " does not exist";
        LogManager.warn(LOGGER.ALL, msg);
      }
    }
    else
    {
      String msg = "NoTelbetixAS400NetServer - Logic error in readFromKeyedQueue method of NoTelbetixAS400NetServer class. Cannot use a queue on a not existing AS400 object. Session id=" + aSessionID + " Connection key: " + aSessionID;
      LogManager.warn(LOGGER.ALL, msg);
      RuntimeException exc = new RuntimeException(msg);
      NetCommunicationException vExc = new NetCommunicationException(exc);
      throw vExc;
    }
    return vResult;
  }

  /**
   * Appends aValue to a registered non-keyed queue. Unlike writeToKeyedQueue, a missing connection
   * object only logs a warning and returns false instead of throwing.
   */
  @Override
  public boolean writeToQueue(String aSessionID,
                              String aQueueLib,
                              String aQueueName,
                              String aValue) throws NetCommunicationException
  {
    if (aQueueName == null)
    {
      return true;
    }
    boolean vResult = false;
    DataQueue vQueue = null;
    if (this.getConnectionObject() != null)
    {
      AS400ConnectionObject vConnObj = (AS400ConnectionObject) this.getConnectionObject();
      // The handle must be registered and be a DataQueue; a name registered to a keyed queue skips
      // the write and returns false.
      if (vConnObj.isQueueRegistered(aQueueName) &&
          vConnObj.getQueueFromList(aQueueName) instanceof DataQueue)
      {
        vQueue = (DataQueue) (DataQueue) vConnObj.getQueueFromList(aQueueName);
        try
        {
          vQueue.write(aValue);
          vResult = true;
        }
        catch (ObjectDoesNotExistException exc)
        {
          // When the queue name begins with "I" the exception is swallowed after logging and the
          // method returns false; other names get the wrapped exception.
          LogManager.error(LOGGER.ERR, "NoTelbetixAS400NetServer - Session id=" + aSessionID + " ObjectDoesNotExist exception on " + aQueueName + " queue write", exc);
          if (! aQueueName.startsWith("I")) // Per le code che iniziano per I la coda mancante non e' un errore
          {
            NetCommunicationException vExc = new NetCommunicationException(exc);
            throw vExc;
          }
        }
        catch (InterruptedException exc)
        {
          LogManager.error(LOGGER.ERR, "NoTelbetixAS400NetServer - Session id=" + aSessionID + " Interrupted exception on " + aQueueName + " queue write", exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (IllegalObjectTypeException exc)
        {
          LogManager.error(LOGGER.ERR, "NoTelbetixAS400NetServer - Session id=" + aSessionID + " IllegalObjectType exception on " + aQueueName + " queue write", exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (IOException exc)
        {
          LogManager.error(LOGGER.ERR, "NoTelbetixAS400NetServer - Session id=" + aSessionID + " IOexception on " + aQueueName + " queue write", exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (ErrorCompletingRequestException exc)
        {
          LogManager.error(LOGGER.ERR,
                           "NoTelbetixAS400NetServer - Session id=" + aSessionID + " ErrorCompletingRequest exception on " + aQueueName + " queue write", exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (AS400SecurityException exc)
        {
          LogManager.error(LOGGER.ERR,
                           "NoTelbetixAS400NetServer - Session id=" + aSessionID + " AS400Security exception on " + aQueueName + " queue write", exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (Exception exc)
        {

          // Any other exception, runtime ones included, is wrapped too, so callers only need to
          // handle NetCommunicationException.
          LogManager.error(LOGGER.ERR,
                           "NoTelbetixAS400NetServer - Session id=" + aSessionID + " ERRORE PER TESTARE DISCONNESSIONE", exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);

          throw vExc;
        }
      }
      else if (vConnObj.getQueueFromList(aQueueName) instanceof DataQueue)
      {
        String msg = "NoTelbetixAS400NetServer - Logic error in writeToQueue method of NoTelbetixAS400NetServer class. Session id=" + aSessionID + " Queue "
                     + aQueueName + " does not exist";
        LogManager.warn(LOGGER.ALL, msg);
      }
    }
    else
    {
      String msg = "NoTelbetixAS400NetServer - Logic error in writeToQueue method of NoTelbetixAS400NetServer class. Cannot use a queue on a not existing AS400 object. Session id=" + aSessionID;
      LogManager.warn(LOGGER.ALL, msg);
    }
    // false here means no write happened: a null queue name returned true earlier, and a
    // successful write sets true.
    return vResult;
  }

  /**
   * Reads and removes the entry whose key equals aQueueKey; aWait -1 blocks until one arrives, any
   * other value is passed to JT400 as the wait in seconds. Returns null when nothing arrived in
   * time, "" for a null queue name.
   */
  @Override
  public String readFromKeyedQueue(String aSessionID, String aQueueKey, String aQueueLib, String aQueueName, int aWait) throws NetCommunicationException
  {
    if (aQueueName == null)
    {
      return "";
    }
    String vResult = null;
    KeyedDataQueue vKeyedQueue = null;
    if (this.getConnectionObject() != null)
    {
      AS400ConnectionObject vConnObj = (AS400ConnectionObject) this.getConnectionObject();
      // A name registered to a plain DataQueue fails this test and the else-if below, so it falls
      // through and returns null without any warning.
      if (vConnObj.isQueueRegistered(aQueueName) &&
          vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue)
      {
        vKeyedQueue = (KeyedDataQueue) (KeyedDataQueue) vConnObj.getQueueFromList(aQueueName);
        DataQueueEntry vRead = null;
        try
        {
          // With -1 the loop retries in case read ever returns null while waiting forever, so the
          // thread stays blocked until a matching entry exists.
          if (aWait == -1)
          {
            do
            {
              // "EQ" selects only entries whose key equals aQueueKey exactly; read removes the
              // entry it returns, unlike peekFromKeyedQueue.
              vRead = vKeyedQueue.read(aQueueKey, -1, "EQ");
            } while (vRead == null);
            vResult = vRead.getString();
          }
          else
          {
            // A timed read returns null when no matching entry arrives within aWait seconds;
            // vResult then stays null, so callers must handle null as "nothing read".
            vRead = vKeyedQueue.read(aQueueKey, aWait, "EQ");
            if (vRead != null)
            {
              vResult = vRead.getString();
            }
          }
        }
        catch (ObjectDoesNotExistException exc)
        {
          LogManager.error(LOGGER.ERR, "NoTelbetixAS400NetServer - Session id=" + aSessionID + " ObjectDoesNotExist exception on " + aQueueName + " keyed queue read", exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (InterruptedException exc)
        {
          LogManager.error(LOGGER.ERR, "NoTelbetixAS400NetServer - Session id=" + aSessionID + " Interrupted exception on " + aQueueName + " keyed queue read", exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (IllegalObjectTypeException exc)
        {
          LogManager.error(LOGGER.ERR, "NoTelbetixAS400NetServer - Session id=" + aSessionID + " IllegalObjectType exception on " + aQueueName + " keyed queue read", exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (IOException exc)
        {
          LogManager.error(LOGGER.ERR, "NoTelbetixAS400NetServer - Session id=" + aSessionID + " IOexception on " + aQueueName + " keyed queue read", exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (ErrorCompletingRequestException exc)
        {
          LogManager.error(LOGGER.ERR,
                           "NoTelbetixAS400NetServer - Session id=" + aSessionID + " ErrorCompletingRequest exception on " + aQueueName + " keyed queue read", exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (AS400SecurityException exc)
        {
          LogManager.error(LOGGER.ERR,
                           "NoTelbetixAS400NetServer - Session id=" + aSessionID + " AS400Security exception on " + aQueueName + " keyed queue read", exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
      }
      else if (vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue)
      {
        String msg = "NoTelbetixAS400NetServer - Logic error in readFromKeyedQueue method of NoTelbetixAS400NetServer class. Session id=" + aSessionID
                     + " Keyed Queue " + aQueueKey + " does not exist";
        LogManager.warn(LOGGER.ALL, msg);
        RuntimeException exc = new RuntimeException(msg);
        NetCommunicationException vExc = new NetCommunicationException(exc);
        throw vExc;
      }
    }
    else
    {
      // A missing connection object is a hard error for reads, reported as a wrapped
      // RuntimeException.
      String msg = "NoTelbetixAS400NetServer - Logic error in readFromKeyedQueue method of NoTelbetixAS400NetServer class. Cannot use a queue on a not existing AS400 object. Session id=" + aSessionID;
      LogManager.warn(LOGGER.ALL, msg);
      RuntimeException exc = new RuntimeException(msg);
      NetCommunicationException vExc = new NetCommunicationException(exc);
      throw vExc;
    }
    return vResult;
  }

  /**
   * Reads and removes the next entry of a registered non-keyed queue; aWait -1 blocks until an
   * entry exists, other values wait that many seconds. Returns null on timeout and "" for a null
   * queue name.
   */
  @Override
  public String readFromQueue(String aSessionID, String aQueueLib, String aQueueName, int aWait) throws NetCommunicationException
  {
    if (aQueueName == null)
    {
      return "";
    }
    DataQueue vQueue = null;
    String vResult = null;
    if (this.getConnectionObject() != null)
    {
      AS400ConnectionObject vConnObj = (AS400ConnectionObject) this.getConnectionObject();
      if (vConnObj.isQueueRegistered(aQueueName) &&
          vConnObj.getQueueFromList(aQueueName) instanceof DataQueue)
      {
        vQueue = (DataQueue) (DataQueue) vConnObj.getQueueFromList(aQueueName);
        DataQueueEntry vRead = null;
        try
        {
          if (aWait == -1)
          {
            do
            {
              vRead = vQueue.read(-1); // Attendo un valore
            } while (vRead == null); // Controllo, come di norma non dovrebbe accadere mai
            vResult = vRead.getString(); // Ricavo il valore in chiaro;
          }
          else
          {
            // Example: aWait 5 waits up to five seconds; on an empty queue read returns null and
            // the method returns null.
            vRead = vQueue.read(aWait); // Attendo un valore per un tempo
            // specificato
            if (vRead != null)
            {
              vResult = vRead.getString(); // Ricavo il valore in chiaro;
            }
          }
        }
        catch (ObjectDoesNotExistException exc)
        {
          LogManager.error(LOGGER.ERR, "NoTelbetixAS400NetServer - Session id=" + aSessionID + " ObjectDoesNotExist exception on " + aQueueName + " queue read", exc);
          // For names starting with "I" a missing queue is swallowed here, so the method returns
          // null exactly as on a timeout.
          if (! aQueueName.startsWith("I")) // Per le code che iniziano per I la coda mancante non e' un errore
          {
            NetCommunicationException vExc = new NetCommunicationException(exc);
            throw vExc;
          }
        }
        catch (InterruptedException exc)
        {
          LogManager.error(LOGGER.ERR, "NoTelbetixAS400NetServer - Session id=" + aSessionID + " Interrupted exception on " + aQueueName + " queue read", exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (IllegalObjectTypeException exc)
        {
          LogManager.error(LOGGER.ERR, "NoTelbetixAS400NetServer - Session id=" + aSessionID + " IllegalObjectType exception on " + aQueueName + " queue read", exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (IOException exc)
        {
          LogManager.error(LOGGER.ERR, "NoTelbetixAS400NetServer - Session id=" + aSessionID + " IOexception on " + aQueueName + " queue read", exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (ErrorCompletingRequestException exc)
        {
          LogManager.error(LOGGER.ERR,
                           "NoTelbetixAS400NetServer - Session id=" + aSessionID + " ErrorCompletingRequest exception on " + aQueueName + " queue read", exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (AS400SecurityException exc)
        {
          LogManager.error(LOGGER.ERR,
                           "NoTelbetixAS400NetServer - Session id=" + aSessionID + " AS400Security exception on " + aQueueName + " queue read", exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (ArrayIndexOutOfBoundsException exc)
        {
          LogManager.error(LOGGER.ERR,
                           "NoTelbetixAS400NetServer - Session id=" + aSessionID + " AS400Security exception on " + aQueueName + " queue read", exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
      }
      else
      {
        if (vConnObj.getQueueFromList(aQueueName) instanceof DataQueue)
        {
          String msg = "NoTelbetixAS400NetServer - Logic error in readFromQueue method of NoTelbetixAS400NetServer class: Session id=" + aSessionID + " Queue "
                       + aQueueName + " does not exist";
          LogManager.warn(LOGGER.ALL, msg);
          RuntimeException exc = new RuntimeException(msg);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        else if (!vConnObj.isQueueRegistered(aQueueName))
        {
          String msg = "NoTelbetixAS400NetServer - Logic error in readFromQueue method of NoTelbetixAS400NetServer class: Session id=" + aSessionID + " Queue " + aQueueName + " does not exist";
          LogManager.warn(LOGGER.ALL, msg);
          RuntimeException exc = new RuntimeException(msg);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
      }
    }
    else
    {
      String msg = "NoTelbetixAS400NetServer - Logic error in readFromQueue method of NoTelbetixAS400NetServer class. Cannot use a queue on a not existing AS400 object. Session id=" + aSessionID;
      LogManager.warn(LOGGER.ALL, msg);
      RuntimeException exc = new RuntimeException(msg);
      NetCommunicationException vExc = new NetCommunicationException(exc);
      throw vExc;
    }
    return vResult;
  }

  /**
   * Returns the entry with key aQueueKey without removing it, or null when none matches; note the
   * parameter order puts the library before the key, unlike readFromKeyedQueue.
   */
  @Override
  public String peekFromKeyedQueue(String aSessionID, String aQueueLib, String aQueueKey, String aQueueName) throws NetCommunicationException
  {
    if (aQueueName == null)
    {
      return "";
    }
    String vResult = null;
    KeyedDataQueue vKeyedQueue = null;
    if (this.getConnectionObject() != null)
    {
      AS400ConnectionObject vConnObj = (AS400ConnectionObject) this.getConnectionObject();
      if (vConnObj.isQueueRegistered(aQueueName) &&
          vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue)
      {
        vKeyedQueue = (KeyedDataQueue) (KeyedDataQueue) vConnObj.getQueueFromList(aQueueName);
        DataQueueEntry vRead = null;
        try
        {
          // peek does not wait, so an empty queue or a key with no entry gives null straight away.
          vRead = vKeyedQueue.peek(aQueueKey);
          if (vRead != null)
          {
            vResult = vRead.getString(); // Ricavo il valore in chiaro;
          }
        }
        catch (ObjectDoesNotExistException exc)
        {
          LogManager.error(LOGGER.ERR,
                           "NoTelbetixAS400NetServer - Session id=" + aSessionID + " ObjectDoesNotExist exception on " + aQueueName + " keyed queue peek",
                           exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (InterruptedException exc)
        {
          LogManager.error(LOGGER.ERR,
                           "NoTelbetixAS400NetServer - Session id=" + aSessionID + " Interrupted exception on " + aQueueName + " keyed queue peek",
                           exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (IllegalObjectTypeException exc)
        {
          LogManager.error(LOGGER.ERR,
                           "NoTelbetixAS400NetServer - Session id=" + aSessionID + " IllegalObjectType exception on " + aQueueName + " keyed queue peek",
                           exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (IOException exc)
        {
          LogManager.error(LOGGER.ERR, "NoTelbetixAS400NetServer - Session id=" + aSessionID + " IOexception on " + aQueueName + " keyed queue peek", exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (ErrorCompletingRequestException exc)
        {
          LogManager.error(LOGGER.ERR,
                           "NoTelbetixAS400NetServer - Session id=" + aSessionID + " ErrorCompletingRequest exception on " + aQueueName + " keyed queue peek",
                           exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (AS400SecurityException exc)
        {
          LogManager.error(LOGGER.ERR,
                           "NoTelbetixAS400NetServer - Session id=" + aSessionID + " AS400Security exception on " + aQueueName + " keyed queue peek",
                           exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
      }
      else if (vConnObj.getQueueFromList(aQueueName) instanceof DataQueue)
      {
        String msg = "NoTelbetixAS400NetServer - Logic error in peekFromKeyedQueue method of NoTelbetixAS400NetServer class. Session id=" + aSessionID + " Keyed Queue "
                     + aQueueKey + " does not exist";
        LogManager.warn(LOGGER.ALL, msg);
      }
    }
    else
    {
      String msg = "NoTelbetixAS400NetServer - Logic error in peekFromQueue method of NoTelbetixAS400NetServer class. Cannot use a queue on a not existing AS400 object. Session id=" + aSessionID;
      LogManager.warn(LOGGER.ALL, msg);
      RuntimeException exc = new RuntimeException(msg);
      NetCommunicationException vExc = new NetCommunicationException(exc);
      throw vExc;
    }
    return vResult;
  }

  /**
   * Empties a registered queue on the host: a plain queue is cleared whole, a keyed queue only for
   * aQueueKey when it is non-empty and otherwise whole. Errors are logged and nothing is reported
   * to the caller.
   */
  @Override
  public void clearQueue(String aSessionID, String aQueueLib, String aQueueName, String aQueueKey)
  {
    if (aQueueName == null)
    {
      return;
    }
    BaseDataQueue vQueue = null;
    if (this.getConnectionObject() != null)
    {
      AS400ConnectionObject vConnObj = (AS400ConnectionObject) this.getConnectionObject();
      // Unregistered names and a missing connection object do nothing at all, so a caller cannot
      // tell a skipped clear from a successful one.
      if (vConnObj.isQueueRegistered(aQueueName))
      {
        if (vConnObj.getQueueFromList(aQueueName) instanceof DataQueue)
        {
          vQueue = (DataQueue) (DataQueue) vConnObj.getQueueFromList(aQueueName);
          try
          {

            vQueue.clear();

          }
          catch (AS400SecurityException vExc)
          {
            LogManager.error("NoTelbetixAS400NetServer - Session id=" + aSessionID, vExc);
          }
          catch (ErrorCompletingRequestException vExc)
          {
            LogManager.error("NoTelbetixAS400NetServer - Session id=" + aSessionID, vExc);
          }
          catch (IOException vExc)
          {
            LogManager.error("NoTelbetixAS400NetServer - Session id=" + aSessionID, vExc);
          }
          catch (IllegalObjectTypeException vExc)
          {
            LogManager.error("NoTelbetixAS400NetServer - Session id=" + aSessionID, vExc);
          }
          catch (InterruptedException vExc)
          {
            LogManager.error("NoTelbetixAS400NetServer - Session id=" + aSessionID, vExc);
          }
          catch (ObjectDoesNotExistException vExc)
          {
            LogManager.error("NoTelbetixAS400NetServer - Session id=" + aSessionID, vExc);
          }
        }
        else if (vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue)
        {
          // The handle is kept in a BaseDataQueue variable, so the keyed clear calls below need
          // the cast back to KeyedDataQueue.
          vQueue = (KeyedDataQueue) (KeyedDataQueue) vConnObj.getQueueFromList(aQueueName);
          try
          {
            if (StringUtility.isNotEmptyString(aQueueKey)) // se presente chiave, allora cancello solo quella
            {
              ((KeyedDataQueue) vQueue).clear(aQueueKey);
            }
            else
            {
              ((KeyedDataQueue) vQueue).clear();
            }
          }
          catch (AS400SecurityException vExc)
          {
            LogManager.error("NoTelbetixAS400NetServer - Session id=" + aSessionID, vExc);
          }
          catch (ErrorCompletingRequestException vExc)
          {
            LogManager.error("NoTelbetixAS400NetServer - Session id=" + aSessionID, vExc);
          }
          catch (IOException vExc)
          {
            LogManager.error("NoTelbetixAS400NetServer - Session id=" + aSessionID, vExc);
          }
          catch (IllegalObjectTypeException vExc)
          {
            LogManager.error("NoTelbetixAS400NetServer - Session id=" + aSessionID, vExc);
          }
          catch (InterruptedException vExc)
          {
            LogManager.error("NoTelbetixAS400NetServer - Session id=" + aSessionID, vExc);
          }
          catch (ObjectDoesNotExistException vExc)
          {
            LogManager.error("NoTelbetixAS400NetServer - Session id=" + aSessionID, vExc);
          }
        }
      }
    }
  }

  /**
   * Registers an existing host queue without creating one. The keyed type is tried first and the
   * plain type second, and whichever reports existence is stored; if neither does, nothing is
   * registered.
   */
  @Override
  public void preloadQueue(String aSessionID, String aQueueLib, String aQueueName)
  {
    if (this.getConnectionObject() != null)
    {
      AS400ConnectionObject vConnObj = (AS400ConnectionObject) this.getConnectionObject();
      if (! vConnObj.isQueueRegistered(aQueueName))
      {
        AS400 vAS400Obj = vConnObj.getAS400();
        QSYSObjectPathName vQueuePath = new QSYSObjectPathName(aQueueLib, aQueueName, "DTAQ");
        // Cerco le due tipologie di code conosciute
        boolean found = false;
        BaseDataQueue vQueue = new KeyedDataQueue(vAS400Obj, vQueuePath.getPath());
        try
        {
          // Any exception from the check counts as "not found", so a host error silently moves on
          // to the next queue type.
          found = vQueue.exists();
        }
        catch (Exception vExc)
        {
          found = false;
        }

        if (! found)
        {
          // The plain handle replaces the keyed one, so only the handle whose check succeeded ends
          // up registered.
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
        // Se trovo un'istanza di coda allora è registrata...
        if (found)
        {
          vConnObj.addQueueToList(aQueueName, vQueue);
        }
      }

    }

  }

  /**
   * Drops the local registration only; the queue on the host is left untouched, and a later
   * preloadQueue can register it again.
   */
  @Override
  public void unloadQueue(String aSessionID, String aQueueLib, String aQueueName)
  {
    if (aQueueName == null)
    {
      return;
    }
    if (this.getConnectionObject() != null)
    {
      AS400ConnectionObject vConnObj = (AS400ConnectionObject) this.getConnectionObject();
      if (vConnObj.isQueueRegistered(aQueueName))
      {
        vConnObj.removeQueueFromList(aQueueName);
      }
    }
  }

  /**
   * Answers from the local registration alone, without contacting the host; unregistered names and
   * a missing connection object give false.
   */
  @Override
  public boolean isKeyedQueue(String aSessionID, String aQueueLib, String aQueueName)
  {
    boolean vResult = false;
    if (this.getConnectionObject() != null)
    {
      AS400ConnectionObject vConnObj = (AS400ConnectionObject) this.getConnectionObject();
      if (vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue)
      {
        vResult = true;
      }
    }
    return vResult;
  }

  /**
   * Dereferences the connection object directly, so it throws NullPointerException unless
   * connectToServer has succeeded first.
   */
  @Override
  public boolean isGuiEnvironment(String aSessionID)
  {
    return this.getConnectionObject().isGuiEnv();
  }

  /**
   * Runs the host command RCLRSC *CALLER on the current connection; a failure is only logged, and
   * a missing connection object throws NullPointerException at the first line.
   */
  @Override
  public void releaseResources(String aSessionID)
  {
    AS400 vAS400 = ((AS400ConnectionObject) this.getConnectionObject()).getAS400();
    CommandCall vCmdCall = new CommandCall(vAS400);
    try
    {
      vCmdCall.run("RCLRSC *CALLER");
    }
    catch (Exception exc)
    {
      LogManager.log(LOGGER.QUE, "Comando RCLSRC non riuscito");
    }
  }

  /**
   * Returns the existing connection object untouched when one is set; otherwise signs on and
   * builds a new one. The order of attempts is Windows SSO via login(), then Kerberos SSO via
   * ssoConnect(), then AS400ConnectorDataManager validation, which runs whenever neither Kerberos
   * route succeeded.
   */
  @Override
  public AbstractConnectionObject connectToServer(String aSessionID,
                                                  String aSystem,
                                                  String aUserCode,
                                                  String aPassword,
                                                  String aEnvironment,
                                                  String aLib,
                                                  String aPgm,
                                                  boolean aIsGuiEnvironment_,
                                                  int aCcsid,
                                                  String aAuthMode,
                                                  String aApplicationUser) throws NetServerConnectionFailedException
  {
    LogManager.debug(LOGGER.SESSION, "NoTelbetixAS400NetServer.connectToServer 1");
    boolean vErrorState = false;
    AS400ConnectionObject vConObj = (AS400ConnectionObject) this.getConnectionObject();
    boolean vIsGuiEnvironment = aIsGuiEnvironment_;
    if (vConObj == null)
    {
      LogManager.debug(LOGGER.SESSION, "NoTelbetixAS400NetServer.connectToServer new connection");
      // Null arguments become empty strings so the isEmpty and equalsIgnoreCase tests below cannot
      // hit null.
      String vSystem = aSystem == null ? "" : aSystem;
      String vUserCode = aUserCode == null ? "" : aUserCode;
      String vPassword = aPassword == null ? "" : aPassword;
      String vEnvironment = aEnvironment == null ? "" : aEnvironment;
      // Only a masked marker for the password reaches the log.
      LogManager.debug(LOGGER.SESSION, "NoTelbetixAS400NetServer.connectToServer new connection vSystem=" + vSystem + " aUser=" + aUserCode + " aPassword="
                                       + (aPassword == null ? "NULL" : "***") + " aEnvironment=" + aEnvironment);
      GregorianCalendar vLastConnectionDate = null;

      AS400 vAS400 = null;
      boolean vKerbAut = false;
      // A WINSSO failure throws straight away, before the try below, so it never falls back to
      // password validation and the finally block is not involved.
      if ("WINSSO".equalsIgnoreCase(aAuthMode) && StringUtility.isNotEmpty(vSystem) && StringUtility.isNotEmpty(vUserCode))
      {
        try
        {
          LogManager.debug(LOGGER.SESSION, "NoTelbetixAS400NetServer.connectToServer  AUTH_WINSSO");
          vAS400 = this.login(aSystem, aUserCode, aPassword, aEnvironment);
          LogManager.logStartup("NTS", "WINSSO", "eseguito login", "SISTEMA:" + aSystem + " WINUSER:" + aUserCode + " ENV:" + aEnvironment);
          // The user code is replaced by the id the host reports for the authenticated connection.
          vUserCode = vAS400.getUserId();
          vKerbAut = true;
        }
        catch (Exception e)
        {
          NetServerConnectionFailedException exc = new NetServerConnectionFailedException("AS400 connection failed: " + e.getMessage());
          throw exc;
        }
      }
      else if (StringUtility.isNotEmpty(vSystem) && (vUserCode.equalsIgnoreCase("*SSO") || StringUtility.isEmpty(vUserCode) && KerberosConnManager.isSSOEnabled(vSystem)))
      { // Tenta connessione Kerberos SSO
        try
        {
          LogManager.debug(LOGGER.SESSION, "NoTelbetixAS400NetServer.connectToServer  ssoConnect");
          vAS400 = ssoConnect(vSystem, vEnvironment, vIsGuiEnvironment, aCcsid);

          vUserCode = vAS400.getUserId(); // Ottiene l'utente dalla connessione, che e' riuscita perche' l'utente era uguale al certificato.
          LogManager.logStartup("NTS", "KRBSSO", "eseguito login", "SISTEMA:" + aSystem + " utente:" + vUserCode + " ENV:" + aEnvironment);
          vKerbAut = true;
        }
        catch (Exception exc)
        {
          if (vUserCode.equalsIgnoreCase("*SSO"))
          {
            vUserCode = ""; // Per consentire la normale gestione autenticazione controllato (con passato un *SSO non avrebbe funzionato)
          }
          // The Kerberos failure is only logged; vKerbAut stays false, so validation below takes
          // over with the possibly cleared user code.
          LogManager.error(LOGGER.ERR, AS400ConnectorDataManager.getMsg("S23"), exc);
        }
      }
      try
      {
        if (! vKerbAut)
        {
          LogManager.debug(LOGGER.SESSION, "NoTelbetixAS400NetServer.connectToServer  AS400ConnectorDataManager");
          AS400ConnectorDataManager vConnManager = new AS400ConnectorDataManager(aCcsid);
          // The SSO flag passed to validate is true only when no user code was given and SSO is
          // enabled for the system.
          Boolean vIsSSOEnvabled = StringUtility.isEmpty(vUserCode) && KerberosConnManager.isSSOEnabled(vSystem);

          AS400ConnectorDataManager.VALIDATE_RESULT vValidate = vConnManager.validate(vSystem, vUserCode, vPassword, vEnvironment, vIsGuiEnvironment,
                                                                                      vIsSSOEnvabled);
          // Each failure case sets its own flag on the exception, so callers can tell a user
          // cancel, a security error and an I/O error apart; any other result becomes a plain
          // failure.
          switch (vValidate)
          {
            case OK:
            {
              // On OK the connection manager's values replace the local ones, so the connection
              // object below stores what was actually used to sign on.
              vAS400 = vConnManager.getAS400();
              vSystem = vConnManager.getSystem();
              vUserCode = vConnManager.getUSer();
              vPassword = vConnManager.getPassword();
              vEnvironment = vConnManager.getEnvironment();
              vLastConnectionDate = vConnManager.getPreviousSignonDate();
              // Attiva o dis-attiva il SSO su AS400 se si connette tramite SSO (con O senza certificato)... Se invece si connette con utente e password
              // disattiva il SSO in caso funzioni.
              vKerbAut = vConnManager.isSSOEnabled();
              // The stored SSO setting for the system is updated only when the signed-on user code
              // is empty; a sign-on with an explicit user leaves it as it was.
              boolean vUserIsEmpty = StringUtility.isEmpty(vUserCode);
              if (vUserIsEmpty)
              {
                if (vConnManager.isSSOEnabled())
                {
                  KerberosConnManager.activateSSO(vSystem); // Si connesse con successo quindi abilita il SSO per il futuro.
                }
                else
                {
                  KerberosConnManager.deactivateSSO(vSystem); // Si connesse con successo ma senza SSO, quindi disabilita il SSO per il futuro.
                }
              }

              break;
            }
            case USER_ANNULL:
            {
              LogManager.error(LOGGER.ERR, "AS400 connection failed: user denied authentication");
              NetServerConnectionFailedException exc = new NetServerConnectionFailedException("AS400 connection failed: user denied authentication");
              exc.setConnctionRefusedByUser(true);
              throw exc;
            }
            case SECURITY_ERR:
            {
              LogManager.error(LOGGER.ERR, "AS400 connection failed: security error");
              NetServerConnectionFailedException exc = new NetServerConnectionFailedException("AS400 connection failed: security error");
              exc.setSecurityError(true);
              throw exc;
            }
            case IO_ERR:
            {
              LogManager.error(LOGGER.ERR, "AS400 connection failed: IO error");
              NetServerConnectionFailedException exc = new NetServerConnectionFailedException("AS400 connection failed: IO error");
              exc.setIOError(true);
              throw exc;
            }
            default:
            {
              LogManager.error(LOGGER.ERR, "AS400 connection failed");
              throw new NetServerConnectionFailedException("AS400 connection failed");
            }
          }
        }
        // Applies to connections from every route, since all of them reach this point with a
        // non-null AS400 object.
        vAS400.setShowCheckboxes(false); // Non mostra i checkbox nelle finestre di firma

        // vViewLastSignon is true for *YES, and for *SYSVAL unless the system value QDSPSGNINF is
        // "0". These calls talk to the host, so a failure here fails the whole connection through
        // the generic catch.
        if (vIsGuiEnvironment)
        {
          boolean vViewLastSignon = false;
          User vUser = new User(vAS400, vUserCode);
          String vSignOnStatus = vUser.getDisplaySignOnInformation();
          if ("*YES".equalsIgnoreCase(vSignOnStatus) || "*SYSVAL".equalsIgnoreCase(vSignOnStatus))
          {
            vViewLastSignon = true;
            if (vSignOnStatus.equalsIgnoreCase("*SYSVAL"))
            {
              // Comando per vedere il valore di QDSPSGNINF
              // WRKSYSVAL OUTPUT(*) DETAIL(*FULL) SELECT(QDSPSGNINF)
              SystemValue vSysVal = new SystemValue(vAS400, "QDSPSGNINF");
              if ("0".equals(vSysVal.getValue()))
              {
                vViewLastSignon = false;
              }
            }
          }

        }

        LogManager.log(LOGGER.QUE,
                       "NoTelbetixAS400NetServer - Connection to system " + vAS400.getSystemName() + " requested by user " + vAS400.getUserId() + " with CCSID=" + vAS400.getCcsid() + " \n at time: " + DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(Calendar.getInstance().getTime()));

        LogManager.logStartup("AS4",
                              "AS4CONN",
                              "Connection to system " + vAS400.getSystemName() + " requested by user " + vAS400.getUserId(),
                              "");
        // The connection object is built only after authentication succeeded, and
        // setConnectionObject publishes it as the last step that can fail.
        vConObj = new AS400ConnectionObject(aSessionID);
        vConObj.setSystemName(vAS400.getSystemName());
        vConObj.setUser(vAS400.getUserId());
        vConObj.setLinkUser(vAS400.getUserId());

        // WINSSO sessions store an empty password instead of the one supplied; every other route
        // stores the validated password.
        if ("WINSSO".equalsIgnoreCase(aAuthMode))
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
        this.setConnectionObject(vConObj);
        LogManager.logStartup("AS4", "AS4CNOBJ", "Impostato AS400ConnObject", "");
        LogManager.log(LOGGER.QUE, "NoTelbetixAS400NetServer -Connection established");
      }
      catch (NetServerConnectionFailedException exc)
      {
        // disconnect runs only if an object was already published; the finally block then clears
        // it, so a failed call never leaves a half-built connection behind.
        vErrorState = true;
        LogManager.error(LOGGER.ERR, "Connection failed NSCFEXC", exc);
        if (this.getConnectionObject() != null)
        {
          this.disconnect(aSessionID);
        }
        throw exc;
      }
      catch (Exception exc)
      {
        vErrorState = true;
        LogManager.error(LOGGER.ERR, "NoTelbetixAS400NetServer - Connection failed EXC", exc);
        if (this.getConnectionObject() != null)
        {
          this.disconnect(aSessionID);
        }
        // Any other exception is reduced to its message inside a
        // NetServerConnectionFailedException, so callers only handle one exception type.
        throw new NetServerConnectionFailedException(exc.getMessage());
      }
      finally
      {
        if (vErrorState)
        {
          LogManager.log(LOGGER.QUE, "NoTelbetixAS400NetServer.connectToServer - AS400ConnectionObject set to NULL");
          this.setConnectionObject(null);
        }
      }
    }
    else
    {
      // Existing connections are reused as they are: the system, user and other arguments of this
      // call are ignored.
      LogManager.debug(LOGGER.SESSION, "NoTelbetixAS400NetServer.connectToServer AS400ConnectionObject not null: codCon=" + vConObj.getConnectionCode()
                                       + " AS400SessID=" + vConObj.getMasterSessionID());
    }

    return vConObj;
  }

  /**
   * Opens an SSO connection by one of two routes. When the Kerberos configuration check passes, a
   * JAAS login named "JaasKrbConf" runs and KerberosConnManager builds the AS400 as that subject.
   * Otherwise JT400 connects the sign-on service using mandatory GSS tokens. Every failure ends as
   * LoginException.
   */
  public AS400 ssoConnect(String aSystem, String aEnvironment, boolean aIsGuiEnvironment, int aCcsid) throws LoginException, IOException, PropertyVetoException
  {
    // This setter is static, so it changes the warning setting for every AS400 object in the JVM,
    // not only the one built here.
    AS400.setPasswordExpirationWarningDays(-1); // Per evitare gli avvisi dopo la connessione per l'imminente scadenza password.
    AS400 vAS400 = null;
    if (KerberosUtility.checkKrb5Conf())
    {
      KerberosConnManager.prepareSSOEnvironment();
      LoginContext lc = new LoginContext("JaasKrbConf", new TextCallbackHandler());
      // TextCallbackHandler answers any JAAS prompts on the text console.
      lc.login();

      Subject subject = lc.getSubject();
      PrivilegedAction<?> action = new KerberosConnManager(lc, aSystem, aEnvironment, aIsGuiEnvironment);
      vAS400 = (AS400) Subject.doAs(subject, action);
      // Subject.doAs returning an object is not enough; the manager's own flag decides whether the
      // host accepted the Kerberos sign-on.
      boolean vKerbAut = ((KerberosConnManager) action).isKerbAutOK();
      if (! vKerbAut)
      { // Non c'è l'autorizzazione Kerberos su AS400 (occorre farsi dare i diritti utente con variabili speciali)
        throw new LoginException(AS400ConnectorDataManager.getMsg("S23"));
      }
    }
    else
    { // Provo con metodo alternativo se la configurazione Kerberos non c'è.
      // JT400 tracing is global, so in debug mode it is switched on only around this connect and
      // switched off again in the finally block.
      if (LogManager.isDebugMode())
      {
        Trace.setTraceOn(true); // Attiva i trace su AS400.
        Trace.setTraceAllOn(true); // Attiva i trace completi su AS400.
        if (LogManager.getLogger(LOGGER.ALL.getCode()) != null)
        {
          Trace.setFileName(LogManager.getLogger(LOGGER.ALL.getCode()).getFilePath());
        }
      }
      // The host name is canonicalised before the AS400 object is built, so the connection targets
      // that form of the name.
      String vSystem = KerberosUtility.getCanonicalHostName(aSystem);
      vAS400 = new AS400(vSystem);
      AS400.setPasswordExpirationWarningDays(-1); // Per evitare gli avvisi dopo la connessione per l'imminente scadenza password.
      try
      {
        // A CCSID of -1 means keep the JT400 default; any other value is set on the new object
        // before connecting.
        if (aCcsid != -1)
        {
          vAS400.setCcsid(aCcsid);
        }
      }
      catch (PropertyVetoException e)
      {
        LogManager.error(e);
      }
      // Static as well: the GSS manager set here is used by every AS400 object in the JVM from now
      // on.
      AS400.setGSSManager(new TelbetixGSSManager());

      // With the mandatory option JT400 must authenticate with a GSS token and fails instead of
      // prompting for a password.
      vAS400.setGSSOption(AS400.GSS_OPTION_MANDATORY);
      boolean vIsGuiAvailable = vAS400.isGuiAvailable();
      try
      {
        // The GUI flag is turned off during the connect so JT400 cannot open a sign-on dialog, and
        // restored in finally whether or not the connect succeeded.
        if (vIsGuiAvailable)
          vAS400.setGuiAvailable(false);
        vAS400.connectService(AS400.SIGNON);
      }
      catch (AS400SecurityException e)
      {
        LogManager.error(LOGGER.ERR, "ssoConnect System: " + (aSystem == null ? "NULL" : aSystem) + " Env:" + (aEnvironment == null ? "NULL" : aEnvironment) + " GuiEnv: " + aIsGuiEnvironment + " +ccsid:" + aCcsid, e);
        throw new LoginException(AS400ConnectorDataManager.getMsg("S23"));
      }
      finally
      {
        if (LogManager.isDebugMode())
        {
          Trace.setTraceOn(false); // Dis-attiva i trace su AS400.
          Trace.setTraceAllOn(false); // Dis-attiva i trace completi su AS400.
        }
        if (vIsGuiAvailable)
          vAS400.setGuiAvailable(true);
      }

      // A connect that ends without an exception but without a live connection is still reported
      // as a login failure.
      if (! vAS400.isConnected())
      {
        throw new LoginException(AS400ConnectorDataManager.getMsg("S23"));
      }
    }
    return vAS400;
  }

  /**
   * Does nothing; disconnect still calls it before dropping the host services.
   */
  @Override
  public void close(String aSessionID)
  {}

  /**
   * Ends every host service of the current connection and logs it. The connection object itself
   * stays set, so a following connectToServer returns that same object.
   */
  @Override
  public void disconnect(String aSessionID)
  {
    AS400ConnectionObject vConnObj = (AS400ConnectionObject) this.getConnectionObject();
    if (vConnObj != null)
    {
      LogManager.log(LOGGER.QUE,
                     "NoTelbetixAS400NetServer.disconnect - Disconnectin requested for connection: " + vConnObj.getConnectionCode() + " AS400SessID: " + vConnObj
                                           .getMasterSessionID());
      this.close(aSessionID);
      AS400 vAS400 = vConnObj.getAS400();
      vAS400.disconnectAllServices();
      if (LogManager.isLogComEnabled())
      {
        LogLoocup.log(LOGGER.INFO, "1.1", "NoSmeupAS400NetServer", "Exit", "CHIUSURA_CONNESSIONE", "Connection " + aSessionID + " closed");
      }
      LogManager.log(LOGGER.QUE, "NoTelbetixAS400NetServer - Connection " + aSessionID + " closed");
    }
    else
    {
      LogManager.log(LOGGER.QUE, "NoTelbetixAS400NetServer.disconnect ConnectionObject is NULL");
    }
  }

  /**
   * Returns the next entry of a registered non-keyed queue without removing it, or null when the
   * queue is empty; peek does not wait.
   */
  @Override
  public String peekFromQueue(String aSessionID, String aQueueLib, String aQueueName) throws NetCommunicationException
  {
    if (aQueueName == null)
    {
      return "";
    }
    String vResult = null;
    DataQueue vQueue = null;
    if (this.getConnectionObject() != null)
    {
      AS400ConnectionObject vConnObj = (AS400ConnectionObject) this.getConnectionObject();
      if (vConnObj.isQueueRegistered(aQueueName) &&
          vConnObj.getQueueFromList(aQueueName) instanceof DataQueue)
      {
        vQueue = (DataQueue) (DataQueue) vConnObj.getQueueFromList(aQueueName);
        DataQueueEntry vRead = null;
        try
        {
          vRead = vQueue.peek();
          if (vRead != null)
          {
            vResult = vRead.getString(); // Ricavo il valore in chiaro;
          }
        }
        catch (ObjectDoesNotExistException exc)
        {
          LogManager.error(LOGGER.ERR,
                           "NoTelbetixAS400NetServer - Session id=" + aSessionID + " ObjectDoesNotExist exception on " + aQueueName + " queue peek",
                           exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (InterruptedException exc)
        {
          LogManager.error(LOGGER.ERR,
                           "NoTelbetixAS400NetServer - Session id=" + aSessionID + " Interrupted exception on " + aQueueName + " queue peek",
                           exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (IllegalObjectTypeException exc)
        {
          LogManager.error(LOGGER.ERR,
                           "NoTelbetixAS400NetServer - Session id=" + aSessionID + " IllegalObjectType exception on " + aQueueName + " queue peek",
                           exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (IOException exc)
        {
          LogManager.error(LOGGER.ERR, "NoTelbetixAS400NetServer - Session id=" + aSessionID + " IOexception on " + aQueueName + " queue peek", exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (ErrorCompletingRequestException exc)
        {
          LogManager.error(LOGGER.ERR,
                           "NoTelbetixAS400NetServer - Session id=" + aSessionID + " ErrorCompletingRequest exception on " + aQueueName + " queue peek",
                           exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
        catch (AS400SecurityException exc)
        {
          LogManager.error(LOGGER.ERR,
                           "NoTelbetixAS400NetServer - Session id=" + aSessionID + " AS400Security exception on " + aQueueName + " queue peek",
                           exc);
          NetCommunicationException vExc = new NetCommunicationException(exc);
          throw vExc;
        }
      }
      else if (vConnObj.getQueueFromList(aQueueName) instanceof KeyedDataQueue)
      {
        String msg = "Logic error in peekFromQueue method of NoTelbetixAS400NetServer class. Session id=" + aSessionID + " Queue " + aQueueName + " does not exist";
        LogManager.warn(LOGGER.ALL, msg);
      }
    }
    else
    {
      String msg = "Logic error in peekFromQueue method of NoTelbetixAS400NetServer class. Cannot use a queue on a not existing AS400 object. Session id=" + aSessionID;
      LogManager.warn(LOGGER.ALL, msg);
      RuntimeException exc = new RuntimeException(msg);
      NetCommunicationException vExc = new NetCommunicationException(exc);
      throw vExc;
    }
    return vResult;
  }

  /**
   * Descrizione: Cancella una coda.
   */
  @Override
  public boolean deleteQueue(String aSessionID, String aQueueLib, String aQueueName)
  {
    // Deletes the queue object on the host and drops its registration; unregistered names or a
    // missing connection object give false without contacting the host.
    boolean vResult = false;
    BaseDataQueue vQueue = null;
    if (this.getConnectionObject() != null)
    {
      AS400ConnectionObject vConnObj = (AS400ConnectionObject) this.getConnectionObject();
      if (vConnObj.isQueueRegistered(aQueueName) &&
          vConnObj.getQueueFromList(aQueueName) != null)
      {
        vQueue = vConnObj.getQueueFromList(aQueueName);
        try
        {

          vQueue.delete();
          vResult = true;
          // The registration is removed only after delete returned, so a failed delete keeps the
          // handle registered and returns false.
          vConnObj.removeQueueFromList(aQueueName);

        }
        catch (AS400SecurityException vExc)
        {
          LogManager.error("NoTelbetixAS400NetServer - Session id=" + aSessionID, vExc);
        }
        catch (ErrorCompletingRequestException vExc)
        {
          LogManager.error("NoTelbetixAS400NetServer - Session id=" + aSessionID, vExc);
        }
        catch (IOException vExc)
        {
          LogManager.error("NoTelbetixAS400NetServer - Session id=" + aSessionID, vExc);
        }
        catch (IllegalObjectTypeException vExc)
        {
          LogManager.error("NoTelbetixAS400NetServer - Session id=" + aSessionID, vExc);
        }
        catch (InterruptedException vExc)
        {
          LogManager.error("NoTelbetixAS400NetServer - Session id=" + aSessionID, vExc);
        }
        catch (ObjectDoesNotExistException vExc)
        {
          LogManager.error("NoTelbetixAS400NetServer - Session id=" + aSessionID, vExc);
        }
      }
    }
    return vResult;
  }

  /**
   * Needs a connection object; with none set the cast result is null and getAS400 throws
   * NullPointerException.
   */
  public AS400 getAS400(String aSessionID)
  {
    return ((AS400ConnectionObject) this.getConnectionObject()).getAS400();
  }

  /**
   * May return null; executeProgram treats a null program call as an environment where calls
   * cannot run.
   */
  public ProgramCall getProgramCall(String aSessionID)
  {
    return ((AS400ConnectionObject) this.getConnectionObject()).getProgramCall();
  }

  /**
   * Descrizione: Esecuzione del programma. Conversione della risposta.
   */
  @Override
  public void executeProgram(String aSessionID, NetBaseObject aNetComObj)
  {
    // Flow: each string from prepareParameters becomes a fixed-length host text parameter, the
    // program runs, each output is converted back with the same length, and processResponse
    // receives the strings unless the host reported an error.
    aNetComObj.toString();
    long vInizio = System.currentTimeMillis();
    // Connection state is checked on the shared AbstractNetServer instance, not on this object.
    if (! AbstractNetServer.getInstance().isConnected())
    {
      LogManager.error("Errore di comunicazione");
      LogManager.error("Richiamato il metodo execute() senza prima aver creato la connessione con AS/400");
      return;
    }
    ProgramCall vPgmCall = this.getProgramCall(aSessionID);
    if (vPgmCall == null) // Gestione del caso ambiente NO Telbetix
    {
      LogManager.warn(LOGGER.ALL, "Impossibile eseguire program call in ambiente NO Telbetix");
      return;
    }
    AS400 vAS400 = vPgmCall.getSystem();

    String[] vOutputParamList = null;

    // preparazione dei parametri
    String[] vInputParamList = aNetComObj.prepareParameters();
    ProgramParameter[] vProgramParameter = new ProgramParameter[vInputParamList.length];

    // conversioni dei parametri
    for (int i = 0; i < vInputParamList.length; i++)
    {
      // Each field is as long as its input string, and the same length is used as the output size.
      // Example: an input of 10 characters gives a 10-byte field in the connection's CCSID and 10
      // bytes back.
      AS400Text vTxt = new AS400Text(vInputParamList[i].length(), vAS400);
      byte[] vPar = vTxt.toBytes(vInputParamList[i]);
      vProgramParameter[i] = new ProgramParameter(vPar, vInputParamList[i].length());
    }

    boolean vRisultatoRun;
    Exception exception;
    try
    {
      vPgmCall.setParameterList(vProgramParameter);
      vRisultatoRun = false;
      exception = null;
    }
    catch (Exception exc)
    {
      LogManager.error(LOGGER.ERR,
                       "NoTelbetixAS400NetServer - Session id=" + aSessionID + " NetCommunicationObject: errore impostazione parametri programma",
                       exc);
      // Only the default session turns a parameter-list failure into a RuntimeException; other
      // sessions log it and return without running anything.
      if (SessionManager.getInstance().isDefaultSession(aSessionID))
        throw new RuntimeException(exc);
      return;
    }

    try
    {
      vRisultatoRun = vPgmCall.run(); // esecuzione
    }
    catch (Exception exc)
    {
      LogManager.error(LOGGER.ERR,
                       "NoTelbetixAS400NetServer - Session id=" + aSessionID + " NetCommunicationObject: errore nella esecuzione del programCall",
                       exc);
      exception = exc;

    }

    // run returning false with no exception means the program ended with error messages; these are
    // logged and the method returns without calling processResponse.
    if (! vRisultatoRun)
    {
      if (exception == null)
      {
        AS400Message[] vMsgList = vPgmCall.getMessageList();
        LogManager.error("NoTelbetixAS400NetServer - Session id=" + aSessionID + " NetCommunicationObject: il programma AS/400 chiamato ha risposto con un messaggio di errore");
        for (int i = 0; i < vMsgList.length; i++)
        {
          LogManager.error(vMsgList[i].getText());
        }

        return;
      }

      // An exception thrown by run reaches the caller, wrapped unless it is already a
      // RuntimeException.
      if (exception instanceof RuntimeException)
        throw (RuntimeException) exception;
      throw new RuntimeException(exception);
    }

    boolean vLetturaCorretta = false;
    try
    {
      // return the parameters in the right format
      vOutputParamList = new String[vInputParamList.length];
      for (int i = 0; i < vInputParamList.length; i++)
      {
        int vLength = vInputParamList[i].length();
        AS400Text vOutText = new AS400Text(vLength, vAS400);
        byte[] vOutByte = vProgramParameter[i].getOutputData();
        vOutputParamList[i] = (String) vOutText.toObject(vOutByte);

      }
      // With at least nine outputs, element 7 starting with "ERROR" marks a program-level failure
      // and element 8 carries its text. Example: outputs[7] "ERROR", outputs[8] blank gives the
      // MSG.0985 text naming the program.
      if (vOutputParamList.length >= 9)
      {
        if (StringUtility.startsWith(vOutputParamList[7], "ERROR"))
        {
          String vErrorMsg = vOutputParamList[8];
          String vPgmName = getProgram(aSessionID);
          if (StringUtility.isEmpty(vErrorMsg))
          {
            vErrorMsg = LangManager.getMsgDef("MSG.0985", "Errore nell'esecuzione del programma %0", vPgmName);
          }
          LogManager.error(LOGGER.ALL,
                           "NoTelbetixAS400NetServer - Session id=" + aSessionID + " NoTelbetixAS400NetServer.executProgramCall errore nel richiamo del programma:" + vPgmName);
          for (int i = 0; i < vOutputParamList.length; i++)
          {
            LogManager.error(LOGGER.ALL,
                             "NoTelbetixAS400NetServer param risposta [" + i + "]=" + (vOutputParamList[i] == null ? "NULL" : vOutputParamList[i]));
          }
          // The message is trimmed because host text fields come back padded to their full length.
          throw new RuntimeException(vErrorMsg.trim());
        }
      }

      vLetturaCorretta = true;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception exc)
    {
      // Other conversion failures are only logged and processResponse is not called.
      LogManager.error(LOGGER.ERR, "NoTelbetixAS400NetServer - Session id=" + aSessionID + " NetCommunicationObject: errore nella conversione dati", exc);
      return;
    }
    if (vLetturaCorretta)
    {
      aNetComObj.processResponse(vOutputParamList);
    }
    else
    {
      LogManager.error("NoTelbetixAS400NetServer - Session id=" + aSessionID + " NetCommunicationObject: Esecuzione del comando execute() fallita");
    }
  }

  /**
   * Logs host status for the current connection; a null session id does nothing.
   */
  public void logSystemStatus(String aSessionID)
  {
    if (aSessionID != null)
    {
      AS400 as400 = this.getAS400(aSessionID);
      logSystemStatus(as400);
    }
  }

  /**
   * Calls every public method of SystemStatus whose name starts with "get", with no arguments, and
   * logs each result. Methods needing arguments or returning null throw, which is caught per
   * method so the loop continues.
   */
  public static void logSystemStatus(AS400 as400)
  {
    if (as400 != null)
    {
      SystemStatus ss = new SystemStatus(as400);
      try
      {
        Method[] m = ss.getClass().getMethods();
        for (int i = 0; i < m.length; i++)
        {
          try
          {
            if (StringUtility.startsWith(m[i].getName(), "get"))
            {
              String m2 = m[i].getName();
              LogManager.logStartup("ENV", m2, m2, m[i].invoke(ss, (Object[]) null).toString());
            }
          }
          catch (Exception exc)
          {
            LogManager.error(exc);
          }
        }
      }
      catch (Exception exc)
      {
        LogManager.error(exc);
      }
      // The four system values share one try, so a failure on one skips the ones after it.
      try
      {
        SystemValue value = new SystemValue(as400, "QTIME");
        LogManager.logStartup("ENV", "QTIME", "QTIME", value.getValue().toString());
        value = new SystemValue(as400, "QDATE");
        LogManager.logStartup("ENV", "QDATE", "QDATE", value.getValue().toString());
        value = new SystemValue(as400, "QCCSID");
        LogManager.logStartup("ENV", "QCCSID", "QCCSID", value.getValue().toString());
        value = new SystemValue(as400, "QPWDLVL");
        LogManager.logStartup("ENV", "QPWDLVL", "Password Level", value.getValue().toString());
      }
      catch (Exception exc)
      {
        LogManager.error(exc);
      }
    }
  }

  /**
   * Pings the CENTRAL, DATAQUEUE, FILE and SIGNON services in that order and stops at the first
   * one that fails. Each ping waits aTimeout milliseconds, or 1000 when aTimeout is -1, so with -1
   * the worst case is about four seconds.
   */
  @Override
  public boolean pingServer(String aSessionID, int aTimeout)
  {
    boolean vResult = true;
    int vDefTimeout = 1000;
    String vSystem = this.getSystem(aSessionID);

    // Verifica in sequenza i servizi CENTRAL, DATAQUEUE, FILE e SIGNON
    AS400JPing vPingObj = new AS400JPing(vSystem);
    if (vResult)
    {
      vPingObj = new AS400JPing(vSystem, AS400.CENTRAL);
      if (aTimeout != -1)
        vPingObj.setTimeout(aTimeout);
      else
        vPingObj.setTimeout(vDefTimeout);

      vResult = vPingObj.ping();

      if (vResult)
      {
        vPingObj = new AS400JPing(vSystem, AS400.DATAQUEUE);
        if (aTimeout != -1)
          vPingObj.setTimeout(aTimeout);
        else
          vPingObj.setTimeout(vDefTimeout);

        vResult = vPingObj.ping();

        if (vResult)
        {
          vPingObj = new AS400JPing(vSystem, AS400.FILE);
          if (aTimeout != -1)
            vPingObj.setTimeout(aTimeout);
          else
            vPingObj.setTimeout(vDefTimeout);

          vResult = vPingObj.ping();

          if (vResult)
          {
            vPingObj = new AS400JPing(vSystem, AS400.SIGNON);
            if (aTimeout != -1)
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
   * Converts text with the CCSID stored on the connection object; returns null when not connected.
   */
  @Override
  public byte[] convertString(String aString) throws UnsupportedEncodingException
  {
    byte[] result = null;
    if (isConnected())
    {
      // Example: with the CCSID stored at connect time, each character is mapped by JT400's
      // converter for that CCSID, so the byte length depends on that encoding.
      int vCcsid = this.getConnectionObject().getCcsid();
      CharConverter charConverter = new CharConverter(vCcsid);
      result = charConverter.stringToByteArray(aString);
    }
    return result;
  }

  @Override
  public int getNetServerType()
  {
    return 5;
  }

  /**
   * Validates the credentials on a new AS400 object, apart from the session connection, and always
   * disconnects it in finally. Security errors become a ValidateUserException with a localized
   * message per return code; I/O errors become one saying the server is unreachable.
   */
  @Override
  public boolean validateUser(String server, String user, String password) throws ValidateUserException
  {
    AS400 as400 = new AS400(server);
    boolean authenticated = false;
    try
    {
      authenticated = as400.validateSignon(user, password);
    }
    catch (AS400SecurityException e)
    {
      ValidateUserException vue = new ValidateUserException(e);
      switch (e.getReturnCode())
      {
        // Only this case marks the exception as an expired password, which lets callers offer a
        // password change instead of a plain refusal.
        case AS400SecurityException.PASSWORD_EXPIRED:
        {
          LogManager.warn(LOGGER.ALL, "PASSWORD_EXPIRED " + user, e);
          vue.setDetailMessage(LangManager.getMsgDef("MSG.0902", "La password dell'utente %0 e' scaduta. Server %1", user, server));
          vue.setIsPasswordExpired(true);
        }
        break;

        // An incorrect password and an incorrect password that disabled the profile share one
        // message.
        case AS400SecurityException.PASSWORD_INCORRECT:
        case AS400SecurityException.PASSWORD_INCORRECT_USERID_DISABLE:
        {
          LogManager.warn(LOGGER.ALL, "PASSWORD_INCORRECT " + user, e);
          vue.setDetailMessage(LangManager.getMsgDef("MSG.0903", "La password dell'utente %0 non e' valida. Server %1", user, server));
        }
        break;

        case AS400SecurityException.USERID_ERROR:
        {
          LogManager.warn(LOGGER.ALL, "USERID_ERROR " + user, e);
          vue.setDetailMessage(LangManager.getMsgDef("MSG.0899", "L'utente %0 non e' autorizzato ad accedere al server %1", user, server));
        }
        break;

        case AS400SecurityException.USERID_NOT_SET:
        {
          LogManager.warn(LOGGER.ALL, "USERID_NOT_SET " + user, e);
          vue.setDetailMessage(LangManager.getMsgDef("MSG.0901", "L'utente %0 non e' definito sul server %1", user, server));
        }
        break;

        case AS400SecurityException.USERID_DISABLE:
        {
          LogManager.warn(LOGGER.ALL, "USERID_DISABLE " + user, e);
          vue.setDetailMessage(LangManager.getMsgDef("MSG.0900", "L'utente %0 e' disabilitato sul server %1", user, server));
        }
        break;

        case AS400SecurityException.USERID_UNKNOWN:
        {
          LogManager.warn(LOGGER.ALL, "USERID_UNKNOWN " + user, e);
          vue.setDetailMessage(LangManager.getMsgDef("MSG.0898", "L'utente %0 e' sconosciuto al server %1", user, server));
        }
        break;

        // A user id mismatch reuses the MSG.0901 text of USERID_NOT_SET; any return code not
        // listed falls to the default, which reuses the MSG.0899 text.
        case AS400SecurityException.USERID_MISMATCH:
        {
          LogManager.warn(LOGGER.ALL, "USERID_MISMATCH " + user, e);
          vue.setDetailMessage(LangManager.getMsgDef("MSG.0901", "L'utente %0 non e' definito sul server %1", user, server));
        }
        break;

        default:
          LogManager.warn(LOGGER.ALL, "", e);
          vue.setDetailMessage(LangManager.getMsgDef("MSG.0899", "L'utente %0 non e' autorizzato ad accedere al server %1", user, server));
      }
      throw vue;
    }
    catch (IOException e)
    {
      LogManager.error(LOGGER.ALL, "", e);
      ValidateUserException vue = new ValidateUserException(e);
      // The extra true argument is passed only for the unreachable-server case, unlike the
      // security cases above.
      vue.setDetailMessage(LangManager.getMsgDef("MSG.0905", "Il server %0 non e' raggiungibile! Impossibile autenticare l'utente %1", server, user), true);
      throw vue;
    }
    finally
    {
      if (as400 != null)
      {
        as400.disconnectAllServices();
      }
    }
    return authenticated;
  }

  /**
   * Controlla se la coda esiste nella libreria sul server
   */
  @Override
  public boolean existQueue(String aSessionID, String aLib, String aQueueName)
  {
    // Il null deve restituire true e non dare errore
    if (aQueueName == null)
    {
      // A null name is treated as "exists", so callers can skip queues they have no name for.
      return true;
    }
    boolean vResult = false;
    AS400ConnectionObject vConnectionObj = (AS400ConnectionObject) this.getConnectionObject();

    // The host is checked only for names already registered; an unregistered name gives false even
    // when the queue exists in aLib, and a failed check is logged and also gives false.
    if (vConnectionObj != null && vConnectionObj.isQueueRegistered(aQueueName))
    {
      // Open a file handle to the queue
      QSYSObjectPathName vQueuePath = new QSYSObjectPathName(aLib, aQueueName, "DTAQ");
      DataQueue vDataQueue = new DataQueue(vConnectionObj.getAS400(), vQueuePath.getPath());

      try
      {
        vResult = vDataQueue.exists();
      }
      catch (Exception e)
      {
        LogManager.error(LOGGER.ALL, "NoTelbetixAS400NetServer - Session id=" + aSessionID + " Errore nel controllo di esistenza della coda lib= " + aLib + " name= " + aQueueName);
      }
    }

    return vResult;
  }

  /**
   * Controlla se la coda con chiave esiste nella libreria sul server
   */
  @Override
  public boolean existKeyedQueue(String aSessionID, String aQueueLib, String aQueueName)
  {
    // Il null deve restituire true e non dare errore
    if (aQueueName == null)
    {
      // A null name is treated as "exists", as in existQueue.
      return true;
    }
    boolean vResult = false;
    AS400ConnectionObject vConnectionObj = (AS400ConnectionObject) this.getConnectionObject();

    // As in existQueue, only registered names are checked on the host, here through a keyed handle
    // at aQueueLib/aQueueName.
    if (vConnectionObj != null && vConnectionObj.isQueueRegistered(aQueueName))
    {
      // Open a file handle to the queue
      QSYSObjectPathName vQueuePath = new QSYSObjectPathName(aQueueLib, aQueueName, "DTAQ");
      KeyedDataQueue vKeyedDataQueue = new KeyedDataQueue(vConnectionObj.getAS400(), vQueuePath.getPath());
      try
      {
        vResult = vKeyedDataQueue.exists();
      }
      catch (Exception e)
      {
        LogManager.error(LOGGER.ALL, "NoTelbetixAS400NetServer - Session id=" + aSessionID + " Errore nel controllo di esistenza della coda lib= " + aQueueLib + " name= " + aQueueName);
      }
    }
    return vResult;
  }

  // Questo metodo serve a fare il login su AS400
  // Autenticazione sul DC su cui è installato AS400
  private AS400 login(String server, String user, String password, String env) throws LoginException, GSSException
  {
    // Cerca il file krb5.conf nella cartella Kerberos sotto USER_DIR
    File f = new File(SystemUtils.USER_DIR, KerberosConnManager.KRB_REMOTE_FOLDER + "krb5.conf");

    // A missing krb5.conf only produces a warning; the property below is set to that path anyway,
    // and the Kerberos login then fails if it needs the file.
    if (! f.exists())
      LogManager.warn(LOGGER.ALL, "non trovato path krb5.conf in " + SystemUtils.USER_DIR + File.separator + KerberosConnManager.KRB_REMOTE_FOLDER + "krb5.conf");

    // A JVM-wide system property, so it changes the Kerberos configuration used by every later
    // Kerberos login in the process.
    System.setProperty("java.security.krb5.conf", SystemUtils.USER_DIR + File.separator + KerberosConnManager.KRB_REMOTE_FOLDER + "krb5.conf");
    LogManager.info(LOGGER.ALL, "path krb5.conf=" + SystemUtils.USER_DIR + File.separator + KerberosConnManager.KRB_REMOTE_FOLDER + "krb5.conf");

    // An in-memory JAAS configuration that returns one required Krb5LoginModule entry with debug
    // on for any entry name, so "myConfEntry" needs no JAAS file.
    Configuration config = new Configuration()
    {
      @Override
      public AppConfigurationEntry[] getAppConfigurationEntry(String name)
      {
        AppConfigurationEntry[] appConfigurationEntries = null;
        Map<String, Object> options = new HashMap<String, Object>();
        options.put("debug", "true");
        appConfigurationEntries = new AppConfigurationEntry[1];
        appConfigurationEntries[0] = new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                                                               AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
                                                               options);
        return appConfigurationEntries;
      }
    };

    final String callbackUser = user;
    final String callbackPassword = password;
    // Answers the login module's prompts from the supplied user and password; any other callback
    // type throws UnsupportedCallbackException, which makes the login fail.
    CallbackHandler callbackHandler = new CallbackHandler()
    {
      @Override
      public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException
      {
        for (Callback callback : callbacks)
        {
          if (callback instanceof NameCallback)
          {
            NameCallback cb1 = (NameCallback) callback;
            cb1.setName(callbackUser);
          }
          else if (callback instanceof PasswordCallback)
          {
            PasswordCallback cb2 = (PasswordCallback) callback;
            String pw = callbackPassword;
            // The password is copied into a fresh char array because PasswordCallback takes a char
            // array, not a String.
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

    LoginContext loginContext = new LoginContext("myConfEntry", null, callbackHandler, config);
    LogManager.debug(LOGGER.ALL, "As400NetServer: creato login context per l'utente " + user);

    // Rejected credentials throw LoginException here; connectToServer turns that into
    // NetServerConnectionFailedException.
    loginContext.login();
    LogManager.debug(LOGGER.ALL, "As400NetServer: eseguito il login sul DC per l'utente " + user);

    Subject subject = loginContext.getSubject();
    LogManager.debug(LOGGER.ALL, "As400NetServer:  subject " + (subject == null ? "NULLO - ERRORE!" : " non nullo - OK!"));

    // The GUI flag is false, so this Windows SSO route never allows JT400 dialogs.
    PrivilegedAction<?> action = new KerberosConnManager(loginContext, server, env, false);
    LogManager.debug(LOGGER.ALL, "As400NetServer:  istanzio KerberosConnManager");

    AS400 vAS400 = (AS400) Subject.doAs(subject, action);
    // As in ssoConnect, the manager's flag decides whether the host accepted the Kerberos sign-on.
    boolean vKerbAut = ((KerberosConnManager) action).isKerbAutOK();
    if (! vKerbAut)
    { // Non c'è l'autorizzazione Kerberos su AS400 (occorre farsi dare i diritti utente con variabili speciali)
      LogManager.error(LOGGER.ALL, "As400NetServer: autenticazione su AS400 NON avvenuta");
      throw new LoginException(AS400ConnectorDataManager.getMsg("S23"));
    }
    LogManager.debug(LOGGER.ALL, "As400NetServer: autenticazione su AS400 avvenuta con successo!");

    return vAS400;
  }

  /**
   * Fails when there is no connection object. In server mode with a configured subsystem name (not
   * empty and not "NO"), the subsystem found through *LIBL must exist and be *ACTIVE; any other
   * failure is wrapped in CheckConnectionException.
   */
  @Override
  public boolean checkConnection() throws CheckConnectionException
  {
    boolean vResult = true;
    try
    {
      if (this.getConnectionObject() == null)
        throw new CheckConnectionException(LangManager.getMsgDef("MSG.1122", "ERRORE: Manca una connessione al server applicativo."));

      if (MainApplication.SERVER)
      {
        String vSbs = MainApplication.SUBSYSTEM;
        if (vSbs != null && vSbs.trim().length() != 0 && ! "NO".equalsIgnoreCase(vSbs))
        {
          AS400ConnectionObject vConnObject = (AS400ConnectionObject) this.getConnectionObject();
          AS400 vAS400 = vConnObject.getAS400();
          Subsystem sbs = new Subsystem(vAS400, "*LIBL", vSbs);
          // refresh reloads the subsystem data from the host, so the existence and status tests
          // below see the current state.
          sbs.refresh();
          if (sbs.exists() && "*ACTIVE".equalsIgnoreCase(sbs.getStatus()))
          {
            LogManager.log(LOGGER.ALL, "As400NetServer: found subsystem " + vSbs + " in library " + sbs.getLibrary());
          }
          else
          {
            LogManager.error(LOGGER.ALL,
                             "As400NetServer - Error: the subsytem " + vSbs + " is not available. Session id=" + vConnObject.getConnectionCode());
            vResult = false;
            throw new CheckConnectionException(LangManager.getMsgDef("MSG.1123", "ERRORE: il sottosistema %0 non è disponibile!", vSbs));
          }
        }
        else
        {
          LogManager.warn(LOGGER.ALL, "As400NetServer - Warning subsytem check disabled");
        }
      }
      else
      {
        vResult = true; // Il test non si fa sui NO-Server
      }
    }
    catch (CheckConnectionException exc)
    {
      // Rethrown as it is so the specific messages above are not replaced by the generic wrapper
      // below.
      throw exc;
    }
    catch (Exception exc)
    {
      LogManager.error(LOGGER.ALL, "As400NetServer - Error checking connection.", exc);
      throw new CheckConnectionException(exc);
    }
    return vResult;
  }

  /**
   * Always returns false without contacting the host.
   */
  @Override
  public boolean changeUserPassword(String aServer, String aUser, String aOldPassword, String aNewPassword) throws ChangePasswordException
  {
    return false;
  }

  /**
   * Does nothing.
   */
  @Override
  public void changePassword(String aSessionID, Frame aFather)
  {
  }
  
  
}
