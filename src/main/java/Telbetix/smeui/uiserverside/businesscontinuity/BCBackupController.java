/*
 * Runs the backup-site controller. It reads BCBackupController.cfg, keeps one node connection to
 * the primary server and one to the backup server alive through a polling thread, and decides what
 * client nodes and servers are told when the primary server is unreachable. main sets up logging
 * and a default session, starts the controller, then launches BCProcessController.exe with this
 * process's PID and a temporary lock file. closeOperations deletes that file on shutdown or Quit.
 * switchToBackup tells all clients to switch, stops the primary servers, then starts the backup
 * server executable. It can aim that executable at the primary AS400 if that AS400 still answers a
 * ping.
 */
package Telbetix.smeui.uiserverside.businesscontinuity;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.IniFileManager;
import Telbetix.smec_s.utility.JarLoader;
import Telbetix.smec_s.utility.RunProgram;
import Telbetix.smec_s.utility.SystemOutRedirectToLog4j;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiserverside.nodes.NodeServer;

import com.ibm.as400.access.AS400JPing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.PropertyConfigurator;

public class BCBackupController extends NodeServer
{
	public static final String BACKUP_NODE = "BACKUP_NODE";
	
	/**
	 * Porta di ascolto del BCBackupController
	 */
	public static int BC_BACKUP_CONTROLLER_PORT = 9998;
	
	/**
	 * Replaced by BCBackupConnectionThread whenever it is null or reports it is not connected, so
	 * the object behind this field can change between reads.
	 */
	private BCBackupNodeToPrimaryServer iBCBackupNodeToPrimaryServer = null;
	
	private BCBackupNodeToBackupServer iBCBackupNodeToBackupServer = null;

	/**
	 * These fields are filled from the Primary section of the config file. A port that is missing
	 * or not a valid integer falls back to DEFAULT_PORT, because Integer.parseInt throws
	 * NumberFormatException on null as well.
	 */
	public String iPrimaryServerIP = null;
	
	public int iPrimaryServerPort = 0;
	
	public String iPrimaryAS400Address = null;
	
	public String iPrimaryAS400User = null;

	public String iPrimaryAS400Pwd = null;

	public String iPrimaryAS400Env = "";

	public String iBackupServerIP = null;
	
	public int iBackupServerPort = 0;
	
	public String iBackupAS400Address = null;
	
	public String iBackupAS400User = null;

	public String iBackupAS400Pwd = null;

	public String iBackupAS400Env = "";

	/**
	 * Se true il GUI è visibile
	 * Di default false
	 */
	public boolean iGuiVisible = false;
	
	/**
	 * Ritardo (in secondi) in caso di perdita dell'AS400 primario
	 * 
	 * Di default 60
	 */
	public int iDelayOnAS400Lost = 60;
	
	/**
	 *  Ritardo in secondi in caso di perdita del server primario
	 */
	public int iDelayOnServerLost = 60;
	
	/**
	 * Pause between passes of the reconnect loop, in milliseconds. With 5000, a lost connection is
	 * retried about every 5 seconds.
	 */
	public int iDelayTime = 5000;
	
	/**
	 * Stays null if creating the temporary file fails. closeOperations checks for null before
	 * deleting.
	 */
	public static File BC_PROCESS_LOCK_FILE;
	
	private static String APPDATA;
	
	/**
	 * Created only by showGui, so it stays null when the GUI is not shown.
	 */
	private JTextArea iTextArea;
	
	/**
	 * Read from the Global section. When true, a failover first pings the primary AS400 and, if
	 * the ping succeeds, passes its address so the backup keeps using it.
	 */
	private boolean iUsePrimaryAS400 = false;
	
	/**
	 * Set once the backup server executable has been launched with a result other than -1. While
	 * true, switchToBackup does nothing.
	 */
	private boolean iBackupActive = false;
	
	/**
	 * Registered as a JVM shutdown hook, so the lock file is also removed when the process ends
	 * without using the Quit button.
	 */
	public class CloseHook extends Thread
	{
		@Override
		public void run()
		{
			closeOperations();
		}
	}
	
