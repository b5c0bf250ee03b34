package Telbetix.smeww.TagParser.LnkExtFunTag;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeww.TagParser.FuncExecException;
import Telbetix.smeww.TagParser.FunzioneGenerica;
import Telbetix.smeww.TagParser.Parametro;

import java.net.URLEncoder;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Classe che ridireziona la richiesta al server di una funzione che è associata al codice funzione
 *
 */
public class LnkExtFunTagFunction extends FunzioneGenerica {

  /**
   * costruttore della classe
   *
   * @param aRequest request http della chiamata al server
   * @param aFunStr  stringa contenente la definizione della funzione
   * @throws FuncExecException eccezione scatenata in caso ci siano errori nell'interpretazione della sintassi
   */
  public LnkExtFunTagFunction(HttpServletRequest aRequest, String aFunStr) throws FuncExecException {
    super(aRequest, aFunStr);
  }

  /**
   * Setta la lista di parametri usati dalla funzione
   */
  @Override
  public void setParametriRichiesti() {
    Hashtable vLisPar = new Hashtable();
    vLisPar.put("WTX_TIPO", new Parametro("WTX_TIPO", true));
    vLisPar.put("WTX_PARAMETRO", new Parametro("WTX_PARAMETRO", true));
    vLisPar.put("WTX_CODICE", new Parametro("WTX_CODICE", false));
    vLisPar.put("WTX_GRUPPO", new Parametro("WTX_GRUPPO", true));
    vLisPar.put("WTX_CODAZIONE", new Parametro("WTX_CODAZIONE", true));
    vLisPar.put("WTX_FUNPAGE", new Parametro("WTX_FUNPAGE", true));
    vLisPar.put("WTX_RESULTPAGE", new Parametro("WTX_RESULTPAGE", false));
    vLisPar.put("WTX_INPUTNAME", new Parametro("WTX_INPUTNAME", false));
    vLisPar.put("WTX_OUTPUTNAME", new Parametro("WTX_OUTPUTNAME", false));
    iListaParametriRichiesti = vLisPar;
  }

  /**
   * Implementazione specifica dell'esecuzione di una funzione
   *
   * @return il codice HTML sostitutivo della funzione
   * @throws FuncExecException eccezione scatenata in caso di errori di esecuzione
   */
  @Override
  public String execute() throws FuncExecException {
    String vTipo = this.getValoreParametro("WTX_TIPO").toUpperCase();
    String vParametro = this.getValoreParametro("WTX_PARAMETRO").toUpperCase();
    String vCodice = this.getValoreParametro("WTX_CODICE").toUpperCase();
    String vGruppo = this.getValoreParametro("WTX_GRUPPO").toUpperCase();
    String vCodAzione = this.getValoreParametro("WTX_CODAZIONE").toUpperCase();
    // Page names keep their original case, while the other values are upper-cased.
    String vFunPage = this.getValoreParametro("WTX_FUNPAGE");
    String vResultPage = this.getValoreParametro("WTX_RESULTPAGE");
    String vInputName = this.getValoreParametro("WTX_INPUTNAME").toUpperCase();
    String vOutputName = this.getValoreParametro("WTX_OUTPUTNAME").toUpperCase();

    // All values are encoded before being joined into the query string, so that characters such as
    // & or = inside a value cannot split or add parameters.
    try {
      vTipo = URLEncoder.encode(vTipo);
      vParametro = URLEncoder.encode(vParametro);
      vCodice = URLEncoder.encode(vCodice);
      vGruppo = URLEncoder.encode(vGruppo);
      vCodAzione = URLEncoder.encode(vCodAzione);
      vFunPage = URLEncoder.encode(vFunPage);
      vResultPage = URLEncoder.encode(vResultPage);
      vInputName = URLEncoder.encode(vInputName);
      vOutputName = URLEncoder.encode(vOutputName);
    } catch (Exception exc) {
      LogManager.logSYSOUT("Problema encoding parametro in LnkExtFunTag");
      LogManager.error(exc);
    }

    // The result is a relative servlet URL, not HTML markup. The error state is always OFF with an
    // empty message, and the trailing & closes the last parameter.
    return "/servlet/ExtFunctionExecutionServlet?WTX_TIPO=" + vTipo + "&WTX_PARAMETRO=" + vParametro + "&WTX_CODICE=" + vCodice + "&WTX_GRUPPO=" + vGruppo + "&WTX_CODAZIONE=" + vCodAzione + "&WTX_FUNPAGE=" + vFunPage + "&WTX_RESULTPAGE=" + vResultPage + "&WTX_INPUTNAME=" + vInputName + "&WTX_OUTPUTNAME=" + vOutputName + "&WTX_ERRORSTATE=OFF&WTX_MSG=&";
  }

  /**
   * Setta il codice della funzione attuale (WTX_LNKEXTFUN)
   */
  @Override
  public void setCodiceFunzione() {
    iCodiceFunzione = "WTX_LNKEXTFUN";
  }
}
