package Telbetix.smeui.uiutilities.json;

import java.io.IOException;

/**
 * Oggetto che si scrive come JSON.
 */
public interface JSONableInterface {

	/**
	 * IOException lets implementations pass on failures of the JSON writer.
	 */
	public String toJSON() throws IOException;
}
