package Telbetix.smeui.iotspi.interaction.interfaces;

import java.util.HashMap;

/**
 * Evento di campo: Sub di origine e dati.
 */
public interface SPIIoTEventInterface {

	public String getSourceSubId();

	/**
	 * All listeners receive the same event instance, so changes to this map are visible to the
	 * others.
	 */
	public HashMap<String, String> getDataTable();
}
