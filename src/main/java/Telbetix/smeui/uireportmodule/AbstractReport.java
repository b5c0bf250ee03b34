/*
 * Builds a JasperReports design from a data-source function or an XML document, then compiles it
 * and saves both the .jasper and .jrxml files in a working folder. The constructor resolves the
 * source, working and output folders. The caller then sets the report code, the design
 * (setReportDesign merges the style set into it) and a data function or XML document, and calls
 * initialize. initialize adds the data-source parameter, the grid fields, the filter expression
 * and the report variables, then hands off to the subclass's buildReport. compile runs last: it
 * verifies the finished design, compiles it, and writes its jrxml next to the compiled file. The
 * settings fields are read by ReportUtility and by subclasses while the design is built.
 */
package Telbetix.smeui.uireportmodule;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRStyle;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignGroup;
import net.sf.jasperreports.engine.design.JRDesignParameter;
import net.sf.jasperreports.engine.design.JRDesignStyle;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JRValidationFault;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlWriter;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Subclasses supply buildReport, which initialize calls only after fields, filter and variables
 * are on the design, so a subclass can rely on them being present.
 */
public abstract class AbstractReport {

    //Static attributes
    public final static String EXB_DATA_SOURCE_PROVIDER = "EXB_DATA_SOURCE_PROVIDER";
    //Settings
    public String SOURCE_DIR = (UIReportGenerator.REP_SRC_FOLDER != null) ? UIReportGenerator.REP_SRC_FOLDER : "./LOOCUP_XML/REP/";
    /**
     * This value is computed when the field is initialised and then computed again in init. When
     * no configured temporary folder exists, it resolves to a temp path keyed by server session,
     * environment description and user.
     */
    public String WORK_DIR = (UIReportGenerator.REP_TMP_FOLDER != null) ? UIReportGenerator.REP_TMP_FOLDER : FileUtility.getLoocupTempFolderPath(MainGuiFrame.getServerSessionID(), "REP/" + MainGuiFrame.getDescAmbiente() + "/" + MainGuiFrame.getUser() + "/");
    /**
     * init reassigns this field after the field initialisers run. The value kept after
     * construction is the one built in init, which joins the description and user without
     * validateStringAsPath.
     */
    public String OUTPUT_DIR = (UIReportGenerator.REP_OUT_FOLDER != null) ? UIReportGenerator.REP_OUT_FOLDER : "./LOOCUP_OUT/REP/" + FileUtility.validateStringAsPath(MainGuiFrame.getDescAmbiente()) + "/" + FileUtility.validateStringAsPath(MainGuiFrame.getUser()) + "/";
    public static final String EMPTY_REPORT = "CMPREP_BASE.jrxml";
    //ColumnWidthType Parameters
    public static final String COL_WID_TYPE_PERC = "Perc";
    /**
     * The codes from here to COL_WID_TYPE_FITCONT are the recognised values for the ColWidthType
     * setting. COL_WID_TYPE_PERC is the default held in iColsWidthType.
     */
    public static final String COL_WID_TYPE_LUN = "Lun";
    public static final String COL_WID_TYPE_TXTMAX = "TxtMax";
    public static final String COL_WID_TYPE_PERCTXTMAX = "PercTxtMax";
    public static final String COL_WID_TYPE_PERCLUN = "PercLun";
    public static final String COL_WID_TYPE_COLWIDTH = "ColsWidth";
    public static final String COL_WID_TYPE_FITPAGE = "FitPage";
    public static final String COL_WID_TYPE_FITCONT = "FitCont";
    /**
     * Default layout answers in section form: Format A4, Orientation H, MaxFontSize 12, CellBorder
     * Si, OutputFile pdf, AlterRowColor Si, ColWidthType Perc, SubRepDevel Si, the five FontDim
     * values at 10, FldColDisp 0 and CompressSpace No. The document is parsed once, when the class
     * loads.
     */
    public static final Document DEFAULT_REPORT_SETUP = UIXmlUtilities.buildDocumentFromXmlString("<Base Testo=\"Risposte / Scrittura - \">\r\n"
            + "   <Service Funzione=\"\"/>\r\n"
            + "   <Header>\r\n"
            + "       <Livello Caratteristiche=\"A01\"/>\r\n"
            + "   </Header>\r\n"
            + "   <SecList>\r\n"
            + "       <Sec Lev=\"0\" Frm=\"EDT_SCH\" Code=\"Layout\">\r\n"
            + "           <Dom Code=\"Format\">\r\n"
            + "               <Ris Code=\"A4\"/>\r\n"
            + "           </Dom>\r\n"
            + "           <Dom Code=\"Orientation\">\r\n"
            + "               <Ris Code=\"H\"/>\r\n"
            + "           </Dom>\r\n"
            + "           <Dom Code=\"MaxFontSize\">\r\n"
            + "               <Ris Code=\"12\"/>\r\n"
            + "           </Dom>\r\n"
            + "           <Dom Code=\"CellBorder\">\r\n"
            + "               <Ris Code=\"Si\"/>\r\n"
            + "           </Dom>\r\n"
            + "           <Dom Code=\"OutputFile\">\r\n"
            + "               <Ris Code=\"pdf\"/>\r\n"
            + "           </Dom>\r\n"
            + "           <Dom Code=\"AlterRowColor\">\r\n"
            + "               <Ris Code=\"Si\"/>\r\n"
            + "           </Dom>\r\n"
            + "           <Dom Code=\"ColWidthType\">\r\n"
            + "               <Ris Code=\"Perc\"/>\r\n"
            + "           </Dom>\r\n"
            + "           <Dom Code=\"SubRepDevel\">\r\n"
            + "               <Ris Code=\"Si\"/>\r\n"
            + "           </Dom>\r\n"
            + "           <Dom Code=\"FontDimDT\">\r\n"
            + "               <Ris Code=\"10\"/>\r\n"
            + "           </Dom>\r\n"
            + "           <Dom Code=\"FontDimCH\">\r\n"
            + "               <Ris Code=\"10\"/>\r\n"
            + "           </Dom>\r\n"
            + "           <Dom Code=\"FontDimCF\">\r\n"
            + "               <Ris Code=\"10\"/>\r\n"
            + "           </Dom>\r\n"
            + "           <Dom Code=\"FontDimSU\">\r\n"
            + "               <Ris Code=\"10\"/>\r\n"
            + "           </Dom>\r\n"
            + "           <Dom Code=\"FontDimGR\">\r\n"
            + "               <Ris Code=\"10\"/>\r\n"
            + "           </Dom>\r\n"
            + "           <Dom Code=\"FldColDisp\">\r\n"
            + "               <Ris Code=\"0\"/>\r\n"
            + "           </Dom>\r\n"
            + "           <Dom Code=\"CompressSpace\">\r\n"
            + "               <Ris Code=\"No\"/>\r\n"
            + "           </Dom>\r\n"
            + "       </Sec>\r\n"
            + "   </SecList>\r\n"
            + "</Base>");
    /**
     * Holds the same default answers as DEFAULT_REPORT_SETUP in a flat form, with one Risposta
     * element per question carrying Dom and Ris attributes instead of nested Dom/Ris elements.
     */
    public static final Document DEFAULT_REPORT_SETUP_2 = UIXmlUtilities.buildDocumentFromXmlString("<Base Testo=\"Risposte / Scrittura - \">\r\n"
            + "   <Service Funzione=\"\"/>\r\n"
            + "   <Header>\r\n"
            + "       <Livello Caratteristiche=\"A01\"/>\r\n"
            + "   </Header>\r\n"
            + "   <Risposte>\r\n"
            + "       <Risposta Dom=\"Format\" Ris=\"A4\"/>\r\n"
            + "       <Risposta Dom=\"Orientation\" Ris=\"H\"/>\r\n"
            + "       <Risposta Dom=\"MaxFontSize\" Ris=\"12\"/>\r\n"
            + "       <Risposta Dom=\"CellBorder\" Ris=\"Si\"/>\r\n"
            + "       <Risposta Dom=\"OutputFile\" Ris=\"pdf\"/>\r\n"
            + "       <Risposta Dom=\"AlterRowColor\" Ris=\"Si\"/>\r\n"
            + "       <Risposta Dom=\"ColWidthType\" Ris=\"Perc\"/>\r\n"
            + "       <Risposta Dom=\"SubRepDevel\" Ris=\"Si\"/>\r\n"
            + "       <Risposta Dom=\"FontDimDT\" Ris=\"10\"/>\r\n"
            + "       <Risposta Dom=\"FontDimCH\" Ris=\"10\"/>\r\n"
            + "       <Risposta Dom=\"FontDimCF\" Ris=\"10\"/>\r\n"
            + "       <Risposta Dom=\"FontDimSU\" Ris=\"10\"/>\r\n"
            + "       <Risposta Dom=\"FontDimGR\" Ris=\"10\"/>\r\n"
            + "       <Risposta Dom=\"FldColDisp\" Ris=\"0\"/>\r\n"
            + "       <Risposta Dom=\"CompressSpace\" Ris=\"No\"/>\r\n"
            + "   </Risposte>\r\n"
            + "</Base>");
    /**
     * Maximum font size (to be defaultized if not configured)
     */
    public static final int MAX_DETAIL_FONT_SIZE = 12;
    /**
     * Used as the base name of the compiled files in WORK_DIR. It must be set before initialize,
     * which refuses to run while it is null.
     */
    private String iReportCode;
    /**
     * Stays null until setReportDesign is called. compile only logs an error and returns false
     * while it is null.
     */
    private JasperDesign iReportDesign = null;
    /**
     * One of the two data sources. initialize needs either this or iEXBXMLDocument to be non-null.
     */
    private UIFunInputStructure iEXBFunction = null;
    /**
     * When set, this document is preferred over the grid object's own XML as the source of the
     * Variables element.
     */
    private Document iEXBXMLDocument = null;
    /**
     * Copied from MainApplication.DEBUG when the object is created. compile reads
     * MainApplication.DEBUG directly rather than this copy.
     */
    private boolean DEBUG = MainApplication.DEBUG;
    /**
     * Replaced twice during initialize: first by the result of adding the fields, then by the
     * result of adding the filter expression.
     */
    private UIGridXmlObject iGridXmlObject;
    private int iWidth = 0;
    /**
     * The grid object's XML document. It is the fallback source of report variables when no EXB
     * XML document is set.
     */
    Document iXmlDocument = null;
    /**
     * The Variables element found during initialize, or null when the data document has none.
     */
    Element iVariablesElement = null;
    public String iFilterExpressionString = "";
    /**
     * Created lazily by addReportVariable, so it stays null while no variable has been added.
     */
    private Hashtable iReportVariablesMap;
    /**
     * Starts true. Only errorSetting or setProcessOK turn it off, and nothing shown sets it back
     * on automatically.
     */
    private boolean iProcessOK = true;
    //Settings
    protected String iExplodeGroup = "Si";
    protected boolean iNoColor = false;
    protected boolean iAlternateRowColor = true;
    protected boolean iOverrideDet = true;
    protected int iMaxFontSize = 12;
    protected String iColsWidthType = COL_WID_TYPE_PERC;
    protected boolean iUseColsWidth;
    protected boolean iCreateCellBorder = false;
    //Se true significa che sarà possibile fare submodule
    protected boolean iSubReportRecursion = true;
    protected boolean iCompressSpace = false;
    protected boolean iShowFilterString = false;
    /**
     * Holds the last error text. A later error overwrites it, so only the most recent message
     * survives.
     */
    private String iErrorStatus = "";
    /**
     * The setup element given to the constructor. It is passed unchanged to
     * ReportUtility.addEXBFieldsToReport during initialize.
     */
    Element iOverrideImpliedSetup = null;
    /**
     * These tables and the break-group list start empty, not null. The table setters replace the
     * reference outright, so a null passed in becomes what the getters return.
     */
    Hashtable iLunRepTable = new Hashtable();
    Hashtable iFontDimTable = new Hashtable();
    Hashtable iCellHeightTable = new Hashtable();
    ArrayList iBrkGrpList = new ArrayList();
    int iGroupingIndent = 10;
    int iNumericColumnSpaceAddition = 1;
    int iDetailColumnDisposition = 0;
    /**
     * Fixed at 'X'. No setter for it is shown.
     */
    char iBaseFont = 'X';
    protected boolean iFooterAlso = true;
    protected boolean iInVolume = false;
    /**
     * Set only when the grid XML text matches ReportUtility.EXB_ERROR_XML_DOC. The other
     * initialize failures only touch iProcessOK and iErrorStatus.
     */
    private boolean iIsInErrorCondition = false;
    /**
     * Starts as an empty array, so callers can iterate it without checking for null.
     */
    private JRDesignGroup[] iGroupByArr = new JRDesignGroup[0];
    /**
     * When non-null, compile writes the design to this file instead of WORK_DIR and keeps it after
     * exit.
     */
    protected File iDeclaredTemplateFile = null;

