package Telbetix.smec_s.businnesObj.ganttSchedulatore;

import Telbetix.smec_s.datiBase.OggettoNonTipizzato;
import Telbetix.smec_s.net.NetDataFieldException;
import Telbetix.smec_s.net.NetDateStamp;
import Telbetix.smec_s.net.NetTimeStamp;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import java.util.Calendar;

public class DescrizioniSchedulatore extends OggettoNonTipizzato
{
	String iDTipo=null;
	String iDParametro=null;
	String iDCodice=null;
	String iDTipoRisorsaParametro=null;
	String iDCodiceLavorazione=null;
	String iDTipoRisorsaFase=null;
	String iDCodiceMacchina=null;
	String iDFase=null;
	String iDCodiceArticolo=null;
	String iDCodiceMagazzino=null;
	String iDTipoEnte=null;
	String iDCodiceEnte=null;
	String iDCommessa=null;
	String iDPriorita=null;
	String iDDescrizioneOperazione=null;
	String iDQuantitaOrdinata=null;
	String iDQuantitaResidua=null;
	String iDDataInizio=null;
	String iDOraInizio=null;
	String iDDataFine=null;
	String iDOraFine=null;
	String iDDescrizioneRisorsa=null;
	String iDDescrizioneArticolo=null;
	String iDOreResidue=null;
	String iDOreAtrezzaggio=null;
	String iDStatoOperazione=null;
	String iDDataFineRichiesta=null;
	String iDDataFineSchedulata=null;
	
	String iPTipo=null;
	String iPParametro=null;
	String iPCodice=null;
	String iPTipoRisorsaParametro=null;
	String iPCodiceLavorazione=null;
	String iPTipoRisorsaFase=null;
	String iPCodiceMacchina=null;
	String iPFase=null;
	String iPCodiceArticolo=null;
	String iPCodiceMagazzino=null;
	String iPTipoEnte=null;
	String iPCodiceEnte=null;
	String iPCommessa=null;
	String iPPriorita=null;
	String iPDescrizioneOperazione=null;
	String iPQuantitaOrdinata=null;
	String iPQuantitaResidua=null;
	String iPDataInizio=null;
	String iPOraInizio=null;
	String iPDataFine=null;
	String iPOraFine=null;
	String iPDescrizioneRisorsa=null;
	String iPDescrizioneArticolo=null;
	String iPOreResidue=null;
	String iPOreAtrezzaggio=null;
	String iPStatoOperazione=null;
	String iPDataFineRichiesta=null;
	String iPDataFineSchedulata=null;


	String iTipo=null;
	String iParametro=null;
	String iCodice=null;
	String iTipoRisorsaParametro=null;
	String iCodiceLavorazione=null;
	String iTipoRisorsaFase=null;
	String iCodiceMacchina=null;
	String iFase=null;
	String iCodiceArticolo=null;
	String iCodiceMagazzino=null;
	String iTipoEnte=null;
	String iCodiceEnte=null;
	String iCommessa=null;
	String iPriorita=null;
	String iDescrizioneOperazione=null;
	String iQuantitaOrdinata=null;
	String iQuantitaResidua=null;
	String iDataInizio=null;
	String iOraInizio=null;
	String iDataFine=null;
	String iOraFine=null;
	String iDescrizioneRisorsa=null;
	String iDescrizioneArticolo=null;
	String iOreResidue=null;
	String iOreAtrezzaggio=null;
	String iStatoOperazione=null;
	String iDataFineRichiesta=null;
	String iDataFineSchedulata=null;
	
