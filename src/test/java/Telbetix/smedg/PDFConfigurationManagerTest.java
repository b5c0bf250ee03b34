package Telbetix.smedg;

import static org.junit.Assert.assertEquals;

import Telbetix.smens.ConfigurationManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Test;

public class PDFConfigurationManagerTest {

	/** The PDF passwords written coded (ConfigurationManager E) in the SMEDG section are given in clear. */
	@Test
	public void codedPasswordsOfTheConfigurationAreDecoded() throws Exception {
		File vCfg = File.createTempFile("smens", ".cfg");
		vCfg.deleteOnExit();
		Files.write(vCfg.toPath(), ("[SMEDG]\nPasswordMaster=5a8c4190310074533fee72d54c2f345e26968461e261b803\n"
				+ "PasswordReader=0dd4f1a641978419015b54ed389ad2cc\n").getBytes("ISO-8859-1"));
		// CONFIGURATION_PATH and reloadFile are static and not accessible, so reflection points
		// ConfigurationManager at the temporary file.
		Field vPath = ConfigurationManager.class.getDeclaredField("CONFIGURATION_PATH");
		vPath.setAccessible(true);
		Method vReload = ConfigurationManager.class.getDeclaredMethod("reloadFile");
		vReload.setAccessible(true);
		vPath.set(null, vCfg.getAbsolutePath());
		vReload.invoke(null);
		try {
			assertEquals("Segreta-Master1", PDFConfigurationManager.getDecodedPasswordMaster());
			assertEquals("lettore42", PDFConfigurationManager.getDecodedPasswordReader());
		} finally {
			// Resetting the path and reloading in finally keeps the temporary configuration from
			// reaching later tests in the same JVM.
			vPath.set(null, "");
			vReload.invoke(null);
		}
	}
}
