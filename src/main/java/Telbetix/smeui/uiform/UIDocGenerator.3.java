/*
 * Builds iText (com.lowagie) fonts, phrases, paragraphs, lists and tables from dom4j elements, and
 * holds the fonts and name tables they draw on. iFontTableDefinition maps a "font" attribute value
 * to a Font, and iPhraseTableDefinition maps a "testo" value to a Phrase. Lookups that miss fall
 * back to DEFAULT_FONT or to the "DFT" phrase, or return null. loadHeadList and loadFootList
 * choose FONT_HEADER and FONT_FOOTER from those tables. setupColor rebuilds every font with its
 * color passed through a UIPdfColor filter. All fonts and tables are static, so whichever of these
 * calls runs last decides the result.
 */
package Telbetix.smeui.uiform;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import org.dom4j.Element;

/**
 * Every font and table below is static, so all generators in the JVM share them, including those
 * running as separate threads; a change made through one generator changes what every other one
 * renders.
 */
public abstract class UIDocGenerator extends Thread implements UIGeneratorInterface {

	/**
	 * Each initial font is built with Cp1252 encoding, the embedded flag set to true, and a fixed
	 * size, style and color; setupColor replaces each of them with a copy whose color has passed
	 * through the filter.
	 */
	public static Font FONT_TITLE_PAGE = FontFactory.getFont("Helvetica", "Cp1252", true, 20f, Font.BOLD, new Color(17, 136, 102));
	public static Font FONT_LINK_SOLVED_CHAP = FontFactory.getFont("Helvetica", "Cp1252", true, 18f, Font.BOLD | Font.UNDERLINE, Color.lightGray);
	public static Font FONT_LINK_SOLVED_SECT = FontFactory.getFont("Helvetica", "Cp1252", true, 16f, Font.BOLD | Font.UNDERLINE, Color.lightGray);
	public static Font FONT_T01 = FontFactory.getFont("Arial", "Cp1252", true, 18f, Font.BOLD, Color.red);
	public static Font FONT_T02 = FontFactory.getFont("Arial", "Cp1252", true, 16f, Font.BOLD, new Color(0, 102, 255));
	public static Font FONT_T03 = FontFactory.getFont("Arial", "Cp1252", true, 14f, Font.BOLD, Color.black);
	public static Font FONT_R01 = FontFactory.getFont("Helvetica", "Cp1252", true, 10f, Font.BOLD, Color.black);
	public static Font FONT_R02 = FontFactory.getFont("Courier", "Cp1252", true, 10f, Font.NORMAL, Color.blue);
	public static Font FONT_R03 = FontFactory.getFont("Arial", "Cp1252", true, 9f, Font.ITALIC, Color.black);
	public static Font FONT_R04 = FontFactory.getFont("Helvetica", "Cp1252", true, 10f, Font.BOLD, Color.black);
	public static Font FONT_R05 = FontFactory.getFont("Courier", "Cp1252", true, 10f, Font.NORMAL, Color.blue);
	public static Font FONT_R06 = FontFactory.getFont("Arial", "Cp1252", true, 9f, Font.ITALIC, Color.black);
	public static Font FONT_R07 = FontFactory.getFont("Courier", "Cp1252", true, 10f, Font.NORMAL, Color.black);
	public static Font FONT_DEFAULT = FontFactory.getFont("Arial", "Cp1252", true, 10f, Font.NORMAL, new Color(0, 0, 0));
	public static Font FONT_INT_TITLE = FontFactory.getFont("Courier", "Cp1252", true, 12f, Font.UNDERLINE, new Color(255, 0, 0));
	public static Font FONT_INT_BODY = FontFactory.getFont("Courier", "Cp1252", true, 10f, Font.ITALIC, Color.black);
	public static Font FONT_LINK = FontFactory.getFont("Arial", "Cp1252", true, 12f, Font.UNDERLINE, new Color(81, 81, 255));
	public static Font FONT_LINK_SCH = FontFactory.getFont("Arial", "Cp1252", true, 12f, Font.NORMAL, new Color(188, 139, 158));
	public static Font FONT_LINK_EXT = FontFactory.getFont("Arial", "Cp1252", true, 12f, Font.ITALIC, new Color(0, 0, 255));
	public static Font FONT_SECTION_TITLE = FontFactory.getFont("Arial", "Cp1252", true, 12f, Font.ITALIC, Color.pink);
	public static Font FONT_CHAPTER_TITLE = FontFactory.getFont("Arial", "Cp1252", true, 14f, Font.BOLD, Color.green);
	public static Font FONT_INDEX_TITLE = FontFactory.getFont("Arial", "Cp1252", true, 30f, Font.BOLD, new Color(0, 0, 0));
	public static Font FONT_INDEX_TEXT = FontFactory.getFont("Arial", "Cp1252", true, 10f, Font.ITALIC, new Color(0, 0, 0));
	public static Font FONT_HEADER = FontFactory.getFont("Helvetica", "Cp1252", true, 12f, Font.NORMAL, Color.white);
	public static Font FONT_FOOTER = FontFactory.getFont("Arial", "Cp1252", true, 8f, Font.NORMAL, Color.white);
	/**
	 * The PRE_ fonts differ only by style or by a color decoded from a hex string; the first four
	 * carry no explicit color.
	 */
	public static Font PRE_ = FontFactory.getFont("Arial", "Cp1252", true, 10f, Font.NORMAL);
	public static Font PRE_h_ = FontFactory.getFont("Arial", "Cp1252", true, 10f, Font.BOLD);
	public static Font PRE_i_ = FontFactory.getFont("Arial", "Cp1252", true, 10f, Font.ITALIC);
	public static Font PRE_u_ = FontFactory.getFont("Arial", "Cp1252", true, 10f, Font.UNDERLINE);
	public static Font PRE_r_ = FontFactory.getFont("Arial", "Cp1252", true, 10f, Font.UNDERLINE, Color.decode("#ff0000"));
	public static Font PRE_1_ = FontFactory.getFont("Arial", "Cp1252", true, 12f, Font.NORMAL, Color.decode("#ff0000"));
	public static Font PRE_2_ = FontFactory.getFont("Arial", "Cp1252", true, 12f, Font.NORMAL, Color.decode("#0000ff"));
	public static Font PRE_3_ = FontFactory.getFont("Arial", "Cp1252", true, 12f, Font.NORMAL, Color.decode("#009900"));
	public static Font PRE_4_ = FontFactory.getFont("Arial", "Cp1252", true, 12f, Font.NORMAL, Color.decode("#ff9999"));
	public static Font PRE_5_ = FontFactory.getFont("Arial", "Cp1252", true, 12f, Font.NORMAL, Color.decode("#00cc66"));
	public static Font PRE_7_ = FontFactory.getFont("Arial", "Cp1252", true, 10f, Font.NORMAL, Color.decode("#ff0000"));
	public static Font PRE_8_ = FontFactory.getFont("Arial", "Cp1252", true, 10f, Font.NORMAL, Color.decode("#0000ff"));
	public static Font PRE_9_ = FontFactory.getFont("Arial", "Cp1252", true, 10f, Font.NORMAL, Color.decode("#009900"));
	public static Font PRE_B_ = FontFactory.getFont("Arial", "Cp1252", true, 10f, Font.NORMAL, Color.decode("#ff9999"));
	public static Font PRE_R_ = FontFactory.getFont("Arial", "Cp1252", true, 10f, Font.NORMAL, Color.decode("#00cc66"));
	/**
	 * setupColor filters the current value of this field rather than the literal, so a second call
	 * filters an already filtered color.
	 */
	public static Color BG_TELBETIX_OGG_COLOR = new Color(255, 255, 80);

