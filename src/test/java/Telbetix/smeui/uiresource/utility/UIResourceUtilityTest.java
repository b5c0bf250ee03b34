package Telbetix.smeui.uiresource.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uiresource.connector.ResourceURI;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * Indirizzi delle risorse remote, cartelle autorizzate del provider e firma delle richieste.
 */
public class UIResourceUtilityTest {

	/**
	 * Provider paths and mapping are static state. Clearing both after each test stops one test's
	 * folders from authorizing paths in another.
	 */
	@After
	public void reset() {
		UIResourceUtility.setProviderPaths(null);
		UIResourceUtility.setProviderMapping(null);
	}

	@Test
	public void decodesTelbetixResourceAddresses() {
		// Only the first two ';' split the address, so the path keeps its own ';' ("a;b.txt"). A
		// plain path without the prefix gives null. A prefix and server with no path is not valid.
		ResourceURI vUri = UIResourceUtility.decodeFileUri("telbetix;http://host:8080/prov;C:\\dir\\a;b.txt");
		assertEquals("http://host:8080/prov", vUri.getServerUrl());
		assertEquals("C:\\dir\\a;b.txt", vUri.getPath());
		assertNull(UIResourceUtility.decodeFileUri("C:\\dir\\a.txt"));
		assertFalse(UIResourceUtility.isValidTelbetixUrl("telbetix;server"));
	}

	@Test
	public void onlyPathsInsideTheProviderFoldersAreAuthorized() throws Exception {
		File vRoot = Files.createTempDirectory("prov").toFile();
		File vInside = new File(vRoot, "sub/file.txt");
		// A sibling folder whose name begins with the root's name, such as "prov123x" next to
		// "prov123". It must be rejected, so a plain string-prefix match is not enough.
		File vSibling = new File(vRoot.getParentFile(), vRoot.getName() + "x/file.txt");
		UIResourceUtility.setProviderPaths(vRoot.getAbsolutePath() + ";");
		assertTrue(UIResourceUtility.isPathAuthorized(vInside.getAbsolutePath()));
		// The root folder itself counts as inside.
		assertTrue(UIResourceUtility.isPathAuthorized(vRoot.getAbsolutePath()));
		assertFalse(UIResourceUtility.isPathAuthorized(vSibling.getAbsolutePath()));
		// The same sibling reached through ".." from inside the root must be rejected too.
		assertFalse(UIResourceUtility.isPathAuthorized(new File(vRoot, "../" + vRoot.getName() + "x").getPath()));
		// With no provider paths, nothing is authorized.
		UIResourceUtility.setProviderPaths(null);
		assertFalse(UIResourceUtility.isPathAuthorized(vInside.getAbsolutePath()));
	}

	@Test
	public void requestSignatureDependsOnEveryPart() {
		// The signature is getHash of connection + function + timestamp, joined in that order,
		// with the key. A change in any part changes it.
		String vHash = UIResourceUtility.getHashXmlServlet("key", "CON1", "F(EXB;A;B)", "123");
		assertEquals(UIResourceUtility.getHash("CON1F(EXB;A;B)123", "key"), vHash);
		assertFalse(vHash.equals(UIResourceUtility.getHashXmlServlet("key", "CON1", "F(EXB;A;B)", "124")));
		assertFalse(vHash.equals(UIResourceUtility.getHashXmlServlet("other", "CON1", "F(EXB;A;B)", "123")));
		// A timestamp that is not a number decodes to 0 rather than throwing.
		assertEquals(0, UIResourceUtility.decodeTimestamp("not a number"));
	}

	@Test
	public void mappingReplacesTheProviderPaths() throws Exception {
		UIResourceUtility.setProviderPaths("/a;/b");
		// A mapping replaces the provider paths. Entries are split on '|'. The one valid
		// "windows;linux" pair gives one authorized path, and the malformed "bad" entry adds none.
		UIResourceUtility.setProviderMapping("MAP(X:\\share;/mnt/share|bad)");
		assertEquals(1, UIResourceUtility.getAuthorizedPaths().length);
		// The Windows side is matched ignoring case.
		MappingPath vMap = UIResourceUtility.getMappingPath("x:\\SHARE\\doc.txt");
		assertEquals("/mnt/share", vMap.getLinuxPath());
		// A Linux path under no mapping gives null.
		assertNull(UIResourceUtility.getMappingPath("/mnt/other/doc.txt"));
	}

	@Test(expected = MappingPathException.class)
	public void absolutePathWithoutMappingIsAnError() throws Exception {
		// An absolute drive path that no mapping covers throws, unlike the null given for an
		// unmapped Linux path.
		UIResourceUtility.setProviderMapping("X:\\share;/mnt/share");
		UIResourceUtility.getMappingPath("Y:\\doc.txt");
	}
}
