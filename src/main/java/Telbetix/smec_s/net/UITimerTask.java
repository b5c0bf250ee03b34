/*
 * Sends keep-alive PING messages to the data queues registered on each local session's connection,
 * and reacts when those queues stop being read. Each scheduled run enters through run(), which
 * calls ping() and then ping(String) with null, meaning every queue type. UIPingQueuesService also
 * calls ping(String) and halt(String) directly. ping(String) walks the client sessions, picks the
 * ECTS, ICTS and MCTS queues that qualify, and hands each one to pinga, which peeks at the queue
 * and writes PING only when the queue is empty. halt sets the three stop flags and ping(String)
 * clears them for the requested type. Errors are logged and then either passed to the ping
 * service's listeners or end by closing or exiting the application.
 */
package Telbetix.smec_s.net;

import Telbetix.smec_s.businnesObj.smever.SmeverBO;
import Telbetix.smec_s.utility.LogLoocup;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import com.ibm.as400.access.ConnectionDroppedException;
import com.ibm.as400.access.ObjectDoesNotExistException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Task periodico che scrive i messaggi di ping
 * sulle code registrate delle sessioni
 * e gestisce gli errori di comunicazione
 */
public class UITimerTask extends TimerTask
{
	private boolean iLogInitialized = false;
	public boolean iIsStoppedEQueue=false;
	public boolean iIsStoppedIQueue=false;
	public boolean iIsStoppedMQueue=false;
	private UIFunInputStructure iTestFun = null;
	
	/**
	 * Costruttore
	 */
	public UITimerTask()
	{
		super();
		LogLoocup.log(LogManager.LOGGER.QUE, "0", "UITimerTask", "", "", "INIZIALIZZATO");
	}
	
