package Telbetix.smeui.uiunittest;

import java.util.ArrayList;
import java.util.List;

/**
 * Elenco delle classi di test disponibili, indicizzate dal codice dell'oggetto J1/CLS_TST.
 */
public class UnitTestManager {

	/**
	 * The instance is created on first use. The synchronized getter ensures every thread gets the
	 * same instance.
	 */
	private static UnitTestManager sInstance = null;

	private final List<UnitTestClassDescriptor> iClasses = new ArrayList<UnitTestClassDescriptor>();

	/**
	 * The registry is fixed: a test becomes available only when it is listed here.
	 */
	private UnitTestManager() {
		iClasses.add(new UnitTestClassDescriptor("UIGRID_ADDICT", "Concatenazione orizzontale di tabelle xml uigrid",
				"Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObjectAddictTest", "uidatastructure", "FILE FUN"));
		iClasses.add(new UnitTestClassDescriptor("FILE_READCSV", "Lettura di un file CSV (JA_00_05 REA.CSV)",
				"Telbetix.smeui.uiunittest.tests.file.ReadCSVTest", "uiutilities", "File Header"));
		iClasses.add(new UnitTestClassDescriptor("UIGRID_PDF", "Stampa PDF di una tabella uigrid",
				"Telbetix.smeui.uiunittest.tests.uigrid.pdf.UIGridToPDFTest", "uireportmodule", "FUN"));
	}

	public static synchronized UnitTestManager getUnitTestManager() {
		if (sInstance == null)
			sInstance = new UnitTestManager();
		return sInstance;
	}

	public List<UnitTestClassDescriptor> getClassPropertiesList() {
		// A copy is returned, so callers cannot alter the registry.
		return new ArrayList<UnitTestClassDescriptor>(iClasses);
	}

	/** La descrizione del test di codice aObjectCode; null se non c'e'. */
	public UnitTestClassDescriptor getTestClassDescriptor(String aObjectCode) {
		for (UnitTestClassDescriptor vDesc : iClasses)
			if (vDesc.getObjectCode().equalsIgnoreCase(aObjectCode))
				return vDesc;
		return null;
	}

	public String getClassName(String aObjectCode) {
		UnitTestClassDescriptor vDesc = getTestClassDescriptor(aObjectCode);
		return vDesc == null ? null : vDesc.getClassName();
	}

	public String getClassDesc(String aObjectCode) {
		UnitTestClassDescriptor vDesc = getTestClassDescriptor(aObjectCode);
		return vDesc == null ? null : vDesc.getDescription();
	}
}
