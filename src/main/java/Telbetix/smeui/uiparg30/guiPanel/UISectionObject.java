/*
 * Wraps one section element of a form's XML tree and, at construction, turns its "Oggetto"
 * children into question objects. Those objects go into an ordered list keyed by question code,
 * and the configured multi-question wrappers also go into a second list that getQuestion searches
 * for sub-questions. Most getters read attributes of the section element or its "Proprieta" child,
 * and setEditable writes back into them. Messages are looked up first in the runtime's form XML
 * and then in the section. Extended descriptions come from cached child elements or from a service
 * call, and the result of that call is stored in the section for later reads.
 */
package Telbetix.smeui.uiparg30.guiPanel;

import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.icone.IconUtility;
import Telbetix.smec_s.utility.HashVector;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiparg30.UIG30Exception;
import Telbetix.smeui.uiparg30.UIG30Utility;
import Telbetix.smeui.uiparg30.UILoocUpRuntime;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

public class UISectionObject
{
    public static final String INTERROGAZIONE = "05";
    public static final String PROP_DYNAMIC = "TACFSH";
    public static final String FORM_ID = "FormId";
    public static final String SEC_ID = "SecId";
    public static final String LEVEL = "Level";
    public static final String IS_LAST = "IsLastSection";
    public static final String IS_FIRST = "IsFirstSection";
    /**
     * Selects visible (VI='1') questions with TACFDB='1' and TACFDC other than 'V2SI/NO', both as
     * direct children and as children of CFD_CFG wrappers; the union operator "|" merges both
     * sets.
     */
    public static final String XPATH_MANDATORY_QST = "Oggetto[Proprieta/@TACFDB='1' and Proprieta/@TACFDC!='V2SI/NO' and Proprieta/@VI='1']" +
                                                     "|Oggetto[@Parametro='CFD_CFG']/Oggetto[Proprieta/@TACFDB='1' and Proprieta/@TACFDC!='V2SI/NO' and Proprieta/@VI='1']";
    
    
    
    /**
     * Public and read by nearly every getter; getTipo, getParametro, getTesto,
     * getDescrizioneEstesa and isFirstSection return fixed values when it is null, while the other
     * accessors dereference it directly.
     */
    public Element iXmlSection = null;
    
    
    
    UILoocUpRuntime iRuntime = null;
    
    
    
    boolean iIsRiepilogo = false;
    
    
    
    int iRepetitionNumber = 0;
    
    
    
    /**
     * Holds every top-level question of the section in document order, keyed by question code;
     * iCfgQuestionList holds only the CFD_CFG wrappers that were not unwrapped, and getQuestion
     * searches their sub-questions.
     */
    HashVector iQuestionList = null;
    HashVector iCfgQuestionList = null;
    
    
    String iHTMLRiepilogo = null;
    
    /**
     * Set once in the constructor from the TACFSD attribute; when false, getDescriptionExtended
     * skips both the cached and the service lookup.
     */
    private boolean iIsExtDescEnabled = false;


    /**
     * The flag is read before buildQuestions runs, and buildQuestions may rewrite the section's
     * children, so asXml after construction shows the unwrapped tree.
     */
    public UISectionObject( Element aXmlSection, UILoocUpRuntime aRuntime )
        throws UIG30Exception
    {
        iXmlSection = aXmlSection;  
        iRuntime = aRuntime;
        Element vProp = iXmlSection.element("Proprieta");
        if(vProp!=null) {
            iIsExtDescEnabled = ("1".equals(vProp.attributeValue("TACFSD")));
        }
        buildQuestions();
    }

    
    
