/*
 * Hosts a configuration form described by an XML questionnaire, either embedded in this panel or
 * run through a separate dialog whose answer becomes the module's result. The constructor calls
 * buildG30Module, which loads the XML and then takes one of two routes. It either hands the call
 * to a setup dialog engine or UIG30Dialog and sets isDialog, or builds a UILoocUpRuntime whose
 * init supplies the form panel. After display, doAfterShowInitialization closes dialog-mode
 * instances at once; otherwise it shows load messages, fills the header and runs any EXEC actions.
 * Function and Ctrl keys pass isWaitingPgmResponse and isFunctionDisabled before reaching the form
 * panel. Closing goes through undo, which publishes iResponse and then releases the runtime and
 * panel.
 */
package Telbetix.smeui.uiparg30;

import Telbetix.djava.cfwebexec.CfWebRuntimeException;
import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.Chronograph;
import Telbetix.smec_s.utility.FrameUtilities;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.XmlResponseType;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.UIAbstractAction;
import Telbetix.smeui.uicommand.UIPreferredPanel;
import Telbetix.smeui.uicommand.UISaveInfo;
import Telbetix.smeui.uicommand.uimessage.LoocupMessage;
import Telbetix.smeui.uicommand.uimessage.UIMessageAdministrator;
import Telbetix.smeui.uicommand.uimessage.UIMessageInfo;
import Telbetix.smeui.uicommand.uimessage.UIMessageShower;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.XmlHelp;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.CustomActionKeyFunction;
import Telbetix.smeui.uimainmodule.FunctionKeyObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiparg30.guiPanel.UISectionObject;
import Telbetix.smeui.uiparg30.test.G30TestUtility;
import Telbetix.smeui.uisetup.SetupUtility;
import Telbetix.smeui.uisetup.UIDialogSetupEngine;
import Telbetix.smeui.uisetup.UIGraphicSetupManager;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Module panel for one form call. buildG30Module fills iRuntime and iFormPanel for the embedded
 * form, or sets isDialog and iResponse when the work was done in a dialog. Every handler below
 * checks those fields, since either may be null on dialog paths, after a failed build, or after
 * cleanObject.
 */
public class UIG30Module extends AbstractModulePanel implements ActionEnterInterface {

    private static final long serialVersionUID = -1381663576055838767L;
    /**
     * Call parameter naming the verification mode. buildG30Module treats the call as a
     * verification when the method is REC.VER or this parameter is EDT or MSG. With MSG the
     * verification answer is returned whatever its outcome; otherwise it is returned only when the
     * outcome code is 0, and the form opens for editing when it is not.
     */
    public final static String PARM_VER_MODE = "VERCF";
    public final static String VER_MODE_MSG = "MSG";
    public final static String VER_MODE_EDT = "EDT";

    public final static String MATUPD_FUNMAT = "FUXML";
    public final static String MATUPD_FUNSET = "FUSET";
    public final static String MATUPD_XMLMAT = "XMLFUN";
    public final static String MATUPD_XMLSET = "XMLSET";
    
    /**
     * Fixed-button order used by setFixedButtonStatus: the key at index i is enabled from function
     * code "F" + (i + 1), so F01_KEY maps to F1 and F24_KEY to F24, while ENTER_KEY at index 24 is
     * checked under F25. Reordering the array changes which code controls which button.
     */
    private static KeyStroke[] KEYS = {F01_KEY, F02_KEY, F03_KEY, F04_KEY, F05_KEY, F06_KEY, F07_KEY,
            F08_KEY, F09_KEY, F10_KEY, F11_KEY, F12_KEY, F13_KEY, F14_KEY, F15_KEY,
            F16_KEY, F17_KEY, F18_KEY, F19_KEY, F20_KEY, F21_KEY, F22_KEY, F23_KEY,
            F24_KEY, ENTER_KEY};

    BorderLayout borderLayout1 = new BorderLayout();
    /**
     * When true, save, Save As, delete, F12 and Enter print a console trace just before they close
     * the module.
     */
    boolean DEBUG_UNDO = false;
    /**
     * Left-arrow custom button found in setCustomButtons; it is kept in a field so the deferred
     * focus request can reach it.
     */
    JButton iBtnCtrlSinistra = null;
    /**
     * Form panel returned by the runtime's init. It stays null on every dialog path and on a
     * failed build, and it is nulled by cleanObject, so most handlers return early when it is
     * null.
     */
    UIAbstractFormPanel iFormPanel = null;
    /**
     * Runtime driving the embedded form: it holds the enable flags, the configuration lock and the
     * save state queried by the handlers. It is also created briefly to run a verification in
     * dialog mode.
     */
    private UILoocUpRuntime iRuntime = null;
    /**
     * Load messages in doAfterShowInitialization are shown only when this is false.
     */
    private boolean iIsFirstModuleCall = true;
    /**
     * Text form of the call, kept so F5 can reopen the same call after undo; it is not set for
     * REC.DEL calls.
     */
    String iFunInputAsString = null;
    /**
     * Setup context built from object 1 parameter and code, at most 15 characters, by the
     * stored-setup lookup in buildG30Module. F17 and applySetup pass it to the setup engine, and
     * it stays null when that lookup did not run.
     */
    public String iContesto = null;
    /**
     * Set while the error message posted by Enter is being shown, so further Enter presses return
     * at once instead of re-running the check.
     */
    private boolean iDisableEnterKey = false;

    /**
     * True when the call was completed without the embedded form (setup engine, UIG30Dialog or a
     * returned verification); doAfterShowInitialization then undoes the module immediately.
     */
    private boolean isDialog;
    /**
     * Result handed to the GUI event in undo. Paths with a waiting caller (non-empty wait
     * parameter) put "*NONE" here when there is no answer, so that caller gets a value rather than
     * null.
     */
    private String iResponse = null;
    
    /**
     * The superclass receives frame, call and document, and the build then happens in
     * buildG30Module. This way isDialog, iResponse, iRuntime and iFormPanel are settled before the
     * module is shown and before doAfterShowInitialization reads them.
     */
    public UIG30Module(MainGuiFrame aMainFrame, UIFunInputStructure aFunInputStructure, Document aXMLDocument) {
        super(aMainFrame, aFunInputStructure, aXMLDocument);

        boolean vNewMode = false;

        if (getXMLDocument() == null) {
            String vT1 = getFunInputStructure().getTipoOggetto1();

            if ("J5".equalsIgnoreCase(vT1)) {
                vNewMode = false;
            } else {
                if ("CFSER_02".equals(getFunInputStructure().getFunzione())) {
                    vNewMode = false;
                } else {
                    vNewMode = false;
                }

                if (vNewMode) {
                    String vXml = UIXmlProvider.readXml(aMainFrame, this.getFunInputStructure());

                    Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml);

                    Element vProgram = (Element) vDoc.selectSingleNode("/*/Setup/Program");

                    boolean vShow = !("No".equalsIgnoreCase(vProgram != null ? vProgram.attributeValue("Show") : ""));
                    boolean vEdit = !("No".equalsIgnoreCase(vProgram != null ? vProgram.attributeValue("Edit") : ""));

                    Element element = (Element) vDoc.selectSingleNode("/*/Setup/Program/G30/Setup");
                }
            }
        }

