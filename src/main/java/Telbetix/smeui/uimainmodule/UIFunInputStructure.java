package Telbetix.smeui.uimainmodule;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Componente preposto alla gestione strutturata dell'input relativo all'esecuzione di una funzione.
 * Una funzione e' composta dai seguenti elementi:
 * 1) Tipo di Messaggio:<br>
 * 	NULL o FUN - messaggio relativo all'esecuzione di una funzione<br>
 * 	COM - trattato come FUN<br>
 * 	AZI - <br>
 * 	MNU - <br>
 * 	#	- messaggio con valori aperti
 * 
 * 2) Programma da eseguire
 * 
 * 3) Funzione da eseguire
 * 
 * 4) Metodo da utilizzare
 * 
 * 5) 1..6 Oggetti sui quali deve essere eseguita la funzione. L'oggetto, a sua volta,
 * 	 e' composto dai seguenti elementi:
 * 	    a) tipo
 * 	    b) parametro
 * 	    c) codice
 * 
 * 6) Stringa di informazioni relative ai parametri necessari all'esecuzione della funzione
 * 
 * 7) Modo grafico: NFI, NFIR, NFIT, PNLT, PNLR, PNLB, PNLL, NPF, DLG, DLGR, BCH, IMG, SFI
 * 
 * 8) Setup Funzione (SP)
 * 
 * 9) Setup Grafico (SG)
 * 
 * 10) Setup Setup (SS)
 * 
 * 11) Stato tasti: informazioni di stato della tastiera (Alt, Ctrl, Shift)
 * 
 * 12) Input
 * 
 * 13) Descrizione
 *
 */
public class UIFunInputStructure implements Serializable{

	/**
	 * Version identifier 
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Marks open values. As a message it gives the "#(" prefix, and hasOpenFields looks for it
	 * inside fields.
	 */
	public static final String OPEN_VAL_CAR="#";

 	/**
 	 * Placeholders for characters that would break parsing: the separator ";" and the brackets "("
 	 * and ")". They are turned back into characters when values are parsed or cleaned.
 	 */
 	public static final String SEMICOLON_REPLACER = "*^*";
 	public static final String BRACE_OPENER_REPLACER = "*{*";
 	public static final String BRACE_CLOSER_REPLACER = "*}*";

//	Graph Mode Constants
	public static String GRAPH_MODE_NFI = "NFI";
	public static String GRAPH_MODE_NFIR = "NFIR";
	public static String GRAPH_MODE_NFIT = "NFIT";
	public static String GRAPH_MODE_PNLT = "PNLT";
	public static String GRAPH_MODE_PNLR = "PNLR";
	public static String GRAPH_MODE_PNLB = "PNLB";
	public static String GRAPH_MODE_PNLL = "PNLL";
	public static String GRAPH_MODE_NPF = "NPF";
	public static String GRAPH_MODE_DLG = "DLG";
	public static String GRAPH_MODE_DLGR = "DLGR";
	public static String GRAPH_MODE_BCH = "BCH";
	public static String GRAPH_MODE_IMG = "IMG";
	public static String GRAPH_MODE_SFI = "SFI";
	
	/**
	 * The enum covers only part of the string constants: NFIT and the PNL modes have no enum
	 * value. setModoGrafico(GRAPH_MODE) stores the enum name, such as "DLG".
	 */
	public static enum GRAPH_MODE {NFI,NFIR,NPF,DLG,DLGR,BCH,IMG,SFI};

//	Costanti che identificano del testo libero
	public static final String FREE_TEXT_START = "_$_STXT_$_";//singolo inizio
	public static final String FREE_TEXT_END = "_$_ETXT_$_";	//singola fine
	public static final String FREE_TEXT_REPLACER = "_$_RTXT_$_";//sequenza per sostituire il testo libero
	
	/**
	 * A structure built with the empty constructor is a FUN message. Its original function stays
	 * "" because toString is not run.
	 */
	protected String iMessaggio         	= "FUN";
	protected String iProgramma         	= "";
	protected String iFunzione          	= "";
	protected String iMetodo            	= "";

	protected String iTipoOggetto1      	= "";
	protected String iParametroOggetto1 	= "";
	protected String iCodiceOggetto1    	= "";
	
	protected String iTipoOggetto2      	= "";
	protected String iParametroOggetto2 	= "";
	protected String iCodiceOggetto2    	= "";
	
	protected String iTipoOggetto3      	= "";
	protected String iParametroOggetto3 	= "";
	protected String iCodiceOggetto3    	= "";
	
	protected String iTipoOggetto4      	= "";
	protected String iParametroOggetto4 	= "";
	protected String iCodiceOggetto4    	= "";
	
	protected String iTipoOggetto5      	= "";
	protected String iParametroOggetto5 	= "";
	protected String iCodiceOggetto5    	= "";
	
	protected String iTipoOggetto6      	= "";
	protected String iParametroOggetto6 	= "";
	protected String iCodiceOggetto6    	= "";
	
	protected String iParametro         	= "";
	protected String iModoGrafico       	= "";
	protected String iSetupFunzione     	= "";
	protected String iSetupGrafico      	= "";
	protected String iSetupSetup      		= "";
	protected String iStatoTasti        	= ""; 
	protected String iInput             	= "";
	protected String iDescrizione       	= "";
	protected String iOriginalFunction  	= "";
	protected String iNotify            	= "";
	protected String iServer            	= "";
	protected String iListener          	= "";
	protected String iClient            	= "";
	protected String iWaitParameter     	= "";
	protected String iCronologia        	= "";				

	private Hashtable<String, String> iParameterVars = new Hashtable<String, String>();

//	Lista variabili per impostazioni
	private Hashtable<String, String> iSPVars = new Hashtable<String, String>();
	private Hashtable<String, String> iSGVars = new Hashtable<String, String>();

	private Hashtable<String, String> iCronologiaVars = new Hashtable<String, String>();


	public UIFunInputStructure(){}
	
	public UIFunInputStructure(String aComponente, String aServizio, String aMetodo){
		// Builds a FUN message with every other field empty.
		this("FUN", aComponente,  aServizio,  aMetodo,
			 "", "", "",
		 	 "", "", "",
		 	 "", "", "",
		 	 "", "", "",
		 	 "", "", "",
		 	 "", "", "",
			 "", "", "", "");
	}
	
	/**
	 * Costruttore standard
	 * @param aMessaggio
	 * @param aProgramma
	 * @param aFunzione
	 * @param aMetodo
	 * @param aTipoOggetto1
	 * @param aParametroOggetto1
	 * @param aCodiceOggetto1
	 * @param aTipoOggetto2
	 * @param aParametroOggetto2
	 * @param aCodiceOggetto2
	 * @param aTipoOggetto3
	 * @param aParametroOggetto3
	 * @param aCodiceOggetto3
	 * @param aTipoOggetto4
	 * @param aParametroOggetto4
	 * @param aCodiceOggetto4
	 * @param aTipoOggetto5
	 * @param aParametroOggetto5
	 * @param aCodiceOggetto5
	 * @param aTipoOggetto6
	 * @param aParametroOggetto6
	 * @param aCodiceOggetto6
	 * @param aParametro
	 * @param aModoGrafico
	 * @param aSetupFunzione
	 * @param aSetupGrafico
	 * @param aSetupSetup
	 * @param aStatoTasti
	 * @param aInput
	 * @param aDescrizione
	 * @param aNotify
	 * @param aServer
	 * @param aListener
	 * @param aClient
	 * @param aWaitParameter
	 * @param aCronologia
	 */
	public UIFunInputStructure(String aMessaggio, String aProgramma, String aFunzione, String aMetodo,
							   String aTipoOggetto1, String aParametroOggetto1, String aCodiceOggetto1,
							   String aTipoOggetto2, String aParametroOggetto2, String aCodiceOggetto2,
							   String aTipoOggetto3, String aParametroOggetto3, String aCodiceOggetto3,
							   String aTipoOggetto4, String aParametroOggetto4, String aCodiceOggetto4,
							   String aTipoOggetto5, String aParametroOggetto5, String aCodiceOggetto5,
							   String aTipoOggetto6, String aParametroOggetto6, String aCodiceOggetto6,
							   String aParametro, String aModoGrafico, String aSetupFunzione, String aSetupGrafico,
							   String aSetupSetup, String aStatoTasti, String aInput, String aDescrizione,
							   String aNotify, String aServer, String aListener, String aClient, String aWaitParameter,
							   String aCronologia ) {
		//--- Setta tutte le variabili
		iMessaggio 			= aMessaggio;
		iProgramma 			= aProgramma;
		iFunzione 			= aFunzione;
		iMetodo 			= aMetodo;
		
		iTipoOggetto1 		= aTipoOggetto1;
		iParametroOggetto1 	= aParametroOggetto1;
		iCodiceOggetto1 	= aCodiceOggetto1;
		
		iTipoOggetto2 		= aTipoOggetto2;
		iParametroOggetto2 	= aParametroOggetto2;
		iCodiceOggetto2 	= aCodiceOggetto2;
		
		iTipoOggetto3 		= aTipoOggetto3;
		iParametroOggetto3 	= aParametroOggetto3;
		iCodiceOggetto3 	= aCodiceOggetto3;
		
		iTipoOggetto4 		= aTipoOggetto4;
		iParametroOggetto4 	= aParametroOggetto4;
		iCodiceOggetto4 	= aCodiceOggetto4;
		
		iTipoOggetto5 		= aTipoOggetto5;
		iParametroOggetto5 	= aParametroOggetto5;
		iCodiceOggetto5 	= aCodiceOggetto5;
		
		iTipoOggetto6 		= aTipoOggetto6;
		iParametroOggetto6 	= aParametroOggetto6;
		iCodiceOggetto6 	= aCodiceOggetto6;

		// Goes through setParametro rather than assigning the field, so iParameterVars is parsed
		// from the same string. A direct assignment would leave getParamValue reading an empty
		// table.
		setParametro(aParametro);

		iModoGrafico 		= aModoGrafico;
		// SP and SG are assigned directly, so iSPVars and iSGVars are not parsed here. getSPValue
		// and getSGValue see only values placed by setSetupFunzione, setSetupGrafico, setSPValue
		// or setSGValue.
		iSetupFunzione 		= aSetupFunzione;
		iSetupGrafico 		= aSetupGrafico;
		iSetupSetup 		= aSetupSetup;
		iStatoTasti 		= aStatoTasti;
		iInput 				= aInput;
		iDescrizione 		= aDescrizione;
		
		iNotify  			= aNotify;
		iServer  			= aServer;
		iListener 			= aListener;
		iClient  			= aClient;
		
		iWaitParameter 		= aWaitParameter;
		
		// Goes through setCronologia so that iCronologiaVars is parsed together with the string.
		setCronologia(aCronologia);
		
		// Takes a snapshot of the full text form, CRO included, at construction time. Setters
		// called later do not update it, so it keeps the function as it was first built unless
		// setOriginalFunction is called.
		iOriginalFunction = this.toString();		
	}
   	
