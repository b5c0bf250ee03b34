package Telbetix.smeui.uiform;

import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.FilteredFileChooser;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smens.manager.MailManager;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uidoc.viewer.UIHtmlDocGenerator;
import Telbetix.smeui.uiform.doc.UIPdfDocGenerator;
import Telbetix.smeui.uiform.epub.EPubGenerator;
import Telbetix.smeui.uiform.latex.UILatexDocGenerator;
import Telbetix.smeui.uiform.page.UIDocCover;
import Telbetix.smeui.uiform.page.UIPageGenerator;
import Telbetix.smeui.uiform.sch.UIPdfSchGenerator;
import Telbetix.smeui.uiform.spl.UIPdfSpoolGenerator;
import Telbetix.smeui.uiform.vol.UIVolumeGenerator;
import Telbetix.smeui.uiform.wiki.UIWikiConnector;
import Telbetix.smeui.uiform.wiki.UIWikiDocGenerator;
import Telbetix.smeui.uig53.UIG53Module;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.UIStackableObject;
import Telbetix.smeui.uimainmodule.events.FileProducerEvent;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.GuiEventFinishedListener;
import Telbetix.smeui.uimainmodule.events.PdfFormEvent;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uireportmodule.UIReportGenerator;
import Telbetix.smeui.uiutilities.TelbetixImageUtility;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeww.img.GestoreObjImage;

import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.FopFactoryConfig;
import org.apache.log.Hierarchy;
import org.apache.log.LogTarget;
import org.apache.log.Logger;
import org.apache.log.Priority;
import org.apache.log.format.PatternFormatter;
import org.apache.log.output.io.StreamTarget;
import org.dom4j.Attribute;
import org.dom4j.CDATA;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.Text;
import org.jfor.jfor.converter.Converter;
import org.jfor.jfor.converter.IConverterOption;
import org.jfor.jfor.main.JForVersionInfo;
import org.xml.sax.InputSource;

/**
 * Modulo di generazione documenti (Pdf, Rtf, Latex, EPub, Wiki, report, ecc.)
 * a partire da un xml dati oppure da una funzione da cui prelevare i dati.
 */
public class UIFormModule implements UIStackableObject, GuiEventFinishedListener {

	/** Contenuto da utilizzare qualora la generazione del PDF dia problemi. */
	public static final String ERROR_FO_STRING = "<?xml version=\"1.0\" encoding=\""+MainApplication.ENCODING
		+"\"?><fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\">"
		+"<fo:layout-master-set>"
		+"<fo:simple-page-master master-reference=\"PageMaster\" "
		+"margin-bottom=\"20mm\" "
		+"margin-top=\"20mm\" "
		+"margin-left=\"15mm\" "
		+"margin-right=\"15mm\" "
		+"page-width=\"210mm\" page-height=\"297mm\">"
		+"<fo:region-before extent=\"15mm\"/><fo:region-body margin-top=\"15mm\" margin-bottom=\"15mm\"/><fo:region-after margin-bottom=\"15mm\" extent=\"15mm\"/><fo:region-start extent=\"15mm\"/><fo:region-end extent=\"20mm\"/>"
		+"</fo:simple-page-master></fo:layout-master-set>"
		+"<fo:page-sequence master-name=\"PageMaster\"><fo:static-content flow-name=\"xsl-region-before\"><fo:block>"
		+"Errore, documento vuoto"
		+"</fo:block></fo:static-content><fo:static-content flow-name=\"xsl-region-after\"/><fo:static-content flow-name=\"xsl-region-start\"/><fo:static-content flow-name=\"xsl-region-end\"/><fo:flow flow-name=\"xsl-region-body\"/></fo:page-sequence></fo:root>";
	// I PATH SONO RELATIVI ALLA CARTELLA DEL CLIENT, OSSIA AL USER.DIR
	/** Percorso file di configurazione. */
	public static final String CONFIG_FILE_PATH = "LOOCUP_SET" + File.separator + "CFG" + File.separator + "application.xml";
	/** Directory base per ricerca immagini. */
	public static String BASE_IMG_DIR = "LOOCUP_IMG" + File.separator;
	/** Directory base lavorazioni xml. */
	public static String BASE_XML_DIR = "LOOCUP_XML" + File.separator;
	/** Directory base fogli di stile. */
	public static String BASE_XSL_DIR = BASE_XML_DIR + "XSL" + File.separator;
	/** Directory di base per la generazione dei file di ouput. */
	public static String BASE_OUTPUT_DIR = FileUtility.getLoocupTempFolder(MainGuiFrame.getServerSessionID(),
		"FRM"+File.separator+FileUtility.validateStringAsPath(MainGuiFrame.getDescAmbiente())+File.separator+FileUtility.validateStringAsPath(MainGuiFrame.getUser())+File.separator).getAbsolutePath();
	/** Cartella temporanea. */
	public static String BASE_TMP_DIR = FileUtility.getLoocupTempFolderPath(MainGuiFrame.getServerSessionID(),"FRM")+File.separator;

	/** Nome file temporaneo raw del xml di trasmissione dati. */
	public static final String NAME_XML_FILE = "xml4uiform";
	/** Nome file temporaneo estrapolato del xml di trasmissione dati. */
	public static final String NAME_XML_PARSED_FILE = "xmlparsed4uiform";
	/** Nome file temporaneo di foglio di stile xsl-fo. */
	public static final String NAME_FO_FILE = "fo4uiform";
	/** Nome file di PDF prodotto. */
	public static final String NAME_PDF_FILE = "uiform";
	/** Nome file di RTF prodotto. */
	public static final String NAME_RTF_FILE = "uiform";
	/** Nome file x foglio di stile xsl x rtf. */
	public static final String NAME_XSL_RTF_FILE = "Uiform_rtf.xslt";
	/** Nome file per foglio di stile xsl x pdf. */
	public static final String NAME_XSL_PDF_FILE = "Uiform.xslt";
	/** Nome file per foglio di trasformazione da html a xls-fo. */
	public static final String NAME_XSL_HTML_FILE = "xhtml-to-xslfo.xsl";
	
	/** Nome proprieta' del foglio di stile x rtf. */
	public static final String NAME_XSL_RTF_FILE_PROPERTY_NAME = "NAME_XSL_RTF_FILE";
	/** Nome proprieta' del foglio di stile x pdf. */
	public static final String NAME_XSL_PDF_FILE_PROPERTY_NAME = "NAME_XSL_PDF_FILE";
	/** Nome proprieta' del foglio di trasformazione da html a xsl-fo. */
	public static final String NAME_XSL_HTML_FILE_PROPERTY_NAME = "NAME_XSL_HTML_FILE";

	/** Indica che va generato un EPub */
	public static final String GEN_EPUB = "Epub";
	/** Codice generazione html */
	public static final String GEN_HTML = "Html";
	/** Indica che va generato un file Latex (compilato in PDF) */
	public static final String GEN_LATEX = "Latex";
	/** Indica che va generata un'immagine */
	public static final String GEN_PAG = "Pag";
	/** Indica che va generato un file PDF */
	public static final String GEN_PDF = "Pdf";
	/** Indica che va generato un file Wiki */
	public static final String GEN_WIKI = "Wiki";
	/** Indica che va generata una pubblicazione Wiki */
	public static final String GEN_WIKICON = "Wikicon";
	/** Generazione volume */
	public static final String GEN_VOL = "Vol";
	/** Generazione pag. di copertina */
	public static final String GEN_COV = "Cov";
	/** Generazione report */
	public static final String GEN_REP = "Rep";
	/** Generazione report G53 */
	public static final String GEN_G53 = "G53";
	/** Generatore Docbook */
	public static final String GEN_DBK = "DBK";

	/** Modulo gestione a livello di processamento funzione */
	UIFunInputStructure iFunInputStructure = null;
	/** Provider xml output modulo */
	UIXmlProvider iDataXmlProvider = null;
	/** Funzione trasmessa */
	String iFunzione = "";
	/** Xml di trasmissione dati */
	String iDataXml = "";
	/** Stream di output per file pdf */
	StreamResult iResultStream = new StreamResult();
	/** Stringa di output per file pdf */
	String iResultString = "";
	/** Id sessione utente */
	String iSessionID = null;
	/** Documento temporaneo di appoggio per modifiche dati */
	Document iDocument = null;
	/** Documento xml parsato di appoggio */
	String iParsedDataXml = "";
	/** Percorso del file xml temporaneo scritto */
	String iXmlFilePath = "";
	/** Percorso del file xml temporaneo scritto usato per visualizzazioni debug */
	String iParsedXmlFilePath = "";
	/** Percorso xsl da usare per la trasformazione xsl in fo */
	String iXslFilePath = "";
	/** Stream xsl da usare per la trasformazione xsl in fo */
	InputStream iXslFileStream = null;
	/** Percorso del file fo temporaneo prodotto */
	String iFoFilePath = "";
	/** Stringa del file fo temporaneo prodotto */
	String iFoString = "";
	/** Percorso del file pdf prodotto */
	String iProducedFilePath = "";
	/** Directory base output */
	String iOutputDirPath = "";
	/** Directory base temporanea */
	String iTmpDirPath = "";
	/** Tempo di lancio modulo pdf per differenziare temporaneamente i nomi dei file pdf usati per le visualizzazioni */
	static long iLongTime = 0;
	/** Indica di mostrare informazioni di debug */
	static boolean DEBUG = MainApplication.DEBUG;
	/** Livello di log per FOP */
	static Priority PRIORITY = (DEBUG ? Priority.DEBUG : Priority.ERROR);
	/** Indica se eliminare o meno la testatina e il titolo al primo livello nel caso di documento xml a sezioni */
	boolean iFlatDoc = true;

	/** MainFrame */
	MainGuiFrame iFrame = null;

	/**
	 * Event of the function that launched the module. generate() and work() call methods on it, so
	 * it must be set before either runs.
	 */
	private GenericGuiEvent iGuiEvent;
	
	/**
	 * The file most recently produced by generate(). It is null until a generator returns one, and
	 * it may name a file that does not exist.
	 */
	private File iGeneratedFile = null;
	
	/** Motore generazione dei documenti */
	private UIGeneratorInterface iGenerator;
	
	/** Indica se il lancio va eseguito automaticamente e senza bisogno di scomodare l'AWT-Thread */
	private boolean iIsSerialExecution=false;

	/** Tipo generazione documento */
	String iGenerationType = GEN_PDF;

	/** Open document indicator */
	String iOpenDoc = null;
	/** Wiki esito pubblicazione */
	boolean iWikiPubblicationSuccess = false;

	/**
	 * Costruttore dal lancio modulo con oggetto Document già esistente, la funzione
	 * viene contenuta direttamente nel xml
	 * @param aFunInputStructure
	 * @param aSessionID
	 * @param aXmlDocument
	 */
	public UIFormModule(UIFunInputStructure aFunInputStructure, String aSessionID,
		Document aXmlDocument) {
		// -1 is passed for depth and report format when the caller gives none, and no starting
		// function is passed.
		this(null, aFunInputStructure, aSessionID, aXmlDocument, false, false, -1, -1, (String) null);
	}//UIFormModule

	/**
	 * Costruttore dal lancio modulo con oggetto Document già esistente, la funzione
	 * viene contenuta direttamente nel xml
	 * @param aFrame
	 * @param aFunInputStructure
	 * @param aSessionID
	 * @param aXmlDocument
	 */
	public UIFormModule(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure, String aSessionID,
		Document aXmlDocument) {
		this(aFrame, aFunInputStructure, aSessionID, aXmlDocument, false, false, -1, -1, (String) null);
	}//UIFormModule

	/**
	 * Costruttore dal lancio modulo con oggetto Document già esistente, la funzione
	 * viene contenuta direttamente nel xml
	 * @param aFunInputStructure
	 * @param aSessionID
	 * @param aXmlDocument
	 * @param aDepth
	 */
	public UIFormModule(UIFunInputStructure aFunInputStructure, String aSessionID,
		Document aXmlDocument, int aDepth) {
		this(null, aFunInputStructure, aSessionID, aXmlDocument, false, false, aDepth, -1, (String) null);
	}//UIFormModule

	/**
	 * Costruttore dal lancio modulo con oggetto Document già esistente, la funzione
	 * viene contenuta direttamente nel xml
	 * @param aFrame
	 * @param aFunInputStructure
	 * @param aSessionID
	 * @param aXmlDocument
	 * @param aDepth
	 */
	public UIFormModule(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure, String aSessionID,
		Document aXmlDocument, int aDepth) {
		this(aFrame, aFunInputStructure, aSessionID, aXmlDocument, false, false, aDepth, -1, (String) null);
	}//UIFormModule


	/**
	 * Costruttore dal lancio modulo con oggetto Document già esistente, la funzione
	 * viene contenuta direttamente nel xml
	 * @param aFunInputStructure
	 * @param aSessionID
	 * @param aXmlDocument
	 * @param aDepth
	 * @param aReportFormat Formato grafico documento.
	 * @param aStartingFunction Funzione di partenza che ha determinato l'apertura del modulo (opzionale).
	 */
	public UIFormModule(UIFunInputStructure aFunInputStructure, String aSessionID,
		Document aXmlDocument, int aDepth, int aReportFormat, String aStartingFunction) {
		this(null, aFunInputStructure, aSessionID, aXmlDocument, false, false, aDepth, aReportFormat, aStartingFunction);
	}//UIFormModule

	/**
	 * Costruttore dal lancio modulo con oggetto Document già esistente, la funzione
	 * viene contenuta direttamente nel xml
	 * @param aFrame
	 * @param aFunInputStructure
	 * @param aSessionID
	 * @param aXmlDocument
	 * @param aDepth
	 * @param aReportFormat Formato grafico documento.
	 * @param aStartingFunction Funzione di partenza che ha determinato l'apertura del modulo (opzionale).
	 */
	public UIFormModule(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure, String aSessionID,
		Document aXmlDocument, int aDepth, int aReportFormat, String aStartingFunction) {
		this(aFrame, aFunInputStructure, aSessionID, aXmlDocument, false, false, aDepth, aReportFormat, aStartingFunction);
	}//UIFormModule


	/**
	 * Costruttore dal lancio modulo con funzione da cui preleva dati
	 * e indicazioni di merge da sessione corrente
	 * @param aFunInputStructure
	 * @param aSessionID
	 */
	public UIFormModule(UIFunInputStructure aFunInputStructure, String aSessionID
		) {
		this(aFunInputStructure, aSessionID, false, false);
	}//UIFormModule

	/**
	 * Costruttore dal lancio modulo con funzione da cui preleva dati
	 * e indicazioni di merge da sessione corrente
	 * @param aFunInputStructure
	 * @param aSessionID
	 * @param aStatic
	 * @param aIsProtected
	 */
	public UIFormModule(UIFunInputStructure aFunInputStructure, String aSessionID, boolean aStatic, boolean aIsProtected) {
		this(null, aFunInputStructure, aSessionID, null, aStatic, aIsProtected, -1, -1, (String) null);
	}//UIFormModule

	/**
	 * Costruttore dal lancio modulo con funzione da cui preleva dati
	 * e indicazioni di merge da sessione corrente
	 * @param aFrame
	 * @param aFunInputStructure
	 * @param aSessionID
	 * @param aStatic
	 * @param aIsProtected
	 */
	public UIFormModule(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure, String aSessionID, boolean aStatic, boolean aIsProtected) {
		this(aFrame, aFunInputStructure, aSessionID, null, aStatic, aIsProtected, -1, -1, (String) null);
	}//UIFormModule

