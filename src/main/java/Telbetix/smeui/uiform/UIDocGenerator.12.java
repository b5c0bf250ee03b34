/*
 * Shared groundwork for the PDF generators that use iText (com.lowagie). It provides a static
 * palette of CP1252 embedded fonts, pages that are appended to a document under construction (a
 * font legend and a full-page last cover image), and static post-processing steps that read a
 * finished PDF from a file or a byte array and write a new one to a caller's stream (a two-up
 * layout or encryption). Subclasses run as threads and build the Document in generateDocument from
 * a dom4j element; the legend and last-cover methods take that Document and return it so pages can
 * be chained. Nearly every failure is logged through LogManager instead of thrown, so callers get
 * back a document or stream that may lack the page in question.
 */
package Telbetix.smeui.uiform;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.List;
import com.lowagie.text.ListItem;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfEncryptor;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import java.awt.Color;
import java.io.File;
import java.io.OutputStream;
import org.dom4j.Element;

/**
 * Abstract thread base: each concrete generator supplies generateDocument, and the helpers below
 * draw on the instance fields iDocument and the writer that subclasses keep.
 */
public abstract class UIDocGenerator extends Thread implements UIGeneratorInterface {

	/**
	 * The fonts are public, static and non-final, so reassigning one changes the output of every
	 * generator in the JVM. All are embedded and use CP1252, so characters outside that code page
	 * cannot be shown with them.
	 */
	public static Font FONT_LINK_SOLVED_CHAP = FontFactory.getFont("Helvetica", BaseFont.CP1252, true, 18, Font.UNDERLINE + Font.BOLD, Color.lightGray);
	public static Font FONT_LINK_SOLVED_SECT = FontFactory.getFont("Helvetica", BaseFont.CP1252, true, 16, Font.UNDERLINE + Font.BOLD, Color.lightGray);
	public static Font FONT_T01 = FontFactory.getFont("Arial", BaseFont.CP1252, true, 18, Font.BOLD, Color.red);
	public static Font FONT_T02 = FontFactory.getFont("Arial", BaseFont.CP1252, true, 16, Font.BOLD, new Color(0, 102, 255));
	public static Font FONT_T03 = FontFactory.getFont("Arial", BaseFont.CP1252, true, 14, Font.BOLD, Color.black);
	// Tipografia standard per i PAR
	// PAR con font dedicato
	public static Font FONT_R01 = FontFactory.getFont("Helvetica", BaseFont.CP1252, true, 10, Font.BOLD, Color.black);
	public static Font FONT_R02 = FontFactory.getFont("Courier", BaseFont.CP1252, true, 10, Font.NORMAL, Color.blue);
	public static Font FONT_R03 = FontFactory.getFont("Arial", BaseFont.CP1252, true, 9, Font.ITALIC, Color.black);
	// PAR integrato al testo motore
	public static Font FONT_R04 = FontFactory.getFont("Helvetica", BaseFont.CP1252, true, 10, Font.BOLD, Color.black);
	public static Font FONT_R05 = FontFactory.getFont("Courier", BaseFont.CP1252, true, 10, Font.NORMAL, Color.blue);
	public static Font FONT_R06 = FontFactory.getFont("Arial", BaseFont.CP1252, true, 9, Font.ITALIC, Color.black);
	public static Font FONT_R07 = FontFactory.getFont("Courier", BaseFont.CP1252, true, 10, Font.NORMAL, Color.black);
	public static Font FONT_DEFAULT = FontFactory.getFont("Arial", BaseFont.CP1252, true, 10, Font.NORMAL, new Color(0, 0, 0));
	public static Font FONT_INT_TITLE = FontFactory.getFont("Courier", BaseFont.CP1252, true, 12, Font.UNDERLINE, new Color(255, 0, 0));
	public static Font FONT_INT_BODY = FontFactory.getFont("Courier", BaseFont.CP1252, true, 10, Font.ITALIC, Color.black);
	public static Font FONT_LINK = FontFactory.getFont("Arial", BaseFont.CP1252, true, 12, Font.UNDERLINE, new Color(81, 81, 255));
	public static Font FONT_LINK_SCH = FontFactory.getFont("Arial", BaseFont.CP1252, true, 12, Font.NORMAL, new Color(188, 139, 158));
	public static Font FONT_LINK_EXT = FontFactory.getFont("Arial", BaseFont.CP1252, true, 12, Font.ITALIC, new Color(0, 0, 255));
	public static Font FONT_SECTION_TITLE = FontFactory.getFont("Arial", BaseFont.CP1252, true, 12, Font.ITALIC, Color.pink);
	public static Font FONT_CHAPTER_TITLE = FontFactory.getFont("Arial", BaseFont.CP1252, true, 14, Font.BOLD, Color.green);
	public static Font FONT_INDEX_TITLE = FontFactory.getFont("Arial", BaseFont.CP1252, true, 30, Font.BOLD, new Color(0, 0, 0));
	public static Font FONT_INDEX_TEXT = FontFactory.getFont("Arial", BaseFont.CP1252, true, 10, Font.ITALIC, new Color(0, 0, 0));
	public static Font FONT_HEADER = FontFactory.getFont("Helvetica", BaseFont.CP1252, true, 12, Font.NORMAL, Color.white);
	public static Font FONT_FOOTER = FontFactory.getFont("Arial", BaseFont.CP1252, true, 8, Font.NORMAL, Color.white);