	/**
	 * Copies every value out of the business object once; later changes to aSchedBO are not seen
	 * by this instance.
	 */
	public DescrizioniSchedulatore(
					DescrizioniSchedulatoreBO aSchedBO)
	{
		// The superclass is given two empty strings; getCodice is overridden below, so the code
		// returned by this class comes from iCodice.
		super("","");
		
		// One try block covers all the reads, so the first NetDataFieldException skips every
		// assignment after it and leaves those fields null.
		try
		{
			iDTipo=aSchedBO.getDTipo();
			iDParametro=aSchedBO.getDParametro();
			iDCodice=aSchedBO.getDCodice();
			iDTipoRisorsaParametro=aSchedBO.getDTipoRisorsaParametro();
			iDCodiceLavorazione=aSchedBO.getDCodiceLavorazione();
			iDTipoRisorsaFase=aSchedBO.getDTipoRisorsaFase();
			iDCodiceMacchina=aSchedBO.getDCodiceMacchina();
			iDFase=aSchedBO.getDFase();
			iDCodiceArticolo=aSchedBO.getDCodiceArticolo();
			iDCodiceMagazzino=aSchedBO.getDCodiceMagazzino();
			iDTipoEnte=aSchedBO.getDTipoEnte();
			iDCodiceEnte=aSchedBO.getDCodiceEnte();
			iDCommessa=aSchedBO.getDCommessa();
			iDPriorita=aSchedBO.getDPriorita();
			iDDescrizioneOperazione=aSchedBO.getDDescrizioneOperazione();
			iDQuantitaOrdinata=aSchedBO.getDQuantitaOrdinata();
			iDQuantitaResidua=aSchedBO.getDQuantitaResidua();
			iDDataInizio=aSchedBO.getDDataInizio();
			iDOraInizio=aSchedBO.getDOraInizio();
			iDDataFine=aSchedBO.getDDataFine();
			iDOraFine=aSchedBO.getDOraFine();
			iDDescrizioneRisorsa=aSchedBO.getDDescrizioneRisorsa();
			iDDescrizioneArticolo=aSchedBO.getDDescrizioneArticolo();
			iDOreResidue=aSchedBO.getDOreResidue();
			iDOreAtrezzaggio=aSchedBO.getDOreAtrezzaggio();
			iDStatoOperazione=aSchedBO.getDStatoOperazione();
			iDDataFineRichiesta=aSchedBO.getDDataFineRichiesta();
			iDDataFineSchedulata=aSchedBO.getDDataFineSchedulata();

			iPTipo=aSchedBO.getPTipo();
			iPParametro=aSchedBO.getPParametro();
			iPCodice=aSchedBO.getPCodice();
			iPTipoRisorsaParametro=aSchedBO.getPTipoRisorsaParametro();
			iPCodiceLavorazione=aSchedBO.getPCodiceLavorazione();
			iPTipoRisorsaFase=aSchedBO.getPTipoRisorsaFase();
			iPCodiceMacchina=aSchedBO.getPCodiceMacchina();
			iPFase=aSchedBO.getPFase();
			iPCodiceArticolo=aSchedBO.getPCodiceArticolo();
			iPCodiceMagazzino=aSchedBO.getPCodiceMagazzino();
			iPTipoEnte=aSchedBO.getPTipoEnte();
			iPCodiceEnte=aSchedBO.getPCodiceEnte();
			iPCommessa=aSchedBO.getPCommessa();
			iPPriorita=aSchedBO.getPPriorita();
			iPDescrizioneOperazione=aSchedBO.getPDescrizioneOperazione();
			iPQuantitaOrdinata=aSchedBO.getPQuantitaOrdinata();
			iPQuantitaResidua=aSchedBO.getPQuantitaResidua();
			iPDataInizio=aSchedBO.getPDataInizio();
			iPOraInizio=aSchedBO.getPOraInizio();
			iPDataFine=aSchedBO.getPDataFine();
			iPOraFine=aSchedBO.getPOraFine();
			iPDescrizioneRisorsa=aSchedBO.getPDescrizioneRisorsa();
			iPDescrizioneArticolo=aSchedBO.getPDescrizioneArticolo();
			iPOreResidue=aSchedBO.getPOreResidue();
			iPOreAtrezzaggio=aSchedBO.getPOreAtrezzaggio();
			iPStatoOperazione=aSchedBO.getPStatoOperazione();
			iPDataFineRichiesta=aSchedBO.getPDataFineRichiesta();
			iPDataFineSchedulata=aSchedBO.getPDataFineSchedulata();

			iTipo=aSchedBO.getTipo();
			iParametro=aSchedBO.getParametro();
			iCodice=aSchedBO.getCodice();
			iTipoRisorsaParametro=aSchedBO.getTipoRisorsaParametro();
			iCodiceLavorazione=aSchedBO.getCodiceLavorazione();
			iTipoRisorsaFase=aSchedBO.getTipoRisorsaFase();
			iCodiceMacchina=aSchedBO.getCodiceMacchina();
			iFase=aSchedBO.getFase();
			iCodiceArticolo=aSchedBO.getCodiceArticolo();
			iCodiceMagazzino=aSchedBO.getCodiceMagazzino();
			iTipoEnte=aSchedBO.getTipoEnte();
			iCodiceEnte=aSchedBO.getCodiceEnte();
			iCommessa=aSchedBO.getCommessa();
			iPriorita=aSchedBO.getPriorita();
			iDescrizioneOperazione=aSchedBO.getDescrizioneOperazione();
			iQuantitaOrdinata=aSchedBO.getQuantitaOrdinata();
			iQuantitaResidua=aSchedBO.getQuantitaResidua();
			iDataInizio=aSchedBO.getDataInizio();
			iOraInizio=aSchedBO.getOraInizio();
			iDataFine=aSchedBO.getDataFine();
			iOraFine=aSchedBO.getOraFine();
			iDescrizioneRisorsa=aSchedBO.getDescrizioneRisorsa();
			iDescrizioneArticolo=aSchedBO.getDescrizioneArticolo();
			iOreResidue=aSchedBO.getOreResidue();
			iOreAtrezzaggio=aSchedBO.getOreAtrezzaggio();
			iStatoOperazione=aSchedBO.getStatoOperazione();
			iDataFineRichiesta=aSchedBO.getDataFineRichiesta();
			iDataFineSchedulata=aSchedBO.getDataFineSchedulata();
		}
		catch (NetDataFieldException exc)
		{
			// The error is logged before the client is shut down with exit code -1.
			LogManager.error(exc);
			// chiudiamo il client
			SessionManager.getInstance().manageSystemExit(-1);
		}
	}
	//	getDTipo, getDParametro, ecc. (D): descrizioni delle colonne
	//	getTipo, getParametro, ecc.: valori con cui riempire le colonne

