package Telbetix.smec_s.net;

/**
 * Ricevuta di ritorno (parametro JACRR) di un NetBaseObject: testo a lunghezza fissa scritto dal
 * programma chiamato ("ERROR" se la chiamata e' fallita).
 */
public class NetReturnReceiptStructure {
	/**
	 * The receipt is kept as given and sized to iLength only when the structure is built.
	 */
	private int iLength;
	private String iReceipt = "";

	public NetReturnReceiptStructure(int aLength) {
		iLength = aLength;
	}

	public void setReceipt(String aReceipt) {
		iReceipt = aReceipt == null ? "" : aReceipt;
	}

	public String getReceipt() {
		return iReceipt;
	}

	/** Struttura come stringa di lunghezza fissa. */
	public String prepareStringStructure() {
		// Padded with spaces or cut to iLength, while getReceipt returns the text unsized.
		return NetUtil.toSizedString(iReceipt, iLength);
	}

	/** Legge la ricevuta restituita dal server. */
	public void processReceipt(String aReceipt) {
		// A null from the server is stored as "", as in setReceipt.
		setReceipt(aReceipt);
	}
}
