package Telbetix.smeui.uimainmodule.externallistener;

/**
 * Gestione di un tipo di evento di un listener: come viene trattato (ignorato, differito o
 * eseguito, in locale o dal servizio) e con quale log. Il codice ALL vale per tutti gli eventi.
 */
public class UIEvtManage {

	/**
	 * These values are indices into MANAGE_TYPE_STRING and MANAGE_TYPE_DECODE, so all three must
	 * stay in the same order.
	 */
	public static final int IGNORE_LOC = 0;
	public static final int IGNORE_SRV = 1;
	public static final int LATER_LOC = 2;
	public static final int LATER_SRV = 3;
	public static final int EXEC = 4;

	private static final String[] MANAGE_TYPE_STRING = { "IgnoreLoc", "IgnoreSrv", "LaterLoc", "LaterSrv", "Exec" };
	private static final String[] MANAGE_TYPE_DECODE = { "Ignora in locale", "Ignora nel servizio", "Differisci in locale",
			"Differisci nel servizio", "Esegui" };

	String iEvtCode;
	String iEvtDesc;
	int iEvtManageType;
	/**
	 * Read directly by UIEvtManageList.toConfigString.
	 */
	public int iLogType;

	public UIEvtManage(String aEvtCode, String aEvtDesc, int aEvtManageType, int aLogType) {
		iEvtCode = aEvtCode;
		// The description is never null; a null argument becomes "".
		iEvtDesc = aEvtDesc == null ? "" : aEvtDesc;
		iEvtManageType = aEvtManageType;
		iLogType = aLogType;
	}

	public String getEvtCode() {
		return iEvtCode;
	}

	public String getEvtDesc() {
		return iEvtDesc;
	}

	public int getEvtManageType() {
		return iEvtManageType;
	}

	/** Codice del tipo di gestione (come nell'attributo SendEvt) */
	public String getManageTypeString() {
		// A type outside 0..4 is written as its bare number.
		return iEvtManageType >= 0 && iEvtManageType < MANAGE_TYPE_STRING.length ? MANAGE_TYPE_STRING[iEvtManageType] : String.valueOf(iEvtManageType);
	}

	public String getEvtManageTypeDecode() {
		return iEvtManageType >= 0 && iEvtManageType < MANAGE_TYPE_DECODE.length ? MANAGE_TYPE_DECODE[iEvtManageType] : "";
	}

	public String getLogTypeString() {
		return String.valueOf(iLogType);
	}

	/** 0 = nessun log, 11 = log locale attivo, 13 = log del servizio attivo */
	public String getEvtLogTypeDecode() {
		switch (iLogType) {
		case 0:
			return "Nessun log";
		case 11:
			return "Log locale";
		case 13:
			return "Log nel servizio";
		default:
			return "Log " + iLogType;
		}
	}

	/**
	 * Tipo di gestione da codice (IgnoreLoc, ... Exec) o numero; -1 se non valido.
	 */
	public static int parseManageType(String aValue) {
		if (aValue == null) {
			return -1;
		}
		String vValue = aValue.trim();
		for (int i = 0; i < MANAGE_TYPE_STRING.length; i++) {
			// Names match ignoring case, so "laterSrv" gives 3. Numbers must be 0..4: " 2 " gives
			// 2 and "7" gives -1.
			if (MANAGE_TYPE_STRING[i].equalsIgnoreCase(vValue)) {
				return i;
			}
		}
		try {
			int vType = Integer.parseInt(vValue);
			return vType >= IGNORE_LOC && vType <= EXEC ? vType : -1;
		} catch (NumberFormatException exc) {
			return -1;
		}
	}
}
