package Telbetix.smeui.uig53;

import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uiform.UIGeneratorInterface;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.GuiEventFinishedListener;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Generatore G53 (componente G53): produce un documento dai dati di layout della funzione.
 * Stand-in: il motore di impaginazione G53 non fa parte di questo programma; work() legge i dati
 * di layout della funzione e li scrive in un file XML, che e' anche il file prodotto.
 */
public class UIG53Module extends AbstractModulePanel implements UIGeneratorInterface {

	private static final long serialVersionUID = 1L;

	private String iServerSessionID = null;
	private boolean iOpenProduced = false;
	private boolean iNotify = true;
	private boolean iSerialExecution = false;
	private File iLayoutDataFile = null;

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
	 * true: la generazione avviene nel thread del chiamante.
	 */
	public void setSerialExecution(boolean aSerialExecution) {
		iSerialExecution = aSerialExecution;
	}

	public void work() {
		if (iSerialExecution) {
			run();
		} else {
			new Thread(this::run, "G53").start();
		}
	}

	@Override
	public void run() {
		if (iXMLDocument == null && getFunInputStructure() != null) {
			iXMLDocument = UIXmlUtilities.buildDocumentFromXmlString(UIXmlProvider.readXml(getFunInputStructure()));
		}
		if (iXMLDocument != null) {
			iLayoutDataFile = FileUtility.createTempFile(iServerSessionID, "G53", "G53_" + System.currentTimeMillis() + ".xml");
			if (iLayoutDataFile != null) {
				UIXmlUtilities.buildXmlFileFromDocument(iXMLDocument, iLayoutDataFile);
				LogManager.log(getLogCode(), 2, "Dati di layout in " + iLayoutDataFile.getAbsolutePath());
			}
		}
		if (iOpenProduced && iLayoutDataFile != null) {
			FileOpener.openFile(iLayoutDataFile);
		}
		if (iNotify && iGuiEvent != null) {
			String vResponse = "*NONE";
			if (iLayoutDataFile != null) {
				Document vRespDoc = UIXmlUtilities.getXmlResponseForFilePath(iLayoutDataFile.getAbsolutePath());
				vResponse = vRespDoc != null ? vRespDoc.asXML() : null;
			}
			for (Object vListener : iGuiEvent.getGuiEventFinishedListenerList()) {
				((GuiEventFinishedListener) vListener).onFinishedGuiEvent(iGuiEvent, vResponse);
			}
		}
	}

	/**
	 * @return il file con i dati di layout, null prima di work() o se la funzione non ha risposto
	 */
	public File getLayoutDataFile() {
		return iLayoutDataFile;
	}

	@Override
	public File getOutputFile() {
		return iLayoutDataFile;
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
