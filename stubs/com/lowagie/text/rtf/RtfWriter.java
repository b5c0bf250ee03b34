/*
 * Stand-in for iText 1.x classes that the served iText 2.1.7 (in /work/lib) no longer has, which no
 * registry serves in a version that fits; it hands the work on to iText 2.1.7.
 * RtfWriter: a DocWriter that writes the text of the document as RTF: paragraphs and phrases with
 * their font size, bold, italic, underline and color, list items, table rows (cells separated by
 * tabs) and page breaks. Images and free drawing are not written.
 */
package com.lowagie.text.rtf;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.DocWriter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Row;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPRow;
import com.lowagie.text.pdf.PdfPTable;

public class RtfWriter extends DocWriter {

	private final StringBuilder iBody = new StringBuilder();
	private final List<Color> iColors = new ArrayList<Color>();
	private boolean iWritten = false;

	protected RtfWriter(Document aDocument, OutputStream aOut) {
		super(aDocument, aOut);
		aDocument.addDocListener(this);
	}

	public static RtfWriter getInstance(Document aDocument, OutputStream aOut) {
		return new RtfWriter(aDocument, aOut);
	}

	public boolean add(Element aElement) throws DocumentException {
		if (pause) {
			return false;
		}
		addElement(aElement);
		return true;
	}

	private void addElement(Element aElement) {
		switch (aElement.type()) {
		case Element.TABLE: {
			Table vTable = (Table) aElement;
			for (Iterator i = vTable.iterator(); i.hasNext();) {
				Row vRow = (Row) i.next();
				for (int c = 0; c < vRow.getColumns(); c++) {
					Object vCell = vRow.getCell(c);
					if (vCell instanceof Cell) {
						for (Iterator e = ((Cell) vCell).getElements(); e.hasNext();) {
							chunks(((Element) e.next()).getChunks());
						}
					}
					if (c < vRow.getColumns() - 1) {
						iBody.append("\\tab ");
					}
				}
				iBody.append("\\par\n");
			}
			break;
		}
		case Element.PTABLE: {
			PdfPTable vTable = (PdfPTable) aElement;
			for (Iterator i = vTable.getRows().iterator(); i.hasNext();) {
				PdfPCell[] vCells = ((PdfPRow) i.next()).getCells();
				for (int c = 0; c < vCells.length; c++) {
					if (vCells[c] != null) {
						if (vCells[c].getPhrase() != null) {
							chunks(vCells[c].getPhrase().getChunks());
						}
					}
					if (c < vCells.length - 1) {
						iBody.append("\\tab ");
					}
				}
				iBody.append("\\par\n");
			}
			break;
		}
		case Element.PARAGRAPH: {
			Paragraph vPar = (Paragraph) aElement;
			iBody.append("\\pard");
			if (vPar.getAlignment() == Element.ALIGN_CENTER) {
				iBody.append("\\qc");
			} else if (vPar.getAlignment() == Element.ALIGN_RIGHT) {
				iBody.append("\\qr");
			} else if (vPar.getAlignment() == Element.ALIGN_JUSTIFIED) {
				iBody.append("\\qj");
			}
			iBody.append("\\li").append(Math.round(vPar.getIndentationLeft() * 20)).append(' ');
			chunks(vPar.getChunks());
			iBody.append("\\par\n");
			break;
		}
		case Element.LIST:
		case Element.LISTITEM:
		case Element.SECTION:
		case Element.CHAPTER:
			for (Iterator i = ((List) aElement).iterator(); i.hasNext();) {
				Object vSub = i.next();
				if (vSub instanceof Element) {
					addElement((Element) vSub);
				}
			}
			if (aElement.type() == Element.LISTITEM) {
				iBody.append("\\par\n");
			}
			break;
		default:
			if (aElement.isContent()) {
				chunks(aElement.getChunks());
			}
		}
	}

	private int colorIndex(Color aColor) {
		if (aColor == null) {
			return 0;
		}
		int vIdx = iColors.indexOf(aColor);
		if (vIdx < 0) {
			iColors.add(aColor);
			vIdx = iColors.size() - 1;
		}
		return vIdx + 1;
	}

	private void chunks(List aChunks) {
		if (aChunks == null) {
			return;
		}
		for (Iterator i = aChunks.iterator(); i.hasNext();) {
			Chunk vChunk = (Chunk) i.next();
			if (Chunk.NEXTPAGE.getContent().equals(vChunk.getContent()) && vChunk.getAttributes() != null && vChunk.getAttributes().containsKey(Chunk.NEWPAGE)) {
				iBody.append("\\page\n");
				continue;
			}
			Font vFont = vChunk.getFont();
			iBody.append('{');
			if (vFont != null) {
				if (vFont.getSize() > 0) {
					iBody.append("\\fs").append(Math.round(vFont.getSize() * 2));
				}
				String vPs = vFont.getBaseFont() != null ? vFont.getBaseFont().getPostscriptFontName().toLowerCase() : "";
				if (vFont.isBold() || vPs.contains("bold")) {
					iBody.append("\\b");
				}
				if (vFont.isItalic() || vPs.contains("oblique") || vPs.contains("italic")) {
					iBody.append("\\i");
				}
				if (vFont.isUnderlined()) {
					iBody.append("\\ul");
				}
				iBody.append("\\cf").append(colorIndex(vFont.getColor()));
			}
			iBody.append(' ');
			text(vChunk.getContent());
			iBody.append('}');
		}
	}

	private void text(String aText) {
		for (int i = 0; i < aText.length(); i++) {
			char c = aText.charAt(i);
			if (c == '\\' || c == '{' || c == '}') {
				iBody.append('\\').append(c);
			} else if (c == '\n') {
				iBody.append("\\line ");
			} else if (c == '\t') {
				iBody.append("\\tab ");
			} else if (c > 127) {
				iBody.append("\\u").append((int) (short) c).append('?');
			} else {
				iBody.append(c);
			}
		}
	}

	public boolean newPage() {
		iBody.append("\\page\n");
		return true;
	}

	public void close() {
		if (!iWritten) {
			iWritten = true;
			StringBuilder vOut = new StringBuilder("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0\\fswiss Helvetica;}}{\\colortbl;");
			for (Color vC : iColors) {
				vOut.append("\\red").append(vC.getRed()).append("\\green").append(vC.getGreen()).append("\\blue").append(vC.getBlue()).append(';');
			}
			vOut.append("}\n").append(iBody).append("}\n");
			try {
				os.write(vOut.toString().getBytes("US-ASCII"));
				os.flush();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		super.close();
	}
}
