package Telbetix.smeui.uiutilities.file.ocr;

import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;

/**
 * Esiti del riconoscimento di piu' file come griglia: il file e l'esito (V2SI/NO).
 */
public class OCRFileArrayResult {

	private final OCRFileResult[] iResults;

	public OCRFileArrayResult(OCRFileResult[] aResults) {
		// A null array is treated as no results, so getResults gives an empty grid.
		iResults = aResults != null ? aResults : new OCRFileResult[0];
	}

	public UIGridXmlObject getResults() {
		UIGridXmlObject vGrid = new UIGridXmlObject(new UIGridColumn[] { new UIGridColumn("FIL", "File", "", "256", "", "J1PATHFILE", "", ""),
				new UIGridColumn("ESI", "Esito", "", "1", "", "V2SI/NO", "", "") });
		for (OCRFileResult vRes : iResults)
			if (vRes != null)
				vGrid.addRow("", "", "", new String[] { vRes.getElaboratedFile() == null ? "" : vRes.getElaboratedFile().getAbsolutePath(),
						vRes.getResult() ? "1" : "" });
		return vGrid;
	}
}
