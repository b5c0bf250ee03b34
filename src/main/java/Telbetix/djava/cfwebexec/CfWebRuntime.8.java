package Telbetix.djava.cfwebexec;
import Telbetix.djava.cfweb.CfWebForm;
import Telbetix.djava.cfweb.CfWebRule;
import Telbetix.djava.cfweb.CfWebRules;
import Telbetix.djava.cfweb.SectionProperties;
import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uidoc.rulesbuild.LoocupToken;
import Telbetix.smeui.uidoc.rulesbuild.RuleEnviroment;
import Telbetix.smeui.uidoc.rulesbuild.RuleParser;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiparg30.UILoocUpRuntime;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.dom4j.Element;

/**
 * La classe CfWebRuntime si preoccupa di verificare e determinare nel runtime
 * gli elementi da utilizzare all'interno del file Html con cui verrà presentato
 * il Documento. Inoltre esegue le Regole associate al Documento
 *
 */


public class CfWebRuntime {
    public static boolean DEBUG_LOOC_UP = LogManager.isDebugMode(); // attiva la
                                                                    // stampa
                                                                    // dei
                                                                    // messaggi
                                                                    // di
                                                                    // debug
                                                                    // per LooKUp
    protected CfWebForm iForm = null; // The Form

    private static final String WEBUP1_SITE_ENVIRONMENT = null;
    CfWebRules iRules = null;

    public Class iFormClass = null;

    public RuleEnviroment iRuleEnviroment = null; // The Whole Rule enviroment
    public RuleParser iRuleParser = null; // The Rule parser

    public List<Element> getSections() {
        // Returns every second-level Oggetto except the one with code ZZZAUX.
        String vXPath = "/*/Oggetto/Oggetto[@Codice!='ZZZAUX']";
        return getXmlForm().selectNodes(vXPath);
    }

    /*
     * Esegui la Regola aOggType tipo 1= Form, 2 = Section, 3 = Question, 4 =
     * Question cfg e aRuleType= 1 (Pre) o 2 (Post)
     */
    private int execCompiledRule(int aOggType, int aRuleType, Element aFormSecQst) {
        // Returns 0 on success and -1 on any exception; no other values are produced.
        int vActionResult = 0; // Assume OK-Result
        // Imposta l'Elemento Form nella classe Documento
        setElementFormInFormClass();
        // Clears the info vector before each run so that only this rule's entries are passed to
        // addExecInfo.
        iRuleParser.initializeRuleInfoVector();
        try {
            String vMethodName = getRuleName(aOggType, aRuleType, aFormSecQst);
            Class[] vParamType = new Class[0];
            // Looks up a public, no-argument method whose name is built by getRuleName. If the
            // method is missing, or the rule itself throws, the call falls into the catch and
            // returns -1.
            Method vM = iFormClass.getMethod(vMethodName, vParamType);
            Object[] vParamList = new Object[0];
            // Invoca il metodo della regola
            vM.invoke(iFormClass, vParamList);
        } catch (Exception ex) {
            vActionResult = -1;
        }
        // Rule info is collected whether or not the invocation failed, so a failed rule still
        // reports what it recorded before failing.
        addExecInfo(iRuleParser.getRuleInfoVector());
        return vActionResult;
    }

