package Telbetix.smeui.uidbmigration;

/**
 * Informazioni su un campo da migrare: nome e descrizione nella sorgente e nella
 * destinazione, tipo SQL, dimensioni, oggetto Telbetix associato e attributi della colonna
 * di griglia.
 */
public class FieldInfo {

	public String name;				// nome nella sorgente
	public String destName;			// nome nella destinazione
	public String label;			// descrizione
	public String destLabel;		// descrizione nella destinazione
	public String type;				// nome del tipo SQL
	public int sqlType;				// java.sql.Types
	public int size;
	public int computedSize;		// lunghezza massima calcolata sui dati
	public int precision;
	public int scale;
	public String telbetixObject = "";
	public boolean isTelbetixObject;
	public boolean isTelbetixDate;
	public boolean isTelbetixNumber;
	public boolean primary;
	public boolean unique;
	// attributi della colonna di griglia
	public String colTip;
	public String colIO;
	public String colDpy;
	public String colAut;
	public String colFill;

	private int iAllowNull = java.sql.ResultSetMetaData.columnNullableUnknown;

	/**
	 * @param aAllowNull uno dei valori di ResultSetMetaData.isNullable()
	 */
	public void setAllowNull(int aAllowNull) {
		iAllowNull = aAllowNull;
	}

	public int getAllowNull() {
		return iAllowNull;
	}

	@Override
	public String toString() {
		return name + "(" + type + "," + size + "," + scale + ")";
	}
}
