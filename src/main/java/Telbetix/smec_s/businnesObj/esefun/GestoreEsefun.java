package Telbetix.smec_s.businnesObj.esefun;

import Telbetix.smec_s.businnesObj.parg30.CampoParG30;
import Telbetix.smec_s.businnesObj.parg30.DomandaG30;
import Telbetix.smec_s.businnesObj.parg30.Parg30BO;
import Telbetix.smec_s.datiBase.OggettoLocale;
import Telbetix.smec_s.net.NetDataFieldException;

import java.util.Vector;

/**
 * <h1>GESTORE FUNZIONI</h1> Il gestore funzioni realizza l`interfaccia per l`esecuzione di una
 * funzione da parte del client.
 */
public class GestoreEsefun {
  // *****************************************************************************
  // SEZIONE VARIABILI
  // *****************************************************************************

  /**
   * Business object del modulo PARG30.
   */
  protected Parg30BO iBO = new Parg30BO();

  /**
   * Chiave di connessione.
   */
  protected String iConnectionKey;

  // *****************************************************************************
  // SEZIONE COSTRUTTORI
  // *****************************************************************************

  /**
   * Costruttore della classe GestoreEsefun.
   * 
   * @param aConnectionKey Chiave di connessione.
   */
  public GestoreEsefun(String aConnectionKey) {
    // With this constructor the business object has no object or function keys. setCondizioni must
    // be called before any execute.
    iConnectionKey = aConnectionKey;
  }

  /**
   * Costruttore della classe GestoreEsefun.
   * 
   * @param aConnectionKey Chiave di connessione.
   * @param aTipo Tipo oggetto.
   * @param aParametro Codice parametro oggetto.
   * @param aCodice Codice oggetto.
   * @param aGruppoFunc Categoria funzione.
   * @param aCodiceFunc Funzione.
   */
  public GestoreEsefun(String aConnectionKey, String aTipo, String aParametro, String aCodice, String aGruppoFunc, String aCodiceFunc) {
    iBO.setTipo1(aTipo);
    iBO.setParametro1(aParametro);
    iBO.setCodice1(aCodice);
    // The second key is always of type FU, which identifies the function by its group and code.
    iBO.setTipo2("FU");
    iBO.setParametro2(aGruppoFunc);
    iBO.setCodice2(aCodiceFunc);

    iConnectionKey = aConnectionKey;
  }

  /**
   * Imposta la guida generale di una funzione.
   * 
   * @param aTipo Tipo oggetto.
   * @param aParametro Codice parametro oggetto.
   * @param aCodice Codice oggetto.
   * @param aGruppoFunc Categoria funzione.
   * @param aCodiceFunc Funzione.
   */
  public void setCondizioni(String aTipo, String aParametro, String aCodice, String aGruppoFunc, String aCodiceFunc) {
    // A fresh business object drops any method, answers or third code left over from earlier
    // executions.
    iBO = new Parg30BO();
    iBO.setTipo1(aTipo);
    iBO.setParametro1(aParametro);
    iBO.setCodice1(aCodice);
    iBO.setTipo2("FU");
    iBO.setParametro2(aGruppoFunc);
    iBO.setCodice2(aCodiceFunc);
  }

  /**
   * Legge la struttura dei dati in ingresso di una funzione.
   * 
   * @return Struttura dei dati in ingresso controllati.
   */
  public Vector readInputStruct() {
    return readQuestionList("STRINP");
  }

  /**
   * Legge la struttura dei dati in uscita di una funzione.
   * 
   * @return Struttura dei dati in uscita.
   */
  public Vector readOutputStruct() {
    return readQuestionList("STROUT");
  }

  /**
   * Verifica la validita` dell`input digitato dall`utente.
   * 
   * @param aInput Stringa di input.
   * 
   * @return true se l`input e` corretto, altrimenti false.
   */
  public boolean executeVerify(String aInput) {
    iBO.setTipoMessaggio("JA");
    iBO.setMessaggio("ESEFUN");
    iBO.setFunzione("VER");
    // The method is cleared so that a POS or LET left by an earlier call is not sent with the
    // verification.
    iBO.setMetodo("");

    try {
      // A failure to set the answers means the input is not valid.
      iBO.setRisposte(aInput);
    } catch (Exception e) {
      return false;
    }

    iBO.execute(iConnectionKey);

    String vRicevuta = iBO.getRicevutaRitorno();
    // Only a receipt that starts with ERROR counts as a failure. An empty receipt or any other
    // text passes.
    if (vRicevuta.startsWith("ERROR"))
      return false;
    else
      return true;
  }

  /**
   * Estrae il messaggio di errore da una ricevuta negativa.
   * 
   * @return Messaggio d`errore.
   */
  public String getErrorMessage() {
    String vErrMsg = iBO.getRicevutaRitorno();

    try {
      // The first 12 characters of the receipt are dropped and the remaining text is returned as
      // the message. A receipt shorter than 12 characters is returned whole.
      return vErrMsg.substring(12);
    } catch (IndexOutOfBoundsException exc) {
      return vErrMsg;
    }
  }

