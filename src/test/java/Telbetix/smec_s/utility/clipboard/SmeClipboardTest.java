package Telbetix.smec_s.utility.clipboard;

import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uimainmodule.InternalServiceClient;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Servizio della clipboard (JA_00_42): un file messo nella clipboard (SET.CLP) si rilegge come
 * elenco dei file (GET.CLP).
 */
public class SmeClipboardTest {

	/**
	 * A single-file entry with content is set, then GET.CLP must list it back by name and absolute
	 * path.
	 */
	@Test
	public void singleFileSetIsListedBack() throws Exception {
		File vFile = File.createTempFile("clip42", ".txt");
		Files.write(vFile.toPath(), "prova".getBytes());
		// CliTyp 3 carries one file path in CliVal; the file is written first so that it exists
		// with data when set.
		InternalServiceClient.run("F(INT;JA_00_42;SET.CLP) INPUT(CliTyp(3) CliVal(" + vFile.getAbsolutePath() + "))");
		String vXml = InternalServiceClient.run("F(INT;JA_00_42;GET.CLP)");
		// The entry is matched as name, "|" and absolute path at the start of an Fld attribute, so
		// any change in that order or separator fails here.
		assertTrue(vXml, vXml != null && vXml.contains("Fld=\"" + vFile.getName() + "|" + vFile.getAbsolutePath()));
	}

	/** A file list is kept as the paths joined with "; ", as GET.CLP gives it. */
	@Test
	public void fileListSetIsListedBack() throws Exception {
		File vFirst = File.createTempFile("clip42a", ".txt");
		File vSecond = File.createTempFile("clip42b", ".txt");
		// CliTyp 2 carries a list of paths joined with "; ".
		InternalServiceClient.run("F(INT;JA_00_42;SET.CLP) INPUT(CliTyp(2) CliVal(" + vFirst.getAbsolutePath() + "; " + vSecond.getAbsolutePath() + "))");
		String vXml = InternalServiceClient.run("F(INT;JA_00_42;GET.CLP)");
		// The second path must come out of the "; " split whole, with no leading blank left before
		// it.
		assertTrue(vXml, vXml != null && vXml.contains("Fld=\"" + vSecond.getName() + "|" + vSecond.getAbsolutePath()));
	}
}
