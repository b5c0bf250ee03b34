package Telbetix.smeui.uiform;

import java.awt.Color;

/**
 * Stile di testo configurato nel setup dei documenti: nome, corsivo e grassetto.
 */
public class UITextStyle {

	private String iName;
	private boolean iItalic;
	private boolean iBold;

	public UITextStyle(String aName, Color aFgColor, Color aBgColor, boolean aItalic, boolean aBold, boolean aUnderline, boolean aStrikeThru) {
		iName = aName;
		iItalic = aItalic;
		iBold = aBold;
	}

	public String getName() {
		return iName;
	}

	public boolean isItalic() {
		return iItalic;
	}

	public boolean isBold() {
		return iBold;
	}
}
