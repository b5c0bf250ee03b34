/*
 * Watches one mail folder over IMAP or IMAPS and turns incoming messages into events for the
 * listeners registered through addEventListener. init reads the configuration, may take
 * credentials from a class loaded by reflection or from a password dialog, and then starts the
 * connector's own thread. run connects the store, opens the folder read-write and picks one of two
 * loops: without flag mode the folder waits in IMAP IDLE with a count listener attached, while in
 * flag mode every poll interval scans the folder and marks the messages that processSingleMessage
 * accepts with a user flag. Both paths rely on processSingleMessage, which may save the message as
 * an .eml file and fire an event for the first subscription. The iActiveMonitor field gates both
 * loops and is switched by invoke, startMonitor, stopMonitor and unplug.
 */
package Telbetix.smeui.iotspi.connectors.imap;

import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.iotspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubConfInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorConf;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorInput;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorResponse;
import Telbetix.smeui.iotspi.interaction.SPIIoTEvent;
import Telbetix.smeui.iotspi.interaction.SPIIoTNotice;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTConnectorInterface;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTEventInterface;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTEventListener;
import Telbetix.smeui.uimailer.SimpleAuthenticator;
import Telbetix.smeui.uimailer.UIMailEngine;
import Telbetix.smeui.uimailer.message.eml.EMLMessageUtility;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import com.sun.mail.imap.IMAPFolder;

import java.awt.Dimension;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;
import javax.mail.event.MessageCountAdapter;
import javax.mail.event.MessageCountEvent;
import javax.mail.event.MessageCountListener;
import javax.mail.search.FlagTerm;
import javax.mail.search.SearchTerm;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.text.BadLocationException;

/** 
 * Connettore IMAP che monitora una cartella ed elabora i messaggi in arrivo.
 * <br>
 * In modalita' normale sfrutta la modalita' IDLE di IMAP per rimanere in attesa sulla cartella;
 * in modalita' flag controlla periodicamente la cartella e marca con un flag i messaggi elaborati.
 *
 */
public class ImapFolderConnector extends Thread implements SPIIoTConnectorInterface{
	
	/**
	 * User flag name used when FlagMode is on and no FlagCode is configured; in flag mode,
	 * messages already carrying the flag are skipped on every scan.
	 */
	public static final String DEFAULT_FLAG_NAME = "Sme-Processed";

	private MessageCountAdapter iMessageCounterAdapter = null;
	private String iLookupDirURL;
	
	private String iServer = "";
	/**
	 * Stays -1 unless Server has the "host:port" form; -1 is the URLName value for "no explicit
	 * port".
	 */
	private int iPort = -1;
	private String iAccount = "";
	private String iPassword = "";
	/**
	 * Replaced only by a non-empty Folder setting.
	 */
	private String iFolderName = "Inbox";
	/**
	 * Poll interval in milliseconds, kept as text and parsed in run; a non-numeric value falls
	 * back to 5000 there.
	 */
	private String iPolling = "5000";
	boolean iEventHappened = false;
	private Session iSessionImap = null;
	private Store iStoreImap = null;
	Folder iFolder = null;
	boolean iEchoActive = false;
	/**
	 * Only "imaps", in any case, selects connectImaps; every other value goes through connect with
	 * the protocol name put into the session properties.
	 */
	private String iProtocol = "imap";
	/**
	 * When null or empty, processSingleMessage writes no file, fires no event and still reports
	 * success.
	 */
	private String iSaveDir;
	/**
	 * When true, the saved .eml is passed to UIMailEngine.explodeMessage and the event path may
	 * point to the directory it produced.
	 */
	private boolean iExplodeMessage = false;
	private String iParamInInput;
	private String iAllInfo;
	private String iBody;
	/**
	 * Loop condition for every monitoring loop; it starts true so run enters its loop at once.
	 */
	private boolean iActiveMonitor = true;
	private boolean iDebugMode = false;
	private String iFlagCode = "";
	/**
	 * Chosen by FlagMode, and also forced on by a non-empty FlagCode; read in run to choose
	 * between the IDLE loop and the flagging loop.
	 */
	private boolean iFlagMode = false;
	/**
	 * Built in run once the folder is open; startMonitor and stopMonitor add or remove it, so it
	 * is null until run has got that far.
	 */
	ImapConnectorMessageCountAdapter iMessageCountAdapter = null;
	/**
	 * Static, so it applies to every connector in the process; when true, the scan loops mark a
	 * message as processed even when processSingleMessage returned false.
	 */
	public static boolean IS_OFFLINE_INIT = false;

	private SezInterface iSez = null;
	/**
	 * Notified in order of registration by fireEventToTelbetix; nothing removes entries.
	 */
	private ArrayList<SPIIoTEventListener> iFieldEventListener = new ArrayList<SPIIoTEventListener>();
	/**
	 * Replaced by init with the configuration's list; only its first entry receives events.
	 */
	private ArrayList<SubInterface> iSubList = new ArrayList<SubInterface>();
	/**
	 * Starts as the connector thread itself; startMonitor swaps in a new Thread running this
	 * connector once the old one has ended.
	 */
	private Thread iMonitorThread = this;

	
	
	/**
	 * Closes only the store; unlike unplug it leaves iActiveMonitor and the folder listener as
	 * they are.
	 */
	public void destroy() {
		disconnect(iStoreImap);
	}
	
