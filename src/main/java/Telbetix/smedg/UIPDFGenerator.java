package Telbetix.smedg;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smedg.headerfooter.HeadersManager;
import Telbetix.smedg.utility.TableFromFunctionResponse;
import Telbetix.smeui.uiform.XnfPDFGenerator;
import Telbetix.smeui.uiform.sch.UIPdfSchGenerator;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;

import com.lowagie.text.DocWriter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Generatore PDF da sorgente SK con impaginazione per formato e orientamento, margini, overlay di
 * pagina da PDF, password del documento e intestazioni: le operazioni SK sono quelle di
 * XnfPDFGenerator; il documento viene creato al primo uso con il formato (A0-A5, LT, XX dedotto
 * dalla prima PAG del file incluso) e l'orientamento (H ruota la pagina).
 * Tiene anche lo stato dell'impaginazione continua (spostamenti in altezza, salti pagina ignorati,
 * margini e formato della pagina successiva) usato dai generatori derivati.
 */
public class UIPDFGenerator extends XnfPDFGenerator {

	/** Nome dell'utente, usato per il file di log. */
	public static String USER_NAME = System.getProperty("user.name", "user");
	/** Codifica dei file sorgente. */
	public static String ENCODING_FILE = "Cp1252";
	/**
	 * Static and shared by every generator. setENCODING_FONT changes it for all instances at once.
	 */
	private static String ENCODING_FONT = BaseFont.CP1252;

	/** Password del documento (proprietario e lettore), "*NONE" se assente. */
	public static String PASSWORD_MASTER = "*NONE";
	/**
	 * Both passwords are static, so each constructor that reads a non-null value from the
	 * configuration overwrites them for every generator. "*NONE" is compared ignoring case.
	 */
	public static String PASSWORD_USER = "*NONE";

	/** Font personali (file P1_, P2_, P3_) e Arial caricati dalla cartella dei font. */
	public static BaseFont FONT_PERSONALE1 = null;
	public static BaseFont FONT_PERSONALE2 = null;
	public static BaseFont FONT_PERSONALE3 = null;
	public static BaseFont FONT_ARIAL = null;
	public static BaseFont FONT_ARIAL_BOLD = null;
	public static BaseFont FONT_ARIAL_ITALIC = null;
	public static BaseFont FONT_ARIAL_BOLD_ITALIC = null;

	protected File iLogFile = null;
	protected RandomAccessFile iRAFile = null;
	protected String iSeparator = "|";
	protected Hashtable iLinkedValueDataTable = new Hashtable();
	protected Hashtable iBorderSpecTable = new Hashtable();
	protected String iDocumentTitle = null;
	protected DocWriter iDocWriter = null;
	protected PdfContentByte iContentByte = null;
	protected PdfReader iReader = null;
	protected int iOverlayRestingPage = 0;

	/** Numerazione "pagina / totale": template del totale, font, dimensione e posizione. */
	protected PdfTemplate iPgtTemplate = null;
	protected BaseFont iPgtBaseFont = null;
	protected String iPgtFontDim = "A";
	protected float iPgtStartX = 0f;
	protected float iPgtStartY = 0f;

	/** Margini come posizioni sulla pagina (sinistro e basso dal bordo, destro e alto come coordinate). */
	protected float iLeftMarginPosition = 0f;
	protected float iRightMarginPosition = PageSize.A4.getWidth();
	protected float iBottomMarginPosition = 0f;
	protected float iTopMarginPosition = PageSize.A4.getHeight();
	protected float iTopFooterMarginPosition = 0f;

	protected float iIgnoredNewPageDelta = 0f;
	private boolean iIsIgnoredNewPage = false;
	private float iAutoHeightDelta = 0f;
	private Rectangle iNextPageSize = null;
	private float[] iNextPageMargins = null;
	private int iBodySpecCounter = 0;
	private final boolean iIsInvFromAS;

	public UIPDFGenerator() {
		this("V", "A4");
	}

