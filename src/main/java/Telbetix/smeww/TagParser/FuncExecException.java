package Telbetix.smeww.TagParser;

/**
 * Eccezione di esecuzione di una funzione (tag WTX_...) del parser dei file di formato.
 * Codici: 10 = sintassi della funzione errata, 11 = parametro obbligatorio mancante,
 * 12 = file di formato non trovato, 13 = funzione sconosciuta, 14 = errore di esecuzione.
 */
public class FuncExecException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final int ERR_SINTASSI = 10;
	public static final int ERR_PARAMETRO_MANCANTE = 11;
	public static final int ERR_FILE_NON_TROVATO = 12;
	public static final int ERR_FUNZIONE_SCONOSCIUTA = 13;
	public static final int ERR_ESECUZIONE = 14;

	private String iInfo = null;

	public FuncExecException(int aCodiceErrore, String aInfo) {
		// Message = code text plus ": info", e.g. (11, "WTX_DSPOBJLST WTX_TIPO") gives "Parametro
		// obbligatorio mancante: WTX_DSPOBJLST WTX_TIPO".
		super(getTesto(aCodiceErrore) + (aInfo != null ? ": " + aInfo : ""));
		iInfo = aInfo;
	}

	public FuncExecException(int aCodiceErrore) {
		this(aCodiceErrore, null);
	}

	private static String getTesto(int aCodiceErrore) {
		switch (aCodiceErrore) {
		case ERR_SINTASSI: return "Sintassi della funzione errata";
		case ERR_PARAMETRO_MANCANTE: return "Parametro obbligatorio mancante";
		case ERR_FILE_NON_TROVATO: return "File non trovato";
		case ERR_FUNZIONE_SCONOSCIUTA: return "Funzione sconosciuta";
		// Code 14 and any unknown code share the generic text.
		default: return "Errore di esecuzione della funzione";
		}
	}

	public String getInfo() {
		// Raw info without the code text; null when none was given.
		return iInfo;
	}
}
