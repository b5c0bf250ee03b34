package Telbetix.smeui.uiform.wiki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeNoException;

import Telbetix.smeui.uimainmodule.InternalServiceClient;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.dom4j.DocumentHelper;
import org.junit.Test;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

public class UIWikiConnectorTest {

	/**
	 * A page uploaded twice with versioning, then rolled back, holds its first text again (restored, not
	 * deleted); a page without versions is deleted.
	 */
	@Test
	public void rollbackRestoresTheSavedVersion() throws Exception {
		UnixFakeFileSystem vFs = new UnixFakeFileSystem();
		FakeFtpServer vServer = startWikiServer(vFs);
		try {
			uploadTwoVersions("/wiki");
			assertTrue(UIWikiConnector.rollbackFromWiki("localhost", "wiki", "wikipwd", "/wiki", "Pagina.txt"));
			FileEntry vRestored = (FileEntry) vFs.getEntry("/wiki/Pagina.txt");
			assertNotNull("pagina cancellata", vRestored);
			assertEquals("prima", new String(vRestored.createInputStream().readAllBytes(), "ISO-8859-1"));
			// a page with no saved versions of its own is deleted, though another page has some
			vFs.add(new FileEntry("/wiki/Altra.txt", "altra"));
			assertTrue(UIWikiConnector.rollbackFromWiki("localhost", "wiki", "wikipwd", "/wiki", "Altra.txt"));
			assertTrue("pagina non cancellata", vFs.getEntry("/wiki/Altra.txt") == null);
		} finally {
			vServer.stop();
		}
	}

	/** The rollback of the form's setup (a folder without the leading slash) restores the page in its folder. */
	@Test
	public void rollbackRestoresThePageOfAFolderWithoutSlash() throws Exception {
		UnixFakeFileSystem vFs = new UnixFakeFileSystem();
		FakeFtpServer vServer = startWikiServer(vFs);
		try {
			uploadTwoVersions("wiki");
			assertTrue(UIWikiConnector.rollbackSingleFromWiki("localhost", "wiki", "wikipwd", "wiki", "Pagina.txt"));
			FileEntry vRestored = (FileEntry) vFs.getEntry("/wiki/Pagina.txt");
			assertEquals("prima", new String(vRestored.createInputStream().readAllBytes(), "ISO-8859-1"));
		} finally {
			vServer.stop();
		}
	}

	/** A document with Colonne and no Contenuto uploads the files that its grid lists. */
	@Test
	public void documentWithColonneUploadsItsFiles() throws Exception {
		UnixFakeFileSystem vFs = new UnixFakeFileSystem();
		FakeFtpServer vServer = startWikiServer(vFs);
		File vFile = File.createTempFile("allegato", ".txt", new File("."));
		try {
			Files.write(vFile.toPath(), "testo".getBytes("ISO-8859-1"));
			String vName = vFile.getName();
			assertTrue(new UIWikiConnector(null, DocumentHelper.parseText("<UiTelbetix><Setup><Program Show=\"No\"><FRM System=\"localhost\""
					+ " User=\"wiki\" Password=\"wikipwd\" DestPath=\"/wiki\"/></Program></Setup><Colonne/><Griglia><Colonna Cod=\"Name\"/>"
					+ "<Colonna Cod=\"Path\"/></Griglia><Righe><Riga Fld=\"" + vName + "|" + vName + "\"/></Righe></UiTelbetix>")).run());
			assertNotNull("file non caricato", vFs.getEntry("/wiki/" + vName));
		} finally {
			vFile.delete();
			vServer.stop();
		}
	}

	/** Uploads the page Pagina.txt twice with versioning into aFolder: first "prima", then "seconda". */
	private static void uploadTwoVersions(String aFolder) throws Exception {
		File vPage = File.createTempFile("pagina", ".txt");
		vPage.deleteOnExit();
		Files.write(vPage.toPath(), "prima".getBytes("ISO-8859-1"));
		UIWikiConnector.uploadToWiki("localhost", "wiki", "wikipwd", vPage, aFolder, "Pagina.txt", "DEMO", true);
		Files.write(vPage.toPath(), "seconda".getBytes("ISO-8859-1"));
		assertTrue(UIWikiConnector.uploadToWiki("localhost", "wiki", "wikipwd", vPage, aFolder, "Pagina.txt", "DEMO", true));
	}

	/** Starts the FTP server of the wiki on port 21 (the test is skipped where the port is taken). */
	private static FakeFtpServer startWikiServer(UnixFakeFileSystem aFs) throws Exception {
		try {
			new ServerSocket(21, 1, InetAddress.getByName("127.0.0.1")).close();
		} catch (Exception e) {
			assumeNoException("porta 21 non disponibile", e);
		}
		aFs.add(new DirectoryEntry("/wiki"));
		FakeFtpServer vServer = new FakeFtpServer();
		vServer.setServerControlPort(21);
		vServer.addUserAccount(new UserAccount("wiki", "wikipwd", "/wiki"));
		vServer.setFileSystem(aFs);
		vServer.start();
		InternalServiceClient.start();
		return vServer;
	}
}
