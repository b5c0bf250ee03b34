package Telbetix.smeui.uiunittest;

/**
 * Risultato di un test: esito (negativo finche' il test non lo imposta), messaggi scritti dal
 * test una riga alla volta e, se il test lo fornisce, l'XML da restituire al posto del messaggio.
 */
public class UnitTestResult {

	/**
	 * The result stays false unless the test sets it, so returning early without setResult counts
	 * as a failure.
	 */
	private boolean iResult = false;
	private final StringBuilder iMessage = new StringBuilder();
	private String iXml = null;

	public boolean getResult() {
		return iResult;
	}

	public void setResult(boolean aResult) {
		iResult = aResult;
	}

	/** Aggiunge una riga al messaggio. */
	public void println(String aText) {
		// Every line ends with '\n', the last one included.
		iMessage.append(aText).append('\n');
	}

	public String getMessage() {
		return iMessage.toString();
	}

	public String getXml() {
		return iXml;
	}

	public void setXml(String aXml) {
		iXml = aXml;
	}
}