	/**
	 * The Direct content.
	 */
	protected PdfContentByte iDirectCb = null;
	protected float iActualWriterPosition = 0;
	protected UIPdfColor iFilteredColor;
	/**
	 * Read from the JVM file.encoding system property when the generator is constructed; it is
	 * null if that property is unset.
	 */
	protected String iFileEncoding = System.getProperties().getProperty("file.encoding");
	/**
	 * Raw Hashtable whose values are cast to Font on lookup, so a value of any other type would
	 * throw ClassCastException in loadHeadList, loadFootList, getInline or getPhrase.
	 */
	public static Hashtable iFontTableDefinition = new Hashtable();
	/**
	 * Keyed by "testo" attribute values; "DFT" is the key getParagraph falls back to when a name
	 * is missing.
	 */
	public static Hashtable iPhraseTableDefinition = new Hashtable();
	/**
	 * loadFootList and loadHeadList replace these two tables with empty ones; nothing in this
	 * class puts entries into them.
	 */
	public static Hashtable iFooterTableDefinition = new Hashtable();
	public static Hashtable iHeaderTableDefinition = new Hashtable();
	/**
	 * Bound at class load to the object FONT_DEFAULT then holds; setupColor reassigns FONT_DEFAULT
	 * but not this field, so DEFAULT_FONT keeps the unfiltered Arial 10.
	 */
	public static Font DEFAULT_FONT = FONT_DEFAULT;
	/**
	 * Set to false by loadHeadList; no other method here writes it.
	 */
	protected static boolean iIsNumberedHead = false;

