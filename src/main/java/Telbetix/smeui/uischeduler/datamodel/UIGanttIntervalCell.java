package Telbetix.smeui.uischeduler.datamodel;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Cella a intervallo: l'inizio e' dato dalle colonne D01 (data AAAAMMGG) e H01 (ora HHMMSS), la
 * fine da D02 e H02. Una data mancante o non valida vale l'istante attuale, un'ora mancante la
 * mezzanotte; una fine mancante coincide con l'inizio.
 */
public class UIGanttIntervalCell extends UIGanttAbstractCell {

    public UIGanttIntervalCell(UIGanttDataModel aDataModel, String aTipo, String aParametro, String aCodice, String[] aValues) {
        super(aDataModel, aTipo, aParametro, aCodice, aValues);
    }

    @Override
    public Calendar getStartTime() {
        Calendar vStart = toCalendar(getValue(iDataModel.D01_KEY), getValue(iDataModel.H01_KEY));
        // Without a valid start, each call returns the current time afresh, so repeated calls give
        // different results.
        return vStart != null ? vStart : new GregorianCalendar();
    }

    @Override
    public Calendar getEndTime() {
        Calendar vEnd = toCalendar(getValue(iDataModel.D02_KEY), getValue(iDataModel.H02_KEY));
        // A missing end falls back to the start, which gives a zero-length interval.
        return vEnd != null ? vEnd : getStartTime();
    }

    static Calendar toCalendar(String aDate, String aTime) {
        String vDate = digits(aDate);
        // Non-digits are removed first, so a date written as YYYY-MM-DD still yields eight digits.
        // Only the first eight digits are used.
        if (vDate.length() < 8) {
            return null;
        }
        // Missing time digits are padded with zeros, so "0930" becomes 09:30:00. Any digits after
        // the sixth are cut.
        String vTime = (digits(aTime) + "000000").substring(0, 6);
        Calendar vCal = new GregorianCalendar();
        vCal.clear();
        // Because the calendar is not lenient, a month of 13 or a 31 February makes
        // getTimeInMillis throw. The cell then falls back instead of rolling into the next month.
        vCal.setLenient(false);
        vCal.set(Integer.parseInt(vDate.substring(0, 4)), Integer.parseInt(vDate.substring(4, 6)) - 1, Integer.parseInt(vDate.substring(6, 8)),
                Integer.parseInt(vTime.substring(0, 2)), Integer.parseInt(vTime.substring(2, 4)), Integer.parseInt(vTime.substring(4, 6)));
        try {
            vCal.getTimeInMillis();
        } catch (IllegalArgumentException ex) {
            return null;
        }
        return vCal;
    }

    private static String digits(String aValue) {
        return aValue == null ? "" : aValue.replaceAll("[^0-9]", "");
    }
}