    /**
     * Variant of buildQuestions: for every question it re-runs an XPath over the whole section to
     * unwrap single-child CFD_CFG wrappers, and it picks the question class through
     * UIG30Utility.isConfigured instead of the Parametro attribute.
     */
    protected void buildQuestions_old()
    	throws UIG30Exception
    {
		iQuestionList = new HashVector();
		iCfgQuestionList = new HashVector();
        if( iXmlSection == null ) return;

        String vSecId = iXmlSection.attributeValue( SEC_ID, "" );
        
        List vQuestionList = iXmlSection.elements("Oggetto");
        
		for( int i=0; i < vQuestionList.size(); i++ )
        {
            Element vXmlQuestion = (Element) vQuestionList.get( i );
            
            String vXPath = "Oggetto[@Parametro='CFD_CFG' and count(Oggetto)=1]/Oggetto";
            List vQstCfgSingleList = iXmlSection.selectNodes(vXPath);
            for(int j=0; j < vQstCfgSingleList.size(); j++ ) {
                Element vQstCfg = (Element) vQstCfgSingleList.get( j );
                Element vQstCfgParent = vQstCfg.getParent();
                String vUniquePath = vQstCfgParent.getUniquePath();
                // Takes the number inside the last "[n]" of the parent's unique path, e.g.
                // ".../Oggetto[3]" gives "3" and so index 2; a value that does not parse leaves
                // the index at 0.
                String vPos = vUniquePath.substring(vUniquePath.lastIndexOf("[")+1, vUniquePath.lastIndexOf("]")); 
                int vIntPos = 0;
                try {
                    vIntPos = Integer.parseInt(vPos) - 1;
                } catch(Exception ex) {
                }
                iXmlSection.content().set(vIntPos, vQstCfg.createCopy());
                iXmlSection.remove(vQstCfgParent);
            }
            
            UIQuestionObject vQuestObject = null;
           	if( UIG30Utility.isConfigured( vXmlQuestion ) )
            {
            	vQuestObject = new UICfgQuestionObject( vXmlQuestion, iRuntime, i, vSecId );
            	iCfgQuestionList.put(vQuestObject.getQuestionCode(),vQuestObject);
            	
            }
            else
            {
            	vQuestObject = new UIQuestionObject( vXmlQuestion, iRuntime, i, vSecId );
            }
           	
           	if(vQuestObject instanceof UICfgQuestionObject && XmlUtility.isLogRuntimeEnabled()) {
        		LogManager.info(UILoocUpRuntime.LOG_CODE,"aggiunta domanda configurata="+vQuestObject.getQuestionCode());
        	}
            
            String vQstCode = vQuestObject.getQuestionCode();
            iQuestionList.put( vQstCode, vQuestObject );
        }
    }
    
    
    /**
     * For each direct "Oggetto" child at index i: a CFD_CFG wrapper with exactly one sub-question
     * is replaced by that sub-question and built as a plain question; a CFD_CFG wrapper with zero
     * or several sub-questions becomes a UICfgQuestionObject and is also registered in
     * iCfgQuestionList; anything else is a plain question.
     */
    protected void buildQuestions()
    	throws UIG30Exception
    {
		iQuestionList = new HashVector();
		iCfgQuestionList = new HashVector();
        // With no section element both lists stay empty, so getQuestionsCount returns 0 and
        // getQuestionAt returns null.
        if( iXmlSection == null ) return;

        String vSecId = iXmlSection.attributeValue( SEC_ID, "" );
        
        List vQuestionList = iXmlSection.elements("Oggetto");
        
		for( int i=0; i < vQuestionList.size(); i++ )
        {
            UIQuestionObject vQuestObject = null;
		
            Element vXmlQuestion = (Element) vQuestionList.get( i );
            
            // The default "" sends questions without a Parametro attribute to the plain-question
            // branch.
            if("CFD_CFG".equals(vXmlQuestion.attributeValue( "Parametro", "" ))){
            	List vSubQstList = vXmlQuestion.elements("Oggetto");
            	if(vSubQstList.size() == 1) {
            		// a configured question with a single sub-question is replaced by that sub-question
	            	Element vSubQst = (Element) vSubQstList.get( 0 );
	            	// Replacing the wrapper at its own content position keeps the section's content
	            	// list aligned with the loop, so the sub-question takes the wrapper's position
	            	// and index i passed to the question object matches the document order.
	            	int vContentPos = iXmlSection.content().indexOf(vXmlQuestion);
	            	// The sub-question is detached from the wrapper before it is placed in the
	            	// section, so that it is not left with two parents.
	            	iXmlSection.content().set(vContentPos, vSubQst.detach());
	                vXmlQuestion.detach();
	                vXmlQuestion = vSubQst;
	                vQuestObject = new UIQuestionObject( vXmlQuestion, iRuntime, i, vSecId );
            	} else {
            		vQuestObject = new UICfgQuestionObject( vXmlQuestion, iRuntime, i, vSecId );
                	iCfgQuestionList.put(vQuestObject.getQuestionCode(),vQuestObject);
            	}
            } else {
                vQuestObject = new UIQuestionObject( vXmlQuestion, iRuntime, i, vSecId );
            }
           	
            String vQstCode = vQuestObject.getQuestionCode();
            iQuestionList.put( vQstCode, vQuestObject );
        }
    }
   
    
    
