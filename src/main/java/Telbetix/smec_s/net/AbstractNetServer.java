/*
 * Base class for server back-ends. It keeps one connection object, exposes its values, creates and
 * closes sessions on it, and declares the queue, program, connection and password operations each
 * back-end implements. The connect methods call the abstract connectToServer, store the returned
 * object and then push it into SessionManager. Every getter below and the session methods
 * therefore depend on a successful connect or setConnectionObject first. Session methods use
 * GestoreDatSes and record the master session ID and the secondary session IDs in the connection
 * object.
 */
package Telbetix.smec_s.net;

import Telbetix.smec_s.businnesObj.datses.GestoreDatSes;
import Telbetix.smec_s.businnesObj.datses.Sessione;
import Telbetix.smec_s.net.as400.AS400NetServer;
import Telbetix.smec_s.net.as400.SecureAS400NetServer;
import Telbetix.smec_s.utility.LogLoocup;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import java.awt.Frame;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public abstract class AbstractNetServer {
  /** Proxy Server type. */
  public static final int PROXY_SERVER = 0;

  /** AS400 Server type. */
  public static final int AS400_SERVER = PROXY_SERVER+1;

  /** ASUP Server type. */
  public static final int ASUP_SERVER = AS400_SERVER+1;

  /** MOCK  Server Type. */
  public static final int MOCK_SERVER = ASUP_SERVER+1;

  /** Standalone  Server Type. */
  public static final int STANDALONE_SERVER = MOCK_SERVER+1;
  
  /**
   * Continues the chain of type codes, where PROXY_SERVER is 0 and each next constant adds one:
   * AS400 is 1, ASUP 2, MOCK 3 and STANDALONE 4, so this one is 5.
   */
  public static final int NOSMEUP_AS400_SERVER = STANDALONE_SERVER + 1;
  
  /**
   * Passed as the authentication method by connectWinSSO; the other connect methods pass null
   * instead.
   */
  public static final String AUTH_WINSSO = "WINSSO"; 

  /** oggetto di connessione */
  AbstractConnectionObject iConnectionObject = null;
  
  private String iAuthenticateMethod;

  /**
   * Returns the net server of the current SessionManager transaction, or null when there is no
   * transaction. It does not return a single shared instance of this class.
   */
  public static AbstractNetServer getInstance() {
    LoocupSession ls = SessionManager.getInstance().getTransaction();
    if (ls != null)
      return ls.getNetServer();
    else return null;
  }

  /** Ricava sistema. */
  public String getSystem ( String aSessionID ) {
    // The session ID argument is ignored here and in the getters below. Each reads the single
    // connection object and throws NullPointerException if none has been set.
    return getConnectionObject().getSystemName();
  }
  
  public String getUser () {
    return getConnectionObject().getUser();
  }
  
  public boolean isSSOConnectionType( String aSessionID ) {
    return getConnectionObject().isConnectionTypeSSO();
  }
  
  public String getLinkUser ( String aSessionID ) {
    return getConnectionObject().getLinkUser();
  }
  
  /** Ricava password. */
  public String getPassword( String aSessionID ) {
    return getConnectionObject().getPassword();
  }
 
  /** Ricava environment code. */
  public String getEnvironmentCode ( String aSessionID ) {
    return getConnectionObject().getEnvironmentCode();
  }
  
  /** Ricava libreria. */
  public String getLib ( String aSessionID ) {
    return getConnectionObject().getLib();
  }

  /** Ricava programma. */
  public String getProgram ( String aSessionID ) {
    return getConnectionObject().getProgram();
  }

  /** Ricava sessione master. */
  public String getServerSessionID ( String aSessionID ) {
    return getConnectionObject().getMasterSessionID();
  }

  /** Costruisce ambiente base (Tipo 1) */
  public Sessione creaAmbienteBase ( String aSessionID ) {
    Sessione vSession = null;
    
    // Without a connection the method returns null. Otherwise the master session is created for
    // the connection's user, and its ID overwrites any master ID already stored.
    if ( getConnectionObject() != null ) {
      GestoreDatSes vGesSess = new GestoreDatSes ( aSessionID );
      vSession = vGesSess.creaSessioneMaster(getConnectionObject().getUser());
      String vSessionID = vSession.getSessionID();
      getConnectionObject().setMasterSessionID( vSessionID );
      LogManager.logSYSOUT("Master session created for connection "+aSessionID+" Assigned code: "+vSessionID);
    }
    
    return vSession;
  }

  /** Costruisce sessione Secondaria (Tipo 2). */
  public String creaSessioneSecondaria ( String aSessionID, String aMasterKey, String aEnvironment ) {
    String vSessionID = null;
    
    if ( getConnectionObject() != null ) {
      GestoreDatSes vGesSess = new GestoreDatSes ( aSessionID );
      // An empty master key is not passed on, and chiudiSessioneSecondaria applies the same check.
      if ( StringUtility.isNotEmptyString( aMasterKey ) ) {
        vGesSess.setMasterKey(aMasterKey);
      }      
      vSessionID = vGesSess.creaSessioneSecondaria(getConnectionObject().getUser(),aEnvironment);
      // Only a non-empty ID is recorded in the connection object, which is what later lets
      // chiudiSessioneSecondaria close it. The ID is returned either way, and null is returned
      // when there is no connection.
      if ( StringUtility.isNotEmpty( vSessionID ) ) {
        getConnectionObject().addSessioneSecondaria( vSessionID );
        LogManager.logSYSOUT("Secondary session created for connection "+aSessionID+" Assigned code: "+vSessionID);
      } else {
        LogManager.error("ERROR: Can't create secondary session for connection "+aSessionID);
      }
    }
    
    return vSessionID;
  }

  /** Chiude sessione secondaria. Solo se registrata. */
  public void chiudiSessioneSecondaria ( String aSessionID, String aMasterKey, String aSecSessionID  ) {
    GestoreDatSes vGesSess = new GestoreDatSes ( aSessionID );
    
    if ( StringUtility.isNotEmptyString( aMasterKey ) ) {
      vGesSess.setMasterKey(aMasterKey);
    }

    // Requires a connection object. The Vector is the live list, so removing the ID below also
    // removes it from the connection object.
    Vector vSecSessionsIDList = getConnectionObject().getSecSessionsIDList();
    // Empty IDs and IDs not in the connection's list are silently ignored, so a given ID is
    // stopped at most once through this method.
    if ( !StringUtility.isEmptyString( aSecSessionID ) && vSecSessionsIDList.contains( aSecSessionID ) ) {
      // The session is stopped before the ID is removed, so if stopSessioneSecondaria throws, the
      // ID stays listed.
      vGesSess.stopSessioneSecondaria(aSecSessionID,getConnectionObject().getUser());
      vSecSessionsIDList.remove( aSecSessionID );
      if (LogManager.isLogComEnabled())
        LogLoocup.log(LogManager.LOGGER.INFO, "1.1", this.getClass().getName(), "Exit         ", "CHIUSURA LOOCUP               ", "Secondary session " + aSecSessionID + " closed");
    }
  }

  /** Indica se collegato. */
  public boolean isConnected() {
    
    // Being connected means only that a connection object is set; the server is not contacted.
    if ( getConnectionObject() != null ) {
      return true;
    }
    
    return false;
  }

  /** Setta oggetto connessione. */
  public void setConnectionObject ( AbstractConnectionObject aConnectionObject ) {
    iConnectionObject = aConnectionObject;
  }

  /** Ricava oggetto connessione. */
  public AbstractConnectionObject getConnectionObject () {
    return iConnectionObject;
  }
  
  public boolean isAS400Connected() {
    
    // Checks the net server of the current transaction rather than this instance, and needs a
    // current transaction to exist. Both the plain and the secure AS400 server count.
    if ( ( SessionManager.getInstance().getTransaction().getNetServer() instanceof AS400NetServer ) || 
         ( SessionManager.getInstance().getTransaction().getNetServer() instanceof SecureAS400NetServer ) ) {
      return true;
    }
    return false;
  }
  
  /** Connect as400. */
  public void connect ( String aSessionID, String aSystem, String aUser, String aPassword, 
      String aEnvironment, String aLib, String aPgm, boolean aIsGuiEnvironment, int aCcsid ) 
  throws NetServerConnectionFailedException {
    // If connectToServer throws, the stored connection object and the session info are left as
    // they were.
    iConnectionObject = connectToServer( aSessionID, aSystem, aUser, aPassword, aEnvironment, aLib, aPgm, aIsGuiEnvironment, aCcsid,null,null );
    SessionManager.getInstance().updateSessionInfo(getConnectionObject());
  }
  
  /** Connect as400. */
  public void connect ( String aSessionID, String aSystem, String aUser, String aPassword, 
      String aEnvironment, String aLib, String aPgm, boolean aIsGuiEnvironment, int aCcsid, String aApplicationUser ) 
  throws NetServerConnectionFailedException {
    // Same as the overload above, except that the application user is passed as the last
    // connectToServer argument.
    iConnectionObject = connectToServer( aSessionID, aSystem, aUser, aPassword, aEnvironment, aLib, aPgm, aIsGuiEnvironment, aCcsid, null, aApplicationUser );
    SessionManager.getInstance().updateSessionInfo(getConnectionObject());
  }

  /** Connect as400 con autenticazione Windows SSO. */
  public void connectWinSSO ( String aSessionID, String aSystem, String aWindowsUser, String aWindowsPassword, 
      String aEnvironment, String aLib, String aPgm, boolean aIsGuiEnvironment, int aCcsid ) 
  throws NetServerConnectionFailedException {
    // The Windows credentials go in the user and password slots, and AUTH_WINSSO is passed as the
    // authentication method.
    iConnectionObject = connectToServer( aSessionID, aSystem, aWindowsUser, aWindowsPassword, aEnvironment, aLib, aPgm, aIsGuiEnvironment, aCcsid, AUTH_WINSSO,null );
    SessionManager.getInstance().updateSessionInfo(getConnectionObject());
  }

  
  public abstract void executeProgram ( String aSessionID, NetBaseObject aNetObject );
  public abstract boolean createQueue ( String aSessionID, String aLib, String aQueueName, String aDescription );
  public abstract boolean existQueue ( String aSessionID, String aLib, String aQueueName );
  public abstract boolean createKeyedQueue ( String aSessionID, String aLib, String aQueueName, 
      int aKeyLength, String aKeyDescription );
  public abstract boolean existKeyedQueue ( String aSessionID, String aLib, String aQueueName );
  public abstract void preloadQueue ( String aSessionID, String aLib, String aQueueName );
  public abstract void unloadQueue ( String aSessionID, String aLib, String aQueueName );
  public abstract boolean isKeyedQueue ( String aSessionID, String aLib, String aQueueName );
  public abstract boolean isGuiEnvironment( String aSessionID );
  /**
   * Implementations return the connection object that the connect methods store and register with
   * SessionManager. From the connect methods above, the authentication method is null or
   * AUTH_WINSSO, and the application user may be null.
   */
  public abstract AbstractConnectionObject connectToServer ( String aSessionID, String aSystem, String aUser, 
      String aPassword, String aEnvironment, String aLib, String aPgm, boolean aIsGuiEnvironment, int aCcsid, String aAuthenticateMethod, String userApplication )
      throws NetServerConnectionFailedException;
  public abstract boolean writeToKeyedQueue ( String aSessionID, String aLib, String aQueueName, String aKey, String aMessage ) throws NetCommunicationException;
  public abstract boolean writeToQueue ( String aSessionID, String aLib, String aQueueName, String aMessage ) throws NetCommunicationException;
  public abstract String readFromKeyedQueue ( String aSessionID, String aLib, String aQueueName, String aKey, int aWaitTime ) throws NetCommunicationException;
  public abstract String readFromQueue ( String aSessionID, String aLib, String aQueueName, int aWaitTime ) throws NetCommunicationException;
  public abstract String peekFromKeyedQueue ( String aSessionID, String aLib, String aQueueName, String aKey ) throws NetCommunicationException;
  public abstract String peekFromQueue ( String aSessionID, String aLib, String aQueueName ) throws NetCommunicationException;
  public abstract void clearQueue ( String aSessionID, String aLib, String aQueueName, String aKey );
  public abstract boolean deleteQueue ( String aSessionID, String aLib, String aQueueName );
  public abstract void disconnect ( String aSessionID );
  public abstract void close ( String aSessionID );
  public abstract void releaseResources ( String aSessionID );
  public abstract boolean pingServer ( String aSessionID, int aTimeout );
  public abstract int getNetServerType();
  public abstract byte[] convertString(String aText) throws UnsupportedEncodingException;
  
  public abstract boolean validateUser(String aSystem, String aUser, String aPassword) throws ValidateUserException;
  public abstract boolean checkConnection() throws CheckConnectionException;
  public abstract boolean changeUserPassword(String aSystem, String aUser, String aOldPassword, String aNewPassword) throws ChangePasswordException;
  public abstract void changePassword(String aProgram, Frame aParentFrame);
}
