package Telbetix.smeui.uisetup;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;

/**
 * Setup grafico di una funzione (la parte G(...) della funzione): Timer(n) chiude la finestra dopo
 * n millisecondi, Frm(codice) chiede i parametri della funzione con il form G30 indicato prima di
 * eseguirla.
 */
public class UIGraphicSetupManager {

	private final MainGuiFrame iMainGuiFrame;

	public UIGraphicSetupManager(MainGuiFrame aMainGuiFrame) {
		iMainGuiFrame = aMainGuiFrame;
	}

	/** Il valore di Key(valore) nel setup grafico; null se manca. */
	static String getSetupValue(UIFunInputStructure aFunInput, String aKey) {
		String vSetup = aFunInput == null ? null : aFunInput.getSetupGrafico();
		if (vSetup == null)
			return null;
		// The key is matched ignoring case, so "timer(500)" also matches Timer; only the first
		// occurrence is read.
		int vStart = vSetup.toUpperCase().indexOf(aKey.toUpperCase() + "(");
		if (vStart < 0)
			return null;
		// Skips the key and "(": for "Timer(500)" the value starts at "500".
		vStart += aKey.length() + 1;
		// The value ends at the first ')', so it cannot contain one; with no closing ')' the key
		// counts as missing.
		int vEnd = vSetup.indexOf(')', vStart);
		return vEnd < 0 ? null : vSetup.substring(vStart, vEnd).trim();
	}

	/** Il tempo di chiusura automatica Timer(n); -1 se non c'e' o non e' un numero. */
	public static int getTimer(UIFunInputStructure aFunInput) {
		String vTimer = getSetupValue(aFunInput, "Timer");
		try {
			// The value was trimmed, so " 500 " gives 500; an empty or non-numeric value gives -1.
			return vTimer == null ? -1 : Integer.parseInt(vTimer);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Con Frm(codice) mostra il form e sostituisce i parametri della funzione con le risposte date;
	 * restituisce null se l'utente annulla. Senza form la funzione resta quella data.
	 */
	public UIFunInputStructure doSlowF(UIFunInputStructure aFunInput) {
		String vForm = getSetupValue(aFunInput, "Frm");
		if (vForm == null || vForm.length() == 0)
			return aFunInput;
		UIFunInputStructure vSetupFun = SetupUtility.paramsToFun("GES.NOW", "XMLRS(1)", new Oggetto("RE", "U-", vForm, ""),
				aFunInput.getFunzione(), MainGuiFrame.getUser(), "**", null, null, null, null);
		UIDialogSetupEngine vEngine = new UIDialogSetupEngine(iMainGuiFrame, iMainGuiFrame, vSetupFun);
		// Any exit mode other than 1 counts as cancelled.
		if (vEngine.getExitMode() != 1)
			return null;
		// The given input is changed in place, so the caller's object carries the new parameters.
		aFunInput.setParametro(vEngine.getResult());
		return aFunInput;
	}
}
