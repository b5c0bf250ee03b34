package Telbetix.smeui.uisetup;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;

/**
 * Costruzione delle richieste al motore dei setup (UIDialogSetupEngine).
 */
public class SetupUtility {

	/** Servizio dei setup */
	public static final String SETUP_SERVICE = "JA_00_01";

	/**
	 * Parametri del dialogo di setup: modo avanzato (ADV), formato delle risposte (XMLRS) e
	 * abilitazione di salvataggio (SAV) e cancellazione (DEL).
	 */
	public static String getG30Param(boolean aAdvancedMode, int aXmlResponseType, boolean aSaveEnabled, boolean aDeleteEnabled) {
		// Example: (true, 8, true, false) gives "XMLRS(8) ADV(1) SAV(1) DEL(0)".
		return "XMLRS(" + aXmlResponseType + ") ADV(" + (aAdvancedMode ? "1" : "0") + ") SAV(" + (aSaveEnabled ? "1" : "0") + ") DEL("
				+ (aDeleteEnabled ? "1" : "0") + ")";
	}

	/**
	 * La funzione G30 del setup: 1 il form, 2 il contesto, 3 l'utente, 4 il nome del setup, 5 il
	 * form da filtrare sulle sezioni indicate (parametro SEZ, separate da ';'); DES la descrizione
	 * della configurazione e INPUT il setup attuale.
	 */
	public static UIFunInputStructure paramsToFun(String aMetodo, String aParametro, Oggetto aForm, String aContesto, String aUtente,
			String aNomeSetup, String aDescCfg, String aSetup, Oggetto aFormDaFiltrare, String[] aSezioni) {
		UIFunInputStructure vFun = new UIFunInputStructure();
		vFun.setCompServFunMetodo("G30", SETUP_SERVICE, aMetodo);
		if (aForm != null)
			vFun.setOggetto(1, aForm);
		vFun.setOggetto(2, "", "", aContesto == null ? "" : aContesto);
		vFun.setOggetto(3, "OJ", "*USRPRF", aUtente == null ? "" : aUtente);
		vFun.setOggetto(4, "", "", aNomeSetup == null ? "" : aNomeSetup);
		if (aFormDaFiltrare != null)
			vFun.setOggetto(5, aFormDaFiltrare);
		vFun.setParametro(aParametro == null ? "" : aParametro);
		if (aDescCfg != null)
			vFun.setParamValue("DES", aDescCfg);
		if (aSezioni != null && aSezioni.length > 0)
			vFun.setParamValue("SEZ", String.join(";", aSezioni));
		if (aSetup != null)
			vFun.setInput(aSetup);
		return vFun;
	}
}