	/**
	 * Copies by passing every getter back through the full constructor. The parameter and
	 * chronology tables are therefore re-parsed from their strings, and iOriginalFunction is
	 * recomputed rather than copied. The requester port is not passed on, so the copy starts at
	 * -1.
	 */
	public UIFunInputStructure(UIFunInputStructure aStruct){
		this(aStruct.getMessaggio(), aStruct.getProgramma(), aStruct.getFunzione(), aStruct.getMetodo(),
			 aStruct.getTipoOggetto1(), aStruct.getParametroOggetto1(), aStruct.getCodiceOggetto1(),
			 aStruct.getTipoOggetto2(), aStruct.getParametroOggetto2(), aStruct.getCodiceOggetto2(),
			 aStruct.getTipoOggetto3(), aStruct.getParametroOggetto3(), aStruct.getCodiceOggetto3(),
			 aStruct.getTipoOggetto4(), aStruct.getParametroOggetto4(), aStruct.getCodiceOggetto4(),
			 aStruct.getTipoOggetto5(), aStruct.getParametroOggetto5(), aStruct.getCodiceOggetto5(),
			 aStruct.getTipoOggetto6(), aStruct.getParametroOggetto6(), aStruct.getCodiceOggetto6(),
			 aStruct.getParametro(), aStruct.getModoGrafico(), aStruct.getSetupFunzione(), aStruct.getSetupGrafico(),
			 aStruct.getSetupSetup(), aStruct.getStatoTasti(), aStruct.getInput(), aStruct.getDescrizione(),
			 aStruct.getNotify(), aStruct.getServer(), aStruct.getListener(), aStruct.getClient(), aStruct.getWaitParameter(),
			 aStruct.getCronologia());
	}
	   	
	/**
	 * Costruttore.
	 * @param aMessaggio messaggio.
	 * @param aProgramma programma.
	 * @param aFunzione funzione.
	 * @param aMetodo metodo.
	 * @param aTipoOggetto1 oggetto 1.
	 * @param aParametroOggetto1 parametro 1.
	 * @param aCodiceOggetto1 codice 1.
	 * @param aTipoOggetto2 oggetto 2.
	 * @param aParametroOggetto2 parametro oggetto 2.
	 * @param aCodiceOggetto2 codice oggetto 2.
	 * @param aTipoOggetto3 oggetto 3.
	 * @param aParametroOggetto3 parametro oggetto 3.
	 * @param aCodiceOggetto3 codice oggetto 3.
	 * @param aTipoOggetto4 oggetto 4.
	 * @param aParametroOggetto4 parametro oggetto 4.
	 * @param aCodiceOggetto4 codice oggetto 4.
	 * @param aTipoOggetto5 oggetto 5.
	 * @param aParametroOggetto5 parametro oggetto 5.
	 * @param aCodiceOggetto5 codice oggetto 5. 
	 * @param aTipoOggetto6 oggetto 6. 
	 * @param aParametroOggetto6 parametro oggetto 6. 
	 * @param aCodiceOggetto6 codice oggetto 6. 
	 * @param aParametro parametro. 
	 * @param aWait parametro attesa.
	 * @param aInput input. 
	 * @param aDescrizione descrizione.
	 */
	public UIFunInputStructure(String aMessaggio, String aProgramma, String aFunzione, String aMetodo,
							   String aTipoOggetto1, String aParametroOggetto1, String aCodiceOggetto1,
							   String aTipoOggetto2, String aParametroOggetto2, String aCodiceOggetto2,
							   String aTipoOggetto3, String aParametroOggetto3, String aCodiceOggetto3,
							   String aTipoOggetto4, String aParametroOggetto4, String aCodiceOggetto4,
							   String aTipoOggetto5, String aParametroOggetto5, String aCodiceOggetto5,
							   String aTipoOggetto6, String aParametroOggetto6, String aCodiceOggetto6,
							   String aParametro, String aWait, String aInput, String aDescrizione) {
		// Only wait, input and description are carried over here. Graphic mode, setups, key state,
		// notify, server, listener, client and chronology start empty.
		this(aMessaggio, aProgramma, aFunzione, aMetodo,
		 aTipoOggetto1, aParametroOggetto1, aCodiceOggetto1,
		 aTipoOggetto2, aParametroOggetto2, aCodiceOggetto2,
		 aTipoOggetto3, aParametroOggetto3, aCodiceOggetto3,
		 aTipoOggetto4, aParametroOggetto4, aCodiceOggetto4,
		 aTipoOggetto5, aParametroOggetto5, aCodiceOggetto5,
		 aTipoOggetto6, aParametroOggetto6, aCodiceOggetto6,
		 aParametro, "", "", "","", "", aInput, aDescrizione,
		 "","", "", "", aWait, "");
	}
	
	/**
	 * Come il costruttore con parametro, attesa, input e descrizione, con in piu' (ultimo) il modo
	 * grafico.
	 */
	public UIFunInputStructure(String aMessaggio, String aProgramma, String aFunzione, String aMetodo,
							   String aTipoOggetto1, String aParametroOggetto1, String aCodiceOggetto1,
							   String aTipoOggetto2, String aParametroOggetto2, String aCodiceOggetto2,
							   String aTipoOggetto3, String aParametroOggetto3, String aCodiceOggetto3,
							   String aTipoOggetto4, String aParametroOggetto4, String aCodiceOggetto4,
							   String aTipoOggetto5, String aParametroOggetto5, String aCodiceOggetto5,
							   String aTipoOggetto6, String aParametroOggetto6, String aCodiceOggetto6,
							   String aParametro, String aWait, String aInput, String aDescrizione, String aModoGrafico) {
		this(aMessaggio, aProgramma, aFunzione, aMetodo,
		 aTipoOggetto1, aParametroOggetto1, aCodiceOggetto1,
		 aTipoOggetto2, aParametroOggetto2, aCodiceOggetto2,
		 aTipoOggetto3, aParametroOggetto3, aCodiceOggetto3,
		 aTipoOggetto4, aParametroOggetto4, aCodiceOggetto4,
		 aTipoOggetto5, aParametroOggetto5, aCodiceOggetto5,
		 aTipoOggetto6, aParametroOggetto6, aCodiceOggetto6,
		 aParametro, aModoGrafico, "", "","", "", aInput, aDescrizione,
		 "","", "", "", aWait, "");
	}
	
	/**
	 * An object slot counts when its type or its code is not empty. A slot holding only a
	 * parameter is not counted, although toString still writes it.
	 */
	public int countObjects(){
		int vRet = 0;
		
		if (!StringUtility.isEmpty(getTipoOggetto1()) || !StringUtility.isEmpty(getCodiceOggetto1()))
			vRet++;
		if (!StringUtility.isEmpty(getTipoOggetto2()) || !StringUtility.isEmpty(getCodiceOggetto2()))
			vRet++;
		if (!StringUtility.isEmpty(getTipoOggetto3()) || !StringUtility.isEmpty(getCodiceOggetto3()))
			vRet++;
		if (!StringUtility.isEmpty(getTipoOggetto4()) || !StringUtility.isEmpty(getCodiceOggetto4()))
			vRet++;
		if (!StringUtility.isEmpty(getTipoOggetto5()) || !StringUtility.isEmpty(getCodiceOggetto5()))
			vRet++;
		if (!StringUtility.isEmpty(getTipoOggetto6()) || !StringUtility.isEmpty(getCodiceOggetto6()))
			vRet++;
		
		return vRet;
	}
	
	/**
	 * Same presence rule as countObjects, with objects 1 to 6 at indexes 0 to 5.
	 */
	public boolean[] getObjectPresence(){
		boolean[] vObj = new boolean[6];
		
		int vRet =0;
		vObj[vRet] = (!StringUtility.isEmpty(getTipoOggetto1()) || !StringUtility.isEmpty(getCodiceOggetto1()));vRet++;
		vObj[vRet] = (!StringUtility.isEmpty(getTipoOggetto2()) || !StringUtility.isEmpty(getCodiceOggetto2()));vRet++;
		vObj[vRet] = (!StringUtility.isEmpty(getTipoOggetto3()) || !StringUtility.isEmpty(getCodiceOggetto3()));vRet++;
		vObj[vRet] = (!StringUtility.isEmpty(getTipoOggetto4()) || !StringUtility.isEmpty(getCodiceOggetto4()));vRet++;
		vObj[vRet] = (!StringUtility.isEmpty(getTipoOggetto5()) || !StringUtility.isEmpty(getCodiceOggetto5()));vRet++;
		vObj[vRet] = (!StringUtility.isEmpty(getTipoOggetto6()) || !StringUtility.isEmpty(getCodiceOggetto6()));
		
		return vObj;
	}

	/**
	 * Restituisce il tipo della funzione (FUN, AZI ....)
	 * @return il tipo di funzione
	 */
	public String getMessaggio() {
		return iMessaggio;
	}
	public void setMessaggio(String aMessaggio) {
		iMessaggio = aMessaggio;
	}

	
	/**
	 * Imposta il tipo di messaggio FUN con la componente, servizio e metodo
	 * @param aComponente componente
	 * @param aServizio servizio
	 * @param aFunMetodo metodo
	 */
	public void setCompServFunMetodo(String aComponente, String aServizio, String aFunMetodo){
		// Always switches the message to FUN, whatever it was before.
		iMessaggio = "FUN";
		iProgramma = aComponente;
		iFunzione = aServizio;
		iMetodo = aFunMetodo;
	}
	
	/**
	 * Imposta il programma e la funzione ed il messaggio AZI
	 * @param aProgramma
	 * @param aFunzione
	 */
	public void setProgrammaFun(String aProgramma, String aFunzione){
		// Always switches to AZI and clears the method.
		iMessaggio = "AZI";
		iProgramma = aProgramma;
		iFunzione = aFunzione;
		iMetodo = "";
	}
	
	/**
	 * Restitusce il programma da eseguire
	 * @return il programma
	 */
	public String getProgramma() {
		return iProgramma;
	}
	public void setProgramma(String aProgramma) {
		this.iProgramma = aProgramma;
	}

	/**
	 * Restituisce la funzione da eseguire
	 * @return la funzione da eseguire 
	 */
	public String getFunzione() {
		return iFunzione;
	}
	public void setFunzione(String aFunzione) {
		this.iFunzione = aFunzione;
	}

