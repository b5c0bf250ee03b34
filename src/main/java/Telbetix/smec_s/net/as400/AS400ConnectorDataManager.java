/*
 * Signs a user on to an IBM i host through the IBM Toolbox for Java AS400 class, and keeps the
 * resulting connection object and sign-on data for the getters. validate runs a loop over the
 * states VALIDATE, PROMPT and CHANGE until it reaches FINISHED or returns. VALIDATE signs on
 * silently with the given credentials. PROMPT shows the sign-on dialog and signs on with a
 * password or through SSO. CHANGE shows the change-password dialog. Toolbox exceptions either move
 * the loop to another state, when a GUI is available, or end it with a VALIDATE_RESULT.
 * User-facing texts come from getMsg, which asks LangManager for a dictionary entry and falls back
 * to built-in tables chosen by locale country.
 */
package Telbetix.smec_s.net.as400;

import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.MainApplication;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;

import java.awt.Frame;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.security.auth.login.LoginException;
import javax.swing.JOptionPane;

public class AS400ConnectorDataManager
{
  /**
   * States of the loop in validate: FINISHED ends the loop, VALIDATE signs on without a dialog,
   * PROMPT opens the sign-on dialog and CHANGE opens the change-password dialog.
   */
  private static final int           FINISHED            = 0;
  private static final int           VALIDATE            = 1;
  private static final int           PROMPT              = 2;
  private static final int           CHANGE              = 3;

  /**
   * Outcomes of validate. OK is returned only when the loop reaches FINISHED. USER_ANNULL means a
   * dialog was cancelled. The error values come from the exception handlers in validate.
   */
  public enum VALIDATE_RESULT {
    OK, IO_ERR, SECURITY_ERR, GENERIC_ERR, USER_ANNULL
  };

  /**
   * Read once, when the class is initialised. If it is null, getDefaultMsg replaces it with the
   * JVM default locale on first use.
   */
  private static Locale iLocale = MainApplication.getLocalePreEnvChoiceMessage();