	/**
	 * Clears the header table and the numbered flag, then walks the list; each non-null "headtxt"
	 * element (case-insensitive) overwrites FONT_HEADER, so the last match wins. Items that are
	 * not dom4j Elements make the cast fail.
	 */
	public static void loadHeadList(ArrayList aHeadElList) {
		iHeaderTableDefinition = new Hashtable();
		iIsNumberedHead = false;
		// Reset before the loop, so a list with no headtxt element leaves white 12pt Helvetica
		// instead of a font kept from an earlier call.
		FONT_HEADER = FontFactory.getFont("Helvetica", 12f, Font.NORMAL, Color.white);
		Iterator iter = aHeadElList.iterator();
		for (; iter.hasNext();) {
			Element vItem = (Element) iter.next();
			if ((vItem != null) && (vItem.getName().equalsIgnoreCase("headtxt"))) {
				String vFont = vItem.attributeValue("font");
				// A missing attribute, or a name not in the font table, falls through to
				// DEFAULT_FONT.
				Font vFontToUse = vFont != null ? (Font) iFontTableDefinition.get(vFont) : null;
				if (vFontToUse == null)
					vFontToUse = DEFAULT_FONT;
				FONT_HEADER = vFontToUse;
			}
		}
	}

	/**
	 * Works like loadHeadList but for "foottxt" elements. Example: two foottxt items naming "A"
	 * then "B", with only "A" in the font table: the first sets font A, the second sets
	 * DEFAULT_FONT, which is what remains.
	 */
	public static void loadFootList(ArrayList aFootElList) {
		iFooterTableDefinition = new Hashtable();
		// With an empty list or no foottxt element, the footer keeps this white 8pt Arial.
		FONT_FOOTER = FontFactory.getFont("Arial", 8f, Font.NORMAL, Color.white);
		Iterator iter = aFootElList.iterator();
		for (; iter.hasNext();) {
			Element vItem = (Element) iter.next();
			if ((vItem != null) && (vItem.getName().equalsIgnoreCase("foottxt"))) {
				String vFont = vItem.attributeValue("font");
				Font vFontToUse = vFont != null ? (Font) iFontTableDefinition.get(vFont) : null;
				if (vFontToUse == null)
					vFontToUse = DEFAULT_FONT;
				FONT_FOOTER = vFontToUse;
			}
		}
	}