    //Constructors
    public AbstractReport(Element aOverrideSetupElement, boolean aInVolume) {
        iOverrideImpliedSetup = aOverrideSetupElement;
        iInVolume = aInVolume;
        init();
    }

    /**
     * Resolves the folders again at construction time, so the values reflect UIReportGenerator
     * settings as they stand now, not when the field initialisers ran.
     */
    private void init() {
        //Source
        SOURCE_DIR = (UIReportGenerator.REP_SRC_FOLDER != null) ? UIReportGenerator.REP_SRC_FOLDER : "./LOOCUP_XML/REP/";
        //Work: se la session id non c'è non considero 
        WORK_DIR = (UIReportGenerator.REP_TMP_FOLDER != null) ? UIReportGenerator.REP_TMP_FOLDER : FileUtility.getLoocupTempFolderPath(MainGuiFrame.getServerSessionID(), "REP/" + MainGuiFrame.getDescAmbiente() + "/" + MainGuiFrame.getUser() + "/");
        // Creates the working folder if it is missing. If it still cannot be written to, it falls
        // back to LOOCUP_TMP/REP/<environment>/<user>/ under the *TEMP variable.
        File vWorkingDir = FileUtility.getFile(WORK_DIR);
        if (!FileUtility.fileExists(vWorkingDir)) {
            vWorkingDir.mkdirs();
        }
        if (!UIReportGenerator.canWriteDir(vWorkingDir)) {
            WORK_DIR = FileUtility.getFile(UIVariableManager.getVarValue("*TEMP"), "LOOCUP_TMP/REP/" + MainGuiFrame.getDescAmbiente() + "/" + MainGuiFrame.getUser() + "/", false, true).getAbsolutePath();
        }
        //Output
        OUTPUT_DIR = (UIReportGenerator.REP_OUT_FOLDER != null) ? UIReportGenerator.REP_OUT_FOLDER : "./LOOCUP_OUT/REP/" + MainGuiFrame.getDescAmbiente() + "/" + MainGuiFrame.getUser() + "/";
        // Creates the output folder if it is missing. The existence check is repeated because
        // mkdirs can fail silently; in that case a LOOCUP_OUT path under *TEMP is used instead.
        File vOutputDir = FileUtility.getFile(OUTPUT_DIR, false, true);
        if (!FileUtility.fileExists(vOutputDir)) {
            vOutputDir.mkdirs();
        }
        if (!FileUtility.fileExists(vOutputDir)) {
            OUTPUT_DIR = FileUtility.getFile(UIVariableManager.getVarValue("*TEMP"), "LOOCUP_OUT/REP/" + MainGuiFrame.getDescAmbiente() + "/" + MainGuiFrame.getUser() + "/", false, true).getAbsolutePath();
        }
    }

