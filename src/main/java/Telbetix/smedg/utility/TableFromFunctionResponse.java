package Telbetix.smedg.utility;

import com.lowagie.text.pdf.PdfPTable;

/**
 * Risposta della costruzione di tabelle dai dati di una funzione: il titolo della griglia e le
 * tabelle PDF prodotte (piu' di una se le colonne non stanno in una sola larghezza).
 */
public class TableFromFunctionResponse {

	private String iTitle;
	private PdfPTable[] iTableArr;

	public TableFromFunctionResponse(String aTitle, PdfPTable[] aTableArr) {
		iTitle = aTitle;
		iTableArr = aTableArr;
	}

	public String getTitle() {
		return iTitle;
	}

	public PdfPTable[] getTableArr() {
		return iTableArr;
	}
}
