package Telbetix.smeww.TagParser;

import javax.servlet.http.HttpSession;

/**
 * Lettura e scrittura delle variabili web, tenute come attributi della sessione http.
 * I nomi sono trattati in maiuscolo.
 */
public class GestoreVariabili {

	private GestoreVariabili() {
	}

	/**
	 * Names are trimmed and upper-cased, so " nome" and "NOME" address the same session attribute;
	 * a null or blank name throws instead of returning a key.
	 */
	private static String getNomeAttributo(String aNomeVariabile) throws VarExecException {
		if (aNomeVariabile == null || aNomeVariabile.trim().length() == 0)
			throw new VarExecException("Nome variabile non definito");
		return aNomeVariabile.trim().toUpperCase();
	}

	/**
	 * @return il valore della variabile, null se non esiste
	 * @throws VarExecException se la sessione non esiste o il nome non è valido
	 */
	public static String leggiVariabile(HttpSession aSessione, String aNomeVariabile) throws VarExecException {
		if (aSessione == null)
			throw new VarExecException("Sessione non valida");
		Object vValore = aSessione.getAttribute(getNomeAttributo(aNomeVariabile));
		return (vValore == null) ? null : vValore.toString();
	}

	public static void scriviVariabile(HttpSession aSessione, String aNomeVariabile, String aValore) throws VarExecException {
		if (aSessione == null)
			throw new VarExecException("Sessione non valida");
		// A null value is stored as "", so a variable once written always reads back non-null.
		aSessione.setAttribute(getNomeAttributo(aNomeVariabile), aValore == null ? "" : aValore);
	}

	/**
	 * Rimuove la variabile; senza sessione o con nome non valido non fa nulla.
	 */
	public static void rimuoviVariabile(HttpSession aSessione, String aNomeVariabile) {
		if (aSessione == null || aNomeVariabile == null || aNomeVariabile.trim().length() == 0)
			return;
		// Same normalisation as getNomeAttributo, done here without it because this method never
		// throws.
		aSessione.removeAttribute(aNomeVariabile.trim().toUpperCase());
	}
}
