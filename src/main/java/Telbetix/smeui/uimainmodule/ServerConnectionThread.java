/*
 * A background thread that keeps the client connected to a server, retrying every DELAY period
 * until it is stopped or gives up. Each pass creates a UILoocupClient when MainApplication has no
 * connected client: for the main server in modes 0 and 1, and for the backup server in other
 * modes. In mode 1 it also opens a second client to the backup controller. One failure counter
 * covers both attempts and is reset by any success; once it passes vMaxRetryConnection the loop
 * ends, and in mode 5 or batch runs the whole application is closed.
 */
package Telbetix.smeui.uimainmodule;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiserverside.businesscontinuity.BCBackupController;
import Telbetix.smeui.uiserverside.businesscontinuity.BCSingletonManager;
import Telbetix.smeui.uiserverside.nodes.UILoocupClient;

import java.io.IOException;

public class ServerConnectionThread extends Thread
{
	private String iMainServerIP;
	private int iMainServerPort;
	private String iBackupServerIP;
	private int iBackupServerPort;
	/**
	 * Captured from the static DELAY when the thread is built, so a later setDelay does not change
	 * the pause of a thread already created.
	 */
	private long iDelayTime;
	private int iClientMode;
	private boolean iAlive = true;
	/**
	 * Shared by every instance; Thread.sleep reads it as milliseconds, so the default is 10
	 * seconds.
	 */
	private static long DELAY = 10000;
	
	public ServerConnectionThread(int aClientMode, String aMainServerIP, int aMainServerPort, String aBackupServerIP, int aBackupServerPort)
	{
		super();
		iClientMode = aClientMode;
		iMainServerIP = aMainServerIP;
		iMainServerPort = aMainServerPort;
		iBackupServerIP = aBackupServerIP;
		iBackupServerPort = aBackupServerPort;
		iDelayTime = getDelay();
	}

	public ServerConnectionThread(int aClientMode, String aMainServerIP, int aMainServerPort)
	{
		super();
		iClientMode = aClientMode;
		iMainServerIP = aMainServerIP;
		iMainServerPort = aMainServerPort;
		iBackupServerIP = "";
		// With an empty backup address, any mode other than 0 or 1 ends run on its first pass.
		iBackupServerPort = -1;
		iDelayTime = getDelay();
	}
	
	public void run()
	{
		int vMaxRetryConnection = 20;
		int vCount = 0;
		while (iAlive)
		{
			// Try connect to main server if client not connected.
			if (MainApplication.getLoocupClient() == null || !MainApplication.getLoocupClient().isConnected())
			{
				try
				{
					String vClientCode = null;
					if (!StringUtility.isEmptyString(BCSingletonManager.BC_CLIENT_CODE))
					{
						vClientCode = BCSingletonManager.BC_CLIENT_CODE;
					}
					else
					{
						vClientCode = MainGuiFrame.getServerSessionID();
					}
					// Mode 1 = primary client, mode 0 = first connection.
					if (iClientMode == 1 || iClientMode == 0)
					{
						if (StringUtility.isEmptyString(iMainServerIP))
						{
							// Without a main address the thread returns at once, with no retries.
							return;
						}
						MainApplication.setLoocupClient(new UILoocupClient(vClientCode, MainGuiFrame.getFramePrincipale(), iMainServerIP, iMainServerPort));
					}
					else if (iBackupServerIP != null)
					{
						if (StringUtility.isEmptyString(iBackupServerIP))
						{
							return;
						}
						// Try connect to backup server if main client not connected.
						MainApplication.setLoocupClient(new UILoocupClient(vClientCode, MainGuiFrame.getFramePrincipale(), iBackupServerIP, iBackupServerPort));
					}
					if (MainApplication.getLoocupClient() != null && !MainApplication.getLoocupClient().isAlive())
					{
						// The client is started only if its thread is not already running.
						MainApplication.getLoocupClient().start();
					}
					vCount = 0;
					// After the first connection switch to primary client mode.
					if (iClientMode == 0)
					{
						iClientMode = 1;
						MainApplication.MODE = 1;
						MainApplication.CLIENT = true;
					}
				}
				catch (IOException exc)
				{
					if (iClientMode == 0)
					{
						// A failed first connection (mode 0) ends the thread immediately instead
						// of retrying.
						return;
					}
					vCount++;
				}
			}
			// Try connect to backup controller if backup ip is set and client not connected.
			if (StringUtility.isNotEmptyString(iBackupServerIP) && iClientMode == 1 && (MainApplication.getLoocupBackupClient() == null || !MainApplication.getLoocupBackupClient().isConnected()))
			{
				try
				{
					// The backup controller client uses the GUI user as its code and the fixed
					// controller port, not iBackupServerPort.
					MainApplication.setLoocupBackupClient(
						new UILoocupClient(MainGuiFrame.getUser(), MainGuiFrame.getFramePrincipale(), iBackupServerIP, 
						BCBackupController.BC_BACKUP_CONTROLLER_PORT));
					MainApplication.getLoocupBackupClient().start();
					vCount = 0;
				}
				catch (IOException exc)
				{
					vCount++;
				}
			}
			// Both attempts add to one counter, so with main and backup failing on every pass it
			// reaches 22 after 11 passes and the loop stops.
			if (vCount > vMaxRetryConnection)
			{
				if (MainApplication.MODE != 5 && !MainApplication.BATCH)
				{
					LogManager.warn(LogManager.LOGGER.ALL, "Tried to connect to server " + vMaxRetryConnection + " times. Application remain active but is not connected to server.");
				}
				else
				{
					LogManager.warn(LogManager.LOGGER.ALL, "Tried to connect to server " + vMaxRetryConnection + " times. Connection closed.");
					SessionManager.getInstance().closeApplication(true);
				}
				break;
			}
			try
			{
				sleep(iDelayTime);
			}
			catch (InterruptedException e)
			{
				// An interrupt only cuts the pause short; the loop checks iAlive again and
				// continues.
				continue;
			}
		}
	}
	
	public void stopThread()
	{
		// The loop reads this flag only at the start of each pass, so the thread ends after its
		// current attempt and sleep.
		iAlive = false;
	}
	
	public void setDelay(long aDelay)
	{
		// Changes the static value for threads built afterwards, not this thread's iDelayTime.
		DELAY = aDelay;
	}
	
	public static long getDelay()
	{
		return DELAY;
	}
}
