package Telbetix.smec_s.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class DateTimeUtilityTest {

	/** Today's date as the installed-programs list builds its D8*YYMD column. */
	@Test
	public void todayInTheFormatsTheCallersRearrange() {
		// The expected value is taken from the clock, so a run that crosses midnight between these
		// lines can fail.
		String vToday = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertEquals(vToday, DateTimeUtility.convertiDMYYToYYMD(DateTimeUtility.getDataOdierna(false, "")));
		String vDMY = DateTimeUtility.getDataOdierna(false);
		// getDataOdierna(false) gives day, month and year at indices 0, 3 and 6, with
		// single-character separators between them.
		assertEquals(vToday, vDMY.substring(6) + vDMY.substring(3, 5) + vDMY.substring(0, 2));
		// With true and "-", the text starts with the date as yyyy-MM-dd.
		assertEquals(vToday.substring(0, 4) + "-" + vToday.substring(4, 6) + "-" + vToday.substring(6), DateTimeUtility.getDataOra(true, "-").substring(0, 10));
	}

	@Test
	public void guessesCommonDateFormats() throws Exception {
		Date vExpected = new SimpleDateFormat("yyyyMMdd").parse("20240229");
		assertEquals(vExpected, DateTimeUtility.indovinaData("29/02/2024"));
		assertEquals(vExpected, DateTimeUtility.indovinaData("2024-02-29"));
		assertEquals(vExpected, DateTimeUtility.indovinaData("20240229"));
		// February 30 is rejected with null instead of rolling over into March.
		assertNull(DateTimeUtility.indovinaData("30/02/2024"));
	}
}
