package Telbetix.smeui.uiobjectselection;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;

/**
 * Voce della lista delle interrogazioni di una ricerca: oggetto, testo e funzione da eseguire. La
 * voce di codice DEFAULT e' l'interrogazione di default.
 */
public class UIFunctionComboObject {

	public static final String DEFAULT = "*DEFAULT";

	private final String iTipo;
	private final String iParametro;
	private final String iCodice;
	private final String iTesto;
	private final String iExec;

	public UIFunctionComboObject(String aTipo, String aParametro, String aCodice, String aTesto, String aExec) {
		iTipo = aTipo;
		iParametro = aParametro;
		iCodice = aCodice;
		iTesto = aTesto;
		iExec = aExec;
	}

	public boolean isDefault() {
		// The code is compared exactly, case included; a null code is never the default.
		return DEFAULT.equals(iCodice);
	}

	public String getTipo() {
		return iTipo;
	}

	public String getParametro() {
		return iParametro;
	}

	public String getCodice() {
		return iCodice;
	}

	/** La funzione della voce. */
	public UIFunInputStructure getFunInp() {
		// Decoded again from the exec string on every call; nothing is cached.
		return UIFunctionDecoder.getFunInputStructure(iExec);
	}

	/** Nella lista compare il testo. */
	public String toString() {
		return iTesto;
	}
}
