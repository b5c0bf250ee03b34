package Telbetix.smec_s.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.ParseException;

import org.junit.Test;

public class NumberUtilsTest {

	/** Answers may be typed with either separator; the rightmost one is the decimal point. */
	@Test
	public void parseAcceptsBothSeparators() throws ParseException {
		assertEquals(Double.valueOf(3.5), NumberUtils.parse("3,5", ".", ","));
		assertEquals(Double.valueOf(1234.5), NumberUtils.parse("1.234,5", ".", ","));
		assertEquals(Double.valueOf(1234.5), NumberUtils.parse("1,234.5", ".", ","));
		// A trailing minus makes the value negative.
		assertEquals(Double.valueOf(-7), NumberUtils.parse("7-", ".", ","));
	}

	@Test(expected = ParseException.class)
	public void parseRejectsTwoDecimalPoints() throws ParseException {
		// When the rightmost separator is a comma, a second comma cannot be a thousands separator,
		// so the text is rejected.
		NumberUtils.parse("1,2,3", ".", ",");
	}

	@Test
	public void numberMustFitDigitsAndDecimals() {
		// The 5 digits include the 2 decimals, so 999.99 is the largest fit; 1000 needs four
		// integer digits and 1.234 three decimals.
		assertTrue(NumberUtils.isValidNumber(Double.valueOf(999.99), 5, 2));
		assertFalse(NumberUtils.isValidNumber(Double.valueOf(1000), 5, 2));
		assertFalse(NumberUtils.isValidNumber(Double.valueOf(1.234), 5, 2));
		// The sign does not count as a digit.
		assertTrue(NumberUtils.isValidNumber(Double.valueOf(-0.5), 1, 1));
		// Text that is not a number gives the default.
		assertEquals(14, NumberUtils.stringToInt(" x ", 14));
	}
}
