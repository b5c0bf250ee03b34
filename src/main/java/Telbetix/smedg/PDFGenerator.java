package Telbetix.smedg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Vector;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.pdf.PdfEncryptor;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uiform.XnfPDFGenerator;

/**
 * Generatore PDF da dati a formato fisso (sorgente SK): dichiara le operazioni di generazione,
 * di parsing dei dati e di gestione di formati, overlay e watermark; la realizzazione completa
 * e' XnfPDFGenerator, che e' anche dove stanno le utilita' statiche di decodifica dei formati.
 */
public abstract class PDFGenerator {

	/**
	 * The no-argument constructors chain down to these same values, "V" and "A4".
	 */
	protected String iOrientamento = "V";
	protected String iFormato = "A4";

	public PDFGenerator() {
		this("V");
	}

	public PDFGenerator(String aOrientamento) {
		this(aOrientamento, "A4");
	}

	public PDFGenerator(String aOrientamento, String aFormato) {
		iOrientamento = aOrientamento;
		iFormato = aFormato;
	}

	public String getOrientamento() {
		return iOrientamento;
	}

	public String getFormato() {
		return iFormato;
	}

	/**
	 * Genera il PDF di aData in aDestination e, se le opzioni "--mpw<password>" (proprietario) e
	 * "--upw<password>" (lettore) portano una password, lo cifra con quelle password (stampa
	 * consentita). Un'opzione vuota non imposta password.
	 */
	public void pdfIt(File aData, File aDestination, String aMasterPasswordOption, String aUserPasswordOption) {
		// The plain PDF is written first, then read back and rewritten encrypted over the same
		// file.
		pdfIt(aData, aDestination);
		String vMaster = passwordFromOption(aMasterPasswordOption, "--mpw");
		String vUser = passwordFromOption(aUserPasswordOption, "--upw");
		// With no password, or no output file, the PDF is left as generated.
		if ((vMaster == null && vUser == null) || aDestination == null || !aDestination.exists()) {
			return;
		}
		try {
			PdfReader vReader = new PdfReader(aDestination.getAbsolutePath());
			// Output is buffered in memory because the file being read is the one to be rewritten.
			ByteArrayOutputStream vOut = new ByteArrayOutputStream();
			// The reader password is the user one and the master the owner one; only printing is
			// allowed and true asks for 128-bit strength. getBytes uses the platform charset, so
			// non-ASCII passwords depend on it.
			PdfEncryptor.encrypt(vReader, vOut, vUser != null ? vUser.getBytes() : null, vMaster != null ? vMaster.getBytes() : null,
					PdfWriter.ALLOW_PRINTING, true);
			vReader.close();
			FileOutputStream vFile = new FileOutputStream(aDestination);
			try {
				vOut.writeTo(vFile);
			} finally {
				vFile.close();
			}
		} catch (Exception e) {
			LogManager.error(e);
			// On any failure the output is deleted, so no unencrypted PDF remains when a password
			// was asked.
			aDestination.delete();
		}
	}

	/**
	 * Programma a riga di comando, chiamato anche dall'operazione PDF di SmeNS (PDFGeneratorManager,
	 * che aggiunge "--sid<sessione>"): &lt;file dati&gt; &lt;file da produrre&gt; [DEL] [--mpw&lt;password&gt;]
	 * [--upw&lt;password&gt;]. Il PDF e' prodotto da XnfPDFGenerator; come in RTFGenerator e
	 * XnfPDFGenerator il file dati e' cancellato se il terzo argomento manca o vale DEL.
	 */
	public static void main(String[] aArgs) {
		Vector<String> vFiles = new Vector<String>();
		String vMaster = null;
		String vUser = null;
		// Options may come in any position; a later --mpw or --upw replaces an earlier one, and
		// other "--" arguments such as --sid are dropped.
		for (String vArg : aArgs) {
			if (vArg.startsWith("--mpw")) {
				vMaster = vArg;
			} else if (vArg.startsWith("--upw")) {
				vUser = vArg;
			} else if (!vArg.startsWith("--")) {
				vFiles.addElement(vArg);
			}
		}
		// Fewer than two paths prints the usage and generates nothing.
		if (vFiles.size() < 2) {
			printStaticOut("Parametri errati.");
			printStaticOut("Sintassi parametri corretta: <Path completo file dati> <Path completo file da produrre> [DEL] [--mpw<password>] [--upw<password>]");
			return;
		}
		File vData = FileUtility.getFile(vFiles.elementAt(0));
		File vDestination = FileUtility.getFile(vFiles.elementAt(1));
		new XnfPDFGenerator().pdfIt(vData, vDestination, vMaster, vUser);
		// The data file is kept only when a third argument other than DEL (any case) is given,
		// e.g. "KEEP".
		if (vFiles.size() < 3 || "DEL".equalsIgnoreCase(vFiles.elementAt(2))) {
			vData.delete();
		}
		// Printed whatever the outcome of pdfIt.
		printStaticOut("Generato " + vDestination.getAbsolutePath());
	}

