package Telbetix.djava.cfwebexec;

import Telbetix.djava.cfweb.CfWebComunication;
import Telbetix.djava.cfweb.CfWebForm;
import Telbetix.djava.utility.CfResManager;
import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uiparg30.test.G30TestUtility;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeww.config.MultipleCfgFile;
import Telbetix.smeww.img.GestoreObjImage;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

public class CfWebRuntime {

    /** Request CfWebForm */
    protected CfWebForm iForm = null;

    /** Comunication Cfweb */
    protected CfWebComunication iCom = null;

    /** Cartella aggiuntiva da cui leggere le pagine */
    protected String iPathFormPages = null;

    /** Informazioni sulle immagini degli oggetti */
    protected String[] iAllImgInfo = null;

    /** Dati composti della chiave di accesso */
    protected String iWebKey = null;

    /** Lingua ottenuta da chiave */
    protected String iLanguage = null;

    /** Codice lingua dalla chiave */
    protected String iAs400LangCode = null;

    /** nome cartella lingua piu' generica */
    protected String iWebupLangFolder = null;

    /** Locale della lingua */
    protected Locale iLocale = null;

    /** per gestione formato numeri */
    protected NumberFormat iNumberFormatter = null;

    /** separatore decimale della lingua */
    protected String iDecimalSeparator = ".";

    protected String iMetodo = null;

    protected boolean iDeleteEnabled = false;

    protected boolean iSaveEnabled = false;

    protected boolean iSaveAsEnabled = false;

    /** chiave di esecuzione runtime */
    protected String iRuntimeKey = null;

    // tipo di output delle risposte passate al programma di controllo
    private int iXmlRespTypeOutput = -1;

    // Pgm controllo
    private String iFormControlPgm = null;

    // Metodo pgm controllo
    private String iFormControlMethod = null;

