package Telbetix.smec_s.net;

import java.util.GregorianCalendar;

/**
 * Data e ora di un campo DATETIME (formato di scambio yyyyMMddHHmmss); il mese va da 0 a 11.
 * Senza argomenti vale la data e ora corrente.
 */
public class NetTimeStamp extends GregorianCalendar {

	/**
	 * Current date and time in the default time zone.
	 */
	public NetTimeStamp() {
		super();
	}

	/**
	 * aMonth is 0-based, so the MM of yyyyMMddHHmmss needs 1 subtracted first.
	 */
	public NetTimeStamp(int aYear, int aMonth, int aDay, int aHour, int aMinute, int aSecond) {
		super(aYear, aMonth, aDay, aHour, aMinute, aSecond);
	}
}
