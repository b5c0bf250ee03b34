/*
 * Stand-in for the outside library com.l2fprod.gui.nativeskin (native window skinning), which no
 * registry serves. NativeSkin: only the "always on top" switch its callers use, done through
 * java.awt.Window itself.
 */
package com.l2fprod.gui.nativeskin;

import java.awt.Window;

public class NativeSkin {

	private static NativeSkin iInstance = null;

	private NativeSkin() {
	}

	public static synchronized NativeSkin getInstance() {
		if (iInstance == null) {
			iInstance = new NativeSkin();
		}
		return iInstance;
	}

	public void setAlwaysOnTop(Window aWindow, boolean aState) {
		if (aWindow != null) {
			aWindow.setAlwaysOnTop(aState);
		}
	}
}
