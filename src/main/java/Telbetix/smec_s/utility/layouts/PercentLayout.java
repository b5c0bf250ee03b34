package Telbetix.smec_s.utility.layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Hashtable;

/**
 * Dispone i componenti in fila (orizzontale o verticale) dando a ciascuno la percentuale dello
 * spazio indicata come vincolo ("25%"); i componenti senza percentuale si dividono in parti
 * uguali lo spazio rimasto. Nell'altra direzione occupano tutto lo spazio.
 */
public class PercentLayout implements LayoutManager2 {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private int iOrientation;
	private int iCount;
	/**
	 * Holds only components added with a numeric percent; all others share the free space.
	 */
	private Hashtable iPercents = new Hashtable();

	/**
	 * @param aCount	numero di componenti previsto (usato per dividere lo spazio libero)
	 */
	public PercentLayout(int aOrientation, int aCount) {
		iOrientation = aOrientation;
		iCount = aCount;
	}

	public void addLayoutComponent(Component aComponent, Object aConstraints) {
		// Non-string constraints, null included, are ignored and leave any earlier percent in
		// place.
		if (aConstraints instanceof String) {
			// Accepts "25%", " 25 " or "25"; text that is not a number drops an earlier percent,
			// making the component free.
			String vValue = ((String) aConstraints).trim();
			if (vValue.endsWith("%")) {
				vValue = vValue.substring(0, vValue.length() - 1);
			}
			try {
				iPercents.put(aComponent, Double.valueOf(vValue));
			} catch (NumberFormatException ex) {
				iPercents.remove(aComponent);
			}
		}
	}

	public void addLayoutComponent(String aName, Component aComponent) {
		addLayoutComponent(aComponent, aName);
	}

	public void removeLayoutComponent(Component aComponent) {
		iPercents.remove(aComponent);
	}

	public void layoutContainer(Container aParent) {
		Insets vInsets = aParent.getInsets();
		int vWidth = aParent.getWidth() - vInsets.left - vInsets.right;
		int vHeight = aParent.getHeight() - vInsets.top - vInsets.bottom;
		int vTotal = iOrientation == HORIZONTAL ? vWidth : vHeight;
		Component[] vComponents = aParent.getComponents();
		double vUsed = 0;
		int vFree = 0;
		for (int i = 0; i < vComponents.length; i++) {
			Double vPercent = (Double) iPercents.get(vComponents[i]);
			if (vPercent != null) {
				vUsed += vPercent.doubleValue();
			} else {
				vFree++;
			}
		}
		// Free space is split over at least iCount minus the percent components, keeping room for
		// components not yet added. E.g. iCount 4, one at 40% and one free: 3 slots, the free one
		// gets 20%.
		int vFreeSlots = Math.max(vFree, iCount - (vComponents.length - vFree));
		// Percents summing to 100 or more leave free components with zero size.
		double vFreePercent = vFreeSlots > 0 ? Math.max(0, 100 - vUsed) / vFreeSlots : 0;
		int vPos = 0;
		for (int i = 0; i < vComponents.length; i++) {
			Double vPercent = (Double) iPercents.get(vComponents[i]);
			// Each size is rounded on its own, so the total can differ from the space by a few
			// pixels; e.g. three at 33.3% of 100 give 33 each, 99 in all.
			int vSize = (int) Math.round(vTotal * (vPercent != null ? vPercent.doubleValue() : vFreePercent) / 100);
			if (iOrientation == HORIZONTAL) {
				vComponents[i].setBounds(vInsets.left + vPos, vInsets.top, vSize, vHeight);
			} else {
				vComponents[i].setBounds(vInsets.left, vInsets.top + vPos, vWidth, vSize);
			}
			vPos += vSize;
		}
	}

	/**
	 * Percents are ignored here: preferred sizes are summed along the main axis and the largest is
	 * taken across it.
	 */
	public Dimension preferredLayoutSize(Container aParent) {
		int vMain = 0;
		int vCross = 0;
		Component[] vComponents = aParent.getComponents();
		for (int i = 0; i < vComponents.length; i++) {
			Dimension vSize = vComponents[i].getPreferredSize();
			vMain += iOrientation == HORIZONTAL ? vSize.width : vSize.height;
			vCross = Math.max(vCross, iOrientation == HORIZONTAL ? vSize.height : vSize.width);
		}
		Insets vInsets = aParent.getInsets();
		return iOrientation == HORIZONTAL ? new Dimension(vMain + vInsets.left + vInsets.right, vCross + vInsets.top + vInsets.bottom)
				: new Dimension(vCross + vInsets.left + vInsets.right, vMain + vInsets.top + vInsets.bottom);
	}

	public Dimension minimumLayoutSize(Container aParent) {
		// Zero lets the parent shrink the row to nothing.
		return new Dimension(0, 0);
	}

	public Dimension maximumLayoutSize(Container aTarget) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container aTarget) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container aTarget) {
		return 0.5f;
	}

	public void invalidateLayout(Container aTarget) {
	}
}
