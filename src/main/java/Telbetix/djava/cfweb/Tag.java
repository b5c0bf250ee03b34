package Telbetix.djava.cfweb;

/**
 * Segno trovato in un'espressione (ad esempio la parentesi aperta, tipo "PA"): testo, posizione,
 * livello di annidamento, numero d'ordine, posizione di chiusura e se non contiene altri segni.
 */
public class Tag {
	private String iText;
	private String iType;
	private int iStart;
	/**
	 * Stays -1 until setEnd records where the tag closes.
	 */
	private int iEnd = -1;
	private int iLevel;
	private int iCount;
	/**
	 * False until setAtomic marks a tag that holds no other tags.
	 */
	private boolean iAtomic = false;

	public Tag(String aText, String aType, int aStart, int aLevel, int aCount) {
		iText = aText;
		iType = aType;
		iStart = aStart;
		iLevel = aLevel;
		iCount = aCount;
	}

	public int getLevel() {
		return iLevel;
	}

	public String getType() {
		return iType;
	}

	public void setAtomic(boolean aAtomic) {
		iAtomic = aAtomic;
	}

	public void setEnd(int aEnd) {
		iEnd = aEnd;
	}
}