    /**
     * Gestione delle risposte dinamiche attraverso struttura completa
     * 
     * @param vResponses <Risposte> <Risposta Dom='domanda tplcfgcod' Ris='nuova riposta' cfw_rinvio='riferimento pagina + num dom' Flg='VI, VD, VN'/> .........
     */
    public boolean addDynamicResponses(Element vResponses, CfRuleExecInfo aRuleInfo) {
        // dovrebbe esserci un elenco di <Risposte>
        if (vResponses == null) {
            return false;
        }
        List vRespList = vResponses.elements("Risposta");
        // vResponses cannot be null here because of the check above. An element with no Risposta
        // children returns false, and the form is left as it was.
        if ((vResponses == null) || (vRespList.size() <= 0)) {
            // indice e risposte non esiste
            return false;
        }
        for (int j = 0; j < vRespList.size(); j++) {
            Element vResp = (Element) vRespList.get(j);
            // Dom is read without a null check, so a Risposta without Dom throws
            // NullPointerException.
            String vQstCode = vResp.attributeValue("Dom");
            String vAttributeCode = null;
            // A code shaped like "D.<question>.<attribute>" targets an attribute of the question's
            // Proprieta, not its answer: "D.Q01.TACFDF" gives question "Q01" and attribute
            // "TACFDF". The last dot is the split point, so a question code may itself contain
            // dots. A code with no trailing attribute, such as "D.Q01.", keeps the whole string as
            // the question code.
            if (vQstCode.startsWith("D.")) {
                // e' un attributo
                int pos = vQstCode.lastIndexOf('.');
                if ((pos > 1) && (pos + 1 < vQstCode.length())) {
                    vAttributeCode = vQstCode.substring(pos + 1);
                    vQstCode = vQstCode.substring(2, pos);
                }
            }
            Element vQst = XmlUtility.getDomanda(iForm.getFormRootElement(), vQstCode);
            if (vQst == null) {
                if (XmlUtility.isLogRuntimeEnabled()) {
                    XmlUtility.out("Aggiunta dinamica di valori: la domanda con codice '", vResp.attributeValue("Dom"),
                            "', non esiste.");
                }
                if (aRuleInfo != null) {
                    aRuleInfo.addExecInfo("Aggiunta dinamica di valori", 2, "La domanda con codice '"
                            + vResp.attributeValue("Dom") + "', non esiste.", 2);
                }
            } else {
                if (XmlUtility.isLogRuntimeEnabled()) {
                    XmlUtility.out(" - addDynamicResponses - domanda -" + vQst.asXML());
                }
                if (vAttributeCode != null) {
                    // l'attributo passato rappresenta una proprieta
                    Element vProp = vQst.element("Proprieta");
                    // If the question has no direct Proprieta, the one under its first Oggetto
                    // child is used. If neither exists, the response is left in the list and is
                    // passed on as a normal answer below.
                    if (vProp == null)
                        vProp = (Element) vQst.selectSingleNode("Oggetto[@position()='1']/Proprieta");
                    if (vProp != null) {
                        String vValue = vResp.attributeValue("Ris");
                        if (vValue == null) {
                            vValue = "";
                        }
                        vProp.addAttribute(vAttributeCode, vValue);
                        if (XmlUtility.isLogRuntimeEnabled()) {
                            XmlUtility.out(" - addDynamicResponses - Domanda: " + vQstCode
                                    + " impostato attributo: " + vAttributeCode + " valore:" + vValue);
                        }
                        if (aRuleInfo != null) {
                            aRuleInfo.addExecInfo("Aggiunta dinamica di valori",
                                                  2,
                                                  "Domanda: " + vQstCode + " impostato attributo: "
                                                          + vAttributeCode + " valore:" + vValue,
                                                  1);
                        }
                        // Attribute responses are flagged here so they can be removed after the
                        // loop. Detaching them inside the loop would shift the indexes of
                        // vRespList.
                        vResp.addAttribute("todelete", "1");
                    }
                }
            }
        }
        List vRespListToDelete = vResponses.selectNodes("Risposta[@todelete='1']");
        // Detaching from the end keeps the removal independent of list order. Only the flagged
        // responses are removed; unknown questions stay in the list.
        for (int j = vRespListToDelete.size() - 1; j >= 0; j--) {
            // dalla fine fino all'inizio
            ((Element) vRespListToDelete.get(j)).detach();
        }
        XmlUtility.out("vado ad impostare: " + vResponses.asXML());
        if (aRuleInfo != null) {
            aRuleInfo.addExecInfo("Aggiunta dinamica di valori", 2, "vado ad impostare: "
                    + vResponses.asXML(), 1);
        }
        // The remaining responses, which may be zero, are always handed to the form, and the
        // method then always returns true.
        iForm.setResponse_RisposteRisposta(vResponses, true, null);
        return true;
    }

    /**
     * ritorna il programma di controllo del questionario, oppure null se non definito
     * 
     * @return
     */
    public String getFormControlPgm() {
        // In test mode a configured program replaces the form's own program. A null from the test
        // utility falls back to the form's value.
        if (G30TestUtility.isTestMode()) {
            String vPgm = G30TestUtility.getControlProgram();
            if (vPgm != null) {
                return vPgm;
            }
        }
        return iFormControlPgm;
    }

    protected String getFormControlMethod() {
        if (G30TestUtility.isTestMode()) {
            String vMet = G30TestUtility.getControlMethod();
            if (vMet != null) {
                return vMet;
            }
        }
        return iFormControlMethod;
    }

