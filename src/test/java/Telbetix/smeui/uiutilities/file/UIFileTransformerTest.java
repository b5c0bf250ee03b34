package Telbetix.smeui.uiutilities.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uimainmodule.InternalServiceClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Trasformazione dei file (JA_00_40).
 */
public class UIFileTransformerTest {

	@Test
	public void csvSurvivesAnExcelRoundTrip() throws Exception {
		File vDir = Files.createTempDirectory("trasf").toFile();
		File vCsv = new File(vDir, "in.csv");
		// The header ends with an empty cell, and the last row has empty first and last cells. All
		// must come back identical, so empty cells are neither dropped nor merged.
		Files.write(vCsv.toPath(), Arrays.asList("COD;DESC;", "A1;Prima riga;x", ";vuoto;"), StandardCharsets.UTF_8);
		File vXls = new File(vDir, "out.xls");
		File vBack = new File(vDir, "back.csv");
		// The conversion is chosen from the two file extensions: csv to xls, then back.
		UIFileTransformer.transform(vCsv.getAbsolutePath(), vXls.getAbsolutePath());
		UIFileTransformer.transform(vXls.getAbsolutePath(), vBack.getAbsolutePath());
		List<String> vLines = Files.readAllLines(vBack.toPath(), StandardCharsets.UTF_8);
		assertEquals(Arrays.asList("COD;DESC;", "A1;Prima riga;x", ";vuoto;"), vLines);
	}

	/** JA_00_40 FIL.TRA: the grid file to XLSX and on to CSV, as the service is called. */
	@Test
	public void serviceTurnsAGridIntoExcelAndCsv() throws Exception {
		File vDir = Files.createTempDirectory("trasf").toFile();
		File vXlsx = new File(vDir, "clienti.xlsx");
		File vCsv = new File(vDir, "clienti.csv");
		// The grid file path is relative to the working directory, so the test must run from the
		// project root.
		String vXml = InternalServiceClient.run("F(EXB;JA_00_40;FIL.TRA) 1(J1;PATHFILE;" + new File("stubs/host/data/files/clienti.xml").getAbsolutePath()
				+ ") 2(J1;PATHFILE;" + vXlsx.getAbsolutePath() + ")");
		// The answer reports the file produced in its Fld attribute.
		assertTrue(vXml, vXml.contains("Fld=\"" + vXlsx.getAbsolutePath() + "\""));
		InternalServiceClient.run("F(EXB;JA_00_40;FIL.TRA) 1(J1;PATHFILE;" + vXlsx.getAbsolutePath() + ") 2(J1;PATHFILE;" + vCsv.getAbsolutePath() + ")");
		List<String> vLines = Files.readAllLines(vCsv.toPath(), StandardCharsets.UTF_8);
		// The header keeps the grid's column codes, and the data rows follow in grid order.
		assertEquals("CODICE;NOME;CITTA;FIDO", vLines.get(0));
		assertEquals("C003;Verdi Snc;Bergamo;1200", vLines.get(3));
	}

	@Test
	public void unknownConversionIsAnErrorAnswer() {
		String vXml = InternalServiceClient.run("F(EXB;JA_00_40;FIL.TRA) 1(J1;PATHFILE;a.pdf) 2(J1;PATHFILE;b.csv)");
		// An unsupported pair of extensions is answered with an error message, not thrown. The '>'
		// is escaped inside the XML answer.
		assertTrue(vXml, vXml.contains("Errore trasformazione file") && vXml.contains("pdf -&gt; csv non gestita"));
	}
}
