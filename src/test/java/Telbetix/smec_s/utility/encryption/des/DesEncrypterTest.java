package Telbetix.smec_s.utility.encryption.des;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import Telbetix.smec_s.utility.Base64Decoder;
import Telbetix.smec_s.utility.Base64Encoder;
import Telbetix.smec_s.utility.FileUtility;

public class DesEncrypterTest {

	@Rule
	public TemporaryFolder iTmp = new TemporaryFolder();

	/** As in DesEncrypter.main: the key is saved in Base64 to a file, read back and used. */
	@Test
	public void keyFileAndEncryptionRoundTrip() throws Exception {
		// Each algorithm gets its own generated key and key file, so one run covers all three
		// ciphers.
		String[] vAlgos = { DesEncrypter.DES, DesEncrypter.DESEDE, DesEncrypter.BLOWFISH };
		for (int i = 0; i < vAlgos.length; i++) {
			SecretKey vKey = KeyGenerator.getInstance(vAlgos[i]).generateKey();
			File vKeyFile = new File(iTmp.getRoot(), "algo_" + vAlgos[i] + ".key");
			FileUtility.write(Base64Encoder.encode(vKey.getEncoded(), "UTF-8"), vKeyFile, "UTF-8", false);

			// The key is rebuilt from the decoded file bytes alone; the algorithm name given to
			// SecretKeySpec must match the one that generated it.
			byte[] vEncodedKey = Base64Decoder.decodeToBytes(FileUtility.readFile(vKeyFile.getAbsolutePath(), "UTF-8"), "UTF-8");
			DesEncrypter vEncrypter = new DesEncrypter(new SecretKeySpec(vEncodedKey, 0, vEncodedKey.length, vAlgos[i]));

			// The accented character checks that non-ASCII text survives the round trip, and the
			// plain marker must not be visible in the ciphertext.
			String vEncrypted = vEncrypter.encrypt("Utente \u00e8 ABCDE");
			assertFalse(vEncrypted.contains("ABCDE"));
			assertEquals("Utente \u00e8 ABCDE", vEncrypter.decrypt(vEncrypted));
		}
	}
}
