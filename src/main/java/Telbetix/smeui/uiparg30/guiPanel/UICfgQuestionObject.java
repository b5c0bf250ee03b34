/*
 * Turns an XML node whose child Oggetto elements each describe a column into a table-like
 * configured question, with one UIQuestionObject per child other than those whose Parametro is
 * CFD_VAL. Slot 0 of the answerable list may be a sub-section that only carries text, so most
 * index-based methods shift by one when iFirstQuestionIsSubSection is set. Row operations such as
 * duplicate, switch, move and cut are forwarded to every real column in turn, which keeps the
 * columns' rows aligned. Rows are exported as flat Risposta XML, grouped XML or a web string of
 * CFG_PREFIX_-qualified codes. They are read back through setCfgResponseValues and
 * setCfgResponseValuesWebVersion, which look answers up by those same prefixed codes. After
 * changes, eseguiRegole_InduzioneDinamica_ControlloDaPgm runs rules, dynamic values and the form
 * control program, while getXmlForm builds a standalone form once and reuses it.
 */
package Telbetix.smeui.uiparg30.guiPanel;

import Telbetix.djava.cfwebexec.CfWebRuntimeException;
import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.HashVector;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.NumberUtils;
import Telbetix.smec_s.utility.TelbeTixObjectCheck;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uiparg30.UIG30Utility;
import Telbetix.smeui.uiparg30.UILoocUpRuntime;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

public class UICfgQuestionObject extends UIQuestionObject {
	// lista di questionoj
	private HashVector iQuestionObjectList  = new HashVector(0,1);
	/**
	 * Every sub-question keyed by Codice, including those for which isOnlyTextQuestion() is true.
	 * getXmlForm and isChild walk this list, while iQuestionObjectList keeps only the answerable
	 * ones and backs every index-based method.
	 */
	private HashVector iAllQuestObjectList  = new HashVector(0,1);
	/**
	 * Entry 0 of iQuestionObjectList, cached by the constructor; it supplies the question text
	 * when this object has none of its own.
	 */
	private UIQuestionObject iFirstQuestion = null;
	/**
	 * True when entry 0 is a sub-section, so the real answer columns start at index 1 of
	 * iQuestionObjectList.
	 */
	private boolean iFirstQuestionIsSubSection = false;
	/**
	 * Form document built on the first getXmlForm call and reused on later calls.
	 */
	private Document iXmlSectionForm = null;
	/**
	 * Set by the constructor from the image type of the first real column; getTableColVisible adds
	 * one column for it.
	 */
	boolean isFirstQuestionWithImage = false;

    /**
     * Costruttore
     * @param aXML Elemento XML con la nuova struttura
     */
     
    public UICfgQuestionObject (Element aXML){
        // Delegates with no runtime, index -1 and an empty question prefix.
        this(aXML, null, -1, "");
    }    
    
    /**
     * Costruttore
     * @param aXML Elemento XML con la nuova struttura
     */
    public UICfgQuestionObject (Element aXML,  
                                UILoocUpRuntime aRuntime, 
                                int aQuestionIndex, 
                                String aQuestionPrefix) {
        super(aXML, aRuntime, aQuestionIndex, aQuestionPrefix);
        // Assigned after super() returns, so the flag holds whatever the superclass constructor
        // left in it.
        this.iIsConfigured = true;

        // recupero lista delle Subquestion
        StringBuffer vXPath = new StringBuffer("Oggetto[@Parametro!='CFD_VAL']");        
        
        // Under XPath 1.0 an Oggetto without a Parametro attribute fails the != test, so only
        // children whose Parametro exists and differs from CFD_VAL are taken, in document order.
        List vSubQstList = this.iXML.selectNodes(vXPath.toString());
        boolean vIsMultipla = true;
        for (int i = 0; i < vSubQstList.size(); i++) {
            Element vSubQst = (Element)vSubQstList.get(i);

            // For the first selected child only: its Proprieta becomes iXMLProprieta, which
            // getProprieta reads. Unless its TACFDD is 01, it also gets TACFDA=1, set before its
            // UIQuestionObject is built.
            if (i == 0) {
                 iXMLProprieta = vSubQst.element("Proprieta");
                 if (StringUtility.equals("01", iXMLProprieta.attributeValue("TACFDD"))){
                     vIsMultipla = false;
                 }
                 if (vIsMultipla) vSubQst.element("Proprieta").addAttribute("TACFDA","1");
            }

            // Each sub-question gets its position i in the selected list as its index and shares
            // this object's runtime and prefix.
            UIQuestionObject vSubQstObj = new UIQuestionObject(vSubQst, iRuntime, i, aQuestionPrefix);
            vSubQstObj.setIsSubQuestion(true);
            // Text-only sub-questions go only into the full list, so a position in
            // iQuestionObjectList can differ from the same question's position in
            // iAllQuestObjectList and from i.
            this.iAllQuestObjectList.put(vSubQst.attributeValue("Codice"), vSubQstObj);
            if (!vSubQstObj.isOnlyTextQuestion()) {
                this.iQuestionObjectList.put(vSubQst.attributeValue("Codice"), vSubQstObj);
            }                
        }
        // Caches the first column and its sub-section flag; the rest of the class uses the flag to
        // skip slot 0.
        this.iFirstQuestion = (UIQuestionObject) this.iQuestionObjectList.elementAt(0);
        this.iFirstQuestionIsSubSection = this.iFirstQuestion.isSubSection();
    
        char vImageType = ' ';
        // The image type comes from the first real column: entry 0, or entry 1 when entry 0 is a
        // sub-section. A blank character means no image.
        if (!this.iFirstQuestionIsSubSection){
        	vImageType =this.iFirstQuestion.getImageType();
        }
        else {
        	vImageType = ((UIQuestionObject)this.iQuestionObjectList.elementAt(1)).getImageType();
        }
        this.isFirstQuestionWithImage = vImageType != ' ';
        
    }

    public String getQuestionText() {
        String vQuestionText = null;
        // When this object is itself a sub-section its own text wins, and the first sub-question's
        // text is only the fallback for an empty one. Otherwise the text always comes from the
        // first sub-question.
        if ( this.isSubSection()){
        	vQuestionText = super.getQuestionText();
            if (StringUtility.isEmptyString(vQuestionText)) {
        		vQuestionText = this.iFirstQuestion.getQuestionText();
        	}
        }
        else {
        	vQuestionText = this.iFirstQuestion.getQuestionText();
        }
        return vQuestionText; 


    }

    public int countValues() {
        // Always -1, whatever the sub-questions hold.
        return -1;
    }
    
    public String getRuleInfo(){
        String vRuleInfo="_NORUL";
        Element vBaseElement = null;
        // Reads the Pre and Pos flags from the first real column's XML, which is entry 1 when
        // entry 0 is a sub-section. Both equal to 1 give _PRE_POS, only Pre gives _PRE, only Pos
        // gives _POS, and anything else keeps _NORUL. For example, Pre=1 and Pos=0 returns _PRE.
        if (!this.iFirstQuestionIsSubSection) {
        	vBaseElement = this.iFirstQuestion.getXmlQuestion();
        }
        else {
        	vBaseElement = ((UIQuestionObject)this.iQuestionObjectList.elementAt(1)).getXmlQuestion();
        }
        String vPre = vBaseElement.attributeValue("Pre");
        String vPos = vBaseElement.attributeValue("Pos");
        if ("1".equals(vPre) && "1".equals(vPos))
            vRuleInfo="_PRE_POS";
        else if ("1".equals(vPre)) 
            vRuleInfo="_PRE";
        else if ("1".equals(vPos))
            vRuleInfo="_POS";
        return vRuleInfo;
    }

