package Telbetix.smedg.dgConf;

/**
 * Editor di una riga BOX del file schema; il contenuto e': Coordinate e testo (x1,y1,x2,y2,testo).
 */
public class dgEditorBoxOperPanel extends dgEditorAbstractOperPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * A null operation, or one shorter than three characters, falls back to BOX.
	 */
	public dgEditorBoxOperPanel(String aOperation) {
		super(aOperation, "Coordinate e testo (x1,y1,x2,y2,testo)");
	}

	protected String getDefaultOperation() {
		return "BOX";
	}
}