	/**
	 * Restituisce il metodo relativo alla funzione
	 * @return il metodo utilizzato per la funzione
	 */
	public String getMetodo() {
		return iMetodo;
	}
	public void setMetodo(String aMetodo) {
		this.iMetodo = aMetodo;
	}
	
	/**
	 * Restituisce il Tipo relativo alla prima istanza di oggetto
	 * @return il tipo per il primo oggetto
	 */
	public String getTipoOggetto1() {
		return iTipoOggetto1;
	}
	public void setTipoOggetto1(String aTipoOggetto) {
		iTipoOggetto1 = cleanString(aTipoOggetto);
	}
	
	/**
	 * Restituisce il Parametro relativo alla prima istanza di oggetto
	 * @return il parametro per il primo oggetto
	 */
	public String getParametroOggetto1() {
		return iParametroOggetto1;
	}
	public void setParametroOggetto1(String aParametroOggetto) {
		iParametroOggetto1 = cleanString(aParametroOggetto);
	}
	
	/**
	 * Restituisce il Codice relativo alla prima istanza di oggetto
	 * @return il codice per il primo oggetto
	 */
	public String getCodiceOggetto1() {
		return iCodiceOggetto1;
	}
	public void setCodiceOggetto1(String aCodiceOggetto) {
		iCodiceOggetto1 = cleanString(aCodiceOggetto);
	}

	/**
	 * Restituisce il Tipo relativo alla seconda istanza di oggetto
	 * @return il tipo per il secondo oggetto
	 */
	public String getTipoOggetto2() {
		return iTipoOggetto2;
	}
	public void setTipoOggetto2(String aTipoOggetto) {
		iTipoOggetto2 = cleanString(aTipoOggetto);
	}

	/**
	 * Restituisce il Parametro relativo alla seconda istanza di oggetto
	 * @return il parametro per il secondo oggetto
	 */
	public String getParametroOggetto2() {
		return iParametroOggetto2;
	}
	public void setParametroOggetto2(String aParametroOggetto) {
		iParametroOggetto2 = cleanString(aParametroOggetto);
	}
	
	/**
	 * Restituisce il Codice relativo alla seconda istanza di oggetto
	 * @return il codice per il secondo oggetto
	 */
	public String getCodiceOggetto2() {
		return iCodiceOggetto2;
	}
	public void setCodiceOggetto2(String aCodiceOggetto) {
		iCodiceOggetto2 = cleanString(aCodiceOggetto);
	}

	/**
	 * Restituisce il Tipo relativo alla terza istanza di oggetto
	 * @return il tipo per il terzo oggetto
	 */
	public String getTipoOggetto3() {
		return iTipoOggetto3;
	}
	public void setTipoOggetto3(String aTipoOggetto) {
		iTipoOggetto3 = cleanString(aTipoOggetto);

	}

	/**
	 * Restituisce il Parametro relativo alla terza istanza di oggetto
	 * @return il parametro per il terzo oggetto
	 */
	public String getParametroOggetto3() {
		return iParametroOggetto3;
	}
	public void setParametroOggetto3(String aParametroOggetto) {
		iParametroOggetto3 = cleanString(aParametroOggetto);
	}
	
	/**
	 * Restituisce il Codice relativo alla terza istanza di oggetto
	 * @return il codice per il terzo oggetto
	 */
	public String getCodiceOggetto3() {
		return iCodiceOggetto3;
	}
	public void setCodiceOggetto3(String aCodiceOggetto) {
		iCodiceOggetto3 = cleanString(aCodiceOggetto);
	}

	/**
	 * Restituisce il Tipo relativo alla quarta istanza di oggetto
	 * @return il tipo per il quarto oggetto
	 */
	public String getTipoOggetto4() {
		return iTipoOggetto4;
	}
	public void setTipoOggetto4(String aTipoOggetto) {
		iTipoOggetto4 = cleanString(aTipoOggetto);
	}

	/**
	 * Restituisce il Parametro relativo alla quarta istanza di oggetto
	 * @return il parametro per il quarto oggetto
	 */
	public String getParametroOggetto4() {
		return iParametroOggetto4;
	}
	public void setParametroOggetto4(String aParametroOggetto) {
		iParametroOggetto4 = cleanString(aParametroOggetto);
	}
	
	/**
	 * Restituisce il Codice relativo alla quarta istanza di oggetto
	 * @return il codice per il quarto oggetto
	 */
	public String getCodiceOggetto4() {
		return iCodiceOggetto4;
	}
	public void setCodiceOggetto4(String aCodiceOggetto) {
		iCodiceOggetto4 = cleanString(aCodiceOggetto);
	}

	/**
	 * Restituisce il Tipo relativo alla quinta istanza di oggetto
	 * @return il tipo per il quinto oggetto
	 */
	public String getTipoOggetto5() {
		return iTipoOggetto5;
	}
	public void setTipoOggetto5(String aTipoOggetto) {
		iTipoOggetto5 = cleanString(aTipoOggetto);
	}

	/**
	 * Restituisce il Parametro relativo alla quinta istanza di oggetto
	 * @return il parametro per il quinto oggetto
	 */
	public String getParametroOggetto5() {
		return iParametroOggetto5;
	}
	public void setParametroOggetto5(String aParametroOggetto5) {
		iParametroOggetto5 = aParametroOggetto5;
	}
	
	/**
	 * Restituisce il Codice relativo alla quinta istanza di oggetto
	 * @return il codice per il quinta oggetto
	 */
	public String getCodiceOggetto5() {
		return iCodiceOggetto5;
	}
	public void setCodiceOggetto5(String aCodiceOggetto) {
		iCodiceOggetto5 = cleanString(aCodiceOggetto);
	}

	/**
	 * Restituisce il Tipo relativo alla sesta istanza di oggetto
	 * @return il tipo per il sesto oggetto
	 */
	public String getTipoOggetto6() {
		return iTipoOggetto6;
	}
	public void setTipoOggetto6(String aTipoOggetto) {
		iTipoOggetto6 = cleanString(aTipoOggetto);
	}

	/**
	 * Restituisce il Parametro relativo alla sesta istanza di oggetto
	 * @return il parametro per il sesto oggetto
	 */
	public String getParametroOggetto6() {
		return iParametroOggetto6;
	}
	public void setParametroOggetto6(String aParametroOggetto) {
		iParametroOggetto6 = cleanString(aParametroOggetto);
	}
	
	/**
	 * Restituisce il Codice relativo alla sesta istanza di oggetto
	 * @return il codice per il sesto oggetto
	 */
	public String getCodiceOggetto6() {
		return iCodiceOggetto6;
	}
	public void setCodiceOggetto6(String aCodiceOggetto) {
		iCodiceOggetto6 = cleanString(aCodiceOggetto);
	}
	
	/**
	 * Restituisce la stringa parametro che contiene informazioni variabili relative all'esecuzione della funzione
	 * @return la stringa parametro
	 */
	public String getParametro() {
		return iParametro;
	}
	public void addParametro(String aParametro) {
		String vPar = getParametro();
		// Joins with a space and then trims, so adding "B(2)" to "A(1)" gives "A(1) B(2)", and
		// adding it to "" gives "B(2)". The result is re-parsed through setParametro.
		String vNewPar = vPar.concat(" ").concat(aParametro);
		vNewPar = StringUtility.trim(vNewPar);
		setParametro(vNewPar);
	}
	public void setParametro(String aParametro) {
		// The string and its table are always set together, so getParamValue matches iParametro
		// after this call.
		iParametro = cleanString(aParametro);
		iParameterVars = buildParamVarsList(iParametro);
	}
	
	/**
	 * Costruisce la lista ordinata di "Variabili" e corrispettivi valori contenuti nella stringa
	 * @param aParametro stringa contentente l'insieme di variabili, codici e valori
	 * @param aKeyList array list di chiavi da popolare durante la costruzione della lista
	 * @return LinkedHashMap contenente le varabili di parametro con relativi valori
	 */
	public static LinkedHashMap<String, String> buildOrderedParamVarsList(String aParametro, ArrayList<String> aKeyList){
		// Parses text such as "A(1) B(x)" into an ordered map, here A=1 and B=x. Free text is
		// pulled out first so that brackets inside it do not split items, then nested brackets are
		// reduced. The rest is split on ")" and each item must split on "(" into exactly two
		// parts. The first malformed item stops parsing, and only the pairs read so far are
		// returned, with free text still recomposed. A repeated key keeps its first position but
		// takes the later value, while aKeyList receives the key twice.
		LinkedHashMap<String, String> vParameterVars = new LinkedHashMap<String, String>();
		
		if (StringUtility.isNotEmptyString(aParametro)){
			HashMap<String, String> vFreeTextElement = new HashMap<String, String>();
			aParametro = UIFunctionDecoder.extractFreeTextComponents(aParametro, vFreeTextElement);
			aParametro = UIFunctionDecoder.eliminaParentesiAnnidate(aParametro);
			String vItems[] = StringUtility.words(aParametro, ")");
			if (vItems != null){
				for (int i = 0; i <vItems.length; i++ ){
					String vParts[] = StringUtility.words(vItems[i], "(");
					if (vParts.length != 2){
						//--- Elemento non valido: ritorna quanto costruito finora
						if (!vFreeTextElement.isEmpty()) {
							vParameterVars = UIFunctionDecoder.recomposeFreeTextComponentsInOrderedTable(vParameterVars,vFreeTextElement);
						}
						return vParameterVars;
					}
					String vCodiceParametro = vParts[0].trim();
					String vValoreParametro = vParts[1];					
//					Sistema la stringa cercando di porre al suo interno il '(' oppure  ')'
					vValoreParametro = StringUtility.replace(vValoreParametro, BRACE_OPENER_REPLACER, "(");
					vValoreParametro = StringUtility.replace(vValoreParametro, BRACE_CLOSER_REPLACER, ")");
					vValoreParametro = StringUtility.replace(vValoreParametro, SEMICOLON_REPLACER, ";");
					vParameterVars.put(vCodiceParametro, vValoreParametro);
					if (aKeyList != null)
						aKeyList.add(vCodiceParametro);
				}
			}
			if (!vFreeTextElement.isEmpty()) {
				vParameterVars = UIFunctionDecoder.recomposeFreeTextComponentsInOrderedTable(vParameterVars,vFreeTextElement);
			}
		}
		return vParameterVars;
	}	
	/**
	 * Costruisce la lista di "Variabili" e corrispettivi valori contenuti nella stringa
	 * @param aParametro stringa contentente l'insieme di variabili, codici e valori
	 * @param aKeyList array list di chiavi da popolare durante la costruzione della lista
	 * @return Hashtable contenente le varabili di parametro con relativi valori
	 */
	public static Hashtable<String, String> buildParamVarsList(String aParametro, ArrayList<String> aKeyList){
		// Same rules as buildOrderedParamVarsList, but the result is a Hashtable with no defined
		// key order. An empty or null string gives an empty table, never null.
		Hashtable<String, String> vParameterVars = new Hashtable<String, String>();
		
		if (StringUtility.isNotEmptyString(aParametro)){
			HashMap<String, String> vFreeTextElement = new HashMap<String, String>();
			aParametro = UIFunctionDecoder.extractFreeTextComponents(aParametro, vFreeTextElement);
			aParametro = UIFunctionDecoder.eliminaParentesiAnnidate(aParametro);
			String vItems[] = StringUtility.words(aParametro, ")");
			if (vItems != null){
				for (int i = 0; i <vItems.length; i++ ){
					String vParts[] = StringUtility.words(vItems[i], "(");
					if (vParts.length != 2){
						//--- Elemento non valido: ritorna quanto costruito finora
						if (!vFreeTextElement.isEmpty()) {
							vParameterVars = UIFunctionDecoder.recomposeFreeTextComponentsInTable(vParameterVars,vFreeTextElement);
						}
						return vParameterVars;
					}
					String vCodiceParametro = vParts[0].trim();
					String vValoreParametro = vParts[1];					
//					Sistema la stringa cercando di porre al suo interno il '(' oppure  ')'
					vValoreParametro = StringUtility.replace(vValoreParametro, BRACE_OPENER_REPLACER, "(");
					vValoreParametro = StringUtility.replace(vValoreParametro, BRACE_CLOSER_REPLACER, ")");
					vValoreParametro = StringUtility.replace(vValoreParametro, SEMICOLON_REPLACER, ";");
					vParameterVars.put(vCodiceParametro, vValoreParametro);
					if (aKeyList != null)
						aKeyList.add(vCodiceParametro);
				}
			}
			if (!vFreeTextElement.isEmpty()) {
				vParameterVars = UIFunctionDecoder.recomposeFreeTextComponentsInTable(vParameterVars,vFreeTextElement);
			}
		}
		return vParameterVars;
	}
	