  /**
   * Viene eseguita la funzione in base all`input digitato dall`utente.
   * 
   * @param aCodiceRicerca Codice oggetto.
   * @param aInput Stringa di input.
   * 
   * @return Righe corrispondenti alla manipolazione effettuata.
   */
  public Vector executeFunction(String aCodiceRicerca, String aInput) {
    Vector vResult = new Vector();

    iBO.setTipoMessaggio("JA");
    iBO.setMessaggio("ESEFUN");
    iBO.setFunzione("ESE");
    iBO.setMetodo("POS");
    // The search code goes into the third key, and only this method sets it.
    iBO.setCodice3(aCodiceRicerca);

    try {
      iBO.setRisposte(aInput);
    } catch (NetDataFieldException e) {
      return vResult;
    }

    iBO.execute(iConnectionKey);

    // FINE right after positioning means there are no rows, so the result is empty.
    if (iBO.getRicevutaRitorno().equalsIgnoreCase("FINE"))
      return vResult;

    vResult.addElement(iBO.getResponseD2());
    // The first row comes from the POS call. Later rows are read with LET until the receipt is
    // FINE, and the FINE record is never added.
    iBO.setMetodo("LET");

    while (true) {
      iBO.execute(iConnectionKey);
      if (iBO.getRicevutaRitorno().equalsIgnoreCase("FINE"))
        return vResult;
      else
        vResult.addElement(iBO.getResponseD2());
    }
  }

  /**
   * Verifica se l`esecuzione della funzione e` stata un`esecuzione di ParG30 oppure in caso
   * contrario.
   * 
   * @param aFunctionCode Codice funzione.
   * 
   * @return true se la funzione e` riconducibile a ParG30, altrimenti false.
   */
  public static boolean isParG30Function(String aFunctionCode) {
    // Any function code that starts with G, in either case, counts as ParG30. A null code throws
    // NullPointerException.
    if (aFunctionCode.toUpperCase().startsWith("G"))
      return true;
    else
      return false;
  }

  // *************************************************************************
  // SEZIONE METODI PRIVATI
  // *************************************************************************

  /**
   * Legge la lista delle domande di una funzione.
   * 
   * @param aFunzione Funzione di strinp e strout
   * @return Vector
   */
  private Vector readQuestionList(String aFunzione) {
    Vector vListaOggettiLetti = new Vector();
    Vector vListaValori = new Vector();

    String vRicevuta = null;
    String vFlag = null;

    iBO.setTipoMessaggio("JA");
    iBO.setMessaggio("ESEFUN");
    iBO.setFunzione(aFunzione);
    iBO.setMetodo("POS");

    iBO.execute(iConnectionKey);

    try {
      vRicevuta = iBO.getRicevutaRitorno();
      vFlag = iBO.getFlag();
    } catch (Exception e) {
    }

    // Phase one reads field descriptions until the receipt is FINE or the flag is "+". The record
    // returned by POS is always added, while later records are added only when their description
    // is not empty.
    if (!vRicevuta.equals("FINE") && !vFlag.equals("+")) {
      vListaOggettiLetti.addElement(new CampoParG30(iBO));
      iBO.setMetodo("LET");

      while (!vRicevuta.equals("FINE") && !vFlag.equals("+")) {
        iBO.execute(iConnectionKey);
        CampoParG30 vDescObj = new CampoParG30(iBO);
        if (!vDescObj.getDescrizione().equals(""))
          vListaOggettiLetti.addElement(vDescObj);

        // Aggiornamento condizione d`uscita.
        try {
          vRicevuta = iBO.getRicevutaRitorno();
          vFlag = iBO.getFlag();
        } catch (Exception e) {
        }
      }
    }

    // Phase two continues on the same cursor and reads vocabulary values until FINE. The FINE
    // record itself is not stored.
    while (!vRicevuta.equals("FINE")) {
      iBO.execute(iConnectionKey);

      String vCodValore = null;
      String vDescValore = null;

      // Aggiornamento condizione d`uscita.
      try {
        vRicevuta = iBO.getRicevutaRitorno();
        vCodValore = iBO.getCodValore();
        vDescValore = iBO.getDescValore();
      } catch (Exception e) {
      }

      if (!vRicevuta.equals("FINE")) {
        OggettoLocale vLocObj = new OggettoLocale(vCodValore, vDescValore);
        vListaValori.addElement(vLocObj);
      }
    }

    /*
     * Viene creata la lista delle righe associate al pg30. Per ogni riga viene creato il campo
     * corrispondente e, se il campo e` di tipo vocabolario, vengono aggiunti i valori associati.
     */

    if (aFunzione == "STRINP")
      vListaOggettiLetti = generaListaRigheG30(vListaOggettiLetti, vListaValori);

    return vListaOggettiLetti;
  }

  /**
   * Crea una domanda per ogni campo letto, aggiungendo i valori ai campi di tipo vocabolario.
   * 
   * @param aListaOggettiLetti Campi letti.
   * @param aListaValori Valori letti.
   * 
   * @return Lista delle domande.
   */
  private Vector generaListaRigheG30(Vector aListaOggettiLetti, Vector aListaValori) {
    Vector vListaRighe = new Vector();
    String vDescrizione = null;

    // One question is created per field, in reading order, whatever the field type.
    for (int i = 0; i < aListaOggettiLetti.size(); i++) {
      CampoParG30 vDescObj = (CampoParG30) aListaOggettiLetti.elementAt(i);
      vDescrizione = vDescObj.getDescrizione();

      String vTipo = vDescObj.getTipo();

      DomandaG30 vDomanda = new DomandaG30(vDescObj);
      vListaRighe.addElement(vDomanda);

      if (vTipo.equalsIgnoreCase("V")) {
        // The question's start and end positions index into the shared value list, with the end
        // excluded. For example, start 3 and end 6 add elements 3, 4 and 5. Only fields of type V
        // receive values.
        for (int j = vDomanda.getValueStart(); j < vDomanda.getValueEnd(); j++)
          vDomanda.addValore((OggettoLocale) aListaValori.elementAt(j));
      }

    }

    return vListaRighe;
  }
}
