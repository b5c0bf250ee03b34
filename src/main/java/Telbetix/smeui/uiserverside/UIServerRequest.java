package Telbetix.smeui.uiserverside;

import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;

/**
 * Richiesta ricevuta dal server sulla coda: campi a lunghezza fissa (controllo del blocco,
 * messaggio, componente, servizio, metodo, sei oggetti, parametro, server, client, modo grafico,
 * setup) seguiti dall'input. Un input lungo viaggia in piu' blocchi: tutti marcati "CONT" tranne
 * l'ultimo, marcato "FINE".
 */
public class UIServerRequest {

	/** Lunghezza massima dell'input in un blocco */
	public static final int MAX_INPUT_LENGTH = 25000;

	/**
	 * Block control: "CONT" while more blocks follow, "FINE" on the last one. Every field starts
	 * empty and is never null.
	 */
	private String iMsgCont = "";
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
	private String iServer = "";
	private String iClient = "";
	private String iModoGrafico = "";
	private String iSetupRichiesto = "";
	private String iInput = "";

	/**
	 * Read position, used only by the parsing constructor through next().
	 */
	private int iOffset = 0;

	/**
	 * Richiesta letta dalla coda.
	 */
	public UIServerRequest(String aData) {
		// A null request parses like an empty one: every field and the input end up empty.
		if (aData == null) {
			aData = "";
		}
		iOffset = 0;
		// Field order and widths must match toString(). The fixed part is 854 characters: five
		// fields of 10 (50), then six objects of 2+10+30 (252), then 256+15+15+10+256 (552).
		iMsgCont = next(aData, 10);
		iMessaggio = next(aData, 10);
		iProgramma = next(aData, 10);
		iFunzione = next(aData, 10);
		iMetodo = next(aData, 10);
		iTipo1 = next(aData, 2);
		iParametro1 = next(aData, 10);
		iCodice1 = next(aData, 30);
		iTipo2 = next(aData, 2);
		iParametro2 = next(aData, 10);
		iCodice2 = next(aData, 30);
		iTipo3 = next(aData, 2);
		iParametro3 = next(aData, 10);
		iCodice3 = next(aData, 30);
		iTipo4 = next(aData, 2);
		iParametro4 = next(aData, 10);
		iCodice4 = next(aData, 30);
		iTipo5 = next(aData, 2);
		iParametro5 = next(aData, 10);
		iCodice5 = next(aData, 30);
		iTipo6 = next(aData, 2);
		iParametro6 = next(aData, 10);
		iCodice6 = next(aData, 30);
		iParametro = next(aData, 256);
		iServer = next(aData, 15);
		iClient = next(aData, 15);
		iModoGrafico = next(aData, 10);
		iSetupRichiesto = next(aData, 256);
		// Everything after the fixed part is the input, kept untrimmed. A request of 854
		// characters or fewer has an empty input.
		iInput = iOffset < aData.length() ? aData.substring(iOffset) : "";
	}

	/**
	 * Richiesta per la funzione; l'input oltre MAX_INPUT_LENGTH caratteri va inviato a blocchi.
	 */
	public UIServerRequest(UIFunInputStructure aFun) {
		setMessaggio(aFun.getMessaggio());
		setProgramma(aFun.getProgramma());
		setFunzione(aFun.getFunzione());
		setMetodo(aFun.getMetodo());
		setTipo1(aFun.getTipoOggetto1()); setParametro1(aFun.getParametroOggetto1()); setCodice1(aFun.getCodiceOggetto1());
		setTipo2(aFun.getTipoOggetto2()); setParametro2(aFun.getParametroOggetto2()); setCodice2(aFun.getCodiceOggetto2());
		setTipo3(aFun.getTipoOggetto3()); setParametro3(aFun.getParametroOggetto3()); setCodice3(aFun.getCodiceOggetto3());
		setTipo4(aFun.getTipoOggetto4()); setParametro4(aFun.getParametroOggetto4()); setCodice4(aFun.getCodiceOggetto4());
		setTipo5(aFun.getTipoOggetto5()); setParametro5(aFun.getParametroOggetto5()); setCodice5(aFun.getCodiceOggetto5());
		setTipo6(aFun.getTipoOggetto6()); setParametro6(aFun.getParametroOggetto6()); setCodice6(aFun.getCodiceOggetto6());
		setParametro(aFun.getParametro());
		setServer(aFun.getServer());
		setClient(aFun.getClient());
		setModoGrafico(aFun.getModoGrafico());
		setSetupRichiesto(aFun.getSetupFunzione());
		// Only the first MAX_INPUT_LENGTH characters are kept here, and the caller sends the rest
		// in later blocks through setInput. Example: an input of 60000 characters gives a
		// 25000-character block marked CONT.
		String vInput = aFun.getInput() == null ? "" : aFun.getInput();
		if (vInput.length() > MAX_INPUT_LENGTH) {
			iInput = vInput.substring(0, MAX_INPUT_LENGTH);
			iMsgCont = "CONT";
		} else {
			iInput = vInput;
			iMsgCont = "FINE";
		}
	}

