package Telbetix.smeui.uimap;

import java.awt.Polygon;

/**
 * Area poligonale della mappa: le coordinate sono coppie x,y in pixel.
 */
public class UIMapPolygon extends Polygon {

	private static final long serialVersionUID = 1L;

	int[] iXPoints;
	int[] iYPoints;
	int iNPoints;

	public UIMapPolygon(int[] aPoints) {
		// An odd last coordinate is dropped.
		for (int i = 0; i + 1 < aPoints.length; i += 2) {
			addPoint(aPoints[i], aPoints[i + 1]);
		}
		// Only the first iNPoints entries are vertices.
		iXPoints = xpoints;
		iYPoints = ypoints;
		iNPoints = npoints;
	}
}
