package Telbetix.smedg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

public class RTFGeneratorTest {

	/** SK con overlay di pagina (immagine) e righe ROW in Helvetica e Times: l'RTF porta immagine, font e testo. */
	@Test
	public void skFileBecomesRtfWithOverlayFontsAndRows() throws Exception {
		File vLogo = File.createTempFile("logo", ".png");
		vLogo.deleteOnExit();
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", vLogo);
		File vSk = File.createTempFile("bolla", ".sk");
		File vRtf = File.createTempFile("bolla", ".rtf");
		vRtf.deleteOnExit();
		try (FileWriter vOut = new FileWriter(vSk)) {
			// Fields are positional: the image path or text starts at column 24, after the record
			// type and its format codes.
			vOut.write("PAGBC-AC AB             " + vLogo.getAbsolutePath() + "\n");
			vOut.write("ROWBGBAJ  B             Bolla di consegna n. 42\n");
			vOut.write("ROWFC-AE  B             Mittente: Acme S.p.a.\n");
		}
		// Going through main with only two arguments runs the path where the data file is deleted
		// after conversion.
		RTFGenerator.main(new String[] { vSk.getAbsolutePath(), vRtf.getAbsolutePath() });
		String vContent = new String(Files.readAllBytes(vRtf.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(vContent, vContent.startsWith("{\\rtf1"));
		assertTrue(vContent, vContent.contains("\\pngblip"));
		// Between them, the two ROW format codes must bring both Helvetica and Times-Roman into
		// the RTF font table.
		assertTrue(vContent, vContent.contains("Helvetica;") && vContent.contains("Times-Roman;"));
		assertTrue(vContent, vContent.contains("Bolla di consegna n. 42"));
		assertTrue(vContent, vContent.contains("Mittente: Acme S.p.a."));
		assertFalse("senza DEL esplicito il file dati e' cancellato", vSk.exists());
	}

	/** Le righe TXT portano il loro testo nell'RTF, un paragrafo per campo. */
	@Test
	public void txtRowsReachTheRtf() throws Exception {
		File vSk = File.createTempFile("righe", ".sk");
		vSk.deleteOnExit();
		File vRtf = File.createTempFile("righe", ".rtf");
		vRtf.deleteOnExit();
		try (FileWriter vOut = new FileWriter(vSk)) {
			// A TXT record gives x and y, then comma-separated fields; each field must reach the
			// RTF as its own text.
			vOut.write("TXTFC-AE                50,670,Rossi S.r.l.,Via Roma 1\n");
		}
		new RTFGenerator().rtfIt(vSk, vRtf);
		String vContent = new String(Files.readAllBytes(vRtf.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(vContent, vContent.contains("Rossi S.r.l.") && vContent.contains("Via Roma 1"));
	}
}
