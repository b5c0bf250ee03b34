/*
 * Stand-in for the outside library gui.ava html2image, which no registry serves.
 * HtmlImageGenerator: renders HTML text to an image file through Swing's own HTML rendering
 * (a JEditorPane painted off screen) and writes it with ImageIO in the format of the file extension
 * (png when the extension is not known to ImageIO).
 */
package gui.ava.html.image.generator;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JEditorPane;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;

public class HtmlImageGenerator {

	private final JEditorPane iPane = new JEditorPane();
	private Dimension iSize = null;

	public HtmlImageGenerator() {
		iPane.setEditable(false);
		// images are loaded before the page is painted, so that they reach the image file
		iPane.setEditorKit(new HTMLEditorKit() {
			public ViewFactory getViewFactory() {
				return new HTMLFactory() {
					public View create(Element aElem) {
						View vView = super.create(aElem);
						if (vView instanceof ImageView) {
							((ImageView) vView).setLoadsSynchronously(true);
						}
						return vView;
					}
				};
			}
		});
	}

	public void setSize(Dimension aSize) {
		iSize = aSize;
	}

	public void loadHtml(String aHtml) {
		iPane.setText(aHtml);
	}

	public void saveAsImage(File aFile) throws IOException {
		Dimension vSize = iSize != null ? iSize : iPane.getPreferredSize();
		iPane.setSize(vSize);
		BufferedImage vImg = new BufferedImage(Math.max(1, vSize.width), Math.max(1, vSize.height), BufferedImage.TYPE_INT_RGB);
		Graphics2D vG = vImg.createGraphics();
		try {
			vG.setColor(iPane.getBackground());
			vG.fillRect(0, 0, vImg.getWidth(), vImg.getHeight());
			iPane.print(vG);
		} finally {
			vG.dispose();
		}
		String vName = aFile.getName();
		String vFormat = vName.lastIndexOf('.') >= 0 ? vName.substring(vName.lastIndexOf('.') + 1).toLowerCase() : "png";
		if (ImageIO.getImageWritersByFormatName(vFormat).hasNext() == false) {
			vFormat = "png";
		}
		ImageIO.write(vImg, vFormat, aFile);
	}
}