	/**
     * Esegue il ping
     */
    @Override
    public synchronized void run()
    {
    	ping();
    }
    /**
     * Esegue il ping su tutte le tipologie di coda
     */
    public synchronized void ping()
    {
    	// Passing null selects every queue type but does not clear any stop flag set by halt.
    	ping(null);
    }
    /**
     * Esegue il ping sulle code delle sessioni locali per la tipologia indicata
     * @param aQueueType (E,I,M o ALL; null equivale ad ALL)
     */
    public synchronized void ping(String aQueueType)
    {
    	try
    	{
			String vClientSessionID = null;
			Vector<String> vQueueNames = null;
			String vSessionID = null;
			LoocupSession ls = null;
			// Reads the client session IDs for this run; when there are none, the whole run does
			// nothing.
			String[] vClientsSessionID = SessionManager.getInstance().getClientsSessionID();
	        if (vClientsSessionID != null && vClientsSessionID.length > 0)
	        {
	        	// An explicit type re-enables the halted families it covers. For example, "I"
	        	// clears only iIsStoppedIQueue and leaves E and M as they were, while "ALL" clears
	        	// all three.
	        	if(aQueueType!=null) {
	        		iIsStoppedEQueue=iIsStoppedEQueue && !("ALL".equals(aQueueType)||"E".equals(aQueueType));
	        		iIsStoppedIQueue=iIsStoppedIQueue && !("ALL".equals(aQueueType)||"I".equals(aQueueType));
	        		iIsStoppedMQueue=iIsStoppedMQueue && !("ALL".equals(aQueueType)||"M".equals(aQueueType));
	        	} else {
	        		// Null becomes ALL so that the per-queue checks below match every family, but
	        		// without the flag reset above.
	        		aQueueType="ALL";
	        	}
	        	for (int j = 0; j < vClientsSessionID.length; j ++)
	            {
	        		// Remote session IDs are skipped. Null sessions, remote-resource sessions and
	        		// sessions without a connected, valid connection object are logged or passed
	        		// over without a ping.
	        		if (!SessionManager.getInstance().isRemoteSessionID(vClientsSessionID[j])) //escludo connessioni remote
	        		{
		        		ls = SessionManager.getInstance().getSession(vClientsSessionID[j]);
		        		if (ls == null)
		        			LogLoocup.log(LogManager.LOGGER.QUE, LogManager.T_ALL, "D1-"+j, "UITimerTask", vClientsSessionID[j], "" , "sessione NULLA! non invio ping.");
		        		else if (ls.isLoocupRemoteResourceSession())
		        		{
		            		// nessuna verifica per le sessioni di risorse remote
		            	}
		            	else 
		            	{
			            	if (ls.getConnectionObject() == null || !ls.isConnected() || !ls.isValidSession())
			            		LogLoocup.log(LogManager.LOGGER.QUE, LogManager.T_ALL, "D2-"+j, "UITimerTask", vClientsSessionID[j], "" , "sessione NON CONNESSA. non invio ping.");
			            	else 
			            	{
					    		// ping solo se non si è server, se la connessione non è quella di default
					    		// o se la strategia di keep alive inizia con "ALIVE"
						    		if(!MainApplication.SERVER ||
						    				!ls.isDefaultConnection() || 
						    				StringUtility.startsWith(MainApplication.SESSION_KEEP_ALIVE_STRATEGY, "ALIVE")) {

						    			if (MainApplication.SERVER && ls.isDefaultConnection() && MainApplication.getLoocupServer() != null && 
						    					!MainApplication.getLoocupServer().isAS400Connected()) {
						    				// nessuna azione
						    			}
			    		
							            // Optional program-call keep-alive that reads the version
							            // through a SMEVER call. Any exception is logged and
							            // swallowed, so the queue pinging below still runs.
							            if (ls.keepAliveProgramCallJob()) 
							            {
							            	try {
							            		String vResult = readTelbetixVersion(ls.getClientSessionID());
												if (vResult != null && vResult.length() > 0)
													LogLoocup.log(LogManager.LOGGER.QUE, LogManager.T_DBG, "D4-"+j, "UITimerTask", vClientsSessionID[j], "","TelbeTix Version: " + vResult);
												else
													LogLoocup.log(LogManager.LOGGER.QUE, LogManager.T_WARN, "W4-"+j, "UITimerTask", vClientsSessionID[j], "","WARNING: read TelbeTix version FAILED!");
											}
							            	catch (Exception e) {
							            		LogManager.error("Error checking program call on session: " + vClientsSessionID[j], e);
							            	}
							            }

									//recupero le code dalla connessione riferita alla sessione 
									//e eseguo un ping per ogni coda
									vQueueNames = ls.getConnectionObject().getRegisteredQueues();
									// A null queue list is handled in the else branch by closing
									// the application, while an empty list simply pings nothing.
									if (vQueueNames != null)
									{
										int i;
										String vQueueName = null;
										// Builds the queue list for the log, for example "ECTS1,
										// ICTS2, " with its trailing separator.
										StringBuilder qn = new StringBuilder("");
					            		for (i = 0; i < vQueueNames.size(); i++)
					            			qn.append(vQueueNames.get(i)).append(", ");
			    						LogLoocup.log(LogManager.LOGGER.QUE, LogManager.T_ALL, "1-"+j, "UITimerTask", vClientsSessionID[j], "CODE", 
			    								qn.toString());
				    					for (i = 0; i < vQueueNames.size(); i++)
				    					{
				    						// A queue is pinged only if its prefix family is not
				    						// halted, matches the requested type and passes its
				    						// family's check below.
				    						boolean vWritePing = false;
				    						vQueueName = vQueueNames.get(i);
				    						if(!iIsStoppedEQueue && vQueueName.startsWith("ECTS")&&("ALL".equals(aQueueType)||"E".equals(aQueueType))) {
				    							// ECTS queues qualify only when the net server does
				    							// not report them as keyed queues.
				    							if(!ls.getNetServer().isKeyedQueue(vClientsSessionID[j], "SMEUPUIDQ", vQueueName)) {
					    							vWritePing= true;
				    							}
				    						} else if(!iIsStoppedIQueue && vQueueName.startsWith("ICTS")&&("ALL".equals(aQueueType)||"I".equals(aQueueType))) {
					    			    		//se valida la sessione
					    			            if (ls != null && ls.getUi5250SessionManager() != null)
					    			            {
					    			            	// The session ID is the queue name after the
					    			            	// four-character prefix, so ICTS0042 gives 0042.
					    			            	// ICTS queues are pinged while that 5250 session is
					    			            	// active, and MCTS queues only while it is not.
					    			            	vSessionID = vQueueName.substring(4);
							    					if (ls.getUi5250SessionManager().isActiveSession(vSessionID))
					    							vWritePing= true;
							    				}
				    						} else if(!iIsStoppedMQueue && vQueueName.startsWith("MCTS")&&("ALL".equals(aQueueType)||"M".equals(aQueueType))) {
					    			            if (ls != null && ls.getUi5250SessionManager() != null)
					    			            {
							    					vSessionID = vQueueName.substring(4);
				    								if (!ls.getUi5250SessionManager().isActiveSession(vSessionID)) {
				    									vWritePing= true;
				    								}
				    							}
				    						}
				    						
				    						if(vWritePing) {
												// Kept for the exception handlers below, which build
												// the PingException and the log entries from it.
												vClientSessionID = vClientsSessionID[j];
			
												try {
				    								pinga(vQueueName, ls);
												} catch (NetCommunicationException exc) {
													// Only failures caused by IOException add to the
													// per-queue error counter, and that counter decides
													// between retrying and notifying below.
													if (exc.getCause() instanceof IOException)
														ls.incrementPingErr(vQueueName);
													int numError= ls.getPingExceptionCount(vQueueName);
					
													String vMsg = exc.getMessage() == null
															? "NO ERROR MESSAGE"
															: ("ERROR: " + exc.getMessage()); 
													PingException vExc = new PingException(exc, vClientSessionID, vQueueName);
					
													// When listeners are registered,
													// ConnectionDroppedException,
													// ObjectDoesNotExistException and any other cause
													// are notified at once. IOException causes are
													// notified only once the count reaches the maximum.
													if (SessionManager.getInstance().getPingService().isPingExceptionListenerDefined())
														if (exc.getCause() instanceof ConnectionDroppedException)
														{
															vMsg = "Unrecoverable error: " + (exc.getMessage() == null
																	? "NO ERROR MESSAGE"
																	: ("ERROR: " + exc.getMessage())); 
															LogLoocup.log(LogManager.LOGGER.QUE, LogManager.T_ERR, "E0", "UITimerTask", vClientSessionID, vQueueName, vMsg);
															SessionManager.getInstance().getPingService().notifyPingException(vExc);
														}
														else if (exc.getCause() instanceof IOException)
														{
															// Example with a maximum of 3: at error 2 the
															// message says to retry 1 time and is only logged;
															// at error 3 the count reaches the maximum and the
															// listeners are notified.
															if(numError < ls.getMaxUnreadPing())
																vMsg = "Error num. "+numError+"/" +ls.getMaxUnreadPing()+ " writing ping. Retry "
																		+ (ls.getMaxUnreadPing() - numError) + " time. Detail message: ";
															else
																vMsg = "Error num. "+numError+"/" +ls.getMaxUnreadPing()+ " writing ping. Notified Ping Exception to Manager." +
																		" queue: " + vQueueName + ", connection " + vClientSessionID + "Detail message:";
															vMsg += exc.getMessage() == null
																	? "NO ERROR MESSAGE"
																	: ("ERROR: " + exc.getMessage()); 
					
															if (ls.getPingExceptionCount(vQueueName) >= ls.getMaxUnreadPing())
															{
																LogLoocup.log(LogManager.LOGGER.QUE, LogManager.T_ERR, "E1a", "UITimerTask", vClientSessionID, vQueueName, vMsg);
																SessionManager.getInstance().getPingService().notifyPingException(vExc);
															}
															else
																LogLoocup.log(LogManager.LOGGER.QUE, LogManager.T_ERR, "E1b", "UITimerTask", vClientSessionID, vQueueName, vMsg);
														}
														else
															if (exc.getCause() instanceof ObjectDoesNotExistException)
															{
																LogLoocup.log(LogManager.LOGGER.QUE, LogManager.T_ERR, "E1c", "UITimerTask", vClientSessionID, vQueueName, vMsg);
																SessionManager.getInstance().getPingService().notifyPingException(vExc);
															}
															else
															{
																LogLoocup.log(LogManager.LOGGER.QUE, LogManager.T_ERR, "E1d", "UITimerTask", vClientSessionID, vQueueName, vMsg);
																SessionManager.getInstance().getPingService().notifyPingException(vExc);
															}
													else
														if (MainApplication.isWEBAPP())
															LogLoocup.log(LogManager.LOGGER.QUE, LogManager.T_ERR, "E2", "UITimerTask", vClientSessionID, 
																	vQueueName, vMsg + ". WebApplication. No Ping Exception Manager defined. No action taken. " +
																			"queue: " + vQueueName + ", connection " + vClientSessionID);
														else
														{
															// With no listeners on a desktop application, the
															// exit happens only when the count is strictly above
															// the maximum. For example, with a maximum of 3 a
															// count of 3 only warns and a count of 4 calls
															// manageSystemExit.
															if(ls.getPingExceptionCount(vQueueName)>ls.getMaxUnreadPing()) {
																LogLoocup.log(LogManager.LOGGER.QUE, LogManager.T_ERR, "E3", "UITimerTask", vClientSessionID, vQueueName, vMsg + ". No Ping Exception Manager defined. " +
																		"CLOSE SESSION. Queue " + vQueueName + ", connection " + vClientSessionID);
																SessionManager.getInstance().manageSystemExit(-1);
															}else {
																LogLoocup.log(LogManager.LOGGER.QUE, LogManager.T_WARN, "W2", "UITimerTask", vClientSessionID, 
																		vQueueName, vMsg + ". No Ping Exception Manager defined. No action taken. " +
																		"queue: " + vQueueName + ", connection " + vClientSessionID);
															}
														}
					
												}
												catch (Exception exc)
												{
													// Any other exception from pinga is not counted. It
													// is notified at once if listeners exist, only
													// logged in a web application, and otherwise closes
													// the application.
													String vMsg = exc.getMessage() == null
																		? "NO ERROR MESSAGE"
																		: ("ERROR: " + exc.getMessage()); 
													PingException vExc = new PingException(exc, vClientSessionID, vQueueName);
					
													if (SessionManager.getInstance().getPingService().isPingExceptionListenerDefined())
													{
														LogLoocup.log(LogManager.LOGGER.QUE, LogManager.T_ERR, "E5", "UITimerTask", vClientSessionID, 
																vQueueName, vMsg + ". Notified Ping Exception to Manager." +
																		" queue: " + vQueueName + ", " + "connection " + vClientSessionID);
														SessionManager.getInstance().getPingService().notifyPingException(vExc);
													}
													else
														if (MainApplication.isWEBAPP())
															LogLoocup.log(LogManager.LOGGER.QUE, LogManager.T_ERR, "E6", "UITimerTask", vClientSessionID, 
																	vQueueName, vMsg + ". WebApplication. No Ping Exception Manager defined. No action taken. " +
																			"queue: " + vQueueName + ", " + "connection " + vClientSessionID);
														else
														{
															LogLoocup.log(LogManager.LOGGER.QUE, LogManager.T_ERR, "E7", "UITimerTask", vClientSessionID, 
																	vQueueName, vMsg + ". No Ping Exception Manager defined. CLOSE SESSION. " +
																			"Queue " + vQueueName + ", connection " + vClientSessionID);
															SessionManager.getInstance().closeApplication(true);
														}
												}
											}
				    					}
									}
									else
									{
			    						// A session whose connection returns no queue list closes
			    						// the application.
			    						LogLoocup.log(LogManager.LOGGER.QUE, LogManager.T_ERR, "E8", "UITimerTask", vClientsSessionID[j], "", 
			    								"NON ESISTONO CODE! - CHIUDO APPLICAZIONE");
			    						SessionManager.getInstance().closeApplication(true);
									}
								}
				            }
		            	}
	        		}
	            }
	        }
    	}
    	catch (Throwable tExc)
    	{
    		// Any error that escapes the loop closes the application, and it also ends this run
    		// for every session not yet visited.
    		String vMsg = "NOT MANAGED ERROR IN PING  - CHIUDO APPLICAZIONE";
    		LogManager.error(vMsg, tExc);
    		SessionManager.getInstance().closeApplication(true);
    	}
    }

