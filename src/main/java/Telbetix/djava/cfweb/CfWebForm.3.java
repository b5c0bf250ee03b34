package Telbetix.djava.cfweb;
import Telbetix.djava.cfwebexec.CfWebRuntime;
import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiparg30.UIG30Utility;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

public class CfWebForm
{
    Document iXML = null;

    CfWebComunication iCom = null;
    
/**
 *  formato per i numeri decimali
 */
    protected NumberFormat iNumberFormat = null;

    protected CfWebRuntime iRuntime = null;
    
    private int iFormType = -1;
    
    private boolean iAuxSecDefined = false;

    private boolean iIsDebugMode = false;
    
    private void out( String aMsg )
     {
         if( XmlUtility.isLogRuntimeEnabled() || iIsDebugMode )
         XmlUtility.out( "CfWebForm.",aMsg );
     }

/**
 *  Si occupa di costruire automaticamente un DOM ArrayRisp da interpretare a runtime per ottenere
 *  le risposte in funzione degli oggetti finali di tipo CFD_CFG.
 * 
 * @param aCfgDom   Elemento XML del DOM di configurazione della sezione corrente
 */
    private void updateResponseForHtmlNextDom( Element aCfgDom )
    {
/* Se non esiste il codice del DOM sotto configurazione non c'è nulla da fare */
        String vCodDomanda = aCfgDom.element("Oggetto").attributeValue("Codice");

        // Only a configuration whose inner Oggetto has a Codice is processed; a missing Oggetto
        // element throws before this test.
        if ( vCodDomanda == null)
            return;
        
        Element vArrayRisp = aCfgDom.element("ArrayRisp");

/* Se il DOM di configurazione contiene già un ArrayRisp lo cancello e lo rigenero */
        if ( vArrayRisp != null )
            aCfgDom.remove(vArrayRisp);

        // The ArrayRisp is always rebuilt from scratch, so it stays empty when there are no
        // Risposte, and old rows never survive.
        vArrayRisp = aCfgDom.addElement("ArrayRisp");

/*  Ora processa le righe, ognuna nella forma
 *  <ArrayRisp>
 *      <ArrayRow>'Flg','Ris','','Cfg'</ArrayRow>
 *  </ArrayRisp>
 */
        Element vMasterDom = aCfgDom.element("Oggetto");

        if ( vMasterDom.element("Risposte") == null )
            return;

/* Per ogni risposta crea un ElementoArrayRisp nel DOM di programmazione */
        List vRespList = vMasterDom.element("Risposte").elements("Risposta");

        if ( (vRespList == null) || (vRespList.isEmpty()) )
            return;
       
        for ( int j=0; j<vRespList.size(); j++ )
        {
            Element vResp = (Element)vRespList.get(j);
            StringBuffer vRespRow = new StringBuffer();

            // Each row has four quoted, comma-separated fields: Flg, Ris, an empty advanced
            // decode, and Cfg. For example Flg="1", Ris="A" and no Cfg give '1','A','',''. Values
            // are not escaped, so a quote inside a value ends up in the row as it is.
            vRespRow.append("'");
            String vTmp = vResp.attributeValue("Flg");
            if ( vTmp == null )  vTmp = "";
            vRespRow.append( vTmp );
            vRespRow.append("',");

            vRespRow.append("'");
            vTmp = vResp.attributeValue("Ris");
            if ( vTmp == null )  vTmp = "";
            vRespRow.append( vTmp );
            vRespRow.append("',");
            
            vRespRow.append("'',"); //Decodifica avanzata non gestita

/* Se presente attributo Cfg metto subito l'istanza di overloading per il DOM */           
            vRespRow.append("'");
            vTmp = vResp.attributeValue("Cfg","");
            if ( vTmp == null )  vTmp = ""; 
            vRespRow.append( vTmp );
            vRespRow.append("'");

            Element vArrayRow = vArrayRisp.addElement("ArrayRow");
            vArrayRow.setText( new String(vRespRow));

            if ( XmlUtility.isLogRuntimeEnabled() ) XmlUtility.out( "CfWebForm.updateResponseForHtmlNextDom NEXT DOM - forward - 3 aggiunto ->" + new String(vRespRow) );
        }
    }
    
    
/**
 * Imposta se il Riepilogo è l'ultimo step
 * @param aRiepilogo  "NO" per disattivarlo, altrimenti viene impostato "SI" nell'attributo dell'elemento root
 */
    public void setRiepilogoAsLastSection( String aRiepilogo )
    {
        Element vRoot = iXML.getRootElement();
        // Only the exact string "NO" turns the flag off; null or any other value stores "SI".
        if ( "NO".equals( aRiepilogo ) ) 
            vRoot.addAttribute("SummaryIsLastPage","NO");
        else
            vRoot.addAttribute("SummaryIsLastPage","SI");
    }    
    
/**
 * Restituisce il valore di SummaryIsLastPage come stringa della sezione di riepilogo
 */
    public String isRiepilogoLastSectionAsString() 
    { 
        String vResult = "SI";

        // A missing attribute, or a document without a root, reads as "SI", the same default that
        // isRiepilogoLastSection applies.
        try { vResult = iXML.getRootElement().attributeValue("SummaryIsLastPage","SI"); }
            catch( Exception exc ) { vResult = "SI"; }
        
        return vResult;
    }    
        
/**
 * Restituisce true se la sezione di riepilogo è l'ultimo step della struttura 
 */
    public boolean isRiepilogoLastSection()
    {
        try
        {
            String vRp = iXML.getRootElement().attributeValue( "SummaryIsLastPage" );
            // Only an explicit "NO" makes this false; a missing attribute or any exception counts
            // as true.
            return !"NO".equals( vRp );
        }
        catch(Exception e) { return true; }
    }
    
