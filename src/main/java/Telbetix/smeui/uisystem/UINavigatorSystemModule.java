/*
 * Opens a system-management view for the current session's system. All work happens in the
 * constructor, and it does nothing unless the session is connected. It resolves the session's
 * system name to a host name, or to an empty string when resolution fails or only an IP comes
 * back. It then runs "cwblogon" twice, first with "/c" and then with the session user and
 * password. Finally it launches one external program picked by the function code, passing the
 * resolved name as its only argument.
 */
package Telbetix.smeui.uisystem;

import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.RunProgram;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JOptionPane;

public class UINavigatorSystemModule {

    /**
     * Resolved host name handed to every external program; empty when lookup failed or only an IP
     * was obtained.
     */
    private String iSysName = null;

    public UINavigatorSystemModule(MainGuiFrame aFrame, UIFunInputStructure aFunInput) {
        // When not connected, the method returns before any lookup, so no program is ever
        // launched.
        if (!MainGuiFrame.isAS400Connected())
            return;

        try {
			String vConnSysName = AbstractNetServer.getInstance().getSystem(MainGuiFrame.getClientSessionID());
			// Looks the system up and then asks for its host name; if no name comes back,
			// getHostName returns the textual IP, which the check below blanks.
			InetAddress vInetAdd = InetAddress.getByName(vConnSysName);
			iSysName = vInetAdd.getHostName();
        } catch (UnknownHostException uhe) {
			iSysName = "";
		}
		
		if (StringUtility.isValidAsIP(iSysName))
			iSysName = "";

		try {
			// The "/c" call runs before the call with credentials; a failure in either is only
			// logged and does not stop the launch step.
			RunProgram.run("cwblogon", new String[]{iSysName, "/c"}, true);
			RunProgram.run("cwblogon", new String[]{iSysName, "/u", MainGuiFrame.getUser(), "/p", MainGuiFrame.getPassword()}, true);
		} catch (Exception exc) {
			LogManager.logSYSOUT("Problemi nel set utente in Operation Navigator");
		}

        try {
            if (iSysName != null) {
				String vFunzione = aFunInput.getFunzione();
				// Codes match ignoring case; an unrecognised code launches nothing, and any
				// exception, including a null code, ends in the error dialog.
				if (vFunzione.equalsIgnoreCase("SPF")) {
					showSpoolFiles();
				} else if (vFunzione.equalsIgnoreCase("PRT")) {
					showPrinters();
				} else if (vFunzione.equalsIgnoreCase("MSG")) {
					showMessages();
				} else if (vFunzione.equalsIgnoreCase("JOB")) {
					showJobs();
				}
			}
        } catch (Exception exc) {
            JOptionPane.showMessageDialog(aFrame, LangManager.getMessage("MSG.0203"), LangManager.getMessage("MSG.0002"), JOptionPane.ERROR_MESSAGE);
        }
    }

    private void showSpoolFiles() throws Exception {
		RunProgram.run("wrksplf", new String[]{iSysName}, false);
    }

    private void showPrinters() throws Exception {
		RunProgram.run("wrkprt", new String[]{iSysName}, false);
    }

    private void showMessages() throws Exception {
		RunProgram.run("wrkmsg", new String[]{iSysName}, false);
    }

    private void showJobs() throws Exception {
		RunProgram.run("wrkusrj", new String[]{iSysName}, false);
    }

}
