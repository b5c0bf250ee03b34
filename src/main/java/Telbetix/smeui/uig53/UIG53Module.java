package Telbetix.smeui.uig53;

import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uiform.UIGeneratorInterface;
import Telbetix.smeui.uiform.XnfPDFGenerator;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.FileProducerEvent;
import Telbetix.smeui.uimainmodule.events.GuiEventFinishedListener;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;
import java.io.StringReader;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Generatore G53 (componente G53): il Contenuto della risposta e' uno script di stampa (righe PAG,
 * NPG, TXT, BOX, ...) che work() impagina in un PDF, il file prodotto. Scrive anche i dati di
 * layout: una griglia con una riga per operazione dello script (operazione, x, y, dimensione del
 * carattere in punti, testo). Il file prodotto si apre al termine se richiesto (o con P(Opn(Yes))).
 */
public class UIG53Module extends AbstractModulePanel implements UIGeneratorInterface {

	private static final long serialVersionUID = 1L;

	private String iServerSessionID = null;
	private boolean iOpenProduced = false;
	private boolean iNotify = true;
	/**
	 * True by default: run() executes in the caller's thread.
	 */
	private boolean iSerialExecution = true;
	private File iLayoutDataFile = null;
	private File iOutputFile = null;

	/**
	 * @param aOpenProduced apre il file prodotto al termine
	 * @param aNotify avvisa gli ascoltatori dell'evento al termine
	 */
	public UIG53Module(MainGuiFrame aMainFrame, UIFunInputStructure aFunInputStructure, String aServerSessionID, Document aXmlDocument,
			boolean aOpenProduced, boolean aNotify) {
		super(aMainFrame, aFunInputStructure, aXmlDocument);
		iServerSessionID = aServerSessionID;
		iXMLDocument = aXmlDocument;
		iOpenProduced = aOpenProduced;
		iNotify = aNotify;
	}

	public UIG53Module(MainGuiFrame aMainFrame, UIFunInputStructure aFunInputStructure, Document aXmlDocument, boolean aOpenProduced, boolean aNotify) {
		this(aMainFrame, aFunInputStructure, MainGuiFrame.getServerSessionID(), aXmlDocument, aOpenProduced, aNotify);
	}

	/**
	 * true (di base): la generazione avviene nel thread del chiamante, che al ritorno da work()
	 * trova i file prodotti; false: in un thread proprio.
	 */
	public void setSerialExecution(boolean aSerialExecution) {
		iSerialExecution = aSerialExecution;
	}

	public void work() {
		if (iSerialExecution) {
			run();
		} else {
			// In a thread of its own the files are not ready when work() returns. Callers must
			// wait for the finished listeners instead.
			new Thread(this::run, "G53").start();
		}
	}

	@Override
	public void run() {
		// Without a document, the XML is fetched for the function input. If neither exists,
		// nothing is produced, but listeners are still notified.
		if (iXMLDocument == null && getFunInputStructure() != null) {
			iXMLDocument = UIXmlUtilities.buildDocumentFromXmlString(UIXmlProvider.readXml(getFunInputStructure()));
		}
		String vScript = iXMLDocument != null ? UIXmlUtilities.getContenutoFromDocument(iXMLDocument) : null;
		if (StringUtility.isNotEmptyString(vScript)) {
			// The PDF and the layout XML share one base name, so the two files of a run can be
			// paired.
			String vName = "G53_" + System.currentTimeMillis();
			iOutputFile = FileUtility.createTempFile(iServerSessionID, "G53", vName + ".pdf");
			new XnfPDFGenerator().pdfIt(vScript, iOutputFile);
			// The PDF is registered with the event only when the event collects generated files.
			if (iGuiEvent instanceof FileProducerEvent) {
				((FileProducerEvent) iGuiEvent).addGeneratedFile(iOutputFile);
			}
			iLayoutDataFile = FileUtility.createTempFile(iServerSessionID, "G53", vName + ".xml");
			String vFun = getFunInputStructure() != null ? getFunInputStructure().toString() : "";
			UIXmlUtilities.buildXmlFileFromDocument(UIXmlUtilities.buildDocumentFromXmlString(getLayoutData(vScript).getXml("Dati di layout",
					vFun, "G53", "Layout")), iLayoutDataFile);
			LogManager.log(getLogCode(), LogManager.T_INFO, "Documento " + iOutputFile.getAbsolutePath() + ", dati di layout in " + iLayoutDataFile.getAbsolutePath());
		}
		// The file opens when asked through the flag or through parameter Opn with value Yes
		// (case-insensitive). It never opens when no PDF was produced.
		if ((iOpenProduced || (getFunInputStructure() != null && "Yes".equalsIgnoreCase(getFunInputStructure().getParamValue("Opn"))))
				&& iOutputFile != null) {
			FileOpener.openFile(iOutputFile);
		}
		if (iNotify && iGuiEvent != null) {
			// Listeners get "*NONE" when no PDF was produced. They get null when the response
			// document for the path cannot be built.
			String vResponse = "*NONE";
			if (iOutputFile != null) {
				Document vRespDoc = UIXmlUtilities.getXmlResponseForFilePath(iOutputFile.getAbsolutePath());
				vResponse = vRespDoc != null ? vRespDoc.asXML() : null;
			}
			// Listeners run in the thread that ran run(), which is a separate thread when serial
			// execution is off.
			for (Object vListener : iGuiEvent.getGuiEventFinishedListenerList()) {
				((GuiEventFinishedListener) vListener).onFinishedGuiEvent(iGuiEvent, vResponse);
			}
		}
	}

