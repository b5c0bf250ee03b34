/*
 * Builds PDF documents through iText page events. As each page starts, the event handler calls
 * setOverlay with the template path. Every paragraph, chapter and section event passes its
 * vertical position to setActualWriterPosition. Chapter and section titles are also recorded in a
 * Glossary as pairs of a three-character page number and an italic index chunk, kept in the order
 * the events fire. getGlossary hands that list to whoever builds the index.
 */
package Telbetix.smeui.uiform;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEvent;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import java.awt.Color;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

/**
 * Abstract and a Thread, so subclasses supply the generation work and the interface methods, such
 * as setOverlay and setActualWriterPosition, that the inner handler calls.
 */
public abstract class UIDocGenerator extends Thread implements UIGeneratorInterface {

	/**
	 * One shared font for every glossary entry: Arial, Cp1252 encoding, embedded, 10 pt, italic,
	 * black.
	 */
	public static Font					FONT_INDEX_TEXT				= FontFactory.getFont("Arial", "Cp1252",
																			true, 10, Font.ITALIC, new Color(0, 0, 0));

  /**
   * Passed to setOverlay at the start of every page; it stays null unless a subclass assigns it.
   */
  protected String        iDocumentTemplatePath      = null;

  boolean                 iIsSectionNumberVisible    = false;

	/**
	 * An inner, non-static class, so it reads the outer template path and calls the outer
	 * generator's methods directly.
	 */
	public class ApplyTemplatePageEvent implements PdfPageEvent {

	  PdfWriter				iWriter					= null;
		Document				iDoc					= null;
		PdfTemplate				iTemplate				= null;
		PdfContentByte			iContent				= null;

		int						vGlossaryCounter		= 0;
		Glossary				iGlossary				= new Glossary();
		/**
		 * Subtracted from iText's page number before the number is stored. With a value of 2, page
		 * 12 is recorded as " 10".
		 */
		int						iLessPageCount			= 0;

		public ApplyTemplatePageEvent(PdfTemplate aTemplate, PdfContentByte aContent) {
			iTemplate = aTemplate;
			iContent = aContent;
		}

		
		@Override
		public void onOpenDocument(PdfWriter aWriter, Document aDocument) {
			// If the image fails to load, the exception is logged and image stays null. The table
			// then gets only its text cell and no image cell.
			Image image = null;
			try {
				image = Image.getInstance("c:\\Smea.jpg");
			} catch (BadElementException ex) {
				LogManager.error(ex);
			} catch (MalformedURLException ex) {
				LogManager.error(ex);
			} catch (IOException ex) {
				LogManager.error(ex);
			}

			// Two columns: a text cell on a yellow, borderless background, then the image aligned
			// right.
			PdfPTable table = new PdfPTable(2);
			Phrase p = new Phrase();
			Chunk ck = new Chunk("My Company\n", new Font(Font.TIMES_ROMAN, 16, Font.BOLDITALIC, Color.blue));
			p.add(ck);
			ck = new Chunk("My Address\nMy Address", new Font(Font.HELVETICA, 12, Font.NORMAL, Color.darkGray));
			p.add(ck);

			table.getDefaultCell().setBackgroundColor(Color.yellow);
			table.getDefaultCell().setBorderWidth(0);
			table.addCell(p);

			table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			if (image != null) {
				table.addCell(new Phrase(new Chunk(image, 0, 0)));
			}

		}

		@Override
		public void onCloseDocument(PdfWriter aWriter, Document aDocument) {
		}

		@Override
		public void onStartPage(PdfWriter aWriter, Document aDocument) {
			setOverlay(iDocumentTemplatePath);
		}

		@Override
		public void onEndPage(PdfWriter aWriter, Document aDocument) {
		}

		@Override
		public void onParagraph(PdfWriter aWriter, Document aDocument, float aUIPdfParagraphPosition) {
			setActualWriterPosition(aUIPdfParagraphPosition);
		}

		@Override
		public void onParagraphEnd(PdfWriter aWriter, Document aDocument, float aUIPdfParagraphPosition) {
			setActualWriterPosition(aUIPdfParagraphPosition);
		}

		@Override
		public void onChapter(PdfWriter aWriter, Document aDocument, float aUIPdfParagraphPosition, Paragraph aTitle) {
			setActualWriterPosition(aUIPdfParagraphPosition);
			// Only the first two chunks are used, joined with a space. For example, "1.2." and
			// "Intro" give "1.2. Intro". A title with no chunks records nothing.
			ArrayList vChunkList = aTitle.getChunks();
			if (vChunkList.size() > 1) {
				Chunk vIndexChunk = (Chunk) vChunkList.get(0);
				Chunk vTextChunk = (Chunk) vChunkList.get(1);
				String vPartOne = vIndexChunk.content();
				String vPartTwo = vTextChunk.content();
				String vText = vPartOne + " " + vPartTwo;
				Chunk vIndexTextChunk = new Chunk(vText, FONT_INDEX_TEXT);
				int vPageNum = aDocument.getPageNumber() - iLessPageCount;
				// page number padded to three characters for the index
				String vPageNumString = "";
				if (vPageNum > 99) vPageNumString = "" + vPageNum;
				else if (vPageNum > 9) vPageNumString = " " + vPageNum;
				else vPageNumString = "  " + vPageNum;
				// The anchor is named with the same text as the glossary entry, so that string
				// identifies both the entry and its place in the body.
				vTextChunk.setLocalDestination(vText);
				iGlossary.put(vPageNumString, vIndexTextChunk);
			}
			else if (vChunkList.size() == 1) {
				Chunk vTextChunk = (Chunk) vChunkList.get(0);
				String vText = vTextChunk.content();
				Chunk vIndexTextChunk = new Chunk(vText, FONT_INDEX_TEXT);
				int vPageNum = aDocument.getPageNumber() - iLessPageCount;
				String vPageNumString = "";
				if (vPageNum > 99) vPageNumString = "" + vPageNum;
				else if (vPageNum > 9) vPageNumString = " " + vPageNum;
				else vPageNumString = "  " + vPageNum;
				vTextChunk.setLocalDestination(vText);
				// Only this branch logs the title and its computed page number.
				LogManager.logSYSOUT("UIDocGenerator.onChapter: " + vText + " pagnum =" + String.valueOf(vPageNum));
				iGlossary.put(vPageNumString, vIndexTextChunk);
			}

		}