	/**
	 * Gets the alignment.
	 * 
	 * @param aValue the value
	 * @param aHorizontal the horizontal
	 * @return the alignment
	 */
	public static int getAlignment(String aValue, boolean aHorizontal) {
		// The initial value is overwritten in both branches. Matching is case-insensitive, and a
		// null or unknown value gives LEFT when horizontal and BOTTOM when vertical; for example
		// ("middle", false) gives ALIGN_MIDDLE.
		int vRet = PdfPCell.ALIGN_LEFT;
		if (aHorizontal) {
			if ("Center".equalsIgnoreCase(aValue))
				vRet = Rectangle.ALIGN_CENTER;
			else if ("Right".equalsIgnoreCase(aValue))
				vRet = Rectangle.ALIGN_RIGHT;
			else if ("Justified".equalsIgnoreCase(aValue))
				vRet = Rectangle.ALIGN_JUSTIFIED;
			else
				vRet = Rectangle.ALIGN_LEFT;
		} else {
			if ("Middle".equalsIgnoreCase(aValue))
				vRet = Rectangle.ALIGN_MIDDLE;
			else if ("Top".equalsIgnoreCase(aValue))
				vRet = Rectangle.ALIGN_TOP;
			else
				vRet = PdfPCell.ALIGN_BOTTOM;
		}
		return vRet;
	}

	/**
	 * Returns null for a null element. Defaults are size 10, style "normal" and color
	 * "R000G000B000". A non-numeric "dim" makes Float.parseFloat throw NumberFormatException,
	 * which is not caught here.
	 */
	public static Font getFont(Element aFontEl) {
		Element vFontElement = aFontEl;
		Font vRetFont = null;
		if (aFontEl != null) {
			String vFontName = vFontElement.attributeValue("fontname");
			String vDim = vFontElement.attributeValue("dim", "10");
			String vStyle = vFontElement.attributeValue("style", "normal");
			String vColor = vFontElement.attributeValue("color", "R000G000B000");
			int vStyleInt = 0;
			// Styles are matched by case-sensitive substring and OR-ed together: "bold underline"
			// gives BOLD|UNDERLINE, but "Bold" sets no flag and ends as NORMAL.
			if (vStyle.indexOf("bold") > -1)
				vStyleInt = vStyleInt | Font.BOLD;
			if (vStyle.indexOf("italic") > -1)
				vStyleInt = vStyleInt | Font.ITALIC;
			if (vStyle.indexOf("strikethru") > -1)
				vStyleInt = vStyleInt | Font.STRIKETHRU;
			if (vStyle.indexOf("underline") > -1)
				vStyleInt = vStyleInt | Font.UNDERLINE;
			if (vStyleInt == 0)
				vStyleInt = Font.NORMAL;
			vRetFont = getBaseFontFromFactory(vFontName, BaseFont.CP1252, Float.parseFloat(vDim), vStyleInt, TelbetixFormatUtility.colorCodeToColorObj(vColor));
		}
		return vRetFont;
	}

	/**
	 * Returns an empty-text Phrase that carries only a leading (default 10) and a font, which is
	 * looked up by name with DEFAULT_FONT as the fallback. A null element gives null, and a
	 * non-numeric leading throws NumberFormatException.
	 */
	public static Phrase getInline(Element aPhraseEl) {
		Element vPhraseElement = aPhraseEl;
		Phrase vRetPhrase = null;
		if (aPhraseEl != null) {
			String vLeading = vPhraseElement.attributeValue("leading", "10");
			String vFontString = vPhraseElement.attributeValue("font");
			Font vFont = null;

			if (vFontString != null)
				vFont = (Font) iFontTableDefinition.get(vFontString);

			if (vFont == null)
				vFont = DEFAULT_FONT;

			vRetPhrase = new Phrase(Float.parseFloat(vLeading), "", vFont);
		}
		return vRetPhrase;
	}

