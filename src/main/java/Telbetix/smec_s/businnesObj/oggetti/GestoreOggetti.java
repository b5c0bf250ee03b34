package Telbetix.smec_s.businnesObj.oggetti;

import Telbetix.smec_s.businnesObj.filtri.Filtro;
import Telbetix.smec_s.datiBase.GestoreOggettiTelbeTix;
import Telbetix.smec_s.datiBase.OggettoGenerico;
import Telbetix.smec_s.datiBase.OggettoTelbeTix;
import Telbetix.smec_s.net.NetBaseObject;
import Telbetix.smec_s.net.NetDataFieldException;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;

import java.util.Vector;

/**
 * <h1>GESTORE OGGETTI</h1> Legge dal server la lista degli oggetti di un tipo e parametro, tutta o
 * a pagine, fra un codice iniziale e uno finale, in avanti (direzione 0) o all'indietro (1).<br>
 * Riferimento alla struttura di messaggio: A000*JA*DATOGG *.
 */
public class GestoreOggetti extends GestoreOggettiTelbeTix {
	/** Numero massimo di oggetti di una pagina. */
	public static final int ELEMENTI_PAGINA = 100;

	/** Business object delle letture. */
	protected OggettiBO iBO = new OggettiBO();
	/** Indicatore dell'ultimo elemento letto. */
	protected boolean iLastElement = false;
	/** Limiti e modalita' della lettura in corso. */
	private String iDaCodice = "";
	private String iACodice = "";
	private int iDirezione = 0;
	private int iTipoLettura = 0;

	/**
	 * Message type JA and the name from getMessaggio are set once here. Each read changes only the
	 * function, method, limits and context.
	 */
	public GestoreOggetti(String aConnectionKey, String aTipo, String aParametro) {
		super(aConnectionKey, aTipo, aParametro);
		iBO.setTipoMessaggio("JA");
		iBO.setMessaggio(getMessaggio());
	}

	/** Messaggio della chiamata di lista. */
	protected String getMessaggio() {
		return "DATOGG";
	}

	/** Business object usato per le letture. */
	public NetBaseObject getNetBaseObject() {
		return iBO;
	}

	public boolean isLastElement() {
		return iLastElement;
	}

	/** Legge tutti gli oggetti fra i due codici. */
	public Vector readAll(String aDaCodice, String aACodice, int aDirezione, int aTipoLettura) {
		setLimiti(aDaCodice, aACodice, aDirezione, aTipoLettura);
		return readAll();
	}

	/** Si posiziona sul codice iniziale e legge una pagina. */
	public Vector readFirst(String aDaCodice, String aACodice, int aDirezione, int aTipoLettura) {
		setLimiti(aDaCodice, aACodice, aDirezione, aTipoLettura);
		return leggiPagina(readFirst());
	}

	/** Legge la pagina successiva a partire dal codice indicato. */
	public Vector readNext(String aDaCodice, String aACodice, int aDirezione, int aTipoLettura) {
		setLimiti(aDaCodice, aACodice, aDirezione, aTipoLettura);
		// The end flag is cleared before the first read. Otherwise an end reached by an earlier
		// read would stop this page right after its first element.
		iLastElement = false;
		return leggiPagina(readNext());
	}

	public Vector filteredReadAll(String aDaCodice, String aACodice, int aDirezione, int aTipoLettura, Filtro aFiltro) {
		// The filter query takes the place of the start code. The end code is passed on unchanged.
		return readAll(getQueryFiltro(aDaCodice, aFiltro), aACodice, aDirezione, aTipoLettura);
	}

	public Vector filteredReadFirst(String aDaCodice, String aACodice, int aDirezione, int aTipoLettura, Filtro aFiltro) {
		return readFirst(getQueryFiltro(aDaCodice, aFiltro), aACodice, aDirezione, aTipoLettura);
	}

	public Vector filteredReadNext(String aDaCodice, String aACodice, int aDirezione, int aTipoLettura, Filtro aFiltro) {
		return readNext(getQueryFiltro(aDaCodice, aFiltro), aACodice, aDirezione, aTipoLettura);
	}

