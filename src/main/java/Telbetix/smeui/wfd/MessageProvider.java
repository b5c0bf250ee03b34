package Telbetix.smeui.wfd;

/**
 * Fornisce i testi dei messaggi per codice, con i valori da inserire.
 */
public interface MessageProvider {

	public String getMessage(String code, String[] value);
}