	// Tipografia modificatori di testo
	public static Font PRE_h_ = FontFactory.getFont("Arial", BaseFont.CP1252, true, 10, Font.BOLD);
	public static Font PRE_i_ = FontFactory.getFont("Arial", BaseFont.CP1252, true, 10, Font.ITALIC);
	public static Font PRE_u_ = FontFactory.getFont("Arial", BaseFont.CP1252, true, 10, Font.UNDERLINE);
	public static Font PRE_r_ = FontFactory.getFont("Arial", BaseFont.CP1252, true, 10, Font.UNDERLINE, Color.decode("#ff0000"));

	// Tipografia modificatori di testo
	public static Font PRE_1_ = FontFactory.getFont("Arial", BaseFont.CP1252, true, 12, Font.NORMAL, Color.decode("#ff0000"));
	public static Font PRE_2_ = FontFactory.getFont("Arial", BaseFont.CP1252, true, 12, Font.NORMAL, Color.decode("#0000ff"));
	public static Font PRE_3_ = FontFactory.getFont("Arial", BaseFont.CP1252, true, 12, Font.NORMAL, Color.decode("#009900"));
	public static Font PRE_4_ = FontFactory.getFont("Arial", BaseFont.CP1252, true, 12, Font.NORMAL, Color.decode("#ff9999"));
	public static Font PRE_5_ = FontFactory.getFont("Arial", BaseFont.CP1252, true, 12, Font.NORMAL, Color.decode("#00cc66"));
	public static Font PRE_7_ = FontFactory.getFont("Arial", BaseFont.CP1252, true, 10, Font.NORMAL, Color.decode("#ff0000"));
	public static Font PRE_8_ = FontFactory.getFont("Arial", BaseFont.CP1252, true, 10, Font.NORMAL, Color.decode("#0000ff"));

	/**
	 * The document being built. generateLastCover reads its page size instead of the size of its
	 * argument, so it must be set before that method runs.
	 */
	protected Document iDocument = null;

	/**
	 * Set by generateLastCover once the last cover image has been written.
	 */
	protected boolean iExistLastCover = false;

