package Telbetix.smedg.dgConf;

/**
 * Editor di una riga PAG del file schema; il contenuto e': Overlay della pagina.
 */
public class dgEditorPagOperPanel extends dgEditorAbstractOperPanel {

	private static final long serialVersionUID = 1L;

	public dgEditorPagOperPanel(String aOperation) {
		super(aOperation, "Overlay della pagina");
	}

	protected String getDefaultOperation() {
		return "PAG";
	}
}
