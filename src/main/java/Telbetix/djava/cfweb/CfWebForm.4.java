package Telbetix.djava.cfweb;

import Telbetix.djava.cfwebexec.CfWebRuntime;
import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiparg30.UIG30Utility;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.dom4j.Document;
import org.dom4j.Element;

public class CfWebForm {

	Document 				iXML	 	= null;
	
	CfWebComunication 		iCom 		= null;
	
	public  String 			iDecimalSeparator = ".";	

	protected CfWebRuntime 	iRuntime	= null;

	
  
	private Element getQuestion(String aQuestionCode) {
		try {
			if (aQuestionCode!=null) 
			{
				//Ricerca domanda
				Element vDom = (Element) iXML.selectSingleNode("/*/Oggetto/Oggetto/Oggetto[@Codice='" + aQuestionCode + "']");
				if (vDom!=null) {
					return vDom;
				}
				else {
					XmlUtility.out("getQuestion. Non trovata domanda con codice" + aQuestionCode);  
								  
				}
			} else {
				XmlUtility.out("getQuestion. Impossibile cercare domanda nulla");  
			}
		}
		catch(Exception exc) {
			XmlUtility.out("getQuestion", exc);
		}
		return null;
	}
	
	/**
	 * Imposta le risposte
	 */
	public void setResponse_RisposteRisposta(Element aXmlRisposte, boolean aCleanResponse, String aSetMode) 
	{
		if (aXmlRisposte==null) {
			return;
		}
		
		List<Element> vRisposte = aXmlRisposte.elements("Risposta");

		// The form is marked as saved before any response is processed. An early return for a null
		// input leaves it untouched.
		setSaved(true);
		
		//Inizializzo a null perché se ho trovato domande sbagliate (risposte arrivate e salvate in modo errato
		//devo fare confronti nel corpo del for e poi
		List<Element> vQstList=null;
		ArrayList<Element> vSkipQst = new ArrayList();
		
		//Cache domande per velocizzare l'elaborazione
		Hashtable<String, Element> vCacheDomande = new Hashtable();
		boolean vIsSceInListCfg = false;
		Element vParent = null;
	

		for (int i=0; i<vRisposte.size(); i++) 
		{
			Element vRisposta = (Element)vRisposte.get(i);
			if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out("CfWebForm.setResponse vRisposta = " + vRisposta.asXML());

			//Domanda correlata alla risposta 
			String vDomCode = vRisposta.attributeValue("Dom");

			// Responses without a Dom attribute are skipped entirely, including their note.
			if (StringUtility.isEmptyString( vDomCode) == false )
			{

				//Cerco la domanda nella cache.
				Element vDomanda = vCacheDomande.get(vDomCode);
				//Determina vIsSceInListCfg
				//Se ho già trovato la domanda la cerco nella cache. Leggo solo il parametro configurato e la categoria di domanda
				if (vDomanda!=null) {
					vParent = (Element)vDomanda.getParent();
					if ( vParent!=null && "CFD_CFG".equals( vParent.attributeValue("Parametro") ) ) {
						String vCategDomanda = ((Element) vDomanda.selectSingleNode("Proprieta")).attributeValue("TACFDD");
						vIsSceInListCfg= "02".equals( vCategDomanda.trim() );
					}
				}
				
				//Se non la cerco nella cache la trovo e la memorizzo nella cache
				if (vDomanda==null) {
					vDomanda = XmlUtility.getDomanda(iXML.getRootElement(), vDomCode);
					
					//Se runtime in dialog e ancora non ho trovato domanda codice sbagliato: recupero le domande al primo giro e poi cerco
					//progressivamente nel dialog
					if (vDomanda==null) {
						// The fuzzy match is tried only when the runtime was called from a dialog.
						// The node list is read once, on the first miss, and reused.
						if (iRuntime!=null && iRuntime.iIsCalledFromDialog==true) {
							if (vQstList==null) {
								vQstList = iXML.selectNodes("/*/Oggetto/Oggetto/Oggetto");
							}							
							vDomanda = cercaDomanda(vQstList, vSkipQst, vDomCode);
						}
						
						if (vDomanda==null) {
							// A response whose question cannot be found is dropped without a note
							// or an answer.
							continue;
						} else {
							// From here on the resolved question's real code is used, so the cache
							// is keyed by the real code, not the wrong one.
							vDomCode = vDomanda.attributeValue("Codice");
						}	
					}
					
					//Rimuovo le risposte se gestito pulisci e domanda semplice o in griglia
					if (aCleanResponse) {
					
						Element vOldResponse = vDomanda.element("Risposte");
						if (vOldResponse!=null) {
							vDomanda.remove(vOldResponse);
						}
						
				   	}
					
					//Memorizzo la domanda nella cache
					vCacheDomande.put(vDomCode, vDomanda);
					
					vParent = (Element)vDomanda.getParent();
					
					//Agisce sui nodi figli Oggetto
					String vCategDomanda = ((Element) vDomanda.selectSingleNode("Proprieta")).
									attributeValue("TACFDD");
					
					if ( vParent!=null && "CFD_CFG".equals( vParent.attributeValue("Parametro") ) ) {
						
						
						// Category "02" under a CFD_CFG parameter: every listed value of the
						// question is first turned into a Risposta carrying Ris=Codice and
						// Dec=Testo, and applied as a response.
						if ("02".equals(vCategDomanda.trim())) 
						{
							vIsSceInListCfg = true;
							try 
							{
							
								List<Element> vListaValori  =  vDomanda.selectNodes("Oggetto/Oggetto");
								for (int j=0; j < vListaValori.size(); j++)
								{
									Element vValore=vListaValori.get(j);	
							        Element vRis = UIXmlUtilities.buildElementFromString("<Risposta/>");
							        vRis.addAttribute("Ris", vValore.attributeValue("Codice"));
							        vRis.addAttribute("Dec", vValore.attributeValue("Testo"));
							        setQuestionResponseCfgMult(vDomanda, vRis, vIsSceInListCfg, aSetMode); 
							
								 }
							
								
							}
							catch(Exception exc)
							{
								 XmlUtility.error(exc);
							}	
						
						}//end if CFD_CFG multi.
						else
						{
							if (aCleanResponse)
							{
						  
								//se la categoria e' 01
								if ("01".equals(vCategDomanda.trim())) {
									//Cerco nodo risposte direttamente sotto a domanda
									Element vRespEl = vDomanda.element("Risposte");
								}
								else {
									//Recupero tutti i nodi risposte SENZA specificare primo o secondo nodo
									//perché il secondo deve diventare primo quando il primo ènodo viene cancellato
									List vRespList = vParent.selectNodes("descendant::Risposte");
									for (int j=vRespList.size()-1; j>=0; j--) {
										((Element)vRespList.get(j)).detach();
									}
									
								}
							}
				        
						} //end else CFD_CFG != multi
												
						
					} //end if vParent.attributeValue("Parametro") =  CFD_CFG
					else
					{
					    if (aCleanResponse){
							//Cerco nodo risposte direttamente sotto a domanda
							Element vRespEl = vDomanda.element("Risposte");							    	
					    }
					}//end else vParent.attributeValue("Parametro") != CFD_CFG
					   
				}//end if vDomanda==null
				
				//Memorizzo la domanda sbagliata in una struttura interna in modo da escluderla alla prossima ricerca.
				vSkipQst.add(vDomanda);
				
				//Note nel West - salvo la nota indipendentemente dal tipo di domanda (CFD_CFG oppure no)
		        Element vNota = (Element)vRisposta.element("Nota");
				// A missing Nota still calls setQuestionNote with an empty string, so any earlier
				// note is overwritten.
				String vTestoNota = "";
				if (vNota!=null) {
			         vTestoNota = vNota.getText();
				} 
				setQuestionNote(vDomanda , vTestoNota);

				// vParent comes from the current question. It is set either from the cache branch
				// or right after lookup.
				if (vParent!=null && "CFD_CFG".equals(vParent.attributeValue("Parametro"))) {
					if (XmlUtility.isLogRuntimeEnabled()) out("setResponse: domanda configurata="+ vDomCode +"imposto risposta=\n" + vRisposta.asXML() + " \ndomanda=\n"+vDomanda.asXML() );
					setQuestionResponseCfgMult(vDomanda, vRisposta,  vIsSceInListCfg, aSetMode); 
					if (XmlUtility.isLogRuntimeEnabled()) out("ottengo domanda step2 =\n"+vParent.asXML() );
				}
				else {
						setQuestionResponse_Risposta(vDomanda, vRisposta, aSetMode);
				}

			}//end check of vDomCode=null
			
		} //end of FOR risposte

        //Cancella il nodo risposte perche` non e` piu` utilizzabile per il next dom.
        if (iXML.getRootElement()!=null)
		{
			//Remove Node Risposte della Root
			Element vRispList = iXML.getRootElement().element("Risposte");
			// The root Risposte node is removed after processing. Responses are read from
			// aXmlRisposte, not from this node.
			if (vRispList!=null) {
				vRispList.detach();
			}
		}
        
        //Aggiorna il nodo Risposte per il prossimo dom.
        //Se la domanda fa parte di un parametro configurato.
        if (iCom.iWebKey!=null)
        {
               
			// Done only when iCom.iWebKey is set. Every CFD_CFG parameter in the document is
			// refreshed, not only the ones touched by this call.
			List vDomande = iXML.getRootElement().selectNodes("//Oggetto[@Parametro='CFD_CFG']");
			for (int i=0; i<vDomande.size(); i++) {
				Element vDomCfg = (Element)vDomande.get(i);
				 
				 if (XmlUtility.isLogRuntimeEnabled()) out(".setResponse domanda configurata prima di updateResponseForHtmlNextDom =\n" + vDomCfg.asXML()+"\n" );
				updateResponseForHtmlNextDom(vDomCfg);
				 if (XmlUtility.isLogRuntimeEnabled()) out(".setResponse domanda configurata DOPO di updateResponseForHtmlNextDom =\n" + vDomCfg.asXML()+"\n\n" );
				
			}
	    }//end if
    }//end setResponse

	
    /**
     * Riceve una struttura dati di domande e di domande saltate e cerca tra di
     * loro quella maggiormente affine con il domCode sbagliato passato
     * 
     * @param aQstList struttura contenente le domande tra cui effettuare la ricerca
     * @param aSkipList lista delle domande da skippare. Possibile avere lista vuota
     * @param aWrongDomCode domCode sbagliato
     * @return Ritorna null se non riesce a trovarla
     */
    private Element cercaDomanda(List aQstList, ArrayList aSkipList, String aWrongDomCode) {
    	
		// Codes of null or of one character never reach the fuzzy search. A code of length 0 is
		// let through.
		if (aWrongDomCode==null || aWrongDomCode.length()==1) {
			return null;
		}
	 							 
		Element vDomanda = null;
		
		// Returns the first candidate that matches, in document order, so when two questions are
		// equally close to the wrong code the earlier one wins.
		for (int i=0; i<aQstList.size(); i++) {
			vDomanda = (Element)aQstList.get(i);
			String vDomCode = vDomanda.attributeValue("Codice");
			
			//Escludo le domande da skippare
			for (int j=0; aSkipList!=null && j<aSkipList.size(); j++) {
				Element vSkipDom = (Element)aSkipList.get(j);
				if (vDomCode.equals(vSkipDom.attributeValue("Codice"))) {
					vDomCode=null;
					break;
				}
			}
					 
			//Controllo la differenza dimensionale tra i due codici domanda
			if (vDomCode==null || Math.abs(aWrongDomCode.length() - vDomCode.length())>2) {
				continue;
			}
			
			// Dots become underscores before the codes are used as regular expressions, so a dot
			// in a code matches only itself. The dots added afterwards are the wildcards, one per
			// differing character. Case is ignored.
			vDomCode = vDomCode.replace('.', '_').toLowerCase();
			aWrongDomCode = aWrongDomCode.replace('.', '_').toLowerCase();
			// One pattern per position of the longer code minus one. For codes of 5 and 6
			// characters this gives 5 patterns. For two one-character codes it gives 0, and
			// writing vPattern[0] then throws.
			int vPatternCount = Math.max(aWrongDomCode.length(), vDomCode.length())-1;
			
			//Controllo tutte le possibili differenze
			//- 1char
			//+ 1char
			//substituted char

			String[] vPattern = new String[vPatternCount];
			
			if (aWrongDomCode.length() > vDomCode.length()) {
				 
				// vAdd holds one wildcard dot per extra character of the wrong code. For "ab1"
				// against "ab12_" that is "..".
				String vAdd = StringUtility.toSizedString(".", (aWrongDomCode.length() - vDomCode.length()), true, '.');

				//Intestazione (caso in più in testa)
				vPattern[0] = StringUtility.toSizedString(vDomCode, vPatternCount+1, false, '.');
				
				//Casi in più fra una lettera e l'altra 
				for (int j=1; j<vPatternCount-1; j++) {
					vPattern[j] = vDomCode.substring(0, j) + vAdd + vDomCode.substring(j);
				}
				
				//Casi in più in coda (l'aggiunta del char in più prima del finale si copre nei casi in più in testa
				vPattern[vPatternCount-1] = vDomCode + vAdd;
				
				if (match(vPattern, aWrongDomCode)==true) {
					return vDomanda;
				}
			}
			else if (aWrongDomCode.length() == vDomCode.length()) {
			
				// Equal lengths: each pattern replaces exactly one character with a dot. For
				// "abcd": ".bcd", "a.cd", "ab.d", "abc.".
				vPattern[0] = "." + vDomCode.substring(1);
				
				for (int j=1; j<vPatternCount-1; j++) {
					vPattern[j] = vDomCode.substring(0, j) + "." + vDomCode.substring(j+1);
				}
				
				//(è il casi finale di sultuzione carattere finale)
				vPattern[vPatternCount-1] = vDomCode.substring(0, vPatternCount) + ".";
				if (match(vPattern, aWrongDomCode)==true) {
					return vDomanda;
				}
			}
			else {							
				// Mirror of the longer-wrong-code case. The patterns are built from the wrong code
				// and matched against the candidate, so a wrong code that is missing characters
				// still matches.
				String vAdd = StringUtility.toSizedString(".", (vDomCode.length()-aWrongDomCode.length()), true, '.');
				
				//Intestazione (caso in più in testa)
				vPattern[0] = StringUtility.toSizedString(aWrongDomCode, vPatternCount+1, false, '.');
				
				//Casi in più fra una lettera e l'altra 
				for (int j=1; j<vPatternCount-1; j++) {
					vPattern[j] = aWrongDomCode.substring(0, j) + vAdd + aWrongDomCode.substring(j);
				}
				
				//Casi in più in coda (l'aggiunta del char in più prima del finale si copre nei casi in più in testa
				vPattern[vPatternCount-1] = aWrongDomCode + vAdd;
				if (match(vPattern, vDomCode)==true) {
					return vDomanda;
				}
			}
				 
		}
		
		return null;
    }
    
