package Telbetix.smeww.TagParser.LnkObjImgTag;

import Telbetix.smeww.TagParser.FuncExecException;
import Telbetix.smeww.TagParser.FunzioneGenerica;
import Telbetix.smeww.TagParser.Parametro;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Classe che ridireziona la richiesta al server per visualizzare l'immagine di un oggetto
 *
 */
public class LnkObjImgTagFunction extends FunzioneGenerica {
	String iVista=null;

  /**
   * Costruttore della classe
   *
   * @param aRequest request http della chiamata al server
   * @param aFunStr  stringa contenente la definizione della funzione
   * @throws FuncExecException eccezione scatenata in caso ci siano errori nell'interpretazione della sintassi
   */
  public LnkObjImgTagFunction(HttpServletRequest aRequest, String aFunStr) throws FuncExecException {
    super(aRequest, aFunStr);
  }

  /**
   * Setta la lista di parametri usati da LNKOBJIMG
   */
  @Override
  public void setParametriRichiesti() {
    Hashtable vLisPar = new Hashtable();
    vLisPar.put("WTX_TIPO", new Parametro("WTX_TIPO", true));
    vLisPar.put("WTX_PARAMETRO", new Parametro("WTX_PARAMETRO", true));
    vLisPar.put("WTX_CODICE", new Parametro("WTX_CODICE", true));
    // The map key, not the name given to Parametro, is the one execute looks up below.
    vLisPar.put("WTX_CODOAV", new Parametro("WTX_PAGFMT", false));
    iListaParametriRichiesti = vLisPar;
  }

  /**
   * implementazione specifica dell'esecuzione di una funzione
   *
   * @return il codice HTML sostitutivo della funzione
   * @throws FuncExecException eccezione scatenata in caso di errori di esecuzione
   */
  @Override
  protected String execute() throws FuncExecException {
    // Type, parameter and code are required, and every value is upper-cased before being placed in
    // the link.
    String vTipo = this.getValoreParametro("WTX_TIPO").toUpperCase();
    String vParametro = this.getValoreParametro("WTX_PARAMETRO").toUpperCase();
    String vCodice = this.getValoreParametro("WTX_CODICE").toUpperCase();
    String vCodOav = this.getValoreParametro("WTX_CODOAV").toUpperCase();
    // Values are appended without URL encoding, so each one is inserted into the query string
    // exactly as it was written, after upper-casing.
    return "/servlet/DocumentOpenerServlet?WTX_TIPO=" +vTipo + "&WTX_PARAMETRO="+vParametro+"&WTX_CODICE=" + vCodice+ "&WTX_CODOAV=" + vCodOav ;
        }

  /**
   * Setta il codice della funzione attuale (WTX_LNKOBJIMG)
   */
  @Override
  public void setCodiceFunzione() {
    iCodiceFunzione = "WTX_LNKOBJIMG";
  }
}
