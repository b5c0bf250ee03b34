package Telbetix.smeui.uimailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Test;

/**
 * Scomposizione di un messaggio EML nei suoi file.
 */
public class UIMailEngineTest {

	@Test
	public void explodesTextAndAttachments() throws Exception {
		File vDir = Files.createTempDirectory("eml").toFile();
		MimeMessage vMsg = new MimeMessage(Session.getDefaultInstance(new Properties()));
		vMsg.setFrom(new InternetAddress("a@example.com"));
		vMsg.setSubject("Ordine");
		MimeMultipart vMulti = new MimeMultipart();
		MimeBodyPart vText = new MimeBodyPart();
		vText.setText("Testo del messaggio", "UTF-8");
		vMulti.addBodyPart(vText);
		MimeBodyPart vAtt = new MimeBodyPart();
		vAtt.setText("riga1;riga2", "UTF-8");
		vAtt.setFileName("ordine.csv");
		vMulti.addBodyPart(vAtt);
		vMsg.setContent(vMulti);
		// saveChanges fills in the MIME headers before the message is written out.
		vMsg.saveChanges();
		File vEml = new File(vDir, "messaggio.eml");
		try (FileOutputStream vOut = new FileOutputStream(vEml)) {
			vMsg.writeTo(vOut);
		}
		// The parts come back by name: "Original", "Body", and each attachment under its file
		// name. That makes three entries here.
		Map<String, File> vParts = UIMailEngine.explodeMessage(vEml.getAbsolutePath());
		assertEquals(3, vParts.size());
		assertTrue(vParts.get("Original").exists());
		assertEquals("Testo del messaggio", new String(Files.readAllBytes(vParts.get("Body").toPath()), StandardCharsets.UTF_8));
		assertEquals("riga1;riga2", new String(Files.readAllBytes(vParts.get("ordine.csv").toPath()), StandardCharsets.UTF_8));
		// A path with no file behind it gives null, not an exception.
		assertNull(UIMailEngine.explodeMessage(new File(vDir, "manca.eml").getAbsolutePath()));
	}
}
