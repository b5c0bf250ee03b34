package Telbetix.smeui.uidoc.viewer;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Section;

/**
 * Crea una sezione dentro la sezione (o capitolo) data: la prima riga del testo è il titolo, il
 * resto è il contenuto, elaborato dal generatore dentro la nuova sezione.
 */
public class UIHtmlDocSectionCreator {

	private final UIHtmlDocGenerator iGenerator;
	private final Section iParent;
	private final int iNumberDepth;
	private final String iTitle;
	private final String iContent;
	private final Font iFont;

	/**
	 * @param aNumberDepth livelli di numerazione mostrati nel titolo
	 * @param aText titolo (prima riga) e contenuto
	 * @param aTitleTag livello del titolo: ::T01, ::T02 o ::T03
	 */
	public UIHtmlDocSectionCreator(UIHtmlDocGenerator aGenerator, Section aParent, int aNumberDepth, String aText, String aTitleTag) {
		iGenerator = aGenerator;
		iParent = aParent;
		iNumberDepth = aNumberDepth;
		// A null text is treated as empty, giving a section with an empty title and no content.
		String vText = (aText == null) ? "" : aText;
		int vPos = vText.indexOf('\n');
		// The first line is trimmed to make the title; the content after the newline is left
		// untrimmed. Example: "Intro\n a\nb" gives title "Intro" and content " a\nb". Text with no
		// newline is all title.
		iTitle = (vPos < 0 ? vText : vText.substring(0, vPos)).trim();
		iContent = (vPos < 0) ? "" : vText.substring(vPos + 1);
		iFont = UIHtmlDocChapterCreator.getTitleFont(aTitleTag);
	}

	/**
	 * Sezione con il solo titolo, nel carattere dato.
	 */
	public UIHtmlDocSectionCreator(UIHtmlDocGenerator aGenerator, Section aParent, int aNumberDepth, String aTitle, String aTitleTag, Font aFont) {
		iGenerator = aGenerator;
		iParent = aParent;
		iNumberDepth = aNumberDepth;
		iTitle = (aTitle == null) ? "" : aTitle.trim();
		iContent = "";
		// An explicit font wins over the tag; the tag's font is used only when the font is null.
		iFont = (aFont != null) ? aFont : UIHtmlDocChapterCreator.getTitleFont(aTitleTag);
	}

	/**
	 * Aggiunge la sezione alla sezione padre e ne elabora il contenuto.
	 * @param aMaxLevel livello massimo dei titoli da numerare
	 */
	public Section getSection(int aMaxLevel) throws DocumentException {
		// Numbering stops once the parent is already at aMaxLevel, since depth 0 shows no number.
		// Example: with aMaxLevel 2, a parent at depth 1 and iNumberDepth 3 give 2, and a parent
		// at depth 2 gives 0.
		int vDepth = (iParent.getDepth() < aMaxLevel) ? Math.min(iNumberDepth, aMaxLevel) : 0;
		Section vSection = iParent.addSection(new Paragraph(iTitle, iFont), vDepth);
		// Blank content never reaches the generator, so a title-only section gets no children.
		if (iContent.trim().length() > 0)
			iGenerator.documentBuildingNew(iContent, vSection, aMaxLevel);
		return vSection;
	}
}
