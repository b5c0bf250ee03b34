package Telbetix.smeui.uiutilities;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Utility di decodifica di una stringa relativa ad una chiamata funzione
 * estesa. E' in grado di evidenziare una serie di stringhe che rappresentano
 * ciascuna una parte della funzione con tutto l'insieme degli
 * oggetti di interfacciamento.
 * 
 * La funzione E' la seguente: F(PROGRAMMA;FUNZIONE;METODO) [oppure]
 * 1(TIPO1;PARAMETRO1;CODICE1) [oppure] 2(...)
 * 
 */

public class UIFunDecExt {

	public static int MAX_NUM_RESULT = 35; // Numero di stringhe risultato;

	/**
	 * Numero limite degli oggetti istanziabili con lo stesso linguaggio di
	 * comando.
	 */
	public static int MAX_INPUT_OBJ = 6;
	/**
	 * Numero limite dei dati di input associabili agli oggetti.
	 */
	public static int MAX_INPUT_VALUE = 20;

	String iFunzione = "";
	String iValori [];
	// il separatore dei valori è ;
	// le parentesi a livello di funzione sono ( )
	String iR [];
	// Struttura di uscita della decodifica funzione (vedi sopra)
	String iMessaggio = "";
	private boolean iExecValueSubstitute;

	public final static String FUNCTION_F = "F";
	public final static String FUNCTION_A = "A";
	public final static String FUNCTION_M = "M";
	public final static String FUNCTION_W = "W";
	public final static String FUNCTION_C = "C";
	public final static String FUNCTION_R = "R";

	public static final int FUNZIONE_TIPO_INDEX			= 0;
	public static final int FUNZIONE_PARAMETRO_INDEX	= 1;
	public static final int FUNZIONE_CODICE_INDEX		= 2;

	public static final int TIPO_1_INDEX				= 3;
	public static final int PARAMETRO_1_INDEX			= 4;
	public static final int CODICE_1_INDEX				= 5;

	public static final int TIPO_2_INDEX				= 6;
	public static final int PARAMETRO_2_INDEX			= 7;
	public static final int CODICE_2_INDEX				= 8;

	public static final int TIPO_3_INDEX				= 9;
	public static final int PARAMETRO_3_INDEX			=10;
	public static final int CODICE_3_INDEX				=11;

	public static final int TIPO_4_INDEX				=12;
	public static final int PARAMETRO_4_INDEX			=13;
	public static final int CODICE_4_INDEX				=14;

	public static final int TIPO_5_INDEX				=15;
	public static final int PARAMETRO_5_INDEX			=16;
	public static final int CODICE_5_INDEX				=17;

	public static final int TIPO_6_INDEX				=18;
	public static final int PARAMETRO_6_INDEX			=19;
	public static final int CODICE_6_INDEX				=20;

	/**
	 * P
	 */
	public static final int PARAMETRO_P_INDEX			=21;
	/*
	 * G
	 */

	public static final int PARAMETRO_G_INDEX			=22;
	/**
	 * SP
	 */
	public static final int PARAMETRO_SP_INDEX			=23;

	/**
	 * SG
	 */
	public static final int PARAMETRO_SG_INDEX			=24;
	/**
	 * Stato tasti
	 */
	public static final int STATO_TASTI_INDEX			=25;
	/**
	 * Notify
	 */
	public static final int NOTIFY_INDEX			=26;

	/**
	 * Server
	 */
	public static final int SERVER_INDEX			=27;
	/**
	 * Listener
	 */
	public static final int LISTENER_INDEX		=28;

	/**
	 * Client
	 */
	public static final int CLIENT_INDEX		=29;

	/**
	 * Input
	 */
	public static final int INPUT_INDEX			=30;
	/**
	 * Wait
	 */
	public static final int WAIT_INDEX			=31;
	/**
	 * Setup esteso
	 */
	public static final int SETUP_SETUP__INDEX	=32;
	/**
	 * Cronologia database
	 */
	public static final int CRO_INDEX			=33;
	/**
	 * Porta requester
	 */
	public static final int RQPORT_INDEX		=34;

	/**
	 * This is the number of slots per object: type, parameter and code.
	 */
	public static final int NUMERO_IDENTIFICATORI_OGGETTI = 3;

	/**
	 * Lunghezza fissa dei valori di input
	 */
	public static final int FIXED_VALORE_LENGTH = 256;

	/**
	 * Costruttore
	 *
	 * @param aFunzione
	 */
	public UIFunDecExt(String aFunzione) {
		this(aFunzione, new String[MAX_INPUT_VALUE]);
	}

	/**
	 * Costruttore
	 *
	 * @param aFunzione
	 */
	public UIFunDecExt(String aFunzione, boolean aExecValueSubstitute) {
		this(aFunzione, new String[MAX_INPUT_VALUE], aExecValueSubstitute);
	}

	/**
	 * Costruttore
	 *
	 * @param aFunzione
	 * @param aValori
	 */
	public UIFunDecExt(String aFunzione, String[] aValori) {
		this(aFunzione, aValori, true);
	}

	/**
	 * Costruttore
	 *
	 * @param aFunzione
	 * @param aValori
	 */
	public UIFunDecExt(String aFunzione, String[] aValori, boolean aExecValueSubstitute) {
		iFunzione = aFunzione;
		// The caller's array is reused, not copied, so its null entries are replaced by "" and
		// every entry is resized in place.
		if (aValori == null) iValori = new String[MAX_INPUT_VALUE];
		else iValori = aValori;
		for (int i=0; i<iValori.length; i++) {
			if (iValori[i] == null) iValori[i] = "";
			// Every value is brought to exactly 256 chars, so a [n:s:l] substring whose end stays
			// within 256 cannot fail on a short value.
			iValori[i] = StringUtility.toSizedString(iValori[i],FIXED_VALORE_LENGTH, true);
		}
		iExecValueSubstitute = aExecValueSubstitute;
		// The prefix test is done on the trimmed string, in the order F, A, M, W, C, R, '#'. Only
		// the first letter counts, and R shares the "AZI" message with A.
		if (iFunzione.trim().startsWith(FUNCTION_F)) 		iMessaggio = "FUN";
		else if (iFunzione.trim().startsWith(FUNCTION_A)) 	iMessaggio = "AZI";
		else if (iFunzione.trim().startsWith(FUNCTION_M)) 	iMessaggio = "MNU";
		else if (iFunzione.trim().startsWith(FUNCTION_W)) 	iMessaggio = "WRI";
		else if (iFunzione.trim().startsWith(FUNCTION_C)) 	iMessaggio = "CLO";
		else if (iFunzione.trim().startsWith(FUNCTION_R)) 	iMessaggio = "AZI";
		else if (iFunzione.trim().startsWith("#"))  		iMessaggio = "#";
		// The size 35 covers the index constants 0..34, and RQPORT_INDEX is the highest.
		iR = new String[MAX_NUM_RESULT];
		elabora();
	}

	/***********************************************************************************************
	 * Elabora la funzione
	 **********************************************************************************************/
	private void elabora() {
		if (iFunzione.trim().startsWith(FUNCTION_F))	iMessaggio = "FUN";
		else if (iFunzione.trim().startsWith(FUNCTION_A)) 	iMessaggio = "AZI";
		else if (iFunzione.trim().startsWith(FUNCTION_M)) 	iMessaggio = "MNU";
		else if (iFunzione.trim().startsWith(FUNCTION_W)) 	iMessaggio = "WRI";
		else if (iFunzione.trim().startsWith(FUNCTION_C)) 	iMessaggio = "CLO";
		else if (iFunzione.trim().startsWith(FUNCTION_R)) 	iMessaggio = "AZI";
		else if (iFunzione.trim().startsWith("#")) 			iMessaggio = "#";
		iFunzione.toCharArray();

		// The loop starts past the prefix letter and '(' of the first block.
		for (int i = 2; i<iFunzione.length();i++) {
		}
	}

