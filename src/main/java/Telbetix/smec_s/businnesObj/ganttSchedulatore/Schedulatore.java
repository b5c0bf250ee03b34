/*
 * Holds one scheduling row as raw strings copied from a business object and converts selected
 * fields into numbers, calendars and date or time stamps when asked. Three constructors fill the
 * same fields: one from SchedulatoreBO's first set of getters, one from its second set, and one
 * from DescrizioniSchedulatoreBO. A field-read error is logged and a system exit with code 1 is
 * requested from the session manager. Typed getters re-parse the strings on every call through the
 * static getValori helpers, which split a yyyyMMdd date and an hhmmXX time into int arrays whose
 * first slot is -1 when the value is absent or unparsable. getDecodificaOra renders a time for
 * display, and IsDatiSchedulazioneValidi tells whether any identifying code is filled.
 */
package Telbetix.smec_s.businnesObj.ganttSchedulatore;

import Telbetix.smec_s.datiBase.OggettoNonTipizzato;
import Telbetix.smec_s.net.NetDataFieldException;
import Telbetix.smec_s.net.NetDateStamp;
import Telbetix.smec_s.net.NetTimeStamp;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import java.util.Calendar;

public class Schedulatore
  extends OggettoNonTipizzato
{
  /**
   * Every field keeps the text exactly as the source object returned it, and the shown code writes
   * these fields only in the constructors. Typed views such as getQuantitaOrdinata or
   * getCalendarInizio are derived from this text on each call and are never cached.
   */
  String iTipo = null;
  String iParametro = null;
  String iCodice = null;
  String iTipoRisorsaParametro = null;
  String iCodiceLavorazione = null;
  String iTipoRisorsaFase = null;
  String iCodiceMacchina = null;
  String iFase = null;
  String iCodiceArticolo = null;
  String iCodiceMagazzino = null;
  String iTipoEnte = null;
  String iCodiceEnte = null;
  String iCommessa = null;
  String iPriorita = null;
  String iDescrizioneOperazione = null;
  String iQuantitaOrdinata = null;
  String iQuantitaResidua = null;
  String iDataInizio = null;
  String iOraInizio = null;
  String iDataFine = null;
  String iOraFine = null;
  String iDescrizioneRisorsa = null;
  String iDescrizioneArticolo = null;
  String iOreResidue = null;
  String iOreAtrezzaggio = null;
  String iStatoOperazione = null;
  String iDataFineRichiesta = null;
  String iDataFineSchedulata = null;





  /**
   * Copies each field from the first set of SchedulatoreBO getters in declaration order.
   */
  public Schedulatore(SchedulatoreBO aSchedBO) {
	super("", "");
    try {
      iTipo = aSchedBO.getTipo();
      iParametro = aSchedBO.getParametro();
      iCodice = aSchedBO.getCodice();
      iTipoRisorsaParametro = aSchedBO.getTipoRisorsaParametro();
      iCodiceLavorazione = aSchedBO.getCodiceLavorazione();
      iTipoRisorsaFase = aSchedBO.getTipoRisorsaFase();
      iCodiceMacchina = aSchedBO.getCodiceMacchina();
      iFase = aSchedBO.getFase();
      iCodiceArticolo = aSchedBO.getCodiceArticolo();
      iCodiceMagazzino = aSchedBO.getCodiceMagazzino();
      iTipoEnte = aSchedBO.getTipoEnte();
      iCodiceEnte = aSchedBO.getCodiceEnte();
      iCommessa = aSchedBO.getCommessa();
      iPriorita = aSchedBO.getPriorita();
      iDescrizioneOperazione = aSchedBO.getDescrizioneOperazione();
      iQuantitaOrdinata = aSchedBO.getQuantitaOrdinata();
      iQuantitaResidua = aSchedBO.getQuantitaResidua();
      iDataInizio = aSchedBO.getDataInizio();
      iOraInizio = aSchedBO.getOraInizio();
      iDataFine = aSchedBO.getDataFine();
      iOraFine = aSchedBO.getOraFine();
      iDescrizioneRisorsa = aSchedBO.getDescrizioneRisorsa();
      iDescrizioneArticolo = aSchedBO.getDescrizioneArticolo();
      iOreResidue = aSchedBO.getOreResidue();
      iOreAtrezzaggio  = aSchedBO.getOreAtrezzaggio();
      iStatoOperazione = aSchedBO.getStatoOperazione();
      iDataFineRichiesta = aSchedBO.getDataFineRichiesta();
      iDataFineSchedulata = aSchedBO.getDataFineSchedulata();
    }
    catch (NetDataFieldException exc) {
      // If a getter throws, fields read before it keep their values and the later ones stay null.
      // The log entry is written before the exit request so the cause is recorded.
      LogManager.error(exc);
      SessionManager.getInstance().manageSystemExit(1);
    }
  }


  /**
   * Same copy as the first constructor, but from the Due/2 getters of SchedulatoreBO, giving a
   * second row from the same object. The int argument only selects this overload; its value is
   * never read.
   */
  public Schedulatore(SchedulatoreBO aSchedBO, int aTemp) {
	  super("", "");
	    try {
	      iTipo = aSchedBO.getTipoDue();
	      iParametro = aSchedBO.getParametroDue();
	      iCodice = aSchedBO.getCodiceDue();
	      iTipoRisorsaParametro = aSchedBO.getTipoRisorsaParametro2();
	      iCodiceLavorazione = aSchedBO.getCodiceLavorazione2();
	      iTipoRisorsaFase = aSchedBO.getTipoRisorsaFase2();
	      iCodiceMacchina = aSchedBO.getCodiceMacchina2();
	      iFase = aSchedBO.getFase2();
	      iCodiceArticolo = aSchedBO.getCodiceArticolo2();
	      iCodiceMagazzino = aSchedBO.getCodiceMagazzino2();
	      iTipoEnte = aSchedBO.getTipoEnte2();
	      iCodiceEnte = aSchedBO.getCodiceEnte2();
	      iCommessa = aSchedBO.getCommessa2();
	      iPriorita = aSchedBO.getPriorita2();
	      iDescrizioneOperazione = aSchedBO.getDescrizioneOperazione2();
	      iQuantitaOrdinata = aSchedBO.getQuantitaOrdinata2();
	      iQuantitaResidua = aSchedBO.getQuantitaResidua2();
	      iDataInizio = aSchedBO.getDataInizio2();
	      iOraInizio = aSchedBO.getOraInizio2();
	      iDataFine = aSchedBO.getDataFine2();
	      iOraFine = aSchedBO.getOraFine2();
	      iDescrizioneRisorsa = aSchedBO.getDescrizioneRisorsa2();
	      iDescrizioneArticolo = aSchedBO.getDescrizioneArticolo2();
	      iOreResidue = aSchedBO.getOreResidue2();
	      iOreAtrezzaggio  = aSchedBO.getOreAtrezzaggio2();
	      iStatoOperazione = aSchedBO.getStatoOperazione2();
	      iDataFineRichiesta = aSchedBO.getDataFineRichiesta2();
	      iDataFineSchedulata = aSchedBO.getDataFineSchedulata2();
	    }
	    catch (NetDataFieldException exc) {
	      LogManager.error(exc);
	      SessionManager.getInstance().manageSystemExit(1);
	    }
	  }



  /**
   * Fills the same fields from a DescrizioniSchedulatoreBO, so rows from either source can be
   * handled alike.
   */
  public Schedulatore(DescrizioniSchedulatoreBO aDescSchedBO) {
	super("", "");
    try {
      iTipo = aDescSchedBO.getTipo();
      iParametro = aDescSchedBO.getParametro();
      iCodice = aDescSchedBO.getCodice();
      iTipoRisorsaParametro = aDescSchedBO.getTipoRisorsaParametro();
      iCodiceLavorazione = aDescSchedBO.getCodiceLavorazione();
      iTipoRisorsaFase = aDescSchedBO.getTipoRisorsaFase();
      iCodiceMacchina = aDescSchedBO.getCodiceMacchina();
      iFase = aDescSchedBO.getFase();
      iCodiceArticolo = aDescSchedBO.getCodiceArticolo();
      iCodiceMagazzino = aDescSchedBO.getCodiceMagazzino();
      iTipoEnte = aDescSchedBO.getTipoEnte();
      iCodiceEnte = aDescSchedBO.getCodiceEnte();
      iCommessa = aDescSchedBO.getCommessa();
      iPriorita = aDescSchedBO.getPriorita();
      iDescrizioneOperazione = aDescSchedBO.getDescrizioneOperazione();
      iQuantitaOrdinata = aDescSchedBO.getQuantitaOrdinata();
      iQuantitaResidua = aDescSchedBO.getQuantitaResidua();
      iDataInizio = aDescSchedBO.getDataInizio();
      iOraInizio = aDescSchedBO.getOraInizio();
      iDataFine = aDescSchedBO.getDataFine();
      iOraFine = aDescSchedBO.getOraFine();
      iDescrizioneRisorsa = aDescSchedBO.getDescrizioneRisorsa();
      iDescrizioneArticolo = aDescSchedBO.getDescrizioneArticolo();
      iOreResidue = aDescSchedBO.getOreResidue();
      iOreAtrezzaggio  = aDescSchedBO.getOreAtrezzaggio();
      iStatoOperazione = aDescSchedBO.getStatoOperazione();
      iDataFineRichiesta = aDescSchedBO.getDataFineRichiesta();
      iDataFineSchedulata = aDescSchedBO.getDataFineSchedulata();
    }
    catch (NetDataFieldException exc) {
      LogManager.error(exc);
      SessionManager.getInstance().manageSystemExit(1);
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


  public String getTipoRisorsaParametro() {
    return iTipoRisorsaParametro;
  }


  public String getCodiceLavorazione() {
    return iCodiceLavorazione;
  }


  public String getTipoRisorsaFase() {
    return iTipoRisorsaFase;
  }


  public String getCodiceMacchina() {
    return iCodiceMacchina;
  }


  public String getFase() {
	return iFase;
  }


  public String getCodiceArticolo() {
    return iCodiceArticolo;
  }


  public String getCodiceMagazzino() {
    return iCodiceMagazzino;
  }


  public String getTipoEnte() {
    return iTipoEnte;
  }


  public String getCodiceEnte() {
    return iCodiceEnte;
  }


  public String getCommessa() {
    return iCommessa;
  }


  public String getPriorita() {
    return iPriorita;
  }


  public String getDescrizioneOperazione() {
    return iDescrizioneOperazione;
  }


  public String getRawQuantitaOrdinata() {
    return iQuantitaOrdinata;
  }


  /**
   * Returns null when the text is not a valid double, so callers must null-check rather than rely
   * on a zero default.
   */
  public Double getQuantitaOrdinata() {
	Double vResult = null;
	try {
		vResult = new Double(iQuantitaOrdinata);
	} catch(NumberFormatException nfe) {}
    return vResult;
  }


  public String getRawQuantitaResidua() {
    return iQuantitaResidua;
  }


  /**
   * Parsed the same way as getQuantitaOrdinata; unparsable text gives null.
   */
  public Double getQuantitaResidua() {
	Double vResult = null;
	try {
		vResult = new Double(iQuantitaResidua);
	} catch(NumberFormatException nfe) {}
    return vResult;
  }


  public String getRawDataInizio() {
    return iDataInizio;
  }


  public String getRawOraInizio() {
    return iOraInizio;
  }


  /**
   * Returns null when the date is missing, "00000000" or unparsable. The six-slot array from
   * getValori maps straight onto Calendar.set, with the month already zero-based. Calendar.set
   * does not touch MILLISECOND, so the milliseconds of the current moment remain in the result.
   */
  public Calendar getCalendarInizio() {
    int[] vValori = getValori(iDataInizio, iOraInizio);
    if (vValori[0] == -1) {
      return null;
    }
    Calendar vReturn = Calendar.getInstance();
    vReturn.set(vValori[0], vValori[1], vValori[2], vValori[3], vValori[4], vValori[5]);
    return vReturn;
  }


  /**
   * Builds the stamp from the same array as getCalendarInizio, so the month passed here is also
   * zero-based, exactly as getValori produced it.
   */
  public NetTimeStamp getDataOraInizio() {
    int[] vValori = getValori(iDataInizio, iOraInizio);
    if (vValori[0] == -1) {
      return null;
    }
    return new NetTimeStamp(vValori[0], vValori[1], vValori[2], vValori[3], vValori[4], vValori[5]);
  }


  /**
   * Only the date is parsed here, so a missing start time does not make this return null, unlike
   * getDataOraInizio.
   */
  public NetDateStamp getDataInizio() {
    int[] vValori = getValori(iDataInizio);
    if (vValori[0] == -1) {
      return null;
    }
    return new NetDateStamp(vValori[0], vValori[1], vValori[2]);
  }


  /**
   * Returns "N.D." when the time is null or empty, otherwise hh:mm:ss.
   */
  public String getOraInizio() {
    return getDecodificaOra(iOraInizio);
  }


  public String getRawDataFine() {
    return iDataFine;
  }


  public String getRawOraFine() {
    return iOraFine;
  }


  /**
   * Mirrors getCalendarInizio for the end date and time, including the null cases.
   */
  public Calendar getCalendarFine() {
    int[] vValori = getValori(iDataFine, iOraFine);
    if (vValori[0] == -1) {
      return null;
    }
    Calendar vReturn = Calendar.getInstance();
    vReturn.set(vValori[0], vValori[1], vValori[2], vValori[3], vValori[4], vValori[5]);
    return vReturn;
  }


  /**
   * Same conversion as getDataOraInizio, applied to the end fields.
   */
  public NetTimeStamp getDataOraFine() {
    int[] vValori = getValori(iDataFine, iOraFine);
    if (vValori[0] == -1) {
      return null;
    }
    return new NetTimeStamp(vValori[0], vValori[1], vValori[2], vValori[3], vValori[4], vValori[5]);
  }


  /**
   * Date-only view of the end, so it does not depend on the end time.
   */
  public NetDateStamp getDataFine() {
    int[] vValori = getValori(iDataFine);
    if (vValori[0] == -1) {
      return null;
    }
    return new NetDateStamp(vValori[0], vValori[1], vValori[2]);
  }


  public String getOraFine() {
    return getDecodificaOra(iOraFine);
  }


  public String getDescrizioneRisorsa() {
    return iDescrizioneRisorsa;
  }


  public String getDescrizioneArticolo() {
    return iDescrizioneArticolo;
  }


  public String getRawOreResidue() {
    return iOreResidue;
  }


  /**
   * Integer parsing rejects decimal text, so "2.5" yields null just like a null or non-numeric
   * field.
   */
  public Integer getOreResidue() {
	Integer vResult = null;
	try {
		vResult = new Integer(iOreResidue);
	} catch(NumberFormatException nfe) {}
	return vResult;
  }


  public String getRawOreAtrezzaggio() {
    return iOreAtrezzaggio;
  }


  /**
   * Same parsing rule as getOreResidue: anything not a whole number gives null.
   */
  public Integer getOreAtrezzaggio() {
	Integer vResult = null;
	try {
		vResult = new Integer(iOreAtrezzaggio);
	} catch(NumberFormatException nfe) {}
    return vResult;
  }

  
  public String getStatoOperazione() {
	  return iStatoOperazione;
  }


  public String getRawDataFineRichiesta() {
	  return iDataFineRichiesta;
  }

	/**
	 * Only the date slots are set, so hour, minute, second and milliseconds keep the values of the
	 * moment the Calendar was created.
	 */
	public Calendar getCalendarFineRichiesta() {
		int[] vValori = getValori(iDataFineRichiesta);
		if (vValori[0] == -1) {
			return null;
			}
		Calendar vReturn = Calendar.getInstance();
		vReturn.set(vValori[0], vValori[1], vValori[2]);
		return vReturn;
	}


	/**
	 * Null when the requested end date is missing, "00000000" or not numeric.
	 */
	public NetDateStamp getDataFineRichiesta() {
		int[] vValori = getValori(iDataFineRichiesta);
		if (vValori[0] == -1) {
			return null;
			}
		return new NetDateStamp(vValori[0], vValori[1], vValori[2]);
	}
	

  public String getRawDataFineSchedulata() {
	  return iDataFineSchedulata;
  }

	/**
	 * As with getCalendarFineRichiesta, the time of day comes from the current moment, not from
	 * the data.
	 */
	public Calendar getCalendarFineSchedulata() {
		int[] vValori = getValori(iDataFineSchedulata);
		if (vValori[0] == -1) {
			return null;
			}
		Calendar vReturn = Calendar.getInstance();
		vReturn.set(vValori[0], vValori[1], vValori[2]);
		return vReturn;
	}


	/**
	 * Null under the same conditions as getDataFineRichiesta.
	 */
	public NetDateStamp getDataFineSchedulata() {
		int[] vValori = getValori(iDataFineSchedulata);
		if (vValori[0] == -1) {
			return null;
			}
		return new NetDateStamp(vValori[0], vValori[1], vValori[2]);
	}

  

  /*****  METODI IMPLEMENTATI PER OggettoNonTipizzato *****/

  public int getSubtipoOggetto() {
    // No subtype distinction is made, so every instance reports 0.
    return 0;
  }

  
  /**
   * Returns {year, zero-based month, day, hour, minute, second}, with slot 0 set to -1 when the
   * input is unusable. The date needs at least 8 characters and the time at least 6, because
   * substring runs before any length check. Example: "20240315" and "143050" give {2024, 2, 15,
   * 14, 30, 30}.
   */
  public static int[] getValori(String aDataFormatoAAAAMMGG, String aOraFormatoMillesimale) {
	
	  String vD = aDataFormatoAAAAMMGG;
	  String vH = aOraFormatoMillesimale;
	    
	  int[] vReturn = {-1,0,0,0,0,0};
	  // A missing time also makes the whole result unusable, even when the date alone is valid. An
	  // all-zero date is treated as absent.
	  if ( vD == null || vH == null || vD.equals("00000000") || StringUtility.isEmptyString(vD)) {
	    return vReturn;
	  }
	  try {
	    vReturn[0] = new Integer(vD.substring(0,4)).intValue();
	    // Subtracting 1 gives the zero-based month that Calendar.set expects, so March (03)
	    // becomes 2.
	    vReturn[1] = (new Integer(vD.substring(4,6)).intValue()) - 1;
	    vReturn[2] = new Integer(vD.substring(6,8)).intValue();
	    vReturn[3] = new Integer(vH.substring(0,2)).intValue();
	    vReturn[4] = new Integer(vH.substring(2,4)).intValue();
	    
	    // The last two time digits are hundredths of a minute. Multiplying by 0.6 and truncating
	    // turns them into seconds: 50 becomes 30.0, which is 30 seconds, and 99 becomes 59.4,
	    // which is 59.
	    double vTmp = (new Double(vH.substring(4,6)).doubleValue()) * 0.6;
	    vReturn[5] = new Double(vTmp).intValue();
	   }
	  catch (NumberFormatException exc) {
	    // Only slot 0 is reset. Slots parsed before the failure may still hold numbers, so callers
	    // must test slot 0 alone.
	    vReturn[0] = -1;
	  }
	  return vReturn;
  }	

  
  /**
   * Date-only version returning {year, zero-based month, day}. The same -1 marker in slot 0 stands
   * for null, empty, "00000000" or non-numeric input.
   */
  public static int[] getValori(String aDataFormatoAAAAMMGG) {
	  
	  String vD = aDataFormatoAAAAMMGG;
	  
	  int[] vReturn = { -1, 0, 0 };
	  if ( vD == null || vD.equals("00000000") || StringUtility.isEmptyString(vD)) {
	    return vReturn;
	  }
	  try {
	    vReturn[0] = new Integer(vD.substring(0,4)).intValue();
	    vReturn[1] = (new Integer(vD.substring(4,6)).intValue()) - 1;
	    vReturn[2] = new Integer(vD.substring(6,8)).intValue();
	   }
	  catch (NumberFormatException exc) {
	    vReturn[0] = -1;
	  }
	  return vReturn;
  }	  
  

  /**
   * Builds hh:mm:ss by copying the first four characters and converting the last two from
   * hundredths of a minute to seconds. Example: "143050" becomes "14:30:30". Input must have at
   * least 6 characters, and the last two must be numeric, because neither the substring nor the
   * parse is guarded here.
   */
  public static String getDecodificaOra(String aOraFormatoMillesimale) {
    String vH = aOraFormatoMillesimale;
    if ( vH == null || StringUtility.isEmptyString(vH)) {
      return "N.D.";
    }
    String vReturn = vH.substring(0,2) + ":";
    vReturn += vH.substring(2,4) + ":";
    double vTmp = (new Double(vH.substring(4,6)).doubleValue()) * 0.6;
    Double vD = new Double(vTmp);
    // %02d keeps the seconds two digits wide, so 5 seconds prints as "05".
    vReturn += String.format("%02d", vD.intValue());
    return vReturn;
  }
  
  
  /**
   * True as soon as any one of these nine identifying fields is non-null and non-empty; the order
   * of the checks does not change the result. Descriptions, quantities, dates and status are not
   * considered, so a row holding only those counts as empty.
   */
  public boolean IsDatiSchedulazioneValidi () {
	  if ((this.getTipo() != null) && (!(StringUtility.isEmptyString(this.getTipo())))) 
		  return true;
	  if ((this.getParametro() != null) && (!(StringUtility.isEmptyString(this.getParametro())))) 
		  return true;
	  if ((this.getCodice() != null) && (!(StringUtility.isEmptyString(this.getCodice())))) 
		  return true;
	  if ((this.getCodiceArticolo() != null) && (!(StringUtility.isEmptyString(this.getCodiceArticolo())))) 
		  return true;
	  if ((this.getCodiceEnte() != null) && (!(StringUtility.isEmptyString(this.getCodiceEnte())))) 
		  return true;
	  if ((this.getCodiceLavorazione() != null) && (!(StringUtility.isEmptyString(this.getCodiceLavorazione())))) 
		  return true;
	  if ((this.getCodiceMacchina() != null) && (!(StringUtility.isEmptyString(this.getCodiceMacchina())))) 
		  return true;
	  if ((this.getCodiceMagazzino() != null) && (!(StringUtility.isEmptyString(this.getCodiceMagazzino())))) 
		  return true;
	  if ((this.getCommessa() != null) && (!(StringUtility.isEmptyString(this.getCommessa())))) 
		  return true;
	  return false;
  }

}