    public HashVector getSubQuestions(){
        // Returns the field itself, so changes made by a caller affect every index-based method
        // here.
        return this.iQuestionObjectList;
    }

    public HashVector getAllSubQuestions(){
        // Returns the field itself, text-only questions included.
        return this.iAllQuestObjectList;
    }

    public int getNumResponses(){
        int vNumResponses = 0;
        boolean vIsMultipla = this.isMultipla();
        // When isMultipla() is false, the count comes from the first sub-question, in list order
        // starting at entry 0, that reports more than zero answers. If none does, the count is 0.
        if (!vIsMultipla){
            for (int i = 0; i < this.iQuestionObjectList.size() ; i++) {
               UIQuestionObject vQObj = (UIQuestionObject) this.iQuestionObjectList.elementAt(i);
               int vCurrNumResp = vQObj.getNumResponses();
                if (vCurrNumResp > 0) {
                    vNumResponses = vCurrNumResp;
                    break;
                }
            }
        } else {
            // When isMultipla() is true, the count is the size of entry 1's response list, whether
            // or not entry 0 is a sub-section. Any exception while fetching or counting yields 0.
            try {
                UIQuestionObject vQObj = (UIQuestionObject) this.iQuestionObjectList.elementAt(1);
                vNumResponses = vQObj.getResponsesList().size();
            }
            catch (Exception ex){
                vNumResponses = 0;
            }
        }
        return vNumResponses;
    }

    /**
     * Metodo che restituisce la lista delle risposte del mastercode
     * @return List
     */
    public List<Element> getResponsesList() {
        StringBuffer vXPath = new StringBuffer();
        List vRespList = null;
        // When isMultipla() is true, each Risposta of the master sub-question is emptied and
        // refilled with a clone of the same-position Risposta from every later Oggetto child. The
        // master's elements are therefore changed in place and then returned. Example: a master
        // with 2 rows and 3 later children ends with its row 2 holding clones of Risposta[2] from
        // each of the 3.
        if (this.isMultipla()) {
            // ricostruisce le risposte del master con quelle delle sottodomande
            Element vMasterDom = this.getMasterDom(); 
            vRespList = vMasterDom.selectNodes("Risposte/Risposta");

            // position()>1 counts all Oggetto children and has no Parametro filter, so CFD_VAL
            // children after the first are included too.
            List vSubDomList = this.iXML.selectNodes("Oggetto[position()>1]");
            
            for (int vRespIndex = 0; vRespIndex < vRespList.size(); vRespIndex++) {
                Element vMasterResp = (Element) vRespList.get(vRespIndex);
                vMasterResp.content().clear();
                
                for (int vIndexSubDom = 0; vIndexSubDom < vSubDomList.size(); vIndexSubDom++) {
                    Element vSubDom = (Element) vSubDomList.get(vIndexSubDom);
                    // XPath positions are 1-based, hence 1+vRespIndex.
                    vXPath = new StringBuffer("Risposte/Risposta[position()=").append((1+vRespIndex)).append("]");
                    Element vSubResp = (Element) vSubDom.selectSingleNode(vXPath.toString());
                    vMasterResp.content().add((Element)vSubResp.clone());
                }
            }
        } else { 
            // Otherwise every Risposta of every grandchild Oggetto is returned in document order,
            // with nothing rebuilt.
            vXPath.append("Oggetto/Oggetto/Risposte/Risposta"); 
            vRespList = this.iXML.selectNodes(vXPath.toString());
            // Logging only; the list is returned exactly as selected.
            if (MainApplication.DEBUG) {
	            if (vRespList.isEmpty()){
	                LogManager.info(UILoocUpRuntime.LOG_CODE, "UiCfgQuestionObject.getResponsesList() is EMPTY domanda="+this.getQuestionCode()+"Xml Domanda="+this.iXML.asXML());
	            }
	            else LogManager.info(UILoocUpRuntime.LOG_CODE, "UiCfgQuestionObject.getResponsesList() num risp="+vRespList.size()+" domanda="+this.getQuestionCode());
            }
        }     
        return vRespList; 
    }

    /**
     * Metodo che restituisce una Document rappresentante la risposta aIndex
     * @param aIndex
     * @param aNumberInAS400Format indica che i numeri DEVONO essere in formato AS400
     * @return Document
     */

    public Document getResponseRowAsDocument(int aIndex, boolean aNumberInAS400Format) {
        // The row is always written with CFG_PREFIX_ on the Dom codes before
        // UIG30Utility.buildResponseRIS turns it into a document.
        return UIG30Utility.buildResponseRIS(getResponseRowAsStringBuffer(aIndex, true, aNumberInAS400Format));
    }
    
    /**
     * Metodo che restituisce una StringBuffer contentente la risposta aIndex (foramtata in xml <Risposta ... />)
     * @param aIndex
     * @param aWhithPrefix indica se deve mettere il prefisso al codice della domanda
     * @param aNumberInAS400Format indica che i numeri DEVONO essere in formato AS400
     * @return StringBuffer
     */
    

    private StringBuffer getResponseRowAsStringBuffer (int aIndex, boolean aWhithPrefix, boolean aNumberInAS400Format) {
        StringBuffer vXmlRisposte = new StringBuffer();
        boolean vIsMultipla = this.isMultipla();
        int i = 0;
        // Builds one self-closing Risposta element per real column, concatenated with no enclosing
        // root; starting at 1 skips the sub-section slot.
        if (this.iFirstQuestionIsSubSection) {
            i = 1;
        }        
        for (; i < this.iQuestionObjectList.size(); i++) {
            // When isMultipla() is false, any requested index is replaced by 0.
            if (!vIsMultipla)
                aIndex = 0;

            UIQuestionObject vQObj =  (UIQuestionObject) this.iQuestionObjectList.elementAt(i);
            vXmlRisposte.append("<Risposta Sec=\"");
            vXmlRisposte.append(UIXmlUtilities.encodeString(vQObj.getXmlSection().attributeValue("Codice")));
            vXmlRisposte.append("\"  Dom=\"");
            if (aWhithPrefix){
                vXmlRisposte.append("CFG_PREFIX_");         
            }    
            vXmlRisposte.append(UIXmlUtilities.encodeString(vQObj.getQuestionCode()));
            vXmlRisposte.append("\" Ris=\"");
    
            vXmlRisposte.append(UIXmlUtilities.encodeString(vQObj.getResponseAt(aIndex,aNumberInAS400Format)));
            // Flg is written only for entry 0, and that entry is reached only when it is not a
            // sub-section. Example for columns A and B with the prefix on: <Risposta Sec="S"
            // Dom="CFG_PREFIX_A" Ris="a" Flg="f"/><Risposta Sec="S"  Dom="CFG_PREFIX_B" Ris="b"/>.
            if (i == 0) {
                vXmlRisposte.append("\" Flg=\"");
                vXmlRisposte.append(vQObj.getResponseFlgAt(aIndex));
            }
            vXmlRisposte.append("\"/>");
        }
        return vXmlRisposte;
    }

