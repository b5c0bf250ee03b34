/*
 * Signs a user on to an IBM i system through a SecureAS400 connection and keeps the resulting
 * credentials and connection object for later callers. validate() runs a small state machine
 * (VALIDATE, PROMPT, CHANGE, FINISHED): it builds a fresh SecureAS400 for each attempt, checks the
 * sign-on or changes the password, and turns library exceptions into either a new state with a
 * dialog (GUI mode) or a VALIDATE_RESULT (batch mode). The system, user, password, environment,
 * SSO flag, connection and previous sign-on date are instance fields written by validate() and
 * read back through the getters, so validate() must run first. User-facing texts come from
 * getMsg(), which asks LangManager first and falls back to built-in tables chosen by the locale's
 * country.
 */
package Telbetix.smec_s.net.as400;

import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.MainApplication;

import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.SecureAS400;

import java.awt.Frame;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.net.ConnectException;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.net.ssl.SSLHandshakeException;
import javax.security.auth.login.LoginException;
import javax.swing.JOptionPane;

public class SecureAS400ConnectorDataManager 
{
  /**
   * State codes for validate(): FINISHED ends the outer do-while, and the other three select the
   * switch branch. Only their distinctness matters.
   */
  private final static int FINISHED = 0;
  private final static int VALIDATE = 1;
  private final static int PROMPT   = 2;
  private final static int CHANGE   = 3;
  /**
   * OK is returned only when the loop reaches FINISHED. USER_ANNULL is returned when a dialog is
   * cancelled. The error values are returned in batch mode, or in any mode for security codes that
   * allow no retry.
   */
  public static enum VALIDATE_RESULT
  {
    OK,            
    IO_ERR,        
    SECURITY_ERR,  
    GENERIC_ERR,
    USER_ANNULL};
  
  /**
   * Read once when the class loads. getDefaultMsg() replaces a null value with the JVM default
   * locale and keeps it in this static field for later calls.
   */
  private static Locale iLocale = MainApplication.getLocalePreEnvChoiceMessage();
  /**
   * Each row pairs a message code with its text. Lookup is a linear scan that stops at the first
   * match. %0 and %1 are placeholders filled by the three-argument getMsg(). This table is used
   * when the locale country matches Locale.FRANCE.
   */
  private static String[][] STR_FR = {
      {"WARNING", "Attention!"}, 
      {"OK", "OUI"},
      {"CANCEL", "Annulle"},
  
      {"S01", "Systh\u00e8me pas saisi."},
      {"S02", "Nom Utilisateur pas saisi."},
      {"S03", "Mot de passe pas saisi."},
      {"S04", "Nom utilisateur d\u00e9passant les 10 caract\u00e8res permis."},
      {"S05", "Le nouveau mot de passe d\u00e9passe les 128 caract\u00e8res maximum permis."},
      {"S06", "Nouveau Mot de passe pas saisi.."},
      {"S07", "Nouveau mot de passe pas saisi dans le champ de confirmation."},
      {"S08", "L'ancien mot de passe saisi d\u00e9passe les 128 caract\u00e8res maximum permis"},
      {"S09", "Le nouveau mot de passe d\u00e9passe les %0 caract\u00e8res maximum permis."},
      {"S10", "Le systh\u00e8me saisi n'existe pas ou ne peut pas \u00eatre rejoint."},
      {"S11", "Le mot de passe est expir\u00e9. Vous en voulez ins\u00e9rer un autre? "},
      {"S12", "Systh\u00e8me"},
      {"S13", "Utilisateur"},
      {"S14", "Mot de passe"},
      {"S15", "Environnements"},
      {"S16", "Proc\u00e9dure d'identification"},
      {"S17", "Change mot de passe dialogue"},
      {"S18", "Change mot de passe pour l'utilisateur %0 sur le syst\u00e8me %1"},
      {"S19", "Ancien mot de passe"},
      {"S20", "Nouveau mot de passe"},
      {"S21", "Confirmation"},
      {"S22", "SSO"},
      {"S23", "Autentication SSO a \u00e9chou\u00e9."},
      {"S24", "Pour rendre permanent l'acc\u00e8s en SSO, enlever le nom utilisateur du link de Loocup."},
      {"S25", "Ne pas montrer plus"},
      {"S26", "Nouveau mot de passe contient invalide caract\u00e8res!"},
      {"S218", "Vous ne pouvez pas changer le mot de passe en cas de connexion par le SSO"},
      {"", ""}
      
  };  
  
