/*
 * FilenameFilter that accepts every directory, and accepts any other entry only if the regular
 * expression matches its whole name.
 */
package Telbetix.smec_s.utility;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * FilenameFilter that accepts directories and names matching a regular
 * expression.
 */

public class FileExtensionRegexpFilter implements FilenameFilter {

	Pattern pattern;
	private String iExtension;
	public FileExtensionRegexpFilter(String extension) {
		iExtension = extension;
		// The pattern is compiled once here; invalid syntax throws PatternSyntaxException at
		// construction.
		pattern = Pattern.compile(iExtension);
	}
	
	public String getDescription() {
		return (iExtension + " files");
	}


	@Override
	public boolean accept(File dir, String name) {
		if (new File(dir, name).isDirectory()) {
			return true;
		}
		Matcher matcher = pattern.matcher(name);
		// matches() needs the entire name to match, so txt rejects a.txt while .*\.txt accepts it.
		return matcher.matches();
	}
}
