package Telbetix.smec_s.utility;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filtro sui nomi dei file con caratteri jolly ('*' qualsiasi sequenza, '?' un carattere).
 * Piu' modelli si separano con ';' (es. "*.png;*.gif"). I nomi che corrispondono a un modello
 * da escludere sono scartati. Salvo che il filtro sia solo sui nomi, le cartelle sono sempre
 * accettate, cosi' da poter scendere nelle sottocartelle.
 */
public class PatternFilenameFilter implements FilenameFilter {

	private String iIncludePatterns;
	private String iExcludePatterns;
	private boolean iIgnoreCase;
	private boolean iOnlyName;
	private String[] iIncludes;
	private String[] iExcludes;

	public PatternFilenameFilter(String aIncludePatterns) {
		// The single-argument and include/exclude constructors filter folders too; the ignore-case
		// constructor always accepts folders.
		this(aIncludePatterns, null, true, true);
	}

	public PatternFilenameFilter(String aIncludePatterns, boolean aIgnoreCase) {
		this(aIncludePatterns, null, aIgnoreCase, false);
	}

	public PatternFilenameFilter(String aIncludePatterns, String aExcludePatterns) {
		this(aIncludePatterns, aExcludePatterns, true, true);
	}

	/**
	 * @param aOnlyName	se true il filtro si applica anche alle cartelle
	 */
	public PatternFilenameFilter(String aIncludePatterns, String aExcludePatterns, boolean aIgnoreCase, boolean aOnlyName) {
		// No include pattern means every name is included.
		iIncludePatterns = StringUtility.isEmptyString(aIncludePatterns) ? "*" : aIncludePatterns;
		iExcludePatterns = aExcludePatterns;
		iIgnoreCase = aIgnoreCase;
		iOnlyName = aOnlyName;
		iIncludes = split(iIncludePatterns);
		iExcludes = split(iExcludePatterns);
	}

	private static String[] split(String aPatterns) {
		if (StringUtility.isEmptyString(aPatterns)) {
			return new String[0];
		}
		// Blanks around ';' are dropped, so "*.png ; *.gif" gives two patterns.
		return aPatterns.trim().split("\\s*;\\s*");
	}

	public String getIncludePatterns() {
		return iIncludePatterns;
	}

	public String getExcludePatterns() {
		return iExcludePatterns;
	}

	public boolean isIgnoreCase() {
		return iIgnoreCase;
	}

	private boolean matches(String aName, String aPattern) {
		StringBuffer vRegex = new StringBuffer();
		String vPattern = aPattern.trim();
		for (int i = 0; i < vPattern.length(); i++) {
			char c = vPattern.charAt(i);
			if (c == '*') {
				vRegex.append(".*");
			} else if (c == '?') {
				vRegex.append('.');
			} else {
				// Every other character is quoted, so '.' in a pattern matches only a dot.
				vRegex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
			}
		}
		int vFlags = java.util.regex.Pattern.DOTALL | (iIgnoreCase ? java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE : 0);
		return java.util.regex.Pattern.compile(vRegex.toString(), vFlags).matcher(aName).matches();
	}

	public boolean accept(File aDir, String aName) {
		// Exclusions are checked first, so they also reject folders that would otherwise be
		// accepted.
		for (int i = 0; i < iExcludes.length; i++) {
			if (matches(aName, iExcludes[i])) {
				return false;
			}
		}
		if (!iOnlyName && new File(aDir, aName).isDirectory()) {
			return true;
		}
		for (int i = 0; i < iIncludes.length; i++) {
			if (matches(aName, iIncludes[i])) {
				return true;
			}
		}
		return false;
	}
}