    /**
     * Metodo che restituisce una StringBuffer contentente tutte le risposte (foramtata in xml <Rissposte ... />)
     * Il formato dell'xml sito è definito da aXmlRespType
     * @param aXmlRespType 0 o 10: <Risposte><Risposta>...</Risposta>...</Risposte>, 5: risposte raggruppate per codice domanda
     * @param aNumberInAS400Format indica che i numeri DEVONO essere in formato AS400
     * @return StringBuffer
     */
    public StringBuffer getAllResponse(int aXmlRespType, boolean aNumberInAS400Format) {
        StringBuffer vXmlRisposte = new StringBuffer();
        boolean vIsMultipla = this.isMultipla();
        int vRespIndex;
        
        UIQuestionObject vQObj = null;
        String vBaseQstCode = null;
        boolean vGroupCfgResponse = true;
        
        // Opening part: types 0 and 10 open a Risposte wrapper. Type 5 computes the base code from
        // entry 0 and opens a wrapper named after this node's Codice, unless that Codice equals
        // the base code. Other types write no wrapper.
        switch (aXmlRespType) {
            case 0 :
            case 10 :
                vXmlRisposte.append("<Risposte>");
                break;
                
            case 5 :
                vQObj = (UIQuestionObject) this.iQuestionObjectList.elementAt(0);
                vBaseQstCode = UIXmlUtilities.encodeString(vQObj.getQuestionCode());
                if (this.iXML.attributeValue("Codice", "").equals(vBaseQstCode)){
                    vGroupCfgResponse = false;
                }

                
                if (vGroupCfgResponse){
                    vXmlRisposte.append("<"+this.iXML.attributeValue("Codice")+">");
                }
                
                break;

            default:
                break;
        }
        // With the flag forced to true, the break at the end of the loop never fires. Every row up
        // to getNumResponses() is written whatever isMultipla() returns, and that count is re-read
        // on each pass.
        vIsMultipla = true;
    
        for (vRespIndex = 0; vRespIndex < this.getNumResponses(); vRespIndex++) {
                switch (aXmlRespType) {
                case 0 :
                case 10 :
                    vXmlRisposte.append(getResponseRowAsStringBuffer(vRespIndex, false, aNumberInAS400Format));
                    break;
                // A type 5 row is an element named after the base code, with one attribute per
                // column from entry 1 on. The base answer becomes the element's text, or the
                // element is self-closing when entry 0 is a sub-section. Example with base X and
                // columns B and C: <X B="b" C="c">x</X>.
                case 5 :

                    vXmlRisposte.append('<');
                    vXmlRisposte.append(vBaseQstCode);
                    vXmlRisposte.append(' ');
                    String vRisBaseQst = null; 
                    if (!this.isFirstQuestionSubSection()) {
                        vRisBaseQst = UIXmlUtilities.encodeString(((UIQuestionObject) this.iQuestionObjectList.elementAt(0)).getResponseAt(vRespIndex, aNumberInAS400Format));
                    }
                    for (int i = 1; i < this.iQuestionObjectList.size(); i++) {
                        vQObj = (UIQuestionObject) this.iQuestionObjectList.elementAt(i);
                        vXmlRisposte.append(UIXmlUtilities.encodeString(vQObj.getQuestionCode()));
                        vXmlRisposte.append("=\"");
                        vXmlRisposte.append(UIXmlUtilities.encodeString(vQObj.getResponseAt(vRespIndex, aNumberInAS400Format)));
                        vXmlRisposte.append('"');
                        if ((i + 1) < this.iQuestionObjectList.size()) {
                            vXmlRisposte.append(' ');
                        }
                    }
                    if (this.isFirstQuestionSubSection()) {
                        vXmlRisposte.append("/>");
                    } else {
                        vXmlRisposte.append('>');
                        vXmlRisposte.append(vRisBaseQst);
                        vXmlRisposte.append("</");
                        vXmlRisposte.append(vBaseQstCode);
                        vXmlRisposte.append('>');
                    }
                    
                    break;
                default:
                    // Unknown types add this text once per row, with no wrapper.
                    vXmlRisposte.append(" non implementato");
                    break;
                }

            if (!vIsMultipla)
                break;
        }

                
        // Closes the wrapper opened before the loop, under the same conditions.
        switch (aXmlRespType) {
        case 0 :
        case 10 :
            vXmlRisposte.append("</Risposte>");
            break;
        case 5 :
            if (vGroupCfgResponse){
                vXmlRisposte.append("</"+this.iXML.attributeValue("Codice")+">");
            }
            break;
        default:
            break;
        }
            
        return vXmlRisposte; 
    }
    

    /**
     * Restituisce la lista degli elementi XML delle sottodomande (esclusi i CFD_VAL
     * e la prima se è una sottosezione)
     * @return List 
     */
     
     public List getXMLSubQuestions() {
         // position()>1 counts every Oggetto child, so with a leading sub-section the condition
         // drops the first Oggetto child whether or not it is CFD_VAL.
         StringBuffer vXPath = new StringBuffer("Oggetto[@Parametro!='CFD_VAL'");        
         
         if (this.iFirstQuestionIsSubSection) {
            vXPath.append(" and position()>1");
         }
         vXPath.append("]");
         return  this.iXML.selectNodes(vXPath.toString());         
    }

    public String getQuestionCode() {
        // Uses this node's own Codice, falling back to the Codice of the first non-CFD_VAL Oggetto
        // child when it is empty.
        String vCodice = this.iXML.attributeValue("Codice");
        			if (StringUtility.isEmptyString(vCodice)) {
					Element vDom= (Element) this.iXML.selectSingleNode("Oggetto[@Parametro!='CFD_VAL']");
				vCodice = vDom.attributeValue("Codice");
			}
        
        	return vCodice;
    }
    
    
    /**
     * restituisce il nome della domanda
     * @param aNum : numero della domanda
     * @return String
     */
    public String getDomName(int aNum) {
    	String vDomName = "";
		try {
		// aNum counts real columns from 1. Without a sub-section it is lowered by one; with one,
		// slot 0 is the sub-section, so aNum is already the index. Example: aNum 1 maps to entry
		// 0, or to entry 1 after a sub-section. Any exception is logged and gives an empty name.
		if (!this.iFirstQuestionIsSubSection) {
	       		aNum--;
	       	}
			vDomName = ((UIQuestionObject)this.iQuestionObjectList.elementAt(aNum)).getQuestionText(); 
		} catch (Exception ex) {
			LogManager.info(UILoocUpRuntime.LOG_CODE, "Numero domanda richiesto="+aNum);
			LogManager.error(LogManager.LOGGER.G30, ex);
			vDomName ="";
		}
        return vDomName;
    }
    
    
    /**
     * restituisce il codice della domanda
     * @param aNum : numero della domanda
     * @return String
     */
    public String getDomCode(int aNum) {
               try {
               	// Uses the same 1-based mapping as getDomName; any exception gives an empty code,
               	// without logging.
               	if (!this.iFirstQuestionIsSubSection) {
               		aNum--;
               	}
               	return ((UIQuestionObject)this.iQuestionObjectList.elementAt(aNum)).getQuestionCode(); 
               } catch (Exception e) {
               	return "";
    }
    	}

