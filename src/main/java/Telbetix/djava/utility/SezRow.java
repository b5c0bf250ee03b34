/*
 * Splits one fixed-layout section row into fields. The code is the run of leading non-blank
 * characters, and the description is the text that follows it. The other fields are fixed slices
 * placed by the GenericXmlToG30Xml LIM_SEZ_* limits (iStart, iLength). getDescrizione uses the
 * iEndCodice left by getCodice, so call getCodice first; if you don't, the description falls back
 * to the code passed in.
 */
package Telbetix.djava.utility;

class SezRow {
		char[] row = null;
		/**
		 * Stays -1 until getCodice reads at least one character; -1 makes getDescrizione skip
		 * parsing.
		 */
		int iEndCodice = -1;

		SezRow(String aRow) {
			if (aRow != null) {
				row = aRow.toCharArray();
			}
		}

		String getCodice() {
			StringBuffer vCodice = new StringBuffer();
			if (row != null && row.length > 0) {
				// Stops at the first space, at the end of the row, or at index iStart+iLength of
				// the name limit, counted from index 0.
				for (int i = 0; i < row.length && i < GenericXmlToG30Xml.LIM_SEZ_NAME.iStart+GenericXmlToG30Xml.LIM_SEZ_NAME.iLength && row[i] != ' '; i++) {
					iEndCodice = i;
					vCodice.append(row[i]);
				}
			}
			return vCodice.toString();
		}

		String getDescrizione(String aCodice) {
			StringBuffer vDesc = new StringBuffer();
			if (row != null && row.length > iEndCodice && iEndCodice > -1) {
				boolean vFoundDesc = false;
				for (int i = iEndCodice + 1; i < row.length; i++) {
					if (row[i] == ' ' && !vFoundDesc) {
						continue; // Attendo d'essere nella descrizione
					}
					vFoundDesc = true;
					// The description ends at a double space or a final trailing space; single
					// inner spaces are kept. For example, "AB  Foo bar  X" gives code "AB"
					// (iEndCodice 1), skips indexes 2 and 3, and gives "Foo bar".
					if (((i + 1) < row.length && row[i] == ' ' && row[i + 1] == ' ') || ((i + 1) == row.length && row[i] == ' ')) {
						break;
					}
					vDesc.append(row[i]);
				}
			}
			if (vDesc.length() == 0) {
				return aCodice;
			}
			return vDesc.toString();
		}

		String getDin() {
			// Rows shorter than the slice's end give "" rather than failing.
			if (row != null && row.length >= (GenericXmlToG30Xml.LIM_SEZ_DIN.iStart+GenericXmlToG30Xml.LIM_SEZ_DIN.iLength)) {
				return new String(row, GenericXmlToG30Xml.LIM_SEZ_DIN.iStart, GenericXmlToG30Xml.LIM_SEZ_DIN.iLength);
			}
			return "";
		}

		String getRip() {
			if (row != null && row.length >= (GenericXmlToG30Xml.LIM_SEZ_RIP.iStart+GenericXmlToG30Xml.LIM_SEZ_RIP.iLength)) {
				return new String(row, GenericXmlToG30Xml.LIM_SEZ_RIP.iStart, GenericXmlToG30Xml.LIM_SEZ_RIP.iLength);
			}
			return "";
		}

		String getNRip() {
			if (row != null && row.length >= (GenericXmlToG30Xml.LIM_SEZ_NRIP.iStart+GenericXmlToG30Xml.LIM_SEZ_NRIP.iLength)) {
				return new String(row, GenericXmlToG30Xml.LIM_SEZ_NRIP.iStart, GenericXmlToG30Xml.LIM_SEZ_NRIP.iLength).trim();
			}
			return "";
		}

		String getQst() {
			if (row != null && row.length >= (GenericXmlToG30Xml.LIM_SEZ_QST.iStart+GenericXmlToG30Xml.LIM_SEZ_QST.iLength)) {
				return new String(row, GenericXmlToG30Xml.LIM_SEZ_QST.iStart, GenericXmlToG30Xml.LIM_SEZ_QST.iLength).trim();
			}
			return "";
		}
		
		String getHidden() {
			if (row != null && row.length >= (GenericXmlToG30Xml.LIM_SEZ_HIDDEN.iStart+GenericXmlToG30Xml.LIM_SEZ_HIDDEN.iLength)) {
				return new String(row, GenericXmlToG30Xml.LIM_SEZ_HIDDEN.iStart, GenericXmlToG30Xml.LIM_SEZ_HIDDEN.iLength);
			}
			return "";
		}
		boolean isHidden() {
			boolean vIsHidden = false;
			try {
				// A null row or a row too short to reach the index throws, and that is caught as
				// not hidden.
				vIsHidden = (row[GenericXmlToG30Xml.LIM_SEZ_HIDDEN.iStart] == 'H');
			} catch (Exception e) {
			}
			return vIsHidden;
		}
	}
