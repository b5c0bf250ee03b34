package Telbetix.smeui.uidoc.viewer;

import Telbetix.smeui.uiform.UIDocGenerator;

import java.util.Map;
import java.util.WeakHashMap;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;

/**
 * Crea un capitolo del documento: la prima riga del testo è il titolo (con il carattere del livello
 * di titolo ::T01/::T02/::T03), il resto è il contenuto, elaborato dal generatore dentro al capitolo.
 * I capitoli di ogni generatore sono numerati in ordine di creazione.
 */
public class UIHtmlDocChapterCreator {

	/**
	 * Weak keys drop a generator's count once the generator is no longer referenced. The map is
	 * shared by all instances, hence the lock in getChapter.
	 */
	private static final Map<UIHtmlDocGenerator, Integer> CHAPTER_COUNT = new WeakHashMap<UIHtmlDocGenerator, Integer>();

	private final UIHtmlDocGenerator iGenerator;
	private final String iTitle;
	private final String iContent;
	private final Font iFont;

	/**
	 * @param aText titolo (prima riga) e contenuto del capitolo
	 * @param aTitleTag livello del titolo: ::T01, ::T02 o ::T03
	 */
	public UIHtmlDocChapterCreator(UIHtmlDocGenerator aGenerator, String aText, String aTitleTag) {
		iGenerator = aGenerator;
		String vText = (aText == null) ? "" : aText;
		// The text is split at the first newline: "Intro\nText" gives title "Intro" and content
		// "Text". Without a newline everything is title.
		int vPos = vText.indexOf('\n');
		iTitle = (vPos < 0 ? vText : vText.substring(0, vPos)).trim();
		iContent = (vPos < 0) ? "" : vText.substring(vPos + 1);
		iFont = getTitleFont(aTitleTag);
	}

	/**
	 * Capitolo con il solo titolo, nel carattere dato.
	 */
	public UIHtmlDocChapterCreator(UIHtmlDocGenerator aGenerator, String aTitle, Font aFont) {
		iGenerator = aGenerator;
		iTitle = (aTitle == null) ? "" : aTitle.trim();
		iContent = "";
		iFont = aFont;
	}

	static Font getTitleFont(String aTitleTag) {
		if ("::T02".equals(aTitleTag))
			return UIDocGenerator.FONT_T02;
		if ("::T03".equals(aTitleTag))
			return UIDocGenerator.FONT_T03;
		// Any other tag, null included, gets the ::T01 font.
		return UIDocGenerator.FONT_T01;
	}

	/**
	 * @param aMaxLevel livello massimo dei titoli da numerare
	 */
	public UIHtmlDocChapter getChapter(int aMaxLevel) throws DocumentException {
		int vNumber;
		synchronized (CHAPTER_COUNT) {
			Integer vCount = CHAPTER_COUNT.get(iGenerator);
			// Every call takes a new number, even on the same creator: two calls give 1 then 2.
			vNumber = (vCount == null) ? 1 : vCount.intValue() + 1;
			CHAPTER_COUNT.put(iGenerator, Integer.valueOf(vNumber));
		}
		UIHtmlDocChapter vChapter = new UIHtmlDocChapter(new Paragraph(iTitle, iFont), vNumber);
		// With a maximum level of 0 or less the chapter number is not shown.
		vChapter.setNumberDepth(aMaxLevel > 0 ? 1 : 0);
		// Title-only chapters never reach the generator.
		if (iContent.trim().length() > 0)
			iGenerator.documentBuildingNew(iContent, vChapter, aMaxLevel);
		return vChapter;
	}
}
