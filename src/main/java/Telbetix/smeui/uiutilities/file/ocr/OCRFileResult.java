package Telbetix.smeui.uiutilities.file.ocr;

import java.io.File;

/**
 * Esito del riconoscimento di un file.
 */
public class OCRFileResult {

	private final File iElaboratedFile;
	private final Boolean iResult;

	public OCRFileResult(File aElaboratedFile, Boolean aResult) {
		iElaboratedFile = aElaboratedFile;
		iResult = aResult;
	}

	public File getElaboratedFile() {
		return iElaboratedFile;
	}

	public boolean getResult() {
		// A null outcome counts as false.
		return iResult != null && iResult.booleanValue();
	}
}
