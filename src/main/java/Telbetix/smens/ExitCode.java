package Telbetix.smens;

/**
 * Descrizione dei codici di uscita di SmeNS.
 */
public class ExitCode {

	public static String getExitMessage(int aExitCode) {
		switch (aExitCode) {
			case 0: return "Terminato correttamente";
			case 5: return "Problemi con la socket verso il server SmeNS";
			case 6: return "Server SmeNS non raggiungibile";
			case 7: return "Errore di I/O sugli stream di comunicazione";
			case 9: return "Parametri di avvio non corretti";
			case 17: return "Errore nella lettura del file su AS400";
			case 27: return "File da inviare non trovato o non accessibile";
			case 39: return "Membro del file su AS400 non trovato";
			default: return "Codice di uscita " + aExitCode;
		}
	}
}