    /**
     * Records the outcome and the message together. initialize uses it so that isProcessOK and
     * getErrorStatus stay consistent.
     */
    public void errorSetting(boolean aProcessResult, String aTextForError) {
        setProcessOK(aProcessResult);
        setErrorStatus(aTextForError);
    }

    /**
     * It set the iProcessOK attribute
     * @param aProcessResult boolean
     */
    public void setProcessOK(boolean aProcessResult) {
        iProcessOK = aProcessResult;
    }

    public String getErrorStatus() {
        return iErrorStatus;
    }

    public void setErrorStatus(String aError) {
        iErrorStatus = aError;
    }

    /**
     * Used for total alignment
     * @return boolean
     */
    public boolean isFooterAlso(TableDriver aDriver) {
        // Returns true if footers are switched on, or if the driver does not align totals. For
        // example, iFooterAlso false with isAlignTotal false gives true, and with isAlignTotal
        // true gives false.
        boolean vRet = iFooterAlso;
        if (aDriver != null) {
            vRet = iFooterAlso || (!aDriver.isAlignTotal());
        }
        return vRet;
    }

    /**
     * With no driver, only iFooterAlso decides the result.
     */
    public boolean isFooterAlso() {
        return this.isFooterAlso(null);
    }

    public void setFooterAlso(boolean aFooterAlso) {
        iFooterAlso = aFooterAlso;
    }

    public boolean isNoColor() {
        return iNoColor;
    }

    public boolean isAlternateRowColor() {
        return iAlternateRowColor;
    }

    public boolean isOverrideDet() {
        return iOverrideDet;
    }

    /**
     * It set the iNoColor attribute
     * @param aFlag boolean
     */
    public void setNoColor(boolean aFlag) {
        iNoColor = aFlag;
    }

    public void setAlternateColor(boolean aFlag) {
        iAlternateRowColor = aFlag;
    }

    /**
     * It set the iOverrideDet attribute
     * @param aFlag boolean
     */
    public void setOverrideDet(boolean aFlag) {
        iOverrideDet = aFlag;
    }

    public int getMaxFontSize() {
        return iMaxFontSize;
    }

    /**
     * It set the iMaxFontSize attribute
     * @param aFontSize int
     */
    public void setMaxFontSize(int aFontSize) {
        iMaxFontSize = aFontSize;
    }

    /**
     * iProcessOK get method
     * @return boolean
     */
    public boolean isProcessOK() {
        return this.iProcessOK;
    }