	/**
	 * Costruisce la stringa parametro sulla Tabella di "Variabili" e corrispettivi valori
	 * @param aParamVarListTable Tabella di variabili
	 * @return String stringa di parametri
	 */
	public static String buildParamFromVarsList(Hashtable<String, String> aParamVarListTable){
		// Writes each entry as "KEY(value)" separated by single spaces, and drops the trailing
		// space. The order follows Hashtable enumeration, so it can differ from the order of the
		// parsed string. A null table gives "".
		String vResult = "";
		
		if (aParamVarListTable != null){
			Enumeration<String> vEnum = aParamVarListTable.keys();
			while (vEnum.hasMoreElements()){
				String vSingleKey = vEnum.nextElement();
				String vSingleValue = aParamVarListTable.get(vSingleKey);
				vResult += vSingleKey+"("+vSingleValue+") "; 
			}
			if (vResult.length() > 0)
				vResult = new String(vResult.substring(0, vResult.length()-1)); 
		}
		return vResult;
	}
	
 	/**
 	 * Passes a null key list, so no keys are collected.
 	 */
 	public static LinkedHashMap<String, String> buildOrdererParamVarsList(String aParametro){
		return buildOrderedParamVarsList(aParametro, (ArrayList<String>)null);
	}

	/**
	 * Costruisce la lista di "Variabili" e corrispettivi valori contenuti nella stringa
	 * @param aParametro stringa contentente l'insieme di variabili, codici e valori
	 * @return Hashtable contenente le varabili di parametro con relativi valori
	 */
	public static Hashtable<String, String> buildParamVarsList(String aParametro){
		return buildParamVarsList(aParametro, null);
	}
	
	/**
	 * Restistuisce i valori delle variabili di parametro sotto forma di tabella
	 * @return i valori di parametro
	 */
	public Hashtable<String, String> getParamVarList() {
		return iParameterVars;
	}

	/**
	 * Imposta la lista dei valori di parametro
	 * @param aParVarList lista dei parametri
	 */
	public void setParamVarList(Hashtable<String, String> aParVarList) {
		// Keeps the caller's table itself rather than a copy. Later changes to that table show in
		// getParamValue but not in iParametro. The argument must not be null, because size() is
		// called on it. The rebuilt string follows Hashtable order.
		iParameterVars = aParVarList;
		String vParametro = "";
		if (aParVarList.size()>0){
			Enumeration<String> vEnum = aParVarList.keys();
			while (vEnum.hasMoreElements()){
				String vVar = vEnum.nextElement();
				vParametro += (vVar+"("+aParVarList.get(vVar)+") ");
			}
		}
		this.iParametro = cleanString(vParametro);
	}	

	/**
	 * ritorna il valore del parametro connesso al nome passato
	 * @param aParamName nome del parametro
	 * @return il valore del parametro
	 */
	public String getParamValue(String aParamName) {
		return iParameterVars.get(aParamName);
	}

	/**
	 * ritorna il valore del parametro connesso al nome passato o il valore di default
	 * @param aParamName nome del parametro
	 * @param aDefaultValue valore di default
	 * @return il valore del parametro
	 */
	public String getParamValue(String aParamName, String aDefaultValue) {
		String vValue = iParameterVars.get(aParamName);

		if(vValue == null) {
			return aDefaultValue;
		}else {
			return vValue;
		}
	}

	/**
	 * ritorna il valore dell'input connesso al nome passato
	 * @param aParamName nome del parametro
	 * @return il valore del parametro
	 * @deprecated si usi getInputValue
	 * 
	 */
	@Deprecated
	public String getInputParamValue(String aParamName) {   
		return  getInputValue(aParamName);
	}
	/**
	 * ritorna il valore dell'input connesso al nome passato
	 * @param aParamName nome del parametro
	 * @return il valore del parametro
	 * 
	 */
	public String getInputValue(String aParamName) {   
		return  getInputValue(aParamName,null);
	}

	/**
	 * ritorna il valore dell'input connesso al nome passato o il valore di default
	 * @param aParamName nome del parametro
	 * @param aDefaultValue valore di default
	 * @return il valore del parametro
	 * @deprecated si usi getInputValue
	 */
	@Deprecated
	public String getInputParamValue(String aParamName, String aDefaultValue) {
		return getInputValue( aParamName,  aDefaultValue);
		}
	public String getInputValue(String aParamName, String aDefaultValue) {
		// Parses iInput again on every call, so the value always reflects the current input
		// string. An empty input returns the default.
		Hashtable<String, String> vInputParamValue = UIFunInputStructure.buildParamVarsList(iInput);
		if (vInputParamValue!=null && !vInputParamValue.isEmpty()) {
			String vValue = vInputParamValue.get(aParamName);
			if(vValue == null) {
				return aDefaultValue;
			}else {
				return vValue;
			}
		} 
		  else {
				return aDefaultValue;
		}
	}
	
	
	/**
	 * @return Returns the description.
	 */
	public String getDescrizione() {
		return iDescrizione;
	}
	/**
	 * @param aDescrizione The description to set.
	 */
	public void setDescrizione(String aDescrizione) {
		// Null or empty becomes "Nessuna descrizione". The constructors assign the field directly,
		// so they can leave it empty or null.
		if (aDescrizione != null && !"".equalsIgnoreCase(aDescrizione))
			iDescrizione = aDescrizione;
		else
			iDescrizione = "Nessuna descrizione";
	}
	/**
	 * @return Returns the input.
	 */
	public String getInput() {
		return iInput;
	}
	/**
	 * @param aInput The input to set.
	 */
	public void setInput(String aInput) {
		iInput = cleanString(aInput);
	}

	public void setModoGrafico(String aModoGrafico){
		iModoGrafico = aModoGrafico;
	}
	public void setModoGrafico(GRAPH_MODE aModoGrafico){
		iModoGrafico = aModoGrafico.toString();
	}
	public String getModoGrafico(){
		return iModoGrafico;
	}
	
	public void setSetupFunzione(String aSetupFunzione) {
		iSetupFunzione = aSetupFunzione;
		// The setup string and its table are set together here. Assigning the field directly would
		// leave getSPValue reading the previous table.
		iSPVars = UIFunInputStructure.buildParamVarsList(aSetupFunzione);
	}
	public String getSetupFunzione() {
		return iSetupFunzione;
	}
	
	public void setSetupGrafico(String aSetupGrafico) {
		iSetupGrafico = aSetupGrafico;
		// The setup string and its table are set together here. Assigning the field directly would
		// leave getSGValue reading the previous table.
		iSGVars = UIFunInputStructure.buildParamVarsList(aSetupGrafico);
	}
	public String getSetupGrafico() {
		return iSetupGrafico;
	}
	
	/**
	 *  Verifica se e' stato impostato un setup grafico
	 *   @return vero se il setup grafico non e' vuoto
	 */
	public boolean setupGraficoRequested() {
		if (StringUtility.isEmptyString(iSetupGrafico))
			return false;
		return true;		
		}

	public void setSetupSetup(String aSetupSetup) {
		iSetupSetup = aSetupSetup;
	}
	
	public String getSetupSetup() {
		// Null is returned as "", unlike the other getters.
		return iSetupSetup == null ? "" : iSetupSetup;
	}
	
	public void setOriginalFunction(String aFunction) {
		this.iOriginalFunction = aFunction;
	}
	
	public String getOriginalFunction() {
		return iOriginalFunction;
	}
	
	public void setNotify(String aNotify) {
		iNotify = aNotify;
	}
	public String getNotify() {
		return iNotify;
	}
	
	public void setServer(String aServer) {
		iServer = aServer;
	}
	public String getServer() {
		return iServer;
	}
	
	public void setListener(String aListener) {
		iListener = aListener;
	}
	public String getListener() {
		return iListener;
	}
	
	public void setClient(String aClient) {
		iClient = aClient;
	}
	public String getClient() {
		return iClient;
	}
	
	public boolean hasTastiSpeciali() {
		if (StringUtility.isEmptyString(iStatoTasti))
			return false;

		// True when any of the positions holds '1', without telling which key it is.
		if (StringUtility.contains(iStatoTasti, "1"))
			return true;

		return false;
	}
	
	public String getStatoTasti() {
		// An empty state is reported as "000", meaning no key is pressed, while the field itself
		// stays empty.
		if (StringUtility.isEmptyString(iStatoTasti))
			//--- Nessun tasto premuto
			return "000";
		
		return iStatoTasti;
	}
	public void setStatoTasti(String aStatoTasti) {
		iStatoTasti = aStatoTasti;
	}