	/**
	 * Imposta i valori della classe dalla stringa di input
	 */
	private void setValues() {
		// With no input or no recognised prefix, all result slots are reset to null, so every
		// getter returns "".
		if ((StringUtility.isEmptyString(iFunzione)) || (iMessaggio == null) || ("".equalsIgnoreCase(iMessaggio))) {
			iR = new String[MAX_NUM_RESULT];
			return;
		}

		String vFunzione = null;
		if (iMessaggio.equalsIgnoreCase("FUN")) {
			vFunzione = getSottostringa(FUNCTION_F);
		} else if (iMessaggio.equalsIgnoreCase("AZI")) {
			vFunzione = getSottostringa(FUNCTION_A);
			// Both "A" and "R" map to "AZI", so the A block is tried first and the R block is used
			// when A is absent.
			if (vFunzione == null) vFunzione = getSottostringa(FUNCTION_R);
		} else if (iMessaggio.equalsIgnoreCase("MNU")) {
			vFunzione = getSottostringa(FUNCTION_M);
		} else if (iMessaggio.equalsIgnoreCase("WRI")) {
			vFunzione = getSottostringa(FUNCTION_W);
		} else if (iMessaggio.equalsIgnoreCase("CLO")) {
			vFunzione = getSottostringa(FUNCTION_C);
		} else if (iMessaggio.equalsIgnoreCase("#")) {
			vFunzione = getSottostringa("#");
		}

		// ESTRAZIONE FUNZIONE

		int vP1 = 0;
		int vP2 = 0;
		if (vFunzione != null) {
			vP1 = vFunzione.indexOf(';');
			// If there is no ';', the whole value becomes the type, and parameter and code are set
			// to "".
			if (vP1 < 0) vP1 = vFunzione.length();
			iR[FUNZIONE_TIPO_INDEX] = parseString(vFunzione.substring(0, vP1));
			vP2 = vFunzione.indexOf(';',vP1+1);
			if (vP2 < 0) {
				iR[FUNZIONE_PARAMETRO_INDEX] = "";
				iR[FUNZIONE_CODICE_INDEX] = "";
			} else {
				iR[FUNZIONE_PARAMETRO_INDEX] = parseString(vFunzione.substring(vP1+1, vP2));
				// The code takes everything after the second ';', so any further ';' stay inside
				// it.
				iR[FUNZIONE_CODICE_INDEX] = parseString(vFunzione.substring(vP2+1));
			}
		}

		// ESTRAZIONE OGGETTI
		String[] vObj = getOggetti();
		for (int i = 0; i<MAX_INPUT_OBJ; i++) {
			String vSplitter = ";";
			// A missing or empty object block leaves its three slots null. The getters turn null
			// into "".
			if ((vObj[i] != null)&&(!StringUtility.isEmptyString(vObj[i]))) {
				vP1 = vObj[i].indexOf(vSplitter);
				if (vP1 < 0) {
					// Each object uses three consecutive slots starting at TIPO_1_INDEX. For
					// example, object 6 (i=5) fills 3+15=18, 19 and 20, which match
					// TIPO_6_INDEX..CODICE_6_INDEX.
					iR[TIPO_1_INDEX + (i*NUMERO_IDENTIFICATORI_OGGETTI)] = vObj[i].trim();
					iR[PARAMETRO_1_INDEX + (i*NUMERO_IDENTIFICATORI_OGGETTI)] = "";
					iR[CODICE_1_INDEX + (i*NUMERO_IDENTIFICATORI_OGGETTI)] = "";
				} else {
					iR[TIPO_1_INDEX + (i*NUMERO_IDENTIFICATORI_OGGETTI)] = parseString(vObj[i].substring(0, vP1)).trim();
					vP2 = vObj[i].indexOf(vSplitter,vP1+vSplitter.length());
					if (vP2 < 0) {
						iR[PARAMETRO_1_INDEX + (i*NUMERO_IDENTIFICATORI_OGGETTI)] = parseString(vObj[i].substring(vP1+vSplitter.length())).trim();
						iR[CODICE_1_INDEX + (i*NUMERO_IDENTIFICATORI_OGGETTI)] = "";
					} else {
						iR[PARAMETRO_1_INDEX + (i*NUMERO_IDENTIFICATORI_OGGETTI)] = parseString(vObj[i].substring(vP1+vSplitter.length(), vP2)).trim();
						iR[CODICE_1_INDEX + (i*NUMERO_IDENTIFICATORI_OGGETTI)] = parseString(vObj[i].substring(vP2+vSplitter.length()));
					}
				}
			}
		}
		// SETUP
		iR[PARAMETRO_SP_INDEX] = getSottostringa("SP");

		// "SP(" contains "P(", so the P lookup has to skip the SP block. The same applies to "SG("
		// and G below.
		int vPos = iFunzione.indexOf("SP(");
		iR[PARAMETRO_P_INDEX] = parseString(getSottostringa("P", vPos,3, iR[PARAMETRO_SP_INDEX]));
		iR[PARAMETRO_SG_INDEX] = getSottostringa("SG");

		vPos = iFunzione.indexOf("SG(");
		iR[PARAMETRO_G_INDEX] = getSottostringa("G",vPos,3, iR[PARAMETRO_SG_INDEX]);

		iR[STATO_TASTI_INDEX] = getSottostringa("K");
		iR[NOTIFY_INDEX] = getSottostringa("NOTIFY");
		iR[SERVER_INDEX] = getSottostringa("SERVER");
		iR[LISTENER_INDEX] = getSottostringa("LISTENER");
		iR[CLIENT_INDEX] = getSottostringa("CLIENT");
		iR[INPUT_INDEX] = getSottostringa("INPUT");
		// These four slots are forced to "" when absent, while the others may stay null. The
		// getters treat both cases the same.
		String vW = getSottostringa("W");
		if (vW == null) vW = "";
		iR[WAIT_INDEX] = vW;
		String vSS = getSottostringa("SS");
		if (vSS == null) vSS = "";
		iR[SETUP_SETUP__INDEX] = vSS;
		String vCRO = getSottostringa("CRO");
		if (vCRO == null) vCRO = "";
		iR[CRO_INDEX] = vCRO;
		String vRQPTNR = getSottostringa("RQPORT");
		if (vRQPTNR == null) vRQPTNR = "";
		iR[RQPORT_INDEX] = vRQPTNR;
	}

	/**
	 * Analizza la stringa cercando gli oggetti ed i valori.
	 * @param aValue
	 * @return
	 */

	private String parseString (String aValue, boolean aOld) {
		if ((aValue == null) || (StringUtility.isEmptyString(aValue))) {
			return aValue;
		}
		// indice di posizionamento
		int vPointer = 0;
		String vResult = aValue;
		while (true) {
			// POSIZIONE DI INIZIO
			int vInizio = aValue.indexOf('[', vPointer);
			// POSIZIONE DI FINE
			int vFine = aValue.indexOf(']', vPointer+1);
			// This older variant stops and right-trims as soon as no '[' ... ']' pair remains
			// after the pointer.
			if ((vInizio == -1) || (vFine == -1)) return StringUtility.rightTrim(vResult);
			vPointer = vFine;
			// prima sottostringa contenente la parte iniziale della
			// funzione PRIMA dell'elemento di ricerca
			String vPreStr = aValue.substring(0, vInizio);
			String vPostStr = aValue.substring(vFine+1);

			try {
				// sottostringa contenente il comando [X]
				String vTemp = aValue.substring(vInizio+1, vFine);
				int vP1 = vTemp.indexOf(':');
				if (vP1 > -1) {
					String vCode = null;
					int vIndex = 0;
					String vValue = null;
					int vP2 = 0;
					int vIS = 0;
					int vLS = 0;
					// Estraggo il codice del valore
					try {
						vCode = vTemp.substring(0, vP1);
						vIndex = Integer.parseInt(vCode);
						vValue = iValori[vIndex-1];
					} catch (NumberFormatException exc) {
						// Se posso considero la sostituzione come variabile
						vValue = UIVariableManager.getVarValue(vCode);
						// An unknown variable makes the method return the unmodified input,
						// discarding any substitutions already made.
						if (vValue == null) return aValue;
					}
					// Estraggo partenza e lunghezza.
					try {
						vP2 = vTemp.indexOf(':',vP1+1);
						vIS = Integer.parseInt(vTemp.substring(vP1+1, vP2))-1;
						vLS = vIS + Integer.parseInt(vTemp.substring(vP2+1));
					} catch (NumberFormatException exc) {
						return aValue;
					}
					// Here too s is 1-based and the end is s-1+l, so [1:1:1] yields the first
					// character of value 1.
					vResult =  vPreStr + vValue.substring(vIS, vLS) + vPostStr;
				} else {
					// TROVO L'ELEMENTO [X] DA SOSTITUIRE
					String vValue = null;
					int vIndex = 0;
					try {
						vIndex = Integer.parseInt(vTemp);
						vValue = iValori[vIndex-1];
					} catch (NumberFormatException exc) {
						// Se posso considero la sostituzione come variabile
						vValue = UIVariableManager.getVarValue(vTemp);
						if (vValue == null) return aValue;
					}
					vResult =  vPreStr + vValue.trim() + vPostStr;
				}
			} catch (IndexOutOfBoundsException exc) {
				// Any out-of-range index or substring bound gives up and returns the input
				// unchanged.
				return aValue;
			}
		}
	}

