/*
 * Dispatches an internal service request to its handler and returns the handler's XML, tagged with
 * a request identifier. manageInternalservice checks the program and function codes of the
 * UIFunInputStructure in a fixed order, and the first matching branch sets the result. Some
 * branches rewrite the input in place before handing it to the HTML service. Function codes that
 * match no branch go to UIInternalServiceCaller. Every non-null result then passes through one
 * step that inserts an IdFun attribute after the service tag, built from the start time and the
 * request number.
 */
package Telbetix.smeui.uimainmodule.internalservices;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.iotspi.SPIIoTFrameworkManager;
import Telbetix.smeui.loa38.UILOA38FrameworkManager;
import Telbetix.smeui.rules.RuleExecManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uifield.UIFieldFrameworkManager;
import Telbetix.smeui.uimainmodule.EncodingManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uireportmodule.ReportUtility;
import Telbetix.smeui.uiutilities.SezUnsupportedException;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.wscspi.SPIWsCFrameworkManager;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.dom4j.Document;

/**
 * Internal service manager. Routes an internal function code to its handler
 * and adds a request identifier attribute to the resulting service XML.
 */
public class UIInternalServiceManager {

    /**
     * Shared by all calls to build the time part of IdFun; "hh" is the 12-hour clock with no AM/PM
     * marker, so a request on March 7 at 14:05:09 gives "0307020509", the same text as 02:05:09
     * that morning.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("MMddhhmmss");

    /**
     * Branch order is significant: the IMD program check wins over every function code, and the
     * SEA program check is reached only when no earlier function code matched. When a branch
     * assigns nothing (JA_SEL, or an IoT or web service request with no initialized framework),
     * the default null response from the start is returned, still tagged with IdFun.
     */
    public static String manageInternalservice(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure, Document aXmlDocument, String aNumRequest) {
        // Captured before dispatch so the IdFun time reflects when the request arrived, not when
        // the handler finished.
        long vStartTime = System.currentTimeMillis();
        // Default result for branches that never assign vXmlResult.
        String vXmlResult = UIXmlUtilities.buildNullResponse("Funzione " + aFunInputStructure.getFunzione(), "", aFunInputStructure);
        // Same object as the argument, so the setters in the HTML branch change the caller's
        // structure; only the LET.FUN case swaps in a new object from the decoder.
        UIFunInputStructure vFunInput = aFunInputStructure;
        String vFunzione = vFunInput.getFunzione();
        // Read once here, so the later setProgramma("FRM") calls do not change which HTML sub-case
        // is chosen.
        String vComponente = vFunInput.getProgramma();
        if (aFunInputStructure.getProgramma().equalsIgnoreCase("IMD")) {
            vXmlResult = manageImageCreation(aFunInputStructure, aFrame, aXmlDocument);
        } else if (vFunzione.equalsIgnoreCase("JA_00_15") || (vFunInput.getProgramma().equals("OPN"))) { //Egonet - Open - Document opener
            if ("GET".equalsIgnoreCase(vFunInput.getMetodo())) {
                vXmlResult = manageDocOpener(aFrame, aFunInputStructure);
            } else {
                vXmlResult = manageDocOpener(aFrame, aFunInputStructure);
            }
        } else if (vFunzione.equalsIgnoreCase("JA_00_58")) { //Egonet - XML transformations
            vXmlResult = manageXmlTransformationRequest(aFunInputStructure);
        } else if (vComponente.equals("HTM") || vFunzione.equals("JA_HTM") || vFunzione.equals("JA_00_09")
                || (vFunzione.equals("JATRE_34C") && vFunInput.getMetodo().equals("VIS"))) { //Egonet DotHTM support
            // Example: program HTM, function JATRE_34C, method VIS becomes program FRM and method
            // DOC, with the function unchanged.
            if (vComponente.equals("HTM") && vFunzione.equals("JATRE_34C") && vFunInput.getMetodo().equals("VIS")) {
                vFunInput.setProgramma("FRM");
                if ((vFunzione.equals("JATRE_34C") && vFunInput.getMetodo().equals("VIS"))) {
                    vFunInput.setMetodo("DOC");
                }
            } else if (vComponente.equals("HTM")) {
                vFunInput.setProgramma("FRM");
            } else if (vFunzione.equals("JATRE_34C") && vFunInput.getMetodo().equals("VIS")) {
                vFunInput.setMetodo("DOC");
            } else if (vFunzione.equals("JA_00_09") && (vFunInput.getMetodo().equals("VIS") || vFunInput.getMetodo().equals("DOC"))) {
                vFunInput.setFunzione("JATRE_34C");
            } else if (vFunzione.equals("JA_00_09") && vFunInput.getMetodo().equals("LET.FUN")) { // Function passed as parameter: fun(...)
                String iParametro = vFunInput.getParametro().trim();
                String vNewFunz = "";
                // The "fun(" prefix is matched case-insensitively after trimming, but the closing
                // parenthesis is literal. If the parameter has no such wrapper, the decoder
                // receives an empty string.
                if (iParametro.toLowerCase().startsWith("fun(") && iParametro.endsWith(")")) {
                    // Strips the four-character prefix and the final ")": " Fun(X1) " trims to
                    // "Fun(X1)" (length 7), and substring(4, 6) gives "X1".
                    vNewFunz = iParametro.substring("fun(".length(), iParametro.length() - 1);
                }
                UIFunctionDecoder vDecoder = new UIFunctionDecoder(vNewFunz);
                // Replaces the working input with the decoded function, so the HTML service below
                // receives the decoded request instead of the original.
                vFunInput = vDecoder.getFunInput();
            } else if (vFunInput.getMetodo().equals("DSP.SPLF")) { // Gestione stampe generate da Egonet
                // Reached only when the program is not HTM and the function is JA_HTM or JA_00_09.
                // The replacement code is passed through the encoding filter before use.
                vFunInput.setFunzione(
                        EncodingManager.filterForbiddenChars("B\u00a3SER_06"));
            }
            // Receives vFunInput, which may be the rewritten or decoded structure, not the
            // original argument.
            vXmlResult = manageHtmlInternalService(aFrame, vFunInput);
        } else if (vFunzione.equalsIgnoreCase("JA_00_00")) { //Internal functions
            vXmlResult = manageInternalUtilityService(aFrame, aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_SET") || vFunzione.equalsIgnoreCase(SERVICE_SETUP)) { //Internal setup functions
            vXmlResult = manageInternalSetupService(aFrame, aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_CART") || vFunzione.equalsIgnoreCase("JA_00_02")) { //Egonet Shopping-Cart
            vXmlResult = manageCartInternalService(aFrame, aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_EML") || vFunzione.equalsIgnoreCase("JA_00_03")) { //Mail management
            vXmlResult = manageMailInternalService(aFrame, aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_SEARCH") || vFunzione.equalsIgnoreCase("JA_00_04")) {
            vXmlResult = manageInternalSearchServices(aFrame, aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_FILE") || vFunzione.equalsIgnoreCase("JA_00_05")) {
            vXmlResult = manageFileServices(aFrame, aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_CHRONO") || vFunzione.equalsIgnoreCase("JA_00_06")) {
            vXmlResult = manageChronologyServices(aFrame, aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_00_07")) { //Egonet Wizard
            vXmlResult = manageWizardServices(aFrame, aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_00_08")) { //Communication Services
            vXmlResult = manageCommServices(aFrame, aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_MNU") || vFunzione.equalsIgnoreCase("JA_00_10")) { //Egonet's menu preparation services
            vXmlResult = manageMenuInternalService(aFrame, aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_SEL")) {
            // The return value is ignored, so this branch yields the default null response.
            manageSearchInternalService(aFrame);
        } else if (vFunInput.getProgramma().equals("SEA")) { // Search services
            vXmlResult = manageSearchServices(aFrame, vFunInput);
        } else if (vFunzione.equalsIgnoreCase("JA_00_99")) { //Egonet's test services
            vXmlResult = manageTestServices(aFrame, aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_00_11")) { //Egonet's Alias services
            vXmlResult = manageAliasServices(aFrame, aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_00_12")) { //Handled by the graphic module, not valid in server mode
            // In server mode, unless forced server messages are enabled, the reply is a document
            // holding message 90. Otherwise the result is null, which also skips the IdFun step.
            if (MainApplication.SERVER && !MainApplication.FORCE_SERVER_MSG_ENABLED) {
                Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInputStructure);
                UIXmlUtilities.addMessage(90,
                        LangManager.getMsgDef("MSG.1252", "Funzione gestita in Looc.UP dal Modulo Grafico. Non valida in modalita' server!"),
                        vDoc);
                try {
                    // If serialization fails, the error is logged and vXmlResult keeps the default
                    // null response.
                    vXmlResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
                } catch (Exception e) {
                    LogManager.error(e);
                }
            } else {
                vXmlResult = null;
            }
        } else if (vFunzione.equalsIgnoreCase("JA_00_13")) { //Messages
            vXmlResult = manageMessages(aFrame, aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_00_14")) { //Statistics services
            vXmlResult = manageStatisticsServices(aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_00_16")) { //Egonet's Listener services
            vXmlResult = manageListener(aFrame, aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_00_17")) { //Egonet's Server services
            vXmlResult = manageServer(aFrame, aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_00_18")) { //Windows stack
            vXmlResult = manageWindowsStack(aFrame, aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_00_19")) { //Database migration
            vXmlResult = manageDBMigration(aFunInputStructure, aFrame, false);
        } else if (vFunzione.equalsIgnoreCase("JA_00_20")) { //Variables
            // The variable handler's XML is parsed and, when parseable, re-rendered as a grid
            // titled with label LAB.0306. If parsing yields no document, the raw handler output is
            // returned unchanged.
            String vTmpXmlResult = manageVariable(aFunInputStructure, aFrame);
            Document vXmlDoc = UIXmlUtilities.buildDocumentFromXmlString(vTmpXmlResult, false);
            if (vXmlDoc != null) {
                UIGridXmlObject vGrid = new UIGridXmlObject(vXmlDoc);
                if (vGrid != null) {
                    vXmlResult = vGrid.getXml(LangManager.getMessage("LAB.0306"), aFunInputStructure.toString(), LangManager.getMessage("LAB.0306"), "");
                } else {
                    vXmlResult = vTmpXmlResult;
                }
            } else {
                vXmlResult = vTmpXmlResult;
            }
        } else if (vFunzione.equalsIgnoreCase("JA_00_21")) { // Flows services
            vXmlResult = manageFlow(aFunInputStructure, aFrame);
        } else if (vFunzione.equalsIgnoreCase("JA_00_22")) { // Report services
            vXmlResult = ReportUtility.manageReportService(aFunInputStructure, aFrame, aXmlDocument);
        } else if (vFunzione.equalsIgnoreCase("JA_00_23")) { // CnfInstalledProgram
            vXmlResult = manageInstalledProgram(aFunInputStructure, aFrame);
        } else if (vFunzione.equalsIgnoreCase("JA_00_24") || vFunzione.equalsIgnoreCase("BC_SERVER") || vFunzione.equalsIgnoreCase("JA_00_25") || vFunzione.equalsIgnoreCase("BC_CLIENT")) { // Business Continuity
            vXmlResult = manageBusinessContinuity(aFunInputStructure, aFrame);
        } else if (vFunzione.equalsIgnoreCase("JA_00_26")) { // Griglia
            vXmlResult = manageInternalGrid(aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_00_27")) { // ImageService
            vXmlResult = manageImageService(aFunInputStructure, aFrame);
        } else if (vFunzione.equalsIgnoreCase("JA_00_28")) { // HistoryField
            vXmlResult = manageHistoryField(aFunInputStructure, aFrame);
        } else if (vFunzione.equalsIgnoreCase("JA_00_29")) { // Editing
            vXmlResult = manageEditing(aFunInputStructure, aFrame, aXmlDocument);
        } else if (vFunzione.equalsIgnoreCase("JA_00_30")) { // Saving
            vXmlResult = manageSaving(aFunInputStructure, aFrame, aXmlDocument);
        } else if (vFunzione.equalsIgnoreCase("JA_00_31")) { // Stringhe
            vXmlResult = manageStringService(aFunInputStructure, aFrame, aXmlDocument);
        } else if (vFunzione.equalsIgnoreCase("JA_00_32")) { // ServiceOggetto
            vXmlResult = manageServiceOggetto(aFunInputStructure, aFrame, aXmlDocument);
        } else if (vFunzione.equalsIgnoreCase("JA_00_33")) { // Wiki
            vXmlResult = manageWikiOperation(aFunInputStructure, aFrame, aXmlDocument);
        } else if (vFunzione.equalsIgnoreCase("JA_00_34")) { // Gerarchia
            vXmlResult = manageServiceHierarchy(aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_00_35")) { // Client HTTP
            vXmlResult = manageHTTPCall(aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_00_36")) { // Richiesta di stampa
            vXmlResult = managePrintCall(aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_00_37")) { // LayoutData
            vXmlResult = manageLayoutData(aFunInputStructure, aFrame, aXmlDocument);
        } else if (vFunzione.equalsIgnoreCase("JA_00_38")) { // Contatti
            vXmlResult = manageContactsImportExport(aFunInputStructure, aFrame);
        } else if (vFunzione.equalsIgnoreCase("JA_00_39")) { // File Edit Services
            vXmlResult = manageFileEditServices(aFrame, aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_00_40")) { // File Transformation Services
            vXmlResult = manageFileTransformServices(aFrame, aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_00_41")) { // OCR Services
            vXmlResult = manageOCRFileService(aFrame, aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_00_42")) { // Clipboard Services
            vXmlResult = manageClipboard(aFrame, aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_00_43")) { // File String Services
            vXmlResult = manageFileString(aFrame, aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_00_44")) { // Log service
            vXmlResult = manageLog(aFrame, aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_00_45")) { // WebDAV
            vXmlResult = manageWebDav(aFrame, aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_00_46")) { // Service Provider
            vXmlResult = manageServiceProvider(aFunInputStructure, aFrame, aXmlDocument);
        } else if (vFunzione.equalsIgnoreCase("JA_00_47")) { // Cache
            vXmlResult = manageCacheService(aFunInputStructure, aFrame);
        } else if (vFunzione.equalsIgnoreCase("JA_00_48")) { // Fattura elettronica
            vXmlResult = manageFatturaPA(aFunInputStructure, aFrame);
        } else if (vFunzione.equalsIgnoreCase("JA_00_49")) { // AS400 Performances
            vXmlResult = manageAS400Performance(aFunInputStructure, aFrame);
        } else if (vFunzione.equalsIgnoreCase("JA_00_50")) { // Windows system
            vXmlResult = manageWindowsSystem(aFunInputStructure, aFrame);
        } else if (vFunzione.equalsIgnoreCase("JA_00_51")) { // IoT Services
            // Used only to decide whether the field framework may handle the request; the IOTSPI
            // object code forces the IoT SPI path.
            String vFramework = vFunInput.getCodiceOggetto1();
            // The IoT SPI framework, if initialized, takes precedence. The field framework is
            // tried only when it is not, and its SezUnsupportedException falls back to the IoT
            // manager.
            if ((SPIIoTFrameworkManager.getInstance().getFramework() != null) && SPIIoTFrameworkManager.getInstance().getFramework().isInitialized()) {
                vXmlResult = manageIoTManager(aFunInputStructure, aFrame);
            } else if ((UIFieldFrameworkManager.getInstance().getFramework() != null)
                    && UIFieldFrameworkManager.getInstance().getFramework().isInitialized()
                    && !"IOTSPI".equalsIgnoreCase(vFramework)) {

                try {
                    vXmlResult = manageFieldManager(aFunInputStructure, aFrame);
                } catch (SezUnsupportedException ex) {
                    ex.printStackTrace();
                    //In caso di framework non supportato utilizziamo IoTSPI
                    vXmlResult = manageIoTManager(aFunInputStructure, aFrame);
                }
            }
        } else if (vFunzione.equalsIgnoreCase("JA_00_52")) { // WebService
            // The web service branch uses the same precedence: the WsC SPI framework is used
            // first, then the LOA38 framework. An unsupported-framework exception from the LOA38
            // path is retried through the WsC SPI.
            if ((SPIWsCFrameworkManager.getInstance().getFramework() != null) && SPIWsCFrameworkManager.getInstance().getFramework().isInitialized()) {
                vXmlResult = manageWebServiceCallWscSPI(aFunInputStructure, aFrame);
            } else if ((UILOA38FrameworkManager.getInstance().getFramework() != null) && UILOA38FrameworkManager.getInstance().getFramework().isInitialized()) {
                try {
                    vXmlResult = manageWebServiceCall(aFunInputStructure, aFrame);
                } catch (SezUnsupportedException ex) {
                    //In caso di framework non supportato utilizziamo il WsC SPI
                    ex.printStackTrace();
                    vXmlResult = manageWebServiceCallWscSPI(aFunInputStructure, aFrame);
                }

            }
        } else if (vFunzione.equalsIgnoreCase("JA_00_53")) { // InputPanelG30
            vXmlResult = manageInputPanelG30Services(aFunInputStructure, aFrame);
        } else if (vFunzione.equalsIgnoreCase("JA_00_54")) { // Framework Funzioni Pubbliche
            vXmlResult = managePublicFunctionsFramework(aFunInputStructure, aFrame);
        } else if (vFunzione.equalsIgnoreCase("JA_00_55")) { // Risorse
            vXmlResult = manageResource(aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_00_56")) { // Gestione richiesta A39
            vXmlResult = manageA39Request(aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_00_57")) { // Log remoto
            vXmlResult = manageRemoteLogRequest(aFunInputStructure, aFrame);
        } else if (vFunzione.equalsIgnoreCase("JA_00_59")) {
            vXmlResult = manageStatFun(aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_00_60")) {
            vXmlResult = manageGenerateXlsFromTemplate(aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_00_61")) {
            vXmlResult = manageRuleExec(aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_00_98")) { // Connessioni
            vXmlResult = manageConnectionService(aFunInputStructure, aFrame);
        } else {
            // Any function code not matched above is delegated to the generic caller.
            UIInternalServiceCaller vCaller = new UIInternalServiceCaller();
            vXmlResult = vCaller.callService(aFunInputStructure);
        }
        // Adds the request identifier to the Service element
        if (vXmlResult != null) {
            // Requires the tag at a position greater than zero, so a result that starts with the
            // tag, or lacks it, is returned without IdFun.
            int vServicePos = vXmlResult.indexOf(SERVICE_TAG);
            if (vServicePos > 0) {
                // IdFun is "I", then the ten time characters, then the request number sized to
                // four by StringUtility. For the 14:05:09 example it starts "I0307020509".
                String idFun = "I" + sdf.format(new Date(vStartTime)) + StringUtility.toSizedString(aNumRequest, 4, false);
                try {
                    // The check looks for " IdFun=\"" anywhere after the tag, not only inside that
                    // element. If found, the XML is returned untouched, so a handler-supplied id
                    // is never overwritten.
                    int vIdFunPos = vXmlResult.indexOf(" IdFun=\"", vServicePos);
                    if (vIdFunPos >= 0) { // attributo gia' presente
                        return vXmlResult;
                    }
                    // Splices the attribute immediately after the tag text, so SERVICE_TAG must
                    // end where attributes can begin. For example, "<Service>" would not work,
                    // while "<Service" followed by " IdFun=..." does.
                    StringBuilder vBuilder = new StringBuilder(vXmlResult.substring(0, vServicePos + SERVICE_TAG.length()));
                    vBuilder.append(" IdFun=\"").append(idFun).append("\"").append(vXmlResult.substring(vServicePos + SERVICE_TAG.length()));
                    return vBuilder.toString();
                } catch (Exception e) {
                    // On failure the result falls through and is returned without IdFun.
                    LogManager.error("Errore: impossibile aggiungere attributo IdFun=\"" + idFun + "\" a XML=" + vXmlResult);
                }
            }
        }
        return vXmlResult;
    }

    /**
     * Builds a fresh RuleExecManager for each request. Any exception from rule execution is logged
     * and turned into an error response, so no exception reaches the dispatcher.
     */
    private static String manageRuleExec(UIFunInputStructure aFunInputStructure) {
        String vResult = null;
        try {
            vResult = new RuleExecManager().getResult(aFunInputStructure);
        } catch (Exception e) {
            LogManager.error(e);
            vResult = UIXmlUtilities.buildErrorResponse(aFunInputStructure, "Errore esecuzione regola", e, 1024);
        }
        return vResult;
    }

}
