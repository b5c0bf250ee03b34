package Telbetix.smeui.uicommon.uixmlservice;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.EncodingManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.IOException;
import java.util.Stack;

import org.dom4j.Document;

/**
 * Questa classe tiene tutto quello che serve per navigare indietro della
 * storia di una transazione.
 */
public class UIXmlHistoryManager {

	/**
	 * The top of the stack is the newest element; index size()-1 is the last XML read.
	 */
	private Stack<UIXmlHistoryElement>	iXmlHistory;

	private static final int DEFAULT_HISTORY_LENGTH = 64;

	public UIXmlHistoryManager() {
		iXmlHistory = new Stack<UIXmlHistoryElement>();
	}

	/**
	 * Dispatches on the fun's method: HST returns the history tree, CNT the length and CLR clears
	 * it. Any other method returns null.
	 */
	public String requestService(MainGuiFrame aFrame,
								 UIFunInputStructure aFunInputStructure) {
		String vFunMetodo = aFunInputStructure.getMetodo();
		if ("XMH.HST".equalsIgnoreCase(vFunMetodo)) {
			return getHistoryAsTree(aFunInputStructure);
		} else if ("XMH.CNT".equalsIgnoreCase(vFunMetodo)) {
			return getHistoryMaxLength(aFunInputStructure);
		} else if ("XMH.CLR".equalsIgnoreCase(vFunMetodo)) {
			return clearHistory();
		}
		return null;
	}


	/**
	 * @todo da implementare
	 */
	public UIFunInputStructure getFunById(int aId) {
		return null;
	}

	/**
	 * Cancella tutta la storoia della transazione
	 * @return null
	 */
	private String clearHistory() {
		this.iXmlHistory.clear();
		return null;
	}

	/**
	 * @param aFunInputStructure Fun input contenente il parametro HSTLEN
	 * @return XML contenente la lunghezza della history
	 */
	private String getHistoryMaxLength(UIFunInputStructure aFunInputStructure) {
		Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInputStructure);

		// HSTLEN defaults to "5". The value is only compared with the fixed maximum and reported,
		// never stored. A value that is not a number throws NumberFormatException, which the
		// IOException catch below does not handle.
		String vHistoryMaxLength = aFunInputStructure.getParamValue("HSTLEN", "5");
		try {
			int vMaxLength = Integer.parseInt(vHistoryMaxLength);
			if (vMaxLength != getMaxHistoryLength()) {
				UIXmlUtilities.addMessage(20, "XML History size set to " + vMaxLength, vDoc);
			}
			return UIXmlUtilities.writeToStringFromDocument(vDoc);
		} catch (IOException e) {
			LogManager.error(e);
		}

		return null;
	}

	/**
	 * @param aFunInputStructure
	 * @return XML contenente il navigatore di tutta la history della
	 * transazione corrente
	 */
	private String getHistoryAsTree(UIFunInputStructure aFunInputStructure) {
		Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInputStructure);

		// Index 1 is the most recent element. Each entry carries a P(IDXML(i)) that points back to
		// the same position.
		for (int i = 1; i<= iXmlHistory.size(); i++){
			String vFun = getPreviousFunAsString(i);
			// Stops at the first element with no fun.
			if (StringUtility.isEmpty(vFun)) break;
			String vExec = "F(INT;JA_00_10;DBG.RXN) 1(;;DBG.RXN) P(IDXML(" + i + "))";
			vDoc.getRootElement().add(UIXmlUtilities.oggettoToXmlElement("J1", "MNU", vFun, vFun, vExec));
		}

		try {
			return UIXmlUtilities.writeToStringFromDocument(vDoc);
		} catch (IOException e) {
			LogManager.error(e);
		}

		return null;
	}

	/**
	 *
	 * @param iId Indica il numero di xml precedenti richesto
	 * @return La {@link UIFunInputStructure} precedente
	 */
	public UIFunInputStructure getPreviousFun(int iId) {
		try {
			// iId 1 is the top of the stack. An iId of 0 or more than size() falls outside the
			// range and gives null.
			return iXmlHistory.elementAt(iXmlHistory.size() - iId).getFun();
		} catch (Exception e) {
			return null;
		}
	}


	/**
	 * @param iId Indica il numero di xml precedenti richesto
	 * @return La {@link UIFunInputStructure} precedente come stringa
	 */
	public String getPreviousFunAsString(int iId) {
		UIFunInputStructure vFun = getPreviousFun(iId);
		if (vFun == null) {
			return "";
		}
		return vFun.toString();
	}


	/**
	 * @param iId Indica il numero di xml precedenti richiesti
	 * @return L'xml richiesto
	 */
	public String getPreviousXmlRead(int iId) {
		try {
			// Same indexing as getPreviousFun; an index out of range gives "".
			return iXmlHistory.elementAt(iXmlHistory.size() - iId).getXmlRead();
		} catch (Exception e) {
			return "";
		}
	}



	public int getMaxHistoryLength() {
		return DEFAULT_HISTORY_LENGTH;
	}


	/**
	 * Aggiunge un XML e la rispettica fun ad esso associata
	 *
	 * @param aFun {@link UIFunInputStructure} relativa all'XML
	 * @param aXml XML
	 */
	void addXML(UIFunInputStructure aFun, String aXml) {
		// Se non ho la fun (o sono in modalità server) non la aggiungo
		if (aFun == null || MainApplication.SERVER){
			return;
		}

		// Non aggiungo la fun EXB B£SER_01 CON.PRO
		if ("EXB".equalsIgnoreCase(aFun.getProgramma()) &&
				EncodingManager.filterForbiddenChars("B£SER_01").equalsIgnoreCase(aFun.getFunzione()) &&
				"CON.PRO".equalsIgnoreCase(aFun.getMetodo())) {
			return;
		}

		// Set NULL xml values to empty string
		if (aXml == null){
			// A null XML is stored as "", so the readers never get null.
			aXml = "";
		}

		// Troncamento dell'xml se più lungo di 1000000 caratteri
		if (aXml.length() > 1000000) {
			// The length is checked against 1,000,000 but the text is cut to the first 100,000
			// characters.
			aXml = aXml.substring(0, 100000);
		}

		// Aggiunge l'xml alla lista

		iXmlHistory.push(new UIXmlHistoryElement(aFun, aXml));
		// The stack holds at most getMaxHistoryLength()+1 = 65 elements; the oldest, at index 0,
		// is dropped first.
		if (iXmlHistory.size() > getMaxHistoryLength() + 1){
			UIXmlHistoryElement e = iXmlHistory.remove(0);
		}
	}

	/**
	 * Rende vuoto lo stack che contiene gli xml e delle funzioni che hanno
	 * eseguito.
	 */
	public void emptyHistoryStack() {
		// Swaps in a new stack instead of clearing the current one.
		iXmlHistory = new Stack<UIXmlHistoryElement>();
	}

	/**
	 * @return La dimensione della history. Corrisponde alla dimensione del {@link Stack} usato per il salvataggio degli xml.
	 */
	public int getHistoryLength(){
		return iXmlHistory.size();
	}
}
