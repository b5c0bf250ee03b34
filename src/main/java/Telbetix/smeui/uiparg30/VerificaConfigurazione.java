package Telbetix.smeui.uiparg30;

import java.util.ArrayList;
import java.util.List;

/**
 * Esito della verifica di una configurazione (modalità VERCF): 0 = nessun errore, 1 = errori;
 * i messaggi indicano sezione, domanda e testo dell'errore.
 */
public class VerificaConfigurazione {

	public static final int ESITO_OK = 0;
	public static final int ESITO_ERRORI = 1;

	private final List<String[]> iMessaggi = new ArrayList<String[]>();

	/**
	 * Aggiunge un errore: l'esito diventa 1.
	 */
	public void addErrore(String aSezione, String aDomanda, String aTesto) {
		iMessaggi.add(new String[] { aSezione, aDomanda, aTesto });
	}

	/**
	 * Worked out from the list on each call: any error gives 1, none gives 0.
	 */
	public int getEsito() {
		return iMessaggi.isEmpty() ? ESITO_OK : ESITO_ERRORI;
	}

	/**
	 * @return gli errori come {sezione, domanda, testo}
	 */
	public List<String[]> getMessaggi() {
		// This is the list itself, so anything added through it changes getEsito().
		return iMessaggi;
	}
}
