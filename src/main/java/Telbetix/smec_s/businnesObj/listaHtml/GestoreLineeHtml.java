package Telbetix.smec_s.businnesObj.listaHtml;

import java.util.Vector;

/**
 * <h1>GESTORE LINEE HTML</h1> Legge dal server le righe di una tabella HTML per gli oggetti e
 * l'input indicati.<br>
 * Riferimento alla struttura di messaggio: A000*JA*LISHTM *.
 */
public class GestoreLineeHtml {
	String iConnectionKey = null;
	LineeHtmlBO iBO = new LineeHtmlBO();

	/**
	 * Without aInput the passing parameter is never set on the request.
	 */
	public GestoreLineeHtml(String aConnectionKey, String aTipo1, String aParametro1, String aCodice1,
			String aTipo2, String aParametro2, String aCodice2, String aCodice3) {
		this(aConnectionKey, aTipo1, aParametro1, aCodice1, aTipo2, aParametro2, aCodice2, null, aCodice3);
	}

	/**
	 * All selection values are fixed on the single BO here. Each readAll reuses them and only
	 * switches the method.
	 */
	public GestoreLineeHtml(String aConnectionKey, String aTipo1, String aParametro1, String aCodice1,
			String aTipo2, String aParametro2, String aCodice2, String aInput, String aCodice3) {
		iConnectionKey = aConnectionKey;
		iBO.setTipoMessaggio("JA");
		iBO.setMessaggio("LISHTM");
		iBO.setFunzione("LIS");
		iBO.setTipo1(aTipo1);
		iBO.setParametro1(aParametro1);
		iBO.setCodice1(aCodice1);
		iBO.setTipo2(aTipo2);
		iBO.setParametro2(aParametro2);
		iBO.setCodice2(aCodice2);
		iBO.setCodice3(aCodice3);
		if (aInput != null)
			iBO.setParametroPassaggio(aInput);
	}

	/** Tutte le righe (LineaHtml), fino alla ricevuta "FINE" o a una chiamata senza risposta. */
	public Vector readAll() {
		Vector vResult = new Vector();
		// POS positions the list and already returns the first row. LET returns each following
		// row.
		iBO.setMetodo("POS");
		iBO.execute(iConnectionKey);
		// The loop also ends on a reply with an empty receipt and empty D2, so a silent server
		// stops it. A first reply of "FINE" gives an empty vector.
		while (!iBO.getRicevutaRitorno().equalsIgnoreCase("FINE")
				&& !(iBO.getRicevutaRitorno().length() == 0 && iBO.getResponseD2().length() == 0)) {
			// The whole D2 data part of each reply becomes one line, taken as received.
			vResult.addElement(new LineaHtml(iBO.getResponseD2()));
			iBO.setMetodo("LET");
			iBO.execute(iConnectionKey);
		}
		return vResult;
	}
}
