/*
 * Holds the parameters and state of one server connection. These are the system, credentials,
 * environment, library, program and CCSID, the master session ID, the IDs of secondary sessions
 * created on it, and the names of registered queues. Values are plain settable fields.
 * AbstractNetServer reads them, records the master ID, and adds to and removes from the secondary
 * list directly through the returned Vector.
 */
package Telbetix.smec_s.net;

import java.util.Vector;

public abstract class AbstractConnectionObject {
  protected String iSystem = null;
  protected String iUser = null;
  protected String iPassword = null;
  protected String iEnvironmentCode = null;
  protected String iLib = null;
  protected String iProgram = null;
  /**
   * Stays -1 until setCcsid is called. Its accessors are synchronized, while those of the other
   * fields are not.
   */
  protected int iCcsid = -1;
  protected String iCodiceConnessione = null;
  protected String iMasterSessionID = null;
  /**
   * Duplicates are not filtered here, unlike in the queue list.
   */
  protected Vector<String> iSecondarySessionIDList = new Vector<String>();
  private boolean iGuiEnv;
  private String iLinkUser;
  private boolean iIsConnctionTypeSSO;
  /**
   * Holds upper-cased names without duplicates, so lookups ignore case. For example, registering
   * "myQ" and then "MYQ" keeps one entry, "MYQ".
   */
  private Vector<String> iRegisteredQueues = new Vector<String>();
  
  public AbstractConnectionObject ( String aCodiceConnessione ) {
    iCodiceConnessione = aCodiceConnessione;
  }
  
  public String getConnectionCode () {
    return iCodiceConnessione;
  }
  
  /** Sistema. */
  public void setSystemName ( String aSystem ) {
    iSystem = aSystem;
  }
  
  public String getSystemName ( ) {
    return iSystem;
  }
  
  /** Utente. */
  public void setUser ( String aUser ) {
    iUser = aUser;
  }
  
  public String getUser () {
    return iUser;
  }
  
  /** Password. */
  public void setPassword ( String aPassword ) {
    iPassword = aPassword;
  }
  
  /** Environment. */
  public void setEnvironmentCode ( String aEnvironmentCode ) {
    iEnvironmentCode = aEnvironmentCode;
  }
  
  public String getPassword () {
    return iPassword;
  }
  
  public String getEnvironmentCode () {
    return iEnvironmentCode;
  }
  
  /** Libreria. */
  public void setLib ( String aLib ) {
    iLib = aLib;
  }
  
  public String getLib () {
    return iLib;
  }
  
  /** Programma. */
  public void setProgram ( String aProgram ) {
    iProgram = aProgram;
  }
  
  public String getProgram () {
    return iProgram;
  }
  
  /** Sessione master. */
  public void setMasterSessionID ( String aMasterID ) {
    iMasterSessionID = aMasterID;
  }
  
  public String getMasterSessionID () {
    return iMasterSessionID;
  }
  
  /** Sessioni secondarie. */
  public void addSessioneSecondaria ( String aSessionID ) {
    iSecondarySessionIDList.addElement ( aSessionID );
  }
  
  /**
   * Returns the live list, not a copy, so removals by callers change this object's state.
   */
  public Vector<String> getSecSessionsIDList() {
    return iSecondarySessionIDList;
  }
  
  public void setGuiEnv(boolean aGuiEnvironment) {
    iGuiEnv = aGuiEnvironment;
  }
  
  public boolean isGuiEnv() {
    return iGuiEnv;
  }
  
  public void setLinkUser(String aUser) {
    iLinkUser = aUser;
  }
  
  public String getLinkUser(){
    return iLinkUser;
  }
  
  public void setConnectionTypeSSO( boolean aIsConnectionTypeSSO) {
    iIsConnctionTypeSSO = aIsConnectionTypeSSO;
  }
  
  public boolean isConnectionTypeSSO() {
    return iIsConnctionTypeSSO;
  }
  
  public synchronized int getCcsid() {
    return iCcsid;
  }
  
  public synchronized void setCcsid(int aCcsid) {
    iCcsid = aCcsid;
  }
  
  /** Code area. */
  public void registerQueue ( String aQueueName ) {
    // A null name throws NullPointerException here, and the same holds in the other queue methods.
    String vQueueName = aQueueName.toUpperCase();
    if ( ! iRegisteredQueues.contains ( vQueueName ) ) {
      iRegisteredQueues.addElement ( vQueueName );
    }
  }
  
  public boolean isQueueRegistered ( String aQueueName ) {
    String vQueueName = aQueueName.toUpperCase();
    if ( iRegisteredQueues.contains ( vQueueName ) ) {
      return true;
    } else {
      return false;
    }
  }
  
  public void unregisterQueue ( String aQueueName ) {
    String vQueueName = aQueueName.toUpperCase();
    if ( iRegisteredQueues.contains ( vQueueName ) ) {
      iRegisteredQueues.remove ( vQueueName );
    }
  }
  
  /**
   * Live list of upper-cased names.
   */
  public Vector<String> getRegisteredQueues ( ) {
    return iRegisteredQueues;
  }
  
}
