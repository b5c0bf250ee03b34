package Telbetix.smeui.uidoc.rulesbuild;

/**
 * Token di una regola: tipo (codici di RuleParserConstants, da 1 a 5 l'oggetto in cui la regola
 * è usata), testo, e per le variabili la categoria, tipo/parametro e descrizione.
 */
public class LoocupToken {

	private int iCodiceToken = 0;
	private String iImage = null;
	private String iKeyName = "";
	private String iCategName = "";
	private String iTipoVarValue = "";
	private String iParametroVarValue = "";
	private String iDescrizione = "";

	/**
	 * Variable details start empty and are filled by the setters.
	 */
	public LoocupToken(int aCodiceToken, String aImage) {
		iCodiceToken = aCodiceToken;
		iImage = aImage;
	}

	public int getCodiceToken() {
		return iCodiceToken;
	}

	public String getImage() {
		return iImage;
	}

	public String getKeyName() {
		return iKeyName;
	}

	public void setKeyName(String aKeyName) {
		iKeyName = aKeyName;
	}

	public String getCategName() {
		return iCategName;
	}

	public void setCategName(String aCategName) {
		iCategName = aCategName;
	}

	public String getTipoVarValue() {
		return iTipoVarValue;
	}

	public String getParametroVarValue() {
		return iParametroVarValue;
	}

	/**
	 * Null tipo or parametro is stored as "", while setKeyName and setCategName keep null as
	 * given.
	 */
	public void setVarValue(String aTipo, String aParametro) {
		iTipoVarValue = (aTipo == null) ? "" : aTipo;
		iParametroVarValue = (aParametro == null) ? "" : aParametro;
	}

	public String getDescrizione() {
		return iDescrizione;
	}

	public void setDescrizione(String aDescrizione) {
		iDescrizione = (aDescrizione == null) ? "" : aDescrizione;
	}

	/**
	 * A token is shown by its image text.
	 */
	@Override
	public String toString() {
		return iImage;
	}
}
