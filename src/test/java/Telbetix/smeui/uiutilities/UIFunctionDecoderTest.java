package Telbetix.smeui.uiutilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Decodifica di una funzione con i riferimenti tra parentesi quadre ai valori. */
public class UIFunctionDecoderTest {

	/** Un'ora tra quadre ha un solo ':' e non e' un intervallo: la funzione resta com'e'. */
	@Test
	public void bracketedTimeInAParameterIsKeptAsItIs() {
		// A bracketed value with a single ':' is not a range, so the method and the parameter
		// decode exactly as written.
		UIFunctionDecoder vDec = new UIFunctionDecoder("F(EXB;JA_00_31;STR.T64) P(VAL(ore [10:30]))");
		assertEquals("STR.T64", vDec.getFunInput().getMetodo());
		assertEquals("ore [10:30]", vDec.getFunInput().getParamValue("VAL"));
	}
}
