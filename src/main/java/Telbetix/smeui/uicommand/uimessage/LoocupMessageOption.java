package Telbetix.smeui.uicommand.uimessage;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Scelta proposta da un messaggio: il tasto (ad es. *ENTER, *F03, *F12), il testo del bottone e
 * la funzione (o il risultato) eseguita alla scelta.
 */
public class LoocupMessageOption {

	private final String iCodice;
	private final String iTesto;
	private final String iExec;

	public LoocupMessageOption(String aCodice, String aTesto, String aExec) {
		iCodice = aCodice;
		iTesto = aTesto;
		iExec = aExec;
	}

	public String getCodice() {
		return iCodice;
	}

	public String getTesto() {
		return iTesto;
	}

	/** L'opzione come bottone J1/KEY della UIPopup del messaggio. */
	public Element getOptionAsXml() {
		// Created detached so that LoocupMessage can add it under its own UIPopup.
		Element vEl = DocumentHelper.createElement("Oggetto");
		vEl.addAttribute("Tipo", "J1");
		vEl.addAttribute("Parametro", "KEY");
		// Null fields become empty attributes, so every option carries Codice, Testo and Exec.
		vEl.addAttribute("Codice", iCodice == null ? "" : iCodice);
		vEl.addAttribute("Testo", iTesto == null ? "" : iTesto);
		vEl.addAttribute("Exec", iExec == null ? "" : iExec);
		return vEl;
	}
}