	/**
	 * Key state is read by position: 0 is Alt, 1 is Ctrl and 2 is Shift. A non-empty state must
	 * therefore have at least three characters.
	 */
	public boolean hasTastoAltPremuto() {
		if (StringUtility.isEmptyString(iStatoTasti))
			return false;
		if (iStatoTasti.charAt(0) == '1')
			return true;
		return false;
	}
	public boolean hasTastoCtrlPremuto() {
		if (StringUtility.isEmptyString(iStatoTasti))
			return false;
		if (iStatoTasti.charAt(1) == '1')
			return true;
		return false;
	}
	public boolean hasTastoShiftPremuto() {
		if (StringUtility.isEmptyString(iStatoTasti))
			return false;
		if (iStatoTasti.charAt(2) == '1')
			return true;
		return false;
	}

   	/**
	 * Restituisce la stringa di struttura funzione di input
	 * relative all'impostazione di sistema
	 * @return la funzione di input
	 */
	@Override
	public String toString(){
		return toString(false);
	}	
	
	/**
	 * Per gli oggetti numerici rimuove gli zeri iniziali e i caratteri '!' dal codice
	 * @param aTipo tipo oggetto
	 * @param aParametro parametro oggetto
	 * @param aCodice codice oggetto
	 * @return il codice ripulito
	 */
	public static String cleanCodiceOggetto(String aTipo, String aParametro, String aCodice) {
		// Numeric object types only. Leading zeros are dropped, a zero is put back when a
		// separator follows them, and every '!' is removed. For example, "000123" gives "123",
		// "00.5" gives "0.5", "00,5" gives "0,5", "0001!2" gives "12" and "000" gives "". A
		// non-numeric or null type returns the code unchanged. A numeric type with a null code
		// returns "".
		String vCleanedCode = aCodice;
		if((aTipo != null) && (TelbetixUtility.isNumericObject(aTipo)))  {
		  vCleanedCode=""; 
		  if (aCodice!= null) { 
		  char[] vCharArr = aCodice.toCharArray();
		  int i = 0;
		  while((i < vCharArr.length) && (vCharArr[i] == '0')) {
		    i++;
		  }
		  // Without this "0" the result would start with the separator, as in ".5".
		  if((i < vCharArr.length) && ((vCharArr[i] == '.') || (vCharArr[i] == ','))) {
		    vCleanedCode="0";
		  } 
		   StringBuffer vBuffer = new StringBuffer(vCleanedCode);
		  while(i < vCharArr.length) { 
		    if(vCharArr[i] != '!') {
		      vBuffer.append(vCharArr[i]);
		    }
		    i++;
		  }
		  vCleanedCode=vBuffer.toString();
		 }
		}
		return vCleanedCode;
	}
	
	public String toString(boolean aWithEmptyFields) {
		return toString(aWithEmptyFields,-1);
	}
	public String toString(boolean aWithEmptyFields, int aMaxInputLength){
		return toString(aWithEmptyFields,aMaxInputLength,true);
	}
	public String toStringNoCro(){
		return toString(false,-1,false);
	}
	/**
	 * Builds the textual form of the function. The message type picks the prefix: FUN and COM give
	 * "F(", AZI gives "A(", MNU gives "M(" and "#" gives "#(". Any other value, null included,
	 * falls back to "F(". After the prefix the sections always come in the same order: objects 1
	 * to 6, P, G, SP, SG, SS, NOTIFY, SERVER, LISTENER, CLIENT, INPUT, W, CRO. A section is
	 * written only when it is not empty, unless aWithEmptyFields is true.
	 */
	private String toString(boolean aWithEmptyFields, int aMaxInputLength, boolean aWithCronologia){
		StringBuilder vResult = new StringBuilder();

		if ("FUN".equalsIgnoreCase(iMessaggio) || 
			"COM".equalsIgnoreCase(iMessaggio))
			vResult.append("F(");
		else
		if ("AZI".equalsIgnoreCase(iMessaggio))
			vResult.append("A(");
		else
		if ("MNU".equalsIgnoreCase(iMessaggio))
			vResult.append("M(");
		else
		if (OPEN_VAL_CAR.equalsIgnoreCase(iMessaggio))
			vResult.append(OPEN_VAL_CAR).append("(");
		else
			vResult.append("F(");
			
		vResult.append(iProgramma != null ? iProgramma : "");
		vResult.append(";");
		vResult.append(iFunzione  != null ? iFunzione  : "");
		vResult.append(";");
		vResult.append(iMetodo    != null ? iMetodo    : "");
		vResult.append(")");

		
		if (aWithEmptyFields || StringUtility.isNotEmpty(iTipoOggetto1) ||
			StringUtility.isNotEmpty(iParametroOggetto1) ||
			StringUtility.isNotEmpty(iCodiceOggetto1))
		{
			vResult.append(" 1(");
			vResult.append(iTipoOggetto1     != null ? iTipoOggetto1     : "");
			vResult.append(";");
			vResult.append(iParametroOggetto1!= null ? iParametroOggetto1: "");
			vResult.append(";");
			// The code is written through cleanCodiceOggetto, so for a numeric type the text can
			// differ from getCodiceOggetto1(). For example, a stored "000123" is written as "123".
			vResult.append(iCodiceOggetto1   != null ? cleanCodiceOggetto(iTipoOggetto1, iParametroOggetto1, iCodiceOggetto1) : "");
			vResult.append(")");
		}

		if (aWithEmptyFields || StringUtility.isNotEmpty(iTipoOggetto2) ||
			StringUtility.isNotEmpty(iParametroOggetto2) ||
			StringUtility.isNotEmpty(iCodiceOggetto2))
		{
			vResult.append(" 2(");
			vResult.append(iTipoOggetto2     != null ? iTipoOggetto2     : "");
			vResult.append(";");
			vResult.append(iParametroOggetto2!= null ? iParametroOggetto2: "");
			vResult.append(";");
			vResult.append(iCodiceOggetto2   != null ? cleanCodiceOggetto(iTipoOggetto2, iParametroOggetto2, iCodiceOggetto2) : "");
			vResult.append(")");
		}

		if (aWithEmptyFields || StringUtility.isNotEmpty(iTipoOggetto3) ||
			StringUtility.isNotEmpty(iParametroOggetto3) ||
			StringUtility.isNotEmpty(iCodiceOggetto3))
		{
			vResult.append(" 3(");
			vResult.append(iTipoOggetto3     != null ? iTipoOggetto3     : "");
			vResult.append(";");
			vResult.append(iParametroOggetto3!= null ? iParametroOggetto3: "");
			vResult.append(";");
			vResult.append(iCodiceOggetto3   != null ? cleanCodiceOggetto(iTipoOggetto3, iParametroOggetto3, iCodiceOggetto3) : "");
			vResult.append(")");
		}

		if (aWithEmptyFields || StringUtility.isNotEmpty(iTipoOggetto4) ||
			StringUtility.isNotEmpty(iParametroOggetto4) ||
			StringUtility.isNotEmpty(iCodiceOggetto4))
		{
			vResult.append(" 4(");
			vResult.append(iTipoOggetto4     != null ? iTipoOggetto4     : "");
			vResult.append(";");
			vResult.append(iParametroOggetto4!= null ? iParametroOggetto4: "");
			vResult.append(";");
			vResult.append(iCodiceOggetto4   != null ? cleanCodiceOggetto(iTipoOggetto4, iParametroOggetto4, iCodiceOggetto4) : "");
			vResult.append(")");
		}

		if (aWithEmptyFields || StringUtility.isNotEmpty(iTipoOggetto5) ||
			StringUtility.isNotEmpty(iParametroOggetto5) ||
			StringUtility.isNotEmpty(iCodiceOggetto5))
		{
			vResult.append(" 5(");
			vResult.append(iTipoOggetto5     != null ? iTipoOggetto5     : "");
			vResult.append(";");
			vResult.append(iParametroOggetto5!= null ? iParametroOggetto5: "");
			vResult.append(";");
			vResult.append(iCodiceOggetto5   != null ? cleanCodiceOggetto(iTipoOggetto5, iParametroOggetto5, iCodiceOggetto5) : "");
			vResult.append(")");
		}

		if (aWithEmptyFields || StringUtility.isNotEmpty(iTipoOggetto6) ||
			StringUtility.isNotEmpty(iParametroOggetto6) ||
			StringUtility.isNotEmpty(iCodiceOggetto6))
		{
			vResult.append(" 6(");
			vResult.append(iTipoOggetto6     != null ? iTipoOggetto6     : "");
			vResult.append(";");
			vResult.append(iParametroOggetto6!= null ? iParametroOggetto6: "");
			vResult.append(";");
			vResult.append(iCodiceOggetto6   != null ? cleanCodiceOggetto(iTipoOggetto6, iParametroOggetto6, iCodiceOggetto6) : "");
			vResult.append(")");
		}
		
		if (aWithEmptyFields || StringUtility.isNotEmpty(iParametro)) {
			vResult.append(" P(");
			vResult.append(iParametro     != null ? iParametro   : "");
			vResult.append(")");
		}

		if (aWithEmptyFields || StringUtility.isNotEmpty(iModoGrafico)) {
			vResult.append(" G(");
			vResult.append(iModoGrafico    != null ? iModoGrafico : "");
			vResult.append(")");
		}

		if (aWithEmptyFields || StringUtility.isNotEmpty(iSetupFunzione)) {
			vResult.append(" SP(");
			vResult.append(iSetupFunzione  != null ? iSetupFunzione : "");
			vResult.append(")");
		}

		if (aWithEmptyFields || StringUtility.isNotEmpty(iSetupGrafico)) {
			vResult.append(" SG(");
			vResult.append(iSetupGrafico  != null ? iSetupGrafico : "");
			vResult.append(")");
		}

		if (aWithEmptyFields || StringUtility.isNotEmpty(iSetupSetup)) {
			vResult.append(" SS(");
			vResult.append(iSetupSetup  != null ? iSetupSetup : "");
			vResult.append(")");
		}
		
		if (aWithEmptyFields || StringUtility.isNotEmpty(iNotify)) {
			vResult.append(" NOTIFY(");
			vResult.append(iNotify  != null ? iNotify : "");
			vResult.append(")");
		}
		
		if (aWithEmptyFields || StringUtility.isNotEmpty(iServer)) {
			vResult.append(" SERVER(");
			vResult.append(iServer  != null ? iServer : "");
			vResult.append(")");
		}
		
		if (aWithEmptyFields || StringUtility.isNotEmpty(iListener)) {
			vResult.append(" LISTENER(");
			vResult.append(iListener  != null ? iListener : "");
			vResult.append(")");
		}
		
		if (aWithEmptyFields || StringUtility.isNotEmpty(iClient)) {
			vResult.append(" CLIENT(");
			vResult.append(iClient  != null ? iClient : "");
			vResult.append(")");
		}
		
		
		//Crea il parametro input, troncato se supera la lunghezza massima
		if (aWithEmptyFields || StringUtility.isNotEmpty(iInput)) {
			vResult.append(" INPUT(");
			if (iInput != null){
				if (aMaxInputLength>0 && iInput.length() > aMaxInputLength){
					vResult.append(iInput.substring(0, aMaxInputLength)+"...");
				}else{
					vResult.append(iInput);
				}
			}
			vResult.append(")");
		}

		if (aWithEmptyFields || StringUtility.isNotEmpty(iWaitParameter)) {
			vResult.append(" W(");
			vResult.append(iWaitParameter  != null ? iWaitParameter : "");
			vResult.append(")");
		}
		// toStringNoCro passes false here, so CRO is left out even when aWithEmptyFields is true.
		if (aWithCronologia && (aWithEmptyFields || StringUtility.isNotEmpty(iCronologia))) {
			vResult.append(" CRO(");
			vResult.append(iCronologia  != null ? iCronologia : "");
			vResult.append(")");
		}
		
		return vResult.toString();
	}
	