	/**
	 * Same lookup and fallbacks as getInline; the leading passed to the constructor is set again
	 * with setLeading, so the result has the same leading and font as getInline's.
	 */
	public static Phrase getPhrase(Element aPhraseEl) {
		Element vPhraseElement = aPhraseEl;
		Phrase vRetPhrase = null;
		if (aPhraseEl != null) {
			String vLeading = vPhraseElement.attributeValue("leading", "10");
			String vFontString = vPhraseElement.attributeValue("font");
			Font vFont = null;

			if (vFontString != null)
				vFont = (Font) iFontTableDefinition.get(vFontString);

			if (vFont == null)
				vFont = DEFAULT_FONT;

			vRetPhrase = new Phrase(Float.parseFloat(vLeading), "", vFont);
			vRetPhrase.setLeading(Float.parseFloat(vLeading));
		}
		return vRetPhrase;
	}

	/**
	 * Returns the Phrase stored under "testo" (default "DFT") itself, not a new one, so changes a
	 * caller makes show up in every later lookup. Unlike getParagraph, a missing key gives null
	 * with no "DFT" fallback.
	 */
	public static Phrase getDec(Element aPhraseEl) {
		Element vPhraseElement = aPhraseEl;
		Phrase vRetTitle = null;
		if (aPhraseEl != null) {
			String vTextName = vPhraseElement.attributeValue("testo", "DFT");
			Phrase vPhrase = (Phrase) iPhraseTableDefinition.get(vTextName);
			vRetTitle = vPhrase;
		}
		return vRetTitle;
	}

	/**
	 * Same lookup as getDec: the shared Phrase under "testo" (default "DFT"), or null if absent.
	 */
	public static Phrase getTitle(Element aPhraseEl) {
		Element vPhraseElement = aPhraseEl;
		Phrase vRetTitle = null;
		if (aPhraseEl != null) {
			String vFont = vPhraseElement.attributeValue("testo", "DFT");
			Phrase vPhrase = (Phrase) iPhraseTableDefinition.get(vFont);
			vRetTitle = vPhrase;
		}
		return vRetTitle;
	}

	/**
	 * Same lookup as getDec and getTitle, with the same sharing and null result for an unknown
	 * key.
	 */
	public static Phrase getRow(Element aPhraseEl) {
		Element vPhraseElement = aPhraseEl;
		Phrase vRetTitle = null;
		if (aPhraseEl != null) {
			String vFont = vPhraseElement.attributeValue("testo", "DFT");
			Phrase vPhrase = (Phrase) iPhraseTableDefinition.get(vFont);
			vRetTitle = vPhrase;
		}
		return vRetTitle;
	}

