package Telbetix.djava.cfwebexec;

import Telbetix.djava.cfweb.CfWebRule;

/**
 * Regola con errore trovata nella scansione delle regole del form: testo, errore, oggetto, tipo
 * oggetto, tipo regola e azione in corso.
 */
public class ErrorRuleInfo {
	private String iRule;
	private String iErrorMessage;
	private String iObjectCode;
	private int iOggType;
	private int iRuleType;
	private int iAction;

	public ErrorRuleInfo(String aRule, String aErrorMessage, String aObjectCode, int aOggType, int aRuleType, int aAction) {
		iRule = aRule;
		iErrorMessage = aErrorMessage;
		iObjectCode = aObjectCode;
		iOggType = aOggType;
		iRuleType = aRuleType;
		iAction = aAction;
	}

	/** Descrizione dell'errore: oggetto, tipo di regola, errore e regola. */
	public String toString() {
		// A null code or message prints as empty, and the rule text is appended as is. An object
		// type with no description makes the line start with a blank.
		return CfWebRule.getObjTypeDec(iOggType) + " " + (iObjectCode == null ? "" : iObjectCode) + " ("
				+ CfWebRule.getRuleTypeDec(iRuleType) + "): " + (iErrorMessage == null ? "" : iErrorMessage) + " - " + iRule;
	}
}
