package Telbetix.smeui.uiutilities.fatturaPA.data;

import java.io.File;

/**
 * I file di una fattura elettronica: l'XML della fattura e il PDF da allegarle.
 */
public class InvoiceData {

	/**
	 * Both are null until set. InvoiceDataFiller needs the XML. A null or missing PDF means
	 * nothing to attach.
	 */
	private File iInvoiceXmlFile = null;
	private File iInvoicePdfFile = null;

	public File getInvoiceXmlFile() {
		return iInvoiceXmlFile;
	}

	public void setInvoiceXmlFile(File aInvoiceXmlFile) {
		iInvoiceXmlFile = aInvoiceXmlFile;
	}

	public File getInvoicePdfFile() {
		return iInvoicePdfFile;
	}

	public void setInvoicePdfFile(File aInvoicePdfFile) {
		iInvoicePdfFile = aInvoicePdfFile;
	}
}