  /**
   * Built-in message tables, one row per code as {code, text}. Texts with %0 or %1 are filled in
   * by the three-argument getMsg.
   */
  private static String[][] STR_FR = { { "WARNING", "Attention!" }, { "OK", "OUI" }, { "CANCEL", "Annulle" }, { "S01", "Systhème pas saisi." }, { "S02", "Nom Utilisateur pas saisi." }, { "S03", "Mot de passe pas saisi." }, { "S04", "Nom utilisateur dépassant les 10 caractères permis." }, { "S05", "Le nouveau mot de passe dépasse les 128 caractères maximum permis." }, { "S06", "Nouveau Mot de passe pas saisi.." }, { "S07", "Nouveau mot de passe pas saisi dans le champ de confirmation." }, { "S08", "L'ancien mot de passe saisi dépasse les 128 caractères maximum permis" }, { "S09", "Le nouveau mot de passe dépasse les %0 caractères maximum permis." }, { "S10", "Le systhème saisi n'existe pas ou ne peut pas être rejoint." }, { "S11", "Le mot de passe est expiré. Vous en voulez insérer un autre? " }, { "S12", "Systhème" }, { "S13", "Utilisateur" }, { "S14", "Mot de passe" }, { "S15", "Environnements" }, { "S16", "Procédure d'identification" }, { "S17", "Change mot de passe dialogue" }, { "S18", "Change mot de passe pour l'utilisateur %0 sur le système %1" }, { "S19", "Ancien mot de passe" }, { "S20", "Nouveau mot de passe" }, { "S21", "Confirmation" }, { "S22", "SSO" }, { "S23", "Autentication SSO a échoué." }, { "S24", "Pour rendre permanent l'accès en SSO, enlever le nom utilisateur du link de Loocup." }, { "S25", "Ne pas montrer plus" }, { "S26", "Nouveau mot de passe contient invalide caractères!" }, { "S218", "Vous ne pouvez pas changer le mot de passe en cas de connexion par le SSO" }, { "", "" } };
  private static String[][] STR_ES = { { "WARNING", "Atención!" }, { "OK", "OK" }, { "CANCEL", "Annulla" }, { "S01", "Sistema faltante." }, { "S02", "Usuario faltante." }, { "S03", "Contraseña faltante." }, { "S04", "El nombre de usuario sobrepasa los 10 carácteres admitidos." }, { "S05", "La contraseña sobrepasa los 128 carácteres admitidos." }, { "S06", "Nueva contraseña faltante." }, { "S07", "La nueva contraseña no ha sido confirmada correctamente en el campo de confirmación." }, { "S08", "La vieja contraseña sobrepasa los 128 carácteres admitidos." }, { "S09", "La nueva contraseña sobrepasa los %0 carácteres admitidos." }, { "S10", "El sistema introducido no existe o no es alcanzable." }, { "S11", "La vieja contraseña es expirada. Quiere usted insertar una nueva?." }, { "S12", "Sistema" }, { "S13", "Usuario" }, { "S14", "Contraseña" }, { "S15", "Ambientes" }, { "S16", "Usuario logon" }, { "S17", "Cambia contraseña dialog" }, { "S18", "Cambia contraseña para usuario %0 en sistema %1" }, { "S19", "Vieja contraseña" }, { "S20", "Nueva contraseña" }, { "S21", "Confirma" }, { "S22", "SSO" }, { "S23", "Error de autenticación SSO." }, { "S24", "Para que el acceso a SSO sea permanente, quitar el nombre del usuario desde el link de Loocup." }, { "S25", "No mostrar más" }, { "S26", "La nueva contraseña contiene carbón no válido!" }, { "S218", "No se puede cambiar la contraseña si está conectado mediante SSO" }, { "", "" } };
  /**
   * English table, used for every locale whose country is not Italy, France or "ES", including
   * locales with no country.
   */
  private static String[][] STR_EN = { { "WARNING", "Warning message!" }, { "OK", "OK" }, { "CANCEL", "Cancel" }, { "S01", "Missing system." }, { "S02", "Missing user name." }, { "S03", "Missing password." }, { "S04", "User name exceeds 10 character length." }, { "S05", "New password exceeds 128 character length." }, { "S06", "Missing new password." }, { "S07", "Missing new password in confirm field." }, { "S08", "Old password exceeds 128 character length." }, { "S09", "New password exceeds %0 character length." }, { "S10", "System doesn't exist or isn't reachable." }, { "S11", "Old password is expired. Do you want to insert a new one?." }, { "S12", "System" }, { "S13", "User" }, { "S14", "Password" }, { "S15", "Environment" }, { "S16", "Signon dialog" }, { "S17", "Change password dialog" }, { "S18", "Change password for user %0 on system %1" }, { "S19", "Old password" }, { "S20", "New password" }, { "S21", "Confirm" }, { "S22", "SSO" }, { "S23", "SSO autentication failed." }, { "S24", "To make SSO access permanent, please remove the user name from Loocup link." }, { "S25", "Never show again" }, { "S26", "New password contains invalid char!" }, { "S218", "You can't change password if connected by SSO" }, { "", "" } };
  private static String[][] STR_IT = { { "WARNING", "Attenzione!" }, { "OK", "OK" }, { "CANCEL", "Annulla" }, { "S01", "Sistema non immesso." }, { "S02", "Utente non immesso." }, { "S03", "Password non immessa." }, { "S04", "Nome utente più lungo dei 10 caratteri consentiti." }, { "S05", "La password eccede i 128 caratteri massimi consentiti." }, { "S06", "La nuova password non è stata immessa.." }, { "S07", "La nuova password non è stata correttamente confermata nel campo di conferma.." }, { "S08", "La vecchia password immessa eccede i 128 caratteri massimi consentiti." }, { "S09", "La nuova password eccede i %0 caratteri massimi consentiti." }, { "S10", "Il sistema immesso non esiste o non è raggiungibile." }, { "S11", "La password è scaduta. Vuoi inserirne una nuova?." }, { "S12", "Sistema" }, { "S13", "Utente" }, { "S14", "Password" }, { "S15", "Ambiente" }, { "S16", "Signon dialog" }, { "S17", "Dialog cambiamento password" }, { "S18", "Modifica password per utente %0 su sistema %1" }, { "S19", "Password vecchia" }, { "S20", "Password nuova " }, { "S21", "Conferma" }, { "S22", "SSO" }, { "S23", "Autenticazione SSO non riuscita." }, { "S24", "Per rendere permanente l'accesso in SSO, rimuovere il nome utente dal link di Loocup." }, { "S25", "Non mostrare piu'" }, { "S26", "La nuova password contiene caratteri non validi!" }, { "S218", "Non è possibile cambiare password se connessi in SSO" }, { "", "" } };