	public BCBackupController() throws IOException
	{
		super(BC_BACKUP_CONTROLLER_PORT);
		IniFileManager vIniFileMng = null;
		vIniFileMng = new IniFileManager("BCBackupController.cfg");
		
		vIniFileMng.setSection("Primary");
		iPrimaryServerIP = vIniFileMng.getProperty("PrimaryServerIP");
		
		try
		{
			// Gives the same fallback as the primary port: a missing or non-numeric value becomes
			// DEFAULT_PORT.
			iPrimaryServerPort = Integer.parseInt(vIniFileMng.getProperty("PrimaryServerPort"));
		}
		catch(NumberFormatException exc)
		{
			iPrimaryServerPort = DEFAULT_PORT;
		}
		
		iPrimaryAS400Address = vIniFileMng.getProperty("PrimaryAS400IP");
		iPrimaryAS400User = vIniFileMng.getProperty("PrimaryAS400User");
		iPrimaryAS400Pwd = vIniFileMng.getProperty("PrimaryAS400Pwd");
		// The environment is never left null; an absent key gives "".
		iPrimaryAS400Env = vIniFileMng.getProperty("PrimaryAS400Env") != null ? vIniFileMng.getProperty("PrimaryAS400Env") : "";
		
		vIniFileMng.setSection("Backup");
		iBackupServerIP = vIniFileMng.getProperty("BackupServerIP");
		
		try
		{
			iBackupServerPort = Integer.parseInt(vIniFileMng.getProperty("BackupServerPort"));
		}
		catch(NumberFormatException exc)
		{
			iBackupServerPort = DEFAULT_PORT;
		}
		
		iBackupAS400Address = vIniFileMng.getProperty("BackupAS400IP");
		iBackupAS400User = vIniFileMng.getProperty("BackupAS400User");
		iBackupAS400Pwd = vIniFileMng.getProperty("BackupAS400Pwd");
		iBackupAS400Env = vIniFileMng.getProperty("BackupAS400Env") != null ? vIniFileMng.getProperty("BackupAS400Env") : "";
		
		vIniFileMng.setSection("Global");
		
		// Only a case-insensitive "true" turns the GUI on. Any other value, or a missing key,
		// leaves it off.
		iGuiVisible = vIniFileMng.getProperty("GuiVisible") != null && vIniFileMng.getProperty("GuiVisible").equalsIgnoreCase("true");
		try
		{
			// Both delays fall back to 60 seconds when the value is missing or not numeric.
			iDelayOnAS400Lost = Integer.parseInt(vIniFileMng.getProperty("DelayOnAS400Lost"));
		}
		catch(NumberFormatException exc)
		{
			iDelayOnAS400Lost = 60;
		}
		
		try
		{
			iDelayOnServerLost = Integer.parseInt(vIniFileMng.getProperty("DelayOnServerLost"));
		}
		catch(NumberFormatException exc)
		{
			iDelayOnServerLost = 60;
		}
		
		iUsePrimaryAS400 = vIniFileMng.getProperty("UsePrimaryAS400") != null && vIniFileMng.getProperty("UsePrimaryAS400").equalsIgnoreCase("true");

		// Started only after every address, port and credential above is set, because its loop
		// reads them to build the connections.
		BCBackupConnectionThread vNodeConnThread = new BCBackupConnectionThread();
		vNodeConnThread.start();
		
		if(iGuiVisible)
		{
			showGui();
		}
		// Registered last, so if any earlier step throws, no shutdown hook is installed.
		Runtime.getRuntime().addShutdownHook(new CloseHook());
	}
	
	
	private void showGui()
	{
		JFrame vFrame = new JFrame("BCBackupController");
		// Closing the window does nothing. The process ends only through the Quit button or other
		// means.
		vFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		vFrame.getContentPane().setLayout(new BorderLayout());
		vFrame.setBounds(50, 50, 400, 300);
		iTextArea = new JTextArea();
		iTextArea.setEditable(false);
		vFrame.getContentPane().add(new JScrollPane(iTextArea), BorderLayout.CENTER);
		
		JPanel vButtonPanel = new JPanel();
		JButton vClearButton = new JButton("Clear");
		vClearButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent aE)
			{
				iTextArea.setText("");
			}
		});
		vButtonPanel.add(vClearButton);
		vButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		
		JButton vExitButton = new JButton("Quit");
		vExitButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent aE)
			{
				// Deletes the lock file before the session manager is asked to exit with status 0.
				closeOperations();	
				SessionManager.getInstance().manageSystemExit(0);
			}
		});
		vButtonPanel.add(vExitButton);
		vFrame.getContentPane().add(vButtonPanel, BorderLayout.SOUTH);
		vFrame.setVisible(true);
	}
	
	public static void main(String[] args)
	{
		// Startup order: load the jars under ./libs, configure log4j, create the default session,
		// start the controller, create the lock file, then launch the process controller. A
		// failure in jar loading or controller construction is printed, and the remaining steps
		// still run.
		System.out.println("BCBackupController - main");
		
		try
		{
			System.out.println("BCBackupController - Java libraries loading...");
			JarLoader.addJarDirRecursive(FileUtility.getFile("./libs"));
		}
		catch(IOException exc)
		{
			System.err.println("BCBackupController: libraries loading failed");
			exc.printStackTrace();
		}
		
		Properties vProps = new Properties();
		// The root logger writes at DEBUG to both the console appender C and the rolling file
		// appender R. R writes BCBackupController.log under the path from getLoocupAPPDATAPath and
		// keeps up to 10 files of 10MB each.
		vProps.setProperty("log4j.rootLogger", "DEBUG, R, C");
		
		vProps.setProperty("log4j.appender.C", "org.apache.log4j.ConsoleAppender");
		vProps.setProperty("log4j.appender.C.layout", "org.apache.log4j.PatternLayout");
		vProps.setProperty("log4j.appender.C.layout.ConversionPattern", "[%d{dd MMM yyyy HH:mm:ss,SSS}] - %m%n");
	
		vProps.setProperty("log4j.appender.R", "org.apache.log4j.RollingFileAppender");
		vProps.setProperty("log4j.appender.R.File", getLoocupAPPDATAPath() +  File.separator + "BCBackupController.log");
		vProps.setProperty("log4j.appender.R.Append", "true");
		vProps.setProperty("log4j.appender.R.MaxFileSize", "10MB");
		vProps.setProperty("log4j.appender.R.MaxBackupIndex", "10");
		vProps.setProperty("log4j.appender.R.layout", "org.apache.log4j.PatternLayout");
		vProps.setProperty("log4j.appender.R.layout.ConversionPattern", "[%d{dd MMM yyyy HH:mm:ss,SSS}] - %m%n");
		
		PropertyConfigurator.configure(vProps);
		
		new SystemOutRedirectToLog4j();
		
		// i nodi del controllore tengono il loro nome tra le variabili della sessione di default
		SessionManager.getInstance().createSession(null, null, null, "", true, null);
		try
		{
			BCBackupController vBCBackupController = new BCBackupController();
			vBCBackupController.start();
		}
		catch(IOException vExc)
		{
			vExc.printStackTrace();
		}
		
		/**
		 * Avvio il BCProcessController con un file di lock temporaneo
		 */
		BC_PROCESS_LOCK_FILE = null;
		try
		{
			// The file name starts with the current time in milliseconds and ends in .lck. The
			// file is created in the default temporary directory.
			BC_PROCESS_LOCK_FILE = File.createTempFile(System.currentTimeMillis() + "", ".lck");
		}
		catch(IOException vExc)
		{
			vExc.printStackTrace();;
		}
		
		String vStartCmd = SystemUtils.USER_DIR + File.separator + "BCProcessController.exe";
		
		/*
		 * Parametri del BCProcessController: PID del Java controllato, file di lock,
		 * comando di avvio e disattivazione dei messaggi.
		 */
		String []vArgs = new String[4];
		// The arguments are this JVM's process id, the quoted lock file path, the quoted start
		// command, and -Message:NO.
		vArgs[0] = "-Java:" + SystemUtils.getCurrentProcessPID(); 
		vArgs[1] = "-LockFile:" + "\"" + BC_PROCESS_LOCK_FILE.getAbsolutePath() + "\""; 
		vArgs[2] = "-StartCmd:" + "\"" + vStartCmd + "\""; 
		vArgs[3] = "-Message:NO"; 
		
		int vResult = -1;
		
		try
		{
			System.out.println("BCController start string: " + vStartCmd);
			
			vResult = RunProgram.run(vStartCmd, vArgs, false);
		}
		catch (Exception vExc) 
		{
			vExc.printStackTrace();
		}
	}

	public static String getLoocupAPPDATAPath()
    {
		try
		{
			if(APPDATA == null || "null".equalsIgnoreCase(APPDATA))
			{
				try{APPDATA = System.getenv("APPDATA");}catch(Exception exc){exc.printStackTrace();}
			}
			if(APPDATA == null  || "null".equalsIgnoreCase(APPDATA))
			{
				try{APPDATA = System.getenv("appdata");}catch(Exception exc){exc.printStackTrace();}
			}
			if(APPDATA == null   || "null".equalsIgnoreCase(APPDATA))
	        {
				APPDATA = System.getProperty("java.io.tmpdir");
				System.err.println("VARIABILE APPDATA NULLA - UTILIZZATA CARTELLA TEMPORANEA: " + APPDATA);
	        }
			APPDATA = APPDATA + File.separator + "Loocup";
	
			File f = new File(APPDATA);
			if(!f.exists())
				
			{
				f.mkdirs();
			}
			if(!f.exists())
	        {
				APPDATA = ".";
	        }
			return APPDATA;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if(APPDATA == null)
				APPDATA = ".";
			return APPDATA;
		}
    }
	
	
	public synchronized BCBackupNodeToPrimaryServer getBCBackupNodeToPrimaryServer()
	{
		return iBCBackupNodeToPrimaryServer;
	}
	
	public synchronized BCBackupNodeToBackupServer getBCBackupNodeToBackupServer()
	{
		return iBCBackupNodeToBackupServer;
	}

	public class BCBackupConnectionThread extends Thread
	{
		public void run()
		{
			while(true)
			{
			
				// Each pass checks the primary connection, then the backup connection. An
				// IOException while connecting is ignored, so the field keeps its old value and
				// the attempt repeats after iDelayTime.
				if(iBCBackupNodeToPrimaryServer == null || !iBCBackupNodeToPrimaryServer.isConnected())
				{
					try
					{
						iBCBackupNodeToPrimaryServer = new BCBackupNodeToPrimaryServer(BCBackupController.this, iPrimaryServerIP, iPrimaryServerPort);
						iBCBackupNodeToPrimaryServer.start();
						
					}
					catch (IOException vExc)
					{
					}
				}

				if(iBCBackupNodeToBackupServer == null || !iBCBackupNodeToBackupServer.isConnected())
				{
					try
					{
						iBCBackupNodeToBackupServer = new BCBackupNodeToBackupServer(BCBackupController.this, iBackupServerIP, iBackupServerPort);
						iBCBackupNodeToBackupServer.start();
					}
					catch (IOException vExc)
					{
					}
				}
				
				try
				{
					sleep(iDelayTime);
				}
				catch (InterruptedException vExc)
				{
				}
			}
		}
	}
	
	public void startBackupServer(boolean aToPrimaryAS)
	{
		String []vArgs = new String[5];
		
		// The flag only chooses which AS400 address is used. The user, password and environment
		// always come from the Backup section.
		if(aToPrimaryAS)
		{
			vArgs[0] = iPrimaryAS400Address; 
		}
		else
		{
			vArgs[0] = iBackupAS400Address; 
		}
		vArgs[1] = iBackupAS400User; 
		vArgs[2] = iBackupAS400Pwd;
		vArgs[3] = iBackupAS400Env;
		vArgs[4] = "--backupserver";
		
		int vResult = -1;
		
		String vPath = MainApplication.LOOCUP_EXE_PATH;
		
		try
		{
			// The password in vArgs[2] is replaced by the -PWD- placeholder in this log line;
			// vArgs[3] is the environment.
			System.out.println("startBackupServer " + vPath + " " + vArgs[0] + " " + vArgs[1] + " -PWD- " + vArgs[3]);
			vResult = RunProgram.run(vPath, vArgs, false);
			// A result of -1 leaves iBackupActive unchanged. An exception sets it to false.
			if(vResult != -1)
			{
				iBackupActive = true;
			}
		}
		catch (Exception vExc) 
		{
			vExc.printStackTrace();
			iBackupActive = false;
		}
	}

	/**
	 * Acts only when a primary-server connection object exists but is disconnected. If the backup
	 * server is connected, the new node gets CMD.BACKUP, plus the primary AS400 address when that
	 * is enabled and it answers a ping. Otherwise, the node gets CMD.EXIT. If the primary is
	 * connected, or the field is still null, nothing is sent.
	 */
	@Override
	public void notifyNewNodeConnected(String aNodeCode)
 	{
		if(iBCBackupNodeToPrimaryServer != null && !iBCBackupNodeToPrimaryServer.isConnected())
		{
			if(iBCBackupNodeToBackupServer != null && iBCBackupNodeToBackupServer.isConnected())
			{
				/**
				 * Commuto su linea di backup
				 */
				sendMessageToNode(aNodeCode, "Il server primario non e' raggiungibile. Commuta su linea di backup");
				UIFunInputStructure  vFunInputStr = new UIFunInputStructure();
				vFunInputStr.setMessaggio("FUN"); 
				vFunInputStr.setProgramma("INT");
				vFunInputStr.setFunzione("BC_CLIENT");
				vFunInputStr.setMetodo("CMD.BACKUP");
				
				// Because of short-circuit evaluation, the ping runs only when UsePrimaryAS400 is
				// enabled.
				if(iUsePrimaryAS400 && testAS400Connection(true))
				{
					vFunInputStr.setCodiceOggetto2(iPrimaryAS400Address);
				}
				requestCommandToNode(aNodeCode, vFunInputStr);
			}
			else
			{
				sendMessageToNode(aNodeCode, "Il server primario e la linea di backup sono non raggiungibili. Chiudi.");
				UIFunInputStructure  vFunInputStr = new UIFunInputStructure();
				vFunInputStr.setMessaggio("FUN"); 
				vFunInputStr.setProgramma("INT");
				vFunInputStr.setFunzione("BC_CLIENT");
				vFunInputStr.setMetodo("CMD.EXIT");
				requestCommandToNode(aNodeCode, vFunInputStr);
			}
		}
	}
	
	
	/**
	 * Commuta il sistema su backup
	 */
	protected synchronized void switchToBackup(boolean aControlledExit)
	{
		// Runs only when no backup has been launched yet and the backup-server connection is
		// absent or disconnected. aControlledExit selects CMD.BACKUP and CMD.EXIT; otherwise
		// CMD.KBACKUP and CMD.KILL are sent. For example, with aControlledExit false,
		// UsePrimaryAS400 true and a successful ping, every node gets CMD.KBACKUP with the primary
		// AS400 address. The primary servers get CMD.KILL, and the backup server starts against
		// the primary AS400.
		if(!iBackupActive)
		{
			if(iBCBackupNodeToBackupServer == null || !iBCBackupNodeToBackupServer.isConnected())
			{
				boolean vUsePrimaryAS400 = false;
				if(iUsePrimaryAS400 && testAS400Connection(true))
				{
					vUsePrimaryAS400 = true;
				}
				
				UIFunInputStructure  vFunInputStr = new UIFunInputStructure();
				vFunInputStr.setMessaggio("FUN");
				vFunInputStr.setProgramma("INT");
				vFunInputStr.setFunzione("BC_CLIENT");
				if(aControlledExit)
				{
					vFunInputStr.setMetodo("CMD.BACKUP");
				}
				else
				{
					vFunInputStr.setMetodo("CMD.KBACKUP");
				}
				
				
				if(vUsePrimaryAS400)
				{
					vFunInputStr.setCodiceOggetto2(iPrimaryAS400Address);
				}
				
				// Clients are told to switch before the primary servers are stopped and the backup
				// server is launched.
				requestCommandToNode("*ALL", vFunInputStr);
		
				/**
				 * Stop ai Server
				 */
				vFunInputStr = new UIFunInputStructure();
				vFunInputStr.setMessaggio("FUN");
				vFunInputStr.setProgramma("INT");
				vFunInputStr.setFunzione("BC_SERVER");
				if(aControlledExit)
				{
					vFunInputStr.setMetodo("CMD.EXIT");
				}
				else
				{
					vFunInputStr.setMetodo("CMD.KILL");
				}
				
				vFunInputStr.setClient("SERVER");
				
				iBCBackupNodeToPrimaryServer.sendCommand(vFunInputStr);
				
				startBackupServer(vUsePrimaryAS400);
			}
		}
	}
	
	/**
	 * Commuta il sistema su primary
	 */
	public void switchToPrimary()
	{
		/**
		 * Stop all Server
		 */
		UIFunInputStructure  vFunInputStr = new UIFunInputStructure();
		// Sends two CMD.EXIT server commands over the backup-server connection: first with object
		// code *ALL, then one without an object code.
		vFunInputStr.setMessaggio("FUN");
		vFunInputStr.setProgramma("INT");
		vFunInputStr.setFunzione("BC_SERVER");
		vFunInputStr.setMetodo("CMD.EXIT");
		vFunInputStr.setCodiceOggetto1("*ALL");
		vFunInputStr.setClient("SERVER");
		
		iBCBackupNodeToBackupServer.sendCommand(vFunInputStr);
		
		/**
		 * Stop ai Server del server di backup
		 */
		vFunInputStr = new UIFunInputStructure();
		vFunInputStr.setMessaggio("FUN");
		vFunInputStr.setProgramma("INT");
		vFunInputStr.setFunzione("BC_SERVER");
		vFunInputStr.setMetodo("CMD.EXIT");
		vFunInputStr.setClient("SERVER");
		
		iBCBackupNodeToBackupServer.sendCommand(vFunInputStr);
	}
	
	public boolean testAS400Connection(boolean aPrimaryAS400)
	{
		boolean vResult = false;
		
		AS400JPing vPingObj = null;
		if(aPrimaryAS400)
		{
			System.out.println("Ping primary AS400...");
			vPingObj = new AS400JPing(iPrimaryAS400Address);
		}	
		else
		{
			System.out.println("Ping backup AS400...");
			vPingObj = new AS400JPing(iBackupAS400Address);
		}	

		// Each check waits at most a 3000 ms timeout, set on the ping object, and the outcome is
		// printed before it is returned.
		vPingObj.setTimeout(3000L);
		vResult = vPingObj.ping();
	    
	    if( vResult == true )
	    {
	        System.out.println("Ping OK");
	    }
	    else
	    {
	        System.out.println("Ping failed");
	    }

	    return vResult;
	}

	
	/**
	 * Can run twice, from the Quit button and then from the shutdown hook. The second run finds no
	 * file and only prints. Deletion is tried up to 10 times, 400 ms apart, and stops as soon as
	 * the file is gone, so the worst case waits about 4 seconds.
	 */
	private void closeOperations()
	{
		if(BC_PROCESS_LOCK_FILE != null)
		{
			if(FileUtility.fileExists(BC_PROCESS_LOCK_FILE))
			{
				for(int vI = 0; vI < 10; vI++)
				{
					BC_PROCESS_LOCK_FILE.delete();
					if(!FileUtility.fileExists(BC_PROCESS_LOCK_FILE))
					{
						break;
					}
					else
					{
						try
						{
							Thread.sleep(400);
						}
						catch (InterruptedException vExc)
						{
						}
					}
				}
			}
		}
		System.out.println("Close requested");
	}
	
}