    public boolean isLastSection( Element aSection )
    {
        boolean vIsLastSection = false;
        
        Element vNextSec = getXmlNextSection( aSection );
        // A section is the last one exactly when no following section is found.
        if ( vNextSec == null ) 
            vIsLastSection = true; 
        
        return vIsLastSection; 
    }

/**
 * @return Il testo dei messaggi di terminale separati da a capo, null se vuoto
 */
public String getTerminalMessage()
{
    // Messages are joined with newlines and none is added after the last; a missing Testo adds an
    // empty string, and an all-empty result is returned as null.
    String vResult = "";

    List    vMsgList = getMessageList( 0 );

    for ( int i=0; i<vMsgList.size(); i++ )
    {
        Element vMessage = (Element)vMsgList.get(i);
        vResult += vMessage.attributeValue( "Testo","" );
        
        if ( i+1 < vMsgList.size() )
            vResult += "\n"; //newLine
    }
    
    if ( StringUtility.isEmptyString( vResult ) )
        vResult = null;
    
    return vResult;
}
/**
 * Restituisce il formatter per i numeri double
 */
public NumberFormat getNumberFormat()
{
    return iNumberFormat;
}

/**
 * Viene restituita la sezione dell'anteprima dell'EMAIL
 */
public Element getSezioneAnteprima()
{
  String vXPath = "/*/Oggetto/Oggetto[@Codice='EMAIL']";
  
  Element vSezAntep = (Element)iXML.selectSingleNode( vXPath );

  if ( vSezAntep == null )
      return null;

  // The returned section is marked with AnteprimaEmail="1" in the form DOM itself, so every call
  // leaves that mark behind.
  vSezAntep.addAttribute( "AnteprimaEmail","1" );
    
    return vSezAntep;    
}


/**
 * Gestione stampa via e-mail che tiene conto di un filtro
 * @param aFormFiltro   Oggetto del filtro di riferimento
 */
public Element getSezionePrintEmail( Oggetto aFormFiltro )
{
    Element vSezPrintEmail = null;
    
    if ( aFormFiltro == null )
        return vSezPrintEmail;
        
    String vTipo      = aFormFiltro.getTipo();
    String vParametro = aFormFiltro.getParametro();
    String vCodice    = aFormFiltro.getCodice();

    if ( StringUtility.isNotEmpty( vTipo ) && StringUtility.isNotEmpty( vCodice ) )
    {        
/* Testa nell'XML corrente se esiste già il filtro richiesto */
        String vKey = vTipo + vParametro + "_" + vCodice;

        vSezPrintEmail = getSezFiltro( vTipo,vParametro,vCodice,vKey );

        if ( vSezPrintEmail != null )
        {
/* Elimina le risposte delle sottosezioni */
            List vRespList = vSezPrintEmail.selectNodes("Oggetto/Risposte");
            for ( int i=0; i<vRespList.size(); i++ )
            {
                Element vResp = (Element)vRespList.get(i);
                Element vParent = vResp.getParent();
                vParent.remove( vResp );
            }
           
            vRespList = vSezPrintEmail.selectNodes("Oggetto/Oggetto/Risposte");
            for ( int i=0; i<vRespList.size(); i++ )
            {
                Element vResp = (Element)vRespList.get(i);
                Element vParent = vResp.getParent();
                vParent.remove( vResp );
            }

            vSezPrintEmail.addAttribute( "PrintEmail","1" );

            // Proprieta must exist on the section, otherwise this throws.
            vSezPrintEmail.element("Proprieta").addAttribute("VI","");
        }
    }

    return vSezPrintEmail;    
}
    
/*
 * Restituisce solo la struttura analizzata
 */
public Element getSezionePrintEmail()
{
  String vXPath = "/*/Oggetto/Oggetto[@Codice='MULT']";
  
  Element vSezPrintEmail = (Element)iXML.selectSingleNode( vXPath );

  if ( vSezPrintEmail == null )
      return null;

  vSezPrintEmail.addAttribute( "PrintEmail","1" );

/* 
 * Elimina le risposte che servono solo a rispettare la gestione standard
 */
      List vRespList = vSezPrintEmail.selectNodes("Oggetto/Risposte");
      for ( int i=0; i<vRespList.size(); i++ )
      {
          Element vResp = (Element)vRespList.get(i);
          Element vParent = vResp.getParent();
          vParent.remove( vResp );
      }
      
      vRespList = vSezPrintEmail.selectNodes("Oggetto/Oggetto/Risposte");
      for ( int i=0; i<vRespList.size(); i++ )
      {
          Element vResp = (Element)vRespList.get(i);
          Element vParent = vResp.getParent();
          vParent.remove( vResp );
      }

    return vSezPrintEmail;    
}

    
/**
 * Restituisce la risposta in maiuscolo o minuscolo secondo il nono carattere di TACFDL della domanda
 */
    private String getCase( String aCodRisposta,Element aDomanda )
{
    if ( aCodRisposta == null )
        return aCodRisposta;
    
    if ( aDomanda == null )
        return aCodRisposta;

    Element vProp = aDomanda.element("Proprieta");
    
    if ( vProp == null )
        return aCodRisposta;
    
    String vParamPres = vProp.attributeValue( "TACFDL" );

    if ( ( vParamPres != null ) && (vParamPres.length() > 8) )
    {
        // The ninth character of TACFDL, index 8, selects the case: 'U' for upper and 'L' for
        // lower; any other character, or a shorter value, leaves the answer unchanged.
        if ( vParamPres.charAt(8) == 'U' )
            aCodRisposta = aCodRisposta.toUpperCase();
        else if ( vParamPres.charAt(8) == 'L' )
            aCodRisposta = aCodRisposta.toLowerCase();
    } 
    
    return aCodRisposta;
}
    

/**
 * Restituisce la sezione filtro MULT_<aKey>; se non presente la legge dal server e la aggiunge al documento corrente
 */
    private Element getSezFiltro( String aTipo,String aParametro,String aCodice,String aKey )
{
    String vXPath = "Oggetto/Oggetto[@Codice='MULT_" + aKey + "']";

    Element vSezFiltro = (Element)iXML.getRootElement().selectSingleNode(vXPath);
    
    if ( vSezFiltro == null )
    {
        // The section is read from the server only on the first request; later calls find it under
        // MULT_<key> in the current document.
        Document vDocFiltro = iCom.readForm( "STR.LET",new Oggetto( aTipo,aParametro,aCodice,"" ),null,null,null,iRuntime.getUserCode() );
        
        if ( vDocFiltro != null )
        {
            if ( XmlUtility.isLogRuntimeEnabled() ) XmlUtility.out( "CfWebForm - getSezFiltro(T=" +aTipo + " P=" + aParametro + " K=" + aCodice + " Key=" + aKey + ") letto FORM  -  \n" + vDocFiltro.asXML() );
           
            vXPath = "Oggetto/Oggetto";
           
/* Ricerca la prima sezione interno alla struttura di ritorno, sarà l'elemento contenitore della ricerca */ 
            vSezFiltro = (Element)vDocFiltro.getRootElement().selectSingleNode(vXPath);

            if ( vSezFiltro != null )
            {           
                vSezFiltro.addAttribute( "Codice"    ,"MULT_" + aKey );
                vSezFiltro.addAttribute( "CodiceL"   ,"MULT_" + aKey );
                
                // The section is detached from the server document and appended under the root's
                // first Oggetto, then found again by its new Codice, so the element returned
                // belongs to iXML.
                iXML.getRootElement().element("Oggetto").add((Element)vSezFiltro.detach());
                vXPath += "[@Codice='MULT_" + aKey + "']";
                vSezFiltro = (Element)iXML.getRootElement().selectSingleNode(vXPath);            
                
                // The added section is analysed at once, so it is in the same state as the
                // sections already loaded.
                analizzaSezione( null,vSezFiltro,false,"",0,true,iRuntime.getRules(),false,null );
            }
        }        
    }

    return vSezFiltro;
}
    