  /**
   * The credentials and options from the last call to validate. Null arguments are stored as empty
   * strings, and the dialogs may overwrite them, so the getters return what was actually used.
   */
  private String                     iSystem             = null;
  private String                     iUser               = null;
  private String                     iPassword           = null;
  private String                     iEnvironment        = null;
  private Boolean                    iSSOEnabled         = null;
  /**
   * Assigned before the sign-on is checked, so after a failed validate it can hold the object of
   * the failed attempt.
   */
  private AS400                      iAS400              = null;
  private GregorianCalendar          iLastConnection;
  private GregorianCalendar          iPreviousSignonDate;
  /**
   * -1 means no CCSID is set on the AS400 objects, leaving the toolbox default in place.
   */
  private int                        iCcsid              = -1;

  /**
   * The CCSID given here is applied to every AS400 object that validate creates, unless it is -1.
   */
  public AS400ConnectorDataManager(int aCcsid)
  {
    iCcsid = aCcsid;
  }

  /**
   * Same as the three-argument form, but with no %1 substitution.
   */
  static String getMsg(String aCode, String aStr0)
  {
    return getMsg(aCode, aStr0, null);
  }

  /**
   * Looks up the text for aCode, then substitutes %0 and %1 through StringUtility.replaceOnce,
   * skipping a null argument. For example, getMsg("S09", "128") in an English locale, with no
   * dictionary override, gives "New password exceeds 128 character length.".
   */
  static String getMsg(String aCode, String aStr0, String aStr1)
  {
    String vMsg = getMsg(aCode);
    if (aStr0 != null) vMsg = StringUtility.replaceOnce(vMsg, "%0", aStr0);
    if (aStr1 != null) vMsg = StringUtility.replaceOnce(vMsg, "%1", aStr1);
    return vMsg;
  }

  /**
   * WARNING, OK and CANCEL map to dictionary keys SGO.0027, SGO.0028 and SGO.0029. Any other code
   * drops its first character and gets the prefix "SGO.00", so "S01" becomes "SGO.0001" and "S218"
   * becomes "SGO.00218". The built-in text is passed as the dictionary default. aCode must have at
   * least one character, or substring(1) throws.
   */
  public static String getMsg(String aCode)
  {
    String vMsg = null;
    // Controllo se il customer offre un value nel dizionario
    if ("WARNING".equals(aCode))
    {
      vMsg = LangManager.getMsgDef("SGO.0027", getDefaultMsg(aCode));
    }
    else if ("OK".equals(aCode))
    {
      vMsg = LangManager.getMsgDef("SGO.0028", getDefaultMsg(aCode));
    }
    else if ("CANCEL".equals(aCode))
    {
      vMsg = LangManager.getMsgDef("SGO.0029", getDefaultMsg(aCode));
    }
    else
    {
      vMsg = LangManager.getMsgDef("SGO.00" + aCode.substring(1), getDefaultMsg(aCode));
    }

    // When LangManager yields null, the built-in text is computed again and returned.
    if (vMsg != null) return vMsg;

    // Altrimenti devo recuperarlo dai value di default
    vMsg = getDefaultMsg(aCode);
    return vMsg;
  }

