/*
 * Stand-in for iText 1.x classes that iText 2.1.7 (com.lowagie:itext from Maven Central, in the pom)
 * no longer has, which no registry serves in a version that fits; it hands the work on to iText 2.1.7.
 * Toolbox: creates a tool by name; only "TreeViewPDF" is offered here.
 */
package com.lowagie.tools;

import com.lowagie.tools.plugins.AbstractTool;
import com.lowagie.tools.plugins.TreeViewPDF;

public class Toolbox {

	public AbstractTool createFrame(String aName) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		if ("TreeViewPDF".equals(aName)) {
			return new TreeViewPDF();
		}
		// Only TreeViewPDF here; iText loads any plugin.
		throw new ClassNotFoundException("com.lowagie.tools.plugins." + aName);
	}
}
