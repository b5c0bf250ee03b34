package Telbetix.smeui.uiobjectselection;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;

import java.awt.Window;

/**
 * Base delle ricerche di oggetti: la finestra da cui parte, il listener delle funzioni, tipo,
 * parametro e codice di partenza, e il risultato (null finche' non si sceglie).
 */
public abstract class UIAbstractObjectSearch implements UIObjectSearchInterface {

	protected Window iContainer;
	protected GuiEventListener iGuiEvtListener;
	protected String iTipo;
	protected String iParametro;
	protected String iDaCodice;
	protected Object iExtraInfo = null;
	/**
	 * Subclasses store the choice here in doSearch; it stays null until one sets it.
	 */
	protected Oggetto iResult = null;

	public UIAbstractObjectSearch(Window aContainer, GuiEventListener aGuiEvtListener, String aTipo, String aParametro, String aDaCodice) {
		iContainer = aContainer;
		iGuiEvtListener = aGuiEvtListener;
		// Tipo and parametro are never null after the constructor or the setters; the starting
		// code may stay null.
		iTipo = aTipo == null ? "" : aTipo;
		iParametro = aParametro == null ? "" : aParametro;
		iDaCodice = aDaCodice;
	}

	public void setTipo(String aTipo) {
		iTipo = aTipo == null ? "" : aTipo;
	}

	public void setParametro(String aParametro) {
		iParametro = aParametro == null ? "" : aParametro;
	}

	public void setCodice(String aCodice) {
		iDaCodice = aCodice;
	}

	public void setExtraInfo(Object aExtraInfo) {
		iExtraInfo = aExtraInfo;
	}

	public Oggetto getSelectedObject() {
		return iResult;
	}

	public abstract void doSearch();
}
