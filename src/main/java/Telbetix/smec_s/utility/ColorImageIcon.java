package Telbetix.smec_s.utility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Icona 16x16 di un colore pieno con bordo; disabilitata viene disegnata in grigio.
 */
public class ColorImageIcon implements Icon {

	private static final int SIZE = 16;

	private Color iColor;
	private boolean iEnabled = true;

	public ColorImageIcon(int aRed, int aGreen, int aBlue) {
		this(new Color(aRed, aGreen, aBlue));
	}

	public ColorImageIcon(Color aColor) {
		iColor = aColor;
	}

	public void setEnabled(boolean aEnabled) {
		iEnabled = aEnabled;
	}

	public void paintIcon(Component aComponent, Graphics aGraphics, int aX, int aY) {
		Color vOld = aGraphics.getColor();
		// When disabled, iColor is ignored.
		aGraphics.setColor(iEnabled ? iColor : Color.lightGray);
		// The fill is inset by one pixel so the border surrounds it. drawRect with SIZE - 1 spans
		// 16 pixels, from aX to aX + 15.
		aGraphics.fillRect(aX + 1, aY + 1, SIZE - 2, SIZE - 2);
		aGraphics.setColor(iEnabled ? Color.black : Color.gray);
		aGraphics.drawRect(aX, aY, SIZE - 1, SIZE - 1);
		// The caller's color is restored so the shared Graphics is left as it was.
		aGraphics.setColor(vOld);
	}

	public int getIconWidth() {
		return SIZE;
	}

	public int getIconHeight() {
		return SIZE;
	}
}