    /**
     * Restituisce il codice del report
     * @return String
     */
    public synchronized String getReportCode() {
        return iReportCode;
    }

    /**
     * Setta il codice del report
     * @param aReportCode String
     */
    public synchronized void setReportCode(String aReportCode) {
        iReportCode = aReportCode;
    }

    /**
     * Restituisce la funzione usata per la costruzione dei campi del report
     * @return UIFunInputStructure
     */
    public synchronized UIFunInputStructure getEXBFunction() {
        return iEXBFunction;
    }

    /**
     * Setta la funzione di sorgente dati che sarà usata per la costruzione dei campi del report
     * @param aDataSourceFunction UIFunInputStructure
     */
    public synchronized void setEXBFunction(UIFunInputStructure aDataSourceFunction) {
        iEXBFunction = aDataSourceFunction;
    }

    /**
     * Restituisce il report design file
     * @return JasperDesign
     */
    public synchronized JasperDesign getReportDesign() {
        return iReportDesign;
    }

    /**
     * Setta il report design file
     * @param aReportDesign JasperDesign
     */
    public synchronized void setReportDesign(JasperDesign aReportDesign) {
        // Before storing the design, the configured or default styles are merged into its style
        // map. Each resulting style is added to the design's style list unless
        // ReportUtility.containsStyle finds it already there, in which case it is only logged.
        if (aReportDesign != null) {
            // prepareStylesMap edits and returns the same map object it receives, so the design's
            // own style map is changed as well.
            Map vMap = this.prepareStylesMap(aReportDesign.getStylesMap());
            Collection vStyleColl = vMap.values();
            Iterator vIter = vStyleColl.iterator();
            while (vIter.hasNext()) {
                JRStyle vStyle = (JRStyle) vIter.next();
                if (!ReportUtility.containsStyle(aReportDesign.getStylesList(), vStyle)) {
                    aReportDesign.getStylesList().add(vStyle);
                } else {
                    UIReportGenerator.log(": Stile già esistente nel report: " + vStyle.getName(), false);
                }
            }
        }
        // The design is stored even when null. A null design makes initialize and compile report
        // errors later.
        iReportDesign = aReportDesign;
    }

    /**
     * Initializes the report object on the basis of the base report set
     */
    protected void initialize() {
        // Runs only when the report code, the design and at least one data source (function or XML
        // document) are present. Otherwise it only logs and records an error.
        if ((iReportCode != null) && (iReportDesign != null) && ((iEXBFunction != null) || (iEXBXMLDocument != null))) {
            //Add a parameter to the design file to host the function
            JRDesignParameter vDataFunctionParemeter = new JRDesignParameter();
            vDataFunctionParemeter.setName(EXB_DATA_SOURCE_PROVIDER);
            vDataFunctionParemeter.setValueClassName("Telbetix.smeui.uireportmodule.ExbDataSourceProvider");
            vDataFunctionParemeter.setForPrompting(false);
            try {
                // JasperDesign.addParameter throws if a parameter with that name already exists.
                // That exception is ignored here, so calling initialize a second time does not
                // stop at this step.
                iReportDesign.addParameter(vDataFunctionParemeter);
            } catch (JRException vEx) {
            }
            UIReportGenerator.log(": ReportUtility.addEXBFieldsToReport() start", false);
            //Add the body part of the table
            iGridXmlObject = ReportUtility.addEXBFieldsToReport(iReportDesign, iEXBFunction, iEXBXMLDocument, iOverrideImpliedSetup);
            iXmlDocument = iGridXmlObject.getXmlDocument();
            // The explicitly set XML document wins over the grid's XML as the source of variables.
            Document vDataDocument = (iEXBXMLDocument != null) ? iEXBXMLDocument : iXmlDocument;
            if (vDataDocument != null) {
                iVariablesElement = vDataDocument.getRootElement().element("Variables");
                if (iVariablesElement != null) {
                    List vVarElementList = iVariablesElement.elements("SetVar");
                    Iterator iter = vVarElementList.iterator();
                    while (iter.hasNext()) {
                        Element vSingleVar = (Element) iter.next();
                        // Each SetVar carries its definition in the form NAME(VALUE). For
                        // "TIT(Vendite)", the name is TIT and the value is Vendite.
                        String vVarDef = vSingleVar.attributeValue("Sch.Var");
                        if (vVarDef != null) {
                            int vStartValue = vVarDef.indexOf("(");
                            int vEndValue = vVarDef.indexOf(")");
                            // The text is cut at the first '(' and the first ')'. "A(b(c))" gives
                            // name A and value "b(c", and "X()" gives an empty value. Definitions
                            // missing either bracket, or with ')' before '(', are skipped.
                            if ((vStartValue > -1) && (vEndValue > -1) && vStartValue <= vEndValue) {
                                String vName = vVarDef.substring(0, vStartValue);
                                String vValue = vVarDef.substring(vStartValue + 1, vEndValue);
                                this.addReportVariable(vName, vValue);
                            }
                        }
                    }
                }
            }
            // An empty grid records a "null or empty" error. A grid whose XML text equals the
            // error document, compared case-insensitively, is flagged as an error condition.
            // Either way the build continues.
            if ((iGridXmlObject != null) && (iGridXmlObject.getColumns() != null) && (iGridXmlObject.getColumns().length != 0)) {
                if (iGridXmlObject.getXmlDocument().asXML().equalsIgnoreCase(ReportUtility.EXB_ERROR_XML_DOC.asXML())) {
                    iIsInErrorCondition = true;
                    errorSetting(false, "Xml della matrice del report " + this.getReportCode() + " non ha passato il test di validità");
                }
            } else {
                errorSetting(false, "Xml della matrice del report " + this.getReportCode() + " nullo o vuoto");
            }
            UIReportGenerator.log(": ReportUtility.addEXBFieldsToReport() end", false);
            UIReportGenerator.log(": ReportUtility.addEXBFilterExpressionToReport() start", false);
            // The filter step receives this report and returns the grid object kept from here on.
            iGridXmlObject = ReportUtility.addEXBFilterExpressionToReport(iReportDesign, iGridXmlObject, this);
            UIReportGenerator.log(": ReportUtility.addEXBFilterExpressionToReport() end", false);
            UIReportGenerator.log(": ReportUtility.addVarFieldsToReport() start", false);
            // Called after the variables have been collected, since it receives this report and
            // may read the variables map filled above.
            ReportUtility.addVarFieldsToReport(this);
            UIReportGenerator.log(": ReportUtility.addVarFieldsToReport() end", false);
            //Add the detail part
            this.buildReport();
        } else {
            UIReportGenerator.log("REPORT LOGICAL ERROR: cannot initialize report if jrxml and datasource are not defined", false);
            // The message reports only the report code, the design and the function. A missing XML
            // document is not listed separately.
            errorSetting(false, "Errore di inizializzazione del Template: ReportCode(" + (iReportCode == null ? "null" : "OK") + ") ReportDesign(" + (iReportDesign == null ? "null" : "OK") + ") ExbFunction(" + (iEXBFunction == null ? "null" : "OK") + ")");
        }
    }

