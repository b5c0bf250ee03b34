package Telbetix.smeui.uireportmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

import net.sf.jasperreports.engine.design.JRDesignField;

import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;

public class ExbDataSourceTest {

	/**
	 * A report field needs only a name and a value class. The class decides how the grid text is
	 * converted.
	 */
	private static JRDesignField field(String aName, Class aClass) {
		JRDesignField vField = new JRDesignField();
		vField.setName(aName);
		vField.setValueClass(aClass);
		return vField;
	}

	@Test
	public void gridRowsFeedTheReportFieldsInTheirClasses() throws Exception {
		// Ogg is empty, so the conversion follows only the class the report field asks for.
		Document vDoc = DocumentHelper.parseText("<UiTelbetix><Griglia>"
				+ "<Colonna Cod=\"NOME\" Txt=\"Nome\" Lun=\"20\" Ogg=\"\"/>"
				+ "<Colonna Cod=\"IMP\" Txt=\"Importo\" Lun=\"10\" Ogg=\"\"/>"
				+ "<Colonna Cod=\"DATA\" Txt=\"Data\" Lun=\"8\" Ogg=\"\"/>"
				+ "</Griglia><Righe>"
				+ "<Riga Fld=\"Rossi|1.234,5|20240315\"/>"
				+ "<Riga Fld=\"Bianchi||\"/>"
				+ "</Righe></UiTelbetix>");
		// null means no formula columns.
		ExbDataSource vSource = new ExbDataSource(vDoc, null);
		assertEquals(2, vSource.getRecordCount());

		assertTrue(vSource.next());
		assertEquals("Rossi", vSource.getFieldValue(field("NOME", String.class)));
		// "1.234,5" uses dot thousands and a decimal comma, giving 1234.5.
		assertEquals(1234.5, (Double) vSource.getFieldValue(field("IMP", Double.class)), 0.0001);
		Calendar vCal = Calendar.getInstance();
		// "20240315" is read as year, month, day, giving 15 March 2024.
		vCal.setTime((Date) vSource.getFieldValue(field("DATA", Date.class)));
		assertEquals(2024, vCal.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, vCal.get(Calendar.MONTH));
		assertEquals(15, vCal.get(Calendar.DAY_OF_MONTH));

		assertTrue(vSource.next());
		assertNull(vSource.getFieldValue(field("IMP", Double.class)));
		assertNull(vSource.getFieldValue(field("DATA", Date.class)));
		// next answers false after the last row.
		assertFalse(vSource.next());
	}

	@Test
	public void numbersReadWithEitherDecimalSeparator() {
		// Both separator styles give the same value, surrounding spaces are ignored, and a blank
		// string gives null, not 0.
		assertEquals(1234.5, ExbDataSource.parseNumber("1.234,5"), 0.0001);
		assertEquals(1234.5, ExbDataSource.parseNumber("1,234.5"), 0.0001);
		assertEquals(-12.25, ExbDataSource.parseNumber(" -12,25 "), 0.0001);
		assertNull(ExbDataSource.parseNumber("  "));
	}

	@Test
	public void formulaColumnsFromTheSetupAreComputedOnEveryRow() throws Exception {
		Document vDoc = DocumentHelper.parseText("<UiTelbetix><Griglia>"
				+ "<Colonna Cod=\"IMP\" Txt=\"Importo\" Lun=\"10\" Ogg=\"NR\"/>"
				+ "</Griglia><Righe><Riga Fld=\"3\"/></Righe></UiTelbetix>");
		// A formula column from the setup refers to grid columns by code in brackets. [IMP]*2 on a
		// row with 3 gives 6.
		UIGridColumn vDouble = new UIGridColumn("DOPPIO", "Doppio", "", "10;0", "O", "NR", "", "");
		vDouble.setFormula("[IMP]*2");
		ExbDataSource vSource = new ExbDataSource(vDoc, new UIGridColumn[] { vDouble });
		assertTrue(vSource.next());
		assertEquals(6.0, (Double) vSource.getFieldValue(field("DOPPIO", Double.class)), 0.0001);
	}
}