    /**
     * Counts top-level entries only; sub-questions inside configured wrappers are not included.
     */
    public int getQuestionsCount()
    {
        return iQuestionList.size();
    }
    
    
    
    /**
     * An index out of range gives null rather than an exception.
     */
    public UIQuestionObject getQuestionAt( int aIndex )
    {
        if( aIndex < 0 || aIndex >= iQuestionList.size() ) return null;
        UIQuestionObject vQstObj = null;
      
        vQstObj = (UIQuestionObject) iQuestionList.elementAt( aIndex );
       
        
        return vQstObj;
    }
    
    
    
    /**
     * Looks in the top-level list first, then in each configured wrapper's sub-questions in list
     * order, and stops at the first match; returns null if no list has the code.
     */
    public UIQuestionObject getQuestion( String aQuestionCode )
    {
        UIQuestionObject vQObj = null;
        
        vQObj = (UIQuestionObject) iQuestionList.get( aQuestionCode );
       
        
          int i = 0;
          while( vQObj == null && i < iCfgQuestionList.size() )
          {
       	  UICfgQuestionObject vCfgObj = (UICfgQuestionObject)iCfgQuestionList.elementAt(i);
       	  vQObj = (UIQuestionObject)vCfgObj.getAllSubQuestions().get(aQuestionCode);
       	  i++;
          }
        
        return vQObj;
    }

    
    
    public String getTipo()
    {
        if( iXmlSection == null ) return "TA";
        return iXmlSection.attributeValue( "Tipo" );
    }
    
    
    
    public String getParametro()
    {
        if( iXmlSection == null ) return "CFS";
        return iXmlSection.attributeValue("Parametro");
    }
    
    
    
    /**
     * Same value as getId: the SecId attribute, or "" when it is missing.
     */
    public String getCodice()
    {
        return iXmlSection.attributeValue(SEC_ID, "");
    }
    
    
    
    public String getId()
    {
        return iXmlSection.attributeValue(SEC_ID, "");
    }
    
    
    
    public String getTesto()
    {
        String vTesto = null;
        if( iXmlSection == null ) vTesto = "Riepilogo";
        else vTesto = iXmlSection.attributeValue("Testo");
        return vTesto;
    }
    
    
    
    /**
     * Example: Testo "Dati", SecId "S1_:_2" at Level 1 and FormId "F7_:_3" give "Sezione: Dati
     * ripetiz. 2 inclusa in F7 nr. ripetiz. quest. 3"; a repetition number of 0 or -1 adds
     * nothing.
     */
    public String getDescrizioneEstesa()
    {
        String vDescExt = null;
        if (iXmlSection==null) 
        {
        	vDescExt = "Sezione Riepilogo"; 
        }
        else 
        {
        	vDescExt = "Sezione: " + iXmlSection.attributeValue("Testo");
        	int vRepNum = getRepetitionNumber() ;
        	if ( vRepNum > 0 )
        	{
        		vDescExt += " ripetiz. " + vRepNum;
        	}
        	
        	String vFormId = getFormId();
			if(StringUtility.isNotEmpty(vFormId))
			{
				// A "_:_" at position 0 is not treated as a separator, so the whole FormId is
				// appended.
				if(vFormId.indexOf("_:_")>0)
				{
					vDescExt += " inclusa in "+vFormId.substring(0,vFormId.indexOf("_:_")) +" nr. ripetiz. quest. "+vFormId.substring(vFormId.indexOf("_:_")+3);
				}
				else
					vDescExt += " inclusa in "+vFormId;
			}
        	
        }
        
        return vDescExt;
    }    
    
    
    /**
     * True only when the VI attribute of "Proprieta" is exactly "1"; the section must have a
     * "Proprieta" child.
     */
    public boolean isEditable()
    {
        Element vProp = iXmlSection.element( "Proprieta" );
        String vAtrValue = vProp.attributeValue("VI");
        return StringUtility.equals(vAtrValue, "1");
    }
    
    
    
