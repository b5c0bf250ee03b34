package Telbetix.smec_s.utility;

import java.awt.Component;
import java.awt.Cursor;

/**
 * Impostazione del cursore del mouse sui componenti.
 */
public class CursorUtility {

	public static void setCursor(Cursor aCursor, Component aComponent) {
		// Null components are ignored, so callers need not check before setting a cursor.
		if (aComponent != null) {
			aComponent.setCursor(aCursor);
		}
	}

	public static void setWaitCursor(Component aComponent) {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR), aComponent);
	}

	public static void setDefaultCursor(Component aComponent) {
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR), aComponent);
	}

	public static void setHandCursor(Component aComponent) {
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR), aComponent);
	}
}
