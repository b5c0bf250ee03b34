package Telbetix.smens.manager;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400FTP;
import com.ibm.as400.access.FTP;

import java.io.File;
import java.io.IOException;

/**
 * Trasferimenti FTP con un AS400, anche da e verso le librerie (percorsi .LIB).
 */
public class AS400FTPManager {

	private static AS400FTP connect(String aSystem, String aUser, String aPassword, int aDataType) throws IOException {
		AS400 vAS = new AS400(aSystem, aUser, aPassword);
		try {
			vAS.setGuiAvailable(false);
		} catch (Exception exc) {
			// la gui non e' comunque usata
		}
		AS400FTP vFtp = new AS400FTP(vAS);
		vFtp.setDataTransferType(aDataType == 1 ? FTP.BINARY : FTP.ASCII);
		return vFtp;
	}

	/** Scarica aOrigFile in aDestDir/aDestFileName; aDataType 1 = binario, 0 = ASCII. */
	public static boolean get(String aSystem, String aUser, String aPassword, String aOrigFile, String aDestDir, String aDestFileName,
			int aDataType) throws IOException {
		AS400FTP vFtp = connect(aSystem, aUser, aPassword, aDataType);
		try {
			return vFtp.get(aOrigFile, new File(aDestDir, aDestFileName));
		} finally {
			vFtp.disconnect();
		}
	}

	/** Carica aOrigFile in aDestDir/aDestFileName; aDataType 1 = binario, 0 = ASCII. */
	public static boolean put(String aSystem, String aUser, String aPassword, String aOrigFile, String aDestDir, String aDestFileName,
			int aDataType) throws IOException {
		AS400FTP vFtp = connect(aSystem, aUser, aPassword, aDataType);
		try {
			String vDest = aDestDir.endsWith("/") ? aDestDir + aDestFileName : aDestDir + "/" + aDestFileName;
			return vFtp.put(new File(aOrigFile), vDest);
		} finally {
			vFtp.disconnect();
		}
	}
}