    /*
     * Effettua l'analisi della Form e quindi crea l'ambiente di esecuzione
     * possibile per il traduttore delle regole
     */
    private void buildRuleEnvironment() {
        // Evitiamo di generare il motore delle regole più di una
        // volta per documento
        if (iRuleEnviroment != null)
            return;

        UIXmlService vService = new UIXmlService();
        vService.setTipoMessaggio("JC");
        vService.setMessaggio("FUN");
        vService.setProgramma("DOC");
        vService.setFunzione("*DOCLET");
        vService.setMetodo("");
        vService.setTipo1(this.getFormTipo());
        vService.setParametro1(this.getFormParametro());
        vService.setCodice1(getFormCodice());
        // The last argument is always true here, because WEBUP1_SITE_ENVIRONMENT is a constant
        // null.
        String vXml = vService.requestXML(SessionManager.getInstance().getTransaction().getClientSessionID(),
                SessionManager.getInstance().getTransaction().getServerSessionID(), false, -1L, -1, (WEBUP1_SITE_ENVIRONMENT == null));
        try {
            iRuleEnviroment = new RuleEnviroment(vXml, SessionManager.getInstance().getTransaction().getClientSessionID());
            iRuleEnviroment.setNumberFormatASTableFormat(isNumberAsFixedLength());
            // If RuleEnviroment was created but the parser was not, iRuleEnviroment stays set
            // while iRuleParser is null, and later calls will not rebuild.
            iRuleParser = new RuleParser(iRuleEnviroment, false, this);
        } catch (Exception exc) {
            // The engine is left unbuilt on failure; only an error is logged and no exception
            // reaches the caller.
            iRuleParser = null;
            XmlUtility.error("CfWebRuntime. impossibile generare il motore");
        }
    }

    /**
     * Genera le Regole in valore assoluto. Nella Stringa StringBuffer viene
     * restituito il contenuto XML delle regole trasformate in formato
     * "equivalente". All'interno di ArrayList sono restituiti (le eventuali)
     * regole non compilabili.
     */
    private void translateRules(StringBuffer aXmlRow, // Parametro in uscita :
                                                      // XML Delle regole
                                                      // tradotte
            int aOggType, // il tipo oggetto
            int aRuleType, // il tipo della Regola
            Element aFormSecQst, // l'oggetto XML
            ArrayList aErrorList, // Array delle regole con Errori
            boolean aWithSyntaxCheck) {
        try {
            // 1000 = traduzione, 1003 = traduzione con controllo di sintassi
            int vAction = 1000;
            // 1003 is the same translation with a syntax check added; execActionOnRules sets the
            // flag for it.
            if ( aWithSyntaxCheck ) vAction = 1003;
            execActionOnRules( aXmlRow, aOggType, aRuleType, aFormSecQst, vAction, aErrorList );
        } catch (Exception exc) {
            XmlUtility.error("CfWebRuntime -- Errore nella traduzione --");
        }
    }

    /**
     * Metodo per tradurre tutte le regole contenute in una Form. Viene
     * restituito in output la struttura XML contenente le regole tradotte (se
     * tutto è andato a buon fine) oppure la lista delle regole con Errori
     * contenute a loro volta in una struttura XML
     */
    public String rulesTranslateAll(String aFunInputAsString) throws CfWebRuntimeException {
        StringBuffer vXml = new StringBuffer();
        vXml.append("<?xml version=\"1.0\" encoding=\"" +MainApplication.ENCODING + "\"?>");
        vXml.append("<UITelbetix Testo=\"Documenti / Traduzione Regole ");
        vXml.append(iForm.getDescription());
        vXml.append("\">");
        vXml.append("<Service Titolo1=\"Documenti / Traduzione regole\" Titolo2=\"");
        vXml.append(iForm.getDescription());
        vXml.append("\" Funzione=\"");
        vXml.append(aFunInputAsString);
        vXml.append("\"/><Contenuto><![CDATA[");
        // 1001 = mostra tutte le regole in forma leggibile
        scanAllRules(vXml, 1001);
        vXml.append("]]></Contenuto></UISmeup>");
        return vXml.toString();
    }