	/**
	 * Analizza la stringa cercando gli oggetti ed i valori.
	 * @param aValue
	 * @return
	 */

	private String parseString (String aValue) {
		// When substitution is disabled, the value is returned exactly as extracted, including any
		// [..] references.
		if ((aValue == null) || (StringUtility.isEmptyString(aValue)) || (!iExecValueSubstitute)) {
			return aValue;
		}
		// new pars management
		String[] vSplitted = aValue.split("\\[");
		if (vSplitted.length < 2) return aValue;
		String vResult = aValue;
		vResult = vSplitted[0];
		for (int i=1; i < vSplitted.length; i++) {
			String vSubstituted = "";
			// ogni stringa splittata rappresenta una possibile referenziazione
			String vTempString = vSplitted[i];
			int vClosingIndex = vTempString.indexOf("]");
			if (vClosingIndex > -1) {
				// sub pars x:i:l]fasd
				String vPars = vTempString.substring(0, vClosingIndex);
				// sub pars fasd
				String vPost = vTempString.substring(vClosingIndex + 1);
				// normalizzo con vecchio algoritmo per riutilizzare quanto gia
				// esistente
				int vP1 = vPars.indexOf(':');
				if (vP1 > -1) {
					String vCode = null;
					int vIndex = 0;
					String vValue = null;
					int vP2 = 0;
					int vIS = 0;
					int vLS = 0;
					// Estraggo il codice del valore
					try {
						vCode = vTempString.substring(0, vP1);
						vIndex = Integer.parseInt(vCode);
						// Numeric codes are 1-based indexes into iValori. A code that is not
						// numeric is looked up as a variable name, and an unknown variable aborts
						// all substitution, returning the original string.
						vValue = iValori[vIndex-1];
					} catch (NumberFormatException exc) {
						// Se posso considero la sostituzione come variabile
						vValue = UIVariableManager.getVarValue(vCode);
						if (vValue == null) return aValue;
					} catch (IndexOutOfBoundsException exc) {
						return aValue;
					}
					// Estraggo partenza e lunghezza.
					try {
						vP2 = vTempString.indexOf(':',vP1+1);
						if (vP2 < 0) return aValue;
						// In the form [n:s:l], s is 1-based and l is a length. For example,
						// [1:2:3] takes characters 1..3 (0-based) of value 1, which is "BCD" from
						// "ABCDEF".
						vIS = Integer.parseInt(vTempString.substring(vP1+1, vP2))-1;
						int vCloseTagIndex = vTempString.indexOf("]");
						String vX = vTempString.substring(vP2+1, vCloseTagIndex);
						vLS = vIS + Integer.parseInt(vX);
					} catch (NumberFormatException exc) {
						return aValue;
					}
					if (vIS < 0 || vLS > vValue.length() || vIS > vLS) return aValue;
					vSubstituted = vValue.substring(vIS, vLS) +  vPost;
				} else {
					// TROVO L'ELEMENTO [X] DA SOSTITUIRE
					String vValue = null;
					int vIndex = 0;
					try {
						vIndex = Integer.parseInt(vPars);
						vValue = iValori[vIndex-1];
					} catch (NumberFormatException exc) {
						// Se posso considero la sostituzione come variabile
						vValue = UIVariableManager.getVarValue(vTempString.substring(0,vClosingIndex));
						if (vValue == null) return aValue;
					} catch (IndexOutOfBoundsException exc) {
						return aValue;
					}
					// A plain [n] inserts the value trimmed. Because of this, the 256-char padding
					// from the constructor never leaks into the result.
					vSubstituted = vValue.trim() +  vPost;
				}
				vResult = vResult + vSubstituted;
			} else {
				vResult = vResult + vSplitted[i];
			}
		}
		// Only trailing blanks are removed from the assembled result. Leading text before the
		// first '[' is kept as it is.
		return StringUtility.rightTrim(vResult);
	}

	/**
	 * Estrae la sottostringa escludendo un intervallo
	 * @param aRicerca
	 * @param aEscludi
	 * @return
	 */
	private String getSottostringa(String aRicerca, int aEscludi, int aLength, String aSkipString) {
		String vResult = null;
		// A value of -1 means there is no range to exclude, so the whole string is searched.
		if (aEscludi == -1 ) vResult = getSottostringa(iFunzione, aRicerca);
		else {
			int vSkipChar = 0;
			if(aSkipString != null) vSkipChar = aSkipString.length();
			// posso rimuovere una qualunque parte della funzione interessata da qualcosa che assomiglia ad un comando
			vResult = getSottostringa(iFunzione.substring(0, aEscludi), aRicerca);
			// Cerco l'elemento nella seconda parte di stringa senza considerare l'intervallo
			// da escludere. Se non trovo nulla lo considero come un non trovato low-level
			if (vResult == null) vResult = getSottostringa(iFunzione.substring(aEscludi+aLength+vSkipChar), aRicerca);
		}
		return vResult;
	}


	/**
	 * Carica e restituisce la sottostringa dell'iFunzione
	 *
	 * @param aRicerca, stringa riferimento dell'identificazione inizio
	 * sottostringa. L'identificativo è il primo elemento trovato. P.es. se ho
	 * 1(..) la stringa di ricerca è "1" e l'indice : 0.
	 *
	 * @return Il risultato nel caso di stringa normale.
	 */
	private String getSottostringa(String aRicerca) {
		return getSottostringa(iFunzione, aRicerca);
	}

	/**
	 * Carica e restituisce la sottostringa del campo
	 *
	 * @param aString, stringa generale su cui effettuare ricerca
	 * @param aRicerca, stringa riferimento dell'identificazione inizio
	 * sottostringa. L'identificativo è il primo elemento trovato. P.es. se ho
	 * 1(..) la stringa di ricerca è "1" e l'indice : 0.
	 * @return Il risultato nel caso di stringa normale.
	 */
	private static String getSottostringa(String aString, String aRicerca) {
		return getSottostringa(aString, aRicerca, -1);
	}

	/**
	 * Carica e restituisce la sottostringa del campo
	 *
	 * @param aString, stringa generale su cui effettuare ricerca
	 * @param aRicerca, stringa riferimento dell'identificazione inizio
	 * sottostringa. L'identificativo è il primo elemento trovato. P.es. se ho
	 * 1(..) la stringa di ricerca è "1" e l'indice : 0.
	 * @param aInizio per iniziare la ricerca da una specifica posizione
	 * @return Il risultato nel caso di stringa normale.
	 */
	public static String getSottostringa(String aString, String aRicerca, int aInizio) {
		// Posizione di inizio del parametro: valida solo se preceduta da
		// blank, ')' o '*'
		int vInizio = aInizio;
		if (vInizio == -1) {
			try {
				// Only the first occurrence of "aRicerca(" is checked. If the character before it
				// is not a blank, ')', '*' or the dummy blank, the whole lookup fails with null,
				// even if a valid occurrence comes later. An occurrence at index 0 is always
				// accepted.
				vInizio = aString.indexOf(aRicerca+"(");
				if (vInizio > 0) {
					char vChar = aString.charAt(vInizio-1);
					// The byte test reads the default-charset encoding at the char index, so it
					// lines up with the char only when each char before it encodes to one byte. A
					// byte of -96 is 0xA0, i.e. 160 unsigned, which the existing comment calls the
					// dummy blank.
					boolean vIsDummyBlank = (aString.getBytes()[vInizio-1] == -96); // carattere dummy blank da 160 decimale
					if (!vIsDummyBlank && (vChar != ' ') && (vChar != ')') && (vChar != '*')) {
						vInizio = -1;
					}
				}
			} catch (IndexOutOfBoundsException e) {}
		}

		// Indice di inizio e fine dei valori associati al parametro
		int vFine = -1;
		try {
			// The value ends at the first ')' after the token, so any nested parentheses must
			// already be encoded as *{* *}* by eliminaParentesiAnnidate. String.indexOf treats a
			// start of -1 as 0, so it does not throw. The null return is then decided by the check
			// below.
			vFine = aString.indexOf(')',vInizio);
		} catch (IndexOutOfBoundsException e) {}

		// Contiene la stringa da restituire
		String vSubstr = null;

		if ((vInizio != -1) && (vFine != -1)) {
			// partenza dell'indice sottostringa è dato dall'inizio della
			// stringa di
			// ricerca più la lunghezza della stessa. Aggiunto +1 per via
			// della parentesi aperta.
			try {
				// The value starts just past "token(". For example, with "F(A;B;C) 1(X;Y;Z)" and
				// token "1", the token is at 9, the offset is 11 and the ')' is at 16, so the
				// value is "X;Y;Z".
				int vOffset = vInizio + aRicerca.length() + 1;
				vSubstr = aString.substring(vOffset, vFine);
			} catch (IndexOutOfBoundsException exc) {
				vSubstr = ""; //$NON-NLS-1$
			}

			// Ripristino delle parentesi annidate e dei separatori codificati
			vSubstr = StringUtility.replace(vSubstr, "*{*", "("); //$NON-NLS-1$ //$NON-NLS-2$
			vSubstr = StringUtility.replace(vSubstr, "*}*", ")"); //$NON-NLS-1$ //$NON-NLS-2$
			vSubstr = StringUtility.replace(vSubstr, "*^*", ";");
		} else
			vSubstr = null;
		return vSubstr;
	}