	@Override
	public boolean init(SezInterface aSez, IoTConnectorConf aConfiguration) {
		iSez = aSez;
		//server
		iServer = UIVariableManager.resolveVariables(aConfiguration.getData("Server"));
		// Account and password are kept in locals first because the reflective lookup below may
		// replace both before they reach the fields.
		String vAccount = UIVariableManager.resolveVariables(aConfiguration.getData("Username"));
		String vPassword = UIVariableManager.resolveVariables(aConfiguration.getData("Password"));
		setSubList(aConfiguration.getSubList());
		
		// An account starting with "tricky." (checked in any case) is treated as a key: the prefix
		// is removed and a static getData(String) on a class loaded by name is expected to return
		// {account, password}; a null or shorter array keeps the configured pair.
		if ((vAccount != null) && (vAccount.toLowerCase().startsWith("tricky."))) {
			/*
			 * In questo caso il valore della chiave è stato cryptato e, di conseguenza, dobbiamo
			 * recuperare i valori reali utilizzando TrickyPasswordManager (se presente).
			 */
			String vAccountKey = vAccount.replace("tricky.", "");
			// Any reflection failure only prints a stack trace, so init goes on with the
			// configured account and password.
			try {
				Class vGeneratorClass = Class.forName("Telbetix.smeui.uiutilities.TrickyPasswordManager");
				try {
					Method vMethod = vGeneratorClass.getMethod("getData", new String().getClass());
					String[] vDataArr = (String[])vMethod.invoke(null, vAccountKey);
					if ((vDataArr != null) && (vDataArr.length > 1)) {
						vAccount = vDataArr[0];
						vPassword = vDataArr[1];
					}
				} catch (NoSuchMethodException ex) {
					ex.printStackTrace();
				} catch (SecurityException ex) {
					ex.printStackTrace();
				} catch (IllegalAccessException ex) {
					ex.printStackTrace();
				} catch (IllegalArgumentException ex) {
					ex.printStackTrace();
				} catch (InvocationTargetException ex) {
					ex.printStackTrace();
				}
			} catch (ClassNotFoundException ex1) {
				ex1.printStackTrace();
			} catch (ClassCastException ex) {
				ex.printStackTrace();
			}
		}
		
		// Splits "host:port" at the first colon, e.g. "mail.host:993" gives iServer "mail.host"
		// and iPort 993; a non-numeric port leaves iPort at -1 but the host is still cut at the
		// colon.
		if ((StringUtility.isNotEmptyString(iServer))&&(StringUtility.contains(iServer, ":"))) {
			int vColonIndex = iServer.indexOf(":");
			try {
				iPort = Integer.parseInt(iServer.substring(vColonIndex+1));
			} catch (NumberFormatException vEx) {
				vEx.printStackTrace();
				iPort = -1;
			}
			iServer = iServer.substring(0, vColonIndex);
		}
		iAccount = vAccount;
		iPassword = vPassword;

		// A password shaped as "PW." followed by text that contains "@" is cleared here, so the
		// empty-password branch below treats it as missing.
		if ((iPassword != null) && (Pattern.matches ("PW[.].*?[@].*", iPassword)))
			iPassword = "";
		
		/*
		 * Se la password è vuota, permettiamo di inserirla tramite il dialog standard
		 */
		if (StringUtility.isEmpty(iPassword)) {
			// With application messages disabled no dialog may appear, so init gives up before the
			// thread is started and reports false.
			if (MainApplication.isMessagesDisabled()) {
				log(3, "Password account IMAP "+iAccount+" nulla, abortisco inizializzazione " + getClass().getName());
				return false;
			}
			
            // The prompt is a 24-column password field beside a label, in a box fixed at 600x20
            // pixels.
            JPasswordField vPasswordField = new JPasswordField(24);
            JLabel jl = new JLabel("Immetti la password");

            Box box = Box.createHorizontalBox();
            box.setMinimumSize(new Dimension(600, 20));
            box.setMaximumSize(new Dimension(600, 20));
            box.setPreferredSize(new Dimension(600, 20));
            box.add(jl);
            box.add(vPasswordField);

            int vAnswer = JOptionPane.showConfirmDialog(null, box,
                    "Collegamento alla casella di posta "+iAccount, JOptionPane.OK_CANCEL_OPTION);
            // Cancel or closing the dialog leaves the password empty, and init still continues and
            // starts the thread.
            if(vAnswer == JOptionPane.OK_OPTION) {
                int vPasswordLength = vPasswordField.getDocument().getLength();
                try {
					// Text is read through the field's document from offset 0 to its length; a
					// BadLocationException leaves an empty password.
					iPassword = vPasswordField.getDocument().getText(0, vPasswordLength);
				} catch (BadLocationException e) {
					iPassword = "";
				}
            }
		}
		
		String vTempFolderName = UIVariableManager.resolveVariables(aConfiguration.getData("Folder"));
		if ((vTempFolderName != null) && (!"".equalsIgnoreCase(vTempFolderName))) {
			iFolderName = vTempFolderName;
		}
		
		String vTempPoll = UIVariableManager.resolveVariables(aConfiguration.getData("Poll"));
		if ((vTempPoll != null) && (!"".equalsIgnoreCase(vTempPoll))) {
			iPolling = vTempPoll;
		}

		String vEcho = UIVariableManager.resolveVariables(aConfiguration.getData("Echo"));
		if ((vEcho != null) && (!"".equalsIgnoreCase(vEcho))) {
			// Echo is on only for the value "1"; any other non-empty value turns it off.
			iEchoActive = "1".equalsIgnoreCase(vEcho);
		}

		String vProtocol = UIVariableManager.resolveVariables(aConfiguration.getData("Protocol"));
		if (StringUtility.isNotEmpty(vProtocol))
			iProtocol  = vProtocol;
		
		String vSaveDir = UIVariableManager.resolveVariables(aConfiguration.getData("SaveDir"));
		if (StringUtility.isNotEmpty(vSaveDir)) iSaveDir = vSaveDir;
		
		// ParamInInput, AllInfo, Body and Debug are used as written, without the variable
		// resolution applied to the other keys.
		String vParamInInput = (aConfiguration.getData("ParamInInput"));
		if (StringUtility.isNotEmpty(vParamInInput)) iParamInInput = vParamInInput;
		
		String vAllInfo = (aConfiguration.getData("AllInfo"));
		if (StringUtility.isNotEmpty(vAllInfo)) iAllInfo = vAllInfo;
		
		String vBody = (aConfiguration.getData("Body"));
		if (StringUtility.isNotEmpty(vBody)) iBody = vBody;
		
		String vDebugMode = (aConfiguration.getData("Debug"));
		if (StringUtility.isNotEmpty(vDebugMode)) iDebugMode = UIXmlUtilities.isPositiveAttribute(vDebugMode);
			
		String vExplodeMessage =  UIVariableManager.resolveVariables(aConfiguration.getData("ExplodeMsg"));
		iExplodeMessage =  UIXmlUtilities.isPositiveAttribute(vExplodeMessage);
	
		
		// FlagMode picks the default flag name first; a non-empty FlagCode then overrides it and
		// forces flag mode on, e.g. FlagMode "false" with FlagCode "Done" still scans and marks
		// with "Done".
		String vFlagMode = UIVariableManager.resolveVariables(aConfiguration.getData("FlagMode"));
		setFlagMode( UIXmlUtilities.isPositiveAttribute(vFlagMode));
		if (isFlagMode()) setFlagCode(DEFAULT_FLAG_NAME);
	
		
		String vFlagCode = UIVariableManager.resolveVariables(aConfiguration.getData("FlagCode"));
		if ((vFlagCode != null) && (!"".equalsIgnoreCase(vFlagCode))) {
			setFlagCode(vFlagCode);
			setFlagMode(true);
		}
		
	
		//Tiro su il connettore
		
		this.start();
		// The thread is already started, so run may be connecting while the caller receives true;
		// connection failures show only in the printed stack traces.
		return true;
	}

