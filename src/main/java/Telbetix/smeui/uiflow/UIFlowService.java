package Telbetix.smeui.uiflow;

import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import java.util.ArrayList;

/**
 * Registro dei flussi attivi e servizio interno dei flussi (JA_00_21).
 */
public class UIFlowService {

	/**
	 * Every access goes through the UIFlowService class lock, which static synchronized methods
	 * also take.
	 */
	private static final ArrayList<UIFlowManager> ACTIVE_FLOWS = new ArrayList<UIFlowManager>();

	static synchronized void addFlow(UIFlowManager aFlow) {
		// A flow is listed once even if it is restarted.
		if (!ACTIVE_FLOWS.contains(aFlow)) {
			ACTIVE_FLOWS.add(aFlow);
		}
	}

	static synchronized void removeFlow(UIFlowManager aFlow) {
		ACTIVE_FLOWS.remove(aFlow);
	}

	public static synchronized boolean hasActiveFlows() {
		return !ACTIVE_FLOWS.isEmpty();
	}

	public static void stopAllFlows() {
		ArrayList<UIFlowManager> vFlows;
		synchronized (UIFlowService.class) {
			// The copy is taken under the lock and the flows are stopped outside it, because
			// stopFlow calls removeFlow, which changes the list.
			vFlows = new ArrayList<UIFlowManager>(ACTIVE_FLOWS);
		}
		for (UIFlowManager vFlow : vFlows) {
			vFlow.stopFlow();
		}
	}

	/**
	 * Metodi: LIS.FLW elenca i flussi attivi (titolo, passo corrente, passi totali); STP.ALL li
	 * ferma tutti e restituisce l'elenco di quelli fermati.
	 */
	public static String manageInternalService(UIFunInputStructure aFunInput, MainGuiFrame aFrame) {
		ArrayList<UIFlowManager> vFlows;
		synchronized (UIFlowService.class) {
			// The snapshot is taken before STP.ALL, so the returned grid lists the flows that were
			// just stopped.
			vFlows = new ArrayList<UIFlowManager>(ACTIVE_FLOWS);
		}
		if ("STP.ALL".equalsIgnoreCase(aFunInput.getMetodo())) {
			stopAllFlows();
		}
		UIGridXmlObject vGrid = new UIGridXmlObject(new UIGridColumn[] { //
				new UIGridColumn("TIT", "Flusso", "", "50", "O", "", "", ""), //
				new UIGridColumn("STP", "Passo", "", "5", "O", "NR", "", ""), //
				new UIGridColumn("TOT", "Passi", "", "5", "O", "NR", "", ""), //
		});
		for (UIFlowManager vFlow : vFlows) {
			// The step is shown 1-based; a flow that has not started its first step shows 0.
			vGrid.addRow(new UIGridRow("", "", "", new String[] { vFlow.getTitolo1(), Integer.toString(vFlow.iCurrentStep + 1),
					Integer.toString(vFlow.iSteps.size()) }));
		}
		return vGrid.getXml("", aFunInput.toString(), "", "");
	}
}