	/**
	 * Estrae la parte di stringa relativa agli oggetti
	 * @return
	 */
	private String[] getOggetti () {
		String[] vObj = new String[MAX_INPUT_OBJ];
		for (int i = 0; i < MAX_INPUT_OBJ; i++) {
			vObj[i] = getSottostringa(Integer.toString(i+1));
		}
		return vObj;
	}

	/*
	 * Metodi public per l'accesso.
	 */
	/**
	 * Restituisce il tipo di messaggio.
	 * @return
	 */
	public String getMessaggio() {
		return iMessaggio;
	}

	/**
	 * Restituisce il programma.
	 * @return
	 */
	public String getProgramma() {
		return (iR[FUNZIONE_TIPO_INDEX] != null ? iR[FUNZIONE_TIPO_INDEX] : "");
	}

	/**
	 * Restituisce la funzione della funzione estesa
	 * @return
	 */
	public String getFunzione() {
		return (iR[FUNZIONE_PARAMETRO_INDEX] != null ? iR[FUNZIONE_PARAMETRO_INDEX] : "");
	}

	/**
	 * Restituisce il metodo della funzione estesa
	 * @return
	 */
	public String getMetodo() {
		return (iR[FUNZIONE_CODICE_INDEX] != null ? iR[FUNZIONE_CODICE_INDEX] : "");
	}

	/**
	 * Restituisce il tipo oggetto 1 della funzione estesa
	 * @return
	 */
	public String getT1() {
		return (iR[TIPO_1_INDEX] != null ? iR[TIPO_1_INDEX] : "");
	}
	/**
	 * Restituisce il parametro del  tipo oggetto 1 della funzione estesa
	 * @return
	 */
	public String getP1() {
		return (iR[PARAMETRO_1_INDEX] != null ? iR[PARAMETRO_1_INDEX] : "");
	}

	/**
	 * Restituisce il codice oggetto 1 della funzione estesa
	 * @return
	 */
	public String getK1() {
		return (iR[CODICE_1_INDEX] != null ? iR[CODICE_1_INDEX] : "");
	}

	/**
	 * Restituisce il tipo oggetto 2 della funzione estesa
	 * @return
	 */
	public String getT2() {
		return (iR[TIPO_2_INDEX] != null ? iR[TIPO_2_INDEX] : "");
	}
	/**
	 * Restituisce il parametro del  tipo oggetto 2 della funzione estesa
	 * @return
	 */
	public String getP2() {
		return (iR[PARAMETRO_2_INDEX] != null ? iR[PARAMETRO_2_INDEX] : "");
	}

	/**
	 * Restituisce il codice oggetto 2 della funzione estesa
	 * @return
	 */
	public String getK2() {
		return (iR[CODICE_2_INDEX] != null ? iR[CODICE_2_INDEX] : "");
	}

	/**
	 * Restituisce il tipo oggetto 3 della funzione estesa
	 * @return
	 */
	public String getT3() {
		return (iR[TIPO_3_INDEX] != null ? iR[TIPO_3_INDEX] : "");
	}
	/**
	 * Restituisce il parametro del  tipo oggetto 3 della funzione estesa
	 * @return
	 */
	public String getP3() {
		return (iR[PARAMETRO_3_INDEX] != null ? iR[PARAMETRO_3_INDEX] : "");
	}

	/**
	 * Restituisce il codice oggetto 3 della funzione estesa
	 * @return
	 */
	public String getK3() {
		return (iR[CODICE_3_INDEX] != null ? iR[CODICE_3_INDEX] : "");
	}

	/**
	 * Restituisce il tipo oggetto 4 della funzione estesa
	 * @return
	 */
	public String getT4() {
		return (iR[TIPO_4_INDEX] != null ? iR[TIPO_4_INDEX] : "");
	}
	/**
	 * Restituisce il parametro del tipo oggetto 4 della funzione estesa
	 * @return
	 */
	public String getP4() {
		return (iR[PARAMETRO_4_INDEX] != null ? iR[PARAMETRO_4_INDEX] : "");
	}

	/**
	 * Restituisce il codice oggetto 4 della funzione estesa
	 * @return
	 */
	public String getK4() {
		return (iR[CODICE_4_INDEX] != null ? iR[CODICE_4_INDEX] : "");
	}

	/**
	 * Restituisce il tipo oggetto 5 della funzione estesa
	 * @return
	 */
	public String getT5() {
		return (iR[TIPO_5_INDEX] != null ? iR[TIPO_5_INDEX] : "");
	}
	/**
	 * Restituisce il parametro del  tipo oggetto 5 della funzione estesa
	 * @return
	 */
	public String getP5() {
		return (iR[PARAMETRO_5_INDEX] != null ? iR[PARAMETRO_5_INDEX] : "");
	}

	/**
	 * Restituisce il codice oggetto 5 della funzione estesa
	 * @return
	 */
	public String getK5() {
		return (iR[CODICE_5_INDEX] != null ? iR[CODICE_5_INDEX] : "");
	}

	/**
	 * Restituisce il tipo oggetto 6 della funzione estesa
	 * @return
	 */
	public String getT6() {
		return (iR[TIPO_6_INDEX] != null ? iR[TIPO_6_INDEX] : "");
	}
	/**
	 * Restituisce il parametro del  tipo oggetto 6 della funzione estesa
	 * @return
	 */
	public String getP6() {
		return (iR[PARAMETRO_6_INDEX] != null ? iR[PARAMETRO_6_INDEX] : "");
	}

	/**
	 * Restituisce il codice oggetto 6 della funzione estesa
	 * @return
	 */
	public String getK6() {
		return (iR[CODICE_6_INDEX] != null ? iR[CODICE_6_INDEX] : "");
	}

	/**
	 * Restituisce il parametro della funzione estesa
	 * @return
	 */
	public String getParametro() {
		return (iR[PARAMETRO_P_INDEX] != null ? iR[PARAMETRO_P_INDEX] : "");
	}

	/**
	 * Restituisce il parametro grafico della funzione estesa
	 * @return
	 */
	public String getModoGrafico() {
		return (iR[PARAMETRO_G_INDEX] != null ? iR[PARAMETRO_G_INDEX] : "");
	}

	/**
	 * Restituisce il setup della funzione estesa
	 * @return
	 */
	public String getSetupFunzione() {
		return (iR[PARAMETRO_SP_INDEX] != null ? iR[PARAMETRO_SP_INDEX] : "");
	}

	/**
	 * Restituisce il setup grafico della funzione estesa
	 * @return
	 */
	public String getSetupGrafico() {
		return (iR[PARAMETRO_SG_INDEX] != null ? iR[PARAMETRO_SG_INDEX] : "");
	}

	/**
	 * Restituisce lo stato tasti il parametro 25.
	 * @return
	 */
	public String getStatoTasti () {
		return (iR[STATO_TASTI_INDEX] != null ? iR[STATO_TASTI_INDEX] : "");
	}

	/**
	 * Restituisce il parametro del messaggio notify se presente.
	 * @return
	 */
	public String getNotify() {
		return (iR[NOTIFY_INDEX] != null ? iR[NOTIFY_INDEX] : "");
	}

