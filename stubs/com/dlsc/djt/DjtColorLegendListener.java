/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * DjtColorLegendListener: told when a color of a legend is added or changed.
 */
package com.dlsc.djt;

import java.awt.Color;

public interface DjtColorLegendListener {

	void legendChanged(String aCategory, String aLabel, Color aColor);
}