    /**
     * Scandisce tutte le Regole del Documento ed esegue su ciascuna l'azione
     * indicata in aAction (traduzione, visualizzazione o tokenizzazione)
     * 
     * @param aXml
     * @param aAction
     * @return Elenco errori come Array di ErrorRuleInfo
     */
    public ArrayList scanAllRules(StringBuffer aXml, int aAction) {
        // Errors found across the whole document are gathered in this list; the caller receives it
        // alongside the text written to aXml.
        ArrayList vErrorList = new ArrayList();
        // Fare il giro di tutte le parti del documento ..... Regole comprese.
        // Le regole della Form
        execActionOnRules(aXml, 1, 1, null, aAction, vErrorList); // regole
                                                                  // Pre form
        // Sezioni
        List vSecList = iForm.getFirstLevelSectionList();
        for (int i = 0; i < vSecList.size(); i++) {
            Element vSec = (Element) vSecList.get(i);
            SectionProperties vSP = new SectionProperties(vSec);
            // Capitoli
            if (vSP.isForm() && vSP.isRipetibile() ) {
                // For a repeatable form section, only the children of its first child object are
                // scanned. This appears to treat that child as the template shared by all
                // repetitions.
                List vSubSecList = vSec.selectNodes("Oggetto[position()=1]/Oggetto");
                for (int j = 0; j < vSubSecList.size(); j++) {
                    Element vSubSec = (Element) vSubSecList.get(j);
                    // Sezioni/Domande/Extra del Capitolo
                    execActionOnSection(aXml, vSubSec, aAction, vErrorList);
                }
            } else if (vSP.isForm()) { // Capitoli
                // For a non-repeatable form section, every direct child object is scanned as a
                // chapter.
                List vSubSecList = vSec.elements("Oggetto");
                for (int j = 0; j < vSubSecList.size(); j++) {
                    Element vSubSec = (Element) vSubSecList.get(j);
                    // Sezioni/Domande/Extra del Capitolo
                    execActionOnSection(aXml, vSubSec, aAction, vErrorList);
                }

            } else if (!vSP.isForm() && vSP.isRipetibile() ) { // Capitoli
                // Ripetibili
                List vSubSecList = vSec.elements("Oggetto");
                for (int j = 0; j < vSubSecList.size(); j++) {
                    Element vSubSec = (Element) vSubSecList.get(j);
                    // Sezioni/Domande/Extra del Capitolo
                    execActionOnSection(aXml, vSubSec, aAction, vErrorList);
                }
            } else { // Sezioni
                // A plain section is handled directly, with its own Pre and Pos rules and those of
                // its questions.
                execActionOnSection(aXml, vSec, aAction, vErrorList);
            }

        }
        // Regole della Form
        execActionOnRules(aXml, 1, 2, null, aAction, vErrorList); // regole Pos
                                                                  // form
        return vErrorList;
    }

