package Telbetix.smeui.uireportmodule;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.dom4j.Document;
import org.dom4j.Element;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smedg.Utility;
import Telbetix.smeui.uiform.UIFormModule;
import Telbetix.smeui.uiform.UIGeneratorInterface;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.util.JRLoader;

/**
 * Generatore di report: dal documento Loocup (setup REP delle matrici) costruisce il modello del
 * report (ReportTemplate), lo compila e lo riempie con Jasper, poi esporta la stampa nel file
 * di output (PDF, HTML o XLS secondo l'estensione; .jrprint resta la stampa Jasper).
 * Tiene anche le cartelle di lavoro dei report e il loro registro.
 */
public class UIReportGenerator implements UIGeneratorInterface {

	/** Cartella dei modelli JRXML. */
	public static String REP_SRC_FOLDER = null;
	/** Cartella dei file di lavoro. */
	public static String REP_TMP_FOLDER = null;
	/** Cartella dei report prodotti. */
	public static String REP_OUT_FOLDER = null;
	/** Eseguibile dell'editor dei modelli (iReport), se configurato. */
	public static String IREPORT_EXEC_PATH = null;
	/** Controllo dei lock sui file di output (variabile FILE_LOCK_CHECKING = "1"). */
	public static boolean FILE_LOCK_CHECKING = false;

	private static final String LOG_CODE = "REP";
	/**
	 * This is shared by the whole process; each work() overwrites it with its own key.
	 */
	private static String GENERATION_KEY = newKey();

	private MainGuiFrame iMainFrame;
	private UIFunInputStructure iFunInputStructure;
	private Document iXmlDocument;
	private boolean iBatchMode;
	private boolean iSerialExecution = false;
	private boolean iWorked = false;
	private boolean iFillResult = false;
	private boolean iOpenProduced = true;
	private ReportTemplate iReportTemplate = null;
	private String iGeneratedFile = null;
	private GenericGuiEvent iGuiEvent = null;
	private String iGenerationKey = null;

	public UIReportGenerator(MainGuiFrame aMainFrame, UIFunInputStructure aFunInputStructure, Document aXmlDocument, boolean aBatchMode) {
		init();
		iMainFrame = aMainFrame;
		iFunInputStructure = aFunInputStructure;
		iXmlDocument = aXmlDocument;
		iBatchMode = aBatchMode;
		iGenerationKey = newKey();
	}

	private static synchronized String newKey() {
		// The key is a 17-digit timestamp to the millisecond plus 0 to 4 hex digits from a random
		// number from 0 to 65534.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + Integer.toHexString((int) (Math.random() * 0xFFFF));
	}

	/** Imposta le cartelle dei report non ancora impostate (sorgenti, lavoro, output). */
	public static synchronized void init() {
		// Only unset folders get a default, so values assigned before init are kept.
		if (REP_SRC_FOLDER == null) {
			REP_SRC_FOLDER = "./LOOCUP_XML/REP/";
		}
		if (REP_TMP_FOLDER == null) {
			REP_TMP_FOLDER = FileUtility.getLoocupTempFolderPath(MainGuiFrame.getServerSessionID(), "REP/");
		}
		if (REP_OUT_FOLDER == null) {
			REP_OUT_FOLDER = "./LOOCUP_OUT/REP/" + FileUtility.validateStringAsPath(MainGuiFrame.getDescAmbiente()) + "/"
					+ FileUtility.validateStringAsPath(MainGuiFrame.getUser()) + "/";
		}
		// Only the work folder is created here; export creates the output folder when it writes.
		new File(REP_TMP_FOLDER).mkdirs();
		// Read again on every call, so a changed variable applies to the next generator.
		FILE_LOCK_CHECKING = "1".equalsIgnoreCase(UIVariableManager.getVarValue("FILE_LOCK_CHECKING"));
	}

	/** Chiave della generazione in corso, che rende unici i nomi dei file di lavoro. */
	public static String getGenerationKey() {
		return GENERATION_KEY;
	}

	public static String getLogCode() {
		return LOG_CODE;
	}

	/** Registra aText; aShow lo scrive anche in console. */
	public static void log(boolean aShow, String aText) {
		LogManager.log(LOG_CODE, LogManager.T_INFO, aText);
		if (aShow || MainApplication.DEBUG) {
			LogManager.logSYSOUT("REP: " + aText);
		}
	}

	/**
	 * Same as log(boolean, String) with the arguments swapped.
	 */
	public static void log(String aText, boolean aShow) {
		log(aShow, aText);
	}

