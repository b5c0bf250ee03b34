package Telbetix.smedg.dgConf;

/**
 * Editor di una riga INC del file schema; il contenuto e': File da includere.
 */
public class dgEditorIncOperPanel extends dgEditorAbstractOperPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * A null operation, or one shorter than three characters, falls back to INC.
	 */
	public dgEditorIncOperPanel(String aOperation) {
		super(aOperation, "File da includere");
	}

	protected String getDefaultOperation() {
		return "INC";
	}
}
