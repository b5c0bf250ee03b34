package Telbetix.smeui.uistatistics;

import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;

/**
 * Statistiche del client (servizio interno JA_00_14): memoria della JVM (metodo MEM), thread
 * attivi (metodo THR); con altri metodi entrambe.
 */
public class UIstatisticsManager {

	public String requestFunction(UIFunInputStructure aFunInput) {
		String vMethod = aFunInput.getMetodo();
		UIGridXmlObject vGrid = new UIGridXmlObject(new UIGridColumn[] { //
				new UIGridColumn("COD", "Statistica", "", "30", "O", "", "", ""), //
				new UIGridColumn("VAL", "Valore", "", "20", "O", "NR", "", ""), //
		});
		// Any other method, null included, gives both groups.
		boolean vAll = !"MEM".equalsIgnoreCase(vMethod) && !"THR".equalsIgnoreCase(vMethod);
		if (vAll || "MEM".equalsIgnoreCase(vMethod)) {
			Runtime vRuntime = Runtime.getRuntime();
			// Total and free are read once, so UsedMemory is consistent with the two rows above
			// it; all values are in bytes.
			long vTotal = vRuntime.totalMemory();
			long vFree = vRuntime.freeMemory();
			vGrid.addRow(new UIGridRow("", "", "", new String[] { "MaxMemory", Long.toString(vRuntime.maxMemory()) }));
			vGrid.addRow(new UIGridRow("", "", "", new String[] { "TotalMemory", Long.toString(vTotal) }));
			vGrid.addRow(new UIGridRow("", "", "", new String[] { "FreeMemory", Long.toString(vFree) }));
			vGrid.addRow(new UIGridRow("", "", "", new String[] { "UsedMemory", Long.toString(vTotal - vFree) }));
		}
		if (vAll || "THR".equalsIgnoreCase(vMethod)) {
			// Thread.activeCount is an estimate, limited to the current thread's group.
			vGrid.addRow(new UIGridRow("", "", "", new String[] { "ActiveThreads", Integer.toString(Thread.activeCount()) }));
		}
		return vGrid.getXml("", aFunInput.toString(), "", "");
	}
}
