package Telbetix.smeui.uiform;

import java.util.Properties;

/**
 * Lista dei documenti generati: una List di iText che porta anche gli attributi di markup
 * (tipo e inizio della numerazione) per i formati che li rendono, come l'HTML.
 */
public class UIStyledList extends com.lowagie.text.List {

	private static final long serialVersionUID = 1L;

	/**
	 * Attributes are kept for the markup writers, and iText does not use them for layout.
	 * getMarkupAttribute returns null for a name never set.
	 */
	private Properties iMarkupAttributes = new Properties();

	public UIStyledList(boolean aNumbered, float aSymbolIndent) {
		super(aNumbered, aSymbolIndent);
	}

	public UIStyledList(boolean aNumbered, boolean aLettered, float aSymbolIndent) {
		super(aNumbered, aLettered, aSymbolIndent);
	}

	public void setMarkupAttribute(String aName, String aValue) {
		iMarkupAttributes.setProperty(aName, aValue);
	}

	public String getMarkupAttribute(String aName) {
		return iMarkupAttributes.getProperty(aName);
	}
}