  /**
   * Used when the locale country is the literal "ES". Rows follow the same code/text layout as the
   * other tables.
   */
  private static String[][] STR_ES = 
  {
      {"WARNING", "Atenci\u00f3n!"}, {"OK", "OK"}, {"CANCEL", "Annulla"}, 
      {"S01", "Sistema faltante."},
      {"S02", "Usuario faltante."},
      {"S03", "Contrase\u00f1a faltante."},
      {"S04", "El nombre de usuario sobrepasa los 10 car\u00e1cteres admitidos."},
      {"S05", "La contrase\u00f1a sobrepasa los 128 car\u00e1cteres admitidos."},
      {"S06", "Nueva contrase\u00f1a faltante."},
      {"S07", "La nueva contrase\u00f1a no ha sido confirmada correctamente en el campo de confirmaci\u00f3n."},
      {"S08", "La vieja contrase\u00f1a sobrepasa los 128 car\u00e1cteres admitidos."},
      {"S09", "La nueva contrase\u00f1a sobrepasa los %0 car\u00e1cteres admitidos."},
      {"S10", "El sistema introducido no existe o no es alcanzable."},
      {"S11", "La vieja contrase\u00f1a es expirada. Quiere usted insertar una nueva?."},
      {"S12", "Sistema"},
      {"S13", "Usuario"},
      {"S14", "Contrase\u00f1a"},
      {"S15", "Ambientes"},
      {"S16", "Usuario logon"},
      {"S17", "Cambia contrase\u00f1a dialog"},
      {"S18", "Cambia contrase\u00f1a para usuario %0 en sistema %1"},
      {"S19", "Vieja contrase\u00f1a"},
      {"S20", "Nueva contrase\u00f1a"},
      {"S21", "Confirma"},
      {"S22", "SSO"},
      {"S23", "Error de autenticaci\u00f3n SSO."},
      {"S24", "Para que el acceso a SSO sea permanente, quitar el nombre del usuario desde el link de Loocup."},
      {"S25", "No mostrar m\u00e1s"},
      {"S26", "La nueva contrase\u00f1a contiene carb\u00f3n no v\u00e1lido!"},
      {"S218", "No se puede cambiar la contrase\u00f1a si est\u00e1 conectado mediante SSO"},
      {"", ""}
  };    
  
  /**
   * Used for every country other than the Italian, French and Spanish ones, so it also covers a
   * null-country or unknown locale.
   */
  private static String[][] STR_EN =
  {
      {"WARNING", "Warning message!"}, 
      {"OK", "OK"}, 
      {"CANCEL", "Cancel"}, 
      {"S01", "Missing system."},                              
      {"S02", "Missing user name."},                              
      {"S03", "Missing password."},                              
      {"S04", "User name exceeds 10 character length."},                     
      {"S05", "New password exceeds 128 character length."},                        
      {"S06", "Missing new password."},                             
      {"S07", "Missing new password in confirm field."},      
      {"S08", "Old password exceeds 128 character length."},                      
      {"S09", "New password exceeds %0 character length."},                            
      {"S10", "System doesn't exist or isn't reachable."},                
      {"S11", "Old password is expired. Do you want to insert a new one?."},
      {"S12", "System"},
      {"S13", "User"},                                                 
      {"S14", "Password"},                                                 
      {"S15", "Environment"},                                           
      {"S16", "Signon dialog"},                          
      {"S17", "Change password dialog"},
      {"S18", "Change password for user %0 on system %1"},
      {"S19", "Old password"},                                      
      {"S20", "New password"},                                     
      {"S21", "Confirm"},                                             
      {"S22", "SSO"},                                                 
      {"S23", "SSO autentication failed."},
      {"S24", "To make SSO access permanent, please remove the user name from Loocup link."},
      {"S25", "Never show again"},
      {"S26", "New password contains invalid char!"},
      {"S218", "You can't change password if connected by SSO"},
      {"", ""}
  };  
  
  /**
   * Used when the locale country matches Locale.ITALY.
   */
  private static String[][] STR_IT = {
      {"WARNING", "Attenzione!"}, {"OK", "OK"}, {"CANCEL", "Annulla"}, 
      
      {"S01", "Sistema non immesso."},                              
      {"S02", "Utente non immesso."},                              
      {"S03", "Password non immessa."},                              
      {"S04", "Nome utente pi\u00f9 lungo dei 10 caratteri consentiti."},
      {"S05", "La password eccede i 128 caratteri massimi consentiti."},                        
      {"S06", "La nuova password non \u00e8 stata immessa.."},
      {"S07", "La nuova password non \u00e8 stata correttamente confermata nel campo di conferma.."},
      {"S08", "La vecchia password immessa eccede i 128 caratteri massimi consentiti."},                      
      {"S09", "La nuova password eccede i %0 caratteri massimi consentiti."},                            
      {"S10", "Il sistema immesso non esiste o non \u00e8 raggiungibile."},
      {"S11", "La password \u00e8 scaduta. Vuoi inserirne una nuova?."},
      {"S12", "Sistema"},
      {"S13", "Utente"},                                                 
      {"S14", "Password"},                                                 
      {"S15", "Ambiente"},                                            
      {"S16", "Signon dialog"},                           
      {"S17", "Dialog cambiamento password"},
      {"S18", "Modifica password per utente %0 su sistema %1"},
      {"S19", "Password vecchia"},                                      
      {"S20", "Password nuova "},                                      
      {"S21", "Conferma"},                                             
      {"S22", "SSO"},
      {"S23", "Autenticazione SSO non riuscita."},
      {"S24", "Per rendere permanente l'accesso in SSO, rimuovere il nome utente dal link di Loocup."},
      {"S25", "Non mostrare piu'"},
      {"S26", "La nuova password contiene caratteri non validi!"},
      {"S218", "Non \u00e8 possibile cambiare password se connessi in SSO"},
      {"", ""}
  };  
  /**
   * Set by validate(). A null argument becomes "", and the PROMPT dialog may overwrite the value.
   * The field stays null until validate() is first called.
   */
  private String iSystem = null;
  private String iUser = null;
  private String iPassword = null;
  private String iEnvironment = null;
  /**
   * Copied from validate()'s argument and replaced by the sign-on dialog's choice when the PROMPT
   * branch runs. It stays null if null was passed and no prompt took place.
   */
  private Boolean iSSOEnabled = null;
  /**
   * Each VALIDATE, PROMPT or CHANGE attempt assigns a new object here, or the object returned by
   * the SSO connect. After validate() returns OK, it holds the object from the successful attempt.
   */
  private SecureAS400 iAS400 = null;
  private GregorianCalendar iLastConnection;
  /**
   * Written by the VALIDATE branch and the password path of PROMPT before validateSignon(). If
   * that read throws, the earlier value remains. The SSO and CHANGE paths never set it.
   */
  private GregorianCalendar iPreviousSignonDate;
    