	/**
	 * Verifica se all'interno della funzione di input esistono dei caratteri originali
	 * in forma di cartattere #, che dovranno quindi essere 'rimpiazzati' con i valori di verita'
	 * 
	 * @return vero se esistono oggetti aperti #
	 */
	public boolean hasOpenFields(){
		// Stops at the first field that holds "#", checking program, function, method, each
		// object's type, parameter and code, then the description. The parameter string is checked
		// with a plain substring search and must not be null. Input, setups and the other fields
		// are not inspected.
		boolean vResult = false;
		
		if (TelbetixUtility.hasOpenCharacter("V2","JAGRA",iProgramma,OPEN_VAL_CAR)){
			vResult = true;
		}else if	(TelbetixUtility.hasOpenCharacter("V3","ASE",iFunzione,OPEN_VAL_CAR)){
			vResult = true;
		}else if 	(TelbetixUtility.hasOpenCharacter("**","",iMetodo,OPEN_VAL_CAR)){
			vResult = true;
		}else if 	(TelbetixUtility.hasOpenCharacter("OG","OG",iTipoOggetto1,OPEN_VAL_CAR)){
			vResult = true;
		}else if 	(TelbetixUtility.hasOpenCharacter("OG",iTipoOggetto1,iParametroOggetto1,OPEN_VAL_CAR)){
			vResult = true;
		}else if 	(TelbetixUtility.hasOpenCharacter(iTipoOggetto1,iParametroOggetto1,iCodiceOggetto1,OPEN_VAL_CAR)){
			vResult = true;
		}else if 	(TelbetixUtility.hasOpenCharacter("OG","OG",iTipoOggetto2,OPEN_VAL_CAR)){
			vResult = true;
		}else if 	(TelbetixUtility.hasOpenCharacter("OG",iTipoOggetto2,iParametroOggetto2,OPEN_VAL_CAR)){
			vResult = true;
		}else if 	(TelbetixUtility.hasOpenCharacter(iTipoOggetto2,iParametroOggetto2,iCodiceOggetto2,OPEN_VAL_CAR)){
			vResult = true;
		}else if 	(TelbetixUtility.hasOpenCharacter("OG","OG",iTipoOggetto3,OPEN_VAL_CAR)){
			vResult = true;
		}else if 	(TelbetixUtility.hasOpenCharacter("OG",iTipoOggetto3,iParametroOggetto3,OPEN_VAL_CAR)){
			vResult = true;
		}else if 	(TelbetixUtility.hasOpenCharacter(iTipoOggetto3,iParametroOggetto3,iCodiceOggetto3,OPEN_VAL_CAR)){
			vResult = true;
		}else if 	(TelbetixUtility.hasOpenCharacter("OG","OG",iTipoOggetto4,OPEN_VAL_CAR)){
			vResult = true;
		}else if 	(TelbetixUtility.hasOpenCharacter("OG",iTipoOggetto4,iParametroOggetto4,OPEN_VAL_CAR)){
			vResult = true;
		}else if 	(TelbetixUtility.hasOpenCharacter(iTipoOggetto4,iParametroOggetto4,iCodiceOggetto4,OPEN_VAL_CAR)){
			vResult = true;
		}else if 	(TelbetixUtility.hasOpenCharacter("OG","OG",iTipoOggetto5,OPEN_VAL_CAR)){
			vResult = true;
		}else if 	(TelbetixUtility.hasOpenCharacter("OG",iTipoOggetto5,iParametroOggetto5,OPEN_VAL_CAR)){
			vResult = true;
		}else if 	(TelbetixUtility.hasOpenCharacter(iTipoOggetto5,iParametroOggetto5,iCodiceOggetto5,OPEN_VAL_CAR)){
			vResult = true;
		}else if 	(TelbetixUtility.hasOpenCharacter("OG","OG",iTipoOggetto6,OPEN_VAL_CAR)){
			vResult = true;
		}else if 	(TelbetixUtility.hasOpenCharacter("OG",iTipoOggetto6,iParametroOggetto6,OPEN_VAL_CAR)){
			vResult = true;
		}else if 	(TelbetixUtility.hasOpenCharacter(iTipoOggetto6,iParametroOggetto6,iCodiceOggetto6,OPEN_VAL_CAR)){
			vResult = true;
		}else 	if (TelbetixUtility.hasOpenCharacter("**","",iDescrizione,OPEN_VAL_CAR)){
			vResult = true;
		}else if (iParametro.indexOf(OPEN_VAL_CAR) != -1) {
			vResult = true;
		}
		
		return vResult;
	}
	
	/**
	 * Fornisce una chiave valida per l'associazione della funzione.
	 * Le informazioni stampate comprendono tutte le informazioni della struttura funzione
	 * ad esccezione dell'eventuale parametro input
	 * @return la chiave associata all'oggetto alla funzione
	 */
	public String getKeyFromFunInputStructure() {
		// The key joins the trimmed message, program, function, method and the 18 object fields
		// with "-". It then adds the parameter pairs sorted by name, so "B(2) A(1)" and "A(1)
		// B(2)" give the same key. Each pair ends with a space. Input, setups and chronology are
		// left out. Every getter used here must be non-null, since each result is trimmed.
		String vCode = getMessaggio().trim() + "-" + getProgramma().trim() + "-"
				+ getFunzione().trim() + "-" + getMetodo().trim() + "-" + getTipoOggetto1().trim() + "-"
				+ getParametroOggetto1().trim() + "-" + getCodiceOggetto1().trim() + "-" + getTipoOggetto2().trim()
				+ "-" + getParametroOggetto2().trim() + "-" + getCodiceOggetto2().trim() + "-" + getTipoOggetto3().trim()
				+ "-" + getParametroOggetto3().trim() + "-" + getCodiceOggetto3().trim() + "-" + getTipoOggetto4().trim()
				+ "-" + getParametroOggetto4().trim() + "-" + getCodiceOggetto4().trim() + "-" + getTipoOggetto5().trim()
				+ "-" + getParametroOggetto5().trim() + "-" + getCodiceOggetto5().trim() + "-" + getTipoOggetto6().trim()
				+ "-" + getParametroOggetto6().trim() + "-" + getCodiceOggetto6().trim();

		String vOrderedParameterVars = "";
		if (iParameterVars.size() > 0) {
			Vector<String> vKeys = new Vector<String>(iParameterVars.keySet());
			Collections.sort(vKeys);
			Enumeration<String> vKeyEnum = vKeys.elements();
			while (vKeyEnum.hasMoreElements()) {
				String vKey = vKeyEnum.nextElement();
				String vValue = iParameterVars.get(vKey) != null ? iParameterVars.get(vKey).trim() : "";
				vOrderedParameterVars += vKey + "(" + vValue + ") ";
			}
		}

		vCode = vCode + "-" + vOrderedParameterVars;

		// The key is finally passed through validateStringAsPath, so it can differ from the raw
		// joined text.
		return FileUtility.validateStringAsPath(vCode);
	}

	/*
	 * Restituisce un nuovo oggetto che corrisponde ad una copia della struttura corrente
	 */
	public UIFunInputStructure cloneIt() {
		// Relies on the copy constructor, so the clone gets its own parameter table. Its original
		// function and requester port are those the copy constructor produces, not the source's.
		return new UIFunInputStructure(this);
	}
	
	public boolean hasSetupFunzione() {
		return StringUtility.isNotEmpty(iSetupFunzione);
	}

	public boolean hasSetupGrafico() {
		return StringUtility.isNotEmpty(iSetupGrafico);
	}

	/**
	 * Comparison is case-insensitive, field by field. Description, notify, server, listener,
	 * client, chronology and key state never take part. Input is compared only when
	 * aCompareInputField is true. This overloads equals and does not override Object.equals.
	 */
	public boolean equals(UIFunInputStructure aFunInput, boolean aCompareInputField ) {
		if (aFunInput == null)
			return false;
		
		if (!StringUtility.equalsIgnoreCase(iMessaggio, aFunInput.getMessaggio()))
			return false;
		
		if (!StringUtility.equalsIgnoreCase(iProgramma, aFunInput.getProgramma()))
			return false;

		if (!StringUtility.equalsIgnoreCase(iFunzione, aFunInput.getFunzione()))
			return false;
		
		if (!StringUtility.equalsIgnoreCase(iMetodo, aFunInput.getMetodo()))
			return false;
		
		
		if (!StringUtility.equalsIgnoreCase(iTipoOggetto1, aFunInput.getTipoOggetto1()))
			return false;
		if (!StringUtility.equalsIgnoreCase(iParametroOggetto1, aFunInput.getParametroOggetto1()))
			return false;
		if (!StringUtility.equalsIgnoreCase(iCodiceOggetto1, aFunInput.getCodiceOggetto1()))
			return false;
		
		
		if (!StringUtility.equalsIgnoreCase(iTipoOggetto2, aFunInput.getTipoOggetto2()))
			return false;
		if (!StringUtility.equalsIgnoreCase(iParametroOggetto2, aFunInput.getParametroOggetto2()))
			return false;
		if (!StringUtility.equalsIgnoreCase(iCodiceOggetto2, aFunInput.getCodiceOggetto2()))
			return false;

		if (!StringUtility.equalsIgnoreCase(iTipoOggetto3, aFunInput.getTipoOggetto3()))
			return false;
		if (!StringUtility.equalsIgnoreCase(iParametroOggetto3, aFunInput.getParametroOggetto3()))
			return false;
		if (!StringUtility.equalsIgnoreCase(iCodiceOggetto3, aFunInput.getCodiceOggetto3()))
			return false;
		
		if (!StringUtility.equalsIgnoreCase(iTipoOggetto4, aFunInput.getTipoOggetto4()))
			return false;
		if (!StringUtility.equalsIgnoreCase(iParametroOggetto4, aFunInput.getParametroOggetto4()))
			return false;
		if (!StringUtility.equalsIgnoreCase(iCodiceOggetto4, aFunInput.getCodiceOggetto4()))
			return false;
		
		if (!StringUtility.equalsIgnoreCase(iTipoOggetto5, aFunInput.getTipoOggetto5()))
			return false;
		if (!StringUtility.equalsIgnoreCase(iParametroOggetto5, aFunInput.getParametroOggetto5()))
			return false;
		if (!StringUtility.equalsIgnoreCase(iCodiceOggetto5, aFunInput.getCodiceOggetto5()))
			return false;
		
		if (!StringUtility.equalsIgnoreCase(iTipoOggetto6, aFunInput.getTipoOggetto6()))
			return false;
		if (!StringUtility.equalsIgnoreCase(iParametroOggetto6, aFunInput.getParametroOggetto6()))
			return false;
		if (!StringUtility.equalsIgnoreCase(iCodiceOggetto6, aFunInput.getCodiceOggetto6()))
			return false;

		if (!StringUtility.equalsIgnoreCase(iParametro, aFunInput.getParametro()))
			return false;

		if (!StringUtility.equalsIgnoreCase(iModoGrafico, aFunInput.getModoGrafico()))
			return false;

		if (!StringUtility.equalsIgnoreCase(iSetupFunzione, aFunInput.getSetupFunzione()))
			return false;

		if (!StringUtility.equalsIgnoreCase(iSetupGrafico, aFunInput.getSetupGrafico()))
			return false;
		
		if (!StringUtility.equalsIgnoreCase(iSetupSetup, aFunInput.getSetupSetup()))
			return false;
			

		if (!StringUtility.equalsIgnoreCase(iWaitParameter, aFunInput.getWaitParameter()))
			return false;

		if (aCompareInputField && !StringUtility.equalsIgnoreCase(iInput, aFunInput.getInput()))
			return false;

		return true;		
	}

