package Telbetix.smec_s.net;

import java.util.GregorianCalendar;

/**
 * Data di un campo DATE (formato di scambio yyyyMMdd); il mese va da 0 a 11.
 * Senza argomenti vale la data corrente.
 */
public class NetDateStamp extends GregorianCalendar {

	/**
	 * Clears the time of day, so the current stamp holds only today's date.
	 */
	public NetDateStamp() {
		super();
		set(HOUR_OF_DAY, 0);
		set(MINUTE, 0);
		set(SECOND, 0);
		set(MILLISECOND, 0);
	}

	/**
	 * aMonth is 0-based, so the MM of yyyyMMdd needs 1 subtracted first.
	 */
	public NetDateStamp(int aYear, int aMonth, int aDay) {
		super(aYear, aMonth, aDay);
	}
}
