package Telbetix.smeui.uiparg30.test;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.dom4j.Document;

/**
 * Impostazioni di debug e di test del runtime G30, lette dalle variabili di Telbetix:
 * <ul>
 * <li>*G30DBG = 1: modalità debug (log delle risposte)</li>
 * <li>*G30TST = 1: modalità test</li>
 * <li>*G30TSTPGM / *G30TSTMET: programma e metodo di controllo da usare in test</li>
 * <li>*G30TSTFIL = 1: in test la risposta del programma di controllo si legge da file</li>
 * <li>*G30TSTDYN: in test, file xml da cui leggere i valori dinamici</li>
 * <li>*G30TSTVER: file in cui scrivere l'xml del questionario per la verifica della configurazione</li>
 * </ul>
 */
public class G30TestUtility {

	private G30TestUtility() {
	}

	private static String getVar(String aName) {
		String vValue = UIVariableManager.getVarValue(aName);
		// Blank and whitespace-only values count as unset, so callers get either null or a trimmed
		// value. A flag is on only for exactly "1".
		return (vValue == null || vValue.trim().length() == 0) ? null : vValue.trim();
	}

	public static boolean isDebugMode() {
		return "1".equals(getVar("*G30DBG"));
	}

	public static boolean isTestMode() {
		return "1".equals(getVar("*G30TST"));
	}

	public static String getControlProgram() {
		return getVar("*G30TSTPGM");
	}

	public static String getControlMethod() {
		return getVar("*G30TSTMET");
	}

	public static boolean readControlProgramResponseFromFile() {
		return "1".equals(getVar("*G30TSTFIL"));
	}

	public static boolean isTestModeDynamicValue() {
		// Dynamic values are read from file only in test mode and with a path set.
		return isTestMode() && getVar("*G30TSTDYN") != null;
	}

	/**
	 * @return l'xml dei valori dinamici letto dal file *G30TSTDYN, null se non leggibile
	 */
	public static String getXmlDynamicValue() {
		String vPath = getVar("*G30TSTDYN");
		if (vPath == null)
			return null;
		try {
			// The whole file is read as UTF-8. A missing or unreadable file is logged and gives
			// null.
			return new String(Files.readAllBytes(new File(vPath).toPath()), StandardCharsets.UTF_8);
		} catch (IOException exc) {
			LogManager.error(exc);
			return null;
		}
	}

	public static boolean isTestVerCfg() {
		return getVar("*G30TSTVER") != null;
	}

	/**
	 * Scrive l'xml del questionario nel file *G30TSTVER.
	 */
	public static void testVerCfg(Document aDoc) {
		String vPath = getVar("*G30TSTVER");
		if (vPath == null || aDoc == null)
			return;
		try {
			// Any existing file is overwritten. Write errors are only logged, so the caller
			// carries on.
			Files.write(new File(vPath).toPath(), aDoc.asXML().getBytes(StandardCharsets.UTF_8));
		} catch (IOException exc) {
			LogManager.error(exc);
		}
	}
}
