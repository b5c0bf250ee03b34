package Telbetix.smens.manager;

import Telbetix.smens.ConfigurationManager;
import Telbetix.smens.SystemManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Invio di e-mail tramite server SMTP: destinatari (anche piu' d'uno separati da ';' o ','), copie,
 * allegati, notifica di lettura, priorita', conferma di consegna, salvataggio del messaggio (.eml).
 * isGoodEnd() dice se l'ultimo invio e' riuscito.
 */
public class MailManager {
	/** Traccia di sessione SMTP disattivata per default. */
	public static final boolean DEBUG_DEFAULT = false;

	/**
	 * True only when the last send, on this instance, reached its end without an exception.
	 */
	private boolean iGoodEnd = false;

	public boolean isGoodEnd() {
		return iGoodEnd;
	}

	/** Invia il messaggio salvato nel file .eml. */
	public void sendMail(String aEmlFilePath, boolean aDebug, String aDeliveryRcpt, String aHost, String aSavePath) {
		// Reset first so that any failing step leaves isGoodEnd false.
		iGoodEnd = false;
		// Sender, recipients and body all come from the file; only the delivery receipt header is
		// added.
		try (InputStream vIn = new FileInputStream(aEmlFilePath)) {
			Session vSession = getSession(aHost, aDebug, null);
			MimeMessage vMsg = new MimeMessage(vSession, vIn);
			if (isSet(aDeliveryRcpt))
				vMsg.setHeader("Return-Receipt-To", aDeliveryRcpt);
			// Saved before transport, so the copy exists even if sending then fails.
			save(vMsg, aSavePath);
			transport(vMsg, null, null);
			iGoodEnd = true;
		} catch (Exception exc) {
			SystemManager.println("Errore nell'invio della mail " + aEmlFilePath + ": " + exc.toString());
		}
	}

	/** Invio dalla riga di comando di SmeNS; aAdminMail e' il mittente quando aFrom manca. */
	public void sendMail(String aTo, String aFrom, String aHost, String aAttachment, String aBody, String aSubject, String aBcc,
			String aAdminMail, String aCc, String aNotification, int aPriority, String aDeliveryRcpt, String aSavePath) {
		// Lists are split on ';' or ','. A missing or NULL_ARG sender falls back to aAdminMail.
		send(split(aTo), isSet(aFrom) ? aFrom : aAdminMail, aHost, split(aAttachment), aBody, aSubject, false, DEBUG_DEFAULT, null,
				split(aBcc), split(aCc), aNotification, aPriority, aDeliveryRcpt, aSavePath, false, null, null, null);
	}

	/** Invio semplice; aHtml indica un corpo HTML, aBodyFile (se dato) contiene il corpo. */
	public void sendMail(String aTo, String aFrom, String aHost, String aAttachment, String aBody, String aSubject, boolean aHtml,
			boolean aDebug, File aBodyFile, String aBcc) {
		// Priority -1 leaves out X-Priority; no copies, notification, receipt or save are
		// requested.
		send(split(aTo), aFrom, aHost, split(aAttachment), aBody, aSubject, aHtml, aDebug, aBodyFile, split(aBcc), null, null, -1, null,
				null, false, null, null, null);
	}

	/**
	 * Invio completo. aDeliveryRcpt chiede la conferma di consegna al mittente, aSaveOnly salva il
	 * messaggio in aSavePath senza inviarlo, aUser/aPassword autenticano sul server SMTP.
	 */
	public void sendMail(String[] aTo, String aFrom, String aHost, String[] aAttachments, String aBody, String aSubject, boolean aHtml,
			boolean aDebug, File aBodyFile, String[] aBcc, String aAdminMail, String[] aCc, String aNotification, int aPriority,
			boolean aDeliveryRcpt, String aSavePath, boolean aSaveOnly, String aUser, String aPassword, Properties aSessionProperties) {
		String vFrom = isSet(aFrom) ? aFrom : aAdminMail;
		// The receipt goes to the resolved sender, so without sender and admin mail none is
		// requested.
		send(aTo, vFrom, aHost, aAttachments, aBody, aSubject, aHtml, aDebug, aBodyFile, aBcc, aCc, aNotification, aPriority,
				aDeliveryRcpt ? vFrom : null, aSavePath, aSaveOnly, aUser, aPassword, aSessionProperties);
	}

