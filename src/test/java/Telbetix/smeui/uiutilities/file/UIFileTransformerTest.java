package Telbetix.smeui.uiutilities.file;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Trasformazione CSV -> XLS -> CSV.
 */
public class UIFileTransformerTest {

	@Test
	public void csvSurvivesAnExcelRoundTrip() throws Exception {
		File vDir = Files.createTempDirectory("trasf").toFile();
		File vCsv = new File(vDir, "in.csv");
		Files.write(vCsv.toPath(), Arrays.asList("COD;DESC;", "A1;Prima riga;x", ";vuoto;"), StandardCharsets.UTF_8);
		File vXls = new File(vDir, "out.xls");
		File vBack = new File(vDir, "back.csv");
		UIFileTransformer.transform(vCsv.getAbsolutePath(), vXls.getAbsolutePath());
		UIFileTransformer.transform(vXls.getAbsolutePath(), vBack.getAbsolutePath());
		List<String> vLines = Files.readAllLines(vBack.toPath(), StandardCharsets.UTF_8);
		assertEquals(Arrays.asList("COD;DESC;", "A1;Prima riga;x", ";vuoto;"), vLines);
	}

	@Test(expected = RuntimeException.class)
	public void unknownConversionIsRefused() {
		UIFileTransformer.transform("a.pdf", "b.csv");
	}
}
