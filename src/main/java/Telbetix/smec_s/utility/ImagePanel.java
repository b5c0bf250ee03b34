package Telbetix.smec_s.utility;

import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Pannello con un'immagine di sfondo disegnata nell'angolo in alto a sinistra.
 */
public class ImagePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private Image iImage;

	public ImagePanel(URL aImageUrl) {
		// A null URL leaves no image, and the panel then paints only its normal background.
		iImage = aImageUrl == null ? null : new ImageIcon(aImageUrl).getImage();
	}

	protected void paintComponent(Graphics aGraphics) {
		super.paintComponent(aGraphics);
		// The image is drawn at its own size at the top-left corner and is not scaled to the
		// panel.
		if (iImage != null) {
			aGraphics.drawImage(iImage, 0, 0, this);
		}
	}
}
