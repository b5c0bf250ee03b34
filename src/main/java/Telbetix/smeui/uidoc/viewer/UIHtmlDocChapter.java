package Telbetix.smeui.uidoc.viewer;

import com.lowagie.text.Chapter;
import com.lowagie.text.Paragraph;

/**
 * Capitolo del documento generato dai documenti di help (titolo ::T01, ::T02, ::T03).
 */
public class UIHtmlDocChapter extends Chapter {

	private static final long serialVersionUID = 1L;

	/**
	 * aNumber is the chapter number printed in front of the title.
	 */
	public UIHtmlDocChapter(Paragraph aTitle, int aNumber) {
		super(aTitle, aNumber);
	}
}
