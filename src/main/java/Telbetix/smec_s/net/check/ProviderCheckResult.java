package Telbetix.smec_s.net.check;

/**
 * Gestore delle informazioni collezionate nell'eventuale lista di risultati di
 * test
 * 
 * Il messaggio riportato può essere fisso o derivare da un'eccezione: il
 * risultato da riportare rappresenta l'esito del test che ne è stato eseguito
 * in quel mmento e può essere rappresentato via String. Lo stacktrace
 * dell'eventuale eccezione non viene annotato.
 */
public class ProviderCheckResult {

	/**
	 * Valore dell'esito conseguibile (ricavato dal prefisso del messaggio)
	 */
	enum ESITO {

		/**
		 * Nessun problema
		 */
		OK,

		/**
		 * Nessun problema grave, ma qualcosa non e' andato come atteso
		 */
		WARN,

		/**
		 * Errore grave da affrontare
		 */
		ERROR
	}

	/**
	 * Descrizione del test eseguito
	 */
	private String iDescTest;

	/**
	 * Dettaglio del messaggio riportato dalla routine di test: il suo prefisso
	 * determina l'esito
	 */
	private String iMessaggio;

	/**
	 * Metodo che forza alla memorizzazione di un messaggio relativo all'esito del
	 * test
	 */
	public void setMessaggio(String aTesto) {
		iMessaggio = aTesto;
	}

	/**
	 * Metodo che forza alla memorizzazione di un messaggio relativo all'esito del
	 * test derivante da un'eccezione (che per ora non viene riportata con il suo
	 * stack trace)
	 */
	public void setMessaggio(String aTesto, Exception e) {
		// The exception is accepted but not stored, so only the text reaches toString and the
		// outcome prefix.
		iMessaggio = aTesto;
	}

	/**
	 * Inizializzo l'oggetto con la descrizione del test
	 */
	public ProviderCheckResult(String aDescTest) {
		this.iDescTest = aDescTest;
	}

	/**
	 * Inizializzo l'oggetto con i valori gia' pronti: lo stack trace non e'
	 * richiesto per ora
	 * 
	 * @param aDescTest descrizione del test
	 * @param aEsito messaggio con l'esito del test
	 */
	public ProviderCheckResult(String aDescTest, String aEsito) {
		this.iDescTest = aDescTest;
		this.iMessaggio = aEsito;
	}

	/**
	 * Esito del test: se la stringa e' vuota per definizione negativo
	 * 
	 * @return esito del test eseguito
	 */
	public boolean getEsitoOK() {

		// A null message counts as not OK; the check is a prefix match on the enum name, so "OK:
		// connected" passes while "ok" or " OK" does not.
		return (iMessaggio != null && iMessaggio.startsWith(ESITO.OK.toString()));
	}

	/**
	 * chiarisce quale Esito e' conseguito dal test lanciato per quel Provider
	 * 
	 * @return esito ricavato dal messaggio
	 */
	public ESITO getEsito() {

		// Se non esiste un messaggio l'esito e' negativo
		if (iMessaggio == null) {
			return ESITO.ERROR;
		}

		// Vedo quale esito e' riportato se presente un messaggio
		if (iMessaggio.startsWith(ESITO.OK.toString())) {
			return ESITO.OK;
		} else if (iMessaggio.startsWith(ESITO.WARN.toString())) {
			return ESITO.WARN;
		} else {
			return ESITO.ERROR;
		}
	}

	/**
	 * Costruzione di un testo riepilogativo usato dalle UI per riportare gli
	 * messaggi di errore rilevati
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		// A missing description or message prints as "null" on either side of the comma.
		b.append(iDescTest).append(", ").append(iMessaggio);
		return b.toString();
	}
}