  /**
   * Picks a table by the locale's country, not its language, then scans it for a row whose code
   * equals aCode. For example, Locale("it", "CH") has country CH and gets English. The result is
   * "" when no row matches.
   */
  public static String getDefaultMsg(String aCode)
  {
    String vMsg = "";

    // Caches the default locale in the static field, so every later call uses the same table.
    if (iLocale == null) iLocale = Locale.getDefault();

    if (Locale.ITALY.getCountry().equals(iLocale.getCountry()))
    {
      for (int i = 0; i < STR_IT.length; i++)
      {
        if (aCode.equals(STR_IT[i][0]))
        {
          vMsg = STR_IT[i][1];
          return vMsg;
        }
      }
    }
    else if (Locale.FRANCE.getCountry().equals(iLocale.getCountry()))
    {
      for (int i = 0; i < STR_FR.length; i++)
      {
        if (aCode.equals(STR_FR[i][0]))
        {
          vMsg = STR_FR[i][1];
          return vMsg;
        }
      }
    }
    else if ("ES".equals(iLocale.getCountry()))
    {
      for (int i = 0; i < STR_ES.length; i++)
      {
        if (aCode.equals(STR_ES[i][0]))
        {
          vMsg = STR_ES[i][1];
          return vMsg;
        }
      }
    }
    else
    {
      for (int i = 0; i < STR_EN.length; i++)
      {
        if (aCode.equals(STR_EN[i][0]))
        {
          vMsg = STR_EN[i][1];
          break;
        }
      }
    }

    return vMsg;
  }

  public String getSystem()
  {
    return iSystem;
  }

  public String getUSer()
  {
    return iUser;
  }

  /**
   * After a successful password change in validate, this returns the new password rather than the
   * one originally given.
   */
  public String getPassword()
  {
    return iPassword;
  }

  public String getEnvironment()
  {
    return iEnvironment;
  }
  
  /**
   * Returns whatever validate received, or whatever the sign-on dialog reported. Before validate,
   * or when validate got null and no dialog was shown, this is null.
   */
  public Boolean isSSOEnabled()
  {
    return iSSOEnabled;
  }

