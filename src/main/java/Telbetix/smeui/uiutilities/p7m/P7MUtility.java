package Telbetix.smeui.uiutilities.p7m;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSSignedData;

/**
 * Busta firmata P7M (CMS SignedData).
 */
public class P7MUtility {

	/** Il documento contenuto nella busta firmata; null se la busta non lo contiene. */
	public static byte[] extractContentFromP7mFile(File aP7mFile) throws FileNotFoundException, CMSException {
		InputStream vIn = new FileInputStream(aP7mFile);
		try {
			// With a detached signature the envelope carries no content, so getSignedContent is
			// null and the method returns null.
			CMSSignedData vSigned = new CMSSignedData(vIn);
			CMSProcessable vContent = vSigned.getSignedContent();
			return vContent == null ? null : (byte[]) vContent.getContent();
		} finally {
			// A failed close is ignored so it cannot replace the result or a CMSException already
			// thrown.
			try {
				vIn.close();
			} catch (IOException e) {
				// chiusura del file letto: nulla da fare
			}
		}
	}
}
