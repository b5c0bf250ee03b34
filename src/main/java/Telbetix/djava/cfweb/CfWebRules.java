package Telbetix.djava.cfweb;

import Telbetix.smec_s.utility.StringUtility;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Questo oggetto gestisce la hastable contenente le regole riferite
 * a tutti gli oggetti che compongono la form.
 * Le regole vengono parsate e memorizzate come oggetti CfWebRule.
 */
public class CfWebRules {
	
	// enum tipo oggetto		
	static final int RULE_FORM     = 1;
	static final int RULE_SECTION  = 2;
	static final int RULE_QUESTION = 3;
	static final int RULE_QUESTION_CFG = 4; // domanda su controllo di gestione
	
	// enum tipo di regola
	static final int TYPE_PRE = 1;
	static final int TYPE_POS = 2;	

	// azione post parsing 
	static final int ACTION_TRANSLATE_JAVA  = 1000;
	static final int ACTION_TRANSLATE_HUMAN = 1001;
	static final int ACTION_TOKENIZE        = 1002;

	// hashtable contenente tutte le regole della form
	// vengono ricercate tramite il codice hash di ogni oggetto
	// tale codice e' associato ad ogni oggetto 
	// nella forma xml (vedi addRule)
	Hashtable iRules;
	Hashtable iQstRuleInfo;
	
	
	/**
     * costruttore 
     * esegue il parsing delle regole dichiarate per ogni oggetto 
     * di tipo domanda, sezione e form 
	 * @param aXmlForm
	 * @param aFormCode
	 */
	public CfWebRules(Document aXmlForm, String aFormCode ) {
		
		iRules        = new Hashtable();
		iQstRuleInfo  = new Hashtable();

		addRules( aXmlForm, aFormCode );
		
	}
	
	
	public void addRules(Document aXmlForm, String aFormCode ) {

		if ( aXmlForm == null ) return;

		Element vRoot = aXmlForm.getRootElement();
		CfWebRule vRules = null;
		Element vFormRules = null;
		List vSecList;
		
		// regole form PRE
		try {
			// When the form has no Regole child, element("Regole") returns null and the chained
			// call throws; the catch turns that into "no PRE rules", so a missing node never
			// aborts the parse.
			vFormRules = vRoot.element("Regole").element("PRE");	
		}
		catch ( Exception e ){
			vFormRules = null;
		}

		// getWebRule detaches the PRE node from the DOM, so after this call the form no longer
		// carries it.
		vRules = getWebRule( vFormRules );
		if ( vRules != null ) addRule( aFormCode, RULE_FORM, TYPE_PRE, vRules, vRoot );
		
		// seleziona tutti sezioni
		vSecList = vRoot.selectNodes("Oggetto/Oggetto"); 
		for ( int i=0; i < vSecList.size(); i++ ) {
			   
			Element vSec = (Element) vSecList.get(i);
			
			// regole del nodo pre o pos
			vRules = getPreRules( vSec );
			if ( vRules != null ) addRule( aFormCode, RULE_SECTION, TYPE_PRE, vRules, vSec );
			
			// seleziona tutti oggetti domanda
			List vDomList = vSec.elements( "Oggetto" );
			for ( int j=0; j < vDomList.size(); j++ ) {
			   
				Element vDom = (Element) vDomList.get(j);
				// se e' una domanda di C.di G. esegue il parsing sulla seconda
				// gerarchia ( sul typeobj oggetto della sezione noi sottodomande )
				// tramite il parametro CFD_CFG 
				if ( StringUtility.equals(vDom.attributeValue("Parametro"), "CFD_CFG" ) ) {

					// seleziona tutti oggetti sottodomande
					List vSubDomList = vDom.elements( "Oggetto" );
					for ( int k=0; k < vSubDomList.size(); k++ ) {
					   
						Element vSubDom = (Element) vSubDomList.get(k);

						// regole del nodo pre o pos
						vRules = getPreRules( vSubDom );
						if ( vRules != null ) addRule( aFormCode, RULE_QUESTION_CFG, TYPE_PRE, vRules, vSubDom );
						
						vRules = getPosRules( vSubDom );
						if ( vRules != null ) addRule( aFormCode, RULE_QUESTION_CFG, TYPE_POS, vRules, vSubDom );

					}   
					
				}
				else {
				
					// regole del nodo pre o pos
					vRules = getPreRules( vDom );
					if ( vRules != null ) addRule( aFormCode, RULE_QUESTION, TYPE_PRE, vRules, vDom );
					
					vRules = getPosRules( vDom );
					if ( vRules != null ) addRule( aFormCode, RULE_QUESTION, TYPE_POS, vRules, vDom );
				
				}
			}
			
			// regole del nodo pos della sezione
			vRules = getPosRules( vSec );
			if ( vRules != null ) addRule( aFormCode, RULE_SECTION, TYPE_POS, vRules, vSec );
		}
		
		// regole del nodo pos della form
		vFormRules = null;
		try {
			vFormRules = vRoot.element("Regole").element("POS");	
		}
		catch ( Exception e ){
			vFormRules = null;
		}

		vRules = getWebRule( vFormRules );
		if ( vRules != null ) addRule( aFormCode, RULE_FORM, TYPE_POS, vRules, vRoot );

	 
	}
	
	
	/**
	 * @param asElem sezione di cui cercare le regole
	 * @return CfWebRule eseguito il parsing
	 */
	CfWebRule getPreRules( Element asElem ) {
		Element vRules = null;
		// A missing Regole node makes the chained call throw; the catch maps any such failure to
		// null, meaning no rule.
		try {
			vRules = asElem.element("Regole").element("PRE");
		}
		catch ( Exception exc ){
			vRules = null;
		}
		return getWebRule( vRules );
	}
	
	
	/**
	 * @param asElem sezione di cui cercare le regole
	 * @return CfWebRule pos ritorna la regola pos di questo oggetto
	 * eseguito il parsing
	 */
	CfWebRule getPosRules( Element asElem ) {
		Element vRules = null;
		// Same null handling as getPreRules, for the POS node.
		try {
			vRules = asElem.element("Regole").element("POS");
		}
		catch ( Exception e ){
			vRules = null;
		}
		return getWebRule( vRules );
	}

	
	/**
	 * @param aRuleElem nodo xml contenente il testo della regola
	 * @return CfWebRule la regola eseguito il parsing, null se vuota
	 */
	CfWebRule getWebRule( Element aRuleElem ) {

		CfWebRule vWebRule = null;
		
		// The node is detached even when its text is empty, so every PRE/POS node that is read is
		// removed from the DOM.
		if ( aRuleElem != null ) {
			String vRuleText = aRuleElem.getText();
			if ( StringUtility.isNotEmpty( vRuleText ) ) {				
				vWebRule = new CfWebRule( vRuleText );
			}
			// stacca questo elemento dal DOM dopo il parsing
			aRuleElem.detach();
		}
		
		// A rule whose parse yields no rows counts as absent, so no key is stored for it and the
		// object gets no HPRE/HPOS marker.
		if ( vWebRule != null && vWebRule.getRowsCount()== 0 ) vWebRule = null;
		return vWebRule;
	}

	
	/**
     * aggiunge una regola alla hastable di regole
     * dato un oggetto form,sezione o domanda.
     * Calcola il codice hash dell'oggetto, lo memorizza come attributo
     * dell'oggetto e lo utilizza come chiave della regola nella hashtable
	 * @param aOggType tipo oggetto ( form, sezione, domanda )
	 * @param aRuleType tipo regola ( nodo PRE, nodo POS )
	 * @param aWebRule regola che vogliamo memorizzare
	 * @param aOgg oggetto xml associato alla regola
	 */
	void addRule( String aFormCode, int aOggType, int aRuleType, CfWebRule aWebRule, Element aOgg ) {

		StringBuffer vHashCode = new StringBuffer();

		vHashCode.append("FC_"); 
		vHashCode.append( aFormCode); 
		vHashCode.append('_');
		
		// Key layout: FC_<form>_<kind>_<PRE|POS>_<codes>; with form F1, section S2 and question
		// Q3, a question PRE rule gets FC_F1_DN_PRE_S2_Q3.
		switch (aOggType){
			case RULE_FORM:
				vHashCode.append( "FO_" );
				vHashCode.append( (aRuleType==TYPE_PRE ? "PRE_" : "POS_" ) );
				break;
				
			case RULE_SECTION:
				vHashCode.append( "SE_" );
				vHashCode.append( (aRuleType==TYPE_PRE ? "PRE_" : "POS_" ) );
				// A missing Codice is appended as the text "null", so two sections without a code
				// share one key and the later rule replaces the earlier.
				vHashCode.append( aOgg.attributeValue("Codice" ) );
				break;
				
			case RULE_QUESTION:
				vHashCode.append( "DN_" );
				vHashCode.append( (aRuleType==TYPE_PRE ? "PRE_" : "POS_" ) );
				// The direct parent of a question is its section, so its code keeps question keys
				// unique across sections.
				Element vParent = aOgg.getParent();
				vHashCode.append( vParent.attributeValue("Codice" ) );
				vHashCode.append('_');
				vHashCode.append( aOgg.attributeValue("Codice" ) );
				break;
			case RULE_QUESTION_CFG:
				vHashCode.append( "DC_" );
				vHashCode.append( (aRuleType==TYPE_PRE ? "PRE_" : "POS_" ) );
				// A sub-question sits under its CFD_CFG question, so going up two levels reaches
				// the section; both this method and getRule_______________ rely on that nesting.
				vParent = aOgg.getParent().getParent(); // l'oggetto padre e' la sezione
				vHashCode.append( vParent.attributeValue("Codice" ) );
				vHashCode.append('_');
				vHashCode.append( aOgg.attributeValue("Codice" ) );
				break;
		}
		
		// elemento xml associato al codice hash
		aOgg.addAttribute( (aRuleType==TYPE_PRE ? "HPRE" : "HPOS" ), vHashCode.toString() );
		aOgg.addAttribute( (aRuleType==TYPE_PRE ? "Pre" : "Pos" ), "1" );

		// aggiunge a iRules la regola con il relativo codice hash 
		iRules.put( vHashCode.toString(), aWebRule );
		
	}

