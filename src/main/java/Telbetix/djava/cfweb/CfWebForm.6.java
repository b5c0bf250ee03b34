package Telbetix.djava.cfweb;
import Telbetix.djava.cfwebexec.CfWebRuntime;
import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.Chronograph;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uiparg30.UIG30Utility;
import Telbetix.smeui.uiparg30.guiPanel.UICfgQuestionObject;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class CfWebForm {
  /** XML Document che contiene il setup del form e le sezioni  */
  org.dom4j.Document iXML = null;
  /**
   * Oggetto iSeries associato al form (letto nel caso di un questionario iSeries)
   */
  protected Oggetto iFormOgg = null;
  /** Riferimento all' oggetto che rappresenta l'ambiente di esecuzione su server */
  protected CfWebRuntime iRuntime = null;

  /** Indica se un numero deve essere formattato per la tabella o mantenere il formato originale */
  private boolean iNumberInTableFormat = true;
  /** Flag indicante se il form è un Albero di Sezioni o una Tabella di Sezioni o wizard */
  private int iFormType = -1;
  /** Indicare se è definita una sezione ausiliaria nel Form */
  private boolean iAuxSecDefined = false;

 /**
  * Sets iFormType (10 tab, 11 tree, 12 single section, 0 otherwise) and the auxiliary-section flag
  * from Setup/Pres, or failing that Setup/Program/G30/Setup. When neither gives a FormType, the
  * type comes from iFormOgg. A null aIsRiepilogoLastSection means the XML or object default
  * applies.
  */
 private void setup(Boolean aIsRiepilogoLastSection) {
    iFormType = 0;
    java.lang.String vNodeXPath = "/*/Setup/Pres"; //$NON-NLS-1$
    Element vPresElem =  (Element)iXML.selectSingleNode(vNodeXPath);
    // parametri API Parg30
    vNodeXPath = "/*/Setup/Program/G30/Setup";  //$NON-NLS-1$
    Element vSetupProgramG30 = (Element)iXML.selectSingleNode(vNodeXPath);
    String vPres = null;
    if( vPresElem!=null ) {
      vPres = vPresElem.attributeValue("FormType"); //$NON-NLS-1$
      if( StringUtility.equals(vPres, "TREE")){  //$NON-NLS-1$
        iFormType = 11;
        // For TREE, AddAuxSection defaults to "1" when the attribute is missing; for TAB at 58 it
        // defaults to "" and therefore to false.
        iAuxSecDefined = "1".equals(vPresElem.attributeValue("AddAuxSection", "1")); //$NON-NLS-1$  //$NON-NLS-2$
        // In the XML paths, the summary flag for a tree is set only when a runtime with a site
        // environment exists; otherwise it keeps its previous value.
        if( iRuntime!=null && iRuntime.getEISiteEnvironment()!=null ){
          if( aIsRiepilogoLastSection==null )
            setRiepilogoAsLastSection("1".equals(vPresElem.attributeValue("ShowRiepilogo", "1"))?"SI":"NO"); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
          else
            setRiepilogoAsLastSection(aIsRiepilogoLastSection.booleanValue()?"SI":"NO"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
      }else if( StringUtility.equals(vPres, "TAB")){ //$NON-NLS-1$
        iFormType = 10;
        iAuxSecDefined = "1".equals(vPresElem.attributeValue("AddAuxSection", "")); //$NON-NLS-1$  //$NON-NLS-2$
        setRiepilogoAsLastSection("NO"); //$NON-NLS-1$
      }else if( StringUtility.equals(vPres, "ONESEC")){ //$NON-NLS-1$
        iFormType = 12;
        iAuxSecDefined = false;
        setRiepilogoAsLastSection("NO"); //$NON-NLS-1$
      }
    }else if( vSetupProgramG30!=null ) {
      vPres = vSetupProgramG30.attributeValue("FormType"); //$NON-NLS-1$
      if( StringUtility.equals(vPres, "TREE")){ //$NON-NLS-1$
        iFormType = 11;
        iAuxSecDefined = "1".equals(vSetupProgramG30.attributeValue("AddAuxSection", "1")); //$NON-NLS-1$ //$NON-NLS-2$
        if( iRuntime!=null && iRuntime.getEISiteEnvironment()!=null ){
          if( aIsRiepilogoLastSection==null )
            setRiepilogoAsLastSection("1".equals(vSetupProgramG30.attributeValue("ShowRiepilogo", "1"))?"SI":"NO"); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
          else
            setRiepilogoAsLastSection(aIsRiepilogoLastSection.booleanValue()?"SI":"NO"); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
        }
      }else if( StringUtility.equals(vPres, "TAB")){ //$NON-NLS-1$
        iFormType = 10;
        iAuxSecDefined = "1".equals(vSetupProgramG30.attributeValue("AddAuxSection", ""));  //$NON-NLS-1$ //$NON-NLS-2$
        setRiepilogoAsLastSection("NO"); //$NON-NLS-1$
      }else if( StringUtility.equals(vPres, "ONESEC")){ //$NON-NLS-1$
        iFormType = 12;
        iAuxSecDefined = false;
        setRiepilogoAsLastSection("NO"); //$NON-NLS-1$
      }
    }
    // nel caso in cui manchi la parte di setup mi baso sull' oggetto iSeries
    if (iFormOgg!=null && vPres==null) {
      iFormType = 0;
      if (StringUtility.equals(iFormOgg.getTipo(),"RE")
          && StringUtility.equals(iFormOgg.getParametro(),"Q-")) //$NON-NLS-1$  //$NON-NLS-2$
      {
        //FORM = ALBERO
        iFormType = 11;
        iAuxSecDefined = true;
        if( aIsRiepilogoLastSection==null )
          setRiepilogoAsLastSection("SI");
        else
          setRiepilogoAsLastSection(aIsRiepilogoLastSection.booleanValue()?"SI":"NO");  //$NON-NLS-1$  //$NON-NLS-2$
      }else if (StringUtility.equals(iFormOgg.getTipo(),"RE")
          && StringUtility.equals(iFormOgg.getParametro(),"T-")) //$NON-NLS-1$  //$NON-NLS-2$
      {
        //FORM = SEZIONE UNICA
        iFormType = 12;
        setRiepilogoAsLastSection("NO"); //$NON-NLS-1$
        iAuxSecDefined = false;
      }else{
        //FORM = TABELLA
        iFormType = 10;
        setRiepilogoAsLastSection("NO"); //$NON-NLS-1$
        iAuxSecDefined = false;
      }
    }
    // Appends a synthetic closing section with code and SecId ZZZZZZ and NodeType 100, always
    // visible. Calling setup twice would append it twice.
    if( isRiepilogoLastSection() ) {
      Element vSecList = iXML.getRootElement().element("Oggetto"); //$NON-NLS-1$
      if( vSecList!=null ){
        // aggiungo dopo l'ultima sezione l' oggetto che simula la fine del questionario
        Element vNewSec = DocumentHelper.createElement("Oggetto"); //$NON-NLS-1$
        vNewSec.addAttribute("Tipo", "TA").addAttribute("Parametro", "CFS") //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$
        .addAttribute("Codice", "ZZZZZZ").addAttribute("Testo", "Fine") //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$
        .addAttribute("SecId", "ZZZZZZ").addAttribute("NodeType", "100");  //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        Element vProp = vNewSec.addElement("Proprieta"); //$NON-NLS-1$
        vProp.addAttribute("TACFSC", ""); //$NON-NLS-1$ //$NON-NLS-2$
        vProp.addAttribute("TACFSB", ""); //$NON-NLS-1$ //$NON-NLS-2$
        vProp.addAttribute("TACFSA", ""); //$NON-NLS-1$ //$NON-NLS-2$
        vProp.addAttribute("VI", "1"); // l' oggetto è sempre visibile //$NON-NLS-1$ //$NON-NLS-2$
        vSecList.add(vNewSec);
      }
    }
  }

  /**
   * Ritorna l' elemento xml Setup che contiene i parametri di configurazione del form.
   * @return  Element
   */
  public Element getSetupElement(){
    Element vSetup = null;
    try{
      vSetup = iXML.getRootElement().element("Setup"); //$NON-NLS-1$
    }catch(Exception e){
      vSetup = null;
    }
    return vSetup;
  }

  /**
   * Ritorna un oggetto di tipo ScpFormInfo che permette di accedere ai dati di testata
   * del Form e alle relative informazioni aggiuntive (regole caricate dinamicamente).
   * @return ScpFormInfo
   */
  public ScpFormInfo getScpFormInfo(){
    Element vScpFormInfo = null;
    try{
      vScpFormInfo = iXML.getRootElement().element("FormInfo"); //$NON-NLS-1$
    }catch(Exception e){
    }
    ScpFormInfo vFormInfo = new ScpFormInfo();
    vFormInfo.setScpElementFormInfo(vScpFormInfo);
    return vFormInfo;
  }

  public void setFormPresentation(int aFormPres){
    iFormType = aFormPres;
  }

  /**
   * Ricerca la sezione con codice aSectionCode e restituisce
   * la definizione della domanda con codice aQstCode.
   * @param aSectionCode
   * @param aQstCode
   * @return Element
   */
  public Element getQstCfg(String aSectionCode, String aQstCode){
    Element vSec = getXmlSection(aSectionCode);
    Element vQstCfg = null;
    if( vSec!=null )
      vQstCfg = (Element)vSec.selectSingleNode("Oggetto[Oggetto/@Codice='" + aQstCode + "']"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    return vQstCfg;
  }
  /**
   *  Cancella tutti i messaggi di tipo terminale generati dalle regole
   *  a partire dall'elemento radice del form
   */
  public void clearAllMsgT(){
    // Requires a non-null iRuntime; no null check is made here.
    iRuntime.iRuleParser.clearAllMsgT(iXML.getRootElement());
  }
  /**
   * Cancella tutti i messaggi presenti nel Request.
   */
  public void clearAllMsg(){
    clearAllMsgT();
    try {
        // Only the first Messaggio is detached. A missing Messaggi or Messaggio throws, and the
        // exception is swallowed, so a form without messages is not an error.
        iXML.getRootElement()
            .element("Messaggi") //$NON-NLS-1$
            .element("Messaggio") //$NON-NLS-1$
            .detach();
    }catch(Exception e){
    }
  }

  /**
   * Restituisce una lista di elementi <Messaggio> del tipo specificato
   * @param aMsgType - <0> all' elenco dei messaggi vengono aggiunti i messaggi con tipo = "Terminale"
   *                   <1> all' elenco dei messaggi vengono aggiunti i messaggi con tipo = "Info"
   *                   <2> all' elenco dei messaggi vengono aggiunti i messaggi con tipo = "Warning"
   * @return List
   */
  public List<Element> getMessageList(int aMsgType) {
    String vXPath = "//Messaggi/Messaggio[@Tipo='"; //$NON-NLS-1$
    // An aMsgType other than 0, 1 or 2 leaves an unclosed quote in the XPath, which is then not a
    // valid expression.
    switch (aMsgType) {
      case 0: //messaggi Terminali o di livello superiore a 89
        // The level tests sit outside the quoted Tipo, so any message with Livello >= 90 matches
        // type 0 whatever its Tipo.
        vXPath += "Terminale' or @Livello>=90"; //$NON-NLS-1$
        break;
      case 1: //messaggi Informativi
        vXPath += "Info' or @Livello<=30"; //$NON-NLS-1$
        break;
      case 2: //messaggi Warning
        vXPath += "Warning' or ( @Livello>30 and @Livello < 90 )"; //$NON-NLS-1$
        break;
    }
    vXPath+="]"; //$NON-NLS-1$
    return iXML.getRootElement().selectNodes(vXPath);
  }

  /**
   * Cancella il nodo di messaggio dall' Xml del Form.
   */
  public void clearRootMessage(){
    try{
        iXML.getRootElement().
          element("Messaggi"). //$NON-NLS-1$
          element("Messaggio"). //$NON-NLS-1$
          detach();
    }catch(Exception e){
    }
  }

  /**
   * Aggiunge o aggiorna la risposta relativa all'oggetto *SPR -Salta regole post.
   * Il valore è determinato in base al valore dell'attributo SkipRule delle domande del form
   */
  public void updateSkipPostRuleResponse(){
    Element vFormRoot = iXML.getRootElement();
    String vXPath = "Oggetto/Oggetto[@Codice='ZZZAUX']/Oggetto[@Codice='*SPR']"; //$NON-NLS-1$
    Element vQst = (Element)vFormRoot.selectSingleNode(vXPath);
    Element vRespList;
    // When *SPR is absent from ZZZAUX nothing happens. Otherwise its answers are replaced by one
    // Risposta: "1" if any question has SkipRule='1', else "".
    if( vQst!=null ){
      vRespList = vQst.element("Risposte"); //$NON-NLS-1$
      if( vRespList!=null )
        vQst.remove(vRespList);
      vRespList = vQst.addElement("Risposte"); //$NON-NLS-1$
      vXPath = "Oggetto/Oggetto/Oggetto[@SkipRule='1']"; //$NON-NLS-1$
      //determino se esiste almeno una domanda provocato dal salto
      String vRis = "";
      if( vFormRoot.selectSingleNode(vXPath)!=null ){
        vRis = "1";
      }
      vRespList.addElement("Risposta").addAttribute("Dom", "*SPR").addAttribute("Ris", vRis);
    }
  }

  /**
   * Modifica le note presenti nel questionario inserendo il tag <br> invece del
   * carattere "\n", in questo modo è possibile visualizzare eventuali ritorni a capo.
   */
  public void updateNotePerRiepilogo(){
     Element vFormRoot = iXML.getRootElement();
     String vXPath = "//Oggetto[string-length(Nota)>0]"; //$NON-NLS-1$
     List vDomandeConNota = vFormRoot.selectNodes(vXPath);
     for( int i=0; i<vDomandeConNota.size(); i++ ){
        Element vDomanda = (Element)vDomandeConNota.get(i);
        // Skips questions that already have NotaFormatoHTML, so repeated calls do not convert the
        // notes again.
        if( vDomanda!=null && vDomanda.element("NotaFormatoHTML")==null ){
          Element vNotaHTML = vDomanda.addElement("NotaFormatoHTML"); //$NON-NLS-1$
//         Se presente la nota nel formato "vecchio"
          Element vElemNota = vDomanda.element("Nota"); //$NON-NLS-1$
          if( vElemNota!=null ){
             String vNota = (String)vElemNota.getData();
             vNota = StringUtility.replace(vNota, "\n", "<br>"); //$NON-NLS-1$ //$NON-NLS-2$
             vNotaHTML.setData(vNota);
          }
        }
    }
  }

  /**
   * Aggiunge il tag DefResp="aResp" Dec="aDec" alla domanda con codice aQstCode.
   * @param aQstCode
   * @param aResp  Risposta che dovrà essere usata al reset/cancel del questioanrio
   * @param aDec   Testo della risposta nel caso in cui la tabella risposte permetta di ricevere più testi per la stessa.
   */
  public void addDefaultResponse(String aQstCode, String aResp, String aDec){
     XmlUtility.addDefaultResp(iXML.getRootElement(), aQstCode, aResp, aDec);
  }

  /**
   * Restituisce il titolo1.
   * @return java.lang.String
   */
  public String getTitolo1() {
    // Throws a NullPointerException if the root has no Service element.
    return iXML.getRootElement().element("Service").attributeValue("Titolo1");  //$NON-NLS-1$
  }

  /**
   * Restituisce il titolo2.
   * @return java.lang.String
   */
  public String getTitolo2() {
    return iXML.getRootElement().element("Service").attributeValue("Titolo2");  //$NON-NLS-1$
  }

  /**
   * @return List
   */
  public List getFirstLevelSectionList() {
    return iXML.selectNodes("/*/Oggetto/Oggetto");
  }

  /**
   * @return List
   */
  public List getAllSection() {
    return iXML.selectNodes("//Oggetto[@NodeType='100']");
  }

  /**
   * Restituisce l' attributo LastSectionCode del form che identifica l'ultimo codice di sezione inserito
   * @return String
   */
  public String getLastSectionCode(){
    return iXML.getRootElement().attributeValue("LastSectionCode", "");
  }

  /**
   * Imposta l' attributo LastSectionCode
   * @param aSectionCode
   */
  public void setLastSectionCode(String aSectionCode){
    iXML.getRootElement().addAttribute("LastSectionCode", aSectionCode);
  }

  /**
   * Indica se il panello di navigazione deve essere visualizzato
   * @return boolean
   */
  public boolean isNavioTreeVisible(){
      // Defaults to false when ShowNavioTree is missing, while isNavioTreeVisibleAsString defaults
      // to "SI"; the two disagree on a missing attribute.
      return "SI".equals(getWebOptionElement().attributeValue("ShowNavioTree","")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Indica se il panello di navigazione deve essere visualizzato restituendo la stringa SI/NO
   * @return String
   */
  public String isNavioTreeVisibleAsString(){
      return getWebOptionElement().attributeValue("ShowNavioTree","SI");
  }

  /**
   * Imposta il flag per indicare se il panello di navigazione deve essere visualizzato
   * @param aIsVisible  true : il panello deve essere visualizzato.
   */
  public void setNavioTreeVisible(boolean aIsVisible){
      getWebOptionElement().addAttribute("ShowNavioTree", aIsVisible?"SI":"NO"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

  /**
   * @param aOnlyMult
   * @param aXmlRespType
   * @param aUtente  - Utente da inserire nella risposta UM solo se definito nella configurazione del form
   * @return java.lang.String
   */
  public String getResponse(boolean aOnlyMult, int aXmlRespType, String aUtente) {
    StringBuffer vXmlRis = new StringBuffer();
    // The *SPR answer is refreshed only while rules are running, before the sections are read, so
    // that it is included in the output.
    if( iRuntime.isRulesRunning() ){
      // aggiorna la risposta della domanda *SPR della sezione ausiliaria
      updateSkipPostRuleResponse();
    }

    String vXPath = null;
    if (aOnlyMult) {
      // aOnlyMult selects only sections whose code starts with MULT; otherwise those are excluded,
      // along with the closing section ZZZZZZ added by setup.
      vXPath = "/*/Oggetto/Oggetto[starts-with(@Codice,'"+ "MULT" + "')]"; //$NON-NLS-1$  //$NON-NLS-2$
    } else {
      vXPath = "/*/Oggetto/Oggetto[not(starts-with(@Codice,'"+ "MULT" + "')) and @Codice!='ZZZZZZ']"; //$NON-NLS-1$  //$NON-NLS-2$
    }
    vXmlRis.append("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>"); //$NON-NLS-1$  //$NON-NLS-2$
    vXmlRis.append("<Base Testo=\"Risposte / Scrittura - \">"); //$NON-NLS-1$
    vXmlRis.append("<Service Funzione=\"\"/>"); //$NON-NLS-1$
    vXmlRis.append("<Header><Livello Caratteristiche=\"A01\"/>"); //$NON-NLS-1$
    vXmlRis.append("</Header>"); //$NON-NLS-1$
    // Types 3, 4 and 5 wrap sections in <SecList>; every other type uses <Risposte>. The closing
    // tag chosen at 424 must match the one opened here.
    switch( aXmlRespType ){
    case 3:
    case 4:
    case 5:
      vXmlRis.append("<SecList>"); //$NON-NLS-1$
      break;
    default:
      vXmlRis.append("<Risposte>"); //$NON-NLS-1$
    }

    List vSecList = iXML.selectNodes(vXPath);
    String vXPathRespStdQst = "Risposte/Risposta"; //$NON-NLS-1$
    // Type 0 also keeps unanswered questions that have a Nota; all other types drop answers with
    // an empty Ris.
    switch( aXmlRespType ){
    case 0:
      vXPathRespStdQst += "[@Ris!='' or Nota]";  //$NON-NLS-1$
      break;
    default:
      // Elimino dalla lista delle domande tutte quelle che non hanno risposte
      vXPathRespStdQst += "[@Ris!='']";  //$NON-NLS-1$
    }

    for (int i = 0; i < vSecList.size(); i++) {
      switch( aXmlRespType ){
      case 3:
        vXmlRis.append(getSectionResponse_SecDomRis((Element)vSecList.get(i)));
        break;
      case 4:
      case 5:
        vXmlRis.append(getSectionResponse_TagNameIsSecDom((Element)vSecList.get(i)));
        break;
      default:
        Element vSecElem = (Element)vSecList.get(i);
        vXmlRis.append(getSectionResponse_RisposteRisposta(vSecElem, vXPathRespStdQst, aXmlRespType));
        break;
      }
    }
    switch( aXmlRespType ){
    case 3:
    case 4:
    case 5:
      vXmlRis.append("</SecList>"); //$NON-NLS-1$
      break;
    default:
      // Inserimento automatico dell'utente nelle risposte del questionario
      boolean vAddresponseUser = false;
      if( iRuntime!=null )
        vAddresponseUser = iRuntime.addResponseUser();
      if( StringUtility.isNotEmpty(aUtente) && vAddresponseUser ){
        // The user line *UM is added when there is no auxiliary section, or when the auxiliary
        // section produced no *UM answer, so the same question never appears twice.
        if( !iAuxSecDefined || vXmlRis.indexOf("Dom=\"*UM\"")<0 ){ //$NON-NLS-1$
          // l'utente viene inserito come valore di attributo xml
          String vUtente = aUtente.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
          vXmlRis.append("<Risposta Dom=\"*UM\" Ris=\""+vUtente+"\"></Risposta>");  //$NON-NLS-1$ //$NON-NLS-2$
        }
      }
      vXmlRis.append("</Risposte>"); //$NON-NLS-1$
      break;
    }
    vXmlRis.append("</Base>"); //$NON-NLS-1$

    if( aXmlRespType==3 || aXmlRespType==4 || aXmlRespType==5 ){
      return vXmlRis.toString();
    }else if(aXmlRespType==6){
      Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXmlRis.toString());
      String vResult = null;
      if( vDoc!=null ){
        Element vRoot = vDoc.getRootElement();
        if( vRoot!=null ){
          List vListaRisposte = vRoot.selectNodes("Risposte/Risposta[@Ris!='' or @Cfg!='']"); //$NON-NLS-1$
          List vQstList = iXML.selectNodes("/*/Oggetto/Oggetto/Oggetto");  //$NON-NLS-1$
          Element vQst = null;
          // Wizard output: with exactly one question in the whole form the string holds only
          // values ("Ris|Cfg", or just Cfg for a subsection); otherwise each item is
          // "Dom=Ris|Cfg". Items are joined by ';', e.g. "A=1;B=2|X".
          boolean vIsWizardMonoQuestion = vQstList.size()==1;
          boolean vIsSubSection = false;
          if( vIsWizardMonoQuestion ){
            vQst = (Element)vQstList.get(0);
            Element vProp = null;
            if( "CFD_CFG".equals(vQst.attributeValue("Parametro")) ) { //$NON-NLS-1$ //$NON-NLS-2$
              vProp = vQst.element("Oggetto").element("Proprieta"); //$NON-NLS-1$ //$NON-NLS-2$
              String vParPres = vProp.attributeValue("TACFDL"); //$NON-NLS-1$
              // A federated question counts as a subsection only when TACFDL starts with 'S'; an
              // empty or missing value means a normal question.
              vIsSubSection = vParPres!=null && vParPres.length()>0 && vParPres.charAt(0)=='S';
            }else{
              vProp = vQst.element("Proprieta"); //$NON-NLS-1$
            }
          }
          vResult = ""; //$NON-NLS-1$
          for( int i=0; i<vListaRisposte.size(); i++ ) {
            Element vRisposta = (Element)vListaRisposte.get(i);
            if( vIsWizardMonoQuestion ){
              if( vIsSubSection ){
                vResult += vRisposta.attributeValue("Cfg");                   //$NON-NLS-1$
              }else{
                vResult += vRisposta.attributeValue("Ris");                   //$NON-NLS-1$
                String vCfg = vRisposta.attributeValue("Cfg");
                if( StringUtility.isNotEmpty(vCfg) )
                  vResult += "|"+ vCfg;
              }
            }else{
              vResult += vRisposta.attributeValue("Dom") + "=" + vRisposta.attributeValue("Ris"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
              String vCfg = vRisposta.attributeValue("Cfg"); //$NON-NLS-1$
              if( StringUtility.isNotEmpty(vCfg) )
                vResult += "|" + vCfg; //$NON-NLS-1$
            }
            if( i+1<vListaRisposte.size() )
              vResult += ";"; //$NON-NLS-1$
          }
          //viene costruita la stringa di risposta del wizard
          return UIG30Utility.buildResponseWIZARD(vResult);
        }
      }
    }else if(aXmlRespType == 8){
      Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXmlRis.toString());
      if( vDoc!=null ){
        Element vRoot = vDoc.getRootElement();
        if( vRoot!=null ){
          // Empty answers are kept only for questions on object V2SI/NO, so an unanswered yes/no
          // still reaches the variable/value string.
          List vListaRisposte = vRoot.selectNodes("Risposte/Risposta[@Ris!='' or @Cfg!='' or @Ris='' and @Ogg='V2SI/NO']"); //$NON-NLS-1$
          return UIG30Utility.buildResponseSEC_VAR_VAL(vListaRisposte);
        }
      }
    }else if(aXmlRespType != 10){
      // Compact form: rebuilds a DOM from the XML text and strips Dec, Flg without any '1' and
      // blank Cfg. On any exception the uncompacted XML is returned instead.
      String vXmlRisCompact = null;
      try{
        Chronograph.reset();
        // Eliminiamo gli attributi Dec, i Flg senza valori '1' e i Cfg vuoti
        Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXmlRis.toString());
        List vRespList = vDoc.getRootElement().element("Risposte").elements("Risposta"); //$NON-NLS-1$  //$NON-NLS-2$
        Iterator iter = vRespList.iterator();
        while( iter.hasNext() ) {
           Element element = (Element)iter.next();
           Attribute atr = element.attribute("Dec"); //$NON-NLS-1$
           if( atr!=null ){
             atr.detach();
           }
           atr = element.attribute("Flg"); //$NON-NLS-1$
           if( atr!=null ){
             String vValue = atr.getValue();
             boolean vDetach = true;
             // Flg survives only if at least one of its characters is '1'; a value made only of
             // other characters, or an empty one, is detached.
             for( int i=0; vValue!=null && i<vValue.length(); i++ ){
               if( vValue.charAt(i)=='1' ){
                 vDetach = false;
                 break;
               }
             }
             if( vDetach )
               atr.detach();
           }
           atr = element.attribute("Cfg"); //$NON-NLS-1$
           if(atr!=null){
         	  String vCfgAtrVal=atr.getValue();
         	  // Keeps Cfg only when its trimmed value is non-empty; a null, empty or blank Cfg is
         	  // detached.
         	  if(vCfgAtrVal!=null && (vCfgAtrVal==null || !StringUtility.isEmpty(vCfgAtrVal.trim()))){
         
         	  }else{
         		  atr.detach();
         	  }
           }
        }
        vXmlRisCompact = UIXmlUtilities.writeToStringFromDocument(vDoc);
        if( XmlUtility.isLogRuntimeEnabled() ){
          XmlUtility.out("RISPOSTE compatte=" + vXmlRisCompact);
          Chronograph.printPartialTime("fine eliminazione campi risposte inutili");
        }
      }catch (Exception e){}
      if( vXmlRisCompact!=null )
        return vXmlRisCompact;
    }
    return vXmlRis.toString();
  }

  /** Determina la sequenza di risposte da una sezione e genera una risposta xml con nome del tag come il codice domanda
   * @param aSec - Elemento che definisce una sezione o una sottosezione
   * @return StringBuffer */
  private StringBuffer getSectionResponse_TagNameIsSecDom(Element aSec){
    StringBuffer vXmlRis = new StringBuffer();
    String vNodeType = aSec.attributeValue("NodeType"); //$NON-NLS-1$
    String vSecCode = aSec.attributeValue("Codice", ""); //$NON-NLS-1$ //$NON-NLS-2$
    String vLevel = aSec.attributeValue("Level", "0"); //$NON-NLS-1$ //$NON-NLS-2$
    String vBelongForm = aSec.attributeValue("BelongForm", ""); //$NON-NLS-1$ //$NON-NLS-2$
    // NodeType 100 marks a leaf section, written as <SecCode>...</SecCode>. Any other node is a
    // grouping whose child sections are written recursively inside the tag opened by
    // addXmlSecBaseInfoTag.
    if( "100".equals(vNodeType) ){ //$NON-NLS-1$
      vXmlRis.append("<"); vXmlRis.append(vSecCode); vXmlRis.append(">");
      // nella sezione ausiliaria escludo le domande OGGI, *PI e *E
      String vXPathQst = "Oggetto"; //$NON-NLS-1$
      // In the auxiliary section ZZZAUX, the questions OGGI, *PI and *E are left out of the
      // output.
      if( StringUtility.equals(vSecCode, "ZZZAUX") )
        vXPathQst = "Oggetto[@Codice!='OGGI' and @Codice!='*PI' and @Codice!='*E']";
      List vQstList = aSec.selectNodes(vXPathQst);
      for( int i=0; i<vQstList.size(); i++ ){
        Element vQst = (Element)vQstList.get(i);
        if( StringUtility.equals(vQst.attributeValue("Parametro"), "CFD_CFG") ){  //$NON-NLS-1$ //$NON-NLS-2$
            // Attraverso l'uso di un oggetto di tipo UICfgQuestionObject posso recuperare le Risposte di tutte le domande di una federata.
            UICfgQuestionObject vCfg = new UICfgQuestionObject(vQst);
            // Federated questions (CFD_CFG) return all their sub-answers through
            // UICfgQuestionObject in format 5.
            vXmlRis.append(vCfg.getAllResponse(5, iNumberInTableFormat));
        }else{
          StringBuffer vBuf = getQuestionResponse_TagNameIsQuestion(vQst);
          // A question that gives a null buffer adds nothing to the output.
          if( vBuf!=null )
            vXmlRis.append(vBuf);
        }
      }
      vXmlRis.append("</"); vXmlRis.append(vSecCode); vXmlRis.append(">");
    }else{
      vXmlRis.append(addXmlSecBaseInfoTag(vLevel, vBelongForm, vSecCode));
      List vSubSecList = aSec.elements("Oggetto");
      for( int i=0; i<vSubSecList.size(); i++ ){
        vXmlRis.append(getSectionResponse_TagNameIsSecDom((Element)vSubSecList.get(i)));
      }
      // The closing tag must match the tag opened by addXmlSecBaseInfoTag for vSecCode.
      vXmlRis.append("</"); vXmlRis.append(vSecCode); vXmlRis.append(">");
    }
    return vXmlRis;
  }
  

}
