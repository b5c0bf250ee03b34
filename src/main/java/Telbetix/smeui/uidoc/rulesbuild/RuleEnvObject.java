package Telbetix.smeui.uidoc.rulesbuild;

/**
 * Oggetto dell'ambiente delle regole (domanda, sezione, attributo) con l'oggetto Telbetix
 * (tipo/parametro) delle sue risposte.
 */
public class RuleEnvObject {

	private String iCodice = null;
	private String iDescrizione = null;
	private String iTipo = null;
	private String iParametro = null;

	public RuleEnvObject(int aVarType, String aCodice, String aDescrizione, String aTipo, String aParametro) {
		iCodice = aCodice;
		iDescrizione = aDescrizione;
		// Null tipo and parametro become "", so their getters never return null, while codice and
		// descrizione stay as given.
		iTipo = (aTipo == null) ? "" : aTipo;
		iParametro = (aParametro == null) ? "" : aParametro;
	}

	public String getCodice() {
		return iCodice;
	}

	public String getDescrizione() {
		return iDescrizione;
	}

	public String getTipo() {
		return iTipo;
	}

	public String getParametro() {
		return iParametro;
	}

	@Override
	public String toString() {
		// Gives "CODE - description", or just the code when the description is null.
		return iCodice + (iDescrizione != null ? " - " + iDescrizione : "");
	}
}
