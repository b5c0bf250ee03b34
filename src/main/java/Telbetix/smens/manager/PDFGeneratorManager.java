package Telbetix.smens.manager;

import Telbetix.smens.SystemManager;

/**
 * Lancia il generatore di PDF (Telbetix.smedg.PDFGenerator, se installato) con gli argomenti.
 */
public class PDFGeneratorManager {
	public static final String GENERATOR_CLASS = "Telbetix.smedg.PDFGenerator";
	private String[] iArgs;

	public PDFGeneratorManager(String[] aArgs) {
		iArgs = aArgs;
	}

	public void execute() {
		try {
			// The class is loaded by name, so SmeNS runs without the generator. main is static,
			// hence the null target. The cast passes iArgs as a single argument instead of
			// spreading it.
			Class.forName(GENERATOR_CLASS).getMethod("main", String[].class).invoke(null, (Object) iArgs);
		} catch (ClassNotFoundException exc) {
			SystemManager.println("Generatore PDF non installato (" + GENERATOR_CLASS + ")");
		} catch (Exception exc) {
			SystemManager.println("Errore nella generazione del PDF: " + exc.toString());
		}
	}
}
