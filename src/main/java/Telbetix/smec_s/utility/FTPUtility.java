package Telbetix.smec_s.utility;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Collegamento a un server FTP e invio di file.
 */
public class FTPUtility {

	public static final int ASCII = FTP.ASCII_FILE_TYPE;
	public static final int BINARY = FTP.BINARY_FILE_TYPE;

	private String iServer;
	private String iUser;
	private String iPassword;

	public FTPUtility(String aServer, String aUser, String aPassword) {
		iServer = aServer;
		iUser = aUser;
		iPassword = aPassword;
	}

	/**
	 * Client collegato e autenticato sul server, con il tipo di trasferimento indicato e la
	 * codifica dei comandi aEncoding (vuota = quella di default). null se il login fallisce.
	 */
	public static FTPClient getLoggedClient(String aServer, String aUser, String aPassword, int aFileType, String aEncoding)
			throws SocketException, IOException {
		FTPClient vClient = new FTPClient();
		// The control encoding is set before connect so it applies to every command sent.
		if (StringUtility.isNotEmptyString(aEncoding)) {
			vClient.setControlEncoding(aEncoding);
		}
		vClient.connect(aServer);
		// A non-2xx greeting or a failed login disconnects and returns null. Errors from connect
		// itself propagate as exceptions.
		if (!FTPReply.isPositiveCompletion(vClient.getReplyCode()) || !vClient.login(aUser, aPassword)) {
			vClient.disconnect();
			return null;
		}
		// The file type and passive mode are set only on a logged-in client. Passive mode makes
		// the client open the data connections.
		vClient.setFileType(aFileType);
		vClient.enterLocalPassiveMode();
		return vClient;
	}

	/**
	 * Invia il file locale aLocalPath nella cartella remota aRemoteDir con il nome aRemoteName.
	 * true se il trasferimento riesce.
	 */
	public boolean put(String aLocalPath, String aRemoteDir, String aRemoteName, int aFileType, String aEncoding)
			throws SocketException, IOException {
		FTPClient vClient = getLoggedClient(iServer, iUser, iPassword, aFileType, aEncoding);
		if (vClient == null) {
			return false;
		}
		try {
			// An empty aRemoteDir keeps the login directory. A directory that cannot be entered
			// returns false, and the finally still logs out.
			if (StringUtility.isNotEmptyString(aRemoteDir) && !vClient.changeWorkingDirectory(aRemoteDir)) {
				return false;
			}
			// A missing local file throws here; the exception propagates after logout and
			// disconnect.
			InputStream vIn = new FileInputStream(aLocalPath);
			try {
				return vClient.storeFile(aRemoteName, vIn);
			} finally {
				vIn.close();
			}
		} finally {
			// The nested finally disconnects even when logout throws.
			try {
				vClient.logout();
			} finally {
				vClient.disconnect();
			}
		}
	}
}