		@Override
		public void onChapterEnd(PdfWriter aWriter, Document aDocument, float aUIPdfParagraphPosition) {
			setActualWriterPosition(aUIPdfParagraphPosition);
		}

		/**
		 * Works like onChapter, except that a single-chunk title is indented by depth.
		 */
		@Override
		public void onSection(PdfWriter aWriter, Document aDocument, float aUIPdfParagraphPosition, int aDepth,
				Paragraph aTitle) {
			setActualWriterPosition(aUIPdfParagraphPosition);

			ArrayList vChunkList = aTitle.getChunks();
			if (vChunkList.size() > 1) {
				Chunk vIndexChunk = (Chunk) vChunkList.get(0);
				Chunk vTextChunk = (Chunk) vChunkList.get(1);
				String vPartOne = vIndexChunk.content();
				String vPartTwo = vTextChunk.content();
				String vText = vPartOne + " " + vPartTwo;
				Chunk vIndexTextChunk = new Chunk(vText, FONT_INDEX_TEXT);
				int vPageNum = aDocument.getPageNumber() - iLessPageCount;
				String vPageNumString = "";
				if (vPageNum > 99) vPageNumString = "" + vPageNum;
				else if (vPageNum > 9) vPageNumString = " " + vPageNum;
				else vPageNumString = "  " + vPageNum;
				vTextChunk.setLocalDestination(vText);
				iGlossary.put(vPageNumString, vIndexTextChunk);
			}
			else if (vChunkList.size() == 1) {
				Chunk vTextChunk = (Chunk) vChunkList.get(0);
				String vText = vTextChunk.content();
				// The prefix comes from StringUtility.toSizedString with a width of aDepth * 3, so
				// depth 2 asks for width 6. The prefixed text also becomes the destination name.
				vText = StringUtility.toSizedString("", aDepth * 3, true) + vText;
				Chunk vIndexTextChunk = new Chunk(vText, FONT_INDEX_TEXT);
				int vPageNum = aDocument.getPageNumber() - iLessPageCount;
				String vPageNumString = "";
				if (vPageNum > 99) vPageNumString = "" + vPageNum;
				else if (vPageNum > 9) vPageNumString = " " + vPageNum;
				else vPageNumString = "  " + vPageNum;
				vTextChunk.setLocalDestination(vText);
				iGlossary.put(vPageNumString, vIndexTextChunk);
			}
		}

		@Override
		public void onSectionEnd(PdfWriter aWriter, Document aDocument, float aUIPdfParagraphPosition) {
			setActualWriterPosition(aUIPdfParagraphPosition);
		}

		@Override
		public void onGenericTag(PdfWriter aWriter, Document aDocument, Rectangle aRect, String aText) {
		}

		public Glossary getGlossary() {
			return iGlossary;
		}

	} // fine class ApplyTemplatePageEvent

	/**
	 * Two parallel lists that share one position per entry. put appends to both, so position i in
	 * each list belongs to the same entry. Duplicate page numbers and duplicate texts are both
	 * kept.
	 */
	public class Glossary {
		
		ArrayList		iIndexList		= new ArrayList();
		ArrayList		iIndexTextList	= new ArrayList();
		
		public void put(String aIndex, com.lowagie.text.Chunk aDescriptionChunk) {
			iIndexList.add(aIndex);
			iIndexTextList.add(aDescriptionChunk);
		}
		
		/**
		 * Positions run from 0 to getSize() - 1. Any position outside that range throws
		 * IndexOutOfBoundsException from ArrayList.
		 */
		public String getIndex(int aIndex) {
			return (String) iIndexList.get(aIndex);
		}
		
		public String getIndexText(int aIndex) {
			// Returns the chunk's text, including any depth prefix added in onSection.
			return getIndexChunk(aIndex).content();
		}
		
		public com.lowagie.text.Chunk getIndexChunk(int aIndex) {
			return (com.lowagie.text.Chunk) iIndexTextList.get(aIndex);
		}
		
		public int getSize() {
			return iIndexList.size();
		}
	}

	/**
	 * Returns false unless the field is changed, because its default is false and only code in
	 * this package can assign it.
	 */
	public boolean isSectionNumberVisible() {
		return iIsSectionNumberVisible;
	}



}
