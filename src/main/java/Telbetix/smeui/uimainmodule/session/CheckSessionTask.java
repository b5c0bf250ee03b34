package Telbetix.smeui.uimainmodule.session;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uimainmodule.session.funstat.FunStatManager;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimerTask;

/**
 * Meant to run about once a minute: the minute test is true for any run inside a minute divisible
 * by 5, so faster scheduling repeats the five-minute work.
 */
public class CheckSessionTask extends TimerTask{
	
	Calendar calendar=GregorianCalendar.getInstance();
	
	@Override
	public void run() {
		int minute;
		calendar.setTime(new Date(System.currentTimeMillis()));
		minute=calendar.get(Calendar.MINUTE);
		// ogni 5 minuti cerca sessioni scadute e aggiorna le statistiche
		if (minute % 5 == 0)
		{
			LogManager.info(LogManager.LOGGER.ALL,"CheckSessionTask");
			SessionManager.getInstance().checkExpiredSession();
			// estraggo le statistiche di funzionamento degli ultimi 5 minuti
			FunStatManager.getInstance().updateFunStatInfo();
		}			
		// ad ogni esecuzione aggiorna le statistiche di utilizzo di memoria
		FunStatManager.getInstance().updateMemStat();		
	}
}