	/**
	 * Restituisce il parametro del server se presente.
	 * @return
	 */
	public String getServer() {
		return (iR[SERVER_INDEX] != null ? iR[SERVER_INDEX] : "");
	}

	/**
	 * Restituisce il parametro del listener se presente.
	 * @return
	 */
	public String getListener() {
		return (iR[LISTENER_INDEX] != null ? iR[LISTENER_INDEX] : "");
	}

	/**
	 * Restituisce il parametro del Client se presente.
	 * @return
	 */
	public String getClient() {
		return (iR[CLIENT_INDEX] != null ? iR[CLIENT_INDEX] : "");
	}

	/**
	 * Restituisce il parametro di Input se presente.
	 * @return
	 */
	public String getInput() {
		return (iR[INPUT_INDEX] != null ? iR[INPUT_INDEX] : "");
	}

	/**
	 * Restituisce il parametro di attesa W() se presente.
	 * @return
	 */
	public String getWaitParameter () {
		return (iR[WAIT_INDEX] != null ? iR[WAIT_INDEX] : "");
	}

	/**
	 * Restituisce la funzione estesa RQPORT
	 * @return
	 */
	public String getRequesterPort () {
		return (iR[RQPORT_INDEX] != null ? iR[RQPORT_INDEX] : "");
	}

	/**
	 * Restituisce la funzione estesa SETUP SETUP
	 * @return
	 */
	public String getSetupSetup () {
		return (iR[SETUP_SETUP__INDEX] != null ? iR[SETUP_SETUP__INDEX] : "");
	}

	/**
	 * Restituisce la funzione estesa CRO
	 * @return
	 */
	public String getCronologia () {
		return (iR[CRO_INDEX] != null ? iR[CRO_INDEX] : "");
	}

	/**
	 * Restituisce una struttura di tipo UIFunInputStructure per il messaggio
	 * estratto
	 *
	 * @return
	 */
	public UIFunInputStructure getFunInput() {
		final UIFunInputStructure vStr = new UIFunInputStructure();
		// FUN calls to program COL are reported as "COM". This changes iMessaggio permanently, so
		// a later getMessaggio also returns "COM".
		if (("FUN".equalsIgnoreCase(getMessaggio())) && ("COL".equalsIgnoreCase(getProgramma()))) {
			iMessaggio = "COM";
		}

		vStr.setMessaggio(getMessaggio());
		vStr.setProgramma(getProgramma());
		vStr.setFunzione(getFunzione());
		vStr.setMetodo(getMetodo());
		vStr.setTipoOggetto1(getT1());
		vStr.setParametroOggetto1(getP1());
		vStr.setCodiceOggetto1(getK1());
		vStr.setTipoOggetto2(getT2());
		vStr.setParametroOggetto2(getP2());
		vStr.setCodiceOggetto2(getK2());
		vStr.setTipoOggetto3(getT3());
		vStr.setParametroOggetto3(getP3());
		vStr.setCodiceOggetto3(getK3());
		vStr.setTipoOggetto4(getT4());
		vStr.setParametroOggetto4(getP4());
		vStr.setCodiceOggetto4(getK4());
		vStr.setTipoOggetto5(getT5());
		vStr.setParametroOggetto5(getP5());
		vStr.setCodiceOggetto5(getK5());
		vStr.setTipoOggetto6(getT6());
		vStr.setParametroOggetto6(getP6());
		vStr.setCodiceOggetto6(getK6());
		vStr.setParametro(getParametro());
		vStr.setModoGrafico(getModoGrafico());
		vStr.setSetupFunzione(getSetupFunzione());
		vStr.setSetupGrafico(getSetupGrafico());
		vStr.setSetupSetup(getSetupSetup());
		vStr.setStatoTasti(getStatoTasti());
		// The untouched input string is passed along, without nested-parenthesis decoding or value
		// substitution.
		vStr.setOriginalFunction(iFunzione);
		vStr.setNotify(getNotify());
		vStr.setServer(getServer());
		vStr.setListener(getListener());
		vStr.setClient(getClient());
		vStr.setInput(getInput());
		vStr.setWaitParameter(getWaitParameter());
		vStr.setCronologia(getCronologia());
		vStr.setRequesterPort(getRequesterPort());
		return vStr;
	}

	/**
	 * Eliminano le parentesi nella stringa annidate con almeno 2 livelli. Le
	 * sostituisce nella maniera seguente: x(abc;a(d;v);rty) =sostituito
	 * =x(abc;a*{*d*^*v*}*;rty)
	 *
	 * @param aString
	 * @return
	 */
	public static String eliminaParentesiAnnidate(String aString) {
		StringBuffer vResult = new StringBuffer(""); //$NON-NLS-1$
		boolean vInParentesi = false;
		boolean vInParentesiGraffa = false;
		int vLevel = 0;
		char c;
		char[] vArr = aString.toCharArray();
		for (int i = 0; i < vArr.length; i++) {
			c = vArr[i];

			// A '(' that is already inside a field, or one that does not follow a known token, is
			// nested. It is written as *{*, and the ';' that follow it become *^* until the
			// matching nested ')'.
			if (c == '(') {
				if (vInParentesi) { // x(a;b;fff(ciao;pac);d)
					vResult = vResult.append("*{*"); //$NON-NLS-1$
					vInParentesiGraffa = true;
					continue;
				} else { // x(abc)z(fff(ciao))
					if (!isFieldOpenBrace(aString, i)) {
						vResult = vResult.append("*{*");//$NON-NLS-1$
						vInParentesiGraffa = true;
						continue;
					}
				}
				vInParentesi = true;
			}

			if ((c == ';') && vInParentesiGraffa) {
				vResult = vResult.append("*^*");//$NON-NLS-1$
			} else {
				if (c == ')') {
					if (vInParentesi) {
						// A ')' closes the field only if it is the last character or is followed
						// by a known token. Any other ')' is nested and is written as *}*.
						if (!isFieldCloseBrace(aString, i)) {
							vResult = vResult.append("*}*");//$NON-NLS-1$
							// Leaving a nested pair stops ';' encoding even when nesting is deeper
							// than two levels. Inner pairs therefore share a single flag.
							vInParentesiGraffa = false;
							continue;
						} else vInParentesi = false;
					}
				}
				vResult = vResult.append(c);
			}
		}
		String vRet = vResult.toString();
		String vControl = vRet;
		vControl = StringUtility.replace(vControl, "*{*", "(");  //$NON-NLS-1$//$NON-NLS-2$
		vControl = StringUtility.replace(vControl, "*}*", ")");  //$NON-NLS-1$//$NON-NLS-2$
		vControl = StringUtility.replace(vControl, "*^*", ";"); //$NON-NLS-1$
		// This round-trip check only prints to standard output. The encoded string is returned
		// either way.
		if (!vControl.trim().equals(aString.trim())) {
			System.out.println("Attesa: " + aString.trim());
			System.out.println("Ottenuta: " + vControl.trim());
		}
		else System.out.println("OK");
		return vRet;
	}

	/**
	 * Restituisce il tooltip text per la stringa in input
	 * @param aTipo
	 * @param aParametro
	 * @param aCodice
	 * @param aExec
	 * @param aArr
	 * @return
	 */
	public static String getTooltipText(String aTipo, String aParametro, String aCodice, String aExec, String[] aArr) {
		// An empty exec is shown as "No Exec". A null array gives only this first line.
		String vToolText = "Oggetto: " + aTipo + "-" + aParametro + "-" + aCodice + " Exec: " + (StringUtility.isEmptyString(aExec)? "No Exec" : aExec);
		if (aArr == null) return vToolText;
		vToolText = vToolText + "\n";
		vToolText = vToolText + "Ogg[]:[";
		for (int j=0; j<aArr.length; j++) {
			// Null entries add nothing but still get a "; " separator, so the positions of the
			// entries stay visible.
			if (aArr[j] == null) vToolText = vToolText + "";
			else vToolText = vToolText + aArr[j];
			if (j < aArr.length-1) vToolText = vToolText + "; ";
		}
		vToolText = vToolText + "]";
		return vToolText;
	}

	/**
	 * Controlla se una stringa di input ha la corretta sintassi di formattazione
	 * @param aFunStr
	 * @return
	 */
	public static Boolean isValidSyntaxFormatObj (String aFunStr) {
		// This is a boxed form of isValidSyntaxFormat, for callers that need an Object.
		return new Boolean(isValidSyntaxFormat(aFunStr));
	}