	/**
	 * Reads aLength characters at iOffset and trims them. The offset always advances by the full
	 * width, even past the end of the data, so a short request yields empty strings for the
	 * missing fields instead of throwing.
	 */
	private String next(String aData, int aLength) {
		int vEnd = Math.min(aData.length(), iOffset + aLength);
		String vValue = iOffset < vEnd ? aData.substring(iOffset, vEnd) : "";
		iOffset += aLength;
		return vValue.trim();
	}

	public String getMsgCont() {
		return iMsgCont;
	}

	/**
	 * Setters store null as empty and trim the value, so its leading and trailing spaces are lost.
	 * Only the input keeps its spaces.
	 */
	public void setMsgCont(String aValue) {
		iMsgCont = aValue == null ? "" : aValue.trim();
	}

	public String getMessaggio() {
		return iMessaggio;
	}

	public void setMessaggio(String aValue) {
		iMessaggio = aValue == null ? "" : aValue.trim();
	}

	public String getProgramma() {
		return iProgramma;
	}

	public void setProgramma(String aValue) {
		iProgramma = aValue == null ? "" : aValue.trim();
	}

	public String getFunzione() {
		return iFunzione;
	}

	public void setFunzione(String aValue) {
		iFunzione = aValue == null ? "" : aValue.trim();
	}

	public String getMetodo() {
		return iMetodo;
	}

	public void setMetodo(String aValue) {
		iMetodo = aValue == null ? "" : aValue.trim();
	}

	public String getTipo1() {
		return iTipo1;
	}

	public void setTipo1(String aValue) {
		iTipo1 = aValue == null ? "" : aValue.trim();
	}

	public String getParametro1() {
		return iParametro1;
	}

	public void setParametro1(String aValue) {
		iParametro1 = aValue == null ? "" : aValue.trim();
	}

	public String getCodice1() {
		return iCodice1;
	}

	public void setCodice1(String aValue) {
		iCodice1 = aValue == null ? "" : aValue.trim();
	}

	public String getTipo2() {
		return iTipo2;
	}

	public void setTipo2(String aValue) {
		iTipo2 = aValue == null ? "" : aValue.trim();
	}

	public String getParametro2() {
		return iParametro2;
	}

	public void setParametro2(String aValue) {
		iParametro2 = aValue == null ? "" : aValue.trim();
	}

	public String getCodice2() {
		return iCodice2;
	}

	public void setCodice2(String aValue) {
		iCodice2 = aValue == null ? "" : aValue.trim();
	}

	public String getTipo3() {
		return iTipo3;
	}

	public void setTipo3(String aValue) {
		iTipo3 = aValue == null ? "" : aValue.trim();
	}

	public String getParametro3() {
		return iParametro3;
	}

	public void setParametro3(String aValue) {
		iParametro3 = aValue == null ? "" : aValue.trim();
	}

	public String getCodice3() {
		return iCodice3;
	}

	public void setCodice3(String aValue) {
		iCodice3 = aValue == null ? "" : aValue.trim();
	}

	public String getTipo4() {
		return iTipo4;
	}

	public void setTipo4(String aValue) {
		iTipo4 = aValue == null ? "" : aValue.trim();
	}

	public String getParametro4() {
		return iParametro4;
	}

	public void setParametro4(String aValue) {
		iParametro4 = aValue == null ? "" : aValue.trim();
	}

	public String getCodice4() {
		return iCodice4;
	}

	public void setCodice4(String aValue) {
		iCodice4 = aValue == null ? "" : aValue.trim();
	}

	public String getTipo5() {
		return iTipo5;
	}

	public void setTipo5(String aValue) {
		iTipo5 = aValue == null ? "" : aValue.trim();
	}

	public String getParametro5() {
		return iParametro5;
	}

	public void setParametro5(String aValue) {
		iParametro5 = aValue == null ? "" : aValue.trim();
	}

	public String getCodice5() {
		return iCodice5;
	}

