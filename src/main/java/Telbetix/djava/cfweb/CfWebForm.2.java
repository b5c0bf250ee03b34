package Telbetix.djava.cfweb;

import Telbetix.djava.cfwebexec.CfWebExecVariable;
import Telbetix.djava.cfwebexec.CfWebRuntime;
import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiparg30.guiPanel.UIQuestionObject;
import java.text.NumberFormat;
import java.util.List;
import org.dom4j.Document;
import org.dom4j.Element;

public class CfWebForm {
	
	Document iXML = null;
	CfWebComunication iCom = null;
	protected Oggetto iFormOgg = null;
	protected NumberFormat iNumberFormat = null;
	public String iDecimalSeparator = ".";
	protected CfWebRuntime iRuntime = null;
	private int iFormType = -1;
	private boolean iAuxSecDefined = false;
	
/**
 * Method cloneCfWebForm. Esegue la clonazione dell'oggetto.
 * @param aLastSectionCode String, il codice dell'ultima sezione da registrare nel clone.
 * @return CfWebForm, il clone dell'istanzia dell'oggetto chiamante.
 * Questo metodo genera una istanza di questo oggetto e clona le variabili
 * membro implementando il pattern della copia.
 */	
	public CfWebForm cloneCfWebForm(String aLastSectionCode) {
		// The clone gets its own copies of the XML, the form object, the separator and the number
		// format, so changes made to the clone do not reach this form, and the other way round.
		CfWebForm vClone = new CfWebForm(iRuntime);
		vClone.setFormOgg(iFormOgg);
		// The clone is taken before LastSectionCode is added, so the attribute appears only on the
		// clone's root and never on this form's document.
		vClone.iXML = (Document)iXML.clone();
		//aggiunge LastSectionCode solo nel clone
		vClone.iXML.getRootElement().addAttribute("LastSectionCode", aLastSectionCode);
		vClone.iFormType = iFormType;
		vClone.iAuxSecDefined = iAuxSecDefined;
		vClone.iDecimalSeparator = new String(iDecimalSeparator);
		if(iFormOgg != null) {
			// This replaces the instance set by setFormOgg above with a new Oggetto built from
			// type, parameter, code and description, so the two forms do not share one Oggetto.
			vClone.iFormOgg = new Oggetto(iFormOgg.getTipo(), iFormOgg.getParametro(), iFormOgg.getCodice(), iFormOgg.getDescrizione());
		}
		if(iNumberFormat != null) vClone.iNumberFormat = (NumberFormat)iNumberFormat.clone();
		return vClone;
	}
	
/**
 * clearAllValue(). Annulla l'oggetto del form, il documento XML e la comunicazione.
 * @return void
 */	
	public void clearAllValue() {
		iFormOgg = null;
		iXML = null;
		iCom = null;
	}		
/**	
 * Method updateResponseForHtml.
 * @param aDomanda Element, la domanda la cui ArrayRisp deve essere aggiornata.  
 * @param aExecVar CfWebExecVariable, l'oggetto da cui leggere le risposte.  
 * Questo metodo crea per la domanda una nuova sezione contenente le risposte 
 * alla domanda.
 */
	private void updateResponseForHtml ( Element aDomanda,CfWebExecVariable aExecVar) {
		if(XmlUtility.isLogRuntimeEnabled()) XmlUtility.out("CfWebForm.updateResponseForHtml 1");
		if(aExecVar==null||aExecVar.getRisposte()==null) return;
		if(XmlUtility.isLogRuntimeEnabled()) XmlUtility.out("CfWebForm.updateResponseForHtml 2");
		StringBuffer vXPath;

		String vCodDomanda=aDomanda.element("Oggetto").attributeValue("Codice");
		if (vCodDomanda == null) return;
		// se c'e' la sostituisce con i dati aggiornati
	    Element vArrayRisp=aDomanda.element("ArrayRisp");
		if (vArrayRisp != null) aDomanda.remove(vArrayRisp);
		vArrayRisp=aDomanda.addElement("ArrayRisp");
			// Response j is paired with the sub-question at Oggetto[j+1], because XPath positions
			// start at 1.
			for(int j=0;j<aExecVar.getRisposte().size();j++) {
	 		    //gestisce la decodifica
	 		    vXPath=new StringBuffer("Oggetto[");
		  	    vXPath.append(j+1);
		  	    vXPath.append("]");
		  	    Element vSubDom=(Element) aDomanda.selectSingleNode(vXPath.toString());

		  	    String vCodice = getCase(aExecVar.getRispCodice(j),vSubDom);

		  	    //gestione del separatore dei decimali nei campi numerici
		  	    String vTParam="";
		  	    // A sub-question without Proprieta/@TACFDC, or a missing sub-question, ends up
		  	    // here and is treated as non-numeric.
		  	    try {
		  	    	vTParam=vSubDom.selectSingleNode("Proprieta/@TACFDC").getText();
		  	    } catch (Exception exc) {
		  	    	if(XmlUtility.isLogRuntimeEnabled()) XmlUtility.error(exc);
		  	    	vTParam = "";
		  	    }
		  	    // Number text is rewritten to the runtime's decimal separator, and the other mark,
		  	    // taken as a thousands mark, is removed. With separator "." the value "1,234.5"
		  	    // becomes "1234.5" and "12,5" becomes "12.5". In the else branch "1.234,5" becomes
		  	    // "1234,5" and "12.5" becomes "12,5".
		  	    if(StringUtility.isNotEmpty(vCodice) && TelbetixUtility.isNumericObject(vTParam)) {
		
		  			String vDecSep = iRuntime.getEIDecimalSeparator();
		  			// A null or empty runtime separator falls back to ".".
		  			if(vDecSep == null || StringUtility.isEmpty(vDecSep)) {
		  				vDecSep = ".";
		  			}
		    		if (".".equals(vDecSep) && vCodice.indexOf(",")>= 0)
		    		{
		    			if (vCodice.indexOf(".")>= 0)
		    		    {
		    				vCodice = StringUtility.replace(vCodice, ",", "");
		    			}    		
		    		    else
		    			{
		    		    	vCodice = StringUtility.change(vCodice, ",", ".");
		    			}			    				
		    		}
		    		else 
		    		{
		    		  		if (vCodice.indexOf(".")>= 0)
		    		  		{
		    		  			if (vCodice.indexOf(",")>= 0)
		    		  			{
		    		  				vCodice = StringUtility.replace(vCodice, ".", "");
		    		  			}			    
		    		  			else
		    		  			{
		    		  				vCodice = StringUtility.change(vCodice, ".", ",");
		    		  			}		    		  		
		    		  		}
		    		}

		  	    }

		  		// An ArrayRow is four quoted fields separated by commas: forzatura, code, an empty
		  		// field, and the cfg-as-input flag, e.g. 'X','12.5','','Y'.
		  		StringBuffer vRespRow = new StringBuffer();
		  		vRespRow.append("'"+aExecVar.getForzatura(j)+"',");
		  		vRespRow.append("'"+vCodice+"',");
		  		vRespRow.append("'"+"',");
		  		vRespRow.append("'"+aExecVar.getCfgAsInput(j)+"'");
		  		Element vArrayRow=vArrayRisp.addElement("ArrayRow");
		  		vArrayRow.setText(vRespRow.toString());
		  		if(XmlUtility.isLogRuntimeEnabled()) XmlUtility.out("CfWebForm.updateResponseForHtml 3 - domanda configurata =" + vCodDomanda +" aggiunto elemento ArrayRow ->" + new String(vRespRow));
	    	}
	}
	
/**	
 * Method updateDecodeResponses.
 * @return void
 * 
 *   
 * Questo metodo decodifica le risposte inralizzate nella struttura
 * XML che descrive il questionario.
 * N.B. il metodo modifica direttamente la struttura XML.
 */
	public void updateDecodeResponses() {
		//Recupera il nodo delle risposte impostate
		String aDecodifica = null;
		StringBuffer vXPath = new StringBuffer();
		vXPath.append("//Oggetto/Risposte/Risposta[@Ris!='']");
		List vRisposte = iXML.selectNodes(vXPath.toString());
		for(int i = 0; i < vRisposte.size(); i++)
		{ 	
			Element vRisposta = null;
			vRisposta=(Element) vRisposte.get(i);
			// A Risposta sits in Risposte inside the question Oggetto, so its grandparent is the
			// question. Questions without Proprieta are skipped.
			Element vDomanda = vRisposta.getParent().getParent();
			if(vDomanda.element("Proprieta")!= null)
			{	
				//recupera il tipo di lista su cui e' vincolata la domanda	
				Element vProp = vDomanda.element("Proprieta");
				String vTipoParamOgg = vProp.attributeValue("TACFDC");
				String vTipo = "**";
				String vParam = "";
				// Se la lunghezza e' uguale a 2 e' solo il tipo,
				// altrimenti otteniamo il tipo e il parametro
				if(!StringUtility.isEmpty(vTipoParamOgg))
				{
					// TACFDC holds the object type in its first two characters and the parameter
					// after them. For example "ABXYZ" gives type "AB" and parameter "XYZ". A value
					// shorter than two characters leaves the type as "**".
					if(vTipoParamOgg.length() > 2)
					{ 
						vTipo = vTipoParamOgg.substring(0,2);
				    	vParam = vTipoParamOgg.substring(2);
					}
					else
					{ 
						if(vTipoParamOgg.length() == 2)
						{	
							vTipo = vTipoParamOgg;
						}
					}
				}
				 			
				// A choice list counts only if the question has a CFD_VAL child with at least one
				// visible choice (VI='1').
				Element vListaScelte=(Element)vDomanda.selectSingleNode("Oggetto[@Parametro='CFD_VAL' and Oggetto/@VI='1']");
				String vRis = vRisposta.attributeValue("Ris");
				//var booleana per indicare se la domanda ha un elenco di scelte
                boolean vExistListaScelte = true;
                if(vListaScelte == null) {
                	vExistListaScelte=false;
                }
               
				//se la domanda ha un elenco di scelte decodifica con il testo della scelta
				if(vExistListaScelte) 
				{
					vXPath=new StringBuffer("Oggetto[@Codice='");
					vXPath.append(vRis);
					vXPath.append("' and @VI='1']");
					// Only a visible choice whose Codice equals the response is used. Its Testo
					// becomes the decoded value.
					Element vScelta=(Element)vListaScelte.selectSingleNode(vXPath.toString());
					if (vScelta != null) {
						vRisposta.addAttribute("Dec", vScelta.attributeValue("Testo"));
					}else {
						//aggiungi un messaggio
						addWarningMessage(vDomanda, vRis);
					}
				} 
				else if(TelbetixUtility.isNumericObject(vTipo))
				{
					//si tratta di un tipo numerico
					//recupera l'elenco delle scelte se esiste.
					if (vExistListaScelte) {
						vXPath=new StringBuffer("Oggetto[@Codice='").append(vRis).append("' and @VI='1']");
						Element vScelta=(Element)vListaScelte.selectSingleNode(vXPath.toString());
						if (vScelta != null) {
							vRisposta.addAttribute("Dec", vScelta.attributeValue("Testo"));
						}else {
							//aggiungi un messaggio
							addWarningMessage(vDomanda, vRis);
						}
						
					} else {
						//se la domanda e' una free question copia il codice con la decodifica
						if(vRis == null) vRis = "";
							vRisposta.addAttribute("Dec", vRis);
						
					}
					
				}
				else
				{
					//si tratta di un tipo oggetto qualunque
					if(vExistListaScelte){
						vXPath=new StringBuffer("Oggetto[@Codice='").append(vRis).append("' and @VI='1']");
						Element vScelta=(Element)vListaScelte.selectSingleNode(vXPath.toString());
						if (vScelta != null) {
							vRisposta.addAttribute("Dec", vScelta.attributeValue("Testo"));
						}else {
							//aggiungi un messaggio
							addWarningMessage(vDomanda, vRis);
						}
						
					} else {
						// Any other object type is decoded through the current session. A null
						// result means no decoding, and the warning text then names the TACFDC
						// type.
						aDecodifica = TelbetixUtility.decodeObject(SessionManager.getInstance().getTransaction().getClientSessionID(), vTipo, vParam, vRis);
						if(aDecodifica == null) {
	                       //decodifica non riuscita, scrivi un messaggio di avviso
							addWarningMessage(vDomanda, vRis,LangManager.getMsgDef("MSG.0490", "Oggetto di tipo %0 non esiste.", vTipoParamOgg));	
						} else {
							vRisposta.addAttribute("Dec", aDecodifica);
						}
						
					}	
				}
			}		
		}
	}	

/**	
 * Method addWarningMessage.
 * Aggiunge un messaggio di avvertimento in un sub-nodo Messaggi
 * della Domanda indicata.
 * @param aDomanda Element, la domanda a cui aggiungere il messaggio.  
 * @param aRisposta String, la risposta che non è valida.
 *  
 */
	private void addWarningMessage(Element aDomanda, String aRisposta) {
		addWarningMessage(aDomanda, aRisposta, null); 
	}
/**	
 * Method addWarningMessage.
 * Aggiunge un messaggio di avvertimento in un sub-nodo Messaggi
 * della Domanda indicata.
 * @param aDomanda Element, la domanda a cui aggiungere il messaggio.  
 * @param aRisposta String, la risposta che non è valida.
 * @param aTesto String, il testo da aggiungere al messaggio di avvertimento.
 *  
 */
	private void addWarningMessage(Element aDomanda, String aRisposta, String aTesto) {
		 Element vMsgs =  aDomanda.element("Messaggi");
		 if(vMsgs == null)  vMsgs =  aDomanda.addElement("Messaggi");
		 Element vMsg = vMsgs.addElement("Messaggio");
		 vMsg.addAttribute("Tipo", "Warning");
		 String vTesto = LangManager.getMsgDef("MSG.0491", "Attenzione: una regola ha impostato il valore %0. Valore non valido per la domanda %1 %2.", aRisposta ,  aDomanda.attributeValue("Codice"), aDomanda.attributeValue("Testo"));
		 if(aTesto != null)   vTesto +=  aTesto;
		 vMsg.addAttribute("Testo", vTesto);
	}
	/**
	 * Indica se la chiave Key/K<aKeyNum> ha un tipo valorizzato.
	 * @param aKeyNum il numero della chiave
	 * @return true se il tipo della chiave non e' vuoto
	 * */
	public boolean isKeyDefined (int aKeyNum)
	{
		String vXPath = "Key/K"+aKeyNum;
		Element vKey = (Element)iXML.getRootElement().selectSingleNode(vXPath);
		boolean vIsDefined = true;
		try
		{
			vIsDefined = StringUtility.isNotEmpty(vKey.attributeValue("Tipo").trim());
		}
		catch (Exception ex)
		{
			vIsDefined = false;
		}
		return vIsDefined;
	}