    public void setKeys( String[] aKeys )
    {
        if ( aKeys == null )
            return;
        
        Element vKey  = iXML.getRootElement().element("Key");
        
        try
        {
            // Keys are numbered from K1 onwards and aKeys[i-1] fills Ki; an empty key stores "",
            // and elements beyond the existing K elements are skipped. A missing Key element makes
            // this throw, which is silently ignored.
            for ( int i=1; i<=aKeys.length; i++ )
            {
                Element vKeyElemX = vKey.element( "K" + String.valueOf( i ) );
                if ( vKeyElemX != null )
                {
                    if ( StringUtility.isEmptyString( aKeys[i-1] ) )
                        vKeyElemX.addAttribute( "Codice",     "" );
                    else
                        vKeyElemX.addAttribute( "Codice",     aKeys[i-1] );
                }
            }
        }
        catch( Exception e ) {}
        
/* Aggiorna le keyvar */

        iRuntime.setSaveInfoCurrCfg( vKey );
    }

    public String[] getKeys()
    {
        Element vKeyElem = iXML.getRootElement().element("Key");

        // Always three slots, K1 to K3; a slot stays null when its K element or its Codice is
        // missing.
        String[] vKeys   = new String[3];
        
        for ( int i=1; i<=vKeys.length; i++ )
        {
            Element vKeyElemX = vKeyElem.element( "K" + String.valueOf( i ) );
            if ( vKeyElemX != null )
            {
               vKeys[i-1] = vKeyElemX.attributeValue( "Codice" );
            }
        }
        
        return vKeys;
    }
    
/**
 *  Restituisce l'elemento Key del documento XMl corrispondente se esiste
 * @return  Elementoe Key del docuemnto
 */
    public Element getKeyElement()
    {
        return iXML.getRootElement().element("Key");
    }

