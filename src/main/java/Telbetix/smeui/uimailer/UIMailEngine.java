package Telbetix.smeui.uimailer;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimailer.message.eml.EMLMessageUtility;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.dom4j.Document;

/**
 * Servizio dei messaggi di posta salvati come file EML (JA_EML, JA_00_03). REA legge intestazione
 * del messaggio dell'oggetto 1 (mittente, destinatari, oggetto, data); EXP lo scompone in una
 * cartella accanto al file: la copia dell'originale, il testo e gli allegati.
 */
public class UIMailEngine {

	/**
	 * Compared case-insensitively by isAllowedMethod.
	 */
	private static final String[] METHODS = { "REA", "EXP" };

	private final UIFunInputStructure iFunInput;

	public UIMailEngine(MainGuiFrame aFrame, UIFunInputStructure aFunInput) {
		iFunInput = aFunInput;
	}

	public static boolean isAllowedMethod(String aMethod) {
		for (String vMet : METHODS)
			if (vMet.equalsIgnoreCase(aMethod))
				return true;
		return false;
	}

	public String work() {
		// The object 1 code is the path of the EML file.
		String vPath = iFunInput.getCodiceOggetto1();
		try {
			UIGridXmlObject vGrid = new UIGridXmlObject(new UIGridColumn[] { new UIGridColumn("KEY", "Voce", "", "20", "", "", "", ""),
					new UIGridColumn("VAL", "Valore", "", "256", "", "", "", "") });
			// Any other method, including null, reads the headers.
			if ("EXP".equalsIgnoreCase(iFunInput.getMetodo())) {
				// If explodeMessage returns null, entrySet throws a NullPointerException, which
				// the catch turns into the unreadable-message reply.
				for (Map.Entry<String, File> vEntry : explodeMessage(vPath).entrySet())
					vGrid.addRow("J1", "PATHFILE", vEntry.getValue().getAbsolutePath(), new String[] { vEntry.getKey(), vEntry.getValue().getAbsolutePath() });
			} else {
				MimeMessage vMsg = readMessage(vPath);
				vGrid.addRow("", "", "", new String[] { "From", EMLMessageUtility.getFrom(vMsg, true) });
				vGrid.addRow("", "", "", new String[] { "To", EMLMessageUtility.getTos(vMsg, true) });
				vGrid.addRow("", "", "", new String[] { "Cc", EMLMessageUtility.getCcs(vMsg, true) });
				vGrid.addRow("", "", "", new String[] { "Subject", vMsg.getSubject() == null ? "" : vMsg.getSubject() });
				vGrid.addRow("", "", "", new String[] { "Date", vMsg.getSentDate() == null ? "" : vMsg.getSentDate().toString() });
			}
			// The reply is named after the file name without its directory.
			return vGrid.getXml("Messaggio", iFunInput.toString(), new File(vPath).getName(), iFunInput.getMetodo());
		} catch (Exception e) {
			// Any failure returns a message document instead of throwing.
			LogManager.error(e);
			Document vDoc = UIXmlUtilities.buildLoocupDocument(iFunInput);
			UIXmlUtilities.addMessage(vDoc, "Messaggio non leggibile: " + vPath, e.toString(), 80, UIMessageObject.TYPE.INFORMATION);
			return vDoc.asXML();
		}
	}

	static MimeMessage readMessage(String aPath) throws Exception {
		// The MimeMessage constructor parses the whole stream, so the message stays usable after
		// the stream closes.
		try (InputStream vIn = new FileInputStream(aPath)) {
			return new MimeMessage(Session.getDefaultInstance(new Properties()), vIn);
		}
	}

	/**
	 * Scompone il messaggio nella cartella "nome_file" accanto al file: "Original" e' la copia del
	 * messaggio, "Body" il testo, ogni allegato ha il suo nome. Null se il file non si legge.
	 */
	public static LinkedHashMap<String, File> explodeMessage(String aEmlPath) {
		try {
			File vEml = new File(aEmlPath);
			// Only the last extension is removed: "a.b.eml" gives "a.b".
			String vName = vEml.getName().replaceFirst("\\.[^.]*$", "");
			File vDir = new File(vEml.getAbsoluteFile().getParentFile(), vName);
			// An existing folder is reused, and REPLACE_EXISTING overwrites files from earlier
			// runs.
			vDir.mkdirs();
			// Insertion order is kept: Original first, then Body and the attachments in part
			// order.
			LinkedHashMap<String, File> vRet = new LinkedHashMap<String, File>();
			File vOriginal = new File(vDir, vEml.getName());
			Files.copy(vEml.toPath(), vOriginal.toPath(), StandardCopyOption.REPLACE_EXISTING);
			vRet.put("Original", vOriginal);
			explodePart(readMessage(aEmlPath), vDir, vRet);
			return vRet;
		} catch (Exception e) {
			LogManager.error(e);
			return null;
		}
	}

	private static void explodePart(Part aPart, File aDir, Map<String, File> aFiles) throws Exception {
		Object vContent = aPart.getContent();
		// Multiparts are walked depth-first, in part order.
		if (vContent instanceof Multipart) {
			Multipart vMulti = (Multipart) vContent;
			for (int vI = 0; vI < vMulti.getCount(); vI++)
				explodePart(vMulti.getBodyPart(vI), aDir, aFiles);
			return;
		}
		String vFileName = aPart.getFileName();
		// A part counts as an attachment if it has a file name or an attachment disposition.
		boolean vAttachment = vFileName != null || Part.ATTACHMENT.equalsIgnoreCase(aPart.getDisposition());
		// Only the first non-attachment part becomes Body. Later inline parts, such as an HTML
		// alternative after plain text, are skipped.
		if (!vAttachment && aFiles.containsKey("Body"))
			return;
		// An unnamed attachment is named from the current map size. With Original and Body already
		// stored, the first one is allegato2.
		String vKey = vAttachment ? (vFileName != null ? vFileName : "allegato" + aFiles.size()) : "Body";
		// Only the last path component is used, so the file lands in the message folder. Two
		// attachments with the same name share one file and one key, and the later one wins.
		String vFile = vAttachment ? new File(vKey).getName() : (aPart.isMimeType("text/html") ? "body.html" : "body.txt");
		File vOut = new File(aDir, vFile);
		try (InputStream vIn = aPart.getInputStream()) {
			Files.copy(vIn, vOut.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		aFiles.put(vKey, vOut);
	}
}
