package Telbetix.smeui.uicommand.uimessage;

import org.dom4j.Element;

/**
 * Gravita' e modo di presentazione di un messaggio XML.
 */
public class UIMessageUtilities {

	/** Gravita': dal livello, fino a 49 INFO, fino a 79 WARNING, da 80 ERROR. */
	public enum MESSAGE_GRAVITY {
		INFO, WARNING, ERROR
	}

	/** Modo: NORMAL mostra il messaggio, HH lo chiude subito senza mostrarlo. */
	public enum MESSAGE_MODE {
		NORMAL, HH
	}

	/**
	 * La gravita' dall'attributo Gravity; se manca e aFromLevel e' vero, la ricava dal Livello,
	 * altrimenti INFO.
	 */
	public static MESSAGE_GRAVITY getMessageGravity(Element aMessageEl, boolean aFromLevel) {
		String vGravity = aMessageEl.attributeValue("Gravity");
		// The Gravity attribute wins over the level and matches ignoring case. An unrecognised
		// value is treated as missing.
		if (vGravity != null)
			for (MESSAGE_GRAVITY vG : MESSAGE_GRAVITY.values())
				if (vG.name().equalsIgnoreCase(vGravity.trim()))
					return vG;
		if (aFromLevel) {
			int vLevel = 0;
			try {
				// A missing or non-numeric Livello counts as 0. For example "65" gives WARNING and
				// "80" gives ERROR.
				vLevel = Integer.parseInt(aMessageEl.attributeValue("Livello", "0").trim());
			} catch (NumberFormatException e) {
				vLevel = 0;
			}
			if (vLevel >= 80)
				return MESSAGE_GRAVITY.ERROR;
			if (vLevel >= 50)
				return MESSAGE_GRAVITY.WARNING;
		}
		return MESSAGE_GRAVITY.INFO;
	}

	/**
	 * Il modo dall'attributo Mode; se manca, HH quando aHiddenByDefault e' vero, altrimenti NORMAL.
	 */
	public static MESSAGE_MODE getMessageMode(Element aMessageEl, boolean aHiddenByDefault) {
		String vMode = aMessageEl.attributeValue("Mode");
		// An unrecognised Mode value falls back to the default, as if missing.
		if (vMode != null)
			for (MESSAGE_MODE vM : MESSAGE_MODE.values())
				if (vM.name().equalsIgnoreCase(vMode.trim()))
					return vM;
		return aHiddenByDefault ? MESSAGE_MODE.HH : MESSAGE_MODE.NORMAL;
	}
}
