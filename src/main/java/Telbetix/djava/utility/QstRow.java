package Telbetix.djava.utility;

/**
 * Parses one fixed-width question row; the column limits come from the LIM_DOM_* pairs of
 * GenericXmlToG30Xml, taken as offset a and length b.
 */
class QstRow {
		char[] row = null;
		/**
		 * Last column of the code read by getCodice; -1 before that call or when no code was
		 * found.
		 */
		int iEndCodice = -1;

		QstRow(String aRow) {
			if (aRow != null) {
				row = aRow.toCharArray();
			}
		}

		/** Reads up to the first blank or up to a+b of LIM_DOM_NAME, skipping leading dots. */
		String getCodice() {
			StringBuffer vCodice = new StringBuffer();
			if (row != null && row.length > 0) {
				int i = 0;
				// Leading dots are skipped and are not part of the code.
				while (i < row.length && row[i] == '.')
					i++;
				// The limit is an absolute column. Example: with start 0 and length 10, the row
				// "..AB12 Desc" gives the code AB12 and sets iEndCodice to 5.
				for (; i < row.length && i < GenericXmlToG30Xml.LIM_DOM_NAME.iStart+GenericXmlToG30Xml.LIM_DOM_NAME.iLength && row[i] != ' '; i++) {
					iEndCodice = i;
					vCodice.append(row[i]);
				}
			}
			return vCodice.toString();
		}

		/**
		 * Text after the code inside LIM_DOM_NAME, up to two consecutive blanks; the code when
		 * there is none. getCodice must have run first.
		 */
		String getDescrizione() {
			StringBuffer vDesc = new StringBuffer();
			int vEnd = GenericXmlToG30Xml.LIM_DOM_NAME.iStart+GenericXmlToG30Xml.LIM_DOM_NAME.iLength;
			// If getCodice has not run, iEndCodice is -1 and no description is parsed.
			if (row != null && row.length > iEndCodice && iEndCodice > -1) {
				boolean vFoundDesc = false;
				for (int i = iEndCodice + 1; i < row.length && i < vEnd; i++) {
					// Blanks between the code and the description are skipped.
					if (row[i] == ' ' && !vFoundDesc) {
						continue;
					}
					vFoundDesc = true;
					// Two blanks in a row, or a blank in the last column, end the description;
					// single blanks inside it are kept.
					if (((i + 1) < row.length && row[i] == ' ' && row[i + 1] == ' ') || ((i + 1) == row.length && row[i] == ' ')) {
						break;
					}
					vDesc.append(row[i]);
				}
			}
			if (vDesc.length() == 0) {
				// With no description the code is returned, so such rows show the code twice.
				return getCodice();
			}
			return vDesc.toString().trim();
		}

		/** Columns of the limit, right-trimmed; shorter rows give what is there. */
		String get(StrLimit aLimit) {
			return get(aLimit, false);
		}

		/** As get(StrLimit); with aToFirstBlank the value ends at its first blank. */
		String get(StrLimit aLimit, boolean aToFirstBlank) {
			// A null row, or a row that ends before the start column, gives an empty value.
			if (row == null || row.length <= aLimit.iStart) {
				return "";
			}
			StringBuffer vStr = new StringBuffer();
			for (int i = aLimit.iStart; i < row.length && i < aLimit.iStart + aLimit.iLength; i++) {
				if (aToFirstBlank && row[i] == ' ')
					break;
				vStr.append(row[i]);
			}
			int vLen = vStr.length();
			// Only trailing blanks are cut; leading blanks inside the field are kept.
			while (vLen > 0 && vStr.charAt(vLen - 1) == ' ')
				vLen--;
			return vStr.substring(0, vLen);
		}

		boolean isMultipla() {
			return "M".equals(get(GenericXmlToG30Xml.LIM_DOM_MULT));
		}

		/** "1" for a mandatory question ("O"), else "". */
		String isMandatory() {
			return "O".equals(get(GenericXmlToG30Xml.LIM_DOM_OBB)) ? "1" : "";
		}

		String getFieldControlMode() {
			return get(GenericXmlToG30Xml.LIM_DOM_ALTRO);
		}

		/** "" for a hidden question ("H"), else "1". */
		String isVisible() {
			return "H".equals(get(GenericXmlToG30Xml.LIM_DOM_HIDDEN)) ? "" : "1";
		}

		String getDomOgg() {
			return get(GenericXmlToG30Xml.LIM_DOM_OGG);
		}

		String getLength() {
			// trim also drops the leading blanks that get keeps.
			return get(GenericXmlToG30Xml.LIM_DOM_RISP_LUNG).trim();
		}
	}
