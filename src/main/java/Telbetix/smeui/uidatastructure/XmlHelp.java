package Telbetix.smeui.uidatastructure;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Dati per la guida contestuale: l'oggetto di cui si chiede la guida (quello del modulo, se la
 * guida parte da un modulo) e le variabili che descrivono il punto in cui ci si trova.
 */
public class XmlHelp {

	private final Oggetto iOggetto;
	/**
	 * A LinkedHashMap keeps the variables in the order they were first set.
	 */
	private final LinkedHashMap<String, String> iVariables = new LinkedHashMap<String, String>();

	public XmlHelp(Oggetto aOggetto) {
		iOggetto = aOggetto;
	}

	public XmlHelp(AbstractModulePanel aPanel) {
		// A null panel gives a help with no object instead of failing.
		this(aPanel == null ? null : aPanel.getOggetto1());
	}

	public Oggetto getOggetto() {
		return iOggetto;
	}

	public void setVariable(String aName, String aValue) {
		// Null values are stored as "", so getVariable returns null only for a name that was never
		// set.
		iVariables.put(aName, aValue == null ? "" : aValue);
	}

	public String getVariable(String aName) {
		return iVariables.get(aName);
	}

	public Map<String, String> getVariables() {
		return iVariables;
	}
}
