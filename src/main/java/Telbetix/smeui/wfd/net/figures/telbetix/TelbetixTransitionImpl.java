package Telbetix.smeui.wfd.net.figures.telbetix;

import java.util.Map;

/**
 * Transizione della rete (::TRA). Ext "1" indica una transizione propria della rete ordine
 * (extra rete).
 */
public class TelbetixTransitionImpl extends TelbetixNodeImpl {

	public TelbetixTransitionImpl(String aScript, Map<String, String> aAttributes, String aDefaultTipo, String aDefaultParametro) {
		super(aScript, aAttributes, aDefaultTipo, aDefaultParametro);
	}

	public boolean isExtraRete() {
		// Only exactly "1" counts; a missing, blank or padded value gives false.
		return "1".equals(iAttributes.get("Ext"));
	}
}