	/**
	 * Starts a new page with a heading, then lists one sample line per font, each written in the
	 * font it names, so the page shows how each style looks. Failures of either add are logged and
	 * the same document is still returned.
	 */
	public Document generateLegend(Document aDocument) {
		try {
			aDocument.newPage();
			aDocument.add(new Paragraph(new UIStyledPhrase("Legenda dei colori e loro significati", FONT_T02)));
		} catch (DocumentException e) {
			LogManager.error(e);
		}

		// Neither numbered nor lettered; 30 is the symbol indent, so every item lines up 30 points
		// in from the list symbol.
		List vList = new List(false, false, 30);
		vList.add(new ListItem(new Paragraph("Font per Titolo dell'indice", FONT_INDEX_TITLE)));
		vList.add(new ListItem(new Paragraph("Font per Testo dell'indice", FONT_INDEX_TEXT)));
		vList.add(new ListItem(new Paragraph("Font per Link a capitolo risolto", FONT_LINK_SOLVED_CHAP)));
		vList.add(new ListItem(new Paragraph("Font per Link a sezione risolto", FONT_LINK_SOLVED_SECT)));
		vList.add(new ListItem(new Paragraph("Font per T01", FONT_T01)));
		vList.add(new ListItem(new Paragraph("Font per T02", FONT_T02)));
		vList.add(new ListItem(new Paragraph("Font per T03", FONT_T03)));
		vList.add(new ListItem(new Paragraph("Font per R01", FONT_R01)));
		vList.add(new ListItem(new Paragraph("Font per R02", FONT_R02)));
		vList.add(new ListItem(new Paragraph("Font per R03", FONT_R03)));
		vList.add(new ListItem(new Paragraph("Font per PAR di tipo 01", FONT_R04)));
		vList.add(new ListItem(new Paragraph("Font per PAR di tipo 02", FONT_R05)));
		vList.add(new ListItem(new Paragraph("Font per PAR di tipo 03", FONT_R06)));
		vList.add(new ListItem(new Paragraph("Font per PAR di tipo 04", FONT_R07)));
		vList.add(new ListItem(new Paragraph("Font di default", FONT_DEFAULT)));
		vList.add(new ListItem(new Paragraph("Font per titolo INT", FONT_INT_TITLE)));
		vList.add(new ListItem(new Paragraph("Font per corpo INT", FONT_INT_BODY)));
		vList.add(new ListItem(new Paragraph("Font per Capitolo", FONT_CHAPTER_TITLE)));
		vList.add(new ListItem(new Paragraph("Font per Sezione", FONT_SECTION_TITLE)));
		vList.add(new ListItem(new Paragraph("Font per Link standard", FONT_LINK)));
		vList.add(new ListItem(new Paragraph("Font per Link scheda", FONT_LINK_SCH)));
		vList.add(new ListItem(new Paragraph("Font per Link esterno", FONT_LINK_EXT)));
		vList.add(new ListItem(new Paragraph("Font per Sezione", FONT_SECTION_TITLE)));
		vList.add(new ListItem(new Paragraph("Font per Capitolo", FONT_CHAPTER_TITLE)));
		vList.add(new ListItem(new Paragraph("Font per Footer", FONT_FOOTER)));
		vList.add(new ListItem(new Paragraph("Font per Header", FONT_HEADER)));
		vList.add(new ListItem(new Paragraph("Font per _h_", PRE_h_)));
		vList.add(new ListItem(new Paragraph("Font per _i_", PRE_i_)));
		vList.add(new ListItem(new Paragraph("Font per _u_", PRE_u_)));
		vList.add(new ListItem(new Paragraph("Font per _r_", PRE_r_)));
		vList.add(new ListItem(new Paragraph("Font per _1_", PRE_1_)));
		vList.add(new ListItem(new Paragraph("Font per _2_", PRE_2_)));
		vList.add(new ListItem(new Paragraph("Font per _3_", PRE_3_)));
		vList.add(new ListItem(new Paragraph("Font per _4_", PRE_4_)));
		vList.add(new ListItem(new Paragraph("Font per _5_", PRE_5_)));
		vList.add(new ListItem(new Paragraph("Font per _7_", PRE_7_)));
		vList.add(new ListItem(new Paragraph("Font per _8_", PRE_8_)));
		vList.add(new ListItem(new Paragraph("Font per _9_", PRE_9_)));
		vList.add(new ListItem(new Paragraph("Font per _B_", PRE_B_)));
		vList.add(new ListItem(new Paragraph("Font per _R_", PRE_R_)));

		// If adding the list fails, the legend page keeps only its heading.
		try {
			aDocument.add(vList);
		} catch (DocumentException e1) {
			LogManager.error(e1);
		}
		return aDocument;
	}