	public UIPDFGenerator(String aOrientamento, String aFormato) {
		this(aOrientamento, aFormato, false);
	}

	/** aIsInvFromAS: il generatore e' invocato dal sistema AS. */
	public UIPDFGenerator(String aOrientamento, String aFormato, boolean aIsInvFromAS) {
		super(aOrientamento, aFormato);
		iIsInvFromAS = aIsInvFromAS;
		/* Password dal file di configurazione (SMEDG), come nel costruttore di UIHTMGenerator: vuota o *NONE e' nessuna */
		String vPasswordMaster = PDFConfigurationManager.getDecodedPasswordMaster();
		String vPasswordReader = PDFConfigurationManager.getDecodedPasswordReader();
		if (vPasswordMaster != null) {
			PASSWORD_MASTER = "".equals(vPasswordMaster) ? "*NONE" : vPasswordMaster;
		}
		if (vPasswordReader != null) {
			PASSWORD_USER = "".equals(vPasswordReader) ? "*NONE" : vPasswordReader;
		}
	}

	public static void setENCODING_FONT(String aEncoding) {
		ENCODING_FONT = aEncoding;
	}

	public static String getENCODING_FONT() {
		return ENCODING_FONT;
	}

	public void setFormato(String aFormato) {
		iFormato = aFormato;
	}

	/** true sul sistema AS (OS/400) o se invocato da li'. */
	public boolean isAS() {
		// True when the flag was passed in, or when os.name is "OS/400" in any case.
		return iIsInvFromAS || "OS/400".equalsIgnoreCase(System.getProperty("os.name"));
	}

	/** true se il generatore gira dentro il client (finestra principale presente). */
	public static boolean isLoocupRunning() {
		// Any failure while reaching the main frame, including class loading errors, counts as not
		// running.
		try {
			return MainGuiFrame.getFramePrincipale() != null;
		} catch (Throwable e) {
			return false;
		}
	}

	public void printlnLog(String aText) {
		System.out.println(aText);
	}

	public String getSeparator() {
		return iSeparator;
	}

	public DocWriter getWriter() {
		return iDocWriter;
	}

	/** Imposta lo scrittore del documento (un PdfWriter diventa anche quello delle operazioni SK). */
	public void setWriter(DocWriter aWriter) {
		iDocWriter = aWriter;
		// A writer that is not a PdfWriter clears iWriter, so overlays and direct drawing are
		// skipped.
		iWriter = aWriter instanceof PdfWriter ? (PdfWriter) aWriter : null;
		// Direct content is taken only once the document is open. Otherwise it stays null until
		// setAndInitDocument sets it after open.
		iContentByte = iWriter != null && iDocument != null && iDocument.isOpen() ? iWriter.getDirectContent() : null;
	}

	// ------------------------------------------------------------------ generazione

	/** Formato della pagina dalla mnemonica (A0-A5, LT, XX dedotto dal file incluso), ruotato se H. */
	public Rectangle getPageSizeFromFormato(String aFormato, String aOrientamento, File aData) {
		Rectangle vFoglio = PageSize.A4;
		if ("A0".equalsIgnoreCase(aFormato)) {
			vFoglio = PageSize.A0;
		} else if ("A1".equalsIgnoreCase(aFormato)) {
			vFoglio = PageSize.A1;
		} else if ("A2".equalsIgnoreCase(aFormato)) {
			vFoglio = PageSize.A2;
		} else if ("A3".equalsIgnoreCase(aFormato)) {
			vFoglio = PageSize.A3;
		} else if ("A5".equalsIgnoreCase(aFormato)) {
			vFoglio = PageSize.A5;
		} else if ("LT".equalsIgnoreCase(aFormato)) {
			vFoglio = PageSize.LETTER;
		} else if ("XX".equalsIgnoreCase(aFormato) && aData != null) {
			try {
				BufferedReader vIn = new BufferedReader(new FileReader(aData));
				try {
					for (String vRow = vIn.readLine(); vRow != null; vRow = vIn.readLine()) {
						// Only the first INC row is used; its file path starts at column 24.
						if (vRow.startsWith("INC") && vRow.length() > 24) {
							vFoglio = formatDeduction(vRow.substring(24));
							break;
						}
					}
				} finally {
					vIn.close();
				}
			} catch (Exception e) {
				// Any read failure falls back to A4, which is still rotated below if the
				// orientation is H.
				vFoglio = PageSize.A4;
			}
		}
		if ("H".equalsIgnoreCase(aOrientamento)) {
			// rotate swaps width and height, so A4 at 595x842 becomes 842x595.
			vFoglio = vFoglio.rotate();
		}
		return vFoglio;
	}

