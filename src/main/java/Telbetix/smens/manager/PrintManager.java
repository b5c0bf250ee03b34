package Telbetix.smens.manager;

import Telbetix.smens.SystemManager;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

/**
 * Stampa un file sulla stampante indicata (o su quella predefinita se non trovata).
 */
public class PrintManager {

	public boolean print(String aFileToPrint, String aPrinterName) {
		PrintService vService = null;
		PrintService[] vServices = PrintServiceLookup.lookupPrintServices(null, null);
		// Names are compared ignoring case, and with duplicates the last match wins. A null or
		// unknown name falls back to the default printer.
		for (int i = 0; i < vServices.length && aPrinterName != null; i++)
			if (vServices[i].getName().equalsIgnoreCase(aPrinterName))
				vService = vServices[i];
		if (vService == null)
			vService = PrintServiceLookup.lookupDefaultPrintService();
		if (vService == null) {
			SystemManager.println("Nessuna stampante disponibile per " + aFileToPrint);
			return false;
		}
		try (InputStream vIn = new FileInputStream(aFileToPrint)) {
			DocPrintJob vJob = vService.createPrintJob();
			// AUTOSENSE leaves format detection to the service. A format it cannot print throws,
			// and false is returned.
			Doc vDoc = new SimpleDoc(vIn, DocFlavor.INPUT_STREAM.AUTOSENSE, null);
			// true means the job was handed to the service, not that the page came out.
			vJob.print(vDoc, null);
			SystemManager.println("Stampato " + aFileToPrint + " su " + vService.getName());
			return true;
		} catch (Exception exc) {
			SystemManager.println("Errore nella stampa di " + aFileToPrint + ": " + exc.toString());
			return false;
		}
	}
}