	/**
	 * Always starts a new page, even when no image is found, so the document may end with a blank
	 * page. iExistLastCover becomes true only when the image file exists and the table is written
	 * without an exception.
	 */
	public Document generateLastCover(Document aDocument) {
		try {
			aDocument.newPage();
		} catch (DocumentException e) {
			LogManager.error(e);
		}
		// The watermark path may contain variables that UIVariableManager expands; when this
		// yields null, nothing is drawn on the new page.
		String vLastCoverImage = UIVariableManager.resolveVariables(iLastCoverWatermark);
		if (vLastCoverImage != null) {
			try {
				File vCoverWatermark = FileUtility.getFile(vLastCoverImage);
				if (FileUtility.fileExists(vCoverWatermark)) {
					// A one-column table with no borders is used as the frame for the image, so
					// writeSelectedRows can then place it at an absolute position.
					PdfPTable vRetTable = new PdfPTable(1);
					vRetTable.getDefaultCell().setBorderWidth(0);
					vRetTable.getDefaultCell().setHorizontalAlignment(com.lowagie.text.Element.ALIGN_LEFT);

					Image vLastCoverImageObj = Image.getInstance(vCoverWatermark.getAbsolutePath());
					if (vLastCoverImageObj != null) {
						// Stretches the image to the full page width and height without keeping
						// its aspect ratio, so a picture whose proportions differ from the page is
						// distorted.
						vLastCoverImageObj.scaleAbsolute(iDocument.getPageSize().width(), iDocument.getPageSize().height());
						vRetTable.addCell(vLastCoverImageObj);
					}

					vRetTable.setTotalWidth(iDocument.getPageSize().width());
					PdfContentByte vContentByte = ((PdfWriter)iDocWriter).getDirectContent();
					// Writes row 0 only (the end index 1 is exclusive), with its top-left corner
					// at x 0 and y equal to the page height, on the writer's direct content. The
					// image therefore covers the page outside the normal text flow, and iDocWriter
					// must be a PdfWriter or the cast throws and the error is logged.
					vRetTable.writeSelectedRows(0, 1, 0, iDocument.getPageSize().height(), vContentByte);
					iExistLastCover = true;
				}
			} catch (Exception exc) {
				LogManager.error(exc);
				if (MainApplication.DEBUG) {
					LogManager.log(iLogCode, "Cannot load cover image:" + iCoverImage, exc);
				}
			}
		}
		return aDocument;
	}

	/**
	* Line of text with filler
	* @param aDocument the document
	* @param y y-line
	* @param left starting position
	* @param right the end position
	* @param connect the string that joins left and right
	* @param fontConnect the font to use
	* @param phraseLeft the phrase on the left
	* @param phraseRight the phrase on the right
	* @param aLocalGotoString the local destination of the filler, if any
	*/
	private void textLine(Document aDocument, float y, float left, float right, String connect, Font fontConnect, Phrase phraseLeft, Phrase phraseRight, String aLocalGotoString) {
		float phraseLeftWidth = ColumnText.getWidth(phraseLeft);
		float phraseRightWidth = ColumnText.getWidth(phraseRight);
		// Space left for the filler. For example, with left 36 and right 536 the line is 500 wide;
		// a left phrase 100 wide and a right phrase 50 wide leave 350.
		float widthRemaining = right - left - phraseRightWidth - phraseLeftWidth;

		if (connect != null) {
			float cw = ColumnText.getWidth(new Phrase(connect, fontConnect));
			// Two repetitions are held back as a margin so the paragraph fits on one line. With
			// 350 left and a filler 5 wide, 350 / 5 = 70, and 70 - 2 = 68 copies are used.
			int rep = (int)(widthRemaining / cw) - 2;
			// When the phrases leave too little room, or connect is null, nothing at all is added:
			// the left and right phrases are dropped as well, not only the filler.
			if (rep > 0) {
				StringBuffer sb = new StringBuffer();
				for (int k = 0; k < rep; ++k) {
					sb.append(connect);
				}

				// Creo il chunk contenente i puntini (con relativo font)
				Chunk vIndexRowChunk = new Chunk(sb.toString(), fontConnect);
				// Only the filler becomes the clickable jump to the local destination; the text
				// phrases on either side keep their own behaviour.
				if (aLocalGotoString != null && !"".equalsIgnoreCase(aLocalGotoString)) {
					vIndexRowChunk.setLocalGoto(aLocalGotoString);
				}

				UIStyledPhrase vIndexRowPhrase = new UIStyledPhrase(vIndexRowChunk);

				UIStyledParagraph vParagraph = new UIStyledParagraph(phraseLeft);
				vParagraph.add(vIndexRowPhrase);
				vParagraph.add(phraseRight);

				try {
					aDocument.add(vParagraph);
				} catch (Exception ex) {
					LogManager.error(ex);
				}
			}
		}
	}

	public boolean isBlackAndWhite() {
		return iIsBlackAndWhite;
	}

	/**
	* Generates a Chunk displaying text vertically.
	* @param aText the string to print
	* @param aFont the Font whose BaseFont is used
	* @param aFontSize the Font size to use
	* @param aFgColor the font color
	* @param aBgColor the background color
	* @param aTemplate the PdfTemplate to draw the text on
	* @return a Chunk ready to be inserted
	**/
	public static Chunk getVerticalText(String aText, Font aFont, int aFontSize, Color aFgColor, Color aBgColor, PdfTemplate aTemplate) {
		return getVerticalText(aText, aFont.getBaseFont(), aFontSize, aFgColor, aBgColor, aTemplate);
	}