	/**
	 * Formato di pagina di un sorgente incluso: quello della sua prima riga PAG (overlay PDF: la
	 * dimensione della sua prima pagina), A4 se non si ricava.
	 */
	public Rectangle formatDeduction(String aPath) {
		// A null path becomes empty, the read fails, and A4 is returned.
		String vPath = aPath == null ? "" : aPath.trim();
		try {
			if (vPath.toLowerCase().endsWith(".pdf")) {
				return new PdfReader(vPath).getPageSize(1);
			}
			BufferedReader vIn = new BufferedReader(new FileReader(vPath));
			try {
				for (String vRow = vIn.readLine(); vRow != null; vRow = vIn.readLine()) {
					// Only PAG rows whose content ends in .pdf count, and the first one found
					// wins.
					if (vRow.startsWith("PAG") && vRow.length() > 24 && vRow.substring(24).trim().toLowerCase().endsWith(".pdf")) {
						return new PdfReader(vRow.substring(24).trim()).getPageSize(1);
					}
				}
			} finally {
				vIn.close();
			}
		} catch (Exception e) {
			printlnLog("Formato non deducibile da " + vPath + ": " + e);
		}
		return PageSize.A4;
	}

	/**
	 * Crea e apre il documento con il formato dato e i margini impostati, scrivendo PDF nel file
	 * o nello stream di destinazione, con le password se impostate.
	 */
	public void setAndInitDocument(Rectangle aPageFormat, Object aDestination) {
		Rectangle vFoglio = aPageFormat != null ? aPageFormat : PageSize.A4;
		// Right and top positions are turned into distances from the page edge and clamped at
		// zero. With the default top of 842 on a rotated A4 (height 595), 595 - 842 gives 0.
		Document vDoc = new Document(vFoglio, iLeftMarginPosition, Math.max(0, vFoglio.getWidth() - iRightMarginPosition), Math.max(0, vFoglio.getHeight() - iTopMarginPosition),
				iBottomMarginPosition);
		setDocument(vDoc);
		try {
			// A File destination opens a new stream on that file. Any other non-stream type throws
			// here; the error is logged and setWriter is not called.
			OutputStream vOut = aDestination instanceof File ? new FileOutputStream((File) aDestination) : (OutputStream) aDestination;
			PdfWriter vWriter = PdfWriter.getInstance(vDoc, vOut);
			// Encryption is set only when at least one password is not "*NONE". An unset one is
			// passed as null, and only printing is allowed.
			if (!"*NONE".equalsIgnoreCase(PASSWORD_MASTER) || !"*NONE".equalsIgnoreCase(PASSWORD_USER)) {
				vWriter.setEncryption("*NONE".equalsIgnoreCase(PASSWORD_USER) ? null : PASSWORD_USER.getBytes(),
						"*NONE".equalsIgnoreCase(PASSWORD_MASTER) ? null : PASSWORD_MASTER.getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.STANDARD_ENCRYPTION_128);
			}
			setWriter(vWriter);
		} catch (Exception e) {
			LogManager.error(e);
		}
		// The next page starts with the same format as the first, so newPage keeps it until it is
		// changed.
		iNextPageSize = vFoglio;
		new HeadersManager(this);
		// iText keeps these metadata only if they are added before open.
		vDoc.addAuthor("SmeDG");
		vDoc.addCreationDate();
		vDoc.addTitle(iDocumentTitle != null ? iDocumentTitle : "");
		try {
			// If open fails, the document stays closed and the final close in generate is skipped.
			vDoc.open();
			iContentByte = iWriter != null ? iWriter.getDirectContent() : null;
		} catch (Exception e) {
			printlnLog("Problemi con apertura Document -- " + e);
		}
	}