	/**
     * ritonra una regola dalla hastable di regole
     * dato un oggetto form,sezione o domanda.
     * Estrae dall'oggetto il codice hash associatoli al momento della
     * creazione ( vedi addRule ) e lo utilizza per estrarre
     * la regola associata dalla hashable
	 * @param aOgg oggetto xml associato alla regola
	 * @param aRuleType tipo regola ( nodo PRE, nodo POS )
	 * @return CfWebRule la regola che richiediamo
	 */
	public CfWebRule getRule( Element aOgg, int aRuleType ) {

		CfWebRule vRule = null;
		
		try {
 		  // An element with no HPRE/HPOS attribute gives a null key, which Hashtable.get rejects
 		  // with an exception; the catch turns that into null.
 		  vRule = (CfWebRule) iRules.get( aOgg.attributeValue(
		                                  (aRuleType==TYPE_PRE ? "HPRE" : "HPOS" ) ));
		}
		catch (Exception e){
			vRule = null;
		}
 		
		return vRule;
	}
	
	/**
     * ritonra una regola pre dalla hastable di regole
     * dato un oggetto form,sezione o domanda.
     * Estrae dall'oggetto il codice hash associatoli al momento della
     * creazione ( vedi addRule ) e lo utilizza per estrarre
     * la regola associata dalla hashable
	 * @param aOgg oggetto xml associato alla regola
	 * @return CfWebRule la regola che richiediamo
	 */
	public CfWebRule getPreRule( Element aOgg ){
		return getRule( aOgg, TYPE_PRE );
	}
	
