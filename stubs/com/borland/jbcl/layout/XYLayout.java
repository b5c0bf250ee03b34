/*
 * Stand-in for the outside library com.borland.jbcl.layout (JBuilder layouts), which no registry serves.
 * XYLayout: a layout manager placing each component at the absolute position and size given by its
 * XYConstraints (width/height <= 0: preferred size). Components added without constraints go to 0,0
 * at their preferred size.
 */
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

public class XYLayout implements LayoutManager2, java.io.Serializable {

	private final Map<Component, XYConstraints> iConstraints = new HashMap<Component, XYConstraints>();

	public XYLayout() {
	}

	public void addLayoutComponent(Component aComp, Object aConstraints) {
		if (aConstraints instanceof XYConstraints) {
			iConstraints.put(aComp, (XYConstraints) ((XYConstraints) aConstraints).clone());
		} else {
			iConstraints.remove(aComp);
		}
	}

	public void addLayoutComponent(String aName, Component aComp) {
	}

	public void removeLayoutComponent(Component aComp) {
		iConstraints.remove(aComp);
	}

	private Rectangle bounds(Component aComp) {
		XYConstraints vC = iConstraints.get(aComp);
		if (vC == null) {
			vC = new XYConstraints();
		}
		Dimension vPref = aComp.getPreferredSize();
		return new Rectangle(vC.x, vC.y, vC.width > 0 ? vC.width : vPref.width, vC.height > 0 ? vC.height : vPref.height);
	}

	private Dimension size(Container aParent) {
		Insets vIns = aParent.getInsets();
		int vW = 0;
		int vH = 0;
		for (Component vComp : aParent.getComponents()) {
			if (vComp.isVisible()) {
				Rectangle vR = bounds(vComp);
				vW = Math.max(vW, vR.x + vR.width);
				vH = Math.max(vH, vR.y + vR.height);
			}
		}
		return new Dimension(vW + vIns.left + vIns.right, vH + vIns.top + vIns.bottom);
	}

	public Dimension preferredLayoutSize(Container aParent) {
		return size(aParent);
	}

	public Dimension minimumLayoutSize(Container aParent) {
		return size(aParent);
	}

	public Dimension maximumLayoutSize(Container aParent) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public void layoutContainer(Container aParent) {
		Insets vIns = aParent.getInsets();
		for (Component vComp : aParent.getComponents()) {
			if (vComp.isVisible()) {
				Rectangle vR = bounds(vComp);
				vComp.setBounds(vR.x + vIns.left, vR.y + vIns.top, vR.width, vR.height);
			}
		}
	}

	public float getLayoutAlignmentX(Container aParent) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container aParent) {
		return 0.5f;
	}

	public void invalidateLayout(Container aParent) {
	}
}
