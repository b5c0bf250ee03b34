package Telbetix.smec_s.net;

import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Schedula periodicamente un UITimerFunTask
 * e gestisce gli ascoltatori delle eccezioni di ping fun.
 */
public class UIPingFunService
{
	private static final int DELAY = 20000; //20 sec
	private static int PERIOD = 60000; //60 sec
	
	private ScheduledExecutorService scheduler = null;
	private Vector<PingFunExceptionListener> iPingFunExceptionListenerList = new Vector<PingFunExceptionListener>();
	
	
	/**
	 * Costruttore
	 */
	private UIPingFunService()
	{
		super();
		scheduler = Executors.newSingleThreadScheduledExecutor();
		// First run 20 s after construction, then every 60 s; a fixed rate means a slow run delays
		// the next instead of overlapping, as the executor has one thread.
		scheduler.scheduleAtFixedRate(new UITimerFunTask(), DELAY, PERIOD, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Aggiunge un ascoltatore per le eccezioni
	 */
	private void addPingFunExceptionListener(PingFunExceptionListener listener)
	{
		iPingFunExceptionListenerList.addElement(listener);
	}
	/**
	 * Notifica l'eccezione
	 */
	private void notifyPingFunException(PingFunException exc)
	{
        // Listeners are called in registration order on the caller's thread; one that throws stops
        // the rest from being notified.
        for (int i=0; i< iPingFunExceptionListenerList.size(); i++)
        	iPingFunExceptionListenerList.elementAt(i).managePingFunException(exc);
	}
	/**
	 * Ritorna true se il gestore delle eccezioni è stato definito
	 */
	private boolean isPingFunExceptionListenerDefined()
	{
		if (iPingFunExceptionListenerList != null)
			if (iPingFunExceptionListenerList.size() > 0)
				return true;
		return false;
	}

	/**
	 * Ferma lo scheduler
	 */
	private void shutDown()
	{
		// Lets the running task finish and cancels later runs; the executor cannot be restarted
		// afterwards.
		if (scheduler != null)
			scheduler.shutdown();
	}
}
