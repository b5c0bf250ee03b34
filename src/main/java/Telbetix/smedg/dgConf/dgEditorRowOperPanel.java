package Telbetix.smedg.dgConf;

/**
 * Editor di una riga ROW del file schema; il contenuto e': Testo della riga.
 */
public class dgEditorRowOperPanel extends dgEditorAbstractOperPanel {

	private static final long serialVersionUID = 1L;

	public dgEditorRowOperPanel(String aOperation) {
		super(aOperation, "Testo della riga");
	}

	protected String getDefaultOperation() {
		return "ROW";
	}
}