	protected void generate(Object aDestination, Object aData, int aDataDestinationMode, int aDataPassingMode) {
		setDataPassingMode(aDataPassingMode);
		setDataDestinationMode(aDataDestinationMode);
		// In destination mode 1 the destination must be a File.
		if (aDataDestinationMode == 1) {
			setGeneratedFilePath((File) aDestination);
		}
		// The XX format can only be deduced when the data is a File.
		setAndInitDocument(getPageSizeFromFormato(getFormato(), getOrientamento(), aData instanceof File ? (File) aData : null), aDestination);
		// Passing modes: 1 file, 0 string, 2 stream, 3 vector. Any other mode, or null data,
		// builds nothing.
		if (aDataPassingMode == 1) {
			setDataFile((File) aData);
			iDocument = buildDocument(getDataFile(), iDocument);
		} else if (aDataPassingMode == 0 && aData != null) {
			iDocument = buildDocument((String) aData, iDocument);
		} else if (aDataPassingMode == 2 && aData != null) {
			iDocument = buildDocument((InputStream) aData, iDocument);
		} else if (aDataPassingMode == 3 && aData != null) {
			iDocument = buildDocument((Vector) aData, iDocument);
		}
		// Adds one page for each remaining overlay page. With a 5-page overlay and 3 remaining,
		// pages 5-3+1 = 3, then 4, then 5 are placed.
		while (iOverlayRestingPage > 0) {
			try {
				// This calls Document.newPage directly, so the next-page size and margins are not
				// applied. An empty page gives false: nothing is placed, but the counter still
				// drops.
				if (iDocument.newPage()) {
					applyOverlayPage(iReader, iReader != null ? iReader.getNumberOfPages() - iOverlayRestingPage + 1 : 1);
				}
			} catch (DocumentException e) {
				printlnLog("Problemi con il processo di overlay multipagina: " + e);
			}
			iOverlayRestingPage--;
		}
		if (iDocument.isOpen()) {
			iDocument.close();
		}
	}

	/** Salto pagina con il formato e i margini previsti per la pagina successiva. */
	public boolean newPage() {
		Document vDoc = getDocument();
		if (vDoc == null) {
			return false;
		}
		if (iNextPageSize != null) {
			vDoc.setPageSize(iNextPageSize);
		}
		// An array with fewer than four values is ignored.
		if (iNextPageMargins != null && iNextPageMargins.length > 3) {
			vDoc.setMargins(iNextPageMargins[0], iNextPageMargins[2], iNextPageMargins[1], iNextPageMargins[3]);
		}
		return vDoc.newPage();
	}

	/** Mette sotto la pagina corrente la pagina aPage dell'overlay PDF aReader. */
	public void applyOverlayPage(PdfReader aReader, int aPage) throws DocumentException {
		applyOverlayPage(aReader, aPage, "");
	}

	public void applyOverlayPage(PdfReader aReader, int aPage, String aZone) throws DocumentException {
		// No reader, no writer or a page out of range returns quietly. A document that is not open
		// throws instead.
		if (aReader == null || iWriter == null || aPage < 1 || aPage > aReader.getNumberOfPages()) {
			return;
		}
		if (iDocument == null || !iDocument.isOpen()) {
			throw new DocumentException("Documento non aperto per l'overlay");
		}
		PdfImportedPage vPage = iWriter.getImportedPage(aReader, aPage);
		// The imported page goes under the page content, at the origin and without scaling.
		iWriter.getDirectContentUnder().addTemplate(vPage, 0, 0);
	}

