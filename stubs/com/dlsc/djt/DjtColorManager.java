/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * DjtColorManager: a named set of colors by key.
 */
package com.dlsc.djt;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;

public class DjtColorManager {

	private final String iKey;
	private final Map<String, Color> iColors = new LinkedHashMap<String, Color>();

	public DjtColorManager(String aKey) {
		iKey = aKey;
	}

	public String getKey() {
		return iKey;
	}

	public void addColor(String aKey, Color aColor) {
		iColors.put(aKey, aColor);
	}

	public Color getColor(String aKey) {
		return iColors.get(aKey);
	}
}
