package Telbetix.smec_s.ganttSchedulatore;

import Telbetix.smec_s.businnesObj.ganttSchedulatore.Schedulatore;

import com.dlsc.djt.gantt.DjtDiagram;
import com.dlsc.djt.gantt.DjtDiagramEntry;
import com.dlsc.djt.gantt.scheduling.DjtActivityEntry;
import com.dlsc.djt.gantt.scheduling.DjtEventEntry;

import java.awt.Color;
import java.util.Calendar;

/**
 * Riga del foglio dello schedulatore: un'operazione schedulata, con le celle delle 25 colonne del
 * foglio e l'impegno del centro (barra dall'inizio alla fine, eventi di fine richiesta e fine
 * schedulata).
 */
public class RigaSchedulatore extends DjtDiagram {
	private Schedulatore iSched;
	private ImpegnoCentro iImpegno;

	public RigaSchedulatore(Schedulatore aSched) {
		super(aSched.getCodice() + " " + aSched.getFase());
		iSched = aSched;
		iImpegno = new ImpegnoCentro(aSched);
		// The order of these values must match the 25 sheet columns. Index 24 is the delay in days
		// from getRitardo.
		setValues(new Object[] {
				label("RI", aSched.getTipoRisorsaParametro(), aSched.getCodiceLavorazione()),
				label("RI", "", aSched.getTipoRisorsaFase()),
				label("RI", aSched.getTipoRisorsaFase(), aSched.getCodiceMacchina()),
				label("", "", aSched.getFase()),
				label("AR", "", aSched.getCodiceArticolo()),
				label("", "", aSched.getCodiceMagazzino()),
				label("CN", "", aSched.getTipoEnte()),
				label("CN", aSched.getTipoEnte(), aSched.getCodiceEnte()),
				label("CM", "", aSched.getCommessa()),
				label("", "", aSched.getPriorita()),
				label("", "", aSched.getDescrizioneOperazione()),
				label("", "", aSched.getRawQuantitaOrdinata()),
				label("", "", aSched.getRawQuantitaResidua()),
				label("", "", aSched.getRawDataInizio()),
				label("", "", aSched.getOraInizio()),
				label("", "", aSched.getRawDataFine()),
				label("", "", aSched.getOraFine()),
				label("", "", aSched.getDescrizioneRisorsa()),
				label("", "", aSched.getDescrizioneArticolo()),
				label("", "", aSched.getRawOreResidue()),
				label("", "", aSched.getRawOreAtrezzaggio()),
				label("", "", aSched.getStatoOperazione()),
				label("", "", aSched.getRawDataFineRichiesta()),
				label("", "", aSched.getRawDataFineSchedulata()),
				label("", "", getRitardo(aSched)) });
	}

	private static OggettoTelbetixLabel label(String aTipo, String aParametro, String aCodice) {
		// Null becomes empty and the rest is trimmed. The same text serves as both code and shown
		// description.
		String vCodice = aCodice == null ? "" : aCodice.trim();
		return new OggettoTelbetixLabel(aTipo, aParametro, vCodice, vCodice);
	}

	/** Giorni di ritardo della fine schedulata sulla fine richiesta; vuoto se non in ritardo. */
	static String getRitardo(Schedulatore aSched) {
		Calendar vRichiesta = aSched.getCalendarFineRichiesta();
		Calendar vSchedulata = aSched.getCalendarFineSchedulata();
		// Empty when either date is missing or when the scheduled end is not after the requested
		// end.
		if (vRichiesta == null || vSchedulata == null || !vSchedulata.after(vRichiesta))
			return "";
		// Counts whole days, truncated: 36 hours late gives 1. Under 24 hours gives 0, and so an
		// empty string.
		long vGiorni = (vSchedulata.getTimeInMillis() - vRichiesta.getTimeInMillis()) / (24L * 3600L * 1000L);
		return vGiorni > 0 ? String.valueOf(vGiorni) : "";
	}

	/** La riga ha dati di schedulazione e date di inizio e fine valide. */
	public boolean IsRigaValida() {
		// Valid only when the schedule data is valid and the activity bar exists. The bar needs
		// both start and end, with the end not before the start.
		return iSched.IsDatiSchedulazioneValidi() && iImpegno.getEntryImpegno() != null;
	}

	public ImpegnoCentro getImpegnoCentro() {
		return iImpegno;
	}

	/**
	 * Impegno del centro di lavoro per l'operazione: barra dall'inizio alla fine e, se note, le
	 * date di fine richiesta e fine schedulata.
	 */
	public static class ImpegnoCentro {
		private DjtDiagramEntry iEntryImpegno = null;
		private DjtDiagramEntry iEntryFineRichiesta = null;
		private DjtDiagramEntry iEntryFineSchedulata = null;

		ImpegnoCentro(Schedulatore aSched) {
			Calendar vInizio = aSched.getCalendarInizio();
			Calendar vFine = aSched.getCalendarFine();
			// An end equal to the start is accepted. An end before the start gives no bar, which
			// makes the row invalid.
			if (vInizio != null && vFine != null && !vFine.before(vInizio)) {
				iEntryImpegno = new DjtActivityEntry(aSched.getDescrizioneOperazione(), vInizio, vFine);
				iEntryImpegno.setToolTipText(aSched.getCodice() + " " + aSched.getFase() + " " + aSched.getDescrizioneOperazione());
				// Red when getRitardo is not empty, meaning at least one whole day late; blue
				// otherwise.
				iEntryImpegno.setBackground(RigaSchedulatore.getRitardo(aSched).length() > 0 ? Color.red : Color.blue);
			}
			Calendar vFineRichiesta = aSched.getCalendarFineRichiesta();
			// The two events are created whenever their date is known, whether or not the bar
			// exists.
			if (vFineRichiesta != null)
				iEntryFineRichiesta = new DjtEventEntry("Fine richiesta", vFineRichiesta);
			Calendar vFineSchedulata = aSched.getCalendarFineSchedulata();
			if (vFineSchedulata != null)
				iEntryFineSchedulata = new DjtEventEntry("Fine schedulata", vFineSchedulata);
		}

		public DjtDiagramEntry getEntryImpegno() {
			return iEntryImpegno;
		}

		public DjtDiagramEntry getEntryFineRichiesta() {
			return iEntryFineRichiesta;
		}

		public DjtDiagramEntry getEntryFineSchedulata() {
			return iEntryFineSchedulata;
		}
	}
}
