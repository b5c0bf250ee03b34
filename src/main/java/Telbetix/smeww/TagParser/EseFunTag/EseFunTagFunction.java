/*
 * Turns a WTX_ESEFUN tag into HTML for an editable form built around a function's result. The
 * table built in setParametriRichiesti names the keys that execute later reads with
 * getValoreParametro. execute reads the site language from the session, collects those values and
 * fills in defaults for the result page, error page, form name and method. It then hands
 * everything to HTMLQuestGenerator and returns the code that generator produces.
 */
package Telbetix.smeww.TagParser.EseFunTag;

import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeww.Questionari.HTMLQuestGenerator;
import Telbetix.smeww.TagParser.FuncExecException;
import Telbetix.smeww.TagParser.FunzioneGenerica;
import Telbetix.smeww.TagParser.GestoreVariabili;
import Telbetix.smeww.TagParser.Parametro;
import Telbetix.smeww.TagParser.VarExecException;
import Telbetix.smeww.config.MultipleCfgFile;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Classe che rappresenta la funzione WTX_ESEFUN
 * Esegue una funzione specifica e visualizza il risultato ottenuto appoggiato su di
 * uno scheletro di form in modo da renderlo modificabile
 * <br>
 * ESEMPIO:<br>
 * <br>
 * <code>[WTX_ESEFUN WTX_TIPO=<I>tipo funzione</I> WTX_PARAMETRO=<I>parametro</I> <br>
 * WTX_CODICEFUNZIONE=<I>codice funzione</I><br>]</code><br>
 */
public class EseFunTagFunction extends FunzioneGenerica {
  /**
   * Costruttore della classe
   *
   * @param aRequest request http della chiamata al server
   * @param aFunStr  stringa contenente la definizione della funzione
   * @throws FuncExecException eccezione scatenata in caso ci siano errori nell'interpretazione della sintassi
   */
  public EseFunTagFunction(HttpServletRequest aRequest, String aFunStr) throws FuncExecException {
    super(aRequest, aFunStr);
  }

