/*
 * Routes internal service requests, each a UIFunInputStructure, to a handler chosen by function or
 * program code, and returns that handler's XML reply, a plain string, or null.
 * isLoocupInternalService tells callers whether a request belongs here. manageInternalservice
 * walks an if/else chain where the first match wins, and sends codes it does not list to
 * UIInternalServiceCaller. Handlers read the method, parameters and objects of the structure,
 * delegate to singleton managers or per-request service objects, and wrap results as grid, tree or
 * message documents. Some branches rewrite the caller's structure first. A reply whose Service
 * element lacks IdFun then gets one built from the start time and the request number.
 */
package Telbetix.smeui.uimainmodule.internalservices;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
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
import Telbetix.smeui.uireportmodule.ReportUtility;
import Telbetix.smeui.uiutilities.SezUnsupportedException;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.wscspi.SPIWsCFrameworkManager;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.dom4j.Document;
import Telbetix.smeui.loa39.UILOA39FrameworkManager;
import Telbetix.smeui.uifield.utility.Utilities;
import Telbetix.smeui.uimainmodule.internalservices.logprovider.ManageRemoteLogRequest;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.session.funstat.FunStatManager;
import Telbetix.smeui.uiperformance.AS400PerformanceManager;
import Telbetix.smeui.uiresource.UIResourceServiceManager;
import Telbetix.smeui.uiutilities.cache.UICacheService;
import Telbetix.smeui.uiutilities.windows.UIWindowsSystemManager;
import Telbetix.smeui.uiutilities.xlsx.XlsTemplateManager;
import Telbetix.smeui.uiutilities.xml.XSLTransformator;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uimainmodule.internalappserver.InternalAppServerManager;
import Telbetix.smeui.uiutilities.contacts.UIContactsServicesManager;
import Telbetix.smeui.uiutilities.filestring.UIFileStringManagerService;
import Telbetix.smeui.uiutilities.log.UILogService;
import java.io.File;
import javax.swing.filechooser.FileSystemView;
import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.ImageSearchPathInfo;
import Telbetix.smec_s.utility.RegistryWindowsUtility;
import Telbetix.smec_s.utility.TelbetixIconUtility;
import Telbetix.smedg.PDFGenerator;
import Telbetix.smeui.uiform.XnfPDFGenerator;
import Telbetix.smeui.uidynamicimage.UIImageManager;
import Telbetix.smeui.uiform.sch.UIPdfGrid;
import Telbetix.smeui.uig53.UIG53Module;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiserverside.businesscontinuity.BCSingletonManager;
import Telbetix.smeui.uiunittest.tests.uigrid.pdf.UIGridToPDFTest;
import Telbetix.smeui.uiutilities.TelbetixImageUtility;
import Telbetix.smeui.uiutilities.cache.UICacheUtility;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;
import java.awt.Color;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.ImageUtilities;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smeui.uicommand.uimessage.LoocupMessage;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uicommand.uimessage.UIMessageShower;
import Telbetix.smeui.uidoc.viewer.UIHtmlDocGenerator;
import Telbetix.smeui.uiflow.UIFlowService;
import Telbetix.smeui.uimailer.UIMailEngine;
import Telbetix.smeui.uimainmodule.variables.UIVariable;
import Telbetix.smeui.uiparg30.UIG30InternalServiceManager;
import Telbetix.smeui.uiutilities.barcodes.BarcodesGenerator;
import com.lowagie.text.BadElementException;
import java.awt.AWTException;
import java.awt.Image;
import java.util.List;
import org.dom4j.Element;
import org.dom4j.Node;
import Telbetix.smec_s.utility.FileChecker;
import Telbetix.smec_s.utility.lang.LangVariable;
import Telbetix.smeui.uidisplay.UI5250Session;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.session.FunExecInfo;
import Telbetix.smeui.uiutilities.notification.ProviderSendReportingController;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import Telbetix.smeui.uicart.UICart;
import Telbetix.smeui.uicommand.uimessage.UIMessageAdministrator;
import Telbetix.smeui.uicommon.uiexternalservices.UIExternalServersManager;
import Telbetix.smeui.uidbmigration.UIDBMigrationModule;
import Telbetix.smeui.uidbmigration.UIDBMigrationV2;
import Telbetix.smeui.uifileservice.UIFileEditService;
import Telbetix.smeui.uimainmodule.UIDocOpener;
import Telbetix.smeui.uimainmodule.UIExternalConnector;
import Telbetix.smeui.uimainmodule.UIShortPathPanel;
import Telbetix.smeui.uimainmodule.UIStackUtility;
import Telbetix.smeui.uimainmodule.externallistener.UIExternalListenersManager;
import Telbetix.smeui.uiobjectfield.UIObjectField;
import Telbetix.smeui.uiobjectselection.UITelbetixObjectDecode;
import Telbetix.smeui.uiobjectselection.UITelbetixObjectSearch;
import Telbetix.smeui.uisetup.UIDialogSetupEngine;
import Telbetix.smeui.uisetup.UISetupIntegrator;
import Telbetix.smeui.uistatistics.UIstatisticsManager;
import Telbetix.smeui.uitree.chrontree.UIChronologyPanel;
import Telbetix.smeui.uiunittest.UIUnitTestService;
import Telbetix.smeui.uiutilities.file.UIFileServicesManager;
import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smeui.uicube.databeacon.GerarchieFacade;
import Telbetix.smeui.uidatastructure.UIXmlMessageObject;
import Telbetix.smeui.uidatastructure.UIXmlMessagesObject;
import Telbetix.smeui.uidatastructure.uitreexml.UITreeXmlObject;
import Telbetix.smeui.uidoc.UIDocEditor;
import Telbetix.smeui.uidoc.UIDocEditorDialog;
import Telbetix.smeui.uiform.wiki.UIWikiConnector;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uiobjectselection.UIObjectJ1ServiceManager;
import Telbetix.smeui.uiobjectselection.UIObjectJ6ServiceManager;
import Telbetix.smeui.uiobjectselection.UIObjectJ7ServiceManager;
import Telbetix.smeui.uiobjectselection.UIObjectJ8ServiceManager;
import Telbetix.smeui.uiobjectselection.UIObjectJ9ServiceManager;
import Telbetix.smeui.uiobjectselection.UIObjectServiceManager;
import Telbetix.smeui.uiobjectselection.UIObjectTelbetixServiceManager;
import Telbetix.smeui.uiobjectselection.UIObjectV3CLIServiceManager;
import Telbetix.smeui.uiutilities.UISaveKey;
import Telbetix.smeui.uiutilities.UISaveKeys;
import Telbetix.smeui.uiutilities.UISavingService;
import Telbetix.smec_s.utility.HTTPRequester;
import Telbetix.smec_s.utility.HTTPRequesterException;
import Telbetix.smec_s.utility.RunProgram;
import Telbetix.smec_s.utility.clipboard.SmeClipboard;
import Telbetix.smec_s.utility.file.ExtendedFileUtility;
import Telbetix.smec_s.utility.print.LPR;
import Telbetix.smedg.Utility;
import Telbetix.smeui.uiform.UIDocGenerator;
import Telbetix.smeui.uiutilities.file.UIFileTransformer;
import Telbetix.smeui.uiutilities.file.ocr.OCREngine;
import Telbetix.smeui.uiutilities.file.ocr.OCRFileArrayResult;
import Telbetix.smeui.uiutilities.file.ocr.OCRFileResult;
import java.net.MalformedURLException;
import Telbetix.smeui.loa39.utility.A39Client;
import Telbetix.smeui.uiutilities.fatturaPA.controllers.InvoiceDataExtractor;
import Telbetix.smeui.uiutilities.fatturaPA.controllers.InvoiceDataFiller;
import Telbetix.smeui.uiutilities.fatturaPA.data.InvoiceData;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.LinkedHashMap;
import javax.crypto.Cipher;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Every member is static and there is no per-instance state. The mutable shared fields are the
 * IdFun formatter and the public LOCKED flag, so handlers pass data through the request structure
 * and the managers they call.
 */
public class UIInternalServiceManager {

	/**
	 * Method code that makes manageVariable answer with the variable search matrix instead of a
	 * plain variable list.
	 */
	public static final String SEARCH_VAR = "SRC.VAR";
	public static final String LIST = "LST";
	// lock swingworker activation
	public static final boolean LOCKER_SWINGWORKER_ACTIVATION = false;
	public static final Object LOCK_OBJECT = new Object();
	/**
	 * Setup function code. isLoocupInternalService accepts it, and the dispatcher treats it
	 * exactly like JA_SET, sending both to manageInternalSetupService.
	 */
	public static final String SERVICE_SETUP = "JA_00_01";
	public static boolean LOCKED = false;
	/**
	 * Marker searched in a reply to find where IdFun goes. It has no closing bracket and no
	 * trailing space, so the first text starting with these characters is taken as the Service
	 * element.
	 */
	public static final String SERVICE_TAG = "<Service";