  /**
   * -1 leaves the library's own CCSID. Any other value is applied with setCcsid() to every
   * SecureAS400 this class creates.
   */
  private int iCcsid;
  
  public SecureAS400ConnectorDataManager(int aCcsid)
  {
    this.iCcsid = aCcsid;
  }
  
  /**
   * Fills only %0. The second placeholder is left as written because null is passed for it.
   */
  static String getMsg(String aCode, String aStr0) { return getMsg(aCode, aStr0, null); }

  /**
   * Each placeholder is replaced once, at its first occurrence, and a null argument leaves its
   * placeholder in the text. Example: getMsg("S09", "128") with the English fallback gives "New
   * password exceeds 128 character length."
   */
  static String getMsg(String aCode, String aStr0, String aStr1) { 
    String vMsg = getMsg(aCode);
    if (aStr0 != null) {
      vMsg = StringUtility.replaceOnce(vMsg, "%0", aStr0);
    }
    if (aStr1 != null) {
      vMsg = StringUtility.replaceOnce(vMsg, "%1", aStr1);
    }
    
    return vMsg;
  }
  
  /**
   * The three button and title codes map to fixed LangManager keys. Any other code has its first
   * character replaced by "SGO.00", so "S10" becomes "SGO.0010" and "S218" becomes "SGO.00218".
   * aCode must be non-null and at least one character long because substring(1) is taken. The
   * table text is passed as the default.
   */
  public static String getMsg(String aCode) {
    String vMsg = null;
    if ("WARNING".equals(aCode)) {
      vMsg = LangManager.getMsgDef("SGO.0027", getDefaultMsg(aCode));    
    } else if ("OK".equals(aCode)) {
      vMsg = LangManager.getMsgDef("SGO.0028", getDefaultMsg(aCode));    
    } else if ("CANCEL".equals(aCode)) {
      vMsg = LangManager.getMsgDef("SGO.0029", getDefaultMsg(aCode));    
    } else {
      vMsg = LangManager.getMsgDef("SGO.00" + aCode.substring(1), getDefaultMsg(aCode));
    }
    
    // When the LangManager lookup yields null, the built-in table text is used instead.
    if(vMsg != null) {
      return vMsg;
    }
    
    vMsg = getDefaultMsg(aCode);
    
    return vMsg;
  }
  
  /**
   * Chooses a table by the locale's country only, ignoring the language. Locale("it", "CH") has
   * country "CH", so it gets English texts. A code missing from the chosen table returns "".
   */
  public static String getDefaultMsg(String aCode) {
    String vMsg = "";
    // The default locale is stored back into the static field, so this fallback runs at most once.
    if(iLocale == null) {
      iLocale = Locale.getDefault();
    }
    if(Locale.ITALY.getCountry().equals(iLocale.getCountry())) {
      for (int i = 0; i < STR_IT.length; i++) {
        if (aCode.equals(STR_IT[i][0])) {
          vMsg = STR_IT[i][1];
          break;
        }
      }
    }
    else if(Locale.FRANCE.getCountry().equals(iLocale.getCountry())) {
      for (int i = 0; i < STR_FR.length; i++) {
        if (aCode.equals(STR_FR[i][0])) {
          vMsg = STR_FR[i][1];
          break;
        }
      }
    }
    else if("ES".equals(iLocale.getCountry())) {
      for (int i = 0; i < STR_ES.length; i++) {
        if (aCode.equals(STR_ES[i][0])) {
          vMsg = STR_ES[i][1];
          break;
        }
      }
    }
    else {
      for (int i = 0; i < STR_EN.length; i++) {
        if (aCode.equals(STR_EN[i][0])) {
          vMsg = STR_EN[i][1];
          break;
        }
      }
    }
    return vMsg;
  }
  
  /**
   * Each getter returns what the latest validate() left: normalized arguments, possibly edited in
   * the sign-on dialog, or a new password after a successful change.
   */
  public String getSystem() { return iSystem; }
  
  public String getUSer() { return iUser; }
  
  public String getPassword() { return iPassword; }  
  
  public String getEnvironment() { return iEnvironment; }   

  public Boolean isSSOEnabled() { return iSSOEnabled; }   


