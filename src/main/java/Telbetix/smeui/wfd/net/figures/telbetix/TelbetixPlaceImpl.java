package Telbetix.smeui.wfd.net.figures.telbetix;

import java.util.Map;

/**
 * Luogo della rete (::LUO); Tip "I" iniziale, "F" finale.
 */
public class TelbetixPlaceImpl extends TelbetixNodeImpl {

	public TelbetixPlaceImpl(String aScript, Map<String, String> aAttributes, String aDefaultTipo, String aDefaultParametro) {
		super(aScript, aAttributes, aDefaultTipo, aDefaultParametro);
	}

	public String getTip() {
		// Empty when Tip is absent, so the place is neither initial nor final.
		return iAttributes.containsKey("Tip") ? iAttributes.get("Tip") : "";
	}
}
