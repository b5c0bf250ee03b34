/*
 * Stand-in for the outside library org.jfor.jfor (XSL-FO to RTF converter), which no registry serves.
 * IConverterOption: the options of one conversion; its callers only ask for the log it writes to.
 */
package org.jfor.jfor.converter;

import java.util.logging.Logger;

public interface IConverterOption {

	/** Log the conversion reports to. */
	Logger getLog();
}
