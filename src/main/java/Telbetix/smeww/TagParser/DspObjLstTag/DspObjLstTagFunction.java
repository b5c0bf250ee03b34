package Telbetix.smeww.TagParser.DspObjLstTag;

import Telbetix.smec_s.businnesObj.filtri.Filtro;
import Telbetix.smec_s.businnesObj.filtri.GestoreFiltri;
import Telbetix.smeww.TagParser.FuncExecException;
import Telbetix.smeww.TagParser.FunzioneGenerica;
import Telbetix.smeww.TagParser.GestoreVariabili;
import Telbetix.smeww.TagParser.Parametro;
import Telbetix.smeww.TagParser.VarExecException;
import Telbetix.smeww.config.MultipleCfgFile;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Funzione WTX_DSPOBJLST: lista paginata degli oggetti di un tipo/parametro, resa con un file di
 * formato di cella (WTX_CELLFMT), WTX_ELROW oggetti per riga e WTX_NROGG oggetti per pagina.
 * Metodo di lettura e limiti (WTX_METODO, WTX_DACODICE, WTX_ACODICE) passano dalle variabili di sessione
 * lette da GestoreListeDinamiche; il filtro WTX_CODFILTRO con i valori WTX_FILTRO1..5 è facoltativo.
 */
public class DspObjLstTagFunction extends FunzioneGenerica {

	public DspObjLstTagFunction(HttpServletRequest aRequest, String aFunStr) throws FuncExecException {
		super(aRequest, aFunStr);
	}

	@Override
	public void setParametriRichiesti() {
		// This replaces the whole table, so parameters added by inserisciCampiFiltro must be added
		// after this runs.
		Hashtable vLisPar = new Hashtable();
		vLisPar.put("WTX_TIPO", new Parametro("WTX_TIPO", true));
		vLisPar.put("WTX_PARAMETRO", new Parametro("WTX_PARAMETRO", false));
		vLisPar.put("WTX_CELLFMT", new Parametro("WTX_CELLFMT", false));
		vLisPar.put("WTX_ELROW", new Parametro("WTX_ELROW", false));
		vLisPar.put("WTX_NROGG", new Parametro("WTX_NROGG", false));
		vLisPar.put("WTX_PAGYN", new Parametro("WTX_PAGYN", false));
		vLisPar.put("WTX_POSPAG", new Parametro("WTX_POSPAG", false));
		vLisPar.put("WTX_METODO", new Parametro("WTX_METODO", false));
		vLisPar.put("WTX_DACODICE", new Parametro("WTX_DACODICE", false));
		vLisPar.put("WTX_ACODICE", new Parametro("WTX_ACODICE", false));
		iListaParametriRichiesti = vLisPar;
	}

	/**
	 * Aggiunge i parametri del filtro: WTX_CODFILTRO e i valori WTX_FILTRO1..5.
	 */
	protected void inserisciCampiFiltro() {
		// Parameters only need to be listed here for documentation. analizzaFunzione stores every
		// passed parameter, whether listed or not, and checks only the mandatory ones.
		iListaParametriRichiesti.put("WTX_CODFILTRO", new Parametro("WTX_CODFILTRO", false));
		for (int i = 1; i <= 5; i++)
			iListaParametriRichiesti.put("WTX_FILTRO" + i, new Parametro("WTX_FILTRO" + i, false));
	}

	@Override
	public void setCodiceFunzione() {
		iCodiceFunzione = "WTX_DSPOBJLST";
	}

	/**
	 * Il valore del tag è usato se la variabile di sessione non è già impostata (es. dai pulsanti di paginazione).
	 */
	private void impostaVariabile(String aNome) {
		// Runs only when the tag passes the parameter; a non-empty session value always wins over
		// the tag value.
		if (!isParametroPassato(aNome))
			return;
		try {
			String vValue = GestoreVariabili.leggiVariabile(getSessione(), aNome);
			if (vValue == null || vValue.length() == 0)
				GestoreVariabili.scriviVariabile(getSessione(), aNome, getValoreParametro(aNome));
		} catch (VarExecException e) {
			// sessione non disponibile: si usano i valori predefiniti
		}
	}

	@Override
	protected String execute() throws FuncExecException {
		// WTX_TIPO is mandatory, so it is never "" here unless passed empty; an absent
		// WTX_PARAMETRO gives "".
		String vTipo = getValoreParametro("WTX_TIPO").toUpperCase();
		String vParametro = getValoreParametro("WTX_PARAMETRO").toUpperCase();
		String vFormatoCella = isParametroPassato("WTX_CELLFMT") ? getValoreParametro("WTX_CELLFMT") : "listaricerca01.txt";
		int vElRow = 1;
		try {
			if (isParametroPassato("WTX_ELROW"))
				vElRow = Integer.parseInt(getValoreParametro("WTX_ELROW"));
		} catch (NumberFormatException exc) {
			vElRow = 1;
		}
		String vNrOgg = isParametroPassato("WTX_NROGG") ? getValoreParametro("WTX_NROGG") : "12";
		String vPagYN = isParametroPassato("WTX_PAGYN") ? getValoreParametro("WTX_PAGYN") : "Y";
		// Paging is on for Y, S, SI or YES in any case and off for anything else; it defaults to
		// on.
		boolean vPagSiNo = "Y".equalsIgnoreCase(vPagYN) || "S".equalsIgnoreCase(vPagYN) || "SI".equalsIgnoreCase(vPagYN)
				|| "YES".equalsIgnoreCase(vPagYN);
		String vPosPag = isParametroPassato("WTX_POSPAG") ? getValoreParametro("WTX_POSPAG").toUpperCase() : "B";
		// These must be written before creaLista, because GestoreListeDinamiche reads method and
		// limits from the session variables.
		impostaVariabile("WTX_METODO");
		impostaVariabile("WTX_DACODICE");
		impostaVariabile("WTX_ACODICE");

		Filtro vFiltro = null;
		if (isParametroPassato("WTX_CODFILTRO")) {
			GestoreFiltri vGestoreFiltri = new GestoreFiltri(getCodiceCollegamento(), getValoreParametro("WTX_CODFILTRO"));
			vFiltro = vGestoreFiltri.leggiFiltro();
			// With no filter code, or none found, the filter stays null and WTX_FILTRO1..5 are
			// ignored.
			if (vFiltro != null) {
				for (int i = 1; i <= 5; i++) {
					if (isParametroPassato("WTX_FILTRO" + i))
						vFiltro.setValoreCampo(i - 1, getValoreParametro("WTX_FILTRO" + i));
				}
			}
		}
		// The format file name is appended directly to the control path; the default is
		// listaricerca01.txt.
		String vFileURL = MultipleCfgFile.getControlloPath(getCodiceWeb()) + vFormatoCella;
		GestoreListeDinamiche vGestore = new GestoreListeDinamiche(getRequest());
		return vGestore.creaLista(vTipo, vParametro, vFileURL, vElRow, vNrOgg, vPagSiNo, vPosPag, vFiltro);
	}
}