    /**
     * recupera la nota relativa all'elemento
     * @return String
     */    
    
    public String getNota() {
        String vNota="" ;
        
        try {
            // Reads only the Nota of the first Oggetto child. A missing child or Nota, or any
            // exception, yields an empty string.
            Element vElemNota = this.iXML.element("Oggetto").element("Nota");
            if (vElemNota != null){
                vNota = (String) vElemNota.getData(); 
            }

        } catch (Exception exc) {vNota = "";}

        return  vNota; 
    }

 
       
    /**
    * recupera il numero di domande contenute in un oggetto P
    * @return int 
    * */
 

 
    public int getNumDom(){
        
           	 	 // Counts answerable columns, leaving out the sub-section slot.
           	 	 int vNumDom = this.iQuestionObjectList.size();
        	if (this.iFirstQuestionIsSubSection) {
        		vNumDom--;
        	}
        		
    	return vNumDom;
    }

    public void duplicateResponse(int aIndex){
        // Duplicates row aIndex in every real column, then reruns rules and dynamic values with
        // the form panel refresh forced.
        int vStart = 0;
        if (this.iFirstQuestionIsSubSection) {
        	vStart = 1;
        }
   
        for (int i = vStart; i < this.iQuestionObjectList.size() ; i++) {
            UIQuestionObject vSubQuestion =  (UIQuestionObject) this.iQuestionObjectList.elementAt(i);
            vSubQuestion.duplicateResponse(aIndex);
        }
        
        this.eseguiRegole_InduzioneDinamica_ControlloDaPgm(true);
    }

    public void switchResponse(int aPos1, int aPos2){
        // Swaps the two rows in every real column; unlike duplicateResponse, no rules are run.
        int vStart = 0;
        if (this.iFirstQuestionIsSubSection) {
            vStart = 1;
        }
   
        for (int i = vStart; i < this.iQuestionObjectList.size() ; i++) {
            UIQuestionObject vSubQuestion =  (UIQuestionObject) this.iQuestionObjectList.elementAt(i);
            vSubQuestion.switchResponse(aPos1, aPos2);
        }
    }

    public void moveResponse(int aPos1, int aPos2){
        // Forwards the same move to every real column so the columns stay aligned; no rules are
        // run.
        int vStart = 0;
        if (this.iFirstQuestionIsSubSection) {
            vStart = 1;
        }
   
        for (int i = vStart; i < this.iQuestionObjectList.size() ; i++) {
            UIQuestionObject vSubQuestion =  (UIQuestionObject) this.iQuestionObjectList.elementAt(i);
            vSubQuestion.moveResponse(aPos1, aPos2);
        }
    }
    
    public void cutResponse(int aIndex) {
      
        // Removes row aIndex from every real column; no rules are run.
        int vStart = 0;
        if (this.iFirstQuestionIsSubSection) {
            vStart = 1;
        }
        
        for (int i = vStart; i < this.iQuestionObjectList.size() ; i++) {
            UIQuestionObject vSubQuestion =  (UIQuestionObject) this.iQuestionObjectList.elementAt(i);
            vSubQuestion.cutResponse(aIndex);
        }
    }    
    
    /**
     * restituisce il primo elemento della lista di sub question che ci aspettiamo sia la pseudo master 
     * @return Element
     */
    public Element getMasterDom() {
        // position()=1 counts every Oggetto child, so this finds the first Oggetto child only when
        // it is not CFD_VAL, and returns null otherwise.
        String vXPath = "Oggetto[@Parametro!='CFD_VAL' and position()=1]";
        return (Element) this.iXML.selectSingleNode(vXPath);
    }
    
        
    /**
     * restituisce la stringa per la comunicazione con la versione web
     * @return String
     */
    public String getResponseForWeb() {
    	// Builds the string that setCfgResponseValuesWebVersion parses: each row holds CODE(value)
    	// pairs separated by spaces. CFG_PREFIX_ is added unless already present, and ';' follows
    	// each row only when there are two or more rows. Example for rows 1/2 and 3/4 on columns A
    	// and B: CFG_PREFIX_A(1) CFG_PREFIX_B(2) ;CFG_PREFIX_A(3) CFG_PREFIX_B(4) ;. No rows give
    	// an empty string.
    	int vNumResponses = this.getNumResponses();
		if (vNumResponses <= 0) {
		    return "";
		}
        StringBuffer vResponseForWeb = new StringBuffer();
        this.isMultipla();
        
        for (int vIndex = 0; vIndex < vNumResponses; vIndex++) {
            
            for (int i = this.iFirstQuestionIsSubSection ? 1 : 0; i < this.iQuestionObjectList.size(); i++) {
                UIQuestionObject vQObj = (UIQuestionObject) this.iQuestionObjectList.elementAt(i);
                String vQstCode = vQObj.getQuestionCode();
                if (!vQstCode.startsWith("CFG_PREFIX_")) {
                    vResponseForWeb.append("CFG_PREFIX_");
                }
                // Values are written as getResponseAt returns them with the AS400 format off, with
                // no escaping of parentheses or semicolons.
                vResponseForWeb.append(vQstCode).append("(").append(vQObj.getResponseAt(vIndex, false)).append(") ");
            }

            if (vNumResponses > 1) {
                vResponseForWeb.append(';');
            }
        }
        return vResponseForWeb.toString();
    }
    
    /**
     * Resituisce il valore della risposta decodificato: solitamente usato per le liste singole dove la decodifica vine fatta con il codice
     * @param aRespNum
     * @param aQuestionNum
     * @return String
     */
    public String getResponseDecAt(int aRespNum, int aQuestionNum){
        // Passes type 1 to the sub-question's getResponseAt.
        return getResponseAt(aRespNum, aQuestionNum, 1);
    }

    /**
     * Resituisce il valore della risposta nel formato indicato da aType
     * @param aRespNum
     * @param aQuestionNum
     * @param aType
     * @return String
     */

    public String getResponseAt(int aRespNum, int aQuestionNum, int aType) {
        // aQuestionNum counts real columns from 0, unlike getDomName, which counts from 1. So 0
        // maps to entry 0, or to entry 1 when entry 0 is a sub-section.
        int vQuestionNum = aQuestionNum;
        if (this.iFirstQuestionIsSubSection) {
            // Se la prima domanda è una SubSection, ho il valore del padre nella prima posizione della Vector
            vQuestionNum++;
        }
        UIQuestionObject vSubQst = (UIQuestionObject) this.iQuestionObjectList.elementAt(vQuestionNum);
        String vRis= vSubQst.getResponseAt(aRespNum, aType);
        if (MainApplication.DEBUG) LogManager.info(UILoocUpRuntime.LOG_CODE, "UICfgQuestionObj.getResponseAt(RespNum="+aRespNum+" QuestNum="+aQuestionNum+" tipo="+aType+" ris="+vRis);
        return vRis;
    } 
    
