package Telbetix.smeui.uimap;

import java.awt.geom.Ellipse2D;

/**
 * Area circolare della mappa: coordinate centro x, centro y e raggio in pixel. Il raggio e'
 * scalato in verticale, per cui il cerchio puo' risultare un'ellisse.
 */
public class UIMapCircle extends Ellipse2D.Double {

	private static final long serialVersionUID = 1L;

	double iXCorner;
	double iYCorner;
	double iArcWidth;
	double iArcHeight;

	/**
	 * Missing values count as 0. Example: 100,50,20 gives a frame at 80,30 with width and height
	 * 40.
	 */
	public UIMapCircle(int[] aPoints) {
		double vCenterX = aPoints.length > 0 ? aPoints[0] : 0;
		double vCenterY = aPoints.length > 1 ? aPoints[1] : 0;
		double vRadius = aPoints.length > 2 ? aPoints[2] : 0;
		iXCorner = vCenterX - vRadius;
		iYCorner = vCenterY - vRadius;
		iArcWidth = 2 * vRadius;
		iArcHeight = 2 * vRadius;
		setFrame(iXCorner, iYCorner, iArcWidth, iArcHeight);
	}
}
