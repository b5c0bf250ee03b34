package Telbetix.smec_s.net;

/**
 * Condizioni di input (parametro JACC1) di un NetBaseObject: campi a lunghezza fissa uno dopo
 * l'altro, completati a spazi fino alla lunghezza della struttura.
 */
public class NetInputCondition {
	/**
	 * Indexes into iValues and LUNGHEZZE. The order is the field order in the fixed-length string,
	 * so a new field needs a constant and a length at the same position.
	 */
	private static final int I_CONTESTO = 0;
	private static final int I_NRRECORD = 1;
	private static final int I_GRIGLIA = 2;
	private static final int I_TIPO1 = 3;
	private static final int I_PARAMETRO1 = 4;
	private static final int I_CODICE1 = 5;
	private static final int I_INTESTAZIONE1 = 6;
	private static final int I_DESCRIZIONE1 = 7;
	private static final int I_TIPO2 = 8;
	private static final int I_PARAMETRO2 = 9;
	private static final int I_CODICE2 = 10;
	private static final int I_INTESTAZIONE2 = 11;
	private static final int I_DESCRIZIONE2 = 12;
	private static final int I_TIPO3 = 13;
	private static final int I_PARAMETRO3 = 14;
	private static final int I_CODICE3 = 15;
	private static final int I_INTESTAZIONE3 = 16;
	private static final int I_DESCRIZIONE3 = 17;
	private static final int I_CODICE4 = 18;
	private static final int I_INTESTAZIONE4 = 19;
	private static final int I_CODICE5 = 20;
	private static final int I_INTESTAZIONE5 = 21;
	private static final int I_CODICE6 = 22;
	private static final int I_INTESTAZIONE6 = 23;
	private static final int I_PARAMETROPASSAGGIO = 24;
	private static final int I_TABELLANSC = 25;
	private static final int I_PARAMTABCLIRAE = 26;
	/**
	 * There is no setter for this index, so it stays "" and is always written as blanks.
	 */
	private static final int I_NONUTILIZZATO = 27;
	private static final int I_INDICATORE35 = 28;
	private static final int I_INDICATORE36 = 29;
	private static final int I_DATACONTESTO = 30;
	private static final int I_QUANTITACONTESTO = 31;
	private static final int I_SOTTOSETTBLIRAJ = 32;
	private static final int I_ELEMENTOBLIRAJ = 33;
	private static final int I_PARAMPERCOLLJAC = 34;
	private static final int I_VINCOLOUNOBLIRAJ = 35;
	/** lunghezze dei campi, nell'ordine della struttura */
	private static final int[] LUNGHEZZE = {10, 5, 10, 2, 10, 15, 15, 35, 2, 10, 15, 15, 35, 2, 10, 15, 15, 35, 15, 15, 15, 15, 15, 15, 30, 3, 10, 10, 1, 1, 8, 15, 10, 15, 30, 15};

	private int iLength;
	/**
	 * Sized from LUNGHEZZE so that every index has a width.
	 */
	private String[] iValues = new String[LUNGHEZZE.length];

	/**
	 * aLength is the total length of the structure. The field widths add up to 494 characters, so
	 * a smaller aLength cuts the last fields and a larger one adds trailing spaces.
	 */
	public NetInputCondition(int aLength) {
		iLength = aLength;
		// Unset fields start empty, so they are written as blanks and no null reaches
		// toSizedString.
		for (int i = 0; i < iValues.length; i++) iValues[i] = "";
	}

	/** Struttura come stringa di lunghezza fissa. */
	public String prepareStringStructure() {
		StringBuilder vSb = new StringBuilder(iLength);
		// Each value is padded or cut to its own width, so an over-long value never shifts the
		// fields after it.
		for (int i = 0; i < iValues.length; i++) vSb.append(NetUtil.toSizedString(iValues[i], LUNGHEZZE[i]));
		// For example, aLength 500 gives the 494 field characters followed by 6 spaces.
		return NetUtil.toSizedString(vSb.toString(), iLength);
	}

