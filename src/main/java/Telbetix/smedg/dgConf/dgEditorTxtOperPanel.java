package Telbetix.smedg.dgConf;

/**
 * Editor di una riga TXT del file schema; il contenuto e': Testo.
 */
public class dgEditorTxtOperPanel extends dgEditorAbstractOperPanel {

	private static final long serialVersionUID = 1L;

	public dgEditorTxtOperPanel(String aOperation) {
		super(aOperation, "Testo");
	}

	protected String getDefaultOperation() {
		return "TXT";
	}
}
