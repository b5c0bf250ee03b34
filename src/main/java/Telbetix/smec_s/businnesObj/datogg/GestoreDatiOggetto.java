package Telbetix.smec_s.businnesObj.datogg;

import Telbetix.smec_s.net.NetDataFieldException;
import Telbetix.smec_s.utility.LogManager;

/**
 * <h1>GESTORE DATI OGGETTO</h1> Il gestore dei dati oggetto implementa la gestione di tutte le
 * funzioni per la manipolazione e la lettura dei dati degli oggetti. <br>
 * Riferimento alla struttura di messaggio: A000*JA*DATOGG *.
 */

public class GestoreDatiOggetto {
  /**
   * Business object per la decodifica dell'oggetto.
   */
  DecodeBO iDecodeBO = null;

  /**
   * Business object per la lettura dei dati dell'oggetto.
   */
  LetturaBO iLetturaBO = null;

  /**
   * Chiave di connessione nel momento in cui si effettuano le letture.
   */
  String iConnectionKey = null;

  /**
   * Costruttore della lista dei dati oggetto da gestire.
   * 
   * @param aConnectionKey Chiave di connessione.
   */
  public GestoreDatiOggetto(String aConnectionKey) {
    // The key is stored once and passed to every execute call, so all reads made by this instance
    // go through the same connection.
    iConnectionKey = aConnectionKey;
    // Both business objects are created once and reused. Each call overwrites their function and
    // search fields, so one instance should not serve overlapping calls.
    iDecodeBO = new DecodeBO();
    iDecodeBO.setTipoMessaggio("JA");
    iDecodeBO.setMessaggio("DATOGG");

    iLetturaBO = new LetturaBO();
    iLetturaBO.setTipoMessaggio("JA");
    iLetturaBO.setMessaggio("DATOGG");
  }

  /**
   * Verifica l'esistenza dell'oggetto associato al codice ricerca.
   * 
   * @param aTipo Codice tipo.
   * @param aParametro Codice parametro.
   * @param aCodice Codice.
   * 
   * @return <b>true</b> se l'oggetto e` presente, altrimenti false.
   */
  public boolean existObject(String aTipo, String aParametro, String aCodice) {
    // Existence depends only on the return receipt. An empty receipt means the object exists, and
    // any other text means it does not.
    boolean vResult = true;

    // Decodifica dell'oggetto.
    iDecodeBO.setFunzione("VER");
    iDecodeBO.setTipo1(aTipo);
    iDecodeBO.setParametro1(aParametro);
    iDecodeBO.setCodice1(aCodice);

    iDecodeBO.execute(iConnectionKey);

    if (!iDecodeBO.getRicevutaRitorno().equals(""))
      vResult = false;

    return vResult;
  }

  /**
   * Effettua la decodifica dell'oggetto utilizzando il business object associato.
   * 
   * @param aTipo Codice tipo.
   * @param aParametro Codice parametro.
   * @param aCodice Codice.
   * 
   * @return La descrizione in uscita o stringa vuota in caso di oggetto inesistente.
   */
  public String decodificaOggetto(String aTipo, String aParametro, String aCodice) {
    // The result starts as null, so a failed read of the decode field returns null. That is
    // distinct from the empty string returned for a missing object.
    String vResult = null;

    // Decodifica dell'oggetto.
    iDecodeBO.setFunzione("VER");
    iDecodeBO.setTipo1(aTipo);
    iDecodeBO.setParametro1(aParametro);
    iDecodeBO.setCodice1(aCodice);

    iDecodeBO.execute(iConnectionKey);

    // The decode field is read only when the receipt is empty. If reading it throws, the exception
    // is logged and null is returned.
    if (iDecodeBO.getRicevutaRitorno().equals("")) {
      try {
        vResult = iDecodeBO.getDecode();
      } catch (NetDataFieldException NdfExc) {
        LogManager.logSYSOUT(NdfExc.toString());
      }
    } else {
      // L'oggetto non esiste, pertanto la descrizione e` blank.
      vResult = "";
    }

    return vResult;
  }

  /**
   * Legge i dati dell'oggetto.
   * 
   * @param aTipo Codice tipo.
   * @param aParametro Codice parametro.
   * @param aCodice Codice.
   * 
   * @return I dati letti in uscita, o NULL in caso di errore di lettura.
   */
  public String leggiDati(String aTipo, String aParametro, String aCodice) {
    String vResult = null;

    iLetturaBO.setFunzione("LET");
    iLetturaBO.setTipo1(aTipo);
    iLetturaBO.setParametro1(aParametro);
    iLetturaBO.setCodice1(aCodice);

    // Unlike the decode path, the receipt is not checked here. The result depends only on whether
    // reading the data field throws.
    iLetturaBO.execute(iConnectionKey);

    try {
      // If the data field cannot be read, the exception is dropped and null is returned, as
      // documented.
      vResult = iLetturaBO.getDati();
    } catch (NetDataFieldException e) {
    }

    return vResult;
  }
}