	private static String passwordFromOption(String aOption, String aPrefix) {
		if (aOption == null) {
			return null;
		}
		// The option works with or without its prefix; "--mpw" alone yields null, meaning no
		// password.
		String vValue = aOption.startsWith(aPrefix) ? aOption.substring(aPrefix.length()) : aOption;
		return vValue.length() > 0 ? vValue : null;
	}

	/** Messaggio di traccia del generatore. */
	public void printOut(String aText) {
		LogManager.logSYSOUT(getClass().getName() + ": " + aText);
	}

	/** Messaggio di traccia fuori da un'istanza di generatore. */
	public static void printStaticOut(String aText) {
		LogManager.logSYSOUT("PDFGenerator: " + aText);
	}

	/**
	 * Decodifica il codice del tipo di font (PDFConstants.FONT_TYPE_ARRAY) nella famiglia iText:
	 * A Arial, B Helvetica e H Verdana come Helvetica, F Times New Roman come Times, C Courier,
	 * D CourierNew e ogni altro codice come Courier.
	 */
	public static int getFontType(String aFontDescr) {
		// Case is ignored; null and unknown codes fall through to Courier.
		if ("A".equalsIgnoreCase(aFontDescr) || "B".equalsIgnoreCase(aFontDescr) || "H".equalsIgnoreCase(aFontDescr)) {
			return Font.HELVETICA;
		} else if ("F".equalsIgnoreCase(aFontDescr)) {
			return Font.TIMES_ROMAN;
		}
		return Font.COURIER;
	}

	public abstract void pdfIt(File aData, File aDestination, boolean aDelData);

	public abstract void pdfIt(File aData, OutputStream aDestination, boolean aDelData);

	public abstract void pdfIt(Vector aData, OutputStream aDestination);

	public abstract void pdfIt(Vector aData, File aDestination);

	public abstract void pdfIt(String aData, OutputStream aDestination);

	public abstract void pdfIt(File aData, File aDestination);

	public abstract void pdfIt(File aData, OutputStream aDestination);

	public abstract void pdfIt(String aData, File aDestination);

	public abstract void pdfIt(InputStream aData, File aDestination);

	public abstract void pdfIt(InputStream aData, OutputStream aDestination);

	protected abstract void generate(Object aDestination, Object aData, int aDataDestinationMode, int aDataPassingMode);

	protected abstract Document buildDocument(File aFile, Document aDocument);

	protected abstract Document buildDocument(InputStream aDataStream, Document aDocument);

	protected abstract Document buildDocument(String aDataString, Document aDocument);

	protected abstract Document buildDocument(Vector aSourceVect, Document aDocument);

	public abstract Vector dataDocumentParsing(Reader aReader);

	public abstract Vector dataDocumentParsing(File aFile);

	public abstract Document chewDataStruct(Vector aData, Document aDocu);

	public abstract Vector[] dataParserSwitch(String aDataRow);

	public abstract Vector getCurrentFormat(Vector aFormatToTest);

	public abstract int getDataPassingMode();

	public abstract void setDataPassingMode(int aMode);

	public abstract int getDataDestinationMode();

	public abstract void setDataDestinationMode(int aMode);

	public abstract File getGeneratedFilePath();

	public abstract boolean setGeneratedFilePath(File aPath);

	public abstract String getDataFilePath();

	public abstract File getDataFile();

	public abstract void setDataFile(File aFile);

	public abstract String getMainOverlay();

	public abstract void setMainOverlay(String aPath);

	public abstract String getPageOverlay();

	public abstract void setPageOverlay(String aPath);

	public abstract Document getDocument();

	public abstract void setDocument(Document aDoc);

	public abstract String getMainWatermark();

	public abstract void setMainWatermark(String aPath);

	public abstract String getPageWatermark();

	public abstract void setPageWatermark(String aPath);

	public abstract Vector getMainFormatVector();

	public abstract void setMainFormatVector(Vector aVect);

	public abstract Vector getPageFormatVector();

	public abstract void setPageFormatVector(Vector aVect);

	public abstract Vector getRowFormatVector();

	public abstract void setRowFormatVector(Vector aVect);

	public abstract Vector[] extractIncData(String aRow);

	public abstract void writePageNumber(Document aDocument);

	public abstract String getDefaultOverlay();

	public abstract boolean isNullFormat(Vector aVect);
}
