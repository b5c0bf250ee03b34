/*
 * Fills in the open fields of a function input structure, the ones marked with "#", so the
 * function can run. complete renders the structure to text, resolves variables, decodes it again
 * and runs any function setup. Then, only in interactive mode, it visits the message, program,
 * function, method, up to six object slots, the parameter string and the server. Each open field
 * is replaced either by the next caller-supplied value or through a selection or input dialog. The
 * supplied values and a cursor into them live in instance fields shared by the private ask
 * methods, so values are consumed in the order the fields are visited, and any cancelled prompt
 * makes complete return null.
 */
package Telbetix.smeui.uimainmodule;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiobjectfield.UIObjectSelectorExtended;
import Telbetix.smeui.uiobjectselection.UITelbetixObjectSearch;
import Telbetix.smeui.uisetup.UIFunctionSetupManager;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Each complete call overwrites the values, cursor and structure fields, so an instance serves one
 * completion at a time. iOnlyParamSubstitution is set only by the three-argument string overload
 * and is never reset afterwards.
 */
public class UIFunctionCompletion {
    /**
     * Override modes for the third field of a "#(...)" descriptor: NO never uses it, IF_NULL uses
     * it only when the incoming type is empty, YES always uses it.
     */
    public static final int TOV_NO_OVERRIDE = 0;
    public static final int TOV_OVERRIDE_IF_NULL = 1;
    public static final int TOV_OVERRIDE_YES = 2;

	/**
	 * Owner of every dialog; when null, the static method takes the Frame branch and builds
	 * dialogs with a null owner.
	 */
	private Window iContainer = null;
	private GuiEventListener iGuiListener = null;
	/**
	 * Caller-supplied answers, read in order by the ask methods; null means every open field is
	 * prompted.
	 */
	private String[] iValues = null;
	/**
	 * Index of the next unread entry in iValues, reset to 0 by each complete call.
	 */
	private int iValuesCounter = 0;
	/**
	 * When true, no dialog is shown: open object fields come back as passed, and chiediCampo
	 * returns the field's initial value.
	 */
	private boolean iOnlyParamSubstitution =  false; 
	/**
	 * Structure being completed, read by the ask methods, for example for "R" descriptors that
	 * look up parameter values.
	 */
	UIFunInputStructure iStruct = null;

	/**
	 * Costruttore
	 */
	public UIFunctionCompletion(Window aContainer, GuiEventListener aGuiListener) {
	    // il container viene usato solo se e' visibile
	    iContainer = (aContainer != null) && aContainer.isVisible() ? aContainer : null;
		iGuiListener = aGuiListener;
	}

	/**
	 * Decodes the function text and completes it with no preset values.
	 */
	public UIFunInputStructure complete(String aFunction){
		 UIFunctionDecoder vDec = new UIFunctionDecoder(aFunction);
		 return complete( vDec.getFunInput(), null);
	}

	public UIFunInputStructure complete(String aFunction, String[] aValues){
		 UIFunctionDecoder vDec = new UIFunctionDecoder(aFunction);
		return complete( vDec.getFunInput(), aValues);
	}

	/**
	 * The substitution flag is stored on the instance, so it also applies to later complete calls
	 * on the same object.
	 */
	public UIFunInputStructure complete(String aFunction, String[] aValues, boolean aOnlyParamSubstitution){
		UIFunctionDecoder vDec = new UIFunctionDecoder(aFunction);
		iOnlyParamSubstitution = aOnlyParamSubstitution;
		return complete( vDec.getFunInput(), aValues);
	}

	public UIFunInputStructure complete(UIFunInputStructure aFunInpStr){
		return complete(aFunInpStr, null);
	}


