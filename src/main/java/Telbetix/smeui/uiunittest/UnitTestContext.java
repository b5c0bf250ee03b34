package Telbetix.smeui.uiunittest;

import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import java.util.Hashtable;

/**
 * Contesto di un test: la funzione che lo ha chiesto e i suoi parametri (la finestra principale non
 * e' tenuta).
 */
public class UnitTestContext {

	private UIFunInputStructure iFunction = null;
	/**
	 * This is never null, because setParameters turns null into an empty table.
	 */
	private Hashtable<String, String> iParameters = new Hashtable<String, String>();

	public UIFunInputStructure getFunction() {
		return iFunction;
	}

	public void setFunction(UIFunInputStructure aFunction) {
		iFunction = aFunction;
	}

	public void setMainGuiFrame(MainGuiFrame aMainGuiFrame) {
	}

	public void setParameters(Hashtable<String, String> aParameters) {
		// The given table is kept as is, so later changes by the caller are visible here.
		iParameters = aParameters != null ? aParameters : new Hashtable<String, String>();
	}

	/** Il valore del parametro; null se manca. */
	public String getParameter(String aName) {
		return iParameters.get(aName);
	}
}
