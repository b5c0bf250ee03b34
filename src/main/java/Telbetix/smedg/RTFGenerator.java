/*
 * Turns a line-oriented description of pages into an RTF document written through the iText
 * RtfWriter. Each public rtfIt overload fixes a data source (file, string, input stream or vector
 * of strings) and a destination (file or output stream), then calls generate. generate binds an A4
 * document to the writer and parses every input row into Vectors through dataParserSwitch and the
 * extract methods. It then opens the document and replays each Vector through chewDataStruct. Rows
 * are fixed-width: three letters name the operation, single-character codes at positions 3 to 10
 * pick font, size, style, colours, leading and a skip flag, and the payload starts at position 24.
 * Page and main formats and overlay paths live in fields that generate never resets, so a PAG row
 * affects later rows and later calls on the same instance.
 */
package Telbetix.smedg;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Graphic;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Watermark;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.rtf.RtfWriter;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

//---------------------------------------------------------------//
//RTFGenerator

//Realizza un file di tipo RTF.

//---------------------------------------------------------------//

public class RTFGenerator {
	/**
	 * Mode codes shared by source and destination: the destination uses only FILE or STREAM, while
	 * the source can use all four.
	 */
	private static final int STRING = 0, FILE = 1, STREAM = 2, VECTOR = 3;
	/**
	 * iGeneratedFilePath is set only for a file destination, and iDataFile only for a file source.
	 */
	private File iGeneratedFilePath = null, iDataFile = null;
	/**
	 * An empty string means no overlay. The setters ignore null and empty paths, so once an
	 * overlay is set it stays until another non-empty path replaces it.
	 */
	private String iMainOverlay = "", iPageOverlay = "";
	/**
	 * These stay null until setMainWatermark or setPageWatermark succeeds, and their getters
	 * dereference them without a check.
	 */
	private Watermark iMainWatermark = null, iPageWatermark = null;
	/**
	 * The format vectors start empty, so isNullFormat treats them as null until a PAG row stores a
	 * real format.
	 */
	private Vector iMainFormatVector = new Vector(0, 1);
	private Vector iPageFormatVector = new Vector(0, 1);
	private Vector iRowFormatVector = new Vector(0, 1);
	private Document iDocument = null;
	/**
	 * Both modes default to FILE, and generate overwrites them on every call.
	 */
	private int iDataPassingMode = FILE; // Le modalita' di passaggio dati.
	private int iDataDestinationMode = FILE;
	// Indica se verra' prodotto un file o uno stream.
	private RtfWriter iWriter = null;

	public RTFGenerator() {
	}

	/**
	 * Deletion runs only after generate returns normally; if generation throws, the data file is
	 * kept. The result of delete() is not checked.
	 */
	public void rtfIt(File aData, File aDestination, boolean aDelData) {
		rtfIt(aData, aDestination);
		if (aDelData) {
			aData.delete();
		}
	}

	/**
	 * Same as the file-to-file variant: the source is deleted only after the output stream has
	 * been written, and a failed delete goes unnoticed.
	 */
	public void rtfIt(File aData, OutputStream aDestination, boolean aDelData) {
		rtfIt(aData, aDestination);
		if (aDelData) {
			aData.delete();
		}
	}

	/**
	 * These overloads only choose the destination and source modes for generate; the data object
	 * is cast there according to the mode.
	 */
	public void rtfIt(Vector aData, OutputStream aDestination) {
		generate(aDestination, aData, STREAM, VECTOR);
	}

	public void rtfIt(Vector aData, File aDestination) {
		generate(aDestination, aData, FILE, VECTOR);
	}

	/**
	 * The string is split by BufferedReader.readLine, so "\n", "\r" or "\r\n" all end a row.
	 */
	public void rtfIt(String aData, OutputStream aDestination) {
		generate(aDestination, aData, STREAM, STRING);

	}

	public void rtfIt(File aData, File aDestination) {
		generate(aDestination, aData, FILE, FILE);
	}

	public void rtfIt(File aData, OutputStream aDestination) {
		generate(aDestination, aData, STREAM, FILE);
	}

	public void rtfIt(String aData, File aDestination) {
		generate(aDestination, aData, FILE, STRING);
	}

	/**
	 * Bytes from the stream are decoded with the platform default charset by InputStreamReader,
	 * and the stream is not closed here.
	 */
	public void rtfIt(InputStream aData, File aDestination) {
		generate(aDestination, aData, FILE, STREAM);
	}

	public void rtfIt(InputStream aData, OutputStream aDestination) {
		generate(aDestination, aData, STREAM, STREAM);
	}

