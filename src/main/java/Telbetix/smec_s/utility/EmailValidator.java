package Telbetix.smec_s.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ricerca e verifica di indirizzi e-mail.
 */
public class EmailValidator {

	private static final String EMAIL_REGEX = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
	private static final Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_REGEX);
	private static final EmailValidator INSTANCE = new EmailValidator();

	public static EmailValidator getInstance() {
		return INSTANCE;
	}

	/** Primo indirizzo e-mail contenuto nel testo; null se non ce n'e' */
	public String find(String aText) {
		if (aText == null) {
			return null;
		}
		Matcher vMatcher = EMAIL_PATTERN.matcher(aText);
		// Unlike validate, the search is not anchored: it returns the first match inside the text,
		// without trimming.
		return vMatcher.find() ? vMatcher.group() : null;
	}

	/** true se il testo e' un indirizzo e-mail */
	public boolean validate(String aEmail) {
		// The value is trimmed first, so surrounding spaces are accepted; matches() then requires
		// the whole remaining string to be an address.
		return aEmail != null && EMAIL_PATTERN.matcher(aEmail.trim()).matches();
	}
}