  /**
   * setta il valore della risposta ( solitamente usato per le liste singole dove la codifica vine fatta con il codice) 
   * @param aRespNum
   * @param aQuestionNum
   * @param aValue
   */
     public void setResponseAt(int aRespNum, int aQuestionNum, String aValue) {
        int vQuestionNum = aQuestionNum;
        if (this.iFirstQuestionIsSubSection) {
        	// Se la prima domanda è una SubSection, ho il valore del padre nella prima posizione della Vector
        	vQuestionNum++;
        }
        UIQuestionObject vSubQst = (UIQuestionObject) this.iQuestionObjectList.elementAt(vQuestionNum);
        // Only the value and the row are passed; the sub-question setter's other arguments are
        // left null.
        vSubQst.setResponseAt(null, null, aValue, null, aRespNum);
        if (MainApplication.DEBUG) LogManager.info(UILoocUpRuntime.LOG_CODE, "UICfgQuestionObj.setResponseAt(RespNum="+aRespNum+" QuestNum="+aQuestionNum+" valore="+aValue);
    }    
     
     
     
  /**
   * restituisce il valore dell'immagine della risposta in quesione  
   * @param aRespNum
   * @param aQuestionNum
   * @return ImageIcon
   */    
     
     public ImageIcon getResponseImageAt(int aRespNum, int aQuestionNum) {
        // Uses the same 0-based column mapping as getResponseAt.
        int vQuestionNum = aQuestionNum;
        if (this.iFirstQuestionIsSubSection) {
        	// Se la prima domanda è una SubSection, ho il valore del padre nella prima posizione della Vector
        	vQuestionNum++;
        }
        UIQuestionObject vSubQst = (UIQuestionObject) this.iQuestionObjectList.elementAt(vQuestionNum);
        return  vSubQst.getResponseImageAt(aRespNum);
    }     
     
     
     /**
      * dice se la prima sottodomanda è effettivamente una sottosezione e quindi conterrà il testo della domanda
      * @return boolean
      */
      public boolean isFirstQuestionSubSection() {
         return   this.iFirstQuestionIsSubSection;
     }
          
      /**
       * restituisce la "proprieta" richiesta
       * @param aPropName (nome dell'attributo)
       * @return valore dell'attributo richiesto
       */
       protected String getProprieta(String aPropName) {
           // iXMLProprieta was set by the constructor to the first sub-question's Proprieta, so
           // properties are read from that sub-question rather than from this node.
           return this.iXMLProprieta.attributeValue(aPropName);
          }
  
  /**
   * aggiunge le risposte configurate tramite il runtime
   * @param aXmlResponses : Xml delle risposte
   * @param aRespNum
   * @param aEseguiRegole : indica se bisogna eseguire le regole della domanda
   * @return boolean se è necessario refreshare il panel di domande
   */      

     public boolean setCfgResponseValues(Document aXmlResponses, int aRespNum, boolean aEseguiRegole) {
         /**valorizzazione delle domande configurate 
          * parametri : xml con i dom
          * valori di risposta. 
          * <Risposte><Risposta Dom="dom1" Ris="val1"/>...<Risposta Dom="domN" Ris="valN"/></Risposte>
          */
         UIQuestionObject vQstObj;
         boolean vDeselectOther;
         
         Element vRootNewResp = null;
         // A null document, or one whose root cannot be read, makes the method a no-op that
         // returns false.
         try {
        	 vRootNewResp = aXmlResponses.getRootElement();
         }
         catch (Exception ex) {
         	 vRootNewResp = null;
         }
         boolean vEnableRefresh = false;		// indica se è necessario fare il refresh

         if (vRootNewResp != null) {
         	// The configuration is marked modified before any answer is written.
         	this.iRuntime.setCfgModified(true);
             // -1 appends: the position becomes the current row count, so 3 rows give position 3.
             if (aRespNum == -1) {
                    // Se passa -1 come postizione, assume di aggiungere in coda
                    aRespNum = this.getNumResponses();
             }

             boolean vGestionInListaConfigurataSingola = this.isGestionInListaConfigurataSingola();
             for (int i = 0; i < this.iQuestionObjectList.size(); i++) {
                 vQstObj = (UIQuestionObject) this.iQuestionObjectList.elementAt(i);

                 // se ho un sottocategoria non ho niente da fare
                 if (!vQstObj.isSubSection()) {

                        vDeselectOther = false;
                        // Only column 1 of a table for which isGestionInListaConfigurataSingola()
                        // holds, and only when its type is V2SI/NO, is written with vDeselectOther
                        // set. That case also sets the refresh flag that is returned.
                        if (i == 1 && vGestionInListaConfigurataSingola && "V2SI/NO".equalsIgnoreCase(vQstObj.getTipoParametroOggettoRisposta())) {
                            vDeselectOther = true;
                            vEnableRefresh = true;
                        }

                        String vCodice = vQstObj.getQuestionCode();
                        // Answers are looked up by the prefixed code, matching the Dom values
                        // built by setCfgResponseValuesWebVersion and getResponseRowAsDocument.
                        String vXPath = "Risposte/Risposta[@Dom='CFG_PREFIX_" + vCodice + "']";

                        Element vNewResp = (Element) vRootNewResp.selectSingleNode(vXPath);
                        LogManager.debug(UILoocUpRuntime.LOG_CODE, "UICfgQuestionObject: Risposta da aggiungere= " + vNewResp.asXML());

                        // Every real column is written at the same row position, which keeps the
                        // rows aligned across columns.
                        vQstObj.setRespNoControlNumberAsFixedLength(vNewResp, aRespNum, vDeselectOther);
                 }
             }

             // Rules run only on request; setCfgResponseValuesWebVersion passes false and runs
             // them once after all rows are written.
             if (aEseguiRegole){
                 this.eseguiRegole_InduzioneDinamica_ControlloDaPgm(vEnableRefresh);
             }

         }
         return vEnableRefresh;
     }
     