    /**
     * Sets VI to "1" or "" and keeps GRA consistent with it: the second character of GRA becomes
     * '-' when editable and 'N' when not.
     */
    public void setEditable( boolean aEditable )
    {
        Element vProp = iXmlSection.element( "Proprieta" );
        vProp.addAttribute("VI", aEditable ? "1" : "" );
        
        // Cases: GRA missing gives "--" or "-N"; GRA present but empty gives "1" or ""; "ABC" set
        // not editable gives "ANC"; a one-character "A" set editable gives "A-".
        Attribute vAtr = iXmlSection.attribute("GRA");
    	if(vAtr!=null)
    	{
	    	String vAtrValue = vAtr.getValue();
	    	if(StringUtility.isEmptyString(vAtrValue))
	    	{
	    		iXmlSection.addAttribute("GRA", aEditable ? "1" : "" );
	    	}
	    	else
	    	{
	    		if(vAtrValue.length() >=2 )
	    		{
		    		// Keeps everything after the second character, so only that character is
		    		// replaced and the first one is kept.
		    		String vTmp = vAtrValue.substring(2);
		    		if(!aEditable)
		    		{
		    			vAtrValue =  vAtrValue.substring(0,1)+"N"+vTmp;
		    		}
		    		else
		    		{
		    			vAtrValue =  vAtrValue.substring(0,1)+"-"+vTmp;
		    		}
		    		iXmlSection.addAttribute("GRA", vAtrValue );
	    		}
	    		else
	    		{
	    			if(!aEditable)
		    		{
		    			vAtrValue =  vAtrValue+"N";
		    		}
		    		else
		    		{
		    			vAtrValue =  vAtrValue+"-";
		    		}
		    		iXmlSection.addAttribute("GRA", vAtrValue );
	    		}
	    	}
    	}
    	else
    	{
    		if(aEditable)
    		{
    			iXmlSection.addAttribute("GRA", "--" );
    		}
    		else
    		{
    			iXmlSection.addAttribute("GRA", "-N" );
    		}
    		
    	}
    	
    	
    }
    
    
    
    /**
     * Reads the TACFSH flag on "Proprieta"; true only for "1", and the section must have a
     * "Proprieta" child.
     */
    public boolean isDynamic()
    {
        String vPropDynamic = iXmlSection.element( "Proprieta" ).attributeValue( PROP_DYNAMIC );
        return StringUtility.equals(vPropDynamic, "1");
    }
    
    
    
    /**
     * Unlike isLastSection, this check tolerates a null section and returns false.
     */
    public boolean isFirstSection()
    {
        if( iXmlSection == null ) 
        {
            return false;
        }
        return StringUtility.equals(iXmlSection.attributeValue( IS_FIRST ), "1");
    }
    
    
    
    public boolean isLastSection()
    {
        return StringUtility.equals(iXmlSection.attributeValue( IS_LAST ), "1");
    }
    
    
    
    public List getWarningMsgList()
    {
        return getMsgList( 2 );
    }
    
    
    
    public List getInfoMsgList()
    {
        return getMsgList( 1 );
    }
    
    
    
    /**
     * Type 1 matches Info messages or level up to 30, type 2 matches Warning messages or level 31
     * to 89, and any other value matches Terminale messages or level 90 and above.
     */
    public List getMsgList( int aMsgType )
    {
        // The leading "//" makes selectNodes search the whole document that owns the context node,
        // not only its subtree, for both the form and the section lookup.
        String vXPath = "//Messaggi/Messaggio[@Tipo=\'";
        switch( aMsgType )
        {
            case 1:
                vXPath += "Info\'" + " or @Livello<=30]";
                break;
            case 2:
                vXPath += "Warning\'" + " or ( @Livello>30 and @Livello < 90 )]";
                break;
            default:
                vXPath += "Terminale\'"  + " or @Livello>=90]";
                break;
        }
        
        List vMsgList =  iRuntime.getXmlForm().selectNodes( vXPath );
        if( vMsgList.isEmpty() ) vMsgList =  iXmlSection.selectNodes( vXPath );
        
        return vMsgList;
    }
    
    
    
