/*
 * Stand-in for the iText 1.x class com.lowagie.text.rtf.RtfWriter, which iText 2.1.7 no longer has.
 * It hands the work on to iText 2.1.7's own RTF writer (RtfWriter2, artifact itext-rtf), so that
 * paragraphs with their fonts and colours, tables and images reach the RTF.
 */
package com.lowagie.text.rtf;

import java.io.OutputStream;

import com.lowagie.text.Document;

public class RtfWriter extends RtfWriter2 {

	protected RtfWriter(Document aDocument, OutputStream aOut) {
		super(aDocument, aOut);
		getDocumentSettings().setImageWrittenAsBinary(false); // immagini in esadecimale, lette da ogni lettore RTF
	}

	public static RtfWriter getInstance(Document aDocument, OutputStream aOut) {
		return new RtfWriter(aDocument, aOut);
	}
}
