package Telbetix.smeui.uiform.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

public class EPubGeneratorTest {

	@Test
	public void texBecomesEpubWithMimetypeFirstAndTheText() throws Exception {
		File vEpub = File.createTempFile("libro", ".epub");
		vEpub.deleteOnExit();
		// \section must become h2 and \textbf must become b. The % comment and the preamble must
		// vanish, and \& and "<" must be escaped in the XHTML.
		String vTex = "\\documentclass{book}\\title{Manuale}\n\\begin{document}\n\\section{Introduzione}\n"
				+ "Testo in \\textbf{grassetto} % commento\n\nSecondo paragrafo con \\& e 5 < 6\n\\end{document}\n";
		new EPubGenerator().generateEpubFromTex(vTex, vEpub, null);

		ZipInputStream vZip = new ZipInputStream(new FileInputStream(vEpub));
		// EPUB requires mimetype to be the first zip entry, stored uncompressed, so readers can
		// identify the file.
		ZipEntry vFirst = vZip.getNextEntry();
		assertEquals("mimetype", vFirst.getName());
		assertEquals(ZipEntry.STORED, vFirst.getMethod());
		assertEquals("application/epub+zip", read(vZip));
		String vXhtml = null;
		String vOpf = null;
		// ZipInputStream is sequential, so each entry has to be read when it is reached.
		for (ZipEntry vE = vZip.getNextEntry(); vE != null; vE = vZip.getNextEntry()) {
			if (vE.getName().equals("OEBPS/text.xhtml")) {
				vXhtml = read(vZip);
			} else if (vE.getName().equals("OEBPS/content.opf")) {
				vOpf = read(vZip);
			}
		}
		vZip.close();
		assertTrue(vOpf, vOpf.contains("<dc:title>Manuale</dc:title>"));
		assertTrue(vXhtml, vXhtml.contains("<h2>Introduzione</h2>"));
		assertTrue(vXhtml, vXhtml.contains("<b>grassetto</b>"));
		assertTrue(vXhtml, vXhtml.contains("&amp; e 5 &lt; 6"));
		assertFalse(vXhtml, vXhtml.contains("commento"));
		assertFalse(vXhtml, vXhtml.contains("documentclass"));
	}

	private static String read(InputStream aIn) throws Exception {
		ByteArrayOutputStream vOut = new ByteArrayOutputStream();
		byte[] vBuf = new byte[4096];
		int vLen;
		// read returns -1 at the end of the entry, and it never returns 0 for a non-empty buffer,
		// so "> 0" ends the loop only at the end.
		while ((vLen = aIn.read(vBuf)) > 0) {
			vOut.write(vBuf, 0, vLen);
		}
		return vOut.toString("UTF-8");
	}
}