	/**  Method setNextResponse. 
	 * @param  aNextSect la sezione prossima della struttura xml.
	 * @param  aSiteEnvironment ambiente del sito, se non nullo aggiorna anche i dati per html.
	 * 
	 * Questo metodo aggiorna la sezione corrente con le risposte impostate nella
	 *  prossima sezione.
	 */
	public void setNextResponse(Element aNextSect, String aSiteEnvironment) {
		if(aNextSect == null) {
			out("setNextResponse: sezione nulla");
			return;
		}
		String vNextSecCode = aNextSect.attributeValue("SecId");
		if(vNextSecCode == null) {
			out("setNextResponse: codice sezione nullo");
			return;
		}
		
		Element vCurrSection = getXmlSection(vNextSecCode, false);
		if(vCurrSection == null) {
			out("setNextResponse: sezione prossima nulla");
			return;
		}
		boolean vIsOnWeb = aSiteEnvironment != null;
		StringBuffer vXPath = new StringBuffer(); 
		//recupera la lista delle domande e carica le risposte della sezione considerate come impostazioni delle domande
		List vListaDomande = vCurrSection.elements("Oggetto");
		for(int i=0; i < vListaDomande.size(); i++)
		{
			Element vDom = (Element)vListaDomande.get(i);
			//se la domanda e' una cfg
			//recupera la lista delle sotto domande (caratteristiche della cfg) se ci sono e copia
			//le risposte della sezione successiva nelle Risposte della sezione corrente
			if("CFD_CFG".equals(vDom.attributeValue("Parametro")))
			{
			
					// Single-response CFG: sub-questions are matched by position. The k-th
					// sub-question here takes the responses of the k-th Oggetto under the matching
					// question in the next section, so both sections need the same sub-question
					// layout.
					List vSubDomList = vDom.elements("Oggetto");
					Element vMasterSubDom = (Element)vDom.element("Oggetto");
					if(XmlUtility.isSingleResponse(vMasterSubDom )){
						//risposta singola scelta
						//per ogni sotto domanda recupera la domanda omonima della sezione successiva
						//e da li recupera le risposte				        
						vXPath=new StringBuffer("Oggetto[@Parametro!='CFD_VAL']/Oggetto[@Codice='");
			        	vXPath.append(vMasterSubDom.attributeValue("Codice"));
			        	vXPath.append("']");
			        	Element vNextDom = (Element)aNextSect.selectSingleNode(vXPath.toString());			        	
						List vSubNextDomList = vNextDom.getParent().elements("Oggetto");						
						for(int k = 0 ; k < vSubDomList.size(); k++)
						{
							Element vSubDom = (Element)vSubDomList.get(k);
							Element vNextSubDom = (Element)vSubNextDomList.get(k);
							setResponseCurrDom(vSubDom, vNextSubDom);
						}	
						if(aSiteEnvironment!=null){
							//aggiorna per html l'ArrayRisp della cfdcfg del DC o del run-time
							updateResponseForHtmlNextDom(vDom);			
						}
					}
					else{
		        	// Multi-response CFG: on the web, rows are merged and matched by Cfg as well.
		        	// Otherwise whole rows of related responses are copied from the other section.
		        	vXPath=new StringBuffer("Oggetto[@Parametro!='CFD_VAL']/Oggetto[@Codice='");
		        	vXPath.append(vMasterSubDom.attributeValue("Codice"));
		        	vXPath.append("']");
		        	Element vNextDom = (Element)aNextSect.selectSingleNode(vXPath.toString());
				
					if(aSiteEnvironment!=null)
					{
						updateRespQstCfgForHtmlNextQst(vMasterSubDom,vNextDom, vIsOnWeb);
						//aggiorna per html l'ArrayRisp della cfdcfg del DC o del run-time
						updateResponseForHtmlNextDom(vDom);			
					}
					else
					{
						updateRespQstCfgWithPrevQst(vMasterSubDom,vNextDom);
					}
					}
			
			}
			// se la domanda non e' una CFG allora Aggiorna le risposte alla domanda con le risposte della sezione successiva
			else
			{
			   vXPath=new StringBuffer("Oggetto[@Codice='");
		       vXPath.append(vDom.attributeValue("Codice"));
		       vXPath.append("']");
		       Element vNextDom = (Element)aNextSect.selectSingleNode(vXPath.toString());
		      
			   setResponseCurrDom(vDom, vNextDom);

			}
        }
	}
	
