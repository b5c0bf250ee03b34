package Telbetix.smeui.uiform;

import java.awt.Color;

/**
 * Stile di testo configurato nel setup dei documenti: nome, colori di primo piano e di sfondo,
 * corsivo, grassetto, sottolineato e barrato.
 */
public class UITextStyle {

	private String iName;
	private Color iFgColor;
	private Color iBgColor;
	private boolean iItalic;
	private boolean iBold;
	private boolean iUnderline;
	private boolean iStrikeThru;

	public UITextStyle(String aName, Color aFgColor, Color aBgColor, boolean aItalic, boolean aBold, boolean aUnderline, boolean aStrikeThru) {
		iName = aName;
		iFgColor = aFgColor;
		iBgColor = aBgColor;
		iItalic = aItalic;
		iBold = aBold;
		iUnderline = aUnderline;
		iStrikeThru = aStrikeThru;
	}

	public String getName() {
		return iName;
	}

	public Color getFgColor() {
		return iFgColor;
	}

	public Color getBgColor() {
		return iBgColor;
	}

	public boolean isItalic() {
		return iItalic;
	}

	public boolean isBold() {
		return iBold;
	}

	public boolean isUnderline() {
		return iUnderline;
	}

	public boolean isStrikeThru() {
		return iStrikeThru;
	}
}
