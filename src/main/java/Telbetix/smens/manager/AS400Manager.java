package Telbetix.smens.manager;

import Telbetix.smens.SystemManager;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.QSYSObjectPathName;

import java.util.Vector;

/**
 * Esegue su AS400 un programma (libreria/programma o percorso IFS, con parametri alfanumerici) o un
 * comando.
 */
public class AS400Manager {

	/** Chiama il programma con i parametri; true se la chiamata riesce. */
	public static boolean runIt(String aSystem, String aUser, String aPassword, String aProgram, Vector aParameters) {
		// The object is created before the try so the finally block can always disconnect it.
		// Creating it does not open a connection; services connect when first used.
		AS400 vAS = connect(aSystem, aUser, aPassword);
		try {
			String vPath = aProgram;
			// A path starting with "/" is used as an IFS path unchanged. "LIB/PGM" becomes
			// "/QSYS.LIB/LIB.LIB/PGM.PGM", and a bare "PGM" is looked up in *LIBL.
			if (vPath != null && !vPath.startsWith("/")) {
				String[] vLibPgm = vPath.split("/");
				vPath = vLibPgm.length > 1 ? QSYSObjectPathName.toPath(vLibPgm[0], vLibPgm[1], "PGM")
						: QSYSObjectPathName.toPath("*LIBL", vLibPgm[0], "PGM");
			}
			int vCount = aParameters == null ? 0 : aParameters.size();
			ProgramParameter[] vParams = new ProgramParameter[vCount];
			for (int i = 0; i < vCount; i++) {
				String vValue = String.valueOf(aParameters.elementAt(i));
				// AS400Text needs a length of at least 1, so an empty value is sent as one
				// character. A null element arrives here as the text "null".
				AS400Text vText = new AS400Text(Math.max(vValue.length(), 1), vAS);
				vParams[i] = new ProgramParameter(vText.toBytes(vValue));
			}
			ProgramCall vCall = new ProgramCall(vAS, vPath, vParams);
			// false means the program did not complete. Its messages are logged either way.
			boolean vOk = vCall.run();
			log(aProgram, vOk, vCall.getMessageList());
			return vOk;
		} catch (Exception exc) {
			SystemManager.println("Errore nella chiamata di " + aProgram + ": " + exc.toString());
			return false;
		} finally {
			// Runs after success or exception, so every call opens and closes its own connection.
			vAS.disconnectAllServices();
		}
	}

	/** Esegue il comando; true se riesce. */
	public static boolean runIt(String aSystem, String aUser, String aPassword, String aCommand) {
		AS400 vAS = connect(aSystem, aUser, aPassword);
		try {
			CommandCall vCall = new CommandCall(vAS);
			boolean vOk = vCall.run(aCommand);
			log(aCommand, vOk, vCall.getMessageList());
			return vOk;
		} catch (Exception exc) {
			SystemManager.println("Errore nell'esecuzione di " + aCommand + ": " + exc.toString());
			return false;
		} finally {
			vAS.disconnectAllServices();
		}
	}

	/**
	 * With the GUI off, a wrong or missing password throws instead of prompting. A failure to
	 * switch it off is only logged.
	 */
	private static AS400 connect(String aSystem, String aUser, String aPassword) {
		AS400 vAS = new AS400(aSystem, aUser, aPassword);
		try {
			vAS.setGuiAvailable(false);
		} catch (Exception exc) {
			SystemManager.println("Errore su disabilitazione Gui As400: " + exc.toString());
		}
		return vAS;
	}

	private static void log(String aWhat, boolean aOk, AS400Message[] aMessages) {
		SystemManager.println(aWhat + (aOk ? " eseguito" : " non eseguito"));
		if (aMessages != null)
			for (int i = 0; i < aMessages.length; i++)
				SystemManager.println(aMessages[i].getID() + " " + aMessages[i].getText());
	}
}
