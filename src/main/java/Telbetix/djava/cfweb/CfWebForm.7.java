package Telbetix.djava.cfweb;
import Telbetix.djava.cfwebexec.CfWebRuntime;
import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uiparg30.UIG30Utility;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import java.util.List;
import org.dom4j.Document;
import org.dom4j.Element;

public class CfWebForm 
{
  //--- property
  Document iXML = null; //xml del form, usato per valutare le espressioni
  protected CfWebRuntime iRuntime = null;

  //Switch per scegliere in che formato presentare i campi numerici
  private boolean iNumberInTableFormat = true;

  private StringBuffer getQuestionResponse_TagNameIsQuestion (Element aQst)
  //-------------------------------------------------------------------------
  // Restituisce il tag <Codice [Flg="1"]>risposta</Codice> costruito
  // sull'ultima risposta non vuota della domanda
  //-------------------------------------------------------------------------
  { 
    // Answers whose Ris is empty or a single space are excluded here, so a question with only
    // blank answers yields null.
    List vRespList = aQst.selectNodes("Risposte/Risposta[@Ris!='' and @Ris!=' ']");
    StringBuffer vXmlQstResp = null;
    if (!vRespList.isEmpty())
    {
      String vQstCode = aQst.attributeValue("Codice","");
      Element vProp = aQst.element("Proprieta");
      String vTP = vProp.attributeValue("TACFDC");
      //Tipo parametro espresso come espressione da valutare
      if (vTP.indexOf('[') >= 0)
      {
        Document vForm = aQst.getDocument();
        vTP = UIG30Utility.evaluateExpression(vTP, null, vForm);
      }
      // Each pass rebuilds the buffer, so only the tag built from the last non-empty answer is
      // returned; earlier answers are discarded.
      for (int i=0; i<vRespList.size(); i++)
      {
        Element vResp = (Element) vRespList.get(i);
        vXmlQstResp = new StringBuffer();
        vXmlQstResp.append("<");
        vXmlQstResp.append(vQstCode);
        String vAS400Ris = "";
        boolean vNonControllare = false;
        int vLung = UIG30Utility.getResponseLength(vProp, 0);
        String vRis = vResp.attributeValue("Ris");
        vNonControllare = StringUtility.startsWith(vResp.attributeValue("Flg", ""), "1");
        
        // The question is treated as numeric when the first two characters of the resolved
        // parameter type form a numeric object code; a type shorter than two characters is always
        // treated as a string.
        if (vTP.length() >= 2 && TelbetixUtility.isNumericObject(vTP.substring(0, 2)))
        { //domanda numerica
          if (StringUtility.isEmpty(vRis)) 
          {
            //Non è presente un valore numerico
            if (iNumberInTableFormat)
              vAS400Ris = StringUtility.toSizedString("0" ,vLung, true, '0');
            else
              vAS400Ris = "";
          }
          else
          {
            Double vDouble =  null;
            // A value that does not parse as a number falls through to the non-numeric branch
            // below instead of propagating the exception.
            try { vDouble = new Double(vRis); } catch (Exception ex) {vDouble = null;};      
            if (vDouble != null && !vDouble.isNaN())
            {
              int vNumDec = UIG30Utility.getResponseNumDec(vProp, 0);
              vAS400Ris = TelbetixUtility.doubleToCode(vDouble, vLung, vNumDec, iNumberInTableFormat);
            }
            else
            {
              // With Flg starting with "1" an unparseable numeric answer is passed through as
              // typed; otherwise it is replaced by the empty-number value.
              if (vNonControllare)
                vAS400Ris = vRis;
              else
              {
                //Non è presente un valore numerico
                if (iNumberInTableFormat)
                  vAS400Ris = StringUtility.toSizedString("0" ,vLung, true, '0');
                else
                  vAS400Ris = "";
              }
            }
          }
        }
        else 
        {//domanda stringa
          vAS400Ris = StringUtility.rightTrim(vRis);
          // Only the string branch is XML-encoded; numeric values are written as formatted by
          // doubleToCode.
          vAS400Ris = UIXmlUtilities.encodeString(vAS400Ris); //Sostituisce caratteri sensibili per XML
        }//if numeric
        if (vNonControllare) vXmlQstResp.append(" Flg=\"");
        if (vNonControllare) vXmlQstResp.append("1");
        if (vNonControllare) vXmlQstResp.append("\"");
        vXmlQstResp.append(">");
        vXmlQstResp.append(vAS400Ris);
        vXmlQstResp.append("</");
        vXmlQstResp.append(vQstCode);
        vXmlQstResp.append(">");
      } //loop on responses
    }
    return vXmlQstResp;
  }
  