     /**
      * @return true se la prima domanda è una lista (categoria 02 o 03) a selezione singola
      */
    public boolean isGestionInListaConfigurataSingola() {
        // True only when entry 0 has category 02 or 03 and single selection; an empty list gives
        // false.
        boolean isGestionInListaConfigurataSingola = false;
        if ( (this.iQuestionObjectList != null) && 
             (this.iQuestionObjectList.size() > 0)) {
            UIQuestionObject vQstObj = (UIQuestionObject) this.iQuestionObjectList.elementAt(0);
            if ((vQstObj != null) &&
                ("03".equals(vQstObj.getCategDom()) || "02".equals(vQstObj.getCategDom())) &&
                vQstObj.isSingleSeclection()) {
                isGestionInListaConfigurataSingola = true;
            }
        }
        return isGestionInListaConfigurataSingola;
    }
    /**
     * esegue le regole di formcontrol e modifica la visualizzazione di conseguenza
     * @param aEnableRefresh forza il refresh del panel
     */
    private void eseguiRegole_InduzioneDinamica_ControlloDaPgm(boolean aEnableRefresh) {
        // Question rules run on the runtime's current section XML; a result of 0 or more later
        // counts as a reason to refresh.
        int vActionResult = this.iRuntime.execAllQstRules(this.iRuntime.getCurrSectionObject().iXmlSection);
        boolean vSectionIsChanged = false;
        
        // valorizzo Dynamic se previsto secondo la definizione
        if (this.isDynamic()) {
            try {
                vSectionIsChanged = this.iRuntime.getDynamicValue(this.getXmlSection());
                if (vSectionIsChanged && this.iRuntime.getFormPanel() != null) {
        			List vMessageList = iRuntime.getForm().getMessageList(0);
    				String vTesto = "";
    				for (int i=0; i< vMessageList.size(); i++) {
    					Element vMessaggio =  (Element)vMessageList.get(i); 
    					vTesto +=  vMessaggio.attributeValue("Testo") + "\n" ; 
    					vMessaggio.detach();
    				}
    				
                    if (vTesto.length() >0) {

 					   if (this.iRuntime.getFormPanel() != null) this.iRuntime.getFormPanel().setErrorMessage(vTesto,"Errore nel controllo dei valori dinamici");
 					   else LogManager.warn(LogManager.LOGGER.ALL,"Errore nel controllo dei valori dinamici: "+vTesto);
                     
                    }              	
                }
            }
            catch (CfWebRuntimeException e) {
                // A failure counts as no change and is shown as a warning when a panel exists.
                vSectionIsChanged = false;
                LogManager.error(LogManager.LOGGER.G30, e.getMessage());
                if (this.iRuntime.getFormPanel() != null){
                    this.iRuntime.getFormPanel().addWarningMessage(e.getMessage(), "Errore Lettura Valori Dinamici", 100);
                }
            }
        }
        
        if (this.iRuntime.getFormControlPgm() != null){
            try {
                // Because || short-circuits, the form control program is called only when the
                // dynamic step reported no change, and its own result then decides.
                vSectionIsChanged = vSectionIsChanged || this.iRuntime.callFormControlPgm(this.getXmlQuestion(), this.getXmlSection());
            }
            catch (CfWebRuntimeException e) {
                LogManager.error(LogManager.LOGGER.G30, e.getMessage());
                if (this.iRuntime.getFormPanel() != null){
                    this.iRuntime.getFormPanel().addWarningMessage(e.getMessage(), "Errore Lettura Valori Dinamici", 100);
                }
             }
        }
        
        // Refresh happens when the rules returned 0 or more, the section changed, or the caller
        // forced it.
        if ((vActionResult >= 0 || vSectionIsChanged || aEnableRefresh) && this.iRuntime.getFormPanel() != null) {
            // The form panel is refreshed only when present, like the calls above.
            this.iRuntime.getFormPanel().refresh(0);
        }
    }  
   
    public Oggetto getObjQuestion() {
        // Taken from entry 0 even when it is a sub-section.
        return ((UIQuestionObject) this.iQuestionObjectList.elementAt(0)).getObjQuestion();
    }
    
    
 
    
    
    /**
     * @return la sottodomanda alla posizione richiesta, null se non presente
     */
    public UIQuestionObject getQuestionObjectAt(int aIndex) {

        // Shifts by the inherited iIsSubSection, which is this object's own flag and not
        // iFirstQuestionIsSubSection. Any lookup exception returns null.
        if (this.iIsSubSection) aIndex++;
        UIQuestionObject vQuestionObject = null;
        try{
            vQuestionObject = (UIQuestionObject) this.iQuestionObjectList.elementAt(aIndex);
        } catch (Exception e){};
        return vQuestionObject;
    }    
    
       

    public boolean isFirstQuestionWithImage() {
		return isFirstQuestionWithImage;
	}


	Document getXmlForm() {
     	// The first call builds the form. Later calls reuse it and only detach the Risposte of
     	// each question, so earlier answers do not carry over.
     	if (this.iXmlSectionForm == null) {
     		this.iXmlSectionForm = UIG30Utility.getSkeletonXmlForm(null, null, null, true);
     		
     		// SetUp
	        Element vSetup = this.iXmlSectionForm.getRootElement().addElement("Setup");
	        //Pres
	        vSetup.addElement("Pres").addAttribute("FormType", "TAB");

	        
     		Element vQstSec = this.getXmlSection();
     		String vSecId = vQstSec.attributeValue("SecId", "");
     		String vSecCode = vQstSec.attributeValue("Codice");
     		String vNodeType = vQstSec.attributeValue("NodeType", "");
     		String vLevel = vQstSec.attributeValue("Level", "");
            
            HashVector vQuestList = this.getAllSubQuestions();
            
            if (vQuestList == null) return this.iXmlSectionForm; 
            
            // recupero la sezione
            Element vSection = (Element)this.iXmlSectionForm.selectSingleNode("/*/Oggetto/Oggetto");
            // Sostituisco i dati relativi alla sezione
    		vSection.addAttribute("Codice", vSecCode);
     		vSection.addAttribute("SecId", vSecId);
     		vSection.addAttribute("NodeType", vNodeType);
     		vSection.addAttribute("Level", vLevel);
     		vSection.addAttribute("Testo", LangManager.getMessage("TIT.0022", this.getQuestionText()));
            // Walks the full list, text-only questions included, and turns each into a standalone
            // question whose clone carries the CFG_PREFIX_ code that setCfgResponseValues looks
            // up.
            for (int i = 0 ; i < vQuestList.size(); i++) {
               	UIQuestionObject vQuest = (UIQuestionObject) vQuestList.elementAt(i);
                              
               	// Called on the original sub-question before a leading sub-section is skipped, so
               	// that one is reset too.
               	vQuest.setValueCheckNonControllare(false);
              	// la prima potrebbe essere una sottosezione quindi la salto
               	if (i == 0 && vQuest.isSubSection()) continue;
	            Element vNewElem = (Element) vQuest.getXmlQuestion().clone();
               	
            	// reimposto il codice con il prefisso
               	String vCode = vNewElem.attributeValue("Codice", "");
               	vNewElem.addAttribute("Codice", "CFG_PREFIX_" + vCode);
            	// correggo le Proprietà
            	Element vNewProp = vNewElem.element("Proprieta");
    			// TACFDA and, further down, TACFDH are cleared on the clone only.
    			vNewProp.addAttribute("TACFDA", "");
               	String vParPres = vNewProp.attributeValue("TACFDL", "");
               	// When TACFDL has N as its third character, that character is blanked: ABN becomes
               	// AB and ABNX becomes AB X. Shorter values, or another third character, are left
               	// alone.
               	if (vParPres == null || vParPres.length() <= 2  || vParPres.charAt(2) != 'N') {
               		// nulla
               	} else {
               		if (vParPres.length() > 3) {
               			vParPres = vParPres.substring(0, 2) + " " + vParPres.substring(3);
               		}
               		else vParPres = vParPres.substring(0, 2);
               		// aggiorno la proprietà
               		vNewProp.addAttribute("TACFDL", vParPres);
               	}
	            // i is 0 here only when entry 0 of the full list is not a sub-section; that clone
	            // is marked TACFDD 01.
	            if (i == 0) {
	            	vNewProp.addAttribute("TACFDD", "01");
	            }
            	vNewProp.addAttribute("TACFDH", "");
            	
     			String vTPOggRisNew = vNewProp.attributeValue("TACFDC");
            	String[] vTipoParamOggRis = UILoocUpRuntime.splitTipoParametroOggRis(vTPOggRisNew);
    			// Tokens of TACFDC that contain [ are rewritten. The code runs from the second
    			// character to the first colon, or else to the last character. A direct child gets
    			// the prefix, so [ABC:x] becomes [CFG_PREFIX_ABC:x]. Any other code has its token
    			// replaced by the runtime's evaluation, and tokens without [ are copied unchanged.
    			if ( vTPOggRisNew != null &&
 				   	 vTPOggRisNew.indexOf('[') >= 0) {
    				// controllo se ogni valore tra [] e' una domanda di primo livello
    				vTPOggRisNew = "";
    				for (int j=0; j < vTipoParamOggRis.length; j++) {
    					if (vTipoParamOggRis[j].indexOf('[') >= 0) {
    						// recupero la domanda
    						String vQstCode = null;
    	    				int vPos = vTipoParamOggRis[j].indexOf(':');
    	    				if (vPos > 0) {
    	    					vQstCode = vTipoParamOggRis[j].substring(1, vPos);
    	    				}
    	    				else {
    	    					vQstCode = vTipoParamOggRis[j].substring(1, vTipoParamOggRis[j].length() -1);
    	    				}
    	    				// posso testare solo se e' un figlio diretto quindi metto il prefisso solo se figlio
    	    				if (this.isChild(vQstCode)) {
    	    					vTPOggRisNew += StringUtility.replace(vTipoParamOggRis[j], vQstCode, "CFG_PREFIX_" + vQstCode);
	    					}
	    					else vTPOggRisNew += iRuntime.evaluateExpression(vTipoParamOggRis[j]);
    					}
    	    			else vTPOggRisNew += vTipoParamOggRis[j];
    				}
    			}
    			// Written back even when no [ was present, in which case the value is the one just
    			// read.
    			vNewProp.addAttribute("TACFDC", vTPOggRisNew);
            	
            	vSection.content().add(vNewElem);
            }

     	}
     	else {
     		// al Refresh devo eliminare le risposte
        	List vListaRisposte = this.iXmlSectionForm.selectNodes("/*/Oggetto/Oggetto/Oggetto/Risposte");
        	for (int i=0; i<vListaRisposte.size(); i++) {
        		((Element)vListaRisposte.get(i)).detach();
        	}
     	}
    	
		return this.iXmlSectionForm;
    	
    }

