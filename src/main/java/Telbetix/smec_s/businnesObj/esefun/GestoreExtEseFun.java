package Telbetix.smec_s.businnesObj.esefun;

import Telbetix.smec_s.utility.StringUtility;

/**
 * Gestore funzioni esteso con verifica dell`input e lettura dei valori iniziali.
 */
public class GestoreExtEseFun extends GestoreEsefun {
  /**
   * GestoreExtEseFun.
   * 
   * @param aConnectionKey
   */
  public GestoreExtEseFun(String aConnectionKey) {
    super(aConnectionKey);
  }

  /**
   * GestoreExtEseFun.
   * 
   * @param aConnectionKey
   * @param aTipo
   * @param aParametro
   * @param aCodice
   * @param aGruppoFunc
   * @param aCodiceFunc
   */
  public GestoreExtEseFun(String aConnectionKey, String aTipo, String aParametro, String aCodice, String aGruppoFunc, String aCodiceFunc) {
    super(aConnectionKey, aTipo, aParametro, aCodice, aGruppoFunc, aCodiceFunc);
  }

  /**
   * Verifica la validita dell`input digitato dall`utente.
   * 
   * @param aInput Stringa di input.
   * 
   * @return true se l`input e corretto, altrimenti false.
   */
  @Override
  public boolean executeVerify(String aInput) {
    // Success here requires an empty receipt, as judged by StringUtility. This is stricter than
    // the parent class, where any receipt not starting with ERROR passes.
    iBO.setTipoMessaggio("JA");
    iBO.setMessaggio("ESEFUN");
    iBO.setFunzione("VER");
    iBO.setMetodo("");

    try {
      iBO.setRisposte(aInput);
    } catch (Exception e) {
      return false;
    }

    iBO.execute(iConnectionKey);

    // The receipt of this call stays in the business object, so getControlledInput and
    // getErrorMessage read it afterwards.
    String vRicevuta = iBO.getRicevutaRitorno();

    if (StringUtility.isEmptyString(vRicevuta))
      return true;
    else
      return false;
  }

  /**
   * Legge l`input controllato da parte del verifica. Assume che precedentemente sia stato eseguito
   * l`execute del controllo per poter valorizzare la risposta del BO.
   * 
   * @return Input controllato.
   */
  public String getControlledInput() {
    // This returns the response of the most recent execute, so it reflects the checked input only
    // right after executeVerify.
    return iBO.getResponseD2();
  }

  /**
   * Legge l'input di default per la funzione associata al ParG30.
   * 
   * @return Input di default.
   */
  public String readInitValues() {
    iBO.setTipoMessaggio("JA");
    iBO.setMessaggio("ESEFUN");
    iBO.setFunzione("INI");
    // The method is cleared so that a POS or LET left by an earlier call is not sent with the
    // initial-values request.
    iBO.setMetodo("");

    iBO.execute(iConnectionKey);

    return iBO.getResponseD2();
  }
}