	// ------------------------------------------------------------------ stato impaginazione continua

	public void setIsIgnoredNewPage(boolean aFlag) {
		iIsIgnoredNewPage = aFlag;
	}

	public boolean isIgnoredNewPage() {
		return iIsIgnoredNewPage;
	}

	public void setIgnoredNewPageDelta(float aDelta) {
		iIgnoredNewPageDelta = aDelta;
	}

	protected float getIgnoredNewPageDelta() {
		return iIgnoredNewPageDelta;
	}

	public void setAutoHeightDelta(float aDelta) {
		iAutoHeightDelta = aDelta;
	}

	public float getAutoHeightDelta() {
		return iAutoHeightDelta;
	}

	public void setOffsetAutoHeight(int aOffset) {
	}

	/** I margini sono tenuti come sinistro, superiore, destro, inferiore: chi li legge li passa a setMargins con gli indici 0, 2, 1, 3. */
	public void setNextPageMargins(float aLeft, float aRight, float aTop, float aBottom) {
		iNextPageMargins = new float[] { aLeft, aTop, aRight, aBottom };
	}

	public float[] getNextPageMargins() {
		return iNextPageMargins;
	}

	public Rectangle getNextPageSize() {
		return iNextPageSize;
	}

	public void setBodySpecCounter(int aCounter) {
		iBodySpecCounter = aCounter;
	}

	public int getBodySpecCounter() {
		return iBodySpecCounter;
	}

	/** Y di una specifica spostata dell'altezza aggiunta dai box automatici e dai salti ignorati. */
	public float replaceY(float aY) {
		// Example: aY 700 with 30 of automatic height and 50 from ignored breaks gives 620.
		return aY - iAutoHeightDelta - iIgnoredNewPageDelta;
	}

	// ------------------------------------------------------------------ utilita'

	/** aRow da aFrom a aTo (escluso), aDefault se la riga e' piu' corta. */
	public static String substringControlled(String aRow, String aDefault, int aFrom, int aTo) {
		// aTo may equal the length; "ABCDE" with 2..5 gives "CDE". aFrom is not checked.
		if (aRow == null || aRow.length() < aTo) {
			return aDefault;
		}
		return aRow.substring(aFrom, aTo);
	}

	/** Dimensione del codice aCode moltiplicata per la cifra aMultiplier ("." o non cifra: 1). */
	public static float getDimension(String aCode, String aMultiplier) {
		float vFactor = 1;
		// "0", "." or any non-digit leaves the factor at 1; "3" triples the size.
		if (aMultiplier != null && aMultiplier.length() == 1 && Character.isDigit(aMultiplier.charAt(0)) && aMultiplier.charAt(0) != '0') {
			vFactor = aMultiplier.charAt(0) - '0';
		}
		return getDimension(aCode) * vFactor;
	}

	/** Vettore di formato con moltiplicatore del font [10], altezza automatica [11] e allineamento [12]. */
	protected Vector makeFormatVector(String aFontType, String aFontDim, String aFontStyle, String aColor, String aRowHg, String aBorderColor,
			String aBgColor, String aFontMultiplier, String aAutoHeight, String aAlign) {
		Vector vRet = makeFormatVector(aFontType, aFontDim, aFontStyle, aColor, aRowHg, aBorderColor, aBgColor);
		// Pads to ten entries so the three extra values sit at 10, 11 and 12. This holds only
		// while the base vector has at most ten entries.
		while (vRet.size() < 10) {
			vRet.addElement("");
		}
		vRet.addElement(aFontMultiplier);
		vRet.addElement(aAutoHeight);
		vRet.addElement(aAlign);
		return vRet;
	}