	/**
	 * "type" chooses the result: "text" or "dft" gives a Paragraph, "list" a List, "table" a
	 * one-column PdfPTable. Any other type, or no phrase under either "testo" or "DFT", returns
	 * null.
	 */
	public static com.lowagie.text.Element getParagraph(Element aParagraphEl) {
		Element vParagraphElement = aParagraphEl;
		com.lowagie.text.Element vRetPar = null;
		if (aParagraphEl != null) {
			String vAlign = vParagraphElement.attributeValue("align", "left");
			String vText = vParagraphElement.attributeValue("testo", "DFT");
			String vType = vParagraphElement.attributeValue("type", "text");
			String vIndent = vParagraphElement.attributeValue("indent", "0");
			String vItemIndent = vParagraphElement.attributeValue("indentitem", "10");
			Phrase vPhrase = (Phrase) iPhraseTableDefinition.get(vText);
			float vIndentFloat = 0;
			// A bad "indent" is logged and leaves 0; a bad "indentitem" is logged and leaves 10,
			// so parsing errors never stop the build.
			try {
				vIndentFloat = Float.parseFloat(vIndent);
			} catch (NumberFormatException e) {
				LogManager.error(e);
			}
			float vIndentItemFloat = 10;
			try {
				vIndentItemFloat = Float.parseFloat(vItemIndent);
			} catch (NumberFormatException e) {
				LogManager.error(e);
			}

			if (vPhrase == null)
				vPhrase = (Phrase) iPhraseTableDefinition.get("DFT");

			if (vPhrase != null) {
				if ("text".equalsIgnoreCase(vType) || "dft".equalsIgnoreCase(vType)) {
					// Only the phrase's leading and font are copied; the Paragraph's text is
					// empty, so none of the phrase's content is added.
					vRetPar = new Paragraph(vPhrase.leading(), "", vPhrase.font());
					int vAlignInt = com.lowagie.text.Element.ALIGN_LEFT;
					// Substring match, case-sensitive: "center" gives CENTER, but "Center" stays
					// LEFT.
					if (vAlign.indexOf("center") > -1)
						vAlignInt = com.lowagie.text.Element.ALIGN_CENTER;
					else if (vAlign.indexOf("right") > -1)
						vAlignInt = com.lowagie.text.Element.ALIGN_RIGHT;
					else if (vAlign.indexOf("justify") > -1)
						vAlignInt = com.lowagie.text.Element.ALIGN_JUSTIFIED;

					((Paragraph) vRetPar).setAlignment(vAlignInt);
					// Across this block and the next, right alignment gets a right indentation and
					// every other alignment gets a left one: left and center from this block,
					// justified from the next. Example: align "justify", indent "5" gives
					// indentationLeft 5.
					if (vAlignInt == com.lowagie.text.Element.ALIGN_RIGHT)
						((Paragraph) vRetPar).setIndentationRight(vIndentFloat);
					else if (vAlignInt != com.lowagie.text.Element.ALIGN_JUSTIFIED)
						((Paragraph) vRetPar).setIndentationLeft(vIndentFloat);
					if (vAlignInt == com.lowagie.text.Element.ALIGN_RIGHT)
						((Paragraph) vRetPar).setIndentationRight(vIndentFloat);
					else if (vAlignInt != com.lowagie.text.Element.ALIGN_CENTER)
						((Paragraph) vRetPar).setIndentationLeft(vIndentFloat);
				} else if ("list".equalsIgnoreCase(vType)) {
					// "pun" gives a bullet list, "let" a lettered list and "num" a numbered list.
					// Each item is indented by indentitem points, default 10. Any other sign gives
					// a bullet list.
					String vSign = vParagraphElement.attributeValue("listsign", "pun");
					// Any sign other than "let" or "num" (case-insensitive), including the default
					// "pun", builds an unnumbered list with a bullet symbol.
					if (!"let".equalsIgnoreCase(vSign) && !"num".equalsIgnoreCase(vSign)) {
						vRetPar = new com.lowagie.text.List(false, false, vIndentItemFloat);
						((com.lowagie.text.List) vRetPar).setListSymbol("\u2022");
					} else if ("let".equalsIgnoreCase(vSign))
						vRetPar = new com.lowagie.text.List(false, true, vIndentItemFloat);
					else if ("num".equalsIgnoreCase(vSign))
						vRetPar = new com.lowagie.text.List(true, false, vIndentItemFloat);

					// The alignment here only chooses which side is indented; it is never set on
					// the List, and justified gets no indentation.
					int vAlignInt = com.lowagie.text.Element.ALIGN_LEFT;
					if (vAlign.indexOf("center") > -1)
						vAlignInt = com.lowagie.text.Element.ALIGN_CENTER;
					else if (vAlign.indexOf("right") > -1)
						vAlignInt = com.lowagie.text.Element.ALIGN_RIGHT;
					else if (vAlign.indexOf("justify") > -1)
						vAlignInt = com.lowagie.text.Element.ALIGN_JUSTIFIED;

					if (vAlignInt == com.lowagie.text.Element.ALIGN_RIGHT)
						((com.lowagie.text.List) vRetPar).setIndentationRight(vIndentFloat);
					else if (vAlignInt != com.lowagie.text.Element.ALIGN_JUSTIFIED)
						((com.lowagie.text.List) vRetPar).setIndentationLeft(vIndentFloat);
					((com.lowagie.text.List) vRetPar).add(new com.lowagie.text.ListItem(vPhrase));
				} else if ("table".equalsIgnoreCase(vType)) {
					// The table has no cells yet; the phrase is stored on its default cell only.
					PdfPTable vTable = new PdfPTable(1);
					vTable.getDefaultCell().setPhrase(vPhrase);
					vRetPar = vTable;
				}
			}
		}
		return vRetPar;
	}

