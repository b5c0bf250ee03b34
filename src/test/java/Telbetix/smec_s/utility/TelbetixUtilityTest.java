package Telbetix.smec_s.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class TelbetixUtilityTest {

	/** Numeric answers travel to the AS/400 as fixed-length digits with implied decimals. */
	@Test
	public void numericCodeRoundTrip() {
		// The decimals are implied: 12.5 with two decimals in six digits is 001250.
		assertEquals("001250", TelbetixUtility.doubleToCode(Double.valueOf(12.5), 6, 2, true));
		assertEquals(Double.valueOf(12.5), TelbetixUtility.codeToDouble("001250", 6, 2, true));
		// With false, a comma as decimal point and a trailing minus are accepted.
		assertEquals(Double.valueOf(-3.25), TelbetixUtility.codeToDouble("3,25-", 6, 2, false));
		// A non-digit gives null instead of an exception.
		assertNull(TelbetixUtility.codeToDouble("12A", 6, 2, true));
	}

	@Test
	public void typeParameterSplit() {
		// The type is split at '*' into type and format; enclosing brackets are removed first.
		assertEquals("D8", TelbetixUtility.getTipoParametroAsVariable("D8*YYMD")[0]);
		assertEquals("*YYMD", TelbetixUtility.getTipoParametroAsVariable("[D8*YYMD]")[1]);
		assertTrue(TelbetixUtility.isVariable("[*ENV]"));
		// Empty brackets do not make a variable.
		assertFalse(TelbetixUtility.isVariable("[]"));
		assertTrue(TelbetixUtility.isPathFileObject("J1", "PATHFILE"));
		assertTrue(TelbetixUtility.isColorGraphicObject("J1COL"));
	}

	/** Objects checked without the server: numbers must fit length and decimals, dates must exist. */
	@Test
	public void localObjectChecks() {
		// "123,45" fits 5 digits with 2 decimals; "1234,5" needs four integer digits where only
		// three are left.
		assertTrue(TelbetixUtility.isValidObject(null, "NR", "", "123,45", 5, 2, 0).isValidObject());
		assertFalse(TelbetixUtility.isValidObject(null, "NR", "", "1234,5", 5, 2, 0).isValidObject());
		// The *YYMD date check rejects days that do not exist, such as February 30.
		assertFalse(TelbetixUtility.isValidObject(null, "D8", "*YYMD", "20230230", 8, 0, 0).isValidObject());
		// The value *NOCHECK passes the date check.
		assertTrue(TelbetixUtility.isValidObject(null, "D8", "*YYMD", "*NOCHECK", 8, 0, "*").isValidObject());
	}

	/** File and folder objects are checked on the local disk, never on the server. */
	@Test
	public void pathObjectsExistOnDisk() throws Exception {
		java.io.File vFile = java.io.File.createTempFile("cutest", ".csv");
		vFile.deleteOnExit();
		assertTrue(TelbetixUtility.existObject(null, "J1", "PATHFILE", vFile.getAbsolutePath()));
		assertFalse(TelbetixUtility.existObject(null, "J1", "PATHDIR", vFile.getAbsolutePath()));
		assertFalse(TelbetixUtility.existObject(null, "J1", "PATHFILE", vFile.getAbsolutePath() + ".none", -1, -1, 4));
		// A missing path is still accepted by isValidObject with these arguments, while
		// existObject reports it absent.
		assertTrue(TelbetixUtility.isValidObject(null, "J1", "PATHFILE", vFile.getAbsolutePath() + ".none", -1, -1, 0).isValidObject());
	}

	@Test
	public void dateAndHourCodes() {
		// Calendar months count from 0; DECEMBER is the twelfth month.
		Calendar vCal = new GregorianCalendar(2023, Calendar.DECEMBER, 25, 14, 30, 5);
		assertEquals("20231225", TelbetixUtility.dateToCode(vCal, "*YYMD"));
		assertEquals("25122023", TelbetixFormatUtility.dateToCode(vCal, "D8", "*DMYY"));
		// With "I1" and "2" the hour code is HHmmss.
		assertEquals("143005", TelbetixUtility.dateToHourCode(vCal, "I1", "2"));
		Date vDate = TelbetixUtility.codeToDate("D8", "*YYMD", "20231225");
		// With bars the date comes out as dd/MM/yyyy whatever the format argument.
		assertEquals("25/12/2023", TelbetixFormatUtility.dateToCodeWithBars(vDate, "D8", "*YYMD"));
		// A seven-digit *YYMD code gives null.
		assertNull(TelbetixUtility.codeToDate("D8", "*YYMD", "2023122"));
	}
}
