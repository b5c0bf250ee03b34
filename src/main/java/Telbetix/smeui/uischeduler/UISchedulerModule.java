package Telbetix.smeui.uischeduler;

import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import Telbetix.smeui.uischeduler.datamodel.UIGanttAbstractCell;
import Telbetix.smeui.uischeduler.datamodel.UIGanttDataModel;
import Telbetix.smeui.uischeduler.datamodel.UIGanttGroup;
import Telbetix.smeui.uischeduler.datamodel.UIGanttView;

import com.dlsc.djt.gantt.DjtDiagram;
import com.dlsc.djt.gantt.DjtGanttChart;
import com.dlsc.djt.gantt.scheduling.DjtActivityEntry;

import java.awt.BorderLayout;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Modulo schedulatore Gantt (componente GNT, programma GNT): il foglio dello schedulatore
 * costruito sul modello dati del documento, con un diagramma per gruppo della vista e
 * un'attivita' per cella, sulla linea del tempo dell'intero piano.
 */
public class UISchedulerModule extends AbstractModulePanel {

	private static final long serialVersionUID = 1L;

	/** Traccia di debug del modello dati. */
	public static boolean DEBUG = false;
	/** Inizio e fine del filtro temporale; null se non c'e' filtro. */
	public static java.util.Date START = null;
	public static java.util.Date END = null;
	/** Modalita' di raggruppamento delle celle: 3 = un solo gruppo con chiave vuota. */
	public static int GROUPS_FLAG = 0;
	/** Gruppi e colonne filtro indicati nel setup; null se non indicati. */
	public String[] GROUPS_LIST_FROM_SETUP = null;
	public String[] FILTERS_LIST_FROM_SETUP = null;
	private String iTitolo1 = null;
	private String iTitolo2 = null;
	private UIGanttScheduler iScheduler = null;

	public UISchedulerModule(MainGuiFrame aMainFrame, UIFunInputStructure aFunInputStructure, Document aXmlDocument) {
		super(aMainFrame, aFunInputStructure, aXmlDocument);
		// A document passed in takes precedence. Otherwise it is read from the provider for the
		// function, and with neither nothing is built.
		if (aXmlDocument != null) {
			iXMLDocument = aXmlDocument;
		} else if (aFunInputStructure != null) {
			iXMLDocument = UIXmlUtilities.buildDocumentFromXmlString(UIXmlProvider.readXml(aMainFrame, aFunInputStructure));
		}
		setLayout(new BorderLayout());
		// Without a document or root element the panel stays empty and the scheduler stays null.
		if (iXMLDocument == null || iXMLDocument.getRootElement() == null) {
			return;
		}
		Element vService = iXMLDocument.getRootElement().element("Service");
		if (vService != null) {
			iTitolo1 = vService.attributeValue("Titolo1");
			iTitolo2 = vService.attributeValue("Titolo2");
		}
		// Without an input structure the scheduler code is the empty string.
		String vCode = aFunInputStructure != null ? aFunInputStructure.getFunzione() : "";
		iScheduler = new UIGanttScheduler(this, vCode, iXMLDocument);
		UIGanttDataModel vModel = iScheduler.getGanttDataModel();
		// If init fails, no chart is added and the panel stays empty.
		if (vModel.init()) {
			UIGanttView vView = vModel.buildGanttView();
			for (UIGanttGroup vGroup : vView.getGroups()) {
				DjtDiagram vDiagram = new DjtDiagram(vGroup.getKeyValue());
				for (UIGanttAbstractCell vCell : vGroup.getCells()) {
					// The cell text comes from the KTXT column when the model names one, otherwise
					// from the cell code.
					String vText = vModel.KTXT_KEY != null ? vCell.getValue(vModel.KTXT_KEY) : vCell.getCodice();
					vDiagram.addEntry(new DjtActivityEntry(vText, vCell.getStartTime(), vCell.getEndTime()));
				}
				iScheduler.addDiagram(vDiagram);
			}
			// The time line spans the model's start and end dates for the whole plan.
			iScheduler.getTimeLine().setEarliestTime(vModel.getStartDate());
			iScheduler.getTimeLine().setLatestTime(vModel.getEndDate());
			add(new DjtGanttChart(iScheduler), BorderLayout.CENTER);
		}
	}

	public String getTitolo1() {
		return iTitolo1 != null ? iTitolo1 : "";
	}

	public String getTitolo2() {
		return iTitolo2 != null ? iTitolo2 : "";
	}

	public boolean isMenuModule() {
		return true;
	}

	public String getModuleCode() {
		return "SCHEDULER_MODULE";
	}
}