    /**
     * Compila il modulo e lo salva in un file $Reportcode.jasper
     * @return boolean (true se il modulo è stato creato)
     */
    public boolean compile() {
        // The working folder is created again here in case it was removed after construction.
        if (WORK_DIR != null) {
            File vRepTmpDir = FileUtility.getFile(WORK_DIR);
            if (!FileUtility.fileExists(vRepTmpDir)) {
                vRepTmpDir.mkdirs();
            }
        }
        boolean vResult = false;
        if (this.getReportDesign() != null) {
            FileUtility.getFile(WORK_DIR);
            JasperDesign vDesign = this.getReportDesign();
            Collection vErrorMessages;
            UIReportGenerator.log(": JasperCompileManager.verifyDesign start", false);
            // verifyDesign returns a collection of JRValidationFault. Compilation is attempted
            // only when that collection is empty.
            vErrorMessages = net.sf.jasperreports.engine.JasperCompileManager.verifyDesign(vDesign);
            UIReportGenerator.log(": JasperCompileManager.verifyDesign end", false);
            if (vErrorMessages.size() == 0) {
                File vJasperFile = null;
                // The output goes to WORK_DIR/<report code>.jasper. Outside debug mode the file is
                // registered for deletion when the JVM exits.
                vJasperFile = this.getCompiledReportFile();
                if (!MainApplication.DEBUG) {
                    vJasperFile.deleteOnExit();
                }
                try {
                    UIReportGenerator.log(": JasperCompileManager.compileReportToFile start", false);
                    JasperCompileManager.compileReportToFile(vDesign, vJasperFile.getAbsolutePath());
                    UIReportGenerator.log(": JasperCompileManager.compileReportToFile end", false);
                    vResult = true;
                } catch (JRException vExc) {
                    UIReportGenerator.log("JasperReport compile error: " + vExc.getMessage(), false);
                    Throwable vThrowable = vExc.getCause();
                    if (vThrowable != null) {
                        UIReportGenerator.log("Throwable: " + vThrowable.getMessage(), false);
                        setErrorStatus("JasperReport compile error: " + vThrowable.getMessage());
                    }
                    vResult = false;
                }
            } else {
                // Validation faults are logged one by one but do not change the error status.
                JRValidationFault vTmpValidationFault = null;
                String vTmpErrorMessage = null;
                Iterator vIterator = vErrorMessages.iterator();
                while (vIterator.hasNext()) {
                    vTmpValidationFault = (JRValidationFault) vIterator.next();
                    vTmpErrorMessage = vTmpValidationFault.getMessage();
                    UIReportGenerator.log("JasperReport compile error: " + vTmpErrorMessage, false);
                }
                vResult = false;
            }
            // The jrxml is written whatever the outcome of verification or compilation, so the
            // design can be inspected afterwards. The return value reflects only the compile step.
            FileOutputStream vOutStream = null;
            try {
                File vJRXMLFile = this.getCompiledDesignFile();
                // A declared template file is overwritten with the current design and is never
                // marked for deletion. A generated WORK_DIR file is deleted on exit unless debug
                // mode is on.
                if (!MainApplication.DEBUG && this.getDeclaredDesignFile() == null) {
                    vJRXMLFile.deleteOnExit();
                }
                vOutStream = new FileOutputStream(vJRXMLFile);
                JRXmlWriter.writeReport(this.getReportDesign(), vOutStream, MainApplication.ENCODING);
                try {
                    vOutStream.flush();
                    vOutStream.close();
                } catch (IOException ex) {
                    LogManager.error(ex);
                    UIReportGenerator.log(ex.toString(), false);
                }
            } catch (JRException vExc) {
                UIReportGenerator.log("JasperReport compile error: " + vExc.getMessage(), false);
                vExc.printStackTrace();
                if (vOutStream != null) {
                    try {
                        vOutStream.flush();
                        vOutStream.close();
                    } catch (IOException vEx) {
                        LogManager.error(vEx);
                        UIReportGenerator.log(vEx.toString(), false);
                    }
                }
            } catch (FileNotFoundException ex) {
                LogManager.error(ex);
                UIReportGenerator.log(ex.toString(), false);
            }
        } else {
            UIReportGenerator.log("JasperReport compile error: Report non costruito", false);
        }
        return vResult;
    }

    public File getDeclaredDesignFile() {
        return iDeclaredTemplateFile;
    }

    /**
     * Returns the declared template if there is one. Otherwise it builds WORK_DIR plus code plus
     * ".jrxml", for example "/tmp/REP/" and "R01" give "/tmp/REP/R01.jrxml".
     */
    public File getCompiledDesignFile() {        
        File vFile = null;
        if (this.getDeclaredDesignFile() != null) {
            vFile = this.getDeclaredDesignFile();
        } else {
            String vPath = WORK_DIR + this.getReportCode() + ".jrxml";
            vFile = FileUtility.getFile(vPath);
        }
        return vFile;
    }

