package Telbetix.smeui.uiutilities;

import static org.junit.Assert.assertEquals;

import java.io.File;

import Telbetix.smeui.uimainmodule.session.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TelbetixImageUtilityTest {

	@Rule
	public TemporaryFolder iFolder = new TemporaryFolder();

	@Before
	public void setUp() {
		// the image folders are kept in the session
		SessionManager.getInstance().openTransaction(
				SessionManager.getInstance().createSession("localhost", "usr", "pwd", "01", false, null).getClientSessionID());
	}

	@After
	public void tearDown() {
		SessionManager.getInstance().closeTransaction();
	}

	/** The object's own image in IMG.002 comes before the parameter's default image in IMG.001. */
	@Test
	public void ownImageInSecondFolderComesBeforeDefaultInFirst() throws Exception {
		File vFirst = iFolder.newFolder("img1");
		File vSecond = iFolder.newFolder("img2");
		new File(vFirst, "VO/COD_VER").mkdirs();
		new File(vFirst, "VO/COD_VER/default.png").createNewFile();
		new File(vSecond, "VO/COD_VER").mkdirs();
		File vOwn = new File(vSecond, "VO/COD_VER/000004.png");
		vOwn.createNewFile();
		TelbetixImageUtility.setIMG001(vFirst.getAbsolutePath());
		TelbetixImageUtility.setIMG002(vSecond.getAbsolutePath());
		assertEquals(vOwn.getAbsolutePath(), TelbetixImageUtility.getImageUrl("VO", "COD_VER", "000004", ""));
	}
}
