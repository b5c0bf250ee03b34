package Telbetix.smeui.wscspi.interaction.interfaces;

/**
 * Evento emesso da un connettore WSCSPI verso il framework.
 */
public interface SPIWsCEventInterface {
}