	public String getDTipo()
	{
		return iDTipo;
	}

	public String getDParametro()
	{
		return iDParametro;
	}

	public String getDCodice()
	{
		return iDCodice;
	}

	public String getDTipoRisorsaParametro()
	{
		return iDTipoRisorsaParametro;
	}

	public String getDCodiceLavorazione()
	{
		return iDCodiceLavorazione;
	}

	public String getDTipoRisorsaFase()
	{
		return iDTipoRisorsaFase;
	}

	public String getDCodiceMacchina()
	{
		return iDCodiceMacchina;
	}

	public String getDFase()
	{
		return iDFase;
	}

	public String getDCodiceArticolo()
	{
		return iDCodiceArticolo;
	}

	public String getDCodiceMagazzino()
	{
		return iDCodiceMagazzino;
	}

	public String getDTipoEnte()
	{
		return iDTipoEnte;
	}

	public String getDCodiceEnte()
	{
		return iDCodiceEnte;
	}

	public String getDCommessa()
	{
		return iDCommessa;
	}

	public String getDPriorita()
	{
		return iDPriorita;
	}

	public String getDDescrizioneOperazione()
	{
		return iDDescrizioneOperazione;
	}

	public String getDQuantitaOrdinata()
	{
		return iDQuantitaOrdinata;
	}
	public String getDQuantitaResidua()
	{
		return iDQuantitaResidua;
	}

	public String getDDataInizio()
	{
		return iDDataInizio;
	}

	public String getDOraInizio()
	{
		return iDOraInizio;
	}

	public String getDDataFine()
	{
		return iDDataFine;
	}

	public String getDOraFine()
	{
		return iDOraFine;
	}
	public String getDDescrizioneRisorsa()
	{
		return iDDescrizioneRisorsa;
	}

	public String getDDescrizioneArticolo()
	{
		return iDDescrizioneArticolo;
	}

	public String getDOreResidue()
	{
		return iDOreResidue;
	}

	public String getDOreAtrezzaggio()
	{
		return iDOreAtrezzaggio;
	}

	public String getDStatoOperazione()
	{
		return iDStatoOperazione;
	}

	/**
	 * A null or empty description falls back to the fixed label "Dt Fr", so this getter never
	 * returns null or empty, unlike the other D getters.
	 */
	public String getDDataFineRichiesta()
	{
		// se non ho il nuovo attributo ritorno dt fr
		if(iDDataFineRichiesta==null || StringUtility.isEmptyString(iDDataFineRichiesta))
		{
			return ("Dt Fr");
		}
		else
		{
			return (iDDataFineRichiesta);
		}
	}