	/**
	 * Una riga per operazione dello script; per TXT e BOX posizione, dimensione e testo dei dati.
	 */
	private static UIGridXmlObject getLayoutData(String aScript) {
		UIGridXmlObject vGrid = new UIGridXmlObject(new UIGridColumn[] { new UIGridColumn("OPE", "Operazione", "", "3", "", "", "", ""),
				new UIGridColumn("XPO", "X", "", "7", "", "NR", "", ""), new UIGridColumn("YPO", "Y", "", "7", "", "NR", "", ""),
				new UIGridColumn("DIM", "Dimensione", "", "5", "", "NR", "", ""), new UIGridColumn("TXT", "Testo", "", "256", "", "", "", "") });
		// Each operation is a Vector: index 0 holds the code, index 2 the size, and index 9 the
		// text "x,y,text".
		for (Object vOperation : new XnfPDFGenerator().dataDocumentParsing(new StringReader(aScript))) {
			Vector<?> vData = (Vector<?>) vOperation;
			String[] vValues = new String[] { String.valueOf(vData.get(0)), "", "", "", "" };
			// Other operations, or ones with fewer than ten items, fill only the operation column.
			if (("TXT".equals(vValues[0]) || "BOX".equals(vValues[0])) && vData.size() > 9) {
				// The limit of 3 keeps commas inside the text. "10, 20,a,b" gives X "10", Y "20"
				// and text "a,b". Coordinates are trimmed, the text is not.
				String[] vParts = String.valueOf(vData.get(9)).split(",", 3);
				for (int i = 0; i < vParts.length; i++) {
					vValues[i == 2 ? 4 : i + 1] = i == 2 ? vParts[i] : vParts[i].trim();
				}
				// The size is truncated to whole points.
				vValues[3] = Integer.toString((int) XnfPDFGenerator.getDimension(String.valueOf(vData.get(2))));
			}
			vGrid.addRow("", "", "", vValues);
		}
		return vGrid;
	}

	/**
	 * @return il file con i dati di layout, null prima di work() o se la funzione non ha risposto
	 */
	public File getLayoutDataFile() {
		return iLayoutDataFile;
	}

	/**
	 * @return il documento prodotto (PDF), null prima di work() o se la risposta non ha script
	 */
	@Override
	public File getOutputFile() {
		return iOutputFile;
	}

	@Override
	public boolean isOpenProduced() {
		return iOpenProduced;
	}

	@Override
	public void setOpenProduced(boolean aFlag) {
		iOpenProduced = aFlag;
	}

	@Override
	public boolean isNewSetup() {
		return false;
	}

	@Override
	public Element manageSetup(MainGuiFrame aMainGuiFrame, Document aDocument) {
		// Returns the Setup element under the root, or null when the document, root or element is
		// missing.
		return aDocument != null && aDocument.getRootElement() != null ? aDocument.getRootElement().element("Setup") : null;
	}

	public String getLogCode() {
		return "G53";
	}

	public String getTitolo1() {
		return "G53";
	}

	public String getTitolo2() {
		return getFunInputStructure() != null ? getFunInputStructure().toString() : "";
	}

	public boolean isMenuModule() {
		return false;
	}

	public String getModuleCode() {
		return "G53_MODULE";
	}
}