  /**
   * Container sections recurse into their child Oggetto nodes and wrap them in a Sec tag; only
   * NodeType 100 holds questions directly.
   */
  private StringBuffer getSectionResponse_SecDomRis (Element aSec)
  //-------------------------------------------------------------------------
  // Formato XML ridotto
  // <Sec Lev="00" Frm="..." Code="Q01">
  //   <Dom Code="...">...</Dom>
  // </Sec>
  //-------------------------------------------------------------------------
  { 
    StringBuffer vXmlRis = new StringBuffer();

    String vNodeType = aSec.attributeValue("NodeType");
    String vSecCode = aSec.attributeValue("Codice","");
    String vLevel = aSec.attributeValue("Level", "0");
    String vFormId = aSec.attributeValue("FormId","");
    String vBelongForm = aSec.attributeValue("BelongForm", "");
    int vPos = vFormId.lastIndexOf("_:_");
    if ("100".equals(vNodeType))
    {
      vXmlRis.append("<Sec");
      vXmlRis.append(" Lev=\"");
      vXmlRis.append(vLevel);
      vXmlRis.append("\" Frm=\"");
      vXmlRis.append(vBelongForm);
      vXmlRis.append("\" Code=\"");
      vXmlRis.append(vSecCode);
      vXmlRis.append("\">"); 
      
      //Sezione ZZZAUX: escluse le domande OGGI, *PI e *E
      String vXPathQst = "Oggetto";
      if (StringUtility.equals(vSecCode, "ZZZAUX"))
        vXPathQst = "Oggetto[@Codice!='OGGI' and @Codice!='*PI' and @Codice!='*E']";
      List vQstList = aSec.selectNodes(vXPathQst);
      String vNumRipSez = aSec.attributeValue("SecId", "");
      // The repeat number is the integer after the last "_:_" of SecId, e.g. "S1_:_003" gives "3";
      // a missing separator or a non-integer suffix leaves it empty.
      vPos = vNumRipSez.lastIndexOf("_:_");
      if (vPos > 0)
      {
        try
        {
          int vNRip = Integer.parseInt(vNumRipSez.substring(vPos + 3));
          vNumRipSez = String.valueOf(vNRip);
        } catch (Exception ex) {vNumRipSez = "";};
      }
      else vNumRipSez = "";
      
      for (int i=0; i<vQstList.size(); i++)
      {
        Element vQst = (Element)vQstList.get(i); 
        // A configured question is written as one Dom wrapping the Dom tags of its sub-questions,
        // and is omitted when none of them produced output.
        if (StringUtility.equals(vQst.attributeValue("Parametro"), "CFD_CFG"))
        {//Domande configurate
          List vSubQstList = vQst.elements("Oggetto");
          boolean vQstIsEmpty = true;
          StringBuffer vQstCfgRis = new StringBuffer();
          for (int j=0; j<vSubQstList.size(); j++)
          {
            Element vSubQst = (Element) vSubQstList.get(j);
            StringBuffer vQstRis = getQuestionResponse_DomRis(vSubQst);
            if (vQstRis != null)
            {
              vQstCfgRis.append(vQstRis);
              vQstIsEmpty = false;
            }
          }
          if (!vQstIsEmpty)
          {
            vXmlRis.append("<Dom Code=\"");
            vXmlRis.append(vQst.attributeValue("Codice", ""));
            vXmlRis.append("\">");
            vXmlRis.append(vQstCfgRis);
            vXmlRis.append("</Dom>");
          }
        }
        else
        {
          StringBuffer vBuf = getQuestionResponse_DomRis(vQst);
          if (vBuf != null)
            vXmlRis.append(vBuf);

        }
      }
      vXmlRis.append("</Sec>");
    }
    else
    {
      vXmlRis.append(addXmlSecBaseInfo(vLevel, vBelongForm , vSecCode));
      List vSubSecList = aSec.elements("Oggetto");
      for (int i=0; i<vSubSecList.size(); i++)
        vXmlRis.append(getSectionResponse_SecDomRis((Element) vSubSecList.get(i)));
      vXmlRis.append("</Sec>");
    }
    return vXmlRis;    
  }  