	private void send(String[] aTo, String aFrom, String aHost, String[] aAttachments, String aBody, String aSubject, boolean aHtml,
			boolean aDebug, File aBodyFile, String[] aBcc, String[] aCc, String aNotification, int aPriority, String aDeliveryRcpt,
			String aSavePath, boolean aSaveOnly, String aUser, String aPassword, Properties aSessionProperties) {
		iGoodEnd = false;
		try {
			Session vSession = getSession(aHost, aDebug, aSessionProperties);
			MimeMessage vMsg = new MimeMessage(vSession);
			if (isSet(aFrom))
				vMsg.setFrom(new InternetAddress(aFrom));
			addRecipients(vMsg, Message.RecipientType.TO, aTo);
			addRecipients(vMsg, Message.RecipientType.CC, aCc);
			addRecipients(vMsg, Message.RecipientType.BCC, aBcc);
			// A null subject becomes empty. Non-ASCII subjects are encoded as UTF-8.
			vMsg.setSubject(aSubject == null ? "" : aSubject, "UTF-8");
			vMsg.setSentDate(new Date());
			if (isSet(aNotification))
				vMsg.setHeader("Disposition-Notification-To", aNotification);
			if (isSet(aDeliveryRcpt))
				vMsg.setHeader("Return-Receipt-To", aDeliveryRcpt);
			// Only values above 0 add the header, so 0 or -1 leave it out.
			if (aPriority > 0)
				vMsg.setHeader("X-Priority", String.valueOf(aPriority));

			String vBody = aBody == null ? "" : aBody;
			// An existing body file replaces aBody entirely and is read as UTF-8. A missing file
			// silently keeps aBody.
			if (aBodyFile != null && aBodyFile.exists())
				vBody = new String(Files.readAllBytes(aBodyFile.toPath()), "UTF-8");
			// The text is always the first part of a multipart, even with no attachments.
			Multipart vParts = new MimeMultipart();
			MimeBodyPart vText = new MimeBodyPart();
			if (aHtml)
				vText.setContent(vBody, "text/html; charset=UTF-8");
			else
				vText.setText(vBody, "UTF-8");
			vParts.addBodyPart(vText);
			if (aAttachments != null)
				for (int i = 0; i < aAttachments.length; i++) {
					// Blank, NULL_ARG and missing attachments are skipped; the mail still goes
					// without them.
					if (!isSet(aAttachments[i]))
						continue;
					File vFile = new File(aAttachments[i].trim());
					if (!vFile.exists()) {
						SystemManager.println("Allegato non trovato: " + vFile.getAbsolutePath());
						continue;
					}
					MimeBodyPart vAttach = new MimeBodyPart();
					vAttach.attachFile(vFile);
					vParts.addBodyPart(vAttach);
				}
			vMsg.setContent(vParts);
			// Updates the headers, such as Message-ID and content types, before writeTo, so the
			// saved .eml matches what is sent.
			vMsg.saveChanges();
			save(vMsg, aSavePath);
			// With aSaveOnly nothing is sent, yet isGoodEnd still becomes true.
			if (!aSaveOnly)
				transport(vMsg, aUser, aPassword);
			iGoodEnd = true;
		} catch (Exception exc) {
			SystemManager.println("Errore nell'invio della mail a " + (aTo == null ? "" : String.join(";", aTo)) + ": " + exc.toString());
		}
	}