    /**
     * Type 0 falls into the default branch, so only terminal-level messages are read and then
     * detached.
     */
    public String getErrorMessageAndRemoveMsgNode()
    {
        return getMessage( 0, true );
    }
    
    
    
    public String getErrorMessage()
    {
        return getMessage( 0, false );
    }
    
    
    
    /**
     * Unlike getMsgList, the path is relative, so only "Messaggi" children of the form node, or
     * failing that of the section, are searched.
     */
    private String getMessage( int aMsgType, boolean aRemoveMsgNode )
    {
        String vXPath = "Messaggi/Messaggio[@Tipo=\'";
        switch( aMsgType )
        {
            case 1:
                vXPath += "Info\'" + " or @Livello<=30]";
                break;
            case 2:
                vXPath += "Warning\'" + " or ( @Livello>30 and @Livello < 90 )]";
                break;
            default:
                vXPath += "Terminale\'"  + " or @Livello>=90]";
                break;
        }
        
        List vMsgList =  iRuntime.getXmlForm().selectNodes( vXPath );
        if( vMsgList.isEmpty() ) vMsgList =  iXmlSection.selectNodes( vXPath );
        
        // Returns null rather than "" when neither the form nor the section has a matching
        // message.
        if( vMsgList.isEmpty() ) return null;
        
        StringBuffer vMsg = new StringBuffer();
        
        // Each Testo is followed by a newline, e.g. messages "A" and "B" give "A\nB\n".
        for( int i=0; i < vMsgList.size(); i++ )
        {
            Element vMessaggio = (Element) vMsgList.get(i);
            vMsg.append( vMessaggio.attributeValue( "Testo" ) ); 
            vMsg.append( "\n");
        }
        
        
        // Nodes are removed only after the text is built, so the returned string still contains
        // them.
        for( int i=0; aRemoveMsgNode && i < vMsgList.size(); i++ )
        {
            Element vMessaggio = (Element) vMsgList.get(i);
            vMessaggio.detach();
        }
        return vMsg.toString();
    }
    
    
    
    public boolean isRiepilogo()
    {
        return iIsRiepilogo;
    }
    
    
    
    public String getHTMLRiepilogo()
    {
        return iHTMLRiepilogo;
    }
    
    
    
    /**
     * An unknown code makes the cast target null, and the resulting exception is wrapped in a
     * UIG30Exception with localized messages; sub-questions of configured wrappers are not
     * searched here, unlike in getQuestion.
     */
    public String getResponse( String aQstCode ) throws UIG30Exception
    {
        String vResponse = null;
        try
        {
            vResponse = ((UIQuestionObject) iQuestionList.get( aQstCode )).getResponse();
        }
        catch( Exception ex )
        {
            throw( new UIG30Exception( LangManager.getMessage("MSG.0273"), LangManager.getMessage("MSG.0002") ) );
        }
        
        return vResponse;
    }
    
    
    
    public List<Element> getMandatoryQst()
    {
        return iXmlSection.selectNodes( XPATH_MANDATORY_QST );
    }
    
    
    
    /**
     * A missing Level attribute reads as "0", and a value that does not parse also gives 0.
     */
    public int getLevel()
    {
        int vLevel = 0;
        try {
            vLevel = Integer.parseInt(iXmlSection.attributeValue(LEVEL, "0")); 
        } catch(Exception ex) {
            vLevel = 0;
        }
        return vLevel;
    }
    
    
    
    public String getFormId()
    {
        return iXmlSection.attributeValue(FORM_ID, ""); 
    }
    
    
    
