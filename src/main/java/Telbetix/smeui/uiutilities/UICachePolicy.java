package Telbetix.smeui.uiutilities;

import Telbetix.smeui.uimainmodule.MainGuiFrame;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.Node;

/**
 * Durata e livello con cui si conserva in cache la risposta di una funzione. Li leggono le
 * risposte CACTIM (durata in minuti) e CACLEV (livello "L&lt;n&gt;") del Setup_Main.xml
 * dell'utente, prima quelle proprie del servizio (CACTIM_servizio, CACLEV_servizio); senza
 * configurazione valgono un giorno e il livello 5.
 */
public class UICachePolicy {

	/**
	 * One day in milliseconds: 86,400,000.
	 */
	public static final long DEFAULT_LIFETIME = 24L * 60L * 60L * 1000L;
	public static final int DEFAULT_LEVEL = 5;

	private final String iServizio;
	private Document iSetup = null;

	/** aFunInp come per UICacheEngine: [1] servizio, [2] programma, [3] funzione. */
	public UICachePolicy(String[] aFunInp) {
		// A missing or short aFunInp gives an empty service, so the specific question asked
		// becomes "CACTIM_" / "CACLEV_".
		iServizio = aFunInp != null && aFunInp.length > 1 && aFunInp[1] != null ? aFunInp[1].trim() : "";
		// The file is read once, so later changes to it are not seen by this instance.
		File vFile = new File(UICacheEngine.CACHE_WORK_PATH + MainGuiFrame.getUser() + File.separator + UICacheEngine.SETUP_FILENAME);
		if (vFile.exists())
			iSetup = UIXmlUtilities.buildDocumentFromXmlFile(vFile);
	}

	private String getAnswer(String aDom) {
		if (iSetup == null)
			return null;
		// The service-specific answer is looked up first, and the general one is used only if it
		// is missing.
		Node vNode = iSetup.selectSingleNode("//Risposte/Risposta[@Dom='" + aDom + "_" + iServizio + "']/@Ris");
		if (vNode == null)
			vNode = iSetup.selectSingleNode("//Risposte/Risposta[@Dom='" + aDom + "']/@Ris");
		return vNode == null ? null : vNode.getText().trim();
	}

	/** La durata in millisecondi. */
	public long setTime() {
		try {
			String vMin = getAnswer("CACTIM");
			// An answer of "30" gives 30 × 60 × 1000 = 1,800,000 ms. Non-numeric text gives the
			// default.
			return vMin == null ? DEFAULT_LIFETIME : Long.parseLong(vMin) * 60L * 1000L;
		} catch (NumberFormatException e) {
			return DEFAULT_LIFETIME;
		}
	}

	/** Il livello (0-9): le risposte di livello non superiore a quello della cache sono scartate. */
	public int setLevel() {
		try {
			String vLev = getAnswer("CACLEV");
			// The first character is dropped whatever it is, so "L3" gives 3. An empty or
			// non-numeric answer falls back to the default.
			return vLev == null ? DEFAULT_LEVEL : Integer.parseInt(vLev.substring(1).trim());
		} catch (RuntimeException e) {
			return DEFAULT_LEVEL;
		}
	}
}
