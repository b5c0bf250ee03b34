/*
 * Stand-in for the outside library org.jhotdraw.draw (drawing editor framework), which no registry serves.
 * ImageOutputFormat: writes a Drawing to an image file through ImageIO, in the given format and
 * BufferedImage type, sized to the drawing's bounds.
 */
package org.jhotdraw.draw;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageOutputFormat {

	private final String iFormatName;
	private final String iDescription;
	private final String iFileExtension;
	private final int iImageType;

	public ImageOutputFormat(String aFormatName, String aDescription, String aFileExtension, int aBufferedImageType) {
		iFormatName = aFormatName;
		iDescription = aDescription;
		iFileExtension = aFileExtension;
		iImageType = aBufferedImageType;
	}

	public String getDescription() {
		return iDescription;
	}

	public String getFileExtension() {
		return iFileExtension;
	}

	public void write(File aFile, Drawing aDrawing) throws IOException {
		Rectangle2D vB = aDrawing.getBounds();
		int vW = Math.max(1, (int) Math.ceil(vB.getWidth()));
		int vH = Math.max(1, (int) Math.ceil(vB.getHeight()));
		BufferedImage vImg = new BufferedImage(vW, vH, iImageType);
		Graphics2D vG = vImg.createGraphics();
		try {
			vG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			vG.setColor(Color.WHITE);
			vG.fillRect(0, 0, vW, vH);
			vG.translate(-vB.getX(), -vB.getY());
			aDrawing.draw(vG);
		} finally {
			vG.dispose();
		}
		if (!ImageIO.write(vImg, iFormatName, aFile)) {
			throw new IOException("Formato immagine non supportato: " + iFormatName);
		}
	}
}