        if (!vNewMode) {
            this.buildG30Module();
        }

    }

    /**
     * Chooses an outcome from the call and its XML: a J5/JA_00_01 hand-off to the setup engine, an
     * early return for REC.DEL, a dialog run when the setup has DLGVIS=YES, or the embedded form
     * built by UILoocUpRuntime. Dialog outcomes set isDialog and iResponse and return inside the
     * try. Only the embedded path and failures reach the error handling and lock release at the
     * end.
     */
    private void buildG30Module() {
        this.setFocusCycleRoot(true);

        // REC.DEL stops the build once the XML is loaded; doAfterShowInitialization then undoes
        // the module, and iFunInputAsString stays null.
        boolean vDeleteCfg = false;
        Document vXMLSetup = null;

        if (this.getFunInputStructure() != null) {
            if ("REC.DEL".equals(iFunInputStructure.getMetodo())) {
                vDeleteCfg = true;
            } else {
                iFunInputAsString = iFunInputStructure.toString();
            }
        }

        // Starts the timer whose partial time is printed at the end of the build and again after
        // display.
        Chronograph.start();

        if (MainApplication.DEBUG && iFunInputStructure != null) {
            XmlUtility.out("UIG30Module -costruttore- aFunInputStructure.toString()" + this.iFunInputStructure.toString());
        }

        String vKeyForFree = null;
        String vCodiceOggetto2 = null;
        UIFunInputStructure vFunInput = this.getFunInputStructure();

        boolean vVerCfg = false;
        String vVerCfgMode = null;

        if (getFunInputStructure() != null) {
            String vVerCfgMet = getFunInputStructure().getMetodo();
            vVerCfgMode = getFunInputStructure().getParamValue(PARM_VER_MODE);

            // Example: method REC.VER, or VERCF(EDT) or VERCF(MSG) in the parameters, makes
            // vVerCfg true; any other VERCF value counts only together with REC.VER.
            vVerCfg = "REC.VER".equalsIgnoreCase(vVerCfgMet) || VER_MODE_EDT.equals(vVerCfgMode) || VER_MODE_MSG.equals(vVerCfgMode);
        }

        Oggetto vElementoNuovo = null;
        Oggetto vElementoDaCopiare = null;

        // A J5 call to JA_00_01 is rebuilt as a fresh INT/JA_00_01 call with the same method and
        // with object 1 as J5, a null parameter or code becoming an empty string. Wait, input and
        // graphic setup are copied only when non-empty. The setup engine's result becomes
        // iResponse, and the method returns before any XML is loaded.
        if ("J5".equalsIgnoreCase(vFunInput.getTipoOggetto1()) && "JA_00_01".equals(vFunInput.getFunzione())) {
            String vMetodo = vFunInput.getMetodo();
            String vParamOgg1 = vFunInput.getParametroOggetto1() != null ? vFunInput.getParametroOggetto1() : "";
            String vCodiceOgg1 = vFunInput.getCodiceOggetto1() != null ? vFunInput.getCodiceOggetto1() : "";

            UIFunInputStructure vFun = new UIFunInputStructure();

            vFun.setCompServFunMetodo("INT", "JA_00_01", vMetodo);

            vFun.setOggetto(1, new Oggetto("J5", vParamOgg1, vCodiceOgg1, ""));
            vFun.setParametro(vFunInput.getParametro());

            if (StringUtility.isNotEmpty(vFunInput.getWaitParameter())) {
            	vFun.setWaitParameter(vFunInput.getWaitParameter());
            }

            if (StringUtility.isNotEmpty(vFunInput.getInput())) {
                vFun.setInput(vFunInput.getInput());
            }

            if (StringUtility.isNotEmpty(vFunInput.getSetupGrafico())) {
                vFun.setSetupGrafico(vFunInput.getSetupGrafico());
            }

            UIDialogSetupEngine vEngine = new UIDialogSetupEngine(MainGuiFrame.getFramePrincipale(), MainGuiFrame.getFramePrincipale(), vFun);

            iResponse = vEngine.getResult();

            isDialog = true;

            return;
        } else {
            if (getXMLDocument() == null) {
                // Without a passed document the questionnaire is fetched for this call with the
                // server session id; it may still be null, which the check inside the try reports.
                this.setXMLDocument(UIG30Utility.getXmlQuestionario(vFunInput, MainGuiFrame.getServerSessionID()));

                // For T- calls the object 2 code encodes a new element. Example: "*NEW;ABKEY1  "
                // gives subsector "AB" (characters 5–6, trimmed) and key "KEY1" (the rest,
                // right-trimmed). A code too short for substring(5, 7), such as "*NEW;A", falls to
                // the catch and both become empty, as they do for ";" and an empty code. Any other
                // code leaves both null.
                if ("T-".equals(vFunInput.getParametroOggetto1())) {
                    vCodiceOggetto2 = vFunInput.getCodiceOggetto2();

                    String vSubsettoreNuovoElemento = null;
                    if (StringUtility.startsWith(vCodiceOggetto2, "*NEW;")) {
                        try {
                            vSubsettoreNuovoElemento = vCodiceOggetto2.substring(5, 7).trim();
                            vKeyForFree = StringUtility.rightTrim(vCodiceOggetto2.substring(7));
                        } catch (Exception exc) {
                            vSubsettoreNuovoElemento = "";
                            vKeyForFree = "";
                        }
                    } else {
                        if (";".equals(vCodiceOggetto2)) {
                            vSubsettoreNuovoElemento = "";
                            vKeyForFree = "";
                        } else {
                            if (StringUtility.isEmptyString(vCodiceOggetto2)) {
                                vSubsettoreNuovoElemento = "";
                                vKeyForFree = "";
                            }
                        }
                    }

                    // Only a parsed new-element code replaces the object 2 code, in both the local
                    // call and the field, so later steps and the header see the free key instead
                    // of the *NEW; form.
                    if (vKeyForFree != null) {
                        vFunInput.setCodiceOggetto2(vKeyForFree);
                        iFunInputStructure.setCodiceOggetto2(vKeyForFree);
                    }

                    // The new element code is everything after the first "K1." in the parameter,
                    // e.g. "XX K1.ABC" gives "ABC". The copy source rebuilds the object 2
                    // parameter from its first three characters plus the subsector. Thus "T01"
                    // with "AB" gives "T01AB", "T01" with an empty subsector stays "T01", and
                    // "T01XY" with "AB" gives "T01AB".
                    String vNewCode = iFunInputStructure.getParametro();
                    if ((vNewCode != null) && (vNewCode.indexOf("K1.") >= 0)) {

                        vNewCode = vNewCode.substring(vNewCode.indexOf("K1.") + 3);

                        vElementoNuovo = new Oggetto(iFunInputStructure.getTipoOggetto2(), iFunInputStructure.getParametroOggetto2(), vNewCode, "");

                        String vParamOgg2 = iFunInputStructure.getParametroOggetto2().trim();

                        if (vParamOgg2.length() == 3) {
                            if (StringUtility.isNotEmpty(vSubsettoreNuovoElemento)) {
                                vParamOgg2 = vParamOgg2 + vSubsettoreNuovoElemento;
                            }
                        } else {
                            vParamOgg2 = vParamOgg2.substring(0, 3) + vSubsettoreNuovoElemento;
                        }
                        vElementoDaCopiare = new Oggetto(iFunInputStructure.getTipoOggetto2(), vParamOgg2, vKeyForFree, "");
                    }
                }
            }
        }
        if (MainApplication.DEBUG) {
            XmlUtility.out("UIG30Module -costruttore- XmlLetto=\n" + (this.getXMLDocument() != null ? this.getXMLDocument().asXML() : " --- NULLO ---"));
        }

        if (vDeleteCfg) {
            return;
        }

        Exception vExc = null;

        try {
            // A missing questionnaire becomes a UIG30Exception. With no runtime or panel built,
            // the handling after the try then shows the MSG.0071 message with the call text.
            if (getXMLDocument() == null) {
                throw new UIG30Exception(LangManager.getMessage("LAB.0196"), LangManager.getMessage("MSG.0002"));
            }

            Element vSetup = (Element) getXMLDocument().selectSingleNode("/*/Setup/Program/G30/Setup");

            // With no G30 Setup in the questionnaire, T- calls get an empty Setup, so there is no
            // DLGVIS and the embedded form follows. Other calls fetch the user's stored setup,
            // which also fills iContesto.
            if (vSetup == null) {
                if ("T-".equalsIgnoreCase(iFunInputStructure.getParametroOggetto1())) {
                    vSetup = UIXmlUtilities.buildElementFromString("<Setup/>");
                } else {
                    vSetup = getSetupFromAS400();
                }


            }

            // Each debug dump sits in its own try so a failing dump cannot stop the build.
            if (UIG30Utility.isDebugMode()) {
                try {
                    String vText = "UIG30Module: codice CF entrante: " +
                            (getFunInputStructure() != null ? getFunInputStructure().getCodiceOggetto5() : "NULL");
                    XmlUtility.out(vText);
                } catch (Exception ex) {
                }

                try {
                    String vText = "UIG30Module:xml Key=" +
                            (getXMLDocument().selectSingleNode("//Key") != null ?
                                     getXMLDocument().selectSingleNode("//Key").asXML() : "NULL");
                    XmlUtility.out(vText);
                } catch (Exception ex) {
                }

                try {
                    String vValue = "UIG30Module:xml Button=" +
                            (getXMLDocument().selectSingleNode("//Button") != null ?
                                     getXMLDocument().selectSingleNode("//Button").asXML() : "NULL");
                    XmlUtility.out(vValue);
                } catch (Exception ex) {
                }

                try {
                    String vText = "UIG30Module:xml Setup=" +
                            (getXMLDocument().selectSingleNode("//Setup") != null ?
                                     getXMLDocument().selectSingleNode("//Setup").asXML() : "NULL");
                    XmlUtility.out(vText);
                } catch (Exception ex) {
                }
            }

            boolean vStartG30Dialog = false;

            if (vSetup != null) {
                // Only DLGVIS=YES, compared ignoring case, sends the call to a dialog; a missing
                // attribute or setup keeps the embedded form.
                vStartG30Dialog = "YES".equalsIgnoreCase(vSetup.attributeValue("DLGVIS"));
            }

            if (vStartG30Dialog) {
                // In dialog mode a runtime is built only to run the verification. MSG mode, or
                // outcome 0, returns the verification answer, with response type 0 set first; any
                // other outcome falls through to open the dialog. A CfWebRuntimeException is
                // logged and ends the build, giving a waiting caller "*NONE".
                if (vVerCfg) {
                    try {
                        iRuntime = new UILoocUpRuntime(getFunInputStructure(), getXMLDocument(), this, iMainFrame, false, vCodiceOggetto2, vVerCfgMode);

                        iRuntime.init();

                        VerificaConfigurazione vEsito = null;

                        vEsito = iRuntime.verCfg(vVerCfgMode);

                        if (VER_MODE_MSG.equals(vVerCfgMode) || (vEsito.getEsito() == 0)) {
                            isDialog = true;

                            iRuntime.setXmlRespType(0);
                            iResponse = iRuntime.getResponseAndMessage(vEsito);
                            if (StringUtility.isNotEmpty(iFunInputStructure.getWaitParameter()) && (iResponse == null)) {
                                iResponse = "*NONE";
                            }
                            return;
                        }
                    } catch (CfWebRuntimeException e) {
            			LogManager.error(LogManager.LOGGER.G30, e);

                        if (StringUtility.isNotEmpty(iFunInputStructure.getWaitParameter()) && (iResponse == null)) {
                            iResponse = "*NONE";
                        }
                        return;
                    }
                }

                // Set before the sub-branches so every return below leaves the module in dialog
                // mode.
                isDialog = true;


                String vFormatoRispostaJ5 = null;

                if (vSetup != null) {
                    vFormatoRispostaJ5 = vSetup.attributeValue("FORJ5");
                }

                // A FORJ5 setup value is used only when that object exists for the client session.
                // The call then goes to the setup engine with method GES.EDT, or VER.CFG when
                // verifying. Its result, with null turned into "", is wrapped by
                // buildResponseCDATA.
                if (StringUtility.isNotEmpty(vFormatoRispostaJ5) &&
                    TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), "V2", "FORJ5", vFormatoRispostaJ5)) {
                    String vConfigurazione = vFunInput.getInput();

                    String vMetodo = "GES.EDT";

                    if (vVerCfg) {
                        vMetodo = "VER.CFG";
                    }

                    String vFuns = "F(INT;JA_00_01;" + vMetodo + ") 1(J5;;) P((" + vFunInput.getParametro() + ")" +
                            ((StringUtility.isNotEmpty(vFunInput.getWaitParameter())) ? " W(" + vFunInput.getWaitParameter() + ")" : "") +
                            ((StringUtility.isNotEmpty(vConfigurazione)) ? " INPUT(" + vConfigurazione + ")" : "");

                    UIFunInputStructure vFun = new UIFunInputStructure();

                    vFun.setCompServFunMetodo("INT", "JA_00_01", vMetodo);

                    vFun.setTipoOggetto1("J5");
                    vFun.setParametro(vFunInput.getParametro());

                    if (StringUtility.isNotEmpty(vFunInput.getWaitParameter())) {
                        vFun.setWaitParameter(vFunInput.getWaitParameter());
                    }

                    if (StringUtility.isNotEmpty(vConfigurazione)) {
                        vFun.setInput(vConfigurazione);
                    }

                    if (StringUtility.isNotEmpty(vFunInput.getSetupGrafico())) {
                        vFun.setSetupGrafico(vFunInput.getSetupGrafico());
                    }

                    UIDialogSetupEngine vEngine = new UIDialogSetupEngine(getMainFrame(), vFun);

                    iResponse = vEngine.getResult();

                    if (iResponse == null) {
                        iResponse = "";
                    }

                    iResponse = UIG30Utility.buildResponseCDATA(iResponse);


                    isDialog = true;

                    return;
                } else {
                    // S- calls carry the form and an optional section in the object 1 code, split
                    // at the first '/'. Example: "MYFORM/SEC1" gives form MYFORM and parameter
                    // "XMLRS(8) SECLS(SEC1)", while "MYFORM" gives parameter "XMLRS(8)". A leading
                    // '/' gives vPos 0, so the whole code is taken as the form.
                    if ("S-".equals(this.getFunInputStructure().getParametroOggetto1())) {
                        String vParametroDlg = "XMLRS(8)";
                        String vFormCode = null;
                        String vSectionCode = null;
                        int vPos = this.getFunInputStructure().getCodiceOggetto1().indexOf('/');

                        if (vPos > 0) {
                            vFormCode = this.getFunInputStructure().getCodiceOggetto1().substring(0, vPos);
                            vSectionCode = this.getFunInputStructure().getCodiceOggetto1().substring(vPos + 1);

                            vParametroDlg = vParametroDlg + " SECLS(" + vSectionCode + ")";
                        } else {
                            vFormCode = this.getFunInputStructure().getCodiceOggetto1();
                        }

                        String vMetodo = "GES.EDT";

                        Oggetto vFormDaFiltrare = null;

                        String[] vListaSezioni = null;

                        if (vSectionCode != null) {
                            vFormDaFiltrare = new Oggetto("RE", "L-", vFormCode, "");

                            vListaSezioni = new String[1];
                            vListaSezioni[0] = vSectionCode;
                        } else {
                            vFormDaFiltrare = new Oggetto("RE", "L-", vFormCode, "");
                        }

                        UIFunInputStructure vFun = new UIFunInputStructure();

                        vFun.setCompServFunMetodo("INT", "JA_00_01", "GES.EDT");
                        vFun.setOggetto(1, this.getFunInputStructure().getOggetto(1));
                        vFun.setOggetto(5, this.getFunInputStructure().getOggetto(5));
                        vFun.setOggetto(6, vFormDaFiltrare);
                        vFun.setParametro(vParametroDlg);

                        if (StringUtility.isNotEmpty(vFunInput.getSetupGrafico())) {
                            vFun.setSetupGrafico(vFunInput.getSetupGrafico());

                        }

                        UIDialogSetupEngine vSetupEngine = new UIDialogSetupEngine(getMainFrame(), getMainFrame(), vFun);

                        String vG30Resp = vSetupEngine.getResult();

                        // The answer starts as "*NONE" and is replaced only when the engine exits
                        // with mode 1 and its document either is not an empty configuration or has
                        // an EsitoG30 with Stato='OK'. saveCfg then receives whichever value
                        // iResponse holds, "*NONE" included.
                        iResponse = "*NONE";
                        if (vSetupEngine.getExitMode() == 1) {
                            Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vG30Resp);
                            Element vEsitoG30 = (Element) vDoc.selectSingleNode("/*/EsitoG30[@Stato='OK']");

                            if (!UIG30Utility.isEmptyCfg(vDoc) || vEsitoG30 != null) {
                                iResponse = vG30Resp;
                            }
                        }


                        vSetupEngine.saveCfg(iResponse, getFunInputStructure().getOggetto(1), getFunInputStructure().getOggetto(5), "", null, null);
                        isDialog = true;

                        return;
                    }
                }

                String vMetodo = this.getFunInputStructure().getMetodo();

                // Response type: GRA_EMU as the object 1 code gives 5 and T- gives 1. Otherwise
                // the XMLRS setup attribute, or failing that the XMLRS call parameter, is decoded;
                // with neither it stays -1.
                String vXmlResponseTypeStr = vSetup.attributeValue("XMLRS");
                if (vXmlResponseTypeStr == null) {
                    vXmlResponseTypeStr = getFunInputStructure().getParamValue("XMLRS");
                }

                int vXmlResponseType = -1;

                if ("GRA_EMU".equalsIgnoreCase(this.getFunInputStructure().getCodiceOggetto1())) {
                    vXmlResponseType = 5;
                } else {
                    if ("T-".equalsIgnoreCase(this.getFunInputStructure().getParametroOggetto1())) {
                        vXmlResponseType = 1;
                    } else {
                        if (vXmlResponseTypeStr != null) {
                            vXmlResponseType = XmlResponseType.decodeXmlRespType(vXmlResponseTypeStr);
                        }
                    }
                }

                // ReqDesc=Yes is added to the setup element in place unless SavAut=Yes,
                // AZIF6=SAVENOCONFIRM or an existing ReqDesc value is present; an existing value
                // is never overwritten.
                if (!"Yes".equalsIgnoreCase(vSetup.attributeValue("SavAut")) &&
                    !"SAVENOCONFIRM".equalsIgnoreCase(vSetup.attributeValue("AZIF6")) &&
                    StringUtility.isEmpty(vSetup.attributeValue("ReqDesc"))) {
                    vSetup.addAttribute("ReqDesc", "Yes");
                }

                Document vXmlResponses = null;

                // Existing answers are moved out of the questionnaire into a separate <Base/>
                // document for the dialog. The Risposte element holding DATI is tried first, then
                // the one holding Risposta, then SecList itself. The first match is detached, so
                // the questionnaire passed on no longer contains it; with no match vXmlResponses
                // stays null.
                Element vRisElem = (Element) this.getXMLDocument().getRootElement().selectSingleNode("Risposte/DATI");

                if (vRisElem != null) {
                    vXmlResponses = UIXmlUtilities.buildDocumentFromXmlString("<Base/>");
                    vXmlResponses.getRootElement().add(vRisElem.getParent().detach());
                } else {
                    vRisElem = (Element) this.getXMLDocument().getRootElement().selectSingleNode("Risposte/Risposta");

                    if (vRisElem != null) {
                        vXmlResponses = UIXmlUtilities.buildDocumentFromXmlString("<Base/>");
                        vXmlResponses.getRootElement().add(vRisElem.getParent().detach());
                    } else {
                        vRisElem = (Element) this.getXMLDocument().getRootElement().selectSingleNode("SecList");

                        if (vRisElem != null) {
                            vXmlResponses = UIXmlUtilities.buildDocumentFromXmlString("<Base/>");
                            vXmlResponses.getRootElement().add(vRisElem.detach());
                        }
                    }
                }

                if (vXmlResponses != null && UIG30Utility.isDebugMode()) {
                    XmlUtility.out("G30 Module - creata configurazione: " + vXmlResponses.asXML());
                }

                // With exactly two Buttons groups the first is removed and the second remains; one
                // group, or more than two, are left as they are.
                List<Element> vBtnList = getXMLDocument().getRootElement().elements("Buttons");
                if (vBtnList.size() == 2) {
                    Element vBtn1 = vBtnList.get(0);

                    vBtn1.detach();
                }

                // Two Key groups are merged into one. If the second carries a CF key with a code,
                // that key is kept by simply dropping the first group and leaving the second in
                // place. Otherwise the codes and lock levels of the second are copied onto the
                // first, both are removed, and a clone of the merged key is appended.
                List<Element> vKeyList = getXMLDocument().getRootElement().elements("Key");
                if (vKeyList.size() == 2) {
                    Element vGroupKey1 = vKeyList.get(0);
                    Element vGroupKey2 = vKeyList.get(1);

                    Element vK = vGroupKey2.element("K1");
                    if (vK != null && "CF".equals(vK.attributeValue("Tipo")) && StringUtility.isNotEmpty(vK.attributeValue("Codice"))) {
                        vGroupKey1.detach();
                    } else {
                        UISaveInfo vSaveInfo1 = new UISaveInfo(vGroupKey1);
                        UISaveInfo vSaveInfo2 = new UISaveInfo(vGroupKey2);

                        vSaveInfo1.setCodice1(vSaveInfo2.getCodice1());
                        vSaveInfo1.setCodice2(vSaveInfo2.getCodice2());
                        vSaveInfo1.setCodice3(vSaveInfo2.getCodice3());

                        vSaveInfo1.setLockLevelKey("K1", vSaveInfo2.getLockLevel1());
                        vSaveInfo1.setLockLevelKey("K2", vSaveInfo2.getLockLevel2());
                        vSaveInfo1.setLockLevelKey("K3", vSaveInfo2.getLockLevel3());

                        vGroupKey1.detach();
                        vGroupKey2.detach();

                        getXMLDocument().getRootElement().add((Element) vSaveInfo1.getKeyElement().clone());
                    }
                }

                // Size comes from DLGWDT and DLGHGT. getInteger returns -1 when either is missing
                // or not a plain integer, and a dimension is built only when both are positive;
                // otherwise null is passed.
                int vWidth = getInteger(vSetup, "DLGWDT", -1);
                int vHeight = getInteger(vSetup, "DLGHGT", -1);

                Dimension vDim = null;

                if (vWidth > 0 && vHeight > 0) {
                    vDim = new Dimension(vWidth, vHeight);
                }

                String vMngBtn = getFunInputStructure().getParamValue("MNGBTN");
                int vDialogType = 0;

                // Dialog type: ACT.VIS, 05 or 04 give 1000, raised to 11000 when MNGBTN is missing
                // or "1". Other methods give 10000 in that case and 0 otherwise. Example: ACT.EDT
                // with MNGBTN(0) gives 0.
                if ("ACT.VIS".equals(vMetodo) || "05".equals(vMetodo) || "04".equals(vMetodo)) {
                    vDialogType = 1000;

                    if (vMngBtn == null || "1".equals(vMngBtn)) {
                        vDialogType = 11000;
                    }
                } else {
                    if (vMngBtn == null || "1".equals(vMngBtn)) {
                        vDialogType = 10000;
                    }
                }


                // Object 5 identifies the configuration; whether its code is empty decides which
                // lock release runs after a confirmed dialog.
                Oggetto vCfg = new Oggetto(this.getFunInputStructure().getTipoOggetto5(),
                                           this.getFunInputStructure().getParametroOggetto5(),
                                           this.getFunInputStructure().getCodiceOggetto5(), "");


                String vResult = null;
                UIDialogSetupEngine vSetupEngine = null;

                // The dialog gets a null frame and a null setup engine; its exit mode and result
                // are read straight after construction.
                UIG30Dialog vDlg = new UIG30Dialog((Frame) null, this.getXMLDocument(), vXmlResponses, vDialogType, vXmlResponseType, vDim, vSetupEngine);

                vDlg.setFunInput(this.getFunInputStructure());

                int vExitMode = vDlg.getExitMode();

                // Exit mode 1 takes the result, with null becoming "", and releases the lock
                // through the dialog's runtime. freeCfgLock runs when object 5 has no code,
                // freeCfgLockAfterNewTableElement with that object otherwise. Any other exit mode
                // leaves vResult null and the lock untouched here.
                if (vExitMode == 1) {
                    vResult = vDlg.getResult();
                    if (vResult == null) {
                        vResult = "";
                    }

                    if (StringUtility.isEmpty(vCfg.getCodice())) {
                        vDlg.iRuntime.freeCfgLock();
                    } else {
                        vDlg.iRuntime.freeCfgLockAfterNewTableElement(vCfg);
                    }
                }

                if (UIG30Utility.isDebugMode() && vResult != null) {
                    if ("ACT.NEW".equals(vMetodo) || "01".equals(vMetodo)) {
                        XmlUtility.out(vMetodo + ": restiuito = " + vResult);
                    } else {
                        if ("ACT.EDT".equals(vMetodo) || "02".equals(vMetodo)) {
                            XmlUtility.out(vMetodo + ": restiuito = " + vResult);
                        } else {
                            if ("ACT.CPY".equals(vMetodo) || "03".equals(vMetodo)) {
                                XmlUtility.out(vMetodo + ": restiuito = " + vResult);
                            } else {
                                if ("ACT.DEL".equals(vMetodo) || "04".equals(vMetodo)) {
                                    XmlUtility.out(vMetodo + ": restiuito = " + vResult);
                                } else {
                                    XmlUtility.out(vMetodo + ": restiuito = " + vResult);
                                }
                            }
                        }
                    }
                }

                // A cancelled dialog answers "*NONE" to a caller that passed a wait parameter.
                iResponse = vResult;
                if (StringUtility.isNotEmpty(iFunInputStructure.getWaitParameter()) && (iResponse == null)) {
                    iResponse = "*NONE";
                }


                return;
            } else {
                // Embedded path: the runtime gets this module, the main frame, the parsed object 2
                // code and the verification mode, and its init returns the form panel.
                iRuntime = new UILoocUpRuntime(this.getFunInputStructure(), this.getXMLDocument(), this, iMainFrame, false, vCodiceOggetto2,
                                               vVerCfgMode);

                this.iRuntime.applySetup(vXMLSetup);
                boolean newMode = false;


                ArrayList vWarningList = null;
                if (newMode) {
                    vWarningList = iRuntime.init_NEW();
                }



                if (newMode)
                    iFormPanel = buildFormPanel(vWarningList);
                else {
                    iFormPanel = (UIAbstractFormPanel) iRuntime.init();
                }


                // Verification in embedded mode: MSG mode or outcome 0 returns the answer, frees
                // the lock and returns before the panel is added, so doAfterShowInitialization
                // closes the module through isDialog. Any other outcome keeps the form open.
                if (vVerCfg) {
                    VerificaConfigurazione vEsito = iRuntime.verCfg(vVerCfgMode);

                    if (VER_MODE_MSG.equals(vVerCfgMode) || (vEsito.getEsito() == 0)) {
                        isDialog = true;

                        iResponse = iRuntime.getResponseAndMessage(vEsito);
                        if (StringUtility.isNotEmpty(iFunInputStructure.getWaitParameter()) && (iResponse == null)) {
                            iResponse = "*NONE";
                        }

                        iRuntime.freeCfgLock();

                        return;
                    }
                }

                if (G30TestUtility.isDebugMode()) {
                    iRuntime.printResponses();
                }
                // The layout is set before the panel is added; a failure is only logged and the
                // panel is added anyway.
                try {
                    jbInit();
                } catch (Exception e) {
                    LogManager.error(LogManager.LOGGER.G30, e);
                }

                this.add(iFormPanel);

                // Duplicate question codes are reported before the user works on the form. A
                // message over 100 characters is replaced by MSG.0409 and kept whole as the long
                // detail, while a shorter one is shown as is. Both end with MSG.0330, and the
                // answer *ANNULLA frees the lock and closes the module.
                String vErrorMessage = iRuntime.getErrorMsgDuplicateQstCode();
                String vErrorMessageLong = "";

                if (vErrorMessage != null) {
                    if (vErrorMessage.length() > 100) {
                        vErrorMessageLong = vErrorMessage;
                        vErrorMessage = LangManager.getMessage("MSG.0409") + "\n" + LangManager.getMessage("MSG.0330");
                    } else {
                        vErrorMessage = vErrorMessage + "\n" +
                                        LangManager.getMessage("MSG.0330");
                    }


                    Element vMessaggioEl = null;
                    LoocupMessage vMessageObj = new LoocupMessage(this, vErrorMessage, vErrorMessageLong, 65, "CONF");

                    vMessaggioEl = vMessageObj.getMessageAsXml();

                    UIMessageShower vShower = new UIMessageShower(null);

                    String vAnswer = vShower.displaySingleMessage(vMessaggioEl);

                    if ("*ANNULLA".equals(vAnswer)) {
                        iRuntime.freeCfgLock();

                        this.undo();

                        return;
                    }
                }
            }
        } catch (UIG30Exception exc) {
			// Every exception ends up in vExc; only UIG30Exception is logged here, and the others
			// are reported by the handling below.
			LogManager.error(LogManager.LOGGER.G30, exc);

            vExc = exc;
        } catch (NullPointerException exc) {
            vExc = exc;
        } catch (Exception exc) {
            vExc = exc;
        }

        // With a runtime and panel in place, the error is added to the runtime's messages, the
        // form stays usable and custom button failures are ignored. Without them nothing can be
        // shown, so the error is logged and an information message with the call text appears.
        // Dialog paths returned earlier and never get here.
        if (iRuntime != null && iFormPanel != null) {
            if (vExc != null) {
                iRuntime.addErrorMessage(vExc);
            }


            try {
                setCustomButtons();
            } catch (Exception e) {
            }
        } else {
            LogManager.error(LogManager.LOGGER.G30, vExc);

            LoocupMessage vMessageObj = new LoocupMessage(this, LangManager.getMessage("MSG.0071") + " " + this.getFunInputStructure().toString(),
                                                          "", 90, "INFO");
            UIMessageShower vShower = new UIMessageShower(this.getMainFrame());

            vShower.displaySingleMessage(vMessageObj.getMessageAsXml());
        }

        // A table element opened with a free key keeps a lock on that key. It is released here
        // when both Save and Save As are enabled, using the object 2 type and parameter with the
        // free key as code.
        if (iRuntime != null && iRuntime.isTableManagement()) {
            if (vKeyForFree != null) {
                if (iRuntime.isBtnSaveAsEnabled() && iRuntime.isBtnSaveEnabled()) {
                    iRuntime.freeCfgLockAfterNewTableElement(new Oggetto(vFunInput.getTipoOggetto2(), vFunInput.getParametroOggetto2(), vKeyForFree, ""));
                }
            }
        }

        Chronograph.printPartialTime("fine costruzione G30");
    }

    public void undo() {
        this.undo(false);
    }

    /**
     * iResponse is given to the GUI event before super.undo so the caller receives it. cleanObject
     * runs last, after which iRuntime and iFormPanel are null and most handlers return early.
     */
    public void undo(boolean aRefreshRequested) {
        getGuiEvent().setOriginatedResult(iResponse);

        super.undo(aRefreshRequested);

        cleanObject();
    }

    /**
     * Releases what the module holds: the runtime's history and objects are freed before the
     * reference is dropped, the other fields are nulled, and a garbage collection is requested.
     */
    private void cleanObject() {

        borderLayout1 = null;
        iBtnCtrlSinistra = null;
        iContesto = null;
        iFormPanel = null;
        iFunInputAsString = null;
        if (iRuntime != null) {
            iRuntime.clearHistory();
            iRuntime.freeAllObject();
            iRuntime = null;
        }
        System.gc();
    }

    /**
     * Builds iContesto from the object 1 parameter plus code, trimmed and cut to 15 characters:
     * "XY" with "ABCDEFGHIJKLMNOPQ" gives "XYABCDEFGHIJKLM". That context and the current user key
     * an ACT.GET request for form GRA_G30. The answer is converted with format 8 and its first
     * Setup element is returned, or null when no document comes back.
     */
    private Element getSetupFromAS400() {

        Element vSetup = null;

        iContesto = iFunInputStructure.getParametroOggetto1() + iFunInputStructure.getCodiceOggetto1();
        if (iContesto != null) {
            iContesto = iContesto.trim();
            if (iContesto.length() > 15) {
                iContesto = iContesto.substring(0, 15);
            }
        }

        String vFun = "F(INT;JA_00_01;ACT.GET) 1(RE;L-;GRA_G30)2(**;;" + iContesto + ") 3(OJ;*USRPRF;" + MainGuiFrame.getUser() + ") 4(**;;**) P(RIS(1) XMLRS(8))";

        UIFunctionDecoder vFunDec = new UIFunctionDecoder(vFun);

        UIFunInputStructure vFunSetupInput = vFunDec.getFunInput();

        Document vXMLSetup = UIXmlUtilities.buildDocumentFromXmlString(UIDialogSetupEngine.execAction(iMainFrame, vFunSetupInput));

        if (vXMLSetup != null) {
            vXMLSetup = UIDialogSetupEngine.convertiFormatoRisposte(vXMLSetup, 8);

            vSetup = (Element) vXMLSetup.selectSingleNode("//Setup");
        }

        return vSetup;

    }

    /**
     * Reads an integer attribute. Any failure, including a null element, a missing attribute or
     * text like "60%", returns aDefault. Example: "600" gives 600.
     */
    public static int getInteger(Element aSetup, String aQstCode, int aDefault) {
        int vResult = aDefault;

        try {
            String vValue = aSetup.attributeValue(aQstCode);

            vResult = Integer.parseInt(vValue);
        } catch (Exception e) {
        }

        return vResult;
    }

    /**
     * Empty while no form panel exists (dialog paths, failed build, after undo).
     */
    public String getTitolo1() {
        if (iFormPanel == null) {
            return "";
        }
        return iFormPanel.getTitolo1();
    }

    public String getTitolo2() {
        if (iFormPanel == null) {
            return "";
        }
        return iFormPanel.getTitolo2();
    }

    public boolean isMenuModule() {
        return true;
    }

    public String getModuleCode() {
        return "G30_MODULE";
    }

    private void jbInit() throws Exception {

        this.setLayout(borderLayout1);
    }

    /**
     * Key-to-enabled map for the fixed buttons. Labelled keys are enabled and keys with empty
     * labels disabled. F15 is enabled only when the runtime is in table management, and is off
     * when no runtime exists yet. F4, F17, F21 and F23 have no entry.
     */
    public Hashtable<FunctionKeyObject, Boolean> getAddedFixFunctionActivationHash() {

        Hashtable<FunctionKeyObject, Boolean> vFixedFunctionMap = new Hashtable<FunctionKeyObject, Boolean>();
        vFixedFunctionMap.put(new FunctionKeyObject(F01_KEY, LangManager.getMessage("LAB.0177")), true);
        vFixedFunctionMap.put(new FunctionKeyObject(F02_KEY, LangManager.getMessage("LAB.0173")), true);
        vFixedFunctionMap.put(new FunctionKeyObject(F03_KEY, LangManager.getMessage("LAB.0010")), true);
        vFixedFunctionMap.put(new FunctionKeyObject(F05_KEY, LangManager.getMessage("LAB.0011")), true);
        vFixedFunctionMap.put(new FunctionKeyObject(F06_KEY, LangManager.getMessage("LAB.0012")), true);
        vFixedFunctionMap.put(new FunctionKeyObject(F07_KEY, LangManager.getMessage("LAB.0013")), true);
        vFixedFunctionMap.put(new FunctionKeyObject(F08_KEY, ""), new Boolean(false));
        vFixedFunctionMap.put(new FunctionKeyObject(F09_KEY, ""), new Boolean(false));
        vFixedFunctionMap.put(new FunctionKeyObject(F10_KEY, ""), new Boolean(false));
        vFixedFunctionMap.put(new FunctionKeyObject(F11_KEY, ""), new Boolean(false));
        vFixedFunctionMap.put(new FunctionKeyObject(F12_KEY, LangManager.getMessage("LAB.0015")), true);
        vFixedFunctionMap.put(new FunctionKeyObject(F13_KEY, LangManager.getMessage("LAB.0171")), true);
        vFixedFunctionMap.put(new FunctionKeyObject(F14_KEY, ""), new Boolean(false));

        boolean vF15Enabled = false;

        if (iRuntime != null) {
            vF15Enabled = iRuntime.isTableManagement();
        }

        vFixedFunctionMap.put(new FunctionKeyObject(F15_KEY, LangManager.getMessage("LAB.0293")), new Boolean(vF15Enabled));
        vFixedFunctionMap.put(new FunctionKeyObject(F16_KEY, LangManager.getMessage("LAB.0191")), true);
        vFixedFunctionMap.put(new FunctionKeyObject(F18_KEY, ""), new Boolean(false));
        vFixedFunctionMap.put(new FunctionKeyObject(F19_KEY, ""), new Boolean(false));
        vFixedFunctionMap.put(new FunctionKeyObject(F20_KEY, LangManager.getMessage("LAB.0019")), true);
        vFixedFunctionMap.put(new FunctionKeyObject(F22_KEY, ""), new Boolean(false));
        vFixedFunctionMap.put(new FunctionKeyObject(F24_KEY, ""), new Boolean(false));

        vFixedFunctionMap.put(new FunctionKeyObject(ENTER_KEY, LangManager.getMessage("LAB.0018")),true);
        vFixedFunctionMap.put(new FunctionKeyObject(CTRL_KEY, ""), new Boolean(false));

        return vFixedFunctionMap;
    }

    /**
     * F2 passes method "GES" to the panel when Save or Save As is enabled, otherwise an empty
     * method.
     */
    public void functionF2Performed() {

        if (iRuntime == null || isWaitingPgmResponse() || isFunctionDisabled("F2"))
            return;
        String vMetodo = "";

        if (iRuntime.isBtnSaveAsEnabled() || iRuntime.isBtnSaveEnabled())
            vMetodo = "GES";

        if (iFormPanel == null)
            return;
        iFormPanel.functionF2Performed(vMetodo);
    }

    /**
     * F3 closes directly when there is no panel or F3 is disabled; otherwise it runs the panel's
     * F12 exit handling without checking its return here.
     */
    public void functionF3Performed() {
        if (isWaitingPgmResponse())
            return;

        if (iFormPanel == null || isFunctionDisabled("F3")) {
            undo(false);
        } else {
            iFormPanel.functionF12Performed();
        }
    }

    public void functionF4Performed() {
        if (isWaitingPgmResponse() || isFunctionDisabled("F4"))
            return;

        super.functionF4Performed();
    }

    /**
     * F5 reloads the form. With unsaved changes the user is asked; answer 0, or no question at
     * all, releases the lock when the form is editable or Save or Delete is enabled. Any other
     * answer keeps the lock, but the module is still closed and the same call is requested again.
     */
    public void functionF5Performed() {

        if (iFormPanel == null || isWaitingPgmResponse() || isFunctionDisabled("F5"))
            return;
        int vResult = 0;

        if (!iRuntime.isCfgSaved())
            vResult = UIMessageShower.displayYesNoMessage(this, LangManager.getMessage("MSG.0052"), getMainFrame());
        if (vResult == 0) {
            if (iRuntime.isEditable()) {
                iRuntime.freeCfgLock();
            }else if (iRuntime.isBtnDeleteEnabled() || iRuntime.isBtnSaveEnabled()){
            	iRuntime.freeCfgLock();
            }
        }
        // undo clears iFunInputAsString (cleanObject): the call string is kept before it
        String vFunInput = iFunInputAsString;
        undo(false);

        iMainFrame.guiActionRequested(vFunInput);

    }


    /**
     * In table management with only Save As enabled, F7 behaves as Enter. Otherwise a Save As
     * result of 10 stores the XML result and closes, and 2 refreshes the form. Any other result
     * leaves the form open and, when nothing is left unsaved, copies the saved key objects 1–3
     * into header objects 2–4 and re-evaluates the fixed buttons.
     */
    public void functionF7Performed() {

        if (iFormPanel == null || isWaitingPgmResponse() || isFunctionDisabled("F7"))
            return;

        if (iRuntime.isTableManagement() && iRuntime.isBtnSaveAsEnabled() && !iRuntime.isBtnSaveEnabled()) {
            functionENTERPerformed();

            return;
        }

        G30EditResult vResult = iFormPanel.functionSaveAsPerformed();

        int vAction = vResult.getRequiredAction();

        if (vAction == 10) {
            setXMLResult(vResult.getXMLResult());

            if (iRuntime.isCfgModified()) {


                if (DEBUG_UNDO)
                    XmlUtility.out("functionF6Performed --> undo configurazione non salvata");
                undo(false);

            } else {


                if (DEBUG_UNDO)
                    XmlUtility.out("functionF6Performed --> undo configurazione salvata");
                undo(false);
            }
            return;
        }

        if (iFormPanel.iMessageAfterControl != null) {
            UIG30Utility.showMessage(this, iFormPanel.iMessageAfterControl, iFormPanel.iTitleAfterControl, JOptionPane.ERROR_MESSAGE);
            iFormPanel.clearErrorMessage();
        }

        if (vAction == 2) {
            iFormPanel.refresh(0);
        } else {
            if (!iRuntime.isCfgModified()) {
                if (iRuntime.getSaveInfoCurrCfg().getKeyObject1() != null)
                    getHeaderPanel().setObject2(iRuntime.getSaveInfoCurrCfg().getKeyObject1());
                if (iRuntime.getSaveInfoCurrCfg().getKeyObject2() != null)
                    getHeaderPanel().setObject3(iRuntime.getSaveInfoCurrCfg().getKeyObject2());
                if (iRuntime.getSaveInfoCurrCfg().getKeyObject3() != null)
                    getHeaderPanel().setObject4(iRuntime.getSaveInfoCurrCfg().getKeyObject3());

                setFixedButtonStatus();
            }
        }
    }

    /**
     * Only callers that wait for an answer get a result, and an empty XML becomes "*NONE". Without
     * a wait parameter iResponse is left unchanged.
     */
    private void setXMLResult(String xmlResult) {
        if (getFunInputStructure() != null && StringUtility.isNotEmpty(getFunInputStructure().getWaitParameter())) {
            if (StringUtility.isEmpty(xmlResult)) {
                iResponse = "*NONE";
            } else {
                iResponse = xmlResult;
            }
        }
    }


    /**
     * When no form exists or F6 is disabled, a waiting caller gets "*NONE" but the module stays
     * open; with a form, save runs only if Save is enabled.
     */
    public void functionF6Performed() {

        if (isWaitingPgmResponse())
            return;

        if ((iRuntime != null) && (iFormPanel != null) && !isFunctionDisabled("F6")) {

            if (iRuntime.isBtnSaveEnabled()) {
                save();
            }
        } else {

            if (StringUtility.isNotEmpty(getFunInputStructure().getWaitParameter())) {
                iResponse = "*NONE";
            }
        }
    }


    /**
     * In table management, result 10 closes the module, and a waiting caller gets "*NONE" in both
     * branches because it overrides the value setXMLResult stored. Other results show any control
     * error and refresh on 2. Outside table management only result 10 matters: the XML result is
     * kept and the module closes.
     */
    private void save() {
        G30EditResult vResult = iFormPanel.functionSavePerformed();

        int vAction = vResult.getRequiredAction();

        if (iRuntime.isTableManagement()) {
            if (vAction == 10) {

                setXMLResult(vResult.getXMLResult());
                if (iRuntime.isCfgModified()) {


                    if (DEBUG_UNDO)
                        XmlUtility.out("functionF6Performed --> undo configurazione non salvata");
                    if (StringUtility.isNotEmpty(getFunInputStructure().getWaitParameter())) {
                        iResponse = "*NONE";
                    }
                    undo(false);

                } else {


                    if (DEBUG_UNDO)
                        XmlUtility.out("functionF6Performed --> undo configurazione salvata");
                    if (StringUtility.isNotEmpty(getFunInputStructure().getWaitParameter())) {
                        iResponse = "*NONE";
                    }
                    undo(false);
                }
                return;
            }
            if (iFormPanel.iMessageAfterControl != null) {
                UIG30Utility.showMessage(this, iFormPanel.iMessageAfterControl, iFormPanel.iTitleAfterControl, JOptionPane.ERROR_MESSAGE);
                iFormPanel.clearErrorMessage();
            }

            if (vAction == 2) {
                iFormPanel.refresh(0);
            }
        } else {
            if (vAction == 10) {
                setXMLResult(vResult.getXMLResult());

                undo(false);
            }
        }
    }

    /**
     * The module closes only when the panel's delete returns 10.
     */
    public void functionF16Performed() {

        if (iFormPanel == null || isWaitingPgmResponse() || isFunctionDisabled("F16"))
            return;

        if (iFormPanel.functionDeletePerformed() == 10) {

            if (DEBUG_UNDO)
                XmlUtility.out("functionF16Performed --> undo configurazione eliminata");
            undo(false);
        }
    }

    /**
     * Blocked only while a program call is pending; F1 is not checked with isFunctionDisabled, and
     * the panel help is skipped when no panel exists.
     */
    public void functionF1Performed() {
        if (isWaitingPgmResponse())
            return;

        String vTelbetixVer = UIVariableManager.getVarValue("TELBETIX.VER");
        // Any TELBETIX.VER value other than V2R3 uses the shared help. V2R3, or no value at all, uses
        // the panel's own help.
        if (vTelbetixVer != null && !"V2R3".equalsIgnoreCase(vTelbetixVer)) {
            super.functionF1Performed();
        } else {
            if (iFormPanel != null) {
                iFormPanel.functionF1PerformedPreV3R1();
            }
        }
    }

    public void functionF10Performed() {

        if (isWaitingPgmResponse() || isFunctionDisabled("F10"))
            return;

        if (iFormPanel != null) {
            iFormPanel.functionF10Performed();
        }
    }

    /**
     * F12 closes only when the panel reports 10: the runtime's exit runs, a waiting caller gets
     * "*NONE", and the superclass closes. With no panel the superclass F12 runs directly.
     */
    public void functionF12Performed() {

        if (isWaitingPgmResponse() || isFunctionDisabled("F12"))
            return;

        if ((iFormPanel != null)) {
            if (iFormPanel.functionF12Performed() == 10) {
                if (DEBUG_UNDO)
                    XmlUtility.out("functionF12Performed --> undo ");

                iRuntime.exit();

                if (StringUtility.isNotEmpty(getFunInputStructure().getWaitParameter())) {
                    iResponse = "*NONE";
                }
                super.functionF12Performed();
            }
        } else {
            if (DEBUG_UNDO)
                XmlUtility.out("functionF12Performed --> undo ");

            super.functionF12Performed();
        }
    }

    public void functionF15Performed() {
        if (iFormPanel == null || isWaitingPgmResponse() || isFunctionDisabled("F15"))
            return;

        iFormPanel.functionF15Performed();

    }

    public void functionF17Performed_NEW() {
        if ((isWaitingPgmResponse()) || isFunctionDisabled("F17"))
            return;


        super.functionF17Performed();

    }

    public void functionF17Performed_TEST() {
        String vSetup = null;
        String[] vSezArr = new String[]{"S.FRM.REP"};

        vSetup = "<?xml version='1.0' encoding='" + MainApplication.ENCODING + "'?><Base Testo='Gestione Configurazioni - '><Service Titolo1='Gestione Configurazioni' Titolo2='' Funzione='F(G30;CFSER_02;REC.LET) 1(RE;U-;REP.SET) 2(;;) 5(CF;U-REP.SET;0000015F7E)' Servizio='CFSER_02'/><Header><Livello Caratteristiche='A01'/></Header><SecList><Sec Lev='0' Frm='EDT_SCH' Code='Layout'><Dom Code='Format'><Ris Code='A4'/></Dom><Dom Code='Orientation'><Ris Code='V'/></Dom><Dom Code='TMargin'><Ris Code='50'/></Dom><Dom Code='BMargin'><Ris Code='50'/></Dom><Dom Code='LMargin'><Ris Code='40'/></Dom><Dom Code='RMargin'><Ris Code='40'/></Dom><Dom Code='TitleNewPage'><Ris Code='No'/></Dom><Dom Code='ShowSetup'><Ris Code='Si'/></Dom></Sec></SecList><Key><K1 Tipo='' Parametro='' Codice='SVIU' Testo='' Obb=''/><K2 Tipo='' Parametro='' Codice='OM' Testo='' Obb=''/><K3 Tipo='' Parametro='' Codice='**' Testo='' Obb=''/><K4 Tipo='CF' Parametro='U-REP.SET' Codice='0000015F7E' Testo='' Obb=''/></Key><Buttons/></Base>";
        UIFunInputStructure vFun = SetupUtility.paramsToFun("GES.GES", "RIS(1)", new Oggetto("RE", "U-", "REP.SET", "Setup REP"), null, null, null, null, vSetup, new Oggetto("RE", "L-", "EDT_SCH", "Configuratore REP"), vSezArr);

        UIDialogSetupEngine vDlg = new UIDialogSetupEngine(iMainFrame, iMainFrame, vFun);

        XmlUtility.out(vDlg.getResult());
    }

    /**
     * F17 opens the graphic setup for this program. A copy of the call is turned into GES.GES on
     * form GRA_ plus the program, with iContesto as the object 2 code and the user as object 3.
     * applySetup runs unless the engine returns null or the EMPTY_XML reference itself.
     */
    public void functionF17Performed() {

        if (isWaitingPgmResponse())
            return;

        UIFunInputStructure vFunSetup = new UIFunInputStructure(iFunInputStructure);
        vFunSetup.setModoGrafico("NFI");
        vFunSetup.setProgramma("INT");
        vFunSetup.setFunzione("JA_00_01");
        vFunSetup.setMetodo("GES.GES");

        vFunSetup.setTipoOggetto1("RE");
        vFunSetup.setParametroOggetto1("L-");
        vFunSetup.setCodiceOggetto1("GRA_" + this.iFunInputStructure.getProgramma());
        vFunSetup.setTipoOggetto2("**");
        vFunSetup.setParametroOggetto2("");
        vFunSetup.setCodiceOggetto2(iContesto);
        vFunSetup.setTipoOggetto3("OJ");
        vFunSetup.setParametroOggetto3("*USRPRF");
        vFunSetup.setCodiceOggetto3(MainGuiFrame.getUser());
        vFunSetup.setTipoOggetto4("**");
        vFunSetup.setParametroOggetto4("");
        vFunSetup.setCodiceOggetto4("**");
        vFunSetup.setParametro("RIS(1) XMLRS(8)");

        vFunSetup.setSetupGrafico(getFunInputStructure().getSetupGrafico());

        UIDialogSetupEngine vSetupEngine = new UIDialogSetupEngine(iMainFrame, this, vFunSetup);

        String vResult = vSetupEngine.getResult();

        if (vResult != null && vResult != UIDialogSetupEngine.EMPTY_XML)
            applySetup();
    }

    public void functionF21Performed() {
        if (isWaitingPgmResponse() || isFunctionDisabled("F21"))
            return;

        super.functionF21Performed();
    }

    /**
     * Reloads the stored setup for GRA_G30 with iContesto and the user, hands it to the runtime,
     * then reapplies buttons, header and size.
     */
    public void applySetup() {
        Oggetto vModule = new Oggetto("RE", "L-", "GRA_" + "G30", "");
        iRuntime.applySetup(UIDialogSetupEngine.getXmlSetupModule(vModule, iContesto, MainGuiFrame.getUser()));
        applyCurrSetup();
    }


    /**
     * Applies the runtime's current setup to the module. For DLGR calls the window is centred at
     * DLGWDT × DLGHGT, with percentages taken of the screen. Example: "50%" on a 1920-pixel screen
     * gives 960, and "800" gives 800 pixels. In presentation 11 an empty width or height becomes
     * 70%. If either value fails to parse, the error is logged and no resize happens.
     */
    private void applyCurrSetup() {


        setFixedButtonStatus();
        setCustomButtons();

        if ("YES".equals(iRuntime.getSetupValue("HIDEOBJBAR"))) {
            setHeaderPanelVisible(false);
        }

        if ("YES".equals(iRuntime.getSetupValue("HIDEMNUBAR"))) {
        }

        if (iFormPanel != null) {
            iFormPanel.applySetup();
        }

        if (getFunInputStructure() != null && "DLGR".equals(getFunInputStructure().getModoGrafico())) {
            String vStrWidth = iRuntime.getSetupValue("DLGWDT", "50%");
            String vStrHeight = iRuntime.getSetupValue("DLGHGT", "50%");

            if ((StringUtility.isEmpty(vStrWidth)||StringUtility.isEmpty(vStrHeight)) && iRuntime.getFormPresentation() == 11) {
                if (StringUtility.isEmpty(vStrWidth)) {
                    vStrWidth = "70%";
                }
                
                if (StringUtility.isEmpty(vStrHeight)) {
                    vStrHeight = "70%";
                }
            }

            // A '%' must follow at least one character to count. NumberFormat.parse stops at the
            // first non-numeric character, so "50%" parses as 50.
            boolean vIsWidtdhPerc = vStrWidth.indexOf('%') > 0;
            boolean vIsHeightPerc = vStrHeight.indexOf('%') > 0;

            NumberFormat nf = NumberFormat.getInstance();
            Number vW = null;
            try {
                vW = nf.parse(vStrWidth);
            }
            catch (ParseException e) {
    			LogManager.error(LogManager.LOGGER.G30, e);
            }

            Number vH = null;
            try {
                vH = nf.parse(vStrHeight);
            }
            catch (ParseException e) {
    			LogManager.error(LogManager.LOGGER.G30, e);
            }

            if (vW != null && vH != null) {
                int vWd = vW.intValue();
                int vHg = vH.intValue();
                Dimension vScreen = getToolkit().getScreenSize();


                if (vIsWidtdhPerc) {
                    vWd = (int) ((vScreen.getWidth() * vW.floatValue()) / 100);
                }

                if (vIsHeightPerc) {
                    vHg = (int) ((vScreen.getHeight() * vH.floatValue()) / 100);
                }

                FrameUtilities.centraFinestra(this.getFather(), vWd, vHg);
            }
        }

        this.invalidate();
        this.repaint();
    }

    /**
     * Older setup path: reads the module setup for GRA_ plus the program, unwrapping the CDATA in
     * Contenuto when present. BGC sets the background and FOC the foreground colour, and PDV=1
     * calls setDisposizioneDomandeVerticale(true). RIS=1 or an IMR value rewrite each question's
     * TACFDL parameter before the form is refreshed.
     */
    public void applySetup_OLD() {

        Oggetto vModule = new Oggetto("RE", "L-", "GRA_" + this.iFunInputStructure.getProgramma(), "");

        Document vCfg = UIDialogSetupEngine.getXmlSetupModule(vModule, null, null);

        if (vCfg == null)
            return;

        Element vContenuto = (Element) vCfg.selectSingleNode("/*/Contenuto");

        if (vContenuto != null) {
            String vCdata = UIXmlUtilities.getCDataFromElement(vContenuto);

            if (MainApplication.DEBUG)
                XmlUtility.out("vcdata=" + vCdata);

            vCfg = UIXmlUtilities.buildDocumentFromXmlString(vCdata);
        }

        Element vBackGround = (Element) vCfg.selectSingleNode("//Dom[@Code='BGC']/Ris");

        if (vBackGround != null) {
            String vColorStr = vBackGround.attributeValue("Code");

            try {
                this.setBackground(TelbetixFormatUtility.colorCodeToColorObj(vColorStr));
            } catch (Exception ex) {
    			LogManager.error(LogManager.LOGGER.G30, ex);
            }
        }

        Element vFontColor = (Element) vCfg.selectSingleNode("//Dom[@Code='FOC']/Ris");

        if (vFontColor != null) {
            String vColorStr = vFontColor.attributeValue("Code");

            try {
                this.setForeground(TelbetixFormatUtility.colorCodeToColorObj(vColorStr));
            } catch (Exception ex) {
    			LogManager.error(LogManager.LOGGER.G30, ex);
            }
        }

        Element vPosQstVertElem = (Element) vCfg.selectSingleNode("//Dom[@Code='PDV']/Ris");

        if (vPosQstVertElem != null && StringUtility.equals("1", vPosQstVertElem.attributeValue("Code"))) {
            iRuntime.setDisposizioneDomandeVerticale(true);
        }


        Element vVisImmElem = (Element) vCfg.selectSingleNode("//Dom[@Code='RIS']/Ris");

        boolean vEseguiRisalita = false;

        if (vVisImmElem != null && StringUtility.equals("1", vVisImmElem.attributeValue("Code"))) {
            vEseguiRisalita = true;
        }

        String vFormatoImmagine = null;

        Element vFormatoImmagineElem = (Element) vCfg.selectSingleNode("//Dom[@Code='IMR']/Ris");

        if (vFormatoImmagineElem != null)
            vFormatoImmagine = vFormatoImmagineElem.attributeValue("Code");

        if (vEseguiRisalita || vFormatoImmagine != null) {
            List vQstPropList = iRuntime.getXmlForm().selectNodes("Oggetto/Oggetto/Oggetto/Proprieta");

            for (int i = 0; i < vQstPropList.size(); i++) {
                Element vProp = (Element) vQstPropList.get(i);
                String vParamPres = vProp.attributeValue("TACFDL");
                // Values shorter than 10 characters (11 with RIS) get the extra characters.
                // Example: "ABC" with IMR "J" and RIS=1 becomes "ABC" plus seven spaces, "J" and
                // "1", 12 characters in all; without IMR a space takes the place of "J". Longer
                // values are written back unchanged.
                int vMaxLength = 10;

                if (vEseguiRisalita)
                    vMaxLength++;

                if (StringUtility.isEmpty(vParamPres) || vParamPres.length() < vMaxLength) {
                    if (vParamPres == null)
                        vParamPres = "";

                    // pad the presentation parameter to 10 characters
                    for (int j = vParamPres.length(); j < 10; j++) {
                        vParamPres += " ";
                    }

                    if (vFormatoImmagine == null)
                        vFormatoImmagine = " ";
                    vParamPres += vFormatoImmagine;
                    vParamPres += vEseguiRisalita ? "1" : " ";
                }

                vProp.addAttribute("TACFDL", vParamPres);
            }
        }
        iFormPanel.refresh(0);
    }

    /**
     * Toggles the inherited header visibility flag and lays the module out again.
     */
    public void functionF20Performed() {
        if (isWaitingPgmResponse() || isFunctionDisabled("F20"))
            return;

        iIsHeaderPanelVisible = !iIsHeaderPanelVisible;

        setHeaderPanelVisible(iIsHeaderPanelVisible);
        this.invalidate();
        this.repaint();
    }

    /**
     * F23 defers to the superclass only after the panel's F12 exit handling returns 10, or
     * directly when there is no panel.
     */
    public void functionF23Performed() {

        if (isWaitingPgmResponse() || isFunctionDisabled("F23"))
            return;

        if (iFormPanel != null) {
            if (iFormPanel.functionF12Performed() == 10) {
                super.functionF23Performed();
            }
        } else {
            super.functionF23Performed();
        }
    }

    /**
     * Enter first respects a pending program call and iDisableEnterKey. Outside table management
     * it advances like Ctrl+Right. In table management with Save or Save As enabled, the panel's
     * check runs: 10 closes, 2 refreshes, otherwise focus returns to the question that lost focus,
     * or else the one that gained it. Without either save button Enter acts as F12.
     */
    public void functionENTERPerformed() {

    	if ((isWaitingPgmResponse()) || iDisableEnterKey) return;
        
        if (iFormPanel == null || isFunctionDisabled("ENTER"))
            return;

        if (!iRuntime.isTableManagement()) {
        	
            iFormPanel.functionCTRL_dxPerformed();

        } else {
            if ((iRuntime.isBtnSaveAsEnabled()) ||
                (iRuntime.isBtnSaveEnabled())) {
                G30EditResult vResult = iFormPanel.functionENTERPerformed();

                int vResponse = vResult.getRequiredAction();

                if (vResponse == 10) {
                    if (DEBUG_UNDO)
                        XmlUtility.out("functionENTERPerformed --> undo ");

                    undo();
                }

                else {
                    if (iFormPanel.iMessageAfterControl != null) {
                        // The error is shown later on the event thread; Enter is disabled for the
                        // duration of that call, and the panel's message is cleared only
                        // afterwards.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {

                                iDisableEnterKey = true;

                                UIG30Utility.showMessage(UIG30Module.this, iFormPanel.iMessageAfterControl, iFormPanel.iTitleAfterControl,
                                                         JOptionPane.ERROR_MESSAGE);
                                iDisableEnterKey = false;
                                iFormPanel.clearErrorMessage();
                            }
                        });
                    }

                    if (vResponse == 2) {
                        iFormPanel.refresh(0);
                    } else {
                        if (iFormPanel.iQuestionCodeLostFocus != null) {
                            iFormPanel.iQuestionPanel.setFocusAndScroll(iFormPanel.iQuestionCodeLostFocus);
                        } else if (iFormPanel.iQuestionCodeGotFocus != null) {
                            iFormPanel.iQuestionPanel.setFocusAndScroll(iFormPanel.iQuestionCodeGotFocus);
                        }
                    }
                }
            } else {
                functionF12Performed();
            }
        }

    }

    /**
     * The loop enables each button in KEYS from its F-code. F7, F6 and F16 are then set again so
     * that they also need Save As, Save and Delete from the runtime. Expects iRuntime to be set
     * whenever a button panel exists.
     */
    void setFixedButtonStatus() {


        if (getXMLDocument() == null)
            return;

        if (getButtonPanel() != null) {
            JButton vJBtn = null;

            for (int i = 0; i < KEYS.length; i++) {
                vJBtn = getButtonPanel().getFixedButton(KEYS[i]);

                if (vJBtn != null)
                    vJBtn.setEnabled(isFunctionEnabled("F" + (i + 1)));
            }

            vJBtn = getButtonPanel().getFixedButton(F07_KEY);

            if (vJBtn != null)
                vJBtn.setEnabled(iRuntime.isBtnSaveAsEnabled() && isFunctionEnabled("F7"));

            vJBtn = getButtonPanel().getFixedButton(F06_KEY);

            if (vJBtn != null)
                vJBtn.setEnabled(iRuntime.isBtnSaveEnabled() && isFunctionEnabled("F6"));

            vJBtn = getButtonPanel().getFixedButton(F16_KEY);

            if (vJBtn != null) {
                vJBtn.setEnabled(iRuntime.isBtnDeleteEnabled() && isFunctionEnabled("F16"));
            }
            getButtonPanel().invalidate();
            getButtonPanel().repaint();
        }
    }


    /**
     * Shortcut list for the custom actions, empty while no runtime exists. Presentation 11 gets
     * the setTreeButton list, 12 the setG30Button list, and any other value the setTabbedButton
     * list.
     */
    public ArrayList<CustomActionKeyFunction> getAddedCustomActionList() {

        if (XmlUtility.isLogRuntimeEnabled()) {
            XmlUtility.out("getAddedCustomActionList");    
        }
        ArrayList<CustomActionKeyFunction> vRetTable = new ArrayList<CustomActionKeyFunction>();

        if (iRuntime != null) {
            String vTipoQst = null;
            String vParamQst = null;
            int vFormType = -1;

            vFormType = iRuntime.getFormPresentation();

            switch (vFormType) {
                case 11: {
                    setTreeButton(vRetTable);
                    break;
                }
                case 12: {
                    setG30Button(vRetTable);
                    break;
                }
                default:
                    setTabbedButton(vRetTable);
                    break;

            }

        }
        return vRetTable;
    }

    /**
     * Registers six shortcuts with no function-code check. Ctrl+PageDown and Ctrl+PageUp fire on
     * key release here, unlike the other lists. Rows with a null FunctionKeyObject carry only
     * keystroke and action.
     */
    private void setG30Button(ArrayList<CustomActionKeyFunction> aRetTable) {
        KeyStroke vStroke = null;
        FunctionKeyObject vButtonKey = null;
        UIAbstractAction vAction = null;

        vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK, false);
        vAction = new UIG30Module_functionCTRL_MPerformed(this);
        aRetTable.add(getCustomActionHashRow(vStroke, null, vAction));

        vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK, false);
        vButtonKey = new FunctionKeyObject(vStroke, LangManager.getMessage("LAB.0108"));
        vAction = new UIG30Module_functionCTRL_DPerformed(this);
        aRetTable.add(getCustomActionHashRow(vStroke, vButtonKey, vAction));

        vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_DOWN_MASK, true);
        vButtonKey = new FunctionKeyObject(vStroke, LangManager.getMessage("LAB.0091"));
        vAction = new UIG30Module_functionCTRL_pageDownPerformed(this);
        aRetTable.add(getCustomActionHashRow(vStroke, vButtonKey, vAction));

        vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.CTRL_DOWN_MASK, true);
        vButtonKey = new FunctionKeyObject(vStroke, LangManager.getMessage("LAB.0137"));
        vAction = new UIG30Module_functionCTRL_pageUpPerformed(this);
        aRetTable.add(getCustomActionHashRow(vStroke, vButtonKey, vAction));

        vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK, false);
        vAction = new UIG30Module_functionCTRL_SPerformed(this);
        aRetTable.add(getCustomActionHashRow(vStroke, null, vAction));


        vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK, false);
        vAction = new UIG30Module_functionCTRL_ZPerformed(this);
        aRetTable.add(getCustomActionHashRow(vStroke, vButtonKey, vAction));

    }


    /**
     * Each shortcut is added only when its function code is enabled. Most belong to the TB group,
     * while Ctrl+A, Ctrl+D, Ctrl+Right and Ctrl+Left have their own codes and a newly built
     * labelled key object. Alt+Shift+T is always added.
     */
    private void setTreeButton(ArrayList<CustomActionKeyFunction> aRetTable) {
        KeyStroke vStroke = null;
        FunctionKeyObject vButtonKey = null;
        UIAbstractAction vAction = null;

        if (isFunctionEnabled("TB")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK, false);
            vAction = new UIG30Module_functionCTRL_EPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, null, vAction));
        }

        if (isFunctionEnabled("CTRLA")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK, false);
            vButtonKey = new FunctionKeyObject(vStroke, LangManager.getMessage("LAB.0138"));
            vAction = new UIG30Module_functionCTRL_APerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, vButtonKey, vAction));
        }

        if (isFunctionEnabled("TB")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK, false);
            vAction = new UIG30Module_functionCTRL_MPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, null, vAction));
        }

        if (isFunctionEnabled("CTRLD")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK, false);
            vButtonKey = new FunctionKeyObject(vStroke, LangManager.getMessage("LAB.0108"));
            vAction = new UIG30Module_functionCTRL_DPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, vButtonKey, vAction));
        }

        if (isFunctionEnabled("CTRLDx")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK, false);
            vButtonKey = new FunctionKeyObject(vStroke, LangManager.getMessage("LAB.0139"));
            vAction = new UIG30Module_functionCTRL_dxPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, vButtonKey, vAction));
        }

        if (isFunctionEnabled("TB")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK, false);
            vAction = new UIG30Module_functionCTRL_GPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, null, vAction));
        }

        if (isFunctionEnabled("TB")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK, false);
            vAction = new UIG30Module_functionCTRL_HPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, null, vAction));
        }

        if (isFunctionEnabled("TB")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK, false);
            vAction = new UIG30Module_functionCTRL_IPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, null, vAction));
        }

        if (isFunctionEnabled("TB")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.CTRL_DOWN_MASK, false);
            vAction = new UIG30Module_functionCTRL_JPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, null, vAction));
        }

        if (isFunctionEnabled("TB")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_DOWN_MASK, false);
            vAction = new UIG30Module_functionCTRL_pageDownPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, null, vAction));

        }

        if (isFunctionEnabled("TB")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.CTRL_DOWN_MASK, false);
            vAction = new UIG30Module_functionCTRL_pageUpPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, null, vAction));
        }

        if (isFunctionEnabled("TB")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK, false);
            vAction = new UIG30Module_functionCTRL_RPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, null, vAction));
        }

        if (isFunctionEnabled("TB")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK, false);
            vAction = new UIG30Module_functionCTRL_PPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, null, vAction));
        }

        if (isFunctionEnabled("TB")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK, false);
            vAction = new UIG30Module_functionCTRL_SPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, null, vAction));

        }

        if (isFunctionEnabled("CTRLSx")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK, false);
            vButtonKey = new FunctionKeyObject(vStroke, LangManager.getMessage("LAB.0015"));
            vAction = new UIG30Module_functionCTRL_sxPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, vButtonKey, vAction));
        }


        if (isFunctionEnabled("TB")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK, false);
            vAction = new UIG30Module_functionCTRL_TPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, vButtonKey, vAction));
        }


        if (isFunctionEnabled("TB")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_DOWN_MASK, false);
            vAction = new UIG30Module_functionCTRL_KPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, null, vAction));
        }

        if (isFunctionEnabled("TB")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK, false);
            vAction = new UIG30Module_functionCTRL_WPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, null, vAction));
        }


        vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.ALT_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK, false);
        vAction = new UIG30Module_functionTESTPerformed(this);
        aRetTable.add(getCustomActionHashRow(vStroke, null, vAction));

    }

    /**
     * Same pattern for the default presentation. It adds Ctrl+F, L, Q, U, X and Y, which the tree
     * list lacks, and omits Ctrl+A, E, G, H, I, J, K, P, W and the Alt+Shift+T entry.
     */
    private void setTabbedButton(ArrayList<CustomActionKeyFunction> aRetTable) {
        KeyStroke vStroke = null;
        FunctionKeyObject vButtonKey = null;
        UIAbstractAction vAction = null;

        if (isFunctionEnabled("TB"))
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK, false);

        if (isFunctionEnabled("TB")) {
            vAction = new UIG30Module_functionCTRL_MPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, null, vAction));
        }

        if (isFunctionEnabled("CTRLD")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK, false);
            vButtonKey = new FunctionKeyObject(vStroke, LangManager.getMessage("LAB.0108"));
            vAction = new UIG30Module_functionCTRL_DPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, vButtonKey, vAction));
        }

        if (isFunctionEnabled("CTRLDx")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK, false);
            vButtonKey = new FunctionKeyObject(vStroke, LangManager.getMessage("LAB.0091"));
            vAction = new UIG30Module_functionCTRL_dxPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, vButtonKey, vAction));
        }

        if (isFunctionEnabled("TB")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK, false);
            vAction = new UIG30Module_functionCTRL_FPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, null, vAction));
        }

        if (isFunctionEnabled("TB")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK, false);
            vAction = new UIG30Module_functionCTRL_LPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, null, vAction));
        }

        if (isFunctionEnabled("TB")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_DOWN_MASK, false);
            vAction = new UIG30Module_functionCTRL_pageDownPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, null, vAction));
        }

        if (isFunctionEnabled("TB")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.CTRL_DOWN_MASK, false);
            vAction = new UIG30Module_functionCTRL_pageUpPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, null, vAction));
        }

        if (isFunctionEnabled("TB")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK, false);
            vAction = new UIG30Module_functionCTRL_QPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, vButtonKey, vAction));
        }
        if (isFunctionEnabled("TB")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK, false);
            vButtonKey = new FunctionKeyObject(vStroke, LangManager.getMessage("LAB.0140"));
            vAction = new UIG30Module_functionCTRL_RPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, vButtonKey, vAction));
        }
        if (isFunctionEnabled("TB")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK, false);
            vAction = new UIG30Module_functionCTRL_SPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, vButtonKey, vAction));
        }

        if (isFunctionEnabled("CTRLSx")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK, false);
            vButtonKey = new FunctionKeyObject(vStroke, LangManager.getMessage("LAB.0137"));
            vAction = new UIG30Module_functionCTRL_sxPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, vButtonKey, vAction));
        }

        if (isFunctionEnabled("TB")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK, false);
            vAction = new UIG30Module_functionCTRL_TPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, null, vAction));
        }

        if (isFunctionEnabled("TB")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK, false);
            vAction = new UIG30Module_functionCTRL_UPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, vButtonKey, vAction));
        }

        if (isFunctionEnabled("TB")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK, false);
            vAction = new UIG30Module_functionCTRL_XPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, vButtonKey, vAction));
        }

        if (isFunctionEnabled("TB")) {
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK, false);
            vAction = new UIG30Module_functionCTRL_YPerformed(this);
            aRetTable.add(getCustomActionHashRow(vStroke, vButtonKey, vAction));
        }
    }

    /**
     * Requires iRuntime; true when either save button is enabled.
     */
    public boolean isUpdateEnabled() {
        return iRuntime.isBtnSaveAsEnabled() || iRuntime.isBtnSaveEnabled();
    }


    /**
     * When no call structure was passed, falls back to decoding the Funzione attribute of the
     * document's Service element, a call string of the form "F(program;function;method)
     * 1(type;parameter;code) ...".
     */
    public UIFunInputStructure getG30FunInputStructure() {
        UIFunInputStructure vFunInput = getFunInputStructure();
        if (vFunInput == null) {
            Element vService = getXMLDocument().getRootElement().element("Service");
            UIFunctionDecoder vFunDec = new UIFunctionDecoder(vService.attributeValue("Funzione"));
            vFunInput = vFunDec.getFunInput();
        }
        return vFunInput;
    }

    /**
     * Only presentation 11 adjusts buttons. Previous and next configuration buttons are disabled
     * for a new configuration. On the first section the left and previous-section buttons are
     * disabled; on the last section the right, next-section, CtrlA and CtrlD buttons are. CtrlB
     * needs a configuration that is not new. Each button also needs its function code.
     */
    void setCustomButtons() {

        if (iFormPanel == null || iFormPanel.getQuestionPanel() == null)
            return;


        UISectionObject vCurrSection = iFormPanel.getQuestionPanel().getSectionObject();

        if (vCurrSection == null)
            return;

        if (iFormPanel.iBtnPrevCfg != null)
            iFormPanel.iBtnPrevCfg.setEnabled(!iRuntime.isNewCfg());

        if (iFormPanel.iBtnNextCfg != null)
            iFormPanel.iBtnNextCfg.setEnabled(!iRuntime.isNewCfg());

        JButton vBtn = null;
        boolean vIsEnabled = false;

        switch (iRuntime.getFormPresentation()) {
            case 11: {
                iBtnCtrlSinistra = getCustomButton("CtrlSinistra");
                vIsEnabled = !vCurrSection.isFirstSection() && isFunctionEnabled("CTRLSx");
                if (iBtnCtrlSinistra != null) {
                    this.iBtnCtrlSinistra.setEnabled(vIsEnabled);
                    // Focus is requested later on the event thread rather than during the current
                    // update.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            iBtnCtrlSinistra.requestFocus();
                        }
                    });
                }

                if (iFormPanel.iBtnPrevSection != null)
                    iFormPanel.iBtnPrevSection.setEnabled(vIsEnabled);

                vBtn = getCustomButton("CtrlDestra");

                vIsEnabled = !vCurrSection.isLastSection() && isFunctionEnabled("CTRLDx");

                if (vBtn != null)
                    vBtn.setEnabled(vIsEnabled);

                if (iFormPanel.iBtnNextSection != null)
                    iFormPanel.iBtnNextSection.setEnabled(vIsEnabled);

                vBtn = getCustomButton("CtrlA");

                vIsEnabled = !vCurrSection.isLastSection() && isFunctionEnabled("CTRLA");

                if (vBtn != null)
                    vBtn.setEnabled(vIsEnabled);

                if (iFormPanel.iBtnAutoCompletion != null)
                    iFormPanel.iBtnAutoCompletion.setEnabled(vIsEnabled);

                vBtn = getCustomButton("CtrlD");
                if (vBtn != null) {
                    vIsEnabled = !vCurrSection.isLastSection() && isFunctionEnabled("CTRLD");
                    vBtn.setEnabled(vIsEnabled);
                }

                vBtn = getCustomButton("CtrlB");

                if (vBtn != null) {
                    vIsEnabled = !iRuntime.isNewCfg() && isFunctionEnabled("CTRLB");
                    vBtn.setEnabled(vIsEnabled);
                }

                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * First UIPopup child of the root, or null when there is no document or no such child.
     */
    public Element getPopupElementFromXML() {
        Element vRetPopupElement = null;


        if (iXMLDocument != null && iXMLDocument.getRootElement() != null) {
            vRetPopupElement = iXMLDocument.getRootElement().element("UIPopup");
        }

        return vRetPopupElement;
    }

    /**
     * Each Ctrl handler below uses the same guard: no panel, a pending program call or a disabled
     * function code returns at once; otherwise the panel does the work. Most use the TB code;
     * Ctrl+A, Ctrl+D, Ctrl+Right and Ctrl+Left use their own.
     */
    public void functionCTRL_APerformed() {
        if (iFormPanel == null || isWaitingPgmResponse() || isFunctionDisabled("CTRLA"))
            return;

        iFormPanel.functionCTRL_APerformed();
    }

    public void functionCTRL_DPerformed() {
        if (iFormPanel == null || isWaitingPgmResponse() || isFunctionDisabled("CTRLD"))
            return;

        iFormPanel.functionCTRL_DPerformed();
    }

    public void functionCTRL_dxPerformed() {
        if ((iFormPanel == null) || isWaitingPgmResponse() || isFunctionDisabled("CTRLDx")) {
            return;
        }

        iFormPanel.functionCTRL_dxPerformed();

    }

    public void functionCTRL_EPerformed() {
        if ((iFormPanel == null) || isWaitingPgmResponse() || isFunctionDisabled("TB"))
            return;

        iFormPanel.functionCTRL_EPerformed();
    }

    public void functionCTRL_FPerformed() {
        if ((iFormPanel == null) || isWaitingPgmResponse() || isFunctionDisabled("TB"))
            return;

        iFormPanel.functionCTRL_FPerformed();
    }

    public void functionCTRL_GPerformed() {
        if ((iFormPanel == null) || isWaitingPgmResponse() || isFunctionDisabled("TB"))
            return;

        iFormPanel.functionCTRL_GPerformed();
    }

    public void functionCTRL_HPerformed() {
        if ((iFormPanel == null) || isWaitingPgmResponse() || isFunctionDisabled("TB"))
            return;

        iFormPanel.functionCTRL_HPerformed();
    }

    public void functionCTRL_IPerformed() {
        if ((iFormPanel == null) || isWaitingPgmResponse() || isFunctionDisabled("TB"))
            return;

        iFormPanel.functionCTRL_IPerformed();
    }

    public void functionCTRL_JPerformed() {
        if ((iFormPanel == null) || isWaitingPgmResponse() || isFunctionDisabled("TB"))
            return;

        iFormPanel.functionCTRL_JPerformed();
    }

    public void functionCTRL_LPerformed() {
        if ((iFormPanel == null) || isWaitingPgmResponse() || isFunctionDisabled("TB"))
            return;

        iFormPanel.functionCTRL_LPerformed();
    }

    public void functionCTRL_MPerformed() {
        if ((iFormPanel == null) || isWaitingPgmResponse() || isFunctionDisabled("TB"))
            return;

        iFormPanel.functionCTRL_MPerformed();
    }

    /**
     * When the panel moves to another configuration (returns true), the header shows the new key
     * object 1 and title, the fixed buttons are re-evaluated and focus goes to the first question.
     * A UIG30Exception with a refresh type other than -1 refreshes the form; otherwise its message
     * is shown only when not empty.
     */
    public void functionCTRL_pageDownPerformed() {
        if ((iFormPanel == null) || isWaitingPgmResponse() || isFunctionDisabled("TB"))
            return;
        try {
            if (iFormPanel.functionCTRL_pageDownPerformed()) {

                getHeaderPanel().setObject2(iRuntime.getSaveInfoCurrCfg().getKeyObject1());

                getHeaderPanel().setTitle2(iFormPanel.getTitolo2());

                setFixedButtonStatus();
                getButtonPanel().invalidate();
                getButtonPanel().repaint();

                iFormPanel.setFocusOnFirstQuestionGUI();
            }
        } catch (UIG30Exception ex) {
            if (ex.getFormRefreshType() != -1) {
                iFormPanel.refresh(ex.getFormRefreshType());
            } else if (StringUtility.isNotEmpty(ex.getMessaggi())) {
                UIG30Utility.showMessage(this, ex.getMessaggi(), ex.getTitolo(), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Mirror of page down for the previous configuration, with the same header update and
     * exception handling.
     */
    public void functionCTRL_pageUpPerformed() {
        if ((iFormPanel == null) || isWaitingPgmResponse() || isFunctionDisabled("TB"))
            return;


        try {
            if (iFormPanel.functionCTRL_pageUpPerformed()) {

                getHeaderPanel().setObject2(iRuntime.getSaveInfoCurrCfg().getKeyObject1());

                getHeaderPanel().setTitle2(iFormPanel.getTitolo2());

                setFixedButtonStatus();
                getButtonPanel().invalidate();
                getButtonPanel().repaint();

                iFormPanel.setFocusOnFirstQuestionGUI();
            }
        } catch (UIG30Exception ex) {
            if (ex.getFormRefreshType() != -1) {
                iFormPanel.refresh(ex.getFormRefreshType());
            } else if (StringUtility.isNotEmpty(ex.getMessaggi())) {
                UIG30Utility.showMessage(this, ex.getMessaggi(), ex.getTitolo(), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public void functionCTRL_PPerformed() {
        if ((iFormPanel == null) || isWaitingPgmResponse() || isFunctionDisabled("TB"))
            return;

        iFormPanel.functionCTRL_PPerformed();
    }

    public void functionCTRL_QPerformed() {
        if ((iFormPanel == null) || isWaitingPgmResponse() || isFunctionDisabled("TB"))
            return;
        iFormPanel.functionCTRL_QPerformed();
    }

    public void functionCTRL_RPerformed() {
        if ((iFormPanel == null) || isWaitingPgmResponse() || isFunctionDisabled("TB"))
            return;
        iFormPanel.functionCTRL_RPerformed();
    }

    public void functionCTRL_SPerformed() {
        if ((iFormPanel == null) || isWaitingPgmResponse() || isFunctionDisabled("TB"))
            return;

        iFormPanel.functionCTRL_SPerformed();
    }

    public void functionCTRL_sxPerformed() {
        if ((iFormPanel == null) || isWaitingPgmResponse() || isFunctionDisabled("CTRLSx")) {
            return;
        }

        iFormPanel.functionCTRL_sxPerformed();
    }

    public void functionCTRL_TPerformed() {
        if ((iFormPanel == null) || isWaitingPgmResponse() || isFunctionDisabled("TB"))
            return;
        iFormPanel.functionCTRL_TPerformed();
        return;
    }

    public void functionCTRL_UPerformed() {
        if ((iFormPanel == null) || isWaitingPgmResponse() || isFunctionDisabled("TB"))
            return;
        iFormPanel.functionCTRL_UPerformed();
        return;
    }

    public void functionCTRL_KPerformed() {
        if ((iFormPanel == null) || isWaitingPgmResponse() || isFunctionDisabled("TB"))
            return;
        iFormPanel.functionCTRL_KPerformed();
    }

    public void functionCTRL_WPerformed() {
        if ((iFormPanel == null) || isWaitingPgmResponse() || isFunctionDisabled("TB"))
            return;
        iFormPanel.functionCTRL_WPerformed();
    }

    public void functionCTRL_XPerformed() {
        if ((iFormPanel == null) || isWaitingPgmResponse() || isFunctionDisabled("TB"))
            return;

        iFormPanel.functionCTRL_XPerformed();
        return;
    }

    public void functionCTRL_YPerformed() {
        if ((iFormPanel == null) || isWaitingPgmResponse() || isFunctionDisabled("TB"))
            return;

        iFormPanel.functionCTRL_YPerformed();
        return;
    }

    public void functionCTRL_ZPerformed() {
        if ((iFormPanel == null) || isWaitingPgmResponse() || isFunctionDisabled("TB"))
            return;

        UIG30Dialog vTestDialog = new UIG30Dialog(iMainFrame, null, null, 10, 1, null);
        vTestDialog.dispose();
        vTestDialog.getResult();
        vTestDialog = null;

    }

    public void functionTESTPerformed() {
        if ("TESTUSR".equals(MainGuiFrame.getUser())) {
            UIG30Dialog d = new UIG30Dialog(MainGuiFrame.getFramePrincipale(), "GRA_TEST", (String[]) null, null);
            XmlUtility.out("Risposte di RE L- GRA_TEST" + d.getResult());
        }
    }

    /**
     * False without a runtime, so the guards fall through to their panel null checks.
     */
    private boolean isWaitingPgmResponse() {
        if (iRuntime != null) {
            return iRuntime.isWaitingProgramCallResponse();
        }
        return false;
    }

    /**
     * Runs after display. REC.DEL calls and dialog-mode instances are undone first, and only the
     * dialog case returns at once. Otherwise, in order: load messages, fixed buttons, header key,
     * an optional FUG30 action, focus, EXEC actions, current setup and preferred size. Steps
     * wrapped in a try with an empty catch fail silently.
     */
    public void doAfterShowInitialization() {

        if (iFunInputStructure != null && "REC.DEL".equals(iFunInputStructure.getMetodo())) {
            this.undo(false);
        }

        if (isDialog) {
            this.undo(false);
            return;
        }

        super.doAfterShowInitialization();

        try {
            Element vRoot = iFormPanel.iRuntime.getXmlForm();

        // While rules run, messages with a Livello are removed and the panel shows what remains.
        // Otherwise the Messaggi element goes through showMessage when iIsFirstModuleCall is false
        // and is then emptied. A missing Messaggi element ends this block through the empty catch.
        if (iRuntime.isRulesRunning()) {
            List vErrMsgList = vRoot.selectNodes("Messaggi/Messaggio[@Livello]");
            Iterator iter = vErrMsgList.iterator();
            while (iter.hasNext()) {
                Element element = (Element) iter.next();
                XmlUtility.out("UIG30Module eliminato messaggio:" + element.asXML());
                element.detach();
            }

            iFormPanel.showMessage();

        } else {

            Element vMsgElem = vRoot.element("Messaggi");

            if (iFormPanel != null && !iIsFirstModuleCall) {
                if (vMsgElem != null) {
                    showMessage(vMsgElem, "Messaggi Caricamento");
                }
            }

            vMsgElem.content().clear();
        }
        } catch (Exception e) {
        }

        try {
            setFixedButtonStatus();
        } catch (Exception e) {

        }

        try {
            if (iFunInputStructure != null) {
                String vCodice = iRuntime.getCodiceOggetto2Chiamata();

                Oggetto vKey = new Oggetto(iFunInputStructure.getTipoOggetto2(), iFunInputStructure.getParametroOggetto2(), "", "");

                // Header object 2 code: when the runtime's object 2 call code starts with *NEW;,
                // the code is taken from the parameter after a leading "K1.", e.g. "K1.ABC" gives
                // "ABC", and is empty otherwise. Unlike in the build, "K1." must start the
                // parameter. In all other cases the object 2 code is used when present.
                if ((vCodice != null) && (StringUtility.startsWith(vCodice, "*NEW;"))) {
                    vCodice = iFunInputStructure.getParametro();

                    if (StringUtility.startsWith(vCodice, "K1.")) {
                        vCodice = vCodice.substring(3);
                    } else {
                        vCodice = "";
                    }

                    vKey.setCodice(vCodice);
                } else {

                    if (iFunInputStructure.getCodiceOggetto2() != null) {
                        vKey.setCodice(iFunInputStructure.getCodiceOggetto2());
                    }
                }

                this.getHeaderPanel().setObject2(vKey);
            }
        } catch (Exception ex) {
            if (MainApplication.DEBUG) {
    			LogManager.error(LogManager.LOGGER.G30, "L'eccezione seguente è gestita: viene mostrata solo in quanto attiva modalità di debug");
    			LogManager.error(LogManager.LOGGER.G30, ex);
            }
        }


        try {
            // FUG30 starts one Ctrl action on opening: TRG runs Ctrl+G, ARG Ctrl+W and SRG Ctrl+K,
            // each still passing its own guard.
            String vG30Function = iFunInputStructure.getParamValue("FUG30");

            if (StringUtility.equals(vG30Function, "TRG")) {
                functionCTRL_GPerformed();
            } else if (StringUtility.equals(vG30Function, "ARG")) {
                functionCTRL_WPerformed();
            } else if (StringUtility.equals(vG30Function, "SRG")) {
                functionCTRL_KPerformed();
            }
        } catch (Exception ex2) {
        }

        if (iFormPanel != null) {
            iFormPanel.setFocusOnFirstQuestionGUI();
        }

        // EXEC letters run actions without user input. 'C' runs the Ctrl+A action silently and
        // collects messages, and a maximum level of 99 frees the lock and closes. 'S' saves, with
        // HDLGS(1) hiding the save dialog, then collects messages, frees the lock and closes; it
        // runs when 'C' passed or was not asked. EXEC(CS) does both in that order.
        String vActionToExec = iFunInputStructure.getParamValue("EXEC");
        boolean vExecutionOK = true;

        if ((vActionToExec != null) && (vActionToExec.indexOf('C') >= 0))
        {
            iFormPanel.setSilentMode(true);

            iFormPanel.functionCTRL_APerformed();
            addMessages();

            if (iFormPanel.getMaxMessageLevel() == 99) {
                vExecutionOK = false;

                iRuntime.freeCfgLock();

                this.undo(false);

                return;
            }
        }

        if (vExecutionOK && (vActionToExec != null) && (vActionToExec.indexOf('S') >= 0))
        {

            String vHideDialogSave = null;
            vHideDialogSave = iFunInputStructure.getParamValue("HDLGS");
            iFormPanel.hideDialogSave("1".equals(vHideDialogSave));

            iFormPanel.functionSavePerformed();

            addMessages();
            iRuntime.freeCfgLock();
            this.undo(false);
            return;
        }
        try {
            applyCurrSetup();
        } catch (Exception exc) {
            LogManager.error(LogManager.LOGGER.G30, "Eccezione controllata.");
            LogManager.error(LogManager.LOGGER.G30, exc);
        }

        // Table management sizes the panel from the current section: over 10 questions it takes
        // 80% of the screen, otherwise 60%. Example on 1920×1080: 12 questions give 1536×864, and
        // 8 give 1152×648.
        if (iRuntime != null && iRuntime.isTableManagement() && iRuntime.getCurrSectionObject() != null) {
            Dimension vScreenSize = this.getToolkit().getScreenSize();

            Dimension vClientDim = null;

            if (iRuntime.getCurrSectionObject().getQuestionsCount() > 10) {
                vClientDim = new Dimension((int) (vScreenSize.getWidth() * 0.8), (int) (vScreenSize.getHeight() * 0.8));
            } else {
                vClientDim = new Dimension((int) (vScreenSize.getWidth() * 0.6), (int) (vScreenSize.getHeight() * 0.6));
            }

            this.setPreferredSize(vClientDim);
            this.repaint();
        }

        if (MainApplication.DEBUG)
            Chronograph.printPartialTime("fine processo visualizzazione G30");
    }

    public boolean isDialog() {
        return isDialog;
    }


    /**
     * Publishes the panel's messages when its maximum level is above 0. Each Messaggio inside
     * every message is copied into one Messaggi group and passed to the message administrator;
     * then the tray icon is flagged and the panel's list cleared.
     */
    public void addMessages() {
        if (iFormPanel.getMaxMessageLevel() > 0 && iFormPanel.getMessageList() != null) {
            Element vMessaggi = UIXmlUtilities.buildElementFromString("<Messaggi/>");

            for (int i = 0; i < iFormPanel.getMessageList().size(); i++) {
                UIMessageInfo m = iFormPanel.getMessageList().elementAt(i);
                Element vMsgToAdd = m.getMessageAsXml();

                List lm = vMsgToAdd.elements("Messaggio");

                for (int j = 0; j < lm.size(); j++) {
                    vMessaggi.add(((Element) lm.get(j)).createCopy());
                }
            }

            UIMessageAdministrator.getInstance().addMessagesGroup(vMessaggi);

            XmlUtility.out(vMessaggi.asXML());
            try {
                MainApplication.TRAY_ICON.setMessageExist(true);
            } catch (InterruptedException ex) {
    			LogManager.error(LogManager.LOGGER.G30, ex);
            }
            iFormPanel.clearMessageList();
        }
    }

    /**
     * Shows the first Messaggio only, with Livello defaulting to "00". A level of 30 or more is an
     * error, 10–29 a warning, and anything lower or unparsable information. Example: "20" gives a
     * warning.
     */
    public void showMessage(Element aMessaggi, String aTitle) {
        Element vMsg = aMessaggi.element("Messaggio");

        if (vMsg != null) {
            String vTesto = vMsg.attributeValue("Testo");
            String vLivelloStr = vMsg.attributeValue("Livello", "00");
            int vLivello = 0;
            try {
                vLivello = Integer.parseInt(vLivelloStr);
            } catch (Exception ex) {
                vLivello = 0;
            }

            int vMsgType = JOptionPane.INFORMATION_MESSAGE;

            if (vLivello >= 30) {
                vMsgType = JOptionPane.ERROR_MESSAGE;
            } else if (vLivello >= 10) {
                vMsgType = JOptionPane.WARNING_MESSAGE;
            }

            UIG30Utility.showMessage(this, vTesto, aTitle, vMsgType);
        }
    }

    public String getModuleSubVersion() {
        return "23";
    }

    /**
     * Without a runtime nothing is disabled and, below, everything is enabled, so guards block
     * nothing before the runtime exists.
     */
    boolean isFunctionDisabled(String aFunction) {
        if (iRuntime != null) {
            return iRuntime.isFunctionDisabled(aFunction);
        }
        return false;
    }

    boolean isFunctionEnabled(String aFunction) {
        if (iRuntime != null) {
            return iRuntime.isFunctionEnabled(aFunction);
        }
        return true;
    }

    /**
     * Form type 10 builds UIFormTabbedPanel, 11 UIFormTreePanel and 12 UIFormG30Panel; any other
     * type throws. Only the tree type shows load warnings and picks up the current section's
     * error. A collected error is wrapped by MSG.0247 when the response type is 0, else by
     * MSG.0248, and titled TIT.0065 when no title was set.
     */
    public UIAbstractFormPanel buildFormPanel(ArrayList vWarningList) throws UIG30Exception {
        String vErrorMsg = "";
        String vErrorTitle = "";

        switch (iRuntime.getForm().getFormType()) {
            case 10:

                iFormPanel = new UIFormTabbedPanel(iMainFrame, iRuntime, iMainFrame);
                break;
            case 11:
                iFormPanel = new UIFormTreePanel(iMainFrame, iRuntime, iMainFrame);

                if (vWarningList != null && !vWarningList.isEmpty()) {
                    iFormPanel.showWarningMessage(CfWebRuntimeException.getMessage(vWarningList), LangManager.getMessage("TIT.0064"));
                }

                // The check only reads the section error; the message node is removed when the
                // text is taken below.
                if (iRuntime.getCurrSectionObject().getErrorMessage() != null) {
                    if (StringUtility.isNotEmpty(vErrorMsg)) {
                        vErrorMsg = vErrorMsg + "\n" + iRuntime.getCurrSectionObject().getErrorMessageAndRemoveMsgNode();
                    } else {
                        vErrorMsg = iRuntime.getCurrSectionObject().getErrorMessageAndRemoveMsgNode();
                    }

                    if (StringUtility.isNotEmpty(vErrorTitle)) {
                        vErrorTitle += " - " + LangManager.getMessage("TIT.0043");
                    } else {
                        vErrorTitle = LangManager.getMessage("TIT.0043");
                    }
                }
                break;
            case 12:
                iFormPanel = new UIFormG30Panel(iMainFrame, iRuntime, iMainFrame);
                break;
            default:
                throw new UIG30Exception(LangManager.getMessage("LAB.0196"), LangManager.getMessage("MSG.0002"));


        }

        if (StringUtility.isNotEmpty(vErrorMsg)) {
            if (iRuntime.getXmlResponseType() == 0) {
                vErrorMsg = LangManager.getMessage("MSG.0247", vErrorMsg);
            } else {
                vErrorMsg = LangManager.getMessage("MSG.0248", vErrorMsg);
            }

            if (StringUtility.isEmpty(vErrorTitle)) {
                vErrorTitle = LangManager.getMessage("TIT.0065");
            }

            iFormPanel.setErrorMessage(vErrorMsg, vErrorTitle);
        }

        return iFormPanel;
    }

    /**
     * Needs a form panel; tags the help with From=G30.
     */
    public XmlHelp getXmlHelp() {
        XmlHelp vXmlHelp = iFormPanel.getXmlHelp(this);
        vXmlHelp.setVariable("From", "G30");
        return vXmlHelp;
    }

    /**
     * A timer of 0 or more asks for automatic closing; -1 does not.
     */
    public boolean isRequestAutoClosing() {
        int vDelay = UIGraphicSetupManager.getTimer(iFunInputStructure);
        return (vDelay >= 0);
    }

    /**
     * Forwards to the overload taking the event, not the no-argument Enter handler above.
     */
    public void actionEnterRequested(ActionEvent evt) {
        functionENTERPerformed(evt);
    }

    /**
     * With help hidden, a new empty panel is returned on each call; otherwise the inherited panel
     * is created on first use.
     */
    public UIPreferredPanel getPreferredPanel() {
        if (!iIsHelpPanelVisible) {
            return new UIPreferredPanel();
        } else {
            if (super.getPreferredPanel() == null) {
                this.initializePreferredPanel();
            }
            return super.getPreferredPanel();
        }
    }

}
