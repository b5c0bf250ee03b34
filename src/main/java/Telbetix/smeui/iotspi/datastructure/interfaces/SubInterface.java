package Telbetix.smeui.iotspi.datastructure.interfaces;

/**
 * Sottosezione: destinatario/sorgente degli eventi di campo.
 */
public interface SubInterface {

	/**
	 * This is the full id. HttpConnector matches it ignoring case and keys the last messages by
	 * it.
	 */
	public String getId();

	public String getName();

	public SubConfInterface getConf();

	public SubMessageInterface getMessage();
}