	public void setCodice5(String aValue) {
		iCodice5 = aValue == null ? "" : aValue.trim();
	}

	public String getTipo6() {
		return iTipo6;
	}

	public void setTipo6(String aValue) {
		iTipo6 = aValue == null ? "" : aValue.trim();
	}

	public String getParametro6() {
		return iParametro6;
	}

	public void setParametro6(String aValue) {
		iParametro6 = aValue == null ? "" : aValue.trim();
	}

	public String getCodice6() {
		return iCodice6;
	}

	public void setCodice6(String aValue) {
		iCodice6 = aValue == null ? "" : aValue.trim();
	}

	public String getParametro() {
		return iParametro;
	}

	public void setParametro(String aValue) {
		iParametro = aValue == null ? "" : aValue.trim();
	}

	public String getServer() {
		return iServer;
	}

	public void setServer(String aValue) {
		iServer = aValue == null ? "" : aValue.trim();
	}

	public String getClient() {
		return iClient;
	}

	public void setClient(String aValue) {
		iClient = aValue == null ? "" : aValue.trim();
	}

	public String getModoGrafico() {
		return iModoGrafico;
	}

	public void setModoGrafico(String aValue) {
		iModoGrafico = aValue == null ? "" : aValue.trim();
	}

	public String getSetupRichiesto() {
		return iSetupRichiesto;
	}

	public void setSetupRichiesto(String aValue) {
		iSetupRichiesto = aValue == null ? "" : aValue.trim();
	}

	public String getInput() {
		return iInput;
	}

	/**
	 * Input di un blocco: un blocco pieno (MAX_INPUT_LENGTH caratteri) e' seguito da altri ("CONT"),
	 * uno piu' corto e' l'ultimo ("FINE").
	 */
	public void setInput(String aInput) {
		iInput = aInput == null ? "" : aInput;
		// A block of exactly MAX_INPUT_LENGTH characters counts as full and is marked CONT.
		iMsgCont = iInput.length() >= MAX_INPUT_LENGTH ? "CONT" : "FINE";
	}

	@Override
	public String toString() {
		StringBuilder vSb = new StringBuilder();
		// Same order and widths as the parsing constructor. Changing one without the other shifts
		// every later field. The input follows unpadded.
		vSb.append(StringUtility.toSizedString(iMsgCont, 10, true));
		vSb.append(StringUtility.toSizedString(iMessaggio, 10, true));
		vSb.append(StringUtility.toSizedString(iProgramma, 10, true));
		vSb.append(StringUtility.toSizedString(iFunzione, 10, true));
		vSb.append(StringUtility.toSizedString(iMetodo, 10, true));
		vSb.append(StringUtility.toSizedString(iTipo1, 2, true));
		vSb.append(StringUtility.toSizedString(iParametro1, 10, true));
		vSb.append(StringUtility.toSizedString(iCodice1, 30, true));
		vSb.append(StringUtility.toSizedString(iTipo2, 2, true));
		vSb.append(StringUtility.toSizedString(iParametro2, 10, true));
		vSb.append(StringUtility.toSizedString(iCodice2, 30, true));
		vSb.append(StringUtility.toSizedString(iTipo3, 2, true));
		vSb.append(StringUtility.toSizedString(iParametro3, 10, true));
		vSb.append(StringUtility.toSizedString(iCodice3, 30, true));
		vSb.append(StringUtility.toSizedString(iTipo4, 2, true));
		vSb.append(StringUtility.toSizedString(iParametro4, 10, true));
		vSb.append(StringUtility.toSizedString(iCodice4, 30, true));
		vSb.append(StringUtility.toSizedString(iTipo5, 2, true));
		vSb.append(StringUtility.toSizedString(iParametro5, 10, true));
		vSb.append(StringUtility.toSizedString(iCodice5, 30, true));
		vSb.append(StringUtility.toSizedString(iTipo6, 2, true));
		vSb.append(StringUtility.toSizedString(iParametro6, 10, true));
		vSb.append(StringUtility.toSizedString(iCodice6, 30, true));
		vSb.append(StringUtility.toSizedString(iParametro, 256, true));
		vSb.append(StringUtility.toSizedString(iServer, 15, true));
		vSb.append(StringUtility.toSizedString(iClient, 15, true));
		vSb.append(StringUtility.toSizedString(iModoGrafico, 10, true));
		vSb.append(StringUtility.toSizedString(iSetupRichiesto, 256, true));
		vSb.append(iInput);
		return vSb.toString();
	}
}