	private void set(int aIndex, String aValue) {
		// A null is stored as "", so the getters never return null.
		iValues[aIndex] = aValue == null ? "" : aValue;
	}

	public void setContesto(String aContesto) {
		set(I_CONTESTO, aContesto);
	}

	/**
	 * Getters return the value as set, neither padded nor cut to the field width.
	 */
	public String getContesto() {
		return iValues[I_CONTESTO];
	}

	/**
	 * NrRecord is 5 characters wide; a longer text is cut when the structure is built.
	 */
	public void setNrRecord(String aNrRecord) {
		set(I_NRRECORD, aNrRecord);
	}

	public void setGriglia(String aGriglia) {
		set(I_GRIGLIA, aGriglia);
	}

	public String getGriglia() {
		return iValues[I_GRIGLIA];
	}

	public void setTipo1(String aTipo1) {
		set(I_TIPO1, aTipo1);
	}

	public String getTipo1() {
		return iValues[I_TIPO1];
	}

	public void setParametro1(String aParametro1) {
		set(I_PARAMETRO1, aParametro1);
	}

	public String getParametro1() {
		return iValues[I_PARAMETRO1];
	}

	public void setCodice1(String aCodice1) {
		set(I_CODICE1, aCodice1);
	}

	public String getCodice1() {
		return iValues[I_CODICE1];
	}

	public void setIntestazione1(String aIntestazione1) {
		set(I_INTESTAZIONE1, aIntestazione1);
	}

	public String getIntestazione1() {
		return iValues[I_INTESTAZIONE1];
	}

	public void setDescrizione1(String aDescrizione1) {
		set(I_DESCRIZIONE1, aDescrizione1);
	}

	public String getDescrizione1() {
		return iValues[I_DESCRIZIONE1];
	}

	public void setTipo2(String aTipo2) {
		set(I_TIPO2, aTipo2);
	}

	public String getTipo2() {
		return iValues[I_TIPO2];
	}

	public void setParametro2(String aParametro2) {
		set(I_PARAMETRO2, aParametro2);
	}

	public String getParametro2() {
		return iValues[I_PARAMETRO2];
	}

	public void setCodice2(String aCodice2) {
		set(I_CODICE2, aCodice2);
	}

	public String getCodice2() {
		return iValues[I_CODICE2];
	}

	public void setIntestazione2(String aIntestazione2) {
		set(I_INTESTAZIONE2, aIntestazione2);
	}

	public String getIntestazione2() {
		return iValues[I_INTESTAZIONE2];
	}

	public void setDescrizione2(String aDescrizione2) {
		set(I_DESCRIZIONE2, aDescrizione2);
	}

	public String getDescrizione2() {
		return iValues[I_DESCRIZIONE2];
	}

	public void setTipo3(String aTipo3) {
		set(I_TIPO3, aTipo3);
	}

	public String getTipo3() {
		return iValues[I_TIPO3];
	}

	public void setParametro3(String aParametro3) {
		set(I_PARAMETRO3, aParametro3);
	}

	public String getParametro3() {
		return iValues[I_PARAMETRO3];
	}

	public void setCodice3(String aCodice3) {
		set(I_CODICE3, aCodice3);
	}

	public String getCodice3() {
		return iValues[I_CODICE3];
	}

	public void setIntestazione3(String aIntestazione3) {
		set(I_INTESTAZIONE3, aIntestazione3);
	}

	public String getIntestazione3() {
		return iValues[I_INTESTAZIONE3];
	}

	public void setDescrizione3(String aDescrizione3) {
		set(I_DESCRIZIONE3, aDescrizione3);
	}

	public String getDescrizione3() {
		return iValues[I_DESCRIZIONE3];
	}

	public void setCodice4(String aCodice4) {
		set(I_CODICE4, aCodice4);
	}

	public String getCodice4() {
		return iValues[I_CODICE4];
	}

