package Telbetix.smec_s.utility;

import java.awt.Color;
import java.awt.Font;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Conversioni fra i codici degli oggetti e i valori Java: date (D8), ore (I1), colori
 * (codice "R000G000B000") e font.
 */
public class TelbetixFormatUtility {

	// ------------------------------------------------------------------ date e ore

	/** Formato del codice data secondo il parametro (*YYMD, *YMD, *DMYY, *DMY, *MDYY, *MDY) */
	private static String getDatePattern(String aParametro) {
		// Null, blank or unknown parameters, *YYMD among them, fall back to yyyyMMdd.
		String vPar = aParametro == null ? "" : aParametro.trim().toUpperCase();
		if ("*YMD".equals(vPar)) {
			return "yyMMdd";
		} else if ("*DMYY".equals(vPar)) {
			return "ddMMyyyy";
		} else if ("*DMY".equals(vPar)) {
			return "ddMMyy";
		} else if ("*MDYY".equals(vPar)) {
			return "MMddyyyy";
		} else if ("*MDY".equals(vPar)) {
			return "MMddyy";
		}
		return "yyyyMMdd";
	}

	/** Formato del codice ora (I1) secondo il parametro: 1 = HHmm, altrimenti HHmmss */
	private static String getHourPattern(String aParametro) {
		// Only "1" selects the short form; null or any other value gives HHmmss.
		if ("1".equals(aParametro == null ? "" : aParametro.trim())) {
			return "HHmm";
		}
		return "HHmmss";
	}

	private static boolean isHour(String aTipo) {
		// Only a type starting with I1 is an hour; every other type, null included, is a date.
		return aTipo != null && aTipo.trim().toUpperCase().startsWith("I1");
	}

	private static String getPattern(String aTipo, String aParametro) {
		return isHour(aTipo) ? getHourPattern(aParametro) : getDatePattern(aParametro);
	}

	/** Data del codice (tipo D8 o ora I1); null se il codice non e' valido */
	public static Date codeToDate(String aTipo, String aParametro, String aCode) {
		if (StringUtility.isEmptyString(aCode)) {
			return null;
		}
		String vPattern = getPattern(aTipo, aParametro);
		String vCode = aCode.trim();
		// parse() would otherwise ignore trailing characters. For example, 9 characters against
		// the 8 of yyyyMMdd give null.
		if (vCode.length() != vPattern.length()) {
			return null;
		}
		SimpleDateFormat vFormat = new SimpleDateFormat(vPattern);
		// Non-lenient parsing rejects values such as month 13 or 31 April instead of rolling them
		// over.
		vFormat.setLenient(false);
		try {
			return vFormat.parse(vCode);
		} catch (ParseException ex) {
			return null;
		}
	}

	public static String dateToCode(Date aDate, String aTipo, String aParametro) {
		if (aDate == null) {
			return "";
		}
		return new SimpleDateFormat(getPattern(aTipo, aParametro)).format(aDate);
	}

	public static String dateToCode(Calendar aCalendar, String aTipo, String aParametro) {
		// A null Calendar gives an empty code, like a null Date.
		return aCalendar == null ? "" : dateToCode(aCalendar.getTime(), aTipo, aParametro);
	}

	public static String dateToHourCode(Date aDate, String aTipo, String aParametro) {
		if (aDate == null) {
			return "";
		}
		// aTipo is not used: the hour pattern comes from the parameter alone.
		return new SimpleDateFormat(getHourPattern(aParametro)).format(aDate);
	}

	public static String dateToHourCode(Calendar aCalendar, String aTipo, String aParametro) {
		return aCalendar == null ? "" : dateToHourCode(aCalendar.getTime(), aTipo, aParametro);
	}

	/** Data da mostrare con le barre (gg/mm/aaaa, o gg/mm/aa per i parametri a due cifre dell'anno) */
	public static String dateToCodeWithBars(Date aDate, String aTipo, String aParametro) {
		if (aDate == null) {
			return "";
		}
		// Only the year width of the parameter counts; the order is always day/month/year, so *MDY
		// gives dd/MM/yy.
		String vPattern = getDatePattern(aParametro).indexOf("yyyy") >= 0 ? "dd/MM/yyyy" : "dd/MM/yy";
		return new SimpleDateFormat(vPattern).format(aDate);
	}

	// ------------------------------------------------------------------ colori

	/** Componenti RGB del codice colore "RrrrGgggBbbb"; null (con log se aLogError) se non valido */
	public static int[] colorCodeToInt(String aCode, boolean aLogError) {
		if (aCode != null) {
			String vCode = aCode.trim().toUpperCase();
			int vR = vCode.indexOf('R');
			int vG = vCode.indexOf('G');
			int vB = vCode.indexOf('B');
			// R must come first and the letters must be in the order R, G, B; for example
			// "R255G128B000" gives {255, 128, 0}.
			if (vR == 0 && vG > vR && vB > vG) {
				try {
					int[] vRgb = new int[] { Integer.parseInt(vCode.substring(vR + 1, vG).trim()),
							Integer.parseInt(vCode.substring(vG + 1, vB).trim()),
							Integer.parseInt(vCode.substring(vB + 1).trim()) };
					// A single component outside 0..255 makes the whole code invalid.
					if (isColorComponent(vRgb[0]) && isColorComponent(vRgb[1]) && isColorComponent(vRgb[2])) {
						return vRgb;
					}
				} catch (NumberFormatException ex) {
					// codice non valido
				}
			}
		}
		if (aLogError) {
			LogManager.logSYSOUT("Codice colore non valido: " + aCode);
		}
		return null;
	}

