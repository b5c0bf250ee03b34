/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtTimeLineInterface: supplies day labels, colors and font for a time line.
 */
package com.dlsc.djt.gantt;

import java.awt.Color;
import java.awt.Font;

public interface DjtTimeLineInterface {

	Color getDayColor(long dayNumber);

	String getDayLabel(long dayNumber);

	Font getTimeLineFont();

	String getTimeLineInterfaceName();
}