	/**
	 * Uses the limits from the last call. It loops until a read sets the end flag, and null reads
	 * are skipped rather than added. The result is an empty vector when the first read finds
	 * nothing.
	 */
	public Vector readAll() {
		Vector vResult = new Vector();
		OggettoGenerico vFirst = readFirst();
		if (vFirst != null) {
			vResult.addElement(vFirst);
			while (!isLastElement()) {
				OggettoGenerico vSucc = readNext();
				if (vSucc != null)
					vResult.addElement(vSucc);
			}
		}
		return vResult;
	}

	public OggettoGenerico readFirst() {
		iLastElement = false;
		return leggi("POS");
	}

	public OggettoGenerico readNext() {
		return leggi("LET");
	}

	/** Pagina di oggetti che inizia con aFirst. */
	private Vector leggiPagina(OggettoGenerico aFirst) {
		Vector vResult = new Vector();
		if (aFirst != null) {
			vResult.addElement(aFirst);
			// A page holds at most ELEMENTI_PAGINA (100) objects, aFirst included. The next page
			// starts with readNext.
			while (!isLastElement() && vResult.size() < ELEMENTI_PAGINA) {
				OggettoGenerico vSucc = readNext();
				if (vSucc != null)
					vResult.addElement(vSucc);
			}
		}
		return vResult;
	}

	/** Esegue una lettura; la ricevuta "FINE" chiude la lista senza elemento. */
	private OggettoGenerico leggi(String aMetodo) {
		iBO.setFunzione("LIS");
		iBO.setMetodo(aMetodo);
		iBO.setTipo1(iTipo);
		iBO.setParametro1(iParametro);
		iBO.setCodice1(iDaCodice);
		iBO.setCodice2(iACodice);
		// The context is the direction followed by the read type, as decimal text. For example,
		// direction 1 and type 0 give "10". A value above 9 makes it longer than two characters.
		iBO.setContesto("" + iDirezione + iTipoLettura);
		iBO.execute(iConnectionKey);
		if (iBO.getRicevutaRitorno().equals("FINE")) {
			iLastElement = true;
			return null;
		}
		try {
			String vCodice = iBO.getCodice();
			if (vCodice.length() == 0) {
				iLastElement = true;
				return null;
			}
			return new OggettoTelbeTix(iTipo, iParametro, vCodice, iBO.getDescrizione(), true);
		} catch (NetDataFieldException exc) {
			LogManager.error(exc);
			iLastElement = true;
			return null;
		}
	}

	private void setLimiti(String aDaCodice, String aACodice, int aDirezione, int aTipoLettura) {
		// Null limits become empty strings, so a code is always sent.
		iDaCodice = aDaCodice == null ? "" : aDaCodice;
		iACodice = aACodice == null ? "" : aACodice;
		iDirezione = aDirezione;
		iTipoLettura = aTipoLettura;
	}

	/**
	 * Codice di ricerca con il filtro: "+" codice filtro e i valori dei campi preceduti da "."
	 * ("+F.A.B"), o fra parentesi se il codice contiene un punto ("+F.X(A.B)").
	 */
	private String getQueryFiltro(String aDaCodice, Filtro aFiltro) {
		// Without a filter, the start code passes through unchanged.
		if (aFiltro == null)
			return aDaCodice;
		StringBuilder vQuery = new StringBuilder("+").append(aFiltro.getCodice());
		boolean vUseDot = aFiltro.getCodice().indexOf('.') < 0;
		if (!vUseDot)
			vQuery.append("(");
		for (int i = 0; i < aFiltro.contaCampiFiltro(); i++) {
			// Code "F" with values "A" and "" gives "+F.A.". Code "X.Y" with "A" and "B" gives
			// "+X.Y(A.B)". An empty value keeps its separator, so later values stay in position.
			if (i > 0 || vUseDot)
				vQuery.append(".");
			if (StringUtility.isNotEmptyString(aFiltro.getValoreCampo(i)))
				vQuery.append(aFiltro.getValoreCampo(i));
		}
		if (!vUseDot)
			vQuery.append(")");
		return vQuery.toString();
	}
}