  /**
   * Loops until the state is FINISHED or an early return happens. aIsGuiEnvironment decides
   * whether failures reopen a dialog or end the call with a VALIDATE_RESULT. All credentials end
   * up in the instance fields. Batch callers get at most one attempt, because every batch failure
   * path returns.
   */
  public VALIDATE_RESULT validate(String aSystem, String aUser, String aPassword, String aEnvironment,
      boolean aIsGuiEnvironment, Boolean aIsSSOEnabled) 
  {
    // Nulls become "" so the length checks and equals() calls below cannot throw on missing input.
    iSystem = (aSystem != null ? aSystem : "");
    iUser = (aUser != null ? aUser : ""); 
    iPassword = (aPassword != null ? aPassword : "");
    iEnvironment = (aEnvironment != null ? aEnvironment : "");
    iSSOEnabled = aIsSSOEnabled;
    
    // iPassword is non-null after the line above, so the log always shows "*****" in place of the
    // password. The environment is logged from the raw argument and may read "null".
    LogManager.debug(LogManager.LOGGER.SESSION, "AS400ConnectorDataManager.validate( " + iSystem + ", " + iUser + ", " + (iPassword == null ? "NULL" : "*****") + ", " +
    		aEnvironment + ", " + (aIsGuiEnvironment ? "INT" : "BCH") + ", " + aIsSSOEnabled + " )");
    
    // A GUI caller with any of system, user or password empty starts at the sign-on dialog. A
    // batch caller tries the sign-on even with empty values and gets the library's error instead.
    int vPwState = VALIDATE;
    if ((iSystem.length() == 0 || iUser.length() == 0 || iPassword.length() == 0) && aIsGuiEnvironment)
    {
      vPwState = PROMPT;
    }
    AS400PasswordDialog vPd = null;
    AS400ChangePasswordDialog vCpd = null;
    // True after a branch actually attempted a sign-on or change. False only when a dialog was
    // cancelled, which ends validate() with USER_ANNULL.
    boolean vSignonAttempt = false;
    
    // This is a static library setting, so it applies to every AS400 object in the JVM, not just
    // the ones built here. It is set before the first connection object is created.
    SecureAS400.setPasswordExpirationWarningDays(-1);    
    
    // Each pass runs the branch for the current state. Success sets FINISHED, and each caught
    // exception either picks the next state or returns.
    do
    {
      LogManager.debug(LogManager.LOGGER.SESSION, "AS400ConnectorDataManager.validate - start validation loop");
      
      try
      { 
        switch (vPwState)
        {
          case VALIDATE:
            LogManager.debug(LogManager.LOGGER.SESSION, "AS400ConnectorDataManager.validate - VALIDATE");
            vSignonAttempt = true;
            if (StringUtility.isNotEmptyString(iSystem) && iSystem.endsWith(".") && StringUtility.isValidAsIP(iSystem.substring(0,iSystem.length()-1)))
              iSystem = iSystem.substring(0,iSystem.length()-1);
            
            // A new object per attempt means no system, user or password from a failed pass
            // carries over.
            iAS400 = new SecureAS400();
            if (iCcsid != -1)
              iAS400.setCcsid(iCcsid);
            // Stops the library from showing its own sign-on or password prompts, so only this
            // class's dialogs and messages reach the user.
            iAS400.setGuiAvailable(false);
            
            // These setters can throw PropertyVetoException. That exception is caught at the
            // bottom of the loop and ends validate() with GENERIC_ERR.
            if (!iAS400.getSystemName().equals(iSystem)) 
              iAS400.setSystemName(iSystem);
            if (!iAS400.getUserId().equals(iUser)) 
              iAS400.setUserId(iUser);
            
            iAS400.setPassword(iPassword);
            
            // Each service port is overridden only when its system property is set. A non-numeric
            // value makes parseInt throw NumberFormatException, which none of the catch blocks
            // handle, so it leaves validate().
            if(System.getProperty("Telbetix.smec_s.net.port.central") != null) 
              iAS400.setServicePort(SecureAS400.CENTRAL, Integer.parseInt(System.getProperty("Telbetix.smec_s.net.port.central")));
            if(System.getProperty("Telbetix.smec_s.net.port.database") != null) 
              iAS400.setServicePort(SecureAS400.DATABASE, Integer.parseInt(System.getProperty("Telbetix.smec_s.net.port.database")));
            if(System.getProperty("Telbetix.smec_s.net.port.dataqueue") != null) 
              iAS400.setServicePort(SecureAS400.DATAQUEUE, Integer.parseInt(System.getProperty("Telbetix.smec_s.net.port.dataqueue")));
            if(System.getProperty("Telbetix.smec_s.net.port.file") != null) 
              iAS400.setServicePort(SecureAS400.FILE, Integer.parseInt(System.getProperty("Telbetix.smec_s.net.port.file")));
            if(System.getProperty("Telbetix.smec_s.net.port.command") != null) 
              iAS400.setServicePort(SecureAS400.COMMAND, Integer.parseInt(System.getProperty("Telbetix.smec_s.net.port.command")));
            if(System.getProperty("Telbetix.smec_s.net.port.signon") != null) 
              iAS400.setServicePort(SecureAS400.SIGNON, Integer.parseInt(System.getProperty("Telbetix.smec_s.net.port.signon")));
            
          	// Reading the previous sign-on date is the first call that reaches the server. A
          	// ConnectException or SSLHandshakeException here shuts the JVM down. Any other
          	// exception is only logged, and validateSignon() is still attempted.
          	try
            {
              iPreviousSignonDate = iAS400.getPreviousSignonDate();
              LogManager.logStartup("AS4", "PREV_SGNDT", "getPreviousSignonDate", DateTimeUtility.toString(iPreviousSignonDate, false));
            }
          	catch (Exception e) 
          	{
          	  LogManager.error("Eccezione controllata - impossibile recuperare data ultimo login", e);
          	  if (e instanceof ConnectException)
          	  {
                LogManager.error(LogManager.LOGGER.ERR, "Connessione in SSL fallita, controllare le porte SSL", e);
                // The error dialog appears only when MainApplication.MODE is 0, but the shutdown
                // below happens in every mode.
                if (MainApplication.MODE == 0)
                  ExtendedOptionPane.showErrorDialog(null, "Error in SSL connection", "controllare le porte SSL"); 
                LogManager.error(LogManager.LOGGER.ERR, "Riscontrato problema di connessione sulle porte SSL, chiusura del sistema", e);
                // Before exit(-1), external modules are closed first and a STOP record is saved,
                // in that order.
                MainApplication.closeExternalModules();
                LogManager.saveConnectionInfo(LogManager.CONN_INFO.STOP);
                System.exit(-1);       
          	  }
          	  else 
          	  if (e instanceof SSLHandshakeException)
          	  {
                LogManager.error(LogManager.LOGGER.ERR, "Connessione in SSL fallita, controllare la validit\u00e0 del certificato server", e);
                if (MainApplication.MODE == 0)
                  ExtendedOptionPane.showErrorDialog(null, "Error in SSL connection", "controllare la validit\u00e0 del certificato server"); 
                LogManager.error(LogManager.LOGGER.ERR, "Riscontrato problema sui cerificati server, chiusura del sistema", e);
                MainApplication.closeExternalModules();
                LogManager.saveConnectionInfo(LogManager.CONN_INFO.STOP);
                System.exit(-1);        
          	  }
          	}
          	
            LogManager.debug(LogManager.LOGGER.SESSION, "AS400ConnectorDataManager.validate - validateSignon");
            
            // Throws AS400SecurityException for credential problems or IOException for network
            // problems, and both are handled below. On success the branch breaks and the state
            // becomes FINISHED.
            iAS400.validateSignon();
            LogManager.logStartup("AS4", "VLD_SGN", "validateSignon", "SISTEMA:" + iSystem+" utente:"+iUser+" ENV:"+aEnvironment);
            break;
          case PROMPT:
            LogManager.debug(LogManager.LOGGER.SESSION, "AS400ConnectorDataManager.validate - PROMPT");
            // The inner loop reopens the dialog after each invalid entry. It ends on valid input
            // or when the dialog is cancelled.
            boolean vInvalidInformation = true;
            do
            {
              // A new dialog each round, prefilled with the current values, so the user edits what
              // was last entered rather than starting over.
              vPd = new AS400PasswordDialog(new Frame(), iSystem, iUser, iPassword, 
                  iEnvironment, iSSOEnabled);
              vSignonAttempt = vPd.prompt();
              if (vSignonAttempt)
              {
                // The system is trimmed, with the same trailing-dot rule as VALIDATE applied. The
                // user is trimmed and uppercased. Password and environment are taken as typed.
                iSystem      = vPd.getSystemName().trim();
                if (StringUtility.isNotEmptyString(iSystem) && iSystem.endsWith(".") && StringUtility.isValidAsIP(iSystem.substring(0,iSystem.length()-1)))
                  iSystem = iSystem.substring(0,iSystem.length()-1);
                iUser        = vPd.getUserId().trim().toUpperCase();
                iPassword    = vPd.getPassword();
                iEnvironment = vPd.getEnvironment();
                iSSOEnabled  = vPd.getSSOEnabled();
                
                // Checks run in this order: system missing, then SSO (which skips every user and
                // password check), then user missing, password missing, user over 10 characters,
                // password over 128. Example: user "ABCDEFGHIJK" has 11 characters and shows S04.
                if (iSystem.equals(""))
                  JOptionPane.showMessageDialog(new Frame(), getMsg("S01"), getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);
                else if (iSSOEnabled)
                  vInvalidInformation = false;
                else if (iUser.equals(""))
                  JOptionPane.showMessageDialog(new Frame(), getMsg("S02"), getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);
                else if (iPassword.equals(""))
                  JOptionPane.showMessageDialog(new Frame(), getMsg("S03"), getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);
                else if (iUser.length() > 10)
                  JOptionPane.showMessageDialog(new Frame(), getMsg("S04"), getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);
                else if (iPassword.length() > 128)
                  JOptionPane.showMessageDialog(new Frame(), getMsg("S05"), getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);
                else
                  vInvalidInformation = false;
              }
            }
            while (vSignonAttempt && vInvalidInformation);
            // Reached with valid input only. Either SSO or a password sign-on follows.
            if (vSignonAttempt)
            {
              boolean vLoginWithPassword = true;
              
              if (iSSOEnabled)
              {
                // The SSO connection comes from the shared net server instance, cast to
                // SecureAS400NetServer. The user id is then read from that connection. An
                // unconnected result raises LoginException, which re-prompts in GUI mode.
                iAS400 = ((SecureAS400NetServer)AbstractNetServer.getInstance()).ssoConnect(iSystem,iEnvironment,aIsGuiEnvironment,iCcsid);
                vLoginWithPassword = false;
                iUser = iAS400.getUserId();
                if (!iAS400.isConnected())
                  throw new javax.security.auth.login.LoginException("SSO login failed!");
              }
              
              // The password path repeats the VALIDATE setup: fresh object, CCSID, no library GUI,
              // and setters called only on change.
              if (vLoginWithPassword)
              {
                iAS400 = new SecureAS400();
                
                if (iCcsid != -1)
                  iAS400.setCcsid(iCcsid);
                
                iAS400.setGuiAvailable(false);
                
                if (!iAS400.getSystemName().equals(iSystem)) iAS400.setSystemName(iSystem);
                if (!iAS400.getUserId().equals(iUser)) iAS400.setUserId(iUser);
                
                iAS400.setPassword(iPassword);
              	// Here a failure to read the date is only logged, unlike the VALIDATE branch, so
              	// connection problems surface from validateSignon() instead.
              	try
                {
                  iPreviousSignonDate = iAS400.getPreviousSignonDate();
                  LogManager.logStartup("AS4", "PROMPT.PREV_SGNDT", "getPreviousSignonDate", DateTimeUtility.toString(iPreviousSignonDate, true));
                }
              	catch (Exception e) 
              	{
              	  LogManager.error("Eccezzione controllata - impossibile recuperare data ultimo login", e);
              	}
                iAS400.validateSignon();
              }
            }
            break;
          case CHANGE:
            LogManager.debug(LogManager.LOGGER.SESSION, "AS400ConnectorDataManager.validate - CHANGE");
            // Values from the change dialog. They persist across rounds of the inner loop below.
            String vOldPassword = "";
            String vNewPassword = "";
            String vConfirmPassword = "";
            boolean vChangeInformationInvalid = true;
            do
            {
              vCpd = new AS400ChangePasswordDialog(new Frame(), iSystem, iUser);
              vSignonAttempt = vCpd.prompt();
              if (vSignonAttempt)
              {
                vOldPassword     = vCpd.getOldPassword();
                vNewPassword     = vCpd.getNewPassword();
                vConfirmPassword = vCpd.getConfirmPassword();
                
                // Any empty field, including only the confirmation, shows S06. Then a mismatch
                // shows S07, then old over 128 shows S08, then new over 128 shows S09 with "128"
                // in place of %0.
                if (vOldPassword.equals("") || vNewPassword.equals("") || vConfirmPassword.equals(""))
                  JOptionPane.showMessageDialog(new Frame(), getMsg("S06"), getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);
                else if (!vNewPassword.equals(vConfirmPassword))
                  JOptionPane.showMessageDialog(new Frame(), getMsg("S07"), getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);
                else if (vOldPassword.length() > 128)
                  JOptionPane.showMessageDialog(new Frame(), getMsg("S08"), getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);
                else if (vNewPassword.length() > 128)
                  JOptionPane.showMessageDialog(new Frame(), getMsg("S09", "128"), getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);
                else
                  vChangeInformationInvalid = false;
              }
            }
            while (vSignonAttempt && vChangeInformationInvalid);
            if (vSignonAttempt)
            {
              // Built with only the system name. changePassword() supplies the old and new
              // passwords itself.
              iAS400 = new SecureAS400(iSystem);
              
              if (iCcsid != -1)
                iAS400.setCcsid(iCcsid);
              
              try
              {
                iAS400.setUserId(iUser);
              }
              catch (PropertyVetoException pve) {}
              iAS400.changePassword(vOldPassword, vNewPassword);
              // The new password is kept so getPassword() returns it. The state then becomes
              // FINISHED without a separate validateSignon().
              iPassword = vNewPassword;
            }
            break;
        }
        // A VALIDATE pass always sets this to true. A PROMPT or CHANGE pass leaves it false only
        // when its dialog was cancelled.
        if (vSignonAttempt)
        {
          vPwState = FINISHED;
        }
        else
          return VALIDATE_RESULT.USER_ANNULL;
      }
      catch (IOException exc)
      {
        if (aIsGuiEnvironment)
        {
          JOptionPane.showMessageDialog(new Frame(), getMsg("S10"), getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);
          vPwState = PROMPT;
        }
        else
          return VALIDATE_RESULT.IO_ERR;
      }
      catch (LoginException e)
      {
        if (aIsGuiEnvironment)
        {
          JOptionPane.showMessageDialog(new Frame(), e.getMessage(), getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);
          vPwState = PROMPT;
        }
        else
          return VALIDATE_RESULT.GENERIC_ERR;
      }
      catch (AS400SecurityException e)
      {
        // The state is updated only after the switch finishes, so it still reads CHANGE exactly
        // when the exception came from changePassword().
        if (vPwState == CHANGE)
        {
          String vMessage = null;
          int code = e.getReturnCode();
          // return codes of AS400SecurityException
          switch (code)
          {
            case AS400SecurityException.PASSWORD_CHANGE_REQUEST_NOT_VALID:
              vMessage = LangManager.getMsgDef("MSG.1219", "Cambio password non eseguito: nuova o vecchia password non fornite.");
              break;
            case AS400SecurityException.PASSWORD_ERROR:
              vMessage = LangManager.getMsgDef("MSG.1221", "Cambio password non eseguito: errore generico.");
              break;
            case AS400SecurityException.PASSWORD_EXPIRED:
              vMessage = LangManager.getMsgDef("MSG.1222", "Cambio password non eseguito: vecchia password scaduta.");
              break;
            case AS400SecurityException.PASSWORD_INCORRECT:
              vMessage = LangManager.getMsgDef("MSG.1223", "Cambio password non eseguito: vecchia password non corretta.");
              break;
            case AS400SecurityException.PASSWORD_INCORRECT_USERID_DISABLE:
              vMessage = LangManager.getMsgDef("MSG.1224", "Cambio password non eseguito: vecchia password non corretta. Il prossimo tentativo disabilitera' l'utente");
              break;
            case AS400SecurityException.PASSWORD_LENGTH_NOT_VALID:
              vMessage = LangManager.getMsgDef("MSG.1225", "Cambio password non eseguito: nuova password con lunghezza non valida.");
              break;
            case AS400SecurityException.PASSWORD_NEW_ADJACENT_DIGITS:
              vMessage = LangManager.getMsgDef("MSG.1226", "Cambio password non eseguito: nuova password con cifre adiacenti.");
              break;
            case AS400SecurityException.PASSWORD_NEW_CONSECUTIVE_REPEAT_CHARACTER:
              vMessage = LangManager.getMsgDef("MSG.1228", "Cambio password non eseguito: nuova password con caratteri ripetuti.");
              break;
            case AS400SecurityException.PASSWORD_NEW_DISALLOWED:
              vMessage = LangManager.getMsgDef("MSG.1229", "Cambio password non eseguito: nuova password non consentita.");
              break;
            case AS400SecurityException.PASSWORD_NEW_NO_ALPHABETIC:
              vMessage = LangManager.getMsgDef("MSG.1230", "Cambio password non eseguito: nuova password deve contenere almeno una lettera.");
              break;
            case AS400SecurityException.PASSWORD_NEW_NO_NUMERIC:
              vMessage = LangManager.getMsgDef("MSG.1231", "Cambio password non eseguito: nuova password deve contenere almeno una cifra.");
              break;
            case AS400SecurityException.PASSWORD_NEW_NOT_VALID:
              vMessage = LangManager.getMsgDef("MSG.1232", "Cambio password non eseguito: nuova password non valida.");
              break;
            case AS400SecurityException.PASSWORD_NEW_PREVIOUSLY_USED:
              vMessage = LangManager.getMsgDef("MSG.1233", "Cambio password non eseguito: nuova password già utilizzata.");
              break;
            case AS400SecurityException.PASSWORD_NEW_REPEAT_CHARACTER:
              vMessage = LangManager.getMsgDef("MSG.1234", "Cambio password non eseguito: nuova password contiene caratteri ripetuti.");
              break;
            case AS400SecurityException.PASSWORD_NEW_TOO_LONG:
              vMessage = LangManager.getMsgDef("MSG.1237", "Cambio password non eseguito: nuova password troppo lunga.");
              break;
            case AS400SecurityException.PASSWORD_NEW_TOO_SHORT:
              vMessage = LangManager.getMsgDef("MSG.1236", "Cambio password non eseguito: nuova password troppo corta.");
              break;
            case AS400SecurityException.PASSWORD_NEW_SAME_POSITION:
              vMessage = LangManager.getMsgDef("MSG.1235", "Cambio password non eseguito: nuova password contiene uno o più caratteri nelle stesse posizioni della password precedente.");
              break;
            case AS400SecurityException.PASSWORD_NEW_CHARACTER_NOT_VALID:
              vMessage = LangManager.getMsgDef("MSG.1227", "Cambio password non eseguito: nuova password con caratteri non validi.");
              break;
            case AS400SecurityException.PASSWORD_CHANGE_NOT_ALLOWED:
              vMessage = LangManager.getMsgDef("MSG.1220", "Cambio password non consentito.");
              break;
            default:
              vMessage = LangManager.getMsgDef("MSG.1238", "Cambio password non eseguito: nuova password non corretta.");
              break;
          }
          
          LogManager.error("Errore cambio password: ", e);
          if (aIsGuiEnvironment)
          {
            JOptionPane.showMessageDialog(new Frame(), vMessage, getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);
            // Staying in CHANGE reopens the change-password dialog, so the user can try another
            // new password.
            vPwState = CHANGE;
          }
          else
            return VALIDATE_RESULT.SECURITY_ERR;
        }
        else
        {
          // return codes of AS400SecurityException
          switch (e.getReturnCode())
          {
            // The sign-on rejected a password rule. GUI callers see the library message and go to
            // the change dialog.
            case AS400SecurityException.PASSWORD_CHANGE_REQUEST_NOT_VALID:
            case AS400SecurityException.PASSWORD_NEW_ADJACENT_DIGITS:
            case AS400SecurityException.PASSWORD_NEW_CONSECUTIVE_REPEAT_CHARACTER:
            case AS400SecurityException.PASSWORD_NEW_DISALLOWED:
            case AS400SecurityException.PASSWORD_NEW_NO_ALPHABETIC:
            case AS400SecurityException.PASSWORD_NEW_NO_NUMERIC:
            case AS400SecurityException.PASSWORD_NEW_NOT_VALID:
            case AS400SecurityException.PASSWORD_NEW_PREVIOUSLY_USED:
            case AS400SecurityException.PASSWORD_NEW_REPEAT_CHARACTER:
            case AS400SecurityException.PASSWORD_NEW_TOO_LONG:
            case AS400SecurityException.PASSWORD_NEW_TOO_SHORT:
            case AS400SecurityException.PASSWORD_NEW_USERID:
            case AS400SecurityException.PASSWORD_OLD_NOT_VALID:
            case AS400SecurityException.PASSWORD_NEW_SAME_POSITION:
            case AS400SecurityException.PASSWORD_NEW_CHARACTER_NOT_VALID:
              LogManager.error("Errore cambio password: ", e);
              if (aIsGuiEnvironment)
              {
                JOptionPane.showMessageDialog(new Frame(), e.getMessage(), getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);
                vPwState = CHANGE;
              }
              else
                return VALIDATE_RESULT.SECURITY_ERR;
              break;
            // Expired password: in GUI mode the user is asked whether to set a new one. Yes leads
            // to CHANGE, and No returns SECURITY_ERR.
            case AS400SecurityException.PASSWORD_EXPIRED:
              LogManager.error("Errore cambio password: ", e);
              if (aIsGuiEnvironment)
              {
                int vRes = JOptionPane.showConfirmDialog(new Frame(), getMsg("S11"), getMsg("WARNING"), JOptionPane.YES_NO_OPTION);
                if(vRes == JOptionPane.YES_OPTION)
                  vPwState = CHANGE;                
                else
                  return VALIDATE_RESULT.SECURITY_ERR;
              }
              else
                return VALIDATE_RESULT.SECURITY_ERR;
              break;
            // Wrong or invalid credentials, or a disabled or unknown user. GUI callers see the
            // library message and return to the sign-on dialog.
            case AS400SecurityException.PASSWORD_INCORRECT:
            case AS400SecurityException.PASSWORD_INCORRECT_USERID_DISABLE:
            case AS400SecurityException.PASSWORD_LENGTH_NOT_VALID:
            case AS400SecurityException.SIGNON_REQUEST_NOT_VALID:
            case AS400SecurityException.USERID_LENGTH_NOT_VALID:
            case AS400SecurityException.USERID_DISABLE:
            case AS400SecurityException.USERID_UNKNOWN:
            case AS400SecurityException.SIGNON_CHAR_NOT_VALID:
              LogManager.error("Errore connessione: ", e);
              if (aIsGuiEnvironment)
              {
                JOptionPane.showMessageDialog(new Frame(), e.getMessage(), getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);
                vPwState = PROMPT;
              }
              else
                return VALIDATE_RESULT.SECURITY_ERR;
              break;
              
            // General security and exit-program errors offer no retry. The message is shown in GUI
            // mode, then SECURITY_ERR is returned in both modes.
            case AS400SecurityException.SECURITY_GENERAL:
            case AS400SecurityException.EXIT_POINT_PROCESSING_ERROR:
            case AS400SecurityException.EXIT_PROGRAM_RESOLVE_ERROR:
            case AS400SecurityException.EXIT_PROGRAM_DENIED_REQUEST:
            case AS400SecurityException.EXIT_PROGRAM_CALL_ERROR:
              LogManager.error("Errore: ", e);
              if (aIsGuiEnvironment)
                JOptionPane.showMessageDialog(new Frame(), e.getMessage(), getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);
              return VALIDATE_RESULT.SECURITY_ERR;

            // Any other code returns SECURITY_ERR without logging or showing a message.
            default:
              return VALIDATE_RESULT.SECURITY_ERR;
          }
        }
      }
      catch (PropertyVetoException vExc)
      {
        return VALIDATE_RESULT.GENERIC_ERR;
      }
    }
    while (vPwState != FINISHED);
    // The dialog references are dropped before the collection hint, so both dialogs can be
    // reclaimed.
    vPd = null;
    vCpd = null;
    System.gc();
    return VALIDATE_RESULT.OK;
  }
  
  /**
   * Returns the date read during the latest VALIDATE pass or password PROMPT pass. Null if none
   * was read.
   */
  public synchronized GregorianCalendar getPreviousSignonDate()
  {
    return iPreviousSignonDate;
  }

  /**
   * Null before validate() runs. Otherwise the connection object from the most recent attempt.
   */
  public SecureAS400 getAS400() 
  {    
    return this.iAS400; 
  }
}
