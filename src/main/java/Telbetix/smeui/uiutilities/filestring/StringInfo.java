package Telbetix.smeui.uiutilities.filestring;

import java.io.File;

/**
 * Una parola trovata in un file: il file, la riga e il suo numero, la frequenza della parola e il
 * tipo di parola da escludere a cui appartiene.
 */
public class StringInfo {

	private File iFile = null;
	private String iRow = "";
	/**
	 * Stays 0 until set.
	 */
	private int iRowNum = 0;
	private String iWord = "";
	private int iWordFrequency = 0;
	/**
	 * Package-private, set only within this package. Null means the word has no stop-word type.
	 */
	private UIFileStringManagerService.STOPWORD iStopWordType = null;

	public File getFile() {
		return iFile;
	}

	public void setFile(File aFile) {
		iFile = aFile;
	}

	public String getRow() {
		return iRow;
	}

	public void setRow(String aRow) {
		// Null is stored as "", so getRow never returns null.
		iRow = aRow == null ? "" : aRow;
	}

	public int getRowNum() {
		return iRowNum;
	}

	public void setRowNum(int aRowNum) {
		iRowNum = aRowNum;
	}

	public String getWord() {
		return iWord;
	}

	public void setWord(String aWord) {
		// Null is stored as "", so getWord never returns null.
		iWord = aWord == null ? "" : aWord;
	}

	public int getWordFrequency() {
		return iWordFrequency;
	}

	public void setWordFrequency(int aWordFrequency) {
		iWordFrequency = aWordFrequency;
	}

	UIFileStringManagerService.STOPWORD getStopWordType() {
		return iStopWordType;
	}

	void setStopWordType(UIFileStringManagerService.STOPWORD aStopWordType) {
		iStopWordType = aStopWordType;
	}
}