	/**
	 * Controlla se una stringa di input ha la corretta sintassi di formattazione
	 * @param aFunStr
	 * @return
	 */
	public static boolean isValidSyntaxFormat (String aFunStr) {
		aFunStr = eliminaParentesiAnnidate(aFunStr).trim();
		// Only F, A, M, W and R are accepted as leading blocks here. C is decoded by the
		// constructor but is rejected by this check.
		if ((!aFunStr.startsWith(FUNCTION_F)) && (!aFunStr.trim().startsWith(FUNCTION_A)) && (!aFunStr.startsWith(FUNCTION_M)) &&
				(!aFunStr.startsWith(FUNCTION_W)) && (!aFunStr.startsWith(FUNCTION_R))) return false;

		// This position only grows, tracking the furthest block found. It does not affect the
		// result, which depends only on each block being extractable.
		int vLastChekedElement = -1;
		String vFunzione = null;
		if (aFunStr.startsWith(FUNCTION_F)) vFunzione = getSottostringa(aFunStr, FUNCTION_F);
		else if (aFunStr.startsWith(FUNCTION_A))  vFunzione = getSottostringa(aFunStr, FUNCTION_A); //$NON-NLS-1$
		else if (aFunStr.startsWith(FUNCTION_M))  vFunzione = getSottostringa(aFunStr, FUNCTION_M); //$NON-NLS-1$
		else if (aFunStr.startsWith(FUNCTION_W))  vFunzione = getSottostringa(aFunStr, FUNCTION_W); //$NON-NLS-1$
		else if (aFunStr.startsWith(FUNCTION_R))  vFunzione = getSottostringa(aFunStr, FUNCTION_R); //$NON-NLS-1$
		// La funzione deve contenere esattamente tre elementi separati da ;
		if (StringUtility.isNotEmptyString(vFunzione) && StringUtility.countMatches(vFunzione, ";") == 2) { //$NON-NLS-1$
			vLastChekedElement = aFunStr.indexOf(vFunzione);
		} else return false;

		// OGGETTI
		String vLastToken = null;
		String vSub = null;
		for (int i = 1; i<=6; i++) {
			if (StringUtility.contains(aFunStr, i + "(")) { //$NON-NLS-1$
				vSub = getSottostringa(aFunStr, i + ""); //$NON-NLS-1$
				if (StringUtility.isEmptyString(vSub)) return false;
				else {
					// Each numbered object block needs at least two ';', so "1(J1;PATHFILE;)"
					// passes and "1(J1)" fails.
					if (StringUtility.countMatches(vSub, ";") < NUMERO_IDENTIFICATORI_OGGETTI - 1) return false; //$NON-NLS-1$
				}
				int vPos = aFunStr.indexOf(vSub);
				if (vPos > vLastChekedElement) {
					vLastChekedElement = vPos;
					vLastToken = vSub;
				}
			}
		}

		// PARAMETRO SP()
		int vPosSP = aFunStr.indexOf("SP("); //$NON-NLS-1$
		if (vPosSP >= 0) {
			vSub = getSottostringa(aFunStr, "SP", vPosSP); //$NON-NLS-1$
			if (vSub == null) return false;
			int vPos = aFunStr.indexOf(vSub);
			if (vPos > vLastChekedElement) {
				vLastChekedElement = vPos;
				vLastToken = vSub;
			}
		}

		// PARAMETRO P()
		/*  CASO LIMITE DA VERIFICARE
		 * <field definition="1[801010]" dimension="264;18" value="SPSP SMSAM  ACC" location="0;0" id="801010" unit="px" >
		 *<formula/>
		 *<autorange check="true" limit="0.2"/>
		 *<interaction hot="false" href="" return="false" event=""
		 *function="M(CAP;CAPTAB;2);P(SP(PREF1);PFORMULA">
		 * <appearance type="0" colors="0;0;0;0;0" faceStyle="0" borderInfo=""
		 * style="SPSP SMSAMACC"/>
		 *</field>
		*/
		int vPosP = aFunStr.indexOf("P("); //$NON-NLS-1$
		// When the first "P(" is the tail of "SP(", the last "P(" is used instead. If that last
		// one is still the tail of "SP(", there is no P block.
		if ((vPosSP > -1) && (vPosSP + 1 == vPosP)) {
			int vPosP2 = aFunStr.lastIndexOf("P("); //$NON-NLS-1$
			if (vPosP2 != vPosSP+1) vPosP = vPosP2;
			else vPosP = -1;
		}
		// The test uses > 0, so a "P(" at index 0 is not checked. The same holds for G below.
		if (vPosP > 0) {
			vSub = getSottostringa(aFunStr, "P", vPosP);
			if (vSub == null) return false;
			int vPos = aFunStr.indexOf(vSub, vPosP);
			if (vPos > vLastChekedElement) {
				vLastChekedElement = vPos;
				vLastToken = vSub;
			}
		}

		// PARAMETRO SG()
		int vPosSG = aFunStr.indexOf("SG("); //$NON-NLS-1$
		if (vPosSG > -1) {
			vSub = getSottostringa(aFunStr, "SG", vPosSG); //$NON-NLS-1$
			if (vSub == null) return false;
			int vPos = aFunStr.indexOf(vSub, vPosSG);
			if (vPos > vLastChekedElement) {
				vLastChekedElement = vPos;
				vLastToken = vSub;
			}
		}

		// PARAMETRO G()
		int vPosG = aFunStr.indexOf("G("); //$NON-NLS-1$
		// This mirrors the P rule: a "G(" that is the tail of "SG(" is skipped in favour of the
		// last "G(".
		if ((vPosSG > -1) && (vPosG == vPosSG + 1)) {
			int vPosG2 = aFunStr.lastIndexOf("G("); //$NON-NLS-1$
			if (vPosG2 != vPosSG+1) vPosG = vPosG2;
			else vPosG = -1;
		}
		if (vPosG > 0) {
			vSub = getSottostringa(aFunStr, "G", vPosG);
			if (vSub == null) return false;
			int vPos = aFunStr.indexOf(vSub, vPosG);
			if (vPos > vLastChekedElement) {
				vLastChekedElement = vPos;
				vLastToken = vSub;
			}
		}

		// PARAMETRO K()
		if (StringUtility.contains(aFunStr, "K(")) { //$NON-NLS-1$
			vSub = getSottostringa(aFunStr, "K"); //$NON-NLS-1$
			if (vSub == null) return false;
			int vPos = aFunStr.indexOf(vSub);
			if (vPos > vLastChekedElement) {
				vLastChekedElement = vPos;
				vLastToken = vSub;
			}
		}

		// PARAMETRO NOTIFY()
		if (StringUtility.contains(aFunStr, "NOTIFY(")) { //$NON-NLS-1$
			vSub = getSottostringa(aFunStr, "NOTIFY"); //$NON-NLS-1$
			if (vSub == null) return false;
			int vPos = aFunStr.indexOf(vSub);
			if (vPos > vLastChekedElement) {
				vLastChekedElement = vPos;
				vLastToken = vSub;
			}
		}

		// PARAMETRO SERVER()
		if (StringUtility.contains(aFunStr, "SERVER(")) { //$NON-NLS-1$
			vSub = getSottostringa(aFunStr, "SERVER"); //$NON-NLS-1$
			if (vSub == null) return false;
			int vPos = aFunStr.indexOf(vSub);
			if (vPos > vLastChekedElement) {
				vLastChekedElement = vPos;
				vLastToken = vSub;
			}
		}

		// PARAMETRO LISTENER()
		if (StringUtility.contains(aFunStr, "LISTENER(")) { //$NON-NLS-1$
			vSub = getSottostringa(aFunStr, "LISTENER"); //$NON-NLS-1$
			if (vSub == null) return false;
			int vPos = aFunStr.indexOf(vSub);
			if (vPos > vLastChekedElement) {
				vLastChekedElement = vPos;
				vLastToken = vSub;
			}
		}

		// PARAMETRO CLIENT()
		if (StringUtility.contains(aFunStr, "CLIENT(")) { //$NON-NLS-1$
			vSub = getSottostringa(aFunStr, "CLIENT"); //$NON-NLS-1$
			if (vSub == null) return false;
			int vPos = aFunStr.indexOf(vSub);
			if (vPos > vLastChekedElement) {
				vLastChekedElement = vPos;
				vLastToken = vSub;
			}
		}

		// PARAMETRO INPUT()
		if (StringUtility.contains(aFunStr, "INPUT(")) { //$NON-NLS-1$
			vSub = getSottostringa(aFunStr, "INPUT"); //$NON-NLS-1$
			if (vSub == null) return false;
			int vPos = aFunStr.indexOf(vSub);
			if (vPos > vLastChekedElement) {
				vLastChekedElement = vPos;
				vLastToken = vSub;
			}
		}

		// PARAMETRO CRO()
		if (StringUtility.contains(aFunStr, "CRO(")) { //$NON-NLS-1$
			vSub = getSottostringa(aFunStr, "CRO"); //$NON-NLS-1$
			if (vSub == null) return false;
			int vPos = aFunStr.indexOf(vSub);
			if (vPos > vLastChekedElement) {
				vLastChekedElement = vPos;
				vLastToken = vSub;
			}
		}

		// PARAMETRO RQPORT
		if (StringUtility.contains(aFunStr, "RQPORT(")) { //$NON-NLS-1$
			vSub = getSottostringa(aFunStr, "RQPORT"); //$NON-NLS-1$
			if (vSub == null) return false;
			int vPos = aFunStr.indexOf(vSub);
			if (vPos > vLastChekedElement) {
				vLastChekedElement = vPos;
				vLastToken = vSub;
			}
		}

		return true;
	}

