/*
 * Formats a FunStat's record time, or a raw millisecond time, as a yyyyMMdd date or an HHmmss
 * time, using two shared static formatters and the default time zone.
 */
package Telbetix.smeui.uimainmodule.session.funstat;

import java.text.SimpleDateFormat;

public class FunStatUtility {
	static SimpleDateFormat sdfd = new SimpleDateFormat("yyyyMMdd");
	
	public static String getDataD8(FunStat aFunStat) {
		// Any exception, such as from a null FunStat, yields an empty string.
		try {
			return sdfd.format(aFunStat.getDate());
		} catch (Exception e) {
			return "";
		}
	}

	static SimpleDateFormat sdft = new SimpleDateFormat("HHmmss");
	
	public static String getOra(FunStat aFunStat) {
		try {
			return sdft.format(aFunStat.getDate());
		} catch (Exception e) {
			return "";
		}
	}
	
	public static String getDataD8(long aTime) {
		try {
			return sdfd.format(aTime);
		} catch (Exception e) {
			return "";
		}
	}
	
	public static String getOra(long aTime) {
		try {
			return sdft.format(aTime);
		} catch (Exception e) {
			return "";
		}
	}

}