  /**
   * Setta la lista di parametri usati dalla funzione
   */
  @Override
  public void setParametriRichiesti() {
    // Keys in this table must match the names execute reads; only WTX_TIPOFUNZIONE and
    // WTX_CODICEFUNZIONE are built with the flag set to true.
    Hashtable vLisPar = new Hashtable();
    vLisPar.put("WTX_TIPO", new Parametro("WTX_TIPO", false));
    vLisPar.put("WTX_PARAMETRO", new Parametro("WTX_PARAMETRO", false));
    vLisPar.put("WTX_CODICE", new Parametro("WTX_CODICE", false));
    vLisPar.put("WTX_TIPOFUNZIONE", new Parametro("WTX_TIPOFUNZIONE", true));
    vLisPar.put("WTX_CODICEFUNZIONE", new Parametro("WTX_CODICEFUNZIONE", true));
    vLisPar.put("WTX_PAGINARISULTATO", new Parametro("WTX_PAGINARISULTATO", false));
    vLisPar.put("WTX_PAGINAERRORE", new Parametro("WTX_PAGINAERRORE", false));
    vLisPar.put("WTX_NOMEFORM", new Parametro("WTX_NOMEFORM", false));
    vLisPar.put("WTX_METODO", new Parametro("WTX_METODO", false));
    vLisPar.put("WTX_CELLFMT", new Parametro("WTX_CELLFMT", false));
    vLisPar.put("WTX_VISUALIZZATITOLO", new Parametro("WTX_VISUALIZZATITOLO", false));
    vLisPar.put("WTX_NEWDETPAGE", new Parametro("WTX_NEWDETPAGE", false));
    vLisPar.put("WTX_CODICERICERCA", new Parametro("WTX_CODICERICERCA", false));
    vLisPar.put("WTX_NUMELEMROW", new Parametro("WTX_NUMELEMROW", false));
    vLisPar.put("WTX_ONLYINPUT", new Parametro("WTX_ONLYINPUT", false));
    vLisPar.put("WTX_UPDATEFIELD", new Parametro("WTX_UPDATEFIELD", false));
    vLisPar.put("WTX_FORMATODATA", new Parametro("WTX_FORMATODATA", false));
    vLisPar.put("WTX_MESSAGGIO", new Parametro("WTX_MESSAGGIO", false));
    // Replaces the inherited parameter table as a whole, so every parameter the tag accepts must
    // be put into it above.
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
    HttpSession vSession = this.getSessione();
    String vLangCode = "";
    try {
      // If the variable cannot be read, the exception is dropped and the language code stays
      // empty, so the default page paths below are still built.
      vLangCode = GestoreVariabili.leggiVariabile(vSession, "$WTX_SITE_LANGUAGE");
    } catch (VarExecException e) {}
    // The identifying values are upper-cased so that the generator and the default form name
    // always see them in a single case.
    String vTipo = this.getValoreParametro("WTX_TIPO").toUpperCase();
    String vParametro = this.getValoreParametro("WTX_PARAMETRO").toUpperCase();
    String vCodice = this.getValoreParametro("WTX_CODICE").toUpperCase();
    String vTipoFunzione = this.getValoreParametro("WTX_TIPOFUNZIONE").toUpperCase();
    String vCodiceFunzione = this.getValoreParametro("WTX_CODICEFUNZIONE").toUpperCase();
    String vResultPage = this.getValoreParametro("WTX_PAGINARISULTATO");
    // A missing or empty result page falls back to EseFun_RESULT.inc under the control path for
    // this site code and language; the error page below follows the same rule with
    // EseFun_ERROR.inc.
    if (vResultPage == null || StringUtility.isEmptyString(vResultPage))
      vResultPage = MultipleCfgFile.getControlloPath(this.getCodiceWeb(), vLangCode) + "EseFun_RESULT.inc";
    String vErrorPage = this.getValoreParametro("WTX_PAGINAERRORE");
    if (vErrorPage == null || StringUtility.isEmptyString(vErrorPage))
      vErrorPage = MultipleCfgFile.getControlloPath(this.getCodiceWeb(), vLangCode) + "EseFun_ERROR.inc";
    String vNomeForm = this.getValoreParametro("WTX_NOMEFORM");
    // For example, WTX_TIPOFUNZIONE "q" and WTX_CODICEFUNZIONE "01" give the default name
    // FORM_QUESTIONARIOQ01, since both were upper-cased above.
    if (vNomeForm == null || StringUtility.isEmptyString(vNomeForm))
      vNomeForm = "FORM_QUESTIONARIO" + vTipoFunzione + vCodiceFunzione;
    String vMetodo = this.getValoreParametro("WTX_METODO");
    if (vMetodo == null || StringUtility.isEmptyString(vMetodo))
      vMetodo = "CRTAUT";
    // Only CRTLIB and CRTAUT are accepted, compared ignoring case: "crtlib" is kept as written,
    // while any other value, such as "XYZ", becomes CRTAUT.
    if (!vMetodo.equalsIgnoreCase("CRTLIB") && !vMetodo.equalsIgnoreCase("CRTAUT"))
      vMetodo = "CRTAUT";
    // These remaining optional values are passed on as read, without upper-casing or defaults.
    String vCellFormat = this.getValoreParametro("WTX_CELLFMT");
    String vVisualizzaTitolo = this.getValoreParametro("WTX_VISUALIZZATITOLO");
    String vNewDetPage = this.getValoreParametro("WTX_NEWDETPAGE");
    String vCodiceRicerca = this.getValoreParametro("WTX_CODICERICERCA");
    String vNumElemRow = this.getValoreParametro("WTX_NUMELEMROW");
    String vOnlyInput = this.getValoreParametro("WTX_ONLYINPUT");
    String vUpdateField = this.getValoreParametro("WTX_UPDATEFIELD");
    String vFormatoData = this.getValoreParametro("WTX_FORMATODATA");
    String vMessaggio = this.getValoreParametro("WTX_MESSAGGIO");
    // Arguments are positional, so their order must follow the generator's constructor exactly;
    // swapping two strings would still compile but would mix up the fields.
    HTMLQuestGenerator vHtmlQuest = new HTMLQuestGenerator(this.getCodiceFunzione(), this.getRequest(), this.getCodiceCollegamento(), this.getCodiceWeb(),
        vTipo, vParametro, vCodice, vTipoFunzione, vCodiceFunzione, vResultPage, vErrorPage, vNomeForm, vMetodo, vCellFormat, vVisualizzaTitolo,
        vNewDetPage, vCodiceRicerca, vNumElemRow, vOnlyInput, vUpdateField, vFormatoData, vMessaggio);
    // The generated code is the text that replaces the tag in the page.
    return vHtmlQuest.GeneraCodiceQst();
  }

  /**
   * Setta il codice della funzione attuale (WTX_ESEFUN)
   */
  @Override
  public void setCodiceFunzione() {
    // Sets the inherited function code to the same name the tag uses in the class comment.
    iCodiceFunzione = "WTX_ESEFUN";
  }
}
