package Telbetix.smec_s.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilityTest {

	@Rule
	public TemporaryFolder iTmp = new TemporaryFolder();

	@Test
	public void writeAndReadBackInEncoding() throws IOException {
		// The folders sub/dir do not exist yet, so write has to create them.
		File vFile = new File(iTmp.getRoot(), "sub/dir/testo.txt");
		FileUtility.write("perch\u00e9\r\nriga2", vFile, "UTF-8", false);
		// With the last argument true the text is appended to the existing file.
		FileUtility.write("\r\nriga3", vFile, "UTF-8", true);
		assertEquals("perch\u00e9\r\nriga2\r\nriga3", FileUtility.readFile(vFile.getAbsolutePath(), "UTF-8"));
		// Rows count from 0, so (1, 2) gives the second and third lines.
		assertArrayEquals(new String[] { "riga2", "riga3" }, FileUtility.readFileRows(vFile, 1, 2));
	}

	@Test(expected = IOException.class)
	public void readingAMissingFileThrows() throws IOException {
		FileUtility.readFile(new File(iTmp.getRoot(), "nessuno.txt").getAbsolutePath(), "UTF-8", false);
	}

	/** Generators that must not overwrite pick the first free name. */
	@Test
	public void nonOverwriteFileSkipsExistingNames() throws IOException {
		File vDir = iTmp.getRoot();
		new File(vDir, "out.pdf").createNewFile();
		new File(vDir, "out_1.pdf").createNewFile();
		// A suffix _n goes before the extension, counting from 1 past the names already taken; a
		// free name is returned unchanged.
		assertEquals(new File(vDir, "out_2.pdf"), FileUtility.getNonOverwriteFile(vDir, "out.pdf"));
		assertEquals(new File(vDir, "new.pdf"), FileUtility.getNonOverwriteFile(vDir, "new.pdf"));
	}

	@Test
	public void pathValidationKeepsDriveAndSeparators() {
		// Characters not allowed in a path become "_"; the complete-path form keeps the drive
		// colon and the backslashes.
		assertEquals("a_b_c", FileUtility.validateStringAsPath("a:b*c"));
		assertEquals("C:\\dir\\a_b", FileUtility.validateStringAsCompletePath("C:\\dir\\a?b"));
		// The extension is taken after the last dot, with the dot when the flag is true; a name
		// with no dot gives "".
		assertEquals(".pdf", FileUtility.getFileExtension("/x/report.v1.pdf", true));
		assertEquals("", FileUtility.getFileExtension("README", false));
	}

	/** Log folders are zipped and sent (LogManager, UpdaterServlet); unzip restores them. */
	@Test
	public void zipDirectoryRoundTrip() throws IOException {
		File vSrc = iTmp.newFolder("src");
		FileUtility.write("uno", new File(vSrc, "a.txt"));
		FileUtility.write("due", new File(vSrc, "sub/b.txt"));
		File vZip = new File(iTmp.getRoot(), "out.zip");
		// Subfolders are included and come back under their relative paths.
		FileUtility.zipDirectory(vSrc, vZip);
		File vDest = new File(iTmp.getRoot(), "dest");
		// The destination folder does not exist before the unzip.
		FileUtility.unzip(vZip.getAbsolutePath(), vDest.getAbsolutePath(), true);
		assertEquals("uno", FileUtility.readFile(new File(vDest, "a.txt").getAbsolutePath()));
		assertEquals("due", FileUtility.readFile(new File(vDest, "sub/b.txt").getAbsolutePath()));
		assertEquals(FileUtility.md5Digest(new File(vSrc, "a.txt")), FileUtility.md5Digest(new File(vDest, "a.txt")));
	}

	/** Search in folder (JA_00_xx SRC service): name filter with exclusions, text or regexp. */
	@Test
	public void searchInFolderFiltersNamesAndLines() throws IOException {
		File vDir = iTmp.newFolder("cerca");
		FileUtility.write("alfa\r\nbeta 42\r\ngamma", new File(vDir, "a.TXT"));
		FileUtility.write("beta 7", new File(vDir, "sub/b.txt"));
		FileUtility.write("beta 9", new File(vDir, "c.log"));
		FileUtility.write("beta 1", new File(vDir, "skip.txt"));
		// "*.txt" matches "a.TXT", so the name match ignores case; "skip*" excludes skip.txt and
		// c.log fails the pattern.
		PatternFilenameFilter vFilter = new PatternFilenameFilter("*.txt", "skip*", true, false);
		java.util.LinkedList<java.util.LinkedList<String>> vFound = FileUtility.searchInFolder(vDir, vFilter, "beta", false);
		// sub/b.txt is among the results, so subfolders are searched.
		assertEquals(2, vFound.size());
		java.util.LinkedList<java.util.LinkedList<String>> vByRegexp = FileUtility.searchInFolder(vDir, vFilter, "beta \\d{2}", true);
		assertEquals(1, vByRegexp.size());
		assertEquals("a.TXT", vByRegexp.get(0).get(1));
		// Each hit is a list with the file name at index 1 and the line number, counted from 1, at
		// index 2.
		assertEquals("2", vByRegexp.get(0).get(2));
	}

	@Test
	public void copyDirectoryWithSyncRemovesStaleFiles() throws IOException {
		File vFrom = iTmp.newFolder("from");
		File vTo = iTmp.newFolder("to");
		FileUtility.write("x", new File(vFrom, "keep.txt"));
		FileUtility.write("old", new File(vTo, "stale.txt"));
		// With the last argument true, files in the target that the source lacks are deleted.
		FileUtility.copyDirectory(vFrom, vTo, false, false, true);
		assertTrue(new File(vTo, "keep.txt").exists());
		assertFalse(new File(vTo, "stale.txt").exists());
		// This call copies the source folder itself, by name, under the target.
		FileUtility.copyDirectory(vFrom, vTo, false, true);
		assertTrue(new File(vTo, "from/keep.txt").exists());
	}
}