	private boolean isFlagMode() {
		return iFlagMode;
	}

	private void setFlagMode(boolean aFlagMode) {
		this.iFlagMode = aFlagMode;
	}

	/**
	 * Chiude lo store se e' connesso.
	 *
	 * @param aStore
	 */
	private void disconnect(Store aStore) {
		// Errors while closing are only printed, so callers such as unplug always go on.
		if (aStore != null && aStore.isConnected()) {
			try {
				aStore.close();
			} catch (MessagingException exc) {
				exc.printStackTrace();
			}
		}
		aStore = null;
	}
	
	
	/**
	 * Questo metodo riceve in input un Folder aperto e, finche' il monitoraggio e' attivo, flagga con il flag passato
	 * come parametro i messaggi contenuti in questo Folder.<br><br>
	 * Per ciascun messaggio non ancora flaggato il comportamento dipende dal valore del metodo {@link #processSingleMessage}.<br>
	 * Se questo ritorna <i>true</i>, allora marca come processato il messaggio, altrimenti no.
	 *
	 * @param aFolder
	 * @param aFreqCheckMs
	 * @param aFlagCode
	 */
	void elaborateUnprocessedMessagesFlagging(Folder aFolder, int aFreqCheckMs, String aFlagCode) {
		try {
			Flags vProcessedFlag = new Flags(aFlagCode);
			
			while (iActiveMonitor){
				try {
					// The sleep comes before each scan, so the first pass runs one full interval
					// after the method is entered.
					Thread.currentThread().sleep(aFreqCheckMs);
					//Ottengo l'elenco dei messaggi su cui ritestare la procedura.
					long vStart = System.currentTimeMillis();
					if (aFolder.isOpen()) {
						new FlagTerm(vProcessedFlag, false);
						
						// All messages are fetched and the flag is tested on each one locally, so
						// a message processSingleMessage rejected is retried on every later scan
						// until it is accepted.
						Message[] vFolderContent = aFolder.getMessages();
						int vK = 0;
						for (int vI=0; vI < vFolderContent.length; ++vI) {
							Message vMessage = vFolderContent[vI];
							if (!vMessage.getFlags().contains(vProcessedFlag)) {
								boolean vProcessed = processSingleMessage(vMessage);
								// Setting the flag on the server is what stops the message from
								// being processed again; e.g. 3 unmarked messages of which 2 are
								// accepted give vK = 2 in the log below.
								if ( vProcessed || IS_OFFLINE_INIT) {
									vMessage.setFlags(vProcessedFlag, true);
									System.out.println(++vK);
								}
							}
						}
						log(1, "Messaggi flaggati con "+aFlagCode+" : "+vK+" in "+(System.currentTimeMillis()-vStart)+" ms.");
					}
				}catch (InterruptedException exc) {
					log(1,"Eccezione : "+exc.getMessage());
					exc.printStackTrace();
				} catch (Exception exc) {
					log(1,"Eccezione : "+exc.getMessage());
					exc.printStackTrace();
				} finally {
					//Se lo store e' stato disconnesso, lo riconnetto
					if (!aFolder.getStore().isConnected()) {
						log(1, "Persa connessione con Folder "+aFolder.getURLName());
						reconnect(aFolder);
					}
				}
			}
		} catch (Exception e) {
			// Reached only when something escapes the per-pass handlers, which ends the loop and
			// with it the run method.
			log(1,e.getMessage());
			e.printStackTrace();
		}

	}
	