	/** Allineamento iText del codice: C centro, R destra, L sinistra, J giustificato; altrimenti aDefault. */
	public static int getAlignment(String aCode, int aDefault) {
		if ("C".equalsIgnoreCase(aCode)) {
			return Element.ALIGN_CENTER;
		} else if ("R".equalsIgnoreCase(aCode)) {
			return Element.ALIGN_RIGHT;
		} else if ("L".equalsIgnoreCase(aCode)) {
			return Element.ALIGN_LEFT;
		} else if ("J".equalsIgnoreCase(aCode)) {
			return Element.ALIGN_JUSTIFIED;
		}
		return aDefault;
	}

	/** Sostituisce in aText le prime aCount occorrenze di aFrom con aTo (tutte se aCount < 0). */
	public static String replace(String aText, String aFrom, String aTo, int aCount) {
		if (aText == null || aFrom == null || aFrom.length() == 0) {
			return aText;
		}
		StringBuilder vOut = new StringBuilder();
		int vStart = 0;
		int vDone = 0;
		int vIdx;
		// A count of 0 returns the text unchanged. The search resumes after each match, so an aTo
		// that contains aFrom cannot loop. Example: ("a-b-c", "-", "+", 1) gives "a+b-c".
		while ((aCount < 0 || vDone < aCount) && (vIdx = aText.indexOf(aFrom, vStart)) > -1) {
			vOut.append(aText, vStart, vIdx).append(aTo);
			vStart = vIdx + aFrom.length();
			vDone++;
		}
		return vOut.append(aText.substring(vStart)).toString();
	}

	/** Sostituisce le sequenze CHR(n) con il carattere di codice n. */
	public static String parseCHRFromText(String aText) {
		if (aText == null) {
			return null;
		}
		StringBuilder vOut = new StringBuilder();
		int vStart = 0;
		int vIdx;
		while ((vIdx = aText.indexOf("CHR(", vStart)) > -1) {
			// Uses the first ')' after CHR(. With none left, the rest of the text is copied as it
			// is. Example: "xCHR(65)y" becomes "xAy"; a non-numeric "CHR(z)" is kept literally.
			int vEnd = aText.indexOf(')', vIdx);
			if (vEnd < 0) {
				break;
			}
			try {
				char vChar = (char) Integer.parseInt(aText.substring(vIdx + 4, vEnd).trim());
				vOut.append(aText, vStart, vIdx).append(vChar);
			} catch (NumberFormatException e) {
				vOut.append(aText, vStart, vEnd + 1);
			}
			vStart = vEnd + 1;
		}
		return vOut.append(aText.substring(vStart)).toString();
	}

	/** Sostituisce gli spazi con spazi non separabili, che il trim non toglie. */
	public static String replaceBlanksWithUntrimmable(String aText) {
		// U+00A0 is not removed by String.trim, which only strips characters up to U+0020.
		return aText == null ? null : aText.replace(' ', '\u00a0');
	}

	/**
	 * Legge le prime quattro coordinate (x1,y1,x2,y2) di aContent in aCoords e restituisce il
	 * tokenizer sul resto del contenuto; una coordinata non numerica resta 0.
	 */
	public static StringTokenizer parseCoordinates(String aContent, float[] aCoords, UIPDFGenerator aGenerator) {
		StringTokenizer vTok = new StringTokenizer(aContent != null ? aContent : "", ",", false);
		// With fewer than four tokens, the remaining entries of aCoords keep their earlier values.
		// Text after the fourth comma stays in the returned tokenizer.
		for (int i = 0; i < 4 && i < aCoords.length && vTok.hasMoreTokens(); i++) {
			String vToken = vTok.nextToken().trim();
			try {
				aCoords[i] = Float.parseFloat(vToken);
			} catch (NumberFormatException e) {
				aCoords[i] = 0;
				if (aGenerator != null) {
					aGenerator.printlnLog("Coordinata non valida: " + vToken);
				}
			}
		}
		return vTok;
	}

	/** Font della famiglia aFamily, nella dimensione, stile (codice SK) e colore dati. */
	public static Font getFont(String aStyle, float aSize, int aFamily, Color aColor) {
		return new Font(aFamily, aSize, getFontStyle(aStyle), aColor);
	}