	/**
	 * Costruttore principale dal lancio modulo con funzione da cui preleva dati
	 * e indicazioni di merge da sessione corrente
	 * @param aFrame
	 * @param aFunInputStructure
	 * @param aSessionID
	 * @param aXmlDocument
	 * @param aStatic
	 * @param aIsProtected
	 * @param aDepth
	 * @param aReportFormat Formato grafico documento.
	 * @param aStartingFunction Funzione di partenza che ha determinato l'apertura del modulo (opzionale).
	 */
	public UIFormModule(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure, String aSessionID,
		Document aXmlDocument, boolean aStatic, boolean aIsProtected, int aDepth, int aReportFormat, String aStartingFunction) {

		// Assegno il main frame
		iFrame = aFrame;

		// Configurazione del modulo, impronta iniziale e temporale transazione
		initConfiguration();
		LogManager.logSYSOUT("UIFormModule aFunInputStructure= "+aFunInputStructure);
		LogManager.logSYSOUT("UIFormModule aStartingFunction=  "+aStartingFunction);

		// Assegno nomi e percorsi
		iLongTime = GregorianCalendar.getInstance().getTime().getTime();
		// iLongTime, set just above, is static: each new module overwrites it. It becomes the
		// suffix of output names such as "uiform-<millis>.pdf" and of the debug dumps written by
		// the static methods. BASE_OUTPUT_DIR can be several levels deep (session, environment,
		// user), which is why mkdirs is used; the temp folder uses mkdir, which creates only the
		// last level.
		File vOutputDir = FileUtility.getFile(BASE_OUTPUT_DIR);
		if (!FileUtility.fileExists(vOutputDir)) {
			vOutputDir.mkdirs();
		}//if
		iOutputDirPath = vOutputDir.getAbsolutePath() + File.separator;
		File vTmpDir = FileUtility.getFile(BASE_TMP_DIR);
		if (!FileUtility.fileExists(vTmpDir)) {
			vTmpDir.mkdir();
		}//if
		iTmpDirPath = vTmpDir.getAbsolutePath() + File.separator;
		// With aStatic set, the data come from the fixed file corsi.xml in the temp folder. If
		// that file is missing or cannot be parsed, iDataXml stays empty.
		if (!aStatic) {
			// When a ready document is passed in, iFunInputStructure, iSessionID and iGuiEvent
			// stay null here. The function may be recovered later from the Service element. The
			// GUI event must be supplied through setGuiEvent before work() or generate() runs.
			if (aXmlDocument != null) {
				iDataXml = aXmlDocument.asXML();
			} else {
				// Only this path creates the GUI event and reads the data from the function
				// through UIXmlProvider.
				iFunInputStructure = aFunInputStructure;

				// Creazione eventuale evento grafico
				if (iGuiEvent == null) {
					iGuiEvent = new FunctionToGuiEventDecoder(iFrame).getGuiEvent(iFunInputStructure);
				}// if

				// Assegnazioni base
				iFunzione = iFunInputStructure.getFunzione();
				iSessionID = aSessionID;
				iDataXmlProvider = new UIXmlProvider();
				iDataXml = UIXmlProvider.readXml(iFunInputStructure);
			}//else
		} else {
			String vStaticXmlFilePath = iTmpDirPath + "corsi.xml";
			File vStaticXmlFile = FileUtility.getFile(vStaticXmlFilePath);
			Document vDocument = UIXmlUtilities.buildDocumentFromXmlFile(vStaticXmlFile);
			if (vDocument != null) {
				iDataXml = vDocument.asXML();
			}//if
		}//else
		try {
			// The temp copy is written before form feeds are replaced, so it holds the data as
			// received, and it is deleted when the JVM exits. A write failure is only logged, and
			// processing continues with the data in memory.
			File vTempFile = File.createTempFile("xml4uiform-", ".xml", FileUtility.getLoocupTempFolder(MainGuiFrame.getServerSessionID()));
			vTempFile.deleteOnExit();
			iXmlFilePath = vTempFile.getAbsolutePath();
			FileWriter vOutFile = new FileWriter(iXmlFilePath);
			vOutFile.write(iDataXml);
			vOutFile.flush();
			vOutFile.close();
		} catch (Exception exc) {
			LogManager.error(exc);
		}//Catch
		// Sostituisco i salti pagina con un commento marcatore
		StringBuffer vBuffer = new StringBuffer();
		// The page-break replacement works on the text before it is parsed, so iDocument and
		// getXMLDocument() both see the markers.
		String vDirty = iDataXml;
		iDataXml = "";
		int vPoint = -1;
		long startTime = System.currentTimeMillis();
		// Every segment, the last one included, is followed by the marker. The result therefore
		// always ends with "<!--NPG-->", even when there is no form feed: "A\fB" becomes
		// "A<!--NPG-->B<!--NPG-->". A trailing comment after the root element is still well-formed
		// XML. String.split drops trailing empty strings, so "A\f" gives the same result as "A".
		String[] vSplitted = vDirty.split("\f");
		for (int i = 0; i < vSplitted.length; i++) {
			vBuffer.append(vSplitted[i]);
			vBuffer.append("<!--NPG-->");
		}//for
		iDataXml = vBuffer.toString();
		if (vPoint > -1) {
			if (MainApplication.DEBUG) {
				LogManager.logSYSOUT("Prima: \t" + vDirty);
				LogManager.logSYSOUT("Dopo: \t" + iDataXml);
			}//if
		}//if
		// A document that fails to parse leaves iDocument null. The failure is logged, and the
		// non-LaTeX, non-EPub branch below returns without choosing a generator.
		iDocument = UIXmlUtilities.buildDocumentFromXmlString(iDataXml);
		if (iDocument == null) {
			LogManager.logSYSOUT("Documento XML per la generazione documento non valido:");
			LogManager.logSYSOUT(iDataXml);
		}//if

		// Leggo dal setup il tipo generazione e l'apertura del documento
		Element vSetupEl = UIXmlUtilities.getSetupElementFromLoocupXml(iDocument);
		// Setup/Program/FRM can override the generation type (Pdf by default) through Type, and
		// can set OpenDoc. Types are compared case-insensitively later, so "pdf" and "Pdf" select
		// the same branch.
		if (vSetupEl != null) {
			Element vProgramEl = vSetupEl.element("Program");
			if (vProgramEl != null) {
				Element vFrmSetupEl = vProgramEl.element("FRM");
				if (vFrmSetupEl != null) {
					// Gestisco il tipo generazione
					String vGenType = vFrmSetupEl.attributeValue("Type");
					if (vGenType != null) {
						iGenerationType = vGenType;
					}// if
					// Gestisco l'apertura immediata documento al termine generazione
					String vOpenDoc = vFrmSetupEl.attributeValue("OpenDoc");
					if (vOpenDoc != null) {
						iOpenDoc = vOpenDoc;
					}// if
				}//if
			}//if
		}//if
		
		// LaTeX and EPub need nothing built here. generate() creates the LaTeX generator on demand
		// and reads the EPub setup directly from iDocument.
		if (GEN_LATEX.equalsIgnoreCase(iGenerationType) || GEN_EPUB.equalsIgnoreCase(iGenerationType)) {
			// Non faccio niente
		} else {
			// Il generatore lo devo creare adesso
			LogManager.logSYSOUT("UIPdfModule -- Elaboro xml...");
			if (iDocument != null) {
				if (iDocument.getRootElement() != null) {
					// Without a BODY child, a generator is chosen and the constructor returns at
					// the end of this block. Only documents with BODY go on to the in-place FO,
					// RTF or PDF production below, and that path leaves iGenerator null.
					if (iDocument.getRootElement().element("BODY") == null) {
						MainGuiFrame vFrame = iFrame;

						// Costruisco il modulo
						iGenerator = null;

						// Estraggo informazioni per il setup
						Element vSetup = iDocument == null ? null : UIXmlUtilities.getSetupElementFromLoocupXml(iDocument);
						// A document passed in directly has no function structure yet. It is
						// rebuilt from the Funzione attribute of the root's Service element, when
						// one exists.
						if (iFunInputStructure == null) {
							Element vService = iDocument.getRootElement().element("Service");
							if (vService != null) {
								UIFunctionDecoder vFunDec = new UIFunctionDecoder(vService.attributeValue("Funzione"));
								iFunInputStructure = vFunDec.getFunInput();
							}// if
						}// if
						boolean vOpenedProduced = true;
						// Orientation defaults to "V". It is overridden by the ORIENT parameter
						// only when a function structure is known.
						String vOrientamento = "V";
						Hashtable vParam = null;
						if (iFunInputStructure != null) {
							// OPNPR defaults to "1", so the produced file is opened unless the
							// function sets another value. Batch graphic mode always disables
							// opening and marks the parameters with _BATCH_MODE.
							vParam = iFunInputStructure.getParamVarList();
							// Gestisco l'apertura da funzione o parametro
							vOpenedProduced = "1".equals(iFunInputStructure.getParamValue("OPNPR", "1"));
							if (UIFunInputStructure.GRAPH_MODE_BCH.equalsIgnoreCase(iFunInputStructure.getModoGrafico())) {
								vOpenedProduced = false;
								vParam.put("_BATCH_MODE", "1");
							}// if
							// Gestisco l'orientamento
							vOrientamento = iFunInputStructure.getParamValue("ORIENT", "V");
						}// if

						if (GEN_VOL.equalsIgnoreCase(iGenerationType)) {
							String vFunzione = null;
							// Una e UNA SOLA funzione di generazione deve essere trovata
							vFunzione = UIXmlUtilities.getFunzioneFromLoocupXmlDocument(iDocument);
							// verifica che esiste un iFunInputStructure
							UIFunInputStructure vStruct = aFunInputStructure;
							// If the caller gave no structure, one is decoded from the document's
							// function, but only when its syntax is valid; otherwise the generator
							// receives null. The Pag, Rep and G53 branches follow the same rule.
							if (vStruct == null) {
								new UIFunctionDecoder(vFunzione);
								if (UIFunctionDecoder.isValidSyntaxFormat(vFunzione)) {
									vStruct = new UIFunctionDecoder(vFunzione).getFunInput();
								}//if
							}//if
							iGenerator = new UIVolumeGenerator(iFrame, vStruct, iDocument);
						} else if (GEN_PAG.equalsIgnoreCase(iGenerationType)) {
							String vFunzione = null;
							// Una e UNA SOLA funzione di generazione deve essere trovata
							vFunzione = UIXmlUtilities.getFunzioneFromLoocupXmlDocument(iDocument);
							// verifica che esiste un iFunInputStructure
							UIFunInputStructure vStruct = aFunInputStructure;
							if (vStruct == null) {
								new UIFunctionDecoder(vFunzione);
								if (UIFunctionDecoder.isValidSyntaxFormat(vFunzione)) {
									vStruct = new UIFunctionDecoder(vFunzione).getFunInput();
								}//if
							}//if
							iGenerator = new UIPageGenerator(iFrame, vStruct, iDocument);
						} else if (GEN_COV.equalsIgnoreCase(iGenerationType)) {
							if (iDocument.getRootElement().element("Cover") != null) {
								iGenerator = new UIDocCover(iDocument.getRootElement().element("Cover"), PageSize.A4);
							}
						} else if (GEN_REP.equalsIgnoreCase(iGenerationType)) {
							String vFunzione = null;
							// Una e UNA SOLA funzione di generazione deve essere trovata
							vFunzione = UIXmlUtilities.getFunzioneFromLoocupXmlDocument(iDocument);
							// verifica che esiste un iFunInputStructure
							UIFunInputStructure vStruct = aFunInputStructure;
							if (vStruct == null) {
								new UIFunctionDecoder(vFunzione);
								if (UIFunctionDecoder.isValidSyntaxFormat(vFunzione)) {
									vStruct = new UIFunctionDecoder(vFunzione).getFunInput();
								}//if
							}//if
							// The report generator is told to stay silent in batch graphic mode,
							// or when application messages are disabled.
							boolean vIsBatch = (vStruct != null ? UIFunInputStructure.GRAPH_MODE_BCH.equalsIgnoreCase(vStruct.getModoGrafico()) : false);
							iGenerator = new UIReportGenerator(iFrame, vStruct, iDocument, vIsBatch || MainApplication.isMessagesDisabled());
						} else if (GEN_G53.equalsIgnoreCase(iGenerationType)) {
							String vFunzione = null;
							// Una e UNA SOLA funzione di generazione deve essere trovata
							vFunzione = UIXmlUtilities.getFunzioneFromLoocupXmlDocument(iDocument);
							// verifica che esiste un iFunInputStructure
							UIFunInputStructure vStruct = aFunInputStructure;
							if (vStruct == null) {
								new UIFunctionDecoder(vFunzione);
								if (UIFunctionDecoder.isValidSyntaxFormat(vFunzione)) {
									vStruct = new UIFunctionDecoder(vFunzione).getFunInput();
								}//if
							}//if
							// The G53 module is always switched to serial execution.
							iGenerator = new UIG53Module(iFrame, vStruct, iDocument, false, true);
							((UIG53Module)iGenerator).setSerialExecution(true);
						} else if (GEN_PDF.equalsIgnoreCase(iGenerationType)) {
							// The document generator is chosen only for a Sez/Sub/DOC shape where
							// Sub has fewer than two child elements, that is, where DOC is its
							// only child. Every other shape goes to the content or schema branches
							// below.
							if (iDocument.getRootElement().element("Sez") != null &&
								iDocument.getRootElement().element("Sez").element("Sub") != null &&
								iDocument.getRootElement().element("Sez").element("Sub").element("DOC") != null &&
								iDocument.getRootElement().element("Sez").element("Sub").elements().size() < 2) {

								if (aStartingFunction != null) {
									// replaceFirst takes a regular expression, so the dot matches
									// any character. The first "REP" preceded by any character is
									// removed, and then every space. Example: "A.REP B" becomes "A
									// B" and then "AB".
									if (aStartingFunction.indexOf(".REP") > -1) {
										aStartingFunction = aStartingFunction.replaceFirst(".REP", "");
										aStartingFunction = aStartingFunction.replaceAll(" ", "");
									}
								}//if
								// PROJECT_NAME is static on UIPdfDocGenerator and is cleared
								// before each new generator is built.
								UIPdfDocGenerator.PROJECT_NAME = null;
								iGenerator = new UIPdfDocGenerator(
									vFrame,
									vOrientamento,
									iDocument, iFlatDoc, aDepth, aReportFormat, vSetup, aStartingFunction, vOpenedProduced, vParam);
							} else {
								if (iDocument.getRootElement().element("Contenuto") != null) {
									LogManager.logSYSOUT("iDocument= " + iDocument.asXML());

									String vFunzione = UIXmlUtilities.getFunzioneFromLoocupXmlDocument(iDocument);
									UIFunctionDecoder vDecoder = new UIFunctionDecoder(vFunzione);
									String vMetodo = vDecoder.getMetodo();
									// A method containing ".SPLF" selects the spool generator. Any
									// other method, when Contenuto exists, uses the document
									// generator.
									if (vMetodo != null && vMetodo.indexOf(".SPLF") > -1) {
										iGenerator = new UIPdfSpoolGenerator(
											vFrame,
											iDocument, aReportFormat,
											aStartingFunction);
									} else {
										if (aStartingFunction != null) {
											if (aStartingFunction.indexOf(".REP") > -1) {
												aStartingFunction = aStartingFunction.replaceFirst(".REP", "");
												aStartingFunction = aStartingFunction.replaceAll(" ", "");
											}
										}//if
										UIPdfDocGenerator.PROJECT_NAME = null;
										iGenerator = new UIPdfDocGenerator(
											vFrame,
											vOrientamento,
											iDocument, iFlatDoc, aDepth, aReportFormat, vSetup, aStartingFunction, vOpenedProduced, vParam);
									}//else
								} else {
									// Documents that have neither the single Sez/Sub/DOC shape nor
									// Contenuto go to the schema generator.
									iGenerator = new UIPdfSchGenerator(
										vFrame,
										iDocument, iFlatDoc,
										aDepth, aReportFormat
										);
								}//else
							}//else
						} else if (GEN_HTML.equalsIgnoreCase(iGenerationType)) {
							// SICURAMENTE E' UN HTML
							if (iDocument.getRootElement().element("Contenuto") != null) {
								// The Html type gets a generator only when Contenuto is present;
								// otherwise iGenerator stays null.
								LogManager.logSYSOUT("iDocument= " + iDocument.asXML());

								String vFunzione = UIXmlUtilities.getFunzioneFromLoocupXmlDocument(iDocument);
								UIFunctionDecoder vDecoder = new UIFunctionDecoder(vFunzione);
								String vMetodo = vDecoder.getMetodo();
								iGenerator = new UIHtmlDocGenerator(
									vFrame,
									iDocument);
								((UIHtmlDocGenerator)iGenerator).setDocumentType(UIDocGenerator.HTM);
							}
						} else if (GEN_WIKICON.equalsIgnoreCase(iGenerationType)) {
							// Nessun generatore: la pubblicazione Wiki avviene in generate()
						} else {
							if (MainApplication.DEBUG) {
								UIXmlUtilities.buildXmlFileFromDocument(iDocument, BASE_TMP_DIR + "schtoreport.xml", true);
							}//if
							// Any type not listed above falls back to the schema PDF generator.
							iGenerator = new UIPdfSchGenerator(vFrame, iDocument, iFlatDoc, aDepth, aReportFormat);
						}//if
						return;
					}//if
				} else {
					return;
				}//else
			} else {
				return;
			}//else
			if (iDocument != null) {
				if (iDocument.getRootElement() != null) {
					// Before the stylesheet runs, this resolves bracketed image codes, paragraph
					// styles and tables, and expands Dati elements by calling their functions on
					// the server.
					iDocument.setRootElement(elaborateXml(BASE_IMG_DIR, iDocument.getRootElement()));
					if (DEBUG) {
						UIXmlUtilities.buildXmlFileFromDocument(iDocument, BASE_OUTPUT_DIR + "totale_xml_pre_fo_" + iLongTime + ".XML", true);
					}//if
				}//if
			}//if
			try {
				File vOutFile = File.createTempFile("xmlparsed4uiform-", ".xml");
				iParsedXmlFilePath = vOutFile.getAbsolutePath();
				FileWriter vOutFileWriter = new FileWriter(vOutFile);
				vOutFileWriter.write(iDocument.asXML());
				vOutFileWriter.flush();
				vOutFileWriter.close();
			} catch (Exception exc) {
				LogManager.error(exc);
			}//Catch
			String vOutputType = "";
			// Recupero il tipo di output
			if (iDocument != null) {
				Element vRoot = iDocument.getRootElement();
				if (vRoot != null) {
					Element vHeaderElement = vRoot.element("Header");
					if (vHeaderElement != null) {
						Element vLevelElement = vHeaderElement.element("Livello");// x determinare se rtf o altro
						if (vLevelElement != null) {
							// Only "RTF", in any case, selects the RTF stylesheet and output
							// below. Any other value, or a missing Livello, gives PDF.
							vOutputType = vLevelElement.attributeValue("Caratteristiche");
						}//if

					}//if
				}//if
			}//if
			try {
				// If the FO temp file cannot be created, the constructor stops here, and no output
				// file is produced or opened.
				iFoFilePath = File.createTempFile("fo4uiform-", ".fo").getAbsolutePath();
			} catch (Exception exc) {
				LogManager.logSYSOUT("Cannot create temp file");
				return;
			}//Catch
			// Gestisco il foglio di stile da usare
			if ("RTF".equalsIgnoreCase(vOutputType)) {
				// The stylesheet is looked up by property name, not by path. A null stream makes
				// buildFO return an empty string.
				iXslFileStream = getXslAsResource(NAME_XSL_RTF_FILE_PROPERTY_NAME);
			} else {
				iXslFileStream = getXslAsResource(NAME_XSL_PDF_FILE_PROPERTY_NAME);
			}//else

			StringReader vReader = new StringReader(iDocument.asXML());
			// When the transformation fails, buildFO returns ERROR_FO_STRING, so a broken
			// stylesheet yields the "Errore, documento vuoto" page instead of an exception.
			iFoString = buildFO(vReader, iXslFileStream);
			if (DEBUG) {
				FileUtility.writeRealAscii(iFoString, BASE_OUTPUT_DIR + iLongTime + ".fo", false);
			}//if
			String vFoPath = iFoFilePath;
			try {
				FileWriter vOutFile = new FileWriter(vFoPath);
				vOutFile.write(iFoString);
				vOutFile.flush();
				vOutFile.close();
			} catch (Exception exc) {
				LogManager.error(exc);
			}//Catch
			File vResultFile = null;
			if ("RTF".equalsIgnoreCase(vOutputType)) {
				iProducedFilePath = iOutputDirPath + NAME_RTF_FILE + "-" + iLongTime + ".rtf";
				File vDestinationFile = FileUtility.getFile(iProducedFilePath);
				vResultFile = buildRTF(new StringReader(iFoString), vDestinationFile.getAbsolutePath(), true);
			} else {
				iProducedFilePath = iOutputDirPath + NAME_PDF_FILE + "-" + iLongTime + ".pdf";
				vResultFile = FileUtility.getFile(iProducedFilePath);
				// Unprotected output is written straight to the file. Protected output is rendered
				// in memory first, because encryptPDF needs the whole document as a byte array. If
				// encryption fails it returns an empty stream, and the file is then written empty.
				if (aIsProtected == false) {
					vResultFile = buildPDF(new StringReader(iFoString), vResultFile.getAbsolutePath(), false);
				} else {
					try {
						ByteArrayOutputStream vPdfStream = buildPDF(new StringReader(iFoString), true);
						byte[] vPdfArray = vPdfStream.toByteArray();
						vPdfStream.close();
						java.io.FileOutputStream vFileOut = new FileOutputStream(vResultFile.getAbsolutePath());
						ByteArrayOutputStream vEncryptedStream = encryptPDF(vPdfArray, "leggi", "scrivi");
						vEncryptedStream.writeTo(vFileOut);
						vEncryptedStream.close();
						vFileOut.close();
					} catch (FileNotFoundException fnfex) {
						LogManager.error(fnfex);
					} catch (IOException ioex) {
						LogManager.error(ioex);
					}//catch
				}//else
			}//else
			// On this path the produced file is opened at once, whatever OPNPR or OpenDoc say.
			FileOpener.openFile(iProducedFilePath);
		}//if

	}//UIFormModule

	
	/**
	 * Esegue la generazione del documento.
	 */
	public void generate() {
		// iGuiEvent must be set before this call. The generator works on a clone that has this
		// module as listener; when the clone finishes, onFinishedGuiEvent calls
		// endModuleCommunication. endModuleCommunication can therefore run both from that callback
		// and at the end of this method.
		GenericGuiEvent vEvent = iGuiEvent.clone();
		vEvent.addGuiEventFinishedListener(this);
		if (GEN_EPUB.equalsIgnoreCase(iGenerationType)) {
			Document vDoc = iDocument;
			String vLatexCode = UIXmlUtilities.getCDataFromElement(vDoc.getRootElement().element("Contenuto"));
			// The EPub target is PathDir, a file separator and NameFile from Setup/Program/FRM,
			// with variables resolved and ".epub" appended. Lin sets the language used to prepare
			// the LaTeX content.
			Element setup = (Element) vDoc.getRootElement().selectSingleNode("//Setup/Program/FRM");
			String ePubFilePath = setup.attributeValue("PathDir") + File.separator + setup.attributeValue("NameFile");
			String lang = setup.attributeValue("Lin");
			String tex = UILatexDocGenerator.elaborateContent(vLatexCode, lang, System.currentTimeMillis());
			
			ePubFilePath = UIVariableManager.resolveVariables(ePubFilePath);
			File epubFile = FileUtility.getFileWithMkDirs(ePubFilePath + ".epub");
			EPubGenerator vGen = new EPubGenerator();
			// The cover image is whatever file the variable IMG:VO;COD_SEL;COV_001 resolves to.
			vGen.generateEpubFromTex(tex, epubFile, FileUtility.getFile(UIVariableManager.getVarValue("IMG:VO;COD_SEL;COV_001")));
			// The file is recorded even when it was not produced; success is judged only by
			// whether it exists on disk.
			setGeneratedFile(epubFile);
			if (!epubFile.exists()) {
				JOptionPane.showMessageDialog(null, "Generazione EPub fallita o annullata: se non si è annullato volontariamente controllare i prerequisiti", "Loocup", JOptionPane.ERROR_MESSAGE);
				LogManager.logSYSOUT("Generazione EPub fallita: se non si è annullato volontariamente controllare i prerequisiti");
			}//if
		} else if (GEN_LATEX.equalsIgnoreCase(iGenerationType)) {
			LogManager.logSYSOUT("Richiesta generazione via Latex");
			if (iGenerator == null) {
				iGenerator = new UILatexDocGenerator(iFrame, iDocument);
			}// if
			iGenerator.setGuiEvent(vEvent);
			iGenerator.run();
			// getRunResult true means LaTeX succeeded. Otherwise getLtxGenResult tells the case:
			// null for failure or cancellation, false for a failed generation, and true when LaTeX
			// worked but a later FTP transfer did not.
			if (((UILatexDocGenerator)iGenerator).getRunResult() == true) {
				// Generazione completata con successo dal punto di vista LaTeX
				setGeneratedFile(iGenerator.getOutputFile());
				if (getGeneratedFile() != null) {
					if (iFunInputStructure != null) {
						iFunInputStructure.setNotify(getGeneratedFile().getAbsolutePath());
					}// if
				}//if
			} else {
				if (((UILatexDocGenerator)iGenerator).getLtxGenResult() == null) {
					JOptionPane.showMessageDialog(null, "Generazione Latex fallita o annullata: se non si è annullato volontariamente controllare i prerequisiti", "Loocup", JOptionPane.ERROR_MESSAGE);
					LogManager.logSYSOUT("Generazione Latex fallita: se non si è annullato volontariamente controllare i prerequisiti");
				} else if (((UILatexDocGenerator)iGenerator).getLtxGenResult() == false) {
					JOptionPane.showMessageDialog(null, "Generazione Latex fallita: controllare i prerequisiti", "Loocup", JOptionPane.ERROR_MESSAGE);
				} else {
					// Messages collect one line per failed FTP destination after a common heading.
					String vMsg = null;
					if (((UILatexDocGenerator)iGenerator).getFtpDest1Result() != null) {
						if (!((UILatexDocGenerator)iGenerator).getFtpDest1Result().booleanValue()) {
							if (vMsg == null) {
								vMsg = "La generazione Latex è avvenuta con successo. Non sono state completate le seguenti operazioni:";
							}// if
							vMsg += "\nTrasferimento FTP verso destinazione 1 fallito";
						}// if
					}// if
					if (((UILatexDocGenerator)iGenerator).getFtpDest2Result() != null) {
						if (!((UILatexDocGenerator)iGenerator).getFtpDest2Result().booleanValue()) {
							if (vMsg == null) {
								vMsg = "La generazione Latex è avvenuta con successo. Non sono state completate le seguenti operazioni:";
							}// if
							vMsg += "\nTrasferimento FTP verso destinazione 2 fallito";
						}// if
					}// if
					JOptionPane.showMessageDialog(null, vMsg, "Loocup", JOptionPane.ERROR_MESSAGE);
				}// else
			}// else
		} else if (GEN_HTML.equalsIgnoreCase(iGenerationType)) {
			LogManager.logSYSOUT("Richiesta generazione Html");
			// Eseguo la generazione tramite un loro metodo
			iGenerator.setGuiEvent(vEvent);
			iGenerator.run();
			setGeneratedFile(iGenerator.getOutputFile());
			if (getGeneratedFile() != null) {
				if (iFunInputStructure != null) {
					iFunInputStructure.setNotify(getGeneratedFile().getAbsolutePath());
				}// if
			}// if
		} else if (GEN_WIKI.equalsIgnoreCase(iGenerationType)) {
			if (iDocument != null) {
				// Estraggo il codice dal xml dati
				String vIntermediateCode = UIXmlUtilities.getContenutoFromDocument(iDocument);
				// Generazione passando dal codice
				if (iGenerator == null) {
					iGenerator = new UIWikiDocGenerator(iFrame, iDocument, false);
				}// if
				iGenerator.setGuiEvent(vEvent);
				iGenerator.run();
				setGeneratedFile(iGenerator.getOutputFile());
				if (iGeneratedFile != null) {
					if (iFunInputStructure != null) {
						iFunInputStructure.setNotify(iGeneratedFile.getAbsolutePath());
					}// if
				}// if

				if (iOpenDoc != null) {
					iGenerator.setOpenProduced(UIXmlUtilities.isPositiveAttribute(iOpenDoc));
				}// if
			}// if
		} else if (GEN_WIKICON.equalsIgnoreCase(iGenerationType)) {
			UIWikiConnector vWikiConn = new UIWikiConnector(iFrame, iDocument);
			iWikiPubblicationSuccess = vWikiConn.run();
		} else if (GEN_PDF.equalsIgnoreCase(iGenerationType)) {
			// Pdf documents that went through the constructor's own pipeline have no generator.
			// Listeners are notified, and the open logic at the end of this method is skipped.
			if (iGenerator == null) {
				endModuleCommunication();
				return;
			}//if
			iGenerator.setGuiEvent(vEvent);
			iGenerator.run();
			setGeneratedFile(iGenerator.getOutputFile());
			// Se c'è un risultato lo comunico alla callstack
			if (iGeneratedFile != null) {
				if (iFunInputStructure != null) {
					iFunInputStructure.setNotify(iGeneratedFile.getAbsolutePath());
				}// if
			}// if

			// OpenDoc from the setup overrides the generator's own choice only when isNewSetup()
			// is false. This happens after run() but before the open check at the end of the
			// method, so it still decides whether the file is opened.
			if (iOpenDoc != null) {
				if (!iGenerator.isNewSetup()) {
					iGenerator.setOpenProduced(UIXmlUtilities.isPositiveAttribute(iOpenDoc));
				}// if
			}// if
		} else if (GEN_VOL.equalsIgnoreCase(iGenerationType)) {
			iGenerator.setGuiEvent(vEvent);
			iGenerator.run();
			setGeneratedFile(iGenerator.getOutputFile());
			// Se c'è un risultato lo comunico alla callstack
			if (iGeneratedFile != null) {
				if (iFunInputStructure != null) {
					iFunInputStructure.setNotify(iGeneratedFile.getAbsolutePath());
				}// if
			}// if

			if (iOpenDoc != null) {
				if (!iGenerator.isNewSetup()) {
					iGenerator.setOpenProduced(UIXmlUtilities.isPositiveAttribute(iOpenDoc));
				}//if
			}//if
		} else if (GEN_REP.equalsIgnoreCase(iGenerationType)) {
			iGenerator.setGuiEvent(vEvent);
			iGenerator.run();
			setGeneratedFile(iGenerator.getOutputFile());
			// Se c'è un risultato lo comunico alla callstack
			String vWaitPar = (iFunInputStructure != null ? iFunInputStructure.getWaitParameter() : null);
			// A non-empty wait parameter passes the produced path back as the result of the
			// original event, not of the clone used by the generator.
			if (vWaitPar != null) {
				if (!"".equalsIgnoreCase(vWaitPar) && getGeneratedFile() != null) {
					getGuiEvent().setOriginatedResult(getGeneratedFile().getAbsolutePath());
				}//if
			}//if
			if (iGeneratedFile != null) {
				if (iFunInputStructure != null) {
					iFunInputStructure.setNotify(getGeneratedFile().getAbsolutePath());
				}// if
			}// if
			if (iOpenDoc != null) {
				if (!iGenerator.isNewSetup()) {
					iGenerator.setOpenProduced(UIXmlUtilities.isPositiveAttribute(iOpenDoc));
				}//if
			}//if
		} else if (GEN_G53.equalsIgnoreCase(iGenerationType)) {
			iGenerator.setGuiEvent(vEvent);
			iGenerator.run();
			setGeneratedFile(iGenerator.getOutputFile());
			// Se c'è un risultato lo comunico alla callstack
			if (iGeneratedFile != null) {
				if (iFunInputStructure != null) {
					iFunInputStructure.setNotify(iGeneratedFile.getAbsolutePath());
				}// if
			}// if
			if (iOpenDoc != null) {
				if (!iGenerator.isNewSetup()) {
					iGenerator.setOpenProduced(UIXmlUtilities.isPositiveAttribute(iOpenDoc));
				}//if
			}//if
		} else if (GEN_PAG.equalsIgnoreCase(iGenerationType)) {
			iGenerator.setGuiEvent(vEvent);
			iGenerator.run();
			setGeneratedFile(iGenerator.getOutputFile());
			// Se c'è un risultato lo comunico alla callstack
			if (iGeneratedFile != null) {
				if (iFunInputStructure != null) {
					iFunInputStructure.setNotify(iGeneratedFile.getAbsolutePath());
				}// if
			}// if
			// For Pag and Cov, the OpenDoc setting always applies, with no isNewSetup check.
			if (iOpenDoc != null) {
				iGenerator.setOpenProduced(UIXmlUtilities.isPositiveAttribute(iOpenDoc));
			}//if
		} else if (GEN_COV.equalsIgnoreCase(iGenerationType)) {
			iGenerator.setGuiEvent(vEvent);
			iGenerator.run();
			setGeneratedFile(iGenerator.getOutputFile());
			// Se c'è un risultato lo comunico alla callstack
			if (iGeneratedFile != null) {
				if (iFunInputStructure != null) {
					iFunInputStructure.setNotify(iGeneratedFile.getAbsolutePath());
				}// if
			}// if
			if (iOpenDoc != null) {
				iGenerator.setOpenProduced(UIXmlUtilities.isPositiveAttribute(iOpenDoc));
			}//if
		} else {
			// Generazione generica
			iGenerator.setGuiEvent(vEvent);
			iGenerator.run();
			setGeneratedFile(iGenerator.getOutputFile());
			// Se c'è un risultato lo comunico alla callstack
			if (iGeneratedFile != null) {
				if (iFunInputStructure != null) {
					iFunInputStructure.setNotify(iGeneratedFile.getAbsolutePath());
				}// if
			}// if
		}//else
		// Opening is left to the generator's flag. Wikicon and Html results are never opened here.
		if (iGenerator != null) {
			if (iGenerator.isOpenProduced()) {
				if (!GEN_WIKICON.equalsIgnoreCase(iGenerationType) && !GEN_HTML.equalsIgnoreCase(iGenerationType)) {
					// Qualora Open Produced sia attivo ma il file generato è un Pdf dentro un volume non lo apro
					boolean vNotOpen = false;
					if (vEvent instanceof PdfFormEvent) {
						if (((PdfFormEvent)vEvent).isInVolume()) {
							vNotOpen = true;
						}// if
					}// if
					if (!vNotOpen) {
						File vFileToOpen = getGeneratedFile();
						if (vFileToOpen != null) {
							FileOpener.openFile(vFileToOpen);
						}// if
					}// if
				}// if
			}//if
		}//if

		// Notifico della fine comunicazione modulo
		endModuleCommunication();
	}//generate