	/**
	 * Ritorna una vettore con i tokens di inizio stringa utilizzati per
	 * estrarre le parti del campo host delle sottofunzioni da trattare.
	 * @return
	 */
	String[] getStartTokenList() {
		// These start tokens match the leading-block letters tested by isFieldOpenBrace.
		String[] s = {"A(", "C(","F(","M(", FUNCTION_R+"(",FUNCTION_R+"("};
		return s;
	}
	/**
	 * Ritorna una vettore con i tokens utilizzati per
	 * estrarre le parti del campo host delle sottofunzioni da trattare.
	 * @return
	 */
	String[] getTokenList() {
		// This list holds the same parameter tokens as isFieldCloseBrace, each with its '('.
		String[] s = {"G(", "SP(","SG(","K(","NOTIFY(","SERVER(","LISTENER(","CLIENT(","INPUT(","W(", "SS(","CRO(","RQPORT(","1(","2(","3(","4(","5(","6(","P("};
		return s;
	}

	/**
	 * Restituisce true se la parentesi aperta in posizione position è da considerarsi come apertura di una nuova funzione.
	 * @param fun
	 * @param position
	 * @return
	 */
	public static boolean isFieldOpenBrace(String fun, int position){
		boolean result = false;
		String sub = fun.substring(0, position).trim();
		String vSep = " "; //$NON-NLS-1$
		// A token at the very start has no preceding blank, so the separator is dropped. Otherwise
		// the token must follow a space: "XF(" is not a field, but " F(" is.
		if (sub.length() == 1) vSep = ""; //$NON-NLS-1$
		if (sub.endsWith(vSep+"A") ||  //$NON-NLS-1$
		  sub.endsWith(vSep+"C") ||  //$NON-NLS-1$
		  sub.endsWith(vSep+"F") ||  //$NON-NLS-1$
		  sub.endsWith(vSep+"M") ||  //$NON-NLS-1$
		  sub.endsWith(vSep+FUNCTION_R) ||
		  sub.endsWith(vSep+FUNCTION_R) || sub.endsWith(vSep+"G") ||  //$NON-NLS-1$
		  sub.endsWith(vSep+"SP") || sub.endsWith(vSep+"SG") || //$NON-NLS-1$ //$NON-NLS-2$
		  sub.endsWith(vSep+"K") || sub.endsWith(vSep+"NOTIFY") || //$NON-NLS-1$ //$NON-NLS-2$
		  sub.endsWith(vSep+"SERVER") || sub.endsWith(vSep+"LISTENER") ||  //$NON-NLS-1$
		  sub.endsWith(vSep+"CLIENT") || sub.endsWith(vSep+"INPUT") || //$NON-NLS-1$ //$NON-NLS-2$
		  sub.endsWith(vSep+"W") || sub.endsWith(vSep+"SS") || sub.endsWith(vSep+"CRO") ||  //$NON-NLS-1$
		  sub.endsWith(vSep+"RQPORT") ||
		  sub.endsWith(vSep+"1") || sub.endsWith(vSep+"2") || sub.endsWith(vSep+"3") || sub.endsWith(vSep+"4") || //$NON-NLS-1$ //$NON-NLS-2$
		  sub.endsWith(vSep+"5") || sub.endsWith(vSep+"6")  || sub.endsWith(vSep+"P")) result = true; //$NON-NLS-1$ //$NON-NLS-2$

		return result;
	}

