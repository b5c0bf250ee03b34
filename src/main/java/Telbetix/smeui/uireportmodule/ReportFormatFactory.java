package Telbetix.smeui.uireportmodule;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.TimeZone;

import net.sf.jasperreports.engine.util.DefaultFormatFactory;

/**
 * Formati di date e numeri dei report: quelli di Jasper, con la lingua italiana quando il report
 * non ne indica una.
 */
public class ReportFormatFactory extends DefaultFormatFactory {

	/**
	 * Only a missing locale becomes Italian; a locale the report gives is kept.
	 */
	public DateFormat createDateFormat(String aPattern, Locale aLocale, TimeZone aTimeZone) {
		return super.createDateFormat(aPattern, aLocale != null ? aLocale : Locale.ITALY, aTimeZone);
	}

	public NumberFormat createNumberFormat(String aPattern, Locale aLocale) {
		return super.createNumberFormat(aPattern, aLocale != null ? aLocale : Locale.ITALY);
	}
}