	/**
	 * This copies the responses of aNextDom into aCurrDom, unless aCurrDom already has a non-empty
	 * response. A Nota from aNextDom is copied in any case, even when there are no responses.
	 */
	private void setResponseCurrDom(Element aCurrDom, Element aNextDom) {
 		StringBuffer vXPath;
 		   	if(XmlUtility.isLogRuntimeEnabled()) XmlUtility.out("aCurrDom= "+aCurrDom.asXML());
 		   	if(XmlUtility.isLogRuntimeEnabled()) XmlUtility.out("aNextDom= "+aNextDom.asXML());
 		   	List vNextRespList = null;
 		   	try {
 		   		vNextRespList = (List)aNextDom.selectNodes("Risposte/Risposta");
 		   	}
 		   	catch(Exception ex) {
 		   		return;
 		   	}
 		   	Element vNota = (Element)aNextDom.element("Nota");
	 		if(vNota!=null)aCurrDom.add(vNota.createCopy());
 		    // The Nota copy above runs before this early return on purpose, so a note still
 		    // arrives when there are no responses.
 		    if(vNextRespList.isEmpty()) return;
	 		String vTipoParam = aCurrDom.element("Proprieta").attributeValue("TACFDC");
	 	    String vTipo="**";
	 	    try {
	 	    	// A missing or short TACFDC leaves the type as "**".
	 	    	vTipo = vTipoParam.substring(0,2);
	 	    }
	 	    catch(Exception e){
	 	    	
	 	    }
	 	    
 		   	if(aCurrDom.selectSingleNode("Risposte/Risposta[@Ris!='']")!= null) {
 		   			if(XmlUtility.isLogRuntimeEnabled()) XmlUtility.out("saltato aggiornamento domanda=\n"+aCurrDom.asXML()); 		   	
			}
 		   	else {
				aCurrDom.element("Proprieta").attributeValue("TACFDD");
					
				Element vValueListElement = (Element)aCurrDom.selectSingleNode("Oggetto[@Parametro='CFD_VAL']"); 
				List vValueList = aCurrDom.selectNodes("Oggetto[@Parametro='CFD_VAL']/Oggetto");
				vXPath = new StringBuffer();
				for(int j = 0 ; j < vNextRespList.size(); j++) 
				{
					Element vNextResp = (Element)vNextRespList.get(j);
					// In aCurrDom non deve essere copiata la risposta RUL perchè
					// se si annulla la regola non dovrebbe piu' esserci ed il riferimento ad una
					// regola non cancellata invalida la risposta
					try
					{
						if(StringUtility.startsWith(vNextResp.attributeValue("Who"), "RUL")) continue;
					}
					catch(Exception e){
						
					}
					if(vValueList != null && !vValueList.isEmpty()){
						// With a value list and TACFDM empty or "*", only responses that match a
						// visible value are taken. Other TACFDM values accept any response.
						if(StringUtility.isEmpty(aCurrDom.element("Proprieta").attributeValue("TACFDM")) || "*".equals(aCurrDom.element("Proprieta").attributeValue("TACFDM"))){
							vXPath = new StringBuffer("Oggetto/Oggetto[");
							vXPath.append("@VI='1' and @Codice='");
							vXPath.append(vNextResp.attributeValue("Ris"));
							vXPath.append("']");
							if(aCurrDom.selectSingleNode(vXPath.toString()) == null) continue;
						}
					}
					Element vRisposte = aCurrDom.element("Risposte");
					if(vRisposte!= null && vRisposte.element("Risposta")!=null)
					{
						
						List vListaRisposte = vRisposte.elements("Risposta");
						if(vListaRisposte != null && !vListaRisposte.isEmpty() )
						{
							vXPath = new StringBuffer("Risposta[@Ris='");
							vXPath.append(vNextResp.attributeValue("Ris"));
							vXPath.append("']");
							// A response whose Ris is already present is not added again. For a
							// single-response question the existing responses are cleared first,
							// so only one remains.
							Element vRisposta = (Element)vRisposte.selectSingleNode(vXPath.toString());
							if(vRisposta == null) {
								//aggiungi la risposta successiva
								if(XmlUtility.isSingleResponse(aCurrDom)) {
									//se e' SINGLE scarta le risposte eventualmente gia' impostate deve comunque esserci solo una risposta
									vRisposte.clearContent();
								}
								vRisposte.content().add((Element)vNextResp.clone());
							}
						}
						else vRisposte.content().add((Element)vNextResp.clone());
					}
					else {
						if(vRisposte == null) vRisposte = aCurrDom.addElement("Risposte");
						vRisposte.content().add((Element)vNextResp.clone());
					}
				}
		  }
		
 		  
	}		
/**  Method updateRespQstCfgForHtmlNextQst.
 * 
 *  @param  aMasterSubQst Sottodomanda della Cfg della sezione corrente su cui aggiornare le Risposte.
 *  @param  aNextQst Domanda della sezione successiva da cui prendere le risposte.
 *  @param  aIsOnWeb se true la risposta deve coincidere anche sull'attributo Cfg.
 *  @return  void.
 * 
 * Questo metodo aggiorna le Risposte della sottodomanda della Cfg della sezione corrente
 * con le risposte gia' impostate sulla sottodomanda della CFG della sezione successiva.
 * Se la sottodomanda successiva ha un insieme di sottodomande anche le sotto domande della CFG della
 * sezione corrente vengono aggiornate . 
 * Le risposte gia' presenti nella sezione corrente non vengono aggiunte di nuovo.
 * 
 * Questo metodo modifica direttamente la struttura XML.
 * 
 */  
	private void updateRespQstCfgForHtmlNextQst(Element aMasterSubQst, Element aNextQst, boolean aIsOnWeb) {
		List vNextResp = aNextQst.selectNodes("Risposte/Risposta");
		Element vMasterSubResp = aMasterSubQst.element("Risposte");
		if(vMasterSubResp == null) vMasterSubResp = aMasterSubQst.addElement("Risposte");
		StringBuffer vXPath;	
		Element vValori = (Element)aMasterSubQst.selectSingleNode("Oggetto[@Parametro='CFD_VAL']");
		//ciclo sulle risposte della sotto domanda
		for(int i=0;i< vNextResp.size();i++) {
			Element vNextRisp=(Element)vNextResp.get(i);
			
			vXPath = null;
			//se c'e' l'elenco verifica che la risposta sia nell' elenco
			if(vValori != null){
				// When a value list exists, responses not among its visible codes are skipped.
				vXPath = new StringBuffer("Oggetto[@Codice='");
			    vXPath.append(vNextRisp.attributeValue("Ris"));
			    vXPath.append("' and @VI='1']");
			    if(vValori.selectSingleNode(vXPath.toString()) == null) continue;
			}
			vXPath =  new StringBuffer("Risposte/Risposta[@Ris='");
			vXPath.append(vNextRisp.attributeValue("Ris"));
			// On the web a response counts as present only if both Ris and Cfg match. Otherwise
			// Ris alone decides.
			if(aIsOnWeb){
				vXPath.append("' and @Cfg='");
				vXPath.append(vNextRisp.attributeValue("Cfg"));
			}
			vXPath.append("']");
			Element vSubResp=(Element) aMasterSubQst.selectSingleNode(vXPath.toString());
			if(vSubResp==null) {
				vMasterSubResp.add((Element)vNextRisp.clone());
				//Aggiunge le Risposte della gerarchia di sotto domande (se esistono)
				List vSubDomList = aMasterSubQst.selectNodes("following-sibling::Oggetto");
				for(int l=0 ; l < vSubDomList.size(); l++)
				{
					Element vSubDom = (Element)vSubDomList.get(l);
					if(XmlUtility.isLogRuntimeEnabled())XmlUtility.out("CfWebForm.updateRespQstCfgForHtmlNextQst   subDomCode =", vSubDom.attributeValue("Codice"));
					Element vSubDomRisp = vSubDom.element("Risposte");
					//Cerca le Risposte alla sotto domanda successiva
					if (vSubDomRisp == null) vSubDomRisp = vSubDom.addElement("Risposte");
					vXPath=new StringBuffer("following-sibling::Oggetto[position()=");
					vXPath.append(l+1);
					vXPath.append("]");
					Element vNextSubDom = (Element)aNextQst.selectSingleNode(vXPath.toString());											
					//Aggiunge nella CFG di 1 livello della sezione corrente le risposte della 
					//CFG della sezione successiva
					vXPath= new StringBuffer("Risposte/Risposta[position()=").append(i+1).append("]");
					Element vNextSubRisp = (Element)vNextSubDom.selectSingleNode(vXPath.toString());
					if(XmlUtility.isLogRuntimeEnabled())XmlUtility.out("CfWebForm.updateRespQstCfgForHtmlNextQst   nextSubRisp =", vNextSubRisp.asXML());
					vSubDomRisp.add((Element)vNextSubRisp.clone());
				}		
			}
		}
	}
	