	// Tells whether the function or program of the request is handled by an internal service
	public static boolean isLoocupInternalService(UIFunInputStructure aFunInput){
		// Function codes are compared ignoring case, except JA_HTM, JA_00_09, JA_MNU and JA_SEL,
		// which must match exactly. Program HTM and SEA must also match exactly, while IMD and OPN
		// ignore case. The list mirrors the dispatcher branches, so a new branch is reported as
		// internal only if its code is added here too. JATRE_34C with method VIS is routed by the
		// dispatcher but is not listed here. getFunzione and getProgramma must not return null.
		if (aFunInput.getFunzione().equalsIgnoreCase("JA_00_00")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_SET")
			|| aFunInput.getFunzione().equalsIgnoreCase(SERVICE_SETUP)
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_CART")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_02")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_EML")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_03")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_SEARCH")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_04")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_FILE")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_05")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_CHRONO")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_06")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_07")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_08")
			|| aFunInput.getProgramma().equals("HTM")
			|| aFunInput.getFunzione().equals("JA_HTM")
			|| aFunInput.getFunzione().equals("JA_00_09")
			|| aFunInput.getFunzione().equals("JA_MNU")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_10")
			|| aFunInput.getProgramma().equals("SEA")
			|| aFunInput.getFunzione().equals("JA_SEL")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_99")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_11")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_12")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_13")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_14")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_15")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_16")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_17")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_18")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_19")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_20")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_21")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_22")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_23")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_24")
			|| aFunInput.getFunzione().equalsIgnoreCase("BC_SERVER")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_25")
			|| aFunInput.getFunzione().equalsIgnoreCase("BC_CLIENT")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_26")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_27")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_28")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_29")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_30")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_31")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_32")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_33")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_34")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_35")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_36")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_37")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_38")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_39")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_40")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_41")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_42")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_43")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_44")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_45")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_46")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_47")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_48")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_49")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_50")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_51")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_52")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_53")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_54")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_55")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_56")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_57")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_58")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_59")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_60")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_61")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_98")
			|| aFunInput.getProgramma().equalsIgnoreCase("IMD")
			|| aFunInput.getProgramma().equalsIgnoreCase("OPN")
			)
			return true;
		else
			return false;
	}

	/**
	 * Runs the internal service without an XML document.
	 * @param aFrame
	 * @param aFunInputStructure
	 * @param aNumRequest request number
	 * @return String
	 */
	public static String manageInternalservice (
		MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure, String aNumRequest) {
		// Passes a null Document, so the saving and editing handlers build their content from the
		// structure's parameters and input instead of an incoming XML.
		return manageInternalservice(aFrame, aFunInputStructure, null, aNumRequest);
	}


    /**
     * The pattern MMddhhmmss gives ten digits: month, day, clock hour 01 to 12, minutes and
     * seconds. Because hh is a 12-hour clock, 14:07:09 and 02:07:09 on the same day format
     * identically. One instance serves every call of the dispatcher.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("MMddhhmmss");

    public static String manageInternalservice(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure, Document aXmlDocument, String aNumRequest) {
        // Read before dispatch, so the IdFun timestamp marks when the request arrived, not when
        // its handler finished.
        long vStartTime = System.currentTimeMillis();
        // Default reply, kept by any branch that assigns no result. This covers JA_SEL, JA_00_51
        // and JA_00_52 when no framework is initialized, and JA_00_12 when writing its message
        // fails.
        String vXmlResult = UIXmlUtilities.buildNullResponse("Funzione " + aFunInputStructure.getFunzione(), "", aFunInputStructure);
        // vFunInput starts as the very object passed in. The setProgramma, setMetodo and
        // setFunzione calls in the HTM branch therefore change the caller's structure. Only the
        // LET.FUN case replaces it with a freshly decoded one.
        UIFunInputStructure vFunInput = aFunInputStructure;
        String vFunzione = vFunInput.getFunzione();
        String vComponente = vFunInput.getProgramma();
        // Tested before any function code, so program IMD wins even when the function is one of
        // the codes below. Image creation also receives the input Document.
        if (aFunInputStructure.getProgramma().equalsIgnoreCase("IMD")) {
            vXmlResult = manageImageCreation(aFunInputStructure, aFrame, aXmlDocument);
        } else if (vFunzione.equalsIgnoreCase("JA_00_15") || (vFunInput.getProgramma().equals("OPN"))) { //Egonet - Open - Document opener
            // The method value does not change the handler: GET and every other method reach
            // manageDocOpener with the same arguments.
            if ("GET".equalsIgnoreCase(vFunInput.getMetodo())) {
                vXmlResult = manageDocOpener(aFrame, aFunInputStructure);
            } else {
                vXmlResult = manageDocOpener(aFrame, aFunInputStructure);
            }
        } else if (vFunzione.equalsIgnoreCase("JA_00_58")) { //Egonet - XML transformations
            vXmlResult = manageXmlTransformationRequest(aFunInputStructure);
        } else if (vComponente.equals("HTM") || vFunzione.equals("JA_HTM") || vFunzione.equals("JA_00_09")
                || (vFunzione.equals("JATRE_34C") && vFunInput.getMetodo().equals("VIS"))) { //Egonet DotHTM support
            // Reached for program HTM, for functions JA_HTM or JA_00_09, or for JATRE_34C with
            // VIS. The tests use vComponente and vFunzione captured before any setter runs, so the
            // changes made in one case do not affect which case is chosen. For example, program
            // HTM with function JATRE_34C and method VIS becomes program FRM with method DOC.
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
                // JA_00_09 with VIS or DOC is renamed JATRE_34C but keeps its method, so a VIS
                // request is not turned into DOC on this path.
                vFunInput.setFunzione("JATRE_34C");
            } else if (vFunzione.equals("JA_00_09") && vFunInput.getMetodo().equals("LET.FUN")) { // Function passed as parameter: fun(...)
                // Worked example: the parameter " fun(F(EXB;X;Y)) " trims to "fun(F(EXB;X;Y))".
                // The prefix test ignores case, the closing bracket must be the last character,
                // and the text between them, "F(EXB;X;Y)", is decoded into the structure used from
                // here on. When the parameter has another shape, an empty string is decoded
                // instead.
                String iParametro = vFunInput.getParametro().trim();
                String vNewFunz = "";
                if (iParametro.toLowerCase().startsWith("fun(") && iParametro.endsWith(")")) {
                    vNewFunz = iParametro.substring("fun(".length(), iParametro.length() - 1);
                }
                UIFunctionDecoder vDecoder = new UIFunctionDecoder(vNewFunz);
                vFunInput = vDecoder.getFunInput();
            } else if (vFunInput.getMetodo().equals("DSP.SPLF")) { // Gestione stampe generate da Egonet
                vFunInput.setFunzione(
                        EncodingManager.filterForbiddenChars("B\u00a3SER_06"));
            }
            // Uses vFunInput rather than aFunInputStructure, so the structure decoded in the
            // LET.FUN case is the one the HTML handler receives.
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
            // Only the selection dialog runs; the reply stays the default null response built
            // before dispatch.
            manageSearchInternalService(aFrame);
        } else if (vFunInput.getProgramma().equals("SEA")) { // Search services
            // Reached only when no earlier function code matched. A request with program SEA and,
            // for example, function JA_00_05 therefore goes to the file services instead.
            vXmlResult = manageSearchServices(aFrame, vFunInput);
        } else if (vFunzione.equalsIgnoreCase("JA_00_99")) { //Egonet's test services
            vXmlResult = manageTestServices(aFrame, aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_00_11")) { //Egonet's Alias services
            vXmlResult = manageAliasServices(aFrame, aFunInputStructure);
        } else if (vFunzione.equalsIgnoreCase("JA_00_12")) { //Handled by the graphic module, not valid in server mode
            // In server mode without forced messages, the reply is a level-90 message saying the
            // function belongs to the graphic module. Otherwise the result is null, which also
            // skips the IdFun step and hands null to the caller.
            if (MainApplication.SERVER && !MainApplication.FORCE_SERVER_MSG_ENABLED) {
                Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInputStructure);
                UIXmlUtilities.addMessage(90,
                        LangManager.getMsgDef("MSG.1252", "Funzione gestita in Looc.UP dal Modulo Grafico. Non valida in modalita' server!"),
                        vDoc);
                try {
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
            String vTmpXmlResult = manageVariable(aFunInputStructure, aFrame);
            // A grid answer is rewritten with the variables' titles. Otherwise (a tree, or a
            // string that does not parse) the answer is returned as it is.
            Document vXmlDoc = UIXmlUtilities.buildDocumentFromXmlString(vTmpXmlResult, false);
            if (UIGridXmlObject.isValidGridXml(vXmlDoc)) {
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
            // Two numbered codes and two named codes share the business continuity handler, which
            // receives the structure unchanged.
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
            // Object 1 code names the framework the caller asks for. The value IOTSPI keeps the
            // request away from the field framework.
            String vFramework = vFunInput.getCodiceOggetto1();
            // Order of preference: the IoT SPI framework when it reports initialized; otherwise
            // the field framework when initialized and not bypassed by IOTSPI. A
            // SezUnsupportedException from the field framework retries the request on
            // manageIoTManager. With neither framework initialized, the default null response is
            // kept.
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
            // Same pattern as JA_00_51. The WsC SPI framework is preferred and LOA38 comes next. A
            // SezUnsupportedException from LOA38 retries through manageWebServiceCallWscSPI. With
            // neither initialized, the default reply stays.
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
            // Codes that none of the branches above match are passed whole to
            // UIInternalServiceCaller. Its reply is stamped like the others.
            UIInternalServiceCaller vCaller = new UIInternalServiceCaller();
            vXmlResult = vCaller.callService(aFunInputStructure);
        }
        // Adds the request identifier to the Service element
        if (vXmlResult != null) {
            // Stamping needs the marker after the first character. A reply that starts with the
            // Service tag, or lacks it, is returned as it is.
            int vServicePos = vXmlResult.indexOf(SERVICE_TAG);
            if (vServicePos > 0) {
                // The ID is "I", then the ten-character timestamp, then aNumRequest sized to 4 with
                // zeros, so the value holds no blank. For example "I0305020709" followed by "0000".
                String idFun = "I" + sdf.format(new Date(vStartTime)) + StringUtility.toSizedString(aNumRequest, 4, false, '0');
                try {
                    // Searches for an existing IdFun only from the Service tag onward, so one in
                    // an earlier element does not block the insertion. A value already on Service
                    // is kept and the reply returns unchanged.
                    int vIdFunPos = vXmlResult.indexOf(" IdFun=\"", vServicePos);
                    if (vIdFunPos >= 0) { // attributo gia' presente
                        return vXmlResult;
                    }
                    // The attribute is inserted right after the tag name and becomes the first
                    // attribute: "<Service Fun=..." turns into "<Service IdFun=\"...\" Fun=...".
                    // If anything here throws, the catch only logs and the unstamped reply is
                    // returned below.
                    StringBuilder vBuilder = new StringBuilder(vXmlResult.substring(0, vServicePos + SERVICE_TAG.length()));
                    vBuilder.append(" IdFun=\"").append(idFun).append("\"").append(vXmlResult.substring(vServicePos + SERVICE_TAG.length()));
                    return vBuilder.toString();
                } catch (Exception e) {
                    LogManager.error("Errore: impossibile aggiungere attributo IdFun=\"" + idFun + "\" a XML=" + vXmlResult);
                }
            }
        }
        return vXmlResult;
    }

    /**
     * Runs a rule through a new RuleExecManager per request. Any exception is logged and turned
     * into an error response built from the structure and the exception, instead of propagating to
     * the dispatcher.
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


	
    /**
     * Genera un foglio Excel a partire da un template
     *
     * @param aFunInputStructure
     * @return
     */
    private static String manageGenerateXlsFromTemplate(UIFunInputStructure aFunInputStructure) {
        String vResult = null;
        try {
            vResult = new XlsTemplateManager().getResult(aFunInputStructure);
        } catch (Exception e) {
            LogManager.error(e);
            vResult = UIXmlUtilities.buildErrorResponse(aFunInputStructure, "Errore generazione foglio Excel da template", e, 1024);
        }
        return vResult;
    }
    
    /**
     * Gestisce le statistiche delle funzioni
     *
     * @param aFunInputStructure la struttura della funzione
     * @return
     */
    private static String manageStatFun(UIFunInputStructure aFunInputStructure) { 
    	
    	return FunStatManager.getInstance().manageStatFun(aFunInputStructure);
    }
 
    /**
     * Effettua la trasformazione XSL
     *
     * @param aFunInputStructure
     * @return
     */
    private static String manageXmlTransformationRequest(UIFunInputStructure aFunInputStructure) {
        // The XSLTransformator singleton receives the whole structure. Unlike manageRuleExec, this
        // method catches nothing.
        return XSLTransformator.getInstance().getResult(aFunInputStructure);
    }
    
    
    
	
    /**
     * A new ManageRemoteLogRequest serves each request, so no remote-log state is kept in this
     * class between calls.
     */
    private static String manageRemoteLogRequest(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) {
    	ManageRemoteLogRequest vRemoteLogRequest = new ManageRemoteLogRequest();
    	return vRemoteLogRequest.manageRequest(aFunInputStructure, aFrame);
    }
    
   
    /**
     * SYS.INI unplugs any current field framework, initializes it again and logs the outcome as a
     * startup event. SYS.ALT only unplugs. Both return an empty string. Any other method runs
     * through executeFun, and a SezUnsupportedException is thrown on so the dispatcher can retry
     * with the IoT SPI framework.
     */
    private static String manageFieldManager(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) throws SezUnsupportedException {
    	String vRet = "";
		if ("SYS.INI".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
			boolean vStop = false;
			boolean vStart = false;
			if (UIFieldFrameworkManager.getInstance().getFramework()!=null) {
				// Unplugging first lets SYS.INI restart a framework that is already running. The
				// boolean result is not used afterwards.
				vStop = UIFieldFrameworkManager.getInstance().unplugAll();
			}
			vStart =  UIFieldFrameworkManager.getInstance().init();
			
			if (vStart) {
				LogManager.logStartup("TIM", "FLDINIT", "Inizializzazione interfaccia col campo effettuata","");
			}
			else {
				LogManager.logStartup("TIM", "FLDINIT", "Inizializzazione interfaccia col campo fallita","");
			}
		}
		else if ("SYS.ALT".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
			boolean vStop = false;
			if (UIFieldFrameworkManager.getInstance().getFramework()!=null) {
				vStop = UIFieldFrameworkManager.getInstance().unplugAll();
			}
		}
		else {
			vRet =  UIFieldFrameworkManager.getInstance().executeFun(aFunInputStructure, aFrame);
		}
		
		return vRet;
	}
    
    /**
     * Mirrors manageFieldManager for the IoT SPI framework, except that SezUnsupportedException is
     * caught here. The reply then becomes a two-row error grid holding *ERROR and the exception
     * message, or an empty string when no grid is built.
     */
    private static String manageIoTManager(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) {
    	String vRet = "";
		if ("SYS.INI".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
			boolean vStop = false;
			boolean vStart = false;
			if (SPIIoTFrameworkManager.getInstance().getFramework()!=null) {
				vStop = SPIIoTFrameworkManager.getInstance().unplugAll();
			}
			vStart =  SPIIoTFrameworkManager.getInstance().init();
			
			if (vStart) {
				LogManager.logStartup("TIM", "IOTINIT", "Inizializzazione interfaccia col campo effettuata","");
			}
			else {
				LogManager.logStartup("TIM", "IOTINIT", "Inizializzazione interfaccia col campo fallita","");
			}
		}
		else if ("SYS.ALT".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
			boolean vStop = false;
			if (SPIIoTFrameworkManager.getInstance().getFramework()!=null) {
				vStop = SPIIoTFrameworkManager.getInstance().unplugAll();
			}
		}
		else {
			try {
				vRet =  SPIIoTFrameworkManager.getInstance().executeFun(aFunInputStructure, aFrame);
			} catch (SezUnsupportedException ex1) {
				ex1.printStackTrace();
	            ArrayList<String[]> vErrorList = new ArrayList<String[]>();
	            vErrorList.add(new String[]{"*ERROR", "Sezione non trovata"});
	            vErrorList.add(new String[]{"Msg", ex1.getMessage()});
	            UIGridXmlObject vErrorGrid = Utilities.getErrorTable(vErrorList);
	            if (vErrorGrid != null) {
	                vRet = vErrorGrid.getXml("Errore di funzione", aFunInputStructure.toString(),"", "");
	            }
			}
		}
		
		return vRet;
	}
    
    /**
     * SYS.INI restarts the LOA38 web service framework. Every other method, SYS.ALT included, goes
     * to executeFun, whose SezUnsupportedException is thrown on for the dispatcher's WsC SPI
     * retry.
     */
    private static String manageWebServiceCall(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) throws SezUnsupportedException {
    	String vRet = "";
		if ("SYS.INI".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
			boolean vStop = false;
			boolean vStart = false;
			if (UILOA38FrameworkManager.getInstance().getFramework()!=null) {
				vStop = UILOA38FrameworkManager.getInstance().unplugAll();
			}
			vStart =  UILOA38FrameworkManager.getInstance().init();
			
			if (vStart) {
				LogManager.logStartup("TIM", "A38INIT", "Inizializzazione interfaccia con i Webservice","");
			}
			else {
				LogManager.logStartup("TIM", "A38INIT", "Inizializzazione interfaccia con i Webservice","");
			}
		}
		else {
			vRet =  UILOA38FrameworkManager.getInstance().executeFun(aFunInputStructure, aFrame);
		}
		
		return vRet;
	}
    /**
     * Works like manageWebServiceCall for the WsC SPI framework, with two differences. Each
     * non-init request is first written to the WSCSPI log. A SezUnsupportedException becomes an
     * error grid instead of propagating.
     */
    private static String manageWebServiceCallWscSPI(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) {
    	String vRet = "";
		if ("SYS.INI".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
			boolean vStop = false;
			boolean vStart = false;
			if (SPIWsCFrameworkManager.getInstance().getFramework()!=null) {
				vStop = SPIWsCFrameworkManager.getInstance().unplugAll();
			}
			vStart =  SPIWsCFrameworkManager.getInstance().init();
			
			if (vStart) {
				LogManager.logStartup("TIM", "SPIWsCINIT", "Inizializzazione interfaccia con i Webservice","");
			}
			else {
				LogManager.logStartup("TIM", "SPIWsCINIT", "Inizializzazione interfaccia con i Webservice","");
			}
		}
		else {
            try {
            	LogManager.log(LogManager.LOGGER.WSCSPI, aFunInputStructure.toString());
            	vRet =  SPIWsCFrameworkManager.getInstance().executeFun(aFunInputStructure, aFrame);
            } catch (SezUnsupportedException ex1) {
            	ex1.printStackTrace();
	            ArrayList<String[]> vErrorList = new ArrayList<String[]>();
	            vErrorList.add(new String[]{"*ERROR", "Sezione non trovata"});
	            vErrorList.add(new String[]{"Msg", ex1.getMessage()});
	            UIGridXmlObject vErrorGrid = Utilities.getErrorTable(vErrorList);
	            if (vErrorGrid != null) {
	                vRet = vErrorGrid.getXml("Errore di funzione", aFunInputStructure.toString(),"", "");
	            }
            }
		}
		
		return vRet;
	}
    
    /**
     * SYS.INI unplugs and restarts the LOA39 public functions framework. Other methods run through
     * executeFun with no exception handling here.
     */
    private static String managePublicFunctionsFramework(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) {
    	
    	String vRet = "";

		if ("SYS.INI".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
			boolean vStop = false;
			boolean vStart = false;
			if (UILOA39FrameworkManager.getInstance().getFramework()!=null) {
				vStop = UILOA39FrameworkManager.getInstance().unplugAll();
			}
			vStart =  UILOA39FrameworkManager.getInstance().init();
			
			if (vStart) {
				LogManager.logStartup("TIM", "A39INIT", "Inizializzazione esposizione funzioni pubbliche","");
			}
			else {
				LogManager.logStartup("TIM", "A39INIT", "Inizializzazione esposizione funzioni pubbliche","");
			}
		}
		else {

			vRet =  UILOA39FrameworkManager.getInstance().executeFun(aFunInputStructure, aFrame);
		}
		
		return vRet;
    }
    
    
    /**
     * The frame is not passed on; the windows system manager works from the structure alone.
     */
    private static String manageWindowsSystem(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) {
    	return UIWindowsSystemManager.getInstance().manageRequest(aFunInputStructure);
    }

	/**
	 * Resource requests need no frame; the resource singleton receives only the structure.
	 */
	private static String manageResource(UIFunInputStructure aFunInputStructure) {
		return UIResourceServiceManager.getInstance().manageRequest(aFunInputStructure);
	}
	
	/**
	 * Unlike the windows system and resource handlers, this one passes the frame on to its
	 * singleton together with the structure.
	 */
	private static String manageAS400Performance(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) {
		return AS400PerformanceManager.getInstance().manageRequest(aFunInputStructure, aFrame);
	}

        
    /**
     * Gestisce i servizi di connessione
     * <p>
     * I servizi gestiti sono
     * <li>ADD
     * <li>TIM
     * <li>ERR.TIM
     * <li>ERR.QUE
     * <li>PING
     * </p>
     *
     * @param aFunInputStructure
     * @param aFrame
     * @return
     */
    private static String manageConnectionService(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) {

        // ADD only logs a connection code made from the current date and time in the default
        // locale format. It returns null, so no reply document is produced.
        if ("ADD".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
            String codConn = SimpleDateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
            LogManager.info(LogManager.LOGGER.BAS, "Aggiunto codice connessione: " + codConn);
            return null;
        } else if ("TIM".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
            // TIM reports the current transaction session, or its absence, together with the
            // calling thread's id, name and stack. The stack is gathered before the wait, so it
            // shows the path that led to this request.
            LoocupSession ls = SessionManager.getInstance().getTransaction();
			StringBuilder b = new StringBuilder();
			try {
				b.append("ThreadInfo: id=").append(Thread.currentThread().getId());
				b.append(" Name=").append(Thread.currentThread().getName());
				b.append(" StackTrace=");
				StackTraceElement st[] = Thread.currentThread().getStackTrace();
				for (int i = 0; i < st.length; i++) {
					b.append(st[i]).append(", ");
				}
			} catch (Exception exc) {
				LogManager.error(exc);
			}

            String msg = null;
            int secondi = 20;
            if (ls == null) {
                msg = "FUN attesa " + secondi + " secondi. CONN_NON_REPERITA,  THREAD=" + b.toString();
                LogManager.warn(LogManager.LOGGER.BAS, msg);
            } else {
                msg = "FUN attesa " + secondi + " secondi. CONN = " + ls.toString()+" THREAD=" + b.toString() ;
                LogManager.info(LogManager.LOGGER.BAS, msg);
            }
            // The sleep blocks the calling thread for 20 * 1000 = 20000 ms. An interrupt ends the
            // wait early and is logged, and the level-20 message is still sent.
            try {
                // simula un'attesa di 20 secondi
            	Thread.sleep(secondi * 1000);
            } catch (InterruptedException ex) {
                LogManager.info(LogManager.LOGGER.BAS, "FUN attesa " + secondi + " secondi. conclusa!");
            }
            Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInputStructure);
            UIXmlUtilities.addMessage(20, msg, vDoc);
            try {
                return UIXmlUtilities.writeToStringFromDocument(vDoc);
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        } else if ("ERR.QUE".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
            return null;
        } else if ("ERR.TIM".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
            return null;
        } else if ("PING".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
            // PING uses the current transaction session when SESID is empty, otherwise the session
            // with that id. ACTION must be exactly STOPFUN or STARTFUN, case-sensitive, to switch
            // the session's ping test. Other values give the incorrect-function message, and an
            // unknown session gives the invalid-session message with the id filled in.
            String sessID = aFunInputStructure.getParamValue("SESID");
            String action = aFunInputStructure.getParamValue("ACTION");
            LoocupSession ls = null;
            if (StringUtility.isEmptyString(sessID)) {
                ls = SessionManager.getInstance().getTransaction();
            } else {
                ls = SessionManager.getInstance().getSession(sessID);
            }

            String msg = null;
            if (ls != null) {
                if ("STOPFUN".equals(action)) {
                    ls.setPingFunTestEnabled(false);
                    msg = "OK: ACTION=" + action + " SESID= " + ls.getClientSessionID();
                } else if ("STARTFUN".equals(action)) {
                    ls.setPingFunTestEnabled(true);
                    msg = "OK: ACTION=" + action + " SESID= " + ls.getClientSessionID();
                } else {
                    msg = LangManager.getMsgDef("MSG.1060", "Funzione non corretta");
                }

            } else {
                msg = LangManager.getMsgDef("MSG.0914", "La Sessione %0 non è valida!", sessID);
            }
            Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInputStructure);
            UIXmlUtilities.addMessage(20, msg, vDoc);
            // If writing the PING reply fails, the stack trace is printed and control falls
            // through to the generic unsupported-function reply below.
            try {
                return UIXmlUtilities.writeToStringFromDocument(vDoc);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Methods not handled above are logged and answered with a level-20 incorrect-function
        // message. A write failure here returns null.
        LogManager.info(LogManager.LOGGER.BAS, "Funzione non supportata: " + aFunInputStructure);
        String msg = LangManager.getMsgDef("MSG.1060", "Funzione non corretta");

        Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInputStructure);
        UIXmlUtilities.addMessage(20, msg, vDoc);
        try {
            return UIXmlUtilities.writeToStringFromDocument(vDoc);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
	/**
	 * A new UICacheService serves each request; the cache contents live outside this class.
	 */
	private static String manageCacheService(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) {
		UICacheService s = new UICacheService();
		return s.requestService(aFunInputStructure, aFrame);
	}
	/**
	 * Branches are tested in order. Session list, close and keep-alive need server mode;
	 * connection details and startup details do not. After those, the internal application server
	 * offers INF.SPR, DET.SPR, NAM.SVL and INF.SVL, and web application mode offers INF.SPR and
	 * DET.SPR. Any other mode gets a one-column error grid.
	 */
	private static String manageServiceProvider(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame, Document aXmlDocument)
	{
		String vRetXml = "";
		// Grid replies are written only when the session manager returns a grid; otherwise vRetXml
		// stays the empty string set above.
		if(MainApplication.SERVER && "INF.SES".equalsIgnoreCase(aFunInputStructure.getMetodo())) //Richiesta elenco connessioni
		{
			UIGridXmlObject vGrid = SessionManager.getInstance().getListSessionInfo(aFunInputStructure);
			if(vGrid != null)
				vRetXml = vGrid.getXml(LangManager.getMsgDef("MSG.0923", "Elenco connessioni"), aFunInputStructure.toString(), "", "");
		}
		else if ("INF.DET".equalsIgnoreCase(aFunInputStructure.getMetodo())) //Richiesta dettaglio connessione
		{
			UIGridXmlObject vGrid = SessionManager.getInstance().getSessionInfo(aFunInputStructure);
			if(vGrid != null)
				vRetXml = vGrid.getXml(LangManager.getMsgDef("MSG.1158", "Dettaglio connessione"), aFunInputStructure.toString(), "", "");
		}
		else if ("INF.STR".equalsIgnoreCase(aFunInputStructure.getMetodo())) //Richiesta dettaglio avvio
		{
			UIGridXmlObject vGrid = SessionManager.getInstance().getSessionStartupInfo(aFunInputStructure);
			if(vGrid != null)
				vRetXml = vGrid.getXml(LangManager.getMsgDef("MSG.1159", "Dettaglio avvio"), aFunInputStructure.toString(), "", "");
		}
		else if (MainApplication.SERVER && "CLO.SES".equalsIgnoreCase(aFunInputStructure.getMetodo())) //Chiusura della sessione
		{
			String codConn = aFunInputStructure.getParamValue("CodCon");
			Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInputStructure);
			// CodCon is checked with isValidSession before closing, so an unknown id gives a
			// level-60 warning instead of a close attempt.
			if(SessionManager.getInstance().isValidSession(codConn)){
				SessionManager.getInstance().closeSession(codConn);
				UIXmlUtilities.addMessage(20, LangManager.getMsgDef("MSG.0924", "Sessione %0 chiusa correttamente!", codConn), vDoc);
			}
			else{
				UIXmlUtilities.addMessage(60,LangManager.getMsgDef("MSG.0925", "Attenzione: la sessione %0 non esiste",codConn), vDoc);
			}
			try{
				 vRetXml = UIXmlUtilities.writeToStringFromDocument(vDoc);
			}
			catch(IOException e){
				LogManager.error(e);
				vRetXml = null;
			}
		}
		else if (MainApplication.SERVER && "PING.SES".equalsIgnoreCase(aFunInputStructure.getMetodo())) //Keep alive della sessione
		{
			String codConn = aFunInputStructure.getParamValue("CodCon");
			Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInputStructure);
			if(SessionManager.getInstance().isValidSession(codConn)){
				// Keep-alive only refreshes the session's last activity time to the current
				// millis. The level-20 reply echoes the client id and the server session id.
				LoocupSession ls = SessionManager.getInstance().getSession(codConn);
				ls.setLastActivityTime(System.currentTimeMillis());
				UIXmlUtilities.addMessage(20, "Keep alive client session ID: "+codConn+" server session: "+ls.getServerSessionID(), vDoc);
			}
			else{
				UIXmlUtilities.addMessage(60,LangManager.getMsgDef("MSG.0925", "Attenzione: la sessione %0 non esiste",codConn), vDoc);
			}
			try{
				 vRetXml = UIXmlUtilities.writeToStringFromDocument(vDoc);
			}
			catch(IOException e){
				LogManager.error(e);
				vRetXml = null;
			}
		}
		else if(MainApplication.START_APP_SERVER) {
			if("INF.SPR".equalsIgnoreCase(aFunInputStructure.getMetodo()))
			{
				UIGridXmlObject vGrid = InternalAppServerManager.getInstance().getOAVTable();
				if(vGrid != null)
					vRetXml = vGrid.getXml("Informazioni", aFunInputStructure.toString(), "Informazioni", "Service Provider");	
			}
			else if("DET.SPR".equalsIgnoreCase(aFunInputStructure.getMetodo()))
			{
				Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInputStructure);
				String vInfo = aFunInputStructure.getParamValue("COD");
				// With the internal server inactive, DET.SPR answers with an object that holds
				// only the not-active message.
				if(InternalAppServerManager.getInstance().isActive()) {
					UIGridXmlObject vGrid = InternalAppServerManager.getInstance().getOAVTable();
					// Looks up the rows whose attribute column equals COD. The first match's
					// object column is split into a two-character type and the rest as parameter:
					// "J1PATHFILE" gives "J1" and "PATHFILE", and a one-character value gives two
					// empty parts.
					UIGridRow[] vRows = vGrid.getRowFromKeyValue("\u00a3OAVAT", vInfo, true);
					if(vRows != null && vRows.length > 0){
						String s = vRows[0].getValueForColumnCode("\u00a3OAVOT");
						String t = (s != null && s.length() >= 2)? s.substring(0, 2) : "";
						String p = (s != null && s.length() > 2)? s.substring(2) : "";
						UIXmlUtilities.addOggetto(vDoc.getRootElement(), t, p, vRows[0].getValueForColumnCode("\u00a3OAVOV"), vRows[0].getValueForColumnCode("\u00a3OAVSI"));
					}
					else
						UIXmlUtilities.addOggetto(vDoc.getRootElement(), "", "", "", LangManager.getMsgDef("MSG.0920", "OAV %0 non definito per Loocup Service Provider", vInfo));
				}
				else
					UIXmlUtilities.addOggetto(vDoc.getRootElement(), "", "", "", LangManager.getMsgDef("MSG.0921", "Loocup Service Provider NON attivo!"));
				try {
					vRetXml = UIXmlUtilities.writeToStringFromDocument(vDoc);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else if("NAM.SVL".equalsIgnoreCase(aFunInputStructure.getMetodo())) //Ritorna oggetto di risposta con il nome della servlet da richiamare
			{		
				vRetXml = InternalAppServerManager.getInstance().getServletDefintion(aFunInputStructure);
			}
			else if("INF.SVL".equalsIgnoreCase(aFunInputStructure.getMetodo())) //Richiesta proprieta' servlet
			{
				// The SVL input names the servlet; InternalAppServerManager.INFO_SERVLET is used
				// when it is missing.
				String vServletCode = aFunInputStructure.getInputValue("SVL", InternalAppServerManager.INFO_SERVLET);
				UIGridXmlObject vGrid = InternalAppServerManager.getInstance().getServletOAVTable(vServletCode);
				if(vGrid != null)
					vRetXml = vGrid.getXml(LangManager.getMsgDef("MSG.0922", "Proprieta'"), aFunInputStructure.toString(), LangManager.getMsgDef("MSG.0922", "Proprieta'"), "Servlet");
			}
			else{
				vRetXml = UIXmlUtilities.buildErrorXml(aFunInputStructure, LangManager.getMsgDef("MSG.1060", "Funzione non corretta"), null);
			}
		}
		else if(MainApplication.isWEBAPP()) {
			if("INF.SPR".equalsIgnoreCase(aFunInputStructure.getMetodo()))
			{
				UIGridXmlObject vGrid = SessionManager.getInstance().getOAVTable();
				if(vGrid != null)
					vRetXml = vGrid.getXml("Informazioni", aFunInputStructure.toString(), "Informazioni", "Service Provider");	
			}
			else if("DET.SPR".equalsIgnoreCase(aFunInputStructure.getMetodo()))
			{
				Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInputStructure);
				String vInfo = aFunInputStructure.getParamValue("COD");
				UIGridXmlObject vGrid = SessionManager.getInstance().getOAVTable();
				UIGridRow[] vRows = vGrid.getRowFromKeyValue("\u00a3OAVAT", vInfo, true);
				if(vRows != null && vRows.length > 0){
					String s = vRows[0].getValueForColumnCode("\u00a3OAVOT");
					String t = (s != null && s.length() >= 2)? s.substring(0, 2) : "";
					String p = (s != null && s.length() > 2)? s.substring(2) : "";
					UIXmlUtilities.addOggetto(vDoc.getRootElement(), t, p, vRows[0].getValueForColumnCode("\u00a3OAVOV"), vRows[0].getValueForColumnCode("\u00a3OAVSI"));
				}
				else
					UIXmlUtilities.addOggetto(vDoc.getRootElement(), "", "", "", LangManager.getMsgDef("MSG.0920", "OAV %0 non definito per Loocup Service Provider", vInfo));
				try {
					vRetXml = UIXmlUtilities.writeToStringFromDocument(vDoc);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else{
				vRetXml = UIXmlUtilities.buildErrorXml(aFunInputStructure, LangManager.getMsgDef("MSG.1060", "Funzione non corretta"), null);
			}
		}
		else
		{
			// Reached when neither the internal application server nor web application mode is on.
			// The message states which mode the request needs: server mode without the app server,
			// or client mode. It is returned as a single-row grid titled like the servlet
			// properties.
			UIGridColumn[] vCols = {new UIGridColumn("C1", LangManager.getMsgDef("MSG.0002", "Errore"), "", "100", "", "","","","","")};
			UIGridRow[] vRows = new UIGridRow[1];
			if(MainApplication.SERVER && !MainApplication.START_APP_SERVER){
				vRows[0] = new UIGridRow("", "", "", new String[]{LangManager.getMsgDef("MSG.1061", "Richiesta valida solo quando application server interno attivo")});
				vRetXml = UIXmlUtilities.buildErrorXml(aFunInputStructure, LangManager.getMsgDef("MSG.1061", "Richiesta valida solo quando application server interno attivo"), null);
			}
			else{ //Client 
				vRows[0] = new UIGridRow("", "", "", new String[]{LangManager.getMsgDef("MSG.0926", "Richiesta valida solo in modalita' Sme.Up Provider ")});
				vRetXml = UIXmlUtilities.buildErrorXml(aFunInputStructure, LangManager.getMsgDef("MSG.0926", "Richiesta valida solo in modalita' Sme.Up Provider "), null);
			}	
			UIGridXmlObject vGrid = new UIGridXmlObject(vCols, vRows);
			vRetXml = vGrid.getXml(LangManager.getMsgDef("MSG.0922", "Proprieta'"), aFunInputStructure.toString(), LangManager.getMsgDef("MSG.0922", "Proprieta'"), "Servlet");
		}
				
		return vRetXml;
	}
	
	
	/**
	 * A new UILogService serves each request and receives both the frame and the structure.
	 */
	private static String manageLog(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure)
	{
		UILogService vLogService = new UILogService();
		return vLogService.requestService(aFrame, aFunInputStructure);
	}
	

	/**
	 * Only MAP.DAV does anything. Every path returns an empty string except when the drive already
	 * exists. DNAME chooses the drive letter, and USER and PASS the credentials. The mount is done
	 * by writing a one-line net use batch file to a session temp folder and opening it.
	 */
	private static String manageWebDav(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure)
	{
		if("MAP.DAV".equalsIgnoreCase(aFunInputStructure.getMetodo()))
		{
			String vDriveName = aFunInputStructure.getParamValue("DNAME");
			
			String vUser = aFunInputStructure.getParamValue("USER","demo.user");
			String vPass = aFunInputStructure.getParamValue("PASS","");
			String vRemoteAddress = "https://webdav.example/dav";
			
			// With no DNAME, the roots are printed and the first letter from M to Z whose root
			// does not exist is chosen; with M: and N: present, the drive is O. If all fourteen
			// exist, vDriveName stays empty and the check below returns.
			if(StringUtility.isEmpty(vDriveName)) {
				FileSystemView fsw = FileSystemView.getFileSystemView(); 
				File[] vRoots = fsw.getRoots();
				for (int i = 0; i < vRoots.length; i++) {
					System.out.println("Roots: " + vRoots[i]);
				}
				
				String d = "MNOPQRSTUVWXYZ";
										
				// Primo disco libero tra M e Z
				for(int i = 0; i < d.length(); i++) {
					File f = new File(""+d.charAt(i)+":" + File.separator);
					if (!f.exists()) {
						vDriveName = ""+d.charAt(i);
						break;
					}
				}
			}
			
			// The drive name must be a single letter, and neither credential may contain a double
			// quote or a line break. Otherwise nothing is written and an empty string is returned.
			if(vDriveName == null || !vDriveName.matches("[A-Za-z]")
					|| !isBatchQuotable(vUser) || !isBatchQuotable(vPass)) {
				return "";
			}
			
			File f = new File(vDriveName + ":"+File.separator);
			
			if(f.exists()){
				//Disco gia' montato
				return "Disco gi\u00e0 montato";
			}
			else{						
				//Disco non montato, provo a montarlo
				String vSessionId = MainGuiFrame.getServerSessionID();
				// Without a server session id, the temp file goes under TMP.
				if(vSessionId == null) vSessionId = "TMP";
				File vMount = FileUtility.createTempFile(vSessionId, "MAP_DAV", "mountDrive.bat");
				
				// An empty password is left out of the command rather than passed as an empty
				// quoted argument. Example: drive O, user u and no password give net use O:
				// <address>  /USER:"u".
				String vPassArg = StringUtility.isEmpty(vPass) ? "" : quoteBatchArgument(vPass);
				String aString = "net use "+vDriveName +": "+vRemoteAddress+" " + vPassArg + " /USER:" +quoteBatchArgument(vUser);
				
				FileUtility.write(aString, vMount);
				FileOpener.openFile(vMount);
			}
		}
		return "";
	}
	
	/**
	 * Null counts as quotable. A double quote would close the quoted argument early, and a
	 * carriage return or line feed would start a new batch line, so values containing any of them
	 * are refused.
	 */
	private static boolean isBatchQuotable(String aValue)
	{
		return aValue == null || (aValue.indexOf('"') < 0 && aValue.indexOf('\r') < 0 && aValue.indexOf('\n') < 0);
	}
	
	/**
	 * Wraps the value in double quotes and doubles each percent sign so the batch interpreter does
	 * not read it as a variable reference. For example, ab%c becomes "ab%%c", and null becomes "".
	 */
	private static String quoteBatchArgument(String aValue)
	{
		String vValue = aValue == null ? "" : aValue;
		return "\"" + vValue.replace("%", "%%") + "\"";
	}
	
	/**
	 * Loads grid data and runs SQL over it with UIGridXmlObject.executeQuery. The Fun input, a
	 * function string run through UIXmlProvider, wins over Pth, a file path. With neither, or with
	 * a method other than CRT.TAB or EXE.QRY, the result is null. Test(1), read from the input or
	 * else from the parameter, sets the test flag.
	 */
	private static String manageInternalGrid(UIFunInputStructure aFunInputStructure)
	{
		String vRet = null;
		if("CRT.TAB".equalsIgnoreCase(aFunInputStructure.getMetodo()))
		{
			aFunInputStructure.getInput();
			String vDataFun = aFunInputStructure.getInputValue("Fun");
			String vDataFile = aFunInputStructure.getInputValue("Pth");
			String vDb = aFunInputStructure.getInputValue("Db");
			String vTable = aFunInputStructure.getInputValue("Tbl");
			String vTestMode = aFunInputStructure.getInputValue("Test",aFunInputStructure.getParamValue("Test", ""));
			boolean vTest = "1".equalsIgnoreCase(vTestMode);
			
			Document vGridDoc = null;
			if(vDataFun != null){
				String vData = UIXmlProvider.readXml(UIFunInputStructure.getFunInputStructure(vDataFun));
				vGridDoc = UIXmlUtilities.buildDocumentFromXmlString(vData);
			}
			else if(vDataFile != null){
				vGridDoc = UIXmlUtilities.buildDocumentFromXmlFile(vDataFile);
			}
		
			if(vGridDoc != null){
				UIGridXmlObject vGrid = new UIGridXmlObject(vGridDoc);
				// CRT.TAB queries select * from the named table, so the reply lists everything
				// that was loaded. The same query text titles the grid.
				String vQry = "select * from " + vTable;
				UIGridXmlObject vRetGrid = UIGridXmlObject.executeQuery(vGrid, vQry, vDb, vTable,vTest);
				if(vRetGrid != null){
					vRet = vRetGrid.getXml(vQry,aFunInputStructure.toString(),vQry,"");
				}
			}
		}
		else if("EXE.QRY".equalsIgnoreCase(aFunInputStructure.getMetodo()))
		{
			aFunInputStructure.getInput();
			String vDataFun = aFunInputStructure.getInputValue("Fun");
			String vDataFile = aFunInputStructure.getInputValue("Pth");
			// EXE.QRY falls back to a fixed default database and to a table named with eight
			// random letters, different on each call. A query must therefore name its table
			// through Tbl to be able to refer to it.
			String vDb = aFunInputStructure.getInputValue("Db", "LOOCUP_DB");
			String vTable = aFunInputStructure.getInputValue("Tbl", StringUtility.randomAlphabetic(8));
			String vQuery = aFunInputStructure.getInputValue("Qry",aFunInputStructure.getParamValue("Qry", ""));
			String vTestMode = aFunInputStructure.getInputValue("Test",aFunInputStructure.getParamValue("Test", ""));
			boolean vTest = "1".equalsIgnoreCase(vTestMode);
			
			Document vGridDoc = null;
			if(vDataFun != null){
				String vData = UIXmlProvider.readXml(UIFunInputStructure.getFunInputStructure(vDataFun));
				vGridDoc = UIXmlUtilities.buildDocumentFromXmlString(vData);
			}
			else if(vDataFile != null){
				vGridDoc = UIXmlUtilities.buildDocumentFromXmlFile(vDataFile);
			}
		
			if(vGridDoc != null){
				UIGridXmlObject vGrid = new UIGridXmlObject(vGridDoc);
				UIGridXmlObject vRetGrid = UIGridXmlObject.executeQuery(vGrid, vQuery, vDb, vTable,vTest);
				if(vRetGrid != null){
					vRet = vRetGrid.getXml(vQuery,aFunInputStructure.toString(),vQuery,"");
				}
			}
		}
		
		return vRet;
	}
	
	private static String manageFileString(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure)
	{
		UIFileStringManagerService vFileServicesManager = new UIFileStringManagerService();
		return vFileServicesManager.requestService(aFunInputStructure);
	}
	
	
	private static String manageContactsImportExport(UIFunInputStructure aFunInput, MainGuiFrame aMainFrame)
	{
		UIContactsServicesManager  vContactsServicesManager = new UIContactsServicesManager ();
		return vContactsServicesManager.requestService(aFunInput);
	}

	/**
	 * EXB.LAY computes a print-mode layout for a grid: it first finds the font size in the test
	 * script, then fits the grid to a fixed width. H53.LAY runs a UIG53Module and returns its
	 * layout data file as a grid. EXB.STY returns style calculation XML for 8-point fonts and a
	 * 500 width. Each reads the grid by running the function string in the input; other methods or
	 * a null input give null.
	 */
	private static String manageLayoutData(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame, Document aXmlDocument) {
		String vRet = null;
		UIGridXmlObject vMatrixGrid = null;
		if (aFunInputStructure != null && aFunInputStructure.getMetodo().equalsIgnoreCase("EXB.LAY")) {
			// Default font size, kept when the script holds no box tagged with the hook value.
			int vFontSize = 7;
			LogManager.logSYSOUT("Cerco la dimensione file definita nello script STR_G53_01");
			// Costruisco la funzione per andarmi a leggere lo script dalla grid importata
			UIFunInputStructure vTestInput = (new UIFunctionDecoder(UIGridToPDFTest.FUN_BASE)).getFunInput();
			// A random value is passed as Dta to the test function. The box whose content ends
			// with that same value marks the cell whose size is used, so lines that do not contain
			// it are skipped without parsing.
			String vHook = UIVariableManager.getVarValue("*RANDOM");
			vTestInput.setInput("Dta(" + vHook + ")");
			String vAnswer = UIXmlProvider.readXml(vTestInput);
			Document vScriptDoc = UIXmlUtilities.buildDocumentFromXmlString(vAnswer);
			if (vScriptDoc != null) {
				String vCDataContent = UIXmlUtilities.getContenutoFromDocument(vScriptDoc);
				if (vCDataContent != null) {
					Vector[] vDataVect = null;
					LogManager.logSYSOUT("Estratto da CData: " + vCDataContent);
					BufferedReader vReader = new BufferedReader(new StringReader(vCDataContent));
					try {
						String vRow = vReader.readLine();
						while (vRow != null) {
							if (vRow.indexOf(vHook) > -1) {
								vDataVect = XnfPDFGenerator.extractBoxData(vRow);
								if (vDataVect != null && vDataVect.length > 0) {
									// In the first box vector, element 9 holds the content and
									// element 2 the dimension. Content such as "x;abc" is cut
									// after the last semicolon to "abc" before it is compared with
									// the hook, ignoring case.
									String vTestContent = (String) vDataVect[0].get(9);
									if (vTestContent.indexOf(";") > -1)
										vTestContent = vTestContent.substring(vTestContent.lastIndexOf(";") + 1);
									if (vHook.equalsIgnoreCase(vTestContent)) {
										vFontSize = (int) XnfPDFGenerator.getDimension((String) vDataVect[0].get(2));
										break;
									}
								}
							}
							vRow = vReader.readLine();
						}
					} catch (java.io.IOException vEx) {}
				}
			}
			String vInput = aFunInputStructure.getInput();
			if (vInput != null) {
				UIFunInputStructure vDataInput = (new UIFunctionDecoder(vInput)).getFunInput();
				// Leggo la matrice con intestazione originale (è la matrice da usare nella stampa)
				String vXmlString = UIXmlProvider.readXml(aFrame, vDataInput);
				if (vXmlString != null) {
					Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXmlString);
					if (vDoc != null)
						if (UIGridXmlObject.isValidGridXml(vDoc))
							vMatrixGrid = (new UIGridXmlObject(vDoc)).joinWithAdditionalColumnTables();
				}
				BaseFont vBaseFont = null;
				try {
					// Helvetica with code page 1252 provides the character metrics; creation
					// failures are only logged.
					vBaseFont = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, BaseFont.EMBEDDED);
				} catch (DocumentException ex) {
					LogManager.error(ex);
				} catch (IOException ex) {
					LogManager.error(ex);
				}
				// Larghezza di stampa disponibile, fissa
				int vAvailableWidth = 781;
				// Characters per line are the fixed width divided by the width of W at the chosen
				// size, truncated. If W measures 6.608 points, (int)(781 / 6.608) = 118. The
				// integer result is then kept in a float.
				float vSingleCharWidth = vBaseFont.getWidthPoint("W", vFontSize);
				float vAvailableChar = (int) (vAvailableWidth / vSingleCharWidth);
				LogManager.logSYSOUT("Spazio a disposizione " + vAvailableWidth + ", dimensione font " + vFontSize
						+ ", larghezza W " + vSingleCharWidth + ", numero caratteri " + vAvailableChar);
				// Devo calcolarmi la matrice in modalità stampa
				UIGridXmlObject vGrid = UIPdfGrid.toXmlPrintData(vMatrixGrid, new com.lowagie.text.Font(vBaseFont, vFontSize,
						com.lowagie.text.Font.NORMAL, Color.black), vAvailableChar, vFontSize);
				if (vGrid != null)
					vRet = vGrid.getXml("Dati di layout per matrice", aFunInputStructure.toString(), "Layout", "Matrice");
			}
		} else if (aFunInputStructure != null && aFunInputStructure.getMetodo().equalsIgnoreCase("H53.LAY")) {
			// The module runs on the fetched document, which is null when no XML came back. Its
			// layout data file is then read back as a grid.
			String vInput = aFunInputStructure.getInput();
			if (vInput != null) {
				UIFunInputStructure vDataInput = (new UIFunctionDecoder(vInput)).getFunInput();
				String vXmlString = UIXmlProvider.readXml(aFrame, vDataInput);
				Document vDoc = null;
				if (vXmlString != null)
					vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXmlString);
				UIG53Module vModule = new UIG53Module(aFrame, vDataInput, MainGuiFrame.getServerSessionID(), vDoc, false, true);
				vModule.work();
				// Risultato come xml
				File vFileXml = vModule.getLayoutDataFile();
				if (vFileXml != null) {
					Document vDocLayoutData = UIXmlUtilities.buildDocumentFromXmlFile(vFileXml);
					UIGridXmlObject vGrid = new UIGridXmlObject(vDocLayoutData);
					if (vDocLayoutData != null)
						vRet = vGrid.getXml("Dati di layout per documento", aFunInputStructure.toString(), "Layout", "Documento H53");
				}
			}
		} else if (aFunInputStructure != null && aFunInputStructure.getMetodo().equalsIgnoreCase("EXB.STY")) {
			//      Input come per EXB.LAY
			String vInput = aFunInputStructure.getInput();
			if (vInput != null) {
				UIFunInputStructure vDataInput = (new UIFunctionDecoder(vInput)).getFunInput();
				// Leggo la matrice con intestazione originale (è la matrice da usare nella stampa)
				String vXmlString = UIXmlProvider.readXml(aFrame, vDataInput);
				if (vXmlString != null) {
					Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXmlString);
					if (vDoc != null)
						if (UIGridXmlObject.isValidGridXml(vDoc))
							vMatrixGrid = (new UIGridXmlObject(vDoc)).joinWithAdditionalColumnTables();
				}
				BaseFont vBaseFont = null;
				try {
					vBaseFont = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, BaseFont.EMBEDDED);
				} catch (DocumentException ex) {
					LogManager.error(ex);
				} catch (IOException ex) {
					LogManager.error(ex);
				}
				UIPdfGrid vPdfGridGen = new UIPdfGrid("");
				// Non uso la tabella
				vPdfGridGen.toPdfPTable(vMatrixGrid, new com.lowagie.text.Font(vBaseFont, 8, com.lowagie.text.Font.NORMAL,
						Color.black), new com.lowagie.text.Font(vBaseFont, 8, com.lowagie.text.Font.NORMAL, Color.black), 500f);
				// The style calculation document is returned as raw XML rather than wrapped in a
				// grid, and it uses fixed colours and 8-point fonts.
				Document vDoc = vPdfGridGen.toStyleCalculationXML(vMatrixGrid, Color.black, Color.black, Color.lightGray, Color.white,
						Color.black, Color.blue, Color.blue, new com.lowagie.text.Font(vBaseFont, 8, com.lowagie.text.Font.NORMAL, Color.black),
						new com.lowagie.text.Font(vBaseFont, 8, com.lowagie.text.Font.NORMAL, Color.black), 500f);
				if (vDoc != null)
					vRet = vDoc.asXML();
			}
		}
		return vRet;
	}

	/**
	 * Lists the paths searched for an object's image or icon. IMG.LIS and ICO.LIS fill a list of
	 * search path infos. Program TRE returns one object per path in a base document; any other
	 * program returns a ten-column grid. RIS, default 1, sets vConRisalita when it is 1 or YES. An
	 * empty list or another method gives null.
	 */
	private static String manageImageService(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) {
		LinkedList<ImageSearchPathInfo> vInfo = new LinkedList<ImageSearchPathInfo>();
		String vFunMetodo = aFunInputStructure.getMetodo();
		String vIndex = aFunInputStructure.getParamValue("INDEX");
		String vRis = aFunInputStructure.getParamValue("RIS", "1");
		boolean vConRisalita = ("1".equalsIgnoreCase(vRis) || "YES".equalsIgnoreCase(vRis)) ? true : false;
		String vResult = null;
		if ("IMG.LIS".equalsIgnoreCase(vFunMetodo)) {
			TelbetixImageUtility.getImageUrl(aFunInputStructure.getTipoOggetto1(), aFunInputStructure.getParametroOggetto1(),
					aFunInputStructure.getCodiceOggetto1(), vIndex, vConRisalita, vInfo);
			// With vConRisalita on and the image cache enabled for this type and parameter, the
			// list filled by getImageUrl is replaced by the one from getImageSearchPathInfo.
			if (vConRisalita && UICacheUtility.getInstance().isEnabled(aFunInputStructure.getTipoOggetto1(),
					aFunInputStructure.getParametroOggetto1(), UICacheUtility.TYPE.IMG))
				vInfo = TelbetixImageUtility.getImageSearchPathInfo(aFunInputStructure.getTipoOggetto1(),
						aFunInputStructure.getParametroOggetto1(), aFunInputStructure.getCodiceOggetto1(), vIndex);
		} else if ("ICO.LIS".equalsIgnoreCase(vFunMetodo))
			TelbetixIconUtility.getIconUrl(aFunInputStructure.getTipoOggetto1(), aFunInputStructure.getParametroOggetto1(),
					aFunInputStructure.getCodiceOggetto1(), vIndex, vInfo);
		if (vInfo.size() > 0)
			if ("TRE".equalsIgnoreCase(aFunInputStructure.getProgramma())) {
				Document vDocResponse = Telbetix.smeui.uiutilities.UIXmlUtilities.buildLoocupDocument("Base", aFunInputStructure);
				ImageSearchPathInfo vImageInfo;
				for (Iterator iterator = vInfo.iterator(); iterator.hasNext();) {
					vImageInfo = (ImageSearchPathInfo) iterator.next();
					UIXmlUtilities.addOggetto(vDocResponse.getRootElement(), vImageInfo.getPathAsObject());
				}
				try {
					vResult = Telbetix.smeui.uiutilities.UIXmlUtilities.writeToStringFromDocument(vDocResponse);
				} catch (IOException e) {
					LogManager.error(e);
				}
			} else {
				UIGridColumn[] vColumns = { new UIGridColumn("STEP", LangManager.getMessage("LAB.0361"), "", "5", "", "NR", "", ""),
						new UIGridColumn("TIPO", LangManager.getMessage("VAL.0001"), "", "2", "", "", "", ""),
						new UIGridColumn("PARAM", LangManager.getMessage("VAL.0002"), "", "10", "", "OG[TIPO]", "", ""),
						new UIGridColumn("RPATH", LangManager.getMessage("LAB.0362"), "", "256", "", "[TIPO][PARAM]", "", ""),
						new UIGridColumn("PATH", LangManager.getMessage("LAB.0363"), "", "256", "", "J1PATHFILE", "", ""),
						new UIGridColumn("EXT", LangManager.getMessage("LAB.0364"), "", "10", "", "", "", ""),
						new UIGridColumn("SRC", LangManager.getMessage("LAB.0374"), "", "10", "", "", "", ""),
						new UIGridColumn("EXIST", LangManager.getMessage("LAB.0365"), "", "1", "", "V2SI/NO", "", ""),
						new UIGridColumn("TIMESTAMP", LangManager.getMsgDef("MSG.0586", "Istante"), "", "15", "H", "NR", "", ""),
						new UIGridColumn("TIME", LangManager.getMsgDef("MSG.1062", "Tempo"), "", "15", "", "NR", "", "") };
				UIGridRow[] vRows = new UIGridRow[vInfo.size()];
				ImageSearchPathInfo vImageSearchPathInfo;
				int vCounter = 0;
				for (Iterator vIterator = vInfo.iterator(); vIterator.hasNext();) {
					vImageSearchPathInfo = (ImageSearchPathInfo) vIterator.next();
					String vPathTipoParam = vImageSearchPathInfo.getPathTipoParam();
					// The type-parameter path is split like object codes: two characters of type,
					// and the rest as parameter.
					String vPathTipo = (vPathTipoParam != null && vPathTipoParam.length() >= 2) ? vPathTipoParam.substring(0, 2) : "";
					String vPathParam = (vPathTipoParam != null && vPathTipoParam.length() > 2) ? vPathTipoParam.substring(2) : "";
					String vPath = vImageSearchPathInfo.getPath();
					String vRPath = vImageSearchPathInfo.getResolvedPath();
					String vExt = vImageSearchPathInfo.getExtension();
					String vSrc = vImageSearchPathInfo.getPathSource();
					String vExist = (vImageSearchPathInfo.exists()) ? "1" : "";
					String vTimestamp = "" + vImageSearchPathInfo.getTimeInMillis();
					String vTime = "" + vImageSearchPathInfo.getTimeElapsed();
					// vCounter + 1 + "" adds before it concatenates, so the steps read 1, 2, 3
					// rather than 01, 11. EXIST holds "1" for a path that exists and an empty
					// string otherwise.
					vRows[vCounter] = new UIGridRow("", "", "",
							new String[] { vCounter + 1 + "", vPathTipo, vPathParam, vPath, vRPath, vExt, vSrc, vExist, vTimestamp, vTime });
					vCounter++;
				}
				UIGridXmlObject vXmlTable = new UIGridXmlObject(vColumns, vRows);
				vResult = vXmlTable.getXml("", aFunInputStructure.toString(false), "Paths ricerca img", "");
			}
		return vResult;
	}

	private static String manageImageCreation(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame, Document aXmlDocument) {
		return UIImageManager.getInstance().getImage(aFrame, aFunInputStructure, aXmlDocument);
	}

	private static String manageBusinessContinuity(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) {
		BCSingletonManager vBCManager = BCSingletonManager.getInstance();
		return vBCManager.manageRequest(aFrame, aFunInputStructure);
	}

	/**
	 * Reports installed applications read from the Windows registry. ALL or an empty method
	 * returns every application with date, time and user prefixed. ALL.STAT returns a four-column
	 * grid. PGM.FND searches by VENDOR, NAME and VERSION. QRY queries the registry key given in
	 * QRY, and TST runs one fixed query. Null input or any other method gives null.
	 */
	private static String manageInstalledProgram(UIFunInputStructure aFunInput, MainGuiFrame frame) {
		if (aFunInput == null)
			return null;
		String vFunzMetodo = aFunInput.getMetodo();
		String vResult = null;
		// Restituisco l'elenco di tutte le applicazioni installate
		if ("ALL".equalsIgnoreCase(vFunzMetodo) || StringUtility.isEmpty(vFunzMetodo)) {
			// Today's date is converted from day-month-year to YYMD to match the D8*YYMD column.
			// The same date, time and user go on every row.
			String vData = DateTimeUtility.getDataOdierna(false, "");
			vData = DateTimeUtility.convertiDMYYToYYMD(vData);
			String vOra = DateTimeUtility.getOraAttuale();
			String vUtente = UIVariableManager.getVarValue("*USER");
			Hashtable<String, Hashtable<String, String>> vTotalTable = RegistryWindowsUtility.getInstalledApp();
			Collection<Hashtable<String, String>> vTablesValue = vTotalTable.values();
			Iterator<Hashtable<String, String>> vIter = vTablesValue.iterator();
			Hashtable<String, String> vPropertiesTable;
			ArrayList<String> vPropertiesValuesList;
			int i = 0;
			UIGridXmlObject vGrid = null;
			while (vIter.hasNext()) {
				vPropertiesTable = vIter.next();
				vPropertiesValuesList = new ArrayList<String>(vPropertiesTable.values());
				// After the three fixed columns, the columns come from the first application's
				// property keys, skipping empty keys. An empty registry result leaves vGrid null,
				// and the reply is an empty string.
				if (i == 0) {
					i++;
					String vSinglePropertyKey;
					ArrayList<UIGridColumn> vColumns = new ArrayList<UIGridColumn>();
					vColumns.add(new UIGridColumn("Data", "Data", "Data", 8, "O", "D8*YYMD", "", ""));
					vColumns.add(new UIGridColumn("Ora", "Ora", "Ora", 6, "O", "I12", "", ""));
					vColumns.add(new UIGridColumn("Utente", "Utente", "Utente", 8, "O", "OJ*USRPRF", "", ""));
					Enumeration<String> vPropertiesKeyEnum = vPropertiesTable.keys();
					while (vPropertiesKeyEnum.hasMoreElements()) {
						vSinglePropertyKey = vPropertiesKeyEnum.nextElement();
						if (StringUtility.isNotEmptyString(vSinglePropertyKey))
							vColumns.add(new UIGridColumn(vSinglePropertyKey, vSinglePropertyKey, vSinglePropertyKey, 255, "O", "", "", ""));
					}
					UIGridColumn[] vColArr = vColumns.toArray(new UIGridColumn[vColumns.size()]);
					vGrid = new UIGridXmlObject(vColArr);
				}
				// Applications without properties add no row. The three prefix values are inserted
				// at positions 0, 1 and 2, ahead of the property values.
				if (vPropertiesValuesList.size() > 0) {
					vPropertiesValuesList.add(0, vData);
					vPropertiesValuesList.add(1, vOra);
					vPropertiesValuesList.add(2, vUtente);
					String[] vRowValues = vPropertiesValuesList.toArray(new String[vPropertiesValuesList.size()]);
					vGrid.addRow("", "", "", vRowValues);
				}
			}
			vResult = (vGrid != null)
					? vGrid.getXml("Applicazioni Installate", aFunInput.toString(), "Interrogazioni applicazioni", "Applicazioni Installate")
					: "";
			// Restituisco l'elenco aggiornato di tutte le applicazioni installate
		} else if ("ALL.STAT".equalsIgnoreCase(vFunzMetodo) || StringUtility.isEmpty(vFunzMetodo)) {
			// This branch has four fixed columns and no date, time or user prefix. Values are
			// read by the column names, and a missing property gives an empty string.
			Hashtable<String, Hashtable<String, String>> vTotalTable = RegistryWindowsUtility.getInstalledApp();
			Collection<Hashtable<String, String>> vTablesValue = vTotalTable.values();
			Iterator<Hashtable<String, String>> vIter = vTablesValue.iterator();
			Hashtable<String, String> vPropertiesTable;
			ArrayList<String> vPropertiesValuesList;
			int i = 0;
			UIGridXmlObject vGrid = null;
			while (vIter.hasNext()) {
				vPropertiesTable = vIter.next();
				vPropertiesValuesList = new ArrayList<String>();
				for (String vKey : RegistryWindowsUtility.APP_PROPERTIES) {
					vPropertiesValuesList.add(vPropertiesTable.get(vKey));
				}
				if (i == 0) {
					UIGridColumn[] vColArr = { new UIGridColumn("InstallLocation", "InstallLocation", "InstallLocation", "255", "O", "", "", ""),
							new UIGridColumn("UninstallString", "UninstallString", "UninstallString", "255", "O", "", "", ""),
							new UIGridColumn("DisplayName", "DisplayName", "DisplayName", "255", "O", "", "", ""),
							new UIGridColumn("Publisher", "Publisher", "Publisher", "255", "O", "", "", "") };
					i++;
					vGrid = new UIGridXmlObject(vColArr);
				}
				// A row is added for each application with at least one property, even when none
				// of the four named properties is present.
				if (vPropertiesTable.size() > 0) {
					String[] vRowValues = vPropertiesValuesList.toArray(new String[vPropertiesValuesList.size()]);
					vGrid.addRow("", "", "", vRowValues);
				}
			}
			vResult = (vGrid != null)
					? vGrid.getXml("Applicazioni Installate", aFunInput.toString(), "Interrogazioni applicazioni", "Applicazioni Installate")
					: "";
			// Restituisco il valore della ricerca dell'applicazione
		} else if ("PGM.FND".equalsIgnoreCase(vFunzMetodo)) {
			String vVendor = aFunInput.getParamValue("VENDOR");
			String vName = aFunInput.getParamValue("NAME");
			String vVersion = aFunInput.getParamValue("VERSION");
			vResult = RegistryWindowsUtility.searchApp(vVendor, vName, vVersion);
		} else {
			// Restituisco il valore della chiave di registro cercata
			if ("QRY".equalsIgnoreCase(vFunzMetodo))
				vResult = RegistryWindowsUtility.getQuery(aFunInput.getParamValue("QRY"));
			else {
				if ("TST".equalsIgnoreCase(vFunzMetodo))
					vResult = RegistryWindowsUtility
							.getQuery("HKEY_CURRENT_USER\\Software\\ABBYY\\FineReader\\9.00\\Scanning");
			}
		}
		return vResult;
	}

	/**
	 * Serves variable requests by method. LIS.VAR, SRC.VAR, LIS.LAN, TRE.VAR and TRE.LAN return
	 * lists as XML. VAR.SET, VAR.GET and VAR.DEL act on the variable named by object 1's code, and
	 * VAR.OAV returns its OAV table. VAR.GET returns the bare value, or *BLANK when it is
	 * undefined, rather than a document. Null input or other methods give null.
	 */
	static private String manageVariable(UIFunInputStructure aFunInput, MainGuiFrame aFrame) {

		/* Richiesta lista variabili (XML) */
		if ((aFunInput != null) && (aFunInput.getMetodo().equalsIgnoreCase("LIS.VAR")))
			return (UIVariableManager.getVarListAsTableXML().asXML());
		else
			/* Richiesta per la ricerca variabili (XML) */
			if ((aFunInput != null) && (aFunInput.getMetodo().equalsIgnoreCase(SEARCH_VAR)))
				return (UIVariableManager.getVarListAsMatrixSearch(null, aFunInput.toString(), null, null).asXML());
			else
				/* Richiesta lista variabili linguaggio (XML) */
				if ((aFunInput != null) && (aFunInput.getMetodo().equalsIgnoreCase("LIS.LAN")))
					return (LangManager.getVarListAsTableXML().asXML());
				else
					/* Richiesta lista variabili (XML ad albero) */
					if ((aFunInput != null) && (aFunInput.getMetodo().equalsIgnoreCase("TRE.VAR")))
						return (UIVariableManager.getVarListAsTreeXML().asXML());
					else
						/* Richiesta lista variabili linguaggio (XML ad albero) */
						if ((aFunInput != null) && (aFunInput.getMetodo().equalsIgnoreCase("TRE.LAN")))
							return (LangManager.getVarListAsTreeXML().asXML());
						else
							/* Richiesta modifica variabili */
							if ((aFunInput != null) && (aFunInput.getMetodo().equalsIgnoreCase("VAR.SET"))) {
								// The whole input becomes the new value, and the method answers
								// null.
								UIVariableManager
										.setVarValue(aFunInput.getCodiceOggetto1(), aFunInput.getInput());
								return (null);
							} else
								/* Richiesta valore variabile */
								if ((aFunInput != null) && (aFunInput.getMetodo().equalsIgnoreCase("VAR.GET"))) {

									String vValue = UIVariableManager.getVarValue(aFunInput.getCodiceOggetto1());

									if (vValue == null)
										vValue = "*BLANK";

									return (vValue);
								}

								else if ((aFunInput != null) && (aFunInput.getMetodo().equalsIgnoreCase("VAR.DEL"))) {
									/* Cancellazione variabile */
									UIVariableManager.deleteVar(aFunInput.getCodiceOggetto1());
									return (null);
								}

								else
									/* Schede variabile */
									if ((aFunInput != null) && (aFunInput.getMetodo().equalsIgnoreCase("VAR.OAV"))) {
										// Nam selects rows. Empty gives all eight, J/01 to J/08.
										// Otherwise a pipe-separated list picks rows in the order
										// given: "J/08|J/02" gives the resolved value, then the
										// description. Unknown codes are skipped, and a repeated
										// code repeats its row. An unknown variable gives the
										// empty table.
										String vOAVNam = aFunInput.getParamValue("Nam");

										UIGridXmlObject vOAVTable = UIXmlUtilities.createOAVTable();

										String vName = aFunInput.getCodiceOggetto1();

										UIVariable vVar = UIVariableManager.getVariable(vName);

										if (vVar != null) {
											String vDescrizione = vVar.getDescrizione();
											String vTipoVal = vVar.getTipoValore();
											String vParametroVal = vVar.getParametroValore();
											String vCodice = vVar.getCodVariabile();
											vVar.getValore();
											String vOrigine = vVar.getOrigine();
											Oggetto vObj = vVar.getValoreAsOggetto();
											String vCodiceOggetto = vObj.getCodice();
											String vSolvedValue = UIVariableManager.getSolvedVarValue(vVar
													.getCodVariabile());

											if (StringUtility.isEmptyString(vOAVNam)) {
												vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(
														"Nome completo", "J1STR", vName,
														TelbetixUtility.decodeObject(
																MainGuiFrame.getClientSessionID(), "J1STR",
																vName), "", "J/01", "", ""));
												vOAVTable.addRow(UIXmlUtilities.getOAVGridRow("Descrizione", "J1STR",
														vDescrizione, TelbetixUtility.decodeObject(
																MainGuiFrame.getClientSessionID(), "J1STR",
																vDescrizione), "", "J/02", "", ""));
												// Each row carries a decoding object built from the
												// variable: OGOG for the value type, "OG" plus the
												// type for the parameter, and type plus parameter
												// for the code. For example, type V3 with parameter
												// CLI decodes the code as object V3CLI.
												vOAVTable.addRow(UIXmlUtilities
														.getOAVGridRow("Tipo valore", "OGOG", vTipoVal,
																TelbetixUtility.decodeObject(
																		MainGuiFrame
																				.getClientSessionID(),
																		"OGOG", vTipoVal), "", "J/03",
																"", ""));
												vOAVTable.addRow(UIXmlUtilities
														.getOAVGridRow("Parametro valore", "OG" + vTipoVal,
																vParametroVal, TelbetixUtility.decodeObject(
																		MainGuiFrame
																				.getClientSessionID(),
																		"OG" + vTipoVal, vParametroVal), "",
																"J/04", "", ""));
												vOAVTable.addRow(UIXmlUtilities.getOAVGridRow("Codice valore", ""
														+ vTipoVal + vParametroVal, vCodice,
														TelbetixUtility.decodeObject(
																MainGuiFrame.getClientSessionID(), ""
																		+ vTipoVal + vParametroVal,
																vCodice), "", "J/05", "", ""));
												vOAVTable.addRow(UIXmlUtilities.getOAVGridRow("Origine", "", vOrigine,
														"", "", "J/06", "", ""));
												vOAVTable
														.addRow(UIXmlUtilities.getOAVGridRow("Oggetto valore", vObj
																.getTipo()
																+ vObj.getParametro(), "" + vCodiceOggetto,
																TelbetixUtility.decodeObject(
																		MainGuiFrame
																				.getClientSessionID(),
																		vObj.getTipo() + vObj.getParametro(), ""
																				+ vCodiceOggetto), "", "J/07",
																"", ""));
												vOAVTable.addRow(UIXmlUtilities.getOAVGridRow("Valore risolto",
														"J1VAR", "" + vSolvedValue, TelbetixUtility.decodeObject(
																MainGuiFrame.getClientSessionID(), "J1VAR", ""
																		+ vSolvedValue), "", "J/08", "", ""));

											} else {
												String[] vOAVArr = vOAVNam.split("\\|");
												for (int i = 0; i < vOAVArr.length; i++) {
													String vSingleOAVNam = vOAVArr[i];
													if ("J/01".equalsIgnoreCase(vSingleOAVNam))
														vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(
																"Nome completo", "J1STR", vName,
																TelbetixUtility.decodeObject(
																		MainGuiFrame
																				.getClientSessionID(),
																		"J1STR", vName), "", "J/01", "", ""));

													else if ("J/02".equalsIgnoreCase(vSingleOAVNam))
														vOAVTable.addRow(UIXmlUtilities.getOAVGridRow("Descrizione",
																"J1STR", vDescrizione, TelbetixUtility.decodeObject(
																		MainGuiFrame
																				.getClientSessionID(),
																		"J1STR", vDescrizione), "", "J/02", "",
																""));
													else if ("J/03".equalsIgnoreCase(vSingleOAVNam))
														vOAVTable.addRow(UIXmlUtilities
																.getOAVGridRow("Tipo valore", "OGOG", vTipoVal,
																		TelbetixUtility.decodeObject(
																				MainGuiFrame
																						.getClientSessionID(),
																				"OGOG", vTipoVal), "", "J/03",
																		"", ""));
													else if ("J/04".equalsIgnoreCase(vSingleOAVNam))
														vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(
																"Parametro valore", "OG" + vTipoVal, vParametroVal,
																TelbetixUtility.decodeObject(
																		MainGuiFrame
																				.getClientSessionID(),
																		"OG" + vTipoVal, vParametroVal),
																"", "J/04", "", ""));
													else if ("J/05".equalsIgnoreCase(vSingleOAVNam))
														vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(
																"Codice valore", "" + vTipoVal + vParametroVal,
																vCodice, TelbetixUtility.decodeObject(
																		MainGuiFrame
																				.getClientSessionID(), ""
																				+ vTipoVal + vParametroVal,
																		vCodice), "", "J/05", "", ""));
													else if ("J/06".equalsIgnoreCase(vSingleOAVNam))
														vOAVTable.addRow(UIXmlUtilities.getOAVGridRow("Origine", "",
																vOrigine, "", "", "J/06", "", ""));
													else if ("J/07".equalsIgnoreCase(vSingleOAVNam))
														vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(
																"Oggetto valore", vObj.getTipo()
																		+ vObj.getParametro(), ""
																		+ vCodiceOggetto, TelbetixUtility
																		.decodeObject(
																				MainGuiFrame
																						.getClientSessionID(),
																				vObj.getTipo()
																						+ vObj.getParametro(),
																				"" + vCodiceOggetto), "",
																"J/07", "", ""));
													else if ("J/08".equalsIgnoreCase(vSingleOAVNam))
														vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(
																"Valore risolto", "J1VAR", "" + vSolvedValue,
																TelbetixUtility.decodeObject(
																		MainGuiFrame
																				.getClientSessionID(),
																		"J1VAR", "" + vSolvedValue), "",
																"J/08", "", ""));
												}
											}
										}
										return (vOAVTable.getXml("OAV Variabile", aFunInput.toString(),
												"OAV Variable", vName));
									} else
										return (null);
	}

	/**
	 * Keeps only the band children. Each element matched by the XPath, evaluated from the root,
	 * loses every other child element. Children are visited from last to first.
	 */
	static private void cleanContent(Document d, String aNodeName) {
		/* pulisce quanto richiesto */
		List<Element> vElements = (List<Element>) d.getRootElement().selectNodes(aNodeName);
		for (int i = 0; i < vElements.size(); i++) {
			Element e = vElements.get(i);
			List<Element> vSubElement = (List<Element>) e.elements();
			for (int j = vSubElement.size() - 1; j >= 0; j--) {
				Element s = vSubElement.get(j);

				String name = s.getName();
				if (!("band".equals(name))) {
					s.detach();
				}
			}
		}

	}

	/**
	 * Passes the request and the frame straight to UIFlowService.manageInternalService.
	 */
	static private String manageFlow(UIFunInputStructure aFunInput, MainGuiFrame aFrame) {
		return (UIFlowService.manageInternalService(aFunInput, aFrame));
	}

	/**
	 * Metodo che esegue il manager delle chiamate rivolte al Wizard.
	 * 
	 * @param aFrame
	 * @param aFunInputStructure
	 */
	static private String manageWizardServices(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure) {
		// A new wizard manager is built for each request from the frame and the structure.
		UIG30InternalServiceManager vWizardManager = new UIG30InternalServiceManager(aFrame, aFunInputStructure);
		return vWizardManager.getResult();
	}

	/**
	 * Metodo che esegue il manager delle chiamate rivolte all'input panel g30.
	 * 
	 * @param aFunInputStructure
	 * @param aFrame
	 */
	static private String manageInputPanelG30Services(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) {

		// The manager comes from the current transaction session, so its state belongs to that
		// session rather than to this class.
		return (SessionManager.getInstance().getTransaction().getInputPanelG30ServiceManagerInstance()
				.getResult(aFrame, aFunInputStructure));
	}

	/**
	 * Metodo che esegue il manager delle chiamate rivolte alla mail.
	 * 
	 * @param aFrame
	 * @param aFunInputStructure
	 */
	static private String manageMailInternalService(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure) {
		String vXmlResult = null;
		// Methods that UIMailEngine does not allow are answered with null, without creating an
		// engine.
		if (UIMailEngine.isAllowedMethod(aFunInputStructure.getMetodo())) {
			UIMailEngine vReader = new UIMailEngine(aFrame, aFunInputStructure);
			vXmlResult = vReader.work();
		}
		return vXmlResult;
	}

	/**
	 * Metodo che gestisce la generazione dei barcode (CRT.BRC) e dei documenti html.
	 * 
	 * @param aFrame
	 * @param aFunInputStructure
	 */
	static private String manageHtmlInternalService(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure) {

		// CRT.BRC writes barcode images into a temp folder and returns a two-column grid of values
		// and image paths. Every other method renders a document through UIHtmlDocGenerator.
		String vXmlResult = "";

		if ((aFunInputStructure != null) && ("CRT.BRC".equalsIgnoreCase(aFunInputStructure.getMetodo()))) {
			String vParameter = aFunInputStructure.getParametro();
			String vInput = aFunInputStructure.getInput();
			// Settings come from the parameter string: TIP is the barcode type, VAL the values,
			// IMG the image format (JPEG or JPG, PNG, GIF) and COL the column code.
			Hashtable<String, String> vParamTable = UIFunInputStructure.buildParamVarsList(vParameter);
			UIFunInputStructure.buildParamVarsList(vInput);
			String vBarcodeType = vParamTable.get("TIP");
			String vBarcodeValuesString = vParamTable.get("VAL");
			String vBarcodeImageType = vParamTable.get("IMG");
			// codice colonna, vuoto se non indicato
			String vColumnCode = vParamTable.get("COL");
			if (vColumnCode == null)
				vColumnCode = "";

			if (vBarcodeType == null)
				vBarcodeType = vParamTable.get("TIP");

			// Without VAL, the whole input is the value list. Values are split on "|", so "A1|B2"
			// gives two barcodes.
			if (vBarcodeValuesString == null) {
				// se non indicati i valori barcode utilizzo l'input
				vBarcodeValuesString = vParamTable.get("VAL");
				if (vBarcodeValuesString == null)
					vBarcodeValuesString = vInput;
			}
			if (vBarcodeImageType == null)
				vBarcodeImageType = vParamTable.get("IMG");

			String[] vBarcodeVals = new String[0];
			if (vBarcodeValuesString != null) {
				// recupero l'array dei codici
				vBarcodeVals = vBarcodeValuesString.split("\\|");
			}

			String[] vImgPathArr = new String[vBarcodeVals.length];
			// scrivo le immagini in una cartella temporanea
			long vTime = System.currentTimeMillis();
			// The folder name uses the current milliseconds, so a later request writes into a
			// fresh folder. The folder and each file are marked for deletion when the JVM exits.
			File vImgDir = FileUtility.getLoocupTempFolder(MainGuiFrame.getServerSessionID(),
					"INT" + File.separator + "BRC" + File.separator + vTime);
			if (!FileUtility.fileExists(vImgDir)) {
				vImgDir.mkdirs();
				vImgDir.deleteOnExit();
			}
			for (int i = 0; i < vBarcodeVals.length; i++) {
				String vSingleToken = vBarcodeVals[i];
				// splitBarcode takes the token and the default type and gives back the type and
				// the value used for that token.
				String[] vBarcode = BarcodesGenerator.splitBarcode(vSingleToken, vBarcodeType);
				String vSingleType = vBarcode[0];
				String vSingleValue = vBarcode[1];
				Image vImg = null;
				String vImagePath = "";
				try {
					vImg = BarcodesGenerator.getAWTImageOfBarcode(vSingleType, vSingleValue, Float.valueOf(-1),
							Boolean.valueOf(false));
					if (vImg != null) {
						File vImgFile = null;

						// Files are named with the time and the index, for example <time>_0.jpg
						// for the first value, and JPEG is written at quality 100. An unknown
						// format writes nothing, and that value's path stays empty.
						if ("JPEG".equalsIgnoreCase(vBarcodeImageType) || "JPG".equalsIgnoreCase(vBarcodeImageType)) {
							// scrivo l'immagine
							vImgFile = FileUtility.getFile(vImgDir, vTime + "_" + i + ".jpg");
							ImageUtilities.writeAsJpegFile(vImg, vImgFile, 100);
						} else if ("PNG".equalsIgnoreCase(vBarcodeImageType)) {
							vImgFile = FileUtility.getFile(vImgDir, vTime + "_" + i + ".png");
							try {
								ImageUtilities.writeAsPngFile(vImg, vImgFile);
							} catch (IOException e) {
								vImgFile = null;
								LogManager.error(e);
							}
						} else if ("GIF".equalsIgnoreCase(vBarcodeImageType)) {

							vImgFile = FileUtility.getFile(vImgDir, vTime + "_" + i + ".gif");
							try {
								ImageUtilities.writeAsGifFile(vImg, vImgFile);
							} catch (AWTException ex) {
								vImgFile = null;
								LogManager.error(ex);
							} catch (IOException ex) {
								vImgFile = null;
								LogManager.error(ex);
							}
						}
						if (vImgFile != null) {
							/*
							 * imposto il file da cancellare all'uscita dal client
							 */
							vImgFile.deleteOnExit();
							vImagePath = vImgFile.getAbsolutePath();
						}
					}
				} catch (BadElementException e) {
					LogManager.error(e);
				} catch (IllegalArgumentException ex) {
					LogManager.error(ex);
				}
				if (vImagePath != null)
					vImgPathArr[i] = vImagePath;
			}
			// Preparo la griglia da restituire al client
			UIGridRow[] rows = new UIGridRow[vImgPathArr.length];
			int maxPathLength = 0;
			int maxValLength = 0;
			for (int i = 0; i < vImgPathArr.length; i++) {
				String vBarcodePath = vImgPathArr[i];
				String vBarcodeVal = vBarcodeVals[i];
				String vResultToAdd = null;

				if (vBarcodePath != null)
					vResultToAdd = vBarcodePath;
				else
					vResultToAdd = "*NONE";
				// Each row pairs an input value with its path. Column widths are the longest value
				// and the longest path. The image column code is COL + "_BRC", which gives "_BRC"
				// when COL is missing.
				rows[i] = new UIGridRow("", "", "", new String[] { vBarcodeVal, vResultToAdd });
				if (vBarcodePath.length() > maxPathLength)
					maxPathLength = vBarcodePath.length();
				if (vBarcodeVal != null) {
					if (vBarcodeVal.length() > maxValLength)
						maxValLength = vBarcodeVal.length();
				}
			}
			UIGridXmlObject vGridToReturn = new UIGridXmlObject(new UIGridColumn[] {
					new UIGridColumn("CODICE", LangManager.getMsgDef("MSG.0610", "Valori Barcode"),
							"Valori Barcode", maxValLength + "", "O", "**", "", ""),
					new UIGridColumn(vColumnCode + "_" + "BRC", "Barcode", "Barcode", maxPathLength + "", "O",
							"J4IMG", "", "") });
			vGridToReturn.setRows(rows);
			vXmlResult = vGridToReturn.getXml("Generazione barcode", aFunInputStructure.toString(false), "", "",
					"JA_00_09");
		} else {
			// NOTRANS(1) returns the generator's raw document. Content already judged HTML by
			// isHtmlCandidate is also returned raw. Otherwise the generator runs in HTM mode. A
			// null document shows an information message through UIMessageShower and returns an
			// empty string.
			Document vDataDoc = UIXmlUtilities.buildDocumentFromXmlString(UIHtmlDocGenerator
					.getDocXML(aFunInputStructure));
			if ((vDataDoc != null) && ("1".equalsIgnoreCase(aFunInputStructure.getParamValue("NOTRANS")))) {
				// si vuole l'xml grezzo
				vXmlResult = vDataDoc.asXML();
			} else if (vDataDoc != null) {
				Node vDraftContEl = vDataDoc.getRootElement().selectSingleNode("//Contenuto");
				Element vContEl = null;
				if (vDraftContEl instanceof Element)
					vContEl = (Element) vDraftContEl;
				// The text is the CDATA of the first Contenuto element anywhere in the document. A
				// match that is not an element leaves vContEl null.
				String vExtractedText = UIXmlUtilities.getCDataFromElement(vContEl);

				if (UIHtmlDocGenerator.isHtmlCandidate(vExtractedText)) {
					vXmlResult = vDataDoc.asXML();
				} else {
					UIHtmlDocGenerator vEngine = new UIHtmlDocGenerator(aFrame, vDataDoc);
					// The generator runs with the HTM document type, and its complete output is encoded
					// using the application encoding.
					vEngine.setDocumentType(UIDocGenerator.HTM);
					vEngine.run();
					vXmlResult = vEngine.getXmlCompleteOutputAsString(MainApplication.ENCODING);

				}
			} else {
				Element vMessaggioEl = null;
				LoocupMessage vMessageObj = new LoocupMessage(new Object(),
						"Visualizzazione documento fallita.<br>Controllare il contenuto",
						"La generazione del documento relativo alla funzione " + aFunInputStructure.toString()
								+ " \u00e8 fallita a causa del seguente errore generale: Documento XML nullo. Consultare i log per maggiori informazioni",
						65, UIMessageObject.TYPE.INFORMATION.getTypeString(), null);
				vMessaggioEl = vMessageObj.getMessageAsXml();
				UIMessageShower vShower = new UIMessageShower(aFrame);
				vShower.displaySingleMessage(vMessaggioEl);
			}
		}
		return vXmlResult;
	}
	
	/**
	 * Handles the JA_00_00 utility methods. Each branch builds its own reply; unlisted methods and
	 * a null input return null. The console methods act only when console redirection is CONSOLE.
	 */
	private static String manageInternalUtilityService(MainGuiFrame aFrame, UIFunInputStructure aFunInput) {
		String vRet = null;

		if (aFunInput != null) {

			// NUL gives an empty null response that carries the request.
			if ("NUL".equalsIgnoreCase(aFunInput.getMetodo())) {
				vRet = UIXmlUtilities.buildNullResponse("", "", aFunInput);
			} else if ("XML.RUN".equalsIgnoreCase(aFunInput.getMetodo()) || "XML.REA".equalsIgnoreCase(aFunInput.getMetodo())) {
				org.dom4j.Document vDoc = null;
				String vDataSrc = "";
				// Source of the document: when object 1 is a path-file object, the file is read
				// from disk; when object 1 is J1 FUN, its code is run as a function and the XML is
				// parsed. Object 2 J1 GRA names a program to substitute.
				if (TelbetixUtility.isPathFileObject(aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1())) {
					vDataSrc = FileUtility.validateStringAsCompletePath(aFunInput.getCodiceOggetto1());
					vDoc = UIXmlUtilities.buildDocumentFromXmlFile(vDataSrc);
				} else if ("J1".equalsIgnoreCase(aFunInput.getTipoOggetto1()) && "FUN".equalsIgnoreCase(aFunInput.getParametroOggetto1())) {
					vDataSrc = UIXmlProvider.readXml(UIFunInputStructure.getFunInputStructure(aFunInput.getCodiceOggetto1()));
					vDoc = UIXmlUtilities.buildDocumentFromXmlString(vDataSrc);
				}
				if (vDoc != null) {
					String vComponente = null;
					if ("J1".equalsIgnoreCase(aFunInput.getTipoOggetto2()) && "GRA".equalsIgnoreCase(aFunInput.getParametroOggetto2())) {
						vComponente = aFunInput.getCodiceOggetto2();
					}
					String vFunzione = UIXmlUtilities.getFunzioneFromLoocupXmlDocument(vDoc);
					// Program, parameter and input from the request replace those in the
					// document's function when they are non-empty and differ ignoring case. The
					// document is rewritten only if something changed.
					UIFunInputStructure vStruct = UIFunInputStructure.getFunInputStructure(vFunzione);
					// Vedo se ci sono modifiche nei parametri forniti
					boolean vStructModified = false;
					// controllo il programma - se è diverso lo sostituisco
					if (StringUtility.isNotEmptyString(vComponente) && !vStruct.getProgramma().equalsIgnoreCase(vComponente)) {
						vStruct.setProgramma(vComponente);
						vStructModified = true;
					}
					// controllo il parametro - se è fornito e diverso lo sostituisco
					String vParametro = aFunInput.getParametro();
					if (StringUtility.isNotEmptyString(vParametro) && !vStruct.getParametro().equalsIgnoreCase(vParametro)) {
						vStruct.setParametro(vParametro);
						vStructModified = true;
					}
					String vInput = aFunInput.getInput();
					// controllo l'input - se è fornito e diverso lo sostituisco
					if (StringUtility.isNotEmptyString(vInput) && !vStruct.getInput().equalsIgnoreCase(vInput)) {
						vStruct.setInput(vInput);
						vStructModified = true;
					}
					if (vStructModified) {
						// se ho modificato qualcosa aggiorno il documento
						UIXmlUtilities.setFunzioneToLoocupXmlDocument(vDoc, vStruct.toString());
					}
					
					// XML.RUN loads the document as a module in the main frame and returns null;
					// XML.REA returns the document as text.
					if ("XML.RUN".equalsIgnoreCase(aFunInput.getMetodo())) {
						MainGuiFrame.getFramePrincipale().loadModuleFromXMLDocument(vDoc);
					} else {
						try {
							vRet = UIXmlUtilities.writeToStringFromDocument(vDoc);
						} catch (IOException e) {
							LogManager.error(e);
						}
					}
				} else {
					// With no document, the reply is a level-60 information message that names
					// vDataSrc.
					vRet = UIXmlUtilities.getXmlMessageASDoc(aFunInput, "Esecuzione non riuscita", "Manca il file " + vDataSrc, 60, UIMessageObject.TYPE.INFORMATION).asXML();		
				}
			} else if ("XML.INI".equalsIgnoreCase(aFunInput.getMetodo())) {
				LoocupSession vTr = SessionManager.getInstance().getTransaction();
				vRet = vTr.getXmlEnvironment();
			} else if ("XML.LIN".equalsIgnoreCase(aFunInput.getMetodo())) {
				// costriuisco risposta standard di loocup
				org.dom4j.Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInput);
				// TODO
				// Se non è passato il parametro LIN (lingua) o NAZ (nazione)
				// ritorno le variabili linguistiche già in uso, altrimenti
				// leggo dal file di lang corrispondente
				// il problema è che in questa mappa le variabili non contengono
				// lo stato di ciò che è stato zippato, quindi il client
				// dovrebbe tenerne conto
				// mentre da file arriva tutto.
				String vLin = aFunInput.getParamInputValue("LIN");
				String vNaz = aFunInput.getParamInputValue("NAZ");
				
				// With neither LIN nor NAZ, the current session's language variables are listed.
				// With either one, that language file is read as UTF-8, and each Oggetto's Codice
				// and Testo become a Variable's Cod and Value. An unreadable file is logged and
				// leaves the reply without a Variables element.
				if (!StringUtility.isNotEmpty(vLin) && !StringUtility.isNotEmpty(vNaz)) {
					// aggiungo il sottoelemento Variables
					org.dom4j.Element vVariables = vDoc.getRootElement().addElement("Variables");					
					TreeMap<String, LangVariable> vLangVarList = SessionManager.getInstance().getTransaction().getLangVarList();
					if (vLangVarList != null && vLangVarList.keySet() != null) {
						Set<String> vKeys = vLangVarList.keySet();
						for (String vKey : vKeys) {
							LangVariable vLangVar = vLangVarList.get(vKey);
							vVariables.addElement("Variable").addAttribute("Cod", vKey).addAttribute("Value", vLangVar.getValore());
						}
					}
					
				} else {
					File vLangFile = LangManager.getLangStringsFile(vLin, vNaz);
					org.dom4j.Document vSrcDoc = null;
					try {
						vSrcDoc = UIXmlUtilities.buildDocumentFromXmlFile(vLangFile, "UTF-8");
					}
					catch(Exception e) {
						LogManager.error(LogManager.LOGGER.ERR, "Error reading language file. Isn't valid UTF-8 file: ", e);
					};
					if (vSrcDoc != null) {
						// aggiungo il sottoelemento Variables
						org.dom4j.Element vVariables = vDoc.getRootElement().addElement("Variables");					
						java.util.List vList = vSrcDoc.selectNodes("//Oggetto");
						for (int i = 0; i < vList.size(); i++) {
							org.dom4j.Element vOgg = (org.dom4j.Element) vList.get(i);					
							// aggiungo al main ogni definizione di oggetto presente nel file linguistico
							vVariables.addElement("Variable").addAttribute("Cod", vOgg.attributeValue("Codice")).addAttribute("Value", vOgg.attributeValue("Testo"));
						}
					}
				}
				try {
					vRet = UIXmlUtilities.writeToStringFromDocument(vDoc);
				} catch (IOException e) {
					LogManager.error("Eccezione nella fun: " + aFunInput.toString(), e);
				}
			} else if ("FUN.LST".equalsIgnoreCase(aFunInput.getMetodo())) {
				// SESID picks the session, defaulting to the current transaction. Rows are read
				// from the top of the stack down, newest first: pushes a, b, c give the rows c, b,
				// a.
				String sessionId = aFunInput.getParamInputValue("SESID");
				LoocupSession ls = null;
				if (StringUtility.isNotEmpty(sessionId)) {
					ls = SessionManager.getInstance().getSession(sessionId);
				} else {
					ls = SessionManager.getInstance().getTransaction();
				}
				
				if (ls != null) {
					Stack<FunExecInfo> st = ls.getLastFunExecStack();
					UIGridRow[] rows = new UIGridRow[st.size()];
					int count = 0;
					for (int i=st.size()-1; i>-1; i--) {
						FunExecInfo funexecinfo = st.elementAt(i);
						rows[count] = new UIGridRow("", "", "", funexecinfo.toArray());
						count++;
					}
					UIGridXmlObject vGrid = new UIGridXmlObject(FunExecInfo.getCols(), rows);
					vRet = vGrid.getXml("", aFunInput.toString(), "", "");
				} else {
					Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);
					UIXmlUtilities.addMessage(90, LangManager.getMsgDef("MSG.1160", "Esecuzione funzione fallita: la sessione non è definita."), d);
					try {
						vRet = UIXmlUtilities.writeToStringFromDocument(d);
					} catch (IOException e) {
						LogManager.error(e);
					}
				}
			} else if ("FRM.RUN".equalsIgnoreCase(aFunInput.getMetodo())) {
				// FRM.RUN runs a form file with an index document. A SIF passed in the input as
				// Sif or SIF wins. Otherwise the code looks for file.sif next to the form, then
				// for a generic .sif in the same folder. Nothing happens when the form file is
				// missing, and the reply is null.
				String vPath = null;
				String vOriginalPath	= FileUtility.validateStringAsCompletePath(aFunInput.getCodiceOggetto1());
				LogManager.logSYSOUT("Richiesto FRM.RUN da file " + vOriginalPath);
				File vFrmFile = new FileChecker(vOriginalPath).getFile();
				if (vFrmFile.exists()) {					
					LogManager.logSYSOUT("Il file esiste, cerco il file SIF nell'INPUT");
					String vInput = aFunInput.getInput();
					Hashtable<String, String> vParametriInput = UIFunInputStructure.buildParamVarsList(vInput);
					String vSifProvided = vParametriInput.get("Sif");
					if (vSifProvided == null) {						
						vSifProvided = vParametriInput.get("SIF");
					}
					org.dom4j.Document vProvidedSifDocument = UIXmlUtilities.buildDocumentFromXmlString(vSifProvided);
					if (vProvidedSifDocument != null) {
						LogManager.logSYSOUT("SIF trovato nell'INPUT, lo collego al file dati");
						// use the SIF file provided
						// in tal caso collego questo al programma in MAIN
						
						org.dom4j.Element vLinkEl = (org.dom4j.Element) vProvidedSifDocument.getRootElement().selectSingleNode("//Link");				
						// The Link element is detached and re-added to the same parent with the
						// form path as its text, which also moves it after its siblings.
						org.dom4j.Element vLinkParentEl = vLinkEl.getParent();
						org.dom4j.Element vNewLinkEl = (org.dom4j.Element)vLinkEl.detach();
						vNewLinkEl.setText(vOriginalPath);
						vLinkParentEl.add(vNewLinkEl);
						// eseguo il file provided
						LogManager.logSYSOUT("Eseguo il SIF trovato nell'INPUT");
						MainGuiFrame.getFramePrincipale().loadModuleFromXMLDocument(vProvidedSifDocument);
					} else {
						// Devo controllare se esiste un file di indice collegato
						LogManager.logSYSOUT("Il SIF non è nell'INPUT, cerco il file SIF collegato");
						// For report.frm the linked index is report.frm.sif; the generic one is a
						// file named .sif in the same directory.
						String vFileName = vFrmFile.getAbsolutePath().concat(".sif");
						File vIndexFile = new FileChecker(vFileName).getFile();
						boolean vIsTheSame = vIndexFile.exists();
						if (vIsTheSame) {
							vPath = vIndexFile.getAbsolutePath();
							LogManager.logSYSOUT("Trovato, elaboro " + vPath);						
						} else {
							// se non trovo il più specifico file collegato cerco il generico nella stessa dir
							File vGeneric = new FileChecker(vFrmFile.getParentFile() + File.separator + ".sif").getFile();
							if (vGeneric.exists()) {
								vPath = vGeneric.getAbsolutePath();
								LogManager.logSYSOUT("Non trovato il file SIF collegato, trovato il generico " + vPath);
							}
						}												
						if (vPath != null) {
							org.dom4j.Document vDoc = UIXmlUtilities.buildDocumentFromXmlFile(vPath);
							// A linked SIF runs unchanged. A generic SIF is copied by serialising
							// and re-parsing, and only the copy has its Link pointed at this form
							// before it runs.
							if (vIsTheSame) {
								LogManager.logSYSOUT("E' un SIF collegato, lo eseguo.");
								MainGuiFrame.getFramePrincipale().loadModuleFromXMLDocument(vDoc);
							} else {
								org.dom4j.Document vCopiedDoc = null;
								if (vDoc != null) {
									vCopiedDoc = UIXmlUtilities.buildDocumentFromXmlString(vDoc.asXML());
									if (vCopiedDoc != null) {
										LogManager.logSYSOUT("E' un SIF generico, lo collego al file dati.");
										org.dom4j.Element vLinkEl = (org.dom4j.Element) vCopiedDoc.getRootElement().selectSingleNode("//Link");				
										org.dom4j.Element vLinkParentEl = vLinkEl.getParent();
										org.dom4j.Element vNewLinkEl = (org.dom4j.Element)vLinkEl.detach();
										vNewLinkEl.setText(vOriginalPath);
										vLinkParentEl.add(vNewLinkEl);
									}
								}
								if (vCopiedDoc != null) {
									MainGuiFrame.getFramePrincipale().loadModuleFromXMLDocument(vCopiedDoc);
								}
							}
						} else {
							LogManager.logSYSOUT("Non trovo ne SIF collegato, ne SIF generico quindi da elaborare ed esco.");
						}
					}
				}
			} else if ("CNS.DLG".equalsIgnoreCase(aFunInput.getMetodo()) && (MainApplication.CONSOLE_REDIR == SessionManager.REDIR_TYPE.CONSOLE)) {
				// Toggles the console dialog: hides it when visible, shows it otherwise.
				if (MainGuiFrame.CONSOLE_DIALOG.isVisible()) {
					MainGuiFrame.CONSOLE_DIALOG.hide();
				} else {
					MainGuiFrame.CONSOLE_DIALOG.show();
				}
			} else if ("CNS.LOG".equalsIgnoreCase(aFunInput.getMetodo()) && (MainApplication.CONSOLE_REDIR == SessionManager.REDIR_TYPE.CONSOLE)) {
				if (MainGuiFrame.CONSOLE_DIALOG != null) {
					// Dumps the console to a file and opens it with the system file opener.
					File vDumpFile = MainGuiFrame.CONSOLE_DIALOG.dumpConsole();
					FileOpener.openFile(vDumpFile);
				}
			} else if ("CNS.DMP".equalsIgnoreCase(aFunInput.getMetodo()) && (MainApplication.CONSOLE_REDIR == SessionManager.REDIR_TYPE.CONSOLE)) {
				String vTipo = aFunInput.getTipoOggetto1();
				String vPar = aFunInput.getParametroOggetto1();
				String vCod = aFunInput.getCodiceOggetto1();
				File vDumpFile = null;
				// Only a J1 PATHFILE target is accepted. The console is dumped to a temp file,
				// which is then copied to that path.
				if ("J1".equalsIgnoreCase(vTipo) && "PATHFILE".equalsIgnoreCase(vPar)) {
					vDumpFile = FileUtility.getFile(vCod);
					if (MainGuiFrame.CONSOLE_DIALOG != null && vDumpFile != null) {
						// copiare il contenuto del dump in vDumpFile
						File vTempFile = MainGuiFrame.CONSOLE_DIALOG.dumpConsole();
						try {
							FileUtility.copy(vTempFile, vDumpFile);
						} catch (IOException ex) {
							LogManager.error(ex);
						}
					}
				}
			} else if ("MOD.VER".equalsIgnoreCase(aFunInput.getMetodo())) {
				if (aFunInput != null) {
					// MOD names a graphic module, taken as a J1 GRA object. Without MOD, the
					// active panel of the focused frame supplies the object. The version row is
					// reported empty.
					String vModuleName = aFunInput.getParamValue("MOD");
					String vGraphObj = null;
					Oggetto vModObj = null;
					AbstractModulePanel vActivePanel = null;
					String vVer = "";
					if (vModuleName != null && !("".equalsIgnoreCase(vModuleName.trim()))) {
						vModObj = new Oggetto("J1", "GRA", vModuleName, "");
						vGraphObj = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "J1", "GRA", vModuleName);
					} else {
						vActivePanel = MainGuiFrame.getFocusedGuiFrame().getActivePanel();
						vGraphObj = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), vActivePanel.getOggettoGrafico());
						vModObj = vActivePanel.getOggettoGrafico();
					}
					
					UIGridXmlObject vGrid = new UIGridXmlObject(new UIGridColumn[] { new UIGridColumn("NAME", LangManager.getMsgDef("LAB.0046", "Nome"), "Nome", "30", "", "", "", ""),
							new UIGridColumn("VALUE", LangManager.getMsgDef("LAB.0023", "Valore"), "Valore", "30", "", "", "", "") });

					vGrid.addRow(new UIGridRow("", "", "", new String[] { "Decodifica", vGraphObj }));
					vGrid.addRow(new UIGridRow("", "", "", new String[] { "Tipo", vModObj.getTipo() }));
					vGrid.addRow(new UIGridRow("", "", "", new String[] { "Parametro", vModObj.getParametro() }));
					vGrid.addRow(new UIGridRow("", "", "", new String[] { "Codice", vModObj.getCodice() }));
					vGrid.addRow(new UIGridRow("", "", "", new String[] { "Versione", vVer }));

					vRet = vGrid.getXml("Proprietà modulo", aFunInput.toString(), "", "");
				}
			} else if ("GRI.RES".equalsIgnoreCase(aFunInput.getMetodo())) {
				// GRI.RES times loading a grid and writing it to an S01 file, and returns a
				// one-row grid of the phases. OutPth defaults to a temp file named after the start
				// millis. Fun is used when its syntax is valid; otherwise Pth, if that file
				// exists.
				long vStart = System.currentTimeMillis();
				long vKey = vStart;
				String vInput = aFunInput.getInput();				
				Hashtable<String, String> vInputTable = UIFunInputStructure.buildParamVarsList(vInput);
				String vDataFun 	= vInputTable.get("Fun");				
				String vDataFile 	= vInputTable.get("Pth");
				String vOutputFile 	= vInputTable.get("OutPth");
				if (StringUtility.isEmptyString(vOutputFile)) {
					try {
						vOutputFile = FileUtility.createTempFile(MainGuiFrame.getServerSessionID(), "INT", "" + vKey + ".S01").getCanonicalPath();
					} catch(IOException ex) {
						LogManager.error(ex);
						LogManager.logSYSOUT("Eccezione in creazione di file temporaneo loocup, genero file temporaneo generico...");
					}
				}
				long vStartReadXml = System.currentTimeMillis();
				org.dom4j.Document vDoc = null;
				if (StringUtility.isNotEmptyString(vDataFun) && UIFunctionDecoder.isValidSyntaxFormat(vDataFun)) {
					String vXml = UIXmlProvider.readXml(UIFunInputStructure.getFunInputStructure(vDataFun));
					vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml);
				} else if (FileUtility.fileExists(vDataFile)) {
					vDoc = UIXmlUtilities.buildDocumentFromXmlFile(vDataFile);
				}
				long vEndReadXml = System.currentTimeMillis();
				UIGridXmlObject vGrid = new UIGridXmlObject(vDoc);
				long vEndLoadGrid = System.currentTimeMillis();
				vGrid = vGrid.joinWithAdditionalColumnTables();
				long vEndJoinGrid = System.currentTimeMillis();
				vGrid.toFile(vOutputFile, false);
				long vEnd = System.currentTimeMillis();
				LogManager.logSYSOUT("Funzione di risoluzione matrice " + aFunInput + " . Tempo totale " + (vEnd - vStart) + " ms.");
				
				UIGridColumn vColArr[] = new UIGridColumn[] { 
						new UIGridColumn("INFIL", LangManager.getMsgDef("MSG.0611", "Input File"), "Input File", "256", "O", "J1PATHFILE", "", "", "", ""), 
						new UIGridColumn("OUTFIL", LangManager.getMsgDef("MSG.0771", "Output File"), "Output File", "256", "O", "J7S01", "", "", "", ""), 
						new UIGridColumn("START", LangManager.getMsgDef("MSG.0717", "Inizio"), "Inizio", "15", "O", "NR", "", "", "", ""),
						new UIGridColumn("STARTREAD", LangManager.getMsgDef("MSG.0772", "Inizio lettura"), "Inizio lettura", "15", "O", "NR", "", "", "", ""), 
						new UIGridColumn("ENDREAD", LangManager.getMsgDef("MSG.0773", "Fine lettura"), "Fine lettura", "15", "O", "NR", "", "", "", ""),
						new UIGridColumn("STARTLOAD", LangManager.getMsgDef("MSG.0774", "Inizio caricamento"), "Inizio caricamento", "15", "O", "NR", "", "", "", ""), 
						new UIGridColumn("ENDLOAD", LangManager.getMsgDef("MSG.0775", "Fine caricamento"), "Fine caricamento", "15", "O", "NR", "", "", "", ""),
						new UIGridColumn("ENDJOIN", LangManager.getMsgDef("MSG.0776", "Fine Join"), "Fine Join", "15", "O", "NR", "", "", "", ""), 
						new UIGridColumn("ENDWRITE", LangManager.getMsgDef("MSG.0777", "Fine scrittura file"), "Fine scrittura file", "15", "O", "NR", "", "", "", ""),
						new UIGridColumn("TIMETOT", LangManager.getMsgDef("MSG.0778", "Tempo Totale"), "Tempo Totale", "15", "O", "NR", "", "", "[STARTREAD]+[ENDREAD]+[STARTLOAD]+[ENDLOAD]+[ENDJOIN]+[ENDWRITE]", "")
				};
				
				UIGridXmlObject vDataGrid = new UIGridXmlObject(vColArr, true);
				// Values are durations in milliseconds, not instants. START is 0, STARTREAD is the
				// delay before reading, then come the read, load, join and write times, and
				// TIMETOT adds them: 2, 40, 15, 5 and 8 ms give 70. The input column shows Pth
				// when it is set, otherwise Fun.
				vDataGrid.addRow(new UIGridRow("", "", "", new String[] { (vDataFile != null) ? vDataFile : vDataFun, vOutputFile,
						"" + 0,
						"" + (vStartReadXml - vStart), 
						"" + (vEndReadXml - vStartReadXml), 
						"" + (vEndLoadGrid - vEndReadXml), 
						"" + (vEndJoinGrid - vEndLoadGrid), 
						"" + (vEnd - vEndJoinGrid)
					} ));
				vRet = vDataGrid.getXml("Dati caricamento matrice", aFunInput.toString(), "Matrice", "Servizio JA_00_00", aFunInput.getFunzione());
				// A copy of the timing grid is also written to a temp file named <key>_DBGDTA.S01.
				vDataGrid.toFile(FileUtility.createTempFile(MainGuiFrame.getServerSessionID(), "INT", vKey + "_DBGDTA.S01").getAbsolutePath());				
			} else if ("SAV.CCN".equalsIgnoreCase(aFunInput.getMetodo())) {
				// costriuisco risposta standard di loocup
				org.dom4j.Document vDoc = UIXmlUtilities.buildLoocupDocument("Base", aFunInput);
				try {
					// save current connection to file
					String vConName = MainGuiFrame.getLoocupConnectionManager().saveCurrentConnection(aFunInput);
					// Success gives a level-30 message naming the saved connection. Any exception
					// gives a level-90 message with its text.
					UIXmlUtilities.addMessage(vDoc, "Salvata la connessione corrente: " + vConName, "", 30, UIMessageObject.TYPE.INFORMATION);
				}
				catch(Exception exc) {
					UIXmlUtilities.addMessage(vDoc, "Impossibile salvare la connessione corrente: " + exc.getMessage(), "", 90, UIMessageObject.TYPE.INFORMATION);
				}
				try {
					vRet = UIXmlUtilities.writeToStringFromDocument(vDoc);
				} catch (IOException e) {
					LogManager.error(e);
				}
			}else if("EMU.CLO".equalsIgnoreCase(aFunInput.getMetodo())){
				org.dom4j.Document vDoc = UIXmlUtilities.buildLoocupDocument("Base", aFunInput);
				// STKCODE is required, and a missing one gives a level-60 message. ALL is accepted
				// but does nothing here. BUFF5250 from the input, or else the whole input, is sent
				// to the session.
				String vStackCode = aFunInput.getParamInputValue("STKCODE");
				String buffer = aFunInput.getInputValue("BUFF5250");
				if(StringUtility.isEmpty(buffer)){
					buffer = aFunInput.getInput();
				}
				if(StringUtility.isNotEmpty(vStackCode)){
					if(!"ALL".equalsIgnoreCase(vStackCode)){
						if(MainGuiFrame.get5250SessionManager().isActiveSessionByStackCode(vStackCode)){
							UI5250Session v5250Session = MainGuiFrame.get5250SessionManager().getSessionByStackCode(vStackCode);
							if(v5250Session != null){
								// When the session answers with a buffer, a hand-built reply is
								// returned at once. It holds the escaped function, the stack code,
								// the session id and the buffer without trailing blanks, and it
								// skips vDoc and its messages.
								String vBuffer = v5250Session.writeBufferAndRead(buffer, false);
								if(vBuffer != null){
									// costriuisco risposta standard di loocup
									String vResponse = "<UITelbeTix><Service Fun=\""+StringUtility.escapeHTML(aFunInput.toString())+"\"/><StackCode>"+vStackCode+"</StackCode><SessionID>"+v5250Session.get5250SessionID()+"</SessionID><Buffer>"+StringUtility.stripTrailingBlanks(vBuffer)+"</Buffer></UITelbeTix>";
									LogManager.logExt(LogManager.LOGGER.QUE, LogManager.LEVEL.DEBUG, "1", "JA_00_00", "EMU.CLO", vStackCode+" "+v5250Session.get5250SessionID(), "Risposta a chiusura Emulatore con nuovo buffer:"+vResponse);
									return vResponse;
								}else{
									// When no buffer comes back, a session that is not free yet is
									// freed. The message is level 0 on success and level 60 on
									// failure.
									boolean vResult = v5250Session.isFree();
									if(!vResult){
										vResult = MainGuiFrame.get5250SessionManager().free5250Session(vStackCode);
									}
									if(vResult){
										UIXmlUtilities.addMessage(0, LangManager.getMsgDef("MSG.1063","Sessione 5250 %0 chiusa",vStackCode), vDoc);
									}else{
										UIXmlUtilities.addMessage(60, LangManager.getMsgDef("MSG.1064","Sessione 5250 %0 non chiusa",vStackCode), vDoc);
									}
								}
							}else{
								UIXmlUtilities.addMessage(0, LangManager.getMsgDef("MSG.1065","Sessione 5250 %0 non attiva",vStackCode), vDoc);
							}
						}else{
							UIXmlUtilities.addMessage(0, LangManager.getMsgDef("MSG.1065","Sessione 5250 %0 non attiva",vStackCode), vDoc);
						}
					}
				}else{
					UIXmlUtilities.addMessage(60, LangManager.getMsgDef("MSG.1066","Funzione incompleta, manca parametro STKCODE"), vDoc);
				}
				try {
					vRet = UIXmlUtilities.writeToStringFromDocument(vDoc);
				} catch (Exception e) {
					LogManager.error(e);
				}
			}else if("EMU.KIL".equalsIgnoreCase(aFunInput.getMetodo())){
				org.dom4j.Document vDoc = UIXmlUtilities.buildLoocupDocument("Base", aFunInput);
				String vStackCode = aFunInput.getParamInputValue("STKCODE");
				aFunInput.getInputValue("BUFF5250");
				// A single stack code closes that session when it is busy. ALL or an empty code
				// closes every busy session in slots 0 to 24. Each close is reported at level 20
				// and each failure at level 60.
				if(!StringUtility.isEmpty(vStackCode) && !"ALL".equalsIgnoreCase(vStackCode)){
					UI5250Session v5250Session = MainGuiFrame.get5250SessionManager().getSessionByStackCode(vStackCode);
					if(v5250Session != null && !v5250Session.isFree()){
						boolean vResult = false;
						String vSessionId = v5250Session.get5250SessionID();
						try {
							MainGuiFrame.get5250SessionManager().closeSession(v5250Session, true);
							vResult = true;
						} catch (Exception exc) {
							LogManager.error("chiusura sessione: " + vSessionId + ", stack code: " + vStackCode + " non riuscita!", exc);
						}
						if (vResult) {							
							UIXmlUtilities.addMessage(20, LangManager.getMsgDef("MSG.1063","Sessione 5250 %0 chiusa","sesid: " + vSessionId + ", stack code: " + vStackCode), vDoc);
						} else {
							UIXmlUtilities.addMessage(60, LangManager.getMsgDef("MSG.1064","Sessione 5250 %0 non chiusa","sesid: " + vSessionId + ", stack code: " + vStackCode), vDoc);
						}
					}else{
						UIXmlUtilities.addMessage(20, LangManager.getMsgDef("MSG.1065","Sessione 5250 %0 non attiva",vStackCode), vDoc);
					}
				}else{
					int vNumSessions = 25; // impostare MAX_SESSIONS
					for (int i=0; i<vNumSessions; ++i) {
						UI5250Session v5250Session = MainGuiFrame.get5250SessionManager().get5250Session(i);
						if(v5250Session != null && !v5250Session.isFree()){
							boolean vResult = false;
							String vSessionId = v5250Session.get5250SessionID();						
							vStackCode = v5250Session.getStackCode();
							try {
								MainGuiFrame.get5250SessionManager().closeSession(v5250Session, true);
								vResult = true;
							} catch (Exception exc) {
								LogManager.error("chiusura sessione: " + vSessionId + " stack code: " + vStackCode + " non riuscita!", exc);
							}
							if (vResult) {							
								UIXmlUtilities.addMessage(20, LangManager.getMsgDef("MSG.1063","Sessione 5250 %0 chiusa", vSessionId), vDoc);
							} else {
								UIXmlUtilities.addMessage(60, LangManager.getMsgDef("MSG.1064","Sessione 5250 %0 non chiusa", vSessionId), vDoc);
							}
						}
					}
				}
				try {
					vRet = UIXmlUtilities.writeToStringFromDocument(vDoc);
				} catch (Exception e) {
					LogManager.error(e);
				}
			} else if ("SND.REP".equalsIgnoreCase(aFunInput.getMetodo())) {
				// Delegates to a new ProviderSendReportingController, which builds the whole
				// reply.
				ProviderSendReportingController vSR = new ProviderSendReportingController();
				vRet = vSR.getResult(aFunInput);
			} else if ("CHG.PWD".equalsIgnoreCase(aFunInput.getMetodo())) {
				Document d = UIXmlUtilities.buildLoocupDocument(null);
				String vOldPwd = aFunInput.getParamInputValue("OLD");
				String vNewPwd = aFunInput.getParamInputValue("NEW");
				String vConfNewPwd = aFunInput.getParamInputValue("CONFNEW");
				// MSGMODE(2) sets *MSGMODE to 2 unless it already holds that value.
				String vMsgMode = aFunInput.getParamInputValue("MSGMODE");
								
				// NON CONSIDERARE IL PARAMETRO SESID
				// QUESTA CHIAMATA FUNZIONA ANCHE SE LA SESSIONE DI TRANSACTION NON FOSSE L'ATTUALE
				// O UNA QUALSIASI ESISTENTE				
				
				if ("2".equalsIgnoreCase(vMsgMode)) {
					UIVariable vMsgModeVar = UIVariableManager.getVariable("*MSGMODE");
					if (vMsgModeVar == null || (vMsgMode != null && !"2".equalsIgnoreCase(vMsgModeVar.getValore()))) {
						UIVariableManager.setVarValue("*MSGMODE", vMsgMode);
					}
				}
				// Checks run in order, and the first failure answers at level 90: old password
				// empty, new password empty, then new password differing from the confirmation
				// (case-sensitive). Otherwise changePassword on the current transaction decides:
				// null means success at level 30, and any text is shown as an error at level 90.
				if (StringUtility.isEmpty(vOldPwd)) {
					UIXmlUtilities.addMessage(90, LangManager.getMsgDef("MSG.1240", "Errore: inserire password vecchia!"), d);				
					try {
						vRet = UIXmlUtilities.writeToStringFromDocument(d);
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				} else if (StringUtility.isEmpty(vNewPwd)) {
					UIXmlUtilities.addMessage(90, LangManager.getMsgDef("MSG.1241", "Errore: inserire password nuova!"), d);				
					try {
						vRet = UIXmlUtilities.writeToStringFromDocument(d);
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}				
				} else if (!vNewPwd.equals(vConfNewPwd)) {
					UIXmlUtilities.addMessage(90, LangManager.getMsgDef("MSG.1242", "Errore: la password di conferma è diversa dalla nuova password!"), d);
					try {
						vRet = UIXmlUtilities.writeToStringFromDocument(d);
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}				
				} else {
					// Manca controllo del codice di sicurezza...
					String vMessage = SessionManager.getInstance().getTransaction().changePassword(vOldPwd, vNewPwd);
					int vLevel = 90;
					if (vMessage == null) {
						vLevel = 30;
						vMessage = LangManager.getMsgDef("MSG.1243", "La password è stata cambiata!");
					}
					UIXmlUtilities.addMessage(vLevel, vMessage, d);
					try {
						vRet = UIXmlUtilities.writeToStringFromDocument(d);
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}
			} else if ("CLI.ID".equalsIgnoreCase(aFunInput.getMetodo())) {
				Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);
				// IDCLI is decoded through MainApplication.getIDClient and echoed at level 60. If
				// decoding throws, the reply carries no message.
				String idcli = aFunInput.getParamInputValue("IDCLI");
				if (idcli != null && !StringUtility.isEmpty(idcli)) {
					try {
						String clientID = MainApplication.getIDClient(idcli);
						UIXmlUtilities.addMessage(60, "decodifica IDCLI=" + clientID, d);
					} catch (Exception e) {	}
				} else {
					UIXmlUtilities.addMessage(60, "manca parametro IDCLI", d);
				}
				try {
					vRet = UIXmlUtilities.writeToStringFromDocument(d);
				} catch (IOException e) {
					e.printStackTrace();
					vRet = null;
				}
			} else if ("SET.TIM".equalsIgnoreCase(aFunInput.getMetodo())) {
				Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);
				String vSesID 		= aFunInput.getParamInputValue("SESID");
				// TIMEOUT must parse to zero or more. Otherwise a level-60 message is added and
				// vTimeoutStr is cleared, so the missing-parameter message follows as well:
				// TIMEOUT(-5) yields both. SESID(*ALL) applies the timeout to every session.
				String vTimeoutStr	= aFunInput.getParamInputValue("TIMEOUT");
				int vTimeout = -1;
				try {
					vTimeout = Integer.parseInt(vTimeoutStr);
					if (vTimeout < 0) {
						throw new RuntimeException("parametro TIMEOUT mancante o non valido");				
					}
				} catch(Exception e) {
					UIXmlUtilities.addMessage(60, "parametro TIMEOUT mancante o non valido", d);
					vTimeoutStr = null;
				}
				if (vSesID != null && !StringUtility.isEmpty(vSesID) 
						&& vTimeoutStr != null && !StringUtility.isEmpty(vTimeoutStr)) {
					if ("*ALL".equalsIgnoreCase(vSesID)) {
						Collection<LoocupSession> vSessList = SessionManager.getInstance().getSessionList();
						Iterator<LoocupSession> it =  vSessList.iterator();
						while (it.hasNext()) {
							LoocupSession vSess = it.next();
							vSess.setTimeout(vTimeout);
						}
						UIXmlUtilities.addMessage(30, "Impostato timeout " + vTimeoutStr + " su tutte le sessioni", d);
					} else {
						LoocupSession vSess = SessionManager.getInstance().getSession(vSesID);
						if (vSess != null) {
							vSess.setTimeout(vTimeout);
							UIXmlUtilities.addMessage(30, "Impostato timeout " + vTimeoutStr + " su sessioni " + vSesID, d);
						} else {
							UIXmlUtilities.addMessage(60, "Sessione " + vSesID + " non valida!", d);
						}
					}
				} else {
					UIXmlUtilities.addMessage(60, "manca parametro SESID e/o TIMEOUT ", d);
				}
				try {
					vRet = UIXmlUtilities.writeToStringFromDocument(d);
				} catch (IOException e) {
					e.printStackTrace();
					vRet = null;
				}
			}				
		}
		
		return vRet;
	}

	/**
	 * ACT.GET, ACT.SAV and ACT.DEL, in exact case, run a setup action without an owner. STD.CON
	 * returns a default setup built from Tip, Nam, SName and the input. STD.COM completes the
	 * setup element parsed from the input using Tip and Ctx. Any other method opens the setup
	 * engine on the frame. STD.CON and STD.COM give null when no element comes back.
	 */
	private static String manageInternalSetupService(MainGuiFrame aFrame, UIFunInputStructure aFunInput) {
		String vResult = null;
		if ("ACT.GET".equals(aFunInput.getMetodo()) || "ACT.SAV".equals(aFunInput.getMetodo()) || "ACT.DEL".equals(aFunInput.getMetodo())) {
			vResult = UIDialogSetupEngine.execAction(null, aFunInput);
		} else
			if ("STD.CON".equalsIgnoreCase(aFunInput.getMetodo())) {		// Setup Default
				String vFormaName = aFunInput.getParamValue("Tip","");
				String vName = aFunInput.getParamValue("Nam","");
				String vSetupNodeName = aFunInput.getParamValue("SName","");
				String vInput = aFunInput.getInput();
				Element vSetupEl = UISetupIntegrator.getDefaultSetup(aFrame, vFormaName, vName, vSetupNodeName, vInput);
				if (vSetupEl != null) {
					vResult = vSetupEl.asXML();
				}
			} else
				if ("STD.COM".equalsIgnoreCase(aFunInput.getMetodo())) {	// Setup Completion
					String vSetupNodeName = aFunInput.getParamValue("Tip","");
					String vContext = aFunInput.getParamValue("Ctx","");
					Element vInput = UIXmlUtilities.buildElementFromString(aFunInput.getInput());
					Element vSetupEl = UISetupIntegrator.getCompletedSetup(aFrame, vSetupNodeName, vContext, vInput);
					if (vSetupEl != null) {
						vResult = vSetupEl.asXML();
					}
				} else {
					UIDialogSetupEngine vEngine = new UIDialogSetupEngine(aFrame, aFrame, aFunInput);
					vResult = vEngine.getResult();
				}

		return vResult;
	} //end: manageInternalSetupService()

	/**
	 * Opens object selection on the frame; nothing is returned to the caller.
	 */
	private static void manageSearchInternalService(MainGuiFrame aFrame) {
		aFrame.objectSelection();
	}

	private static String manageCartInternalService(MainGuiFrame aFrame, UIFunInputStructure vFunInput) {
		return UICart.executeCartFunction(aFrame, vFunInput);
	}   //end: manageCartInternalService()

	/**
	 * Methods starting with XMH. go to the session's history manager and return its reply. Any
	 * other method runs the menu item named by object 1's code and returns null.
	 */
	private static String manageMenuInternalService(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure) {
		if (MainApplication.DEBUG) 
			LogManager.logSYSOUT("UIInternalServiceManager.manageInternalService(): Richiesto menu allo stack "+aFrame.getFrameCode());
		String vFunMetodo = aFunInputStructure.getMetodo();
		if (StringUtility.startsWith(vFunMetodo,"XMH.")) {
			return SessionManager.getInstance().getTransaction().getHistoryManager().requestService(aFrame, aFunInputStructure);
		} else {
			aFrame.getLoocupMenuBar().executeMenuItem(aFunInputStructure.getCodiceOggetto1(), aFunInputStructure);
		}
		return null;
	}

	/**
	 * Builds a fresh chronology panel over the shared CHRONOLOGY_DOCUMENT on each call and returns
	 * the current chronology as tree XML. A write failure gives null.
	 */
	private static String manageChronologyServices(MainGuiFrame aMainFrame, UIFunInputStructure aFunInput) {
		String vResult= null;
		try {
			UIChronologyPanel vChronologyPanel = new UIChronologyPanel(null,MainGuiFrame.CHRONOLOGY_DOCUMENT.getRootElement(), "A01");
		    vResult = UIXmlUtilities.writeToStringFromDocument(vChronologyPanel.getCurrentChronologyAsTreeXML());
		} catch (IOException exc) {
			vResult= null;
		}
		return vResult;
	}	//end: manageChronologyServices()

	/**
	 * A null or empty result from the external connector is replaced by a null response naming
	 * JA_00_08, so the caller still gets a document.
	 */
	private static String manageCommServices (MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure) {
		String vResult= UIExternalConnector.executeFunction(aFrame, aFunInputStructure);
		if (StringUtility.isEmptyString(vResult)) 
		    vResult= UIXmlUtilities.buildNullResponse ("Funzione JA_00_08 (COMM)","",aFunInputStructure);
		return vResult;
	} //end: manageCommServices()	

	/**
	 * Search for program SEA. Object 1's type and parameter restrict the objects, the parameter
	 * string and the input are passed as filters, and the selected objects come back as XML.
	 */
	private static String manageSearchServices (MainGuiFrame aMainFrame, UIFunInputStructure aFunInpStr) {
		UITelbetixObjectSearch vSearch= new UITelbetixObjectSearch (aMainFrame, aMainFrame, aFunInpStr.getTipoOggetto1(),aFunInpStr.getParametroOggetto1(), aFunInpStr.getParametro(), null, aFunInpStr.getInput());
		vSearch.doSearch();
		return vSearch.getSelectedObjectsAsXML();
	} //end: manageSearchServices()
	
	private static String manageInternalSearchServices (MainGuiFrame aMainFrame, UIFunInputStructure aFunInpStr) {
		String vResponse= null;
		// DEC decodes object 1 without any dialog. Other methods run a search dialog parented to
		// the frame only while the frame is visible. The parameter becomes the query, and the
		// server code selects an external server when set.
		if (aFunInpStr.getMetodo().equalsIgnoreCase("DEC")) {
			vResponse= UITelbetixObjectDecode.decodeObjectsAsXML(aFunInpStr.getTipoOggetto1(), aFunInpStr.getParametroOggetto1(), aFunInpStr.getCodiceOggetto1());
		} else {
			MainGuiFrame vFather= aMainFrame.isVisible()?aMainFrame:null;
			UITelbetixObjectSearch vSearch= new UITelbetixObjectSearch (vFather, aMainFrame, aFunInpStr.getTipoOggetto1(),aFunInpStr.getParametroOggetto1(),"");
			if (StringUtility.isNotEmptyString(aFunInpStr.getParametro()))
				vSearch.setQuery(aFunInpStr.getParametro());
			if (StringUtility.isNotEmptyString(aFunInpStr.getServer()))
				vSearch.setExternalServerCode(aFunInpStr.getServer());
			vSearch.doSearch();
			vResponse= vSearch.getSelectedObjectsAsXML();
		}
		return vResponse;
	} //end: manageInternalSearchServices()

	private static String manageFileServices (MainGuiFrame aMainFrame,  UIFunInputStructure aFunInput) {
		UIFileServicesManager vFileServicesManager = new UIFileServicesManager(aMainFrame);
	    return vFileServicesManager.requestService(aFunInput);
	} //end: manageFileServices()

	private static String manageTestServices (MainGuiFrame aMainFrame,  UIFunInputStructure aFunInput) {
		UIUnitTestService vTest= new UIUnitTestService(aMainFrame, aFunInput);
	    return vTest.getResult();
	} //end: manageTestServices()
	
	private static String manageFileEditServices (MainGuiFrame aMainFrame,  UIFunInputStructure aFunInput) {
		UIFileEditService vFe= new UIFileEditService(aMainFrame, aFunInput);
	    return vFe.getResult();
	} //end: manageFileEditServices()

    /**
     * VIEW shows the short path panel and returns null. EXE runs the alias in the parameter,
     * through the server variant when *COMMANDMODE is SER and the LOFUNC_SE program object exists,
     * otherwise locally. The reply carries a V2 SI/NO object: "1" for success, empty otherwise.
     * Other methods return null.
     */
    private static String manageAliasServices (MainGuiFrame aMainFrame,  UIFunInputStructure aFunInput) {
    	
    	if ("VIEW".equals(aFunInput.getMetodo())) {
    		UIShortPathPanel.showAsDialog(aMainFrame);
    	} else if ("EXE".equals(aFunInput.getMetodo())) {
    		String mode = UIVariableManager.getVarValue("*COMMANDMODE");
    		boolean res = false;
    		if ("SER".equalsIgnoreCase(mode) && TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), "OJ", "*PGM", "LOFUNC_SE")) {
    			res = new UIShortPathPanel(aMainFrame).executeFromService(aFunInput.getParametro()); 
    		} else 
    			  res = new UIShortPathPanel(aMainFrame).execute(aFunInput.getParametro());
    		Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInput);
    		String result = res ? "1" : "";
    		Element el = UIXmlUtilities.oggettoToXmlElement("V2", "SI/NO", result, "", "");
    		vDoc.getRootElement().add(el);
    		try {
				return UIXmlUtilities.writeToStringFromDocument(vDoc);
			} catch (IOException ex) {
				LogManager.error(ex);
	    		return null;				
			}
    	}
    	
    	return null;
    } //end: manageAliasServices()

    /**
    * gestisce le statistiche della funzione loocup
    */
    private static String manageStatisticsServices (UIFunInputStructure aFunInput) {
        // A new statistics manager serves each request and receives only the structure.
        UIstatisticsManager statisticsManager = new UIstatisticsManager();
        return statisticsManager.requestFunction(aFunInput);
    }
    private static String manageDocOpener (MainGuiFrame aFrame, UIFunInputStructure aFunInput) {
    	UIDocOpener vDocOpener= new UIDocOpener(aFrame,aFunInput);
    	return vDocOpener.requestService();
    }  //end: manageDocOpener()
    private static String manageListener (MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure) {
    	return UIExternalListenersManager.exec(aFrame, aFunInputStructure);
    }  //end: manageListener()
    /**
     * Methods are compared exactly. PNG and TIM query the server named in the structure, SRV.ACT
     * lists the active servers, and TST and KIL return the fixed strings TEST and KILL. Anything
     * else returns null.
     */
    private static String manageServer (MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure) {
    	String vMetodo = aFunInputStructure.getMetodo();
    	String vServer = aFunInputStructure.getServer();
    	if (vMetodo.equals("PNG")) return  UIExternalServersManager.getActiveServer(vServer);
    	else if (vMetodo.equals("TST")) return  "TEST";
    	else if (vMetodo.equals("KIL")) return  "KILL";
    	else if (vMetodo.equals("SRV.ACT")) return  UIExternalServersManager.getActiveServers(aFunInputStructure);
    	else if (vMetodo.equals("TIM")) return  UIExternalServersManager.getLastTimeStamp(vServer);
    	return null;
    }  //end: manageServer()
    /**
     * Only LIS, in any case, returns the windows stack as XML; other methods give null.
     */
    private static String manageWindowsStack (MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure) {
    	if (aFunInputStructure.getMetodo().equalsIgnoreCase("LIS")){
    		  return UIStackUtility.buildWindowsStackAsXMLDocument().asXML();
    	}
    	return null;
    } //end: manageWindowsStack()

    /**
     * The dispatcher passes false, so its requests reach UIDBMigrationModule. UIDBMigrationV2 runs
     * only when true is passed.
     */
    private static String manageDBMigration (UIFunInputStructure aFunInput, MainGuiFrame aFrame, boolean aNewVersion) {
    	if(aNewVersion){
      	    UIDBMigrationV2 dBMigrationModuleV2= new UIDBMigrationV2(aFrame,aFunInput);
      	    return dBMigrationModuleV2.executeMigration();
    	}else{
		    UIDBMigrationModule dBMigrationModule= new UIDBMigrationModule(aFrame,aFunInput);
		    return dBMigrationModule.getResult();
    	}
    }
    
    /**
     * The default reply is a null response. READ returns history values as XML when object 1 has a
     * type. SAVE stores object 1's code in the history and keeps the null response.
     */
    private static String manageHistoryField (UIFunInputStructure aFunInput, MainGuiFrame aFrame) {
    	String vResponse= UIXmlUtilities.buildNullResponse ("","",aFunInput);
    	String vTipo= aFunInput.getTipoOggetto1();
    	String vParametro= aFunInput.getParametroOggetto1();
    	if (aFunInput.getMetodo().equalsIgnoreCase("READ")) {
    		if (StringUtility.isNotEmptyString(vTipo))
    			vResponse= UIObjectField.getObjectFieldHistoryData().loadValuesAsXML(vTipo, vParametro, aFunInput.getCodiceOggetto1(),aFunInput);
    	} else if (aFunInput.getMetodo().equalsIgnoreCase("SAVE")) {
    		if (StringUtility.isNotEmptyString(vTipo))
    			UIObjectField.getObjectFieldHistoryData().saveValue(vTipo, vParametro, aFunInput.getCodiceOggetto1());
    	}
    	return vResponse;
    }

    /**
     * LIS methods list messages, OPT methods return message options, and VIE methods display
     * messages through UIMessageShower and return its result. Every returned document gets the
     * request function set on it. Methods not listed give null.
     */
    private static String manageMessages(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure) {
    	String vRet = null;
    	String vFun = "";
    	if (aFunInputStructure != null)
    		vFun = aFunInputStructure.toString();
    	// LIS.ALL filters by group GIDX and key IDX. A null message list gives null.
    	if (aFunInputStructure.getMetodo().equalsIgnoreCase("LIS.ALL")) {
    			if (UIMessageAdministrator.getInstance().getMessagesList() == null)
    				vRet = null;
    			else {
    				String vKey = aFunInputStructure.getParamValue("IDX");
    				String vGroupKey = aFunInputStructure.getParamValue("GIDX");
    				Document vRetDoc = UIMessageAdministrator.getInstance().getMessagesInfo(vFun,(String []) null, vGroupKey, vKey);
    			if (vRetDoc != null) {
    				UIXmlUtilities.setFunzioneToLoocupXmlDocument(vRetDoc, vFun);
    				vRet = vRetDoc.asXML();
    			} //end if
    		} //end if
    	} else if (aFunInputStructure.getMetodo().equalsIgnoreCase("LIS.LAS")) {
    		String vKey = aFunInputStructure.getParamValue("IDX");
    		// LIS.LAS passes the last message recording time where LIS.ALL passes GIDX.
    		Document vRetDoc = UIMessageAdministrator.getInstance().getMessagesInfo(vFun,(String []) null, UIMessageAdministrator.getInstance().getLastMessageRecordingTime(), vKey);
    		if (vRetDoc != null) {
    			UIXmlUtilities.setFunzioneToLoocupXmlDocument(vRetDoc, vFun);
    			vRet = vRetDoc.asXML();
    		} //end if
    	} else if (aFunInputStructure.getMetodo().equalsIgnoreCase("LIS.GRP")) {
    		if (UIMessageAdministrator.getInstance().getMessagesList() == null)
    			vRet = null;
    		else {
    			Document vRetDoc = UIMessageAdministrator.getInstance().getMessagesList();
    			if (vRetDoc != null) {
    				UIXmlUtilities.setFunzioneToLoocupXmlDocument(vRetDoc, vFun);
    				vRet = vRetDoc.asXML();
    			} //end if
    		}
    	} else if (aFunInputStructure.getMetodo().equalsIgnoreCase("LIS.ONE")) {
    		// IDX is 1-based in the request and 0-based here: "3" gives 2. "0", a missing value or
    		// a non-numeric value all give 0, which selects the first message.
    		String vIndex = aFunInputStructure.getParamVarList().get("IDX");
    		String vGroupIndex = aFunInputStructure.getParamVarList().get("GIDX");
    		int vIndexInt = 0;
    		try {
    			vIndexInt = Integer.parseInt(vIndex)-1;
    		} catch (NumberFormatException e) {
    			vIndexInt = 0;
    		}
    		if (vIndexInt < 0)
    			vIndexInt = 0;
    		Document vRetDoc = null;
    		if (UIMessageAdministrator.getInstance().getMessagesList() != null)
    			vRetDoc = UIMessageAdministrator.getInstance().getSingleMessageInfo(null, vGroupIndex, vIndexInt);
    		if (vRetDoc != null){
    			UIXmlUtilities.setFunzioneToLoocupXmlDocument(vRetDoc, vFun);
    			vRet = vRetDoc.asXML();
    		} //end if
    	} else if (aFunInputStructure.getMetodo().equalsIgnoreCase("OPT.GRP")) {
    				// OPT.GRP returns the options of group GIDX.
    				String vKey = aFunInputStructure.getParamVarList().get("GIDX");
    				Document vRetDoc = UIMessageAdministrator.getInstance().getMessagesOptions((String []) null, vKey);
    				if (vRetDoc != null) {
    					UIXmlUtilities.setFunzioneToLoocupXmlDocument(vRetDoc, vFun);
    					vRet = vRetDoc.asXML();
    				} //end if
    	} else if (aFunInputStructure.getMetodo().equalsIgnoreCase("OPT.ONE")) {
    		String vIndex = aFunInputStructure.getParamVarList().get("IDX");
    		String vGroupIndex = aFunInputStructure.getParamVarList().get("GIDX");
    		int vIndexInt = 0;
    		try {
    			vIndexInt = Integer.parseInt(vIndex)-1;
    		} catch (NumberFormatException e) {
    			vIndexInt = 0;
    		}
    		if (vIndexInt < 0)
    			vIndexInt = 0;
    		Document vRetDoc = null;
    		if (UIMessageAdministrator.getInstance().getMessagesList() != null)
    			vRetDoc = UIMessageAdministrator.getInstance().getSingleMessageOptions(null, vGroupIndex, vIndexInt);
    		if (vRetDoc != null){
    			UIXmlUtilities.setFunzioneToLoocupXmlDocument(vRetDoc, vFun);
    			vRet = vRetDoc.asXML();
    		} //end if
    	} else if (aFunInputStructure.getMetodo().equalsIgnoreCase("VIE.ALL")) {
    			// VIE.ALL shows the whole group GIDX and returns the shower's result string.
    			String vGroupIndex = aFunInputStructure.getParamVarList().get("GIDX");
    			Element vEl = UIMessageAdministrator.getInstance().getMessageGroup(vGroupIndex);
    			UIMessageShower vMessageShower = new UIMessageShower(aFrame);
    			String vExec = vMessageShower.displayGroupMessage(vEl);
    			vRet = vExec;
    	} else if (aFunInputStructure.getMetodo().equalsIgnoreCase("VIE.ONE")) {
    		// Applies the same index rule as LIS.ONE before showing a single message.
    		String vIndex = aFunInputStructure.getParamVarList().get("IDX");
    		String vGroupIndex = aFunInputStructure.getParamVarList().get("GIDX");
    		int vIndexInt = 0;
    		try {
    			vIndexInt = Integer.parseInt(vIndex)-1;
    		} catch (NumberFormatException e) {
    			vIndexInt = 0;
    		}
    		if (vIndexInt < 0)
    			vIndexInt = 0;
    		Element vEl = UIMessageAdministrator.getInstance().getMessage(vGroupIndex, vIndexInt);
    		UIMessageShower vMessageShower = new UIMessageShower(aFrame);
    		String vExec = vMessageShower.displaySingleMessage(vEl);
    		vRet = vExec;
    	} //end if
    	return vRet;
    }

	/**
	 * Saves content through UISavingService. With an input Document, its event's structure
	 * replaces vStructure, the content is its Contenuto text and the keys come from its Key
	 * element. Without one, the content is the input and the keys are built from parameters.
	 * Objects 1 and 2 name the archives. Returns null.
	 */
	private static String manageSaving(UIFunInputStructure vStructure, MainGuiFrame frame, Document inputXmlDoc)
		{
		//Recupera le informazioni per parametrizzare il salvataggio
		String contentToSave = "";
		Element fileKey = null;
		//Se il Document di input non è null la funzione viene ricavata dall'evento costruito sul Document
		UISavingService vService = new UISavingService();
		if (inputXmlDoc != null)
			{
			FunctionToGuiEventDecoder vDecoder = new FunctionToGuiEventDecoder(new Object());
			GenericGuiEvent vEvt = vDecoder.getGuiEvent(inputXmlDoc);
			vStructure = vEvt.getFunInputStructure();
			}

		//In ogni caso si ha la stessa funzione di appoggio
		String parameter = vStructure.getParametro();
		Hashtable<String, String> vTable = UIFunInputStructure.buildParamVarsList(parameter);
		//Recupera i principali parametri utili per il salvataggio...
		String vControlName = vTable.get("CNT");
		// CND, read from the same parameter table as CNT, is the save condition turned into a
		// number below.
		String saveCondition = vTable.get("CND");
		if (inputXmlDoc != null)
			{
			Element vContenuto = inputXmlDoc.getRootElement().element("Contenuto");
			//Costruisce l'elemento chiave a partire dall'elemento Key del Document
			UISaveKeys vKeys = new UISaveKeys(inputXmlDoc.getRootElement().element("Key"));
			fileKey = vKeys.toXmlElement();
			if (vContenuto != null)
				{
				contentToSave = vContenuto.getText();
				}
			}
		else
			{
			contentToSave = vStructure.getInput();
			//Costruzione automatica dell'elemento chiave: una chiave viene aggiunta se almeno
			//uno dei suoi parametri è presente
			String vK1T = vTable.get("KT1");
			String vK1P = vTable.get("KP1");
			String vK1K = vTable.get("KK1");
			String vK1D = vTable.get("KD1");
			String vK2T = vTable.get("KT2");
			String vK2P = vTable.get("KP2");
			String vK2K = vTable.get("KK2");
			String vK2D = vTable.get("KD2");
			String vK3T = vTable.get("KT3");
			String vK3P = vTable.get("KP3");
			String vK3K = vTable.get("KK3");
			String vK3D = vTable.get("KD3");

			String vK4T = vTable.get("KT4");
			String vK4P = vTable.get("KP4");
			String vK4K = vTable.get("KK4");
			String vK4D = vTable.get("KD4");

			String vK5T = vTable.get("KT5");
			String vK5P = vTable.get("KP5");
			String vK5K = vTable.get("KK5");
			String vK5D = vTable.get("KD5");

			String vK6T = vTable.get("KT6");
			String vK6P = vTable.get("KP6");
			String vK6K = vTable.get("KK6");
			String vK6D = vTable.get("KD6");
			// Keys are numbered by their suffix. If only KT3 and KK3 are set, the list holds one
			// key with index 3, and its other two fields are null.
			ArrayList<UISaveKey> vKeyList = new ArrayList<UISaveKey>();
			if (vK1T != null || vK1P != null || vK1K != null || vK1D != null)
				vKeyList.add(new UISaveKey(vK1T, vK1P, vK1K, vK1D, 1));
			if (vK2T != null || vK2P != null || vK2K != null || vK2D != null)
				vKeyList.add(new UISaveKey(vK2T, vK2P, vK2K, vK2D, 2));
			if (vK3T != null || vK3P != null || vK3K != null || vK3D != null)
				vKeyList.add(new UISaveKey(vK3T, vK3P, vK3K, vK3D, 3));
			if (vK4T != null || vK4P != null || vK4K != null || vK4D != null)
				vKeyList.add(new UISaveKey(vK4T, vK4P, vK4K, vK4D, 4));
			if (vK5T != null || vK5P != null || vK5K != null || vK5D != null)
				vKeyList.add(new UISaveKey(vK5T, vK5P, vK5K, vK5D, 5));
			if (vK6T != null || vK6P != null || vK6K != null || vK6D != null)
				vKeyList.add(new UISaveKey(vK6T, vK6P, vK6K, vK6D, 6));
			UISaveKeys vKeys = new UISaveKeys(vKeyList.toArray(new UISaveKey[vKeyList.size()]));
			fileKey = vKeys.toXmlElement();
			}
		//Massimo due archivi...
		ArrayList<Oggetto> vObjList = new ArrayList<Oggetto>(2);
		// Objects 1 and 2 are both added even when empty, and the fourth Oggetto argument repeats
		// the type.
		for (int i = 1; i < 3; i++)
			vObjList.add(new Oggetto(vStructure.getTipoOggetto(i), vStructure.getParametroOggetto(i),
					vStructure.getCodiceOggetto(i), vStructure.getTipoOggetto(i)));
		// CND values 0 to 3 are used as given; any other value, or none, means 1.
		int vSavingConditionInt = 1;
		if ("0".equalsIgnoreCase(saveCondition))
			vSavingConditionInt = 0;
		else if ("1".equalsIgnoreCase(saveCondition))
			vSavingConditionInt = 1;
		else if ("2".equalsIgnoreCase(saveCondition))
			vSavingConditionInt = 2;
		else if ("3".equalsIgnoreCase(saveCondition))
			vSavingConditionInt = 3;
		vService.save(frame, vControlName, fileKey, contentToSave, vSavingConditionInt, true,
				vObjList.toArray(new Oggetto[vObjList.size()]), true);
		return null;
		}

	/**
	 * Richiama un contenuto tramite il servizio di editing e restituisce il risultato dell'editing.
	 * Se non è presente un XML di input viene costruito un editor vuoto sul contenuto della funzione,
	 * altrimenti si edita il Document ricevuto.
	 * 
	 * @param funInputStructure
	 * @param frame
	 * @param inputXmlDoc
	 * @return
	 */
	private static String manageEditing(UIFunInputStructure funInputStructure, MainGuiFrame frame, Document inputXmlDoc)
		{
		// CLO returns null without opening anything. Otherwise an editor dialog is opened, on the
		// input document or on an empty editor holding the input text. The reply is the XML of the
		// file the dialog saves to, or *NONE.
		String editingResult = null;
		if (funInputStructure != null && !"CLO".equalsIgnoreCase(funInputStructure.getMetodo()))
			{
			boolean dependentMode = false;
			//Conditio sine qua non è che l'XML di input sia non nullo...
			if (inputXmlDoc != null && dependentMode)
				{
				funInputStructure.setProgramma("EDT");
				funInputStructure.setFunzione("");
				String functionInXml = inputXmlDoc.getRootElement().element("Service").attributeValue("Funzione");
				UIFunInputStructure structInXml = UIFunctionDecoder.getFunInputStructure(functionInXml);
				if (structInXml != null)
					{
					structInXml.setProgramma("EDT");
					structInXml.setModoGrafico("DLG");
					inputXmlDoc.getRootElement().element("Service").addAttribute("Funzione", structInXml.toString());
					}
				//Richiamo "interno" di editing...
				UIInternalServiceAgent vAgent = new UIInternalServiceAgent();
				GenericGuiEvent vEvt = new FunctionToGuiEventDecoder(vAgent).getGuiEvent(inputXmlDoc);
				vEvt.setStaticXML(inputXmlDoc);
				vAgent.setFrame(frame);
				vAgent.setEvent(vEvt);
				vAgent.run();
				editingResult = vAgent.getResult();
				}
			else
				{
				//Se l'xml è nullo l'esecuzione avviene indipendente, e si fa così...
				Document newDocument = null;
				if (inputXmlDoc == null)
					{
					//Crea un contenuto privo di struttura da editare
					String content = funInputStructure.getInput();
					//Titolo
					String title = funInputStructure.getParamValue("Title", "Editor");
					//Dimensione del box di editing
					String sizeType = funInputStructure.getParamValue("Size", "4");
					String control = funInputStructure.getCodiceOggetto(6);
					//Possibilità di editing...
					String editString = funInputStructure.getParamValue("Edit");
					boolean notEdit = "No".equalsIgnoreCase(editString);
					newDocument = UIDocEditor.getEmptyEditor(control, content, title, sizeType);
					//Cancella il bottone di salvataggio...
					Element button = (Element) newDocument.selectSingleNode("/*/Button");
					if (button != null && !notEdit)
						button.detach();
					}
				else
					newDocument = inputXmlDoc;
				UIDocEditor vEditor = new UIDocEditor(frame, funInputStructure, newDocument, false);
				//Imposto i parametri generali...
				if (newDocument != null)
					{
					FunctionToGuiEventDecoder vDecoder = new FunctionToGuiEventDecoder(new Object());
					GenericGuiEvent vEvt = vDecoder.getGuiEvent(newDocument);
					vEditor.setGuiEvent(vEvt);
					}
				UIDocEditorDialog vDlg = new UIDocEditorDialog(vEditor);
				vDlg.getSize();
				FrameUtilites.centraFinestra(vDlg);
				vDlg.setVisible(true);
				// Read after setVisible returns, so the reply reflects what the dialog saved. No
				// file, or a file that does not parse, gives *NONE.
				Document vDoc = UIXmlUtilities.buildDocumentFromXmlFile(vDlg.getFileToSaveTo());
				if (vDoc != null)
					editingResult = vDoc.asXML();
				else
					editingResult = "*NONE";
				}
			}
		LogManager.logSYSOUT("Risultato dell'editing: " + editingResult);
		return editingResult;
		}

	/**
	 * STR.T64 encodes the text of input VAL, using the platform default charset, to Base64.
	 * FIL.T64 encodes the bytes of the file named in FILE. Both reply with a one-cell grid.
	 * Methods are compared exactly, and others give null.
	 */
	private static String manageStringService(UIFunInputStructure aFunInput, MainGuiFrame frame, Document inputXmlDoc)
		{
		String vResult = null;
		if ("STR.T64".equals(aFunInput.getMetodo()))
			{
			String vValueToConvert = aFunInput.getParamInputValue("VAL", "");
			LogManager
					.logSYSOUT("Chiamo utility java per codifica base 64. Inviato: " + vValueToConvert);
			// Standard Base64 turns "abc" into "YWJj". An empty VAL gives an empty cell.
			byte[] vRetValue = StringUtility.encodeByteArrayToBase64(vValueToConvert.getBytes());
			LogManager.logSYSOUT("Chiamato utility java per codifica base 64. Ricevuto: " + vRetValue);
			UIGridXmlObject vRetGrid = new UIGridXmlObject(
					new UIGridColumn[]
						{ new UIGridColumn("Val", LangManager.getMsgDef("MSG.0612", "valore Base64"),
								"valore Base64", "1000", "O", "", "", "") });
			vRetGrid.addRow(new UIGridRow("", "", "", new String[]
				{ new String(vRetValue) }));
			vResult = vRetGrid.getXml("Codifica base 64", aFunInput.toString(), "Codifica base 64",
					"Servizio interno", aFunInput.getProgramma());
			}
		else if ("FIL.T64".equals(aFunInput.getMetodo()))
			{
			String vValueToConvert = aFunInput.getParamInputValue("FILE");
			LogManager.logSYSOUT(
					"Chiamo utility java per codifica base 64 da file. Percorso: " + vValueToConvert);
			byte[] vRetValue = new byte[0];
			try
				{
				vRetValue = StringUtility
						.encodeByteArrayToBase64(FileUtility.readFileAsByteArray(new File(vValueToConvert)));
				}
			catch (IOException ex)
				{
				// A read failure is logged and the cell holds an empty string.
				LogManager.logSYSOUT(ex);
				}
			UIGridXmlObject vRetGrid = new UIGridXmlObject(
					new UIGridColumn[]
						{ new UIGridColumn("Val", LangManager.getMsgDef("MSG.0612", "valore Base64"),
								"valore Base64", "1000", "O", "", "", "") });
			vRetGrid.addRow(new UIGridRow("", "", "", new String[]
				{ new String(vRetValue) }));
			vResult = vRetGrid.getXml("Codifica base 64", aFunInput.toString(), "Codifica base 64",
					"Servizio interno", aFunInput.getProgramma());
			}
		return vResult;
		}

	/**
	 * Esegue la consultazione di un oggetto tramite il service manager relativo al tipo oggetto...
	 * 
	 * @param aFunInput
	 * @param frame
	 * @param inputXmlDoc
	 * @return
	 */
	private static String manageServiceOggetto(UIFunInputStructure aFunInput, MainGuiFrame frame, Document inputXmlDoc)
		{
		// Picks a service manager by object 1's type: J1, J6, J7, J8, J9, or V3 with parameter
		// CLI. Any other type goes to the generic manager, which runs a fixed OAV.DET function
		// with object 1 copied in and the parameter LII(I) LIF(U99). The frame is then set, and
		// requestService gives the reply.
		String vRet = null;
		UIObjectServiceManager vServiceManager = null;
		UIFunInputStructure vFunInput = null;
		if ("J1".equalsIgnoreCase(aFunInput.getTipoOggetto1()))
			vServiceManager = new UIObjectJ1ServiceManager();
		else if ("J6".equalsIgnoreCase(aFunInput.getTipoOggetto1()))
			vServiceManager = new UIObjectJ6ServiceManager();
		else if ("J7".equalsIgnoreCase(aFunInput.getTipoOggetto1()))
			vServiceManager = new UIObjectJ7ServiceManager();
		else if ("J8".equalsIgnoreCase(aFunInput.getTipoOggetto1()))
			vServiceManager = new UIObjectJ8ServiceManager();
		else if ("J9".equalsIgnoreCase(aFunInput.getTipoOggetto1()))
			vServiceManager = new UIObjectJ9ServiceManager();
		//Cliente...
		else if ("V3".equalsIgnoreCase(aFunInput.getTipoOggetto1())
				&& "CLI".equalsIgnoreCase(aFunInput.getParametroOggetto1()))
			vServiceManager = new UIObjectV3CLIServiceManager();
		//Negli altri casi si usa la classe service manager di Telbetix con una funzione interna...
		else
			{
			vServiceManager = new UIObjectTelbetixServiceManager();
			vFunInput = UIFunctionDecoder.getFunInputStructure("F(EXB;B£SER_09;OAV.DET)");
			vFunInput.setOggetto(1, aFunInput.getOggetto(1));
			vFunInput.setParametro("LII(I) LIF(U99)");
			vServiceManager.setFunInput(vFunInput);
			}
		//Se la classe per la gestione esiste...
		if (vServiceManager != null)
			{
			vServiceManager.setMainFrame(frame);
			// Only the type-specific managers receive the original structure; the generic one
			// keeps its prepared function.
			if (vFunInput == null)
				vServiceManager.setFunInput(aFunInput);
			vRet = vServiceManager.requestService();
			}
		return vRet;
		}

	/**
	 * Object 1's code carries a function string, whose grid is read. HIE.PAT builds a tree of
	 * paths titled Categorie, and HIE a tree titled Tabelle. MAT returns the grid joined with its
	 * additional column tables directly. A missing function or another method gives an empty tree
	 * with a level-30 message naming the service.
	 */
	private static String manageServiceHierarchy(UIFunInputStructure aFunInputStructure)
		{
		String vInternalFunAsString = aFunInputStructure.getCodiceOggetto1();
		String vResult = null;
		UITreeXmlObject vTreeXmlObject = null;
		if (null == vInternalFunAsString || vInternalFunAsString.trim().isEmpty())
			{

			//se il parametro funzione manca viene restituito l'albero con il messaggio di errore
			} else
			{
				UIFunInputStructure vInternalFun = UIFunctionDecoder.getFunInputStructure(vInternalFunAsString);
				String vXmlMatrice = UIXmlProvider.readXml(vInternalFun);
				Document vDocMatrice = UIXmlUtilities.buildDocumentFromXmlString(vXmlMatrice);
				UIGridXmlObject vGridXmlObject = new UIGridXmlObject(vDocMatrice);
				if ("HIE.PAT".equals(aFunInputStructure.getMetodo()))
				{
					vTreeXmlObject = new GerarchieFacade().createTreeAsUITreeXmlObjectOfPaths(vGridXmlObject);
					vTreeXmlObject.setTitolo2("Categorie");
				} else if ("HIE".equals(aFunInputStructure.getMetodo()))
					{
						vTreeXmlObject = new GerarchieFacade().createTreeAsUITreeXmlObject(vGridXmlObject);
						vTreeXmlObject.setTitolo2("Tabelle");
					} else if ("MAT".equals(aFunInputStructure.getMetodo()))
					{
						UIGridXmlObject vNewGridXmlObject = vGridXmlObject.joinWithAdditionalColumnTables();
						return vNewGridXmlObject.getXml();
					}
			}
		if (null == vTreeXmlObject)
			{
				vTreeXmlObject = new UITreeXmlObject();
				UIXmlMessagesObject vMessagesObject = new UIXmlMessagesObject();
				UIXmlMessageObject vMessage = new UIXmlMessageObject();
				vMessage.setLivello("30");
				vMessage.setText(
						"Errore nel richiamo del servizio: \"".concat(aFunInputStructure.getFunzione()).concat("\""));
				vMessagesObject.getMessages().add(vMessage);
				vTreeXmlObject.setUIXmlMessagesObject(vMessagesObject);
			}
		vTreeXmlObject.setTitolo1("Gerarchie");
		vTreeXmlObject.setFun(aFunInputStructure.toString());
		vTreeXmlObject.setServizio(aFunInputStructure.getFunzione());
		return vTreeXmlObject.getXml();
		}

	/**
	 * Questo metodo richiama il connettore alla wiki delegando alla relativa classe.
	 * 
	 * @param aFunInput
	 * @param frame
	 * @param inputXmlDoc
	 * @return
	 */
	private static String manageWikiOperation(UIFunInputStructure aFunInput, MainGuiFrame frame, Document inputXmlDoc)
		{
		// A reply that parses as XML is rebuilt as a grid carrying the request and the wiki title;
		// a null reply is returned as it is.
		String vRet = UIWikiConnector.executeFunction(aFunInput, frame);
		if (vRet != null)
			{
			Document vGridDoc = UIXmlUtilities.buildDocumentFromXmlString(vRet);
			if (vGridDoc != null)
				{
				UIGridXmlObject vGrid = new UIGridXmlObject(vGridDoc);
				//Ricostruisce l'XML...
				if (vGrid != null)
					vRet = vGrid.getXml("", aFunInput.toString(), "Servizio interfaccia Wiki", "");
				}
			}
		return vRet;
		}
	
	/**
	 * Calls the URL from the input. POST with Upl, a semicolon list of files, uploads them; POST
	 * without Upl sends a plain post; any other method sends a GET, with Params passed along.
	 * Errors are logged and leave an empty reply. With both PreEmbed and PostEmbed set, the reply
	 * is wrapped, and an XML reply first loses its declaration: "<a>" and "</a>" around "<?xml
	 * ...?><r/>" give "<a><r/></a>".
	 */
	private static String manageHTTPCall(UIFunInputStructure aFunInputStructure) {
		String vRet = "";
		if (aFunInputStructure!=null) {
			String vInput = aFunInputStructure.getInput();
			Hashtable<String,String> vParametriInput = UIFunInputStructure.buildParamVarsList(vInput);
			String vURL = vParametriInput.get("URL");
			String vParams = vParametriInput.get("Params");
			String vPreEmbedder = vParametriInput.get("PreEmbed");
			String vPostEmbedder = vParametriInput.get("PostEmbed");
			String vOutputFormat =  vParametriInput.get("OutF");
			if (vParams==null)
				vParams="";
			String vMode = aFunInputStructure.getMetodo();
			LogManager.logSYSOUT("Richiesto: " + aFunInputStructure.toString());
			if ("POST".equalsIgnoreCase(vMode)) {
				//Upl
				File[] vFileToUpload = null;
				String vUpl = vParametriInput.get("Upl");
				if (!StringUtility.isEmpty(vUpl)) {
					String[]vPaths = vUpl.split(";");
					ArrayList<File> vFileToUploadList = new ArrayList<File>();
					for (int i=0;i<vPaths.length;i++) {
						// Paths for which FileUtility.getFile returns null are dropped. An empty
						// list falls back to the plain post.
						File vSingle = FileUtility.getFile(vPaths[i]);
						if (vSingle!=null) {
							vFileToUploadList.add(vSingle);
						}
					}
					vFileToUpload = vFileToUploadList.toArray( new File[vFileToUploadList.size()] );
				}
				if (vFileToUpload!=null && vFileToUpload.length>0) {
					
					try {
						vRet = HTTPRequester.post(vURL, vParams,vFileToUpload);
					} catch (MalformedURLException ex) {
						LogManager.error(ex); 
					} catch (IOException ex) {
						LogManager.error(ex); 
					}catch (HTTPRequesterException ex) {
						LogManager.error(ex); 
					}
					
				}else {
					try {
						vRet = HTTPRequester.post(vURL, vParams);
					} catch (MalformedURLException ex) {
						LogManager.error(ex); 
					} catch (IOException ex) {
						LogManager.error(ex); 
					} 
				}
				
			}else {
				try {
				vRet = HTTPRequester.get(vURL, vParams);
				}catch (MalformedURLException ex) {
					LogManager.error(ex); 
				} catch (IOException ex) {
					LogManager.error(ex); 
				}catch (HTTPRequesterException ex) {
					LogManager.error(ex); 
				} 
			}
			if (vPreEmbedder!=null && vPostEmbedder!=null) {
				Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vRet);
				if (vDoc != null)
					vRet = vDoc.getRootElement().asXML();
				if ("HTML".equalsIgnoreCase(vOutputFormat)) {
					vRet = UIDocGenerator.getTextToShow(vRet,1);
				}
				vRet = vPreEmbedder + vRet + vPostEmbedder;				
			}
		}
		LogManager.logSYSOUT("Ritorno " + vRet);
		return vRet;
	}
	/**
	 * PRT.PDF sends a file (object 1) to an LPD queue (object 3) on a host (object 2), NCpy times.
	 * CMod(INNER) uses the built-in LPR client on port 515, with a 10 s timeout and *USER as the
	 * user; otherwise the system lpr command runs. The reply is a grid with the function and the
	 * outcome text, plus an esito flag and a closing message.
	 */
	private static String managePrintCall(UIFunInputStructure aFunInputStructure) {
		String vRet = "";
		String vOperExitString = "";
		boolean vEsito = false;
		int vLivello = 30;
		String vShowMsg = "Yes";
		UIGridXmlObject vGrid = new UIGridXmlObject(
				new UIGridColumn[] {
				new UIGridColumn("FUN", LangManager.getMsgDef("VAL.0004","Funzione"),"","256","O","J1FUN", "","")
				, new UIGridColumn("EXT", LangManager.getMsgDef("MSG.0693","Esito"),"","256","O","", "","")
				}
		);
		if (aFunInputStructure!=null && "PRT.PDF".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
			String vFile = aFunInputStructure.getCodiceOggetto(1);
			String vAddress = aFunInputStructure.getCodiceOggetto(2);
			String vLpdQueueName = aFunInputStructure.getCodiceOggetto(3);
			String vClientMode = aFunInputStructure.getParamValue("CMod");
			String vNCpy = aFunInputStructure.getParamValue("NCpy");
			vShowMsg = aFunInputStructure.getParamValue("MsgSh","Yes");
			String vWaitForEnd = aFunInputStructure.getParamValue("Wait","No");
			File vFileToPrint = FileUtility.getFile(vFile);
			if (vFileToPrint !=null && FileUtility.fileExists(vFileToPrint)) {
				int vNCpyInt = 1;
				// NCpy defaults to 1, and a non-number also gives 1. Each copy overwrites the
				// outcome text, so only the last send is reported.
				if (vNCpy!=null)
					try {
						vNCpyInt = Integer.parseInt(vNCpy);
					} catch (NumberFormatException vEx) {
						vNCpyInt = 1;
					}

				for (int vI=0;vI<vNCpyInt;vI++) {
					// With no address or no queue, nothing is sent: the outcome text stays empty
					// and the esito stays false.
					if (StringUtility.isNotEmpty(vAddress) && StringUtility.isNotEmpty(vLpdQueueName) ) {
						if (vClientMode!=null && "INNER".equalsIgnoreCase(vClientMode)) {
							LPR vLPR = new LPR(vAddress,515,UIVariableManager.getVarValue("*USER"));
							vLPR.setTimeout(10000); 
							try {
								vLPR.print(vLpdQueueName, vFileToPrint,vFileToPrint.getCanonicalPath(),"Yes".equalsIgnoreCase(vWaitForEnd));
								vOperExitString ="OK: file " + vFile  +  " inviato a coda " + vLpdQueueName  + " su server " + vAddress  + " tramite client LPR";
								vEsito = true;
							} catch (IOException ex) {
								LogManager.error(ex);
								vEsito =false;
								vLivello = 90;
							}
						} else {
							try {
								String vPath = vFileToPrint.getAbsolutePath();
								// A path with spaces and no quotes is quoted, so C:\My Docs\a.pdf
								// becomes "C:\My Docs\a.pdf".
								if ( StringUtility.contains(vPath, " ") && !StringUtility.contains(vPath, "\"") ) {
									vPath = "\"" + vPath + "\"";
								}
								int vExitValue = RunProgram.run("lpr", new String[] {"-S", vAddress, "-P", vLpdQueueName,vPath }, false);
								// Exit code 0 counts as success; any other code is reported as an
								// error at the current level.
								if (vExitValue==0) {
									vOperExitString ="OK: file " + vFile  +  " inviato a coda " + vLpdQueueName  + " su server " + vAddress  + " tramite comando di sistema lpr";
									vEsito = true;
								}else {
									vOperExitString ="ERR: lancio lpr di " + vFile  +  " inviato a coda " + vLpdQueueName  + " su server " + vAddress  + " ha generato problemi nella shell";
									vEsito = false;
								}
							} catch (Exception ex) {
								LogManager.logSYSOUT("Problemi generale nel processo di stampa");
								LogManager.error(ex);
								vOperExitString ="EXC1: " + ex.getMessage();
								vEsito = false;
								vLivello = 90;
							}
						}
					}
				}
			}else {
				String vOut = "Problemi nella stampa, non esiste il file " + vFile;
				LogManager.logSYSOUT(vOut);
				vOperExitString ="ERR1: " + vOut; 
				vEsito = false;
				vLivello = 90;
			}
			vGrid.addRow(new UIGridRow("","","",new String[] {
					aFunInputStructure.toString(),
					 vOperExitString
			}));
		}

		// The message level is 30 by default and 90 after a missing file or an exception. MsgSh
		// set to a non-positive value lowers it to 20. Other methods reach here with an empty grid
		// and esito false.
		vRet = vGrid.getXml();
		Document vDoc =  UIXmlUtilities.buildDocumentFromXmlString(vRet); 
		if (vDoc!=null) {
			UIXmlUtilities.setEsito(vDoc, vEsito);
			if (!UIXmlUtilities.isPositiveAttribute(vShowMsg))
				vLivello = 20;
			UIXmlUtilities.addMessage(vDoc, "Lancio della stampa terminato con " + (vEsito ? "successo" : "errore") , vOperExitString , vLivello ,UIMessageObject.TYPE.INFORMATION); 
			vRet = vDoc.asXML();
		}
		return vRet;
	}
	
	/**
	 * FIL.TRA converts the path in object 1 to the path in object 2 with UIFileTransformer. A
	 * RuntimeException becomes an error response. The result column takes object 1's type and
	 * parameter, and the subtitle joins both extensions. Other methods give null.
	 */
	private static String manageFileTransformServices(MainGuiFrame aMainGuiFrame,UIFunInputStructure aFunInput) {
		String vRet = null;
		if (aFunInput!=null && "FIL.TRA".equalsIgnoreCase(aFunInput.getMetodo())) {
			String vInput = aFunInput.getOggetto(1).getCodice();
			String vOutput = aFunInput.getOggetto(2).getCodice();
			String vInType = FileUtility.getFileExtension(vInput, false);
			String vOutType = FileUtility.getFileExtension(vOutput, false);
			try {
				UIFileTransformer.transform(vInput, vOutput);
			} catch (RuntimeException e) {
				return UIXmlUtilities.buildErrorResponse(aFunInput, "Errore trasformazione file", e, 1024);
			}
			
			UIGridXmlObject vGrid = new UIGridXmlObject(new UIGridColumn[] {new UIGridColumn("COD",LangManager.getMsgDef("MSG.0613","File generato"), "File generato" ,"255","O",aFunInput.getTipoOggetto1() + aFunInput.getParametroOggetto1(),"","","","")},false);
			vGrid.addRow(new UIGridRow("", "", "", new String[] {vOutput}));
			vRet = vGrid.getXml("Trasformazione file",aFunInput.toString(),"Trasformazione file ", vInType + " -- " + vOutType);
		}
		return vRet;
	}
	
	/**
	 * FILE.OCR runs OCREngine over object 1, a file or a folder, writing to object 2. Engine
	 * selects the engine: default 0, and -1 when it is not a number. PDF.IMG turns PDF pages into
	 * image files in the object 2 folder. BRC.PDF stamps object 1's barcode onto the PDF in object
	 * 2 and returns null.
	 */
	private static String manageOCRFileService(MainGuiFrame aMainGuiFrame,UIFunInputStructure aFunInput) {
		System.out.println("Funzione OCR: " + aFunInput.toString());
		String vRet = null;
		if (aFunInput!=null) {
			if ("FILE.OCR".equalsIgnoreCase(aFunInput.getMetodo())) {
				String vInput = aFunInput.getOggetto(1).getCodice();
				String vOutput = aFunInput.getOggetto(2).getCodice();
				String vEngineParam = aFunInput.getParamValue("Engine","0");
				String vDelOriParam = aFunInput.getParamValue("DelOri","");
				boolean vDelOri = UIXmlUtilities.isPositiveAttribute(vDelOriParam);
				int vEngineType = -1;
				try {
				 vEngineType = Integer.parseInt(vEngineParam);
				} catch (NumberFormatException e) {}
				File[] vInputFiles = new File[] {};
				File vCandidate = FileUtility.getFile(vInput);
				if (vCandidate!=null) {
					// engine 3 works on images: PDF pages are converted to images first
					if (vCandidate.isDirectory()) {
						vInputFiles = vEngineType!=3 ? FileUtility.listFiles(vCandidate,"pdf")  : FileUtility.listFiles(vCandidate,new String[]{"gif", "jpg", "jpeg", "png" });
					}else {
						String vFileExt = "";
						// Engines other than 3 take only PDF files, and a single file of another
						// kind gives an empty input list. For engine 3, a PDF is also copied into
						// the output folder, replacing any file of the same name there.
						if (vEngineType!=3) {
						  vFileExt = FileUtility.getFileExtension(vCandidate, false);
						  vInputFiles =  vFileExt.toLowerCase().endsWith("pdf") ? new File[] {vCandidate} : new File[] {};
						}else {
							vFileExt = FileUtility.getFileExtension(vCandidate, false);
							if ( vFileExt.toLowerCase().endsWith("pdf") ) {
							try {
								LinkedList<File> vEsiti = ImageUtilities.getPdfPagesAsImage(new File(vInput), FileUtility.getDirectoryWithMkDirs(FileUtility.getFile(FileUtility.getLoocupTempFolder(MainGuiFrame.getServerSessionID(), "OCR"),"TOIMG").getAbsolutePath()), "jpg", true);
								vInputFiles = (vEsiti!=null ? vEsiti.toArray(new File[vEsiti.size()]) : new File[] {});
								File vDestFile = FileUtility.getFile(vOutput,vCandidate.getName());
								if (vDestFile.exists()) {
									vDestFile.delete();
								}
								FileUtility.copy(vCandidate, vDestFile);
							} catch (IOException ex) {
								ex.printStackTrace();
							}
							}else {
								vInputFiles = ExtendedFileUtility.isImageFile(vCandidate) ? new File[] {vCandidate} : new File[] {} ;
							}
						}
					}
				}
				
				OCREngine vOCR = new OCREngine(null);
				OCRFileResult[] vEsiti = vOCR.work(vInputFiles, vOutput, vEngineType);
				// DelOri deletes the input only when no result reports failure.
				if (vDelOri) {
					boolean vEsitiFlag = true;
					for (int vI=0 ;vI<vEsiti.length;vI++) {
						OCRFileResult vOcrFileResult = vEsiti[vI];
						vEsitiFlag = vEsitiFlag && vOcrFileResult.getResult();
					}
					if (vEsitiFlag) {
						vCandidate.delete();
					}
				}
				OCRFileArrayResult vOAVResult = new OCRFileArrayResult(vEsiti);
				UIGridXmlObject vGrid = vOAVResult.getResults();
				vRet = vGrid.getXml("OCR file",aFunInput.toString(),"Trasformazione file ", vInput + " -- " + vOutput);
			}else if ("PDF.IMG".equalsIgnoreCase(aFunInput.getMetodo())) {
				String vInput = aFunInput.getOggetto(1).getCodice();
				String vOutput = aFunInput.getOggetto(2).getCodice();
				String vOutputType = aFunInput.getParamValue("DestType","");
				File vInputFile = FileUtility.getFile(vInput);
				File vOutputDir = FileUtility.getDirectoryWithMkDirs(vOutput);
				LinkedList<File> vEsitiLinked = new LinkedList<File>();
				if (StringUtility.isNotEmptyString(vOutput) && vOutputDir!=null && vInputFile!=null) {
					try {
						// DestType chooses the image format; when it is empty, getPdfPagesAsImage
						// picks its default. Every produced file is listed as a successful result.
						if (StringUtility.isNotEmptyString(vOutputType)) {
							vEsitiLinked = ImageUtilities.getPdfPagesAsImage(new File(vInput), vOutputDir, vOutputType,false);
						}else {
							vEsitiLinked = ImageUtilities.getPdfPagesAsImage(new File(vInput), vOutputDir, false);
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				
				OCRFileResult[] vArr = new OCRFileResult[vEsitiLinked.size()];
				Iterator<File> vFileIter = vEsitiLinked.iterator();
				int vI = 0;
				while(vFileIter.hasNext()) {
					File vFile = vFileIter.next();
					vArr[vI] = new OCRFileResult(vFile, Boolean.TRUE);
					vI++;
				}
				OCRFileArrayResult vOAVResult = new OCRFileArrayResult(vArr);
				UIGridXmlObject vGrid = vOAVResult.getResults();
				vRet = vGrid.getXml("Trasformazione file",aFunInput.toString(),"Trasformazione file ", vInput + " -- " + vOutput);
			}else if ("BRC.PDF".equalsIgnoreCase(aFunInput.getMetodo())) {
				Oggetto vOgg = aFunInput.getOggetto(1);
				Oggetto vFileSrcOgg = aFunInput.getOggetto(2);
				String vBarcodeType = aFunInput.getParamValue("Type","J");
				boolean vAllPages = UIXmlUtilities.isPositiveAttribute(aFunInput.getParamValue("AllPages","false"));
				Image vImg = BarcodesGenerator.getTelbetixBarcodeImage(vOgg.getTipo(), vOgg.getParametro(), vOgg.getCodice(), vBarcodeType);
				String vFileSrc = vFileSrcOgg.getCodice();
				File vDest = null;
				if (FileUtility.fileExists(vFileSrc)) {
					try {
						// The barcode is placed at offset 32, 32, on every page when AllPages is
						// positive. The produced file is only printed.
						vDest = Utility.insertBarcode(FileUtility.getFile(vFileSrc), vImg, vAllPages, 32.f, 32.f);
					} catch (BadElementException ex) {
						ex.printStackTrace();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				System.out.println(vDest);
			}
		}
		return vRet;
	}
	
	/**
	 * SET.CLP stores CliTyp and CliVal and returns null. GET.CLP with type 2 or 3 reads the value
	 * as a semicolon list of files and returns a grid of file properties. Other types give null.
	 */
	private static String manageClipboard(MainGuiFrame aMainGuiFrame,UIFunInputStructure aFunInput) {
		String vRet = null;
		if (aFunInput!=null) {
			if ("SET.CLP".equalsIgnoreCase(aFunInput.getMetodo())) {
				String vType = aFunInput.getInputValue("CliTyp");
				String vValue = aFunInput.getInputValue("CliVal");
				SmeClipboard.setClipboard(vType,vValue);
				
			}else if ("GET.CLP".equalsIgnoreCase(aFunInput.getMetodo())) {
				String vType = SmeClipboard.getClipboardType();
				String vValue = SmeClipboard.getClipboardValue(vType);
				if ("2".equalsIgnoreCase(vType) || "3".equalsIgnoreCase(vType)) {
					UIGridXmlObject vGrid = UIXmlUtilities.createOAVTable();
					String[] vFiles = vValue.split(";");
					for (int vI=0;vI<vFiles.length;vI++) {
						String vPath = vFiles[vI].trim();
						// Each path is described by running the file service JA_00_05 with
						// OAV.ROT. The first grid gives the columns, and each later file adds its
						// first row, so "a.txt;b.txt" gives a's grid plus one row for b.
						UIFunInputStructure vStruct = new UIFunctionDecoder("F(INT;JA_00_05;OAV.ROT) 1(J1;PATHFILE;" + vPath + ")").getFunInput();
						String vRead = UIXmlProvider.readXml(vStruct);
						Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vRead);
						UIGridXmlObject vSingleFileGrid = new UIGridXmlObject(vDoc);
						if (vI==0) {
							vGrid = vSingleFileGrid;
						}else {
							//la struttura della table è uguale, posso usare righe o column indifferentemente
							if (vSingleFileGrid.getRowsCount()>0) {
								vGrid.addRow(vSingleFileGrid.getRows()[0]);
							}
						}
					}
					vRet = vGrid.getXml("Lista file clipboard",aFunInput.toString(),aFunInput.getFunzione(),"Clipboard");
				}
			}
		}
		return vRet;
	}
	
	
	//LOCAL CACHE
 	private static String manageLoocupCache(UIFunInputStructure aFunInputStructure,MainGuiFrame aFrame) {
		return null;
	}

	/**
	 * XML.MRG merges the PDF in AttachFile into the invoice XML in XmlFile, and PDF.EXT extracts
	 * attachments from XmlFile into AttachPath. Input paths may contain variables, which are
	 * resolved first. Both reply with a Key/Valore grid whose error rows start with *ERRORE and
	 * the function. Unknown methods get a single row naming the method.
	 */
	private static String manageFatturaPA(UIFunInputStructure aFunInput, MainGuiFrame aFrame){

		final String ERROR_METHOD = "*ERRORE " + aFunInput.getFunzione() + ": ";

		String vEsempioFunzione1 = "F(XML;JA_00_48;XML.MRG) INPUT(XmlFile(\\\\fileserver.example\\Smedoc\\FatturaPA\\provaFPA.xml) AttachFile(\\\\fileserver.example\\Smedoc\\FatturaPA\\testr.pdf))";
		String vEsempioFunzione2 = "F(XML;JA_00_48;PDF.EXT) INPUT(XmlFile(\\\\fileserver.example\\Smedoc\\FatturaPA\\PDFIncluded\\provaFPA.xml) AttachPath(c:\\temp))";

		String vRet = null;

		if ("XML.MRG".equalsIgnoreCase(aFunInput.getMetodo())){
			LinkedHashMap<String, String> vExitTable = new LinkedHashMap<String, String>();
			UIGridXmlObject vGrid = new UIGridXmlObject(
					new UIGridColumn[]{
							new UIGridColumn("KEY", "Key", "Key", "256", "O","","","","",""),
							new UIGridColumn("VAL", "Valore","Valore", "999", "O" ,"","","","",""),
					}
					);

			String vXmlDataFilePath = aFunInput.getInputValue("XmlFile");
			if (UIVariableManager.hasVariablesInside(vXmlDataFilePath)){
				vXmlDataFilePath = UIVariableManager.resolveVariables(vXmlDataFilePath);
			}
			LogManager.info(LogManager.LOGGER.BAS, "Xml fattura= " + vXmlDataFilePath);

			String vAttachFilePath = aFunInput.getInputValue("AttachFile");
			if (UIVariableManager.hasVariablesInside(vAttachFilePath)){
				vAttachFilePath = UIVariableManager.resolveVariables(vAttachFilePath);
			}
			LogManager.info(LogManager.LOGGER.BAS, "Allegati fattura= " + vAttachFilePath);

			String vMergeOptional = aFunInput.getInputValue("MergeOptional", "");
			if (UIVariableManager.hasVariablesInside(vMergeOptional)){
				vMergeOptional = UIVariableManager.resolveVariables(vMergeOptional);
			}
			// Any non-empty MergeOptional, even 0 or No, makes the merge optional.
			boolean vIsMergeOptional = !"".equalsIgnoreCase(vMergeOptional);
			LogManager.info(LogManager.LOGGER.BAS, "Merge opzionale= " + vMergeOptional);

			InvoiceData vData = new InvoiceData();

			if (vAttachFilePath != null){
				vData.setInvoicePdfFile(new File(vAttachFilePath));
			}
			// se l'xml root di partenza è esistente, vado avanti inserendo l'xml+pdf come allegato
			if (vXmlDataFilePath != null && (new File(vXmlDataFilePath)).exists()){
				vData.setInvoiceXmlFile(new File(vXmlDataFilePath));

				InvoiceDataFiller vFiller = new InvoiceDataFiller();
				vFiller.setData(vData);

				File vResultFile = vData.getInvoiceXmlFile();
				// esiste il documento da inserire o è richiesto di proseguire anche senza? In tal caso inietto l'xml+pdf come allegato
				if (vIsMergeOptional || (vData.getInvoicePdfFile() != null && vData.getInvoicePdfFile().exists())){
					// Runs when the merge is optional or the PDF exists. A null merged file falls
					// back to the original XML. The result is read back as UTF-8, and the Allegati
					// element under FatturaElettronicaBody shows the merge took place; when it is
					// missing and the merge is not optional, an error row replaces the success
					// rows.
					vResultFile = vFiller.includePdfIntoXml();
					if (vResultFile == null) vResultFile = vFiller.getData().getInvoiceXmlFile();

					Document vResultDoc = UIXmlUtilities.buildDocumentFromXmlFile(vResultFile, "UTF-8");
					Element vRoot = vResultDoc.getRootElement();
					Element vFatturaEl = vRoot.element("FatturaElettronicaBody");
					Element vAllegatiEl = vFatturaEl.element("Allegati");

					if (vAllegatiEl == null && !vIsMergeOptional){
						// aggiungo errore
						vGrid.addRow(new UIGridRow("", "", "", new String[]{ERROR_METHOD, "Fusione XML e PDF non completata correttamente. Merge non opzionale."}));
					}
					else{
						File vPdfFile = vFiller.getData().getInvoicePdfFile();
						vGrid.addRow(new UIGridRow("", "", "", new String[]{"XML originale: ", vFiller.getData().getInvoiceXmlFile().getAbsolutePath()}));
						vGrid.addRow(new UIGridRow("", "", "", new String[]{"File allegati: ", (vPdfFile != null ? vPdfFile.getAbsolutePath() : null)}));
						vGrid.addRow(new UIGridRow("", "", "", new String[]{"XML fusione: ", vResultFile.getAbsolutePath()}));
					}
				}
				else{
					String vPath = (vData.getInvoicePdfFile() != null ? vData.getInvoicePdfFile().getAbsolutePath() : null);
					vGrid.addRow(new UIGridRow("", "", "", new String[]{ERROR_METHOD, "File da includere non trovato: " + vPath}));
				}

				Iterator<String> vKeys = vExitTable.keySet().iterator();
				while (vKeys.hasNext()){
					String vKey = vKeys.next();
					String vValue = vExitTable.get(vKey);
					vGrid.addRow(new UIGridRow("", "", "", new String[]{vKey, vValue}));
				}
			}
			// altrimenti restituisco un errore: file xml non trovato
			else{
				vGrid.addRow(new UIGridRow("", "", "", new String[]{ERROR_METHOD, "File Xml fattura non esistente " + vXmlDataFilePath}));
			}

			vRet = vGrid.getXml("Fatturazione elettronica", aFunInput.toString(), "Fusione Documenti", "Fattura");

		}
		else if ("PDF.EXT".equalsIgnoreCase(aFunInput.getMetodo())){
			UIGridXmlObject vGrid = new UIGridXmlObject(
					new UIGridColumn[]{
							new UIGridColumn("KEY", "Key", "Key", "256", "O","","","","",""),
							new UIGridColumn("VAL", "Valore","Valore", "999", "O" ,"","","","",""),
					}
					);

			String vXmlDataFilePath = aFunInput.getInputValue("XmlFile");
			if (UIVariableManager.hasVariablesInside(vXmlDataFilePath)){
				vXmlDataFilePath = UIVariableManager.resolveVariables(vXmlDataFilePath);
			}
			LogManager.info(LogManager.LOGGER.BAS, "Xml fattura= " + vXmlDataFilePath);

			String vAttachPath = aFunInput.getInputValue("AttachPath");
			if (UIVariableManager.hasVariablesInside(vAttachPath)){
				vAttachPath = UIVariableManager.resolveVariables(vAttachPath);
			}
			LogManager.info(LogManager.LOGGER.BAS, "Allegati fattura= " + vAttachPath);

			// With no XmlFile, the grid is returned without rows.
			if (vXmlDataFilePath != null){

				InvoiceDataExtractor vFiller = new InvoiceDataExtractor();

				List<File> vResultFileList = vFiller.extractPdfFromXml(vXmlDataFilePath, vAttachPath);
				if (vResultFileList != null && vResultFileList.size() > 0){

					vGrid.addRow(new UIGridRow("", "", "", new String[]{"XML originale: ", vXmlDataFilePath}));

					// Each extracted file gives a row; a null or missing file gives an error row
					// in its place.
					for (File vResultFile : vResultFileList){
						if (vResultFile != null && vResultFile.exists()){
							vGrid.addRow(new UIGridRow("", "", "", new String[]{"File estratto: ", vResultFile.getAbsolutePath()}));
						}
						else{
							// aggiungo errore
							vGrid.addRow(new UIGridRow("", "", "", new String[]{ERROR_METHOD, "Estrazione allegati da XML non completata correttamente. File nullo"}));
						}
					}
				}
				else{
					vGrid.addRow(new UIGridRow("", "", "", new String[]{ERROR_METHOD, "Estrazione allegati da XML non completata correttamente. Lista file nulla o vuota."}));
				}
			}

			vRet = vGrid.getXml("Fatturazione elettronica", aFunInput.toString(), "Estrazione allegati", "Fattura");

		}
		else{
			UIGridXmlObject vGrid = new UIGridXmlObject(
					new UIGridColumn[]{
							new UIGridColumn("KEY", "Key", "Key", "256", "O","","","","",""),
							new UIGridColumn("VAL", "Valore","Valore", "999", "O" ,"","","","",""),
					}
					);
			vGrid.addRow(new UIGridRow("", "", "", new String[]{"Metodo sconosciuto ", aFunInput.getMetodo()}));
			vRet = vGrid.getXml("Fatturazione elettronica", aFunInput.toString(), "Errore", "Metodo");
		}


		return vRet;
	}

	/**
	 * A39.CAL calls a remote function through A39Client. Pars, Pwd, Fun, User, Env, Enc, Addr and
	 * Sys come from the input. Without Sys, the short call with address, port and function is
	 * used. Other methods, and the key and TLS exceptions, give null.
	 */
	private static String manageA39Request(UIFunInputStructure aFunInputStructure){

		String vRet = null;
		if ("A39.CAL".equalsIgnoreCase(aFunInputStructure.getMetodo())){

			A39Client vClient = new A39Client();
			String vParameters = aFunInputStructure.getInputValue("Pars", "");
			boolean vIsHttps = UIXmlUtilities.isPositiveAttribute(aFunInputStructure.getInputValue("Https", "false"));
			String vPwd = aFunInputStructure.getInputValue("Pwd", null);
			String vFun = aFunInputStructure.getInputValue("Fun", null);
			// The port defaults by scheme: Https(true) without a numeric Port gives 443, otherwise
			// 80. A numeric Port such as 8080 wins either way.
			int vPort = (vIsHttps ? 443 : 80);
			try{
				vPort = Integer.parseInt(aFunInputStructure.getInputValue("Port", ""));
			}
			catch(NumberFormatException vEx){
				vPort = (vIsHttps ? 443 : 80);
			}

			String vUser = aFunInputStructure.getInputValue("User");
			String vEnv = aFunInputStructure.getInputValue("Env");
			String vEnc = aFunInputStructure.getInputValue("Enc");
			String vAddress = aFunInputStructure.getInputValue("Addr");
			String vSystem = aFunInputStructure.getInputValue("Sys");
			try{
				if (StringUtility.isEmptyString(vSystem)){
					vRet = vClient.httpCall(vAddress, vPort, vFun, vParameters, vIsHttps);
				}
				else{
					vRet = vClient.httpCall(vAddress, vPort, vSystem, vUser, vPwd, vEnv, vEnc, vFun, vParameters, vIsHttps);
				}
			} 
			catch (KeyManagementException ex) {
				ex.printStackTrace();
			} catch (NoSuchAlgorithmException ex) {
				ex.printStackTrace();
			} catch (KeyStoreException ex) {
				ex.printStackTrace();
			}
		}

		return vRet;
	}

	/**
	 * Generates a key pair of the given algorithm and size and logs the key formats. It then
	 * rebuilds both keys from their encoded forms, PKCS#8 for the private key and X.509 for the
	 * public key, and logs whether each equals the original. Failures are only logged.
	 */
	private static void generateKeys(String keyAlgorithm, int numBits) {
		try {
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance(keyAlgorithm);
			keyGen.initialize(numBits);
			KeyPair keyPair = keyGen.genKeyPair();
			PrivateKey privateKey = keyPair.getPrivate();
			PublicKey publicKey = keyPair.getPublic();

			LogManager.logSYSOUT ("\nGenerating key/value pair using " + privateKey.getAlgorithm() + " algorithm");
			byte[] privateKeyBytes = privateKey.getEncoded ();
			byte[] publicKeyBytes = publicKey.getEncoded ();
			String formatPrivate = privateKey.getFormat ();
			String formatPublic = publicKey.getFormat ();

			LogManager.logSYSOUT ("  Private Key Format : " + formatPrivate);
			LogManager.logSYSOUT ("  Public Key Format  : " + formatPublic);

			KeyFactory keyFactory = KeyFactory.getInstance (keyAlgorithm);
			EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec (privateKeyBytes);
			PrivateKey privateKey2 = keyFactory.generatePrivate(privateKeySpec);
			EncodedKeySpec publicKeySpec = new X509EncodedKeySpec (publicKeyBytes);
			PublicKey publicKey2 = keyFactory.generatePublic (publicKeySpec);
			LogManager.logSYSOUT ("  Are both private keys equal? " + privateKey.equals(privateKey2));
			LogManager.logSYSOUT ("  Are both public keys equal? " + publicKey.equals(publicKey2));
		} catch (InvalidKeySpecException specException) {
			LogManager.logSYSOUT ("Exception");
			LogManager.logSYSOUT ("Invalid Key Spec Exception");
		} catch (NoSuchAlgorithmException e) {
			LogManager.logSYSOUT ("Exception");
			LogManager.logSYSOUT ("No such algorithm" + ": " + keyAlgorithm);
		}
	}

	/**
	 * Runs generateKeys with RSA at 1024 bits.
	 */
	public static void main_(String[] args) {
		String keyAlgorithm = "RSA";
		int numBits = 1024;
		generateKeys(keyAlgorithm, numBits);
	}

	/**
	 * Prints StringUtility.toSizedString at size 4 for inputs of one to five characters, showing
	 * its output for shorter, equal and longer values.
	 */
	public static void main(String[] args) {

		System.out.println(StringUtility.toSizedString("a", 4, false));
		System.out.println(StringUtility.toSizedString("ab", 4, false));
		System.out.println(StringUtility.toSizedString("abc", 4, false));
		System.out.println(StringUtility.toSizedString("abcd", 4, false));
		System.out.println(StringUtility.toSizedString("abcde", 4, false));
		
	}

	/**
	 * Runs MAP.DAV with a null frame, then asks the session manager to exit with -1 when the
	 * method is set. The remaining steps register the BouncyCastle provider and round-trip a value
	 * through raw RSA with fixed key numbers.
	 */
	private static void test() throws Exception {
		UIFunInputStructure aFunInputStructure = new UIFunInputStructure();
		aFunInputStructure.setMetodo("MAP.DAV");
		manageWebDav(null, aFunInputStructure);
		
		if (aFunInputStructure.getMetodo() != null){
			SessionManager.getInstance().manageSystemExit(-1);
		}
		
		// The provider must be registered before any getInstance call that names "BC"; otherwise
		// that lookup cannot find it.
		Security.addProvider(new BouncyCastleProvider());

		byte[]                input = new byte[] { (byte)0xbe, (byte)0xef };
		// With no padding, the value is raised to the exponent directly, so it has to be
		// numerically smaller than the modulus.
		Cipher        cipher = Cipher.getInstance("RSA/None/NoPadding", "BC");
		KeyFactory    keyFactory = KeyFactory.getInstance("RSA", "BC");

		// modulus is 0x12345678, e is 0x11, d is 0x12345678
		RSAPublicKeySpec   pubKeySpec = new RSAPublicKeySpec(new BigInteger("12345678", 16), new BigInteger("11",16));
		RSAPrivateKeySpec  privKeySpec = new RSAPrivateKeySpec(new BigInteger("12345678", 16), new BigInteger("12345678",16));

		RSAPublicKey       pubKey = (RSAPublicKey)keyFactory.generatePublic(pubKeySpec);
		RSAPrivateKey      privKey = (RSAPrivateKey)keyFactory.generatePrivate(privKeySpec);

		// encryption step

		cipher.init(Cipher.ENCRYPT_MODE, pubKey);

		byte[]                cipherText = cipher.doFinal(input);

		LogManager.logSYSOUT("cipher: " + new String(cipherText));

		// decryption step

		cipher.init(Cipher.DECRYPT_MODE, privKey);
		byte[]                plainText = cipher.doFinal(cipherText);

		LogManager.logSYSOUT("plain : " + new String(plainText));
	}
}