    public void setCfgKey1Code_( String aCode )
    {
        Element vKeys = iXML.getRootElement().element("Key");
        Element vKey  = vKeys.element("K1");

        if ( vKey != null ) 
            vKey.addAttribute( "Codice",aCode );
    }

/**
 * Memorizza le chiavi di salvataggio del documento XML
 * @param aCfgKey1
 * @param aCfgKey2
 * @param aCfgKey3
 */
    public void setChiaviSalvataggio(Oggetto aCfgKey1,Oggetto aCfgKey2,Oggetto aCfgKey3)
    {
        Element vKeys = iXML.getRootElement().element("Key");

        Element vKey = null;
        
        vKey = vKeys.element("K1");
        if ( vKey != null )
        {
            // A key is written only when its Oggetto has a type; otherwise the previous Tipo,
            // Parametro and Codice stay as they were.
            if ( aCfgKey1 != null && !StringUtility.isEmptyString(aCfgKey1.getTipo() ) )
            {
                vKey.addAttribute( "Tipo",     aCfgKey1.getTipo() );
                vKey.addAttribute( "Parametro",aCfgKey1.getParametro() );
                vKey.addAttribute( "Codice",   aCfgKey1.getCodice() );
            }
        }

        vKey = vKeys.element("K2");
        if ( vKey != null )
        {
            if ( aCfgKey2 != null && !StringUtility.isEmptyString(aCfgKey2.getTipo() ) )
            {
                vKey.addAttribute( "Tipo",     aCfgKey2.getTipo() );
                vKey.addAttribute( "Parametro",aCfgKey2.getParametro() );
                vKey.addAttribute( "Codice",   aCfgKey2.getCodice() );
            }
        }

        vKey = vKeys.element("K3");
        if ( vKey != null )
        {
            if ( aCfgKey3 != null && !StringUtility.isEmptyString(aCfgKey3.getTipo() ) )
            {
                vKey.addAttribute( "Tipo",     aCfgKey3.getTipo() );
                vKey.addAttribute( "Parametro",aCfgKey3.getParametro() );
                vKey.addAttribute( "Codice",   aCfgKey3.getCodice() );
            }
        }
    }
    
