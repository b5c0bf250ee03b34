/*
 * Stand-in for iText 1.x classes that iText 2.1.7 (com.lowagie:itext from Maven Central, in the pom)
 * no longer has, which no registry serves in a version that fits; it hands the work on to iText 2.1.7.
 * Concat: joins PDF files: every argument but the last is an input, the last is the output; done with
 * iText 2.1.7's PdfCopy.
 */
package com.lowagie.tools.plugins;

import java.io.FileOutputStream;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

public class Concat {

	public static void main(String[] args) {
		if (args == null || args.length < 2) {
			System.err.println("Concat: file1.pdf [file2.pdf ...] destinazione.pdf");
			return;
		}
		Document vDocument = null;
		try {
			PdfCopy vCopy = null;
			for (int i = 0; i < args.length - 1; i++) {
				PdfReader vReader = new PdfReader(args[i]);
				vReader.consolidateNamedDestinations();
				if (vDocument == null) {
					vDocument = new Document(vReader.getPageSizeWithRotation(1));
					vCopy = new PdfCopy(vDocument, new FileOutputStream(args[args.length - 1]));
					vDocument.open();
				}
				for (int p = 1; p <= vReader.getNumberOfPages(); p++) {
					vCopy.addPage(vCopy.getImportedPage(vReader, p));
				}
				vCopy.freeReader(vReader);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (vDocument != null && vDocument.isOpen()) {
				vDocument.close();
			}
		}
	}
}
