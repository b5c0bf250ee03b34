package Telbetix.smec_s.utility;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Funzioni di utilita' su data e ora.
 */
public class DateTimeUtility {

	/** Formati riconosciuti da indovinaData, nell'ordine in cui vengono provati */
	private static final String[] GUESS_PATTERNS = { "dd/MM/yyyy", "dd-MM-yyyy", "dd.MM.yyyy", "yyyy-MM-dd", "yyyy/MM/dd", "yyyyMMdd",
			"dd/MM/yy", "dd-MM-yy", "dd.MM.yy" };

	private static String format(Date aDate, String aPattern) {
		// SimpleDateFormat is not thread-safe, so each call builds its own in the default locale
		// and time zone.
		return new SimpleDateFormat(aPattern).format(aDate);
	}

	/** Data odierna gg/mm/aaaa (aaaa/mm/gg con aYearFirst) */
	public static String getDataOdierna(boolean aYearFirst) {
		return getDataOdierna(aYearFirst, "/");
	}

	/** Data odierna con le parti separate da aSeparator: giorno, mese, anno (anno, mese, giorno con aYearFirst) */
	public static String getDataOdierna(boolean aYearFirst, String aSeparator) {
		return format(new Date(), getDatePattern(aYearFirst, aSeparator));
	}

	private static String getDatePattern(boolean aYearFirst, String aSeparator) {
		// The separator is quoted so letters in it stay literal. "-" gives "dd'-'MM'-'yyyy", for
		// example "05-03-2024"; with no separator the result is "05032024".
		String vSep = StringUtility.isEmpty(aSeparator) ? "" : "'" + aSeparator + "'";
		return aYearFirst ? "yyyy" + vSep + "MM" + vSep + "dd" : "dd" + vSep + "MM" + vSep + "yyyy";
	}

	/** Data odierna aaaammgg */
	public static String getDataOdiernaISO() {
		return format(new Date(), "yyyyMMdd");
	}

	/** Data e ora correnti aaaammgg_hhmmss */
	public static String getDataOraOdiernaISO() {
		return format(new Date(), "yyyyMMdd_HHmmss");
	}

	/** Ora corrente hhmmss */
	public static String getOraAttuale() {
		return getOraAttuale(false);
	}

	/** Ora corrente, hh:mm:ss con aWithSeparator, altrimenti hhmmss */
	public static String getOraAttuale(boolean aWithSeparator) {
		return format(new Date(), aWithSeparator ? "HH:mm:ss" : "HHmmss");
	}

	/** Data e ora correnti "gg/mm/aaaa hh:mm:ss" ("aaaa/mm/gg hh:mm:ss" con aYearFirst) */
	public static String getDataOra(boolean aYearFirst) {
		return getDataOra(aYearFirst, "/");
	}

	public static String getDataOra(boolean aYearFirst, String aDateSeparator) {
		return format(new Date(), getDatePattern(aYearFirst, aDateSeparator) + " HH:mm:ss");
	}

	/** Istante in millisecondi come "gg/mm/aaaa hh:mm:ss" (solo la data senza aWithTime) */
	public static String toString(long aTime, boolean aWithTime) {
		return format(new Date(aTime), aWithTime ? "dd/MM/yyyy HH:mm:ss" : "dd/MM/yyyy");
	}

	public static String toString(Date aDate, boolean aWithTime) {
		return aDate == null ? "" : toString(aDate.getTime(), aWithTime);
	}

	public static String toString(Calendar aCalendar, boolean aWithTime) {
		return aCalendar == null ? "" : toString(aCalendar.getTimeInMillis(), aWithTime);
	}

	/** La stessa data alla mezzanotte */
	public static Date getDateWithoutTime(Date aDate) {
		Calendar vCal = Calendar.getInstance();
		vCal.setTime(aDate);
		// Midnight in the default time zone.
		vCal.set(Calendar.HOUR_OF_DAY, 0);
		vCal.set(Calendar.MINUTE, 0);
		vCal.set(Calendar.SECOND, 0);
		vCal.set(Calendar.MILLISECOND, 0);
		return vCal.getTime();
	}

	/** Nome del mese (0 = gennaio), per esteso o abbreviato */
	public static String getMonthName(int aMonth, boolean aFullName) {
		DateFormatSymbols vSymbols = new DateFormatSymbols();
		String[] vNames = aFullName ? vSymbols.getMonths() : vSymbols.getShortMonths();
		// Indices outside 0-11 return an empty string; this also hides the thirteenth, empty month
		// name that DateFormatSymbols provides.
		if (aMonth < 0 || aMonth > 11) {
			return "";
		}
		return vNames[aMonth];
	}

	/** Converte ggmmaaaa in aaaammgg */
	public static String convertiDMYYToYYMD(String aDate) {
		// Other lengths and null are returned unchanged. For example "05032024" becomes
		// "20240305".
		if (aDate == null || aDate.length() != 8) {
			return aDate;
		}
		return aDate.substring(4) + aDate.substring(2, 4) + aDate.substring(0, 2);
	}

	/** Prova a leggere la data nei formati piu' comuni; null se nessuno va bene */
	public static Date indovinaData(String aValue) {
		if (StringUtility.isEmptyString(aValue)) {
			return null;
		}
		String vValue = aValue.trim();
		for (int i = 0; i < GUESS_PATTERNS.length; i++) {
			// Each pattern letter stands for one input character, so only patterns of the same
			// length are tried. "20240305" skips every ten-character pattern and tries yyyyMMdd
			// before dd/MM/yy.
			if (vValue.length() != GUESS_PATTERNS[i].length()) {
				continue;
			}
			SimpleDateFormat vFormat = new SimpleDateFormat(GUESS_PATTERNS[i]);
			// Non-lenient parsing rejects dates like 31/02/2024 instead of rolling them into
			// March. Two-digit years are placed within 80 years before and 20 after today.
			vFormat.setLenient(false);
			try {
				return vFormat.parse(vValue);
			} catch (ParseException ex) {
				// formato successivo
			}
		}
		return null;
	}

	public static boolean isValidDate(String aValue) {
		return indovinaData(aValue) != null;
	}

	/** Calendario della data letta nei formati di indovinaData */
	public static GregorianCalendar String2Calendar(String aValue) throws ParseException {
		Date vDate = indovinaData(aValue);
		if (vDate == null) {
			// The error offset is always 0, since the failing pattern is not known.
			throw new ParseException("Data non valida: " + aValue, 0);
		}
		GregorianCalendar vCal = new GregorianCalendar();
		vCal.setTime(vDate);
		return vCal;
	}
}