    private boolean match(String[] aPattern, String aDomCode) {
    	// Matcher.matches requires the whole code to match, not a substring. A pattern is compiled
    	// again for every call.
    	for (int j=0; j<aPattern.length; j++) {
    		// regular expression - create a Pattern object
    		Pattern p = Pattern.compile(aPattern[j]);
    		// match a string against a pattern using a Matcher
    		Matcher m = p.matcher(aDomCode);
    		if (m.matches()==true) {
    			return true;
    		}
    	}
    	
    	return false;
    }
    

	/**
	 * Imposta la risposta giusta per le domande legate a parametri (domande configurate)
	 */
 private void setQuestionResponseCfgMult(Element aDomanda, Element aRisposta,  boolean aIsSceInListCfgMult, String vSetMode) {
	 		int vStart = 0;
			int vEnd = 0;
			String vCfgForWeb= new String();
			String vRispostaCFG= aRisposta.attributeValue("Cfg");
			
			//se si tratta di domanda con griglia e sono arrivati i valori della configurazione in modo multiplo
			//(cioe sono arrivate più risposte), le stacco dal nodo Oggetto della configurazione.Queste stesse risposte
			//verranno attacate, qui di seguito al nodo Oggetto nella parte iniziale del "parametro configutato"
			if (aIsSceInListCfgMult) {
					
				//cerco la risposta uguale a quella arrivata e la cancello (per non tenere i doppi valori)	
				List<Element>  vRespList = aDomanda.selectNodes("Risposte/Risposta");
				// Indexes into vRespList stay valid after a detach because the list is a snapshot.
				// Position i+1 in the following siblings therefore assumes that the grids were
				// aligned before any removal.
				for (int i=0; i<vRespList.size(); i++) {
					
					Element vResp = (Element)vRespList.get(i);
					
					if (vResp.attributeValue("Ris").equals(aRisposta.attributeValue("Ris"))) {
					   vResp.detach();
					   
					   //a questo punto , cancello la stessa risposta (posizione i) dalle griglie successive presenti
					   //nella sezione parametro configurato.
					   String vXPath="following-sibling::Oggetto";
					   List<Element> vNextSiblings = aDomanda.selectNodes(vXPath);
					   for (int j=0; j<vNextSiblings.size(); j++) {
							Element vDom = (Element)vNextSiblings.get(j);
							// Throws if a following sibling has no Risposta at that position.
							vDom.selectSingleNode( "Risposte/Risposta[position()=" + (i+1) + "]").detach();
					   	}
			   		
					}
				}
			}
				
			// Cfg is a fixed-width string. Each following sibling takes TACFDN characters in
			// order. With widths 3 and 2, "AB 12" gives "AB" and "12".
			if (StringUtility.isNotEmpty(vRispostaCFG) || aIsSceInListCfgMult) 
			{
				if (XmlUtility.isLogRuntimeEnabled())	XmlUtility.out( "setValueDomCfg valore attributo Cfg = " + vRispostaCFG);	

				String vXPath="following-sibling::Oggetto";
				List<Element> vNextSiblings = aDomanda.selectNodes(vXPath);
	
				for (int j=0; j<vNextSiblings.size(); j++) 
				{
					Element vDom = (Element)vNextSiblings.get(j);
					Element vProp = vDom.element("Proprieta");
					int vLung = Integer.parseInt(vProp.attributeValue("TACFDN"));
					vEnd = vStart + vLung;
					String vValue ="";
					boolean vException = false;
					
					try {
						// A last field that is shorter than its width makes substring fail. The
						// rest of the string is taken instead, and an empty value results if
						// vStart is past the end.
						vValue = (vRispostaCFG.substring(vStart, vEnd)).trim();
					}
					catch (Exception exc) {
						vException = true;
					}
		
					//E' successo perche' l'ultimo campo ha il numero di caratteri corretto (non manca lo spazio)
					//ma e' l'ultimo restituito Quindi si prende tutto il resto della stringa
					if (vException) {
						try {
							vValue = (vRispostaCFG.substring(vStart)).trim();
						}
						catch (Exception exc) {
							vValue = "";
						}
					}
					
					//Definisco il tipo della domanda.
					String vTipoParametroOgg = vProp.attributeValue("TACFDC");  
					String vTipo = "";
					if (StringUtility.isNotEmpty(vTipoParametroOgg) && (vTipoParametroOgg.length() >= 2)) {
						vTipo = vTipoParametroOgg.substring(0,2);
					}
					
					boolean vIsNumeric = TelbetixUtility.isNumericObject(vTipo);
					
					//si tratta di un valore numerico
					if (vIsNumeric) {
						 int  iNumDecAsInt = UIG30Utility.getResponseNumDec(vProp, 0);
						 int iLength  = UIG30Utility.getResponseLength(vProp, 0);
						 try {
							 // A value like 5.0 is shown as "5". The dot is then replaced with
							 // iDecimalSeparator. A conversion failure keeps the raw value.
							 Double vNumberAsDouble = TelbetixUtility.codeToDouble(vValue,  iLength,  iNumDecAsInt, true);
							 String vNumber = vNumberAsDouble.toString();
							 //Tolgo i ".0"...
							 if (StringUtility.endsWith(vNumber, ".0")==true) {
								 vNumber = vNumber.substring(0, vNumber.length()-2); 
							 }
							vValue = StringUtility.replace( vNumber, ".", iDecimalSeparator);
						 } catch (Exception exc2) {
						 }
					} else {
						if (TelbetixUtility.isDateObject(vTipo)) {
							
						}
					}							
						
					
					String vDec = null;
					if ( vIsNumeric==false && StringUtility.isNotEmpty(vValue)) {
						vDec = TelbetixUtility.decodeObject(SessionManager.getInstance().getTransaction().getClientSessionID(),
														 vTipoParametroOgg, 
														 vValue);
					}


						Element vRisposteDomanda = (Element)vDom.element("Risposte");
						if (vRisposteDomanda==null) {
							vRisposteDomanda = vDom.addElement("Risposte");
						}
						Element vRispostaDomanda = (Element)vRisposteDomanda.addElement("Risposta");

						// A value starting with "!" is stored as an empty answer. It is still
						// added to vCfgForWeb as empty.
						if (StringUtility.startsWith( vValue, "!" ))
						{
							vValue = "";
						}
						
						vRispostaDomanda.addAttribute("Ris",vValue);
						if(StringUtility.isNotEmpty(vDec)){
							vRispostaDomanda.addAttribute("Dec",vDec);
						}
						String vMsg = "XMLUtility.setValueDomCfg aggiunta risposta domanda = " +
									vDom.attributeValue("Codice") +" valore =" + vValue;
						if (XmlUtility.isLogRuntimeEnabled())	{
							XmlUtility.out(vMsg);
						}				
						// The rebuilt Cfg separates the values with "|" and keeps a trailing "|".
						// For two values: "AB|12|". It replaces the incoming Cfg attribute.
						vCfgForWeb += (vValue + "|"); 				
						vStart = vEnd;
				}//i-EsimO oggetto
				aRisposta.addAttribute("Cfg",vCfgForWeb);	
			}	
			else 
			{
				//se la risposta contiene sotto risposte dei sottoquesiti vuol dire che la domanda e' composta
				// un solo parametro e piu' domande che riguardano la stessa classe.
				if( aRisposta != null && !aRisposta.elements("Risposta").isEmpty() ){
					Element vXmlDom = aDomanda.getParent();
					List vSubRespList = aRisposta.elements("Risposta");
					for (int i = 0; i < vSubRespList.size(); i++) 
					{
						if (XmlUtility.isLogRuntimeEnabled())	XmlUtility.out("vSubRespList.size()=" + vSubRespList.size());	
						Element vSubResp = (Element)vSubRespList.get(i);
						// The sub-responses map by position to the parent's children, starting at
						// the 2nd Oggetto. Child 1 is assumed to be this question.
						StringBuffer vXPath = new StringBuffer()
								.append("Oggetto[")
								.append("position()").append("=").append(i+2)
								.append("]");
						if (XmlUtility.isLogRuntimeEnabled())	XmlUtility.out("XmlUtility aggiunta sub domande XPath=" + vXPath.toString());
						Element vSubDom = (Element)vXmlDom.selectSingleNode(vXPath.toString());
						Element vSubDomResp = (Element)vSubDom.element("Risposte");
						if (vSubDomResp==null) {
							vSubDomResp=vSubDom.addElement("Risposte");
						}
						if (XmlUtility.isLogRuntimeEnabled())	 XmlUtility.out("aggiunta risposta =" + vSubResp.attributeValue("Ris"));
						if (XmlUtility.isLogRuntimeEnabled())	 XmlUtility.out("alla domanda =" + vSubDom.attributeValue("Codice"));
						vSubDomResp.content().add((Element)vSubResp.clone());
					}
				}
			}

			Element vRisposteDomanda = (Element)aDomanda.element("Risposte");
			//se non ci sono le risposte le creo.
			if (vRisposteDomanda==null) {
				vRisposteDomanda = aDomanda.addElement("Risposte");
			}

			// A copy of the response, with the rewritten Cfg, is always appended to the question
			// itself.
			vRisposteDomanda.content().add((Element)aRisposta.clone());

	}
}
