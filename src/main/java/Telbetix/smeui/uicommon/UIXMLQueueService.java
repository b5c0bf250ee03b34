package Telbetix.smeui.uicommon;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;

/**
 * Richiesta di un xml al server tramite le code. Il messaggio e' composto da un'intestazione
 * (controllo blocco, tipo messaggio, richiesta di risposta) seguita dalla funzione in forma di
 * stringa; se supera la dimensione di un blocco viene spezzato in piu' messaggi, tutti con la
 * stessa intestazione, marcati "CONT" tranne l'ultimo, marcato "FINE". La risposta e' letta allo
 * stesso modo, ricomponendo i blocchi fino a quello marcato "FINE".
 */
public class UIXMLQueueService extends UIBaseQueueService {

	/**
	 * Control values at the start of each block. Every block but the last carries CONT, and the
	 * last carries FINE.
	 */
	public static final String BLOCK_CONTINUE = "CONT";
	public static final String BLOCK_END = "FINE";
	/** Lunghezza del campo di controllo del blocco */
	public static final int CONTROL_LENGTH = 10;
	/** Lunghezza dell'intestazione: controllo (10) + tipo messaggio (10) + risposta attesa (1) */
	public static final int HEADER_LENGTH = CONTROL_LENGTH + 10 + 1;
	/** Dimensione massima di un blocco, intestazione compresa */
	public static final int BLOCK_LENGTH = 25000;

	private String iTipoMessaggio = "";
	private String iMessaggio = "";
	private String iProgramma = "";
	private String iFunzione = "";
	private String iMetodo = "";
	private String iTipo1 = "";
	private String iParametro1 = "";
	private String iCodice1 = "";
	private String iTipo2 = "";
	private String iParametro2 = "";
	private String iCodice2 = "";
	private String iTipo3 = "";
	private String iParametro3 = "";
	private String iCodice3 = "";
	private String iTipo4 = "";
	private String iParametro4 = "";
	private String iCodice4 = "";
	private String iTipo5 = "";
	private String iParametro5 = "";
	private String iCodice5 = "";
	private String iTipo6 = "";
	private String iParametro6 = "";
	private String iCodice6 = "";
	private String iParametro = "";
	private String iInput = "";
	private String iModoGrafico = "";
	private String iSetupSetup = "";

	/** Spezza l'input senza tagliare i tag */
	private boolean iXmlCut = false;

	public UIXMLQueueService() {
		super();
	}

	public String getTipoMessaggio() {
		return iTipoMessaggio;
	}

	public void setTipoMessaggio(String aValue) {
		iTipoMessaggio = aValue == null ? "" : aValue;
	}

	public String getMessaggio() {
		return iMessaggio;
	}

	public void setMessaggio(String aValue) {
		iMessaggio = aValue == null ? "" : aValue;
	}

	public String getProgramma() {
		return iProgramma;
	}

	public void setProgramma(String aValue) {
		iProgramma = aValue == null ? "" : aValue;
	}

	public String getFunzione() {
		return iFunzione;
	}

	public void setFunzione(String aValue) {
		iFunzione = aValue == null ? "" : aValue;
	}

	public String getMetodo() {
		return iMetodo;
	}

	public void setMetodo(String aValue) {
		iMetodo = aValue == null ? "" : aValue;
	}

	public String getTipo1() {
		return iTipo1;
	}

	public void setTipo1(String aValue) {
		iTipo1 = aValue == null ? "" : aValue;
	}

	public String getParametro1() {
		return iParametro1;
	}

	public void setParametro1(String aValue) {
		iParametro1 = aValue == null ? "" : aValue;
	}

	public String getCodice1() {
		return iCodice1;
	}

	public void setCodice1(String aValue) {
		iCodice1 = aValue == null ? "" : aValue;
	}

	public String getTipo2() {
		return iTipo2;
	}

	public void setTipo2(String aValue) {
		iTipo2 = aValue == null ? "" : aValue;
	}

	public String getParametro2() {
		return iParametro2;
	}

	public void setParametro2(String aValue) {
		iParametro2 = aValue == null ? "" : aValue;
	}

	public String getCodice2() {
		return iCodice2;
	}