    /**
     * Scandisce tutte le Regole di una Sezione ed esegue su ciascuna l'azione
     * indicata in aAction
     * 
     * @param aXmlRow
     * @param aSection
     * @param aAction
     * @param aErrorList
     */
    private void execActionOnSection(StringBuffer aXmlRow, Element aSection, int aAction, ArrayList aErrorList) {
        SectionProperties vSP = new SectionProperties(aSection);
        // punto 1.a capitoli
        if (vSP.isForm() && vSP.isRipetibile() ) {
            // In a repeatable form, only the first child object holds the sub-sections, mirroring
            // the handling in scanAllRules.
            Element vSubSecListElem = aSection.element("Oggetto");
            if (vSubSecListElem != null) {
                List vSubSecList = vSubSecListElem.elements("Oggetto");
                for (int j = 0; j < vSubSecList.size(); j++) {
                    Element vSubSec = (Element) vSubSecList.get(j);
                    execActionOnSection(aXmlRow, vSubSec, aAction, aErrorList);
                }
            }
        } else if (vSP.isForm()) { // punto 1.a capitoli
            List vSubSecList = aSection.elements("Oggetto");
            for (int j = 0; j < vSubSecList.size(); j++) {
                Element vSubSec = (Element) vSubSecList.get(j);
                execActionOnSection(aXmlRow, vSubSec, aAction, aErrorList);
            }
        } else if (!vSP.isForm() && vSP.isRipetibile() ) { // punto 1.a capitoli
            // ripetibili
            Element vSubSec = aSection.element("Oggetto");
            execActionOnSection(aXmlRow, vSubSec, aAction, aErrorList);
        } else { // punto 1.b sotto sezioni (o domande)

            // pre
            execActionOnRules(aXmlRow, 2, 1, aSection, aAction, aErrorList);
            List vQstList = aSection.elements("Oggetto");
            for (int j = 0; j < vQstList.size(); j++) {
                Element vQst = (Element) vQstList.get(j);
                // verifica se e' una domanda cfg particolare gestita in modo
                // diverso
                if (StringUtility.equals(vQst.attributeValue("Parametro"), "CFD_CFG")) {
                    // estrai tutte le figlie della domanda che hanno almeno una
                    // regola
                    List vSubQstList = vQst.selectNodes("Oggetto[@Pre='1' or @Pos='1']");
                    for (int k = 0; k < vSubQstList.size(); k++) {
                        // pre e pos
                        Element vSubQst = (Element) vSubQstList.get(k);
                        execActionOnRules(aXmlRow, 4, 1, vSubQst, aAction, aErrorList);
                        execActionOnRules(aXmlRow, 4, 2, vSubQst, aAction, aErrorList);
                    }
                } else {
                    execActionOnRules(aXmlRow, 3, 1, vQst, aAction, aErrorList); // regole
                    // pre
                    // questions
                    execActionOnRules(aXmlRow, 3, 2, vQst, aAction, aErrorList); // regole
                    // pos
                    // questions
                }
            }
            // pos
            execActionOnRules(aXmlRow, 2, 2, aSection, aAction, aErrorList);
        }
    }