    /**
     * Returns -1 when Level is not positive or when SecId has no "_:_" after its first character,
     * and 0 when the suffix is not an integer; e.g. Level 2 with "S1_:_4" gives 4.
     */
    public int getRepetitionNumber()
    {
        int vRepetitionNumber = -1;
       
        if( getLevel() > 0 ) 
        {  
            String vId = getId();
            if( vId.indexOf("_:_") > 0 )
            {
                try {
                    vRepetitionNumber = Integer.parseInt(vId.substring( vId.indexOf("_:_")+3) );
                } 
                catch(Exception ex) 
                {
                    vRepetitionNumber = 0;
                }
            }
        }
        
        return vRepetitionNumber;
    }
    

    
    /**
     * Returns three flags in the order skip rules, notes in popup, non-controlled; each becomes
     * true once any question reports it, and the skip-rule flag is only checked while rules are
     * running.
     */
    public boolean[] isRulesNotesNonCtrlEnabled()
    {
        boolean vIsSkipRulesEnabled=false;
        boolean vIsNotesManaged=false;
        boolean vIsNonCtrlEnabled=false;
        for (int i=0;i<getQuestionsCount();i++)
        {
            UIQuestionObject vQObj=getQuestionAt(i);
            if (iRuntime.isRulesRunning()&&!vIsSkipRulesEnabled)
            	vIsSkipRulesEnabled=vQObj.isSkipRuleEnabled();
            if (!vIsNotesManaged)
            	vIsNotesManaged=vQObj.isNotaGestitaInPopup();
            if (!vIsNonCtrlEnabled)
            	vIsNonCtrlEnabled=vQObj.isNonControllato();
        }
    	// The non-controlled flag is forced to false whenever the form presentation is not 11,
    	// whatever the questions reported.
    	if (iRuntime.getFormPresentation()!=11) 
    		vIsNonCtrlEnabled=false;
        boolean[] vIsRulesNotesNonCtrlEnabled={
                                               vIsSkipRulesEnabled,
                                               vIsNotesManaged,
                                               vIsNonCtrlEnabled
                                              };
        return vIsRulesNotesNonCtrlEnabled;
    }

    
    
    /**
     * Only the presence of HPRE and HPOS matters, even with an empty value; the four combinations
     * map to four icon keys.
     */
    public Icon getSectionIcon()
    {
        Icon vSectionIcon = null;
        
        boolean vHasPreRule = false;
        vHasPreRule = iXmlSection.attributeValue( "HPRE" ) != null ;
        
        boolean vHasPostRule = false;
        vHasPostRule = iXmlSection.attributeValue( "HPOS" ) != null ;
        
        
        if( vHasPreRule && vHasPostRule )
        {
            vSectionIcon = new ImageIcon(IconUtility.getIcon("G30_SEC_PRE_POS"));
        }
        else
        {
            if( vHasPreRule )
            {
                vSectionIcon = new ImageIcon(IconUtility.getIcon("G30_SEC_PRE"));
            }
            else
            {
                if( vHasPostRule )
                {
                    vSectionIcon = new ImageIcon(IconUtility.getIcon("G30_SEC_POS"));
                }
                else
                {
                    vSectionIcon = new ImageIcon(IconUtility.getIcon("G30_SEC"));
                }
            }
        }
        
        return vSectionIcon;
    }



	public boolean isDescriptionExtendedEnabled()
	{
		return iIsExtDescEnabled;
	}
	
	public String getDescriptionExtendedPre()
	{
		return getDescriptionExtended(0, false);
	}
	
	public String getDescriptionExtendedPreFull()
	{
		return getDescriptionExtended(0, true);
	}
	
	public String getDescriptionExtendedPos()
	{
		return getDescriptionExtended(1, false);
	}
	
	public String getDescriptionExtendedPosFull()
	{
		return getDescriptionExtended(1, true);
	}
	
