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
		try {
			new ServerSocket(21, 1, InetAddress.getByName("127.0.0.1")).close();
		} catch (Exception e) {
			assumeNoException("porta 21 non disponibile", e);
		}
		UnixFakeFileSystem vFs = new UnixFakeFileSystem();
		vFs.add(new DirectoryEntry("/wiki"));
		FakeFtpServer vServer = new FakeFtpServer();
		vServer.setServerControlPort(21);
		vServer.addUserAccount(new UserAccount("wiki", "wikipwd", "/wiki"));
		vServer.setFileSystem(vFs);
		vServer.start();
		try {
			InternalServiceClient.start();
			File vPage = File.createTempFile("pagina", ".txt");
			vPage.deleteOnExit();
			Files.write(vPage.toPath(), "prima".getBytes("ISO-8859-1"));
			UIWikiConnector.uploadToWiki("localhost", "wiki", "wikipwd", vPage, "/wiki", "Pagina.txt", "DEMO", true);
			Files.write(vPage.toPath(), "seconda".getBytes("ISO-8859-1"));
			assertTrue(UIWikiConnector.uploadToWiki("localhost", "wiki", "wikipwd", vPage, "/wiki", "Pagina.txt", "DEMO", true));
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
}
