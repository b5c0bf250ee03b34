package Telbetix.smeui.wscspi.interaction.interfaces;

/**
 * Riceve gli eventi emessi dai connettori.
 */
public interface SPIWsCEventListener {

	/**
	 * Called for each event a connector emits; the String result goes back to the emitter.
	 */
	public String fieldEventPerformed(SPIWsCEventInterface aEvent);
}