	/** Sessione SMTP con host, porta, autenticazione e SSL/TLS del file di configurazione. */
	private static Session getSession(String aHost, boolean aDebug, Properties aSessionProperties) {
		// Configuration fills the defaults. aSessionProperties, applied after, overrides them. The
		// host set last wins over both when one is known.
		Properties vProps = new Properties();
		String vPort = ConfigurationManager.getMailServerPort();
		if (isSet(vPort))
			vProps.put("mail.smtp.port", vPort.trim());
		if (ConfigurationManager.getIsSMTPAuth())
			vProps.put("mail.smtp.auth", "true");
		if (ConfigurationManager.getIsSecureSMTP())
			vProps.put("mail.smtp.ssl.enable", "true");
		if (ConfigurationManager.getIsTLS())
			vProps.put("mail.smtp.starttls.enable", "true");
		if (isSet(ConfigurationManager.getTLSVersion()))
			vProps.put("mail.smtp.ssl.protocols", ConfigurationManager.getTLSVersion());
		// With certificate checks disabled in configuration, every SMTP host's certificate is
		// accepted.
		if (ConfigurationManager.getIsSSLCertDisabled())
			vProps.put("mail.smtp.ssl.trust", "*");
		if (aSessionProperties != null)
			vProps.putAll(aSessionProperties);
		String vHost = isSet(aHost) ? aHost : ConfigurationManager.getMailServer();
		if (isSet(vHost))
			vProps.put("mail.smtp.host", vHost);
		// getInstance builds a new session on each call rather than reusing the shared default
		// one.
		Session vSession = Session.getInstance(vProps);
		vSession.setDebug(aDebug);
		return vSession;
	}

	/** Invia il messaggio; senza utente indicato usa l'utente SMTP configurato, se l'autenticazione e' attiva. */
	private static void transport(MimeMessage aMsg, String aUser, String aPassword) throws Exception {
		// An explicit user wins. Otherwise the configured credentials are used only when
		// authentication is on; if not, no login happens.
		if (isSet(aUser))
			Transport.send(aMsg, aUser, aPassword);
		else if (ConfigurationManager.getIsSMTPAuth())
			Transport.send(aMsg, ConfigurationManager.getSMTPAuthUser(), ConfigurationManager.getDecodedSMTPAuthPassword());
		else
			Transport.send(aMsg);
	}

	private static void addRecipients(MimeMessage aMsg, Message.RecipientType aType, String[] aAddresses) throws Exception {
		if (aAddresses == null)
			return;
		// Blank and NULL_ARG entries are skipped. One malformed address throws and aborts the
		// whole send.
		for (int i = 0; i < aAddresses.length; i++)
			if (isSet(aAddresses[i]))
				aMsg.addRecipient(aType, new InternetAddress(aAddresses[i].trim()));
	}

	/** Salva il messaggio in aSavePath (un file .eml, o una cartella in cui crearne uno). */
	private static void save(MimeMessage aMsg, String aSavePath) throws Exception {
		if (!isSet(aSavePath))
			return;
		File vFile = new File(aSavePath);
		// A directory gets a new file named mail_<milliseconds>.eml. Any other path is overwritten
		// if it exists.
		if (vFile.isDirectory())
			vFile = new File(vFile, "mail_" + System.currentTimeMillis() + ".eml");
		try (OutputStream vOut = new FileOutputStream(vFile)) {
			aMsg.writeTo(vOut);
		}
	}

	/** Indirizzi (o file) separati da ';' o ','. */
	private static String[] split(String aList) {
		if (!isSet(aList))
			return new String[0];
		Vector<String> vItems = new Vector<String>();
		// Empty items are dropped: "a; b,,c" gives [a, b, c].
		String[] vParts = aList.split("[;,]");
		for (int i = 0; i < vParts.length; i++)
			if (vParts[i].trim().length() > 0)
				vItems.addElement(vParts[i].trim());
		return vItems.toArray(new String[0]);
	}

	private static boolean isSet(String aValue) {
		// Null, blank and NULL_ARG, in any case, all count as not set.
		return aValue != null && aValue.trim().length() > 0 && !SystemManager.NULL_ARG.equalsIgnoreCase(aValue.trim());
	}
}