    /**
     * Returns null if the canonical path cannot be resolved.
     */
    public String getCompiledDesignFilePath() {
        String vPath = null;
        try {
            vPath = this.getCompiledDesignFile().getCanonicalPath();
        } catch (IOException vEx) {
        }
        return vPath;
    }

    public File getCompiledReportFile() {        
        // Plain string concatenation, so WORK_DIR must end with a separator for the file to land
        // inside it. For example, "/tmp/REP/" and "R01" give "/tmp/REP/R01.jasper".
        String vPath = WORK_DIR + this.getReportCode() + ".jasper";
        return FileUtility.getFile(vPath);
    }

    /**
     * Returns null if the canonical path cannot be resolved.
     */
    public String getCompiledReportFilePath() {
        String vPath = null;
        try {
            vPath = this.getCompiledReportFile().getCanonicalPath();
        } catch (IOException vEx) {
        }
        return vPath;
    }

    /**
     * Restituisce l'oggetto xml della matrice
     * @return UIGridXmlObject
     */
    public synchronized UIGridXmlObject getGridXmlObject() {
        return iGridXmlObject;
    }

    /**
     * Restituisce la larghezza del report
     * @return int
     */
    public synchronized int getWidth() {
        return iWidth;
    }

    /**
     * Setta la larghezza del report
     * @param aWidth int
     */
    public synchronized void setWidth(int aWidth) {
        iWidth = aWidth;
    }

    public void addReportVariable(String aVarCode, String aVarValue) {
        // The table is created lazily, so getReportVariablesMap returns null until the first
        // variable is added. A repeated code overwrites the previous value.
        if (iReportVariablesMap == null) {
            iReportVariablesMap = new Hashtable();
        }
        iReportVariablesMap.put(aVarCode, aVarValue);
    }

    /**
     * Returns null both when no variable has ever been added and when the code is absent.
     */
    public String getReportVariableValue(String aVarCode) {
        if (iReportVariablesMap != null) {
            return (String) iReportVariablesMap.get(aVarCode);
        } else {
            return null;
        }
    }

    /**
     * May return null before the first addReportVariable call. Callers that iterate it must check
     * for that.
     */
    public Hashtable getReportVariablesMap() {
        return iReportVariablesMap;
    }

    /**
     * Costruisce il design del report
     */
    public abstract void buildReport();

    /**
     * Restituisce il documento xml della sorgente dati
     * @return Document
     */
    public synchronized Document getEXBXMLDocument() {
        return iEXBXMLDocument;
    }

    /**
     * Setta il documento xml della sorgente dati
     * @param aDocument Document
     */
    public synchronized void setEXBXMLDocument(Document aDocument) {
        // Besides storing the document, it saves a copy as <generation key>.S01 in REP_TMP_FOLDER
        // and marks it for deletion on exit. With a null document, only the deletion is
        // registered.
        iEXBXMLDocument = aDocument;
        //DEBUG
        File vTmpFile = new File(UIReportGenerator.REP_TMP_FOLDER, UIReportGenerator.getGenerationKey() + ".S01");
        vTmpFile.deleteOnExit();
        if (aDocument != null) {
            UIXmlUtilities.buildXmlFileFromDocument(aDocument, vTmpFile);
        }
    }

    /**
     * Restituisce il tipo di sistema di calcolo della larghezza delle colonne
     * @return String
     */
    public String getColsWidthType() {
        return iColsWidthType;
    }

    public void setColsWidthType(String aColsWidthType) {
        iColsWidthType = aColsWidthType;
    }

    public boolean useColsWidth() {
        return iUseColsWidth;
    }

    /**
     * This getter and the other table getters return the stored Hashtable itself, not a copy, so
     * changes made by callers are seen by this report.
     */
    public Hashtable getLunRepTable() {
        return iLunRepTable;
    }

    /**
     * It set the iLunRepTable attribute
     * @param aTable Hashtable
     */
    public void setLunRepTable(Hashtable aTable) {
        iLunRepTable = aTable;
    }

    /**
     * It returns  the glyph dimension
     * @return Hashtable
     */
    public Hashtable getFontDimTable() {
        return iFontDimTable;
    }

    /**
     * It set the iFontDimTable attribute
     * @param aTable Hashtable
     */
    public void setFontDimTable(Hashtable aTable) {
        iFontDimTable = aTable;
    }

    public Hashtable getCellHeightDimTable() {
        return iCellHeightTable;
    }

    public void setCellHeightTable(Hashtable aTable) {
        iCellHeightTable = aTable;
    }

    /**
     * Starts at 0, the same value that the default setup gives to FldColDisp.
     */
    public int getDetailColumnDisposition() {
        return this.iDetailColumnDisposition;
    }

    public void setDetailColumnDisposition(int aColumnDisposition) {
        iDetailColumnDisposition = aColumnDisposition;
    }

    /**
     * Null until initialize has found a Variables element in the data document.
     */
    public Element getVariablesElement() {
        return iVariablesElement;
    }

    public boolean isCreateCellBorder() {
        return iCreateCellBorder;
    }

    public void setCreateCellBorder(boolean createCellBorder) {
        this.iCreateCellBorder = createCellBorder;
    }

    public boolean isCompressSpace() {
        return iCompressSpace;
    }

    public void setCompressSpace(boolean compressSpace) {
        iCompressSpace = compressSpace;
    }

    /**
     * Starts as "Si", the same form used for the yes/no answers in the default setups.
     */
    public String getExplodeGroup() {
        return this.iExplodeGroup;
    }

    public void setExplodeGroup(String aExplodeGroupCondition) {
        iExplodeGroup = aExplodeGroupCondition;
    }

    public String getFilterExpressionString() {
        return iFilterExpressionString;
    }

    public void setFilterExpressionString(String aFilterExpressionString) {
        iFilterExpressionString = aFilterExpressionString;
    }

