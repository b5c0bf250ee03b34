package Telbetix.smec_s.utility;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Lettura di un file .ini / .cfg a sezioni ("[Sezione]" seguito da righe "chiave=valore").
 * Le righe vuote e quelle che iniziano con ';' o '#' sono ignorate.
 */
public class IniFileManager {

	/**
	 * Maps a section name to its table of key to value. Keys that come before any header go to
	 * section "".
	 */
	private Hashtable iSections = new Hashtable();
	private String iSection = "";

	public IniFileManager(String aFileName) throws IOException {
		BufferedReader vReader = new BufferedReader(new InputStreamReader(new FileInputStream(aFileName)));
		try {
			String vSection = "";
			String vLine;
			while ((vLine = vReader.readLine()) != null) {
				vLine = vLine.trim();
				// A line is a comment only when ';' or '#' starts the trimmed line. Inline
				// comments stay part of the value.
				if (vLine.length() == 0 || vLine.startsWith(";") || vLine.startsWith("#")) {
					continue;
				}
				if (vLine.startsWith("[") && vLine.endsWith("]")) {
					// The header name is trimmed, so "[ Main ]" becomes "Main".
					vSection = vLine.substring(1, vLine.length() - 1).trim();
					continue;
				}
				int vPos = vLine.indexOf('=');
				// Lines with no '=' or with an empty key are skipped. A repeated key overwrites
				// the earlier value in the same section.
				if (vPos > 0) {
					getSectionTable(vSection).put(vLine.substring(0, vPos).trim(), vLine.substring(vPos + 1).trim());
				}
			}
		} finally {
			vReader.close();
		}
	}

	private Hashtable getSectionTable(String aSection) {
		Hashtable vTable = (Hashtable) iSections.get(aSection);
		if (vTable == null) {
			vTable = new Hashtable();
			iSections.put(aSection, vTable);
		}
		return vTable;
	}

	/** Sezione in cui cercare le proprieta' */
	public void setSection(String aSection) {
		// null selects the section that holds the lines before any header.
		iSection = aSection == null ? "" : aSection;
	}

	/** Valore della chiave nella sezione corrente; null se assente */
	public String getProperty(String aKey) {
		// Both section and key are looked up case-sensitively.
		Hashtable vTable = (Hashtable) iSections.get(iSection);
		return vTable == null ? null : (String) vTable.get(aKey);
	}
}
