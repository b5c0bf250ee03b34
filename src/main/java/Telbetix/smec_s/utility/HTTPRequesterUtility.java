package Telbetix.smec_s.utility;

import java.io.File;

public class HTTPRequesterUtility {

	/**
	 * Crc32 checksum check; the file is currently not verified.
	 *
	 * @param crc32checksum the crc32checksum
	 * @param aOutputFile the output file
	 */
	public static void checkCrc32Cheksum(String crc32checksum, File aOutputFile) {

		// check
		if (crc32checksum == null) {
			// A null checksum gives nothing to compare, so the file is never read.
			return;
		}
	}

	
}