    /**
     * <br>
     * Chiamata con conoscenza del questionario e della domanda. <br>
     * Disponendo del form piu' aggiornato utilizza iForm.getResponse(false, iXmlRespTypeOutput, getUserCode()); per conoscere le risposte date dall'utente<br>
     * 
     * @param aXmlQuestion: la domanda da aggiornare
     * @param xmlSection: la sezione corrente
     * @throws CfWebRuntimeException: se la risposta del programma di controllo non e' leggibile
     * @return if(true) xmlForm modificato
     */
    public boolean callFormControlPgm(Element aXmlQuestion, Element xmlSection) throws CfWebRuntimeException {
        boolean vXmlIsChanged = false;
        String vControlPgm = getFormControlPgm();
        String vControlMethod = getFormControlMethod();
        File vFile = null;
        // vFile is never assigned, so the file branch below is not reached, and the response
        // always comes from iCom.
        if (G30TestUtility.isTestMode() && G30TestUtility.readControlProgramResponseFromFile()) {
        }
        // Without a control program nothing is called, and the method returns false.
        if (vControlPgm != null) {
            // determina quali info passare al programma di controllo a seconda degli input passati
            String vXMLRisposte = iForm.getResponse(false, iXmlRespTypeOutput, getUserCode());

            Document vDocInfo = null;
            if (vFile != null) {
                vDocInfo = UIXmlUtilities.buildDocumentFromXmlFile(vFile);
            } else {
                String vInfo = iCom.readDynamicValue(vControlPgm,
                        vControlMethod,
                        iForm.getTipo(),
                        iForm.getParametro(),
                        iForm.getCode(),
                        aXmlQuestion.attributeValue("Tipo"),
                        aXmlQuestion.attributeValue("Parametro"),
                        aXmlQuestion.attributeValue("Codice"),
                        vXMLRisposte);
                try {
                    // A reply that cannot be parsed is reported as CfWebRuntimeException. Only the
                    // exception message is kept in the text.
                    vDocInfo = UIXmlUtilities.parseText(vInfo);
                } catch (Exception exc) {
                    XmlUtility.error("Exception Controlled. No Dynamic Value Read.");
                    XmlUtility.error(exc);
                    throw new CfWebRuntimeException(LangManager.getMsgDef("MSG.0538",
                            "Errore nella ricerca di valori/domande/risposte dinamiche: %0",
                            exc.getMessage()));
                }
            }
            if (vDocInfo != null) {
                // liraReplace runs before any XPath query, so everything below reads the processed
                // document.
                XmlUtility.liraReplace(vDocInfo);
                String vXPath = null;
                vXPath = "/*/Oggetto[@Parametro='CFD_VAL']";
                Element vQstValues = (Element) vDocInfo.selectSingleNode(vXPath);

                vXPath = "/*/Risposte";
                Element vResponses = (Element) vDocInfo.selectSingleNode(vXPath);

                // cerca nella risposta oggetti <Oggetto..>, se li trova li aggiunge alla sezione corrente
                vXPath = "/*/Oggetto/Proprieta[@TACFDD]";
                List vQstList = vDocInfo.selectNodes(vXPath);
                // Proprieta elements that carry TACFDD are copied into the current section. The
                // section is looked up only once, and only if at least one match exists.
                if ((vQstList != null) && (!vQstList.isEmpty())) {
                    String csc = getForm().getCurrSectionCode();
                    Element cs = null;
                    for (int index = 0; index < vQstList.size(); index++) {
                        Element vQst = (Element) vQstList.get(index);
                        if (cs == null) {
                            cs = getForm().getXmlSection(csc);
                        }
                        cs.add(vQst.createCopy());
                    }
                    vXmlIsChanged = true;
                }
                vXPath = "/*/Oggetto/Proprieta[@TACFSF]";
                Element vSec = (Element) vDocInfo.selectSingleNode(vXPath);
                if (vResponses != null) {
                    iForm.setResponse_RisposteRisposta(vResponses, true, null);
                    vXmlIsChanged = true;
                }
                // se non trova le risposte come oggetti noti allora le cerca nella struttura 'sectionlist'
                if (vResponses == null) {
                    vXPath = "/*/SecList/Setup";
                    vResponses = (Element) vDocInfo.selectSingleNode(vXPath);
                    if (vResponses != null) {
                        Element vTmp = vDocInfo.getRootElement().addElement("Risposte");
                        List atrList = vResponses.attributes();
                        for (int i = 0; i < atrList.size(); i++) {
                            Attribute vAtr = (Attribute) atrList.get(i);
                            Element vRis = vTmp.addElement("Risposta");
                            vRis.addAttribute("Dom", vAtr.getName());
                            vRis.addAttribute("Ris", vAtr.getValue());
                        }
                        vResponses = vTmp;
                        if (vResponses != null) {
                            iForm.setResponse_RisposteRisposta(vResponses, true, null);
                            vXmlIsChanged = true;
                        }
                    }
                }
                // The new CFD_VAL element replaces the question's previous one, not adds to it, so
                // the question never holds two value lists.
                if (vQstValues != null) {
                    // rimuove il vecchio elemento valori
                    Element vPrevValue = (Element) aXmlQuestion.selectSingleNode("Oggetto[@Parametro='CFD_VAL']");
                    if (vPrevValue != null) {
                        aXmlQuestion.remove(vPrevValue);
                    }
                    addDynamicValues(aXmlQuestion, vQstValues);
                    vXmlIsChanged = true;
                }
            }
        }
        return vXmlIsChanged;
    }

