package Telbetix.smens;

import java.io.File;

/**
 * Informazioni sull'installazione di SmeNS: cartella di riferimento (quella di lavoro) e se gira
 * dentro un'installazione Loocup (cartella LOOCUP_SET presente).
 */
public class Info {

	/** Cartella di riferimento dell'applicazione. */
	public static String getMainPath() {
		return System.getProperty("user.dir");
	}

	/** true se la cartella di riferimento contiene l'installazione Loocup (LOOCUP_SET). */
	public static boolean isInLoocup() {
		return new File(getMainPath(), "LOOCUP_SET").isDirectory();
	}
}