	/**
	 * Permette di impostare o sostituire un valore di una particolare variaible di parametro di una
	 * funzione
	 * @param aCode nome del parametro
	 * @param aValue valore del parametro
	 */
	public void setParamValue(String aCode, String aValue){
		// An empty code is ignored and a null value is stored as "". iParametro is then rebuilt
		// entirely from the table, so its order follows Hashtable enumeration rather than the
		// order the keys were added in.
		if (StringUtility.isEmpty(aCode))
			return;
		if (aValue == null)
			aValue = "";
		iParameterVars.put(aCode, aValue);
		Enumeration<String> vParamKey = iParameterVars.keys(); 
		iParametro = "";
		
		while(vParamKey.hasMoreElements()){
			String vKey = vParamKey.nextElement();
			String vValue = iParameterVars.get(vKey);
			if (iParametro.length() > 0){
				iParametro  += " "+vKey+"("+vValue+")";
			}else{
				iParametro  = vKey+"("+vValue+") ";
			}
		}
	}

	/**
	 * permette di impostare o sostituire un valore con relativa variabile di parametro SetupFunzine
	 * @param aCode
	 * @param aValue
	 */
	public void setSPValue(String aCode, String aValue){
		// Rebuilds iSetupFunzione entirely from iSPVars. Any part of the previous string that was
		// never parsed into iSPVars is not kept.
		if (StringUtility.isEmpty(aCode))
			return;
		if (aValue == null)
			aValue = "";
		iSPVars.put(aCode, aValue);
		Enumeration<String> vSPKeys = iSPVars.keys(); 
		iSetupFunzione = "";
		
		while(vSPKeys.hasMoreElements()){
			String vKey = vSPKeys.nextElement();
			String vValue = iSPVars.get(vKey);
			if (iSetupFunzione.length() > 0){
				iSetupFunzione  += " "+vKey+"("+vValue+")";
			}else{
				iSetupFunzione  = vKey+"("+vValue+")";
			}
		}
	}

	/**
	 * permette di impostare o sostituire un valore con relativa variabile di parametro SetupGrafico
	 * @param aCode
	 * @param aValue
	 */
	public void setSGValue(String aCode, String aValue){
		// Rebuilds iSetupGrafico entirely from iSGVars. Any part of the previous string that was
		// never parsed into iSGVars is not kept.
		if (StringUtility.isEmpty(aCode))
			return;
		if (aValue == null)
			aValue = "";
		iSGVars.put(aCode, aValue);
		Enumeration<String> vSGKeys = iSGVars.keys(); 
		iSetupGrafico = "";
		
		while(vSGKeys.hasMoreElements()){
			String vKey = vSGKeys.nextElement();
			String vValue = iSGVars.get(vKey);
			if (iSetupGrafico.length() > 0){
				iSetupGrafico  += " "+vKey+"("+vValue+")";
			}else{
				iSetupGrafico  = vKey+"("+vValue+")";
			}
		}
	}
	
	/**
	 * A number outside 1 to 6 returns null. The matching setters ignore such a number.
	 */
	public String getTipoOggetto(int aOggNum){
		String vTipo = null;
		switch (aOggNum) {
		case 1:	vTipo = iTipoOggetto1; break; 
		case 2:	vTipo = iTipoOggetto2; break; 
		case 3:	vTipo = iTipoOggetto3; break; 
		case 4:	vTipo = iTipoOggetto4; break; 
		case 5:	vTipo = iTipoOggetto5; break; 
		case 6:	vTipo = iTipoOggetto6; break;
		}
		return vTipo;
	}
	
	public String getParametroOggetto(int aOggNum){
		String vParametro = null;
		switch (aOggNum) {
		case 1:	vParametro = iParametroOggetto1; break; 
		case 2:	vParametro = iParametroOggetto2; break; 
		case 3:	vParametro = iParametroOggetto3; break; 
		case 4:	vParametro = iParametroOggetto4; break; 
		case 5:	vParametro = iParametroOggetto5; break; 
		case 6:	vParametro = iParametroOggetto6; break;
		}
		return vParametro;
	}
	
	public String getCodiceOggetto(int aOggNum){
		String vCodice = null;
		switch (aOggNum) {
		case 1:	vCodice = iCodiceOggetto1; break; 
		case 2:	vCodice = iCodiceOggetto2; break; 
		case 3:	vCodice = iCodiceOggetto3; break; 
		case 4:	vCodice = iCodiceOggetto4; break; 
		case 5:	vCodice = iCodiceOggetto5; break; 
		case 6:	vCodice = iCodiceOggetto6; break;
		}
		return vCodice;
	}

	public void setTipoOggetto(int aOggNum, String aTipo){
		switch (aOggNum) {
		case 1:	setTipoOggetto1(aTipo); break; 
		case 2:	setTipoOggetto2(aTipo); break; 
		case 3:	setTipoOggetto3(aTipo); break; 
		case 4:	setTipoOggetto4(aTipo); break; 
		case 5:	setTipoOggetto5(aTipo); break; 
		case 6:	setTipoOggetto6(aTipo); break;
		}
	}

	public void setParametroOggetto(int aOggNum, String aParametro){
		switch (aOggNum) {
		case 1:	setParametroOggetto1(aParametro); break; 
		case 2:	setParametroOggetto2(aParametro); break; 
		case 3:	setParametroOggetto3(aParametro); break; 
		case 4:	setParametroOggetto4(aParametro); break; 
		case 5:	setParametroOggetto5(aParametro); break; 
		case 6:	setParametroOggetto6(aParametro); break;
		}
	}
	
	public void setCodiceOggetto(int aOggNum, String aCodice){
		switch (aOggNum) {
		case 1:	setCodiceOggetto1(aCodice); break; 
		case 2:	setCodiceOggetto2(aCodice); break; 
		case 3:	setCodiceOggetto3(aCodice); break; 
		case 4:	setCodiceOggetto4(aCodice); break; 
		case 5:	setCodiceOggetto5(aCodice); break; 
		case 6:	setCodiceOggetto6(aCodice); break;
		}
	}

	/**
	 * Imposta le tre componenti della struttura per l'oggetto attribuito al suo numero
	 * @param aOggNum oggetto
	 * @param aTipo tipo
	 * @param aParametro parametro
	 * @param aCodice codice
	 */
	public void setOggetto(int aOggNum, String aTipo, String aParametro, String aCodice){
		// The fourth Oggetto argument is always "".
		setOggetto(aOggNum, new Oggetto(aTipo, aParametro, aCodice, ""));
	}
	
	/**
	 * Assegna un particolare oggetto
	 * @param aOggNum
	 * @param aOggetto
	 */
	public void setOggetto(int aOggNum, Oggetto aOggetto){
		// A null object leaves all three fields of the slot unchanged.
		if (aOggetto == null)
			return;
		switch (aOggNum) {
		case 1:	setTipoOggetto1(aOggetto.getTipo()); 
				setParametroOggetto1(aOggetto.getParametro());
				setCodiceOggetto1(aOggetto.getCodice());
				break; 
		case 2:	setTipoOggetto2(aOggetto.getTipo()); 
				setParametroOggetto2(aOggetto.getParametro());
				setCodiceOggetto2(aOggetto.getCodice());
				break;
		case 3:	setTipoOggetto3(aOggetto.getTipo()); 
				setParametroOggetto3(aOggetto.getParametro());
				setCodiceOggetto3(aOggetto.getCodice());
				break; 
		case 4:	setTipoOggetto4(aOggetto.getTipo()); 
				setParametroOggetto4(aOggetto.getParametro());
				setCodiceOggetto4(aOggetto.getCodice());
				break; 
		case 5:	setTipoOggetto5(aOggetto.getTipo()); 
				setParametroOggetto5(aOggetto.getParametro());
				setCodiceOggetto5(aOggetto.getCodice());
				break; 
		case 6:	setTipoOggetto6(aOggetto.getTipo());
				setParametroOggetto6(aOggetto.getParametro());
				setCodiceOggetto6(aOggetto.getCodice());
				break;
		}
	}

	public void setWaitParameter(String aWaitParameter) {
		iWaitParameter = aWaitParameter;
	}
	public String getWaitParameter() {
		return iWaitParameter;
	}
	
