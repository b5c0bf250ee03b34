/*
 * Stand-in for iText 1.x classes that iText 2.1.7 (com.lowagie:itext from Maven Central, in the pom)
 * no longer has, which no registry serves in a version that fits; it hands the work on to iText 2.1.7.
 * Graphic: a piece of free drawing (lines, rectangles) added to a document like any element; when the
 * PDF document meets it, its content is drawn on the page, in page coordinates.
 */
package com.lowagie.text;

import java.util.ArrayList;

import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.draw.DrawInterface;

public class Graphic extends PdfContentByte implements Element, DrawInterface {

	public Graphic() {
		super(null);
	}

	public boolean process(ElementListener aListener) {
		try {
			return aListener.add(this);
		} catch (DocumentException e) {
			return false;
		}
	}

	/** Drawn where it is met, like the marks of iText 2.1.7's draw package. */
	public int type() {
		// iText 1.x reports Element.GRAPHIC here; this stub reports YMARK.
		return Element.YMARK;
	}

	public boolean isContent() {
		return true;
	}

	public boolean isNestable() {
		return false;
	}

	public ArrayList getChunks() {
		return new ArrayList();
	}

	public void draw(PdfContentByte aCanvas, float aLlx, float aLly, float aUrx, float aUry, float aY) {
		aCanvas.add(this);
	}
}
