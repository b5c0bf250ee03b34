package Telbetix.smeui.uidatastructure.uigridxml;

/**
 * Colonna aggiuntiva di una griglia: la colonna con formula ATT(funzione), la sua posizione e la
 * funzione che restituisce la tabella da concatenare orizzontalmente.
 */
public class AdditionalColumnData {

	private final UIGridColumn iColumn;
	private final int iIndex;

	public AdditionalColumnData(UIGridColumn aColumn, int aIndex) {
		iColumn = aColumn;
		iIndex = aIndex;
	}

	public UIGridColumn getColumn() {
		return iColumn;
	}

	public int getIndex() {
		return iIndex;
	}

	/** La funzione tra le parentesi di ATT( ... ). */
	public String getFunction() {
		// For example, "ATT(FUN1)" gives "FUN1". Without a closing ")" the function runs to the
		// end of the formula.
		String vFormula = iColumn.getFormula().trim();
		int vStart = UIGridColumn.ADDITIONAL_COLUMN_PREFIX.length();
		int vEnd = vFormula.endsWith(")") ? vFormula.length() - 1 : vFormula.length();
		// Math.max keeps the range from going backwards, so "ATT(" and "ATT()" both give an empty
		// function.
		return vFormula.substring(vStart, Math.max(vStart, vEnd));
	}
}