    /**
     * Esegue le Regole del Documento indicate in aOggType, aRuleType, aFormSecQst,
     * aAction. Aggiunge in caso di Errori gli errori nell' ArrayList.
     * Il risultato dell'azione viene aggiunto in aXmlRow
     */
    private void execActionOnRules(StringBuffer aXmlRow, // Parametro in
                                                         // input/output : XML
                                                         // Delle regole
            int aOggType, // il tipo oggetto: 1 form, 2 sezione, 3 domanda, 4 domanda cfg
            int aRuleType, // il tipo della regola:
                                  // 1 Pre, 2 Pos
            Element aFormSecQst, // l'oggetto XML
            int aAction, // l'azione da effettuare sulle regole
            ArrayList aErrorList) { // Array delle regole con Errori
        if (iRuleEnviroment == null)
            buildRuleEnvironment();
        boolean vWithSyntaxCheck = false;
        // If no rule is stored for this object and rule type, nothing is appended and no error is
        // recorded.
        CfWebRule vWebRule = iRules.getRule(aFormSecQst, aRuleType);
        if (vWebRule != null) {
            String vRuleName = null; // Nome della Regola
            String vExtraInfo = null; // Campo Extra Info all' interno del
                                      // tokenXML
            // Azione da fare sulla regola
            switch (aAction) {
                // A method name is needed only for translation; the display action uses the
                // extra-info heading instead.
                case 1000: // traduzione
                    vRuleName = getRuleName(aOggType, aRuleType, aFormSecQst);
                    break;
                case 1001: // visualizzazione di tutte le regole
                    vExtraInfo = getRuleExtraInfo(aOggType, aRuleType, aFormSecQst);
                    break;
                case 1003: // traduzione con controllo di sintassi
                    vWithSyntaxCheck = true;
                    vRuleName = getRuleName(aOggType, aRuleType, aFormSecQst);
                    break;
                default:
                    break;
            }
            // Scandisci tutte le righe

            String vPrefix = getFormCodice() + "|"; // Spiazzamento da aggiungere
                                                   // ad ogni oggetto del
                                                   // dizionario
            String vObjDesc = null;
            // The object's Testo is only needed to translate, so it is read only for actions 1000
            // and 1003.
            if (aAction == 1000 || aAction == 1003 ) {
                vObjDesc = aFormSecQst.attributeValue("Testo");
            }
            for (int i = 0; i < vWebRule.getRowsCount(); i++) {
                String vRule = vWebRule.getRowAt(i); // La singola regola;
                boolean vSyntaxError = false; // Assume check OK
                // Empty rows are skipped. If the first row is empty, joining the rows happens on
                // the first row that is not empty.
                if ( StringUtility.isNotEmpty(vRule) ) {
                    switch (aAction) {
                        case 1003:
                        case 1000:
                            // Setting i to the row count ends the loop after this pass, so the
                            // whole multi-row rule is translated once as a single text. Each row
                            // is joined with CR LF rather than handled on its own. Only action
                            // 1002 works row by row.
                            i = vWebRule.getRowsCount(); // Trasformo il
                                                         // multiline
                                                         // in uno
                                                         // singolo;
                            vRule = vWebRule.getAllRows("\r\n");
                            try {
                                iRuleParser.doTranslateRule(vRule, vRuleName, vObjDesc, vWithSyntaxCheck ); // la
                                // traduzione
                                if ( DEBUG_LOOC_UP) LogManager.log(UILoocUpRuntime.LOG_CODE, "passato controllo " + vRule); // DEBUG
                            } catch (Exception exc) {
                                if ( DEBUG_LOOC_UP) LogManager.log(UILoocUpRuntime.LOG_CODE, "Non passato controllo " + vRule); // DEBUG
                                vSyntaxError = true;
                            }
                            break;
                        case 1001:
                            // Same early loop exit as for translation: the rule is rendered for
                            // reading once, as the joined text of all its rows.
                            i = vWebRule.getRowsCount(); // Trasformo il
                                                         // multiline
                            // in uno
                            // singolo;
                            vRule = vWebRule.getAllRows("\r\n");
                            try {
                                iRuleParser.doTranslateHuman(vRule); // Traslazione
                            } // della
                            // Regola
                            // per
                            // esaminarla
                            catch (Exception exc) {
                                vSyntaxError = true;
                            }
                            break;
                        case 1002: // tokenizzazione
                            try {
                                iRuleParser.doTokenizeRule(vRule); // effettua il
                                // parsing
                                // con il
                                // parser...
                            } catch (Exception exc) {
                                vSyntaxError = true;
                            }
                            break;
                    }
                    // La regola ha restituito errori ?
                    if (iRuleParser.hasError()) {
                        aErrorList.add(
                                new ErrorRuleInfo(vRule, iRuleParser.getErrorMessage(), (aFormSecQst != null ? aFormSecQst.attributeValue("Codice") : ""), aOggType, aRuleType, aAction));
                    } else if ( vSyntaxError) {
                        aErrorList.add(
                                new ErrorRuleInfo(vRule, iRuleParser.getErrorMessage(), (aFormSecQst != null ? aFormSecQst.attributeValue("Codice") : ""), aOggType, aRuleType, aAction));
                    } else {
                        String vTmp = null;
                        switch (aAction) {
                            case 1003:
                            case 1000:
                                vTmp = iRuleParser.getTranslatedRule();
                                break;
                            case 1001:
                                // In display mode each rule is preceded by its heading and a <br>,
                                // and its newlines become <br> for HTML.
                                aXmlRow.append( vExtraInfo  );
                                aXmlRow.append("<br>");
                                vTmp = iRuleParser.getTranslatedRule();
                                vTmp = StringUtility.replace(vTmp, "\n", "<br>");
                                break;
                            case 1002:
                                ArrayList vTokenList = iRuleParser.getTokenRuleList(); // Lista
                                // dei
                                // token
                                // contenuti
                                // nella
                                // regola
                                addTokensToXml(vTokenList, aXmlRow, aOggType, aRuleType, aFormSecQst, vPrefix, vRule);
                                break;
                            default:
                                vTmp = "";
                                break;

                        }
                        // For action 1002 vTmp stays null, because the tokens were already written
                        // by addTokensToXml; only translate and display actions append text here.
                        if (vTmp != null)
                            aXmlRow.append(vTmp);
                    }

                }
            }
        }

    }

