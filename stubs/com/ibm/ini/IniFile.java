/*
 * Stand-in for the outside library com.ibm.ini, which no registry serves.
 * IniFile: reads an INI file ("[SECTION]" headers, "key=value" lines, ";" or "#" comments) and
 * changes single values, writing the file back with its other lines kept as they are.
 * When sectionized, a key is looked up in its section; otherwise the section is ignored.
 * Section and key names are matched without regard to case.
 */
package com.ibm.ini;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class IniFile {

	private File iFile = null;
	private final List<String> iLines = new ArrayList<String>();
	private boolean iSectionized = false;

	public IniFile() {
	}

	/** Reads the file at aPath; a file that does not exist leaves the object empty. */
	public IniFile(String aPath) throws IOException {
		iFile = new File(aPath);
		if (iFile.exists()) {
			BufferedReader vIn = new BufferedReader(new InputStreamReader(new FileInputStream(iFile), "ISO-8859-1"));
			try {
				String vLine;
				while ((vLine = vIn.readLine()) != null) {
					iLines.add(vLine);
				}
			} finally {
				vIn.close();
			}
		}
	}

	public File getConfigurationFile() {
		return iFile;
	}

	public void setSectionized(boolean aSectionized) {
		iSectionized = aSectionized;
	}

	private static String sectionOf(String aLine) {
		String vT = aLine.trim();
		if (vT.startsWith("[") && vT.indexOf(']') > 0) {
			return vT.substring(1, vT.indexOf(']')).trim();
		}
		return null;
	}

	private static boolean isComment(String aLine) {
		String vT = aLine.trim();
		return vT.length() == 0 || vT.startsWith(";") || vT.startsWith("#");
	}

	/** Index of the line holding aKey in aSection (any section when not sectionized), -1 if none. */
	private int find(String aKey, String aSection) {
		String vCurrent = null;
		for (int i = 0; i < iLines.size(); i++) {
			String vLine = iLines.get(i);
			String vSec = sectionOf(vLine);
			if (vSec != null) {
				vCurrent = vSec;
			} else if (!isComment(vLine) && vLine.indexOf('=') > 0) {
				boolean vInSection = !iSectionized || (aSection == null ? vCurrent == null : aSection.equalsIgnoreCase(vCurrent));
				if (vInSection && vLine.substring(0, vLine.indexOf('=')).trim().equalsIgnoreCase(aKey)) {
					return i;
				}
			}
		}
		return -1;
	}

	/** Value of aKey in aSection, null when it is not there. */
	public String getProperty(String aKey, String aSection) {
		int vIdx = find(aKey, aSection);
		if (vIdx < 0) {
			return null;
		}
		String vLine = iLines.get(vIdx);
		return vLine.substring(vLine.indexOf('=') + 1).trim();
	}

	/** Sets aKey to aValue in aSection (adding key or section when missing) and writes the file. */
	public void modifyProperty(String aKey, String aValue, String aSection) throws IOException {
		String vEntry = aKey + "=" + (aValue == null ? "" : aValue);
		int vIdx = find(aKey, aSection);
		if (vIdx >= 0) {
			iLines.set(vIdx, vEntry);
		} else {
			int vInsert = -1;
			if (aSection != null) {
				for (int i = 0; i < iLines.size() && vInsert < 0; i++) {
					if (aSection.equalsIgnoreCase(sectionOf(iLines.get(i)))) {
						vInsert = i + 1;
						while (vInsert < iLines.size() && sectionOf(iLines.get(vInsert)) == null) {
							vInsert++;
						}
						while (vInsert > i + 1 && iLines.get(vInsert - 1).trim().length() == 0) {
							vInsert--;
						}
					}
				}
				if (vInsert < 0) {
					iLines.add("[" + aSection + "]");
					vInsert = iLines.size();
				}
			} else {
				vInsert = 0;
			}
			iLines.add(vInsert, vEntry);
		}
		if (iFile == null) {
			throw new IOException("Nessun file di configurazione");
		}
		Writer vOut = new OutputStreamWriter(new FileOutputStream(iFile), "ISO-8859-1");
		try {
			for (String vLine : iLines) {
				vOut.write(vLine);
				vOut.write(System.lineSeparator());
			}
		} finally {
			vOut.close();
		}
	}
}