    boolean isChild(String aQstCode) {
		// Searches the full list, text-only questions included, and skips a leading sub-section,
		// the same walk getXmlForm makes.
		HashVector vQuestList = this.getAllSubQuestions();
        for (int i = 0 ; i < vQuestList.size(); i++) {
           	UIQuestionObject vQuest = (UIQuestionObject) vQuestList.elementAt(i);
           	// la prima potrebbe essere una sottosezione quindi la salto
           	if (i == 0 && vQuest.isSubSection()) continue;
           	if (aQstCode.equals(vQuest.getQuestionCode())) return true;
        }
        return false;
           	
    }

	public int getTableColVisible() {
	    // Visible columns are the real columns plus one for the image. Example: 4 entries with a
	    // leading sub-section and an image give 4 - 1 + 1 = 4.
	    int vTableColVisible = this.iQuestionObjectList.size(); 
	    if (this.iFirstQuestionIsSubSection){
	        vTableColVisible--;
	    }
	    if (this.isFirstQuestionWithImage){
	        vTableColVisible++;
	    }
	    return vTableColVisible;
	}

	public void setValueCheckNonControllare(boolean aValueCheckNonControllare) {
	    // attributo NonCtrl usato per la segnalazione di domanda che non deve essere controllata
		String vNonCtrl = aValueCheckNonControllare ? "1" : "";
		// Works on the first Oggetto child only: the first character of its first Risposta's Flg
		// holds the flag, and the NonCtrl attribute mirrors it.
		Element vRis = this.iXML.element("Oggetto").element("Risposte");
		if (vRis != null) {
			vRis = vRis.element("Risposta");
			if (vRis != null) {
				String vFlg = vRis.attributeValue("Flg");
				// An empty Flg is replaced whole by 1 or by the empty string. Otherwise only the
				// first character changes: Flg 0AB becomes 1AB with true and ' AB' with false.
				if (StringUtility.isEmpty(vFlg)) {
					vRis.addAttribute("Flg", vNonCtrl);
				}
				else {
					char[] vFlgArray = vFlg.toCharArray();
					vFlgArray[0] = aValueCheckNonControllare ? '1' : ' ';
					vRis.addAttribute("Flg", new String(vFlgArray));
				}
			}
		}
		this.iXML.element("Oggetto").addAttribute("NonCtrl", vNonCtrl);
	}

	public boolean getValueCheckNonControllare() {
	    // attributo NonCtrl usato per la segnalazione di domanda che non deve essere controllata
		String vNonCtrl = null;
		// The Flg of the first Risposta decides. NonCtrl is read only when there is no Risposte or
		// no Risposta.
		Element vRis = this.iXML.element("Oggetto").element("Risposte");
		if (vRis != null) {
			vRis = vRis.element("Risposta");
			if (vRis != null) vNonCtrl = vRis.attributeValue("Flg");
		}
		if (vRis == null) {
			Attribute vAtrNonCtrl = this.iXML.element("Oggetto").attribute("NonCtrl");
			if (vAtrNonCtrl != null) {
				vNonCtrl = vAtrNonCtrl.getValue();
			}
		}
		boolean vValueCheckNonCtrl = false;
		// A null or empty value gives false through the caught exception; only a leading 1 gives
		// true.
		try {vValueCheckNonCtrl = vNonCtrl.charAt(0) == '1';}catch (Exception ex){vValueCheckNonCtrl = false;}
		// Reading also rewrites NonCtrl to match, so this getter changes the XML.
		this.iXML.element("Oggetto").addAttribute("NonCtrl", vValueCheckNonCtrl ? "1" : "");
		return vValueCheckNonCtrl;
	}


    /**
     * aggiorna la nota relativa all'elemento
    **/

   public void setNota(String aNota) {
       // Replaces any existing Nota of the first Oggetto child with a new one that holds the text
       // as CDATA.
       Element vElemNota = iXML.element("Oggetto").element("Nota");
       if (vElemNota != null) vElemNota.detach();
       vElemNota = iXML.element("Oggetto").addElement("Nota");
       if (XmlUtility.isLogRuntimeEnabled()) LogManager.info(UILoocUpRuntime.LOG_CODE,"aggiunta nota ="+aNota);
       vElemNota.addCDATA(aNota);
       if (XmlUtility.isLogRuntimeEnabled()) LogManager.info(UILoocUpRuntime.LOG_CODE,"UiQuestionObject.setNota XML=" +this.iXML.asXML());
       // Flagged as modified only when a runtime is attached.
       if (this.iRuntime != null) this.iRuntime.setCfgModified(true);
   }