	/** true se nella cartella si possono creare file. */
	public static boolean canWriteDir(File aDir) {
		if (aDir == null || !aDir.isDirectory()) {
			return false;
		}
		try {
			// Writability is checked by really creating and deleting a file.
			File vTest = File.createTempFile("wrt", ".tmp", aDir);
			vTest.delete();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Esporta la stampa Jasper aJRPrintPath in PDF (aType 0) o HTML (aType 1) accanto ad essa e
	 * restituisce il percorso del file prodotto, null in caso di errore.
	 */
	public static String createFile(String aJRPrintPath, int aType) {
		try {
			JasperPrint vPrint = (JasperPrint) JRLoader.loadObject(aJRPrintPath);
			// ".jrprint" (8 characters, any case) is replaced by the new extension, e.g. r.JRPRINT
			// gives r.pdf. Any other path keeps its extension and gets one more, e.g. r.dat gives
			// r.dat.pdf.
			String vBase = aJRPrintPath.toLowerCase().endsWith(".jrprint") ? aJRPrintPath.substring(0, aJRPrintPath.length() - 8) : aJRPrintPath;
			// Any aType other than 1 gives PDF.
			String vOut = vBase + (aType == 1 ? ".html" : ".pdf");
			export(vPrint, vOut);
			return vOut;
		} catch (Exception e) {
			LogManager.error(e);
			log("Conversione di " + aJRPrintPath + " fallita: " + e, false);
			return null;
		}
	}

	/** Scrive la stampa nel formato dell'estensione di aOutputPath (pdf, html, xls, jrprint). */
	private static void export(JasperPrint aPrint, String aOutputPath) throws JRException {
		File vOut = new File(aOutputPath);
		if (vOut.getParentFile() != null) {
			vOut.getParentFile().mkdirs();
		}
		String vLower = aOutputPath.toLowerCase();
		// An extension that matches none of these is written as PDF.
		if (vLower.endsWith(".html") || vLower.endsWith(".htm")) {
			JasperExportManager.exportReportToHtmlFile(aPrint, aOutputPath);
		} else if (vLower.endsWith(".xls")) {
			JRXlsExporter vExporter = new JRXlsExporter();
			vExporter.setParameter(JRExporterParameter.JASPER_PRINT, aPrint);
			vExporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, aOutputPath);
			vExporter.exportReport();
		} else if (vLower.endsWith(".jrprint")) {
			net.sf.jasperreports.engine.util.JRSaver.saveObject(aPrint, aOutputPath);
		} else {
			JasperExportManager.exportReportToPdfFile(aPrint, aOutputPath);
		}
	}

	public void setGuiEvent(GenericGuiEvent aEvent) {
		iGuiEvent = aEvent;
	}

	public GenericGuiEvent getGuiEvent() {
		return iGuiEvent;
	}

	public boolean isSerialExecution() {
		return iSerialExecution;
	}

	public void setSerialExecution(boolean aSerialExecution) {
		iSerialExecution = aSerialExecution;
	}

	/** Costruisce, compila, riempie ed esporta il report (una volta sola). */
	public synchronized void work() {
		// iWorked is set before any step, so a failed generation is not tried again; the getters
		// below call work() and only read its result.
		if (iWorked) {
			return;
		}
		iWorked = true;
		String vFunction = iFunInputStructure != null ? iFunInputStructure.toString() : "";
		// The static key becomes this generation's key before the template builds its working
		// files.
		GENERATION_KEY = iGenerationKey;
		iReportTemplate = new ReportTemplate("REP_" + iGenerationKey, vFunction, iXmlDocument, null, iMainFrame, null, iBatchMode, false);
		if (!iReportTemplate.isProcessOK()) {
			log("Report non costruito: " + iReportTemplate.getErrorStatus(), true);
			return;
		}
		if (!iReportTemplate.compile()) {
			log("Report non compilato", true);
			return;
		}
		iFillResult = iReportTemplate.fill();
		if (!iFillResult) {
			return;
		}
		iOpenProduced = iReportTemplate.isOpenProducedDoc();
		String vOut = iReportTemplate.getOutputFile();
		if (vOut == null || vOut.length() == 0) {
			// Without an output file in the setup, the report goes to REP_OUT_FOLDER as <report
			// code>.pdf.
			vOut = REP_OUT_FOLDER + iReportTemplate.getReportCode() + ".pdf";
		}
		try {
			JasperPrint vPrint = (JasperPrint) JRLoader.loadObject(iReportTemplate.getReportFile());
			export(vPrint, vOut);
			if (vOut.toLowerCase().endsWith(".pdf")) {
				// Cover, back and password apply only to PDF output.
				finishPdf(new File(vOut));
			}
			iGeneratedFile = new File(vOut).getAbsolutePath();
			if (iFunInputStructure != null) {
				iFunInputStructure.setNotify(iGeneratedFile);
			}
		} catch (JRException e) {
			LogManager.error(e);
			log("Esportazione del report fallita: " + e.getMessage(), true);
		}
	}

	/**
	 * Completa il PDF del report come chiede il setup: copertina (CoverPath, o elemento Cover dei
	 * dati) e retro attorno alle pagine se Copertina non e' No, protezione con la Password e cancellazione all'uscita (Temp).
	 */
	private void finishPdf(File aPdf) {
		try {
			if (iReportTemplate.isCovered()) {
				// una copertina gia' pronta (CoverPath del setup) vale piu' di quella costruita dai dati
				String vCoverPath = iReportTemplate.getCoverPath();
				String vCover = vCoverPath != null && new File(vCoverPath).isFile() ? vCoverPath : iReportTemplate.prepareCover();
				String vBack = iReportTemplate.prepareBack();
				if (vCover != null || vBack != null) {
					// The parts are joined into a .tmp file. The report is replaced only if
					// joining returned a result and the original could be deleted.
					File vTmp = new File(aPdf.getAbsolutePath() + ".tmp");
					ArrayList<String> vParts = new ArrayList<String>();
					if (vCover != null) {
						vParts.add(vCover);
					}
					vParts.add(aPdf.getAbsolutePath());
					if (vBack != null) {
						vParts.add(vBack);
					}
					if (Utility.simpleConcatenate(vParts.toArray(new String[vParts.size()]), vTmp.getAbsolutePath()) != null && aPdf.delete()) {
						vTmp.renameTo(aPdf);
					}
				}
			}
		} catch (Exception e) {
			LogManager.error(e);
			log("Copertina del report non aggiunta: " + e, false);
		}
		// Protection runs after the cover step, so the cover and back pages are encrypted with the
		// report.
		try {
			String vPassword = iReportTemplate.getPassword();
			// "*BLANKS", like a blank password, means no protection.
			if (vPassword != null && vPassword.trim().length() > 0 && !"*BLANKS".equalsIgnoreCase(vPassword)) {
				byte[] vEncrypted = UIFormModule.encryptPDF(Files.readAllBytes(aPdf.toPath()), vPassword, vPassword).toByteArray();
				// An empty encryption result leaves the unprotected file in place.
				if (vEncrypted.length > 0) {
					Files.write(aPdf.toPath(), vEncrypted);
				}
			}
		} catch (Exception e) {
			LogManager.error(e);
			log("Protezione del report non applicata: " + e, false);
		}
		// Deletion on exit is set last, after every step has written the final file.
		if (iReportTemplate.getGeneratedDeleteOnExit() == ReportTemplate.DELETE_ON_EXIT) {
			aPdf.deleteOnExit();
		}
	}

	public void run() {
		work();
	}

	public boolean isFillResult() {
		return iFillResult;
	}

	public ReportTemplate getReportTemplate() {
		return iReportTemplate;
	}

	/** Percorso del file prodotto (genera il report se non e' ancora stato fatto), null se non c'e'. */
	public String getGeneratedFile() {
		work();
		return iGeneratedFile;
	}

	public File getOutputFile() {
		String vFile = getGeneratedFile();
		return vFile != null ? new File(vFile) : null;
	}

	/** Modulo di visualizzazione del report generato. */
	public UIReportViewerModule getModule() {
		work();
		// null when filling failed or the template was not built.
		return iReportTemplate != null && iFillResult ? new UIReportViewerModule(iMainFrame, iFunInputStructure, iReportTemplate) : null;
	}

	public boolean isOpenProduced() {
		return iOpenProduced;
	}

	public void setOpenProduced(boolean aFlag) {
		iOpenProduced = aFlag;
		if (iReportTemplate != null) {
			iReportTemplate.setOpenProducedDoc(aFlag);
		}
	}

	public boolean isNewSetup() {
		return iReportTemplate == null || iReportTemplate.isNewSetup();
	}

	/** Il setup del report generato. */
	public Element manageSetup(MainGuiFrame aMainGuiFrame, Document aDocument) {
		return iReportTemplate != null ? iReportTemplate.getReportSetupElement() : null;
	}
}