    /**
     * It set the title band
     * @param aReport AbstractReport
     * @param aBand JRDesignBand
     * @param aVariablerName String
     */
    public synchronized void setTitle(AbstractReport aReport, JRDesignBand aBand, String aVariablerName) {
        // Adds a title field to the band that is centred horizontally. Its x is a third of the
        // report width, and its width is another third. For a width of 600, the field spans x 200
        // to 400.
        int vSpaceBeforeTitle = 10;
        JRDesignBand vBand = aBand;
        if (vBand != null) {
            //Create the text field. It is printed only if the variable aVariablerName is not null or "*NONE"
            JRDesignTextField vTitleText = new JRDesignTextField();
            vTitleText.setFontSize(12);
            vTitleText.setHeight(16);
            JRDesignExpression vCellTextExpr = new JRDesignExpression();
            vCellTextExpr.setValueClassName("java.lang.String");
            vCellTextExpr.setText("$V{" + aVariablerName + "}");
            vTitleText.setLeftPadding(2);
            vTitleText.setRightPadding(2);
            vTitleText.setMode((byte) 1);
            vTitleText.setVerticalAlignment((byte) 1);
            vTitleText.setHorizontalAlignment((byte) 2);
            vTitleText.setExpression(vCellTextExpr);
            // The band is 26 high, the field's 16 plus 10. With the field at y 10, its bottom edge
            // lands exactly on the bottom of the band.
            vBand.setHeight(vTitleText.getHeight() + 10);
            // The width is read from the report passed in, not from this object, so the two can
            // differ.
            int vColumnWidth = aReport.getWidth();
            vTitleText.setX(vColumnWidth / 3);
            vTitleText.setY(vSpaceBeforeTitle);
            //Background color for the title box
            vTitleText.setBackcolor(new Color(221, 221, 221));
            //The title box is a third of the report width
            vTitleText.setWidth(vColumnWidth / 3);
            vTitleText.setBlankWhenNull(true);
            vTitleText.setRemoveLineWhenBlank(true);
            JRDesignExpression vNullEquivalentExpression = new JRDesignExpression();
            // The field prints only when the variable is non-null and does not equal "*NONE" in
            // any letter case.
            String vNullExpression = "new Boolean(!($V{" + aVariablerName + "}==null || $V{" + aVariablerName + "}.toUpperCase().equalsIgnoreCase(\"*NONE\")))";
            vNullEquivalentExpression.setValueClassName("java.lang.Boolean");
            vNullEquivalentExpression.setText(vNullExpression);
            vTitleText.setPrintWhenExpression(vNullEquivalentExpression);
            vBand.addElement(vTitleText);
        }
    }

    public boolean isInErrorCondition() {
        return iIsInErrorCondition;
    }

    public int getGroupingIndent() {
        return iGroupingIndent;
    }

    public void setGroupingIndent(int aIndent) {
        iGroupingIndent = aIndent;
    }

    public int getNumericColumnSpaceAddition() {
        return iNumericColumnSpaceAddition;
    }

    public void setNumericColumnSpaceAddition(int aAddition) {
        iNumericColumnSpaceAddition = aAddition;
    }