	/**
	 * Costruisce un oggetto partendo dal suo numero
	 * @param aOggNum
	 * @return
	 */
	public Oggetto getOggetto(int aOggNum) {
		// The three values are read through the numbered getters, so a number outside 1 to 6
		// yields an Oggetto whose type, parameter and code are all null.
		return new Oggetto(getTipoOggetto(aOggNum), 
						   getParametroOggetto(aOggNum), 
						   getCodiceOggetto(aOggNum),
						   "");
	}
	
	
	/**
	 * @param aFun stringa input del formato della funzione
	 * @return un funInputStructure
	 */
	public static UIFunInputStructure getFunInputStructure(String aFun) {
		UIFunctionDecoder vDecoder = new UIFunctionDecoder(aFun);
		return vDecoder.getFunInput();
	}
	public static UIFunInputStructure getFunInputStructure(String aFun, boolean aExecValueSubstitute) {
		// aExecValueSubstitute is passed to the decoder unchanged, and the structure comes
		// entirely from the decoder.
		UIFunctionDecoder vDecoder = new UIFunctionDecoder(aFun, aExecValueSubstitute);
		return vDecoder.getFunInput();
	}
	
	/**
	 * Metodo che sostituisce il segnaposto del punto e virgola con ';'
	 * @param aValue
	 * @return
	 */
	private String cleanString(String aValue) {
		// Only the semicolon placeholder is replaced here. The bracket placeholders are left for
		// the parsers to resolve inside values. A null argument returns null.
		String vRet     = aValue;
		String vValue   = aValue;
		if (vValue != null) {
			if (vValue.indexOf(SEMICOLON_REPLACER) > -1) {
				vValue =StringUtility.replacePattern(vValue,SEMICOLON_REPLACER, ";"); 
				vRet = vValue;
			}
		}
		return vRet;
	}
	public String getSPValue(String aParamName, String aDefaultValue) {
		String vValue = iSPVars.get(aParamName);
		
		if(vValue == null) {
			return aDefaultValue;
		}else{
			return vValue;
		}
	}
	
	public String getSGValue(String aParamName, String aDefaultValue) {
		String vValue = iSGVars.get(aParamName);
		
		if(vValue == null) {
			return aDefaultValue;
		}else{
			return vValue;
		}
	}

	/**
	 * Validazione base di richiedibilita' di funzione
	 * @return
	 */
	public boolean isValidStruct() {
		// A request needs a non-empty function and program. The message type, method and objects
		// are not checked.
		return !StringUtility.isEmpty(getFunzione()) && !StringUtility.isEmpty(getProgramma());
	}

	public String getCronologia() {
		return iCronologia;
	}
	public void addCronologia(String aCronologia) {
		String vPar = getCronologia();
		// Same joining as addParametro. Adding "X(1)" to "" gives "X(1)", which is then re-parsed
		// through setCronologia.
		String vNewPar = vPar.concat(" ").concat(aCronologia);
		vNewPar = StringUtility.trim(vNewPar);
		setCronologia(vNewPar);
	}
	
	public void setCronologia(String aCronologia) {
		iCronologia = cleanString(aCronologia);
		iCronologiaVars = buildCronologiaVarsList(iCronologia);
	}
	/**
	 * Costruisce la lista di "Variabili" e corrispettivi valori contenuti nella stringa
	 * @param aCronologia stringa contentente l'insieme di variabili, codici e valori
	 * @param aKeyList array list di chiavi da popolare durante la costruzione della lista
	 * @return Hashtable contenente le varabili di cronologia con relativi valori
	 */
	public static Hashtable<String, String> buildCronologiaVarsList(String aCronologia, ArrayList<String> aKeyList){
		// Same splitting and placeholder rules as the parameter parser, but free text is not
		// extracted. The first malformed item stops parsing and returns the pairs read so far.
		Hashtable<String, String> vCronologiaVars = new Hashtable<String, String>();
		
		if (StringUtility.isNotEmptyString(aCronologia)){
			aCronologia = UIFunctionDecoder.eliminaParentesiAnnidate(aCronologia);
			String vItems[] = StringUtility.words(aCronologia, ")");
			if (vItems != null){
				for (int i = 0; i <vItems.length; i++ ){
					String vParts[] = StringUtility.words(vItems[i], "(");
					if (vParts.length != 2){
						return vCronologiaVars;
					}
					String vCodiceCronologia = vParts[0].trim();
					String vValoreCronologia = vParts[1];					
//							Sistema la stringa cercando di porre al suo interno il '(' oppure  ')'
					vValoreCronologia = StringUtility.replace(vValoreCronologia, BRACE_OPENER_REPLACER, "(");
					vValoreCronologia = StringUtility.replace(vValoreCronologia, BRACE_CLOSER_REPLACER, ")");
					vValoreCronologia = StringUtility.replace(vValoreCronologia, SEMICOLON_REPLACER, ";");
					vCronologiaVars.put(vCodiceCronologia, vValoreCronologia);
					if (aKeyList != null)
						aKeyList.add(vCodiceCronologia);
				}
			}
			
		}
		return vCronologiaVars;
	}
	
	/**
	 * Costruisce la stringa Cronologia sulla Tabella di "Variabili" e corrispettivi valori
	 * @param aCronologiaVarListTable Tabella di variabili
	 * @return String stringa di Cronologia
	 */
	public String buildCronologiaFromVarsList(Hashtable<String, String> aCronologiaVarListTable){
		// Writes "KEY(value)" pairs in Hashtable order, separated by single spaces with no
		// trailing space. A null table gives "".
		String vResult = "";
		
		if (aCronologiaVarListTable != null){
			Enumeration<String> vEnum = aCronologiaVarListTable.keys();
			while (vEnum.hasMoreElements()){
				String vSingleKey = vEnum.nextElement();
				String vSingleValue = aCronologiaVarListTable.get(vSingleKey);
				vResult += vSingleKey+"("+vSingleValue+") "; 
			}
			if (vResult.length() > 0)
				vResult = new String(vResult.substring(0, vResult.length()-1)); 
		}
		return vResult;
	}
	
	/**
	 * Costruisce la lista di "Variabili" e corrispettivi valori contenuti nella stringa
	 * @param aCronologia stringa contentente l'insieme di variabili, codici e valori
	 * @return Hashtable contenente le varabili di cronologia con relativi valori
	 */
	public Hashtable<String, String> buildCronologiaVarsList(String aCronologia){
		// Passes a null key list, so no keys are collected.
		return buildCronologiaVarsList(aCronologia, null);
	}
	
	/**
	 * Restistuisce i valori delle variabili di cronologia sotto forma di tabella
	 * @return i valori di cronologia
	 */
	public Hashtable<String, String> getCronologiaVarList() {
		return iCronologiaVars;
	}

	/**
	 * Imposta la lista dei valori di cronologia
	 * @param aCroVarList lista dei valori di cronologia
	 */
	public void setCronologiaVarList(Hashtable<String, String> aCroVarList) {
		// Keeps the caller's table itself. The argument must not be null. The rebuilt string
		// follows Hashtable order.
		iCronologiaVars = aCroVarList;
		String vCronologia = "";
		if (aCroVarList.size()>0){
			Enumeration<String> vEnum = aCroVarList.keys();
			while (vEnum.hasMoreElements()){
				String vVar = vEnum.nextElement();
				vCronologia += (vVar+"("+aCroVarList.get(vVar)+") ");
			}
		}
		this.iCronologia = cleanString(vCronologia);
	}	

	/**
	 * ritorna il valore di cronologia connesso al nome passato
	 * @param aCronologiaName nome della cronologia
	 * @return il valore della cronologia
	 */
	public String getCronologiaValue(String aCronologiaName) {
		return iCronologiaVars.get(aCronologiaName);
	}

	/**
	 * ritorna il valore della cronologia connesso al nome passato o il valore di default
	 * @param aCronologiaName nome della cronologia
	 * @param aDefaultValue valore di default
	 * @return il valore del parametro
	 */
	public String getCronologiaValue(String aCronologiaName, String aDefaultValue) {
		String vValue = iCronologiaVars.get(aCronologiaName);
		return vValue==null ? aDefaultValue : vValue;
	}

	/**
	 * Return a parameter value as integer value if the parameters is found otherwise the default value
	 * Return the default value in any case the parameters found doesn't represent an numeric value
	 * @param aParamName the name of the parameter to extract
	 * @param aDefaultValue the dafault int value 
	 * @return a parameter value as integer value
	 */
	public int getParamValueAsInt(String aParamName, int aDefaultValue) {
		// Returns the default when the value is missing or empty. A value that parseInt rejects
		// also returns the default and logs a warning, so "12" gives 12 while " 12" or "1.5" give
		// the default.
		String vStrValue = getParamValue(aParamName);
		if (StringUtility.isEmpty(vStrValue))
			return aDefaultValue;
		int vIntValue = aDefaultValue;
		try {
			vIntValue = Integer.parseInt(vStrValue);
		} catch (Exception aExc) {
			//non propaga l'errore, restituisce solo il valore di default
			LogManager.warn(LogManager.LOGGER.ALL, "The value "+vStrValue+" is not a valid numeric value for the parameter: "+aParamName,aExc);
		}
		return vIntValue;
	}

	/**
	 * -1 means that no requester port has been set.
	 */
	private int iRequesterPort = -1;
	
	/**
	 * sets the requester port
	 * @param aRequesterPort the port
	 */
	public void setRequesterPort(int aRequesterPort) {
		iRequesterPort = aRequesterPort;
	}

	/**
	 * sets the requester port, -1 if the value is empty or not numeric
	 * @param aRequesterPort the port as string
	 */
	public void setRequesterPort(String aRequesterPort) {
		// An empty or non-numeric string sets -1, the same value the field starts with.
		if (StringUtility.isNotEmpty(aRequesterPort)) {
			try {
				iRequesterPort = Integer.parseInt(aRequesterPort);
			} catch (Exception aExc) {
				//non propaga l'errore, imposta il valore di default
				LogManager.warn(LogManager.LOGGER.ALL, "The value "+aRequesterPort+" is not a valid port number");
				iRequesterPort = -1;
			}
		}else {
			iRequesterPort =-1;
		}
	}


	/**
	 * gets the requester port
	 * @return the requester port
	 */
	public int getRequesterPort() {
		return iRequesterPort;
	}
	
	/**
	 * gets the value of the parameter; if it is not found, the value of the input
	 * @param aParamName the value to extract
	 * @return value of aParamName taken from PARAMETRO or else from INPUT
 	 */
	public String getParamInputValue(String aParamName) {
		return getParamInputValue(aParamName, null);
	}
	
	/**
	 * gets the value of the parameter; if it is not found, the value of the input or the default value
	 * @param aParamName the value to extract
	 * @param aDefaultValue the dafault value
	 * @return value of aParamName taken from PARAMETRO or else from INPUT
 	 */
	public String getParamInputValue(String aParamName, String aDefaultValue) {
		// A null name returns null, not the default. The parameter string wins over the input. The
		// default is used only when the name is found in neither.
		if (aParamName == null)
			return null;
		//prima cerca nel parametro, poi nell'input
		String value = getParamValue(aParamName);
		if (value == null )
			value = getInputValue(aParamName, aDefaultValue);
		return value;
	}
	
}