	/**
	 * Same fallback as the requested end date, with the fixed label "Dt Fs" when the description
	 * is null or empty.
	 */
	public String getDDataFineSchedulata()
	{
		// se non ho il nuovo attributo ritorno dt fs
		if(iDDataFineSchedulata==null || StringUtility.isEmptyString(iDDataFineSchedulata))
		{
			return ("Dt Fs");
		}
		else
		{
			return (iDDataFineSchedulata);
		}
	}

	/**
	 * Each P getter turns the stored string into a flag: null, an empty string or exactly "0"
	 * gives false, any other text (for example "1", " 0" or "00") gives true.
	 */
	public boolean getPTipo()
	{
		if(iPTipo==null || StringUtility.isEmptyString(iPTipo) || iPTipo.equals("0") )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	public boolean getPParametro()
	{
		if(iPParametro==null || StringUtility.isEmptyString(iPParametro) || iPParametro.equals("0") )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	public boolean getPCodice()
	{
		if(iPCodice==null || StringUtility.isEmptyString(iPCodice) || iPCodice.equals("0") )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	public boolean getPTipoRisorsaParametro()
	{
		if(iPTipoRisorsaParametro==null || StringUtility.isEmptyString(iPTipoRisorsaParametro) || iPTipoRisorsaParametro.equals("0") )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	public boolean getPCodiceLavorazione()
	{
		if(iPCodiceLavorazione==null || StringUtility.isEmptyString(iPCodiceLavorazione) || iPCodiceLavorazione.equals("0") )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	public boolean getPTipoRisorsaFase()
	{

		if(iPTipoRisorsaFase==null || StringUtility.isEmptyString(iPTipoRisorsaFase) || iPTipoRisorsaFase.equals("0") )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	public boolean getPCodiceMacchina()
	{
		if(iPCodiceMacchina==null || StringUtility.isEmptyString(iPCodiceMacchina) || iPCodiceMacchina.equals("0") )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	public boolean getPFase()
	{
		if(iPFase==null || StringUtility.isEmptyString(iPFase) || iPFase.equals("0") )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	public boolean getPCodiceArticolo()
	{
		if(iPCodiceArticolo==null || StringUtility.isEmptyString(iPCodiceArticolo) || iPCodiceArticolo.equals("0") )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	public boolean getPCodiceMagazzino()
	{
		if(iPCodiceMagazzino==null || StringUtility.isEmptyString(iPCodiceMagazzino) || iPCodiceMagazzino.equals("0") )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	public boolean getPTipoEnte()
	{
		if(iPTipoEnte==null || StringUtility.isEmptyString(iPTipoEnte) || iPTipoEnte.equals("0") )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	public boolean getPCodiceEnte()
	{
		if(iPCodiceEnte==null || StringUtility.isEmptyString(iPCodiceEnte) || iPCodiceEnte.equals("0") )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	public boolean getPCommessa()
	{
		if(iPCommessa==null || StringUtility.isEmptyString(iPCommessa) || iPCommessa.equals("0") )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	public boolean getPPriorita()
	{
		if(iPPriorita==null || StringUtility.isEmptyString(iPPriorita) || iPPriorita.equals("0") )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	public boolean getPDescrizioneOperazione()
	{
		if(iPDescrizioneOperazione==null || StringUtility.isEmptyString(iPDescrizioneOperazione) || iPDescrizioneOperazione.equals("0") )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	public boolean getPQuantitaOrdinata()
	{
		if(iPQuantitaOrdinata==null || StringUtility.isEmptyString(iPQuantitaOrdinata) || iPQuantitaOrdinata.equals("0") )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	public boolean getPQuantitaResidua()
	{
		if(iPQuantitaResidua==null || StringUtility.isEmptyString(iPQuantitaResidua) || iPQuantitaResidua.equals("0") )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	public boolean getPDataInizio()
	{
		if(iPDataInizio==null || StringUtility.isEmptyString(iPDataInizio) || iPDataInizio.equals("0") )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	public boolean getPOraInizio()
	{
		if(iPOraInizio==null || StringUtility.isEmptyString(iPOraInizio) || iPOraInizio.equals("0") )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	public boolean getPDataFine()
	{
		if(iPDataFine==null || StringUtility.isEmptyString(iPDataFine) || iPDataFine.equals("0") )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}


	public boolean getPOraFine()
	{
		if(iPOraFine==null || StringUtility.isEmptyString(iPOraFine) || iPOraFine.equals("0") )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	public boolean getPDescrizioneRisorsa()
	{
		if(iPDescrizioneRisorsa==null || StringUtility.isEmptyString(iPDescrizioneRisorsa) || iPDescrizioneRisorsa.equals("0") )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	public boolean getPDescrizioneArticolo()
	{
		if(iPDescrizioneArticolo==null || StringUtility.isEmptyString(iPDescrizioneArticolo) || iPDescrizioneArticolo.equals("0") )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	public boolean getPOreResidue()
	{
		if(iPOreResidue==null || StringUtility.isEmptyString(iPOreResidue) || iPOreResidue.equals("0") )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	public boolean getPOreAtrezzaggio()
	{
		if(iPOreAtrezzaggio==null || StringUtility.isEmptyString(iPOreAtrezzaggio) || iPOreAtrezzaggio.equals("0") )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	public boolean getPStatoOperazione()
	{
		if(iPStatoOperazione==null || StringUtility.isEmptyString(iPStatoOperazione) || iPStatoOperazione.equals("0") )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	public boolean getPDataFineRichiesta()
	{
		if(iPDataFineRichiesta==null || StringUtility.isEmptyString(iPDataFineRichiesta) || iPDataFineRichiesta.equals("0") )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	public boolean getPDataFineSchedulata()
	{
		// The string concatenation ""+0 yields "0", so this check matches the other P getters.
		if(iPDataFineSchedulata==null || StringUtility.isEmptyString(iPDataFineSchedulata) || iPDataFineSchedulata.equals(""+0) )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	//////////////////// Attributi per riempimento colonne ////////////////
	public String getTipo()
	{
		return iTipo;
	}

	public String getParametro()
	{
		return iParametro;
	}

	@Override
	public String getCodice()
	{
		return iCodice;
	}

	public String getTipoRisorsaParametro()
	{
		return iTipoRisorsaParametro;
	}

	public String getCodiceLavorazione()
	{
		return iCodiceLavorazione;
	}

	public String getTipoRisorsaFase()
	{
		return iTipoRisorsaFase;
	}

	public String getCodiceMacchina()
	{
		return iCodiceMacchina;
	}

	public String getFase()
	{
		return iFase;
	}
	public String getCodiceArticolo()
	{
		return iCodiceArticolo;
	}

	public String getCodiceMagazzino()
	{
		return iCodiceMagazzino;
	}

	public String getTipoEnte()
	{
		return iTipoEnte;
	}

	public String getCodiceEnte()
	{
		return iCodiceEnte;
	}

	public String getCommessa()
	{
		return iCommessa;
	}

	public String getPriorita()
	{
		return iPriorita;
	}

	public String getDescrizioneOperazione()
	{
		return iDescrizioneOperazione;
	}

	public String getRawQuantitaOrdinata()
	{
		return iQuantitaOrdinata;
	}
	
	/**
	 * Returns null instead of throwing when the text is not a valid number, for example "abc"; a
	 * null field throws NullPointerException from the Double constructor, which is not caught
	 * here.
	 */
	public Double getQuantitaOrdinata()
	{
		Double vResult = null;
		try
		{
			vResult = new Double(iQuantitaOrdinata);
		}
		catch (NumberFormatException e)
		{
			// Ignora l'eccezione
		}
		return vResult;
	}
	public String getRawQuantitaResidua()
	{
		return iQuantitaResidua;
	}

	/**
	 * Same parsing rule as the ordered quantity: null on an unparsable string, "12.5" gives 12.5.
	 */
	public Double getQuantitaResidua()
	{
		Double vResult = null;
		try
		{
			vResult = new Double(iQuantitaResidua);
		}
		catch (NumberFormatException e)
		{
			// Ignora l'eccezione
		}
		return vResult;
	}

	public String getRawDataInizio()
	{
		return iDataInizio;
	}

	public String getRawOraInizio()
	{
		return iOraInizio;
	}


	/**
	 * Ritorna la data e l'ora di inizio, sotto forma di Calendar
	 *
	 * @return  java.lang.Calendar ritorna un oggetto Calendar
	 */
	public Calendar getCalendarInizio()
	{
		// recupero la data/ora in formato TELBETIX
		int vValori[] = Schedulatore.getValori(iDataInizio,iOraInizio);
		// controllo se sono in errore
		if (vValori[0] == -1)
		// se si' ritorno null
			return null;

		// calendar con data e ora correnti
		Calendar vReturn = Calendar.getInstance();
		// setto i valori del calendar
		vReturn.set(vValori[0], vValori[1], vValori[2], vValori[3], vValori[4], vValori[5]);

		// ritorno il calendar creato
		return vReturn;
	}

	/**
	 * Ritorna la data e l'ora di inizio, sotto forma di NetTimeStamp
	 *
	 * @return Telbetix.smec_s.net.NetTimeStamp ritorna un oggetto NetTimeStamp
	 */
	public NetTimeStamp getDataOraInizio()
	{
		// recupero la data/ora in formato TELBETIX
		int vValori[] = Schedulatore.getValori(iDataInizio,iOraInizio);
		// controllo se sono in errore
		if (vValori[0] == -1)
		// se si' ritorno null
			return null;

		// timestamp con i valori copiati dall'array restituito
		NetTimeStamp vReturn = new NetTimeStamp(vValori[0], vValori[1], vValori[2], vValori[3], vValori[4], vValori[5]);

		// ritorno il NetTimeStamp creato
		return vReturn;
	}

	/**
	 * Ritorna la data di inizio, sotto forma di NetDateStamp
	 *
	 * @return Telbetix.smec_s.net.NetDateStamp ritorna un oggetto NetDateStamp
	 */
	public NetDateStamp getDataInizio()
	{
		// recupero la data/ora in formato TELBETIX
		int vValori[] = Schedulatore.getValori(iDataInizio);
		// controllo se sono in errore
		if (vValori[0] == -1)
		// se si' ritorno null
			return null;

		// datestamp con i valori dell'array restituito
		NetDateStamp vReturn = new NetDateStamp(vValori[0], vValori[1], vValori[2]);

		// ritorno il netdatestamp creato
		return vReturn;
	}

	/**
	 * Returns the decoded form from Schedulatore.getDecodificaOra, not the stored value;
	 * getRawOraInizio gives the stored string.
	 */
	public String getOraInizio()
	{
		return Schedulatore.getDecodificaOra(iOraInizio);

	}

	public String getRawDataFine()
	{
		return iDataFine;
	}

	public String getRawOraFine()
	{
		return iOraFine;
	}

	/**
	 * Ritorna la data e l'ora di fine, sotto forma di Calendar
	 *
	 * @return  java.lang.Calendar ritorna un oggetto Calendar
	 */
	public Calendar getCalendarFine()
	{
		// recupero la data/ora in formato TELBETIX
		int vValori[] = Schedulatore.getValori(iDataFine,iOraFine);
		// controllo se sono in errore
		if (vValori[0] == -1)
		// se si' ritorno null
			return null;

		// calendar con data e ora correnti
		Calendar vReturn = Calendar.getInstance();
		// setto i valori del calendar
		vReturn.set(vValori[0], vValori[1], vValori[2], vValori[3], vValori[4], vValori[5]);

		// ritorno il calendar creato
		return vReturn;
	}

	/**
	 * Ritorna la data e l'ora di fine, sotto forma di NetTimeStamp
	 *
	 * @return Telbetix.smec_s.net.NetTimeStamp ritorna un oggetto NetTimeStamp
	 */
	public NetTimeStamp getDataOraFine()
	{
		// recupero la data/ora in formato TELBETIX
		int vValori[] = Schedulatore.getValori(iDataFine,iOraFine);
		// controllo se sono in errore
		if (vValori[0] == -1)
		// se si' ritorno null
			return null;

		// NETTIMESTAMP con i valori dell'array restituito
		NetTimeStamp vReturn = new NetTimeStamp(vValori[0], vValori[1], vValori[2], vValori[3], vValori[4], vValori[5]);

		// ritorno il NetTimeStamp creato
		return vReturn;
	}

	/**
	 * Ritorna la data di fine, sotto forma di NetDateStamp
	 *
	 * @return Telbetix.smec_s.net.NetDateStamp ritorna un oggetto NetDateStamp
	 */
	public NetDateStamp getDataFine()
	{
		// recupero la data/ora in formato TELBETIX
		int vValori[] = Schedulatore.getValori(iDataFine);
		// controllo se sono in errore
		if (vValori[0] == -1)
		// se si' ritorno null
			return null;

		// datestamp con i valori dell'array restituito
		NetDateStamp vReturn = new NetDateStamp(vValori[0], vValori[1], vValori[2]);

		// ritorno il netdatestamp creato
		return vReturn;
	}

	/**
	 * Decoded like the start time; getRawOraFine gives the stored string.
	 */
	public String getOraFine()
	{
		return Schedulatore.getDecodificaOra(iOraFine);

	}

	public String getDescrizioneRisorsa()
	{
		return iDescrizioneRisorsa;
	}

	public String getDescrizioneArticolo()
	{
		return iDescrizioneArticolo;
	}

	public String getRawOreResidue()
	{
		return iOreResidue;
	}

	/**
	 * Parsed as an Integer, so a decimal value such as "3.5" is not accepted and null is returned;
	 * a null field throws NullPointerException, which is not caught.
	 */
	public Integer getOreResidue()
	{
		Integer vResult = null;
		try
		{
			vResult = new Integer(iOreResidue);
		}
		catch (NumberFormatException e)
		{
			// Ignora l'eccezione
		}
		return vResult;
	}

	public String getRawOreAtrezzaggio()
	{
		return iOreAtrezzaggio;
	}

	/**
	 * Same rule as the remaining hours: only whole numbers parse, anything else gives null.
	 */
	public Integer getOreAtrezzaggio()
	{
		Integer vResult = null;
		try
		{
			vResult = new Integer(iOreAtrezzaggio);
		}
		catch (NumberFormatException e)
		{
			// Ignora l'eccezione
		}
		return vResult;
	}

	public String getStatoOperazione()
	{
		return iStatoOperazione;
	}

	public String getRawDataFineRichiesta()
	{
		return iDataFineRichiesta;
	}
	
	/**
	 * Ritorna la data di fine richiesta, sotto forma di Calendar
	 *
	 * @return  java.lang.Calendar ritorna un oggetto Calendar con la data desiderata, diversa da null solo se non ci sono stati errori
	 *          durante la conversione della data in formato java portandola da formato telbetix.
	 */
	public Calendar getCalendarFineRichiesta()
	{
		// recupero la data in formato TELBETIX
		int vValori[] = Schedulatore.getValori(iDataFineRichiesta);
		// controllo se sono in errore
		if (vValori[0] == -1)
		// se si' ritorno null
			return null;

		// calendar con la data e l'ora correnti
		Calendar vReturn = Calendar.getInstance();
		// setto i valori del calendar
		vReturn.set(vValori[0], vValori[1], vValori[2]);

		// ritorno il calendar creato
		return vReturn;
	}
	/**
	 * Ritorna la data di fine richiesta, sotto forma di NetDateStamp
	 *
	 * @return Telbetix.smec_s.net.NetDateStamp ritorna un oggetto NetDateStamp con la data desiderata, diversa da null solo se non ci sono stati errori
	 *          durante la conversione della data in formato java portandola da formato telbetix.
	 */
	public NetDateStamp getDataFineRichiesta()
	{
		// recupero la data/ora in formato TELBETIX
		int vValori[] = Schedulatore.getValori(iDataFineRichiesta);
		// controllo se sono in errore
		if (vValori[0] == -1)
		// se si' ritorno null
			return null;

		// datestamp con i valori dell'array restituito
		NetDateStamp vReturn = new NetDateStamp(vValori[0], vValori[1], vValori[2]);

		// ritorno il netdatestamp creato
		return vReturn;
	}

	public String getRawDataFineSchedulata()
	{
		return iDataFineSchedulata;
	}

	/**
	 * Ritorna la data di fine schedulata, sotto forma di Calendar
	 *
	 * @return  java.lang.Calendar ritorna un oggetto Calendar con la data desiderata, diversa da null solo se non ci sono stati errori
	 *          durante la conversione della data in formato java portandola da formato telbetix.
	 */
	public Calendar getCalendarFineSchedulata()
	{
		// recupero la data in formato TELBETIX
		int vValori[] = Schedulatore.getValori(iDataFineSchedulata);
		// controllo se sono in errore
		if (vValori[0] == -1)
		// se si' ritorno null
			return null;

		// calendar con la data e l'ora correnti
		Calendar vReturn = Calendar.getInstance();
		// setto i valori del calendar
		vReturn.set(vValori[0], vValori[1], vValori[2]);

		// ritorno il calendar creato
		return vReturn;
	}
	/**
	 * Ritorna la data di fine schedulata, sotto forma di NetDateStamp
	 *
	 * @return Telbetix.smec_s.net.NetDateStamp ritorna un oggetto NetDateStamp con la data desiderata, diversa da null solo se non ci sono stati errori
	 *          durante la conversione della data in formato java portandola da formato telbetix.
	 */
	public NetDateStamp getDataFineSchedulata()
	{
		// recupero la data/ora in formato TELBETIX
		int vValori[] = Schedulatore.getValori(iDataFineSchedulata);
		// controllo se sono in errore
		if (vValori[0] == -1)
		// se si' ritorno null
			return null;

		// datestamp con i valori dell'array restituito
		NetDateStamp vReturn = new NetDateStamp(vValori[0], vValori[1], vValori[2]);

		// ritorno il netdatestamp creato
		return vReturn;
	}


	/**
	 * Sottotipo dell'oggetto.
	 *
	 * @return Sottotipo dell'oggetto, rappresentato come int.
	 */
	@Override
	public int getSubtipoOggetto()
	{
		// Always reports subtype 0 for this object.
		return(0);
	}

	/**
	 * Returns true as soon as any one P flag is on, so the order of the checks only decides which
	 * getter is evaluated first; with every flag null, empty or "0" the result is false.
	 */
	public boolean IsDescrizioniValide()
	{
		
		if(getPCodice())
			return true;
		
		if(getPCodiceArticolo())
			return true;
		
		if(getPCodiceEnte())
			return true;
		
		if(getPCodiceLavorazione())
			return true;
		
		if(getPCodiceMacchina())
			return true;
		
		if(getPCodiceMagazzino())
			return true;
		
		if(getPCommessa())
			return true;
		
		if(getPDataFine())
			return true;
		
		if(getPDataFineRichiesta())
			return true;
		
		if(getPDataFineSchedulata())
			return true;
		
		if(getPDataInizio())
			return true;
		
		if(getPDescrizioneArticolo())
			return true;
		
		if(getPDescrizioneOperazione())
			return true;
		
		if(getPDescrizioneRisorsa())
			return true;
		
		if(getPFase())
			return true;
		
		if(getPOraFine())
			return true;
		
		if(getPOraInizio())
			return true;
		
		if(getPOreAtrezzaggio())
			return true;
		
		if(getPOreResidue())
			return true;
		
		if(getPParametro())
			return true;
		
		if(getPPriorita())
			return true;
		
		if(getPQuantitaOrdinata())
			return true;
		
		if(getPQuantitaResidua())
			return true;
		
		if(getPStatoOperazione())
			return true;
		
		if(getPTipo())
			return true;
		
		if(getPTipoEnte())
			return true;
		
		if(getPTipoRisorsaFase())
			return true;
		
		if(getPTipoRisorsaParametro())
			return true;
		return false;
	}


	/**
	 * Returns false only when all nine identifying values (tipo, codice, parametro, articolo,
	 * ente, lavorazione, macchina, magazzino, commessa) are null or empty; one non-empty value
	 * among them is enough for true. Dates, quantities and descriptions are not considered.
	 */
	public boolean IsDatiSchedulazioneValidi()
	{
		if((getTipo() == null || StringUtility.isEmptyString(getTipo())) &&
				(getCodice() == null || StringUtility.isEmptyString(getCodice())) &&
				(getParametro() == null || StringUtility.isEmptyString(getParametro())) &&
				(getCodiceArticolo() == null || StringUtility.isEmptyString(getCodiceArticolo())) &&
				(getCodiceEnte() == null || StringUtility.isEmptyString(getCodiceEnte())) &&
				(getCodiceLavorazione() == null || StringUtility.isEmptyString(getCodiceLavorazione())) &&
				(getCodiceMacchina() == null || StringUtility.isEmptyString(getCodiceMacchina())) &&
				(getCodiceMagazzino() == null || StringUtility.isEmptyString(getCodiceMagazzino())) &&
				(getCommessa() == null || StringUtility.isEmptyString(getCommessa())))
			return (false);
		else
			return (true);
	}
}