	public void setCodice2(String aValue) {
		iCodice2 = aValue == null ? "" : aValue;
	}

	public String getTipo3() {
		return iTipo3;
	}

	public void setTipo3(String aValue) {
		iTipo3 = aValue == null ? "" : aValue;
	}

	public String getParametro3() {
		return iParametro3;
	}

	public void setParametro3(String aValue) {
		iParametro3 = aValue == null ? "" : aValue;
	}

	public String getCodice3() {
		return iCodice3;
	}

	public void setCodice3(String aValue) {
		iCodice3 = aValue == null ? "" : aValue;
	}

	public String getTipo4() {
		return iTipo4;
	}

	public void setTipo4(String aValue) {
		iTipo4 = aValue == null ? "" : aValue;
	}

	public String getParametro4() {
		return iParametro4;
	}

	public void setParametro4(String aValue) {
		iParametro4 = aValue == null ? "" : aValue;
	}

	public String getCodice4() {
		return iCodice4;
	}

	public void setCodice4(String aValue) {
		iCodice4 = aValue == null ? "" : aValue;
	}

	public String getTipo5() {
		return iTipo5;
	}

	public void setTipo5(String aValue) {
		iTipo5 = aValue == null ? "" : aValue;
	}

	public String getParametro5() {
		return iParametro5;
	}

	public void setParametro5(String aValue) {
		iParametro5 = aValue == null ? "" : aValue;
	}

	public String getCodice5() {
		return iCodice5;
	}

	public void setCodice5(String aValue) {
		iCodice5 = aValue == null ? "" : aValue;
	}

	public String getTipo6() {
		return iTipo6;
	}

	public void setTipo6(String aValue) {
		iTipo6 = aValue == null ? "" : aValue;
	}

	public String getParametro6() {
		return iParametro6;
	}

	public void setParametro6(String aValue) {
		iParametro6 = aValue == null ? "" : aValue;
	}

	public String getCodice6() {
		return iCodice6;
	}

	public void setCodice6(String aValue) {
		iCodice6 = aValue == null ? "" : aValue;
	}

	public String getParametro() {
		return iParametro;
	}

	public void setParametro(String aValue) {
		iParametro = aValue == null ? "" : aValue;
	}

	public String getInput() {
		return iInput;
	}

	public void setInput(String aValue) {
		iInput = aValue == null ? "" : aValue;
	}

	public String getModoGrafico() {
		return iModoGrafico;
	}

	public void setModoGrafico(String aValue) {
		iModoGrafico = aValue == null ? "" : aValue;
	}

	public String getSetupSetup() {
		return iSetupSetup;
	}

	public void setSetupSetup(String aValue) {
		iSetupSetup = aValue == null ? "" : aValue;
	}

	public void setXmlCut(boolean aXmlCut) {
		// True splits with cutXML so blocks do not break inside a tag; false splits at a fixed
		// length.
		iXmlCut = aXmlCut;
	}

	/**
	 * La funzione richiesta, nella sintassi delle funzioni (F(...) 1(...) ... P(...) G(...) SS(...) INPUT(...)).
	 */
	public String getHeader() {
		StringBuilder vSb = new StringBuilder();
		// Program, function and method are trimmed; object fields below are written as they are.
		vSb.append("F(").append(iProgramma.trim()).append(";").append(iFunzione.trim()).append(";").append(iMetodo.trim()).append(")");
		String[][] vObj = { { iTipo1, iParametro1, iCodice1 }, { iTipo2, iParametro2, iCodice2 }, { iTipo3, iParametro3, iCodice3 },
				{ iTipo4, iParametro4, iCodice4 }, { iTipo5, iParametro5, iCodice5 }, { iTipo6, iParametro6, iCodice6 } };
		for (int i = 0; i < vObj.length; i++) {
			// An object is written only if one of its three fields is non-empty, and it keeps its
			// number. With only object 3 set, the text has " 3(...)" and no 1 or 2.
			if (!StringUtility.isEmptyString(vObj[i][0]) || !StringUtility.isEmptyString(vObj[i][1]) || !StringUtility.isEmptyString(vObj[i][2])) {
				vSb.append(" ").append(i + 1).append("(").append(vObj[i][0]).append(";").append(vObj[i][1]).append(";").append(vObj[i][2]).append(")");
			}
		}
		// P, G and SS appear only when non-empty. INPUT is not part of this text and is added by
		// writeOnQueueWithBlocks.
		if (!StringUtility.isEmptyString(iParametro)) vSb.append(" P(").append(iParametro).append(")");
		if (!StringUtility.isEmptyString(iModoGrafico)) vSb.append(" G(").append(iModoGrafico).append(")");
		if (!StringUtility.isEmptyString(iSetupSetup)) vSb.append(" SS(").append(iSetupSetup).append(")");
		return vSb.toString();
	}