    /**
     * add the new values to the aQuestion element.
     * 
     * @param aQuestion
     * @param aNewValues
     */
    private void addDynamicValues(Element aQuestion, Element aNewValues) {
        // cfd_val va segnato come valido (ha passato "il controllo" di "callFormControlPgm")
        List vNewValueList = aNewValues.elements("Oggetto");
        for (int i = 0; i < vNewValueList.size(); i++) {
            Element vOgg = (Element) vNewValueList.get(i);
            // Every incoming value is marked valid (VI="1") before it is attached. The filter
            // below accepts only marked values.
            vOgg.addAttribute("VI", "1");
        }
        aQuestion.add((Element) aNewValues.detach());
        // le risposte che non fanno riferimento a un valore valido vengono rimosse
        Element vValueListElement = aQuestion.element("Oggetto");
        List vRespList = aQuestion.selectNodes("Risposte/Risposta");
        // The list returned by selectNodes is separate from the tree, so detaching while iterating
        // is allowed.
        for (Iterator iter = vRespList.iterator(); iter.hasNext();) {
            Element vRisposta = (Element) iter.next();
            String vRis = vRisposta.attributeValue("Ris");
            // cerca il valore valido con lo stesso codice della risposta
            Element vValue = null;
            for (Object vObj : vValueListElement.elements("Oggetto")) {
                Element vOgg = (Element) vObj;
                // String.valueOf turns a missing Ris into "null", so a response with no Ris never
                // matches and is removed.
                if ("1".equals(vOgg.attributeValue("VI")) && String.valueOf(vRis).equals(vOgg.attributeValue("Codice"))) {
                    vValue = vOgg;
                    break;
                }
            }
            final boolean vIsValid = vValue != null;
            if (!vIsValid) {
                XmlUtility.out("Aggiunta dinamica di valori: la risposta '" + vRis + "', per la domanda '"
                        + aQuestion.attributeValue("Codice") + "' non è valida.");
                vRisposta.detach();
            }
        }
    }

