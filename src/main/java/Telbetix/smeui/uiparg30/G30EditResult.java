package Telbetix.smeui.uiparg30;

/**
 * Risultato di un'azione di editazione del pannello G30 (enter, salva, salva con nome...).
 * Esito: 0 = non eseguito, 1 = eseguito, 2 = eseguito con messaggi.
 * RequiredAction: azione richiesta al contenitore (10 = chiusura, 11 = nessuna, ...).
 * XMLResult: xml delle risposte da restituire al chiamante ("*NONE" = uscita senza salvataggio).
 */
public class G30EditResult {

	/**
	 * Defaults are esito 0 (not executed), required action 0 and a null XML, so a fresh instance
	 * reports nothing done.
	 */
	private int iEsito = 0;
	private int iRequiredAction = 0;
	private String iXMLResult = null;

	public int getEsito() {
		return iEsito;
	}

	public void setEsito(int aEsito) {
		iEsito = aEsito;
	}

	public int getRequiredAction() {
		return iRequiredAction;
	}

	public void setRequiredAction(int aRequiredAction) {
		iRequiredAction = aRequiredAction;
	}

	public String getXMLResult() {
		return iXMLResult;
	}

	public void setXMLResult(String aXMLResult) {
		iXMLResult = aXMLResult;
	}
}