    /**
     * Nella aTokenList vengono contenuti i messaggi dell'interfaccia(oggetti
     * LoocupToken ) che vanno inseriti nel contenitore del parsing html e
     * inoltre aggiunti alla nodo XML contenuto in aXmlRow Le strutture degli
     * oggetti LocupToken sono elencati in ordine di parsing cioè dall'alto in
     * basso.
     * 
     * @param aTokenList
     *            Una lista di elementi della classe (LoocupToken)
     * @param aXmlRow
     * @param aOggType
     * @param aRuleType
     *            Tipo della Regola
     * @param aFormSecQst
     * @param aPrefix
     * @param aRule
     */
    private void addTokensToXml(ArrayList aTokenList, StringBuffer aXmlRow, int aOggType, int aRuleType, Element aFormSecQst, String aPrefix, String aRule) {
        // Aggiungi i tokens per l'interfaccia
        LoocupToken vToken = null;
        String vWhereIsUsed = "";
        // Square brackets become braces and '|' becomes ", " so the rule text cannot be confused
        // with the '|' field separators of the Fld attribute. For example, "[A|B]" becomes "{A,
        // B}". The result is then XML-encoded for use inside the attribute.
        String vXMLTranslatedRule = StringUtility.replace(aRule, "[", "{");
        vXMLTranslatedRule = StringUtility.replace(vXMLTranslatedRule, "|", ", ");
        vXMLTranslatedRule = UIXmlUtilities.encodeString(StringUtility.replace(vXMLTranslatedRule, "]", "}"));

        for (int i = 0; i < aTokenList.size(); i++) {
            try {
                vToken = (LoocupToken) aTokenList.get(i);
            } catch (Exception ex) {
                if (aTokenList.get(i) != null) {
                    if ( XmlUtility.isLogRuntimeEnabled()) LogManager.log(UILoocUpRuntime.LOG_CODE, "errore conversione LoocUpToken:" + aTokenList.get(i).getClass().getName());
                }
                // A list element that is not a LoocupToken stops all further output for this rule,
                // not just that one element.
                return;
            }

            switch (vToken.getCodiceToken()) {
                case 0:
                    break;
                // token che indicano l'oggetto in cui la regola è usata
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    // Codes 1 to 5 carry no output of their own. They set the object name reported
                    // in later rows, so this relies on the tokens arriving in parsing order.
                    vWhereIsUsed = vToken.getKeyName();
                    break;
                default:
                    aXmlRow.append("<Riga Fld=\"");
                    aXmlRow.append( UIXmlUtilities.encodeString( aPrefix ) );
                    // Form rules have no section or question, so the Fld starts "CODE|||Quest.".
                    // Other types give "CODE|section|object|text"; the section is empty for type
                    // 2.
                    if (aOggType == 1) {
                        aXmlRow.append("||");
                        aXmlRow.append("Quest.");
                    } else {
                        Element vSection = null;
                        if (aOggType == 3 ) {
                            // A question sits directly under its section.
                            vSection = aFormSecQst.getParent();
                        } else if (aOggType == 4 ) {
                            // A configuration sub-question sits under its CFD_CFG question, so the
                            // section is two levels up.
                            vSection = aFormSecQst.getParent().getParent();
                        }
                        // Even with no section, the following '|' is still written, which keeps
                        // the field count fixed.
                        if (vSection != null) aXmlRow.append(UIXmlUtilities.encodeString(vSection.attributeValue("Codice", "")));
                        aXmlRow.append('|');
                        aXmlRow.append(UIXmlUtilities.encodeString(aFormSecQst.attributeValue("Codice", "")));
                        aXmlRow.append('|');
                        aXmlRow.append(UIXmlUtilities.encodeString(aFormSecQst.attributeValue("Testo", "")));

                    }
                    aXmlRow.append('|');
                    aXmlRow.append(CfWebRule.getObjTypeDec(aOggType));
                    aXmlRow.append('|');
                    aXmlRow.append(CfWebRule.getRuleTypeDec(aRuleType));
                    aXmlRow.append('|');
                    aXmlRow.append(vWhereIsUsed);

                    aXmlRow.append('|');
                    aXmlRow.append(vToken.getCategName()); // Categoria Token
                    aXmlRow.append('|');
                    aXmlRow.append(vToken.getTipoVarValue()); // Tipo variabile
                    aXmlRow.append('|');
                    aXmlRow.append(vToken.getParametroVarValue()); // Nome
                    // variabile
                    aXmlRow.append('|');
                    aXmlRow.append(UIXmlUtilities.encodeString(vToken.getImage())); // Valore
                    // Token
                    aXmlRow.append('|');
                    aXmlRow.append(UIXmlUtilities.encodeString(vToken.getDescrizione())); // Descrizione
                    // Token
                    aXmlRow.append('|');
                    aXmlRow.append(vXMLTranslatedRule);
                    aXmlRow.append("\"/>");
            }
        }
    }

