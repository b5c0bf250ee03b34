package Telbetix.smeui.uireportmodule;

import org.dom4j.Element;

/**
 * Sottoreport alimentato da una funzione EXB: il report principale gli passa le righe con
 * un'espressione che chiede la sorgente dati al fornitore EXB_DATA_SOURCE_PROVIDER.
 */
public abstract class SubReportTemplate extends AbstractReport {

	protected String iExbFunctionString;

	public SubReportTemplate(ReportTemplate aParentReport, String aExbFunctionString, Element aOverrideSetupElement, boolean aInVolume) {
		super(aOverrideSetupElement, aInVolume);
		iExbFunctionString = aExbFunctionString;
	}

	/**
	 * Espressione Jasper (Java) della sorgente dati del sottoreport. Le [variabili] della funzione
	 * sono gia' state sostituite da ReportTemplate con frammenti " + $V{..} + " / " + $F{..} + ",
	 * che restano codice: i doppi apici non vanno quindi protetti.
	 */
	public String buildDataSourceExpression() {
		// Backslashes are doubled so the function survives inside the Java string literal, e.g.
		// C:\dir is written as C:\\dir. A null function gives createDataSource("").
		String vFun = iExbFunctionString == null ? "" : iExbFunctionString.replace("\\", "\\\\");
		// The report's EXB_DATA_SOURCE_PROVIDER parameter must hold an ExbDataSourceProvider, or
		// this cast fails when the report is filled.
		return "((Telbetix.smeui.uireportmodule.ExbDataSourceProvider)$P{" + EXB_DATA_SOURCE_PROVIDER + "}).createDataSource(\"" + vFun + "\")";
	}
}
