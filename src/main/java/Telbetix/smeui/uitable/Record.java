package Telbetix.smeui.uitable;

import java.util.Vector;

/**
 * Record di una tabella: codice della tabella, codice del record e i suoi elementi in ordine.
 */
public class Record {

	private final String iCodiceTabella;
	private final String iCodiceRecord;
	private final Vector<ElementoRecord> iListaElementi;

	public Record(String aCodiceTabella, String aCodiceRecord, Vector<ElementoRecord> aListaElementi) {
		iCodiceTabella = aCodiceTabella;
		iCodiceRecord = aCodiceRecord;
		// The given vector is kept, not copied, so later changes to it show here; null becomes an
		// empty list.
		iListaElementi = aListaElementi != null ? aListaElementi : new Vector<ElementoRecord>();
	}

	public String getCodiceTabella() {
		return iCodiceTabella;
	}

	public String getCodiceRecord() {
		return iCodiceRecord;
	}

	/**
	 * This is the internal vector itself, so changes made through it alter the record.
	 */
	public Vector<ElementoRecord> getListaElementi() {
		return iListaElementi;
	}
}
