package Telbetix.smeui.uiresource.utility;

/**
 * Mappatura dei percorsi del provider non valida.
 */
public class MappingPathException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Thrown by getMappingPath when a drive path matches none of the configured mappings.
	 */
	public MappingPathException(String aMessage) {
		super(aMessage);
	}
}