 /**  Method updateRespQstCfgWithPrevQst.
	 * 
	 *  @param  aMasterSubQst Sottodomanda della Cfg della sezione corrente su cui aggiornare le Risposte.
	 *  @param  aPrevQst Domanda della sezione precedente da cui prendere le risposte.
	 *  @return  void.
	 * 
	 * Questo metodo aggiorna le Risposte della sottodomanda della Cfg della sezione corrente
	 * con le risposte gia' impostate sulla sottodomanda della CFG della sezione precedente.
	 * Anche le sotto domande della CFG della sezione corrente vengono aggiornate . 
	 * Le righe di risposte gia' presenti nella sezione corrente non vengono aggiunte di nuovo.
	 * 
	 * Questo metodo modifica direttamente la struttura XML.
	 * 
	 */ 

	private void updateRespQstCfgWithPrevQst(Element aMasterSubQst, Element aPrevQst){
		List vCurrQstList;
		List vPrevQstList;
		List vPrevRespListAt;
		int vQuestionCount;
		int vPrevRespCount;
		int vCurrRespCount;
		StringBuffer vXPath;	
		Element vCurrParent = aMasterSubQst.getParent();
		Element vPrevParent = aPrevQst.getParent();
		vXPath = new StringBuffer();		
		// For a subsection or text-only question the first Oggetto is left out of both lists, so
		// the questions compared start from the second one.
		boolean vIsSubSection = UIQuestionObject.isSubSectionOrOnlyText(aPrevQst);
		if(vIsSubSection) { 
			vXPath.append("Oggetto");
			vXPath.append("[position()>1]");
		}
		else {
			vXPath.append("Oggetto");
		}
		vCurrQstList = vCurrParent.selectNodes(vXPath.toString());
		vPrevQstList = vPrevParent.selectNodes(vXPath.toString());
		
		// The first question's response count sets how many rows are read. If it has none, nothing
		// is copied.
		Element vQst = (Element)vPrevQstList.get(0);
		vPrevRespCount = vQst.selectNodes("Risposte/Risposta").size();
		if(vPrevRespCount==0) return;
		vQuestionCount = vCurrQstList.size();
		vQst = (Element)vCurrQstList.get(0);
		vCurrRespCount = vQst.selectNodes("Risposte/Risposta").size();

		for(int i = 1 ; i <= vPrevRespCount; i ++) //posizione risposta
		{
			vXPath = new StringBuffer();
			for(int j = 0 ; j < vQuestionCount; j ++) //posizione domanda
			{        
				// A union XPath gathers position i from every question. For three questions that
				// is A/...[position()=2 and @Who!='RUL'] | B/... | C/.... The position is counted
				// before the Who filter, so a RUL response at position i drops that question from
				// the row.
				vXPath.append("Oggetto[@Codice='");
				vXPath.append(((Element)vPrevQstList.get(j)).attributeValue("Codice", ""));
				vXPath.append("']");
				vXPath.append("/Risposte/Risposta[position()=");
				vXPath.append(i);
				vXPath.append(" and @Who!='RUL']");
				
				if(j+1<vQuestionCount)vXPath.append("|");
			}
			vPrevRespListAt = vPrevParent.selectNodes(vXPath.toString());
			if(vPrevRespListAt.isEmpty()) continue;
			// A row is used only when it has one response per question. A partial row is logged
			// and skipped.
			if(vPrevRespListAt.size() != vQuestionCount) {
				XmlUtility.out("--- CfWebForm.updateRespQstCfgWithPrevQst() ---");
				XmlUtility.out(" errore: selezionate" +vPrevRespListAt.size()+" risposte invece di "+vQuestionCount);
				XmlUtility.out("XPath ="+vXPath);
				continue;
			}
			boolean vIsNewRespList = true;
			//scorre tutte le posizioni delle risposte nella sezione corrente corrispondente alla posizione selezionata delle risposte della sezione precedente
			for(int r = 1 ; r <= vCurrRespCount; r ++)//posizioni delle risposte alle domande selezionate
			{
				//scorre tutte le domande per verificare se le risposte sono correlate 
				vXPath = new StringBuffer();
				for(int j = 0 ; j < vQuestionCount; j ++)//quantita' domande
				{
					// The union result is in document order, so index j is taken to match the j-th
					// question in both lists.
					Element vPrevResp = (Element)vPrevRespListAt.get(j);
					String vRisPrevRespAt = vPrevResp.attributeValue("Ris","");
					Element vCurrQst = (Element)vCurrQstList.get(j);
					vXPath.append("Oggetto[@Codice='");
					vXPath.append(vCurrQst.attributeValue("Codice", ""));
					vXPath.append("']");
					vXPath.append("/Risposte/Risposta[@Ris='");
					vXPath.append(vRisPrevRespAt);
					vXPath.append("' and position()=");
					vXPath.append(r);
					vXPath.append("]");
					if(j+1<vQuestionCount)vXPath.append("|");
				}
				List vCurrQstRespListAt = vCurrParent.selectNodes(vXPath.toString());
				//tutte le risposte correlate sono gia' presenti nella sezione corrente
				if(vCurrQstRespListAt.size()==vQuestionCount) {
					vIsNewRespList = false;
					break;
				}
			}
			// Cloned responses are appended at the end, so the new row takes the next position in
			// every current question.
			if(vIsNewRespList) {//crea la nuova lista di risposte correlate
				for(int j = 0 ; j < vQuestionCount; j ++) //scorre le domande sulla riga di risposte in posizione i
				{
					Element vCurrQst = (Element)vCurrQstList.get(j);
					Element vPrevResp = (Element)vPrevRespListAt.get(j);
					Element vRisposte = vCurrQst.element("Risposte");
					if(vRisposte == null) vRisposte = vCurrQst.addElement("Risposte");
					vRisposte.add((Element)vPrevResp.clone());
				}
			}
		}
	}
}