  public boolean setCfgResponseValuesWebVersion(String aValueCfg, String aPrevValueCfg_non_usato, boolean aOnlyVerify) {
	  // A null value counts as valid and changes nothing.
	  if (aValueCfg == null) return true;
	  long t0 = System.currentTimeMillis();
	  // rimuovo un eventuale codice domanda iniziale con la sua parentesi e la parentesi finale
	  String vValue = aValueCfg;
	  String vCfgQstName = getQuestionCode()+"(";
	  boolean vSkipPrefix=false;
	  // Input shaped as CODE(...) is unwrapped by dropping the prefix and the last character, and
	  // the codes inside are then looked up without CFG_PREFIX_. Example: for code Q, Q(A(1))
	  // becomes A(1). With a trailing ') )', only the last ')' is dropped.
	  if (vValue.startsWith(vCfgQstName) && (vValue.endsWith(")") || vValue.endsWith(") )")) ) {
		  vValue = vValue.substring(vCfgQstName.length(), vValue.length() - 1 );
		  vSkipPrefix = true;
	  }
	
	  String vRisposteMultiple = UIFunctionDecoder.eliminaParentesiAnnidate(vValue);
      int level = 0;
      StringBuilder b = new StringBuilder();
      
      LinkedList <String>tokenList = new LinkedList<>();
      
      // separo le risposte sui ';' esterni alle parentesi
      for (int i=0; i<vRisposteMultiple.length(); i++) {
          char c = vRisposteMultiple.charAt(i);
          switch (c) {
          case '(':
              level++;
              b.append(c);
              break;
          case ')':
              level--;
              b.append(c);
              break;
          case ';':
              if (level == 0) {
                  tokenList.add(b.toString());
                  b = new StringBuilder();
              } else b.append(c);
              break;
          default:
              b.append(c);
              break;
          }
      }
      if (b.length() > 0) tokenList.add(b.toString());

      
      HashVector vSubQuestList = this.getSubQuestions();
      boolean vExecRules=false;
      boolean vFormatNumberAsFixedLength = true;
      boolean vSetResponse ;
      UIQuestionObject vQst;
      String vListaRisposte;
      
      Document vRespDoc;
      Element vRisposte;
      String vRisposta;

      int vNumResponse = this.getNumResponses();
      // When the incoming row count differs from the current one, all rows are removed and rules
      // are scheduled. vNumResponse still keeps the old count, and a verify-only call removes
      // nothing.
      if (vNumResponse != tokenList.size() && !aOnlyVerify) {
          // cancello le risposte
          removeAllResponse();
          vExecRules=true;
      }
      boolean vError=false;
      
      for (int responseIndex=0;responseIndex<tokenList.size();responseIndex++) {

          vRespDoc = UIXmlUtilities.buildDocumentFromXmlString("<Base/>");
          vRisposte = vRespDoc.getRootElement().addElement("Risposte");

          vListaRisposte = tokenList.get(responseIndex);
          // When isGestionInListaConfigurataSingola() holds, every row is written whether or not
          // it changed.
          vSetResponse = this.isGestionInListaConfigurataSingola();
          
          // Loops over getSubQuestions() from entry 0, even when entry 0 is a sub-section.
          for (int i = 0; i < vSubQuestList.size(); i++) {
        	  vQst = (UIQuestionObject) vSubQuestList.elementAt(i);

        	  vRisposta = UIFunctionDecoder.getSottostringa(vListaRisposte, (vSkipPrefix?"":"CFG_PREFIX_")+vQst.getQuestionCode(),  -1);
        	  String vOldResponse;

              // The old value is compared only for rows before the last pre-existing one. For
              // example, with 3 rows read before any removal, row indexes 2 and up always count as
              // changed.
              if( vSetResponse || responseIndex+1 >= vNumResponse) vOldResponse = null;
              else vOldResponse = vQst.getResponseAt(responseIndex, true); 
              
              // verifico che sia tutto numerico
              if (TelbetixUtility.isNumericObject(vQst.getTipoParametroOggettoRisposta())) {
                  try {
                      Double vnrresponse = NumberUtils.parse(vRisposta, ".", ",");
                      int vDecimalDigit = vQst.getDecimali();
                      int vNumDigit = vQst.getLunghezza();
                      vRisposta = TelbetixUtility.doubleToCode(vnrresponse, vNumDigit, vDecimalDigit, vFormatNumberAsFixedLength);
                  } catch (Exception e) {
                      LogManager.error("Errore nella conversione di " + vRisposta, e);
                      vRisposta = "";
                  }
              }
		    
  		      // A column with a value list fails when the answer has no decoding in it.
  		      if (vQst.hasValues() && vQst.getDecFromValues(vRisposta) == null) vError=true;

  		      // verifico
  		      String vTipo = vQst.getTipoOggettoRisposta();
  		      String  vParam =  vQst.getParametroOggettoRisposta();
  		      
              // An all-zero date of 8 or 6 characters is accepted without isValidObject. Anything
              // else must pass that check, or the whole call reports an error.
              if (TelbetixUtility.isDateObject(vTipo) && ("00000000".equals(vRisposta) || "000000".equals(vRisposta))) {
                  // considero valida la data a zero anche se non passa la isValidObject()
              }
  		      else {
  		    	  TelbeTixObjectCheck chk = TelbetixUtility.isValidObject(MainGuiFrame.getClientSessionID(), vTipo, vParam, vRisposta, vQst.getLunghezza(), vQst.getDecimali(), "");
  		    	  if (!chk.isValidObject()) vError=true;
  		      }

              // A changed answer in any column marks the row to be written and schedules rules.
              if (!aOnlyVerify &&(vOldResponse == null || !vOldResponse.equals(vRisposta))) {
                  // la risposta e' stata modificata quindi occorre valorizzare
                  vSetResponse = true;
                  vExecRules=true;
              }
    	      // Always prefixed, because setCfgResponseValues looks answers up by their
    	      // CFG_PREFIX_ code.
    	      vRisposte.addElement("Risposta").addAttribute("Dom", "CFG_PREFIX_"+vQst.getQuestionCode())
                                 .addAttribute("Ris", vRisposta);                          
          }
          // Rows beyond the current count are appended with -1 and the others overwrite their
          // index, with rules deferred. Rows are written even when a check failed.
          if (vSetResponse && !aOnlyVerify) {
        	  if (responseIndex+1 > this.getNumResponses()) setCfgResponseValues(vRespDoc, -1, false);
        	  else setCfgResponseValues(vRespDoc, responseIndex, false);
          }
      }

      // Rules run once for the whole value, and only when something changed, nothing failed and
      // the call is not verify-only.
      if (vExecRules && !vError && !aOnlyVerify) {
          eseguiRegole_InduzioneDinamica_ControlloDaPgm(false);
      }
      LogManager.warn(UILoocUpRuntime.LOG_CODE,"setCfgResponseValuesWebVersion - in="+(System.currentTimeMillis()-t0)+" ms. su domanda_configurata="+getQuestionCode()+" impostate risposte="+aValueCfg);
      // true means every answer passed the checks.
      return !vError;
	}

  	public boolean isValidResponse(String aResponse) {
  		// Only when isMultipla() is true is the value checked, through a verify-only parse that
  		// writes no answers; otherwise the result is always true.
  		if (this.isMultipla()) {
  			return this.setCfgResponseValuesWebVersion(aResponse, null, true);
		}
		return true;
  	}



  }