	/**
	 * Elimina la ricorsione dell'elemento Dati presente dentro la sezione di Schema
	 * (fatto default, il dato dell'albero di livello superiore) sostituendo quello già esistente
	 * con quelli recuperati su cui eseguire una generazione temporanea senza schema.
	 * Utilizzare sempre per la generazione di documenti SCHEMA.
	 * @param aSezEl
	 */
	public static Element recursiveElementExplosion(Element aSezEl) {
		// Eseguo la ricerca degli elementi Dati
		ListIterator i = aSezEl.selectNodes("//Dati").listIterator();
		// The "//Dati" path is absolute. When aSezEl belongs to a document, every Dati in the
		// whole document is found, not only those under aSezEl. The list is built before the loop,
		// so Dati elements that arrive with fetched data are not in it; the recursive call on the
		// fetched root expands those.
		while (i.hasNext()) {
			Element vDatiEl = (Element)i.next();
			// The parent is read before anything is detached, because the expanded data must be
			// added to it after vDatiEl has left the tree.
			Element vDatiParent = vDatiEl.getParent();
			if (vDatiEl != null) {
				// Ho trovato un Dati, quindi una funzione da eseguire
				String vFunzione = vDatiEl.attributeValue("Funzione");
				// A Dati element without a Funzione attribute is still removed at the end of the
				// loop, so it simply disappears from the output.
				if (vFunzione != null) {
					if (DEBUG) {
						LogManager.logSYSOUT("Trovata funzione= " + vFunzione);
					}//if
					// Ho trovato la funzione, la eseguo contro serverjava
					UIFunInputStructure vFunInputStructure = new UIFunctionDecoder(vFunzione).getFunInput();
					if (vFunInputStructure != null) {
						UIXmlService vDataXmlService = new UIXmlService(vFunInputStructure);
						vDataXmlService.setTipoMessaggio("JS");
						vDataXmlService.setMessaggio("FUN");
						String vDataXml = vDataXmlService.requestXML(
							MainGuiFrame.getClientSessionID(),
							MainGuiFrame.getServerSessionID());
						// If the request returns null, nothing is merged. The Dati element is
						// still removed below, so its content is lost from the output.
						if (vDataXml != null) {
							// Costruisco il document
							Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vDataXml);
							Element vRoot = vDoc.getRootElement();//Loocup_Xml
							// Cancello tutti gli elementi non utili
							Element vElToDetach = vRoot.element("Service");
							// Only the data part of the answer is kept. The Service, Messaggi,
							// Esito and Layout children of the fetched root are removed before it
							// is merged.
							if (vElToDetach != null) {
								vElToDetach.detach();
							}//if
							vElToDetach = vRoot.element("Messaggi");
							if (vElToDetach != null) {
								vElToDetach.detach();
							}//if
							vElToDetach = vRoot.element("Esito");
							if (vElToDetach != null) {
								vElToDetach.detach();
							}//if
							vElToDetach = vRoot.element("Layout");
							if (vElToDetach != null) {
								vElToDetach.detach();
							}//if
							// Eseguo la stessa ricorsione anche sugli elementi Dati trovati
							vRoot = recursiveElementExplosion(vRoot);
							// A copy is merged so that the fetched root stays with its own
							// document. The copy is appended after the parent's existing children,
							// not at the position the Dati element held.
							Element vRootCopy = vRoot.createCopy();
							// Sostituisco il Dati attuale con quello appena trovato
							vDatiParent.add(vRootCopy);
						}//if
					}//if
				}//if
			}//if
			// Cancello l'elemento Dati vecchio perchè passato tutto al nuovo
			vDatiEl.detach();
		}//while
		return aSezEl;
	}//recursiveElementExplosion


	/**
	 * Costruisce il file rtf destinazione del foglio di trasformazione rtf.
	 * @param aFoPath
	 * @param aRTFFilePath
	 * @return
	 */
	public static File buildRTF(String aFoPath, String aRTFFilePath, boolean aShow) {
		File vOutFile = null;
		// user.dir is saved first and restored after the try/catch, so it is reset even when the
		// conversion fails. In between it points at the image folder. Because it is a JVM-wide
		// property, every other reader in the process sees the change while the conversion runs.
		String vUserDir = SystemUtils.USER_DIR;
		try {
			LogManager.logSYSOUT(JForVersionInfo.getLongVersionInfo());
			if (aFoPath == null || aRTFFilePath == null) {
				LogManager.error("Usage: CmdLineConverter <xsl:fo input file> <rtf output file>");
				// Missing arguments end the session with code 1 through SessionManager.
				SessionManager.getInstance().manageSystemExit(1);
			}//if

			String vXslInput = aFoPath;
			String vRtfOutput = aRTFFilePath;
			LogManager.logSYSOUT("Sto creando gli oggetti di input e output...");
			InputSource vInput = new InputSource(vXslInput);
			vInput.setEncoding(MainApplication.ENCODING);// FONDAMENTALE x evitare errori
			Writer vOutput = new BufferedWriter(new FileWriter(vRtfOutput));

			// forzo il percorso delle immagini
			String vImgDir = FileUtility.getFile(vXslInput).getCanonicalFile().getParent();
			LogManager.logSYSOUT("Setto user.dir con vImgDir= " + vImgDir);
			setUserDir(vImgDir);

			LogManager.error("Sto convertendo XSL:FO file '" + vXslInput + "' in RTF output '" + vRtfOutput + "'...");

			IConverterOption vOpt = Converter.createConverterOption();
			vOpt.getLog();
			new Converter(vInput, vOutput, vOpt);

			vOutput.close();
			LogManager.error("Fatto, ho scritto RTF output '" + vRtfOutput + "'.");
			vOutFile = FileUtility.getFile(vRtfOutput);
		} catch (java.io.IOException ex) {
			LogManager.error(ex);
			JOptionPane.showMessageDialog(
				null,
				"Errore nella creazione del file RTF.\nAssicurarsi che il file non sia aperto",
				"RTF Module",
				JOptionPane.QUESTION_MESSAGE);
			vOutFile = null;
		} catch (Exception e) {
			LogManager.error(e);
			vOutFile = null;
		}//catch

		LogManager.logSYSOUT("Risetto user.dir con userDir= " + vUserDir);
		setUserDir(vUserDir);
		return vOutFile;
	}//buildRTF


	/**
	 * Converte il xsl-fo prodotto dal modulo pdf in formato RTF.
	 * @param aFoStringReader Lo stream del file FO da convertire.
	 * @param aRTFFilePath Il percorso al quale scrivere il file RTF.
	 * @return Il file RTF generato, nullo in caso si sia verificato un errore.
	 */
	public static File buildRTF(StringReader aFoStringReader, String aRTFFilePath, boolean aShow) {
		File vOutFile = null;
		String vUserDir = SystemUtils.USER_DIR;
		try {
			LogManager.logSYSOUT(JForVersionInfo.getLongVersionInfo());
			if (aFoStringReader == null || aRTFFilePath == null) {
				LogManager.error("Usage: CmdLineConverter <xsl:fo input file> <rtf output file>");
				SessionManager.getInstance().manageSystemExit(1);
			}//if
			String vRtfOutput = aRTFFilePath;
			LogManager.logSYSOUT("Creating input and output objects...");
			InputSource vInput = new InputSource(aFoStringReader);
			vInput.setEncoding(MainApplication.ENCODING);
			Writer vOutput = new BufferedWriter(new FileWriter(vRtfOutput));

			// forzo il percorso delle immagini
			String vImgDir = FileUtility.getFile(aRTFFilePath).getCanonicalFile().getParent();
			// A reader has no folder of its own, so the folder of the RTF destination becomes
			// user.dir for the conversion.
			LogManager.logSYSOUT("Setto user.dir con vImgDir= " + vImgDir);
			setUserDir(vImgDir);

			LogManager.logSYSOUT("Sto convertendo XSL:FO file in RTF output '" + vRtfOutput + "'...");
			IConverterOption vOpt = Converter.createConverterOption();
			vOpt.getLog();
			LogManager.logSYSOUT("input encoding= "+vInput.getEncoding());
			new Converter(vInput, vOutput, vOpt);
			vOutput.close();

			LogManager.logSYSOUT("Fatto, ho scritto RTF output '" + vRtfOutput + "'.");
			vOutFile = FileUtility.getFile(vRtfOutput);
		} catch (java.io.IOException ex) {
			LogManager.error(ex);
			JOptionPane.showMessageDialog(
				null,
				"Errore nella creazione del file RTF.\nAssicurarsi che il file non sia aperto",
				"RTF Module",
				JOptionPane.QUESTION_MESSAGE);
			vOutFile = null;
		} catch (Exception e) {
			LogManager.error(e);
			vOutFile = null;
		}//catch
		LogManager.logSYSOUT("Risetto user.dir con userDir= " + vUserDir);
		setUserDir(vUserDir);
		return vOutFile;
	}//buildRTF

	/**
	 * Modifica lo UserDir.
	 * @param dir
	 */
	private static void setUserDir(String dir) {
		// A null folder leaves user.dir unchanged; this is what happens when getParent() finds no
		// parent.
		if (dir == null) {
			LogManager.logSYSOUT("relative image path is not supported");
			return;// relative image path is not supported
		}//if
		// The properties object is the system's own, so the change applies to the whole JVM.
		Properties p = System.getProperties();
		p.put("user.dir", dir);
		System.setProperties(p);
	}//setUserDir


	/**
	 * Ridefinisce con i valori di base le impostazioni di
	 * configurazione di default.
	 */
	public static void loadDefaultConfiguration() {
		BASE_IMG_DIR = "LOOCUP_IMG/";
		BASE_XSL_DIR = "LOOCUP_XML/XSL/";
		BASE_OUTPUT_DIR = (FileUtility.getLoocupTempFolder(MainGuiFrame.getServerSessionID(),"FRM"+File.separator+MainGuiFrame.getDescAmbiente()+File.separator+MainGuiFrame.getUser()+File.separator)).getAbsolutePath();
		BASE_TMP_DIR = FileUtility.getLoocupTempFolderPath(MainGuiFrame.getServerSessionID(),"FRM")+File.separator;
	}//loadDefaultConfiguration

	/** Indica se la configurazione del modulo è già stata caricata. */
	public static boolean IS_INITIALIZED = false;

	/**
	 * Carica la configurazione dall'apposito file.
	 *
	 */
	public static void initConfiguration() {
		long vStartTime = System.currentTimeMillis();
		// The configuration is loaded once per JVM. Later calls, made from every constructor,
		// return at once.
		if (IS_INITIALIZED == true) {
			long vEndTime = System.currentTimeMillis();
			return;
		}//if
		// Registrazione dei font
		String vJavaVmVersion = System.getProperty("java.vm.version");
		// On 1.5 and 1.6 VMs, only the Windows Fonts folder is registered, found through windir
		// and then through SystemRoot. On other VMs, FontFactory searches its standard font
		// folders.
		if (StringUtility.startsWith(vJavaVmVersion, "1.5.") || StringUtility.startsWith(vJavaVmVersion, "1.6.")) {
			// Con Java 1.5 e 1.6 registro la cartella dei font di sistema
			String vWinDir = System.getenv("windir");
			if (vWinDir != null && FileUtility.fileExists(FileUtility.getFile(vWinDir))) {
				FontFactory.registerDirectory(vWinDir + File.separator + "/Fonts");
			} else {
				LogManager.logSYSOUT("Non trovata cartella di sistema tramite \"windir\", provo con \"SystemRoot\"");
				vWinDir = System.getenv("SystemRoot");
				if (vWinDir != null && FileUtility.fileExists(FileUtility.getFile(vWinDir))) {
					FontFactory.registerDirectory(vWinDir + File.separator + "/Fonts");
				} else {
					LogManager.logSYSOUT("Non trovata cartella di sistema e quindi non reperita quella dei fonts");
				}//else
			}//else
		} else {
			FontFactory.registerDirectories();
		}//else

		// Gestione fonts custom aggiuntivi gestiti
		File vCustomFontFile = FileUtility.getFile("LOOCUP_DAT/FNT");
		// Fonts under LOOCUP_DAT/FNT, relative to the working folder, are registered in addition
		// to the system fonts.
		if (FileUtility.fileExists(vCustomFontFile)) {
			LogManager.logSYSOUT("Aggiungo font Loocup Custom");
			FontFactory.registerDirectory(vCustomFontFile.getAbsolutePath());
		}//if

		// Caricamento path
		Document vConfigDoc = MainGuiFrame.CONFIG_DOCUMENT;
		if (vConfigDoc != null) {
			Element vRoot = vConfigDoc.getRootElement();
			if (vRoot != null) {
				// Both configuration sources use the Module element named UIForm. Its attributes
				// imgdir, outputdir, tmpdir and xsldir replace the defaults.
				Element vConfigElement = (Element)vConfigDoc.selectSingleNode("/Application/Module[@Name=\"UIForm\"]");
				if (vConfigElement != null) {
					BASE_IMG_DIR = vConfigElement.attributeValue("imgdir") + "/";
					// Only the configuration from MainGuiFrame adds the environment and user
					// subfolders to the output folder. The file read from CONFIG_FILE_PATH uses
					// outputdir as is.
					BASE_OUTPUT_DIR = vConfigElement.attributeValue("outputdir") +File.separator+MainGuiFrame.getDescAmbiente()+File.separator+MainGuiFrame.getUser()+ "/";
					BASE_TMP_DIR = vConfigElement.attributeValue("tmpdir") + "/";
					BASE_XSL_DIR = vConfigElement.attributeValue("xsldir") + "/";
				}//if
			} else {
				LogManager.logSYSOUT("UIForm -- Xml di configurazione di formato inaspettato, carico i valori di default.");
			}//else
		} else {
			LogManager.logSYSOUT("UIForm -- file di configurazione da MainGuiFrame non trovato, vado con il percorso di default.");
			vConfigDoc = UIXmlUtilities.buildDocumentFromXmlFile(CONFIG_FILE_PATH);
			if (vConfigDoc != null) {
				Element vRoot = vConfigDoc.getRootElement();
				if (vRoot != null) {
					Element vConfigElement = (Element)vConfigDoc.selectSingleNode("/Application/Module[@Name=\"UIForm\"]");
					if (vConfigElement != null) {
						BASE_IMG_DIR = vConfigElement.attributeValue("imgdir") + "/";
						BASE_OUTPUT_DIR = vConfigElement.attributeValue("outputdir") + "/";
						BASE_TMP_DIR = vConfigElement.attributeValue("tmpdir") + "/";
						BASE_XSL_DIR = vConfigElement.attributeValue("xsldir") + "/";
					}//if
				} else {
					LogManager.logSYSOUT("UIForm -- Xml di configurazione di formato inaspettato, carico i valori di default.");
				}//else
			} else {
				LogManager.logSYSOUT("UIForm -- file di configurazione da percorso cablato non trovato, vado con i valori di default.");
				// loadDefaultConfiguration runs only when neither source is found. A document
				// without a root element keeps the current static values.
				loadDefaultConfiguration();
			}//else
		}//else
		// The flag is set even when defaults were used, so a configuration that appears later is
		// not read again in this JVM.
		IS_INITIALIZED = true;
		long vEndTime = System.currentTimeMillis();
	}//initConfiguration


	/**
	 * Restituisce la sottoversione del modulo incaricato di generare i file pdf.
	 * @return La versione.
	 */
	public String getModuleSubVersion() {
		return UIDocGenerator.getModuleSubVersion();
	}//getModuleSubVersion


	//*****************************************************************************
	//PDF METHODS
	//*****************************************************************************
	/**
	 * Restituisce uno stream pdf protetto da password,
	 * partendo sempre da uno della stessa tipologia.
	 * @param aInputArray
	 * @param aUserPwd
	 * @param aOwnerPwd
	 * @return
	 */
	public static ByteArrayOutputStream encryptPDF(byte[] aInputArray, String aUserPwd, String aOwnerPwd) {
		// Contruisco l'oggetto pfd sorgente
		PdfReader vPDFReader;
		try {
			vPDFReader = new PdfReader(aInputArray);
			int n = vPDFReader.getNumberOfPages();
			// The new document starts with the size of page 1. Each page then sets its own size
			// before newPage, so mixed page sizes are kept.
			com.lowagie.text.Document vPdfDocument = new com.lowagie.text.Document(vPDFReader.getPageSizeWithRotation(1));
			// Stream d'uscita
			ByteArrayOutputStream vReturnedSteam = new ByteArrayOutputStream();
			// Uno stream writer che mi serve
			PdfWriter vPDFWriter = PdfWriter.getInstance(vPdfDocument, vReturnedSteam);
			// imposto la password
			vPDFWriter.setEncryption(aUserPwd.getBytes(), aOwnerPwd.getBytes(), 5, false);
			// Apro il documento
			vPdfDocument.open();
			PdfContentByte cb = vPDFWriter.getDirectContent();
			// iText page numbers start at 1, hence the increment before use: pages 1 to n are
			// copied. A reader with no pages gives an empty document.
			for (int i = 0; i < n; ) {
				i++;
				vPdfDocument.setPageSize(vPDFReader.getPageSizeWithRotation(i));
				vPdfDocument.newPage();
				PdfImportedPage vPdfPage = vPDFWriter.getImportedPage(vPDFReader, i);
				int rotation = vPDFReader.getPageRotation(i);
				// For pages turned 90 or 270 degrees, the matrix maps (x, y) to (y, H - x), where
				// H is the height of the rotated page. This turns the imported content a quarter
				// turn so it fits the swapped width and height.
				if (rotation == 90 || rotation == 270) {
					cb.addTemplate( vPdfPage, 0, -1f, 1f, 0, 0, vPDFReader.getPageSizeWithRotation(i).getHeight() );//Apply a matrix to the template
				} else {
					cb.addTemplate( vPdfPage, 1f, 0, 0, 1f, 0, 0 );
				}//else
			}//for
			// Chiudo il documento
			vPdfDocument.close();
			return vReturnedSteam;
		} catch (Exception e) {
			// Any failure gives an empty stream rather than null, so callers that write it out
			// produce an empty file.
			LogManager.error(e.getClass().getName() + ": " + e.getMessage());
		}//catch
		return new ByteArrayOutputStream();
	}//encryptPDF


	// *******************************************************************************
	// XML METHODS
	// *******************************************************************************

	/**
	 * Elabora il frammento di tag xml che rappresenta un testo formattato
	 * e restituisce il testo trasformato in xsl-fo.
	 * @param aBaseDir Directory base di lavoro.
	 * @param aElement Documento xml contenente il paragrafo da elaborare.
	 * @return L'elemento xml, aggiunto d'attributi relativi alla formattazione.
	 */
	public static Element elaborateXml(String aBaseDir, Element aElement) {
		return elaborateXml(aBaseDir, aElement, null, null, null, null, false);
	}//elaborateXml

	/**
	 * Elabora il frammento di tag xml che rappresenta un testo formattato
	 * e restituisce il testo trasformato in xsl-fo.
	 * @param aBaseDir Directory base di lavoro.
	 * @param aElement Documento xml contenente il paragrafo da elaborare.
	 * @param aLangFolder Sottocartella relativa alla lingua.
	 * @param aImagePath Path alla cartella delle immagini.
	 * @param aDefaultImage Path completo dell'immagine di default da usare qualora nessuna di quelle richieste sia stata trovata.
	 * @param aImageDirectoryStruct La struttura stessa di media library ("ALL" -> LOOCUP/LOOCUP_ALL).
	 * @param aIsOnWeb Indica se l'elaborazione avviene a fini di visualizzazione web o meno.
	 * @return L'elemento xml, aggiunto d'attributi relativi alla formattazione.
	 */
	public static Element elaborateXml(String aBaseDir, Element aElement, String aLangFolder, String aImagePath, String aDefaultImage, String aImageDirectoryStruct, boolean aIsOnWeb) {
		// Prima inizio a cercare e sostituire eventuali elementi Dati da esplodere
		aElement = recursiveElementExplosion(aElement);
		// Only direct children are visited here; deeper levels are handled by the recursive call
		// at the end of each element branch. Dati expansion runs first, so the fetched data are
		// processed as well.
		Iterator vIter = aElement.nodeIterator();
		for (Iterator i = vIter; i.hasNext(); ) {
			Node vNode = (Node)i.next();
			if (vNode instanceof Element) {
				Element vEl = (Element)vNode;
				String vQualifiedName = vEl.getQualifiedName();
				if (vQualifiedName.equalsIgnoreCase("LST-ELM") || vQualifiedName.equalsIgnoreCase("LST_ELM")) {
					Attribute vAttr = vEl.attribute("ImagePath");
					if (vAttr != null) {
						if (vAttr.getValue() != null) {
							String vValue = vAttr.getValue();
							// Only values written as "[code]" are resolved, with the brackets
							// stripped: "[A-B-C]" looks up code "A-B-C". Values without brackets
							// are left as given.
							if (vValue.startsWith("[") && vValue.endsWith("]")) {
								String vNewUrl = getImagePath(aBaseDir, vValue.substring(1, vValue.length() -1), aLangFolder, aImagePath, aDefaultImage, aImageDirectoryStruct, aIsOnWeb);
								vAttr.setValue(vNewUrl);
							}//if
						}//if
					}//if
				} else if (vQualifiedName.equalsIgnoreCase("SK")) {
					Attribute vAttr = vEl.attribute("MainImagePath");
					if (vAttr != null && vAttr.getValue() != null) {
						String vValue = vAttr.getValue();
						if (vValue.startsWith("[") && vValue.endsWith("]")) {
							String vNewUrl = getImagePath(aBaseDir, vValue.substring(1, vValue.length() -1), aLangFolder, aImagePath, aDefaultImage, aImageDirectoryStruct, aIsOnWeb);
							vAttr.setValue(vNewUrl);
						}//if
					}//if
				} else if (vQualifiedName.equalsIgnoreCase("IMG")) {
					Attribute vAttr = vEl.attribute("ImagePath");
					if (vAttr != null) {
						if (vAttr.getValue() != null) {
							String vValue = vAttr.getValue();
							if (vValue.startsWith("[") && vValue.endsWith("]")) {
								String vNewUrl = getImagePath(aBaseDir, vValue.substring(1, vValue.length() -1), aLangFolder, aImagePath, aDefaultImage, aImageDirectoryStruct, aIsOnWeb);
								vAttr.setValue(vNewUrl);
							}//if
						}//if
					}//if
				} else if (vQualifiedName.equalsIgnoreCase("TXT")) {
					//	Do nothing
				} else if (vQualifiedName.equalsIgnoreCase("PAR")) {
					// Riconoscimento formato monospaziato (ossia html)
					String vParStyle = vEl.attributeValue("Style", "");
					// Style is positional, one character per setting: 0 colour, 1 font type, 2
					// size, 3 font style, 4 alignment, 5 line feed, 6 image flag. A shorter string
					// keeps the defaults set here for the remaining settings. For example, a
					// three-character style sets colour, font type and size, and leaves normal,
					// normal, justify, "-" and "-". An empty Style adds no attributes at all.
					String vTextColor = "black";
					String vFontType = "";
					String vFontDim = "12pt";
					String vFontStyle = "normal";
					String vFontWeight = "normal";
					String vAlign = "justify";
					String vLineFeed = "-";
					String vIsImage = "-";
					String vText = "";
					if (vParStyle != null && !"".equalsIgnoreCase(vParStyle)) {
						// "[HTML]" is recognised in any case. The paragraph text is converted to
						// FO and replaces its first CDATA node inside a new EXT child. If the
						// conversion throws, EXT gets empty text. If there is no CDATA node,
						// nothing is added.
						if ("[HTML]".equalsIgnoreCase(vParStyle)) {
							try {
								vText = manageHTML(vEl);
							} catch (Exception ex) {
								LogManager.error(ex);
							}//catch
							// Sostituisco il nodo CDATA presente con un nuovo nodo del testo finale di tipo EXT
							vEl = replaceCDATA(vEl, vText);
						} else {
							if (vParStyle.length() > 0) {
								vTextColor = UIPdfConstants.getPdfColor(vParStyle.substring(0, 1));
							}//if
							vEl.addAttribute("color", vTextColor);
							if (vParStyle.length() > 1) {
								vFontType = UIPdfConstants.getPdfFontType(vParStyle.substring(1, 2));
							}//if
							vEl.addAttribute("font-type", vFontType);
							if (vParStyle.length() > 2) {
								vFontDim = UIPdfConstants.getPdfSize(vParStyle.substring(2, 3));
							}//if
							vEl.addAttribute("font-size", vFontDim);
							if (vParStyle.length() > 3) {
								vFontStyle = UIPdfConstants.getPdfFontStyle(vParStyle.substring(3, 4));
								// XSL-FO keeps slant and weight in separate attributes, so the
								// combined value is split into italic plus bold.
								if (vFontStyle.equalsIgnoreCase("bold-italic")) {//PATCH
									vFontStyle = "italic";
									vFontWeight = "bold";
								}//if
							}//if
							vEl.addAttribute("font-style", vFontStyle);
							vEl.addAttribute("font-weight", vFontWeight);
							if (vParStyle.length() > 4) {
								vAlign = UIPdfConstants.getPdfAlign(vParStyle.substring(4, 5));
							}//if
							vEl.addAttribute("text-align", vAlign);
							if (vParStyle.length() > 5) {
								vLineFeed = vParStyle.substring(5, 6);
							}//if
							vEl.addAttribute("linefeed", vLineFeed);
							if (vParStyle.length() > 6) {
								vIsImage = vParStyle.substring(6, 7);
							}//if
							vEl.addAttribute("isimage", vIsImage);
						}//else
					}//if
				} else if (vQualifiedName.equalsIgnoreCase("TBL")) {
					vEl = elaborateTableElement(vEl);
				} else if (vQualifiedName.equalsIgnoreCase("TBL-ROW") || vQualifiedName.equalsIgnoreCase("TBL_ROW") ||
					vQualifiedName.equalsIgnoreCase("TBL-ROW-ELM") || vQualifiedName.equalsIgnoreCase("TBL_ROW_ELM")) {
					// Do nothing
				} else if (vQualifiedName.equalsIgnoreCase("LST")) {
					Attribute vAttr = vEl.attribute("ImagePath");
					if (vAttr != null) {
						if (vAttr.getValue() != null) {
							String vValue = vAttr.getValue();
							if (vValue.startsWith("[") && vValue.endsWith("]")) {
								String vNewUrl = getImagePath(aBaseDir, vValue.substring(1, vValue.length() -1), aLangFolder, aImagePath, aDefaultImage, aImageDirectoryStruct, aIsOnWeb);
								vAttr.setValue(vNewUrl);
							}//if
						}//if
					}//if
				} else if (vQualifiedName.equalsIgnoreCase("DTATBL")) {
					// tabella ritornata da una funzione
					// monto griglia e righe
					Element vTableGridEl = vEl.element("Griglia");
					// A DTATBL without both Griglia and Righe is not converted and keeps its name,
					// but it still goes through the table width step after this block.
					if (vTableGridEl != null) {
						Element vTableRowsEl = vEl.element("Righe");
						if (vTableRowsEl != null) {
							// Distacco subito gli elementi Griglia e Righe dalla struttura del Document
							// in questo modo diventano isolati e modificabili senza particolari problemi di sovrapposizioni
							vTableGridEl.detach();
							vTableRowsEl.detach();
							// Rinomino DTATBL in TBL
							vEl.setName("TBL");
							// Inizio a costruire i componenti TBL-COL partendo dagli elementi colonna
							Iterator vColIter = vTableGridEl.elementIterator("Colonna");
							int vColCounter = 0;
							for (Iterator j = vColIter; j.hasNext(); ) {
								Element vColEl = (Element)j.next();
								// Creo un elemento TBL-COL per questa colonna
								Element vNewColEl = vEl.addElement("TBL-COL");
								vNewColEl.addAttribute("Length", "[]");
								vColCounter++;
								// The column title falls back from Txt to Cod to the 1-based
								// column position, so a third column with neither attribute is
								// called "3".
								vNewColEl.addAttribute("Name", vColEl.attributeValue("Txt", vColEl.attributeValue("Cod", Integer.toString(vColCounter))));
							}//for
							// Monto gli elementi righe partendo dagli elementi riga
							Iterator vRowIter = vTableRowsEl.elementIterator("Riga");
							for (Iterator k = vRowIter; k.hasNext(); ) {
								Element vRowEl = (Element)k.next();
								// Creo un elemento TBL-ROW e assegno questa riga all'albero
								Element vNewRowEl = vEl.addElement("TBL-ROW");
								// StringTokenizer skips empty tokens, so an empty cell between two
								// pipes would vanish and shift every later cell one column left.
								// Putting a space between adjacent pipes keeps the cell: "a||c"
								// becomes "a| |c" and yields "a", " " and "c". An empty cell
								// therefore arrives as a single space, not as an empty string.
								String vRowValue = vRowEl.attributeValue("Fld", "");
								// Separo i pipe consecutivi per non perdere le celle vuote nel tokenizer
								vRowValue = StringUtility.replace(vRowValue, "||", "| |");
								// The replacement runs a second time for runs of three or more
								// pipes. If one pass consumes pairs left to right, "|||" only
								// becomes "| ||", and one empty cell would still be lost.
								vRowValue = StringUtility.replace(vRowValue, "||", "| |");
								// Suddivisione tramite pipe
								StringTokenizer vTokenizer = new StringTokenizer(vRowValue, "|");
								int vRowValueCounter = 0;
								// A row never gets more cells than there are Colonna elements;
								// extra tokens are dropped.
								while (vTokenizer.hasMoreTokens() && vRowValueCounter < vColCounter) {
									vRowValueCounter++;
									String vCellValue = vTokenizer.nextToken();
									// Assegno l'attributo Value a TBL-ROW-ELM che gestisce xml il testo
									vNewRowEl.addElement("TBL-ROW-ELM").addAttribute("Value", vCellValue);
								}//while
								// Short rows are padded with empty Value cells, so every TBL-ROW
								// ends with exactly vColCounter TBL-ROW-ELM children.
								while (vRowValueCounter < vColCounter) {
									vRowValueCounter++;
									vNewRowEl.addElement("TBL-ROW-ELM").addAttribute("Value", "");
								}//while
							}//for
						}//if
					}//if
					// Classica elaborazione standard TBL
					vEl = elaborateTableElement(vEl);
				}//else if

				// Applico ricorsione per l'elemento trovato
				elaborateXml(aBaseDir, vEl, aLangFolder, aImagePath, aDefaultImage, aImageDirectoryStruct, aIsOnWeb);
			} else if (vNode instanceof Attribute) {
				Attribute vAttr = (Attribute)vNode;
				String vName = vAttr.getName();
				if (vName.equalsIgnoreCase("ImagePath")) {
					String vValue = vAttr.getValue();
					if (vValue.startsWith("[") && vValue.endsWith("]")) {
						String vNewUrl = getImagePath(aBaseDir, vValue.substring(1, vValue.length() -1), aLangFolder, aImagePath, aDefaultImage, aImageDirectoryStruct, aIsOnWeb);
						vAttr.setValue(vNewUrl);
					}//if
				}//if
			}//else if
		}//for

		return aElement;
	}//elaborateXml


	/**
	 * Elabora l'elemento xml per la generazione di una tabella
	 * attraverso il produttore di xsl-fo.
	 * @param aEl
	 * @return
	 */
	public static Element elaborateTableElement(Element aEl) {
		// Struttura tabella compatibile
		Element vEl = aEl;
		int vColQuantity = 0;
		// Calcolo la quantita' di colonne presenti
		int vNumCol = vEl.nodeCount();
		for (int j = 0; j < vNumCol; j++) {
			Node vTblNode = vEl.node(j);
			if (vTblNode instanceof Element) {
				Element vColElement = (Element)vTblNode;
				if (vColElement.getQualifiedName().equalsIgnoreCase("TBL-COL") || vColElement.getQualifiedName().equalsIgnoreCase("TBL_COL")) {
					vColQuantity++;
				}//if
			}//if
		}//for
		// Aggiorno la larghezza delle colonne presenti in proporzione lineare
		int vNumCol1 = vEl.nodeCount();
		for (int j = 0; j < vNumCol1; j++) {
			Node vTblNode = vEl.node(j);
			if (vTblNode instanceof Element) {
				Element vColElement = (Element)vTblNode;
				if (vColElement.getQualifiedName().equalsIgnoreCase("TBL-COL") || vColElement.getQualifiedName().equalsIgnoreCase("TBL_COL")) {
					Attribute vColDepthAttr = vColElement.attribute("Length");
					if (vColDepthAttr != null) {
						if (vColDepthAttr.getValue() != null) {
							String vDepthValue = vColDepthAttr.getValue();
							if (vDepthValue != null) {
								// Integer division happens before the Float is built. With seven
								// columns, 180 / 7 gives 25, so each column gets "25.0mm" and the
								// table totals 175mm, not 180mm. vColQuantity cannot be zero here,
								// because this line only runs for a TBL-COL child that the first
								// loop already counted. Only lengths written in square brackets,
								// such as the "[]" set for DTATBL columns, are replaced; explicit
								// lengths are kept.
								if (vDepthValue.startsWith("[") && vDepthValue.endsWith("]")) {
									// Assegno la larghezza
									vColDepthAttr.setValue(new Float(180 / vColQuantity).toString() + "mm");
								}//if
							}//if
						}//if
					}//if
				}//if
			}//if
		}//for

		return vEl;
	}//elaborateTableElement


	/**
	 * Sostituisce elementi contenenti CDATA all'intero del xml
	 * con nuovi elementi di tipo EXT e la relativa stringa di testo.
	 * @param aEl
	 */
	public static Element replaceCDATA(Element aEl, String aCDataText) {
		// Only the first CDATA node is replaced. The EXT element is added at the end of the
		// children and the loop stops at once, so the iteration never reaches it.
		for (Iterator i = aEl.nodeIterator(); i.hasNext(); ) {
			Node item = (Node)i.next();
			if (item instanceof CDATA) {
				item.detach();

				Element vNested = aEl.addElement("EXT");
				vNested.addCDATA(aCDataText);
				break;
			}//if
		}//for
		return aEl;
	}//replaceCDATA


	// *******************************************************************************
	// HTML METHODS
	// *******************************************************************************
	/**
	 * Ottiene il foglio xsl-fo tramite il foglio di trasformazione specifico.
	 * @param aHTMLString
	 * @return
	 */
	public static String getFoFromHTML(String aHTMLString) {
		String vRet = "";
		try {// Uso come sorgente xslt il foglio di stile correttamente impostato
			InputStream vInStream = getXslAsResource(NAME_XSL_HTML_FILE_PROPERTY_NAME);
			TransformerFactory vFactory = TransformerFactory.newInstance();
			StreamSource vXslStream = new StreamSource(vInStream);
			Transformer vTrans = vFactory.newTransformer(vXslStream);
			StringWriter vWriter = new StringWriter();
			StreamResult vResultStream = new StreamResult(vWriter);

			// The transformer parses the HTML as XML, so bare <br> tags are closed first. Other
			// unclosed tags still make the transformation fail; the error is logged and an empty
			// string is returned.
			aHTMLString = StringUtility.replacePattern(aHTMLString, "<br>", "<br/>");

			// Trasformo in stileXSL-FO
			vTrans.transform(new StreamSource(new StringReader(aHTMLString)), vResultStream);
			vRet = vWriter.getBuffer().toString();
		} catch (TransformerConfigurationException ex) {
			LogManager.error(ex);
		} catch (TransformerException exc) {
			LogManager.error(exc);
		}//catch

		if (DEBUG) {
			// iLongTime is 0 until a module has been constructed, so debug dumps from static use
			// carry 0 in their name.
			FileUtility.writeRealAscii(vRet, BASE_OUTPUT_DIR+iLongTime+"fo_from_html.fo", false);
		}//if

		return vRet;
	}//getFoFromHTML

	
	/**
	 * Elabora il codice del frammento html contenuto nel nodo aElement
	 * producendo l'xsl fo equivalente.
	 * @param aElement
	 * @return
	 * @throws BadLocationException
	 * @throws IOException
	 */
	public static String manageHTML(Element aElement) throws BadLocationException, IOException {
		String vText = aElement.getData().toString();
		// The check is case-sensitive and looks only at the very start. A fragment that does not
		// start with "<html>" is wrapped in html and body.
		if (vText != null && !vText.startsWith("<html>")) {
			vText = "<html><body>" + vText + "</body></html>";
		}//if
		String vHTMLString = vText;
		// Ora leggo il foglio fo come stringa
		String vFoString = getFoFromHTML(vHTMLString);
		// Devo eliminare tutto tranne il contenuto del tag flow,
		// quindi mi riporto il risultato sotto forma di oggetto Dom4j
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vFoString);
		if (DEBUG) {
			UIXmlUtilities.buildXmlFileFromDocument(vDoc, UIFormModule.BASE_OUTPUT_DIR + iLongTime + ".fo", true);
		}//if

		// Gestisco quindi l'elemento (sottoalbero) del tag fo:flow
		Element vEl = (Element)vDoc.selectSingleNode("/fo:root/fo:page-sequence/fo:flow");
		// Only the content of fo:flow is kept, because the result is placed inside a paragraph.
		// Page masters and the rest of the generated document are dropped.
		String vTot = "";
		if (vEl != null) {
			for (int i = 0; i < vEl.nodeCount(); i++) {
				Node item = vEl.node(i);
				// I nodi di testo vengono racchiusi in inline
				if (item instanceof Element) {
					vTot = vTot + ((Element)item).asXML();
				} else if (item instanceof Text) {
					// Loose text is wrapped in fo:inline. Other node types, such as comments, are
					// dropped.
					vTot = vTot + "<fo:inline>" + ((Text)item).getText() + "</fo:inline>";
				}//else if
			}//for
		}//if

		return vTot;
	}//manageHTML


	// *******************************************************************************
	// XSL-FO METHODS
	// *******************************************************************************
	/**
	 * Costruisce un pdf con il foglio di stile di default.
	 * @param aXmlString
	 * @return
	 */
	public static ByteArrayOutputStream buildPDF(String aXmlString) {
		// Genera un Pdf tramite foglio xsl-fo tipo, ma senza costruirsi le OutputDir etc. del caso
		LogManager.logSYSOUT("CHIAMATO buildPDF(String aXmlString)");
		StringReader vReader = new StringReader(aXmlString);
		// Unlike the constructor, this variant reads Uiform.xslt from BASE_XSL_DIR on disk, not
		// the stylesheet found through a property.
		String vFOString = buildFO(vReader, BASE_XSL_DIR + NAME_XSL_PDF_FILE);
		LogManager.logSYSOUT("generato FO");
		StringReader vFoReader = new StringReader(vFOString);
		return buildPDF(vFoReader, false);
	}//buildPdf


	/**
	 * Produce un pdf con il foglio di stile di default nel percorso indicato.
	 * @param aXmlString
	 * @return
	 */
	public static File buildPDF(String aXmlString, String aPdfFilePath) {
		// Genera un Pdf tramite foglio xsl-fo tipo, ma senza costruirsi le OutputDir etc. del caso
		StringReader vReader = new StringReader(aXmlString);
		String vFOString = buildFO(vReader, BASE_XSL_DIR + NAME_XSL_PDF_FILE);

		StringReader vFoReader = new StringReader(vFOString);
		return buildPDF(vFoReader, aPdfFilePath, false);
	}//buildPdf


	/**
	 * Funzione di riferimento per la generazione del pdf a partire dal file xsl-fo.
	 * @param aFoPath
	 * @param aPdfFilePath
	 * @return
	 */
	public File buildPDF(String aFoPath, String aPdfFilePath, boolean aShow) {
		String vOutString = "";
		FileOutputStream vOutStream = null;
		File vOutFile = null;
		try {
			vOutFile = FileUtility.getFile(aPdfFilePath);
			Hierarchy hierarchy = Hierarchy.getDefaultHierarchy();
			PatternFormatter formatter = new PatternFormatter("UIform --- [%{priority}]: %{message}\n%{throwable}");
			LogTarget target = null;
			target = new StreamTarget(System.out, formatter);
			hierarchy.setDefaultLogTarget(target);
			Logger log = hierarchy.getLoggerFor("fop");
			log.setPriority(PRIORITY);
			vOutStream = new FileOutputStream(aPdfFilePath);
			FopFactory fopFactory = FopFactory.newInstance((FopFactoryConfig)null);
			Fop fop = fopFactory.newFop("application/postscript", vOutStream);
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			Source source = new StreamSource(new FileReader(aFoPath));
			Result result = new SAXResult(fop.getDefaultHandler());
			transformer.transform(source, result);
			vOutStream.close();
		} catch (FOPException e) {
			LogManager.error(e);
		} catch (java.io.IOException ex) {
			LogManager.error(ex);
			JOptionPane.showMessageDialog(
				null,
				"Errore nella creazione del file PDF.\nAssicurarsi che il file non sia aperto",
				"Pdf Module",
				JOptionPane.QUESTION_MESSAGE);
		} catch (TransformerConfigurationException e) {
			LogManager.error(e);
		} catch (TransformerException e) {
			LogManager.error(e);
		}//catch()

		return vOutFile;
	}//buildPDF


	/**
	 * Costruisce il pdf in uno stream a partire dall'xsl-fo.
	 * @param aFoStream
	 * @param aShow
	 * @return
	 */
	public static ByteArrayOutputStream buildPDF(StringReader aFoStream, boolean aShow) {
		LogManager.logSYSOUT("CHIAMATO buildPDF(StringReader aFoStream, boolean aShow)");
		String vOutString = "";
		// The stream is returned in every case; after a failure it may be empty.
		ByteArrayOutputStream vOutStream = new ByteArrayOutputStream();
		try {
			LogManager.logSYSOUT("Da FO-Stream a buildPDF().vOutStream ");
			Hierarchy hierarchy = Hierarchy.getDefaultHierarchy();
			PatternFormatter formatter = new PatternFormatter("UIform --- [%{priority}]: %{message}\n%{throwable}");
			LogTarget target = null;
			target = new StreamTarget(System.out, formatter);
			hierarchy.setDefaultLogTarget(target);
			Logger log = hierarchy.getLoggerFor("fop");
			log.setPriority(PRIORITY);
			FopFactory fopFactory = FopFactory.newInstance((FopFactoryConfig)null);
			Fop fop = fopFactory.newFop("application/pdf", vOutStream);
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			Source source = new StreamSource(aFoStream);
			Result result = new SAXResult(fop.getDefaultHandler());
			transformer.transform(source, result);
			vOutStream.close();
		} catch (FOPException e) {
			LogManager.error(e);
			// Genero un pdf di errore
			try {
				// On a FOP error, the fixed error page is rendered into the same stream.
				StringReader vDefaultStream = new StringReader(ERROR_FO_STRING);
				Hierarchy hierarchy = Hierarchy.getDefaultHierarchy();
				PatternFormatter formatter = new PatternFormatter("UIform --- [%{priority}]: %{message}\n%{throwable}");
				LogTarget target = null;
				target = new StreamTarget(System.out, formatter);
				hierarchy.setDefaultLogTarget(target);
				Logger log = hierarchy.getLoggerFor("fop");
				log.setPriority(PRIORITY);
				FopFactory fopFactory = FopFactory.newInstance((FopFactoryConfig)null);
				Fop fop = fopFactory.newFop("application/pdf", vOutStream);
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer transformer = transformerFactory.newTransformer();
				Source source = new StreamSource(vDefaultStream);
				Result result = new SAXResult(fop.getDefaultHandler());
				transformer.transform(source, result);
				vOutStream.close();
			} catch (FOPException exc) {
				LogManager.error(exc);
			} catch (java.io.IOException exce) {
				LogManager.error(exce);
			} catch (TransformerConfigurationException e1) {
				LogManager.error(e1);
			} catch (TransformerException e1) {
				LogManager.error(e1);
			}//catch()
		} catch (java.io.IOException ex) {
			LogManager.error(ex);
		} catch (TransformerConfigurationException e1) {
			LogManager.error(e1);
		} catch (TransformerException e1) {
			LogManager.error(e1);
		}//catch()
		return vOutStream;
	}//buildPdf


	/**
	 * Scrive nel percorso indicato il pdf prodotto dallo stream xsl-fo trasmesso.
	 * @param aFoStream
	 * @param aPdfFilePath
	 * @param aShow
	 * @return Sempre null; null anche se il file di output non può essere aperto.
	 */
	public static File buildPDF(StringReader aFoStream, String aPdfFilePath, boolean aShow) {
		String vOutString = "";
		FileOutputStream vOutStream = null;
		File vOutFile = null;
		try {
			vOutStream = new FileOutputStream(aPdfFilePath);
		} catch (Exception e) {
			// Gestito sotto tramite lo stream nullo
		}//catch
		if (vOutStream == null) {
			return null;
		}//if
		try {
			Hierarchy hierarchy = Hierarchy.getDefaultHierarchy();
			PatternFormatter formatter = new PatternFormatter("UIform --- [%{priority}]: %{message}\n%{throwable}");
			LogTarget target = null;
			target = new StreamTarget(System.out, formatter);
			hierarchy.setDefaultLogTarget(target);
			Logger log = hierarchy.getLoggerFor("fop");
			// This variant always logs FOP at DEBUG level, whatever PRIORITY holds.
			log.setPriority(Priority.DEBUG);
			FopFactory fopFactory = FopFactory.newInstance((FopFactoryConfig)null);
			Fop fop = fopFactory.newFop("application/pdf", vOutStream);
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			Source source = new StreamSource(aFoStream);
			Result result = new SAXResult(fop.getDefaultHandler());
			transformer.transform(source, result);
			vOutStream.close();
		} catch (FOPException e) {
			LogManager.error(e);
			// Genero un pdf di errore
			try {
				StringReader vDefaultStream = new StringReader(ERROR_FO_STRING);
				Hierarchy hierarchy = Hierarchy.getDefaultHierarchy();
				PatternFormatter formatter = new PatternFormatter("UIform --- [%{priority}]: %{message}\n%{throwable}");
				LogTarget target = null;
				target = new StreamTarget(System.out, formatter);
				hierarchy.setDefaultLogTarget(target);
				Logger log = hierarchy.getLoggerFor("fop");
				log.setPriority(Priority.DEBUG);
				FopFactory fopFactory = FopFactory.newInstance((FopFactoryConfig)null);
				Fop fop = fopFactory.newFop("application/pdf", vOutStream);
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer transformer = transformerFactory.newTransformer();
				Source source = new StreamSource(vDefaultStream);
				Result result = new SAXResult(fop.getDefaultHandler());
				transformer.transform(source, result);
				vOutStream.close();
			} catch (FOPException exc) {
				LogManager.error(exc);
			} catch (java.io.IOException exce) {
				LogManager.error(exce);
			} catch (TransformerConfigurationException e1) {
				LogManager.error(e1);
			} catch (TransformerException e1) {
				LogManager.error(e1);
			}//catch()
		} catch (java.io.IOException ex) {
			LogManager.error(ex);
			JOptionPane.showMessageDialog(
				null,
				"Errore nella creazione del file PDF.\nAssicurarsi che il file non sia aperto",
				"Pdf Module",
				JOptionPane.QUESTION_MESSAGE);
			vOutFile = null;
		} catch (TransformerConfigurationException e1) {
			LogManager.error(e1);
		} catch (TransformerException e1) {
			LogManager.error(e1);
		}//catch()
		return vOutFile;
	}//buildPdf


	/**
	 * Produce un pdf nello stream fornito.
	 * @param aBaseDir Percorsi vari.
	 * @param aXmlString Stringa xml dati.
	 * @return Uno stream pdf.
	 */
	public static ByteArrayOutputStream buildPDFFromDir(String aBaseDir, String aXmlString) {
		LogManager.logSYSOUT("Chiamato buildPDFFromDir(String aBaseDir, String aXmlString)");
		LogManager.logSYSOUT("aBaseDir= " + aBaseDir);
		return buildPDFFromDir(aBaseDir, BASE_OUTPUT_DIR, BASE_TMP_DIR, BASE_IMG_DIR, BASE_XSL_DIR, aXmlString, null, null, null, false);
	}//buildPDFFromDir

	/**
	 * Produce un pdf nello stream fornito.
	 * @param aBaseDir Percorsi vari.
	 * @param aBaseOutputDir Directory di base di output.
	 * @param aBaseTmpDir Directory di base temporanea.
	 * @param aBaseImgDir Directory cartella immagini.
	 * @param aBaseXslDir Directory fogli di stile.
	 * @param aXmlString Stringa xml dati.
	 * @param aLangFolder Sottocartella relativa alla lingua.
	 * @param aDefaultImage Path completo dell'immagine di default da usare qualora nessuna di quelle richieste sia stata trovata.
	 * @param aImageDirectoryStruct La struttura stessa di media library ("ALL" -> LOOCUP/LOOCUP_ALL).
	 * @param aIsOnWeb Indica se l'elaborazione avviene a fini di visualizzazione web o meno.
	 * @return Uno stream pdf.
	 */
	public static ByteArrayOutputStream buildPDFFromDir(String aBaseDir, String aBaseOutputDir, String aBaseTmpDir, String aBaseImgDir, String aBaseXslDir, String aXmlString, String aLangFolder, String aDefaultImage, String aImageDirectoryStruct, boolean aIsOnWeb) {
		// Genera un Pdf tramite foglio xsl-fo tipo, ma senza costruirsi le OutputDir etc. del caso
		LogManager.logSYSOUT("Chiamato buildPDFFromDir(String aBaseDir, String aXmlString)");
		LogManager.logSYSOUT("aBaseDir= " + aBaseDir);

		File vOutputDir = FileUtility.getFile(aBaseDir);
		try {
			// Each folder is resolved under aBaseDir and created with mkdir, one level only. If
			// resolving throws, the error is logged and the base folder itself is kept.
			vOutputDir = FileUtility.getFile(aBaseDir, aBaseOutputDir);
			if (!FileUtility.fileExists(vOutputDir)) {
				vOutputDir.mkdir();
			}//if
		} catch (Exception ex) {
			LogManager.error(ex);
		}//catch

		File vTmpDir = FileUtility.getFile(aBaseDir);
		try {
			vTmpDir = FileUtility.getFile(aBaseDir, aBaseTmpDir);
			if (!FileUtility.fileExists(vTmpDir)) {
				vTmpDir.mkdir();
			}//if
		} catch (Exception ex) {
			LogManager.error(ex);
		}//catch

		File vImgDir = FileUtility.getFile(aBaseDir);
		try {
			vImgDir = FileUtility.getFile(aBaseDir, aBaseImgDir);
			if (!FileUtility.fileExists(vImgDir)) {
				vImgDir.mkdir();
			}//if
		} catch (Exception ex) {
			LogManager.error(ex);
		}//catch

		File vXslDir = FileUtility.getFile(aBaseDir);
		try {
			vXslDir = FileUtility.getFile(aBaseDir, aBaseXslDir);
			if (!FileUtility.fileExists(vXslDir)) {
				vXslDir.mkdir();
			}//if
		} catch (Exception ex) {
			LogManager.error(ex);
		}//catch

		Document vDocument = UIXmlUtilities.buildDocumentFromXmlString(aXmlString);
		// elaborateXml edits the root in place, so serialising vDocument below includes its
		// changes.
		String vXmlString = elaborateXml(aBaseDir, vDocument.getRootElement(), aLangFolder, aBaseImgDir, aDefaultImage, aImageDirectoryStruct, aIsOnWeb).asXML();

		// leggo il foglio fo
		File vXslFile = FileUtility.getFile(vXslDir.getAbsolutePath() + File.separator + NAME_XSL_PDF_FILE);
		// The stylesheet is always Uiform.xslt from the XSL folder under aBaseDir.
		String vXslFilePath = vXslFile.getAbsolutePath();

		// Genera un pdf contenuto nello stream
		StringReader vReader = new StringReader(vDocument.asXML());
		String vFOString = buildFO(vReader, vXslFilePath);

		StringReader vFoReader = new StringReader(vFOString);
		return buildPDF(vFoReader, false);
	}//buildPdfFromDir


	/**
	 * Genera un xml fo nella stringa.
	 * @param aXmlStreamSource Lo stream del file xml di partenza.
	 * @param aXslInputStream Il foglio di trasformazione xsl passato come stream.
	 * @return La stringa FO.
	 */
	public static String buildFO(StringReader aXmlStreamSource, InputStream aXslInputStream) {
		// Genera un XML-FO in una stringa data una stringa nel formato xml
		String vFoString = "";
		// Null inputs give an empty string, not ERROR_FO_STRING; only transformation errors give
		// the error page.
		if (aXslInputStream == null || aXmlStreamSource == null) {
			return vFoString;
		}//if
		StringWriter vWriter = new StringWriter();
		StreamResult vResultingFoStream = new StreamResult(vWriter);
		try {
			TransformerFactory vFactory = TransformerFactory.newInstance();
			Transformer vTrans = vFactory.newTransformer(new StreamSource(aXslInputStream));
			// Uso come sorgente l'xml che ho creato filtrato da xmlservice
			StreamSource vSourceStream = new StreamSource(aXmlStreamSource);
			vTrans.transform(vSourceStream, vResultingFoStream);
			vFoString = vResultingFoStream.getWriter().toString();// dalla stringa del buffer della classe
		} catch (TransformerConfigurationException ex) {
			LogManager.error(ex);
			vFoString = ERROR_FO_STRING;
		} catch (TransformerException exc) {
			LogManager.error(exc);
			vFoString = ERROR_FO_STRING;
		}//catch()

		return vFoString;
	}//buildFO


	/**
	 * Genera un xml fo.
	 * @param aXmlStreamSource Lo stream del file xml di partenza.
	 * @param aXslFilePath Il percorso al foglio di trasformazione xsl.
	 * @return La stringa FO.
	 */
	public static String buildFO(StringReader aXmlStreamSource, String aXslFilePath) {
		// Genera un XML-FO in una stringa data una stringa nel formato xml
		String vFoString = "";
		StringWriter vWriter = new StringWriter();
		StreamResult vResultingFoStream = new StreamResult(vWriter);
		try {
			TransformerFactory vFactory = TransformerFactory.newInstance();
			LogManager.logSYSOUT("Foglio di stile dal file: " + aXslFilePath);
			// A missing stylesheet file also yields the error page.
			FileReader vSourceReader = new FileReader(FileUtility.getFile(aXslFilePath));
			Transformer vTrans = vFactory.newTransformer(new StreamSource(vSourceReader));
			// Uso come sorgente l'xml che ho creato filtrato da xmlservice
			StreamSource vSourceStream = new StreamSource(aXmlStreamSource);
			vTrans.transform(vSourceStream, vResultingFoStream);
			vFoString = vResultingFoStream.getWriter().toString();// dalla stringa del buffer della classe
		} catch (TransformerConfigurationException ex) {
			LogManager.error(ex);
			vFoString = ERROR_FO_STRING;
		} catch (TransformerException exc) {
			LogManager.error(exc);
			vFoString = ERROR_FO_STRING;
		} catch (FileNotFoundException exce) {
			LogManager.error(exce);
			vFoString = ERROR_FO_STRING;
		}//catch()
		return vFoString;
	}//buildFO


	/**
	 * Produce il percorso al file fo risultante.
	 * @param aXmlFilePath
	 * @param aXslFilePath
	 * @return Percorso al nuovo file fo generato.
	 */
	public String buildFO(String aXmlFilePath, String aXslFilePath) {
		// Output goes to iFoFilePath, which is empty until the constructor's FO branch sets it.
		// Errors are only logged, and the path is returned anyway.
		String vResultPath = iFoFilePath;
		try {
			File vXslFile = FileUtility.getFile(aXslFilePath);
			TransformerFactory vFactory = TransformerFactory.newInstance();
			StreamSource vXslStream = new StreamSource(vXslFile);
			Transformer vTrans = vFactory.newTransformer(vXslStream);
			// Uso come risultato il foglio xsl-fo
			iResultStream = new StreamResult(vResultPath);
			vTrans.transform(new StreamSource(aXmlFilePath), iResultStream);
		} catch (TransformerConfigurationException ex) {
			LogManager.error(ex);
		} catch (TransformerException exc) {
			LogManager.error(exc);
		}//catch
		return vResultPath;
	}//buildFO


	// *******************************************************************************
	// MEDIA LIBRARY METHODS
	// *******************************************************************************


	/**
	 * Estrae l'url completo dell'immagine da un codice xxx-aa-bbb-cc.
	 * L'estensione preferenziale con la quale cerco l'immagine è .jpg.
	 * @param aBaseImgDir La directory di base delle immagini.
	 * @param aCode Il codice descrittivo relativo all'immagine.
	 * @return Il percorso completo all'immagine.
	 */
	public static String getImagePath(String aBaseImgDir, String aCode) {
		// Estensione preferenziale
		String vImagePath = getImagePath(aBaseImgDir, aCode, "jpg", false);
		// Se non ho trovato nessuna immagine riprovo con gif
		if (vImagePath == null) {
			// jpg is tried first; gif is tried only when the jpg search returns null.
			vImagePath = getImagePath(aBaseImgDir, aCode, "gif", true);
		}//if
		return vImagePath;
	}//getImagePath


	/**
	 * Estrae l'url completo dell'immagine da un codice xxx-aa-bbb-cc.
	 * Fuori dal web usa la ricerca locale; sul web richiede prima un'immagine jpg e poi gif.
	 * @param aBaseImgDir La directory di base delle immagini.
	 * @param aCode Il codice descrittivo relativo all'immagine.
	 * @param aLangFolder Sottocartella relativa alla lingua.
	 * @param aImagePath Path alla cartella delle immagini.
	 * @param aDefaultImage Path completo dell'immagine di default da usare qualora nessuna di quelle richieste sia stata trovata.
	 * @param aImageDirectoryStruct La struttura stessa di media library ("ALL" -> LOOCUP/LOOCUP_ALL).
	 * @param aIsOnWeb Indica se l'elaborazione avviene a fini di visualizzazione web o meno.
	 * @return Il percorso completo all'immagine.
	 */
	public static String getImagePath(String aBaseImgDir, String aCode, String aLangFolder, String aImagePath, String aDefaultImage, String aImageDirectoryStruct, boolean aIsOnWeb) {
		// Outside the web, the language, path, default image and structure arguments are ignored,
		// and the plain jpg-then-gif search is used.
		if (!aIsOnWeb) {
			return getImagePath(aBaseImgDir, aCode);
		}//if
		// Divido in sotto-codici tramite tokenizer codice immagine comprensivo dell'estensione
		StringTokenizer vTokenizer = new StringTokenizer(aCode, "-", false);
		// Monto il percorso
		String vPath = aBaseImgDir + File.separator;
		// Vettore di supporto
		Vector vTokensVect = new Vector();
		String vTok = "";
		while (vTokenizer.hasMoreTokens()) {
			vTok = vTokenizer.nextToken();
			vTokensVect.addElement(vTok);
		}//while
		// Costruisco il path
		String vDefault = "default";
		String vDefaultPath = vPath + vDefault;
		// Recupero i sotto-codici
		String vTipoImg = (vTokensVect.size() > 0 ? (String)vTokensVect.elementAt(0) : "");
		String vParamImg = (vTokensVect.size() > 1 ? (String)vTokensVect.elementAt(1) : "");
		String vCodImg = (vTokensVect.size() > 2 ? (String)vTokensVect.elementAt(2) : "");
		String vAggImg = (vTokensVect.size() > 3 ? (String)vTokensVect.elementAt(3) : "");
		// Richiesta 1: immagine jpg
		GestoreObjImage.setImageFormat(GestoreObjImage.FORMAT_JPG);
		// The image format is static state shared inside GestoreObjImage. After the gif fallback
		// below, it stays GIF for later callers.
		String vUrl = GestoreObjImage.getImgURL(vTipoImg, vParamImg, vCodImg, vAggImg, aBaseImgDir, aLangFolder, aImagePath,aDefaultImage, aImageDirectoryStruct, false);
		if (StringUtility.isNotEmpty(vUrl)) {
			return vUrl;
		}//if
		// Richiesta 2: immagine gif
		GestoreObjImage.setImageFormat(GestoreObjImage.FORMAT_GIF);
		vUrl = GestoreObjImage.getImgURL(vTipoImg, vParamImg, vCodImg, vAggImg, aBaseImgDir, aLangFolder, aImagePath,aDefaultImage, aImageDirectoryStruct, true);
		return vUrl;
	}//getImagePath


	/**
	 * Estrae l'url completo dell'immagine da un codice xxx-aa-bbb-cc.
	 * @param aBaseImgDir La directory di base delle immagini.
	 * @param aCode Il codice relativo all'immagine.
	 * @param aExt L'estensione immagine.
	 * @param aEnd Non utilizzato.
	 * @return Il percorso completo all'immagine.
	 */
	public static String getImagePath(String aBaseImgDir, String aCode, String aExt, boolean aEnd) {
		// Divido in sotto-codici tramite tokenizer
		StringTokenizer vTokenizer = new StringTokenizer(aCode, "-", false);
		// Monto il percorso
		String vPath = aBaseImgDir + File.separator;
		// Vettore di supporto
		Vector vTokensVect = new Vector();
		String vTok = "";
		while (vTokenizer.hasMoreTokens()) {
			vTok = vTokenizer.nextToken();
			vTokensVect.addElement(vTok);
		}//while
		// Costruisco il path
		String vDefault = "default." + aExt;
		String vDefaultPath = vPath + vDefault;
		// Recupero i sotto-codici
		String vTipoImg = (vTokensVect.size() > 0 ? (String)vTokensVect.elementAt(0) : "");
		String vParamImg = (vTokensVect.size() > 1 ? (String)vTokensVect.elementAt(1) : "");
		String vCodImg = (vTokensVect.size() > 2 ? (String)vTokensVect.elementAt(2) : "");
		String vAggImg = (vTokensVect.size() > 3 ? (String)vTokensVect.elementAt(3) : "");
		// The fourth argument is always an empty string, whatever the code holds.
		return TelbetixImageUtility.getImageUrl(vTipoImg, vParamImg, vCodImg, "");
	}//getImagePath


	// *******************************************************************************
	// STATIC METHODS
	// *******************************************************************************


	/**
	 * Test trasformazione da html a xsl-fo di un file scelto.
	 * @param args
	 */
	@SuppressWarnings("unused")
	public static void mainOld(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			LogManager.error(e);
		}//catch(Exception e)
		// Choose File Chooser
		String[] vExt = new String[] {"html", "htm"};
		FilteredFileChooser vChooser = new FilteredFileChooser(".", vExt);
		vChooser.showOpenDialog(null);
		File vChoosed = vChooser.getSelectedFile();
		// Choose File read
		String vRiga = "";
		String vTot = "";
		if (vChoosed == null) {
			return;
		}//if
		try {
			FileReader vReader = new FileReader(vChoosed);
			BufferedReader vBReader = new BufferedReader(vReader);
			for (vRiga = vBReader.readLine(); vRiga != null; vRiga = vBReader.readLine()) {
				vTot += vRiga + "\n";
			}//for
			vBReader.close();
		} catch (Exception ex) {
			LogManager.error(ex);
		}//catch(Exception e)
		LogManager.logSYSOUT("***********************************************");
		LogManager.logSYSOUT("Lunghezza string = " + vTot.length());
		LogManager.logSYSOUT("***********************************************");
		LogManager.logSYSOUT(vTot);
		LogManager.logSYSOUT("***********************************************");
		// Prints a column ruler, one line per position from 1 to 199: "*" at 100, "+" at 50 and
		// 150, "|" at other multiples of ten, and otherwise the last digit.
		for (int i = 1; i < 200; i++) {
			if (i % 100 == 0) {
				LogManager.logSYSOUT("*");
			} else if (i % 50 == 0) {
				LogManager.logSYSOUT("+");
			} else if (i % 10 == 0) {
				LogManager.logSYSOUT("|");
			} else {
				LogManager.logSYSOUT(String.valueOf(i).substring(String.valueOf(i).length() - 1));
			}//else
		}//for()
		LogManager.logSYSOUT("***********************************************");

		// produrre fo
		String vChoosedPath = vChoosed.getAbsolutePath();
		String vResultPath = vChoosedPath.substring(0, vChoosedPath.lastIndexOf(".")) + ".fo";

		try {
			TransformerFactory vFactory = TransformerFactory.newInstance();
			InputStream vResourceStream = getXslAsResource(NAME_XSL_HTML_FILE_PROPERTY_NAME);
			StreamSource vXslStream = new StreamSource(vResourceStream);
			Transformer vTrans = vFactory.newTransformer(vXslStream);
			StreamResult vResultStream = new StreamResult(FileUtility.getFile(vResultPath));
			vTrans.transform(new StreamSource(vChoosed), vResultStream);
		} catch (TransformerConfigurationException ex) {
			LogManager.error(ex);
		} catch (TransformerException exc) {
			LogManager.error(exc);
			// On a transform error, the input is printed from the reported column onwards.
			LogManager.logSYSOUT(vTot.substring(exc.getLocator().getColumnNumber()));
		}//catch()

		new MailManager();

		// The session ends with code 0 when the test is done.
		SessionManager.getInstance().manageSystemExit(0);
	}//main


	/**
	 * Restituisce il descrittore del foglio xsl statico relativo al codice proprietà
	 * indicando il nome di una possibile proprietà che fornisce un parametro per il
	 * foglio di stile da utilizzare (come UIFormModule.NAME_XSL_PDF_FILE).
	 * @param aResString
	 * @return
	 */
	public static InputStream getXslAsResource(String aResString) {
		// aResString is a property name, such as NAME_XSL_PDF_FILE_PROPERTY_NAME, not a file name.
		return (new GestoreXslFile()).getXslAsStream(aResString);
	}//getXslAsResource


	// *******************************************************************************
	// IMPLEMENTS METHODS UISTACKABLEOBJECT
	// *******************************************************************************
	/* (non-Javadoc)
	 * @see Telbetix.smeui.uimainmodule.UIStackableObject#getStackCode()
	 */
	public String getStackCode() {
		return null;
	}//getStackCode


	/* (non-Javadoc)
	 * @see Telbetix.smeui.uimainmodule.UIStackableObject#setStackCode(java.lang.String)
	 */
	public void setStackCode(String aStackCode) {
	}//setStackCode


	/* (non-Javadoc)
	 * @see Telbetix.smeui.uimainmodule.UIStackableObject#getObjectType()
	 */
	public String getObjectType() {
		return "UNKNOW";
	}//getObjectType


	/* (non-Javadoc)
	 * @see Telbetix.smeui.uimainmodule.UIStackableObject#getFather()
	 */
	public MainGuiFrame getFather() {
		return iFrame;
	}//getFather


	/* (non-Javadoc)
	 * @see Telbetix.smeui.uimainmodule.UIStackableObject#getFunInputStructure()
	 */
	public UIFunInputStructure getFunInputStructure() {
		return iFunInputStructure;
	}//getFunInputStructure


	/* (non-Javadoc)
	 * @see Telbetix.smeui.uimainmodule.UIStackableObject#getGuiEvent()
	 */
	public GenericGuiEvent getGuiEvent() {
		return iGuiEvent;
	}//getGuiEvent


	/* (non-Javadoc)
	 * @see Telbetix.smeui.uimainmodule.UIStackableObject#getXMLDocument()
	 */
	public Document getXMLDocument() {
		// The data are parsed again on every call and include the page-break markers added in the
		// constructor.
		return UIXmlUtilities.buildDocumentFromXmlString(iDataXml);
	}//getXMLDocument


	public File getGeneratedFile() {
		return iGeneratedFile;
	}//getGeneratedFile


	public void setGeneratedFile(File generatedFile) {
		iGeneratedFile = generatedFile;
	}//setGeneratedFile


	/**
	 * Indica se il lancio del modulo va eseguito automaticamente e senza bisogno di scomodare l'AWT-Thread.
	 * @return
	 */
	public boolean isSerialExecution() {
		return iIsSerialExecution;
	}//isSerialExecution


	/**
	 * Indica se il lancio del modulo va eseguito automaticamente e senza bisogno di scomodare l'AWT-Thread.
	 * @param aYesOrNo
	 */
	public void setSerialExecution(boolean aYesOrNo) {
		iIsSerialExecution = aYesOrNo;
	}//setSerialExecution


	/**
	 * Runs on the caller's thread when serial execution is set or the event is a flow step.
	 * Otherwise generate() runs on a new thread and work() returns at once. getGuiEvent() must not
	 * be null.
	 */
	public void work() {
		if (isSerialExecution() || getGuiEvent().isFlowStep()) {
			// Eseguo seriale
			generate();
		} else {
			// Eseguo sotto thread
			UIFormGenerationThread vThread = new UIFormGenerationThread(this);
			vThread.start();
		}//else
	}//work


	/* (non-Javadoc)
	 * @see Telbetix.smeui.uimainmodule.UIStackableObject#setGuiEvent(Telbetix.smeui.uimainmodule.events.GenericGuiEvent)
	 */
	public void setGuiEvent(GenericGuiEvent aEvent) {
		iGuiEvent = aEvent;
	}//setGuiEvent


	/**
	 * Notifica ai listener del GenericGuiEvent la terminazione del lavoro del modulo.
	 */
	public void endModuleCommunication() {
		if (iGuiEvent == null) {
			return;
		}//if
		// Each listener receives its own response document.
		ArrayList vList = iGuiEvent.getGuiEventFinishedListenerList();
		Iterator iter = vList.iterator();
		while (iter.hasNext()) {
			GuiEventFinishedListener vListener = (GuiEventFinishedListener)iter.next();
			// Without a generator or an output file, the outcome is the Wiki publication result. A
			// Wikicon run, which never has a generator, therefore reports success through this
			// branch.
			if (iGenerator == null || iGenerator.getOutputFile() == null) {
				Document vNullDoc = UIXmlUtilities.buildNullResponseAsDocument("Generazione documento", "", iFunInputStructure);
				boolean vEsito = iWikiPubblicationSuccess;
				UIXmlUtilities.setEsito(vNullDoc, vEsito);
				if (!vEsito) {
					// Se esito negativo aggiungo un messaggio informativo
					if (iGenerator == null) {
						UIXmlUtilities.addMessage(vNullDoc,
							"Generazione documento",
							"Fallita generazione file da funzione " + iFunInputStructure + " : generatore nullo (WikiCon?)",
							90, UIMessageObject.TYPE.INFORMATION);
					} else if (iGenerator.getOutputFile() == null) {
						UIXmlUtilities.addMessage(vNullDoc,
							"Generazione documento",
							"Fallita generazione file da funzione " + iFunInputStructure,
							90, UIMessageObject.TYPE.INFORMATION);
					} else {
						UIXmlUtilities.addMessage(vNullDoc,
							"Generazione documento",
							"Fallita generazione file " + iGenerator.getOutputFile().getAbsolutePath() + " da funzione " + iFunInputStructure,
							90, UIMessageObject.TYPE.INFORMATION);
					}//else
				} else {
					// Se esito positivo aggiungo un messaggio informativo
					if (iWikiPubblicationSuccess) {
						UIXmlUtilities.addMessage(vNullDoc,
							"Generazione documento",
							"Eseguita pubblicazione Wiki da funzione " + iFunInputStructure,
							30, UIMessageObject.TYPE.INFORMATION);
					} else {
						UIXmlUtilities.addMessage(vNullDoc,
							"Generazione documento",
							"Eseguita generazione file " + iGenerator.getOutputFile().getAbsolutePath() + " da funzione " + iFunInputStructure,
							30, UIMessageObject.TYPE.INFORMATION);
					}//if
				}//if
				Document vRespDoc = vNullDoc;
				String vFormattedResponse = null;
				if (vRespDoc != null) {
					vFormattedResponse = vRespDoc.asXML();
				}//if
				vListener.onFinishedGuiEvent(iGuiEvent, vFormattedResponse);
				continue;
			}//if
			// When there is an output file, only FileProducerEvent events lead to a listener call;
			// for other event types no listener is notified here. The file is added to the event
			// once for each listener.
			if (iGuiEvent instanceof FileProducerEvent) {
				((FileProducerEvent)iGuiEvent).addGeneratedFile(iGenerator.getOutputFile());
				Document vNullDoc = UIXmlUtilities.buildNullResponseAsDocument("Generazione documento", "", iFunInputStructure);
				// Success requires the file to exist on disk, or a successful Wiki publication.
				boolean vEsito = FileUtility.fileExists(iGenerator.getOutputFile()) || iWikiPubblicationSuccess;
				UIXmlUtilities.setEsito(vNullDoc, vEsito);
				if (!vEsito) {
					// Se esito negativo aggiungo un messaggio informativo
					UIXmlUtilities.addMessage(vNullDoc,
						"Generazione documento",
						"Fallita generazione file " + iGenerator.getOutputFile().getAbsolutePath() + " da funzione " + iFunInputStructure,
						90, UIMessageObject.TYPE.INFORMATION);
				} else {
					// Se esito positivo aggiungo un messaggio informativo
					UIXmlUtilities.addMessage(vNullDoc,
						"Generazione documento",
						"Eseguita generazione file " + iGenerator.getOutputFile().getAbsolutePath() + " da funzione " + iFunInputStructure,
						30, UIMessageObject.TYPE.INFORMATION);
				}//if
				Document vRespDoc = vNullDoc;
				String vFormattedResponse = null;
				if (vRespDoc != null) {
					vFormattedResponse = vRespDoc.asXML();
				}//if
				vListener.onFinishedGuiEvent(iGuiEvent, vFormattedResponse);
			}//if
		}//while
	}//endModuleCommunication


	/**
	 * Lancio del modulo.
	 */
	class UIFormGenerationThread extends Thread {
		UIFormModule iModule = null;


		public UIFormGenerationThread(UIFormModule aModule) {
			iModule = aModule;
		}//UIFormGenerationThread


		/**
		 * generate() here belongs to the enclosing module, the same object as iModule.
		 */
		public void run() {
			// eseguo la generazione
			generate();
		}//run

	}//class UIFormGenerationThread


	/* (non-Javadoc)
	 * @see Telbetix.smeui.uimainmodule.events.GuiEventFinishedListener#onFinishedGuiEvent
	 */
	public void onFinishedGuiEvent(GenericGuiEvent aFinishedEvent, String vResponse) {
		// Called when the cloned event registered in generate() finishes.
		endModuleCommunication();
	}//onFinishedGuiEvent


	public UIGeneratorInterface getGenerator() {
		return iGenerator;
	}//getGenerator

}//class UIFormModule
