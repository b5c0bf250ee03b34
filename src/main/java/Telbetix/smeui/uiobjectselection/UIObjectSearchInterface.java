package Telbetix.smeui.uiobjectselection;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;

/**
 * Ricerca di un oggetto usata da un campo oggetto: riceve tipo, parametro, codice di partenza e
 * informazioni aggiuntive, esegue la ricerca e restituisce l'oggetto scelto (null se annullata).
 */
public interface UIObjectSearchInterface {

	public void setTipo(String aTipo);

	public void setParametro(String aParametro);

	public void setCodice(String aCodice);

	public void setExtraInfo(Object aExtraInfo);

	/**
	 * Set tipo, parametro, codice and extra info before calling this; read getSelectedObject
	 * afterwards.
	 */
	public void doSearch();

	public Oggetto getSelectedObject();
}
