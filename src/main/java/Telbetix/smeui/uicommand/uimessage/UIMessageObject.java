package Telbetix.smeui.uicommand.uimessage;

/**
 * Tipi dei messaggi e loro codifica nell'attributo Tipo del messaggio XML.
 */
public class UIMessageObject {

	public enum TYPE {
		INFORMATION("INFO"), QUESTION("QUEST"), CONFIRMATION("CONF");

		private final String iTypeString;

		TYPE(String aTypeString) {
			iTypeString = aTypeString;
		}

		public String getTypeString() {
			return iTypeString;
		}
	}

	/** Il tipo del codice dato (INFO, QUEST, CONF); INFORMATION per un codice sconosciuto o nullo. */
	public static TYPE getType(String aTypeString) {
		// Matching ignores case and surrounding spaces, so " info " gives INFORMATION.
		for (TYPE vType : TYPE.values())
			if (vType.getTypeString().equalsIgnoreCase(aTypeString == null ? "" : aTypeString.trim()))
				return vType;
		return TYPE.INFORMATION;
	}
}
