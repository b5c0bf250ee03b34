package Telbetix.smeui.uiutilities.database.export.executor.csv;

import Telbetix.smeui.uiutilities.database.export.api.DestinationDescriptor;

/**
 * Destinazione CSV: la cartella in cui scrivere un file per tabella.
 */
public class CsvDescriptor implements DestinationDescriptor {

	private String iDestinationFolder = "";

	public String getDestinationFolder() {
		return iDestinationFolder;
	}

	public void setDestinationFolder(String aDestinationFolder) {
		// Null is stored as empty, so getDestinationFolder never returns null.
		iDestinationFolder = aDestinationFolder == null ? "" : aDestinationFolder;
	}
}
