package Telbetix.smeui.uireportmodule;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.dom4j.Document;

import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * Sorgente dati di un report: le righe della griglia (matrice EXB) di un documento Loocup, dato
 * o restituito dalla funzione; ogni campo del report e' la colonna con lo stesso codice, convertita
 * nella classe del campo (Double per i numeri, con virgola o punto decimale; Date per le date
 * AAAAMMGG; altrimenti testo).
 */
public class ExbDataSource implements JRDataSource {

	private UIGridXmlObject iGrid = null;
	/**
	 * An empty array rather than null, so a missing document or grid gives zero records.
	 */
	private UIGridRow[] iRows = new UIGridRow[0];
	private int iIndex = -1;

	public ExbDataSource(Document aExbXmlDocument, UIGridColumn[] aColumnsAddedFromSetup) {
		load(aExbXmlDocument, aColumnsAddedFromSetup);
	}

	public ExbDataSource(UIFunInputStructure aExbFunction, UIGridColumn[] aColumnsAddedFromSetup) {
		load(aExbFunction != null ? UIXmlUtilities.buildDocumentFromXmlString(UIXmlProvider.readXml(aExbFunction)) : null, aColumnsAddedFromSetup);
	}

	/** Le colonne aggiunte dal setup (formule) sono calcolate su ogni riga della griglia. */
	private void load(Document aDocument, UIGridColumn[] aColumnsAddedFromSetup) {
		if (aDocument != null) {
			// Setup columns are added before the rows are taken, so every row carries their
			// computed values.
			iGrid = new UIGridXmlObject(aDocument, false, true);
			if (aColumnsAddedFromSetup != null && aColumnsAddedFromSetup.length > 0) {
				iGrid.addColumns(aColumnsAddedFromSetup);
			}
			if (iGrid.getRows() != null) {
				iRows = iGrid.getRows();
			}
		}
	}

	public int getRecordCount() {
		return iRows.length;
	}

	public boolean next() throws JRException {
		// The cursor starts at -1, so the first next() moves to row 0. Past the end, getFieldValue
		// returns null.
		iIndex++;
		return iIndex < iRows.length;
	}

	public Object getFieldValue(JRField aField) throws JRException {
		if (iIndex < 0 || iIndex >= iRows.length) {
			return null;
		}
		// An unknown field code, or a row shorter than the columns, gives null.
		int vCol = iGrid.getColumnIndexByCode(aField.getName());
		String[] vValues = iRows[iIndex].getValues();
		String vValue = vCol > -1 && vCol < vValues.length ? vValues[vCol] : null;
		if (vValue == null) {
			return null;
		}
		Class vClass = aField.getValueClass();
		try {
			if (Double.class.equals(vClass)) {
				return parseNumber(vValue);
			} else if (Date.class.equals(vClass)) {
				String vDate = vValue.trim();
				// Only the first 8 characters are parsed as yyyyMMdd, and shorter text gives null.
				// SimpleDateFormat is lenient by default, so out-of-range parts roll over instead
				// of failing.
				return vDate.length() < 8 ? null : new SimpleDateFormat("yyyyMMdd").parse(vDate.substring(0, 8));
			}
		} catch (Exception e) {
			// Parse failures, such as non-numeric text for a Double field, become a JRException
			// naming the field and the value.
			throw new JRException("Valore non valido per il campo " + aField.getName() + ": " + vValue, e);
		}
		// Any other field class receives the raw string.
		return vValue;
	}

	/**
	 * Numero da testo con separatori italiani o inglesi: l'ultimo tra ',' e '.' e' il separatore
	 * decimale, l'altro quello delle migliaia; null se il testo e' vuoto.
	 */
	static Double parseNumber(String aValue) {
		// Spaces are removed first, so "1 234,5" reads as 1234.5.
		String vNum = aValue.trim().replace(" ", "");
		if (vNum.length() == 0) {
			return null;
		}
		int vComma = vNum.lastIndexOf(',');
		int vDot = vNum.lastIndexOf('.');
		// Examples: "1.234,5" and "1,234.5" both give 1234.5. A lone comma is decimal, so "1,234"
		// gives 1.234. With dots only, the text is left unchanged, so "1.234.567" fails to parse.
		if (vComma > vDot) {
			vNum = vNum.replace(".", "").replace(',', '.');
		} else if (vDot > vComma && vComma > -1) {
			vNum = vNum.replace(",", "");
		}
		return Double.valueOf(vNum);
	}
}