  private StringBuffer getQuestionResponse_DomRis (Element aQst)
  {
    boolean vSkipRule = StringUtility.equals(aQst.attributeValue("SkipRule"), "1");
    Element vNota = aQst.element("Nota");
    boolean vAddNota = vNota != null && StringUtility.isNotEmpty(vNota.getTextTrim()); 
    
    List vRespList = aQst.selectNodes("Risposte/Risposta[@Ris!='' and @Ris!=' ']");
    StringBuffer vXmlQstResp = null;
    // A Dom tag is produced even without answers when there is a non-blank note or the skip rule
    // is set; Frz="1" marks the skip rule.
    if (vAddNota || vSkipRule || !vRespList.isEmpty())
    {
      vXmlQstResp = new StringBuffer();
      vXmlQstResp.append("<Dom Code=\"");
      vXmlQstResp.append(aQst.attributeValue("Codice"));
      if (vSkipRule) vXmlQstResp.append("\" Frz=\"1");
      vXmlQstResp.append("\">");
      if (vAddNota)
      {
        vXmlQstResp.append("<Nota><![CDATA[");
        vXmlQstResp.append(vNota.getTextTrim());
        vXmlQstResp.append("]]></Nota>");
      }
      for (int i=0; i<vRespList.size(); i++)
      {
        Element vResp = (Element) vRespList.get(i);
        vXmlQstResp.append("<Ris Code=\"");
        vXmlQstResp.append(XmlUtility.getAS400Ris(aQst, vResp, true, true, false, iNumberInTableFormat));
        vXmlQstResp.append("/>");
      }      
      vXmlQstResp.append("</Dom>");
    }
    return vXmlQstResp;    
  }

  private StringBuffer addXmlSecBaseInfo(String aLevel, String aFormCode, String aSecCode)
  //---------------------------------------------------------------------------------
  // Costruisce il tag iniziale <Sec Lev="00" Frm="..." Code="Q01">
  //---------------------------------------------------------------------------------
  {
    StringBuffer vXmlSecTag = new StringBuffer();
    vXmlSecTag.append("<Sec");
    vXmlSecTag.append(" Lev=\"");
    vXmlSecTag.append(aLevel);
    vXmlSecTag.append("\" Frm=\"");
    vXmlSecTag.append(aFormCode);
    vXmlSecTag.append("\" Code=\"");
    vXmlSecTag.append(aSecCode);
    vXmlSecTag.append("\">");
    return vXmlSecTag;
  }    
  
  private StringBuffer addXmlSecBaseInfoTag(String aLevel, String aFormCode, String aSecCode)
  //---------------------------------------------------------------------------------
  // Costruisce il tag iniziale con il codice sezione come nome del tag
  //---------------------------------------------------------------------------------
  {
    StringBuffer vXmlSecTag = new StringBuffer();
    vXmlSecTag.append("<");
    vXmlSecTag.append(aSecCode);
    vXmlSecTag.append(" Lev=\"");
    vXmlSecTag.append(aLevel);
    vXmlSecTag.append("\" Frm=\"");
    vXmlSecTag.append("\">");
    return vXmlSecTag;
  }