	/**
	 * Draws the text horizontally into the given template, sizes the template to the text, then
	 * wraps it in an image rotated a quarter turn, giving a chunk that reads vertically. aFgColor
	 * must not be null. Returns null if the image cannot be created.
	 */
	public static Chunk getVerticalText(String aText, BaseFont aBF, int aFontSize, Color aFgColor, Color aBgColor, PdfTemplate aPdfTemplate) {
		// Dimensiona la parola, usata poi come larghezza del template
		PdfTemplate template = aPdfTemplate;
		BaseFont bf = aBF;
		float width = bf.getWidthPoint(aText, aFontSize);

		template.beginText();
		template.setRGBColorFill(aFgColor.getRed(), aFgColor.getGreen(), aFgColor.getBlue());
		template.setFontAndSize(bf, aFontSize);
		// The baseline is raised 2 units above the bottom of the template so descenders are not
		// cut off by its height of aFontSize.
		template.setTextMatrix(0, 2);
		template.showText(aText);
		template.endText();
		// The width is set only after the text is drawn, from the font metrics: for example, a
		// word 40 points long at size 10 gives a 40 by 10 template, which after rotation takes 10
		// points of line width and 40 of height.
		template.setWidth(width);
		template.setHeight(aFontSize);

		Image img = null;
		Chunk ck = null;

		try {
			// Il testo viene ruotato come immagine
			img = Image.getInstance(template);
			// The rotation is applied to the image and not to the text matrix, so the chunk's
			// height in the line comes from the text length.
			img.setRotationDegrees(90f);
			ck = new Chunk(img, 0, 0);
		} catch (BadElementException ex) {
			LogManager.error(ex);
		}

		return ck;
	}

	/**
	 * Places two pages of the source document on every sheet
	 * @param aFile the document from which to start
	 * @param aOutStream the outputstream for writing the result
	 */
	public static void twoPagesLayout(File aFile, OutputStream aOutStream) {
		twoPagesLayout(FileUtility.getBytesFromFile(aFile), aOutStream);
	}

	/**
	 * Puts pages side by side in pairs on landscape sheets. Sheet size is taken from page 1 only,
	 * so later pages of another size are still scaled by half and may overlap or leave gaps.
	 * Errors are logged and the stream is left to the caller.
	 */
	public static void twoPagesLayout(byte[] aByteArrayContent, OutputStream aOutStream) {
		LogManager.log(iLogCode, "Import pages as images");
		try {
			PdfReader reader = new PdfReader(aByteArrayContent);
			int n = reader.getNumberOfPages();
			Rectangle psize = reader.getPageSize(1);
			// Height and width are swapped so the sheet is page 1 turned on its side: a 595 by 842
			// portrait page gives an 842 by 595 sheet.
			float width = psize.height();
			float height = psize.width();
			Document document = new Document(new Rectangle(width, height));
			PdfWriter writer = PdfWriter.getInstance(document, aOutStream);
			document.open();
			PdfContentByte cb = writer.getDirectContent();
			PdfImportedPage page = null;
			int i = 0;
			int p = 0;
			while (i < n) {
				document.newPage();
				p++;
				i++;
				page = writer.getImportedPage(reader, i);
				// Each page is scaled to half in both directions; the first goes at the left edge
				// and the second is shifted by half the sheet width. With 842 by 595 the halves
				// are 421 wide, so the second starts at x 421. With 5 pages this gives 3 sheets,
				// the last holding only page 5 on the left.
				cb.addTemplate(page, .5f, 0, 0, .5f, 0, 0);
				if (i < n) {
					i++;
					page = writer.getImportedPage(reader, i);
					cb.addTemplate(page, .5f, 0, 0, .5f, width / 2, 0);
				}
			}
			document.close();
		} catch (Exception de) {
			LogManager.error(de);
		}
	}

