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

	/**
	 * Unknown until setAllowNull is called.
	 */
	private int iAllowNull = java.sql.ResultSetMetaData.columnNullableUnknown;

	public FieldInfo() {
	}

	/**
	 * Campo descritto da un'intestazione di colonna nella forma "NOME|OGGETTO|LUNGHEZZA|DESCRIZIONE"
	 * (le parti dopo il nome sono facoltative; senza descrizione vale il nome). Un oggetto con
	 * parentesi, es. "CN(CLI)", e' tenuto come "CN[CLI]".
	 */
	public FieldInfo(String aHeader) {
		// A null header gives an empty name. String.split drops trailing empty parts, so "A||" has
		// one part. Example: "CODCLI|CN(CLI)|8|Cliente" gives name CODCLI, object "CN[CLI]", size
		// 8, label "Cliente".
		String[] vParts = (aHeader == null ? "" : aHeader.trim()).split("[|]");
		name = vParts[0].trim();
		destName = name;
		label = vParts.length >= 4 && vParts[3].trim().length() > 0 ? vParts[3].trim() : name;
		destLabel = label;
		if (vParts.length >= 2 && vParts[1].trim().length() > 0) {
			// An opening "(_" also becomes "[": "CN(_CLI)" is kept as "CN[CLI]".
			telbetixObject = vParts[1].trim().replace('(', '[').replace(')', ']').replace("[_", "[");
			isTelbetixObject = true;
		}
		if (vParts.length >= 3) {
			try {
				// An empty or non-numeric third part leaves size 0.
				size = Integer.parseInt(vParts[2].trim());
			} catch (NumberFormatException ex) {
				size = 0;
			}
		}
	}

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
