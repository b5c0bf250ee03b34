package Telbetix.smeui.uimainmodule;

/**
 * Esito della lettura di un ambiente: ingresso utente, codice e descrizione dell'ambiente,
 * validita' ed eventuale messaggio d'errore.
 */
public class EnvInfo {

	/**
	 * A new instance is empty and invalid: every string is null and iValidEnv is false until a
	 * setter is called, so validity must be set explicitly.
	 */
	private String iCodiceIngressoUtente = null;
	private String iCodiceAmbiente = null;
	private String iDescrizioneAmbiente = null;
	private boolean iValidEnv = false;
	private String iErrorMessage = null;

	public String getCodiceIngressoUtente() {
		return iCodiceIngressoUtente;
	}

	public void setCodiceIngressoUtente(String aCodiceIngressoUtente) {
		iCodiceIngressoUtente = aCodiceIngressoUtente;
	}

	public String getCodiceAmbiente() {
		return iCodiceAmbiente;
	}

	public void setCodiceAmbiente(String aCodiceAmbiente) {
		iCodiceAmbiente = aCodiceAmbiente;
	}

	public String getDescrizioneAmbiente() {
		return iDescrizioneAmbiente;
	}

	public void setDescrizioneAmbiente(String aDescrizioneAmbiente) {
		iDescrizioneAmbiente = aDescrizioneAmbiente;
	}

	public boolean isValidEnv() {
		return iValidEnv;
	}

	public void setValidEnv(boolean aValidEnv) {
		iValidEnv = aValidEnv;
	}

	public String getErrorMessage() {
		return iErrorMessage;
	}

	public void setErrorMessage(String aErrorMessage) {
		iErrorMessage = aErrorMessage;
	}
}
