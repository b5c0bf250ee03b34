package Telbetix.smec_s.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;

import org.junit.Test;

public class NetBaseObjectTest {

	/** Business object with one field of each type, as the server lays them out in JACD2. */
	static class SampleBO extends NetBaseObject {
		/**
		 * Response data is read by position in this order, with these widths: 5+4+6+1+14+8 = 38
		 * characters.
		 */
		NetDataField[] iFields = {
				new NetDataField("Codice", NetDataField.STRING, 5, 0),
				new NetDataField("Numero", NetDataField.INTEGER, 4, 0),
				new NetDataField("Importo", NetDataField.FLOAT, 6, 2),
				new NetDataField("Flag", NetDataField.BOOLEAN, 1, 0),
				new NetDataField("Istante", NetDataField.DATETIME, 14, 0),
				new NetDataField("Data", NetDataField.DATE, 8, 0) };

		public NetDataField[] getAllInputDataFields() {
			return null;
		}

		public NetDataField[] getAllResponseDataFields() {
			return iFields;
		}
	}

	private static String[] response(String aReceipt, String aData) {
		// The response array has nine entries: index 7 is the receipt, index 8 the field data.
		return new String[] { "", "", "", "", "", "", "", aReceipt, aData };
	}

	@Test
	public void processResponseDecodesEveryFieldType() throws Exception {
		SampleBO vBO = new SampleBO();
		// Split by width: "AB   " | "0042" | "001250" (two implied decimals, 12.50) | "1" |
		// "20240315143005" | "20231231".
		vBO.processResponse(response("OK", "AB   0042001250120240315143005" + "20231231"));

		assertEquals("OK", vBO.getRicevutaRitorno());
		assertEquals("AB   ", vBO.getResponseDataField("Codice").getValue());
		assertEquals(Integer.valueOf(42), vBO.getResponseDataField("Numero").getValue());
		assertEquals(12.50, ((Double) vBO.getResponseDataField("Importo").getValue()).doubleValue(), 0.0001);
		assertEquals(Boolean.TRUE, vBO.getResponseDataField("Flag").getValue());
		NetTimeStamp vTs = (NetTimeStamp) vBO.getResponseDataField("Istante").getValue();
		assertEquals(2024, vTs.get(Calendar.YEAR));
		// Calendar months count from 0, so MARCH is 2.
		assertEquals(Calendar.MARCH, vTs.get(Calendar.MONTH));
		assertEquals(15, vTs.get(Calendar.DAY_OF_MONTH));
		assertEquals(14, vTs.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, vTs.get(Calendar.SECOND));
		NetDateStamp vDate = (NetDateStamp) vBO.getResponseDataField("Data").getValue();
		assertEquals(Calendar.DECEMBER, vDate.get(Calendar.MONTH));
		assertEquals(31, vDate.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void emptyResponseGivesDefaults() throws Exception {
		SampleBO vBO = new SampleBO();
		// Empty field data gives defaults ("", 0, FALSE) instead of an exception.
		vBO.processResponse(response("", ""));
		assertEquals("", vBO.getResponseDataField("Codice").getValue());
		assertEquals(Integer.valueOf(0), vBO.getResponseDataField("Numero").getValue());
		assertEquals(Boolean.FALSE, vBO.getResponseDataField("Flag").getValue());
	}

	@Test
	public void badNumbersBecomeZeroOrFalse() throws Exception {
		SampleBO vBO = new SampleBO();
		// Non-numeric text in the number fields gives 0, and a flag other than "1" gives false.
		vBO.processResponse(response("", "XXXXX12x4abcdefZ" + "00000000000000" + "00000000"));
		assertEquals(Integer.valueOf(0), vBO.getResponseDataField("Numero").getValue());
		assertEquals(0.0, ((Double) vBO.getResponseDataField("Importo").getValue()).doubleValue(), 0.0);
		assertFalse((Boolean) vBO.getResponseDataField("Flag").getValue());
	}

	@Test
	public void unknownFieldIsReported() {
		try {
			new SampleBO().getResponseDataField("Nessuno");
			fail("NetDataFieldException expected");
		} catch (NetDataFieldException exc) {
			// An unknown field name is reported with error code 3.
			assertEquals(3, exc.getErrorCode());
		}
	}

	@Test(expected = RuntimeException.class)
	public void responseWithWrongParameterCountIsRejected() {
		// A two-entry array is rejected with a runtime exception instead of being read partially.
		new SampleBO().processResponse(new String[] { "", "" });
	}

	@Test
	public void parametersHaveTheFixedWidths() {
		SampleBO vBO = new SampleBO();
		vBO.setTipoMessaggio("JA");
		vBO.setMessaggio("DATOGG");
		vBO.setTipo1("AR");
		String[] vParams = vBO.prepareParameters();
		assertEquals(NetBaseObject.NUMERO_PARAMETRI, vParams.length);
		// The message type is padded with spaces to 10 characters.
		assertEquals("JA        ", vParams[0]);
		assertEquals(NetBaseObject.LUN_CONDIZIONI_INPUT, vParams[6].length());
		assertEquals(NetBaseObject.LUN_RICEVUTA_RITORNO, vParams[7].length());
		assertEquals(NetBaseObject.LUN_JACD2, vParams[8].length());
		// toString joins the values with commas, without the padding, and begins with an empty
		// first value.
		assertTrue(vBO.toString().startsWith(",JA,DATOGG"));
	}
}
