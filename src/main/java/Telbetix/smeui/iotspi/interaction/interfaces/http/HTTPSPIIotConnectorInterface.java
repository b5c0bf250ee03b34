package Telbetix.smeui.iotspi.interaction.interfaces.http;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Connettore che riceve i dati di campo via HTTP: gestisce per intero la richiesta inoltrata dal servlet.
 */
public interface HTTPSPIIotConnectorInterface {

	/**
	 * The implementation writes the whole response, status included.
	 */
	public void manageRequest(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException;
}