	public void setIntestazione4(String aIntestazione4) {
		set(I_INTESTAZIONE4, aIntestazione4);
	}

	public String getIntestazione4() {
		return iValues[I_INTESTAZIONE4];
	}

	public void setCodice5(String aCodice5) {
		set(I_CODICE5, aCodice5);
	}

	public String getCodice5() {
		return iValues[I_CODICE5];
	}

	public void setIntestazione5(String aIntestazione5) {
		set(I_INTESTAZIONE5, aIntestazione5);
	}

	public String getIntestazione5() {
		return iValues[I_INTESTAZIONE5];
	}

	public void setCodice6(String aCodice6) {
		set(I_CODICE6, aCodice6);
	}

	public String getCodice6() {
		return iValues[I_CODICE6];
	}

	public void setIntestazione6(String aIntestazione6) {
		set(I_INTESTAZIONE6, aIntestazione6);
	}

	public String getIntestazione6() {
		return iValues[I_INTESTAZIONE6];
	}

	public void setParametroPassaggio(String aParametroPassaggio) {
		set(I_PARAMETROPASSAGGIO, aParametroPassaggio);
	}

	public String getParametroPassaggio() {
		return iValues[I_PARAMETROPASSAGGIO];
	}

	public void setTabellaNSC(String aTabellaNSC) {
		set(I_TABELLANSC, aTabellaNSC);
	}

	public String getTabellaNSC() {
		return iValues[I_TABELLANSC];
	}

	public void setParamTabCLiraE(String aParamTabCLiraE) {
		set(I_PARAMTABCLIRAE, aParamTabCLiraE);
	}

	public String getParamTabCLiraE() {
		return iValues[I_PARAMTABCLIRAE];
	}

	public String getNonUtilizzato() {
		return iValues[I_NONUTILIZZATO];
	}

	/**
	 * Indicatore35 and Indicatore36 are 1 character wide each; anything longer is cut to its first
	 * character.
	 */
	public void setIndicatore35(String aIndicatore35) {
		set(I_INDICATORE35, aIndicatore35);
	}

	public String getIndicatore35() {
		return iValues[I_INDICATORE35];
	}

	public void setIndicatore36(String aIndicatore36) {
		set(I_INDICATORE36, aIndicatore36);
	}

	public String getIndicatore36() {
		return iValues[I_INDICATORE36];
	}

	/**
	 * DataContesto is plain text 8 characters wide; no date format is checked here.
	 */
	public void setDataContesto(String aDataContesto) {
		set(I_DATACONTESTO, aDataContesto);
	}

	public String getDataContesto() {
		return iValues[I_DATACONTESTO];
	}

	public void setQuantitaContesto(String aQuantitaContesto) {
		set(I_QUANTITACONTESTO, aQuantitaContesto);
	}

	public String getQuantitaContesto() {
		return iValues[I_QUANTITACONTESTO];
	}

	public void setSottoSettBLiraJ(String aSottoSettBLiraJ) {
		set(I_SOTTOSETTBLIRAJ, aSottoSettBLiraJ);
	}

	public String getSottoSettBLiraJ() {
		return iValues[I_SOTTOSETTBLIRAJ];
	}

	public void setElementoBLiraJ(String aElementoBLiraJ) {
		set(I_ELEMENTOBLIRAJ, aElementoBLiraJ);
	}

	public String getElementoBLiraJ() {
		return iValues[I_ELEMENTOBLIRAJ];
	}

	public void setParamPerCollJAC(String aParamPerCollJAC) {
		set(I_PARAMPERCOLLJAC, aParamPerCollJAC);
	}

	public String getParamPerCollJAC() {
		return iValues[I_PARAMPERCOLLJAC];
	}

	public void setVincoloUnoBLiraJ(String aVincoloUnoBLiraJ) {
		set(I_VINCOLOUNOBLIRAJ, aVincoloUnoBLiraJ);
	}

	public String getVincoloUnoBLiraJ() {
		return iValues[I_VINCOLOUNOBLIRAJ];
	}
}