	public static int[] colorCodeToInt(String aCode) {
		return colorCodeToInt(aCode, true);
	}

	private static boolean isColorComponent(int aValue) {
		return aValue >= 0 && aValue <= 255;
	}

	public static Color colorCodeToColorObj(String aCode) {
		// An invalid code is not logged here and gives null.
		int[] vRgb = colorCodeToInt(aCode, false);
		return vRgb == null ? null : new Color(vRgb[0], vRgb[1], vRgb[2]);
	}

	public static String colorObjToColorCode(Color aColor) {
		if (aColor == null) {
			return "";
		}
		return "R" + StringUtility.toSizedString(aColor.getRed(), 3) + "G" + StringUtility.toSizedString(aColor.getGreen(), 3) + "B"
				+ StringUtility.toSizedString(aColor.getBlue(), 3);
	}

	/** Colore HTML "#rrggbb" */
	public static String colorToHTMLEncoding(Color aColor) {
		if (aColor == null) {
			return "";
		}
		// Masking drops alpha; setting bit 24 and cutting the leading '1' keeps leading zeros. For
		// example (0, 15, 255) gives 0x1000FFF, "1000fff", "#000fff".
		return "#" + Integer.toHexString((aColor.getRGB() & 0xFFFFFF) | 0x1000000).substring(1);
	}

	public static String colorCodeToHTMLEncoding(String aCode) {
		return colorToHTMLEncoding(colorCodeToColorObj(aCode));
	}

	/** Colore da "#rrggbb" (o "rrggbb"); null se non valido */
	public static Color colorHTMLtoColor(String aHtml) {
		if (aHtml == null) {
			return null;
		}
		String vHex = aHtml.trim();
		if (vHex.startsWith("#")) {
			vHex = vHex.substring(1);
		}
		try {
			// Only the low 24 bits are used and the colour is opaque; empty, non-hex or
			// out-of-int-range text gives null.
			return new Color(Integer.parseInt(vHex, 16));
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	/**
	 * Porta al codice "RrrrGgggBbbb" un colore scritto nella forma precedente (tre componenti
	 * separate da virgola, punto e virgola o blank, oppure nove cifre); un codice gia' nuovo
	 * resta com'e'.
	 */
	public static String codeColorNewFromOld(String aCode) {
		// Null, or a code already in the new form, is returned unchanged.
		if (aCode == null || colorCodeToInt(aCode, false) != null) {
			return aCode;
		}
		String vCode = aCode.trim();
		int[] vRgb = null;
		// Nine digits are split 3-3-3, e.g. "255128000" gives R255G128B000.
		if (vCode.length() == 9 && vCode.matches("[0-9]{9}")) {
			vRgb = new int[] { Integer.parseInt(vCode.substring(0, 3)), Integer.parseInt(vCode.substring(3, 6)), Integer.parseInt(vCode.substring(6, 9)) };
		} else {
			// Comma, semicolon and blank all separate, so "255, 128, 0" gives three tokens.
			StringTokenizer vTok = new StringTokenizer(vCode, ",; ");
			if (vTok.countTokens() == 3) {
				try {
					vRgb = new int[] { Integer.parseInt(vTok.nextToken()), Integer.parseInt(vTok.nextToken()), Integer.parseInt(vTok.nextToken()) };
				} catch (NumberFormatException ex) {
					vRgb = null;
				}
			}
		}
		if (vRgb == null || !isColorComponent(vRgb[0]) || !isColorComponent(vRgb[1]) || !isColorComponent(vRgb[2])) {
			// Input that cannot be converted comes back as it was, not as an empty string.
			return aCode;
		}
		return colorObjToColorCode(new Color(vRgb[0], vRgb[1], vRgb[2]));
	}

	// ------------------------------------------------------------------ font

	/** Nome dello stile del font come nei codici FONTSTYLE */
	private static String getStyleName(int aStyle) {
		if (aStyle == (Font.BOLD | Font.ITALIC)) {
			return "BoldItalic";
		} else if (aStyle == Font.BOLD) {
			return "Bold";
		} else if (aStyle == Font.ITALIC) {
			return "Italic";
		}
		return "Plain";
	}

	/**
	 * Codice del font secondo il parametro: FONTNAME = famiglia, FONTSTYLE = stile, FONTSIZE =
	 * dimensione, altrimenti "famiglia-STILE-dimensione" (formato di Font.decode).
	 */
	public static String fontToCode(String aParametro, Font aFont) {
		if (aFont == null) {
			return "";
		}
		if ("FONTNAME".equalsIgnoreCase(aParametro)) {
			return aFont.getFamily();
		} else if ("FONTSTYLE".equalsIgnoreCase(aParametro)) {
			return getStyleName(aFont.getStyle());
		} else if ("FONTSIZE".equalsIgnoreCase(aParametro)) {
			return String.valueOf(aFont.getSize());
		}
		// The style is uppercased, e.g. Arial bold size 12 gives "Arial-BOLD-12", the form
		// Font.decode reads.
		return aFont.getFamily() + "-" + getStyleName(aFont.getStyle()).toUpperCase() + "-" + aFont.getSize();
	}

	public static Font codeToFont(String aCode) {
		// Font.decode never returns null: a null or unrecognised code gives a default Dialog font
		// of size 12.
		return Font.decode(aCode);
	}
}
