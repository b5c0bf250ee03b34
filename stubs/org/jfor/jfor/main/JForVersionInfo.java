/*
 * Stand-in for the outside library org.jfor.jfor (XSL-FO to RTF converter), which no registry serves.
 * JForVersionInfo: the version line its callers log; it names this stand-in and the FOP that does the work.
 */
package org.jfor.jfor.main;

public class JForVersionInfo {

	public static String getLongVersionInfo() {
		String vFop = org.apache.fop.Version.getVersion();
		return "XSL-FO to RTF converter (stand-in), via Apache FOP " + (vFop != null ? vFop : "");
	}
}