    private void addDynamicResponses__________(Element aResponses) {
        // stiamo in ingresso gestendo l'aggiunta delle risposte dinamiche alle domande del questionario
        List vRespList = aResponses.elements("Risposta");
        Element vForm = getXmlForm();
        // 1.rimuove la vecchia risposta inserita dall'utente e le risposte della domanda selezionata
        for (int i = 0; i < vRespList.size(); i++) {
            Element vResp = (Element) vRespList.get(i);
            vResp.addAttribute("Who", "PGM");
            String vQstCode = vResp.attributeValue("Dom");
            String vAttributeCode = null;
            if (vQstCode.startsWith("D.")) {
                // e' un attributo
                int pos = vQstCode.lastIndexOf('.');
                if ((pos > 1) && (pos + 1 < vQstCode.length())) {
                    vAttributeCode = vQstCode.substring(pos + 1);
                    vQstCode = vQstCode.substring(2, pos);
                }
            }
            Element vQuestion = XmlUtility.getDomanda(vForm, vQstCode);

            if (vQuestion == null) {
                if (XmlUtility.isLogRuntimeEnabled()) {
                    XmlUtility.out("Aggiunta dinamica di valori: la domanda con codice '" + vResp.attributeValue("Dom")
                            + "', non esiste.");
                }
            } else {
                if (vAttributeCode == null) {
                    // rimuove la vecchia risposta inserita dall'utente
                    Element vResponses = vQuestion.element("Risposte");
                    if (vResponses != null) {
                        if (XmlUtility.isLogRuntimeEnabled()) {
                            XmlUtility.out("Aggiunta dinamica di valori: rimozione risposte=" + vResponses.asXML());
                        }
                        vQuestion.remove(vResponses);
                    }
                    vQuestion.addElement("Risposte");

                    Element vParent = vQuestion.getParent();

                    // Under a CFD_CFG parent, the ArrayRisp rows were built from the earlier
                    // responses, so they are dropped together with those responses.
                    if ("CFD_CFG".equals(vParent.attributeValue("Parametro"))) {
                        // gestisce l' ArrayRisp (riferito al cfg)
                        if (vParent.element("ArrayRisp") != null) {
                            vParent.remove(vParent.element("ArrayRisp"));
                        }
                    }
                }
            }
        }

        // 2.imposta le nuove risposte
        for (int i = 0; i < vRespList.size(); i++) {
            Element vResp = (Element) vRespList.get(i);
            vResp.addAttribute("Who", "PGM");
            String vQstCode = vResp.attributeValue("Dom");
            String vAttributeCode = null;
            if (vQstCode.startsWith("D.")) {
                // e' un attributo
                int pos = vQstCode.lastIndexOf('.');
                if ((pos > 1) && (pos + 1 < vQstCode.length())) {
                    vAttributeCode = vQstCode.substring(pos + 1);
                    vQstCode = vQstCode.substring(2, pos);
                }
            }
            Element vQuestion = XmlUtility.getDomanda(vForm, vQstCode);

            if (vQuestion == null) {
                if (XmlUtility.isLogRuntimeEnabled()) {
                    XmlUtility.out("Aggiunta dinamica di valori: la domanda con codice '", vResp.attributeValue("Dom"),
                            "', non esiste.");
                }
            } else {
                if (XmlUtility.isLogRuntimeEnabled()) {
                    XmlUtility.out(" - addDynamicResponses - domanda -" + vQuestion.asXML());
                }
                if (vAttributeCode != null) {
                    // l'attributo passato rappresenta una proprieta'
                    Element vProp = vQuestion.element("Proprieta");
                    if (vProp == null) {
                        vProp = (Element) vQuestion.selectSingleNode("Oggetto[@position()='1']/Proprieta");
                    }
                    if (vProp != null) {
                        String vValue = vResp.attributeValue("Ris");
                        if (vValue == null) {
                            vValue = "";
                        }
                        vProp.addAttribute(vAttributeCode, vValue);
                        if (XmlUtility.isLogRuntimeEnabled()) {
                            XmlUtility.out(" - addDynamicResponses - impostato attributo: " + vAttributeCode +
                                    " valore:" + vValue);
                        }
                    }
                } else {
                    Element vResponses = vQuestion.element("Risposte");

                    // verifica se e' presente l' ATTRIBUTO 'Cfg' in 'Risposte'
                    if (StringUtility.isNotEmpty(vResp.attributeValue("Cfg"))) {
                        List vNextSiblings = null;
                        vNextSiblings = vQuestion.selectNodes("following-sibling::Oggetto");

                        StringBuffer vCfgForWeb = new StringBuffer();

                        // indici iniziali di stringa passata in cfg
                        int vStart = 0;
                        int vEnd = 0;

                        String vRispostaCFG = vResp.attributeValue("Cfg");

                        if (StringUtility.isNotEmpty(vRispostaCFG)) {
                            // Itera le domande successive alla prima
                            for (int j = 0; j < vNextSiblings.size(); j++) {
                                Element vDom = (Element) vNextSiblings.get(j);
                                // Each following sibling takes the next TACFDN characters of the
                                // packed Cfg string, in document order: with lengths 3 and 5,
                                // "ABC12345" yields "ABC" then "12345". A Cfg shorter than the
                                // summed lengths makes substring throw, and a missing Proprieta or
                                // TACFDN stops the loop with an exception.
                                int vLung = Integer.parseInt(vDom.element("Proprieta").attributeValue("TACFDN"));
                                vEnd = vStart + vLung;
                                String vValue = vRispostaCFG.substring(vStart, vEnd);
                                vStart = vEnd;
                                String vTipoOgg = vDom.element("Proprieta").attributeValue("TACFDC");
                                String vNumDec = vDom.element("Proprieta").attributeValue("TACFDO");
                                int vNumeroDecimali = 0;
                                if (vNumDec != null) {
                                    vNumeroDecimali = Integer.parseInt(vNumDec);
                                }
                                // Only the first two characters of TACFDC are passed to the
                                // numeric test, so "NR" and "NRXYZ" are treated alike.
                                if (vTipoOgg != null && vTipoOgg.length() > 2) {
                                    // prendo solo la prima parte
                                    vTipoOgg = vTipoOgg.substring(0, 2);
                                }
                                // Numeric slices carry implied decimals: with TACFDN 5, TACFDO 2
                                // and the value "12345", the result is "123" + separator + "45",
                                // for example "123,45" in an Italian locale. This relies on TACFDO
                                // being no greater than TACFDN.
                                if (TelbetixUtility.isNumericObject(vTipoOgg)) {
                                    // manca il separatore tra parte intera e decimale, aggiungiamo il separatore decimale
                                    vValue =
                                            vValue.substring(0, vLung - vNumeroDecimali) + iDecimalSeparator +
                                                    vValue.substring(vLung - vNumeroDecimali);
                                }

                                Element vRisposteDomanda = vDom.element("Risposte");
                                if (vRisposteDomanda == null) {
                                    vRisposteDomanda = vDom.addElement("Risposte");
                                }
                                Element vRispostaDomanda = vRisposteDomanda.addElement("Risposta");
                                vRispostaDomanda.addAttribute("Ris", vValue);

                                if (XmlUtility.isLogRuntimeEnabled()) {
                                    XmlUtility.out("Aggiunta domande dinamiche: vDom cfg " +
                                            "dopo assegnamento valori= " + vDom);
                                }

                                // Every slice, including the last, is followed by '|', so two
                                // siblings give a Cfg such as "ABC|123,45|".
                                vCfgForWeb.append(vValue);
                                vCfgForWeb.append("|");
                            }

                            // setto Cfg per renderizzare l'html
                            vResp.addAttribute("Cfg", vCfgForWeb.toString());

                            StringBuffer vRespRow = new StringBuffer();

                            String vTmp = vResp.attributeValue("Flg");
                            if (vTmp == null) {
                                vTmp = "";
                            }

                            // The ArrayRow text is four single-quoted values: Flg, Ris, an empty
                            // third field and the pipe-joined Cfg. A missing Flg or Ris becomes
                            // ''. Quotes inside the values are not escaped.
                            vRespRow.append("'" + vTmp + "',");

                            vTmp = vResp.attributeValue("Ris");
                            if (vTmp == null) {
                                vTmp = "";
                            }
                            vRespRow.append("'" + vTmp + "',");

                            vRespRow.append("'',");
                            vRespRow.append("'" + vCfgForWeb + "'");

                            Element vParent = vQuestion.getParent();
                            Element vArrRisp = vParent.element("ArrayRisp");
                            if (vArrRisp == null) {
                                vArrRisp = vParent.addElement("ArrayRisp");
                            }
                            Element vArrayRow = vArrRisp.addElement("ArrayRow");

                            vArrayRow.setText(new String(vRespRow));
                        }
                    }
                    // This moves the response out of the incoming list into the question's
                    // Risposte. The first pass always recreates that element, so it is not null
                    // here.
                    vResponses.add((Element) vResp.detach());

                    if (XmlUtility.isLogRuntimeEnabled()) {
                        XmlUtility.out("Aggiunta dinamica di valori: risposte=" + vResponses.asXML() +
                                " \n fine gestione risposte dinamiche ------------");
                    }
                }
            }
        }
    }

