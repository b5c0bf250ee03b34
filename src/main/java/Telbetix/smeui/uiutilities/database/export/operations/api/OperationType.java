package Telbetix.smeui.uiutilities.database.export.operations.api;

/**
 * Operazioni di esportazione di una griglia in una tabella: CREATE crea la tabella (se manca) e
 * inserisce le righe, CREATE_NO_INSERT la (ri)crea vuota, INSERT inserisce le righe, SAVE_OR_UPDATE
 * aggiorna per chiave le righe presenti e inserisce le altre, SUBSTITUTE ricrea la tabella e
 * inserisce le righe.
 */
public enum OperationType {
	/**
	 * In buildDatabase only CREATE returns its row counts, and INSERT never creates a table.
	 */
	CREATE, CREATE_NO_INSERT, INSERT, SAVE_OR_UPDATE, SUBSTITUTE
}
