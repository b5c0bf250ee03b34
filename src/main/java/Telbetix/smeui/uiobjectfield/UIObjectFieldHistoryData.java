/*
 * Keeps a history of values entered per field and serves them back as suggestions that match a
 * prefix. The history lives in this Hashtable under a key built from type and parameter, and each
 * entry is a Vector of strings with the newest value at the front. saveValue adds to that Vector.
 * loadValues filters it by prefix, keeps at most MAX_DEPTH matches and sorts them. loadValuesAsXML
 * turns those results into three-column grid XML.
 */
package Telbetix.smeui.uiobjectfield;

import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class UIObjectFieldHistoryData extends Hashtable {

	/**
	 * Upper limit on suggestions per lookup: countValues stops counting at this many matches, so
	 * loadValues returns at most the 15 newest matching entries.
	 */
	int MAX_DEPTH = 15;

	UIObjectFieldHistoryData() {
	}

	public void saveValue(String aTipo, String aParametro, String aValore) {
		String vKey = buildKey(aTipo, aParametro);
		// For numeric types, values that StringUtility.isNullNumber flags are never recorded.
		// Other values are stored right-trimmed, so "abc " and "abc" count as one entry.
		boolean vIsNumeric = TelbetixUtility.isNumericObject(aTipo);
		if (vIsNumeric && StringUtility.isNullNumber(aValore))
			return;
		Vector vVector = (Vector) get(vKey);
		if (vIsNumeric) {
			// A duplicate is skipped rather than moved to the front, so a repeated value keeps its
			// older position in the history.
			if (vVector != null) {
				if (!vVector.contains(aValore))
					vVector.insertElementAt(aValore, 0);
			} else {
				vVector = new Vector();
				vVector.insertElementAt(aValore, 0);
				put(vKey, vVector);
			}
		} else {
			if (vVector != null) {
				if (!vVector.contains(StringUtility.rightTrim(aValore)))
					vVector.insertElementAt(StringUtility.rightTrim(aValore), 0);
			} else {
				vVector = new Vector();
				vVector.insertElementAt(StringUtility.rightTrim(aValore), 0);
				put(vKey, vVector);
			}
		}
	}

	public String[] loadValues(String aTipo, String aParametro, String aValue) {
		String vKey = buildKey(aTipo, aParametro);
		Vector vVector = (Vector) get(vKey);
		if (vVector != null) {
			if (TelbetixUtility.isNumericObject(aTipo)) {
				try {
					// A numeric lookup value that parses to zero becomes an empty prefix, which
					// matches every stored entry. A value that cannot be parsed is used as typed.
					if (Double.parseDouble(aValue) == 0)
						aValue = "";
				} catch (Exception e) {
				}
			}
			// Counting first sizes the result array exactly; countValues uses the same prefix test
			// as the loop below, so the two agree.
			int vNumValues = countValues(vVector, aValue);
			if (vNumValues == 0)
				return new String[0];
			String[] vResult = new String[vNumValues];
			int vElCounter = 0;
			Enumeration vEnum = vVector.elements();
			while (vEnum.hasMoreElements()) {
				String vItem = (String) vEnum.nextElement();
				if (StringUtility.indexOf(vItem, aValue) == 0) {
					vResult[vElCounter] = vItem;
					vElCounter++;
					if (vElCounter == vNumValues)
						break;
				}
			}
			// Sorting drops the newest-first order after the cap has picked the entries. Example:
			// history ["300","15","120"] with prefix "1" gives ["120","15"].
			Arrays.sort(vResult);
			return vResult;
		}
		return new String[0];
	}

	public String loadValuesAsXML(String aTipo, String aParametro, String aCodice, UIFunInputStructure aFunInput) {

		UIGridColumn[] vColumns = new UIGridColumn[3];
		vColumns[0] = new UIGridColumn("TIPO", LangManager.getMessage("LAB.0025"), "", "2", "H", "OGOG", "", "");
		vColumns[1] = new UIGridColumn("PARAMETRO", LangManager.getMessage("LAB.0027"), "", "10", "H", "OG[TIPO]", "",
				"");
		vColumns[2] = new UIGridColumn("CODICE", LangManager.getMessage("LAB.0024"), "", "15", "", "", "", "");

		// Values come from the shared instance returned by
		// UIObjectField.getObjectFieldHistoryData, not necessarily from this object.
		String[] vReadValues = UIObjectField.getObjectFieldHistoryData().loadValues(aTipo, aParametro, aCodice);
		UIGridRow[] vRows = new UIGridRow[vReadValues.length];
		for (int vI = 0; vI < vRows.length; vI++) {
			String[] vValues = new String[3];
			vValues[0] = aTipo;
			vValues[1] = aParametro;
			vValues[2] = vReadValues[vI];
			vRows[vI] = new UIGridRow(vValues[0], vValues[1], vValues[2], vValues);
		}
		UIGridXmlObject vTableObj = new UIGridXmlObject(vColumns, vRows, false);
		return vTableObj.getXml("History values", (aFunInput != null ? aFunInput.toString() : ""), "", "");

	}

	/**
	 * A null part becomes "NULL", and both parts are trimmed before they are joined; for example
	 * ("  AB ", null) gives "ABNULL".
	 */
	private String buildKey(String aTipo, String aParametro) {
		if (aTipo == null)
			aTipo = "NULL";
		if (aParametro == null)
			aParametro = "NULL";
		return aTipo.trim() + aParametro.trim();
	}

	private int countValues(Vector aVector, String aValue) {
		int vResult = 0;
		Enumeration vEnum = aVector.elements();
		while (vEnum.hasMoreElements()) {
			String vItem = (String) vEnum.nextElement();
			if (StringUtility.indexOf(vItem, aValue) == 0) {
				vResult++;
				if (vResult == MAX_DEPTH)
					break;
			}
		}
		return vResult;
	}

}
