package Telbetix.smec_s.businnesObj.filtri;

import Telbetix.smec_s.businnesObj.attributi.AttributiBO;
import Telbetix.smec_s.businnesObj.attributi.Attributo;
import Telbetix.smec_s.datiBase.GestoreOggettiNonTipizzati;
import Telbetix.smec_s.datiBase.OggettoGenerico;
import Telbetix.smec_s.net.NetDataFieldException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * <h1>GESTORE FILTRI</h1> Il gestore dei filtri consente la visualizzazione o la modifica dei
 * parametri relativi ad un filtro. <br>
 * Riferimento alla struttura di messaggio: A000*JA*ATTFIL *.
 */

public class GestoreFiltri extends GestoreOggettiNonTipizzati {
  /**
   * Indicatore dell`ultimo elemento letto.
   */
  boolean iLastElement = false;

  /**
   * Business object per l`accesso agli attributi.
   */
  AttributiBO iBO = new AttributiBO();

  /**
   * Chiave di connessione.
   */
  String iConnectionKey = null;

  /**
   * Codice del filtro da gestire.
   */
  String iCodiceFiltro = null;

  /**
   * Costruttore della lista degli attributi associati al filtro.
   * 
   * @param aConnectionKey Chiave di connessione.
   * @param aCodiceFiltro Codice del filtro da gestire.
   */
  public GestoreFiltri(String aConnectionKey, String aCodiceFiltro) {
    super(aConnectionKey);
    // The key is kept in this class's own field because every call to this class's business object
    // passes it.
    iConnectionKey = aConnectionKey;
    iCodiceFiltro = aCodiceFiltro;
  }

  /**
   * Legge l`oggetto filtro con tutti gli attributi che lo compongono.
   * 
   * @return Filtro completo di attributi.
   */
  public Filtro leggiFiltro() {
    Hashtable vListaCampiFiltro = new Hashtable();
    int vIndex = 0;
    CampoFiltro vTmpField = null;

    // Lettura primo elemento.
    Attributo vFirstAttr = (Attributo) readFirst();
    if (vFirstAttr != null) {
      vTmpField = new CampoFiltro(vFirstAttr.getCodice(), vFirstAttr);
      // Keys are 0-based Integer positions in reading order. The index also advances on the final
      // FINE read, which adds no entry. For example, three attributes give keys 0, 1 and 2.
      vListaCampiFiltro.put(new Integer(vIndex), vTmpField);

      while (!isLastElement()) {
        vIndex++;
        // Lettura elementi successivi.
        Attributo vSuccAttr = (Attributo) readNext();

        if (vSuccAttr != null) {
          // Every field receives the code of the attribute just read as its first argument.
          vTmpField = new CampoFiltro(vSuccAttr.getCodice(), vSuccAttr);
          vListaCampiFiltro.put(new Integer(vIndex), vTmpField);
        }
      }
    }

    return new Filtro(iCodiceFiltro, vListaCampiFiltro);
  }

  /**
   * Legge l`intera lista degli attributi associati al filtro.
   * 
   * @return Lista di attributi.
   */
  @Override
  public Vector readAll() {
    Vector vResult = new Vector();

    Attributo vFirst = (Attributo) readFirst();
    if (vFirst != null) {
      vResult.addElement(vFirst);

      while (!isLastElement()) {
        Attributo vSucc = (Attributo) readNext();
        if (vSucc != null)
          vResult.addElement(vSucc);
      }
    }

    return vResult;
  }

  /**
   * Esegue la posizione sul primo elemento dell`array.
   * 
   * @return Primo oggetto della lista.
   */
  @Override
  public OggettoGenerico readFirst() {
    // Il primo elemento non e` l`ultimo.
    iLastElement = false;
    Attributo vResult = null;

    try {
      // Acquisisce il primo elemento del filtro.
      iBO.setTipoMessaggio("JA");
      // Only readFirst sets the message type. readNext relies on the type set here still being in
      // place.
      iBO.setMessaggio("ATTFIL");
      iBO.setFunzione("ATT");
      iBO.setMetodo("POS");
      iBO.setCodice1(iCodiceFiltro);

      iBO.execute(iConnectionKey);

      // A first record with both code and heading empty is treated as an empty filter and gives
      // null. FINE can arrive together with a real first record, so the last flag may be true
      // while the result is not null.
      if (iBO.getCodice().length() == 0 && iBO.getIntestazione().length() == 0)
        vResult = null;
      else
        vResult = new Attributo("", "", iBO.getCodice(), iBO.getIntestazione(), iBO);

      /*
       * se la ricevuta di ritorno e` fine la lista e` terminata.
       */
      if (iBO.getRicevutaRitorno().equals("FINE"))
        iLastElement = true;

    } catch (NetDataFieldException e) {
    }

    return vResult;
  }

  /**
   * Esegue la lettura dell`elemento successivo alla posizione del puntatore in base alla funzione.
   * 
   * @return Oggetto successivo.
   */
  @Override
  public OggettoGenerico readNext() {
    // Non si riferisce mai all`ultimo elemento.
    iLastElement = false;
    Attributo vResult = null;

    try {
      iBO.setMessaggio("ATTFIL");
      iBO.setFunzione("ATT");
      iBO.setMetodo("LET");
      iBO.setCodice1(iCodiceFiltro);

      iBO.execute(iConnectionKey);

      // The FINE record yields null and no attribute, and it marks the end of the list for the
      // callers' loops.
      if (iBO.getRicevutaRitorno().equals("FINE"))
        iLastElement = true;
      else
        vResult = new Attributo("", "", iBO.getCodice(), iBO.getIntestazione(), iBO);

    } catch (NetDataFieldException e) {
      iLastElement = true;
    }

    return vResult;
  }

  // *************************************************************************
  // SEZIONE METODI PRIVATI
  // *************************************************************************

  /**
   * Restituisce vero se l`elemento corrente si riferisce all`ultima riga dell`array.
   * 
   * @return true se oggetto corrente e` ultimo, altrimenti false.
   */
  private boolean isLastElement() {
    return iLastElement;
  }
}
