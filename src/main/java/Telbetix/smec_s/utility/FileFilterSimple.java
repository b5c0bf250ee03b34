package Telbetix.smec_s.utility;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Filtro sui file per suffisso del nome (maiuscole/minuscole ignorate) e/o espressione regolare
 * sul nome. Senza condizioni accetta tutto.
 */
public class FileFilterSimple implements FileFilter {

	private String iSuffix = null;
	private Pattern iPattern = null;

	public void setSuffix(String aSuffix) {
		iSuffix = aSuffix;
	}

	public void setPattern(String aRegex) {
		// The pattern ignores case and matches() must cover the whole name; a null regex removes
		// the condition.
		iPattern = aRegex == null ? null : Pattern.compile(aRegex, Pattern.CASE_INSENSITIVE);
	}

	public boolean accept(File aFile) {
		String vName = aFile.getName();
		// Both conditions must hold when set. An empty suffix counts as unset, and the suffix
		// check ignores case.
		if (StringUtility.isNotEmpty(iSuffix) && !StringUtility.endsWith(vName, iSuffix, true)) {
			return false;
		}
		if (iPattern != null && !iPattern.matcher(vName).matches()) {
			return false;
		}
		return true;
	}
}