    public void clearKey()
    {
        // All children of Key are blanked, whatever their names, and the elements themselves are
        // kept.
        List vKeys = iXML.getRootElement().selectNodes("Key/*");
        
        for ( int i=0; i<vKeys.size(); i++ )
        {
            Element vKey = (Element)vKeys.get(i);
            vKey.addAttribute( "Tipo",     "" );
            vKey.addAttribute( "Parametro","" );
            vKey.addAttribute( "Codice",   "" );
        }
    }

/**
 * Imposta le risposte del form locale                  <br>
 * @param   aFForm      Form delle risposte correnti     <br>
 * @param   aSetMode    la regola di set del form        <br>
 */
    public void setResponses(CfWebFilledForm aFForm,String aSetMode) throws CfWebException
    {
        if ( iXML == null )
            return;

    Element vFFormRoot     = null;
    Element vSetup         = null;
    Element vRespSecList   = null;
    
    if ( (aFForm != null) && (aFForm.getXML() != null) )
    {
        vFFormRoot    = aFForm.getXML();
/*
 <SecList Versione=" ">
  <Setup Dress="3" NomDress="MUL_APP" Smp_wrpf="1" Disp="3" NomDisp="MULT" Smp_PgmNr="0" Smp_WrpR2="0" Smp_ExtW="0" Smp_SubmitCode="2" OBJAUT="SZSZCFDDS0" SDCLive="2" Smp_ExtInf="1" Smp_Window="1" />
 </SecList>
 */
        vRespSecList  = vFFormRoot.element("SecList");
       
        if ( vRespSecList != null ) 
        {
            vSetup = vRespSecList.element("Setup");
           
            // When there is no Setup element, a SecList holding exactly one child whose name is
            // three characters long is treated as the Setup; any other shape leaves vSetup null.
            if ( vSetup == null )
            {
                List vListaSez = vRespSecList.elements();
                
                if ( vListaSez != null && vListaSez.size() == 1 )
                {
                    String vName = ((Element)vListaSez.get(0)).getName();

                    if ( vName.length() == 3 )
                    {
                        vSetup = (Element)vListaSez.get(0);
                    }
                }
            }
        }

        // With response input type 3, a SecList that carries Sec elements and a form that is not a
        // new configuration, the method stops here, before the existing user responses are
        // removed, so the current DOM keeps its answers untouched.
        if (    ( iRuntime.getXmlResponseTypeInput() == 3 )
            &&  ( vRespSecList    != null )
            &&  ( vRespSecList.element("Sec") != null ) 
            &&  !aFForm.isNewConfig() )
        {
            return;
        }
    }

    // Existing user responses are cleared before anything is loaded, so every path below starts
    // from an empty answer set; the early returns above are the only ways to keep the previous
    // answers.
    UIG30Utility.removeUserResponse( getDocumentXML(),null );

/* Casistica di Pagina proveniente dalla menuistica, quindi anche FO di ingresso, quindi con DOM nullo */
    if (    ( iFormType == 11 
        &&  ((aFForm == null) 
        ||   (aFForm.getXML() == null) 
        ||   (aFForm.isNewConfig()) )  ) )
    {   
        if ( XmlUtility.isLogRuntimeEnabled() ) XmlUtility.out( "CfWebForm.setValue --> Xml Risposte NULLO" );
        
        // Default answers are added only when iAuxSecDefined is set; any failure while building
        // them is swallowed, so a partial set of defaults can remain.
        if ( iAuxSecDefined )
        {
        try {
            String vRis = TelbetixUtility.dateToCode( Calendar.getInstance(),"*YYMD" );
            String vDec = TelbetixUtility.decodeObject( SessionManager.getInstance().getTransaction().getClientSessionID(),"D8","*YYMD",vRis );
            
/* Risposte predefinite: data odierna, pi greco, e, utente */
            XmlUtility.addDefaultResp( iXML.getRootElement(),"OGGI",vRis,vDec ); 
        
            XmlUtility.addDefaultResp( iXML.getRootElement(),"*PI", String.valueOf( Math.PI ),"" );
            XmlUtility.addDefaultResp( iXML.getRootElement(),"*E", String.valueOf( Math.E ),"" );
            String user   = null;
            String desc   = null;

            // The runtime user code wins when present; otherwise the user is taken from
            // MainGuiFrame with an empty description.
            if ( iRuntime != null && StringUtility.isNotEmpty(iRuntime.getUserCode()) )
                {
                user = iRuntime.getUserCode();
                desc = iRuntime.getUserDec();
                }
            else
                {
                user = MainGuiFrame.getUser();
                desc = "";
                }
            addDefaultResponse( "_USER", user, desc );
        } catch( Exception e ){}
        }
        
        return;
    }
    
/*  se non sono ne di tipo xml standard nè positional skippa */
    if ( vFFormRoot == null )
        return;
        
/* Analisi e recupero delle risposte, si parte considerando il formato XML
 *  <Risposte>
 *      <Risposta> .....
 *
 * Se esiste <DATI> devo trattarlo come positional
 *  <DATI> 4200262520</DATI>
 */
    Element   vXmlRisposte    = null;
    
    Element   vDati           = (Element)vFFormRoot.selectSingleNode("Risposte/DATI");

    Element   vWizard         = (Element)vFFormRoot.selectSingleNode("Risposte/WIZARD");

    Element   vVarValue       = (Element)vFFormRoot.selectSingleNode("Risposte/VARVALUE");

    // The response formats are tested in this order, DATI, WIZARD, VARVALUE, Setup, and only the
    // first one present is converted; a conversion error sets vXmlRisposte to null and is logged,
    // not thrown.
    if ( vDati != null )
    {
        try
        {
            if ( iIsDebugMode ) out( "setResponses ricevuto XML come DATI=\n" + vDati.asXML() + " \n ------ fine XML ---- " );            
            
            vXmlRisposte = UIG30Utility.convertPositional2RisResponses( aFForm.getXML(),this.iXML );

            if ( iIsDebugMode ) out( "setResponses convertito in XML=\n" + vXmlRisposte+ " \n ------ fine XML ---- " );
        }
        catch( Exception ex )
        {
            vXmlRisposte = null;
            XmlUtility.error( ex );
        }
    }
    else if ( vWizard != null )
    {
        try
        {
            if ( iIsDebugMode ) XmlUtility.out( "setResponses ricevuto XML come WIZARD=\n" + vWizard.asXML() + " \n ------ fine XML ---- " );            
            
            vXmlRisposte = UIG30Utility.convertWizardResponses( aFForm.getXML(),this.iXML );

            if ( iIsDebugMode ) XmlUtility.out( "setResponses convertito in XML=\n" + vXmlRisposte.asXML()+ " \n ------ fine XML ---- " );
        }
        catch( Exception ex )
        {
            vXmlRisposte = null;
            XmlUtility.error( ex );
        }
    }
    else if ( vVarValue != null )
    {
        List    vVarValueList = vVarValue.attributes();
        
        try
        {
            if ( iIsDebugMode ) XmlUtility.out( "setResponses ricevuto XML come VARVALUE=\n" + vVarValue.asXML()+ " \n ------ fine XML ---- " );
            
            Element vRisposte = vFFormRoot.element("Risposte");
            
            // Each VARVALUE attribute becomes a Risposta with Dom as the attribute name and Ris as
            // its value, appended to the existing Risposte; VARVALUE is then detached, so it is
            // not processed a second time.
            for ( int i=0; i<vVarValueList.size(); i++ )
            {
                Attribute  vAtr = (Attribute)vVarValueList.get(i);
                vRisposte.addElement("Risposta")
                         .addAttribute("Dom", vAtr.getName() )
                         .addAttribute("Ris", vAtr.getValue() );
            }
            
            vXmlRisposte = vFFormRoot;
            
            vVarValue.detach();

            if ( iIsDebugMode ) XmlUtility.out( "setResponses convertito in XML=\n" + vXmlRisposte.asXML()+ " \n ------ fine XML ---- " );
        }
        catch( Exception ex )
        {
            vXmlRisposte = null;
            XmlUtility.error( ex );
        }
    }
    else if ( vSetup != null )
    {
        List    vVarValueList = vSetup.attributes();
        
        // In the Setup case the answers are written into the received form's own root, inside a
        // newly added Risposte element.
        vXmlRisposte = aFForm.getXML();

        try
        {
            if ( iIsDebugMode ) XmlUtility.out( "setResponses ricevuto XML come VARVALUE=\n" + vSetup.asXML()+ " \n ------ fine XML ---- " );
            
            Element vRisposte = vXmlRisposte.addElement("Risposte");
            
            for ( int i=0; i<vVarValueList.size(); i++ )
            {
                Attribute  vAtr = (Attribute)vVarValueList.get(i);
                // The return value is not used here; getQuestionProp below looks the question up
                // again.
                getQuestion( vAtr.getName() );
                Element    vPropDom = getQuestionProp( vAtr.getName() );

                // Attributes that match no question are only logged and are dropped from the
                // answers.
                if ( vPropDom != null )
                {
/* Analisi esame se la risposta è multipla da gestire */
                    String vTipoParam = UIG30Utility.evaluateExpression( vPropDom.attributeValue("TACFDC",""),null,iXML );
                    
                    // TACFDC evaluates to a type of two characters followed by an optional
                    // parameter; for example "CNCLI" gives type "CN" and parameter "CLI". A
                    // shorter value gives a type of two blanks and an empty parameter.
                    String vTipo = ((vTipoParam != null) && (vTipoParam.length() >= 2)  ) ? vTipoParam.substring( 0,2 ) : "  ";
                    String vParametro = ((vTipoParam != null) && (vTipoParam.length() > 2 )  ) ? vTipoParam.substring( 2 ) : "";  
                    
                    // When TACFDA evaluates to "1" the flat value is a multiple answer and is
                    // split into several Risposta elements; any other value yields a single
                    // Risposta.
                    if ( "1".equals( UIG30Utility.evaluateExpression( vPropDom.attributeValue("TACFDA" ),null,iXML ) ) )
                    {
                        UIG30Utility.splitFlatMultiResponseToRisposteRisposta( 
                                             vAtr.getName(),
                                             vTipo,
                                             vParametro,
                                             vAtr.getValue(),
                                             vRisposte );
                    }
                    else
                    {
                        vRisposte.addElement("Risposta")
                        .addAttribute("Dom", vAtr.getName() )
                        .addAttribute("Ris", vAtr.getValue() );
                    }
                }
                else
                {
                    XmlUtility.out( "Fornita risposta non definita: " + vAtr.getName() + " valore:" + vAtr.getValue() );
                }
            }

            if ( iIsDebugMode ) XmlUtility.out( "setResponses convertito in XML=\n" + vXmlRisposte.asXML()+ " \n ------ fine XML ---- " );
        }
        catch( Exception ex )
        {
            vXmlRisposte = null;
            XmlUtility.error( ex );
        }
        
        // The SecList is detached after conversion, so the later test for an external SecList
        // finds vRespSecList without a parent; the Sec check still runs on the element itself.
        vRespSecList.detach();
    }    
    
/*  Altrimenti formato standard da considerare */
    Element   vRespStd       = (Element)vFFormRoot.selectSingleNode("Risposte/Risposta");
    boolean   vIsRespSecListExt = false;
    
    // An external SecList is one without Sec children; only then, and only when there is no
    // standard Risposta, are answers taken from the emulated DOM.
    if ( vRespStd == null && vRespSecList != null )
        vIsRespSecListExt = ( vRespSecList.element("Sec") == null );

/* Senza risposte standard e con SecList senza Sec le risposte vengono prese dal DOM emulato */
    if ( vRespStd == null && vIsRespSecListExt )
    {
        try
        {
            setAllEmuDomResp(vFFormRoot);

/* Se presente la chiave web aggiorna gli ArrayRisp delle domande CFD_CFG */
            if ( iCom.iWebKey != null )
            {
                List  vDomande = iXML.getRootElement().selectNodes("//Oggetto[@Parametro='CFD_CFG']");
                for (int i=0; i<vDomande.size(); i++)
                    updateResponseForHtmlNextDom( (Element)vDomande.get(i) );
            }
        }
/*  Gestione dell'errore se presenti problemi sulle conversioni */
        catch( Exception ex )
        {
            // When the exception carries no message, its class name is used, so the CfWebException
            // always has some text; the received XML is attached for diagnosis.
            String vErrMsg = ex.getMessage();
            if ( StringUtility.isEmptyString( vErrMsg ) ) vErrMsg = ex.getClass().getName(); 
        
            String vXmlResp = "";
            if ( vFFormRoot != null )
                vXmlResp = vFFormRoot.asXML();

            XmlUtility.error( ex );
            
            throw( new CfWebException( vErrMsg + "\nXML usato:\n",  "Errore aggiornamento risposte Setup.",vXmlResp ) );
        }
    }
    else
    {
/* Se proveniente dalle gestioni sopra ho comunque il DOM delle risposte */
        if ( vXmlRisposte == null )
            vXmlRisposte = aFForm.getXML();
        
        if ( vXmlRisposte == null )
            return;

/* Sostituisce i Buttons del form con quelli ricevuti */
        Element vNewButtons = vXmlRisposte.element("Buttons");
        // The form's Buttons are always removed and are replaced only when the received XML
        // carries its own; a response without Buttons leaves the form with none.
        Element vButtons = iXML.getRootElement().element("Buttons");
        iXML.getRootElement().remove(vButtons);
        
        if ( vNewButtons != null )
        {
            iXML.getRootElement().content().add(vNewButtons);
        }
       
        // Without a standard Risposta the Buttons swap above is the only change made.
        if ( vRespStd  == null )
            return;

        if ( XmlUtility.isLogRuntimeEnabled() )
        {
            out( "setResponse XML risposte=\n "     + vXmlRisposte.asXML() );
            out( "setResponse XML Form prima caricamento risposte=\n "     + iXML.asXML() + "\n--------------  fine XML PRIMA ----------\n" );
        }
        
/* Inizializza le risposte standard direttamente sul DOM corrente */
        setResponse_RisposteRisposta( vXmlRisposte.element("Risposte"),false,aSetMode );

        if ( XmlUtility.isLogRuntimeEnabled() )
        {
            out( "setResponse XML Form DOPO caricamento risposte=\n "     + iXML.asXML() + "\n--------------  fine XML DOPO ----------\n" );
        }
    }
}
    
    private Element getQuestionProp( String aQuestionCode )
    {
        Element vQuestion = getQuestion(aQuestionCode);

        if ( vQuestion != null )
            {
            return vQuestion.element("Proprieta");
            }

        return null;
    }
}