	/**
	 * Completa i campi aperti della funzione chiedendo i valori mancanti.
	 * Restituisce null se l'utente annulla.
	 */
	public UIFunInputStructure complete(UIFunInputStructure aFunInpStr,String [] aValues) {
		// Resets the shared state so the first supplied value goes to the first open field met.
		iValues = aValues;
		iValuesCounter = 0;
		iStruct = aFunInpStr;

		// nel caso in cui e' presente almeno una variabile all'interno della funzione esegue il resolve 
		// della variabile prima di chiedere eventuali parametri
		String vFunInputString = iStruct.toString();
		String vFunInputStringSolved = vFunInputString; 
		if (UIVariableManager.hasVariablesInside(vFunInputString)){
			vFunInputStringSolved = UIVariableManager.resolveVariables(vFunInputString, true);
		}
		 iStruct = new UIFunctionDecoder(vFunInputStringSolved).getFunInput(); 		
		 // mantiene l'input della struttura originale
		 iStruct.setInput(aFunInpStr.getInput()); 		 	
		    if (iStruct != null && iStruct.hasSetupFunzione()) {
		        // esegue il setup della funzione
		        UIFunctionSetupManager vFunSetup = new UIFunctionSetupManager( iContainer,iGuiListener);
		        UIFunInputStructure vTmpFun =null;
                try {
                    vTmpFun = vFunSetup.doSetup(iStruct);
                } catch (Exception exc) {
      
                    if (StringUtility.isNotEmptyString(exc.getMessage())) {
                        ExtendedOptionPane.showMessageDialog(iContainer, exc.getMessage());
                    }
                }    
			       
		        if (vTmpFun == null ) {
		            iStruct = null;
		        } else {
		        	iStruct = vTmpFun;
		        }
		    }
		if (iStruct == null) {
			return null;
		}
		  
		
		// Prompts only when a field is open and the application is interactive; otherwise the
		// structure is returned with its "#" markers still in place.
		if (iStruct.hasOpenFields() && MainApplication.isInteractiverMode()) {
			// almeno un campo e' aperto: chiede all'utente i valori mancanti

			Oggetto vOgg = null;

			// cerca l'oggetto di tipo messaggio per completare il campo
			String vMessaggio = iStruct.getMessaggio();
			// Each check passes the object type and parameter that describe where the field's
			// values are looked up, together with the field value and the open marker.
			if (TelbetixUtility.hasOpenCharacter("V2","JAFUN",vMessaggio.trim(),"#")) {
				vOgg = chiediOggetto("Messaggio","V2","JAFUN",vMessaggio);
				if (vOgg == null) {
					return null;
				}
				iStruct.setMessaggio(vOgg.getCodice());
			}

			// cerca oggetto programma per completare il campo
			String vProgramma = iStruct.getProgramma();
			if (TelbetixUtility.hasOpenCharacter("V2","JAGRA",vProgramma.trim(),"#")) {
				vOgg = chiediOggetto("Programma","V2","JAGRA",vProgramma);
				if (vOgg == null) {
					return null;
				}
				iStruct.setProgramma(vOgg.getCodice());
			}

			// cerca oggetto funzione per completare il campo
			String vFunzione = iStruct.getFunzione();
			if (TelbetixUtility.hasOpenCharacter("TA","JAT",vFunzione.trim(),"#")) {
				vOgg = chiediOggetto("Funzione","TA","JAT",vFunzione);
				if (vOgg == null) {
					return null;
				}
				iStruct.setFunzione( vOgg.getCodice());
			}

			// cerca il metodo da eseguire
			String vMetodo = iStruct.getMetodo();
			// The method has no object type, so it is asked as free text through chiediCampo
			// instead of an object search.
			if (TelbetixUtility.hasOpenCharacter("**","",vMetodo.trim(),"#")) {
				vMetodo = chiediCampo("Metodo", vMetodo);
				if (vMetodo == null)
					return null;
				iStruct.setMetodo( vMetodo);
			}

			// cerca gli oggetti
			for (int i = 1; i <= 6; i++) {
				String vTipoOggetto = iStruct.getTipoOggetto(i); 
				String vParOggetto = iStruct.getParametroOggetto(i); 
				String vCodiceOggetto = iStruct.getCodiceOggetto(i); 
				if (vTipoOggetto != null) {
					vOgg = null;
					// When the type or the parameter is just "#", a single dialog picks the whole
					// object, and all three fields are copied from it.
					if ("#".equalsIgnoreCase(vTipoOggetto.trim()) || "#".equalsIgnoreCase(vParOggetto.trim())) {
						vOgg = chiediOggetto("Tipo oggetto " + i, vTipoOggetto, vParOggetto, vCodiceOggetto);
						if (vOgg == null)
							return null;
						vTipoOggetto = vOgg.getTipo();
						iStruct.setTipoOggetto( i, vTipoOggetto);
						vParOggetto = vOgg.getParametro();
						iStruct.setParametroOggetto( i, vParOggetto);
						vCodiceOggetto = vOgg.getCodice();
						iStruct.setCodiceOggetto( i, vCodiceOggetto);
					} else {
						//cerca il tipo oggetto solo se necessario
						if (TelbetixUtility.hasOpenCharacter("OG","OG",vTipoOggetto.trim(),"#")) {
							vOgg = chiediOggetto("Tipo oggetto " + i,"OG","OG",vTipoOggetto);
							if (vOgg == null) {
								return null;
							}
							vTipoOggetto = vOgg.getCodice();
							iStruct.setTipoOggetto(i, vTipoOggetto );
						}
						//cerca il parametro
						if (vParOggetto != null ) {
							// The parameter is picked among OG objects of the current type.
							// Example: type "TA" with parameter "#" selects an object OG/TA/X,
							// giving type TA and parameter X.
							if (TelbetixUtility.hasOpenCharacter("OG",vTipoOggetto.trim(),vParOggetto.trim(),"#")) {
								vOgg = chiediOggetto("Parametro oggetto " + i,"OG",vTipoOggetto,vParOggetto);
								if (vOgg == null)
									return null;
								vTipoOggetto = vOgg.getParametro();
								vParOggetto = vOgg.getCodice();
								iStruct.setTipoOggetto( i, vTipoOggetto);
								iStruct.setParametroOggetto( i,vParOggetto);
							}
						}
						//cerca il codice
	
						if ( vParOggetto != null && vCodiceOggetto != null 
								&& TelbetixUtility.hasOpenCharacter(vTipoOggetto.trim(),vParOggetto.trim(),vCodiceOggetto.trim(),"#")) {
							// in questa chiamata non passo il flag uncontrolled
							boolean vCaseSensitive = TelbetixUtility.isGenericObject(vTipoOggetto.trim());
							vOgg = chiediOggetto(iStruct,"Codice oggetto " + i,vTipoOggetto,vParOggetto,vCodiceOggetto, vCaseSensitive,TOV_OVERRIDE_IF_NULL);
							if (vOgg == null ) {
								return null;
							}
							// Stores the whole chosen object in the slot rather than only its
							// code.
							iStruct.setOggetto(i, vOgg);
						}
					}
				}
			}
	
			// cerca i parametri	
			String vParametro = iStruct.getParametro();
			// The parameter is assumed non-null here; the block runs only when it holds a "#".
			if (vParametro.indexOf("#") != -1) {
				//cerca i parametri solo se sono presenti
				
				// parametri nella forma CHIAVE(valore)
				Hashtable parameters = UIFunInputStructure.buildParamVarsList(vParametro);	
				
				if ((parameters != null) && (parameters.size() > 0)){
					
				    ArrayList vKeys = new ArrayList();
					// Second parse that also collects the keys into vKeys, so the rebuilt
					// parameter keeps the original key order.
					Hashtable vParamList = UIFunInputStructure.buildParamVarsList(vParametro,vKeys);
					
					String vObjSearchTitle = LangManager.getMessage("VAL.0002") + " - ";
					for (int i=0; i < vKeys.size(); i++) {
						String vParamKey = (String) vKeys.get(i);
						String vParamValue = (String) vParamList.get(vParamKey);
						String vNewValue = null;
						
						// valore aperto: apre la ricerca oggetti
						if (TelbetixUtility.hasOpenCharacter("**","**",vParamValue,"#")){
							
								vOgg = chiediOggetto(iStruct,vParamKey,"**","",vParamValue,true,TOV_OVERRIDE_YES); 
								vParamList.remove(vParamKey);
								if (vOgg != null){				 					
									vParamValue = vOgg.getCodice();
									vParamList.put(vParamKey,vOgg.getCodice()); 	
								}											
						}
					}

					// ricostruisce il parametro
					vParametro = null;
					for (int i=0; i < vKeys.size(); i++) {
						String vParamKey = (String) vKeys.get(i);
						String vParamValue = (String) vParamList.get(vParamKey);
						if (vParamValue != null) {
							// ripristina i caratteri speciali
							vParamValue = StringUtility.replace(vParamValue, UIFunInputStructure.BRACE_OPENER_REPLACER, "(");
							vParamValue = StringUtility.replace(vParamValue, UIFunInputStructure.BRACE_CLOSER_REPLACER, ")");
							vParamValue = StringUtility.replace(vParamValue, UIFunInputStructure.SEMICOLON_REPLACER, ";");
							
							if (vParametro == null) {
								vParametro = vParamKey + "("+vParamValue+")";
							} else {
								vParametro += " " + vParamKey + "("+vParamValue+")";
							}
						}
					}

				}else{
					// protegge gli spazi dentro le parentesi
					String vParam = "";
					int openPars = 0;
					for (int j = 0; j < vParametro.length(); j++) {
						char chr = vParametro.charAt(j);
						if (chr == '(') {
							openPars++;
						} else if (chr == ')') {
							openPars--;
						}
						if (chr == ' ' && openPars > 0) {
							vParam += "%SPACE%";
						} else {
							vParam += chr;
						}
					}
					
					vParametro = vParam;
	
					String [] vWords = StringUtility.splitWords(vParametro);
					vParametro = null;
					for (int i = 0; i < vWords.length; i++) {
						vWords[i] = StringUtility.replace(vWords[i], "%SPACE%", " ");
						if (TelbetixUtility.hasOpenCharacter("**","**",vWords[i],"#")) {
							vOgg = chiediOggetto(iStruct,"Parametro ","**","",vWords[i],true,TOV_OVERRIDE_YES); 
							if (vOgg == null) {
								// A cancelled word is dropped, and empty words are skipped when
								// joining.
								vWords[i] = null;
							} else {
								vWords[i] = vOgg.getCodice();
							}
						}								
						if (StringUtility.isNotEmpty(vWords[i])) {
							if (vParametro == null) {
								vParametro = vWords[i];
							} else {
								vParametro = vParametro + " " + vWords[i];
							}
						}
					}
				}

				// Nothing left after completion, for example every open entry was cancelled, so
				// the whole completion is abandoned.
				if (vParametro == null) {
					return null;
				}
				
				if (MainApplication.DEBUG) {
					LogManager.logSYSOUT("Parametro = "+vParametro);
				}
				
				iStruct.setParametro(vParametro);
			}
				
			// cerca il server
			String vServer = iStruct.getServer();
			// A missing server is treated as an empty string, so the open check below cannot fail
			// on null.
			if (vServer ==null) {
				vServer = "";
			}
			if (TelbetixUtility.hasOpenCharacter("**","",vServer.trim(),"#")) {
				vServer = chiediCampo("Server", vServer);
				if (vServer == null)
					return null;
			iStruct.setServer( vServer);
			}    
		}
		
		return iStruct;
	}