    /**
     * Returns null for a null map. Otherwise it edits the given map in place and returns it.
     */
    protected Map prepareStylesMap(Map aStyleMap) {
        if (aStyleMap == null) {
            return null;
        }
        Map vMap = aStyleMap;
        // When a configured style map exists, every configured style replaces any same-named
        // entry. None of the default styles below are added in that case.
        if (ReportUtility.CONFIGURED_STYLE_MAP != null) {
            HashMap vConfiguredMap = ReportUtility.CONFIGURED_STYLE_MAP;
            ArrayList vKeyList = new ArrayList(vConfiguredMap.keySet());
            Iterator vKeyIter = vKeyList.iterator();
            while (vKeyIter.hasNext()) {
                String vName = (String) vKeyIter.next();
                JRStyle vStyle = (JRStyle) vConfiguredMap.get(vName);
                if (vMap.containsKey(vName)) {
                    vMap.remove(vName);
                }
                vMap.put(vName, vStyle);
            }
        } else {
            // Without a configured map, styles "1" to "9" are created only if they are missing.
            // They differ only in their ReportUtility colours and are all bold, non-italic, size
            // 12, with an embedded UTF-8 PDF font.
            if (vMap.get("1") == null) {
                JRDesignStyle v1Style = new JRDesignStyle();
                v1Style.setName("1");
                v1Style.setFontName(ReportUtility.PDF_FONT_NAME);
                v1Style.setFontSize(12);
                v1Style.setForecolor(ReportUtility.COLOR_FORE_STYLE1);
                v1Style.setBackcolor(ReportUtility.COLOR_BACK_STYLE1);
                v1Style.setItalic(false);
                v1Style.setBold(true);
                v1Style.setUnderline(false);
                v1Style.setPdfFontName(ReportUtility.PDF_FONT_NAME);
                v1Style.setPdfEncoding("UTF-8");
                v1Style.setPdfEmbedded(true);
                vMap.put("1", v1Style);
            }
            if (vMap.get("2") == null) {
                JRDesignStyle v2Style = new JRDesignStyle();
                v2Style.setName("2");
                v2Style.setFontName(ReportUtility.PDF_FONT_NAME);
                v2Style.setFontSize(12);
                v2Style.setForecolor(ReportUtility.COLOR_FORE_STYLE2);
                v2Style.setBackcolor(ReportUtility.COLOR_BACK_STYLE2);
                v2Style.setItalic(false);
                v2Style.setBold(true);
                v2Style.setUnderline(false);
                v2Style.setPdfFontName(ReportUtility.PDF_FONT_NAME);
                v2Style.setPdfEncoding("UTF-8");
                v2Style.setPdfEmbedded(true);
                vMap.put("2", v2Style);
            }
            if (vMap.get("3") == null) {
                JRDesignStyle v3Style = new JRDesignStyle();
                v3Style.setName("3");
                v3Style.setFontName(ReportUtility.PDF_FONT_NAME);
                v3Style.setFontSize(12);
                v3Style.setForecolor(ReportUtility.COLOR_FORE_STYLE3);
                v3Style.setBackcolor(ReportUtility.COLOR_BACK_STYLE3);
                v3Style.setItalic(false);
                v3Style.setBold(true);
                v3Style.setUnderline(false);
                v3Style.setPdfFontName(ReportUtility.PDF_FONT_NAME);
                v3Style.setPdfEncoding("UTF-8");
                v3Style.setPdfEmbedded(true);
                vMap.put("3", v3Style);
            }
            if (vMap.get("4") == null) {
                JRDesignStyle v4Style = new JRDesignStyle();
                v4Style.setName("4");
                v4Style.setFontName(ReportUtility.PDF_FONT_NAME);
                v4Style.setFontSize(12);
                v4Style.setForecolor(ReportUtility.COLOR_FORE_STYLE4);
                v4Style.setBackcolor(ReportUtility.COLOR_BACK_STYLE4);
                v4Style.setItalic(false);
                v4Style.setBold(true);
                v4Style.setUnderline(false);
                v4Style.setPdfFontName(ReportUtility.PDF_FONT_NAME);
                v4Style.setPdfEncoding("UTF-8");
                v4Style.setPdfEmbedded(true);
                vMap.put("4", v4Style);
            }
            if (vMap.get("5") == null) {
                JRDesignStyle v5Style = new JRDesignStyle();
                v5Style.setName("5");
                v5Style.setFontName(ReportUtility.PDF_FONT_NAME);
                v5Style.setFontSize(12);
                v5Style.setForecolor(ReportUtility.COLOR_FORE_STYLE5);
                v5Style.setBackcolor(ReportUtility.COLOR_BACK_STYLE5);
                v5Style.setItalic(false);
                v5Style.setBold(true);
                v5Style.setUnderline(false);
                v5Style.setPdfFontName(ReportUtility.PDF_FONT_NAME);
                v5Style.setPdfEncoding("UTF-8");
                v5Style.setPdfEmbedded(true);
                vMap.put("5", v5Style);
            }
            if (vMap.get("6") == null) {
                JRDesignStyle v6Style = new JRDesignStyle();
                v6Style.setName("6");
                v6Style.setFontName(ReportUtility.PDF_FONT_NAME);
                v6Style.setFontSize(12);
                v6Style.setForecolor(ReportUtility.COLOR_FORE_STYLE6);
                v6Style.setBackcolor(ReportUtility.COLOR_BACK_STYLE6);
                v6Style.setItalic(false);
                v6Style.setBold(true);
                v6Style.setUnderline(false);
                v6Style.setPdfFontName(ReportUtility.PDF_FONT_NAME);
                v6Style.setPdfEncoding("UTF-8");
                v6Style.setPdfEmbedded(true);
                vMap.put("6", v6Style);
            }
            if (vMap.get("7") == null) {
                JRDesignStyle v7Style = new JRDesignStyle();
                v7Style.setName("7");
                v7Style.setFontName(ReportUtility.PDF_FONT_NAME);
                v7Style.setFontSize(12);
                v7Style.setForecolor(ReportUtility.COLOR_FORE_STYLE7);
                v7Style.setBackcolor(ReportUtility.COLOR_BACK_STYLE7);
                v7Style.setItalic(false);
                v7Style.setBold(true);
                v7Style.setUnderline(false);
                v7Style.setPdfFontName(ReportUtility.PDF_FONT_NAME);
                v7Style.setPdfEncoding("UTF-8");
                v7Style.setPdfEmbedded(true);
                vMap.put("7", v7Style);
            }
            if (vMap.get("8") == null) {
                JRDesignStyle v8Style = new JRDesignStyle();
                v8Style.setName("8");
                v8Style.setFontName(ReportUtility.PDF_FONT_NAME);
                v8Style.setFontSize(12);
                v8Style.setForecolor(ReportUtility.COLOR_FORE_STYLE8);
                v8Style.setBackcolor(ReportUtility.COLOR_BACK_STYLE8);
                v8Style.setItalic(false);
                v8Style.setBold(true);
                v8Style.setUnderline(false);
                v8Style.setPdfFontName(ReportUtility.PDF_FONT_NAME);
                v8Style.setPdfEncoding("UTF-8");
                v8Style.setPdfEmbedded(true);
                vMap.put("8", v8Style);
            }
            if (vMap.get("9") == null) {
                JRDesignStyle v9Style = new JRDesignStyle();
                v9Style.setName("9");
                v9Style.setFontName(ReportUtility.PDF_FONT_NAME);
                v9Style.setFontSize(12);
                v9Style.setForecolor(ReportUtility.COLOR_FORE_STYLE9);
                v9Style.setBackcolor(ReportUtility.COLOR_BACK_STYLE9);
                v9Style.setItalic(false);
                v9Style.setBold(true);
                v9Style.setUnderline(false);
                v9Style.setPdfFontName(ReportUtility.PDF_FONT_NAME);
                v9Style.setPdfEncoding("UTF-8");
                v9Style.setPdfEmbedded(true);
                vMap.put("9", v9Style);
            }
            // Style "m" is the odd one: italic and underlined rather than bold, with a vertical
            // alignment set and no PDF encoding.
            if (vMap.get("m") == null) {
                JRDesignStyle vmStyle = new JRDesignStyle();
                vmStyle.setName("m");
                vmStyle.setFontName(ReportUtility.PDF_FONT_NAME);
                vmStyle.setFontSize(12);
                vmStyle.setForecolor(ReportUtility.COLOR_FORE_STYLEm);
                vmStyle.setBackcolor(ReportUtility.COLOR_BACK_STYLEm);
                vmStyle.setItalic(true);
                vmStyle.setBold(false);
                vmStyle.setUnderline(true);
                vmStyle.setPdfFontName(ReportUtility.PDF_FONT_NAME);
                vmStyle.setVerticalAlignment((byte) 1);
                vmStyle.setPdfEmbedded(true);
                vMap.put("m", vmStyle);
            }
        }
        return vMap;
    }

    public char getBaseFont() {
        return this.iBaseFont;
    }

    /**
     * Returns the stored array itself, not a copy. It is empty, never null, until setGroupByArr
     * replaces it.
     */
    public JRDesignGroup[] getGroupByArr() {
        return iGroupByArr;
    }

    public void setGroupByArr(JRDesignGroup[] aGroupByArr) {
        iGroupByArr = aGroupByArr;
    }
}
