package Telbetix.smeui.uimap;

import java.awt.Polygon;

/**
 * Area rettangolare della mappa: coordinate x1,y1,x2,y2 (angoli opposti) in pixel, tenute come
 * poligono di quattro vertici.
 */
public class UIMapRectangle extends Polygon {

	private static final long serialVersionUID = 1L;

	int[] iXPoints;
	int[] iYPoints;
	int iNPoints;

	public UIMapRectangle(int[] aPoints) {
		int x1 = aPoints.length > 0 ? aPoints[0] : 0;
		int y1 = aPoints.length > 1 ? aPoints[1] : 0;
		// A missing second corner repeats the first, giving a degenerate rectangle. Example:
		// 10,20,50,80 gives vertices (10,20), (50,20), (50,80), (10,80).
		int x2 = aPoints.length > 2 ? aPoints[2] : x1;
		int y2 = aPoints.length > 3 ? aPoints[3] : y1;
		addPoint(x1, y1);
		addPoint(x2, y1);
		addPoint(x2, y2);
		addPoint(x1, y2);
		iXPoints = xpoints;
		iYPoints = ypoints;
		iNPoints = npoints;
	}
}
