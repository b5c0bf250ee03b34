package Telbetix.smec_s.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Lettura di file di proprieta'.
 */
public class PropsUtility {

	public static Properties load(File aFile) throws IOException {
		Properties vProps = new Properties();
		InputStream vIn = new FileInputStream(aFile);
		try {
			// The stream is closed in finally even when loading fails.
			// Properties.load(InputStream) reads ISO-8859-1.
			vProps.load(vIn);
		} finally {
			vIn.close();
		}
		return vProps;
	}
}