	/**
	 * Questo metodo riceve in input un Folder aperto e, finche' il monitoraggio e' attivo, esamina l'eventuale inserimento di messaggi 
	 * non ancora processati (cioè privi dell'Header X-Sme-Processed), elaborandoli.<br><br>
	 * Per ciascuno non ancora processato il comportamento dipende dal valore del
	 * metodo {@link #processSingleMessage}.<br>
	 * Se questo ritorna <i>true</i>, allora marca come processato il messaggio, altrimenti no.
	 * 
	 * @param aFolder
	 */
	void elaborateUnprocessedMessagesHeading(Folder aFolder, int aFreqCheckMs) {
		try {
			// The header marks a message as processed; messages without it are picked by the
			// search term below.
			Header vProcessedHeader = new Header("X-Sme-Processed","IOTSPI");

			while (iActiveMonitor){
				try {
					Thread.currentThread().sleep(aFreqCheckMs);
						//Ottengo l'elenco dei messaggi su cui ritestare la procedura.
						if (iFolder.isOpen()) {
							// The anonymous term is evaluated for each message; when reading the
							// header throws, the term returns false, so that message is left out
							// of this pass.
							Message[] msgs = aFolder.search(new SearchTerm() 
							{
								@Override
								public boolean match(Message aMessage) 
								{
									boolean vRet = false;
									try { 
										vRet = (aMessage.getHeader(vProcessedHeader.getName()) == null);
									} catch (MessagingException ex) {
										ex.printStackTrace();
									}
									return vRet;
								} 
							});
							
							for (int vI=0; vI < msgs.length; ++vI) {
								Message vMessage = msgs[vI];
								boolean vProcessed = processSingleMessage(vMessage);
								if ( vProcessed || IS_OFFLINE_INIT) {
									// Only accepted messages get the header, so rejected ones
									// match the search again on the next pass.
									vMessage.setHeader(vProcessedHeader.getName(), vProcessedHeader.getValue());
								}
							}
						}
				}catch (InterruptedException exc) {
					log(1,"Eccezione : "+exc.getMessage());
					exc.printStackTrace();
				} catch (Exception exc) {
					log(1,"Eccezione : "+exc.getMessage());
					exc.printStackTrace();
				} finally {
					//Se lo store e' stato disconnesso, lo riconnetto
					if (!aFolder.getStore().isConnected()) {
						log(1, "Persa connessione con Folder "+aFolder.getURLName());
						reconnect(aFolder);
					}
				}
			}
		} catch (Exception e) {
			log(1,e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Registra il listener sulla cartella e, se questa e' IMAP, si mette in ascolto usando IMAP-IDLE
	 * (vedere al proposito il metodo {@link com.sun.mail.imap.IMAPFolder#idle}); al termine di ogni IDLE,
	 * se lo store e' stato disconnesso, tenta fino a 10 riconnessioni e riapre la cartella.<br>
	 * Se la cartella non e' IMAP, ne controlla periodicamente il numero di messaggi.
	 * 
	 * @param aFolder
	 * @param aListener
	 */
	private void elaborateUnprocessedIncomingMessages(Folder aFolder, MessageCountListener aListener, int aFreqCheckMs) {
		// The listener is attached before the first IDLE so that messages arriving during it are
		// reported.
		aFolder.addMessageCountListener(aListener);
		try { 
			// Thread.interrupted also clears the interrupt status, so an interrupt ends the loop
			// only once it is seen here.
			while (iActiveMonitor && (!Thread.interrupted())) { 
				if (aFolder instanceof IMAPFolder) { 
					IMAPFolder f = (IMAPFolder)aFolder;
					System.out.println("Mi metto in IDLE su IMAP...");
					try {
						// IDLE blocks until the server reports a change or the connection fails,
						// and the folder's count listeners are called from inside it.
						f.idle();
					} catch (Exception e) {
						log(1, "Persa connessione con Folder "+aFolder.getURLName()+": "+e.getMessage());
						// One immediate reconnect is tried here; the finally block below then
						// makes up to ten more attempts if the store is still down.
						if (!aFolder.getStore().isConnected()) {
							try {
								aFolder.getStore().connect();
							} catch (MessagingException vEx) {
								log(3, "Tentativo di riconnessione fallito. "+vEx.getMessage());
							}
						}
					} finally {
						/*
						 * Cerco di riconnettermi se sono stato disconnesso.
						 */
						aFolder.removeMessageCountListener(aListener);
						// The counter runs from 1 to 10, giving at most ten attempts with a sleep
						// of aFreqCheckMs after each failure, e.g. a 5000 ms poll waits up to
						// about 50 seconds.
						int vReconnectingCounter = 1;
						while ((vReconnectingCounter < 11) && (!aFolder.getStore().isConnected())) {
							if (!aFolder.getStore().isConnected()) {
								try {
									aFolder.getStore().connect();
								}catch (MessagingException vEx) {
									log(3, "Tentativo "+vReconnectingCounter+" di riconnessione. "+vEx.getMessage());
									Thread.currentThread().sleep(aFreqCheckMs);
								}
							}
							++vReconnectingCounter;
						}
						// The counter is 11 here only when all ten attempts were used.
						if ((vReconnectingCounter > 10) && (!aFolder.getStore().isConnected())) {
							log(3, "Superati i 10 tentativi di riconnessione. Sistema disconnesso.");
						}
						// A reconnected store may have the folder closed, so it is reopened
						// read-write before the listener goes back on.
						if (aFolder.getStore().isConnected()) {
							if ( !aFolder.isOpen())
								aFolder.open(Folder.READ_WRITE);
							aFolder.addMessageCountListener(aListener);
						}
					}
				}
				else { 
					// For a folder that is not IMAP, each pass only logs the message count;
					// messages are handled only by the listener attached above.
					int vCount = iFolder.getMessageCount();
					log(1, "Controllato "+iFolder.getName()+"... messaggi = "+vCount);
					Thread.currentThread().sleep(aFreqCheckMs);
				} 
			}
			log(1, "Uscito dal ciclo di monitoraggio del Folder "+aFolder.getURLName());
		} catch (Exception e) {
			log(1,e.getMessage());
			e.printStackTrace();
		} 
	}

	@Override
	public void run() {
		// The same interval drives the flagging scans, the sleeps between reconnects and the
		// non-IMAP count checks.
		int vFreqCheckMs = 5000;
		try {
			vFreqCheckMs = Integer.parseInt(iPolling);
		}catch (NumberFormatException e) {
			//Valore Default
			vFreqCheckMs = 5000;
		}
		
		// Passing the current iStoreImap lets a restarted run reuse an existing store instead of
		// building a new one.
		if ("imaps".equalsIgnoreCase(iProtocol)) {
			iStoreImap = connectImaps(iStoreImap);
		} else {
			iStoreImap = connect(iStoreImap);
		}
		
		// If no connected store was obtained, run returns at once, iFolder keeps its previous
		// value and no loop starts.
		if ((iStoreImap != null) && (iStoreImap.isConnected())) {
			try {
				iFolder = iStoreImap.getFolder(iFolderName);
				//Controllo se la cartella e' aperta in lettura e scrittura (necessario per modificare il flag dei messaggi!)
				if (!iFolder.isOpen()) {
					iFolder.open(Folder.READ_WRITE);
				}
				//Se e' aperta e non e' in lettura e scrittura (Folder.READ_WRITE), la richiudo e la riapro.
				if (iFolder.getMode() == Folder.READ_ONLY) {
					iFolder.close(false);
					iFolder.open(Folder.READ_WRITE);
				}
				// A new adapter is made on each run, which is why startMonitor removes the
				// previous one before starting a new thread.
				iMessageCountAdapter = new ImapConnectorMessageCountAdapter(this);
				
				// The log line uses the section id when a section is present, otherwise the text
				// "null".
				log(0, (getSez()!=null ? getSez().getId():"null") + " - " + getClass().getCanonicalName() + ": Attivo listener su cartella "+iFolder.getURLName());
				//Se flagMode = true, allora eseguo il flagging dei messaggi ricevuti, altrimenti
				//elaboro i messaggi in arrivo.
				if (!isFlagMode()) {
					//Messageadapter!
					elaborateUnprocessedIncomingMessages(iFolder, iMessageCountAdapter, vFreqCheckMs);
				}
				else elaborateUnprocessedMessagesFlagging( iFolder, vFreqCheckMs, getFlagCode());
			} catch (MessagingException exc) {
				exc.printStackTrace();
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
	}
	
	public void runOld() {

		if ("imaps".equalsIgnoreCase(iProtocol)) {
			iStoreImap = connectImaps(iStoreImap);
		} else {
			iStoreImap = connect(iStoreImap);
		}
		
		if ((iStoreImap != null) && (iStoreImap.isConnected())) {
			try {
				iFolder = iStoreImap.getFolder(iFolderName);
				iMessageCountAdapter = new ImapConnectorMessageCountAdapter(this);
				if (iFolder != null) {
					iFolder.open(Folder.READ_ONLY);
					iFolder.addMessageCountListener(iMessageCountAdapter);
				}
			} catch (MessagingException exc) {
				exc.printStackTrace();
			} catch (Exception exc) {
				exc.printStackTrace();
			}

			int vFreqCheckMs = 5000;
			try {
				vFreqCheckMs = Integer.parseInt(iPolling);
			}catch (NumberFormatException e) {
				//Valore Default
				vFreqCheckMs = 5000;
			}
			
			log(0, getSez().getId()+ " - " + getClass().getCanonicalName()+": Attivo polling su casella "+iAccount+" con timeout "+vFreqCheckMs);
			int vMessageCount = -1;
			try {
				vMessageCount = iFolder.getMessageCount();
			}catch (MessagingException ex) {
				ex.printStackTrace();
			}
			while (iActiveMonitor) {
				try {
					iEventHappened  = false;
					Thread.sleep(vFreqCheckMs);
					if (iFolder.isOpen()) {
						int vCurrMessageCount = iFolder.getMessageCount();
						if (vCurrMessageCount != vMessageCount) {
							//C'è qualcosa!
							int vNewArrived = vCurrMessageCount - vMessageCount;
							log(0, DateTimeUtility.getDataOra(false)  + ", arrivati "+vNewArrived);
							vMessageCount = vCurrMessageCount;

							
							ArrayList<SubInterface> vList = getSubList();
							String vSubId = null;
							if ((vList!=null) && (vList.size() > 0)) {
								vSubId = vList.get(0).getId();
							}
						}
					}
				} catch (InterruptedException exc) {
					exc.printStackTrace();
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
		}
	}

	/** Connects the folder's store again and reopens the folder; a failure is logged. */
	private void reconnect(Folder aFolder) {
		try {
			// Callers reach this only after isConnected returned false, since connecting an
			// already connected store throws IllegalStateException; the folder is reopened
			// read-write because the loops change messages.
			aFolder.getStore().connect();
			if (!aFolder.isOpen())
				aFolder.open(Folder.READ_WRITE);
		} catch (MessagingException vEx) {
			log(1, "Eccezione : "+vEx.getMessage());
		}
	}

	/**
	 * Does nothing when already active; otherwise adds the listener back to the folder, or starts
	 * the monitoring loop again if it has ended.
	 */
	public void startMonitor() {
		if (iActiveMonitor) return;
		iActiveMonitor  = true;
		// A live thread is taken to mean the loop is still running, so only the listener is
		// restored.
		if (iMonitorThread.isAlive()) {
			iFolder.addMessageCountListener(iMessageCountAdapter);
		} else {
			// run will build and attach a new adapter, so the old one is removed first to avoid
			// two listeners; the new thread runs this connector's run, which reuses iStoreImap
			// when it is set.
			iFolder.removeMessageCountListener(iMessageCountAdapter);
			iMonitorThread = new Thread(this);
			iMonitorThread.start();
		}
	}

	/**
	 * The loops test the flag only between passes, so a sleep or IDLE already in progress
	 * completes first; removing the listener at once stops further messages from reaching it.
	 */
	public void stopMonitor() {
		iActiveMonitor = false;
		iFolder.removeMessageCountListener(iMessageCountAdapter);
	}

	/**
	 * A given store is returned as it is, without connecting it; otherwise a store is built from a
	 * URLName carrying protocol, host, port, account and password and connected, and in both cases
	 * host, account and password are copied back from the URLName.
	 */
	private Store connect(Store aStoreToConnect) {
		URLName vUrln = null;
		if (aStoreToConnect != null) { 
			vUrln = aStoreToConnect.getURLName();
		} else {
			try {
				// System.getProperties returns the live JVM properties object, so the protocol set
				// here is visible to everything else in the process that reads it.
				Properties props = System.getProperties();
				props.setProperty("mail.store.protocol", iProtocol);
				SimpleAuthenticator auth = new SimpleAuthenticator(null);
				Session session = null;
				session = Session.getInstance(props, auth);
				Store vStore = null;
				vUrln = new URLName(iProtocol, iServer, iPort, "/", iAccount, iPassword);
				vStore = session.getStore(vUrln);
				aStoreToConnect = vStore;
				if (aStoreToConnect != null)
					aStoreToConnect.connect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		iServer = vUrln.getHost();
		iAccount = vUrln.getUsername();
		iPassword = vUrln.getPassword();

		return aStoreToConnect;
	}
	
	/**
	 * Builds an SSL IMAP store: mail.imap.class maps the "imap" protocol to IMAPSSLStore, and
	 * connect is given host, account and password but no port, so the port comes from
	 * mail.imap.port, set to 993 here, while iPort goes only into the URLName.
	 */
	private Store connectImaps(Store aStoreToConnect) {
		URLName vUrln = null;
		if (aStoreToConnect != null) { 
			vUrln = aStoreToConnect.getURLName();
		} else {
			try {
				Properties props = System.getProperties();
				props.put("mail.imap.host", iServer);
				props.put("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
				props.put("mail.imap.socketFactory.fallback", "false");
				props.put("mail.transport.protocol", iProtocol);
				props.put("mail.imap.auth", "true");
				props.put("mail.imap.port", "993");
				props.put("mail.imap.class", "com.sun.mail.imap.IMAPSSLStore");
				props.put("mail.debug", Boolean.toString(iDebugMode));
				vUrln = new URLName(iProtocol, iServer, iPort, "/", iAccount, iPassword);
				// getDefaultInstance returns the process-wide default session, which later calls
				// in the same JVM share.
				Session session = Session.getDefaultInstance(props, null);
				session.setDebug(iDebugMode);
				Store store = session.getStore("imap");
				System.out.println("Store IMAP:" + store);
				aStoreToConnect = store;
				if (aStoreToConnect != null)
					aStoreToConnect.connect(iServer, iAccount, iPassword);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// vUrln is null only when building the store threw before the URLName was made; then the
		// fields are left unchanged.
		if (vUrln != null) {
			iServer = vUrln.getHost();
			iAccount = vUrln.getUsername();
			iPassword = vUrln.getPassword();
		}

		return aStoreToConnect;
	}

	private void setConnectionData(String aSystem, String aUser, String aPassword) {
		iServer = aSystem;
		iAccount = aUser;
		iPassword = aPassword;
	}

	/**
	 * Each delivered message is passed once to processSingleMessage; its result is not used, and
	 * this path sets no flag or header on the message.
	 */
	public void messagesAdded(MessageCountEvent e) {
		/* DEFAULT BEHAVIOUR */
		Message[] vMessages = e.getMessages();
		for (int i = 0; i < vMessages.length; ++i) {
			iEventHappened = true;
			String vFun = "";
			Message vMessage = vMessages[i];
			processSingleMessage(vMessage);
		}
	}

	public void messagesAddedOld(MessageCountEvent e) {
		/* EXTENDED BEHAVIOR */
		Message[] vMessages = e.getMessages();
		for (int i = 0; i < vMessages.length; ++i) {
			iEventHappened = true;
			String vFun = "";
			Message vMessage = vMessages[i];
			try {
				String vFrom = EMLMessageUtility.getFrom(vMessage, true);
				String vToString = EMLMessageUtility.getTos(vMessage, true); 
				File vFile = FileUtility.getFileWithMkDirs(FileUtility.validateStringAsCompletePath(this.iSaveDir+File.separator+toValidFileName(String.valueOf(vFrom))+"_"+DateTimeUtility.getDataOraOdiernaISO()+".eml"));
				if (writeMailMessage(vFile, vMessage)) {
					ArrayList<SubInterface> vList = getSubList();
					String vSubId = null;
					SubInterface vSub = null;
					if ((vList!=null) && (vList.size() > 0)) {
						vSub = vList.get(0);
						vSubId = vSub.getId();
					}
					if (vSub!=null) {
						String vMessagePath = vFile.getAbsolutePath();
						if (iExplodeMessage) {
							HashMap<String, File> vExplodedStruct = UIMailEngine.explodeMessage(vFile.getAbsolutePath());
							if (vExplodedStruct != null) {
								File vCopiedOriginalFile = vExplodedStruct.get("Original");
								if ((vCopiedOriginalFile != null) && (vCopiedOriginalFile.exists())) {
									vMessagePath = vCopiedOriginalFile.getParentFile().getAbsolutePath();
								}
							}
						}
						SubConfInterface vSubConf = vSub.getConf();
						if (vSubConf.setValue("EmlFile", vMessagePath)) {
							System.out.println("Aggiornato EmlFile con valore "+vSubConf.getValue("EmlFile"));
						}
						SPIIoTEvent vEvtField = new SPIIoTEvent(vSubId);
						String vEmlFilePath = vSubConf.getValue("EmlFile");
						String vFromString = vFrom.toString();
						String vSubject = vMessage.getSubject();
						vEvtField.setData("EmlFile", vEmlFilePath);
						vEvtField.setData("From", vFromString);
						vEvtField.setData("To", vToString);
						vEvtField.setData("Subject", vSubject);
						fireEventToTelbetix(vEvtField);
					}
				}
			} catch (MessagingException ex) {
				log(0, ex.getMessage());
			}
		}
	}

	/**
	 * Scrive il file se si e' indicata una directory/cartella di destinazione dove
	 * scrivere, altrimenti non fa nulla (con else return true immediato).
	 * 
	 * @param aMessage
	 */
	//Ritorna TRUE se l'evento e' stato generato o se non si e' trattato di salvare
	//alcun file, ritorna FALSE in caso di un problema di I/O sul file da salvare o se non c'e' alcuna iscrizione.
	private boolean processSingleMessage(Message aMessage) {
		boolean vRet = false;
		
		// Sender, Cc and To are read before the save-directory check, so they are fetched even
		// when no file is written.
		String vFrom = EMLMessageUtility.getFrom(aMessage, true);
		String vCc = EMLMessageUtility.getCcs(aMessage, true);
		String vToString = EMLMessageUtility.getTos(aMessage, true); 
		//Se saveDir e' settato, scrivo il file eml.
		if (iSaveDir != null && !"".equalsIgnoreCase(iSaveDir)) {
			// The file name is the sender with characters invalid in file names replaced, plus the
			// current ISO date and time, e.g. "a_b.com_<timestamp>.eml"; a name already taken
			// gets a numeric suffix.
			String vBaseName = this.iSaveDir+File.separator+toValidFileName(String.valueOf(vFrom))+"_"+DateTimeUtility.getDataOraOdiernaISO();
			File vFile = FileUtility.getFileWithMkDirs(FileUtility.validateStringAsCompletePath(vBaseName+".eml"));
			for (int vN = 1; vFile.exists(); ++vN)
				vFile = FileUtility.getFileWithMkDirs(FileUtility.validateStringAsCompletePath(vBaseName+"_"+vN+".eml"));
			// A failed write returns false, so in flag mode the message stays unmarked and is
			// tried again on the next scan.
			if (writeMailMessage(vFile, aMessage)) {
				ArrayList<SubInterface> vList = getSubList();
				String vSubId = null;
				SubInterface vSub = null;
				// Only the first subscription is used; with an empty list no event is fired and
				// the method returns false after saving the file.
				if ((vList!=null) && (vList.size() > 0)) {
					vSub = vList.get(0);
					vSubId = vSub.getId();
				}
				if (vSub!=null) {
					String vMessagePath = vFile.getAbsolutePath();
					// When exploding yields an existing "Original" file, the event carries the
					// directory holding that file instead of the .eml path.
					if (iExplodeMessage) {
						HashMap<String, File> vExplodedStruct = UIMailEngine.explodeMessage(vFile.getAbsolutePath());
						if (vExplodedStruct != null) {
							File vCopiedOriginalFile = vExplodedStruct.get("Original");
							if ((vCopiedOriginalFile != null) && (vCopiedOriginalFile.exists())) {
								vMessagePath = vCopiedOriginalFile.getParentFile().getAbsolutePath();
							}
						}
					}
					SubConfInterface vSubConf = vSub.getConf();
					// The event reads EmlFile back from the subscription configuration, so if
					// setValue does not take the new path the event carries whatever value the
					// configuration already held.
					if (vSubConf.setValue("EmlFile", vMessagePath)) {
						System.out.println("Aggiornato EmlFile con valore "+vSubConf.getValue("EmlFile"));
					}
					SPIIoTEvent vEvtField = new SPIIoTEvent(vSubId, System.currentTimeMillis(), 1);
					String vEmlFilePath = vSubConf.getValue("EmlFile");
					String vFromString = vFrom.toString();
					// Default subject kept when getSubject throws.
					String vSubject = "Unknown Sucjet";
					try {
						vSubject = aMessage.getSubject();
					} catch (MessagingException ex) {
						ex.printStackTrace();
					}
					vEvtField.setData("EmlFile", vEmlFilePath);
					vEvtField.setData("From", vFromString);
					vEvtField.setData("To", vToString);
					vEvtField.setData("Cc", vCc);
					vEvtField.setData("Subject", vSubject);
					log(1, "fireEventToTelbetix "+vEvtField.toString());
					fireEventToTelbetix(vEvtField);
					vRet = true;
				}
			}
		} else vRet = true; //Se aSaveDir è vuota o nulla, ritorno true.
		return vRet;
	}

	/**
	 * Scrive il messaggio nel file indicato; ritorna true se la scrittura e' riuscita.
	 * 
	 * @param aFile 
	 * @param aMessage
	 */
	private boolean writeMailMessage(File aFile, Message aMessage) {
		// Writes the message in its full raw form; any file, I/O or messaging error gives false,
		// and the stream is closed in finally either way.
		Boolean vResult = false;
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(aFile);
			aMessage.writeTo(outputStream);
			outputStream.flush();
			vResult = true;
		}catch (FileNotFoundException e) { 
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}catch (MessagingException e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return vResult;
	}

	/**
	 * Se c'e' un'iscrizione, aggiorna MsgRemoved con il numero di messaggi rimossi
	 * e genera subito un evento.
	 */
	public void messagesRemoved(MessageCountEvent e) {
		// The removed count is the number of messages in this one event, not a running total.
		Message[] vMsgArr = e.getMessages();
		ArrayList<SubInterface> vList = getSubList();
		String vSubId = null;
		SubInterface vSub = null;
		if ((vList!=null) && (vList.size() > 0)) {
			vSub = vList.get(0);
			vSubId = vSub.getId();
		}
		if (vSub!=null) {
			SubConfInterface vSubConf = vSub.getConf();
			if (vSubConf.setValue("MsgRemoved", Integer.toString(vMsgArr.length))) {
				System.out.println("Aggiornato EmlFile con valore "+vSubConf.getValue("EmlFile"));
			}
			SPIIoTEvent vEvtField = new SPIIoTEvent(vSubId);
			// The event takes the value read back from the configuration, as processSingleMessage
			// does for EmlFile.
			vEvtField.setData("MsgRemoved", vSubConf.getValue("MsgRemoved"));
			fireEventToTelbetix(vEvtField);
		}
	}

	/**
	 * Listeners are called in registration order on the caller's thread; an exception from one
	 * skips the rest and reaches the caller.
	 */
	public void fireEventToTelbetix(SPIIoTEventInterface aEvent) {
		Iterator<SPIIoTEventListener> vIterator = iFieldEventListener.iterator();
		while (vIterator.hasNext()) {
			SPIIoTEventListener vListener = vIterator.next();
			vListener.fieldEventPerformed(aEvent);
		}
	}
	
	/**
	 * The cast sends the call to the interface overload, so this method does not call itself.
	 */
	public void fireEventToTelbetix(SPIIoTEvent aEvent) {
		fireEventToTelbetix((SPIIoTEventInterface)aEvent);
	}
	
	@Override
	public void addEventListener(SPIIoTEventListener aListener) {
		iFieldEventListener.add(aListener);
	}
	
	/**
	 * Notices are ignored; nothing is forwarded to the listeners.
	 */
	public void fireNoticeToTelbetix(SPIIoTNotice arg0) {
	}

	@Override
	public IoTConnectorResponse invoke(IoTConnectorInput aDataTable) {
		boolean vPreValue = iActiveMonitor;
		if (aDataTable!=null) {
			if ("false".equalsIgnoreCase(aDataTable.getData("Monitor"))) {
				this.stopMonitor();
			} else if ("true".equalsIgnoreCase(aDataTable.getData("Monitor"))) {
				this.startMonitor();
			}
		}
		IoTConnectorResponse vResp = new IoTConnectorResponse();
		String vSubId = aDataTable.getSubId();
		if (getSub(vSubId)!=null) {
			vResp.addData("Monitor Status Pre", vPreValue ? "active" : "inactive");
			vResp.addData("Monitor Status Now", iActiveMonitor ? "active" : "inactive");
		}
		return vResp;
	}

	@Override
	public boolean ping() {
		
		return iActiveMonitor;
	}

	public void setSubList(ArrayList<SubInterface> aSubList) {
		this.iSubList = aSubList;
	}
	
	@Override
	public ArrayList<SubInterface> getSubList(){
		return iSubList;
	}
	
	
	
	/**
	 * Matches ids ignoring case and returns the first match, or null when none matches.
	 */
	public SubInterface getSub(String aSubId) {
		SubInterface vRet = null;
		ArrayList<SubInterface> vList = getSubList();
		for (SubInterface vSub : vList) {
			if (vSub.getId().equalsIgnoreCase(aSubId)) {
				vRet = vSub;
				break;
			}
		}
		return vRet;
	}
	

	public SezInterface getSez() {
		return iSez;
	}

	/**
	 * The level is ignored; text goes to the section's log when there is a section, otherwise to
	 * standard output.
	 */
	public void log(int aLevel, String aMessage) {
		if (getSez() != null)
			getSez().log(aMessage);
		else
			System.out.println(aMessage);
	}

	@Override
	public boolean unplug() {
		if (iFolder != null) {
			try {
				stopMonitor();
				iFolder.close(false);
			} catch (MessagingException ex) {
				ex.printStackTrace();
			}
		}
		
		disconnect(iStoreImap);
		iActiveMonitor = false;
		return true;
	}
	
	public String getFlagCode() {
		return iFlagCode;
	}

	public void setFlagCode(String aMonitorMode) {
		this.iFlagCode = aMonitorMode;
	}
	
    public static String toValidFileName(String input) {
       return input.replaceAll("[:\\\\/*\"?|<>']", "_");
    }
    
    /**
     * Fixed configuration for IMAPS in flag mode with an empty SaveDir, so matching messages are
     * flagged without being saved or reported.
     */
    public static IoTConnectorConf getHandedConf() { 
    	IoTConnectorConf vConf = new IoTConnectorConf();
		vConf.addSubs(new ArrayList<SubInterface>());
		vConf.addData("Server", "pod51013.outlook.com:993"); 
		vConf.addData("Username", "todo@mail.example");
		vConf.addData("Password", "<PASSWORD>"); 
		vConf.addData("Folder", "INBOX");
		vConf.addData("Poll", "5000");
		vConf.addData("Protocol", "imaps"); 
		vConf.addData("SaveDir", "");
		vConf.addData("Debug", "false");
		vConf.addData("ExplodeMsg", "false");
		vConf.addData("FlagMode", "true");
		return vConf;
    }
    
    /**
     * Fixed IMAPS configuration that saves and explodes messages into a set directory, with flag
     * mode taken from the argument.
     */
    public static IoTConnectorConf getTestConf(boolean aFlagMode) { 
    	IoTConnectorConf vConf = new IoTConnectorConf();
		vConf.addSubs(new ArrayList<SubInterface>());
		vConf.addData("Server", "imap.gmail.com:993"); 
		vConf.addData("Username", "test.account@mail.example");
		vConf.addData("Password", "<PASSWORD>"); 
		vConf.addData("Folder", "INBOX");
		vConf.addData("Poll", "5000");
		vConf.addData("Protocol", "imaps"); 
		vConf.addData("SaveDir", "c:\\temp\\J7\\EML");
		vConf.addData("Debug", "false");
		vConf.addData("ExplodeMsg", "true");
		vConf.addData("FlagMode", Boolean.toString(aFlagMode));
		return vConf;
    }

	
	
	private boolean initFolder(IoTConnectorConf aConf) { 
		IS_OFFLINE_INIT = true;
		ImapFolderConnector vConnector = new ImapFolderConnector();
		return vConnector.init(null, aConf);
	}
	
	public static void main(String[] args) {
	}
}