  /**
   * For configured questions the first child Oggetto is the master question and the following
   * children supply the Cfg values, one per child, in order.
   */
  private StringBuffer getSectionResponse_RisposteRisposta (Element aSec, String aXPathRespStdQst, int aXmlRespType)

  //aXmlRespType indica il formato delle risposte configurate (6 e 8 con separatori |)
  //-------------------------------------------------------------------------
  {
    StringBuffer vXmlRis = new StringBuffer();
    
    String vNodeType = aSec.attributeValue("NodeType");
    if (StringUtility.equals(vNodeType, "100"))
    {
      String vSecCode = aSec.attributeValue("Codice","");
      String vXPathQst = "Oggetto";
      if (StringUtility.equals(vSecCode, "ZZZAUX"))
        vXPathQst = "Oggetto[@Codice!='OGGI' and @Codice!='*PI' and @Codice!='*E']";
      List vQstList = aSec.selectNodes(vXPathQst);
      for (int i=0; i<vQstList.size(); i++)
      {
        Element vParent = (Element)vQstList.get(i);
		Element vNota = vParent.element("Nota");
		if (StringUtility.equals(vParent.attributeValue("Parametro"), "CFD_CFG"))
        {
          List vSubQstList = vParent.elements("Oggetto");
          // Assumes a configured question has at least one child Oggetto; an empty list throws
          // here.
          Element vMasterQuestion = (Element) vSubQstList.get(0);
          boolean vIsSubSec = UIG30Utility.isSubSection(vMasterQuestion);
          int vNumeroRisposte = 0;
          List vRespList = null;
          Element vProp = vMasterQuestion.element("Proprieta");
          // Multi-response questions emit one Risposta per answer position of the master, or of
          // the second child when the master is a sub-section.
          boolean vIsMultiResponse = vProp != null && "1".equals(vProp.attributeValue("TACFDA"));
          String vCategoriaDomanda = vProp.attributeValue("TACFDD");
          if (vIsMultiResponse)
          {
            if (vIsSubSec)
            {
              if (vSubQstList.size() > 1)
              {
				Element vChild = (Element) vSubQstList.get(1);
                vRespList = vChild.selectNodes("Risposte/Risposta");
				vNota = vChild.element("Nota");
              }
            }
            else
            {
              vRespList= vMasterQuestion.selectNodes("Risposte/Risposta");
			  vNota = vMasterQuestion.element("Nota");
            }

            vNumeroRisposte = 0;
            if (vRespList != null) vNumeroRisposte = vRespList.size();
            for (int j=0; j<vNumeroRisposte; j++)
            {
              // con categoria domanda 02, se sono vuote tutte le risposte
              // delle sottodomande, la risposta viene saltata
              if ("02".equals(vCategoriaDomanda)) 
              {
                boolean vIsEmpty = true;
                // With category 02 an answer position is skipped when every sub-question is empty
                // there: a non-numeric answer, a numeric answer other than zero, or a blank
                // V2SI/NO counts as filled, while zero or an unparseable number counts as empty.
                for (int k=1; k<vSubQstList.size(); k++)
                {
                  Element vQst = (Element) vSubQstList.get(k);
                  Element vPropQst = vQst.element("Proprieta");
                  String vTipoParametro = vPropQst.attributeValue("TACFDC");
                  // Assumes each sub-question has an answer at every position counted on the
                  // master; a shorter list makes vRisElem null here.
                  Element vRisElem = (Element) vQst.selectSingleNode("Risposte/Risposta[position()="+(j+1)+"]");
                  String vRis = vRisElem.attributeValue("Ris");
                  if (StringUtility.isNotEmpty(vRis)) 
                  {
                    if (!TelbetixUtility.isNumericObject(vTipoParametro))
                    {
                      vIsEmpty = false;
                      break;
                    }
                    else
                    {
                      try
                      {
                        Double vDouble = new Double(vRis);
                        if (vDouble.doubleValue() != 0d)
                        {
                          vIsEmpty = false;
                          break;
                        }
                      }
                      catch (Exception e) {}
                    }
                  }
                  else if ("V2SI/NO".equalsIgnoreCase(vTipoParametro)) 
                  {
                    // per domande tipo V2SI/NO la risposta vuota non conta come vuota
                    vIsEmpty = false;
                    break;
                  }
                }
                if (vIsEmpty) continue;
              }
              
              vXmlRis.append("<Risposta");
              vXmlRis.append(" Dom=\"");
              vXmlRis.append(vMasterQuestion.attributeValue("Codice"));
              // For a sub-section master the Ogg, Ris, Dec and Flg attributes are written empty
              // and only Cfg is filled.
              if (vIsSubSec)
              {
                vXmlRis.append("\" Ogg=\"");
                vXmlRis.append("\" Ris=\"");
                vXmlRis.append("\" Dec=\"");
                vXmlRis.append("\" Flg=\"");
                vXmlRis.append("\" Cfg=\"");
              }
              else
              {
                vXmlRis.append("\" Ris=\"");
                Element vRis = (Element) vMasterQuestion.selectSingleNode("Risposte/Risposta[position()="+(j + 1)+"]");
                String vTmp = XmlUtility.getAS400Ris(vMasterQuestion, vRis, true, true, true, iRuntime.isNumberAsFixedLength());
                vXmlRis.append(vTmp);
                vXmlRis.append(" Cfg=\"");
                
              }
            	
              for (int k=1; k<vSubQstList.size(); k++)
              {
                if (aXmlRespType == 6)
                {          	
                  Element vQst = (Element) vSubQstList.get(k);
                  Element vRis = (Element) vQst.selectSingleNode("Risposte/Risposta[position()="+(j + 1)+"]");
                  vXmlRis.append(XmlUtility.getAS400Ris(vQst, vRis, true, false, false, true));
                  // Format 6 joins sub-question values with '|', with no separator after the last,
                  // e.g. "A|B|C" for three sub-questions.
                  if (k+1 < vSubQstList.size())
                    vXmlRis.append('|');
                }
                else
                {
                  vXmlRis.append(XmlUtility.getAS400Ris((Element) vSubQstList.get(k), j, false, false, false));
                }
              }
              // The note is attached only to the first answer position, so it is written once per
              // question.
              if (j == 0 && vNota != null && StringUtility.isNotEmpty(vNota.getText()))
              {
				vXmlRis.append("\">");
				vXmlRis.append("<Nota><![CDATA[");
				vXmlRis.append(vNota.getText());
				vXmlRis.append("]]></Nota></Risposta>");
			  }
              else
                vXmlRis.append("\"/>");
            }
			// When there are no answer positions but a note exists, an empty Risposta is written
			// only to carry the note.
			if (vNumeroRisposte <= 0 && vNota != null && StringUtility.isNotEmpty(vNota.getText()))
			{
				vXmlRis.append("<Risposta");
				vXmlRis.append(" Dom=\"");
				vXmlRis.append(vMasterQuestion.attributeValue("Codice"));
				vXmlRis.append("\" Ogg=\"");
				vXmlRis.append("\" Ris=\"");
				vXmlRis.append("\" Dec=\"");
				vXmlRis.append("\" Flg=\"");
				vXmlRis.append("\" Cfg=\"");
				vXmlRis.append("\">");
				vXmlRis.append("<Nota><![CDATA[");
				vXmlRis.append(vNota.getText());
				vXmlRis.append("]]></Nota></Risposta>");
			}
          }
          else
          {
            if (vIsSubSec)
            {
              if (vSubQstList.size() > 1)
              {
				Element vChild = (Element) vSubQstList.get(1);
				vNota = vChild.element("Nota");
              }
            }
            else
            {
			  vNota = vMasterQuestion.element("Nota");
            }

            // In the single-response case any answer under any child Oggetto is enough to produce
            // the Risposta tag; the master's own value is read from its first answer.
            vRespList = vParent.selectNodes("Oggetto/Risposte/Risposta");
            if (vRespList != null && !vRespList.isEmpty())
            {

              vXmlRis.append("<Risposta");
              vXmlRis.append(" Dom=\"");
              vXmlRis.append(vMasterQuestion.attributeValue("Codice"));
              if (vIsSubSec)
              {
                vXmlRis.append("\" Ogg=\"");
                vXmlRis.append("\" Ris=\"");
                vXmlRis.append("\" Dec=\"");
                vXmlRis.append("\" Flg=\"");
                vXmlRis.append("\" Cfg=\"");
              }
              else
              {
                vXmlRis.append("\" Ris=\"");
                Element vRis = (Element) vMasterQuestion.selectSingleNode("Risposte/Risposta[position()=1]");
                String vTmp = XmlUtility.getAS400Ris(vMasterQuestion, vRis, true, true, true, iRuntime.isNumberAsFixedLength());
                vXmlRis.append(vTmp);
                vXmlRis.append(" Cfg=\"");
              }
              for (int k=1; k<vSubQstList.size(); k++)
              {
                if (aXmlRespType == 6 || aXmlRespType == 8)
                {
                  Element vQst = (Element) vSubQstList.get(k);
                  Element vRis = (Element) vQst.selectSingleNode("Risposte/Risposta");
                  // Format 6 formats sub-question numbers at fixed length while format 8 does not;
                  // both use '|' separators.
                  boolean vNrRespFmtTypeFixedLength = (aXmlRespType == 6);
                  vXmlRis.append(XmlUtility.getAS400Ris(vQst, vRis, true, false, false, vNrRespFmtTypeFixedLength));
                  if (k+1 < vSubQstList.size())
                    vXmlRis.append('|');
                	
                }
                else
                  vXmlRis.append(XmlUtility.getAS400Ris((Element) vSubQstList.get(k), 0, false, false, false));
              }
          		
              if (vNota != null && StringUtility.isNotEmpty(vNota.getText()))
              {
				vXmlRis.append("\">");
				vXmlRis.append("<Nota><![CDATA[");
				vXmlRis.append(vNota.getText());
				vXmlRis.append("]]></Nota></Risposta>");
			  }
              else
                vXmlRis.append("\"/>");
            } //if vRespList not empty
			else
            if (vNota != null && StringUtility.isNotEmpty(vNota.getText()))
			{
				vXmlRis.append("<Risposta");
				vXmlRis.append(" Dom=\"");
				vXmlRis.append(vMasterQuestion.attributeValue("Codice"));
				vXmlRis.append("\" Ogg=\"");
				vXmlRis.append("\" Ris=\"");
				vXmlRis.append("\" Dec=\"");
				vXmlRis.append("\" Flg=\"");
				vXmlRis.append("\" Cfg=\"");
				vXmlRis.append("\">");
				vXmlRis.append("<Nota><![CDATA[");
				vXmlRis.append(vNota.getText());
				vXmlRis.append("]]></Nota></Risposta>");
			}
          }
        }
        else
        {
          List vRespList = vParent.selectNodes(aXPathRespStdQst);
          boolean vSkipRule = "1".equals(vParent.attributeValue("SkipRule"));
          int vRespListSize = vRespList.size();
          boolean vIsV2SINOBlank = false;
          
          
          if (vRespList.isEmpty())
          {
            // The V2SI/NO check applies only while rules run; the parameter type may be an
            // expression and is resolved against the form XML.
            if (iRuntime.isRulesRunning())
            {
              String vOggRis = vParent.element("Proprieta").attributeValue("TACFDC", "");
              vOggRis = UIG30Utility.evaluateExpression(vOggRis, null, iXML);
              vIsV2SINOBlank = "V2SI/NO".equalsIgnoreCase(vOggRis);
            }
            // Every standard question emits at least one Risposta loop pass even with no answers;
            // whether a tag is actually written is decided by the condition below.
            vRespListSize = 1; //Occorre di qualunque domanda aggiungere la risposta
          }
          for (int j=0; j<vRespListSize; j++)
          {
            Element vRisElem = null;
            if (!vRespList.isEmpty()) vRisElem = (Element) vRespList.get(j);
			// For a standard question without its own Nota, the note of the first answer is used,
			// and only on the first tag.
			if (j == 0 && vNota == null && vRisElem != null)
				vNota = vRisElem.element("Nota");
            String vRis = "";
            if (vRisElem != null)
              vRis = vRisElem.attributeValue("Ris", "");
            // Any non-zero aXmlRespType writes the tag even for an empty answer, so those formats
            // carry one Risposta per question.
            if (vSkipRule || vIsV2SINOBlank || (vNota != null && !StringUtility.isEmpty(vNota.getText())) || !StringUtility.isEmpty(vRis) || aXmlRespType != 0)
            {
              vXmlRis.append("<Risposta");
              vXmlRis.append(" Dom=\""); 
              vXmlRis.append(vParent.attributeValue("Codice"));
              vXmlRis.append("\" Ris=\"");

              // For a blank V2SI/NO answer while rules run, Ris is written as a single space and
              // Ogg is fixed, so the blank is kept instead of being dropped.
              if (vIsV2SINOBlank) 
                vXmlRis.append(" \" Ogg=\"V2SI/NO\"");
              else  
                vXmlRis.append(XmlUtility.getAS400Ris(vParent, vRisElem, true, false, true, iRuntime.isNumberAsFixedLength()));

              vXmlRis.append(" Flg=\"");
              
              String vFlg = getFlgValue(vRisElem, vSkipRule);
              vXmlRis.append(vFlg);
              vXmlRis.append("\" Cfg=\"\"");

              if (j == 0 && vNota != null && StringUtility.isNotEmpty(vNota.getText()))
              {
                vXmlRis.append(">");
                vXmlRis.append("<Nota><![CDATA[");
                vXmlRis.append(vNota.getText());
                vXmlRis.append("]]></Nota></Risposta>");
              }
              else
                vXmlRis.append("/>");
            }
          }
        }
      }
    }
    return vXmlRis;    
  }

  private String getFlgValue(Element aResponse, boolean aSkipRule)
  {
    String vFlg = "";
    // A null response, as in the single forced iteration for a question without answers, yields an
    // empty Flg even when the skip rule is set.
    if (aResponse != null)
    {
      String vRisFlg = aResponse.attributeValue("Flg", "");
      // The third character of Flg is the skip-rule marker: shorter flags are padded with '0' to
      // two characters before '1' is added, e.g. "" becomes "001" and "1" becomes "101"; a longer
      // flag keeps its first two characters and has its third replaced by "1", e.g. "1234" becomes
      // "1214".
      switch (vRisFlg.length())
      {
        case 0:
          vFlg = "00";
          if (aSkipRule) vFlg += "1";
          break;
        case 1:
          vFlg += vRisFlg + "0";
          if (aSkipRule) vFlg += "1";
          break;
        case 2:
          vFlg = vRisFlg; 
          if (aSkipRule) vFlg += "1";
          break;
        default:
          if (aSkipRule) 
            vFlg = vRisFlg.substring(0, 2) + "1" + vRisFlg.substring(3);
          else
            vFlg = vRisFlg;
          break;
      }
    }   
    return vFlg;
  }
  
}