    /**
     * Controlla le Regole in valore assoluto. Nella Stringa StringBuffer viene
     * restituito gli errori
     */
    public void checkRules(StringBuffer aXmlRow, int aOggType, int aRuleType, Element aFormSecQst) {
        // Rows are parsed one at a time here, unlike translation, so a reported error points to
        // the row where it was found.
        CfWebRule vRule = getRule(aOggType, aRuleType, aFormSecQst);
        if (iRuleEnviroment == null)
            buildRuleEnvironment();
        if (vRule != null) {
            // Row numbers are one-based, so the first row is reported as "riga: 1".
            int vAbsRowNumber = 0;
            // Scandisci tutte le righe
            for (int i = 0; i < vRule.getRowsCount(); i++) {
                vAbsRowNumber++;
                String vRuleStr = vRule.getRowAt(i);
                iRuleParser.doParse(vRuleStr);
                if (iRuleParser.hasError()) {
                    aXmlRow.append("<Riga Fld=\"");
                    switch (aOggType) {
                        case 1:
                            aXmlRow.append("FORM|||");
                            break;
                        case 2:
                            aXmlRow.append("SECTION|");
                            aXmlRow.append(aFormSecQst.attributeValue("Codice"));
                            aXmlRow.append('|');
                            aXmlRow.append(aFormSecQst.attributeValue("Testo"));
                            aXmlRow.append('|');
                            break;
                        case 3:
                            aXmlRow.append("QUESTION|");
                            aXmlRow.append(aFormSecQst.attributeValue("Codice"));
                            aXmlRow.append('|');
                            aXmlRow.append(aFormSecQst.attributeValue("Testo"));
                            aXmlRow.append('|');
                            break;
                        case 4:
                            aXmlRow.append("QST CFG|");
                            aXmlRow.append(aFormSecQst.attributeValue("Codice"));
                            aXmlRow.append('|');
                            aXmlRow.append(aFormSecQst.attributeValue("Testo"));
                            aXmlRow.append('|');
                            break;
                    }
                    // Any rule type other than 1 is reported as POS.
                    if (aRuleType == 1)
                        aXmlRow.append("PRE|");
                    else
                        aXmlRow.append("POS|");
                    aXmlRow.append("riga: ");
                    aXmlRow.append(vAbsRowNumber);
                    aXmlRow.append('|');
                    // Angle brackets are escaped because the rule text goes into an XML attribute.
                    vRuleStr = StringUtility.replace(vRuleStr, "<", "&lt;");
                    vRuleStr = StringUtility.replace(vRuleStr, ">", "&gt;");
                    // '|' is the field separator of Fld, so it is written as "_e_" inside the rule
                    // text.
                    aXmlRow.append(StringUtility.replace(vRuleStr, "|", "_e_"));
                    aXmlRow.append('|');

                    // Elimina gli errori che possono dare problemi
                    String vErrMsg = iRuleParser.getErrorMessage();
                    // Text up to the first colon is dropped only when the colon is not the first
                    // character. For example, "Linea 3: token atteso" becomes " token atteso".
                    int vPos = StringUtility.indexOf(vErrMsg, ":");
                    char[] vErrMsgArray = null;
                    if (vPos > 0)
                        vErrMsgArray = vErrMsg.substring(vPos + 1).toCharArray();
                    else
                        vErrMsgArray = vErrMsg.toCharArray();
                    StringBuffer vErrMsgBuf = new StringBuffer();
                    for (int j = 0; j < vErrMsgArray.length; j++) {
                        char c = vErrMsgArray[j];
                        // Line breaks and tabs become spaces, and quotes and angle brackets are
                        // escaped, so the message cannot break the Fld attribute or its single
                        // line.
                        if (c == '\n' || c == '\r' || c == '\t' ) {
                            vErrMsgBuf.append(' ');
                        } else if ( c == '<' ) {
                            vErrMsgBuf.append("&lt;");
                        }else if ( c == '>' ) {
                            vErrMsgBuf.append("&gt;");
                        }else if ( c == '"' ) {
                            vErrMsgBuf.append("&quot;");
                        }else {
                            vErrMsgBuf.append( c );
                        }
                    }
                    aXmlRow.append(vErrMsgBuf);
                    aXmlRow.append("\"/>");
                }
            }
        }
    }

