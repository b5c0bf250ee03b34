package Telbetix.smedg;

import Telbetix.smedg.headerfooter.HeadersManager;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.html.HtmlWriter;
import com.lowagie.text.pdf.BaseFont;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Generatore che parte da un file sequenziale e scrive il documento in formato HTML tramite HtmlWriter di iText.
 *
 * Puo' essere riutilizzato all'interno di altri programmi Java: basta creare un oggetto della classe e
 * richiamare uno dei metodi pdfIt.
 */

public class UIHTMGenerator extends
		UIPDFGenerator

{

	/**
	 * Classe di scrittura del documento.
	 */
 	HtmlWriter iWriter = null;

	/**
	 * Costruisce un documento di formato A4 con orientazione verticale.
	 */
	public UIHTMGenerator() {
		this("V");
	}

	/**
	 * Costruisce un documento di formato A4 con l'orientamento indicato.
	 */
	public UIHTMGenerator(String aOrientamento) {
		this(aOrientamento, "A4");
	}

	/**
	 * Costruttore standard.
	 */
	public UIHTMGenerator(String aOrientamento, String aFormato) {

		/* Apro lo stream per scrivere il log, se il file di controllo esiste. */
		try {
			// The log file is opened only if one of the two control files exists; otherwise
			// iRAFile stays null and printlnLog writes nothing on AS.
			if (new File("/Telbetix/smedg/logsmedg.yes").exists() || new File("/Telbetix/log/logsmedg.yes").exists()) {
				File vLogDir = new File("/Telbetix" + File.separator + "log");
				if (!vLogDir.exists())
					vLogDir.mkdirs();
				iLogFile = new File(vLogDir, USER_NAME + "_pdf.log");
				iRAFile = new RandomAccessFile(iLogFile, "rw");
			}
		} catch (Exception e) { // in caso di problemi non faccio nulla e procedo come sempre
			printlnLog(e.toString());
		}

		////////// FONT STANDARD ///////////////////////////////////////////////////////////////

		printlnLog("Costruisco il generatore");

		iLinkedValueDataTable = new Hashtable();
		iOrientamento = aOrientamento;
		setFormato(aFormato);

		File vFontDir = null;

		////////// FONT PERSONALI //////////// EVENTUALI
		try {

			if (isAS())
				vFontDir = new File("/Telbetix/smedg/Fonts/");
			else
				vFontDir = new File("Telbetix/smedg/Fonts/"); // dalla root in PC

			// With no font directory the constructor returns here, so the passwords below are not
			// read in that case.
			if (!vFontDir.exists())
				return;

			printlnLog("vFontDir= " + vFontDir.getAbsolutePath());
			// list() can return null if the directory cannot be read; the length access then
			// throws and the outer catch logs it.
			String[] vFontFilesName = vFontDir.list();
			String vPrefix = null;
			printlnLog("Font personali trovati:");
			for (int i = 0; i < vFontFilesName.length; i++) {
				try {
					File vThisFontFile = new File(vFontDir.getAbsolutePath(), vFontFilesName[i]);
					// inserisco i font personalizzati
					if (vThisFontFile.getName().startsWith("P1_")) {
						FONT_PERSONALE1 = BaseFont.createFont(vThisFontFile.getAbsolutePath(), BaseFont.CP1252,
								BaseFont.EMBEDDED);
						PDFConstants.PREFIX_TO_FONT_TABLE.put("P1_", FONT_PERSONALE1);
						printlnLog("Font personali P1: " + vThisFontFile.getAbsolutePath());
					} else if (vThisFontFile.getName().startsWith("P2_")) {
						FONT_PERSONALE2 = BaseFont.createFont(vThisFontFile.getAbsolutePath(), BaseFont.CP1252,
								BaseFont.EMBEDDED);
						PDFConstants.PREFIX_TO_FONT_TABLE.put("P2_", FONT_PERSONALE2);
						printlnLog("Font personali P2: " + vThisFontFile.getAbsolutePath());
					} else if (vThisFontFile.getName().startsWith("P3_")) {
						FONT_PERSONALE3 = BaseFont.createFont(vThisFontFile.getAbsolutePath(), BaseFont.CP1252,
								BaseFont.EMBEDDED);
						PDFConstants.PREFIX_TO_FONT_TABLE.put("P3_", FONT_PERSONALE3);
						printlnLog("Font personali P3: " + vThisFontFile.getAbsolutePath());
					} else if (vThisFontFile.getName().startsWith("P")
							&& vThisFontFile.getName().charAt(2) == '_') {
						String vFontName = vThisFontFile.getName();
						vPrefix = null;
						try {
							// The prefix keeps its underscore, such as "Px_", to match the keys
							// used for P1_ to P3_.
							vPrefix = vFontName.substring(0, 3);
						} catch (IndexOutOfBoundsException e) {
							vPrefix = null;
							printlnLog("Font personalizzato non caricato:" + vFontName);
						}
						BaseFont vLoadedFont = null;
						if (vPrefix != null) {
							vLoadedFont = BaseFont.createFont(vThisFontFile.getAbsolutePath(),
									BaseFont.CP1252, BaseFont.EMBEDDED);
							PDFConstants.PREFIX_TO_FONT_TABLE.put(vPrefix, vLoadedFont);
						}
						// This log line always says P3, whatever the prefix loaded.
						printlnLog("Font personali P3: " + vThisFontFile.getAbsolutePath());
					} else if (vThisFontFile.getName().startsWith("Arialbd")) {
						FONT_ARIAL_BOLD = BaseFont.createFont(vThisFontFile.getAbsolutePath(), BaseFont.CP1252,
								BaseFont.EMBEDDED);
						printlnLog("Font Arial trovato: " + vThisFontFile.getAbsolutePath());
					} else if (vThisFontFile.getName().startsWith("Arialbi")) {
						FONT_ARIAL_BOLD_ITALIC = BaseFont.createFont(vThisFontFile.getAbsolutePath(),
								BaseFont.CP1252, BaseFont.EMBEDDED);
						printlnLog("Font Arial trovato: " + vThisFontFile.getAbsolutePath());
					} else if (vThisFontFile.getName().startsWith("Ariali")) {
						FONT_ARIAL_ITALIC = BaseFont.createFont(vThisFontFile.getAbsolutePath(),
								BaseFont.CP1252, BaseFont.EMBEDDED);
						printlnLog("Font Arial trovato: " + vThisFontFile.getAbsolutePath());
					} else if (vThisFontFile.getName().startsWith("Arial")) {
						FONT_ARIAL = BaseFont.createFont(vThisFontFile.getAbsolutePath(), BaseFont.CP1252,
								BaseFont.EMBEDDED);
						printlnLog("Font Arial trovato: " + vThisFontFile.getAbsolutePath());
					}

				} catch (Exception ex) {
					printlnLog("Problemi con il caricamento dei font personali -- " + ex.toString());
				}
			}

		}

		catch (Exception ex) {
			printlnLog("Problemi con il caricamento dei font personali -- " + ex.toString());
		}

		////////// FONT PERSONALI ////////////

		/* Inizializzo eventuali password dal file di configurazione */
		String vPasswordMaster = PDFConfigurationManager.getDecodedPasswordMaster();
		String vPasswordReader = PDFConfigurationManager.getDecodedPasswordReader();

		if (vPasswordMaster != null) {
			// An empty value and "*NONE" are treated the same way; both are stored as "*NONE". A
			// null value leaves the current password unchanged.
			if (!"".equalsIgnoreCase(vPasswordMaster) && !"*NONE".equalsIgnoreCase(vPasswordMaster)) {
				PASSWORD_MASTER = vPasswordMaster;
			} else {
				PASSWORD_MASTER = "*NONE"; // * NONE per indicare che e' vuota
			}
		}
		if (vPasswordReader != null) {
			if (!"".equalsIgnoreCase(vPasswordReader) && !"*NONE".equalsIgnoreCase(vPasswordReader)) {
				PASSWORD_USER = vPasswordReader;
			} else {
				PASSWORD_USER = "*NONE"; // * NONE per indicare che e' vuota
			}
		}

	}

	/**
	 * Metodo che gestisce la stampa delle informazioni inviate al logger.
	 * Sul sistema AS scrive nel file di log con il layout: DATA - VERSIONE ---
	 * Messaggio; altrimenti stampa il messaggio sullo standard output.
	 *
	 * @param aText Messaggio da inserire nel file di log.
	 */
	@Override
	public void printlnLog(String aText) {

		try {

			if (isAS()) { // stampo le informazioni nel file di log
				if (iRAFile != null) {

					// Seeking to the end makes each message append to the earlier log content
					// instead of overwriting it.
					iRAFile.seek(iRAFile.length()); // mi posiziono alla fine del file

					String vPrintedString = GregorianCalendar.getInstance().getTime().toString() + " - "
							+ "8.1 del 03/07/21" + " --- " + aText;
					// writeChars writes two bytes per character, so the log is not plain
					// single-byte text.
					iRAFile.writeChars(vPrintedString + "\n");
				}
			} else
				System.out.println(aText);

		}

		catch (Exception ex) {
			printStaticOut(aText + "\n" + ex.toString());
		}

	}

	@Override
	public String getSeparator() {
		return iSeparator;
	}

	/* METODI PUBBLICI: Overload della generazione, da richiamare */

	@Override
	public void pdfIt(File aData, File aDestination, boolean aDelData) {
		pdfIt(aData, aDestination);
		if (aDelData)
			aData.delete();
	}

	@Override
	public void pdfIt(File aData, OutputStream aDestination, boolean aDelData) {
		pdfIt(aData, aDestination);
		if (aDelData)
			aData.delete();
	}

	@Override
	public void pdfIt(Vector aData, OutputStream aDestination) {
		// The second argument is the destination mode, 1 for a file and 2 for a stream; the third
		// is the passing mode: 0 string, 1 file, 2 stream, 3 vector.
		generate(aDestination, aData, 2, 3);
	}

	@Override
	public void pdfIt(Vector aData, File aDestination) {
		generate(aDestination, aData, 1, 3);
	}

	@Override
	public void pdfIt(String aData, OutputStream aDestination) {
		generate(aDestination, aData, 2, 0);
	}

	@Override
	public void pdfIt(File aData, File aDestination) {
		generate(aDestination, aData, 1, 1);
	}

	@Override
	public void pdfIt(File aData, OutputStream aDestination) {
		generate(aDestination, aData, 2, 1);
	}

	@Override
	public void pdfIt(String aData, File aDestination) {
		generate(aDestination, aData, 1, 0);
	}

	@Override
	public void pdfIt(InputStream aData, File aDestination) {
		generate(aDestination, aData, 1, 2);
	}

	@Override
	public void pdfIt(InputStream aData, OutputStream aDestination) {
		generate(aDestination, aData, 2, 2);
	}

	/* FINE METODI */

	/**
	 * Ottiene un'istanza Rectangle che rappresenta le dimensioni della pagina data
	 * la mnemonica nelle DS paragrafo e l'orientamento.
	 * 
	 * @return la PageSize nel formato gradito.
	 */
	@Override
	public Rectangle getPageSizeFromFormato(String aFormato, String aOrientamento, File aData) {
		Rectangle vFoglio = null;

		/* Scelgo il formato standard, deve essere un attributo del paragrafo */
		if ("A0".equalsIgnoreCase(aFormato))
			vFoglio = PageSize.A0;
		else if ("A1".equalsIgnoreCase(aFormato))
			vFoglio = PageSize.A1;
		else if ("A2".equalsIgnoreCase(aFormato))
			vFoglio = PageSize.A2;
		else if ("A3".equalsIgnoreCase(aFormato))
			vFoglio = PageSize.A3;
		else if ("A4".equalsIgnoreCase(aFormato))
			vFoglio = PageSize.A4;
		else if ("A5".equalsIgnoreCase(aFormato))
			vFoglio = PageSize.A5;
		else if ("LT".equalsIgnoreCase(aFormato))
			vFoglio = PageSize.LETTER;
		else if ("XX".equalsIgnoreCase(aFormato)) {
			try {
				// The format is deduced only when the data is a file; with other passing modes the
				// size stays null here and falls back to A4 after the try.
				if (getDataPassingMode() == 1) { // obbligatorio

					File vDataFile = aData;

					BufferedReader vDataIn = new BufferedReader(new FileReader(vDataFile));
					String vDataRow = vDataIn.readLine();

					while (vDataRow != null) {
						if (vDataRow.startsWith("INC")) {
							// An include row carries its path from character 24 onward; a shorter
							// row throws, and the catch below falls back to A4.
							String vPath = vDataRow.substring(24);
							// Setting the row to null ends the loop, so only the first include row
							// decides the page size.
							vDataRow = null;
							vFoglio = formatDeduction(vPath);

						} else { // trovo una riga qualsiasi che non sia una /include -> ammessa la solita
									// specifica esterna
							vDataRow = vDataIn.readLine();
						}
					}

				}
			} catch (Exception e) {
				vFoglio = PageSize.A4;
			}
			if (vFoglio == null)
				vFoglio = PageSize.A4;
		} else
			vFoglio = PageSize.A4;

		if ("H".equalsIgnoreCase(aOrientamento)) { // se voglio in orizzontale cambio la pagina da verticale in
													// orizzontale
			vFoglio = vFoglio.rotate();
		}

		return vFoglio;
	}

	/**
	 * Genera il documento a partire dai dati, secondo la modalita' di destinazione
	 * e la modalita' di passaggio dei dati indicate.
	 */
	@Override
	protected void generate(Object aDestination, Object aData, int aDataDestinationMode, int aDataPassingMode) {

		setDataPassingMode(aDataPassingMode);
		setDataDestinationMode(aDataDestinationMode);

		File vData = null;
		if (aData instanceof File)
			vData = (File) aData;

		// The page size (read from the data file when the format is "XX") creates and opens the
		// document for the destination.
		setAndInitDocument(getPageSizeFromFormato(getFormato(), getOrientamento(), vData), aDestination);

		if (getDataDestinationMode() == 1) {
			setGeneratedFilePath((File) aDestination);
		}

		if (getDataPassingMode() == 1) {
			setDataFile((File) aData);
			iDocument = buildDocument(getDataFile(), iDocument);
		} else if (getDataPassingMode() == 0) {
			if (aData != null)
				iDocument = buildDocument((String) aData, iDocument);
		} else if (getDataPassingMode() == 2) {
			if (aData != null)
				iDocument = buildDocument((InputStream) aData, iDocument);
		} else if (getDataPassingMode() == 3) {
			if (aData != null)
				iDocument = buildDocument((Vector) aData, iDocument);
		} // errore di programmazione
		else
			System.exit(2);

		/* Applico l'overlay alle pagine impostate, in caso */
		if (iOverlayRestingPage > 0) {
			int i = 1;
			while (iOverlayRestingPage > 0) {
				try {
					// The page counter starts at 1 and is pre-incremented, so the first extra page
					// gets overlay page 2, the next page 3, and so on until iOverlayRestingPage
					// reaches zero.
					if (iDocument.newPage()) {
						applyOverlayPage(iReader, ++i);
					}
				} catch (DocumentException ex) {
					printlnLog("Problemi con il processo di overlay multipagina: " + ex.toString());
				}
				// The counter drops even when newPage fails or adds no page, so the loop always
				// ends after the requested number of rounds.
				iOverlayRestingPage--;
			}
		}

		///////////////////////////////
		// Disegno il simbolo di totale
		///////////////////////////////
		if (iPgtTemplate != null) {
			String text = "1 / ";
			// The template is placed right after the width of "1 / " in the chosen font and size,
			// so it follows the prefix without overlap.
			float vOffset = iPgtBaseFont.getWidthPoint(text, getDimension(iPgtFontDim));

			iContentByte.beginText();
			iContentByte.setFontAndSize(iPgtBaseFont, getDimension(iPgtFontDim));
			iContentByte.setTextMatrix(iPgtStartX, iPgtStartY);
			iContentByte.showText(text);
			iContentByte.endText();

			// The null check comes after iContentByte has already been used above, so a null value
			// would have failed there first.
			if (iContentByte != null) { // aggiungo con offset proporzionale e dipendente dalla mnemonica
				iContentByte.addTemplate(iPgtTemplate, iPgtStartX + vOffset, iPgtStartY);
			}

			/* Scrivo il numero totale di pagine nel template */
			iPgtTemplate.beginText();
			iPgtTemplate.setFontAndSize(iPgtBaseFont, getDimension(iPgtFontDim));
			// The total is always written as 1, matching the fixed "1 / " prefix above.
			String vTot = String.valueOf(1);
			iPgtTemplate.showText(vTot);
			iPgtTemplate.endText();
		}

		iDocument.close();

	}

	/**
	 * Converto in un vettore di dati collegati.
	 *
	 * @return Il vettore di dati o null in caso di errore
	 */
	@Override
	public Vector dataDocumentParsing(Reader aReader) {
		Vector vVectorizedDataFile = null;

		try {
			BufferedReader vDataIn = new BufferedReader(aReader);
			String vDataRow = "";
			// With a capacity increment of 1, the vector grows one slot at a time.
			vVectorizedDataFile = new Vector(0, 1); // 0 iniziali allocati, una volta
			Vector[] vOperDataVect = null;
			vDataRow = vDataIn.readLine();
			int i = 0;
			String vOperation = "";

			while (vDataRow != null) {
				vOperDataVect = dataParserSwitch(vDataRow);
				if (vOperDataVect != null) {

					for (int k = 0; k < vOperDataVect.length; k++)
						vVectorizedDataFile.addElement(vOperDataVect[k]);

				}

				vDataRow = vDataIn.readLine();

			}
		} catch (FileNotFoundException e) {
			printlnLog("Reader non trovato -- " + e.toString());
		} catch (IOException ex) {
			printlnLog("Problemi di I/O con il reader (autorizzazioni in lettura?) -- " + ex.toString());
		}

		return vVectorizedDataFile;
	}

	/**
	 * Converto in un vettore di dati collegati.
	 *
	 * @return Il vettore di dati o null in caso di errore
	 */
	@Override
	public Vector dataDocumentParsing(File aFile) {
		Vector vVectorizedDataFile = null;
		try {
			if (aFile.canRead()) {
				// Files ending in ".xml" are skipped, and the method returns null for them, just
				// as it does for unreadable files.
				if (!aFile.getName().endsWith(".xml"))
					vVectorizedDataFile = dataDocumentParsing(new FileReader(aFile));
			}
		} catch (FileNotFoundException e) {
			printlnLog("Reader non trovato -- " + e.toString());
		}

		return vVectorizedDataFile;

	}

	/**
	 * setta il documento
	 */
	@Override
	public void setDocument(Document aDoc) {
		if (aDoc != null) {
			if (iDocument != null) {
				// Closing is done only for an open document that already has at least one page, so
				// an empty open document is dropped without being closed before the new one
				// replaces it.
				if (iDocument.isOpen() && iDocument.getPageNumber() >= 1) {
					iDocument.close();
					getWriter().close();
				}
				setWriter(null);
				iDocument = null;
			}
			iDocument = aDoc;
			if (getDataDestinationMode() == 2)
				return; // il writer sullo stream viene creato in setAndInitDocument
			try {
				// Any file left at the target path is deleted before the new writer opens it; if
				// deletion fails, only a message is printed and the writer still tries to open the
				// same path.
				if (getGeneratedFilePath() != null && getGeneratedFilePath().exists()) {
					if (!getGeneratedFilePath().delete())
						System.out.println(
								"Non riesco a reinizializzare " + getGeneratedFilePath().getAbsolutePath());
				}
 				// The writer is bound to the generated file path, so this works only when that
 				// path was set first; a null path makes the stream constructor fail.
 				setWriter(HtmlWriter.getInstance(iDocument, new FileOutputStream(getGeneratedFilePath())));
			} catch (FileNotFoundException ex) {
				printlnLog(ex.toString());
			}
		}
	}

	@Override
	public void setAndInitDocument(Rectangle aPageFormat, Object aDestination) {

		Rectangle vFoglio = aPageFormat;

		if (getDataDestinationMode() == 1) {
			setGeneratedFilePath((File) aDestination);
			float vLeftMargin = iLeftMarginPosition;
			// The right and top margins are taken as distances from the page edge, measured from
			// the stored positions; for example, a width of 595 and a right position of 550 give a
			// right margin of 45.
			float vRightMargin = vFoglio.getWidth() - iRightMarginPosition;
			float vBottomMargin = iBottomMarginPosition;
			float vTopMargin = vFoglio.getHeight() - iTopMarginPosition;

			setDocument(new Document(vFoglio, vLeftMargin, vRightMargin, vTopMargin, vBottomMargin));
		} else if (getDataDestinationMode() == 2) {

			float vLeftMargin = iLeftMarginPosition;
			float vRightMargin = vFoglio.getWidth() - iRightMarginPosition;
			float vBottomMargin = iBottomMarginPosition;
			float vTopMargin = vFoglio.getHeight() - iTopMarginPosition;

			setDocument(new Document(vFoglio, vLeftMargin, vRightMargin, vTopMargin, vBottomMargin));
			setWriter(HtmlWriter.getInstance(iDocument, (OutputStream) aDestination));
		} else
			System.exit(1);

		// Gestione header e footer
		new HeadersManager(this); // solo istantiation

		iDocument.addAuthor("Made by SmeDG v.8.1 del 03/07/21");
		iDocument.addCreationDate();

		if (iDocumentTitle != null)
			iDocument.addTitle(iDocumentTitle);
		else
			iDocument.addTitle("");

		try {
			iDocument.open();
		} catch (Exception e) {
			printlnLog("Problemi con apertura Document -- " + e.toString());
		}

	}

}
