package Telbetix.smeui.iotspi.interaction.interfaces;

/**
 * Riceve gli eventi di campo emessi dai connettori.
 */
public interface SPIIoTEventListener {

	/**
	 * HttpConnector calls this on the request thread and ignores the returned string.
	 */
	public String fieldEventPerformed(SPIIoTEventInterface aEvent);
}
