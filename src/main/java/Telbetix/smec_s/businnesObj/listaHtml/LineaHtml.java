package Telbetix.smec_s.businnesObj.listaHtml;

/**
 * Riga di una lista HTML letta dal server.
 */
public class LineaHtml {
	/**
	 * The D2 text as received from the server, not trimmed.
	 */
	private String iLinea;

	public LineaHtml(String aLinea) {
		iLinea = aLinea;
	}

	public String getLinea() {
		return iLinea;
	}
}
