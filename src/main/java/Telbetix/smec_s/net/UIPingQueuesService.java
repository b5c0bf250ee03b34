package Telbetix.smec_s.net;

import Telbetix.smec_s.utility.LogManager;

import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Esegue periodicamente il ping alle code delle sessioni
 * tramite un UITimerTask e notifica le eccezioni
 * agli ascoltatori registrati.
 */
public class UIPingQueuesService
{
	private static final int DELAY = 1000; //1 sec
	/**
	 * Public and mutable: a new value only affects services built after the change, since it is
	 * read once in the constructor.
	 */
	public static int PERIOD = 100000; //100 sec
	public final static String PING_MSG = "PING"; // messaggio inviato in coda
	
	private ScheduledExecutorService scheduler = null;
	private UITimerTask pingTask = null; // task dei ping
	private Vector<PingExceptionListener> iPingExceptionListenerList = new Vector<PingExceptionListener>();
	
	
	/**
	 * Costruttore
	 */
	public UIPingQueuesService()
	{
		super();

		// timer per ping
		LogManager.log(LogManager.LOGGER.ALL, "UIPingQueuesService - inizio costruzione UITimerTask - ping every " + PERIOD + "ms");
		pingTask = new UITimerTask();
		scheduler = Executors.newSingleThreadScheduledExecutor();
		// The first ping waits 60 s, not DELAY, which this constructor never uses.
		scheduler.scheduleAtFixedRate(pingTask, 60000, PERIOD, TimeUnit.MILLISECONDS);
		LogManager.log(LogManager.LOGGER.ALL, "UIPingQueuesService scheduled at " + PERIOD + " ms");
	}
	
	/**
	 * Aggiunge un ascoltatore per le eccezioni
	 */
	public void addPingExceptionListener(PingExceptionListener listener)
	{
		iPingExceptionListenerList.addElement(listener);
	}
	/**
	 * Notifica l'eccezione
	 */
	public void notifyPingException(PingException exc)
	{
        // Listeners run in order on the pinging thread; an exception from one skips the others and
        // reaches the task's catch-all, which closes the application.
        for (int i=0; i< iPingExceptionListenerList.size(); i++)
        	iPingExceptionListenerList.elementAt(i).managePingException(exc);
	}
	/**
	 * Ritorna true se il gestore delle eccezioni è stato definito
	 */
	public boolean isPingExceptionListenerDefined()
	{
		// With no listener, ping errors make the task close the session or the application instead
		// of delegating.
		if (iPingExceptionListenerList != null)
			if (iPingExceptionListenerList.size() > 0)
				return true;
		return false;
	}

	/**
	 * Ferma lo scheduler
	 */
	public void shutDown()
	{
		if (scheduler != null)
			scheduler.shutdown();
	}
	/**
	 * Esegue un ping esplicito per le sessioni relative alla
	 * tipologia di coda indicata
	 * @param aQueueType (E,I,M o ALL)
	 */
	public void ping(String aQueueType)
	{
		// Delegates to the task's synchronized ping, so an explicit ping never overlaps a
		// scheduled run.
		if (pingTask != null)
			pingTask.ping(aQueueType);
	}
	/**
	 * Blocca i ping alle code indicate dalla tipologia
	 * @param aQueueType (E,I,M o ALL)
	 */
	public void halt(String aQueueType)
	{
		// Only sets stop flags; a later ping with a specific type resets them.
		if (pingTask != null)
			pingTask.halt(aQueueType);
	}
	
}