	/** Riga SK ricomposta dal vettore di un'operazione: codice, campi 1-8 e contenuto dalla colonna 24. */
	public String getSpecificheStringFromFormatVector(Vector aData) {
		StringBuilder vRow = new StringBuilder();
		for (int i = 0; i < 9 && i < aData.size(); i++) {
			Object vObj = aData.elementAt(i);
			// A missing field at position 0 adds nothing; a missing field elsewhere adds a blank,
			// so later fields keep their columns.
			vRow.append(vObj instanceof String ? (String) vObj : (i == 0 ? "" : " "));
		}
		// Pads so the content starts at column 24. Example: "BOX" plus eight one-character fields
		// is 11 characters, followed by 13 blanks.
		while (vRow.length() < 24) {
			vRow.append(' ');
		}
		if (aData.size() > 9 && aData.elementAt(9) instanceof String) {
			vRow.append((String) aData.elementAt(9));
		}
		return vRow.toString();
	}

	/**
	 * Tabelle della funzione in aText (se e' una funzione) larghe quanto il box aBox (x1,y1,x2,y2),
	 * con i font dati per intestazioni e righe; null se aText non e' una funzione.
	 */
	public static TableFromFunctionResponse buildPTableFromFunction(String aText, float[] aBox, Font aHeadFont, Font aBodyFont, Color aBorderColor,
			String aColumnCalcMode) {
		if (aText == null || !UIFunctionDecoder.isValidSyntaxFormat(aText.trim())) {
			return null;
		}
		// Width is the absolute x distance, so the box corners may come in either order. A box
		// with fewer than three values gives 500.
		float vWidth = aBox != null && aBox.length > 2 ? Math.abs(aBox[2] - aBox[0]) : 500f;
		return UIPdfSchGenerator.buildPdfPTableFromXmlString(aText.trim(), aBorderColor != null ? aBorderColor : Color.black, Color.black, Color.lightGray,
				Color.white, Color.black, Color.black, Color.blue, aHeadFont, aBodyFont, Boolean.FALSE, Float.valueOf(vWidth), "");
	}

	/**
	 * Scrive aText nel box (aStartX, aStartY)-(aEndX, aEndY), dall'alto verso il basso con
	 * l'interlinea e l'allineamento dati, sullo sfondo aBackgroundColor; restituisce la Y raggiunta.
	 */
	public static int writeLinearText(PdfContentByte aCb, String aText, float aStartX, float aStartY, float aEndX, float aEndY, float aLeading,
			int aAlignment, Font aFont, Color aBackgroundColor, Vector aFormatVect, UIPDFGenerator aGenerator, String aDocumentZone, String aParentSpec,
			boolean aDisableHyphenation, Color aBorderColor, String aColumnCalcMode) throws DocumentException {
		if (aCb == null) {
			// Returns 2 and draws nothing when there is no content to draw on.
			return 2;
		}
		// Only the top is shifted by replaceY. The bottom is the lower of the start Y and that
		// top.
		float vTop = aGenerator != null ? aGenerator.replaceY(aEndY) : aEndY;
		float vBottom = Math.min(aStartY, vTop);
		if (aBackgroundColor != null) {
			aCb.saveState();
			aCb.setColorFill(aBackgroundColor);
			aCb.rectangle(aStartX, vBottom, aEndX - aStartX, vTop - vBottom);
			aCb.fill();
			aCb.restoreState();
		}
		ColumnText vColumn = new ColumnText(aCb);
		// The column runs down to Y 0, so text is not stopped at aStartY; the returned Y shows
		// where it ended. A leading of zero or less uses the font size.
		vColumn.setSimpleColumn(new Phrase(aLeading > 0 ? aLeading : aFont.getSize(), aText != null ? aText : "", aFont), aStartX, 0, aEndX, vTop,
				aLeading > 0 ? aLeading : aFont.getSize(), aAlignment);
		vColumn.go();
		// The reached Y is truncated to an int.
		return (int) vColumn.getYLine();
	}
}