	private SimpleDateFormat sdfOgg1 = new SimpleDateFormat(" 1(;yyyyMMdd;HHmmss.SSS)");

    /**
     * Scrive il messaggio di ping nella coda se questa è vuota.
     * Se in coda c'è già un ping non letto lo segnala e, per le code E,
     * solleva PingException oltre il massimo di ping non letti.
     * Per le code diverse da E un errore in lettura viene ignorato.
     */
    private void pinga(String aQueueName, LoocupSession aSession)
            throws NetCommunicationException, PingException
    {
        String vLastItem = null;
        
        try
        {
        	// Reads the current head item of the queue through the session's net server; the
        	// result decides between writing, warning and skipping.
        	vLastItem = aSession.getNetServer().peekFromQueue(aSession.getClientSessionID(), "SMEUPUIDQ",
        			aQueueName);
        }
        catch (NetCommunicationException e)
        {
        	// Read failures propagate only for queues whose name starts with E, so that the
        	// caller's error counters and notifications apply to them. Other queues log a warning
        	// and are skipped this round.
        	if(aQueueName.startsWith("E")) {
        		throw e;
        	} else {
	    		String vMsg = "Warning: the " + aQueueName + " does not exist. Error ignored:" + e.getMessage();
	    		LogLoocup.log(LogManager.LOGGER.QUE, LogManager.T_WARN, "1e", "UITimerTask", aSession.getClientSessionID(), aQueueName, vMsg);
	    		return;
        	}
        }
        // Empty queue: write PING and increment the consecutive-OK counter even when the write
        // returns false. With communication logging on, every tenth count is logged, for example
        // 10 and 20.
        if (vLastItem == null)
        {
        	if(aSession.getNetServer().writeToQueue(aSession.getClientSessionID(), "SMEUPUIDQ",
        			aQueueName, UIPingQueuesService.PING_MSG)) {
        		LogLoocup.log(LogManager.LOGGER.QUE, LogManager.T_DBG, "2", "UITimerTask", aSession.getClientSessionID(), aQueueName, 
                "Scrittura PING su coda " + aQueueName + " on connection " + aSession.getClientSessionID() + " OK");
        	} else {
        		LogLoocup.log(LogManager.LOGGER.QUE, LogManager.T_DBG, "2.1", "UITimerTask", aSession.getClientSessionID(), aQueueName, 
                    "Scrittura PING su coda " + aQueueName + " on connection " + aSession.getClientSessionID() + " fallita.");
        	}
        	int vPingOkCount= aSession.incrementPingOK(aQueueName);
        	if(LogManager.isLogComEnabled() && vPingOkCount > 0 && (vPingOkCount % 10  == 0))
        	LogLoocup.log(LogManager.LOGGER.QUE, "2", "UITimerTask", aSession.getClientSessionID(), aQueueName, "PING numero ping OK consecutivi:"+ vPingOkCount); 
        }
        else if (UIPingQueuesService.PING_MSG.equalsIgnoreCase(vLastItem))
        {
        	// By operator precedence this reads as (server and initialized and fun test disabled)
        	// or a negative maximum; in either case the unread PING is only logged.
        	if(MainApplication.SERVER && aSession.isInitialized() && !aSession.isPingFunTestEnabled()
        			|| aSession.getMaxUnreadPing() < 0) {
        		LogLoocup.log(LogManager.LOGGER.QUE, LogManager.T_WARN, "3.1", "UITimerTask", aSession.getClientSessionID(), aQueueName, 
                "In the queue " + aQueueName + " on connection " + aSession.getClientSessionID() + " there are unreaded PING.");
        	} else {
        		LogLoocup.log(LogManager.LOGGER.QUE, LogManager.T_WARN, "3", "UITimerTask", aSession.getClientSessionID(), aQueueName, 
                "Warning:  in the queue " + aQueueName + " on connection " + aSession.getClientSessionID() + " there are unreaded PING.");
	        	// Only E queues count unread PINGs. With a maximum of 2, the increment that
	        	// returns 3 throws a PingException, which is handled by the caller.
	        	if(aQueueName.startsWith("E")) {
	        		if (aSession != null)
	        			if(aSession.incrementPingUnread(aQueueName) > aSession.getMaxUnreadPing()) {
	        				throw new PingException("ERRORE: Superato il massimo numero di ping non letti su coda!", 
	        						aSession.getClientSessionID(), aQueueName);
	        			}
	        	}
        	}
        }
        else
        {
            // Another message is still waiting at the head, so no PING is added to the queue.
            LogLoocup.log(LogManager.LOGGER.QUE, LogManager.T_DBG, "4", "UITimerTask", aSession.getClientSessionID(), aQueueName, 
                    "Scrittura PING su coda " + aQueueName + " on connection " + aSession.getClientSessionID()
                    + " NON_ESEGUITA: presente " + vLastItem);
        }
    }
    /**
     * Blocca i ping alle code indicate dalla tipologia
     * @param aQueueType (E,I,M o ALL)
     */
    public void halt(String aQueueType) {
    	// Unknown types, including null, change nothing. Halted families stay halted across
    	// scheduled runs until ping is called with a matching type.
    	if("ALL".equals(aQueueType)) {
    		iIsStoppedEQueue=true;
    		iIsStoppedIQueue=true;
    		iIsStoppedMQueue=true;
    	} else if("E".equals(aQueueType))
			iIsStoppedEQueue=true;
    	else if("I".equals(aQueueType))
			iIsStoppedIQueue=true;
    	else if("M".equals(aQueueType))
			iIsStoppedMQueue=true;
    }
        
    /**
     * Legge la versione di TelbeTix tramite la chiamata a SMEVER
     * @param aSessionId sessione su cui eseguire la chiamata
     * @return la versione letta, o "Pre V3R1" se la risposta è vuota
     */
    private static String readTelbetixVersion(String aSessionId)
	{
		String vTelbetixVersion = null; 
        
		// Builds a SMEVER request with message type JA and function JAC and runs it on the given
		// session. The version is the D2 part of the response, trimmed, or "Pre V3R1" when that
		// part is empty.
		SmeverBO vSmeverBO = new SmeverBO();
		vSmeverBO.setTipoMessaggio("JA"); 
		vSmeverBO.setMessaggio("SMEVER");
		vSmeverBO.setFunzione("JAC");
        vSmeverBO.execute(aSessionId); 
            
		if (StringUtility.isEmptyString(vSmeverBO.getResponseD2()))
			vTelbetixVersion = "Pre V3R1";
		else
			vTelbetixVersion = vSmeverBO.getResponseD2().trim();
            
		return vTelbetixVersion;
	}
    
}
