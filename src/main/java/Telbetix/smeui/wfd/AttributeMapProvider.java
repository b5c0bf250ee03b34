package Telbetix.smeui.wfd;

import java.util.Map;

/**
 * Fornisce gli attributi (codice -> testo) di una sezione dello script di un elemento.
 */
public interface AttributeMapProvider {

	/**
	 * The map pairs each attribute code with its text for the section named by aTag.
	 */
	public Map<String, String> getAttributeMap(String aScript, String aTag);
}