	/**
	 * Shorthand for case-insensitive searches that use a descriptor's type only when the incoming
	 * type is empty.
	 */
	private Oggetto chiediOggetto(String aNome, String aTipo , String aParametro, String aDaCodice){
		return chiediOggetto(iStruct, aNome, aTipo, aParametro,	aDaCodice, false,TOV_OVERRIDE_IF_NULL);
	}

	private Oggetto chiediOggetto(UIFunInputStructure vStruct, String aNome, String aTipo , String aParametro,	String aDaCodice, boolean aCaseSensitive,int aOvveride) {
		
	    // iValuesCounter is passed by value, so the slots used by the static method are
	    // counted again here afterwards.
	    Oggetto vOgg = chiediOggetto( iStruct, aNome , aTipo , aParametro,	aDaCodice, aCaseSensitive,aOvveride, iContainer,
		                              iValues, iValuesCounter, iOnlyParamSubstitution, iGuiListener) ;
	    // Applies the same three conditions as the static method, so each "#"-prefixed field moves
	    // the cursor by one while values remain.
	    if (iValues != null) {
	    	if (aTipo.startsWith("#") && (iValuesCounter < iValues.length)) {
	    		iValuesCounter++;
	    	}
	    	if (aParametro.startsWith("#") && (iValuesCounter < iValues.length)) {
	    		iValuesCounter++;
	    	}
	    	if (aDaCodice.startsWith("#") && (iValuesCounter < iValues.length)) {
	    		iValuesCounter++;
	    	}
	    }
	    return vOgg;	
	}
	
	
	/**
	 * Resolves one open object. It tries the supplied values, then substitution-only mode, then
	 * the non-interactive case, and finally a dialog chosen by the code's syntax. It returns the
	 * chosen Oggetto, or null when the user cancels or a descriptor type is invalid.
	 */
	public static Oggetto chiediOggetto(UIFunInputStructure aStruct, String aNome, String aTipo , String aParametro,	String aDaCodice, boolean aCaseSensitive,
	                                             int aOvveride, Window aContainer, String[] aValues, int aValuesCounter, boolean aOnlyParamSubstitution, GuiEventListener aGuiListener) { 
		
	  // usa i valori passati, nell'ordine, per tipo, parametro e codice aperti
	  if ( aValues != null) {  
		  
	    	String vValue = null;  
	    
	    	// Values are taken in the order type, parameter, code, each only when that field
	    	// starts with "#". Only a code value can end the method early; a value used for the
	    	// type or parameter still changes them for the dialog below.
	    	if (aTipo.startsWith("#") && (aValuesCounter < aValues.length)) {
	    		aTipo = aValues[ aValuesCounter];
	    		aValuesCounter++;
	    	}
	    	
	    	if (aParametro.startsWith("#") && (aValuesCounter < aValues.length)) {
	    		aParametro = aValues[aValuesCounter];
	    		aValuesCounter++;
	    	}
	    	
	    	if (aDaCodice.startsWith("#") && (aValuesCounter < aValues.length)) {
	    		vValue = aValues[ aValuesCounter];
	    		aValuesCounter++;
	    	}
	    	
			if (vValue != null) {
				// mantiene i primi 3 caratteri del codice
				if (aTipo.equals("OG") && aParametro.equals("TA") && aDaCodice.indexOf("#") == 3) {
					vValue = aDaCodice.substring(0, 3) + vValue;
				}
				// A supplied code is accepted only if the object exists; otherwise the normal
				// prompting below runs.
				if (TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), aTipo, aParametro, vValue)) {
					return new Oggetto(aTipo,aParametro,vValue,"");
				}
			}
	   }
	  
	  // Returns the possibly substituted type and parameter with the code unchanged, still
	  // carrying its "#".
	  if(aOnlyParamSubstitution){
		  return new Oggetto(aTipo,aParametro,aDaCodice,"");
	  }
	  
	  // With messages disabled and a client session other than the default one, no dialog is shown
	  // and the code is blanked.
	  if (MainApplication.isMessagesDisabled() && !SessionManager.getInstance().getDefaultSessionID().equalsIgnoreCase(MainGuiFrame.getClientSessionID())) {
			LogManager.warn(LogManager.LOGGER.ALL, "Richiesto completamento di oggetto: " + aTipo + "-" + aParametro + "-" + aDaCodice + " in modalità non interattiva e non dalla sessione corrente. Sbianco il codice");
	   		return new Oggetto(aTipo,aParametro,"","");
		}

		// #!, #? e #+ : ricerca tramite query
		if (( aDaCodice.startsWith("#!")) || (aDaCodice.startsWith("#?")) ||
				(aDaCodice.startsWith("#+"))) {
			// Only the leading "#" is dropped, so "#?ABC" gives the query "?ABC", and the search
			// opens with an empty code.
			String vQuery = aDaCodice.substring(1);
			aDaCodice = "";
			UITelbetixObjectSearch vSearch = null;
			// A non-Frame container is cast to Dialog to own the search window; a Frame or null
			// uses the Frame constructor.
			if ((aContainer != null) && (! (aContainer instanceof Frame))){
				vSearch = new UITelbetixObjectSearch((Dialog)aContainer,aGuiListener,aTipo, aParametro , aDaCodice);
			} else {
				vSearch = new UITelbetixObjectSearch( (Frame)aContainer,aGuiListener,aTipo, aParametro , aDaCodice);
			}
			if (vQuery != null) {
				vSearch.setQuery(vQuery);
			}
			vSearch.doSearch();
			
			if (vSearch.getSelectedObject() != null) {		    
			    Oggetto vTempObj = vSearch.getSelectedObject();
                if (vTempObj == null)
                    return null;
                return vTempObj;
			}else{
				return null;
			}			
		} else if (aDaCodice.startsWith("#(")) {
		    // parametri racchiusi tra parentesi e separati da punto e virgola nella forma
		    // #(x;d;TipoParametro;Descrizione;Controllo)
			// 1) x - "O" campo obbligatorio, "R" valore preso dai parametri della funzione
			// 2) d - valore di default del campo (o nome del parametro se x = "R")
			// 3) TipoParametro - tipo oggetto (2 caratteri) seguito dal parametro oggetto
			// 4) Descrizione - titolo della finestra di ricerca
			// 5) Controllo - "U" se non controllato
		     
		    boolean vIsReferenceToPValue = false; 
    	    boolean vIsObbligatorio = false;
			String vDefaultValue = null;
			String vTipoParamOgg = null;
			String vTipoOgg = aTipo;
			String vParamOgg = aParametro;
			String vDesc = null;
			String vExistenceControl = "C"; // controllato
			
			
			// devo estrarre i parametri contenuti tra #( e )
			String[] vParam = aDaCodice.substring(2,aDaCodice.length()-1 ).split(";");
			
			if (vParam.length >= 1) {
			    vIsObbligatorio = StringUtility.equalsIgnoreCase(vParam[0],"O");
				// "R" applies only when a structure is available; its default field then names the
				// function parameter whose value becomes the code, with no dialog.
				vIsReferenceToPValue = StringUtility.equals(vParam[0],"R") && (aStruct != null);
			}
			if (vParam.length >= 2){
			    vDefaultValue = vParam[1];
			}
			// The third field is honoured according to the override mode; otherwise the incoming
			// type and parameter are kept.
			if (((aOvveride == TOV_OVERRIDE_YES) || ((aOvveride == TOV_OVERRIDE_IF_NULL) && StringUtility.isEmptyString(aTipo)))  && vParam.length >= 3){
                vTipoParamOgg = vParam[2];
			}
			if (vParam.length >= 4){
			    vDesc = vParam[3];
			}
			
			if (vParam.length >= 5){
				// legge l'indicatore di esistenza (U)ncontrolled / (C)ontrolled
			    vExistenceControl = vParam[4];
			}
			
			if (vIsReferenceToPValue){
				String vCod = aStruct.getParamValue(vDefaultValue, "");
				String vTipo = vTipoOgg;
				String vParametro = vParamOgg;
				return new Oggetto(vTipo, vParametro, vCod, "");
			}else	

			// estrae il tipo/param oggetto dal comando
			if (( vTipoParamOgg != null) && (vTipoParamOgg.length() == 2)){
			    vTipoOgg = vTipoParamOgg;
				if (!TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), new Oggetto("OG","OG", vTipoOgg, ""))) {
					ExtendedOptionPane.showErrorDialog(aContainer, "ERROR", "Invalid Type: " + vTipoOgg);
					return null;
				}
				vParamOgg="";
			} else if (( vTipoParamOgg != null) && (vTipoParamOgg.length() > 2)){ 
                vTipoOgg = vTipoParamOgg.substring(0,2);
                vParamOgg = vTipoParamOgg.substring(2);
                if (!TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), new Oggetto("OG",vTipoOgg, vParamOgg, ""))) {
					ExtendedOptionPane.showErrorDialog(aContainer, "ERROR", "Invalid Type or Parameter: " + vTipoOgg+vParamOgg);
                    return null;
                }
			}
				
			if (vDefaultValue == null){
				vDefaultValue = "";
			}
			
			
			if (StringUtility.isEmpty(vDesc)){   // se non ho la descrizione uso quella di default
			    vDesc = aNome;
			}
			String vNewValue = null;
			String vExitState = null;
			// "U" in the fifth field makes the selector uncontrolled; any other value, or none,
			// keeps it controlled.
			boolean vUncontrolled = "U".equalsIgnoreCase(vExistenceControl);
			
			// se il campo e' obbligatorio ripete la richiesta finche' non viene indicato un valore
			do {
				UIObjectSelectorExtended vSearch = null;
				if ((aContainer != null) && (! (aContainer instanceof Frame)))    {
					vSearch = new UIObjectSelectorExtended((Dialog)aContainer,aGuiListener ,MainGuiFrame.getServerSessionID(),vTipoOgg, vParamOgg , true, vUncontrolled, vDefaultValue ,aCaseSensitive ,false);
				} else   {
					vSearch = new UIObjectSelectorExtended((Frame)aContainer,aGuiListener, MainGuiFrame.getServerSessionID(),vTipoOgg, vParamOgg , true, vUncontrolled, vDefaultValue ,aCaseSensitive ,false);
				}
				if (vDesc != null) {
	                vSearch.setTitle(vDesc);
	                vSearch.setTitleBorder(vDesc);
	            }
                vSearch.setCloseOnEventSelection(true);
             
				// The selector is centred with size 650x200, and always-on-top is switched on
				// before showing and off once it returns.
				FrameUtilites.centraFinestra(vSearch, 650,200);
                FrameUtilites.alwaysOnTop(vSearch,true);
				vSearch.setVisible(true);    
				FrameUtilites.alwaysOnTop(vSearch,false);
				vExitState = vSearch.getExitState();
				if ("OK".equals(vExitState)) {
					Oggetto vTempObj = vSearch.getSelectedObject();
					if (vTempObj == null){	
						vNewValue = null;
					} else{
					    vNewValue = vTempObj.getCodice();
					}
			   } else {
			       vNewValue = null;
			   }
			   
			} while ("OK".equals(vExitState) && vIsObbligatorio && StringUtility.isEmpty(vNewValue));
			if (vNewValue == null)
				return null;
			
			return new Oggetto(vTipoOgg, vParamOgg, vNewValue, "");

		} else {
			// usa come default il valore che segue #__DEFAULT__VALUE__
			if (aDaCodice.startsWith("#__DEFAULT__VALUE__")){
				// "#__DEFAULT__VALUE__abc" opens the selector prefilled with "abc"; any other open
				// code starts empty, and this path always uses a controlled selector.
				aDaCodice = aDaCodice.substring("#__DEFAULT__VALUE__".length());
			}else{
				aDaCodice ="";
			}
			
			UIObjectSelectorExtended vSearch = null;
			if ((aContainer != null) && (! (aContainer instanceof Frame)))    {
				vSearch = new UIObjectSelectorExtended((Dialog)aContainer,aGuiListener ,MainGuiFrame.getServerSessionID(),aTipo, aParametro , true, false, aDaCodice,aCaseSensitive ,false);
			} else   {
				vSearch = new UIObjectSelectorExtended((Frame)aContainer,aGuiListener, MainGuiFrame.getServerSessionID(),aTipo, aParametro , true, false, aDaCodice,aCaseSensitive ,false);
			}
            vSearch.setCloseOnEventSelection(true);
			vSearch.pack();
			FrameUtilites.centraFinestra(vSearch, 650,200);
			FrameUtilites.alwaysOnTop(vSearch,true);
		    vSearch.setVisible(true);    
			FrameUtilites.alwaysOnTop(vSearch,false);
			if (vSearch.getExitState().equals("OK")) {
				Oggetto vTempObj = vSearch.getSelectedObject();
				if (vTempObj == null)
					return null;
				return vTempObj;
			} else {
				return null;
			}			
		}
	}	


	

	/**
	 * Permette di inserire a mano il valore di un campo aperto.
	 * aInitValue rappresenta il valore iniziale del campo.
	 */
	private String chiediCampo(String aName, String aInitValue) {
		// Consumes the next supplied value, if any. The cursor advances even past the end, where
		// the value stays null and the user is asked.
		String vValue = null;
		// usa il prossimo dei valori passati, se presente
		if (iValues != null) {
			try{
				vValue = iValues[iValuesCounter];				
			}catch(IndexOutOfBoundsException e){}
			iValuesCounter++;
		}
		// The value is consumed even in substitution mode, so later fields still read the
		// following entries.
		if (iOnlyParamSubstitution) {
			return aInitValue;
		}
		
		boolean vIsObbligatorio = false;
		String vDefaultValue = aInitValue;
		// A "#(O;default)" descriptor in free text gives the mandatory flag and the default, then
		// collapses to a single "#". Example: "AB#(O;X)CD" becomes "AB#CD", mandatory, with
		// default "X".
		int vStart = StringUtility.indexOf(aInitValue,"#(");
		int vEnd = -1;
		if (vStart >= 0) {
			// devo estrarre i parametri contenuti tra #( e )
			vEnd = aInitValue.indexOf(')', vStart);
			String[] vParam = aInitValue.substring(vStart + 2, vEnd > 0 ? vEnd : aInitValue.length()).split( ";" );
			if (vParam.length >= 1) {
			    vIsObbligatorio = StringUtility.equalsIgnoreCase( vParam[0], "O");
			}
			if (vParam.length > 1) {
			    vDefaultValue = vParam[1];
			}
			if (vEnd > 0 && vEnd + 1 < aInitValue.length()) { 
				aInitValue = aInitValue.substring(0,vStart + 1) + aInitValue.substring(vEnd + 1);
			} else if (vEnd > 0 && vEnd + 1 == aInitValue.length()) {
				aInitValue = aInitValue.substring(0,vStart + 1);
			} else {
				aInitValue = aInitValue.substring(0,vStart + 1) ;
			}
			if (vDefaultValue == null) {
			    vDefaultValue = StringUtility.replace(aInitValue, "#", "");			
			}
		}
		// Without a supplied value the input dialog repeats while the field is mandatory and the
		// answer is empty.
		if (vValue == null) {
			do {
				vValue = ExtendedOptionPane.showInputDialog(iContainer, "Insert", aName, vDefaultValue, 50);
			} while (vIsObbligatorio && StringUtility.isEmpty(vValue));
		} else {
			// The supplied value takes the place of the "#", so "AB#CD" with "12" becomes
			// "AB12CD".
			vValue = StringUtility.replace(aInitValue, "#" , vValue);
		}
		return vValue;
	}	


    /**
     * Sostituisce con *QUOTE* i doppi apici annidati; null se la stringa non e' valida.
     */
    private static String verificaApici(String aString){
        
        StringBuffer vResult = new StringBuffer("");
        boolean vInParentesi = false;
        int vLevel = 0;
        
        char[] vArr = aString.toCharArray();

        // The scan stops two characters before the end so that vArr[i+2] stays in range; strings
        // shorter than three characters skip it.
        for (int i=0;i<vArr.length -2;i++){
            char vChar = vArr[i];
            if (vArr[i] == '\"' && vArr[i+1] == '\"' &&  vArr[i+2] != ' ')
                    return null;
        }
        
        for (int i=0;i<vArr.length;i++){
            char vChar = vArr[i];
            if (vChar == '\"') {
                if (vInParentesi){
                    vLevel++;
                    vResult = vResult.append("*QUOTE*");
                    continue;
                }else{
                    vInParentesi = true;
                }
            }
            if (vChar == '\"' && vInParentesi){
                if (vLevel > 0){
                    vResult = vResult.append("*QUOTE*");
                    vLevel--;
                    continue;
                }else{
                    vInParentesi = false;
                }
            }
            vResult= vResult.append(vChar);
        }

        return vResult.toString();
    }

}
