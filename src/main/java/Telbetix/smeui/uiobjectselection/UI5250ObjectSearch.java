package Telbetix.smeui.uiobjectselection;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

/**
 * Ricerca di un oggetto come la fa l'emulatore 5250: lo script di ricerca del server sul codice di
 * partenza, mostrato nella finestra di selezione delle tabelle.
 */
public class UI5250ObjectSearch {

	private final Window iContainer;
	private final String iTipo;
	private final String iParametro;
	private final String iDaCodice;
	private final UIFunInputStructure iFunSearch;

	public UI5250ObjectSearch(Window aContainer, String aTipo, String aParametro, String aDaCodice) {
		iContainer = aContainer;
		iTipo = aTipo;
		iParametro = aParametro;
		iDaCodice = aDaCodice;
		iFunSearch = null;
	}

	/** Ricerca con la funzione indicata dal server. */
	public UI5250ObjectSearch(Window aContainer, String aTipo, String aParametro, UIFunInputStructure aFunSearch) {
		iContainer = aContainer;
		iTipo = aTipo;
		iParametro = aParametro;
		// With a server function there is no starting code, so an empty string is passed in its
		// place.
		iDaCodice = "";
		iFunSearch = aFunSearch;
	}

	/** L'oggetto scelto; null se la ricerca e' annullata o non si puo' eseguire. */
	public Oggetto doSearch() {
		try {
			UIObjectSelectionDialog vDlg;
			// iContainer must be a Dialog or a Frame; any other Window fails the Frame cast below.
			if (iContainer instanceof Dialog)
				vDlg = new UIObjectSelectionDialog((Dialog) iContainer, MainGuiFrame.getFramePrincipale(), iTipo, iParametro, iDaCodice, null, iFunSearch);
			else
				vDlg = new UIObjectSelectionDialog((Frame) iContainer, MainGuiFrame.getFramePrincipale(), iTipo, iParametro, iDaCodice, null, iFunSearch);
			vDlg.setVisible(true);
			Object vSel = vDlg.getSelectedObject();
			if (vSel instanceof Oggetto)
				return (Oggetto) vSel;
			// A selection that is not an Oggetto is wrapped with this search's tipo and parametro,
			// its toString as code and an empty last field; null stays null.
			return vSel == null ? null : new Oggetto(iTipo, iParametro, vSel.toString(), "");
		} catch (UIObjSelectionException e) {
			LogManager.error(e);
			return null;
		}
	}
}