    private boolean isDynamicQuestion(Element aQuestion) {
        boolean vIsDynamic = false;
        if (aQuestion != null) {
            Element vProp = aQuestion.element("Proprieta");
            if (vProp != null) {
                // TACFDF "LD" marks a dynamic question. A missing question or Proprieta counts as
                // not dynamic.
                vIsDynamic = StringUtility.equals("LD", vProp.attributeValue("TACFDF"));
            }
        }
        return vIsDynamic;
    }

    private boolean isStartSameResponseEffezeta(Element aQuestion) {
        boolean vIsStartSameResponseEffezeta = false;
        if (aQuestion != null) {
            Element vProp = aQuestion.element("Proprieta");
            if (vProp != null) {
                String vParamPres = vProp.attributeValue("TACFDL");
                // This is true only when "VI" starts at position 4 of TACFDL, for example
                // "ABCDVI". A null TACFDL is passed to StringUtility as it is.
                if (StringUtility.indexOf(vParamPres, "VI") == 4) {
                    vIsStartSameResponseEffezeta = true;
                }
            }
        }
        return vIsStartSameResponseEffezeta;
    }

    private void setKeyImg() {
        List vKeys = getXmlForm().selectNodes("//Key/*");
        if (vKeys != null) {
            Iterator i = vKeys.iterator();
            while (i.hasNext()) {
                Element vKey = (Element) i.next();
                String vImg =
                        GestoreObjImage.getImageURL(
                                new Oggetto(vKey.attributeValue("Tipo"), vKey.attributeValue("Parametro"), vKey
                                        .attributeValue("Codice"), ""), iAllImgInfo);
                // A key with no image gets Img="" so that the attribute is always present.
                vKey.addAttribute("Img", vImg == null ? "" : vImg);
            }
        }
    }

