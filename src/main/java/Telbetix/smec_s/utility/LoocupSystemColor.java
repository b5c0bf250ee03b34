package Telbetix.smec_s.utility;

import java.awt.Color;
import java.awt.SystemColor;
import java.util.Hashtable;

/**
 * Colori di sistema indicati con un codice simbolico che inizia con '*' (es. "*WINDOW").
 */
public class LoocupSystemColor {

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

	public static boolean isSystemColor(String aCode) {
		return aCode != null && COLORS.containsKey(aCode.trim().toUpperCase());
	}

	/** Colore del codice; null se non e' un colore di sistema */
	public static Color getSystemColorAsColor(String aCode) {
		if (!isSystemColor(aCode)) {
			return null;
		}
		return new Color(((Color) COLORS.get(aCode.trim().toUpperCase())).getRGB());
	}
}