	/**
	 * Restituisce true se la parentesi chiusa in posizione position è da considerarsi come chiusura di una funzione.
	 * @param fun
	 * @param position
	 * @return
	 */
	public static boolean isFieldCloseBrace(String fun, int position){
		position -= fun.indexOf(fun.trim());
		fun = fun.trim();
		boolean result = false;
		// The position is shifted by the leading blanks, so it is compared against the trimmed
		// string.
		if (position == fun.length()-1) result = true;
		else {
			String sub = fun.substring(position+1).trim();
			if (sub.startsWith("A(") ||  //$NON-NLS-1$
			  sub.startsWith("C(") ||  //$NON-NLS-1$
			  sub.startsWith("F(") ||  //$NON-NLS-1$
			  sub.startsWith("M(") ||  //$NON-NLS-1$
			  sub.startsWith(FUNCTION_R +"(") ||
			  sub.startsWith(FUNCTION_R +"(") || sub.startsWith("G(") ||  //$NON-NLS-1$ //$NON-NLS-2$
			  sub.startsWith("SP(") || sub.startsWith("SG(") || //$NON-NLS-1$ //$NON-NLS-2$
			  sub.startsWith("K(") || sub.startsWith("NOTIFY(") || //$NON-NLS-1$ //$NON-NLS-2$
			  sub.startsWith("SERVER(") || sub.startsWith("LISTENER(") ||  //$NON-NLS-1$ //$NON-NLS-2$
			  sub.startsWith("CLIENT(") || sub.startsWith("INPUT(") || //$NON-NLS-1$ //$NON-NLS-2$
			  sub.startsWith("W(") || sub.startsWith("SS(") || sub.startsWith("CRO(") ||  //$NON-NLS-1$ //$NON-NLS-2$
			  sub.startsWith("RQPORT(") || //$NON-NLS-1$ //$NON-NLS-2$
			  sub.startsWith("1(") || sub.startsWith("2(") || sub.startsWith("3(") || sub.startsWith("4(") || //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			  sub.startsWith("5(") || sub.startsWith("6(")  || sub.startsWith("P(")) result = true; //$NON-NLS-1$ //$NON-NLS-2$
		}

		return result;
	}

	/**
	 * Utilities per il test sull'analizzatore
	 * @param args
	 */
	public static void main(String[] args) {
		String[] vFunctions = {"F(EXB;JA_00_19;MAT.XLS) 1(J1;PATHFILE;) CRO()", //$NON-NLS-1$
				"F(EXB;JA_00_19;MAT.XLS) 1(J1;PATHFILE;)  CRO( OnlyCro(Yes)  Crono(Yes)  CroDes(Appunti (Alt+C) - ARART AAAAB Il peso \u00e8 100)  CroIco(i=&quot;VO;COD_SOS;000121&quot;)) )", //$NON-NLS-1$
				"F(EXB;JA_00_19;MAT.XLS) 1(J1;PATHFILE;C:\\DOCUMENTS AND SETTINGS\\UTENTE.PROVA\\DESKTOP\\DESKTOP\\XLS\\CASSA DEMO.XLS) P(TAB('2006$') NMAXROW(-1) ) MESSAGGIO ERRORE: Errore nell'analisi della tabella/query: SELECT * FROM [2006$]. [Microsoft][Driver ODBC Excel] Troppi campi definiti. DETTAGLIO TECNICO:     Telbetix.smeui.uidbmigration.UIDBMigrationEngine.getFieldInfoList(UIDBMigrationEngine.java:1671)     Telbetix.smeui.uidbmigration.UIDBMigrationEngine.getImportPreview(UIDBMigrationEngine.java:204)     Telbetix.smeui.uidbmigration.UIDBMigrationEngine.getImportPreview(UIDBMigrationEngine.java:199)     Telbetix.smeui.uidbmigration.DBMigrationModule.manageJdbcAction(DBMigrationModule.java:723)     Telbetix.smeui.uidbmigration.DBMigrationModule.executeMigration(DBMigrationModule.java:128)     Telbetix.smeui.uidbmigration.DBMigrationModule.&lt;init&gt;(DBMigrationModule.java:98)     Telbetix.smeui.uimainmodule.internalservices.UIInternalServiceManager.manageDBMigration(UIInternalServiceManager.java:1517)     Telbetix.smeui.uimainmodule.internalservices.UIInternalServiceManager.manageInternalservice(UIInternalServiceManager.java:375)     Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider.readXml(UIXmlProvider.java:342)     Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider.readXml(UIXmlProvider.java:77)     Telbetix.smeui.uimainmodule.UISocketServer.requestGenericXml(UISocketServer.java:1540)     Telbetix.smeui.uimainmodule.UISocketServer.access$10(UISocketServer.java:1404)     Telbetix.smeui.uimainmodule.UISocketServer$1.run(UISocketServer.java:483)", //$NON-NLS-1$
				"F(A;B;C) 1([01:01:01];[01:02:07];[02])", //$NON-NLS-1$
				"F(A;B) 1(C;D;E)", //$NON-NLS-1$
				"F(A,B,C) 1(D;E; F 2(H;I;L) P()", //$NON-NLS-1$
				"F(A,B,C) 1(D;E;F) 2(H;I;L) P)", "R(A;B;C) 1([01:01:01];[01:02:07];[02])"}; //$NON-NLS-1$ //$NON-NLS-2$
		for (int i=0; i<vFunctions.length; i++) {
			LogManager.logSYSOUT("Funzione " + vFunctions[i] + " ");
			if (isValidSyntaxFormat(vFunctions[i])) {
				System.out.println("sintassi OK");
				UIFunInputStructure vFun = getFunInputStructure(vFunctions[i]);
				// Round-trip compares the decoded structure's toString with the input, printing
				// both when they differ.
				if (vFun.toString().equals(vFunctions[i])) System.out.println("OK OK");
				else {
					System.out.println("Fun Input :" + vFunctions[i]);
					System.out.println("Fun Output:" + vFun.toString());
					System.out.println("Cronologia:" + vFun.getCronologia());
				}
			} else {
				System.out.println("sintassi NO OK: " + vFunctions[i]);
			}
		}
	}

	/**
	 * Restituisce una struttura di campi a partire da una stringa di tipo
	 * funzione.
	 *
	 * @param vFun
	 * @return
	 */
	public static UIFunInputStructure getFunInputStructure(String vFun) {
		// The values array defaults to 20 empty entries with substitution enabled, so [n]
		// references resolve to "".
		UIFunDecExt vDecoder = new UIFunDecExt(vFun);
		return vDecoder.getFunInput();
	}

	/**
	 * Restituisce la stringa ripulita dalla segnalazione di un eventuale
	 * componente FreeText definito tipicamente tra
	 * <code>_$_STXT_$_</code> e <code>_$_ETXT_$_</code>. Il contenuto
	 * esteso viene inserito nella mappa <code>aFreeTextElement</code>
	 * @param aParametro la stringa di tipo FreeText da analizzare.
	 * @param aFreeTextElement la <code>HashMap</code> dei componenti dove, se
	 * <code>null</code> vengono creati e inizializzati dentro il metodo.
	 * @return la stringa ripulita da eventuali segnalazioni FreeText
	 */
	public static String extractFreeTextComponents (String aParametro, HashMap<String, String> aFreeTextElement) {
		HashMap<String, String> vFreeTextElement = aFreeTextElement;
		String vParametro = aParametro;
		String vRet = aParametro;
		// When no map is passed, the extracted texts go into a local map the caller cannot see.
		if (vFreeTextElement == null) vFreeTextElement = new HashMap<String, String>();
		// Extraction runs only when the first start marker comes before the first end marker.
		// Otherwise the input is returned untouched.
		if (StringUtility.isNotEmptyString(vParametro) &&
			aParametro.indexOf("_$_STXT_$_") > -1 &&
			vParametro.indexOf("_$_ETXT_$_") > -1 &&
			vParametro.indexOf("_$_STXT_$_")<vParametro.indexOf("_$_ETXT_$_")) {
			int vStartIndex = vParametro.indexOf("_$_STXT_$_");
			int vCounter=1;
			while (vStartIndex > -1) {
				int vEndIndex = vParametro.indexOf("_$_ETXT_$_");
				// Each pass takes the first start marker up to the first end marker, markers
				// included. Then every identical occurrence is replaced by one placeholder.
				String vExtracted = vParametro.substring(vStartIndex, vEndIndex+"_$_ETXT_$_".length());
				// Placeholders are numbered from 1, for example "_$_RTXT_$_1" and "_$_RTXT_$_2".
				// The map keys are these placeholders and the values are the text without markers.
				String vPlaceHolder = "_$_RTXT_$_"+vCounter;
				vParametro = vParametro.replace(vExtracted, vPlaceHolder);
				String vValue = vExtracted.replace("_$_STXT_$_", "").replace("_$_ETXT_$_", "");
				vFreeTextElement.put(vPlaceHolder, vValue);
				vCounter++;
				vStartIndex = vParametro.indexOf("_$_STXT_$_");
			}
			vRet = vParametro;
		}
		return vRet;
	}

	/**
	 * Restituisce la stringa con i place holders che identificano i componenti
	 * FreeText sostituiti con i valori.
	 * @param aParametro
	 * @param aFreeTextElement
	 * @return
	 */
	public static String recomposeFreeTextComponents (String aParametro, HashMap<String, String> aFreeTextElement) {
		HashMap<String, String> vFreeTextElement = aFreeTextElement;
		String vParametro = aParametro;
		String vRet = vParametro;
		// A null or empty map returns the input unchanged. Keys are applied in the map's iteration
		// order.
		if ((vFreeTextElement != null) && (!vFreeTextElement.isEmpty())) {
			Iterator<String> vKeyIter = vFreeTextElement.keySet().iterator();
			String vKey = "";
			while (vKeyIter.hasNext()) {
				vKey = vKeyIter.next();
				if (vParametro.contains(vKey)) {
					vParametro = vParametro.replace(vKey, vFreeTextElement.get(vKey));
				}
			}
			vRet = vParametro;
		}
		return vRet;
	}

	/**
	 * Restituisce la tabella con i valori ripristinati dei dati FreeText
	 * @param aParamsTable
	 * @param aFreeTextElement
	 * @return
	 */
	public static Hashtable<String, String> recomposeFreeTextComponentsInTable (Hashtable<String, String> aParamsTable, HashMap<String, String> aFreeTextElement) {
		Hashtable<String, String> vParamsTable = aParamsTable;
		// The map must not be null. The caller's table is updated in place and returned.
		if (!aFreeTextElement.isEmpty()) {
			Iterator<String> vParamsIter = vParamsTable.keySet().iterator();
			String vParamName = null;
			String vParamValue = null;
			while (vParamsIter.hasNext()) {
				vParamName = vParamsIter.next();
				vParamValue = vParamsTable.get(vParamName);
				vParamValue = recomposeFreeTextComponents(vParamValue, aFreeTextElement);
				// Only existing keys are overwritten, which is not a structural change, so the key
				// iterator stays valid.
				vParamsTable.put(vParamName, vParamValue);
			}
		}
		return vParamsTable;
	}

	/**
	 * Restituisce la tabella con i valori ripristinati dei dati FreeText
	 * @param aParamsTable
	 * @param aFreeTextElement
	 * @return
	 */
	public static LinkedHashMap<String, String> recomposeFreeTextComponentsInOrderedTable (LinkedHashMap<String, String> aParamsTable, HashMap<String, String> aFreeTextElement) {
		LinkedHashMap<String, String> vParamsTable = aParamsTable;
		if (!aFreeTextElement.isEmpty()) {
			Iterator<String> vParamsIter = vParamsTable.keySet().iterator();
			String vParamName = null;
			String vParamValue = null;
			while (vParamsIter.hasNext()) {
				vParamName = vParamsIter.next();
				vParamValue = vParamsTable.get(vParamName);
				vParamValue = recomposeFreeTextComponents(vParamValue, aFreeTextElement);
				// Values are rewritten in place, and the insertion order of the LinkedHashMap is
				// kept.
				vParamsTable.put(vParamName, vParamValue);
			}
		}
		return vParamsTable;
	}
}