	/**
	 * Order matters: the modes are fixed and the A4 document with zero margins is bound to the
	 * RtfWriter before any row is applied. In every mode the rows are collected first and
	 * written only after open().
	 */
	private void generate(Object aDestination, Object aData, int aDataDestinationMode,
			int aDataPassingMode) {
		// Stays null when the source is missing, unreadable or null, which makes generate emit a
		// document with no rows.
		Vector vStructuredDataVect = null;

		// Invalid modes are ignored by the setters, leaving the previous values in place.
		setDataPassingMode(aDataPassingMode);
		setDataDestinationMode(aDataDestinationMode);
		// All four margins are zero, so every element, BOX rectangles included, is laid out from
		// the page edge.
		setDocument(new Document(PageSize.A4, 0, 0, 0, 0));

		if (getDataDestinationMode() == FILE) {
			setGeneratedFilePath((File) aDestination);
			// A failure to create the output file is rethrown unchecked, ending generate before
			// any parsing happens.
			try {
				iWriter = RtfWriter.getInstance(iDocument, new FileOutputStream(
						getGeneratedFilePath()));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		} else if (getDataDestinationMode() == STREAM) {
			iWriter = RtfWriter.getInstance(iDocument, (OutputStream) aDestination);
		} else {
			// A STRING destination, which setDataDestinationMode accepts, reaches this branch and
			// ends the JVM with status 1.
			System.exit(1);
		}
		// The author, creation date and an empty title are set while the document is still closed,
		// before open() is called below.
		iDocument.addAuthor("Made by Example Company");
		iDocument.addCreationDate();
		iDocument.addTitle("");

		// Parsing del documento ricevuto secondo la modalita' di passaggio.
		if (getDataPassingMode() == FILE) {
			setDataFile((File) aData);
			// A null, missing or directory path leaves the parsed data null, so only open() and
			// close() run and the RTF has no content.
			if (getDataFile() != null && getDataFile().exists() && !getDataFile().isDirectory()) {
				vStructuredDataVect = dataDocumentParsing(getDataFile());
			}

		} else if (getDataPassingMode() == STRING) {
			if (aData != null) {
				vStructuredDataVect = dataDocumentParsing((String) aData);
			}
		} else if (getDataPassingMode() == STREAM) {
			if (aData != null) {
				vStructuredDataVect = dataDocumentParsing((InputStream) aData);
			}
		} else if (getDataPassingMode() == VECTOR) {
			if (aData != null) {
				vStructuredDataVect = dataDocumentParsing((Vector) aData);
			}
		} else {
			System.exit(2);
		}
		try {
			// A failure to open is printed and not rethrown, so the rows are still added
			// afterwards.
			iDocument.open();
		} catch (Exception e) {
			printOut("Eccezione generica!");
			e.printStackTrace();
		}
		// Rows are added only after open(); the parsers themselves never touch the document.
		if (vStructuredDataVect != null) {
			iDocument = produceRTFFile(iDocument, vStructuredDataVect);
		}

		// close() finishes the RTF output on the file or stream that was bound above.
		iDocument.close();
	}

	/**
	 * Reads the string line by line and expands each row through dataParserSwitch. One row can
	 * yield several Vectors when it is an INC row, and they are appended flattened in order. An
	 * empty string gives an empty vector, never null.
	 */
	private Vector dataDocumentParsing(String aDataString) {
		BufferedReader vDataIn = null;
		String vDataRow = "";
		Vector vVectorizedDataFile = null;

		try {
			vDataIn = new BufferedReader(new StringReader(aDataString));
			vDataRow = "";
			vVectorizedDataFile = new Vector(0, 1);
			Vector[] vOperDataVect = null;
			vDataRow = vDataIn.readLine();
			int i = 0;
			String vOperation = "";

			while (vDataRow != null) { // Legge fino a fine file

				/*
				 * Qui ci va lo switch per la lo swithc case sull'operazione da compiere.
				 * 
				 * Il risultato di cosa si dovra' fare con il documento dipende inoltre dalla
				 * modalita' con cui e' stato chiamato il prodotto RTF.
				 */

				vOperDataVect = dataParserSwitch(vDataRow);
				// dataParserSwitch returns an empty array for blank or unknown rows, so those rows
				// add nothing here.
				if (vOperDataVect != null) {
					for (int k = 0; k < vOperDataVect.length; k++) {
						vVectorizedDataFile.addElement(vOperDataVect[k]);
					}
				}
				vDataRow = vDataIn.readLine();
			}// Fine del while.
		} catch (java.io.FileNotFoundException e) {
		} catch (java.io.IOException e) {
		}

		return vVectorizedDataFile;

	}

	/**
	 * Same loop as the string parser. An IOException while reading stops the loop and returns the
	 * rows collected so far, without reporting the error.
	 */
	private Vector dataDocumentParsing(InputStream aDataStream) {
		BufferedReader vDataIn = null;
		String vDataRow = "";
		Vector vVectorizedDataFile = null;

		try {
			vDataIn = new BufferedReader(new InputStreamReader(aDataStream));
			vDataRow = "";
			vVectorizedDataFile = new Vector(0, 1);
			Vector[] vOperDataVect = null;
			vDataRow = vDataIn.readLine();
			int i = 0;
			String vOperation = "";

			while (vDataRow != null) { // Legge fino a fine file

				/*
				 * Qui ci va lo switch per la lo swithc case sull'operazione da compiere.
				 * 
				 * Il risultato di cosa si dovra' fare con il documento dipende inoltre dalla
				 * modalita' con cui e' stato chiamato il prodotto RTF.
				 */

				vOperDataVect = dataParserSwitch(vDataRow);
				if (vOperDataVect != null) {
					for (int k = 0; k < vOperDataVect.length; k++) {
						vVectorizedDataFile.addElement(vOperDataVect[k]);
					}
				}
				vDataRow = vDataIn.readLine();
			}// Fine del while.
		} catch (java.io.FileNotFoundException e) {
		} catch (java.io.IOException e) {
		}

		return vVectorizedDataFile;

	}

	/**
	 * If the file cannot be opened, FileReader throws before the result vector is created, so null
	 * is returned. parseIncludeFile and generate both treat that as no data.
	 */
	private Vector dataDocumentParsing(File aFile) {
		BufferedReader vDataIn = null;
		String vDataRow = "";
		Vector vVectorizedDataFile = null;

		try {
			vDataIn = new BufferedReader(new FileReader(aFile));
			vDataRow = "";
			vVectorizedDataFile = new Vector(0, 1);
			Vector[] vOperDataVect = null;
			vDataRow = vDataIn.readLine();
			int i = 0;
			String vOperation = "";

			while (vDataRow != null) { // Legge fino a fine file

				/*
				 * Qui ci va lo switch per la lo swithc case sull'operazione da compiere.
				 * 
				 * Il risultato di cosa si dovra' fare con il documento dipende inoltre dalla
				 * modalita' con cui e' stato chiamato il prodotto RTF.
				 */

				vOperDataVect = dataParserSwitch(vDataRow);
				if (vOperDataVect != null) {
					for (int k = 0; k < vOperDataVect.length; k++) {
						vVectorizedDataFile.addElement(vOperDataVect[k]);
					}
				}
				vDataRow = vDataIn.readLine();
			}// Fine del while.
		} catch (java.io.FileNotFoundException e) {
		} catch (java.io.IOException e) {
		}

		return vVectorizedDataFile;

	}

	/**
	 * Like the other parsers, each operation is collected in the returned vector.
	 */
	private Vector dataDocumentParsing(Vector aSourceVect) {
		Vector vVectorizedDataFile = new Vector(0, 1);

		String vDataRow = "";
		Vector[] vOperDataVect = null;
		String vOperation = "";

		for (int j = 0; j < aSourceVect.size(); j++) {
			vDataRow = (String) aSourceVect.elementAt(j);
			vOperDataVect = dataParserSwitch(vDataRow);
			if (vOperDataVect != null) {
				for (int k = 0; k < vOperDataVect.length; k++) {
					vVectorizedDataFile.addElement(vOperDataVect[k]);
				}
			}
		}

		return vVectorizedDataFile;
	}

	/**
	 * Adds a spacer paragraph and then feeds each parsed Vector to chewDataStruct in input order.
	 * chewDataStruct returns the same document it receives, so the reassignment only chains that
	 * reference.
	 */
	private Document produceRTFFile(Document aDocument, Vector aStructuredDataVect) {
		Document vDocument = aDocument;

		Vector vDataStruct = null;
		String vContent = "";
		Vector vFormat = new Vector(0, 1);
		int vFontSize = getDimension("A");
		int vFontType = 0;
		int vFontStyle = 0;
		int vLineHght = getDimension("A");
		Paragraph vParagraph = null;
		// A single space in 4-point white text with 4-point leading: it is invisible on a white
		// page but takes a thin line above the first real row.
		Paragraph vTempPara = new Paragraph(4, " ", new Font(Font.NORMAL, 4, Font.NORMAL,
				Color.white));

		try {
			vDocument.add(vTempPara);
		} catch (DocumentException e) {
		}

		for (int i = 0; i < aStructuredDataVect.size(); i++) {
			vDataStruct = (Vector) aStructuredDataVect.elementAt(i);

			vDocument = chewDataStruct(vDataStruct, vDocument);

		}

		return vDocument;
	}

	/**
	 * Dispatches on slot 0, ignoring case. The other slots hold, in order: font type, size code,
	 * style, colour code, leading code, skip flag, border colour, background colour and payload.
	 * Null or empty vectors and unknown operations leave the document unchanged. Number or token
	 * errors in BOX and TXT coordinates are not caught and propagate out of generate.
	 */
	public Document chewDataStruct(Vector aData, Document aDocu) {
		String vOperation = "";
		Document vDocument = aDocu;

		if (aData == null) {
			return vDocument;
		}
		if (aData.size() < 1) {
			return aDocu;
		}
		vOperation = (String) aData.elementAt(0);

		// BOX payload is "x1,y1,x2,y2[,title[,position]]". For example, "10,20,110,70" draws a
		// rectangle at (10,20) that is 100 wide and 50 high, filled with the background colour and
		// stroked with the border colour.
		if (vOperation.equalsIgnoreCase("BOX")) {

			String vFontType = (String) aData.elementAt(1);

			String vFontDim = (String) aData.elementAt(2);
			String vFontStyle = (String) aData.elementAt(3);
			String vFontColour = (String) aData.elementAt(4);
			String vLeading = (String) aData.elementAt(5);
			String vOverlayPath = ((String) aData.elementAt(9)).trim();
			String vContent = (String) aData.elementAt(9);
			String vBorderColour = (String) aData.elementAt(7);
			String vBgColour = (String) aData.elementAt(8);
			Vector vFormat;

			// The format is built only from this row's own codes; the page and main formats are
			// not consulted.
			Vector vThisLineFormat = makeFormatVector(vFontType, vFontDim, vFontStyle,
					vFontColour, vLeading, vBorderColour, vBgColour);

			vFormat = vThisLineFormat;

			vFontType = (String) vFormat.elementAt(1);
			vFontDim = (String) vFormat.elementAt(2);
			vFontStyle = (String) vFormat.elementAt(3);
			Color vColorFont = (Color) vFormat.elementAt(4);
			vLeading = (String) vFormat.elementAt(5);
			vOverlayPath = ((String) vFormat.elementAt(9)).trim();
			Color vColorBorder = (Color) vFormat.elementAt(7);
			Color vColorBg = (Color) vFormat.elementAt(8);
			StringTokenizer vTok = new StringTokenizer(vContent, ",", false);

			int vStartX = Integer.parseInt(vTok.nextToken().trim());
			int vStartY = Integer.parseInt(vTok.nextToken().trim());
			int vEndX = Integer.parseInt(vTok.nextToken().trim());
			int vEndY = Integer.parseInt(vTok.nextToken().trim());
			// Title and position are optional trailing tokens; when they are missing, the defaults
			// "" and "HIGH" remain.
			String vTitle = "";
			try {
				vTitle = vTok.nextToken();
			} catch (Exception e) {
			}
			String vTitlePos = "HIGH";
			try {
				vTitlePos = vTok.nextToken();
			} catch (Exception e) {
				vTitlePos = "HIGH";
			}

			Graphic vGraph = null;
			try {
				vGraph = new Graphic();
				vGraph.rectangle((float) vStartX, (float) vStartY, (float) (vEndX - vStartX),
						(float) (vEndY - vStartY));
				vGraph.setRGBColorFill(vColorBg.getRed(), vColorBg.getGreen(), vColorBg.getBlue());
				vGraph.setRGBColorStroke(vColorBorder.getRed(), vColorBorder.getGreen(),
						vColorBorder.getBlue());

				vGraph.fillStroke();
				vDocument.add(vGraph);
				// Errors from building or adding the graphic are printed and swallowed, so one bad
				// box does not stop the rows that follow.
				BaseFont vBaseFont = BaseFont.createFont("Courier", "Cp1252", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (vOperation.equalsIgnoreCase("TXT")) {

			String vFontType = (String) aData.elementAt(1);

			String vFontDim = (String) aData.elementAt(2);
			String vFontStyle = (String) aData.elementAt(3);
			String vFontColour = (String) aData.elementAt(4);
			String vLeading = (String) aData.elementAt(5);
			String vOverlayPath = ((String) aData.elementAt(9)).trim();
			String vContent = (String) aData.elementAt(9);
			String vBorderColour = (String) aData.elementAt(7);
			String vBgColour = (String) aData.elementAt(8);
			Vector vFormat;

			Vector vThisLineFormat = makeFormatVector(vFontType, vFontDim, vFontStyle,
					vFontColour, vLeading, vBorderColour, vBgColour);

			vFormat = vThisLineFormat;

			vFontType = (String) vFormat.elementAt(1);
			vFontDim = (String) vFormat.elementAt(2);
			vFontStyle = (String) vFormat.elementAt(3);
			Color vColorFont = (Color) vFormat.elementAt(4);
			vLeading = (String) vFormat.elementAt(5);
			vOverlayPath = ((String) vFormat.elementAt(9)).trim();
			Color vColorBg = (Color) vFormat.elementAt(8);
			StringTokenizer vTok = new StringTokenizer(vContent, ",", false);

			int vStartX = Integer.parseInt(vTok.nextToken().trim());
			int vStartY = Integer.parseInt(vTok.nextToken().trim());
			String vTitle = "";
			int vTotalDimension = 0;

			while (vTok.hasMoreTokens()) {

				try {
					vTitle = vTok.nextToken();
				} catch (NoSuchElementException e) {
				}
				try {
					BaseFont vBaseFont = BaseFont.createFont("Courier", "Cp1252", false);

					// Leading and font size are point values from getDimension. For example, a
					// leading code 'C' gives 11 points, and a size code 'A' gives 9.
					vDocument.add(new Paragraph(getDimension((String) vFormat.elementAt(5)), vTitle,
							new Font(getFontType((String) vFormat.elementAt(1)),
									getDimension((String) vFormat.elementAt(2)),
									getFontStyle((String) vFormat.elementAt(3)), vColorFont)));
					vTotalDimension += getDimension((String) vFormat.elementAt(5));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (vOperation.equalsIgnoreCase("NPG")) {
			// The result of newPage and any exception it throws are both ignored.
			try {
				if (!vDocument.newPage()) {
				}
				;
			} catch (Exception e) {
			}
		} else if (vOperation.equalsIgnoreCase("PAG")) {
			String vFontType = (String) aData.elementAt(1);
			String vFontDim = (String) aData.elementAt(2);
			String vFontStyle = (String) aData.elementAt(3);
			String vFontColour = (String) aData.elementAt(4);
			String vLeading = (String) aData.elementAt(5);
			String vOverlayPath = ((String) aData.elementAt(9)).trim();

			Vector vThisPageFormat = makeFormatVector(vFontType, vFontDim, vFontStyle, vFontColour,
					vLeading, "A", "B");

			Vector vMainFormatVector = getMainFormatVector();

			if (isNullFormat(vMainFormatVector)) {
				setMainFormatVector(vThisPageFormat);
				setPageFormatVector(vThisPageFormat);
			} else {
				setPageFormatVector(vThisPageFormat);
			}

			// Overlay della pagina, altrimenti quello principale.
			String vTheOverlay = null;
			String vMainOverlay = getMainOverlay();
			String vPageOverlay = getPageOverlay();
			String vThisPageOverlay = vOverlayPath;

			// A PAG row shorter than 24 characters carries " ", trimmed to "" above, so it falls
			// back to the main overlay.
			if (!vThisPageOverlay.equalsIgnoreCase("") && (vThisPageOverlay != null)) {
				setPageOverlay(vThisPageOverlay);
				if (vMainOverlay.equalsIgnoreCase("") || (vMainOverlay == null)) {
					setMainOverlay(vThisPageOverlay);
				}
				vTheOverlay = vThisPageOverlay;
			} else if (!vMainOverlay.equalsIgnoreCase("") && (vMainOverlay != null)) {
				vTheOverlay = vMainOverlay;
			}
			if (vTheOverlay != null) {
				try {
					vDocument.add(Image.getInstance(vTheOverlay));
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				} catch (BadElementException e) {
				} catch (DocumentException e) {
				}
			}

		} else if (vOperation.equalsIgnoreCase("ROW")) {
			String vFontType = (String) aData.elementAt(1);
			String vFontDim = (String) aData.elementAt(2);
			String vFontStyle = (String) aData.elementAt(3);
			String vFontColour = (String) aData.elementAt(4);
			String vLeading = (String) aData.elementAt(5);
			String vOverlayPath = ((String) aData.elementAt(9)).trim();
			String vContent = (String) aData.elementAt(9);
			String vNoAction = (String) aData.elementAt(6);
			String vBorderColour = (String) aData.elementAt(7);
			String vBgColour = (String) aData.elementAt(8);

			if (vContent.length() < 1) {
				vContent = "  ";
			}

			Vector vThisLineFormat = makeFormatVector(vFontType, vFontDim, vFontStyle,
					vFontColour, vLeading, vBorderColour, vBgColour);

			Vector vFormat = vThisLineFormat;

			vFontType = (String) vFormat.elementAt(1);
			vFontDim = (String) vFormat.elementAt(2);
			vFontStyle = (String) vFormat.elementAt(3);
			Color vColorFont = (Color) vFormat.elementAt(4);
			vLeading = (String) vFormat.elementAt(5);
			vOverlayPath = ((String) vFormat.elementAt(9)).trim();
			Color vColorBg = (Color) vFormat.elementAt(8);

			if (!vNoAction.equalsIgnoreCase("X")) {
				Paragraph vPara = new Paragraph(getDimension((String) vFormat.elementAt(5)),
						("    " + vContent), new Font(
								getFontType((String) vFormat.elementAt(1)),
								getDimension((String) vFormat.elementAt(2)),
								getFontStyle((String) vFormat.elementAt(3)),
								(Color) vFormat.elementAt(4)));
				try {
					vDocument.add(vPara);
				} catch (DocumentException e) {
				}
			}
		}

		return vDocument;
	}

	/**
	 * Picks the extractor from the first three characters, ignoring case. Empty or unknown rows
	 * give an empty array and are dropped. A row of one or two characters makes substring throw,
	 * and a recognised row other than NPG needs at least 11 characters for the code positions.
	 * These exceptions are not caught by the readers.
	 */
	private Vector[] dataParserSwitch(String aDataRow) {

		final String PAGEJUMP = "NPG";
		final String NEWPAGE = "PAG";
		final String BOX = "BOX";
		final String TEXT = "TXT";
		final String ROW = "ROW";
		final String INCLUDE = "INC";

		String vDataRow = aDataRow;

		Vector[] vOperDataVect = new Vector[0];
		String vOperation = "";

		if (vDataRow.length() > 0) {
			vOperation = new String(vDataRow.substring(0, 3));

			if (vOperation.equalsIgnoreCase(PAGEJUMP)) {
				vOperDataVect = extractJumpData(vDataRow);
			} else if (vOperation.equalsIgnoreCase(BOX)) {
				vOperDataVect = extractBoxData(vDataRow);
			} else if (vOperation.equalsIgnoreCase(TEXT)) {
				vOperDataVect = extractTxtData(vDataRow);
			} else if (vOperation.equalsIgnoreCase(INCLUDE)) {
				// INC is expanded here at parse time, so the included file's rows take the place
				// of the INC row in the output order.
				vOperDataVect = extractIncData(vDataRow);
			} else if (vOperation.equalsIgnoreCase(NEWPAGE)) {
				vOperDataVect = extractPageData(vDataRow);
			} else if (vOperation.equalsIgnoreCase(ROW)) {
				vOperDataVect = extractRowData(vDataRow);
			}
		}
		return vOperDataVect;
	}

	/**
	 * Precedence: a non-null argument wins, then the page format, then the main format, then a
	 * built-in default. The default is Courier, size and leading 'A' (9 points), normal style ('-'
	 * matches no style code), black text and border, and a white background.
	 */
	public Vector getCurrentFormat(Vector aFormatToTest) {
		Vector vFormat = null;
		if (!isNullFormat(aFormatToTest)) {
			return aFormatToTest;
		}

		if (isNullFormat(getPageFormatVector())) {
			if (isNullFormat(getMainFormatVector())) {
				vFormat = makeFormatVector("C", "A", "-", "A", "A", "A", "B");
			} else {
				vFormat = getMainFormatVector();
			}
		} else {
			vFormat = getPageFormatVector();
		}
		return vFormat;
	}

	public int getDataPassingMode() {
		return iDataPassingMode;
	}

	/**
	 * Values outside the four mode codes are ignored, and the previous mode stays.
	 */
	public void setDataPassingMode(int aMode) {
		if ((aMode == FILE) || (aMode == STRING) || (aMode == STREAM) || (aMode == VECTOR)) {
			iDataPassingMode = aMode;
		}
	}

	public int getDataDestinationMode() {
		return iDataDestinationMode;
	}

	/**
	 * Accepts FILE, STRING or STREAM; VECTOR and any other value are ignored.
	 */
	public void setDataDestinationMode(int aMode) {
		if ((aMode == FILE) || (aMode == STRING) || (aMode == STREAM)) {
			iDataDestinationMode = aMode;
		}
	}

	public File getGeneratedFilePath() {
		return iGeneratedFilePath;
	}

	public void setGeneratedFilePath(File aPath) {
		iGeneratedFilePath = aPath;
	}

	/**
	 * Returns null while no data file has been set.
	 */
	public String getDataFilePath() {
		return iDataFile == null ? null : iDataFile.getAbsolutePath();
	}

	public File getDataFile() {
		return iDataFile;
	}

	/**
	 * Null files or files with an empty absolute path are ignored, so the earlier data file stays
	 * set.
	 */
	public void setDataFile(File aFile) {
		if (aFile == null || aFile.getAbsolutePath().equalsIgnoreCase("")) {
			return;
		}

		iDataFile = aFile;
	}

	public String getMainOverlay() {
		return iMainOverlay;
	}

	/**
	 * Null or empty paths are ignored, so this setter cannot clear an overlay.
	 */
	public void setMainOverlay(String aPath) {
		if (aPath == null || aPath.equalsIgnoreCase("")) {
			return;
		}

		iMainOverlay = aPath;
	}

	public String getPageOverlay() {
		return iPageOverlay;
	}

	public void setPageOverlay(String aPath) {
		if (aPath == null || aPath.equalsIgnoreCase("")) {
			return;
		}

		iPageOverlay = aPath;
	}

	public Document getDocument() {
		return iDocument;
	}

	/**
	 * A null document is ignored, and the previous one stays in use.
	 */
	public void setDocument(Document aDoc) {
		if (aDoc == null) {
			return;
		}
		iDocument = aDoc;
	}

	/**
	 * Throws NullPointerException until setMainWatermark has succeeded. Otherwise it returns the
	 * file part of the watermark image's URL.
	 */
	public String getMainWatermark() {
		return iMainWatermark.url().getFile();
	}

	/**
	 * Loads the image and places the watermark at offset (0, 600). If the load throws IOException,
	 * it retries with getDefaultOverlay. A BadElementException, or a failure of the retry, leaves
	 * the previous watermark unchanged.
	 */
	public void setMainWatermark(String aPath) {
		Image vImage = null;
		try {
			vImage = Image.getInstance(aPath);
			iMainWatermark = new Watermark(vImage, 0, 600);
		} catch (java.io.IOException e) {
			try {
				iMainWatermark = new Watermark(Image.getInstance(getDefaultOverlay()), 0, 600);
			} catch (java.io.IOException f) {
			} catch (com.lowagie.text.BadElementException ball) {
			}
		} catch (com.lowagie.text.BadElementException g) {
		}
	}

	/**
	 * Same precondition as getMainWatermark: setPageWatermark must have succeeded first.
	 */
	public String getPageWatermark() {
		return iPageWatermark.url().getFile();
	}

	/**
	 * Same loading and fallback as setMainWatermark, applied to the page watermark.
	 */
	public void setPageWatermark(String aPath) {
		Image vImage = null;
		try {
			vImage = Image.getInstance(aPath);
			iPageWatermark = new Watermark(vImage, 0, 600);
		} catch (java.io.IOException e) {
			try {
				iPageWatermark = new Watermark(Image.getInstance(getDefaultOverlay()), 0, 600);
			} catch (java.io.IOException f) {
			} catch (com.lowagie.text.BadElementException alea) {
			}
		} catch (com.lowagie.text.BadElementException g) {
		}
	}

	/**
	 * The format getters return the field itself, so changes made by a caller affect the
	 * generator's state.
	 */
	public Vector getMainFormatVector() {
		return iMainFormatVector;
	}

	/**
	 * Null vectors are ignored by this setter and by the page and row variants below.
	 */
	public void setMainFormatVector(Vector aVect) {
		if (aVect == null) {
			return;
		}
		iMainFormatVector = aVect;
	}

	public Vector getPageFormatVector() {
		return iPageFormatVector;
	}

	public void setPageFormatVector(Vector aVect) {
		if (aVect == null) {
			return;
		}
		iPageFormatVector = aVect;
	}

	public Vector getRowFormatVector() {
		return iRowFormatVector;
	}

	public void setRowFormatVector(Vector aVect) {
		if (aVect == null) {
			return;
		}
		iRowFormatVector = aVect;
	}

	/**
	 * Fixed layout: 0-2 operation, 3 font type, 4 size, 5 style, 6 colour, 7 leading, 9 border
	 * colour, 10 background colour, 24 onward payload. Positions 8 and 11-23 are not read here.
	 * The payload keeps its spaces, and a row shorter than 24 characters gets " ".
	 */
	private Vector[] extractBoxData(String aRow) {
		Vector[] vRetVect = new Vector[1];

		String vOperation, vFontType, vFontDim, vFontStyle, vFontColour;
		String vLeading;
		String vRawData, vBorderColour, vBgColour;
		Vector vDataVect = new Vector(0, 1);

		vOperation = new String(aRow.substring(0, 3)); // Operazione.
		vFontType = new String(aRow.substring(3, 4));
		vFontDim = new String(aRow.substring(4, 5));
		vFontStyle = new String(aRow.substring(5, 6));
		vFontColour = new String(aRow.substring(6, 7));
		vLeading = new String(aRow.substring(7, 8));
		vBorderColour = new String(aRow.substring(9, 10));
		vBgColour = new String(aRow.substring(10, 11));
		vRawData = " ";
		if (aRow.length() >= 24) {
			vRawData = new String(aRow.substring(24));
		}

		vDataVect.insertElementAt(vOperation, 0); // L'operazione da compiere.
		vDataVect.insertElementAt(vFontType, 1);
		vDataVect.insertElementAt(vFontDim, 2);
		vDataVect.insertElementAt(vFontStyle, 3);
		vDataVect.insertElementAt(vFontColour, 4);
		vDataVect.insertElementAt(vLeading, 5);
		vDataVect.insertElementAt("", 6);
		vDataVect.insertElementAt(vBorderColour, 7);
		vDataVect.insertElementAt(vBgColour, 8);
		vDataVect.insertElementAt(vRawData, 9);

		vRetVect[0] = vDataVect;

		return vRetVect;
	}

	/**
	 * Same layout as BOX, but a row shorter than 24 characters gets two spaces as its payload.
	 */
	private Vector[] extractTxtData(String aRow) {
		Vector[] vRetVect = new Vector[1];

		String vOperation, vFontType, vFontDim, vFontStyle, vFontColour;
		String vLeading;
		String vRawData, vBorderColour, vBgColour;
		Vector vDataVect = new Vector(0, 1);

		vOperation = new String(aRow.substring(0, 3)); // Operazione.
		vFontType = new String(aRow.substring(3, 4));
		vFontDim = new String(aRow.substring(4, 5));
		vFontStyle = new String(aRow.substring(5, 6));
		vFontColour = new String(aRow.substring(6, 7));
		vLeading = new String(aRow.substring(7, 8));
		vBorderColour = new String(aRow.substring(9, 10));
		vBgColour = new String(aRow.substring(10, 11));
		vRawData = " ";
		if (aRow.length() >= 24) {
			vRawData = new String(aRow.substring(24));
		} else {
			vRawData = "  ";
		}
		vDataVect.insertElementAt(vOperation, 0); // L'operazione da compiere.
		vDataVect.insertElementAt(vFontType, 1);
		vDataVect.insertElementAt(vFontDim, 2);
		vDataVect.insertElementAt(vFontStyle, 3);
		vDataVect.insertElementAt(vFontColour, 4);
		vDataVect.insertElementAt(vLeading, 5);
		vDataVect.insertElementAt("", 6);
		vDataVect.insertElementAt(vBorderColour, 7);
		vDataVect.insertElementAt(vBgColour, 8);
		vDataVect.insertElementAt(vRawData, 9);

		vRetVect[0] = vDataVect;

		return vRetVect;
	}

	/**
	 * The trimmed payload is a file path. The code fields are sliced only so the row keeps the
	 * common layout. What is returned is the included file's parsed rows, not a Vector for the INC
	 * row itself.
	 */
	private Vector[] extractIncData(String aRow) {
		Vector vDataVect = new Vector(0, 1);

		String vOperation, vFontType, vFontDim, vFontStyle, vFontColour;
		String vLeading, vRawData, vBorderColour, vBgColour;

		vOperation = new String(aRow.substring(0, 3)); // Operazione.
		vFontType = new String(aRow.substring(3, 4));
		vFontDim = new String(aRow.substring(4, 5));
		vFontStyle = new String(aRow.substring(5, 6));
		vFontColour = new String(aRow.substring(6, 7));
		vLeading = new String(aRow.substring(7, 8));
		vBorderColour = new String(aRow.substring(9, 10));
		vBgColour = new String(aRow.substring(10, 11));
		vRawData = " ";
		if (aRow.length() >= 24) {
			vRawData = new String(aRow.substring(24).trim());
		}
		vDataVect.insertElementAt(vOperation, 0); // L'operazione da compiere.
		vDataVect.insertElementAt(vFontType, 1);
		vDataVect.insertElementAt(vFontDim, 2);
		vDataVect.insertElementAt(vFontStyle, 3);
		vDataVect.insertElementAt(vFontColour, 4);
		vDataVect.insertElementAt(vLeading, 5);
		vDataVect.insertElementAt("", 6);
		vDataVect.insertElementAt(vBorderColour, 7);
		vDataVect.insertElementAt(vBgColour, 8);
		vDataVect.insertElementAt(vRawData, 9); // Path del file incluso.

		String vIncludePath = (String) vDataVect.elementAt(9);

		return parseIncludeFile(vIncludePath);
	}

	/**
	 * Only the operation is kept; anything after the three letters is ignored.
	 */
	private Vector[] extractJumpData(String aRow) {

		Vector[] vTotDataVect = new Vector[1];
		Vector vDataVect = new Vector(0, 1);

		vDataVect.addElement("NPG");
		vTotDataVect[0] = vDataVect;

		return vTotDataVect;
	}

	/**
	 * The overlay path is trimmed here, so surrounding spaces in the payload never reach
	 * Image.getInstance.
	 */
	private Vector[] extractPageData(String aRow) {

		Vector[] vTotDataVect = new Vector[1];
		Vector vDataVect = new Vector(0, 1);
		String vOperation, vFontType, vFontDim, vFontStyle, vFontColour;
		String vLeading, vOverlayPath, vBorderColour, vBgColour;

		vOperation = new String(aRow.substring(0, 3)); // Operazione.
		vFontType = new String(aRow.substring(3, 4));
		vFontDim = new String(aRow.substring(4, 5));
		vFontStyle = new String(aRow.substring(5, 6));
		vFontColour = new String(aRow.substring(6, 7));
		vLeading = new String(aRow.substring(7, 8));
		vBorderColour = new String(aRow.substring(9, 10));
		vBgColour = new String(aRow.substring(10, 11));
		vOverlayPath = " ";
		if (aRow.length() >= 24) {
			vOverlayPath = new String(aRow.substring(24)).trim();
		}
		vDataVect.insertElementAt(vOperation, 0); // L'operazione da compiere.
		vDataVect.insertElementAt(vFontType, 1);
		vDataVect.insertElementAt(vFontDim, 2);
		vDataVect.insertElementAt(vFontStyle, 3);
		vDataVect.insertElementAt(vFontColour, 4);
		vDataVect.insertElementAt(vLeading, 5);
		vDataVect.insertElementAt("", 6);
		vDataVect.insertElementAt(vBorderColour, 7);
		vDataVect.insertElementAt(vBgColour, 8);
		vDataVect.insertElementAt(vOverlayPath, 9); // Eventuale path overlay.

		vTotDataVect[0] = vDataVect;
		return vTotDataVect;
	}

	/**
	 * Position 8 is the skip flag read by the ROW branch of chewDataStruct. The border position 9
	 * is not read, and slot 7 is left as "".
	 */
	private Vector[] extractRowData(String aRow) {

		Vector[] vTotDataVect = new Vector[1];
		Vector vDataVect = new Vector(0, 1);

		String vOperation, vFontType, vFontDim, vFontStyle, vFontColour;
		String vLeading, vRawData, vNoAction, vBgColour;

		vOperation = new String(aRow.substring(0, 3)); // Operazione.
		vFontType = new String(aRow.substring(3, 4));
		vFontDim = new String(aRow.substring(4, 5));
		vFontStyle = new String(aRow.substring(5, 6));
		vFontColour = new String(aRow.substring(6, 7));
		vLeading = new String(aRow.substring(7, 8));
		vNoAction = new String(aRow.substring(8, 9));
		vBgColour = new String(aRow.substring(10, 11));
		vRawData = " ";
		if (aRow.length() >= 24) {
			vRawData = new String(aRow.substring(24));
		} else {
			vRawData = "  ";
		}
		vDataVect.insertElementAt(vOperation, 0); // L'operazione da compiere.
		vDataVect.insertElementAt(vFontType, 1);
		vDataVect.insertElementAt(vFontDim, 2);
		vDataVect.insertElementAt(vFontStyle, 3);
		vDataVect.insertElementAt(vFontColour, 4);
		vDataVect.insertElementAt(vLeading, 5);
		vDataVect.insertElementAt(vNoAction, 6);
		vDataVect.insertElementAt("", 7);
		vDataVect.insertElementAt(vBgColour, 8);
		vDataVect.insertElementAt(vRawData, 9);

		vTotDataVect[0] = vDataVect;
		return vTotDataVect;
	}

	/**
	 * Sets the page count to the current page number plus one; errors from creating the font are
	 * swallowed.
	 */
	public void writePageNumber(Document aDocument) {
		Document vDocument = aDocument;

		try {
			vDocument.setPageCount(vDocument.getPageNumber() + 1);
			BaseFont vBaseFont = BaseFont.createFont("Courier", "Cp1252", false);
		} catch (DocumentException f) {
		} catch (IOException g) {
		}
	}

	/**
	 * Parses the included file with the same dispatcher, so INC rows inside it expand as well. A
	 * null path or an unreadable file gives an empty array, and the INC row then adds nothing.
	 */
	private Vector[] parseIncludeFile(String aIncludePath) {
		if (aIncludePath == null) {
			return new Vector[0];
		}
		Vector[] vRetArr = null;

		Vector vRetVect = dataDocumentParsing(new File(aIncludePath));
		if (vRetVect == null) {
			return new Vector[0];
		}

		vRetArr = new Vector[vRetVect.size()];

		for (int k = 0; k < vRetVect.size(); k++) {
			vRetArr[k] = (Vector) vRetVect.elementAt(k);
		}

		return vRetArr;
	}

	/**
	 * Expects "#RRGGBB" and reads each pair as hexadecimal, so "#FF0000" gives {255, 0, 0}.
	 * Shorter strings make substring throw.
	 */
	private static int[] getRGBFromString(String aColorString) {
		int[] vRetVect = new int[3];

		String vR = new String(aColorString.substring(1, 3));
		String vG = new String(aColorString.substring(3, 5));
		String vB = new String(aColorString.substring(5, 7));

		vRetVect[0] = Integer.parseInt(vR, 16);
		vRetVect[1] = Integer.parseInt(vG, 16);
		vRetVect[2] = Integer.parseInt(vB, 16);

		return vRetVect;
	}

	/**
	 * The code's position in the scale is the size in points. '1' gives 0, '9' gives 8, 'A' gives
	 * 9, 'C' gives 11, 'Z' gives 34 and 'a' gives 35. The lookup is case-sensitive, and any code
	 * not found falls back to "A", which is 9.
	 */
	public int getDimension(String aCode) {
		String vTheScale = "123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwyz";
		int vRet = vTheScale.indexOf(aCode);

		return vRet > -1 ? vRet : getDimension("A");
	}

	/**
	 * Maps one letter, ignoring case, to a fixed hex colour and builds a new Color on each call.
	 * Unknown codes fall through to black, the same as 'A'.
	 */
	public static Color getColor(String aCode) {
		Color vColor = Color.black;
		String vFontColourCode = aCode;

		if (vFontColourCode.equalsIgnoreCase("H")) {
			int[] vRGB = getRGBFromString("#0099CC");

			vColor = new Color(vRGB[0], vRGB[1], vRGB[2]);
		} else if (vFontColourCode.equalsIgnoreCase("B")) {
			int[] vRGB = getRGBFromString("#FFFFFF");

			vColor = new Color(vRGB[0], vRGB[1], vRGB[2]);
		} else if (vFontColourCode.equalsIgnoreCase("E")) {
			int[] vRGB = getRGBFromString("#3366CC");

			vColor = new Color(vRGB[0], vRGB[1], vRGB[2]);
		} else if (vFontColourCode.equalsIgnoreCase("F")) {
			int[] vRGB = getRGBFromString("#FFCC66");

			vColor = new Color(vRGB[0], vRGB[1], vRGB[2]);
		} else if (vFontColourCode.equalsIgnoreCase("O")) {
			int[] vRGB = getRGBFromString("#FFFF99");

			vColor = new Color(vRGB[0], vRGB[1], vRGB[2]);
		} else if (vFontColourCode.equalsIgnoreCase("I")) {
			int[] vRGB = getRGBFromString("#999999");

			vColor = new Color(vRGB[0], vRGB[1], vRGB[2]);
		} else if (vFontColourCode.equalsIgnoreCase("J")) {
			int[] vRGB = getRGBFromString("#CCCCCC");

			vColor = new Color(vRGB[0], vRGB[1], vRGB[2]);
		} else if (vFontColourCode.equalsIgnoreCase("A")) {
			int[] vRGB = getRGBFromString("#000000");

			vColor = new Color(vRGB[0], vRGB[1], vRGB[2]);
		} else if (vFontColourCode.equalsIgnoreCase("P")) {
			int[] vRGB = getRGBFromString("#CCCCFF");

			vColor = new Color(vRGB[0], vRGB[1], vRGB[2]);
		} else if (vFontColourCode.equalsIgnoreCase("M")) {
			int[] vRGB = getRGBFromString("#FFCCCC");

			vColor = new Color(vRGB[0], vRGB[1], vRGB[2]);
		} else if (vFontColourCode.equalsIgnoreCase("C")) {
			int[] vRGB = getRGBFromString("#FF0000");

			vColor = new Color(vRGB[0], vRGB[1], vRGB[2]);
		} else if (vFontColourCode.equalsIgnoreCase("N")) {
			int[] vRGB = getRGBFromString("#FFCC99");

			vColor = new Color(vRGB[0], vRGB[1], vRGB[2]);
		} else if (vFontColourCode.equalsIgnoreCase("D")) {
			int[] vRGB = getRGBFromString("#009900");

			vColor = new Color(vRGB[0], vRGB[1], vRGB[2]);
		} else if (vFontColourCode.equalsIgnoreCase("L")) {
			int[] vRGB = getRGBFromString("#00CC66");

			vColor = new Color(vRGB[0], vRGB[1], vRGB[2]);
		} else if (vFontColourCode.equalsIgnoreCase("G")) {
			int[] vRGB = getRGBFromString("#CC66CC");

			vColor = new Color(vRGB[0], vRGB[1], vRGB[2]);
		} else {
			int[] vRGB = getRGBFromString("#000000");

			vColor = new Color(vRGB[0], vRGB[1], vRGB[2]);
		}

		return vColor;
	}

	/**
	 * Ignores case: B is bold, A italic, C bold italic, D underline, and anything else normal.
	 */
	private int getFontStyle(String aFontDescr) {
		String vFontStyleCode = aFontDescr;
		int vFontStyle = 0;

		if (vFontStyleCode.equalsIgnoreCase("B")) {
			vFontStyle = Font.BOLD;
		} else if (vFontStyleCode.equalsIgnoreCase("A")) {
			vFontStyle = Font.ITALIC;
		} else if (vFontStyleCode.equalsIgnoreCase("C")) {
			vFontStyle = Font.BOLDITALIC;
		} else if (vFontStyleCode.equalsIgnoreCase("D")) {
			vFontStyle = Font.UNDERLINE;
		} else {
			vFontStyle = Font.NORMAL;
		}

		return vFontStyle;
	}

	/**
	 * Ignores case: C is Courier, B Helvetica, F Times Roman, and any other code also Courier.
	 */
	private int getFontType(String aFontDescr) {
		String vFontTypeCode = aFontDescr;
		int vFontType = 0;

		if (vFontTypeCode.equalsIgnoreCase("C")) {
			vFontType = Font.COURIER;
		} else if (vFontTypeCode.equalsIgnoreCase("B")) {
			vFontType = Font.HELVETICA;
		} else if (vFontTypeCode.equalsIgnoreCase("F")) {
			vFontType = Font.TIMES_ROMAN;
		} else {
			vFontType = Font.COURIER;
		}

		return vFontType;
	}

	/**
	 * Chooses the fallback image path from the exact os.name value; any system not listed gets the
	 * last path.
	 */
	public String getDefaultOverlay() {
		String vHostSystem = System.getProperty("os.name");

		if (vHostSystem.equalsIgnoreCase("OS/400")) {
			return "/Telbetix/Work/DefaultPDF.jpg";
		} else if (vHostSystem.equalsIgnoreCase("Windows 95")
				|| vHostSystem.equalsIgnoreCase("Windows 98")
				|| vHostSystem.equalsIgnoreCase("Windows NT")
				|| vHostSystem.equalsIgnoreCase("Windows 2000")) {

			return "c:/Telbetix/Work/DefaultPDF.jpg";
		} else {
			return "/opt/Telbetix/Work/DefaultPDF.jpg";
		}
	}

	private static boolean isAS() {
		return System.getProperty("os.name").equalsIgnoreCase("OS/400");
	}

	/**
	 * Console messages are suppressed when running on OS/400.
	 */
	private static void printOut(String aOut) {
		if (!isAS()) {
			System.out.println(aOut);
		}
	}

	/**
	 * Slot 0 is a placeholder that keeps the indices aligned with parsed rows: 1 font type, 2
	 * size, 3 style, 4 colour, 5 leading, 7 border, 8 background, 9 payload. The colour slots hold
	 * Color objects. If any of the first five codes is empty, only the placeholder is returned.
	 * isNullFormat then reports it as null, and chewDataStruct's reads of slots 1 to 9 throw.
	 */
	private Vector makeFormatVector(String aFontType, String aFontDim, String aFontStyle,
			String aColor, String aRowHg, String aBorderColor, String aBgColor) {
		Vector vRetFormat = new Vector();

		vRetFormat.addElement("");
		if (aFontType.equalsIgnoreCase("") || aFontDim.equalsIgnoreCase("")
				|| aFontStyle.equalsIgnoreCase("") || aColor.equalsIgnoreCase("")
				|| aRowHg.equalsIgnoreCase("")) {
			printOut("makeFormatVector(): Valori di formato non corretti.");
		} else {
			String vFontDim = aFontDim;
			String vRowHg = aRowHg;

			if (getDimension(vFontDim) > getDimension(vRowHg)) {
				vFontDim = vRowHg;
			}
			vRetFormat.insertElementAt(aFontType, 1);
			vRetFormat.insertElementAt(aFontDim, 2);
			vRetFormat.insertElementAt(aFontStyle, 3);
			vRetFormat.insertElementAt(getColor(aColor), 4);
			vRetFormat.insertElementAt(vRowHg, 5);
			vRetFormat.insertElementAt("", 6);
			vRetFormat.insertElementAt(getColor(aBorderColor), 7);
			vRetFormat.insertElementAt(getColor(aBgColor), 8);
			vRetFormat.insertElementAt("", 9);
		}

		return vRetFormat;
	}

	/**
	 * Any vector with fewer than five elements counts as null. The argument must be non-null, and
	 * slot 4 must hold a Color, so a raw parsed row, which has a String there, fails the cast.
	 */
	public boolean isNullFormat(Vector aVect) {
		if (aVect.size() < 5) {
			return true;
		}
		boolean vNullFontType = (String) aVect.elementAt(1) == null
				|| ((String) aVect.elementAt(1)).equalsIgnoreCase("");
		boolean vNullFontDim = (String) aVect.elementAt(2) == null
				|| ((String) aVect.elementAt(2)).equalsIgnoreCase("");
		boolean vNullFontStyle = (String) aVect.elementAt(3) == null
				|| ((String) aVect.elementAt(3)).equalsIgnoreCase("");
		boolean vNullFontCol = ((Color) aVect.elementAt(4)) == null;
		boolean vNullRowHgt = (String) aVect.elementAt(5) == null
				|| ((String) aVect.elementAt(5)).equalsIgnoreCase("");

		return vNullFontType || vNullFontDim || vNullFontStyle || vNullFontCol || vNullRowHgt;

	}

	/**
	 * Expects a data file path and an output path. With exactly two arguments the data file is
	 * deleted afterwards; a third argument keeps it unless it is "DEL", ignoring case.
	 */
	public static void main(String[] aArgs) {
		RTFGenerator vrtfGenerator;
		boolean vDelSource = true;

		if (aArgs.length > 1) {// Passaggio dati su disco.
			vrtfGenerator = new RTFGenerator();
			if (aArgs.length > 2) {
				vDelSource = aArgs[2].equalsIgnoreCase("DEL");
			}
			vrtfGenerator.rtfIt(new File(aArgs[0]), new File(aArgs[1]), vDelSource);
			vrtfGenerator.invokedStandalone = true;
			String vSys = System.getProperty("os.name");
			printOut(vSys);
			// On Windows it asks the system to open the finished RTF with a start command, and
			// launch failures are only printed.
			if (vSys.startsWith("Win")) {
				try {
					Runtime.getRuntime().exec("start /m " + new File(aArgs[1]));
				} catch (java.io.IOException ex) {
					ex.printStackTrace();
				}
			}
		} else {
			printOut("Parametri errati.");
			printOut("Sintassi parametri corretta: <Path completo file dati> <Path completo file da produrre>");
		}
	}

	/**
	 * Set to true by main once generation has finished.
	 */
	private boolean invokedStandalone = false;

}
