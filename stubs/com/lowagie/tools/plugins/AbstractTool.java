/*
 * Stand-in for iText 1.x classes that iText 2.1.7 (com.lowagie:itext from Maven Central, in the pom)
 * no longer has, which no registry serves in a version that fits; it hands the work on to iText 2.1.7.
 * AbstractTool: a tool of the toolbox, run with its arguments.
 */
package com.lowagie.tools.plugins;

public abstract class AbstractTool {

	protected String[] iArguments = new String[0];

	public void setArguments(String[] aArguments) {
		iArguments = aArguments != null ? aArguments : new String[0];
	}

	public abstract void execute();
}
