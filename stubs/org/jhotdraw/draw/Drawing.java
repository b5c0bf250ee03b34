/*
 * Stand-in for the outside library org.jhotdraw.draw (drawing editor framework), which no registry serves.
 * Drawing: what ImageOutputFormat needs of a drawing to write it as an image: its extent and a way to
 * paint it.
 */
package org.jhotdraw.draw;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public interface Drawing {

	/** Area covered by the figures of the drawing. */
	Rectangle2D getBounds();

	/** Paints the drawing in its own coordinates. */
	void draw(Graphics2D aG);
}
