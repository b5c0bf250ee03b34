package Telbetix.smeui.uipopupmenu;

import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Esegue la funzione di una voce del menu popup sull'oggetto del menu: la funzione passa al
 * listener del menu con i valori, l'icona e il testo della voce.
 */
public class UIPopupListener implements ActionListener {

	private final UIPopupMenu iPopup;
	private final String iTipo;
	private final String iParametro;
	private final String iCodice;
	private final String iDescrizione;
	private final String iIcona;
	private final String iFunzione;
	private final String[] iValori;

	public UIPopupListener(UIPopupMenu aPopup, String aTipo, String aParametro, String aCodice, String aDescrizione, String aIcona,
			String aFunzione, String[] aValori) {
		iPopup = aPopup;
		iTipo = aTipo;
		iParametro = aParametro;
		iCodice = aCodice;
		iDescrizione = aDescrizione;
		iIcona = aIcona;
		iFunzione = aFunzione;
		iValori = aValori;
	}

	public void actionPerformed(ActionEvent aEvent) {
		// The popup is hidden first, so it closes even when there is no function or no listener.
		iPopup.setVisible(false);
		if (iFunzione == null || iFunzione.trim().length() == 0 || iPopup.getGuiEventListener() == null)
			return;
		// Appends the object as " 1(tipo;parametro;codice)" unless the function already names an
		// object 1.
		String vFun = UIPopupMenu.completeFunction(iFunzione, iTipo, iParametro, iCodice);
		GenericGuiEvent vEvent = new FunctionToGuiEventDecoder(iPopup.getSourceComponent()).getGuiEvent(vFun, iValori, iIcona, iDescrizione);
		// The decoder may produce no event, and then nothing is sent.
		if (vEvent != null)
			iPopup.getGuiEventListener().guiActionRequested(vEvent);
	}
}