  /**
   * Runs the sign-on state machine. It starts in VALIDATE, or in PROMPT when a GUI is available
   * and credentials are missing. Each pass runs one state. If a state completes without
   * cancellation, the loop ends with OK. An exception either sets the next state and repeats the
   * loop (GUI only), or returns an error. aIsGuiEnvironment decides whether dialogs and message
   * boxes may be shown at all.
   */
  public VALIDATE_RESULT validate(String aSystem, String aUser, String aPassword, String aEnvironment, boolean aIsGuiEnvironment, Boolean aIsSSOEnabled)
  {
    iSystem = aSystem != null ? aSystem : "";
    iUser = aUser != null ? aUser : "";
    iPassword = aPassword != null ? aPassword : "";
    iEnvironment = aEnvironment != null ? aEnvironment : "";
    iSSOEnabled = aIsSSOEnabled;

    // The password is written only as a mask, while system, user and environment appear in clear
    // in the debug log.
    LogManager.debug(LogManager.LOGGER.SESSION, "AS400ConnectorDataManager.validate( " + iSystem + ", " + iUser + ", " + (iPassword == null ? "NULL" : "*****") + ", " + aEnvironment + ", " + (aIsGuiEnvironment ? "INT" : "BCH") + ", " + aIsSSOEnabled + " )");

    int vPwState = VALIDATE;
    // Only a GUI run goes straight to the dialog. A batch run with an empty field still tries
    // VALIDATE, so the toolbox error reports the problem. For example, batch mode with an empty
    // password starts in VALIDATE, and the resulting security error returns SECURITY_ERR.
    if ((iSystem.length() == 0 || iUser.length() == 0 || iPassword.length() == 0) && aIsGuiEnvironment) vPwState = PROMPT;

    AS400PasswordDialog vPd = null;
    AS400ChangePasswordDialog vCpd = null;
    boolean vSignonAttempt = false;

    // This is a static toolbox setting, so it affects every AS400 object in the JVM, not only the
    // ones created here.
    AS400.setPasswordExpirationWarningDays(-1);

    // A continue inside the catch blocks jumps to the while condition. Because those handlers set
    // a state other than FINISHED, the loop runs again in that state.
    do
    {
      LogManager.debug(LogManager.LOGGER.SESSION, "AS400ConnectorDataManager.validate - start validation loop");

      try
      {
        switch (vPwState)
        {
          case VALIDATE:
            LogManager.debug(LogManager.LOGGER.SESSION, "AS400ConnectorDataManager.validate - VALIDATE");

            // Set so that, when this state finishes without an exception, the check after the
            // switch moves to FINISHED.
            vSignonAttempt = true;

            // strip "." from system names like 192.168.0.[...]
            if (StringUtility.isNotEmptyString(iSystem) && iSystem.endsWith(".") && StringUtility.isValidAsIP(iSystem.substring(0, iSystem.length() - 1)))
            {
              iSystem = iSystem.substring(0, iSystem.length() - 1);
            }

            // A new AS400 object is built for each attempt. Turning off the toolbox GUI keeps it
            // from showing its own prompts, so all interaction goes through this class's dialogs.
            iAS400 = new AS400();
            if (iCcsid != -1) iAS400.setCcsid(iCcsid);
            iAS400.setGuiAvailable(false);
            if (!iAS400.getSystemName().equals(iSystem)) iAS400.setSystemName(iSystem);
            if (!iAS400.getUserId().equals(iUser)) iAS400.setUserId(iUser);
            iAS400.setPassword(iPassword);
            // Optional system properties override individual service ports. A value that is not a
            // number makes Integer.parseInt throw NumberFormatException, which none of the catch
            // clauses handle, so it propagates out of validate.
            if (System.getProperty("Telbetix.smec_s.net.port.central") != null) iAS400.setServicePort(AS400.CENTRAL, Integer.parseInt(System.getProperty("Telbetix.smec_s.net.port.central")));
            if (System.getProperty("Telbetix.smec_s.net.port.database") != null) iAS400.setServicePort(AS400.DATABASE, Integer.parseInt(System.getProperty("Telbetix.smec_s.net.port.database")));
            if (System.getProperty("Telbetix.smec_s.net.port.dataqueue") != null) iAS400.setServicePort(AS400.DATAQUEUE, Integer.parseInt(System.getProperty("Telbetix.smec_s.net.port.dataqueue")));
            if (System.getProperty("Telbetix.smec_s.net.port.file") != null) iAS400.setServicePort(AS400.FILE, Integer.parseInt(System.getProperty("Telbetix.smec_s.net.port.file")));
            if (System.getProperty("Telbetix.smec_s.net.port.command") != null) iAS400.setServicePort(AS400.COMMAND, Integer.parseInt(System.getProperty("Telbetix.smec_s.net.port.command")));
            if (System.getProperty("Telbetix.smec_s.net.port.signon") != null) iAS400.setServicePort(AS400.SIGNON, Integer.parseInt(System.getProperty("Telbetix.smec_s.net.port.signon")));

            LogManager.debug(LogManager.LOGGER.SESSION, "AS400ConnectorDataManager.validate - validateSignon");

            if ( iAS400.validateSignon() )
            {
              // Failing to read the previous sign-on date is only logged, so it does not fail the
              // sign-on.
              try
              {
                iPreviousSignonDate = iAS400.getPreviousSignonDate();
                LogManager.logStartup("AS4", "PREV_SGNDT", "getPreviousSignonDate", DateTimeUtility.toString(iPreviousSignonDate, false));
              }
              catch(Exception e)
              {
               LogManager.error("Eccezzione controllata - impossibile recuperare data ultimo login", e);
              }
              
            }
            
            LogManager.logStartup("AS4", "VLD_SGN", "validateSignon", "SISTEMA:" + iSystem + " utente:" + iUser + " ENV:" + aEnvironment);
            break;

          case PROMPT:
            LogManager.debug(LogManager.LOGGER.SESSION, "AS400ConnectorDataManager.validate - PROMPT");

            // Shows the sign-on dialog again until the entries pass the checks below or the user
            // cancels. The checks run in this order: empty system, SSO (which skips the user and
            // password checks), empty user, empty password, user longer than 10, password longer
            // than 128. For example, an 11-character user gets S04 and the dialog reopens.
            boolean vInvalidInformation = true;
            do
            {
              vPd = new AS400PasswordDialog(new Frame(), iSystem, iUser, iPassword, iEnvironment, iSSOEnabled );
              vSignonAttempt = vPd.prompt();
              if ( vSignonAttempt )
              {
                iSystem = vPd.getSystemName().trim();
                
                // strip "." from system names like 192.168.0.[...]
                if (StringUtility.isNotEmptyString(iSystem) && iSystem.endsWith(".") && StringUtility.isValidAsIP(iSystem.substring(0, iSystem.length() - 1)))
                {
                  iSystem = iSystem.substring(0, iSystem.length() - 1);
                }
                
                // The user id is trimmed and upper-cased, but the password is taken exactly as
                // typed.
                iUser = vPd.getUserId().trim().toUpperCase();
                iPassword = vPd.getPassword();
                iEnvironment = vPd.getEnvironment();
                iSSOEnabled = vPd.getSSOEnabled();

                if (iSystem.equals(""))
                {
                  JOptionPane.showMessageDialog(new Frame(), getMsg("S01"), getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);
                }
                else if (iSSOEnabled)
                {
                  vInvalidInformation = false;
                }
                else if (iUser.equals(""))
                {
                  JOptionPane.showMessageDialog(new Frame(), getMsg("S02"), getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);
                }
                else if (iPassword.equals(""))
                {
                  JOptionPane.showMessageDialog(new Frame(), getMsg("S03"), getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);
                }
                else if (iUser.length() > 10)
                {
                  JOptionPane.showMessageDialog(new Frame(), getMsg("S04"), getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);
                }
                else if (iPassword.length() > 128)
                {
                  JOptionPane.showMessageDialog(new Frame(), getMsg("S05"), getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);
                }
                else
                {
                  vInvalidInformation = false;
                }
              }
            }
            while (vSignonAttempt && vInvalidInformation);

            // Reached only when the dialog was confirmed with entries that passed the checks. A
            // cancel skips this, and the state then ends with USER_ANNULL.
            if (vSignonAttempt)
            {
              boolean vLoginWithPassword = true;

              //
              // Accedo con SSO
              //
              if ( iSSOEnabled )
              {
                vLoginWithPassword = false;
                // SSO sign-on is delegated to the singleton AbstractNetServer instance, cast to
                // AS400NetServer. The user id is then taken from the connection it returns. A
                // connection that is not connected raises LoginException, which the handler below
                // turns into another prompt.
                iAS400 = ((AS400NetServer) AbstractNetServer.getInstance()).ssoConnect(iSystem, iEnvironment, aIsGuiEnvironment, iCcsid);
                iUser = iAS400.getUserId();
                if ( ! iAS400.isConnected() )
                  throw new LoginException( "SSO login failed!" );
              }

              //
              // Accedo con password
              //
              if (vLoginWithPassword)
              {
                // Builds the password connection the same way as the VALIDATE state, except that
                // the service-port system properties are not applied here.
                iAS400 = new AS400();
                if (iCcsid != -1) iAS400.setCcsid(iCcsid);
                iAS400.setGuiAvailable(false);
                if (!iAS400.getSystemName().equals(iSystem)) iAS400.setSystemName(iSystem);
                if (!iAS400.getUserId().equals(iUser)) iAS400.setUserId(iUser);
                iAS400.setPassword(iPassword);

                if (iAS400.validateSignon())
                {
                  try
                  {
                    iPreviousSignonDate = iAS400.getPreviousSignonDate();
                    LogManager.logStartup("AS4", "PROMPT.PREV_SGNDT", "getPreviousSignonDate", DateTimeUtility.toString(iPreviousSignonDate, true));
                  }
                  catch(Exception e)
                  {
                   LogManager.error("Eccezzione controllata - impossibile recuperare data ultimo login", e);
                  }
                }
              }
            }
            break;

          case CHANGE:
            LogManager.debug(LogManager.LOGGER.SESSION, "AS400ConnectorDataManager.validate - CHANGE");

            String vOldPassword = "";
            String vNewPassword = "";
            String vConfirmPassword = "";
            boolean vChangeInformationInvalid = true;
            // Shows the change-password dialog again until the entries pass the checks or the user
            // cancels. The checks are: any field empty (S06), new and confirm differ (S07), old
            // longer than 128 (S08), new longer than 128 (S09). For example, a 129-character new
            // password shows S09 with %0 replaced by 128.
            do
            {
              vCpd = new AS400ChangePasswordDialog(new Frame(), iSystem, iUser);
              vSignonAttempt = vCpd.prompt();
              if (vSignonAttempt)
              {
                vOldPassword = vCpd.getOldPassword();
                vNewPassword = vCpd.getNewPassword();
                vConfirmPassword = vCpd.getConfirmPassword();
                if (vOldPassword.equals("") || vNewPassword.equals("") || vConfirmPassword.equals(""))
                {
                  JOptionPane.showMessageDialog(new Frame(), getMsg("S06"), getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);
                }
                else if (!vNewPassword.equals(vConfirmPassword))
                {
                  JOptionPane.showMessageDialog(new Frame(), getMsg("S07"), getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);

                }
                else if (vOldPassword.length() > 128)
                {
                  JOptionPane.showMessageDialog(new Frame(), getMsg("S08"), getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);
                }
                else if (vNewPassword.length() > 128)
                {
                  int i = 128;
                  JOptionPane.showMessageDialog(new Frame(), getMsg("S09", "" + i), getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);
                }
                else
                {
                  vChangeInformationInvalid = false;
                }
              }
            }
            while (vSignonAttempt && vChangeInformationInvalid);

            if (vSignonAttempt)
            {
              // This connection is used only to change the password. On success the state ends
              // FINISHED without a new validateSignon, and iAS400 is left holding this object.
              iAS400 = new AS400(iSystem);
              if (iCcsid != -1) iAS400.setCcsid(iCcsid);
              try
              {
                iAS400.setUserId(iUser);
              }
              catch (java.beans.PropertyVetoException noPropSub)
              {
                // never happens
              }
              // If the host rejects the change, changePassword throws AS400SecurityException.
              // vPwState is still CHANGE at that point, so the handler below takes the
              // change-specific branch.
              iAS400.changePassword(vOldPassword, vNewPassword);
              // Only now does iPassword take the new value, so a rejected change leaves the old
              // password in place.
              iPassword = vNewPassword;
            }
            break;
        }

        // vSignonAttempt is false only when a dialog was cancelled, because the VALIDATE state
        // sets it true unconditionally.
        if (vSignonAttempt)
        {
          vPwState = FINISHED;
        }
        else
        {
          return VALIDATE_RESULT.USER_ANNULL;
        }
      }
      catch (IOException e)
      {
        // Host unreachable or I/O failure. With a GUI, S10 is shown and the sign-on dialog
        // reopens. Without a GUI, IO_ERR is returned.
        if (aIsGuiEnvironment)
        {
          JOptionPane.showMessageDialog(new Frame(), getMsg("S10"), getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);
          vPwState = PROMPT;
          continue;
        }
        return VALIDATE_RESULT.IO_ERR;
      }
      catch (LoginException exc)
      {
        //
        // SSO autentication failed
        //
        if (aIsGuiEnvironment)
        {
          // For SSO failures this shows the message given to the LoginException, not a table text.
          JOptionPane.showMessageDialog(new Frame(), exc.getMessage(), getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);
          vPwState = PROMPT;
          continue;
        }
        return VALIDATE_RESULT.GENERIC_ERR;
      }
      catch (AS400SecurityException e)
      {
        // vPwState still holds the state that threw the exception, because it changes to FINISHED
        // only after the switch. A CHANGE failure is mapped to a dictionary message with an
        // Italian default. With a GUI, the message is shown and the change dialog reopens.
        if (vPwState == CHANGE)
        {
          String vMessage = null;
          switch (e.getReturnCode())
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

            // Return codes not listed above fall back to MSG.1238.
            default:
              vMessage = LangManager.getMsgDef("MSG.1238", "Cambio password non eseguito: nuova password non corretta.");
              break;

          }
          LogManager.error("Errore cambio password: ", e);
          if (aIsGuiEnvironment)
          {
            JOptionPane.showMessageDialog(new Frame(), vMessage, getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);
            vPwState = CHANGE;
            continue;
          }
          return VALIDATE_RESULT.SECURITY_ERR;
        }

        // Failures from VALIDATE or PROMPT. Codes about the new password send the user to the
        // change dialog. An expired password asks S11 first. Credential errors reopen the sign-on
        // dialog. General and exit-program errors end with SECURITY_ERR even when a GUI is
        // available. Any other code returns SECURITY_ERR with no message.
        switch (e.getReturnCode())
        {
        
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
              // The change dialog uses iSystem and iUser as they stood at the failed attempt, so
              // the user does not retype them.
              vPwState = CHANGE;
              continue;
            }
            return VALIDATE_RESULT.SECURITY_ERR;

          case AS400SecurityException.PASSWORD_EXPIRED:
            LogManager.error("Errore cambio password: ", e);
            if (aIsGuiEnvironment)
            {
              // Only a YES answer continues into CHANGE. NO or closing the box returns
              // SECURITY_ERR.
              int vRes = JOptionPane.showConfirmDialog(new Frame(), getMsg("S11"), getMsg("WARNING"), JOptionPane.YES_NO_OPTION);
              if (vRes == JOptionPane.YES_OPTION)
              {
                vPwState = CHANGE;
                continue;
              }
              return VALIDATE_RESULT.SECURITY_ERR;
            }
            return VALIDATE_RESULT.SECURITY_ERR;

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
              // Reopens the sign-on dialog prefilled with the current system, user, password and
              // environment.
              vPwState = PROMPT;
              continue;
            }
            return VALIDATE_RESULT.SECURITY_ERR;

          case AS400SecurityException.SECURITY_GENERAL:
          case AS400SecurityException.EXIT_POINT_PROCESSING_ERROR:
          case AS400SecurityException.EXIT_PROGRAM_RESOLVE_ERROR:
          case AS400SecurityException.EXIT_PROGRAM_DENIED_REQUEST:
          case AS400SecurityException.EXIT_PROGRAM_CALL_ERROR:
            LogManager.error("Errore: ", e);
            if (aIsGuiEnvironment)
            {
              // The message is shown, but the method still ends here, so a GUI user gets no retry
              // for these codes.
              JOptionPane.showMessageDialog(new Frame(), e.getMessage(), getMsg("WARNING"), JOptionPane.WARNING_MESSAGE);
            }
            return VALIDATE_RESULT.SECURITY_ERR;

          default:
            return VALIDATE_RESULT.SECURITY_ERR;
        }
      }
      catch (PropertyVetoException vExc)
      {
        // Comes from the toolbox property setters. It ends validate with no message, even when a
        // GUI is available.
        return VALIDATE_RESULT.GENERIC_ERR;
      }
    }
    while (vPwState != FINISHED);

    // Drops the dialog references and asks the JVM for a garbage collection before reporting
    // success.
    vPd = null;
    vCpd = null;
    System.gc();
    
    return VALIDATE_RESULT.OK;
  }

  /**
   * Holds the date read after the last successful validateSignon. It is null until one is read,
   * and it keeps its old value when reading the date fails.
   */
  public synchronized GregorianCalendar getPreviousSignonDate()
  {
    return iPreviousSignonDate;
  }

  /**
   * Returns the connection from the last attempt. That is the SSO connection after an SSO sign-on,
   * or the object used for changePassword after a password change.
   */
  public AS400 getAS400()
  {
    return iAS400;
  }
}
