package Telbetix.smec_s.net;

import Telbetix.smec_s.utility.LogLoocup;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import java.util.TimerTask;

/**
 * Task periodico che verifica con un ping al server
 * le connessioni delle sessioni locali.
 */
public class UITimerFunTask extends TimerTask
{
	/** Timeout del ping in millisecondi */
	private static final int PING_TIMEOUT = 10000;

	@Override
	public void run()
	{
		// Everything is caught, because an exception escaping run() stops the Timer thread and
		// every later run.
		try
		{
			String[] vClientsSessionID = SessionManager.getInstance().getClientsSessionID();
			// No sessions means nothing to check.
			if (vClientsSessionID == null)
				return;
			for (int j = 0; j < vClientsSessionID.length; j++)
			{
				if (SessionManager.getInstance().isRemoteSessionID(vClientsSessionID[j]))
					continue;
				LoocupSession ls = SessionManager.getInstance().getSession(vClientsSessionID[j]);
				// Only local, connected sessions with a connection object are pinged.
				if (ls == null || ls.isLoocupRemoteResourceSession() || ls.getConnectionObject() == null || !ls.isConnected())
					continue;
				// A failed ping is only logged; the session is left as it is.
				if (!ls.getNetServer().pingServer(vClientsSessionID[j], PING_TIMEOUT))
					LogLoocup.log(LogManager.LOGGER.QUE, LogManager.T_ERR, "F1", "UITimerFunTask", vClientsSessionID[j], "", "Ping al server fallito.");
			}
		}
		catch (Throwable tExc)
		{
			LogManager.error(tExc);
		}
	}
}
