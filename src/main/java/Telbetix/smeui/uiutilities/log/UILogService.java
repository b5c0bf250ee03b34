package Telbetix.smeui.uiutilities.log;

import Telbetix.smec_s.utility.LogManager.LOGGER;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;

/**
 * Servizio dei log (JA_00_44): le richieste passano all'analizzatore dei file di log.
 */
public class UILogService {

	/** L'intestazione scritta all'apertura del file di log aLogger (quello della memoria descrive le righe). */
	public static String getHeader(LOGGER aLogger) {
		// Only MEM gets a header describing its columns. Every other logger gets "Log " and its
		// code.
		if (aLogger == LOGGER.MEM)
			return "Monitoraggio memoria della JVM: memoria usata, libera, totale e massima in MB, numero di thread attivi";
		return "Log " + aLogger.getCode();
	}

	public String requestService(MainGuiFrame aFrame, UIFunInputStructure aFunInput) {
		// A new analyzer, bound to aFrame, is built for every request.
		return new UILogFileAnalizer(aFrame).requestService(aFunInput);
	}
}
