/*
 * Stand-in for the outside library com.borland.jbcl.layout (JBuilder layouts), which no registry serves.
 * XYConstraints: position and size of one component placed by XYLayout.
 * A width or height of 0 or less means "use the component's preferred size".
 */
package com.borland.jbcl.layout;

public class XYConstraints implements Cloneable, java.io.Serializable {

	public int x;
	public int y;
	public int width;
	public int height;

	public XYConstraints() {
		this(0, 0, 0, 0);
	}

	public XYConstraints(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Object clone() {
		return new XYConstraints(x, y, width, height);
	}
}