	/**
	 * Type 0 reads the pre text (element ExtDescPre, chapter DPR) and type 1 the post text
	 * (ExtDescPos, DPO); when the feature is disabled, null is passed to the runtime's
	 * manageExtDesc.
	 */
	private String getDescriptionExtended(int aType, boolean aFull)
	{
		String vDescExt = null;
		String vTipoCont = null;
		String vCapitolo = null;
		if (isDescriptionExtendedEnabled()) {
			
			vTipoCont = "CFS";
			String vSubsettoreCapitoli = "CF"; 
			
			Element vExtDescElem = null;
			if(aType == 0)
			{
				vExtDescElem = iXmlSection.element("ExtDescPre");
				vCapitolo = "DPR";
			}
			else 
			{
				vExtDescElem = iXmlSection.element("ExtDescPos");
				vCapitolo = "DPO";
			}
			
			if(vExtDescElem!=null && vExtDescElem.getData()!=null)
			{
				vDescExt = (String)vExtDescElem.getData();
				// An empty cached text returns null straight away, without going through
				// manageExtDesc.
				if(StringUtility.isEmpty(vDescExt)) return null;
				if(" <br> ".equalsIgnoreCase(vDescExt)) vDescExt = null;
				if(vDescExt!=null) vDescExt = StringUtility.rightTrim(vDescExt); 
				// A trailing "<br>" is stripped, e.g. "Testo<br>" becomes "Testo", and a value
				// that is exactly "<br>" becomes null.
				if(vDescExt!=null && vDescExt.endsWith("<br>"))
				{
					if(vDescExt.length() > 4)
						vDescExt = vDescExt.substring(0, vDescExt.length()-4);
					else vDescExt = null;
				}
			}
			else {
				// not cached in the section: read it from the service and store it
				String vFunToCall =    "F(TXT;JATRE_34C;DOC) " +
									   "1(TA;NSC;"+vTipoCont+")" +
									   "2(;;"+iRuntime.getFormParametro()+")" +
									   "3(;;"+iRuntime.getFormCodice()+")" +
									   "4(;;"+getCodice()+")" +
									   "5(TA;NSI"+vSubsettoreCapitoli+";"+vCapitolo+")";
				UIFunInputStructure vStruct = ( new UIFunctionDecoder( vFunToCall ) ).getFunInput(); 
				String vXml = UIXmlProvider.readXml(vStruct);
				
				Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml);
				Element vNota = null;
				if(vDoc!=null)
					vNota = (Element) vDoc.selectSingleNode("/*/Contenuto");
	
				if(vNota!=null && vNota.getData()!=null)
				{
					vDescExt = (String)vNota.getData();
					if(" <br> ".equalsIgnoreCase(vDescExt)) vDescExt = null;
					if(vDescExt!=null) vDescExt = StringUtility.rightTrim(vDescExt); 
					if(vDescExt!=null && vDescExt.endsWith("<br>"))
					{
						if(vDescExt.length() > 4)
							vDescExt = vDescExt.substring(0, vDescExt.length()-4);
						else vDescExt = null;
					}
					// Applies the same cleanup as the cached path, and additionally turns an empty
					// result into null.
					if(StringUtility.isEmpty(vDescExt)) vDescExt = null;
				}
	
				// Only a non-null result is stored, as CDATA, so the next call for the same type
				// takes the cached path; an empty answer leads to a new service call each time.
				if(vDescExt!=null)
				{
					if(aType == 0)
					{
						vExtDescElem = iXmlSection.addElement("ExtDescPre");
					}
					else 
					{
						vExtDescElem = iXmlSection.addElement("ExtDescPos");
					}
					vExtDescElem.addCDATA(vDescExt);
	
				}
			}
		}
		return iRuntime.manageExtDesc(vDescExt);
	}
	
	

    
    
    
    /**
     * Example: "S1 Sezione: Dati" for SecId "S1" and Testo "Dati" with no repetition and no
     * FormId.
     */
    public String toString()
    {
        return getId() + " " + getDescrizioneEstesa();
    }


    
    public String asXml()
    {
        return iXmlSection.asXML();
    }
    


	/**
	 * Returns null when there is no runtime or the runtime has no form object.
	 */
	public String getFormCode() 
	{
		if(iRuntime!=null && iRuntime.getFormOgg()!=null)
			return iRuntime.getFormOgg().getCodice();
		return null;
	}

	
	
	/**
	 * Returns the field itself, so changes made by the caller change the section's own question
	 * list.
	 */
	public HashVector getQuestionList() {
		return iQuestionList;
	}
	
	
	
	public UILoocUpRuntime getRuntime() {
		return this.iRuntime;
	}

	
    
}
