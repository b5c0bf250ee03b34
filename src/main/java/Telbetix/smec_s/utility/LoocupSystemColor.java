package Telbetix.smec_s.utility;

import java.awt.Color;
import java.awt.SystemColor;
import java.util.Hashtable;

/**
 * Colore di sistema indicato con un codice simbolico che inizia con '*' (es. "*WINDOW"): e' un
 * Color che conserva il suo codice.
 */
public class LoocupSystemColor extends Color {

	private static final long serialVersionUID = 1L;

	/**
	 * Codes are stored in upper case with the leading '*'.
	 */
	private static final Hashtable COLORS = new Hashtable();

	static {
		COLORS.put("*DESKTOP", SystemColor.desktop);
		COLORS.put("*ACTIVECAPTION", SystemColor.activeCaption);
		COLORS.put("*ACTIVECAPTIONTEXT", SystemColor.activeCaptionText);
		COLORS.put("*INACTIVECAPTION", SystemColor.inactiveCaption);
		COLORS.put("*INACTIVECAPTIONTEXT", SystemColor.inactiveCaptionText);
		COLORS.put("*WINDOW", SystemColor.window);
		COLORS.put("*WINDOWBORDER", SystemColor.windowBorder);
		COLORS.put("*WINDOWTEXT", SystemColor.windowText);
		COLORS.put("*MENU", SystemColor.menu);
		COLORS.put("*MENUTEXT", SystemColor.menuText);
		COLORS.put("*TEXT", SystemColor.text);
		COLORS.put("*TEXTTEXT", SystemColor.textText);
		COLORS.put("*TEXTHIGHLIGHT", SystemColor.textHighlight);
		COLORS.put("*TEXTHIGHLIGHTTEXT", SystemColor.textHighlightText);
		COLORS.put("*TEXTINACTIVETEXT", SystemColor.textInactiveText);
		COLORS.put("*CONTROL", SystemColor.control);
		COLORS.put("*CONTROLTEXT", SystemColor.controlText);
		COLORS.put("*CONTROLHIGHLIGHT", SystemColor.controlHighlight);
		COLORS.put("*CONTROLLTHIGHLIGHT", SystemColor.controlLtHighlight);
		COLORS.put("*CONTROLSHADOW", SystemColor.controlShadow);
		COLORS.put("*CONTROLDKSHADOW", SystemColor.controlDkShadow);
		COLORS.put("*SCROLLBAR", SystemColor.scrollbar);
		COLORS.put("*INFO", SystemColor.info);
		COLORS.put("*INFOTEXT", SystemColor.infoText);
	}

	/**
	 * Color.equals compares RGB only, so this equals any plain Color with the same value.
	 */
	private String iCodiceColore;

	private LoocupSystemColor(String aCodiceColore, Color aColor) {
		// Only the current RGB is copied here. Later changes of the system color are not followed.
		super(aColor.getRGB());
		iCodiceColore = aCodiceColore;
	}

	/** Codice simbolico del colore (es. "*WINDOW") */
	public String getCodiceColore() {
		return iCodiceColore;
	}

	public static boolean isSystemColor(String aCode) {
		// Lookups trim and upper-case first, so " *window" matches. null, or a code without '*',
		// gives false.
		return aCode != null && COLORS.containsKey(aCode.trim().toUpperCase());
	}

	/** Colore del codice; null se non e' un colore di sistema */
	public static Color getSystemColorAsColor(String aCode) {
		if (!isSystemColor(aCode)) {
			return null;
		}
		String vCode = aCode.trim().toUpperCase();
		// Each call makes a new object that keeps the normalized code: " *window" gives "*WINDOW".
		return new LoocupSystemColor(vCode, (Color) COLORS.get(vCode));
	}
}