	/**
	 * Encrypts the document with the owner password and the specified permissions.
	 *
	 * @param		aFile					The file which has to be encrypted
	 * @param		aOutStream			The outputstream for writing the result
	 * @param		aUserPwd				Password for the user
	 * @param		aOwnerPwd			Master password used for changing the permissions
	 * @param		aPermissions			List of PdfWriter.Allow* values with the requested permissions.
	 * @param		aStrength128Bits		Uses 128 bit encryption when true, 40 bit otherwise.
	 */
	public static void encryptPdf(File aFile, OutputStream aOutStream, String aUserPwd, String aOwnerPwd,
									int[] aPermissions, boolean aStrength128Bits) {
		encryptPdf(FileUtility.getBytesFromFile(aFile), aOutStream, aUserPwd, aOwnerPwd, aPermissions, aStrength128Bits);
	}

	/**
	 * Builds a permission mask from the listed values and re-writes the PDF encrypted with both
	 * passwords. aPermissions must not be null because the loop runs before the try; null
	 * passwords make getBytes throw inside the try, so the error is only logged.
	 */
	public static void encryptPdf(byte[] aByteArrayContent, OutputStream aOutStream, String aUserPwd, String aOwnerPwd,
			int[] aPermissions, boolean aStrength128Bits) {
		int vTotPermission = 16; // PdfWriter.AllowCopy sempre concesso
		// Values not in the list are ignored, and repeats are harmless because OR is idempotent.
		// For example, {4, 8, 99} gives 16 | 4 | 8 = 28.
		for (int i = 0; i < aPermissions.length; i++) {
			int j = aPermissions[i];
			if (j == 1024 // PdfWriter.AllowAssembly
					|| j == 4 // PdfWriter.AllowDegradedPrinting
					|| j == 256 // PdfWriter.AllowFillIn
					|| j == 256 // PdfWriter.AllowFillIn
					|| j == 32 // PdfWriter.AllowModifyAnnotations
					|| j == 8 // PdfWriter.AllowModifyContents
					|| j == 2052 // PdfWriter.AllowPrinting
					|| j == 512) { // PdfWriter.AllowScreenReaders
				vTotPermission = vTotPermission | j; // aggiungo il valore
			}
		}

		try {
			PdfReader reader = new PdfReader(aByteArrayContent);
			// Passwords are turned into bytes with the platform default charset, so non-ASCII
			// passwords can give different bytes on machines with different defaults.
			PdfEncryptor.encrypt(reader, aOutStream, aUserPwd.getBytes(), aOwnerPwd.getBytes(), vTotPermission,
					aStrength128Bits);
		} catch (Exception e) {
			LogManager.error(e);
		}
	}

	/**
	 * Drops everything from the first hyphen before the lookup, so a name such as Arial-Bold is
	 * looked up as Arial. A null name or any failure of FontFactory falls back to a normal Courier
	 * font of the requested size.
	 */
	public static com.lowagie.text.Font getBaseFontFromFactory(String aTipoFont, String aFileEncoding, float aFontSize) {
		com.lowagie.text.Font vFont = null;
		try {
			if (aTipoFont.indexOf("-") > -1) {
				aTipoFont = aTipoFont.substring(0, aTipoFont.indexOf("-"));
			}

			vFont = FontFactory.getFont(aTipoFont, aFileEncoding, aFontSize);

		} catch (Exception ex1) {
			vFont = new com.lowagie.text.Font(com.lowagie.text.Font.COURIER, aFontSize, com.lowagie.text.Font.NORMAL);
			LogManager.error(ex1);
		}
		return vFont;
	}

	/**
	 * Same trimming and fallback, but the lookup embeds the font and applies the style and colour;
	 * the Courier fallback does not, so on failure the style and colour are lost.
	 */
	public static com.lowagie.text.Font getBaseFontFromFactory(String aTipoFont, String aFileEncoding, float aFontSize, int aStyle, Color aFontColor) {
		com.lowagie.text.Font vFont = null;
		try {
			if (aTipoFont.indexOf("-") > -1) {
				aTipoFont = aTipoFont.substring(0, aTipoFont.indexOf("-"));
			}

			vFont = FontFactory.getFont(aTipoFont, aFileEncoding, true, aFontSize, aStyle, aFontColor);

		} catch (Exception ex1) {
			vFont = new com.lowagie.text.Font(com.lowagie.text.Font.COURIER, aFontSize, com.lowagie.text.Font.NORMAL);
			LogManager.error(ex1);
		}
		return vFont;
	}

	/**
	 * Builds the whole PDF from the given dom4j element; the methods above are the pieces a
	 * subclass can call while doing so.
	 */
	public abstract Document generateDocument(Element aElement);
}