    /**
     * Locale della richiesta
     * 
     * @return
     */
    public Locale getLocale() {
    	return iLocale;
    }

    /**
     * torna una localizzazione in base ai separatori registrati: inglese se il separatore delle migliaia e' la virgola,
     * altrimenti quella di default.
     * 
     * @return
     */
    public Locale getLocaleFromTSepDSep() {
    	Locale vLocale = null;
    	// A ',' thousands separator gives ENGLISH whatever the decimal separator is. Every other
    	// case, including null separators, gives the JVM default locale.
    	if (getThousandSeparator()!=null && getDecimalSeparator()!=null && ",".equals(getThousandSeparator())) {
    		if (".".equals(getDecimalSeparator())) {
    			vLocale = Locale.ENGLISH;
    		} else {
    			vLocale = Locale.ENGLISH;
    		}
    	}
    	if (vLocale==null) vLocale =  Locale.getDefault();
    	return vLocale;
    }


    /** Verifica se nella request è stato passato il metodo */
    protected boolean isMethodDefined() {
        if (StringUtility.isNotEmpty(iMetodo)) {
            return true;
        }
        return false;
    }

    // //// Getter/Setter
    // ////////////////////////////////////////////////////////////////
    public void setRuntimeKey(String aRuntimeKey) {
        iRuntimeKey = aRuntimeKey;
    }

    public String getRuntimeKey() {
        return iRuntimeKey;
    }

    /**
     * Setta varie cose collegate alla lingua.
     */
    private void setLocale() {
        // bisogna ottenere una lingua iso2 (x Java) da codice As400, poi creo locale
        String vIsoLangCode = MultipleCfgFile.getLangCode(iWebKey, iAs400LangCode);
        // Assumes getLangCode does not return null. The upper-case code is the language, and the
        // lower-case code builds the Locale.
        iLanguage = vIsoLangCode.toUpperCase();
        // Locale x formato numeri
        iLocale = new Locale(vIsoLangCode.toLowerCase());
        iNumberFormatter = NumberFormat.getNumberInstance(iLocale);
        // The cast assumes the JDK's number instance for this locale is a DecimalFormat. The
        // separator found here is the one inserted into numeric Cfg slices.
        iDecimalSeparator =
                String.valueOf((((DecimalFormat) iNumberFormatter).getDecimalFormatSymbols()).getDecimalSeparator());
        // Resources follow the same locale as number formatting.
        CfResManager.setLocale(iLocale);
    }

    public String getEILanguage() {
        return iLanguage;
    }

    public String getEIWebupLangFolder() {
        // The trailing slash is always added, so a null folder gives "null/".
        return iWebupLangFolder + "/";
    }

    public String getEILangFolder() {
        return iAs400LangCode + "/";
    }

    public String getEIPagineQuestionario() {
        return iPathFormPages;
    }

    public Locale getEILocale() {
        return iLocale;
    }

    public String getEIDeleteEnabled() {
        // "1" means enabled and an empty string means disabled. The same holds for the two getters
        // below.
        return (iDeleteEnabled) ? "1" : "";
    }

    public String getEISaveAsEnabled() {
        return (iSaveAsEnabled) ? "1" : "";
    }

    public String getEISaveEnabled() {
        return (iSaveEnabled) ? "1" : "";
    }
}
