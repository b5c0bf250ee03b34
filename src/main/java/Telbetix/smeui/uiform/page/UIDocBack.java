package Telbetix.smeui.uiform.page;

import org.dom4j.Element;

import com.lowagie.text.Rectangle;

/**
 * Copertina di fondo: come la copertina, ma con l'immagine LastCoverWatermark e senza titolo.
 */
public class UIDocBack extends UIDocCover {

	/**
	 * This uses the cover's layout with its own image, file prefix and an empty title. The empty
	 * title also suppresses the DocData text.
	 */
	public UIDocBack(Element aCoverEl, Rectangle aPageSize) {
		super(aCoverEl, aPageSize);
	}

	protected String getImagePath() {
		return getAttribute("LastCoverWatermark", null, null);
	}

	protected String getTitle() {
		return "";
	}

	protected String getFilePrefix() {
		return "back_";
	}
}
