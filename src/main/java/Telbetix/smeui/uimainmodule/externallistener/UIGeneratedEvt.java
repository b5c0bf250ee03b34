package Telbetix.smeui.uimainmodule.externallistener;

/**
 * Tipo di evento generato da un listener.
 */
public class UIGeneratedEvt {

	private String iCodice;
	private String iDescrizione;

	public UIGeneratedEvt(String aCodice, String aDescrizione) {
		iCodice = aCodice;
		// The description is never null; a null argument becomes "".
		iDescrizione = aDescrizione == null ? "" : aDescrizione;
	}

	public String getCodice() {
		return iCodice;
	}

	public String getDescrizione() {
		return iDescrizione;
	}
}