	/**
	 * Returns null unless iDirectCb has been assigned; no method in this class assigns it.
	 */
	public PdfContentByte getDirectContentByte() {
		return iDirectCb;
	}

	/**
	 * Null until setupColor has created the filter.
	 */
	public UIPdfColor getFilteredColor() {
		return iFilteredColor;
	}

	public float getActualWriterPosition() {
		return iActualWriterPosition;
	}

	public String getFileEncoding() {
		return iFileEncoding;
	}

	/**
	 * Creates a filter bound to this generator and rebuilds each static font with the same face,
	 * size and style but a filtered color, without the Cp1252 and embedding arguments. Because it
	 * also replaces FONT_HEADER and FONT_FOOTER, calling it after loadHeadList or loadFootList
	 * discards the fonts they chose.
	 */
	private void setupColor() {

		iFilteredColor = new UIPdfColor(this);
		FONT_TITLE_PAGE = FontFactory.getFont("Helvetica", 20f, Font.BOLD, iFilteredColor.getColor(new Color(17, 136, 102)));
		FONT_LINK_SOLVED_CHAP = FontFactory.getFont("Helvetica", 18f, Font.BOLD | Font.UNDERLINE, iFilteredColor.getColor(Color.lightGray));
		FONT_LINK_SOLVED_SECT = FontFactory.getFont("Helvetica", 16f, Font.BOLD | Font.UNDERLINE, iFilteredColor.getColor(Color.lightGray));
		FONT_T01 = FontFactory.getFont("Arial", 18f, Font.BOLD, iFilteredColor.getColor(Color.red));
		FONT_T02 = FontFactory.getFont("Arial", 16f, Font.BOLD, iFilteredColor.getColor(new Color(0, 102, 255)));
		FONT_T03 = FontFactory.getFont("Arial", 14f, Font.BOLD, iFilteredColor.getColor(Color.black));
		FONT_R01 = FontFactory.getFont("Helvetica", 10f, Font.BOLD, iFilteredColor.getColor(Color.black));
		FONT_R02 = FontFactory.getFont("Courier", 10f, Font.NORMAL, iFilteredColor.getColor(Color.blue));
		FONT_R03 = FontFactory.getFont("Arial", 9f, Font.ITALIC, iFilteredColor.getColor(Color.black));
		FONT_R04 = FontFactory.getFont("Helvetica", 10f, Font.BOLD, iFilteredColor.getColor(Color.black));
		FONT_R05 = FontFactory.getFont("Courier", 10f, Font.NORMAL, iFilteredColor.getColor(Color.blue));
		FONT_R06 = FontFactory.getFont("Arial", 9f, Font.ITALIC, iFilteredColor.getColor(Color.black));
		FONT_R07 = FontFactory.getFont("Courier", 10f, Font.NORMAL, iFilteredColor.getColor(Color.black));
		FONT_DEFAULT = FontFactory.getFont("Arial", 10f, Font.NORMAL, iFilteredColor.getColor(new Color(0, 0, 0)));
		FONT_INT_TITLE = FontFactory.getFont("Courier", 12f, Font.UNDERLINE, iFilteredColor.getColor(new Color(255, 0, 0)));
		FONT_INT_BODY = FontFactory.getFont("Courier", 10f, Font.ITALIC, iFilteredColor.getColor(Color.black));
		FONT_LINK = FontFactory.getFont("Arial", 12f, Font.UNDERLINE, iFilteredColor.getColor(new Color(81, 81, 255)));
		FONT_LINK_SCH = FontFactory.getFont("Arial", 12f, Font.NORMAL, iFilteredColor.getColor(new Color(188, 139, 158)));
		FONT_LINK_EXT = FontFactory.getFont("Arial", 12f, Font.ITALIC, iFilteredColor.getColor(new Color(0, 0, 255)));
		FONT_SECTION_TITLE = FontFactory.getFont("Arial", 12f, Font.ITALIC, iFilteredColor.getColor(Color.pink));
		FONT_CHAPTER_TITLE = FontFactory.getFont("Arial", 14f, Font.BOLD, iFilteredColor.getColor(Color.green));
		FONT_INDEX_TITLE = FontFactory.getFont("Arial", 30f, Font.BOLD, iFilteredColor.getColor(new Color(0, 0, 0)));
		FONT_INDEX_TEXT = FontFactory.getFont("Arial", 10f, Font.ITALIC, iFilteredColor.getColor(new Color(0, 0, 0)));
		FONT_HEADER = FontFactory.getFont("Helvetica", 12f, Font.NORMAL, iFilteredColor.getColor(Color.white));
		FONT_FOOTER = FontFactory.getFont("Arial", 8f, Font.NORMAL, iFilteredColor.getColor(Color.white));
		// These four keep no color, as in their initializers, so the filter does not touch them.
		PRE_ = FontFactory.getFont("Arial", 10f, Font.NORMAL);
		PRE_h_ = FontFactory.getFont("Arial", 10f, Font.BOLD);
		PRE_i_ = FontFactory.getFont("Arial", 10f, Font.ITALIC);
		PRE_u_ = FontFactory.getFont("Arial", 10f, Font.UNDERLINE);
		PRE_r_ = FontFactory.getFont("Arial", 10f, Font.UNDERLINE, iFilteredColor.getColor(Color.decode("#ff0000")));
		PRE_1_ = FontFactory.getFont("Arial", 12f, Font.NORMAL, iFilteredColor.getColor(Color.decode("#ff0000")));
		PRE_2_ = FontFactory.getFont("Arial", 12f, Font.NORMAL, iFilteredColor.getColor(Color.decode("#0000ff")));
		PRE_3_ = FontFactory.getFont("Arial", 12f, Font.NORMAL, iFilteredColor.getColor(Color.decode("#009900")));
		PRE_4_ = FontFactory.getFont("Arial", 12f, Font.NORMAL, iFilteredColor.getColor(Color.decode("#ff9999")));
		PRE_5_ = FontFactory.getFont("Arial", 12f, Font.NORMAL, iFilteredColor.getColor(Color.decode("#00cc66")));
		PRE_7_ = FontFactory.getFont("Arial", 10f, Font.NORMAL, iFilteredColor.getColor(Color.decode("#ff0000")));
		PRE_8_ = FontFactory.getFont("Arial", 10f, Font.NORMAL, iFilteredColor.getColor(Color.decode("#0000ff")));
		PRE_9_ = FontFactory.getFont("Arial", 10f, Font.NORMAL, iFilteredColor.getColor(Color.decode("#009900")));
		PRE_B_ = FontFactory.getFont("Arial", 10f, Font.NORMAL, iFilteredColor.getColor(Color.decode("#ff9999")));
		PRE_R_ = FontFactory.getFont("Arial", 10f, Font.NORMAL, iFilteredColor.getColor(Color.decode("#00cc66")));

		BG_TELBETIX_OGG_COLOR = iFilteredColor.getColor(BG_TELBETIX_OGG_COLOR);

	}

}
