package Telbetix.smeui.uidbmigration;

/**
 * Cella letta da un foglio Excel: posizione in notazione Excel (es. "C5") e valore.
 */
public class TelbetixExcelCell {

	private String iCellPos;
	private Object iCellValue;

	/**
	 * Position and value are stored as given, without checks.
	 */
	public TelbetixExcelCell(String aCellPos, Object aCellValue) {
		iCellPos = aCellPos;
		iCellValue = aCellValue;
	}

	public String getCellPos() {
		return iCellPos;
	}

	public Object getCellValue() {
		return iCellValue;
	}
}