    /**
     * Compone il Nome della Regola da Chiamare
     * 
     * @param aOggType
     *            Tipo Oggetto
     * @param aRuleType
     *            Tipo della Regola
     * @param aFormSecQst
     *            L'Element Dom Form/Section/Question
     * @return il Nome del Metodo
     */

    public String getRuleName(int aOggType, int aRuleType, Element aFormSecQst) {
        StringBuffer vRuleName = new StringBuffer();

        switch (aOggType) {
            case 1:
                vRuleName.append("rulFrm");
                break;
            case 2:
                vRuleName.append("rulSec");
                break;
            case 3:
                vRuleName.append("rulQst");
                break;
            case 4:
                vRuleName.append("rulQcf");
                break;
        }
        // Any rule type other than 1 is named as a Pos rule.
        if (aRuleType == 1) {
            vRuleName.append("Pre");
        } else {
            vRuleName.append("Pos");
        }
        // Aggiungi il Codice oggetto se non e' la Form
        if (aOggType != 1) {
            // The object code must be present for every type other than form, as it makes the
            // method name unique.
            char[] vObjectCode = aFormSecQst.attributeValue("Codice").toCharArray();
            for (int i = 0; i < vObjectCode.length; i++) {
                if (vObjectCode[i] == '_' || (vObjectCode[i] >= 'A' && vObjectCode[i] <= 'Z') || (vObjectCode[i] >= '0' && vObjectCode[i] <= '9')
                        || (vObjectCode[i] >= 'a' && vObjectCode[i] <= 'z')) {
                    vRuleName.append(vObjectCode[i]);
                } else {
                    // A character outside A-Z, a-z, 0-9 and '_' is replaced by its numeric char
                    // code, so the result is still a valid Java method name. For example, code
                    // "A-1" with a Pre question rule gives "rulQstPreA451", since '-' is 45.
                    vRuleName.append(Math.abs(vObjectCode[i]));
                }
            }
        }
        return vRuleName.toString();
    }





}