	/**
	 * Scrive la richiesta senza attenderne la risposta.
	 */
	public void writeOnQueueWithBlocks(String aKey, String aQueueName) {
		writeOnQueueWithBlocks(aKey, aQueueName, false);
	}

	/**
	 * Scrive la richiesta spezzandola in blocchi; aAnswerRequested indica al server se e' attesa una
	 * risposta.
	 */
	public void writeOnQueueWithBlocks(String aKey, String aQueueName, boolean aAnswerRequested) {
		// INPUT is always present, even when empty, e.g. "F(A;B;C) INPUT()".
		String vData = getHeader() + " INPUT(" + iInput + ")";
		// The message type is sized to 10, followed by "1" or "0". With the 10-character control
		// field this makes the 21-character header.
		String vHead = StringUtility.toSizedString(iTipoMessaggio, 10, true) + (aAnswerRequested ? "1" : "0");
		// Each block carries at most 25000 - 21 = 24979 characters of data.
		String[] vBlocks = iXmlCut ? StringUtility.cutXML(vData, BLOCK_LENGTH - HEADER_LENGTH)
				: StringUtility.cut(vData, BLOCK_LENGTH - HEADER_LENGTH);
		// Ensures at least one block, so a FINE block is always written.
		if (vBlocks.length == 0) {
			vBlocks = new String[] { "" };
		}
		for (int i = 0; i < vBlocks.length; i++) {
			// Only the last block is FINE. For example, 60000 data characters give CONT, CONT,
			// FINE (24979 + 24979 + 10042).
			String vControl = StringUtility.toSizedString(i == vBlocks.length - 1 ? BLOCK_END : BLOCK_CONTINUE, CONTROL_LENGTH, true);
			// Blocks go out in order on one key, so the reader can rebuild the text by
			// concatenation.
			writeOnQueue(aKey, aQueueName, vControl + vHead + vBlocks[i]);
		}
	}

	/**
	 * Legge la risposta ricomponendo i blocchi fino a quello finale. Se un blocco non arriva entro
	 * aWait secondi restituisce null.
	 */
	public UIXmlQueueRead ciclicXmlReadFromQueue(String aKey, String aQueueName, int aWait) {
		StringBuilder vXml = new StringBuilder();
		int vBlocks = 0;
		while (true) {
			// aWait applies to each block, so a reply of N blocks can take up to N times aWait.
			String vMsg = readFromQueue(aKey, aQueueName, aWait);
			if (vMsg == null) {
				// Data already read is discarded and the whole read fails.
				LogManager.error(LogManager.LOGGER.QUE, "Nessuna risposta dalla coda " + aQueueName + " dopo " + vBlocks + " blocchi");
				return null;
			}
			vBlocks++;
			// A message shorter than the header is taken whole as the reply and ends the read.
			if (vMsg.length() < HEADER_LENGTH) {
				// Messaggio senza intestazione: e' l'xml intero
				vXml.append(vMsg);
				break;
			}
			// The header is removed from every block, the FINE one included.
			vXml.append(vMsg.substring(HEADER_LENGTH));
			// Only the start of the control field is checked. Any block not starting with FINE is
			// treated as a continuation.
			if (vMsg.startsWith(BLOCK_END)) {
				break;
			}
		}
		return new UIXmlQueueRead(vXml.toString());
	}

	@Override
	public String toString() {
		// Gives the function text without INPUT.
		return getHeader();
	}
}
