package Telbetix.smens.manager;

import com.ibm.as400.access.FTP;

import java.io.File;
import java.io.IOException;

/**
 * Trasferimenti FTP verso un server generico.
 */
public class FTPManager {

	/** Connessione FTP (non ancora aperta) al sistema con le credenziali. */
	public static FTP getFtpConnection(String aSystem, String aUser, String aPassword) {
		// Nothing is opened until connect() is called.
		return new FTP(aSystem, aUser, aPassword);
	}

	/** Scarica aOrigFile in aDestDir/aDestFileName; aDataType 1 = binario, 0 = ASCII. */
	public static boolean get(String aSystem, String aUser, String aPassword, String aOrigFile, String aDestDir, String aDestFileName,
			int aDataType) throws IOException {
		FTP vFtp = getFtpConnection(aSystem, aUser, aPassword);
		try {
			// A refused connection returns false. The finally block still runs disconnect.
			if (!vFtp.connect())
				return false;
			// Any value other than 1 selects ASCII.
			vFtp.setDataTransferType(aDataType == 1 ? FTP.BINARY : FTP.ASCII);
			// aDestDir and aDestFileName name a local file; aOrigFile is the remote name as given.
			return vFtp.get(aOrigFile, new File(aDestDir, aDestFileName));
		} finally {
			vFtp.disconnect();
		}
	}

	/** Carica aOrigFile in aDestDir/aDestFileName; aDataType 1 = binario, 0 = ASCII. */
	public static boolean put(String aSystem, String aUser, String aPassword, String aOrigFile, String aDestDir, String aDestFileName,
			int aDataType) throws IOException {
		FTP vFtp = getFtpConnection(aSystem, aUser, aPassword);
		try {
			if (!vFtp.connect())
				return false;
			vFtp.setDataTransferType(aDataType == 1 ? FTP.BINARY : FTP.ASCII);
			// A null or empty aDestDir keeps the login directory. A failed cd returns false and
			// nothing is uploaded.
			if (aDestDir != null && aDestDir.length() > 0 && !vFtp.cd(aDestDir))
				return false;
			return vFtp.put(new File(aOrigFile), aDestFileName);
		} finally {
			vFtp.disconnect();
		}
	}
}
