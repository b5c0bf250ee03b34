package Telbetix.smec_s.net.as400;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.SystemUtils;

import java.io.File;
import java.net.InetAddress;

/**
 * Utilita' per l'accesso Kerberos (SSO) all'AS400.
 */
public class KerberosUtility {

	/** true se esiste la configurazione krb5.conf nella cartella Kerberos dell'installazione. */
	public static boolean checkKrb5Conf() {
		// Only the existence of the file is checked, not its content.
		File f = new File(SystemUtils.USER_DIR + File.separator + KerberosConnManager.KRB_REMOTE_FOLDER + KerberosConnManager.KRB_CONF_FILE_NAME);
		return f.exists();
	}

	/** Nome completo del sistema, come richiesto dal ticket Kerberos; il nome dato se non risolto. */
	public static String getCanonicalHostName(String aSystem) {
		// A null system gives null without a lookup.
		if (aSystem == null)
			return null;
		try {
			// The name lookup can block. If the full name cannot be found, the textual IP address
			// is returned.
			return InetAddress.getByName(aSystem).getCanonicalHostName();
		} catch (Exception exc) {
			// On failure the error is logged and the given name is returned, so the caller still
			// has a name to use.
			LogManager.error("Nome del sistema " + aSystem + " non risolto", exc);
			return aSystem;
		}
	}
}
