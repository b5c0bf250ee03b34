package Telbetix.smec_s.businnesObj.parg30;

import Telbetix.smec_s.datiBase.OggettoLocale;
import Telbetix.smec_s.net.NetDataFieldException;
import Telbetix.smec_s.utility.LogManager;

import java.util.Vector;

/**
 * <h1>GESTORE PARAMETRI G30</h1> Legge le domande dei parametri di una funzione G30 e i valori
 * dei campi vocabolario.<br>
 * Riferimento alla struttura di messaggio: A000*JA*PARG30 *.
 */
public class GestoreParametriG30 {
	String iConnectionKey = null;
	Parg30BO iBO = new Parg30BO();

	public GestoreParametriG30(String aConnectionKey, String aTipo, String aParametro, String aCodice) {
		iConnectionKey = aConnectionKey;
		iBO.setTipoMessaggio("JA");
		iBO.setMessaggio("PARG30");
		iBO.setTipo1(aTipo);
		iBO.setParametro1(aParametro);
		iBO.setCodice1(aCodice);
	}

	/**
	 * Lista delle domande (DomandaG30): prima i campi, fino al flag "+", poi i valori del
	 * vocabolario fino alla ricevuta "FINE", assegnati ai campi di tipo "V".
	 */
	public Vector readAll() {
		// Fields and vocabulary values come from one sequence: fields until flag "+", then values
		// until FINE. An empty reply ends either phase.
		Vector vCampi = new Vector();
		Vector<OggettoLocale> vValori = new Vector<OggettoLocale>();
		iBO.setFunzione("STRINP");
		iBO.setMetodo("POS");
		iBO.execute(iConnectionKey);
		try {
			// una chiamata senza ricevuta ne' dati chiude la lettura
			while (!iBO.getRicevutaRitorno().equals("FINE") && !iBO.getFlag().equals("+") && !isVuota()) {
				CampoParG30 vCampo = new CampoParG30(iBO);
				// Fields with an empty description are dropped. Their start and end still index
				// the full value list.
				if (!vCampo.getDescrizione().equals(""))
					vCampi.addElement(vCampo);
				iBO.setMetodo("LET");
				iBO.execute(iConnectionKey);
			}
			// The reply that carries flag "+" is not a value. The next LET read returns the first
			// value.
			iBO.setMetodo("LET");
			while (!iBO.getRicevutaRitorno().equals("FINE") && !isVuota()) {
				iBO.execute(iConnectionKey);
				if (!iBO.getRicevutaRitorno().equals("FINE") && !isVuota())
					vValori.addElement(new OggettoLocale(iBO.getCodValore(), iBO.getDescValore()));
			}
		} catch (NetDataFieldException exc) {
			// After a read error, the fields and values read so far are still turned into
			// questions.
			LogManager.error(exc);
		}
		Vector vDomande = new Vector();
		for (int i = 0; i < vCampi.size(); i++) {
			CampoParG30 vCampo = (CampoParG30) vCampi.elementAt(i);
			DomandaG30 vDomanda = new DomandaG30(vCampo);
			if (vCampo.getTipo().equalsIgnoreCase("V"))
				for (int j = vCampo.getValueStart(); j < vCampo.getValueEnd() && j < vValori.size(); j++)
					vDomanda.addValore(vValori.elementAt(j));
			vDomande.addElement(vDomanda);
		}
		return vDomande;
	}

	/** La risposta corrente non ha ricevuta, descrizione ne' valore. */
	private boolean isVuota() throws NetDataFieldException {
		// Every getter trims, so a reply made only of blanks counts as empty.
		return iBO.getRicevutaRitorno().length() == 0 && iBO.getFlag().length() == 0 && iBO.getDescrizione().length() == 0
				&& iBO.getCodValore().length() == 0;
	}
}
