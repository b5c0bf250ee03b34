package Telbetix.smec_s.ganttSchedulatore;

import Telbetix.smec_s.businnesObj.ganttSchedulatore.DescrizioniSchedulatore;
import Telbetix.smec_s.businnesObj.ganttSchedulatore.DescrizioniSchedulatoreBO;
import Telbetix.smec_s.businnesObj.ganttSchedulatore.Schedulatore;
import Telbetix.smec_s.businnesObj.ganttSchedulatore.SchedulatoreBO;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Dati di un foglio dello schedulatore per l'oggetto (tipo, parametro, codice): in posizione 0 le
 * descrizioni delle colonne, poi le operazioni schedulate (due per chiamata).<br>
 * Riferimento alla struttura di messaggio: A000*JA*SCHEDU *.
 */
public class GanttElement {
	private String iTipo;
	private String iParametro;
	private String iCodice;
	private int iColSelected;
	private Vector iVettoreRighe = new Vector();

	public GanttElement(String aConnectionKey, String aTipo, String aParametro, String aCodice, int aColSelected) {
		iTipo = aTipo;
		iParametro = aParametro;
		iCodice = aCodice;
		iColSelected = aColSelected;
		leggiDati(aConnectionKey);
	}

	/**
	 * Two reads in order: the column descriptions (function DES), then the operations with POS and
	 * LET until FINE. The descriptions must be added first so they sit at index 0.
	 */
	private void leggiDati(String aConnectionKey) {
		DescrizioniSchedulatoreBO vDescBO = new DescrizioniSchedulatoreBO();
		vDescBO.setTipoMessaggio("JA");
		vDescBO.setMessaggio("SCHEDU");
		vDescBO.setFunzione("DES");
		vDescBO.setTipo1(iTipo);
		vDescBO.setParametro1(iParametro);
		vDescBO.setCodice1(iCodice);
		vDescBO.execute(aConnectionKey);
		iVettoreRighe.addElement(new DescrizioniSchedulatore(vDescBO));

		SchedulatoreBO vBO = new SchedulatoreBO();
		vBO.setTipoMessaggio("JA");
		vBO.setMessaggio("SCHEDU");
		vBO.setFunzione("LET");
		vBO.setTipo1(iTipo);
		vBO.setParametro1(iParametro);
		vBO.setCodice1(iCodice);
		vBO.setMetodo("POS");
		vBO.execute(aConnectionKey);
		while (!vBO.getRicevutaRitorno().equals("FINE")) {
			Schedulatore vPrima = new Schedulatore(vBO);
			// Each reply carries up to two operations, both built from the same reply.
			Schedulatore vSeconda = new Schedulatore(vBO, 1);
			// una risposta senza operazioni chiude la lettura
			if (!vPrima.IsDatiSchedulazioneValidi() && !vSeconda.IsDatiSchedulazioneValidi())
				break;
			// Only valid operations are kept, so a reply with one valid and one empty slot adds a
			// single row.
			if (vPrima.IsDatiSchedulazioneValidi())
				iVettoreRighe.addElement(vPrima);
			if (vSeconda.IsDatiSchedulazioneValidi())
				iVettoreRighe.addElement(vSeconda);
			vBO.setMetodo("LET");
			vBO.execute(aConnectionKey);
		}
	}

	public String getTipo() {
		return iTipo;
	}

	public String getParametro() {
		return iParametro;
	}

	public String getCodice() {
		return iCodice;
	}

	public int getColSelected() {
		return iColSelected;
	}

	/** Descrizioni in posizione 0, poi le operazioni (Schedulatore). */
	public Vector getVettoreRighe() {
		return iVettoreRighe;
	}

	/** true se la riga i e' un'operazione con data di inizio e di fine. */
	public boolean getValiditaDate(int aIndex) {
		// Index 0 is the description row and never an operation.
		if (aIndex < 1 || aIndex >= iVettoreRighe.size())
			return false;
		Schedulatore vSched = (Schedulatore) iVettoreRighe.elementAt(aIndex);
		return vSched.getCalendarInizio() != null && vSched.getCalendarFine() != null;
	}

	/** Inizio della prima operazione (oggi se nessuna). */
	public Calendar getInizio() {
		Calendar vInizio = null;
		// The loop starts at 1 to skip the description row. With no dated operation, the current
		// time is returned, so the range is never null.
		for (int i = 1; i < iVettoreRighe.size(); i++) {
			Calendar vData = ((Schedulatore) iVettoreRighe.elementAt(i)).getCalendarInizio();
			if (vData != null && (vInizio == null || vData.before(vInizio)))
				vInizio = vData;
		}
		return vInizio != null ? vInizio : new GregorianCalendar();
	}

	/** Fine dell'ultima operazione (oggi se nessuna). */
	public Calendar getFine() {
		Calendar vFine = null;
		// Also starts at 1, and also falls back to the current time, so with no dates both ends
		// are about equal.
		for (int i = 1; i < iVettoreRighe.size(); i++) {
			Calendar vData = ((Schedulatore) iVettoreRighe.elementAt(i)).getCalendarFine();
			if (vData != null && (vFine == null || vData.after(vFine)))
				vFine = vData;
		}
		return vFine != null ? vFine : new GregorianCalendar();
	}
}
