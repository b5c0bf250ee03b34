package Telbetix.smeui.uidbmigration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class UIDBMigrationUtilityTest {

	@Test
	public void guessesTheSeparatorOfACsvFile() throws Exception {
		// Every line holds exactly two semicolons, which makes ";" the consistent separator.
		assertEquals(";", guessSeparator("COD;DES;QTA\nA1;Primo;10\nA2;Secondo;20\nA3;Terzo;30\n"));
	}

	@Test
	public void guessesTheCommaWhenAQuotedFieldHoldsOne() throws Exception {
		// The comma inside the quoted "Rossi, Spa" must not throw the guess off the comma.
		assertEquals(",", guessSeparator("COD,DES,QTA\nA1,\"Rossi, Spa\",10\nA2,Bianchi,20\n"));
	}

	/** The separator that indovinaSeparatore guesses for a csv file holding aContent. */
	private static String guessSeparator(String aContent) throws Exception {
		File vFile = File.createTempFile("dbm", ".csv");
		vFile.deleteOnExit();
		Files.write(vFile.toPath(), aContent.getBytes(StandardCharsets.UTF_8));
		return UIDBMigrationUtility.indovinaSeparatore(vFile.getAbsolutePath());
	}

	@Test
	public void destinationTableNameIsCutToEightCharactersKeepingTheNumber() {
		// Five letters plus "_03" gives eight characters, and the trailing 3 is kept as a
		// two-digit number.
		assertEquals("CLIEN_03", UIDBMigrationUtility.normalizeDestTableName("clienti.anagrafica-3"));
		// A leading digit is replaced by A, not prefixed, so "123" becomes "A23".
		assertEquals("A23", UIDBMigrationUtility.normalizeDestTableName("123"));
		// The leading underscore is dropped and the name is upper-cased.
		assertEquals("ORDINI", UIDBMigrationUtility.normalizeDestTableName("_ordini"));
	}

	@Test
	public void onlySelectFromTextIsAQuery() {
		assertTrue(UIDBMigrationUtility.isQuery("select a from b"));
		// A bare table name is not a query.
		assertFalse(UIDBMigrationUtility.isQuery("CLIENTI"));
	}
}
