/*
 * Stand-in for iText 1.x classes that iText 2.1.7 (com.lowagie:itext from Maven Central, in the pom)
 * no longer has, which no registry serves in a version that fits; it hands the work on to iText 2.1.7.
 * Watermark: an image meant to lie under the page content, at the given offset.
 */
package com.lowagie.text;

import java.net.URL;

public class Watermark extends Image {

	public Watermark(Image aImage, float aOffsetX, float aOffsetY) {
		super(aImage);
		setAbsolutePosition(aOffsetX, aOffsetY);
	}

	public URL url() {
		return getUrl();
	}
}