	/**
     * ritonra una regola pos dalla hastable di regole
     * dato un oggetto form,sezione o domanda.
     * Estrae dall'oggetto il codice hash associatoli al momento della
     * creazione ( vedi addRule ) e lo utilizza per estrarre
     * la regola associata dalla hashable
	 * @param aOgg oggetto xml associato alla regola
	 * @return CfWebRule la regola che richiediamo
	 */
	public CfWebRule getPosRule( Element aOgg ){
		return getRule( aOgg, TYPE_POS );
	}

 
	/**
     * ritonra una regola dalla hastable di regole
     * dato un oggetto form,sezione o domanda.
     * Utilizzato il codice unico 
	 * @param aFormCode
	 * @param aOggType tipo oggetto ( form, sezione, domanda )
	 * @param aRuleType tipo regola ( nodo PRE, nodo POS )
	 * @param aOgg oggetto di cui vogliamo la regola
	 * @return la regola richiesta, null se non presente
	 */
	public CfWebRule getRule_______________( String aFormCode, int aOggType, int aRuleType, Element aOgg ) {
 
		CfWebRule vRule = null;
		StringBuffer vHashCode = new StringBuffer();

		vHashCode.append("FC_") ;
		vHashCode.append( aFormCode ) ;
		vHashCode.append('_');

		// This must build exactly the same key as addRule, or lookups will miss; any change to the
		// key format must be made in both places.
		switch (aOggType){
			case RULE_FORM:
				vHashCode.append( "FO_" );
				vHashCode.append( (aRuleType==TYPE_PRE ? "PRE_" : "POS_" ) );
				break;
				
			case RULE_SECTION:
				vHashCode.append( "SE_" );
				vHashCode.append( (aRuleType==TYPE_PRE ? "PRE_" : "POS_" ) );
				vHashCode.append( aOgg.attributeValue("Codice" ) );
				break;
				
			case RULE_QUESTION:
				vHashCode.append( "DN_" );
				vHashCode.append( (aRuleType==TYPE_PRE ? "PRE_" : "POS_" ) );
				Element vParent = aOgg.getParent();
				vHashCode.append( vParent.attributeValue("Codice" ) );
				vHashCode.append("_");
				vHashCode.append( aOgg.attributeValue("Codice" ) );
				break;
				
			case RULE_QUESTION_CFG:
				vHashCode.append( "DC_" );
				vHashCode.append( (aRuleType==TYPE_PRE ? "PRE_" : "POS_" ) );
				vParent = aOgg.getParent().getParent(); // l'oggetto padre e' la sezione
				vHashCode.append( vParent.attributeValue("Codice" ) );
				vHashCode.append("_");
				vHashCode.append( aOgg.attributeValue("Codice" ) );
				break;
		}
		
		try {
			// A null aFormCode or a missing Codice still yields a string key, so a miss simply
			// returns null.
			vRule = (CfWebRule) iRules.get( vHashCode.toString() );
		}
		catch (Exception ex){
			vRule = null;
		}

		return vRule;
		
	}

	public Enumeration getAllRules( ) {
		return iRules.elements();
	}
	 
	public boolean hasRules(){
		// The null check keeps this safe to call even if iRules was never created.
		return (iRules != null && !iRules.isEmpty() );
	}
	
}
